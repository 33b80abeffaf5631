/*
 * Orders map-backed tree items by their "Name" entry, ignoring case.
 */
package com.ralnoro.metadata.promotion.visuals;

import java.util.Comparator;
import java.util.Map;

/**
 * Comparator used for sorting the tree items by Name.
 */
public class ExportTreeComparator implements Comparator
{
	public int compare(Object obj1, Object obj2) 
	{
		Map map1 = (Map) obj1;
		Map map2 = (Map) obj2;
		
		String name1 = (String) map1.get(
				"Name");
		String name2 = (String) map2.get("Name");
		// A missing name on either side makes the pair compare equal.
		if (name1 == null || name2 == null)
			return 0;
		
		return name1.compareToIgnoreCase(name2);
	}
}
