package com.ralnoro.metadata.promotion.visuals;

/** This class displays an interface for viewing the 'Used By' relationship of the packages
  - objects being promoted.
  */

public class UsedByPanel extends com.ralnoro.metadata.promotion.visuals.DependenciesPanel
{
//////////
// Methods
//////////


   /**      Constructor.
   @param   listener - the dependencies panel's event handler.
   @param   exportOperation - the export operation

   */

   public UsedByPanel(com.ralnoro.metadata.promotion.visuals.DependenciesListener listener
                      ,com.ralnoro.metadata.promotion.ExportOperationInterface exportOperation)
   {
      // All behaviour comes from DependenciesPanel; this class only supplies the label texts and
      // the dependency type.
      super(listener, exportOperation);
   }



   //////////////////////////////////////
   // DependenciesPanel Abstract Methods
   //////////////////////////////////////

   /** Overridden.  Return the label that will display the panel's UI type.

   @return the string for the UsedByPanel label.
   */
   public String getLabel()
   {
      return com.ralnoro.metadata.promotion.visuals.RB.getStringResource("UsedByPanel.Label.txt");
   }

   /////////////////////////////
   // Specialized Panel Methods
   ////////////////////////////

   private static final String SELECT_ITEM_LABEL =
      com.ralnoro.metadata.promotion.visuals.RB.getStringResource("UsedByPanel.SelectItem.txt");
   /**
    * Both labels are looked up once, when the class loads, so changing the locale later does not
    * change them.
    */
   private static final String NOT_AVAILABLE_LABEL =
      com.ralnoro.metadata.promotion.visuals.RB.getStringResource("UsedByPanel.NotAvailable.txt");

/** Defines the label string on the Used By tab.
 @param displayNAInfo - true if "not available" information should be displayed
 */
   protected void displayLabel(boolean displayNAInfo)
   {
   	// Chooses the not-available text when requested and otherwise prompts the user to select an
   	// item.
   	displayLabel(displayNAInfo ? NOT_AVAILABLE_LABEL : SELECT_ITEM_LABEL);
   }

   /** Overridden. Return dependency type associated with the panel

   @return the dependency type.
   */

   protected int getDependencyType()
   {
      // The dependency type value for the Used By view. Other DependenciesPanel subclasses use
      // their own values.
      return 1;
   }

}
