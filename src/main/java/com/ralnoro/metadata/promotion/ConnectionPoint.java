package com.ralnoro.metadata.promotion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Default <CODE>ConnectionPointInterface</CODE> implementation.
 *
 * @see com.ralnoro.metadata.promotion.ConnectionPointInterface
 */
public class ConnectionPoint implements ConnectionPointInterface
{
  // the name of this connection
  private String _name;
  
  // the metadata and public type for the source of this connection
  private String _metadataType, _publicType;
  
  // the source/target object ID (if a database or file library, then the ID
  // would be the libref
  private String _sourceID, _targetID;
  
  // the source/target search path for this connection
  private String _sourcePath, _targetPath;
  
  // the source/target search for this connection
  private List _sourceSearchList, _targetSearchList;
  
  /**
   * Items are kept in insertion order, with no duplicates: addAssociatedObject checks contains
   * before it adds.
   */
  private List _associatedObjectsList = null;
  
  /**
   * New points are active and direct, not auto-mapped, not unknown and not in conflict until the
   * manager or ConnectionPointUtil changes the flags.
   */
  private boolean _active = true, _automapped = false, _direct = true;
  private boolean _internalConnection = false, _unknown = false, _conflict = false;
  private int _action = CONNECTION_ACTION_DEFAULT;
  
  // the description of the object
  private String _description;

  // store a user property
  private Map _propertyMap;
  
  /**
   * Constructs the connection point
   * 
   * @param name The name of this connection.
   */
  protected ConnectionPoint(String name, String metadataType, String sourceID)
  {
    _name = name;
    _metadataType = metadataType;
    _sourceID = sourceID;
    // add the source path later after the source is resolved
    
    _associatedObjectsList = new ArrayList();
    // The source search list is built here and never set to null, so addSourceSearch can append
    // with no null check.
    _sourceSearchList = new ArrayList(1);
  }
  
  /* (non-Javadoc)
   * @see com.ralnoro.metadata.promotion.ConnectionPointInterface#getName()
   */
  public String getName()
  {
    return _name;
  }
  
  /* (non-Javadoc)
   * @see com.ralnoro.metadata.promotion.ConnectionPointInterface#getMetadataType()
   */
  public String getMetadataType()
  {
    return _metadataType;
  }
  
  /* (non-Javadoc)
   * @see com.ralnoro.metadata.promotion.ConnectionPointInterface#getPublicType()
   */
  public String getPublicType()
  {
    return _publicType;
  }
  
  /* (non-Javadoc)
   * @see com.ralnoro.metadata.promotion.ConnectionPointInterface#getSourceID()
   */
  public String getSourceID()
  {
    return _sourceID;
  }

  /* (non-Javadoc)
   * @see com.ralnoro.metadata.promotion.ConnectionPointInterface#getTargetID()
   */
  public String getTargetID()
  {
    return _targetID;
  }
  
  /**
   * Gets the source path for this connection.
   * 
   * @return The source path for this connection.
   */
  public String getSourcePath()
  {
    return _sourcePath;
  }
  
  /**
   * Gets the target path for this connection.
   * 
   * @return The target path for this connection.
   */
  public String getTargetPath()
  {
    return _targetPath;
  }
  
  /**
   * Returns the list of source search for this connection.
   * 
   * @return The list of source search for this connection.
   */
  public List getSourceSearchList()
  {
    return _sourceSearchList;
  }

  /**
   * Gets the list of target search for this connection. This value should only
   * be set if the connection match was direct, otherwise the search is done
   * at time of promotion.
   * 
   * @return The list of target search for this connection.
   */
  public List getTargetSearchList()
  {
    // A fresh empty list is returned while no target search has been added, so items put into that
    // list are not kept by this point.
    return _targetSearchList == null ? new ArrayList() : _targetSearchList;
  }

  /**
   * Return the source search search for this connection. This is a convenience
   * method that returns the first element in the list of source searchs for
   * the connection.
   * 
   * @return The source search for this connection or null if none are found.
   */
  public String getSourceSearchString()
  {
    // Returns null on an empty list as well as a missing one, so callers cannot tell the two cases
    // apart.
    if (_sourceSearchList==null || _sourceSearchList.size()==0)
    {
      return null;
    }
    
    return (String)_sourceSearchList.get(0);
  }

  /**
   * Return the target search search for this connection. This is a convenience
   * method that returns the first element in the list of target searchs for
   * the connection.
   * 
   * @return The target search for this connection or null if none are found.
   */
  public String getTargetSearchString()
  {
    if (_targetSearchList==null || _targetSearchList.size()==0)
    {
      return null;
    }
    
    return (String)_targetSearchList.get(0);
  }
  
  /* (non-Javadoc)
   * @see com.ralnoro.metadata.promotion.ConnectionPointInterface#getDescription()
   */
  public String getDescription()
  {
    return _description;
  }
  
  /* (non-Javadoc)
   * @see com.ralnoro.metadata.promotion.ConnectionPointInterface#setPublicType(java.lang.String)
   */
  public void setPublicType(String publicType)
  {
    _publicType = publicType;
  }
  
  /**
   * Sets the target ID of this connection point.
   * 
   * @param targetID The target ID of this connection point.
   */
  public void setTargetID(String targetID) 
  {
    _targetID = targetID;
  }
  
  /**
   * Sets the source path for this connection.
   * 
   * @param sourcePath The source path for this connection.
   */
  public void setSourcePath(String sourcePath)
  {
    _sourcePath = sourcePath;
  }

  /**
   * Sets the target path for this connection.
   * 
   * @param targetPath The target path for this connection.
   */
  public void setTargetPath(String targetPath)
  {
    _targetPath = targetPath;
  }
  
  /**
   * This method adds a source search to the list of search for this 
   * connection point.
   * 
   * @param search The single source search for this connection point.
   */
  public void addSourceSearch(String search)
  {
    _sourceSearchList.add(search);
  }
  
  /**
   * This method adds a target search to the list of search for this 
   * connection point.
   * 
   * @param search The single target search for this connection point.
   */
  public void addTargetSearch(String search)
  {
    if (_targetSearchList == null)
    {
      // save time caching list
      _targetSearchList = new ArrayList(1);
    }
    
    _targetSearchList.add(search);
  }
  
  /**
   * Sets the description of this connection point.
   * 
   * @param desc The description of this connection point.
   */  
  public void setDescription(String desc)
  {
    _description = desc;
  }
  
  /* (non-Javadoc)
   * @see com.ralnoro.metadata.promotion.ConnectionPointInterface#addAssociatedObject(com.ralnoro.metadata.promotion.PromotionItemInterface)
   */
  public void addAssociatedObject(PromotionItemInterface promoItem)
  {
    // Duplicates are skipped so that a DefaultPromotionItem gets this point registered only once.
    if (!_associatedObjectsList.contains(promoItem))
    {
      _associatedObjectsList.add(promoItem);
      
      if (promoItem instanceof DefaultPromotionItem)
      {
        // this allows the default implementation to statically provide a
        // list of connection points for the item, which in turn is used to 
        // validate the item
        ((DefaultPromotionItem)promoItem).addConnectionPoint(this);
      }
    }
  }
  
  /* (non-Javadoc)
   * @see com.ralnoro.metadata.promotion.ConnectionPointInterface#addAssociatedObjects(java.util.List)
   */
  public void addAssociatedObjects(List promoItems)
  {
    // iterate over the target objects and add them as associated objects
    // to the connection
    Iterator iter = promoItems.iterator();
    while (iter.hasNext())
    {
      PromotionItemInterface promoItem = (PromotionItemInterface)iter.next();
      addAssociatedObject(promoItem);
    }
  }
  
  /* (non-Javadoc)
   * @see com.ralnoro.metadata.promotion.ConnectionPointInterface#getAssociatedObjects()
   */
  public List getAssociatedObjects()
  {
    return _associatedObjectsList;
  }

  /* (non-Javadoc)
   * @see com.ralnoro.metadata.promotion.ConnectionPointInterface#isConnectionForImportType(java.lang.String)
   */
  public boolean isConnectionForImportType(String publicType)
  {
    // A null type never matches, so callers need no null check of their own.
    if (publicType == null)
    {
      return false;
    }
    
    // An inactive point claims no import type at all, even when its associated items carry that
    // type.
    if (_active && _associatedObjectsList != null)
    {
      // iterate over the associated target objects looking for the specified
      // public type; if the public type is found, then this connection will
      // handle that public type
      Iterator iter = _associatedObjectsList.iterator();
      while (iter.hasNext())
      {
        PromotionItemInterface promoItem = (PromotionItemInterface)iter.next();
        
        // The match ignores case, so "Table" and "TABLE" count as the same public type.
        if (publicType.equalsIgnoreCase(promoItem.getTypeInterface().getPublicType()))
        {
          return true;
        }
      }
    }
    
    return false;
  }
  
  /* (non-Javadoc)
   * @see com.ralnoro.metadata.promotion.ConnectionPointInterface#getConnectionAction()
   */
  public int getConnectionAction()
  {
    return _action;
  }
  
  protected void setConnectionAction(int action)
  {
    _action = action;
  }
  
  /* (non-Javadoc)
   * @see com.ralnoro.metadata.promotion.ConnectionPointInterface#isActive()
   */
  public boolean isActive()
  {
    return _active;
  }

  /**
   * Sets whether or not this connection point should be processed or skipped.
   * 
   * @param active Boolean determining if the connection point is processed.
   */
  public void setActive(boolean active)
  {
    _active = active;
  }

  /* (non-Javadoc)
   * @see com.ralnoro.metadata.promotion.ConnectionPointInterface#isAutoMapped()
   */
  public boolean isAutoMapped()
  {
    return _automapped;
  }

  /**
   * Sets whether or not this connection point was automatically mapped.
   * 
   * @param isMapped Boolean determining if the connection point was mapped
   *                 automatically.
   */
  protected void setAutoMapped(boolean isMapped)
  {
    _automapped = isMapped;
  }
  
  /**
   * Get whether or not a connection came from a direct	merge.
   * 
   * @return Boolean determining if this connection came from a direct merge.
   */
  public boolean isDirectConnection()
  {
    return _direct;
  }
  
  /**
   * Sets that this connection came from a direct merge.
   * 
   * @param isDirectMerge Boolean determining if the items being merged are
   *                      from a direct merge operation via 
   *                      ImportOperationInterface.merge() intead of the
   *                      indirect merge method indirectMerge().
   */
  protected void setDirectConnection(boolean isDirectMerge)
  {
    _direct = isDirectMerge;
  }
  
  /* (non-Javadoc)
   * @see com.ralnoro.metadata.promotion.ConnectionPointInterface#isUnknown()
   */
  public boolean isUnknown()
  {
    return _unknown;
  }
  
  /**
   * Sets whether or not this connection is unknown, i.e., the source 
   * metadata type was unknown for this connection.
   * 
   * @param unknownConnection Boolean determining if this connection has an
   *                          unknown source metadata type.
   */
  protected void setUnknownConnection(boolean unknownConnection)
  {
    _unknown = unknownConnection;
  }
  
  /**
   * The single-value accessor pair reads and writes the map entry under the key "temp key", so a
   * keyed property added under that same key is shared with it.
   */
  public String getUserDefinedProperty()
  {
    return getUserDefinedProperty("temp key");
  }
  
  public void setUserDefinedProperty(String userDefinedProperty)
  {
    addUserDefinedProperty("temp key", userDefinedProperty);
  }

  /**
   * <CODE>addUserDefinedProperty()</CODE> method adds a user defined 
   * property.
   * 
   * @param key The <CODE>String</CODE> key to use for the property.
   * @param value The user defined <CODE>String</CODE> property.
   */
  public void addUserDefinedProperty(String key, String value)
  {
    // the map would rarely be needed, so wait for first property to
    // be added to instantiate for memory savings
    if (_propertyMap == null)
    {
      _propertyMap = new LinkedHashMap(5);
    }
    
	_propertyMap.put(key, value);
  }
  
  /**
   * <CODE>getUserDefinedProperty()</CODE> method gets the user defined
   * property using the key.
   * 
   * @param key The <CODE>String</CODE> key to use for the property.
   * @return The user defined property.
   */
  public String getUserDefinedProperty(String key) 
  {
	// Without a map nothing has been stored yet, so null is returned without allocating one.
	if (_propertyMap == null)
	{
	  // avoid the creation of a map for this condition
	  return null;
	}
	  
	return (String)_propertyMap.get(key);
  }
  
  /**
   * <CODE>removeUserDefinedProperty()</CODE> method removes the user defined
   * property using the key.
   * 
   * @param key The <CODE>String</CODE> key used when this property was added.
   */
  public void removeUserDefinedProperty(String key)
  {
	if (_propertyMap != null)
	{
      _propertyMap.remove(key);
	}
  }
  
  /**
   * <CODE>getUserDefinedProperties()</CODE> method gets the user defined
   * property map.
   * 
   * @return The user defined property map or null if no properties exist.
   */
  public Map getUserDefinedProperties()
  {
    // Returns the live map, not a copy, and null until the first property is added.
    return _propertyMap;
  }
  
  protected void setInternalConnection(boolean internalConnection)
  {
    _internalConnection = internalConnection;
  }
  
  protected void setConflict(boolean conflict)
  {
    _conflict = conflict;
  }
  
  protected boolean hasConflict()
  {
    return _conflict;
  }
  
  public boolean isInternalConnection()
  {
    return _internalConnection;
  }
  
  /**
   * Returns "type: name (source id)", using the public type if set and the
   * metadata type otherwise. For example "file connection: catalog entry
   * (M1234)".
   * 
   * @return The string representation of this connection.
   */
  public String toString()
  {
    // The public type is preferred when set, for example "Table: Orders (A5X.B1)"; otherwise the
    // metadata type is shown in its place.
    if (_publicType != null)
    {
      return new StringBuffer().append(_publicType)
                               .append(": ")
                               .append(_name)
                               .append(" (")
                               .append(_sourceID)
                               .append(")")
                               .toString();
    }
    
    return new StringBuffer().append(_metadataType)
                             .append(": ")
                             .append(_name)
                             .append(" (")
                             .append(_sourceID)
                             .append(")")
                             .toString();
  }
}
