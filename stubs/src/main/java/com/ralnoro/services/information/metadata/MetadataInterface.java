/* Stand-in for the outside interface com.ralnoro.services.information.metadata.MetadataInterface, written from this project's calls. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.logical.LogicalTypeException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;

import java.rmi.RemoteException;

public interface MetadataInterface {
  void update() throws RemoteException, ServiceException;
  Object getRepositoryEntity() throws RemoteException, ServiceException, LogicalTypeException;
  TypeDescriptorInterface getTypeDescriptor() throws RemoteException, ServiceException;
  String getName() throws RemoteException, ServiceException;
  String getIdentifier() throws RemoteException, ServiceException;
  String getReposId() throws RemoteException, ServiceException;
  String getDescription() throws RemoteException, ServiceException;
  PathUrl getPathUrl() throws RemoteException, ServiceException;
}
