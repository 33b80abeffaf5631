package com.ralnoro.metadata.promotion;

import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.services.TransportException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Map;

/**
 * The ContentHandlerInterface class manages all of the file handling for the promotion
 * tools and utilities.
 */
public interface ContentHandlerInterface
{
    /**
     * These values are passed as the fileType argument. Any value other than FILETYPE_TEXT is
     * treated as binary.
     */
    public static final int FILETYPE_TEXT = 0;
    /**
     * Only FILETYPE_TEXT is checked explicitly. This value and any other value are handled the
     * same way.
     */
    public static final int FILETYPE_BINARY = 1;
    
    /** The text encoding to use when writing UTF8 text files */
    public static final String UTF8_CHARSET = "UTF-8";


    /**
     * Adds contents from an InputStream with the key specified for the 
     * object ID specified.
     */
    public void addBinaryContent(String objectID, String key, InputStream stream)
    throws IOException, TransportException;


    /**
     * Adds contents from a Reader with the key specified for
     * the object ID specified.
     */
    public void addTextContent(String objectID, String key, Reader reader)
    throws IOException, TransportException;


    /**
     * Gets the content for the object ID specified as a Map 
     * of String keys and Reader values.
     */
    public Map getTextContent(String objectID)
    throws IOException, TransportException;


    /**
     * Gets the content for the object ID specified as a Map 
     * of String keys and InputStream values.
     */
    public Map getBinaryContent(String objectID)
    throws IOException, TransportException;


    /**
     * The package version of this content handler.
     */
	public int	getPackageVersion()
	throws TransportException;


    /**
     * Appends a File to the end of the transfer package as a text or binary
     * entry (see FILETYPE_TEXT and FILETYPE_BINARY).
     */
    public void addFileToPackage(File file, int fileType) throws IOException;

    
    /**
     * Appends a File to the end of the transfer package with a text MIME type
     * Takes a file name and String as parameters
     * This method only works with Text files.
     */
    public void addFileToPackage(String fileName, String fileContents) throws IOException;

    
    /**
     * Gets a File object for a name specified from the package.
     */
    public File getFileFromPackage(String fileName) throws IOException, TransportException;


    /**
     * Gets the contents of a file in the package as a String.
     */
    public String getFileContentsFromPackage(String fileName) throws IOException, TransportException;


	/**
	 * Wraps an IBinaryStream inside an InputStream.
	 */
	public InputStream getInputStream(IBinaryStream inStream);


    /**
     * Read the content of a stream and return it as a String.
     */
    public String readStream(InputStream stream, String encoding)  throws IOException;


    /**
     * Read the content of a stream and return it as a byte array.
     */
    public byte [] readStream(InputStream stream)  throws IOException;


	/**
	 * Write the content of an InputStream to an IBinaryStream.
	 */
	public void writeToBinaryStream(InputStream inStream, IBinaryStream outStream)
	throws IOException, GenericError;


    /**
     * Keeps track of files to delete in a publish event.
     */
    public void deleteFileOnPublish(File file);

    
    /**
     * Creates a file from a filename and returns it as a File.
     */
    public File createFile(String fileName)
    throws IOException;


    /**
     * Creates a file from an InputStream and a filename and returns it as a File.
     */
    public File createFile(InputStream inStream, String fileName)
    throws IOException;

    
    /**
     * Creates a file from a String and a filename and returns it as a File.
     */
    public File createFile(String contents, String fileName)
    throws IOException;

}
