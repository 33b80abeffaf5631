/* Stand-in for the outside class com.ralnoro.workspace.WATextField, written from this project's calls. */
package com.ralnoro.workspace;

import javax.swing.JTextField;

/** A text field; behavior 1 makes it read-only, 0 editable. */
public class WATextField extends JTextField {
  public WATextField() {
  }

  public WATextField(String text) {
    super(text);
  }

  public void setBehavior(int behavior) {
    setEditable(behavior != 1);
  }
}
