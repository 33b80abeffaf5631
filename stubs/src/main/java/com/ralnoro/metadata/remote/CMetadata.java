/* Stand-in for the outside interface com.ralnoro.metadata.remote.CMetadata, written from this project's calls. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface CMetadata {
  String getId() throws RemoteException;
  String getName() throws RemoteException;
  String getDesc() throws RemoteException, MdException;
  String getCMetadataType() throws RemoteException;
  String getRepositoryID() throws RemoteException;
  MdObjectStore getObjectStore() throws RemoteException, MdException;
}
