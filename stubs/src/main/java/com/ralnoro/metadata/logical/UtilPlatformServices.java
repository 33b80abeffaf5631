/* Stand-in for the outside class com.ralnoro.metadata.logical.UtilPlatformServices, written from this project's calls. */
package com.ralnoro.metadata.logical;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.workspace.Workspace;

public final class UtilPlatformServices {
  private UtilPlatformServices() {
  }

  /** The session of the running console. */
  public static SessionContextInterface getSessionContext() {
    return Workspace.getWorkspace().getSessionContext();
  }
}
