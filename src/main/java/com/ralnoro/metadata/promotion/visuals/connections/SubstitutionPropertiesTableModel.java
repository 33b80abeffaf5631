/*
 * Feeds a properties table with one row for a substitution's name and a second row for its
 * context, added only when the properties give a localized context name. initializeProperties
 * fills the entries map from the properties passed to the constructor. setSourceProperties then
 * fills source values from a SubstitutionInterface, and setTargetProperties fills the target name
 * from a String. Both look entries up and skip any that are absent, so calling them before
 * initializeProperties changes nothing.
 */
package com.ralnoro.metadata.promotion.visuals.connections;

import com.ralnoro.metadata.promotion.SubstitutionInterface;
import com.ralnoro.metadata.promotion.SubstitutionPropertiesInterface;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

/**
 * Properties table model that shows information about a substitution (its name & context)
 */
public class SubstitutionPropertiesTableModel extends AbstractPropertiesTableModel {
	// keys for the properties displayed in the table...
	private static final String PROPERTY = "PROPERTY";
	private static final String CONTEXT = "CONTEXT";

	/**
	 * Stays false until initializeProperties runs, so an earlier setSourceProperties call leaves
	 * the context row untouched.
	 */
	private boolean _displayContext = false;
	private SubstitutionPropertiesInterface _properties;

	public SubstitutionPropertiesTableModel(SubstitutionPropertiesInterface properties) {
		_properties = properties;
	}

	protected void initializeProperties() {
		_propertyEntries.put(PROPERTY, new AbstractPropertiesTableModel.PropertyEntry(_properties.getLocalizedSubstitutionName()));
		_displayContext = (_properties.getLocalizedContextName() != null);
		if (_displayContext)
			_propertyEntries.put(CONTEXT, new AbstractPropertiesTableModel.PropertyEntry(_properties.getLocalizedContextName()));
	}

	/**
	 * Any source that is not a SubstitutionInterface is ignored and leaves every entry as it was.
	 */
	protected void setSourceProperties(Object source) throws MdException, RemoteException {
		if (source instanceof SubstitutionInterface) {
			SubstitutionInterface sub = (SubstitutionInterface) source;
			AbstractPropertiesTableModel.PropertyEntry propEntry = (AbstractPropertiesTableModel.PropertyEntry) _propertyEntries.get(PROPERTY);
			if (propEntry != null) {
				propEntry.setSourceValue(sub.getSourceValue());
			}
			AbstractPropertiesTableModel.PropertyEntry contextEntry = (AbstractPropertiesTableModel.PropertyEntry) _propertyEntries.get(CONTEXT);

			// update context values...
			if (_displayContext && contextEntry != null) {
				String value = sub.getContextValue();
				// A null context value is shown as the RB unspecified text, so the cell never
				// holds null.
				contextEntry.setSourceValue((value == null) ? RB.getStringResource("SubstitutionPropertiesTableModel.Unspecified.txt")
						: value);
				String targetContextValue = sub.getTargetContextValue();
				// The target context is read from the same substitution object here, not from
				// setTargetProperties.
				contextEntry.setTargetValue((targetContextValue == null) ? RB
						.getStringResource("SubstitutionPropertiesTableModel.Unspecified.txt") : targetContextValue);
			}
		}
	}

	protected void setTargetProperties(Object target) throws MdException, RemoteException {
		// Only the name row receives a target value; targets that are not Strings are ignored.
		if (target instanceof String) {
			AbstractPropertiesTableModel.PropertyEntry propEntry = (AbstractPropertiesTableModel.PropertyEntry) _propertyEntries.get(PROPERTY);
			if (propEntry != null) {
				propEntry.setTargetValue((String) target);
			}
		}
	}

}
