package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.MdException;

/**
 * The ImportNameValidator is used by the NameValidatorInterface when checking the name of 
 * an object into which will be imported into.  A returned value of false indicates that
 * the name is bad and a rename wizard will be shown before overwriting the name during
 * the import process.  Since this will interact with the NameValidatorInterface the derived
 * classes need to maintain a reference to the current item and promotion operation object.
 */
public interface ImportNameValidatorInterface
{
  /**
   * Returns false to mark the name as unacceptable, which leads to a rename before the import goes
   * on.
   */
  public boolean validateName(ImportItemInterface importItem, ImportOperationInterface operation)
    throws MdException;
}
