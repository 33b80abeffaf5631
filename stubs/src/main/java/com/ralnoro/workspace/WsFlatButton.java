/* Stand-in for the outside class com.ralnoro.workspace.WsFlatButton, written from this project's calls. */
package com.ralnoro.workspace;

import javax.swing.JButton;

/** A button without a frame, except while the mouse is over it or while it is selected. */
public class WsFlatButton extends JButton {
  public WsFlatButton() {
    setContentAreaFilled(false);
    setFocusPainted(false);
    setRolloverEnabled(true);
    setBorderPainted(false);
    getModel().addChangeListener(e -> setBorderPainted(getModel().isRollover() || getModel().isSelected()));
  }
}
