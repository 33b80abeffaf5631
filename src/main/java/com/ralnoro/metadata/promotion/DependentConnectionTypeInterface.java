package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A ConnectionTypeInterface that returns a dependent ConnectionTypeInterface
 * and a mapping between source connections and their dependent connections.
 */
public interface DependentConnectionTypeInterface extends ConnectionTypeInterface {
	/**
	 * Returns the dependent type interface.
	 * 
	 * @return the dependent connection type
	 */
	ConnectionTypeInterface getDependentType();

	/**
	 * Gets a mapping of source connections to one or more dependent
	 * connections.
	 * 
	 * @return the dependent connection mapping
	 */
	public DependentConnectionMapping getDependentConnectionMapping();

	/**
	 * Gets a list of values from the target (dependent) connection, based on
	 * the given source (parent) connection.
	 * 
	 * @param connection the source connection
	 * @return the list of target values
	 * @throws MdException
	 * @throws RemoteException
	 */
	List getTargetValues(SourceConnectionInterface connection) throws MdException, RemoteException;
}
