package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.swing.visuals.CheckBoxTreeCellRendererWrapper;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree used by the export wizard that shows check boxes and type icons for its nodes.
 */
public class ExportTree extends AbstractPromotionTree
{
    /**
     * Constructor.
     */
	public ExportTree()
	{
		super();
		// The checkbox wrapper draws a checkbox beside whatever the inner renderer returns.
		setCellRenderer(new CheckBoxTreeCellRendererWrapper(new TreeNodeRenderer()));
	}
	
	class TreeNodeRenderer extends DefaultTreeCellRenderer 
	{
		/**
		 * Override default implementation and set an icon on the node based on its type.
		 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
		 */
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, 
				boolean expanded, boolean leaf, int row, boolean hasFocus) 
		{
		    // The base call sets text and colours first; only the icon is overridden afterwards.
		    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			Icon icon = null;
		    
			if (value instanceof ExportTreeNode)
			{
				ExportTreeNode node = (ExportTreeNode) value;
				if (node.isRootNode()) icon = Images.getPackageIcon();
				else if (node.isFolder())
					icon = Images.getFolderIcon();
				else if (node.getPromotionItem() != null)
				{
					SimpleLogicalObjectInterface lo = node.getPromotionItem();
					if (lo != null && lo.getTypeInterface() != null)
						icon = lo.getTypeInterface().getIcon(1);
				}
			}
			// Any node without a root, folder or type icon falls back to the unknown object icon.
			if (icon == null) icon = Images.getUnknownObjectIcon();
			if (icon != null) setIcon(icon);
		    return this;
		}
	}
}
