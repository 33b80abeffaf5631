package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.swing.visuals.LabelView;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.swing.visuals.util.Util;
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

/**
 * Final panel of export wizard that displays whether the promotion export completed
 * successfully or not and allows the user to view the log.
 */
public class ExportFinishPanel extends WsDescriptionWizardTab 
{
    /** The name of this panel */
	public static final String PANEL_NAME = "FinishPanel";
    /** The title */
	public static final String PANEL_TITLE = RB.getStringResource("ExportFinishPanel.Title.txt");

	/** Main reference to the controlling wizard */
	private ExportWizardInterface _wizard;   

	private JPanel     _finishPanel;
	private JButton    _logButton;
	private LabelView  _detailsLabel;
	
    /**
     * Constructor.
     *
     * @param wizard Main reference to the controlling wizard
     * @param description Description of the panel
     */
    public ExportFinishPanel(ExportWizardInterface wizard, String description) {
        // Widgets are built before layout because layoutWidgets adds the fields that initialize
        // creates.
        super(description);
        _wizard = wizard;
        initialize();
        layoutWidgets();
    }
    
    /**
     * Initializes widgets for the Finish panel.
     */
    public void initialize() {
    	// Setup help button
    	setHelpProduct("promotion");
    	setHelpTopic("exp_completewin");
    	
    	_finishPanel = new JPanel();
		_finishPanel.setBorder( BorderFactory.createLoweredBevelBorder() );
		_detailsLabel = new LabelView();
		
		_detailsLabel.setLineWrap(true);
        _detailsLabel.setWrapStyleWord(true);
        
		_logButton = new JButton();
        Util.configureMnemonicForButton(_logButton, RB.getStringResource("Common.ViewLog.txt"));
        _logButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { onViewLog(); }
        });
    }
    
    /**
     * Lays out widgets for the Finish panel.
     */
    public void layoutWidgets() {
    	
    	_finishPanel.setLayout( new GridBagLayout() );
		_finishPanel.add(_detailsLabel, new GridBagConstraints
				(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
				new Insets(0, 5, 0, 0), 0, 0) );
		// An empty filler panel with full weight absorbs spare space so the label stays pinned to
		// the top left.
		_finishPanel.add(new JPanel(), new GridBagConstraints
			(0, 2, GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER, 1.0, 1.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(12, 12, 12, 12), 0, 0) );
    	
        setLayout( new GridBagLayout() );
		// The bordered panel takes all remaining space; the log button sits below it at its
		// natural size.
		add(_finishPanel , new GridBagConstraints
			(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
			LayoutConstants.EMPTY_INSETS, 0, 0));
		add(_logButton, new GridBagConstraints
			(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
			new Insets(5, 0, 0, 0), 0, 0) );
    }
    
    /**
     * Moves data from the wizard to the Finish panel or vice versa.
     *
     * @param bSaveToModel True if data is being moved to the model (wizard), false if data is being view from the model
     * @return True if data was successfully moved
     * @throws MdException
     */
    public boolean doDataExchange(boolean bSaveToModel) throws MdException {
    	// If we are coming from the model, update the view
        if (!bSaveToModel) {
            // Disable the cancel button and back button. The promotion cannot be cancelled or the back button used 
        	// once the finish page is shown
            SwingUtilities.invokeLater(new Runnable() {
    		public void run() { 
    			// These button changes are queued to the event thread, so they take effect after
    			// this method returns.
    			_wizard.getCancelButton().setEnabled(false);
    			_wizard.getHelpButton().setEnabled(true);
    			_wizard.getBackButton().setEnabled(false);
    			}});
            
            // Check the export result for errors and set the appropriate text
            // in the label area.
            Integer success = (Integer)_wizard.getWizardData("STATUS");
            // The status is only set once the export has run; without it the label keeps its
            // previous text.
            if (success == null)
            	return true;

            // The label switches to a monospaced face while keeping the inherited style and size.
            Font fnt = _detailsLabel.getFont();
        	fnt = new Font("Monospaced", fnt.getStyle(), fnt.getSize());
        	_detailsLabel.setFont(fnt);
            
            // 0 means success, 4 means completed with warnings
            if (success.intValue() == 0)
            	_detailsLabel.setText(RB.getStringResource("ExportFinishPanel.Successful.txt"));
            else if (success.intValue() == 4)
            	_detailsLabel.setText(RB.getStringResource("ExportFinishPanel.WarningsOccurred.txt"));
            else
            	_detailsLabel.setText(RB.getStringResource("ExportFinishPanel.ErrorsOccurred.txt"));
        }
        return true;
    }

    /**
     * Displays the export log panel.
     */
    private void onViewLog() {
    	// The log path comes from wizard data; with no "LOGFILE" entry the button does nothing.
    	String logFileName = (String)_wizard.getWizardData("LOGFILE");
    	if (logFileName != null) {
	    	File log = new File(logFileName);
	        PromotionLogPanel panel = new PromotionLogPanel(RB.getStringResource("ExportFinishPanel.LogTitle.txt"), log, _wizard);
	        // The log panel is disposed right after show returns, so it must not be reused.
	        panel.show();
	        panel.dispose();
    	}
	}
}
