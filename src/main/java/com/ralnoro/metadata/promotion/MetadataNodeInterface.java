package com.ralnoro.metadata.promotion;

import java.util.List;

/**
 * A node in the metadata folder tree. Folders hold child nodes and objects are leaves. getPath
 * leaves out the node's own name, while getAbsolutePath ends with it. For an object "c" under
 * folders "a" and "b", the path is {..., "a", "b"} and the absolute path is {..., "a", "b", "c"}.
 * The object ID, type and promotion item may be null for virtual folders, and getChildren may
 * return null, so callers check for null before iterating.
 */
public interface MetadataNodeInterface
{
	/**
	 * Convenience method for checking if this node is a leaf node.
	 * 
	 * @return true if the node is an object or a folder without child nodes.
	 */
	public boolean isLeaf();
	
	
	/**
	 * Convenience method for checking if this node represents a metadata
	 * folder or not.
	 * 
	 * @return true if the node is a folder, false if it is an object.
	 */
	public boolean isFolder();

	/**
	 * Returns the metadata type of this node.
	 * 
	 * @return the metadata type of this node.
	 */
	public String getType(); 

	/**
	 * Returns the name of this node.
	 * 
	 * @return the name of this node.
	 */
	public String getName();
	
	/**
	 * The metadata ID for this node.  If this represents a virtual
	 * folder, then it will be null.
	 * 
	 * @return String the metadata ID for this node.
	 */
	public String getObjectID();
	
	/**
	 * Returns the parent node of this node.
	 * @return the parent node.
	 */
	public MetadataNodeInterface getParent();

	/**
	 * Returns the list of child nodes of this node.
	 * 
	 * @return the list of child nodes, or null if this node has none.
	 */
	public List getChildren();
	
	/**
	 * Returns the total count of child nodes of this node.
	 * 
	 * @return the total count of child nodes.
	 */
	public int getChildCount();
	
	/**
	 * Returns the metadata PromotionItemInterface object associated with the node
	 * or null if the node is a virtual folder.
	 * 
	 * @return the metadata PromotionItem object associated with the node.
	 */
	public PromotionItemInterface getPromotionItem();
	
	/**
	 * Convenience method for determining if this tree node represents
	 * the root of the "SAS Folders" folder tree.
	 * 
	 * Returns true if this node is the root of the "SAS Folders" folder tree,
	 * false otherwise.
	 * @return true if this node is the root of the "SAS Folders" folder tree, false otherwise.
	 */
	public boolean isSASFoldersRoot();
	
	
	/**
	 * Convenience method for determining if this tree node represents a
	 * metadata object that is being promoted.
	 * 
	 * Returns true if the node represents a metadata object being promoted,
	 * false if the node is just a folder.
	 * @return true if the node represents a metadata object being promoted, false otherwise.
	 */
	public boolean isBeingPromoted();

	/**
	 * Returns an array containing the names of the folders in the path to this node.
	 * The first folder is the name of the root of this tree (typically \SAS Folders\).
	 * The last folder is the name of the parent folder of this node's metadata object.
	 * 
	 * @return the node path as a string array.
	 */
	public String[] getPath();

	/**
	 * An array containing the names of the folders in the path to this node.  The last
	 * folder is the name of this node's metadata object.
	 * 
	 * @return the node path as a string array.
	 */
	public String[] getAbsolutePath();

	
	/**
	 * The number of levels that this node is located below the root node
	 * of the SAS Folders tree folder hierarchy.  For example, a tree node with the
	 * absolute path "/a/b/c" would be 3 levels.
	 * The root folder node of this tree has the absolute path "/" and would be at level 0.
	 * 
	 * @return the number of levels that this node is located below the root folder node.
	 */
	public int getLevel();

	/**
	 * Adds the specified node to this node as a child node.
	 * The node being added must also have a PromotionItem associated with it.
	 * @param childNode the MetadataNodeInterface to add.
	 */
	public void addChild(MetadataNodeInterface childNode);
	
	/**
	 * Removes the specified node from this node's child nodes.
	 * @param childNode the MetadataNodeInterface to remove.
	 */
	public void removeChild(MetadataNodeInterface childNode);
}
