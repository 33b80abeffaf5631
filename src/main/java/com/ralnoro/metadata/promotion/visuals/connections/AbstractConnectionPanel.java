package com.ralnoro.metadata.promotion.visuals.connections;

import com.ralnoro.metadata.promotion.AbstractConnectionType;
import com.ralnoro.metadata.promotion.ConnectionManagerInterface;
import com.ralnoro.metadata.promotion.ConnectionPointInterface;
import com.ralnoro.metadata.promotion.ConnectionSearchInterface;
import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.DefaultConnectionPropertiesInterface;
import com.ralnoro.metadata.promotion.DependentConnectionInterface;
import com.ralnoro.metadata.promotion.DependentConnectionMapping;
import com.ralnoro.metadata.promotion.DependentConnectionTypeInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.PromotionUtil;
import com.ralnoro.metadata.promotion.SearchCriteria;
import com.ralnoro.metadata.promotion.SourceConnectionInterface;
import com.ralnoro.metadata.promotion.TargetConnectionInterface;
import com.ralnoro.metadata.promotion.ValidationResponse;
import com.ralnoro.metadata.promotion.visuals.VisualsUtil;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.swing.models.MapToTableModelAdapter;
import com.ralnoro.swing.visuals.tableview.DefaultTableCellEditor;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.text.Message;
import com.ralnoro.util.transforms.TransformException;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsUIUtilities;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.impl.SimpleObjectImpl;
import com.ralnoro.workspace.visuals.objectselector.ObjectSelectorPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Abstract class to support creating a connection panel.
 * 
 * @see com.ralnoro.metadata.promotion.visuals.connections.ConnectionPanelInterface
 * @see com.ralnoro.metadata.promotion.visuals.connections.AbstractPromptingPanel
 * @see javax.swing.JPanel
 */
public abstract class AbstractConnectionPanel extends AbstractPromptingPanel
                                              implements ConnectionPanelInterface {

  /** Flag indicating that the target selection type is a combo box. */
  public final static int SELECTION_TYPE_COMBOBOX = 0;
  /** Flag indicating that the target selection type is using the object selector component. */
  public final static int SELECTION_TYPE_OBJECTSELECTOR = 1;

  /** Key under which the static list of target values is cached. */
  private final static String VALUES_KEY = "#VALUES#";


  /** Connection type implementation. */
  protected ConnectionTypeInterface _connectionType;
  /** List of connection points for the connection type. */
  protected List _connectionPoints;
  /** Dependent connection implementation. */
  protected DependentConnectionInterface _dependentConnection;
  /** Flag indicating whether this panel is for a dependent connection. */
  private boolean _dependentConnectionPanel = false;
  /** Comparator used for sorting the items on the target side of the mapping list. */
  protected Comparator _tableComparator;


  /** Properties component to display core connection information. */
  protected ConnectionPropertiesComponent _propertiesComponent = null;
  /** Counter to keep track of creation for use in dependent connections. */
  private int _panelCounter = 0;
  /** Map of source to target connections. */
  private Map _targetMapping;
  /** Save the original mappings for the parent connection to cleanup the target selections if it is changed. */
  protected Map _originalParentMapping;
  /** Map of source to target list of selection values */
  private Map _targetValueMap;
  /** Defines which public types can be selected against. */
  protected String[] _publicTypes;
  /** Object selector panel */
  protected ObjectSelectorPanel _selectorPanel;
  /** Standardized dialog to contain the object selector panel */
  protected WAStandardDialog _selectorDialog;
  /** Cell renderer for object selector */
  protected ButtonCellRenderer _selectorRenderer;
  /** Cell editor for object selector */
  protected ButtonCellEditor _selectorEditor;

  /**
   * Constructor for the panel class, also initializes and places UI elements.
   * 
   * @param importOperation Current import operation.
   * @param connectionType Connection type implementation.
   * 
   * @see com.ralnoro.metadata.promotion.visuals.connections.ConnectionPanelInterface
   * @see com.ralnoro.metadata.promotion.ImportOperationInterface
   * @see com.ralnoro.metadata.promotion.ConnectionPointInterface
   */
  public AbstractConnectionPanel(ImportOperationInterface importOperation, ConnectionTypeInterface connectionType) {
    super(importOperation, connectionType);

    _connectionType = connectionType;

    // Get the list of connection points for the connection type.
    _connectionPoints = _connectionType.getSourceConnections();

    // Set properties for the panel. This must be called before layoutWidgets().
    initialize();
    
    // Layout the widgets on the screen and apply initial properties to the widgets.
    layoutWidgets();
  }
 
  /**
   * Constructor for the panel class, also initializes and places UI elements, specifically for dependent connections.
   * 
   * @param importOperation Current import operation.
   * @param connectionType Connection type implementation.
   * @param dependentInd Index for the child dependent connection.
   * 
   * @see com.ralnoro.metadata.promotion.visuals.connections.ConnectionPanelInterface
   * @see com.ralnoro.metadata.promotion.ImportOperationInterface
   * @see com.ralnoro.metadata.promotion.ConnectionPointInterface
   */
  public AbstractConnectionPanel(ImportOperationInterface importOperation, DependentConnectionTypeInterface connectionType, Integer dependentInd) {
    super(importOperation, connectionType);

    _connectionType = connectionType;

    // The index is kept both to look up this panel's dependent connection and to build a unique
    // panel name and a "n of size" border title.
    _panelCounter = dependentInd.intValue();

    DependentConnectionMapping map = connectionType.getDependentConnectionMapping();
    // Unlike the other constructor, _connectionPoints is left unset here; dependent panels take
    // their rows from the dependent connection's child connections.
    _dependentConnection = map.getDependentConnection(dependentInd.intValue());
    _dependentConnectionPanel = true;

    // Set properties for the panel. This must be called before layoutWidgets().
    initialize();

    // Layout the widgets on the screen and apply initial properties to the widgets.
    layoutWidgets();
  }

  /**
   * Method to retrieve suffix for the help topic.
   * 
   * @return suffix for the help topic.
   */
  public abstract String getHelpTopicSuffix();

  /**
   * Method to retrieve the overall description for the panel.
   * 
   * @return Description for the panel.
   */
  public abstract String getPanelDescription();

  /**
   * Method to retrieve the overall title for the panel.
   * 
   * @return Title for the panel.
   */
  public abstract String getPanelTitle();

  /**
   * Method to retrieve the border label for the panel.
   * 
   * @return Border label for the panel.
   */
  public abstract String getPanelBorderLabel();

  /**
   * Method to retrieve the default value to select if a target value
   * is not yet selected over on the right side of the UI.
   * 
   * @return Value to display in the combobox for entries that do not have a target selection.
   */
  public abstract String getDefaultSelectionValue();

  /**
   * Method to retrieve the unique identifier name for the panel.
   * 
   * @return Panel name.
   */
  public final String getPanelName() {
    if (_dependentConnectionPanel) {
      // Dependent panels share one connection type, so the index suffix keeps their names
      // distinct, for example "Name_0" and "Name_1".
      return new StringBuffer().append(_connectionType.getPanelName()).append("_").append(_panelCounter).toString();
    } else {
      return super.getPanelName();
    }
  }

  /**
   * Method to retrieve the selection type for this panel. This 
   * is a preset/returned value.
   * 
   * @return Target selection type for this panel.
   * 
   * @see #SELECTION_TYPE_COMBOBOX
   * @see #SELECTION_TYPE_OBJECTSELECTOR
   */
  public int getSelectionType() {
    return SELECTION_TYPE_COMBOBOX;
  }

  /**
   * Method to define the list of public types that can be selected when
   * the selection type uses the object selector. This is only applicable for
   * the SELECTION_TYPE_OBJECTSELECTOR.
   * 
   * @param publicTypes Array of publics types that can be selected. 
   * 
   * @see #SELECTION_TYPE_OBJECTSELECTOR
   */
  public void setSupportedPublicTypes(String[] publicTypes) {
    _publicTypes = publicTypes;
  }

  /**
   * Inherit doc from superclass.
   */
  public Comparator getSourceTargetComparator() {
    return null;
  }

  /**
   * Sets the target value selection for a given source value in the mapping list.
   * May refresh the values on the target side of this interface.
   * 
   * @param source Source connection.
   * @param target Target connection.
   * @param clearSelections True if an existing selection should be replaced.
   */
  public void setTargetSelectionValue(SourceConnectionInterface source,
                                      TargetConnectionInterface target,
                                      boolean clearSelections)
  {
    Map mapping = _targetMapping;
    // Sources that are not already rows in the mapping are ignored; this method never adds a new
    // row.
    if (mapping.containsKey(source)) {
      // Only replace an existing mapping when asked to.
      Object tmpTarget = _targetMapping.get(source);
      // An existing non-null selection is kept unless clearSelections is true, so automatic
      // matching does not overwrite a user choice.
      if (clearSelections || tmpTarget == null) {

        // Place the source to target mapping in it.
        mapping.put(source, target);

        // If the table model is available, update it.
        if (_tableModel != null) {
          // A fresh LinkedHashMap copy is handed to the table model so that it sees a new model
          // object and refreshes; the insertion order of the source rows is kept.
          _targetMapping = new LinkedHashMap(mapping);
          ((MapToTableModelAdapter) _tableModel).setModel(_targetMapping);
        }
        
        // If the table was editing, just cancel the editing so the new
        // source value can be edited.
        if (_mappingTable.isEditing()) {
          // Cancelling, rather than stopping, the edit throws away the editor's stale value so it
          // cannot be written back over the new target.
          _mappingTable.getCellEditor().cancelCellEditing();
        }
      }

      // If the target values are static, they should be
      // refreshed.
      if (_targetValueMap != null) {
        // The cached target lists are cleared whenever the source is known, even if its selection
        // was kept, so the next lookup rebuilds them.
        _targetValueMap.clear();
      }
    }
  }

  /**
   * Method to get the connection type.
   * 
   * @return Connection type.
   */
  public final ConnectionTypeInterface getConnectionType() {
    return _connectionType;
  }

  /**
   * Method to get the list of connection points.
   * 
   * @return List of connection points.
   */
  public final List getConnectionPoints() {
    return _connectionPoints;
  }

  /**
   * Inherit doc from superclass.
   */
  public void setTableSelectionType() {
    int selectionType = SELECTION_TYPE_COMBOBOX;
    // A searchable connection type decides the selector itself, so an override of
    // getSelectionType() has no effect for it.
    if (_connectionType instanceof ConnectionSearchInterface) {
      ConnectionSearchInterface searchConnection = (ConnectionSearchInterface) _connectionType;
      if (searchConnection.isContainedByFolder()) {
        // We have to launch the object selector for folder located items.
        selectionType = SELECTION_TYPE_OBJECTSELECTOR;
      } else {
        selectionType = SELECTION_TYPE_COMBOBOX;
      }
    } else {
      selectionType = getSelectionType();
    }

    if (selectionType == SELECTION_TYPE_COMBOBOX) {
      if (_tableRenderer == null) {
        configureComboBox();
      }

      // -1 applies to all rows/columns.
      _mappingTable.setCellRenderer(-1, -1, _tableRenderer);
      _mappingTable.setCellEditor(-1, 2, _cellEditor);

    } else {
      if (selectionType != SELECTION_TYPE_OBJECTSELECTOR) {
        // Any value other than the two SELECTION_TYPE constants returned by getSelectionType() is
        // rejected here.
        throw new IllegalArgumentException("Invalid target selection type");
      }

      if (_selectorRenderer == null) {
        // The renderer and editor are built once; later calls reuse them and keep the public type
        // list gathered the first time.
        configureObjectSelector();
      }

      _mappingTable.setCellRenderer(-1, 2, _selectorRenderer);
      _mappingTable.setCellEditor(-1, 2, _selectorEditor);
    }
  }

  /**
   * Inherit doc from superclass.
   */
  public void initialize() {

    // This map must exist before super.initialize() runs, because the superclass setup may already
    // ask for target lists.
    _targetValueMap = new HashMap();

    // Set properties for the prompting panel.
    super.initialize();
  }

  /**
   * Internal method to configure the renderer and editor if using the object selector component.
   */
  private void configureObjectSelector() {
    List connList = _connectionType.getSourceConnections();

    // A set, so that a public type shared by several source connections, or also listed in
    // _publicTypes, appears only once.
    Set publicTypeSet = new HashSet(2);
    Iterator iter = connList.iterator();
    while (iter.hasNext()) {
      SourceConnectionInterface conn = (SourceConnectionInterface) iter.next();
      ConnectionPointInterface point = conn.getConnectionPoint();
      String publicType = point.getPublicType();
      if (publicType != null) {
        publicTypeSet.add(publicType);
      }
    }
    // Include the default list of public types that can be selected
    if (_publicTypes != null && _publicTypes.length > 0) {
      for (int i=0; i<_publicTypes.length; i++) {
        if (!publicTypeSet.contains(_publicTypes[i])) {
          publicTypeSet.add(_publicTypes[i]);
        }
      }
    }
    // _publicTypes is replaced by the merged list, so the object selector offers both the source
    // types and any types set through setSupportedPublicTypes.
    _publicTypes = (String[]) publicTypeSet.toArray(new String[publicTypeSet.size()]);

    // Create renderer
    _selectorRenderer = new ButtonCellRenderer();
    _selectorEditor = new ButtonCellEditor();
    // One click on the cell starts editing, which makes the browse button respond to its first
    // click.
    _selectorEditor.setClickCountToStart(1);
  }

  /**
   * Inherit doc from superclass.
   */
  public boolean validateData() {
    try {
      // Iterate through source and get value.
      if (_targetMapping != null) {
        Iterator iter = _targetMapping.keySet().iterator();
        while (iter.hasNext()) {
          SourceConnectionInterface sourceValue = (SourceConnectionInterface) iter.next();
          // Clear any previous connections
          List connections = sourceValue.getConnectionPoints();
          int len = connections.size();
          for (int i=0; i<len; i++) {
            ConnectionPointInterface pt = (ConnectionPointInterface) connections.get(i);
            pt.setTargetID(null);
            pt.setTargetPath(null);
          }
          // Get the target selection.
          Object targetValue = _targetMapping.get(sourceValue);
          // A null target means nothing was chosen; this is an error only when the connection type
          // marks the source as required.
          if (targetValue == null) {
            // This logic handles when a selection has not been made.
            // If the connection is required, a selection must be made and error encountered.
            if (_connectionType.isConnectionRequired(sourceValue)) {
              String sMsg = Message.format(RB.getResources(), "AbstractConnectionPanel.SelectTarget.fmt.txt", _connectionType.getLocalizedTypeName());
              displayErrorMessage(sMsg);
              return false;
            } else {
              // If the connection is not required, add the mapping with a null value.
              _connectionType.addConnectionMapping(sourceValue, null);
            }
          } else if (targetValue instanceof TargetConnectionInterface) {
            TargetConnectionInterface target = (TargetConnectionInterface) targetValue;

            // Iterate through the target connections for a given source and see if we have a target connection
            // match for any of the connections. If yes, then we will add this source to target mapping to the connection type.
            boolean mappingFound = false;
            int listSize = connections.size();
            for (int i=0; i<listSize; i++) {
              ConnectionPointInterface point = (ConnectionPointInterface) connections.get(i);
              String targetConnectionID = _connectionType.getTargetConnectionID(point, target);
              // A null ID means this connection point has no counterpart in the chosen target; the
              // mapping is only recorded if at least one point matched.
              if (targetConnectionID != null) {
                mappingFound = true;
                point.setTargetID(targetConnectionID);
                CMetadata targetMeta = target.getMetadataObject();
                if (targetMeta instanceof PrimaryType) {
                  String publicType = ((PrimaryType)targetMeta).getPublicType();
                  // Only objects that live in folders get a path; an empty or null path leaves the
                  // target path unset.
                  if (PromotionUtil.isTypeContainedByFolder(publicType)) {
                    MdFactory factory = _importOperation.getMetadataFactory();
                    MdObjectStore store = _importOperation.getStore();
                    String path = factory.getOMIUtil().getObjectPath(store, (PrimaryType) targetMeta, true);
                    if (path != null && path.length() > 0) {
                      point.setTargetPath(path);
                    }
                  }
                }
              }
            }
            if (mappingFound) {
              _connectionType.addConnectionMapping(sourceValue, target);
            }
          } else if (targetValue instanceof String) {
            String value = (String) targetValue;
            // Any other string, such as the default selection text, adds no mapping at all.
            if (value.equals(NONE_SELECTION)) {
              _connectionType.addConnectionMapping(sourceValue, null);
            }
          }

          // At this point, verify that the connection is allowed. Use the connection manager.
          ConnectionManagerInterface manager = _importOperation.getConnectionManager();
          ValidationResponse resp = manager.validateConnection(_importOperation, sourceValue);
          boolean continueProcessing = true;
          // Return code 1 is a warning the user may accept, 2 is a blocking error, and any other
          // code passes. Validation stops at the first source that fails.
          switch (resp.getReturnCode()) {
            case 1:
              // OK to continue, but warn user.
              String msg = Message.format(RB.getResources(), "AbstractConnectionPanel.WarningWithContinue.fmt.txt", resp.getMessage());
              continueProcessing = displayValidationWarningMessage(msg);
              if (!continueProcessing) {
                return continueProcessing;
              }
              break;
            case 2:
              // Display error and stop.
              continueProcessing = displayErrorMessage(resp.getMessage());
              return continueProcessing;
            default:
              // Good to continue.
              break;
          }
        }
      }
      return true;
    } catch (Exception e) {
      displayErrorMessage(e.getLocalizedMessage());
      return false;
    }
  }

  /**
   * Inherit doc from superclass.
   */
  public String getDependentSourceValue() {
    if (_dependentConnectionPanel) {
      SourceConnectionInterface source = _dependentConnection.getDependentConnection();
      // Dependent panels show the parent source's name; a null return from
      // getDependentSourceValue() is what hides the dependent labels.
      return source.getDisplayName();
    }
    return null;
  }

  /**
   * Inherit doc from superclass.
   */
  public String getDependentTargetValue() {
    if (_dependentConnectionPanel) {
      // Get value from parent
      SourceConnectionInterface parentSource = _dependentConnection.getDependentConnection();
      DependentConnectionTypeInterface connectionType = (DependentConnectionTypeInterface) _connectionType;
      ConnectionTypeInterface parentType = connectionType.getDependentType();
      if (parentType != null) {
        TargetConnectionInterface parentTarget = parentType.getTargetConnection(parentSource);
        if (parentTarget != null) {
          return parentTarget.getDisplayName();
        }
      }
      // An empty string, not null, means the parent has no target yet, so the labels stay visible
      // with a blank value.
      return "";
    }
    return null;
  }

  /**
   * Inherit doc from superclass.
   */
  public String getDependentSourceLabel() {
    if (_connectionType instanceof DependentConnectionTypeInterface) {
      ConnectionTypeInterface parentType = ((DependentConnectionTypeInterface)_connectionType).getDependentType();
      String parentTypeStr = parentType.getLocalizedTypeName();
      return Message.format(RB.getResources(), "AbstractConnectionPanel.OriginalLabelWithType.txt", parentTypeStr);
    }
    return RB.getStringResource("AbstractConnectionPanel.original.txt");
  }

  /**
   * Inherit doc from superclass.
   */
  public String getDependentTargetLabel() {
    if (_connectionType instanceof DependentConnectionTypeInterface) {
      ConnectionTypeInterface parentType = ((DependentConnectionTypeInterface)_connectionType).getDependentType();
      String parentTypeStr = parentType.getLocalizedTypeName();
      return Message.format(RB.getResources(), "AbstractConnectionPanel.TargetLabelWithType.txt", parentTypeStr);
    }
    return RB.getStringResource("AbstractConnectionPanel.target.txt");
  }

  /**
   * Method to return a map used by the mapping table.
   * 
   * @return Map containing source value key and target value.
   */
  public Map getMappingsForTarget() {
    // The mapping is built lazily, once. Every source starts with a null target, and rows keep the
    // order of the connection list. Setting _targetMapping to null forces a rebuild.
    if (_targetMapping == null) {
      _targetMapping = new LinkedHashMap();

      // Add the values from the connection points to the table and select the appropriate item.
      List connections = null;
      if (_dependentConnectionPanel) {
        // This is for a dependent connection...
        connections = _dependentConnection.getChildConnections();
      } else {
        connections = _connectionPoints;
      }
      if (connections != null) {
        Iterator iter = connections.iterator();
        while (iter.hasNext()) {
          Object obj = iter.next();
          // Get the mapping for the information.
          if (obj instanceof SourceConnectionInterface) {
            SourceConnectionInterface sourceValue = (SourceConnectionInterface) obj;
            _targetMapping.put(sourceValue, null);
          }
        }
      }
    }
    return _targetMapping;
  }

  /**
   * Method that returns a list of the available target selections. The 
   * available targets can be static or conditional on the selected source value.
   * 
   * @param sourceKey Key that maps to the target list.
   * @return List of available target selects for the given item.
   */
  protected List getTargetValuesList(Object sourceKey) {
    if (!_dependentConnectionPanel) {
      // Non-dependent panels cache a single list under VALUES_KEY, because their targets do not
      // depend on any selection.
      if (_targetValueMap.containsKey(VALUES_KEY)) {
        return (List) _targetValueMap.get(VALUES_KEY);
      }
    }
    if (_dependentConnectionPanel) {
      SourceConnectionInterface parentSource = _dependentConnection.getDependentConnection();
      ConnectionTypeInterface parentType = ((DependentConnectionTypeInterface)_connectionType).getDependentType();
      if (parentType != null) {
        TargetConnectionInterface parentTarget = parentType.getTargetConnection(parentSource);
        // Dependent panels cache one list per parent target, so a different parent choice gets its
        // own list.
        if (_targetValueMap.containsKey(parentTarget)) {
          return (List) _targetValueMap.get(parentTarget);
        }
      }
    }


    try {
      // Generate the list of target connections if dependent on a parent connection.
      // Otherwise get the list of statically defined target connections.
      if (_dependentConnectionPanel) {
        SourceConnectionInterface parentSource = _dependentConnection.getDependentConnection();
        List items = ((DependentConnectionTypeInterface)_connectionType).getTargetValues(parentSource);
        sortTargetValues(items);
        ConnectionTypeInterface parentType = ((DependentConnectionTypeInterface)_connectionType).getDependentType();
        if (parentType != null) {
          TargetConnectionInterface parentTarget = parentType.getTargetConnection(parentSource);
          // With no parent type the list is still returned but never cached, so it is fetched
          // again on each call.
          _targetValueMap.put(parentTarget, items);
        }
        return items;
      }

      // Get the list of possible items...
      List items = _connectionType.getTargetConnections();
      sortTargetValues(items);
      _targetValueMap.put(VALUES_KEY, items);
      return items;
    } catch (Exception e) {
      String sMsg = Message.format(RB.getResources(), "AbstractConnectionPanel.RetrieveTargetValues.Error.txt", e.getLocalizedMessage());
      displayErrorMessage(sMsg);
      _importOperation.getLogger().error(sMsg);
    }
    // On failure an empty list is returned and nothing is cached, so the next call tries again.
    return new ArrayList();
  }

  /**
   * Method to perform a simple alphabetical sorting on the target values.
   * 
   * @param targetList List of target values.
   */
  private void sortTargetValues(List targetList) {

    if (targetList == null || targetList.size() <= 1) {
      return;
    }

    // Sort on the display name, ignoring case.
    Comparator comparator = new Comparator() {
      public int compare(Object obj1, Object obj2) {
        String name1 = null;
        if (obj1 instanceof TargetConnectionInterface) {
          name1 = ((TargetConnectionInterface)obj1).getDisplayName();
        }
        // Entries without a display name sort before named ones. Two unnamed entries both return
        // -1, so their order is not symmetric.
        if (name1 == null) {
          return -1;
        }
        String name2 = null;
        if (obj2 instanceof TargetConnectionInterface) {
          name2 = ((TargetConnectionInterface)obj2).getDisplayName();
        }
        if (name2 == null) {
          return 1;
        }
        return name1.compareToIgnoreCase(name2);
      }
    };
    Collections.sort(targetList, comparator);
  }

  /**
   * Method to populate the panel.
   */
  public void populatePanel() {
    boolean refreshTargetSelections = shouldResetTargetSelections();
    if (refreshTargetSelections) {
      // Dropping the mapping makes getMappingsForTarget() rebuild every row with no target, which
      // discards earlier choices.
      _targetMapping = null;
    }

    // Add the connection properties component to the panel if we are dealing with connection type that needs it.
    if (_connectionType instanceof DefaultConnectionPropertiesInterface) {
      ConnectionPropertiesTableModel connectionModel = new ConnectionPropertiesTableModel((DefaultConnectionPropertiesInterface) _connectionType);
      _propertiesComponent = new ConnectionPropertiesComponent(connectionModel);
      addInformativeComponent(_propertiesComponent);
    }

    // Set the dependent source and target labels.
    String dependentSourceValue = getDependentSourceValue();
    setDependentSourceLabel(getDependentSourceLabel());
    setDependentSourceValue(dependentSourceValue);

    setDependentTargetLabel(getDependentTargetLabel());
    setDependentTargetValue(getDependentTargetValue());
    
    if (dependentSourceValue == null) {
      setDependentLabelsVisible(false);
    } else {
      setDependentLabelsVisible(true);
    }
    
    // Save the comparator to display the table.
    _tableComparator = getSourceTargetComparator();

    // The dependent labels and _tableComparator are set first, because the superclass populate
    // step builds the table from them.
    super.populatePanel();

    // Add the panel border title
    if (_connectionType instanceof DependentConnectionTypeInterface) {
      String borderTitle = getPanelBorderLabel();
      DependentConnectionMapping mapping = ((DependentConnectionTypeInterface) _connectionType).getDependentConnectionMapping();
      int size = mapping.size();
      // A count is only added when there are several dependent panels, for example "Title Type 2
      // of 3" for _panelCounter 1 and size 3.
      if (size > 1) {
        String type = ((DependentConnectionTypeInterface) _connectionType).getDependentType().getLocalizedTypeName();
        String msg = Message.format(RB.getStringResource("AbstractConnectionPanel.PanelDisplayCount.fmt.txt"), borderTitle, type, Integer.valueOf(_panelCounter+1), Integer.valueOf(size));
        borderTitle = msg;
      }
      setBorderLabel(borderTitle);
    }
  }

  /**
   * Internal method to determine if the panel should reset
   * the target selections based on previous parent connection 
   * selection changes.
   *  
   * @return True if the target selections should be reset.
   */
  protected boolean shouldResetTargetSelections() {
    boolean refreshTargetList = false;
    if (_connectionType instanceof DependentConnectionTypeInterface) {
      ConnectionTypeInterface parentType = ((DependentConnectionTypeInterface)_connectionType).getDependentType();
      Map currentParentMapping = parentType.getConnectionMapping();

      // The first populate always resets. After that, a reset happens only if the parent mapping
      // changed since the last populate.
      if (_originalParentMapping == null) {
        refreshTargetList = true;
      } else {
        // Compare the parent connection mapping to previous selection. 
        // If the selection has changed for the parent, clear selections for and reset the existing values.
        boolean clearSelections = compareTargetMappings(_originalParentMapping, currentParentMapping);
        if (clearSelections) {
          refreshTargetList = true;
        }
      }

      if (currentParentMapping != null) {
        // The snapshot is a copy, so later changes to the parent mapping can be detected against
        // it.
        _originalParentMapping = new LinkedHashMap(currentParentMapping);
      }
    }
    return refreshTargetList;
  }

  /**
   * Internal method to compare a source to target map to a second map and determine 
   * if there are new entries added or if an entry changes to a new target value.
   * 
   * @param originalMapping Map used for the comparison.
   * @param newMapping Map containing potentially new entries or changes.
   * @return True if new connections were selected or existing connections were changed to a new value.
   */
  protected boolean compareTargetMappings(Map originalMapping, Map newMapping) {
    // A missing map counts as changed, so the caller resets the selections.
    if (originalMapping == null || newMapping == null || _originalParentMapping == null) {
      return true;
    }

    Iterator iter = newMapping.keySet().iterator();
    while (iter.hasNext()) {
      SourceConnectionInterface sourceValue = (SourceConnectionInterface) iter.next();
      Object targetValue = newMapping.get(sourceValue);
      // Only entries in the new map are checked; a source removed from the parent mapping is not
      // seen as a change.
      if (!_originalParentMapping.containsKey(sourceValue)) {
        return true;
      }
      Object originalTarget = originalMapping.get(sourceValue);
      // Two null targets count as unchanged. Otherwise both targets must be non-null and equal.
      if (originalTarget != null || targetValue != null) {
        if (originalTarget == null || !originalTarget.equals(targetValue)) {
          return true;
        }
      }
    }
    return false;
  }

  // Internal method to set the label text for the dependent source field.
  private void setDependentSourceLabel(String labelValue) {
    _sourceLabel.setText(labelValue);
  }

  // Internal method to set the label field value for the dependent source field.
  private void setDependentSourceValue(String fieldValue) {
    _sourceLabelValue.setText(fieldValue);
  }

  // Internal method to set the label text for the dependent target field.
  private void setDependentTargetLabel(String labelValue) {
    Util.configureMnemonicForLabel(_targetLabel, labelValue);
  }

  // Internal method to set the label value for the value field.
  private void setDependentTargetValue(String fieldValue) {
    _targetLabelValue.setText(fieldValue);
  }

  // Internal method to set the dependent labels to be visible.
  private void setDependentLabelsVisible(boolean visible) {
    // Configure the visibility of the component with the visible property.
  	_mappingLabelPanel.setVisible(visible);
  }

  /**
   * Internal method to get the target connection for a particular target search 
   * on another implementation.
   * 
   * @param criteria Search criteria to use for the search.
   * @return Target connection if a match was found based on the search. Returns null if no match.
   */
  protected TargetConnectionInterface getTargetValue(SearchCriteria criteria) {
    TargetConnectionInterface targetConn = null;

    try {
      ConnectionManagerInterface manager = _importOperation.getConnectionManager();
      targetConn = manager.searchForTargetConnection(_importOperation, criteria);
    } catch (Exception e) {
      String sMsg = Message.format(RB.getResources(), "AbstractConnectionPanel.RetrieveTargetValues.Error.txt", e.getLocalizedMessage());
      displayErrorMessage(sMsg);
      _importOperation.getLogger().error(sMsg);
    }
    return targetConn;
  }
  
  /**
   * Internal method to set the target value for each source value that
   * has no target yet, using the search interface.
   * 
   * @param targetSearch Search interface used to process the search and assign target connection.
   * @param sourceTargetMap Source to target map.
   */
  private void setTargetValues(ConnectionSearchInterface targetSearch, Map sourceTargetMap) {
    ConnectionManagerInterface manager = _importOperation.getConnectionManager();
    
    // Indicate if there is an error while trying to run this search.
    boolean searchError = false;

    Iterator iter = sourceTargetMap.keySet().iterator();
    while (iter.hasNext()) {
      Object sourceValue = iter.next();
      Object targetValue = sourceTargetMap.get(sourceValue);
      // Only sources that still have no target are searched, so existing selections are never
      // replaced.
      if (targetValue == null && sourceValue instanceof SourceConnectionInterface) {
        SourceConnectionInterface sourceConnection = (SourceConnectionInterface) sourceValue;
        try {
          SearchCriteria criteria = targetSearch.generateSearchCriteria(sourceConnection, sourceConnection.getDisplayName());
          TargetConnectionInterface targetConnection = manager.searchForTargetConnection(_importOperation, criteria);
          if (targetConnection != null) {
            sourceTargetMap.put(sourceConnection, targetConnection);
          }
        } catch (Exception e) {
          // A failed search is logged and the loop keeps going; one dialog is shown at the end
          // instead of one for each source.
          searchError = true;
          String sMsg = Message.format(RB.getResources(), "AbstractConnectionPanel.RetrieveTargetValues.Error.txt", e.getLocalizedMessage());
          _importOperation.getLogger().error(sMsg);
        }
      }
    }

    if (searchError) {
      String sMsg = RB.getStringResource("AbstractConnectionPanel.MappingFailure.txt");
      VisualsUtil.displayMessageDialog(RB.getStringResource("Common.ImportError.txt"), sMsg, JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Method to attempt to find a match between the source and target values.
   * 
   * @param map Map contianing source and target values.
   */
  protected void updateMap(Map map) {
    if (map != null) {
      if (_connectionType instanceof ConnectionSearchInterface) {
        ConnectionSearchInterface searchInterface = (ConnectionSearchInterface) _connectionType;
        // This will attempt to find the target values based on the
        // implementation of the ConnectionSearchInterface.
        setTargetValues(searchInterface, map);
      } else {
        // Get the current keys, see if the target value is null.
        // For any null target values, get the list of possible target values
        // and if there is an exact name match, then set the target.
        Set keys = map.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
          Object sourceValue = iter.next();
          // Attempt to set target value if none has been set.
          Object targetValue = map.get(sourceValue);
          if (targetValue == null) {

            // Get the list of possible target values.
            List list = getTargetValuesList(sourceValue);
            if (list != null) {
              // First, see if the sourceValue exists in the list.
              if (list.contains(sourceValue)) {
                // An exact equals() match between source and candidate wins before any comparison
                // by name.
                map.put(sourceValue, sourceValue);
                continue;
              }
              
              // Otherwise, do a search on the source value to see if it is in the list.
              String sourceDisplayName = sourceValue.toString().trim();
              
              boolean found = false;
              Iterator listIter = list.iterator();
              while (listIter.hasNext()) {
                Object listValue = listIter.next();
                
                // When a comparator is set, the text and transform matching below is skipped
                // inside this loop.
                if (_tableComparator != null) {
                  int result = _tableComparator.compare(sourceValue, listValue);
                  if (result == 0) {
                    found = true;
                    map.put(sourceValue, listValue);
                    break;
                  }
                } else {
                  if (listValue != null && listValue.toString().trim().equals(sourceDisplayName)) {
                    found = true;
                    map.put(sourceValue, listValue);
                    break;
                  } else if (getTargetTableTransform() != null) {
                    try {
                      Object transformedValue = getTargetTableTransform().transform(listValue);
                      if (transformedValue != null && transformedValue.toString().trim().equals(sourceDisplayName)) {
                        found = true;
                        map.put(sourceValue, listValue);
                        break;
                      }
                    } catch (TransformException e) {
                      // Ignore the error...
                    }
                  }
                }
              }
              // When the comparator finds nothing, a second pass matches by trimmed text alone,
              // without the transform.
              if (_tableComparator != null && !found) {
                // No match found using the comparator, now lets do a standard search
                // for the value in the available list
                listIter = list.iterator();
                while (listIter.hasNext()) {
                  Object listValue = listIter.next();
                  if (listValue != null && listValue.toString().trim().equals(sourceDisplayName)) {
                    map.put(sourceValue, listValue);
                    break;
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Method to open and retrieve a value from the object selector.
   * 
   * @param currentValue Current target connection to display selected in the object selector.
   * @return Value chosen by the user.
   */
  protected Object openObjectSelector(Object currentValue) {
    // Initialize the object selector.
    UserContextInterface userContext = Workspace.getWorkspace().getUserContext();
    // A new selector panel is built on every call and replaces the previous one in _selectorPanel.
    _selectorPanel = new ObjectSelectorPanel(userContext, -1, null, true);
    _selectorPanel.setSelectionOptional(true);

    // Set the selectable, visible, and inventory types.
    _selectorPanel.setSelectableTypes(_publicTypes);
    _selectorPanel.setVisibleTypes(_publicTypes);
    _selectorPanel.setInventoryTypes(_publicTypes);

    _selectorPanel.setAdditionalHierarchyModel(null);
    
    if (currentValue instanceof TargetConnectionInterface) {
      TargetConnectionInterface targetConn = (TargetConnectionInterface) currentValue;
      String id = targetConn.getTargetID();
      String metadataType = targetConn.getMetadataType();
      // An object is preselected only when both the ID and the metadata type are known and the
      // lookup returns a PublicType.
      if (id != null && metadataType != null) {
        MdFactory factory = _importOperation.getMetadataFactory();
        try {
          Map objectASSOC = factory.getOMIUtil().getMetadataNoCache(metadataType, id, null, 8);
          if (objectASSOC != null) {
            String objectName = (String) objectASSOC.get("Name");
            String publicType = (String) objectASSOC.get("PublicType");
            if (publicType != null) {
              SimpleObjectImpl simpleObject = new SimpleObjectImpl(objectName, id, metadataType, publicType);
              _selectorPanel.setSelectedObject(simpleObject);
            }
          }
        } catch (Exception e) {
          // Ignore the exception; no object is preselected.
        }
      } 
    }

    String sImportDialogTitle = Message.format(RB.getResources(), "AbstractConnectionPanel.ObjectSelectorTitle.fmt.txt", _connectionType.getLocalizedTypeName());
    _selectorDialog = new WAStandardDialog(Workspace.getWorkspace(), sImportDialogTitle, true, _selectorPanel);
    _selectorDialog.setResizable(true);

    _selectorDialog.setHelpProduct("promotion");
    _selectorDialog.setHelpTopic("selecttargetobjectwin");

    _selectorDialog.show();

    // A return value of 1 means the user confirmed the dialog.
    if (_selectorDialog.getReturnValue() == 1) {
      // Validate that something was selected.
      Object o = _selectorPanel.getSelectedObject();
      if (o != null && o instanceof SimpleObject) {
        SimpleObject targetObject = (SimpleObject) o;
        TargetConnectionInterface targetConn = null;
        // Only an AbstractConnectionType can turn the chosen object into a target connection. If
        // that fails, null is returned, which callers treat like cancel.
        if (_connectionType instanceof AbstractConnectionType) {
          try {
            MdFactory factory = _importOperation.getMetadataFactory();
            CMetadata targetMeta = factory.getOMIUtil().getMetadataAllDepths(_importOperation.getStore(), targetObject.getMetadataType(), targetObject.getID(), null, null, "", 8);
            targetConn = ((AbstractConnectionType) _connectionType).createTargetConnection(targetMeta, targetObject.getName());
          } catch (Exception e) {
            String sMsg = Message.format(RB.getResources(), "AbstractConnectionPanel.RetrieveTargetValue.Error.fmt.txt", targetObject.getName(), e.getLocalizedMessage());
            VisualsUtil.displayMessageDialog(RB.getStringResource("Common.ImportError.txt"), sMsg, JOptionPane.ERROR_MESSAGE);
          }
          return targetConn;
        }
      }
      // Confirming with no selection, or with a connection type that cannot build a target, yields
      // NONE_SELECTION instead of null.
      return NONE_SELECTION;
    }
    // This occurs when the user presses cancel.
    return null;
    
  }

  
  /**
   * Button cell renderer where an ellipsis button is always visible. The component
   * for the button that is launched uses the object selector component.
   */
  class ButtonCellRenderer implements TableCellRenderer {

    JPanel m_pnlRenderer = new JPanel();
    JLabel m_lblRenderer = new JLabel();
    JButton m_btnBrowse = WsUIUtilities.createBrowseButton();

    ButtonCellRenderer() {
      m_lblRenderer.setOpaque(true);
      m_lblRenderer.setBackground(SystemColor.window);
      m_lblRenderer.setForeground(SystemColor.windowText);
      m_pnlRenderer.setLayout(new BorderLayout());
      m_pnlRenderer.add(m_lblRenderer, BorderLayout.CENTER);
      m_pnlRenderer.add(m_btnBrowse, BorderLayout.EAST);
    }

    /**
     * Inherit doc from superclass.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // Null or unknown values are shown as NONE_SELECTION. The value is read from the table again
      // instead of using the value parameter.
      String sLabel = NONE_SELECTION;
      Object myValue = table.getValueAt(row, column);
      if (myValue != null) {
        if (myValue instanceof String) {
          sLabel = (String) myValue;
        } else if (myValue instanceof TargetConnectionInterface) {
          TargetConnectionInterface target = (TargetConnectionInterface) myValue;
          sLabel = target.getDisplayName();
        }
      }
      m_lblRenderer.setText(sLabel);
      return m_pnlRenderer;
    }
  }


  /**
   * Inner class that implements an Editor for a cell in a row of the table.
   * A button is always enabled. Clicking the button will launch 
   * the object selector for additional selection options.
   */
  class ButtonCellEditor extends DefaultTableCellEditor {

    Object            m_Value;
    int               m_iRow;
    int               m_iCol;
    JLabel            m_lblEditor = new JLabel();
    JButton           m_btnBrowse = WsUIUtilities.createBrowseButton();
    JPanel            m_pnlEditor = new JPanel();

    ButtonCellEditor() {
      m_lblEditor.setOpaque(true);
      m_lblEditor.setBackground(SystemColor.window);
      m_lblEditor.setForeground(SystemColor.windowText);

      m_btnBrowse.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Object value = openObjectSelector(m_Value);
          // Null means the dialog was cancelled or failed, so the cell keeps its old value.
          if (value != null) {
            m_Value = value;
            if (m_Value instanceof TargetConnectionInterface) {
              TargetConnectionInterface target = (TargetConnectionInterface) m_Value;
              m_lblEditor.setText(target.getDisplayName());
            } else {
              m_lblEditor.setText((String)m_Value);
            }
            // The value is written to the table directly, because editing is not stopped here, and
            // updateTab() refreshes the state that depends on the new choice.
            _mappingTable.setValueAt(m_Value, m_iRow, m_iCol);
            updateTab();
          }
        }
      });

      m_pnlEditor.setLayout(new BorderLayout());
      m_pnlEditor.add(m_lblEditor, BorderLayout.CENTER);
      m_pnlEditor.add(m_btnBrowse, BorderLayout.EAST);
    }

    /**
     * Inherit doc from superclass.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean flag, int row, int column) {
      m_Value = value;
      m_iRow = row;
      m_iCol = column;
      String sText = NONE_SELECTION;
      if (value != null) {
        if (value instanceof String) {
          sText = (String)value;
        } else if (value instanceof TargetConnectionInterface) {
          TargetConnectionInterface target = (TargetConnectionInterface) value;
          sText = target.getDisplayName();
        } else if (value instanceof Root) {
          try {
            // Root.getName() is a remote call; if it fails, the label falls back to
            // NONE_SELECTION.
            sText = ((Root)value).getName();
          } catch (RemoteException e) {
          // Just ignore any exceptions in this case.
          }
        }
      }
      m_lblEditor.setText(sText);
      return m_pnlEditor;
    }

    /**
     * Method to retrieve the updated value of the cell.
     */
    public Object getCellEditorValue() {
      return m_Value;
    }
  }

  
}
