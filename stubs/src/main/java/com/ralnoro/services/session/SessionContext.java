/*
 * Stand-in for the outside session context, written from this project's calls. Signing in is a
 * plain stand-in: any non-empty user and password connect to the server at the host and port.
 */
package com.ralnoro.services.session;

import com.ralnoro.metadata.remote.MdConnection;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdServer;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.user.UserContext;
import com.ralnoro.services.user.UserContextInterface;

public class SessionContext implements SessionContextInterface {
  private final UserContext _user;

  public SessionContext(String host, int port, String user, String password) throws ServiceException {
    if (user == null || user.length() == 0 || password == null || password.length() == 0)
      throw new ServiceException("A user name and a password are needed to connect to " + host + ":" + port + ".");
    try {
      _user = new UserContext(user, new MetadataServer(new MdConnection(MdServer.get(host, port), user)));
    }
    catch (MdException e) {
      throw new ServiceException(e);
    }
  }

  public UserContextInterface getUserContext() {
    return _user;
  }
}
