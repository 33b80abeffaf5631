package com.ralnoro.metadata.promotion;

/**
 * Interface for nested export objects within a toplevel object. This differs
 * to the DefaultExportItem by the ability to link this object to its parent
 * object. All objects which are nested in any way must implement this interface
 * so the transport layer can bring them into the correct order before executing
 * the transport operation. Each top bottomup structure has only one top level
 * object which is not nested itself.
 * 
 */
public interface NestedExportItemInterface extends ExportItemInterface
{
    /**
     * Returns the parent object for this object or null for toplevel object.
     * @return the parent object of this object or null if toplevel object.
     */
    public ExportItemInterface getParent();
    
    /**
     * Sets the parent object for this object.
     * @param parent the parent object for this object.
     */
    public void setParent(ExportItemInterface parent);
    
}
