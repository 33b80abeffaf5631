/* Stand-in for the outside class com.ralnoro.workspace.WsAbstractTableModel, written from this project's calls. */
package com.ralnoro.workspace;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model whose columns are described by m_aColumns and whose rows are the Lists in m_lData
 * (one value per column). Subclasses fill the rows and then call fireTableModelPopulated.
 */
public abstract class WsAbstractTableModel extends AbstractTableModel {
  protected WsAbstractTableColumn[] m_aColumns;
  protected List m_lData = new ArrayList();

  public int getColumnCount() {
    return m_aColumns.length;
  }

  public int getRowCount() {
    return m_lData.size();
  }

  public String getColumnName(int column) {
    return m_aColumns[column].getName();
  }

  public Class getColumnClass(int column) {
    return m_aColumns[column].getColumnClass();
  }

  public Object getValueAt(int row, int column) {
    return ((List) m_lData.get(row)).get(column);
  }

  /** The tool tip of a cell: its text, or null when it has none. */
  public String getToolTipAt(int row, int column) {
    Object value = getValueAt(row, column);
    return (value == null) ? null : value.toString();
  }

  /** Removes all rows. */
  public void clear() {
    m_lData.clear();
    fireTableDataChanged();
  }

  /** Tells the listeners that the rows have been filled. */
  public void fireTableModelPopulated() {
    fireTableDataChanged();
  }
}
