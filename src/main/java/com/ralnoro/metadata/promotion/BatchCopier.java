package com.ralnoro.metadata.promotion;

import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.logical.FolderInterface;
import com.ralnoro.metadata.logical.LogicalTypeException;
import com.ralnoro.metadata.logical.SimpleLogicalObject;
import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.text.Message;

import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Utility class used to perform copy paste operations.
 * <p>
 * This class makes use of MetadataPromotion {@link BatchExporter} and {@link BatchImporter} 
 * to initially perform an export of the selected objects to a temp 
 * file and then perform an import to the target folder. 
 */
public class BatchCopier extends AbstractPromotionDriver {
	
	private List _copyList = new ArrayList();
	private Map _pastedObjectsMap;
	private String _targetFolder = null;
	private String[] _objectPaths = null;
	
	/**
	 * Private constructor that configures the log file settings.
	 */
	private BatchCopier() {
		// Shared setup for both public constructors and for main, which uses this constructor
		// directly and gets its connection settings from the parsed command line.
		setLogFilePrefix("CopyPaste");
		setLogFileTimestamp(false);
		setAppendToLogFile(false);
	}
	
	/**
	 * Constructs a BatchCopier.
	 * 
	 * @param host
	 *            The host name or IP address of the metadata server.
	 * @param port
	 *            The port number of the metadata server.
	 * @param user
	 *            The SAS or Windows user id to use for the connection.
	 * @param password
	 *            The SAS or Windows password to use for the connection.
	 */
	public BatchCopier(String host, String port, String user, String password) {
		
		this();
		setConnection(host, port);
		setCredential(user, password);
	}
	
	/**
	 * Constructs a BatchCopier.
	 * 
	 * @param session
	 *            An established session to represent a connection to a metadata server.
	 * @exception ServiceException
	 * @exception RemoteException
	 */
	public BatchCopier(SessionContextInterface session) throws ServiceException, RemoteException {
		
		this();
		setConnection(session);
	}
	
	/**
	 * BatchCopier does not use package files so an UnsupportedOperationException 
	 * exception will be thrown.
	 * <p>
	 * The Copy Paste operations internally handle the use of a package file.
	 * 
	 * @param fileName
	 *            The name of a package file.
	 * @throws UnsupportedOperationException
	 */
	public final void setPackageFileName(String fileName) throws UnsupportedOperationException {
		
		throw new UnsupportedOperationException(RB.getStringResource("BatchCopier.PackageFilesUnsupported.txt"));
	}
	
	/**
	 * BatchCopier does not use package files so an UnsupportedOperationException 
	 * exception will be thrown.
	 * <p>
	 * The Copy Paste operations internally handle the use of a package file.
	 * 
	 * @param packageFile
	 *            A package file.
	 * @throws UnsupportedOperationException
	 */
	public final void setPackageFile(File packageFile) throws UnsupportedOperationException {
		
		throw new UnsupportedOperationException(RB.getStringResource("BatchCopier.PackageFilesUnsupported.txt"));
	}
	
	/**
	 * Parses the command line arguments and sets driver configuration settings accordingly.
	 * 
	 * @param args
	 *            The command line arguments.
	 * @exception ParseException
	 *                If argument parsing fails.
	 * @exception MissingOptionException
	 *                Thrown when a required option has not been passed.
	 */
	protected void parse(String[] args) throws ParseException, MissingOptionException {
		
		_options = new BatchCopierOptions();
		// With no arguments at all, the tool shows help instead of failing on the required
		// -objects and -target options.
		if (args == null || args.length == 0) {
			_help = true;
			return;
		}
		
		super.parse(args);
		if (_help) {
			return;
		}
		
		// -objects and -target must be given together. If only one is present, help is shown. If
		// neither is present, positional arguments are used: all but the last are object paths and
		// the last is the target, so "a b c" copies a and b into c.
		if (_commandLine.hasOption(BatchCopierOptions.OPTION_OBJECTS) && _commandLine.hasOption(BatchCopierOptions.OPTION_TARGET)) {
			_objectPaths = _commandLine.getOptionValues(BatchCopierOptions.OPTION_OBJECTS);
			_targetFolder = _commandLine.getOptionValue(BatchCopierOptions.OPTION_TARGET);
		}
		else if (_commandLine.hasOption(BatchCopierOptions.OPTION_OBJECTS) || _commandLine.hasOption(BatchCopierOptions.OPTION_TARGET)) {
			_help = true;
			return;
		}
		else {
			// Try assuming the user has just supplied all of the objects and target folder path as arguments.
			List remainingArgs = _commandLine.getArgList();
			// At least one object and one target are needed. With fewer than two leftover
			// arguments, help is shown.
			if (remainingArgs.size() < 2) {
				_help = true;
				return;
			}
			_objectPaths = (String[])remainingArgs.subList(0, remainingArgs.size() - 1).toArray(new String[0]);
			_targetFolder = (String)remainingArgs.get(remainingArgs.size() - 1);
		}
	}
	
	/**
	 * Indicates whether the array of logical objects are copyable by this class.
	 * <p>
	 * Items must be folders or transportable items.
	 * All items in the collection must be valid.
	 * 
	 * @param logicalObjects
	 *            An array of {@link SimpleLogicalObjectInterface} to test.
	 */
	public boolean isCopyAllowed(SimpleLogicalObjectInterface[] logicalObjects) {
		
		boolean copyAllowed = false;
		// A null or empty array is never copyable. A null element throws NullPointerException when
		// getTypeInterface is called on it.
		if (logicalObjects == null || logicalObjects.length == 0) {
			copyAllowed = false;
		}
		else {
			copyAllowed = true;
			int len = logicalObjects.length;
			for (int i = 0; i < len; i++) {
				SimpleLogicalObjectInterface item = logicalObjects[i];
				// Folders are accepted whatever their type interface is. Any other item must have
				// a transportable type, and the first item that fails rejects the whole array.
				if (item instanceof FolderInterface) {
					continue;
				}
				TypeInterface type = item.getTypeInterface();
				if (type instanceof TransportableTypeInterface) {
					continue;
				}
				copyAllowed = false;
				break;
			}
		}
		
		return copyAllowed;
	}
	
	/**
	 * Indicates whether there are objects copied to the clipboard and ready for a paste operation.
	 */
	public boolean isPasteAllowed() {
		
		return (_copyList != null && _copyList.size() > 0);
	}
	
	/**
	 * Returns the copy list.
	 * 
	 * @return A list containing all copied {@link SimpleLogicalObjectInterface} items.
	 */
	public List getCopyList() {
		// The view is read-only, but later copy or clear calls still change what it shows.
		return Collections.unmodifiableList(_copyList);
	}
	
	/**
	 * Clears all items from the copy list.
	 */
	public void clearCopyList() {
		_copyList.clear();
	}
	
	/**
	 * Removes an item from the copy list.
	 * 
	 * @param logicalObject
	 *            The logical object to remove.
	 */
	public void removeItemFromCopyList(SimpleLogicalObjectInterface logicalObject) {
		
		if (_copyList.contains(logicalObject)) {
			_copyList.remove(logicalObject);
		}
	}
	
	/**
	 * Returns the number of objects written during the last paste operation.
	 */
	public int getNumberOfObjectsPasted() {
		
		return (_pastedObjectsMap == null) ? 0 : _pastedObjectsMap.size();
	}
	
	/**
	 * Returns the objects written during the last paste operation.
	 * 
	 * @return A Map of the objects written, or null if no paste has completed.
	 */
	public Map getObjectsPasted() {
		
		return _pastedObjectsMap;
	}
	
	/**
	 * Clears the copy list and copys the array of logical objects specified.
	 * <p>
	 * Objects must be folders 
	 * or transportable objects.
	 * 
	 * @param logicalObjects
	 *            An array of {@link SimpleLogicalObjectInterface} to copy.
	 */
	public void copy(SimpleLogicalObjectInterface[] logicalObjects) {
		
		// If the array is rejected, the previous copy list is kept unchanged instead of being
		// cleared.
		if (isCopyAllowed(logicalObjects)) {
			_copyList.clear();
			int length = logicalObjects.length;
			for (int i = 0; i < length; i++) {
				_copyList.add(logicalObjects[i]);
			}
		}
	}
	
	/**
	 * Pastes any copied objects to the target folder indicated.
	 * 
	 * @param targetFolder
	 *            The {@link FolderInterface} instance to paste objects into.
	 *            If null, an IllegalArgumentException exception is thrown.
	 * @return The summary return code from an {@link AbstractPromotionDriver} perspective.
	 * @exception MetadataPromotionException
	 *            If an error occurs.
	 */
	public int paste(FolderInterface targetFolder) throws MetadataPromotionException {
		
		int rc = 0;
		// The map is reset before anything else, so a paste that fails or is skipped never reports
		// the objects from an earlier paste.
		_pastedObjectsMap = null;
		
		// When the copy list is empty, this returns 0 without initializing, checking the target,
		// or creating a temp file; a null target is only rejected when there is something to
		// paste.
		if (isPasteAllowed()) {
			
			if (targetFolder == null) {
				throw new IllegalArgumentException(RB.getStringResource("BatchCopier.MissingPath.txt"));
			}
			
			SimpleLogicalObjectInterface[] selectedObjects = (SimpleLogicalObjectInterface[])_copyList.toArray(new SimpleLogicalObjectInterface[0]);
			
			// Paste into ROOT logic.
			boolean pasteIntoRoot = isPastingObjectsIntoRoot(targetFolder, selectedObjects);
			// A root target accepts only objects whose public type is Folder. This check runs
			// before initialize, so no connection or temp file is created when it fails.
			if (pasteIntoRoot) {
				String msg = RB.getStringResource("BatchCopier.ObjectsUnderRoot.txt");
				throw new MetadataPromotionException(msg);
			}
			
			File packageFile = null;
			try {
				initialize();
				
				// Check target folder permissions.
				if (!hasTargetFolderPermissions(targetFolder)) {
					String msg = Message.format(RB.getResources(), "BatchCopier.NoPermission.fmt.txt", targetFolder.getName());
					throw new MetadataPromotionException(msg);
				}
				
				packageFile = File.createTempFile("CopyPaste", ".spk");
				// Return codes are combined with OR so any warning or error bit from export or
				// import survives. Import reads the same temp file that export just wrote, so the
				// order matters.
				rc |= runExport(packageFile, selectedObjects);
				rc |= runImport(packageFile, targetFolder);
			}
			catch (Exception e) {
				if (e instanceof MetadataPromotionException) {
					throw (MetadataPromotionException)e;
				}
				else {
					throw new MetadataPromotionException(e);
				}
			}
			finally {
				// The temp package is deleted whether the paste succeeds or fails. terminate still
				// runs, and an exception it throws replaces any exception already being thrown.
				if (packageFile != null) {
					packageFile.delete();
				}
				try {
					terminate();
				}
				catch (Exception e) {
					throw new MetadataPromotionException(e);
				}
			}
		}
		
		return rc;
	}
	
	private int runExport(File packageFile, SimpleLogicalObjectInterface[] selectedObjects) throws Exception {
		
		BatchExporter exporter = new BatchExporter(_session);
		exporter.setParent(this);
		exporter.setLogFile(null);
		// Exporting with no log file and no substitution or localizable properties keeps the temp
		// package limited to the objects themselves.
		exporter.setExportMode(2);
		exporter.setPackageFile(packageFile);
		exporter.setGenerateExternalSubstitutionProperties(false);
		exporter.setGenerateLocalizableProperties(false);
		exporter.setSelectedObjects(selectedObjects);
		
		TypeInterface[] types = configureFilteredTypes();
		ObjectTypeFilter filter = new ObjectTypeFilter(types);
		// Empty folders are kept so that copied folder trees keep their full structure.
		filter.setIncludeEmptyFolders(true);
		exporter.addFilter(filter);
		
		return exporter.exportPackage();
	}
	
	private int runImport(File packageFile, FolderInterface targetFolder) throws Exception {
		
		int rc = 0;
		
		BatchImporter importer = new BatchImporter(_session);
		try {
			importer.setParent(this);
			importer.setLogFile(null);
			importer.setImportMode(2);
			importer.setPackageFile(packageFile);
			importer.setLocalize(false);
			importer.setTargetFolder(targetFolder);
			importer.setIncludeSecurity(true);
			rc = importer.importPackage();
		}
		finally {
			// This runs in finally so that objects imported before a failure are still counted in
			// getNumberOfObjectsPasted.
			_pastedObjectsMap = importer.getObjectsImported();
		}
		
		return rc;
	}
	
	/**
	 * Indicates whether the user has write permissions on a folder.
	 * <p>
	 * Will return true for a null or root folder.
	 * 
	 * @param targetFolder The folder to test permissions for.
	 * @exception MdException
	 * @exception RemoteException
	 */
	public boolean hasTargetFolderPermissions(FolderInterface targetFolder) throws MdException, RemoteException {
		
		boolean hasPermissions = true;
		
		// Null and root folders skip the server check and count as writable; root pastes are
		// limited separately by isPastingObjectsIntoRoot.
		if (targetFolder == null || targetFolder.isRoot()) {
			return hasPermissions;
		}
		
		ISecurity iSec = null;
		try {
			iSec = SecurityUtil.makeISecurityConnection(_factory);
			hasPermissions = SecurityUtil.isFolderWriteAuthorized(iSec, targetFolder.getID());
		}
		finally {
			// The security connection is closed even when the authorization check throws; iSec may
			// still be null at this point.
			SecurityUtil.closeISecurityConnection(_factory, iSec);
		}
		
		return hasPermissions;
	}

	/*
	 * Returns true if we are pasting any objects other than a folder or folder hierarchy into the repository root.
	 */
	private boolean isPastingObjectsIntoRoot(FolderInterface targetFolder, SimpleLogicalObjectInterface[] selectedObjects) {
		
		if (targetFolder.isRoot()) {
			
			int len = selectedObjects.length;
			for (int i = 0; i < len; i++) {
				SimpleLogicalObjectInterface logicalObject = selectedObjects[i];
				String type = logicalObject.getTypeInterface().getPublicType();
				// The comparison ignores case. A single non-folder item in the selection is enough
				// to block a paste into root.
				if (!"Folder".equalsIgnoreCase(type)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/*
	 * Returns a FolderInterface instance representing the parent folder for paste operations.
	 */
	private FolderInterface getFolder() throws ServiceException, RemoteException, LogicalTypeException {
		
		if (_targetFolder == null) {
			throw new IllegalArgumentException(RB.getStringResource("BatchCopier.MissingPath.txt"));
		}
		PathUrl path = PathUrl.newPathUrlFromAbsolutePath(_server, _targetFolder);
		if (path == null) {
			throw new IllegalArgumentException(RB.getStringResource("BatchCopier.MissingPath.txt"));
		}
		// A path with no type suffix is treated as a folder.
		if (path.getType() == null) {
			path.setType("Folder");
		}
		
		// A path of just "/" has no parent path and is named "/", so it is resolved to the root
		// folder instead of being looked up on the server.
		if (path.getPath() == null && String.valueOf('/').equals(path.getName())) {
			Factory factory = Factory.getInstance();
			return factory.getRootFolder();
		}
		
		MetadataInterface mi = _server.getObjectByPath(path);
		if (mi == null) {
			throw new ServiceException(Message.format(RB.getResources(), "BatchCopier.FolderNotFound.fmt.txt", path.getDisplayPath()));
		}
		else if (!(mi instanceof com.ralnoro.services.information.metadata.FolderInterface)) {
			throw new ServiceException(RB.getStringResource("BatchCopier.NotAFolder.txt"));
		}
		
		Tree tree = (Tree)mi.getRepositoryEntity();
		Factory factory = Factory.getInstance();
		return (FolderInterface)factory.getObject(tree);
	}
	
	/*
	 * Returns an array of SimpleLogicalObjectInterface created in reference to the source objects.
	 */
	private SimpleLogicalObjectInterface[] getSelectedItems() throws ServiceException, RemoteException, LogicalTypeException {
		
		if (_objectPaths == null || _objectPaths.length == 0) {
			throw new IllegalArgumentException(RB.getStringResource("BatchCopier.NoObjects.txt"));
		}
		
		List objectList = new ArrayList();
		// A single "/" argument copies the root folder. In any other case, each path is resolved
		// one by one, and paths that don't exist or aren't transportable are skipped without an
		// error; those skipped paths can leave the copy list empty.
		if (_objectPaths.length == 1 && _objectPaths[0].equalsIgnoreCase(String.valueOf('/'))) {
			Factory factory = Factory.getInstance();
			SimpleLogicalObjectInterface rootFolder = factory.getRootFolder();
			if (rootFolder != null) {
				objectList.add(rootFolder);
			}
		}
		else {
			int length = _objectPaths.length;
			for (int i = 0; i < length; i++) {
				String path = _objectPaths[i];
				PathUrl url = PathUrl.newPathUrlFromAbsolutePath(_server, path);
				if (url.getType() == null) {
					url.setType("Folder");
				}
				MetadataInterface mi = _server.getObjectByPath(url);
				if (mi != null) {
					SimpleLogicalObjectInterface logicalObject = getLogicalObject(mi);
					if (logicalObject != null) {
						objectList.add(logicalObject);
					}
				}
			}
		}
		
		return (SimpleLogicalObjectInterface[])objectList.toArray(new SimpleLogicalObjectInterface[objectList.size()]);
	}
	
	/*
	 * Returns a SimpleLogicalObjectInterface instance for the specified MetadataInterface.
	 */
	private SimpleLogicalObjectInterface getLogicalObject(MetadataInterface mi) throws ServiceException, RemoteException, LogicalTypeException {
		
		SimpleLogicalObjectInterface logicalObject = null;
		
		TypeDescriptorInterface type = mi.getTypeDescriptor();
		if (type != null) {
			logicalObject = createSimpleLogicalObject(mi.getName(), mi.getIdentifier(), type.getTypeName());
		}
		
		return logicalObject;
	}
	
	private SimpleLogicalObjectInterface createSimpleLogicalObject(String name, String id, String type) throws RemoteException, LogicalTypeException {
		
		SimpleLogicalObjectInterface logicalObject = null;
		
		Factory factory = Factory.getInstance();
		TypeInterface ti = factory.getTypeInterface(type);
		// Only transportable types produce an object. All others return null and are filtered out
		// by the caller.
		if (ti != null && ti instanceof TransportableTypeInterface) {
			logicalObject = new SimpleLogicalObject(name, id, ti);
		}
		
		return logicalObject;
	}

	/**
	 * Starts a batch copy operation using arguments from the command line.
	 * <p>
	 * Once the source, destination and any other needed arguments are passed, the BatchCopier 
	 * uses MetadataPromotion BatchExporter to export all the desired objects and BatchImporter 
	 * to then import items into the target location.
	 * 
	 * The command line format is:
	 * <p>
	 * <code>
	 * {@link BatchCopier} [options...] -objects objectPath ... -target folderPath<br>
	 * {@link BatchCopier} [options...] objectPath ... folderPath<br>
	 * </code>
	 * <p>
	 * See the {@link BatchCopierOptions} where all of these options are defined and explained in 
	 * detail.
	 * 
	 * @param args
	 *            An array containing the selected command line options.
	 */
	public static void main(String[] args) {
		
		// The private constructor is used, so the connection comes only from the parsed options
		// and validateSetup.
		BatchCopier copier = new BatchCopier();
		int rc = 0;
		try {
			
			copier.parse(args);
			if (copier._help) {				
				HelpFormatter help = new HelpFormatter();
				
				String[] exclusions = {"debug"};
				Options helpOptions = getHelpOptions(copier._options, exclusions); 

				// "debug" is hidden from the printed help but can still be used.
				help.printHelp(80, getUsage(help), RB.getStringResource("AbstractPromotionDriverOptions.Options.txt"), helpOptions, null);
				return;
			}
			
			copier.initialize();

			copier.validateSetup();

			SimpleLogicalObjectInterface[] objectsToCopy = copier.getSelectedItems();
			copier.copy(objectsToCopy);
			
			FolderInterface folder = copier.getFolder();
			rc = copier.paste(folder);
			
			System.out.println(RB.getStringResource("BatchCopier.Complete.txt"));
		}
		catch (ParseException e) {
			System.err.println(RB.getStringResource("BatchCopier.InvalidOptions.log"));
			System.err.println(e.getLocalizedMessage());
			rc = 8;
		}
		catch (Exception e) {
			String msg = Message.format(RB.getResources(), "BatchCopier.Failed.fmt.txt", e.getLocalizedMessage());
			System.err.println(msg);
			rc = 8;
		}
		finally {
			if (copier != null) {
				
				// Summary BatchCopier return code.
				rc |= copier.getReturnCode();
				
				String logFileName = copier.getLogFileName();
				if (logFileName != null) {
					System.out.println(Message.format(RB.getResources(), "BatchCopier.ViewLog.fmt.txt", logFileName));
				}
			}
		}
		
		// The JVM exits with rc, so main cannot be called from code that needs to keep running.
		System.exit(rc);
	}
	
	private static String getUsage(HelpFormatter help) {
		
		String NEW_LINE = help.defaultNewLine;
		
		StringBuffer usage = new StringBuffer();
		usage.append("CopyObjects [options...] -objects objectPath ... -target folderPath");
		usage.append(NEW_LINE).append("CopyObjects [options...] objectPath ... folderPath");
		usage.append(NEW_LINE).append(NEW_LINE);
		
		usage.append(RB.getStringResource("BatchCopier.HelpExample1.txt"));
		usage.append(NEW_LINE).append("CopyObjects -profile \"Default\" \"/Shared Data\" \"/Target Folder\"");
		usage.append(NEW_LINE);
		
		return usage.toString();
	}
}
