package com.ralnoro.metadata.promotion;

/**
 * This interface is designed to obtain meaningful and localized information
 * about a specific substitution relationship between a metadata type and
 * a substitution context. These names are used by the client when substituting
 * values for an object. For example, a "FileName" substitution for a
 * table object may indicate the name of the file to represent in three 
 * different locations -- database connection, the table location, and shared
 * files. Each location is a different substitution, but the GUI client may
 * represent this as one property called "FileName," and then provide a context
 * to display each value.
 *
 */
public interface SubstitutionPropertiesInterface
  {
    /**
     * Returns the localized name for the property that is displayed in a 
     * substitution GUI. For example, the "FileName" may be used.
     * @return the localized name for the property that is displayed in a 
     * substitution GUI.
     */
    public String getLocalizedSubstitutionName();
    
    /**
     * Returns the localized name for the context by which this substitution
     * is enabled.  For example, for a shared file, the context may be displayed
     * as "<i>Shared File context.</i>" For a connection, the context may be
     * displayed as "<i>DBMS Connection information context.</i>"
     * @return the localized context name for the context by which this substitution
     * is enabled.
     */
    public String getLocalizedContextName();
  }
