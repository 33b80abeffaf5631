/* Stand-in for the outside interface com.ralnoro.services.publish.TextFileEntryInterface, written from this project's calls. */
package com.ralnoro.services.publish;

import com.ralnoro.services.TransportException;

import java.io.IOException;
import java.io.Reader;
import java.rmi.RemoteException;

public interface TextFileEntryInterface extends EntryInterface {
  void setMIMEType(String type) throws RemoteException, IOException;
  String getName() throws RemoteException, TransportException, IOException;
  Reader getReader() throws RemoteException, IOException;
}
