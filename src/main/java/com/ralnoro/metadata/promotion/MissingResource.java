package com.ralnoro.metadata.promotion;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of MissingResourceInterface to wrap missing URL resources.
 */
public class MissingResource implements MissingResourceInterface
{
	private String _type;
	private String _path;
	/**
	 * Import items in insertion order, without duplicates as judged by equals.
	 */
	private List _dependentObjects;
	
	/**
	 * Constructor.  
	 * 
	 * @param type the resource type of this missing resource.
	 * @param path the path to this missing resource.
	 */
	public MissingResource(String type, String path)
	{
		_type = type;
		_path = path;
		_dependentObjects = new ArrayList();
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.metadata.promotion.MissingResourceInterface#getType()
	 */
	public String getType()
	{
		return _type;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.metadata.promotion.MissingResourceInterface#getPath()
	 */
	public String getPath()
	{
		return _path;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.metadata.promotion.MissingResourceInterface#getDependentObjects()
	 */
	public List getDependentObjects()
	{
		return _dependentObjects;
	}
	
	

	/* (non-Javadoc)
	 * @see com.ralnoro.metadata.promotion.MissingResourceInterface#addDependentObject(com.ralnoro.metadata.promotion.ImportItemInterface)
	 */
	public void addDependentObject(ImportItemInterface importItem)
	{
		// Duplicates are skipped, so adding the same item twice leaves one entry.
		if(_dependentObjects.contains(importItem) == false)
		{
			_dependentObjects.add(importItem);
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.ralnoro.metadata.promotion.MissingResourceInterface#addDependentObjects(java.util.List)
	 */
	public void addDependentObjects(List importItems)
	{
		int length = importItems.size();		
		for(int i = 0; i < length; i++)
		{
			Object obj = importItems.get(i);
			// Entries that are not import items are ignored; a null list throws
			// NullPointerException.
			if(obj instanceof ImportItemInterface)
			{
				addDependentObject((ImportItemInterface)obj);
			}
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.ralnoro.metadata.promotion.MissingResourceInterface#removeDependentObject(com.ralnoro.metadata.promotion.ImportItemInterface)
	 */
	public void removeDependentObject(ImportItemInterface importItem)
	{
		// Removes the first equal entry; since adds skip duplicates, there is at most one.
		_dependentObjects.remove(importItem);
	}
}
