/* Stand-in for the outside interface com.ralnoro.metadata.remote.MdObjectStore, written from this project's calls. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface MdObjectStore {
  void dispose() throws RemoteException;
  MdFactory getFactory() throws RemoteException;
  CMetadata getObject(String id) throws RemoteException, MdException;
  CMetadata getObject(String id, boolean load) throws RemoteException, MdException;
  void updatedMetadataAll() throws RemoteException, MdException;
}
