/* Stand-in for the outside class com.ralnoro.workspace.WAWizardDialog, written from this project's calls. */
package com.ralnoro.workspace;

import com.ralnoro.swing.visuals.LabelView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A wizard: pages added with addTab, shown one at a time, the first one added shown first. Next
 * (or a "FINISH" action on a page that is not the final one) checks the page with validateData and
 * doDataExchange(true), reads the page's condition state and follows the model's transition for it
 * (none, or an empty page name, keeps the page). Entering a page calls its doDataExchange(false)
 * once, shows its description above it and resets the buttons. Back calls the page's onBack and
 * returns to the page before. Finish on the final page and Cancel call onFinish and onCancel, and
 * close the wizard when they return true; closing the window counts as Finish on the final page and
 * as Cancel elsewhere. Wizard data is a map of named values that pages share.
 * <p>
 * m_pnlWizard holds the page title (0), the page area (1) and a separator (2); the buttons and the
 * description are outside it. In the old style the page title is left out.
 */
public class WAWizardDialog extends JDialog implements ActionListener {
  protected JPanel m_pnlWizard;
  protected Map m_wizardData = new HashMap();
  protected JButton m_btnBack;
  protected JButton m_btnNext;
  protected JButton m_btnCancel;
  protected JButton m_btnHelp;

  private final boolean m_newStyle;
  private WAWizardModel m_model;
  private final JLabel m_lblTitle = new JLabel();
  private final LabelView m_lblDescription = new LabelView();
  private final JPanel m_pnlMain;
  private final Deque m_history = new ArrayDeque();
  private WAWizardModel.cWizardPanelInfo m_current;
  private String m_helpProduct;

  /**
   * @param model the wizard model, or null to set it later with setWizardModel.
   * @param newStyle whether the page title is shown at the left of the page.
   */
  public WAWizardDialog(Frame owner, String title, boolean modal, WAWizardModel model, boolean newStyle) {
    super(owner, title, modal);
    m_model = model;
    m_newStyle = newStyle;
    m_pnlMain = new JPanel(new BorderLayout()) {
      /** Large enough for every page, unless set. */
      public Dimension getPreferredSize() {
        if (isPreferredSizeSet() || m_model == null) {
          return super.getPreferredSize();
        }
        Dimension size = new Dimension();
        for (Object o : m_model.m_aoPanels) {
          Dimension d = ((WAWizardModel.cWizardPanelInfo) o).getPanel().getPreferredSize();
          size.width = Math.max(size.width, d.width);
          size.height = Math.max(size.height, d.height);
        }
        return size;
      }
    };

    m_lblTitle.setFont(m_lblTitle.getFont().deriveFont(Font.BOLD));
    m_pnlWizard = new JPanel(new GridBagLayout());
    m_pnlWizard.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
    m_pnlWizard.add(m_lblTitle, new GridBagConstraints(0, 0, 1, 3, 0.0, 1.0,
      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    m_pnlWizard.add(m_pnlMain, new GridBagConstraints(1, 0, 3, 3, 1.0, 1.0,
      GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    m_pnlWizard.add(new JSeparator(), new GridBagConstraints(0, 3, 4, 1, 1.0, 0.0,
      GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets(15, 0, 0, 0), 0, 0));

    m_lblDescription.setLineWrap(true);
    m_lblDescription.setWrapStyleWord(true);
    m_lblDescription.setPreferredSpanSize(new Dimension(450, -1));
    m_lblDescription.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

    JPanel buttons = new JPanel(new WsButtonsLayout(5, 5));
    m_btnBack = createButton(buttons, "< Back", "BACK");
    m_btnNext = createButton(buttons, "Next >", "NEXT");
    m_btnCancel = createButton(buttons, "Cancel", "CANCEL");
    m_btnHelp = createButton(buttons, "Help", "HELP");

    getContentPane().add(m_lblDescription, BorderLayout.NORTH);
    getContentPane().add(m_pnlWizard, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        if (m_current != null && m_current.getInfo().isFinalTab()) {
          finish();
        }
        else {
          cancel();
        }
      }
    });
  }

  public boolean isUsingNewStyle() {
    return m_newStyle;
  }

  public WAWizardModel getWizardModel() {
    return m_model;
  }

  public void setWizardModel(WAWizardModel model) {
    m_model = model;
  }

  /** Adds a page under a title and a name; the final tab is the page the wizard finishes on. */
  public void addTab(String title, String name, WAPanel page, boolean finalTab) {
    m_model.m_aoPanels.add(new WAWizardModel.cWizardPanelInfo(page, new WAWizardModel.cTabInfo(title, name, finalTab)));
  }

  /** Adds the value unless the key is there already. */
  public boolean addWizardData(String key, Object value) {
    if (m_wizardData.containsKey(key)) {
      return false;
    }
    m_wizardData.put(key, value);
    return true;
  }

  public void replaceWizardData(String key, Object value) {
    m_wizardData.put(key, value);
  }

  public Object getWizardData(String key) {
    return m_wizardData.get(key);
  }

  public void removeWizardData(String key) {
    m_wizardData.remove(key);
  }

  /** The area the pages are shown in. */
  public JPanel getMainPanel() {
    return m_pnlMain;
  }

  /** Shows the panel in the page area without calling its hooks; nothing happens if it is shown. */
  public void setMainPanel(WAPanel panel) {
    if (m_pnlMain.getComponentCount() == 1 && m_pnlMain.getComponent(0) == panel) {
      return;
    }
    for (Object o : m_model.m_aoPanels) {
      if (((WAWizardModel.cWizardPanelInfo) o).getPanel() == panel) {
        m_current = (WAWizardModel.cWizardPanelInfo) o;
      }
    }
    display(panel);
  }

  public void setHelpProduct(String product) {
    m_helpProduct = product;
  }

  /** Whether the wizard's data may be accepted before it finishes. */
  public boolean validateData() {
    return true;
  }

  /** Called by Finish on the final page; the wizard closes when it returns true. */
  protected boolean onFinish() {
    return true;
  }

  /** Called by Cancel; the wizard closes when it returns true. */
  protected boolean onCancel() {
    return true;
  }

  /** Enters the first page, then shows the wizard (and waits while it is modal). */
  public void show() {
    if (m_current == null && !m_model.m_aoPanels.isEmpty()) {
      m_history.clear();
      enter((WAWizardModel.cWizardPanelInfo) m_model.m_aoPanels.get(0));
    }
    pack();
    setLocationRelativeTo(getOwner());
    super.show();
  }

  /** Handles the buttons, and "FINISH" sent by a page; the event's id is not looked at. */
  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    if ("BACK".equals(command)) {
      back();
    }
    else if ("CANCEL".equals(command)) {
      cancel();
    }
    else if ("HELP".equals(command)) {
      WAPanel page = (m_current == null) ? null : m_current.getPanel();
      throw new UnsupportedOperationException("stand-in: no help viewer for "
        + ((page != null && page.getHelpProduct() != null) ? page.getHelpProduct() : m_helpProduct)
        + "/" + ((page == null) ? null : page.getHelpTopic()));
    }
    else if ("NEXT".equals(command) || "FINISH".equals(command)) {
      if (m_current.getInfo().isFinalTab()) {
        WAPanel page = m_current.getPanel();
        if (page.validateData() && exchange(page, true)) {
          finish();
        }
      }
      else {
        next();
      }
    }
  }

  private void next() {
    WAPanel page = m_current.getPanel();
    if (!page.validateData() || !exchange(page, true)) {
      return;
    }
    String condition = (page instanceof WAPropertyTab) ? ((WAPropertyTab) page).getConditionState() : "NEXT";
    String to = m_model.getTransition(m_current.getInfo().getTabName(), condition);
    if (to == null || to.length() == 0) {
      return;
    }
    WAWizardModel.cWizardPanelInfo target = m_model.findPanel(to);
    if (target == null) {
      throw new IllegalStateException("No wizard page named " + to);
    }
    m_history.push(m_current);
    enter(target);
  }

  private void back() {
    m_current.getPanel().onBack();
    enter((WAWizardModel.cWizardPanelInfo) m_history.pop());
  }

  private void finish() {
    if (validateData() && onFinish()) {
      dispose();
    }
  }

  private void cancel() {
    if (onCancel()) {
      dispose();
    }
  }

  private void enter(WAWizardModel.cWizardPanelInfo info) {
    m_current = info;
    WAPanel page = info.getPanel();
    display(page);
    m_lblTitle.setText(info.getInfo().getTitle());
    exchange(page, false);
    m_lblDescription.setText((page instanceof WsDescriptionWizardTab) ? ((WsDescriptionWizardTab) page).getDescription() : null);
    if (page instanceof WAPropertyTab) {
      ((WAPropertyTab) page).setHasBeenShown(true);
    }
    m_btnBack.setEnabled(!m_history.isEmpty());
    m_btnNext.setEnabled(true);
    m_btnNext.setText(info.getInfo().isFinalTab() ? "Finish" : "Next >");
    m_btnCancel.setEnabled(true);
    m_btnHelp.setEnabled(true);
  }

  private void display(WAPanel page) {
    m_pnlMain.removeAll();
    m_pnlMain.add(page, BorderLayout.CENTER);
    m_pnlMain.revalidate();
    m_pnlMain.repaint();
  }

  /** Runs the page's data exchange; an exception is shown and counts as false. */
  private boolean exchange(WAPanel page, boolean save) {
    try {
      return page.doDataExchange(save);
    }
    catch (Exception e) {
      MessageUtil.displayMessage((e.getLocalizedMessage() == null) ? e.toString() : e.getLocalizedMessage(),
        getTitle(), 0, -1);
      return false;
    }
  }

  private JButton createButton(JPanel panel, String text, String command) {
    JButton button = new JButton(text);
    button.setActionCommand(command);
    button.addActionListener(this);
    panel.add(button);
    return button;
  }
}
