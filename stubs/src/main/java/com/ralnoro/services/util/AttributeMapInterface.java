/* Stand-in for the outside interface com.ralnoro.services.util.AttributeMapInterface, written from this project's calls. */
package com.ralnoro.services.util;

import com.ralnoro.services.TransportException;

import java.rmi.RemoteException;

public interface AttributeMapInterface {
  String getAttribute(String name) throws RemoteException, TransportException;
}
