package com.ralnoro.metadata.promotion;

import java.util.Iterator;
import java.util.List;

/**
 * Utility class that provides convenience methods for working with
 * metadata trees.
 */
public class MetadataTreeUtil
{
	/**
	 * Compares two path arrays and determines if they are equal.
	 * The comparisons are case-insensitive.
	 * 
	 * @param folderPath1 path 1 for the compare.
	 * @param folderPath2 path 2 for the compare.
	 * @return true if path is equal, false if not.
	 */
	static public boolean arePathsEqual(String[] folderPath1, String[] folderPath2)
	{
		// A null path never equals anything, not even another null path.
		if(folderPath1 == null || folderPath2 == null)
		{
			return false;
		}
		
		//Always return false if the paths are different lengths.
		if(folderPath1.length != folderPath2.length)
		{
			return false;
		}

		int len = folderPath1.length;
		for(int i = 0; i < len; i++)
		{
			String folder1 = folderPath1[i];
			String folder2 = folderPath2[i];
			
			//Null folders in the first path are not compared.
			if(folder1 == null)
			{
				// A null entry in the first path matches any entry at that position, but a null in
				// the second path only matches such a null. So {null, "b"} equals {"x", "B"}, but
				// {"x", "B"} does not equal {null, "b"}.
				continue;
			}
			
			if(folder1.equalsIgnoreCase(folder2) == false)
			{
				return false;
			}
		}
				
		return true;
	}

	
	
	/**
	 * Compares two path Lists and determines if they are equal.
	 * The comparisons are case-insensitive.
	 * 
	 * @param folderPath1 path 1 for the compare.
	 * @param folderPath2 path 2 for the compare.
	 * @return true if path is equal, false if not.
	 */
	static public boolean arePathsEqual(List folderPath1, List folderPath2)
	{
		if(folderPath1 == null || folderPath2 == null)
		{
			return false;
		}
		
		//Always return false if the paths are different lengths.
		if(folderPath1.size() != folderPath2.size())
		{
			return false;
		}

		int len = folderPath1.size();
		for(int i = 0; i < len; i++)
		{
			// Elements must be Strings, or the cast throws ClassCastException.
			String folder1 = (String)folderPath1.get(i);
			String folder2 = (String)folderPath2.get(i);
			
			//Null folders in the first path are not compared.
			if(folder1 == null)
			{
				continue;
			}
			
			if(folder1.equalsIgnoreCase(folder2) == false)
			{
				return false;
			}
		}
				
		return true;
	}
	

	/**
	 * Tests whether parentPath is a prefix of childPath. Unlike arePathsEqual, elements are
	 * compared case-sensitively, and equal paths count as parent and child. Example: {"a","b","c"}
	 * is a child of {"a","b"} but not of {"A","b"}. A null element in parentPath throws
	 * NullPointerException.
	 */
	public static boolean isChildOf(List childPath, List parentPath)
		{
		if(childPath == null || parentPath == null)
			{
			return false;
			}
		
		//Every node is a child of the root.
		int length = parentPath.size();
		if(length == 0)
			{
			return true;
			}
		
		if(length > childPath.size())
			{
			return false;
			}
		
		for(int i = 0; i < length; i++)
			{
			if(parentPath.get(i).equals(childPath.get(i)) == false)
				{
				return false;
				}
			}
		
		return true;
		}
	

	/**
	 * Verifies that the proposed child's name and type are not
	 * duplicated among the parent's current child nodes.
	 *  
	 * @param parentNode the parent node being checked.
	 * @param childName the proposed name for the new child node.
	 * @param childType the metadata type of the new child node.
	 * @return true if the child name is not a duplicate, false if it is.
	 */
	static public boolean isUnique(MetadataNodeInterface parentNode, String childName,
		String childType)
	{
		// A missing or non-folder parent cannot hold conflicting children, so any name counts as
		// unique.
		if(parentNode == null || parentNode.isFolder() == false)
		{
			return true;
		}
		
		// Make sure this parent node does not already contain a node
		// with the specified child's name and type.
		if(parentNode.getChildCount() > 0)
		{						
			Iterator iter = parentNode.getChildren().iterator();
			while(iter.hasNext())
			{
				MetadataNodeInterface node = (MetadataNodeInterface)iter.next();
				//If the types match and the proposed child node
				//name matches one of the parent's child nodes, the name is not unique.
				if(node.getType().equalsIgnoreCase(childType) == true &&
					node.getName().equalsIgnoreCase(childName) == true)
				{
					return false;
				}
			}
		}
		
		return true;
	}

	
    /**
     * Walks down one name per path element, ignoring case and taking the first match at each
     * level. An empty path returns rootNode itself.
     */
    static public MetadataNodeInterface findNodeByPath(String[] path, MetadataNodeInterface rootNode)
	{
    	MetadataNodeInterface currentNode = rootNode;
    	int length = path.length;
    	for(int i = 0; i < length; i++)
    	{
    		String folderName = path[i];
    		MetadataNodeInterface childNode = findChildNode(currentNode, folderName);
    		if(childNode == null)
    		{
    			return null;
    		}
    		
    		//Change the direction of the search down.
    		currentNode = childNode;
    	}
    	
    	return currentNode;
	}
	
    
    
    private static MetadataNodeInterface findChildNode(MetadataNodeInterface parentNode, String childName)
	{
		// A null element anywhere in the path makes the whole lookup return null.
		if(parentNode == null || childName == null)
		{
			return null;
		}
				
		List children = parentNode.getChildren();
		if(children != null && children.size() > 0)
		{
			Iterator iter = children.iterator();
			while(iter.hasNext())
			{
				MetadataNodeInterface node = (MetadataNodeInterface)iter.next();
				// When names collide ignoring case, the first child in list order wins.
				if(childName.equalsIgnoreCase(node.getName()))
				{
					return node;
				}				
			}
		}
		
		return null;
	}
	 
    
    
    
    /**
     * Returns the metadata node whose location matches the specified path.
     * 
     * Import nodes are matched by their original name rather than their
     * current name.
     * 
     * @param path the location of the node to find.  Each element in the path
     * represents a folder, ending with the object's name.
     * @param rootNode the starting point of the search, normally the root node
     * of the tree.
     * @return the metadata node with the desired path.
     */    
    static public MetadataNodeInterface findNodeByOriginalPath(String[] path, MetadataNodeInterface rootNode)
	{
    	MetadataNodeInterface currentNode = rootNode;
    	int length = path.length;
    	for(int i = 0; i < length; i++)
    	{
    		String folderName = path[i];
    		MetadataNodeInterface childNode = findOriginalChildNode(currentNode, folderName);
    		if(childNode == null)
    		{
    			return null;
    		}
    		
    		//Change the direction of the search down.
    		currentNode = childNode;
    	}
    	
    	return currentNode;
	}
	
    
    
    private static MetadataNodeInterface findOriginalChildNode(MetadataNodeInterface parentNode, String childName)
	{
		if(parentNode == null || childName == null)
		{
			return null;
		}
				
		List children = parentNode.getChildren();
		if(children != null && children.size() > 0)
		{
			Iterator iter = children.iterator();
			while(iter.hasNext())
			{
				MetadataNodeInterface node = (MetadataNodeInterface)iter.next();
				
				//Import nodes are compared by their original name, all other
				//nodes by their current name.
				if(node instanceof MetadataImportNodeInterface)
				{
					if(childName.equalsIgnoreCase(((MetadataImportNodeInterface)node).getOriginalName()) == true)
					{
						return node;
					}
				}
				else
				{
					if(childName.equalsIgnoreCase(node.getName()) == true)
					{
						return node;
					}
				}
			}
		}
		
		return null;
	}
	 
}
