package com.ralnoro.metadata.promotion;

import java.util.List;

/**
 * Allows objects that have other registered metadata objects to return a list
 * of them.
 */
public interface DependentObjectsProviderInterface {

	/**
	 * Returns a list of objects related to this object.
	 * 
	 * @return the related objects
	 */
	public List getDependentObjects();
}
