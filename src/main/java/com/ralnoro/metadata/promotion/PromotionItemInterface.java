package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.util.UsageVersion;

import java.util.List;

/**
 * An item that takes part in a promotion.
 */
public interface PromotionItemInterface extends SimpleLogicalObjectInterface {
	
	/**
	 * Used to obtain the source path of the object in the metadata repository.
	 * @return the source path of the object
	 */
	String[] getSourcePath();
	/**
	 * @return true if the object has been orphaned
	 */
	boolean isOrphaned();
	
	/**
	 * gets the description that is attached to the object's base metadata (the
	 * description attribute)
	 * @return The description attribute associated with this object in metadata 
	 */
	String getDescription();
	/**
	 * @return the usage version of the object
	 */
	UsageVersion getUsageVersion();
	
	/**
	 * @return null or a List of all the connectionpoints associated with this object
	 */
	List getConnectionPoints();
	
	/**
	 * @return user-based object
	 */
	Object getUserObject();
	
	/**
	 * If the user wants to store information about this object
	 * 
	 * @param userObject 
	 */
	void setUserObject(Object userObject);
	
	/**
	 * gets a List of nested PromotionItemInterfaces from this object.
	 * @return List of all nested PromotionItemInterfaces
	 */
	List getNestedItems();
	/**
	 * @return true if this item has nested items
	 */
	boolean containsNestedItems();
}
