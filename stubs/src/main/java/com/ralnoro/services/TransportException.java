/* Stand-in for the outside exception com.ralnoro.services.TransportException, written from this project's calls. */
package com.ralnoro.services;

public class TransportException extends ServiceException {
  public TransportException(String message) {
    super(message);
  }

  public TransportException(Throwable cause, String message) {
    super(message);
    initCause(cause);
  }
}
