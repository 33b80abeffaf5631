/* Stand-in for the outside class com.ralnoro.swing.visuals.DateRangeEditor, written from this project's calls. */
package com.ralnoro.swing.visuals;

import com.ralnoro.util.DateTypes;
import com.ralnoro.util.ValueItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits a date range with two DatePickers. With rangeChoice, a combo box (a direct child) offers the
 * range options, ValueItems whose values are Date[2]-like Object arrays; its first entry, with an
 * empty label, stands for dates entered by hand. The value is a Date[2] (begin, end; either may be
 * null), or null when both are empty and null is allowed.
 */
public class DateRangeEditor extends JPanel {
  private static final ValueItem CUSTOM = new ValueItem("", null);

  private final JComboBox _range = new JComboBox(new Object[] { CUSTOM });
  private final DatePicker _min;
  private final DatePicker _max;
  private boolean _nullAllowed;
  private boolean _settingRange;

  /**
   * @param dateType DateTypes.TIMESTAMP for dates with a time, else dates only.
   * @param rangeChoice whether the range options are offered.
   * @param vertical whether the two pickers are stacked rather than side by side.
   */
  public DateRangeEditor(int dateType, boolean rangeChoice, String minLabel, String maxLabel, boolean vertical,
                         Locale locale) {
    super(new GridBagLayout());
    _min = new DatePicker(format(dateType, locale));
    _max = new DatePicker(format(dateType, locale));
    _range.addActionListener(e -> onRangeChosen());
    _min.addPropertyChangeListener("value", e -> onDateEdited());
    _max.addPropertyChangeListener("value", e -> onDateEdited());

    Insets insets = new Insets(2, 2, 2, 2);
    if (rangeChoice) {
      add(_range, new GridBagConstraints(0, 0, GridBagConstraints.REMAINDER, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
    }
    add(new JLabel(minLabel), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
    add(_min, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
    add(new JLabel(maxLabel), new GridBagConstraints(vertical ? 0 : 2, vertical ? 2 : 1, 1, 1, 0.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
    add(_max, new GridBagConstraints(vertical ? 1 : 3, vertical ? 2 : 1, 1, 1, 1.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
  }

  public void setNullAllowed(boolean nullAllowed) {
    _nullAllowed = nullAllowed;
  }

  public void setRangeTypeOptions(List options) {
    DefaultComboBoxModel model = new DefaultComboBoxModel();
    model.addElement(CUSTOM);
    for (Object option : options) {
      model.addElement(option);
    }
    _range.setModel(model);
  }

  public JComponent getMinEditor() {
    return _min;
  }

  public JComponent getMaxEditor() {
    return _max;
  }

  public Object getValue() {
    Date min = _min.getValue();
    Date max = _max.getValue();
    if (min == null && max == null && _nullAllowed) {
      return null;
    }
    return new Date[] { min, max };
  }

  /** Sets both dates from a Date[2], or clears them for null; a range option holding the same dates is chosen. */
  public void setValue(Object value) {
    Date[] dates = (value == null) ? new Date[2] : (Date[]) value;
    Object choice = CUSTOM;
    for (int i = 1; i < _range.getItemCount(); i++) {
      Object range = ((ValueItem) _range.getItemAt(i)).getValue();
      if (range instanceof Object[] && ((Object[]) range)[0] == dates[0] && ((Object[]) range)[1] == dates[1]) {
        choice = _range.getItemAt(i);
      }
    }
    _settingRange = true;
    _min.setValue(dates[0]);
    _max.setValue(dates[1]);
    _range.setSelectedItem(choice);
    _settingRange = false;
  }

  private void onRangeChosen() {
    Object range = ((ValueItem) _range.getSelectedItem()).getValue();
    if (!_settingRange && range instanceof Object[]) {
      _settingRange = true;
      _min.setValue((Date) ((Object[]) range)[0]);
      _max.setValue((Date) ((Object[]) range)[1]);
      _settingRange = false;
    }
  }

  /** A date edited by hand no longer matches the chosen range. */
  private void onDateEdited() {
    if (!_settingRange) {
      _range.setSelectedItem(CUSTOM);
    }
  }

  private static DateFormat format(int dateType, Locale locale) {
    return (dateType == DateTypes.TIMESTAMP)
      ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale)
      : DateFormat.getDateInstance(DateFormat.SHORT, locale);
  }
}
