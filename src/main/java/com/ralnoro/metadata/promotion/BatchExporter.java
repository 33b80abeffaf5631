/*
 * Exports metadata objects into a package file, either through the setters and exportPackage or
 * from the command line through main and parse. Configuration lives in instance fields: parse or
 * the setters fill in paths, flags and a list of filters. exportPackage then connects, resolves
 * the paths to logical objects, adds a type filter when one is needed, loads and runs an
 * ExportHandler, and disposes of it and terminates on every path. Return codes build up as bits in
 * _rc, with 4 for warnings and 8 for errors. generateBatchCommand works the other way, rebuilding
 * an ExportPackage command line from an existing export operation's tree and filters.
 */
package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.SimpleLogicalObject;
import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.text.Message;
import com.ralnoro.util.DatePeriod;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * This class provides methods for exporting one or several objects to a package spk file.
 * It also provides command-line functionality for exporting a package.
 */

public class BatchExporter extends AbstractPromotionDriver
{
	/**
	 * Filters passed to the export; addFilter creates the list on first use, so it stays null
	 * until a filter is added. exportPackage may append an ObjectTypeFilter to it, and that filter
	 * stays in the list for later calls on the same instance.
	 */
	private List _filterList = null;
	private boolean _generateLocalizableProperties = false;
	private boolean _generateExternalSubstitutionProperties = false;
	private boolean _includeDependencies = false;
	private boolean _includeEmptyFolders = false;
	private String[] _objectPaths = null;
	private ExportHandler _exportOperation;
	/**
	 * Limited to 0 or 2 by setExportMode; 0 selects the two-argument loadObjectsToExport call and
	 * 2 the four-argument one.
	 */
	private int _exportMode = 0;

	// Objects selected by the caller; when set, they are exported instead of the objects resolved from _objectPaths.
	private SimpleLogicalObjectInterface[] _selectedObjects = null;


    /**
     * Constructor
     */
    public BatchExporter()
    {
        // The other constructors chain here, so the log file prefix is set however the exporter is
        // built.
        super();
        setLogFilePrefix("Export");
    }


	/**
	 * Constructor
	 * @param host host name of server
	 * @param port server port.
	 * @param user user id
	 * @param password user password.
	 */	
	public BatchExporter(String host, String port, String user, String password)
	{
		this();
		setConnection(host, port);
		setCredential(user, password);
	}


	/**
	 * Constructor
	 * @param sessionContext Session context of the session to use.
	 * @throws ServiceException
	 * @throws RemoteException
	 */	
	public BatchExporter(SessionContextInterface sessionContext) throws ServiceException, RemoteException
	{
		this();
		setConnection(sessionContext);
	}


	public void setGenerateLocalizableProperties(boolean b)
	{
		_generateLocalizableProperties = b;
	}

	public void setGenerateExternalSubstitutionProperties(boolean b)
	{
		_generateExternalSubstitutionProperties = b;
	}

    public void setIncludeDependencies(boolean b)
    {
        _includeDependencies = b;
    }

	public void setIncludeEmptyFolders(boolean b)
	{
		_includeEmptyFolders = b;
	}

	public void setObjectPath(String path)
	{
		// Replaces any earlier path list with a single path.
		_objectPaths = new String [] { path };
	}	

	public void setObjectPaths(String[] paths)
	{
		// Stores the caller's array reference directly.
		_objectPaths = paths;
	}

    /**
     * Specify a filter to apply while getting metadata objects for export.
     * 
     * @param filter - the filter to use.
     */
    public void addFilter(MetadataFilterInterface filter)
    {
        if (_filterList == null)
        {
            _filterList = new ArrayList(2);
        }
        _filterList.add(filter);
    }


    /**
     * @return a list of filters.
     */
    public MetadataFilterInterface[] getFilters()
    {
        if (_filterList != null)
        {
            return (MetadataFilterInterface[])_filterList.toArray(new MetadataFilterInterface[_filterList.size()]);
        }
        // Returns null, not an empty array, when no filter has been added.
        return null;
    }

	
	protected void setExportMode(int mode)
	{
		// Any mode other than 0 or 2 is rejected before the field changes, so a failed call leaves
		// the previous mode in place.
		if (mode != 0 && mode != 2)
		{
			throw new IllegalArgumentException("Invalid export mode");
		}
		_exportMode = mode;
	}

	protected void setSelectedObjects(SimpleLogicalObjectInterface[] selectedObjects)
	{
		_selectedObjects = selectedObjects;
	}	


	/**
	 * Set appropriate fields based on the command line parameters.
	 * @param args
	 */
	protected void parse(String[] args) throws ParseException, MissingOptionException
	{
	    // The options are created before the empty-arguments check so that main can still print
	    // help from them.
	    _options = new BatchExporterOptions();

	    // show help ?
		if (args == null || args.length == 0)
		{
			// Empty or missing arguments mean help; super.parse is not called and the rest of the
			// parsing is skipped.
			_help = true;
			return;
		}

		super.parse(args);

		if (_help)
		{
			return;
		}
		
		// get date filter
		String sinceTime = _commandLine.getOptionValue("since");
		String beforeTime = _commandLine.getOptionValue("before");
		// A date filter is added when either bound is given. getDateFilter throws
		// IllegalArgumentException when the end precedes the start, and main's generic catch turns
		// that into return code 8.
		if (sinceTime != null || beforeTime != null)
		{
		    boolean created = _commandLine.hasOption("created");
		    boolean modified = _commandLine.hasOption("modified");
		
		    // When neither -created nor -modified is given, or both are given, filtering is by
		    // modification date; only -created on its own uses the creation date.
		    if (modified || (!modified && !created))
		    {
		        // default filter to modified
			    DateFilter filter = getDateFilter(DateFilter.TYPE_MODIFIED_DATE, sinceTime, beforeTime);
			    addFilter(filter);
		    }
			else if (created)
			{
			    DateFilter filter = getDateFilter(DateFilter.TYPE_CREATED_DATE, sinceTime, beforeTime);
			    addFilter(filter);
			} 
		}
		// get name filter
		String name = _commandLine.getOptionValue("name");
		if (name != null && name.length() > 0)
		{
			// Name match type applies.
			boolean includeDescription = _commandLine.hasOption("includeDesc") ? true : false;
			// Without -nameMatchType, the two-argument ObjectNameFilter constructor is used.
			String operatorValue = _commandLine.getOptionValue("nameMatchType");
			if (operatorValue != null && operatorValue.length() > 0) 
				addFilter( new ObjectNameFilter(name, includeDescription, operatorValue));
			else
				addFilter(new ObjectNameFilter(name, includeDescription));
		}

		// These flags are overwritten unconditionally, so values set earlier through the setters
		// are replaced by what the command line says.
		_includeDependencies = _commandLine.hasOption("includeDep")? true: false;
		_includeEmptyFolders = _commandLine.hasOption("includeEmptyFolders") ? true : false;
		_generateLocalizableProperties = _commandLine.hasOption("locprop")? true: false;
		_generateExternalSubstitutionProperties = _commandLine.hasOption("subprop") ? true : false;
		// Null when -objects is absent, in which case getSelectedItems later fails with a
		// ServiceException.
		_objectPaths = _commandLine.getOptionValues("objects");
	}


	/**
	 * Export a package file.  
	 * @param objectPath Path to metadata object to export.
	 * @param fileName filename of package to create.
	 * @return return code
	 * @throws Exception
	 */
	public int exportPackage(String objectPath, String fileName) throws Exception
	{
		// Overwrites this instance's path and file settings before running the shared export.
		setObjectPath(objectPath);
		setPackageFileName(fileName);
		return exportPackage();
	}

	/**
	 * Export a package file.  
	 * @param objectPaths Array of Paths to metadata objects to export.
	 * @param fileName filename of package to create.
	 * @return return code
	 * @throws Exception
	 */
	public int exportPackage(String[] objectPaths, String fileName) throws Exception
	{
		setObjectPaths(objectPaths);
		setPackageFileName(fileName);
		return exportPackage();
	}	

	/**
	 * Export a package.  The following properties should already be set in order for this method to succeed:
	 * <ul>
	 * <li>Connection properties - see extended {@link AbstractPromotionDriver#setConnection(String, String)} method
	 * <li>Object path of metadata object to export
	 * <li>Filename of package to create
	 * </ul> 
	 * @return return code
	 * @throws Exception
	 */
	public int exportPackage() throws Exception
	{
		try
		{
			// Cleared first so the catch and finally blocks can tell whether a handler was created
			// for this run.
			_exportOperation = null;
			// If initialize or validateSetup throws, _exportOperation is still null, so nothing is
			// logged or disposed, but terminate still runs in the finally block.
			initialize();
			validateSetup();

			_exportOperation = new ExportHandler(_factory, _exportMode, null);

			PromotionConfiguration promotionConfiguration = _exportOperation.getPromotionConfiguration();
			promotionConfiguration.setBatchProcess(true);
			promotionConfiguration.setInstallProcess(_install);

			_exportOperation.setSessionContext(_session, !_privateServicesDeployment); 

			// Captured so that main can print the log location after the run.
			_logFileName = _exportOperation.getLogger().getLogFileName();
			LoggingUtil.logServerInformation(_user, _exportOperation.getLogger(), true);

			SimpleLogicalObjectInterface[] objectsToExport;
			
			// _selectedObjects takes precedence, and _objectPaths is ignored whenever it is set.
			if (_selectedObjects == null)  // resolve the objects from the given paths
			{
				// Must run after _exportOperation is created, because getSelectedItems uses its
				// store, its logger and its transportable types.
				objectsToExport = getSelectedItems(_server, _objectPaths);
			}
			else  // use the objects the caller selected
			{  
				objectsToExport = _selectedObjects;
			}

			_exportOperation.setSelectedLogicalObjects(objectsToExport);
			_exportOperation.setExportFile(_packageFile);

			if (_generateLocalizableProperties)
			{
				_exportOperation.getPropertiesManager().setProcessLocalizableProperties(true, true);
			}

			if (_generateExternalSubstitutionProperties)
			{
				_exportOperation.getPropertiesManager().setProcessSubstitutionProperties(true, true);
			}

			
			// configureFilteredTypes is inherited; a null result with empty folders off means no
			// type filter is added.
			TypeInterface[] types = configureFilteredTypes();
			// If type list is given, add object type filter
			if (types != null || _includeEmptyFolders)
			{
				// The loop stops at the first ObjectTypeFilter, so name filters listed after it
				// are not logged; name filters before it only produce debug messages.
				boolean typeFilterFound = false;
				if (_filterList != null)
				{
					for (int i = 0; i < _filterList.size(); i++)
					{
						MetadataFilterInterface filter = (MetadataFilterInterface)_filterList.get(i);
						if (filter instanceof ObjectTypeFilter) 
						{
							// use the filter already defined
							typeFilterFound = true;
							break;
						} else if (filter instanceof ObjectNameFilter) {
							ObjectNameFilter nameFilter = (ObjectNameFilter) filter;
							if (nameFilter.isIncludingDescription())
							{
								_exportOperation.getLogger().debug("Filtering option includeDesc set");
							}
							String operator = nameFilter.getSearchOperator();
							if (operator != null)
							{
								_exportOperation.getLogger().debug((new StringBuffer()).append("Filtering option nameMatchType set to ").append(operator).toString());
							}
						}
					}
				}

				if (!typeFilterFound)
				{
					// When types is null but _includeEmptyFolders is true, a filter with a null
					// type list is added only to carry the empty-folder flag.
					ObjectTypeFilter typeFilter = new ObjectTypeFilter(types);
				    typeFilter.setIncludeEmptyFolders(_includeEmptyFolders);
					// Added to the instance list, so a second exportPackage call on the same
					// object finds this filter and reuses it instead of building a new one.
					addFilter(typeFilter);
				}
			}

            MetadataFilterInterface[] filters = null;
            if (_filterList != null)
            {
                // Snapshot of the list, including any type filter just added above.
                filters = (MetadataFilterInterface[]) _filterList.toArray(new MetadataFilterInterface[_filterList.size()]);
            }

            _exportOperation.setIncludeDependencies(_includeDependencies);

            // Mode 0 uses the two-argument load; mode 2 passes false for both extra flags.
            if (_exportMode == 0)
    			_exportOperation.loadObjectsToExport(objectsToExport, filters); 
            else            
    			_exportOperation.loadObjectsToExport(objectsToExport, filters, false, false); 
                
        
    		// No-execute mode logs the items that would be exported and returns without calling
    		// runExport; the finally block still logs the status, disposes of the handler and
    		// terminates.
    		if (_noExecute)
    		{
    			String itemList = LoggingUtil.displayExportedObjects(_exportOperation.getExportItems(), _exportOperation.getTypes(), true);

				_exportOperation.getLogger().info(Message.format(RB.getResources(), "ExportHandler.ExportingObjects.Log.txt", itemList));
				
				_exportOperation.getLogger().info(RB.getStringResource("BatchExporter.NoExecuteMode.txt"));
    			return _rc;
    		}

            // The OR keeps bits set earlier, so a missing path (4) combined with a clean handler
            // result still returns 4.
            _rc |= _exportOperation.runExport();
        } 
		catch (NoObjectsToExportException e)
		{
			// An empty selection is logged at info level and not treated as an error, so _rc keeps
			// its value and the method returns normally.
			if (_exportOperation != null)
			{
				_exportOperation.getLogger().info(e.getLocalizedMessage());		
			}
		}
		catch (Exception e)
		{
			String errorMessage = Message.format(RB.getResources(), "BatchExporter.ExportFailed.fmt.txt",
				e.getLocalizedMessage());
            // Sets the error bit before rethrowing, so the finally block logs the error status and
            // getReturnCode reports 8.
            _rc |= 8;
            if (_exportOperation != null)
            {
                _exportOperation.getLogger().error(errorMessage);
                _exportOperation.getLogger().debug("Batch Export Process Failed", e);
            }
            throw e;
		}
		finally
		{
		    if (_exportOperation != null)
		    {
		        Log log = _exportOperation.getLogger();
		        if (log != null && log.isInfoEnabled())
				{
					// Error outranks warning: _rc 12 logs the error message, 4 logs the warning
					// message and 0 logs success.
					if ((_rc & 8) > 0)
					{ 
						log.info(RB.getStringResource("BatchExporter.FinishedError.Log.txt"));
					}
           
					else if ((_rc & 4) > 0)
					{ 
						log.info(RB.getStringResource("BatchExporter.FinishedWarning.Log.txt"));
					}
					else
					{ 
						log.info(RB.getStringResource("BatchExporter.FinishedSuccess.Log.txt"));
					}
				}
		        // Disposed on every path that created a handler, including no-execute runs and
		        // failures.
		        _exportOperation.dispose();
		    }
			// Runs even when initialization failed before a handler existed.
			terminate();
		}
		return _rc;
	}


	/**
	 * Returns an array of logical objects to export
	 * 
	 */
	private SimpleLogicalObjectInterface[] getSelectedItems(ServerInterface s, String[] paths) throws ServiceException, RemoteException {

		// A null or empty path list is an error, not an empty export.
		if (paths == null || paths.length == 0) 
		{
			throw new ServiceException(RB.getStringResource("BatchExporter.NoObjects.txt"));

		} 
		else 
		{
			List objectList = new ArrayList();

			// A lone "/" selects the root folder from the handler's store instead of resolving the
			// path on the server.
			if ( (paths.length == 1 )  && (paths[0].equalsIgnoreCase(String.valueOf('/')) ) ) 
				// export all objects under root folder
			{
				SimpleLogicalObjectInterface bipService = null;
				try 
				{
					bipService = BIPTreeUtil.getRootFolder(_exportOperation.getStore());
					if (bipService != null) 
					{						
						objectList.add(bipService);
					}
				} 
				catch (Exception e) 
				{					
					// Any failure while locating the root is wrapped, so callers see only
					// ServiceException.
					throw new ServiceException(e);
				}
			} 
			else 
				//items which are not top level
			{ 
				for (int i = 0, n = paths.length; i < n; i++) 
				{
					String path = paths[i];

					PathUrl url = PathUrl.newPathUrlFromAbsolutePath(s, path);
					// Paths that carry no type are looked up as folders.
					if (url.getType() == null) 
					{
						url.setType("Folder");
					}
				
					MetadataInterface mi = s.getObjectByPath(url);

					// A missing object counts as a warning: it is logged, bit 4 is set in _rc and
					// the remaining paths are still processed.
					if (mi == null) 
					{
						Log log = _exportOperation.getLogger();
						log.warn(Message.format(RB.getResources(), "BatchExporter.ObjectNotFound.fmt.txt", path));
						_rc |= 4;
					} 
					else 
					{
						SimpleLogicalObjectInterface logicalObject = getLogicalObject(mi);
						// Objects with no type descriptor, or whose type the handler does not
						// treat as transportable, come back null and are dropped without a
						// warning.
						if (logicalObject != null) 
						{
							objectList.add(logicalObject);
						}
					}
				}
			}
			// May be empty when every path was missing or dropped.
			return (SimpleLogicalObjectInterface[]) objectList.toArray(new SimpleLogicalObjectInterface[objectList.size()]);
		}
	}

	private SimpleLogicalObjectInterface getLogicalObject(MetadataInterface mi) throws ServiceException, RemoteException {
		TypeDescriptorInterface type = mi.getTypeDescriptor();
		// objects without a type descriptor are skipped
		if (type != null) 
		{

			SimpleLogicalObjectInterface logicalObject = createSimpleLogicalObject(mi.getName(), mi.getIdentifier(), type.getTypeName());
			return logicalObject;
		} 
		else {
			return null;
		}

	}

	private SimpleLogicalObjectInterface createSimpleLogicalObject(String name, String identifier, String typeName) {
	    
	    // Relies on _exportOperation having been created; a type name the handler does not return
	    // a transportable type for yields null.
	    TypeInterface ti = _exportOperation.getTransportableType(typeName);
        return ti == null? null : new SimpleLogicalObject(name, identifier, ti);   
	}
    

    /**
     * Creates a date filter for the given range.
     * @param type timestamp kind to filter on
     * @param sinceDate start of the range, or null
     * @param beforeDate end of the range, or null
     * @return the date filter
     * @throws IllegalArgumentException if the end of the range is before its start
     */
    private static DateFilter getDateFilter(int type, String sinceDate, String beforeDate) throws IllegalArgumentException
    {
        DateParser parser = DateParser.getInstance();
        Date beginDate = parser.parseDate(sinceDate);
        Date endDate = parser.parseDate(beforeDate);
        // The range check applies only when both bounds are non-null; since later than before
        // throws, while equal dates pass because before() is strict.
        if (beginDate != null && endDate != null)
        {
            if (endDate.before(beginDate))
            {
                throw new IllegalArgumentException(RB.getStringResource("BatchExporter.InvalidDateRange.txt"));       
            }
        }
        DateFilter dateFilter = new DateFilter(type, beginDate, endDate);
        return dateFilter;
    }
    

	private static String getUsage(HelpFormatter help)
	{
		// Uses the formatter's line separator so that the usage text matches the rest of the
		// printed help.
		String NEW_LINE = help.defaultNewLine; 
		StringBuffer usage = new StringBuffer();
		
		String sUsage = "ExportPackage -package packageFile -objects objectPath [options...]";
		usage.append(sUsage);
		usage.append(NEW_LINE).append(NEW_LINE);
		usage.append(RB.getStringResource("BatchExporter.HelpExample1.txt"));
		usage.append(NEW_LINE).append("ExportPackage -package data.spk -objects \"/Shared Data\"");
		usage.append(NEW_LINE).append(NEW_LINE);	
		
		usage.append(RB.getStringResource("BatchExporter.HelpExample2.txt"));
		usage.append(NEW_LINE).append("ExportPackage -package all.spk -objects \"/\"");
		usage.append(NEW_LINE).append(NEW_LINE);	
		
		usage.append(RB.getStringResource("BatchExporter.HelpExample3.txt"));
		usage.append(NEW_LINE).append("ExportPackage -package mypkg.spk -objects \"/Shared Data\" \"/Users/MyFolder\" \"/Tables/Shared Tables/Test Table(Table)\"");
		usage.append(NEW_LINE).append(NEW_LINE);	

		usage.append(RB.getStringResource("BatchExporter.HelpExample4.txt"));
		usage.append(NEW_LINE).append("ExportPackage -package filtering.spk -objects \"/\" -name \"orion\" -types \"Library\" -modified -since \"Year to date\"");
		usage.append(NEW_LINE);
		
		return usage.toString();
	}

    /**
     * Creates a valid BatchExport command line command based on the values used in the ExportOperation.
     * @param operation
     * @return the command, or null if it cannot be created
     */
    public static String generateBatchCommand(ExportOperationInterface operation)
    {
        MetadataExportTree tree = operation.getExportTree();
        // Returns null when the tree, the profile or the package file is missing, or when the tree
        // has no top-level objects.
        if (tree == null)
        {
            return null;
        }
		String profile = getDisplayableProfileName(operation);
		if( profile == null) return null;
		// use absolute pathname for a batch command
		String packageName = operation.getPackageFile() == null? null : operation.getPackageFile().getAbsolutePath();
		if( packageName == null ) return null;
        String[] objectPaths = getTopLevelObjects(tree);    
        if (objectPaths != null && objectPaths.length != 0)
        {
            StringBuilder sb = new StringBuilder();

            sb.append("ExportPackage ");

			addOptionAndValue(sb, "profile", profile);			
            addOptionAndValue(sb, "package", packageName);  
			
            addOptionAndValues(sb, "objects", objectPaths);         
              
            // -subprop is always emitted, whatever the operation's property settings are.
            addOptionAndValue(sb, "subprop", null);

            if (operation.isIncludingDependencies())
            {
                addOptionAndValue(sb, "includeDep", null); 
            }
    
            // save filter and date options
            MetadataFilterInterface[] filters = tree.getFilters();
            if (filters != null && filters.length > 0)
            {
                // Filters are matched by exact runtime class, so a subclass of ObjectNameFilter
                // would not be found; the Class object is resolved once and cached in a static
                // field.
                ObjectNameFilter objectNameFilter = (ObjectNameFilter)getFilter(filters, objectNameFilterClass == null ? (
                  objectNameFilterClass = BatchExporter.classForName("com.ralnoro.metadata.promotion.ObjectNameFilter")) : objectNameFilterClass);
		if (objectNameFilter != null) {
                  String filterName = objectNameFilter.getName();
                  // An empty or null name adds no -name option.
                  if (filterName != null && filterName.length() > 0) {
	                 addOptionAndValue(sb, "name", filterName);
                  }
                }
                
                ObjectTypeFilter objectTypeFilter = (ObjectTypeFilter)getFilter(filters, objectTypeFilterClass == null ? (
                  objectTypeFilterClass = BatchExporter.classForName("com.ralnoro.metadata.promotion.ObjectTypeFilter")) : objectTypeFilterClass);
		if (objectTypeFilter != null) {
		    if (objectTypeFilter.isIncludingEmptyFolders()) {
		        addOptionAndValue(sb, "includeEmptyFolders", null); 
		    }	
                    // Types are written only for filters that are not marked as
                    // application-defined.
                    if (!objectTypeFilter.isApplicationDefined()) {
            			TypeInterface[] types = objectTypeFilter.getTypes();
            			if (types != null && types.length > 0)
            			{
            				String typeNames = getTypeNames(types);
            				addOptionAndValue(sb, "types", typeNames);
            			}
                    }
                }

                DateFilter dateFilter = (DateFilter)getFilter(filters, dateFilterClass == null ? (
                  dateFilterClass = BatchExporter.classForName("com.ralnoro.metadata.promotion.DateFilter")) : dateFilterClass);
		if (dateFilter != null)
		{
			if (dateFilter.getType() == DateFilter.TYPE_MODIFIED_DATE)
			{
	            addOptionAndValue(sb, "modified", null);
			}
			else if (dateFilter.getType() == DateFilter.TYPE_CREATED_DATE)
			{
	            addOptionAndValue(sb, "created", null);  
			}
	         
			// A named range label, when present, is written as -since alone, and the begin and end
			// periods are then not written at all.
			String dateRange = dateFilter.getDateRangeLabel();
			if (dateRange != null)
			{
				addOptionAndValue(sb, "since", dateRange);
			}
			else
			{
				DatePeriod datePeriod = dateFilter.getBeginDatePeriod();
				if (datePeriod != null)
				{
					// A relative label is preferred, and otherwise the period is written as a
					// formatted date; -before is handled the same way.
					String relativeDate = DateParser.getInstance().getRelativeDateLabel(datePeriod);
					if (relativeDate == null) 
					{
						addOptionAndValue(sb, "since", LoggingUtil.getFormattedDate(datePeriod, false));  
					} else {
						addOptionAndValue(sb, "since", relativeDate);
					}
				}
	
				Date beforeDate = dateFilter.getEndDatePeriod();
				if (beforeDate != null)
				{
					String relativeDate = DateParser.getInstance().getRelativeDateLabel(beforeDate);
					if (relativeDate == null)
					{
                        addOptionAndValue(sb, "before", LoggingUtil.getFormattedDate(beforeDate, false));  
					} else {
                        addOptionAndValue(sb, "before", relativeDate);				    
					}
					
				}
			}
                }
            }
            
            return sb.toString();
        }
        return null;
    }
    
	private static String[] getTopLevelObjects(MetadataExportTree exportTree)
	{
		List pathList = new ArrayList();
		// Three cases: the folders root gives "/", a root that is itself being promoted gives its
		// own path, and otherwise each direct child of the root gives one path.
		MetadataNodeInterface rootNode = exportTree.getRootNode();
		//-- check for isSASFolder
		if (rootNode.isSASFoldersRoot())
		{
			pathList.add(String.valueOf('/'));
		}	
		else  if (rootNode.isBeingPromoted())
		{
			String path = BIPTreeUtil.pathToString( rootNode.getPath(), rootNode.getName(), 
			                rootNode.getType() );
			pathList.add( path );	 
		} 
		else
		{
			List children = rootNode.getChildren();					
			Iterator iter = children.iterator();
			while (iter.hasNext())
			{
				MetadataNodeInterface childNode = (MetadataNodeInterface)iter.next();
				String path = BIPTreeUtil.pathToString(childNode.getPath(), childNode.getName(), 
						childNode.getType());
				pathList.add( path );
			}
		}
		return (String[])pathList.toArray(new String[pathList.size()]);
	}

  /**
   * @param filters filters to search
   * @param filterClass exact class of the wanted filter
   * @return the first filter of the given class, or null
   */
	private static MetadataFilterInterface getFilter(MetadataFilterInterface[] filters, Class filterClass) {
		if (filters == null) {
			return null;
		}
		for (int i = 0; i < filters.length; i++) {
			MetadataFilterInterface filter = filters[i];
			// Exact class comparison, not instanceof, so only the first filter of precisely this
			// class is returned.
			if (filter.getClass() == filterClass) {
				return filter;
			}
		}
		return null;
	}

    /**
     * 
     * @param args
     */
    public static void main(String[] args)
    {
        BatchExporter exporter = new BatchExporter();
		int rc = 0;
       try
       {
            exporter.parse(args);
            // The help path covers both empty arguments and a help request recognised by
            // super.parse.
            if (exporter._help)
            {
				HelpFormatter help = new HelpFormatter();
				// These options are hidden from the printed help.
				String[] exclusions = new String[] { "locprop", "debug", "install" };
				Options helpOptions = getHelpOptions(exporter._options, exclusions);
				help.printHelp(80, getUsage(help), RB.getStringResource("AbstractPromotionDriverOptions.Options.txt"), helpOptions, null);
				// Returning here skips System.exit, so the help path ends without an explicit exit
				// code.
				return;
            }
           rc = exporter.exportPackage();
           // Printed whenever exportPackage returns without throwing, even if _rc carries warning
           // or error bits.
           System.out.println(RB.getStringResource("BatchExporter.ExportComplete.txt"));
        }
       catch (ParseException parseException)
       {
       	System.err.println(RB.getStringResource("BatchExporter.InvalidOptions.log"));
       	System.err.println(parseException.getLocalizedMessage());
       	// Bad options become exit code 8 with the parser's message, and no stack trace is printed.
       	rc = 8;
       	// do not throw an exception.  display the error message to the console.
       }
       catch (Exception e)
       {

			String errorMessage = Message.format(RB.getResources(), "BatchExporter.ExportFailed.fmt.txt", 
			                                     e.getLocalizedMessage());
			System.err.println(errorMessage);
			rc = 8;
       }
       finally
       {
            if (exporter != null)
            {
                // ORs in the exporter's own code, so warning bits recorded in _rc survive even
                // when an exception set rc to 8.
                rc |= exporter.getReturnCode();
                String logFileName = exporter.getLogFileName();
				if (logFileName != null)
				{
					System.out.println(Message.format(RB.getResources(), "BatchExporter.ViewLog.fmt.txt", logFileName));
				}
            }
		}
       // The exit status is the combined bit code, for example 4 when there were warnings only.
       System.exit(rc);
       }


  /**
   * Cached Class objects for the filter lookups in generateBatchCommand, filled on first use.
   */
  static Class objectNameFilterClass;
  static Class objectTypeFilterClass;
  static Class dateFilterClass;
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch(ClassNotFoundException localClassNotFoundException) {
      // A missing filter class is raised as NoClassDefFoundError with the original exception as
      // its cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(localClassNotFoundException);
    }
  }
    
}
