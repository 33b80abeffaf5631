/* Stand-in for the outside class com.ralnoro.services.util.ProcessStatus, written from this project's calls. */
package com.ralnoro.services.util;

import com.ralnoro.services.logging.LoggerInterface;

/** The status of a named process; upgrade steps report warnings and errors to the global one. */
public class ProcessStatus {
  private static ProcessStatus _global;

  private final LoggerInterface _logger;
  private final String _name;
  private int _warnings;
  private int _errors;

  public ProcessStatus(LoggerInterface logger, String name) {
    _logger = logger;
    _name = name;
  }

  public static void setGlobalStatus(ProcessStatus status) {
    _global = status;
  }

  public static void clearGlobalStatus() {
    _global = null;
  }

  public void logStatus() {
    if (_logger != null)
      _logger.log(_errors > 0 ? 40000 : _warnings > 0 ? 30000 : 20000,
          _name + ": " + _errors + " error(s), " + _warnings + " warning(s)", null);
  }

  public boolean hasWarnings() {
    return _warnings > 0;
  }

  public boolean hasErrors() {
    return _errors > 0;
  }
}
