package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

// Interface for node to be used in the MetadataImportTree

public interface MetadataImportNodeInterface extends MetadataNodeInterface
{
	// Object state is not yet known
	public static final int STATE_UNKNOWN = -1;
	// Item is not part of the selected set and is not to be included in import operation
	public static final int STATE_OFF = 1;
	// Item is selected and does not yet exist on the target server
	public static final int STATE_NEW = 2;
	// Item is selected and already exists on the target server
	public static final int STATE_EXISTS = 4;
	// Item exists at the same position of the tree, but the user does not have read 
	// permission for the object.
	public static final int STATE_READPERMISSION_DENIED = 8;
	// Same as STATE_READPERMISSION_DENIED except the denial is inherited
	public static final int STATE_READPERMISSION_DENIED_INHERITED = 16;
	// The user does not have write permission for the object
	public static final int STATE_WRITEPERMISSION_DENIED = 32;
	// Same as STATE_WRITEPERMISSION_DENIED except the denial is on the parent
	public static final int STATE_WRITEPERMISSION_DENIED_ONPARENT = 64;	
	
	/**
	 * Updates the object's name in the MetadataImportTree.
	 * @param newName  the new name of the object
	 */
	public void rename(String newName);
	
	/**
	 * Indicates if the object has been given a new name.
	 * @return  true if object is renamed, false otherwise
	 */
	public boolean isRenamed();
	
	/**
	 * Returns the object's original name specified in the import tree.
	 * @return original name of object
	 */
	public String getOriginalName();
	
	/**
	 * Returns whether object can be imported into the target server.
	 * @return true if the object can be imported, false otherwise
	 */
	public boolean canImportObject();

	/**
	 * Returns whether the object is new to the target server.
	 * @return true if the object status is new, false otherwise 
	 */	
	public boolean isObjectNew();
	
	/**
	 * Returns whether the object exists on the target
	 * server and can be overwritten with a new version.     
	 * @return true if the object can be overwritten, false otherwise
	 */
	public boolean isObjectOverwritable();
	
	/**
	 * Returns whether the object is on the target server.   
	 * @return true if the object exists on the target server, false otherwise
	 */
	public boolean objectExistsOnTarget();
	
	/**
	 * Returns whether permission is granted to import object.
	 * @return true if the user has permission to import
	 */
	public boolean isPermissionGranted();
	
	/**
	 * Returns whether read permission has been denied to the object
	 * for the current user.
	 * @return true if object's read permission is denied
	 */	
	public boolean isReadPermissionDenied();
	
	/**
	 * Returns whether write permission has been denied on the object's
	 * parent or on the object itself.
	 * @return true if object's write permission is denied
	 */
	public boolean isWritePermissionDenied();		
		
	/**
	 * Returns the state of the object in the import tree.  The possible values
	 * are the STATE constants defined in this interface.
	 *  
	 * @return one of the STATE constants
	 * @throws MdException if MdObject retrieval method fails
	 * @throws RemoteException if metadata server call fails
	 */
	public int getObjectState()
		throws MdException, RemoteException;	
}
