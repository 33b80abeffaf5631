package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.promotion.ExportHandler;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.MetadataPromotionException;
import com.ralnoro.services.TransportException;
import com.ralnoro.text.Message;

import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * ExportExecutePanel is responsible for displaying information related
 * to the the user about the export process.
 */
public class ExportExecutePanel extends AbstractExecutePanel {
	public static final String PANEL_NAME = "ExecutePanel";
	/**
	 * The title is resolved once at class load, so later changes to the resource bundle do not
	 * affect it.
	 */
	public static final String PANEL_TITLE = RB.getStringResource("ExportExecutePanel.Title.txt");

	/**
	 * Instantiates the ExportExecutePanel.
	 * 
	 * @param wizard a reference to the ExportWizard
	 */
	public ExportExecutePanel(ExportWizardInterface wizard) {
		super(wizard, wizard.getExportHandler());
		initialize();
		layoutWidgets();
	}

	/**
	 * Sets panel description and initializes widgets.
	 */
	public void initialize() {
		//set help topic
		setHelpTopic("exportexecutepanel");

		//set the description heading text
		setDescription(RB.getStringResource("ExportExecutePanel.Desc.txt"));

		//initialize super class's widgets
		super.initialize();

		//set label for the progress bar
		_executionLabel.setText(RB.getStringResource("ExportExecutePanel.Exporting.txt"));
	}

	/**
	 * Returns true to indicate that it is valid to move on to FinishPanel.
	 */
	public boolean doDataExchange(boolean bSaveToModel) {
		// The export starts only when the panel is entered (bSaveToModel false), not when leaving
		// it, so it runs once per visit.
		if (!bSaveToModel) {
			runExport();
		}

		// This panel always returns true; the outcome of the export is passed
		// on to the FinishPanel.
		return true;
	}

	/**
	 * Executes ExportHandler's export method.
	 * Registers the ExportExecutePanel as a listener for the metadata
	 * status and messages, and starts a ExportThread. The ExportThread will
	 * invoke ExportHandler's export method and then interact with the user
	 * with the returned return code.
	 */
	public void runExport() {
		//the export panel will want to know about status messages (to know
		//if the user has cancelled) as well as debug messages to display the
		//messages on the screen
		_operation.addStatusListener(this);
		// Listeners are registered before the thread starts so no status or cancel message from
		// the export is missed.
		addMessageListeners();

		//create an ExportThread thread, then starting that thread will cause
		//the ExportHandler export method to get run
		ExportThread thread = new ExportThread();
		thread.start();
	}

	//private classes ----------------------------------

	/*
	 * The ExportThread is responsible for launching the export process,
	 * understanding the returned return codes from the ExportHandler, and
	 * notifying the user as to what they need to know. Once all of this
	 * has been done, it calls ExportExecutePanel.proceedToFinish(), passing
	 * that class a returned return code based on the return code from
	 * ExportHandler, indicating if wizard has been completed successfully,
	 * with warnings, or with errors
	 */
	class ExportThread extends Thread {
		Log _log; //local log object, used for debug purposes
		/**
		 * Bits are OR-ed in: 8 marks an error, 4 a warning, so an error from a catch block is
		 * never cleared by a later result.
		 */
		private int _rc = 0; //keeps track of the return code

		public ExportThread() {
			_log = _operation.getLogger();
		}

		/**
		 * Invokes launchExport. Tries to gracefully handle any errors that
		 * may occur during export, setting error or warning return codes
		 * based on the errors. Finally proceeds to the FinishPanel passing
		 * that class the previously calculated return code.
		 */
		public void run() {
			//run this code on the event dispatch thread
			SwingUtilities.invokeLater(new Runnable() {
				// Swing components must be touched only on the event dispatch thread; this queues
				// the button and timer work there while the export runs on this thread.
				public void run() {
					//disable BACK, NEXT, FINISH and CANCEL buttons
					disableButtons();

					//start elapsed time counter
					startTimer();
				}
			});

			//go and do the export
			launchExport();

			//run this code on the event dispatch thread
			SwingUtilities.invokeLater(new Runnable() {
				// Queued after the export, so the finish panel always receives the final _rc,
				// including error bits set in the catch blocks.
				public void run() {
					//stop the timer counter
					stopTimer();

					//display the FinishPanel by ending the wizard...pass the return
					//code that the process received to the finish panel.
					proceedToFinish(_rc);
				}
			});
		}

		/**
		 * Runs the export method; 8 in the return code marks an error,
		 * 4 a warning.
		 */
		public void launchExport() {
			String msg;

			try {
				// The handler's own result is merged, so a handler warning (4) survives alongside
				// any error bit.
				_rc |= ((ExportHandler) _operation).runExport();
			} catch (MetadataPromotionException e) {
				_rc |= 8;

				if (_log.isErrorEnabled()) {
					// Falls back to toString() so the log line is never built from a null message.
					msg = (e.getMessage() == null) ? e.toString() : e.getMessage();
					_log.error(Message.format(RB.getResources(), "ExportExecutePanel.MetadataError.Log.txt", msg));
				}

				if (_log.isDebugEnabled()) {
					_log.debug("MetadataException", e);
				} //end if
			} //end MetadataException catch block
			catch (TransportException e) {
				_rc |= 8;

				if (_log.isErrorEnabled()) {
					msg = (e.getMessage() == null) ? e.toString() : e.getMessage();

					_log.error(Message.format(RB.getResources(), "ExportExecutePanel.ExportContentError.Log.txt", msg));
				}
			} catch (IOException e) {
				_rc |= 8;

				if (_log.isErrorEnabled()) {
					msg = (e.getMessage() == null) ? e.toString() : e.getMessage();

					_log.error(Message.format(RB.getResources(), "ExportExecutePanel.ExportContentError.Log.txt", msg));
				}
			} catch (OutOfMemoryError e) {
				// Out of memory is caught so the wizard still reaches the finish panel with an
				// error code instead of the thread dying silently.
				_rc |= 8;

				if (_log.isErrorEnabled()) {
					_log.error(RB.getStringResource("ExportExecutePanel.MemoryError.Log.txt"));
				}
			} catch (Exception e) {
				//set return code to always be an error
				_rc |= 8;

				//we were unable to handle this exception, so log it, and display
				//a generic error message to be displayed in the log
				if (_log.isErrorEnabled()) {
					msg = (e.getMessage() == null) ? e.toString() : e.getMessage();

					_log.error(Message.format(RB.getResources(), "ExportExecutePanel.GenericError.Log.txt", msg));
				}

				_log.debug("GenericException", e);
			} //end Exception catch block
			finally {
				if (_log.isInfoEnabled()) {
					// The error bit is checked first, so a code with both bits, such as 12, is
					// logged as an error.
					if ((_rc & 8) > 0) {
						_log.info(RB.getStringResource("ExportExecutePanel.FinishedError.Log.txt"));
					}

					else if ((_rc & 4) > 0) {
						_log.info(RB.getStringResource("ExportExecutePanel.FinishedWarning.Log.txt"));
					} else {
						_log.info(RB.getStringResource("ExportExecutePanel.FinishedSuccess.Log.txt"));
					}
				} //end if
			} //end finally block
		} //end launchExport method
	} //end ExportThread inner class
}
