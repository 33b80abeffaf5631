package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.FolderInterface;
import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.promotion.ExportHandler;
import com.ralnoro.metadata.promotion.ImportHandler;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.PromotionUtil;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.services.ServiceException;
import com.ralnoro.text.Message;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.Workspace;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Wizard that exports the selected logical objects to a temporary package
 * and imports them into a target folder.
 */
public class PasteSpecialWizard extends AbstractPromotionWizard implements ExportWizardInterface,
                                                                          ImportWizardInterface{
    private FolderInterface _targetFolder;
    private SimpleLogicalObjectInterface [] _logicalObjects;
    private boolean _initialized = false;
    private String _tempReposID;

    private ExportHandler _exportHandler;
    private ImportHandler _importHandler;
    private ConnectionTransitionHandler _connectionHandler;

    private ImportFinishPanel _finishPanel;
    
    protected Map _targetIDMap;
    
    /**
     * Constructor.
     * @param availableTypes the available types
     * @param title the name for the dialog.
     */
    private PasteSpecialWizard(TypeInterface [] availableTypes,
                                     String title){
        // The superclass constructor is expected to set _title; a null title falls back to the
        // resource string before the dialog title is applied.
        super(availableTypes, title);

        if(title == null){
            _title = RB.getStringResource("PasteSpecialWizard.Title.txt");
        }
        
        setTitle(_title);
    }
    
    /**
     * Constructor.  
     * @param targetFolder the target folder for the paste operation.
     * @param logicalObjects the objects being pasted.
     * @param availableTypes the available types
     * @param title the name for the dialog.
     */
    public PasteSpecialWizard(FolderInterface targetFolder,
                              SimpleLogicalObjectInterface [] logicalObjects,
                              TypeInterface [] availableTypes,
                              String title ){
        // Panels are built only after the target folder and objects are stored, because
        // initializePanels reads both fields.
        this(availableTypes, title);

        _targetFolder = targetFolder;
        _logicalObjects = logicalObjects;
        initializePanels();
    }
    
    
    /**
     * Create the panels for the dialog.
     */
    protected void initializePanels(){
        Workspace workspace = Workspace.getWorkspace();
        MdFactory factory = Workspace.getMdFactory();
        
        try{
            // Create the handlers for export and import (promotion type 3).
            _exportHandler = new ExportHandler(factory, _logicalObjects,
                                               3,
                                               _availableTypes);
            // Each wizard gets its own temporary package file; cleanUp deletes it, so it does not
            // outlive the dialog.
            File packageFile = File.createTempFile("CopyPasteSpecial", ".spk");
            _exportHandler.setExportFile(packageFile);
            _exportHandler.setSessionContext(workspace.getSessionContext(), true);

            // Without a target folder no import handler or panels are created.
            if(_targetFolder == null) return;

            // The import side is built only when a target folder exists; otherwise no import
            // handler, log or panels are created and show() does nothing.
            _importHandler = new ImportHandler(factory, _targetFolder,
                                               3,
                                               _availableTypes);
            _importHandler.getPropertiesManager().setPromptForSubstitutions(true);
            _importHandler.setSessionContext(workspace.getSessionContext(), true);

            // Create the output log file.
            _log = Log.getInstance(PasteSpecialWizard.class.getName());
            String logFileName = _log.getLogFileName();
            addWizardData("LOGFILE", logFileName);
            if(_log.isInfoEnabled()){
                _log.info(RB.getStringResource("CopyPasteUtil.BeginSpecial.txt"));
            }
        }catch(ServiceException e){
            // On any failure the method returns before panels are added and _initialized stays
            // false, so show() will not display a partly built wizard. _log may still be null here
            // if the failure came before the log was obtained.
            String msg = e.getLocalizedMessage();
            if(_log != null && _log.isErrorEnabled()){
                _log.error(msg);
            }
            MessageUtil.displayServiceExceptionMessage(e);
            return;
        }catch(Exception e){
            String msg = e.getLocalizedMessage();
            if(_log != null && _log.isErrorEnabled()){
                _log.error(msg);
            }
            CopyPasteUtil.displayErrorDialogNoDetails(msg, JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // The tab names given here must match the names used in setupTransitions, since
        // transitions are looked up by panel name.
        PasteSpecialTreePanel treePanel = new PasteSpecialTreePanel(this,
                                                                   _targetFolder,
                                                                   _logicalObjects);

        addTab(treePanel.getPanelTitle(), "TreePanel", treePanel, false);
        // The connection and summary tabs are given freshly built panels; the local instances are
        // used only for their titles.
        ImportConnectionIntroPanel connectionPanel = new ImportConnectionIntroPanel(this);
        addTab(connectionPanel.getPanelTitle(),
               "ConnectionIntroPanel",
               new ImportConnectionIntroPanel(this), false);
        ImportSummaryPanel summaryPanel = new ImportSummaryPanel(this);
        addTab(summaryPanel.getPanelTitle(),
               "ImportSummary",
               new ImportSummaryPanel(this), false);
        ImportExecutePanel executePanel = new ImportExecutePanel(this);
        addTab(executePanel.getPanelTitle(),
               "ExecutePanel",
               executePanel, false);

        _finishPanel = new ImportFinishPanel(this);
        addTab(_finishPanel.getPanelTitle(), "FinishPanel", _finishPanel, true);

        // Transitions are added after every named panel has been registered.
        setupTransitions();
        _initialized = true;
    } 
    
    /** 
     * Setups the transitions between the various panels.
     * Transitions are done based on the panel names.
     */
    protected void setupTransitions(){
        // Each row is {from panel, action, to panel}. An empty target for NEXT on the tree panel
        // leaves it with no direct next page; FINISH skips the connection page and goes straight
        // to the summary.
        String [][] transitions = new String[][]{
            {"TreePanel", "NEXT", "" },
            {"TreePanel", "CONNECTIONS", "ConnectionIntroPanel"},
            {"TreePanel", "FINISH", "ImportSummary" },
            {"ImportSummary", "NEXT", "ExecutePanel" },
            {"ExecutePanel", "NEXT", "FinishPanel" },
        };
        _model.addTransitions(transitions);
    }  
    
    
    /**
     * Return the finish panel.
     * @return the panel used on the final page.
     */
    protected WAPanel getFinishPanel(){
        return _finishPanel;
    }
    
    /** 
     * Handles any cleanup required by the dialog.
     * Sub-classes should override to do processing and delegate down the 
     * inheritance chain.  
     * @param cancelling flag indicating that the process was cancelled by the user. 
     */
    protected void cleanUp(boolean cancelling){
        // The target ID map is taken only on a normal finish; after a cancel it keeps its earlier
        // value, which is null unless set before, so objectsWerePasted reports false.
        if(cancelling){
            _log.info(RB.getStringResource("PasteSpecialWizard.Cancel.Log.txt"));
        }else  if(_importHandler != null){
            _targetIDMap = _importHandler.getTargetObjectIDs();
        }    
        
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // _exportHandler is dereferenced here before its null check below, so cleanUp assumes the
        // export handler was created.
        File packageFile = _exportHandler.getExportFile();
        if(packageFile != null){
            packageFile.delete();
        }
        if(_exportHandler != null){
            _exportHandler.dispose();
        }
        if(_importHandler != null){
            _importHandler.dispose();
        }
        
        _connectionHandler = null;
        // Wizard data, including the LOGFILE entry, is cleared on every close, so a later run must
        // add it again.
        m_wizardData.clear();
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }  
    
    /**
     * Allow a different repository to be used on the import.
     * @param repositoryID the ID of the metadata repository being used for import.
     */
    public void changeRepositoryID(String repositoryID){
        if(repositoryID != null && _importHandler != null){
            _importHandler.changeRepositoryID(repositoryID);
        }
    }
    
    /**
     * Return the handler responsible for processing the objects to export.
     */
    public ExportHandler getExportHandler(){
        return _exportHandler;
    }
       
    /**
     * Returns the handler responsible for processing the objects to import.
     * This may be NULL at this point in the wizard.
     **/
    public ImportHandler getImportHandler(){
        return _importHandler;
    }    
    
    /**
     * Allows sub-classes to reuse an import handler from a previous dialog.
     * @param handler the previous import handler to reuse.
     */
    public void setImportHandler(ImportHandler handler){
        // A repository ID saved in _tempReposID is applied to the reused handler, so the handler
        // must be non-null when one is set.
        _importHandler = handler;
        if(_tempReposID != null){
            _importHandler.changeRepositoryID(_tempReposID);
        }        
    }    
    
    /**
     * Returns the mapping of the object IDs from the source metadata repository
     * to the IDs of the target objects in the target metadata repository.
     **/
    public Map getTargetObjectIDs(){
        return _targetIDMap;
    }

    /**
     * True only after a successful finish produced at least one mapped target ID.
     */
    public boolean objectsWerePasted(){
        return _targetIDMap != null && _targetIDMap.size() > 0;
    }
    
    /**
     * Return the handler responsible for processing the connection logic.
     * @return a handler for processing connection transitions for the dialog.  
     */
    public ConnectionTransitionHandler getConnectionHandler(){
        // Created lazily on first request and dropped in cleanUp, so a new handler is made after
        // the wizard closes.
        if(_connectionHandler  == null){
            _connectionHandler = new ConnectionTransitionHandler(this);
        }
        return _connectionHandler;
    }  
    
    /**
     * Display the wizard if it was initialized.
     */
    public void show(){
        // Both checks are needed: _exportHandler can be set even when a later step failed and left
        // the wizard uninitialized.
        if(_exportHandler != null && _initialized){
            if(getDescription() == null){
                setDescription(RB.getStringResource("PasteSpecialWizard.Desc.txt"));
            }

            super.show();
        }
    }
    
    /**
     * Helper method to display a message dialog with a details scrollable text area.
     *
     * @param status - status of the import process.  Either warning or error
     * @param fileToDisplay - file to display in the details area.
     *
     * @return - the result of the message dialog
     */
    protected static int showDetailsMessageDialog(int status, String fileToDisplay){
        String msg;
        int type;
        // Status 4 indicates warnings; anything else is treated as errors.
        if(status == 4){
            msg = RB.getStringResource("ImportWizard.WarningsBeforeImport.txt");
            type = JOptionPane.WARNING_MESSAGE;
        }else{
            msg = RB.getStringResource("ImportWizard.ErrorsBeforeImport.txt");
            type = JOptionPane.ERROR_MESSAGE;
        }

        // Make the details area
        WATextArea textArea = new WATextArea();
        textArea.setEditable(false);
        textArea.setAutoSelect(false);
        textArea.setMargin(new Insets(5,5,5,5));
        textArea.setBehavior(0);

        Font fnt = textArea.getFont();
        // A monospaced font keeps the columns of the log file aligned.
        fnt = new Font("Courier", fnt.getStyle(), fnt.getSize()) ;
        textArea.setFont(fnt);

        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setPreferredSize(new Dimension(375,300));

        try{
            if(fileToDisplay != null){
                String details = PromotionUtil.readFile(fileToDisplay);
                textArea.setText(details);
                // The caret goes to the end so the last lines, where the result is reported, are
                // visible first.
                textArea.setCaretPosition( details.length() );
            }
        }catch(IOException e){
            // just set the details area to a message saying the log couldn't be read
            textArea.setText(Message.format(RB.getResources(), "ImportWizard.ReadLogFileFail.txt", e.getMessage()));
        }

        // The return value is whatever option the user picked in the details dialog.
        return MessageUtil.displayDetailsMessage(msg,RB.getStringResource("PasteSpecialWizard.Title.txt"),type,
                                                 0,scrollPane);
    }
    
    /**
     * The dependency analyzer is not used with the PasteSpecialWizard.
     * @return null
     **/
    public DependencyAnalyzer getDependencyAnalyzer()
    {
      return null;
    }
}
