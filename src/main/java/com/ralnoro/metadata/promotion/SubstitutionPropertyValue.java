/*
 * Holds one substitution entry: a property name, its value and an optional context value. A
 * PropertyMap can also be attached after construction with the setter.
 */
package com.ralnoro.metadata.promotion;

import com.ralnoro.storage.editableproperties.PropertyMap;

class SubstitutionPropertyValue {

    String _propertyName = null;
    String _propertyValue = null;
    String _contextValue = null;
    PropertyMap _propertyMap = null;

    public SubstitutionPropertyValue(String propertyName, String propertyValue, String contextValue) {
        super();
        _propertyName = propertyName;
        _propertyValue = propertyValue;
        _contextValue = contextValue;
    }

    public String getPropertyName() {
        return _propertyName;
    }

    public String getPropertyValue() {
        return _propertyValue;
    }

    public String getContextValue() {
        return _contextValue;
    }

    public void setAssociatedPropertyMap(PropertyMap map) {
        _propertyMap = map;
    }

    public PropertyMap getAssociatedPropertyMap() {
        return _propertyMap;
    }

    /**
     * Prints the value followed by the context in parentheses: value "abc" with context "dev"
     * gives "abc (dev)". A null context adds nothing, and a null value is appended by StringBuffer
     * as "null".
     */
    public String toString() {
        return (new StringBuffer()).append(_propertyValue).append(_contextValue == null ? "" : (new StringBuffer(" (")).append(_contextValue).append(")").toString()).toString();
    }
}
