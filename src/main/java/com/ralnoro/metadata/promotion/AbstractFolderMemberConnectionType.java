package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Support for a foldering connection type.  A foldering connection type is a
 * connection between an object and a folder.  The folder contains the object
 * but no relationship is defined between a foldering connection point and the
 * objects that are contained in the folder.
 */
public abstract class AbstractFolderMemberConnectionType
   extends AbstractConnectionType
   implements ConnectionTypeInterface, ConnectionSearchInterface, DefaultConnectionPropertiesInterface
{
   /**
    * Create a foldering connection type for the specific object type.  The connection type is
    * a connection between unresolved objects in a package and the object-values associated with these
    * unresolved objects on the target repository.  This connection type assumes that no
    * relationship exists between the source and target objects.
    * 
    * @param publicType Public type for the object being folder connected.
    */
   public AbstractFolderMemberConnectionType(String publicType, PromotionInterface operation)
   {
      // The superclass reads the connection manager and logger from the operation, so it must be
      // non-null here.
      super(operation);
      _publicType = publicType;
   }
   
   
   /**
    * Derived classes must override this method and return a unique name for identifying the
    * connection operation within the import component.  This name should not be localized.
    *
    * @return Name of the connection operation.
    */
   public abstract String getConnectionTypeName();


   /**
    * Derived classes must override this method and return a localized name for displaying the
    * connection operation.
    *
    * @return Localized name of the connection operation.
    */
   public abstract String getLocalizedTypeName();


   /**
    * Derived classes must override this method and return the String name of the panel to be
    * invoked when the AbstractConnectionConfigurePanel is launched.  The name must match a valid
    * inner class in the AbstractConnectionConfigurePanel derived class.
    *
    * @return Name of the configuration panel.
    */
   public abstract String getPanelName();
      

   /**
    * Returns the List of all source connection points of the public type.  The connection points
    * are discovered on the first call and returned as a collection of source connection objects
    * in a List collection object.
    * 
    * @return List of source connections (never null)
    */
   public List getSourceConnections()
   {
      if (_sourceConnections == null)
      {
         // Found only on the first call and kept afterwards; connection points added to the
         // manager later are not picked up unless this field is set back to null.
         _sourceConnections = getSourceConnectionsByType(ConnectionObjectType.PublicType, _publicType);
      }
      return _sourceConnections;
   }


   /**
    * This default implementation returns and empty collection.  Since potential target objects
    * may not exist on a specific machine (per the default interface), the targets cannot be
    * listed at the initialization point of the connection processing.
    *
    * @return Empty collection
    * 
    * @throws MdException             An error occurred retrieving metadata from the server.
    * @throws java.rmi.RemoteException   An error occurred on the server side.
    */
   public List getTargetConnections()
      throws MdException, RemoteException
   {
      // A new empty list is returned on each call, so callers may change it freely.
      return new ArrayList();
   }


   /**
    * Foldering connections are not target connection requirements meaning one can be created if
    * necessary.  Since a default implementation cannot be provided, this method defaults to false
    * and requires derived classes to override it and set it as appropriate.
    *
    * @param connection Connection to be evaluated to determine if it is required.
    *
    * @return Whether the connection is required or false if the connection is optional
    */
   public boolean isConnectionRequired(SourceConnectionInterface connection)
   {
      // Optional by default: a missing target does not block the import unless a subclass says
      // otherwise.
      return false;
   }


   /**
    * Generates the search criteria for the specified source connection.  The object name is not
    * used by this default implementation.
    *
    * @param connection Source connection being searched.
    * @param objectName Name of the object being searched.
    *
    * @return Search criteria for the connection
    *
    * @throws MetadataPromotionException An error occurred generating the search criteria.
    */
   public SearchCriteria generateSearchCriteria(SourceConnectionInterface connection, String objectName)
      throws MetadataPromotionException
   {
      // The object name is ignored; only the connection and a value of 0 are passed on.
      return new SearchCriteria(connection, 0);
   }


   /**
    * Foldering connections return true as the connection type is for an object contained in the
    * folder structure.
    *
    * @return Whether the connection type is for an object contained in the folder structure.
    */
   public boolean isContainedByFolder()
   {
      // Always true for this type and its subclasses unless overridden.
      return true;
   }

    
   /**
    * Returns the SAS Metadata public type assocaited with the foldering criteria.
    * 
    * @return Public type associated with the folder search
    */
   public final String getPublicType()
   {
      return _publicType;
   }
   
   // Instance variables
   protected String _publicType;
   protected List _sourceConnections;
   
}
