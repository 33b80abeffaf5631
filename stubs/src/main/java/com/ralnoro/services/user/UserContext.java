/* Stand-in for the outside user context and identity, written from this project's calls. */
package com.ralnoro.services.user;

import com.ralnoro.services.information.ServerInterface;

public class UserContext implements UserContextInterface, UserIdentityInterface {
  private final String _user;
  private final ServerInterface _server;

  public UserContext(String user, ServerInterface server) {
    _user = user;
    _server = server;
  }

  public ServerInterface getAuthServer() {
    return _server;
  }

  public UserIdentityInterface getIdentityByDomain(String domain) {
    return this;
  }

  public String getResolvedUserId() {
    return _user;
  }

  public Object getPrincipal() {
    return _user;
  }
}
