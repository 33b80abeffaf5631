/* Stand-in for the outside class com.ralnoro.swing.visuals.util.LayoutConstants, written from this project's calls. */
package com.ralnoro.swing.visuals.util;

import java.awt.Insets;

public final class LayoutConstants {
  public static final Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);

  private LayoutConstants() {
  }
}
