/* Stand-in for the outside interface com.ralnoro.services.user.UserIdentityInterface, written from this project's calls. */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface UserIdentityInterface {
  Object getPrincipal() throws RemoteException, ServiceException;
}
