/* Stand-in for the outside interface com.ralnoro.workspace.models.SimpleObject, written from this project's calls. */
package com.ralnoro.workspace.models;

/** A metadata object named by its name, id and metadata type. */
public interface SimpleObject {
  String getName();

  String getID();

  String getMetadataType();
}
