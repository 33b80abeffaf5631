package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdOMIUtil;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * The <CODE>ConnectionPointUtil</CODE> class provides an easy way of creating
 * import and export connections.  The factory is used to resolve the attributes
 * of an object's external reference, blob path or libref, and create the 
 * connection objects used during a source export/import operation. Note that
 * this class should only be accessed by the layer since this layer may have
 * a different definition of a connect point then the one defined here
 *
 */
public class ConnectionPointUtil
{
  /**
   * This method creates an export connection point by searching in the
   * source Metadata Server using the path/type provided in the PathUrl. 
   * The method first searches the current connection manager to see if
   * the connection exists, otherwise the Metadata Server is searched.
   * If the object cannot be found, then a unknown connection is created
   * using the given type.  If a connection is created, then an associated 
   * between it and the exported item is created.
   * 
   * @param operation The current operation.
   * @param exportedItem The promotion item making the connection (only used to
   *        add the connection as an associated object.)
   * @param pathUrl The <CODE>PathUrl</CODE> object used for the reference name.
   * 
   * @return The <CODE>ConnectionPointInterface</CODE> object for the
   *         specified URL, or null if the object is not found. Note, the
   *         caller MUST verify this connection function properly, using the
   *         API ImportOperationInterface.getConnectionManager().isConnectionAssociatedToLiveObject(),
   *         since it is not possible to verify at this time if the connection
   *         contains connection types that a part of the operation.
   */
  public static ConnectionPointInterface createExportConnectionPoint(ExportOperationInterface operation,
                                                                     ExportItemInterface exportedItem,
                                                                     PathUrl pathUrl)
                                                                       throws MetadataPromotionException
  {
    ConnectionPointInterface pt= null;

    ConnectionManagerInterface manager = operation.getConnectionManager();
    
    // Both path and type from the URL are needed for the cache lookup; if either is null the
    // manager is skipped and the server is asked directly.
    String path = pathUrl.getAbsolutePath();
    String type = pathUrl.getType();
    
    // see if the connection already exists in the manager, in which case
    // there is no need to do any server lookups
    if (path != null && type != null)
    {
      pt = manager.getConnectionByPath(ConnectionObjectType.PublicType, type, path);
    }
    
    if (pt == null)
    {
      try
      {
        ServerInterface server = operation.getServer();
        
        // if a connection was not found, then ask the Metadata Server to
        // either setup a connection point for the source object or it to be
        // an unknown connection that the user can define how to handle
        MetadataInterface mi = server.getObjectByPath(pathUrl);
        
        if (mi != null)
        {
          String metadataType = mi.getTypeDescriptor().getMetadataType();

          // createConnection returns any point already cached under this ID, so the setters below
          // may overwrite its description, public type and path.
          pt = manager.createConnection(metadataType, 
                                        mi.getReposId(), 
                                        mi.getName());

          pt.setDescription(mi.getDescription());
          pt.setPublicType(mi.getTypeDescriptor().getType());
          pt.setSourcePath(pathUrl.getAbsolutePath());
        }
        else
        {
          // if the object was not found on the server, then we need to create
          // an unknown connection.
          // 
          // since we do not know the metadata type, we will use our best guess
          // as to what the type is using the public type int he correct map; if
          // the type does not exist, then we will not create a connection
          String metadataType = PromotionUtil.getMetadataTypeForPublicType(type);
  
          if (metadataType != null)
          {
            // create the unknown connection in the connection manager; if the
            // connection exists, then it will be returned
            pt = manager.createUnknownConnection(metadataType, pathUrl.getName());
          }
        }
      }
      catch (Exception e)
      {
        // Any failure, whether from the server lookup or from the manager, is wrapped so callers
        // deal with one exception type only.
        throw new MetadataPromotionException(e);
      }
    }
    
    // make sure we add the associated iterated object to the connection, so
    // it can be exported later
    if (pt != null) 
    {
      // The item is associated whether the point came from the cache or was just created, so
      // repeated calls with the same path share one point.
      pt.addAssociatedObject(exportedItem);
    }
    
    return pt;
  }
  
  /**
   * This method creates an export connection point for the object with the
   * given ID. The method first searches the current connection manager to
   * see if the connection exists, otherwise the object is read from the
   * store or the Metadata Server. If a connection is created, then an
   * associated between it and the exported item is created.
   * 
   * @param operation The current operation.
   * @param exportedItem The export item making the connection (only used to
   *        add the connection as an associated object.)
   * @param objectID The ID of the object to add as a connection.
   * @param metadataType The metadata type of the object.
   * 
   * @return The <CODE>ConnectionPointInterface</CODE> object for the
   *         specified ID, or null if the object is not found.
   */
  static ConnectionPointInterface createExportConnectionPoint(ExportOperationInterface operation,
                                                              ExportItemInterface exportedItem,
                                                              String objectID, String metadataType)
                                                                throws MetadataPromotionException
  {
    ConnectionManagerInterface manager = operation.getConnectionManager();
    // The lookup goes by source ID only; the given metadata type is used only when a point has to
    // be created.
    ConnectionPointInterface pt = manager.getConnection(objectID);
    if (pt == null)
    {
      try
      {
        // BECAUSE we are dealing with an object not associated to an exported
        // object, the object is not yet cached (in operation). We must rely on
        // how the connection was defined when doing a import, which should be
        // metadata type + ID. Otherwise we'll do auto mapping detection.
        MdObjectStore store = operation.getStore();
        MdOMIUtil omiUtil = operation.getMetadataFactory().getOMIUtil();
        
        // first see if we already have the object cached
        CMetadata meta = store.getObject(objectID);

        if (meta == null)
        {
          List associationsList = new ArrayList(1);
          // Trees are requested because the path lookup below needs the tree membership of the
          // object.
          associationsList.add("Trees");

          // The string "" and depth 8 are passed on as given to getMetadataAllDepths.
          meta = omiUtil.getMetadataAllDepths(store, metadataType, objectID
                                                   , null 
                                                   , associationsList
                                                   , "", 8);
        }
        
        if (meta != null)
        {
          pt = manager.createConnection(metadataType, objectID, meta.getName());
          pt.setDescription(meta.getDesc());

          // Only PrimaryType objects carry a public type and trees, so other objects get no public
          // type and no source path.
          if (meta instanceof PrimaryType)
          {
            PrimaryType publicObject = (PrimaryType)meta;
            String publicType = publicObject.getPublicType();
            pt.setPublicType(publicType);

            // if the object is public and it is in one or more tree, then
            // get the path of the object; otherwise it is not needed
            if (publicObject.getTrees().size() > 0)
            {
              String path = omiUtil.getObjectPath(store, publicObject, true);
              pt.setSourcePath(path);
            }
          }
        }
      }
      catch (Exception e)
      {
        throw new MetadataPromotionException(e);
      }
    }
    
    // make sure we add the associated iterated object to the connection, so
    // it can be exported later
    if (pt != null) 
    {
      pt.addAssociatedObject(exportedItem);
    }
    
    return pt;
  }
  
  /**
   * This method creates an import connection point using the path/type
   * provided in the PathUrl. The method first searches the current
   * connection manager to see if the connection exists, otherwise the
   * promotion item for the path is used. If no such item exists, then a
   * unknown connection is created using the given type.  If a connection is
   * created, then an associated between it and the imported item is created.
   * 
   * @param operation The current operation.
   * @param importedItem The <CODE>ImportItemInterface</CODE> that needs access
   *        to the connection object.
   * @param pathUrl The PathUrl used for the reference name.
   * 
   * @return The <CODE>ConnectionPointInterface</CODE> object for the
   *         specified URL, or null if no compatible connection could be
   *         created.
   */
  public static ConnectionPointInterface createImportConnectionPoint(ImportOperationInterface operation, 
                                                                     ImportItemInterface importedItem, 
                                                                     PathUrl pathUrl) 
                                                                        throws MetadataPromotionException
  {
    // A null URL gives null at once, before the manager or the operation is touched.
    if (pathUrl == null)
    {
      return null;
    }
    
    ConnectionPointInterface pt = null;

    ConnectionManagerInterface manager = operation.getConnectionManager();
    
    // this object is being used as a connection point to the target of
    // the operation; we need to see if it is currently being processed in
    // this operation; if not, then the connection is external; otherwise
    // we'll let the caller of this API to match up the target and source
    // connections
    ImportItemInterface connectionImportItem = (ImportItemInterface)operation.getPromotionItem(pathUrl, true);

    String path = pathUrl.getAbsolutePath();
    String type = pathUrl.getType();
    
    // first see if the connection is in the manager
    if (path != null && type != null)
    {
      pt = manager.getConnectionByPath(ConnectionObjectType.PublicType, type, path);
    }
    
    // if no connection was obtained from cache, then we need to use more
    // fundamental matching techniques
    if (pt == null)
    {
      try
      {
        if (connectionImportItem != null)
        {
          // this was a pre-existing import object, so we need to do a one-up
          // connection point
          String metadataType = connectionImportItem.getTypeInterface().getMetadataType();
          String sourceID = connectionImportItem.getID();
          String name = connectionImportItem.getOriginalName();
         
          pt = manager.createConnection(metadataType, sourceID, name);
        }
        else
        {
          // this object was not part of the original export and thus if no
          // reference, that will not be able to be handled, but we still
          // will create the connection as a reference for mapping,
          //
          // since we do not know the metadata type, we will use our best
          // guess as to what the type is using the public type int he correct
          // map; if the type does not exist, then we will not create a
          // connection
          String metadataType = PromotionUtil.getMetadataTypeForPublicType(type);
  
          if (metadataType != null)
          {
            pt = manager.createUnknownConnection(metadataType, pathUrl.getName());
          }
        }
      
        if (pt != null)
        {
          // set the public type of the connection as determined by the rules
          // or from the repository references found
          if (type != null)
          {
            pt.setPublicType(type);
          }

          // get the path for this connection, which will work for non-unknown
          // connection metadata types
          if (path != null)
          {
            pt.setSourcePath(path);
          }
        }
      }
      catch (Exception e)
      {
        throw new MetadataPromotionException(e);
      }
    }
    
    if (pt != null)
    {
      // set the state of the connection based on the state of the promotion item
      activateConnection(connectionImportItem, pt);
      
      // make sure we add the associated iterated object to the connection, so
      // it can be imported later
      pt.addAssociatedObject(importedItem);
    }
    
    return pt;
  }

  /**
   * Manage the activation flag of the connection point: if no import item
   * backs the connection, the connection is made active; if the item has an
   * import state other than 0 and the connection is active, the connection
   * is made inactive.
   */
  private static void activateConnection(ImportItemInterface connectionImportItem, ConnectionPointInterface pt)
  {
    // With no backing item the connection is external, so it is switched on even if an earlier
    // call had switched it off.
    if (connectionImportItem == null)
    {
      // the item was not merged, so make the connection active if it is not
      // already so
      if (!pt.isActive() && pt instanceof ConnectionPoint)
      {
        ((ConnectionPoint)pt).setActive(true);
      }
    }
    else
    {
      // if the item is in scope via the promotion (either part of the seed, 
      // dependencies, or part of the continuous promotion) it needs to be 
      // walked and the actual source object will be used; otherwise it is 
      // infact and indirect reference and can be handled differently via 
      // user update or created if does not exist in target
      if (connectionImportItem.getImportState() != ImportItemInterface.STATE_OFF && 
          pt.isActive() && pt instanceof ConnectionPoint)
      {
        // just make the point inactive and leave in the manager for any setup
        // or logging done by the user
        ((ConnectionPoint)pt).setActive(false);
      }
    }
  }
  
  /**
   * This method creates an import connection point from the given object
   * attributes. The method first searches the current connection manager to
   * see if the connection exists, otherwise a connection is created; without
   * an object ID an unknown connection is created. An association between
   * the connection and the imported item is then created.
   * 
   * @param operation The current operation.
   * @param importedItem The <CODE>ImportItemInterface</CODE> that needs access
   *        to the connection object.
   * @param objectID The ID of the connected object, or null if unknown.
   * @param objectName The name of the connected object.
   * @param metadataType The metadata type of the connected object.
   * @param publicType The public type of the connected object.
   * @param objectPath The path of the connected object.
   * 
   * @return The <CODE>ConnectionPointInterface</CODE> object, or null if no
   *         compatible connection could be created.
   */
  static ConnectionPointInterface createImportConnectionPoint(ImportOperationInterface operation, 
                                                              ImportItemInterface importedItem, 
                                                              String objectID, String objectName,
                                                              String metadataType, String publicType, String objectPath)
  {
    ConnectionPointInterface pt = null;

    ConnectionManagerInterface manager = operation.getConnectionManager();
    
    // A known ID gives a regular connection keyed by that ID; without one the point can only be
    // found by path or created as unknown.
    if (objectID != null)
    {
      pt = manager.getConnection(objectID);
      
      if (pt == null)
      {
        // Public type and path are set only on a point found missing here; a point already cached
        // under the ID keeps its values.
        pt = manager.createConnection(metadataType, objectID, objectName);
        
        if (publicType != null)
        {
          // set the public type of the connection as determined by the rules
          // or from the repository references found
          pt.setPublicType(publicType);
        }

        if (objectPath != null)
        {
          // get the path for this connection, which will work for non-unknown
          // connection metadata types
          pt.setSourcePath(objectPath);
        }
      }
    }
    else
    {
      // first see if the connection is in the manager
      if (objectPath != null && publicType != null)
      {
        pt = manager.getConnectionByPath(ConnectionObjectType.PublicType, publicType, objectPath);
      }
      
      // if no connection was obtained from cache, then we need to use more
      // fundamental matching techniques
      if (pt == null)
      {
        // No null check is made after this call, so the manager has to return a point.
        pt = manager.createUnknownConnection(metadataType, objectName);
        
        if (publicType != null)
        {
          // set the public type of the connection as determined by the rules
          // or from the repository references found
          pt.setPublicType(publicType);
        }

        if (objectPath != null)
        {
          // get the path for this connection, which will work for non-unknown
          // connection metadata types
          pt.setSourcePath(objectPath);
        }
      }
    }
    
    if (pt != null)
    {
      // This variant finds the backing item by source ID, whereas the PathUrl variant uses the
      // item it already looked up.
      activateConnection(operation, pt);
      
      // make sure we add the associated iterated object to the connection, so
      // it can be imported later
      pt.addAssociatedObject(importedItem);
    }
    
    return pt;
  }

  /**
   * Manage the activation flag of the connection point: if no import item
   * is found for the connection's source ID, the connection is made active;
   * if the item has an import state other than 0 and the connection is
   * active, the connection is made inactive.
   */
  private static void activateConnection(ImportOperationInterface operation, ConnectionPointInterface pt)
  {
    ImportItemInterface connectionImportItem = null;
    
    // this object is being used as a connection point to the target of
    // the operation; we need to see if it is currently being processed in
    // this operation; if not, then the connection is external; otherwise
    // we'll let the caller of this API to match up the target and source
    // connections
    if (pt.getSourceID() != null)
    {
      // An unknown point has no source ID, so it is never matched to an import item and always
      // ends up active.
      connectionImportItem = operation.getImportItem(pt.getSourceID());
    }
    else if (pt.getSourcePath() != null)
    {
      // no lookup is done by path
    }
    
    if (connectionImportItem == null)
    {
      // make the value active if not already active
      if (!pt.isActive())
      {
        // enable the connection point
        ((ConnectionPoint)pt).setActive(true);
      }
    }
    else
    {
      // if the item is in scope via the promotion (either part of the seed, 
      // dependencies, or part of the continuous promotion) it needs to be 
      // walked and the actual source object will be used; otherwise it is 
      // infact and indirect reference and can be handled differently via 
      // user update or created if does not exist in target
      if (connectionImportItem.getImportState() != ImportItemInterface.STATE_OFF && 
          pt.isActive())
      {
        // just make the point inactive and leave in the manager for any setup
        // or logging done by the user
        ((ConnectionPoint)pt).setActive(false);
      }
    }
  }
}
