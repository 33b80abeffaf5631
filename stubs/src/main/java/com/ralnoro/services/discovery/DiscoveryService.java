/* Stand-in for the outside class com.ralnoro.services.discovery.DiscoveryService, written from this project's calls. */
package com.ralnoro.services.discovery;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.deployment.CorePlatformServices;
import com.ralnoro.services.logging.LoggingServiceInterface;

import java.rmi.RemoteException;

/** Finds the platform's services by the interface they implement; the logging service is the one it knows. */
public class DiscoveryService {
  private static final DiscoveryService _instance = new DiscoveryService();

  public static DiscoveryService defaultInstance() {
    return _instance;
  }

  public Object findService(ServiceTemplate template) throws RemoteException, ServiceException {
    Class[] types = template.getTypes();
    for (int i = 0; types != null && i < types.length; i++) {
      if (types[i] == LoggingServiceInterface.class)
        return CorePlatformServices.getLoggingService();
    }
    throw new ServiceNotAvailableException("No service implements the requested interfaces.");
  }
}
