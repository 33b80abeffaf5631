package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.LogicalTypeException;
import com.ralnoro.metadata.logical.RelatedObjectsInterface;
import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.promotion.BIPTreeUtil;
import com.ralnoro.metadata.promotion.DefaultExportItem;
import com.ralnoro.metadata.promotion.ExportItemInterface;
import com.ralnoro.metadata.promotion.ExportOperationInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.PromotionUtil;
import com.ralnoro.services.ServiceException;
import com.ralnoro.swing.visuals.CheckBoxTree;
import com.ralnoro.swing.visuals.CheckBoxTreeCellRendererWrapper;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.text.Message;
import com.ralnoro.workspace.WsAbstractAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/** This class retrieves dependent objects and displays them to the user in
 *  a CheckBoxTree.
 */
public class DependenciesPanel extends AbstractPromotionPanel implements TreeSelectionListener {
        
    private static final String          BRACKET_BEGIN       = RB.getStringResource("Common.Bracket.Begin.txt");
    private static final String          BRACKET_END         = RB.getStringResource("Common.Bracket.End.txt");
    private static final String          SELECT_ITEM_LABEL   = RB.getStringResource("DependenciesPanel.SelectItem.txt");
    private static final String          NOT_AVAILABLE_LABEL = RB.getStringResource("DependenciesPanel.NotAvailable.txt");
    private static final String          LOADING_LABEL       = RB.getStringResource("DependenciesPanel.Loading.txt");

    private static final String          DOUBLE_SPACE = "  ";
    private static DefaultTreeModel      EMPTY_MODEL = new DefaultTreeModel(null);
    
    private Log                          _log;
    private ExportOperationInterface            _exportOperation;
    private DependenciesListener         _dependenciesListener;
    private CheckBoxTree                 _tree;
    private JPanel                       _mainPanel;
    private JScrollPane                  _scrollPane;
    private JLabel                       _statusLabel;
    private JButton                      _selectAllButton;
    private JButton                      _clearAllButton;
    private List                         _checkList;
    
    private String                       _projectReposID;
    private Map                          _duplicateNameMap;
    
    private DependencyThread             _depThread;
    private boolean                      _stop = false;
    
    /***********************************************************************
     * Construct a DependenciesPanel that reports selection changes to the
     * specified listener and loads the dependent objects using the specified
     * export operation.
     */
    public DependenciesPanel(DependenciesListener listener, ExportOperationInterface exportOperation) {
        super();
        _exportOperation = exportOperation;
        _dependenciesListener = listener;
        initialize();
        layoutWidgets();
    }

    /***********************************************************************
     * Initialize the widgets used in the view.
     */
    private void initialize() {
        _log = _exportOperation.getLogger();
        
        _tree = new CheckBoxTree();
        _tree.setModel(new DefaultTreeModel(null));
        _tree.setRootVisible(false);
        _tree.setCheckBoxShouldCheckParents(true);
        _tree.setCheckBoxShouldCheckChildren(true);
        _tree.setCellRenderer(new CheckBoxTreeCellRendererWrapper(new TreeNodeRenderer()));
        _tree.getCheckedModel().addTreeSelectionListener(this);
        _tree.setShowSelectionIcon(false);
        
        _statusLabel = new JLabel();
        Border border = BorderFactory.createEmptyBorder(8, 8, 0, 0);
        _statusLabel.setBorder(border);

        _mainPanel = new JPanel();
		_mainPanel.setVisible(false);
        
        _scrollPane = new JScrollPane(_tree);
        _scrollPane.setVisible(true);
        
        _selectAllButton = VisualsUtil.createSelectAllButton(RB.getStringResource("DependenciesPanel.SelectAll.Mnemonic.txt"),
                new SelectAllAction());
        _clearAllButton  = VisualsUtil.createClearAllButton(RB.getStringResource("DependenciesPanel.ClearAll.Mnemonic.txt"),
                new ClearAllAction());
        
    }

    /***********************************************************************
     * Layout the GUI components:
     *    +-----------------------------------------------|---+
     *    | + ExportItem 1                                | s |
     *    |   + ----------------------------------------- | e |
     *    |     + ExportItem 2                            | l |
     *    |     + ExportItem 3                            | e |
     *    |     + --------------------------------------- | c |
     *    |       + ExportItem 5                          | t |
     *    |       + Export Item 6                         | A |
     *    |                                               | l |
     *    |                                               | l |
     *    |                                               |   |
     *    |                                               |---|
     *    |                                               |   |
     *    |                                               | C |
     *    |                                               | l |
     *    |                                               | e |
     *    |                                               | a |
     *    |                                               | r |
     *    |                                               | A |
     *    |                                               | l |
     *    |                                               | l |
     *    +-----------------------------------------------+---+
     */
    private void layoutWidgets() {
        JToolBar    toolBar = new JToolBar(JToolBar.VERTICAL);
        
        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        toolBar.add(_selectAllButton);
        toolBar.addSeparator(new Dimension(0,3));
        toolBar.add(_clearAllButton);
        
        _mainPanel.setLayout(new GridBagLayout());
        _mainPanel.add(_scrollPane, new GridBagConstraints(0, 0, GridBagConstraints.RELATIVE, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,0,3), 0, 0));
        _mainPanel.add(toolBar, new GridBagConstraints(1, 0, GridBagConstraints.REMAINDER, 1, 0.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, LayoutConstants.EMPTY_INSETS, 0, 0));

        setLayout(new BorderLayout());
        add(_mainPanel);
        add(_statusLabel, BorderLayout.NORTH);
    }
    
    /***********************************************************************
     * Set the repository identifier of the source project
     */
    protected void setProjectRepositoryID(String reposID) {
        _projectReposID = reposID;
    }

    /***********************************************************************
     * Set the duplicate objects that exist in the current import
     */
    protected void setDuplicateObjectMap(Map duplicateObjects) {
        _duplicateNameMap = duplicateObjects;
    }

    /***********************************************************************
     * Select/clear all tree nodes
     */
    private void selectAllNodes(boolean select) {
        DefaultTreeModel model = (DefaultTreeModel) _tree.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
        if (root != null) {
            Enumeration enumer = root.children();

            while (enumer.hasMoreElements()) {
                TreeNode treeNode = (TreeNode) enumer.nextElement();
                if (treeNode instanceof ExportTreeNode) {
                    ExportTreeNode node = (ExportTreeNode) treeNode;
                    // Unlike valueChanged, the listener is removed while checking here. Each
                    // top-level item is reported explicitly below instead, so every child of the
                    // root fires exactly one event.
                    checkNode(node, select);

                    // Notify the listener that the object should be selected for export
                    ExportItemInterface exportItem  = (ExportItemInterface) node.getPromotionItem();
                    DependenciesEvent event = new DependenciesEvent(this, exportItem, select);
                    fireDependencyChange(event);
                }
            }
        }
    }
    
    /***********************************************************************
     * This method returns the String object associated with the label
     * of this component.
     */
    public String getLabel() {
        return RB.getStringResource("DependenciesPanel.Label.txt");
    }
    
    /***********************************************************************
     * Loads the dependency tree for the selected objects.
     *
     * @param sourceData An array of SimpleLogicalObjectInterface objects whose
     * dependent objects will be used to create the dependency tree.
     * @param targetData Not used.
     */
    public void loadComponent(Object sourceData, Object targetData) {
        // Reset so that a previous stopProcessing call does not abort this load. The flag is
        // shared by every DependencyThread this panel starts.
        _stop = false;
        boolean itemsSelected = false;

        // Process the dependencies for all of the items in the array
        if (sourceData instanceof SimpleLogicalObjectInterface[]) {
            SimpleLogicalObjectInterface[] items = (SimpleLogicalObjectInterface[]) sourceData;
            if (items.length > 0) {
                itemsSelected = true;
                // Load the dependencies using a separate thread
                _depThread = new DependencyThread(items);
                _depThread.start();
                new ProgressThread().start();
            } else {
                displayLabel(itemsSelected);
            }
        } else {
            displayLabel(itemsSelected);
        }
    }
    
    /***********************************************************************
     * Display the "select item" or "not available" label depending on
     * whether or not any items have been selected.
     * 
     */
    protected void displayLabel(boolean itemsSelected) {
        String text = (itemsSelected) ? NOT_AVAILABLE_LABEL : SELECT_ITEM_LABEL;
        displayLabel(text);
    }

    /***********************************************************************
     * Display the specified text
     * 
     */
    protected void displayLabel(String text) {
        _mainPanel.setVisible(false);
        _statusLabel.setVisible(true);
        _statusLabel.setText(text);
        validate();
        repaint();
    }
    
    /***********************************************************************
     * Return the type of dependencies to retrieve.
     * 
     */
    protected int getDependencyType() {
        return 0;
    }
    
    /***********************************************************************
     * Stop any processing
     */
    public void stopProcessing() {
        _stop = true;
    }
        
    /***********************************************************************
     * Display the tree panel
     * 
     */
    private void displayTree() {
        _mainPanel.setVisible(true);
        _statusLabel.setVisible(false);
        validate();
        repaint();
    }
    
    /***********************************************************************
     * Helper method for populating the dependency tree.
     * 
     * @param dependentObjects A List of dependent objects
     * @param rootNode The root node of the tree.
     */
    private void addDependentObjectsToTree(List dependentObjects, DefaultMutableTreeNode rootNode)
    											throws ServiceException, RemoteException {
        TypeInterface     type;
        ExportItemInterface      exportItem;
        ExportTreeNode    node;
        Object            item;
        String            id;

        // Sorting in place reorders the caller's list. Null entries sort first, then non-logical
        // objects, then logical objects by case-insensitive name. Nodes are added in this order.
        Collections.sort(dependentObjects, new DependentObjectsSorter());
        
        // IDs of the objects already added to the tree
        List objectCache = new ArrayList();
        
        // Loop through all of the dependent objects and add them to the tree.
        Iterator iter = dependentObjects.iterator();
        while (iter.hasNext()) {
            item = iter.next();
            if (item instanceof SimpleLogicalObjectInterface) {
                SimpleLogicalObjectInterface logicalObject = (SimpleLogicalObjectInterface) item;
                type = logicalObject.getTypeInterface();
                if (type != null) {
                    // Make sure that the dependent object belongs to the same project repository
                    if (_projectReposID != null && !logicalObject.getID().substring(0, 8).equals(_projectReposID)) {
                        continue;
                    }
                    
                    String publicType = type.getPublicType();
                    
                    // Validate the type to exclude
                    boolean ignoreType = !_exportOperation.isTypeSupported(type.getPublicType()) ||
                                     !PromotionUtil.isTypeContainedByFolder(publicType);
                    		
                    if (ignoreType) {
                        continue;
                    }
                    
                    if (_log.isDebugEnabled()) {
                        _log.debug(new StringBuffer().append("Adding dependency to tree: ").append(logicalObject.getName()).toString());
                    }
                    
                    id = logicalObject.getID();
                    
                    // Only add the object to the tree if it hasn't been added yet
                    if (!objectCache.contains(id)) {
                        // The cast assumes every supported, folder-contained type is
                        // transportable. Any other type throws ClassCastException, which ends the
                        // load with the error label.
                        TransportableTypeInterface transportableType = (TransportableTypeInterface) type;
                        exportItem = createObjectToExport(transportableType, logicalObject);

                        // Ignore the object if it's being overwritten by an existing object in the import
                        if (_duplicateNameMap != null && _duplicateNameMap.containsKey(id)) {
                        	String msg = Message.format(RB.getResources(), "DependenciesPanel.DuplicateObject.txt", 
                        			transportableType.getDisplayType(), exportItem.toString(), exportItem.getID());
                        	_log.warn(msg);
                        	continue;
                        }

                        node = new ExportTreeNode(exportItem);
                        
                        rootNode.add(node);

                        objectCache.add(id);

                        // If the ExportObject is in the project and it was selected for export then
                        // "check" the node.  The same applies when a dependent object has been selected
                        if ((isExportObjectFound(logicalObject) && isExportObjectSelected(exportItem)) ||
                            (isDependentObject(logicalObject) && isDependentObjectSelected(exportItem))) {
                            if (_checkList == null) {
                                _checkList = new ArrayList();
                            }
                            _checkList.add(node);
                        }
                    }
                }
            }
        }
    }

    /***********************************************************************
     * A helper method that iterates through the list of dependent objects and
     * adds them to a DefaultTreeModel.
     *
     */
    private void createDependencyTree(List dependentObjects, boolean retrievedDependencies) {
        // This runs on the event thread through invokeLater. An empty list, or a list whose items
        // are all filtered out, installs the shared empty model.
        if (dependentObjects.size() > 0) {
            DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();

            try {
                // Add the dependent objects to the children nodes of rootNode
                addDependentObjectsToTree(dependentObjects, rootNode);
            } catch (Exception e) {
                // Unable to load the dependency
                displayLabel(RB.getStringResource("DependenciesPanel.LoadingError2.txt"));
                setTreeModel(EMPTY_MODEL);        
                return;
            }

            // Check to see if the rootNode has any children
            if (rootNode.getChildCount() > 0) {
                // Set up the tree's model
                setTreeModel(new DefaultTreeModel(rootNode));

                // Update the CheckBoxes for each checked item
                if (_checkList != null && _checkList.size() > 0) {
                    for (int i=0; i<_checkList.size(); i++) {
                        checkNode((ExportTreeNode)_checkList.get(i), true); 
                    }
                    // Cleared after use so nodes from this load are not checked again on the next
                    // load.
                    _checkList.clear();
                }
            } else {    // rootNode has no children
                // Tree should be empty.  Empty out all the nodes.
                setTreeModel(EMPTY_MODEL);
            }
        } else {     // dependentObjects.size() == 0
            // Tree should be empty.  Empty out all the nodes.
            setTreeModel(EMPTY_MODEL);
        }

        // Show the tree
        if (retrievedDependencies) {
	        displayTree();
        } else {
        	displayLabel(true);
        }
    }

    /***********************************************************************
     * Set the specified DefaultTreeModel to the tree.  This method has to remove
     * the listener from the model and then add when finished.
     *
     */
    private void setTreeModel(DefaultTreeModel model) {
        // Swapping the model can fire checked-state changes. The listener is detached first so
        // those changes are not reported to the dependencies listener as user selections.
        _tree.getCheckedModel().removeTreeSelectionListener(this);
        _tree.setModel(model);   
        _tree.getCheckedModel().addTreeSelectionListener(this);
    }
    
    /***********************************************************************
     * Retrieve the public type and id of the selected object to export and
     * create a DefaultExportItem.
     * 
     */
    private ExportItemInterface createObjectToExport(TransportableTypeInterface transportableType,
            SimpleLogicalObjectInterface logicalObject) {
    	// Objects that already are export items are reused as they are. The source path is only
    	// resolved for the others.
    	if (logicalObject instanceof ExportItemInterface) {
    		return (ExportItemInterface) logicalObject;
    	}
    	
        String[]         path;

        try {
        	// Get the path to the object on the server
            path = BIPTreeUtil.getObjectPathFromServer(_exportOperation.getStore(), logicalObject.getID(),
            		transportableType.getMetadataType());
        } catch (Exception e) {
            // A path lookup failure is not fatal. The item is still created, with an empty source
            // path.
            path = new String[0];
            if (_log.isDebugEnabled()) {
                _log.debug("Failure building path for dependent object", e);
            }
        }

        ExportItemInterface exportItem = _exportOperation.createExportItem(logicalObject.getName(), transportableType.getPublicType(),
                logicalObject.getID());
        if (exportItem instanceof DefaultExportItem) {
            ((DefaultExportItem) exportItem).setSourcePath(path);
        }
        
        return exportItem;
    }
    
    /***********************************************************************
     * Get the ExportTreeNode instance in this tree that has the specified
     * ID.  If no node is found then null is returned.
     * 
     */
    public ExportTreeNode getNode(String id) {
        DefaultTreeModel model = (DefaultTreeModel) _tree.getModel();
        Object           root = model.getRoot();
        // Only direct children of the root are searched, and IDs are matched ignoring case. The
        // cast assumes every child is an ExportTreeNode.
        if (root != null && root instanceof DefaultMutableTreeNode) {
            ExportTreeNode node;
            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) root;
            if (rootNode.getChildCount() > 0) {
                Enumeration children = rootNode.children();
                while (children.hasMoreElements()) {
                    node = (ExportTreeNode)children.nextElement();
                    if (node.getPromotionItem().getID().equalsIgnoreCase(id)) 
                    	return node;
                }
            }
        }
        return null;
    }
    
    /***********************************************************************
     * Retrieve the TreePath of the specified ExportTreeNode.  Check (or
     * clear) the node as specified.  Also check the node's descendants
     * if check == true.
     *
     */
    private void checkNode(ExportTreeNode node, boolean check) {
        // If the ExportTreeNode is selected then retrieve the path.  If either...
        // (1) The path is not currently selected, and the user wants to select it, or...
        // (2) The path is currently selected, and the user wants to deselect it then...
        //  ... update the selection.
        TreePath path = new TreePath(node.getPath());        
        if ((check && !VisualsUtil.isNodeSelected(_tree, path)) ||
                (!check && VisualsUtil.isNodeSelected(_tree, path))) {
            checkNode(path, check); 
        } else if (!check && _tree.getCheckedState(path) == 1) {
            // All of the children were just removed from this path so assuming
            // its no longer partially checked.
            checkNode(path, check); 
      }

    }

    /***********************************************************************
     * A helper method that ensures the tree listener is removed before
     * updating the checkbox's value and then re-adds the listener when
     * finished.
     *
     */
    private void checkNode(TreePath path, boolean check) {
        // checkPath also checks parents and children, and every path it touches would fire
        // valueChanged. Detaching the listener keeps programmatic checks from being echoed back as
        // dependency events.
        _tree.getCheckedModel().removeTreeSelectionListener(this);
        _tree.checkPath(path, check, true);
        _tree.getCheckedModel().addTreeSelectionListener(this);
    }

    /***********************************************************************
     * Given an ExportItemInterface, find the ExportTreeNode in the tree that
     * contains the specified ExportItemInterface and check (or clear) that
     * node.
     *
     */
    protected void checkNode(ExportItemInterface exportItem, boolean check) {
        DefaultTreeModel model = (DefaultTreeModel) _tree.getModel();
        DefaultMutableTreeNode  root = (DefaultMutableTreeNode)model.getRoot();
        if (root != null) {
            Enumeration          children  = root.children();
            ExportTreeNode       node;

            while (children.hasMoreElements()) {
                node = (ExportTreeNode)children.nextElement();
                // Matching is by reference identity, not ID. An equal item held as a different
                // instance finds no node, and nothing happens.
                if (node.getPromotionItem() == exportItem) {
                    checkNode(node, check);
                    break;
                }
            }
        }
    }

    /***********************************************************************
     * Notify any listeners that a dependent object has been selected for export.
     *
     * @param event An DependenciesEvent that defines the item selected for export.
     */
    public void fireDependencyChange(DependenciesEvent event) {
        _dependenciesListener.objectSelected(event);
    }
    
    /***********************************************************************
     * Delegate method used to find out whether or not an object is a
     * dependent object.
     *
     */
    public boolean isDependentObject(SimpleLogicalObjectInterface logicalObject) {
        return _dependenciesListener.isDependentObject(logicalObject);
    }
    
    /***********************************************************************
     * Delegate method used to find out whether or not a dependent object
     * has been selected.
     *
     */
    public boolean isDependentObjectSelected(ExportItemInterface exportItem) {
        return _dependenciesListener.isDependentObjectSelected(exportItem);
    }
        
    /***********************************************************************
     * Delegate method used to find out whether or not a logical object is
     * being exported.
     *
     */
    public boolean isExportObjectFound(SimpleLogicalObjectInterface logicalObject) {
        return _dependenciesListener.isObjectBeingExported(logicalObject);
    }
    
    /***********************************************************************
     * Delegate method used to find out whether or not an object being
     * exported is selected.
     *
     */
    public boolean isExportObjectSelected(ExportItemInterface exportItem) {
        return _dependenciesListener.isExportObjectSelected(exportItem);
    }

    /***********************************************************************
     * Method defined by the TreeSelectionListener interface.  This is
     * called when a user has either "checked" or "unchecked" an item in
     * the tree; the listener is notified of the change.
     */
    public void valueChanged(TreeSelectionEvent e) {
        TreePath path = e.getPath();
        
        if (path != null) {
            Object component = path.getLastPathComponent();
            
            if (component instanceof ExportTreeNode) {
                ExportTreeNode       node = (ExportTreeNode) component;
                ExportItemInterface      item = (ExportItemInterface) node.getPromotionItem();

                // Create an DependenciesEvent and fire it to notify any listeners 
                // that an item has been checked or unchecked.
                DependenciesEvent event = 
                        new DependenciesEvent(this, item, e.isAddedPath());

                fireDependencyChange(event);
            }
        }
    }
    
    class TreeNodeRenderer extends DefaultTreeCellRenderer {
        public Component getTreeCellRendererComponent(JTree tree, Object value, 
                boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            if (value instanceof ExportTreeNode) {
                TypeInterface type = ((ExportTreeNode)value).getPromotionItem().getTypeInterface();
                if (type != null) {
                    setIcon(type.getIcon(1));
                }

                // Get the ExportItemInterface associated with the ExportTreeNode
                ExportItemInterface      item = (ExportItemInterface) ((ExportTreeNode)value).getPromotionItem();
                StringBuffer     name = new StringBuffer();

                name.append(item.getName());
                name.append(DOUBLE_SPACE);
                name.append(BRACKET_BEGIN);
                name.append(item.toString());
                name.append(BRACKET_END);
            
                // Set the text associated with the node's item.
                setText(name.toString());
            }
        
            // Return the Component for the tree.
            return this;
        }
    }
    
    /***********************************************************************
     * An inner class used for sorting objects as they are added into the 
     * tree.
     */
    class DependentObjectsSorter implements Comparator {

        public int compare(Object obj1, Object obj2) {
            if (obj1 == obj2) return 0;
            // Nulls sort before everything else. Two nulls are already handled by the identity
            // test above.
            if (obj1 == null) return -1;
            if (obj2 == null) return 1;
            return runCompare(obj1, obj2);
        }

        /***********************************************************************
         * A helper method for comparing two non-null objects by name.
         */
        private int runCompare(Object obj1, Object obj2) {
            SimpleLogicalObjectInterface logicalObject1 = null;
            SimpleLogicalObjectInterface logicalObject2 = null;
            if (obj1 instanceof SimpleLogicalObjectInterface) {
                logicalObject1 = (SimpleLogicalObjectInterface) obj1;
                if (obj2 instanceof SimpleLogicalObjectInterface) {
                    logicalObject2 = (SimpleLogicalObjectInterface) obj2;
                    return logicalObject1.getName().compareToIgnoreCase(logicalObject2.getName());
                }
                // Logical objects sort after any other non-null object, which keeps the ordering
                // consistent in both argument orders.
                return 1;
            }
            return -1;
        }
    }

    /***********************************************************************
     * An inner class used for retrieving the dependent objects from
     * metadata.
     */
    class DependencyThread extends Thread {
        boolean                  _finished = false;
        SimpleLogicalObjectInterface[]  _items;
        
        public DependencyThread(SimpleLogicalObjectInterface[] items) {
            _items = items;
        }
        
        public void run() {
            List        dependencies = new ArrayList();
            boolean     retrievedDependencies = false;

            int length = _items.length;
            // Loop through all of the items and get their dependencies
            for (int index=0; index<length; index++) {
            	// The stop flag is checked only between items. A getRelatedObjects call already in
            	// progress runs to completion.
            	if (_stop) break;
            	
                SimpleLogicalObjectInterface item = _items[index];
                if (item instanceof RelatedObjectsInterface) {
                    retrievedDependencies = true;
                    if (_log.isDebugEnabled()) {
                        _log.debug(new StringBuffer().append("Retrieving dependencies for ")
                        	.append(item.getTypeInterface().getDisplayType()).append(" named ")
                        	.append(item.getName()).toString());
                    }

                	try {
                            List dependentObjects = ((RelatedObjectsInterface)item).getRelatedObjects(getDependencyType());
                            if (dependentObjects != null && dependentObjects.size() > 0) {
                                dependencies.addAll(dependentObjects);
                            }
				    } catch (LogicalTypeException e) {
				    	String message = Message.format(RB.getResources(), 
				    			"DependenciesPanel.LoadingError.txt", 
				    			item.getTypeInterface().getDisplayType(), item.getName());
				    	
				    	// This updates Swing components from the worker thread rather than the
				    	// event thread. No tree is built after a failure, and dependencies
				    	// gathered earlier are dropped.
				    	displayLabel(message);
				    	_log.warn(message, e);
				    	_finished = true;
				    	return;
				    }
                }
            }	    

            // This is set before the tree update is posted, so ProgressThread sees the thread as
            // finished only once it has also ended, via isAlive.
            _finished = true;

            final List         objects = dependencies;
            final boolean       retrieve = retrievedDependencies;
            
            // Use an inner class to perform an event queue invocation to update the tree
            SwingUtilities.invokeLater(new Runnable() {
            	public void run() {
	                // A newer load has replaced this thread, so its results are discarded
	                if (_depThread != DependencyThread.this) return;
	                // Create the dependency tree and add them to the tree
	                DependenciesPanel.this.createDependencyTree(objects, retrieve);            		
            	}
            });
        }
        
        protected boolean isOperationCurrentlyRunning() {
            // The thread counts as running until both the finished flag is set and the thread has
            // exited.
            return (!_finished || this.isAlive());
        }
    }

    /***********************************************************************
     * An inner class that waits briefly and displays a loading message if
     * the dependency thread is still working.
     */
    class ProgressThread extends Thread {
        
        public void run() {
            try {
                // The loading label appears only if loading takes longer than about one second,
                // which avoids a flash for quick loads. This check also runs off the event thread.
                sleep(1000);
                // See if the dependency thread is still working
                if (_depThread.isOperationCurrentlyRunning()) {
                    // Thread is still working so display the loading message
                    displayLabel(LOADING_LABEL);
                }
            } catch (InterruptedException e) {}
        }
    }

    /***********************************************************************
     * An action that selects all nodes.
     */
    protected class SelectAllAction extends WsAbstractAction {
        public void actionPerformed(ActionEvent e) {
            // The wait cursor covers a synchronous pass over every top-level node, which fires one
            // dependency event per node.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            selectAllNodes(true);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /***********************************************************************
     * An action that deselects all checked nodes.
     */
    protected class ClearAllAction extends WsAbstractAction {
        public void actionPerformed(ActionEvent e) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            selectAllNodes(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
