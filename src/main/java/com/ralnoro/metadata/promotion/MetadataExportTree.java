package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.RelatedObjectsInterface;
import com.ralnoro.metadata.logical.SimpleLogicalObject;
import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A generic utility for retrieving metadata items that are available for promotion.
 * Items are retrieved by walking the SAS Folder tree in the source metadata
 * repository and retrieving the Tree objects and their members.  An export
 * tree stores a master set of selected objects as well as the hierarchical
 * relationship of objects to each other.  The master set of objects
 * can be retrieved as a map using the <code>getPromotionItems</code> method.
 */
public class MetadataExportTree implements MetadataTreeInterface
{
	// Comparator used to sort Tree and Metadata objects by name
	protected ExportTreeComparator _treeComparator = new ExportTreeComparator();
	// Operation employing an export tree
	private ExportOperationInterface _exportOperation;
	// Master list of selected objects
	private Map _selectedObjects;
	// Map of duplicate objects that were not added to the tree
	private Map _duplicateNameMap;
	// Cache of object ids, used mainly during prune methods
	private List _objectIDCache;
	// List of objects that are retrieved as dependent objects
	private List _dependenciesList;	
	// Root node of the export tree
	private MetadataNodeInterface _rootNode;		
	// List of filters to apply to the export tree
	private MetadataFilterInterface[] _filters = null;
	// Flag indicating whether dependent objects are retrieved and included in the tree
	private boolean _includeDependencies = false;
	// Flag indicating if objects of unsupported types are skipped rather than
	// causing an error
	private boolean _includeUnknownTypes = true;
	// Flag indicating if an export tree can be based from a single folder
	private boolean _allowFolderExport = true;
	// Flag indicating if searching should only be performed in project repositories
	private boolean _searchInProjectOnly = false;
	// Option to override default behavior to exclude empty folders during export
	private boolean _includeEmptyFolders = false;
	
	/**
	 * Instantiates an export tree.
	 * @param op ExportOperation that is using this tree
	 */
	public MetadataExportTree(ExportOperationInterface op)
	{
		_exportOperation = op;
		_objectIDCache = new ArrayList();
	}		
	
	/**
	 * Returns a Map of promotion items.
	 * @return Map of promotion items where key is the PublicType
	 * and value is a collection of metadata items
	 */
	public Map getPromotionItems()
	{
		// The map is built once, on first call, and then cached. Items added later by
		// includeDependentObjects go through addObjectToMap, so the cached map stays current for
		// them. Any other change to the tree after the first call does not show up in it.
		if (_selectedObjects == null)
		{
			_selectedObjects = new LinkedHashMap();
			// Recursively walk the tree and load promotion items into the collection
			loadPromotionItems(_rootNode);
		}
		return _selectedObjects;
	}
	
	/**
	 * Returns the root node of the metadata export tree.  
	 * @return MetadataExportNode object
	 */
	public MetadataNodeInterface getRootNode()
	{
		return _rootNode;
	}
	
	/**
	 * Enables or disables the tree from retrieving empty folders.
	 * This flag will only have an affect if set prior to populating the tree.
	 * @param include true if empty folders should be included in the root node, 
	 * false otherwise
	 */
	public void setIncludeEmptyFolders(boolean include)
	{
		_includeEmptyFolders = include;
	}

	/**
	 * Returns whether empty folders are included during the population of the tree.
	 * @return true if empty folders are included in the root node, 
	 * false otherwise
	 */	
	public boolean isIncludingEmptyFolders()
	{
		return _includeEmptyFolders;
	}	
	
	/**
	 * Sets how objects whose type is not supported by the export operation
	 * are handled.  
	 * This flag will only have an affect if set prior to populating the tree.
	 * @param ignore true if unsupported items are skipped,
	 * false if they cause an IllegalStateException
	 */
	public void setIncludeUnknownTypes(boolean ignore)
	{
		_includeUnknownTypes = ignore;
	}

	/**
	 * Enables or disables the tree from retrieving objects that have a dependency
	 * to the selected item.
	 * This flag will only have an affect if set prior to populating the tree.
	 * @param include  true if dependent objects will be retrieved and included 
	 * in the export tree, false otherwise
	 */
	public void setIncludeDependencies(boolean include)
	{
		_includeDependencies = include;
	}	
	
	/**
	 * Returns the list of metadata filters used to populate the
	 * export tree.
	 * @return array of MetadataFilterInterface objects
	 */
	public MetadataFilterInterface[] getFilters()
	{
		return _filters;
	}
	
	/**
	 * Sets the MetadataFilterInterface objects that identify
	 * specific object types that should be retrieved for
	 * root folder objects.  This method must be called before populating
	 * the tree if you have no intentions of using all supported transportable 
	 * types.
	 * @param filters array of MetadataFilterInterface objects
	 */
	public void setFilters(MetadataFilterInterface[] filters)
	{
		TypeInterface[] availableTypes = _exportOperation.getUserDefinedSupportedTypes();
		
		if (availableTypes != null)
		{
			// Always add default object type filter
			if (filters == null)
			{
				_filters = new MetadataFilterInterface[1];
				_filters[0] = new ObjectTypeFilter(availableTypes, true);
			}
			else
			{
				// Locate the object type filter
				ObjectTypeFilter filter = getObjectTypeFilter(filters);				
				if (filter != null) {
					// Check if the filter is indicating that empty folders should be included
					boolean includeFolders = filter.isIncludingEmptyFolders();
					setIncludeEmptyFolders(includeFolders);

					// Use the supplied filter as is				
					_filters = filters;
				}
				else {
					// Add the filter
					int newLength = filters.length + 1;
					MetadataFilterInterface[] newFilters = new MetadataFilterInterface[newLength];
					System.arraycopy(filters, 0, newFilters, 0, filters.length);
									
					ObjectTypeFilter typeFilter = new ObjectTypeFilter(availableTypes, true);
					newFilters[newLength - 1] = typeFilter;

					_filters = newFilters;
				}				
			}			
		}
		else
		{
			// With no user-defined types the filters are used as given, and they may be null.
			_filters = filters;
			
			// Check if the filter is indicating that empty folders should be included
			ObjectTypeFilter filter = getObjectTypeFilter(filters);	
			if (filter != null) {
				// The value is "including" despite the variable name, which matches the other
				// branch.
				boolean excludeFolders = filter.isIncludingEmptyFolders();
				setIncludeEmptyFolders(excludeFolders);
			}
		}
		
		if (_filters != null && _filters.length > 0)
		{
			for (int i=0; i < _filters.length; i++)
			{
				MetadataFilterInterface filter = _filters[i];
				String desc = filter.getFilterDescription();
				// Only non-empty descriptions are logged, one line per filter.
				if (desc != null && desc.length() > 0)
					_exportOperation.getLogger().info(desc);
			}
		}
	}	

	/**
	 * Helper method for retrieving the object type filter.
	 * If the filters are null or the object type filter could not be found,
	 * null will be returned.
	 * @param filters
	 * @return null if parameter is null
	 * @return null if object type filter is not found
	 */
	private ObjectTypeFilter getObjectTypeFilter(MetadataFilterInterface[] filters) 
	{	
		if (filters == null) {
			return null;
		}
		for (int i = 0; i < filters.length; i++) 
		{
			MetadataFilterInterface filter = filters[i];
			if (filter instanceof ObjectTypeFilter) {
				return (ObjectTypeFilter) filter;
			}
		}
		return null;
	}
		
	/**
	 * Returns the list of objects that were retrieved as dependencies
	 * during export population.  If the <code>setIncludeDependencies</code> method
	 * was invoked with the value false, this method will always
	 * return null.
	 * @return List of objects retrieved as dependencies	
	 */
	public List getDependencies()
	{
		return _dependenciesList;
	}
	
	/**
	 * Set internal variable indicating if the tree export
	 * is allowed to be based on a single folder.
	 * @param allow
	 */
	public void allowExportOfSingleFolder(boolean allow)
	{
		_allowFolderExport = allow;
	}		

	/**
	 * Returns a Map of objects that were not added to
	 * the metadata export tree because their names matched
	 * items already added in the same directory.
	 * @return Map contraining the duplicate items.    
	 * The map key is the object's Id, the value is the
	 * ExportItemInterface that wasn't added to the
	 * export tree.
	 */	
	public Map getDuplicateObjectMap()
	{
		return _duplicateNameMap;
	}
	
	/**
	 * Sets a flag indicating if searching for objects should be performed
	 * in the "Projects" repository only.
	 * @param search true for searching in Projects repository only, false otherwise
	 */
	public void searchInProjectRepositoryOnly (boolean search) 
	{
		_searchInProjectOnly = search;
	}
	
	/**
	 * Populates the metadata export tree from the specified
	 * software component.  The <code>setFilters</code> method is invoked before
	 * calling this method if particular object types or items are to be excluded.
	 * The <code>setIncludeEmptyFolders</code> method can be invoked to specify whether
	 * empty folders are added to the tree.
	 *  
	 * @param sc
	 * @throws MdException if MdObject retrieval method fails
	 * @throws RemoteException if metadata server call fails
	 */
	public void populateTree(SoftwareComponent sc)
		throws MdException, RemoteException
	{
		_rootNode = new MetadataExportNode("SAS Folders");
		
		// The "SoftwareTrees" entry of the returned map holds the list of Tree data
		Map rootFoldersMap = BIPTreeUtil.loadRootFolders(_exportOperation.getMetadataFactory(), sc.getId());
		List rootFolders = (List)rootFoldersMap.get("SoftwareTrees");
		// An empty or missing "SoftwareTrees" list leaves a root node with no children.
		if (rootFolders != null && rootFolders.size() > 0)
		{
			Collections.sort(rootFolders, _treeComparator);
			
			int length = rootFolders.size();			
			for (int i=0; i < length; i++)
			{
				Map rootFolder = (Map)rootFolders.get(i);
				String name = (String)rootFolder.get("Name");
				String id = (String)rootFolder.get("Id");
				String publicType = (String)rootFolder.get("PublicType");
						
				SimpleLogicalObjectInterface folder = createSimpleLogicalObject(name, id, publicType);      
				populateFolder(folder, _rootNode);
			}      
		}

		// This overload never adds dependencies, even when _includeDependencies is set.
		if (!_includeEmptyFolders)
			pruneChildNodes();
	}

	/**
	 * Populates the metadata export tree from a specific directory tree.
	 *  
	 * @param tree directory root
	 * @throws MdException if MdObject retrieval method fails
	 * @throws RemoteException if metadata server call fails
	 */
	public void populateTree(Tree tree)
		throws MdException, RemoteException
	{
		String publicType = tree.getPublicType();
		// Only a plain "Folder" tree is accepted here; root folders use the SoftwareComponent
		// overload.
		if (!"Folder".equals(publicType))
			throw new IllegalStateException(RB.getStringResource("MetadataExportTree.MissingPublicType.txt"));	
		
		SimpleLogicalObjectInterface folder = createSimpleLogicalObject(tree.getName(), 
			tree.getId(), 
			publicType);      
		
		// The root node will be set based on the folder identified here.
		populateFolder(folder, null);	
		
		// Prune any childless nodes that are currently in the tree
		if (!_includeEmptyFolders)
			pruneChildNodes();	

		// Retrieve any/all dependencies for the exported objects
		if (_includeDependencies)
			includeDependentObjects();			
	}
	
	/**
	 * Populates the metadata export tree from a collection of SimpleLogicalObjectInterface.
	 * @param selectedObjects array of SimpleLogicalObjectInterface
	 * @throws MdException if MdObject retrieval method fails
	 * @throws RemoteException if metadata server call fails
	 */
	public void populateTree(SimpleLogicalObjectInterface[] selectedObjects)
		throws MdException, RemoteException
	{
		boolean foldersExist = false;
		// Flag indicating if the exported object is the root folder.  If it is, 
		// its member trees will become the root folders and added independently to 
		// the root node, and no dependencies are retrieved.
		boolean exportingRoot = false;

		if (selectedObjects != null)
		{
			int length = selectedObjects.length; 
			// A single object is handled on its own only if the export tree
			// is allowed to be based on a single folder.
			if (length == 1 && _allowFolderExport)
			{
				SimpleLogicalObjectInterface logicalObject = selectedObjects[0];
				String pType = logicalObject.getTypeInterface().getPublicType();
				// If the single object is the root folder, all software trees
				// of the selected component are added to the root node of the
				// export tree.
				if ("RootFolder".equals(pType))	
				{
					exportingRoot = true;
					_rootNode = new MetadataExportNode("SAS Folders");						
					Map rootFoldersMap = BIPTreeUtil.loadRootFolders(_exportOperation.getMetadataFactory(),
							logicalObject.getID());
					List rootFolders = (List)rootFoldersMap.get("SoftwareTrees");
					// This assumes "SoftwareTrees" is present. Unlike
					// populateTree(SoftwareComponent), there is no null check here, and the list
					// is not sorted.
					for (int i=0; i < rootFolders.size(); i++)
					{
						Map rootFolder = (Map)rootFolders.get(i);
						String name = (String)rootFolder.get("Name");
						String id = (String)rootFolder.get("Id");
						String publicType = (String)rootFolder.get("PublicType");
								
						SimpleLogicalObjectInterface folder = createSimpleLogicalObject(name, id, publicType);
						populateFolder(folder, _rootNode);
					}					
				}
				// A single folder becomes the root of the tree
				else if ("Folder".equals(pType))				
					populateFolder(logicalObject, null);				
				// Any other single object is placed under a root node
				// named "ROOT", using the object's path on the server.
				else
				{
					_rootNode = new MetadataExportNode("ROOT");
					String[] sourcePath = BIPTreeUtil.getObjectPathFromServer(_exportOperation.getStore(),
						logicalObject.getID(),
						logicalObject.getTypeInterface().getMetadataType());
					parseFolderMember(_rootNode, logicalObject, sourcePath);
				}
			}
			else // Multiple objects
			{ 
				// Place the Trees at the front of the array
				// -- this is important in case metadata members are included
				// in the tree and also part of its own Tree structure. By
				// processing Trees first, we can catch the duplicates as
				// we parse the more specific members of the array.
				if (selectedObjects.length > 1)
					Arrays.sort(selectedObjects, new ObjectTypeSorter());		

				// Default processing for multiple objects -- This method 
				// will add all items under a generic "ROOT" node
				_rootNode = new MetadataExportNode("ROOT");				
				for (int index = 0; index < length ; index++)
				{
					SimpleLogicalObjectInterface item = selectedObjects[index];
					String id = item.getID();
					String publicType = item.getTypeInterface().getPublicType();
					
					// The ID cache check skips any object that an earlier folder walk already
					// added. This only works because ObjectTypeSorter places folders first.
					if ("Folder".equals(publicType) && !_objectIDCache.contains(id))
					{
						SimpleLogicalObjectInterface logicalObject = selectedObjects[index];
						populateFolder(logicalObject, _rootNode);				
						foldersExist = true;
					}
					else if (!_objectIDCache.contains(id))
					{
						String[] sourcePath = BIPTreeUtil.getObjectPathFromServer(_exportOperation.getStore(),
								item.getID(), item.getTypeInterface().getMetadataType());
						parseFolderMember(_rootNode, item, sourcePath);
					}   		
				}   				
			}
		}
		
		// When folders were selected the tree is pruned even if empty folders are included. The
		// duplicates that folder walks produce still have to be removed, and pruneChildren removes
		// empty folders only when _includeEmptyFolders is false.
		if (!_includeEmptyFolders || foldersExist)
			pruneChildNodes();
			
		// Dependencies are skipped for a root-folder export, since the whole folder tree is
		// already included.
		if (!exportingRoot && _includeDependencies)
			includeDependentObjects();			
	}
	
//	 --------------------------------------------------------------------------------
	// Private methods
	
	private void populateFolder(SimpleLogicalObjectInterface logicalObject, 
			MetadataNodeInterface rootNode) throws MdException, RemoteException
	{	
		String type = logicalObject.getTypeInterface().getPublicType();
		// Non-folder objects passed in here are ignored without error.
		if ("Folder".equals(type))
		{			
			String id = logicalObject.getID();
			String [] path = BIPTreeUtil.getObjectPathFromServer(_exportOperation.getStore(),
						id, "Tree");	
			Map treeMap;
			// The project-only search filters by the user-defined supported types and ignores
			// _filters.
			if (_searchInProjectOnly)
				// Search only the Projects repository
				treeMap = BIPTreeUtil.loadObjectsUnderFolderProjectOnly(_exportOperation.getMetadataFactory(), 
				   id, _exportOperation.getUserDefinedSupportedTypes(), true);				
			else // default behavior   						
				treeMap = BIPTreeUtil.loadObjectsUnderFolder(_exportOperation.getMetadataFactory(), 
					id, _filters);
			parseFolder(rootNode, treeMap, path);
		}
	}	
		
	// Builds the tree structure for the folder with the specified root
	private void parseFolder(MetadataNodeInterface parentNode, Map tree, String[] sourcePath)
	{
		String publicType = (String)tree.get("PublicType");    
		if (publicType != null && publicType.equalsIgnoreCase("Folder"))
		{
			String name = (String)tree.get("Name");
			String id = (String)tree.get("Id");
			MetadataNodeInterface node = new MetadataExportNode(name, id, publicType, sourcePath);
			// Add logical object id to object ID cache			
			cacheObjectID(id);
			
			// The first folder parsed while _rootNode is null becomes the root itself. This is why
			// populateFolder is passed a null parent in the single-folder paths; parentNode is
			// never used for that first folder.
			if (_rootNode == null)
				_rootNode = node;
			else
				parentNode.addChild(node);
			
			// Children get the parent's path with the folder's own name appended, so every member
			// carries its full source path.
			String[] startingPath = BIPTreeUtil.getFolderPathWithName(name, sourcePath);
					
			// Walk Sub Trees and add folders if necessary
			List subtrees = (List)tree.get("SubTrees");
			if (subtrees != null)
			{
				Collections.sort(subtrees, _treeComparator);
				int treesize = subtrees.size();
				for (int i=0; i < treesize; i++)
				{
					Map subtree = (Map)subtrees.get(i);
					parseFolder(node, subtree, startingPath);				
				}
			}     
			
			// Walk Members and add to tree
			List members = (List)tree.get("Members");
			if (members != null && members.size() > 0)
			{
				Collections.sort(members, _treeComparator);
				int membersize = members.size();
				for (int i=0; i < membersize; i++)
				{
					Map member = (Map)members.get(i);
					parseFolderMember(node, member, startingPath);
				}      
			}
		}
	}	
	
	private void parseFolderMember(MetadataNodeInterface parentNode, 
		Map member, 
		String[] sourcePath)
	{
		String id = (String)member.get("Id");
		String objectName = (String)member.get("Name");
		String publicType = (String)member.get("PublicType");
		
		parseFolderMember(parentNode, objectName, publicType, id, sourcePath);
	}
	
	private void parseFolderMember(MetadataNodeInterface parentNode, 
		SimpleLogicalObjectInterface logicalObject, 
		String[] sourcePath)
	{
		String id = logicalObject.getID();
		String objectName = logicalObject.getName();
		String publicType = logicalObject.getTypeInterface().getPublicType();
		
		parseFolderMember(parentNode, objectName, publicType, id, sourcePath);
	}
	
	private void parseFolderMember(MetadataNodeInterface parentNode, 
		String objectName, 
		String publicType, 
		String id,
		String[] path)
	{
		// Create node with Publictype, Id, and name interpreted as PromotionItem
		if (objectName == null || publicType == null)
			return;

		// Unsupported types are dropped silently unless _includeUnknownTypes is false, in which
		// case the whole population stops with an IllegalStateException.
		if (_exportOperation.isTypeSupported(publicType))
		{
			MetadataNodeInterface node = new MetadataExportNode(objectName, id, publicType, path);
			SimpleLogicalObjectInterface promotionItem = node.getPromotionItem();
			// Add object ID to cache
			cacheObjectID(id);

			// Unless the export tree is used for change management, object
			// names must be unique under the parent node.  Duplicates are
			// logged in the duplicate map so the other objects can still
			// be processed.
			if (!_exportOperation.isUsedForChangeManagement())
			{			
				// If objects names are unique for the specified parent node, then
				// add the new export node as a child to the parent node.
				// If the names are not unique, cache as a duplicate.
				if (!MetadataTreeUtil.isUnique(parentNode, objectName, publicType))
				{
					// A duplicate whose export item is null is neither added to the tree nor
					// recorded.
					if (promotionItem != null)				
						addObjectToDuplicateNameMap(promotionItem);
				}
				else
					parentNode.addChild(node);				
			}
			else // Export operation is used in Change Management Export
				parentNode.addChild(node);			
		}
		else if (!_includeUnknownTypes)
		{
			String msg = Message.format(RB.getResources(), "MetadataExportTree.CannotCopyUnknown.fmt.txt", 
			    BIPTreeUtil.pathToString(path));
			throw new IllegalStateException(msg);
		}    
	}
	
	private void cacheObjectID(String objectID)
	{
		if (_objectIDCache != null)
			_objectIDCache.add (objectID);
	}
	
	private void pruneChildNodes()
	{
		MetadataNodeInterface node = _rootNode;
		if (node == null)
			return;

		// Only the root's direct children are sorted here, shallowest first and then by name.
		// Deeper lists are pruned in their existing order, which parseFolder has already sorted by
		// name.
		List children = new ArrayList(node.getChildCount());
		children.addAll (node.getChildren());
		Collections.sort (children, new ChildSorter());
		
		// Recursively walk children and compare with cache to find duplicates
		pruneChildren(node, children, new HashSet());
	}
	
	private void pruneChildren(MetadataNodeInterface node, List childrenList, Set nodeCache)
	{
		// Pruning is skipped when the children list is null, so a node whose getChildren() returns
		// null is never removed as an empty folder.
		if (childrenList != null)
		{
			// The loop runs over an array copy because removeChild on this node changes the list
			// that getChildren() returned.
			Object[] children = childrenList.toArray();
			int numChildren = children.length;
			for (int i=0; i < numChildren; i++)
			{
				// If there is a duplicate, remove the child from the parent node.  
				// The child will remain in the deeper directories.
				MetadataNodeInterface childNode = (MetadataNodeInterface)children[i];
				String objectID = childNode.getObjectID();
				// The same object ID is kept once, at the first place it is visited. With the
				// ChildSorter order that is usually the shallower entry, and any later copy is
				// removed from its parent.
				if (nodeCache.contains(objectID))
					node.removeChild(childNode);
				else
					nodeCache.add(objectID);			
					
				if (childNode.isFolder())
					pruneChildren(childNode, childNode.getChildren(), nodeCache);							
			}
			
			// If the tree does not include empty folders, remove node from parent if
			// it has no child nodes
			if (!_includeEmptyFolders && node.getChildCount() == 0)
			{
				MetadataNodeInterface parent = node.getParent();
				if (parent != null)
					parent.removeChild(node);
			}
		}
	}
	
	private void loadPromotionItems(MetadataNodeInterface node)
	{
		if (node == null)
			return;    		
		// The root's own item is added here, and each child's item is added in the loop below. A
		// folder's item is then offered again when it recurses, and the contains check in
		// addObjectToMap keeps it to a single entry.
		if (node.getPromotionItem() != null)
			addObjectToMap(node.getPromotionItem());
		
		List children = node.getChildren();
		if (children == null)
			return;

		Iterator iter = children.iterator();
		while (iter.hasNext())
		{
			MetadataNodeInterface childNode = (MetadataNodeInterface)iter.next();

			if (childNode.getPromotionItem() != null)  
				addObjectToMap(childNode.getPromotionItem());
    		
			if (childNode.isFolder())
				loadPromotionItems(childNode); 
		}
	}
	
	private void addObjectToMap(SimpleLogicalObjectInterface logicalObject)
	{
		String logicalType = logicalObject.getTypeInterface().getPublicType();  		
		List items = (List)_selectedObjects.get(logicalType);
		if (items == null)
		{
			items = new ArrayList();
			_selectedObjects.put(logicalType, items);
		}
		// Reference or equals-based duplicates of the same item are stored only once per type
		// list.
		if (!items.contains(logicalObject))
			items.add(logicalObject);    		
	}
	
	private void addObjectToDuplicateNameMap(SimpleLogicalObjectInterface exportItem)
	{
		// If the duplicate item to be added is not an export item, don't add
		// it to the duplicate map
		if (_duplicateNameMap == null)
			_duplicateNameMap = new LinkedHashMap();
		// The map is created even when nothing is put into it, so getDuplicateObjectMap returns
		// null only if no duplicate was ever seen.
		if (exportItem instanceof ExportItemInterface)
		  	_duplicateNameMap.put(exportItem.getID(), exportItem);
	}
	
	// Helper method to create a simple logical object from the elements of another object
	private SimpleLogicalObjectInterface createSimpleLogicalObject(String name, String id, String type)
	{
		// Ensure the object's type is within the supported object types
		TypeInterface ti = _exportOperation.getTransportableType(type);	  	
	  	// This returns null for types that are not transportable. populateFolder would then throw
	  	// NullPointerException on that null, so root folders of unsupported types are not guarded.
	  	return (ti == null) ? null : new SimpleLogicalObject(name, id, ti);
	}	

	// Iterates through the objects within the export tree and performs
	// a dependency search for every exported object.  If a dependent
	// object has not already been included in the export node list, it
	// will be added and dependencies will be retrieved on its related 
	// items.  
	private void includeDependentObjects()
	{
		// Without a tree root there are no objects to search
		if (_rootNode == null)
			return;
		
		Log log = _exportOperation.getLogger();
		log.info(RB.getStringResource("MetadataExportTree.RetrieveDependencies.txt"));
		
		List dependentObjectsList = new ArrayList();
		// The search works on a copy, so IDs of dependencies added here do not go into
		// _objectIDCache.
		List objectCache = new ArrayList(_objectIDCache);
		// This call builds _selectedObjects at this point if it has not been built yet. The loop
		// below then walks its key set, while addObjectToMap is deferred until after the loop so
		// the map is not changed during iteration.
		Map promotionItems = getPromotionItems();						
		Iterator typeIter = promotionItems.keySet().iterator();
		while (typeIter.hasNext())
		{
			String publicType = (String)typeIter.next();
			// Folders are not searched for dependent objects
			if (!"Folder".equalsIgnoreCase(publicType))
			{
				List items = (List)promotionItems.get(publicType);				    		
				Iterator itemIter = items.iterator();
				while (itemIter.hasNext())
				{
					// The cast assumes createExportItem always returns ExportItemInterface items.
					// A different item type would throw ClassCastException at this point.
					ExportItemInterface exportItem = (ExportItemInterface)itemIter.next();
					if (!objectCache.contains(exportItem.getID()))
						objectCache.add(exportItem.getID());
					retrieveDependencies(exportItem, dependentObjectsList, objectCache);
				}
			}
		}
		
		if (dependentObjectsList.size() > 0)
		{
			Iterator iter = dependentObjectsList.iterator();
			while (iter.hasNext())
			{
				ExportItemInterface exportItem = (ExportItemInterface)iter.next();
				addObjectToMap(exportItem);
			}
			_dependenciesList = new ArrayList(dependentObjectsList);			
		}
	}
		
	// Helper method to retrieve dependent objects for a given source object.
	// Each newly added dependency is searched for its own dependencies in turn.
	private void retrieveDependencies(ExportItemInterface exportItem, List dependentObjectsList, List objectCache) 
	{
		if (exportItem instanceof RelatedObjectsInterface)
		{
			try
			{			
				Log log = _exportOperation.getLogger();
				if (log.isDebugEnabled())
					log.debug("Retrieving dependencies for \"" + exportItem.toString() + "\"");
				
				// The argument 0 is passed to getRelatedObjects as it stands.
				List relatedItems = ((RelatedObjectsInterface)exportItem).getRelatedObjects(0);
				if (relatedItems != null && relatedItems.size() > 0)
				{	    				  					
					Iterator iter = relatedItems.iterator();
					while (iter.hasNext())
					{
						Object item = iter.next();
						if (!(item instanceof SimpleLogicalObjectInterface))
							continue;
										
						SimpleLogicalObjectInterface logicalObject = (SimpleLogicalObjectInterface)item;
						String id = logicalObject.getID();

						// Skip dependencies that are already in the object cache
						if (objectCache.contains(id))
							continue;
						
						TypeInterface type = logicalObject.getTypeInterface();
						if (type == null)
							continue;
						
						String pt = type.getPublicType();
						if (!_exportOperation.isTypeSupported(type.getPublicType()) 
								|| !PromotionUtil.isTypeContainedByFolder(pt))
							continue;
						
						String name = logicalObject.getName();
						String[] path = BIPTreeUtil.getObjectPathFromServer(_exportOperation.getStore(), 
							id, type.getMetadataType());

						MetadataNodeInterface node = new MetadataExportNode (name, id, pt, path);							
						if (node.getPromotionItem() != null)
						{
							ExportItemInterface ei = (ExportItemInterface)node.getPromotionItem();
							// If the object's name is unique under the root node, add it
							// as a child of the root node, then retrieve the dependencies
							// for the object.  If an object is not unique, it is cached
							// as a duplicate, not included in the object cache and
							// does not have dependencies retrieved.
							if (!MetadataTreeUtil.isUnique(_rootNode, name, pt))
								addObjectToDuplicateNameMap(ei);
							else
							{
								_rootNode.addChild(node);
								dependentObjectsList.add(ei);
								objectCache.add(id);							
								// Recursion depth grows with the length of the dependency chain.
								retrieveDependencies(ei, dependentObjectsList, objectCache);	
							}						
						}
					}
				}		  				
			}
			catch (Exception e)
			{
				Log log = _exportOperation.getLogger();
				String type = exportItem.getTypeInterface().getDisplayType();
				String msg = Message.format(RB.getResources(), 
					"MetadataExportTree.DependencyFailure.fmt.txt", 
						type, exportItem);
				log.warn(msg);
				if (log.isDebugEnabled())
					log.debug("Error retrieving dependencies", e);
			}  				
		}  			
	}	
	// --------------------------------------------------------------------------------
	// ExportTreeComparator class
	
	class ExportTreeComparator implements Comparator
	{
		public int compare(Object obj1, Object obj2)
		{
			Map map1 = (Map)obj1;
			Map map2 = (Map)obj2;
			
			String name1 = (String)map1.get("Name");
			String name2 = (String)map2.get("Name");
			// A null name compares equal to everything, so the ordering of unnamed entries is not
			// consistent.
			return (name1 == null || name2 == null) ? 0 : name1.compareToIgnoreCase(name2);   
		}
	}

	// --------------------------------------------------------------------------------
	// ObjectTypeSorter Class
	// Puts all Tree types at the front of the array
	
	class ObjectTypeSorter implements Comparator
	{
		public int compare(Object obj1, Object obj2)
		{
			SimpleLogicalObjectInterface publicObject1 = (SimpleLogicalObjectInterface)obj1;
			SimpleLogicalObjectInterface publicObject2 = (SimpleLogicalObjectInterface)obj2;
			
			String type1 = publicObject1.getTypeInterface().getPublicType();
			String type2 = publicObject2.getTypeInterface().getPublicType();
			
			// When both objects are folders, -1 is returned in both directions. That breaks the
			// comparator contract, so the order among folders is not defined, but folders still
			// come before everything else.
			if ("Folder".equalsIgnoreCase(type1)) 
				return -1;
			else if ("Folder".equalsIgnoreCase(type2))
				return 1;
			else
				return (type1 == null || type2 == null) ? 0 : type1.compareToIgnoreCase(type2);   
		}
	}

	// --------------------------------------------------------------------------------
	// ChildSorter Class
	// Child nodes should be sorted first by level (nested deeper in the
	// node structure) and then by object name.
	
	class ChildSorter implements Comparator
	{
		public int compare(Object obj1, Object obj2)
		{
			MetadataNodeInterface node1 = (MetadataNodeInterface)obj1;
			MetadataNodeInterface node2 = (MetadataNodeInterface)obj2;
			
			int level1 = node1.getLevel();
			int level2 = node2.getLevel();
			
			// Nodes at the same level are ordered by name, case-insensitively. A shallower node
			// sorts first, so it wins the duplicate check in pruneChildren.
			if (level1 == level2)
			{
				String name1 = node1.getName();
				String name2 = node2.getName();
				return (name1 == null || name2 == null) ? 0 : name1.compareToIgnoreCase(name2);   			
			}
			else 
				return (level1 < level2) ? -1 : 1;
		}
	}

	// --------------------------------------------------------------------------------
	// MetadataExportNode class

	class MetadataExportNode extends MetadataNode
	{
		public MetadataExportNode(String name)
		{
			// Structural nodes such as "SAS Folders" and "ROOT" have no ID and no promotion item.
			super(name, null);
		}		
		
		public MetadataExportNode(String name, String id, String publicType, String[] path)
		{
			super(name, publicType, id);			
			// The promotion item may be null for types the operation cannot export. Callers check
			// for this before using it.
			_promotionItem = _exportOperation.createExportItem(name, publicType, id);		    	
			// Record the source path on default export items
			if (_promotionItem instanceof DefaultExportItem)
				((DefaultExportItem)_promotionItem).setSourcePath(path);			
		}
	  
		public String[] getPath()
		{	    
			// The path exists only when there is an item. The cast assumes createExportItem
			// returns an ExportItemInterface.
			return (_promotionItem == null) ? null : ((ExportItemInterface)_promotionItem).getSourcePath();
		}
	}
}
