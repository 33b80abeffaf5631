/* Stand-in for the outside class com.ralnoro.visuals.adapters.EqualSpacePartitioner, written from this project's calls. */
package com.ralnoro.visuals.adapters;

/**
 * Gives every entry the same size: with fill, an equal share of the space; without, the largest
 * preferred size.
 */
public class EqualSpacePartitioner implements SpacePartitioner {
  private final boolean _fill;

  public EqualSpacePartitioner(boolean fill) {
    _fill = fill;
  }

  public int[] partition(int space, int[] preferred) {
    int n = preferred.length;
    int[] sizes = new int[n];
    int largest = 0;
    for (int i = 0; i < n; i++) {
      largest = Math.max(largest, preferred[i]);
    }
    for (int i = 0; i < n; i++) {
      sizes[i] = _fill ? Math.max(0, space) / n + ((i < Math.max(0, space) % n) ? 1 : 0) : largest;
    }
    return sizes;
  }
}
