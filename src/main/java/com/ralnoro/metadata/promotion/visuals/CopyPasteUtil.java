package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.metadata.logical.FolderInterface;
import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.logical.UtilPlatformServices;
import com.ralnoro.metadata.promotion.ExportHandler;
import com.ralnoro.metadata.promotion.ImportHandler;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.MetadataFilterInterface;
import com.ralnoro.metadata.promotion.ObjectTypeFilter;
import com.ralnoro.metadata.promotion.PromotionUtil;
import com.ralnoro.metadata.promotion.PropertiesManager;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.promotion.SecurityUtil;
import com.ralnoro.text.Message;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.OpRequestUI;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.Workspace;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The CopyPasteUtil provides static convenience methods to copy logical objects 
 * and paste them to a destination folder.
 */
public class CopyPasteUtil {

    /**
     * Shared, static clipboard for the whole workspace; it holds the objects in the order they
     * were passed to copy, and every paste reads from it.
     */
    private static List _copyList = new ArrayList();
    private static List _copyListListeners = new ArrayList();
    /**
     * Null both before any paste and while a paste is starting; objectsWerePasted treats null and
     * empty alike.
     */
    private static Map _objectsImportedMap;
    /**
     * Set by runExport to the export logger's file and read by pasteInternal after the paste
     * returns, so the error dialog can show the log.
     */
    private static String _logFileName;

	/**
	 * Copy an array of <code>SimpleLogicalObjectInterface</code> 
	 * instances onto the invisible copy-paste clipboard.
	 *
	 */
    public static void copy(SimpleLogicalObjectInterface[] logicalObjects) {
        Workspace workspace = Workspace.getWorkspace();
        workspace.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Copying is all or nothing: if any one object fails the check, the clipboard keeps its
        // old contents and listeners are not notified.
        if (isCopyAllowed(logicalObjects)) {
            _copyList.clear();
            int length = logicalObjects.length;
            for (int i = 0; i < length; i++) {
                _copyList.add(logicalObjects[i]);
            }
            fireCopyListChanged();
        }
        // Not in a finally block, so an exception from the check or from a listener leaves the
        // wait cursor showing.
        workspace.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

	/**
	 * Returns a value that indicates whether all selected objects are allowed to be copied.
	 * 
	 * @param logicalObjects The <code>SimpleLogicalObjectInterface</code> instances that are to be 
	 * checked for copying.
	 * 
	 * @return <code>true</code> if all selected objects are folders or of a transportable type;
	 * otherwise, <code>false</code>.
	 
	 * @see #isPasteAllowed
	 */
    public static boolean isCopyAllowed(SimpleLogicalObjectInterface[] logicalObjects) {
        // An empty array passes, so copy of an empty array clears the clipboard and still fires a
        // change.
        int len = logicalObjects.length;
        for (int i = 0; i < len; i++) {
            SimpleLogicalObjectInterface item = logicalObjects[i];
            // Folders are always copyable; other objects need a transportable type.
            if( !(item instanceof FolderInterface) ) {
                TypeInterface type = item.getTypeInterface();
                if (!(type instanceof TransportableTypeInterface)) {
                    return false;
                }
            }
        }
        return true;
    }


	/**
	 * Clears the copy-paste clipboard of all the objects that were previously marked for copying via the <code>copy</code> method.
	 * 
	 * @see #copy
	 *
	 */
    public static void clearCopyList() {
        _copyList.clear();
        fireCopyListChanged();
    }

	/**
	 * Gets the list of logical objects currently on the copy-paste clipboard, which were previously
	 * marked for copying using the <code>copy</code> method.
	 * 
	 * @return The list of objects on the clipboard.
	 * 
	 * @see #copy
	 */
    public static List getCopyList() {
        // Callers get a read-only view backed by the live list, so later copy or clear calls show
        // through it.
        return Collections.unmodifiableList(_copyList);
    }

	/**
	 * Remove the given item if it is in the copy list.  Nothing happens
	 * if the item is not in the copy list.
	 * 
	 * @param logicalObject The logical object to be removed from the copy list.
	 * 
	 */
    public static void removeItemFromCopyList(SimpleLogicalObjectInterface logicalObject) {
        // Listeners fire only when something was actually removed.
        if (_copyList.contains(logicalObject)) {
            _copyList.remove(logicalObject);
            fireCopyListChanged();

        }
    }


	/**
	 * Add a <code>CopyListListener</code>.
	 * 
	 * @param lsnr the <code>CopyListListener</code> to add.
	 */
    public static void addCopyListListener(CopyListListener lsnr) {
        // Duplicate registrations are ignored, so each listener is told once per change.
        if (!_copyListListeners.contains(lsnr)) {
            _copyListListeners.add(lsnr);

        }
    }

	/**
	 * Remove a <code>CopyListListener</code>.
	 * 
	 * @param lsnr the <code>CopyListListener</code> to remove.
	 */
    public static void removeCopyListListener(CopyListListener lsnr) {
        if (_copyListListeners.contains(lsnr)) {
            _copyListListeners.remove(lsnr);

        }
    }


	/**
	 * Retrieve a Map containing the imported target objects from the last paste
	 * operation.
	 * 
	 * @return A Map containing the pasted objects from the last paste operation.
	 * 
	 * @see #pasteSpecial
         * @see #objectsWerePasted
	 */
    public static Map getObjectsPasted() {
        return _objectsImportedMap;
    }

        /**
         * Indicates whether or not any objects were pasted by the last paste operation.
         * 
         * @return a <code>boolean</code> that indicates whether any objects were pasted.
         * 
         */
        public static boolean objectsWerePasted() {
            // False both when no paste has run and when the last paste imported nothing.
            return (_objectsImportedMap != null && _objectsImportedMap.size() > 0);
        }


	/**
	 * Determines whether a paste operation is valid with respect to the currently copied
	 * logical objects on the clipboard. 
	 * 
	 * @return <code>true</code> if the clipboard holds objects to paste; otherwise, <code>false</code>.
	 * 
	 * @see #getCopyList
	 */
    public static boolean isPasteAllowed() {
        if (_copyList == null || _copyList.size() == 0) {
            return false;
        }
        else {
            return true;
        }
    }

	/**
	 * Pastes the logical objects that were previously marked for
	 * copying by calling the <code>CopyPasteUtil.copy</code> method.  This method processes a paste operation and 
	 * presents the user with a wizard interface through 
	 * which he or she selects certain options for processing the paste operation.
	 * 
	 * @param targetFolder The destination folder where the logical object(s) will be pasted.
	 *                                     
	 * @see #pasteSpecial(FolderInterface, TypeInterface[])  
	 * @see #copy
	 * @see #paste
	 */
     public static void pasteSpecial(FolderInterface targetFolder) {
         pasteSpecialInternal(targetFolder, null, null);
     }

	/**
	 * Pastes the logical objects that were previously marked for
	 * copying by calling the <code>CopyPasteUtil.copy</code> method.  This method processes a paste operation and 
	 * presents the user with a wizard interface through 
	 * which he or she selects certain options for processing the paste operation.
	 * 
	 * @param targetFolder The destination folder where the logical object(s) will be pasted.
	 *                                     
	 * @see #copy
	 * @see #paste
	 */
     public static void pasteSpecial(FolderInterface targetFolder, TypeInterface[] availableTypes) {
         pasteSpecialInternal(targetFolder, availableTypes, null);
     }

	/**
	 * Pastes the logical objects that were previously marked for
	 * copying by calling the <code>CopyPasteUtil.copy</code> method.  This method processes a paste operation and 
	 * presents the user with a wizard interface through 
	 * which he or she selects certain options for processing the paste operation.
	 * 
	 * @param targetFolder The destination folder where the logical object(s) will be pasted.
	 * @param reposID The ID of the target repository.
	 *                                     
	 * @see #pasteSpecial(FolderInterface, TypeInterface[])  
	 * @see #copy
	 * @see #paste
	 */
     public static void pasteSpecial(FolderInterface targetFolder, TypeInterface[] availableTypes, String reposID) {
         pasteSpecialInternal(targetFolder, availableTypes, reposID);
     }

     private static void pasteSpecialInternal(FolderInterface targetDestination, TypeInterface[] availableTypes,
                                              String reposID) {
         if (isPasteAllowed()) {
             // Cleared first so that a failed or cancelled paste never reports objects from an
             // earlier paste.
             _objectsImportedMap = null;

             // Taken as a snapshot, so the wizard works on a fixed array even if the clipboard
             // changes afterwards.
             SimpleLogicalObjectInterface[] selectedObjects = (SimpleLogicalObjectInterface[]) _copyList.toArray(new SimpleLogicalObjectInterface[0]);

             try {
                 Workspace.getWorkspace();
                 MdFactory factory = Workspace.getMdFactory();

                 // The folder write check is skipped when a repository ID is given.
                 if (reposID == null) {
                     //ensure the user has permission to write to the target folder
                     checkTargetPermissions(factory,
                                            targetDestination);
                 }
                 // Throws IllegalStateException when anything other than a folder is pasted into a
                 // root folder; the catch shows this as a plain error and no wizard opens.
                 importObjectsIntoRootCheck(targetDestination,
                                            selectedObjects);
             }
             catch (Exception e) {
                 String msg = e.getLocalizedMessage();

                 // Status 0 is not 4, so the dialog is titled and typed as an error.
                 displayErrorDialogNoDetails(msg, 0);
                 return;
             }

             PasteSpecialWizard wizard = new PasteSpecialWizard(targetDestination, selectedObjects, availableTypes,
                                                                RB.getStringResource("PasteSpecialWizard.Title.txt"));

             // The repository is switched before show, so the wizard's import runs against that
             // repository.
             if (reposID != null) {
                 wizard.changeRepositoryID(reposID);
             }

             wizard.show();

             // Read after show returns, so the wizard is expected to be modal and finished by
             // then.
             _objectsImportedMap = wizard.getTargetObjectIDs();

         }
     }


	/**
	 * Pastes the logical objects that were previously marked for
	 * copying by calling the <code>CopyPasteUtil.copy</code> method.
	 * 
	 * @param targetFolder
	 *            The destination folder.
	 *            
	 * @see #paste(FolderInterface, TypeInterface[])  
	 * @see #pasteSpecial                             
         * @see #copy
	 */
    public static void paste(FolderInterface targetFolder) {
        pasteInternal(targetFolder, null, null);
    }


	/**
	 * Pastes the logical objects that were previously marked for
	 * copying by calling the <code>CopyPasteUtil.copy</code> method.
	 * 
	 * @param targetFolder
	 *            The destination folder.
	 *            
	 * @see #pasteSpecial                             
	 * @see #copy
	 */
    public static void paste(FolderInterface targetFolder, TypeInterface[] availableTypes) {
        pasteInternal(targetFolder, availableTypes, null);
    }

	/**
	 * Pastes the logical objects that were previously marked for
	 * copying by calling the <code>CopyPasteUtil.copy</code> method.  This method processes a paste operation
	 * to the specified repository ID.
	 * 
	 * @param targetFolder
	 *            The destination folder.
	 *            
	 * @param reposID
	 * 		      The ID of the target repository, or null.
	 *            
	 * @see #paste(FolderInterface, TypeInterface[])  
	 * @see #pasteSpecial                             
	 * @see #copy
	 */
    public static void paste(FolderInterface targetFolder, TypeInterface[] availableTypes, String reposID) {
        pasteInternal(targetFolder, availableTypes, reposID);
    }

    private static void pasteInternal(FolderInterface targetDestination, TypeInterface[] availableTypes,
                                      String reposID) {
        if (isPasteAllowed()) {
            _objectsImportedMap = null;

            String message;
            // A root target has no folder name to use in the progress text, so a generic message
            // is shown.
            if( isRootFolder(targetDestination) ) {
                message = RB.getStringResource("CopyPasteUtil.CopyingObjects.txt");
            }
            else {
                message = Message.format(RB.getResources(), "CopyPasteUtil.ProgressCopyToFolder.txt",
                                         targetDestination.getName());
            }

            final Workspace workspace = Workspace.getWorkspace();
            OpRequestUI request = new OpRequestUI(workspace, message,
                                                  RB.getStringResource("CopyPasteUtil.ProgressCopyTitle.txt"));
            request.setMessagePreferredSize(new Dimension(250, 20));
            // The progress and cancel dialog appears only when the paste takes longer than 1000
            // ms.
            request.setDelayBeforeProgressCancelDialog(1000);
            
            // The holder carries results back from the background runnable; the fields of this
            // method can't be assigned from inside it.
            final ReturnCode rc = new ReturnCode();
            
            Runnable pasteRunnable = new Runnable() { 
                public void run() { 
                    runPaste(workspace, targetDestination, availableTypes, reposID, rc); 
                } 
            }; 
            
            request.execute(pasteRunnable);


            // rc is read right after execute, so the code relies on execute returning only once
            // runPaste has finished.
            String error = rc.getErrorMessage();
            if( error != null ) {
                // Details are shown only when a log exists to read, meaning export got as far as
                // creating a package file.
                if( rc.getDisplayDetails() ) {
                    displayErrorDialog(error, rc.getReturnCode(), _logFileName);
                }
                else {
                    displayErrorDialogNoDetails(error, rc.getReturnCode());
                }
            }
        }
    }


    /**
     * Verifies that the user has permission to write to the given target folder.  If not, 
     * then the method will throw an MdException saying there is no permission.
     */
    protected static void checkTargetPermissions(MdFactory factory, FolderInterface target) throws MdException,
                                                                                                RemoteException {
        if (target != null && !target.isRoot()) {
            ISecurity iSec = null;
            try {
                iSec = SecurityUtil.makeISecurityConnection(factory);
                boolean isAuthorized = SecurityUtil.isFolderWriteAuthorized(iSec, target.getID());
                if (!isAuthorized) throw new MdException(RB.getStringResource("Common.NoPermission.txt"));
            }
            finally {
                SecurityUtil.closeISecurityConnection(factory, iSec);
            }
        }
    }

    /**
     * Runs on a background thread. Does not interact with the UI.
     */
    private static void runPaste(Workspace workspace, FolderInterface targetDestination,
                                 TypeInterface[] availableTypes, String reposID, ReturnCode rc) {
        File packageFile = null;
        // Reset so that a failure before export starts doesn't show an older paste's log.
        _logFileName = null;

        try {
            MdFactory factory = Workspace.getMdFactory();

            if (reposID == null) {
                //ensure the user has permission to write to the target folder
                checkTargetPermissions(factory, targetDestination);
            }

            // The clipboard is read again here, on the background thread, so this runs on whatever
            // it holds when the runnable starts.
            SimpleLogicalObjectInterface[] selectedObjects =
                (SimpleLogicalObjectInterface[])_copyList.toArray(new SimpleLogicalObjectInterface[0]);

            importObjectsIntoRootCheck(targetDestination, selectedObjects);

            // The package is a temporary .spk file; export writes it, import reads it, and the
            // finally block deletes it on every path.
            packageFile = File.createTempFile("CopyPaste", ".spk");
            Map exportedObjects = runExport(factory, selectedObjects, availableTypes, packageFile, rc);

            // When nothing was exported, import is skipped and the return code is left as export
            // set it.
            if (exportedObjects != null && exportedObjects.size() > 0) {
                runImport(factory, targetDestination, availableTypes, packageFile, reposID, rc);
            }

            String message = null;
            int returnCode = rc.getReturnCode();
            // Bit 8 marks errors and bit 4 warnings; errors take precedence, so a code of 12
            // reports errors.
            if( (returnCode & 8) > 0 ) {
                message = RB.getStringResource("CopyPasteUtil.ErrorsOccurred.txt");
            }
            else if( (returnCode & 4) > 0 ) {
                message = RB.getStringResource("CopyPasteUtil.WarningsOccurred.txt");
            }

            if( message != null ) {
                rc.setErrorMessage(message);
                rc.setDisplayDetails(true);
            }
        }
        catch (Exception e) {
            // Falls back to toString because some exceptions carry no message.
            String message = (e.getMessage() == null) ? e.toString() : e.getMessage();
            rc.setErrorMessage(message);
            rc.setReturnCode(8);
            // With no package file the failure came before export, so no log exists to show.
            rc.setDisplayDetails(packageFile != null);
        }
        finally {
            if (packageFile != null) {
                packageFile.delete();
            }
        }
    }

    /**
     * Runs on a background thread. Does not interact with the UI.
     */
    private static Map runExport(MdFactory factory, SimpleLogicalObjectInterface[] selectedObjects,
                                 TypeInterface[] availableTypes, File packageFile, final ReturnCode rc) throws Exception  {

        ExportHandler exportHandler = new ExportHandler(factory, selectedObjects, 2,
                                                        availableTypes);

        PropertiesManager propManager = exportHandler.getPropertiesManager();
        propManager.setProcessLocalizableProperties(false, false);
        propManager.setProcessSubstitutionProperties(false, false);
        exportHandler.setExportFile(packageFile);
        
        // A local copy collects bits and is written back in finally, so rc is updated even when
        // the method throws.
        int returnCode = rc.getReturnCode();
        // Recorded before the export runs, so the log can still be shown if the export fails.
        _logFileName = exportHandler.getLogger().getLogFileName();

        try {
            exportHandler.setSessionContext(UtilPlatformServices.getSessionContext(), true);

            Log log = exportHandler.getLogger();
            log.info(RB.getStringResource("CopyPasteUtil.Begin.txt"));

            // With a null type list the filter is expected to leave every type in; empty folders
            // are kept so that copied folder trees keep their structure.
            ObjectTypeFilter filter = new ObjectTypeFilter(null);
            filter.setIncludeEmptyFolders(true);

            MetadataFilterInterface[] filters = new MetadataFilterInterface[] { filter };

            exportHandler.loadObjectsToExport(selectedObjects, filters, false, false);
            exportHandler.runExport();

            // The export items are copied into an insertion-ordered map, so the result does not
            // change if the handler is disposed later.
            Map items = new LinkedHashMap(exportHandler.getExportItems());
            return items;
        }
        catch( Exception e ) {
            // The error bit is set before rethrowing so that finally logs the error summary and
            // stores 8 in rc.
            returnCode |= 8;
            String message = (e.getMessage() == null) ? e.toString() : e.getMessage();
            Log log = exportHandler.getLogger();
            log.error(Message.format(RB.getResources(), "CopyPasteUtil.CopyError.txt", message));
            throw e;
        }
        finally {
            Log log = exportHandler.getLogger();
            if( log.isInfoEnabled() ) {
                // when errors are in the log, the log will be displayed. 
                if( (returnCode & 8) > 0 ) {
                    log.info(RB.getStringResource("CopyPasteUtil.ExportError.txt"));
                }
                else if( (returnCode & 4) > 0 ) {
                    log.info(RB.getStringResource("CopyPasteUtil.ExportWarning.txt"));
                }
                else {
                    log.info(RB.getStringResource("CopyPasteUtil.ExportSuccess.txt"));
                }
            }

            // The handler is always disposed, and rc is updated, even when the export throws.
            exportHandler.dispose();
            rc.setReturnCode(returnCode);
        }
    }

    /**
     * Runs on a background thread. Does not interact with the UI.
     */
    private static void runImport(MdFactory factory, FolderInterface targetDestination,
                                  TypeInterface[] availableTypes, File packageFile,
                                  String reposID, final ReturnCode rc) throws Exception {
        
        ImportHandler importHandler =
            new ImportHandler(factory, targetDestination, 2, availableTypes);

        PropertiesManager propManager = importHandler.getPropertiesManager();
        propManager.setProcessLocalizableProperties(false, false);
        propManager.setProcessSubstitutionProperties(false, false);

        if (reposID != null) {
            importHandler.changeRepositoryID(reposID);
        }

        int returnCode = rc.getReturnCode();

        try {
            importHandler.setSessionContext(UtilPlatformServices.getSessionContext(), true);
            importHandler.loadExportPackage(packageFile);
            // Security metadata is not imported into a project repository; other targets do import
            // it.
            if (importHandler.isProjectRepository()) {
                importHandler.importSecurityMetadata(false);
            }
            else {
                importHandler.importSecurityMetadata(true);
            }
            importHandler.loadObjectsToImport(false);

            // Analysis and import results are ORed into the code, so a warning from either step is
            // kept.
            returnCode |= importHandler.fireAnalyzeObjects();
            returnCode |= importHandler.runImport(1);
        }
        catch( Exception e ) {
            returnCode |= 8;
            String message = (e.getMessage() == null) ? e.toString() : e.getMessage();
            Log log = importHandler.getLogger();
            if( isRootFolder(targetDestination) ) {
                log.error(Message.format(RB.getResources(), "CopyPasteUtil.PasteErrorRepos.txt", message));
            }
            else {
                log.error(Message.format(RB.getResources(), "CopyPasteUtil.PasteError.txt",
                                          targetDestination.getName(), message));
            }
            throw e;
        }
        finally {
            Log log = importHandler.getLogger();
            if( log.isInfoEnabled() ) {
                // when errors are in the log, the log will be displayed. 
                if( (returnCode & 8) > 0 ) {
                    log.info(RB.getStringResource("CopyPasteUtil.ImportError.txt"));
                }
                else if( (returnCode & 4) > 0 ) {
                    log.info(RB.getStringResource("CopyPasteUtil.ImportWarning.txt"));
                }
                else {
                    log.info(RB.getStringResource("CopyPasteUtil.ImportSuccess.txt"));
                }
            }

            // Set in finally, so after a failed import this holds whatever the handler mapped
            // before it failed.
            _objectsImportedMap = importHandler.getTargetObjectIDs();

            importHandler.dispose();

            rc.setReturnCode(returnCode);
        }
    }

    private static void fireCopyListChanged() {
        // The list is iterated by index, so a listener that adds another listener during the
        // callback also gets this call.
        for (int i = 0; i < _copyListListeners.size(); i++) {
            ((CopyListListener)_copyListListeners.get(i)).copyListChanged();
        }
    }


    // Note: Calls dispatched to the event-dispatching thread
    protected static void displayErrorDialog(String message, final int status, final String fileName) {
        // The dialog parts are built on the calling thread, which may be the background thread,
        // and only the show step is sent to the event thread.
        final WATextArea textArea = new WATextArea();
        textArea.setEditable(false);
        textArea.setAutoSelect(false);
        textArea.setMargin(new Insets(5, 5, 5, 5));
        textArea.setBehavior(0);
        Font fnt = textArea.getFont();
        fnt = new Font("Courier", fnt.getStyle(), fnt.getSize());
        textArea.setFont(fnt);

       final JScrollPane scrollPane = new JScrollPane(textArea);
       scrollPane.setPreferredSize(new Dimension(375, 300));

        try {
            if (fileName != null) {
                String details = PromotionUtil.readFile(fileName);
                textArea.setText(details);
                // The caret goes to the end of the log so the last entries, where errors are
                // summarised, are in view.
                textArea.setCaretPosition(details.length());
            }
        }
        catch (IOException e) {
            textArea.setText(Message.format(RB.getResources(), "CopyPasteUtil.ReadLogFileFail.txt",
                                            e.getMessage()));
        }
        final String message_fin = message;

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Only status 4 counts as a warning; every other code, 0 included, is shown as an
                // error.
                String title = (status == 4) ?
                    RB.getStringResource("Common.Warning.txt") : RB.getStringResource("Common.Error.txt");
                int type = (status == 4) ?
                    2 : 0;
                MessageUtil.displayDetailsMessage(message_fin, title, type, -1, scrollPane);
            }
        });
    }

    // Note: Calls dispatched to the event-dispatching thread
    protected static void displayErrorDialogNoDetails(String message, final int status) {
        final String message_fin = message;

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String title = (status == 4) ?
                    RB.getStringResource("Common.Warning.txt") : RB.getStringResource("Common.Error.txt");
                int type = (status == 4) ?
                    2 : 0;
                MessageUtil.displayMessage(message_fin, title, type, -1);
            }
        });
    }

    protected static void importObjectsIntoRootCheck(SimpleLogicalObjectInterface targetDestination,
                                                     SimpleLogicalObjectInterface[] selectedObjects) 
    throws IllegalStateException {
        // Only folders may be placed directly under a root folder, so any other object stops the
        // whole paste.
        if (isRootFolder(targetDestination)) {
            int len = selectedObjects.length;
            for (int i = 0; i < len; i++) {
                SimpleLogicalObjectInterface logicalObject = selectedObjects[i];
                if (!(logicalObject instanceof FolderInterface)) {
                    throw new IllegalStateException(RB.getStringResource("CopyPasteUtil.ObjectsUnderRoot.txt"));
                }
            }
        }
    }

    /**
     * A target that is not a FolderInterface is never treated as root.
     */
    private static boolean isRootFolder(SimpleLogicalObjectInterface targetFolder) {
        if( targetFolder instanceof FolderInterface ) {
            return ((FolderInterface)targetFolder).isRoot();
        }

        return false;
    }

}
