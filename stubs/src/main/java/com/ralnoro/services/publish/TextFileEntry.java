/* Stand-in for the outside class com.ralnoro.services.publish.TextFileEntry, written from this project's calls. */
package com.ralnoro.services.publish;

import com.ralnoro.services.util.AttributeMapInterface;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TextFileEntry implements TextFileEntryInterface {
  private final String _name;
  private final String _text;
  private String _mimeType;
  private AttributeMapInterface _pairs;

  public TextFileEntry(File file) throws IOException {
    this(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
  }

  public TextFileEntry(Reader reader, String name) throws IOException {
    StringWriter text = new StringWriter();
    reader.transferTo(text);
    _name = name;
    _text = text.toString();
  }

  TextFileEntry(String name, String text) {
    _name = name;
    _text = text;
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

  public Reader getReader() {
    return new StringReader(_text);
  }

  String getText() {
    return _text;
  }

  public AttributeMapInterface getNameValuePairs() {
    return _pairs;
  }

  public void setNameValuePairs(AttributeMapInterface pairs) {
    _pairs = pairs;
  }
}
