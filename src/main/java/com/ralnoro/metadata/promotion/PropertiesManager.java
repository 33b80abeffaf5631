package com.ralnoro.metadata.promotion;

import com.ralnoro.storage.editableproperties.PropertyList;
import com.ralnoro.storage.editableproperties.PropertyMap;
import com.ralnoro.storage.editableproperties.SectionedPropertyList;
import com.ralnoro.storage.editableproperties.SectionedPropertyMap;
import com.ralnoro.text.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Class responsible for managing all properties files for a Promotion
 *  operation.  This includes the processing of properties required for
 *  localizing object names, specifying connection information, and
 *  identifying new and substitute objects to be used to replace existing
 *  objects that are not being imported into the target metadata repository.
 *
 *  @see com.ralnoro.storage.editableproperties.SectionedPropertyMap
 */
public class PropertiesManager
{
    /**
     * Default names of the properties files written into the package. Only the substitution name
     * is also read back from the package by readProperties; localizable properties are only ever
     * read from external files.
     */
    private static final String LOCALIZABLE_PROPERTIES_FILE = "LocalizedProperties.locprop";
    private static final String SUBSTITUTION_PROPERTIES_FILE = "SubstitutionProperties.subprop";

    private Log _log;
    private PromotionInterface _operation;

    /**
     * When true, readProperties also loads every locale-specific localizable file beside the
     * default one into _multiLocaleProperties, keyed by Locale.
     */
    private boolean _useMultiLocaleProperties = false;
    private SectionedPropertyMap _localizedPropertyMap = null;
    private SectionedPropertyList _localizedPropertyList;
    private Map _multiLocaleProperties = null;

    private SectionedPropertyMap _substitutionPropertyMap = null;
    private SectionedPropertyList _substitutionPropertyList;

    private boolean _processLocalizableProperties = false;
    /**
     * Substitution processing is on unless a caller turns it off, while localizable processing is
     * off by default.
     */
    private boolean _processSubstitutionProperties = true;
    private boolean _useDefaultLocalizableProperties = true;
    private boolean _useDefaultSubstitutionProperties = true;
    private String _substitutionPropertiesFileName = null;
    private String _localizablePropertiesDirName = null;
    private boolean _prompting = false;

    private ConnectionPropertiesHandler _connectionHandler = null;
    private SubstitutionPropertiesHandler _substitutionHandler = null;

    /**
     *  Standard constructor
     */
    public PropertiesManager(PromotionInterface operation)
    {
        _operation = operation;
        // The logger is taken once here, so operation must be non-null and must already have its
        // logger when this constructor runs.
        _log = _operation.getLogger();
    }

    /**
     *  Returns the Promotion operation
     */
    public PromotionInterface getPromotionOperation()
    {
        return _operation;
    }

    /**
     *  Indicates if substitution properties have been loaded.
     */
    protected boolean loadedSubstitutionProperties()
    {
        // A loaded substitution file that turned out empty still counts as loaded, since
        // readProperties sets an empty map when the package has no such file.
        return (_substitutionPropertyMap != null);
    }

    /**
     *  Clears any property lists used internally during export.
     */
    protected void clearPropertyLists()
    {
        // Dropping both lists makes the next initializePropertyLists build fresh lists, so the
        // package header section is written again.
        _localizedPropertyList = null;
        _substitutionPropertyList = null;
    }

    /**
     *  Reads connections defined in a substitution properties file.  This
     *  information is required to process substitutions properly.
     */
    protected void readConnections() throws MetadataPromotionException
    {
        // A no-op when no substitution file was read. That happens when substitution processing is
        // off or readProperties failed.
        if (_substitutionPropertyMap != null)
        {
            getConnectionHandler().readConnectionsFromPropertyList(_substitutionPropertyMap);
        }
    }

    /**
     *  Inspects the metadata defined in the package promotion content to compile
     *  a list of connection objects above the package boundary, along with attributes
     *  to aid in the proper identification of the objects.
     */
    protected void writeConnections() throws MetadataPromotionException
    {
        if (isProcessingSubstitutionProperties())
        {
            // The lists must exist before the handler writes into them; they are built lazily and
            // shared with exportSubstitutions.
            initializePropertyLists();
            getConnectionHandler().writeConnectionsToPropertyList(_substitutionPropertyList);
        }
    }

    /**
     *  Generates property files to assist the user in renaming and substituting
     *  objects.
     */
    protected void exportSubstitutions()
    {
        if (isProcessingLocalizableProperties() || isProcessingSubstitutionProperties())
        {
            initializePropertyLists();
            getSubstitutionHandler().exportSubstitutions(_localizedPropertyList, _substitutionPropertyList);
        }
    }

    /**
     *  Reads property files to determine substitutions.
     */
    protected int importSubstitutions()
    {
        int rc = 0;
        if (isProcessingLocalizableProperties() || isProcessingSubstitutionProperties())
        {
            // The maps may be null if readProperties found no file or was not run; the handler
            // receives them unchecked.
            rc = getSubstitutionHandler().importSubstitutions(_localizedPropertyMap, _substitutionPropertyMap, _multiLocaleProperties);
        }

        return rc;
    }

    /**
     *  Validates the substitutions for clients.
     */
    protected int validateSubstitutions()
    {
        int rc = 0;
        if (isProcessingSubstitutionProperties())
        {
            rc = getSubstitutionHandler().validateSubstitutions(_substitutionPropertyMap);
        }

        return rc;
    }

    /**
     *  Returns a map of substitutions where keys are <code>SubstitutionTypeInterface</code>
     *  instances and the associated values are <code>List</code> instances containing
     *  <code>Substitution</code> instances.
     *
     *  @exception MetadataPromotionException if unable to process the properties.
     */
    public Map getSubstitutions() throws MetadataPromotionException
    {
        // A map loaded earlier is ignored once substitution processing has been turned off.
        if ((_substitutionPropertyMap != null) && isProcessingSubstitutionProperties())
        {
            return getSubstitutionHandler().getRegisteredSubstitutions(_substitutionPropertyMap);
        }
        return null;
    }

    /**
     *  Adds the substitutions that have been added by clients.
     */
    protected void addCustomDefinedSubstitutions() throws MetadataPromotionException
    {
        getSubstitutionHandler().addCustomDefinedSubstitutions();
    }

    /**
     *  Returns a list of <code>Substitution</code> instances of the given type.
     *  If no substitutions of the indicated type are defined, an empty list is returned.
     *
     *  @param type An object which implements <code>SubstitutionTypeInterface</code>
     *              and identifies the type of substitutions desired.
     *
     *  @exception MetadataPromotionException if unable to process the properties.
     */
    public List getSubstitutions(SubstitutionTypeInterface type) throws MetadataPromotionException
    {
        List values = null;
        Map substitutionMap = getSubstitutions();
        if (substitutionMap != null)
        {
            values = (List)substitutionMap.get(type);
        }
        // A fresh empty list is returned rather than null, so callers can iterate without
        // checking.
        return (values == null ? new ArrayList() : values);
    }

    /**
     *  Defines a substitution property for the given <code>ImportItemInterface</code>
     *  instance.
     *
     *  @param importItem The <code>ImportItemInterface</code> instance being modified.
     *  @param propertyName The name of the new property to be added to the properties file.
     *  @param propertyValue The value of the new property to be added to the properties file.
     */
    public void createSubstitutionProperty(ImportItemInterface importItem, String propertyName, String propertyValue)
    {
        if (isProcessingSubstitutionProperties() && (_substitutionPropertyMap != null))
        {
            getSubstitutionHandler().createSubstitutionProperty(_substitutionPropertyMap,
                                                                importItem,
                                                                propertyName,
                                                                propertyValue);
        }
    }

    /**
     *  Returns the value of a property for the given <code>ImportItemInterface</code>
     *  instance.
     *
     *  @param importItem The <code>ImportItemInterface</code> instance.
     *  @param propertyName The name of the property.
     */
    public String getSubstitutionPropertyValue(ImportItemInterface importItem, String propertyName)
    {
        if (isProcessingSubstitutionProperties() && (_substitutionPropertyMap != null))
        {
            return getSubstitutionHandler().getSubstitutionPropertyValue(_substitutionPropertyMap,
                                                                         importItem,
                                                                         propertyName);
        }
        return null;
    }

    /**
     *  Removes a substitution property for the given <code>ImportItemInterface</code>
     *  instance.
     *
     *  @param importItem The <code>ImportItemInterface</code> instance being modified.
     *  @param propertyName The name of the property to be removed.
     */
    public void removeSubstitutionProperty(ImportItemInterface importItem, String propertyName)
    {
        if (isProcessingSubstitutionProperties() && (_substitutionPropertyMap != null))
        {
            getSubstitutionHandler().removeSubstitutionProperty(_substitutionPropertyMap,
                                                                importItem,
                                                                propertyName);
        }
    }

    /**
     *  Applies any renaming rules found in the localizable properties to the given list
     *  of import items.
     *
     *  @param importItems A list of import items.
     */
    protected void renameImportItems(List importItems)
    {
        if (isProcessingLocalizableProperties() && (_localizedPropertyMap != null))
        {
            getSubstitutionHandler().applyNameLocalizationChanges(_localizedPropertyMap, importItems);
        }
    }

    /**
     *  Specifies whether or not localizable properties should be processed for the current
     *  Promotion operation.
     *
     *  @param process An indication of whether or not to process localizable properties.
     *  @param externalPropFile An indication of whether or not to use an external properties file
     *                          instead of the default package properties file.
     */
    public void setProcessLocalizableProperties(boolean process, boolean externalPropFile)
    {
        _processLocalizableProperties = process;
        // The flag is stored inverted. Passing externalPropFile=false means localizable properties
        // are only written into the package and never read, since readProperties skips them in
        // that case.
        _useDefaultLocalizableProperties = !externalPropFile;
    }

    /**
     *  Indicates whether or not localizable properties should be processed for the current
     *  Promotion operation.
     */
    public boolean isProcessingLocalizableProperties()
    {
        return _processLocalizableProperties;
    }

    /**
     *  Specifies whether or not substitution properties should be processed for the current
     *  Promotion operation.
     *
     *  @param process An indication of whether or not to process substitution properties.
     *  @param externalPropFile An indication of whether or not to use an external properties file
     *                          instead of the default package properties file.
     */
    public void setProcessSubstitutionProperties(boolean process, boolean externalPropFile)
    {
        _processSubstitutionProperties = process;
        _useDefaultSubstitutionProperties = !externalPropFile;
    }

    /**
     *  Indicates whether or not substitution properties should be processed for the current
     *  Promotion operation.
     */
    public boolean isProcessingSubstitutionProperties()
    {
        return _processSubstitutionProperties;
    }

    /**
     *  Specifies the name of a user-defined substitution file, when one is to be used.
     */
    protected void setUserDefinedSubstitutionFile(String filename)
    {
        _substitutionPropertiesFileName = filename;
    }

    /**
     *  Specifies the name of a directory containing one or more user-defined, non-default
     *  localizable properties file.
     */
    protected void setUserDefinedLocalizablePropertiesDirectory(String filename)
    {
        _localizablePropertiesDirName = filename;
    }

    /**
     *  Specifies whether or not to use multi-locale localizable properties.
     *
     *  @param flag A flag indicating whether or not to use multi-locale localizable properties.
     */
    public void setUseMultiLocaleProperties(boolean flag)
    {
        // Switching this off discards any locale maps already loaded. Switching it on starts a new
        // empty map, so call it before readProperties, not after.
        _useMultiLocaleProperties = flag;
        if (flag)
        {
            _multiLocaleProperties = new HashMap();
        }
        else
        {
            _multiLocaleProperties = null;
        }
    }

    /**
     *  Specifies whether or not to prompt for substitutions.
     *
     *  @param prompt A flag indicating whether or not to prompt for substitutions.
     */
    public void setPromptForSubstitutions(boolean prompt)
    {
        _prompting = prompt;
    }

    /**
     *  Indicates whether or not to prompt for substitutions for clients.
     */
    public boolean isPromptingForSubstitutions()
    {
        return _prompting;
    }

    /**
     *  Returns a <code>PropertyMap</code> instance containing the localizable
     *  properties relevant to the given promotion item.
     *
     *  @param promotionItem The promotion item associated with the properties to be returned.
     */
    public PropertyMap getLocalizablePropertyMap(PromotionItemInterface promotionItem)
    {
        return getPropertyMap(_localizedPropertyMap, promotionItem);
    }

    /**
     *  Returns a <code>PropertyMap</code> instance containing the substitution
     *  properties relevant to the given promotion item.
     *
     *  @param promotionItem The promotion item associated with the properties to be returned.
     */
    public PropertyMap getSubstitutionPropertyMap(PromotionItemInterface promotionItem)
    {
        return getPropertyMap(_substitutionPropertyMap, promotionItem);
    }

    /**
     *  Returns a <code>PropertyMap</code> based on the name of the promotion item and
     *  the given <code>SectionedPropertyMap</code>.
     */
    private PropertyMap getPropertyMap(SectionedPropertyMap sectionedMap,
                                       PromotionItemInterface promotionItem)
    {
        // Returns null when there is no map, no item, no sections, or no section matching the
        // item's path.
        if ((sectionedMap != null) && (promotionItem != null))
        {
            Collection sections = sectionedMap.getSections();
            if (sections.size() > 0)
            {
                String name;
                // Import items are looked up by their original name, so a section still matches
                // after the item has been renamed.
                if (promotionItem instanceof ImportItemInterface)
                {
                    name = ((ImportItemInterface)promotionItem).getOriginalName();
                }
                else
                {
                    name = promotionItem.getName();
                }
                // The section name is the item's source path joined with its name and public type.
                // It must match the path format written by the export side.
                String objectPath = BIPTreeUtil.pathToString(promotionItem.getSourcePath(),
                                                             name,
                                                             promotionItem.getTypeInterface().getPublicType());
                return sectionedMap.getSection(objectPath);
            }
        }
        return null;
    }

    /**
     *  Reads the localizable properties files from the file system and the
     *  substitution properties file from the package or from the file system.
     *
     *  @return An indication of whether or not any issues were encountered.
     */
    protected int readProperties()
    {
        int rc = 0;

        // Localizable properties are only read from external files
        if (isProcessingLocalizableProperties() && !_useDefaultLocalizableProperties)
        {
            // Load localizable properties from the file system.
            _log.info(RB.getStringResource("PropertiesManager.LoadingLocalizableProperties.txt"));

            File localizablePropertiesFile = null;
            if (_localizablePropertiesDirName != null)
            {
                // Get properties directory and base file locator from the package name
                String packageName = _operation.getPackageFile().getName();
                // Strips the ".spk" suffix so the base name can take the ".locprop" extension
                // instead. For example, "Sales.spk" gives "Sales".
                if (packageName.endsWith(".spk"))
                {
                    packageName = packageName.substring(0, packageName.length() - 4);
                }
                localizablePropertiesFile = PromotionUtil.createPromotionFile(packageName, _localizablePropertiesDirName, ".locprop");
            }
            else
            {
                localizablePropertiesFile = PromotionUtil.createPromotionFile(null, ".locprop", _operation.getPackageFile().getPath(), false);
            }

            if (localizablePropertiesFile != null)
            {
                // Get the base name for the localizable properties file to be loaded.
                File localeDir = localizablePropertiesFile.getParentFile();
                String baseName = localizablePropertiesFile.getName();
                if (baseName.endsWith(".locprop"))
                {
                    // Eight characters is the length of ".locprop". For example, "Sales.locprop"
                    // gives the base name "Sales".
                    baseName = baseName.substring(0, baseName.length() - 8);
                }

                // Read the default localizable properties map.
                String defaultPropFilename = null;
                List propFiles = new ArrayList();

                // Construct the appropriate file names, starting with the most specific
                // and ending with the default file.
                File propFile;
                // Candidate files are tried from most to least specific. For locale en_US that is
                // base_en_US.locprop, then base_en.locprop, then the bare base.locprop.
                Locale locale = Locale.getDefault();
                if (locale.getLanguage().length() > 0)
                {
                    if (locale.getCountry().length() > 0)
                    {
                        String propFilename = new StringBuffer().append(baseName).append("_").append(locale.getLanguage()).append("_").append(locale.getCountry()).append(".locprop").toString();
                        File propFile1 = new File(localeDir, propFilename);
                        propFiles.add(propFile1);
                    }

                    String propFilename = new StringBuffer().append(baseName).append("_").append(locale.getLanguage()).append(".locprop").toString();
                    File propFile1 = new File(localeDir, propFilename);
                    propFiles.add(propFile1);
                }
                {
                    String propFilename = new StringBuffer().append(baseName).append(".locprop").toString();
                    propFile = new File(localeDir, propFilename);
                    propFiles.add(propFile);
                }

                Reader rdr = null;
                _localizedPropertyMap = null;

                // The first candidate that opens wins. A missing file moves on to the next
                // candidate, but any other read error stops the search and leaves rc with bit 4
                // set.
                for (Iterator iter = propFiles.iterator(); iter.hasNext(); )
                {
                    propFile = (File)iter.next();
                    try
                    {
                        // Localizable files are always read and written as US-ASCII, so non-ASCII
                        // text must be escaped inside the file.
                        rdr = new InputStreamReader(new FileInputStream(propFile), Charset.forName("US-ASCII"));
                        _localizedPropertyMap = new SectionedPropertyMap();
                        _localizedPropertyMap.load(rdr);
                        rdr.close();

                        // This name is remembered so the multi-locale scan below does not load the
                        // same file a second time.
                        defaultPropFilename = propFile.getName();

                        _log.info(Message.format(RB.getResources(),
                                                 "PropertiesManager.LoadLocalizableProperties.fmt.txt",
                                                 propFile.getPath()));

                        rc |= validatePackageProperties(_localizedPropertyMap, defaultPropFilename);
                        break;
                    }
                    catch (FileNotFoundException e)
                    {
                        continue;
                    }
                    catch (IOException e)
                    {
                        _localizedPropertyMap = null;
                        _log.warn(Message.format(RB.getResources(),
                                                 "PropertiesManager.FileReadError.fmt.txt",
                                                 propFile.getName()));
                        // Return codes are combined with bitwise OR, so 4 marks a warning that any
                        // later step cannot clear.
                        rc |= 4;
                        break;
                    }
                    catch (SecurityException e)
                    {
                        _log.warn(Message.format(RB.getResources(),
                                                 "PropertiesManager.FileReadError.fmt.txt",
                                                 propFile.getName()));
                        rc |= 4;
                        break;
                    }
                }

                if (_localizedPropertyMap == null)
                {
                    _log.info(Message.format(RB.getResources(),
                                             "PropertiesManager.NoLocalizableProperties.txt",
                                             Locale.getDefault().toString()));
                }

                // This scan only happens when a default localizable file path could be resolved,
                // because it sits inside that branch.
                if (_useMultiLocaleProperties)
                {
                    // Load all locale properties from the same directory .
                    String[] files = localeDir.list();
                    // Matches base_ll.locprop or base_ll_CC.locprop, where each code is exactly
                    // two letters. For base "Sales", "Sales_fr_CA.locprop" matches with group 1 as
                    // "fr" and group 3 as "CA". The \Q...\E quoting makes dots or other regex
                    // characters in the base name match literally.
                    Pattern pattern = Pattern.compile(new StringBuffer().append("\\Q").append(baseName).append("\\E").append("_(\\p{Alpha}{2})(_(\\p{Alpha}{2}))?").append("\\Q").append(".locprop").append("\\E").toString());

                    for (int i = 0; i < files.length; i++)
                    {
                        // Skip the file already loaded for the default locale.
                        if ((defaultPropFilename != null) && files[i].equalsIgnoreCase(defaultPropFilename))
                        {
                            continue;
                        }

                        Matcher m = pattern.matcher(files[i]);
                        if (m.matches())
                        {
                            // Get the locale
                            String language = (m.group(1)).toLowerCase();
                            String country = m.group(3);
                            Locale fileLocale;

                            if (country == null)
                            {
                                fileLocale = new Locale(language);
                            }
                            else
                            {
                                fileLocale = new Locale(language, country.toUpperCase());
                            }

                            if (fileLocale == null)
                            {
                                break;
                            }

                            try
                            {
                                // Read the locale map.
                                propFile = new File(localeDir, files[i]);
                                rdr = new InputStreamReader(new FileInputStream(propFile), Charset.forName("US-ASCII"));
                                SectionedPropertyMap localeMap = new SectionedPropertyMap();
                                localeMap.load(rdr);
                                rdr.close();
                                // A later file whose normalised locale equals an earlier one
                                // replaces it in the map.
                                _multiLocaleProperties.put(fileLocale, localeMap);

                                _log.info(Message.format(RB.getResources(),
                                                         "PropertiesManager.LoadLocalizableProperties.fmt.txt",
                                                         propFile.getPath()));

                                rc |= validatePackageProperties(localeMap, files[i]);
                            }
                            catch (IOException e)
                            {
                                _log.warn(Message.format(RB.getResources(),
                                                         "PropertiesManager.FileReadError.fmt.txt",
                                                         files[i]));
                                rc |= 4;
                                // The first unreadable locale file stops the scan, so files listed
                                // after it are not loaded.
                                break;
                            }
                            catch (SecurityException e)
                            {
                                _log.warn(Message.format(RB.getResources(),
                                                         "PropertiesManager.FileReadError.fmt.txt",
                                                         files[i]));
                                rc |= 4;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Load the substitution properties, either from the package or from
        // an external properties file.
        if (isProcessingSubstitutionProperties())
        {
            _log.info(RB.getStringResource("PropertiesManager.LoadingSubstitutionProperties.txt"));
            // The handler's state is reset before each load so that substitutions from an earlier
            // read do not survive.
            getSubstitutionHandler().reInitialize();
            _substitutionPropertyMap = null;
            Reader rdr = null;
            File substitutionPropertiesFile = null;
            boolean loadedFromPackage = false;

            if (_useDefaultSubstitutionProperties)
            {
                try
                {
                    // The package copy is extracted to a temporary file. That file is deleted in
                    // the finally block below.
                    substitutionPropertiesFile = _operation.getContentHandler().getFileFromPackage(SUBSTITUTION_PROPERTIES_FILE);
                    loadedFromPackage = true;
                }
                catch (Exception e)
                {
                    _log.debug("Unable to load subsititution properties file from package");
                    // Even on failure the source is still treated as the package, so a null file
                    // leads to an empty map instead of a warning.
                    loadedFromPackage = true;
                }
            }
            else if (_substitutionPropertiesFileName != null)
            {
                substitutionPropertiesFile = PromotionUtil.createPromotionFile(_substitutionPropertiesFileName,
                                                                               ".subprop",
                                                                               _operation.getPackageFile().getPath(),
                                                                               false);
            }
            else
            {
                substitutionPropertiesFile = PromotionUtil.createPromotionFile(null,
                                                                               ".subprop",
                                                                               _operation.getPackageFile().getPath(),
                                                                               false);
            }

            if (substitutionPropertiesFile != null)
            {
                try
                {
                    // If loading SectionedPropertyMap
                    if (loadedFromPackage)
                    {
                        // Package copies are read as US-ASCII, but external files use the platform
                        // default charset. This matches writeProperties, which saves external
                        // substitution files in the default charset.
                        rdr = new InputStreamReader(new FileInputStream(substitutionPropertiesFile), Charset.forName("US-ASCII"));
                    }
                    else
                    {
                        rdr = new FileReader(substitutionPropertiesFile);
                    }

                    _substitutionPropertyMap = new SectionedPropertyMap();
                    _substitutionPropertyMap.load(rdr);
                    rdr.close();

                    if (loadedFromPackage)
                    {
                        _log.info(RB.getStringResource("PropertiesManager.LoadSubstitutionPropertiesFromPackage.txt"));
                    }
                    else
                    {
                        _log.info(Message.format(RB.getResources(),
                                                 "PropertiesManager.LoadSubstitutionProperties.fmt.txt",
                                                 substitutionPropertiesFile.getPath()));
                    }

                    // A substitution file whose PackageUUID differs from the current package's is
                    // still kept, but rc gets a warning bit.
                    rc |= validatePackageProperties(_substitutionPropertyMap, substitutionPropertiesFile.getName());
                }
                catch (FileNotFoundException e)
                {
                    _log.warn(Message.format(RB.getResources(),
                                             "ImportHandler.FileNotFound.fmt.txt",
                                             substitutionPropertiesFile.toString()));
                    rc |= 4;
                }
                catch (SecurityException e) {
                    _log.warn(Message.format(RB.getResources(),
                                             "PropertiesManager.FileReadError.txt",
                                             substitutionPropertiesFile.toString()));
                    rc |= 4;
                }
                catch (Exception e)
                {
                    // Only this catch discards the map. After FileNotFoundException or
                    // SecurityException the map is still null anyway, because it is created after
                    // the reader opens.
                    _substitutionPropertyMap = null;
                    _log.warn(Message.format(RB.getResources(),
                                             "PropertiesManager.FileReadError.txt",
                                             substitutionPropertiesFile.toString()));
                    rc |= 4;
                }
                finally
                {
                    // Delete the output file if it was extracted from a package.
                    if (loadedFromPackage && (substitutionPropertiesFile != null))
                    {
                        substitutionPropertiesFile.delete();
                    }
                }
            }
            else if (loadedFromPackage)
            {
                // No properties file in the package, so use an empty property map
                _substitutionPropertyMap = new SectionedPropertyMap();
            }

            if (_substitutionPropertyMap == null)
            {
                _log.warn(RB.getStringResource("PropertiesManager.NoSubstitutionProperties.txt"));
                rc |= 4;
            }
        }

        return rc;
    }

    /**
     *  Validates a SectionedPropertyMap against the current properties file.
     *
     *  @param loadedProperties The SectionedPropertyMap being validated.
     *  @param filename The file containing the properties.
     */
    private int validatePackageProperties(SectionedPropertyMap loadedProperties, String filename)
    {
        int rc = 0;
        PromotionPropertiesFile packageProperties = _operation.getPropertiesFile();
        // Package attributes live in the unnamed section "", which is the one
        // initializePropertyLists writes first.
        PropertyMap map = loadedProperties.getSection("");

        if ((packageProperties != null) && (map != null))
        {
            // Look for UUID
            if (packageProperties.containsKey("PackageUUID")
                && map.containsProperty("PackageUUID")
                && !packageProperties.getProperty("PackageUUID").equals(map.getProperty("PackageUUID")))
            {
                _log.warn(Message.format(RB.getResources(),
                                         "PropertiesManager.UUIDMismatch.fmt.txt",
                                         filename));
                rc = 4;
            }
        }

        return rc;
    }

    /**
     *  Writes properties files used by clients to the expanded structure.
     */
    protected void writeProperties() throws IOException
    {
        // Write localizable properties
        if (isProcessingLocalizableProperties() && (_localizedPropertyList != null))
        {
            _log.info(RB.getStringResource("PropertiesManager.GeneratingLocalizableProperties.txt"));

            // With an external file the list is written both to that file and into the package.
            if (!_useDefaultLocalizableProperties)
            {
                File localizablePropertiesFile = getExternalLocalizablePropertiesFile();
                OutputStream os = new FileOutputStream(localizablePropertiesFile);
                _localizedPropertyList.save(os, Charset.forName("US-ASCII"));
                os.close();
                _log.info(Message.format(RB.getResources(),
                                         "PropertiesManager.CreatedLocalizableProperties.fmt.txt",
                                         localizablePropertiesFile.toString()));
            }

            addPropertiesFileToPackage(LOCALIZABLE_PROPERTIES_FILE, _localizedPropertyList);
        }

        if (isProcessingSubstitutionProperties() && (_substitutionPropertyList != null))
        {
            _log.info(RB.getStringResource("PropertiesManager.GeneratingSubstitutionProperties.txt"));

            if (!_useDefaultSubstitutionProperties)
            {
                File substitutionPropertiesFile = getExternalSubstitutionPropertiesFile();
                OutputStream os = new FileOutputStream(substitutionPropertiesFile);
                // External substitution files use the platform default charset, while the copy in
                // the package is always US-ASCII.
                _substitutionPropertyList.save(os, Charset.defaultCharset());
                os.close();
                _log.info(Message.format(RB.getResources(),
                                         "PropertiesManager.CreatedSubstitutionProperties.fmt.txt",
                                         substitutionPropertiesFile.toString()));
            }

            addPropertiesFileToPackage(SUBSTITUTION_PROPERTIES_FILE, _substitutionPropertyList);
        }
    }

    /**
     *  Adds the indicated property list to the package.
     */
    private void addPropertiesFileToPackage(String fileName, SectionedPropertyList propertyList) throws IOException
    {
        ContentHandlerInterface contentHandler = _operation.getContentHandler();
        File connectionsFile = contentHandler.createFile(fileName);
        // The file is created in the expanded content and marked for removal once the package is
        // published.
        contentHandler.deleteFileOnPublish(connectionsFile);
        OutputStream os = new FileOutputStream(connectionsFile);
        propertyList.save(os, Charset.forName("US-ASCII"));
        os.close();
        contentHandler.addFileToPackage(connectionsFile, 1);

        if (_log.isDebugEnabled())
        {
            _log.debug(new StringBuffer().append("Adding properties file to package: ").append(fileName).toString());
        }
    }

    /**
     *  Returns the handler used to process and update connection definitions
     *  in the substitution properties file.
     */
    private ConnectionPropertiesHandler getConnectionHandler()
    {
        if (_connectionHandler == null)
        {
            _connectionHandler = new ConnectionPropertiesHandler(this);
        }
        return _connectionHandler;
    }

    /**
     *  Returns the handler responsible for processing substitution properties
     */
    private SubstitutionPropertiesHandler getSubstitutionHandler()
    {
        if (_substitutionHandler == null)
        {
            _substitutionHandler = new SubstitutionPropertiesHandler(this);
        }
        return _substitutionHandler;
    }

    /**
     *  Performs the initialization necessary for generating the property files
     *  used to guide clients through the renaming and substitution process.
     */
    private void initializePropertyLists()
    {
        // Each list is built only if missing, so an existing list keeps what earlier steps added
        // to it.
        if ((_localizedPropertyList == null) || (_substitutionPropertyList == null))
        {
            if (_localizedPropertyList == null)
            {
                // Get the attributes of the package
                PropertyList packagePropertyList = getPackageProperties();

                // Initialize and populate the package comment and attributes into an empty list
                _localizedPropertyList = new SectionedPropertyList("SAS package localizable properties");
                _localizedPropertyList.addSection("", packagePropertyList);
            }

            if (_substitutionPropertyList == null)
            {
                // Get the attributes of the package
                PropertyList packagePropertyList = getPackageProperties();

                // Initialize and populate the package comment and attributes into an empty list
                _substitutionPropertyList = new SectionedPropertyList(RB.getStringResource("PropertiesManager.SubstitutionPropertiesComment.txt"));
                SubstitutionPropertiesHandler.generateInstructions(packagePropertyList);
                _substitutionPropertyList.addSection("", packagePropertyList);
            }
        }
    }

    /**
     *  Returns a property list containing the package attributes which identify
     *  the content being imported.
     */
    private PropertyList getPackageProperties()
    {
        // Get the attributes of the package
        PropertyList packagePropertyList = new PropertyList();
        PromotionPropertiesFile properties = _operation.getPropertiesFile();
        if (properties != null)
        {
            // Only these keys are copied, and only those present. Any missing key is simply left
            // out of the header section.
            String[] keys = {"PackageFile",
                             "PackageUUID",
                             "ExportTime"};

            for (int i = 0; i < keys.length; i++)
            {
                if (properties.containsKey(keys[i]))
                {
                    packagePropertyList.addProperty(keys[i], properties.getProperty(keys[i]));
                }
            }
        }
        return packagePropertyList;
    }

    /**
     *  Returns the external <code>File</code> where localizable properties
     *  are written.
     */
    private File getExternalLocalizablePropertiesFile()
    {
        return PromotionUtil.createPromotionFile(null,
                                                 ".locprop",
                                                 _operation.getPackageFile().getPath(),
                                                 false);
    }

    /**
     *  Returns the external <code>File</code> where substitution properties
     *  are written.
     */
    private File getExternalSubstitutionPropertiesFile()
    {
        return PromotionUtil.createPromotionFile(null,
                                                 ".subprop",
                                                 _operation.getPackageFile().getPath(),
                                                 false);
    }
}
