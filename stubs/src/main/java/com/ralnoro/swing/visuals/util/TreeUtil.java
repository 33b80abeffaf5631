/* Stand-in for the outside class com.ralnoro.swing.visuals.util.TreeUtil, written from this project's calls. */
package com.ralnoro.swing.visuals.util;

import javax.swing.JTree;

public final class TreeUtil {
  private TreeUtil() {
  }

  /** Expands every node; rows below an expanded row are visited as they appear. */
  public static void expandAllNodes(JTree tree) {
    for (int row = 0; row < tree.getRowCount(); row++) {
      tree.expandRow(row);
    }
  }
}
