/*
 * Part of the stand-ins for the outside package com.ralnoro.visuals.adapters, written from this
 * project's calls: the common type of the space partitioners that AutoSizingGridLayout accepts.
 */
package com.ralnoro.visuals.adapters;

/** Divides a length of space among rows or columns. */
public interface SpacePartitioner {
  /** Returns a size for each entry, given the space available and the entries' preferred sizes. */
  int[] partition(int space, int[] preferred);
}
