package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;

/**
 * This class provides a link between a tree node and a selectable item.
 */
public interface TreeNodeInterface {

   /**
    * Returns the selectable item associated with a tree node.
    *
    * @return A selectable item.
    */
   public SimpleLogicalObjectInterface getPromotionItem();
}
