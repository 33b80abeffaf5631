package com.ralnoro.metadata.promotion;

import java.util.List;

/**
 * A dependent connection represents a mapping between a 'parent' connection
 * and a set of child connections that depend on it.
 */
public interface DependentConnectionInterface {


	/**
	 * Gets the parent connection of this dependent connection.
	 * 
	 * @return the connection
	 */
	SourceConnectionInterface getDependentConnection();

	/**
	 * Gets a list of source connections that are considered "children" of a
	 * dependent connection.
	 * 
	 * @return the list of child connections
	 */
	List getChildConnections();

	/**
	 * Adds a child connection
	 * 
	 * @param child
	 *            the source connection
	 */
	void addChildConnection(SourceConnectionInterface child);

	/**
	 * Adds a list of child source connections.
	 * 
	 * @param children
	 *            the list of children
	 */
	void addChildConnections(List children);

	/**
	 * Gets the number of child connections that use this connection.
	 * 
	 * @return the number of child connections
	 */
	int getChildCount();

	/**
	 * Checks if the given connection is a member of this dependent connection.
	 * 
	 * @param child
	 *            the connection to check
	 * @return true if this connection is a member, otherwise false
	 */
	boolean containsChild(SourceConnectionInterface child);
}
