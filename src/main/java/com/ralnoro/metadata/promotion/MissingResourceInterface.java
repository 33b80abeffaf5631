package com.ralnoro.metadata.promotion;

import java.util.List;

/**
 * Interface that represents a URL-based resource that was referenced during an
 * import, but was not found when the import was executed.  
 */
public interface MissingResourceInterface
{
	/**
	 * Returns the metadata type associated with this missing resource.
	 * 
	 * @return the metadata type.
	 */
	public String getType();
	
	/**
	 * Returns the URL for the un-resolved resource.
	 * 
	 * @return the URL for the un-resolved resource.
	 */
	public String getPath();
	
	/**
	 * List of ImportItemInterface objects that reference this missing element.
	 * @return the list of dependent objects.
	 */
	public List getDependentObjects();

	/**
	 * Adds the specified ImportItemInterface object to the list
	 * of dependent objects.
	 * @param importItem the dependent ImportItemInterface object to add.
	 */
	public void addDependentObject(ImportItemInterface importItem);

	/**
	 * Adds the specified ImportItemInterface objects to the list
	 * of dependent objects.
	 * @param importItems the dependent ImportItemInterface objects to add.
	 */
	public void addDependentObjects(List importItems);
	
	
	/**
	 * Removes the specified ImportItemInterface object from the list
	 * of dependent objects.
	 * @param importItem the dependent ImportItemInterface object to remove.
	 */
	public void removeDependentObject(ImportItemInterface importItem);	
}
