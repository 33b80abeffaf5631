/*
 * Shows the last page of an import or paste wizard: a bordered panel holding a wrapped status
 * message, and a button that opens the run's log. The constructor creates the widgets in
 * initialize and then places them in layoutWidgets. When the wizard loads the page (doDataExchange
 * with false), it disables Cancel and Back, enables Help, and picks one of three messages from the
 * integer stored under the "STATUS" wizard key. The log button reads the "LOGFILE" key and shows
 * that file in a PromotionLogPanel. Both paths choose paste or import wording from the import
 * handler's promotion type.
 */
package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.swing.visuals.LabelView;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.text.Message;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ImportFinishPanel extends WsDescriptionWizardTab implements WizardPanelInterface
{
	/**
	 * Fixed name returned by getPanelName; the title shown to the user comes from getPanelTitle
	 * and varies with the promotion type.
	 */
	public static final String PANEL_NAME = "FinishPanel";
	public static final String PANEL_TITLE = RB.getStringResource("ImportFinishPanel.Title.txt");
	/**
	 * Owning wizard; it supplies the import handler, the shared wizard data read by key, and the
	 * navigation buttons.
	 */
	private ImportWizardInterface _wizard;
	private JPanel _finishPanel;
	private JButton _logButton;
	private LabelView _detailsLabel;
	
	public ImportFinishPanel(ImportWizardInterface wizard)
	{
		_wizard = wizard;
		
		// initialize creates the widgets that layoutWidgets adds, so this order is required.
		initialize();
		layoutWidgets();
	}
	
    /**
     * @return a String representing the panel title.
     */	
	public String getPanelTitle()
	{	
		// promotion type 3 is a paste
		if (_wizard.getImportHandler().getPromotionType() == 3) 
			return  RB.getStringResource("ImportFinishPanel.PasteTitle.txt");
		else
			return RB.getStringResource("ImportFinishPanel.Title.txt");		
	}
	
	/**
	 * Returns the panel name.
	 */
	public String getPanelName()
	{
		return PANEL_NAME;
	}
	
	protected void initialize()
	{	
		setHelpProduct("promotion");

		// The wizard's class, not the handler's promotion type, picks the help topic and the word
		// placed into the description.
		if (_wizard instanceof PasteSpecialWizard) 
		{
			setHelpTopic("pastespec_completewin");
			setDescription(Message.format(RB.getResources(), "ImportFinishPanel.Description.txt", RB.getStringResource("Common.PasteType.txt")));

		} else {
			setHelpTopic("imp_completewin");
			setDescription(Message.format(RB.getResources(), "ImportFinishPanel.Description.txt", RB.getStringResource("Common.ImportType.txt")));
		}
		
		_finishPanel = new JPanel();
		_finishPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		
		_detailsLabel = new LabelView();
		// Wrapping at word boundaries lets long status messages fit the panel width.
		_detailsLabel.setLineWrap(true);
		_detailsLabel.setWrapStyleWord(true);	
		
		_logButton = new JButton();
		Util.configureMnemonicForButton(_logButton, RB.getStringResource("Common.ViewLog.txt"));
		// A click runs onViewLog on the event thread.
		_logButton.addActionListener (new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onViewLog();			
			}
		});	
	}
	
	public void layoutWidgets()
	{
		_finishPanel.setLayout(new GridBagLayout());
		// The label sits at row 0 with zero weight.
		_finishPanel.add(_detailsLabel,
	            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
	                new Insets(0, 5, 0, 0), 0, 0));
		// This empty filler panel at row 2 takes all spare weight, which pushes the label to the
		// top-left corner.
		_finishPanel.add(new JPanel(),
	            new GridBagConstraints(0, 2, GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER, 1.0, 1.0, GridBagConstraints.NORTHWEST,
	            		GridBagConstraints.BOTH, new Insets(12, 12, 12, 12), 0, 0));
		
		setLayout(new GridBagLayout());		
		// The finish panel spans two columns and takes all spare space; the log button sits below
		// it on the left and keeps its natural size.
		add(_finishPanel,
	            new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
	            GridBagConstraints.BOTH, LayoutConstants.EMPTY_INSETS, 0, 0));		
		add(_logButton,
	            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
	            GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
	}
	
	/**
	 * Only the load direction (false) does any work; in both directions the method returns true,
	 * so this page never blocks navigation.
	 */
	public boolean doDataExchange(boolean bSaveToModel) throws MdException
	{
		if (! bSaveToModel)
		{
			// The buttons are changed later on the event dispatch thread, leaving only Help
			// enabled and turning off cancelling and going back.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				_wizard.getCancelButton().setEnabled(false);
				_wizard.getHelpButton().setEnabled(true);
				_wizard.getBackButton().setEnabled(false);
				}
			});				
			
			// A null status means no result has been stored yet, so the label keeps whatever text
			// it had.
			Integer success = (Integer) _wizard.getWizardData("STATUS");
			if (success != null)
			{
				Font fnt = _detailsLabel.getFont();
				// Monospaced face, with the style and size of the label's current font.
				fnt = new Font("Monospaced", fnt.getStyle(), fnt.getSize());
				_detailsLabel.setFont (fnt);
				String type;
				
				if (_wizard.getImportHandler().getPromotionType() == 3) 
					type = RB.getStringResource("Common.PasteType.txt");
				else
					type = RB.getStringResource("Common.ImportType.txt");
		
					// Import was successful
				if( success.intValue() == 0 ){
						// Status 0 gives the success text and 4 gives the warnings text; any other
						// value, for example 8, falls through to the errors text.
						_detailsLabel.setText(Message.format(RB.getResources(), "ImportFinishPanel.Successful.txt", type));
					} 
				 else if (success.intValue() == 4) {	// Warnings occurred
					_detailsLabel.setText(Message.format(RB.getResources(), "ImportFinishPanel.WarningsOccurred.txt", type));
				}
				 else {
					_detailsLabel.setText(Message.format(RB.getResources(), "ImportFinishPanel.ErrorsOccurred.txt", type));
				 }
			}
		}
		return true;
	}		
	
	private void onViewLog() 
	{
		// A null value means no log path was recorded, so the click does nothing.
		String logFileName = (String) _wizard.getWizardData("LOGFILE");
		if (logFileName != null)
		{
			String type;
			if (_wizard.getImportHandler().getPromotionType() == 3)
				type = RB.getStringResource("Common.PasteTitle.txt");
			else
				type = RB.getStringResource("Common.ImportTitle.txt");
			
			File log = new File(logFileName);
			String title = Message.format(RB.getResources(), "ImportFinishPanel.LogTitle.txt", type);
			PromotionLogPanel panel = new PromotionLogPanel(title, log, _wizard);
			panel.show();
			// The log panel is disposed as soon as show returns.
			panel.dispose();
		}		
	}
}
