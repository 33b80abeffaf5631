/* Stand-in for the outside interface com.ralnoro.services.information.ServerInterface, written from this project's calls. */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.metadata.RootFolderInterface;

import java.rmi.RemoteException;

public interface ServerInterface {
  void destroy() throws RemoteException, ServiceException;
  RootFolderInterface getRootFolder() throws RemoteException, ServiceException;
  String getHost() throws RemoteException, ServiceException;
  int getPort() throws RemoteException, ServiceException;
  String getDomain() throws RemoteException, ServiceException;
  MetadataInterface getObjectByPath(PathUrl path) throws RemoteException, ServiceException;
  MetadataInterface fetch(String identifier, boolean load) throws RemoteException, ServiceException;
}
