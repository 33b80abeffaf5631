package com.ralnoro.metadata.promotion;

/**
 * Interface for types that provide a localized type name and a panel name.
 */
public interface PromptingTypeInterface {

	/**
	 * Gets the translated business object name.
	 * @return the localized object type name or null if the object
	 * does not have a translated type name.
	 */

	public String getLocalizedTypeName();

	/**
	 * Name of the panel associated with this type.
	 */
	public String getPanelName();

}
