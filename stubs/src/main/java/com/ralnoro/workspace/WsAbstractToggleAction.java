/* Stand-in for the outside class com.ralnoro.workspace.WsAbstractToggleAction, written from this project's calls. */
package com.ralnoro.workspace;

import javax.swing.Action;

/** An action with an on/off state, flipped each time its button is pressed. */
public abstract class WsAbstractToggleAction extends WsAbstractAction {
  public void setSelected(boolean selected) {
    putValue(Action.SELECTED_KEY, Boolean.valueOf(selected));
  }

  boolean isSelected() {
    return Boolean.TRUE.equals(getValue(Action.SELECTED_KEY));
  }
}
