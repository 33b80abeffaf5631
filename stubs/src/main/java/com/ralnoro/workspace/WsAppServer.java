/*
 * Stand-in for the outside class com.ralnoro.workspace.WsAppServer, written from this project's calls.
 * It stands for a connection to an application server, which is not rebuilt here: open always fails.
 */
package com.ralnoro.workspace;

import com.ralnoro.services.information.metadata.OMRServerContext;

public class WsAppServer {
  private WsAppServer() {
  }

  public static WsAppServer createAppServer(OMRServerContext context) {
    return new WsAppServer();
  }

  public void open(boolean interactive) throws WsAppServerFailException {
    throw new WsAppServerFailException("stand-in: no application server is available");
  }
}
