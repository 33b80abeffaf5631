/* Stand-in for the outside interface com.ralnoro.services.user.UserContextInterface, written from this project's calls. */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;

import java.rmi.RemoteException;

public interface UserContextInterface {
  ServerInterface getAuthServer() throws RemoteException, ServiceException;
  UserIdentityInterface getIdentityByDomain(String domain) throws RemoteException, ServiceException;
  String getResolvedUserId() throws RemoteException, ServiceException;
}
