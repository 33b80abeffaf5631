package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.promotion.ExportHandler;
import com.ralnoro.metadata.promotion.MetadataFilterInterface;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.text.Message;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WATextField;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * ExportFilePanel class is responsible for displaying the file export panel
 * which is used to request the name of the file that will be used for the export.
 * This panel is also responsible for validating the file name (for validity
 * as well as that the selected directory exists), as well as warning the user
 * if the file already exists.
 *
 */
public class ExportFilePanel extends AbstractFilePanel {
	// PANEL_NAME is a public constant, and is used for the Wizard
	public static final String PANEL_NAME = "FilePanel";

	// PANEL_TITLE is a public constant, and is used for the tree in the Wizard
	public static final String PANEL_TITLE = RB.getStringResource("ExportFilePanel.Title.txt");

	// These are file characters that are not allowed in file name
	private static char[] INVALID_CHARACTERS = { '\\', '/', ':', '*', '?', '"', '|' };

	// holder of the package path
	String _packagePath;

	// local reference to the wizard
	private ExportWizardInterface _wizard;

	private JPanel _optionsPanel;

	private JCheckBox _dependenciesCheckBox;

	private JButton _filterButton;

	private WATextField _filterText;

	private JLabel _filterLabel;

	private ExportFilterPanel _filterPanel;

	/**
	 * Instantiates the ExportFilePanel.
	 * 
	 * @param wizard a reference to the ExportWizard.
	 */
	public ExportFilePanel(ExportWizardInterface wizard) {
		// The wizard must be set before initialize(), which reads its description and export
		// handler.
		_wizard = wizard;
		initialize();
		layoutWidgets();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.metadata.promotion.visuals.AbstractFilePanel#initialize()
	 */
	public void initialize() {
		setHelpProduct("promotion");
		setHelpTopic("exp_pkgnamewin");

		// set the description heading text (this comes from the Wizard)
		setDescription(_wizard.getDescription());

		// set the label next to the text field (used by super class)
		setText(RB.getStringResource("ExportFilePanel.Label.txt"));

		// The superclass creates _fileText here, so the default name can only be filled in after
		// this call.
		super.initialize();

		// Pre-fills an unused name; it may be an existing file if all 999 candidates are taken.
		String fileName = getUniquePackageName();

		if (fileName != null) {
			_fileText.setText(fileName);
		}

		_optionsPanel = new JPanel();

		TitledBorder title = BorderFactory.createTitledBorder(RB.getStringResource("ExportFilePanel.BorderTitle.txt"));

		_optionsPanel.setBorder(title);

		Font labelFont = UIManager.getFont("Label.font");

		_dependenciesCheckBox = new JCheckBox();

		Util.configureMnemonicForButton(_dependenciesCheckBox, RB.getStringResource("ExportFilePanel.DependenciesCheckBox.txt"));

		_filterText = new WATextField(RB.getStringResource("ExportFilePanel.NoFilters.txt"));
		// The filter summary field shows text only; its behavior is set to 1 while it is built.
		_filterText.setBehavior(1);

		_filterLabel = new JLabel();

		_filterLabel.setFont(labelFont);
		_filterLabel.setText(RB.getStringResource("ExportFilePanel.FilterLabel.txt"));

		_filterButton = new JButton();

		Util.configureMnemonicForButton(_filterButton, RB.getStringResource("ExportFilePanel.FilterButton.txt"));

		_filterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOpenFilterDialog();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.metadata.promotion.visuals.AbstractFilePanel#layoutWidgets()
	 */
	public void layoutWidgets() {
		super.layoutWidgets();

		_optionsPanel.setLayout(new GridBagLayout());
		// Gridwidth 0 (REMAINDER) makes each option take a full row.
		_optionsPanel.add(_dependenciesCheckBox, new GridBagConstraints(0, 0, 0, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, LayoutConstants.EMPTY_INSETS, 0, 0));

		JPanel filterPanel = new JPanel();

		filterPanel.setLayout(new GridBagLayout());
		filterPanel.add(_filterText, new GridBagConstraints(0, 0, GridBagConstraints.RELATIVE, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
		filterPanel.add(_filterButton, new GridBagConstraints(1, 0, 0, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		_optionsPanel.add(_filterLabel, new GridBagConstraints(0, 1, 0, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 5), 0, 0));
		_optionsPanel.add(filterPanel, new GridBagConstraints(0, 2, 0, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		this.add(_optionsPanel);
		// The empty panel pads the layout below the options.
		this.add(new JPanel());
	}

	/**
	 * Only disables the filter button; passing true does not enable it again.
	 */
	public void setFoldersSelected(boolean exportingFolders) {
		if (!exportingFolders) {
			_filterButton.setEnabled(false);
		}
	}

	/**
	 * Sets the text that displays as a label to the left of the JTextField.
	 * 
	 * @param text the text to be used.
	 */
	public void setText(String text) {
		_labelText = text;
	}

	/**
	 * Returns true to indicate that it is valid to move on to this panel.
	 */
	public boolean doDataExchange(boolean bSaveToModel) {
		if (!bSaveToModel) {
			setDescription(_wizard.getDescription());
		}

		return true;
	}

	/**
	 * Returns true to indicate that it is valid to move on to next panel.
	 */
	public boolean validateData() {
		// Only the part after the last separator is checked for illegal characters, so a full path
		// typed by the user passes when the last name is valid.
		String name = _fileText.getText().trim();

		if (name.indexOf(FILE_SEPARATOR) > -1) {
			name = name.substring(name.lastIndexOf(FILE_SEPARATOR) + 1, name.length());
		}

		if (validateFileName(name) == false) {
			MessageUtil.displayMessage(Message.format(RB.getResources(), "ExportFilePanel.IllegalChar.txt", name), RB.getStringResource("Common.Error.txt"), 0, -1);

			_fileText.requestFocus();

			return false;
		}

		String fileName = getSelectedFileName();
		int result;

		if (fileName == null) {
			MessageUtil.displayMessage(RB.getStringResource("ExportFilePanel.NoFile.txt"), RB.getStringResource("Common.Error.txt"), 0, -1);

			_fileText.requestFocus();

			return false;
		}

		File file = new File(fileName);

		// An existing file needs the user's approval to overwrite; a new file needs an existing
		// parent directory.
		if (file.exists()) {
			String message = Message.format(RB.getResources(), "ExportFilePanel.FileExists.txt", fileName);

			result = MessageUtil.displayMessage(message, RB.getStringResource("Common.Overwrite.txt"), 2, 0);

			if (result == 1) { // No
				_fileText.requestFocus();

				return false;
			}
		} else {
			// This can be null for a name without a parent, which would throw on the next line;
			// getSelectedFileName decides what form the name takes.
			File parentFile = file.getParentFile();

			// Verify the directory selected in the filename is valid
			if (parentFile.exists() == false) {
				String message = Message.format(RB.getResources(), "ExportFilePanel.InvalidDirectory.txt", parentFile.getPath());

				MessageUtil.displayMessage(message, RB.getStringResource("Common.Error.txt"), 0, -1);

				_fileText.requestFocus();

				return false;
			}
		}

		// The handler is updated only after every check passes, so a rejected name never reaches
		// the export.
		_fileName = fileName;

		setPreviousFileName(fileName);
		setCurrentDirectory(_fileName);

		ExportHandler handler = _wizard.getExportHandler();

		handler.setExportFile(file);
		handler.setIncludeDependencies(_dependenciesCheckBox.isSelected());

		return true;
	}

	/**
	 * Returns the name of the package to create.
	 * 
	 * @return String representing the file name
	 */
	public String getFileName() {
		return _fileName;
	}

	/**
	 * Returns the package path.
	 * 
	 * @return String representing the package path.
	 */
	public String getPackagePath() {
		return _packagePath;
	}

	/**
	 * Checks if the file name contains any invalid filename chars.
	 * 
	 * @return boolean true if the file name is valid, false if its not.
	 */
	protected boolean validateFileName(String fileName) {
		// The check covers separators and wildcards on Windows and on Unix alike, whatever the
		// local platform.
		for (int i = 0; i < INVALID_CHARACTERS.length; i++) {
			if (fileName.indexOf(INVALID_CHARACTERS[i]) != -1) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns a unique file name by adding an integer to the name format.
	 * Gives up after 999 attempts.
	 * 
	 * @return String unique package name
	 */
	protected String getUniquePackageName() {
		int index = 1;
		String fileName = null;
		File packageFile = null;

		// Tries names built from the indexes 1, 2, 3, and so on, until one does not exist. After
		// the 999th attempt it returns the last candidate, even if it already exists.
		while (packageFile == null || packageFile.exists()) {
			String name = Message.format(RB.getResources(), "ExportFilePanel.PackageFileName.txt", Integer.valueOf(index));

			fileName = getAbsoluteFileName(name);

			packageFile = new File(fileName);

			// Give up after 999 tries
			if (++index > 999) {
				break;
			} // end if
		} // end while

		return fileName;
	}

	/**
	 * Returns the absolute file name by combining the given name with the current
	 * directory.
	 * 
	 * @param name the name of the file to combine with the current directory.
	 * @return String the absolute file name.
	 */
	private String getAbsoluteFileName(String name) {
		StringBuffer sb = new StringBuffer();

		// With no current directory the name stays relative, which means it resolves against the
		// process working directory.
		if (_currentDirectory != null && _currentDirectory.length() > 0) {
			sb.append(_currentDirectory);

			// Avoids a doubled separator when the directory already ends with one.
			if (!_currentDirectory.endsWith(FILE_SEPARATOR)) {
				sb.append(FILE_SEPARATOR);
			}
		}

		sb.append(name);

		return sb.toString();
	}

	private void onOpenFilterDialog() {
		if (_filterPanel == null) {
			_filterPanel = new ExportFilterPanel(_wizard);
		}

		// The dialog is reused. Its values are reset each time, and it shows modally before the
		// filters are read back from "FILTERS".
		_filterPanel.setInitialValues();
		_filterPanel.show();
		_filterPanel.dispose();

		List filterList = (List) _wizard.getWizardData("FILTERS");

		if (filterList == null || filterList.size() <= 0) {
			_filterText.setText(RB.getStringResource("ExportFilePanel.NoFilters.txt"));
		} else {
			char space = ' ';
			StringBuffer sb = new StringBuffer();
			int length = filterList.size();

			// Joins the filter types as a list. For example, three filters A, B, C give "A, B and
			// C", using the localized comma and "and" strings.
			for (int i = 0; i < length; i++) {
				if (i > 0) {
					if (i == length - 1) {
						sb.append(space).append(RB.getStringResource("ExportFilePanel.And.txt")).append(space);
					} else {
						sb.append(RB.getStringResource("ExportFilePanel.Comma.txt")).append(space);
					}
				}

				MetadataFilterInterface filter = (MetadataFilterInterface) filterList.get(i);

				sb.append(filter.getFilterType());
			}

			String label = Message.format(RB.getResources(), "ExportFilePanel.Filters.txt", sb.toString());

			_filterText.setText(label);
		}
	}
}
