/*
 * Windows combo box UI whose popup comes from EnhancedComboBox.createPopup instead of the default
 * popup.
 */
package com.ralnoro.metadata.promotion.visuals.connections;

import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Windows looking combo box that uses an EnhancedComboBoxPopup.
 */
class WindowsEnhancedComboBoxUI extends WindowsComboBoxUI {

	public WindowsEnhancedComboBoxUI() {
		super();
	}

	/**
	 * Static factory that Swing's UI lookup calls; it returns a new instance on each call.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new WindowsEnhancedComboBoxUI();
	}

	protected ComboPopup createPopup() {
		return EnhancedComboBox.createPopup(comboBox);
	}
}
