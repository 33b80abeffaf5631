package com.ralnoro.metadata.promotion;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class that track missing URL-based resources during the a PromotionItem transport.
 * 
 */
public class MissingResourceHandler
{
	/**
	 * Map of resource paths to the missing resource objects tracked
	 * by this handler.
	 */
	private Map _resourceMap;
	
	/**
	 * Constructor
	 */
	public MissingResourceHandler()
	{
		// A LinkedHashMap keeps resources in the order they were first reported, and
		// getMissingResources exposes that order.
		_resourceMap = new LinkedHashMap();		
	}

	/**
	 * Convenience method that creates a MissingResourceInterface object and adds
	 * it to list of objects tracked by this object if it is not already in the list.
	 * If it is already in the list, then it is returned without modification.
	 * 
	 * @param resourceType the resource type of the object to add.
	 * @param resourcePath the path of the object to add.
	 * 
	 * @return the created missing resource object.
	 */
	public MissingResourceInterface createMissingResource(String resourceType,
		String resourcePath)
	{
		// The lookup uses the path alone. A later call with the same path but a different type
		// returns the first object, which keeps its original type.
		MissingResourceInterface missingResource = (MissingResourceInterface)_resourceMap.get(resourcePath);
		if(missingResource != null)
		{
			return missingResource;
		}
		
		missingResource = new MissingResource(resourceType, resourcePath);
		_resourceMap.put(resourcePath, missingResource);
		
		return missingResource;
	}
	
	/**
	 * Returns the missing resource object corresponding to the resource
	 * path specified.  Returns null if it doesn't exist.
	 * 
	 * @param resourcePath the path of the missing resource.
	 * @return the object with the specified path.
	 */
	public MissingResourceInterface getMissingResource(String resourcePath)
	{
		return (MissingResourceInterface)_resourceMap.get(resourcePath);
	}
	
	/**
	 * Return the Map of all missing resource objects.
	 * The map key is the missing resource object's path.
	 * 
	 * @return the Map of missing resources.
	 */
	public Map getMissingResources()
	{
		// The live map is returned, so changes made through it change what this handler tracks.
		return _resourceMap;

	}
	
	/**
	 * Removes the specified missing resource.
	 * @param resourcePath the missing resource to remove.
	 */
	public void removeMissingResource(String resourcePath)
	{
		_resourceMap.remove(resourcePath);
	}
	
	/**
	 * Returns true if this handler is already tracking the specified missing resource.
	 * @param resourcePath the missing resource being tracked.
	 * @return whether or not this handler is already tracking the specified missing resource.
	 */
	public boolean containsResource(String resourcePath)
	{
		// A path mapped to a null value still counts as contained here, while getMissingResource
		// returns null for it.
		return _resourceMap.containsKey(resourcePath);
	}
	
	/**
	 * Returns the number of missing resources being tracked by this handler. 
	 * 
	 * @return the number of resources in the missing resources list.
	 */
	public int getResourceCount()
	{
		return _resourceMap.size();
	}
	
	
	/**
	 * Clears out this object's list of missing resources.
	 */
	public void clearResources()
	{
		_resourceMap.clear();
	}
}
