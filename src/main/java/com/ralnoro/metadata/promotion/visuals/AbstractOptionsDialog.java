package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WARootPane;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WsButtonsLayout;

import java.awt.Dialog;

/**
 * This is the abstract class that represents the dialog
 * that displays options for exporting or importing objects.
 */
public abstract class AbstractOptionsDialog extends WAStandardDialog
{
   // main panel of the dialog
	protected WAPanel _mainPanel;
	
    /**
     * Constructor. 
     * 
     * @param dlgOwner Dialog that owns this dialog.
     */
    public AbstractOptionsDialog(Dialog dlgOwner)
    {
        // The second argument makes the dialog modal to its owner.
        super(dlgOwner, true);
        // Called from the constructor, so subclass overrides run before subclass fields are
        // initialised.
        _initialize();
    }
    
    public abstract void applyChanges();
    
    
    protected void _initialize()
    {
    	setTitle(RB.getStringResource("AbstractOptionsDialog.Title.txt"));
        setOKButtonVisible(true);
        setCancelButtonVisible(true);
        setHelpButtonVisible(false);
        setApplyButtonVisible(false);
   
        _mainPanel = new WAPanel();
        setMainPanel(_mainPanel);
    }
    
    /**
     * Rebuilds the buttons with only OK and Cancel in zero-spacing layout; key listeners are
     * removed first and re-added afterwards so they are not doubled.
     */
    protected void updateButtonsPanel() 
    {
        // rebuild the buttons panel with only the OK and Cancel buttons
    	removeKeyListeners( m_pnlButtons, m_KeyHandler );

        m_pnlButtons.removeAll();
        // create new layout with 0 spacing
        m_pnlButtons.setLayout( new WsButtonsLayout( 0, 0 ) );
        if ( isOKButtonVisible() ) 
        {
            m_pnlButtons.add(m_btnOk);
        }
        if ( isCancelButtonVisible() ) 
        {
            m_pnlButtons.add(m_btnCancel);
        }

        // set the real default button
        ((WARootPane)getRootPane()).setRealDefaultButton(m_btnOk);
        addKeyListeners( m_pnlButtons, m_KeyHandler );
    }
}
