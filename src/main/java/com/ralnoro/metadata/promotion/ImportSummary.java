package com.ralnoro.metadata.promotion;

import java.util.ArrayList;
import java.util.List;

/**
 * The ImportSummary class represents a summary of the objects that were imported
 * or overwritten by the import procedure based on filters or not.
 */
public class ImportSummary implements ImportSummaryInterface
{
  private List _summaryItems;
  
  private int _totalCount;
  private int _newCount;
  private int _overwriteCount;
  
  public ImportSummary()
  {
    _summaryItems = new ArrayList();
    
    _totalCount = 0;
    _newCount = 0;
    _overwriteCount = 0;
  }
  
  /**
   * Gets a list of all the summary items contained within the summary.
   */
  public List getSummaryItems()
  {
    return _summaryItems;
  }
  
  /**
   * Adds an ImportSummaryItem to the summary.
   */
  public void addSummaryItem(ImportSummaryItem summaryItem)
  {
    // Null items are ignored, so the counts always match the list size.
    if (summaryItem != null)
    {
      _summaryItems.add(summaryItem);
      
      _totalCount++;
      
      // Each item counts as either new or overwritten, so new plus overwritten always equals the
      // total.
      if (summaryItem.isImportedAsNew())
        _newCount++;
      else
        _overwriteCount++;
    }
  }
  
  /**
   * Gets the number of new objects that were imported during the operation.
   */
  public int getNewImportedItemsCount()
  {
    return _newCount;
  }
  
  /**
   * Gets the number of existing objects that were overwritten by the import
   * operation.
   */
  public int getUpdatedImportedItemsCount()
  {
    return _overwriteCount;
  }
  
  /**
   * Gets the total number of objects modified by the import procedure.
   */
  public int getTotalImportedItemsCount()
  {
    return _totalCount;
  }
}
