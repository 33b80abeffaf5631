/*
 * Builds a checkbox tree of exportable metadata objects and keeps it in step with the dependency
 * panels. When the subclass's reloadTree allows it, moveDataToView resets the tree, node cache and
 * detail panels. It then queues populateTree on the event thread, which builds the model through
 * createTree, checks the root and its children, and enables Next. The dependency panels report
 * selections through objectSelected, which checks existing nodes or inserts new ones under the
 * subclass's dependent-object parent node. _nodeCache maps object IDs to nodes, and
 * _rootLevelObjectNameCache groups checked level-one items by public type so that two different
 * objects with the same case-insensitive name cannot both be checked. validateObjects groups the
 * checked items by public type in an ordered map and stops the panels' processing.
 */
package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.promotion.ExportItemInterface;
import com.ralnoro.metadata.promotion.ExportOperationInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.MetadataNodeInterface;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.text.Message;

import java.awt.Cursor;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * This is the base class that contains a checkbox tree used for the display
 * of objects that can be exported. This class sits in between the base class
 * <code>AbstractTreePanel</code> and an implementation used for a particular
 * tree panel.
 */
public abstract class AbstractExportTreePanel extends AbstractTreePanel
implements DependenciesListener
{
    /**
     * Disabled Next button after a failed tree build, and supplies the title for name-collision
     * warnings.
     */
    protected ExportWizardInterface _wizard;
    /**
     * Taken from the wizard in the constructor, so the wizard must be non-null; it supplies the
     * folder type and is given to every detail panel.
     */
    protected ExportOperationInterface _handler;
    
    /**
     * May be null; populateTree logs only when it is set and error logging is enabled.
     */
    protected Log _log;

    // dependencies panels
    protected DependenciesPanel[] _depPanels;
    /**
     * Created on every reload, but shown only when the panel is not used for change management.
     */
    protected OptionsPanel _optionsPanel;
    
    /** duplicate object name map passed to the dependencies panels */
    protected Map _duplicateNameMap;
    
    // flag to set whether it is ok to continue when unknown objects are encountered
    protected boolean _continueWithUnknownTypes = true;
    
    // flag set to determine if tree has been constructed
    protected boolean _treeCreated = false;
    
    // defines the project repository associated with the change management
    // promotion operation
    protected String _projectReposID;
    
    // defines whether the tree panel is used in a change management
    // promotion
    protected boolean _usedForChangeManagement = false;
   
    // maps object IDs to their tree nodes
    protected Map _nodeCache;
    
    // holds the root level objects that are dependencies of other objects 
    protected List _dependentObjectsList;
    
    // keeps the name of all root level objects
    protected Map _rootLevelObjectNameCache;

    /**
     * Constructor.
     * 
     * @param wizard   The export wizard that is associated with this export.
     */
    public AbstractExportTreePanel(final ExportWizardInterface wizard)
    {
        super(new ExportTree());

        _wizard = wizard;
        // The handler is read once here, so later changes to the wizard's handler are not seen.
        _handler = wizard.getExportHandler();
    }

    //
    // methods to be implemented
    //
    protected abstract boolean reloadTree();
    /**
     * Called from populateTree on the event thread; any exception it throws is caught there,
     * reported in a dialog and leaves Next disabled.
     */
    protected abstract TreeNode createTree() throws MdException, RemoteException;
    protected abstract String getResourceKey();
    /**
     * Dependency items that are not in _nodeCache are inserted under and searched among this
     * node's direct children, so it must be non-null whenever dependencies are added or looked up.
     */
    protected abstract DefaultMutableTreeNode getDependentObjectParentNode();
    
    /**
     * Only records the flag; no shown method reads it.
     */
    protected void canContinueWithUnknownTypes(boolean export)
    {
        _continueWithUnknownTypes = export;
    }

    /**
     * Intialize tree data.
     */
    public void initialize()
    {
        // Registers on the checked model so that valueChanged receives checkbox changes;
        // checkObjectNode briefly removes this registration.
        _tree.getCheckedModel().addTreeSelectionListener(this);
        
        // create list to hold list of dependent objects
        _dependentObjectsList = new ArrayList();
        // isDependentObject and the add/remove paths use these collections without null checks, so
        // initialize must run before any dependency event arrives.
        _rootLevelObjectNameCache = new HashMap();
       
        // base initialization of the promotion tree panel
        super.initialize();
    }

    /**
     * Defines how the tree is constructed. Subclasses define how to get the object
     * data for the tree.
     */
    protected void constructTree(final ExportTreeNode visualNode, final MetadataNodeInterface node)
    {
        // Folder children become visual nodes and are walked recursively. Non-folder children are
        // cached by object ID, so folder IDs never appear in _nodeCache. _nodeCache must already
        // exist, which moveDataToView ensures, and a repeated ID replaces the earlier node.
        if((node != null) && (node.getChildCount() > 0))
        {
            MetadataNodeInterface childNode;
            ExportTreeNode treeNode;
            Iterator iter = node.getChildren().iterator();
            while(iter.hasNext())
            {
                childNode = (MetadataNodeInterface)iter.next();
                treeNode = new ExportTreeNode(childNode);
                visualNode.add(treeNode);
                if(childNode.isFolder())
                {
                    constructTree(treeNode, childNode);
                }
                else
                {
                    _nodeCache.put(childNode.getObjectID() , treeNode);
                }
            }
        }
    }
    
    /**
     * Creates the objects that are used for exporting.
     */
    protected Map validateObjects()
    {        
        // Returns null until populateTree has completed successfully, so callers must treat null
        // as "not ready".
        if(!_canClickNext)
        {
            return null;
        }
        
        // The LinkedHashMap keeps public types in the order they are first met among the checked
        // nodes.
        Map exportMap = new LinkedHashMap();

        // Entries that are not ExportTreeNodes, and nodes without a promotion item, are skipped.
        Object[] selectedItems = _tree.getCheckedObjects();
        int size = selectedItems.length;
        Object obj; 
        ExportTreeNode node;
        SimpleLogicalObjectInterface logicalObject;
        for(int i=0; i < size; i++)
        {
            obj = selectedItems[i];
            if(obj instanceof ExportTreeNode)
            {
                node = (ExportTreeNode)obj;
                logicalObject = node.getPromotionItem();
                if(logicalObject != null)
                {
                    addObjectToMap(exportMap, logicalObject);
                }
            }
        }
        
        // stop async processing
        if(_depPanels != null)
        {
            for(int i=0; i < _depPanels.length; i++)
            {
                // Panel processing is stopped only after the selection has been collected.
                _depPanels[i].stopProcessing();
            }
        }

        return exportMap;
    }
    
    

    /**
     * Groups items into lists keyed by public type. For example, adding A (Table), then B (Table),
     * then A again gives {Table=[A, B]}.
     */
    protected void addObjectToMap(final Map exportMap,
                                  final SimpleLogicalObjectInterface exportItem)
    {
        String logicalType = exportItem.getTypeInterface().getPublicType();
        List items = (List) exportMap.get(logicalType);
        if(items == null)
        {
            items = new ArrayList();
            exportMap.put(logicalType, items);
            items.add(exportItem);
        }
        else
        {
            // Duplicates are detected with equals(), whereas removeObjectFromMap matches by
            // reference.
            if(!items.contains(exportItem))
            {
                items.add(exportItem);
            }
        }
    }
    
    /**
     * Removes the first list entry that is the same reference. An emptied list stays in the map,
     * and nameExistsInMap then returns false for that type.
     */
    protected void removeObjectFromMap(final Map exportMap, 
                                       final SimpleLogicalObjectInterface exportItem)
    {
        String logicalType = exportItem.getTypeInterface().getPublicType();
        List items = (List) exportMap.get(logicalType);
        if(items == null)
        {
            return;
        }
        
        int len = items.size();
        for(int i=0; i < len; i++)
        {
            SimpleLogicalObjectInterface item = (SimpleLogicalObjectInterface) items.get(i);
            if(item == exportItem)
            {
                // The method returns straight after the removal, so the loop, which uses the
                // cached length, never reads past the shortened list.
                items.remove(i);
                return;
            }
        }
    }
    
    /**
     * Once view is visible - load the data.
     */
    public void moveDataToView()
    {
        // When reloadTree returns false, the existing tree, cache and panels are kept unchanged.
        if(reloadTree())
        {
            // remove details panels and reset the tree
            removeAllDetailComponents();
            _tree.setModel(EMPTY_TREE_MODEL);
            _tree.scrollRowToVisible(0);
            // A fresh cache drops all earlier node references; constructTree and
            // addDependentObjectToTree fill it again.
            _nodeCache = new HashMap();
    
            // get folder type from the handler
            _folderType = _handler.getTransportableType("Folder");
            // A missing folder type aborts the reload with an IllegalStateException whose text is
            // looked up under the subclass's resource key.
            if(_folderType == null)
            {
                throw new java.lang.IllegalStateException(
                    RB.getStringResource(getResourceKey() + "FolderType.txt"));
            }
    
            // dependencies panel
            DependenciesPanel depPanel = new DependenciesPanel(this, _handler);
            UsedByPanel usedByPanel = new UsedByPanel(this, _handler);
            // Both panels receive the duplicate-name map and checkNode calls, in this order.
            _depPanels = new DependenciesPanel[]{depPanel, usedByPanel};
            
            // project repository if change management is used
            if(_usedForChangeManagement)
            {
                depPanel.setProjectRepositoryID(_projectReposID);
                usedByPanel.setProjectRepositoryID(_projectReposID);
            }
            addDetailsPanel(depPanel);
            addDetailsPanel(usedByPanel);
    
            // additional option panels
            _optionsPanel = new OptionsPanel(_handler);
            // The options panel is still created, so _optionsPanel is never null after a reload,
            // but it is hidden in change management.
            if(!_usedForChangeManagement)
            {
                addDetailsPanel(_optionsPanel);
            }
    
            addDetailsPanel(new PropertiesPanel(_handler));
    
            // construct the tree in the AWT event thread
            SwingUtilities.invokeLater(new Runnable() {
                // The tree is built after the current event finishes; the finally block restores
                // the cursor even if populateTree throws an Error.
                public void run() {
                    try{
                        AbstractExportTreePanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        populateTree();
                    }
                    finally {
                        AbstractExportTreePanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            });
        }
    }
    
    private void populateTree()
    {
        try
        {
            TreeNode root = createTree();
            DefaultTreeModel model = new DefaultTreeModel(root);
            _tree.setModel(model);
            // Set only once the model is installed, and never reset in the shown code.
            _treeCreated = true;

            // select folders to export
            TreePath path = new TreePath(model.getRoot());
            _tree.checkPath(path, true, true);
            _tree.checkChildren(path, true, true);
                             
            // set duplicate folder name mapping in dependencies panel
            if(_duplicateNameMap != null && _depPanels != null)
            {
                // The map is passed on only if it was set before the tree was built.
                for(int i=0; i < _depPanels.length; i++)
                {
                    _depPanels[i].setDuplicateObjectMap(_duplicateNameMap);
                }
            }
            
            VisualsUtil.expandTreeNodes(_tree);
            // Reached only when every step above succeeded; validateObjects relies on this flag.
            _canClickNext = true;
        }
        catch(final Exception e)
        {
            handleTreeFailure();
            String message = RB.getStringResource(getResourceKey() + "Tree.Error.txt");
            // A missing resource becomes an empty string. For example, "Cannot load." plus the
            // exception message "timeout" gives "Cannot load. timeout", and a null exception
            // message gives "Cannot load. " with a trailing space.
            if(message == null)
            {
                message = "";
            }
            String msg = message + " " + (e.getMessage() != null? e.getMessage() : "");
    
            if(_log != null && _log.isErrorEnabled())
            {
                _log.error(msg, e);
            }
            VisualsUtil.displayErrorDialog(msg);
        }
        finally
        {
            // Runs on success and on failure. When _canClickNext is still false, Next is disabled
            // in a later event so that the wizard's own updates in this event do not override it.
            _tree.requestFocus();
            if(!_canClickNext)
            {
                SwingUtilities.invokeLater(new Runnable(){
                    public void run() {
                        _wizard.getNextButton().setEnabled(false);
                    }
                });
            }
        }
    }

    /**
     * Scans the type's list in order. It returns true at the first entry with a different
     * reference and a different case-insensitive ID but the same case-insensitive name, and false
     * as soon as it meets the same object. With [X(id1,"Sales"), Y(id2,"sales")], the item Y
     * returns true because X is checked first, while X returns false at once.
     */
    protected boolean nameExistsInMap(final Map exportMap, 
                                      final ExportItemInterface exportItem)
    {
        String logicalType = exportItem.getTypeInterface().getPublicType();
        List items = (List) exportMap.get(logicalType);
        if(items == null)
        {
            return false;
        }
        
        int len = items.size();
        for(int i=0; i < len; i++)
        {
            ExportItemInterface item = (ExportItemInterface) items.get(i);
            // Meeting the same object ends the search, even if later entries share its name.
            if(item == exportItem || item.getID().equalsIgnoreCase(exportItem.getID()))
            {
                return false; // the same object
            }
            
            if(item.getName().equalsIgnoreCase(exportItem.getName()))
            {
                // name exists in this map already
                return true;
            }
        }
        return false;
    }
    
    
    //
    // DependenciesListener implementation
    //
    public boolean isDependentObject(SimpleLogicalObjectInterface logicalObject)
    {
        // IDs are compared without regard to case; the list holds only the dependency items that
        // addDependentObjectToTree had to insert.
        Iterator iter = _dependentObjectsList.iterator();
        ExportItemInterface item;
        while(iter.hasNext())
        {
            item = (ExportItemInterface) iter.next();
            if(item.getID().equalsIgnoreCase(logicalObject.getID()))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Looks only among the dependent parent's children and returns true only when the node's
     * checked state is 2.
     */
    public boolean isDependentObjectSelected(ExportItemInterface exportItem)
    {
        ExportTreeNode node = getDependentObjectNode(exportItem);
        if(node != null)
        {
            TreePath path = new TreePath(node.getPath());
            return (_tree.getCheckedState(path) == 2);
        }
        return false;
    }

    /**
     * Checks to see if the object is being exported.
     * 
     * @param logicalObject SimpleLogicalObjectInterface
     * @return true if the object is being exported,
     *         false otherwise
     */
    public boolean isObjectBeingExported(SimpleLogicalObjectInterface logicalObject)
    {
        // A null cache, before any reload, counts every object as exported. Otherwise the lookup
        // is a case-sensitive key match, unlike the case-insensitive ID comparisons elsewhere.
        return (_nodeCache == null) ? true : _nodeCache.containsKey(logicalObject.getID());
    }
    
    /**
     * Checks to see if the export object has been selected.
     * 
     * @param exportItem ExportItemInterface
     * @return true if the object is selected for exporting
     */
    public boolean isExportObjectSelected(ExportItemInterface exportItem)
    {
        // Linear scan of all checked nodes, comparing IDs without regard to case.
        Object[] selectedItems = _tree.getCheckedObjects();
        int len = selectedItems.length;
        Object obj;
        ExportTreeNode node;
        ExportItemInterface item;
        for(int i=0; i < len; i++)
        {
            obj = selectedItems[i];
            if(obj instanceof ExportTreeNode)
            {
                node = (ExportTreeNode)obj;
                item = (ExportItemInterface)node.getPromotionItem();
                if(item != null && item.getID().equalsIgnoreCase(exportItem.getID()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The dependencies panel has notified the tree to add or remove an object.
     */
    public void objectSelected(DependenciesEvent event)
    {
        ExportItemInterface item = event.getExportItem();
        if(event.isSelected())
        {
            addDependentObjectToTree(item);
        }
        else
        {
            removeDependentObjectFromTree(item);
        }
    }
    
    /**
     * Adds a dependent node to the tree.
     * 
     * @param item ExportIteminterface
     */
    protected void addDependentObjectToTree(ExportItemInterface item)
    {
        ExportTreeNode node;

        // Covers tree leaves and dependencies inserted earlier, because insertion below also
        // caches the node.
        if(isObjectBeingExported(item))
        {
            // find export node and select it
            node = (ExportTreeNode) _nodeCache.get(item.getID());
            if(node != null)
            {
            	ExportItemInterface exportItem = (ExportItemInterface)node.getPromotionItem();
            	// On a collision the node is unchecked, both dependency panels are told to uncheck
            	// the item, and nothing is added to the name cache.
            	if(!checkForNameCollisions(exportItem))
            	{
            		checkObjectNode(node, false);
                    for(int i=0; i < _depPanels.length; i++)
                    {
                        _depPanels[i].checkNode(item, false);
                    }
            		return;
            	}
            	
                // Only children of the root take part in root-level name tracking.
                if(node.getLevel() == 1)
                {
                    // add root level object (folder) to the name cache
                    addObjectToMap(_rootLevelObjectNameCache, exportItem);
                }
            	
                TreePath path = new TreePath(node.getPath());
                // Avoids re-checking a node whose checked state is already 2.
                if(_tree.getCheckedState(path) != 2)
                {
                	checkObjectNode(node, true);
                }
            }
        }
        else
        {
        	// A new item that collides is never inserted; the panels are told to uncheck it.
        	if(!checkForNameCollisions(item))
        	{
	            for(int i=0; i < _depPanels.length; i++)
	            {
	                _depPanels[i].checkNode(item, false);
	            }
        		return;
        	}

            // check to see if the node already exists
            addRemoveDependentObjectNode(true);
            node = getDependentObjectNode(item);
            if(node == null)
            {
                DefaultMutableTreeNode rootNode = getDependentObjectParentNode();
                node = new ExportTreeNode(item);
                DefaultTreeModel model = (DefaultTreeModel) _tree.getModel();
                // Inserting through the model notifies the tree view, and the node is appended
                // after any existing children.
                model.insertNodeInto(node, rootNode, rootNode.getChildCount());
                
                // update data
                _dependentObjectsList.add(item);
                // After it is cached, a later event for the same item takes the first branch.
                _nodeCache.put(item.getID() , node);

                // expand path
                TreePath path = new TreePath(rootNode.getPath());
                _tree.expandPath(path);
            }
            
            if(node.getLevel() == 1)
            {
                // add root level object (folder) to the name cache
                addObjectToMap(_rootLevelObjectNameCache, item);
            }           
            // checkObjectNode suppresses valueChanged, which is why the name cache is updated by
            // hand just above.
            checkObjectNode(node, true);
        }
    }
    
    /**
     * Because added dependency nodes are cached, removing an item added earlier takes the first
     * branch: its node stays in the tree and in _dependentObjectsList, and is only unchecked.
     */
    protected void removeDependentObjectFromTree(ExportItemInterface item)
    {
        ExportTreeNode node = null;
        if(isObjectBeingExported(item))
        {
            // The cached node's own item is removed from the name cache, because removal matches
            // by reference rather than by ID.
            node = (ExportTreeNode) _nodeCache.get(item.getID());
            ExportItemInterface exportItem2 = (ExportItemInterface)node.getPromotionItem();
            
            // remove if root level object
            removeObjectFromMap(_rootLevelObjectNameCache, exportItem2);
        }
        else
        {
            // Null if no child of the dependent parent has this ID, in which case nothing is
            // unchecked.
            node = getDependentObjectNode(item);
            
            // update data
            _dependentObjectsList.remove(item);

            // remove if root level object (folder)
            removeObjectFromMap(_rootLevelObjectNameCache, item);
            
        }

        // uncheck node
        if(node != null)
        {
            checkObjectNode(node, false);
        }
    }
    
    protected void addRemoveDependentObjectNode(boolean add)
    {
    }
    
    /**
     * Searches only the direct children, comparing IDs without regard to case; each ExportTreeNode
     * child must have a promotion item.
     */
    protected ExportTreeNode getDependentObjectNode(ExportItemInterface exportItem)
    {
        DefaultMutableTreeNode child;
        ExportTreeNode node;
        SimpleLogicalObjectInterface logicalObject;
        Enumeration enumer = getDependentObjectParentNode().children();

        while(enumer.hasMoreElements())
        {
            child = (DefaultMutableTreeNode) enumer.nextElement();
            if(child instanceof ExportTreeNode)
            {
                node = (ExportTreeNode) child;
                logicalObject = node.getPromotionItem();
                if(logicalObject.getID().equalsIgnoreCase(exportItem.getID()))
                {
                    return node;
                }
            }
        }
        return null;
    }
    
    
    /**
     * The listener is removed so that this programmatic check does not reach valueChanged and
     * repeat the collision check or name-cache update.
     */
    protected void checkObjectNode(final ExportTreeNode node, final boolean check)
    {
        _tree.getCheckedModel().removeTreeSelectionListener(this);

        _tree.checkPath(new TreePath(node.getPath()), check, true);

        _tree.getCheckedModel().addTreeSelectionListener(this);
    }
    
    /**
     * Returns true when there is no collision; otherwise it shows a warning naming the item's
     * display type and name, and returns false.
     */
    private boolean checkForNameCollisions(ExportItemInterface item)
    {
    	if(nameExistsInMap(_rootLevelObjectNameCache, item))
    	{
        	String msg = Message.format(RB.getResources(), "ExportTreePanel.MultipleDepObjects.txt",
        			item.getTypeInterface().getDisplayType(),
        			item.getName());
        	VisualsUtil.displayMessageDialog(_wizard.getTitle(), msg, 2);
        	return false;
    	}
    	
    	return true;
    }
    
    
    //
    // TreeSelectionListener handler
    //

    /** 
     * Handles a change in tree selection.
     */
    public void valueChanged(final TreeSelectionEvent e)  
    {  
        // Only events whose source is a DefaultTreeSelectionModel are handled as checkbox changes;
        // all other events go to the base class.
        Object source = e.getSource();
        if(source instanceof DefaultTreeSelectionModel)
        {
        	// TreeSelectionEvent.getPath gives only the event's first path, so any other paths in
        	// the same event are not examined.
        	TreePath path = e.getPath();
        	if(path != null)
        	{
        		DefaultMutableTreeNode tn = (DefaultMutableTreeNode)path.getLastPathComponent();
        		if(tn instanceof ExportTreeNode)
        		{
        			ExportTreeNode node = (ExportTreeNode)tn;
        			ExportItemInterface exportItem = (ExportItemInterface)node.getPromotionItem();
                    // Only level-one nodes that carry an item take part in name tracking.
                    if(node.getLevel() == 1 && exportItem != null)
        			{
        				boolean checked = e.isAddedPath();
        				if(checked)
        				{
        					if(checkForNameCollisions(exportItem))
        					{
                                addObjectToMap(_rootLevelObjectNameCache, exportItem);
        					}
        					else
        					{
        						// Reverts the user's check without re-entering this method.
        						checkObjectNode(node, false);
        					}
        				}
        				else
        				{
                            removeObjectFromMap(_rootLevelObjectNameCache, exportItem);
        				}
        			}
        		}
        	}
        }
        else
        {
            super.valueChanged(e);
        }
    }
}
