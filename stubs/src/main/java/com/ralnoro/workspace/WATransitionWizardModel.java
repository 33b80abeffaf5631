/* Stand-in for the outside class com.ralnoro.workspace.WATransitionWizardModel, written from this project's calls. */
package com.ralnoro.workspace;

import java.util.HashMap;
import java.util.Map;

/** A wizard model whose way from page to page is a table of transitions: (from, condition) to page. */
public class WATransitionWizardModel extends WAWizardModel {
  private final Map m_transitions = new HashMap();

  public WATransitionWizardModel() {
  }

  /** Adds transitions given as rows {from, condition, to}. */
  public void addTransitions(String[][] transitions) {
    for (int i = 0; i < transitions.length; i++) {
      addTransition(transitions[i][0], transitions[i][1], transitions[i][2]);
    }
  }

  public void addTransition(String fromName, String condition, String toName) {
    m_transitions.put(fromName + "\n" + condition, toName);
  }

  /** Removes the transition, if there is one. */
  public void removeTransition(String fromName, String condition) {
    m_transitions.remove(fromName + "\n" + condition);
  }

  public String getTransition(String fromName, String condition) {
    return (String) m_transitions.get(fromName + "\n" + condition);
  }
}
