package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.promotion.ExportHandler;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.MessageUtil;

import java.util.Map;

/**
 * ExportAnalyzer is responsible for running ExportHandler.setItemsToExport(),
 * and displays a progress bar to the user. If a problem occurs, an error (or
 * warning) message is displayed to the user.
 */
public class ExportAnalyzer extends ProgressBarLauncher {

	/**
	 * Instantiates a ExportAnalyzer.
	 * 
	 * @param wizard a reference to the Wizard
	 */
	public ExportAnalyzer(ExportWizardInterface wizard) {
		// The same export handler backs both the wizard and the progress launcher, so analysis
		// results land on the handler the later panels use.
		super(wizard, wizard.getExportHandler());
	}

	public String getMessage() {
		return RB.getStringResource("ExportAnalyzer.Message.txt");
	}

	public String getTitle() {
		return RB.getStringResource("ExportAnalyzer.TitleBar.txt");
	}

	protected String getMessagePrefix() {
		return "";
	}

	/**
	 * Returns false to keep the wizard on the current panel; true lets it advance. Relies on
	 * launch() having finished before the return code is read.
	 */
	public boolean analyze(Map selectedObjects) {
		//run runnable as separate thread
		launch(new AnalyzeRunnable(selectedObjects));

		//check for an error message
		String errorMessage = getReturnCode().getErrorMessage();

		// An exception message takes priority over the numeric code, so a failed analysis never
		// reaches the warning dialog.
		if (errorMessage != null) {
			MessageUtil.displayMessage(errorMessage, RB.getStringResource("ExportWizard.Error.txt"), 0, -1);
			return false;
		}

		int code = getReturnCode().getReturnCode();

		// 4 marks validation warnings, 8 marks errors
		if ((code & 4) > 0 || (code & 8) > 0) {
			int returnCode;
			int iconType;
			String message;
			String logFileName = (String) _wizard.getWizardData("LOGFILE");

			// Only a code of exactly 4 counts as warnings; any code with the 8 bit set, such as
			// 12, is shown as errors.
			if (code == 4) {
				iconType = 2;
				message = RB.getStringResource("ExportAnalyzer.ValidationWarnings.txt");
			} else {
				iconType = 0;
				message = RB.getStringResource("ExportAnalyzer.ValidationErrors.txt");
			}

			// The dialog points the user at the log file stored under "LOGFILE"; a result of 1
			// means the user chose not to go on.
			returnCode = VisualsUtil.showDetailsMessageDialog(logFileName, _wizard.getTitle(), iconType, message, 0);

			if (returnCode == 1) {
				return false;
			}
		}

		//all is well, continue to the next panel
		return true;
	}

	/**
	 * AnalyzeRunnable class is responsible for validating the export requirements.
	 */
	class AnalyzeRunnable implements Runnable {

		Map _selectedObjects;

		/**
		 * Instantiates an AnalyzeRunnable object
		 * 
		 * @param objects the Map of objects to export.
		 */
		public AnalyzeRunnable(Map objects) {
			_selectedObjects = objects;
		}

		/*
		 * Run ExportHandler's analyze objects method, and notify Swing
		 * of exceptions and custom error codes.
		 */
		public void run() {
			// The runnable writes into the launcher's shared return code object, which analyze()
			// reads after launch() returns.
			ProgressReturnCode rc = getReturnCode();

			try {
				//start analyze process of the objects the user has selected to export
				int returnCode = ((ExportHandler) _promotionHandler).setItemsToExport(_selectedObjects, true);

				// The code is stored both on the return code object, for analyze(), and under
				// "STATUS", for later panels.
				rc.setReturnCode(returnCode);

				//save the runnable's return code to the wizard data
				_wizard.replaceWizardData("STATUS", new Integer(returnCode));
			} catch (MdException e) {
				//make sure the metadata error is shown to the user
				rc.setErrorMessage(e.getMessage());
				// An MdException message is shown as is; other exceptions get a localized prefix.
				_log.debug("AnalyzeObjects", e);
			} catch (Exception e) {
				String msg = RB.getStringResource("ExportAnalyzer.ValidateError.txt") + e.getLocalizedMessage();

				if (_log.isErrorEnabled()) {
					_log.error(msg);
				}

				//display an error message for the user, and set the message
				rc.setErrorMessage(msg);
				_log.debug("AnalyzeObjects", e);
			} finally {
				//remove progress message from the screen
				displayMessage(null);
			}
		}
	}
}
