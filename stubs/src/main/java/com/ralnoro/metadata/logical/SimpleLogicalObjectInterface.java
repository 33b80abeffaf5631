/* Stand-in for the outside interface com.ralnoro.metadata.logical.SimpleLogicalObjectInterface, written from this project's calls. */
package com.ralnoro.metadata.logical;

public interface SimpleLogicalObjectInterface {
  String getName();
  String getID();
  TypeInterface getTypeInterface();
}
