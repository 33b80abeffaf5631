/* Stand-in for the outside class com.ralnoro.workspace.MessageUtil, written from this project's calls. */
package com.ralnoro.workspace;

import com.ralnoro.services.ServiceException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Modal message dialogs in the manner of JOptionPane. The message type is a JOptionPane type (0
 * error, 1 information, 2 warning, 3 question, -1 plain). The option type is -1 for an OK button or
 * 0 for Yes and No; the answer is 0 for OK or Yes and 1 for No (also when the window is closed).
 */
public final class MessageUtil {
  private MessageUtil() {
  }

  public static int displayMessage(String message, String title, int type) {
    return displayMessage(message, title, type, -1);
  }

  public static int displayMessage(String message, String title, int type, int options) {
    cMessageDialog dialog = createDialog(message, title, type, options);
    dialog.setLocationRelativeTo(getMainWindow());
    dialog.setVisible(true);
    return dialog.getReturn();
  }

  /** A message with a Details button that shows or hides the details component below it. */
  public static int displayDetailsMessage(String message, String title, int type, int options, final JComponent details) {
    final cMessageDialog dialog = createDialog(message, title, type, options);
    final JButton detailsButton = new JButton("Details >>");
    detailsButton.addActionListener(e -> {
      Container content = dialog.getContentPane();
      if (details.getParent() == content) {
        content.remove(details);
        detailsButton.setText("Details >>");
      }
      else {
        content.add(details, BorderLayout.CENTER);
        detailsButton.setText("<< Details");
      }
      dialog.pack();
    });
    dialog.m_pnlButtons.add(detailsButton);
    dialog.pack();
    dialog.setLocationRelativeTo(getMainWindow());
    dialog.setVisible(true);
    return dialog.getReturn();
  }

  public static void displayServiceExceptionMessage(ServiceException e) {
    displayMessage((e.getLocalizedMessage() == null) ? e.toString() : e.getLocalizedMessage(), "Error", 0, -1);
  }

  /** The active window of the application, else the console. */
  public static Window getMainWindow() {
    Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    return (active instanceof JFrame || active instanceof JDialog) ? active : Workspace.getWorkspace();
  }

  private static cMessageDialog createDialog(String message, String title, int type, int options) {
    Window parent = getMainWindow();
    return (parent instanceof JDialog)
      ? new cMessageDialog((JDialog) parent, message, title, type, options)
      : new cMessageDialog((JFrame) parent, message, title, type, options);
  }

  /** A modal message dialog: an icon, the message text and a row of buttons. */
  public static class cMessageDialog extends JDialog {
    protected JLabel m_lblIcon;
    protected JTextArea m_txtMessage;
    protected JPanel m_pnlButtons;
    private int m_iReturn;

    public cMessageDialog(JFrame parent, String message, String title, int type, int options) {
      super(parent, title, true);
      build(message, type, options);
    }

    public cMessageDialog(JDialog parent, String message, String title, int type, int options) {
      super(parent, title, true);
      build(message, type, options);
    }

    /** The answer: 0 for OK or Yes, 1 for No. */
    public int getReturn() {
      return m_iReturn;
    }

    /** Places the icon, the message and the buttons, and sizes the dialog. */
    protected void layoutComponents() {
      JPanel top = new JPanel(new BorderLayout(10, 0));
      top.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      top.add(m_lblIcon, BorderLayout.WEST);
      top.add(m_txtMessage, BorderLayout.CENTER);
      getContentPane().add(top, BorderLayout.NORTH);
      getContentPane().add(m_pnlButtons, BorderLayout.SOUTH);
      JButton first = (JButton) m_pnlButtons.getComponent(0);
      getRootPane().setDefaultButton(first);
      pack();
    }

    private void build(String message, int type, int options) {
      m_lblIcon = new JLabel(icon(type));
      m_txtMessage = new JTextArea(message);
      m_txtMessage.setEditable(false);
      m_txtMessage.setOpaque(false);
      m_txtMessage.setFont(UIManager.getFont("Label.font"));
      m_pnlButtons = new JPanel(new WsButtonsLayout(5, 5));
      if (options == -1) {
        addButton("OK", 0);
        m_iReturn = 0;
      }
      else if (options == 0) {
        addButton("Yes", 0);
        addButton("No", 1);
        m_iReturn = 1;
      }
      else {
        throw new UnsupportedOperationException("stand-in: message option type " + options);
      }
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      layoutComponents();
    }

    private void addButton(String text, final int answer) {
      JButton button = new JButton(text);
      button.addActionListener(e -> {
        m_iReturn = answer;
        dispose();
      });
      m_pnlButtons.add(button);
    }

    private static Icon icon(int type) {
      switch (type) {
        case 0:
          return UIManager.getIcon("OptionPane.errorIcon");
        case 1:
          return UIManager.getIcon("OptionPane.informationIcon");
        case 2:
          return UIManager.getIcon("OptionPane.warningIcon");
        case 3:
          return UIManager.getIcon("OptionPane.questionIcon");
        default:
          return null;
      }
    }
  }
}
