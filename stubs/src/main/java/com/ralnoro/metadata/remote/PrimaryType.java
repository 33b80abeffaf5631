/* Stand-in for the outside interface com.ralnoro.metadata.remote.PrimaryType, written from this project's calls. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface PrimaryType extends Root {
  String getPublicType() throws RemoteException, MdException;
  void setPublicType(String publicType) throws RemoteException;
  void setPublicType(String publicType, int state) throws RemoteException;
  void setUsageVersion(String usageVersion) throws RemoteException;
}
