package com.ralnoro.metadata.promotion;

/**
 * The purpose of this class is to allow the client to receive and process
 * status information that is intended for display to users. Often, the steps
 * taken in analysis and import can take several steps, and may result in long
 * pauses.  This interface's single method notifies the client of what is 
 * occurring, and may optionally be used to display that information on a GUI. 
 * This method should not consume large amounts of time, as it can slow 
 * processing.
 */

public interface StatusListener
  {   
    /**
     * This method is called by the promotion facility when important events occur
     * such as analyzing an object or updating an object.  The single parameter
     * is a definition of a status and is intended to be used by the client as
     * a signal to update a display.
     *
     * @param status Indicates the status of processing.
     */
    public void updateStatus(int status);
  }
