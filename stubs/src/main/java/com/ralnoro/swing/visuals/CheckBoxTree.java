/* Stand-in for the outside class com.ralnoro.swing.visuals.CheckBoxTree, written from this project's calls. */
package com.ralnoro.swing.visuals;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree whose nodes carry check boxes. The fully checked paths are kept in the checked model, a
 * tree selection model apart from the tree's own selection: its events name the paths that were
 * checked (added) or unchecked (removed), the path the user or caller acted on first.
 * <p>
 * A check box is toggled by a click on it or by the space key on the selected row (when the
 * renderer is a CheckBoxTreeCellRendererWrapper). Checking a path can also check or uncheck its
 * children and, when all children of a parent are checked, the parent; see the setters. A path whose
 * check box is disabled (isCheckBoxEnabledForPath) keeps its state when its parent or children
 * change, and does not keep its parent from being checked.
 */
public class CheckBoxTree extends JTree implements TreeSelectionListener, TreeExpansionListener, TreeWillExpandListener {
  private DefaultTreeSelectionModel _checkedModel;
  private boolean _checkParents;
  private boolean _checkChildren;
  private boolean _checkBoxOnRootNode = true;

  public CheckBoxTree() {
    super(new DefaultTreeModel(null));
    _checkedModel = new DefaultTreeSelectionModel();
    _checkedModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    _checkedModel.setRowMapper(paths -> {
      int[] rows = new int[paths.length];
      for (int i = 0; i < paths.length; i++) {
        rows[i] = getRowForPath(paths[i]);
      }
      return rows;
    });
    addTreeSelectionListener(this);
    addTreeExpansionListener(this);
    addTreeWillExpandListener(this);
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        TreePath path = getPathForLocation(e.getX(), e.getY());
        Rectangle bounds = (path == null) ? null : getPathBounds(path);
        if (bounds != null && getCellRenderer() instanceof CheckBoxTreeCellRendererWrapper
            && e.getX() < bounds.x + ((CheckBoxTreeCellRendererWrapper) getCellRenderer()).getCheckBoxWidth()) {
          toggle(path);
        }
      }
    });
    getInputMap().put(KeyStroke.getKeyStroke("SPACE"), "toggleCheck");
    getActionMap().put("toggleCheck", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        TreePath path = getLeadSelectionPath();
        if (path != null && getCellRenderer() instanceof CheckBoxTreeCellRendererWrapper) {
          toggle(path);
        }
      }
    });
  }

  /** The fully checked paths; its events have the model as source. */
  public DefaultTreeSelectionModel getCheckedModel() {
    return _checkedModel;
  }

  /** Whether a parent is checked when all its children are (and unchecked when one is not). */
  public void setCheckBoxShouldCheckParents(boolean checkParents) {
    _checkParents = checkParents;
  }

  /** Whether checking or unchecking a path does the same to all its descendants. */
  public void setCheckBoxShouldCheckChildren(boolean checkChildren) {
    _checkChildren = checkChildren;
  }

  /** This tree marks nodes by their check boxes only; true throws. */
  public void setShowSelectionIcon(boolean show) {
    if (show) {
      throw new UnsupportedOperationException("stand-in: the check box tree has no selection icon");
    }
  }

  public void setCheckBoxOnRootNode(boolean checkBoxOnRootNode) {
    _checkBoxOnRootNode = checkBoxOnRootNode;
    repaint();
  }

  boolean isCheckBoxOnRootNode() {
    return _checkBoxOnRootNode;
  }

  /** Whether the user may toggle the check box of the path; subclasses restrict it. */
  public boolean isCheckBoxEnabledForPath(TreePath path) {
    return true;
  }

  /**
   * Checks or unchecks the path; with propagate, its descendants and ancestors follow the rules set
   * by setCheckBoxShouldCheckChildren and setCheckBoxShouldCheckParents.
   */
  public void checkPath(TreePath path, boolean checked, boolean propagate) {
    Set paths = new LinkedHashSet();
    paths.add(path);
    if (propagate && _checkChildren) {
      addDescendants(path, true, paths);
    }
    change(paths, checked, propagate && _checkParents);
  }

  /** Checks or unchecks the children of the path, or with allLevels all its descendants. */
  public void checkChildren(TreePath path, boolean checked, boolean allLevels) {
    Set paths = new LinkedHashSet();
    addDescendants(path, allLevels, paths);
    change(paths, checked, _checkParents);
  }

  /** The user objects (tree nodes) of the checked paths, in tree order; the root if it is checked. */
  public Object[] getCheckedObjects() {
    List nodes = new ArrayList();
    Object root = getModel().getRoot();
    if (root != null) {
      collectChecked(new TreePath(root), nodes);
    }
    return nodes.toArray();
  }

  /** 2 if the path is checked, 1 if only some of its descendants are, else 0. */
  public int getCheckedState(TreePath path) {
    if (_checkedModel.isPathSelected(path)) {
      return 2;
    }
    TreePath[] checked = _checkedModel.getSelectionPaths();
    if (checked != null) {
      for (int i = 0; i < checked.length; i++) {
        if (path.isDescendant(checked[i])) {
          return 1;
        }
      }
    }
    return 0;
  }

  /** A new model starts with nothing checked. */
  public void setModel(TreeModel model) {
    super.setModel(model);
    if (_checkedModel != null) {
      _checkedModel.clearSelection();
    }
  }

  public void valueChanged(TreeSelectionEvent e) {
    repaint();
  }

  public void treeExpanded(TreeExpansionEvent e) {
    _checkedModel.resetRowSelection();
  }

  public void treeCollapsed(TreeExpansionEvent e) {
    _checkedModel.resetRowSelection();
  }

  public void treeWillExpand(TreeExpansionEvent e) {
  }

  public void treeWillCollapse(TreeExpansionEvent e) {
  }

  private void toggle(TreePath path) {
    boolean isRoot = path.getPathCount() == 1;
    if ((isRoot && !_checkBoxOnRootNode) || !isCheckBoxEnabledForPath(path)) {
      return;
    }
    checkPath(path, getCheckedState(path) != 2, true);
  }

  /**
   * Applies the change to the paths, then with updateParents checks each ancestor whose children
   * are now all checked, or unchecks the ancestors of unchecked paths. One event reports it all.
   */
  private void change(Set paths, boolean checked, boolean updateParents) {
    if (updateParents) {
      List list = new ArrayList(paths);
      for (int i = 0; i < list.size(); i++) {
        TreePath parent = ((TreePath) list.get(i)).getParentPath();
        while (parent != null && !paths.contains(parent)) {
          if (checked && !allChildrenChecked(parent, paths)) {
            break;
          }
          paths.add(parent);
          parent = parent.getParentPath();
        }
      }
    }
    List changed = new ArrayList();
    for (Object p : paths) {
      if (_checkedModel.isPathSelected((TreePath) p) != checked) {
        changed.add(p);
      }
    }
    TreePath[] array = (TreePath[]) changed.toArray(new TreePath[changed.size()]);
    if (checked) {
      _checkedModel.addSelectionPaths(array);
    }
    else {
      // The model reports removed paths in reverse order; reversing keeps the first path first.
      for (int i = 0; i < array.length / 2; i++) {
        TreePath t = array[i];
        array[i] = array[array.length - 1 - i];
        array[array.length - 1 - i] = t;
      }
      _checkedModel.removeSelectionPaths(array);
    }
    repaint();
  }

  private boolean allChildrenChecked(TreePath parent, Set checking) {
    TreeModel model = getModel();
    Object node = parent.getLastPathComponent();
    for (int i = 0; i < model.getChildCount(node); i++) {
      TreePath child = parent.pathByAddingChild(model.getChild(node, i));
      if (isCheckBoxEnabledForPath(child) && !checking.contains(child) && !_checkedModel.isPathSelected(child)) {
        return false;
      }
    }
    return true;
  }

  private void addDescendants(TreePath path, boolean allLevels, Set paths) {
    TreeModel model = getModel();
    Object node = path.getLastPathComponent();
    for (int i = 0; i < model.getChildCount(node); i++) {
      TreePath child = path.pathByAddingChild(model.getChild(node, i));
      if (isCheckBoxEnabledForPath(child)) {
        paths.add(child);
      }
      if (allLevels) {
        addDescendants(child, true, paths);
      }
    }
  }

  private void collectChecked(TreePath path, List nodes) {
    if (_checkedModel.isPathSelected(path)) {
      nodes.add(path.getLastPathComponent());
    }
    TreeModel model = getModel();
    Object node = path.getLastPathComponent();
    for (int i = 0; i < model.getChildCount(node); i++) {
      collectChecked(path.pathByAddingChild(model.getChild(node, i)), nodes);
    }
  }
}
