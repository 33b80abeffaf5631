/*
 * Sets up a checkbox tree for the promotion wizards, where checking a node also checks its parents
 * and children, and the root node gets no checkbox.
 */
package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.swing.visuals.CheckBoxTree;
import com.ralnoro.swing.visuals.CheckBoxTreeCellRendererWrapper;

import javax.swing.tree.TreeCellRenderer;

/**
 * Tree that supports checkbox selection for the Export/Import wizards.
 */
public class PromotionTree extends CheckBoxTree{

    /**
     * Constructor.
     */
    public PromotionTree() {
        setCheckBoxShouldCheckParents(true);
        setCheckBoxShouldCheckChildren(true);
        setShowSelectionIcon(false);
        setCheckBoxOnRootNode(false);
    }

    /**
     * Callers pass a plain renderer, and it is wrapped before being installed as the cell
     * renderer.
     */
    public void setTreeCellRenderer(TreeCellRenderer renderer){
        setCellRenderer(new CheckBoxTreeCellRendererWrapper(renderer));
    }
}
