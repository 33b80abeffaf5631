package com.ralnoro.metadata.promotion;

import java.util.List;

/**
 * The ImportSummaryInterface interface represented a summary of the objects that were imported
 * or overwritten by the import procedure based on filters or not.
 */
public interface ImportSummaryInterface
{
  /**
   * Gets the number of new objects that were imported during the operation.
   */
  public abstract int getNewImportedItemsCount();
  /**
   * Gets the number of existing objects that were overwritten by the import
   * operation.
   */
  public abstract int getUpdatedImportedItemsCount();
  /**
   * Gets the total number of objects modified by the import procedure.
   */
  public abstract int getTotalImportedItemsCount();
  
  /**
   * Gets a list of all the summary items contained within the summary.
   */
  public abstract List getSummaryItems();
  /**
   * Adds an ImportSummaryItem to the summary.
   */
  public abstract void addSummaryItem(ImportSummaryItem summaryItem);
}
