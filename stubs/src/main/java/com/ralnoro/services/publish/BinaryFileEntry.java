/* Stand-in for the outside class com.ralnoro.services.publish.BinaryFileEntry, written from this project's calls. */
package com.ralnoro.services.publish;

import com.ralnoro.services.util.AttributeMapInterface;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class BinaryFileEntry implements BinaryFileEntryInterface {
  private final String _name;
  private final byte[] _data;
  private String _mimeType;
  private AttributeMapInterface _pairs;

  public BinaryFileEntry(File file) throws IOException {
    this(file.getName(), Files.readAllBytes(file.toPath()));
  }

  BinaryFileEntry(String name, byte[] data) {
    _name = name;
    _data = data;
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

  public InputStream getInputStream() {
    return new ByteArrayInputStream(_data);
  }

  public AttributeMapInterface getNameValuePairs() {
    return _pairs;
  }

  public void setNameValuePairs(AttributeMapInterface pairs) {
    _pairs = pairs;
  }
}
