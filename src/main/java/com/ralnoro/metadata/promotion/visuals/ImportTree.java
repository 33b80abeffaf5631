/*
 * A tree for import selections that draws each row with a check box wrapped around a renderer that
 * picks an icon from the node's state. The renderer lets DefaultTreeCellRenderer set the text and
 * colors first, then replaces the icon. The root node gets the root icon. A plain folder icon goes
 * to folders with no item and to nodes with no metadata node. Items get their type's own icon, or
 * a variant marking new, overwritable or unusable objects. Any case that gives no icon falls back
 * to the unknown-object icon.
 */
package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.promotion.MetadataImportNodeInterface;
import com.ralnoro.swing.visuals.CheckBoxTreeCellRendererWrapper;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ImportTree extends AbstractPromotionTree
{
	public ImportTree()
	{
		// The check box wrapper draws the selection box and delegates the rest of the row to
		// TreeNodeRenderer.
		setCellRenderer(new CheckBoxTreeCellRendererWrapper(new TreeNodeRenderer()));
	}
	
	/**
	 * Renders the tree nodes.
	 */
	class TreeNodeRenderer extends DefaultTreeCellRenderer
	{
		/**
		 * Returns a component configured for the specified
		 * node's cell value.
		 */
		public Component getTreeCellRendererComponent(JTree tree,
            Object value,
            boolean sel,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus)
		{				
			// The superclass call sets the label text, selection colors and default icon; the icon
			// is replaced below.
			super.getTreeCellRendererComponent(tree, 
				value,
				sel,
				expanded,
				leaf,
				row,
				hasFocus
			);
			
			Icon icon = null;
			if ( value instanceof ImportTreeNode) 
			{
				ImportTreeNode node = (ImportTreeNode)value;
				if (node.isRootNode())
          		  icon = Images.getRootFolderIcon();
				else if (node.getMetadataNode() != null) {
					MetadataImportNodeInterface metaNode = (MetadataImportNodeInterface)node.getMetadataNode();
					// For folders with an item, a new folder is marked invalid when write
					// permission is denied and otherwise marked new. An existing folder is marked
					// invalid only when read permission is denied.
					if (metaNode.isFolder()) {
						if (metaNode.getPromotionItem() == null)
							icon = Images.getFolderIcon();
						else {
							TypeInterface type = metaNode.getPromotionItem().getTypeInterface();			
							if (metaNode.isObjectNew()) {
								if (metaNode.isWritePermissionDenied())
									icon = Images.getInvalidObjectIcon(type.getIcon(1));
								else	
									icon = Images.getNewObjectIcon(type.getIcon(1));
							} 
							else if (metaNode.isReadPermissionDenied())
								icon = Images.getInvalidObjectIcon(type.getIcon(1));
								else
								icon = type.getIcon(1);
						}
					} else {
						// For non-folders the order of checks matters: not importable beats new,
						// and new beats overwritable, so a new object that cannot be imported
						// shows the invalid icon. A null type leaves the icon null.
						TypeInterface type = metaNode.getPromotionItem().getTypeInterface();
						if (type != null) {	
							if (! metaNode.canImportObject() )
								icon = Images.getInvalidObjectIcon(type.getIcon(1));	
							else if (metaNode.isObjectNew() )
								icon = Images.getNewObjectIcon(type.getIcon(1));
           					 else if (metaNode.isObjectOverwritable())
								icon = Images.getOverwriteObjectIcon(type.getIcon(1));
							else
								icon = type.getIcon(1);
				            
				    	}
					}
				} else {
						// An ImportTreeNode with no metadata node, such as one built from a name
						// or an import item, gets the folder icon.
						icon = Images.getFolderIcon();
				}
			}
			
			// This fallback also covers values that are not ImportTreeNode.
			if (icon == null)
				icon = Images.getUnknownObjectIcon();
			if (icon != null) this.setIcon(icon);
			
			// The same renderer instance is returned and reused for every row.
			return this;
			}
		 }

		
			
}
