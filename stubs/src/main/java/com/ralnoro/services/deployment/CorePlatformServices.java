/* Stand-in for the outside class com.ralnoro.services.deployment.CorePlatformServices, written from this project's calls. */
package com.ralnoro.services.deployment;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.logging.LoggingServiceInterface;

import java.rmi.RemoteException;

public class CorePlatformServices {
  public static LoggingServiceInterface getLoggingService() throws RemoteException {
    throw new UnsupportedOperationException("stand-in: CorePlatformServices.getLoggingService");
  }

  public static InformationServiceInterface getInformationService() throws RemoteException, ServiceException {
    throw new UnsupportedOperationException("stand-in: CorePlatformServices.getInformationService");
  }
}
