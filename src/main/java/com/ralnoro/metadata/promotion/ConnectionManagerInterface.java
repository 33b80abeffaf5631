package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Maintains and returns a set of <CODE>ConnectionPointInterface</CODE>.
 * 
 * @see com.ralnoro.metadata.promotion.ConnectionPointInterface
 */
public interface ConnectionManagerInterface
{
  /**
   * Creates a <CODE>ConnectionPointInterface</CODE> in this manager for the
   * specified parameters and caches it in this manager. If an existing 
   * <CODE>ConnectionPointInterface</CODE> exists, then that connection is 
   * returned.
   * 
   * @param metadataType The connection metadata type.
   * @param ID The connection identifier.
   * @param name The name of this connection.
   * @return The created or existing <CODE>ConnectionPointInterface</CODE> of
   *         the specified parameters.
   */
  public ConnectionPointInterface createConnection(String metadataType, String ID, String name);
  
  /**
   * Creates a <CODE>ConnectionPointInterface</CODE> with an unknown source in
   * this manager for the specified parameters and caches it in this manager.
   * It is then up to the caller to map this source to a target. This 
   * connection type should only be used when the manager was not able to 
   * resolve the source of this connection.
   * 
   * @param sourceMetadataType The connection source metadata type.
   * @param name The name of this connection.
   * @return The created <CODE>ConnectionPointInterface</CODE>
   */
  public ConnectionPointInterface createUnknownConnection(String sourceMetadataType, String name);
  
  /**
   * Removes the specified <CODE>ConnectionPointInterface</CODE> from this
   * manager. No action is performed if the specified connection is not 
   * contained in this manager.
   * 
   * @param connectionPoint The connection to remove. 
   */
  public void removeConnection(ConnectionPointInterface connectionPoint);
  
  /**
   * Returns the connection whose source ID is the specified ID.
   * 
   * @param ID The source ID of the connection to return.
   * @return The connection whose source ID is the specified ID or null if no
   *         such connection exists in this manager.
   */
  public ConnectionPointInterface getConnection(String ID);
  
  /**
   * Returns the connection in this manager of the specified type whose path
   * is the specified path.
   */
  public ConnectionPointInterface getConnectionByPath(ConnectionObjectType objectType, String publicType, String path);
  
  /**
   * Returns the connection in this manager of the specified type that matches
   * the specified search string.
   */
  public ConnectionPointInterface getConnectionBySearchString(ConnectionObjectType objectType, String publicType, String search);
  
  /**
   * Returns whether this connection manager caches the connection point whose
   * source ID is the specified ID.
   * 
   * @param ID The source ID to check to see if it is cached.
   * @return True if the connection manager caches the specified ID.
   */
  public boolean containsConnection(String ID);
  
  /**
   * Returns a list of all connection objects in this manager. This includes
   * indirect connections.
   * 
   * @return A list of all connection objects in this manager.
   */
  public List getConnections();
  
  /**
   * Returns a list of all connection objects in this manager. If 
   * <CODE>includeUnknown</CODE> is <CODE>false</CODE>, the returned list will
   * not include connections that were created with an unknown source via
   * <CODE>createUnknownConnection()</CODE>, otherwise these connections will
   * be included. This includes indirect connections.
   * 
   * @param includeUnknown Boolean determining if unknown connections should be
   *        included in the returned list.
   * @return A list of all connection objects in this manager.
   */
  public List getConnections(boolean includeUnknown);
  
  /**
   * Returns the list of connections in this manager that are of the
   * specified public or metadata type.
   * 
   * @param objectType Whether the type to match is a public or metadata type.
   * @param publicType The desired type for connections to return.
   * @return A list of specified connections in this manager.
   */
  public List getConnections(ConnectionObjectType objectType, String publicType);
  
  /**
   * Returns the list of connections in this manager that are of the
   * specified public or metadata type.
   * 
   * @param objectType Whether the type to match is a public or metadata type.
   * @param publicType The desired type for connections to return.
   * @param includeUnknown Boolean determining if unknown connections should be
   *        included in the returned list.
   * @return A list of specified connections in this manager.
   */
  public List getConnections(ConnectionObjectType objectType, String publicType, boolean includeUnknown);
  
  /**
   * Returns the connection point in this manager that matches the given promotion item; the rule
   * for a match is left to each implementation.
   */
  public ConnectionPointInterface getMatchingConnectionPoint(PromotionItemInterface item);
  
  /**
   * This method will return a list of connection points that are NOT attached
   * to live objects, but may have directly caused the seeding of the 
   * promotion. These connection points were not added due to indirect 
   * relations.
   * 
   * @return A list of connections directly associated with this tool.
   */
  public List getDirectConnections();
  
  /**
   * Gets a list of connection points that have unknown source metadata types.
   * 
   * @return A list of all connection points with unknown source metadata types.
   */
  public List getUnknownConnections();
  
  /**
   * Returns the connection point that stands for the folder of the given promotion item.
   */
  public ConnectionPointInterface getFolderConnection(PromotionItemInterface item);
  
  /**
   * Automatically maps the specified connection point to a target.
   * 
   * @throws MetadataPromotionException
   *           If the mapping fails.
   */
  public void autoMapConnectionPoint(ImportOperationInterface operation, ConnectionPointInterface sourceConnection, int target) throws MetadataPromotionException;
  
  /**
   * This API allows for mapping a connection point to another connection point
   * thru a target value, which may be stored in a layer or in the promotion
   * properties. The target values are set in the connection type and are used
   * to determine the value of the source connection point property. Derived
   * classes should override this API to support the specific behavior.
   * 
   * @param operation The current operation.
   * @param connectionType The connection type information to use to map.
   * @param sourceConnection The current source connection point being mapped.
   * @param targetConnection The target whose property value is being mapped to.
   * 
   * @exception MetadataPromotionException If the mapping fails for any reason.
   */
  public void mapConnectionByTargetValue(ImportOperationInterface operation, ConnectionTypeInterface connectionType, SourceConnectionInterface sourceConnection, TargetConnectionInterface targetConnection) throws MetadataPromotionException;
  
  /**
   * This API allows for mapping a connection point to another connection point
   * thru a target path set in a layer or during the action of mapping. The
   * target path attribute is used if a target name or id is not provided. The
   * path may also be an array of paths if multiple paths are wanted to try
   * against the target. This is implied in the action type when operating on
   * this same behavior. Derived classes should override this API to support
   * the specific behavior.
   * 
   * @param operation The current operation.
   * @param connectionType The connection type information to use to map.
   * @param sourceConnection The current source connection point being mapped.
   * @param targetPath The target path(s) of the connection.
   */
  public void mapConnectionByPath(ImportOperationInterface operation, ConnectionTypeInterface connectionType, SourceConnectionInterface sourceConnection, String targetPath) throws MetadataPromotionException;
  
  /**
   * This API allows for mapping a connection point to another connection point
   * when no target data value or target path is provide thru a layer. The
   * default values are set in the connection type and are used to determine the
   * value of the source connection point attribute. Derived classes should 
   * override this API to support the specific behavior.
   * 
   * @param connectionType The connection type information to use to map.
   * @param sourceConnection The current source connection point being mapped.
   */
  public void mapConnectionByDefaultValue(ImportOperationInterface operation, ConnectionTypeInterface connectionType, SourceConnectionInterface sourceConnection) throws MetadataPromotionException;
  
  /**
   * This API allows for user intervention when a target cannot be found for
   * a connection point. It is then up to the API to determine if zero or one 
   * or more objects should be added to the manager. Derived classes should 
   * override this API to support the specific behavior.
   * 
   * @param connectionType The connection type information to use to map.
   * @param sourceConnection The current source connection point being mapped.
   */
  public void mapConnectionTargetNotFound(ConnectionTypeInterface connectionType, SourceConnectionInterface sourceConnection, String path) throws MetadataPromotionException;
  
  /**
   * This API is used to search for a target connection point that satisfies the
   * search criteria provided (publicType, metadataType, name, path, etc.).
   * This API typically used by the connection point to do its own mapping.
   */
  public TargetConnectionInterface searchForTargetConnection(ImportOperationInterface operation, SearchCriteria searchCriteria) throws MetadataPromotionException;
  
  /**
   * Checks the given source connection within the operation and reports the outcome as a
   * ValidationResponse; metadata server and remote call failures pass through as MdException or
   * RemoteException.
   */
  public ValidationResponse validateConnection(ImportOperationInterface operation, SourceConnectionInterface connection) throws MdException, RemoteException;
  
  /**
   * Tells whether the connection is tied to an object that is part of the live operation;
   * createExportConnectionPoint leaves this check to its callers.
   */
  public boolean isConnectionAssociatedToLiveObject(ConnectionPointInterface connection);
}
