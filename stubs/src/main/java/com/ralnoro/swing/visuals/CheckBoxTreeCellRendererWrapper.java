/* Stand-in for the outside class com.ralnoro.swing.visuals.CheckBoxTreeCellRendererWrapper, written from this project's calls. */
package com.ralnoro.swing.visuals;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Draws a check box in front of what the wrapped renderer draws. In a CheckBoxTree the box shows
 * the node's checked state (a partly checked node shows a pressed, unticked box), is disabled where
 * the tree disables it, and is left out on the root when the tree has no check box there.
 */
public class CheckBoxTreeCellRendererWrapper implements TreeCellRenderer {
  private final TreeCellRenderer _renderer;
  private final JPanel _panel = new JPanel(new BorderLayout());
  private final JCheckBox _checkBox = new JCheckBox();

  public CheckBoxTreeCellRendererWrapper(TreeCellRenderer renderer) {
    _renderer = renderer;
    _panel.setOpaque(false);
    _checkBox.setOpaque(false);
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                boolean leaf, int row, boolean hasFocus) {
    Component inner = _renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    _panel.removeAll();
    // The path comes from the node when it can: while the tree lays out its rows, the row is not
    // yet reliable, and a box left out then would leave the text too little room when painted.
    TreePath path = value instanceof DefaultMutableTreeNode ? new TreePath(((DefaultMutableTreeNode)value).getPath())
        : tree.getPathForRow(row);
    if (tree instanceof CheckBoxTree && path != null) {
      CheckBoxTree checkTree = (CheckBoxTree) tree;
      if (path.getPathCount() > 1 || checkTree.isCheckBoxOnRootNode()) {
        int state = checkTree.getCheckedState(path);
        _checkBox.setSelected(state == 2);
        _checkBox.getModel().setArmed(state == 1);
        _checkBox.getModel().setPressed(state == 1);
        _checkBox.setEnabled(checkTree.isCheckBoxEnabledForPath(path));
        _panel.add(_checkBox, BorderLayout.WEST);
      }
    }
    _panel.add(inner, BorderLayout.CENTER);
    return _panel;
  }

  /** The width of the check box at the left of each row. */
  int getCheckBoxWidth() {
    return _checkBox.getPreferredSize().width;
  }
}
