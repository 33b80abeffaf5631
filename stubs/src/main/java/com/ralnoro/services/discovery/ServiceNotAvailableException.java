/* Stand-in for the outside exception com.ralnoro.services.discovery.ServiceNotAvailableException, written from this project's calls. */
package com.ralnoro.services.discovery;

import com.ralnoro.services.ServiceException;

public class ServiceNotAvailableException extends ServiceException {
  public ServiceNotAvailableException(String message) {
    super(message);
  }
}
