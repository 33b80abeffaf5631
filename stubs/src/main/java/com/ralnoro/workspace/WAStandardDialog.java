/* Stand-in for the outside class com.ralnoro.workspace.WAStandardDialog, written from this project's calls. */
package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * A dialog with a main area and a row of buttons (OK, Cancel, Apply, Help). Components added to the
 * dialog go into the main area. The buttons panel is filled by updateButtonsPanel, which initialize
 * calls; a subclass that builds its own buttons leaves it empty. show() calls doDataExchange(false)
 * and waits while the dialog is modal; OK calls validateData and doDataExchange(true) and then
 * closes it with return value 1, Cancel and Escape close it with 0. By default the data hooks go to
 * the main panel set with setMainPanel.
 */
public class WAStandardDialog extends JDialog {
  protected JPanel m_pnlButtons;
  protected JButton m_btnOk;
  protected JButton m_btnCancel;
  protected KeyListener m_KeyHandler;

  private JPanel m_pnlMain;
  private WAPanel m_mainPanel;
  private JButton m_btnApply;
  private JButton m_btnHelp;
  private boolean m_okVisible = true;
  private boolean m_cancelVisible = true;
  private boolean m_applyVisible;
  private boolean m_helpVisible;
  private String m_helpProduct;
  private String m_helpTopic;
  private int m_returnValue;

  public WAStandardDialog(Dialog owner, boolean modal) {
    super(owner, modal);
    build();
  }

  /** A dialog showing the panel, with the OK and Cancel buttons. */
  public WAStandardDialog(Frame owner, String title, boolean modal, WAPanel mainPanel) {
    super(owner, title, modal);
    build();
    setMainPanel(mainPanel);
    updateButtonsPanel();
  }

  private void build() {
    m_pnlMain = new JPanel(new BorderLayout());
    m_pnlMain.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    m_pnlButtons = new JPanel(new WsButtonsLayout(5, 5));
    m_btnOk = new JButton("OK");
    m_btnOk.addActionListener(e -> onOk());
    m_btnCancel = new JButton("Cancel");
    m_btnCancel.addActionListener(e -> close(0));
    m_btnApply = new JButton("Apply");
    m_btnApply.addActionListener(e -> {
      if (validateData()) {
        doDataExchange(true);
      }
    });
    m_btnHelp = new JButton("Help");
    m_btnHelp.addActionListener(e -> {
      throw new UnsupportedOperationException("stand-in: no help viewer for " + m_helpProduct + "/" + m_helpTopic);
    });
    m_KeyHandler = new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
          close(0);
        }
      }
    };
    getContentPane().add(m_pnlMain, BorderLayout.CENTER);
    getContentPane().add(m_pnlButtons, BorderLayout.SOUTH);
  }

  protected JRootPane createRootPane() {
    return new WARootPane();
  }

  /** Builds the buttons panel. */
  protected void initialize() {
    updateButtonsPanel();
  }

  protected void layoutWidgets() {
  }

  /** Fills the buttons panel with the visible buttons; OK is the default button. */
  protected void updateButtonsPanel() {
    removeKeyListeners(m_pnlButtons, m_KeyHandler);
    m_pnlButtons.removeAll();
    if (m_okVisible) {
      m_pnlButtons.add(m_btnOk);
    }
    if (m_cancelVisible) {
      m_pnlButtons.add(m_btnCancel);
    }
    if (m_applyVisible) {
      m_pnlButtons.add(m_btnApply);
    }
    if (m_helpVisible) {
      m_pnlButtons.add(m_btnHelp);
    }
    ((WARootPane) getRootPane()).setRealDefaultButton(m_okVisible ? m_btnOk : null);
    addKeyListeners(m_pnlButtons, m_KeyHandler);
  }

  /** Adds the listener to the container and everything in it. */
  protected void addKeyListeners(Container container, KeyListener listener) {
    container.addKeyListener(listener);
    for (Component c : container.getComponents()) {
      if (c instanceof Container) {
        addKeyListeners((Container) c, listener);
      }
      else {
        c.addKeyListener(listener);
      }
    }
  }

  protected void removeKeyListeners(Container container, KeyListener listener) {
    container.removeKeyListener(listener);
    for (Component c : container.getComponents()) {
      if (c instanceof Container) {
        removeKeyListeners((Container) c, listener);
      }
      else {
        c.removeKeyListener(listener);
      }
    }
  }

  public void setOKButtonVisible(boolean visible) {
    m_okVisible = visible;
  }

  public boolean isOKButtonVisible() {
    return m_okVisible;
  }

  public void setCancelButtonVisible(boolean visible) {
    m_cancelVisible = visible;
  }

  public boolean isCancelButtonVisible() {
    return m_cancelVisible;
  }

  public void setApplyButtonVisible(boolean visible) {
    m_applyVisible = visible;
  }

  public void setHelpButtonVisible(boolean visible) {
    m_helpVisible = visible;
  }

  public void setHelpProduct(String product) {
    m_helpProduct = product;
  }

  public void setHelpTopic(String topic) {
    m_helpTopic = topic;
  }

  public void setMainPanel(WAPanel panel) {
    m_mainPanel = panel;
    m_pnlMain.removeAll();
    m_pnlMain.add(panel, BorderLayout.CENTER);
    m_pnlMain.revalidate();
  }

  /** 1 after OK, else 0. */
  public int getReturnValue() {
    return m_returnValue;
  }

  public boolean validateData() {
    return (m_mainPanel == null) || m_mainPanel.validateData();
  }

  public boolean doDataExchange(boolean bSaveToModel) {
    try {
      return (m_mainPanel == null) || m_mainPanel.doDataExchange(bSaveToModel);
    }
    catch (Exception e) {
      MessageUtil.displayMessage((e.getLocalizedMessage() == null) ? e.toString() : e.getLocalizedMessage(),
        getTitle(), 0, -1);
      return false;
    }
  }

  /** Loads the data into the dialog, then shows it. */
  public void show() {
    m_returnValue = 0;
    doDataExchange(false);
    pack();
    setLocationRelativeTo(getOwner());
    super.show();
  }

  /** Components added to the dialog go into its main area. */
  protected void addImpl(Component comp, Object constraints, int index) {
    if (m_pnlMain != null && isRootPaneCheckingEnabled()) {
      m_pnlMain.add(comp, constraints, index);
    }
    else {
      super.addImpl(comp, constraints, index);
    }
  }

  private void onOk() {
    if (validateData() && doDataExchange(true)) {
      close(1);
    }
  }

  private void close(int returnValue) {
    m_returnValue = returnValue;
    setVisible(false);
  }
}
