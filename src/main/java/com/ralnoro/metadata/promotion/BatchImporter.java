package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.FolderInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.logical.batch.ConfigPropertiesInstaller;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Import a package into the SAS Metadata Server.
 * <p>
 * This can be accomplished by invoking a command line program, and passing
 * command line arguments:<br>
 * 
 * <pre>
 * Command:
 * <tt>ImportPackage [-help] [-profile profileName] [-package packagePath] [-target targetPath] [-newOnly] </tt>
 * <br><br>
 * 
 * Options:
 * <tt>-help                   </tt> Displays this help text
 * <tt>-profile profileName    </tt> The name of the properties and metadata profile.
 * <tt>-package packagePath    </tt> The absolute path to the package file.
 * <tt>-target targetPath      </tt> The Metadata Server path where objects will be imported.
 * <tt>-debug                  </tt> Enables debug logging
 * <tt>-newOnly                </tt> Imports only new objects; updates to existing metadata will not be performed.
 * <tt>-includeACL             </tt> Imports the security metadata associated with objects in the package.
 * <tt>-preservePaths          </tt> Uses original paths to resolve references to existing objects.
 * <tt>-subprop substitutionsFile </tt> Apply name-value pairs listed in the substitutionsFile, or use the default options from the profile.
 * <tt>-localize localizationPath </tt> Apply locale values found in the associated localization files, or optionally specify localization path.
 * <tt>-multiLocale            </tt> Apply all locale values found in the associated localization files.
 * <tt>-install                </tt> Invoke configuration to update SAS Metadata Server with imported objects.
 * <tt>-configProductID        </tt> The configuration ProductID used when updating the SAS Metadata Server with imported objects.
 * <tt>-configProductKey       </tt> The configuration ProductKey used when updating the SAS Metadata Server with imported objects.
 * <tt>-noexecute              </tt> Displays which objects in the package will be imported, but does not perform the actual import.
 * 
 * Example:
 * <tt>ImportPackage -profile DEMO -package C:\Temp\help.pak -target /Custom/SampleObjects -newOnly </tt>
 */
public class BatchImporter extends AbstractPromotionDriver
{
    private ImportSummaryInterface      _summary;
    private ImportHandler _importOperation;
    private Map                     _importedObjectsMap;
    /**
     * 1 and 2 are the only values setImportMode accepts. Mode 1 also decides how substitutions are
     * applied and which auto map state is used during the import.
     */
    private int           _importMode           = 1;
    private FolderInterface                    _targetFolderInterface = null;
    private boolean                 _includeSecurity      = false;
    private boolean                 _preservePaths        = false;
    /**
     * 0 imports new and existing objects and 1 imports new objects only. With 1, an empty import
     * is logged as info instead of a warning.
     */
    private int                     _importType           = 0;
    private String                  _targetFolder         = null;
    private PathUrl                 _targetFolderPath     = null;
    private boolean                 _localize             = false;
    private boolean                 _localizeForAllLocales= false;
    private boolean                 _applySubstitutions   = false;
    private String                  _substitutionPropertiesFileName = null;
    private String                  _localizablePropertiesDirName = null;
    
    private String                  _productID = null;
    private String                  _productKey = null;

    /**
     * Create a new and non initialized instance of the Metadata Batch Importer client class.
     */
    public BatchImporter()
    {
        super();
        setLogFilePrefix("Import");  //$NON-NLS-1$
    }

    /**
     * Create a new instance of the Metadata Batch Importer client class.
     * 
     * @param host The host name of the SAS Metadata Server.
     * @param port The CORBA port of the SAS Metadata Server.
     * @param user The user name to log into the SAS Metadata Server.
     * @param password The password for the user connecting.
     */
    public BatchImporter(String host, String port, String user, String password)
    {
        this();
        setConnection(host, port);
        setCredential(user, password);
    }

    /**
     * Create a new instance of the Metadata Batch Importer client class.
     * 
     * @param session A SAS SessionContextInterface (e.g SAS 9 connection).
     * 
     * @throws ServiceException
     * @throws RemoteException
     */
    public BatchImporter(SessionContextInterface session) 
        throws ServiceException, RemoteException
    {
        this();
        setConnection(session);
    }
    
    /**
     * Override the external substitution properties in the promotion profile
     * with a <code>propertiesFileName</code>.  This method does not merge the
     * specified external properties file with those in the promotion profile.
     * Rather, the properties file specified here completely replaces any 
     * external properties files information in the promotion profile. 
     * 
     * @param propertiesFileName The external substitution properties file used
     *                           during this import activity.
     *
     * @see #setApplySubstitutions(boolean)
     * @see #setApplySubstitutions(boolean, String)
     */
    public void setExternalSubstitutionPropertiesFile(String propertiesFileName)
    {
        // Turns substitutions on as well, so any earlier setApplySubstitutions(false) is
        // overridden.
        setApplySubstitutions(true, propertiesFileName);
    }

    /**
     * Specifies whether property substitutions should be applied during the 
     * import activity.
     * <p>
     * The substitutions include both external and package substitution 
     * properties.
     * 
     * @param apply <code>true</code> to apply substitutions; <code>false</code> 
     *              otherwise.
     * 
     * @see #setApplySubstitutions(boolean, String)
     */
    public void setApplySubstitutions(boolean apply)
    {
        setApplySubstitutions(apply, null);
    }

    /**
     * Specifies whether property substitutions should be applied during the 
     * import activity.
     * <p>
     * The substitutions include both external and package substitution 
     * properties.
     * 
     * @param apply <code>true</code> to apply substitutions; <code>false</code> 
     *              otherwise.
     * 
     * @param propertiesFileName Optionally specify the name of the external
     *                           substitution properties file used during this 
     *                           import activity.  This parameter is only 
     *                           applicable if the <code>apply</code> parameter 
     *                           is set to <code>true</code>.
     *                           
     * @see #setExternalSubstitutionPropertiesFile(String)
     * @see #setApplySubstitutions(boolean)
     */
    public void setApplySubstitutions(boolean apply, String propertiesFileName)
    {
        if (apply)
        {
            _applySubstitutions = true; 
            _substitutionPropertiesFileName = propertiesFileName;
        }
        else
        {
            _applySubstitutions = false;
            // Turning substitutions off also clears the file name, so re-enabling without a file
            // name does not pick up a stale one.
            _substitutionPropertiesFileName = null; 
        }
    }

    /**
     * Specifies the type of import that will be run during the import
     * activity.
     * 
     * @param type <code>0</code> to import new and existing objects, or
     *             <code>1</code> to import new objects only.
     */
    public void setImportType(int type)
    {
        _importType = type;
    }

    /**
     * If specified, any security metadata associated with the target objects 
     * being imported in the package file will be updated; otherwise only the 
     * actual data member object is imported into the SAS Metadata Server.
     * 
     * @param importSecurity If <code>true</code> includes security; otherwise 
     *                       excludes security.
     */
    public void setIncludeSecurity(boolean importSecurity)
    {
        _includeSecurity = importSecurity;
    }

    /**
     * If set to <code>true</code>, then the paths specified in the import source will be used and the 
     * objects will be resolved by path.  If set to <code>false</code> then objects in the import
     * source will be resolved by URI.
     * 
     * @param preservePaths If <code>true</code> then the paths specified in the import source will be used 
     *                      to resolve objects; otherwise objects in the import source will be resolved by URI.
     */
    public void setPreservePaths(boolean preservePaths)
    {
        _preservePaths = preservePaths;
    }

    /**
     * Specifies whether to host localized properties associated with objects
     * in the package onto the target object in the SAS Metadata Server.
     * 
     * @param localize <code>true</code> to apply localized properties; 
     *                 <code>false</code> otherwise.
     * 
     * @see #setLocalizeForAllLocales(boolean)
     * @see #setLocalize(boolean, String)
     */
    public void setLocalize(boolean localize)
    {
        setLocalize(localize, null);
    }

    /**
     * Specifies whether to host localized properties associated with objects
     * in the package onto the target object in the SAS Metadata Server.
     *
     * @param localize <code>true</code> to apply localized properties; 
     *                 <code>false</code> otherwise.
     *                 
     * @param directory Optionally specify the path to the location of the
     *                  external properties files.
     * 
     * @see #setLocalizeForAllLocales(boolean)
     * @see #setLocalize(boolean)
     */
    public void setLocalize(boolean localize, String directory)
    {
        if (localize)
        {
            _localize = true;
            _localizablePropertiesDirName = directory;
        }
        else
        {
            _localize = false;
            // Turning localization off also clears the directory, so re-enabling without a
            // directory does not pick up a stale one.
            _localizablePropertiesDirName = null;            
        }
    }

    /**
     * Specifies whether localized properties that are associated with objects 
     * in the package should be used for all associated locales when importing
     * objects to the SAS Metadata Server.
     * <p>
     * This setter method will work even if the setLocalize setter method was
     * not yet called.
     * 
     * @param allLocales <code>true</code> to apply localized properties for all
     *                   properties in the package; <code>false</code> to import
     *                   localized properties for the current system locale only.
     *                   
     * @see #setLocalize(boolean)
     */
    public void setLocalizeForAllLocales(boolean allLocales)
    {
        if (allLocales)
        {
            // Passing true forces localization on. Passing false leaves _localize as it is.
            _localize = allLocales;
        }

        // All-locales follows _localize, so passing false still turns all-locales on when
        // localization was already enabled. It is not simply cleared.
        _localizeForAllLocales = _localize;
    }

    /**
     * Specifies the target SAS Metadata Server path in which the objects 
     * contained in the package will be imported.
     * 
     * @param targetFolder The path in the SAS Metadata Server where the 
     *                     objects in the package will be imported.
     */
    public void setTargetFolder(String targetFolder)
    {
        _targetFolder = targetFolder;
        // The string and PathUrl targets exclude each other. Clearing the cached path makes
        // importPackage() resolve the new string again.
        _targetFolderPath = null;
    }
    
    /**
     * Specifies the target SAS Metadata Server path in which the objects 
     * contained in the package will be imported.
     * 
     * @param targetFolder The path in the SAS Metadata Server where the 
     *                     objects in the package will be imported.
     */
    public void setTargetFolder(PathUrl targetFolder)
    {
        _targetFolder = null;
        _targetFolderPath = targetFolder;
    }

    /**
     * Specifies the target SAS Metadata Server folder in which the objects 
     * contained in the package will be imported.
     * 
     * @param targetFolder The folder in the SAS Metadata Server where the 
     *                     objects in the package will be imported.
     *                     
     * @see #setTargetFolder(PathUrl)
     * @see #setImportMode(int)
     */
    protected void setTargetFolder(FolderInterface targetFolder)
    {
        // When this is set, importPackage() uses it and ignores both path forms.
        _targetFolderInterface = targetFolder;
    }

    /**
     * Specifies the import mode used while running the import operation.
     * 
     * @param importMode The import mode; either <code>1</code> or <code>2</code>.
     * 
     * @throws IllegalArgumentException if the import mode is not valid.
     */
    protected void setImportMode(int importMode)
    {
        if (importMode != 1
         && importMode != 2)
        {
            throw new IllegalArgumentException("Invalid import mode"); //$NON-NLS-1$
        }
        
        _importMode = importMode;
    }
    
    /**
     * The Product ID for which to apply properties on objects that were imported.  See the ConfigPropertiesInstaller class for more information.
     * 
     * @param prodID The product ID identifying the profile to apply on imported objects.
     */
	public void setConfigurationProductID(String prodID)
	{
		_productID = prodID;
	}

	/**
	 * The Product Key for which to apply properties on objects that were imported.  See the ConfigPropertiesInstaller class for more information.
	 * 
	 * @param prodKey The product key identifying the profile to apply on imported objects.
	 */
	public void setConfigurationProductKey(String prodKey)
	{
		_productKey = prodKey;
	}
    
    /**
     * Returns the number of objects imported into the SAS Metadata Server.
     * 
     * @return The number of objects imported into the SAS Metadata Server,
     *         or zero if no objects were imported.
     */
    public int getNumberOfObjectsImported()
    {
        return _importedObjectsMap == null ? 0 : _importedObjectsMap.size();
    }

    /**
     * Returns the target SAS Metadata Server objects that are imported from 
     * the package.
     * 
     * @return A map containing the target SAS Metadata Server objects imported 
     *         from the package; may be <code>null</code>.
     */
    public Map getObjectsImported()
    {
        return _importedObjectsMap;
    }

    /**
     * Returns the import summary object for this instance of the import
     * activity.
     * 
     * @return An SAS import summary object containing information regarding
     *         the metadata objects imported into the SAS Metadata Server.
     */
    public ImportSummaryInterface getImportSummary()
    {
        return _summary;
    }

    /**
     * Verifies the options in the command line argument.  The options specified 
     * on the command line will be assigned to the corresponding class options.
     * For example, the <code>-package</code> option will be assigned to the
     * package file name option.  If no arguments are given, help is requested.
     * 
     * @param commandArgs The command arguments provided to the 
     *            <code>main(String[] commandArgs)</code> method of this class.
     *
     * @throws ParseException if there are any problems encountered while parsing
     *         the command line tokens.
     * @throws MissingOptionException if a required option that is not specified.
     * 
     * @see AbstractPromotionDriver#parse(String[])
     */
    protected void parse(String[] commandArgs)
    throws ParseException, MissingOptionException
    {
        _options = new BatchImporterOptions();

        // A missing or empty argument list is treated as a help request, and no parsing happens.
        if (commandArgs == null || commandArgs.length == 0)
        {
            _help = true;
            return;
        }

        // Preparse the command line for specified options
        super.parse(commandArgs);

        if (_help)
        {
            return;
        }
        
        // Import activity options
        if (_commandLine.hasOption(BatchImporterOptions.OPTION_IMPORTNEW))
        {
            // new objects only
            _importType = 1;
        }
    
        _includeSecurity = _commandLine.hasOption(BatchImporterOptions.OPTION_INCLUDE_SECURITY);
        _preservePaths = _commandLine.hasOption(BatchImporterOptions.OPTION_PRESERVE_PATHS);

        // -localize takes priority over -locprop when both are given. Both take an optional
        // argument, so the directory may be null.
        if (_commandLine.hasOption(BatchImporterOptions.OPTION_LOCALIZE))
        {
            _localize = true;
            _localizablePropertiesDirName = _commandLine.getOptionValue(BatchImporterOptions.OPTION_LOCALIZE);
        }
        else if (_commandLine.hasOption(BatchImporterOptions.OPTION_LOCALIZE_ALT))
        {
            _localize = true;
            _localizablePropertiesDirName = _commandLine.getOptionValue(BatchImporterOptions.OPTION_LOCALIZE_ALT);
        }

        // -multiLocale implies localization even when neither -localize nor -locprop was given.
        if (_commandLine.hasOption(BatchImporterOptions.OPTION_MULTILOCALE))
        {
            _localize = true;
            _localizeForAllLocales = true;
        }
        
        if (_commandLine.hasOption(BatchImporterOptions.OPTION_SUBSTITUTION))
        {
            _applySubstitutions = true;
            // The argument is optional, so this may be null; the profile's substitution settings
            // are then used.
            _substitutionPropertiesFileName = _commandLine.getOptionValue(BatchImporterOptions.OPTION_SUBSTITUTION);
        }
        
        _targetFolder = _commandLine.getOptionValue(BatchImporterOptions.OPTION_TARGET);
        
		if (_commandLine.hasOption("configProductID"))
		{
			_productID = _commandLine.getOptionValue("configProductID");
		}
		
		if (_commandLine.hasOption("configProductKey"))
		{
			_productKey = _commandLine.getOptionValue("configProductKey");
		}
    }

    /**
     * Import a SAS 9 package into a specified target folder.
     * 
     * @param packageFileName The name of the file in which to import.
     * 
     * @param targetFolder The path in the SAS Metadata Server in which to 
     *                     import the objects from the package.
     *                     
     * @return Import's return code.
     * 
     * @throws Exception if problems are encountered while importing the 
     *         package.
     */
    public int importPackage(String packageFileName, String targetFolder)
    throws Exception
    {
        setPackageFileName(packageFileName);
        setTargetFolder(targetFolder);
        
        return importPackage();
    }
    
    /**
     * Import a SAS 9 package into a specified target folder.
     * 
     * @param packageFileName The name of the file in which to import.
     * 
     * @param targetFolder The path in the SAS Metadata Server in which to 
     *                     import the objects from the package.
     *                     
     * @return Import's return code.
     * 
     * @throws Exception if problems are encountered while importing the 
     *         package.
     */
    public int importPackage(String packageFileName, PathUrl targetFolder)
    throws Exception
    {
        setPackageFileName(packageFileName);
        setTargetFolder(targetFolder);
        
        return importPackage();
    }
    
    /**
     * Import the configured package into the configured target folder.
     * 
     * @return The import's return code.
     * 
     * @throws Exception
     */
    public int importPackage() 
    throws Exception
    {
        try
        {
            _importOperation = null;
            initialize();
            // Cleared first so a failed run does not report objects from an earlier run; the
            // finally block sets it again from the handler.
            _importedObjectsMap = null;

            validateSetup();

            TypeInterface[] types = configureFilteredTypes();

            // Set the target folder for the import activity
            if (_targetFolderInterface != null)
            {
                // NOTE: this method is not exposed
                _importOperation = new ImportHandler(_factory, _targetFolderInterface, _importMode, types);
            }
            else
            {
                // The string target is turned into a PathUrl only once and then cached. Either
                // setTargetFolder overload resets this cache.
                if (_targetFolderPath == null && _targetFolder != null)
                {
                    _targetFolderPath = PathUrl.newPathUrlFromAbsolutePath(_server, _targetFolder);
                }
                
                if (_targetFolderPath == null)
                {
                    String msg = RB.getStringResource("BatchImporter.MissingPath.txt");
                    throw new IllegalArgumentException(msg);
                }
                
                // A path with no type defaults to "Folder" before it is looked up.
                if (_targetFolderPath.getType() == null)
                {
                    _targetFolderPath.setType("Folder");
                }

                // The root path imports into the root folder's software component
                if (_targetFolderPath.getPath() == null 
                 && String.valueOf('/').equals(_targetFolderPath.getName()))
                {
                    com.ralnoro.services.information.metadata.FolderInterface rootFolder = _server.getRootFolder();
                    SoftwareComponent sc = (SoftwareComponent)rootFolder.getRepositoryEntity();
                    _importOperation = new ImportHandler(_factory, sc, _importMode, types);
                }
                else
                {
                    MetadataInterface mi = _server.getObjectByPath(_targetFolderPath);
                    if (mi == null)
                    {
                        String msg = Message.format(RB.getResources(),
                                                    "BatchImporter.FolderNotFound.fmt.txt", //$NON-NLS-1$ 
                                                    _targetFolderPath.getDisplayPath());
                        throw new ServiceException(msg);
                    }

                    // The path must resolve to a folder; any other object type is rejected before
                    // the handler is built.
                    if (!(mi instanceof com.ralnoro.services.information.metadata.FolderInterface))
                    {
                        String msg = RB.getStringResource("BatchImporter.NotAFolder.txt"); 
                        throw new ServiceException(msg);
                    }

                    Tree tree = (Tree)mi.getRepositoryEntity();
                    _importOperation = new ImportHandler(_factory, tree, _importMode, types);
                }
            }
            
            // Retrieve the import summary for this instance of the import
            // activity
            _summary = _importOperation.getImportSummary();
            
            PromotionConfiguration config = _importOperation.getPromotionConfiguration();
            config.setBatchProcess(true);
            config.setInstallProcess(_install);
            
            // The second argument is the opposite of the private-services flag. It must be set
            // before the logger is used below.
            _importOperation.setSessionContext(_session, !_privateServicesDeployment);

            // Recorded early so main can still point the user to the log after a later failure.
            _logFileName = _importOperation.getLogger().getLogFileName();

            LoggingUtil.logServerInformation(_user, _importOperation.getLogger(), false);
            
            _importOperation.setImportType(_importType);

            // Specifies whether the security metadata (i.e. ACLs) associated
            // with the target metadata objects should be imported or not
            _importOperation.importSecurityMetadata(_includeSecurity);
            
            // Sets whether to use the original paths in the import source or use their URIs
            _importOperation.setPreservePaths(_preservePaths);

            if (_localize)
            {
            	_importOperation.getPropertiesManager().setProcessLocalizableProperties(true, true);

            	if (_localizablePropertiesDirName != null)
                {
            		_importOperation.getPropertiesManager().setUserDefinedLocalizablePropertiesDirectory(_localizablePropertiesDirName);
                }

                if (_localizeForAllLocales)
                {
                	_importOperation.getPropertiesManager().setUseMultiLocaleProperties(true);
                }
            }
            
            if (_applySubstitutions)
            {
            	_importOperation.getPropertiesManager().setProcessSubstitutionProperties(true, true);
                
                if (_substitutionPropertiesFileName != null)
                {
                	_importOperation.getPropertiesManager().setUserDefinedSubstitutionFile(_substitutionPropertiesFileName);                
                }
            }
            else if (_importMode == 1)
            {
                _importOperation.getPropertiesManager().setProcessSubstitutionProperties(true, false);
            }
            else
            {
                // Do not process existing substitution properties during the import operation
            	_importOperation.getPropertiesManager().setProcessSubstitutionProperties(false, false);
            }

            // Load package file into memory
            _rc |= _importOperation.loadExportPackage(_packageFile);

            // Load objects into memory
            _importOperation.loadObjectsToImport(_importMode == 1);

            // In no-execute mode the package and objects are loaded and listed, and the method
            // returns before analysis or import. The finally block still runs.
            if (_noExecute)
            {
                // Only log the objects that would be imported
                String importedItems = LoggingUtil.displayImportedObjects(_importOperation.getImportItems(), _importOperation.getTypes(), true);
                _importOperation.getLogger().info(Message.format(RB.getResources(),
                                                   "ImportHandler.ImportingObjects.Log.txt", //$NON-NLS-1$
                                                   importedItems));
                _importOperation.getLogger().info(RB.getStringResource("BatchImporter.NoExecuteMode.txt"));

                return _rc;
            }
            
            _rc |= _importOperation.fireAnalyzeObjects();

            // Map the import mode to the auto map state used by the import
            int autoMapState;
            // Mode 1 maps to auto map state 3 and mode 2 to 1. The default of 2 cannot be reached,
            // because setImportMode rejects other values.
            switch (_importMode)
            {
                case 1:
                	autoMapState = 3; 
                    break;
                    
                case 2:
                    autoMapState = 1;
                    break;
                    
                default:
                    autoMapState = 2;
            }
            
            _rc |= _importOperation.runImport(autoMapState);
            
    		// Configuration properties are applied only when a product ID was given. The product
    		// key may still be null.
    		if (_productID != null)
    		{
    			_rc |= setConfigurationProperties();
    		}
        }
        catch (NoObjectsToImportException e)
        {
            // With new-only imports, a package that matches the target is expected, so it is
            // logged as info and the return code is left unchanged.
            if (_importType == 1)
            {
                // If only new objects were requested to be imported, then it is possible that
                // the source package file to be imported contains exactly the same objects as
                // the target.  This is allowable, but be sure to log the message so that the
                // user knows that nothing was imported into the SAS Metadata Server
                _importOperation.getLogger().info(e.getMessage());
            }
            else
            {
                _importOperation.getLogger().warn(e.getMessage());
                _rc |= 4;
            }
        }
        catch (Exception e)
        {
            String msg = Message.format(RB.getResources(),
                                        "BatchImporter.ImportFailed.fmt.txt", //$NON-NLS-1$ 
                                        e.getLocalizedMessage());
            // The error bit is set before rethrowing, so the summary message in the finally block
            // reports an error.
            _rc |= 8;

            // The handler is null when the failure happened before it was built, for example
            // because the target path is missing. Then there is no logger to write to.
            if (_importOperation != null)
            {
                _importOperation.getLogger().error(msg);
                _importOperation.getLogger().debug("Batch Import Process Failed", e); //$NON-NLS-1$
            }

            throw e;
        }
        finally
        {
            if (_importOperation != null)
            {
                // Collected even on failure or no-execute, so callers can see whatever the handler
                // recorded.
                _importedObjectsMap = _importOperation.getTargetObjectIDs();

                // Give a final summary message ...
                Log log = _importOperation.getLogger();
                
                if(log != null && log.isInfoEnabled())
                {
                    // The summary message reflects the most severe bit set: error, then warning,
                    // then success.
                    if ((_rc & 8) > 0)
                    {
                        log.info(RB.getStringResource("BatchImporter.FinishedError.Log.txt")); //$NON-NLS-1$
                    }
                    else if ((_rc & 4) > 0)
                    {
                        log.info(RB.getStringResource("BatchImporter.FinishedWarning.Log.txt")); //$NON-NLS-1$
                    }
                    else
                    {
                        log.info(RB.getStringResource("BatchImporter.FinishedSuccess.Log.txt")); //$NON-NLS-1$
                    }
                }
                
                // The handler is disposed after its target IDs and logger have been used, and
                // before terminate() ends the session.
                _importOperation.dispose();
            }

            terminate();
        }

        return _rc;
    }

    /**
     * Sends the absolute paths of imported items to the configuration installer. Folders that
     * already existed are skipped; new folders and all other types are kept.
     */
    private int setConfigurationProperties()
    throws Exception
    {
    	int rc = 0;
    	
        if (_summary.getTotalImportedItemsCount() > 0)
        {
        	List objectPaths = new ArrayList();
        	
        	List summaryItems = _summary.getSummaryItems();
        	
        	Iterator iter = summaryItems.iterator();
        	while (iter.hasNext())
        	{
        		ImportSummaryItem item = (ImportSummaryItem)iter.next();
        		
        		// Ignore any existing folders that may have been added to the imported summary
        		if (item.isImportedAsNew() || 
        		   !"Folder".equalsIgnoreCase(item.getType()))
        		{
        			objectPaths.add(item.getAbsolutePath());
        		}
        	}
        	
            // The installer is not created when every imported item was an existing folder.
            if (objectPaths.size() > 0)
            {
                ConfigPropertiesInstaller props = new ConfigPropertiesInstaller(_productID, _factory, _logger);
                rc |= props.addProperties(objectPaths, _productKey);
            }
        }
    	
    	return rc;
    }
    
    /**
     * Helper method that can be used to construct an equivalent batch import 
     * command from within GUI formats.
     * 
     * @param operation The operation specified through the UI.
     * 
     * @return An equivalent batch command line represented by the information
     *         contained in the specified operation.
     *         
     * @see AbstractPromotionDriver#addOptionAndValue(StringBuilder, String, String)
     */
    public static String generateBatchCommand(ImportOperationInterface operation)
    {
        // Get the displayable profile name for the specified operation.
        String profile = getDisplayableProfileName(operation);
        // Returns null when the profile, package file, or target path is missing, because no
        // complete command can be built.
        if (profile == null)
        {
            return null;
        }

        String packageName = operation.getPackageFile() == null 
                           ? null : operation.getPackageFile().getAbsolutePath();
        if (packageName == null)
        {
            return null;
        }

        String targetFolder = operation.getTargetFolderPath();
        if (targetFolder == null || targetFolder.length() == 0)
        {
            return null;
        }
        
        StringBuilder sb = new StringBuilder();

        sb.append("ImportPackage ");  //$NON-NLS-1$
        addOptionAndValue(sb, "profile", profile);
        addOptionAndValue(sb, "package", packageName);
        addOptionAndValue(sb, BatchImporterOptions.OPTION_TARGET, targetFolder);

        // Always adds -subprop with no value, so the generated command applies the profile's
        // substitution settings.
        addOptionAndValue(sb, BatchImporterOptions.OPTION_SUBSTITUTION, null);

        if (operation.isSecurityMetadataIncluded())
        {
            addOptionAndValue(sb, BatchImporterOptions.OPTION_INCLUDE_SECURITY, null);
        }

        if (operation.isPreservingPaths())
        {
        	addOptionAndValue(sb, BatchImporterOptions.OPTION_PRESERVE_PATHS, null);
        }

        if (operation.getImportType() == 1)
        {
            addOptionAndValue(sb, BatchImporterOptions.OPTION_IMPORTNEW, null);
        }

        return sb.toString();
    }

    /* ***************************************
     * Utility main program using the API
     * ***************************************/
    /**
     * Import a SAS 9 package into a specified target folder.  
     * See class header comments for more information.
     * 
     * @param args The command arguments.
     * 
     * @see BatchImporterOptions
     */
    public static void main(String[] args)
    {
        BatchImporter importer = new BatchImporter();
        int rc = 0;

        try
        {
            importer.parse(args);
            if (importer._help)
            {
                HelpFormatter help = new HelpFormatter();

                // These options are accepted on the command line but hidden from the help output.
                final String[] exclusions = 
                {
                    BatchImporterOptions.OPTION_LOCALIZE,
                    BatchImporterOptions.OPTION_LOCALIZE_ALT,
                    BatchImporterOptions.OPTION_MULTILOCALE,
                    "debug",
                    "install",
                    "configProductID",
                    "configProductKey"
                };
                
                Options helpOptions = getHelpOptions(importer._options, exclusions);
                String usage = "ImportPackage -package packageFile -target folderPath [options...]"; //$NON-NLS-1$

                help.printHelp(usage,
                               RB.getStringResource("AbstractPromotionDriverOptions.Options.txt"),  //$NON-NLS-1$
                               helpOptions, 
                               null);
                return;
            }
            else
            {
                rc = importer.importPackage();
                System.out.println(RB.getStringResource("BatchImporter.ImportComplete.txt")); //$NON-NLS-1$
            }
        }
        catch (ParseException e)
        {
            System.err.println(RB.getStringResource("BatchImporter.InvalidOptions.log")); //$NON-NLS-1$
            System.err.println(e.getLocalizedMessage());
            rc = 8;
        }
        catch (Exception e)
        {
            String msg = Message.format(RB.getResources(),
                                        "BatchImporter.ImportFailed.fmt.txt", //$NON-NLS-1$ 
                                        e.getLocalizedMessage());
            System.err.println(msg);
            rc = 8;
        }
        finally
        {
            // Always true, because the importer is created before the try block. The return code
            // is ORed in here so warnings recorded by the importer reach the exit status.
            if (importer != null)
            {
                rc |= importer.getReturnCode();

                String logFileName = importer.getLogFileName();
                if (logFileName != null)
                {
                    System.out.println(Message.format(RB.getResources(),
                                                      "BatchImporter.ViewLog.fmt.txt", //$NON-NLS-1$
                                                      logFileName));
                }
            }
        }

        // The exit status carries the combined return code bits: 0 success, 4 warning, 8 error.
        System.exit(rc); 
    }

}
