package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.workspace.WATransitionWizardModel;

/**
 * This class is an enhanced model of a Wizard Dialog.
 */
public class WizardModel extends WATransitionWizardModel {
   /**
    * Constructor.
    */
   public WizardModel() {
      super();
   }


   /**
    * Removes the panel from the panel Model.
    * @param panelName The name of the Panel to be removed from the Wizard.
    */
   public void removePanel(String panelName) {

      // The loop scans a snapshot array but removes by index from the live list, which is safe
      // only because it stops after the first match.
      Object[] panelArray = m_aoPanels.toArray();
      cWizardPanelInfo Panel;
      int index;
      int size = panelArray.length;

      // Cycle through the existing panels in the Wizard 
      // and remove the selected item from  the panelModel.
      for(index = 0; index < size; index++) {
         Panel = (cWizardPanelInfo)panelArray[index];
         // Only the first panel whose tab name matches is removed. An unknown name removes
         // nothing.
         if(Panel.getInfo().getTabName().equals(panelName)) {
            m_aoPanels.remove(index);
            break;
         }
      }
   }
}
