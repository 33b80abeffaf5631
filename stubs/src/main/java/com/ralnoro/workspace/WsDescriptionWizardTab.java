/* Stand-in for the outside class com.ralnoro.workspace.WsDescriptionWizardTab, written from this project's calls. */
package com.ralnoro.workspace;

/** A wizard page with a description, which the wizard shows above it. */
public class WsDescriptionWizardTab extends WAPropertyTab {
  private String _description;

  public WsDescriptionWizardTab() {
  }

  public WsDescriptionWizardTab(String description) {
    _description = description;
  }

  public void setDescription(String description) {
    _description = description;
  }

  String getDescription() {
    return _description;
  }
}
