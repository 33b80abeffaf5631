/* Stand-in for the outside class com.ralnoro.workspace.WorkspaceUtil, written from this project's calls. */
package com.ralnoro.workspace;

import java.awt.Window;

public final class WorkspaceUtil {
  private WorkspaceUtil() {
  }

  /** Centers the window over the other one, or on the screen when that is null. */
  public static void centerOver(Window window, Window over) {
    window.setLocationRelativeTo(over);
  }
}
