package com.ralnoro.metadata.promotion;

import java.util.List;

/**
 * The ImportItemInterface interface represents an object to import.
 * 
 * See com.ralnoro.metadata.promotion.PromotionFactory, 
 *     com.ralnoro.metadata.promotion.ImportListener,
 *     com.ralnoro.metadata.promotion.PromotionListener,
 *     com.ralnoro.metadata.promotion.ImportOperationInterface
 */
public interface ImportItemInterface extends PromotionItemInterface
{
  /**
   * Off import state.
   */
  public static final int STATE_OFF = 0;
  /**
   * Add import state.
   */
  public static final int STATE_ADD = 1;
  /**
   * Update import state.
   */
  public static final int STATE_UPDATE = 2;
  /**
   * Delete import state.
   */
  public static final int STATE_DELETE = 3;
  
  /**
   * Gets the import operation the item belongs to.
   */
  public ImportOperationInterface getImportOperation();
  /**
   * Sets the import operation the item belongs to.
   */
  public void setImportOperation(ImportOperationInterface importOperation);
  
  /**
   * Gets the state the import item will be imported as.
   */
  public int getImportState();
  /**
   * Sets the state to import the item as.
   */
  public void setImportState(int importState);

  /**
   * Renames the item.
   */
  public void rename(String newName);
  
  /**
   * Gets the id of the object to update.
   */
  public String getTargetID();
  /**
   * Sets the id of the object to update.
   */
  public void setTargetID(String targetID);
  
  /**
   * Gets the path of the object to update.
   */
  public String[] getTargetPath();
  
  /**
   * Gets the original name of the item before any renaming takes place.
   */
  public String getOriginalName();
  
  /**
   * Gets whether the item has been renamed.
   */
  public boolean isRenamed();
  
  /**
   * Gets a list of string substitutions to perform on the item's xml stream.
   */
  public List getSubstitutions();
  
  /**
   * Adds a nested item to the import item.
   */
  public void addNestedItem(NestedImportItemInterface nestedItem);
}
