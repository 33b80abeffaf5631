package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.TransportException;
import com.ralnoro.text.Message;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The ExportHandler is used to export one or more logical objects to a 
 *   package file.  It is also used by the change management export process.<p>
 * The objects to export can be given as a parent folder, as a BIP service
 *   (all folders) or as a list of selected logical objects.
 * <p><b>Export Steps</b><ol>
 * <li> Create an ExportHandler using one of the constructors.  
 * <li> Call loadObjectsToExport() or setItemsToExport() to build the map of export items.
 *      Validation runs through the export listeners if the second parameter is true.
 * <li> Call runExport(), which exports the metadata, exports the content, analyzes
 *      the connections, exports the substitutions and creates the package file.
 * </ol>
 */
public class ExportHandler extends PromotionHandler implements ExportOperationInterface
{
    private MetadataExportTree _exportTree = null;
    private SimpleLogicalObjectInterface[] _selectedLogicalObjects;
	private SoftwareComponent _bipService;
	private Tree _parentFolder;
	private File _metadataExportFile;
	private List _dependentObjects;
	private boolean _metadataExported=false;
	private boolean _includeDependencies=false;
	boolean _usedForChangeManagement=false;

	/** 
	 * Constructor 
	 */
	protected ExportHandler(MdFactory factory, int ptype, TypeInterface[] types) 
		throws RemoteException
	{
		super(factory, ptype, types);
		initialize();
	}
	/** 
	 * Constructor
	 */
	public ExportHandler(MdFactory factory, Tree parentFolder, int ptype, 
		TypeInterface[] types) throws RemoteException
	{
		this(factory, ptype, types);
		_parentFolder = parentFolder;
		_reposID = PromotionUtil.getRepositoryID(parentFolder);
        _log.info(com.ralnoro.text.Message.format(
                RB.getResources(),
                "ExportHandler.ParentFolder.txt",
                BIPTreeUtil.getTreePathToDisplay(parentFolder) ));
	}
	
	/** 
	 * Constructor
	 */	
	public ExportHandler(MdFactory factory, SoftwareComponent bipService, 
		int ptype, TypeInterface[] types) 
		throws RemoteException
	{
		this(factory, ptype, types);
		_bipService = bipService;
	    _reposID = PromotionUtil.getRepositoryID(bipService);
        _log.info(RB.getStringResource("ExportHandler.AllFolders.txt"));			
	}
	
	/** 
	 * Constructor  
	 */
    public ExportHandler(MdFactory factory, SimpleLogicalObjectInterface[] objs, 
		int ptype, TypeInterface[] types)  
		throws RemoteException
	{
		this(factory, ptype, types);
        // Selected objects are checked for duplicate names before the repository id is needed; an
        // empty array leaves _reposID as set by the superclass.
        setSelectedLogicalObjects(objs);
	}
    
    /** 
     * Constructor used for change management.
     */
      public ExportHandler(MdFactory factory, SimpleLogicalObjectInterface[] objs, 
          int ptype, TypeInterface[] types, boolean usedForCM )  
          throws RemoteException
      {
          this(factory, ptype, types);
          _usedForChangeManagement = usedForCM;
          setSelectedLogicalObjects(objs);    
      }    
      
    /**
     * Set the objects to export - checks them for duplicate names
     * unless the handler is used for change management.
     */
    public void setSelectedLogicalObjects(SimpleLogicalObjectInterface[] objs)
    {
        _selectedLogicalObjects = objs;
        // Only the first object sets the repository id, so all selected objects are taken to come
        // from one repository. The id keeps the first 8 characters of that object's id after a
        // fixed prefix; an id shorter than 8 characters throws StringIndexOutOfBoundsException.
        if( objs.length > 0) 
        {
            // derive the repository id from the first object
            _reposID = "A0000001."
                + objs[0].getID().substring(0,8);
        }
        // Duplicate-name validation is skipped for change management, so the same name may appear
        // twice in that mode.
        if(!_usedForChangeManagement)
        	validateLogicalObjects(objs);  
    }

    /**
     * Initialize the export handler - register the types and the status messages.
     */
    protected void initialize()
    {
		super.initialize();
        registerTypes();
        // Keys 0 to 3 are the status codes passed to fireUpdateStatus by the metadata, content,
        // connection and package steps, in that order.
        _statusMessageMap.put(new Integer(0), 
            RB.getStringResource("ExportHandler.ExportingMetadata.txt"));
        _statusMessageMap.put(new Integer(1), 
                RB.getStringResource("ExportHandler.ExportingContent.txt"));
        _statusMessageMap.put(new Integer(2), 
                RB.getStringResource("ExportHandler.AnalyzingConnections.txt"));
        _statusMessageMap.put(new Integer(3), 
            RB.getStringResource("ExportHandler.CreatingPackage.txt"));
    }
	/**
	 * Security is always included in an export.
	 */
	protected boolean isSecurityIncluded()
    {
    	return true;
    }
    
    /**
     * Set the option to add dependent objects to the list.
     */
    public void setIncludeDependencies(boolean depend)   
    {
    	_includeDependencies = depend;
    }
    
    /**
     * Get whether dependencies are to be added when the objects
     * are selected.
     */
    public boolean isIncludingDependencies()
    {
    	return _includeDependencies;
    }     
    
    /**
     * Internal method to check whether handler used by ChangeManager.
     */
    public boolean isUsedForChangeManagement()
    {
        return(_usedForChangeManagement);
    }	
    
    /**
     * Set the output file for saving the package.
     */
    public void setExportFile(File pkgFile)
    {
        _packageFile = pkgFile;
    }

	/**
	 * Return the output file location.
	 */
	public File getExportFile()
	{
		return getPackageFile();
	}
	
	/**
	 * Clear the export item list.
	 */
	public void clearExportItems()
	{
		clearPromotionItems();
	}
	
	/**
	 * Set the objects to export.  If validate is true, each export listener
	 * analyzes its objects and the combined return code is returned.
	 */
	public int setItemsToExport(Map objectList, boolean validate) 
		throws MdException
	{
		setPromotionItems(objectList);
		// Listener results are OR-ed together, so each status bit stays set once any listener
		// reports it, and a listener cannot clear a bit raised by another.
		int status = 0; // the return code for validate step
        // With no items set there is nothing to analyze, and 0 is returned even when validate is
        // true.
        if(_selectedObjects == null) 
        {
            return(status);  // nothing to validate
        }
        if(validate)
        {	
	        _log.info(RB.getStringResource("ExportHandler.BeginAnalyze.Log.txt"));
			Iterator iter = _selectedObjects.keySet().iterator();
			while(iter.hasNext()) 
			{
				String currentType = (String)iter.next();
				List objList = (List)_selectedObjects.get(currentType);
				ExportListener listener = getExportListener(currentType);
				// Types with no object list or no registered listener are skipped silently rather
				// than reported.
				if(objList != null && listener != null) 
				{
					String statusMsg = 
						StatusMessageUtil.createDefaultAnalyzingMessage(listener.getTypeInterface());
					fireDisplayMessageForListener(listener, statusMsg);
			        status |= listener.analyzeObjectsToExport(this, objList);
				}
			}
        }
		return(status);  
	}   
	
	/**
	 * Return the export tree instance used for this export handler
	 */
	public MetadataExportTree getExportTree()
	{
		return _exportTree;
	}

	/**
	 * Set the export tree instance used for this export handler
	 */
	public void setExportTree(MetadataExportTree tree)
	{
		_exportTree = tree;
	}
	
	/**
	 * Return the items queued for export, this is available after the 
	 * setItemsToExport call.
	 */
	public Map getExportItems()
	{
		// A fresh empty map stands in for null, so callers never have to null-check but also
		// cannot add items through the returned map.
		return((_selectedObjects == null) ? new HashMap() : _selectedObjects);
	} 
	
	/**
	 * Retrieve the export listener interface instance to use for the passed 
	 * in logical type, or null if the type is not supported.
	 */
	public ExportListener getExportListener(String localType)
	{	
		TransportableTypeInterface tType = 
			(TransportableTypeInterface)_supportedTypesMap.get(localType);	
		return((tType==null) ? null : (ExportListener)tType.getExportListener());
	}  
	
	/**
	 * Return a basic export item for the object passed in.
	 * Use the export listener of the transportable type to create the item
	 * or create a default export item.
	 */
	public ExportItemInterface createExportItem(String name, String type, String exportID)
	{
		// An item that already exists for this export id is returned unchanged, so repeated calls
		// never create a second item for the same id.
		ExportItemInterface item = (ExportItemInterface)getPromotionItem(exportID);
		if(item != null)
			return(item); // return an existing object
			
		// create a new object this time
		TransportableTypeInterface tType = getTransportableType(type); 
		// For an unsupported type no item is created and null is returned.
		if(tType != null)
		{
			ExportListener listener = (ExportListener)tType.getExportListener();
			if(listener != null) 
			{
				item = listener.createExportItem(name, exportID, tType);
			}
			else 
			{
				item = new DefaultExportItem(name, exportID, tType);
			}
			item.setExportOperation(this);
		}
		return(item);
	}
	
    /**
     * Mark the list of objects that are dependent on another object.
     */
    public void setDependentObjects(List dependent)
    {
        _dependentObjects = dependent;
    }    
    
    /**
     * Notify listeners that the operation stops and release the handler;
     * the log is destroyed for an export operation.
     */
    public void dispose()
    {
        // Listeners are told the operation ended, with code 100, before the superclass releases
        // its resources.
        fireNotification(new NotificationEvent(this, this, 100));        
        super.dispose();
        // The log is destroyed only for promotion type 0; for other types it is left open for the
        // caller.
        if(_log != null && _promotionType == PromotionUtil.EXPORT_TYPE) 
        { 
            _log.destroy();
        }
    }
    
    /**
     * Run the export operation to create the package file.
     */
    public int runExport() throws Exception
    {
    	int errorCount = 0;
        _log.info(RB.getStringResource("ExportHandler.Begin.Log.txt"));
        if(isBatchProcess()) 
        {
            _log.info(RB.getStringResource("PromotionHandler.Batch.txt"));
        }
        _propManager.clearPropertyLists(); // clear out the properties first
      
        /*****************************
         * Generate key items for tracking
         *****************************/
        Date exportDate = new Date();
        // A new random package id is generated on every run, so two exports of the same objects
        // never share an id.
        UUID packageID = UUID.randomUUID();
        String uuidString = "";
        // _packageFile must already be set here, because getCanonicalPath is called before
        // validateExport checks it; a null file gives a NullPointerException.
        String filename = _packageFile.getCanonicalPath();
        _propertiesFile.addProperty("PackageFile", filename);
        uuidString = packageID.toString();
        _propertiesFile.addProperty("PackageUUID", uuidString);
        SimpleDateFormat sdf =
        	new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); // ISO 8601
        // The export time is written in GMT, not local time; exportDate is reused later to compute
        // the total run time.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = sdf.format(exportDate);
        _propertiesFile.addProperty("ExportTime", time);   
        
        /*************************
         * 1. Run the main Export Metadata 
         **************************/
        exportMetadata(); // move metadata
        // Content export and connection analysis rely on the package and metadata manager created
        // by exportMetadata, so an incomplete metadata step stops the run.
        if(!_metadataExported)
        {
        	String msg = RB.getStringResource("ExportHandler.InvalidState.NoMetadata.txt");
            throw(new IllegalStateException(msg));	
        }

        /*************************
         * 2. Run the Export Content (content)
         **************************/
        errorCount |=exportContent();
 
        /*************************
         * 3. Analyze Connections
         **************************/
        errorCount |=analyzeConnections();    

        /*************************
         * 4. Export Substitutions
         **************************/
        _propManager.exportSubstitutions();
        
        /*****************************
         * 5. CREATE PACKAGE 
         *****************************/
        errorCount |=createPackageFile(exportDate);

        return(errorCount);
    }
    
    /*********************************************************************
     *  PRIVATE METHODS
     *********************************************************************/
    
    /**
     * Run the metadata export and start the package with the exported metadata.
     */
    private void exportMetadata()
		throws MdException, IOException, MetadataPromotionException
    {
    	fireUpdateStatus(STATUS_EXPORTING_METADATA);
        // Objects, package file, repository id and a server connection are checked before any
        // metadata work starts.
        validateExport();
        if(_log.isInfoEnabled()) 
        {
            if(_packageFile != null) 
            {
                _log.info(Message.format(
                	RB.getResources(),
                    "ExportHandler.PackageFile.Log.txt",
                    _packageFile.getAbsolutePath()));
            }
            String objDisplay = 
            	LoggingUtil.displayExportedObjects(_selectedObjects, 
            		_supportedTypesMap, true); // true=include path
            _log.info(Message.format(
            	RB.getResources(),"ExportHandler.ExportingObjects.Log.txt",objDisplay));
            _log.info(RB.getStringResource("ExportHandler.BeginMetadata.Log.txt"));
        }
		/*************************
		 * 1. Add supporting properties to the package.
         **************************/
		addUserData();

        /*************************
         * 2. Perform the metadata export
         **************************/
		String metadataXML;
        if(_log.isDebugEnabled()) 
        {
            _log.debug("Submitting the export metadata request");
        }
        metadataXML = PersistenceUtil.exportMetadata(this);
        
        /*************************
         * 3. Initialize the package and add the metadata export file to it
         **************************/
        if(_log.isDebugEnabled()) 
        {
            _log.debug("Creating the package file");
        }
        int serverRelease = PromotionUtil.getServerVersion(_factory);
        // The package is created only after the metadata export succeeds, so a failed export
        // leaves no package behind.
        _contentHandler.createNewPackage(_packageFile, serverRelease);
        _metadataExportFile = _contentHandler.createFile(metadataXML, 
        	"MetadataExport.xml");
        _contentHandler.addFileToPackage(_metadataExportFile, 1);
        /*************************
         * 4. Initialize connection points  
         **************************/
        if(_log.isDebugEnabled()) 
        {
            _log.debug("Initializing connection points");
        }
        _metadataManager = new ExportMetadataManager(this);
        _metadataManager.initialize(metadataXML);
        // The deploy map and export XML are unloaded once the connection points are built, to free
        // memory, since metadataXML can be large.
        _metadataManager.unloadDeployMapDocument();
        _metadataManager.unloadExportXML(); // gc
        
        _log.info(RB.getStringResource("ExportHandler.MetadataExportSuccess.txt"));
        // This flag is set only at the end, so any exception earlier leaves it false.
        _metadataExported = true;
        metadataXML = null; //gc assist
    }
    
    /**
     * Run the content export - this must be run after the metadata export
     * is run successfully, and before connection analysis is run.
     */
    @SuppressWarnings("deprecation")
	private int exportContent() throws IOException, TransportException, MdException
    {    	  	
    	fireUpdateStatus(STATUS_EXPORTING_CONTENT);
        _log.info(RB.getStringResource("ExportHandler.BeginContent.Log.txt"));

        int contentStatus = 0; // the combined return code
        // An empty supported-type map skips the loop; otherwise _selectedObjects is assumed
        // non-null, and validateExport has already made sure of that.
        if(_supportedTypesMap.size() > 0) 
        {

        	// 1. Iterate across the list to export
			Iterator iter = _selectedObjects.keySet().iterator();
			while(iter.hasNext()) 
			{
				String currentType = (String)iter.next();
				List objList = (List)_selectedObjects.get(currentType);
				ExportListener listener = getExportListener(currentType);
				try
				{
					// A failure in one type's content export is logged and turned into status bit
					// 8, and the remaining types still run.
					if(objList != null && listener != null) 
					{
						if(_log.isInfoEnabled()) 
						{
							_log.info(Message.format(
								RB.getResources(),
								"ExportHandler.AddContent.fmt.txt",
								listener.getTypeInterface().getDisplayType()));
						}				
						 contentStatus |= listener.exportContent(this, objList);
					}
				}
				catch (Exception ex)
				{
					// listener is dereferenced in this handler, so a null listener together with
					// an exception here would throw a NullPointerException.
					_log.error(Message.format(
						RB.getResources(),
						"ExportHandler.ContentError.fmt.txt",
						listener.getTypeInterface().getDisplayType()), ex);
					contentStatus |= 8;
				}
			} // while
		} // if            

        return(contentStatus); 
    }
    
    /**
     * Run the analyze connections step that uses the content 
     * export step to create the connections files.
     */
    private int analyzeConnections()
    	throws MetadataPromotionException, MdException, RemoteException
    {
    	fireUpdateStatus(STATUS_ANALYZING_CONNECTIONS);
        _log.info(RB.getStringResource("ExportHandler.BeginConnections.Log.txt"));

        int connectionsStatus = 0; 
        if(_supportedTypesMap.size() > 0) 
        {
			// 1. Iterate across the list to export
			Iterator iter = _selectedObjects.keySet().iterator();
			while(iter.hasNext()) 
			{
				String currentType = (String)iter.next();
				List objList = (List)_selectedObjects.get(currentType);
				ExportListener listener = getExportListener(currentType);
				if(objList != null && listener != null) 
				{
					connectionsStatus |= listener.analyzeConnections(this, objList);
				}
		        // This runs even when listener is null, with an empty message for the current
		        // step.
		        fireDisplayMessageForListener(listener, ""); // for current handler connection step
			}
	
			//************************************************
			// Analyze the type based connections.
			//************************************************
	        List listConnType = getConnectionTypes();
			Iterator iterConnType = listConnType.iterator();
			while(iterConnType.hasNext()) 
			{
				ConnectionTypeInterface serverType = 
					(ConnectionTypeInterface)iterConnType.next();
				// Type-based connections are analyzed after all per-object listener connections.
				serverType.analyzeConnections();
			} // while						
			
			//************************************************
			// Skip internal connections and connections without a public type;
			// deactivate connections to promoted objects and fill in
			// missing source paths.
			//************************************************
	        boolean enableSubSupport = true;
			List cList = getConnectionManager().getConnections(enableSubSupport);
			Iterator contentIter = cList.iterator();
			while(contentIter.hasNext())
			{
				ConnectionPointInterface cp = (ConnectionPointInterface)contentIter.next();
				boolean internalConn = cp.isInternalConnection();
				if(!internalConn) 
				{
					String objectType = cp.getPublicType();
					if(objectType != null) 
					{						
						// if we are going to promote the object, deactivate the connection object
						if(cp.isActive() && 
							(getPromotionItem(cp.getSourceID()) != null))
						{
							((ConnectionPoint)cp).setActive(false);
						}	
						// Update the source path since this won't always be picked up
						if(cp.getSourcePath() == null 
							&& cp.getSourceID().length()==17)
						{
							String path = getObjectPath(cp.getMetadataType(), cp.getPublicType(),
									cp.getSourceID(), cp.getName() );
							if(path != null)
							{
								cp.setSourcePath(path);
							}
						}
					}
				}
			}		
	        
        } // interested objects  
        
//************************************************
        // Write out the connections files.
//************************************************
    	try
    	{
	        if(_log.isDebugEnabled()) 
	        {
	            _log.debug("Generating connection files");
	        }
			((ExportMetadataManager)_metadataManager).writeConnections();
			_propManager.writeConnections();

			String connectionMappings = LoggingUtil.displaySourceConnections(this);
	        if(connectionMappings.length() > 0) 
	        {
	        	_log.info(Message.format(
	        		RB.getResources(), "ExportHandler.ConnectionMappings.txt",connectionMappings));
	        }
    	}
    	catch(Exception e)
    	{
    		throw new MetadataPromotionException(e,
                RB.getStringResource("ExportHandler.GeneratingConnectionsError.txt"));
    	}   		
        return(connectionsStatus); 	    	
    }
    
    /**
     * Look up the path of an object on the server, or null if it has none.
     */
    private String getObjectPath(String metadataType,
    		String publicType, String objId, String objName) throws MdException, RemoteException
    {
    	String retPath = null;
    	String path[] = BIPTreeUtil.getObjectPathFromServer(getStore(), objId, metadataType);
    	// The && binds before ||, so a path is built when the server path is non-empty, or when it
    	// is empty and the type is Folder, for example a top-level folder. Any other empty path
    	// gives null.
    	if((path.length > 0) || (path.length == 0) && "Folder".equalsIgnoreCase(publicType))
    	{
    		retPath = BIPTreeUtil.pathToString(path, objName, publicType);
    	}
        return(retPath);
    }	
    
    /**
     * Add the properties files and the log to the package and publish it.
     * The temporary metadata export and properties files are deleted afterwards.
     */
    private int createPackageFile(Date exportDate)
    	throws IOException
    {
        int retCode = 0;
        _log.info(RB.getStringResource("ExportHandler.CreatePackage.Log.txt"));
        fireUpdateStatus(STATUS_WRITING_PACKAGE);

        File propFile = null;
        try
        {
	        	
	        /*************************
	         * 1.  Write the properties file out and add it to the package 
	         **************************/ 	        
	        try
	        {
	        	if(!_propertiesFile.isEmpty())
	        	{
	        		String directory = _contentHandler.getDestinationPath();
					propFile = _propertiesFile.write(directory);
					if(propFile != null)
					{
						_contentHandler.addFileToPackage(propFile, 1);
					}
	        	}
            }
            catch(IOException ioe) 
            {
                _log.warn(Message.format(
                    RB.getResources(),
                    "ExportHandler.AddPropertiesToPackageError.txt",
                    ioe.getMessage()));
                // Failures to add files to the package set warning bit 4 and do not stop
                // packaging, while a failed publish below sets error bit 8.
                retCode |= 4;
            }
	        /*************************
	         * 2.  Write the connection properties
	         **************************/ 	        
	        try
	        {
	        	_propManager.writeProperties();
            }
            catch(IOException ioe) 
            {
                _log.warn(Message.format(
                    RB.getResources(),
                    "ExportHandler.AddConnectionPropsToPackageError.txt",
                    ioe.getMessage()));
                retCode |= 4;
            }
	        /*************************
	         * 3.  Add the log file to the package 
	         **************************/ 	        
	        try
	        {
	        	String logFilename = _log.getLogFileName();
	        	if(logFilename != null)
	        	{
	        		_contentHandler.addFileToPackage(new File(logFilename), 
            			0);
				}
            }
            catch(IOException ioe) 
            {
                _log.warn(Message.format(
                    RB.getResources(),
                    "ExportHandler.AddLogToPackageError.txt",
                    ioe.getMessage()));
                retCode |= 4;
            }            
				
			/*****************************
			 * Obtain batch call and add message 
			 *****************************/
			if(_log.isInfoEnabled()) 
			{
				// The batch command is logged only for an interactive export of promotion type 0,
				// so a batch run does not print its own command line.
				if(getPromotionType() == PromotionUtil.EXPORT_TYPE
					&& !isBatchProcess()) 
				{
					String batchCMD = BatchExporter.generateBatchCommand(this);
					if(batchCMD != null && batchCMD.length() > 0)
					{
						StringBuilder sb = new StringBuilder();
						sb.append(RB.getStringResource("ExportHandler.BatchCommand.txt"));
						sb.append("\r\n"); // put on separate lines
						sb.append(RB.getStringResource("ExportHandler.BatchCommand2.txt"));
						sb.append("\r\n"); // put on separate lines
						sb.append("\r\n");
						sb.append(batchCMD);
						sb.append("\r\n");
						
						_log.info(sb.toString());
					}
				}            
				// Display total run time in seconds here.
				long endTime = System.currentTimeMillis();
				// Elapsed time runs from the exportDate taken at the start of runExport. For
				// example, 12500 ms is logged as 12.5 seconds.
				double totalTime = ((double)(endTime - exportDate.getTime()))/1000.0;
				_log.info(Message.format(RB.getResources(),
					"ExportHandler.TotalTime.txt", new Double(totalTime)) );
			}

	        // Publish the package, handling a transport exception
	        try 
	        {
	            _contentHandler.publishPackage();
	            _log.info(Message.format(
	                RB.getResources(),
	                "ExportHandler.CreatedPackage.fmt.txt",
	                _packageFile.getName()));
	        } 
	        catch (TransportException te) 
	        {
	            retCode |= 8;
				String errorMsg = Message.format(
					RB.getResources(),
					"ExportHandler.CreatePackageError.fmt.txt",
					te.getLocalizedMessage());
				_log.error(errorMsg);
				if(te.getCause() != null)
				{
					Throwable ex = te.getCause();
					_log.error("  "+ex.getLocalizedMessage());
				}
	        } 
        }
        finally
        {
	        // The temporary metadata file and properties file are removed even when publishing
	        // fails, and deleting the properties file never throws out of here.
	        if(_metadataExportFile != null) 
	        {
	            _metadataExportFile.delete();
	        }
	        try
	        {
		        if(propFile != null) 
		        {
		            propFile.delete();
		        }
	        }
	        catch (Exception e) {} // continue
        }
        return(retCode);
	}
    /*********************************************************************
     *  PROTECTED METHODS
     *********************************************************************/
	/**
	 * Register the base types and the available types.
	 */
	protected void registerTypes() 
	{
		super.registerTypes();
		if(_availableTypes != null) 
		{
			for(int i=0; i<_availableTypes.length; i++) 
			{
				TypeInterface itype = _availableTypes[i];
				addRegisteredType(itype);
			}
		}
	}	
	
	/*********************************************************************
	 * PRIVATE METHODS 
	 *********************************************************************/
	
	/**
	 * Call the internal methods to add the dependent objects marker
	 * and the folder paths for the export step.
	 */
	private void addUserData() throws MdException, RemoteException
	{
		// add ids of objects that are dependent on another object being promoted	
        addDependentObjectsMarker();
        addFolderPaths();
	}
	
	/**
	 * Write out the list of objects that are dependent on an object
	 * that is being promoted to the target.
	 */
    private void addDependentObjectsMarker()
    {
        if(_dependentObjects != null && _dependentObjects.size() > 0) 
        {
            int dependSize = _dependentObjects.size();
            // Each id is estimated at about 17 characters plus a comma, giving 18 per entry.
            StringBuffer outputList = new StringBuffer(dependSize*18);
            for(int i=0; i<dependSize; i++) 
            {
                ExportItemInterface expItem = 
                    (ExportItemInterface)_dependentObjects.get(i);
                // Only dependents of objects actually being promoted are listed, comma-separated;
                // if none match, an empty DependentObjects property is still written.
                if(isObjectBeingPromoted(
                    expItem.getTypeInterface().getPublicType(), expItem.getID()) )
                {
                    if(outputList.length() > 0) 
                    {
                        outputList.append(",");
                    }
                    outputList.append(expItem.getID());
                }
            }
            getPropertiesFile().addProperty("DependentObjects", outputList.toString());
        }        
    }
    
    /**
     * Tag the properties for the BIP folder or users list of logical objects.
     */
    private void addFolderPaths() throws MdException, RemoteException
    {
    	// folder example - single folder path
    	if(_parentFolder != null) 
    	{
    		String path = BIPTreeUtil.getTreePathToDisplay(_parentFolder);
    		getPropertiesFile().addProperty("ExportFolder", path);
    	}
    	
    	// services export?
    	else if(_bipService != null)
    	{
    		// An export of all folders of a service is recorded as the root path "/".
    		getPropertiesFile().addProperty("ExportFolder", String.valueOf('/'));
    	}
    	
    	// add the folder path for the selected objects
    	else if(_selectedLogicalObjects != null)
    	{
	        int size = _selectedLogicalObjects.length;
	        // Only a single selection with promotion type 0 records one ExportFolder; every other
	        // case falls through to numbered ExportFolders_n entries.
	        if(size == 1  // one selection
	            && getPromotionType() == PromotionUtil.EXPORT_TYPE)
	        {
	            // Could be a folder or /
	            SimpleLogicalObjectInterface obj = _selectedLogicalObjects[0];
	            String publicType = obj.getTypeInterface().getPublicType();
	            if("Folder".equals(publicType)) 
	            {
	                String path = BIPTreeUtil.getFolderPath(_store,obj);
	                getPropertiesFile().addProperty("ExportFolder", path);
	            }
	            else if("RootFolder".equals(publicType)) 
	            {
    				getPropertiesFile().addProperty("ExportFolder", String.valueOf('/'));
	            }
	            else 
	            {
	                // just add a marker so we aren't confused on import
	                getPropertiesFile().addProperty("ExportFolders", "");
	            }
	        }
	        else 
	        {
	            // else a list of unique parent folders 
	            List folderPaths = new ArrayList();
	            for(int i=0; i<size; i++) 
	            {
	                SimpleLogicalObjectInterface obj = _selectedLogicalObjects[i];
	                String publicType = obj.getTypeInterface().getPublicType();
	                if(publicType.equalsIgnoreCase("Folder")
	                    && isObjectBeingPromoted(publicType, obj.getID()))
	                {
		                String path = BIPTreeUtil.getFolderPath(_store,obj);
		                folderPaths.add(path);
	                }
	            }
	            // collapse the root paths
	            int count = 0;
	            // Nested folder paths are collapsed to their unique parents, and the keys are
	            // numbered from 0 in the order returned.
	            List newPaths = BIPTreeUtil.getUniqueParentFolders(folderPaths);
	            Iterator iter = newPaths.iterator();
	            while(iter.hasNext())
	            {
	            	String path = (String)iter.next();
	            	getPropertiesFile().addProperty("ExportFolders_"+(count++), path);
	            }
	        }
    	}
    }

    /**
     * Check for the correct state of the handler before the 
     * metadata is exported.
     */
    private void validateExport()
    {
    	try
    	{
	        if(_selectedObjects == null || _selectedObjects.size() == 0) 
	        {
	        	String msg = RB.getStringResource("ExportHandler.InvalidState.NoObjects.txt");
	            throw(new IllegalStateException(msg));
	        }
	        if(_packageFile == null) 
	        {
	        	String msg = RB.getStringResource("ExportHandler.InvalidState.NoFile.txt");
	            throw(new IllegalStateException(msg));
	        }
	        // A null repository id or a missing CMR handle both report the same no-connection
	        // error.
	        if(_reposID == null 
	        	|| (_factory.getConnection().getCMRHandle() == null))
	        {
	        	String msg = RB.getStringResource("ExportHandler.InvalidState.NoConnection.txt");
	            throw(new IllegalStateException(msg));
	        }
    	}
    	catch(RemoteException e)
    	{
    		// continue
    	}
    }   
    
    /**
     * Check that no two selected objects of the same type have the same name.
     * If any folders are selected, only duplicate folder names are rejected.
     * Throws an IllegalStateException for a duplicate.
     */
    private void validateLogicalObjects(SimpleLogicalObjectInterface[] objects) 
    {
        // object-type mapped to a list of logical names (can have same name for diff type)
        Map objectNamesMap = new HashMap();
        int numObjects = objects.length;
        boolean foundFolder = false;
        // A first pass records whether any folder is selected, because that changes which
        // duplicates the second pass rejects.
        for(int jmax=0; jmax<numObjects; jmax++)
        {
            SimpleLogicalObjectInterface obj = objects[jmax];
            TypeInterface itype = obj.getTypeInterface();
            if("Folder".equalsIgnoreCase(itype.getPublicType())) 
            {
                foundFolder = true;
                break;
            }
        }
        for(int i=0; i<numObjects; i++) 
        {
            SimpleLogicalObjectInterface obj = objects[i];
            String objName = obj.getName();
            TypeInterface itype = obj.getTypeInterface();
            boolean isFolder = "Folder".equalsIgnoreCase(itype.getPublicType());

            // add the object to the object list map
            List nameList = (List)objectNamesMap.get(itype.getPublicType());
            if(nameList == null) 
            {
               nameList = new ArrayList();
               nameList.add(obj.getName());
               objectNamesMap.put(itype.getPublicType(), nameList);
            }
            else 
            {
                // check for duplicates
               int nameSize = nameList.size();
                for(int nameCount=0; nameCount<nameSize; nameCount++)
                {
                    String currName = (String)nameList.get(nameCount);
                    // Names are compared case-insensitively within one public type. When any
                    // folder is selected, only duplicate folders are rejected; duplicates of other
                    // types are allowed.
                    if(currName.equalsIgnoreCase(objName)
                        && (!foundFolder || (foundFolder && isFolder)) )
                    {	
                    	throw(new IllegalStateException(
                    		Message.format(RB.getResources(), 
                    		"ExportHandler.InvalidState.SameName.fmt.txt",itype.getDisplayType(), currName) ));                    	                        
                    }
                }
                nameList.add(objName);
            }
        }
    } 

    /**
     * Build the export tree for the objects and load the export items,
     * allowing single folder export and including unknown types.
     */
    public void loadObjectsToExport(SimpleLogicalObjectInterface[] objects, MetadataFilterInterface[] filters)
        throws NoObjectsToExportException, MdException, RemoteException
    {
        loadObjectsToExport(objects, filters, true, true);
    }

    /**
     * Build the export tree for the objects, load the export items and the
     * dependent objects, and log any objects with duplicate names.
     */
    public void loadObjectsToExport(SimpleLogicalObjectInterface[] objects, MetadataFilterInterface[] filters,
        boolean allowSingleFolderExport, boolean includeUnknownTypes)
        throws NoObjectsToExportException, MdException, RemoteException
    {
        _exportTree = new MetadataExportTree(this);
        _exportTree.allowExportOfSingleFolder(allowSingleFolderExport);
        _exportTree.setIncludeUnknownTypes(includeUnknownTypes);
        _exportTree.setIncludeDependencies(_includeDependencies);
        _exportTree.setFilters(filters);
        _exportTree.populateTree(objects);
        // Validation through the export listeners always runs when objects are loaded this way.
        setItemsToExport(_exportTree.getPromotionItems(), true);
        setDependentObjects(_exportTree.getDependencies());
        Map duplicateObjects = _exportTree.getDuplicateObjectMap();
        // Duplicate names found by the tree are only logged as a warning and do not stop the
        // export.
        if(duplicateObjects != null && duplicateObjects.size() > 0 && _log.isWarnEnabled())
        {
            StringBuffer sb = new StringBuffer();
            sb.append(RB.getStringResource("ExportHandler.DuplicateNames.txt"));
            Iterator iter = duplicateObjects.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry entry = (Map.Entry)iter.next();
                ExportItemInterface expItem = (ExportItemInterface)entry.getValue();
                sb.append("\r\n   ");
                sb.append(expItem.toString());
            }
            sb.append("\r\n");
            _log.warn(sb.toString());
        }
        // An empty but non-null item map, for example when everything was filtered out, is
        // reported as NoObjectsToExportException; a null map is not.
        if(_selectedObjects != null && _selectedObjects.size() == 0)
        {
            throw(new NoObjectsToExportException(RB.getStringResource("ExportHandler.NoObjectsToExport.txt")));
        }
    }
}
