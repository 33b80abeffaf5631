/* Stand-in for the outside class com.ralnoro.workspace.WARootPane, written from this project's calls. */
package com.ralnoro.workspace;

import javax.swing.JButton;
import javax.swing.JRootPane;

/** The root pane of the console's dialogs. */
public class WARootPane extends JRootPane {
  /** Makes the button the one that Enter presses. */
  public void setRealDefaultButton(JButton button) {
    setDefaultButton(button);
  }
}
