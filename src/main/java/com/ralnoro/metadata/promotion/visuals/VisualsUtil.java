package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.promotion.PromotionUtil;
import com.ralnoro.swing.visuals.CheckBoxTree;
import com.ralnoro.swing.visuals.util.TreeUtil;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.text.Message;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsFlatButton;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * This class provides static methods that are helpful with Visuals.
 */
public class VisualsUtil {
   private static final Insets BUTTON_MARGIN = new Insets(2,2,2,2);

   /**
    * Resolved lazily by the button factories. The unsynchronized check-then-set can at worst load
    * the same class twice.
    */
   static Class abstractTreePanelClass=null;
   /**
    * Create a <code>Select All</code> button.
    *     This method uses <code>WsUIUtilities.createFlatTextIconButton(action)</code>
    *     which is used for creating a flat WA styled button.
    *     The <code>configureButton()</code> method of this class is then called to
    *     set the button's icon, tool tip and mnemonic.
    *
    * @param action The action to be performed when the button is pressed.
    *
    * @return The button that was created.
    */
   public static JButton createSelectAllButton(WsAbstractAction action) {
      return createSelectAllButton(RB.getStringResource("AbstractTreePanel.SelectAll.Mnemonic.txt"), action);
   }

   /**
    * Create a <code>Select All</code> button.
    *     This method uses <code>WsUIUtilities.createFlatTextIconButton(action)</code>
    *     which is used for creating a flat WA styled button.
    *     The <code>configureButton()</code> method of this class is then called to
    *     set the button's icon, tool tip and mnemonic.
    *
    * @param name The name to be used for this button.
    * @param action The action to be performed when the button is pressed.
    *
    * @return The button that was created.
    */
   public static JButton createSelectAllButton(String name, WsAbstractAction action) {
      // The icon is loaded relative to the AbstractTreePanel class, resolved once and cached.
      Icon selectIcon = Images.getImageIcon(((abstractTreePanelClass==null) ? abstractTreePanelClass=loadClass("com.ralnoro.metadata.promotion.visuals.AbstractTreePanel") : abstractTreePanelClass),
                                            RB.getStringResource("AbstractTreePanel.Select.Icon.image"));

      JButton selectAllButton = WsUIUtilities.createFlatTextIconButton(action);
      configureButton(selectAllButton, selectIcon,
                      RB.getStringResource("AbstractTreePanel.SelectAll.txt"), name);

      return selectAllButton;
   }

   /**
    * Create a <code>Clear All</code> button.
    *     This method uses <code>WsUIUtilities.createFlatTextIconButton(action)</code>
    *     which is used for creating a flat WA styled button.
    *     The <code>configureButton()</code> method of this class is then called to
    *     set the button's icon, tool tip and mnemonic.
    *
    * @param action The action to be performed when the button is pressed.
    *
    * @return The button that was created.
    */
   public static JButton createClearAllButton(WsAbstractAction action) {
      return createClearAllButton(RB.getStringResource("AbstractTreePanel.ClearAll.Mnemonic.txt"), action);
   }

   /**
    * Create a <code>Clear All</code> button.
    *     This method uses <code>WsUIUtilities.createFlatTextIconButton(action)</code>
    *     which is used for creating a flat WA styled button.
    *     The <code>configureButton()</code> method of this class is then called to
    *     set the button's icon, tool tip and mnemonic.
    *
    * @param name The name to be used for this button.
    * @param action The action to be performed when the button is pressed.
    *
    * @return The button that was created.
    */
   public static JButton createClearAllButton(String name, WsAbstractAction action) {
      // The icon is loaded relative to the AbstractTreePanel class, resolved once and cached.
      Icon clearIcon = Images.getImageIcon(((abstractTreePanelClass==null) ? abstractTreePanelClass=loadClass("com.ralnoro.metadata.promotion.visuals.AbstractTreePanel") : abstractTreePanelClass),
                                            RB.getStringResource("AbstractTreePanel.Clear.Icon.image"));

      JButton clearAllButton = WsUIUtilities.createFlatTextIconButton(action);
      configureButton(clearAllButton, clearIcon,
                      RB.getStringResource("AbstractTreePanel.ClearAll.txt"), name);

      return clearAllButton;
   }

   /**
    * Create a rollover button for toolbars.
    *
    * @param name The name to be used for this button.
    * @param icon The icon to be used for this button.
    * @param tooltip The tooltip to be used for this button.
    *
    * @return The button that was created.
    */
   public static JButton createRolloverButton(String name, Icon icon, String tooltip) {
      JButton rolloverButton = new WsFlatButton();
      configureButton(rolloverButton, icon, tooltip, name);

      return rolloverButton;
   }

   /**
    * This method configures a button by setting its icon, tool tip and mnemonic.
    *
    * @param button The button to be configured.
    * @param icon The icon to set for this button.
    * @param tooltip The tool tip to set for this button.
    * @param name The name to be used for setting this button's mnemonic.
    */
   public static void configureButton(AbstractButton button, Icon icon, String tooltip, String name) {
      // Set the icon.
      button.setIcon(icon);

      // Not focusable, so pressing the button leaves the keyboard focus where it was.
      button.setFocusable(false);

      // Set the margin.
      button.setMargin(BUTTON_MARGIN);

      // Set the tool tip.
      if((tooltip != null) && (tooltip.length() > 0)) {
         button.setToolTipText(tooltip);
      }

      // Set the mnemonic.
      if(name != null) {
         Util.configureMnemonicForButton(button, name);
      }
   }

   /**
    * This method checks all the nodes of the specified tree.
    *
    * @param tree The tree whose nodes are to be checked.
    */
   public static void selectTreeNodes(CheckBoxTree tree) {
      DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
      if((model != null) && (model.getRoot() != null)) {
         TreePath path = new TreePath(model.getRoot());
         tree.checkChildren(path, true, true);
      }
   }


   /**
    * This method unchecks all the nodes of the specified tree.
    *
    * @param tree The tree whose nodes are to be unchecked.
    */
   public static void clearTreeNodes(CheckBoxTree tree) {
      DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
      if((model != null) && (model.getRoot() != null)) {
         TreePath path = new TreePath(model.getRoot());
         tree.checkChildren(path, false, true);
      }
   }

   /**
    * This method expands all the nodes of the specified tree.
    *
    * @param tree The tree whose nodes are to be expanded.
    */
   public static void expandTreeNodes(CheckBoxTree tree) {
      // The tree's own expansion listeners are detached during the update
      //    so that it does not process an event for every expanded node.
      tree.removeTreeExpansionListener(tree);
      // Each remove call is matched by an add call below. If expandAllNodes throws, the listeners
      // stay detached.
      tree.removeTreeWillExpandListener(tree);

      TreeUtil.expandAllNodes(tree);
      // Expanding changes the row numbers, so the row-based selection is recomputed.
      tree.getCheckedModel().resetRowSelection();

      tree.addTreeExpansionListener(tree);
      tree.addTreeWillExpandListener(tree);
   }

   /**
    * This method collapses all the nodes of the specified tree.
    *
    * @param tree The tree whose nodes are to be collapsed.
    */
   public static void collapseTreeNodes(CheckBoxTree tree) {
      // The tree's own expansion listeners are detached during the update
      //    so that it does not process an event for every collapsed node.
      int row = tree.getRowCount() - 1;
      tree.removeTreeExpansionListener(tree);
      tree.removeTreeWillExpandListener(tree);

      boolean change = false;
      // Row 0 is skipped when the root row is visible or has no handle, so the top node stays
      // expanded.
      int startIndex = (tree.isRootVisible() || !tree.getShowsRootHandles()) ? 1 : 0;
      // Collapse bottom up so that the indices of the rows still to be
      // visited are not shifted by earlier collapses.
      for(; row >= startIndex; row--) {
         if(tree.isExpanded(row)) {
            tree.collapseRow(row);
            change = true;
         }
      }
      // The row selection is reset only if some row actually collapsed.
      if(change) {
         tree.getCheckedModel().resetRowSelection();
      }
      tree.addTreeExpansionListener(tree);
      tree.addTreeWillExpandListener(tree);
   }

   /**
    * This method displays a wait cursor.
    * Use this method when you need to perform time-intensive operations.
    *
    * @param comp The component for which to set the wait cursor.
    */
   public static void displayWaitCursor(Component comp) {
      comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   }

   /**
    * This method displays the default cursor.
    * Use this method after the time-intensive operations are completed.
    *
    * @param comp The component for which to unset the wait cursor.
    */
   public static void displayDefaultCursor(Component comp) {
      comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   }

   /**
    * Return whether the tree node is selected.
    *
    * @param tree The tree with the check boxes.
    * @param node The tree node.
    */
   public static boolean isNodeSelected(CheckBoxTree tree, DefaultMutableTreeNode node) {
      if(node != null) {
         // Resolved through the full path from the root, so the node must belong to this tree's
         // model.
         TreePath path = new TreePath(node.getPath());
         return isNodeSelected(tree, path);
      }
      return false;
   }
   /**
    * Return whether the tree path is selected.
    *
    * @param tree The tree with the check boxes.
    * @param path The tree path.
    * @see javax.swing.tree.TreePath
    */
   public static boolean isNodeSelected(CheckBoxTree tree, TreePath path) {
      // Checked state 2 means the node is fully checked.
      return (path!= null) && tree.getCheckedState(path)==2;
   }

   /**
    * Display a message dialog with a [OK] button.
    *
    * @param title The message title.
    * @param message The message.
    * @param type The message type.
    *
    */
   public static void displayMessageDialog(final String title, final String message, final int type) {
      // The dialog is queued on the event thread and this method returns at once, without waiting
      // for the dialog to close.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            MessageUtil.displayMessage(message, title, type, -1);
         }
      }
      );
   }

   /**
    * Display an error message dialog with [OK] button
    *
    * @param message The message.
    *
    */
   public static void displayErrorDialog(String message) {
      displayErrorDialog(RB.getStringResource("Common.Error.txt"), message);
   }

   /**
    * Display an error message dialog with [OK] button
    *
    * @param title The message title.
    * @param message The message.
    *
    */
   public static void displayErrorDialog(String title, String message) {
      displayMessageDialog(title, message, 0);
   }

   /**
    * Display a confirmation dialog.
    *
    * @param title The message title.
    * @param message The message.
    * @param type The message type.
    *
    * @return One of the cMessageDialog message IDs.
    */
   public static int displayConfirmationDialog(String title, String message, int type) {
      // Unlike displayMessageDialog, this shows the dialog on the calling thread and waits for the
      // answer, so it should be called on the event thread.
      return MessageUtil.displayMessage(message, title, type, 0);
   }

   /**
    * This method is used for displaying warning messages and giving the user options
    * to view detailed information or ignore the warning.
    *
    * @param detailsText The details text.
    * @param title The message title.
    * @param messageType The message type.
    * @param messageText The message text.
    * @param optionsType The message options type.
    */
   public static void showDetailsMessageDialogLater(final String detailsText,
                                               final String title,
                                               final int messageType,
                                               final String messageText,
                                               final int optionsType) {

      // The components are built on the calling thread, and only the dialog display is deferred to
      // the event thread.
      WATextArea textArea = new WATextArea();
      textArea.setEditable(false);
      textArea.setAutoSelect(false);
      textArea.setMargin(new Insets(5,5,5,5));
      textArea.setBehavior(0);

      // Set the text of the text area.
      textArea.setText(detailsText);
      // Change the Font to Courier to make reading the details easier.
      Font fnt = textArea.getFont();
      // Courier is a fixed-width font, so the columns in the details text stay aligned. The style
      // and size of the current font are kept.
      fnt = new Font("Courier", fnt.getStyle(), fnt.getSize());
      textArea.setFont(fnt);

      // Create a scroll pane to display the details.
      final JScrollPane scrollPane = new JScrollPane(textArea);
      scrollPane.setPreferredSize(new Dimension(375, 300));

      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            MessageUtil.displayDetailsMessage(messageText,
                                                title,
                                                messageType,
                                                optionsType,
                                                scrollPane);
         }
      });
   }

   /**
    * This method is used for displaying warning messages and giving the user options
    * to view detailed information in a log file or ignore the warning.
    *
    * @param fileName The file name where the details are stored.
    * @param title The message title.
    * @param messageType The message type.
    * @param messageText The message text.
    * @param optionsType The message options type.
    *
    * @return One of the <code>cMessageDialog</code> message IDs.
    */
   public static int showDetailsMessageDialog(String fileName,
                                              String title,
                                              int messageType,
                                              String messageText,
                                              int optionsType) {

      WATextArea textArea = new WATextArea();
      textArea.setEditable(false);
      textArea.setAutoSelect(false);
      textArea.setMargin(new Insets(5,5,5,5));
      textArea.setBehavior(0);

      // Change the Font to Courier to make reading the log file easier.
      Font fnt = textArea.getFont();
      fnt = new Font("Courier", fnt.getStyle(), fnt.getSize());
      textArea.setFont(fnt);

      // Create a scroll pane to display the log file.
      JScrollPane scrollPane = new JScrollPane(textArea);
      scrollPane.setPreferredSize(new Dimension(375, 300));

      // Get the log file contents and display them.
      try {
         // With a null file name the text area is left empty, but the dialog is still shown.
         if(fileName != null) {
            String details = PromotionUtil.readFile(fileName);
            // Set the text of the text area.
            textArea.setText(details);
            // Moves the caret to the end so that the latest log lines are visible.
            textArea.setCaretPosition(details.length());
         }
      } catch(IOException e) {
         // A read failure does not stop the dialog; the error text is shown in place of the log.
         textArea.setText(Message.format(RB.getResources(),
                                         "VisualsUtil.ReadLogFileFail.txt",
                                          e.getMessage()));
      }
      return MessageUtil.displayDetailsMessage(messageText,
                                               title,
                                               messageType,
                                               optionsType,
                                               scrollPane);
   }

    /**
   * Remove children from given array and return resulting array.
   *    The input nodes aNodes must be valid DefaultMutableTreeNodes.
   *
   * @param aNodes The nodes to be examined.
   *
   * @return array of pruned nodes
   */
   public static DefaultMutableTreeNode[] pruneChildrenFromNodeArray(DefaultMutableTreeNode[] aNodes) {
     List lPrunedNodes = new ArrayList();
     int iNode;

     // Put everything in list.
     for(iNode=0; iNode<aNodes.length; iNode++) {
       lPrunedNodes.add(aNodes[iNode]);
     }

     // A node is dropped when another node in the list is its ancestor, so only the top-most
     // selections remain. For example, {A, A/B, C} becomes {A, C}. The list keeps duplicates of
     // the same node, because reference-equal entries are never compared with each other.
     Iterator iter1 = lPrunedNodes.iterator();
     while(iter1.hasNext()) {
       DefaultMutableTreeNode Node1 = (DefaultMutableTreeNode)iter1.next();
       Iterator iter2 = lPrunedNodes.iterator();
       while(iter2.hasNext()) {
         DefaultMutableTreeNode Node2 = (DefaultMutableTreeNode)iter2.next();
         if(Node1!=Node2) {
             if(Node1.isNodeAncestor(Node2)) {
               // The inner iterator is abandoned by the break before its next use, so removing
               // through the outer iterator does not trigger a ConcurrentModificationException.
               iter1.remove();
               break;
             }
         }
       }
     }

     // Return result as array.
     return (DefaultMutableTreeNode[])lPrunedNodes.toArray(new DefaultMutableTreeNode[lPrunedNodes.size()]);
   }

   /**
    * This method returns the display path for the specific node.
    *
    * @param treePath The tree path used to build the path string.
    * @param startingPos The starting position in the tree path.
    *
    * @return The display path.
    */
   public static String getDisplayPathForNode(TreePath treePath, int startingPos) {
      StringBuffer sb = new StringBuffer();
      Object[] path = treePath.getPath();
      int length = path.length;

      // Path elements that are not DefaultMutableTreeNode are skipped, although a separator may
      // still precede them. For example, root/Folder/Item with startingPos 1 gives "Folder/Item".
      for(int i = startingPos; i < length; i++) {
         if(path[i] instanceof DefaultMutableTreeNode) {
            sb.append(((DefaultMutableTreeNode)path[i]).getUserObject());
            if(i < length - 1) {
               sb.append('/');
            }
         }
      }

      return sb.toString();
   }

   static Class loadClass(String className) {
 	  try {
 		  return Class.forName(className);
 	  } catch (ClassNotFoundException e) {
 		  // An unresolved class is treated as a linkage failure; the original
 		  // ClassNotFoundException is kept as the cause.
 		  throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
 	  }
   }
}
