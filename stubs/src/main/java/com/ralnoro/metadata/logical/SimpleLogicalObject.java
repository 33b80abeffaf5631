/* Stand-in for the outside class com.ralnoro.metadata.logical.SimpleLogicalObject, written from this project's calls. */
package com.ralnoro.metadata.logical;

public class SimpleLogicalObject implements SimpleLogicalObjectInterface {
  private final String _name;
  private final String _id;
  private final TypeInterface _type;

  public SimpleLogicalObject(String name, String id, TypeInterface type) {
    _name = name;
    _id = id;
    _type = type;
  }

  public String getName() {
    return _name;
  }

  public String getID() {
    return _id;
  }

  public TypeInterface getTypeInterface() {
    return _type;
  }

  public String toString() {
    return _name;
  }
}
