package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAWizardDialog;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JScrollPane;

/**
 * Simple dialog for displaying the contents of the Export/Import log file.
 */
public class PromotionLogPanel extends WAStandardDialog {
    private static final String NEW_LINE = "\n";
    
    private String _title;
    private File _logFile;
    private WATextArea _textArea;
    private JScrollPane _scrollPane;
    private JButton _okButton;
   
    /**
     * Constructor
     * @param title the dialog title
     * @param logFile the File object to display
     * @param wizard the dialog parent.
     */
    public PromotionLogPanel(String title, File logFile, PromotionWizardInterface wizard) {
        // The wizard must be a WAWizardDialog, otherwise the cast fails. The dialog is modal to
        // it.
        super((WAWizardDialog)wizard, true);
        _title = title;
        _logFile = logFile;
        initialize();
        layoutWidgets();
    }
       
        
    /** 
     * Create the components for the dialog.  
     */
    protected void initialize(){
        setTitle(_title);
        setResizable(true);
        
        _okButton = new JButton();
        // The mnemonic is taken from the OK label text.
        Util.configureMnemonicForButton(_okButton, RB.getStringResource("Common.OK.txt"));
        _okButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                dispose();
            }
        });
        
        _textArea = new WATextArea();
        _textArea.setEditable(false);
        _textArea.setAutoSelect(false);
        _textArea.setMargin(new Insets(5,5,5,5));
        _textArea.setBehavior(0);

        Font fnt = _textArea.getFont();
        fnt = new Font("Courier", fnt.getStyle(), fnt.getSize()) ;
        _textArea.setFont(fnt);

        _scrollPane = new JScrollPane(_textArea);
        _scrollPane.setPreferredSize(new Dimension(500,350));
    }     
       
    /** 
     * Layout the components for the dialog.  
     */
    protected void layoutWidgets(){
        WAPanel panel = new WAPanel();
        panel.setLayout(new GridBagLayout());
       
        // The scroll pane spans two columns and takes all extra space when the dialog is resized;
        // the OK button below keeps its size.
        panel.add(_scrollPane,  new GridBagConstraints(0,0,2,1, 1.0,1.0, GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.BOTH, LayoutConstants.EMPTY_INSETS, 0,0));
        
        panel.add(_okButton,  new GridBagConstraints(0,1,1,1, 1.0,0.0, GridBagConstraints.CENTER,
                                                     GridBagConstraints.NONE, new Insets(10,0,5,0), 0,0));
       
        setMainPanel(panel);
    }      
    
    /**
     * Called when going into and out of the panel.
     * @param bSaveToModel flag indicating if data exchange to the model
     *                     is occurring or not.
     * @return Allow flagging that data exchange was not successful.
     */
    public boolean doDataExchange(boolean bSaveToModel){
        // The file is read again each time data flows to the view, so the latest log contents are
        // shown.
        if(!bSaveToModel){
            readLogFile();
            _okButton.requestFocus();
        }
        
        return true;
    }
    
    /**
     * Updates the text area with the contents of the log file.
     */
    private void readLogFile(){
        try{
            // Read errors are ignored and leave the text area as it was. The reader is not closed
            // if readLine throws.
            BufferedReader br  = new BufferedReader(new FileReader(_logFile));
            StringBuffer sb = new StringBuffer();
            String in ;
            
            while((in = br.readLine()) != null){
               sb.append(in);
               sb.append(NEW_LINE);
            }
            br.close();

            // An empty file leaves the previous text in place instead of clearing it.
            if(sb.length() > 0){
                _textArea.setText(sb.toString());
                // The caret goes to the start so the log is shown from the top.
                _textArea.setCaretPosition(0);
            }
        }catch(IOException e){}       
    }
}
