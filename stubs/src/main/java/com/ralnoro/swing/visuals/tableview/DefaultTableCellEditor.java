/* Stand-in for the outside class com.ralnoro.swing.visuals.tableview.DefaultTableCellEditor, written from this project's calls. */
package com.ralnoro.swing.visuals.tableview;

import com.ralnoro.util.transforms.TransformException;
import com.ralnoro.util.transforms.TransformInterface;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * A text field or combo box cell editor. The transform, if set, turns the cell value into what the
 * editor shows; the output transform turns the edited value into the new cell value. A value the
 * transform refuses is used as it is.
 */
public class DefaultTableCellEditor extends DefaultCellEditor {
  private TransformInterface _transform;
  private TransformInterface _outputTransform;

  public DefaultTableCellEditor() {
    super(new JTextField());
  }

  public DefaultTableCellEditor(JComboBox comboBox) {
    super(comboBox);
  }

  public void setTransform(TransformInterface transform) {
    _transform = transform;
  }

  public void setOutputTransform(TransformInterface transform) {
    _outputTransform = transform;
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    return super.getTableCellEditorComponent(table, apply(_transform, value), isSelected, row, column);
  }

  public Object getCellEditorValue() {
    return apply(_outputTransform, super.getCellEditorValue());
  }

  private static Object apply(TransformInterface transform, Object value) {
    try {
      return (transform == null) ? value : transform.transform(value);
    }
    catch (TransformException e) {
      return value;
    }
  }
}
