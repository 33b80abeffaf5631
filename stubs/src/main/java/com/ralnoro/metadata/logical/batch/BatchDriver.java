/* Stand-in for the outside class com.ralnoro.metadata.logical.batch.BatchDriver, written from this project's calls. */
package com.ralnoro.metadata.logical.batch;

import com.ralnoro.metadata.logical.LogicalTypeException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.deployment.CorePlatformServices;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.logging.LoggerInterface;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/** Base class of the command-line drivers: option parsing, connection settings, log settings. */
public abstract class BatchDriver {
  protected CommandLine _commandLine;
  protected BatchDriverOptions _options;
  protected boolean _help;
  protected boolean _debug;
  protected String _logContextName;
  protected String _logFileName;
  protected ServerInterface _server;
  protected MdFactory _factory;
  protected SessionContextInterface _session;
  protected UserContextInterface _user;
  protected boolean _privateServicesDeployment;
  protected int _rc;
  protected LoggerInterface _logger;

  protected String _host;
  protected String _port;
  protected String _userName;
  protected String _password;
  protected String _profile;
  protected String _logFilePrefix;
  protected boolean _logFileTimestamp = true;
  protected boolean _appendToLogFile;
  protected BatchDriver _parent;
  private boolean _logFileSet;

  public BatchDriver() {
  }

  /**
   * Parses the arguments into _commandLine. -help sets _help and skips all checks. Required options
   * are enforced only when no positional arguments remain, so a driver can take its values from
   * them instead.
   */
  protected void parse(String[] args) throws ParseException {
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-help") || args[i].equals("--help")) {
        _help = true;
        return;
      }
    }
    Options lenient = new Options();
    List required = new ArrayList();
    for (Iterator iter = _options.getOptions().iterator(); iter.hasNext();) {
      Option option = (Option)((Option)iter.next()).clone();
      if (option.isRequired())
        required.add(option.getOpt());
      option.setRequired(false);
      lenient.addOption(option);
    }
    _commandLine = new DefaultParser().parse(lenient, args);
    if (_commandLine.getArgList().isEmpty()) {
      for (Iterator iter = required.iterator(); iter.hasNext();) {
        if (_commandLine.hasOption((String)iter.next()))
          iter.remove();
      }
      if (!required.isEmpty())
        throw new MissingOptionException(required);
    }
    _debug = _commandLine.hasOption("debug");
    if (_commandLine.hasOption("profile"))
      _profile = _commandLine.getOptionValue("profile");
    if (_commandLine.hasOption("host"))
      setConnection(_commandLine.getOptionValue("host"), _commandLine.getOptionValue("port"));
    if (_commandLine.hasOption("user"))
      setCredential(_commandLine.getOptionValue("user"), _commandLine.getOptionValue("password"));
  }

  /** The options less the excluded ones, for the printed help. */
  public static Options getHelpOptions(Options options, String[] exclusions) {
    Options help = new Options();
    outer: for (Iterator iter = options.getOptions().iterator(); iter.hasNext();) {
      Option option = (Option)iter.next();
      for (int i = 0; exclusions != null && i < exclusions.length; i++) {
        if (exclusions[i].equals(option.getOpt()))
          continue outer;
      }
      help.addOption(option);
    }
    return help;
  }

  /**
   * Connects (unless a session was handed in, by the caller or a parent driver) and sets up the
   * log file of the driver's log context. Calling it again keeps the connection.
   */
  public void initialize() throws ServiceException, LogicalTypeException, RemoteException {
    if (_session == null && _parent != null)
      _session = _parent._session;
    if (_session == null) {
      readProfile();
      if (_host == null || _port == null)
        throw new ServiceException("No server to connect to: give -host and -port, or -profile.");
      int port;
      try {
        port = Integer.parseInt(_port);
      }
      catch (NumberFormatException e) {
        throw new ServiceException("The port " + _port + " is not a number.");
      }
      _session = new SessionContext(_host, port, _userName, _password);
    }
    setConnection(_session);
    _logger = CorePlatformServices.getLoggingService().getLogger(_logContextName);
    if (_logFileName == null && !_logFileSet && _logFilePrefix != null) {
      String dir = System.getProperty("promotion.log.dir", "");
      StringBuilder name = new StringBuilder(dir.length() > 0 ? dir : getDefaultLogDirectory(null, null))
          .append(File.separator).append(_logFilePrefix);
      if (_logFileTimestamp)
        name.append(new SimpleDateFormat("_yyMMddHHmmss").format(new Date()));
      _logFileName = name.append(".log").toString();
      try {
        if (!_appendToLogFile)
          new FileWriter(_logFileName, false).close();
        _logger.addFileOutput(_logFileName, "%-5p - %m%n");
      }
      catch (IOException e) {
        throw new ServiceException(e);
      }
    }
  }

  /** Fills the connection settings not given on the command line from the profile NAME.swa. */
  private void readProfile() throws ServiceException {
    if (_profile == null)
      return;
    File file = new File(_profile.endsWith(".swa") ? _profile : _profile + ".swa");
    Properties profile = new Properties();
    try (FileReader reader = new FileReader(file)) {
      profile.load(reader);
    }
    catch (IOException e) {
      throw new ServiceException("The profile " + file + " cannot be read: " + e.getMessage());
    }
    _host = _host != null ? _host : profile.getProperty("host");
    _port = _port != null ? _port : profile.getProperty("port");
    _userName = _userName != null ? _userName : profile.getProperty("user");
    _password = _password != null ? _password : profile.getProperty("password");
  }

  protected void initializeWorkspace() {
  }

  protected List getDefaultLoggingContexts() {
    return new ArrayList();
  }

  public void setSupportedTypes(List supportedTypes) {
    throw new UnsupportedOperationException("stand-in: BatchDriver.setSupportedTypes");
  }

  protected void setLogContextName(String name) {
    _logContextName = name;
  }

  public void setLogFilePrefix(String prefix) {
    _logFilePrefix = prefix;
  }

  public void setLogFileTimestamp(boolean timestamp) {
    _logFileTimestamp = timestamp;
  }

  public void setAppendToLogFile(boolean append) {
    _appendToLogFile = append;
  }

  /** The log file to use; null for none of the driver's own. */
  public void setLogFile(String fileName) {
    _logFileName = fileName;
    _logFileSet = true;
  }

  public void setConnection(String host, String port) {
    _host = host;
    _port = port;
  }

  public void setCredential(String user, String password) {
    _userName = user;
    _password = password;
  }

  /** Takes an established session and its server at once, so the driver can query before it runs. */
  public void setConnection(SessionContextInterface session) throws ServiceException, RemoteException {
    _session = session;
    _user = session.getUserContext();
    _server = _user.getAuthServer();
    _factory = ((OMIServer)_server).getMdFactory();
  }

  public void setParent(BatchDriver parent) {
    _parent = parent;
  }

  public void validateSetup() {
    if (_factory == null || _server == null)
      throw new IllegalStateException("The driver is not connected: call initialize first.");
  }

  /** Ends the run; a session handed in or shared with a parent stays open for its owner. */
  public void terminate() {
  }

  public int getReturnCode() {
    return _rc;
  }

  public String getLogFileName() {
    return _logFileName;
  }

  /** Batch logs go to the current directory. */
  public static String getDefaultLogDirectory(String product, String component) {
    return System.getProperty("user.dir");
  }
}
