package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.services.TransportException;

import java.io.IOException;
import java.util.List;

/**
 * The ImportListener interface represents a listener interface to aid in the importing
 * of objects.
 * 
 * See com.ralnoro.metadata.promotion.PromotionFactory, 
 *     com.ralnoro.metadata.promotion.ImportItemInterface,
 *     com.ralnoro.metadata.promotion.PromotionListener,
 *     com.ralnoro.metadata.promotion.ImportOperationInterface
 */
public interface ImportListener extends PromotionListener
{
  /**
   * Creates a new ImportItem.
   */
  public ImportItemInterface createImportItem(String publicType, String id, TransportableTypeInterface tType);
  
  /**
   * Performs any basic initializing necessary, prior to the import operating.
   */
  public void initialize(ImportOperationInterface importOperation);
  
  /**
   * Analyzes the metadata objects in the package to determine how to import them or if
   * they even need to be imported.
   */
  public int analyzeObjectsToImport(ImportOperationInterface importOperation, List importItems) throws MetadataPromotionException;
  
  /**
   * Updates any connection point information, post-import.
   */
  public int updateConnectionPoints(ImportOperationInterface importOperation, List importedObjects, List connections) throws MetadataPromotionException;
  
  /**
   * Updates any imported objects, post-import.
   */
  public int updateObjects(ImportOperationInterface importOperation, List importedObjects) throws MetadataPromotionException;
  
  /**
   * Imports any content associated with the imported objects.
   */
  public int importContent(ImportOperationInterface importOperation, List importedObjects) throws TransportException, IOException;
  
  /**
   * Gets the name validator used to determine if a name is duplicated when 
   * importing a new object into a folder.
   */
  public ImportNameValidatorInterface getNameValidatorInterface();
  
  /**
   * Gets the full ConnectionValidatorInterfaces from this Import Listener. These will be used to validate objects on Import.
   */
  public ConnectionValidatorInterface[] getConnectionValidatorInterfaces();
}
