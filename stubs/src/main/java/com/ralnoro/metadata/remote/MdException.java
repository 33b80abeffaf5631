/* Stand-in for the outside exception com.ralnoro.metadata.remote.MdException, written from this project's calls. */
package com.ralnoro.metadata.remote;

public class MdException extends Exception {
  public MdException(String message) {
    super(message);
  }

  public MdException(Throwable cause) {
    super(cause);
  }
}
