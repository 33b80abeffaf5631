package com.ralnoro.metadata.promotion;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.IServer;
import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.logical.LogicalTypeException;
import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdOMRConnection;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.Folder;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.text.Message;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class that contains several static methods used by the promotion
 * (import and export) code.
 */
public class PromotionUtil {
  /**
   * Key under which the last package location is stored in the workspace application defaults
   * file.
   */
  private static final String PROPERTY_KEY = "PartialPromotionWizards.PackageLocation.path";

  public static final String SBIP_PREFIX = "SBIP://";

  public static final String EMPTY_STRING = "";

  public static final char SBIPURL_PATH_SEPARATOR = '/';

  private static final int SBIPURL_START = 7;

  /**
   * Server name that means "the current server"; a prefixed URL naming it keeps that name rather
   * than receiving the target repository name.
   */
  private static final String RELATIVE_SERVER = ".";

  private static String _logDirectory;
  /**
   * Cached boxed copy of _count, rebuilt only when the total passed to createStatusMessage
   * changes.
   */
  private static Integer _countInteger;

  private static int _count = 0;

  public static final String METADATA_OBJECT_TYPE = "MetadataObjectType";

  public static final String PACKAGE_FILE_EXTENSION = ".spk";

  public static final String LOCALIZABLE_FILE_EXTENSION = ".locprop";

  public static final String SUBSTITUTION_FILE_EXTENSION = ".subprop";

  /** Supported version of the server */
  public static final int SUPPORTED_VERSION = 9133; // 9.1 SP3

  // server versions to track version specific version checks
  public static final int SERVER_VERSION_920     = 9200;  // 9.2
  /**
   * Versions are encoded as major, minor and service pack digits, e.g. 9133 for 9.1 SP3, so that
   * plain integer comparison orders them.
   */
  public static final int SERVER_VERSION_913     = 9130;  // 9.1
  public static final int SERVER_VERSION_913_SP3 = 9133; // 9.1 SP3
  public static final int SERVER_VERSION_913_SP4 = 9134; // 9.1 SP4

  // server hotfix needed by the types listed below
  public static final String SUPPORTED_SERVER_HOTFIX = "E9BA20";
  public static final String [] TYPES_REQUIRING_HOTFIX = {"StoredProcess", "Job", "Table", "ExternalFile", "GeneratedTransform"};
  /**
   * Only these types are checked by typeRequiresHotfix; StoredProcess appears in the public list
   * but not here.
   */
  final static String [] DI_TYPES_REQUIRING_HOTFIX = {"Job", "Table", "ExternalFile", "GeneratedTransform"};

  /**
   * Case-insensitive match, so "job" and "JOB" both count; a null type returns false.
   */
  static boolean typeRequiresHotfix(String type) {
    for (int i=0; i < DI_TYPES_REQUIRING_HOTFIX.length; i++) {
      if (DI_TYPES_REQUIRING_HOTFIX[i].equalsIgnoreCase(type)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Values that denote whether an operation is exporting or importing.
   */ 
  public static final int EXPORT_TYPE = 0;
  public static final int IMPORT_TYPE = 1;
  
  /**
   * Checks that the server version is supported.
   */
  public static boolean validateServerVersion( MdFactory factory )
              throws MdException, RemoteException {

    // Any version at or above 9133 passes, so 9134 and 9200 are accepted as well.
    int version = getServerVersion( factory );
    return (version >= SUPPORTED_VERSION);
  }

  /**
   * Method to return the version of the server
   * 
   * @param factory - The MdFactory instance
   */  

  public static int getServerVersion( MdFactory factory )
              throws MdException, RemoteException {

    // Retrieve server version
    MdOMRConnection connection = factory.getConnection();
    // A server connection is opened on every call and the result is not cached.
    IServer iserver = connection.MakeIServerConnection(connection
        .getCMRHandle());
    int version = connection.getPlatformVersion(iserver);
    return version;

    
  }

  /**
   * Return the directory to log to.
   * 
   * @return the folder
   */
  public static String getLogDirectory() {
    // Lazily falls back to the platform default directory; setLogDirectory(null) makes the next
    // call recompute it.
    if (_logDirectory == null) {
      File defaultDirectory = FileSystemView.getFileSystemView()
          .getDefaultDirectory();
      _logDirectory = defaultDirectory.getAbsolutePath();
    }

    return _logDirectory;
  }

  /**
   * Set the log directory.
   * 
   * @param dir the directory
   */
  public static void setLogDirectory(String dir) {
    _logDirectory = dir;
  }

  /**
   * Gets the default directory.
   * 
   * @return the directory
   */
  public static String getDefaultDirectory() {
    File defaultDirectory = FileSystemView.getFileSystemView()
        .getDefaultDirectory();
    return defaultDirectory.getAbsolutePath();
  }

  /**
   * Gets the current directory. Checks the application defaults for the last
   * location used; if not found then returns the default directory
   * 
   * @return the directory
   */
  public static String getCurrentDirectory() {
    String defaultPath;
    WorkspaceFile appDefs = Workspace.getWorkspace().getAppDefaultsFile();
    if (appDefs == null) {
      defaultPath = getDefaultDirectory();
    }
    else {
      // An empty stored value counts as unset, the same as a missing key.
      defaultPath = appDefs.getPropertyString(PROPERTY_KEY);
      if (defaultPath == null || defaultPath.length() == 0) {
        defaultPath = getDefaultDirectory();
      }
    }
    return defaultPath;
  }

  /**
   * Sets the current directory in the application defaults
   * 
   * @param dir the directory
   */
  public static void setCurrentDirectory(String dir) {
    WorkspaceFile appDefs = Workspace.getWorkspace().getAppDefaultsFile();
    // Without an application defaults file the directory is silently not remembered.
    if (appDefs != null) {
      appDefs.setPropertyString(PROPERTY_KEY, dir);
    }
  }

  /**
   * Returns the fully qualified file name to use for either an exported files
   * of the specified extension based on the following criteria: 1) If the file
   * name is specified, use it. If no extension is present then append the
   * specified extension to the file name 2) If a packagefile already exists,
   * then use the specified extension and append it to the name excluding the
   * .spk extension already present. 3) Otherwise use an Export_(timestamp)
   * file name with the specified extension in the default directory
   * 
   * @param fileName a fully qualified file name or a simple file name
   * @param fileExtension the file extension
   * @param packageFileName the package file name if specified or null
   */
  protected static String getPromotionFileName(String fileName,
      String fileExtension, String packageFileName) {
    return getPromotionFileName(fileName, fileExtension, packageFileName, true);
  }

  /**
   * Returns the fully qualified file name to use for either an exported files
   * of the specified extension based on the following criteria: 1) If the file
   * name is specified, use it. If no extension is present then append the
   * specified extension to the file name 2) If a packagefile already exists,
   * then use the specified extension and append it to the name excluding the
   * .spk extension already present. 3) Otherwise use an Export_(timestamp)
   * file name with the specified extension in the default directory
   * 
   * @param fileName a fully qualified file name or a simple file name
   * @param fileExtension the file extension
   * @param packageFileName the package file name if specified or null
   * @param useDefaultDirectory a boolean flag indicating if the current default
   *          directory should be used
   */
  protected static String getPromotionFileName(String fileName,
      String fileExtension, String packageFileName, boolean useDefaultDirectory) {
    String separator = System.getProperty("file.separator");

    if (fileName == null) {

      if (packageFileName == null) {
        // build an Export_(timestamp) file name
        StringBuffer sb = new StringBuffer();
        // The timestamp has one-second resolution, so two exports in the same second get the same
        // name, e.g. Export_240101093005.spk.
        if (useDefaultDirectory) {
          sb.append(getDefaultDirectory());
          sb.append(separator);
        }
        sb.append("Export_");
        sb
            .append(new SimpleDateFormat("yyMMddHHmmss").format(new Date()));
        sb.append(fileExtension);
        fileName = sb.toString();
      }

      else {

        // The new file name is based on the specified file
        // extension and not the extension of the package file

        // Remove the .spk file extension
        fileName = packageFileName;
        // Only all-lowercase ".spk" or all-uppercase ".SPK" is stripped; mixed case such as ".Spk"
        // stays and the new extension is appended after it.
        if (fileName.endsWith(PACKAGE_FILE_EXTENSION)
            || fileName.endsWith(PACKAGE_FILE_EXTENSION.toUpperCase())) {
          fileName = new StringBuffer().append(
              fileName.substring(0, fileName.length()
                  - PACKAGE_FILE_EXTENSION.length())).append(fileExtension)
              .toString();
        }

        // Append the file extension to the specified package name if not already
        // there
        if (!fileName.endsWith(fileExtension)) {
          fileName = new StringBuffer().append(fileName).append(fileExtension)
              .toString();
        }
      }
    }
    else {

      // File name provided. If no path then use the current directory,
      // unless told otherwise.
      if (useDefaultDirectory && fileName.indexOf(separator) < 0) {
        fileName = new StringBuffer().append(getCurrentDirectory()).append(
            separator).append(fileName).toString();
      }

      // Don't try to use a file name that ends with separator dir.
      else if (fileName.endsWith(separator)) {
        return null;
      }

      // Append the file extension if not already there
      if (!fileName.endsWith(fileExtension)
          && !fileName.endsWith(fileExtension.toUpperCase())) {
        fileName = new StringBuffer().append(fileName).append(fileExtension)
            .toString();
      }
    }

    return fileName;
  }

  /**
   * Creates the XML package file to use based on the following criteria: 1) If
   * the file name is specified, use it. If no extension is present then append
   * the specified extension to the file name 2) If a packagefile already
   * exists, then use the specified extension and append it to the name
   * excluding the .spk extension already present. 3) Otherwise use an
   * Export_(timestamp) file name with the specified extension in the default
   * directory
   * 
   * @param fileName a fully qualified file name or a simple file name
   * @param fileExtension the file extension
   * @param packageFileName the package file name if specified or null
   * @param useDefaultDirectory a boolean flag indicating if the current default
   *          directory should be used
   */
  protected static File createPromotionFile(String fileName,
      String fileExtension, String packageFileName, boolean useDefaultDirectory) {

    String name = getPromotionFileName(fileName, fileExtension, packageFileName,
        useDefaultDirectory);
    return (name == null) ? null : new File(name);
  }

  /**
   * Returns a <code>java.io.File</code> based on: 1) A valid file name 2) A
   * directory location and 3) the specified extension.
   * 
   * @param fileName a simple file name
   * @param directoryName the directory where the file is to be created
   * @param extension the file extension
   */
  protected static File createPromotionFile(String fileName,
      String directoryName, String extension) {

    // Validate the input parameters
    if (fileName == null) {
      throw new IllegalArgumentException("Invalid file name");
    }
    if (directoryName == null) {
      throw new IllegalArgumentException("Invalid directory location");
    }

    // System's specific file separator
    String separator = System.getProperty("file.separator");

    StringBuilder sb = new StringBuilder();
    sb.append(directoryName); // directory name
    // Adds a separator only when needed, so "C:\out" and "C:\out\" give the same result.
    if (!directoryName.endsWith(separator)) { // missing end slash?
      sb.append(separator);
    }
    sb.append(fileName); // file name
    if (!fileName.endsWith(extension)
        && !fileName.endsWith(extension.toUpperCase())) { // no file extension?
      sb.append(extension);
    }
    return new File(sb.toString());
  }

  /**
   * Method to read the contents of an external file and return them as a
   * <code>String</code>. Each line is terminated with "\n".
   * 
   * @param fileName the name of the external file to read
   * @return the text in the file.
   * @throws IOException when I cannot read from the file
   */
  public static String readFile(String fileName) throws IOException {
    String newLine = "\n";
    File file = new File(fileName);
    // Lines are rejoined with "\n" whatever the original line endings were, and the file is read
    // in the platform default charset.
    BufferedReader br = new BufferedReader(new FileReader(file));
    StringBuffer sb = new StringBuffer();
    String in;
    while ((in = br.readLine()) != null) {
      sb.append(in);
      sb.append(newLine);
    }
    // The reader is closed only on success; an IOException while reading leaves it open.
    br.close();
    return sb.toString();
  }

  /**
   * Get the fully qualified repository object ID based on a CMetadata object.
   * The CMetadata object can be a type like LetConfig, Query or Document. This
   * method returns repository ID including the repository ID prefix
   * (A0000001.).
   * 
   * @param meta the CMetadata object for which the repository ID should be
   *          returned
   * @return the fully qualified repository ID or null if the specified object is
   *         null.
   */
  public static String getRepositoryID(CMetadata meta)
              throws RemoteException {

    // The repository prefix is fixed, so every result starts with "A0000001." whatever repository
    // holds the object.
    return (meta == null) ? null : new StringBuffer().append("A0000001.")
        .append(meta.getRepositoryID()).toString();
  }

  /**
   * Get the fully qualified repository object ID based on its object ID. The
   * specified object ID string can be an object type like LetConfig, Query or
   * Document. This method returns repository ID including the repository ID
   * prefix (A0000001.).
   * 
   * @param objectID the object ID for which the repository ID should be
   *          returned
   * @return the fully qualified repository ID or null if the specified object is
   *         null.
   */
  public static String getRepositoryID(String objectID) {
    // Takes the first 8 characters of the ID as the repository part, e.g. "A5QTLCAB.AD000003"
    // gives "A0000001.A5QTLCAB"; an ID shorter than 8 characters throws.
    return (objectID == null) ? null : new StringBuffer().append("A0000001.")
        .append(objectID.substring(0, 8)).toString();
  }

  /**
   * Returns the name of the repository with the specified ID.
   * 
   * @param factory the factory
   * @param strReposId the repository ID
   * 
   * @return the name of the repository or null if not found.
   */

  public static String getRepositoryName(MdFactory factory, String strReposId)
              throws Exception {

    String strName = null;
    // The flag value and "REPOS" namespace are passed straight to GetMetadataObjects; the
    // XMLSELECT in options limits the result to the one repository with the given ID.
    int flags = 384;
    String type = "REPOSITORYBASE";

    String options = new StringBuffer().append("<XMLSELECT search = \"@Id = '")
        .append(strReposId).append("'\"/>").toString();

    IOMI connectionHandle = null;
    StringHolder outXML;
    String outXMLString;
    try {
      // Retrieve the repository names
      connectionHandle = factory.getConnection()
          .getCMRHandle();
      outXML = new StringHolder();
      connectionHandle.GetMetadataObjects(strReposId, type, outXML, "REPOS",
          flags, options);
      outXMLString = outXML.value;

      Document mainDoc = factory.getOMIUtil().parseXML(outXMLString);

      if (mainDoc != null) {
        // Get the first child
        Node firstNode = mainDoc.getFirstChild();

        /* Get the children of the element. */
        NodeList nodeList = firstNode.getChildNodes();

        // Just the first node since one repository is being returned
        if (nodeList.getLength() > 0) {
          Node currentNode = nodeList.item(0);

          NamedNodeMap nodeMap = currentNode.getAttributes();

          // Throws NullPointerException if the returned element has no Name attribute.
          strName = nodeMap.getNamedItem("Name").getNodeValue();
        }
      }

      return strName;
    }
    catch (Exception e) {
      // The exception is rethrown unchanged.
      throw e;

    }
  }

  /**
   * Method to create a simple String buffer of the object type.
   * 
   * @param objectType the BIP objectType
   * @return the formatted message
   */
  public static String createStatusMessage(String objectType) {
    return objectType;
  }

  /**
   * Method to create a status message for reporting progress on an object
   * type.
   * 
   * @param objectType the BIP type
   * @param detailMessage the detail message
   * 
   * @return the formatted message
   */
  public static String createStatusMessage(String objectType, String detailMessage) {
    return Message.format(RB.getResources(),
        "PromotionUtil.Progress.Message.fmt.txt", objectType, detailMessage);
  }

  /**
   * Method to create a status message for reporting index and count on a given
   * object.
   * 
   * @param objectType the BIP object type
   * @param objectName the object name
   * @param index the import index
   * @param totalNumObjects the total number of objects
   * 
   * @return the formatted message
   */
  public static String createStatusMessage(String objectType, String objectName,
      int index, int totalNumObjects) {
    // we don't want to have to create an Integer object each time we do this
    // create a new one only when the count changes
    if (totalNumObjects != _count) {
      // Index is boxed on every call, but the total is boxed only when it differs from the last
      // call; this shared static state is not synchronized.
      _countInteger = new Integer(totalNumObjects);
      _count = totalNumObjects;
    }

    return Message.format(RB.getResources(),
        "PromotionUtil.Progress.Counter.fmt.txt", objectType,
        new Integer(index), _countInteger, objectName);
  }

  /**
   * Get the Fully qualified pathname of a BIP object in the Server Object
   * browser. The object ID of an existing metadata object, e.g.
   * "A5QTLCAB.AD000003", is passed to this method. null is returned if the
   * object does not exist or is not a valid metadata object.
   * 
   * @param server the the ServerInterface instance
   * @param objectID the metadata object for which the pathname is desired.
   * @param metadataType the metadata object type, for example : OlapCube or
   *          LetConfig, etc...
   * @return the pathname of the request object if the request object exists;
   *         otherwise, {@code null}.
   * @throws ServiceException - If there was an error with the SAS Information
   *           Service, such as an invalid session.
   * @throws RemoteException - in case of IO error
   */
  public static String getObjectPath(ServerInterface server, String objectID,
      String metadataType) throws ServiceException, RemoteException {

    // Build the key from the object ID and metadata type
    String objectKey = new StringBuffer().append(objectID).append("/").append(
        metadataType).toString();

    // Get the metadata object based on Id
    MetadataInterface meta = server.fetch(objectKey, true);

    if (meta != null) {

      PathUrl path = meta.getPathUrl();
      if (path != null) {
        return path.getAbsolutePath();
      }
    }

    return null;

  }

  /**
   * Method to get an object from the specified path
   * 
   * @param server the ServerInterface instance
   * @param path the path of the object
   * @return the target <code>MetadataInterface</code> object
   * @throws ServiceException in case of a general exception
   * @throws RemoteException in case of IO error
   */
  public static MetadataInterface getObjectFromPath(ServerInterface server,
      PathUrl path) throws ServiceException, RemoteException {
    return server.getObjectByPath(path);
  }

  /**
   * Method to get an object from an absolute path
   * 
   * @param server the ServerInterface instance
   * @param absolutePath the path of the object
   * @return the target <code>MetadataInterface</code> object
   * @throws ServiceException in case of a general exception
   * @throws RemoteException in case of IO error
   */
  public static MetadataInterface getObjectFromPath(ServerInterface server,
      String absolutePath) throws ServiceException, RemoteException {
    PathUrl path = PathUrl.newPathUrlFromAbsolutePath(server, absolutePath);
    return server.getObjectByPath(path);
  }

  /**
   * Method to get an object from an absolute path
   * 
   * @param session SessionContextInterface object for the active session
   * @param absolutePath the path of the object
   * @return the target <code>MetadataInterface</code> object
   * @throws ServiceException in case of a general exception
   * @throws RemoteException in case of IO error
   */
  public static MetadataInterface getObjectFromPath(
      SessionContextInterface session, String absolutePath)
      throws ServiceException, RemoteException {
    UserContextInterface user = session.getUserContext();

    // A session without a user context yields null rather than an exception.
    if (user != null) {
      ServerInterface server = user.getAuthServer();
      return getObjectFromPath(server, absolutePath);
    }
    return null;
  }

  /**
   * Returns the MetadataInterface object that is represented by the specified
   * object ID and meta data type.
   * 
   * @param server the ServerInterface instance
   * @param objectID the object ID for which the <code>MetadataInterface</code>
   *          object should be returned
   * @param metadataType the metadata type for which the metadata object should
   *          be returned
   * 
   * @return the matching <code>MetadataInterface</code> object or null if not
   *         found or if the server is null.
   * @throws ServiceException - If there was an error with the SAS Information
   *           Service, such as an invalid session.
   * @throws RemoteException - in case of IO error
   */
  public static MetadataInterface getSmartObject(ServerInterface server,
      String objectID, String metadataType) throws ServiceException,
      RemoteException {
    if (server != null) {
      String infoSvcsKey = new StringBuffer().append(objectID).append("/")
          .append(metadataType).toString();
      return server.fetch(infoSvcsKey, true);
    }
    return null;
  }

  /**
   * Returns the MetadataInterface object that is represented by the specified
   * object ID and meta data type.
   * 
   * @param operation the PromotionInterface
   * @param objectID the object ID for which the <code>MetadataInterface</code>
   *          object should be returned
   * @param metadataType the metadata type for which the metadata object should
   *          be returned
   * 
   * @return the matching <code>MetadataInterface</code> object or null if not
   *         found.
   * @throws ServiceException - If there was an error with the SAS Information
   *           Service, such as an invalid session.
   * @throws RemoteException - in case of IO error
   */
  public static MetadataInterface getSmartObject(PromotionInterface operation,
      String objectID, String metadataType) throws ServiceException,
      RemoteException {
    ServerInterface server = operation.getServer();
    return getSmartObject(server, objectID, metadataType);
  }

  /**
   * Returns the MetadataInterface object that is represented by the specified
   * logical object.
   * 
   * @param operation the PromotionInterface
   * @param logicalObject the logical object for which the
   *          <code>MetadataInterface</code> object should be returned
   * 
   * @return the matching <code>MetadataInterface</code> object or null if not
   *         found.
   * @throws ServiceException - If there was an error with the SAS Information
   *           Service, such as an invalid session.
   * @throws RemoteException - in case of IO error
   */
  public static MetadataInterface getSmartObject(PromotionInterface operation,
      SimpleLogicalObjectInterface logicalObject) throws ServiceException,
      RemoteException {
    ServerInterface server = operation.getServer();
    return getSmartObject(server, logicalObject);
  }

  /**
   * Returns the MetadataInterface object that is represented by the specified
   * logical object.
   * 
   * @param server the ServerInterface instance
   * @param logicalObject the logical object for which the
   *          <code>MetadataInterface</code> object should be returned
   * 
   * @return the matching <code>MetadataInterface</code> object or null if not
   *         found.
   * @throws ServiceException - If there was an error with the SAS Information
   *           Service, such as an invalid session.
   * @throws RemoteException - in case of IO error
   */
  public static MetadataInterface getSmartObject(ServerInterface server,
      SimpleLogicalObjectInterface logicalObject) throws ServiceException,
      RemoteException {

    if (logicalObject == null) {
      throw new IllegalArgumentException("Invalid logical object");
    }
    // The logical object must also have a type interface, or this throws NullPointerException.
    return getSmartObject(server, logicalObject.getID(), logicalObject
        .getTypeInterface().getMetadataType());
  }

  /**
   * Returns the MetadataInterface object that is represented by the specified
   * <code>CMetadata</code> object.
   * 
   * @param operation the PromotionInterface
   * @param meta the <code>CMetadata</code> object for which the
   *          <code>MetadataInterface</code> object should be returned
   * 
   * @return the matching <code>MetadataInterface</code> object or null if not
   *         found.
   * @throws ServiceException - If there was an error with the SAS Information
   *           Service, such as an invalid session.
   * @throws RemoteException - in case of IO error
   */
  public static MetadataInterface getSmartObject(PromotionInterface operation,
      CMetadata meta) throws ServiceException, RemoteException {

    if (meta == null) {
      throw new IllegalArgumentException("Invalid metadata object");
    }
    return getSmartObject(operation, meta.getId(), meta.getCMetadataType());
  }

  /**
   * Define a new folder and set the default Tree Type and Public type for it
   * using an MdObjectStore interface to an emptyobject.
   * 
   * @param store the MdObjectStore interface for a repository.
   * @param folderName the name of the new folder.
   * @param reposID the repository ID
   * 
   * @return an instance of the new folder Tree object.
   * @exception RemoteException - in case of IO error
   */
  public static Tree createFolder(MdObjectStore store, String folderName,
      String reposID) throws RemoteException {
    Tree folder;

    MdFactory factory = store.getFactory();
    folder = (Tree) factory.createComplexMetadataObject(store, folderName,
        "Tree", reposID);

    // Set the tree type and public type so that the tree is treated as a
    // BIP folder
    folder.setTreeType("BIPTree");
    // Tree type, public type and usage version are all needed for the tree to be handled as a
    // folder.
    folder.setPublicType("Folder");
    folder.setUsageVersion(Folder.CURRENT_VERSION.encode());
    return folder;
  }

  /**
   * Returns the transportable types, other than folders, that are contained in
   * folders, sorted by display type.
   */
  public static List getSupportedTypes(PromotionInterface operation)
              throws ServiceException, LogicalTypeException, RemoteException {

    List typesList = new ArrayList();
    Factory factory = Factory.getInstance();

    // Get user-defined supported types
    TypeInterface[] supportedTypes = operation.getUserDefinedSupportedTypes();

    // Fall back to the factory's supported types
    if (supportedTypes == null) {
      supportedTypes = factory.getTypesSupported();
    }

    if (supportedTypes != null) {
      int length = supportedTypes.length;
      for (int i = 0; i < length; i++) {
        TypeInterface type = supportedTypes[i];
        String publicType = type.getPublicType();

        // do not add folder types
        if ("Folder".equalsIgnoreCase(publicType)
            || "RootFolder".equalsIgnoreCase(publicType)) {
          continue;
        }

        // Only transportable types contained in folders
        if (type instanceof TransportableTypeInterface) {
          TypeDescriptorInterface descriptor = factory
              .getTypeDescriptorFromTypeDictionary(publicType);
          if (descriptor != null) {
            // Types with no descriptor in the type dictionary are dropped silently.
            if ("Folder".equalsIgnoreCase(descriptor.getContainerType())) {
              typesList.add(type);
            }
          }
        }
      }
      // Sorted case-insensitively by display type; see TypesSorter.
      Collections.sort(typesList, new TypesSorter());
    }

    return typesList;
  }

  /**
   * Returns true if the BIP type is included in a BIP folder
   * 
   * @param publicType the BIP type
   * @return true if the BIP type is included in a BIP folder; otherwise false
   */
  public static boolean isTypeContainedByFolder(String publicType)
              throws ServiceException, RemoteException {
    if (publicType != null) {
      Factory factory = Factory.getInstance();
      TypeDescriptorInterface descriptor = factory
          .getTypeDescriptorFromTypeDictionary(publicType);
      if (descriptor != null) {
        if ("Folder".equalsIgnoreCase(descriptor.getContainerType())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the metadata type for a public type, looked up in the logical
   * factory's type dictionary.
   * 
   * @param publicType the BIP type
   * @return the metadata type or null if not found
   */
  public static String getMetadataTypeForPublicType(String publicType)
              throws ServiceException, RemoteException {

    if (publicType != null) {
      Factory factory = Factory.getInstance();
      TypeDescriptorInterface descriptor = factory
          .getTypeDescriptorFromTypeDictionary(publicType);
      if (descriptor != null) {
        return descriptor.getMetadataType();
      }
    }
    return null;
  }

  /**
   * Returns the absolute metadata path for an SBIP url
   * 
   * @param url the SBIP url
   * @return the absolute path
   */
  public static String getAbsolutePathForSBIPUrl(PathUrl url) {

    StringBuffer sb = new StringBuffer();
    // Builds "/root/path/name", skipping each part that is null, e.g. root "BIP Tree", path
    // "Reports", name "Sales" gives "/BIP Tree/Reports/Sales".
    sb.append(SBIPURL_PATH_SEPARATOR);
    if (url.getRootTree() != null) {
      sb.append(url.getRootTree()).append(SBIPURL_PATH_SEPARATOR);
    }
    if (url.getPath() != null) {
      sb.append(url.getPath()).append(SBIPURL_PATH_SEPARATOR);
    }
    if (url.getName() != null) {
      sb.append(url.getName());
    }

    return sb.toString();
  }

  /**
   * Get a new SBIP URL to replace an existing SBIP URL to point the dependent
   * object to any new locations on the target server.
   * 
   * @param oldUrl the original SBIP URL value
   * @param targetReposName the name of the target repository.
   * @param objectsImporting the list of objects being imported.
   * @return the new URL.
   */
  public static String getNewSBIPUrl(String oldUrl, String targetReposName,
      List objectsImporting) {

    // When the URL cannot be mapped, the returned target URL is whatever TargetSBIPUrl holds by
    // default.
    TargetSBIPUrl sbipUrl = getTargetSBIPUrl(oldUrl, targetReposName,
        objectsImporting);
    return sbipUrl.getTargetUrl();
  }

  /**
   * Get a new SBIP URL and object import status to replace an existing SBIP URL
   * to point the dependent object to any new locations on the target server.
   * 
   * @param oldUrl the original SBIP URL value
   * @param targetReposName the name of the target repository.
   * @param objectsImporting the list of objects being imported.
   * @return the target url and object import status.
   */
  public static TargetSBIPUrl getTargetSBIPUrl(String oldUrl,
      String targetReposName, List objectsImporting) {

    // Create the target SBIP url object.
    TargetSBIPUrl sbipUrl = new TargetSBIPUrl();

    // Ignore anything from the last '(' on
    int endIndex = oldUrl.lastIndexOf('(');
    if (endIndex == -1) {
      endIndex = oldUrl.length();
    }

    // if we have a relative or an absolute ref
    boolean isAbsolute = false;
    int startIndex = 0;

    // Look for the SBIP prefix
    int sbipIndex = oldUrl.indexOf(SBIP_PREFIX);
    if (sbipIndex > -1) {
      startIndex = SBIPURL_START;
    }

    // absolute path without the prefix
    else if (oldUrl.charAt(0) == SBIPURL_PATH_SEPARATOR) {
      isAbsolute = true;
      startIndex = 1;
    }
    else {
      // not an sbip ref; return the target url object unchanged
      return sbipUrl;
    }
    // There must be at least something besides the sbip prefix in the url
    if (endIndex > startIndex) {
      String path = oldUrl.substring(startIndex, endIndex);
      List treeList = new ArrayList();
      int treeIndex = 0;
      int index = -1;
      while ((index = path.indexOf(SBIPURL_PATH_SEPARATOR, treeIndex)) > -1) {
        treeList.add(path.substring(treeIndex, index));
        treeIndex = index + 1;
      }
      String objectName = path.substring(treeIndex);

      // A prefixed url must have the server name and at least one folder;
      // an absolute path must have at least one folder
      if (treeList.size() > 1 || (isAbsolute && treeList.size() >= 1)) {
        // make a buffer to build the new url string
        StringBuffer sb = new StringBuffer(oldUrl);

        // For a prefixed url, replace the server name after the prefix with
        // the target repository name unless it is the relative '.' reference
        if (isAbsolute == false) {
          // The server name runs from index 7 to the next '/', which the size check above ensures
          // exists.
          String name = sb.substring(SBIPURL_START, sb.indexOf("/",
              SBIPURL_START));
          if (!RELATIVE_SERVER.equals(name)) {
            sb.replace(SBIPURL_START, sb.indexOf("/", SBIPURL_START),
                targetReposName);
          }
          // remove the server component so only the folder path remains
          treeList.remove(0);
        }

        // search all objects being imported looking for one whose source path
        // and original name match the referenced object
        Iterator iter = objectsImporting.iterator();
        while (iter.hasNext()) {
          ImportItemInterface importItem = (ImportItemInterface) iter.next();
          String[] sourcePath = importItem.getSourcePath();
          int size = sourcePath.length;
          // Paths of different depth can never match, so they are skipped before comparing
          // segments.
          if (treeList.size() != size) {
            continue;
          }

          // Check to see if the path and name match. Then we have the object
          // this dependent object refers to.
          boolean pathsMatch = true;
          for (int i = 0; i < size; i++) {
            String tree = (String) treeList.get(i);
            String sourceTree = sourcePath[i];
            if (!tree.equals(sourceTree)) {
              pathsMatch = false;
              break;
            }
          }

          // Replace the path, and the name if renamed, with the target ones
          if (pathsMatch && objectName.equals(importItem.getOriginalName())) {

            // For prefixed URLs the path starts just after the server name and its '/'.
            int pathStart = isAbsolute ? 1 : (sb.indexOf("/",
                SBIPURL_START) + 1);
            // lastIndexOf finds the final occurrence, which is the object name at the end of the
            // path, even if the same text appears earlier.
            int pathEnd = sb.lastIndexOf(objectName);
            StringBuffer newPath = new StringBuffer();
            String[] targetPath = importItem.getTargetPath();
            int length = targetPath.length;
            for (int i = 0; i < length; i++) {
              newPath.append(targetPath[i]);
              newPath.append(SBIPURL_PATH_SEPARATOR);
            }
            // Every target path segment gets a trailing '/', so the object name follows directly.
            sb.replace(pathStart, pathEnd, newPath.toString());

            // if the imported object was renamed, change the object name on
            // this path.
            if (importItem.isRenamed()) {
              pathEnd = sb.lastIndexOf(objectName);
              int nameEnd = pathEnd + objectName.length();
              sb.replace(pathEnd, nameEnd, importItem.getName());
            }

            sbipUrl.setObjectBeingImported(true);

            // Found the referenced object, break out of the loop
            break;
          }
        }
        // Even when no imported object matches, the result includes the server name substitution.
        sbipUrl.setTargetUrl(sb.toString());
        return sbipUrl;
      }
    }

    // The url could not be handled; return the target url object unchanged
    return sbipUrl;
  }

  /**
   * Get the target path for the specified old object Id. If an object being
   * imported has that ID, its string form is returned. Otherwise, null is
   * returned.
   * 
   * @param oldId the object ID whose target path is desired.
   * @param objectsImporting the list of objects being imported.
   * @return the target path or null if not found.
   */
  public static String getTargetPathForSourceId(String oldId,
      List objectsImporting) {

    Iterator iter = objectsImporting.iterator();
    while (iter.hasNext()) {
      ImportItemInterface item = (ImportItemInterface) iter.next();

      // compare with the source ID of the item
      if (oldId.equals(item.getID())) {
        // Returns the item's toString, which is taken to be its target path.
        return item.toString();
      }
    }

    return null;
  }

  private static class TypesSorter implements Comparator {

    public int compare(Object obj1, Object obj2) {
      if (obj1 == obj2) {
        return 0;
      }
      // Nulls sort before all types, and non-TypeInterface objects sort before TypeInterface ones.
      if (obj1 == null) {
        return -1;
      }
      if (obj2 == null) {
        return 1;
      }
      return runCompare(obj1, obj2);

    }

    private int runCompare(Object obj1, Object obj2) {
      TypeInterface type1 = null;
      TypeInterface type2 = null;

      if (obj1 instanceof TypeInterface) {
        type1 = (TypeInterface) obj1;
      }
      else {
        return -1;
      }

      if (obj2 instanceof TypeInterface) {
        type2 = (TypeInterface) obj2;
      }
      else {
        return 1;
      }

      return type1.getDisplayType().compareToIgnoreCase(type2.getDisplayType());

    }
  }

  /**
   * Scans a string for key='value' patterns; each next() continues after the previous match.
   */
  private static class Search {
    String _string;

    String _search;

    int _start = 0;

    String _nextValue;

    /**
     * The constructor.
     * 
     * @param string the string to search.
     * @param search the substring to find.
     */
    Search(String string, String search) {
      _string = string;
      _search = search;
    }

    /**
     * Get the next value.
     * 
     * @return the quoted value following the search string, or null if not
     *         found.
     */
    String next() {
      // Search for ie. '@Target='
      _start = _string.indexOf(_search, _start);
      if (_start == -1) {
        return null;
      }

      _start += _search.length();
      // At least three characters must follow the key: the '=' and the opening and closing quotes.
      if (_string.length() < _start + 3) {
        // We are expecting ='...'
        return null;
      }

      if (_string.charAt(_start) != '=') {
        return null;
      }

      _start++;
      if (_string.charAt(_start) != '\'') {
        return null;
      }

      _start++;
      // Returns the empty string without advancing _start, so a further next() would return it
      // again.
      if (_string.charAt(_start) == '\'') {
        // empty string. create that now
        return EMPTY_STRING;
      }

      int endIndex = _string.indexOf('\'', _start);
      if (endIndex == -1) {
        // no closing quote
        return null;
      }
      String ret = _string.substring(_start, endIndex);
      // _start stays on the closing quote, so the next search begins there.
      _start = endIndex;

      return ret;
    }
  }

  /**
   * Gets the attribute value.
   * 
   * @param attrStr the string
   * @param key the key
   * @return the value
   */
  public static String getAttrValue(String attrStr, String key) {
    // add the '@' so only the attribute itself is matched
    return getValue(attrStr, new StringBuffer().append("@").append(key)
        .toString());
  }

  /**
   * Gets the value.
   * 
   * @param attrStr the string
   * @param key the key
   * @return the value
   */
  public static String getValue(String attrStr, String key) {
    // Only the first occurrence of the key is returned; a key found inside another name, e.g. "Id"
    // within "@ObjId", also matches.
    Search search = new Search(attrStr, key);
    return search.next();
  }
}
