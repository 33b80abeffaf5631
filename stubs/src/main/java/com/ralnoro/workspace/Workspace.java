/* Stand-in for the outside class com.ralnoro.workspace.Workspace (the desktop console), written from this project's calls. */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import javax.swing.JFrame;

public class Workspace extends JFrame {
  private static Workspace _workspace;
  private static MdFactory _mdFactory;
  private static boolean _debug;

  private final WorkspaceFile _appDefaults = new WorkspaceFile();
  private WorkspaceFile _workspaceFile;
  private SessionContextInterface _sessionContext;
  private UserContextInterface _userContext;

  /** The running console, or null in a batch run. */
  public static Workspace getWorkspace() {
    return _workspace;
  }

  public WorkspaceFile getAppDefaultsFile() {
    return _appDefaults;
  }

  /** The factory of the connection to the metadata server the console is signed in to. */
  public static MdFactory getMdFactory() {
    return _mdFactory;
  }

  static void setMdFactory(MdFactory factory) {
    _mdFactory = factory;
  }

  /** Whether the console runs with debugging output. */
  public static boolean isDebug() {
    return _debug;
  }

  static void setDebug(boolean debug) {
    _debug = debug;
  }

  /** The profile the console was started with, or null. */
  public WorkspaceFile getWorkspaceFile() {
    return _workspaceFile;
  }

  void setWorkspaceFile(WorkspaceFile file) {
    _workspaceFile = file;
  }

  public SessionContextInterface getSessionContext() {
    return _sessionContext;
  }

  void setSessionContext(SessionContextInterface sessionContext) {
    _sessionContext = sessionContext;
  }

  public UserContextInterface getUserContext() {
    return _userContext;
  }

  void setUserContext(UserContextInterface userContext) {
    _userContext = userContext;
  }
}
