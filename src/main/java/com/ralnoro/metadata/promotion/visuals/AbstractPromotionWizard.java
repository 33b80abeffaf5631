/*
 * Provides an abstract modal wizard dialog for promotion, owned by the workspace, that subclasses
 * fill with their own panels, transitions, finish panel and cleanup. The constructor stores the
 * types and title, reshapes the old-style layout, then installs a new WizardModel. Cancel and
 * finish both defer to the base dialog first and call cleanUp, with true for cancel and false for
 * finish, only when the base accepts.
 */
package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.Workspace;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JFrame;

public abstract class AbstractPromotionWizard extends WAWizardDialog implements
  PromotionWizardInterface
{
  protected String _title;
  protected String _description;

  protected TypeInterface[] _availableTypes;
  protected WizardModel _model;
  protected Log _log;

  protected abstract void initializePanels();

  protected abstract void setupTransitions();

  protected abstract void cleanUp(boolean canceled);

  protected abstract WAPanel getFinishPanel();

  public AbstractPromotionWizard(TypeInterface[] availableTypes, String title) {
    super(Workspace.getWorkspace(), null, true, null, false);

    _availableTypes = availableTypes;
    _title = title;
    setHelpProduct("promotion");

    // Components 1 and 2 are fetched before clearing because removal shifts indexes. The main
    // component then spans rows 0 to 2 of columns 1 to 3, and the separator fills row 3 with a
    // 15-pixel top gap.
    if (!isUsingNewStyle()) {
      Component cmpMain = m_pnlWizard.getComponent(1);
      Component cmpSep = m_pnlWizard.getComponent(2);

      // Removing from the last index down keeps each remaining index valid during the loop.
      for (int i = m_pnlWizard.getComponentCount() - 1; i >= 0; i--) {
        m_pnlWizard.remove(m_pnlWizard.getComponent(i));
      }

      m_pnlWizard.add(cmpMain, new GridBagConstraints(1, 0, 3, 3, 1.0, 1.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
        LayoutConstants.EMPTY_INSETS, 0, 0));
      m_pnlWizard.add(cmpSep, new GridBagConstraints(0, 3, 4, 1, 1.0, 0.0,
        GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH,
        new Insets(15, 0, 0, 0), 0, 0));
    }

    _initialize();
  }

  private void _initialize() {
    _model = new WizardModel();
    setWizardModel(_model);
    setResizable(true);
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
  }

  public TypeInterface[] getAvailableTypes() {
    return _availableTypes;
  }

  /**
   * Sizes the main panel, not the dialog window.
   */
  public void setPreferredSize(Dimension dimension) {
    getMainPanel().setPreferredSize(dimension);
  }

  public void setDescription(String description) {
    _description = description;
  }

  public String getDescription() {
    return _description;
  }

  /**
   * Accepts every state.
   */
  public boolean validateData() {
    return true;
  }

  protected boolean onCancel() {
    if (!super.onCancel()) {
      return false;
    }
    cleanUp(true);
    return true;
  }

  protected boolean onFinish() {
    // The finish panel becomes the main panel even when the base finish then refuses.
    super.setMainPanel(getFinishPanel());
    if (!super.onFinish()) {
      return false;
    }
    cleanUp(false);
    return true;
  }

  public JButton getNextButton() {
    return super.m_btnNext;
  }

  public JButton getBackButton() {
    return super.m_btnBack;
  }

  public JButton getCancelButton() {
    return super.m_btnCancel;
  }

  public JButton getHelpButton() {
    return super.m_btnHelp;
  }
}
