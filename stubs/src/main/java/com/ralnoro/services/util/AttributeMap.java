/* Stand-in for the outside class com.ralnoro.services.util.AttributeMap, written from this project's calls. */
package com.ralnoro.services.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeMap implements AttributeMapInterface {
  private final Map _attributes = new LinkedHashMap();

  public String getAttribute(String name) {
    return (String)_attributes.get(name);
  }

  public void setAttribute(String name, String value) {
    _attributes.put(name, value);
  }

  /** The names and values, for the package writer. */
  public Map getAttributes() {
    return _attributes;
  }
}
