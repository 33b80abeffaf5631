package com.ralnoro.metadata.promotion.visuals;

import javax.swing.JPanel;

/**
 * Base for the detail panels that show data for the chosen tree component.
 */
public abstract class AbstractPromotionPanel extends JPanel
{
    /**
     * Load data for the component.
     */
    public abstract void loadComponent(Object component, Object data);
    
    /**
     * Gets the label text for the panel..
     * 
     * @return the label
     */
    public abstract String getLabel();
}
