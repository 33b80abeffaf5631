/*
 * Stand-in for the outside class com.sun.java.swing.plaf.windows.WindowsComboBoxUI, written from this
 * project's calls: the plain basic combo box UI, which the project's Windows variant extends.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Draws the plain basic combo box, unlike the JDK class, which adds Windows styling.
 */
public class WindowsComboBoxUI extends BasicComboBoxUI {
  public WindowsComboBoxUI() {
  }
}
