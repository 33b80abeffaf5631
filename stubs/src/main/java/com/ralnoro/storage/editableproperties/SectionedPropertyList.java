/* Stand-in for the outside class com.ralnoro.storage.editableproperties.SectionedPropertyList, written from this project's calls. */
package com.ralnoro.storage.editableproperties;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named sections of property lists, written as one text file: the header as a comment, then the
 * section "" without a section line, then each other section after a line "[name]".
 * SectionedPropertyMap.load reads the file back.
 */
public class SectionedPropertyList {
  private final String _header;
  private final Map<String, PropertyList> _sections = new LinkedHashMap<String, PropertyList>();

  public SectionedPropertyList(String header) {
    _header = header;
  }

  /** Adds the section, replacing any section of the same name. */
  public void addSection(String name, PropertyList list) {
    _sections.put(name, list);
  }

  public PropertyList getSection(String name) {
    return _sections.get(name);
  }

  /** The section names, in the order added. */
  public Collection getSections() {
    return _sections.keySet();
  }

  /** Writes the file to os in charset; os is flushed but not closed. */
  public void save(OutputStream os, Charset charset) throws IOException {
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, charset));
    PropertyList.writeComment(writer, _header);
    PropertyList main = _sections.get("");
    if (main != null) {
      main.write(writer, "");
    }
    for (Iterator<Map.Entry<String, PropertyList>> iter = _sections.entrySet().iterator(); iter.hasNext(); ) {
      Map.Entry<String, PropertyList> section = iter.next();
      if (section.getKey().length() > 0) {
        writer.newLine();
        writer.write("[" + PropertyList.escape(section.getKey(), "", "") + "]");
        writer.newLine();
        section.getValue().write(writer, "");
      }
    }
    writer.flush();
  }
}
