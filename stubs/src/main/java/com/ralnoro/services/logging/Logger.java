/* Stand-in for the outside loggers of the logging service, written from this project's calls. */
package com.ralnoro.services.logging;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** A named logger with a priority (DEBUG 10000 to FATAL 50000) that appends to its file outputs. */
public class Logger implements LoggerInterface {
  private int _priority = 20000;
  private boolean _chained = true;
  private final Map _outputs = new LinkedHashMap();

  public void setPriority(int priority) {
    _priority = priority;
  }

  public int getPriority() {
    return _priority;
  }

  /** Adds a file that each message is appended to, laid out by a pattern of %d{format}, %p, %-5p, %m and %n. */
  public synchronized void addFileOutput(String fileName, String layout) throws IOException {
    new FileWriter(fileName, true).close();
    _outputs.put(fileName, layout);
  }

  public synchronized void removeFileOutput(String fileName) {
    _outputs.remove(fileName);
  }

  public void setChained(boolean chained) {
    _chained = chained;
  }

  public boolean isLevelEnabled(int priority) {
    return priority >= _priority;
  }

  public synchronized void log(int priority, Object message, Throwable throwable) {
    if (!isLevelEnabled(priority))
      return;
    for (Iterator iter = _outputs.entrySet().iterator(); iter.hasNext();) {
      Map.Entry output = (Map.Entry)iter.next();
      try (FileWriter out = new FileWriter((String)output.getKey(), true)) {
        out.write(format((String)output.getValue(), priority, message, throwable));
      }
      catch (IOException e) {
        System.err.println("Cannot write the log file " + output.getKey() + ": " + e.getMessage());
      }
    }
  }

  private static String format(String layout, int priority, Object message, Throwable throwable) {
    String level = priority >= 50000 ? "FATAL" : priority >= 40000 ? "ERROR" : priority >= 30000 ? "WARN"
        : priority >= 20000 ? "INFO" : "DEBUG";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < layout.length(); i++) {
      char c = layout.charAt(i);
      if (c != '%' || i + 1 >= layout.length()) {
        sb.append(c);
        continue;
      }
      String rest = layout.substring(i + 1);
      if (rest.startsWith("d{")) {
        int end = layout.indexOf('}', i);
        sb.append(new SimpleDateFormat(layout.substring(i + 3, end)).format(new Date()));
        i = end;
      }
      else if (rest.startsWith("-5p")) {
        sb.append(String.format("%-5s", level));
        i += 3;
      }
      else {
        char k = layout.charAt(++i);
        sb.append(k == 'p' ? level : k == 'm' ? String.valueOf(message) : k == 'n' ? System.lineSeparator() : "%" + k);
      }
    }
    if (throwable != null) {
      StringWriter trace = new StringWriter();
      throwable.printStackTrace(new PrintWriter(trace));
      sb.append(trace);
    }
    return sb.toString();
  }
}
