package com.ralnoro.metadata.promotion.visuals.connections;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsStringTableColumn;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * <code>AbstractPropertiesTableModel</code> defines the table model
 * used to display the source and target properties of attributes associated with
 * a substitution object.  In order to set the source and target values of properties,
 * subclasses must implement functionality associated with the methods
 * <code>setSourceProperties</code> and <code>setTargetProperties</code>.  The names and
 * labels of the properties are defined in the method <code>initializeProperties</code>,
 * which is called automatically before the properties are set.
 *
 */

public abstract class AbstractPropertiesTableModel extends WsAbstractTableModel
{

	/**
	 * The index of the column displaying the attribute name
	 */
	public static final int ATTRIBUTE_COLUMN = 0;
	
	/**
	 * The index of the column displaying the attribute value from the source metadata
	 */
	public static final int SOURCE_COLUMN    = 1;
	
	/**
     * The index of the column displaying the attribute value from the target metadata.
     */
	public static final int TARGET_COLUMN    = 2;
	
	/**
	 * The total number of columns in this table model.  This value is provided so subclasses
	 * may number the columns appropriately.
	 */
	protected static final int TOTAL_COLUMNS  = 3;
	
	/**
	 * Guards initializeProperties, but no shown code ever sets this flag to true, so each
	 * setPropertyData call defines the properties again; re-putting the same keys replaces
	 * existing entries, leaving the order of first insertion intact.
	 */
	private boolean _initialized = false;
	
	
	/**
	 * A map of the property entries for this model instance.  The entries are correlated
	 * such that the keys and their associated metadata object key values are the same.
	 */
	protected Map _propertyEntries;
	
	
	public AbstractPropertiesTableModel()
	{
		super();
		
		// Insertion order matters: rows are added in the order entries were put, so the first put
		// entry becomes the first table row.
		_propertyEntries = new LinkedHashMap(5);		
		// Runs before any subclass constructor body, so initializeColumns must not rely on
		// subclass fields.
		initializeColumns();
	}
	
	
	/**
	 * Define the properties that are part of this table model.
	 */
	protected abstract void initializeProperties();
	
	
	/**
	 * Set values for the source metadata property entries.
	 */
	protected abstract void setSourceProperties(Object oSource) throws MdException, RemoteException;
	
	
	/**
	 * Set values for the target metadata property entries.
	 */
	protected abstract void setTargetProperties(Object oTarget) throws MdException, RemoteException;
	
	
	
	protected void initializeColumns()
	{
		m_aColumns = new WsAbstractTableColumn[TOTAL_COLUMNS];
		
		m_aColumns[ATTRIBUTE_COLUMN] = new WsStringTableColumn(ATTRIBUTE_COLUMN, " ", 100);
		m_aColumns[SOURCE_COLUMN]    = new WsStringTableColumn(SOURCE_COLUMN, RB.getStringResource("AbstractPropertiesTableModel.SourceColumn.txt"), 175);
		m_aColumns[TARGET_COLUMN]    = new WsStringTableColumn(TARGET_COLUMN, RB.getStringResource("AbstractPropertiesTableModel.TargetColumn.txt"), 175);
	}
	
	
	public int getColumnCount()
	{
		// Fixed at three; each row list built in setPropertyData holds exactly this many cells, in
		// column index order.
		return TOTAL_COLUMNS;
	}
	
	
	public void populateStore() throws MdException
	{}
	
	
	public void moveDataToModel() throws MdException
	{		
	}
	
	
	public void moveDataToStore() throws MdException
	{		
	}
	
	
	/**
	 * This method initially sets the source and target property entry values.  In order to
	 * set those values, the methods <code>setSourceProperties</code> and <code>setTargetProperties</code>
	 * must be called.  In addition, the model data must be repopulated.
	 */
	public void setPropertyData(Object oSource, Object oTarget)
	{
		// define the properties first
		
		if(!_initialized)
		{
			// Properties must exist before clear() and the setters run, or the setters find no
			// entries and the table stays empty.
			initializeProperties();
		}
			
		
		// clear the current data set
		clear();
						
		// Any failure while reading source or target values is swallowed; rows added before the
		// failure stay, and listeners are still notified below.
		try
		{
			// set the source values
			setSourceProperties(oSource);
		
			// set the target values
			setTargetProperties(oTarget);			
			
			// now populate the model
			
			Iterator iter = _propertyEntries.entrySet().iterator();
						
			while(iter.hasNext())
			{
				Map.Entry me = (Map.Entry)iter.next();
				PropertyEntry entry = (PropertyEntry)me.getValue();
							
				// Cell order must match ATTRIBUTE_COLUMN, SOURCE_COLUMN, TARGET_COLUMN, because
				// getToolTipAt indexes the row list by column number.
				List oRow = new ArrayList(TOTAL_COLUMNS);
								
				oRow.add(entry.getAttributeName());
				oRow.add(entry.getSourceValue());
				oRow.add(entry.getTargetValue());
				
				// store the row object
				m_lData.add(oRow);
			}	
		}
		catch(Exception e)
		{
		}
						
		// notify the table model listeners that the model was populated
		fireTableModelPopulated();
	}

	
	/**
	 * Clear all the data from this table model.  This action also clears all source
	 * and target values from the property entries but does not remove their definitions.
	 */
	public void clear()
	{
		Iterator iter = _propertyEntries.entrySet().iterator();
		
		while(iter.hasNext())
		{
			Map.Entry me = (Map.Entry)iter.next();
			PropertyEntry entry = (PropertyEntry)me.getValue();
			// Values reset to an empty string rather than null, so a value a setter skips shows
			// blank and getToolTipAt returns null for it.
			entry.setSourceValue("");
			entry.setTargetValue("");			
		}		
				
		// Clears the row data held by the superclass; entry definitions in _propertyEntries are
		// kept.
		super.clear();				
	}
	
	
	public String getToolTipAt(int iRow, int iCol)
	{
		// Throws if iRow is outside the populated rows; no bounds check is made here.
		Object obj = ((List)m_lData.get(iRow)).get(iCol);
			
		if(obj == null)
		{
			return null;
		}				
		else if(obj instanceof String)
		{
			String tip = (String)obj;
						
			// return the content of the tooltip
			if(tip.length() == 0)
			{
				return null;
			}
			else
			{
				return tip;
			}
		}
		else
		{
			return null;
		}					
	}
	

	/**
	 * PropertyEntry is a simple representation of a metadata property definition.
	 */
	public class PropertyEntry
	{
		/**
		 * Inner (non-static) class: every entry is tied to the enclosing model instance.
		 */
		String _attr;
		String _source;
		String _target;
		/**
		 * Not read by this model; every entry becomes a row regardless of this flag.
		 */
		boolean _visible;
				
		
		public PropertyEntry(String attr)
		{			
			_attr   = attr;			
		}
		
		
		public PropertyEntry(String attr, String source, String target)
		{
			_attr   = attr;
			_source = source;
			_target = target;
		}
		
		
		public void setSourceValue(String source)
		{
			_source = source;
		}
		
		
		public void setTargetValue(String target)
		{
			_target = target;
		}
		
		
		public String getAttributeName()
		{
			return _attr;
		}
		
	
		public void setVisible(boolean bool)
		{
			_visible = bool;
		}
		
		
		public boolean isVisible()
		{
			return _visible;
		}
		
		
		public String getSourceValue()
		{
			return _source;
		}
		
		
		public String getTargetValue()
		{
			return _target;
		}		
	}	
}
