/* Stand-in for the outside class com.ralnoro.workspace.WAPropertyTab, written from this project's calls. */
package com.ralnoro.workspace;

/**
 * A page of a wizard. Its condition state (default "NEXT") chooses the transition the wizard follows
 * when the user goes on from it; the wizard marks it shown after it has shown it the first time.
 */
public class WAPropertyTab extends WAPanel {
  private String _conditionState = "NEXT";
  private boolean _hasBeenShown;

  public WAPropertyTab() {
  }

  public void setConditionState(String conditionState) {
    _conditionState = conditionState;
  }

  String getConditionState() {
    return _conditionState;
  }

  public boolean hasBeenShown() {
    return _hasBeenShown;
  }

  public void setHasBeenShown(boolean hasBeenShown) {
    _hasBeenShown = hasBeenShown;
  }
}
