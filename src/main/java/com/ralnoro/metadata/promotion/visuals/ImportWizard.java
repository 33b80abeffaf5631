package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.promotion.ImportHandler;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.LoggingUtil;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.promotion.SecurityUtil;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.ServiceException;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.Workspace;

import java.awt.Cursor;
import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * The import wizard wraps import panels and controls the import process.
 */
public class ImportWizard extends AbstractPromotionWizard
                          implements ImportWizardInterface
{
   /**
    * If importing to a folder, this is the folder.
    */
   protected Tree _parentFolder;

   /**
    * If importing to a repository, this is the BIP Service.
    */
   protected SoftwareComponent _bipService;

   protected ImportHandler _importHandler;

   /** Class that manages transitions to connection panels */
   protected ConnectionTransitionHandler _connectionHandler;

   /** Panel that shows if the import completed or not. */
   protected ImportFinishPanel _finishPanel;

   /**
    * Class used when loading objects into the wizard that determines
    * what other objects need to be imported in order for an object
    * to be valid in the target repository.
    */
   protected DependencyAnalyzer _analyzer;

   /**
    * If the wizard is successful, this is the Map of SourceIDs to
    * TargetIDs, where the SourceIDs/TargetIDs correspond to the
    * objects that were actually imported.
    */
   protected Map _targetIDMap;

   private boolean _initialized = false;

   /**
    * The private constructor leaves target fields unset; each public constructor sets its target
    * before calling initializePanels, which reads that target.
    */
   private ImportWizard(TypeInterface[] availableTypes, String title)
   {
      super(availableTypes, title);

      if (title == null)
      {
         this._title = RB.getStringResource("ImportWizard.Title.txt");
      }
      setTitle(this._title);
   }

   /**
    * Creates an ImportWizard for use with an import target that is a folder.
    *
    * @param parentFolder  The folder object to import to.
    * @param availableTypes Types available for selection in File Panel.
    * @param title   the title for the wizard, or <code>null</code>.
    */
   public ImportWizard(Tree parentFolder,
                       TypeInterface[] availableTypes,
                       String title)
   {
      // _parentFolder must be assigned before initializePanels runs, or no handler is created and
      // no panels are added.
      this(availableTypes, title);
      this._parentFolder = parentFolder;
      initializePanels();
   }

   /**
    * Creates an ImportWizard for use with an import target that is a BIP
    * SoftwareComponent.
    *
    * @param bipService  The BIP service to import to.
    * @param availableTypes Types available for selection in File Panel.
    * @param title the title for the wizard, or <code>null</code>.
    */
   public ImportWizard(SoftwareComponent bipService,
                       TypeInterface[] availableTypes,
                       String title)
   {
      this(availableTypes, title);
      this._bipService = bipService;
      initializePanels();
   }

   public static ImageIcon getImportIcon()
   {
      return Images.getImportIcon();
   }

   /**
    * Creates the wizard panels that comprise the Import Wizard.
    */
   protected void initializePanels()
   {
      Workspace workspace = Workspace.getWorkspace();
      MdFactory factory = Workspace.getMdFactory();
      try
      {
         // With neither target set, initializePanels returns without a handler or any panels, and
         // show() then does nothing.
         if (this._parentFolder != null)
         {
            this._importHandler = new ImportHandler(factory, this._parentFolder,
                                                    1,
                                                    this._availableTypes);
         }
         else if (this._bipService != null)
         {
            this._importHandler = new ImportHandler(factory, this._bipService,
                                                    1,
                                                    this._availableTypes);
         }
         else
         {
            return;
         }

         String enableApplyLocal = System.getProperty("promotion.apply.locprop") ;
         // The handler only processes localizable properties when the system property
         // promotion.apply.locprop is "true", compared ignoring case.
         if ((enableApplyLocal != null) && (enableApplyLocal.equalsIgnoreCase(Boolean.TRUE.toString())))
         {
            this._importHandler.getPropertiesManager().setProcessLocalizableProperties(true,true);
         }

         if (workspace.getWorkspaceFile() != null)
         {
            this._importHandler.setProfileName(workspace.getWorkspaceFile().getFileName());
         }
         this._importHandler.setSessionContext(workspace.getSessionContext(), true);
         this._importHandler.getPropertiesManager().setPromptForSubstitutions(true);

         this._log = Log.getInstance(ImportWizard.class.getName());
         String logFileName = this._log.getLogFileName();
         addWizardData("LOGFILE", logFileName);
         LoggingUtil.logServerInformation(workspace.getUserContext(), this._log, false);

         // Marks the handler as fully set up; show() will not open the wizard otherwise.
         _initialized = true;
      }
      catch (ServiceException e)
      {
         String msg = e.getLocalizedMessage();
         if (msg == null) msg = RB.getStringResource("ImportWizard.InitializationError.txt");
         if (this._log != null)
         {
            this._log.error(msg);
            this._log.debug("Initialization error", e);
         }
         MessageUtil.displayServiceExceptionMessage(e);
         return;
      }
      catch (Exception e)
      {
         String msg = e.getLocalizedMessage();
         if (msg == null) msg = RB.getStringResource("ImportWizard.InitializationError.txt");
         if (this._log != null)
         {
            this._log.error(msg);
            this._log.debug("Initialization error", e);
         }
         MessageUtil.displayMessage(msg, RB.getStringResource("Common.Error.txt"),
                                    JOptionPane.ERROR_MESSAGE, -1);
         return;
      }

      ImportFilePanel filePanel = new ImportFilePanel(this);
      addTab(filePanel.getPanelTitle(),
             "FilePanel", filePanel, false /* not final tab */);

      ImportTreePanel treePanel = new ImportTreePanel(this);
      if (this._parentFolder != null)
      {
         treePanel.setParentFolderToImportInto(this._parentFolder);
      }
      else
      if (this._bipService != null)
      {
         treePanel.setSoftwareComponentToImportInto(this._bipService);
      }
      addTab(treePanel.getPanelTitle(),
             treePanel.getPanelName(), treePanel, false /* not final tab */);

      ImportConnectionIntroPanel connectionPanel = new ImportConnectionIntroPanel(this);
      addTab(connectionPanel.getPanelTitle(), "ConnectionIntroPanel",
             connectionPanel, false /* not final tab */);

      ImportSummaryPanel summaryPanel = new ImportSummaryPanel(this);
      addTab(summaryPanel.getPanelTitle(),
             "ImportSummary", summaryPanel, false /* not final tab */);

      ImportExecutePanel executePanel = new ImportExecutePanel(this);
      addTab(executePanel.getPanelTitle(),
             "ExecutePanel", executePanel, false /* not final tab */);

      this._finishPanel = new ImportFinishPanel(this);
      addTab(this._finishPanel.getPanelTitle(),
             "FinishPanel", this._finishPanel, true);

      setupTransitions();
   }

   /**
    * Sets the WizardModel transitions for each panel.  The model will map the
    * transitions to an actual WizardPanelInterface object, whereas the names
    * referenced here represent panels which have been passed into the model
    * already using addTab().
    */
   protected void setupTransitions()
   {
      String[][] transitions =
      {
         // Transitions from the File Panel
         { "FilePanel", "FINISH", "ImportSummary" },

         { "FilePanel", "IMPORT_TREE", "TreePanel" },
         { "FilePanel", "CONNECTIONS", "ConnectionIntroPanel" },
         { "FilePanel", "NEXT", "TreePanel" },

         // Move from Connection panel to Summary
         { "ConnectionIntroPanel", "FINISH", "ImportSummary" },
         { "ConnectionIntroPanel", "NEXT", "ImportSummary" },

         // After import tree, can go to connections or finish right away
         { "TreePanel", "NEXT", "" },
         { "TreePanel", "CONNECTIONS", "ConnectionIntroPanel" },
         { "TreePanel", "FINISH", "ImportSummary" },

         { "ImportSummary", "NEXT", "ExecutePanel" },

         { "ExecutePanel", "NEXT", "FinishPanel" }
      };
      this._model.addTransitions(transitions);
   }

   /**
    * Returns the panel to be used for displaying a package loading successful or not.
    */
   protected WAPanel getFinishPanel()
   {
      return this._finishPanel;
   }

   /**
    * Called when the wizard finishes and hides itself.
    *
    * @param cancelling false if finished normally, true if was cancelled.
    */
   protected void cleanUp(boolean cancelling)
   {
      if (cancelling)
      {
         this._log.info(RB.getStringResource("ImportWizard.Cancel.Log.txt"));
      }
      else
      if (this._importHandler != null)
      {
         // The target ID map is captured only on normal completion and before dispose, because
         // dispose may release the handler's state.
         this._targetIDMap = this._importHandler.getTargetObjectIDs();
      }

      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // The handler is dereferenced without a null check; cleanUp assumes the wizard was shown,
      // which requires a handler.
      this._importHandler.dispose();
      this._connectionHandler = null;

      if (Workspace.isDebug() == true)
      {
         try {
            MdFactory factory = Workspace.getMdFactory();
            factory.dumpDetailHashMap();
         }
         catch (Exception e) {}
      }
      // Wizard data, including the LOAD_PACKAGE flags and the log file name, is cleared so a
      // reused wizard starts fresh.
      m_wizardData.clear();
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   }

   /**
    * If importing into a metadata repository, this method allows us to change its
    * repository id.  This is necessary if the target repository id is different
    * from it's actual id in metadata.
    */
   public void changeRepositoryID(String repositoryID)
   {
      if (this._importHandler != null)
      {
         this._importHandler.changeRepositoryID(repositoryID);
      }
   }

   public ImportHandler getImportHandler()
   {
      return this._importHandler;
   }

   /**
    * If objects were successfully imported, this will return the Map
    * of the SourceIDs to import target object IDs that were imported.
    * If no Import is performed successfully then null will be returned.
    */
   public Map getTargetObjectIDs()
   {
      return this._targetIDMap;
   }

   /**
    * Returns <code>true</code> if objects were actually imported.
    */
   public boolean objectsWereImported()
   {
      // An empty map counts as no import, the same as null.
      return (this._targetIDMap != null && this._targetIDMap.size() > 0);
   }

   /**
    * Instantiates the ConnectionTransitionHandler object if it hasn't
    * already been created.
    */
   public ConnectionTransitionHandler getConnectionHandler()
   {
      if (this._connectionHandler == null)
      {
         this._connectionHandler = new ConnectionTransitionHandler(this);
      }
      return this._connectionHandler;
   }

   public DependencyAnalyzer getDependencyAnalyzer()
   {
      if (this._analyzer == null)
      {
         this._analyzer = new DependencyAnalyzer(this);
      }
      return this._analyzer;
   }

   public void show()
   {
      // If a problem occurred while initializing the Import Handler, then don't allow a user
      // to continue since we can't instantiate certain objects
      if (this._importHandler == null || this._initialized == false) return;

      // Before we allow a user to continue, make sure they have adequate permissions to the
      // target folder
      if (_importHandler.isProjectRepository() == false)
      {
         try {
            checkTargetPermissions(_importHandler.getMetadataFactory(), this._parentFolder);
         }
         catch (Exception e)
         {
            MessageUtil.displayMessage(e.getLocalizedMessage(),
               RB.getStringResource("Common.Error.txt"), JOptionPane.ERROR_MESSAGE, -1);
            return;
         }
      }

      if (this.getDescription() == null)
      {
         this.setDescription(RB.getStringResource("ImportWizard.Desc.txt"));
      }

      super.show();
   }

   protected void checkTargetPermissions(MdFactory factory, Tree parentFolder)
                  throws MdException, RemoteException
   {
      // In the event of importing to a BIP service, the parent folder
      // is null.
      if (parentFolder != null)
      {
         ISecurity iSec = null;

         try {
            iSec = SecurityUtil.makeISecurityConnection(factory);

            boolean isAuthorized = SecurityUtil.isFolderWriteAuthorized(iSec, parentFolder.getId());
            if (isAuthorized == false)
            {
               throw new MdException(RB.getStringResource("Common.NoPermission.txt"));
            }
         }
         finally
         {
            // The security connection is closed even when authorization fails or throws; iSec may
            // still be null if opening it failed.
            SecurityUtil.closeISecurityConnection(factory, iSec);
         }
      }
   }
}
