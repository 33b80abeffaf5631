package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.FolderInterface;
import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.promotion.AbstractExportListener;
import com.ralnoro.metadata.promotion.AbstractImportListener;
import com.ralnoro.metadata.promotion.ExportHandler;
import com.ralnoro.metadata.promotion.ExportOperationInterface;
import com.ralnoro.metadata.promotion.ImportHandler;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.MessageListener;
import com.ralnoro.metadata.promotion.StatusListener;
import com.ralnoro.text.Message;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.OpRequestUI;

import java.awt.Dimension;
import java.io.File;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * This class is where the paste special copy process actually occurs. Also, we register as a MessageListener on the
 * objects that transport listeners that have registered for general messages.
 **/
public class PasteSpecialProcessor implements MessageListener {
	private static final String BEGIN_HTML_TAG = "<html>";
	private static final String END_HTML_TAG = "</html>";
	private static final String BREAK_TAG = "<br>";
	private static final String EMPTY_STRING = "";
	private Log _log;
	private OpRequestUI _request; // Progress monitor dialog
	private PasteSpecialWizard _wizard;
	private FolderInterface _targetFolder; // The folder that the items will be copied into
	private ExportHandler _exportHandler; // Export handler used for the copy operation
	private ImportHandler _importHandler; // Import handler used for the paste operation
	private String _statusMessage;
	private String _errorMessage; // A fatal error occurred
	/**
	 * Bit 4 marks warnings and bit 8 errors; startPaste reads both after the copy runs.
	 */
	private int _returnCode = 0; // Return code from the ExportHandler

	/**
	 * Private constructor.
	 * 
	 * @param wizard
	 *            the PasteSpecialWizard that started the copy operation
	 **/
	private PasteSpecialProcessor(PasteSpecialWizard wizard) {
		_wizard = wizard;
		_log = Log.getInstance(PasteSpecialProcessor.class.getName());
		_request = new OpRequestUI(_wizard, RB.getStringResource("CopyPasteUtil.ProgressCopyTitle.txt"), _wizard.getTitle());
	}

	/**
	 * Constructor that allows for begin the copy paste operations.
	 * 
	 * @param wizard
	 *            the PasteSpecialWizard that started the copy operation
	 * @param targetFolder
	 *            the target folder that the items selected for copy are associated with
	 */
	public PasteSpecialProcessor(PasteSpecialWizard wizard, FolderInterface targetFolder) {
		this(wizard);
		_targetFolder = targetFolder;
	}

	/**
	 * Reset the message label.
	 **/
	private void resetMessage() {
		_request.setMessage(EMPTY_STRING);
	}

	/**
	 * Display a message in the progress monitor dialog.
	 * 
	 * @param message
	 *            the message to show
	 */
	public void displayMessage(String message) {
		displayMessage(message, true);
	}

	/**
	 * Display a message in the progress monitor dialog.
	 * 
	 * @param message
	 *            the message to show
	 * @param append
	 *            if true then append the message to the existing message otherwise set it.
	 **/
	public void displayMessage(String message, boolean append) {
		if (append) {
			// Appending does not store the result, so the second line is replaced by each later
			// append while the first line stays as the last non-appended message.
			String msg = (_statusMessage == null) ? EMPTY_STRING : _statusMessage;
			_request.setMessage(convertMessageToHTML(msg, message));
		} else {
			_statusMessage = message;
			_request.setMessage(convertMessageToHTML(message, null));
		}

	}

	/**
	 * Start running the copy operations.
	 * 
	 * @param exportMap
	 *            the map of metadata types to the items that need to be copy
	 * 
	 * @return true if the copy paste operations completed successfully
	 */
	public boolean startPaste(Map exportMap) {
		// Resets the error and return code so results from an earlier run on this processor do not
		// leak into this one.
		initialize();
		// The fatal error and return code are read right after execute, so they must already be
		// set by the runnable when it returns.
		_request.execute(new CopyRunnable(exportMap));

		if (_errorMessage != null) {
			MessageUtil.displayMessage(_errorMessage, RB.getStringResource("PasteSpecialWizard.Error.txt"),
					JOptionPane.ERROR_MESSAGE, -1);
			return false;
		}

		// Either bit triggers the dialog; for example a code of 12 has both bits and is shown as
		// errors because it is not exactly 4.
		if (((_returnCode & 4) > 0) || ((_returnCode & 8) > 0)) {
			// Some warnings or errors occurred show them to the user
			String fileName = (String)_wizard.getWizardData("LOGFILE");
			int messageType;
			String messageText;

			// Only exactly 4 counts as warnings-only; any other value with bit 4 or 8 set is
			// reported as errors.
			if (_returnCode == 4) {
				messageType = JOptionPane.WARNING_MESSAGE;
				messageText = RB.getStringResource("CopyPasteUtil.WarningsBeforeImport.txt");
			}

			else {
				messageType = JOptionPane.ERROR_MESSAGE;
				messageText = RB.getStringResource("CopyPasteUtil.ErrorsBeforeImport.txt");
			}

			// Stop here if the user chooses not to continue
			if (VisualsUtil.showDetailsMessageDialog(fileName, _wizard.getTitle(), messageType, messageText,
					0) == 1) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Perform any general initializations.
	 **/
	private void initialize() {
		_log.info(RB.getStringResource("CopyPasteUtil.Start.txt"));
		_errorMessage = null;
		_returnCode = 0;

		_request.setMessage(RB.getStringResource("CopyPasteUtil.ProgressCopyTitle.txt"));
		// A zero delay makes the progress dialog appear at once.
		_request.setDelayBeforeProgressCancelDialog(0);
		_request.setProgressShownOnStatusBar(false);
		_request.setMessagePreferredSize(new Dimension(340, 30));
	}

	/**
	 * Convert any message to HTML in order to be displayed correctly in the progress utility.
	 * 
	 * @param message1
	 *            the first line of the message
	 * @param message2
	 *            the optional second line of the message
	 */
	private String convertMessageToHTML(String message1, String message2) {
		// Message1 is appended even when null, giving the text "null"; the break tag is always
		// written, so a single line still ends with a break.
		StringBuffer sb = new StringBuffer();
		sb.append(BEGIN_HTML_TAG);
		sb.append(message1);
		sb.append(BREAK_TAG);

		if (message2 != null) {
			sb.append(message2);
		}

		sb.append(END_HTML_TAG);

		return sb.toString();
	}

	/**
	 * Store the fatal error message so that it can be displayed to the user.
	 * 
	 * @param msg
	 *            the error message
	 **/
	private void setFatalError(String msg) {
		_errorMessage = msg;

	}

	/**
	 * Add or remove the listeners from the export or import handler.
	 * 
	 * @param add
	 *            true if we need to add the listeners
	 * @param promotionType
	 *            0 to use the export handler, 1 to use the import handler
	 */
	public void addRemoveMessageListeners(boolean add, int promotionType) {
		// A handler not yet obtained leaves types null, so calling this before the export or
		// import starts does nothing.
		Map types = null;

		// Get the import or export handlers types
		if (promotionType == 0) {
			types = (_exportHandler == null) ? null : _exportHandler.getTypes();
		} else if (promotionType == 1) {
			types = (_importHandler == null) ? null : _importHandler.getTypes();
		}

		if (types != null) {
			Iterator iter = types.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				TransportableTypeInterface pt = (TransportableTypeInterface)entry.getValue();

				// Any type other than 0 falls into the import branch here, though the types lookup
				// only ran for 0 or 1.
				if (promotionType == 0) {
					Object obj = pt.getExportListener();

					if (obj instanceof AbstractExportListener) {
						AbstractExportListener listener = (AbstractExportListener)obj;

						if (add) {
							listener.addMessageListener(this);
						} else {
							listener.removeMessageListener(this);
						}
					}
				} else {
					Object obj = pt.getImportListener();

					if (obj instanceof AbstractImportListener) {
						AbstractImportListener listener = (AbstractImportListener)obj;

						if (add) {
							listener.addMessageListener(this);
						} else {
							listener.removeMessageListener(this);
						}
					}
				}
			}
		}
	}

	/**
	 * The Runnable that does the copy paste operations.
	 **/
	class CopyRunnable implements Runnable, StatusListener {
		Map _exportMap; // The map of metadata types to the items associated with the type

		public CopyRunnable(Map exportMap) {
			_exportMap = exportMap;
		}

		/**
		 * Any exception from export or import becomes the fatal error shown by startPaste; STATUS
		 * is written only when both stages finish.
		 */
		public void run() {
			// Wrap this is a try/catch block in order to to filter any unhandled exceptions
			// (i.e. RuntimeException i.e. NullPointer)
			try {
				runExport();
				initializeImport();

				// Add the status object indicating what kind of status was returned from the copy operations to
				// the wizard data
				_wizard.replaceWizardData("STATUS", new Integer(_returnCode));
			} catch (Exception e) {
				String msg = Message.format(RB.getResources(), "CopyPasteUtil.ErrorPlus.txt",
						(e.getMessage() == null) ? e.toString() : e.getMessage());

				if (_log.isErrorEnabled()) {
					_log.error(msg);
				}

				setFatalError(msg);
				_log.debug("Paste Special", e);
			}
		}

		/**
		 * Extract the items from the server.
		 * 
		 * @exception Exception
		 *                if an unhandled exception is encountered
		 */
		public void runExport() throws Exception {
			try {
				// If this returns null, the finally block throws a NullPointerException on
				// removeStatusListener, hiding the first failure.
				_exportHandler = _wizard.getExportHandler();
				addRemoveMessageListeners(true, 0);

				_exportHandler.addStatusListener(this);
				_returnCode |= _exportHandler.setItemsToExport(_exportMap, true);
				_returnCode |= _exportHandler.runExport();

			} catch (Exception e) {
				throw e;
			} finally {
				// Listeners are removed even on failure so a later paste does not receive messages
				// twice through this processor.
				addRemoveMessageListeners(false, 0);
				_exportHandler.removeStatusListener(this);
				PasteSpecialProcessor.this.resetMessage();
			}
		}

		/**
		 * This method will prepare the export package as the source for the import operation.
		 * 
		 * @exception Exception
		 *                if an unhandled exception is encountered
		 */
		public void initializeImport() throws Exception {
			try {
				// Prepare the import
				PasteSpecialProcessor.this.displayMessage(RB.getStringResource("CopyPasteUtil.AnalyzeDepend.txt"), false);

				// The export output package is the import source, so the import cannot begin until
				// runExport has completed.
				File packageFile = _exportHandler.getExportFile(); // Get the source package of the export operation

				// Prepare the import operation
				_importHandler = _wizard.getImportHandler();

				if (_importHandler == null) {
					throw new IllegalStateException("Import operation is not initialized");
				}

				_returnCode |= _importHandler.loadExportPackage(packageFile);

				// Project repositories skip authorization metadata; other repositories import it.
				if (_importHandler.isProjectRepository()) {
					_importHandler.importSecurityMetadata(false);	// Don't import authorization information
				} else {
					_importHandler.importSecurityMetadata(true);	// Import authorization information
				}

				// Message listeners go on only after types are loaded from the package, because
				// the handler's types supply the listeners.
				addRemoveMessageListeners(true, 1);
				_importHandler.loadObjectsToImport(false);

				// Load the objects that are found in the export package
				_returnCode |= _importHandler.fireAnalyzeObjects();
			} catch (Exception e) {
				String message = (e.getMessage() == null) ? e.toString() : e.getMessage();
				// Errors go to the import log when the handler exists, so they appear with the
				// import's own messages.
				Log log = (_importHandler == null) ? _log : _importHandler.getLogger();

				if (_targetFolder != null) {
					log.error(Message.format(RB.getResources(), "CopyPasteUtil.PasteError.txt", _targetFolder.getName(), message));
				} else {
					log.error(Message.format(RB.getResources(), "CopyPasteUtil.PasteErrorRepos.txt", message));
				}

				throw e;
			} finally {
				addRemoveMessageListeners(false, 1);
				PasteSpecialProcessor.this.resetMessage();
			}
		}

		/**
		 * The StatusListener interface that we register with of a call back point for various phases of the export
		 * operation in case we want to display a different set of messages depending on where we are in the export
		 * process. We want to display different messages based on whether we are exporting metadata or content (i.e.
		 * the physical data associated with tables).
		 * 
		 * @param status
		 *            the status of the export operation
		 **/
		public void updateStatus(int status) {
			// Other status values leave the current message unchanged.
			switch (status) {
				case ExportOperationInterface.STATUS_EXPORTING_METADATA:
					PasteSpecialProcessor.this.displayMessage(RB.getStringResource("CopyPasteUtil.CopyMetadata.txt"), false);

					break;
				case ExportOperationInterface.STATUS_EXPORTING_CONTENT:
					PasteSpecialProcessor.this.displayMessage(RB.getStringResource("CopyPasteUtil.CopyContent.txt"), false);

					break;
			}
		}
	}
}
