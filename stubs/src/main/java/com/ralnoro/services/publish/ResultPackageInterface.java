/* Stand-in for the outside interface com.ralnoro.services.publish.ResultPackageInterface, written from this project's calls. */
package com.ralnoro.services.publish;

import com.ralnoro.services.TransportException;

import java.io.IOException;
import java.rmi.RemoteException;

public interface ResultPackageInterface extends EntryInterface {
  EntryInterface[] getEntries() throws RemoteException, TransportException, IOException;
  EntryInterface getEntry(int index) throws RemoteException, TransportException, IOException;
  void addEntry(EntryInterface entry) throws RemoteException, IOException;
  void close() throws IOException;
  void setDescription(String description) throws RemoteException, IOException;
  void setAbstract(String text) throws RemoteException, IOException;
  void setName(String name) throws RemoteException, IOException;
  String getName() throws RemoteException, TransportException, IOException;
}
