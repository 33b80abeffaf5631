/* Stand-in for the outside interface com.ralnoro.table.SortableInterface, written from this project's calls. */
package com.ralnoro.table;

/** A table model whose rows can be sorted by named columns; direction 0 is ascending, 1 descending. */
public interface SortableInterface {
  void sort(String[] columns, int[] directions) throws SortException;

  boolean isSortAllowed();

  boolean isColumnSortable(String column);

  String[] getSortedColumns();

  int[] getSortedDirections();
}
