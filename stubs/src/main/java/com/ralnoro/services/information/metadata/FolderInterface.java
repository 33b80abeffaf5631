/* Stand-in for the outside interface com.ralnoro.services.information.metadata.FolderInterface, written from this project's calls. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryInterface;

import java.rmi.RemoteException;

public interface FolderInterface extends MetadataInterface {
  RepositoryInterface getRepository() throws RemoteException, ServiceException;
}
