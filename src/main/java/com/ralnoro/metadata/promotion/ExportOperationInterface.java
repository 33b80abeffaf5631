package com.ralnoro.metadata.promotion;

import java.io.File;
import java.util.Map;

/**
 * The ExportOperationInterface interface represents an export operation.
 * 
 * See com.ralnoro.metadata.promotion.PromotionFactory, 
 *     com.ralnoro.metadata.promotion.ExportOperation,
 *     com.ralnoro.metadata.promotion.PromotionListener,
 *     com.ralnoro.metadata.promotion.ExportListener
 */
public interface ExportOperationInterface extends PromotionInterface
{
  /**
   * Export Status constants for starting and stopping status updates.
   */
  
  /**
   * Status for exporting metadata.
   */
  public static final int STATUS_EXPORTING_METADATA = 0;
  /**
   * Status for exporting content.
   */
  public static final int STATUS_EXPORTING_CONTENT = 1; 
  /**
   * Status for analyzing connections.
   */
  public static final int STATUS_ANALYZING_CONNECTIONS = 2;
  /**
   * Status for writing package.
   */
  public static final int STATUS_WRITING_PACKAGE = 3;
  /**
   * Status for exporting properties.
   */
  public static final int STATUS_EXPORTING_PROPERTIES = 4;
  
  /**
   * Gets the export file to store the package into.
   */
  public abstract File getExportFile();
  /**
   * Gets the map of export items being exported.
   */
  public abstract Map getExportItems();
  /**
   * Gets the export tree representation of the metadata to export.
   */
  public abstract MetadataExportTree getExportTree();
  /**
   * Gets the export listener interface used for exporting the specified public object type.
   */
  public abstract ExportListener getExportListener(String publicType);
  
  /**
   * Creates an ExportItem representation of an object.
   */
  public abstract ExportItemInterface createExportItem(String metadataType, String publicType, String id);
  
  /**
   * Gets whether the current operation is used for change management.
   */
  public abstract boolean isUsedForChangeManagement();
  
  /**
   * Sets whether we should include dependent objects upon export.
   */
  public abstract void setIncludeDependencies(boolean includeDependencies); 
  
  /**
   * Gets whether we should include dependent objects upon export.
   */
  public abstract boolean isIncludingDependencies();
}
