/*
 * Shows the importable dependent objects of a wizard source as a folder tree with its root hidden.
 * loadComponent asks the source for its dependent objects. createTree sorts them by name and
 * places each non-folder item whose import state is not STATE_OFF under the folder chain given by
 * its target path. getParentFolder finds or creates that chain under the shared _root field, and
 * TreeNodeRenderer gives item nodes their type icon and all other nodes a folder icon.
 */
package com.ralnoro.metadata.promotion.visuals.connections;

import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.promotion.BIPTreeUtil;
import com.ralnoro.metadata.promotion.DependentObjectsProviderInterface;
import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.visuals.AbstractPromotionPanel;
import com.ralnoro.metadata.promotion.visuals.Images;
import com.ralnoro.metadata.promotion.visuals.ImportTreeNode;
import com.ralnoro.metadata.promotion.visuals.ImportWizardInterface;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.swing.visuals.util.TreeUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Display the list of dependent objects in a folder tree.
 */
public class DependentObjectsComponent extends AbstractPromotionPanel {

	private JTree _tree;
	private JScrollPane _scrollPane;
	/**
	 * Replaced by each createTree call and read by getParentFolder, so folder lookups only see the
	 * tree currently being built.
	 */
	private DefaultMutableTreeNode _root;
	private ImportOperationInterface _handler;

	public DependentObjectsComponent(ImportWizardInterface wizard) {
		this._handler = wizard.getImportHandler();
		initialize();
		layoutWidgets();
	}

	public DependentObjectsComponent() {
		initialize();
		layoutWidgets();
	}

	private void initialize() {
		_tree = new JTree();
		_tree.setShowsRootHandles(true);
		_tree.setCellRenderer(new TreeNodeRenderer());
		// The model starts with a null root, so the tree shows nothing until loadComponent
		// installs real data.
		DefaultTreeModel model = new DefaultTreeModel(null);
		_tree.setModel(model);
		_scrollPane = new JScrollPane(_tree);
	}

	private void layoutWidgets() {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		// The pane sits in a single cell with both weights at 1.0, so it takes all extra space in
		// the panel.
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = LayoutConstants.EMPTY_INSETS;
		gbl.setConstraints(_scrollPane, gbc);
		add(_scrollPane);
	}

	@Override
	public String getLabel() {
		return RB.getStringResource("DependentObjectsComponent.Label.txt");
	}

	@Override
	public void loadComponent(Object sourceData, Object targetData) {
		// Sources that do not provide dependent objects leave the current tree unchanged.
		if (sourceData instanceof DependentObjectsProviderInterface) {
			DependentObjectsProviderInterface dopi = (DependentObjectsProviderInterface) sourceData;
			java.util.List topLevelObjects = dopi.getDependentObjects();
			DefaultTreeModel model = new DefaultTreeModel(
					createTree(topLevelObjects));
			// The root is a blank placeholder, so hiding it makes the top-level folders appear as
			// roots; expanding everything then shows every item at once.
			_tree.setRootVisible(false);
			_tree.setModel(model);

			TreeUtil.expandAllNodes(_tree);
		}

	}

	private TreeNode createTree(java.util.List importItems) {

		_root = new DefaultMutableTreeNode();
		int size = importItems.size();
		if (size > 0) {
			// Sorts by name ignoring case, so "beta" comes before "Gamma"; this order decides the
			// order in which items and new folders are appended.
			Comparator sorter = new Comparator() {
				public int compare(Object obj1, Object obj2) {
					ImportItemInterface object1 = (ImportItemInterface) obj1;
					ImportItemInterface object2 = (ImportItemInterface) obj2;
					return object1.getName().compareToIgnoreCase(
							object2.getName());
				}
			};
			// Collections.sort reorders the provider's list in place, so the caller sees the new
			// order too.
			Collections.sort(importItems, sorter);
			for (int index = 0; index < size; index++) {
				ImportItemInterface importItem = (ImportItemInterface) importItems
						.get(index);
				if (importItem != null) {
                    String path[] = importItem.getTargetPath();
                    // Items with a null or empty target path are skipped and never appear in the
                    // tree.
                    if ((path != null) && (path.length > 0)) {       
                        boolean isFolder = BIPTreeUtil.isFolder(importItem);
                        if ((!isFolder) && (importItem.getImportState() != ImportItemInterface.STATE_OFF)) {
                            DefaultMutableTreeNode parent = getParentFolder(path);
                            ImportTreeNode child = new ImportTreeNode(importItem);
                            parent.add(child);
                        }
                        // check for a folder object
                        else if ((isFolder) && (importItem.getImportState() != ImportItemInterface.STATE_OFF)) {    
                        	// A folder item adds only its folder chain, so an included folder is
                        	// shown even when it holds no included items.
                        	getParentFolder(path);                               
                        } 
                    }
					
				}
			}
		}

		return _root;

	}
	
	
	/**
	 * Walks path from _root one segment at a time, reusing a child whose user object equals the
	 * segment and otherwise appending a new folder node, then returns the last node. For example,
	 * {"A","B"} followed by {"A","C"} creates A with children B and C, and a later {"A","B"}
	 * returns the existing B.
	 */
	private DefaultMutableTreeNode getParentFolder(String[] path) {
		DefaultMutableTreeNode parent = _root;
		int length = path.length;
		for (int i = 0; i < length; i++) {
			String treeName = path[i];
			boolean exists = false;
			Enumeration children = parent.children();
			while (children.hasMoreElements()) {
				DefaultMutableTreeNode folder = (DefaultMutableTreeNode) children
						.nextElement();
				if (treeName.equals(folder.getUserObject())) {
					parent = folder;
					exists = true;
					break;
				}

			}
			if (!exists) {
				DefaultMutableTreeNode childFolder = new DefaultMutableTreeNode(
						treeName);
				parent.add(childFolder);
				parent = childFolder;
			}
		}

		return parent;
	}

	class TreeNodeRenderer extends DefaultTreeCellRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean cellHasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded,
					leaf, row, cellHasFocus);
			// Item nodes get the icon of their logical type, keeping the default icon when the
			// item or its type is null; every other node, including the hidden root, gets the
			// folder icon.
			if (value instanceof ImportTreeNode) {
				ImportTreeNode node = (ImportTreeNode) value;
				SimpleLogicalObjectInterface importItem = node.getPromotionItem();
				if (importItem != null) {
					TypeInterface type = importItem.getTypeInterface();
					if (type != null) {
						this.setIcon(type.getIcon(1));
					}
				}
			}
			else {
				this.setIcon(Images.getFolderIcon());
			}

			return this;
		}
	}
}
