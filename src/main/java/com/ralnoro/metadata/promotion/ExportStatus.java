package com.ralnoro.metadata.promotion;

/**
 * Status constants for updating the status text during export.
 */
public class ExportStatus
{
  /**
   * Status for finishing exporting objects.
   */
  public static final int FINISHED_OPERATION = 100;
  
  /**
   * Constants starting at EXPORTING_METADATA map to the ExportOperationInterface constants.
   * DO NOT CHANGE THESE VALUES!
   */
  
  public static final int EXPORTING_METADATA = FINISHED_OPERATION + 1; 
}
