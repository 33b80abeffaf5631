/* Part of the stand-in for the outside package entries (see BinaryFileEntry, TextFileEntry): what a file entry holds besides its data. */
package com.ralnoro.services.publish;

import com.ralnoro.services.util.AttributeMapInterface;

abstract class FileEntry implements EntryInterface {
  private final String _name;
  private String _mimeType;
  private AttributeMapInterface _pairs;

  FileEntry(String name) {
    _name = name;
  }

  public void setMIMEType(String type) {
    _mimeType = type;
  }

  String getMIMEType() {
    return _mimeType;
  }

  public String getName() {
    return _name;
  }

  public AttributeMapInterface getNameValuePairs() {
    return _pairs;
  }

  public void setNameValuePairs(AttributeMapInterface pairs) {
    _pairs = pairs;
  }
}
