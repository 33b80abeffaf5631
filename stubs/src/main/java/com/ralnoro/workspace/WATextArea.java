/* Stand-in for the outside class com.ralnoro.workspace.WATextArea, written from this project's calls. */
package com.ralnoro.workspace;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextArea;

/**
 * A text area. Behavior 1 makes it a read-only text on the background of its parent; 0 leaves it a
 * plain text area. With auto-select its text is selected when it gets the focus; with autosize it
 * wraps at words, so its height follows its text.
 */
public class WATextArea extends JTextArea {
  private boolean _autoSelect;

  public WATextArea() {
    addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        if (_autoSelect) {
          selectAll();
        }
      }
    });
  }

  public void setBehavior(int behavior) {
    if (behavior == 1) {
      setEditable(false);
    }
    setOpaque(behavior != 1);
  }

  public void setAutoSelect(boolean autoSelect) {
    _autoSelect = autoSelect;
  }

  public void setAutosize(boolean autosize) {
    setLineWrap(autosize);
    setWrapStyleWord(autosize);
  }
}
