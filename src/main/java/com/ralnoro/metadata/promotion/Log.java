package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.batch.BatchDriver;
import com.ralnoro.services.deployment.CorePlatformServices;
import com.ralnoro.services.logging.LoggerInterface;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**<pre>
 * 
 * This class is a convenience class for displaying messages in this package.
 * Messages can be sent to an external logging system.  
 * 
 * This class uses a single instance starategy.  Users should call either 
 * getInstance(String) or getInstance(String, PromotionInterface). 
 * 
 *
 */
public class Log {
	/**
	 * Used for file output when debug is enabled at the moment the file output is added; the
	 * timestamp then precedes each level and message.
	 */
	private static final String PATTERN_WITH_TIMESTAMP = "%d{yyyy-MM-dd HH:mm:ss} %-5p - %m%n";
	/**
	 * Used for file output otherwise; each line holds only the level and the message.
	 */
	private static final String PATTERN_NO_TIMESTAMP = "%-5p - %m%n";

	/**
	 * Headers prefix console output when no logger is available; see getLevelString.
	 */
	private static final String HEADER_INFO = RB.getStringResource("Log.Header.Info.txt");
	private static final String HEADER_DEBUG = RB.getStringResource("Log.Header.Debug.txt");
	private static final String HEADER_ERROR = RB.getStringResource("Log.Header.Error.txt");
	private static final String HEADER_WARN = RB.getStringResource("Log.Header.Warn.txt");
	private static final String HEADER_FATAL = RB.getStringResource("Log.Header.Fatal.txt");


	//the LoggerInterface object obtained from the logging service
	private LoggerInterface _logger = null;
	/**
	 * Once true, setFileOutput does nothing, so a logger configured elsewhere keeps its own file
	 * outputs.
	 */
	private boolean _previouslyConfigured = false;

	private String _name;
	private String _fileName;
	
	//this class is an implementation of the SINGLETON design pattern.  
	private static Log _logInstance;

	/**
	 * Matches the INFO level value. initLogger lowers the logger priority to this if it is set
	 * higher, and isEnabled compares against it when there is no logger.
	 */
	private int _defaultPriority = 20000;

	public static final String LOG_EXTENSION = ".log";
	public static final String INFO = "INFO";
	public static final String DEBUG = "DEBUG";
	public static final String WARN = "WARN";
	public static final String ERROR = "ERROR";
	public static final String FATAL = "FATAL";
	public static final String OFF = "OFF";

	/**
	 * Constructor to load the log.
	 * 
	 * @param name
	 */
	private Log(String name) {
		// The logger is looked up by this name, so the first name passed to getInstance is the one
		// the single instance keeps.
		_name = name;
		initLogger();
	}
	
	/**
	 * Used only by initAlreadyConfiguredLogger: the logger and file name come from the caller, and
	 * initLogger is skipped, so no priority is changed.
	 */
	private Log(String name, String filename, LoggerInterface logger) {
		_name = name;
		_fileName = filename;
		_logger = logger;
	}
	

	/**
	 * This method is used to assist clients who have previously
	 * configured the logging service for a given log file.
	 * 
	 * In other words, the logging process has been initiated
	 * prior to the calling of this method, but we still need
	 * to add output to the same file.
	 * 
	 * @param loggerName
	 * @param logFilename
	 */
	public static void initAlreadyConfiguredLogger(String loggerName, String logFilename){
		// An existing instance wins, even one created by getInstance under another name; the
		// arguments are then ignored.
		if (_logInstance != null){
			//for this service , we can create only one log
			return;
		}
		
		try {
			LoggerInterface logger = CorePlatformServices.getLoggingService().getLogger(loggerName);
			// The file name is only recorded here. No file output is added, and setFileOutput will
			// return early because it is already set.
			_logInstance = new Log(loggerName, logFilename, logger);
			_logInstance.setPreviouslyConfigured(true);
		} catch (RemoteException e) {
			// _logInstance stays null, so a later getInstance call builds a fresh instance through
			// initLogger.
			System.out.println("ERROR Unable to initialize logging service.  Using System.out for logging.");
		}	
	}
	
	
	/**
	 * This method returns an instance of the Log object.
	 * Note that only one log can be created for this class.
	 * 
	 * @param loggerName
	 * @return a Log instance
	 */
	public static Log getInstance(String loggerName){
		// Not synchronized: the null check and the assignment are separate steps.
		if (_logInstance == null){
			_logInstance = new Log(loggerName);
		} 

		return _logInstance;
	}

    /**
     * Utility method to return an instance of the Log object.
     * Note that only one log can be created for this class.
     * 
	 * @param loggerName
     * @param promotion
     * @return a Log instance
     */
    public static Log getInstance(String loggerName, PromotionInterface promotion) {
        // The promotion argument is ignored; the result is the same shared instance.
        return getInstance(loggerName);
    }

    /**
     * Utility method to return an instance of the Log object.
     * Note that only one log can be created for this class.
     * 
     * @param loggerName
     * @param promotionType
     * @return a Log instance
     */
    public static Log getInstance(String loggerName, int promotionType) {
        // The promotion type is ignored; the result is the same shared instance.
        return getInstance(loggerName);
    }

	private void setPreviouslyConfigured(boolean previouslyConfigured){
		_previouslyConfigured = previouslyConfigured;
	}
	
	protected boolean isPreviouslyConfigured(){
		return _previouslyConfigured;
	}
	
	/**
	 * This method retrieves the logger from the logging service and sets its priority.
	 */
	private void initLogger(){
		// Only true for instances built by initAlreadyConfiguredLogger; the normal constructor
		// reaches here with no logger.
		if (_logger != null){
			//we've already done this bit of work
			return;
		}

		try {
			_logger = CorePlatformServices.getLoggingService().getLogger(_name);
			//set the priority approriately

			if (_logger != null) {
				// When set, the system property decides the priority; otherwise the logger's
				// current priority is only lowered toward INFO, never raised.
				String logLevel = System.getProperty("promotion.log.level");
				if (logLevel != null) {
					// Upper-casing is redundant with equalsIgnoreCase below but does no harm.
					logLevel = logLevel.toUpperCase();

					if (logLevel.equalsIgnoreCase(INFO)){
						_logger.setPriority(20000);
					}
					else if (logLevel.equalsIgnoreCase(WARN)){
						_logger.setPriority(30000);
					}
					else if (logLevel.equalsIgnoreCase(DEBUG)){
						_logger.setPriority(10000);
					}
					else if (logLevel.equalsIgnoreCase(ERROR)){
						_logger.setPriority(40000);
					}
					else if (logLevel.equalsIgnoreCase(FATAL)){
						_logger.setPriority(50000);
					}
					else {
						// Any unrecognized value, such as "OFF" or a misspelling, falls back to
						// INFO.
						_logger.setPriority(20000);
					}

				} else {
					int priority = _logger.getPriority();
					// A higher priority means fewer messages, so this makes sure INFO and above
					// are shown; a logger already at DEBUG is left at DEBUG.
					if (priority > _defaultPriority) {
						_logger.setPriority(_defaultPriority);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a runtime exception from the logging service, leaves _logger
			// null, and every message then goes to System.out.
			System.out.println("WARNING: Unable to retrieve logging service.  Using System.out for logging.");
			_logger = null;
		}
	}

	protected void setFileOutput(String logFileRootName, boolean appendTimeInfo){
		// Runs at most once per instance: both guards are set below, even when adding the file
		// fails.
		if (_previouslyConfigured || _fileName != null){
			return; //we've already done this
		}
		
		StringBuffer rtn = new StringBuffer();

		String logDirectoryName = System.getProperty("promotion.log.dir");
		String fileSeparator = System.getProperty("file.separator");
        // An empty property counts as unset, so the batch default directory is used.
        if ( ( logDirectoryName != null ) && ( logDirectoryName.length() != 0 ) )
		{
			rtn.append(logDirectoryName);
			// Avoids a doubled separator: "/logs" and "/logs/" both give "/logs/<root>.log".
			if (!logDirectoryName.endsWith(fileSeparator)) {
				rtn.append(fileSeparator);
			}

        } else {
            // The default directory is always followed by a separator, whether or not it already
            // ends with one.
            rtn.append(BatchDriver.getDefaultLogDirectory(null, null));
            rtn.append(fileSeparator);
        }

		if (logFileRootName == null){
			// With no root name and no time info, the path ends in "PartialPromotion.log".
			logFileRootName = "PartialPromotion";
		}
		rtn.append(logFileRootName);

		if (appendTimeInfo) {
			// Adds an underscore and twelve digits (two-digit year through seconds) before the
			// extension, so repeated runs write separate files.
			SimpleDateFormat sdf = new SimpleDateFormat("_yyMMddHHmmss");
			rtn.append(sdf.format(new Date()));
		}
		rtn.append(LOG_EXTENSION);

		_fileName = rtn.toString();

		try {
			// Without a logger (initLogger failed), messages keep going to System.out.
			if (_logger != null) {
				_logger.addFileOutput(_fileName, 
						(isDebugEnabled() ? Log.PATTERN_WITH_TIMESTAMP : Log.PATTERN_NO_TIMESTAMP));
				// Unchaining keeps these messages out of parent loggers, so they appear only in this
				// file output.
				_logger.setChained(false);
			}
		} catch (IOException e) {
			//maybe we can't write the new file due to directory permissions.  we will still log the message
			_logger = null;
		}
		
	    _previouslyConfigured = true;
	}
	
	
	/**
	 * The values match the priorities used by the level methods; any other value gives no header.
	 */
	private String getLevelString(int type) {
		switch(type)
		{
		case 10000: return HEADER_DEBUG;
		case 20000: return HEADER_INFO;
		case 30000: return HEADER_WARN;
		case 40000: return HEADER_ERROR;
		case 50000: return HEADER_FATAL;
		default: return "";
		}
	}

	/**
	 * Method to clear the contents of the log file.
	 */
	public void clearLogContents(){
		// Does nothing without a logger, even if _fileName is set.
		if (_logger != null){
			try {
				File file = new File(_fileName);
				if (file.exists()){
					// Opening with append false truncates the file to zero length; the file itself
					// is kept.
					FileWriter fw = new FileWriter(_fileName, false);
					fw.write("");
					fw.close();
				}
			} catch (Exception e) {
				// Failure is reported at debug level only and is otherwise ignored.
				debug("Error clearing log file", e);
			}
		}
	}


	/**
	 * Get the name of this log.
	 * @return String for the name.
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Return the name of this log
	 * @return String for the name.
	 */
	public String toString(){
		return _name;
	}

	/**
	 * @return name of the filepath to the actual log file
	 */
	public String getLogFileName(){
		return _fileName;
	}

	/**
	 * Get the entire logger object.
	 * @return LoggerInterface
	 */
	public LoggerInterface getLogger() {
		return _logger;
	}

	//---------------------------------------------------------------------
	//abstractions of the common logging operations
	/**
	 * Log a message object with the given level
	 * 
	 * @param level
	 * @param message
	 * @param cause
	 */
	private void log(int level, Object message, Throwable cause) {
		if (_logger != null) {
			_logger.log(level, message, cause);
		} else {
			// Console fallback: the level header is prefixed, and a cause prints only its
			// toString, with no stack trace.
			System.out.println(getLevelString(level) + message);

			if (cause != null){
				System.out.println("causing exception: " + cause.toString());
			}
		}
	}
	//------------------------------------------------
	
	/**
	 * Log a message object with the FATAL level.
	 *  
	 * @param message
	 */
	public void fatal(Object message) {
		log(50000,message, null);
	}

	/**
	 * Log a message object with the FATAL level,
	 * including the stack trace of the {@link Throwable}
	 * using the specified {@link Throwable}.
	 *
	 * @param message   the message object to log.
	 * @param t         the exception to log.
	 */
	public void fatal(Object message, Throwable t) {
		log(50000,message, t);
	}

	/**
	 * Log a message object with the ERROR level.
	 *
	 * @param message   the message object to log.
	 */
	public void error(Object message) {
		log(40000,message,null);
	}

	/**
	 * Log a message object with the ERROR level,
	 * including the stack trace of the {@link Throwable}
	 * using the specified {@link Throwable}.
	 * 
	 * @param message   the message object to log.
	 * @param t         the throwable to log.
	 */
	public void error(Object message, Throwable t) {
		log(40000,message, t);
	}

	/**
	 * Log a message object with the WARN level.
	 *
	 * @param message   the message object to log.
	 */
	public void warn(Object message) {
		log(30000, message, null);		
	}

	/**
	 * Log a message object with the WARN level,
	 * including the stack trace of the {@link Throwable}
	 * using the specified {@link Throwable}.
	 * 
	 * @param message   the message object to log.
	 * @param t         the throwable to log.
	 */
	public void warn(Object message,Throwable t){
		log(30000, message, t);
	}

	/**
	 * Log a message object with the INFO level.
	 *
	 * @param message   the message object to log.
	 */
	public void info(Object message) {
		log(20000, message, null);
	}

	/**
	 * Log a message object with the INFO level,
	 * including the stack trace of the {@link Throwable}
	 * using the specified {@link Throwable}.
	 * 
	 * @param message   the message object to log.
	 * @param t         the throwable to log.
	 */
	public void info(Object message,Throwable t){
		log(20000, message, t);
	}

	/**
	 * Log a message object with the DEBUG level.
	 *
	 * @param message   the message object to log.
	 */
	public void debug(Object message) {
		log(10000, message, null);
	}

	/**
	 * Log a message object with the DEBUG level,
	 * including the stack trace of the {@link Throwable}
	 * using the specified {@link Throwable}.
	 * 
	 * @param message   the message object to log.
	 * @param t         the throwable to log.
	 */
	public void debug(Object message,Throwable t){
		log(10000, message, t);
	}


	/**
	 * Log a message using a string with place holders and objects to be substituted into
	 * the place holders.
	 * 
	 * @param object
	 * @param pattern
	 */
	public void debug(Object object, String pattern) {
		// The single object fills placeholder {0} in the pattern. Note the argument order differs
		// from the other overloads: object first, pattern second.
		String message = MessageFormat.format(pattern, object);
		debug(message);
	}
	
	
	/**
	 * Log a message using a string with place holders and two objects to be substituted into
	 * the place holders.
	 * 
	 * @param pattern
	 * @param object1
	 * @param object2
	 */
	public void debug(String pattern, Object object1, Object object2) {
		// object1 fills {0} and object2 fills {1}.
		String message = MessageFormat.format(pattern, object1, object2 );
		debug(message);
	}
	
	/**
	 * Log a message using a string with place holders and three objects to be substituted into
	 * the place holders.
	 * 
	 * @param pattern
	 * @param object1
	 * @param object2
	 * @param object3
	 */
	public void debug(String pattern, Object object1, Object object2, Object object3) {
		String message = MessageFormat.format(pattern, object1, object2, object3 );
		debug(message);
	}


	/**
	 * Check if this category is enabled for the DEBUG level.
	 * @return true if the logger level is at or below DEBUG
	 */
	public boolean isDebugEnabled(){
		if (_logger != null){
			return _logger.isLevelEnabled(10000);
		}

		// Without a logger, this answers from _defaultPriority, so debug is reported as disabled.
		return isEnabled(10000);
	}


	/**
	 * Check if this category is enabled for the INFO level.
	 * @return true if the logger level is at or below INFO
	 */
	public boolean isInfoEnabled() {
		if (_logger != null){
			return _logger.isLevelEnabled(20000);
		}

		return isEnabled(20000);
	}

	/**
	 * Check if this category is enabled for the WARN level.
	 * @return true if the logger level is at or below WARN
	 */
	public boolean isWarnEnabled() {
		if (_logger != null){
			return _logger.isLevelEnabled(30000);
		}

		return isEnabled(30000);
	}

	/**
	 * Check if this category is enabled for the ERROR level.
	 * @return if the logger level is at ERROR or below
	 */
	public boolean isErrorEnabled() {
		if (_logger != null){
			return _logger.isLevelEnabled(40000);
		}

		return isEnabled(40000);
	}


	/**
	 * Utility method for comparing the given level against the default priority level.
	 * 
	 * @param currentLevel
	 * @return true or false depending on the setting of the logging levels
	 */
	public boolean isEnabled(int currentLevel) {
		// Higher numbers are more severe. With the default 20000, INFO, WARN, ERROR and FATAL are
		// enabled and DEBUG (10000) is not.
		return currentLevel >= _defaultPriority;
	}

	/**
	 * Get rid of all the file output appenders when we are done.
	 *
	 */
	public void destroy(){
		// Without a logger, the singleton is kept; only a destroy with a live logger clears it.
		if (_logger == null) {
			return;
		}

		// Removes the file output added by setFileOutput; for an instance built by
		// initAlreadyConfiguredLogger, this is the caller's file name.
		_logger.removeFileOutput(_fileName);
		
		// Clearing the static field lets the next getInstance build a fresh logger.
		_logInstance = null;
		_fileName = null;
		_logger = null;
	}

}
