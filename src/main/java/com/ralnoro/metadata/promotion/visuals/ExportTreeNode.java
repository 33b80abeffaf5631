package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.promotion.ExportItemInterface;
import com.ralnoro.metadata.promotion.MetadataNodeInterface;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Wrapper for when constructing the tree for export.
 * If _node is populated, then this was created from a MetadataNode.
 * If _exportItem is populated, then this was created from an ExportItem.
 * If neither is populated, this is a pseudo-node.
 */
public class ExportTreeNode extends DefaultMutableTreeNode implements TreeNodeInterface
{
	private MetadataNodeInterface _node;
	private ExportItemInterface _exportItem;
	private boolean _isRoot = false;
	
	/**
	 * Constructor used for creating a pseudo-node.
	 * @param nodeName
	 */
	public ExportTreeNode(String nodeName) 
	{
		super(nodeName);
	}
	
	/**
	 * Constructor used for creating a (root) pseudo-node.
	 * @param nodeName
	 * @param isRootNode
	 */
	public ExportTreeNode(String nodeName, boolean isRootNode) 
	{
		super(nodeName);
		_isRoot = isRootNode;
	}
	
	/**
	 * Returns the metadata node this tree node was created from, if any.
	 * @return MetadataNodeInterface
	 */
	public MetadataNodeInterface getMetadataNode() 
	{
		return _node;
	}
	
	/**
	 * Constructor used when creating a node from a metadata node.
	 * @param node MetadataNodeInterface
	 */
	public ExportTreeNode(MetadataNodeInterface node) 
	{
		// The display label is fixed from the name at construction time.
		super(node.getName());
		_node = node;
	}
	
	public ExportTreeNode(ExportItemInterface exportItem)
	{
		super(exportItem.getName());
		_exportItem = exportItem;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.tree.MutableTreeNode#getAllowsChildren()
	 */
	@Override
	public boolean getAllowsChildren() 
	{
		// Only folders accept children, so leaf objects show no expand handle.
		return isFolder();
	}
	
	/**
	 * Returns whether the tree node represents a folder.
	 * @return boolean
	 */
	public boolean isFolder()
	{
		if (_node != null) return _node.isFolder();
		// An export item is a folder when its public type is "Folder", in any case.
		if (_exportItem != null)
			return "Folder".equalsIgnoreCase(
					_exportItem.getTypeInterface().getPublicType());
		// A node built from neither a metadata node nor an export item is a pseudo-node and counts
		// as a folder, so it can hold children.
		return true;
	}
	
	public boolean isRootNode()
	{
		return _isRoot;
	}

	/**
	 * Gets the Promotion Item for the tree node. 
	 * @return PromotionItem
	 */
	public SimpleLogicalObjectInterface getPromotionItem() 
	{
		if (_node != null) return _node.getPromotionItem();
		if (_exportItem != null) return _exportItem;
		return null;
	}
}
