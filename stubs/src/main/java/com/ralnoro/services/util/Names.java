/* Stand-in for the outside class com.ralnoro.services.util.Names, written from this project's calls. */
package com.ralnoro.services.util;

/** Metadata object names: not empty, no surrounding blanks, no '/' or '\'. */
public class Names {
  public static boolean validateOMRObjectName(String name, boolean allowEmpty) {
    if (name == null || name.length() == 0)
      return allowEmpty;
    return name.equals(name.trim()) && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
  }

  public static String mapNameToOMRObjectName(String name) {
    return name.trim().replace('/', '_').replace('\\', '_');
  }
}
