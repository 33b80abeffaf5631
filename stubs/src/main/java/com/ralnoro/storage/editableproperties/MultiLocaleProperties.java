/* Stand-in for the outside class com.ralnoro.storage.editableproperties.MultiLocaleProperties, written from this project's calls. */
package com.ralnoro.storage.editableproperties;

import java.util.Locale;

/** An object that takes localizable properties for several locales. */
public interface MultiLocaleProperties {
  void setLocalizableProperties(Locale locale, PropertyMap properties) throws UnexpectedLocalizationException;
}
