package com.ralnoro.metadata.promotion;

import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ObjectRenameUtility class manages the object renaming functionality
 * for objects that will be promoted / copied to the target metadata
 * repository. The objects will be renamed if an object already exists in
 * the specified target location by the given name.
 */
class ObjectRenameUtility {
	private ImportOperationInterface _operation;
	private Map _rootFoldersMap;
    private List _failedValidationList = null;

	// return code related variables
	private int _rc = 0;
	
	/**
	 * Creates a new instance of ObjectRenameUtility.
	 */
	public ObjectRenameUtility (ImportOperationInterface operation) {
		_operation = operation;
	}
	
	/**
	 * Returns the return code.
	 * @return int the return code.
	 */
	public int getReturnCode() {
		return _rc;
	}
	
	/**
	 * Performs renaming objects.
	 * @param objectsToBeRenamed Adds the objects renamed to this list.
	 * @throws MdException an exception occurs.
	 */
	public void performRenameOperation(List objectsToBeRenamed) throws MdException {
		try {
			Map importItems = _operation.getImportItems();
			
			// Each public type is checked for a name validator; types whose import listener gives
			// none are skipped entirely.
			for (Iterator iter = importItems.keySet().iterator();iter.hasNext(); ) {
				String type = (String) iter.next();
				
				ImportNameValidatorInterface nameValidator = getImportNameValidator(type);
				if (nameValidator != null) {
					// The list is created lazily, so a caller passing null gets no list back and
					// the renamed items are only used locally.
					if (objectsToBeRenamed == null) {
						objectsToBeRenamed = new ArrayList();
					}
					
					List objects = (List)importItems.get(type);
				
					if (objects != null) {
						for (Iterator iter2 = objects.iterator(); iter2.hasNext(); ) { 
							ImportItemInterface item = (ImportItemInterface) iter2.next();
							
							// only items in import state 1 are renamed
							if (item.getImportState() != ImportItemInterface.STATE_ADD) {
								continue;
							}
							renameAndValidate(nameValidator, item, objectsToBeRenamed);
						}
					}
				}			
			}

			// Substitutions are applied and logged only after every item is validated; the
			// caller's list keeps the renamed objects.
			if (objectsToBeRenamed != null && objectsToBeRenamed.size() > 0) {
				renameObjects(objectsToBeRenamed);
			}

		} catch (Exception e) {
			// Any failure, including the IllegalStateException from name generation, surfaces as
			// an MdException carrying the original message.
			throw new MdException(Message.format(RB.getResources(), "ObjectRenameUtility.RenameFailure.txt", e.getMessage()));
		}
	}
	
	private ImportNameValidatorInterface getImportNameValidator (String publicType) {
		TransportableTypeInterface pt = _operation.getTransportableType(publicType);
		
		if (pt != null) {
			ImportListener listener = (ImportListener)pt.getImportListener(); 
			
			if (listener != null) {
				return listener.getNameValidatorInterface();
			}
		}
		
		return null;
	}
	
	/*
	 * Override the 'Name' property on the object and log the new name.
	 */
	private void renameObjects ( List objects ) {
		ImportMetadataManager manager = (ImportMetadataManager)_operation.getMetadataManager();
		
		int len = objects.size();
		for (int i = 0; i < len; i++) {
			ImportItemInterface importItem = (ImportItemInterface)objects.get(i);
			// The new name is registered as a server substitution for the Name property, keyed by
			// the import item.
			manager.addServerSubstitution(importItem, "Name", importItem.getName());
			
			String displayType = importItem.getTypeInterface().getDisplayType();
			String originalPath = BIPTreeUtil.pathToString(importItem.getTargetPath(),importItem.getOriginalName());
			// Items recorded as failing validation are logged as a warning; items renamed only for
			// another reason are logged as info.
			if (objectFailedValidation(importItem)) {
				String msg = Message.format(RB.getResources(), "ObjectRenameUtility.RenamedObjectConflict.fmt.txt", displayType, originalPath, importItem.getName());
				_operation.getLogger().warn(msg);
			} else {
				String msg = Message.format(RB.getResources(), "ObjectRenameUtility.RenamedObject.fmt.txt", displayType, originalPath, importItem.getName());
				_operation.getLogger().info(msg);
			}
		}
	}
	
    /*
     * Determines whether the object failed the validation checks.
     * Returns true if the object failed the validation checks, otherwise false.
     * 
     * @param importItem the importItem to check.
     * @return true if the object failed the validation checks, otherwise false.
     */
    private boolean objectFailedValidation(ImportItemInterface importItem) {
        return (_failedValidationList != null && _failedValidationList.contains(importItem) == true);
    }
    
    /*
     * Validates the object name with the specified name validator and renames the
     * object until it passes. Also renames the object if other objects in the list
     * to be renamed have the same name at the same level in the tree.
     */
    private void renameAndValidate(ImportNameValidatorInterface nameValidator, 
    			ImportItemInterface item, List objectsToBeRenamed) throws MdException, RemoteException {
    	Set names = null;
		int renameCount = 0;
		boolean validated = false;
		// Loops until the validator accepts the name and no other item queued for renaming has the
		// same name at the same path; each pass raises renameCount so the next candidate differs.
		while (! validated) {
			validated = nameValidator.validateName(item, _operation);
			if (!validated){
				// The names in use at the target are fetched once per item and reused across
				// retries.
				if (names == null) {
					names = getNamesAlreadyInUse(item);
				}
				renameCount = renameObject(item, names, renameCount, objectsToBeRenamed);
 			} else {
				
				// if a duplicate object at the same level exists in the list for 
				// renaming, then rename it
				if (objectsToBeRenamed.size() > 1 && duplicateObjectExists(item, objectsToBeRenamed)) {
					if (names == null) {
						names = getNamesAlreadyInUse(item);
					}
					int originalCount = renameCount;
					renameCount = renameObject(item, names, renameCount, objectsToBeRenamed);
					// If a new name was generated, it must pass the validator again, so the loop
					// repeats.
					if (renameCount > originalCount) {
						validated = false;
					}
				}
			}
		}

    }
	
    /*
     * Returns the new count for tracking how many times the object has been renamed.
     */
	private int renameObject (ImportItemInterface item, Set names, 
					int renameCount, List objectsToBeRenamed) throws RemoteException, MdException {
		boolean renamed = generateNewName(item, names, renameCount);
		
		if (renamed){
			// Bit 4 of the return code marks that at least one object was renamed.
			_rc |= 4;
			renameCount += 1;
			// Items are added once even if renamed several times.
			if (!objectsToBeRenamed.contains(item)) {
				objectsToBeRenamed.add(item);
			}
            if (_failedValidationList == null) {
                _failedValidationList = new ArrayList();
            }
            if (_failedValidationList.contains(item) == false) {
            	_failedValidationList.add(item);
            }
		}
		
		return renameCount;
	}
    

	/**
	 * Returns true if the specified object exists in the list of objects to be renamed.
	 * Returns false otherwise.
	 * 
	 * @param item the importItem to check.
	 * @return true if an object exists in the list of objects to be renamed with the same path / name.
	 */	
	private boolean duplicateObjectExists (ImportItemInterface item, List objectsToBeRenamed) {
		
		for (Iterator iter = objectsToBeRenamed.iterator(); iter.hasNext(); ) {
			ImportItemInterface otherItem = (ImportItemInterface)iter.next();
			// Names match ignoring case; the item itself is skipped by identity.
			if (otherItem != item && otherItem.getName().equalsIgnoreCase(item.getName())) {
				String[] path1 = otherItem.getTargetPath();
				String[] path2 = item.getTargetPath();
				if (MetadataTreeUtil.arePathsEqual(path1, path2)) {
					return true;
				}
			}
		}
		
		return false;
	}
		
    /**
     * Generates a new name for the specified item. Returns true if a new name exists for the specified item,
     * otherwise returns false.
     * 
     * @param importItem the importItem to rename.
     * @return true if successful, otherwise false.
     * @throws MdException if an error occurs communicating with the metadata server.
     */	
	public boolean generateNewName(ImportItemInterface importItem) throws MdException, RemoteException {
		Set names = getNamesAlreadyInUse(importItem);
		
		return generateNewName(importItem, names, 0);
	}
	
	/*
	 * Generates a new name for the specified object. Takes a count int that
	 * is used each time a name is generated for the same object.
	 * 
	 * @param importItem to look for a unique name.
	 * @param count for creating a new name.
	 * @return true if successful, otherwise false.
 	 */
	public boolean generateNewName(ImportItemInterface importItem, int count) throws MdException, RemoteException {
		Set names = getNamesAlreadyInUse(importItem);
		
		return generateNewName(importItem, names, count);
	}
		
	public boolean generateNewName(ImportItemInterface importItem, Set names, int count) throws MdException, RemoteException {
		
			if( importItem == null)
				return false;
			
			String originalName = importItem.getOriginalName();

			String newName = null;

			// if the object implements the ImportRenameInterface and returns a non-null name,
			// then that name replaces the name generated by the ObjectRenameUtility.
			boolean isOverridingNameGen = (importItem instanceof ImportRenameInterface);
			
			// Candidates start after the given count: count 0 tries "copy of" first, count 2
			// starts at copy number 3.
			int i = count + 1;
			
			// Numbers up to 999 are tried; if none is free, an IllegalStateException is thrown.
			int count_max = 1000;
			
			for (; i  < count_max; i++)
			{
				if (i == 1) {
					newName = Message.format(RB.getResources(), "ObjectRenameUtility.CopyOf.txt", originalName);
				} else {
					newName = Message.format(RB.getResources(), "ObjectRenameUtility.CopyNOf.txt", Integer.valueOf(i), originalName);	
				}
					
				// An ImportRenameInterface item may replace the candidate; a null return keeps the
				// generated one.
				if (isOverridingNameGen) {
					String name = ((ImportRenameInterface)importItem).generateNewName(newName);
					if (name != null) {
						newName = name;
					}
				}
				
				// Names are cut to 60 characters and trailing spaces removed, so long originals
				// can yield the same candidate for different numbers.
				if (newName.length() > 60) {
					newName = newName.substring(0, 60).trim();
					_operation.getLogger().debug("Truncating new name so that it does not exceed 60 characters");
				}
				
				// A candidate must be absent from the cached names and also have a zero count on
				// the server before the item is renamed.
				if ( !names.contains(newName)) {
					// validate the name is not used
					if (getCountNoSecurityForImportItem(importItem, newName) == 0) {
						// rename the object name
						importItem.rename(newName);
						return true;
					}
					String displayType = importItem.getTypeInterface().getDisplayType();
					String msg = Message.format(RB.getResources(), "ObjectRenameUtility.RenameFailed.txt", displayType, importItem.toString(), newName);
					_operation.getLogger().info(msg);
				}
			}
			// With count at 998 or more the loop never runs and newName stays null, so a message
			// name is built from count.
			if (newName == null) newName = Message.format(RB.getResources(), "ObjectRenameUtility.CopyNOf.txt", String.valueOf(count), originalName);
			String msg = Message.format(RB.getResources(), "ObjectRenameUtility.SameName.txt", newName);
			throw new IllegalStateException(msg);
	}

    /*
     * Returns a set containing the names of objects already found in a 
     * particular repo/folder. The results can be used to prevent 
     * naming conflicts before committing changes to the metadata server.
     * 
     * @param importItem Indicates where the import item is being imported to
     * @return a set of names
     * @throws MdException if an error occurs communicating with the metadata server.
     */
	private Set getNamesAlreadyInUse(ImportItemInterface importItem) 
			throws MdException, RemoteException {
            	
        // The root folder map is loaded once and reused for later lookups.
        if (_rootFoldersMap == null) 
            _rootFoldersMap = BIPTreeUtil.getMapOfRootFolders(_operation.getMetadataFactory());
		
		String publicType = importItem.getTypeInterface().getPublicType();
		
		List members = null;
		// Folders are compared with sibling subtrees, or with root trees when importing into the
		// root; other types with members of the parent folder.
		if ("Folder".equals(publicType)) {
            if (_operation.importIntoRoot()) {
                // the metadata objects are being imported directly into the foundation repository.  
                // Objects should be unique at the root level as well as for their object type.
                Map rootFolders = BIPTreeUtil.loadRootFolders(_operation.getMetadataFactory());
                if (rootFolders != null) {
                    members = (List)rootFolders.get("SoftwareTrees");
                }
            } else {
                String reposID = _operation.getRepositoryID();
                String rootFolderID = getRootFolderIDForImportItem(importItem);
                String[] targetPath = importItem.getTargetPath();
                
                // search for subtrees of the parent folder
                Map parentFolderMap = BIPTreeUtil.getMapOfParentFolder(_operation.getMetadataFactory(),reposID, rootFolderID,  targetPath, false, true);
                if (parentFolderMap != null) {
                    members = (List)parentFolderMap.get("SubTrees");
                }
            }
		} else {
            
            String reposID = _operation.getRepositoryID();
            String rootFolderID = getRootFolderIDForImportItem(importItem);
            String[] targetPath = importItem.getTargetPath();
            
            // search for the members of the parent folder
            Map parentFolderMap = BIPTreeUtil.getMapOfParentFolder(_operation.getMetadataFactory(),reposID, rootFolderID,  targetPath, true, false);
            if (parentFolderMap != null) {
                members = (List)parentFolderMap.get("Members");
            }
		}
        
        // collect the names of the members with the same public type
    	Set namesAlreadyInUse = new HashSet();
		if (members != null) {
			Iterator it = members.iterator();
			while(it.hasNext()) {
				Map map = (Map)it.next();
				String type = (String)map.get("PublicType");
				// Only members of the same public type, compared ignoring case, count as name
				// conflicts.
				if (publicType.equalsIgnoreCase(type)) {
					namesAlreadyInUse.add(map.get("Name"));
				}				
			}
		}
		
		return namesAlreadyInUse;
	}
	

	
	/*
	 * Returns the count of the number of objects found with the specified name.
	 * 
	 * @param importItem the import item to get the count for.
	 * @param value the name of the object for which to get a count.
	 * @return the number of objects found with the specified name.
	 * @throws MdException if an error occurs communicating with the metadata server.
	 */
	private int getCountNoSecurityForImportItem(ImportItemInterface importItem, String value) throws MdException, RemoteException {
		
		String[] path = importItem.getTargetPath();
    	// An empty target path means the object goes to the root level of the foundation
    	// repository.
    	if (path.length == 0) {
			// the object is being imported to at the root level 
			String reposID = _operation.getFoundationRepositoryID();
			SoftwareComponent sc = BIPTreeUtil.getBIPService(_operation.getMetadataFactory(), _operation.getStore(), reposID);
			String xmlSelect = BIPTreeUtil.buildXMLSelectForRootFolder(value, sc.getId());
			ISecurity isec = _operation.getISecurity();
            return SecurityUtil.getCountNoSecurity(isec, reposID, xmlSelect, "Tree");
    	} else {
	    	// search using a full path below the root folder
    		String rootFolderID = getRootFolderIDForImportItem(importItem); 
	    	// An unresolved root folder is only accepted when that folder is itself being
	    	// imported, since then no existing object can have the name.
	    	if (rootFolderID == null) {
	    		if (isImportingFolder(importItem.getSourcePath())) {
	                // this folder is part of the import, so the name is not yet used
	    			return 0;
	    		}
	            throw new IllegalStateException(Message.format(RB.getResources(), "ObjectRenameUtility.NoRootFolder.txt", importItem.toString()));
	    	}
			// The candidate name is appended as the last path element to search for the object
			// itself.
			String[] objectPath = new String[path.length + 1];
			System.arraycopy(path, 0, objectPath, 0, path.length);
			objectPath[path.length] = value;

			// The repository id is built from the first 8 characters of the root folder id, so
			// that id must be at least 8 characters long.
			String reposID = new StringBuffer().append("A0000001.").append(rootFolderID.substring(0, 8)).toString();
			String publicType = importItem.getTypeInterface().getPublicType();
			String xmlSelect = null;
			if ("Folder".equalsIgnoreCase(publicType)) {
				xmlSelect = BIPTreeUtil.buildXMLSelectForFolder(objectPath, rootFolderID);
			} else {
				xmlSelect = BIPTreeUtil.buildXMLSelectForObject(objectPath, publicType, rootFolderID);
			}	
			ISecurity isec = _operation.getISecurity();
			return SecurityUtil.getCountNoSecurity(isec, reposID, xmlSelect, importItem.getTypeInterface().getMetadataType());
    	}
	}

       /**
        * Return the rootFolderID for the specified import item.
        * 
        * @param importItem the import item to look up the root folder id for.
        * @return the rootFolderID for the specified import item.
        * @throws RemoteException, MdException whenever metadata server communication errors occur.
        */
	private String getRootFolderIDForImportItem(ImportItemInterface importItem) throws RemoteException, MdException {
		String[] path = importItem.getTargetPath();
		
		// Attempt to use the top of the target path. If that's not available, then
		// use the name of the object.
		if (path != null && path.length > 0) {
			String rootFolderName = path[0];
			return getRootFolderID(rootFolderName);
		}
		
		return getRootFolderID(importItem.getName());
	}
    
    /*
     * Returns the root folder id associated with the specified folder name.
     * 
     * @param folderName the rootFolder name to get the ID for.
     * @return the root folder id associated with the specified folder name, or null if not found.
     * @throws RemoteException if communication errors occur with the metadata server.
     */
    private String getRootFolderID(String folderName) throws RemoteException, MdException {
    	// Returns null until getNamesAlreadyInUse has loaded the map.
    	if (_rootFoldersMap == null) {
    		return null;
        } 
    	
    	Iterator iter = _rootFoldersMap.entrySet().iterator();
    	while (iter.hasNext()) {
    		Map.Entry entry = (Map.Entry) iter.next();
    		String name = (String)entry.getValue();
    		// Root folder names are matched case-sensitively against the map values; the key is
    		// the id.
    		if (name.equals(folderName)) {
    			return (String)entry.getKey();
    		}
    	}
    	    	
        // check Project repository for the value
        if (_operation.isProjectRepository()) {

        	SoftwareComponent sc = BIPTreeUtil.getBIPService(_operation.getMetadataFactory(), _operation.getStore(), _operation.getFoundationRepositoryID());
            
        	if (sc != null) {
                // build search xmlselect string   
        		String xmlSelect = BIPTreeUtil.buildXMLSelectForRootFolder(folderName, sc.getId());
        		// search in the Project repository for the key
        		Map projectReposTree = BIPTreeUtil.searchForObject(_operation.getMetadataFactory(), xmlSelect, _operation.getRepositoryID(), "Tree", true);
        		if (projectReposTree != null) {
        			return (String) projectReposTree.get("Id");
        		}
        	}
        }    	
    	
        return null;
    }
    
    /*
     * Determines whether the folder path will be imported. Returns true if the folderPath
     * will be imported or has already been imported, otherwise returns false.
     * 
     * @param String[] the folder path.
     * @return true if the folderPath will be imported or has already been imported, otherwise returns false.
     */
    private boolean isImportingFolder(String[] folderPath) throws MdException, RemoteException {
    	String sPath = null;

    	if ((folderPath != null) && (folderPath.length > 0)) { 
            sPath = BIPTreeUtil.pathToString(folderPath);
        }

        if (sPath != null) {
            try {
    		    PathUrl path = PathUrl.newPathUrlFromAbsolutePath(_operation.getServer(), sPath);
	    	    if (path == null) {
	    		    return false;
	    	    }

	            // A path without a type is treated as a folder before looking up the promotion
	            // item.
	            if (path.getType() == null) {
	    	        path.setType("Folder");
	            }

                ImportItemInterface item = (ImportItemInterface)_operation.getPromotionItem(path);
                // Import state 0 counts as not importing the folder.
                if (item != null && item.getImportState() != ImportItemInterface.STATE_OFF) {
                    return true;
                }
            } catch (ServiceException e) {
        	    throw new MdException(e);
            }
        }

        return false;
    }
}
