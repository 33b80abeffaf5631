/* Stand-in for the outside class com.ralnoro.storage.editableproperties.PropertyMap, written from this project's calls. */
package com.ralnoro.storage.editableproperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The properties of one section, name to value, in file order.
 * <p>
 * An indexed name is "name[index]", e.g. "Server[2]". A nested property is written under a prefix
 * and a dot, e.g. "Server[2].SourceName" is the property SourceName nested under "Server[2]".
 */
public class PropertyMap {
  private static final Pattern TRAILING_INDEX = Pattern.compile("\\[\\d+\\]$");

  private final Map<String, String> _properties = new LinkedHashMap<String, String>();

  public PropertyMap() {
  }

  public static String makeIndexedPropertyName(String name, int index) {
    return name + "[" + index + "]";
  }

  public boolean containsProperty(String name) {
    return _properties.containsKey(name);
  }

  public String getProperty(String name) {
    return _properties.get(name);
  }

  public String getProperty(String name, int index) {
    return getProperty(makeIndexedPropertyName(name, index));
  }

  public void setProperty(String name, String value) {
    _properties.put(name, value);
  }

  public void removeProperty(String name) {
    _properties.remove(name);
  }

  public boolean containsIndexedProperty(String name, int index) {
    return containsProperty(makeIndexedPropertyName(name, index));
  }

  /** The indexes i, ascending, for which "name[i]" is a property; empty if none. */
  public int[] getPropertyIndexes(String name) {
    return getIndexes(Pattern.compile(Pattern.quote(name) + "\\[(\\d{1,9})\\]"));
  }

  /** The indexes i, ascending, for which properties are nested under "prefix[i]"; empty if none. */
  public int[] getNestedPropertyIndexes(String prefix) {
    return getIndexes(Pattern.compile(Pattern.quote(prefix) + "\\[(\\d{1,9})\\]\\..*", Pattern.DOTALL));
  }

  /** The properties nested under prefix ("prefix.name" as "name"), or null if there are none. */
  public PropertyMap getNestedProperties(String prefix) {
    String start = prefix + ".";
    PropertyMap nested = null;
    for (Iterator<Map.Entry<String, String>> iter = _properties.entrySet().iterator(); iter.hasNext(); ) {
      Map.Entry<String, String> entry = iter.next();
      if (entry.getKey().startsWith(start)) {
        if (nested == null) {
          nested = new PropertyMap();
        }
        nested.setProperty(entry.getKey().substring(start.length()), entry.getValue());
      }
    }
    return nested;
  }

  /** The properties nested under "prefix[index]", or null if there are none. */
  public PropertyMap getNestedProperties(String prefix, int index) {
    return getNestedProperties(makeIndexedPropertyName(prefix, index));
  }

  /**
   * The names, in file order, whose last part is suffix, with or without an index: for "DirPath"
   * these are "DirPath", "DirPath[1]", "Table[1].DirPath" and so on, but not "SourceDirPath".
   */
  public String[] getPropertiesBySuffix(String suffix) {
    List<String> names = new ArrayList<String>();
    for (Iterator<String> iter = _properties.keySet().iterator(); iter.hasNext(); ) {
      String name = iter.next();
      String base = TRAILING_INDEX.matcher(name).replaceFirst("");
      if (base.equals(suffix) || base.endsWith("." + suffix)) {
        names.add(name);
      }
    }
    return names.toArray(new String[names.size()]);
  }

  private int[] getIndexes(Pattern pattern) {
    TreeSet<Integer> found = new TreeSet<Integer>();
    for (Iterator<String> iter = _properties.keySet().iterator(); iter.hasNext(); ) {
      Matcher m = pattern.matcher(iter.next());
      if (m.matches()) {
        found.add(Integer.valueOf(m.group(1)));
      }
    }
    int[] indexes = new int[found.size()];
    int i = 0;
    for (Iterator<Integer> iter = found.iterator(); iter.hasNext(); ) {
      indexes[i++] = iter.next().intValue();
    }
    return indexes;
  }
}
