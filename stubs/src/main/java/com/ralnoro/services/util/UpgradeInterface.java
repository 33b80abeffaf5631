/* Stand-in for the outside interface com.ralnoro.services.util.UpgradeInterface, written from this project's calls. */
package com.ralnoro.services.util;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface UpgradeInterface {
  void upgradeFromPreviousVersion() throws RemoteException, ServiceException;
}
