/* Stand-in for the outside interface com.ralnoro.metadata.remote.SoftwareComponent, written from this project's calls. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface SoftwareComponent extends PrimaryType {
  AssociationList getSoftwareTrees() throws RemoteException, MdException;
}
