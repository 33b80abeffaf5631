/*
 * Shows the import or paste-special user which connection types the wizard will prompt for,
 * between an intro text and a selection guide. The constructor calls initialize to build the
 * labels and the empty list panel, then layoutWidgets to place them. Each time the panel is loaded
 * from the model, doDataExchange rebuilds the list from the wizard data stored under
 * "CONNECTION_PANELS", one dash-prefixed label per named type.
 */
package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.DependentConnectionTypeInterface;
import com.ralnoro.metadata.promotion.PromptingTypeInterface;
import com.ralnoro.swing.visuals.LabelView;
import com.ralnoro.text.Message;
import com.ralnoro.visuals.AutoSizingGridLayout;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 
 * This class provides a panel listing different Connection-type panels, which
 * will be displayed in the Import or Paste Special wizards.
 * <br>
 *  
 */

public class ImportConnectionIntroPanel extends
        WsDescriptionWizardTab implements WizardPanelInterface
{
    /**
     * Name returned by getPanelName for this panel.
     */
    public static final String PANEL_NAME = "ConnectionIntroPanel"; //$NON-NLS-1$
    private static final String PANEL_TITLE = RB.getStringResource("ImportConnectionIntroPanel.Title.txt"); //$NON-NLS-1$
    private static final String BEGINNING_DASH = RB.getStringResource("ImportConnectionIntroPanel.BeginningDash.txt"); //$NON-NLS-1$

    private ImportWizardInterface _wizard;
    private LabelView _introLabel;
    private LabelView _selectionsLabel;
    private JPanel _connectionPanel;

    /**
     * Constructor
     * 
     * @param wiz
     */
    public ImportConnectionIntroPanel(ImportWizardInterface wiz)
    {
        super();

        _wizard = wiz;

        initialize();
        // Must run after initialize, because it adds the labels and list panel that initialize
        // creates; in the reverse order those fields would still be null when added.
        layoutWidgets();
    }

    /*
     * @see com.ralnoro.metadata.promotion.visuals.WizardPanelInterface#getPanelTitle()
     */
    public String getPanelTitle()
    {
        return PANEL_TITLE;
    }    

    /*
     *  @see com.ralnoro.metadata.promotion.visuals.WizardPanelInterface#getPanelName()
     */
    public String getPanelName()
    {
        return PANEL_NAME;
    }

    /*
     * @see com.ralnoro.metadata.promotion.visuals.WizardPanelInterface#initialize()
     */
    public void initialize()
    {
        // set help topic
        setHelpProduct("promotion"); //$NON-NLS-1$
        setDescription(RB.getStringResource("ImportConnectionIntroPanel.Desc.txt")); //$NON-NLS-1$

        String panelsDisplayedStr;
        String selectionGuideStr;

        // Only a PasteSpecialWizard gets the paste help topic and texts; any other
        // ImportWizardInterface falls through to the import ones.
        if (_wizard instanceof PasteSpecialWizard)
        {
            // set help topic specifically for paste special wizard
            setHelpTopic("pastespec_aboutmetadatawin"); //$NON-NLS-1$

            panelsDisplayedStr = RB.getStringResource("ImportConnectionIntroPanel.PastePanelsDisplayed.txt"); //$NON-NLS-1$
            selectionGuideStr = RB.getStringResource("ImportConnectionIntroPanel.PasteGuide.txt"); //$NON-NLS-1$ 
        }
        else
        {
            // set help topic specifically for import wizard
            setHelpTopic("imp_aboutmetadatawin"); //$NON-NLS-1$

            panelsDisplayedStr = RB.getStringResource("ImportConnectionIntroPanel.ImportPanelsDisplayed.txt"); //$NON-NLS-1$
            selectionGuideStr = RB.getStringResource("ImportConnectionIntroPanel.ImportGuide.txt"); //$NON-NLS-1$
        }
        
        // Both labels share this preferred span, so their wrapped text breaks at the same width.
        Dimension labelSize = new Dimension(400, -1);

        // The panel that displays connection types that will be prompted for
        _connectionPanel = new JPanel();
        
        _introLabel = new LabelView();
        _introLabel.setLineWrap(true);
        _introLabel.setWrapStyleWord(true);
        _introLabel.setPreferredSpanSize(labelSize);
        _introLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        _introLabel.setVerticalTextPosition(SwingConstants.TOP);
        _introLabel.setText(panelsDisplayedStr);

        _selectionsLabel = new LabelView();
        _selectionsLabel.setLineWrap(true);
        _selectionsLabel.setWrapStyleWord(true);
        _selectionsLabel.setPreferredSpanSize(labelSize);
        _selectionsLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        _selectionsLabel.setVerticalTextPosition(SwingConstants.TOP);
        _selectionsLabel.setText(selectionGuideStr);
    }    

    /* 
     * @see com.ralnoro.metadata.promotion.visuals.WizardPanelInterface#layoutWidgets()
     */
    public void layoutWidgets()
    {
        // Children stack in the order added below: intro label, connection list, selection guide,
        // then a filler panel.
        AutoSizingGridLayout layout = new AutoSizingGridLayout(0, 1, 5, 10, true, true, true);
        setLayout(layout);
        
        add(_introLabel);

        // create the connection list panel.
        AutoSizingGridLayout connectionLayout = new AutoSizingGridLayout(0, 1, 0, 0, true, true, true);
        // The 20-pixel left inset indents the connection list under the intro label.
        _connectionPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        _connectionPanel.setLayout(connectionLayout);
        add(_connectionPanel); // directly under label

        add(_selectionsLabel);
        add(new JPanel());  // filler panel that takes up the remaining space
    }    

    /* 
     * @see com.ralnoro.metadata.promotion.visuals.WizardPanelInterface#doDataExchange(boolean)
     */
    public boolean doDataExchange(boolean bSaveToModel)
    {
        // Only loading from the model (false) rebuilds the list; saving changes nothing and still
        // returns true, so this panel never stops navigation.
        if (bSaveToModel == false)
        {
            // Clearing first keeps labels from piling up each time the panel is loaded again.
            _connectionPanel.removeAll();

            // get the connection types to prompt for from the wizard
            List list = (List) ((AbstractPromotionWizard) _wizard).getWizardData("CONNECTION_PANELS");

            // Missing wizard data and an empty list both give zero rows. Each element is cast to
            // PromptingTypeInterface, so any other type throws ClassCastException.
            int count = list == null ? 0 : list.size(); 
            for (int i = 0; i < count; i++)
            {
                // list each prompted connection type by name
                PromptingTypeInterface pti = (PromptingTypeInterface) list.get(i);
                String typeName = pti.getLocalizedTypeName();
                // Types whose localized name is null or empty get no row.
                if (typeName != null && typeName.length() > 0)
                {
                    if (pti instanceof DependentConnectionTypeInterface)
                    {
                        // The dependent-type note is added only when the dependent type is not
                        // null; otherwise the plain type name is shown.
                        ConnectionTypeInterface dependentType = ((DependentConnectionTypeInterface) pti).getDependentType();  
                        if (dependentType != null)
                        {
                            // The resource format receives the type's name as its first argument
                            // and the dependent type's localized name as its second.
                            typeName = Message.format(RB.getResources(), "ImportConnectionIntroPanel.DependsOn.fmt.txt", typeName, dependentType.getLocalizedTypeName()); 
                        }    
                    }
                    
                    // Each row is a plain JLabel, prefixed with the localized dash text.
                    _connectionPanel.add(new JLabel(BEGINNING_DASH + typeName));
                }
            }
        }
        // Always true, whichever direction the exchange runs.
        return true;
    }    
}
