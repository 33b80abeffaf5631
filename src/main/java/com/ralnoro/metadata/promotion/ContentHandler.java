package com.ralnoro.metadata.promotion;

import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.services.TransportException;
import com.ralnoro.services.publish.BinaryFileEntry;
import com.ralnoro.services.publish.BinaryFileEntryInterface;
import com.ralnoro.services.publish.EntryInterface;
import com.ralnoro.services.publish.ResultPackage;
import com.ralnoro.services.publish.ResultPackageInterface;
import com.ralnoro.services.publish.TextFileEntry;
import com.ralnoro.services.publish.TextFileEntryInterface;
import com.ralnoro.services.publish.TransportFactory;
import com.ralnoro.services.publish.archive.ArchiveTransportInterface;
import com.ralnoro.services.util.AttributeMap;
import com.ralnoro.services.util.AttributeMapInterface;
import com.ralnoro.text.Message;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The ContentHandler class manages all of the file handling for the promotion
 * tools and utilities.
 */
public class ContentHandler implements ContentHandlerInterface
{
	// Keys to the map entries for ATTRIBUTE values of an entry
	private static final String ATTRIBUTE_KEY = "key";
	private static final String ATTRIBUTE_VERSION = "version";

    /** A String object containing the MIME type for IServer text entries. */
    protected static final String TEXT_PLAIN_MIMETYPE = "text/plain";
    protected static final String EXPORT_FILE = "MetadataExport.xml";

    /**
     * The file extension of nested packages; it is stripped from a nested
     * package name to get its object ID.
     */
    protected static final String PACKAGE_EXTENSION = ".spk";
    
    /** The file separator to use in any file messages. */
    protected static final String FILE_SEPARATOR  = System.getProperty("file.separator");

    private static final int BUFFER_SIZE = 4096;

    /**
     * Writes to this log only ever happen after checking the debug or error level, or when a
     * failure is being reported.
     */
    private Log _log;
    private ResultPackageInterface _package;
    private File _packageFile;

    /**
     * This buffer is shared by every call to createTempFile(InputStream), so that method is not
     * safe to call from more than one thread at a time on one handler.
     */
    private byte [] _dataBuffer;

    /**
     * Maps each object ID to its nested package. It is null until it is first needed. It is
     * rebuilt from the package entries after a load, and cleared on close.
     */
    private Map _nestedPackagesMap;
    /**
     * Files in this list are deleted by deleteTemporaryFiles when the package is published or
     * closed. It holds temp files made for content, plus any files passed to deleteFileOnPublish.
     */
    private List _temporaryFilesList;
    /**
     * Set once by getDestinationPath, and always ends with the file separator, so a bare file name
     * can be appended to it directly.
     */
    private String _tempDirLocation = null;

    /**
     * Constructor 
     * <li/> Creates a Log object
     * <li/> Allocates the copy buffer and the temporary file list
     */
    protected ContentHandler()
    {
        _log = Log.getInstance(ContentHandler.class.getName());

        // Allocate a buffer to be used by createTempFile:
        _dataBuffer = new byte[BUFFER_SIZE];

        // Set an internal list for temp File objects created:
        _temporaryFilesList = new ArrayList();
    }


    /**
     * Adds contents from an InputStream with the key specified for the 
     * object ID specified.
     */
    public void addBinaryContent(String objectID, String key, InputStream stream) 
    throws IOException, TransportException
    {
    	// The stream is copied to a temp file and then closed. The entry points at that file,
    	// which stays on disk until the package is closed.
    	File contentFile = createTempFile(stream);
    	addContentToPackage(objectID, key, contentFile, FILETYPE_BINARY);
    }

    /**
     * Adds contents from a Reader with the key specified for
     * the object ID specified.
     */
    public void addTextContent(String objectID, String key, Reader reader) 
    throws IOException, TransportException
    {
    	File contentFile = createTempFile(reader);
    	addContentToPackage(objectID, key, contentFile, FILETYPE_TEXT);
    }


    /**
     * Gets the content for the object ID specified as a Map 
     * of String keys and Reader values.
     */
    public Map getTextContent(String objectID)
    throws IOException, TransportException
    {
    	// The first call builds the nested package map from the loaded package's entries. Later
    	// calls reuse it.
    	ResultPackageInterface nestedPackage = getNestedPackage(objectID);
    	if (nestedPackage == null)
    	{
            if (_log.isDebugEnabled())
            {
            	_log.debug(Message.format(RB.getResources(), "ContentHandler.getObjectContent.Error.txt", objectID));
            }
    		// An unknown object ID returns an empty map rather than null, so callers can iterate
    		// over the result without a check.
    		return new HashMap();
    	}
    	
    	EntryInterface [] entryArray = nestedPackage.getEntries();
    	int length = entryArray.length;
    	Map content = new HashMap(length);
    	for (int i = 0; i < length; i++)
    	{
    		EntryInterface entry = entryArray[i];
    		// Entries without a key attribute are skipped. So are entries of the wrong kind, so
    		// binary entries never show up in this map.
    		AttributeMap attrmap = (AttributeMap) entry.getNameValuePairs();
    		String key = attrmap.getAttribute(ATTRIBUTE_KEY);

    		if (key != null)
    		{
    			Reader reader = null;

    			if (entry instanceof TextFileEntryInterface)
    			{
    				reader = getTextReader((TextFileEntryInterface) entry);
    			}

    			if (reader != null)
    			{
    				content.put(key, reader);
    			}
    		}
    	}
    	
		return content;
    }


    /**
     * Gets the content for the object ID specified as a Map 
     * of String keys and InputStream values.
     */
    public Map getBinaryContent(String objectID)
    throws IOException, TransportException
    {
    	ResultPackageInterface nestedPackage = getNestedPackage(objectID);
    	if (nestedPackage == null)
    	{
            if (_log.isDebugEnabled())
            {
            	_log.debug(Message.format(RB.getResources(), 
                                          "ContentHandler.getObjectContent.Error.txt",
                                          objectID));
            }
    		return new HashMap();
    	}
    	
    	EntryInterface [] entryArray = nestedPackage.getEntries();
    	int length = entryArray.length;
    	Map content = new HashMap(length);
    	for (int i = 0; i < length; i++)
    	{
    		EntryInterface entry = entryArray[i];
    		// Only keyed binary entries are returned. A text entry under the same object ID is
    		// left out of this map.
    		AttributeMap attrmap = (AttributeMap) entry.getNameValuePairs();
    		String key = attrmap.getAttribute(ATTRIBUTE_KEY);

    		if (key != null)
    		{
    			InputStream is = null;

    			if (entry instanceof BinaryFileEntryInterface)
    			{
    				is = getBinaryStream((BinaryFileEntryInterface) entry);
    			}

    			if (is != null)
    			{
    				content.put(key, is);
    			}
    		}
    	}
    	
		return content;
    }


    /**
     * Appends a File to the end of the transfer package with a text or binary MIME type.
     * Takes a File as a parameter.
     */
    public void addFileToPackage(File file, int fileType) throws IOException
    {
    	if (file == null)
    	{
    		return;
    	}
    	
        EntryInterface entry = null;

        if (fileType == FILETYPE_TEXT)
        {
        	entry = new TextFileEntry(file);
        	((TextFileEntryInterface) entry).setMIMEType(TEXT_PLAIN_MIMETYPE);
        }
        else
        {
        	entry = new BinaryFileEntry(file);
        	((BinaryFileEntryInterface) entry).setMIMEType(TEXT_PLAIN_MIMETYPE);       	
        }

        _package.addEntry(entry);
    }


    /**
     * Appends a File to the end of the transfer package with a text MIME type.
     * Takes a file name and String as parameters.
     */
    public void addFileToPackage(String fileName, String fileContents) throws IOException
    {
    	Reader reader = new StringReader(fileContents);
        // The entry is built from the string in memory, so no temp file is created or tracked.
        EntryInterface entry = new TextFileEntry(reader, fileName);
    	((TextFileEntryInterface) entry).setMIMEType(TEXT_PLAIN_MIMETYPE);
        _package.addEntry(entry);
    }


    /**
     * Gets a File object for a name specified from the package.
     */
    public File getFileFromPackage(String fileName)
    throws IOException, TransportException
    {
        EntryInterface [] entryArray = _package.getEntries();
        int length = entryArray.length;

        for (int i = 0; i < length; i++)
        {
            EntryInterface entry = entryArray[i];

            if (entry instanceof BinaryFileEntryInterface)
            {
                BinaryFileEntryInterface binEntry = (BinaryFileEntryInterface)
                                                    entry;

                // Names are matched ignoring case, unlike getFileContentsFromPackage, which
                // matches case exactly. The first match wins and is extracted into the temp
                // directory.
                if (binEntry.getName().equalsIgnoreCase(fileName))
                {
                	return getBinaryFile(binEntry, getDestinationPath());
                }
            }
            else if (entry instanceof TextFileEntryInterface)
            {
                TextFileEntryInterface textEntry = (TextFileEntryInterface)
                                                   entry;

                if (textEntry.getName().equalsIgnoreCase(fileName))
                {
                	return getTextFile(textEntry, getDestinationPath());
                }
            }
        }

        return null;
    }


    /**
     * Gets the contents of a file entry in the package.
     */
    public String getFileContentsFromPackage(String fileName)
    throws IOException, TransportException
    {
        EntryInterface [] entryArray = _package.getEntries();
        int length = entryArray.length;

        for (int i = 0; i < length; i++)
        {
        	EntryInterface entry = entryArray[i];

            if (entry instanceof BinaryFileEntryInterface)
            {
            	BinaryFileEntryInterface binEntry = (BinaryFileEntryInterface) entry;

            	// Case-sensitive match. Binary entries are decoded as UTF-8 text.
            	if (binEntry.getName().equals(fileName))
                {
            		return readBinaryFile(binEntry);
                }
            }
            else if (entry instanceof TextFileEntryInterface)
            {
            	TextFileEntryInterface textEntry = (TextFileEntryInterface) entry;

            	if (textEntry.getName().equals(fileName))
                {
            		return readTextFile(textEntry);
                }
            }
        }

        return null;
    }


    /**
     * The package version of this content handler, or 0 if none is set.
     */
	public int	getPackageVersion()
	throws TransportException
	{
		String version = null;

		try
		{
			// A RemoteException is swallowed, which leaves the version as null and makes this
			// method return 0. A value that is not a number throws NumberFormatException.
			AttributeMap attrmap = (AttributeMap) _package.getNameValuePairs();
			version = attrmap.getAttribute(ATTRIBUTE_VERSION);
		}
		catch (RemoteException re) {}

		return (version == null ? 0 : Integer.parseInt(version));
	}


    /**
     * Read the content of a stream and return it as a string.
     */
    public String readStream(InputStream stream, String encoding)  throws IOException
    {
        String result = null;

        if (stream != null)
        {
            StringBuffer sb = new StringBuffer();
            // Decodes using the named charset. A null stream returns null rather than throwing.
            InputStreamReader ir = new InputStreamReader(stream, encoding);
            BufferedReader br = new BufferedReader(ir);
            char [] buf = new char[1024];

            int cbuflen = buf.length;
            int currentLength;

            while ((currentLength = br.read(buf, 0, cbuflen)) != -1)
            {
                sb.append(buf, 0, currentLength);
            }

            result = sb.toString();

            br.close();
        }

        return result;
    }


    /**
     * Read the content of a stream and return it as a byte array.
     */
    public byte [] readStream(InputStream stream)  throws IOException
    {
		int bytesRead = 0;
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		// Stops at the first read that returns 0 or fewer bytes. A stream that returns 0 before
		// the end would be cut short here.
		while ((bytesRead = stream.read (buffer)) > 0)
		{
			os.write (buffer, 0, bytesRead);
		}

        return os.toByteArray();
    }


    /**
     * Wraps an IBinaryStream inside an InputStream.
     */
    public InputStream getInputStream(IBinaryStream inStream)
    {
    	return new BinaryStreamWrapper(inStream);
    }


    /**
     * Write the content of an InputStream to an IBinaryStream.
     */
    public void writeToBinaryStream(InputStream inStream, IBinaryStream outStream)
    throws IOException, GenericError
    {
		byte[] bytes = new byte[BUFFER_SIZE];
		// Both streams are closed when this method ends, even if it fails. The caller must not use
		// either one afterwards.
		int iBytesRead = inStream.read(bytes);

		try
		{
			while (iBytesRead != -1)
			{
				// Write takes a whole array, so a partial last read is copied into an array of the
				// exact size. For example, reading 100 bytes out of 4096 writes a 100-byte array.
				if (iBytesRead < BUFFER_SIZE)
				{
					byte[] tempBytes = new byte[iBytesRead];
					System.arraycopy(bytes, 0, tempBytes, 0, iBytesRead);
					outStream.Write(tempBytes);
				}
				else
				{
					outStream.Write(bytes);
				}
				
				iBytesRead = inStream.read(bytes);
			}
		}
		finally
		{
	    	// Close the input and output streams
			inStream.close();
			outStream.Close();
		}
    }
    
    
    /**
     * Creates a file in the content handler and returns the physical
     * File for modification.  If the filename is just the filename
     * then the file is placed in the content handler's temporary
     * directory.
     */
    public File createFile(String fileName)
    throws IOException
    {
		// Initialize file name:
		if (fileName != null && fileName.indexOf(FILE_SEPARATOR) < 0)
		{
	        // The destination path already ends with a separator, so for example "a.xml" becomes
	        // "<tmpdir>/Promotion_123/a.xml".
	        StringBuffer fnameBuffer = new StringBuffer();
			fnameBuffer.append(getDestinationPath());
			fnameBuffer.append(fileName);
			fileName = fnameBuffer.toString();
		}
    	return new File(fileName);
    }
    

    /**
     * Creates a file in the content handler from the stream contents and
     * returns the physical File.  If the filename is just the filename
     * then the file is placed in the content handler's temporary
     * directory.
     */
    public File createFile(InputStream inStream, String fileName)
    throws IOException
    {
		// Initialize file name:
		if (fileName != null && fileName.indexOf(FILE_SEPARATOR) < 0)
		{
	        StringBuffer fnameBuffer = new StringBuffer();
			fnameBuffer.append(getDestinationPath());
			fnameBuffer.append(fileName);
			fileName = fnameBuffer.toString();
		}

		File file = new File(fileName);

		// The output stream is not closed if a read or write fails. The input stream is never
		// closed here.
		FileOutputStream fos = new FileOutputStream(file);

		byte [] bytes = new byte[BUFFER_SIZE];
        int read = 0;

        while ((read = inStream.read(bytes)) > 0)
        {
            fos.write(bytes, 0, read);
        }

        fos.close();

        return file;
    }


    /**
     * Creates a file in the content handler and returns the physical
     * File for modification.  If the filename is just the filename
     * then the file is placed in the content handler's temporary
     * directory.
     * Takes the file name and contents as a parameter.
     */
    public File createFile(String contents, String fileName)
    throws IOException
    {
		// Initialize file name:
		if (fileName != null && fileName.indexOf(FILE_SEPARATOR) < 0)
		{
	        StringBuffer fnameBuffer = new StringBuffer();
			fnameBuffer.append(getDestinationPath());
			fnameBuffer.append(fileName);
			fileName = fnameBuffer.toString();
		}
		
		BufferedWriter bw = null;
		File file = null;

		try
		{
			file = new File(fileName);
			// The contents are always written as UTF-8
			OutputStreamWriter ow = new OutputStreamWriter(new FileOutputStream(file), UTF8_CHARSET);
	        bw    = new BufferedWriter(ow);
	        bw.write(contents);
	        bw.flush();
		}
		catch (IOException e)
		{
			// The exception is rethrown unchanged. It is caught only so that the finally block can
			// close the writer.
			throw e;
		}
		finally
		{
			if(bw != null)
			{
				bw.close();
			}
		}
		
		return file;
    }


    /**
     * Keeps track of files to delete in a publish event.
     */
    public void deleteFileOnPublish(File file)
    {
        // Make sure the file is not already listed:
        if (!_temporaryFilesList.contains(file))
        {
            _temporaryFilesList.add(file);
        }
    }

    /**
     * Returns the temporary directory used for extracted files, creating
     * it on first use.
     */
    protected String getDestinationPath() throws IOException
    {
    	if(_tempDirLocation == null)
    	{
    		// The directory is created lazily and only once per handler. Every later extraction
    		// reuses it.
    		_tempDirLocation = createTempDirectory();
    	}
    	
    	return _tempDirLocation;
    }

	public void dispose()
	{
		// Remove the temporary directory if one was created
		if (_tempDirLocation != null)
		{
			File tmpDir = new File(_tempDirLocation);
			if(tmpDir.exists())
			{
				// File.delete does not remove a directory that still has files in it. In that case
				// this call fails silently and the directory is kept.
				tmpDir.delete();
			}
		}
	}

    /**
     * Closes a package properly; close() and deleteTemporaryFiles().
     */
    protected void closePackage()
    {
        // Closing never throws. The temp files and the nested map are always reset, even when the
        // package close fails.
        if (_package != null)
        {
            try
            {
                _package.close();
            }
            catch (Exception e)
            {
                // Exceptions are valid
                _log.debug("Unable to close package file", e);
            }
        }
        
        deleteTemporaryFiles();

        if (_nestedPackagesMap != null)
        {
        	_nestedPackagesMap.clear();
        }
    }


    /**
     * Creates a new package for the package file and platform version
     * specified.
     */
    protected void createNewPackage(File packageFile, int versionNumber) throws IOException
    {
    	_packageFile = packageFile;
        // Replaces any package that is currently held. The caller should close the old one first,
        // or its temp files stay tracked.
        _package = new ResultPackage();
        _package.setDescription(RB.getStringResource("ContentHandler.createPkg.desc.txt"));
        _package.setAbstract(RB.getStringResource("ContentHandler.createPkg.abstract.txt"));

       // Set the name value pair that we correspond to:
        try
        {
        	AttributeMap nv = new AttributeMap();
        	// The version is stored as a string attribute, which getPackageVersion later parses.
        	// If storing it fails, the failure is only logged, and the version then reads back as
        	// 0.
        	nv.setAttribute(ATTRIBUTE_VERSION, String.valueOf(versionNumber));
            _package.setNameValuePairs(nv);
        }
        catch (Exception e)
        {
            _log.debug("Unable to set the platform version for this package",
                       e);
        }
    }
    
    
    /**
     * Loads a package file
     */
    protected void loadExistingPackage(File packageFile) throws TransportException
    {
        TransportFactory factory = new TransportFactory();
        ArchiveTransportInterface archive = factory.getArchiveTransport(packageFile,
                                                                        null,
                                                                        null);
        _package	= archive.getResultPackage();
        // Resetting the map forces getNestedPackage to rebuild it from the newly loaded entries.
        _nestedPackagesMap = null;
    }


    /**
     * Retrieves the metadata export file contents from the specified package
     */
    protected String getMetadataExportFileContents() throws IOException, TransportException
    {
    	// The fast path expects the export file to be the first entry. Otherwise it falls back to
    	// a case-sensitive search by name.
    	EntryInterface metadataEntry = _package.getEntry(0);
    	if (metadataEntry != null && metadataEntry instanceof BinaryFileEntryInterface)
    	{
        	BinaryFileEntryInterface binEntry = (BinaryFileEntryInterface) metadataEntry;
        	if (binEntry.getName().equalsIgnoreCase(EXPORT_FILE))
        	{
        		return readBinaryFile(binEntry);
        	}
    	}

    	return getFileContentsFromPackage(EXPORT_FILE);
    }


    /*
     * Publishes the package to the package file and then closes it.
     */
    protected void publishPackage() throws IOException, TransportException
    {
        TransportFactory factory = new TransportFactory();
        ArchiveTransportInterface archive = factory.getArchiveTransport(_packageFile,
                                                                        null,
                                                                        null);

        try
        {
        	// The package is closed and its temp files removed even if publishing fails. Because
        	// of this, the handler cannot retry a publish with the same content.
        	archive.publishResultPackage(_package, false);
        }
        finally
        {
        	closePackage();
        }
    }


    protected void deleteTemporaryFiles()
    {
        // Go through any temporary files that have been marked for deletion:
        if((_temporaryFilesList != null) && (_temporaryFilesList.size() > 0))
        {
            // Go through and remove each file in the temporary list.
            Iterator iter = _temporaryFilesList.iterator();
            while(iter.hasNext())
            {
                File f = (File)iter.next();
                try
                {
                	// File.delete reports failure by returning false, not by throwing, so a file
                	// that cannot be deleted is usually just skipped without being logged.
                	f.delete();
                }
                catch(Exception e)
                {
                	// Exceptions are valid if we cannot remove the files
                    if(_log.isDebugEnabled())
                    {
                        _log.debug("Attempt to delete temporary file failed", e);
                    }
                 }
            }
            // The list is cleared even if some deletes failed, so files left behind are no longer
            // tracked.
            _temporaryFilesList.clear();
        }
    }
    
    
    private ResultPackageInterface createNestedPackage(String objectID)
		throws IOException, TransportException
	{
        if (_nestedPackagesMap == null)
        {
        	// Builds the map from the entries of the current package on first use.
        	getNestedPackage(objectID);
        }
    	
        ResultPackageInterface nested = (ResultPackageInterface) _nestedPackagesMap.get(objectID);
        if (nested == null)
        {
        	// A nested package is created once for each object ID and added to the outer package.
        	// After that, content added under the same ID goes into the same nested package.
        	nested = new ResultPackage();
        	nested.setName(objectID);
        	_package.addEntry((EntryInterface) nested);
        	_nestedPackagesMap.put(objectID, nested);
        }

    	return nested;
	}
    
    private ResultPackageInterface getNestedPackage(String objectID)
		throws IOException, TransportException
	{
        if (_nestedPackagesMap == null)
        {
        	// Built only once. Nested packages added later through createNestedPackage go into the
        	// map directly.
        	_nestedPackagesMap = new HashMap();
    	
        	EntryInterface [] entryArray = _package.getEntries();
        	int length = entryArray.length;

        	for (int i = 0; i < length; i++)
        	{
    			if (entryArray[i] instanceof ResultPackageInterface)
    			{
    				ResultPackageInterface nested = (ResultPackageInterface) entryArray[i];
    				String id = nested.getName();
    				// The ID is cut at the first ".spk" found, not only at the end of the name.
    				// For example, "A5.spk" maps to "A5".
    				int index = id.indexOf(PACKAGE_EXTENSION);
    				if (index > -1)
    				{
    					id = id.substring(0, index);
    				}
    				_nestedPackagesMap.put(id, nested);
    			}
        	}
        }
        
        return (ResultPackageInterface) _nestedPackagesMap.get(objectID);
	}

    private File createTempFile(InputStream stream) throws IOException
    {
    	File tmpFile = File.createTempFile("Export-", ".dat");
    	// The file is tracked before it is written, so a failed copy still gets deleted when the
    	// package closes.
    	_temporaryFilesList.add(tmpFile);
    	
		BufferedOutputStream oStream = new BufferedOutputStream(new FileOutputStream(tmpFile));

		try
		{
			int bytesRead = stream.read(_dataBuffer);
			while (bytesRead > 0)
			{
				oStream.write(_dataBuffer, 0, bytesRead);
				bytesRead = stream.read(_dataBuffer);
			}
		}
		finally
		{
			// The input stream is always closed, even after a failure. Close errors are ignored so
			// that an exception from the copy is not hidden.
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException ioex){}
			}

			if (oStream != null)
			{
				try {oStream.close();} catch (IOException e) {}
			}
		}
		
		return tmpFile;
    }

    private File createTempFile(Reader reader) throws IOException
    {
    	File tmpFile = File.createTempFile("Export-", ".dat");
    	_temporaryFilesList.add(tmpFile);
    	
    	// FileWriter uses the platform default charset. Unlike createFile(String, String), this
    	// does not write UTF-8.
    	BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile));
    	
		char[] buffer = new char[BUFFER_SIZE];
		try
		{
			int charsRead = reader.read(buffer);
			while (charsRead > 0)
			{
				writer.write(buffer, 0, charsRead);
				charsRead = reader.read(buffer);
			}
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException ioex){}
			}

			if (writer != null)
			{
				try {writer.close();} catch (IOException e) {}
			}
		}
		
		return tmpFile;
    }

    private void addContentToPackage(String objectID, String key, File contentFile, int fileType)
	throws IOException, TransportException
	{
    	ResultPackageInterface nestedPackage = createNestedPackage(objectID);
    	// A null key falls back to the object ID, so each object can hold only one entry without a
    	// key.
    	if (key == null)
    	{
    		key = objectID;
    	}
    	
    	EntryInterface [] entries = nestedPackage.getEntries();
    	
    	if (entries.length > 0)
    	{
            int length = entries.length;
            for (int i = 0; i < length; i++)
            {
            	AttributeMapInterface map = entries[i].getNameValuePairs();
            	// Keys must be unique within one object. A duplicate throws
            	// IllegalArgumentException after the temp file has already been written and
            	// tracked.
            	if (map != null && key.equals(map.getAttribute(ATTRIBUTE_KEY)))
            	{
            		throw new IllegalArgumentException("Multiple entries found for \"" + objectID + 
            			                               "\" with the same key: " + key);
            	}
            }
    	}
    	
        EntryInterface entry = null;

        if (fileType == FILETYPE_TEXT)
        {
        	entry = new TextFileEntry(contentFile);
        	((TextFileEntryInterface) entry).setMIMEType(TEXT_PLAIN_MIMETYPE);
        }
        else
        {
        	entry = new BinaryFileEntry(contentFile);
        	((BinaryFileEntryInterface) entry).setMIMEType(TEXT_PLAIN_MIMETYPE);       	
        }
        
    	AttributeMap nv = new AttributeMap();
    	nv.setAttribute(ATTRIBUTE_KEY, key);
    	entry.setNameValuePairs(nv);
    	
        nestedPackage.addEntry(entry);
	}


    /**
     * Returns an InputStream for the contents of a binary entry.
     */
    private InputStream getBinaryStream(BinaryFileEntryInterface entry)
    throws IOException
    {
    	return entry.getInputStream();
    }


    /**
     * Returns a Reader for the contents of a text entry.
     */
    private Reader getTextReader(TextFileEntryInterface entry)
    throws IOException
    {
    	return entry.getReader();
    }


    /**
     * Used to get the contents of a Binary file from a package.
     */
    private File getBinaryFile(BinaryFileEntryInterface entry, String destinationPath)
    throws TransportException, IOException
    {
    	if (entry.getName() == null)
    	{
    		return null;
    	}

    	DataInputStream dis = new DataInputStream(entry.getInputStream());

        // The entry name is appended straight onto the destination path, so the path check that
        // follows is what stops names such as "../x" from escaping it.
        String fname = destinationPath == null ? entry.getName() :
                                                 (destinationPath + entry.getName());
        checkWithinDestination(destinationPath, fname);
        FileOutputStream fos = new FileOutputStream(fname);
        int len;
        byte [] bb = new byte[BUFFER_SIZE];

        while ( (len = dis.read(bb)) != -1)
        {
            fos.write(bb, 0, len);
        }

        dis.close();
        fos.close();

        return new File(fname);
    }


    /**
     * Used to get a text file from a package.  Lines are written
     * with CR LF line endings.
     */
    private File getTextFile(EntryInterface entry, String destinationPath)
    throws TransportException, IOException
    {
        BufferedReader br = null;
        BufferedWriter bw = null;
        TextFileEntryInterface textEntry =(TextFileEntryInterface)entry;
        // If the name is null but the destination is not, the concatenation produces the text
        // "null" instead of a null value. So the null check below only catches the case where both
        // are null.
        String fname = destinationPath == null ? textEntry.getName() :
                                                 (destinationPath + textEntry.getName());

        if (fname == null)
        {
            return null;
        }

        checkWithinDestination(destinationPath, fname);

        String line;
        // maxLength is computed but never read outside this method.
        int maxLength = 0;

        try
        {
        	br = new BufferedReader(textEntry.getReader());
        	bw = new BufferedWriter(new FileWriter(fname));
            line = null;
            maxLength = 0;
        }
        catch (UnsupportedEncodingException e)
        {
            String errorMsg = Message.format(RB.getResources(), 
                                             "ContentHandler.encoding.Error.txt", 
                                             textEntry.getName());
            if (_log.isErrorEnabled())
            {
            	_log.error(errorMsg);
            }
            throw new TransportException(e, errorMsg);
        }

        try
        {
            while ((line = br.readLine()) != null)
            {
                bw.write(line, 0, line.length());
                // Every line is rewritten with CR LF endings, whatever line endings the entry had,
                // and the last line always ends with a line break.
                bw.write('\r');
                bw.write('\n');
                if (line.length() + 2 > maxLength)
                {
                    maxLength = line.length() + 2;
                }
            }

            bw.flush();
        }
        catch (IOException e)
        {
        	String errorMsg = Message.format(RB.getResources(), 
        			                         "ContentHandler.fileReading.Error.txt", 
                                             textEntry.getName());
            if (_log.isErrorEnabled())
            {
            	_log.error(errorMsg);
            }
            throw new TransportException(e, errorMsg);
        }
        finally
        {
            if (br != null)
            {
            	try {br.close();} 
            	catch (IOException e) 
            	{
        			if (_log.isErrorEnabled())
        			{
        				_log.error(e.getLocalizedMessage());
        			}
            	}
                br = null;
            }
            if (bw != null)
            {
            	try {bw.close();} 
            	catch (IOException e) 
            	{
        			if (_log.isErrorEnabled())
        			{
        				_log.error(e.getLocalizedMessage());
        			}
            	}
                bw = null;
            }
        }

        return new File(fname);
    }


    /**
     * Verifies that a file name built from a package entry resolves to a
     * location inside the destination directory.
     */
    private void checkWithinDestination(String destinationPath, String fname)
    throws IOException
    {
        if (destinationPath == null)
        {
            return;
        }

        String basePath = new File(destinationPath).getCanonicalPath();
        // A trailing separator is required so that a sibling folder such as "Promotion_12x" cannot
        // pass a prefix check meant for "Promotion_12".
        if (!basePath.endsWith(File.separator))
        {
            basePath = basePath + File.separator;
        }

        // Canonical paths resolve "..", "." and links before comparing, so "base/../x" is
        // rejected.
        String targetPath = new File(fname).getCanonicalPath();
        if (!targetPath.startsWith(basePath))
        {
            throw new IOException("Package entry resolves outside of the destination directory: " + fname);
        }
    }


    /**
     * Returns the contents of a binary file as a string.
     *
     * @param entry Entry reader.
     *
     * @return String object.
     */
    private String readBinaryFile(BinaryFileEntryInterface entry)
    throws IOException
    {
    	InputStream is = entry.getInputStream();
    	// The bytes of a binary entry are always decoded as UTF-8.
    	return readStream(is, UTF8_CHARSET);
    }


    /**
     * Returns the contents of a text file as a string.
     *
     * @param entry Entry reader.
     *
     * @return String object.
     */
    private String readTextFile(TextFileEntryInterface entry)
    throws IOException
    {
        // The reader is never closed here.
        BufferedReader br = new BufferedReader(entry.getReader());
        char [] buffer = new char[BUFFER_SIZE];
        int numCharsRead;
        StringBuffer sb = new StringBuffer();

        while ((numCharsRead = br.read(buffer)) != -1)
        {
            sb.append(buffer, 0, numCharsRead);
        }

        return sb.toString();
    }


    /**
     * Creates a temporary directory in the system's temporary folder.
     * If the directory cannot be created, the temporary folder itself is used.
     *
     * @return A String representation of the temporary directory's path,
     *         ending with the file separator.
     *
     * @throws IOException Thrown if the system's temporary folder cannot be determined.
     */
    protected String createTempDirectory() throws IOException
    {
        String dirPath = System.getProperty("java.io.tmpdir");

        if (dirPath == null)
        {
            // use original method as backup:
            File f = File.createTempFile("tmp", ".tmp");
            dirPath = f.getParent();
            f.delete();
        }

        File tempDir = null;

        try
        {
            int max = Integer.MAX_VALUE;
            Random r = new Random();
            File parentDir = new File(dirPath);
            boolean created = false;
            StringBuffer buffer;
            // The loop repeats until it picks a name that does not exist yet. The created flag
            // makes sure it runs at least once before tempDir is checked. Another process could
            // still take the same name before mkdirs runs.
            while ((!created) || (tempDir.exists()))
            {
                buffer = new StringBuffer();
                buffer.append("Promotion_");
                buffer.append(r.nextInt(max));
                tempDir = new File(parentDir, buffer.toString());
                created = true;
            }
            // The result of mkdirs is ignored. If it fails, the returned path names a directory
            // that does not exist, and later writes into it will fail.
            tempDir.mkdirs();
        }
        catch (Exception e)
        {
            _log.debug("Could not create temporary directory");
        }

        // If an exception happened before a name was picked, the system temp folder itself is
        // used.
        String path = tempDir == null ? dirPath : tempDir.getAbsolutePath();

        if ((path != null) && (!path.endsWith(FILE_SEPARATOR)))
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append(path);
            buffer.append(FILE_SEPARATOR);
            path = buffer.toString();
        }

        return path;
    }

}
