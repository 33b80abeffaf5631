/*
 * Provides a base wizard tab that shows a two-column source-to-target mapping table above a tabbed
 * set of informative panels, with a combo-box cell editor for choosing each target. Subclasses
 * supply the mappings, the choices offered for each source, titles, border label and help suffix.
 * initialize creates the widgets, layoutWidgets arranges them in three rows, and populatePanel
 * (reached through doDataExchange(false)) fills the table and rebuilds the tabs. Row selection
 * changes and tab switches both end in updateTab, which loads the selected tab's panel with the
 * selected row's source and target values. One lazily built display transform is shared by the
 * cell renderer, the combo renderer and the editor, so all three show targets the same way.
 */
package com.ralnoro.metadata.promotion.visuals.connections;

import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.PromptingTypeInterface;
import com.ralnoro.metadata.promotion.visuals.AbstractPromotionPanel;
import com.ralnoro.metadata.promotion.visuals.SuppressibleMessageDialog;
import com.ralnoro.swing.models.CollectionToComboBoxModelAdapter;
import com.ralnoro.swing.models.MapToTableModelAdapter;
import com.ralnoro.swing.models.SortableTableModelAdapter;
import com.ralnoro.swing.visuals.tableview.DefaultTableCellEditor;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.util.GenericComparator;
import com.ralnoro.util.transforms.IdentityTransform;
import com.ralnoro.util.transforms.ObjectToStringTransform;
import com.ralnoro.util.transforms.TransformException;
import com.ralnoro.util.transforms.TransformInterface;
import com.ralnoro.visuals.AutoSizingGridLayout;
import com.ralnoro.visuals.adapters.EqualSpacePartitioner;
import com.ralnoro.visuals.adapters.ProportionalSpacePartitioner;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public abstract class AbstractPromptingPanel extends WsDescriptionWizardTab implements PromptingPanelInterface, ListSelectionListener, ChangeListener {
    /**
     * Localized text for a no-selection entry, read once when the class is initialized.
     */
    protected static final String NONE_SELECTION = RB.getStringResource("AbstractConnectionPanel.none.txt"); //$NON-NLS-1$
    /**
     * When getInformativeComponents creates this component, it also puts it in the informative
     * map, so it becomes one of the tabs.
     */
    protected DependentObjectsComponent _dependentComponent;
    protected PromptingTypeInterface _promptingType;
	protected ImportOperationInterface _importOperation;
	protected Log _log;
    /**
     * Cached by getTargetTableTransform and null until that method is first called.
     */
    protected TransformInterface _tableTransform;

    protected JPanel _mainPanel;
    protected JLabel _sourceLabel;
    protected JLabel _sourceLabelValue;
    protected JLabel _targetLabel;
    protected JLabel _targetLabelValue;

    protected TableCellEditor _cellEditor;
    protected TableCellRenderer _tableRenderer;
    /**
     * Set on the combo in configureComboBox, but the MappingTableEditor built right after it
     * replaces the combo's model with the editor's own adapter.
     */
    protected DefaultComboBoxModel _comboModel;

    /* -- TAB --- */
    protected JTabbedPane _infoTabber;

    protected String _borderLabel;
    protected Border _mappingBorder;
    protected JPanel _mappingPanel;
    protected JPanel _mappingTablePanel;
    protected JPanel _mappingLabelPanel;
    protected JPanel _targetLabelComponentPanel;

    protected EnhancedComboBox _comboBox;

    /**
     * Layout and row partitioner of the mapping panel; populatePanel replaces the partitioner so
     * the table row's maximum height follows the table's preferred height.
     */
    protected ProportionalSpacePartitioner rowPartitioner;
    protected AutoSizingGridLayout mappingLayout;

    public AbstractPromptingPanel(final ImportOperationInterface operation, final PromptingTypeInterface type) {
        super();
        this._importOperation = operation;
        // The logger is read from the operation here, so the operation must be non-null.
        this._log = operation.getLogger();
        this._promptingType = type;
    }

	public abstract String getHelpTopicSuffix();

	public abstract String getPanelDescription();

	public abstract String getPanelTitle();

	public abstract String getPanelBorderLabel();

	public abstract String getDefaultSelectionValue();

	public abstract void setTableSelectionType();

    public String getTableSourceColumnName() {
        return RB.getStringResource("AbstractConnectionPanel.SourceColumn.txt"); //$NON-NLS-1$
    }

    public String getTableTargetColumnName() {
        return RB.getStringResource("AbstractConnectionPanel.TargetColumn.txt"); //$NON-NLS-1$
    }

    @Override
	public String getPanelName() {
    	// The name comes from the prompting type passed to the constructor.
    	return _promptingType.getPanelName();
    }


    /**
     * Components are keyed by label, so a second component with the same label replaces the first
     * and keeps its tab position in the LinkedHashMap. New tabs appear only when populatePanel
     * rebuilds the tabber.
     */
    public final void addInformativeComponent(final AbstractPromotionPanel component) {
        final Map componentsMap = getInformativeComponents();

        if (null != componentsMap) {
            componentsMap.put(component.getLabel(), component);
        }
    }

    
    /**
     * Lazily builds the insertion-ordered map and seeds it with a DependentObjectsComponent; when
     * both are created in the same call, the dependent-objects entry comes first.
     * addInformativeComponent and populatePanel both tolerate a null result from an override.
     */
    public Map getInformativeComponents() {
        if (null == this._infoComponentsMap) {
            this._infoComponentsMap = new LinkedHashMap(2);
        }

		if (null == this._dependentComponent) {
			this._dependentComponent = new DependentObjectsComponent();
			
			
			this._infoComponentsMap.put(this._dependentComponent.getLabel(), this._dependentComponent);			
		}
        return this._infoComponentsMap;
		
	}

    /**
     * Keys are tab labels that may carry mnemonic markup, which populatePanel strips with Util
     * when it adds the tabs.
     */
    private Map _infoComponentsMap;


    @Override
	public void initialize() {
        setDescription(getPanelDescription());
        super.initialize();
        setHelpProduct("promotion"); //$NON-NLS-1$

        String prefix;

        // Promotion type 3 selects the pastespec_ help prefix and any other type selects imp_; for
        // example, a suffix of mapping gives imp_mapping for any type other than 3.
        if (this._importOperation.getPromotionType() == 3) {
            prefix = "pastespec_"; //$NON-NLS-1$
        } else {
            prefix = "imp_"; //$NON-NLS-1$
        }
        setHelpTopic(prefix + getHelpTopicSuffix());

        // layoutWidgets arranges these widgets and populatePanel fills them, so initialize must
        // run before both.
        this._mainPanel = new JPanel();
        this._sourceLabel = new JLabel();
        this._sourceLabelValue = new JLabel();
        this._targetLabel = new JLabel();
        this._targetLabelValue = new JLabel();
        this._infoTabber = new JTabbedPane();
    }


    @Override
	public void layoutWidgets() {
        super.layoutWidgets();
        setLayout(new BorderLayout());

        // A single cell holds the mapping panel, and hidden components do not count toward sizing.
        final AutoSizingGridLayout mainLayout = new AutoSizingGridLayout(1, 1, 5, 5, true, true, true);
        mainLayout.setIgnoreSizeOfNonVisibleComponents(true);

        this._mainPanel.setLayout(mainLayout);
        this._mappingPanel = new JPanel();
        /* GENERAL SCENARIO MAPPING LAYOUT */
        this.mappingLayout = new AutoSizingGridLayout(3, 1, 5, 5, true, true, true);
        this.mappingLayout.setIgnoreSizeOfNonVisibleComponents(true);
        /*
         * Row partitioning: the first row takes the remaining space,
         * the table and tab rows are bounded by min/max sizes.
         */
        this.rowPartitioner = new ProportionalSpacePartitioner(new double[] {-2, 0.5, 0.5}, new int[]
                                                               {0, 75, 75}, new int[] {Integer.MAX_VALUE, 125, Integer.MAX_VALUE},
                                                               true);
        // Rows from top to bottom are the source/target labels, the mapping table and the info
        // tabs. Here the table row is held between 75 and 125; populatePanel later raises that cap
        // to fit the table.
        this.mappingLayout.setRowSpacePartitioner(this.rowPartitioner);

        /*
         * Mapping Panel for Mapping Objects
         */
        this._mappingPanel.setLayout(this.mappingLayout);

        // Unless a subclass has already set _borderLabel, this border has no title until
        // populatePanel calls setBorderLabel.
        this._mappingBorder = Util.getGroupBoxBorder(this._borderLabel, 0, 5, 5, 5);
        this._mappingPanel.setBorder(this._mappingBorder);

        /*
         * Mapping Panel for LABEL ROW 1 - Source Value- Target Value.
         */
        this._mappingLabelPanel = new JPanel();
        /* Scenario Mapping Label Layout: For alignment */
        final AutoSizingGridLayout mappingLabelLayout = new AutoSizingGridLayout(1, 2, 5, 5, true, true, true);
        mappingLabelLayout.setIgnoreSizeOfNonVisibleComponents(true);

        // Giving the source and target halves equal widths keeps the two label pairs aligned.
        mappingLabelLayout.setColumnSpacePartitioner(new EqualSpacePartitioner(true));
        this._mappingLabelPanel.setLayout(mappingLabelLayout);

        // Source Label Panel (1,1)
        final JPanel sourceMappingPanel = new JPanel();
        final AutoSizingGridLayout sourceMappingLabelLayout = new AutoSizingGridLayout(1, 2, 5, 5, true, true, true);
        sourceMappingLabelLayout.setIgnoreSizeOfNonVisibleComponents(true);

        sourceMappingPanel.setLayout(sourceMappingLabelLayout);

        // Source information Labels
        sourceMappingPanel.add(this._sourceLabel);
        sourceMappingPanel.add(this._sourceLabelValue);

        // TARGET Row 2 - (1,2)
        final JPanel targetMappingPanel = new JPanel();
        final AutoSizingGridLayout targetMappingLabelLayout = new AutoSizingGridLayout(1, 2, 5, 5, true, true, true);
        targetMappingLabelLayout.setIgnoreSizeOfNonVisibleComponents(true);

        targetMappingPanel.setLayout(targetMappingLabelLayout);
        targetMappingPanel.add(this._targetLabel);

        // TARGET Row 2 - (2,2)
        this._targetLabelComponentPanel = new JPanel();
        final AutoSizingGridLayout targetLabelComponentLayout = new AutoSizingGridLayout(1, 1, 5, 5, true, true, true);
        targetLabelComponentLayout.setIgnoreSizeOfNonVisibleComponents(true);

        this._targetLabelComponentPanel.setLayout(targetLabelComponentLayout);
        this._targetLabelComponentPanel.add(this._targetLabelValue);
        targetMappingPanel.add(this._targetLabelComponentPanel);

        // Source Panel -> _mappingLabelPanel.
        this._mappingLabelPanel.add(sourceMappingPanel);
        // Target Panel -> _mappingLabelPanel.
        this._mappingLabelPanel.add(targetMappingPanel);
        // This label panel becomes the first row of the mapping panel.
        this._mappingPanel.add(this._mappingLabelPanel);

        /*
         * Mapping Panel (2,1) Mapping Table
         */
        this._mappingTablePanel = new JPanel();

        final AutoSizingGridLayout mappingTableLayout = new AutoSizingGridLayout(1, 1, 5, 5, true, true, true);
        mappingTableLayout.setIgnoreSizeOfNonVisibleComponents(true);

        // The panel stays empty until populatePanel adds the scroll pane with the table, and it is
        // cleared at the start of every populatePanel call.
        this._mappingTablePanel.setLayout(mappingTableLayout);

        this._mappingPanel.add(this._mappingTablePanel);

        /*
         * Mapping Panel (3,1) Tabbed Panel
         */
        this._mappingPanel.add(this._infoTabber);
        this._mainPanel.add(this._mappingPanel);
        add(this._mainPanel, BorderLayout.CENTER);
    }

    /**
     * Order matters: the combo must exist before getTableCellEditor runs, because that method
     * returns null when _comboBox is null. Both the combo renderer and the editor use
     * getTargetTableTransform, so combo items and table cells display the same text.
     */
    protected void configureComboBox() {
        this._tableRenderer = getTableCellRenderer();
        this._comboBox = new EnhancedComboBox();
        this._comboBox.setPopupStyle(6);

        /*
         * Use a custom renderer to transform the data using the target
         * transform for display (if any).
         */
        final MappingComboListCellRenderer comboRenderer = new MappingComboListCellRenderer(getTargetTableTransform());
        this._comboBox.setRenderer(comboRenderer);

        this._comboModel = new DefaultComboBoxModel();
        this._comboBox.setModel(this._comboModel);

        this._cellEditor = getTableCellEditor();
    }


    /**
     * Copies data between the model and the panel. When bSaveToModel is
     * false, the panel is populated from the model; saving is not done here.
     */
    public boolean doDataExchange(final boolean bSaveToModel) throws RemoteException {
        // Saving does nothing here, and the result is true in both directions.
        if (!bSaveToModel) {
            populatePanel();
        }

        return true;
    }

    /**
     * The result is always false, so a validation method can finish with return
     * displayErrorMessage(...).
     */
    protected boolean displayErrorMessage(final String message) {
		MessageUtil.displayMessage(message, RB
				.getStringResource("AbstractConnectionPanel.Error.txt"), //$NON-NLS-1$
				0, -1);
		return false;
    }

	protected boolean displayWarningMessage(final String message) {
		// Returns true only when the dialog reports result 0; any other result gives false.
		int result = MessageUtil.displayMessage(message, RB
				.getStringResource("AbstractConnectionPanel.Warning.txt"), //$NON-NLS-1$
				2, 0);
		if (result == 0)
			return true;
		return false;
    }
    
    /**
     * Routes validation warnings through displayWarningMessage, so overriding this method changes
     * only validation warnings.
     */
    protected boolean displayValidationWarningMessage(final String message) {
        return displayWarningMessage(message);
    }
    
    
    /**
     * Passes confirmationKey and the import operation to the dialog together with the
     * do-not-show-again text; returns true only when the result is 0.
     */
    protected boolean displaySuppressibleWarningMessage(final String message, final String confirmationKey) {
    	String confirmationText = RB.getStringResource("AbstractPromptingPanel.DoNotShowAgain.txt"); //$NON-NLS-1$ 
    	int result = SuppressibleMessageDialog.displayWarningDialog(message, confirmationText, confirmationKey, this._importOperation);
    	if (result == 0)
			return true;
		return false;
    }
    
    /**
     * Like displayErrorMessage, this returns false whatever the user does.
     */
    protected boolean displaySuppressibleErrorMessage(final String message, final String confirmationKey) {
    	String confirmationText = RB.getStringResource("AbstractPromptingPanel.DoNotShowAgain.txt"); //$NON-NLS-1$
    	SuppressibleMessageDialog.displayErrorDialog(message, confirmationText, confirmationKey, this._importOperation);
        return false;
    }
    


    /**
     * Supplies the source-to-target map shown in the table; when it returns null, populatePanel
     * leaves the table area empty.
     */
    public abstract Map getMappingsForTarget();

    /**
     * Receives the map before the table model is built from it, so changes made here appear in the
     * table.
     */
    protected abstract void updateMap(Map mappings);

    /**
     * Supplies the choices the editor's combo offers for the row whose source column holds value.
     */
    protected abstract List getTargetValuesList(Object value);

    /**
     * Rebuilds the panel from the subclass's data on each call: border title, table, tabs, target
     * label slot and the table row's height cap. Listeners that must be added only once are
     * guarded by hasBeenShown, which this method sets to true at the end.
     */
    public void populatePanel() {        
        final String borderLabel = getPanelBorderLabel();
        setBorderLabel(borderLabel);
        final String sourceColumnName = getTableSourceColumnName();
        final String targetColumnName = getTableTargetColumnName();
        AbstractTableModel model;
        // Clearing first keeps repeated calls from stacking scroll panes.
        this._mappingTablePanel.removeAll();

        final Map mapping = getMappingsForTarget();
        if (mapping != null) {
            updateMap(mapping);

            model = getTableModel();
            // When getTableModel returns null, the map itself is adapted: column 0 shows keys as
            // sources, column 1 shows values as targets, and cells are editable.
            if (model == null) 
            {
                this._tableModel = new MapToTableModelAdapter(mapping);
                // set model column name
                ((MapToTableModelAdapter)this._tableModel).setColumnName(sourceColumnName, 0);
                ((MapToTableModelAdapter)this._tableModel).setColumnName(targetColumnName, 1);
                ((MapToTableModelAdapter)this._tableModel).setTableEditable(true);
            }
            else
            {
                this._tableModel = model;
            }

            // The table is created once and kept, so its settings carry over to later calls while
            // its model is replaced.
            if (null == this._mappingTable) {
                this._mappingTable = new PromotionTable();
            
            }


            this._mappingTable.setPreferredScrollableViewportSize(new Dimension(200, 75));
            
            // Called after the table exists so the subclass can set the table's selection mode on
            // it.
            setTableSelectionType();


            // need to add sorting support
            final SortableTableModelAdapter sortingModel = new SortableTableModelAdapter(this._tableModel);

            // define our own comparator to handle sorting on arbitrary objects
            MyComparator myComparator = new MyComparator();
            sortingModel.setDefaultComparator(myComparator);
            
            this._mappingTable.setModel(sortingModel);

            // select first row
            int rowCount = this._mappingTable.getRowCount();
            // Selecting row 0 gives updateTab a row to load; an empty map leaves nothing selected.
            if(rowCount > 0)
            	this._mappingTable.setRowSelectionInterval( 0, 0 ); 

            final JScrollPane tableScroll = new JScrollPane(this._mappingTable);
            this._mappingTablePanel.add(tableScroll);
            this._mappingTable.getRowHeader().sizeRowsToFit(false, true);
        }

        /*
         * Tabs
         */
        getInfoTabber().removeAll();
        
        // Tabs are rebuilt in map order. Because the tabber was emptied first, count equals the
        // index of the tab just added, which the mnemonic calls need. Each component must be a
        // JComponent, and adding it to a new wrapper panel moves it out of the previous call's
        // wrapper.
        final Map comps = getInformativeComponents();
        if (null != comps) {
            final Set keyset = comps.keySet();
            int count = 0;

            for (final Iterator iter = keyset.iterator(); iter.hasNext();) {
                final String key = (String) iter.next();
                JPanel tabPanel = new JPanel();
                tabPanel.setLayout(new AutoSizingGridLayout(1, 1, 5, 5, true, true, true));
                tabPanel.setBorder(BorderFactory.createEmptyBorder( 5, 5, 5, 5 ));
                tabPanel.add((JComponent) comps.get(key));

                final String label = Util.getLabelWithoutMnemonic(key);
                // An index of -1 skips setting a mnemonic for this tab.
                final int index = Util.getDisplayedMnemonicIndex(key);
                
                getInfoTabber().addTab(label, tabPanel);

                if (-1 != index) {
                    final int mnemonic = Util.getDisplayedMnemonic(key);

                    getInfoTabber().setDisplayedMnemonicIndexAt(count, index);
                    getInfoTabber().setMnemonicAt(count, mnemonic);
                }

                count++;
            }
        }


        /*
         * Labels
         */
        Component compToGetFocus;
        compToGetFocus = null;
        // The target value label is added again on each call because its holder panel has just
        // been cleared.
        this._targetLabel.setLabelFor(this._targetLabelValue);
        this._targetLabelComponentPanel.removeAll();
        this._targetLabelComponentPanel.add(this._targetLabelValue);
        
        compToGetFocus = getCurrentMappingTable();

        // repaint the mapping table when it gains focus
        if (null != compToGetFocus && !hasBeenShown()) {
            // Added only on the first population, so repeated calls do not pile focus listeners
            // onto the same table.
            final MappingFocusAdapter focusListener = new MappingFocusAdapter();
            compToGetFocus.addFocusListener(focusListener);
        }


        int prefSize = 0;

        // recalculate the maximum height of the table row from the table's preferred size
        PromotionTable table = getCurrentMappingTable();
        if (null != table) {
            // Example: a preferred table height of 80 and a header height of 20 give 104, so the
            // table row may grow to 104. With no table, or any result under 75, the cap stays at
            // 75.
            prefSize = table.getPreferredSize().height
                    + table.getTableHeader().getPreferredSize().height + 4;
        }
        this.rowPartitioner = new ProportionalSpacePartitioner
            (new double[] {-2, 0.5, 0.5}, 
             new int[] {0, 75, 75}, 
             new int[] {Integer.MAX_VALUE, Math.max(75, prefSize), Integer.MAX_VALUE}, 
             true);

        this.mappingLayout.setRowSpacePartitioner(this.rowPartitioner);

        // On the first population only, the panel starts following tab switches and loads the
        // initially selected tab.
        if (!hasBeenShown()) {
            this._infoTabber.getModel().addChangeListener(this);
            updateTab();
        }

        // listen to row selection changes to keep the tabs up to date
        SwingUtilities.invokeLater(new Runnable() {
            @Override
			public void run() {
                // This runs after pending events are processed; the table can still be null if no
                // mapping was ever supplied.
                if (AbstractPromptingPanel.this._mappingTable == null) {
                    return;
                }
                AbstractPromptingPanel.this._mappingTable.getRowModel().getSelectionModel().addListSelectionListener(AbstractPromptingPanel.this);
            }
        });
        // Set last so the first-show checks above see false on the first call.
        setHasBeenShown(true);
    }

    /**
     * return null by default so it will use the model
     * @return null
     */
    protected AbstractTableModel getTableModel() 
    {
        // A subclass can return its own model here to replace the default MapToTableModelAdapter.
        return null;
    }

    protected TableCellEditor getTableCellEditor() {
        TableCellEditor result;

        if (this._comboBox == null) {
            result = null;
        } else {
            // Editing starts on a single click. The combo shows items through the display
            // transform, while the identity output transform stores the chosen object itself.
            final MappingTableEditor editor = new MappingTableEditor(this._comboBox);
            editor.setClickCountToStart(1);
            editor.setTransform(this.getTargetTableTransform());
            editor.setOutputTransform(IdentityTransform.identityTransform);
            result = editor;
        }

        return result;
    }


    protected TableCellRenderer getTableCellRenderer() 
    {
        PromotionTableCellRenderer renderer = new PromotionTableCellRenderer();
        renderer.setTransform(getTargetTableTransform());
        
        return  renderer;
    }

    protected TransformInterface getTargetTableTransform() {
        // Created once: nulls display as the value getDefaultSelectionValue() returns on that
        // first call, and later changes to that value are not picked up.
        if (null == this._tableTransform) {
            this._tableTransform = new ObjectToStringTransform();
            ((ObjectToStringTransform) this._tableTransform).setNullString(getDefaultSelectionValue());
        }

        return this._tableTransform;
    }

    public JTabbedPane getInfoTabber() {
        return this._infoTabber;
    }
    
    public JPanel getMainPanel() {
        return this._mainPanel;
    }


    protected void setBorderLabel(final String borderLabel) {
        this._borderLabel = borderLabel;
        // Needs _mappingPanel from layoutWidgets; a fresh border replaces the old one instead of
        // retitling it.
        this._mappingBorder = Util.getGroupBoxBorder(this._borderLabel, 0, 5, 5, 5);
        this._mappingPanel.setBorder(this._mappingBorder);
    }


    class MappingFocusAdapter extends FocusAdapter {
        private boolean callRepaint;

        @Override
		public void focusGained(final FocusEvent e) {
            // Only permanent focus gains trigger a repaint; temporary focus changes are ignored.
            if (!e.isTemporary()) {
                if (!this.callRepaint) {
                    e.getComponent().repaint();
                }
            }
        }
    }


    /**
     * Combo-box editor for the target column, whose choices depend on the source value of the row
     * being edited.
     */
    class MappingTableEditor extends DefaultTableCellEditor {
        public MappingTableEditor(final JComboBox comboBox) {
            super(comboBox);
            // The comboAdapter initializer runs right after super(...) returns, so the adapter is
            // already set when this line hands it to the combo.
            comboBox.setModel(this.comboAdapter);
        }

        @Override
		public Component getTableCellEditorComponent (
                                                      final JTable table,
                                                      final Object value,
                                                      final boolean isSelected,
                                                      final int row,
                                                      final int column) {
            /*
             * figure out what choices to give the user
             */
            final List listData = getTargetValuesList(table.getValueAt(row, 0));


            // The list is loaded before super builds the editor component, so that component
            // reflects this row's choices.
            this.comboAdapter.setModel(listData);

            final Component comp = super.getTableCellEditorComponent (
                                                                      table,
                                                                      value,
                                                                      isSelected,
                                                                      row,
                                                                      column);

            /*
             * setSelectedItem should be last so it changes selection to
             * the old value in this column, instead of default selection
             */
            final JComboBox combo = (JComboBox) comp;

            
            // An exact equals match is tried first. Otherwise the old value is matched by trimmed
            // text against each item's toString or its transformed display form, and the first
            // match wins; for example, a stored value of "Alpha " selects an item whose toString
            // is "Alpha".
            if (listData.contains(value)) 
            {
                combo.setSelectedItem(value);
            } 
            else 
            {
		    	// A null value goes straight to setSelectedItem. A non-null value with no match
		    	// leaves whatever selection super set.
		    	if (value != null) 
		    	{        	        
		            // search among combo values for an item matching by name
	    	        for (Iterator iterator = listData.iterator(); iterator.hasNext();) 
		            {
	    	        	Object availItem	= iterator.next();
	    	        	
	    	        	// match on the item's own string form
	    	        	if(availItem != null && availItem.toString().trim().equals(value.toString().trim()))
	    	        	{
			            	combo.setSelectedItem(availItem);
	    		            break; //exit from loop
	    		        }else 
	    		        	// otherwise match on the item as displayed by the table transform
	    		        	if(getTargetTableTransform() != null)
	    		            {
	    	        	        try
	    	        	        {
	    	        	        	// If the transform fails, that item is skipped and the scan
	    	        	        	// moves on to the next one.
	    	        	        	Object transformedValue	= getTargetTableTransform().transform(availItem);
	    		                    if(transformedValue != null && transformedValue.toString().trim().equals(value.toString().trim()))
	    		                    {
										combo.setSelectedItem(availItem);
	    		                    	break;
	    		                    }
	    	        	        }catch(TransformException tExp)
	    	        	        {}
	    		            }
		            }
		        }else
		        	combo.setSelectedItem(value);
            }

            return combo;
        }

        private CollectionToComboBoxModelAdapter comboAdapter = new CollectionToComboBoxModelAdapter();
    }


    /**
     * Shows each combo item through the transform; with the ObjectToStringTransform from
     * getTargetTableTransform, a null item shows the default selection text.
     */
    protected class MappingComboListCellRenderer extends DefaultListCellRenderer 
    {
        public MappingComboListCellRenderer(final TransformInterface transform) 
        {
            this._transform = transform;
        }

        @Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
        {
            if(this._transform != null)
            {
	            try 
	            {
	                // When the transform fails, the raw item is rendered instead.
	                value = this._transform.transform(value);
	            } catch (final TransformException ex) 
	            {
	            }
            }

            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }

        public TransformInterface getTransform() 
        {
            return this._transform;
        }

        public void setTransform(final TransformInterface transform) 
        {
            this._transform = transform;
        }

        private TransformInterface _transform;
    }    

    protected PromotionTable _mappingTable;

    protected AbstractTableModel _tableModel;

    /**
     * Adjusting events are ignored, so a drag across rows updates the tab once, at the end. Events
     * from any selection model other than the current table's row selection model are also
     * ignored.
     */
    @Override
	public void valueChanged(final ListSelectionEvent e) {
        if (null != e) {
            if (!e.getValueIsAdjusting()) {
                final Object source = e.getSource();
                final PromotionTable pt = getCurrentMappingTable();

                if ((null != pt) && (source == pt.getRowModel().getSelectionModel())) {
                    updateTab();
                }
            }
        }
    }


    @Override
	public void stateChanged(final ChangeEvent e) {
        if (null != e) {
            final Object source = e.getSource();

            // Switching tabs reloads the newly selected tab with the current row.
            if (source == this._infoTabber.getModel()) {
                updateTab();
            }
        }
    }


    /**
     * Loads the selected tab's component with the selected mapping row.
     */
    protected void updateTab() {
        // Only the first child of the selected tab's wrapper panel is considered, and it is loaded
        // with column 0 and column 1 of the selected row, the source and target. If no row is
        // selected or the child is not an AbstractPromotionPanel, nothing is loaded and the tab
        // keeps its earlier contents.
        Component comp = getInfoTabber().getSelectedComponent();

        //Assumes all tabs will be JPanels
        if (comp instanceof JPanel) {
            final JPanel panel = (JPanel) comp;
            final int count = panel.getComponentCount();

            if (0 < count) {
                comp = panel.getComponent(0);

                if (comp instanceof AbstractPromotionPanel) {
                    // Get the current mapping table
                    PromotionTable table = getCurrentMappingTable();
                    if (null != table) {
                        int row = table.getSelectedRow();
                        if (-1 != row) {
                            ((AbstractPromotionPanel) comp).loadComponent(table.getValueAt(row, 0), table.getValueAt(row, 1));
                        }
                    }
                }
            }
        }
    }

    /**
     * Override point used by the focus listener setup, the row height cap, updateTab and
     * valueChanged.
     */
    protected PromotionTable getCurrentMappingTable() {
        return this._mappingTable;
    }

    /**
     * Falls back to comparing toString() forms when GenericComparator cannot order the pair.
     */
    protected class MyComparator extends GenericComparator {

        public MyComparator() {
        }

        @Override
		public int compare(Object a, Object b) {
            // Per the check below, Integer.MAX_VALUE from the base comparator marks a pair it
            // could not order.
            int i = super.compare(a, b);

            // objects which neither implement Comparable nor Comparator
            if (i == Integer.MAX_VALUE) {

              // generate suitable object for sort
              Object CompA = makeObjectsComparable(a);
              // If either operand is null it has no string form, so the incomparable result is
              // returned unchanged.
              Object CompB = makeObjectsComparable(b);
              
              // still no meaningful object found -> give up
              if (CompA == null || CompB == null)
                return i;
              
              // Strings are Comparable, so this recursion ends on the next call. Example: objects
              // that print as "B" and "A" compare as those strings and give a positive result.
              return compare(CompA, CompB);
            }

            return i;
          }

        /**
         * Null stays null; any other object is replaced by its toString().
         */
        private Object makeObjectsComparable(Object a) {
        
          if (a != null)
            return a.toString();
              
          return null;
        }
      }    
}
