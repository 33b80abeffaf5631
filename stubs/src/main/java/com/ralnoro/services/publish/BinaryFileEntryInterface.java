/* Stand-in for the outside interface com.ralnoro.services.publish.BinaryFileEntryInterface, written from this project's calls. */
package com.ralnoro.services.publish;

import com.ralnoro.services.TransportException;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

public interface BinaryFileEntryInterface extends EntryInterface {
  void setMIMEType(String type) throws RemoteException, IOException;
  String getName() throws RemoteException, TransportException, IOException;
  InputStream getInputStream() throws RemoteException, IOException;
}
