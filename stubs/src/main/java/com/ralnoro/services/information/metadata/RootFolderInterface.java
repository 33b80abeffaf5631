/* Stand-in for the outside interface com.ralnoro.services.information.metadata.RootFolderInterface, written from this project's calls. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;

public interface RootFolderInterface extends FolderInterface {
  List getSASFolders() throws RemoteException, ServiceException;
}
