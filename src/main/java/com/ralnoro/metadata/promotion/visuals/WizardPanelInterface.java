package com.ralnoro.metadata.promotion.visuals;

/**
 * This class is meant to provide some standard functions that all wizard panels should support.
 */
public interface WizardPanelInterface {
   /**
    * The attribute name used to store the next transition when setting and getting data.
    */
   public static final String NEXT_TRANSITION="NEXT";
   /**
    * The transition value used to indicate no transition.
    */
   public static final String EMPTY_TRANSITION="";

   /**
    * Returns the name of the Wizard Panel
    */
   String getPanelName();

   /**
    * Returns the title of this wizard panel.
    */
   String getPanelTitle();

}
