package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.promotion.ImportHandler;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.MetadataPromotionException;
import com.ralnoro.services.TransportException;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WATextArea;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Wizard page that picks the package file and import options and loads the package into the
 * handler, skipping the reload when nothing has changed since the last successful validation.
 */
public class ImportFilePanel
    extends AbstractFilePanel
    implements WizardPanelInterface
{
  public static final String PANEL_NAME = "FilePanel";

  private static final String PANEL_TITLE =
      RB.getStringResource("ImportFilePanel.Title.txt");

  /**
   * Checkbox to specify that the package file contains access control data
   */
  protected JCheckBox _securityCheckBox;

  /**
   * A note pertaining to the default behavior regarding the importation of security metadata
   */
  private JLabel _securityNoteLabel;

  /**
   * Checkbox to specify that the package file paths should be preserved when imported into ROOT
   */
  protected JCheckBox _preservePathCheckBox;

  /**
   * A panel to hold the import options
   */
  private JPanel _optionsPanel;

  /**
   * The radio button used for selecting to import only new objects from a package file
   */
  private JRadioButton _newObjectsButton;

  /**
   * The radio button used for selecting to import all objects from a package file
   */
  private JRadioButton _allObjectsButton;

  /**
   * The label associated with the 'new objects' radio button
   */
  private WATextArea _newObjectsLabel;

  /**
   * The label associated with the 'all objects' radio button
   */
  private WATextArea _allObjectsLabel;

  /**
   * Flag indicating if an exception was thrown during validation
   */
  private boolean _errorOccurred = false;

  private ImportWizardInterface _wizard;
  private ImportHandler _handler;
  private Log _log;
  private String _previousFileNameValue = null;
  private int _previousTypeValue;
  private boolean _previousSecurityValue;
  private boolean _previousPreservePathValue;

  public ImportFilePanel(ImportWizardInterface wizard)
  {
    super();

    _wizard = wizard;
    _handler = wizard.getImportHandler();
    initialize();
    layoutWidgets();
  }

  public String getPanelTitle()
  {
    return PANEL_TITLE;
  }

  public String getPanelName()
  {
    return PANEL_NAME;
  }

  /**
   * Creates and initializes the widgets used by this panel
   **/
  public void initialize()
  {
    _log = Log.getInstance(ImportFilePanel.class.getName());
    setHelpProduct("promotion");
    setHelpTopic("imp_pkgnamewin");
    setDescription(_wizard.getDescription());

    setText(RB.getStringResource("ImportFilePanel.Label.txt"));
    super.initialize();

    _optionsPanel = new JPanel();
    TitledBorder title = BorderFactory.createTitledBorder(
        RB.getStringResource("ImportFilePanel.BorderTitle.txt"));
    _optionsPanel.setBorder(title);

    // security checkbox
    _securityCheckBox = new JCheckBox();
    Util.configureMnemonicForButton(_securityCheckBox,
        RB.getStringResource("FilePanel.IncludeSecurity.txt"));

    // preserve paths checkbox
    _preservePathCheckBox = new JCheckBox();
    Util.configureMnemonicForButton(_preservePathCheckBox,
      RB.getStringResource("ImportFilePanel.PreservePath.All.txt"));
    // Path preservation only applies when importing into ROOT, so the checkbox is hidden otherwise
    // and its value is then ignored in loadPackageFile.
    _preservePathCheckBox.setVisible(_handler.importIntoRoot());
    _preservePathCheckBox.setSelected(false);

    // import type radio buttons
    _allObjectsButton = new JRadioButton();
    _newObjectsButton = new JRadioButton();
    _allObjectsButton.setSelected(true);

    Util.configureMnemonicForButton(_allObjectsButton,
                                    RB.getStringResource("ImportFilePanel.AllButton.txt"));
    Util.configureMnemonicForButton(_newObjectsButton,
                                    RB.getStringResource("ImportFilePanel.PartialButton.txt"));

    // The group makes the two import-type buttons mutually exclusive, with all objects as the
    // default.
    ButtonGroup group = new ButtonGroup();
    group.add(_allObjectsButton);
    group.add(_newObjectsButton);

    Font labelFont = UIManager.getFont("Label.font");

    // security note
    _securityNoteLabel = new JLabel();
    _securityNoteLabel.setFont(labelFont);
    _securityNoteLabel.setText(RB.getStringResource("ImportFilePanel.SecurityNote.txt"));

    // all objects label
    _allObjectsLabel = new WATextArea();
    _allObjectsLabel.setFont(labelFont);
    _allObjectsLabel.setColumns(30);
    _allObjectsLabel.setBehavior(1);
    _allObjectsLabel.setText(RB.getStringResource("ImportFilePanel.AllLabel.txt"));
    _allObjectsLabel.setAutosize(true);

    // partial objects label
    _newObjectsLabel = new WATextArea();
    _newObjectsLabel.setFont(labelFont);
    _newObjectsLabel.setColumns(30);
    _newObjectsLabel.setBehavior(1);
    _newObjectsLabel.setText(RB.getStringResource("ImportFilePanel.PartialLabel.txt"));
    _newObjectsLabel.setAutosize(true);

    _allObjectsLabel.setLineWrap(true);
    _allObjectsLabel.setWrapStyleWord(true);
    _newObjectsLabel.setLineWrap(true);
    _newObjectsLabel.setWrapStyleWord(true);
  }

  public void layoutWidgets()
  {
    super.layoutWidgets();

    // Create a panel for the security checkbox
    JPanel securityPanel = new JPanel();
    GridBagLayout gridbag = new GridBagLayout();
    securityPanel.setLayout(gridbag);

    // The security note sits on the row below the checkbox and is indented 20 pixels so it reads
    // as belonging to it.
    securityPanel.add(_securityCheckBox, new GridBagConstraints(0,
                                 0, GridBagConstraints.REMAINDER, 1, 1.0, 0,
                                 GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                 LayoutConstants.EMPTY_INSETS, 0, 0));

    // Add security note label to security panel
    securityPanel.add(_securityNoteLabel, new GridBagConstraints(0,
                                 1, GridBagConstraints.REMAINDER, 1, 1.0, 0,
                                 GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                 new Insets(0, 20, 0, 0), 0, 0));

    // Create labels and separators for the 'Select' portion of the panel
    JSeparator selectSeparator = new JSeparator(SwingConstants.HORIZONTAL);
    JLabel selectLabel = new JLabel(RB.getStringResource("ImportFilePanel.Select.txt"));
    JPanel selectPanel = new JPanel();
    gridbag = new GridBagLayout();
    selectPanel.setLayout(gridbag);

    selectPanel.add(selectLabel, new GridBagConstraints(0,
                                 0, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 0.0, 0,
                                 GridBagConstraints.WEST, GridBagConstraints.NONE,
                                 LayoutConstants.EMPTY_INSETS, 0, 0));
    selectPanel.add(selectSeparator, new GridBagConstraints(1,
                                 0, GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER, 1.0, 0,
                                 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                 new Insets(0, 6, 0, 0), 0, 0));

    // Layout the widgets in the options panel
    _optionsPanel.setLayout(new GridBagLayout());

    // Add the security panel containing the security checkbox
    _optionsPanel.add(securityPanel, new GridBagConstraints(0, 0, GridBagConstraints.REMAINDER, 1,
                                 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                 LayoutConstants.EMPTY_INSETS, 0, 0));

    // Add the preserve paths checkbox
    _optionsPanel.add(_preservePathCheckBox, new GridBagConstraints(0, 1, GridBagConstraints.REMAINDER, 1,
                                 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                 new Insets(10,0,0,0), 0, 0));

    // Add the select label and separator
    _optionsPanel.add(selectPanel, new GridBagConstraints(0, 2, GridBagConstraints.REMAINDER, 1,
                                 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                 new Insets(20,4,0,0), 0, 0));

    // Add the all objects button and explanation
    _optionsPanel.add(_allObjectsButton, new GridBagConstraints(0, 3, GridBagConstraints.REMAINDER, 1,
                                 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                 new Insets(10,0,0,0), 0, 0));

    _optionsPanel.add(_allObjectsLabel, new GridBagConstraints(0, 4, GridBagConstraints.REMAINDER, 1,
                                 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                 new Insets(0,20,0,0), 0, 0));

    // Add the new objects button and explanation
    _optionsPanel.add(_newObjectsButton, new GridBagConstraints(0, 5, GridBagConstraints.REMAINDER, 1,
                                 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                 new Insets(10,0,0,0), 0, 0));

    _optionsPanel.add(_newObjectsLabel, new GridBagConstraints(0, 6, GridBagConstraints.REMAINDER, 1,
                                 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                 new Insets(0,20,10,0), 0, 0));

    // Add the options panel to the parent panel
    add(_optionsPanel);

    // Add an empty panel to push the options panel up to the top
    add(new JPanel());
  }

  /**
   * Only stores the text for the superclass; it is called before super.initialize so the label
   * text is in place when the widgets are built.
   */
  public void setText(String text)
  {
    _labelText = text;
  }

  public boolean doDataExchange(boolean bSaveToModel)
  {
    if (!bSaveToModel)
    {
      // Security metadata cannot be chosen for a project repository, so the checkbox is disabled;
      // it is never re-enabled here.
      if (_wizard.getImportHandler().isProjectRepository())
      {
        _securityCheckBox.setEnabled(false);
      }
      // The description is refreshed on every load because the wizard's description can change
      // between visits.
      setDescription(_wizard.getDescription());
    }
    return true;
  }

  /**
   * Gets the developer specified filename from the Open dialog,
   * verifies that the filename points to a valid metadata package,
   * and passes the filename to the loader for processing
   */
  public boolean validateData()
  {
    try
    {
      // Get the filename from the dialog
      String fileName = getSelectedFileName();

      // Update the fileDialog with the current directory
      setCurrentDirectory(fileName);

      loadPackageFile(fileName);

      return true;
    }
    catch (TransportException e)
    {
      // Every failure path goes through handleErrorCondition, which marks the error so the next
      // validation forces a reload and returns false to keep the wizard on this page.
      return handleErrorCondition(e.getLocalizedMessage());
    }
    catch (MetadataPromotionException e)
    {
      return handleErrorCondition(e.getLocalizedMessage());
    }
    catch (Exception e)
    {
      _log.debug("LoadInputFile", e);
      String msg = new StringBuffer()
                       .append(RB.getStringResource("ImportFilePanel.GenericError.txt"))
                       .append(e.getLocalizedMessage()).toString();
      return handleErrorCondition(msg);
    }
  }

  private boolean handleErrorCondition(String errorMessage)
  {
    _errorOccurred = true;

    if (_log.isErrorEnabled())
    {
      _log.error(errorMessage);
    }

    MessageUtil.displayMessage(errorMessage,
        RB.getStringResource("ImportWizard.Error.txt"),
        JOptionPane.ERROR_MESSAGE, -1);

    return false;
  }

  private void loadPackageFile(String packageFileName)
      throws MetadataPromotionException, TransportException, RemoteException
  {
    // Determine the import type: 0 = all objects, 1 = new objects only
    int importType = 0;
    if (_newObjectsButton.isSelected())
    {
      importType = 1;
    }

    // Set the security value and the preserve path value in the operation
    boolean securityIncluded = _securityCheckBox.isSelected();
    // A hidden checkbox counts as false, so a selection left on it has no effect when the target
    // is not ROOT.
    boolean preservePaths = (_preservePathCheckBox.isVisible())?
        _preservePathCheckBox.isSelected() : false;

    // Compare the current selections to the values saved from the last
    // validation. The package file contents are loaded if the selections
    // differ, if an exception was thrown during the last validation attempt,
    // or if the last load reported an error.

    // If no exception was thrown and the compare values are equal then do not
    // load the package file contents
    boolean loadPackage = compareValues(packageFileName, importType,
        securityIncluded, preservePaths);
    // LOAD_PACKAGE tells later panels whether the package was reloaded on this pass.
    _wizard.replaceWizardData("LOAD_PACKAGE", loadPackage);

    // The handler options are set before loadExportPackage so the load uses the current type,
    // security and path choices.
    if (loadPackage)
    {
      _handler.setImportType(importType);
      _handler.importSecurityMetadata(securityIncluded);
      _handler.setPreservePaths(preservePaths);
      _handler.loadExportPackage(packageFileName);
    }

    // Set the condition state so the tree panel will build
    setConditionState("IMPORT_TREE");

    // Replace the wizard data with the import filename
    _wizard.replaceWizardData("IMPORT_PACKAGE", packageFileName);

    // Reset the exception flag
    _errorOccurred = false;
  }

  /**
   * Returns true when the package must be reloaded and records the current values as the new
   * baseline in that case. The first call, a previous failure, or LOAD_PACKAGE_ERROR set to true
   * always force a reload.
   */
  private boolean compareValues(String packageFileName, int importType,
      boolean securityIncluded, boolean preservePaths)
  {
    if ((_previousFileNameValue == null) || _errorOccurred)
    {
      setPreviousValues(packageFileName, importType, securityIncluded,
          preservePaths);
      return true;
    }

    Object value = _wizard.getWizardData("LOAD_PACKAGE_ERROR");
    // A missing or non-Boolean LOAD_PACKAGE_ERROR counts as no error.
    if ((value instanceof Boolean) && ((Boolean) value).booleanValue())
    {
      setPreviousValues(packageFileName, importType, securityIncluded,
          preservePaths);
      return true;
    }
    else
    {
      // The filename comparison is exact and case-sensitive, so the same file named with different
      // case triggers a reload.
      if ((_previousFileNameValue.equals(packageFileName))
          && (_previousTypeValue == importType)
          && (_previousSecurityValue == securityIncluded)
          && (_previousPreservePathValue == preservePaths))
      {
        return false;
      }
      else
      {
        setPreviousValues(packageFileName, importType, securityIncluded,
            preservePaths);
        return true;
      }
    }
  }

  private void setPreviousValues(String packageFileName, int importType,
      boolean securityIncluded, boolean preservePaths)
  {
    _previousFileNameValue = packageFileName;
    _previousTypeValue = importType;
    _previousSecurityValue = securityIncluded;
    _previousPreservePathValue = preservePaths;
  }
}
