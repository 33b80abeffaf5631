package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.promotion.PromotionInterface;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WorkspaceUtil;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * This class provides methods to display suppressible error and
 * warning dialogs.
 */
public class SuppressibleMessageDialog {

   /**
    * Displays a suppressible error dialog.
    *
    * @param message The message to be displayed.
    * @param ignoreSettingText The check box text for ignoring future messages.
    * @param ignoreSettingKey The key to determine if the message should be ignored.
    * @param operation The <code>PromotionInterface</code> object whose cache will be used
    *        to determine whether the message is ignored.
    * @return The return code.
    */
   public static int displayErrorDialog(String message,
                                        String ignoreSettingText,
                                        String ignoreSettingKey,
                                        PromotionInterface operation) {
      return displayDialog(message,
                           ignoreSettingText,
                           ignoreSettingKey,
                           RB.getStringResource("Common.Error.txt"),
                           0,
                           operation);

   }

   /**
    * Displays a suppressible warning dialog.
    *
    * @param message The message to be displayed.
    * @param ignoreSettingText The check box text for ignoring future messages.
    * @param ignoreSettingKey The key to determine if the message should be ignored.
    * @param operation The <code>PromotionInterface</code> object whose cache will be used
    *        to determine whether the message is ignored.
    * @return The return code.
    */
   public static int displayWarningDialog(String message,
                                          String ignoreSettingText,
                                          String ignoreSettingKey,
                                          PromotionInterface operation) {
      return displayDialog(message,
                           ignoreSettingText,
                           ignoreSettingKey,
                           RB.getStringResource("Common.Warning.txt"),
                           2,
                           operation);
   }

   /**
    * Displays a suppressible dialog.
    *
    * @param message The message to be displayed.
    * @param ignoreSettingText The check box text for ignoring future messages.
    * @param ignoreSettingKey The key to determine if the message should be ignored.
    * @param title The dialog title.
    * @param messageType The dialog message type.
    * @param operation The <code>PromotionInterface</code> object whose cache will be used
    *        to determine whether the message is ignored.
    * @return The return code.
    */
   private static int displayDialog(String message,
                                    String ignoreSettingText,
                                    String ignoreSettingKey,
                                    String title,
                                    int messageType,
                                    PromotionInterface operation) {
      // Determine if the message should be displayed based on the user's check box selection.
      if(ignoreSettingKey != null) {
         // A key stored as Boolean.TRUE means the user ticked the check box earlier, so the dialog
         // is skipped and 0 is returned without showing anything.
         Object obj = operation.getObjectFromCache(ignoreSettingKey);
         if(obj instanceof Boolean &&
            obj.equals(Boolean.TRUE))
            return 0;
      }

      // The runnable both shows the dialog and carries its result back, so the code can be read
      // after invokeAndWait returns on this thread.
      SuppressibleMessageRunnable run = new SuppressibleMessageRunnable(
         message, title, messageType, ignoreSettingKey, ignoreSettingText, operation);

      // Calling invokeAndWait from the event dispatch thread throws an Error, so on that thread
      // the dialog is run directly.
      if(SwingUtilities.isEventDispatchThread()) {
         run.run();
      } else {
         try {
            // Blocks until the modal dialog closes, so the return code read below is the user's
            // answer.
            SwingUtilities.invokeAndWait(run);
         } catch(InvocationTargetException ite) {
            // On either exception the dialog result was never stored, so the call falls through
            // and returns the runnable's default code of 0.
            ite.printStackTrace();
         } catch(InterruptedException ie) {
            ie.printStackTrace();
         }
      }
      // Returns 0 when the dialog did not run to completion, the same value as a dismissed
      // suppressed message.
      return run.getReturnCode();
   }

   /**
    * Runnable that displays the suppressible dialog and keeps its return code.
    */
   static class SuppressibleMessageRunnable implements Runnable {
      protected String        m_sTitle;
      protected String        m_sMessage;
      protected int           m_eType;
      protected int           m_eReturnCode;
      protected String        _ignoreSettingKey;
      protected String        _ignoreSettingText;
      protected PromotionInterface _operation;

      /**
       * Constructor.
       *
       * @param sMessage The message to be displayed.
       * @param sTitle The dialog title.
       * @param eType The type of the message.
       * @param ignoreSettingText The check box text for ignoring future messages.
       * @param ignoreSettingKey The key to determine if the message should be ignored.
       * @param operation The <code>PromotionInterface</code> object whose cache will be used
       *        to determine whether the message is ignored.
       */
      public SuppressibleMessageRunnable(String sMessage,
                                         String sTitle,
                                         int eType,
                                         String ignoreSettingText,
                                         String ignoreSettingKey,
                                         PromotionInterface operation) {
         super();
         m_sMessage = sMessage;
         m_sTitle   = sTitle;
         m_eType    = eType;
         _ignoreSettingKey = ignoreSettingKey;
         _ignoreSettingText = ignoreSettingText;
         _operation = operation;
      }

      /**
       * Displays a dialog.
       */
      public void run() {
         // The key and text are passed in the order showDialog declares them, which is the reverse
         // of the constructor's parameter order.
         m_eReturnCode = showDialog(m_sMessage, m_sTitle, m_eType, _ignoreSettingKey,
                                    _ignoreSettingText, _operation);
      }

      /**
       * Returns the return code.
       *
       * @return The return code.
       */
      public int getReturnCode() {
         return m_eReturnCode;
      }
   }

   /**
    * This method displays a suppressible dialog.
    *
    * @param sMessage The message to be displayed.
    * @param sTitle The dialog title.
    * @param eType The type of the message.
    * @param ignoreSettingText The check box text for ignoring future messages.
    * @param ignoreSettingKey The key to determine if the message should be ignored.
    * @param operation The <code>PromotionInterface</code> object whose cache will be used
    *        to determine whether the message is ignored.
    * @return The return code.
    */
   private static int showDialog(String sMessage,
                                 String sTitle,
                                 int eType,
                                 String ignoreSettingText,
                                 String ignoreSettingKey,
                                 PromotionInterface operation) {
      // Create a suppressible dialog.
      SuppressibleDialog dialog;
      // The main window is cast to JDialog whenever it is not a JFrame, so any other window type
      // fails here with a ClassCastException.
      if(MessageUtil.getMainWindow() instanceof JFrame)
         dialog = new SuppressibleDialog((JFrame)MessageUtil.getMainWindow(), sMessage, sTitle, eType);
      else
         dialog = new SuppressibleDialog((JDialog)MessageUtil.getMainWindow(), sMessage, sTitle, eType);

      // Set the mnemonic for the check box.
      JCheckBox checkBox = dialog.getCheckBox();
      // Replaces the default check box label built in layoutComponents with the caller's text and
      // mnemonic.
      if(checkBox != null)
         Util.configureMnemonicForButton(checkBox, ignoreSettingText);

      dialog.pack();
      WorkspaceUtil.centerOver(dialog, MessageUtil.getMainWindow());
      // The dialog blocks here until it is dismissed, so getReturn below reads the user's choice.
      dialog.setVisible(true);

      // The suppression choice is recorded only when rc is 0, so cancelling leaves an earlier
      // choice in the cache unchanged.
      int rc = dialog.getReturn();

      // Determine if the message should be suppressed based on the user's
      // selection of the check box and store this information in the
      // <code>PromotionInterface</code> object's cache.
      if(ignoreSettingKey != null &&
         rc == 0) {
         // FALSE is stored as well as TRUE, so unticking the box clears an earlier suppression for
         // the same key.
         if(dialog.isCheckBoxSelected())
            operation.addObjectToCache(ignoreSettingKey, Boolean.TRUE);
         else
            operation.addObjectToCache(ignoreSettingKey, Boolean.FALSE);
      }

      return rc;
   }

   /**
    * This class extends <code>MessageUtil.cMessageDialog</code> by adding a check box
    * to the content pane. The check box is used to display/suppress future
    * messages originating from the message dialog.
    */
   static class SuppressibleDialog extends MessageUtil.cMessageDialog {
      JCheckBox _checkBox;

      /**
       * Constructor.
       *
       * @param frmParent The parent being used to determine whether
       *        the dialog will be Modal or Non-Modal and also for
       *        centering the dialog over the Application window.
       * @param sMessage The message to be displayed.
       * @param sTitle The title of the dialog.
       * @param eType The type of the message.
       */
      public SuppressibleDialog(JFrame frmParent,
                                String sMessage,
                                String sTitle,
                                int eType) {
         // Both constructors pass 0 as the options type to the base dialog.
         super(frmParent, sMessage, sTitle, eType, 0);
      }

      /**
       * Constructor.
       *
       * @param dlgParent The parent being used to determine whether
       *        the dialog will be Modal or Non-Modal and also for
       *        centering the dialog over the Application window.
       * @param sMessage The message to be displayed.
       * @param sTitle The title of the dialog.
       * @param eType The type of the message.
       */
      public SuppressibleDialog(JDialog dlgParent,
                                String sMessage,
                                String sTitle,
                                int eType) {
         super(dlgParent, sMessage, sTitle, eType, 0);
      }

      /**
       * This method lays out the components used to display the message,
       * the buttons needed to interact with the message, and a check box.
       */
      protected void layoutComponents() {
         // Create the check box.
         _checkBox = new JCheckBox();
         // This default label applies when the caller's text is null. showDialog overrides it when
         // a check box exists.
         String checkBoxLabel = RB.getStringResource("SuppressibleMessageDialog.DoNotShowAgain.txt");
         Util.configureMnemonicForButton(_checkBox, checkBoxLabel);

         Container pnlContents = getContentPane();
         pnlContents.setLayout(new GridBagLayout());
         pnlContents.add(m_lblIcon,
                         new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
                                                GridBagConstraints.WEST,
                                                GridBagConstraints.VERTICAL,
                                                new Insets(7, 7, 7, 7), 0, 0));
         pnlContents.add(m_txtMessage,
                         new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                                                GridBagConstraints.NORTHWEST,
                                                GridBagConstraints.BOTH,
                                                new Insets(7, 7, 7, 7), 0, 0));
         // The check box sits in column 1 under the message text, aligned with the text and not
         // with the icon.
         pnlContents.add(_checkBox,
                         new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                                                GridBagConstraints.NORTHWEST,
                                                GridBagConstraints.BOTH,
                                                new Insets(7, 7, 7, 7), 0, 0));
         // The button panel spans both columns in row 2 and is not stretched.
         pnlContents.add(m_pnlButtons,
                         new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
                                                GridBagConstraints.SOUTH,
                                                GridBagConstraints.NONE,
                                                new Insets(7, 0, 7, 0), 0, 0));

         // The first button in the panel is taken as the default button, so the base class must
         // have added at least one button before this runs.
         JButton btnDefault = (JButton)m_pnlButtons.getComponents()[0];
         btnDefault.requestFocus();
         getRootPane().setDefaultButton(btnDefault);

         pack();
      }

      // This method returns the selection state of the check box.
      public boolean isCheckBoxSelected() {
         // These accessors assume layoutComponents has already created the check box. Otherwise
         // they throw a NullPointerException.
         return _checkBox.isSelected();
      }

      // This method sets the selection state of the check box.
      public void setCheckBoxSelected(boolean selected) {
         _checkBox.setSelected(selected);
      }

      // This method sets the text of the check box.
      public void setCheckBoxText(String text) {
         _checkBox.setText(text);
      }

      // This method returns the check box component.
      public JCheckBox getCheckBox() {
         return _checkBox;
      }
   }
}
