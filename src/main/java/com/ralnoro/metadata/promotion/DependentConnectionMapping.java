/*
 * Groups source connections under parent connections, with one DependentConnection per distinct
 * parent key. The entries sit in a LinkedHashMap, so iteration follows the order in which parents
 * were first added. The add methods create a parent's entry on first use and append children to it
 * afterwards. Lookups either scan all entries for a child, returning the first parent that holds
 * it, or walk the entries to a position.
 */
package com.ralnoro.metadata.promotion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps a parent connection to the list of connections that depend on it.
 */
public class DependentConnectionMapping {

	private Map _connectionMap;

	public DependentConnectionMapping() {
		super();
		// Insertion order keeps the positions used by getDependentConnection(int) and
		// getDependentConnections stable across calls.
		_connectionMap = new LinkedHashMap();
	}

	/**
	 * Gets the parent connection that has a mapping to this connection.
	 * 
	 * @param child
	 *            the dependent connection
	 * @return the parent connection, or null if none contains the child
	 */
	public SourceConnectionInterface getDependentConnection(
			SourceConnectionInterface child) {

		// loop through each dependent connection

		Iterator iter = _connectionMap.keySet().iterator();

		while (iter.hasNext()) {

			SourceConnectionInterface key = (SourceConnectionInterface) iter
					.next();

			DependentConnectionInterface parent = (DependentConnectionInterface) _connectionMap
					.get(key);

			if (parent != null) {

				// A child may be held under several parents; the parent added earliest wins.
				if (parent.containsChild(child))
					return parent.getDependentConnection();
			}
		}

		return null;
	}

	public void addDependentConnection(SourceConnectionInterface parent,
			SourceConnectionInterface child) {
		// Keys follow the parent's equals and hashCode, so an equal parent reuses its existing
		// entry and keeps its original position.
		if (_connectionMap.containsKey(parent)) {
			DependentConnectionInterface connection = (DependentConnectionInterface) _connectionMap
					.get(parent);

			connection.addChildConnection(child);
		} else {
			DependentConnectionInterface connection = new DependentConnection(
					parent);

			connection.addChildConnection(child);
			_connectionMap.put(parent, connection);
		}
	}

	public void addDependentConnections(SourceConnectionInterface parent,
			List childList) {
		if (_connectionMap.containsKey(parent)) {
			DependentConnectionInterface connection = (DependentConnectionInterface) _connectionMap
					.get(parent);

			connection.addChildConnections(childList);
		} else {
			DependentConnectionInterface connection = new DependentConnection(
					parent);

			connection.addChildConnections(childList);
			_connectionMap.put(parent, connection);
		}
	}

	public int size() {
		return _connectionMap.size();
	}

	/**
	 * Linear walk in insertion order: with parents A then B added, index 1 gives B's entry; a
	 * negative or too-large index returns null instead of throwing.
	 */
	public DependentConnectionInterface getDependentConnection(int index) {

		int counter = 0;
		
		Collection col = _connectionMap.values();
		Iterator iter = col.iterator();

		while (iter.hasNext()) {
			DependentConnectionInterface connection = (DependentConnectionInterface) iter
					.next();

			if (counter == index)
				return connection;

			counter++;
		}

		return null;
	}
	

	public List getDependentConnections() {
		// A new list of the current entries; later adds don't change it, though the entry objects
		// themselves are shared.
		return new ArrayList(_connectionMap.values());
	}
	

	/**
	 * Entries are created only by the add methods above and handed out through the getters.
	 */
	class DependentConnection implements DependentConnectionInterface {
		private SourceConnectionInterface _parentConnection;
		private List _childList;

		public DependentConnection(SourceConnectionInterface parent) {
			super();
			_parentConnection = parent;
			_childList = new ArrayList();
		}

		public List getChildConnections() {
			// Returns the live child list, not a copy.
			return _childList;
		}

		public SourceConnectionInterface getDependentConnection() {
			return _parentConnection;
		}

		public void addChildConnection(SourceConnectionInterface child) {
			// Skips a child already present by equals, so repeated single adds don't duplicate it.
			if (!_childList.contains(child))
				_childList.add(child);
		}

		public void addChildConnections(List children) {
			// Adds every element as given, with no check against children already held, so
			// duplicates can appear.
			_childList.addAll(children);
		}

		public int getChildCount() {
			return _childList.size();
		}

		public boolean containsChild(SourceConnectionInterface child) {
			return _childList.contains(child);
		}
	}
}
