package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.promotion.ExportItemInterface;
import com.ralnoro.metadata.promotion.ExportOperationInterface;
import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;

import javax.swing.JPanel;

/**
 * Interface for providing options panels for export and import operations.
 */
public interface PromotionOptionsInterface{
  
    /**
     * Method used to return the options panel for the export operation.
     * 
     * @param items the objects that are being exported.
     * @param op the {@link ExportOperationInterface} object responsible for collecting data
     *           from the panel.
     * @return the JPanel with the options panel for the objects being exported.
     */
    JPanel getOptionsPanel(ExportItemInterface[] items, ExportOperationInterface op);

    /**
     * Method used to return the options panel for the import operation.
     * 
     * @param items the objects that are being imported.
     * @param op the {@link ImportOperationInterface} object responsible for collecting data
     *           from the panel.
     * @return the JPanel with the options panel for the objects being imported.
     */
    JPanel getOptionsPanel(ImportItemInterface[] items, ImportOperationInterface op);

    /**
     * Method used when saving the wizard settings.
     */
    void saveSettings();
}
