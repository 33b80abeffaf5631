/*
 * Runs the import handler's object analysis under the progress launcher and turns its outcome into
 * a true or false answer for the import wizard. analyze launches DependencyRunnable, which stores
 * either the analysis return code or an error message in the shared return code object, and
 * analyze then reads it. An error message shows an error dialog and yields false. A code with bit
 * 4 or 8 set shows a details dialog that points at the wizard's log file.
 */
package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.promotion.ImportHandler;
import com.ralnoro.metadata.promotion.MetadataPromotionException;
import com.ralnoro.workspace.MessageUtil;

import javax.swing.JOptionPane;

public class DependencyAnalyzer extends ProgressBarLauncher {
    public DependencyAnalyzer(ImportWizardInterface wizard) {
        super(wizard, wizard.getImportHandler());
    }
    
    
    public String getMessage() {
        return RB.getStringResource("DependencyAnalyzer.Message.txt");
    }
    
    public String getTitle() {
        return RB.getStringResource("DependencyAnalyzer.TitleBar.txt");
    }
        
    protected String getMessagePrefix() {
        return "";
    }
    
    public boolean analyze() {
        launch(new DependencyRunnable());
        String errorMessage = getReturnCode().getErrorMessage();
        if (errorMessage != null) {
            MessageUtil.displayMessage(errorMessage, RB.getStringResource("ImportWizard.Error.txt"), 
            		                    JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
            return false;
        } else {
        	int code = getReturnCode().getReturnCode();
        	// Bits 4 and 8 of the return code report warnings or errors
        	if (((code & 4) > 0) || ((code & 8) > 0)) {
        		String fileName = (String) _wizard.getWizardData("LOGFILE");
        		int messageType;
        		String messageText;
        		// Only a code of exactly 4 uses the warning text; 12 (4 and 8), or 5 (4 with
        		// another bit), takes the error branch.
        		if (code == 4) {
        			messageType = JOptionPane.WARNING_MESSAGE;
        			messageText = RB.getStringResource("DependencyAnalyzer.WarningsBeforeImport.txt");
        		} else {
        			messageType = JOptionPane.ERROR_MESSAGE;
        			messageText = RB.getStringResource("DependencyAnalyzer.ErrorsBeforeImport.txt");
        		}
        		
        		int option = VisualsUtil.showDetailsMessageDialog(fileName, _wizard.getTitle(), 
        				        messageType, messageText, 
        				        0);
        		// A dialog result of 1 makes analyze return false, as an error message does; any
        		// other result falls through to true.
        		if (option == 1) {
        			return false;
        		}
        	}
        }
        return true;
    }
    
    class DependencyRunnable implements Runnable {
        public void run() {
            ProgressReturnCode rc = getReturnCode();
            try {
                int returnCode = ((ImportHandler) _promotionHandler).fireAnalyzeObjects();
                rc.setReturnCode(returnCode);
                // The code is also kept in the wizard data under STATUS, boxed as an Integer.
                _wizard.replaceWizardData("STATUS", new Integer(returnCode));
            } catch (MetadataPromotionException e) {
                rc.setErrorMessage(e.getMessage());
                _log.debug("AnalyzeObjects", e);
            } catch (Exception e) {
                // Other exceptions get the generic error text prefixed to their localized message,
                // which becomes the error that analyze shows.
                String msg = new StringBuffer().append(RB.getStringResource("ImportTreePanel.GenericError.txt")).append(e.getLocalizedMessage()).toString();
                if (_log.isErrorEnabled()) {
                    _log.error(msg);
                }
                rc.setErrorMessage(msg);
                _log.debug("AnalyzeObjects", e);
            } finally {
                displayMessage(null);
            }
        }
    }

}
