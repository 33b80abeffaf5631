package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.services.information.metadata.OMRServerContext;
import com.ralnoro.text.Message;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;

import java.io.BufferedInputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * ContentHelper provides common processing for handling promotion content.
 */
public class ContentHelper
{
    /**
     * Create a content helper.
     */
    public ContentHelper ()
    {
        // Each instance keeps its own log handle, while the static connection helpers below use no
        // instance state.
        _log = Log.getInstance ( ContentHelper.class.getName () );
    }

  /**
   * Connect to the appServerContext and return a handle to
   * the resulting WsAppServer.
   *
   * @param  operation    PromotionInterface.
   * @param  server       ServerContext to connect.
   * @return a connected WsAppServer.
   * @throws WsAppServerFailException  This exception is thrown in the event of connection failure
   *                                   or if the OMRServerContext can't be found.
   */
    public static WsAppServer openAppServerConnection
    ( PromotionInterface operation,
      ServerContext server )
    throws WsAppServerFailException
    {

      // Starts as null so the not-found message can still be formatted if getName itself throws.
      String serverName = null;
      OMRServerContext appServerContext;
      try
      {
        serverName = server.getName();
        // Any failure here, including a context that is not an OMRServerContext
        // (ClassCastException), is reported as a server-not-found WsAppServerFailException.
        appServerContext = (OMRServerContext)
          PromotionUtil.getSmartObject( operation, server );
      }
      catch (Exception e)
      {
        throw new WsAppServerFailException (
          Message.format( RB.getResources(), "ContentHelper.ServerNotFound.fmt.txt",
            serverName ) );
      }

      // Both lookup overloads end in the same open path, so batch handling stays in one place.
      return openAppServerConnection( operation, appServerContext );

    }

  /**
   * Connect to the appServerContext and return a handle to
   * the resulting WsAppServer.
   *
   * @param  operation    PromotionInterface.
   * @param  appServerContext     OMRServerContext to connect.
   * @return a connected WsAppServer.
   * @throws WsAppServerFailException This exception is thrown in the event of connection failure.
   */
  public static WsAppServer openAppServerConnection
  ( PromotionInterface operation,
    OMRServerContext appServerContext )
    throws WsAppServerFailException
  {
      WsAppServer server = com.ralnoro.workspace.WsAppServer.createAppServer( appServerContext );
      // Batch runs open without interaction, so no prompt can block an unattended promotion.
      boolean interactive = !operation.isBatchProcess();
      server.open( interactive );
      return server;
  }

  /**
   * Connect to the appServerContext and return a handle to
   * the resulting WsAppServer.
   *
   * @param  operation  PromotionInterface.
   * @param  server ServerContext to connect.
   * @return a connected WsAppServer.
   * @throws WsAppServerFailException Thrown if the server can't be found or the connection fails.
   */
    public static WsAppServer openAppServerConnectionWithoutPrompting
    ( PromotionInterface operation,
      ServerContext server )
      throws WsAppServerFailException
    {
      String serverName = null;
      OMRServerContext appServerContext;
      try
      {
        serverName = server.getName();
        appServerContext = (OMRServerContext)
          PromotionUtil.getSmartObject( operation, server );
      }
      catch (Exception e)
      {
        throw new WsAppServerFailException (
          Message.format( RB.getResources(), "ContentHelper.ServerNotFound.fmt.txt",
            serverName ) );
      }
      // Unlike openAppServerConnection, this always opens with interactive false, even when the
      // operation is not a batch process.
      com.ralnoro.workspace.WsAppServer s  = com.ralnoro.workspace.WsAppServer.createAppServer(appServerContext);
      s.open (false);
      return s;
    }

  /**
   * Return a directory path to  use a temporary location for storing
   * promotable items
   *
   * @return a String to a suitable temporary directory
   * @throws IOException If attempt to create a temporary file fails.
   */
  public static String getDestinationPath () throws IOException
  {
    // This system property is normally set, so the fallback below runs only when it is missing.
    String path = System.getProperty( "java.io.tmpdir" );
    if ( path == null )
    {
      // The temp file exists only to learn which directory the platform uses for temporary files;
      // it is deleted at once.
      File f = File.createTempFile ( "tmp", ".tmp" );
      path = f.getParent ();
      f.delete ();
    }

    return path;
  }

  /**
   * Retrieve content from the indicated package and write it
   * to the indicated output stream
   *
   * @param oStream  open OutputStream, which is closed by this method
   * @param tempFile The file containing the content to be retrieved.
   * @throws FileNotFoundException Thrown when tempFile is not found in the file system.
   * @throws IOException Thrown when there is a write failure to the file system.
   */
  public void retrieveContentFromPackage ( OutputStream oStream, File tempFile ) throws FileNotFoundException, IOException
  {

    if ( _log.isDebugEnabled() )
    {
      _log.debug( "Retrieving content from " + tempFile.getName() );
    }

    // Registered before the file is opened, so deleteTemporaryFiles removes it even if the copy
    // below fails.
    _tempFiles.add ( tempFile );

    // Open temp input stream
    BufferedInputStream iStream = new BufferedInputStream ( new FileInputStream ( tempFile ) );

    // Stream temp file in its entirety to repository
    try
    {
      // read returns -1 at end of stream. Since _dataBuffer is never empty, a positive count is
      // the only case that carries data. The buffer is shared per instance, so one ContentHelper
      // must not copy two streams at the same time.
      int bytesRead = iStream.read ( _dataBuffer );
      while (bytesRead > 0)
      {
        oStream.write ( _dataBuffer, 0, bytesRead );
        bytesRead = iStream.read ( _dataBuffer );
      }
    }
    finally
    {

      // Close temp input stream
      if ( iStream != null )
      {
        // A failure closing the input is ignored because every byte has already been read.
        try
        { iStream.close (); }
        catch (IOException e)
        {}
      }

      if ( oStream != null )
      {
        // A failure closing the output is rethrown because close may flush the last buffered bytes
        // to the repository.
        try
        { oStream.close (); }
        catch (IOException e)
        {
          if ( _log.isDebugEnabled() )
          {
            _log.debug( "Failed on repository write/close", e );
          }
          throw e;
        }
      }
    }
  }

  /**
   * Copy the contents of the input stream to any output stream.
   *
   *@param inStream open InputStream, which is closed by this method
   *@param outStream output stream, which is closed by this method
   *@throws IOException
   */
  public void writeToOutputStream ( InputStream inStream,
                                    OutputStream outStream ) throws IOException
  {
    // Both streams are closed here whatever happens, so callers must not reuse them afterwards.
    BufferedInputStream iStream = new BufferedInputStream ( inStream );

    try
    {
      int bytesRead = iStream.read ( _dataBuffer );
      while (bytesRead > 0)
      {
        outStream.write ( _dataBuffer, 0, bytesRead );
        bytesRead = iStream.read ( _dataBuffer );
      }
    }
    finally
    {
      if ( iStream != null )
      {
        try
        { iStream.close (); }
        catch (IOException e)
        {}
      }

      // As in retrieveContentFromPackage, a close failure on the destination is reported and a
      // close failure on the source is not.
      if ( outStream != null )
      {
        try
        { outStream.close (); }
        catch (IOException e)
        {
          if ( _log.isDebugEnabled() )
          {
            _log.debug( "Failed on repository write/close", e );
          }
          throw e;
        }
      }
    }
  }

  /**
   * Find all report URLs contained in the XML in the input stream.
   *
   *@param is InputStream to document resulting from getWithCallback.
   *@return a List of URL strings.
   *@throws IOException
   */
  public List retrieveListOfUrls ( InputStream is ) throws IOException
  {
    XMLReader r = null;
    try
    {
      // Feature URIs are turned off one at a time, because a parser that rejects one of them must
      // still parse the document.
      r = XMLReaderFactory.createXMLReader ();
      // Do not resolve external entities or DTDs of the parsed document
      disableFeature ( r, "http://xml.org/sax/features/external-general-entities" );
      disableFeature ( r, "http://xml.org/sax/features/external-parameter-entities" );
      disableFeature ( r, "http://apache.org/xml/features/nonvalidating/load-external-dtd" );
      FindReportUrlsContentHandler cHandler = new FindReportUrlsContentHandler ();
      r.setContentHandler ( cHandler );
      // Parse errors are not logged by the handler. A malformed document ends in the catch below.
      r.setErrorHandler (new QuietErrorHandler());
      r.parse ( new InputSource ( is ) );

      // Only a fully parsed document returns URLs. Any exception discards the partial list and
      // yields an empty one.
      return cHandler.getListOfReportUrls ();

    }
    catch (Exception e)
    {
        _log.debug( "XML exception reading document - " + e.getMessage() );

    }
    finally
    {
      // Close stream.
      if ( is != null )
      {
        // The caller's stream is closed on every path, including a successful return.
        try
        { is.close (); }
        catch (IOException e)
        {}
      }
    }

    return new ArrayList ();
  }

  // Turns off a parser feature, ignoring parsers that don't support it.
  private static void disableFeature ( XMLReader reader, String feature )
  {
    // SAXNotRecognizedException and SAXNotSupportedException are both SAXExceptions, so an unknown
    // feature is skipped silently.
    try
    { reader.setFeature ( feature, false ); }
    catch (SAXException e)
    {}
  }


  /**
   * This method looks for the substring "<?xml version=\"" at
   * the beginning of the stream and uses it to determine if the
   * stream is an XML document.  If so, then it looks for the
   * substrings "SBIP://" and "sbip://" and extracts the associated
   * URL String.
   *
   * Note: This is a binary read, so this method assumes UTF-8 encoding.
   *
   *@param is InputStream to document resulting from getWithCallback.
   *@return a List of URL strings.
   *@throws IOException
   */
  public List retrieveListOfSBIPUrls ( InputStream is ) throws IOException
  {

    List urlList = new ArrayList ();

    // Create a buffered stream from the input stream
    BufferedInputStream stream = new BufferedInputStream ( is );

    try
    {

      // Test for presence of <?xml version="
      boolean findSBIP = false;
      // The prefix is ASCII, so its length in characters equals its length in UTF-8 bytes: 15.
      int prefixLength = XML_FILE_PREFIX.length ();
      // This is a single read. If it returns fewer than 15 bytes, the stream is treated as non-XML
      // and an empty list is returned.
      int bytesRead = stream.read ( _dataBuffer,
                                    0,
                                    prefixLength );
      String startOfFile = null;
      if ( bytesRead == prefixLength )
      {
        startOfFile = new String (
            _dataBuffer,
            0,
            bytesRead,
            UTF8 );

        findSBIP = XML_FILE_PREFIX.equals ( startOfFile );
      }

      if ( findSBIP )
      {
        StringBuffer buf = new StringBuffer ();
        // The header is put back first so that buffer offsets match the whole document.
        buf.append ( startOfFile );

        // Read the rest of the file into a StringBuffer.
        InputStreamReader isr = new InputStreamReader ( stream,
                                                        UTF8 );
        char[] charBuf = new char[BUFFER_SIZE];
        int charsRead = isr.read ( charBuf );
        while (charsRead > 0)
        {
          buf.append ( charBuf,
                       0,
                       charsRead );

          charsRead = isr.read ( charBuf );
        }

        // Iterate over the StringBuffer looking for SBIP://
        Pattern p = Pattern.compile ( SBIP_URL_REGEX );
        Matcher m = p.matcher ( buf );

        // A match preceded by an angle bracket indicates a content url.
        // A match preceded by a quote indicates a property url.
        String endString = SBIP_URL_SUFFIX;
        while (m.find ())
        {
          // Every match lies after the 15-character header, so start - 1 is always a valid index.
          int start = m.start ();

          if ( buf.charAt ( start - 1 ) == '>' )
          {
            endString = "<";
          }
          else if ( buf.charAt ( start - 1 ) == '"' )
          {
            endString = SBIP_URL_SUFFIX;
          }

          // Find the closing location. If none is found, then the
          // position will be <= start. Do nothing in that case.
          int end = buf.indexOf ( endString,
                                  start );

          // For SBIP urls only.
          if ( end > start )
          {
            String url = buf.substring ( start,
                                         end );

            // Duplicates are kept. The same URL appearing twice is listed twice.
            urlList.add ( url );
          }
        }
      }
    }
    finally
    {
      // Close stream.
      if ( stream != null )
      {
        try
        { stream.close (); }
        catch (IOException e)
        {}
      }
    }

    return urlList;
  }

  /**
   * Perform best-effort attempt to remove any temporary files
   * used during promotion.
   */
  public void deleteTemporaryFiles ()
  {
    Iterator fileItor = _tempFiles.iterator ();
    while (fileItor.hasNext ())
    {
      File f = (File) fileItor.next ();
      try
      {
        // File.delete reports failure by returning false, which is ignored. The catch covers
        // exceptions such as SecurityException.
        f.delete ();
      }
      catch (Exception e)
      {
        if ( _log.isDebugEnabled() )
        {
          _log.debug( "Attempt to delete temporary file failed", e );
        }
      }
    }

    // The list is cleared even for files that could not be deleted, so they are not retried.
    _tempFiles.clear ();
  }


  protected static final String XML_FILE_PREFIX = "<?xml version=\"";
  protected static final String SBIP_URL_PREFIX = "\"SBIP://";
  protected static final String SBIP_URL_SUFFIX = "\"";
  protected static final String SBIP_URL_REGEX = "SBIP://|sbip://";

  public static final String UTF8 = "UTF-8";

  private static final int BUFFER_SIZE = 4096;

  protected byte[] _dataBuffer = new byte[BUFFER_SIZE];
  protected List _tempFiles = new ArrayList ();

  protected Log _log;


  /**
   * Collects URL text from URLValue elements and specific attributes of several report elements,
   * in document order. Element names are compared by local name, so namespace prefixes do not
   * matter.
   */
  class FindReportUrlsContentHandler implements org.xml.sax.ContentHandler
  {

    public java.util.List getListOfReportUrls ()
        throws IOException
    {
      return urlList;
    }

    private List urlList = new ArrayList ();
    /**
     * Holds only the text seen since the last element boundary, because every start and end event
     * resets it.
     */
    CharArrayWriter text = new CharArrayWriter ();
    private boolean isUrlValue;

    private void completeTextNode () throws SAXException
    {
      text.reset ();
    }

    // Methods from ContentHandler

    public void characters ( char[] ch, int start, int length )
    {
      text.write ( ch,
                   start,
                   length );
    }

    public void ignorableWhitespace ( char[] ch,
                                      int start,
                                      int length )
    {
      text.write ( ch,
                   start,
                   length );
    }

    public void endDocument () throws SAXException
    {
      completeTextNode ();
    }

    public void endElement ( String namespaceURI,
                             String localName,
                             String qName )
        throws SAXException
    {
      if ( isUrlValue )
      {
        // The text is recorded at the closing tag. A child element inside URLValue clears the
        // flag, so such a value is not recorded.
        urlList.add ( text.toString () );
        _log.debug( "<URLValue>" + text.toString() );
        isUrlValue = false;
      }
      completeTextNode ();
    }

    public void endPrefixMapping ( String prefix ) throws SAXException
    {
      completeTextNode ();
    }

    public void processingInstruction ( String target,
                                        String data )
        throws SAXException
    {
      completeTextNode ();
    }

    public void setDocumentLocator ( Locator locator )
    {
    }

    public void skippedEntity ( String name )
        throws SAXException
    {
      completeTextNode ();
    }

    public void startDocument ()
        throws SAXException
    {
      completeTextNode ();
    }

    public void startElement ( String namespaceURI,
                               String localName,
                               String qName,
                               Attributes atts ) throws SAXException
    {
      completeTextNode ();
      // Cleared on every start tag, so only text directly inside URLValue counts.
      isUrlValue = false;

      if ( "URLValue".equals ( localName ) )
      {
        isUrlValue = true;
      }

      if ( "InformationMap".equals ( localName ) )
      {
        // An InformationMap can contribute two entries, one for each attribute that is present.
        String attr = atts.getValue ( "absolutePathLocation" );
        if ( attr != null )
        {
          urlList.add ( attr );
          _log.debug( "<InformationMap absolutePathLocation=" + attr.toString() );
        }
        attr = atts.getValue ( "location" );
        if ( attr != null )
        {
          urlList.add ( attr );
          _log.debug( "<InformationMap location=" + attr.toString() );

        }
      }

      if ( "Image".equals ( localName ) )
      {
        String attr = atts.getValue ( "file" );
        if ( attr != null )
        {
          urlList.add ( attr );
          _log.debug( "<Image file=" + attr.toString() );

        }
      }

      if ( "Graph".equals ( localName ) )
      {
        String attr = atts.getValue ( "altImage" );
        if ( attr != null )
        {
          urlList.add ( attr );
          _log.debug( "<Graph altImage=" + attr.toString() );

        }
      }

      if ( "SASProcessSection".equals ( localName ) )
      {
        String attr = atts.getValue ( "file" );
        if ( attr != null )
        {
          urlList.add ( attr );
          _log.debug( "<SASProcessSection file=" + attr.toString() );

        }
      }

      if ( "SASProcessContainer".equals ( localName ) )
      {
        String attr = atts.getValue ( "file" );
        if ( attr != null )
        {
          urlList.add ( attr );
          _log.debug( "<SASProcessContainer file=" + attr.toString() );
        }
      }

      if ( "BusinessModelReferenceInformation".equals ( localName ) )
      {
        String attr = atts.getValue ( "location" );
        if ( attr != null )
        {
          urlList.add ( attr );
          _log.debug( "<BusinessModelReferenceInformation location=" + attr.toString() );

        }
      }
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
     */
    public void startPrefixMapping ( String prefix, String uri ) throws SAXException
    {
      completeTextNode ();
    }
  }

  class QuietErrorHandler implements ErrorHandler
  {
    /* (non-Javadoc)
     * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
     */
    public void error ( SAXParseException exception ) throws SAXException
    {
      // Quiet :-)

    }

    /* (non-Javadoc)
     * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
     */
    public void fatalError ( SAXParseException exception ) throws SAXException
    {
      // Quiet :-)

    }

    /* (non-Javadoc)
     * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
     */
    public void warning ( SAXParseException exception ) throws SAXException
    {
      // Quiet :-)

    }
  }
}
