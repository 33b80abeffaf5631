package com.ralnoro.metadata.promotion;

/** 
 * This class defines methods that are implemented by metadata filters.
 */
public interface MetadataFilterInterface
{
	/**
	 * Returns the filter string that will be used to
	 * query the object server with BIP methods. 
	 * @return filter string
	 */
	public String getFilterString();
	
	/**
	 * Returns the property for querying objects from the object
	 * server.
	 * @return filter type
	 */
	public String getFilterType(); 	

	/**
	 * Returns a particular description that explains the filter's 
	 * behavior.  If no description has been supplied, 
	 * null will be returned.
	 * @return filter description, or null
	 */
	public String getFilterDescription();		
}
