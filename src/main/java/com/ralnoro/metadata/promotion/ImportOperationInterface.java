package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.Tree;

import java.util.List;
import java.util.Map;

/**
 * The ImportOperationInterface interface represents an import operation.
 * 
 * See com.ralnoro.metadata.promotion.PromotionFactory, 
 *     com.ralnoro.metadata.promotion.ImportOperation,
 *     com.ralnoro.metadata.promotion.PromotionListener,
 *     com.ralnoro.metadata.promotion.ImportListener
 */
public interface ImportOperationInterface extends PromotionInterface
{
  /**
   * Auto-mapping turned off.
   */
  public final static int AUTOMAP_CONNECTIONS_OFF = 0;  
  /**
   * Auto-mapping by id.
   */
  public final static int AUTOMAP_CONNECTIONS_BY_SOURCE_ID = 1;
  /**
   * Auto-mapping by source search.
   */
  public final static int AUTOMAP_CONNECTIONS_BY_SOURCE_SEARCH = 2;
  /**
   * Auto-mapping by other properties.
   */
  public final static int AUTOMAP_CONNECTIONS_BY_PROPERTIES = 3;
  
  /**
   * Status for importing metadata.
   */
  public static final int STATUS_IMPORTING_METADATA = 0;
  /**
   * Status for importing properties.
   */
  public static final int STATUS_IMPORTING_PROPERTIES = 1;
  /**
   * Status for updating items.
   */
  public static final int STATUS_UPDATING_ITEMS = 2;
  /**
   * Status for importing content.
   */
  public static final int STATUS_IMPORTING_CONTENT = 3;

  
  /**
   * Key stored into an object to indicate that the item has been moved.
   */
  public static final String OBJECTS_TO_MOVE_KEY = "OBJECTS_TO_MOVE_KEY";

  /**
   * Import all objects in the item.
   */
  public static final int IMPORT_ALL = 0;
  /**
   * Import only new objects in the item.
   */
  public static final int IMPORT_NEW = 1;
  /**
   * Import only the selected objects in the item.
   */
  public static final int IMPORT_SELECTED = 2;
  
  /**
   * Gets whether the repository has changed between exporting and importing.
   */
  public abstract boolean hasRepositoryChanged();
  
  /**
   * Gets the type of import to perform.
   */
  public abstract int getImportType();
  
  /**
   * Gets whether the repository being imported into is using preserve paths.
   */
  public abstract boolean isPreservingPaths();
  
  /**
   * Gets an array of items to preserve the structure of on the import.
   */
  public abstract List getItemsToPreserve();
  
  /**
   * Gets the missing resource handler handling the case where a resource associated
   * with a connection point is missing upon import.
   */
  public abstract MissingResourceHandler getResourceHandler();
  
  /**
   * Gets the first path in the list of previously exported paths.  This attribute 
   * is deprecated in favor of the getExportedFolderPaths, but is included for 
   * completeness.
   */
  public abstract List getExportedFolderPath();
  
  /**
   * Gets the paths from each folder that was exported.
   */
  public abstract List getExportedFolderPaths();
  
  /**
   * Gets whether objects should be imported into the root folder of the repository.
   */
  public abstract boolean importIntoRoot();
  
  /**
   * Gets the array of folders to import into.
   */
  public abstract Tree[] getFolderImportingInto();
  
  /**
   * Gets the folder path to import into.
   */
  public abstract String getTargetFolderPath();
  
  
  /**
   * Gets the import listener interface used for importing the specified public object type.
   */
  public abstract ImportListener getImportListener(String publicType);
  
  /**
   * Creates an ImportItem representation of an object.
   */
  public abstract ImportItemInterface createImportItem(String metadataType, String publicType, String id);
  
  /**
   * Gets the ImportItem representation of an object using its id.  Null is
   * returned if no object exists.
   */
  public abstract ImportItemInterface getImportItem(String targetID);
  
  /**
   * Gets the ImportItem representation of an object using its name and public type.  Null is
   * returned if no object exists.<br>
   * <b>NOTE:</b> Do not use this method unless only the name and type are known!!!
   */
  public abstract ImportItemInterface getImportItem(String name, String publicType);
  
  /**
   * Gets the list of import items of a specific public type significant to use with the getImportItem(name, publicType) method.
   */
  public abstract List getImportItems(String publicType);
  
  /**
   * Gets the map of items to import.
   */
  public abstract Map getImportItems();
  
  /**
   * Gets the map of items that have been deselected to import by the user.
   */
  public abstract Map getDeselectedItems();
  
  /**
   * Gets whether to include security metadata during import.
   */
  public abstract boolean isSecurityMetadataIncluded();
  
  /**
   * Gets the list of objects dependent on the export.
   */
  public abstract List getExportedDependentObjects();
  
  /**
   * Gets the import summary. This is not valid until the operation has completed importing objects.
   */
  public abstract ImportSummaryInterface getImportSummary();
  
  /**
   * Gets a map of all the ids and names of target objects that were imported, up till now.
   */
  public abstract Map getTargetObjectIDs();
  
  /**
   * Gets a list of folders being imported.
   */
  public abstract List getFoldersImporting();
  
  /**
   * Adds a list of NameSubstitutions to the import item.
   */
  public abstract void addNameSubstitutions(List substitutions);
  
  /**
   * Gets a map of objects associated with the specified PromotionItemInterface based on an association relationship.
   */
  public abstract Map getAssociationsForObject(PromotionItemInterface item, String association)
    throws MetadataPromotionException;
  
  /**
   * Gets a map of objects associated with the list of given PromotionItemInterfaces based on an association relationship.
   */
  public abstract Map getAssociationsForObjects(List items, String association)
    throws MetadataPromotionException;
}
