/* Stand-in for the outside class com.ralnoro.services.deployment.CorePlatformServices, written from this project's calls. */
package com.ralnoro.services.deployment;

import com.ralnoro.services.information.InformationService;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.logging.LoggingService;
import com.ralnoro.services.logging.LoggingServiceInterface;

import java.rmi.RemoteException;

public class CorePlatformServices {
  private static final LoggingServiceInterface _logging = new LoggingService();
  private static final InformationServiceInterface _information = new InformationService();

  public static LoggingServiceInterface getLoggingService() throws RemoteException {
    return _logging;
  }

  public static InformationServiceInterface getInformationService() {
    return _information;
  }
}
