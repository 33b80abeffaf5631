/* Stand-in for the outside class com.ralnoro.workspace.WsStringTableColumn, written from this project's calls. */
package com.ralnoro.workspace;

/** A column of text values. */
public class WsStringTableColumn extends WsAbstractTableColumn {
  public WsStringTableColumn(int index, String name, int width) {
    super(index, name, width);
  }

  Class getColumnClass() {
    return String.class;
  }
}
