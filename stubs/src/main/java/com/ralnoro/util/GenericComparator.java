/* Stand-in for the outside class com.ralnoro.util.GenericComparator, written from this project's calls. */
package com.ralnoro.util;

import java.util.Comparator;

/**
 * Compares Comparable objects. Returns Integer.MAX_VALUE when the pair cannot be compared that way,
 * which subclasses take as the signal to compare some other form of the objects.
 */
public class GenericComparator implements Comparator {
  public GenericComparator() {
  }

  public int compare(Object a, Object b) {
    if (a == b) {
      return 0;
    }
    if (a == null) {
      return -1;
    }
    if (b == null) {
      return 1;
    }
    if ((a instanceof Comparable) && (b instanceof Comparable)) {
      try {
        return ((Comparable) a).compareTo(b);
      }
      catch (ClassCastException e) {
        // Comparables of unrelated classes cannot be compared either.
        return Integer.MAX_VALUE;
      }
    }
    return Integer.MAX_VALUE;
  }
}
