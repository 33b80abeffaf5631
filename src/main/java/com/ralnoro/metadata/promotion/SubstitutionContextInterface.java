package com.ralnoro.metadata.promotion;

/**
 * This interface provides support for substituting one value for another,
 * based off of the context of that value.  For example, a value for a connection
 * may exist in a development environment with one name, but in a test environment
 * it may have a different name. An example of a context would be obtaining the
 * identity name of a source database by contacting the source repository and
 * matching it to a database in an XPC target repository using alternate
 * authentication domains.
 *
 */
public interface SubstitutionContextInterface
  {
    /**
     * Returns the context name. This may be displayed to the client communicating
     * details about the substitution. For example, a process to match databases
     * using a DBMS connection information properties may choose to display
     * "DBMS Connection Information."
     * 
     * @return the context name. This will be displayed to the client communicating
     * details about the substitution.
     */
    public String getContextName();
    
    /**
     * Returns a target value for the source substitution. Implement this method
     * if there is logic that will convert a context value from the source to
     * the target. For example, if the context is identity information, then
     * this method may be implemented to match the source identity name to a
     * target identity name.
     * 
     * @param substitution The substitution containing target context information
     * about source data. For example, for identities, it is possible the source
     * target value may contain the source host address of a source identity
     * object.
     * @param operation The import operation.
     * @return the substitution value. This may be <code>null</code>
     * if the value cannot be found or does not exist.
     */
    public String getTargetContextValue(SubstitutionInterface substitution, ImportOperationInterface operation);
    
  }
