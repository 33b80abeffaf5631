/* Stand-in for the outside interface com.ralnoro.metadata.remote.MdFactory, written from this project's calls. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface MdFactory {
  MdObjectStore createObjectStore(Object parent, String name) throws RemoteException;
  MdOMIUtil getOMIUtil() throws RemoteException, MdException;
  MdOMRConnection getConnection() throws RemoteException;
  MdRepositoryUtil getRepositoryUtil() throws RemoteException;
  CMetadata createComplexMetadataObject(MdObjectStore store, String name, String metadataType, String id) throws RemoteException;
  void dumpDetailHashMap() throws RemoteException;
  boolean getLoggingEnabled() throws RemoteException;
  MdUtil getUtil() throws RemoteException;
}
