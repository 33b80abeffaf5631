package com.ralnoro.metadata.promotion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;

/**
 *  Used to store the properties used by the promotion tool to control users interface 
 *  and how the promotion occurs
 *  
 */
public class PromotionPropertiesFile {

	/**
	 * Fixed file name, so each directory holds at most one settings file.
	 */
	private static final String FILE_NAME = "PromotionSettings.properties";	
	private static final String FILE_SEPARATOR = 
		System.getProperty("file.separator");
	
	private Properties _props = null;
	
	/**
	 * Constructor -- creates the empty property list.
	 */
	public PromotionPropertiesFile() {
		super();
		_props = new Properties();
	}
	
	// **************PROMOTION PROPERTY METHODS (GET values) *****************
	public String getProperty(String key) {
		return _props.getProperty(key);
	}
	
	public Enumeration getProperties() {
		return _props.elements();
	}
	
	public Set getPropertyKeys() {
		return _props.keySet();
	}

	// **************PROMOTION PROPERTY METHODS (SET values) *****************
	public void removeProperty(String key) {
		_props.remove(key);
	}
	
	public void addProperty(String key, String value) {
		_props.put(key, value);
	}
	
	/**
	 * Same as addProperty; an existing key is replaced.
	 */
	public void setProperty(String key, String value) {
		_props.put(key, value);
	}
	
	public String getFileName() {
		return FILE_NAME;
	}
	
	public boolean isEmpty() {
		return _props.isEmpty();
	}

	public boolean containsKey(String key) {
		return _props.containsKey(key);
	}

	// **************Read and Write PROMOTION PROPERTY FILE *****************
	/**
	 * Loads the properties from the stream and closes it.
	 *  
	 * @param in - input stream for reading properties
	 */
	protected void read(InputStream in) 
	throws IOException 
	{
		try {
			// A null stream is accepted and leaves the properties unchanged.
			if (in != null) {
				// Loaded keys overwrite existing ones with the same name; others are kept.
				_props.load(in);
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					// close failures are ignored
				}
			}
		}
	}
	
	/**
	 * Writes the properties to the settings file in the given directory.
	 * 
	 * @param directory where the file should be placed
	 * @return the written file, or null if there are no properties
	 */
	protected File write(String directory) 
	throws IOException 
	{
		File result = null;
		FileOutputStream fos = null;
		
		// An empty property list writes nothing and returns null, so no empty file replaces an
		// existing one.
		if (_props.size() == 0) {
			return result;
		}
		
		try {
            // A null directory yields a bare file name, resolved against the working directory.
            String dirToUse = (directory != null) ? directory : "";
			// Appends the platform separator only when missing, so "out" and "out/" both give
			// "out/PromotionSettings.properties".
			if ((directory != null) && (!directory.endsWith(FILE_SEPARATOR))) {
				//if string does not end in separator, then append a file separator
                String tempDir = new StringBuffer().append(directory).
									append(FILE_SEPARATOR).toString();
				dirToUse = tempDir;
			}
			
            String fileName = new StringBuffer().append(dirToUse).
								append(FILE_NAME).toString();
			result = new File(fileName);
			
			fos = new FileOutputStream(result);
            String header = new StringBuffer().append(
									"Properties file created on: ").
									append(new Date()).toString();
			// The header becomes a comment line in the file and is ignored when read back.
			_props.store(fos, header);
		} finally {
			// Close errors are swallowed so they cannot hide an exception from store.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioe) {
					// close failures are ignored
				}
			}
		}
		
		return result;
	}
}
