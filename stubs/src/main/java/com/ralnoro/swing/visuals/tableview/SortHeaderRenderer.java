/* Stand-in for the outside class com.ralnoro.swing.visuals.tableview.SortHeaderRenderer, written from this project's calls. */
package com.ralnoro.swing.visuals.tableview;

import com.ralnoro.table.SortableInterface;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/** A column header that shows an arrow on the columns a SortableInterface model is sorted by. */
public class SortHeaderRenderer extends DefaultTableCellRenderer {
  public SortHeaderRenderer() {
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                 int row, int column) {
    setText((value == null) ? "" : value.toString());
    setIcon(null);
    setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    if (table != null) {
      setFont(table.getTableHeader().getFont());
      setForeground(table.getTableHeader().getForeground());
      setBackground(table.getTableHeader().getBackground());
      if (table.getModel() instanceof SortableInterface) {
        SortableInterface model = (SortableInterface) table.getModel();
        String name = table.getModel().getColumnName(table.convertColumnIndexToModel(column));
        String[] columns = model.getSortedColumns();
        for (int i = 0; columns != null && i < columns.length; i++) {
          if (columns[i].equals(name)) {
            setIcon(UIManager.getIcon((model.getSortedDirections()[i] == 1)
              ? "Table.descendingSortIcon" : "Table.ascendingSortIcon"));
          }
        }
      }
    }
    return this;
  }
}
