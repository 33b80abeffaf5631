package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Metadata manager used during import operations.
 */
public class ImportMetadataManager extends AbstractMetadataManager
{
    private static final String ORPHANED_FOLDER_NAME = "##ORPHANED_SOURCE_FOLDER##";
    private static final String DELETE_IN_TARGET = "DeleteInTarget";
    private static final int    OMI_EXCLUDE_SECURITY = 0x00080000;
    
    private List                _substitutionsList = null;
    private Map                 _publicTypeCache   = null;

    /**
     * ImportMetadataManager constructor which takes an
     * object that implements the ImportOperationInterface so
     * that information about the package being read can be accessed.
     * @param importOperation An implementation of the
     * ImportOperationInterface that provides information about the
     * package file.
     */
    public ImportMetadataManager(ImportOperationInterface importOperation)
    {
        super(importOperation);
    }

    /**
     * Initializes the manager from the package contents.
     * @param exportXML A string containing the package contents.
     * @exception MetadataPromotionException if an error occurs.
     */
    @Override
    public void initialize(String exportXML) throws MetadataPromotionException
    {
        super.initialize(exportXML);
        
        // sort the top level structures if the package
        // file was generated before 9.2
        int packageFileVersion = ((ImportOperationInterface)_operation).getPackageFileVersion();
        // Packages written before version 9200 are reordered by their numeric package IDs. Newer
        // packages keep the order produced by the base initialize.
        if (packageFileVersion < PromotionUtil.SERVER_VERSION_920)
        {
            Collections.sort(_promotionItems, new TopLevelObjectsSorter());
        }
    }
    /**
     * Create the ImportItem object using the specified information
     * from the package XML.
     * @param name The resolved name for the object.
     * @param publicType The object public type (e.g., Table,
     * Report, DataStep, etc.)
     * @param id The object ID in the package XML file.
     * @return An ImportItem object, or null if the operation is not
     * an import operation.
     */
    @Override
    public PromotionItemInterface createPromotionItem(String name,
                                                      String publicType,
                                                      String id)
    {
        if (_operation instanceof ImportOperationInterface)
        {
            return ((ImportOperationInterface)_operation).createImportItem(name,
                                                                           publicType,
                                                                           id);
        }
        return null;
    }
    /**
     * Create the NestedImportItem object using the specified information
     * from the package XML. Note the parent item must be set by calling the
     * setParentItem() method.
     * @param name The resolved name for the object.
     * @param publicType The object public type (e.g., Table,
     * Report, DataStep, etc.)
     * @param id The object ID in the package XML file.
     * @return A NestedImportItem object, or null if the public type
     * is not transportable.
     */
    @Override
    public PromotionItemInterface createNestedItem(String name,
                                                   String publicType,
                                                   String id)
    {
        TransportableTypeInterface typeInterface =
            _operation.getTransportableType(publicType);
        if (typeInterface != null)
        {
            NestedImportItemInterface nestedItem =
                new NestedImportItem(name,
                                     id,
                                     typeInterface);
            return nestedItem;
        }
        return null;
    }

    /**
     * Assigns an import item object to a parent promotion item object.
     * @param parentItem The promotion item that the nested item is
     * being attached to.
     * @param nestedItem The nested item being attached to the parent
     * promotion item.
     */
    @Override
    public void setParentItem(PromotionItemInterface parentItem,
                              PromotionItemInterface nestedItem)
    {
        if ((parentItem instanceof ImportItemInterface) &&
            (nestedItem instanceof NestedImportItemInterface))
        {
            ((NestedImportItemInterface)nestedItem).
                setParent((ImportItemInterface) parentItem);
        }
    }

    /**
     * This method is used to read connections from the package.
     * @exception Exception if an error occurs reading
     * the connections.
     */
    @Override
    protected void readConnections() throws Exception
    {
        File mappingFile = null;
        try
        {
            // The mapping file is extracted to disk, and the finally block deletes it whether
            // parsing succeeds or fails.
            mappingFile = _operation.getContentHandler().getFileFromPackage(
                "ConnectionMapping.xml");
            // A package without ConnectionMapping.xml is read from the connection attributes in
            // the package XML instead.
            if (mappingFile == null)
            {
                // package without a connection mapping file
                readConnectionsFromOlderPackage();
            }
            else
            {
                readConnectionsFromMappingFile(mappingFile);
            }
        }
        finally
        {
            if (mappingFile != null)
            {
                mappingFile.delete();
            }
        }
    }

    /*
     * Reads the connections from the ConnectionMapping.xml file.
     */
    private void readConnectionsFromMappingFile(File mappingFile) throws Exception
    {
        Document doc = XMLUtil.parseXML(mappingFile);
        NodeList connectionsNodes =
            doc.getElementsByTagName("Connections");
        // Only the first Connections element is read. Every element child of it becomes one
        // connection, named after its element name.
        if ((connectionsNodes == null) ||
            (connectionsNodes.getLength() == 0))
        {
            throw new IllegalStateException(RB.getStringResource("ImportMetadataManager.InvalidConnectionsFile.txt"));
        }
        Node connectionsNode = connectionsNodes.item(0);
        if (connectionsNode == null)
        {
            throw new IllegalStateException(RB.getStringResource("ImportMetadataManager.InvalidConnectionsFile.txt"));
        }
        Map objectMap = getObjectMap();
        NodeList connectionList = connectionsNode.getChildNodes();
        int listLength = connectionList.getLength();
        for (int i = 0; i < listLength; i++)
        {
            Node connectionNode = connectionList.item(i);
            if (connectionNode.getNodeType() == Node.ELEMENT_NODE)
            {
                NamedNodeMap nodeAttrMap = connectionNode.getAttributes();
                NodeList objectList = connectionNode.getChildNodes();
                String metadataType = connectionNode.getNodeName();
                // Id and Name are required on every connection element. If either is missing,
                // getNamedItem returns null and this line throws a NullPointerException.
                String id = nodeAttrMap.getNamedItem("Id").getNodeValue();
                String name = nodeAttrMap.getNamedItem("Name").getNodeValue();
                
                ConnectionPoint connPt = (ConnectionPoint)
                    _connectionManager.createConnection(metadataType, id, name);
                               
                Node publicTypeNode = nodeAttrMap.getNamedItem("PublicType");
                if (publicTypeNode != null)
                {
                    connPt.setPublicType(publicTypeNode.getNodeValue());
                }
                
                // set the deployment remap info
                Node pathNode = nodeAttrMap.getNamedItem("Path");
                if (pathNode != null)
                {
                    connPt.setSourcePath(pathNode.getNodeValue());
                }
                Node descNode = nodeAttrMap.getNamedItem("Desc");
                if (descNode != null)
                {
                    connPt.setDescription(descNode.getNodeValue());
                }
                for (int j = 0; j < objectList.getLength(); j++)
                {
                    Node node = objectList.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE)
                    {
                        String nodeName = node.getNodeName();
                        NamedNodeMap map = node.getAttributes();
                        Node valueNode = map.getNamedItem("Value");
                        if (valueNode != null)
                        {
                            String nodeValue = valueNode.getNodeValue();
                            if ("Search".equalsIgnoreCase(nodeName))
                            {
                                connPt.addSourceSearch(nodeValue);
                            }
                            else if ("Objects".equalsIgnoreCase(nodeName))
                            {
                                connPt.addAssociatedObjects(getAssociatedObjects(nodeValue,
                                                                                 objectMap));
                            }
                            else if ("UserProperty".equalsIgnoreCase(nodeName))
                            {
                                Node keyNode = map.getNamedItem("Key");
                                if (keyNode != null)
                                {
                                    connPt.addUserDefinedProperty(keyNode.getNodeValue(),
                                                                  nodeValue);
                                }
                            }
                        }
                    }
                }
                // connection action
                Node actionNode = nodeAttrMap.getNamedItem("ConnectionAction");
                if ((actionNode != null) &&
                    (actionNode.getNodeValue().length() > 0))
                {
                    // Only the first character counts, ignoring case. For example, "Warn" maps to
                    // 1, "fail" maps to 2, and anything else non-empty maps to 0. An empty or
                    // missing value leaves the connection's action untouched.
                    char actionChar = actionNode.getNodeValue().toLowerCase().charAt(0);
                    switch (actionChar)
                    {
                        case 'w':
                            connPt.setConnectionAction(ConnectionPointInterface.CONNECTION_ACTION_WARN);
                            break;
                        case 'f':
                            connPt.setConnectionAction(ConnectionPointInterface.CONNECTION_ACTION_FAIL);
                            break;
                        default:
                            connPt.setConnectionAction(ConnectionPointInterface.CONNECTION_ACTION_DEFAULT);
                            break;
                    }
                }
                // auto mapped
                Node autoMappedNode = nodeAttrMap.getNamedItem("AutoMap");
                // The conflict flag is read only when the connection is not auto-mapped, so an
                // auto-mapped connection never carries a conflict.
                if ((autoMappedNode != null) &&
                    (autoMappedNode.getNodeValue().equalsIgnoreCase("true")))
                {
                    connPt.setAutoMapped(true);
                }
                else
                {                   
                    // conflict
                    Node conflictNode = nodeAttrMap.getNamedItem("conflict");
                    if ((conflictNode != null) &&
                        (conflictNode.getNodeValue().equalsIgnoreCase("true")))
                    {
                        connPt.setConflict(true);
                    }
                }
                // active
                Node activeNode = nodeAttrMap.getNamedItem("Active");
                // Active and Direct are changed only when their value is exactly "false", ignoring
                // case. Any other value keeps whatever createConnection set.
                if ((activeNode != null) &&
                    (activeNode.getNodeValue().equalsIgnoreCase("false")))
                {
                    connPt.setActive(false);
                }
                // direct
                Node directNode = nodeAttrMap.getNamedItem("Direct");
                if ((directNode != null) &&
                    (directNode.getNodeValue().equalsIgnoreCase("false")))
                {
                    connPt.setDirectConnection(false);
                }
            }
        }

        // Map the IDs of the connection nodes in the package XML to the nodes
        this._connectionNodeMap = new HashMap();
        Node connectionNodes = this.getConnectionsNode();
        if (connectionNodes != null)
        {
            NodeList nodeList = connectionNodes.getChildNodes();
            int len = nodeList.getLength();
            for (int i = 0; i < len; i++)
            {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    NamedNodeMap nodeAttrs = node.getAttributes();
                    // As above, every connection element here must have an Id attribute.
                    String id = nodeAttrs.getNamedItem("Id").getNodeValue();
                    _connectionNodeMap.put(id, node);
                }
            }
        }
    }

    /*
     * Creates a map between an object's ID attribute and the corresponding
     * promotion item.
     */
    private Map getObjectMap()
    {
        Map objectMap = new HashMap();
        List promotionItems = getPromotionItems();
        Iterator iter = promotionItems.iterator();
        while (iter.hasNext())
        {
            PromotionItemInterface pi = (PromotionItemInterface)iter.next();
            // A later item with the same ID overwrites an earlier one. Nested items are added
            // depth-first below their parent.
            objectMap.put(pi.getID(), pi);
            addNestedItems(pi, objectMap);
        }
        return objectMap;
    }

    /*
     * Adds a promotion item's nested items to the specified objectMap.
     */
    private void addNestedItems(PromotionItemInterface pi,
                                Map objectMap)
    {
        if ((pi != null) && pi.containsNestedItems())
        {
            List nestedItems = pi.getNestedItems();
            Iterator iter = nestedItems.iterator();
            while (iter.hasNext())
            {
                PromotionItemInterface nestedPI =
                    (PromotionItemInterface)iter.next();
                objectMap.put(nestedPI.getID(), nestedPI);
                addNestedItems(nestedPI, objectMap);
            }
        }
    }

    /**
     * Returns the source path for an object that is being brought into the
     * application as an orphaned object. A string array containing the
     * following value is returned:
     *     "##ORPHANED_SOURCE_FOLDER##"
     * @return An array containing a new source path for an orphaned object.
     */
    @Override
    protected String[] getSourcePathForOrphanedObject()
    {
        return new String []
            {
                ORPHANED_FOLDER_NAME
            };
    }

    /**
     * Returns the public type for an object. This method is called when reading
     * packages generated prior to 9.2 to retrieve the public type of a template.
     * @param templateID The template name.
     * @return The public type for the specified template, or null if the
     * package is not older than 9.2 or the type can not be retrieved.
     */
    @Override
    protected String getPublicTypeFromOlderPackage(String templateID)
    {
        String publicType = null;
        // The cast assumes the operation is an ImportOperationInterface. Any other operation type
        // causes a ClassCastException.
        int packageFileVersion = ((ImportOperationInterface)_operation).getPackageFileVersion();
        if ((packageFileVersion < PromotionUtil.SERVER_VERSION_920) &&
            (templateID != null))
        {
            // packages generated before 9.2 need the current public type
            if ((_publicTypeCache != null) &&
                (_publicTypeCache.containsKey(templateID)))
            {
                // get it from cache if it exists
                publicType = (String)_publicTypeCache.get(templateID);
            }
            else
            {
                try
                {
                    if (_publicTypeCache == null)
                    {
                        _publicTypeCache = new HashMap(5);
                    }
                    UpgradeManager upgMgr = UpgradeManager.getInstance();
                    publicType = upgMgr.getCurrentPublicType(templateID);
                    // A null result is cached as well. containsKey then stops repeat lookups for
                    // the same template.
                    _publicTypeCache.put(templateID, publicType);
                }
                catch (MetadataPromotionException ex)
                {
                    // just log debug message and return null
                    _operation.getLogger().debug(
                        "Importing 9.1.3 package.  Unable to retrieve public type for " +
                        templateID);
                }
            }
        }
        return publicType;
    }

    /*
     * Reads connections from pre-9.2 packages.
     */
    private void readConnectionsFromOlderPackage() throws MetadataPromotionException
    {
        this._connectionNodeMap = new HashMap();
        // Retrieve the connection nodes from the package XML
        Node connectionNodes = this.getConnectionsNode();
        if (connectionNodes != null)
        {
            NodeList nodeList = connectionNodes.getChildNodes();
            int len = nodeList.getLength();
            for (int i = 0; i < len; i++)
            {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    NamedNodeMap nodeAttrs = node.getAttributes();
                    String metadataType = node.getNodeName();
                    // Id and Name are required here too. The Id is also the key used in
                    // _connectionNodeMap.
                    String id = nodeAttrs.getNamedItem("Id").getNodeValue();
                    String name = nodeAttrs.getNamedItem("Name").getNodeValue();
                    ConnectionPoint connPoint = (ConnectionPoint)
                        _connectionManager.createConnection(metadataType, id, name);
                    Node publicTypeNode = nodeAttrs.getNamedItem("PublicType");
                    if (publicTypeNode != null)
                    {
                        connPoint.setPublicType(publicTypeNode.getNodeValue());
                    }
                    else
                    {
                        // When PublicType is missing, it is derived from the element's metadata
                        // type. If that also yields null, the public type is left unset.
                        String pubType =
                            UpgradeManager.getInstance().
                                getPublicTypeFromMetadataType(metadataType);
                        if (pubType != null)
                        {
                            connPoint.setPublicType(pubType);
                        }
                    }
                    Node descNode = nodeAttrs.getNamedItem("Desc");
                    if (descNode != null)
                    {
                        connPoint.setDescription(descNode.getNodeValue());
                    }
                    Node searchNode = nodeAttrs.getNamedItem("Search");
                    if (searchNode != null)
                    {
                        connPoint.addSourceSearch(searchNode.getNodeValue());
                    }
                    Node actionNode = nodeAttrs.getNamedItem("ConnectionAction");
                    if ((actionNode != null) &&
                        (actionNode.getNodeValue().length() > 0))
                    {
                        char actionChar = actionNode.getNodeValue().toLowerCase().charAt(0);
                        switch (actionChar)
                        {
                            case 'w':
                                connPoint.setConnectionAction(ConnectionPointInterface.CONNECTION_ACTION_WARN);
                                break;
                            case 'f':
                                connPoint.setConnectionAction(ConnectionPointInterface.CONNECTION_ACTION_FAIL);
                                break;
                            default:
                                connPoint.setConnectionAction(ConnectionPointInterface.CONNECTION_ACTION_DEFAULT);
                                break;
                        }
                    }
                    Node autoMappedNode = nodeAttrs.getNamedItem("AutoMap");
                    // Older packages use "Y" where mapping files use "true".
                    if ((autoMappedNode != null) &&
                        (autoMappedNode.getNodeValue().equalsIgnoreCase("Y")))
                    {
                        connPoint.setAutoMapped(true);
                    }
                    Node deployIDNode = nodeAttrs.getNamedItem("Deploy_Id");
                    if ((deployIDNode != null) &&
                        (deployIDNode.getNodeValue().length() > 0))
                    {
                        connPoint.setTargetID(deployIDNode.getNodeValue());
                    }
                    // In older packages a Deploy_Action of "Ignore" means the connection is
                    // inactive.
                    Node activeNode = nodeAttrs.getNamedItem("Deploy_Action");
                    if ((activeNode != null) &&
                        ((activeNode.getNodeValue().equalsIgnoreCase("Ignore"))))
                    {
                        connPoint.setActive(false);
                    }
                    
                    Node topLevelNode = nodeAttrs.getNamedItem("TLObjN");
                    if ((topLevelNode != null) &&
                        (topLevelNode.getNodeValue().length() > 0))
                    {
                        String topLevelIDs = topLevelNode.getNodeValue();
                        // Calls the single-argument getAssociatedObjects overload, not the
                        // map-based one defined in this class.
                        List tlObjects = getAssociatedObjects(topLevelIDs);
                        connPoint.addAssociatedObjects(tlObjects);
                    }
                    // A missing DirTLObjN makes the connection direct. When the attribute is
                    // present, the connection is direct only if at least one listed ID resolves to
                    // an item.
                    Node directNode = nodeAttrs.getNamedItem("DirTLObjN");
                    if (directNode != null)
                    {
                        String directIDs = directNode.getNodeValue();
                        List directObjects = getAssociatedObjects(directIDs);
                        if (directObjects.size() > 0)
                        {
                            connPoint.setDirectConnection(true);
                        }
                        else
                        {
                            connPoint.setDirectConnection(false);
                        }
                    }
                    else
                    {
                        connPoint.setDirectConnection(true);
                    }
                    this._connectionNodeMap.put(id, node);
                }
            }
        }
    }

    /*
     * Given a semicolon-separated list of import item IDs, returns the
     * corresponding import items found in the object map.
     */
    private List getAssociatedObjects(String idList,
                                      Map objectMap)
    {
        List objectList = new ArrayList();
        if ((idList != null) && (idList.length() > 0))
        {
            // Empty tokens are skipped by StringTokenizer, so "a;;b" yields a and b. IDs with no
            // matching item are dropped silently. A null or empty list gives an empty result.
            StringTokenizer tokenizer = new StringTokenizer(idList, String.valueOf(';'));
            while (tokenizer.hasMoreTokens())
            {
                String id = tokenizer.nextToken();
                // Every value in the map must be an ImportItemInterface, or this cast fails.
                ImportItemInterface item = (ImportItemInterface)objectMap.get(id);
                if (item != null)
                {
                    objectList.add(item);
                }
            }
        }
        return objectList;
    }

    /**
     * Stores the server substitution that needs to be made in the deploy map.
     * @param importItem The ImportItem associated with the substitution.
     * @param attributeName The name of the substitution attribute.
     * @param attributeValue The value of the substitution attribute.
     */
    protected void addServerSubstitution(ImportItemInterface importItem,
                                         String attributeName,
                                         String attributeValue)
    {
        if (_substitutionsList == null)
        {
            _substitutionsList = new ArrayList();
        }
        ServerSubstitution sub = new ServerSubstitution(importItem,
                                                        attributeName,
                                                        attributeValue);
        _substitutionsList.add(sub);
    }

    /**
     * Returns a String containing any user-defined data that was previously
     * stored in a deploy map for this package.
     * @return A String containing user-defined data or an empty string if
     * this data can not be found in the deploy map.
     * @exception MetadataPromotionException if an error occurs.
     */
    protected String getUserDefinedData() throws MetadataPromotionException
    {
        String userDataStr = "";
        // get user data from deploy map
        Document deployMap = getDeployMapDocument();
        if (deployMap != null)
        {
            String userDataNodeName = "UserData";
            // The first child of the document is taken as the root. If a comment or processing
            // instruction comes before the root element, the search finds nothing.
            Node topNode = deployMap.getFirstChild();
            NodeList nodeList = topNode.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                Node node = nodeList.item(i);
                String nodeName = node.getNodeName();
                if (nodeName.equalsIgnoreCase(userDataNodeName))
                {
                    NodeList childList = node.getChildNodes();
                    for (int j = 0; j < childList.getLength(); j++)
                    {
                        Node childNode = childList.item(j);
                        if (childNode != null)
                        {
                            int type = childNode.getNodeType();
                            if (type == Node.CDATA_SECTION_NODE)
                            {
                                // The first CDATA section under the first matching UserData
                                // element is returned. Plain text children are ignored.
                                return childNode.getNodeValue();
                            }
                        }
                    }
                }
            }
        }
        return userDataStr;
    }

    /**
     * Returns the Deployment Import request created based on the
     * object selections made for the Import.
     * @return A String containing the Deployment Import request in
     * XML format.
     * @exception MetadataPromotionException if an error occurs.
     */
    protected String getImportRequest() throws MetadataPromotionException
    {
        // get package XML
        StringBuilder importRequest = new StringBuilder(getExportXML());
        // the ExportXML is no longer needed so release the resources.
        unloadExportXML();
        // make a few changes required by the /ImportPackage request
        updateFlags(importRequest);
        convertToDeployMetadata(importRequest);
        // updateDeployMap runs last because getUpdatedDeployMapString releases the deploy map
        // document. Any step after it that needs that document would no longer find it.
        updateRepositoryID(importRequest);
        // merge DeployMap with ExtractPackage XML
        updateDeployMap(importRequest);
        return importRequest.toString();
    }

    /*
     * Replaces the DeployMap node in the extract package.
     */
    private void updateDeployMap(StringBuilder importRequest) throws MetadataPromotionException
    {
        int deployMapIndex = importRequest.lastIndexOf("<DeployMap>");
        if (deployMapIndex > -1)
        {
            int deployMapEndIndex = importRequest.lastIndexOf("</DeployMap>");
            // If the closing tag comes before the opening one, or is missing, the request is left
            // unchanged rather than deleting the wrong span.
            if (deployMapEndIndex > deployMapIndex)
            {
                try
                {
                    // 12 is the length of "</DeployMap>", so the delete removes the whole element
                    // including its closing tag. The updated map is then inserted at the same
                    // offset. lastIndexOf targets the final DeployMap element, which matters if
                    // the text also appears earlier in the request.
                    importRequest.delete(deployMapIndex, deployMapEndIndex + 12);
                    String updatedDeployMap = getUpdatedDeployMapString();
                    importRequest.insert(deployMapIndex, updatedDeployMap);
                }
                catch (TransformerException ex)
                {
                    throw new MetadataPromotionException(ex);
                }
            }
        }
    }

    /*
     * Updates and saves an in-memory XML document object representing
     * the deployment map. This method is responsible for setting the
     * actions specified by the user for the various objects and metadata.
     */
    private String getUpdatedDeployMapString() throws MetadataPromotionException,
                                                      TransformerException
    {
        // Every update is applied to the in-memory deploy map document before it is turned into a
        // string. Once that document is unloaded, later changes would be lost.
        updateRepositories();
        updateImportItems();
        updateConnections();
        updateServerSubstitutions();
        // The DeployMap is included in the ImportPackage XML request
        Document deployMapDoc = getDeployMapDocument();
        if (deployMapDoc != null)
        {
            Node node = deployMapDoc.getFirstChild();
            String deployMapStr = XMLUtil.convertNodeToString(node);
            // release the deploy map document
            unloadDeployMapDocument();
            // get rid of stray characters that might end up at the start
            // of a transform-generated output string
            int index = deployMapStr.indexOf("<DeployMap>");
            // Stray text is cut only when "<DeployMap>" is found after position 0. If the tag is
            // absent, the whole string is returned unchanged.
            if (index > 0)
            {
                deployMapStr = deployMapStr.substring(index);
            }
            return deployMapStr;
        }
        // With no deploy map document, the DeployMap element in the request is replaced by
        // nothing, so it disappears.
        return "";
    }

    /*
     * This method sets the target ID for all mapped repository nodes in
     * the deploy map.
     */
    private void updateRepositories()
    {
        Iterator iter = _repositoryMap.keySet().iterator();
        while (iter.hasNext())
        {
            String sourceReposKey = (String)iter.next();
            Node node = (Node)_repositoryNodeMap.get(sourceReposKey);
            if ((node != null) && (node.getNodeType() == Node.ELEMENT_NODE))
            {
                String targetID = (String)_repositoryMap.get(sourceReposKey);
                if (targetID != null)
                {
                    ((Element)node).setAttribute("Deploy_Id", targetID);
                }
            }
        }
    }

    /*
     * This method sets an appropriate action for all ImportItems in
     * the deploy map object nodes.
     */
    private void updateImportItems() throws MetadataPromotionException
    {
        Iterator iter = _promotionItems.iterator();
        while (iter.hasNext())
        {
            ImportItemInterface item = (ImportItemInterface)iter.next();
            // Import state 0 marks the item "No" and forces all of its direct nested items to
            // state 0 as well. Their own nested items keep their states and are written
            // recursively.
            if (item.getImportState() == ImportItemInterface.STATE_OFF)
            {
                Node node = (Node)_objectNodeMap.get(item.getID());
                if ((node != null) && (node.getNodeType() == Node.ELEMENT_NODE))
                {
                    setNodeAction((Element)node, "No", null);
                    // nested items
                    if (item.containsNestedItems())
                    {
                        List nestedItems = item.getNestedItems();
                        Iterator nestedIter = nestedItems.iterator();
                        while (nestedIter.hasNext())
                        {
                            NestedImportItemInterface nestedItem =
                                (NestedImportItemInterface) nestedIter.next();
                            if (nestedItem.getImportState() != ImportItemInterface.STATE_OFF)
                            {
                                nestedItem.setImportState(ImportItemInterface.STATE_OFF);
                            }
                            setNestedItemState(nestedItem, (Element)node);
                        }
                    }
                }
            }
            else if (item.getImportState() == ImportItemInterface.STATE_UPDATE)
            {
                // State 2 without a target ID leaves the node's action unchanged.
                if (item.getTargetID() != null)
                {
                    Node node = (Node)_objectNodeMap.get(item.getID());
                    if ((node != null) && (node.getNodeType() == Node.ELEMENT_NODE))
                    {
                        // An item with any nested item, at any depth, whose state is not -1 is
                        // merged rather than updated.
                        if (isMergingImportItem(item))
                        {
                            setNodeAction((Element)node,
                                          "Merge",
                                          item.getTargetID());
                            setNestedItemsState(item, (Element)node);
                        }
                        else
                        {
                            setNodeAction((Element)node,
                                "Update",
                                item.getTargetID());
                        }
                    }
                }
            }
        }
        if (_unsupportedObjectNodeList != null)
        {
            iter = _unsupportedObjectNodeList.iterator();
            while (iter.hasNext())
            {
                Node node = (Node)iter.next();
                if ((node != null) && (node.getNodeType() == Node.ELEMENT_NODE))
                {
                    // set action to 'No'
                    ((Element)node).setAttribute("Deploy_Action", "No");
                }
            }
        }
    }

    private boolean isMergingImportItem(ImportItemInterface importItem)
    {
        if (importItem.containsNestedItems())
        {
            List nestedItems = importItem.getNestedItems();
            Iterator iter = nestedItems.iterator();
            while (iter.hasNext())
            {
                NestedImportItemInterface nestedItem =
                    (NestedImportItemInterface)iter.next();
                if (nestedItem.getImportState() != NestedImportItemInterface.STATE_DEFAULT)
                {
                    return true;
                }
                // The recursion checks nested items even when the item itself has state -1.
                if (isMergingImportItem(nestedItem))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void setNestedItemsState(ImportItemInterface importItem,
                                     Element node) throws MetadataPromotionException
    {
        List nestedItems = importItem.getNestedItems();
        Iterator nestedIter = nestedItems.iterator();
        while (nestedIter.hasNext())
        {
            NestedImportItemInterface nestedItem =
                (NestedImportItemInterface)nestedIter.next();
            setNestedItemState(nestedItem, node);
        }
    }

    private void setNestedItemState(NestedImportItemInterface nestedItem,
                                    Element node) throws MetadataPromotionException
    {
        Node nestedNode = (Node)_objectNodeMap.get(nestedItem.getID());
        // Only a state-3 item that has no node in the package gets a node created here, under a
        // "Nested" element named DeleteInTarget.
        if ((nestedNode == null) &&
            (nestedItem.getImportState() == ImportItemInterface.STATE_DELETE))
        {
            // An instance of an object that is being merged/updated no longer
            // exists in the package.  Delete the duplicate object in the target repository.
            Element deleteNode = getDeleteInTargetNode(node);
            // getDeleteInTargetNode never returns null as shown, because it creates the element
            // when none is found.
            if (deleteNode != null)
            {
                // create a node for the DeleteInTarget object
                Document doc = getDeployMapDocument();
                nestedNode = XMLUtil.createNode(
                    doc, deleteNode, nestedItem.getTypeInterface().getMetadataType());
                if (nestedNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    String id = nestedItem.getID();
                    ((Element)nestedNode).setAttribute("Id", id);
                    String publicType = nestedItem.getTypeInterface().getPublicType();
                    ((Element)nestedNode).setAttribute("PublicType", publicType);
                }
            }
        }
        if ((nestedNode != null) && (nestedNode.getNodeType() == Node.ELEMENT_NODE))
        {
            // A state with no case here, such as -1, leaves the action unset, but the item's
            // nested items are still processed.
            switch (nestedItem.getImportState())
            {
                case ImportItemInterface.STATE_OFF:
                    this.setNodeAction((Element)nestedNode, "No", null);
                    break;
                case ImportItemInterface.STATE_UPDATE:
                    String targetID = nestedItem.getTargetID();
                    this.setNodeAction((Element)nestedNode, "Update", targetID);
                    break;
                case ImportItemInterface.STATE_DELETE:
                    targetID = nestedItem.getTargetID();
                    this.setNodeAction((Element)nestedNode, "Delete", targetID);
                    break;
            }
            if (nestedItem.containsNestedItems())
            {
                setNestedItemsState(nestedItem, (Element)nestedNode);
            }
        }
    }

    /*
     * Sets the action for a deploy map object and the target repository object
     * ID, if applicable.
     */
    private void setNodeAction(Element objectNode,
                               String action,
                               String targetID)
    {
        objectNode.setAttribute("Deploy_Action", action);
        if (targetID != null)
        {
            objectNode.setAttribute("Deploy_Id", targetID);
        }
    }

    private Element getDeleteInTargetNode(Element topNode) throws MetadataPromotionException
    {
        NodeList nodeList = topNode.getChildNodes();
        int len = nodeList.getLength();
        for (int i = 0; i < len; i++)
        {
            Node node = nodeList.item(i);
            if ((node.getNodeType() == Node.ELEMENT_NODE) &&
                ("Nested".equalsIgnoreCase(node.getNodeName())))
            {
                NamedNodeMap nodeAttrs = node.getAttributes();
                if (nodeAttrs != null)
                {
                    Node nameNode = nodeAttrs.getNamedItem("Name");
                    // The Name attribute is matched ignoring case. Only the first matching
                    // "Nested" child is reused, so repeated deletions share a single element.
                    if ((nameNode != null) &&
                        (DELETE_IN_TARGET.equalsIgnoreCase(nameNode.getNodeValue())))
                    {
                        return (Element)node;
                    }
                }
            }
        }
        // DeleteInTarget node does not exist so create it
        Document doc = getDeployMapDocument();
        Element deleteNode =
            XMLUtil.createNode(doc, topNode, "Nested");
        deleteNode.setAttribute("Name", DELETE_IN_TARGET);
        return deleteNode;
    }

    /*
     * This method assigns target IDs to the connection nodes and
     * reactivates ignored connections that are active.
     */
    private void updateConnections()
    {
        // The connections are edited through _connectionNodeMap, so readConnections must have run
        // first. Otherwise that map is null and the get call throws.
        List connections = _connectionManager.getConnections(true);
        Iterator iter = connections.iterator();
        while (iter.hasNext())
        {
            ConnectionPointInterface connPoint =
                (ConnectionPointInterface)iter.next();

            String targetID = connPoint.getTargetID();
            if (targetID != null)
            {
                // set 'Deploy_Id' for the connection
                Node node = (Node)_connectionNodeMap.get(connPoint.getSourceID());
                if ((node != null) && (node.getNodeType() == Node.ELEMENT_NODE))
                {
                    ((Element)node).setAttribute("Deploy_Id", targetID);
                    // An active connection whose node says "Ignore" loses the attribute entirely
                    // rather than being set to another action.
                    if (connPoint.isActive())
                    {
                        String action =
                            ((Element)node).getAttribute("Deploy_Action");
                        if ("Ignore".equalsIgnoreCase(action))
                        {
                            ((Element)node).removeAttribute("Deploy_Action");
                        }
                    }
                }
            }
        }
    }

    private void updateServerSubstitutions() throws MetadataPromotionException
    {
        if ((_substitutionsList != null) &&
            (_substitutionsList.size() > 0))
        {
            Document deployMapDoc = getDeployMapDocument();
            if (deployMapDoc == null)
            {
                return;
            }
            NodeList nodeList =
                deployMapDoc.getElementsByTagName("Substitutions");
            // Only the first Substitutions element is used. If the deploy map has none, the queued
            // substitutions are not written.
            if (nodeList.getLength() > 0)
            {
                Node subsNode = nodeList.item(0);
                Map predefinedSubstitutions = null;
                // Existing substitutions are indexed by Id, but only those whose attribute name is
                // "Name".
                if (subsNode.hasChildNodes())
                {
                    // if substitutions already exist then add the new substitutions
                    predefinedSubstitutions = new HashMap();
                    NodeList subList = subsNode.getChildNodes();
                    for (int i = 0; i < subList.getLength(); i++)
                    {
                        Node subNode = subList.item(i);
                        if ((subNode != null) &&
                            (subNode.getNodeType() == Node.ELEMENT_NODE))
                        {
                            // getAttribute returns "" and never null for a missing attribute, so
                            // the null test on the next lines only guards nodeName.
                            String id = ((Element)subNode).getAttribute("Id");
                            String nodeName = getSubstitutionAttributeName(subNode.getAttributes());
                            if ((nodeName != null) && (id != null))
                            {
                                if ("Name".equalsIgnoreCase(nodeName))
                                {
                                    predefinedSubstitutions.put(id, subNode);
                                }
                            }
                        }
                    }
                }

                Iterator iter = _substitutionsList.iterator();
                while (iter.hasNext())
                {
                    ServerSubstitution sub = (ServerSubstitution)iter.next();
                    ImportItemInterface importItem = sub.getImportItem();
                    if (importItem != null)
                    {
                        String metadataType =
                            importItem.getTypeInterface().getMetadataType();
                        String id = importItem.getID();
                        
                        Element newNode = null;
                        if ((predefinedSubstitutions != null) &&
                            (predefinedSubstitutions.containsKey(id)))
                        {
                            // Reusing an existing node overwrites its attributes. appendChild then
                            // moves it to the end of the Substitutions element rather than adding
                            // a copy.
                            newNode = (Element)predefinedSubstitutions.get(id);
                        }
                        else
                        {
                            // A new node is named after the item's metadata type.
                            newNode = deployMapDoc.createElement(metadataType);
                        }
                        if (newNode != null)
                        {
                            newNode.setAttribute("Id", id);
                            newNode.setAttribute(sub.getAttributeName(),
                                                 sub.getAttributeValue());
                            subsNode.appendChild(newNode);                        
                        }
                    }
                }
            }
        }
    }

    private String getSubstitutionAttributeName(NamedNodeMap attrs)
    {
        int len = attrs.getLength();
        // Exactly three attributes count as a "Name" substitution. With more than three, the last
        // attribute that is not Id, Name or TLObjN is returned. With fewer than three, the result
        // is null.
        if (len == 3)
        {
            return "Name";
        }
        else if (len > 3)
        {
            for (int i = len - 1; i >= 0; i--)
            {
                Node attrNode = attrs.item(i);
                String attrName = attrNode.getNodeName();
                if (!(attrName.equalsIgnoreCase("Id")) &&
                    !(attrName.equalsIgnoreCase("Name")) &&
                    !(attrName.equalsIgnoreCase("TLObjN")))
                {
                    return attrName;
                }
            }
        }
        return null;
    }

    /*
     * This method converts the package to a deployment package by replacing
     * 'ExtractMetadata' with 'DeployMetadata'.
     */
    private void convertToDeployMetadata(StringBuilder importRequest)
    {
        int startIndex =
            importRequest.indexOf("ExtractMetadata");
        if (startIndex > -1)
        {
            // Only the first and the last occurrences are renamed, which normally means the
            // opening and closing tags. Any occurrence in between stays as it is.
            importRequest.replace(startIndex,
                                  startIndex + "ExtractMetadata".length(),
                                  "DeployMetadata");

            startIndex =
                importRequest.lastIndexOf("ExtractMetadata");
            // When the string occurs only once, lastIndexOf finds nothing after the first
            // replacement and the second replace is skipped.
            if (startIndex > -1)
            {
                importRequest.replace(startIndex,
                                      startIndex + "ExtractMetadata".length(),
                                      "DeployMetadata");
            }
        }
    }
    
    /*
     * Updates the flags node in the ImportPackage request prior to sending it.
     */
    private void updateFlags(StringBuilder importRequest)
    {
        // determine if flags need to be updated
        boolean checkForSecurityFlag =
            !((ImportOperationInterface)_operation).isSecurityMetadataIncluded();
        
        boolean checkForTemplateFlag =
            ((ImportOperationInterface)_operation).getPackageFileVersion() < PromotionUtil.SERVER_VERSION_920;

        if (!checkForSecurityFlag && !checkForTemplateFlag)
        {
            return;
        }
        
        // set flags
        int flagsIndex = importRequest.lastIndexOf("<Flags/>");
        if (flagsIndex > -1)
        {
            // replace the empty flags element
            if (checkForSecurityFlag)
            {
                // 8 is the length of "<Flags/>", so the replace covers exactly the empty element
                // and swaps it for a filled one. The template flag is not applied on this path, so
                // a pre-9.2 package with an empty flags element only gets the security bit.
                int lastFlagsIndex = flagsIndex + 8;
                String flagsString = "<Flags>" +
                                      OMI_EXCLUDE_SECURITY +
                                      "</Flags>";
                importRequest.replace(flagsIndex, lastFlagsIndex, flagsString);
            }
        }
        else
        {
            // The flags tag may be lower case.
            flagsIndex = importRequest.lastIndexOf("<flags>");
            if (flagsIndex == -1)
            {
                flagsIndex = importRequest.lastIndexOf("<Flags>");
            }
            
            if (flagsIndex > -1)
            {
                // replace existing flags
                int startIndex = flagsIndex + 7;
                int endIndex = importRequest.indexOf("</", flagsIndex);
                String oldFlags = importRequest.substring(startIndex, endIndex);
                // An empty element is read as zero. With the security bit only, 0 becomes
                // 0x00080000, which is 524288. With the template toggle too, 0 becomes 524292.
                int oldFlagsInt = 0;
                if (oldFlags.length() > 0)
                {
                    try
                    {
                        oldFlagsInt = Integer.parseInt(oldFlags);
                    }
                    catch (NumberFormatException ex)
                    {
                        // leave the request unchanged
                        return;
                    }
                }
                if (checkForSecurityFlag)
                {
                    oldFlagsInt |= OMI_EXCLUDE_SECURITY; 
                }
                if (checkForTemplateFlag)
                {
                    // toggle the template flag for pre-9.2 packages
                    oldFlagsInt = oldFlagsInt ^ 4;
                }
                importRequest.replace(startIndex,
                                      endIndex,
                                      String.valueOf(oldFlagsInt));
            }            
        }
    }
    
    private void updateRepositoryID(StringBuilder importRequest)
    {
        // set the target repository ID
        String reposID = _operation.getRepositoryID();
        // if ReposId tag exists in request then replace it with ToReposId
        int reposIDIndex = importRequest.lastIndexOf("<ReposId>");
        if (reposIDIndex > -1)
        {
            // 10 is the length of "</ReposId>". If the closing tag is missing, indexOf returns -1
            // and endIndex becomes 9, which is below reposIDIndex, so replace would throw.
            int endIndex = importRequest.indexOf("</ReposId>", reposIDIndex) + 10;
            String id = "<ToReposId>" + reposID + "</ToReposId>";
            importRequest.replace(reposIDIndex, endIndex, id);
        }
    }

    class ServerSubstitution
    {
        ImportItemInterface _importItem = null;
        String              _attributeName = null;
        String              _attributeValue = null;

        public ServerSubstitution(ImportItemInterface importItem,
                                  String attributeName,
                                  String attributeValue)
        {
            _importItem = importItem;
            _attributeName = attributeName;
            _attributeValue = attributeValue;
        }

        public ImportItemInterface getImportItem()
        {
            return _importItem;
        }

        public String getAttributeName()
        {
            return _attributeName;
        }

        public String getAttributeValue()
        {
            return _attributeValue;
        }
    }

    /*
     * This class is used to sort top level objects that are included in a
     * pre-9.2 package by their numeric IDs in the package XML.
     */
    class TopLevelObjectsSorter implements Comparator
    {
        private Map _objectMap = new HashMap();

        public TopLevelObjectsSorter()
        {
            // This inner class reads the outer manager's map, so it must be built after the base
            // initialize has filled _publicObjectMap.
            Iterator iter = _publicObjectMap.keySet().iterator();
            while (iter.hasNext())
            {
                Object key = iter.next();
                Object value = _publicObjectMap.get(key);

                // When several keys map to the same object, only the first key met in the
                // iteration of _publicObjectMap is kept. That order depends on the map.
                if (!_objectMap.containsKey(value))
                {
                    _objectMap.put(value, key);
                }
            }
        }

        public int compare(Object obj1, Object obj2)
        {
            // Items with no ID entry sort first. If both lack an ID, obj1 is still reported as
            // smaller, so the ordering is not symmetric for such pairs.
            String id1 = (String)_objectMap.get(obj1);
            if (id1 == null)
            {
                return -1;
            }
            String id2 = (String)_objectMap.get(obj2);
            if (id2 == null)
            {
                return 1;
            }
            try
            {
                int refID1 = Integer.parseInt(id1);
                int refID2 = Integer.parseInt(id2);
                if (refID1 < refID2)
                {
                    return -1;
                }
                else if (refID1 > refID2)
                {
                    return 1;
                }
            }
            catch (NumberFormatException ex)
            {
                // non-numeric IDs are treated as equal
            }
            return 0;
        }
    }
}
