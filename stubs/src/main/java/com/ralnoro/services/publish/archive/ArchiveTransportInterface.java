/* Stand-in for the outside interface com.ralnoro.services.publish.archive.ArchiveTransportInterface, written from this project's calls. */
package com.ralnoro.services.publish.archive;

import com.ralnoro.services.TransportException;
import com.ralnoro.services.publish.ResultPackageInterface;

import java.io.IOException;
import java.rmi.RemoteException;

public interface ArchiveTransportInterface {
  ResultPackageInterface getResultPackage() throws TransportException;
  void publishResultPackage(ResultPackageInterface pkg, boolean append) throws RemoteException, TransportException, IOException;
}
