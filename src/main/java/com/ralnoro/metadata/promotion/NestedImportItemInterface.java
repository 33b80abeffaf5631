package com.ralnoro.metadata.promotion;

/**
 * Interface for nested import objects within a toplevel object.
 * <p/>
 * This differs to the DefaultImportItem by the ability to link this object to its parent
 * object.  All objects which are nested in any way must implement this interface
 * so the transport layer can bring them into the correct order before executing
 * the transport operation.  Each top bottomup structure has only one top level
 * object, which is not nested itself.
 * 
 */
public interface NestedImportItemInterface extends ImportItemInterface
{
	/** Convenience constant for getImportState. */
	public static final int STATE_DEFAULT = -1;

	/**
	 * Returns the parent object for this object or null for toplevel object.
	 * @return the parent object of this object or null if toplevel object.
	 */
	public ImportItemInterface getParent();

	/**
	 * Sets the parent object for this object.
	 * @param parent the parent object for this object.
	 */
	public void setParent(ImportItemInterface parent);
}
