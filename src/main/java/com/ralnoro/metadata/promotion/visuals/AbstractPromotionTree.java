package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.swing.visuals.CheckBoxTree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * This is an abstract class to be used for rendering and creating
 * a tree that is used in a promotion wizard panel.
 */
public abstract class AbstractPromotionTree extends CheckBoxTree
{
    protected List _disabledPathList;

    /**
     * Constructor.
     * 
     */
    public AbstractPromotionTree()
    {
        // Checking a node also checks its parents and children, so a folder and its contents stay
        // in step.
        setCheckBoxShouldCheckParents(true);
        setCheckBoxShouldCheckChildren(true);
        setShowSelectionIcon(false);
        setCheckBoxOnRootNode(false);
        
        // by default - don't show root handles
        super.setShowsRootHandles(false);
    }
    
    /**
     * Paths are compared with TreePath equals; adding one twice has no effect, and the list is
     * created on first use.
     */
    public void disableCheckBoxForPath(TreePath path)
    {
        if(_disabledPathList == null)
        {
            _disabledPathList = new ArrayList();
        }
        
        if(!_disabledPathList.contains(path))
        {
            _disabledPathList.add(path);
        }
    }
    
    public void enableCheckBoxForPath(TreePath path)
    {
        if(_disabledPathList == null)
        {
            return;
        }
        
        if(_disabledPathList.contains(path))
        {
            _disabledPathList.remove(path);;
        }
    }
    
    /**
     * With no list yet, every path is enabled.
     */
    public boolean isCheckBoxEnabledForPath(TreePath path)
    {
        return _disabledPathList == null ? true : !_disabledPathList.contains(path); 
    }
}
