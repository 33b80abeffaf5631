/* Stand-in for the outside interface com.ralnoro.services.session.SessionContextInterface, written from this project's calls. */
package com.ralnoro.services.session;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public interface SessionContextInterface {
  UserContextInterface getUserContext() throws RemoteException, ServiceException;
}
