/* Stand-in for the outside exception com.ralnoro.services.ServiceException, written from this project's calls. */
package com.ralnoro.services;

public class ServiceException extends Exception {
  public ServiceException(String message) {
    super(message);
  }

  public ServiceException(Throwable cause) {
    super(cause);
  }
}
