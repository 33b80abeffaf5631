package com.ralnoro.metadata.promotion.connections;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Resource class for the package.
 */
public final class RB extends RBBase
{
	/**
	 * Used to create the singleton.
	 */
	private static RB rb = new RB();

	/**
	 * Default Constructor
	 */
	public RB()
	{
		// All lookups through the static methods use this single instance bound to the "Resources"
		// bundle.
		super("Resources");
	}

	/**
	 * Gets a string from the resource bundle that is composed from the key values.
	 *
	 * @param classKey Partial key value representing the class or related category name.
	 * @param subKey Key for a specific string resource, appended to the class key.
	 */
	public static String getStringResource(String classKey, String subKey)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(classKey);
		sb.append(subKey);
		// The keys are joined with no separator, so a class key of "A." and subkey "B" look up
		// "A.B".
		return rb._getStringResource(sb.toString());
	}

	/**
	 * Gets a string from the resource bundle that is composed from the key values
	 * using the specified locale.
	 *
	 * @param classKey Partial key value representing the class or related category name.
	 * @param subKey Key for a specific string resource, appended to the class key.
	 */
	public static String getStringResource(String classKey, String subKey, Locale locale)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(classKey);
		sb.append(subKey);
		return rb._getStringResource(sb.toString(), locale);
	}

	/**
	 * Gets a string from the resource bundle.
	 */
	public static String getStringResource(String key)
	{
		return rb._getStringResource(key);
	}

	/**
	 * Gets a string from the resource bundle with the specified locale.
	 */
	public static String getStringResource(String key, Locale locale)
	{
		return rb._getStringResource(key, locale);
	}

	/**
	 * Gets the resource bundle.
	 */
	public static ResourceBundle getResources()
	{
		return rb._getResources();
	}
}
