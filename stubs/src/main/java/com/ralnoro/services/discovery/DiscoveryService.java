/* Stand-in for the outside class com.ralnoro.services.discovery.DiscoveryService, written from this project's calls. */
package com.ralnoro.services.discovery;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public class DiscoveryService {
  public static DiscoveryService defaultInstance() throws RemoteException, ServiceException {
    throw new UnsupportedOperationException("stand-in: DiscoveryService.defaultInstance");
  }

  public Object findService(ServiceTemplate template) throws RemoteException, ServiceException {
    throw new UnsupportedOperationException("stand-in: DiscoveryService.findService");
  }
}
