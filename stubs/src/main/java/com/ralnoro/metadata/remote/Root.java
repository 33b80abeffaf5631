/* Stand-in for the outside interface com.ralnoro.metadata.remote.Root, written from this project's calls. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Root extends CMetadata {
  AssociationList getTrees() throws RemoteException, MdException;
  AssociationList getTrees(boolean load) throws RemoteException, MdException;
  AssociationList getResponsibleParties() throws RemoteException, MdException;
  String getUsageVersion() throws RemoteException, MdException;
  String getMetadataCreated() throws RemoteException, MdException;
  String getMetadataUpdated() throws RemoteException, MdException;
  void updateMetadataAll() throws RemoteException, MdException;
  boolean isNewObject() throws RemoteException, MdException;
}
