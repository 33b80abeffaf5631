/* Stand-in for the outside class com.ralnoro.workspace.WorkspaceFile, written from this project's calls. */
package com.ralnoro.workspace;

import java.util.Properties;

/** The console's application defaults. */
public class WorkspaceFile {
  private final Properties _properties = new Properties();

  public String getPropertyString(String key) {
    return _properties.getProperty(key);
  }

  public void setPropertyString(String key, String value) {
    _properties.setProperty(key, value);
  }
}
