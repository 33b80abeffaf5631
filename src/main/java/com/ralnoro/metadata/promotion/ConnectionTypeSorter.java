/*
 * Sorts connection-type objects by where their type name appears, ignoring case, in a fixed list.
 * compare handles identity and nulls, then runCompare ranks the list positions from
 * getDefaultOrderIndex, so "Library" (position 4) sorts before "Report" (position 11).
 */
package com.ralnoro.metadata.promotion;

import java.util.Comparator;

/**
 * Sorts ConnectionType objects according to their order in the DEFAULT_ORDER array.
 */
public class ConnectionTypeSorter implements Comparator {
	private static final String [] DEFAULT_ORDER = { 
		"Application Server", 
		"Other Server",
		"Scheduling Server",
		"OLAP Schema",
		"Library",
		"Table",
		"Cube",
		"External File",
		"Job",
		"Stored Process",
		"InformationMap",
		"Report"};
	
	public int compare(Object a, Object b) {
		if (a == b)
			return 0;
		// Null sorts before any non-null object.
		if (a == null)
			return -1;
		if (b == null)
			return 1;
		
		return runCompare(a, b);
	}
	private int runCompare(Object a, Object b) {
		ConnectionTypeInterface ctA = null;
		ConnectionTypeInterface ctB = null;
		
		boolean aValid = false;
		// An object that is not a connection type ranks first when passed as a, even if b is not
		// one either.
		if (a instanceof ConnectionTypeInterface) {
			ctA = (ConnectionTypeInterface) a;
			aValid = true;
		} else
			return -1;
		
		boolean bValid = false;
		if (b instanceof ConnectionTypeInterface) {
			ctB = (ConnectionTypeInterface) b;
			bValid = true;
		} else
			return 1;
		
		if (aValid && bValid) {
			int idxA = getDefaultOrderIndex(ctA);
			int idxB = getDefaultOrderIndex(ctB);
			// Unlisted names tie with each other and sort after every listed name.
			if (idxA == -1 && idxB == -1)
				return 0;
			if (idxA == -1)
				return 1;
			if (idxB == -1)
				return -1;
			if (idxA < idxB)
				return -1;
			if (idxA > idxB)
				return 1;
			return 0;
			
		}
		return 0;
	}
	/**
	 * Returns -1 for a null name or one matching no entry.
	 */
	private int getDefaultOrderIndex(ConnectionTypeInterface ct) {
		int idx = -1;
		String name = ct.getConnectionTypeName();
		if (name == null)
			return idx;
		int len = DEFAULT_ORDER.length;
		for (int i = 0; i < len; i++) {
			if (name.equalsIgnoreCase(DEFAULT_ORDER[i])) {
				idx = i;
				break;
			}
		}
		return idx;
	}
}
