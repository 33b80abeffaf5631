/*
 * Shows a read-only summary of what the export will write. When the wizard moves data into the
 * view, the panel asks the wizard's export handler for its items and types and formats them
 * through LoggingUtil. It then fills a scrolling monospaced text area with the target file path
 * followed by that listing, or with a "no objects selected" message when the listing is empty.
 * Saving back to the model does nothing.
 */
package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.promotion.ExportOperationInterface;
import com.ralnoro.metadata.promotion.LoggingUtil;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;

public class ExportSummaryPanel extends WsDescriptionWizardTab 
{
    public static final String PANEL_NAME = "SummaryPanel";
    public static final String PANEL_TITLE = RB.getStringResource("ExportSummaryPanel.Title.txt");

    /**
     * Lines in the summary are joined with CR-LF on every platform.
     */
    private final static String NEW_LINE = "\r\n";

    private ExportWizardInterface _wizard;
    private WATextArea _summaryTextArea;
    private JScrollPane _scrollPane;
	
    /**
     * Constructor.
     *
     * @param wizard Main reference to the wizard.
     */
    public ExportSummaryPanel(ExportWizardInterface wizard) {
        _wizard = wizard;
        initialize();
        layoutWidgets();
    }
	
    /**
     * Initializes widgets for this panel.
     */
    public void initialize() {
    	// Setup help button
    	setHelpProduct("promotion");
    	setHelpTopic("exp_summarywin");
    	
    	setDescription(RB.getStringResource("ExportSummaryPanel.Description.txt"));
        
        _summaryTextArea = new WATextArea();
        _summaryTextArea.setMargin(new Insets( 5, 5, 5, 5 ));
        _summaryTextArea.setEditable(false);
        _summaryTextArea.setBackground(null);
        _summaryTextArea.setBehavior(1);
        Font fnt = _summaryTextArea.getFont();
        // The area keeps its default style but uses a monospaced face one point smaller, so a
        // 12-point default becomes 11-point Monospaced.
        fnt = new Font("Monospaced", fnt.getStyle(), fnt.getSize() - 1);
        _summaryTextArea.setFont(fnt);               
        _scrollPane = new JScrollPane(_summaryTextArea);
    }

    /**
     * Lays out widgets for the panel.
     */
    public void layoutWidgets() {
    	setLayout(new GridBagLayout());

	    // General summary information
        add(_scrollPane, new GridBagConstraints
        		(1, 0, GridBagConstraints.REMAINDER, 1, 1.0, 0.5, 
        				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, LayoutConstants.EMPTY_INSETS, 0, 0));
    }

    /**
     * Only the model-to-view direction does any work. The area is not editable, so saving always
     * reports success.
     */
    public boolean doDataExchange(boolean bSaveToModel) {
        if (!bSaveToModel)
        	moveDataToView();
        return true;
    }

    /**
     * Move data from model to view and stores it in a text area field.
     */
    public void moveDataToView() {
    	ExportOperationInterface exportOperation = _wizard.getExportHandler();
        String displayText = 
        	LoggingUtil.displayExportedObjects(exportOperation.getExportItems(), exportOperation.getTypes(), false);
        
        StringBuffer sb = new StringBuffer();
        // An empty formatted listing is treated as nothing selected, and the export file is not
        // read in that case.
        if (displayText.length() == 0) {
        	sb.append(NEW_LINE);
        	sb.append(RB.getStringResource("ExportSummaryPanel.NoObjectsSelected.txt"));
        }
        else {
        	// getExportFile() is dereferenced without a null check, so a non-empty listing assumes
        	// the handler already has a target file.
        	String fileName = _wizard.getExportHandler().getExportFile().getAbsolutePath();
        	sb.append(RB.getStringResource("ExportSummaryPanel.ExportObjects.txt"));
        	sb.append(NEW_LINE);
        	sb.append(fileName);
        	sb.append(NEW_LINE);
        	sb.append(NEW_LINE);
        	sb.append(RB.getStringResource("ExportSummaryPanel.ObjectsIncluded.txt"));
        	sb.append(NEW_LINE);
        	sb.append(displayText);
        }
        _summaryTextArea.setText(sb.toString());
        // Resets the caret after setText so the view opens at the top of the summary.
        _summaryTextArea.setCaretPosition(0);
    }
}
