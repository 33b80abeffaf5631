/* Stand-in for the outside interface com.ralnoro.services.information.publicobject.TypeDescriptorInterface, written from this project's calls. */
package com.ralnoro.services.information.publicobject;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface TypeDescriptorInterface {
  String getTypeName() throws RemoteException, ServiceException;
  String getContainerType() throws RemoteException, ServiceException;
  String getMetadataType() throws RemoteException, ServiceException;
  String getType() throws RemoteException, ServiceException;
}
