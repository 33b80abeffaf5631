package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.promotion.connections.SecurityConnectionType;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class manages connections during a promotion operation. It has
 * the ability to automatically create connections when importing objects
 * based on user preferences as well as add new connections during an
 * export based on where the objects are used.
 * 
 * The ConnectionManager is where state information about most of the 
 * connection logic is contained. 
 * 
 */
public class ConnectionManager implements ConnectionManagerInterface,
		ObjectsSelectedListener {

    /**
     * Prefix of the IDs made by generateUniqueID; the counter below supplies the suffix, so the
     * first unknown point gets "_UNKNOWN_0" and the next "_UNKNOWN_1".
     */
    private static final String UNKNOWN_ID = "_UNKNOWN_";
    /**
     * Only ever incremented and never reset, so generated IDs stay distinct for the whole life of
     * this manager, even across dispose.
     */
    private int                 _unknownCounter = 0;
    
    /**
     * Compared with PromotionUtil.IMPORT_TYPE in isConnectionAssociatedToLiveObject; for any other
     * value every point counts as live.
     */
    private int                 _promotionType;
    /**
     * Source ID to connection point. A LinkedHashMap keeps insertion order, and lookups here are
     * case-sensitive, unlike containsConnection, which compares source IDs ignoring case.
     */
    private Map                 _connectionPointMap;
    /**
     * Null until initializeSourceConnections runs, which happens only for auto-map states 1 and 2,
     * so every reader checks it for null first. Keys are connection points and values are the
     * first source connection found for each.
     */
    private Map                 _sourceConnectionCache;
    /**
     * The same points as the map, in creation order; every query and the review loop in
     * resolveConnections walk this list, and removeConnection changes only this list.
     */
    private List                _connectionsList;
    /**
     * Public type to validator array, built lazily by getConnectionValidators and dropped by
     * objectsSelected so that the next validation rebuilds it from the current import items.
     */
    private Map                 _validatorsMap;
    /**
     * Set once, by resolveConnections, the first time a folder or BIP Service point must be
     * reattached after mapping; once it is set, _itemsToReconnect is not replaced again.
     */
    private boolean             _resetFolderConnections = false;
    // import items whose folder connections need to be reconnected
    // after mapping connections.
    private List                _itemsToReconnect;

   
    /**
     * Creates a new ConnectionManager.
     * 
     * @param promotionType The type of promotion being performed. A value
     * of 1 marks an import, for which connections are only considered live
     * if they are associated to items being imported.
     */
    public ConnectionManager(int promotionType) {
        // The source cache, the validators map and the reconnect list stay null here; each is
        // created only by the step that first needs it.
        _promotionType = promotionType;
        _connectionPointMap = new LinkedHashMap();
        _connectionsList = new ArrayList();
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#dispose()
     */
    public void dispose() {
        // Each collection is cleared and then set to null, so after dispose the methods that walk
        // _connectionsList or use the map throw NullPointerException and the manager must not be
        // used again.
        if (_connectionPointMap != null) {
            _connectionPointMap.clear();
            _connectionPointMap = null;
        }
        if (_sourceConnectionCache != null) {
            _sourceConnectionCache.clear();
            _sourceConnectionCache = null;
        }
        if (_connectionsList != null) {
            _connectionsList.clear();
            _connectionsList = null;
        }
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#containsConnection(java.lang.String)
     */
	public boolean containsConnection(String sourceID) {

        // Linear scan that matches the source ID ignoring case; getConnection, by contrast, uses
        // an exact, case-sensitive map lookup, so the two can disagree on IDs that differ only in
        // case.
        for (Iterator iter = _connectionsList.iterator(); iter.hasNext();) {
            ConnectionPointInterface pt = (ConnectionPointInterface) iter.next();
            
            if (pt.getSourceID().equalsIgnoreCase(sourceID)) {
                return true;
            }
        }
        
        return false;
	}
    
    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#createConnection(java.lang.String, java.lang.String, java.lang.String)
     */
    public ConnectionPointInterface createConnection(String metadataType, 
                                                     String id, String name) {
        // A repeated ID returns the point made first, and the name and metadata type passed on the
        // later call are ignored; this keeps exactly one point, and one list entry, per ID.
        if (_connectionPointMap.containsKey(id)) {
            return (ConnectionPointInterface)_connectionPointMap.get(id);
        } else {
            ConnectionPointInterface pt = new ConnectionPoint(name, metadataType, id);
            _connectionPointMap.put(id, pt);
            _connectionsList.add(pt);
            return pt;
        }
    }

    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#createUnknownConnection(java.lang.String, java.lang.String)
     */
    public ConnectionPointInterface createUnknownConnection(String metadataType, 
                                                            String name) {
        // The counter-based ID lets createConnection build a new ConnectionPoint for this call,
        // which both the cast and the unknown flag set below rely on.
        String id = generateUniqueID();
        
        ConnectionPoint pt = (ConnectionPoint)createConnection(metadataType, id, name);
        pt.setUnknownConnection(true);
        
        return pt;
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#getConnection(java.lang.String)
     */
    public ConnectionPointInterface getConnection(String sourceID) {
        // Exact, case-sensitive key lookup that returns null when no point was created for this
        // source ID.
        return (ConnectionPointInterface) _connectionPointMap.get(sourceID);
    }

    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#getConnections()
     */
	public List getConnections() {
        // The no-argument form is the filtered view: inactive, auto-mapped and dead points are
        // left out.
        return getConnections(false);
	}

    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#getConnections(boolean)
     */
	public List getConnections(boolean includeInactiveConnections) {
        // When inactive points are included, the internal list itself is returned rather than a
        // copy, so a caller that changes it changes the manager; the filtered branch builds a new
        // list on every call.
        if (includeInactiveConnections) {
            return _connectionsList;
        } else {
            List connections = new ArrayList();
            for (Iterator iter = _connectionsList.iterator(); iter.hasNext();) {
                ConnectionPointInterface pt = (ConnectionPointInterface) iter.next();
                // A point is kept only when it is active, not auto-mapped and, during an import,
                // has at least one associated item that is not switched off; auto-mapped points
                // are left out because resolveConnections maps them by repository search instead.
                if (pt.isActive() && !pt.isAutoMapped()) {
                    if (isConnectionAssociatedToLiveObject(pt)) {
                        connections.add(pt);
                    }
                }
            }
            return connections;
        }
	}

    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#getConnections(com.ralnoro.metadata.promotion.ConnectionObjectType, java.lang.String)
     */
	public List getConnections(ConnectionObjectType type, String typeValue) {
        return getConnections(type, typeValue, false);
	}

    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#getConnections(com.ralnoro.metadata.promotion.ConnectionObjectType, java.lang.String, boolean)
     */
	public List getConnections(ConnectionObjectType type, String typeValue, boolean includeInactiveConnections) {
        // A null type value yields an empty list, so callers never get null from this method.
        if (typeValue == null) {
            return new ArrayList();
        }
        
        List connections = new ArrayList();
        if (type.isPublicType()) {
            // when searching for a full public type, search for an exact
            // match. Otherwise return matching connections for the entry's
            // primary class.
            boolean isSearchingForSubType = (typeValue.indexOf('.') > -1);
            
            for (Iterator iter = _connectionsList.iterator(); iter.hasNext();) {
                ConnectionPointInterface pt = (ConnectionPointInterface) iter.next();
                String publicType = pt.getPublicType();
                
                if (publicType != null) {
                    // The check index > 0 keeps a type that starts with a dot from being cut down
                    // to an empty string.
                    int index = publicType.indexOf('.');
                    // strip off the sub-type portion of the public type, i.e. 
                    // just check for Table, not Table.FlatFileInputTable
                    if (!isSearchingForSubType && index > 0) {
                        publicType = publicType.substring(0, index);
                    }
                    
                    if (typeValue.equalsIgnoreCase(publicType)) {
                        
                        if (includeInactiveConnections) {
                            connections.add(pt);
                        } else if (pt.isActive() && !pt.isAutoMapped()) {
                            if (isConnectionAssociatedToLiveObject(pt)) {
                                connections.add(pt);
                            }
                        }
                    }
                }
            }
        } else if (type.isMetadataType()) {
            for (Iterator iter = _connectionsList.iterator(); iter.hasNext();) {
                ConnectionPointInterface pt = (ConnectionPointInterface) iter.next();
                
                if (typeValue.equalsIgnoreCase(pt.getMetadataType())) {
                        
                        if (includeInactiveConnections) {
                            connections.add(pt);
                        } else if (pt.isActive() && !pt.isAutoMapped()) {
                            if (isConnectionAssociatedToLiveObject(pt)) {
                                connections.add(pt);
                            }
                        }
                }
            }            
        }
        
        
        return connections;
	}

    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#getConnectionByPath(com.ralnoro.metadata.promotion.ConnectionObjectType, java.lang.String, java.lang.String)
     */
    public ConnectionPointInterface getConnectionByPath(ConnectionObjectType type, 
                                                        String typeValue, 
                                                        String path) {
        // The search includes inactive and auto-mapped points; the path is compared
        // case-sensitively, and the first matching point in creation order wins.
        List connectionsByType = getConnections(type, typeValue, true);
        
        if ((connectionsByType.size() == 0) || (path == null)) {
            return null;
        }

        for (Iterator iter = connectionsByType.iterator(); iter.hasNext();) {
            ConnectionPointInterface pt = (ConnectionPointInterface) iter.next();
            if (path.equals(pt.getSourcePath())) {
                return pt;
            }
        }

        return null;
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#getConnectionBySearchString(com.ralnoro.metadata.promotion.ConnectionObjectType, java.lang.String, java.lang.String)
     */
    public ConnectionPointInterface getConnectionBySearchString(ConnectionObjectType type, 
                                                        String typeValue, 
                                                        String searchString) {
        // Matches a point when the string is an exact member of its source search list, again
        // searching inactive and auto-mapped points, with the first match in creation order
        // returned.
        List connectionsByType = getConnections(type, typeValue, true);
        
        if ((connectionsByType.size() == 0) || (searchString == null)) {
            return null;
        }

        for (Iterator iter = connectionsByType.iterator(); iter.hasNext();) {
            ConnectionPointInterface pt = (ConnectionPointInterface) iter.next();
            List searchList = pt.getSourceSearchList();
            if (searchList.contains(searchString)) {
                return pt;
            }
        }

        return null;
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#getMatchingConnectionPoint(com.ralnoro.metadata.promotion.PromotionItemInterface)
     */
    public ConnectionPointInterface getMatchingConnectionPoint(PromotionItemInterface promotionItem) {
        // Delegates to getConnection with the item's ID; a null item or an item without an ID
        // yields null rather than a lookup.
        String sourceID = (promotionItem == null) ? null : promotionItem.getID();
        
        if (sourceID != null) {
            return getConnection(sourceID);
        } else {
            return null;
        }
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#removeConnection(com.ralnoro.metadata.promotion.ConnectionPointInterface)
     */
    public void removeConnection(ConnectionPointInterface conn) {
        // Only the list walked by the queries changes; the ID map keeps its entry, so
        // getConnection and createConnection still find this point by its ID.
        _connectionsList.remove(conn);
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#getDirectConnections()
     */
	public List getDirectConnections() {
        // Collects every direct point without applying the active, auto-mapped or live checks used
        // by getConnections.
        List directConnections = new ArrayList();
        for (Iterator iter = _connectionsList.iterator(); iter.hasNext();) {
            ConnectionPointInterface pt = (ConnectionPointInterface) iter.next();
            if (pt.isDirectConnection()) {
                directConnections.add(pt);
            }
        }
        
        return directConnections;
	}

    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#getUnknownConnections()
     */
	public List getUnknownConnections() {
        // Collects every point flagged unknown, such as those from createUnknownConnection, again
        // with no active or live filtering.
        List unknownConnections = new ArrayList();
        for (Iterator iter = _connectionsList.iterator(); iter.hasNext();) {
            ConnectionPointInterface pt = (ConnectionPointInterface) iter.next();
            if (pt.isUnknown()) {
                unknownConnections.add(pt);
            }
        }
        
        return unknownConnections;
	}

    
    /**
     * Resolves the connection points of the import operation, mapping
     * folder, BIP Service and auto mapped connections.
     * 
     * @param operation
     * @param autoMapState
     * @throws MetadataPromotionException
     * @throws RemoteException
     */
    protected void resolveConnections(ImportOperationInterface operation, int autoMapState) 
                                                            throws MetadataPromotionException, RemoteException {
        
        operation.getLogger().info(RB.getStringResource("ConnectionManager.Resolving.txt"));

        // A target folder exists only when not importing into root; the first entry of the folders
        // being imported into is the one used.
        Tree targetFolder = null;
        if ((!operation.importIntoRoot()) && (operation.getFolderImportingInto() != null)) {
            targetFolder = operation.getFolderImportingInto()[0];
        }
        
        // initialize auto map if the user is using it
        if ((autoMapState == 1) ||
            (autoMapState == 2)) {
        	
            // The cache must exist before the review loop below, because autoMapConnectionPoint
            // reads it to validate connections and to record mappings for the points it resolves.
            initializeSourceConnections(operation);
            operation.getLogger().info(RB.getStringResource("ConnectionManager.DefaultSettings.txt"));
        }
        
        /*
         * This following conditional block resolves security connections.
         */
        if ((operation.isSecurityMetadataIncluded()) && 
        		(autoMapState != 1)) {
            
            // The cast assumes the operation is an ImportHandler; security mapping is skipped
            // altogether when the auto-map state is 1.
            SecurityConnectionType securityType = ((ImportHandler) operation).getSecurityConnectionType();
            
            if (securityType != null) {
                securityType.mapConnections();
            }
        }
        
        // reconnect the folder connections before checking bip service cps
        if (operation.isPreservingPaths()) {
            // Runs before the review loop so that folder points given a target here already have a
            // target ID and are passed over by the loop's check for a null target.
            preserveFolderStructure(operation);
        }
        
        // connection point review happens here.
        List connections = getConnections(true);
        for (Iterator iter = connections.iterator(); iter.hasNext();) {
            ConnectionPointInterface pt = (ConnectionPointInterface) iter.next();
            
            // for folder connections, check to see if any items have already set the 
            // target folder before determining if it needs to 
            // match the target folder
            if (!pt.isActive() && isFolderConnectionPoint(pt, operation)) {
                // An inactive folder point is switched on when its folder item already has a
                // target ID, and it takes that ID; continue then skips the rest of the review for
                // this point.
                String sourceID = pt.getSourceID();
                ImportItemInterface importItem = (ImportItemInterface) operation.getPromotionItem("Folder", sourceID);
                 
                if ((importItem != null) && (importItem.getTargetID() != null) && (pt instanceof ConnectionPoint)) {
                    ((ConnectionPoint)pt).setActive(true);
                    pt.setTargetID(importItem.getTargetID());
                    continue;
                }
            }
                
                
            
            // Only active points that still lack a target are handled; points mapped earlier, by
            // the user or in the steps above, are left as they are.
            if (pt.isActive() && (pt.getTargetID() == null)) {
                
                if (isFolderConnectionPoint(pt, operation)) {
                    // When importing into root, no target is set now; the items of the first such
                    // folder point are kept for updateFolderConnections. For example, with folder
                    // points A and B only A's items are recorded, because the flag is already set
                    // when B is reviewed.
                    if (operation.importIntoRoot()) {
                        if (!_resetFolderConnections) {
                            _itemsToReconnect = pt.getAssociatedObjects();
                            _resetFolderConnections = true;
                        }
                    } else if (targetFolder != null) {
                        pt.setTargetID(targetFolder.getId());
                        if (operation.getLogger().isDebugEnabled()) {
                            operation.getLogger().debug("Setting folder cp to target folder: " + pt.getSourceID() + " --> " + pt.getTargetID());
                        }
                    }
                } else if (isBIPServiceConnectionPoint(pt)) {
                    // BIP Service points are handled the other way round from folder points: when
                    // importing into a folder their items are recorded for reattachment, and when
                    // importing into root they are auto-mapped with state 2, which forces the
                    // repository search whatever state the user chose.
                    if (!operation.importIntoRoot()) {
                        if (!_resetFolderConnections) {
                            _itemsToReconnect = pt.getAssociatedObjects();
                            _resetFolderConnections = true;
                        }
                    } else {
                        autoMapConnectionPoint(operation, pt, 2);
                    }
                } else if (canAutoMapConnection(operation, pt, autoMapState)) {
                    autoMapConnectionPoint(operation, pt, autoMapState);
                }
            }
        }
    }
    
    
    /**
     * A point is eligible when it is already auto-mapped or the state is 1 or 2. An unmapped
     * ConnectionPoint with a conflict is flagged auto-mapped here, which is a lasting change that
     * also hides it from the filtered getConnections. In every case the point must still be
     * associated with a live item.
     */
    private boolean canAutoMapConnection(ImportOperationInterface operation, 
                                         ConnectionPointInterface pt,
                                         int autoMapState) {

        boolean autoMapped = pt.isAutoMapped()  // expected for auto mapping
                             || (autoMapState == 1) // for safety
                             || (autoMapState == 2);  // for safety
        
        if (!autoMapped && (pt.getTargetID() == null) && (pt instanceof ConnectionPoint)) {
            ConnectionPoint newPt = (ConnectionPoint) pt;
            
            if (newPt.hasConflict()) {
                operation.getLogger().debug("Found unset conflicting connection point - " + pt);
                // force auto map
                newPt.setAutoMapped(true);
                autoMapped = true;
            }
        }
        
        if (autoMapped && isConnectionAssociatedToLiveObject(pt)) {
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * This is used to determine if a connection point needs to be updated.
     * 
     * If the connection point has already been handled or if it does not
     * have "live" items connected to it, it no longer needs to be updated.
     * Folder items always allow the update.
     * 
     * @param pt
     * @param importItem
     * @param cache
     * @return
     */
    private boolean isConnectionUpdateAllowed(ConnectionPointInterface pt, 
                                              ImportItemInterface importItem,
                                              List cache) {
        
        // The cache holds the points already given a target in this pass, so a folder point shared
        // by several items is resolved once; items whose public type is Folder skip the live
        // check.
        if ((pt != null) && !cache.contains(pt)) {
            String type = importItem.getTypeInterface().getPublicType();
            if ("Folder".equalsIgnoreCase(type)) {
                return true;
            }
            if (isConnectionAssociatedToLiveObject(pt)) {
                return true;
            }
        }
        
        return false;
    }
    
    
    /**
     * Preserves the folder structure where objects are located for objects
     * whose folder connections were not resolved during auto or manual mapping
     * actions.
     * 
     * This is called from the connection manager during the mapping phase 
     * when a user chooses to preserve path information.
     * 
     * @param operation
     * @throws RemoteException
     */
    private void preserveFolderStructure(ImportOperationInterface operation) throws MetadataPromotionException, RemoteException {
        List importItems = operation.getItemsToPreserve();
        if ((importItems != null) && (importItems.size() > 0)) {
            
            Log logger = operation.getLogger();
            MdObjectStore store = null;
            try {
                logger.info(RB.getStringResource("ConnectionManager.PreservingFolders.txt"));
                // A separate object store is used for this pass and is disposed in the finally
                // block however the pass ends.
                store = operation.getMetadataFactory().createObjectStore(null, "PartialPromotion:Preserve Path Store");
                
                List cpCache = new ArrayList();
                String foundationReposID = operation.getFoundationRepositoryID();
                // Fetched once before the loop; it is attached to each new top-level folder this
                // pass creates.
                SoftwareComponent rootFolder = BIPTreeUtil.getBIPService(operation.getMetadataFactory(), store, foundationReposID, true);
                for (Iterator iter = importItems.iterator(); iter.hasNext();) {
                    ImportItemInterface importItem = (ImportItemInterface) iter.next();
                    
                    // The item's target path as folder names, outermost first; its first element
                    // picks the top-level folder.
                    String[] folderPath = importItem.getTargetPath();
                    ConnectionPointInterface folderConnection = getFolderConnection(importItem);
                    if (isConnectionUpdateAllowed(folderConnection, importItem, cpCache)) {
                        String targetID = folderConnection.getTargetID();
                        
                        // Only points still without a target are looked up or created; a point
                        // that already has a target ID is left alone.
                        if (targetID == null) {
                            // now check path by attempting to find existing folders
                                                    
                            String topLevelFolderID = null;
                            // A null or empty path leaves the top-level ID null, which then
                            // selects the foundation repository below.
                            if ((folderPath != null) && (folderPath.length > 0)) {
                                topLevelFolderID = BIPTreeUtil.getTopLevelFolderID(rootFolder, folderPath[0]);
                            }

                            // With a top-level folder, the repository ID is a fixed prefix
                            // followed by the first eight characters of that folder's ID;
                            // otherwise the foundation repository ID is used as given.
                            String reposID = topLevelFolderID == null ? foundationReposID : 
                                                         "A0000001." + topLevelFolderID.substring(0, 8); 

                            // Looks for the whole path first; when it already exists its ID
                            // becomes the target and the point goes into the cache, so no folders
                            // are created for it.
                            Tree targetFolder = BIPTreeUtil.getFolder(
                                                   operation.getMetadataFactory(), 
                                                   store, 
                                                   reposID, 
                                                   topLevelFolderID, 
                                                   folderPath);
                            
                            if (targetFolder != null) {
                                folderConnection.setTargetID(targetFolder.getId());
                                cpCache.add(folderConnection);
                                if (logger.isDebugEnabled()) {
                                    logger.debug("Setting folder cp to existing target folder: " + folderConnection.getSourceID() + " --> " + folderConnection.getTargetID());
                                }
                            } else {
                                // create the folders
                                Tree parent = null;

                                int len = folderPath.length;

                                // Walks the path one prefix at a time. For the path {"A","B","C"}
                                // it looks up "A", then "A/B", then "A/B/C". Once a level has been
                                // created in this pass, deeper levels are not looked up and are
                                // created under it.
                                for (int index = 0; index < len; index++) {
                                    String folderName = folderPath[index];

                                    String[] thisPath = new String[index + 1];
                                    System.arraycopy(folderPath, 0, thisPath, 0, 
                                                     index + 1);

                                    Tree thisFolder = null;
                                    if ((index <= 0) || (parent == null) || 
                                         !parent.isNewObject()) {
                                        thisFolder = BIPTreeUtil.getFolder(
                                                      operation.getMetadataFactory(), 
                                                      store, 
                                                      reposID, 
                                                      topLevelFolderID, 
                                                      thisPath);
                                    }
                                    if (thisFolder == null) {
                                        // A new folder takes its parent's repository; a new
                                        // top-level folder uses the foundation repository ID with
                                        // its first nine characters removed.
                                        String shortReposID = parent == null ? foundationReposID.substring(9) : parent.getRepositoryID();
                                        thisFolder = PromotionUtil.createFolder(store, folderName, shortReposID);
                                        if (parent == null) {
                                            // A new top-level folder is attached to the root
                                            // service; a deeper folder needs write permission on
                                            // an existing parent, while a parent created in this
                                            // pass is not checked.
                                            thisFolder.getSoftwareComponents().add(rootFolder);
                                        } else {
                                            if (!parent.isNewObject()) {
                                                boolean isAuthorized = 
                                                    SecurityUtil.isFolderWriteAuthorized(
                                                            operation.getISecurity(), 
                                                            parent.getId());
                                                if (!isAuthorized) {
                                                    String message = 
                                                        Message.format(RB.getResources(),
                                                                       "ConnectionManager.NotAuthorized.fmt.txt",
                                                                       BIPTreeUtil.getTreePathToDisplay(parent));
                                                    // This MdException is caught below, logged and
                                                    // rethrown wrapped in a MetadataPromotionException.
                                                    throw new MdException(message);
                                                }
                                            }
                                            thisFolder.setParentTree(parent);
                                        }
                                        logger.info(Message.format(RB.getResources(), 
                                                                   "ConnectionManager.CreateNewFolder.fmt.txt", 
                                            BIPTreeUtil.pathToString(thisPath)));
                                    }
                                    parent = thisFolder;
                                }
                                // The parent is null only when the path was empty; otherwise
                                // store.updatedMetadataAll runs before the deepest folder's ID is
                                // read and stored as the point's target.
                                if (parent != null) {
                                    store.updatedMetadataAll();
                                    folderConnection.setTargetID(parent.getId());
                                    cpCache.add(folderConnection);
                                    if (logger.isDebugEnabled()) {
                                        logger.debug("Setting folder cp to new target folder: " + folderConnection.getSourceID() + " --> " + folderConnection.getTargetID());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (MdException e) {
                // Only MdException is wrapped here; a RemoteException passes through as declared,
                // and the store is disposed either way.
                logger.error(RB.getStringResource("ConnectionManager.PreserveError.txt"));
                throw new MetadataPromotionException(e);
            } finally {
                if (store != null) {
                    store.dispose();
                }
            }
        }
    }
    

    /**
     * Returns the folder connection point associated to the import item
     * if one exists.
     * 
     * @param promotionItem The PromotionItemInterface to get the folder
     * connection point from.
     * 
     * @return The folder connection point if one exists. <code>null</code>
     * is returned if one does not exist.
     */
    public ConnectionPointInterface getFolderConnection(PromotionItemInterface promotionItem) {
        
        // The operation comes from the item's kind. Any other item leaves it null, which
        // isFolderConnectionPoint tolerates only for points whose public type is Folder.
        PromotionInterface operation = null;
        if (promotionItem instanceof ImportItemInterface) {
            operation = ((ImportItemInterface)promotionItem).getImportOperation();
        } else if (promotionItem instanceof ExportItemInterface) {
            operation = ((ExportItemInterface)promotionItem).getExportOperation();
        }

        List connections = promotionItem.getConnectionPoints();
        for (Iterator iter = connections.iterator(); iter.hasNext();) {
            ConnectionPointInterface pt = (ConnectionPointInterface) iter.next();
            // The first folder point in the item's own list wins; an item without one yields null.
            if (isFolderConnectionPoint(pt, operation)) {
                    return pt;
            }
        }

        return null;
    }
    
    
    /**
     * Returns true if the connection point being checked is to the BIP
     * service.
     * 
     * @param pt
     * @return
     */
    protected static boolean isBIPServiceConnectionPoint(ConnectionPointInterface pt) {
        // A point counts as the service either by the public type "RootFolder" or, with no public
        // type, by a SoftwareComponent metadata type whose search string contains the fixed
        // identifier below.
        String publicType = pt.getPublicType();
        
        if ("RootFolder".equalsIgnoreCase(publicType)) {
            return true;
        } else if ((publicType == null) && "SoftwareComponent".equalsIgnoreCase(pt.getMetadataType())) {
            // connection point without a public type, identified by its search string
            String search = pt.getSourceSearchString();
            if (search.indexOf("E5F27790-2149-11D6-8828-AA0004006D06") > -1) {
                return true;
            }
        }
        
        return false;
    }
    
    
    /**
     * Returns true if the passed in connection point is a connection point
     * to a folder. This is determined using the public type or metadata type
     * of the connection point.
     * 
     * @param pt
     * @return
     */
    protected static boolean isFolderConnectionPoint(ConnectionPointInterface pt) {
        // Unlike the two-argument form, this version applies no promotion-type or package-version
        // check and treats only a null public type as missing, not an empty one.
        String publicType = pt.getPublicType();
        
        if ("Folder".equalsIgnoreCase(publicType)) {
            return true;
        } else if ((publicType == null) && "Tree".equalsIgnoreCase(pt.getMetadataType())) {
            return true;
        } else {
            return false;
        }
    }

    
    /**
     * Returns true if the passed in connection point is a connection point
     * to a folder. This is determined using the public type or metadata type
     * of the connection point.
     * 
     * In cases where an imported package was generated with a package file
     * version less than 9200 and the public type is not present, the
     * metadata type is used.
     * 
     * @param pt
     * @return
     */
    protected static boolean isFolderConnectionPoint(ConnectionPointInterface pt,
                                                     PromotionInterface operation) {
        
        // Folder public types always match. A Tree point with a null or empty public type counts
        // only during an import of a package whose file version is below SERVER_VERSION_920; in
        // newer packages such a point is not treated as a folder.
        String publicType = pt.getPublicType();
        
        if ("Folder".equalsIgnoreCase(publicType)) {
            return true;
        } else if ((operation.getPromotionType() == PromotionUtil.IMPORT_TYPE) && 
        		   ((publicType == null) || (publicType.length() == 0)) && 
                   "Tree".equalsIgnoreCase(pt.getMetadataType())) {
            
            if (operation.getPackageFileVersion() < PromotionUtil.SERVER_VERSION_920) {
                return true;
            }
        }
                
        return false;
    }
    
    
    /**
     * Returns whether the folder and BIP Service connections need to be
     * reconnected after all connections were handled.
     * 
     * @return if the folder and BIP Service connections should be reset
     */
    protected boolean resetFolderConnections() {
        // Becomes true only after resolveConnections has recorded items, and it never returns to
        // false on this manager.
        return _resetFolderConnections;
    }
    
    
    /**
     * Reconnects the folders of the items whose folder connections were
     * reset, either to the BIP Service when importing into root or to the
     * folder being imported into.
     * 
     * @param operation
     * @throws MetadataPromotionException
     */
    protected void updateFolderConnections(ImportOperationInterface operation) throws MetadataPromotionException {
        // Depends on resolveConnections having filled the list; without recorded items this method
        // does nothing.
        if ((_itemsToReconnect == null) || (_itemsToReconnect.size() == 0)) {
            return;
        }
        
        Log log = operation.getLogger();
        if (log.isDebugEnabled()) {
            log.debug("Updating folder connection points.");
        }
        
        try {
            MdFactory factory = operation.getMetadataFactory();
            MdObjectStore store = operation.getStore();
            // When importing into root, each recorded folder item that has a target ID gets the
            // BIP Service added to its software components, using the operation's own store;
            // updatedMetadataAll runs even when no service is found.
            if (operation.importIntoRoot()) {
                SoftwareComponent bipService = BIPTreeUtil.getBIPService(
                		                           factory, 
                		                           store, 
                		                           operation.getFoundationRepositoryID());

                if (bipService != null) {
                    for (Iterator iter = _itemsToReconnect.iterator(); iter.hasNext();) {
                        ImportItemInterface item = (ImportItemInterface) iter.next();
                        
                        if ("Folder".equalsIgnoreCase(item.getTypeInterface().getPublicType())) {
                            String targetID = item.getTargetID();
                            
                            if (targetID != null) {
                                // Builds a Tree object for the item's target ID in the operation's
                                // store, so the change applies to that target folder.
                                Tree tree = (Tree) factory.createComplexMetadataObject(
                                		                       store, 
                                		                       item.getName(), 
                                		                       item.getTypeInterface().getMetadataType(), 
                                		                       targetID);
                                tree.getSoftwareComponents(false).add(bipService);
                                if (log.isDebugEnabled()) {
                                    log.debug("Reconnecting folder, \"" + 
                                    		    tree.getName() + "\", to BIP Service");
                                }
                            }
                        }
                    }
                }
                store.updatedMetadataAll();
            } else {
                //point folder connection points to folder importing into
                Tree folder = null;
                if ((!operation.importIntoRoot()) && (operation.getFolderImportingInto() != null)) {
                    folder = operation.getFolderImportingInto()[0];
                }

                // Each recorded folder item is given the folder being imported into as its parent;
                // an item whose target is that folder itself is skipped, so the folder is never
                // made its own parent.
                if (folder != null) {
                    Tree targetFolder = BIPTreeUtil.getFolder(factory, store, folder.getId());
                    if (targetFolder != null) {
                        for (Iterator iter = _itemsToReconnect.iterator(); iter.hasNext();) {
                            ImportItemInterface item = (ImportItemInterface) iter.next();
                            
                            if ("Folder".equalsIgnoreCase(item.getTypeInterface().getPublicType())) {
                                String targetID = item.getTargetID();
                                
                                if ((targetID != null) && !targetID.equalsIgnoreCase(targetFolder.getId())) {
                                    Tree subtree = (Tree) factory.createComplexMetadataObject(
                                    		                   store, 
                                    		                   item.getName(), 
                                    		                   item.getTypeInterface().getMetadataType(), 
                                    		                   targetID);
                                    subtree.setParentTree(targetFolder);
                                    if (log.isDebugEnabled()) {
                                        log.debug("Reconnecting folder, \"" + subtree.getName() + "\", to parent folder");
                                    }
                                }
                            }
                        }
                        store.updatedMetadataAll();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including runtime ones, becomes a MetadataPromotionException carrying
            // only the localized message; the original exception is not attached as its cause.
            String msg = Message.format(RB.getResources(), 
                                        "ConnectionManager.ReconnectFolderError.fmt.txt", 
                                        e.getLocalizedMessage());
            throw new MetadataPromotionException(msg);
        }
    }
    
    
    /* (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#autoMapConnectionPoint(com.ralnoro.metadata.promotion.ImportOperationInterface, com.ralnoro.metadata.promotion.ConnectionPointInterface, int)
     */
    public void autoMapConnectionPoint(ImportOperationInterface operation, 
                                       ConnectionPointInterface pt, 
                                       int autoMapState) throws MetadataPromotionException {
        
        // State 1 defaults the target to the source ID. A point that is not auto-mapped and has a
        // cached source connection is then validated, and a validation error throws a
        // ConnectionValidationException.
        if (autoMapState == 1) {
            // default the target ID to the source ID
            if (pt.getTargetID() == null) {
                pt.setTargetID(pt.getSourceID());
            }
            
            if (!pt.isAutoMapped()) {
                Map connectionCache = getSourceConnectionCache();
                
                if (connectionCache != null) {
                    if (connectionCache.containsKey(pt)) {
                        SourceConnectionInterface sourceConnection 
                            = (SourceConnectionInterface)connectionCache.get(pt);
                        
                        if (sourceConnection != null) {
                            validateConnectionNoReturn(operation, sourceConnection);
                        }
                    }
                }
            }
        } else if (pt.isAutoMapped() || (autoMapState == 2)) {
            // Only these two are assigned inside the not-found branch; the catch block below falls
            // back to the metadata type and the name when they are still null.
            String path = null;
            String displayType = null;
            try {
                MdFactory factory =  operation.getMetadataFactory();
                String reposID = operation.getRepositoryID();
                List searchList = pt.getSourceSearchList();
                
                // A missing search list raises an IllegalStateException, which the generic catch
                // below handles according to the point's connection action.
                if ((searchList == null) || (searchList.size() == 0)) {
                    throw new IllegalStateException(RB.getStringResource("ConnectionManager.MissingSearch.txt"));
                }
                
                // take the first search in the list
                String search = (String)searchList.get(0);
                // Only the first search string is used; it is passed through
                // XMLUtil.cleanStringForXML before being placed inside the search attribute.
                String options = "<XMLSelect search=\"" + 
                                 XMLUtil.cleanStringForXML(search) + 
                                 "\"/>"; 
                
                // The flag value is passed to the query unchanged.
                int flags = 8320;
                String metadataType = pt.getMetadataType();

                List objects = factory.getOMIUtil().getMetadataObjectsNoCache(metadataType, reposID, options, flags);
                
                // No match. When the cached source's connection type requires the connection, the
                // point's action is raised to FAIL so that the catch below rethrows. For example,
                // a required connection whose point was set to WARN ends up failing the import
                // instead of logging a warning.
                if (objects.size() == 0) {
                    String msg = null;
                    
                    displayType = pt.getPublicType();
                    path = pt.getSourcePath();
                    
                    Map connectionCache = getSourceConnectionCache();
                    
                    if (connectionCache != null) {
                        if (connectionCache.containsKey(pt)) {
                            SourceConnectionInterface sourceConnection 
                                = (SourceConnectionInterface)connectionCache.get(pt);
                            ConnectionTypeInterface type = sourceConnection.getConnectionType();
                            displayType = type.getLocalizedTypeName();
                            
                            // mark the associated connection point as required
                            // when its connection type requires the connection
                            if (type.isConnectionRequired(sourceConnection) && (pt.getConnectionAction() != ConnectionPointInterface.CONNECTION_ACTION_FAIL) ) {
                                ((ConnectionPoint)pt).setConnectionAction(ConnectionPointInterface.CONNECTION_ACTION_FAIL);
                            }
                        }
                    }
  
                    // The message prefers the display type with the path, then the display type
                    // with the point name, and finally the metadata type with the name.
                    if ((displayType != null) && (path != null)) {
                        msg = Message.format(RB.getResources(), 
                                             "ConnectionManager.RequiredConnectionNotFound.fmt.txt", 
                                             displayType, 
                                             path);
                    } else if (displayType != null) {
                        msg = Message.format(RB.getResources(), 
                                             "ConnectionManager.RequiredConnectionNotFound.fmt.txt", 
                                             displayType, 
                                             pt.getName());
                    } else {
                        msg = Message.format(RB.getResources(), 
                                             "ConnectionManager.RequiredConnectionNotFound.fmt.txt", 
                                             pt.getMetadataType(), 
                                             pt.getName());
                    }
                    throw new MetadataPromotionException(msg);
                }
                
                // When several objects match, the first row wins, and its "Id" value becomes the
                // target ID.
                Map map = (Map)objects.get(0);
                
                String id = (String) map.get("Id");
                pt.setTargetID(id);
                
                Map connectionCache = getSourceConnectionCache();
                
                if (connectionCache != null) {
                    if (connectionCache.containsKey(pt)) {
                        SourceConnectionInterface sourceConnection 
                            = (SourceConnectionInterface)connectionCache.get(pt);
                        ConnectionTypeInterface type = sourceConnection.getConnectionType();

                        // The cast assumes every cached connection type extends
                        // AbstractConnectionType; the mapping is recorded on the type before
                        // validation.
                        TargetConnectionInterface targetConnection = 
                             ((AbstractConnectionType)type).createTargetConnection(
                                     id, 
                                     metadataType, 
                                     sourceConnection.getDisplayName());
                        type.addConnectionMapping(sourceConnection, targetConnection);
                        
                        // set the connection point's public type on the target metadata object
                        if (pt.getPublicType() != null) {
                            // The public type is copied onto the target object only when that
                            // object is a PrimaryType; the second argument is passed as is.
                            CMetadata meta = targetConnection.getMetadataObject();
                            if (meta instanceof PrimaryType) {
                                ((PrimaryType)meta).setPublicType(pt.getPublicType(), 
                                                                          1);
                            }
                        }

                        validateConnectionNoReturn(operation, sourceConnection);
                    }
                }
            } catch (ConnectionValidationException e) {
                // catching this here allows it to be handled differently 
                // from other exceptions since it is already wrapped in a 
                // MetadataPromotionException
                throw e;
            } catch (Exception e) {
                Log log = operation.getLogger();
                
                // FAIL rethrows, wrapping anything that is not already a
                // MetadataPromotionException; WARN logs a warning; any other action logs at debug
                // level only, so the point may be left without a target and the import continues.
                if (pt.getConnectionAction() == ConnectionPointInterface.CONNECTION_ACTION_FAIL) {
                    if (e instanceof MetadataPromotionException) {
                        throw (MetadataPromotionException) e;
                    } else {
                        log.debug("Connection Failed", e);
                        throw new MetadataPromotionException(e);
                    }
                } else if (pt.getConnectionAction() == ConnectionPointInterface.CONNECTION_ACTION_WARN) {
                    log.warn(Message.format(RB.getResources(), 
                            "ConnectionManager.ConnectionPointWarn.fmt.txt", 
                            displayType == null ? pt.getMetadataType() : displayType, 
                            path == null ? pt.getName() : path));
                } else {
                    log.debug(Message.format(RB.getResources(), 
                            "ConnectionManager.ConnectionPointWarn.fmt.txt", 
                            displayType == null ? pt.getMetadataType() : displayType, 
                            path == null ? pt.getName() : path));
                }
            }
        }
    }
    
    
    /**
     * Performs an initialization of the source connections for the specified
     * import operation.
     * 
     * This method is used when the user chooses to auto-map certain connections
     * as opposed to manually mapping these values. The source connections of
     * all connection types are cached by their connection points.
     *  
     * @param operation
     */
    private void initializeSourceConnections(ImportOperationInterface operation) {
        // Each call replaces the previous cache. If the connection types cannot be read the cache
        // stays empty rather than null, so later lookups simply find nothing.
        _sourceConnectionCache = new LinkedHashMap();
        try {
			List connectionTypes = operation.getConnectionTypes(); 
            
			if ((connectionTypes != null) && (connectionTypes.size() > 0)) {
				
				for (Iterator iter = connectionTypes.iterator(); iter.hasNext();) {
					
					ConnectionTypeInterface type = (ConnectionTypeInterface) iter.next();
			        List sourceConnections = type.getSourceConnections();
			        
			        if ((sourceConnections != null) && (sourceConnections.size() > 0)) {
			            
			            for (Iterator sourceConnIter = sourceConnections.iterator(); sourceConnIter.hasNext();) {
			                SourceConnectionInterface sourceConnection = (SourceConnectionInterface) sourceConnIter.next();
			                ConnectionPointInterface pt = sourceConnection.getConnectionPoint();
			                
			                // When several connection types share a point, the first source
			                // connection found is kept and later ones are ignored.
			                if (!_sourceConnectionCache.containsKey(pt)) {
				                _sourceConnectionCache.put(pt, sourceConnection);
			                }
			            }
			        }
				}
			}
		} catch (MetadataPromotionException e) {
			operation.getLogger().debug("Unable to retrieve connection types.");
		}
    }
    
    
    /**
     * Accessor method to retrieve the cached connections.
     *   
     * @return
     */
    private Map getSourceConnectionCache() {
        return _sourceConnectionCache;
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#mapConnectionTargetNotFound(com.ralnoro.metadata.promotion.ConnectionTypeInterface, com.ralnoro.metadata.promotion.SourceConnectionInterface, java.lang.String)
     */
    public void mapConnectionTargetNotFound(ConnectionTypeInterface connectionType, 
                                            SourceConnectionInterface source,
                                            String targetValue) throws MetadataPromotionException {
        
        // A required connection fails with a message that names the parent target when the type
        // depends on another type whose matching source is already mapped; an optional connection
        // is recorded as mapped to null instead.
        if (connectionType.isConnectionRequired(source)) {
            String msg = null;
            
            if (connectionType instanceof DependentConnectionTypeInterface) {
                DependentConnectionTypeInterface depType = (DependentConnectionTypeInterface) connectionType;
                DependentConnectionMapping mapping = depType.getDependentConnectionMapping();
                
                SourceConnectionInterface parentSource = mapping.getDependentConnection(source);
                
                if (parentSource != null) {
                    TargetConnectionInterface parentTarget = depType.getDependentType().getTargetConnection(parentSource);
                    
                    if (parentTarget != null) {
                        msg = Message.format(RB.getResources(), 
                                             "ConnectionManager.TargetNotFoundParent.fmt.txt", 
                                             connectionType.getLocalizedTypeName(), 
                                             parentTarget.getDisplayName(), 
                                             targetValue);

                    } else {
                        msg = Message.format(RB.getResources(), 
                                             "ConnectionManager.TargetNotFound.fmt.txt", 
                                             connectionType.getLocalizedTypeName(), 
                                             targetValue);
                    }
                } else {
                    msg = Message.format(RB.getResources(), 
                                         "ConnectionManager.TargetNotFound.fmt.txt", 
                                         connectionType.getLocalizedTypeName(), 
                                         targetValue);
                }
                
            } else {
                msg = Message.format(RB.getResources(), 
                                     "ConnectionManager.TargetNotFound.fmt.txt", 
                                     connectionType.getLocalizedTypeName(), 
                                     targetValue);
            }
            throw new MetadataPromotionException(msg);
        } else {
            connectionType.addConnectionMapping(source, null);
        }
    }
    
    
    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#mapConnectionByTargetValue(com.ralnoro.metadata.promotion.ImportOperationInterface, com.ralnoro.metadata.promotion.ConnectionTypeInterface, com.ralnoro.metadata.promotion.SourceConnectionInterface, com.ralnoro.metadata.promotion.TargetConnectionInterface)
     */
    public void mapConnectionByTargetValue(ImportOperationInterface operation,
			                               ConnectionTypeInterface connectionType, 
			                               SourceConnectionInterface source,
			                               TargetConnectionInterface target) 
            throws MetadataPromotionException {
        
        // A null target goes through the same required-or-null handling as an empty path; errors
        // raised while mapping go to handleMappingFailure.
        if (target == null) {
            handleNullTargetValues(connectionType, source);
        } else {
            try {
                mapConnection(connectionType, source, target);
                
            } catch (Exception e) {
                handleMappingFailure(operation, connectionType, source, e);
            }
        }
    }

    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#mapConnectionByPath(com.ralnoro.metadata.promotion.ImportOperationInterface, com.ralnoro.metadata.promotion.ConnectionTypeInterface, com.ralnoro.metadata.promotion.SourceConnectionInterface, java.lang.String)
     */
    public void mapConnectionByPath(ImportOperationInterface operation,
            						ConnectionTypeInterface connectionType, 
            						SourceConnectionInterface source,
            						String targetPath)
            throws MetadataPromotionException {

        // An empty path is treated the same as no target at all.
        if ((targetPath == null) || (targetPath.length() == 0)) {
            handleNullTargetValues(connectionType, source);
        } else {
        
            try {
                CMetadata meta = null;
        
                // The target is resolved from the path on the server. A miss throws inside the
                // try, so handleMappingFailure decides the outcome: an optional connection is
                // mapped to null with a warning rather than failing.
                MetadataInterface smartObject = PromotionUtil.getObjectFromPath(operation.getServer(), targetPath);
                
                if (smartObject != null) {
                    meta = (CMetadata)smartObject.getRepositoryEntity();
                }
                
                if (meta == null) {                
                    String msg = Message.format(RB.getResources(), 
                            "ConnectionManager.TargetNotFound.fmt.txt", 
                            connectionType.getLocalizedTypeName(), 
                            targetPath);

                    throw new MetadataPromotionException(msg);
                } else {
                    TargetConnectionInterface target = 
                	((AbstractConnectionType)connectionType).createTargetConnection(
                                meta, 
                                meta.getName());
                    // Passing the path lets each point that has no target path record it.
                    mapConnection(connectionType, source, target, targetPath);
                }
            } catch (Exception e) {
                handleMappingFailure(operation, connectionType, source, e);
            }
        }
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.metadata.promotion.ConnectionManagerInterface#mapConnectionByDefaultValue(com.ralnoro.metadata.promotion.ImportOperationInterface, com.ralnoro.metadata.promotion.ConnectionTypeInterface, com.ralnoro.metadata.promotion.SourceConnectionInterface)
     */
    public void mapConnectionByDefaultValue(ImportOperationInterface operation,
            ConnectionTypeInterface connectionType, 
            SourceConnectionInterface source)
            throws MetadataPromotionException {
    
        try {
            // One target is created from the first point that resolves and is then reused for all
            // the source's later points. Each point is resolved by its search string first, or
            // else by its source path, and points with neither are skipped.
            TargetConnectionInterface target = null;
            List connectionPoints = source.getConnectionPoints();
            
            for (Iterator cpIter = connectionPoints.iterator(); cpIter.hasNext();) {
                ConnectionPointInterface pt = (ConnectionPointInterface) cpIter.next();

                CMetadata meta = null;
                
                String search = pt.getSourceSearchString();
                if ((search != null) && (search.length() > 0)) {
                    
                    MdFactory factory =  operation.getMetadataFactory();
                    String reposID = operation.getRepositoryID();
                    String options = "<XMLSelect search=\"" + XMLUtil.cleanStringForXML(pt.getSourceSearchString()) + "\"/>"; 
                    // The flag value is passed to the subset query unchanged.
                    int flags = 8584;
    
                    List objects = factory.getOMIUtil().getMetadataObjectsSubset(operation.getStore(), reposID, pt.getMetadataType(), flags, options);
                    
                    if ((objects != null) && (objects.size() > 0)) {
                        meta = (CMetadata)objects.get(0);
                    }
                } else if (pt.getSourcePath() == null) {
                    if (operation.getLogger().isDebugEnabled()) {
                        operation.getLogger().debug("Found connection point with no source information: " + source.getDisplayName());
                    }
                    continue;
                } else {
                    MetadataInterface smartObject = PromotionUtil.getObjectFromPath(operation.getServer(), pt.getSourcePath());
                    
                    if (smartObject != null) {
                        meta = (CMetadata)smartObject.getRepositoryEntity();
                    }
                }
                
                if (meta == null) {                
                    // The first point that cannot be resolved aborts the whole loop through the
                    // exception below, leaving the remaining points unmapped; the message names
                    // the source's display name or its path.
                    String displayName = (pt.getSourcePath() == null) ? source.getDisplayName() : source.getSourcePath();
                    
                    String msg = Message.format(RB.getResources(), 
                            "ConnectionManager.TargetNotFound.fmt.txt", 
                            connectionType.getLocalizedTypeName(), 
                            displayName);

                    throw new MetadataPromotionException(msg);
                } else {
                    if (target == null) {
                        target = 
                            ((AbstractConnectionType)connectionType).createTargetConnection(meta, 
                                                                                            source.getDisplayName());
                    } 
                    // Called once per resolved point, but mapConnection assigns IDs only to points
                    // still without a target, so repeated calls leave earlier points unchanged.
                    mapConnection(connectionType, source, target);
                }
            }
            
        } catch (Exception e) {
            handleMappingFailure(operation, connectionType, source, e);
        }
    }
    
    
    /**
     * @param connectionType
     * @param source
     * @throws MetadataPromotionException
     */
    private void handleNullTargetValues(ConnectionTypeInterface connectionType, 
			                            SourceConnectionInterface source) throws MetadataPromotionException {
        
		// Required connections must have a target, so a missing one is an error; optional ones are
		// recorded as explicitly mapped to null.
		if (connectionType.isConnectionRequired(source)) {
		    String msg = Message.format(RB.getResources(), 
		                                "ConnectionManager.ConnectionRequired.fmt.txt", 
		                                connectionType.getLocalizedTypeName(),    				 					 
		                                source.getDisplayName());
            
		    throw new MetadataPromotionException(msg);
		} else {
			connectionType.addConnectionMapping(source, null);
		}
    }

    
    /**
     * @param connectionType
     * @param source
     * @param target
     * @throws RemoteException
     * @throws MdException
     */
	private void mapConnection(ConnectionTypeInterface connectionType, 
                               SourceConnectionInterface source,
                               TargetConnectionInterface target) 
                                                   throws RemoteException, MdException {
	    mapConnection(connectionType, source, target, null);
	}

	
    /**
     * @param connectionType
     * @param source
     * @param target
     * @param targetPath
     * @throws RemoteException
     * @throws MdException
     */
	private void mapConnection(ConnectionTypeInterface connectionType, 
                               SourceConnectionInterface source,
                               TargetConnectionInterface target,
                               String targetPath) throws RemoteException, MdException {
	    
	    // Each point's target ID comes from the connection type, and the mapping is recorded only
	    // when at least one point received a new ID. For example, if both points already have
	    // targets, nothing is recorded, although target paths may still be filled in.
	    boolean mapped = false;
	    List connectionsList = source.getConnectionPoints();
		
		int len = connectionsList.size();
		
		for (int i = 0; i < len; i++) {
			ConnectionPointInterface pt = (ConnectionPointInterface) connectionsList.get(i);

			if (pt.getTargetID() == null) {
				String targetID = connectionType.getTargetConnectionID(pt, target);

				if (targetID != null) {
					pt.setTargetID(targetID);
					mapped = true;
				}
			}
			
			// The path is written only where the point has none, so an existing target path is
			// kept.
			if (targetPath != null) {
			    if (pt.getTargetPath() == null) {
                    pt.setTargetPath(targetPath);
                }
			}
		}
		
		if (mapped) {
			connectionType.addConnectionMapping(source, target);
		}
	}
	

    /**
     * @param operation
     * @param connectionType
     * @param source
     * @param e
     * @throws MetadataPromotionException
     */
    private void handleMappingFailure(ImportOperationInterface operation,
                                      ConnectionTypeInterface connectionType, 
                                      SourceConnectionInterface source, 
                                      Exception e) throws MetadataPromotionException {
        
        Log log = operation.getLogger();
        
        // For a required connection, a MetadataPromotionException is rethrown unchanged and any
        // other exception is logged at debug level and wrapped. An optional connection is mapped
        // to null with a warning that does not include the exception itself.
        if (connectionType.isConnectionRequired(source)) {
          if (e instanceof MetadataPromotionException) {
            throw (MetadataPromotionException) e;
          } else {
            log.debug("Connection Failed", e);
            throw new MetadataPromotionException(e);
          }
        } else {
          connectionType.addConnectionMapping(source, null);
          
          log.warn(Message.format(RB.getResources(), 
                   "ConnectionManager.MappingWarningNoTarget.fmt.txt", 
                   connectionType.getLocalizedTypeName(),    				 					 
                   source.getDisplayName()));
        }
    }
    

    /**
     * @param operation
     * @param criteria
     * @return
     * @throws MetadataPromotionException
     */
    public TargetConnectionInterface searchForTargetConnection(
            ImportOperationInterface operation, SearchCriteria criteria) 
            	throws MetadataPromotionException {
        
        if (criteria == null) {
        	return null;
        }
        
        TargetConnectionInterface target = null;
    	CMetadata meta = null;
        
    	SourceConnectionInterface source = criteria.getSourceConnection();
    	ConnectionTypeInterface type = source.getConnectionType();

        try {
            // if the source path is to be searched first, associate the meta
            // object before checking the optional search string.
            if (criteria.isSearchingByPath()) {
                // The source path is tried first; the XML select below runs only when the path
                // lookup found nothing and the criteria allow it.
                String path = source.getSourcePath();
                if (path != null) {
                    MetadataInterface smartObject = PromotionUtil.getObjectFromPath(operation.getServer(), path);
                    if (smartObject != null) {
                        meta = (CMetadata)smartObject.getRepositoryEntity();
                    }
                }
            }

            // if nothing was found by path, search using the XML select
            if ((meta == null) && criteria.isSearchingByXMLSelect()) {
                String metadataType = criteria.getMetadataType();
                String searchString = criteria.getSearchString();
                
                // A missing metadata type or search string ends the search with target still null.
                if ((metadataType == null) || (searchString == null) || (searchString.length() == 0))
                    return target;

                String xmlSelect = "<XMLSelect search=\"" +  
                     	           XMLUtil.cleanStringForXML(searchString) + 
                     	           "\"/>"; 
                int flags = 8328;
                
                if (criteria.isIncludingSubTypes()) {
                    // Bit 0x10 is ORed in when sub-types are wanted; for example 8328 becomes
                    // 8344.
                    flags = flags | 0x10;
                }
                
                MdFactory factory =  operation.getMetadataFactory();
                List objects = factory.getOMIUtil().getMetadataObjectsSubset(operation.getStore(), operation.getRepositoryID(), metadataType, flags, xmlSelect);
                
                if ((objects != null) && (objects.size() > 0)) {
                    meta = (CMetadata)objects.get(0);
                }
            }

            // The first matching object becomes the target, named after the object itself rather
            // than after the source.
            if (meta != null) {
                target = 
                    ((AbstractConnectionType)type).createTargetConnection(meta, meta.getName());
            }
        } catch (Exception e) {
            // Every failure, including runtime ones, is wrapped in a MetadataPromotionException
            // for the caller.
            throw new MetadataPromotionException(e);
        }
        
        return target;
    }

	/* (non-Javadoc)
	 * @see com.ralnoro.metadata.promotion.ConnectionManager#validateConnection(com.ralnoro.metadata.promotion.ImportOperationInterface, com.ralnoro.metadata.promotion.SourceConnectionInterface)
	 */
	public ValidationResponse validateConnection(ImportOperationInterface operation,
			                                     SourceConnectionInterface connection)
			throws MdException, RemoteException {
		// A single response object is shared by the type's own check and by every validator that
		// runs after it, so each one updates the same return code and message.
		ValidationResponse response = new ValidationResponse();
		ValidationResponse tempResponse = null;
		ConnectionTypeInterface type = connection.getConnectionType();
		type.validate(response, operation, connection);
		
		int rc = response.getReturnCode();
		// A return code of 2 is the error that validateConnectionNoReturn turns into an exception,
		// so the listener validators are not run at all.
		if (rc == 2) {
			return response; // received an error.  Stop and return that response.
		}

		Map map = this.getConnectionValidators(operation);
		if (map.size() > 0) {
			Iterator iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				ConnectionValidatorInterface[] validators = (ConnectionValidatorInterface[])entry.getValue();
				
				if (validators != null) {
					final String publicType = (String) entry.getKey();
					// Validators are matched on the fully qualified class name of the connection
					// type, so a validator naming a class matches only that exact class, not a
					// subclass of it.
					final String connectionTypeName = type.getClass().getName();
					ConnectionValidatorInterface validator = this.getConnectionValidator(validators, connectionTypeName);
			    
					if (validator != null) {
						List connectionPoints = connection.getConnectionPoints();
			    
						for (int i = 0; i < connectionPoints.size(); i++) {
							ConnectionPointInterface pt = (ConnectionPointInterface)connectionPoints.get(i);
							
							// A validator runs only on points of this connection that belong to
							// the listener's import type. Codes are ORed into rc; for example, 1
							// from the type followed by 2 from a validator gives 3, and 3 & 2 is
							// non-zero, so the method returns at once.
							if (pt.isConnectionForImportType(publicType)) {
								validator.validate(response, operation, pt);
								rc |= response.getReturnCode();
								if ((rc & 2) > 0) {
									return response;
								} else if ((rc & 2) > 0) {
									tempResponse = response;
								}
							}
						}
					}
				}
			}
		}
		
		return tempResponse == null ? response : tempResponse;
	}
	
	
    private void validateConnectionNoReturn(ImportOperationInterface operation, 
                                            SourceConnectionInterface sourceConnection) 
                throws MetadataPromotionException, ConnectionValidationException {

        ValidationResponse response = null;
        
        try {
            // Any exception thrown during validation is wrapped together with the source's display
            // name.
            response = validateConnection(operation, sourceConnection);
        } catch (Exception e) {
            String msg = Message.format(RB.getResources(), 
                                        "ConnectionPropertiesHandler.ValidateFailure.fmt.txt", 
                                        sourceConnection.getDisplayName());

            throw new MetadataPromotionException(e, msg);
        }
        
        // Code 1 is logged as a warning, code 2 throws a ConnectionValidationException, and any
        // other code is accepted silently.
        switch (response.getReturnCode()) {
            case 1 :
                String warning = 
                    Message.format(RB.getResources(), 
                                   "ConnectionPropertiesHandler.ValidationWarning.fmt.txt", 
                                   response.getMessage());
                operation.getLogger().warn(warning);
                break;
            case 2 :
                String error = 
                    Message.format(RB.getResources(), 
                                   "ConnectionPropertiesHandler.ValidationError.fmt.txt", 
                                   response.getMessage());
            throw new ConnectionValidationException(error);
            default :
                break;
        }
    }
    

	/* (non-Javadoc)
	 * @see com.ralnoro.metadata.promotion.ConnectionManager#getConnectionValidator(com.ralnoro.metadata.promotion.ConnectionValidatorInterface[], java.lang.String)
	 */
	public ConnectionValidatorInterface getConnectionValidator(ConnectionValidatorInterface[] validators, String connectionTypeName) {
		// Returns the first validator whose name equals the given name exactly; a null array or no
		// match yields null.
		if (validators != null) {
			for (int i = 0; i < validators.length; i++) {
				ConnectionValidatorInterface validator = validators[i];
				if (connectionTypeName.equals(validator.getConnectionTypeName())) {
					return validator;
				}
			}
		}

		return null;
	}
    
    
	/**
	 * Returns a map of validators for import listeners.
	 * 
	 * @param operation
	 * @return
	 */
	private Map getConnectionValidators(ImportOperationInterface operation) {
		// Built once per selection from the public types of the import items. Types without a
		// listener are left out, and a listener that returns a null array is stored as null, which
		// validateConnection skips.
		if (_validatorsMap == null) {
			_validatorsMap = new HashMap();
			
			Map importItems = operation.getImportItems();
			
			if (importItems != null) {
				for (Iterator iter = importItems.keySet().iterator(); iter.hasNext();) {
					String publicType = (String) iter.next();
					ImportListener listener = operation.getImportListener(publicType);
                    
					if (listener != null) {
						ConnectionValidatorInterface[] validators = listener.getConnectionValidatorInterfaces();
						_validatorsMap.put(publicType, validators);
					}
				}
			}
		}

		return _validatorsMap;
	}
    
    
	/* (non-Javadoc)
	 * @see com.ralnoro.metadata.promotion.ConnectionManager#isConnectionAssociatedToLiveObject(com.ralnoro.metadata.promotion.ConnectionPointInterface)
	 */
    public boolean isConnectionAssociatedToLiveObject(ConnectionPointInterface pt) {
        
        // During an import, a point is live when at least one associated item is not switched off;
        // a point with no associated items is not live. Any other promotion type treats every
        // point as live.
        if (_promotionType == PromotionUtil.IMPORT_TYPE) {
            List importItems = pt.getAssociatedObjects();
            int length = importItems.size();
            
            for (int i = 0; i < length; i++) {
                ImportItemInterface item = (ImportItemInterface) importItems.get(i);
                if (item.getImportState() != ImportItemInterface.STATE_OFF) {
                    return true;
                }
            }
            
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Synchronized so that concurrent callers never share a counter value; the post-increment
     * means the first generated ID ends in 0.
     */
    private synchronized String generateUniqueID() {
        return UNKNOWN_ID + _unknownCounter++;
    }

    /**
     * This is called when objects have been selected. It ensures that
     * the stored information is still valid.
     * 
     * @param selectedItems map of selected items
     * @see com.ralnoro.metadata.promotion.ObjectsSelectedListener#objectsSelected(java.util.Map)
     */
    public void objectsSelected(Map selectedItems) {
        // The selection decides which public types and listeners apply, so the cached validators
        // are dropped and rebuilt on the next validation.
        if (_validatorsMap != null) {
            _validatorsMap.clear();
            _validatorsMap = null;
        }
    }
}
