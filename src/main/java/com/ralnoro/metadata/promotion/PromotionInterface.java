package com.ralnoro.metadata.promotion;

import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.io.File;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * Context of an export, import, copy/paste or promotion operation. Gives access
 * to the metadata store, the items being promoted, listeners and the managers
 * used during the operation.
 */
public interface PromotionInterface {

	/** Promotion type for an export. */
	int TYPE_EXPORT = 0;

	/** Promotion type for an import. */
	int TYPE_IMPORT = 1;

	/** Promotion type for a copy and paste. */
	int TYPE_COPY_PASTE = 2;

	/** Promotion type for a copy and paste special. */
	int TYPE_COPY_PASTESPECIAL = 3;

	/** Promotion type for a promotion. */
	int TYPE_PROMOTION = 4;

	/**
	 * Property name to be used in the properties file when this interface is used
	 * to create a package to indicate which folder is being exported.
	 */
	public static final String EXPORT_FOLDER = "ExportFolder";
	
	/**
	 * Property name to be used in the properties file when this interface is used
	 * to create a package to indicate which folders are being exported.
	 */
	public static final String EXPORT_FOLDERS = "ExportFolders";
	
	/**
	 * Property name to be used in the properties file when this interface is used
	 * to import a package to indicate which items from a package should be imported.
	 */
	public static final String DEPENDENT_OBJECTS = "DependentObjects";
	
	/**
	 * @return true if the process is running in batch mode
	 */
	boolean isBatchProcess();
	
	/**
	 * @return true if the user is installing
	 */
	boolean isInstallProcess();
	
	/**
	 * @return which profile to use for moving the trees (null is allowed)
	 */
	String getProfileName();

	/**
	 * @return the value associated with the type of process.
	 * @see #TYPE_EXPORT
	 * @see #TYPE_IMPORT
	 * @see #TYPE_COPY_PASTE
	 * @see #TYPE_COPY_PASTESPECIAL
	 * @see #TYPE_PROMOTION
	 */
	int getPromotionType();
	
	/**
	 * Used by type handlers to store temporary objects that will be needed
	 * by other type handlers or for promotion library calls.
	 * @param key the key used to identify the object to be stored
	 * @param value the value to be stored
	 */
	void addObjectToCache(Object key, Object value);
	
	/**
	 * Used by type handlers to retrieve objects that were temporarily
	 * stored into the cache.
	 * @param key the key used to identify the object to be retrieved
	 */
	Object getObjectFromCache(Object key);
	
	/**
	 * Removes the object from the cache with the associated key (if it existed).
	 * @param key the key used to identify the object to be removed
	 */
	void removeObjectFromCache(Object key);
	
	/**
	 * @return the handler that will be used to write the package.
	 */
	ContentHandlerInterface getContentHandler();
	
	/**
	 * @return the package file being used to perform the import, export, or promotion
	 */
	File getPackageFile();

	/**
	 * @see #getPackageFile()
	 * @return the version of the package file
	 */
	int getPackageFileVersion();
		
	/**
	 * @return UserDefinedTypes that are transportable
	 */
	TypeInterface[] getUserDefinedSupportedTypes();
	
	/**
	 * Gets a map of all the user defined types indexed by typeName
	 * @return types Map of all the user defined types
	 */
	Map getTypes();
	
	/**
	 * @return the ObjectStore to use for promoting or upgrading
	 */
	MdObjectStore getStore();
	
	/**
	 * @return the MdFactory to be used when the store is a physical store
	 */
	MdFactory getMetadataFactory();

	/**
	 * @return the ISecurity interface to the target server
	 */
	ISecurity getISecurity() throws MdException, RemoteException;

	/**
	 * Gets the user information that was used to connect to the current 
	 * metadata server.
	 * @return the context of the current user
	 */
	UserContextInterface getUserContext() throws ServiceException, RemoteException;
	
	/**
	 * @return returns the session information of the user for
	 * the current connection.
	 */
	SessionContextInterface getSessionContext() throws ServiceException, RemoteException;
	
	/**
	 * @return the ServerInterface that references the current connection
	 */
	ServerInterface getServer() throws ServiceException, RemoteException;
	
	/**
	 * Retrieves the Id of the Foundation repository from the server
	 * @return repositoryId the ID of the Foundation repository
	 * @throws MdException if the service cannot be reached or fails
	 */
	String getFoundationRepositoryID() throws MdException, RemoteException;
	
	/**
	 * @return the repository ID of the repository being used for promotion
	 */
	String getRepositoryID();
		
	/**
	 * @return the name of the repository being used for promotion
	 */
	String getRepositoryName();

	/**
	 * If the repository being used for promotion is referenced from the current project
	 * then this will be true otherwise it will refer to a repository on the target server
	 * @return true if the repository to be used is referenced from the current project.
	 */
	boolean isProjectRepository();
	
	/**
	 * The log is used to hold messages - debug, error, messages.  
	 * @return A log object for holding debug, error, and information messages.
	 */
	Log getLogger();
	
	/**
	 * gets the PromotionPropertiesFile that controls how the promotion tool is to perform its work
	 * @return PromotionPropertiesFile - a set of key/value properties that determine how the promotion tool behaves
	 */
	PromotionPropertiesFile getPropertiesFile();

	/**
	 * Returns true if the interface is supported by the current version of SAS
	 * @return true if the interface is supported by the current version of SAS
	 */
	boolean isSupportedServerVersion();
	
	/**
	 * @return the version of the current server
	 */
	int getServerVersion();
	
	/**
	 * adds an object selected listener
	 * @param listener - the listener to add
	 */
	void addObjectsSelectedListener(ObjectsSelectedListener listener);
	/**
	 * removes an object selected listener
	 * @param listener - the listener to remove
	 */
	void removeObjectsSelectedListener(ObjectsSelectedListener listener);
	
	/**
	 * adds an notification listener
	 * @param listener - the listener to add
	 */
	void addNotificationListener(NotificationListener listener);
	/**
	 * removes an notification listener
	 * @param listener - the listener to remove
	 */
	void removeNotificationListener(NotificationListener listener);
	
	/**
	 * @return - a List of all the items that are being promoted
	 */
	List getAllPromotionItems();
	/**
	 * @return - a Map of all the items being promoted where 
	 * the key is the type of the promotion item and the value is a list of promotion items 
	 */
	Map getPromotionItems();
	
	/**
	 * gets a List that contains all the promotionItems of this type
	 * @param type - the type associated with the promotion items to be found
	 * @return List - all the promotion items of that type
	 */
	List getPromotionItems(String type);
	
	/**
	 * @param pathName - the name of the object whose information you want
	 * @return the PromotionItemInterface associated with the object's pathName
	 */
	PromotionItemInterface getPromotionItem(String pathName);
	
	/** Gets the PromotionItem associated with the objectId and objectType
	 * 
	 * @param objectId - the metadata id associated with the item you are looking for
	 * @param objectType - the type of the item you are trying to find
	 * @see #isTypeSupported(String)
	 * @return promotion item for the id passed
	 */
	PromotionItemInterface getPromotionItem(String objectId, String objectType);
	
	/** Gets the PromotionItem associated with the folder path url
	 * 
	 * @param folderPathUrl - the location of the object being queried
	 * @return promotion item for the url passed
	 */
	PromotionItemInterface getPromotionItem(PathUrl folderPathUrl);
	
	/** Gets the PromotionItem associated with the folder path url
	 * @param folderPathUrl - the location of the object being queried
	 * @param includeNestedUrls - whether nested urls are included in the search
	 * @return promotion item for the url passed
	 */
	PromotionItemInterface getPromotionItem(PathUrl folderPathUrl, boolean includeNestedUrls);
	
	/**
	 * checks the SupportedTypes to see if the type is supported
	 * @param objectType - which type to test
	 * @return true if the type is supported
	 */
	boolean isTypeSupported(String objectType);
	
	/** 
	 * @return  the transportable type
	 * @param type 
	 */
	TransportableTypeInterface getTransportableType(String type);

	/**
	 * checks to see if this object is part of the promotion list
	 * @param objectId - which id is associated with the item
	 * @param objectType - which object type should be paired with the id
	 * @return true if the object is being promoted
	 */
	boolean isObjectBeingPromoted(String objectId, String objectType);
	
	/**
	 * @return the manager being used to query the SAS content
	 */
	AbstractMetadataManager getMetadataManager();
	
	/**
	 * @return the manager being used to query additional information
	 * for the SAS content
	 */
	ConnectionManagerInterface getConnectionManager();
    
	/**
     * @return the manager being used to query stored properties for the SAS content
     */
    PropertiesManager getPropertiesManager();
	
	/**
	 * @param connectionName - the name of the connection type
	 * @return connectionType if found otherwise will return null
	 */
	ConnectionTypeInterface getConnectionType(String connectionName);
	/**
	 * Returns list of connection types
	 * @return list of connection types
	 */
	List getConnectionTypes() throws MetadataPromotionException;
	
}
