/*
 * Static lookups of localized strings from the "Resources" bundle, all going through one shared RB
 * instance that is created when the class loads.
 */
package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

public final class RB extends RBBase {
    private static RB rb = new RB();

    public RB() {
        super("Resources");
    }

    /**
     * The two key parts are joined with no separator, so ("A.", "Title") looks up "A.Title".
     */
    public static String getStringResource(String classKey, String subKey) {
        return rb._getStringResource(classKey + subKey);
    }

    public static String getStringResource(String classKey, String subKey, Locale locale) {
        return rb._getStringResource(classKey+subKey, locale);
    }

    public static String getStringResource(String key) {
        return rb._getStringResource(key);
    }

    public static String getStringResource(String key, Locale locale) {
        return rb._getStringResource(key, locale);
    }

    /**
     * Returns the whole bundle, which callers pass to Message.format for messages that take
     * arguments.
     */
    public static ResourceBundle getResources() {
        return rb._getResources();
    }
}
