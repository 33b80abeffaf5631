/*
 * Builds the read-only review page shown before an import, paste or promote runs. Each time the
 * page is loaded (doDataExchange with false), it fetches the wizard's import handler and writes a
 * text report. For plain imports the report starts with the package file name. It then holds
 * either the selected objects followed by the connection mapping text, or a "nothing selected"
 * message. In the empty case it also disables Next, so the wizard cannot move forward.
 */
package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.LoggingUtil;
import com.ralnoro.metadata.promotion.PromotionUtil;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.text.Message;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ImportSummaryPanel extends WsDescriptionWizardTab implements WizardPanelInterface
{
	public static final String PANEL_NAME = "ImportSummary";		
	private static final String PANEL_TITLE = RB.getStringResource("ImportSummaryPanel.Title.txt");
	/**
	 * CR LF break placed between the report's lines and sections.
	 */
	private static final String NEW_LINE = "\r\n";

    private ImportWizardInterface _wizard;
	/**
	 * Fetched again from the wizard on each load, not kept from construction.
	 */
	private ImportOperationInterface _importHandler;
	private WATextArea _summaryTextArea;
	private JScrollPane _scrollPane;
	
	public ImportSummaryPanel(ImportWizardInterface wizard)
	{
		_wizard = wizard;
		initialize();
		layoutWidgets();		
	}
	
    /**
     * @return a String representing the panel title.
     */	
	public String getPanelTitle()
	{
		return PANEL_TITLE;
	}
	
	/**
	 * Returns the panel name.
	 */
	public String getPanelName()
	{
		return PANEL_NAME;
	}
	
	public void initialize()
	{
		setHelpProduct("promotion");

		// The wizard's class, not the promotion type, picks the help topic and the description.
		if (_wizard instanceof PasteSpecialWizard) 
		{
			setHelpTopic("pastespec_summarywin");
		} else {
			setHelpTopic("imp_summarywin");
		}
	
		if (_wizard instanceof PasteSpecialWizard) 
			setDescription(RB.getStringResource("ImportSummaryPanel.DescriptionPaste.txt"));
		else
			setDescription(RB.getStringResource("ImportSummaryPanel.Description.txt"));
	
		_summaryTextArea = new WATextArea();
		_summaryTextArea.setEditable(false);
		_summaryTextArea.setMargin(new Insets(5,5,5,5));
		// A null background makes the text area take its parent's background color.
		_summaryTextArea.setBackground(null);
		_summaryTextArea.setBehavior(1);
        Font fnt = _summaryTextArea.getFont();
        // Monospaced, one point smaller than the area's default font.
        fnt = new Font("Monospaced", fnt.getStyle(), fnt.getSize() - 1);
        _summaryTextArea.setFont (fnt);
		 
		_scrollPane = new JScrollPane(_summaryTextArea);
	}

	public void layoutWidgets()
	{
		setLayout(new GridBagLayout());
		
		add(_scrollPane,
	            new GridBagConstraints(1, 0, 0, 1, 1.0, 0.5, GridBagConstraints.NORTHWEST,
	            GridBagConstraints.BOTH,
	            LayoutConstants.EMPTY_INSETS, 0, 0));
		
	}
	
	/**
	 * Returns false only when the wizard has no import handler; otherwise returns true, including
	 * in the save direction.
	 */
	public boolean doDataExchange(boolean bSaveToModel)
	{
		if (! bSaveToModel)
		{
			_importHandler = _wizard.getImportHandler();
            // With no handler there is nothing to report, and the text area keeps its previous
            // contents.
            if (_importHandler == null)
                return false;            

			StringBuffer sb = new StringBuffer();

			// promotion types: 1 import, 3 paste, 4 promote
			if (_importHandler.getPromotionType() == PromotionUtil.IMPORT_TYPE)
			{
				sb.append( RB.getStringResource("ImportSummaryPanel.FileToImport.txt"));
				sb.append(NEW_LINE);
				// The path comes from the "IMPORT_PACKAGE" wizard key; if that key holds null,
				// StringBuffer appends the text "null".
				sb.append((String)_wizard.getWizardData("IMPORT_PACKAGE"));
				sb.append(NEW_LINE);
				sb.append(NEW_LINE);
			}
			
			Map importItems = _importHandler.getImportItems();
			String objectsToImport = LoggingUtil.displayImportedObjects(importItems,_importHandler.getTypes(),false);
			
			// An empty string from displayImportedObjects counts as no objects selected. A
			// promotion type that matches none of the three branches below adds no message,
			// leaving only the package lines, if any.
			if (objectsToImport.length() == 0)
			{
				if (_importHandler.getPromotionType() == PromotionUtil.IMPORT_TYPE)
					sb.append(Message.format(RB.getResources(), "ImportSummaryPanel.NoObjectsSelected.txt", RB.getStringResource("Common.ImportType.txt")));
				else if (_importHandler.getPromotionType() == 3)
					sb.append(Message.format(RB.getResources(), "ImportSummaryPanel.NoObjectsSelected.txt", RB.getStringResource("Common.PasteType.txt")));
				else if( _importHandler.getPromotionType() == 4 )
					sb.append(Message.format(RB.getResources(), "ImportSummaryPanel.NoObjectsSelected.txt", RB.getStringResource("Common.PromoteType.txt")));

				/** If only folder objects are selected, display additional warning **/
				if (importItems.size() == 1 && importItems.containsKey("Folder"))
				{
					// The warning starts as wanted and is dropped as soon as one folder's state is
					// not STATE_OFF. It is therefore shown only when every item in the single
					// "Folder" list is off, and also when that list is empty.
					boolean displayMessage = true;
					List folders = (List)importItems.get("Folder");
					Iterator iter = folders.iterator();

					while (iter.hasNext())
					{
						ImportItemInterface item = (ImportItemInterface)iter.next();
						if (item.getImportState() != ImportItemInterface.STATE_OFF)
						{
							displayMessage = false;
							break;
						}
					}

					if (displayMessage)
					{
						sb.append(NEW_LINE);
						sb.append(RB.getStringResource("ImportSummaryPanel.OnlyFolders.txt"));
					}
				}

				// Next is disabled later on the event thread; no code in this class turns it back
				// on.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
					_wizard.getNextButton().setEnabled(false);
					}
				});
			}
			// Objects were selected
			else
			{	
				sb.append(RB.getStringResource("ImportSummaryPanel.ObjectsIncluded.txt"));
				sb.append(NEW_LINE);
            
				sb.append(objectsToImport);
				// The mapping text is appended straight after the object list, with no separator
				// added here.
				String mapping = LoggingUtil.displayConnectionMapping(_importHandler);
				sb.append(mapping);
			}			
				
			_summaryTextArea.setText(sb.toString());
			// Moving the caret to 0 scrolls the report back to its top.
			_summaryTextArea.setCaretPosition(0);
		}
	
		return true;
	}		
}
