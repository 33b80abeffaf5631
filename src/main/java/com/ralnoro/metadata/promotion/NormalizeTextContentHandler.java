/*
 * Collects resource references from metadata XML during a SAX parse. It takes the text inside
 * URLValue elements and selected attributes of InformationMap, Image, Graph, SASProcessSection,
 * SASProcessContainer and BusinessModelReferenceInformation elements. Character data builds up in
 * a shared buffer, and most callbacks empty it, so at an end tag the buffer holds only the text
 * since the previous callback. Read the results with getListOfSBIPUrls after parsing has finished.
 */
package com.ralnoro.metadata.promotion;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Handler for SAX parser. This class parses for SBIP URLs in metadata objects
 */
public class NormalizeTextContentHandler implements ContentHandler
{
    // Logging
    private static final Logger log = Logger.getLogger(com.ralnoro.metadata.promotion.ContentHelper.class.getName());
   
    /**
     * Values in the order they are found; duplicates are kept.
     */
    private List urlList = new ArrayList();
    private StringBuffer urlValue = new StringBuffer();
    /**
     * True only between a URLValue start tag and the next start or end tag.
     */
    private boolean isUrlValue = false;

    /**
     * Character data received since the last callback that reset it.
     */
    CharArrayWriter text = new CharArrayWriter();

    /**
     * Getter for list of SBIP URLs
     * 
     * @return list of URLs
     */
    public List getListOfSBIPUrls() throws IOException
    {
    	// Returns the live list, not a copy, so reading it mid-parse shows only what has been
    	// found so far.
    	return urlList;
    }

    private void completeTextNode() throws SAXException
    {
        text.reset();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ContentHandler#characters(char[], int, int)
     */
    
    public void characters(char[] ch, int start, int length)
    {
        // A parser may split one text run over several calls, so chunks are appended: "ab" then
        // "cd" gives "abcd".
        text.write(ch, start, length);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
     */
	public void ignorableWhitespace(char[] ch, int start, int length)
    {
        // Whitespace is kept as well, so a captured value keeps any surrounding spaces.
        text.write(ch, start, length);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ContentHandler#endDocument()
     */
    public void endDocument() throws SAXException
    {
        completeTextNode();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ContentHandler#endElement(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException
    {
		// Only the text since the latest tag is captured. If a URLValue contains a child element,
		// the child's start tag clears the flag and nothing is added.
		if (isUrlValue) 
		{
			urlList.add(text.toString());
			log.fine("<URLValue>" + text.toString());
			isUrlValue = false;
		}
        
        // Emptied after each end tag so text after it is not joined to the next element's value.
        completeTextNode();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
     */
    public void endPrefixMapping(String prefix) throws SAXException
    {
        completeTextNode();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String,
     *      java.lang.String)
     */
    public void processingInstruction(String target, String data)
            throws SAXException
    {
        completeTextNode();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
     */
    public void setDocumentLocator(Locator locator)
    {
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
     */
    public void skippedEntity(String name) throws SAXException
    {
        completeTextNode();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ContentHandler#startDocument()
     */
    public void startDocument() throws SAXException
    {
        completeTextNode();
        
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ContentHandler#startElement(java.lang.String,
     *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException
    {
        completeTextNode();
        
        // Reset first so a flag left over from an enclosing URLValue stops capture once a child
        // element starts.
        isUrlValue = false;
        
		if("URLValue".equals(localName))
		{			
			isUrlValue = true;
		}
		// The two attributes are checked separately, so an element with both adds two entries,
		// absolutePathLocation first.
		if("InformationMap".equals(localName))
		{			
			String attr = atts.getValue("absolutePathLocation");
			if(attr != null)
			{
				urlList.add(attr);
				log.fine("<InformationMap absolutePathLocation=" + attr.toString());
			}
			
			attr = atts.getValue("location");
			if(attr != null)
			{
				urlList.add(attr);
				log.fine("<InformationMap location=" + attr.toString());
			}
		}
		// Each element name below is tested on its own, and a missing attribute adds nothing.
		if("Image".equals(localName))
		{			
			String attr = atts.getValue("file");
			if(attr != null)
			{
				urlList.add(attr);
				log.fine("<Image file=" + attr.toString());
			}
		}
		
		if("Graph".equals(localName))
		{			
			String attr = atts.getValue("altImage");
			if(attr != null)
			{
				urlList.add(attr);
				log.fine("<Graph altImage=" + attr.toString());
			}
		}
		
		if("SASProcessSection".equals(localName))
		{			
			String attr = atts.getValue("file");
			if(attr != null)
			{
				urlList.add(attr);
				log.fine("<SASProcessSection file=" + attr.toString());
			}
		}
		
		if("SASProcessContainer".equals(localName))
		{			
			String attr = atts.getValue("file");
			if(attr != null)
			{
				urlList.add(attr);
				log.fine("<SASProcessContainer file=" + attr.toString());
			}
		}
		
		// Adds the location attribute, when present, as the last case in this chain.
		if("BusinessModelReferenceInformation".equals(localName))
		{			
			String attr = atts.getValue("location");
			if(attr != null)
			{
				urlList.add(attr);
				log.fine("<BusinessModelReferenceInformation location=" + attr.toString());
			}
		}
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String,
     * java.lang.String)
     */
    public void startPrefixMapping(String prefix, String uri) throws SAXException
    {
        // Like the other non-text callbacks, this one discards any buffered characters.
        completeTextNode();
    }
    
}
