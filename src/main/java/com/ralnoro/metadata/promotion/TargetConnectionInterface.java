package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.CMetadata;

/**
 * This interface is used to represent a candidate target connection to be associated with a connection that will be added to a promotion definition.
 */

public interface TargetConnectionInterface {

	/**
	 * This method returns the target connection ID.
	 * @return the target connection ID.
	 */

	public String getTargetID();

	/**
	 * This method returns the target connection type.
	 * @return the target connection type.
	 */

	public String getMetadataType();

	/**
	 * This method returns the target connection name.
	 * @return the target connection name.
	 */

	public String getDisplayName();

	/**
	 * This method returns the target connection metadata object.
	 * @return the target connection metadata object.
	 */

	public CMetadata getMetadataObject();
	
	/**
	 * This method returns the connection type that manages this target connection.
	 * @return the ConnectionTypeInterface responsible for this target connection.
	 */
	
	public ConnectionTypeInterface getConnectionType();
}
