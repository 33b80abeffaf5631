package com.ralnoro.metadata.promotion;

import com.ralnoro.services.ServiceException;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This abstract class operates as a basis for implementing the mapping functionality 
 * for the metadata.
 */
public abstract class AbstractMetadataManager {
	protected static final String CONNECTIONS_FILE = "ConnectionMapping.xml";
	
	// Supported XML tag names for Deploy Metadata XML string 

	/**
	 * Tag identifying the start of a connection mapping.
	 */
	protected static final String TAG_CONNECTION_MAPPING = "ConnectionMapping";

	/**
	 * Tag identifying the start of an Extract Metadata export.
	 */
	protected static final String TAG_EXTRACTMETADATA = "ExtractMetadata";
	
	/**
	 * Tag identifying the start of a Deploy Metadata export.
	 */
	protected static final String TAG_DEPLOYMETADATA = "DeployMetadata";

	/**
	 * Tag identifying the start of the map section of a Deploy Metadata export.
	 */
	protected static final String TAG_DEPLOYMAP = "DeployMap";

	/**
	 * Tag identifying the start of the objects section of a Deploy Metadata export.
	 */
	protected static final String TAG_OBJECTS = "Objects";

	/**
	 * Tag identifying the start of a list of nested objects.
	 */
	protected static final String TAG_NESTED = "Nested";
	
	/**
	 * Tag identifying the start of a list of connections.
	 */
	protected static final String TAG_CONNECTIONS = "Connections";

	/**
	 * Tag identifying the start of the list of repositories.
	 */
	protected static final String TAG_REPOSMAP = "ReposMap";

	/**
	 * Tag identifying the start of a list of substitutions.
	 */
	protected static final String TAG_SUBSTITUTIONS = "Substitutions";

	/**
	 * Tag identifying the start of an object's metadata.
	 */
	protected static final String TAG_METADATA = "Metadata";

	/**
	 * Tag identifying the start of an an object's search expression.
	 */
	protected static final String TAG_SEARCH = "Search";
	
	/**
	 * Tag identifying a user property.
	 */
	protected static final String TAG_PROPERTY = "UserProperty";

	/**
	 * Tag attribute representing an object's ID.
	 */
	public static final String ATTRIBUTE_ID = "Id";

	/**
	 * Tag attribute representing an object's associated source ID.
	 */
	public static final String ATTRIBUTE_SOURCE_ID = "Source_Id";

	/**
	 * Tag attribute representing an object's name.
	 */
	public static final String ATTRIBUTE_NAME = "Name";

	/**
	 * Tag attribute representing an object's description.
	 */
	public static final String ATTRIBUTE_DESC = "Desc";

	/**
	 * Tag attribute representing the type of object.
	 */
	public static final String ATTRIBUTE_TYPE = "Type";

	/**
	 * Tag attribute representing an object's target ID.
	 */
	public static final String ATTRIBUTE_DEPLOY_ID = "Deploy_Id";

	/**
	 * Tag attribute representing an object's target name to match before creating.
	 */
	public static final String ATTRIBUTE_DEPLOY_NAME = "Deploy_Name";

	/**
	 * Tag attribute representing the action to be performed during deployment.
	 */
	public static final String ATTRIBUTE_DEPLOYACTION = "Deploy_Action";

	/**
	 * Tag attribute representing how this object should be searched for.
	 */
	public static final String ATTRIBUTE_SEARCH = "Search";

	/**
	 * Tag attribute representing action for how this object should have
	 * it's connections handled.
	 */
	public static final String ATTRIBUTE_CONNECTACTION = "ConnectionAction";
	
	/**
	 * Tag attribute index into the top level objects tag list.
	 */
	public static final String ATTRIBUTE_TOPLEVELID = "TLObjN";

	/**
	 * Tag attribute index into the top level objects tag list for what 
	 * objects this object uses.
	 */
	public static final String ATTRIBUTE_DIRECTCONNECTIONS = "DirTLObjN";

	/**
	 * Tag attribute representing the export template used to generate the object's MDEX.
	 */
	public static final String ATTRIBUTE_TEMPLATENAME = "ExtractTemplate";

	/**
	 * Tag attribute representing the object's usage version.
	 */
	public static final String ATTRIBUTE_USAGEVERSION = "UsageVersion";

	/**
	 * Tag attribute representing the object's public type.
	 */
	public static final String ATTRIBUTE_PUBLICTYPE = "PublicType";

	/**
	 * Tag attribute representing the object's automap result.
	 */
	public static final String ATTRIBUTE_AUTOMAP = "AutoMap";

	/**
	 * The automap result value if the object was successfully mapped to an
	 * existing object on the server.
	 */
	public static final String ATTRIBUTE_AUTOMAP_VALUE = "Y";
	
	/**
	 * The automap result value if the object name/description/path
	 * are identical to an existing object but the type is different.
	 */
	public static final String ATTRIBUTE_AUTOMAP_CONFLICT = "conflict";

	/**
	 * Tag attribute representing an object's key.
	 */
	public static final String ATTRIBUTE_KEY = "Key";

	/**
	 * Tag attribute representing an object's value.
	 */
	public static final String ATTRIBUTE_VALUE = "Value";

	/**
	 * Tag attribute representing an account's path.
	 */
	public static final String ATTRIBUTE_PATH = "Path";
	
	/**
	 * Tag attribute representing an account's active status.
	 */
	public static final String ATTRIBUTE_ACTIVE = "Active";

	/**
	 * Tag attribute representing whether an account is directly associated 
	 * to a Profile.
	 */
	public static final String ATTRIBUTE_DIRECT = "Direct";
	
	/** 
	 * Tag attribute representing a property name.
	 */
	public static final String ATTRIBUTE_PROPERTY = "PropertyTag";
	
	// Supported XML values for Deploy Metadata XML string.
	protected static final String VALUE_TRUE = "true";
	protected static final String VALUE_FALSE = "false";
    /**
     * The value used to separate entries within a String list.
     */
    protected static final char LIST_SEPARATOR = ';';
	
     // Supported values for the resolution column data type.
     
    /**
     * Action for an object or usage association that should be ignored.
     */
    protected static final String ACTION_IGNORE = "Ignore";

    /**
     * Action for an usage association where both of the associated objects must
     * resolved prior to the association.
     */
    protected static final String ACTION_OFF = "No";

    /**
     * Action for a connection that should be updated unconditionally; always
     * resolve to the user-specified object.
     */
    protected static final String ACTION_UPDATE = "Update";

    /**
     * Action for usage associations where a reconcile of the data changed
     * should occur.
     */
    protected static final String ACTION_MERGE = "Merge";

    /**
     * Action for an associated object to be deleted during resolution.
     */
	protected static final String ACTION_DELETE = "Delete";
	
	protected PromotionInterface _operation;
	protected ConnectionManagerInterface _connectionManager;
	protected List _promotionItems = null;
	protected Map _repositoryMap;
	private Document _deployMapDocument = null;
	private String _exportXML = null;

	protected Map _repositoryNodeMap;
	protected Map _objectNodeMap;
	protected Map _connectionNodeMap;
	protected List _unsupportedObjectNodeList;
	protected Map _publicObjectMap = null;

	/**
	 * Constructs the object.
	 * @param operation the {@code PromotionInterface}.
	 */
	protected AbstractMetadataManager(PromotionInterface operation) {
		_operation = operation;
	}

	/**
	 * Creates a promotion item with the given parameters.
	 * @param name The name of the metadata object.
	 * @param type The public type of the metadata object.
	 * @param id The ID of the metadata object.
	 * @return the {@code PromotionItemInterface}.
     * @remarks
	 * This method is used when loading items from another system via importing a 
	 * metadata package to ensure the object is created using the valid implementation
	 * class.
	 * 
	 * This object should not be returned by the content handler provider to avoid duplicating
	 * items.
	 * Subclasses should override this method to implement their own version of the promotion item.
	 */
	public abstract PromotionItemInterface createPromotionItem(String name, String type, String id);

	/**
	 * Creates a promotion item with the given parameters.
	 * @param name The name of the metadata object.
	 * @param type The public type of the metadata object.
	 * @param id The ID of the metadata object.
	 * @return the {@code PromotionItemInterface}.
     * @remarks
	 * This method is used when loading items from another system via importing a 
	 * metadata package to ensure the object is created using the valid implementation
	 * class.
	 * 
	 * This object should not be returned by the content handler provider to avoid duplicating
	 * items.
	 * Subclasses should override this method to implement their own version of the nested
	 * objects.
	 */
	public abstract PromotionItemInterface createNestedItem(String name, String type, String id);

	/**
	 * Add the child item to the parent and set the parent on the child item.
	 * @param parentItem the parent promotion item.
	 * @param childItem the child promotion item.
     * @remarks
	 * This method is used when loading an export package from another 
	 * system to resolve the object hierarchy between items and nested items,
	 * and to ensure the appropriate parent item is set on the nested item.
	 * 
	 * Because the nested items may not be immediate children of the parent item,
	 * the parent item for the nested item must be set to the appropriate parent within
	 * the hierarchy.
	 */
    public abstract void setParentItem(PromotionItemInterface parentItem, PromotionItemInterface childItem);

	/**
	 * Performs any promotion-specific steps to read and populate the
	 * connection mappings.
	 * @exception Exception for any errors.
	 */
	protected abstract void readConnections() throws Exception;

	/**
	 * Initializes the Metadata Manager.
	 * @param contents The XML string within the Deploy Metadata section of the Metadata export file.
	 * @exception MetadataPromotionException for any errors.
	 */
	public void initialize(String contents) throws MetadataPromotionException {
		// The connection manager must exist before loadDeployMap runs, because readConnections is
		// called at the end of that load.
		_connectionManager = new ConnectionManager(_operation.getPromotionType());
		setExportXML(contents);
		// Loading fills the repository map, the promotion items and the connections; if the export
		// has no DeployMap section, those fields stay null.
		loadDeployMap();
	}

    /**
     * Gets the source repositories set in the script. The key contains the source repository identifier,
     * and the value contains the destination repository identifier or {@code null}.
     * @return the map of source and destination repository identifiers.
     */
	public Map getRepositoryMap() {
		return _repositoryMap;
	}

	/**
	 * Gets the list of top-level objects contained in the metadata export file.
     * @return the metadata objects.
	 */
	public List getPromotionItems() {
		return _promotionItems;
	}

	/**
	 * Gets the connection manager for the script.
     * @return the connection manager for the script.
	 */
	public ConnectionManagerInterface getConnectionManager() {
		return _connectionManager;
	}
	
	/**
	 * Returns the related objects for the specified objects' connections. The server is not queried as
	 * part of this call so the details reflect what was contained within the export file.
	 * @param promotionItems A list of {@link PromotionItemInterface} containing the objects to be queried.
     * @param template the Extract Template to use for the connection queries.
	 * @return A map of the objects associated having the specified connection relationship.
	 * The map key is an object's identifier and the value contains the associated 
	 * {@link PromotionItemInterface} objects.
	 * @exception MetadataPromotionException for any errors.
	 */
	public Map getAssociationsForObjects(List promotionItems, String template) throws MetadataPromotionException {
		List connections = _connectionManager.getConnections();
		TemplateParser parser = null;
		try {
			 parser = new TemplateParser(promotionItems, getExportXML(), connections);
		     XMLUtil.parseXML(template, parser);
		} catch (Exception e) {
			throw new MetadataPromotionException(e);
		} finally {
		    // The parser is disposed even on failure, so getObjectMap is read after dispose.
		    if (parser != null)
		        parser.dispose();
		}
		// If building the parser fails, the exception is rethrown before this line, so the empty
		// map is returned only when parser is still null without an error.
		return (parser == null) ? new HashMap() : parser.getObjectMap();
	}

	/**
	 * Returns the related objects for the specified object's connections.  The server is not queried as
	 * part of this call so the details reflect what was contained within the export file.
	 * @param promotionItem The {@link PromotionItemInterface} containing the object to be queried.
     * @param template the Extract Template to use for the connection queries.
	 * @return A map of the objects associated having the specified connection relationship.
	 * The map key is an object's identifier and the value contains the associated 
	 * {@link PromotionItemInterface} objects.
	 * @exception MetadataPromotionException for any errors.
	 */
	public Map getAssociationsForObject(PromotionItemInterface promotionItem, String template) throws MetadataPromotionException {
		List list = new ArrayList(1);
		list.add(promotionItem);
		return getAssociationsForObjects(list, template);
	}
	
	/**
	 * Disposes of internal data structures used by the metadata manager.
	 */
	public void dispose() {
		if (_connectionManager != null) {
			((ConnectionManager)_connectionManager).dispose();
			_connectionManager = null;
		}
			
		unloadExportXML();
		unloadDeployMapDocument();
		if (_objectNodeMap != null) {
			_objectNodeMap.clear();
			_objectNodeMap = null;
		}
		if (_repositoryMap != null) {
			_repositoryMap.clear();
			_repositoryMap = null;
		}
		if (_unsupportedObjectNodeList != null) {
			_unsupportedObjectNodeList.clear();
			_unsupportedObjectNodeList = null;
		}
		if (_publicObjectMap != null) {
			_publicObjectMap.clear();
			_publicObjectMap = null;
		}
	}

	/**
	 * Returns the DOM node for the Connections information.
	 * @return The DOM node for the Connections information.
	 */
	protected Node getConnectionsNode() {
        Document deployMap = null;
        try {
            deployMap = getDeployMapDocument();
            if (deployMap == null)
                return null;
            NodeList connectionsList = deployMap.getElementsByTagName(TAG_CONNECTIONS);
            return (connectionsList == null) ? null : connectionsList.item(0);
        } catch (MetadataPromotionException e) {
            // A connections section that cannot be read is treated as absent, so callers see null
            // instead of an exception.
            return null; // if any errors, just treat as if not spec'ed
        }
	}

	private void setExportXML(String xml) {
		_exportXML = xml;
	}
	
	/**
	 * Returns the textual representation of the Deploy Metadata XML string.
	 * @return the String containing the Deploy Metadata XML string.
	 * @exception MetadataPromotionException for any errors.
	 */
	protected String getExportXML() throws MetadataPromotionException {
		// A null string means it was never set or was unloaded, so it is fetched again from the
		// content handler; a handler that returns null becomes an IllegalStateException wrapped as
		// MetadataPromotionException.
		if (_exportXML == null) {
			try {
				if (_operation.getLogger().isDebugEnabled())
					_operation.getLogger().debug("Need to reload export xml string within AbstractMetadataManager");
			    ContentHandler content = (ContentHandler)_operation.getContentHandler();
				_exportXML = content.getMetadataExportFileContents();
				if (_exportXML == null)
					throw new IllegalStateException(RB.getStringResource("AbstractMetadataManager.NoExportXML.txt"));
			} catch (Exception e) {
				throw new MetadataPromotionException(e);
			}
		}
		return _exportXML;
	}

	/**
	 * Unloads the textual representation of the Deploy Metadata XML string.
	 */
	protected void unloadExportXML() {
		_exportXML = null;
	}

	/**
	 * Returns the map document.
	 * @return the {@code Document} reference to the map document.
	 * @exception MetadataPromotionException for any errors.
	 */
	protected Document getDeployMapDocument() throws MetadataPromotionException {
		// Need to parse the map document.
		if (_deployMapDocument == null) {
			// The document is parsed once and cached; unloadDeployMapDocument clears it, and the
			// next call parses the export text again.
			_deployMapDocument = parseDeployMap();			
		}	
		return _deployMapDocument;
	}

	/**
	 * Unloads the map document.
	 */
	protected void unloadDeployMapDocument() {
		_deployMapDocument = null;
	}	

	// Extracts the Map portion and parses it into a document.
	private Document parseDeployMap() throws MetadataPromotionException {
	    String deployMap = getDeployMapContents();
		if (deployMap != null) {
		    try {
				return XMLUtil.parseXML(deployMap);
			} catch (Exception e) {
				throw new MetadataPromotionException(e);
			}
		}
		return null;
	}

	// Returns the contents within the DeployMap section of the export file.
	private String getDeployMapContents() throws MetadataPromotionException {
		String exportXML = getExportXML();
		if (exportXML != null) {
			// lastIndexOf picks the final DeployMap section, so an earlier literal "<DeployMap>"
			// in the export text is skipped; both tags must be present with the end after the
			// start, or no map is parsed.
			int startIndex = exportXML.lastIndexOf("<DeployMap>");
			int endIndex = exportXML.lastIndexOf("</DeployMap>");
			if (startIndex > -1 && endIndex > startIndex) {
				// The end index is moved past the closing tag so the substring is a complete
				// element; for a start at 100 and an end at 400 the result spans 100 to 412.
				return exportXML.substring(startIndex, endIndex + "</DeployMap>".length());
			}
		}
		return null;
	}
	
	// Loads the repository map, promotion items and connections from the map document.
	private void loadDeployMap() throws MetadataPromotionException {
		try {
			Document deployMapDocument = getDeployMapDocument();
			if (deployMapDocument != null) {
			    // Parse out the tags.
				NodeList reposList = deployMapDocument.getElementsByTagName(TAG_REPOSMAP);
				loadRepositoryMap(reposList.item(0));
				NodeList objectsList = deployMapDocument.getElementsByTagName(TAG_OBJECTS);
				loadPromotionItems(objectsList.item(0));
				readConnections();
			}
		} catch (Exception e) {
			throw new MetadataPromotionException(e);
		}
	}

	// Populates the repository map with the specified source and destination repository IDs.
	private void loadRepositoryMap(Node reposNode) {
		// Both maps are rebuilt on every load, so a ReposMap that is missing still leaves empty,
		// non-null maps.
		_repositoryMap = new HashMap(5);
		_repositoryNodeMap = new HashMap(5);
	    if (reposNode != null) {
	        NodeList nodes = reposNode.getChildNodes();
	    	int length = nodes.getLength();
	    	for (int i = 0; i < length; i++) {
	    		Node node = nodes.item(i);
	    		if (node.getNodeType() == Node.ELEMENT_NODE) {
                    NamedNodeMap attributes = node.getAttributes();			        
    				Node idNode = attributes.getNamedItem(ATTRIBUTE_ID);
    				if (idNode != null) {
    				    String reposID = idNode.getNodeValue();
                        // Only source IDs are known from the export; the destination is left null
                        // until it is mapped, and a duplicate ID overwrites the node stored
                        // earlier.
                        _repositoryMap.put(reposID, null);
                        _repositoryNodeMap.put(reposID, node);                        
    				}
    			}
            }
	    }    
	}

	// Populates the list of promotion items.
	private void loadPromotionItems(Node objectsNode) throws ServiceException, RemoteException {
		_objectNodeMap = new HashMap();
	    _promotionItems = new ArrayList();
	    if (objectsNode != null) {
	    	NodeList nodes = objectsNode.getChildNodes();
	        // This map is created only when an Objects section exists; getAssociatedObjects relies
	        // on it being non-null.
	        _publicObjectMap = new HashMap();
	    	int length = nodes.getLength();
			for (int i = 0; i < length; i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
				    // Top-level items without an ID or Name, or with an unsupported type, come
				    // back as null and are dropped.
				    PromotionItemInterface promotionItem = loadPromotionItem(node, true);
				    if (promotionItem != null)
                        _promotionItems.add(promotionItem);
				}
			}
	    }
	}
	
	// This method is used to populate an item tag.
	private PromotionItemInterface loadPromotionItem(Node publicObjectNode, boolean isTopLevel) throws ServiceException, RemoteException {
		NamedNodeMap attributes = publicObjectNode.getAttributes();
		Node idNode = attributes.getNamedItem(ATTRIBUTE_ID);
		Node nameNode = attributes.getNamedItem(ATTRIBUTE_NAME);
		// Both Id and Name are required; a node without either is skipped along with all of its
		// nested items.
		if (idNode == null || nameNode == null)
			return null;
		String type;
		Node publicTypeNode = attributes.getNamedItem(ATTRIBUTE_PUBLICTYPE);
		if (publicTypeNode != null) {
            type = publicTypeNode.getNodeValue();
		} else {
	        // When PublicType is absent, the type is taken from the extract template name, which
	        // by default resolves to null, so the node is skipped.
	        Node templateNode = attributes.getNamedItem(ATTRIBUTE_TEMPLATENAME);
	        if (templateNode == null)
	            return null;
	        type = getPublicTypeFromOlderPackage(templateNode.getNodeValue());
	        if (type == null)
	            return null;
		}
		
        boolean isFolder = "Folder".equalsIgnoreCase(type);
		// At the top level only folders and types that a folder can contain are accepted; nested
		// items have no such limit.
		if (isTopLevel && !isFolder && !PromotionUtil.isTypeContainedByFolder(type)) {
		    return null;
		}
        String id = idNode.getNodeValue();
		String name = nameNode.getNodeValue();
		PromotionItemInterface item = (isTopLevel) ? createPromotionItem(name, type, id) : createNestedItem(name, type, id);
		
	    // An item that is not a DefaultPromotionItem gets no nested items, no attributes and no
	    // map entries; at the top level its node is kept in the unsupported list.
	    if (item != null && item instanceof DefaultPromotionItem) {
			DefaultPromotionItem promotionItem = (DefaultPromotionItem)item;
			// Nested items are loaded before this item's own attributes are read, so each child is
			// attached to its parent first.
			loadNestedItems(publicObjectNode, promotionItem);
			// Values that the item factory has already set take priority over the attributes in
			// the export.
			if (promotionItem.getUsageVersion() == null) {
                Node versionNode = attributes.getNamedItem(ATTRIBUTE_USAGEVERSION);
                if (versionNode != null) {
                    // A UsageVersion value that is not numeric throws NumberFormatException, which
                    // loadDeployMap wraps.
                    double ver = Double.parseDouble(versionNode.getNodeValue());
                    promotionItem.setUsageVersion(UsageVersion.decode(ver));
                }
			}
			
            if (promotionItem.getDescription() == null) {
                Node descNode = attributes.getNamedItem(ATTRIBUTE_DESC);
                if (descNode != null) {
                    promotionItem.setDescription(descNode.getNodeValue());
                }
            }

			// Add the source path only for top-level objects.
            if (isTopLevel && (promotionItem.getSourcePath() == null || promotionItem.getSourcePath().length == 0)) {
			    // The source path is derived from the tree path in the search attribute; objects
			    // without a parent folder (other than folders) are treated as orphaned.
                Node searchNode = attributes.getNamedItem(ATTRIBUTE_SEARCH);
                if (searchNode != null) {
                    String[] sourcePath = null;
                    List folderPath = BIPTreeUtil.getParentFolderList(searchNode.getNodeValue(), isFolder);
                    // Only folders may have an empty parent path; any other object with no parent
                    // folder is marked orphaned and gets the path from
                    // getSourcePathForOrphanedObject.
                    if (folderPath.size() == 0 && !"Folder".equals(type)) {
                        promotionItem.setOrphaned(true);
                        sourcePath = getSourcePathForOrphanedObject();
                    } else {
                        sourcePath = (String[])folderPath.toArray(new String[folderPath.size()]);
                    }
                    promotionItem.setSourcePath(sourcePath);
                }
			}
            // TLObjN indexes are keyed as strings so that DirTLObjN references can be resolved in
            // getAssociatedObjects; nested items that have one are stored in the same map.
            Node indexNode = attributes.getNamedItem(ATTRIBUTE_TOPLEVELID);
            if (indexNode != null) {
                String sID = indexNode.getNodeValue();
                _publicObjectMap.put(sID, promotionItem);
            }
			
			_objectNodeMap.put(id, publicObjectNode);
		} else if (isTopLevel) {
	        if (_unsupportedObjectNodeList == null)
	           _unsupportedObjectNodeList = new ArrayList();
	        _unsupportedObjectNodeList.add(publicObjectNode);
		}
	    return item;
	}
	

	// Loads the nested items for the current object.
	private void loadNestedItems(Node publicObjectNode, PromotionItemInterface parentItem) throws ServiceException, RemoteException {
		NodeList nestedNodeList = publicObjectNode.getChildNodes();
	    if (nestedNodeList != null && nestedNodeList.getLength() > 0) {
	        int length = nestedNodeList.getLength();
	        for (int i = 0; i < length; i++) {
	            Node node = nestedNodeList.item(i);
	            // Only children inside Nested elements are read as nested items, and each is
	            // loaded recursively with isTopLevel set to false.
	            if (node.getNodeType() == Node.ELEMENT_NODE && TAG_NESTED.equalsIgnoreCase(node.getNodeName())) {
    		        NodeList nestedItems = node.getChildNodes();
    		        int nestedLength = nestedItems.getLength();
    		        for (int j = 0; j < nestedLength; j++) {
    		            Node nestedItem = nestedItems.item(j);
    		            if (nestedItem.getNodeType() == Node.ELEMENT_NODE) {
                            PromotionItemInterface childItem = loadPromotionItem(nestedItem, false);
                            if (childItem != null)
                                setParentItem(parentItem, childItem);
    		            }
    		        }
	            }
	        }
	    }
	}
	
	/**
	 * Returns the source path to be used for orphaned objects.
	 * @return the source path or an empty String[] if it is not applicable for the product.
	 */
	protected String[] getSourcePathForOrphanedObject() {
		// Subclasses may supply a product-specific location; the default leaves orphaned objects
		// with an empty path.
		return new String[0];
	}
	
	/**
	 * Returns the public type for the specified template name.
	 * @param templateName the extract template name to query.
	 * @return the public type if it is supported within the promotion, or {@code null} otherwise.
	 * By default this returns {@code null}; subclasses may override it to return the public
	 * type for a matching template name.
	 */
	protected String getPublicTypeFromOlderPackage(String templateName) {
		return null;
	}
	
    // Gets the association for the specified top level object list.
    // Only use the list provided since associations to objects that
    // were not included in the export package should be ignored.
    // The topLevelNumbers String is a list of a top level objects 
    // surrounded by square brackets, or just a single index.
    protected List getAssociatedObjects(String topLevelNumbers) {
        List associatedObjects = new ArrayList();
        if (topLevelNumbers == null)
            return associatedObjects;
        if (topLevelNumbers.indexOf('[') > -1) {
	        // For "[1 3 5]" the text between the brackets is split on spaces and each index is
	        // looked up; a "[" with no "]" throws StringIndexOutOfBoundsException.
	        String s = topLevelNumbers.substring(topLevelNumbers.indexOf('[') + 1, topLevelNumbers.indexOf(']'));
	        StringTokenizer st = new StringTokenizer(s, " ");
	        while (st.hasMoreTokens()) {
	            String token = st.nextToken();
	            // Indexes with no loaded item are silently skipped, so references to objects
	            // outside the package are dropped.
	            PromotionItemInterface item = (PromotionItemInterface)_publicObjectMap.get(token);
	            if (item != null)
	                associatedObjects.add(item);
	        }
        } else {
    	    // Without brackets the whole string is used as one index, for example "4".
    	    PromotionItemInterface item = (PromotionItemInterface)_publicObjectMap.get(topLevelNumbers);
            if (item != null)
                associatedObjects.add(item);
        }
        return associatedObjects;
    }
}
