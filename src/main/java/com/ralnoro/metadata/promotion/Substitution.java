package com.ralnoro.metadata.promotion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a substitution value required inside of an object
 * being imported into a repository. There may be one or more substitutions
 * per object. For example, a stored process may have three substitutions,
 * all of which must be validated by the client.
 * <br><br>
 * This class also may contain dependent substitution objects. A substitution
 * is considered to be the parent of any dependent object. This means that any
 * importable object that is part of the list of dependent objects is now
 * a child of the object that contains the substitution.
 * 
 *
 */
public class Substitution
    implements SubstitutionInterface, DependentObjectsProviderInterface
  {
    /**
     * The LinkedHashMap keeps associated objects in insertion order, one entry per object. Adding
     * the same object again replaces its property value.
     */
    private Map                    _associatedObjectsMap = null;
    private Map                    _optionCache          = null;
    private String                 _contextValue         = null;
    private String                 _targetContextValue   = null;
    private String                 _sourceValue          = null;
    private String                 _targetValue          = null;
    private SubstitutionTypeInterface _type              = null;
    
    /**
     * Equivalent to the three-argument constructor with a null context.
     */
    protected Substitution(SubstitutionTypeInterface type, String value)
      {
        this(type,value,null);
      }
    
    /**
     * Do not directly call unless implementing {@link SubstitutionAnalyzerInterface}. 
     * @param type The substitution type that describes this object.
     * @param value The value of this substitution. May be prefilled by the client of XPC.
     * @param context The context in which this substitution's value is used.
     */
    protected Substitution(SubstitutionTypeInterface type, String value, String context)
      {
        _type = type;
	    _sourceValue = value;
	    _contextValue = context;
	    // The option map is created lazily in setOption, so it stays null until the first option
	    // is set.
	    _associatedObjectsMap = new LinkedHashMap();
      }
    
    /**
     * Adds an object to the list of associated objects. This list of objects
     * is used when adding dependent importable objects. For example,
     * multiple objects may be dependent on a single library. The user
     * may select all objects and add them at once.
     * @param object The object that is now dependent on the substitution object.
     * @param propValue The object containing the property which has been
     * substituted.
     */
    public void addAssociatedObject(PromotionItemInterface object, SubstitutionPropertyValue propValue)
      {
        // Each call also registers this substitution on a DefaultImportItem. Repeating the call
        // repeats that registration.
        _associatedObjectsMap.put(object,propValue);
        if (object instanceof DefaultImportItem)
        	((DefaultImportItem)object).addSubstitution(this);
      }
    
    /**
     * Returns the list of objects that should be added by the user as dependent
     * objects to the object that contains the substitution.  It is the
     * client's responsibility to verify the substitution before including
     * other dependent objects.
     * @return the list of objects that should be added by the user as dependent
     * objects to the object that contains the substitution.
     * @see SubstitutionAnalyzerInterface#updateImportItems(List, 
     * SubstitutionValidatorInterface, SubstitutionContextInterface, 
     * UserInterface, StatusListener)
     */
    public Collection getAssociatedObjects()
      {
        // This is a live view of the map keys, so later additions show up in it.
        return _associatedObjectsMap.keySet();
      }
    /**
     * Returns the list of properties associated with this Substitution object. 
     * @return the list of properties associated with this Substitution object. 
     */
    public Collection getAssociatedPropertyValues()
      {
        // Values come out in the same order as the associated objects.
        List values = new ArrayList(_associatedObjectsMap.size());
        Iterator iter = _associatedObjectsMap.entrySet().iterator();
        while (iter.hasNext())
          {
            Map.Entry entry = (Map.Entry)iter.next();
            values.add(entry.getValue());
          }
        return values;
      }
    
    /**
     * Returns the source value for this substitution. You are not
     * required to implement this method unless you are performing
     * substitution validations.
     * @return the source value for this substitution.
     */
    public String getSourceValue()
      {
        return _sourceValue;
      }
    
    /**
     * Returns the SubstitutionType, which describes the importable object type
     * and the substitution counts for that object.  Substitutions must be
     * reduced to one per object before they can be returned to the 
     * client for validation and substitution.
     * @return the SubstitutionType, which describes the importable object
     * and the substitution counts for that object.
     */
    public SubstitutionTypeInterface getSubstitutionType()
      {
        return _type;
      }
    
    /**
     * Returns the target value for this substitution.
     * @return the target value for this substitution.
     */
    public String getTargetValue()
      {
        return _targetValue;
      }
    
    /**
     * Sets the target value of this substitution. Use this after validating
     * a substituton value.
     * @see SubstitutionValidatorInterface 
     * @param target
     */
    public void setTargetValue(String target)
      {
        _targetValue = target;
      }
    
    /**
     * Returns the context for this substitution.
     * @return the context for this substitution.
     */
    public String getContextValue()
      {
        return _contextValue;
      }

    /**
     * Returns the target context for this substitution. This represents the context
     * in the target repository.
     * @return Returns the target context for this substitution.
     */
    public String getTargetContextValue()
      {
        return _targetContextValue;
      }
    
    /**
     * Sets the target context value. This is used when the substitution 
     * source value is mapped to a target value in a specific repository.
     * @param context
     */
    public void setTargetContextValue(String context)
      {
        _targetContextValue = context;
      }

    /**
     * Returns the source value, or "&lt;none&gt;" if it is <code>null</code> or empty.
     */
    public String toString()
      {
        return (_sourceValue == null || _sourceValue.length() == 0 ? "<none>" : _sourceValue);
      }
    
    /**
     * Returns a list of all dependent objects <em>for this substitution</em>
     * that should be included in the final import definition.  This 
     * definition can be used by the client. Dependent objects may become
     * imported as children of the original object, but at the time of 
     * import it is not always known by the import operation which objects 
     * should be imported into the target repository based off of substitutions.
     * This forces the client to reduce their substitution choices into a single
     * set that can later be tracked and set in the {@link PromotionDefinitionInterface}.
     * @return a list of all dependent objects <em>for this substitution</em>
     * that should be included in the final import definition.
     */
    public List getDependentObjects()
      {
        // The HashSet drops duplicates but loses insertion order. Only import items whose state is
        // not 0 are included, and other promotion items are skipped.
        Set set = new HashSet();
        Collection objects = getAssociatedObjects();
        Iterator iter = objects.iterator();
        while (iter.hasNext())
          {
            Object obj = iter.next();
            if (obj instanceof ImportItemInterface)
              {
                ImportItemInterface importItem = (ImportItemInterface)obj;
                if (importItem.getImportState() != ImportItemInterface.STATE_OFF)
                  {
                    set.add(importItem);
                  }
              }
          }
        return new ArrayList(set);
      }

	
	public Object getOption(int option)
	  {
		// Returns null both before any option is set and for an unknown key.
		return (_optionCache == null) ? null : _optionCache.get(new Integer(option));
	  }
	
	public void setOption(int option, Object value)
	  {
		if (_optionCache == null)
		  {
			// Options use Integer keys built from the int flag.
			_optionCache = new HashMap(5);			
		  }
		_optionCache.put(new Integer(option), value);
	  }

  }
