/*
 * Metal look-and-feel combo box UI whose popup is built by EnhancedComboBox.createPopup; createUI
 * gives each component its own new instance.
 */
package com.ralnoro.metadata.promotion.visuals.connections;

class MetalEnhancedComboBoxUI extends javax.swing.plaf.metal.MetalComboBoxUI
{
    public MetalEnhancedComboBoxUI()
    {
    }

    public static javax.swing.plaf.ComponentUI createUI(javax.swing.JComponent c)
    {
        return new MetalEnhancedComboBoxUI();
    }

    protected  javax.swing.plaf.basic.ComboPopup createPopup()
    {
        return EnhancedComboBox.createPopup(comboBox);
    }
}
