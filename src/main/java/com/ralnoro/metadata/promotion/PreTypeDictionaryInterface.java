package com.ralnoro.metadata.promotion;

/**
 * This interface is used when the PreTypeDictionary must provide two types.
 * For some import operations two types may be required to load the metadata. 
 * This interface allows the client to identify this integration point.
 * 
 */
public interface PreTypeDictionaryInterface {
	/**
	 * Gets the previous type name, used when an old metadata type is
	 * loaded into more current types.
	 * @return The previous type name.
	 */
	public String getPreviousTypeName();	
}
