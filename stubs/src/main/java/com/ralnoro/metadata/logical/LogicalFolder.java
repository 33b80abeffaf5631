/* Stand-in for the logical folders of the outside type library, written from this project's calls. */
package com.ralnoro.metadata.logical;

public class LogicalFolder extends SimpleLogicalObject implements FolderInterface {
  private final boolean _root;

  public LogicalFolder(String name, String id, TypeInterface type, boolean root) {
    super(name, id, type);
    _root = root;
  }

  public boolean isRoot() {
    return _root;
  }
}
