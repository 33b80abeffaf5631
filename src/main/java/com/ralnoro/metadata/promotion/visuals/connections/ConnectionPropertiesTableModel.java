package com.ralnoro.metadata.promotion.visuals.connections;

import com.ralnoro.metadata.promotion.ConnectionPropertiesInterface;
import com.ralnoro.metadata.promotion.DefaultConnectionPropertiesInterface;
import com.ralnoro.metadata.promotion.SourceConnectionInterface;
import com.ralnoro.metadata.promotion.TargetConnectionInterface;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.PrimaryType;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

/**
 * <p><code>ConnectionPropertiesTableModel</code> is used when you need to display any
 * properties associated with source and target connection points or connections.</p>
 * <p>The method <code>initializeProperties</code> may be overriden in order to show
 * additional properties.  Please note that this call is executed <i>prior</i> to retrieving
 * any property values.  Thus, users must call <code>super.initializeProperties</code> in
 * order to ensure the default set of properties are initialized as well.</p>
 *
 */

public class ConnectionPropertiesTableModel extends AbstractPropertiesTableModel
{
				
	/**
	 * Resolved once when the class loads, so labels use the locale in effect at that point.
	 */
	private static final String NAME_LABEL = RB.getStringResource("ConnectionPropertiesTableModel.NameLabel.txt");
	
	
	private static final String DESC_LABEL = RB.getStringResource("ConnectionPropertiesTableModel.DescLabel.txt");
	
	
	private static final String PATH_LABEL = RB.getStringResource("ConnectionPropertiesTableModel.PathLabel.txt");
				
	
	private DefaultConnectionPropertiesInterface _properties;
	
		
	/**
	 * Constructs a ConnectionPropertiesTableModel object using the connection properties
	 * source and target object types.
	 */
	public ConnectionPropertiesTableModel(DefaultConnectionPropertiesInterface properties)
	{
		super();
		
		_properties = properties;
	}
	
	
	/**
	 * Create the entry objects for the properties to be displayed in the properties
	 * component.  Default property objects include the object name, description,
	 * and path.
	 */
	protected void initializeProperties()
	{
		// add the basic object properties to the entries map
		
		_propertyEntries.put("PROP_NAME", 
			                 new PropertyEntry(NAME_LABEL));		
		
		// These three keys are the ones the setters look up; a subclass override must keep them or
		// those defaults are dropped.
		_propertyEntries.put("PROP_DESC",
			 				 new PropertyEntry(DESC_LABEL));
		
		_propertyEntries.put("PROP_PATH",
			 				 new PropertyEntry(PATH_LABEL));				
		
		if(_properties instanceof ConnectionPropertiesInterface)
		{
			Map propertyNames = ((ConnectionPropertiesInterface)_properties).getPropertyNames();
	
	        if(propertyNames != null && propertyNames.size() > 0)
	        {
	        	Iterator iter = propertyNames.keySet().iterator();
				
				while(iter.hasNext())
				{
					String propName = (String)iter.next();
					
					 // A key equal to PROP_NAME, PROP_DESC or PROP_PATH replaces the default label
					 // but keeps its row position.
					 _propertyEntries.put(propName,
					 			          new PropertyEntry((String)propertyNames.get(propName)));				
				}	        	
	        }			
        }	
	}	
	
	
	protected void setSourceProperties(Object oSource) throws MdException, RemoteException
	{
		if(oSource instanceof SourceConnectionInterface)
		{
			setSourceProperties((SourceConnectionInterface)oSource);
		}
	}
		
	
	private void setSourceProperties(SourceConnectionInterface source) 
	  throws MdException, RemoteException
	{					
		// first retrieve the map of expected property values
		
		Map sourceProperties = null;
		
		if(_properties instanceof ConnectionPropertiesInterface)
		{
			ConnectionPropertiesInterface props = (ConnectionPropertiesInterface)_properties;			
			sourceProperties = props.getSourcePropertyValues(source);
		}
		
		// if no values were set previously, then get the values now
		
		if(sourceProperties == null || !sourceProperties.containsKey("PROP_NAME"))
		{
			PropertyEntry nameEntry = (PropertyEntry)_propertyEntries.get("PROP_NAME");
		
			if(nameEntry != null)
			{			
				nameEntry.setSourceValue(source.getDisplayName());
			}				
		}
		
		if(sourceProperties == null || !sourceProperties.containsKey("PROP_DESC"))
		{
			PropertyEntry descEntry = (PropertyEntry)_propertyEntries.get("PROP_DESC");
			
			// Description is left blank when the source holds several connection points, since no
			// single point applies.
			if(descEntry != null && !source.containsMultipleConnectionPoints())
			{
				descEntry.setSourceValue(source.getConnectionPoint().getDescription());
			}
		}
		
		if(sourceProperties == null || !sourceProperties.containsKey("PROP_PATH"))
		{
			PropertyEntry pathEntry = (PropertyEntry)_propertyEntries.get("PROP_PATH");
			
			if(pathEntry != null)
			{
				// set the source path; strip the type identifier from the end of the path before displaying it
				String path = getDisplayablePath(source.getSourcePath(), source.getConnectionPoint().getPublicType());				
				pathEntry.setSourceValue(path);
			}
		}
		
		if(sourceProperties != null)
		{	
			Iterator iter = sourceProperties.keySet().iterator();
			
			while(iter.hasNext())
			{
				String propertyName = (String)iter.next();
				
				PropertyEntry entry = (PropertyEntry)_propertyEntries.get(propertyName);
				
				if(entry != null)
				{
					// Keys with no defined entry are ignored.
					entry.setSourceValue((String)sourceProperties.get(propertyName));
				}				
			}
		}
	}
	
	
	protected void setTargetProperties(Object oTarget) throws MdException, RemoteException
	{
		if(oTarget instanceof TargetConnectionInterface)
		{
			setTargetProperties((TargetConnectionInterface)oTarget);
		}
	}
	
	
	private void setTargetProperties(TargetConnectionInterface target) 
	  throws MdException, RemoteException
	{
		// first retrieve the map of expected property values
		
		Map targetProperties = null;
		
		if(_properties instanceof ConnectionPropertiesInterface)
		{
			ConnectionPropertiesInterface props = (ConnectionPropertiesInterface)_properties;			
			targetProperties = props.getTargetPropertyValues(target);
		}
		
		CMetadata meta = target.getMetadataObject();
		
		// if no values were set previously, then get the values now
		
		if(targetProperties == null || !targetProperties.containsKey("PROP_NAME"))
		{
			PropertyEntry nameEntry = (PropertyEntry)_propertyEntries.get("PROP_NAME");
			
			if(nameEntry != null)
			{
				nameEntry.setTargetValue(target.getDisplayName());
			}
		}
		
		if(targetProperties == null || !targetProperties.containsKey("PROP_DESC"))
		{
			PropertyEntry descEntry = (PropertyEntry)_propertyEntries.get("PROP_DESC");
			
			if(descEntry != null)
			{
				descEntry.setTargetValue(meta.getDesc());
			}
		}
		
		if(targetProperties == null || !targetProperties.containsKey("PROP_PATH"))
		{
			PropertyEntry pathEntry = (PropertyEntry)_propertyEntries.get("PROP_PATH");
					
			if(pathEntry != null)
			{
				// Path is only computed for PrimaryType objects; other target types keep the blank
				// from clear().
				if(meta instanceof PrimaryType)
				{
					MdObjectStore store = (MdObjectStore)meta.getObjectStore();
					MdFactory factory   = store.getFactory();
					
					String path = factory.getOMIUtil().getObjectPath(store, (PrimaryType)meta, false);
								
					pathEntry.setTargetValue(path);
				}
			}
		}
		
		if(targetProperties != null)
		{	
			Iterator iter = targetProperties.keySet().iterator();
			
			while(iter.hasNext())
			{
				String propertyName = (String)iter.next();
				
				PropertyEntry entry = (PropertyEntry)_propertyEntries.get(propertyName);
				
				if(entry != null)
				{
					entry.setTargetValue((String)targetProperties.get(propertyName));
				}				
			}
		}		
	}
	
	
	/**
	 * Takes the path of a connection point and strips the type suffix of the object if it is present.  For example, if the
	 * <code>path</code> parameter contains the path <em>/Shared Data/Foo (Table)</em> and <code>type</code> is <em>Table</em>,
	 * then this method would return <em>/Shared Data/Foo </em>. If the parameter <code>path</code> does not
	 * end with the parameter <code>type</code> in parentheses, then the same string is returned.  If <code>path</code> is equal to <code>null</code>
	 * or the parameter <code>type</code> is equal to <code>null</code>, then <code>path</code> is returned.
	 */
	private String getDisplayablePath(String path, String type)
	{
		if(path == null || type == null)
		{
			return path;
		}
		
		String suffix = new StringBuffer().append("(").append(type).append(")").toString();
				
		if(path.endsWith(suffix))
		{
			// endsWith already proved the suffix is present, so this index is the suffix start.
			// Example: "/Shared Data/Foo (Table)" with type "Table" gives "/Shared Data/Foo ",
			// keeping the space.
			int index = path.lastIndexOf(suffix);
			
			if(index > -1)
			{
				return path.substring(0, index);
			}
		}
		
		return path;
	}

}
