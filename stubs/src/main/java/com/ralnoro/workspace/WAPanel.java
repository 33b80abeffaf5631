/* Stand-in for the outside class com.ralnoro.workspace.WAPanel, written from this project's calls. */
package com.ralnoro.workspace;

import javax.swing.JPanel;

/**
 * A panel shown in the console's dialogs and wizards. The dialog calls doDataExchange(false) when the
 * panel is shown, and validateData then doDataExchange(true) before it moves on; a wizard calls
 * onBack when the user goes back from it. Subclasses build themselves by calling initialize and
 * layoutWidgets, which do nothing here.
 */
public class WAPanel extends JPanel {
  private String _helpProduct;
  private String _helpTopic;

  public WAPanel() {
  }

  protected void initialize() {
  }

  protected void layoutWidgets() {
  }

  /** Whether the panel's data may be accepted. */
  public boolean validateData() {
    return true;
  }

  /** Moves data to the model (true) or into the panel (false); false stops the dialog. */
  public boolean doDataExchange(boolean bSaveToModel) throws Exception {
    return true;
  }

  public void onBack() {
  }

  public void setHelpProduct(String product) {
    _helpProduct = product;
  }

  public void setHelpTopic(String topic) {
    _helpTopic = topic;
  }

  String getHelpProduct() {
    return _helpProduct;
  }

  String getHelpTopic() {
    return _helpTopic;
  }
}
