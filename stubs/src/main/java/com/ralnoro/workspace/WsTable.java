/* Stand-in for the outside class com.ralnoro.workspace.WsTable, written from this project's calls. */
package com.ralnoro.workspace;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A table for a WsAbstractTableModel: column headings and widths come from the model's columns and
 * tool tips from getToolTipAt. Row headers and held or hidden rows and columns are not offered:
 * switching them on throws.
 */
public class WsTable extends JTable {
  private boolean _editable = true;

  public WsTable(TableModel model) {
    super(model);
  }

  public void setRowHeaderVisible(boolean visible) {
    refuse(visible, "row headers");
  }

  public void setRowHoldingEnabled(boolean enabled) {
    refuse(enabled, "held rows");
  }

  public void setColumnHoldingEnabled(boolean enabled) {
    refuse(enabled, "held columns");
  }

  public void setColumnHidingEnabled(boolean enabled) {
    refuse(enabled, "hidden columns");
  }

  public void setColumnsReorderable(boolean reorderable) {
    getTableHeader().setReorderingAllowed(reorderable);
  }

  public void setSortingEnabled(boolean enabled) {
    setAutoCreateRowSorter(enabled);
    if (!enabled) {
      setRowSorter(null);
    }
  }

  public void setEditable(boolean editable) {
    _editable = editable;
  }

  public boolean isCellEditable(int row, int column) {
    return _editable && super.isCellEditable(row, column);
  }

  public void createDefaultColumnsFromModel() {
    super.createDefaultColumnsFromModel();
    if (getModel() instanceof WsAbstractTableModel) {
      WsAbstractTableColumn[] columns = ((WsAbstractTableModel) getModel()).m_aColumns;
      for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
        for (int j = 0; j < columns.length; j++) {
          if (columns[j].getIndex() == getColumnModel().getColumn(i).getModelIndex()) {
            getColumnModel().getColumn(i).setPreferredWidth(columns[j].getWidth());
          }
        }
      }
    }
  }

  public String getToolTipText(MouseEvent e) {
    int row = rowAtPoint(e.getPoint());
    int column = columnAtPoint(e.getPoint());
    if (row < 0 || column < 0 || !(getModel() instanceof WsAbstractTableModel)) {
      return super.getToolTipText(e);
    }
    return ((WsAbstractTableModel) getModel()).getToolTipAt(convertRowIndexToModel(row),
      convertColumnIndexToModel(column));
  }

  private static void refuse(boolean on, String what) {
    if (on) {
      throw new UnsupportedOperationException("stand-in: WsTable has no " + what);
    }
  }
}
