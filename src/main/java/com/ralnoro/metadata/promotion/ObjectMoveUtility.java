package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

/**
 * Utility that moves imported objects into the target folder.
 * 
 * 
 */
class ObjectMoveUtility
{

	private ImportOperationInterface _operation;
	private MdFactory _factory;

	/**
	 * Constructor
	 * 
	 * @param operation the import operation owning this object.
	 */
	public ObjectMoveUtility(ImportOperationInterface operation)
	{
		_operation = operation;
		// The factory is read once, so the operation must already have one when this object is
		// built.
		_factory = operation.getMetadataFactory();
	}

	/**
	 * Moves imported objects to selected folder in the SAS Folders hierarchy.
	 * 
	 * @param targetFolderItems a list of import items to move to the target folder.
	 * @return the return code of the move.
	 * @throws RemoteException if there is a connection error.
	 */
	public int moveObjectsToFolder(List targetFolderItems)
		throws RemoteException
	{
		int rc = 0;
		MdObjectStore store = null;
		try
		{
			// One store is used for the whole move, and the finally block disposes of it even when
			// moves fail.
			store = _factory.createObjectStore(null, "PartialPromotion:Move Objects Store");
			if(targetFolderItems != null)
			{
                Tree parentFolder = null;
                if( _operation.importIntoRoot() == false )
                {
                	// Only the first folder is used as the destination. Importing into root leaves
                	// it null, and then nothing is moved.
                	parentFolder = _operation.getFolderImportingInto()[0];
                }
				if(parentFolder != null)
				{
					_operation.getLogger().info(
						Message.format(RB.getResources(), "ObjectMoveUtility.MoveToTargetFolder.fmt.txt",
							parentFolder.getName()));					
					
                    //Get the target folder from metadata.
					Tree targetFolder = BIPTreeUtil.getFolder(_factory, store, parentFolder.getId());

					Iterator iter = targetFolderItems.iterator();
					while(iter.hasNext() == true)
					{
						// Items in any state other than STATE_ADD stay where they are.
						ImportItemInterface importItem = (ImportItemInterface)iter.next();
						//Only move new items that got imported to the folder.
						if(importItem.getImportState() == ImportItemInterface.STATE_ADD)
						{
							//Try to move the object.  If there is an error, let the
							//other objects get moved.
							try
							{
								moveItem(importItem, targetFolder);
							}
							catch (Exception e)
							{
								_operation.getLogger().error(
										Message.format(RB.getResources(),
											"ObjectMoveUtility.FailureMovingObject.fmt.txt",
											importItem.getTypeInterface().getDisplayType(),
											importItem.toString()));
                                
								//Print out the stack trace if we're logging for debug.
								if (_operation.getLogger().isDebugEnabled())
								{
									_operation.getLogger().debug(
											"Error moving objects", e);
								}

								// Failures are OR-ed into the return code, so one failure or many
								// both give 8, and a later success never clears it.
								rc |= 8;
							}
						}
					}
				}
		 }
		}
		catch(Exception e)
		{
			_operation.getLogger().error(RB.getStringResource("ObjectMoveUtility.FailureMovingObjects.txt"));			
			// A failure outside the per-item loop, such as creating the store or loading the
			// folder, also gives 8; this exception is not logged.
			rc |= 8;
		}
		finally
		{
			if(store != null)
			{
				store.dispose();
			}
		}
		
		return rc;
	}

	/**
	 * Moves the specified child object to its selected folder.
	 * 
	 * @param importItem the import item of the object to move.
	 * @param targetFolder the Folder object to move the object into.
	 * @throws MetadataPromotionException if the folder path cannot be determined.
	 * @throws MdException if the object to move cannot be found on the server.
	 * @throws RemoteException if there is a connection error.
	 */
	private void moveItem(ImportItemInterface importItem, Tree targetFolder)
		throws MetadataPromotionException, MdException, RemoteException
	{
		//If there is no target ID, the object cannot be looked up, so it cannot be moved.
		if(importItem.getTargetID() == null)
		{
			return;
		}
		
		if(targetFolder == null)
		{
			return;
		}

		//Query the object by its target ID.
		Root meta = getObjectFromServer((MdObjectStore)targetFolder.getObjectStore(), importItem);		
		// The trees are cleared, the target folder is added, and then updateMetadataAll writes the
		// change. The object ends up in exactly one folder.
		List trees = meta.getTrees();
		//Clear out the existing list of trees so the target
		//folder is the only one in the list.
		trees.clear();
			
		_operation.getLogger().info(
			Message.format(RB.getResources(), "ObjectMoveUtility.MovingObject.fmt.txt",
				importItem.isOrphaned() == true ? importItem.getName() :
					BIPTreeUtil.pathToString(importItem.getSourcePath(), importItem.getName()),
					BIPTreeUtil.pathToString(importItem.getTargetPath())));		
		
		trees.add(targetFolder);			
		meta.updateMetadataAll();
	}
	

	/**
	 * Returns the specified metadata object from the server.
	 *  
	 * @param store the object store to load the object into.
	 * @param importItem the import item of the object to get.
	 * @return the metadata object.
	 * @throws MetadataPromotionException if the metadata type cannot be determined.
	 * @throws MdException if the object cannot be found on the server.
	 * @throws RemoteException if there is a connection error.
	 */
	private Root getObjectFromServer(MdObjectStore store, ImportItemInterface importItem)
		throws MetadataPromotionException, MdException, RemoteException
	{
		//Setup the query options.
		int flags = 404;
		
		if(_operation.importIntoRoot() == true)
		{
			flags |= 0x2000;
		}
		
		String targetID = importItem.getTargetID();
		// The metadata type is resolved per item and operation, not read from the item's type
		// interface.
		String metadataType = UpgradeManager.getInstance().getMetadataType(importItem, _operation);
		
		//Build the XML necessary to do a query by ID.
		String options = "<XMLSelect search=\"*[@Id='"
			.concat(targetID).concat("']\"/>")
			.concat("<Templates><Root><Trees/></Root></Templates>");
		
		List objects = _factory.getOMIUtil().getMetadataObjectsSubset(store, _operation.getRepositoryID(), 
			metadataType, flags, options);
		
		if(objects != null && objects.size() > 0)
		{
			// If several objects match, the first one is used.
			return (Root)objects.get(0);
		}
		
		// A missing object is an error, not a skip, so the caller logs it and sets 8 in its return
		// code.
		throw new MdException(Message.format(RB.getResources(),
			"ObjectMoveUtility.ObjectNotFound.fmt.txt",
			importItem.getTypeInterface().getDisplayType(),
			importItem));
	}
}
