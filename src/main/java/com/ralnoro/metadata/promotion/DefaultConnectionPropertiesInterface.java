/*
 * Declares three string constants, PROP_NAME, PROP_DESC and PROP_PATH, for implementers to share.
 */
package com.ralnoro.metadata.promotion;

public interface DefaultConnectionPropertiesInterface {
    public static final String PROPERTY_NAME = "PROP_NAME";
    public static final String PROPERTY_DESC = "PROP_DESC";
    public static final String PROPERTY_PATH = "PROP_PATH";    
}
