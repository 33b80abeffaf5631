/* Stand-in for the outside class com.ralnoro.services.publish.BinaryFileEntry, written from this project's calls. */
package com.ralnoro.services.publish;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class BinaryFileEntry extends FileEntry implements BinaryFileEntryInterface {
  private final byte[] _data;

  public BinaryFileEntry(File file) throws IOException {
    this(file.getName(), Files.readAllBytes(file.toPath()));
  }

  BinaryFileEntry(String name, byte[] data) {
    super(name);
    _data = data;
  }

  public InputStream getInputStream() {
    return new ByteArrayInputStream(_data);
  }
}
