/* Stand-in for the outside exception com.ralnoro.workspace.WsAppServerFailException, written from this project's calls. */
package com.ralnoro.workspace;

public class WsAppServerFailException extends Exception {
  public WsAppServerFailException(String message) {
    super(message);
  }
}
