/* Stand-in for the outside class com.ralnoro.util.ChainedException, written from this project's calls. */
package com.ralnoro.util;

public class ChainedException extends Exception {
  public ChainedException(String message) {
    super(message);
  }

  /** The cause comes first, the message second. */
  public ChainedException(Throwable cause, String message) {
    super(message, cause);
  }
}
