/* Stand-in for the outside class com.ralnoro.swing.visuals.tableview.TableView, written from this project's calls. */
package com.ralnoro.swing.visuals.tableview;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table with renderers and editors set per cell, row or column, and a current cell that follows
 * the selection. In setCellRenderer and setCellEditor rows and columns count from 1 (columns by
 * model index) and -1 means all; the most specific setting wins. The row model gives the row
 * selection; the edit controller can switch all editing off.
 */
public class TableView extends JTable {
  private RowModel _rowModel;
  private EditController _editController;
  private RowHeader _rowHeader;
  private Map _renderers;
  private Map _editors;
  private int _currentRow = -1;
  private int _currentColumn = -1;

  public TableView() {
    super();
  }

  public TableView(int numRows, int numColumns) {
    super(numRows, numColumns);
  }

  public TableView(TableModel dm) {
    super(dm);
  }

  public TableView(Object[][] rowData, Object[] columnNames) {
    super(rowData, columnNames);
  }

  public TableView(Vector rowData, Vector columnNames) {
    super(rowData, columnNames);
  }

  public TableView(TableModel dm, TableColumnModel cm) {
    super(dm, cm);
  }

  public TableView(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
    super(dm, cm, sm);
  }

  /** Created on first use, as it is already asked for while the table is being built. */
  public RowModel getRowModel() {
    if (_rowModel == null) {
      _rowModel = new RowModel();
    }
    return _rowModel;
  }

  public RowHeader getRowHeader() {
    if (_rowHeader == null) {
      _rowHeader = new RowHeader();
    }
    return _rowHeader;
  }

  public EditController getEditController() {
    if (_editController == null) {
      _editController = new EditController();
    }
    return _editController;
  }

  /** This table shows no row header; true throws. */
  public void setRowHeaderVisible(boolean visible) {
    if (visible) {
      throw new UnsupportedOperationException("stand-in: TableView has no row header view");
    }
  }

  /** This table has no popup menu of its own; true throws. */
  public void setPopupMenuEnabled(boolean enabled) {
    if (enabled) {
      throw new UnsupportedOperationException("stand-in: TableView has no popup menu");
    }
  }

  public void setCellRenderer(int row, int column, TableCellRenderer renderer) {
    if (_renderers == null) {
      _renderers = new HashMap();
    }
    _renderers.put(row + ":" + column, renderer);
    repaint();
  }

  public void setCellEditor(int row, int column, TableCellEditor editor) {
    if (_editors == null) {
      _editors = new HashMap();
    }
    _editors.put(row + ":" + column, editor);
  }

  public TableCellRenderer getCellRenderer(int row, int column) {
    Object renderer = lookup(_renderers, row, column);
    return (renderer == null) ? super.getCellRenderer(row, column) : (TableCellRenderer) renderer;
  }

  public TableCellEditor getCellEditor(int row, int column) {
    Object editor = lookup(_editors, row, column);
    return (editor == null) ? super.getCellEditor(row, column) : (TableCellEditor) editor;
  }

  public boolean isCellEditable(int row, int column) {
    return (_editController == null || _editController._enabled) && super.isCellEditable(row, column);
  }

  public int getCurrentRow() {
    return _currentRow;
  }

  public int getCurrentColumn() {
    return _currentColumn;
  }

  public void setCurrentColumn(int column) {
    _currentColumn = column;
    validateCurrentCell();
    repaintCurrentCell();
  }

  public void valueChanged(ListSelectionEvent e) {
    super.valueChanged(e);
    updateCurrentCell();
  }

  public void columnSelectionChanged(ListSelectionEvent e) {
    super.columnSelectionChanged(e);
    updateCurrentCell();
  }

  /** Keeps the current cell inside the table. */
  protected void validateCurrentCell() {
    _currentRow = Math.min(_currentRow, getRowCount() - 1);
    _currentColumn = Math.min(_currentColumn, getColumnCount() - 1);
  }

  protected void repaintCurrentCell() {
    if (_currentRow >= 0 && _currentColumn >= 0) {
      repaint(getCellRect(_currentRow, _currentColumn, false));
    }
  }

  /** The current cell is the lead of the row and column selections. */
  private void updateCurrentCell() {
    if (getSelectionModel() == null || getColumnModel() == null) {
      return;
    }
    _currentRow = getSelectionModel().getLeadSelectionIndex();
    _currentColumn = getColumnModel().getSelectionModel().getLeadSelectionIndex();
    validateCurrentCell();
    repaintCurrentCell();
  }

  private Object lookup(Map map, int row, int column) {
    if (map == null) {
      return null;
    }
    int r = row + 1;
    int c = convertColumnIndexToModel(column) + 1;
    String[] keys = { r + ":" + c, "-1:" + c, r + ":-1", "-1:-1" };
    for (int i = 0; i < keys.length; i++) {
      if (map.containsKey(keys[i])) {
        return map.get(keys[i]);
      }
    }
    return null;
  }

  /** The rows of the table: their selection is the table's row selection. */
  public class RowModel {
    public ListSelectionModel getSelectionModel() {
      return TableView.this.getSelectionModel();
    }
  }

  /** Row sizing for the table's rows. */
  public class RowHeader {
    /** Sets each row's height to its highest cell, lowering heights only with shrink and raising them only with grow. */
    public void sizeRowsToFit(boolean shrink, boolean grow) {
      for (int row = 0; row < getRowCount(); row++) {
        int height = 1;
        for (int column = 0; column < getColumnCount(); column++) {
          Component c = prepareRenderer(getCellRenderer(row, column), row, column);
          height = Math.max(height, c.getPreferredSize().height);
        }
        int current = getRowHeight(row);
        if ((height < current && shrink) || (height > current && grow)) {
          setRowHeight(row, height);
        }
      }
    }
  }

  /** Switches editing of all cells on or off. */
  public class EditController {
    private boolean _enabled = true;

    public void setEditEnabled(boolean enabled) {
      _enabled = enabled;
      if (!enabled && isEditing()) {
        getCellEditor().cancelCellEditing();
      }
    }
  }
}
