/* Stand-in for the outside class com.ralnoro.services.publish.ResultPackage, written from this project's calls. */
package com.ralnoro.services.publish;

import com.ralnoro.services.util.AttributeMapInterface;

import java.util.ArrayList;
import java.util.List;

/** A package of entries; nested packages are entries too. */
public class ResultPackage implements ResultPackageInterface {
  private final List _entries = new ArrayList();
  private String _name;
  private String _description;
  private String _abstract;
  private AttributeMapInterface _pairs;

  public EntryInterface[] getEntries() {
    return (EntryInterface[])_entries.toArray(new EntryInterface[_entries.size()]);
  }

  public EntryInterface getEntry(int index) {
    return (EntryInterface)_entries.get(index);
  }

  public void addEntry(EntryInterface entry) {
    _entries.add(entry);
  }

  public void close() {
    _entries.clear();
  }

  public void setDescription(String description) {
    _description = description;
  }

  String getDescription() {
    return _description;
  }

  public void setAbstract(String text) {
    _abstract = text;
  }

  String getAbstract() {
    return _abstract;
  }

  public void setName(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }

  public AttributeMapInterface getNameValuePairs() {
    return _pairs;
  }

  public void setNameValuePairs(AttributeMapInterface pairs) {
    _pairs = pairs;
  }
}
