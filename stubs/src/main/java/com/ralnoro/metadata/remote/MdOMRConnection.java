/* Stand-in for the outside interface com.ralnoro.metadata.remote.MdOMRConnection, written from this project's calls. */
package com.ralnoro.metadata.remote;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.meta.SASOMI.IServer;

import java.rmi.RemoteException;

public interface MdOMRConnection {
  IOMI getCMRHandle() throws RemoteException;
  IServer MakeIServerConnection(IOMI handle) throws RemoteException, MdException;
  int getPlatformVersion(IServer server) throws RemoteException, MdException;
  ISecurity MakeISecurityConnection() throws RemoteException, MdException;
  ISecurity MakeISecurityConnection(IOMI handle) throws RemoteException, MdException;
  void closeISecurityConnection(ISecurity security) throws RemoteException, MdException;
}
