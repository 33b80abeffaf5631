package com.ralnoro.metadata.promotion.visuals.connections;

import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.SubstitutionInterface;
import com.ralnoro.metadata.promotion.SubstitutionPropertiesInterface;
import com.ralnoro.metadata.promotion.SubstitutionTypeInterface;
import com.ralnoro.metadata.promotion.ValidationResponse;
import com.ralnoro.text.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * <p>AbstractSubstitutionPanel provides the basic functionality for applying substitutions
 * to a target connection.  Substitutions must be provided, as well as the substitution type
 * object, in order for the panel content to be set properly.</p>
 *
 *
 */

public abstract class AbstractSubstitutionPanel extends AbstractPromptingPanel implements SubstitutionPanelInterface
{

	/**
	 *  The selection type - <code>SELECTION_TYPE_TEXTFIELD</code> - identifies the selection type of the
	 *  target to be a text field.
	 */
	public static final int SELECTION_TYPE_TEXTFIELD = 0;
	
	
	/**
	 * The selection type - <code>SELECTION_TYPE_COMBOBOX</code> - identifies the selection type of the
	 * target to be a combobox.
	 */
	public static final int SELECTION_TYPE_COMBOBOX = 1;
	
	
	/**
	 * This value identifies the selection type as being non-standard.  The selection type instead
	 * depends upon a user-defined cell renderer and cell editor.
	 */
	public static final int SELECTION_TYPE_CUSTOM   = 2;
	

	/**
	 * An ordered list of the <code>SubstitutionInterface</code> objects
	 */
	protected List _substitutions;
	
	
	/**
	 * The <code>SubstitutionTypeInterface</code> related to the substitutions contained within this
	 * panel.
	 */
	protected SubstitutionTypeInterface _substitutionType;
		
	
	/**
	 * Created lazily by getMappingsForTarget; stays null until then, and validateData then checks
	 * nothing and returns true.
	 */
	private Map _targetMapping;
	
	
	protected ConnectionPropertiesComponent _propertiesComponent = null;
	
		
	/**
	 * Constructs an AbstractSubstitutionPanel using the specified operation, substitution type, and
	 * substitution list.
	 * 
	 * @param operation An object containing information about the current execution of a plugin
	 * @param type A SubstitutionTypeInterface object identifying the type of plugin used
	 * @param substitutions This list contains all the <code>SubstitutionInterface</code> objects related to the plugin
	 */
	public AbstractSubstitutionPanel(ImportOperationInterface operation, SubstitutionTypeInterface type, List substitutions)
	{
		super(operation, type);
		
		_substitutionType = type;		
		_substitutions    = substitutions;
		
		// Runs before the subclass constructor body, so overrides of getSelectionType and the
		// getTableCell methods reached from here cannot use subclass fields.
		initialize();
		layoutWidgets();
	}
	
	
	/**
	 * @return the help topic suffix associated with this panel
	 */
	public abstract String getHelpTopicSuffix();
	
	
	/**
	 * @return the description for this panel
	 */
	public abstract String getPanelDescription();
	
	
	/**
	 * @return the title for this panel
	 */
	public abstract String getPanelTitle();
	
	
	/**
	 * @return the title of the border used with this panel
	 */
	public abstract String getPanelBorderLabel();
	
	
	/**
	 * @return the localized String used as the default selection value for the cell editor
	 */
	public abstract String getDefaultSelectionValue();
	
		
	public final SubstitutionTypeInterface getSubstitutionType()
	{
		return _substitutionType;
	}
	
	
	public final List getSubstitutions()
	{
		return _substitutions;
	}
		
	
	public void populatePanel()
	{	
		// add the properties component if one is present
		if(_substitutionType instanceof SubstitutionPropertiesInterface)
		{
			// create the properties table model and add its component to the informative panel in this prompt
			SubstitutionPropertiesTableModel model = new SubstitutionPropertiesTableModel((SubstitutionPropertiesInterface)_substitutionType);		
			
			_propertiesComponent = new ConnectionPropertiesComponent(model);
			
			this.addInformativeComponent(_propertiesComponent); 
		}
		
		super.populatePanel();
	}
	
	
	public boolean validateData()
	{
		// Commits an in-progress edit so the typed value reaches the mapping before it is read.
		if(_mappingTable.isEditing())
		{
			_mappingTable.getCellEditor().stopCellEditing();
		}
		
		try
		{		
			// Validation stops at the first required substitution without a value, or at the first
			// error or declined warning.
			if(_targetMapping != null)
			{
				Iterator iter = _targetMapping.keySet().iterator();
			
				while(iter.hasNext())
				{
					SubstitutionInterface substitution = (SubstitutionInterface)iter.next();				
			
					Object targetValue = _targetMapping.get(substitution);
				
					// if the user did not select a value, then display an error, unless
					// a value is not required
					if(targetValue == null || (targetValue instanceof String && targetValue.equals("")))
					{
						// A blank value counts as missing; it is an error only when the type marks
						// this substitution as required.
						if(_substitutionType.isSubstitutionRequired(substitution))
						{
							String msg = Message.format(RB.getResources(), "AbstractConnectionPanel.SelectTarget.fmt.txt", _substitutionType.getLocalizedTypeName());				
					
							displayErrorMessage(msg);
			
                            return false;
						}
						else if(targetValue instanceof String)
						{
							// store the empty target value
							String target = (String)targetValue;						
							// An optional blank string is still stored so the substitution carries
							// an explicit empty target; a null value stores nothing.
							substitution.setTargetValue(target);
						}						
					}
					else if(targetValue instanceof String)
					{
						String target = (String)targetValue;                        					
						// Only String values are written to the substitution; other target objects
						// are validated without being stored here.
						substitution.setTargetValue(target);
					}
										
					ValidationResponse response = new ValidationResponse();					
					_substitutionType.validate(response, _importOperation, substitution);					
					
					boolean result = true;
					
					// Return code 2 stops with an error, 1 warns and lets the user choose whether
					// to go on, and any other code passes.
					switch(response.getReturnCode())
					{					
						case 2:
							_importOperation.getLogger().error(response.getMessage());
                            result = displayErrorMessage(response.getMessage());  
                            // Returns whatever displayErrorMessage gives, not always false.
                            return result;
							
						case 1:
							_importOperation.getLogger().warn(response.getMessage());
							
							String msg = Message.format(RB.getResources(), "AbstractConnectionPanel.WarningWithContinue.fmt.txt", response.getMessage());                        
							result = displayValidationWarningMessage(msg);
							
							if(!result)
							{
								return result;
							}
							
							break;
					}				
				}
			}		
		}
		catch(Exception e)
		{
			displayErrorMessage(e.getLocalizedMessage());			
			return false;
		}		
		
		// done
		return true;
	}		
	
	
	/**
	 * Returns a Map containing substitution to target bindings. Subclasses should override the
	 * super class in order to set target values other than the source metadata object values.
	 * 
	 * @return A Map of all the substitutions and their target values.  The main keys are
	 * the substitution objects and their values are initially null.  These values
	 * may be updated, thereby binding a target value to the substitution object.
	 */
	public Map getMappingsForTarget()
	{
		if(_targetMapping == null)
		{
			_targetMapping = new LinkedHashMap();
		
			if(_substitutions != null)
			{
				Iterator iter = _substitutions.iterator();
			
				while(iter.hasNext())
				{
					Object obj = iter.next();
				
					// Elements that are not SubstitutionInterface are skipped; each key starts
					// with a null target.
					if(obj instanceof SubstitutionInterface)
					{
						SubstitutionInterface sub = (SubstitutionInterface)obj;											
						_targetMapping.put(sub, null);
					}
				}
			}
		}
		
		return _targetMapping;
	}
	
	
	public void initialize()
	{
		super.initialize();
		
		configureCellEditors();		
	}
	
	
	private void configureCellEditors()
	{
		// This call is used to configure default cell editors			
		
		int selectionType = getSelectionType();
		
		if(selectionType == SELECTION_TYPE_COMBOBOX)
		{
			configureComboBox();
		}
		else if(selectionType == SELECTION_TYPE_TEXTFIELD)
		{
			// Text field selection uses the table's default renderer and editor.
			_tableRenderer = null;
			_cellEditor    = null;
		}
		else if(selectionType == SELECTION_TYPE_CUSTOM)
		{
			// call methods for retrieving custom table renderers and editors
			_tableRenderer = getTableCellRenderer();
			_cellEditor    = getTableCellEditor();					
		}
	}
	

	/**
	 * Indicates how the selections for substitution should be displayed.  Currently, there
	 * are three supported selection types: textfield, combobox, and custom.
	 * 
	 * @return <code>SELECTION_TYPE_TEXTFIELD</code>, <code>SELECTION_TYPE_COMBOBOX</code>
	 * or if a custom selection type is used return <code>SELECTION_TYPE_CUSTOM</code>.
	 */
	public int getSelectionType()
	{
		return SELECTION_TYPE_TEXTFIELD;
	}
	
	
	public void setTableSelectionType()
	{
		int selectionType = getSelectionType();
		
		if(selectionType != SELECTION_TYPE_TEXTFIELD)
		{
			// getSelectionType is called again rather than using the local value, so an override
			// must return the same value on every call.
			if(getSelectionType() == SELECTION_TYPE_COMBOBOX)
			{
				// if the target renderer is not null, then add it to the table
				if(_tableRenderer != null)
				{
					// Combobox renderer goes on every cell (-1, -1), while editors go only on
					// column 2; the custom renderer is also column 2 only.
					_mappingTable.setCellRenderer(-1, -1, _tableRenderer);
				}
				
				// if the target cell editor is not null, then add it to the table
				if(_cellEditor != null)
				{
					_mappingTable.setCellEditor(-1, 2, _cellEditor);
				}					
			}
			else if(getSelectionType() == SELECTION_TYPE_CUSTOM)
			{
				TableCellRenderer renderer = getTableCellRenderer();
				
				// if the target renderer is not null, then add it to the table

				if(renderer != null)
				{
					_mappingTable.setCellRenderer(-1, 2, renderer);
				}
					
							
				TableCellEditor editor = getTableCellEditor();
				
				// if the target cell editor is not null, then add it to the table
				if(editor != null)
				{
					_mappingTable.setCellEditor(-1, 2, editor);
				}					
			}
			else
			{
				// Reached for any selection type other than the three constants.
				throw new IllegalArgumentException("Invalid target selection type");
			}	
		}
	}
	
	
	/**
	 * This method service to update the targetValue in the map.
	 * the targetValue will be a String. if it's null at the first, it will be set as the sourcevalue.
	 */
	public void updateMap(Map mapping)
	{		
		if(mapping != null)
		{
			Set keys = mapping.keySet();			
			Iterator iter = keys.iterator();
			
			while(iter.hasNext())
			{				
				Object sourceValue = iter.next();				
				Object targetValue = mapping.get(sourceValue);
				
				if(targetValue == null)
				{
					if(sourceValue instanceof SubstitutionInterface)
					{
						SubstitutionInterface sub = (SubstitutionInterface)sourceValue;						
						// Replaces a value for an existing key, which does not change the map's
						// structure, so iterating over its keys stays valid.
						mapping.put(sourceValue, sub.getSourceValue());						
					}
				}
			}			
		}
	}
		
	
	/**
	 * Returns the List of objects for the target data.  Subclasses may override this
	 * method; the default implementation returns an empty list.
	 * 
	 * @param sourceValue The source value is used to perform a lookup of target values.
	 * @return A <code>List</code> of objects containing data appropriate for display
	 * in the target column.
	 */
	protected List getTargetValuesList(Object sourceValue)
	{
		List list = new ArrayList();

		return list;
	}	
}
