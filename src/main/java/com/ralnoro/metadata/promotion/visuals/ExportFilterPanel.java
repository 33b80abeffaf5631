/*
 * Collects the name, type and date filters for an export in a wizard dialog and turns them into a
 * list of filter objects. Loading happens in two stages through doDataExchange: the first call
 * fills the type tree from the export handler's supported types, and later calls restore the
 * controls from the filter list the wizard already holds. validateData rebuilds the list from the
 * controls on each pass and stores it in the wizard under "FILTERS", which is where
 * setInitialValues reads it back. The Reset link, Select All and Clear All buttons only change the
 * controls; nothing reaches the wizard until validateData runs.
 */
package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.promotion.DateFilter;
import com.ralnoro.metadata.promotion.DateParser;
import com.ralnoro.metadata.promotion.ExportOperationInterface;
import com.ralnoro.metadata.promotion.MetadataFilterInterface;
import com.ralnoro.metadata.promotion.ObjectNameFilter;
import com.ralnoro.metadata.promotion.ObjectTypeFilter;
import com.ralnoro.metadata.promotion.PromotionUtil;
import com.ralnoro.swing.visuals.CheckBoxTree;
import com.ralnoro.swing.visuals.CheckBoxTreeCellRendererWrapper;
import com.ralnoro.swing.visuals.DatePicker;
import com.ralnoro.swing.visuals.DateRangeEditor;
import com.ralnoro.swing.visuals.LabelView;
import com.ralnoro.swing.visuals.UnderlineIcon;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.util.DateTypes;
import com.ralnoro.util.ValueItem;
import com.ralnoro.visuals.AutoSizingGridLayout;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WsAbstractAction;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Gathers information about filters to be applied during the export.
 */
public class ExportFilterPanel extends WAStandardDialog
{
    /**
     * Supplies the export handler and stores the "FILTERS" list that is shared between visits to
     * this panel.
     */
    private ExportWizardInterface _wizard;
    private ExportOperationInterface _operation;

    // Metadata name pattern

    private JPanel _headerPanel;
    private LabelView _headerLabel;
    private JButton _headerResetButton;
    private JPanel _namePanel;
    private JLabel _nameLabel;
    private JTextField _nameTextField;
    private JCheckBox _descriptionCheckBox;

    // Type selection

    private JScrollPane _treeScrollPane;
    private CheckBoxTree _tree;
    private JButton _selectAllButton;
    private JButton _clearAllButton;
    private JPanel _treePanel;
    private JCheckBox _includeCheckBox;
    /**
     * Drives the two-stage load: it stays false until loadTypes has built the tree, and
     * setInitialValues does nothing while it is false.
     */
    private boolean _previouslyLoaded = false;

    // Date created or modified
    
    private JPanel _datePanel;
    private JRadioButton _createdButton;
    private JRadioButton _modifiedButton;
    private DateRangeEditor _dateEditor;
    
    /**
     * Created on first use by addFilter and cleared, not replaced, at each validateData. The
     * wizard is handed this same list object, so clearing it also empties the list stored by the
     * previous validation.
     */
    private List _filterList;
    
/*------------------------------------------------------------------
 * Constructor and initialization methods
 *------------------------------------------------------------------*/

    /**
     * Constructor.
     * 
     * @param wizard Export wizard.
     */
    public ExportFilterPanel(ExportWizardInterface wizard)
    {
        // The cast means the wizard must also be a WAWizardDialog, or construction fails with a
        // ClassCastException.
        super((WAWizardDialog) wizard, true);
        _wizard = wizard;
        // Kept for loadTypes, which asks PromotionUtil for the types this operation supports.
        _operation = wizard.getExportHandler();
        initialize();
        layoutWidgets();
    }

    /**
     * This method is called to initialize all of the screen objects.
     */
    protected void initialize()
    {
        // First, handle the general properties of this dialog
        
        setTitle(RB.getStringResource("ExportFilterPanel.Title.txt"));

        setHelpProduct("promotion");
        setHelpTopic("exp_filterwin");

        setResizable(false);
        setOKButtonVisible(true);
        setCancelButtonVisible(true);
        setHelpButtonVisible(true);
        
        super.initialize();

        // Metadata name pattern

        //contruct UI elements
        _namePanel = new JPanel();
        TitledBorder nameBorder = BorderFactory.createTitledBorder(RB.getStringResource("ExportFilterPanel.NameBorder.txt"));
        _namePanel.setBorder(nameBorder);
        
        _nameLabel = new JLabel(RB.getStringResource("ExportFilterPanel.NameLabel.txt"));
        _nameTextField = new JTextField();
        _nameTextField.requestFocus();
        
        _descriptionCheckBox = new JCheckBox();
        Util.configureMnemonicForButton(_descriptionCheckBox, RB.getStringResource("ExportFilterPanel.IncludeDesc.txt"));

        // Type selection
        
        _treePanel = new JPanel();
        TitledBorder treeBorder = BorderFactory.createTitledBorder(RB.getStringResource("ExportFilterPanel.TypesBorder.txt"));
        _treePanel.setBorder(treeBorder);
        
        _tree = new CheckBoxTree();
        // The tree starts with an empty model whose root is null. The real type nodes are
        // installed later by loadTypes on the first load.
        _tree.setModel(new DefaultTreeModel(null));
        _tree.setRootVisible(false);
        // The wrapper draws the check boxes, while TreeNodeRenderer supplies each type's own icon.
        _tree.setCellRenderer(new CheckBoxTreeCellRendererWrapper(new TreeNodeRenderer()));
        _tree.setShowSelectionIcon(false);
        _treeScrollPane = new JScrollPane(_tree);
        _treeScrollPane.setPreferredSize(new Dimension(350, 100));
        
        _selectAllButton = VisualsUtil.createSelectAllButton(new SelectAllAction());
        _clearAllButton = VisualsUtil.createClearAllButton(new ClearAllAction());

        _includeCheckBox = new JCheckBox();
        Util.configureMnemonicForButton(_includeCheckBox, RB.getStringResource("ExportFilterPanel.IncludeFolders.txt"));
        _includeCheckBox.setToolTipText(RB.getStringResource("ExportFilterPanel.IncludeFolders.tooltip.txt"));
        // Matches the default that resetTypeFilter restores.
        _includeCheckBox.setSelected(false);

        // Date created or modified

        _datePanel = new JPanel();
        TitledBorder dateBorder = BorderFactory.createTitledBorder(RB.getStringResource("ExportFilterPanel.DateBorder.txt"));
        _datePanel.setBorder(dateBorder);
        
        _createdButton = new JRadioButton();
        _modifiedButton = new JRadioButton();
        _modifiedButton.setSelected(true);
        Util.configureMnemonicForButton(_createdButton, RB.getStringResource("ExportFilterPanel.CreatedDate.txt"));
        _createdButton.setToolTipText(RB.getStringResource("ExportFilterPanel.CreatedButton.tooltip.txt"));
        Util.configureMnemonicForButton(_modifiedButton, RB.getStringResource("ExportFilterPanel.ModifiedDate.txt"));
        _modifiedButton.setToolTipText(RB.getStringResource("ExportFilterPanel.ModifiedButton.tooltip.txt"));
        // The group makes Created and Modified mutually exclusive, with Modified as the default,
        // the same default resetDateFilter restores.
        ButtonGroup group = new ButtonGroup();
        group.add(_createdButton);
        group.add(_modifiedButton);
        
        _dateEditor = new DateRangeEditor(DateTypes.DATE, true, RB.getStringResource("ExportFilterPanel.BeginRange.txt"), RB.getStringResource("ExportFilterPanel.EndRange.txt"), false, Locale.getDefault());
        // With nulls allowed, getValue can return null. createDateFilter treats that as no date
        // filter at all.
        _dateEditor.setNullAllowed(true);
        DateParser parser = DateParser.getInstance();
        // isSupportedRange later checks the chosen range against this same DateParser list.
        _dateEditor.setRangeTypeOptions(parser.getRangeOptions());

        // The casts assume both ends of the range editor are DatePicker instances, so they can
        // offer the parser's relative dates.
        DatePicker minEditor = (DatePicker) _dateEditor.getMinEditor();
        minEditor.setRelativeOptions(parser.getRelativeDateOptions());

        DatePicker maxEditor = (DatePicker) _dateEditor.getMaxEditor();
        maxEditor.setRelativeOptions(parser.getRelativeDateOptions());
    }

    /** 
     * Handles the layout of the widgets for the panel.
     */
    protected void layoutWidgets()
    {
        super.layoutWidgets();

        // Metadata name pattern
        
        _namePanel.setLayout(new GridBagLayout());
        _namePanel.add(_nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
        _namePanel.add(_nameTextField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
        _namePanel.add(_descriptionCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // Type selection
        
        JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.add(_selectAllButton);
        toolBar.addSeparator(new Dimension(0, 3));
        toolBar.add(_clearAllButton);

        _treePanel.setLayout(new GridBagLayout());
        // A gridwidth of -1 is GridBagConstraints.RELATIVE and 0 is REMAINDER. The scroll pane
        // fills every column up to the last one, and the toolbar at 228 ends the row.
        _treePanel.add(_treeScrollPane, new GridBagConstraints(0, 0, -1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 3), 10, 10));
        _treePanel.add(toolBar, new GridBagConstraints(1, 0, 0, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        _treePanel.add(_includeCheckBox, new GridBagConstraints(0, 1, -1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // Date created or modified

        JPanel dateButtonPanel = new JPanel();
        dateButtonPanel.setLayout(new BoxLayout(dateButtonPanel, BoxLayout.X_AXIS));
        dateButtonPanel.add(_createdButton);
        dateButtonPanel.add(_modifiedButton);

        _datePanel.setLayout(new GridBagLayout());
        // RELATIVE width again: the radio-button row and the range editor each take the row up to
        // its last column.
        _datePanel.add(dateButtonPanel, new GridBagConstraints(0, 0, -1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, LayoutConstants.EMPTY_INSETS, 0, 0));
        _datePanel.add(_dateEditor, new GridBagConstraints(0, 1, -1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 10, 5), 0, 0));
        
        // Header panel
        
        configureHeaderPanel();

        // Main panel
        
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        // Container.add moves a component out of its previous parent, so the header panel first
        // added to the dialog in configureHeaderPanel ends up only inside mainPanel.
        mainPanel.add(_headerPanel, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        mainPanel.add(new JSeparator( ), new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, LayoutConstants.EMPTY_INSETS, 0, 0));
        mainPanel.add(_namePanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 5, 5, 5), 0, 0));
        mainPanel.add(_treePanel, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        mainPanel.add(_datePanel, new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 15, 5), 0, 0));
        add(mainPanel);
    }
    
    /**
     * Builds the header row: an explanatory label followed by a Reset Defaults button styled like
     * a hyperlink.
     */
    protected void configureHeaderPanel()
    {
        _headerPanel = new JPanel();
        add(_headerPanel);

        AutoSizingGridLayout headerLayout = new AutoSizingGridLayout(1, -1);
        headerLayout.setFillCell(true);
        headerLayout.setUseColumnRemainder(true);
        headerLayout.setRemainderColumn(1);
        
        _headerPanel.setLayout(headerLayout);
        _headerLabel = new LabelView( );
        _headerLabel.setText(RB.getStringResource("ExportFilterPanel.Header.txt"));
        _headerLabel.setPreferredSpanSize(new Dimension(-101, -1));
        _headerPanel.add(_headerLabel);
        _headerResetButton = new JButton( );
        Util.configureMnemonicForButton(_headerResetButton, RB.getStringResource("ExportFilterPanel.ResetDefaults.txt"));
        // No border, no filled background and blue text make the button look like a link, and the
        // underline icon is swapped when the mouse rolls over it.
        _headerResetButton.setRolloverIcon(new UnderlineIcon(true));
        _headerResetButton.setIcon(new UnderlineIcon(false));
        _headerResetButton.setMargin(LayoutConstants.EMPTY_INSETS);
        _headerResetButton.setBorderPainted(false);
        _headerResetButton.setContentAreaFilled(false);
        _headerResetButton.setVerticalAlignment(SwingConstants.BOTTOM);
        _headerResetButton.setForeground(SystemColor.blue);
        // Resetting restores the name, type and date controls through resetAllValues. The wizard
        // data is left untouched until the next validateData.
        _headerResetButton.addActionListener(new ResetAction());
        _headerPanel.add(_headerResetButton);
    }
    
    /**
     * Rebuilds the filter list from the current controls. The three steps run in order and stop at
     * the first failure, but only createTypeFilter can actually return false. On failure "FILTERS"
     * stays removed from the wizard, and _filterList may hold the filters built before the failing
     * step.
     */
    public boolean validateData()
    {
        boolean success = true;

        // Clean out old values

        _wizard.removeWizardData("FILTERS");
        if (_filterList != null) {
            _filterList.clear();
        }
        
        // Build the list of filters
        
        success = createNameFilter();
        if (success) {
            success = createTypeFilter();
            if (success) {
                success = createDateFilter();
            }
        }

        // Put the filters in the wizard
        
        if (success) {
            _wizard.addWizardData("FILTERS", _filterList);
        }
        
        return success;
    }

    /**
     * Constructs a name filter.
     * 
     * @return true if the name filter was created without error; false otherwise.
     */
    private boolean createNameFilter()
    {
        // Text that is empty or only whitespace adds no name filter. For example, "  ord " becomes
        // the pattern "ord".
        String nameValue = _nameTextField.getText().trim();
        if (nameValue.length() > 0) {
            boolean includeDescription = _descriptionCheckBox.isSelected();
            ObjectNameFilter nameFilter = new ObjectNameFilter(nameValue, includeDescription);
            addFilter(nameFilter);
        }
        return true;
    }

    /**
     * Constructs a type filter.
     * 
     * @return true if the type filter was created without error; false otherwise.
     */
    private boolean createTypeFilter()
    {
        TreeNode root = (TreeNode) _tree.getModel().getRoot();
        // initialSize is the number of type nodes, meaning the direct children of the root that
        // loadTypes built.
        int initialSize = root.getChildCount();
        List types = null;

        Object[] selectedItems = _tree.getCheckedObjects();
        int size = selectedItems.length;
        // When the checked count equals the node count, every type counts as chosen, no type list
        // is built and types stays null. With 12 types and 5 checked, types gets the 5 checked
        // types instead.
        if (initialSize != size) {
            types = new ArrayList();
            for (int i = 0; i < size; i++) {
                if (selectedItems[i] instanceof TypeNode) {
                    TypeNode node = (TypeNode) selectedItems[i];
                    types.add(node.getType());
                }
            }
            // Checking none of the types is the one case that fails validation: an error dialog
            // appears and validateData returns false.
            if (types.size() == 0) {
                VisualsUtil.displayErrorDialog(RB.getStringResource("ExportFilterPanel.Error.txt"), RB.getStringResource("ExportFilterPanel.NoTypes.txt"));
                return false;
            }
        }
        // A type filter is added when the types are restricted or empty folders are requested. In
        // the second case, with all types checked, typeArray stays null.
        if (types != null || _includeCheckBox.isSelected()) {
            TypeInterface[] typeArray = null;
            if (types != null) {
                typeArray = (TypeInterface[]) types.toArray(new TypeInterface[types.size()]);
            }
            ObjectTypeFilter typeFilter = new ObjectTypeFilter(typeArray);
            typeFilter.setIncludeEmptyFolders(_includeCheckBox.isSelected());
            addFilter(typeFilter);
        }
        return true;
    }
    
    /**
     * Constructs a date filter.
     * 
     * @return true if the date filter was created without error; false otherwise.
     */
    private boolean createDateFilter()
    {
        Object value = _dateEditor.getValue();

        // Only a Date[] value produces a filter. Index 0 is taken as the begin date and index 1 as
        // the end date, and either may be null.
        if (value != null && (value instanceof Date[])) {
            Date[] dateRange = (Date[]) value;
            Date beginDate = dateRange[0];
            Date endDate = dateRange[1];
            // The filter uses the modified date unless the Created button is selected.
            int type = DateFilter.TYPE_MODIFIED_DATE;
            if (_createdButton.isSelected()) {
                type = DateFilter.TYPE_CREATED_DATE;
            }
            DateFilter dateFilter = new DateFilter(type, beginDate, endDate);
            addFilter(dateFilter);

            // Find the range choice among the editor's child components
            
            Component[] comp = _dateEditor.getComponents();
            for (int i = 0; i < comp.length; i++) {
                Component c = comp[i];
                if (c instanceof JComboBox) {
                    JComboBox combo = (JComboBox) c;
                    Object obj = combo.getSelectedItem();
                    if (obj instanceof ValueItem) {
                        ValueItem item = (ValueItem) obj;
                        if (isSupportedRange(item)) {
                            String label = item.getLabel();
                            if (label != null) {
                                dateFilter.setDateRangeLabel(label);
                                return true;
                            }
                        }
                        // An unsupported ValueItem still ends the scan, so later combos are never
                        // examined.
                        return true;
                    }
                }
            }
        }
        // Every path returns true, so the date filter never blocks validation.
        return true;
    }

    /**
     * Determines whether or not the current range choice is one of the valid ones.
     * 
     * @param item Choice from the range option choice popup.
     * @return true if supported; false if no.
     */
    private boolean isSupportedRange(ValueItem item)
    {
        // Membership is tested with List.contains, which compares items by equals.
        DateParser parser = DateParser.getInstance();
        List options = parser.getRangeOptions();
        if (options != null && options.contains(item)) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Saves the filter in the instance array.
     * 
     * @param filter filter to save.
     */
    private void addFilter(MetadataFilterInterface filter)
    {
        if (_filterList == null) {
            _filterList = new ArrayList();
        }
        _filterList.add(filter);
    }

    /**
     * Only the load direction does anything here. The save direction just returns true, because
     * the filters are built in validateData.
     */
    public boolean doDataExchange(boolean bSaveToModel)
    {
        if (!bSaveToModel) {

            // Load happens in two stages.  First time we expand the set of node types.
            // Afterwards, we initialize the controls to the user's current preferences.
            
            if (!_previouslyLoaded) {
                // The first load builds the tree with its default checks and leaves the other
                // controls at their initialize defaults. Every later load restores the controls
                // from the wizard's stored filters.
                loadTypes();
                _previouslyLoaded = true;
            }
            else {
                setInitialValues();
            }
        }

        return true;
    }

    /**
     * Initializes the controls to the current preferences.
     */
    public void setInitialValues()
    {
        // Returns early so that nothing is restored into the empty tree before loadTypes has run.
        if (!_previouslyLoaded) {
            return;
        }

        // Set up defaults based on what is found in the model

        boolean resetName = false;
        boolean resetType = false;
        boolean resetDate = false;
        
        // This is the list validateData stored. Each filter kind found fills its controls, and any
        // kind that is absent is reset afterwards. If a kind appears twice, the later entry wins.
        List filterList = (List) _wizard.getWizardData("FILTERS");
        if (filterList != null && filterList.size() > 0) {
            for (int i = 0; i < filterList.size(); i++) {
                MetadataFilterInterface filter = (MetadataFilterInterface) filterList.get(i);

                if (filter instanceof ObjectNameFilter) {
                    ObjectNameFilter nameFilter = (ObjectNameFilter) filter;
                    _nameTextField.setText(nameFilter.getName());
                    _descriptionCheckBox.setSelected(nameFilter.isIncludingDescription());
                    resetName = true;
                }

                else if (filter instanceof ObjectTypeFilter) {
                    ObjectTypeFilter typeFilter = (ObjectTypeFilter) filter;
                    TypeInterface[] types = typeFilter.getTypes();
                    // When the stored filter has null types, which means all types plus empty
                    // folders, checkNodes returns at once and the current check marks are kept.
                    checkNodes(types);
                    _includeCheckBox.setSelected(typeFilter.isIncludingEmptyFolders());
                    resetType = true;
                }

                else if (filter instanceof DateFilter) {
                    DateFilter dateFilter = (DateFilter) filter;
                    if (dateFilter.getType() == DateFilter.TYPE_CREATED_DATE) {
                        _createdButton.setSelected(true);
                    }
                    else {
                        _modifiedButton.setSelected(true);
                    }

                    Date beginDate = dateFilter.getBeginDatePeriod();
                    Date endDate = dateFilter.getEndDatePeriod();
                    // Any missing end of the range stays null in the array passed to the editor.
                    Date[] value = new Date[2];
                    if (beginDate != null) {
                        value[0] = beginDate;
                    }
                    if (endDate != null) {
                        value[1] = endDate;
                    }
                    _dateEditor.setValue(null);
                    _dateEditor.setValue(value);
                    resetDate = true;
                }
            }
        }

        // Set any filters that were not loaded back to their default values
        
        if (!resetName) {
            resetNameFilter();
        }
        if (!resetType) {
            resetTypeFilter();
        }
        if (!resetDate) {
            resetDateFilter();
        }
    }
    
    /*------------------------------------------------------------------
     * Utilities for populating controls and adjusting values in GUI
     *------------------------------------------------------------------*/

    /**
     * Resets all of the filter controls back to their default values.
     */
    private void resetAllValues()
    {
        // Called from the Reset link. It resets each group in turn without touching the stored
        // wizard data.
        resetNameFilter();
        resetTypeFilter();
        resetDateFilter();
    }
    
    /**
     * Resets the name filter controls to their default values.
     */
    private void resetNameFilter()
    {
        _nameTextField.setText("");
        _descriptionCheckBox.setSelected(false);
    }
    
    /**
     * Resets the type filter to its default values.
     */
    private void resetTypeFilter()
    {
        // This is the same call the Select All button and loadTypes use, so the default type state
        // is the select-all state.
        VisualsUtil.selectTreeNodes(_tree);
        _includeCheckBox.setSelected(false);
    }
    
    /**
     * Resets the date filter to its default values.
     */
    private void resetDateFilter()
    {
        _modifiedButton.setSelected(true);
        _dateEditor.setValue(null);
    }    
    
    /**
     * Sets the value for the check boxes in the tree.
     * 
     * @param types information about the types.
     */
    private void checkNodes(TypeInterface[] types)
    {
        // A null array means no type restriction, so the tree is left as it is.
        if (types == null)
            return;

        TreeNode root = (TreeNode) _tree.getModel().getRoot();
        Enumeration enumer = root.children();
        while (enumer.hasMoreElements()) {
            // The cast assumes every child of the root is a TypeNode, which holds for trees built
            // by loadTypes.
            TypeNode node = (TypeNode) enumer.nextElement();
            // getPath runs from the root down to the node, giving the TreePath that checkPath
            // needs.
            TreeNode[] nodePath = node.getPath();
            TreePath path = new TreePath(nodePath);

            // See if this type was selected
            
            if (isTypeSelected(types, node.getType())) {
                _tree.checkPath(path, true, true);
            }
            else {
                _tree.checkPath(path, false, true);
            }
        }
    }
    
    /**
     * Determines if a type is currently included in the list of selected types.
     * 
     * @param types List of selected types.
     * @param type Type that may or may not be in the list of selected types.
     * @return true if the type is in the list; false otherwise.
     */
    private boolean isTypeSelected(TypeInterface[] types, TypeInterface type)
    {
        // The comparison uses ==, so a stored type must be the very same instance held by a tree
        // node. An equal but distinct object is treated as not selected.
        int length = types.length;
        for (int j = 0; j < length; j++) {
            if (type == types[j]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the types in the tree.
     */
    private void loadTypes()
    {
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
        List typesList = null;
        // If fetching the types throws, an error dialog is shown and the tree is built with no
        // type nodes. The flag set below still becomes true, so later loads never retry.
        try {
            typesList = PromotionUtil.getSupportedTypes(_operation);
        }
        catch (Exception e) {
            VisualsUtil.displayErrorDialog(RB.getStringResource("ExportFilterPanel.ErrorLoadingTypes.txt"));
        }

        // Create nodes
        
        if (typesList != null) {
            Iterator iter = typesList.iterator();
            while (iter.hasNext()) {
                TypeInterface type = (TypeInterface) iter.next();
                TypeNode node = new TypeNode(type);
                rootNode.add(node);
            }
        }
        
        // Replaces the placeholder model from initialize, then applies the default checks to the
        // new nodes.
        _tree.setModel(new DefaultTreeModel(rootNode));
        VisualsUtil.selectTreeNodes(_tree);
        _previouslyLoaded = true;
    }

    /*------------------------------------------------------------------
     * Inner classes
     *------------------------------------------------------------------*/
    
    class TreeNodeRenderer extends DefaultTreeCellRenderer
    {
        /**
         * The superclass call sets the text, colours and default icon first. The icon is then
         * replaced by the type's own icon when the node has a type.
         */
        public Component getTreeCellRendererComponent(JTree tree,  Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            if (value instanceof TypeNode) {
                TypeInterface type = ((TypeNode) value).getType();
                if (type != null) {
                    setIcon(type.getIcon(1));
                }
            }            
            return this;
        }
    }   
    
    /**
     * Tree node that carries a type. Its displayed text comes from the type, and the type itself
     * is kept for building and restoring filters.
     */
    class TypeNode extends DefaultMutableTreeNode
    {
        private TypeInterface _type;
        
        public TypeNode(TypeInterface type)
        {
            // The display name becomes the user object that the renderer shows. The false argument
            // forbids children, so every type node is a leaf.
            super(type.getDisplayType(), false);
            _type = type;
        }

        public TypeInterface getType()
        {
            return _type;
        }        
    }
    
    /**
     * Handler for the Select All toolbar button. It applies the same checks used as the reset
     * default.
     */
    class SelectAllAction extends WsAbstractAction
    {
        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e)
        {
            VisualsUtil.selectTreeNodes(_tree);
        }
    }
    
    /**
     * Handler for the Clear All toolbar button. Validating with nothing checked fails in
     * createTypeFilter.
     */
    class ClearAllAction extends WsAbstractAction
    {
        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e)
        {
            VisualsUtil.clearTreeNodes(_tree);
        }
    }

    /**
     * Listener for the Reset Defaults link in the header. It restores every control group to its
     * default.
     */
    class ResetAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            resetAllValues();
        }
    }
}
