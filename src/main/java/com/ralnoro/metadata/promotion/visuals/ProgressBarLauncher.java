package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.promotion.AbstractPromotionListener;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.MessageListener;
import com.ralnoro.metadata.promotion.PromotionInterface;
import com.ralnoro.workspace.OpRequestUI;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.Map;

/**
 * Abstract class for launching a progress dialog.
 */
public abstract class ProgressBarLauncher  implements MessageListener{
    protected PromotionInterface _promotionHandler;
    protected Log _log;

    protected PromotionWizardInterface _wizard;
    protected OpRequestUI _request;
    protected ProgressReturnCode _rc;
    /**
     * Default delay of 1.5 seconds, so short tasks finish without the progress dialog appearing.
     */
    protected int _waitTime = 1500;

    /**
     * Constructor.
     * @param wizard the dialog launching the progress bar.
     * @param handler the handler responsible for executing the promotion.
     */
    public ProgressBarLauncher(PromotionWizardInterface wizard,
                               PromotionInterface handler){
        _promotionHandler = handler;
        _log = handler.getLogger();
        _wizard = wizard;
    }

    /**
     * Returns the status of the task launched by the request.
     * @return a return code object containing any return code from the task.
     */
    public ProgressReturnCode getReturnCode(){
        return _rc;
    }
    /**
     * Returns the message that is displayed on by the progress dialog.
     * @return a message displayed in the progress dialog
     */
    public abstract String getMessage();

    /**
     * Returns the title of the progress dialog.
     * @return a title for the progress dialog
     */
    public abstract String getTitle();

    /**
     * Indicates if the progress dialog should display a cancel button.
     * @return a flag to indicate whether the cancel button should be
     * displayed.
     */
    public boolean getDisplayCancelButton(){
        return false;
    }

    /**
     * Set the amount of time before the dialog should be displayed.
     * @param waitTime the amount of time in milliseconds to wait before
     * the dialog is displayed.
     */
    public void setWaitTime(int waitTime){
        _waitTime = waitTime;
    }

    /**
     * Launches the progress dialog and executes the task.
     * @param runnable the task to execute.
     */
    public void launch(Runnable runnable){
        // A fresh request and a return code reset to 0 are made on every launch, so codes from
        // earlier runs do not carry over.
        initialize();

        try{
            if(getDisplayCancelButton()){
                _request.executeWithCancel(runnable);
            }else{
                _request.execute(runnable);
            }
        }catch(InterruptedException e){
            // The task was interrupted; nothing more to do.
        }finally{
            // Listeners are removed and the message blanked even if the task fails or is
            // interrupted, so the launcher is not left registered on the type listeners.
            removeMessageListeners();
            displayMessage(null);
        }
    }

    /**
     * Gets the prefix to be added to the message displayed on the progress
     * dialog.
     * @return the string to add before the progress message.
     */
    protected String getMessagePrefix(){
        return null;
    }

    /**
     * Sets the message displayed on the progress dialog.
     * @param message the text to adjust the main progress message.
     */
    public void displayMessage(String message){
        // A null message clears the text and skips the prefix.
        if(message == null){
            _request.setMessage("");
        }else{
            String prefix = getMessagePrefix();
            // A prefix of "Exporting: " and a message of "Table1" give "Exporting: Table1".
            _request.setMessage((prefix == null) ? message : (prefix + message));
        }
    }

    /**
     * Initializes the progress dialog and the return code.
     */
    private void initialize(){
        _request = new OpRequestUI((AbstractPromotionWizard)_wizard,
                                   getMessage(), getTitle());
        _rc = new ProgressReturnCode();
        // Since setReturnCode ORs, this call leaves the fresh code at 0.
        _rc.setReturnCode(0);
        _request.setMessage(getMessage());
        _request.setDelayBeforeProgressCancelDialog(_waitTime);
        _request.setProgressShownOnStatusBar(false);
        _request.setMessagePreferredSize(new Dimension(340, 20));
        addMessageListeners();
    }


    /**
     * Add a listener for identifying messages outputted by the each import
     * or export listener.
     */
    public void addMessageListeners(){
        setMessageListeners(true);
    }

    /**
     * Removes the listener for identifying messages outputted by the each
     * import or export listener.
    */
    public void removeMessageListeners(){
        setMessageListeners(false);
    }

    /**
    * Helper method for adding or removing the message listeners for each
    * import or export listener.
    */
    private void setMessageListeners(boolean add){
        // Adding and removing walk the same set of types, so each listener registered at launch is
        // removed afterwards. Other promotion types register no listeners.
        Map types = _promotionHandler.getTypes();
        int promotionType = _promotionHandler.getPromotionType();


        for(Iterator iter = types.entrySet().iterator(); iter.hasNext(); ){
            Map.Entry entry = (Map.Entry)iter.next();
            TransportableTypeInterface pt = (TransportableTypeInterface)entry.getValue();
            if(pt != null){
                Object obj = null;
                // Promotion type 0 is export, 1 is import.
                if (promotionType == 0){
                    obj = pt.getExportListener();
                }else if (promotionType == 1){
                    obj = pt.getImportListener();
                }
                // Only AbstractPromotionListener instances can forward messages; other listener
                // types are skipped.
                if((obj != null) && (obj instanceof AbstractPromotionListener)){
                    AbstractPromotionListener listener = (AbstractPromotionListener)obj;
                    if (add){
                        listener.addMessageListener(this);
                    }else{
                        listener.removeMessageListener(this);
                    }
                }
            }
        }
    }
}
