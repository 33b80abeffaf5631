/* Stand-in for the outside class com.ralnoro.storage.editableproperties.SubstitutionProperties, written from this project's calls. */
package com.ralnoro.storage.editableproperties;

/** An object whose substitution properties (e.g. paths, servers) can be exported and set again. */
public interface SubstitutionProperties {
  PropertyList getSubstitutionProperties() throws UnexpectedSubstitutionException;

  void setSubstitutionProperties(PropertyMap properties) throws UnexpectedSubstitutionException;
}
