/* Stand-in for the outside class com.ralnoro.util.ValueItem, written from this project's calls. */
package com.ralnoro.util;

import java.util.HashMap;
import java.util.Map;

/** A value with a display label and named attributes; shown by its label in lists and combo boxes. */
public class ValueItem {
  private final String _label;
  private final Object _value;
  private final Map<String, Object> _attributes = new HashMap<String, Object>();

  public ValueItem(String label, Object value) {
    _label = label;
    _value = value;
  }

  public String getLabel() {
    return _label;
  }

  public Object getValue() {
    return _value;
  }

  public Object getAttribute(String name) {
    return _attributes.get(name);
  }

  public void setAttribute(String name, Object value) {
    _attributes.put(name, value);
  }

  public String toString() {
    return _label;
  }
}
