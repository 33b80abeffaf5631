/* Stand-in for the outside class com.ralnoro.swing.models.SortableTableModelAdapter, written from this project's calls. */
package com.ralnoro.swing.models;

import com.ralnoro.table.SortException;
import com.ralnoro.table.SortableInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of another table model in sorted order. Columns are named by the wrapped model's
 * column names; values are compared with the default comparator (natural order when none is set).
 * Edits go to the wrapped model.
 */
public class SortableTableModelAdapter extends AbstractTableModel implements SortableInterface, TableModelListener {
  private final TableModel _model;
  private Comparator _comparator;
  private String[] _sortedColumns = new String[0];
  private int[] _sortedDirections = new int[0];
  /** View row to model row. */
  private List _rows = new ArrayList();

  public SortableTableModelAdapter(TableModel model) {
    _model = model;
    _model.addTableModelListener(this);
    reorder();
  }

  public void setDefaultComparator(Comparator comparator) {
    _comparator = comparator;
  }

  public void sort(String[] columns, int[] directions) throws SortException {
    for (int i = 0; i < columns.length; i++) {
      if (!isColumnSortable(columns[i])) {
        throw new SortException("No column named " + columns[i]);
      }
    }
    _sortedColumns = columns;
    _sortedDirections = directions;
    reorder();
    fireTableDataChanged();
  }

  public boolean isSortAllowed() {
    return true;
  }

  public boolean isColumnSortable(String column) {
    return columnIndex(column) >= 0;
  }

  public String[] getSortedColumns() {
    return _sortedColumns;
  }

  public int[] getSortedDirections() {
    return _sortedDirections;
  }

  public void tableChanged(TableModelEvent e) {
    if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
      reorder();
      fireTableStructureChanged();
    }
    else {
      reorder();
      fireTableDataChanged();
    }
  }

  public int getRowCount() {
    return _rows.size();
  }

  public int getColumnCount() {
    return _model.getColumnCount();
  }

  public String getColumnName(int column) {
    return _model.getColumnName(column);
  }

  public Class getColumnClass(int column) {
    return _model.getColumnClass(column);
  }

  public Object getValueAt(int row, int column) {
    return _model.getValueAt(modelRow(row), column);
  }

  public boolean isCellEditable(int row, int column) {
    return _model.isCellEditable(modelRow(row), column);
  }

  public void setValueAt(Object value, int row, int column) {
    _model.setValueAt(value, modelRow(row), column);
  }

  private int modelRow(int row) {
    return ((Integer) _rows.get(row)).intValue();
  }

  private int columnIndex(String name) {
    for (int i = 0; i < _model.getColumnCount(); i++) {
      if (_model.getColumnName(i) != null && _model.getColumnName(i).equals(name)) {
        return i;
      }
    }
    return -1;
  }

  private void reorder() {
    List rows = new ArrayList();
    for (int i = 0; i < _model.getRowCount(); i++) {
      rows.add(Integer.valueOf(i));
    }
    Collections.sort(rows, new Comparator() {
      public int compare(Object a, Object b) {
        int rowA = ((Integer) a).intValue();
        int rowB = ((Integer) b).intValue();
        for (int i = 0; i < _sortedColumns.length; i++) {
          int column = columnIndex(_sortedColumns[i]);
          int result = compareValues(_model.getValueAt(rowA, column), _model.getValueAt(rowB, column));
          if (result != 0) {
            return (_sortedDirections[i] == 1) ? -result : result;
          }
        }
        return rowA - rowB;
      }
    });
    _rows = rows;
  }

  private int compareValues(Object a, Object b) {
    if (_comparator != null) {
      return _comparator.compare(a, b);
    }
    if (a == null || b == null) {
      return (a == b) ? 0 : ((a == null) ? -1 : 1);
    }
    return ((Comparable) a).compareTo(b);
  }
}
