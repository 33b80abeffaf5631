/* Stand-in for the outside class com.ralnoro.workspace.Workspace (the desktop console), written from this project's calls. */
package com.ralnoro.workspace;

import javax.swing.JFrame;

public class Workspace extends JFrame {
  private static Workspace _workspace;

  private final WorkspaceFile _appDefaults = new WorkspaceFile();

  /** The running console, or null in a batch run. */
  public static Workspace getWorkspace() {
    return _workspace;
  }

  public WorkspaceFile getAppDefaultsFile() {
    return _appDefaults;
  }
}
