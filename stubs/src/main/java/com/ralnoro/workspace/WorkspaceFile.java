/* Stand-in for the outside class com.ralnoro.workspace.WorkspaceFile, written from this project's calls. */
package com.ralnoro.workspace;

import java.util.Properties;

/** The console's application defaults, or the profile file it was started with. */
public class WorkspaceFile {
  private final Properties _properties = new Properties();
  private String _fileName;

  public String getPropertyString(String key) {
    return _properties.getProperty(key);
  }

  public void setPropertyString(String key, String value) {
    _properties.setProperty(key, value);
  }

  /** The name of the file, or null when it has none. */
  public String getFileName() {
    return _fileName;
  }
}
