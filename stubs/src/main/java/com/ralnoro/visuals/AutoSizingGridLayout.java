/* Stand-in for the outside class com.ralnoro.visuals.AutoSizingGridLayout, written from this project's calls. */
package com.ralnoro.visuals;

import com.ralnoro.visuals.adapters.SpacePartitioner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A grid whose columns are as wide as their widest component and whose rows are as high as their
 * highest one. Components fill the grid row by row. A rows or cols of 0 (or less) means as many as
 * the components need.
 * <p>
 * Space beyond the preferred size goes to the remainder column (1-based, the last by default) when
 * useColumnRemainder is set, and to the last row when useRowRemainder is set; a space partitioner,
 * when set, divides the space of its dimension instead. With fillCell a component takes its whole
 * cell, otherwise its preferred size at the cell's top left.
 */
public class AutoSizingGridLayout implements LayoutManager {
  private final int _rows;
  private final int _cols;
  private final int _hgap;
  private final int _vgap;
  private boolean _fillCell;
  private boolean _useColumnRemainder;
  private final boolean _useRowRemainder;
  private int _remainderColumn = -1;
  private boolean _ignoreNonVisible;
  private SpacePartitioner _rowPartitioner;
  private SpacePartitioner _columnPartitioner;

  public AutoSizingGridLayout(int rows, int cols) {
    this(rows, cols, 0, 0, false, false, false);
  }

  public AutoSizingGridLayout(int rows, int cols, int hgap, int vgap, boolean fillCell,
                              boolean useColumnRemainder, boolean useRowRemainder) {
    _rows = rows;
    _cols = cols;
    _hgap = hgap;
    _vgap = vgap;
    _fillCell = fillCell;
    _useColumnRemainder = useColumnRemainder;
    _useRowRemainder = useRowRemainder;
  }

  /** The column (1-based) that takes the space left over. */
  public void setRemainderColumn(int column) {
    _remainderColumn = column;
  }

  public void setFillCell(boolean fillCell) {
    _fillCell = fillCell;
  }

  public void setUseColumnRemainder(boolean useColumnRemainder) {
    _useColumnRemainder = useColumnRemainder;
  }

  /** When set, components that are not visible count as size 0. */
  public void setIgnoreSizeOfNonVisibleComponents(boolean ignore) {
    _ignoreNonVisible = ignore;
  }

  public void setRowSpacePartitioner(SpacePartitioner partitioner) {
    _rowPartitioner = partitioner;
  }

  public void setColumnSpacePartitioner(SpacePartitioner partitioner) {
    _columnPartitioner = partitioner;
  }

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public Dimension preferredLayoutSize(Container parent) {
    synchronized (parent.getTreeLock()) {
      int[][] pref = preferredSizes(parent);
      Insets insets = parent.getInsets();
      return new Dimension(sum(pref[1]) + gaps(pref[1].length, _hgap) + insets.left + insets.right,
        sum(pref[0]) + gaps(pref[0].length, _vgap) + insets.top + insets.bottom);
    }
  }

  public void layoutContainer(Container parent) {
    synchronized (parent.getTreeLock()) {
      int[][] pref = preferredSizes(parent);
      int[] heights = pref[0];
      int[] widths = pref[1];
      Insets insets = parent.getInsets();
      int width = parent.getWidth() - insets.left - insets.right - gaps(widths.length, _hgap);
      int height = parent.getHeight() - insets.top - insets.bottom - gaps(heights.length, _vgap);
      if (_columnPartitioner != null) {
        widths = _columnPartitioner.partition(width, widths);
      }
      else if (_useColumnRemainder && widths.length > 0) {
        int column = (_remainderColumn > 0) ? Math.min(_remainderColumn, widths.length) - 1 : widths.length - 1;
        widths[column] = Math.max(0, widths[column] + width - sum(widths));
      }
      if (_rowPartitioner != null) {
        heights = _rowPartitioner.partition(height, heights);
      }
      else if (_useRowRemainder && heights.length > 0) {
        int row = heights.length - 1;
        heights[row] = Math.max(0, heights[row] + height - sum(heights));
      }
      int cols = widths.length;
      int y = insets.top;
      for (int row = 0; row < heights.length; row++) {
        int x = insets.left;
        for (int col = 0; col < cols; col++) {
          int i = row * cols + col;
          if (i < parent.getComponentCount()) {
            Component c = parent.getComponent(i);
            if (_fillCell) {
              c.setBounds(x, y, widths[col], heights[row]);
            }
            else {
              Dimension d = c.getPreferredSize();
              c.setBounds(x, y, Math.min(d.width, widths[col]), Math.min(d.height, heights[row]));
            }
          }
          x += widths[col] + _hgap;
        }
        y += heights[row] + _vgap;
      }
    }
  }

  /** Returns the preferred row heights and column widths. */
  private int[][] preferredSizes(Container parent) {
    int n = parent.getComponentCount();
    int rows;
    int cols;
    if (_cols > 0) {
      cols = _cols;
      rows = Math.max(_rows, (n + cols - 1) / cols);
    }
    else {
      rows = Math.max(1, _rows);
      cols = (n + rows - 1) / rows;
    }
    int[] heights = new int[rows];
    int[] widths = new int[cols];
    for (int i = 0; i < n; i++) {
      Component c = parent.getComponent(i);
      if (_ignoreNonVisible && !c.isVisible()) {
        continue;
      }
      Dimension d = c.getPreferredSize();
      heights[i / cols] = Math.max(heights[i / cols], d.height);
      widths[i % cols] = Math.max(widths[i % cols], d.width);
    }
    return new int[][] { heights, widths };
  }

  private static int sum(int[] sizes) {
    int total = 0;
    for (int i = 0; i < sizes.length; i++) {
      total += sizes[i];
    }
    return total;
  }

  private static int gaps(int count, int gap) {
    return (count > 1) ? (count - 1) * gap : 0;
  }
}
