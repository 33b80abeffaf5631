package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;

/**
 * Export item that is nested within a parent export item.
 * 
 */
public class NestedExportItem extends DefaultExportItem implements NestedExportItemInterface
{
    //parent object for this object or null for toplevel object
    protected ExportItemInterface _parent;

    /**
     * Constructor.  
     * 
     * @param name the name of the package or object.
     * @param id the package or object ID.
     * @param typeInterface the transportable type of this package or object.
     */
    public NestedExportItem(String name, String id, TransportableTypeInterface typeInterface)
    {
        super(name, id, typeInterface);
    }
    
    
    /**
     * Returns the parent object for this object or null for toplevel object.
     * @return the parent object of this object or null if toplevel object.
     */
    public ExportItemInterface getParent()
    {
        return _parent;
    }
    
    /**
     * Sets the parent object for this object.
     * @param parent the parent object for this object.
     */
    public void setParent(ExportItemInterface parent)
    {
        // This also registers the item in the parent's nested items when the parent is a
        // DefaultExportItem; other parent types are only stored. Nothing here removes the item
        // from a previous parent.
        _parent = parent;
        
        // add this item to the parent's nested items
        if (parent instanceof DefaultExportItem)
        {
            ((DefaultExportItem) parent).addNestedItem(this);
        }
    }
}
