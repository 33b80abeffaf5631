/* Stand-in for the outside interface com.ralnoro.services.information.MetadataServerInterface, written from this project's calls. */
package com.ralnoro.services.information;

import com.ralnoro.metadata.logical.LogicalTypeException;
import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.Map;

public interface MetadataServerInterface extends ServerInterface {
  Map getTypeDictionaryMap() throws RemoteException, ServiceException, LogicalTypeException;
}
