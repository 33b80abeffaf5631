package com.ralnoro.metadata.promotion.visuals.connections;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Use this class to get the localized resource values from a resource bundle.
 */
public final class RB extends RBBase {
	/**
	 * One shared instance serves all the static lookups below.
	 */
	private static RB rb = new RB();

	/** Construct
	 */
	public RB() {
		// Strings come from the bundle named "Resources" through RBBase.
		super("Resources");
	}

	/**
	 * Get a string resource using the specified class and a key.
	 * 
	 * @param classKey The name of class to use for compact resource keys.
	 * @param subKey The name of the sub-key to find.
	 * @return String The string value of the resource bundle item key.
	 */
	public static String getStringResource(String classKey, String subKey) {
		// The two keys are joined with no separator, so classKey must already end in the separator
		// it needs, e.g. "SecurityConnectionPanel." plus "Title.txt".
		return rb._getStringResource(classKey + subKey);
	}

	/**
	 * Get a string resource using the specified class and a key.
	 * 
	 * @param classKey The name of class to use for compact resource keys.
	 * @param subKey The name of the sub-key to find.
	 * @param locale Locale to load the resources with
	 * @return String The string value of the resource bundle item key.
	 */
	public static String getStringResource(String classKey, String subKey, Locale locale) {
		return (rb._getStringResource(classKey + subKey, locale));
	}

	/**
	 * Get a string resource using the resource bundle.
	 * 
	 * @param key The key to find.
	 * @return String The string value of the resource bundle item key.
	 */
	public static String getStringResource(String key) {
		return rb._getStringResource(key);
	}

	/**
	 * Get a string resource using the resource bundle.
	 * 
	 * @param key The key to find.
	 * @param locale Locale to load the resources with
	 * @return String The string value of the resource bundle item key.
	 */
	public static String getStringResource(String key, Locale locale) {
		return (rb._getStringResource(key, locale));
	}

	/**
	 * Retrieve the properties from the resource file
	 * 
	 */
	public static ResourceBundle getResources() {
		return rb._getResources();
	}
}
