/* Stand-in for the outside class com.ralnoro.services.publish.TextFileEntry, written from this project's calls. */
package com.ralnoro.services.publish;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TextFileEntry extends FileEntry implements TextFileEntryInterface {
  private final String _text;

  public TextFileEntry(File file) throws IOException {
    this(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
  }

  public TextFileEntry(Reader reader, String name) throws IOException {
    this(name, read(reader));
  }

  private static String read(Reader reader) throws IOException {
    StringWriter text = new StringWriter();
    reader.transferTo(text);
    return text.toString();
  }

  TextFileEntry(String name, String text) {
    super(name);
    _text = text;
  }

  public Reader getReader() {
    return new StringReader(_text);
  }

  String getText() {
    return _text;
  }
}
