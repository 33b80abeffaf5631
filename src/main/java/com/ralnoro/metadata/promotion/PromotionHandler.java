package com.ralnoro.metadata.promotion;

import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.promotion.connections.SecurityConnectionType;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdRepositoryUtil;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.TransportException;
import com.ralnoro.services.deployment.CorePlatformServices;
import com.ralnoro.services.information.ChildServerInterface;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.io.File;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base abstract implementation of the PromotionInterface.<br>
 * 
 * @exclude
 */
public abstract class PromotionHandler implements PromotionInterface {
	private static Class[] CONSTRUCTOR_ARGS = { PromotionInterface.class };

	private PromotionConfiguration _config;
	protected SecurityConnectionType _securityType;
	protected PropertiesManager _propManager;
	protected AbstractMetadataManager _metadataManager;
	protected Log _log;
	protected ContentHandler _contentHandler;
	protected int _promotionType;
	protected MdFactory _factory;
	protected ISecurity _iSecurity;
	protected MdObjectStore _store;
	private boolean _createdPrivateStore = false; // indicates if PromotionHandler created the object store
	protected String _profile;

	// server related
	protected SessionContextInterface _session;
	protected ServerInterface _server;
	protected UserContextInterface _user;
	protected String _foundationReposID;
	protected String _reposID; // main repository id
	protected String _reposName; // main repository name
	protected String _reposType; // main repository type

	// support classes
	protected PromotionPropertiesFile _propertiesFile;
	protected Map _promotionCache;
	protected List _connectionTypes;

	// promotion items and status
	protected Map _statusMessageMap;
	protected File _packageFile;
	protected int _packageVersion = -1;
	protected int _serverVersion;

	// registered logical types
	private Map _allTypesMap; // cache of looked-up types; unsupported types
								// map to null
	protected Map _supportedTypesMap; // supported types that listeners can
										// transport for import/export
										// (registered + custom types with
										// listeners)
	protected TypeInterface[] _availableTypes; // available types, if null, then
												// all registered types

	// initial refresh interval options, restored on dispose
	private Integer _initialTreeRefreshValue = null;
	private Integer _initialSubFolderRefreshValue = null;
	private Integer _initialFolderItemRefreshValue = null;

	// objects to promote - key = abstract type, value = List of
	// PromotionItemInterface
	protected Map _selectedObjects;
	private Map _objectIDCache;

	// event listeners
	private List _statusListenerList;
	private List _objectsListenerList;
	private List _notificationListenerList = null; // lazy creation

	/**
	 * Constructor.
	 * 
	 * @param factory
	 *            MdFactory object
	 * @param promotionType
	 *            type of promotion operation
	 * @param availableTypes
	 *            objects supported
	 * @throws RemoteException
	 */
	public PromotionHandler(MdFactory factory, int promotionType,
			TypeInterface[] availableTypes) throws RemoteException {
		_statusListenerList = new ArrayList(2);
		_objectsListenerList = new ArrayList(2);
		_promotionType = promotionType;
		_availableTypes = availableTypes;
		_factory = factory;
		_statusMessageMap = new LinkedHashMap(5);
	}

	/**
	 * Indicates whether security is included in the promotion operation,
	 * including security profiles. Subclasses implement this for their
	 * individual implementations.
	 * 
	 * @return true if security is included
	 */
	protected abstract boolean isSecurityIncluded();

	/**
	 * Called by subclasses to initialize data structures and classes.
	 */
	protected void initialize() {
		// Order matters: the logger must exist before PropertiesManager is built from this
		// handler, and createPropertiesFile() is a hook that subclasses may override.
		_config = new PromotionConfiguration();
		configureLogger();
		_contentHandler = new ContentHandler();
		_propManager = new PropertiesManager(this);
		createPropertiesFile();
	}

	/**
	 * Configures the logging file
	 */
	private void configureLogger() {
		_log = Log.getInstance("com.ralnoro.metadata.promotion");
		// Log is a shared named instance, so file output is set up only by the first handler to
		// configure it; later handlers log into that same file whatever their type.
		if (!_log.isPreviouslyConfigured()) {
			boolean includeTimestamp = true;

			String filePrefix = null;
			// Types 0 and 1 get a timestamped Export/Import file. Types 2 and 3 share one
			// untimestamped CopyPaste file, which is cleared after it is opened so each run starts
			// empty. Any other type passes a null prefix.
			if (_promotionType == PromotionUtil.EXPORT_TYPE)
				filePrefix = "Export";
			else if (_promotionType == PromotionUtil.IMPORT_TYPE)
				filePrefix = "Import";
			else if (_promotionType == 2
					|| _promotionType == 3) {
				filePrefix = "CopyPaste";
				includeTimestamp = false;
			}
			_log.setFileOutput(filePrefix, includeTimestamp);

			_log
					.info(RB.getStringResource("PromotionHandler.LogCreated.txt")
							+ _log.getLogFileName());
			if (_promotionType == 2
					|| _promotionType == 3) {
				_log.clearLogContents();
			}

		}
	}

	/**
	 * Returns the promotion configuration values. Client applications that
	 * promote via user interface must set the configuration prior to promoting
	 * objects.
	 * 
	 * @return promotion configuration prior to promoting objects
	 */
	public PromotionConfiguration getPromotionConfiguration() {
		return _config;
	}

	/**
	 * Sets the promotion configuration that represents the default configuration
	 * options.
	 * 
	 * @param config
	 *            PromotionConfiguration object
	 */
	public void setPromotionConfiguration(PromotionConfiguration config) {
		this._config = config;
	}

	/**
	 * Returns true if a batch process based on the default configuration option.
	 * 
	 * @return true if the process is run in batch
	 */
	public boolean isBatchProcess() {
		return _config.isBatchProcess();
	}

	/**
	 * Returns true if the process is running in an install environment based on
	 * the default configuration options for the promotion utility.
	 * 
	 * @return true if running in an install
	 */
	public boolean isInstallProcess() {
		return _config.isInstallProcess();
	}

	/**
	 * Sets the profile name.
	 * 
	 * @param profile
	 *            profile name
	 */
	public void setProfileName(String profile) {
		_profile = profile;
	}

	/**
	 * Returns the profile name.
	 * 
	 * @return the profile name
	 */
	public String getProfileName() {
		return _profile;
	}

	/**
	 * Returns the metadata manager being used for the promotion operation.
	 * 
	 * @return metadata manager being used for the promotion operation
	 */
	public AbstractMetadataManager getMetadataManager() {
		return _metadataManager;
	}

	/**
	 * Returns the connection manager being used for the promotion operation.
	 * 
	 * @return connection manager being used for the promotion operation
	 */
	public ConnectionManagerInterface getConnectionManager() {
		return _metadataManager.getConnectionManager();
	}

	/**
	 * Returns the manager of property files.
	 * 
	 * @return manager of property files
	 */
	public PropertiesManager getPropertiesManager() {
		return _propManager;
	}

	/**
	 * Returns the handler of the content for the package.
	 * 
	 * @return content handler
	 */
	public ContentHandlerInterface getContentHandler() {
		return _contentHandler;
	}

	/**
	 * Returns the file version of the package.
	 * 
	 * @return file version of the package, -1 on error
	 */
	public int getPackageFileVersion() {
		// -1 marks the version as not yet read, so a failed read is retried on the next call
		// instead of being cached.
		if (_packageVersion == -1) {
			try {
				_packageVersion = _contentHandler.getPackageVersion();
			} catch (TransportException e) {
				return -1;
			}
		}
		return _packageVersion;
	}

	/**
	 * Returns the package file that is created during the export operation or read
	 * during the import operation.
	 * 
	 * @return file used to read and write the package
	 */
	public File getPackageFile() {
		return _packageFile;
	}

	/**
	 * Returns the type of promotion operation.
	 * 
	 * @return constant value indicating the action of the operation
	 */
	public int getPromotionType() {
		return _promotionType;
	}

	/**
	 * Adds an object to cache associated with the specified key.
	 * 
	 * @param key
	 *            key value
	 * @param value
	 *            cached object
	 */
	public void addObjectToCache(Object key, Object value) {
		if (_promotionCache == null)
			_promotionCache = new HashMap();
		_promotionCache.put(key, value);
	}

	/**
	 * Returns an object from cache that is associated with the specified key.
	 * 
	 * @param key
	 *            key value
	 * @return cached object
	 */
	public Object getObjectFromCache(Object key) {
		return (_promotionCache == null) ? null : _promotionCache.get(key);
	}

	/**
	 * Removes an object from the cache.
	 * 
	 * @param key
	 *            key of object to remove
	 */
	public void removeObjectFromCache(Object key) {
		if (_promotionCache != null)
			_promotionCache.remove(key);
	}

	/**
	 * Initializes the promotion items to the items to an export operation or
	 * available to an import operation. The object types are used as a key in the
	 * Map.
	 * 
	 * @param selectedObjects
	 *            objects to promote
	 */
	protected void setPromotionItems(Map selectedObjects) {
		// Rebuilds the ID index from the new map. A duplicate ID keeps the last item seen, and
		// every item must have a key usable in a HashMap.
		_selectedObjects = selectedObjects;
		List allObjects = getAllPromotionItems();
		_objectIDCache = new HashMap(allObjects.size());

		for (Iterator iter = allObjects.iterator(); iter.hasNext();) {
			PromotionItemInterface item = (PromotionItemInterface) iter.next();
			_objectIDCache.put(item.getID(), item);
		}
	}

	/**
	 * Clears the cached values after all promotion operations.
	 */
	protected void clearPromotionItems() {
		// The maps are emptied in place rather than set to null; since _selectedObjects is the
		// caller's map, the caller's contents are cleared as well.
		if (_selectedObjects != null) {
			_selectedObjects.clear();
		}
		if (_objectIDCache != null) {
			_objectIDCache.clear();
		}
	}

	/**
	 * Returns the user defined types supported for promotion. This value may be
	 * null and the supported types are all the registered types.
	 * 
	 * @return user defined types
	 */
	public TypeInterface[] getUserDefinedSupportedTypes() {
		return _availableTypes;
	}

	/**
	 * Returns a Map of TypeInterface objects that are supported for promotion.
	 * The Map contains the public type as a key and the TransportableTypeInterface
	 * as the value. Only use this method after a promotion operation has
	 * initialized.
	 * 
	 * @return Map of cached TypeInterface objects
	 */
	public Map getTypes() {
		return _supportedTypesMap;
	}

	/**
	 * Returns the object store used in this promotion operation.
	 * 
	 * @return the object store used in this promotion operation
	 */
	public MdObjectStore getStore() {
		return _store;
	}

	/**
	 * Returns the object factory used to create this promotion operation.
	 * 
	 * @return the MdFactory instance
	 */
	public MdFactory getMetadataFactory() {
		return _factory;
	}

	/**
	 * Returns the ISecurity connection used in this promotion operation.
	 * 
	 * @return ISecurity connection
	 * @throws MdException
	 * @throws RemoteException
	 */
	public ISecurity getISecurity() throws MdException, RemoteException {
		if (_iSecurity == null) {
			// Created lazily on first use, and it is not released by dispose().
			_iSecurity = _factory.getConnection().MakeISecurityConnection();
		}
		return _iSecurity;
	}

	/**
	 * Returns the user context used in this promotion operation. This method
	 * returns null if no session context has been set.
	 * 
	 * @return the user context
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	public UserContextInterface getUserContext() throws ServiceException,
			RemoteException {
		// Normally set by setSessionContext(); falls back to the session when it is still null.
		if (_user == null) {
			SessionContextInterface session = getSessionContext();
			if (session != null) {
				_user = session.getUserContext();
			}
		}
		return _user;
	}

	/**
	 * Returns the SessionContextInterface used in this promotion operation. This
	 * method returns null if no session context has been set.
	 * 
	 * @return SessionContextInterface
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	public SessionContextInterface getSessionContext() throws ServiceException,
			RemoteException {
		return _session;
	}

	/**
	 * Returns the server reference associated with the user context used in this
	 * promotion operation. This method returns null if no session context has
	 * been set.
	 * 
	 * @return the server in the user context
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	public ServerInterface getServer() throws ServiceException, RemoteException {
		if (_server == null) {
			SessionContextInterface session = getSessionContext();
			if (session != null) {
				UserContextInterface user = session.getUserContext();
				if (user != null) {
					_server = user.getAuthServer();
				}
			}
		}
		return _server;
	}

	/**
	 * Sets the SessionContextInterface reference for this promotion operation.
	 * The server of the session's user context is used for the promotion
	 * operation.
	 * 
	 * @param session
	 *            SessionContextInterface reference for this promotion operation
	 * @throws IllegalArgumentException if the session context is null
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	public void setSessionContext(SessionContextInterface session)
			throws ServiceException, RemoteException {
		setSessionContext(session, false);
	}

	/**
	 * Sets the SessionContextInterface reference for this promotion operation and
	 * specifies if a separate transaction should be used for this promotion
	 * operation or if the server already existing in the specified
	 * SessionContextInterface should be used.
	 * 
	 * @param session
	 *            SessionContextInterface reference for this promotion operation
	 * @param createDetachedTransaction
	 *            indicates if a separate transaction should be used for promotion
	 * @throws IllegalArgumentException if the session context is null
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	public void setSessionContext(SessionContextInterface session,
			boolean createDetachedTransaction) throws ServiceException,
			RemoteException {
		if (session == null)
			throw new IllegalArgumentException("Invalid session context");

		_session = session;
		_user = session.getUserContext();
		if (_user != null) {
			if (createDetachedTransaction) {
				if (_log != null && _log.isDebugEnabled()) {
					_log.debug("Starting isolated transaction");
				}
				ServerInterface parentServer = _user.getAuthServer();
				// A detached transaction runs on a child of the user's authenticated server;
				// dispose() destroys it only when it is a ChildServerInterface, so a server shared
				// with the session is left alive. The cast assumes the auth server is an
				// OMIServer.
				_server = ((OMIServer) parentServer).newChild(true);
			} else {
				_server = _user.getAuthServer();
			}

			// change the refresh interval options of the information service
			// for the promotion operation.
			InformationServiceInterface informationSvc = CorePlatformServices
					.getInformationService();
			// The current values of refresh options 0, 1 and 2 are saved so dispose() can restore
			// them; all three are then set to 10000 for the whole promotion. Because the service
			// is obtained statically, this change also affects other users of the service until
			// dispose() runs.
			if (informationSvc != null) {
				_initialTreeRefreshValue = (Integer) informationSvc
						.getOption(0);
				_initialFolderItemRefreshValue = (Integer) informationSvc
						.getOption(1);
				_initialSubFolderRefreshValue = (Integer) informationSvc
						.getOption(2);

				Integer value = new Integer(10000);
				informationSvc.setOption(0, value);
				informationSvc.setOption(1, value);
				informationSvc.setOption(2, value);
			}

			// Only an OMIServer provides an object store here; for any other server, or when no
			// user context exists, the code below creates a private store instead.
			if (_server instanceof OMIServer) {
				_store = ((OMIServer) _server).getObjectStore();
			}
		}
		// No object store from the server - create a private object store.
		if (_store == null) {
			_store = _factory.createObjectStore(null, "PromotionStore");
			_createdPrivateStore = true;
		}

		// Every failure to read the server version, whatever its type, is wrapped in a
		// ServiceException; isSupportedServerVersion() relies on this value.
		try {
			_serverVersion = PromotionUtil.getServerVersion(_factory);
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Returns the repository ID for the foundation repository.
	 * 
	 * @return the repository ID for the foundation repository
	 * @throws MdException
	 * @throws RemoteException
	 */
	public String getFoundationRepositoryID() throws MdException,
			RemoteException {
		if (_foundationReposID == null) {
			_foundationReposID = _factory.getOMIUtil().getFoundationReposID();
		}
		return _foundationReposID;
	}

	/**
	 * Returns the repository ID for the main repository that is being exported.
	 * 
	 * @return the repository ID for the main repository that is being exported
	 */
	public String getRepositoryID() {
		return _reposID;
	}

	/**
	 * Returns the repository name for the main repository that is being exported.
	 * 
	 * @return the repository name for the main repository that is being exported
	 */
	public String getRepositoryName() {
		if (_reposName == null) {
			loadRepositoryName();
		}
		return _reposName;
	}

	/**
	 * Returns the value to determine if the main repository is a project
	 * repository type.
	 * 
	 * @return true if the main repository is of type PROJECT
	 */
	public boolean isProjectRepository() {
		// A failed lookup leaves _reposType null, so the lookup is retried on every call and the
		// result is false until it succeeds.
		if (_reposType == null) {
			try {
				MdRepositoryUtil reposUtil = _factory.getRepositoryUtil();
				_reposType = reposUtil.getRepositoryType(_reposID);
			} catch (Exception ignore) {
			}
		}

		return "PROJECT".equalsIgnoreCase(_reposType);
	}

	/**
	 * Disposes all resources created within this instance. If this PromotionHandler
	 * created the MdObjectStore instance, it is disposed at this time. Otherwise,
	 * the MdObjectStore associated with the main repository is not disposed.
	 */
	public void dispose() {
		// Assumes initialize() has run; before that _log is null and this line throws.
		if (_log.isDebugEnabled())
			_log.debug("Disposing promotion operation");

		if (_metadataManager != null)
			_metadataManager.dispose();
		if (_contentHandler != null)
			_contentHandler.dispose();

		// A store obtained from the server is never disposed here, because the session still uses
		// it.
		if (_createdPrivateStore) {
			try {
				if (_store != null)
					_store.dispose();
			} catch (Exception ignore) {
			}
		}

		if (_statusListenerList != null) {
			_statusListenerList.clear();
			_statusListenerList = null;
		}
		if (_objectsListenerList != null) {
			_objectsListenerList.clear();
			_objectsListenerList = null;
		}
		if (_notificationListenerList != null) {
			_notificationListenerList.clear();
			_notificationListenerList = null;
		}
		if (_selectedObjects != null) {
			_selectedObjects.clear();
			_selectedObjects = null;
		}
		if (_connectionTypes != null) {
			_connectionTypes.clear();
			_connectionTypes = null;
		}
		if (_statusMessageMap != null) {
			_statusMessageMap.clear();
			_statusMessageMap = null;
		}
		if (_supportedTypesMap != null) {
			_supportedTypesMap.clear();
			_supportedTypesMap = null;
		}
		if (_allTypesMap != null) {
			_allTypesMap.clear();
			_allTypesMap = null;
		}

		try {
			InformationServiceInterface informationSvc = CorePlatformServices
					.getInformationService();
			if (informationSvc != null) {
				// A null saved value means setSessionContext() never changed that option, so it is
				// left as it is.
				if (_initialTreeRefreshValue != null) {
					informationSvc.setOption(0,
							_initialTreeRefreshValue);
				}
				if (_initialFolderItemRefreshValue != null) {
					informationSvc
							.setOption(1,
									_initialFolderItemRefreshValue);
				}
				if (_initialSubFolderRefreshValue != null) {
					informationSvc
							.setOption(2,
									_initialSubFolderRefreshValue);
				}
			}

			// Only a detached child server is destroyed; failures are logged at debug level and
			// never propagated from dispose().
			if (_server instanceof ChildServerInterface) {
				_server.destroy();
			}
		} catch (Exception ignore) {
			if (_log != null && _log.isDebugEnabled())
				_log.debug("Error destroying server reference");
		}
	}

	/**
	 * Returns the instance of Log used by this operation.
	 * 
	 * @return instance of the Log used by this operation
	 */
	public Log getLogger() {
		return _log;
	}

	/**
	 * Returns the file that contains the values required for the promotion
	 * operation. This method is used in batch processing.
	 * 
	 * @return the properties file that contains the values required for the
	 *         promotion operation
	 */
	public PromotionPropertiesFile getPropertiesFile() {
		return _propertiesFile;
	}

	/**
	 * Creates the PromotionPropertiesFile for the promotion operation. Subclasses
	 * may override this method to create the file required for their promotion
	 * type.
	 */
	protected void createPropertiesFile() {
		_propertiesFile = new PromotionPropertiesFile();
	}

	/**
	 * On failure the name becomes the empty string rather than null, so getRepositoryName() does
	 * not retry the lookup.
	 */
	private void loadRepositoryName() {
		try {
			_reposName = PromotionUtil.getRepositoryName(_factory, _reposID);
		} catch (Exception e) {
			_log.debug("Unable to retrieve repository name", e);
			_reposName = "";
		}
	}

	/**
	 * Returns the value that determines if the version of the SAS Metadata Server
	 * is supported. SAS Metadata Server versions 9.2 and later are supported
	 * for import and export operations.
	 * 
	 * @return true if this is a supported version of the SAS Metadata Server
	 */
	public boolean isSupportedServerVersion() {
		// For example, a server version of 9200 or higher is supported and 9100 is not.
		return (_serverVersion >= PromotionUtil.SERVER_VERSION_920);
	}

	/**
	 * Returns the version value supplied by SAS Metadata Server during the
	 * promotion operation. This version value is used to determine the current
	 * capabilities of the SAS Metadata Server.
	 * 
	 * @return the version value supplied by SAS Metadata Server during the
	 *         promotion operation
	 */
	public int getServerVersion() {
		return _serverVersion;
	}

	/**
	 * Returns the status message associated with the specified static integer
	 * value.
	 * 
	 * @param statusCode
	 *            value of status
	 * @return status message
	 */
	public final String getStatusMessages(int statusCode) {
		// An unknown status code yields the empty string, never null. Entries come back in
		// insertion order because the map is a LinkedHashMap.
		String msg = (String) _statusMessageMap.get(new Integer(statusCode));
		return msg == null ? "" : msg;
	}

	/**
	 * Returns a list of messages gathered during the promotion operation.
	 * 
	 * @return list of messages gathered during the promotion operation
	 */
	public final List getStatusMessages() {
		Collection coll = _statusMessageMap.values();
		return new ArrayList(coll);
	}

	/**
	 * Adds a listener that will receive status event notifications during the
	 * promotion operation.
	 * 
	 * @param listener
	 *            StatusListener to add
	 */
	public final void addStatusListener(StatusListener listener) {
		// These lists are set to null by dispose(), so adding, removing or firing afterwards
		// throws NullPointerException.
		_statusListenerList.add(listener);
	}

	/**
	 * Removes a StatusListener from this instance.
	 * 
	 * @param listener
	 *            StatusListener to remove
	 */
	public final void removeStatusListener(StatusListener listener) {
		_statusListenerList.remove(listener);
	}

	/**
	 * Updates all listeners with the current status. This method is called
	 * internally
	 * 
	 * @param statusCode
	 *            code identifying current status
	 */
	public final void fireUpdateStatus(int statusCode) {
		// Listeners are called in the order they were added. A listener that adds or removes
		// listeners during the callback causes a ConcurrentModificationException.
		if (_statusListenerList.size() > 0) {
			StatusListener listener;
			for (Iterator iter = _statusListenerList.iterator(); iter.hasNext();) {
				listener = (StatusListener) iter.next();
				listener.updateStatus(statusCode);
			}
		}
	}

	/**
	 * Calls fireDisplayMessage on the AbstractPromotionListener if the specified
	 * PromotionListener is an instance of AbstractPromotionListener.
	 * 
	 * @param listener
	 *            PromotionListener to tell to display a message
	 * @param message
	 *            to display
	 */
	protected void fireDisplayMessageForListener(PromotionListener listener,
			String message) {
		if (listener instanceof AbstractPromotionListener) {
			((AbstractPromotionListener) listener).fireDisplayMessage(message);
		}
	}

	/**
	 * Adds a listener that will receive notifications of the objects that have
	 * been selected for this promotion operation.
	 * 
	 * @param listener
	 *            ObjectsSelectedListener to add
	 */
	public final void addObjectsSelectedListener(ObjectsSelectedListener listener) {
		_objectsListenerList.add(listener);
	}

	/**
	 * Removes an objectsSelectedListener from this instance.
	 * 
	 * @param listener
	 *            ObjectsSelectedListener to remove
	 */
	public final void removeObjectsSelectedListener(ObjectsSelectedListener listener) {
		_objectsListenerList.remove(listener);
	}

	/**
	 * Updates all ObjectsSelectedListeners with the current objects.
	 * 
	 * @param selectedObjects
	 *            Map with the key as the logical type and the value as a List of
	 *            PromotionItemInterface objects
	 */
	public final void fireObjectsSelected(Map selectedObjects) {
		if (_objectsListenerList.size() > 0) {
			ObjectsSelectedListener listener;
			for (Iterator iter = _objectsListenerList.iterator(); iter.hasNext();) {
				listener = (ObjectsSelectedListener) iter.next();
				listener.objectsSelected(selectedObjects);
			}
		}
	}

	/**
	 * Adds a NotificationListener to the list of listeners that use events from
	 * the promotion operation. NotificationListener objects should be added at the
	 * time of creation so that all notification events are sent to all of the
	 * listeners.
	 * 
	 * @param listener
	 *            NotificationListener of notifications from the promotion
	 *            operation
	 */
	public final void addNotificationListener(NotificationListener listener) {

		// Created on first add; the fire and remove methods accept a null list.
		if (_notificationListenerList == null) {
			_notificationListenerList = new ArrayList(5);
		}
		_notificationListenerList.add(listener);
	}

	/**
	 * Removes a notificationListener from this instance.
	 * 
	 * @param listener
	 *            NotificationListener to remove
	 */
	public final void removeNotificationListener(NotificationListener listener) {
		if (_notificationListenerList != null) {
			_notificationListenerList.remove(listener);
		}
	}

	/**
	 * Updates all notificationListeners with the specified event.
	 * 
	 * @param event
	 *            NotificationEvent object about this notification
	 */
	public final void fireNotification(NotificationEvent event) {
		if (_notificationListenerList != null
				&& _notificationListenerList.size() > 0) {
			NotificationListener listener;
			for (Iterator iter = _notificationListenerList.iterator(); iter.hasNext();) {
				listener = (NotificationListener) iter.next();
				listener.notify(event);
			}
		}
	}

	/**
	 * Returns the ConnectionTypeInterface subclass, SecurityConnectionType. The
	 * SecurityConnectionType class groups the security connection types used for
	 * security export and import operations.
	 * 
	 * @return SecurityConnectionType class
	 */
	public SecurityConnectionType getSecurityConnectionType() {
		if (_securityType == null)
			_securityType = new SecurityConnectionType(this);
		return _securityType;
	}

	/**
	 * Returns the ConnectionTypeInterface that is associated with the specified
	 * class name. Only connection types that are currently part of the promotion
	 * operation are returned.
	 * 
	 * @param connectionTypeName
	 *            String name of the class
	 * @return ConnectionTypeInterface that is associated with the specified
	 *         class or null
	 */
	public ConnectionTypeInterface getConnectionType(String connectionTypeName) {
		if (_connectionTypes != null && connectionTypeName != null) {
			ConnectionTypeInterface type;
			String className;
			Iterator iter = _connectionTypes.iterator();
			while (iter.hasNext()) {
				type = (ConnectionTypeInterface) iter.next();
				className = type.getClass().getName();
				if (connectionTypeName.equals(className)) {
					return type;
				}
			}
		}
		return null;
	}

	/**
	 * Returns a list of ConnectionTypeInterface objects to enable metadata object
	 * connections for the types being promoted. The security connection types
	 * are added if security is included. For each selected type, the export or
	 * import listener supplies the connection type classes it requires; one
	 * ConnectionTypeInterface instance is created for each class. The result is
	 * cached.
	 * 
	 * @return list of all ConnectionTypeInterface classes that are used for the
	 *         promotion operation
	 * @throws MetadataPromotionException
	 */
	public List getConnectionTypes() throws MetadataPromotionException {
		if (_connectionTypes != null) {
			return _connectionTypes;
		}

		// connectionTypeMap and classNameList together ensure at most one ConnectionTypeInterface
		// instance per class name across all selected types, even when several listeners require
		// the same class.
		Map connectionTypeMap = new LinkedHashMap();
		// _connectionTypes is assigned before it is filled, so if an exception is thrown below a
		// partially built list stays cached and is returned by later calls.
		_connectionTypes = new ArrayList();
		List classNameList = new ArrayList();

		// Security connection types always come first and are not sorted with the
		// listener-supplied types; they are also not checked against classNameList, so a listener
		// can add the same class again.
		if (isSecurityIncluded()) {
			SecurityConnectionType sType = getSecurityConnectionType();
			_connectionTypes.addAll(sType.getSecurityConnectionTypes());
		}

		// using the current objects, determine which Connections are to
		// be included in this promotion operation
		List customConnectionTypes = new ArrayList();
		String type;
		String className;
		TransportableTypeInterface tType;
		Class[] requiredConnectionTypes;
		PromotionListener listener;
		ConnectionTypeInterface connectionType;

		// Requires setPromotionItems() to have been called; with _selectedObjects still null this
		// loop throws NullPointerException.
		for (Iterator selectedKeys = _selectedObjects.keySet().iterator(); selectedKeys
				.hasNext();) {
			type = (String) selectedKeys.next();
			tType = getTransportableType(type);
			if (tType != null) {
				// get the listener that the type uses
				listener = null;
				// The listener kind follows the concrete handler class; any other subclass
				// contributes no listener-supplied connection types.
				if (this instanceof ExportHandler)
					listener = (ExportListener) tType.getExportListener();
				else if (this instanceof ImportHandler)
					listener = (ImportListener) tType.getImportListener();

				// add the connection types that the listener requires
				if (listener != null) {
					requiredConnectionTypes = listener.getConnectionTypes();
					if (requiredConnectionTypes != null) {
						for (int k = 0; k < requiredConnectionTypes.length; k++) {
							Class c = requiredConnectionTypes[k];
							className = c.getName();

							// check to see if the class has already been added
							if (classNameList.contains(className))
								continue;

							// get the class for this object
							connectionType = (ConnectionTypeInterface) connectionTypeMap
									.get(className);
							if (connectionType == null) {
								try {
									// Each connection type class must declare a public constructor
									// taking a single PromotionInterface; this handler is passed
									// as that argument.
									Constructor cons = c
											.getConstructor(CONSTRUCTOR_ARGS);
									connectionType = (ConnectionTypeInterface) cons
											.newInstance(this);
									connectionTypeMap.put(className, connectionType);
								} catch (Exception e) {
									throw new MetadataPromotionException(e,
											"Unable to load connection type class");
								}
							}

							customConnectionTypes.add(connectionType);
							classNameList.add(className);
						} // end for-loop over connection types
					}
				}
			}
		} // end objectKeys

		// now sort the connection types and add it to the current list
		if (customConnectionTypes.size() > 0) {
			// Only the listener-supplied types are sorted, with ConnectionTypeSorter, and they are
			// appended after the security types.
			Collections.sort(customConnectionTypes, new ConnectionTypeSorter());
			_connectionTypes.addAll(customConnectionTypes);
		}
		return _connectionTypes;
	}

	/**
	 * Returns a Map of the PromotionItemInterface objects that are being promoted
	 * for this promotion operation. The Map contains the Logical type as the key
	 * and a List of PromotionItemInterface objects that are to be promoted. If an
	 * import instance is returned, then all of the PromotionItemInterface objects
	 * in the package are returned.
	 * 
	 * @return Map of the PromotionItemInterface objects in the promotion operation
	 */
	public Map getPromotionItems() {
		// A new empty map is returned when nothing is selected, so changes to it are not kept.
		return _selectedObjects == null ? new HashMap() : _selectedObjects;
	}

	/**
	 * Returns a list of PromotionItemInterface objects that represent the objects
	 * being promoted for this promotion operation. If an import instance is
	 * returned, then all the PromotionItemInterface objects of the logical type
	 * in the package are returned.
	 * 
	 * @param publicType
	 *            String
	 * @return list of PromotionItemInterface objects for the specified logical
	 *         type that represent the objects being promoted. The list is
	 *         unmodifiable.
	 */
	public List getPromotionItems(String publicType) {
		if (_selectedObjects == null)
			return new ArrayList();

		List items = (List) _selectedObjects.get(publicType);
		// Only the list for a type that is present is wrapped as unmodifiable; the empty fallbacks
		// are new modifiable lists that the handler does not keep.
		if (items == null)
			return new ArrayList();
		return Collections.unmodifiableList(items);
	}

	/**
	 * Returns a list of all PromotionItemInterface objects that represent all the
	 * objects being promoted for this promotion operation. If an import instance
	 * is returned, then all the PromotionItemInterface objects in the package are
	 * returned.
	 * <p>
	 * Modifying the values of the returned list does not remove the objects from
	 * the promotion operation.
	 * 
	 * @return list of all PromotionItemInterface objects that represent the
	 *         objects that are being promoted
	 */
	public List getAllPromotionItems() {
		List allObjects = new ArrayList();
		if (_selectedObjects != null) {
			Collection coll = _selectedObjects.values();
			for (Iterator iter = coll.iterator(); iter.hasNext();) {
				allObjects.addAll((Collection) iter.next());
			}
		}
		return allObjects;
	}

	/**
	 * Returns a PromotionItemInterface object that represent the object specified
	 * by the ID value of the object being promoted for this promotion operation.
	 * Null is returned if no object is found.
	 * 
	 * @param id
	 *            ID value of a metadata object to locate in the promotion
	 *            operation
	 * @return PromotionItemInterface object that represents the object specified by
	 *         the ID value or null
	 */
	public PromotionItemInterface getPromotionItem(String id) {
		if (_objectIDCache != null && id != null)
			return (PromotionItemInterface) _objectIDCache.get(id);
		return null;
	}

	/**
	 * Returns a PromotionItemInterface object that represent the object specified
	 * by the ID value of the object being promoted for this promotion operation.
	 * Null is returned if no object is found. The publicType parameter is ignored.
	 * Use getPromotionItem(PathUrl path) to retrieve the PromotionItem for
	 * an object if uncertain of the IDs.
	 * 
	 * @param publicType
	 *            ignored
	 * @param id
	 *            ID value of a metadata object to locate in the promotion
	 *            operation
	 * @return PromotionItemInterface object that represents the object specified by
	 *         the ID value or null
	 */
	public PromotionItemInterface getPromotionItem(String publicType, String id) {
		// Delegates to the ID lookup because IDs are unique within the promotion.
		return getPromotionItem(id);
	}

	/**
	 * Returns a PromotionItemInterface object that represent the object specified
	 * by the PathUrl being promoted for this promotion operation. Null is returned
	 * if no object is found.
	 * <p>
	 * The PathUrl object is parsed to determine if an object matches. The absolute
	 * path value is compared to the path of all objects of the same type in case
	 * the ID values have changed.
	 * 
	 * @param path
	 *            PathUrl with a valid type and constructed path that represents the
	 *            metadata object
	 * @return PromotionItemInterface object that represents the object specified by
	 *         the PathUrl or null
	 */
	public PromotionItemInterface getPromotionItem(PathUrl path) {
		return getPromotionItem(path, false);
	}

	/**
	 * Returns a PromotionItemInterface object that represent the object specified
	 * by the PathUrl being promoted for this promotion operation. Null is returned
	 * if no object is found.
	 * <p>
	 * The PathUrl object is parsed to determine if an object matches. The absolute
	 * path value is compared to the path of all objects of the same type in case
	 * the ID values have changed.
	 * 
	 * @param path
	 *            PathUrl with a valid type and constructed path that represents the
	 *            metadata object
	 * @param includeSubTypes
	 *            determines if similar types, such as derived subclasses are used
	 *            in the search
	 * @return PromotionItemInterface object that represents the object specified by
	 *         the PathUrl or null
	 */
	public PromotionItemInterface getPromotionItem(PathUrl path,
			boolean includeSubTypes) {
		if (_selectedObjects == null || path == null)
			return null;

		String type = path.getType();
		List itemsByType = getObjectsByType(type, includeSubTypes);
		if (itemsByType != null && itemsByType.size() > 0) {
			String objectName = path.getName();
			// A Folder with no name is matched by its root tree instead.
			if (objectName == null && "Folder".equals(type)) {
				objectName = path.getRootTree();
			}

			// match the name with the name of the item being promoted. If the
			// names match and the paths match, then the item has been found.
			if (objectName != null) {
				String promotionItemName;
				String promotionItemPath;
				String objectPath;
				boolean nameContainsSlashes;
				PromotionItemInterface item;
				char folderSlash = '/';
				for (Iterator iter = itemsByType.iterator(); iter.hasNext();) {
					item = (PromotionItemInterface) iter.next();
					promotionItemName = getOriginalObjectName(item);
					// Names containing '/' cannot be compared as plain names, so those items are
					// always compared by full path.
					nameContainsSlashes = promotionItemName.indexOf('/') > -1;

					// names containing slashes are always compared by path
					if (nameContainsSlashes
							|| objectName.equalsIgnoreCase(promotionItemName)) {
						promotionItemPath = BIPTreeUtil.pathToString(item
								.getSourcePath(), promotionItemName, item
								.getTypeInterface().getPublicType());
						objectPath = path.getAbsolutePath();

						// Matching is case-insensitive on both name and path, so it still finds
						// the item after its ID has changed.
						if (promotionItemPath.equalsIgnoreCase(objectPath)) {
							return item;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Used internally to return all items of the specified type. Other source types
	 * of this type - for example - PhysicalTable and Table are added to the objects
	 * if includeSubTypes is true. Be careful to always check the type of the
	 * returned object when using this method.
	 * 
	 * @param type
	 *            logical type of objects to return
	 * @param includeSubTypes
	 *            indicates if subclasses are included
	 * @return List of PromotionItemInterface objects of the specified type
	 */
	protected List getObjectsByType(String type, boolean includeSubTypes) {
		List itemsByType = new ArrayList();

		if (type == null)
			return itemsByType;

		// treat all derived types the same as the super class name
		if (includeSubTypes) {
			// A dotted type such as ColumnMap.Join is already a derived type and is looked up
			// directly; the result may be null.
			if (type.indexOf('.') > -1) {
				itemsByType = (List) _selectedObjects.get(type);
			} else {
				// get all keys for this object, for example: ColumnMap.Join
				String key, s;
				int index;
				// For a base type, items of the exact type come first, then items of every
				// "base.suffix" key. The prefix is compared case-sensitively while the exact-key
				// skip ignores case, so a key differing only in case is neither added nor skipped.
				if (_selectedObjects.containsKey(type)) {
					itemsByType.addAll((List) _selectedObjects.get(type));
				}
				for (Iterator iter = _selectedObjects.keySet().iterator(); iter
						.hasNext();) {
					key = (String) iter.next();
					if (type.equalsIgnoreCase(key)) // already added
						continue;

					// check to see if this key is a derived type of the 'type'
					index = key.indexOf('.');
					if (index > -1) {
						s = key.substring(0, index);
						if (type.equals(s)) {
							itemsByType.addAll((List) _selectedObjects.get(key));
						}
					}
				}
			}
		} else {
			// Without subtypes the result may be null when the type is not selected.
			itemsByType = (List) _selectedObjects.get(type);
		}

		return itemsByType;
	}

	/**
	 * Returns the name of the object that is being promoted. Subclasses may
	 * provide a different value than the name of the promotion item.
	 * 
	 * @param item
	 *            PromotionItemInterface for the object being promoted
	 * @return original object name
	 */
	protected String getOriginalObjectName(PromotionItemInterface item) {
		return item.getName();
	}

	/**
	 * Returns true if the object specified by the ID is being promoted through this
	 * promotion operation.
	 * 
	 * @param publicType
	 *            ignored in this implementation
	 * @param id
	 *            of the object to locate
	 * @return true if the object is being promoted
	 */
	public boolean isObjectBeingPromoted(String publicType, String id) {
		// Checks the ID index only and ignores publicType; it is empty until setPromotionItems()
		// runs.
		if (_objectIDCache != null && id != null)
			return _objectIDCache.containsKey(id);
		return false;
	}

	/**
	 * Returns true if the specified logical type is supported and will be promoted
	 * in the export or import operations.
	 * 
	 * @param logicalType
	 *            class name of a logical type
	 * @return true if there is a supported TypeInterface associated with the
	 *         specified type
	 * 
	 */
	public boolean isTypeSupported(String logicalType) {
		return getTransportableType(logicalType) != null;
	}

	/**
	 * Returns the TransportableTypeInterface object that implements the specified
	 * abstract type. Null is returned if the type is not supported or an exception
	 * occurred.
	 * 
	 * @param logicalType
	 *            logical name for the type
	 * @return TypeInterface or null
	 */
	public TransportableTypeInterface getTransportableType(String logicalType) {
		if (logicalType == null || logicalType.length() == 0)
			return null;

		// returned cached value
		if (_allTypesMap.containsKey(logicalType)) {
			return (TransportableTypeInterface) _allTypesMap.get(logicalType);
		}

		// not previously loaded, so get it and check if it is available and
		// transportable.
		try {
			TypeInterface ti = Factory.getInstance().getTypeInterface(logicalType);
			if (ti != null) {
				// if this handler has specifically set this list, then
				// only return a value if the type is in the list.
				if (_availableTypes != null && _availableTypes.length > 0) {
					boolean supported = false;
					TypeInterface type;
					for (int i = 0; i < _availableTypes.length; i++) {
						type = _availableTypes[i];
						if (type instanceof TransportableTypeInterface
								&& type == ti) {
							supported = true;
							break;
						}

					}
					// A type excluded by the handler's list is cached as null so later lookups
					// return null without asking the Factory again.
					if (!supported) {
						_allTypesMap.put(logicalType, null);
						return null;
					}
				}

				// make sure it's transportable
				if (ti instanceof TransportableTypeInterface) {
					_allTypesMap.put(logicalType, ti);
					_supportedTypesMap.put(logicalType, ti);
					return (TransportableTypeInterface) ti;
				}
			} else {
				_allTypesMap.put(logicalType, null);
			}
		} catch (Exception ignore) {
			// Exceptions from the Factory are swallowed and the type is not cached, so a failure
			// here is retried on the next call and is only visible in debug logging.
			if (_log.isDebugEnabled())
				_log.debug("Unable to load logical type class for type:"
						+ logicalType);
		}
		return null;
	}

	/**
	 * Adds a TypeInterface to the cache of registered types that are supported.
	 * 
	 * @param type
	 *            TypeInterface to add
	 */
	protected void addRegisteredType(TypeInterface type) {
		String logicalType = type.getPublicType();
		if (type instanceof TransportableTypeInterface) {
			// Only the first registration of a public type is kept; a later TypeInterface with the
			// same public type is ignored, and non-transportable types are never registered.
			if (!_supportedTypesMap.containsKey(logicalType)) {
				_allTypesMap.put(logicalType, type);
				_supportedTypesMap.put(logicalType, type);
			}
		}
	}

	/**
	 * Registers the various types supported by this implementation. Subclasses
	 * may override this method to add types. This default implementation
	 * verifies that the Folder type exists.
	 */
	protected void registerTypes() {
		// Both maps are recreated here, so calling registerTypes() again discards every previously
		// cached or registered type. Insertion order is preserved so getTypes() returns types in
		// registration order.
		_allTypesMap = new LinkedHashMap();
		_supportedTypesMap = new LinkedHashMap();

		// Both a missing Folder type and any Factory failure surface as the same
		// IllegalStateException, which also wraps the one thrown inside the try; the handler
		// cannot operate without the Folder type.
		try {
			TypeInterface registeredType = Factory.getInstance().getTypeInterface(
					"Folder");
			if (registeredType == null) {
				throw new IllegalStateException(RB
						.getStringResource("PromotionHandler.FolderTypeError.txt"));
			}
			addRegisteredType(registeredType);
		} catch (Exception e) {
			throw new IllegalStateException(RB
					.getStringResource("PromotionHandler.FolderTypeError.txt"));
		}
	}

}
