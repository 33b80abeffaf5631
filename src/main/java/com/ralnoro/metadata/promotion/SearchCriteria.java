package com.ralnoro.metadata.promotion;

/**
 * When calling the {@link ConnectionAnalyzerInterface#analyzeConnections} API
 * on the {@link XPCClient} class, this class stores several types
 * of search information: <br>
 * <BR>
 * <UL>
 * <LI>A {@link SourceConnectionInterface} object. This is typically obtained
 * by calling {@link ConnectionAnalyzerInterface#getSourceConnections}, but may
 * be created by the client in a custom implementation.</LI>
 * <LI>The metadata type to analyze.</LI>
 * <LI>An XMLSelect search that may be used to query for the data. This is only
 * used for searching, not for storing an XMLSelect. This may be <code>null</code>
 * when no search is necessary.</LI>
 * <LI>An "include subtypes" indicator. When used with the classes that
 * subclass from Element, such as DataBase, Schema, and SourceCode, the subtypes
 * of those types are also analyzed. <em>NOTE: using this search
 * with metadata types that don't have related subtypes may produce 
 * worse results that setting it to <code>false</code>.</em> </LI>
 * </UL>
 * 
 */
public class SearchCriteria
  {
    /**
     * Indicates that the path should be used to search for the objects to analyze.
     * This requires that the {@link SourceConnectionInterface#getSourcePath} method
     * return a valid path. The XMLSelect provided by the {@link SearchCriteria}
     * is ignored. This is the default.
     */
    public final static int SEARCH_BY_PATH = 0;
    
    /**
     * Obtains all objects from the path and then filters the results from that
     * query using the specified XMLSelect. This requires that the {@link SourceConnectionInterface#getSourcePath} 
     * method return a valid path.
     */
    public final static int SEARCH_BY_PATH_THEN_XMLSELECT = 1;
    
    /**
     * Executes an XMLSelect and uses the results of that query to analyze.
     * The path provided by the {@link SourceConnectionInterface} object is 
     * ignored.
     */
    public final static int SEARCH_BY_XMLSELECT_ONLY = 2;
    
    /**
     * _type defaults to SEARCH_BY_PATH. The metadata type and search string stay null until set.
     */
    private SourceConnectionInterface _connection;
    private int                      _type = SEARCH_BY_PATH;
    private String                   _metadataType;
    private String                   _search;
    private boolean                  _includeSubTypes = false;
    
    /**
     * Creates a <code>SearchCriteria</code> object.
     * @param sourceConnection The source connection whose information will be
     * used for analysis inside the {@link XPCClient} class.
     */
    public SearchCriteria(SourceConnectionInterface sourceConnection)
      {
        // The search type is left at its default, SEARCH_BY_PATH.
        _connection = sourceConnection;
      }
    
    /**
     * Creates a <code>SearchCriteria</code> object.
     * @param sourceConnection The source connection whose information will be
     * used for analysis inside the {@link XPCClient} class.
     * @param searchType The search type. The default type,
     * <code>SEARCH_BY_PATH</code>, is used as the default.
     */
    public SearchCriteria(SourceConnectionInterface sourceConnection, int searchType)
      {
        _connection = sourceConnection;
        // The given type goes through setSearchType, so an invalid value throws
        // IllegalArgumentException from the constructor.
        setSearchType(searchType);
      }
    
    /**
     * Returns the {@link SourceConnectionInterface}.  May be <code>null</code>
     * @return the {@link SourceConnectionInterface}.  May be <code>null</code>
     */
    public SourceConnectionInterface getSourceConnection()
      {
        return _connection;
      }
    
    /**
     * Adds the type of search for this object. The search type defines how
     * the query used for the analysis data should be constructed.
     * @param type The search type.
     */
    public void setSearchType(int type)
      {
        if (  (_type != SEARCH_BY_PATH) && 
    	      (_type != SEARCH_BY_PATH_THEN_XMLSELECT) && 
    		  (_type != SEARCH_BY_XMLSELECT_ONLY))
          {
    		throw new IllegalArgumentException("Invalid search type");	  
          }
        else
          {
            _type = type;
          }
      }
    
    /**
     * Returns <code>true</code> if searching by URI only, or by URI
     * and then filtering the results by XMLSelect. 
     * @return <code>true</code> if searching by URI only, or by URI
     * and then filtering the results by XMLSelect. 
     */
    public boolean isSearchingByPath()
      {
    	// SEARCH_BY_PATH_THEN_XMLSELECT makes both this and isSearchingByXMLSelect true.
    	return ((_type == SEARCH_BY_PATH) || 
    			(_type == SEARCH_BY_PATH_THEN_XMLSELECT));
      }
    
    /**
     * Returns <code>true</code> if searching by XMLSelect only, or by URI
     * and then filtering the results by XMLSelect. 
     * @return <code>true</code> if searching by XMLSelect only, or by URI
     * and then filtering the results by XMLSelect. 
     */
    public boolean isSearchingByXMLSelect()
      {
        // SEARCH_BY_PATH makes this false even when a search string has been set.
        return ((_type == SEARCH_BY_PATH_THEN_XMLSELECT) || 
               (_type == SEARCH_BY_XMLSELECT_ONLY));
      }
    
    /**
     * Sets the metadata type to search for.
     * @param metadataType
     */
    public void setMetadataType(String metadataType)
      {
        // No check is made. A null or unknown type is stored as given.
        _metadataType = metadataType;
      }
    
    /**
     * Sets the search string for obtaining metadata objects.
     * @param search
     */
    public void setSearchString(String search)
      {
        // The string is stored as is. Whether it is used depends on the search type.
        _search = search;
      }
    
    /**
     * Enables or disables analysis of subtypes. When a specific metadata
     * type is selected <em>and the include subtypes flag is
     * <code>true</code></em>, some types will return only the connections
     * that are related to the original objects selected. <em>NOTE: using this search
     * with metadata types that don't have related subtypes may produce 
     * worse results that setting it to <code>false</code>.</em> 
     * @param includeSubTypes
     */
    public void setIncludeSubTypes(boolean includeSubTypes)
      {
    	// This is only a flag. Its effect is decided by the analyzer that reads it.
    	_includeSubTypes = includeSubTypes;
      }
    
    /**
     * Returns the metadata type to search for.
     * @return the metadata type to search for.
     */
    public String getMetadataType()
      {
        return _metadataType;
      }
    
    /**
     * Returns the search string for obtaining metadata objects.
     * @return the search string for obtaining metadata objects.
     */
    public String getSearchString()
      {
        return _search;
      }
    
    /**
     * Returns the "include subtypes" indicator. This is used when 
     * dealing with types that are in fact related to additional 
     * subtypes -- such as collections, collection members, and
     * code. When a specific metadata type is selected <em>and
     * the include subtypes flag is <code>true</code></em>, some types
     * will return only the connections that are related
     * to the original objects selected.  <em>NOTE: using this search
     * with metadata types that don't have related subtypes may produce 
     * worse results that setting it to <code>false</code>.</em> 
     * @return the "include subtypes" indicator. 
     */
    public boolean isIncludingSubTypes()
      {
        return _includeSubTypes;
      }
  }
