package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.promotion.ExportHandler;

/**
 * This interface provides a handle to the calling TreeContext or panel for retrieving
 * Wizard data and closing the wizard.
 * <br>
 *  
 */
public interface ExportWizardInterface extends
        PromotionWizardInterface
{
    /**
     * Key for filter settings held in the export wizard's data.
     */
    public static final String FILTERS = "FILTERS";

    /**
     * Retrieves the export handler.
     * 
     * @return ExportHandler
     */
    public ExportHandler getExportHandler();


}
