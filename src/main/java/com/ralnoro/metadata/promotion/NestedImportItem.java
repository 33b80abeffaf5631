package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;

/**
 * Class that implements a nested import item.
 * 
 */
public class NestedImportItem extends DefaultImportItem implements
	NestedImportItemInterface
{
	// parent object for this object - null if toplevel object
	protected ImportItemInterface _parent; 
	
	/**
	 * Constructor.
	 * 
	 * @param name the name of the package or object.
	 * @param id the package or object ID.
	 * @param typeInterface the transportable type of this package or object.
	 */
	public NestedImportItem(String name, String id,
		TransportableTypeInterface typeInterface)
	{
		// The superclass sets the name, ID and type first, then the import state is overwritten
		// with STATE_DEFAULT (-1).
		super(name, id, typeInterface);
		
		//Nested items start in the default import state.
		setImportState(STATE_DEFAULT);
	}
	
	/**
	 * Returns the parent object for this object or null for toplevel object.
	 * 
	 * @return the parent object of this object or null if toplevel object.
	 */
	public ImportItemInterface getParent()
	{
		return _parent;
	}

	/**
	 * Sets the parent object for this object.
	 * 
	 * @param parent the parent object for this object.
	 */
	public void setParent(ImportItemInterface parent)
	{
		// This registers the item with the parent only when the parent is a DefaultImportItem;
		// nothing here detaches it from a previous parent.
		_parent = parent;
		
		//Add this item to the parent's nested items.
		if(parent instanceof DefaultImportItem)
		{
			((DefaultImportItem)parent).addNestedItem(this);
		}
	}
}
