package com.ralnoro.metadata.promotion;

/**
 * The ImportSummaryItem represents a single item that was imported into the 
 * repository into the import operation.
 */
public class ImportSummaryItem
{
  private String _id;
  private String _publicType;
  private String _name;
  private String _path;
  /**
   * False until set, so an item counts as an overwrite unless it has been marked new.
   */
  private boolean _importedAsNew;
  
  public ImportSummaryItem(String id, String name, String path, String publicType)
  {
    _id = id;
    _name = name;
    _path = path;
    _publicType = publicType;
  }
  
  public String getId()
  {
    return _id;
  }
  
  public String getType()
  {
    return _publicType;
  }

  public String getName()
  {
    return _name;
  }
  
  public String getAbsolutePath()
  {
    return _path;
  }
  
  public boolean isImportedAsNew()
  {
    return _importedAsNew;
  }

  protected void setId(String id)
  {
    _id = id;
  }
  
  protected void setPublicType(String publicType)
  {
    _publicType = publicType;
  }
  
  protected void setName(String name)
  {
    _name = name;
  }
  
  protected void setAbsolutePath(String path)
  {
    _path = path;
  }
  
  protected void setImportedAsNew(boolean importedAsNew)
  {
    _importedAsNew = importedAsNew;
  }

  /**
   * Returns a fully qualified path pointing to the object.
   */
  public String toString()
  {
    // Returns the path, which may be null if none was given.
    return _path;
  }
}
