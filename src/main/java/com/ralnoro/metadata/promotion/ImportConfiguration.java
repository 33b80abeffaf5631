package com.ralnoro.metadata.promotion;

/**
 * The ImportConfiguration class represents an import configuration.
 */
public class ImportConfiguration
{
  /**
   * All options start false, so a fresh configuration imports everything, leaves out security
   * metadata and does not keep paths.
   */
  private boolean _newObjectsOnly = false;
  private boolean _securityIncluded = false;
  private boolean _preservePaths = false;
  
  /**
   * Gets whether only new objects are being imported.
   */
  public boolean isNewObjectsOnly()
  {
    return _newObjectsOnly;
  }
  
  /**
   * Sets whether only new objects are being imported.
   */
  public void setNewObjectsOnly(boolean importNewOnly)
  {
    _newObjectsOnly = importNewOnly;
  }
  
   /**
   * Gets whether to include security metadata during import.
   */
  public boolean isSecurityMetadataIncluded()
  {
    return _securityIncluded;
  }
  
  /**
   * Sets whether to include security metadata during import.
   */
  public void setSecurityMetadataIncluded(boolean includeSecurity)
  {
    _securityIncluded = includeSecurity;
  }
  
  /**
   * Gets whether original paths are being preserved on import.
   */
  public boolean isPreservingPaths()
  {
    return _preservePaths;
  }
  
  /**
   * Sets whether original paths are being preserved on import.
   */
  public void setPreservingPaths(boolean preservePaths)
  {
    _preservePaths = preservePaths;
  }
}
