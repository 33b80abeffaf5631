/* Stand-in for the outside class com.ralnoro.storage.editableproperties.PropertyList, written from this project's calls. */
package com.ralnoro.storage.editableproperties;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The lines of one section of a properties file, in order: properties, comments, blank lines and
 * nested lists. A list added under name and index is written with its property names prefixed by
 * "name[index].". Lines are written as "name=value" with the escapes of java.util.Properties;
 * characters outside printable ASCII are written as \\uXXXX.
 */
public class PropertyList {
  private final List<Entry> _entries = new ArrayList<Entry>();

  public PropertyList() {
  }

  public void addProperty(String name, String value) {
    Entry entry = new Entry();
    entry.name = name;
    entry.value = value;
    _entries.add(entry);
  }

  /** Nests list under the indexed name "name[index]". */
  public void addProperty(String name, int index, PropertyList list) {
    Entry entry = new Entry();
    entry.name = PropertyMap.makeIndexedPropertyName(name, index);
    entry.list = list;
    _entries.add(entry);
  }

  public void addBlankLine() {
    _entries.add(new Entry());
  }

  /** Adds a comment line; "# " is put before text unless it already starts with "#". */
  public void addComment(String text) {
    Entry entry = new Entry();
    entry.comment = text;
    _entries.add(entry);
  }

  /** True when the list holds no property, directly or in a nested list. */
  public boolean isEmpty() {
    for (Iterator<Entry> iter = _entries.iterator(); iter.hasNext(); ) {
      Entry entry = iter.next();
      if ((entry.list != null) ? !entry.list.isEmpty() : (entry.name != null)) {
        return false;
      }
    }
    return true;
  }

  /** Returns a new PropertyMap holding the properties of this list, nested ones by their full names. */
  public Object getMap() {
    PropertyMap map = new PropertyMap();
    fill(map, "");
    return map;
  }

  private void fill(PropertyMap map, String prefix) {
    for (Iterator<Entry> iter = _entries.iterator(); iter.hasNext(); ) {
      Entry entry = iter.next();
      if (entry.list != null) {
        entry.list.fill(map, prefix + entry.name + ".");
      }
      else if (entry.name != null) {
        map.setProperty(prefix + entry.name, entry.value);
      }
    }
  }

  void write(BufferedWriter writer, String prefix) throws IOException {
    for (Iterator<Entry> iter = _entries.iterator(); iter.hasNext(); ) {
      Entry entry = iter.next();
      if (entry.list != null) {
        entry.list.write(writer, prefix + entry.name + ".");
      }
      else if (entry.comment != null) {
        writeComment(writer, entry.comment);
      }
      else if (entry.name != null) {
        writer.write(escape(prefix + entry.name, " =:", "#![") + "=" + escape(entry.value, "", " "));
        writer.newLine();
      }
      else {
        writer.newLine();
      }
    }
  }

  static void writeComment(BufferedWriter writer, String text) throws IOException {
    String[] lines = text.split("\r\n|\r|\n", -1);
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i].startsWith("#") ? lines[i] : "# " + lines[i];
      StringBuilder sb = new StringBuilder();
      for (int j = 0; j < line.length(); j++) {
        char c = line.charAt(j);
        if (c > 0x7e) {
          sb.append(String.format("\\u%04X", Integer.valueOf(c)));
        }
        else {
          sb.append(c);
        }
      }
      writer.write(sb.toString());
      writer.newLine();
    }
  }

  /**
   * Escapes s for a properties file: backslash, the characters in specials anywhere, those in
   * leadingSpecials at the start, control characters and everything outside printable ASCII.
   */
  static String escape(String s, String specials, String leadingSpecials) {
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || specials.indexOf(c) >= 0 || (i == 0 && leadingSpecials.indexOf(c) >= 0)) {
        sb.append('\\').append(c);
      }
      else if (c == '\t') {
        sb.append("\\t");
      }
      else if (c == '\n') {
        sb.append("\\n");
      }
      else if (c == '\r') {
        sb.append("\\r");
      }
      else if (c == '\f') {
        sb.append("\\f");
      }
      else if (c < 0x20 || c > 0x7e) {
        sb.append(String.format("\\u%04X", Integer.valueOf(c)));
      }
      else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /** A property (name and value), a nested list (name and list), a comment, or a blank line. */
  private static class Entry {
    String name;
    String value;
    PropertyList list;
    String comment;
  }
}
