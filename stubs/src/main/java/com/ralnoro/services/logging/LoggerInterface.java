/* Stand-in for the outside interface com.ralnoro.services.logging.LoggerInterface, written from this project's calls. */
package com.ralnoro.services.logging;

import java.io.IOException;

public interface LoggerInterface {
  void setPriority(int priority);
  int getPriority();
  void addFileOutput(String fileName, String layout) throws IOException;
  void removeFileOutput(String fileName);
  void setChained(boolean chained);
  void log(int priority, Object message, Throwable throwable);
  boolean isLevelEnabled(int priority);
}
