/*
 * Runs the import or paste special step of a wizard on a background thread and reports how it
 * ended. When the panel is loaded, runImport registers the panel as a status listener on the
 * shared operation, adds message listeners, then starts ImportThread. The thread queues button
 * disabling and a timer start on the Swing event thread, and runs the handler's import on its own
 * thread. It folds the result and any failure into a status code and logs a summary line. Last, it
 * queues stopping the timer and passing that code to proceedToFinish.
 */
package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.promotion.ImportHandler;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.MetadataPromotionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.TransportException;
import com.ralnoro.text.Message;

import java.io.IOException;

import javax.swing.SwingUtilities;

public class ImportExecutePanel
    extends AbstractExecutePanel
    implements WizardPanelInterface
{
  public static final String PANEL_NAME = "ExecutePanel";

  public ImportExecutePanel(ImportWizardInterface wizard)
  {
    super(wizard, wizard.getImportHandler());
    initialize();
    layoutWidgets();
  }

  public String getPanelTitle()
  {
    String value;
    // The cast requires the operation passed to the superclass to implement
    // ImportOperationInterface; any other type throws ClassCastException here.
    int type = ((ImportOperationInterface) _operation).getPromotionType();

    // promotion type 3 is a paste special operation
    if (type == 3)
    {
      value = RB.getStringResource("ImportExecutePanel.PasteTitle.txt");
    }
    else
    {
      value = RB.getStringResource("ImportExecutePanel.Title.txt");
    }

    return value;
  }

  public String getPanelName()
  {
    return PANEL_NAME;
  }

  public void initialize()
  {
    setHelpTopic("importexecutepanel");
    if (_wizard instanceof PasteSpecialWizard)
    {
      setDescription(RB.getStringResource("ImportExecutePanel.DescPaste.txt"));
    }
    else
    {
      setDescription(RB.getStringResource("ImportExecutePanel.Desc.txt"));
    }

    super.initialize();

    if (_wizard instanceof PasteSpecialWizard)
    {
      _executionLabel.setText(RB.getStringResource("ImportExecutePanel.Pasting.txt"));
    }
    else
    {
      _executionLabel.setText(RB.getStringResource("ImportExecutePanel.Importing.txt"));
    }
  }

  public boolean doDataExchange(boolean bSaveToModel)
  {
    // The import starts only on the load direction. The save direction does nothing and always
    // returns true, so leaving this panel is never blocked.
    if (!bSaveToModel)
    {
      runImport();
    }
    return true;
  }

  public void runImport()
  {
    // Without an operation no thread starts, so the timer is not started and proceedToFinish is
    // not called.
    if(_operation == null)
    {
      return;
    }
    // Listeners are attached before the thread starts so that status and messages sent during the
    // import reach this panel.
    _operation.addStatusListener(this);
    addMessageListeners();

    ImportThread thread = new ImportThread();
    thread.start();
  }

  class ImportThread extends Thread
  {
    /**
     * The logger is taken from the operation when the thread is built, on the calling thread, and
     * all outcome messages go to it.
     */
    Log _log;

    public ImportThread()
    {
      _log = _operation.getLogger();
    }

    // status bits: 8 = error, 4 = warning
    private int _rc = 0;

    public void run()
    {

      // invokeLater only queues this work on the event thread, so launchImport may already be
      // running when the buttons are disabled.
      SwingUtilities.invokeLater(new Runnable()
      {

        public void run()
        {
          disableButtons();
          startTimer();
        }

      });

      launchImport();

      // This is queued only after launchImport has returned, so proceedToFinish receives the final
      // code. For example, a handler result of 4 with no exception passes 4.
      SwingUtilities.invokeLater(new Runnable()
      {

        public void run()
        {
          stopTimer();
          proceedToFinish(_rc);
        }

      });
    }

    public void launchImport()
    {
      try
      {
        // OR-ing keeps any bits from the handler's result, such as the warning bit 4, alongside
        // bits set by the catch blocks.
        _rc |= ((ImportHandler)_operation).runImport();
      }
      catch (MdException me)
      {
        // Every catch branch sets the error bit 8 whatever the handler returned. When an exception
        // has no message, its toString is logged instead.
        _rc |= 8;

        if (_log.isErrorEnabled())
        {
          String display = (me.getMessage() == null)? me.toString() : me.getMessage();
          String msg = Message.format(RB.getResources(),
                                      "ImportExecutePanel.ImportMetadataError.Log.txt",
                                      display);
          _log.error(msg);
        }

        if (_log.isDebugEnabled())
        {
          _log.debug("MetadataException", me);
        }

      }
      catch (MetadataPromotionException mpe)
      {
        _rc |= 8;

        if (_log.isErrorEnabled())
        {
          String display = (mpe.getMessage() == null)? mpe.toString() : mpe.getMessage();
          String msg = Message.format(RB.getResources(),
                                      "ImportExecutePanel.ImportMetadataError.Log.txt",
                                      display);
          _log.error(msg);
        }

        if (_log.isDebugEnabled())
        {
          _log.debug("MetadataException", mpe);
        }

      }
      catch (IOException ioe)
      {
        // IO and transport failures are logged with the content-error text, and metadata failures
        // with the metadata-error text.
        _rc |= 8;

        if (_log.isErrorEnabled())
        {
          String display = (ioe.getMessage() == null)? ioe.toString() : ioe.getMessage();
          String msg = Message.format(RB.getResources(),
                                      "ImportExecutePanel.ImportContentError.Log.txt",
                                      display);
          _log.error(msg);
        }

      }
      catch (TransportException te)
      {
        _rc |= 8;

        if (_log.isErrorEnabled())
        {
          String display = (te.getMessage() == null)? te.toString() : te.getMessage();
          String msg = Message.format(RB.getResources(),
                                      "ImportExecutePanel.ImportContentError.Log.txt",
                                      display);
          _log.error(msg);
        }

      }
      catch (OutOfMemoryError oe)
      {
        // Catching this error still lets the finish step run and report the failure.
        _rc |= 8;

        if (_log.isErrorEnabled())
        {
          String msg = RB.getStringResource("ImportExecutePanel.MemoryError.Log.txt");
          _log.error(msg);
        }

      }
      catch (Exception ex)
      {
        _rc |= 8;

        if (_log.isErrorEnabled())
        {
          String display = (ex.getMessage() == null)? ex.toString() : ex.getMessage();
          String msg = Message.format(RB.getResources(),
                                      "ImportExecutePanel.GenericError.Log.txt",
                                      display);
          _log.error(msg);
        }
        _log.debug("GenericException", ex);
      }
      finally
      {
        if (_log.isInfoEnabled())
        {
          String msg;
          // The error bit is tested before the warning bit. A code of 12 logs the error summary, 4
          // logs the warning summary, and 0 logs success.
          if ((_rc & 8) > 0)
          {
            msg = RB.getStringResource("ImportExecutePanel.FinishedError.Log.txt");
          }
          else if ((_rc & 4) > 0)
          {
            msg = RB.getStringResource("ImportExecutePanel.FinishedWarning.Log.txt");
          }
          else
          {
            msg = RB.getStringResource("ImportExecutePanel.FinishedSuccess.Log.txt");
          }
          _log.info(msg);
        }
      }
    }
  }

}
