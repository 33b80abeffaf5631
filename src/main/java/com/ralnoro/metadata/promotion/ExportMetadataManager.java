package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.remote.MdException;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The ExportMetadataManager class handles writing and reading information 
 * from the export package during a metadata export operation.
 */
public class ExportMetadataManager extends AbstractMetadataManager
{
  /**
   * Builds and reads the connection mapping for an export; the operation passed here is the one
   * every later cast to ExportOperationInterface relies on.
   */
  public ExportMetadataManager(ExportOperationInterface export)
  {
    super(export);
  }
  
  /**
   * Returns null when the operation is not an export operation, so callers must handle a missing
   * item.
   */
  public PromotionItemInterface createPromotionItem(String metadataType, String publicType, String id)
  {
    if (_operation instanceof ExportOperationInterface)
      return((ExportOperationInterface)_operation).createExportItem(metadataType, publicType, id);
    
    return null;
  }
  
  /**
   * Returns null when the public type has no transportable type on the operation; the nested item
   * is not linked to a parent here.
   */
  public PromotionItemInterface createNestedItem(String name, String publicType, String id)
  {
    TransportableTypeInterface type = _operation.getTransportableType(publicType);
    if (type != null)
    {
      NestedExportItemInterface nesteditem = new NestedExportItem(name, id, type);
      return nesteditem;
    }
    
    return null;
  }
  
  /**
   * Links the pair only when both are export-side types; any other combination is silently
   * ignored.
   */
  public void setParentItem(PromotionItemInterface parent, PromotionItemInterface nested)
  {
    if (parent instanceof ExportItemInterface && nested instanceof NestedExportItemInterface)
      ((NestedExportItemInterface)nested).setParent((ExportItemInterface)parent);
  }
  
  /**
   * Writes the connection point information to the <code>ConnectionMapping.xml</code> file within the
   * export package.
   */
  protected void writeConnections() throws MetadataPromotionException
  {  
    try
    {
      writeConnectionsToMappingFile();
    }
    catch (Exception e)
    {
      throw new MetadataPromotionException(e);
    }
  }
  
  /**
   * Order matters: the file is created and marked for deletion before the document is built, so it
   * is cleaned up on publish even if building fails afterwards.
   */
  private void writeConnectionsToMappingFile() throws IOException, SAXException, MdException
  {
    ContentHandlerInterface contentHandler = _operation.getContentHandler();
    // create the connection mapping file in the working folder
    File connectionsFile = contentHandler.createFile("ConnectionMapping.xml");
    // and make sure it is deleted from the working folder after exporting is complete
    contentHandler.deleteFileOnPublish(connectionsFile);
    
    // build the document that contains all the connection points contained in the model
    Document doc = XMLUtil.createDocument("ConnectionMapping");
    addConnections(doc);
    
    // write the document into the connections file and package it
    XMLUtil.writeDocument(doc, connectionsFile, true);
    // Packaging happens only after the document is written, so the package never gets an empty or
    // partial file from this path.
    contentHandler.addFileToPackage(connectionsFile, 1);
  }
  
  private void addConnections(Document doc) throws IOException, SAXException, MdException
  {
    // get the Connections node
    Node rootNode = doc.getFirstChild();
    // If the document has no element root, nothing is written and the file holds only the empty
    // document.
    if (rootNode instanceof Element)
    {
      Element connectionsNode = XMLUtil.createNode(doc, (Element)rootNode, "Connections");
          
      // loop through all the connection points and create a node for each
      // internal connection point contained in the model
      List connections = _connectionManager.getConnections(true);
      Iterator iter = connections.iterator();
      while (iter.hasNext())
      {
        ConnectionPointInterface pt = (ConnectionPointInterface)iter.next();
            
        Element node = XMLUtil.createNode(doc, connectionsNode, pt.getMetadataType());
        node.setAttribute("Id", pt.getSourceID());
        node.setAttribute("Name", pt.getName());
        // Id, Name and Desc are always set, while the optional attributes below are written only
        // when they differ from the reader's defaults.
        node.setAttribute("Desc", pt.getDescription());
        if (pt.getPublicType() != null)
          node.setAttribute("PublicType", pt.getPublicType());
        if (pt.getSourcePath() != null)
          node.setAttribute("Path", pt.getSourcePath());
        if (!pt.isActive())
          node.setAttribute("Active", "false");
        // AutoMap and conflict are exclusive; the conflict flag is written only for points that
        // were not auto mapped.
        if (pt.isAutoMapped())
          node.setAttribute("AutoMap", "true");
        else if (pt instanceof ConnectionPoint && ((ConnectionPoint)pt).hasConflict())
          node.setAttribute("conflict", "true");
        if (!pt.isDirectConnection())
          node.setAttribute("Direct", "false");
        // The fail action is stored as "F" and the warn action as "W"; any other action writes no
        // attribute, and the reader maps those letters back to the same actions.
        if (pt.getConnectionAction() == ConnectionPointInterface.CONNECTION_ACTION_FAIL)
          node.setAttribute("ConnectionAction", "F");
        else if (pt.getConnectionAction() == ConnectionPointInterface.CONNECTION_ACTION_WARN)
          node.setAttribute("ConnectionAction", "W");
        // Each key and value becomes its own UserProperty child; values are cast to String, so
        // non-string values fail here.
        if (pt.getUserDefinedProperties() != null)
        {
          // add in all the user defined properties
          Map props = pt.getUserDefinedProperties();
          Iterator propIter = props.keySet().iterator();
          while (propIter.hasNext())
          {
            String key = (String)propIter.next();
            String value = (String)props.get(key);
            
            Element propertyNode = XMLUtil.createNode(doc, node, "UserProperty");
            propertyNode.setAttribute("Key", key);
            propertyNode.setAttribute("Value", value);
          }
        }
        
        // add in all the search strings
        List searchList = pt.getSourceSearchList();
        if (searchList.size() > 0)
        {
          int size = searchList.size();
          for (int i=0; i < size; i++)
          {
            Element searchNode = XMLUtil.createNode(doc, node, "Search");
            String searchString = (String)searchList.get(i);
            searchNode.setAttribute("Value", searchString);
          }
        }
        
        // add in all the associated objects
        List objects = pt.getAssociatedObjects();
        if (objects.size() > 0)
        {
          Element objectsNode = XMLUtil.createNode(doc, node, "Objects");
          
          // Ids are joined with ';', with no trailing separator; three items with ids A, B and C
          // give "A;B;C".
          StringBuffer sb = new StringBuffer();
          int size = objects.size();
          for (int i=0; i < size; i++)
          {
            PromotionItemInterface item = (PromotionItemInterface)objects.get(i);
            sb.append(item.getID());
            
            if (i < size-1)
              sb.append(';');
          }
          objectsNode.setAttribute("Value", sb.toString());
        }
      }
    }    
  }
  
  protected void readConnections() throws MdException, RemoteException
  {
    // create the connection point node map and get the Connections node
    _connectionNodeMap = new HashMap();
    Node connectionsNode = getConnectionsNode();
    if (connectionsNode != null)
    {
      // loop through all the child nodes of Connections
      NodeList nodes = connectionsNode.getChildNodes();
      int length = nodes.getLength();
      for (int i=0; i < length; i++)
      {
        Node node = nodes.item(i);
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
          // read in the basic properties of the connections point
          NamedNodeMap attributes = node.getAttributes();
          String metadataType = node.getNodeName();
          // Id and Name must be present; a missing one causes a NullPointerException because
          // getNamedItem returns null.
          String id = attributes.getNamedItem("Id").getNodeValue();
          String name = attributes.getNamedItem("Name").getNodeValue();
          
          ConnectionPoint pt = (ConnectionPoint)_connectionManager.createConnection(metadataType, id, name);
          pt.setInternalConnection(true);
        
          Node typeNode = attributes.getNamedItem("PublicType");
          if (typeNode != null)
          {
            String publicType = typeNode.getNodeValue();
            pt.setPublicType(publicType);
            
            // go to the server to find out the path for the connection point
            // this will become the source path for the connection point
            String path = getObjectPath(metadataType, publicType, id, name);
            if (path != null)
              pt.setSourcePath(path);
          }
          
          Node descNode = attributes.getNamedItem("Desc");
          if (descNode != null)
          {
            pt.setDescription(descNode.getNodeValue());
          }
          
          Node searchNode = attributes.getNamedItem("Search");
          if (searchNode != null)
          {
            pt.addSourceSearch(searchNode.getNodeValue());
          }
          
          Node actionNode = attributes.getNamedItem("ConnectionAction");
          // Only the first character counts, case insensitive; an empty value leaves the action
          // unchanged, and an unknown letter sets 0.
          if (actionNode != null && actionNode.getNodeValue().length() > 0)
          {
            char action = actionNode.getNodeValue().toLowerCase().charAt(0);
            switch (action)
            {
              case 'f':
                pt.setConnectionAction(ConnectionPointInterface.CONNECTION_ACTION_FAIL);
                break;
              case 'w':
                pt.setConnectionAction(ConnectionPointInterface.CONNECTION_ACTION_WARN);
                break;
              default:
                pt.setConnectionAction(ConnectionPointInterface.CONNECTION_ACTION_DEFAULT);
                break;
            }
          }
          
          Node autoMappedNode = attributes.getNamedItem("AutoMap");
          if (autoMappedNode != null)
          {
            // Here "Y" means auto mapped and "conflict" marks a conflict; any other value changes
            // nothing.
            if ("Y".equalsIgnoreCase(autoMappedNode.getNodeValue()))
            {
              pt.setAutoMapped(true);
            }
            else if ("conflict".equalsIgnoreCase(autoMappedNode.getNodeValue()))
            {
              pt.setAutoMapped(false);
              pt.setConflict(true);
            }
          }
          
          Node targetIDNode = attributes.getNamedItem("Deploy_Id");
          if (targetIDNode != null && targetIDNode.getNodeValue().length() > 0)
            pt.setTargetID(targetIDNode.getNodeValue());
          
          Node activeNode = attributes.getNamedItem("Deploy_Action");
          if (activeNode != null && activeNode.getNodeValue().equalsIgnoreCase("Ignore"))
            pt.setActive(false);
          
          Node topLevelNode = attributes.getNamedItem("TLObjN");
          if (topLevelNode != null && topLevelNode.getNodeValue().length() > 0)
          {
            pt.addAssociatedObjects(getAssociatedObjects(topLevelNode.getNodeValue()));
          }          
          
          Node directConnectionsNode = attributes.getNamedItem("DirTLObjN");
          if (directConnectionsNode != null)
          {
            // if any direct connections are present, make note of it
            String nodeValue = directConnectionsNode.getNodeValue();
            List associatedObjects = getAssociatedObjects(nodeValue);
            // A direct connection is assumed when the attribute is missing; an attribute that
            // lists no objects marks the point as indirect.
            if (associatedObjects.size() == 0)
              pt.setDirectConnection(false);
            else
              pt.setDirectConnection(true);
          }
          else
          {
            pt.setDirectConnection(true);
          }
          
          // put the connection node in the map
          _connectionNodeMap.put(id, node);
        }
      }
    }    
  }
  
  private String getObjectPath(String metadataType, String publicType, String id, String name) throws MdException, RemoteException
  {
    String[] path = BIPTreeUtil.getObjectPathFromServer(_operation.getStore(), id, metadataType);
    
    // if a path array is retrieved then get the actual path string
    // if no path is retrieve then check to see if it is a folder
    if (path.length > 0 || (path.length == 0 && "Folder".equalsIgnoreCase(publicType)))
    {
      String objectPath = BIPTreeUtil.pathToString(path, name, publicType);
      return objectPath;
    }
    
    return null;
  }
}
