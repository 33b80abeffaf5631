package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.ServiceNotAvailableException;
import com.ralnoro.services.discovery.ServiceTemplate;
import com.ralnoro.services.information.ChildServerInterface;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.logging.LoggerInterface;
import com.ralnoro.services.logging.LoggingServiceInterface;
import com.ralnoro.services.util.ProcessStatus;
import com.ralnoro.services.util.UpgradeInterface;
import com.ralnoro.text.Message;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Upgrade manager used to apply upgrade rules on metadata for previous versions of
 * sas9 to sas9.2.
 */

class UpgradeManager
{

    private static final String TAG_UPGRADE = "Upgrade"; //$NON-NLS-1$

    private static final String ATTRIBUTE_PUBLIC_TYPE = "PublicType"; //$NON-NLS-1$

    private static final String ATTRIBUTE_USAGE_VERSION = "UsageVersion"; //$NON-NLS-1$

    private static final String ATTRIBUTE_CONECTIONPOINT_METADATATYPE = "ConnectionPointMetadataType"; //$NON-NLS-1$

    private static final String ATTRIBUTE_PREVIOUS_METADATA = "PreviousMetadataType"; //$NON-NLS-1$

    private static final String ATTRIBUTE_PREVIOUS_PUBLIC = "PreviousPublicType"; //$NON-NLS-1$

    private static final String ATTRIBUTE_CUSTOM_UPGRADE = "RequiresCustomUpgrade"; //$NON-NLS-1$

    private static final String ATTRIBUTE_IS_UPGRADEABLE = "IsUpgradeable"; //$NON-NLS-1$

    private static final String ATTRIBUTE_VALUE_TRUE = "true"; //$NON-NLS-1$

    private static final String UPGRADE_TEMPLATE = "<Templates><PrimaryType Name=\"\" PublicType=\"\" UsageVersion=\"\"/></Templates>"; //$NON-NLS-1$
    private static UpgradeManager _instance = null;

    private Map _rulesMap;

    private boolean _initialized = false;

    private UpgradeManager()
    {
        _rulesMap = new LinkedHashMap();
    }

    /**
     * Retrieves the singleton instance of the upgrade manager.
     * 
     * @return The singleton <code>UpgradeManager</code> instance.
     */
    public static synchronized UpgradeManager getInstance()
    {
        if (_instance == null)
            _instance = new UpgradeManager();

        return _instance;
    }

    /**
     * Returns a metadata type associated with the import item in the given
     * ImportOperationInterface instance.
     * 
     * @param importItem the item that contains the associated type.
     * @param operation the operation instance used to retrieve the associated
     * metadata.
     * @return a metadata type associated with the import item in the given
     * import operation instance. If no mapping was found, the original
     * metadataType will be returned.
     * @throws MetadataPromotionException if an error occurs during the
     * retrieving or mapping the metadata type.
     */
    public String getMetadataType(ImportItemInterface importItem,
            ImportOperationInterface operation) throws MetadataPromotionException
    {
        // Rules apply only to packages written before version 9200, and newer packages always keep
        // the item's own metadata type. The first rule whose public type matches wins, in the
        // order the rules file lists them.
        if (operation.getPackageFileVersion() < PromotionUtil.SERVER_VERSION_920)
        {
            initialize();
            String publicType = importItem.getTypeInterface().getPublicType();
            // A missing or empty public type returns null rather than falling back to the item's
            // metadata type.
            if ((publicType == null) || (publicType.length() == 0))
                return null;

            Iterator iter = _rulesMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                UpgradeRule rule = (UpgradeRule) entry.getValue();
                if (publicType.equals(rule.getPublicType()))
                {
                    String previousType = rule.getPreviousMetadataType();

                    return (previousType != null ? previousType : importItem.getTypeInterface().getMetadataType());
                }
            }
        }

        return importItem.getTypeInterface().getMetadataType();
    }

    /**
     * Returns the current public type for the given public type name.
     * 
     * @param oldTypeName the public type name, current or previous.
     * @return the current public type corresponding to the given name. If no
     * mapping was found, a null String will be returned.
     * @throws MetadataPromotionException if an error occurs during the
     * retrieving or mapping the public type.
     */
    public String getCurrentPublicType(String oldTypeName)
            throws MetadataPromotionException
    {
        initialize();

        if ((oldTypeName == null) || (oldTypeName.length() == 0))
            return null;

        // A rule matches when the name equals either its current public type or its previous
        // public type. The current name is returned in both cases, and a name that matches no rule
        // returns null.
        Iterator iter = _rulesMap.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            UpgradeRule rule = (UpgradeRule) entry.getValue();
            if (oldTypeName.equals(rule.getPublicType()))
            { // newest version, we don't have to do anything
                return oldTypeName;
            }
            String previousType = rule.getPreviousPublicType();
            if (previousType != null)
            {
                if (oldTypeName.equals(previousType))
                { // match: return the new version
                    return rule.getPublicType();
                }
            }
        }

        // no match
        return null;

    }

    /**
     * Returns the public type associated with the metadata type.
     * 
     * @param metadataType the metadata type.
     * @return the public type associated with the metadata type or null if
     * no rule was found.
     * @throws MetadataPromotionException if an error occurs while retrieving
     * the public type.
     */
    protected String getPublicTypeFromMetadataType(String metadataType)
            throws MetadataPromotionException
    {
        initialize();
        if ((metadataType == null) || (metadataType.length() == 0))
            return null;

        Iterator iter = _rulesMap.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            UpgradeRule rule = (UpgradeRule) entry.getValue();
            // This matches on the connection point metadata type only. Rules without that
            // attribute are never returned from here.
            if (metadataType.equals(rule.getConnectionPointMetadataType()))
                return rule.getPublicType();
        }

        return null;
    }

    /**
     * Upgrades all the objects in the given map.
     * 
     * @param importItems a list of import item values indexed by the public
     * type.
     * @param operation the operation instance responsible for returning the
     * corresponding metadata.
     * @return the return code.
     * @throws MetadataPromotionException if an error occurs while upgrading the
     * objects.
     */
    public int upgradeObjects(Map importItems,
            ImportOperationInterface operation) throws MetadataPromotionException
    {
        initialize();

        int rc = 0;
        ChildServerInterface childTransaction = null;
        ProcessStatus globalStatus = null;
        boolean bStatusLogged = false;

        try
        {
            int objectCount = 0;
            ServerInterface parentServer = operation.getServer();

            globalStatus = new ProcessStatus(getDefaultLogger(operation),
                    RB
                            .getStringResource("UpgradeManager.UpgradeProcessName.txt")); //$NON-NLS-1$
            ProcessStatus.setGlobalStatus(globalStatus);

            // Rules are visited in the file's order, not the order of the import map, so items of
            // one public type are all upgraded before the next type.
            Iterator iter = _rulesMap.keySet().iterator();
            while (iter.hasNext())
            {
                String publicType = (String) iter.next();
                // Types in the import map without a rule are skipped. So are types whose rule
                // marks them not upgradeable, and types the operation has no transportable type
                // for.
                if (importItems.containsKey(publicType))
                {
                    UpgradeRule rule = (UpgradeRule) _rulesMap.get(publicType);
                    if ((rule != null) && rule.isUpgradeable())
                    {
                        List objects = (List) importItems.get(publicType);
                        TransportableTypeInterface type = operation.getTransportableType(publicType);
                        if (type != null)
                        {
                            Iterator objectIter = objects.iterator();
                            while (objectIter.hasNext())
                            {
                                ++objectCount;
                                // One child transaction is reused for a batch of objects and then
                                // replaced. objectCount resets to 0 on each switch, so the first
                                // transaction covers 26 objects and each later one covers 26 as
                                // well: 25 counted after the reset plus the one that triggers it.
                                if (childTransaction == null)
                                {
                                    // The cast assumes the operation's server is an OMIServer; any
                                    // other server fails here with a ClassCastException. That
                                    // exception is wrapped by the catch below.
                                    childTransaction = ((OMIServer) parentServer).newChild(true);
                                }
                                else if (objectCount > 25)
                                { // dispose and create a new one
                                    childTransaction.destroy();
                                    childTransaction = ((OMIServer) parentServer).newChild(true);
                                    objectCount = 0;
                                }

                                ImportItemInterface importItem = (ImportItemInterface) objectIter.next();
                                // Return codes are OR-ed together, so one failed object (8) leaves
                                // bit 8 set even when the others succeed.
                                rc |= upgradeObject(importItem, childTransaction, operation, rule);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // The status is logged here before rethrowing. bStatusLogged stops the finally block
            // from logging it a second time.
            if (globalStatus != null)
            {
                bStatusLogged = true;
                globalStatus.logStatus();
            }
            throw new MetadataPromotionException(e);
        }
        finally
        {
            // Errors while destroying the last child transaction are ignored, so they cannot hide
            // the exception or the return code.
            if (childTransaction != null)
            {
                try
                {
                    childTransaction.destroy();
                }
                catch (Exception ignore)
                {
                    // ignore error
                }
            }
            if (globalStatus != null)
            {
                // Warnings take precedence: when the status has both warnings and errors, only 4
                // is added here. Bit 8 can still come from a failed object.
                if (globalStatus.hasWarnings())
                    rc |= 4;
                else if (globalStatus.hasErrors())
                    rc |= 8;

                if (bStatusLogged == false)
                {
                    globalStatus.logStatus();
                    bStatusLogged = true;
                }

                // The global status is cleared on every path, including failures, so a later run
                // does not inherit it.
                ProcessStatus.clearGlobalStatus(); // get rid of global process
                                                   // status
            }
        }
        return rc;
    }

    static Class loggingServiceInterfaceClass;

    private LoggerInterface getDefaultLogger(ImportOperationInterface operation)
    {
        String sContext = "com.ralnoro.metadata.promotion"; //$NON-NLS-1$

        LoggerInterface m_log = null;
        LoggingServiceInterface logService = null;

        try
        {
            // The interface class is resolved lazily and cached in the static field. A missing
            // class surfaces as NoClassDefFoundError from classForName.
            logService = (LoggingServiceInterface) DiscoveryService.defaultInstance().findService(
                    new ServiceTemplate(
                            new Class[]
                            { loggingServiceInterfaceClass == null ? (loggingServiceInterfaceClass = classForName("com.ralnoro.services.logging.LoggingServiceInterface")) : loggingServiceInterfaceClass }, //$NON-NLS-1$
                            null));
            if (logService != null)
            {
                m_log = logService.getLogger(sContext, operation.getSessionContext());
            }

            // A null logger is still returned when lookup fails. The ProcessStatus then receives
            // null as its logger.
            if (m_log == null)
            {
                Log.getInstance(sContext).error("Error getting logger for context: " + sContext); //$NON-NLS-1$
            }
        }
        catch (ServiceNotAvailableException seae)
        {
            Log.getInstance(sContext).error("Error getting logger for context: " + sContext); //$NON-NLS-1$
        }
        catch (ServiceException se)
        {
            Log.getInstance(sContext).error(se.getLocalizedMessage(), se);
        }
        catch (java.rmi.RemoteException re)
        {
            Log.getInstance(sContext).error(re.getLocalizedMessage(), re);
        }

        return m_log;
    }

    /**
     * Upgrades the given object in the repository.
     * 
     * @param importItem the import item to upgrade.
     * @param server the OMIServer associated to the given import operation.
     * @param operation the import operation.
     * @param rule the upgrade rule for the object.
     * @return the return code.
     */
    private int upgradeObject(ImportItemInterface importItem,
            ServerInterface server, ImportOperationInterface operation,
            UpgradeRule rule)
    {
        int rc = 0;
        // Items with import state 0 and items without a target ID are left untouched and count as
        // success.
        if (importItem.getImportState() == ImportItemInterface.STATE_OFF)
            return rc;

        MdFactory factory = null;
        MdObjectStore store = null;
        // Inside a child transaction, the factory and store come from that transaction, so reads
        // and writes stay within it.
        if (server instanceof OMIServer)
        {
            factory = ((OMIServer) server).getMdFactory();
            store = ((OMIServer) server).getObjectStore();
        }
        else
        {
            factory = operation.getMetadataFactory();
            store = operation.getStore();
        }

        // The previous metadata type from the rule, when present, takes priority over the item's
        // own type. This lets objects stored under their old type still be found.
        String metadataType = null;
        if (rule.getPreviousMetadataType() != null)
            metadataType = rule.getPreviousMetadataType();
        else
            metadataType = importItem.getTypeInterface().getMetadataType();

        String targetID = importItem.getTargetID();
        if (targetID == null)
            return rc;

        if (operation.getLogger().isDebugEnabled())
        {
            String publicType = importItem.getTypeInterface().getDisplayType();
            operation.getLogger().debug(
                    "Upgrading " + publicType + " \"" + importItem + "\"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        try
        {
            // The template asks only for the name, public type and usage version, so the update
            // below touches just those attributes.
            PrimaryType meta = (PrimaryType) factory.getOMIUtil().getMetadataAllDepths(
                    store, metadataType, targetID, null, null, UPGRADE_TEMPLATE,
                    20);

            if (meta != null)
            {
                // if no public type is set just reset it
                String publicType = meta.getPublicType();
                // An existing public type is kept, and only a missing or empty one is filled from
                // the rule. The usage version, by contrast, is always overwritten when the rule
                // has one.
                if ((publicType == null) || (publicType.length() == 0))
                    meta.setPublicType(rule.getPublicType());

                // set usage version
                if (rule.getUsageVersion() != null)
                    meta.setUsageVersion(rule.getUsageVersion());

                // Attributes are written before the custom upgrade runs, so the custom step sees
                // the new public type and usage version.
                meta.updateMetadataAll();

                // check if we have to perform a custom upgrade
                if (rule.isCustomUpgradeRequired())
                {
                    performCustomUpgrade(server, meta);
                }
            }
        }
        catch (Exception e)
        {
            String publicType = importItem.getTypeInterface().getDisplayType();
            String msg = Message.format(RB.getResources(),
                    "UpgradeManager.UpgradeFailed.fmt.txt", new Object[]
                    //$NON-NLS-1$
                    { publicType, importItem, e.getLocalizedMessage() });

            operation.getLogger().error(msg);
            if (operation.getLogger().isDebugEnabled())
            {
                operation.getLogger().debug("Upgrade error", e); //$NON-NLS-1$
            }
            rc = 8;
        }

        return rc;
    }

    /**
     * Performs a custom upgrade on the object corresponding to the given
     * primary type.
     * 
     * @param server the server to use.
     * @param meta the object to upgrade.
     * @throws MetadataPromotionException if an error occurs while performing
     * the custom upgrade.
     */
    private void performCustomUpgrade(ServerInterface server, PrimaryType meta)
            throws MetadataPromotionException
    {
        try
        {
            MetadataInterface smartObject = PromotionUtil.getSmartObject(
                    server, meta.getId(), meta.getCMetadataType());
            // Objects whose smart object does not implement UpgradeInterface are skipped silently.
            if ((smartObject != null) && (smartObject instanceof UpgradeInterface))
            {
                UpgradeInterface upgrade = (UpgradeInterface) smartObject;
                upgrade.upgradeFromPreviousVersion();
                smartObject.update();
            }
        }
        catch (ServiceException e)
        {
            String msg = Message.format(RB.getResources(),
                    "UpgradeManager.CustomUpgradeFailed.fmt.txt",
                    new Object[]
                    { e.getLocalizedMessage() });
            throw new MetadataPromotionException(e, msg);
        }
        catch (java.rmi.RemoteException e)
        {
            throw new MetadataPromotionException(e);
        }
    }

    /**
     * Initializes the rule list.
     * 
     * @throws MetadataPromotionException if an error occurs during the
     * initialization.
     */
    private void initialize() throws MetadataPromotionException
    {
        // _initialized is set in finally, so a failed load is reported only once. Later calls run
        // with whatever rules were loaded before the failure, possibly none. This method is not
        // synchronized across threads.
        if (_initialized == false)
        {
            try
            {
                loadRules();
            }
            catch (Exception e)
            {
                throw new MetadataPromotionException(e);
            }
            finally
            {
                _initialized = true;
            }
        }
    }

    /**
     * Loads the different upgrade rules.
     * 
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    private void loadRules() throws ParserConfigurationException,
            SAXException, IOException
    {
        InputStream is = getClass().getResourceAsStream("UpgradeRules.xml"); //$NON-NLS-1$
        if (is == null)
            throw new IllegalStateException("Unable to load upgrade rules file");

        Document doc = XMLUtil.parseXML(is);
        NodeList nodes = doc.getElementsByTagName(TAG_UPGRADE);
        // Only the first Upgrade element is read. Without one, no rules are loaded and every
        // lookup finds nothing.
        Node upgradeNode = nodes.item(0);
        if (upgradeNode == null)
            return;

        NodeList nodeList = upgradeNode.getChildNodes();
        int length = nodeList.getLength();

        for (int index = 0; index < length; index++)
        {
            Node node = nodeList.item(index);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                NamedNodeMap attrs = node.getAttributes();
                Node publicTypeNode = attrs.getNamedItem(ATTRIBUTE_PUBLIC_TYPE);
                // Elements without a PublicType attribute are ignored. A repeated public type
                // replaces the earlier rule but keeps that rule's original position in the map.
                if (publicTypeNode != null)
                {
                    UpgradeRule rule = new UpgradeRule();
                    rule.setPublicType(publicTypeNode.getNodeValue());

                    Node versionNode = attrs.getNamedItem(ATTRIBUTE_USAGE_VERSION);
                    if (versionNode != null)
                        rule.setUsageVersion(versionNode.getNodeValue());

                    Node metadataNode = attrs.getNamedItem(ATTRIBUTE_CONECTIONPOINT_METADATATYPE);
                    if (metadataNode != null)
                    {
                        rule.setConnectionPointMetadataType(metadataNode.getNodeValue());
                    }

                    Node previousMetadataNode = attrs.getNamedItem(ATTRIBUTE_PREVIOUS_METADATA);
                    if (previousMetadataNode != null)
                        rule.setPreviousMetadataType(previousMetadataNode.getNodeValue());

                    Node previousTypeNode = attrs.getNamedItem(ATTRIBUTE_PREVIOUS_PUBLIC);
                    if (previousTypeNode != null)
                        rule.setPreviousPublicType(previousTypeNode.getNodeValue());

                    Node requiresCustom = attrs.getNamedItem(ATTRIBUTE_CUSTOM_UPGRADE);
                    if (requiresCustom != null)
                    {
                        String value = requiresCustom.getNodeValue();
                        // Any value other than "true", in any case, leaves custom upgrade off.
                        if (ATTRIBUTE_VALUE_TRUE.equalsIgnoreCase(value))
                            rule.setCustomUpgradeRequired(true);
                    }

                    Node upgradeable = attrs.getNamedItem(ATTRIBUTE_IS_UPGRADEABLE);
                    if (upgradeable != null)
                    {
                        String value = upgradeable.getNodeValue();
                        if (value != null)
                        {
                            // Values other than "true" or "false" leave the default, which is
                            // upgradeable.
                            if (value.equalsIgnoreCase(Boolean.FALSE.toString()))
                                rule.setIsUpgradeable(false);
                            else if (value.equalsIgnoreCase(Boolean.TRUE.toString()))
                                rule.setIsUpgradeable(true);
                        }
                    }
                    _rulesMap.put(publicTypeNode.getNodeValue(), rule);
                }
            }
        }
    }

    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException x)
        {
            // A missing class is reported as an Error with the original exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
        }
    }

    protected class UpgradeRule
    {
        private String _publicType;

        private String _usageVersion;

        private String _metadataType;

        private String _previousPublicType;

        private String _previousMetadataType;

        private boolean _requiresCustomUpgrade = false;

        private boolean _isUpgradeable = true;

        /**
         * Returns the previousMetadataType value.
         * 
         * @return the previousMetadataType value.
         */
        public String getPreviousMetadataType()
        {
            return _previousMetadataType;
        }

        /**
         * Returns the previousPublicType value.
         * 
         * @return the previousPublicType value.
         */
        public String getPreviousPublicType()
        {
            return _previousPublicType;
        }

        /**
         * Returns the publicType value.
         * 
         * @return the publicType value.
         */
        public String getPublicType()
        {
            return _publicType;
        }

        /**
         * Returns the requiresCustomUpgrade value.
         * 
         * @return the requiresCustomUpgrade value.
         */
        public boolean isCustomUpgradeRequired()
        {
            return _requiresCustomUpgrade;
        }

        /**
         * Returns the usageVersion value.
         * 
         * @return the usageVersion value.
         */
        public String getUsageVersion()
        {
            return _usageVersion;
        }

        /**
         * Sets the previousMetadataType value.
         * 
         * @param metadataType the previousMetadataType value to set.
         */
        public void setPreviousMetadataType(String metadataType)
        {
            _previousMetadataType = metadataType;
        }

        /**
         * Sets the previousPublicType value.
         * 
         * @param publicType the previousPublicType value to set.
         */
        public void setPreviousPublicType(String publicType)
        {
            _previousPublicType = publicType;
        }

        /**
         * Sets the publicType value.
         * 
         * @param type the publicType value to set.
         */
        public void setPublicType(String type)
        {
            _publicType = type;
        }

        /**
         * Sets the requiresCustomUpgrade value.
         * 
         * @param customUpgrade the requiresCustomUpgrade value to set.
         */
        public void setCustomUpgradeRequired(boolean customUpgrade)
        {
            _requiresCustomUpgrade = customUpgrade;
        }

        /**
         * Sets the usageVersion value.
         * 
         * @param version the usageVersion value to set.
         */
        public void setUsageVersion(String version)
        {
            _usageVersion = version;
        }

        /**
         * Returns the connectionPointMetadataType value.
         * 
         * @return the connectionPointMetadataType value.
         */
        public String getConnectionPointMetadataType()
        {
            return _metadataType;
        }

        /**
         * Sets the connectionPointMetadataType value.
         * 
         * @param metadataType the connectionPointMetadataType value to set.
         */
        public void setConnectionPointMetadataType(String metadataType)
        {
            _metadataType = metadataType;
        }

        /**
         * Indicates if the corresponding public type is upgradeable.
         * 
         * @return true if the corresponding public type is upgradeable, false
         * otherwise.
         */
        public boolean isUpgradeable()
        {
            return _isUpgradeable;
        }

        /**
         * Sets the is upgradeable value.
         * 
         * @param isUpgradeable the upgradeable value to set.
         */
        public void setIsUpgradeable(boolean isUpgradeable)
        {
            _isUpgradeable = isUpgradeable;
        }
    }
}
