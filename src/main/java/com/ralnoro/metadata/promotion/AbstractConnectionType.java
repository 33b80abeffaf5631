package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class for implementing a connection type plugin.  A connection type defines
 * the objects being connected and how it creates connections to the target server.
 * The connection type is responsible for locating source objects to which an imported
 * object is connected.  The source object is encapsulated in a SourceConnectionInterface
 * object that can store one or more source objects.  The connection type is also responsible
 * for locating target objects that match a SourceConnectionInterface disregarding any
 * differences between the source and target servers.  This target object is encapsulated in
 * a TargetConnectionInterface object.  Typically, the source and target object should be the
 * same type, but some connection types do not require this.
 */
public abstract class AbstractConnectionType
    implements ConnectionTypeInterface
{
   /**
    * Creates a new connection type that can be called during the import operation.
    *
    * @param operation Import operation to which the connection type is attached.
    */
   public AbstractConnectionType(PromotionInterface operation)
   {
      // The operation must be non-null, since its connection manager and logger are read here at
      // once; later calls on this object use these cached references rather than asking the
      // operation again.
      _operation = operation;
      _connectionManager = operation.getConnectionManager();
      _log = operation.getLogger();
      // Insertion order is kept so that mappings come back from getConnectionMapping in the order
      // they were added; re-adding an existing source keeps its first position but replaces the
      // target.
      _connectionMap = new LinkedHashMap();
      // Keyed by connection point, so each point is wrapped in exactly one SourceConnection for
      // the life of this connection type.
      _sourceConnectionCache = new HashMap();
   }


   /**
    * Derive classes must override this method and return a unique name for identifying the
    * connection operation within the import component.  This name should not be localized.
    *
    * @return Name of the connection operation.
    */
   public abstract String getConnectionTypeName();


   /**
    * Derive classes must override this method and return a localized name for displaying the
    * connection operation.
    *
    * @return Localized name of the connection operation.
    */
   public abstract String getLocalizedTypeName();


   /**
    * Derive classes must override this method and return the String name of the panel to be
    * invoked when the AbstractConnectionConfigurePanel is launched.  The name must match a valid
    * inner class in the AbstractConnectionConfigurePanel derive class.
    *
    * @return Name of the configuration panel.
    */
   public abstract String getPanelName();


   /**
    * Derive classes must override this method and return the list of source connections objects for
    * this particular connection.  The easiest way to do this is to execute one of the
    * getSourceConnectionsByType methods to return a list of all discovered connections that
    * conform to the specified objects, generate the SourceConnectionInterface objects and return
    * them in a List collection.  A best practice is to store this collection in a local variable
    * and then return it in the getSourceConnections method.
    * <p>
    * <strong>NOTE:</strong>  A source connection is a connection object that has been resolved to
    * either an IMd SAS object or a string representation (if the object is not resolved).
    *
    * @return Collection of source connection objects (never null).
    */
   public abstract List getSourceConnections();


   /**
    * Derive classes must override the method and return the list of target connections objects for
    * this particular connection.  A target connection is either a String ID value or fully created
    * metadata object that represents the actual object on the target machine that takes the place
    * of the source object.
    *
    * @return Collection of target connection objects (never null).
    *
    * @throws MdException             An error occurred retrieving metadata from the server.
    * @throws java.rmi.RemoteException   An error occurred on the server side.
    */
   public abstract List getTargetConnections()
      throws MdException, RemoteException;


   /**
    * Derive classes can override this method to handle the use case where multiple target connection
    * points are available, but only one is used.  An example use case may be in a filtered
    * relationship where only one of the relationship is used for the connection to the provided
    * object.  By default, the ID of the target value is returned.
    *
    * @param pt Connection point being processed.
    * @param targetValue Target value for the connection point.
    *
    * @return String value for the new target connection (possible NULL).
    *
    * @throws MdException             An error occurred retrieving metadata from the server.
    * @throws java.rmi.RemoteException   An error occurred on the server side.
    */
   public String getTargetConnectionID(ConnectionPointInterface pt, TargetConnectionInterface
      targetValue)
      throws MdException, RemoteException
   {
      // A null target value yields a null ID rather than an exception, so callers must handle
      // null.
      return (targetValue != null) ? targetValue.getTargetID() : null;
   }


   /**
    * Derive classes can override this method to support validating an individual object.  This
    * method allows the user to run custom validation checks against the object and present an
    * appropriate message back to the user.  By default, the return code of the response is set
    * to 0.
    *
    * @param response Response object used as a return value in the method.
    * @param importOperation Import item being validated.
    * @param sourceValue Source connection value for the importOperation.
    *
    * @throws MdException             An error occurred retrieving metadata from the server.
    * @throws java.rmi.RemoteException   An error occurred on the server side.
    */
   public void validate(ValidationResponse response, ImportOperationInterface importOperation,
                        SourceConnectionInterface sourceValue)
      throws MdException, RemoteException
   {
      // Zero is the return code set when no custom check is done; overriding classes decide what
      // other codes mean.
      response.setReturnCode(0);
   }


   /**
    * Derive classes can override this method to provide a bulk analysis of the connection objects.
    * This method provides an opportunity to look for the existence of relationship objects between
    * the source and target objects that already exist on the target repository.
    *
    * @throws MdException             An error occurred retrieving metadata from the server.
    * @throws java.rmi.RemoteException   An error occurred on the server side.
    */
   public void analyzeConnections()
      throws MdException, RemoteException
   {
      // Do nothing
   }


   /**
    * Derive classes can override this method to alter the default display name for the connection
    * type attribute.  By default, it is set to Name.  This can be changed as needed through this
    * method.
    *
    * @return Display name for the connection type attribute.
    */
   public String getTypeAttributeLabel()
   {
      return "Name";
   }


   /**
    * Returns the import operation to which this connection is attached.  This is typically only
    * be called by derived classes.
    *
    * @return Promotion operation for the connection
    */
   public final PromotionInterface getPromotionOperation()
   {
      return _operation;
   }


   /**
    * Returns the connection manager used during this import operation.
    *
    * @return Connection manager for the connection
    */
   public final ConnectionManagerInterface getConnectionManager()
   {
      return _connectionManager;
   }


   /**
    * Encapsulates the source connection point(s) and the destination connection point(s).
    * This allows a mapping to be created later between a source object and a destination object.
    * <p>
    * At this point, the objects may not be resolved but only string IDs.  Their existence needs to
    * be verified before calling this method.
    *
    * @param sourceValue Source value to which the customer wishes to map the target value.
    * @param targetValue Target value to which the customer wishes to map the source value.
    */
   public final void addConnectionMapping(SourceConnectionInterface sourceValue,
                                          TargetConnectionInterface targetValue)
   {
      // A source maps to at most one target; a second call for the same source overwrites the
      // earlier target. Keys depend on the source's equals and hashCode, which SourceConnection
      // does not override, so lookups match by identity.
      _connectionMap.put(sourceValue, targetValue);
   }


   /**
    * Returns the destination connection object associated with a specific source connection point.
    *
    * @param sourceValue Source connection point to which the destination value is associated.
    *
    * @return Destination connection object
    *
    * @see #addConnectionMapping
    */
   public final TargetConnectionInterface getTargetConnection(SourceConnectionInterface sourceValue)
   {
      // Returns null both when no mapping was added and when a null target was mapped explicitly.
      return (TargetConnectionInterface)_connectionMap.get(sourceValue);
   }


   /**
    * Retrieves the map of connection mappings created in the object based on the customer's
    * selections.  The mapping maintains the association from the source object to the target object
    * that is to be used during the import process.  For every source object there is a single
    * target object if it exists.
    *
    * @return Connection mappings between source and target values (never null).
    *
    * @see #addConnectionMapping
    * @see #getTargetConnection
    */
   public final Map getConnectionMapping()
   {
      // The live map is returned, not a copy, so changes made by the caller alter this connection
      // type's mappings.
      return _connectionMap;
   }


   /**
    * Returns a collection of source connection points that exist in the host repository.  The set
    * of connection points is filtered based on the type and object name.  A complete list of valid
    * values can be found in the ConnectionObjectType enumeration.
    *
    * @param type Type of objects being added to the repository.
    * @param objectName Value used to filter the connection points for the specified type.
    *
    * @return Source connection objects that match the type and name criteria
    *
    * @see com.ralnoro.metadata.promotion.ConnectionObjectType
    */
   public final List getSourceConnectionsByType(ConnectionObjectType type, String objectName)
   {
      // The connection point's own name becomes the display name; the list is presized to the
      // number of points found.
      List connectionPoints = _connectionManager.getConnections(type, objectName);
      List connections = new ArrayList(connectionPoints.size());

      Iterator iter = connectionPoints.iterator();
      while (iter.hasNext())
      {
         ConnectionPointInterface pt = (ConnectionPointInterface)iter.next();
         // Because of the cache, a point already seen returns its earlier wrapper, and that
         // wrapper keeps its original display name.
         SourceConnectionInterface sourceConnection = createSourceConnection(pt, pt.getName());
         connections.add(sourceConnection);
      }
      return connections;
   }


   /**
    * Returns the source connection associated with the connection point and sets the display name
    * attribute for the source connection created.  A connection point that was already encapsulated
    * returns the cached source connection.
    *
    * @param pt Connection point being encapsulated.
    * @param displayName Display name for the connection.
    *
    * @return Source connection encapsulated from the specified connection point.
    */
   public final SourceConnectionInterface createSourceConnection(ConnectionPointInterface pt,
                                                                 String displayName)
   {
      SourceConnectionInterface source;

      // The display name is used only when the point is first wrapped; later calls with a
      // different name get the cached object with the old name.
      if (_sourceConnectionCache.containsKey(pt) == true)
      {
         source = (SourceConnectionInterface)_sourceConnectionCache.get(pt);
      }
      else
      {
         // The new wrapper is created before it is cached, so a constructor failure leaves no
         // entry behind.
         source = new SourceConnection(pt, displayName, this);
         _sourceConnectionCache.put(pt, source);
      }

      return source;
   }


   /**
    * Create a target connection reference based on the specified metadata object ID.
    *
    * @param targetID ID of the metadata object to which the target connection refers.
    * @param metadataType Metadata type of the object being created.
    * @param displayName Display name of the connection being created.
    *
    * @return Target connection
    *
    * @throws RemoteException An error occurred on the server
    */
   public final TargetConnectionInterface createTargetConnection(String targetID,
                                                                 String metadataType,
                                                                 String displayName)
      throws RemoteException
   {
      // This constructor asks the operation's factory to build the metadata object in the
      // operation's store at once, so a server call can happen here.
      return new TargetConnection(targetID, metadataType, displayName, this);
   }


   /**
    * Create a target connection reference for the specified metadata object.  This method is used
    * potentially for derived connection classes that want to perform the lookup for the metadata
    * object themselves.
    *
    * @param target Metadata object to which the target connection refers.
    * @param displayName Display name of the connection being created.
    *
    * @return Target connection
    *
    * @throws RemoteException An error occurred on the server
    */
   public final TargetConnectionInterface createTargetConnection(CMetadata target,
                                                                 String displayName)
      throws RemoteException
   {
      // No server lookup is made; the ID and type are read from the given object.
      return new TargetConnection(target, displayName, this);
   }

   // Instance variables
   protected String _connectionTypeName;
   protected PromotionInterface _operation;
   protected ConnectionManagerInterface _connectionManager;
   protected Log _log;
   protected Map _connectionMap;
   /**
    * Private so that only createSourceConnection fills it, keeping the one-wrapper-per-point rule.
    */
   private Map _sourceConnectionCache;


   /**
    * Implementation of the source connection interface.  This object contains the connection
    * points represented by the source connection together with its display name and connection
    * type.
    *
    * @see AbstractConnectionType#addConnectionMapping
    * @see AbstractConnectionType#getTargetConnection
    */
   class SourceConnection
      implements SourceConnectionInterface, DependentObjectsProviderInterface
   {
      /**
       * Create a new source connection for the specified connection point.
       *
       * @param pt Connection point for this connection
       * @param displayName Display name for the attached connections.
       * @param type Connection type to which the connection is attached.
       */
      public SourceConnection(ConnectionPointInterface pt, String displayName,
                              ConnectionTypeInterface type)
      {
         _displayName = displayName;
         _type = type;
         _connections = new ArrayList(1);
         // Every source connection starts with at least one point, so getConnectionPoint returns
         // the first one unless a null point was passed in.
         addConnectionPoint(pt);
      }


      /**
       * Adds the specified connection point to the collection of objects represented by this source
       * connection.
       *
       * @param pt Connection point to add.
       */
      public void addConnectionPoint(ConnectionPointInterface pt)
      {
         // Duplicates are skipped so the same point is never listed twice; the check uses the
         // point's equals and costs a linear scan.
         if (_connections.contains(pt) == false)
         {
            _connections.add(pt);
         }
      }


      /**
       * Returns the connection point represented by this source connection.
       *
       * @return Connection point
       */
      public ConnectionPointInterface getConnectionPoint()
      {
         // The first point added acts as the primary point; the list grows only by appending, so
         // it never changes once set.
         return (ConnectionPointInterface)((_connections.size() > 0) ? _connections.get(0) : null);
      }


      /**
       * Returns the list of connection points represented by this source connection.
       *
       * @return Collection of connection points
       */
      public List getConnectionPoints()
      {
         // The internal list is returned directly, so a caller can change it without the duplicate
         // check.
         return _connections;
      }


      /**
       * Returns whether this source connection contains multiple connection points.
       *
       * @return Whether source connection contains multiple connection points
       */
      public boolean containsMultipleConnectionPoints()
      {
         return (_connections.size() > 1);
      }


      /**
       * Returns a display name for the source connection object.
       *
       * @return Display name for the connection.
       */
      public String getDisplayName()
      {
         return _displayName;
      }


      /**
       * Returns the fully qualified SAS source path for the object.
       *
       * @return Fully qualified SAS source path for the object.
       */
      public String getSourcePath()
      {
         ConnectionPointInterface pt = getConnectionPoint();
         // The path comes from the primary point only; null when there is no point.
         return (pt == null) ? null : pt.getSourcePath();
      }


      /**
       * Returns the connection type object for the source connection.
       *
       * @return Connection type object
       */
      public ConnectionTypeInterface getConnectionType()
      {
         return _type;
      }


      /**
       * Returns the String representation of the connection object (source connection or connection
       * point).
       *
       * @return String representation of the connection object
       */
      public String toString()
      {
         return _displayName;
      }


      /**
       * Retrieves the collection of objects that are associated with the connection points.  The
       * list contains the ImportItemInterface objects that have an import state value other than 0.
       *
       * @return Collection of ImportItem objects only
       */
      public List getDependentObjects()
      {
         // A set is used because several points can share an associated item, and each item must
         // appear once; the order of the result is therefore not fixed.
         Set set = new HashSet();

         int len = _connections.size();
         for (int i = 0; i < len; i++)
         {
            ConnectionPointInterface conn = (ConnectionPointInterface)_connections.get(i);
            List objects = conn.getAssociatedObjects();
            Iterator iter = objects.iterator();
            while (iter.hasNext())
            {
               Object obj = iter.next();
               if (obj instanceof ImportItemInterface)
               {
                  ImportItemInterface importItem = (ImportItemInterface)obj;
                  // Items whose import state is 0 are left out.
                  if (importItem.getImportState() != ImportItemInterface.STATE_OFF)
                  {
                     set.add(importItem);
                  }
               }
            }
         }

         return new ArrayList(set);
      }

      // Instance variables
      private List _connections;
      private String _displayName;
      private ConnectionTypeInterface _type;
   }


   /**
    * Internal target connection object implementation.  A target connection holds the String ID
    * value for an object on the target repository together with the metadata object for it.
    */
   class TargetConnection
      implements TargetConnectionInterface
   {
      /**
       * Create a new target connection for the specified String ID value.  The metadata object is
       * created from the ID, type and display name.
       *
       * @param targetID Target ID being represented for this connection.
       * @param metadataType Metadata type of the object.
       * @param displayName Display name of the target connection.
       * @param type Connection type to which that the connection is attached.
       */
      public TargetConnection(String targetID, String metadataType, String displayName,
                              ConnectionTypeInterface type)
         throws RemoteException
      {
         _targetID = targetID;
         _type = type;
         _metadataType = metadataType;
         _displayName = displayName;
         // The ID, type and display name must all be set before this call, since it reads them to
         // build the object.
         setMetadataObject();
      }


      /**
       * Create a new target connection for the specified metadata object.  The ID and metadata
       * type are taken from the metadata object.
       *
       * @param target Metadata object being represented for this connection.
       * @param displayName Display name of the target connection.
       * @param type Connection type to which that the connection is attached.
       */
      public TargetConnection(CMetadata target, String displayName, ConnectionTypeInterface type)
         throws RemoteException
      {
         _target = target;
         _type = type;
         _displayName = displayName;
         // The target must be non-null; ID and type are copied once here and do not follow later
         // changes to the object.
         _targetID = target.getId();
         _metadataType = target.getCMetadataType();
      }


      /**
       * Returns the ID value of the metadata object for the target connection.
       *
       * @return String ID of the metadata object.
       */
      public String getTargetID()
      {
         return _targetID;
      }


      /**
       * Returns the metadata type of the metadata object represented by the target connection.
       *
       * @return Metadata type of the metadata object
       */
      public String getMetadataType()
      {
         return _metadataType;
      }


      /**
       * Returns the display name of the target connection object.  This name is used to display the
       * target connection in the GUI.
       *
       * @return Display name of the target connection object.
       */
      public String getDisplayName()
      {
         return _displayName;
      }


      /**
       * Returns the connection type object for this connection.
       *
       * @return Connection type object
       */
      public ConnectionTypeInterface getConnectionType()
      {
         return _type;
      }


      /**
       * Returns the display name of the target connection object.  This name is used to display the
       * target connection in the GUI.
       *
       * @return Display name of the target connection object.
       */
      public String toString()
      {
         return _displayName;
      }


      /**
       * Returns the metadata object representation for the target connection.
       *
       * @return Metadata object representation
       */
      public CMetadata getMetadataObject()
      {
         return _target;
      }


      /**
       * Creates the metadata object in the store of the operation from the ID, type and display
       * name supplied when this object was created.
       *
       * @throws RemoteException An error occurred on the server
       */
      private void setMetadataObject()
         throws RemoteException
      {
         // Uses the enclosing connection type's operation, so the object is built in the same
         // store as the rest of the import.
         MdFactory factory = _operation.getMetadataFactory();
         MdObjectStore store = _operation.getStore();

         _target = factory.createComplexMetadataObject(store, _displayName, _metadataType, _targetID);
      }

      // Instance variables
      private CMetadata _target;
      private String _targetID;
      private String _metadataType;
      private String _displayName;
      private ConnectionTypeInterface _type;
   }
}
