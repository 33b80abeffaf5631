package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.promotion.ExportHandler;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.LoggingUtil;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.ServiceException;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.Workspace;

import java.awt.Cursor;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * 
 * This class provides a Wizard to assist the user in exporting metadata from a
 * SAS Metadata Repository.
 * <br>
 *  
 */

public class ExportWizard extends AbstractPromotionWizard implements ExportWizardInterface
{

	private Tree _parentFolder;

	private SoftwareComponent _bipService;

	private SimpleLogicalObjectInterface[] _logicalObjects;

	private ExportHandler _exportHandler;

	private ExportFinishPanel _finishPanel;

	private boolean _initialized = false;

	/**
	 * Use one of the default constructors
	 * 
	 * @param availableTypes
	 *            TypeInterface[]
	 * @param title
	 *            String
	 */
	private ExportWizard(TypeInterface [] availableTypes, String title)
	{
		// The base constructor may set _title from the title argument; only a null title is
		// replaced by the resource default below.
		super (availableTypes, title);

		// Set wizard title
		if (title == null)
		{
			_title = RB.getStringResource("ExportWizard.Title.txt"); //$NON-NLS-1$
		}

		// Applied after the null check so the window always shows a non-null title, whichever
		// default was chosen.
		setTitle(_title);
	}

	/**
	 * This constructor creates an ExportWizard with an associated root
	 * directory, an array of available types, and a title.
	 * 
	 * @param parentFolder
	 *            Tree
	 * @param availableTypes
	 *            TypeInterface[]
	 * @param title
	 *            String
	 */
	public ExportWizard(Tree parentFolder, TypeInterface [] availableTypes, String title)
	{

		// The private constructor sets title and types; the source field must be assigned before
		// initializePanels runs, because that method picks the handler and tree panel from
		// whichever source is non-null.
		this (availableTypes, title);

		_parentFolder = parentFolder;
		initializePanels();

	}

	/**
	 * This constructor creates an ExportWizard with an associated Software
	 * Component (most likely representing a BI service), an array of available
	 * types, and a title.
	 * 
	 * @param bipService
	 *            SoftwareComponent
	 * @param availableTypes
	 *            TypeInterface[]
	 * @param title
	 *            String
	 */
	public ExportWizard(SoftwareComponent bipService, TypeInterface [] availableTypes,
			String title)
	{

		this (availableTypes, title);

		_bipService = bipService;
		initializePanels();

	}

	/**
	 * This constructor creates an ExportWizard for a set of logical objects,
	 * using an array of available types, and a title.
	 * 
	 * @param logicalObjects
	 *            SimpleLogicalObjectInterface[]
	 * @param availableTypes
	 *            TypeInterface[]
	 * @param title
	 *            String
	 */
	public ExportWizard(
			SimpleLogicalObjectInterface [] logicalObjects,
			TypeInterface [] availableTypes, String title)
	{

		// initializePanels reads _logicalObjects through exportingFolders, so the field is set
		// first.
		this (availableTypes, title);

		_logicalObjects = logicalObjects;
		initializePanels();

	}

	/**
	 * Returns a "Export" icon from the icon pool
	 * 
	 * @return ImageIcon
	 */
	public static ImageIcon getExportIcon()
	{
		return Images.getExportIcon();
	}

	/*
	 * @see
	 * com.ralnoro.metadata.promotion.visuals.AbstractPromotionWizard#initializePanels
	 * ()
	 */
	protected void initializePanels()
	{
        // Any failure in this block shows an error and returns before any tab is added;
        // _initialized then stays false, and show() refuses to open the wizard.
        try
        {
		    Workspace ws = Workspace.getWorkspace();
		
		    MdFactory factory = Workspace.getMdFactory();
		
			// The sources are checked in the order folder, logical objects, service. If none is
			// set, no handler is made and the wizard never becomes initialized.
			if (_parentFolder != null)
			{
				_exportHandler = new ExportHandler(factory, _parentFolder,
						0, _availableTypes);
			}
			else if (_logicalObjects != null)
			{
				_exportHandler = new ExportHandler(factory, _logicalObjects,
						0, _availableTypes);
			}
			else if (_bipService != null)
			{
				_exportHandler = new ExportHandler(factory, _bipService,
						0, _availableTypes);
			}
			else
			{
				return;
			}

            // determine whether to apply localizable properties
            String localizableProp = System.getProperty("promotion.apply.locprop");
            // Only the exact text "true", in any case, turns this on; a missing or other value
            // leaves the handler's default.
            if (localizableProp != null &&
                localizableProp.equalsIgnoreCase(Boolean.TRUE.toString()))
            {
                _exportHandler.getPropertiesManager().setProcessLocalizableProperties(true, true);
            }

			if (ws.getWorkspaceFile() != null)
			{
				_exportHandler.setProfileName(ws.getWorkspaceFile()
						.getFileName());
			}
			// The handler needs the session before export work starts, so this must follow handler
			// creation.
			_exportHandler.setSessionContext(ws.getSessionContext(), true);
				
			// The log is created only after the handler is set up. An earlier failure reaches the
			// catch blocks with _log possibly still null, which is why they check it.
			_log = Log.getInstance(ExportWizard.class.getName());
			
			String str = _log.getLogFileName();
			// The log file name is stored in the wizard data under "LOGFILE" so later panels can
			// read it.
			addWizardData("LOGFILE", str);
			LoggingUtil.logServerInformation(ws.getUserContext(), _log, true);
			
			// This is the last step of setup; everything above must succeed before show() will
			// display the wizard.
			_initialized = true;
        }
        catch (ServiceException exc)
        {
            String msg = exc.getLocalizedMessage();
            // Some exceptions have no message, so a generic initialization text is used in the
            // log.
            if (msg == null)
            {
                msg = RB.getStringResource("ExportWizard.InitializationError.txt");
            }
            if (_log != null)
            {
                _log.error(msg);
                _log.debug("Initialization error", exc);
            }
            // Service failures use the service-specific dialog; other exceptions fall through to
            // the generic error dialog below.
            MessageUtil.displayServiceExceptionMessage(exc);
            return;
        }
        catch (Exception exc)
        {
            String msg = exc.getLocalizedMessage();
            if (msg == null)
            {
                msg = RB.getStringResource("ExportWizard.InitializationError.txt");
            }
            if (_log != null)
            {
                _log.error(msg);
                _log.debug("Initialization error", exc);
            }
            MessageUtil.displayMessage(msg, RB.getStringResource("Common.Error.txt"), JOptionPane.ERROR_MESSAGE, -1); 
            return;
        }

		WAPanel panel = new ExportFilePanel(this);

		// Add special properties for ExportFilePanel for initialization
		if (_logicalObjects != null)
		{
			// The file panel is told whether any folder is among the selected objects, so it can
			// set up for folder export.
			boolean folderSelected = exportingFolders(_logicalObjects);
			((ExportFilePanel) panel).setFoldersSelected(folderSelected);
		}

		addTab(ExportFilePanel.PANEL_TITLE, "FilePanel", panel,
				false);

		// Here the order is folder, service, logical objects, unlike the handler order above. This
		// only matters if more than one source is set, which the public constructors never do.
		if (_parentFolder != null)
		{
			panel = new ExportTreePanel(this, _parentFolder);
		}
		else if (_bipService != null)
		{
			panel = new ExportTreePanel(this, _bipService);
		}
		else if (_logicalObjects != null)
		{
			panel = new ExportTreePanel(this, _logicalObjects);
		}
		else
		{
			return;
		}

		addTab(ExportTreePanel.PANEL_TITLE, "TreePanel", panel,
				false);

		panel = new ExportSummaryPanel(this);
		addTab(ExportSummaryPanel.PANEL_TITLE, "SummaryPanel",
				panel, false);

		panel = new ExportExecutePanel(this);
		addTab(ExportExecutePanel.PANEL_TITLE, "ExecutePanel",
				panel, false);

		// Kept in a field because getFinishPanel must return this instance.
		_finishPanel = new ExportFinishPanel(this, RB
				.getStringResource("ExportFinishPanel.Description.txt")); 

		// The final argument differs from the other tabs, marking this tab separately from the
		// earlier steps.
		addTab(ExportFinishPanel.PANEL_TITLE, "FinishPanel",
				_finishPanel, true);

		// Transitions refer to the tab names used in addTab, so they are set up only after all
		// five tabs exist.
		setupTransitions();

	}

	/*
	 * @see
	 * com.ralnoro.metadata.promotion.visuals.AbstractPromotionWizard#setupTransitions
	 * ()
	 */
	protected void setupTransitions()
	{

		// Setup the state model of the wizard
		String [][] transitions = {
				{ "FilePanel", "NEXT",
					"TreePanel" },
				{ "TreePanel", "NEXT",
					"SummaryPanel" },
				{ "SummaryPanel", "NEXT",
					"ExecutePanel" },
				{ "ExecutePanel", "NEXT",
					"FinishPanel" }, };
		// This is a linear flow: File, Tree, Summary, Execute, Finish. Every name must match a
		// name passed to addTab.
		_model.addTransitions(transitions);

	}

	/*
	 * @see
	 * com.ralnoro.metadata.promotion.visuals.AbstractPromotionWizard#getFinishPanel
	 * ()
	 */
	protected WAPanel getFinishPanel()
	{
		return _finishPanel;
	}

	/*
	 * @see
	 * com.ralnoro.metadata.promotion.visuals.AbstractPromotionWizard#cleanUp(boolean)
	 */
	protected void cleanUp(boolean cancelled)
	{

		if (cancelled)
		{
			// _log is used without a null check, so this relies on the wizard having initialized;
			// show() only opens an initialized wizard.
			_log.info(RB.getStringResource("ImportWizard.Cancel.Log.txt")); 
		}

		// A wait cursor is shown while the handler is disposed and the wizard data is cleared; the
		// cursor is restored at the end.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		_exportHandler.dispose();
		m_wizardData.clear();
		if (Workspace.isDebug())
		{
			try
			{
				MdFactory factory = Workspace.getMdFactory();
				// Debug-only dump of the factory's cached details; any error is ignored so that
				// cleanup still finishes.
				factory.dumpDetailHashMap();
			}
			catch (Exception exc)
			{
			    // debug output only; failures are ignored
			}
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Retrieves the export handler.
	 * 
	 * @return ExportHandler
	 */
	public ExportHandler getExportHandler()
	{
		return _exportHandler;
	}

	/*
	 * @see
	 * com.ralnoro.metadata.promotion.visuals.PromotionWizardInterface#show()
	 */
	public void show()
	{
		// An initialization error was already reported to the user, so the wizard quietly does not
		// open.
		if (_exportHandler == null || !_initialized)
		{
			// initialization may have failed
			return;
		}
		// A description set by the caller is kept; the default is used only when none is set.
		if (getDescription() == null)
		{
			setDescription(RB.getStringResource("ExportWizard.Desc.txt")); 
		}
		super.show();

	}

	//
	// Private methods
	//

	private boolean exportingFolders(SimpleLogicalObjectInterface [] objects)
	{
		boolean rc = false;

		// Stops at the first object whose public type equals "Folder", ignoring case. Objects with
		// a null type are skipped. Returns false for an empty array.
		for (int i = 0; i < _logicalObjects.length; i++)
		{
			SimpleLogicalObjectInterface obj = objects[i];
			TypeInterface typeInterface = obj.getTypeInterface();
			if (typeInterface != null)
			{
				String logicalType = typeInterface.getPublicType();

				if ("Folder".equalsIgnoreCase(logicalType))
				{
					rc = true;
					break;
				}
			}
		}
		return rc;
	}

}
