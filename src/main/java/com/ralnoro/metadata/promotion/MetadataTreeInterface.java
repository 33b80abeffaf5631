package com.ralnoro.metadata.promotion;

import java.util.Map;

/**
 * Interface that encapsulates a tree of metadata folders and objects.  This
 * interface provides access to the tree data as well as BIP-specific
 * lookup convenience methods.
 */
public interface MetadataTreeInterface
{
	/**
	 * String constant for the root of the "SAS Folders" folder tree.
	 */
	public static final String SAS_FOLDERS_ROOT = "SAS Folders";

	/**
	 * String constant for the hidden root node of the metadata tree.
	 */
	public static final String HIDDEN_ROOT = "ROOT";

	
	/**
	* Returns a Map containing all of the PromotionItems being imported into the
	* target environment.  The map is keyed by metadata objects IDs.
	* 
	* @return the list of metadata objects selected for import.
	*/
	public Map getPromotionItems();
	
	
	/**
	 * The virtual root node of this metadata tree.
	 * @return the root node of this tree.
	 */
	public MetadataNodeInterface getRootNode();
}
