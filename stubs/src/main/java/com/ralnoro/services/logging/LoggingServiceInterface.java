/* Stand-in for the outside interface com.ralnoro.services.logging.LoggingServiceInterface, written from this project's calls. */
package com.ralnoro.services.logging;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.session.SessionContextInterface;

import java.rmi.RemoteException;

public interface LoggingServiceInterface {
  LoggerInterface getLogger(String name) throws RemoteException;
  LoggerInterface getLogger(String name, SessionContextInterface session) throws RemoteException, ServiceException;
}
