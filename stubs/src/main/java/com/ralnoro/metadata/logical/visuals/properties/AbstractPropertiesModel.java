/* Stand-in for the outside class com.ralnoro.metadata.logical.visuals.properties.AbstractPropertiesModel, written from this project's calls. */
package com.ralnoro.metadata.logical.visuals.properties;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * The properties of a metadata object as a two-column table: label and value, one row per property.
 * The constructor calls initializePropertyIndexes and then initializeProperties, which define the
 * properties with setProperty; populate, loadPropertyValues and updatePropertyValues fill them.
 */
public abstract class AbstractPropertiesModel extends AbstractTableModel {
  private static final TableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer() {
    protected void setValue(Object value) {
      setText((value instanceof Date) ? DateFormat.getDateTimeInstance().format((Date) value)
        : ((value == null) ? "" : value.toString()));
    }
  };

  protected Object m_mdoObject;
  private final String[] _labels;
  private final Object[] _values;
  private final TableCellRenderer[] _renderers;

  public AbstractPropertiesModel() {
    this(null);
  }

  public AbstractPropertiesModel(Root mdoObject) {
    m_mdoObject = mdoObject;
    int n = getNumberOfProperties();
    _labels = new String[n];
    _values = new Object[n];
    _renderers = new TableCellRenderer[n];
    initializePropertyIndexes();
    initializeProperties();
  }

  protected abstract void initializePropertyIndexes();

  protected abstract void initializeProperties();

  public abstract int getNumberOfProperties();

  /** Loads what the properties need from the metadata server. */
  public abstract void populate() throws MdException, RemoteException;

  public abstract void loadPropertyValues() throws MdException, RemoteException;

  public abstract void updatePropertyValues() throws MdException, RemoteException;

  public Root getMetadataObject() {
    return (Root) m_mdoObject;
  }

  /** Defines property index with its label, value and value renderer. */
  protected void setProperty(int index, String label, Object value, TableCellRenderer renderer) {
    _labels[index] = label;
    _values[index] = value;
    _renderers[index] = renderer;
    fireTableRowsUpdated(index, index);
  }

  /** Shows values as text, and dates in the locale's format. */
  protected TableCellRenderer getDefaultRenderer() {
    return DEFAULT_RENDERER;
  }

  protected void setPropertyValue(int index, Object value) {
    _values[index] = value;
    fireTableCellUpdated(index, 1);
  }

  TableCellRenderer getRenderer(int index) {
    return _renderers[index];
  }

  public int getRowCount() {
    return _labels.length;
  }

  public int getColumnCount() {
    return 2;
  }

  public Object getValueAt(int row, int column) {
    return (column == 0) ? _labels[row] : _values[row];
  }
}
