package com.ralnoro.metadata.promotion;

import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.util.Names;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An implementation of MetadataTreeInterface which handles logic for
  * importing packages of SAS Metadata Repository archives. The tree is
  * built from a List of ImportItemInterfaces. Special logic is used for
  * preserving the location of objects in their originating folder paths.
  * From this tree objects can be selectively excluded.
  *
  */
public class MetadataImportTree
	implements MetadataTreeInterface
{
	// Special types
	private static final int MOVE_OBJECTS_TARGET_FOLDER = 0;
	private static final int MOVE_OBJECTS_PRESERVED_FOLDER = 1;
	private static final int EXPORTED_SINGLE_FOLDER = 0;
	private static final int EXPORTED_MULTIPLE_FOLDERS = 1;
	private static final String[] EMPTY_FOLDER_PATH = {};


	// Instance variables
	private MetadataNodeInterface _rootNode;
	private ImportOperationInterface _importOperation;
	private ObjectRenameUtility _renameUtil;
	private String _rootFolderID;
	private String _targetFolderID;
	private boolean _importingIntoSameFolder = false;
	private boolean _importingIntoRoot = false;
	private boolean _overwriteExisting = true;
	private boolean _exportedFromRoot = false;
	private int _folderCount = 0;
	private int _preservePathFolderCount = 0;
	private int _exportState = EXPORTED_SINGLE_FOLDER;
	private List _exportedFolderPath;
	private List _exportedFolderPaths;
	private List _dependentObjects;
	private List _renamedObjects;
	private List _itemsToMoveList;
	private List _itemsToPreserveList;
	private Map _excludedItemsMap;
	private Map _nodeCache;
	private Map _selectedObjects;
	private Map _duplicateNameMap;
	private Map _rootFoldersMap;

	/** Constructor for the tree of items to be imported.
	  * @param importOperation ImportOperationInterface tree is built from
	  * 		This object contains the List of ImportItemInterfaces.
	  * 
	  */
	public MetadataImportTree(ImportOperationInterface importOperation)
	{
		_importOperation = importOperation;
		_renameUtil = new ObjectRenameUtility(importOperation);
		_selectedObjects = new LinkedHashMap();
		// used to keep a cache of the nodes and their promotion items
		_nodeCache = new HashMap();
	}

	/** Retrieves the objects that are to be encapsulated for importing. 
	  *
	  *	@return Map Map of promotion items. The key is the logical type
	  */
	public Map getPromotionItems()
	{
		return _selectedObjects;
	}

	/** Access to the root node
	  *	@return MetadataNodeInterface the top of this tree
	  */
	public MetadataNodeInterface getRootNode()
	{
		return _rootNode;
	}

	/** Accesses a map of duplicate objects. Objects are determined to be
	  * duplicates if other objects of the same type and name are found under
	  * the same parent folder.
	  * @return Map The map of duplicate objects
	  */
	public Map getDuplicateObjectMap()
	{
		return _duplicateNameMap;
	}

	/** Getter for the List of items which need to be re-located to the target
	  * folder after importing.
	  * @return List of ImportItemInterfaces 
	  */
	public List getItemsToMoveToTargetFolder()
	{
		return _itemsToMoveList;
	}

	/** Getter for the List of items which need to be re-located to their
	  * preserved folder location after importing. This will only be set when
	  * preservePaths is true.
	  * @return List of ImportItemInterfaces 
	  */
	public List getItemsToPreserve()
	{
		return _itemsToPreserveList;
	}

	/** Includes the node in the importing target.
	  * @param node MetadataImportNodeInterface The node to be included
	  */
	public void includeNode(MetadataImportNodeInterface node)
	{
		// Including a node that was never excluded has no effect.
		if(_excludedItemsMap != null)
		if(_excludedItemsMap.containsKey(node))
		{
			// restore the importState set for this node to the value that
			// was saved when the node was excluded.
			Integer originalState = (Integer)_excludedItemsMap.get(node);
			ImportItemInterface item = (ImportItemInterface)node.getPromotionItem();
			if(item != null)
			{
				item.setImportState(originalState);
			}
			_excludedItemsMap.remove(node);
		}
	}


	/** Excludes the node from the importing target.
	  * @param importItem ImportItemInterface The import item to be excluded
	  */
	public void excludeNode(ImportItemInterface importItem)
	{
		// Only items that made it into the node cache can be excluded this way; dropped or denied
		// items are silently ignored.
		MetadataImportNodeInterface node = 
			(MetadataImportNodeInterface)_nodeCache.get(importItem);
		if(node != null)
			excludeNode(node);
	}

	/** Excludes the node from the importing target. 
	  * @param node MetadataImportNodeInterface The node to be excluded
	  */
	public void excludeNode(MetadataImportNodeInterface node)
	{
		// A repeat exclusion keeps the first saved state, so re-including the node restores the
		// state from before the first exclusion.
		if(_excludedItemsMap == null)
		{
			_excludedItemsMap = new HashMap();
		}
		else if(_excludedItemsMap.containsKey(node))
		{
			// If the node is already excluded then it doesn't
			// need to be stored in the map again
			return;
		}
		ImportItemInterface item = (ImportItemInterface)node.getPromotionItem();
		if(item != null)
		{
			// save the promotion item current importState. 
			// When the item is "included" again we'll restore the state
			// that was in place when the item was excluded.
			_excludedItemsMap.put(node, item.getImportState());

			// Remove the item from the import
			((DefaultImportItem)item).setImportState(ImportItemInterface.STATE_OFF);
		}
	}

	/** Sets flag which determines whether or not objects of the same type
	  * and name should be overwritten on the target. If false we just
	  * rename the new objects that are being imported.
	  *
	  * @param overwrite boolean True when we wish to overwrite existing
	  * 		objects.
	  */
	public void overwriteExistingObjects(boolean overwrite)
	{
		_overwriteExisting = overwrite;
	}

	/** Retrieves a List of renamed objects. These are objects that were renamed
	  * in order to avoid conflicts during import. The List is null if no objects
	  * were renamed.
	  *	@return List of renamed objects.
	  */
	public List getRenamedObjectsList()
	{
		return _renamedObjects;
	}

	/** Reports whether there are any renamed objects.
	  * @return boolean True when objects were renamed
	  */
	public boolean containsRenamedObjects()
	{
		// A null list means no object was ever renamed.
		return  _renamedObjects == null ? false :
			_renamedObjects.size() > 0 ? true : false;
	}

	/** Method initializes and populates the tree, importing into the root
	  * folder. Call this after creating the object.
	  *
	  * @param itemsToImportList List The List of ImportItemInterfaces we're
	  * 		importing into the tree.
	  * @param target SoftwareComponent that we are importing into.
	  * @exception NoObjectsToImportException When no new objects are found to be
	  * 		imported while updating existing objects.
	  * @exception MdException Thrown when problems occur
	  * @exception RemoteException Thrown when server communications problems occur
	  */
	public void populateTree(List itemsToImportList, SoftwareComponent target)
		throws NoObjectsToImportException, MdException, RemoteException
	{
		// Determine the export format and set the export state variables
		setExportState();
		// Initialize the instance-level flags that deal with the
		// target location.
		_importingIntoRoot = true;
		List targetFolderPath = new ArrayList(0);
		_rootNode = new MetadataImportNode("SAS Folders", null);
		setRootNodeState((MetadataImportNode)_rootNode);
		// Populate the tree
		createTree(itemsToImportList, targetFolderPath, _rootNode);
	}

	/** Method initializes and populates the tree, importing into the given
	  * target folder. Call this after creating the object.
	  * @param itemsToImportList List The List of ImportItemInterfaces we're
	  * 		importing.
	  * @param targetFolder Tree The folder being imported into (the target)
	  * @exception NoObjectsToImportException When no new objects are found to be
	  * 		imported while updating existing objects.
	  * @exception MdException Thrown when problems occur
	  * @exception RemoteException Thrown when server communications problems occur
	  */
	public void populateTree(List itemsToImportList, Tree targetFolder)
		throws NoObjectsToImportException, MdException, RemoteException
	{
		_targetFolderID = targetFolder.getId();

		// Determine the export format and set the export state variables
		setExportState();

		// Initialize the instance-level flags that deal with the
		// target location.
		if(_exportState == EXPORTED_SINGLE_FOLDER)
		{
			// Determine if we're importing into the same folder the
			// source was exported from
			String exportFolderName = "";
			if(_exportedFolderPath != null &&
				_exportedFolderPath.size() != 0)
			{
				// the last value in this list identifies the exported folder name.
				// remove the name from the path.
				exportFolderName = (String)_exportedFolderPath.remove(
					_exportedFolderPath.size() - 1);
			}
			// For packages older than 9200, folder names may not be valid object names; they are
			// mapped the same way validateImportItem maps item names, so the comparison with the
			// target name still works.
			if(_importOperation.getPackageFileVersion() < PromotionUtil.SERVER_VERSION_920)
			{
				if(!Names.validateOMRObjectName(exportFolderName, false))
				{
					exportFolderName = Names.mapNameToOMRObjectName(exportFolderName);
				}
			}
			// The comparison is exact and case-sensitive, unlike the case-insensitive name
			// matching used elsewhere.
			_importingIntoSameFolder = exportFolderName.equals(targetFolder.getName());
		}


		// Set the target path to be pre-pended to all the source paths
		List targetFolderPath;
		// In the same-folder case the path stops at the target's parent, so adding the exported
		// folder name reproduces the target itself; otherwise the path includes the target folder.
		if(_importingIntoSameFolder)
			targetFolderPath = BIPTreeUtil.getParentOnlyTreePath(targetFolder);
		else
			targetFolderPath = BIPTreeUtil.getParentTreePath(targetFolder);
		List rootNodePath = new ArrayList(targetFolderPath);
		// The root node path must exclude the node's own name; in the same-folder case the
		// parent-only path already does.
		if(rootNodePath.size() > 0 && !_importingIntoSameFolder)
			rootNodePath.remove(rootNodePath.size() - 1);

		// Set the root folder node object, which is the folder we're importing into
		String[] rootPath = (String[])rootNodePath.toArray(new String[rootNodePath.size()]);
		MetadataNodeInterface targetNode = new MetadataImportNode(
			targetFolder.getName(), rootPath);

		// mark this as the rootNode (tree root) when we're not preserving paths. 
		// We need to make a new root folder when we're preserving the paths.
		if(!_importOperation.isPreservingPaths())
		{
			_rootNode = targetNode;
			// _rootFolderID is set only in this branch, which lets getRootFolderIDForNode skip the
			// name lookup for every node.
			Tree rootFolder = BIPTreeUtil.getRootFolder(targetFolder);
			_rootFolderID = rootFolder.getId();
		}
		else
		{
			// make a new rootNode
			_rootNode = new MetadataImportNode("SAS Folders", null);
			attachTargetFolderToRoot(_rootNode, targetNode, rootPath);
		}

		// Determine the import state for the root folder that we're importing into
		setRootNodeState((MetadataImportNode)targetNode);

		// Populate the tree
		createTree(itemsToImportList, targetFolderPath, targetNode);
	}

	// Used when importing with preserved paths. The tree is
	// constructed from a separate parent node.
	private void attachTargetFolderToRoot(MetadataNodeInterface rootNode, 
		MetadataNodeInterface targetNode, String[] path)
	{
		MetadataNodeInterface child = rootNode;
		String[] thisPath;

		// Walk the path and add the nodes to the tree
		for(int index = 0; index < path.length; index++)
		{
			// Each intermediate node's path is the prefix before its own name; for example, path
			// {A,B} gives node A with path {} and node B with path {A}.
			thisPath = new String[index];
			System.arraycopy(path, 0, thisPath, 0, index);
			String folderName = path[index];
			MetadataNodeInterface node = new MetadataImportNode(folderName, thisPath);
			child.addChild(node);
			child = node;
		}
		child.addChild(targetNode);
	}	

	// Sets the import state of the node we're importing into
	private void setRootNodeState(MetadataImportNode root)
		throws MdException, RemoteException
	{

		// The target folder starts as existing; the write denial on parent flag is added when
		// write access is denied, so members then inherit write denial via setObjectState.
		int state = MetadataImportNodeInterface.STATE_EXISTS;
		// determine if we have write permission
		if(!_importingIntoRoot && _targetFolderID != null &&
			!_importOperation.isProjectRepository())
		{
			ISecurity isec = _importOperation.getISecurity();
			boolean hasWriteFolderPermission =
			    SecurityUtil.isFolderWriteAuthorized(isec, _targetFolderID);
			if(!hasWriteFolderPermission)
			{
				state |= MetadataImportNodeInterface.STATE_WRITEPERMISSION_DENIED_ONPARENT;
			}
		}
		root.setObjectState(state);
	}

	// Method called by populateTree to build the tree
	private void createTree(List itemsToImportList, List targetFolderPath,
		MetadataNodeInterface targetNode)
		throws NoObjectsToImportException, MdException, RemoteException
	{
		_rootFoldersMap = BIPTreeUtil.getMapOfRootFolders(_importOperation.getMetadataFactory());
		if(_rootFoldersMap == null)
		{
			throw new MdException("Failure loading root folders");
		}

		_dependentObjects = _importOperation.getExportedDependentObjects();

		// A copy is taken so folders can be removed from it without changing the caller's list
		// while it is being iterated.
		List topLevelObjects = new ArrayList(itemsToImportList);

		Iterator iter = itemsToImportList.iterator();
		ImportItemInterface importItem;

		// load the folders first
		while (iter.hasNext())
		{
			importItem = (ImportItemInterface)iter.next();
			if(BIPTreeUtil.isFolder(importItem))
			{
				// _folderCount is incremented before populateFolder, so the first folder sees 1
				// and is merged into the target node when importing into the same folder.
				_folderCount++;
				populateFolder(importItem, targetFolderPath, targetNode);
				topLevelObjects.remove(importItem);
			}
		}

		// Now populate folder members
		iter = topLevelObjects.iterator();
		while (iter.hasNext())
		{
			importItem = (ImportItemInterface)iter.next();
			if(!BIPTreeUtil.isFolder(importItem))
			{
				populateFolderMember(importItem, targetFolderPath, targetNode);
			}
		}

		// Prune the tree when updating the target. If there are no
		// new objects to import then throw an exception.
		if(_importOperation.getImportType() == 1)
		{
			_importOperation.getLogger().info(
				RB.getStringResource("MetadataImportTree.ImportingNewObjects.txt"));

			pruneTree(targetNode);
			// The check is made on the target node's children, so in preserved-path mode the
			// synthetic root above is not considered.
			if(targetNode.getChildCount() == 0)
			{
				throw new NoObjectsToImportException(
					RB.getStringResource("MetadataImportTree.NoNewObjects.txt"));
			}
		}
	}

	// Returns true when the folder path is the same as one
	// that was exported. Since we are preserving paths we need 
	// to be sure that the folder represented by this path is one
	// of the exported folders.
	private boolean canFolderBeMoved(List folderPath)
	{
		// In single-folder mode _exportedFolderPath has already lost its last component in
		// populateTree, so this compares against the exported folder's parent path.
		if(_exportState == EXPORTED_SINGLE_FOLDER)
			return MetadataTreeUtil.arePathsEqual(folderPath, _exportedFolderPath);

		// With a null path list and multiple-folder state, no folder is ever movable and every
		// object is movable.
		if(_exportedFolderPaths != null)
			for(int i = 0; i < _exportedFolderPaths.size(); i++)
			{
				List exportedFolderPath = (List)_exportedFolderPaths.get(i);
				if(MetadataTreeUtil.arePathsEqual(folderPath, exportedFolderPath))
					return true;
			}
		return false;
	}

	// Returns true when the object path is not a child of any
	// of the exported folders. When this is the case then 
	// we need to preserve the object in its target folder.
	private boolean canObjectBeMoved(List objectPath)
	{
		if(_exportState == EXPORTED_SINGLE_FOLDER)
			return !MetadataTreeUtil.isChildOf(objectPath, _exportedFolderPath);

		if(_exportedFolderPaths != null)
			for(int i = 0; i < _exportedFolderPaths.size(); i++)
			{
				List exportedFolderPath = (List)_exportedFolderPaths.get(i);
				if(MetadataTreeUtil.isChildOf(objectPath, exportedFolderPath))
					return false;
			}
		return true;
	}

	// Insert the folder into the tree.
	// Folders are handled differently from objects that
	// reside under folders. Special care is taken when
	// the exported folder is the same folder we're importing into.
	private void populateFolder(ImportItemInterface importItem, List targetFolderPath,
		MetadataNodeInterface rootNode)
		throws MdException, RemoteException
	{
		// the path is relative to the folder we get exported from.
		String[] sourcePath = importItem.getSourcePath();
		List relativeFolderPathList = BIPTreeUtil.pathToList(sourcePath);
		// Determine if we need to remove components from the path.
		boolean preservingPaths = _importOperation.isPreservingPaths();
		// Folder paths are trimmed relative to the exported folder so they land under the target;
		// preserved paths are kept in full.
		if(!preservingPaths)
			cleanPath(relativeFolderPathList, true);

		// Get the parent node id 
		MetadataNodeInterface node = null;
		boolean canImport = true;
		// Only the first folder, when it is the exported folder itself, is mapped onto the
		// existing target node rather than added as a child.
		if(_folderCount == 1 && _importingIntoSameFolder)
		{
			// The node we're adding will be the one that is selected and 
			// that folder ID becomes the target ID.
			node = rootNode;
			// The target node is given the import item plus its own path and is marked as existing
			// with the target folder ID, so that folder is updated, not duplicated.
			String[] targetPath = node.getPath();
			((MetadataImportNode)node).setPromotionItem(importItem, targetPath);
			((MetadataImportNode)node).setObjectExistsOnTarget(_targetFolderID);
		}
		else
		{
			List targetPathList = new ArrayList();
			targetPathList.addAll(targetFolderPath);
			targetPathList.addAll(relativeFolderPathList);
			String[] absoluteTargetPath = 
				(String[])targetPathList.toArray(new String[targetPathList.size()]);

			MetadataNodeInterface parentNode = null;
			if(preservingPaths)
			{
				parentNode = preserveFolderPath(absoluteTargetPath, getRootNode());
				List folderPathList = new ArrayList(targetPathList);
				folderPathList.add(importItem.getName());
				if(canFolderBeMoved(folderPathList))
				{
					moveItemToFolder(importItem, MOVE_OBJECTS_PRESERVED_FOLDER);
				}
			}
			else
			{
				// we're not preserving paths. The parent node is the node
				// we are importing into.
				parentNode = getParentNodeForItem(
					absoluteTargetPath, relativeFolderPathList, rootNode);
				// Under a renamed ancestor the computed path would use the old names, so the
				// parent's actual path is used instead.
				if(isParentRenamed(parentNode))
				{
					// source and target paths are the parentNode's path
					absoluteTargetPath = parentNode.getAbsolutePath();
				}
			}
			setTargetPath(importItem, absoluteTargetPath);
			// Validate the object name and whether or not an object
			// of this type already exists. We don't want to insert
			// objects that will result in duplications.
			// If the object is not valid then do not add it to the tree
			if(!validateImportItem(importItem, parentNode))
				return;

			node = new MetadataImportNode(importItem);
			parentNode.addChild(node);

			// When the item was already renamed, keep its original
			// name on the node.
			if(importItem.isRenamed())
			{
				renameNodeOnly((MetadataImportNodeInterface)node, true);
			}
			((MetadataImportNode)node).setObjectState();

			MetadataImportNodeInterface importNode = (MetadataImportNodeInterface)node;
			// In rename mode no permission checks are made; the node is only renamed when it
			// collides with an existing object.
			if(!_overwriteExisting)
			{
				// The object exists on the target and must not be overwritten
				if(importNode.objectExistsOnTarget())
				{
					// rename the item to avoid the conflict
					renameItem(importNode);
				}
			}
			// Determine if we can import the object under the parent node
			// based on permissions and the import state. Once we determine
			// that we can't import we don't have to do any further checks.
			else if(_importOperation.getImportType() == 1)
			{
				boolean isNew = importNode.isObjectNew();
				// Under import type 1, existing folders stay in the tree as containers, but their
				// item is excluded from the import; canImport stays true, so the item is still
				// added to the map and cache.
				if(!isNew)
				{
					((MetadataImportNode)node).setUnableToImportObject();
				}
				else if(!importNode.isPermissionGranted())
				{
					((MetadataImportNode)node).setUnableToImportObject();
					// Denied new folders are left out of the selection map and node cache.
					canImport = false;

					// warn about missing write permission
					if(importNode.isWritePermissionDenied())
					{
						String displayType = node.getPromotionItem().getTypeInterface().getDisplayType();
						_importOperation.getLogger().warn(Message.format(
							RB.getResources(),
							"MetadataImportTree.NoWritePermissionOnParentFolder.txt",
							displayType, node.getName(), BIPTreeUtil.pathToString(node.getPath())));
					}
				}
			}
			else
			{
				// for other import types the folder is allowed to exist already.
				if(importNode.getPromotionItem() != null &&
					!importNode.isPermissionGranted())
				{
					((MetadataImportNode)importNode).setUnableToImportObject();
					canImport = false;

					if(importNode.objectExistsOnTarget())
					{
						if(importNode.isReadPermissionDenied())
						{
							// user has no read permission
							_importOperation.getLogger().warn(Message.format(
								RB.getResources(),
								"MetadataImportTree.FolderExistsNoPermission.txt",
								node.toString()));
						}
					}
					else if(importNode.isWritePermissionDenied())
					{
						// Set up a warning about no write permission
						// on the folder. The user will not be able to add
						// anything new.
						String displayType = node.getPromotionItem().getTypeInterface().getDisplayType();
						_importOperation.getLogger().warn(Message.format(
							RB.getResources(),
							"MetadataImportTree.NoWritePermissionOnParentFolder.txt",
							displayType, node.getName(), BIPTreeUtil.pathToString(node.getPath())));
					}
				}
			}
		}

		// Folders rejected for permissions are left out, so excludeNode cannot find them through
		// the cache later.
		if (node.getPromotionItem() != null && canImport)
		{
			addObjectToMap(node.getPromotionItem());

			// cache the node/item
			_nodeCache.put(node.getPromotionItem(), node);
		}
	}

	// Insert the folder member into the tree. Orphaned objects
	// are placed into the target folder.
	private void populateFolderMember(ImportItemInterface importItem, 
		List targetFolderPath, MetadataNodeInterface rootNode)
		throws MdException, RemoteException
	{
		// the path is relative to the folder we get exported from.
		String[] sourcePath = importItem.getSourcePath();

		boolean preservingPaths = _importOperation.isPreservingPaths();
		// Orphans cannot be handled when preserving paths. Otherwise
		// they are moved to the target folder.
		if(importItem.isOrphaned())
		{
			// Orphans have no source folder to rebuild, so combining them with preserved paths is
			// treated as a programming error.
			if(preservingPaths)
			{
				// A RuntimeException is thrown because this indicates
				// a programming logic error.
				String message = Message.format(
					RB.getResources(),
					"MetadataImportTree.CannotPreserveOrphan.fmt.txt",
					importItem.getTypeInterface().getDisplayType(),
					importItem.getName());
				throw new IllegalStateException(message);
			}

			// The orphan gets an empty source path and is moved to the target folder
			sourcePath = EMPTY_FOLDER_PATH;
			moveItemToFolder(importItem, MOVE_OBJECTS_TARGET_FOLDER);
		}
		// Turn this source path into a List
		List relativeFolderPathList = BIPTreeUtil.pathToList(sourcePath);

		// Dependent objects are handled separately from the other objects.
		// Note that the sourcePath is relative to the root exported folder.
		MetadataNodeInterface parentNode;
		String[] absoluteTargetPath = null;
		// Objects listed as dependents in the package skip normal path cleaning and go straight to
		// the target or the preserved folder.
		if(isDependentObject(importItem.getID()))
		{
			// When preserving paths this type of object is set into the preserved folder.
			// When NOT preserving paths they are set into this folder.
			if(preservingPaths)
			{
				// A null source path on a dependent object is handled like an empty one, and the
				// item goes to the target node.
				absoluteTargetPath = sourcePath;
				if(sourcePath == null || sourcePath.length == 0)
				{
					// no path; the item goes into the folder we're importing into
					parentNode = rootNode;
					absoluteTargetPath = (String[])targetFolderPath.toArray(
						new String[targetFolderPath.size()]);
				}
				else
				{
					// determine if we're allowed to move this object to another folder
					if(isMoveAllowed(importItem))
					{
						// find the parent node
						parentNode = MetadataTreeUtil.findNodeByPath(
							absoluteTargetPath, getRootNode());
						if(parentNode == null)
						{
							// need to create the preserved folder
							parentNode = preserveFolderPath(absoluteTargetPath, getRootNode());
						}
						moveItemToFolder(importItem, MOVE_OBJECTS_PRESERVED_FOLDER);
					}
					else
					{
						// the path cannot be preserved for this object
						String message = Message.format(
							RB.getResources(),
							"MetadataImportTree.CannotPreserve.fmt.txt",
							importItem.getTypeInterface().getDisplayType(),
							BIPTreeUtil.pathToString(sourcePath, importItem.getName()));
						throw new IllegalStateException(message);
					}
				}
			}
			else
			{
				parentNode = rootNode;
				if(_importingIntoSameFolder)
				{
					// the exported folder is the same as the one we're
					// importing into. The dependent objects get added to this
					// folder too.
					List adjustedPath = new ArrayList(targetFolderPath);
					// In the same-folder case targetFolderPath stops at the target's parent, so
					// the target's name is appended to point at the target itself.
					adjustedPath.add(parentNode.getName());
					absoluteTargetPath = 
						(String[])adjustedPath.toArray(new String[adjustedPath.size()]);
				}
				else
				{
					// item will be placed directly into the folder we're importing into
					absoluteTargetPath = 
						(String[])targetFolderPath.toArray(new String[targetFolderPath.size()]);
				}
				
				// The dependents are still placed under the root node; the error is only logged.
				if(_importingIntoRoot)
				{
					// we're not importing into a folder but the
					// import package has dependent objects
					_importOperation.getLogger().error(RB.getStringResource(
						"MetadataImportTree.DependentObjectsFound.txt"));
				}
			}
		}
		else
		{
			// Treat "normal" objects. When not preserving paths
			// we'll force objects into the importing path.
			if(!preservingPaths)
			{
				// Correct the path so that the objects reside in paths under
				// the one we're importing from
				cleanPath(relativeFolderPathList, false);
			}
			List targetPathList = new ArrayList();
			targetPathList.addAll(targetFolderPath);
			targetPathList.addAll(relativeFolderPathList);
			absoluteTargetPath = 
				(String[])targetPathList.toArray(new String[targetPathList.size()]);

			if(preservingPaths)
			{
				parentNode = preserveFolderPath(absoluteTargetPath, getRootNode());
				// When the object is outside of the exported folders
				// then add it to a list so we can move it later.
				if(canObjectBeMoved(targetPathList))
				{
					moveItemToFolder(importItem, MOVE_OBJECTS_PRESERVED_FOLDER);
				}
			}
			else
			{
				// get the node which represents the location that
				// an object should be added to.
				parentNode = getParentNodeForItem(
					absoluteTargetPath, relativeFolderPathList, rootNode);
				if(isParentRenamed(parentNode))
				{
					// source and target paths are the parentNode's path
					absoluteTargetPath = parentNode.getAbsolutePath();
				}
			}
		}
		// Another sanity check. The object should NOT be imported at the root level.
		if(_importingIntoRoot && absoluteTargetPath.length == 0)
		{
			throw new IllegalStateException(RB.getStringResource(
				"MetadataImportTree.ObjectsUnderRoot.txt"));
		}
		// Save the actual path where this item will be added
		setTargetPath(importItem, absoluteTargetPath);

		// Validate the object name and whether or not an object
		// of this type already exists. We don't want to insert
		// objects that will result in duplications. 
		// If the object is not valid then do not add it to the tree
		if(!validateImportItem(importItem, parentNode))
			return;


		MetadataImportNodeInterface node = new MetadataImportNode(importItem);
		parentNode.addChild(node);
		((MetadataImportNode)node).setObjectState();
		boolean includeInImport = true;

		// either overwrite or rename. 
		if(_overwriteExisting)
		{
			boolean permissionGranted = node.isPermissionGranted();

			// Determine if we can import the object under the parent node
			// based on permissions and the import state. Once we determine
			// that we can't import we don't have to do any further checks.
			if(_importOperation.getImportType() == 1)
			{
				// In new-only mode, an existing object is dropped from the tree entirely, while a
				// new but denied object stays visible and is marked unable to import.
				if(!node.isObjectNew() || !permissionGranted)
				{
					// object not allowed to be imported.
					((MetadataImportNode)node).setUnableToImportObject();
					includeInImport = false;

					// existing objects are removed from the tree
					if(!node.isObjectNew())
					{
						((MetadataImportNode)parentNode).removeChild(node);
					}
				}
			}
			else 
			{
				// for other import types the object is allowed to exist already.
				if(node.getPromotionItem() != null 
					&& !permissionGranted)
				{
					((MetadataImportNode)node).setUnableToImportObject();
					includeInImport = false;

					if(node.objectExistsOnTarget()) 
					{
						if(node.isReadPermissionDenied())
						{
							// user has no read permission for an object that is
							// being updated...
							String displayType = node.getPromotionItem().getTypeInterface().getDisplayType();
							_importOperation.getLogger().warn(Message.format(
								RB.getResources(),
								"MetadataImportTree.ObjectExistsNoReadPermission.txt",
								displayType, node.toString()));
						}
						else if(node.isWritePermissionDenied())
						{
							// user has no write permission for an object that is
							// being updated...
							String displayType = node.getPromotionItem().getTypeInterface().getDisplayType();
							_importOperation.getLogger().warn(Message.format(
								RB.getResources(),
								"MetadataImportTree.ObjectExistsNoWritePermission.txt",
								displayType, node.toString()));
						}
					}
					else if(node.isWritePermissionDenied())
					{
						// warn about missing write permission on the parent folder
						String displayType = node.getPromotionItem().getTypeInterface().getDisplayType();
						_importOperation.getLogger().warn(Message.format(
							RB.getResources(),
							"MetadataImportTree.NoWritePermissionOnParentFolder.txt",
							displayType, node.getName(), BIPTreeUtil.pathToString(node.getPath())));
					}
				}
			}
		}
		else if(node.objectExistsOnTarget())
		{
			Log log = _importOperation.getLogger();
			if(log.isDebugEnabled())
			{
				String displayType = node.getPromotionItem().getTypeInterface().getDisplayType();
				log.debug(Message.format(
						RB.getResources(), "MetadataImportTree.RenameObject.txt", 
						displayType, node.toString()));
			}

			// rename the item being imported
			renameItem(node);
		}

		if (node.getPromotionItem() != null && includeInImport)
		{
			// add to map of new objects and folders that will get imported
			addObjectToMap(node.getPromotionItem());
			// cache the node/item
			_nodeCache.put(node.getPromotionItem(), node);
		}
	}

	// Sets the path for a promotion item so we know where to find
	// the object.
	private void setTargetPath(ImportItemInterface importItem,
		String[] targetPath)
	{
		if(importItem instanceof DefaultImportItem)
		{
			((DefaultImportItem)importItem).setTargetPath(targetPath);
		}
	}

	// validates the import item name by testing for invalid characters
	// and renaming when necessary. Also checks for name conflicts under
	// the parent node.
	// Returns false when the item is not to be added to the tree.
	private boolean validateImportItem(ImportItemInterface importItem,
		MetadataNodeInterface parentNode)
    {
		boolean isValid = true;
		String objectName = importItem.getName();
		if(!Names.validateOMRObjectName(objectName, false))
		{
			// change the invalid name
			String newName = Names.mapNameToOMRObjectName(objectName);
			// The item is renamed before the uniqueness test, so duplicates are detected under the
			// mapped name.
			importItem.rename(newName);
			markItemForRename(importItem);

			// add to the tree with the new name
			String msg = Message.format(RB.getResources(), 
				"MetadataImportTree.RenameInvalidObject.fmt.txt", 
				importItem.getTypeInterface().getDisplayType(), 
				importItem, objectName);
			_importOperation.getLogger().warn(msg);
		}
		// Test whether there is a sibling that is the same type and name.
		// This is done after the name has been validated.
		if(!MetadataTreeUtil.isUnique(parentNode, importItem.getName(), 
			importItem.getTypeInterface().getPublicType()))
		{
			if(_duplicateNameMap == null)
			{
				_duplicateNameMap = new LinkedHashMap();
			}
			// make sure this item is not included in the import
			importItem.setImportState(ImportItemInterface.STATE_OFF);
			String msg = Message.format(RB.getResources(), 
				"MetadataImportTree.DuplicateNamedObject.fmt.txt", 
				importItem.getTypeInterface().getDisplayType(), importItem);
			_importOperation.getLogger().warn(msg);
			// log the duplicate object in a list
			_duplicateNameMap.put(importItem.getID(), importItem);
			isValid = false;
		}
		return isValid;
	}

	private void renameItem(MetadataImportNodeInterface node)
		throws RemoteException, MdException
	{
		ImportItemInterface importItem = (ImportItemInterface)node.getPromotionItem();
		// generate a new name for the item
		boolean renamed = _renameUtil.generateNewName(importItem);

		if(renamed)
		{
			int count = 1;
			String type = importItem.getTypeInterface().getPublicType();
			MetadataNodeInterface parentNode = node.getParent();
			while(!MetadataTreeUtil.isUnique(parentNode, importItem.getName(), type))
			{
				// try again, but with a different, possibly unique name
				_renameUtil.generateNewName(importItem, count);
				// Up to 1000 numbered names are tried before failing, so a heavily collided name
				// throws instead of looping forever.
				if(++count > 1000)
				{
					String msg = Message.format(RB.getResources(), 
						"ObjectRenameUtility.SameName.txt", importItem.getName());
					throw new IllegalStateException(msg);
				}
			}

			// change the node's name to match the item
			renameNodeOnly(node, false);
		}
	}

	private void renameNodeOnly(MetadataImportNodeInterface node, boolean setOriginalName) 
		throws RemoteException, MdException
	{
		ImportItemInterface importItem = (ImportItemInterface)node.getPromotionItem();

		if(importItem != null)
		{
			// change the node's name to match the item
			if(setOriginalName)
				((MetadataImportNode)node).setOriginalName(importItem.getOriginalName());
			else
				node.rename(importItem.getName());

			markItemForRename(importItem);
		}
	}

	private void markItemForRename(ImportItemInterface importItem)
	{
		if(_renamedObjects == null)
		{
			_renamedObjects = new ArrayList();
		}
		// The list check keeps an item renamed twice (invalid name, then conflict) from being
		// counted twice.
		if(!_renamedObjects.contains(importItem))
			_renamedObjects.add(importItem);
	}

	// Determine if the parent is renamed or any containing folder is renamed
	private boolean isParentRenamed(MetadataNodeInterface parentNode)
	{
		MetadataNodeInterface parent = parentNode;
		if(parent instanceof MetadataImportNodeInterface)
		{
			boolean renamed = ((MetadataImportNodeInterface)parent).isRenamed();
			if(renamed)
				return true;
			else if(parent.getParent() != null)
				if(isParentRenamed(parent.getParent()))
					return true;
		}
		return false;
	}

	// Returns true if the item type can be moved. This is based
	// on whether a connection exists that links the item to a folder.
	private boolean isMoveAllowed(ImportItemInterface importItem)
	{
		// Determine if we can move the item to a connected
		// folder type, other than the given source path.
		ConnectionPointInterface pt = 
		    _importOperation.getConnectionManager().getFolderConnection(importItem);
		if(pt == null)
			return false;
		return true;
	}

	// Save items which need to be moved after they've been
	// added to the repository. 
	private void moveItemToFolder(ImportItemInterface importItem, int state)
	{
		if(state == MOVE_OBJECTS_PRESERVED_FOLDER)
		{
			if(_itemsToPreserveList == null)
			{
				_itemsToPreserveList = new ArrayList();
			}
			_itemsToPreserveList.add(importItem);
		}
		else if(state == MOVE_OBJECTS_TARGET_FOLDER)
		{
			if(_itemsToMoveList == null)
			{
				_itemsToMoveList = new ArrayList();
			}
			_itemsToMoveList.add(importItem);
		}
	}

	// We are importing into a target location and exported from another
	// folder. We determine the parent node by looking at the objectPath. 
	// The objectPath contains the path, relative to the exported folder, 
	// where an objectPath resides.
	private MetadataNodeInterface getParentNodeForItem(
		String[] absoluteTargetPath, List relativeFolderPathList,
		MetadataNodeInterface rootNode)
	{
		MetadataNodeInterface parentNode = null;
		if(_importingIntoSameFolder)
		{
			// An empty target path means the target is the root, so the item goes directly under
			// the root node.
			if(absoluteTargetPath.length == 0)
				parentNode = rootNode;
			else
			{
				if(relativeFolderPathList.size() > 0)
				{
					// remove the name of the folder the object (this one we're
					// importing) was exported from because we're importing into
					// the same folder
					relativeFolderPathList.remove(0);
				}
		        parentNode = getParentNode(relativeFolderPathList, rootNode);
			}
		}
		else if(relativeFolderPathList.size() == 0)
		{
		    // this means the folders we're exporting are at the root. We
		    // will put the objects into the folder that is the target node
		    parentNode = rootNode;
		}
		else
		{
		    // Find the parent target node underneath which this source object
			// will be inserted. 
			parentNode = getParentNode(relativeFolderPathList, rootNode);
		}

		// Just incase we get an object which resides within a
		// folder that wasn't exported, use the rootNode in those cases.
		if(parentNode == null)
			parentNode = rootNode;

		return parentNode;

	}

	// Utility method retrieves the (possibly null) node which corresponds
	// to the path being passed in.
	private MetadataNodeInterface getParentNode(List folderPath, 
	    MetadataNodeInterface rootNode)
	{
		String[] path = (String[])folderPath.toArray(new String[folderPath.size()]);
		// Once anything is renamed, lookups use original names, because the relative paths still
		// carry the exported names.
		if(containsRenamedObjects())
		{
			return MetadataTreeUtil.findNodeByOriginalPath(path, rootNode);
		}
		else
		{
			return MetadataTreeUtil.findNodeByPath(path, rootNode);
		}
	}

	// Method corrects the object path by removing components. The code attempts
	// to automatically discern on which folder an object was exported which lives 
	// within the the folder the user has selected for import. If there is no 
	// common path it is assumed the object resides directly within the folder 
	// that the user has selected for import and the list representing its path 
	// is emptied (no components).
	//
	private void cleanPath(List objectPath, boolean isFolder)
	{
		if(objectPath.size() == 0)
			return;

		// Either form of cleanPath mutates the caller's list in place.
		if(_exportState == EXPORTED_SINGLE_FOLDER)
		{
			// Clean up path and remove matching components.
			cleanPath(objectPath, _exportedFolderPath);
		}
		else if(_exportState == EXPORTED_MULTIPLE_FOLDERS)
		{
			// Compare whether the object path is a child of one of the folders
			// where the object was exported.
			boolean found = false;
			int len = _exportedFolderPaths.size();

			// Prune the path until it matches one of exported folders
			for(int i = 0; i < len; i++)
			{
				// Make a copy because we might be making changes to it
				List path = new ArrayList((List)_exportedFolderPaths.get(i));
				// The exported paths include the folder name; it is dropped so that the folder
				// itself stays in the object's relative path.
				if(path.size() > 0)
					// remove the folder name so we get the path only
					path.remove(path.size() - 1);

				if(MetadataTreeUtil.isChildOf(objectPath, path))
				{
					cleanPath(objectPath, path);
					found = true;
					break;
				}
			}

			// When nothing matches and the package was not exported from the root, the object is
			// placed directly in the target.
			if(!found && !_exportedFromRoot)
			{
				// Special case where the object being imported was
				// not exported. Remove all the path components and this
				// object will be added to the target location.
				objectPath.clear();
			}
		}
	}

	// Utility method to remove the leading components of the object's
	// source path that match the given folder path.
	private void cleanPath(List objectPath, List folderPath)
	{
		if(folderPath == null)
			return;

		int length = folderPath.size();
		if(length > 0)
		{
			// When importing into the root from a single exported folder
			// the last component of the folder path is kept.
			if(_importingIntoRoot && _exportState != EXPORTED_MULTIPLE_FOLDERS)
				length--;

			for(int i = 0; i < length; i++)
			{
				// Only the leading components are stripped, and stripping stops at the first
				// mismatch. If objectPath becomes empty before folderPath is exhausted, get(0)
				// throws.
				if(!folderPath.get(i).equals(objectPath.get(0)))
					break;
				objectPath.remove(0);
			}
		}
	}

	// Method finds or creates the nodes for the given path in order to preserve
	// the folder hierarchy. The tree structure preserving the folders
	// is rooted in SAS Folders.
	//
	private MetadataNodeInterface preserveFolderPath(String[] folderPath, 
		MetadataNodeInterface rootNode)
		throws RemoteException, MdException
	{
		String[] thisPath;
		MetadataNodeInterface parentNode = rootNode;
		MetadataNodeInterface childNode;
		// A null or empty path returns the root node unchanged.
		int length = folderPath == null ? 0 : folderPath.length;

		// Walk the path and add the nodes to the tree
		for(int index = 0; index < length; index++)
		{
			thisPath = new String[index + 1];
			System.arraycopy(folderPath, 0, thisPath, 0, index + 1);
			// Each prefix is looked up from the tree root; for example, {A,B} checks {A}, then
			// {A,B}, and creates any missing level in order.
			childNode = MetadataTreeUtil.findNodeByPath(thisPath, rootNode);
			if(childNode == null)
			{
				String[] targetPath = new String[index];
				System.arraycopy(folderPath, 0, targetPath, 0, index);
				ImportItemInterface importItem = 
					createNewPreservedFolder(folderPath[index], targetPath);
				childNode = new MetadataImportNode(importItem);
				parentNode.addChild(childNode);
				((MetadataImportNode)childNode).setObjectState();
			}
			else if(childNode.getPromotionItem() == null)
			{
				// the node exists but has no item; give it a preserved folder item
				String[] targetPath = new String[index];
				System.arraycopy(folderPath, 0, targetPath, 0, index);
				ImportItemInterface importItem = 
					createNewPreservedFolder(folderPath[index], targetPath);
				((MetadataImportNode)childNode).setPromotionItem(importItem, targetPath);
			}
			parentNode = childNode;
		}
		return parentNode;
	}

	// Utility method creates the preserved folders which were not exported,
	// like the intermediate paths which live between the target folder
	// and the folder where the object was exported.
	private ImportItemInterface createNewPreservedFolder(String folderName, String[] path)
	{
		// The counter is incremented on each call, so every preserved folder created gets its own
		// ID.
		String id = (new StringBuffer()).append("PreservedFolder_").append(
			_preservePathFolderCount++).toString();
		ImportItemInterface importItem = _importOperation.createImportItem(
			folderName, "Folder", id);
		((DefaultPromotionItem)importItem).setSourcePath(path);

		setTargetPath(importItem, path);
		return importItem;
	}

	// Method retrieves the source folder path where the objects were
	// exported and stores them in variables local to this class. The
	// paths are cached and used in the population of the tree. For
	// packages older than 9.2 the exported folders are determined from
	// the folders being imported.
	//
	private void setExportState()
	{
		List path = _importOperation.getExportedFolderPath();

		// A single exported path in the package takes priority; an empty one means the package was
		// exported from the root.
		if(path != null)
		{
			// Exported from a single folder
			_exportState = EXPORTED_SINGLE_FOLDER;
			_exportedFolderPath = path;

			// Determine if the source path is empty
			if(_exportedFolderPath.size() == 0)
				_exportedFromRoot = true;
		}
		else
		{
			// Exported folders from multiple paths.
			_exportState = EXPORTED_MULTIPLE_FOLDERS;
			path = _importOperation.getExportedFolderPaths();

			if(path != null)
			{
				// use the paths provided by the package
				_exportedFolderPaths = path;
			}
			else
			{
				// A missing list of paths leaves an empty list, so later loops never need a null
				// check after this branch.
				_exportedFolderPaths = new ArrayList(0);

				// Versions prior to 9.2.
				if(_importOperation.getPackageFileVersion() < PromotionUtil.SERVER_VERSION_920)
				{
					loadExportedFoldersIn913Package();
				}		
			}
		}
	}

	// Method determines which folders were exported. Paths that lie
	// within an already cached path are skipped. When none of the
	// folders has a parent path the package is treated as exported
	// from root.
	//
	private void loadExportedFoldersIn913Package()
	{
		boolean containsSubFolder = false;
		List pathCache = new ArrayList();

		// Filter out the folders that are within another folder's path.
		List folders = _importOperation.getFoldersImporting();
		Iterator iter = folders.iterator();
		while (iter.hasNext())
		{
			ImportItemInterface folder = (ImportItemInterface)iter.next();
			String[] pathArray = folder.getSourcePath();
			List pathList = BIPTreeUtil.pathToList(pathArray);
			// make sure to add the folder name so we can compare it
			// with what's in the cache
			pathList.add(folder.getName());

			boolean contains = false;
			Iterator iter2 = pathCache.iterator();
			while (iter2.hasNext())
			{
				List list = (List)iter2.next();
				// A folder inside an already cached path is skipped; only outermost folders are
				// kept, which depends on parents coming before children in the list.
				if(MetadataTreeUtil.isChildOf(pathList, list))
				{
					contains = true;
					break;
				}
			}

			if(!contains)
			{
				pathCache.add(pathList);
				if(pathArray.length > 0)
					containsSubFolder = true;
			}
		}

		if(pathCache.size() > 0)
		{
			// if there aren't intermediate (sub) folders then this
			// must have been exported from root.
			if(!containsSubFolder)
				_exportedFromRoot = true;
			else
				_exportedFolderPaths.addAll(pathCache);
		}
	}

	// Adds the object to the list of objects to be imported, keyed by its type.
	private void addObjectToMap(SimpleLogicalObjectInterface logicalObject)
	{
		String logicalType = logicalObject.getTypeInterface().getPublicType();
		List items = (List)_selectedObjects.get(logicalType);
		// Types keep their first-seen order because _selectedObjects is a LinkedHashMap, and items
		// within a type keep insertion order.
		if(items == null)
		{
			items = new ArrayList();
			_selectedObjects.put(logicalType, items);
		}
		items.add(logicalObject);
	}

	// Looks up the root folder, by name, and retrieves the object id
	// The Map contains Ids as the key.
	private String getRootFolderID(String folderName)
	{
		if(_rootFoldersMap == null)
			return null;

		Iterator iter = _rootFoldersMap.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			String name = (String)entry.getValue();
			// Root folder names match case-insensitively, and the first match in map iteration
			// order is used.
			if(name.equalsIgnoreCase(folderName))
			{
				return (String)entry.getKey();
			}
		}
		return null;
	}

	// Determines if the current object belongs to a group of
	// dependent objects.
	private boolean isDependentObject(String objectID)
	{
		if(_dependentObjects != null)
		{
			// see if the id is on the list
			if(_dependentObjects.contains(objectID))
				return true;
		}
		return false;
	}

	// Removes folders that are not new and have no children left
	// after pruning, working from the lowest level up.
	private void pruneTree(MetadataNodeInterface parentFolder)
	{
		if(parentFolder.getChildCount() > 0)
		{
			List children = parentFolder.getChildren();
			List items = null;

			Iterator iter = children.iterator();
			boolean canRemove;
			while(iter.hasNext())
			{
				canRemove = false;
				MetadataNodeInterface child = (MetadataNodeInterface)iter.next();
				if(child.isFolder())
				{
					if(child instanceof MetadataImportNodeInterface)
					{
						// Only folders that already exist are pruned; new folders are always kept,
						// even with no children.
						if(!((MetadataImportNodeInterface)child).isObjectNew())
						{
							// Pruning runs bottom-up so a folder whose only children were pruned
							// empty folders can itself be removed.
							pruneTree(child);
							// now remove the folder
							if(child.getChildCount() == 0)
								canRemove = true;
						}
					}
				}

				// Removals are collected first and done after iteration so the live children list
				// is not changed while it is being iterated.
				if(canRemove)
				{
					if(items == null)
						items = new ArrayList();
					items.add(child);
				}
			}

			// remove the items 
			int size = items == null ? 0 : items.size();
			for(int i = 0; i < size; i++)
			{
				parentFolder.removeChild((MetadataNodeInterface)items.get(i));
			}
		}
	}

	/** A MetadataImportTree's node impacts whether an object gets "imported". 
	  * This MetadataNodeInterface tracks the state of the object. These states
	  * are used to specify the conditions under which an object can be added
	  * and whether it is already on the target. In addition, permissions can
	  * prevent an object from being added.
	  *
	  */
	class MetadataImportNode
		extends MetadataNode
		implements MetadataImportNodeInterface
	{

		// STATE_UNKNOWN means the state has not been determined yet
		private int _importState = STATE_UNKNOWN;
		private List _targetFolderMemberCache;
		private boolean _searchedFolder = false;
		private String _originalName = null;


		/** Constructor for a "normal" folder node.
		  *
		  * @param name String This object's name 
		  * @param path String[] This object's path, where path consists of it's
		  * 		parent folder names.
		  */
		public MetadataImportNode(String name, String[] path)
		{
			super(name, path);
		}

		/** Constructor for an object node. 
		  *
		  * @param importItem ImportItemInterface The object that the node represents.
		  */
		public MetadataImportNode(ImportItemInterface importItem)
		{
			super(importItem.getName(),
				 importItem.getTypeInterface().getPublicType(),
				 importItem.getID());
			_promotionItem = importItem;
		}

		/** Convenience method which changes this node's name. 
		  *
		  *	@param newName String changes this node's name.
		  */
		public void rename(String newName)
		{
			// A change that differs only in case is ignored, so the node keeps its state and
			// original name.
			if(!_name.equalsIgnoreCase(newName))
			{
				// The previous name is recorded as the original name, so isRenamed and
				// original-path lookups still match the exported names.
				setOriginalName(_name);
				_name = newName;

				// mark the object as new
				setObjectState(STATE_NEW);
			}
		}

		/** Convenience method indicates whether this node has been 
		  * renamed.
		  *
		  * @return boolean True when the node has been renamed.
		  */
		public boolean isRenamed()
		{
			return _originalName == null ? false : 
				!_originalName.equalsIgnoreCase(_name);
		}

		/** Accesses the original name of the node before it was changed 
		  * to accommodate the target location.
		  *
		  * @return String The original node name.
		  */
		public String getOriginalName()
		{
			return _originalName == null ? getName() : _originalName;
		}

		/** Protected method used within this class for setting the 
		  * original name of the node. 
		  *
		  * @param orig String The original name of the node
		  */
		protected void setOriginalName(String orig)
		{
			_originalName = orig;
		}

		/** Method used to access the parent folder hierarchy. Each element
		  * of the array is the name of one parent folder, starting at the root.
		  */
		public String[] getPath()
		{
			// Structural nodes without an item use the path given to the constructor; item nodes
			// report the item's target path, which setTargetPath updates.
			return _promotionItem == null ? _rootNodePath : 
				((ImportItemInterface)_promotionItem).getTargetPath();
		}


		/** Method called to access the state of the object, where state 
		  * means the node's importing ability relative to the target location.
		  * The state is determined on the first call.
		  *
		  * @return int This node's state flags.
		  * @exception MdException Thrown when problems occur
		  * @exception RemoteException Thrown when server communications problems occur
		  *
		  */
		public int getObjectState()
		    throws MdException, RemoteException
		{
			// The state is computed lazily, which requires the node to be attached to its parent
			// first, since setObjectState reads _parentNode.
			if(_importState == STATE_UNKNOWN)
			{
				setObjectState();
			}
			return _importState;
		}

		/** Method used to determine if the object represented by this node may
		  * be added or updated in the repository.
		  *
		  * @return boolean True when the node has an ImportItem and it isn't 
		  * 		restricted by permissions.
		  */
		public boolean canImportObject()
		{
			return _promotionItem != null && isPermissionGranted();
		}

		/** Determines if permissions allow writing of the object represented
		  * in this node.
		  *
		  */
		public boolean isPermissionGranted()
		{
			return !isReadPermissionDenied() && !isWritePermissionDenied();
		}

		/** Method determines whether reading is denied for the object
		  * represented by this node.
		  *
		  * @return boolean True when read permission is denied.
		  *
		  */
		public boolean isReadPermissionDenied()
		{
			// Either read denial flag counts as denied read; getStateForNewObject sets
			// STATE_READPERMISSION_DENIED together with STATE_EXISTS.
			return isStateSet(_importState, STATE_READPERMISSION_DENIED | STATE_READPERMISSION_DENIED_INHERITED);
		}

		/** Method determines whether writing is denied for the object
		  * represented by this node.
		  *
		  * @return boolean True when write permission is denied.
		  *
		  */
		public boolean isWritePermissionDenied()
		{
			// STATE_WRITEPERMISSION_DENIED marks an existing non-folder object without write access;
			// STATE_WRITEPERMISSION_DENIED_ONPARENT marks a folder without write access, or alone is
			// inherited from the parent.
			return isStateSet(_importState, STATE_WRITEPERMISSION_DENIED | STATE_WRITEPERMISSION_DENIED_ONPARENT);
		}


		/** Accesses the object's state in order to determine if it is a new object.
		  * An object may be new but not permitted to be imported.
		  * @return boolean True when the object is new.
		  */
		public boolean isObjectNew()
		{
		    return isStateSet(_importState, STATE_NEW);
        }

        /** Determines whether an existing object can be overwritten based on
		  * the permissions and whether it exists on the target.
		  * @return boolean True when this object exists on the target
		  * 		and permissions are granted
		  */
		public boolean isObjectOverwritable()
		{
			return objectExistsOnTarget() && isPermissionGranted();
        }

		/** Determines whether the specified state is set. 
		  *
		  * @param state int the state to check
		  * @param stateToCheck int the value being checked
		  * @return boolean True when the state has been set. If true then the
		  *		state exists within the given state.
		  */
        private boolean isStateSet(int state, int stateToCheck)
		{
			// STATE_UNKNOWN means "not yet determined", so every flag test on an unresolved node
			// reports false instead of testing the bits of -1, which would match any mask.
			return state != STATE_UNKNOWN && (state & stateToCheck) > 0;
		}

		/** Accesses the object's state in order to determine if the object
		  * already exists on the target.
		  *
		  * @return boolean True when the object already exists on the target.
		  */
		public boolean objectExistsOnTarget()
		{
			return isStateSet(_importState, STATE_EXISTS);
		}

		/** Sets the promotion item of this node.
		  * @param importItem ImportItemInterface a new import item which
		  * 		will encapsulate the given path.
		  * @param targetPath String[] the path to associate with this 
		  * 		promotion item. 
		  *
		  */		
		protected void setPromotionItem(ImportItemInterface importItem,
			String[] targetPath)
		{
			_promotionItem = importItem;
			// Set the target path
			if(_promotionItem instanceof DefaultImportItem)
				((DefaultImportItem)_promotionItem).setTargetPath(targetPath);
		}

		/** Protected method for retrieving the cache of folder members found
		  * on the target. We store the contents of the folder with this, the
		  * parent node, and use this for our information about whether objects
		  * already exist on the target.
		  *
		  * @return List of Maps containing the member properties.
		  */
		protected List getTargetFolderMemberCache()
		{
			return _targetFolderMemberCache;
		}

		/** The parent folder may have already been cached. If we searched for the folder 
		  *	and couldn't find it then the contents cache will be null but we don't need 
		  *	to search again for the folder.
		  */
		protected boolean getSearchedForFolder()
		{
			return _searchedFolder;
		}

		/** Sets the state of the object with the given value.
		  * @param state int The state of the import object.
		  */
		protected void setObjectState(int state)
		{
			_importState = state;
		}

		// Initializes the node with the state which indicates how
		// the object should be imported, based on its parent's state.
		protected void setObjectState()
		    throws MdException, RemoteException
		{
			// A node with no import-node parent (the root, or a plain folder node) keeps its
			// current state unchanged.
			if(_parentNode != null &&
				_parentNode instanceof MetadataImportNodeInterface)
			{
				MetadataImportNodeInterface parent =
					(MetadataImportNodeInterface)_parentNode;
				boolean isParentNew = parent.isObjectNew();
				int parentState = parent.getObjectState();

				// A new, writable parent means nothing below it can exist on the target, so
				// children become new without any server round trip.
				if(isParentNew && parent.isPermissionGranted())
				{
					// automatically add new objects that are under new parent
					// folders. We don't need to search for the object at this level
					_importState = STATE_NEW;
				}
				else if(isStateSet(parentState, STATE_READPERMISSION_DENIED)
				    || isStateSet(parentState, STATE_READPERMISSION_DENIED_INHERITED))
				{
					// the parent cannot be read, so neither can this node
					_importState = STATE_READPERMISSION_DENIED_INHERITED;
					if(isParentNew)
						_importState |= STATE_NEW;
				}
				else if(!isFolder() && isStateSet(parentState, STATE_WRITEPERMISSION_DENIED_ONPARENT))
				{
					// writing to the parent folder is denied
					_importState = STATE_WRITEPERMISSION_DENIED_ONPARENT;
					if(isParentNew)
						_importState |= STATE_NEW;
				}
				else
				{
					// Only reached when the parent is neither new-and-permitted nor denied, so
					// this is where the target repository is actually queried.
					_importState = isFolder() ? getStateOfFolder() : getStateOfFolderMember();
				}
			}
		}

		// The imported object is a folder. Search for the folder on the
		// target and cache its members.
		private int getStateOfFolder()
		    throws MdException, RemoteException
		{
			// Detect whether the folder resides in a root folder relative to
			// the target location. If not, then the object must be new.
			String rootFolderID = getRootFolderIDForNode();
			if(rootFolderID == null)
				return getStateForNewObject();

			String[] folderPath = getAbsolutePath();
			String reposID = getReposID(rootFolderID);
			String xmlSelect = BIPTreeUtil.buildXMLSelectForFolder(folderPath, rootFolderID);

			MdFactory factory = _importOperation.getMetadataFactory();
			// returns null when folder is not found
			Map folderMap = BIPTreeUtil.searchForFolder(factory, xmlSelect, reposID,
				_importOperation.getUserDefinedSupportedTypes(), _importOperation.isProjectRepository());
			if(folderMap != null)
			{
				String targetID = (String)folderMap.get("Id");

				// Get the members from the map and save them in a local variable 
				// in order to avoid future round trips to the server.
				_searchedFolder = true;
				_targetFolderMemberCache = (List)folderMap.get("Members");
				return getStateForExistingObject(targetID);
			}
			else
			{
				ISecurity isec = _importOperation.getISecurity();
				int objectCount = SecurityUtil.getCountNoSecurity(isec,
				    reposID, xmlSelect, "Tree");
				return getStateForNewObject(objectCount);
			}
		}

		// The object is a member of a folder. If the parent folder's members
		// are cached we don't have to do a back-end search for this object.
		// If we've searched for the parent folder before without caching its
		// members then the object must be new.
		private int getStateOfFolderMember() throws MdException, RemoteException
		{
			List memberList = ((MetadataImportNode)_parentNode).getTargetFolderMemberCache();
			if(memberList != null)
			{
				// compare the cache with the item being searched
				Map objectMap;

				// Public types are compared only up to the first '.', so a cached member whose
				// type differs only after the dot still counts as the same object.
				int typeIndex = _publicType.indexOf('.');
				String objectType = typeIndex > -1 ? 
					_publicType.substring(0, typeIndex) : _publicType;

				Iterator iter = memberList.iterator();
				while(iter.hasNext())
				{
					objectMap = (Map)iter.next();
					String name = (String)objectMap.get("Name");
					String publicType = (String)objectMap.get("PublicType");
					int index = publicType.indexOf('.');
					if(index > -1)
						publicType = publicType.substring(0, index);

					// Names match case-insensitively, the same way rename and isRenamed compare
					// names.
					if(_name.equalsIgnoreCase(name) && objectType.equals(publicType))
					{
						String targetID = (String)objectMap.get("Id");
						return getStateForExistingObject(targetID);
					}
				}
			}
			else
			{
				// we don't need to re-search for the parent folder.
				boolean searchedForParentFolder = ((MetadataImportNode)_parentNode).getSearchedForFolder();

				// The parent was found and searched, yet its member cache is null, meaning it has
				// no members on the target, so this object must be new.
				if(searchedForParentFolder)
					return STATE_NEW;

				// Detect whether the folder resides in a root folder relative to
				// the target location. If not, then the object must be new.
				String rootFolderID = getRootFolderIDForNode();
				if(rootFolderID == null)
					return STATE_NEW;

				String[] objectPath = getAbsolutePath();
				String reposID = getReposID(rootFolderID);
				String xmlSelect = BIPTreeUtil.buildXMLSelectForObject(
					objectPath, _publicType, rootFolderID);

				MdFactory factory = _importOperation.getMetadataFactory();
				Map objectMap = BIPTreeUtil.searchForObject(
					factory, xmlSelect, reposID, 
					_promotionItem.getTypeInterface().getMetadataType(), 
					_importOperation.isProjectRepository());

				if(objectMap != null)
				{
					String targetID = (String)objectMap.get("Id");
					return getStateForExistingObject(targetID);
				}
			}
			return getStateForNewObject();
		}

		private int getStateForExistingObject(String targetID)
		    throws MdException, RemoteException
		{
			// we want to provide the target ID.
			setObjectExistsOnTarget(targetID);

			// Check permissions on an existing object/folder
			ISecurity isec = _importOperation.getISecurity();
			if (isFolder())
			{
				boolean hasWriteFolderPermission =
					SecurityUtil.isFolderWriteAuthorized(isec, targetID);
				if(!hasWriteFolderPermission)
				{
					// The folder exists on the target but cannot be written, so
					// isWritePermissionDenied and objectExistsOnTarget are both true.
					return STATE_EXISTS | STATE_WRITEPERMISSION_DENIED_ONPARENT;
				}
				else
				{
					return STATE_EXISTS;
				}
			}
			else
			{
				String metadataType = _promotionItem.getTypeInterface().getMetadataType();
				boolean hasWritePermission =
				    SecurityUtil.isWriteAuthorized(isec, metadataType, targetID);
				if(!hasWritePermission)
				{
					// The object exists but cannot be written; STATE_WRITEPERMISSION_DENIED is
					// distinct from the folder's STATE_WRITEPERMISSION_DENIED_ONPARENT so that
					// children only inherit denial from the folder flag.
					return STATE_EXISTS | STATE_WRITEPERMISSION_DENIED;
				}
				else
				{
					return STATE_EXISTS;
				}
			}
		}

		// Detects new objects by searching the repository with security turned off
		private int getStateForNewObject()
		    throws MdException, RemoteException
		{
			int objectCount = getCountNoSecurityForNode();
			return getStateForNewObject(objectCount);
		}

		// Detects new objects with the object count, which is the number
		// of objects found when searching with security turned off.
		private int getStateForNewObject(int objectCount)
		    throws MdException, RemoteException
		{
			// objects found?
			if(objectCount > 0)
			{
				// One or more objects exist that cannot be read
				return STATE_EXISTS | STATE_READPERMISSION_DENIED;
			}
			else
			{
				if(isFolder() && _parentNode instanceof MetadataImportNodeInterface)
				{
					// writing to the parent folder may be denied
					MetadataImportNodeInterface parent = (MetadataImportNodeInterface)_parentNode;
					int state = parent.getObjectState();
					if(isStateSet(state, STATE_WRITEPERMISSION_DENIED_ONPARENT))
					{
						// The folder is new but sits under a parent that cannot be
						// written, so it is reported as new and as write denied.
						return STATE_NEW | STATE_WRITEPERMISSION_DENIED_ONPARENT;
					}
				}
				return STATE_NEW;
			}
		}

		// Retrieves the count of objects found when searching
		// using security turned off. We always search by name and type.
		private int getCountNoSecurityForNode()
		    throws MdException, RemoteException
		{
			return getCountNoSecurityForNode(_name);
		}

		// Retrieves the count of objects found when searching
		// using security turned off. We always search by name and type.
		private int getCountNoSecurityForNode(String nodeName)
		    throws MdException, RemoteException
		{
			// If we're adding a root-level folder then search by name
			// under the BIP service
			if(getPath().length == 0)
			{
				// searching the foundation repository for the root folder
				String reposID = _importOperation.getFoundationRepositoryID();
				SoftwareComponent sc = 
					BIPTreeUtil.getBIPService(_importOperation.getMetadataFactory(), 
					_importOperation.getStore(), reposID);
				String xmlSelect = BIPTreeUtil.buildXMLSelectForRootFolder(nodeName, sc.getId());
				return getCountNoSecurityForNode(xmlSelect, reposID);
			}

			// we're importing a "normal" object
			// determine whether the folder exists
			// relative to the target location
			String rootFolderID = getRootFolderIDForNode();
			// This method returns a count, so returning 2 here reports two existing objects, and
			// getStateForNewObject will then yield 12.
			if(rootFolderID == null)
				return 2;

			String[] objectPath = getAbsolutePath();
			// The repository ID is built from the fixed prefix plus the first 8 characters of the
			// root folder ID; rootFolderID must be at least 8 characters long or substring throws.
			String reposID = (new StringBuffer()).append("A0000001.").append(rootFolderID.substring(0, 8)).toString();
			String xmlSelect;
			if(isFolder())
			{
				xmlSelect = BIPTreeUtil.buildXMLSelectForFolder(objectPath, rootFolderID);
			}
			else
			{
				xmlSelect = BIPTreeUtil.buildXMLSelectForObject(objectPath, _publicType, rootFolderID);
			}
			return getCountNoSecurityForNode(xmlSelect, reposID);
		}

		private int getCountNoSecurityForNode(String xmlSelect, String reposID)
		    throws MdException, RemoteException
		{
			ISecurity isec = _importOperation.getISecurity();
			int objectCount = SecurityUtil.getCountNoSecurity(isec,
				reposID, xmlSelect, _promotionItem.getTypeInterface().getMetadataType());
			return objectCount;
		}

		private String getReposID(String rootFolderID)
		{
			// Project repositories use their own repository ID; otherwise the ID is derived from
			// the first 8 characters of the root folder ID, as in getCountNoSecurityForNode.
			return MetadataImportTree.this._importOperation.isProjectRepository() ?
			    _importOperation.getRepositoryID() :
				(new StringBuffer()).append("A0000001.").append(rootFolderID.substring(0, 8)).toString();
		}

		private String getRootFolderIDForNode()
		{
			// shortcut. If we know the root then we must already know it's ID
			if(MetadataImportTree.this._rootFolderID != null)
			{
				return MetadataImportTree.this._rootFolderID;
			}
			String[] path = getPath();
			if(path != null && path.length > 0)
			{
				// first component is the root folder
				String rootFolderName = path[0];
				return MetadataImportTree.this.getRootFolderID(rootFolderName);
			}

			// looking at a root-level folder
			return MetadataImportTree.this.getRootFolderID(_name);
		}

		// Set this to the object/folder ID of the object currently existing
		// on the target.
		private void setObjectExistsOnTarget(String targetID)
		{
			// With overwrite turned off, the existing target ID is never recorded, so the item
			// keeps its import state and is renamed by the caller instead.
			if(targetID != null && MetadataImportTree.this._overwriteExisting)
			{
				if(_promotionItem != null)
				{
					((ImportItemInterface)_promotionItem).setTargetID(targetID);

					// Set the import state for the existing object:
					// off for folders, update for other objects.
					((ImportItemInterface)_promotionItem).setImportState(
						this.isFolder() ? ImportItemInterface.STATE_OFF : ImportItemInterface.STATE_UPDATE);
				}
			}
		}

		private void setUnableToImportObject()
		{
			// Only acts when overwriting; in rename mode the import state is left alone.
			if (!MetadataImportTree.this._overwriteExisting)
				return;

			// mark item as not being included for the import.
			((ImportItemInterface)_promotionItem).setImportState(ImportItemInterface.STATE_OFF);
		}
	}
}
