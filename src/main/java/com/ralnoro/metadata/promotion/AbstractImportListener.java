package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.services.TransportException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Superclass for all implementations of listeners that drive different
 * objects during the import operation.  All listener derive classes
 * must implement the ImportListener interface method that allows the
 * import component to drive different objects in the import process.
 *
 * @see com.ralnoro.metadata.promotion.ExportListener
 */
public abstract class AbstractImportListener
   extends AbstractPromotionListener
   implements ImportListener
{
   /**
    * Creates a new import listener for the specified transportable type.
    *
    * @param type Transportable type on which the listener is driving.
    */
   public AbstractImportListener(TransportableTypeInterface type)
   {
      super(type);
   }


   /**
    * Returns an array of connection groups that should be executed before
    * this connection.  This method can be derived by subclasses to
    * declare the connection groups on which this listener depends.
    *
    * @return Array of connection groups on which this one is dependent, or null.
    */
   public Class[] getConnectionGroups()
   {
      // Null means no dependencies, not an empty set of groups; callers must check for null.
      return null;
   }


   /**
    * Creates a new import item object for the listener use.  The derived
    * implementation can override this method to provide their own type
    * of import item object, if necessary.
    *
    * @return New import item object
    */
   public ImportItemInterface createImportItem(String name, String uri, TransportableTypeInterface type)
   {
      // A new item is created on each call; a subclass can return its own item type here.
      return new DefaultImportItem(name, uri, type);
   }


   /**
    * Callback method to initialize the listener.  The import operation to which it is being
    * assigned is passed through the method.
    *
    * @param operation Import operation to which the listener instance is being added.
    */
   public void initialize(ImportOperationInterface operation)
   {
      // Do nothing
   }


   /**
    * Callback method allows the listener to adjust the objects to import based on
    * any criteria the is relevant to the archive being imported.
    *
    * @param importOperation Object being imported.
    * @param importData Import data object representing the object's import instructions.
    *
    * @return Result code
    *
    * @throws com.ralnoro.metadata.promotion.MetadataPromotionException
    */
   public int analyzeObjectsToImport(ImportOperationInterface importOperation, List importData)
      throws MetadataPromotionException
   {
      // Zero is returned without looking at the data, so every item is kept by default.
      return 0;
   }


   /**
    * Callback method allows the listener to drive objects based on if resolved connections exist
    * on the target repository.  The import process has an opportunity to analyze the source
    * connection and decide what to do with it.
    *
    * @param importOperation Object being imported
    * @param importData Import data object representing the object's import instructions
    * @param connections Resolved source connection points (may be null)
    *
    * @return Result code
    *
    * @throws com.ralnoro.metadata.promotion.MetadataPromotionException
    */
   public int updateConnectionPoints(ImportOperationInterface importOperation, List importData,
                                     List connections)
      throws MetadataPromotionException
   {
      // The connection list may be null; this default does not touch it.
      return 0;
   }


   /**
    * Callback method allows the listener to drive the archive manipulation during the import
    * process.  The most common use for this method is to alter the archive or change the content
    * in some way.
    *
    * @param importOperation Object being imported
    * @param importData Import data object representing the object's import instructions
    *
    * @return Result code
    *
    * @throws TransportException Operation fails due to an archive error.
    * @throws java.io.IOException Operation fails to access and archive entry.
    */
   public int importContent(ImportOperationInterface importOperation, List importData)
      throws TransportException, IOException
   {
      // The archive is left unchanged by default.
      return 0;
   }


   /**
    * Callback method allows the listener to drive changes on the target objects before
    * their commit to the target repository.
    *
    * @param importOperation Object being imported
    * @param importData Import data object representing the object's import instructions
    *
    * @return Result code
    *
    * @throws com.ralnoro.metadata.promotion.MetadataPromotionException
    */
   public int updateObjects(ImportOperationInterface importOperation, List importData)
      throws MetadataPromotionException
   {
      // Target objects are left unchanged before commit by default.
      return 0;
   }


   /**
    * Allows the listener to provide an interface to validate that object names
    * are unique in any folder in which they are located.  If this method is
    * implemented and a valid instance is returned, the objects driven by this
    * listener will be validated through this interface.
    *
    * @return Import name validator interface
    */
   public ImportNameValidatorInterface getNameValidatorInterface()
   {
      // Null means objects driven by this listener get no name-uniqueness check.
      return null;
   }


   /**
    * Requests that a list of connection validator interfaces be returned to perform
    * validation of the connections.  This can be null if no connection validators are desired.
    *
    * @return Collection of connection validators for the connection types driven by the listener
    * or null if none exist.
    */
   public ConnectionValidatorInterface[] getConnectionValidatorInterfaces()
   {
      // This does not return validators added through addValidatorInterface; those are kept
      // separately and read through getConnectionValidators.
      return null;
   }


   /**
    * Adds a connection validator to the import listener, keyed by its connection type name.
    * @param validator Connection validator to add to the listener.
    *
    * @see #removeValidatorInterface
    * @see #getConnectionValidators
    */
   protected final void addValidatorInterface(ConnectionValidatorInterface validator)
   {
      // The map is created lazily, so it stays null until the first validator is added.
      if (_validatorMap == null)
      {
         _validatorMap = new HashMap();
      }
      // Keyed by the validator's type name; a second validator with the same name replaces the
      // first.
      _validatorMap.put(validator.getConnectionTypeName(), validator);
   }

   /**
    * Removes the connection validator for the specified connection type name.  If no validator
    * exists, this method has no effect on other validation operations.
    * @param connectionGroupName Name of the connection group for which the validator is being
    * removed.
    *
    * @see #addValidatorInterface
    * @see #getConnectionValidators
    */
   protected final void removeValidatorInterface(String connectionGroupName)
   {
      // Does nothing if no validator was ever added; the map is not cleared back to null even when
      // it becomes empty.
      if (_validatorMap != null)
      {
         _validatorMap.remove(connectionGroupName);
      }
   }



   /**
    * Returns a map of all validators that have been added to this import listener.
    * @return Map of connection validator objects, or null if none have been added.
    */
   public final Map getConnectionValidators()
   {
      // Null until a validator is added; once created the live map is returned, not a copy.
      return _validatorMap;
   }

   // Instance variables
   private Map _validatorMap;
}
