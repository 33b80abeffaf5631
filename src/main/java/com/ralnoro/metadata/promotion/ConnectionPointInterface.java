package com.ralnoro.metadata.promotion;

import java.util.List;
import java.util.Map;

/**
 * Represents connections, both metadata object and file based, that external
 * objects or files point to.
 *
 */
public interface ConnectionPointInterface
{
  /**
   * This action denotes the operation should do nothing during the load
   * of metadata when a user is using the UI in the UI assist we call it 
   * 'Recommended Action.' Note, the action is only determined when the 
   * user is the UI and has created the merge in the upfront phase. If the 
   * indirectMerge() method is used then this method would always return
   * CONNECTION_ACTION_DEFAULT.
   */
  public static final int CONNECTION_ACTION_DEFAULT = 0;
  
  /**
   * This action denotes the operation should log a warning during the load
   * of metadata when a user is using the UI in the UI assist we call it 
   * 'Recommended Action.' Note, the action is only determined when the 
   * user is the UI and has created the merge in the upfront phase. If the 
   * indirectMerge() method is used then this method would always return
   * CONNECTION_ACTION_DEFAULT.
   */
  public static final int CONNECTION_ACTION_WARN = 1;
  
  /**
   * This action denotes the operation should fail during the load
   * of metadata when a user is using the UI in the UI assist we call it 
   * 'Recommended Action.' Note, the action is only determined when the 
   * user is the UI and has created the merge in the upfront phase. If the 
   * indirectMerge() method is used then this method would always return
   * CONNECTION_ACTION_DEFAULT.
   */
  public static final int CONNECTION_ACTION_FAIL = 2;
      
  
  /**
   * This method gets the list of objects associated with this connection.
   * 
   * @return The list of associated objects with this connection.
   */
  public List getAssociatedObjects();
  
  /**
   * This method adds an object to the list of target objects.
   * 
   * @param targetObject The target object to add to the connection.
   */
  public void addAssociatedObject(PromotionItemInterface targetObject);

  /**
   * This method adds a list of objects to the targetObjects.
   * 
   * @param targetObjects The list of objects to add to the connection.
   */
  public void addAssociatedObjects(List targetObjects);

  /**
   * Checks to see if this connection point should fail:
   * CONNECTION_ACTION_FAIL, warn: CONNECTION_ACTION_WARN, or, do the 
   * default action: CONNECTION_ACTION_DEFAULT.
   * 
   * @return An integer determining the recommended action.
   */
  public int getConnectionAction();
  
  /**
   * Gets whether or not this connection point should be processed, i.e.,
   * it is adding a metadata to the target by resolving a connection. If not,
   * the this connection point would either be skipped or skipped with a 
   * warning. Note that this flag should normally already be set in a property
   * map before the save is done, although it is possible that it could be
   * disabled (or enabled) during plugin execution.
   * 
   * @return Boolean determining if this connection point should be processed.
   */
  public boolean isActive();
  
  /**
   * Gets whether or not this connection point was mapped thru the 
   * autoMap method, otherwise it was a direct mapping via the merge method.
   * 
   * @return Boolean determining if the connection point was mapped through
   *         autoMap or direct mapping (via merge() method).
   */
  public boolean isAutoMapped();
  
  /**
   * Returns whether or not this connection point is directly linked to the
   * source external object and will seed the indirect promotion or is
   * associated via a promoted source object.
   * 
   * @return Boolean determining if this connection came from a direct merge.
   */
  public boolean isDirectConnection();
  
  /**
   * Returns whether or not this connection has an unknown source metadata
   * type.
   * 
   * @return Boolean determining if this connection has an unknown source
   *         metadata type.
   */
  public boolean isUnknown();
  
  /**
   * This <CODE>getName()</CODE> method returns the connection name.
   * 
   * @return The connection name.
   */
  public String getName(); 
  
  /**
   * The <CODE>getMetadataType()</CODE> method gets the metadata type defined
   * for the source of the connection.
   * 
   * @return The source metadata type as defined in the Metadata Server 
   *         Configuration File (SMCF).
   */
  public String getMetadataType();
  
  /**
   * The <CODE>getPublicType</CODE> method gets the public type defined for 
   * the source of the connection.
   * 
   * @return The source public type as defined in the Metadata Server 
   *         Configuration File (SMCF).
   */
  public String getPublicType();

  /**
   * The <CODE>getSourceID()</CODE> method returns the source ID of the
   * connection.
   * 
   * @return The source ID of this connection.
   */
  public String getSourceID();
  
  /**
   * The <CODE>getTargetID()</CODE> method returns the target ID of the
   * connection.
   * 
   * @return The target ID of this connection.
   */
  public String getTargetID();
  
  /**
   * Gets the source path for this connection.
   * 
   * @return The source path for this connection.
   */
  public String getSourcePath();
  
  /**
   * Gets the target path for this connection.
   * 
   * @return The target path for this connection.
   */
  public String getTargetPath();
  
  /**
   * Gets the list of source search for this connection.
   * 
   * @return The list of source search for this connection.
   */
  public List getSourceSearchList();

  /**
   * Return the source search search for this connection. This is a convenience
   * method that returns the first element in the list of source searchs for
   * the connection.
   * 
   * @return The source search for this connection or null if none are found.
   */
  public String getSourceSearchString();
  
  /**
   * Gets the list of target search for this connection. This value should only
   * be set if the connection match was direct, otherwise the search is done
   * at time of promotion.
   * 
   * @return The list of target search for this connection.
   */
  public List getTargetSearchList();

  /**
   * Return the target search search for this connection. This is a convenience
   * method that returns the first element in the list of target searchs for
   * the connection.
   * 
   * @return The target search for this connection or null if none are found.
   */
  public String getTargetSearchString();
  
  /**
   *  Gets the description for this connection.
   * 
   * @return The description for this connection.
   */
  public String getDescription();
  
  /**
   * The <CODE>setPublicType</CODE> method sets the public type defined for 
   * the source of the connection.
   * 
   * @param publicType The source public type as defined in the Metadata 
   *                   Server Configuration File (SMCF).
   */
  public void setPublicType(String publicType);

  /**
   * Sets the target ID of this connection point.
   * 
   * @param targetID The target ID of this connection point.
   */
  public void setTargetID(String targetID);
  
  /**
   * Sets the source path for this connection.
   * 
   * @param sourcePath The source path for this connection.
   */
  public void setSourcePath(String sourcePath);
  
  /**
   * Sets the target path for this connection.
   * 
   * @param targetPath The target path for this connection.
   */
  public void setTargetPath(String targetPath);
  
  /**
   * This method adds a source search to the list of search for this 
   * connection point.
   * 
   * @param search The single source search for this connection point.
   */
  public void addSourceSearch(String search);
  
  /**
   * This method adds a target search to the list of search for this 
   * connection point.
   * 
   * @param search The single target search for this connection point.
   */
  public void addTargetSearch(String search);
  
  /**
   * Sets the description of this connection point.
   * 
   * @param desc The description of this connection point.
   */
  public void setDescription(String desc);

  /**
   * Gets the user defined property. This is useful for storing custom data
   * in a connection point to make it easier to determine what to do with
   * the connection when doing cross mapping.
   * 
   * @return The user defined property.
   */
  public String getUserDefinedProperty();
  
  /**
   * <CODE>getUserDefinedProperty()</CODE> method gets the user defined
   * property using the key.
   * 
   * @param key The <CODE>String</CODE> key used when this property was added.
   */
  public String getUserDefinedProperty(String key);
  
  /**
   * Sets the user defined property. This is useful for determining
   * what to do later with a connection point. 
   * 
   * @param userDefinedProperty The <CODE>String</CODE> user defined property 
   *        of the connection point
   */
  public void setUserDefinedProperty(String userDefinedProperty);
  
  /**
   * <CODE>addUserDefinedProperty()</CODE> method adds a user defined 
   * property using the key.
   * 
   * @param key The <CODE>String</CODE> key to use for the property.
   * @param property The user defined <CODE>String</CODE> property.
   */
  public void addUserDefinedProperty(String key, String property);

  /**
   * <CODE>removeUserDefinedProperty()</CODE> method removes the user defined
   * property using the key.
   * 
   * @param key The <CODE>String</CODE> key used when this property was added.
   */
  public void removeUserDefinedProperty(String key);
  
  /**
   * <CODE>getUserDefinedProperties()</CODE> method gets the user defined
   * property map.
   * 
   * @return The user defined property map or null if no properties exist.
   */
  public Map getUserDefinedProperties();

  /**
   * This method determines if this connection points to an object that should
   * be handled by this operation.
   * 
   * @param publicType The public type to check against to see if it is part of
   *        this connection.
   * @return Boolean determining if this connection is linked to the given
   *         public type.
   */
  public boolean isConnectionForImportType(String publicType);

  /**
   * This method determines if this connection is internal, i.e, the import
   * types will not have any external dependencies. Derived classes should
   * override this API to support the specific process.
   * 
   * @return Boolean determining if this connection point is internal.
   */
  public boolean isInternalConnection();
}
