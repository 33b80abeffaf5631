/* Stand-in for the outside class com.ralnoro.workspace.WsAbstractTableColumn, written from this project's calls. */
package com.ralnoro.workspace;

/** A column of a WsAbstractTableModel: its model index, heading, preferred width and value class. */
public abstract class WsAbstractTableColumn {
  private final int _index;
  private final String _name;
  private final int _width;

  protected WsAbstractTableColumn(int index, String name, int width) {
    _index = index;
    _name = name;
    _width = width;
  }

  int getIndex() {
    return _index;
  }

  String getName() {
    return _name;
  }

  int getWidth() {
    return _width;
  }

  abstract Class getColumnClass();
}
