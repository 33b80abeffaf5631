package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.FolderInterface;
import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.promotion.ExportHandler;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.MetadataExportTree;
import com.ralnoro.metadata.promotion.MetadataNodeInterface;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.MessageUtil;

import java.awt.Component;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * This panel is used to display a tree of items that need to be selected.
 **/
public class PasteSpecialTreePanel extends AbstractExportTreePanel implements WizardPanelInterface {
	private final static String RESOURCE_KEY = "PasteSpecialTreePanel.";
	public final static String PANEL_NAME = "TreePanel";
	public final static String PANEL_TITLE = RB.getStringResource(RESOURCE_KEY + "Title.txt");
	private FolderInterface _targetFolder; // The target folder that the items are being copied into
	private SimpleLogicalObjectInterface[] _logicalObjects; // The items selected for the copy operation
	private ExportTreeNode _rootNode;

	/**
	 * Private constructor.
	 *
	 * @param wizard the ExportWizard that this assignment panel is used in
	 */
	private PasteSpecialTreePanel(ExportWizardInterface wizard) {
		super(wizard);
		initialize();
		layoutWidgets();
	}

	/**
	 * Constructor.
	 *
	 *
	 * @param wizard the ExportWizard that this assignment panel is used in
	 * @param targetFolder the folder that the items are being copied to
	 * @param logicalObjects the items to be copied
	 */
	public PasteSpecialTreePanel(ExportWizardInterface wizard, FolderInterface targetFolder,
			SimpleLogicalObjectInterface[] logicalObjects) {
		this(wizard);

		_targetFolder = targetFolder;
		_logicalObjects = logicalObjects;
	}

	public String getPanelTitle() {
		return(PANEL_TITLE);
	}

	public String getPanelName() {
		return(PANEL_NAME);
	}

	public void initialize() {
		_log = Log.getInstance(PasteSpecialTreePanel.class.getName());
		setHelpProduct("promotion");
		setHelpTopic("pastespec_copyobjectswin");
		setDescription(RB.getStringResource(RESOURCE_KEY + "Description.txt"));

		// Don't allow the user to include items that we do not know about during the copy operation
		canContinueWithUnknownTypes(false);

		super.initialize();
	}

	/**
	 * Verify that this panel is ready to move onto the next panel. The selected items are copied and the
	 * transitions for the Connections panel(s) are set.
	 * 
	 * @return true if there are no error conditions to move onto the next panel
	 */
	public boolean validateData() {
		// A null map means validation already reported the problem; an empty map means nothing was
		// checked.
		Map exportMap = validateObjects();

		if (exportMap == null) {
			return(false);
		}

		if (exportMap.size() == 0) {
			MessageUtil.displayMessage(RB.getStringResource(RESOURCE_KEY + "SelectItems.txt"),
					RB.getStringResource("PasteSpecialWizard.Error.txt"), JOptionPane.ERROR_MESSAGE);
			return(false);
		}

		// Options are saved only when the options tab is the one showing, since only then could
		// unsaved edits be pending.
		Component comp = (isDetailsVisible()) ? _detailsPane.getSelectedComponent() : null;

		if (_optionsPanel != null) {
			if (comp == _optionsPanel) {
				List items = getSelectedItems();
				_optionsPanel.saveSettings((SimpleLogicalObjectInterface[])items.toArray(new SimpleLogicalObjectInterface[0]));
			}
		}

		PasteSpecialProcessor ps = new PasteSpecialProcessor((PasteSpecialWizard)_wizard, _targetFolder);

		// Do the actual copy operation
		boolean success = ps.startPaste(exportMap);

		if (success == false) {
			return(false);
		}

		// Set the transitions for the Connections panel(s)
		ConnectionTransitionHandler connHandler = ((PasteSpecialWizard)_wizard).getConnectionHandler();
		connHandler.setStartingPanel(this);
		connHandler.setTransitions();

		return true;
	}

	/**
	 * @return the ResourceBundle key to be associated with this panel
	 */
	protected String getResourceKey() {
		return(RESOURCE_KEY);
	}

	/**
	 * Return parent node for any objects that need to be dynamically populated.
	 *
	 * @return the root node of the tree
	 */
	protected DefaultMutableTreeNode getDependentObjectParentNode() {
		return(_rootNode);
	}

	/**
	 * Indicate that the tree should always be reloaded or a new Export tree created whenever entering this panel.
	 *
	 * @return true
	 */
	protected boolean reloadTree() {
		return(true);
	}

	/**
	 * Create the tree widget associated with this panel. The tree is statically populated by calling the
	 * MetadataExportTree object.
	 *
	 * @return a TreeNode
	 * @exception MdException
	 *                if exceptions from the Open Metadata Architecture
	 * @exception RemoteException
	 *                If network problems arise
	 */
	protected TreeNode createTree() throws MdException, RemoteException {
		// The root is shown without a checkbox, so it acts only as a label over the copied items.
		_tree.setRootVisible(true);
		_tree.setShowsRootHandles(false);
		_tree.setCheckBoxOnRootNode(false);
		_rootNode = new ExportTreeNode(RB.getStringResource(RESOURCE_KEY + "NodeName.txt"));

		// With no objects given, the tree holds only the root, and validateData then finds nothing
		// selected.
		if (_logicalObjects != null) {
			// Create the MetadataExportTree from the given SimpleLogicalObjectInterface node
			MetadataExportTree exportTree = new MetadataExportTree(_handler);

			// Set the handler with the MetadataExportTree
			((ExportHandler)_handler).setExportTree(exportTree);

			exportTree.allowExportOfSingleFolder(false); // only copy the selected objects not the folder

			// Do not include items that we do not know about
			exportTree.setIncludeUnknownTypes(false);

			// If the user selects an empty folder to be copied we want to ensure that we also new folder
			// is created in the target folder
			exportTree.setIncludeEmptyFolders(true);

			// Populate the MetadataExportTree with the selected objects in the tree from the Project Explorer
			exportTree.populateTree(_logicalObjects);

			MetadataNodeInterface root = exportTree.getRootNode();

			// Construct the tree based on the MetadataExportTree
			constructTree(_rootNode, root);
		}

		return(_rootNode);
	}
}
