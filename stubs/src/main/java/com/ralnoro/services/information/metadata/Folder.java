/* Stand-in for the outside class com.ralnoro.services.information.metadata.Folder, written from this project's calls. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.util.UsageVersion;

public class Folder {
  public static final UsageVersion CURRENT_VERSION = new UsageVersion(1, 0);
}
