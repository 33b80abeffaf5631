/* Stand-in for the outside class com.ralnoro.storage.editableproperties.LocalizableProperties, written from this project's calls. */
package com.ralnoro.storage.editableproperties;

/** An object whose localizable properties (e.g. its Name) can be exported and set again. */
public interface LocalizableProperties {
  PropertyList getLocalizableProperties() throws UnexpectedLocalizationException;

  void setLocalizableProperties(PropertyMap properties) throws UnexpectedLocalizationException;
}
