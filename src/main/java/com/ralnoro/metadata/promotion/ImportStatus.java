package com.ralnoro.metadata.promotion;

/**
 * Status constants for updating the status text during import.
 */
public class ImportStatus
{
  /**
   * Status for finishing importing objects.
   */
  public static final int FINISHED_OPERATION = 200;
  
  /**
   * Constants starting at IMPORTING_METADATA map to the ImportOperationInterface constants.
   * DO NOT CHANGE THESE VALUES!
   */
  public static final int IMPORTING_METADATA = FINISHED_OPERATION + 1;
}
