/* Stand-in for the outside interface com.ralnoro.services.publish.EntryInterface, written from this project's calls. */
package com.ralnoro.services.publish;

import com.ralnoro.services.TransportException;
import com.ralnoro.services.util.AttributeMapInterface;

import java.io.IOException;
import java.rmi.RemoteException;

public interface EntryInterface {
  AttributeMapInterface getNameValuePairs() throws RemoteException, TransportException;
  void setNameValuePairs(AttributeMapInterface pairs) throws RemoteException, TransportException, IOException;
}
