package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;

/**
 * Interface used for identifying a node that can return the SimpleLogicalObjectInterface.
 */
public interface PromotionTreeNodeInterface{
    /**
     * Method to get the SimpleLogicalObjectInterface.
     *
     * @return SimpleLogicalObjectInterface corresponding to the node
     */
    SimpleLogicalObjectInterface getPromotionItem();
}
