/* Stand-in for the outside class com.ralnoro.services.information.OMIServer, written from this project's calls. */
package com.ralnoro.services.information;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public abstract class OMIServer implements MetadataServerInterface {
  public abstract ChildServerInterface newChild(boolean privateStore) throws RemoteException, ServiceException;

  public abstract MdObjectStore getObjectStore();

  public abstract MdFactory getMdFactory();
}
