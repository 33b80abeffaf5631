/*
 * A tree node that wraps a plain name (optionally marked as root), a metadata node, or an import
 * item. isFolder and getPromotionItem check the metadata node first and the import item second.
 * Nodes built from a name alone count as folders.
 */
package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.MetadataNodeInterface;

import javax.swing.tree.DefaultMutableTreeNode;

public class ImportTreeNode extends DefaultMutableTreeNode implements TreeNodeInterface
{
	private MetadataNodeInterface _node;
	private ImportItemInterface _importItem;
	
	/**
	 * Set only by the two-argument constructor; every other node is not the root.
	 */
	private boolean _isRoot = false;
	
	public ImportTreeNode( String nodeName )
	{
		super( nodeName );
	}
	
	public ImportTreeNode( String nodeName, boolean isRootNode )
	{
		super( nodeName );
		_isRoot = isRootNode;
	}
	
	public ImportTreeNode( MetadataNodeInterface node )
	{
		super(node.getName());
		_node = node;
	}
	
	public ImportTreeNode( ImportItemInterface importItem )
	{
		super( importItem.getName() );
		_importItem = importItem;
	}
	
	public MetadataNodeInterface getMetadataNode()
	{
		return _node;
	}

	public boolean getAllowsChildren()
	{
		// Only nodes that isFolder accepts report that they may hold children.
		return isFolder();
	}
	
	public boolean isFolder()
	{
		if (_node != null)
		{
			return _node.isFolder();
		}
		else if (_importItem != null)
		{
			// An import item is a folder when its type's public type equals "Folder" ignoring
			// case, so "FOLDER" also matches.
			return "Folder".equalsIgnoreCase(_importItem.getTypeInterface().getPublicType());
		}
		
		// A node built from a name alone is treated as a folder.
		return true;
	}
	
	public boolean isRootNode()
	{
		return _isRoot;
	}
	
	/**
	 * For an import-item node the item itself is returned; a name-only node gives null.
	 */
	public SimpleLogicalObjectInterface getPromotionItem()
	{
		if (_node != null)
			return _node.getPromotionItem();
		else if (_importItem!= null)
			return _importItem;
		else
			return null;
	}
}
