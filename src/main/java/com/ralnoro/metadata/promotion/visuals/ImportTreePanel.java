package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.promotion.BIPTreeUtil;
import com.ralnoro.metadata.promotion.ImportHandler;
import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.MetadataImportNodeInterface;
import com.ralnoro.metadata.promotion.MetadataImportTree;
import com.ralnoro.metadata.promotion.MetadataNodeInterface;
import com.ralnoro.metadata.promotion.MetadataPromotionException;
import com.ralnoro.metadata.promotion.NoObjectsToImportException;
import com.ralnoro.metadata.promotion.connections.SecurityConnectionType;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.text.Message;
import com.ralnoro.workspace.MessageUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The tree panel where the user can select which objects they want to
 * import.
 */
public class ImportTreePanel extends AbstractTreePanel
                             implements WizardPanelInterface
{
   /** Internal name of this page */
   public static final String PANEL_NAME = "TreePanel";

   private static final String PANEL_TITLE =
                   RB.getStringResource("ImportTreePanel.Title.txt");

   /** Special root key used only when we're importing to a folder. */
   private static final String ROOT_KEY = "##ROOT##";

   /** Handles the Options section of the MetadataPromotion Settings dialog. */
   protected OptionsPanel _optionsPanel;

   private Log _log;

   /** The wizard that contains this panel */
   private ImportWizardInterface _wizard;

   /** Handler object for getting data to display in tree */
   private ImportOperationInterface _handler;

   /** promotion tree with all the proper references/links */
   private MetadataImportTree _importTree;

   /** If importing to a folder, this is the folder */
   private Tree _parentFolder;

   /** If importing to a repository, this is the BIP Service */
   private SoftwareComponent _bipService;

   /** List which contains TreePaths for items which can't be imported */
   private List _invalidItemsList;

   public ImportTreePanel(ImportWizardInterface wizard)
   {
      super(new ImportTree());

      this._wizard = wizard;
      this._handler = wizard.getImportHandler();
      initialize();
      layoutWidgets();
   }

   /**
    * Returns the title for this panel
    */
   public String getPanelTitle()
   {
      return PANEL_TITLE;
   }

   /**
    * Returns a String identifier for this page (typically using lowercase
    * and underscores).
    */
   public String getPanelName()
   {
      return PANEL_NAME;
   }

   public void initialize()
   {
      _log = Log.getInstance(ImportTreePanel.class.getName());
      setHelpProduct("promotion");
      setHelpTopic("imp_impobjectswin");
      setDescription(RB.getStringResource("ImportTreePanel.Description.txt"));
      super.initialize();
   }

   /**
    * Sets the parent folder where we are importing metadata too.
    * It will be used to build the promotion tree.
    */
   public void setParentFolderToImportInto(Tree folder)
   {
      this._parentFolder = folder;
   }

   /**
    * Sets the BIP SoftwareComponent that we are importing into.
    */
   public void setSoftwareComponentToImportInto(SoftwareComponent bipService)
   {
      this._bipService = bipService;
   }

   public boolean validateData()
   {
      // if the ImportTree is still busy, then don't let the user
      // click Next
      if (_canClickNext == false) return false;

      // Make sure that a selection has been made
      Object[] selectedItems = _tree.getCheckedObjects();
      int size = selectedItems.length;
      // Refuses Next when nothing is checked, or when the only checked node is the synthetic
      // folder-import root, which carries no metadata node and imports nothing.
      if (size == 0 ||
         ((size == 1) &&
           ((ImportTreeNode)selectedItems[0]).getUserObject().equals(ROOT_KEY)))
      {
         MessageUtil.displayMessage(RB.getStringResource("ImportTreePanel.SelectItems.txt"),
                                    RB.getStringResource("ImportWizard.Error.txt"),
                                    JOptionPane.ERROR_MESSAGE);
         return false;
      }

      // Groups the chosen items by public type; a linked map keeps the first-seen order of the
      // types, so the loader receives the groups in the order the user's checks appear.
      Map importMap = new LinkedHashMap();

      // Set all selected nodes to be promoted
      for (int i = 0; i < size; i++)
      {
         if (selectedItems[i] instanceof ImportTreeNode)
         {
            ImportTreeNode node = (ImportTreeNode)selectedItems[i];
            MetadataImportNodeInterface metadataNode =
                     (MetadataImportNodeInterface)node.getMetadataNode();
            // Checked nodes that have no metadata node (path folders and the synthetic root) or
            // that are not being promoted are skipped here and are never included in the import
            // tree.
            if (metadataNode != null && metadataNode.isBeingPromoted())
            {
               // Included nodes are marked in _importTree before loadObjectsToImport runs, because
               // that call reads this same tree.
               _importTree.includeNode(metadataNode);

               ImportItemInterface item = (ImportItemInterface)node.getPromotionItem();
               String publicType = item.getTypeInterface().getPublicType();

               List items = (List)importMap.get(publicType);
               if (items == null)
               {
                  items = new ArrayList();
                  importMap.put(publicType, items);
               }
               items.add(item);
            }
         }
      }

      // find the import objects/links from metadata
      try {
         ((ImportHandler)_handler).loadObjectsToImport(_importTree, importMap);
      }
      catch (MetadataPromotionException e)
      {
         String msg = e.getLocalizedMessage();
         VisualsUtil.displayErrorDialog(RB.getStringResource("ImportWizard.Error.txt"), msg);
         return false;
      }

      // Based on how the connections are checked, will determine if a warning is shown
      // about adding authorization metadata to the target.
      boolean showSecurityWarning = displayAccessControlsWarning();
      if (showSecurityWarning)
      {
         int value = VisualsUtil.displayConfirmationDialog(RB.getStringResource("ImportWizard.Warning.txt"),
                              RB.getStringResource("ImportTreePanel.AccessControlWarning.txt"),
                              JOptionPane.OK_CANCEL_OPTION);
         // A result of 1 is treated as the user declining the access-control warning, and the
         // wizard stays on this page.
         if (value == 1)
         {
            return false;
         }
      }

      // Options settings are only saved when the Options tab is the tab showing in a visible
      // details pane; edits left on a hidden tab are not saved here.
      Component comp = null;
      if (isDetailsVisible())
      {
         comp = _detailsPane.getSelectedComponent();
      }

      // Save the options panel data
      if (_optionsPanel != null && comp == _optionsPanel)
      {
         List items = getSelectedItems();
         _optionsPanel.saveSettings( (SimpleLogicalObjectInterface[])items.toArray(new SimpleLogicalObjectInterface[0]) );
      }

      // Call the DependencyAnalyzer to populate links
      DependencyAnalyzer da = new DependencyAnalyzer(_wizard);
      // The dependency analysis runs after the objects are loaded and the options are saved, since
      // links can only be found once the import tree holds the chosen objects.
      boolean success = da.analyze();
      if (!success) return false;

      // If the DependencyAnalyzer succeeds, then call ConnectionTransitionHandler to load
      // connection data and set the appropriate connection transitions in the wizard
      ConnectionTransitionHandler connHandler = _wizard.getConnectionHandler();
      // The connection transitions decide where Next goes from this panel; the TreePanel NEXT
      // transition is left empty in the wizard, so this call must happen before true is returned.
      connHandler.setStartingPanel(this);
      connHandler.setTransitions();
      return true;
   }


   public void moveDataToView()
   {
      // Clear the flag that signals that no objects were loaded to import
      _wizard.replaceWizardData("LOAD_PACKAGE_ERROR", null);
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try
      {
         Object value = _wizard.getWizardData("LOAD_PACKAGE");
         // An explicit FALSE under LOAD_PACKAGE skips reloading and keeps the current tree; a
         // missing value or any other value rebuilds it.
         if (value instanceof Boolean && !((Boolean)value).booleanValue())
         {
            return;
         }

         // REMOVE OLD DETAILS COMPONENTS
         removeAllDetailComponents();

         // ADD DETAILS PANEL FOR OPTIONS
         _optionsPanel = new OptionsPanel(_handler);
         addDetailsPanel(_optionsPanel);

         // ADD DETAILS TAB FOR PROPERTIES
         addDetailsPanel(new PropertiesPanel(_handler));

         // SETUP UP TREE (create tree and populate)
         constructTree();
         VisualsUtil.expandTreeNodes(_tree);

         TreeModel model = _tree.getModel();
         // Next is only allowed once a model with a root is in place; createTree returns null when
         // neither a folder nor a BIP service was set.
         if (model.getRoot() != null)
         {
            _canClickNext = true;
         }
         else
         {
            _canClickNext = false;
         }
      }
      catch (NoObjectsToImportException e)
      {
         // Set this flag so that the panel forward transition is changed
         _wizard.replaceWizardData("LOAD_PACKAGE_ERROR", Boolean.TRUE);
         handleTreeFailure();
         VisualsUtil.displayMessageDialog(
                  RB.getStringResource("ImportWizard.Error.txt"),
                  RB.getStringResource("ImportTreePanel.NoNewObjects.txt"),
                  JOptionPane.WARNING_MESSAGE);
         return;
      }
      catch (IllegalStateException e)
      {
         // Set this flag so that the panel forward transition is changed
         _wizard.replaceWizardData("LOAD_PACKAGE_ERROR", Boolean.TRUE);
         handleTreeFailure();
         VisualsUtil.displayErrorDialog(RB.getStringResource("ImportWizard.Error.txt"),
                                        e.getMessage());
         return;
      }
      catch (Exception e)
      {
         // Set this flag so that the panel forward transition is changed
         _wizard.replaceWizardData("LOAD_PACKAGE_ERROR", Boolean.TRUE);
         handleTreeFailure();
         String msg = new StringBuffer()
               .append( RB.getStringResource("ImportTreePanel.Tree.Error.txt") )
               .append(e.getLocalizedMessage())
               .toString();
         if (_log.isErrorEnabled())
         {
            _log.error(msg, e);
         }
         VisualsUtil.displayErrorDialog(
                  RB.getStringResource("ImportWizard.Error.txt"), msg);
         return;
      }
      finally
      {
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         _tree.requestFocus();
         // Each catch returns before _canClickNext is set, so a failure leaves the previous value
         // in place; the disable step is queued on the event thread so it runs after the wizard's
         // own button updates.
         if (_canClickNext == false)
         {
            SwingUtilities.invokeLater( new Runnable()
            {
               public void run()
               {
                  _wizard.getNextButton().setEnabled(false);
               }
            });
         }
      }
   }

   public void onBack()
   {
      // Re-enables Next because moveDataToView may have disabled it after a failed or empty load.
      _wizard.getNextButton().setEnabled(true);
   }

   /*
    * Responsible for building the tree model
    */
   private void constructTree()
        throws NoObjectsToImportException, MdException, RemoteException
   {
      _folderType = _handler.getTransportableType("Folder");
      if (_folderType == null)
      {
         // This should never occur but this is a critical component so if it does, need to know about it
         throw new IllegalStateException("Unable to load folder type");
      }
      // SET MODEL TO EMPTY BEFORE CREATING NEW MODEL AND POPULATING
      // (when setting a model onto a tree, the tree gets completely
      // redrawn which can be slow if a lot of nodes are being added.
      // So we want to clear the other outstanding listeners first.)
      _tree.setModel(EMPTY_TREE_MODEL);
      // Reset before createTree because buildVisualTree collects invalid paths into this list on
      // each build.
      _invalidItemsList = null;

      // CREATE MODEL: This method creates the tree and populates the nodes
      TreeNode rootNode = createTree();

      // SET NEW MODEL
      DefaultTreeModel model = new DefaultTreeModel(rootNode);
      _tree.setModel(model);

      TreePath path = new TreePath(model.getRoot());
      // Every node is checked by default; the invalid paths are unchecked and locked afterwards,
      // so this order must not be swapped.
      _tree.checkChildren(path, true, true);

      // The user can't select items that can't be imported,
      // so disable the checkbox for those nodes
      if (_invalidItemsList != null)
      {
         Iterator iter = _invalidItemsList.iterator();
         while (iter.hasNext())
         {
            TreePath treePath = (TreePath)iter.next();
            _tree.checkPath(treePath, false, false);  // make sure item is not checked
            _tree.disableCheckBoxForPath(treePath);
         }
      }
   }

   /**
    * Method used to build the tree model
    */
   private TreeNode createTree()
        throws NoObjectsToImportException, MdException, RemoteException
   {
      MetadataNodeInterface root;
      ImportTreeNode rootNode = null;

      _importTree = new MetadataImportTree(_handler);
      List itemsToImport = _handler.getMetadataManager().getPromotionItems();

      // A folder target takes priority; the BIP branch is only used when no parent folder is set.
      // With neither set, rootNode stays null.
      if (_parentFolder != null)
      {
         // The root is a synthetic ROOT_KEY node, hidden from view; root handles let its children
         // still expand.
         _tree.setRootVisible(false);
         _tree.setShowsRootHandles(true);
         _tree.setCheckBoxOnRootNode(true);   // only valid for folder import
         _importTree.populateTree(itemsToImport, _parentFolder);

         root = _importTree.getRootNode();
         rootNode = new ImportTreeNode(ROOT_KEY);

         // Without preserved paths, the target folder's ancestors are shown above the imported
         // content. With preserved paths, each top-level child of the import tree hangs directly
         // under the hidden root.
         if (!_handler.isPreservingPaths())
         {
            ImportTreeNode treeNode = new ImportTreeNode(root);
            attachImportFolderToRoot(rootNode, _parentFolder, treeNode);
            buildVisualTree(treeNode, root);
         }
         else
         {
            List children = root.getChildren();

            Iterator iter = children.iterator();
            while (iter.hasNext())
            {
               MetadataNodeInterface node = (MetadataNodeInterface)iter.next();
               ImportTreeNode folderNode = new ImportTreeNode(node);
               rootNode.add(folderNode);
               buildVisualTree(folderNode, node);
            }
         }
      }
      else  // INSTANTIATES THE TREE VISUALLY
      if (_bipService != null)
      {
         rootNode = new ImportTreeNode(RB.getStringResource("ImportTreePanel.RootFolder.txt"), true);
         _importTree.populateTree(itemsToImport, _bipService);

         root = _importTree.getRootNode();
         buildVisualTree(rootNode, root);
      }

      // If we have any duplicate object names, display a warning so the
      // user knows about this.
      checkForDuplicateObjects();

      return rootNode;
   }

   private void checkForDuplicateObjects()
   {
      Map duplicateNameMap = _importTree.getDuplicateObjectMap();
      // Each duplicate becomes one numbered line, for example "1 ..." and "2 ...", separated by
      // newlines; the dialog is shown later so it does not block tree construction.
      if (duplicateNameMap != null && duplicateNameMap.size() > 0)
      {
         String msg = RB.getStringResource("ImportTreePanel.DuplicateNames.txt");
         StringBuffer sb = new StringBuffer();
         int count = 0;

         Iterator iter = duplicateNameMap.entrySet().iterator();
         while (iter.hasNext())
         {
            Map.Entry entry = (Map.Entry)iter.next();

            // ImportItemInterface contains everything we need to display the object and parents
            ImportItemInterface importItem = (ImportItemInterface)entry.getValue();

            if (count > 0)
            {
               sb.append("\n");
            }

            String objectPath = BIPTreeUtil.pathToString(
                   importItem.getTargetPath(),
                   importItem.getName(),
                   importItem.getTypeInterface().getDisplayType() );

            sb.append( Message.format(RB.getResources(),
                   "ImportTreePanel.DuplicateEntry.fmt.txt",
                   Integer.valueOf(count + 1),  // change to 1 based numbers
                   objectPath) );
            count++;
         }

         VisualsUtil.showDetailsMessageDialogLater(sb.toString(),
                _wizard.getTitle(), JOptionPane.WARNING_MESSAGE, msg, -1);
      }
   }

   /*
    * Builds the tree model
    */
   protected void buildVisualTree(ImportTreeNode visualNode, MetadataNodeInterface node)
   {
      // Only folders recurse. A non-folder child is added as a leaf without looking at its
      // children.
      if (node == null || node.getChildCount() == 0) return;

      Iterator iter = node.getChildren().iterator();
      while (iter.hasNext())
      {
         MetadataNodeInterface childNode = (MetadataNodeInterface)iter.next();
         ImportTreeNode treeNode = new ImportTreeNode(childNode);
         visualNode.add(treeNode);

         if (childNode.isFolder())
         {
            buildVisualTree(treeNode, childNode);
         }

         // Check for items which can not be selected
         if (childNode instanceof MetadataImportNodeInterface)
         {
            boolean isValid = true;
            MetadataImportNodeInterface importNode = (MetadataImportNodeInterface)childNode;
            // A folder is invalid if it cannot be read, or if it is new and cannot be written.
            // Other objects defer to canImportObject.
            if (importNode.isFolder())
            {
               if (importNode.isReadPermissionDenied() ||
                  (importNode.isObjectNew() && importNode.isWritePermissionDenied()) )
               {
                  isValid = false;
               }
            }
            else
            {
               isValid = importNode.canImportObject();
            }

            if (!isValid)
            {
               if (_invalidItemsList == null)
               {
                  _invalidItemsList = new ArrayList();
               }

               // The path is taken after the node is attached, so it runs from the root of the
               // visual tree and matches paths in the final model.
               TreeNode[] path = treeNode.getPath();
               _invalidItemsList.add(new TreePath(path));
            }
         }
      }
   }

   private void attachImportFolderToRoot(ImportTreeNode root, Tree tree,
                                         ImportTreeNode folder)
                                 throws MdException, RemoteException
   {
      List trees = new ArrayList();
      // Starts at the folder's parent, so the folder itself is not repeated. Its own node is added
      // last by the caller's argument.
      tree = tree.getParentTree();
      while (tree != null)
      {
         trees.add(tree);
         tree = tree.getParentTree();
      }

      // Only worth reversing if we have more than one item
      if (trees.size() > 1) Collections.reverse(trees);

      ImportTreeNode child = root;
      for (int i = 0; i < trees.size(); i++)
      {
         Tree subtree = (Tree)trees.get(i);
         ImportTreeNode node = new ImportTreeNode(subtree.getName());
         child.add(node);
         child = node;
      }
      child.add(folder);
   }

   /**
    * Determines whether to display a warning to the user about adding security
    * metadata to the new package.  The warning will be displayed if the package
    * doesn't already contain security metadata but the user has selected
    * objects to import which have Access Control connections.
    *
    * @return <code>true</code> if the warning should be displayed, else
    * <code>false</code>.
    */
   private boolean displayAccessControlsWarning()
   {
      // The warning appears only when the package has no security metadata yet and the selected
      // objects carry access-control connections.
      if (_handler.isSecurityMetadataIncluded() == false)
      {
         SecurityConnectionType type = ((ImportHandler)_handler).getSecurityConnectionType();
         if (type != null)
         {
            return type.containsAccessControlConnections();
         }
      }
      return false;
   }
}
