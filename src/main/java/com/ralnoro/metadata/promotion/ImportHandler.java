package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.FolderInterface;
import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.TransportException;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.RootFolderInterface;
import com.ralnoro.text.Message;
import com.ralnoro.util.UsageVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The ImportHandler controls the import process for the Export Import Utility.
 * The Export Import UI will create an instance of this class to import a
 * package. The handler manages the package file contents and interacts with the
 * IMPORT listener for each transportable type to handle the type specific
 * processing.
 */
public class ImportHandler extends PromotionHandler implements
		ImportOperationInterface {

	protected static final String PRESERVED_FOLDER_PREFIX = "PreservedFolder_";

	private ImportSummaryInterface _summary;

	private MdObjectStore _importStore;

	// Parent folder to import into.
	private Tree _parentFolder;
	private Tree[] _parentFolders;

	// SoftwareComponent object for the BI Service object,
	// used in place of the parent folder for the IMPORT INTO Root case.
	private SoftwareComponent _bipService;

	// Path of the root node of the import tree.
	private String _targetFolderPath;

	// flag to indicate the import is to the Root
	private boolean _importingIntoRoot = false;

	// Import the security metadata
	private boolean _importSecurity = false;

	private boolean _metadataImported = false;

	// Lists which represent the exported selections
	private List _dependentObjects;

	private List _exportedFolderPath;

	private List _exportedFolderPaths;

	// Set of all objects the user needs to rename. Values in this list are of
	// type ImportItem.
	// Renaming is only necessary when a conflict exists with the target object
	// in the metadata repository.
	private List _objectsToBeRenamed;

	// holds a list of objects to move to the target folder in the current
	// selection.
	private List _objectsToMoveToTarget;

	// List of ImportItems, objects to keep in the same folder even when the user
	// is importing
	// into a different target location.
	private List _objectsToPreservePath;

	private MissingResourceHandler _resourceHandler;

	// Indicates the type of import being performed.
	private int _importType = 0;

	// Maintains a list of objects that the user deselected from the import
	private Map _deselectedItems;

	// Flag for preserving paths. Only valid for the import into root, indicates
	// that the
	// import items in each top level folder will be mapped to that same folder
	// on the target.
	private boolean _preservePaths = false;

	private boolean _reposIDChanged = false;

	// Flag indicating if the package contains the content hotfix required
	// to process certain types during the analysis/update phases of import.
	private boolean _packageContainsHotfix = true;

	/**
	 * Creates the ImportHandler and base classes. Initializes all necessary
	 * fields and classes needed by the ImportHandler to perform an import.
	 * 
	 * @param factory
	 *            the OMI Factory object used for back end connections
	 * @param type
	 *            the promotion type.
	 * @param availableTypes
	 *            the types that will be available during the import.
	 */
	private ImportHandler(MdFactory factory, int type,
			TypeInterface[] availableTypes) throws RemoteException {
		super(factory, type, availableTypes);
		initialize();
	}

	public ImportHandler(MdFactory factory, Tree parentFolder, int type,
			TypeInterface[] availableTypes) throws RemoteException {

		this(factory, type, availableTypes);

		_parentFolder = parentFolder;
		_reposID = PromotionUtil.getRepositoryID(parentFolder);

		String msg = Message.format(RB.getResources(),
				"ImportHandler.ParentFolder.txt",
				BIPTreeUtil.getTreePathToDisplay(parentFolder));
		_log.info(msg);
	}

	public ImportHandler(MdFactory factory, SoftwareComponent bipService,
			int type, TypeInterface[] availableTypes) throws RemoteException {
		this(factory, type, availableTypes);

		_bipService = bipService;
		_reposID = PromotionUtil.getRepositoryID(bipService);

		_importingIntoRoot = true;

		_log.info(RB.getStringResource("ImportHandler.RootFolder.txt"));

	}

	/**
	 * Creates the ImportHandler and base classes. Initializes all necessary
	 * fields and classes needed by the ImportHandler to perform an import.
	 * 
	 * @param factory
	 *            the OMI Factory object used for back end connections
	 * @param parentFolder
	 *            the parent folder that the objects are imported into.
	 */
	public ImportHandler(MdFactory factory, FolderInterface parentFolder,
			int type, TypeInterface[] availableTypes) throws RemoteException {

		this(factory, type, availableTypes);

		// Only this constructor creates _importStore; for the others it stays null and dispose
		// skips it.
		_importStore = factory.createObjectStore(null, "ImportStore");

		// A root FolderInterface turns into the BI service object, so this constructor reaches the
		// same state as the SoftwareComponent constructor; only the root and folder cases log for
		// promotion type 1.
		if (parentFolder.isRoot()) {
			_bipService = BIPTreeUtil.getBIPServiceObject(parentFolder,
					_importStore);
			_reposID = PromotionUtil.getRepositoryID(_bipService);
			_importingIntoRoot = true;

			if (type == 1) {
				_log.info(RB.getStringResource("ImportHandler.RootFolder.txt"));
			}
		} else {
			_parentFolder = BIPTreeUtil.getFolderObject(parentFolder,
					_importStore);
			_reposID = PromotionUtil.getRepositoryID(_parentFolder);

			if (type == 1) {
				String msg = Message.format(RB.getResources(),
						"ImportHandler.ParentFolder.txt",
						BIPTreeUtil.getTreePathToDisplay(_parentFolder));
				_log.info(msg);
			}
		}
	}

	protected void initialize() {
		super.initialize();

		_resourceHandler = new MissingResourceHandler();

		_summary = new ImportSummary();

		_statusMessageMap.put(0, RB
				.getStringResource("ImportHandler.CreatingMetadata.txt"));
		_statusMessageMap.put(2, RB
				.getStringResource("ImportHandler.AdjustingMetadata.txt"));
		_statusMessageMap.put(3, RB
				.getStringResource("ImportHandler.CreatingContent.txt"));
	}

	/**
	 * Determines if the security metadata will be imported by this handler.
	 * Accessed by the Import Operation through the base class.
	 * 
	 * @return true if the security metadata will be imported.
	 */
	protected boolean isSecurityIncluded() {
		return _importSecurity;
	}

	/**
	 * Sets a new repository ID into the import handler.
	 * 
	 * @param repositoryID
	 *            the ID of the repository that will be used by the import
	 *            process.
	 */
	public void changeRepositoryID(String repositoryID) {
		_reposID = repositoryID;
		_reposIDChanged = true;
	}

	/**
	 * Used to check if the repositoryID has changed for this import handler
	 * since it was created.
	 * 
	 * @return true if the repository has been changed.
	 */
	public boolean hasRepositoryChanged() {
		return _reposIDChanged;
	}

	/**
	 * Gets the import type of this operation. This indicates the stage the
	 * import was at during previous operations, if it was analyzed or not.
	 * 
	 * @return the import type.
	 */
	public int getImportType() {
		return _importType;
	}

	/**
	 * Sets the import type, used during analysis operation to indicate the
	 * analysis has been completed.
	 * 
	 * @param type
	 *            the import type.
	 */
	public void setImportType(int type) {
		_importType = type;
	}

	/**
	 * Enables the preserve paths option. If True then objects located in
	 * top-most folders in the packages will be mapped to a folder of the same
	 * name in the target location. This option is only valid when importing
	 * into the Root; otherwise it is disabled.
	 * 
	 * @param preserve
	 *            True to enable the option.
	 */
	public void setPreservePaths(boolean preserve) {
		// Preserving paths requires an import into Root; any other request turns the option off.
		if (preserve && _importingIntoRoot) {
			_preservePaths = true;
		} else {
			_preservePaths = false;
		}
	}

	/**
	 * Indicates if this handler will preserve paths during import. This option
	 * is only valid when importing into the Root.
	 * 
	 * @return true if paths are preserved.
	 */
	public boolean isPreservingPaths() {
		return _preservePaths;
	}

	/**
	 * Returns a list of ImportItem objects that are mapped to existing top
	 * level folders on the target. These items should keep the same parent in
	 * their tree path even after the change in location from the export to this
	 * import.
	 * 
	 * @return a List of ImportItem objects.
	 */
	public List getItemsToPreserve() {
		return _objectsToPreservePath;
	}

	/**
	 * Returns the resource handler instance used by this import handler. The
	 * resource handler should contain any missing resources detected by the
	 * import analysis.
	 * 
	 * @return the MissingResourceHandler instance.
	 */
	public MissingResourceHandler getResourceHandler() {
		return _resourceHandler;
	}

	/**
	 * Indicates if the import is to the Root folder.
	 * 
	 * @return true if importing into Root.
	 */
	public boolean importIntoRoot() {
		return _importingIntoRoot;
	}

	/**
	 * Returns a SoftwareTree Array containing the target Folder in BI Folders,
	 * or the list of cached target folders in BI Folders to select from.
	 * 
	 * @return the array of SoftwareTrees representing the target folder in
	 *         BIFolders.
	 */
	public Tree[] getFolderImportingInto() {
		// A fixed parent folder takes priority; otherwise the folder trees of the BI service are
		// loaded once and cached.
		if (_parentFolder != null) {
			return new Tree[] { _parentFolder };
		}
		if (_parentFolders == null) {
			loadParentFolders();
		}

		return _parentFolders;
	}

	/**
	 * Returns the target folder path of the import tree.
	 * 
	 * @return the folder path for the target folder. Null if the objects to
	 *         import have not been loaded.
	 */
	public String getTargetFolderPath() {
		return _targetFolderPath;
	}

	/**
	 * Returns the IMPORT listener registered for specifed transportable object
	 * type.
	 * 
	 * @param logicalType
	 *            the logical type to find the listener for.
	 * @return the ImportListener instance for the logical type or null if the
	 *         listener cannot be found in the transportable types.
	 */
	public ImportListener getImportListener(String logicalType) {
		TransportableTypeInterface pt = (TransportableTypeInterface) _supportedTypesMap
				.get(logicalType);
		return pt == null ? null : (ImportListener) pt.getImportListener();
	}

	/**
	 * Returns a new import item for the type and id supplied. If an item
	 * already exists in the internal cache for the id then that instance is
	 * returned. Otherwise, a new instance is created using the import listener
	 * defined for the type. If the object type is not supported for import then
	 * null is returned and not stored in the cache.
	 * 
	 * @param name
	 *            the name of the object.
	 * @param publicType
	 *            the public type of the object.
	 * @param id
	 *            the unique ID of the object.
	 * @return the import item instance to use.
	 */
	public ImportItemInterface createImportItem(String name, String publicType,
			String id) {

		// An item already cached under the id is returned as is, even when publicType differs.
		ImportItemInterface item = (ImportItemInterface) getPromotionItem(id);
		if (item != null) {
			return item;
		}

		TransportableTypeInterface pt = getTransportableType(publicType);
		// An unsupported public type gives null, and the item is not cached.
		if (pt != null) {
			ImportListener listener = (ImportListener) pt.getImportListener();
			if (listener != null) {
				item = listener.createImportItem(name, id, pt);
			} else {
				item = new DefaultImportItem(name, id, pt);
			}
			item.setImportOperation(this);
		}

		return item;
	}

	/**
	 * Convenience method that gets the import item for the ID specified. This is
	 * equivalent to calling getPromotionItem(String).
	 * 
	 * @param id
	 *            the ID of the object to return the item for.
	 * @return the ImportItem instance, or null if the object is not found in
	 *         the import model.
	 */
	public ImportItemInterface getImportItem(String id) {

		return (ImportItemInterface) getPromotionItem(id);
	}

	/**
	 * Convenience method to return the promotion item for the id specified.
	 * 
	 * @param id
	 *            the ID to look up.
	 * @param publicType
	 *            the public type of the object with the id. This value is
	 *            currently unused.
	 * @return the ImportItem instance for the id, or null if the id could not
	 *         be found in the import model.
	 */
	public ImportItemInterface getImportItem(String id, String publicType) {
		// The public type is unused; the item is looked up by the id alone.
		return (ImportItemInterface) getPromotionItem(id);
	}

	/**
	 * Returns a list of all promotion objects of a given public type.
	 * 
	 * @param publicType
	 *            the public type to return the promotion items for.
	 * @return a List of ImportItemInterface objects.
	 */
	public List getImportItems(String publicType) {
		return super.getPromotionItems(publicType);
	}

	/**
	 * Returns the name of the source object. For the Import Handler this is the
	 * original name in the package.
	 * 
	 * @param item
	 *            the PromotionItemInterface to return the name for.
	 * @return the name of the item.
	 */
	protected String getOriginalObjectName(PromotionItemInterface item) {
		if (item instanceof ImportItemInterface) {
			return ((ImportItemInterface) item).getOriginalName();
		}
		return item.getName();
	}

	public void clearImportItems() {
		super.clearPromotionItems();
	}

	public void setImportItems(Map items) {
		super.setPromotionItems(items);
	}

	public Map getImportItems() {
		// Returns a new empty map, not null, before any items are set; changes to that empty map
		// are not kept.
		return _selectedObjects == null ? new HashMap() : _selectedObjects;
	}

	public void setDeselectedItems(Map itemsDeselected) {
		_deselectedItems = itemsDeselected;
	}

	public Map getDeselectedItems() {
		return _deselectedItems;
	}

	/**
	 * Determines if the security metadata should be imported or not. If true
	 * then the security metadata is imported, false otherwise.
	 * 
	 * @param importSecurity
	 *            flag indicating if security metadata should be imported or not
	 */
	public void importSecurityMetadata(boolean importSecurity) {
		_importSecurity = importSecurity;
	}

	/**
	 * Determines if the security metadata should be imported or not.
	 * 
	 * @return true if the security metadata is imported
	 */
	public boolean isSecurityMetadataIncluded() {
		return _importSecurity;
	}

	public List getExportedDependentObjects() {
		return _dependentObjects;
	}

	public List getExportedFolderPath() {
		return _exportedFolderPath;
	}

	/**
	 * Returns the export folder objects from the package. Each folder path
	 * begins with the Root node and continues down to the last folder.
	 * 
	 * @return a List of List objects that correspond to each exported folder.
	 */
	public List getExportedFolderPaths() {
		return _exportedFolderPaths;
	}

	/**
	 * Adds a List of DuplicateImportItem objects where the name of the item has
	 * been changed by the user. The ObjectRenameUtility handles the changes to
	 * the name during the metadata phase of import.
	 * 
	 * @param importObjects
	 *            the list of objects to rename.
	 */
	public void addNameSubstitutions(List importObjects) {
		// The first list passed in is kept and later lists are appended to it, so the caller's
		// list is modified.
		if (_objectsToBeRenamed == null) {
			_objectsToBeRenamed = importObjects;
		} else {
			_objectsToBeRenamed.addAll(importObjects);
		}
	}

	/**
	 * Gets a Map with all of the imported ids mapped to their new target ids.
	 * The value of the map is the metadata type of the object. This is
	 * necessary to generate the MetaObjects at a later time as the public type
	 * of internal virtual types are "unknown", so the Metadata type must be
	 * saved.
	 * 
	 * @return a Map keyed by the new target id.
	 */
	public Map getTargetObjectIDs() {
		Map targetIDMap = null;

		// Returns null, not an empty map, until the metadata phase has completed.
		if (_selectedObjects != null && _metadataImported) {
			targetIDMap = new HashMap();
			List items = getAllItemsInMap(_selectedObjects);

			Iterator iter = items.iterator();
			while (iter.hasNext()) {
				ImportItemInterface item = (ImportItemInterface) iter.next();
				// Items that were never created or matched on the target have no target id and are
				// left out.
				if (item.getTargetID() != null) {
					targetIDMap.put(item.getTargetID(), item.getTypeInterface()
							.getMetadataType());
				}
			}
		}

		return targetIDMap;
	}

	/**
	 * Returns the ImportSummary object for the current import.
	 * 
	 * @return the ImportSummary object.
	 */
	public ImportSummaryInterface getImportSummary() {
		return _summary;
	}

	/**
	 * Should be called before each import to reset the handler.
	 * 
	 */
	private void resetImportProcess() {
		_exportedFolderPath = null;
		_exportedFolderPaths = null;
		clearImportItems();
		_connectionTypes = null;
		_securityType = null;

		if (_deselectedItems != null) {
			_deselectedItems.clear();
		}
	}

	/**
	 * Disposes of MdObjects and clean up resources used by the handler.
	 * 
	 */
	public void dispose() {
		// The notification is sent before any resources are released.
		fireNotification(new NotificationEvent(this, this, 200));

		super.dispose();

		if (_importStore != null) {
			try {
				// A remote failure while releasing the store is ignored so the package is still
				// closed and the log still destroyed.
				_importStore.dispose();
			} catch (RemoteException re) {
			}
		}

		// _contentHandler is used without a null check, so dispose assumes the base class
		// initialized it.
		_contentHandler.closePackage();
		if (_log != null) {
			_log.destroy();
		}
	}

	/**
	 * Runs the import process. Returns a return code that indicates warning or
	 * failures if they occur during the process. The return code is a
	 * combination of values from classes that implement
	 * ImportProcessCodeInterface
	 * 
	 * @return a return code for the import.
	 * 
	 * @throws Exception
	 */
	public int runImport() throws Exception {
		return runImport(0);
	}

	/**
	 * Runs the import process using the specified resolve mode. Returns a
	 * return code that indicates warning or failures if they occur during the
	 * process. The return code is a combination of values from classes that
	 * implement ImportProcessCodeInterface.
	 * 
	 * @param mode
	 *            a mode to start with when resolving resources.
	 * @return a return code for the import.
	 * 
	 * @throws Exception
	 */
	public int runImport(int mode) throws Exception {
		int rc = 0;
		long startTime = 0l;
		long endTime = 0l;

		// With nothing selected, no phase runs and 0 is returned.
		if (_selectedObjects != null && _selectedObjects.size() > 0) {
			_log.info(RB.getStringResource("ImportHandler.Begin.Log.txt"));

			if (isBatchProcess()) {
				_log.info(RB.getStringResource("PromotionHandler.Batch.txt"));
			}

			if (_log.isInfoEnabled()) {
				startTime = System.currentTimeMillis();
			}

			// Flag 4 marks the return code whenever analysis left missing resources; the import
			// still goes on.
			if (_resourceHandler.getResourceCount() > 0) {
				rc |= 4;
			}

			// Import all of the object metadata to match the package file
			rc |= importMetadata(mode);
			// importMetadata sets this flag only on its last step, so any earlier failure there
			// leaves it false; this check guards the later phases.
			if (!_metadataImported) {
				throw new MetadataPromotionException(
						RB
								.getStringResource("ImportHandler.InvalidState.NoMetadata.txt"));
			}

			rc |= upgradeObjects();

			rc |= _propManager.importSubstitutions();

			// Update some properties, ids in some tables, etc
			rc |= updateImportedItems();

			// Import supporting files and package contents
			rc |= importContent();

			if (_log.isInfoEnabled()) {
				if (getPromotionType() == PromotionUtil.IMPORT_TYPE && !isBatchProcess()) {
					// save the batch import command to the log
					String command = BatchImporter
							.generateBatchCommand(this);
					if (command != null && command.length() > 0) {
						StringBuilder sb = new StringBuilder();
						sb.append(RB
							.getStringResource("ImportHandler.BatchCommand.txt"));
						sb.append("\r\n");
						sb.append(RB
							.getStringResource("ImportHandler.BatchCommand2.txt"));
						sb.append("\r\n")
							.append("\r\n");
						sb.append(command);
						sb.append("\r\n");
						_log.info(sb.toString());
					}
				}

				endTime = System.currentTimeMillis();
				String msg = Message.format(RB.getResources(),
						"ImportHandler.TotalTime.txt",
						new Double((endTime - startTime) / 1000.0));
				_log.info(msg);
			}
		}

		return rc;
	}

	/**
	 * Imports the MetaObjects from the package to the target metadata
	 * repository.
	 * 
	 * @return a return code for this request.
	 * 
	 * @throws MetadataPromotionException
	 * @throws MdException
	 * @throws RemoteException
	 */
	private int importMetadata(int mode) throws MetadataPromotionException,
			MdException, RemoteException {
		int rc = 0;

		fireUpdateStatus(STATUS_IMPORTING_METADATA);

		ConnectionManager connectionManager = (ConnectionManager) _metadataManager
				.getConnectionManager();

		// Resolve in the mode specified. Mode 3 reads the connections from
		// the substitution properties.
		if (mode == 3) {
			if (_propManager.loadedSubstitutionProperties()) {
				_propManager.readConnections();
			} else {
				// substitution props not loaded, revert to 'missing connection'
				// mode
				mode = 2;
			}
		}
		connectionManager.resolveConnections(this, mode);

		rc |= _propManager.validateSubstitutions();

		if (_log.isInfoEnabled()) {
			String importedObjects = LoggingUtil.displayImportedObjects(
					_selectedObjects, _supportedTypesMap, true);
			_log.info(Message.format(RB.getResources(),
					"ImportHandler.ImportingObjects.Log.txt",
					importedObjects));

			String mappings = LoggingUtil.displayConnectionMapping(this);
			if (mappings.length() > 0) {
				_log.info(Message.format(RB.getResources(),
						"ImportHandler.ConnectionMappings.txt",
						mappings));
			}

			_log.info(RB
					.getStringResource("ImportHandler.BeginMetadata.Log.txt"));
		}

		rc |= updateConnectionPoints();

		fireNotification(new NotificationEvent(this, this, 201));

		if (_log.isDebugEnabled()) {
			_log.debug("Renaming objects (if necessary)");
		}

		// Rename objects as necessary.
		ObjectRenameUtility renameUtil = new ObjectRenameUtility(this);
		renameUtil.performRenameOperation(_objectsToBeRenamed);
		rc |= renameUtil.getReturnCode();

		if (_importSecurity) {
			_log.info(RB.getStringResource("ImportHandler.ImportSecurity.txt"));
		} else {
			_log
					.debug("Removing security metadata from the import request.");
		}

		if (_log.isDebugEnabled()) {
			_log.debug("Submitting the import metadata request");
		}

		// Ready to import the metadata into the target repository
		PersistenceUtil.importMetadata(this);

		// Move objects to the target folder as necessary.
		rc |= moveObjectsToTargetFolder();

		// Update any Folder -> Folder connections that have conflicting
		// associations on the target.
		if (connectionManager.resetFolderConnections()) {
			connectionManager.updateFolderConnections(this);
		}
		_log.info(RB.getStringResource("ImportHandler.MetadataImportSuccess.txt"));
		_metadataImported = true;

		return rc;
	}

	/*
	 * Moves objects in the map of objects to move to the target folder.
	 */
	private int moveObjectsToTargetFolder() throws RemoteException, MdException {
		if (_objectsToMoveToTarget != null) {
			ObjectMoveUtility moveUtil = new ObjectMoveUtility(this);
			return moveUtil.moveObjectsToFolder(_objectsToMoveToTarget);
		}
		return 0;
	}

	/**
	 * Upgrades objects that are exported from older version of the product.
	 * 
	 * @return a return code for the import.
	 */
	private int upgradeObjects()
			throws MetadataPromotionException {
		int rc = 0;

		int version = getPackageFileVersion();

		// Packages older than 9200 go through the upgrade manager; newer ones are left as they
		// are.
		if (version < PromotionUtil.SERVER_VERSION_920) {
			_log.info(RB
					.getStringResource("ImportHandler.UpgradingObjects.txt"));
			UpgradeManager upgrade = UpgradeManager.getInstance();
			rc = upgrade.upgradeObjects(_selectedObjects, this);
		}

		return rc;
	}

	/**
	 * Used for Analyze process only. Delegates to the listeners to run the
	 * analyze request.
	 * 
	 * @return a return code for the analysis.
	 * 
	 * @throws MetadataPromotionException
	 */
	public int fireAnalyzeObjects() throws MetadataPromotionException {
		int rc = 0;

		if (_selectedObjects == null || _selectedObjects.size() == 0) {
			return rc;
		}

		_log.info(RB.getStringResource("ImportHandler.BeginAnalyze.Log.txt"));

		initializeListeners();

		// reset the handler state before beginning analysis
		_resourceHandler.clearResources();

		// load the substitution properties
		_propManager.getSubstitutions();

		// Any exception from a listener or the report below is wrapped in
		// MetadataPromotionException, so later types are not analyzed once one fails.
		if (_supportedTypesMap.size() > 0) {
			try {
				Iterator iter = _selectedObjects.keySet().iterator();
				while (iter.hasNext()) {
					String type = (String) iter.next();
					List objects = (List) _selectedObjects.get(type);
					TransportableTypeInterface pt = (TransportableTypeInterface) _supportedTypesMap
							.get(type);
					if (pt != null) {
						ImportListener listener = (ImportListener) pt
								.getImportListener();
						if (objects != null && listener != null) {
							String statusMessage = StatusMessageUtil
									.createDefaultAnalyzingMessage(pt);
							fireDisplayMessageForListener(listener,
									statusMessage);
							if (_log.isInfoEnabled()) {
								_log
										.info(Message
												.format(
														RB.getResources(),
														"ImportHandler.Analyze.Log.txt",
														pt.getDisplayType()));
							}
							rc |= listener.analyzeObjectsToImport(this, objects);
						}
					}
				}

				// Runs after all listeners, so custom substitutions are added once the analysis
				// has found the standard ones.
				_propManager.addCustomDefinedSubstitutions();

				if (_resourceHandler.getResourceCount() > 0) {
					_log.warn(RB
							.getStringResource("ImportHandler.MissingResources.txt"));
					Map resources = _resourceHandler.getMissingResources();
					Iterator iter2 = resources.keySet().iterator();
					while (iter2.hasNext()) {
						String path = (String) iter2.next();
						MissingResourceInterface resource = (MissingResourceInterface) resources
								.get(path);
						List objectList = resource.getDependentObjects();
						// Only a resource needed by exactly one object is reported with that
						// object; otherwise just the type and path are given.
						if (objectList != null && objectList.size() == 1) {
							ImportItemInterface item = (ImportItemInterface) objectList
									.get(0);
							String objectType = item.getTypeInterface()
									.getDisplayType();
							_log
									.warn(Message
											.format(
													RB.getResources(),
													"ImportHandler.MissingResourceForObject.fmt.txt",
													resource.getType(),
													path, objectType,
													item.toString()));
						} else {
							_log
									.warn(Message
											.format(
													RB.getResources(),
													"ImportHandler.MissingResource.fmt.txt",
													resource.getType(),
													path));
						}
					}
				}
			} catch (Exception e) {
				throw new MetadataPromotionException(e);
			}
		}

		return rc;
	}

	/**
	 * Initializes the listeners for each of the available transportable types.
	 * 
	 */
	private void initializeListeners() {
		if (_supportedTypesMap.size() > 0) {
			Iterator iter = _supportedTypesMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				TransportableTypeInterface pt = (TransportableTypeInterface) entry
						.getValue();
				ImportListener listener = (ImportListener) pt
						.getImportListener();
				if (listener != null) {
					listener.initialize(this);
				}
			}
		}
	}

	/**
	 * Delegates to the transportable types to update the connection points
	 * between related objects in the import.
	 * 
	 * @return a return code for this request.
	 */
	private int updateConnectionPoints() throws MetadataPromotionException {
		int rc = 0;

		if (_supportedTypesMap.size() > 0) {
			// Assumes _selectedObjects is not null; runImport calls this only after checking that
			// the selection is not empty.
			Iterator iter = _selectedObjects.keySet().iterator();
			while (iter.hasNext()) {
				String type = (String) iter.next();
				List objects = (List) _selectedObjects.get(type);
				TransportableTypeInterface pt = (TransportableTypeInterface) _supportedTypesMap
						.get(type);

				if (pt != null) {
					// A new list is passed to each listener; it is not used after the call.
					List connections = new ArrayList();

					ImportListener listener = (ImportListener) pt
							.getImportListener();
					if (objects != null && listener != null) {
						rc |= listener.updateConnectionPoints(this, objects,
								connections);
					}
				}
			}
		}

		return rc;
	}

	/**
	 * Update objects that were possibly changed after the metadata import, i.e
	 * adjusting some property values, adding data to new columns, etc. Delegates
	 * this responsibility to the transportable types.
	 * 
	 * @return a return code for this request.
	 */
	private int updateImportedItems() throws MetadataPromotionException {
		fireUpdateStatus(STATUS_UPDATING_ITEMS);
		_log.info(RB.getStringResource("ImportHandler.BeginUpdate.Log.txt"));
		int rc = 0;

		if (_supportedTypesMap.size() > 0) {
			Iterator iter = _selectedObjects.keySet().iterator();
			while (iter.hasNext()) {
				String type = (String) iter.next();
				List objects = (List) _selectedObjects.get(type);
				TransportableTypeInterface pt = (TransportableTypeInterface) _supportedTypesMap
						.get(type);
				if (pt != null) {
					ImportListener listener = (ImportListener) pt
							.getImportListener();
					if (objects != null && listener != null) {
						String statusMessage = StatusMessageUtil
								.createDefaultUpdatingMessage(pt);
						fireDisplayMessageForListener(listener, statusMessage);
						if (_log.isInfoEnabled()) {
							_log.info(Message.format(RB.getResources(),
									"ImportHandler.Updating.Log.txt",
									pt.getDisplayType()));
						}
						rc |= listener.updateObjects(this, objects);
					}
				}
			}

			// Responsible parties are connected only when some type is supported, after every
			// listener has updated its objects.
			rc |= updateResponsibleParties();
		}

		return rc;
	}

	/**
	 * Handles the logic to connect responsible parties to the objects being
	 * imported.
	 * 
	 * @return a return code indicating the status of this process.
	 */
	private int updateResponsibleParties() {
		try {
			ResponsiblePartyHandler rpHandler = new ResponsiblePartyHandler(
					this);
			if (getPromotionType() == PromotionUtil.IMPORT_TYPE) {
				// Warnings are not logged for promotion type 1.
				rpHandler.setLogWarnings(false);
			}
			return rpHandler.connectResponsibleParties(_selectedObjects);
		} catch (Exception e) {
			String errorMsg = Message.format(RB.getResources(),
					"ImportHandler.RespParties.GeneralError.txt",
					e.getMessage());
			_log.error(errorMsg);
			_log.debug("Failure updating responsible parties", e);
			// An unexpected failure gives return code 8 and does not stop the import.
			return 8;
		}
	}

	/**
	 * Delegates to the transportable types to provide them with an opportunity
	 * to import any content related to the types from the package.
	 * 
	 * @return a return code for the request
	 */
	private int importContent() throws TransportException, IOException {
		fireUpdateStatus(STATUS_IMPORTING_CONTENT);
		int rc = 0;

		_log.info(RB.getStringResource("ImportHandler.BeginContent.Log.txt"));

		if (_supportedTypesMap.size() > 0) {
			Iterator iter = _selectedObjects.keySet().iterator();
			while (iter.hasNext()) {
				String type = (String) iter.next();
				List objects = (List) _selectedObjects.get(type);
				TransportableTypeInterface pt = (TransportableTypeInterface) _supportedTypesMap
						.get(type);
				if (pt != null) {
					ImportListener listener = (ImportListener) pt
							.getImportListener();
					if (objects != null && listener != null) {
						if (_log.isInfoEnabled()) {
							_log.info(Message.format(RB.getResources(),
									"ImportHandler.Content.Log.txt",
									pt.getDisplayType()));
						}
						rc |= listener.importContent(this, objects);
					}
				}
			}
		}

		return rc;
	}

	/**
	 * Performs some initial validation to see if this object is actually a
	 * transport package. Checks instance status, file type, version, etc.
	 * 
	 * @param packageFile
	 *            the package file to verify.
	 * @return the XML from the package META-INF file.
	 */
	private String validatePackageFile(File packageFile)
			throws IOException, TransportException {
		if (_log.isDebugEnabled()) {
			_log.debug("Validating package file");
		}
		// check the java.io.File object for a package extension
		if (packageFile != null && packageFile.exists()) {
			String packageFileName = packageFile.getName();
			// lastIndexOf returns -1 for a name without a dot, and substring(-1, ...) then throws
			// StringIndexOutOfBoundsException rather than the invalid file type message.
			String extension = packageFileName.substring(packageFileName
					.lastIndexOf('.'), packageFileName.length());
			if (!extension.equalsIgnoreCase(".spk")) {
				String msg = Message
						.format(
								RB.getResources(),
								"ImportHandler.InvalidFileType.txt",
								packageFileName);
				throw new TransportException(msg);
			}

			_contentHandler.loadExistingPackage(packageFile);

			readPropertiesFile();

			// validate the contents of the package
			String xmlString = _contentHandler.getMetadataExportFileContents();
			if (xmlString != null && xmlString.length() != 0) {
				boolean logInfo = _log.isInfoEnabled() && _promotionType == PromotionUtil.IMPORT_TYPE;
				if (logInfo) {
					_log.info(Message.format(RB.getResources(),
							"ImportHandler.SelectedFile.Log.txt",
							packageFile.getAbsolutePath()));
				}

				int version = getPackageFileVersion();

				if (version == 0) {
					// No version recorded: derive it from the
					// PlatformVersion attribute of the metadata XML
					String xml = xmlString.substring(0, 150);
					String platformVersionKey = "PlatformVersion=\"";

					int index = xml.indexOf(platformVersionKey);
					if (index > -1) {
						index += platformVersionKey.length();
						int endIndex = xml.indexOf("\"", index);
						if (endIndex > index) {
							String sVersion = xml
									.substring(index, endIndex);
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < sVersion.length(); i++) {
								char c = sVersion.charAt(i);
								if (c != '.') {
									sb.append(c);
								}
							}
							try {
								version = Integer.parseInt(sb.toString());
								// _packageVersion is stored only when the attribute parses, so
								// a later getPackageFileVersion call sees the derived value;
								// the 9130 fallback below is local and is not stored.
								_packageVersion = version;
							} catch (NumberFormatException badNumber) {
								// ignored, the default version is used
							}
						}
					}

					// Reached both when the attribute is missing and when it does not parse as
					// an integer.
					if (version == 0) {
						// Fall back to the default version
						version = PromotionUtil.SERVER_VERSION_913;
					}
				}

				// Older packages contain the required hotfix content only
				// when they carry the SP4HF marker.
				if (version < PromotionUtil.SERVER_VERSION_920) {
					String xml = xmlString.substring(0, 150);
					// The marker must appear within the first 150 characters and is matched
					// with a leading space, so " SP4HF" counts but a bare "SP4HF" does not.
					_packageContainsHotfix = xml.indexOf(" SP4HF") > -1;
				}

				if (logInfo) {
					_log.info(Message.format(RB.getResources(),
							"ImportHandler.PackageFileVersion.fmt.txt",
							String.valueOf(version)));
				}
			} else {
				String msg = RB
						.getStringResource("ImportHandler.InvalidPackageFile.txt");
				throw new TransportException(msg);
			}
			return xmlString;
		} else {
			String msg = Message.format(RB.getResources(),
					"ImportHandler.FileNotFound.fmt.txt", packageFile
							.getAbsolutePath());
			throw new TransportException(msg);
		}
	}

	protected boolean packageContainsHotfix() {
		return _packageContainsHotfix;
	}

	/**
	 * Loads the export package from a file and generate ImportItems for all
	 * exported objects read from the package.
	 * 
	 * @param packageFileName
	 *            the name of the package file.
	 */
	public int loadExportPackage(String packageFileName)
			throws MetadataPromotionException, TransportException,
			RemoteException {
		if (packageFileName == null || packageFileName.length() == 0) {
			String msg = RB.getStringResource("ImportHandler.NoFile.txt");
			throw new TransportException(msg);
		}

		return loadExportPackage(new File(packageFileName));
	}

	/**
	 * Loads the export package from a file and generates ImportItem objects for
	 * all exported objects read from the package.
	 * 
	 * @param packageFile
	 *            the export package file.
	 */
	public int loadExportPackage(File packageFile)
			throws MetadataPromotionException, TransportException,
			RemoteException {

		int rc = 0;

		String exportXML = null;
		// -1 marks the version as not yet known for the package now being loaded, so a value left
		// over from an earlier package is not reused.
		_packageVersion = -1;

		try {

			if (_log.isDebugEnabled()) {
				_log.debug("Reading package file");
			}

			_packageFile = packageFile;
			// Clears the exported folder paths, items, connection types and deselections from any
			// earlier package before the new one is read.
			resetImportProcess();

			super.registerTypes();

			// open and validate selected file
			exportXML = validatePackageFile(packageFile);

			if (_log.isDebugEnabled()) {
				_log.debug("Loading metadata in package");
			}

			// load metadata from package
			_metadataManager = new ImportMetadataManager(this);
			_metadataManager.initialize(exportXML);

			// Add the Connection Manager as an ObjectsSelected listener
			addObjectsSelectedListener((ConnectionManager) getConnectionManager());

			// if the metadata could be loaded, read the properties file
			rc |= _propManager.readProperties();

			// initialize the ImportItems
			_propManager.renameImportItems(_metadataManager.getPromotionItems());

			// parse the contents of the properties file
			parseImportSettings();

		} catch (Exception e) {
			// Every failure, including MetadataPromotionException and RemoteException, is rethrown
			// as a TransportException that keeps only the message and drops the cause.
			throw new TransportException(e.getMessage());
		} finally {
			exportXML = null;
		}

		return rc;
	}

	/**
	 * Returns a list of folders that exist in the package that are being
	 * imported.
	 * 
	 * @return a List of folders in the package.
	 */
	public List getFoldersImporting() {
		List folders = new ArrayList();
		if (_metadataManager == null) {
			return folders;
		}

		List objects = _metadataManager.getPromotionItems();
		Iterator iter = objects.iterator();
		while (iter.hasNext()) {
			ImportItemInterface item = (ImportItemInterface) iter.next();
			if ("Folder".equalsIgnoreCase(item.getTypeInterface()
					.getPublicType())) {
				folders.add(item);
			}
		}

		return folders;
	}

	// parse the properties file to get the exported data
	private void parseImportSettings() throws MetadataPromotionException {

		if (_log.isDebugEnabled()) {
			_log.debug("Parsing import settings");
		}
		
		int version = getPackageFileVersion();

		// Packages from 9200 onward keep their export settings in the properties file; older
		// packages embed them in the user defined data of the metadata XML.
		if (version >= PromotionUtil.SERVER_VERSION_920) {
			if (_propertiesFile.containsKey("DependentObjects")) {
				_dependentObjects = new ArrayList();
				String s = _propertiesFile.getProperty("DependentObjects");
				StringTokenizer st = new StringTokenizer(s, ",");
				while (st.hasMoreTokens()) {
					_dependentObjects.add(st.nextToken());
				}
			}

			// used for handling objects exported from root all on the same tree
			// path
			String exportFolder = getPropertiesFile().getProperty(
					"ExportFolder");
			// A single ExportFolder key gives one path; otherwise every key containing
			// "ExportFolders" adds a path, and empty values are skipped.
			if (exportFolder != null) {
				_exportedFolderPath = BIPTreeUtil
						.getFolderPathAsList(exportFolder);
			}
			else {
				// holds all exported folders
				_exportedFolderPaths = new ArrayList();
			
				PromotionPropertiesFile props = getPropertiesFile();
				Set keys = props.getPropertyKeys();
				Iterator iter = keys.iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					// Matching is by substring, so any key containing "ExportFolders", with or
					// without a suffix, is collected; the order follows the key set, not the key
					// names.
					if (key.indexOf("ExportFolders") > -1) {
						String value = props.getProperty(key);
						if (value != null && value.length() > 0) {
							_exportedFolderPaths.add(BIPTreeUtil.getFolderPathAsList(value));
						}
					}	
				}			
			}			
		} else {
			// older packages keep the settings in the user defined data
			String userData = ((ImportMetadataManager) _metadataManager)
					.getUserDefinedData();
			if (userData != null && userData.length() > 0) {
				// Find dependent objects
				String dependentObjectsTag = "<DependentObjects Objects=\"";
				int index = userData.indexOf(dependentObjectsTag);
				if (index > -1) {
					index += dependentObjectsTag.length();
					int endIndex = userData.indexOf("\"", index);
					if (endIndex > index) {
						String objects = userData.substring(index, endIndex);
						_dependentObjects = new ArrayList();
						StringTokenizer st = new StringTokenizer(objects, ",");
						while (st.hasMoreTokens()) {
							_dependentObjects.add(st.nextToken());
						}
					}
				}

				// find tree path for export
				String treePathTag = "<TreePath>";
				index = userData.indexOf(treePathTag);
				if (index > -1) {
					index += treePathTag.length();
					int endIndex = userData.indexOf("</TreePath>", index);
					if (endIndex > index) {
						String path = userData.substring(index, endIndex);
						int pathIndex = -1;
						int startIndex = -1;
						String searchString = "<Name>";
						// The first match looks for <Name> and every later one for <ParentName>
						// from the end of the previous entry, so the list is built leaf first and
						// walks up toward the root.
						while ((pathIndex = path.indexOf(searchString,
								startIndex)) > -1) {
							if (_exportedFolderPath == null) {
								_exportedFolderPath = new ArrayList();
							}
							int end = path.indexOf("</", pathIndex);
							if (end > pathIndex) {
								String pathEntry = path.substring(pathIndex
										+ searchString.length(), end);
								_exportedFolderPath.add(pathEntry);
								// startIndex advances only when a closing tag is found; if "</" is
								// missing after a match, startIndex and searchString stay the same
								// and the loop finds the same match again and never ends.
								startIndex = end;
								searchString = "<ParentName>";
							}
						}
						if (_exportedFolderPath != null
								&& _exportedFolderPath.size() > 1) {
							// Reversing turns the leaf-first list into a root-first path, matching
							// the 9200 format. A single entry needs no reversal.
							Collections.reverse(_exportedFolderPath);
						}
					}
				}
			}
		}
	}

	/**
	 * Loads the SAS BI Folders trees for the target metadata repository so the
	 * user can choose a target folder to import objects into.
	 * 
	 */
	private void loadParentFolders() {
		// The result is cached; if getSoftwareTrees fails, _parentFolders stays null, the failure
		// is logged only at debug level, and getFolderImportingInto returns null.
		if (_parentFolders == null) {
			try {
				List parentFoldersList = new ArrayList();

				// filter the list of software trees for Folder objects only
				List list = _bipService.getSoftwareTrees();
				for (int i = 0; i < list.size(); i++) {
					Tree tree = (Tree) list.get(i);
					// Only trees whose public type is exactly "Folder" (case-sensitive) can be
					// chosen as targets.
					if ("Folder".equals(tree.getPublicType())) {
						parentFoldersList.add(tree);
					}
				}

				_parentFolders = (Tree[]) parentFoldersList
						.toArray(new Tree[parentFoldersList.size()]);
			} catch (Exception e) {
				_log.debug("Failure retrieving software trees", e);
			}
		}
	}

	/**
	 * Reads the contents of the temp properties file from the package and adds
	 * the values to the _propertiesFile object.
	 */
	private void readPropertiesFile() {
		File propFile = null;

		try {
			// get the java.io.File object
			propFile = _contentHandler.getFileFromPackage(_propertiesFile
					.getFileName());
			if (propFile != null) {
				// The stream is not closed here, so on some platforms the delete in the finally
				// block can fail while the file is still open.
				FileInputStream is = new FileInputStream(propFile);
				_propertiesFile.read(is);
			}
		} catch (Exception e) {
			_log.debug("Unable to read properties file.", e);
		} finally {
			if (propFile != null) {
				// The properties file is a temporary extract from the package and is deleted even
				// when reading fails.
				propFile.delete();
			}
		}
	}

	/**
	 * Convenience method that gets the AssociationInstanceInterfaces for an
	 * object. A Map is returned with the key being the associations role name.
	 * The value is a List of associations for which the object fills that role.
	 * 
	 * @param item
	 *            the object to return the Associations instances for.
	 * @param packageTemplate
	 *            the package template that defines the associations of
	 *            interest.
	 * @return a Map of Associations instances.
	 */
	public Map getAssociationsForObject(PromotionItemInterface item,
			String packageTemplate) throws MetadataPromotionException {
		return _metadataManager.getAssociationsForObject(item, packageTemplate);
	}

	/**
	 * Convenience method that gets the AssociationInstanceInterfaces for a
	 * list of objects. A map is returned with the key being the associations
	 * role name. The value is a List of associations for which the object fills
	 * that role.
	 * 
	 * @param items
	 *            the objects to return the Associations instances for.
	 * @param packageTemplate
	 *            the package template that defines the associations of
	 *            interest.
	 * @return a Map of Associations instances.
	 */
	public Map getAssociationsForObjects(List items, String packageTemplate)
			throws MetadataPromotionException {
		return _metadataManager.getAssociationsForObjects(items,
				packageTemplate);
	}

	/**
	 * Prepares the ImportHandler for import processing. This is usually called
	 * after the package file is loaded and the user has selected the target
	 * location.
	 * 
	 * @param overwrite
	 *            indicates if the import should overwrite objects that exist on
	 *            the target.
	 */
	public void loadObjectsToImport(boolean overwrite)
			throws NoObjectsToImportException, MetadataPromotionException {

		try {
			MetadataImportTree tree = new MetadataImportTree(this);
			tree.overwriteExistingObjects(overwrite);

			// populate map of selected objects to import
			List itemsToImport = _metadataManager.getPromotionItems();
			if (_parentFolder != null) {
				tree.populateTree(itemsToImport, _parentFolder);
			} else if (_bipService != null) {
				tree.populateTree(itemsToImport, _bipService);
			}

			loadObjectsToImport(tree, tree.getPromotionItems());

		} catch (MdException e) {
			throw new MetadataPromotionException(e);
		} catch (RemoteException re) {
			throw new MetadataPromotionException(re);
		}

		// A null _selectedObjects does not raise this exception; only an empty map does.
		if (_selectedObjects != null && _selectedObjects.size() == 0) {
			throw new NoObjectsToImportException(
					RB.getStringResource("ImportHandler.NoObjectsToImport.txt"));
		}
	}

	/**
	 * Prepares the ImportHandler for import processing. This is usually called
	 * after the package file is loaded and the user has selected the target
	 * location.
	 * 
	 * @param tree
	 *            the import tree showing the objects selected for the import.
	 * @param selectedItems
	 *            the map of objects to import keyed by logical type.
	 */
	public void loadObjectsToImport(MetadataImportTree tree,
			Map selectedItems) throws MetadataPromotionException {

		// Taken from the tree's root node, so the path reflects the location chosen in this tree,
		// not the export location.
		_targetFolderPath = tree.getRootNode().toString();

		if (tree.getRenamedObjectsList() != null) {
			// Set the item list to 'rename' to handle all conflicts at once in
			// import.
			setObjectsToRename(tree.getRenamedObjectsList());
		}

		// Keep the objects the user has deselected from the previous import (if
		// reusing the same tree) before the handler is reset.
		Map originalDeselectedItems = (getDeselectedItems() == null) ? null
				: new HashMap(getDeselectedItems());

		resetImportProcess();

		// Fired before the deselection handling and setImportItems, so listeners such as the
		// ConnectionManager see the raw selection first.
		fireObjectsSelected(selectedItems);

		handleDeselectedItems(tree, selectedItems, originalDeselectedItems);

		setImportItems(selectedItems);

		// Verify the selected objects can be imported.
		verifySelectedObjects();

		_objectsToPreservePath = tree.getItemsToPreserve();
		_objectsToMoveToTarget = tree.getItemsToMoveToTargetFolder();

		// Repository mapping runs last because it reads import states and preserved folders from
		// the fully prepared tree.
		mapRepositories(tree);
	}

	/**
	 * Maps all repositories in the package file export to a repository in this
	 * environment. When importing into Root outside a project repository, the
	 * top level folders being imported determine the target repository;
	 * otherwise the repository of this handler is used.
	 * 
	 * @throws MetadataPromotionException
	 */
	private void mapRepositories(MetadataImportTree importTree)
			throws MetadataPromotionException {
		if (_log.isDebugEnabled()) {
			_log.debug("Mapping repositories for import");
		}
		// Name-based mapping happens only for an interactive import into Root; every other case
		// maps all package repositories to this handler's repository.
		if (importIntoRoot() && getPromotionType() == PromotionUtil.IMPORT_TYPE) {
			try {
				if (!isProjectRepository()) {
					RootFolderInterface rootFolder = _server.getRootFolder();
					List sasFolders = rootFolder.getSASFolders();

					List importedTopLevelFolders = new ArrayList();
					MetadataNodeInterface root = importTree.getRootNode();
					//
					// The loop gets the top level folders the user is importing into.
					// Folders excluded from the import are not included.

					List children = root.getChildren();
					int numChildren = children.size();
					for (int i = 0; i < numChildren; i++) {
						MetadataNodeInterface node = (MetadataNodeInterface) children
								.get(i);
						if (node.isFolder()) {
							ImportItemInterface importItem = (ImportItemInterface) node
									.getPromotionItem();
							// If the user is importing a folder normally or one
							// that is preserved and mapped to a folder
							// on the target then the item is added to the list.
							if (importItem.getImportState() != ImportItemInterface.STATE_OFF
									|| isObjectBeingPromoted(
											"Folder",
											importItem.getID())
									|| isPreservedFolder(importItem)) {
								importedTopLevelFolders.add(importItem);
							}
						}
					}
					// With exactly one top-level folder, the target repository is the one that
					// owns the folder of the same name on the target, matched case-insensitively;
					// if none matches, the default repository is used.
					if (importedTopLevelFolders.size() == 1) {
						// A single top level folder is being imported.
						// Map to the repository of the matching target folder.
						com.ralnoro.services.information.metadata.FolderInterface targetFolder = null;
						ImportItemInterface item = (ImportItemInterface) importedTopLevelFolders
								.get(0);
						Iterator folderIter = sasFolders.iterator();
						while (folderIter.hasNext()) {
							com.ralnoro.services.information.metadata.FolderInterface folder = (com.ralnoro.services.information.metadata.FolderInterface) folderIter
									.next();
							// Compare the names to find the folder to use as the target
							if (folder.getName().equalsIgnoreCase(item.getName())) {
								targetFolder = folder;
								break;
							}
						}

						// If no matching folder is found, use the default
						// repository.
						if (targetFolder != null) {
							OMIRepositoryInterface targetRepos = (OMIRepositoryInterface) targetFolder
									.getRepository();
							mapTargetRepository(targetRepos
									.getDefaultRepositoryId());
						} else {
							mapTargetRepository(getRepositoryID());
						}
					} else if (importedTopLevelFolders.size() > 1) {
						Iterator topLevelFolderIter = importedTopLevelFolders
								.iterator();

						while (topLevelFolderIter.hasNext()) {
							ImportItemInterface importItem = (ImportItemInterface) topLevelFolderIter
									.next();

							Iterator folderIter = sasFolders.iterator();
							while (folderIter.hasNext()) {
								com.ralnoro.services.information.metadata.FolderInterface folder = (com.ralnoro.services.information.metadata.FolderInterface) folderIter
										.next();
								// locate the folder by name and
								// reject a custom repository for one of the
								// top level folders.
								if (folder.getName().equalsIgnoreCase(
										importItem.getName())) {
									RepositoryInterface repos = folder
											.getRepository();
									// When several top-level folders are imported, any of them
									// that matches a folder held in a CUSTOM repository stops the
									// import, because all of them will be mapped to one default
									// repository.
									if (repos instanceof OMIRepositoryInterface &&
										"CUSTOM"
											.equals(((OMIRepositoryInterface) repos)
													.getRepositoryType())) {
										String msg = RB
												.getStringResource("ImportHandler.ReposStructure.Error.txt");
										throw new MetadataPromotionException(
												msg);
									}
								}
							}
						}

						//
						// Multiple top-level folders are mapped to the default
						// repository on the target.
						mapTargetRepository(getRepositoryID());
					} else {
						// User is not importing any folders. Map to the default
						// repository.
						mapTargetRepository(getRepositoryID());
					}
				} else {
					// Import into a project repository
					mapTargetRepository(getRepositoryID());
				}
			} catch (ServiceException e) {
				String error = RB
						.getStringResource("ImportHandler.LoadingRepositoriesError.txt");
				_log.debug(error, e);
				throw new MetadataPromotionException(error);
			} catch (RemoteException e) {
				String error = RB
						.getStringResource("ImportHandler.LoadingRepositoriesError.txt");
				_log.debug(error, e);
				throw new MetadataPromotionException(error);
			}
		} else {
			// Import is into a folder selected via the importer, that folder
			// tells
			// us the repository to use.
			mapTargetRepository(getRepositoryID());
		}
	}

	/**
	 * Returns true if the ImportItem instance is that of a preserved folder.
	 * 
	 * @param importItem
	 *            the item to check.
	 * @return true if it is a folder that gets preserved.
	 */
	private boolean isPreservedFolder(ImportItemInterface importItem) {
		// Preserved folders are recognized only by the id prefix; isFolder is checked first so
		// non-folder items whose ids happen to start with the prefix are ignored.
		return BIPTreeUtil.isFolder(importItem)
				&& importItem.getID().startsWith(PRESERVED_FOLDER_PREFIX);
	}

	/**
	 * Maps every repository in the package to the target repository.
	 * 
	 * @param targetReposID
	 *            the ID of the target repository.
	 */
	private void mapTargetRepository(String targetReposID) {
		if (_log.isDebugEnabled()) {
			String targetReposName = null;
			try {
				// The name is looked up only for the debug message; a lookup failure is ignored
				// and the message shows null.
				targetReposName = _factory.getRepositoryUtil().getRepositoryName(
						targetReposID);
			} catch (Exception e) {
			}
			_log.debug("Mapping all repositories to \""+targetReposName+"\" (" + targetReposID +")");
		}
		
		Map reposMap = _metadataManager.getRepositoryMap();
		Iterator reposIter = reposMap.entrySet().iterator();
		while (reposIter.hasNext()) {
			Map.Entry me = (Map.Entry) reposIter.next();
			// Every source repository in the package is pointed at the same target id; setValue
			// changes the manager's map in place.
			me.setValue(targetReposID);
		}		
	}

	/**
	 * Cycle through the selected objects as necessary and verify the data
	 * integrity to determine if the import should continue.
	 * 
	 * @throws MetadataPromotionException
	 */
	private void verifySelectedObjects() throws MetadataPromotionException {

		// Verify the package content is ok to process.
		if (getPackageFileVersion() < PromotionUtil.SERVER_VERSION_920) {
			validateContentsInOlderPackage();
		}

		// Only verify these details when importing into a project.
		if (isProjectRepository()) {
			List items = getAllPromotionItems();

			Iterator iter = items.iterator();
			// Only items in import state 2, updates of existing objects, are checked.
			while (iter.hasNext()) {
				ImportItemInterface item = (ImportItemInterface) iter.next();
				// only updates to existing objects need to be checked.

				if (item.getImportState() == ImportItemInterface.STATE_UPDATE) {
					String targetID = item.getTargetID();
					if (targetID != null) {
						String thisReposID = PromotionUtil
								.getRepositoryID(targetID);
						// In a project repository, existing objects may only be updated if they
						// live in that same repository, compared case-insensitively.
						if (!thisReposID.equalsIgnoreCase(_reposID)) {
							String type = (item.getTypeInterface())
									.getDisplayType();
							String msg = Message.format(RB.getResources(),
									"ImportHandler.ProjectRepos.NoUpdate.fmt.txt",
									type, item.getName());
							throw new MetadataPromotionException(msg);
						}
					}
				}
			}
		}
	}

	/*
	 * Checks for issues specific to older packages.
	 */
	private void validateContentsInOlderPackage()
			throws MetadataPromotionException {

		int packageVersion = getPackageFileVersion();

		// Applies only to pre-9200 packages without the hotfix marker; since
		// _packageContainsHotfix starts true, this check is skipped when validatePackageFile did
		// not set the flag.
		if (packageVersion < PromotionUtil.SERVER_VERSION_920 && !_packageContainsHotfix
				&& _selectedObjects != null) {
			// Verify if it contains any type that requires the hotfix
			String[] types = PromotionUtil.DI_TYPES_REQUIRING_HOTFIX;
			for (int i = 0; i < types.length; i++) {
				String type = types[i];

				if (_selectedObjects.containsKey(type)) {
					// If the package does not contain the content needed to
					// update the
					// required types the package is considered invalid.
					// Log the location of the hotfix and stop the process.
					_log.error(RB
							.getStringResource("ImportHandler.HotfixLocation.txt"));
					String msg = RB
							.getStringResource("ImportHandler.InvalidPackage.NoHotfix.txt");
					throw new MetadataPromotionException(msg);
				}
			}

			// Stored Processes in a 9134 package
			if (_selectedObjects.containsKey("StoredProcess")
					&& (packageVersion == PromotionUtil.SERVER_VERSION_913_SP4)) {
				List objects = (List) _selectedObjects
						.get("StoredProcess");
				// UsageVersion 0.0 marks a stored process that cannot be overwritten by this
				// package.
				UsageVersion oldVersion = new UsageVersion(0, 0);
				List attr = new ArrayList();
				attr.add("UsageVersion");

				Iterator iter = objects.iterator();
				while (iter.hasNext()) {
					ImportItemInterface item = (ImportItemInterface) iter
							.next();
					// if the item is being updated and the existing object
					// has the old usage version, the import cannot continue.
					if (item.getImportState() == ImportItemInterface.STATE_UPDATE) {
						String targetID = item.getTargetID();
						if (targetID != null) {
							String metadataType = (item.getTypeInterface())
									.getMetadataType();
							try {
								Root meta = (Root) _factory
										.getOMIUtil()
										.getMetadataAllDepths(_store,
												metadataType, targetID, attr,
												null, "", 0);
								UsageVersion version = UsageVersion
										.decode(meta.getUsageVersion());
								if (version.equals(oldVersion)) {
									// Log the location of the hotfix and stop
									// the process.
									_log
											.error(RB
													.getStringResource("ImportHandler.HotfixLocation.txt"));
									String msg = RB
											.getStringResource("ImportHandler.CannotOverwriteObject.txt");
									throw new MetadataPromotionException(msg);
								}
							} catch (MdException e) {
								throw new MetadataPromotionException(e);
							} catch (RemoteException e) {
								throw new MetadataPromotionException(e);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the list of objects that need to be renamed during the import
	 */
	private void setObjectsToRename(List renamedObjectsList) {
		_objectsToBeRenamed = renamedObjectsList;
	}

	/**
	 * This method determines actions that are required when the user explicitly
	 * excludes or re-includes a previously deselected object during the current
	 * import process.
	 * 
	 * @param importTree
	 *            the import tree
	 * @param selectedItems
	 *            the selected items from the tree
	 * @param originalDeselectedItems
	 *            the list of objects that were deselected before the tree was
	 *            shown
	 */
	private void handleDeselectedItems(MetadataImportTree importTree,
			Map selectedItems, Map originalDeselectedItems) {

		// Built from the copy made before the reset, since the live map has already been cleared.
		List deseletedList = (originalDeselectedItems == null) ? null
				: getAllItemsInMap(originalDeselectedItems);

		List originalItemsList = _metadataManager.getPromotionItems();
		List selectedItemsList = getAllItemsInMap(selectedItems);

		// Equal counts are taken to mean everything is selected again, so all previous
		// deselections are undone and the map is dropped.
		if (originalItemsList.size() == selectedItemsList.size()) {
			// all items were selected including the previously deselected, so
			// clear the deselectedItems map and reselect those items.
			setDeselectedItems(null);

			if (deseletedList != null) {
				Iterator deselectedIter = deseletedList.iterator();
				while (deselectedIter.hasNext()) {
					ImportItemInterface deselectedItem = (ImportItemInterface) deselectedIter
							.next();
					objectReselected(deselectedItem);
				}
			}
		} else {
			// iterate the list of import objects from the package
			// and see if they exist in the selected map. If so, then see if
			// this item was previously deselected. If so, it needs
			// to be reset.

			Iterator iter = originalItemsList.iterator();
			while (iter.hasNext()) {
				ImportItemInterface importItem = (ImportItemInterface) iter
						.next();
				// contains relies on ImportItem equality; the reselect check below uses identity,
				// so the two checks agree only when the items in both lists are the same
				// instances.
				if (!selectedItemsList.contains(importItem)) {
					objectUnselected(importTree, importItem);
				} else {
					// found in selected items, if this item was previously
					// deselected, then it needs to be reselected.
					if (deseletedList != null) {
						Iterator deselectedIter = deseletedList.iterator();
						while (deselectedIter.hasNext()) {
							ImportItemInterface deselectedItem = (ImportItemInterface) deselectedIter
									.next();
							if (deselectedItem == importItem) {
								objectReselected(importItem);
								break;
							}
						}
					}
				}
			}

			// reset the deselectedItems map in case of future changes to the
			// tree
			setDeselectedItems(_deselectedItems);
		}
	}

	/**
	 * Called when the user has deselected an object in the tree.
	 * 
	 * @param importItem
	 *            the PromotionItem being deselected.
	 */
	private void objectUnselected(MetadataImportTree importTree,
			ImportItemInterface importItem) {
		if (_deselectedItems == null) {
			_deselectedItems = new LinkedHashMap();
		}

		String publicType = importItem.getTypeInterface().getPublicType();
		// Deselections are grouped by public type in insertion order, matching the layout of the
		// selected items map.
		List items = (List) _deselectedItems.get(publicType);
		if (items == null) {
			items = new ArrayList();
			_deselectedItems.put(publicType, items);
		}

		items.add(importItem);

		importTree.excludeNode(importItem);

		if ("Folder".equalsIgnoreCase(importItem.getTypeInterface()
				.getPublicType())) {
			String targetID = importItem.getTargetID();
			// save the target folder id to reset the value if the
			// folder is re-selected
			if (targetID != null) {
				// A folder's target id is cached under "ResetTargetID:" plus its package id and
				// then cleared, so objectReselected can restore it later.
				addObjectToCache(new StringBuffer().append("ResetTargetID:").append(
						importItem.getID()).toString(), targetID);
			}
			importItem.setTargetID(null);
		} else {
			// For a non-folder, nested items are set to state 0 and connections where the item is
			// the source are turned off; reselecting sets them back to -1 and reactivates them.
			resetNestedItems(importItem, 0);
			resetConnection(importItem, true);
		}
	}

	/**
	 * Called when the user has re-selected an object in the tree.
	 * 
	 * @param importItem
	 *            the PromotionItem being selected.
	 */
	private void objectReselected(ImportItemInterface importItem) {
		if ("Folder".equalsIgnoreCase(importItem.getTypeInterface()
				.getPublicType())) {
			String targetID = (String) getObjectFromCache(new StringBuffer()
					.append("ResetTargetID:").append(importItem.getID())
					.toString());

			if (targetID != null) {
				importItem.setTargetID(targetID);
			}
		}

		resetNestedItems(importItem, -1);
		resetConnection(importItem, false);
	}

	/**
	 * Resets the nested objects of an ImportItem to the state specified.
	 * 
	 * @param importItem
	 *            the item to reset.
	 * @param state
	 *            the state of the nested objects
	 */
	private void resetNestedItems(ImportItemInterface importItem, int state) {

		if (importItem.containsNestedItems()) {
			List nestedItems = importItem.getNestedItems();
			Iterator iter = nestedItems.iterator();

			while (iter.hasNext()) {
				NestedImportItemInterface nestedItem = (NestedImportItemInterface) iter
						.next();
				nestedItem.setImportState(state);

				// State -1 reactivates and state 0 deactivates the nested item's connection; other
				// states leave connections alone. The call recurses to any depth.
				if (state == -1) {
					resetConnection(nestedItem, false);
				} else if (state == 0) {
					resetConnection(nestedItem, true);
				}

				// check for more nests
				resetNestedItems(nestedItem, state);
			}
		}
	}

	/**
	 * Sets the active state of the first connection point whose source is the
	 * specified item.
	 * 
	 * @param importItem
	 *            the item to reset the connections for.
	 * @param active
	 *            indicates the desired active state.
	 */
	private void resetConnection(ImportItemInterface importItem, boolean active) {
		String id = importItem.getID();
		String metadataType = importItem.getTypeInterface().getMetadataType();
		List connections = _metadataManager.getConnectionManager()
				.getConnections(ConnectionObjectType.MetadataType, metadataType,
						true);

		// assume there is only one possible connection, otherwise we need to
		// change the method to return the connection for a sourceid,targetid
		// combo instead of just the label
		Iterator iter = connections.iterator();
		while (iter.hasNext()) {
			ConnectionPointInterface pt = (ConnectionPointInterface) iter
					.next();
			// Only the first connection whose source id matches is changed; any later connection
			// from the same source is left as it is.
			if (pt.getSourceID().equals(id)) {
				if ((active && (!pt.isActive()))
						|| (!active && pt.isActive())) {
					((ConnectionPoint) pt).setActive(active);
				}
				// The loop stops at the first match even if its state already equals active.
				break;
			}
		}
	}

	/**
	 * Iterates over the map and returns all of the items in one list.
	 * 
	 * @param map
	 *            a Map with the values being a List.
	 * @return a List of objects in the map.
	 */
	private List getAllItemsInMap(Map map) {
		List allItems = new ArrayList();

		if (map != null) {
			Collection values = map.values();
			Iterator iter = values.iterator();

			while (iter.hasNext()) {
				List list = (List) iter.next();
				// Each map value must be a List; any other value causes a ClassCastException. A
				// null map gives an empty list.
				allItems.addAll(list);
			}
		}

		return allItems;
	}

}
