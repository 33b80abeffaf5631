/* Stand-in for the outside class com.ralnoro.swing.models.MapToTableModelAdapter, written from this project's calls. */
package com.ralnoro.swing.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * A two-column table over a map: column 0 holds the keys in the map's order, column 1 their values.
 * When the table is editable, values (not keys) can be edited, and an edit is written into the map.
 */
public class MapToTableModelAdapter extends AbstractTableModel {
  private Map _map;
  private List _keys;
  private final String[] _columnNames = { "", "" };
  private boolean _editable;

  public MapToTableModelAdapter(Map map) {
    setModel(map);
  }

  public void setModel(Map map) {
    _map = map;
    _keys = new ArrayList(map.keySet());
    fireTableDataChanged();
  }

  public void setColumnName(String name, int column) {
    _columnNames[column] = name;
    fireTableStructureChanged();
  }

  public void setTableEditable(boolean editable) {
    _editable = editable;
  }

  public int getRowCount() {
    return _keys.size();
  }

  public int getColumnCount() {
    return 2;
  }

  public String getColumnName(int column) {
    return _columnNames[column];
  }

  public Object getValueAt(int row, int column) {
    Object key = _keys.get(row);
    return (column == 0) ? key : _map.get(key);
  }

  public boolean isCellEditable(int row, int column) {
    return _editable && column == 1;
  }

  public void setValueAt(Object value, int row, int column) {
    _map.put(_keys.get(row), value);
    fireTableCellUpdated(row, column);
  }
}
