/* Stand-in for the outside class com.ralnoro.workspace.WAWizardModel, written from this project's calls. */
package com.ralnoro.workspace;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a wizard, in the order they were added (the first is where the wizard starts), and
 * the way from one page to the next.
 */
public abstract class WAWizardModel {
  protected List m_aoPanels = new ArrayList();

  /** The name of the page to go to from the named page under the condition, or null. */
  public abstract String getTransition(String fromName, String condition);

  /** The first page with the name, or null. */
  cWizardPanelInfo findPanel(String name) {
    for (Object o : m_aoPanels) {
      cWizardPanelInfo info = (cWizardPanelInfo) o;
      if (info.getInfo().getTabName().equals(name)) {
        return info;
      }
    }
    return null;
  }

  /** A page of the wizard with its tab. */
  public static class cWizardPanelInfo {
    private final WAPanel m_panel;
    private final cTabInfo m_info;

    cWizardPanelInfo(WAPanel panel, cTabInfo info) {
      m_panel = panel;
      m_info = info;
    }

    public WAPanel getPanel() {
      return m_panel;
    }

    public cTabInfo getInfo() {
      return m_info;
    }
  }

  /** The tab of a page: its title, its name (used by the transitions) and whether it is the final page. */
  public static class cTabInfo {
    private final String m_title;
    private final String m_name;
    private final boolean m_final;

    cTabInfo(String title, String name, boolean isFinal) {
      m_title = title;
      m_name = name;
      m_final = isFinal;
    }

    public String getTitle() {
      return m_title;
    }

    public String getTabName() {
      return m_name;
    }

    public boolean isFinalTab() {
      return m_final;
    }
  }
}
