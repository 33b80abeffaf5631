/* Stand-in for the outside class com.ralnoro.metadata.logical.visuals.properties.PropertiesTable, written from this project's calls. */
package com.ralnoro.metadata.logical.visuals.properties;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/** A read-only table of property labels and values; each value is drawn by its property's renderer. */
public class PropertiesTable extends JTable {
  public PropertiesTable() {
    setTableHeader(null);
  }

  /** Shows the model's properties, or none for null. */
  public void setPropertiesModel(AbstractPropertiesModel model) {
    setModel((model == null) ? new DefaultTableModel() : model);
  }

  public boolean isCellEditable(int row, int column) {
    return false;
  }

  public TableCellRenderer getCellRenderer(int row, int column) {
    if (column == 1 && getModel() instanceof AbstractPropertiesModel) {
      TableCellRenderer renderer = ((AbstractPropertiesModel) getModel()).getRenderer(row);
      if (renderer != null) {
        return renderer;
      }
    }
    return super.getCellRenderer(row, column);
  }
}
