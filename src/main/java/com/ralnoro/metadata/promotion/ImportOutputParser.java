package com.ralnoro.metadata.promotion;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is a simple parser to be used when parsing the Public API output from an import operation.  It is not meant to 
 * parse the entire contents of a DOM structure.
 * 
 */
class ImportOutputParser extends DefaultHandler
{
  /**
   * Maps each Source_Id to the deployed Id, taken from the elements inside Metadata/Objects.
   */
  private Map _deployedObjectsMap;
  
  // info needed when traversing the document.  we need to know when we are
  // parsing the source Ids map contained within the Metadata node, nested
  // within Objects
  private boolean _processingMetadata = false;
  private boolean _processingObjects = false;
  
  public ImportOutputParser()
  {
    super();
    
    _deployedObjectsMap = new HashMap();
  }
   
  public Map getDeployedObjectsMap()
  {
    return _deployedObjectsMap;
  }
  
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
  {
    // Once inside Objects, every start element is recorded; a missing attribute puts a null key or
    // value in the map.
    if (_processingObjects)
    {
      if (attributes != null)
      {
        String sourceID = attributes.getValue("Source_Id");
        String targetID = attributes.getValue("Id");
        // A duplicate source id keeps only the last target id.
        _deployedObjectsMap.put(sourceID, targetID);
      }
    }
    else if (qName.equalsIgnoreCase("Metadata"))
    {
      _processingMetadata = true;
    }
    else if (_processingMetadata && qName.equalsIgnoreCase("Objects"))
    {
      _processingObjects = true;
    }
  }
  
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    if (_processingObjects && qName.equalsIgnoreCase("Objects"))
    {
      // throw an exception to stop parsing
      throw new SAXException("Finished Parsing");
    }
  }
}
