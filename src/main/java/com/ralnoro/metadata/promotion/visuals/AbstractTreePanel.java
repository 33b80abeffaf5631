package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractToggleAction;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Wizard tab holding a promotion tree above a tabbed details pane, with toolbar actions to expand,
 * collapse, select, clear and toggle the details.
 */
public abstract class AbstractTreePanel extends WsDescriptionWizardTab
  implements ChangeListener, TreeSelectionListener
{
  protected static DefaultTreeModel EMPTY_TREE_MODEL = new DefaultTreeModel(
    null);
  protected AbstractPromotionTree _tree;
  protected TransportableTypeInterface _folderType;

  protected JScrollPane _scrollPane;
  protected JSplitPane _splitPane;
  protected JTabbedPane _detailsPane;
  protected JToolBar _toolBar;

  protected JButton _selectAllButton;
  protected JButton _clearAllButton;
  protected JButton _expandAllButton;
  protected JButton _collapseAllButton;
  protected JButton _detailsButton;

  protected boolean _canClickNext = true;

  protected int _splitPaneLocation;

  /**
   * Details panels are reloaded only when the tree selection changes or a panel has not yet been
   * loaded for the current selection.
   */
  private List _detailsPanelList; // list of AbstractPromotionPanels
  private List _detailsPanelCache; // cache of AbstractPromotionPanels whose
                                  // loadComponent() has been called
  private List _previousSelectedObjects; // keep track of what was last
                                        // selected so we can reload the
                                        // details panel if needed

  public AbstractTreePanel(AbstractPromotionTree tree) {
    _tree = tree;
  }

  public void initialize() {
    // Construct tool bar
    _toolBar = new JToolBar();
    _toolBar.setFloatable(false);
    _toolBar.setRollover(true);
    Icon icon;

    // Setup expand all icon
    icon = Images.getImageIcon(AbstractTreePanel.class, RB
      .getStringResource("AbstractTreePanel.Expand.Icon.image"));
    _expandAllButton = WsUIUtilities
      .createFlatTextIconButton(new ExpandAllAction());
    VisualsUtil.configureButton(_expandAllButton, icon, RB
      .getStringResource("AbstractTreePanel.ExpandAll.txt"), RB
      .getStringResource("AbstractTreePanel.ExpandAll.Mnemonic.txt"));
    _toolBar.add(_expandAllButton);

    // Setup collapse all icon
    icon = Images.getImageIcon(AbstractTreePanel.class, RB
      .getStringResource("AbstractTreePanel.Collapse.Icon.image"));
    _collapseAllButton = WsUIUtilities
      .createFlatTextIconButton(new CollapseAllAction());
    VisualsUtil.configureButton(_collapseAllButton, icon, RB
      .getStringResource("AbstractTreePanel.CollapseAll.txt"), RB
      .getStringResource("AbstractTreePanel.CollapseAll.Mnemonic.txt"));
    _toolBar.add(_collapseAllButton);

    // Add separator
    _toolBar.addSeparator(new Dimension(10, 0));

    // Setup select all button and add to tool bar
    _selectAllButton = WsUIUtilities
      .createFlatTextIconButton(new SelectAllAction());
    icon = Images.getImageIcon(AbstractTreePanel.class, RB
      .getStringResource("AbstractTreePanel.Select.Icon.image"));
    VisualsUtil.configureButton(_selectAllButton, icon, RB
      .getStringResource("AbstractTreePanel.SelectAll.txt"), RB
      .getStringResource("AbstractTreePanel.SelectAll.Mnemonic.txt"));
    _toolBar.add(_selectAllButton);

    // Create the clear all button and add it to the tool bar
    _clearAllButton = WsUIUtilities
      .createFlatTextIconButton(new ClearAllAction());
    icon = Images.getImageIcon(AbstractTreePanel.class, RB
      .getStringResource("AbstractTreePanel.Clear.Icon.image"));
    VisualsUtil.configureButton(_clearAllButton, icon, RB
      .getStringResource("AbstractTreePanel.ClearAll.txt"), RB
      .getStringResource("AbstractTreePanel.ClearAll.Mnemonic.txt"));
    _toolBar.add(_clearAllButton);

    // Add separator
    _toolBar.addSeparator(new Dimension(10, 0));

    // Create the details button and add it to the tool bar
    icon = Images.getImageIcon(AbstractTreePanel.class, RB
      .getStringResource("AbstractTreePanel.Details.Icon.image"));
    _detailsButton = WsUIUtilities
      .createFlatToggleTextIconButton(new DetailsAction());
    VisualsUtil.configureButton(_detailsButton, icon, RB
      .getStringResource("AbstractTreePanel.Details.txt"), RB
      .getStringResource("AbstractTreePanel.Details.Mnemonic.txt"));
    _toolBar.add(_detailsButton);

    // Starts empty; moveDataToView fills the tree each time this tab is shown.
    _tree.setModel(new DefaultTreeModel(null));
    _scrollPane = new JScrollPane(_tree);

    // Create tabbed pane that will hold details component(s)
    _detailsPane = new JTabbedPane();
    _detailsPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    _detailsPane.setOpaque(false);

    _splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    _splitPane.setLeftComponent(_scrollPane);
    _splitPane.setRightComponent(_detailsPane);
    _splitPane.setOpaque(false);
    _splitPane.setBorder(null);

    // Every tree selection change refreshes the selected details tab while the details are
    // visible.
    _tree.addTreeSelectionListener(this);
  }

  public void layoutWidgets() {
    GridBagLayout gbl;

    gbl = new GridBagLayout();
    setLayout(gbl);

    add(_toolBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
      GridBagConstraints.EAST, GridBagConstraints.NONE,
      LayoutConstants.EMPTY_INSETS, 0, 0));
    add(_splitPane, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
      GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 0,
        0), 0, 5));
  }

  /**
   * Data moves only toward the view; saving back to the model does nothing and always succeeds.
   */
  public boolean doDataExchange(boolean bSaveToModel) {
    // If we are moving to the view, load the tree from the model
    if (!bSaveToModel) {
      moveDataToView();
      loadDetails();
      showDetails();
    }
    return true;
  }

  public abstract void moveDataToView();

  /**
   * An empty tree and a cleared _canClickNext keep the user from moving past a tree that failed to
   * load.
   */
  protected void handleTreeFailure() {
    // Set model to empty tree
    DefaultTreeModel model = new DefaultTreeModel(null);
    _tree.setModel(model);
    _canClickNext = false;
  }

  protected void addDetailsPanel(AbstractPromotionPanel comp) {
    if (_detailsPanelList == null) {
      _detailsPanelList = new ArrayList();
    }
    _detailsPanelList.add(comp);
  }

  protected void removeAllDetailComponents() {
    if (_detailsPanelList != null) {
      _detailsPanelList.clear();
    }
    _detailsPane.removeAll();
  }

  /**
   * Does nothing when no details panels were added, leaving the details pane without tabs.
   */
  private void loadDetails() {
    if (_detailsPanelList != null && _detailsPanelList.size() > 0) {
      int treeHeight = getHeight();

      // NOTE: treeHeight returns 0 if called on a tab that is not in the
      // foreground.
      if (treeHeight == 0) {
        // A zero location makes showDetails fall back to a divider at 250 pixels.
        setDividerLocation(0);
      } else {
        // Places the divider at three fifths of the panel height, e.g. 500 pixels gives 300.
        setDividerLocation((treeHeight * 3) / 5);
      }

      // Setup split pane resize weight so trees resize proportionally with new
      // size of dialog.
      _splitPane.setResizeWeight(0.75);

      // Create a tab for each details panel
      for (int i = 0; i < _detailsPanelList.size(); i++) {
        AbstractPromotionPanel panel;

        panel = (AbstractPromotionPanel)_detailsPanelList.get(i);
        panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        // Sets the label and mnemonic
        String label = Util.getLabelWithoutMnemonic(panel.getLabel());
        int index = Util.getDisplayedMnemonicIndex(panel.getLabel());
        _detailsPane.addTab(label, panel);
        if (index != -1) {
          int mnemonic = Util.getDisplayedMnemonic(panel.getLabel());
          // Tab index i matches the tab just added only while the pane had no tabs beforehand.
          _detailsPane.setMnemonicAt(i, mnemonic);
          _detailsPane.setDisplayedMnemonicIndexAt(i, index);
        }
      }
      // The listener is registered only before the first showing, so later data exchanges do not
      // add it again.
      if (!hasBeenShown()) {
        _detailsPane.getModel().addChangeListener(this);
      }
    }
  }

  protected boolean isDetailsVisible() {
    return _detailsPane.isVisible();
  }

  /**
   * getSelectedItems.
   * 
   * @return The list of promotion items that are selected in the tree.
   */
  protected List getSelectedItems() {
    TreePath[] paths = _tree.getSelectionPaths();
    List items = new ArrayList();
    Object obj;

    if (paths != null) {
      int i;

      int length = paths.length;
      for (i = 0; i < length; i++) {
        obj = paths[i].getLastPathComponent();
        // Nodes without a promotion item, and any other node type, are left out of the result.
        if (obj instanceof TreeNodeInterface) {
          TreeNodeInterface node = (TreeNodeInterface)obj;
          if (node.getPromotionItem() != null) {
            items.add(node.getPromotionItem());
          }
        }
      }
    }

    return items;
  }

  /**
   * Loads the selected details panel with the given objects if needed.
   * 
   * @param selectedObjects
   *          the promotion items selected in the tree.
   */
  protected void updateDetails(List selectedObjects) {
    Component comp = _detailsPane.getSelectedComponent();
    if (comp instanceof JPanel) {
      JPanel panel = (JPanel)comp;
      if (panel instanceof AbstractPromotionPanel) {
        AbstractPromotionPanel app = (AbstractPromotionPanel)panel;

        // Figure out if we need to reload the detail panel
        boolean loadPanel = reloadPanel(selectedObjects, app);
        if (loadPanel) {
          // Unregister the tree's selection listener while loading
          _tree.removeTreeSelectionListener(_tree);

          app.loadComponent(
            (SimpleLogicalObjectInterface[])selectedObjects
              .toArray(new SimpleLogicalObjectInterface[] {}), null);

          // Reregister selection listener
          _tree.addTreeSelectionListener(_tree);
        }
        // Recorded even when no reload happened, so the next comparison is against this selection.
        _previousSelectedObjects = selectedObjects;
      }
    }
  }

  /**
   * Returns true when the panel must be reloaded, and records it in the cache of panels loaded for
   * the current selection.
   */
  private boolean reloadPanel(List selectedObjects, AbstractPromotionPanel panel)
  {
    // If _previousSelectedObjects is null, then we know we should reload the
    // panel
    if (_previousSelectedObjects == null) {
      // create a new cache and add to it
      _detailsPanelCache = new ArrayList();
      _detailsPanelCache.add(panel);
      return true;
    }

    // if both lists are the same size, compare them element by element
    if (_previousSelectedObjects.size() == selectedObjects.size()) {
      // before we go any further, compare the two lists, if any of them are
      // different, reload the panel
      int len = selectedObjects.size();
      // Lists are compared by reference and order; the same objects in a different order count as
      // a change.
      for (int i = 0; i < len; i++) {
        Object obj1, obj2;

        obj1 = selectedObjects.get(i);
        obj2 = _previousSelectedObjects.get(i);
        // If the cache is null here, the mismatch does not return and the method falls through to
        // the cache check below.
        if (obj1 != obj2) {
          // need to reload the panel, since something selected is different
          // but the size is the same
          // clear the cache, something changed
          if (_detailsPanelCache != null) {
            _detailsPanelCache.clear();
            _detailsPanelCache.add(panel);
            return true;
          }

        }
      }
    } else {
      // if the sizes changed, we know we should clear the cache and return true
      if (_detailsPanelCache != null) {
        _detailsPanelCache.clear();
        _detailsPanelCache.add(panel);

      }
      return true;
    }

    // no cache yet
    if (_detailsPanelCache == null) {
      // create a new cache and add to it
      _detailsPanelCache = new ArrayList();
      _detailsPanelCache.add(panel);
      return true;
    }

    // all other cases, check to see if we are in the cache, if not, then we
    // should reload
    boolean contains = _detailsPanelCache.contains(panel);
    if (!contains) {
      _detailsPanelCache.add(panel);
    }
    // need to do the reverse of contains, if the cache contains the panel, then
    // return false
    return (contains) ? false : true;
  }

  /**
   * setDividerLocation.
   * 
   * @param location
   *          the divider location to use when the details are shown.
   */
  protected void setDividerLocation(int location) {
    _splitPaneLocation = location;
  }

  /**
   * showDetails.
   */
  protected void showDetails() {
    _detailsPane.setVisible(true);
    _splitPane.setDividerSize(3);

    // A stored location of zero or less falls back to 250 pixels.
    if (_splitPaneLocation > 0) {
      _splitPane.setDividerLocation(_splitPaneLocation);
    } else {
      _splitPane.setDividerLocation(250);
    }

    List items = getSelectedItems();

    // Refreshes the details because selection changes are ignored while the details are hidden.
    updateDetails(items);
  }

  /**
   * hideDetails.
   */
  protected void hideDetails() {
    _detailsPane.setVisible(false);
    _splitPane.setDividerSize(0);
    // Stores the current divider position so showDetails can restore it.
    _splitPaneLocation = _splitPane.getDividerLocation();
  }

  /*
   * //--------------------------------------------------------------------------- //----------------------------------------------------------------------------
   * // SelectionListener.TreeSelectionListener implementation. //----------------------------------------------------------------------------
   * //---------------------------------------------------------------------------
   */

  public void valueChanged(TreeSelectionEvent e) {
    if (isDetailsVisible()) {
      List items = getSelectedItems();
      updateDetails(items);
    }
  }

  /*
   * //--------------------------------------------------------------------------- //----------------------------------------------------------------------------
   * // SelectionListener.ChangeListener implementation. //----------------------------------------------------------------------------
   * //---------------------------------------------------------------------------
   */

  public void stateChanged(ChangeEvent e) {
    if (e != null) {
      Object source;

      source = e.getSource();

      // Only tab switches in the details pane trigger a reload check.
      if (source == _detailsPane.getModel()) {
        List items = getSelectedItems();
        updateDetails(items);
      }
    }
  }

  /*
   * //--------------------------------------------------------------------------- //----------------------------------------------------------------------------
   * // Inner classes //----------------------------------------------------------------------------
   * //---------------------------------------------------------------------------
   */

  /**
   * Toggles the visibility of the details pane.
   */
  protected class DetailsAction extends WsAbstractToggleAction {
    public DetailsAction() {
      // Start with details shown
      this.setSelected(true);
    }

    /**
     * actionPerformed.
     * 
     * Event handler called when user selects this action.
     * 
     * @param e
     *          (type ActionEvent).
     */
    public void actionPerformed(ActionEvent e) {
      // Lets toggle (hide or show) the details split pane
      if (_detailsPane.isVisible()) {
        hideDetails();
      } else {
        showDetails();
      }
    }
  }

  /**
   * Class used to collapse all nodes of the tree.
   */
  protected class CollapseAllAction extends WsAbstractAction {
    /**
     * actionPerformed.
     * 
     * Event handler called when user selects this action.
     * 
     * @param e
     *          (type ActionEvent).
     */
    public void actionPerformed(ActionEvent e) {
      // The wait cursor is reset after the tree call returns; if that call throws, the cursor
      // stays as a wait cursor.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      VisualsUtil.collapseTreeNodes(_tree);
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Class used to expand tree to show all its child nodes.
   */
  protected class ExpandAllAction extends WsAbstractAction {
    /**
     * actionPerformed.
     * 
     * Event handler called when user selects this action.
     * 
     * @param e
     *          (type ActionEvent).
     */
    public void actionPerformed(ActionEvent e) {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      VisualsUtil.expandTreeNodes(_tree);
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * This class is used to clear out all of the selected tree nodes.
   */
  protected class ClearAllAction extends WsAbstractAction {
    /**
     * actionPerformed.
     * 
     * Event handler called when user selects this action.
     * 
     * @param e
     *          (type ActionEvent).
     */
    public void actionPerformed(ActionEvent e) {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      VisualsUtil.clearTreeNodes(_tree);
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * This class is used to select all of the nodes in the tree.
   */
  protected class SelectAllAction extends WsAbstractAction {
    /**
     * actionPerformed.
     * 
     * Event handler called when user selects this action.
     * 
     * @param e
     *          (type ActionEvent).
     */
    public void actionPerformed(ActionEvent e) {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      VisualsUtil.selectTreeNodes(_tree);
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }
}
