/* Stand-in for the outside class com.ralnoro.workspace.models.impl.SimpleObjectImpl, written from this project's calls. */
package com.ralnoro.workspace.models.impl;

import com.ralnoro.workspace.models.SimpleObject;

/** A metadata object; the public type it is made with is not kept, as nothing reads it. */
public class SimpleObjectImpl implements SimpleObject {
  private final String _name;
  private final String _id;
  private final String _metadataType;

  public SimpleObjectImpl(String name, String id, String metadataType, String publicType) {
    _name = name;
    _id = id;
    _metadataType = metadataType;
  }

  public String getName() {
    return _name;
  }

  public String getID() {
    return _id;
  }

  public String getMetadataType() {
    return _metadataType;
  }
}
