/*
 * Static XML helpers for the promotion code: pretty-printing XML text by counting tag depth,
 * escaping characters as numeric references, serializing a DOM node, running an XSLT stylesheet,
 * SAX and DOM parsing, writing a document to a file, and building new documents and elements. The
 * class holds no state, and each call creates its own parser, builder or transformer factory.
 * Every SAX and DOM parse turns off external general and parameter entities before parsing.
 * UpgradeManager reads its rules resource through the InputStream overload of parseXML, which
 * returns a DOM document.
 */
package com.ralnoro.metadata.promotion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLUtil
{

    /**
     * Formats and indents the XML snippet passed in for readability.
     * 
     * @param xml <code>String</code>
     * @return Formatted snippet
     */
    public static String formatXML(String xml)
    {

        // newLine records whether the last tag ended a line. An opening tag clears it at its '>',
        // and a closing tag sets it. So text between an opening tag and its closing tag stays on
        // one line. For example "<a><b>x</b></a>" becomes "<a>", then a new line with "<b>x</b>"
        // indented one tab, then a new line with "</a>".
        boolean newLine = false;
        char firstBuilder[] = new char[xml.length()];
        xml.getChars(0, xml.length(), firstBuilder, 0);
        int tagDepth = 0;
        StringBuffer buf = new StringBuffer();

        for (int x = 0; x < firstBuilder.length; x++)
        {
            if (firstBuilder[x] == '<')
            {
                // A closing tag lowers the depth before indenting, so it lines up with its opening
                // tag. It only starts a new line when a tag closed just before it, as with "</a>"
                // after "</b>".
                if (firstBuilder[x + 1] == '/')
                {
                    tagDepth--;
                    if (newLine)
                    {
                        buf.append('\n');
                        newLine = false;

                        // Starts with 0 since the indentations are 1 less than
                        // the tagDepth
                        // (first element is not indented).

                        for (int j = 0; j < tagDepth; j++)
                        {
                            buf.append('	');

                        }
                    }

                }
                else
                {
                    // The tag at index 0 gets no leading line break, so the output never starts
                    // with an empty line.
                    if (x > 0)
                    {
                        newLine = true;
                        buf.append('\n');
                        // Indent each tag by the current tag depth
                        for (int j = 0; j < tagDepth; j++)
                        {
                            buf.append('	');
                        }
                    }
                    // Make sure we're not a comment before we adjust indents
                    if (firstBuilder[x + 1] != '!')
                    {
                        tagDepth++;
                    }

                }
            }
            // Tabs and newlines from the input are dropped so the input's own layout does not add
            // to the computed indentation. Spaces and carriage returns are kept.
            if ((firstBuilder[x] != '\t') && (firstBuilder[x] != '\n'))
            {
                buf.append(firstBuilder[x]);
            }

            if (firstBuilder[x] == '>')
            {
                // A self-closing tag such as "<c/>" raised the depth at its '<' and has no closing
                // tag, so the depth is lowered here. newLine is left unchanged, so a following
                // closing tag still starts on its own line.
                if (firstBuilder[x - 1] == '/')
                {
                    if (!newLine)
                    {
                        buf.append('\n');
                    }
                    tagDepth--;
                }
                else if (newLine)
                {
                    newLine = false;
                }
                else
                {
                    newLine = true;
                }
            }
        }
        firstBuilder = null;
        xml = null;
        return buf.toString();
    }

    /**
     * Null becomes an empty string. Each listed character becomes a decimal character reference;
     * for example '&' becomes "&#38;" and '\n' becomes "&#10;". All other characters pass through
     * unchanged.
     */
    public static String cleanStringForXML(String s)
    {

        StringBuffer parsed = new StringBuffer();

        // if it's null, return blank string
        if (s == null)
        {
            return "";
        }

        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&':
                case '<':
                case '>':
                case '\r':
                case '\n':
                case '\t':
                case '"':
                case '\\':
                    // The char widens to its code point, so '<' becomes "&#60;" and '"' becomes
                    // "&#34;". A single quote is not in the list and passes through unchanged.
                    parsed.append("&#").append(Integer.toString(c)).append(';');
                    break;
                default:
                    parsed.append(c);
            }
        }

        return parsed.toString();
    }

    /**
     * A String representation of the Node passed in
     * 
     * @param node <code>Object</code> the object we are transforming to a string
     * @return <code>String</code> of the Node that is passed in
     */
    public static String convertNodeToString(org.w3c.dom.Node node)
            throws TransformerException, TransformerConfigurationException
    {

        if (node == null)
            throw new IllegalArgumentException("Invalid node");

        DOMSource domSource = new DOMSource(node);
        StringWriter stringWriter = new StringWriter();
        StreamResult streamResult = new StreamResult(stringWriter);

        // newTransformer() with no stylesheet gives the identity transform, which copies the node
        // as-is into the in-memory writer.
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        transformer.transform(domSource, streamResult);
        return stringWriter.toString();
    }

    /**
     * Transform the XML using the supplied XSL style sheet.
     * 
     * @param xml <code>InputStream</code>, the xml we want to transform
     * @param xsl <code>InputStream</code>, the xsl that do the transformation
     * @return <code>String</code>, converted string
     */
    public static String transformXML(InputStream xml, InputStream xsl)
            throws TransformerException
    {

        if (xml == null)
        {
            throw new IllegalArgumentException("Invalid xml input param");
        }

        StringWriter result = new StringWriter();
        TransformerFactory factory = TransformerFactory.newInstance();
        // The stylesheet is compiled again on every call. The whole result is collected in memory
        // before it is returned.
        Transformer transformer = factory.newTransformer(new StreamSource(xsl));
        transformer.transform(new StreamSource(xml), new StreamResult(result));
        return result.toString();
    }

    public static void parseXML(String xmlSnippet, DefaultHandler handler)
            throws SAXException
    {
        // The string and stream overloads only wrap their input in an InputSource and delegate, so
        // parser settings live in one place.
        StringReader reader = new StringReader(xmlSnippet);
        InputSource input = new InputSource(reader);
        parseXML(input, handler);
    }

    public static void parseXML(InputStream xmlStream, DefaultHandler handler)
            throws SAXException
    {
        InputSource input = new InputSource(xmlStream);
        parseXML(input, handler);
    }

    public static void parseXML(InputSource input, DefaultHandler handler)
            throws SAXException
    {

        try
        {
            // The parser is namespace-unaware and non-validating. Events go straight to the
            // caller's handler; nothing is built or returned.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(false);
            spf.setValidating(false);
            // do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = spf.newSAXParser();
            // A null input parses nothing and raises no error.
            if (input != null)
            {
                saxParser.parse(input, handler);
                saxParser = null;
            }
        }
        catch (ParserConfigurationException pce)
        {
            // Configuration and I/O failures are rethrown as SAXException, so callers catch one
            // exception type.
            throw new SAXException(pce);
        }
        catch (IOException io)
        {
            throw new SAXException(io);
        }
    }

    public static Document parseXML(String inputXML)
            throws ParserConfigurationException, SAXException, IOException
    {
        StringReader strReader = new StringReader(inputXML);
        return parseXML(new InputSource(strReader));
    }

    public static Document parseXML(InputStream is)
            throws ParserConfigurationException, SAXException, IOException
    {
        return parseXML(new InputSource(is));
    }

    /**
     * This overload repeats the builder setup of the private InputSource overload, but hands the
     * File directly to the builder.
     */
    public static Document parseXML(File file)
            throws ParserConfigurationException, SAXException, IOException
    {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder docBuilder = dbf.newDocumentBuilder();
        doc = docBuilder.parse(file);
        docBuilder = null;
        dbf = null;
        return doc;
    }

    private static Document parseXML(InputSource source)
            throws ParserConfigurationException, SAXException, IOException
    {
        Document doc = null;
        // The DOM builder uses factory defaults apart from the two entity features, so it is
        // namespace-unaware.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder docBuilder = dbf.newDocumentBuilder();
        doc = docBuilder.parse(source);
        docBuilder = null;
        dbf = null;
        return doc;
    }

    public static void writeDocument(Document doc, File file, boolean format)
            throws IOException, SAXException
    {
        try
        {
            OutputStream out = new FileOutputStream(file);
            Source source = new DOMSource(doc);
            Result result = new StreamResult(out);
            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer transformer = transFactory.newTransformer();
            // The method is "xml" and the encoding is UTF-8, whatever the document's own
            // declaration says.
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            if (format)
            {
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                // The indent-amount key is an Apache-style transformer extension. It sets two
                // spaces per nesting level when format is true.
                transformer.setOutputProperty(
                        "{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            transformer.transform(source, result);
            out.flush();
            out.close();
        }
        catch (Exception e)
        {
            // Every failure, including a file that cannot be opened, reaches the caller as a
            // SAXException wrapping the cause.
            throw new SAXException(e);
        }
    }

    /**
     * Creates a properly configured XML document, with root node "rootTag",
     * ready for node addition
     * 
     * @param rootTag The root tag for the document, e.g. "root"
     * @return A document that can be added to immediately
     */
    public static Document createDocument(String rootTag) throws SAXException
    {
        try
        {
            // The factory keeps its defaults here, since no parsing happens and only an empty
            // document is created.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();
            // The document starts with just the root element, so callers can look it up with
            // getDocumentElement and then use createNode.
            doc.appendChild(doc.createElement(rootTag));
            return doc;
        }
        catch (ParserConfigurationException pce)
        {
            throw new SAXException(pce);
        }
    }

    public static Element createNode(Document doc, Element parentNode,
            String nodeName)
    {
        // The element is created by doc, so parentNode must belong to the same document. It is
        // appended as the parent's last child and returned so further children can be added to it.
        Element childNode = doc.createElement(nodeName);
        parentNode.appendChild(childNode);
        return childNode;
    }
}
