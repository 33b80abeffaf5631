/* Stand-in for the outside class com.ralnoro.util.RBBase, written from this project's calls. */
package com.ralnoro.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Base of the resource bundle access classes. The bundle base name is resolved in the package of
 * the subclass, e.g. RB in com.ralnoro.metadata.promotion with "Resources" loads
 * com/ralnoro/metadata/promotion/Resources.properties. A missing key throws MissingResourceException.
 */
public abstract class RBBase {
  private final String _bundleName;
  private final ResourceBundle _resources;

  protected RBBase(String baseName) {
    _bundleName = getClass().getPackage().getName() + "." + baseName;
    _resources = ResourceBundle.getBundle(_bundleName, Locale.getDefault(), getClass().getClassLoader());
  }

  protected String _getStringResource(String key) {
    return _resources.getString(key);
  }

  protected String _getStringResource(String key, Locale locale) {
    return ResourceBundle.getBundle(_bundleName, locale, getClass().getClassLoader()).getString(key);
  }

  protected ResourceBundle _getResources() {
    return _resources;
  }
}
