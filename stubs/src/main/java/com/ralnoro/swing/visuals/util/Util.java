/* Stand-in for the outside class com.ralnoro.swing.visuals.util.Util, written from this project's calls. */
package com.ralnoro.swing.visuals.util;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * Label helpers. A label text marks its mnemonic with '&' before the letter, e.g. "B&rowse..." shows
 * "Browse..." with the mnemonic R on the second letter.
 */
public final class Util {
  private Util() {
  }

  /** Sets the button's text (without the marker) and its mnemonic. */
  public static void configureMnemonicForButton(AbstractButton button, String label) {
    button.setText(getLabelWithoutMnemonic(label));
    int index = getDisplayedMnemonicIndex(label);
    if (index >= 0) {
      button.setMnemonic(getDisplayedMnemonic(label));
      button.setDisplayedMnemonicIndex(index);
    }
  }

  /** Sets the label's text (without the marker) and its mnemonic. */
  public static void configureMnemonicForLabel(JLabel label, String text) {
    label.setText(getLabelWithoutMnemonic(text));
    int index = getDisplayedMnemonicIndex(text);
    if (index >= 0) {
      label.setDisplayedMnemonic(getDisplayedMnemonic(text));
      label.setDisplayedMnemonicIndex(index);
    }
  }

  public static String getLabelWithoutMnemonic(String label) {
    int index = getDisplayedMnemonicIndex(label);
    return (index < 0) ? label : label.substring(0, index) + label.substring(index + 1);
  }

  /** The index of the mnemonic letter in the label without the marker, or -1. */
  public static int getDisplayedMnemonicIndex(String label) {
    if (label == null) {
      return -1;
    }
    int index = label.indexOf('&');
    return (index >= 0 && index < label.length() - 1) ? index : -1;
  }

  /** The key code of the mnemonic letter, or 0. */
  public static int getDisplayedMnemonic(String label) {
    int index = getDisplayedMnemonicIndex(label);
    return (index < 0) ? 0 : Character.toUpperCase(label.charAt(index + 1));
  }

  /** A titled group border with the given inner space. */
  public static Border getGroupBoxBorder(String title, int top, int left, int bottom, int right) {
    return BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title),
      BorderFactory.createEmptyBorder(top, left, bottom, right));
  }
}
