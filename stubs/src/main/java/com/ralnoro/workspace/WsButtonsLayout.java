/* Stand-in for the outside class com.ralnoro.workspace.WsButtonsLayout, written from this project's calls. */
package com.ralnoro.workspace;

import java.awt.FlowLayout;

/** Lays dialog buttons out in a row at the right, with the given gaps. */
public class WsButtonsLayout extends FlowLayout {
  public WsButtonsLayout(int hgap, int vgap) {
    super(FlowLayout.RIGHT, hgap, vgap);
  }
}
