package com.ralnoro.metadata.promotion;

import java.util.Collection;

/**
 * An object, or a property of an object, may require user intervention 
 * before the object is imported into the target repository. This occurs
 * most often when there are environment-based substitutions -- for example,
 * an object from a source repository defines the path and name of a file
 * on a source system. When importing into a target repository, the path
 * and name of a file on a target system is now different--so it needs
 * to be substituted.
 * <br><br>
 * The SubstitutionAnalyzerInterface is called by the client after the analysis
 * of connections has been complete. When there are substitution objects
 * in the ConnectionManagerInterface, this object
 * collects possible substitutions and returns them to the client as a list
 * of SubstitutionInterface objects. In order to know whether substitutions are
 * necessary, the client must validate those substitution values. The 
 * {@link SubstitutionValidatorInterface} is called to provide information about
 * the substititon values -- the current target value, and a list of potential
 * replacements. <br><br>
 * This interface provides support for substituting one value for another,
 * based off of the context of that value.  For example, a value for a connection
 * may exist in a development environment with one name, but in a test environment
 * it may have a different name. An example of a context would be obtaining the
 * identity name of a source database by contacting the source repository and
 * matching it to a database in an XPC target repository using alternate
 * authentication domains.

 *
 */
public interface SubstitutionInterface
  {
    /**
     * Option key for setOption and getOption. The value stored under it is decided by the
     * implementor.
     */
    public static final int OPTION_PERFORM_VALIDATION = 1;
    
    /**
     * Returns the source value for this substitution. You are not
     * required to implement this method unless you are performing
     * substitution validations.
     * @return the source value for this substitution.
     */
    public String getSourceValue();
    
    /**
     * Returns the target value for this substitution.
     * @return the target value for this substitution.
     */
    public String getTargetValue();

    /**
     * Sets the target value of this substitution. Use this after validating
     * a substituton value.
     * @param targetValue
     *  
     * @see SubstitutionValidatorInterface 

     */
    public void setTargetValue(String targetValue);
    
    /**
     * Returns the context for this substitution.
     * @return the context for this substitution.
     */
    public String getContextValue();
    
    /**
     * Returns the target context for this substitution. This represents the context
     * in the target repository.
     * @return Returns the target context for this substitution.
     */
    public String getTargetContextValue();
    
    /**
     * Sets the target context value. This is used when the substitution 
     * source value is mapped to a target value in a specific repository.
     * @param targetContextValue
     */
    public void setTargetContextValue(String targetContextValue);
    
    /**
     * Returns the SubstitutionType, which describes the importable object type
     * and the substitution counts for that object.  Substitutions must be
     * reduced to one per object before they can be returned to the 
     * client for validation and substitution.
     * @return the SubstitutionType, which describes the importable object
     * and the substitution counts for that object.
     */
    public SubstitutionTypeInterface getSubstitutionType();
    
    /**
     * Returns the list of objects that should be added by the user as dependent
     * objects to the object that contains the substitution. It is the
     * client's responsibility to verify the substitution before including
     * other dependent objects.
     * @return the list of objects that should be added by the user as dependent
     * objects to the object that contains the substitution.
     * @see SubstitutionAnalyzerInterface#updateImportItems(List, 
     * SubstitutionValidatorInterface, SubstitutionContextInterface, 
     * UserInterface, StatusListener)
     */
    public Collection getAssociatedObjects();
    
    /**
     * Returns the list of properties associated to this substitution. 
     * @return the list of properties associated to this substitution. 
     */
    public Collection getAssociatedPropertyValues();
    
    /**
     * Adds an object to the list of associated objects. This list of objects
     * is used when adding dependent importable objects. For example,
     * multiple objects may be dependent on a single library. The user
     * may select all objects and add them at once.
     * @param object The object that is now dependent on the substitution object.
     * @param propValue The object containing the property which has been
     * substituted.
     */
    public void addAssociatedObject(PromotionItemInterface object, SubstitutionPropertyValue propValue);
    
    /**
     * Sets an option on this object. Designed to implementors to store
     * variables using Integer keys.
     * @param option The option flag
     * @param value The value of the option.
     */
    public void setOption( int option, Object value );
    
    
    /**
     * Returns an option based off of the option flag.
     * @param option The option flag of the var stored as an option.
     * @return The Object stored using <code>setOption</code>.
     */
    public Object getOption( int option );
  }
