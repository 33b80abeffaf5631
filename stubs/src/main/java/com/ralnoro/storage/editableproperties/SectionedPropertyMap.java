/* Stand-in for the outside class com.ralnoro.storage.editableproperties.SectionedPropertyMap, written from this project's calls. */
package com.ralnoro.storage.editableproperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named sections of property maps, read from the file SectionedPropertyList writes. Properties
 * before the first "[name]" line belong to the section "". Lines follow java.util.Properties:
 * comments start with "#" or "!", a line ending in an odd number of backslashes continues on the
 * next, the name ends at the first unescaped "=", ":" or space, and escapes such as \\uXXXX are
 * decoded in names, values and section names.
 */
public class SectionedPropertyMap {
  private final Map<String, PropertyMap> _sections = new LinkedHashMap<String, PropertyMap>();

  public SectionedPropertyMap() {
  }

  /** The section names, in file order. */
  public Collection getSections() {
    return _sections.keySet();
  }

  public PropertyMap getSection(String name) {
    return _sections.get(name);
  }

  public boolean containsSection(String name) {
    return _sections.containsKey(name);
  }

  public void setSection(String name, PropertyMap map) {
    _sections.put(name, map);
  }

  /** Adds the sections read from reader; a section named twice gets the properties of both. */
  public void load(Reader reader) throws IOException {
    BufferedReader in = new BufferedReader(reader);
    String sectionName = "";
    String line;
    while ((line = in.readLine()) != null) {
      String text = line.stripLeading();
      if (text.length() == 0 || text.charAt(0) == '#' || text.charAt(0) == '!') {
        continue;
      }
      while (endsWithContinuation(text)) {
        text = text.substring(0, text.length() - 1);
        String next = in.readLine();
        if (next == null) {
          break;
        }
        text = text + next.stripLeading();
      }

      String trimmed = text.trim();
      if (trimmed.startsWith("[") && trimmed.endsWith("]") && trimmed.length() > 1) {
        sectionName = unescape(trimmed.substring(1, trimmed.length() - 1));
        section(sectionName);
        continue;
      }

      int end = 0;
      while (end < text.length()) {
        char c = text.charAt(end);
        if (c == '\\') {
          end += 2;
          continue;
        }
        if (c == '=' || c == ':' || c == ' ' || c == '\t' || c == '\f') {
          break;
        }
        end++;
      }
      end = Math.min(end, text.length());
      int start = skipBlanks(text, end);
      if (start < text.length() && (text.charAt(start) == '=' || text.charAt(start) == ':')) {
        start = skipBlanks(text, start + 1);
      }
      section(sectionName).setProperty(unescape(text.substring(0, end)), unescape(text.substring(start)));
    }
  }

  private PropertyMap section(String name) {
    PropertyMap map = _sections.get(name);
    if (map == null) {
      map = new PropertyMap();
      _sections.put(name, map);
    }
    return map;
  }

  private static int skipBlanks(String s, int i) {
    while (i < s.length() && (s.charAt(i) == ' ' || s.charAt(i) == '\t' || s.charAt(i) == '\f')) {
      i++;
    }
    return i;
  }

  private static boolean endsWithContinuation(String s) {
    int n = 0;
    for (int i = s.length() - 1; i >= 0 && s.charAt(i) == '\\'; i--) {
      n++;
    }
    return (n % 2) == 1;
  }

  private static String unescape(String s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != '\\' || i + 1 == s.length()) {
        sb.append(c);
        continue;
      }
      c = s.charAt(++i);
      if (c == 't') {
        sb.append('\t');
      }
      else if (c == 'n') {
        sb.append('\n');
      }
      else if (c == 'r') {
        sb.append('\r');
      }
      else if (c == 'f') {
        sb.append('\f');
      }
      else if (c == 'u') {
        sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
        i += 4;
      }
      else {
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
