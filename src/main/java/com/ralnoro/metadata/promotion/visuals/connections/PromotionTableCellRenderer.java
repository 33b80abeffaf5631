package com.ralnoro.metadata.promotion.visuals.connections;

import com.ralnoro.util.transforms.TransformException;
import com.ralnoro.util.transforms.TransformInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for the connection mapping table.
 */
public class PromotionTableCellRenderer extends DefaultTableCellRenderer {
	/**
	 * One shared combo box is refilled for every editable cell of the selected row, so the
	 * returned component is valid only until the next call.
	 */
	private JComboBox combo = new JComboBox();
	private TransformInterface _transform;

	/** Construct
	 */
	public PromotionTableCellRenderer() {
		super();
	}

	/** Set the transform to use prior to display the value.
	 * @param transform the transform
	 */
	public void setTransform(TransformInterface transform) {
		this._transform = transform;
	}

	/**
	 * This method returns the component used for drawing the cell. This method is used to configure the renderer
	 * appropriately before drawing.
	 *
	 * @param table The JTable that is asking the renderer to draw.
	 * @param value The value of the cell to be rendered. It is up to the specific renderer to interpret and draw the
	 *            value. For example, if value is the string "true", it could be rendered as a string or it could be
	 *            rendered as a check box that is checked. null is a valid value.
	 * @param isCellSelected True if the cell is to be rendered with the selection highlighted; otherwise false.
	 * @param hasFocus If true, render cell appropriately. For example, put a special border on the cell, if the cell can
	 *            be edited, render in the color used to indicate editing.
	 * @param row The row index of the cell being drawn. When drawing the header, the value of row is -1.
	 * @param column - The column index of the cell being drawn
	 *
	 * @return Component - The component used for drawing the cell.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isCellSelected, boolean hasFocus, int row, int column) {
		Component component = super.getTableCellRendererComponent(table, value, isCellSelected, hasFocus, row, column);
		int columnModelIndex = table.convertColumnIndexToModel(column);
		// row is a view index but is passed to the model unchanged, so it matches only while view
		// and model rows line up.
		boolean editable = table.getModel().isCellEditable(row, columnModelIndex);
		if (columnModelIndex == 0) {
			// the first column is drawn in control colors
			if (!isCellSelected) {
				super.setBackground(SystemColor.control);
				super.setForeground(SystemColor.controlText);
			} else if (hasFocus || table.hasFocus() || (table.getEditorComponent() != null && table.getEditorComponent().hasFocus())) {
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				// cell is selected but neither it, the table nor the editor has focus...
				Color c = SystemColor.control;
				// Selected but unfocused label cells get the control color scaled to 85%, e.g. 240
				// becomes 204 per channel.
				final double FACTOR = 0.85;
				c = new Color(Math.max((int) (c.getRed() * FACTOR), 0), Math.max((int) (c.getGreen() * FACTOR), 0), Math.max(
						(int) (c.getBlue() * FACTOR), 0));
				super.setBackground(c);
				super.setForeground(SystemColor.controlText);
			}
		} else if ((table.getSelectedRow() == row) && (editable)) {
			((DefaultComboBoxModel) combo.getModel()).removeAllElements();
			if (_transform != null) {
				try {
					// On a TransformException the untransformed value is shown.
					value = _transform.transform(value);
				} catch (TransformException e) {
				}
			}
			((DefaultComboBoxModel) combo.getModel()).addElement(value);
			combo.setSelectedItem(value);
			component = combo;
		} else {
			if (!editable) {
				// Non-editable cells outside column 0 show a blank instead of their value.
				setValue(" ");
			}
			super.setBackground(SystemColor.window);
			super.setForeground(SystemColor.windowText);
		}
		return component;
	}

	protected void setValue(Object value) {
		if (_transform != null) {
			try {
				value = _transform.transform(value);
			} catch (TransformException e) {
			}
		}
		// A null value, including a transform that returns null, shows as an empty string.
		setText((value == null) ? "" : value.toString());
	}

}
