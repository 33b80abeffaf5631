/* Stand-in for the outside class com.ralnoro.swing.visuals.DatePicker, written from this project's calls. */
package com.ralnoro.swing.visuals;

import com.ralnoro.util.ValueItem;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A date field: the user types a date in the locale's format or picks one of the relative options
 * (ValueItems whose values are Dates). Changes of the value are reported as the property "value".
 */
public class DatePicker extends JPanel {
  private final JComboBox _combo = new JComboBox();
  private final DateFormat _format;
  private Date _value;
  private boolean _updating;

  /** A picker using the format, e.g. a date or a date and time format of the locale. */
  DatePicker(DateFormat format) {
    super(new BorderLayout());
    _format = format;
    _combo.setEditable(true);
    _combo.setSelectedItem("");
    _combo.addActionListener(e -> {
      if (!_updating) {
        commit();
      }
    });
    add(_combo, BorderLayout.CENTER);
  }

  /** The relative dates offered in the list, as ValueItems whose values are Dates. */
  public void setRelativeOptions(List options) {
    _updating = true;
    _combo.setModel(new DefaultComboBoxModel(options.toArray()));
    display(_value);
    _updating = false;
  }

  public Date getValue() {
    return _value;
  }

  public void setValue(Date value) {
    Date old = _value;
    _value = value;
    _updating = true;
    display(value);
    _updating = false;
    firePropertyChange("value", old, value);
  }

  private void display(Date value) {
    Object item = (value == null) ? "" : _format.format(value);
    for (int i = 0; i < _combo.getItemCount(); i++) {
      Object option = _combo.getItemAt(i);
      if (option instanceof ValueItem && ((ValueItem) option).getValue() == value && value != null) {
        item = option;
      }
    }
    _combo.setSelectedItem(item);
  }

  /** Takes the chosen option or the typed text; text that is no date is refused and undone. */
  private void commit() {
    Object selected = _combo.getSelectedItem();
    if (selected instanceof ValueItem) {
      setValue((Date) ((ValueItem) selected).getValue());
      return;
    }
    String text = (selected == null) ? "" : selected.toString().trim();
    if (text.length() == 0) {
      setValue(null);
      return;
    }
    if (_value != null && text.equals(_format.format(_value))) {
      return;
    }
    try {
      setValue(_format.parse(text));
    }
    catch (ParseException e) {
      UIManager.getLookAndFeel().provideErrorFeedback(_combo);
      setValue(_value);
    }
  }
}
