package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.workspace.WAWizardModel;

import javax.swing.JButton;

/**
 * Interface for communication between the wizard dialogs.  
 * 
 */
public interface PromotionWizardInterface {
    /** Wizard data key for the status. */
    public static String STATUS = "STATUS";
    /** Wizard data key for storing the name of the log file. */
    public static String LOGFILE = "LOGFILE";
    /** Wizard data key for the finish state. */
    public static String FINISH = "FINISH";
    
    /**
     * Retrieves the title of the dialog.
     * @return the title
     */
    public String getTitle();
    
    /**
     * Retrieves the description of the dialog.
     * @return the description
     */
    public String getDescription();
    
    
    /**
     * Retrieves the Promotion Wizard Model.
     * @return WAWizardModel Class Object
     */
    public WAWizardModel getWizardModel();
    
    
    /**
     * Method for adding stuff to the wizard data hash.
     * @return boolean return whether data value was added/inserted.
     */
    public boolean addWizardData(String key, Object value);
    
    
    /**
     * Method for replacing the value of wizard data hash.
     */
    public void replaceWizardData(String key, Object value);
    
    
    /** 
     * Retrieve the wizard data.
     * @param key the value key for the item.
     * @return the value for the object identified by the key.
     */
    public Object getWizardData(String key);
    
    
    /**
     * Method for removing an item from the wizard data hash.
     */
    public void removeWizardData(String key);
    
    /**
     * Returns a reference to the next button for the dialog.
     * @return a reference to the next button.
     */
    public JButton getNextButton();
    
    /**
     * Returns a reference to the back button for the dialog.
     * @return a reference to the back button.
     */
    public JButton getBackButton();
    
    
    /**
     * Returns a reference to the cancel button for the dialog.
     * @return a reference to the cancel button.
     */
    public JButton getCancelButton();
    
    
    /**
     * Returns a reference to the help button for the dialog.
     * @return a reference to the help button.
     */
    public JButton getHelpButton();
}
