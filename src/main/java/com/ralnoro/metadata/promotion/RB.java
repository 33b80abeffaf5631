package com.ralnoro.metadata.promotion;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Resource bundle access class.
 */
public final class RB extends RBBase {

  /**
   * Class instance.
   */
  private static RB rb = new RB();

  /**
   * Class Constructor.
   */
  public RB() {
    // "Resources" is the base name of the bundle that RBBase loads for every lookup in this class.
    super("Resources");
  }

  /**
   * Get a String from a two part resource id.
   *
   * @param classKey -
   *            first part of the resource key
   * @param subKey -
   *            second part of the resource key
   * @return String - Resource
   */
  public static String getStringResource(String classKey, String subKey) {
    // The two parts are joined with nothing between them, so the caller must supply any separator
    // inside classKey or subKey.
    return rb._getStringResource(classKey + subKey);
  }

  /**
   * Get a String resource given a two part resource id and a Locale.
   *
   * @param classKey -
   *            first part of the resource key
   * @param subKey -
   *            second part of the resource key
   * @param locale -
   *            locale to lookup
   * @return String - Resource
   */
  public static String getStringResource(String classKey, String subKey,
      Locale locale) {
    return rb._getStringResource(classKey + subKey, locale);
  }

  /**
   * Get a String from a one part resource id.
   *
   * @param key -
   *            resource key
   *
   * @return String - Resource
   */
  public static String getStringResource(String key) {
    return rb._getStringResource(key);
  }

  /**
   * Get a String resource given String resource key and a Locale.
   *
   * @param key -
   *            resource key
   * @param locale -
   *            locale to lookup
   * @return String - Resource.
   */
  public static String getStringResource(String key, Locale locale) {
    return rb._getStringResource(key, locale);
  }

  /**
   * Get the resource bundle used by this class.
   *
   * @return ResourceBundle - Resources.
   */
  public static ResourceBundle getResources() {
    return rb._getResources();
  }

}
