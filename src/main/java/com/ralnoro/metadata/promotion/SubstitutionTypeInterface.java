package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

/**
 * A prompting type that also names a kind of substitution, says whether a given substitution must
 * be filled in and validates it into a response.
 */
public interface SubstitutionTypeInterface
    extends PromptingTypeInterface
{

    /**
    * This method will return the name that uniquely identifies this type of
    * substitution.
    * 
    * @return a String with a value of the name.
    */

    public abstract String getSubstitutionTypeName();

    /**
    * This method will determine whether the incoming SubstitutionInterface
    * object is either required or optional.
    * 
    * @return true if an entry is required, false if an entry is optional.
    */

    public abstract boolean isSubstitutionRequired(SubstitutionInterface psi);

    /**
    * This method is called during the validation phase of the promotion.
    * Validations against all substitution definitions which are validatable
    * that are created for migrating objects in the Editable Properties should
    * produce a ValidationItemInterface object and have it added to the
    * incoming ValidationResponse object. The "isSubstitutionRequired" and
    * "isValidatable" methods should be used to control which substitutions
    * undergo the validation.
    * 
    * @param r the ValidationResponse object whose validation set of items will
    *            be added to.
    * @param oi the ImportOperationInterface object that represents the
    *            migration operation being run that will yield additional
    *            contextual information if needed.
    * @param si the SubstitutionInterface object to be validated.
    * @throws MdException
    * @throws RemoteException
    */

    public abstract void validate(ValidationResponse r, ImportOperationInterface oi, SubstitutionInterface si)
        throws MdException,
            RemoteException;
}
