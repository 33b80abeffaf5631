/* Stand-in for the outside class com.ralnoro.text.Message, written from this project's calls. */
package com.ralnoro.text;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** Formats messages with java.text.MessageFormat. */
public final class Message {
  private Message() {
  }

  /** Looks the pattern up in the bundle under key and formats it with args. */
  public static String format(ResourceBundle bundle, String key, Object... args) {
    return format(bundle.getString(key), args);
  }

  public static String format(String pattern, Object... args) {
    return MessageFormat.format(pattern, args);
  }
}
