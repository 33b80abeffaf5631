/*
 * Motif look-and-feel combo box UI whose popup is built by EnhancedComboBox.createPopup; createUI
 * gives each component its own new instance.
 */
package com.ralnoro.metadata.promotion.visuals.connections;

class MotifEnhancedComboBoxUI extends com.sun.java.swing.plaf.motif.MotifComboBoxUI
{
    public MotifEnhancedComboBoxUI()
    {
    }

    public static javax.swing.plaf.ComponentUI createUI(javax.swing.JComponent c)
    {
        return new MotifEnhancedComboBoxUI();
    }

    protected  javax.swing.plaf.basic.ComboPopup createPopup()
    {
        return EnhancedComboBox.createPopup(comboBox);
    }
}
