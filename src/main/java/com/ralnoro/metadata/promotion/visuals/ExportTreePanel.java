package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.promotion.BIPTreeUtil;
import com.ralnoro.metadata.promotion.ExportHandler;
import com.ralnoro.metadata.promotion.ExportItemInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.MetadataExportTree;
import com.ralnoro.metadata.promotion.MetadataFilterInterface;
import com.ralnoro.metadata.promotion.MetadataNodeInterface;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.text.Message;
import com.ralnoro.workspace.MessageUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Wizard panel that handles the construction of the export tree.
 */
public class ExportTreePanel extends AbstractExportTreePanel 
	implements DependenciesListener
{
    /** The name of this panel */
	public static final String PANEL_NAME = "TreePanel";

    /** The title */
	public static final String PANEL_TITLE = RB.getStringResource("ExportTreePanel.Title.txt");
	
	private static final String RESOURCE_KEY = "ExportTreePanel.";
	
    /** Logical objects to be candidates for this panel */
    private SimpleLogicalObjectInterface[] _logicalObjects;
    
    /** The parent folder */
    private Tree _parentFolder;
	
	/** The BIP service */
	private SoftwareComponent _bipService;
	
	private ExportTreeNode _rootNode;
    private String _treeName;
	
	// Used to find out if a folder has no exportable objects
	private boolean _emptyFolderExists = false; 

	// Values recorded at the last tree load, used to decide whether to reload
	private String _previousFileNameValue = null;
	private boolean _previousDependenciesValue;
	private List _previousFilterValue;
	
    /**
     * Constructor.
     *
     * @param wizard Current wizard
     */
    private ExportTreePanel(ExportWizardInterface wizard) 
    {
    	super(wizard);
        initialize();
        layoutWidgets();
    }
    
    /**
     * Constructor.
     *
     * @param wizard Current wizard
     * @param logicalObjects Array of logical objects to be candidates for this panel.
     */
	public ExportTreePanel(ExportWizardInterface wizard, 
			SimpleLogicalObjectInterface[] logicalObjects)
	{
		// The delegated constructor has already built the widgets before the object source is
		// stored.
		this(wizard);
        _logicalObjects = logicalObjects;
	}
	
    /**
     * Constructor.
     *
     * @param wizard Current wizard
     * @param parentFolder Parent folder.
     */
	public ExportTreePanel(ExportWizardInterface wizard, Tree parentFolder)
	{
		this(wizard);
		_parentFolder = parentFolder;
	}
	
    /**
     * Constructor.
     *
     * @param wizard Current wizard
     * @param bipService BIP Service
     */
	public ExportTreePanel(ExportWizardInterface wizard, 
			SoftwareComponent bipService)
	{
		this(wizard);
		_bipService = bipService;
	}
    
	/**
	 * Constructor used when Export was launched from Change Management
	 * @param wizard Current wizard
	 * @param logicalObjects Array of logical objects to be candidates for this panel.
	 * @param projectReposID SAS metadata ID for the project repository to be promoted. 
     * @param treeName Name of the tree in the Project Repository
	 */
	public ExportTreePanel(ExportWizardInterface wizard, 
			SimpleLogicalObjectInterface[] logicalObjects, String projectReposID, 
			String treeName)
	{
		this(wizard, logicalObjects);
		_treeName = treeName;
		
        // Only a non-empty repository ID turns on change management mode.
        if (projectReposID != null && projectReposID.length() > 0)
        {
            _usedForChangeManagement = true;
            _projectReposID = projectReposID;
        }
	}
	
    /**
     * Initializes widgets for this panel.
     */
    public void initialize()
    {
    	// Set up the Log (used for debugging purposes)
    	_log = Log.getInstance(ExportTreePanel.class.getName());
    	
    	// Setup help button
    	setHelpProduct("promotion");
    	setHelpTopic("exp_expobjectswin");
    	
		setDescription(RB.getStringResource("ExportTreePanel.Description.txt"));
		
		super.initialize();
    }
	
    /**
     * Verifies the data on a panel is valid.
     *
     * @return True if the data is valid
     */
	public boolean validateData() 
	{
		Map exportMap = validateObjects();
		if (exportMap == null)
			return false;
		
		// An empty selection is rejected with a message worded for change management or plain
		// export.
		if (exportMap.size() == 0)
		{
			if (_usedForChangeManagement)
			{
				MessageUtil.displayMessage(
						RB.getStringResource("ExportTreePanel.CheckIn.SelectItems.txt"), 
						RB.getStringResource("ExportWizard.CheckIn.Error.txt"), 
						JOptionPane.ERROR_MESSAGE);	
			}
			else
			{
				MessageUtil.displayMessage(
						RB.getStringResource("ExportTreePanel.SelectItems.txt"), 
						RB.getStringResource("ExportWizard.Error.txt"), 
						JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}
		
		// If all of the selected objects end up being empty folders, ask the user
		// if they still want the promotion to continue.
		// Change management promotions always permit empty folders
		if (!_usedForChangeManagement && 
			_emptyFolderExists && _parentFolder != null)
		{
			try {
				String msg = Message.format(RB.getResources(), 
						"ExportTreePanel.EmptyFolder.fmt.txt", _parentFolder.getName());
				int value = VisualsUtil.displayConfirmationDialog
					(RB.getStringResource("ExportWizard.Warning.txt"), msg, JOptionPane.WARNING_MESSAGE);
				if (value == JOptionPane.NO_OPTION)
					return false;
			}
			catch (RemoteException re) {
				// do nothing
			}
		}

        // Pass any dependent objects on to the export handler.
		if (_dependentObjectsList != null && _dependentObjectsList.size() > 0)
			((ExportHandler)_handler).setDependentObjects(_dependentObjectsList);
        
		// Analyze the selected objects within the tree
		ExportAnalyzer da = new ExportAnalyzer(_wizard);
		// A failed analysis keeps the user on this panel.
		boolean success = da.analyze(exportMap);
		if (!success)
			return false;

		return true;
	}

    // ***************************************************************
    //                    Abstract Functions
    // ***************************************************************

	
    /**
     * Retrieve the resource key prefix for this panel.  The resource key
     * will allow access to the appropriate panel specific strings.
     *
     * @return The resource key prefix
     */
    protected String getResourceKey() { return RESOURCE_KEY; }
	
    /**
     * Retrieves the node in the tree that is considered the parent of all of the dependent objects.
     *
     * @return Parent node of all dependent objects
     */
    protected DefaultMutableTreeNode getDependentObjectParentNode() { return _rootNode; }

    /**
     * Determine if the tree needs to be reloaded upon entering
     * the wizard panel.
     */
    protected boolean reloadTree()
    {
        // For change management the tree is always reloaded.
        if (_usedForChangeManagement)
            return true;
        
        String packageFileName = (_handler.getExportFile() == null ? 
        		null : _handler.getExportFile().getAbsolutePath());
        boolean dependenciesIncluded = _handler.isIncludingDependencies();
        List filterList = (List)_wizard.getWizardData("FILTERS");
        // Without a recorded load, or when Next is not yet allowed, the tree is always reloaded.
        if (_previousFileNameValue != null && _canClickNext)
        {
            // A different package file or dependency setting forces a reload and records the new
            // values.
            if (!_previousFileNameValue.equals(packageFileName) || 
                _previousDependenciesValue != dependenciesIncluded)
            {
                setPreviousValues(packageFileName, dependenciesIncluded, filterList);
                return true;
            }
            
            // Check filter list
    		boolean changed = false;
    		if (filterList != null && _previousFilterValue != null)
    		{
    			// Determine whether the two lists are same or different
    			if (filterList.size() == _previousFilterValue.size())
    			{
    				// Check each of the filters and find out if the value has changed.
	    			for (int i = 0; i < filterList.size(); i++)
	    			{
	    				MetadataFilterInterface filter1 = (MetadataFilterInterface)filterList.get(i);
	    				MetadataFilterInterface filter2 = (MetadataFilterInterface)_previousFilterValue.get(i);
	    				// Lists are compared position by position; a null entry in the current
	    				// list is never counted as a change.
	    				if (filter1 != null && filter1.equals(filter2) == false)
	    				{
	    					changed = true;
	    					break;
	    				}
	    			}
    			}
    			else
    			{
    				// Objects are different
    				changed = true;
    			}
    		}
    		else if ((filterList == null && _previousFilterValue != null && _previousFilterValue.size() > 0) ||
    				 (filterList != null && filterList.size() > 0 && _previousFilterValue == null))
    		{
    			// Objects are different
				changed = true;
    		}
    				
    		if (!changed)
    			return false;  // filters have not changed
        }
        
        setPreviousValues(packageFileName, dependenciesIncluded, filterList);
        return true;
    }
    
    /**
     * Records information about the current selected promotion package. This will allow us to verify 
     * the user has not changed information.
     *
     * @param packageFileName File name of the selected package
     * @param dependenciesIncluded Indicates whether dependencies included is set
     * @param filterList List of filter specifications (if applicable)
     */
    private void setPreviousValues(String packageFileName, boolean dependenciesIncluded, List filterList)
    {
        _previousFileNameValue = packageFileName;
        _previousDependenciesValue = dependenciesIncluded;
        // The filter list is copied so later edits to the wizard's list do not change the saved
        // baseline.
        _previousFilterValue = (filterList == null ? null : new ArrayList(filterList));
    }

    /**
     * Creates the tree for the wizard panel. 
     *
     * @return Root node of the tree
     * @throws MdException
     */
	protected TreeNode createTree() throws MdException, 
			RemoteException 
    {
    	// Construct the tree and any objects
        MetadataExportTree exportTree = new MetadataExportTree(_handler);
        ((ExportHandler)_handler).setExportTree(exportTree);
        if (_usedForChangeManagement)
        {
        	// Change management keeps empty folders and searches only the project repository.
        	exportTree.setIncludeEmptyFolders(true);
        	exportTree.searchInProjectRepositoryOnly(true);
        }
        if (_handler.isIncludingDependencies())
        	exportTree.setIncludeDependencies(true);
        
        MetadataFilterInterface[] filters = null;
        List filterList = (List)_wizard.getWizardData("FILTERS");
        if (filterList != null)
        	filters = (MetadataFilterInterface[])filterList.toArray(
        		new MetadataFilterInterface[filterList.size()]);

        TreeLoader loader = new TreeLoader(_wizard);
        loader.createTree(exportTree, filters);
        _tree.setRootVisible(true);
        _tree.setShowsRootHandles(false);
        _tree.setCheckBoxOnRootNode(false);
        
        // Each duplicate is listed as a numbered line, starting at 1, in a warning shown later on
        // the event thread.
        _duplicateNameMap = exportTree.getDuplicateObjectMap();
        if (_duplicateNameMap != null && _duplicateNameMap.size() > 0)
        {
        	// At least one duplicate name exists; display each one in
        	// a message panel
        	String msg = RB.getStringResource("ExportTreePanel.DuplicateNames.txt");
        	StringBuffer sb = new StringBuffer();
        	int count = 0;
        	Iterator iter = _duplicateNameMap.entrySet().iterator();
        	while (iter.hasNext())
        	{
        		Map.Entry entry = (Map.Entry)iter.next();
        		ExportItemInterface exportItem = (ExportItemInterface)entry.getValue();
        		if (count > 0)
        			sb.append("\n");
        		
        		String objectPath = BIPTreeUtil.pathToString(exportItem.getSourcePath(), 
        				exportItem.getName(), exportItem.getTypeInterface().getDisplayType());
        		sb.append(Message.format(RB.getResources(), "ExportTreePanel.DuplicateEntry.fmt.txt", 
        				Integer.valueOf(count + 1), objectPath));
        		++count;
        	}
        	
        	VisualsUtil.showDetailsMessageDialogLater(sb.toString(), _wizard.getTitle(),
                    JOptionPane.WARNING_MESSAGE, msg, -1);
        }    	
        return _rootNode;
    }

    private class TreeLoader extends ProgressBarLauncher
    {
    	public TreeLoader(ExportWizardInterface wizard)
    	{
    		super(wizard, wizard.getExportHandler());
    	}
    	
		public String getMessage() {
			if (_usedForChangeManagement)
				return RB.getStringResource("ExportTreePanel.ProgressMessage.CM.txt");
			return RB.getStringResource("ExportTreePanel.ProgressMessage.txt");
		}

		public String getTitle() {
			return RB.getStringResource("ExportTreePanel.ProgressTitle.txt");
		}

		public boolean getDisplayCancelButton() {
			return false;
		}

		/**
		 * Create the main export tree.
		 * @param exportTree List of metadata objects for tree
		 * @param filters List of filter objects (if applicable)
		 */
		public void createTree(MetadataExportTree exportTree, MetadataFilterInterface[] filters) throws MdException
    	{
			// The progress dialog appears only if loading takes longer than 1000 ms.
			setWaitTime(1000);
			launch(new TreeRunnable(exportTree, filters));
            ProgressReturnCode code = getReturnCode();
            int rc = code.getReturnCode();
            // Any non-zero code from the runnable becomes an MdException carrying the captured
            // message.
            if (rc != 0) {
            	throw new MdException(code.getErrorMessage());
            }
    	}
    	
		class TreeRunnable implements Runnable
		{
			private MetadataExportTree _exportTree;
			private MetadataFilterInterface[] _filters;
			
        	public TreeRunnable(MetadataExportTree exportTree, MetadataFilterInterface[] filters) 
    		{
        		_exportTree = exportTree;        	
        		_filters = filters;
    		}

			public void run() {
	            // Get the handle to the progress bar dialog box so that we can return data or errors we
	            // encounter during loading.
	            ProgressReturnCode rc = getReturnCode();

	            try 
	            {
		            // Filters must be set before populateTree so the load respects them.
		            if (_filters != null)
		        		_exportTree.setFilters(_filters);
	            	
		            // If initialized from logical objects, load the tree based on these
		            // logical objects.  
			        if (_logicalObjects != null)
		            	_exportTree.populateTree(_logicalObjects);
					
					// Otherwise, if initialized from a parent folder, load the tree from that parent. 
		            else if (_parentFolder != null)
		            	_exportTree.populateTree(_parentFolder);
		            
					// Otherwise a BIP service was selected, load from the BIP service.
		            else if (_bipService != null)
		            	_exportTree.populateTree(_bipService);
					
					// Now that the tree is loaded, we can construct our local tree form
			        // and return the root node.
					if (_projectReposID == null || _projectReposID.length() == 0)
						_rootNode = new ExportTreeNode(_handler.getExportFile().getName(), true);
					else
						_rootNode = new ExportTreeNode(_treeName);
					
					// Add a node for the root only if it is being promoted itself;
					// otherwise its children go directly under the top node.
					MetadataNodeInterface root = _exportTree.getRootNode();
					// The metadata root gets its own node only when it is itself promoted;
					// otherwise its children hang directly under the top node.
					if (root.isBeingPromoted())
					{
						ExportTreeNode treeNode = new ExportTreeNode(root);
						_rootNode.add(treeNode);
						constructTree(treeNode, root);
					}
					else
						constructTree(_rootNode, root);
					
					// Add any dependent objects to the list
					List dependencies = _exportTree.getDependencies();
					// Dependencies are appended, not replaced, so the list keeps whatever it held
					// before this load.
					if (dependencies != null)
						_dependentObjectsList.addAll(dependencies);
	
					// Keep track of whether the root has no children when empty folders are
					// not included, so the user can be warned later.
					if (_exportTree.isIncludingEmptyFolders() == false && root.getChildCount() == 0)
					{
						_emptyFolderExists = true;
					}
					else
						_emptyFolderExists = false;	           
				} 
	            catch (Exception e) 
	            {
					// Failures are reported through return code 8 and the message instead of being
					// thrown from the worker.
					rc.setReturnCode(8);
	        		rc.setErrorMessage(e.getMessage());
				}
        	}
    	}
    }
}
