/* Stand-in for the outside class com.ralnoro.swing.models.CollectionToComboBoxModelAdapter, written from this project's calls. */
package com.ralnoro.swing.models;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/** A combo box model showing the elements of a list. */
public class CollectionToComboBoxModelAdapter extends AbstractListModel implements ComboBoxModel {
  private List _list = new ArrayList();
  private Object _selected;

  public CollectionToComboBoxModelAdapter() {
  }

  /** Shows the elements of list (none for null); the selection is kept. */
  public void setModel(List list) {
    int oldSize = _list.size();
    _list = (list == null) ? new ArrayList() : list;
    if (oldSize > 0) {
      fireIntervalRemoved(this, 0, oldSize - 1);
    }
    if (_list.size() > 0) {
      fireIntervalAdded(this, 0, _list.size() - 1);
    }
  }

  public int getSize() {
    return _list.size();
  }

  public Object getElementAt(int index) {
    return _list.get(index);
  }

  public void setSelectedItem(Object item) {
    _selected = item;
    fireContentsChanged(this, -1, -1);
  }

  public Object getSelectedItem() {
    return _selected;
  }
}
