package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.promotion.ExportItemInterface;
import com.ralnoro.metadata.promotion.ExportListener;
import com.ralnoro.metadata.promotion.ExportOperationInterface;
import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.ImportListener;
import com.ralnoro.metadata.promotion.ImportOperationInterface;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * This panel is displayed to the user when they transition past the Tree panel in the export and import wizards. This
 * panel will add the appropriate options panel associated with the selected types for the selected objects to the
 * displayed options.
 **/
public class OptionsPanel extends AbstractPromotionPanel implements AncestorListener {
	private static final String SELECT_ITEM_LABEL = RB.getStringResource("OptionsPanel.SelectItem.txt");
	private static final String NOT_AVAILABLE_LABEL = RB.getStringResource("OptionsPanel.NotAvailable.txt");
	private JLabel _label; // Component used for display error message and Select a item in the tree message
	private int _type; // Indicates if this panel is being used in the export (0) or import (1) wizard
	private ImportOperationInterface _importHandler;
	private ExportOperationInterface _exportHandler;
	private PromotionOptionsInterface _optionsCurrentlyDisplayed; // The options panel that the user is currently viewing
	
	/**
	 * Private constructor used to create an instance of this panel.
	 * 
	 * @param type
	 *            the type so that the panel will know if it is using an import or export handler
	 */
	private OptionsPanel(int type) {
		// The type must be set before initialize and layoutWidgets run, since the subclass
		// constructors assign the handler only after this constructor returns.
		_type = type;

		initialize();

		layoutWidgets();
	}

	/**
	 * Constructor when the panel is being used in the export wizard.
	 * 
	 * @param handler
	 *            the ExportOperationInterface used to send messages to if any events happen
	 */
	public OptionsPanel(ExportOperationInterface handler) {
		// Type 0 selects the export branch in loadComponent and getOptionsInterface; the import
		// handler stays null.
		this(0);
		_exportHandler = handler;
	}

	/**
	 * Constructor when the panel is being used in the import wizard.
	 * 
	 * @param handler
	 *            the ImportOperationInterface used to send messages to if any events happen
	 */
	public OptionsPanel(ImportOperationInterface handler) {
		// Type 1 selects the import branch; the export handler stays null.
		this(1);
		_importHandler = handler;
	}

	/**
	 * Initialize the various components associated with the panel.
	 */
	private void initialize() {
		// Listening for ancestor removal lets the displayed options save their settings when the
		// panel leaves the wizard.
		addAncestorListener(this);

		_label = new JLabel();
		Border border = BorderFactory.createEmptyBorder(8, 8, 0, 0);
		_label.setBorder(border);
	}

	/**
	 * Add the various widgets to the panel.
	 */
	private void layoutWidgets() {
		setLayout(new BorderLayout());
	}

	/**
	 * @return 0 for the export wizard or 1 for the import wizard, depending on which kind of wizard this
	 *         panel is used in
	 */
	public int getType() {
		return _type;
	}
	
	public String getLabel() {
		return RB.getStringResource("OptionsPanel.Label.txt");
	}
	
	/**
	 * Each call saves the previous options first, then rebuilds the panel; any path that does not
	 * show an options panel falls through to the label and clears the current options.
	 */
	public void loadComponent(Object sourceData, Object targetData) {
		// Ensure the current options can save itself before moving on to new set of options
		saveSettings(_optionsCurrentlyDisplayed);

		boolean itemsSelected = false; // Indicates that items have been selected in the tree

		// Remove the panel that is currently displayed
		if (this.getComponentCount() > 0) {
			this.removeAll();
		}

		Object selected = sourceData; // selected objects

		// Any other source type, including null, is treated as no selection and shows the
		// select-item label.
		if (selected instanceof SimpleLogicalObjectInterface[]) {
			SimpleLogicalObjectInterface[] items = (SimpleLogicalObjectInterface[])selected;

			int length = items.length;

			if (length > 0) {
				itemsSelected = true;

				// Verify that the selected objects are the same type
				TypeInterface type = verifyTypes(items);

				if (type != null) {
					PromotionOptionsInterface options = getOptionsInterface(type);

					if (options != null) {
						JPanel panel = null;

						// A type other than 0 or 1 leaves the panel null, so the not-available
						// label is shown.
						if (_type == 0) {
							panel = options.getOptionsPanel(getExportObjects(items), _exportHandler);
						} else if (_type == 1) {
							panel = options.getOptionsPanel(getImportObjects(items), _importHandler);
						}

						if (panel != null) {
							add(panel);
							validate();
							repaint();

							_optionsCurrentlyDisplayed = options;
							// Returning here skips the label and keeps the new options as the ones
							// to save on the next load or removal.
							return;
						}
					}
				}
			}
		}

		// True means items were chosen but no options apply, either from mixed types or no options
		// listener.
		displayLabel(itemsSelected);

		validate();
		repaint();

		_optionsCurrentlyDisplayed = null;
	}

	/**
	 * Set the label on the panel.
	 * 
	 * @param itemsSelected
	 *            true if the user actually selected an item in the tree
	 */
	private void displayLabel(boolean itemsSelected) {
		_label.setText(itemsSelected ? NOT_AVAILABLE_LABEL : SELECT_ITEM_LABEL);
		add(_label, BorderLayout.NORTH);
	}

	/**
	 * Check for an object type mismatch.
	 * 
	 * @param items
	 *            the selected objects in the tree
	 * @return the object type if there are no type mis-matches otherwise return null
	 **/
	private TypeInterface verifyTypes(SimpleLogicalObjectInterface[] items) {
		// Types are compared by reference, so two equal but distinct type objects count as a
		// mismatch; an empty array returns null.
		TypeInterface previousType = null;

		int len = items.length;

		for (int index = 0; index < len; index++) {
			SimpleLogicalObjectInterface item = items[index];

			if (index == 0) {
				previousType = item.getTypeInterface();
			} else if (previousType != item.getTypeInterface()) {
				previousType = null;
				break;
			}
		}

		return(previousType);
	}

	/**
	 * Get the options interface for the selected type.
	 * 
	 * @param type
	 *            the TypeInterface object
	 * @return the PromotionOptionsInterface if it has been defined
	 **/
	private PromotionOptionsInterface getOptionsInterface(TypeInterface type) {
		// Only a listener that also implements the options interface supplies a panel; for example
		// an export listener lacking it yields null.
		if (type instanceof TransportableTypeInterface) {
			TransportableTypeInterface pi = (TransportableTypeInterface)type;

			if (_type == 0) {
				ExportListener listener = (ExportListener)pi.getExportListener();

				if (listener instanceof PromotionOptionsInterface) {
					return (PromotionOptionsInterface)listener;
				}
			} else if (_type == 1) {
				ImportListener listener = (ImportListener)pi.getImportListener();

				if (listener instanceof PromotionOptionsInterface) {
					return (PromotionOptionsInterface)listener;
				}
			}
		}

		return null;
	}

	/**
	 * Create the array of ExportItemInterface's
	 * 
	 * @param items
	 *            the selected objects
	 * @return an array of ExportItemInterface objects
	 */
	private ExportItemInterface[] getExportObjects(SimpleLogicalObjectInterface[] items) {
		ExportItemInterface[] exportItems = new ExportItemInterface[items.length];
		// The copy throws ArrayStoreException if any selected object does not implement the target
		// item interface.
		System.arraycopy(items, 0, exportItems, 0, items.length);
		return(exportItems);
	}

	/**
	 * Create the array of ImportItemInterface's
	 * 
	 * @param items
	 *            the selected objects
	 * @return an array of ImportItemInterface objects
	 */
	private ImportItemInterface[] getImportObjects(SimpleLogicalObjectInterface[] items) {
		ImportItemInterface[] importItems = new ImportItemInterface[items.length];
		System.arraycopy(items, 0, importItems, 0, items.length);
		return(importItems);
	}

	/**
	 * Save the settings for the PromotionOptionsInterface
	 * 
	 * @param options
	 *            the PromotionOptionsInterface that saves settings
	 */
	private void saveSettings(PromotionOptionsInterface options) {
		if (options != null) {
			options.saveSettings();
		}
	}

	/**
	 * Lets the tree panel save options for a selection when this panel is showing; a mixed-type or
	 * empty selection saves nothing.
	 */
	protected void saveSettings(SimpleLogicalObjectInterface[] objects) {
		// A null array throws here.
		int length = objects.length;

		if (length > 0) {
			TypeInterface type = verifyTypes(objects);

			if (type != null) {
				PromotionOptionsInterface options = getOptionsInterface(type);

				if (options != null) {
					saveSettings(options);
				}
			}
		}
	}

	public void ancestorAdded(AncestorEvent event) {
	}

	public void ancestorMoved(AncestorEvent event) {
	}

	/**
	 * Saving on removal keeps edits when the wizard moves away without another loadComponent call.
	 */
	public void ancestorRemoved(AncestorEvent event) {
		saveSettings(_optionsCurrentlyDisplayed);
	}
}
