/* Stand-in for the outside class com.ralnoro.workspace.WsUIUtilities, written from this project's calls. */
package com.ralnoro.workspace;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.UIManager;

public final class WsUIUtilities {
  private WsUIUtilities() {
  }

  /** A flat button for the action, showing the text and icon that are set on it. */
  public static JButton createFlatTextIconButton(WsAbstractAction action) {
    WsFlatButton button = new WsFlatButton();
    button.setAction(action);
    return button;
  }

  /** A flat button that flips the action's state on each press and shows it as selected while on. */
  public static JButton createFlatToggleTextIconButton(final WsAbstractToggleAction action) {
    final WsFlatButton button = new WsFlatButton();
    button.setAction(action);
    button.setSelected(action.isSelected());
    button.addActionListener(e -> {
      action.setSelected(!action.isSelected());
      button.setSelected(action.isSelected());
    });
    return button;
  }

  /** A small "..." button that opens a chooser. */
  public static JButton createBrowseButton() {
    return new JButton("...");
  }

  public static Font getSystemDefaultFont() {
    return UIManager.getFont("Label.font");
  }
}
