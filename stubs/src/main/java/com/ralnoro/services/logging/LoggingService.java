/* Stand-in for the outside logging service, written from this project's calls: one logger per name. */
package com.ralnoro.services.logging;

import com.ralnoro.services.session.SessionContextInterface;

import java.util.HashMap;
import java.util.Map;

public class LoggingService implements LoggingServiceInterface {
  private final Map _loggers = new HashMap();

  public synchronized LoggerInterface getLogger(String name) {
    LoggerInterface logger = (LoggerInterface)_loggers.get(name);
    if (logger == null) {
      logger = new Logger();
      _loggers.put(name, logger);
    }
    return logger;
  }

  public LoggerInterface getLogger(String name, SessionContextInterface session) {
    return getLogger(name);
  }
}
