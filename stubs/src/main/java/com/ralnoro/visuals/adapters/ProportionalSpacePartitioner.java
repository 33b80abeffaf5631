/* Stand-in for the outside class com.ralnoro.visuals.adapters.ProportionalSpacePartitioner, written from this project's calls. */
package com.ralnoro.visuals.adapters;

/**
 * Entry i gets its preferred size when weights[i] is negative or zero; the space left over is shared
 * among the entries with a positive weight in proportion to the weights. Every size is kept within
 * minimums[i] and maximums[i]. With redistribute, space that a bounded entry cannot take goes to the
 * other weighted entries. Entries beyond the arrays get their preferred size.
 */
public class ProportionalSpacePartitioner implements SpacePartitioner {
  private final double[] _weights;
  private final int[] _minimums;
  private final int[] _maximums;
  private final boolean _redistribute;

  public ProportionalSpacePartitioner(double[] weights, int[] minimums, int[] maximums, boolean redistribute) {
    _weights = weights;
    _minimums = minimums;
    _maximums = maximums;
    _redistribute = redistribute;
  }

  public int[] partition(int space, int[] preferred) {
    int n = preferred.length;
    int[] sizes = new int[n];
    boolean[] done = new boolean[n];
    int left = space;
    for (int i = 0; i < n; i++) {
      if (weight(i) <= 0) {
        sizes[i] = bound(i, preferred[i]);
        done[i] = true;
        left -= sizes[i];
      }
    }
    boolean again = true;
    while (again) {
      again = false;
      double total = 0;
      for (int i = 0; i < n; i++) {
        if (!done[i]) {
          total += weight(i);
        }
      }
      int share = left;
      for (int i = 0; i < n; i++) {
        if (!done[i]) {
          int size = (int) (Math.max(0, share) * weight(i) / total);
          sizes[i] = bound(i, size);
          if (sizes[i] != size && _redistribute) {
            // This entry is bounded: fix it and share the rest again among the others.
            done[i] = true;
            left -= sizes[i];
            again = true;
            break;
          }
        }
      }
    }
    return sizes;
  }

  private double weight(int i) {
    return (i < _weights.length) ? _weights[i] : 0;
  }

  private int bound(int i, int size) {
    int min = (i < _minimums.length) ? _minimums[i] : 0;
    int max = (i < _maximums.length) ? _maximums[i] : Integer.MAX_VALUE;
    return Math.max(min, Math.min(max, size));
  }
}
