/* Stand-in for the outside interface com.ralnoro.services.information.InformationServiceInterface, written from this project's calls. */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface InformationServiceInterface {
  Object getOption(int option) throws RemoteException, ServiceException;
  void setOption(int option, Object value) throws RemoteException, ServiceException;
}
