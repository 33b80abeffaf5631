/* Stand-in for the outside interface com.ralnoro.services.information.OMIRepositoryInterface, written from this project's calls. */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface OMIRepositoryInterface extends RepositoryInterface {
  String getDefaultRepositoryId() throws RemoteException, ServiceException;
  String getRepositoryType() throws RemoteException, ServiceException;
}
