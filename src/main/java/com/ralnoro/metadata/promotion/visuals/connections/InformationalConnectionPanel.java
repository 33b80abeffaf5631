/*
 * Shows one connection type's source connections in a read-only, sortable table, with a tabbed
 * area beside it that shows details for the selected row. The constructor calls initialize and
 * then layoutWidgets to build the fixed widgets. When data is loaded, doDataExchange calls
 * populatePanel, which rebuilds the row map, the table model and the tabs. Row selection changes
 * and tab switches both lead to updateTab, which passes the selected row's connection to the panel
 * in the current tab. Subclasses supply the titles, the help topic and the text of both columns.
 */
package com.ralnoro.metadata.promotion.visuals.connections;

import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.DependentConnectionInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.SourceConnectionInterface;
import com.ralnoro.metadata.promotion.visuals.AbstractPromotionPanel;
import com.ralnoro.swing.models.SortableTableModelAdapter;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.util.GenericComparator;
import com.ralnoro.util.transforms.ObjectToStringTransform;
import com.ralnoro.util.transforms.TransformInterface;
import com.ralnoro.visuals.AutoSizingGridLayout;
import com.ralnoro.visuals.adapters.ProportionalSpacePartitioner;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public abstract  class InformationalConnectionPanel
    extends WsDescriptionWizardTab
    implements ConnectionPanelInterface, ListSelectionListener,
    ChangeListener
{
  protected Log _log;
  protected ConnectionTypeInterface _connectionType;
  protected ImportOperationInterface _importOperation;
  /**
   * Taken from the connection type in the constructor; when rows are built, elements that are not
   * SourceConnectionInterface are skipped.
   */
  protected List _connectionPoints;
  protected DependentConnectionInterface _dependentConnection;
  private DependentObjectsComponent _dependentComponent;
  protected List _connections;

  /**
   * Decides how the mapping panel's rows share space; populatePanel replaces it so the maximum
   * follows the table's real height.
   */
  private ProportionalSpacePartitioner _rowPartitioner;

  protected PromotionTable _mappingTable;
  private AbstractTableModel _tableModel;
  protected String _borderLabel;
  private Border _mappingBorder;
  private JPanel _mainPanel;
  private JPanel _mappingTablePanel;
  private AutoSizingGridLayout _mappingLayout;
  private JTabbedPane _infoTabber;
  /**
   * Insertion-ordered map from tab key to component; the order of its keys is the order of the
   * tabs.
   */
  private Map _infoComponentsMap;
  /**
   * Cached rows, each source connection mapped to null; null means getMappingsForTarget rebuilds
   * it, and populatePanel clears it on every load.
   */
  private Map _targetMapping;
  private JPanel _mappingPanel;
  protected JLabel _sourceLabel;
  protected JLabel _sourceLabelValue;
  protected JLabel _targetLabel;
  protected JLabel _targetLabelValue;
  protected javax.swing.table.TableCellEditor _cellEditor;
  protected javax.swing.table.TableCellRenderer _tableRenderer;
  protected TransformInterface _tableTransform;

  public InformationalConnectionPanel( ImportOperationInterface importOperation,
                                       ConnectionTypeInterface connectionType
                                       )
  {
    _importOperation = importOperation;
    _log = _importOperation.getLogger();
    _connectionType = connectionType;
    _connectionPoints = connectionType.getSourceConnections();
    // initialize must run before layoutWidgets because it creates _mainPanel and _infoTabber,
    // which layoutWidgets adds. It also reads _importOperation, so the fields above must already
    // be set. The abstract getters called from here run before a subclass constructor body, so
    // they cannot depend on subclass instance state.
    initialize();
    layoutWidgets();
  }

   public abstract String getHelpTopicSuffix();
   public abstract String getPanelDescription();
   public abstract String getPanelTitle();
   public abstract String getPanelBorderLabel();
   public abstract String getTableSourceColumnValue( SourceConnectionInterface sci );
   public abstract String getTableTargetColumnValue(  SourceConnectionInterface sci );


  public final String getPanelName()
  {
    return _connectionType.getPanelName();
  }



  public final ConnectionTypeInterface getConnectionType()
  {
    return _connectionType;
  }

  public final List getConnectionPoints()
  {
    return _connectionPoints;
  }



   public String getTableSourceColumnName()
  {
    return RB.getStringResource("AbstractConnectionPanel.SourceColumn.txt");
  }

   public String getTableTargetColumnName()
  {
    return RB.getStringResource("AbstractConnectionPanel.TargetColumn.txt");
  }




  public void initialize()
  {
    // The description is set before super.initialize, so the base tab has it while it initialises.
    setDescription(getPanelDescription());
    super.initialize();

    setHelpProduct("promotion");
    String prefix = "imp_";
    // Promotion type 3 selects the "pastespec_" prefix; every other type uses "imp_". For example,
    // MissingResourceConnectionPanel with type 3 gets the help topic "pastespec_missresourceswin".
    if(_importOperation.getPromotionType() == 3)
    {
      prefix = "pastespec_";
    }

    setHelpTopic(prefix+getHelpTopicSuffix());

    // Create controls

    _mainPanel = new JPanel();
    _infoTabber =  new JTabbedPane();

    _mappingTable = new PromotionTable();
    // An empty model gives the table a valid model until populatePanel installs the sorted one.
    _mappingTable.setModel(new DefaultTableModel());

    _mappingTable.setPreferredScrollableViewportSize(new java.awt.Dimension(200, 75));
    // The renderer is built once here and reused by every populatePanel call.
    _tableRenderer = getTableCellRenderer();

 }

  public void layoutWidgets()
  {
    super.layoutWidgets();

    setLayout(new java.awt.BorderLayout());

    AutoSizingGridLayout mainLayout = new AutoSizingGridLayout(1,1,5,5,true,true,true);
    mainLayout.setIgnoreSizeOfNonVisibleComponents(true);
    _mainPanel.setLayout(mainLayout);

    _mappingPanel = new JPanel();
    // Two rows: the table panel is added first and the info tabber second, so the tabs sit below
    // the table.
    _mappingLayout = new AutoSizingGridLayout(2,1,5,5,true,true,true);
    _mappingLayout.setIgnoreSizeOfNonVisibleComponents(true);
    _rowPartitioner = new ProportionalSpacePartitioner(
            new double[] { -2.0, .5, .5 },
           new int[]    {  0,   75, 75},
           new int[]    {  Integer.MAX_VALUE, 125, Integer.MAX_VALUE} ,
           true);

    _mappingLayout.setRowSpacePartitioner(_rowPartitioner);
    _mappingPanel.setLayout(_mappingLayout);
    // Group-box border around the table and the tabs, titled by the subclass's border label.
    _mappingBorder = com.ralnoro.swing.visuals.util.Util.getGroupBoxBorder(getPanelBorderLabel(), 0, 5, 5, 5);

    _mappingPanel.setBorder(_mappingBorder);

    _mappingTablePanel = new JPanel();
    AutoSizingGridLayout mappingTableLayout = new AutoSizingGridLayout(1,1,5,5,true,true,true);
    mappingTableLayout.setIgnoreSizeOfNonVisibleComponents(true);
    _mappingTablePanel.setLayout(mappingTableLayout);
    _mappingPanel.add(_mappingTablePanel);
    _mappingPanel.add(_infoTabber);
    _mainPanel.add(_mappingPanel);
    add(_mainPanel, java.awt.BorderLayout.CENTER);
}

   public boolean doDataExchange(boolean save)
    {
        // Only loading (save false) repopulates; saving changes nothing and always reports
        // success.
        if (!save) {
            populatePanel();
        }
        return true;
    }

    public void populatePanel()
    {
        // Clearing the cache makes getMappingsForTarget rebuild the rows from _connectionPoints.
        _targetMapping = null;

        _mappingTablePanel.removeAll();
        Map mapping = getMappingsForTarget();
        if(mapping != null)
        {
            _tableModel = new TableModel();

            if(_mappingTable == null)
            {
                _mappingTable = new PromotionTable();
            }
            _mappingTable.setPreferredScrollableViewportSize(new java.awt.Dimension(200, 75));

            // The sort adapter wraps the plain model and falls back to string comparison through
            // SortingComparator for values that cannot be compared directly.
            SortableTableModelAdapter sortingModel = new SortableTableModelAdapter(_tableModel);
            SortingComparator myComparator = new SortingComparator();
            sortingModel.setDefaultComparator(myComparator);

            _mappingTable.setModel(sortingModel);

            _mappingTable.getEditController().setEditEnabled(false);

            _mappingTable.setCellRenderer(-1, -1, _tableRenderer);

            int rowCount = _mappingTable.getRowCount();
        // Selecting the first row gives updateTab a row to load when the panel first appears.
        if(rowCount > 0)
        {
          _mappingTable.setRowSelectionInterval(0,0);
        }
            javax.swing.JScrollPane tablePane = new javax.swing.JScrollPane(_mappingTable);
            _mappingTablePanel.add(tablePane);

            _mappingTable.getRowHeader().sizeRowsToFit(false, true);

        }
        getInfoTabber().removeAll();
        Map comps = getInformativeComponents();
        if(comps != null)
        {
            java.util.Set keyset = comps.keySet();
            Iterator iter = keyset.iterator();
            int count =0;
            while(iter.hasNext())
            {
                String key = (String)iter.next();

                javax.swing.JPanel tabPanel = new JPanel();
                tabPanel.setLayout(new AutoSizingGridLayout(1,1,5,5,true,true,true));
                tabPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
                tabPanel.add((JComponent)comps.get(key));
                // Keys may carry a mnemonic marker: the visible label drops it, and when the index
                // is not -1 the mnemonic is set on the tab at position count, which matches the
                // order in which tabs are added.
                String label = Util.getLabelWithoutMnemonic(key);
                int index = Util.getDisplayedMnemonicIndex(key);
                getInfoTabber().addTab(label,
                                      tabPanel);
                if(index != -1)
                {
                    int mnemonic = com.ralnoro.swing.visuals.util.Util.getDisplayedMnemonic(key);
                    getInfoTabber().setDisplayedMnemonicIndexAt(count, index);
                    getInfoTabber().setMnemonicAt(count, mnemonic);
                }
                count++;

            }
        }
        int prefSize = 0;
        if(_mappingTable != null)
        {
            // The preferred height is the table body plus the header plus 4. For example, 60 + 20
            // + 4 = 84 becomes the second maximum; a result of 64 is raised to the floor of 75.
            prefSize = (_mappingTable.getPreferredSize().height + _mappingTable.getTableHeader().getPreferredSize().height+4);
        }
        _rowPartitioner = new ProportionalSpacePartitioner(
                                               new double[] { -2.0, .5, .5 },
                                              new int[]    {  0,   75, 75},
                                              new int[]    {  Integer.MAX_VALUE, Math.max(75,prefSize), Integer.MAX_VALUE} ,
                                              true);
        _mappingLayout.setRowSpacePartitioner(_rowPartitioner);

        // The tab-change listener is added only on the first populate, so reloading does not
        // register it twice.
        if ( !hasBeenShown() )
        {
            _infoTabber.getModel().addChangeListener( this );
           updateTab();
        }

        // Runs after the current event has been processed and attaches to whatever row selection
        // model the table has at that time.
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Listen for row selection changes in the mapping table
                _mappingTable.getRowModel().getSelectionModel().addListSelectionListener(InformationalConnectionPanel.this);
            }
        });
        setHasBeenShown(true);
    }

    protected javax.swing.table.TableCellRenderer getTableCellRenderer()
    {
        MyTableCellRenderer renderer = new MyTableCellRenderer();
        // The transform turns null into "", so empty cells render as blank text.
        renderer.setTransform(getTargetTableTransform());
        return renderer;
    }

    protected TransformInterface getTargetTableTransform()
    {
        if(_tableTransform == null)
        {
            _tableTransform = new ObjectToStringTransform();
            ((ObjectToStringTransform) _tableTransform).setNullString("");

        }
        return _tableTransform;
    }


  public Map getInformativeComponents()
  {

    // Built lazily, and the same map is returned on every call; the dependent-objects component is
    // added once, keyed by its own label.
    if(_infoComponentsMap == null)
    {
      _infoComponentsMap = new java.util.LinkedHashMap(1);
    }

    if(_dependentComponent == null)
    {
      _dependentComponent = new com.ralnoro.metadata.promotion.visuals.connections.DependentObjectsComponent();
      _infoComponentsMap.put(_dependentComponent.getLabel(),_dependentComponent);
    }
    return _infoComponentsMap;

  }

  public Map getMappingsForTarget()
   {
      if(_targetMapping == null)
      {
        _targetMapping = new java.util.LinkedHashMap();
        // With no connection points the result is an empty map and the table has no rows.
        // Duplicate sources collapse into one row because they are map keys. The LinkedHashMap
        // keeps the list order.
        if(_connectionPoints != null)
        {

          Iterator iter = _connectionPoints.iterator();
          while(iter.hasNext())
          {
            Object obj = iter.next();
               if(obj instanceof SourceConnectionInterface)
              {
                SourceConnectionInterface source = (SourceConnectionInterface)obj;
                _targetMapping.put(source, null);
              }

          }
      }

      }
      return _targetMapping;

   }


  public JTabbedPane getInfoTabber()
  {
      return _infoTabber;
  }


  public void valueChanged(ListSelectionEvent e)
  {
    // Events from a selection still being adjusted, and events from other selection models, are
    // ignored, so one drag triggers one reload.
    if((e != null)&&(!e.getValueIsAdjusting()))
    {
        Object source = e.getSource();
        if(_mappingTable != null)
        {
            if(source == _mappingTable.getRowModel().getSelectionModel())
            {
                updateTab();
            }
        }
    }
  }

    public void stateChanged(ChangeEvent e)
    {
        if(e != null)
        {
            Object source = e.getSource();
            // Switching tabs reloads the newly shown tab with the current row.
            if( source == _infoTabber.getModel() )
            {
                updateTab();
            }
            
        }
        
    }

    protected void updateTab()
    {
        java.awt.Component comp = getInfoTabber().getSelectedComponent();
       if(comp instanceof javax.swing.JPanel)
       {
           javax.swing.JPanel panel = (javax.swing.JPanel)comp;
           if(panel.getComponentCount() >0)
           {
               // populatePanel wraps each tab's component in a panel as its only child, so child 0
               // is the real component. Only AbstractPromotionPanel instances are loaded, and with
               // no selected row nothing happens.
               comp = panel.getComponent(0);
               if((comp instanceof AbstractPromotionPanel)&&(_mappingTable != null))
               {
                   // The view row is sorted, so the key is asked of the sort adapter, which hands
                   // the hidden column 2 on to the model row behind this view row.
                   int row = _mappingTable.getSelectedRow();
                   if(row != -1)
                   {
                       Object value = _mappingTable.getModel().getValueAt(row, 2);
                       ((AbstractPromotionPanel)comp).loadComponent(value, null);
                   }
               }
           }
       }

    }
    
  /**
   * Orders the table rows; GenericComparator's Integer.MAX_VALUE result is treated here as "not
   * directly comparable".
   */
  class SortingComparator  extends GenericComparator
  {
      public SortingComparator()
      {
          super();
      }

      public int compare(Object obj1, Object obj2)
      {
          int returnVal = super.compare(obj1, obj2);
          if(returnVal == Integer.MAX_VALUE)
          {
              // Not directly comparable; compare the string forms instead
              Object comp1 = makeObjectsComparable(obj1);
              Object comp2 = makeObjectsComparable(obj2);
              // If either value is null, the Integer.MAX_VALUE result is returned unchanged.
              if((comp1 != null)&&(comp2 != null))
              {
                  returnVal = compare(comp1,comp2);
              }
          }
          return returnVal;
      }

      private Object makeObjectsComparable(Object obj)
      {
          if((obj != null))
          {
              return obj.toString ();
          }

          return null;
      }
  }

    /**
     * Rows come from getMappingsForTarget in insertion order; there are two visible columns, and
     * the extra column index 2 returns the row's key.
     */
    class TableModel extends AbstractTableModel
    {

        public int getColumnCount()
        {
            return 2;
        }

        public int getRowCount()
        {
            Map map = getMappingsForTarget();
            return (map == null) ? 0 : map.size();
        }

        public String getColumnName(int col)
        {
            if(col == 0)
            {
                return InformationalConnectionPanel.this.getTableSourceColumnName();
            }
            return InformationalConnectionPanel.this.getTableTargetColumnName();
        }

        public Object getValueAt(int row, int col)
        {
            Map map = getMappingsForTarget();
            // The keys are copied to an array on every call, so row n is the nth key in map order.
            Object[] values = map.keySet().toArray();
            Object value = values[row];
            // Column 2 is not shown; it gives the row's key to updateTab.
            if(col == 2)
            {
                return value;
            }

            if(value instanceof SourceConnectionInterface)
            {
                SourceConnectionInterface sourceValue = (SourceConnectionInterface) value;
                if(col == 0)
                {
                    return InformationalConnectionPanel.this.getTableSourceColumnValue(sourceValue);
                }
                return InformationalConnectionPanel.this.getTableTargetColumnValue(sourceValue);
            }
            // A key that is not a source connection shows the Common.Unknown text in both visible
            // columns.
            return RB.getStringResource("Common.Unknown.txt");
        }

        public Class getColumnClass(int c)
        {
            if(c == 0)
            {
                return SourceConnectionInterface.class;
            }

            return String.class;
        }

        /**
         * The table is read-only: nothing is editable and writes are ignored.
         */
        public boolean isCellEditable(int row, int col)
        {
            return false;
        }

        public void setValueAt(Object value, int row, int col)
        {
           return;
        }
    }
    class MyTableCellRenderer extends javax.swing.table.DefaultTableCellRenderer
    {
        private TransformInterface _transform;
        public MyTableCellRenderer()
        {
            super();
        }

        public void setTransform(TransformInterface transform)
        {
            _transform = transform;
        }

        /**
         * If the transform throws, the untransformed value is shown; a null value becomes empty
         * text.
         */
        protected void setValue(Object value)
        {
            if(_transform != null)

            {
                try
                {
                    value = _transform.transform(value);
                }
                catch(com.ralnoro.util.transforms.TransformException e)
                {
                    //whoops, can't transform do nothing
                }
            }
            setText((value == null)?"": value.toString());
        }
    }

}
