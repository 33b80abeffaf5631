/* Stand-in for the outside class com.ralnoro.swing.visuals.tableview.TableViewUtil, written from this project's calls. */
package com.ralnoro.swing.visuals.tableview;

import javax.swing.table.TableModel;

public final class TableViewUtil {
  private TableViewUtil() {
  }

  public static String getColumnName(TableModel model, int column) {
    return model.getColumnName(column);
  }
}
