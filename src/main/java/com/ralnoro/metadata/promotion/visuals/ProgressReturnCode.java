package com.ralnoro.metadata.promotion.visuals;

/**
 * Simple return code wrapper for use with the ProgressBarLauncher.
 */
class ProgressReturnCode{
    private int _rc = 0;
    private String _errorMessage;

 /**
   * The method returns the return code.
   * @return the return code from the task executed.
   **/
  public int getReturnCode(){
    return _rc;
  }

  /**
   * Sets the return code.  The value is 'OR' against the existing
   * return code.
   * @param rc the new return code to set into the request.
   */
  public void setReturnCode(int rc){
    // Codes accumulate and cannot be cleared: setting 4 and then 8 gives 12, and setting 0 has no
    // effect.
    _rc |= rc;
  }

  /**
   * Sets the error message.
   * @param msg the error message.
   */
  public void setErrorMessage(String msg){
    _errorMessage = msg;
  }

  /**
   * Returns the error message.
   * @return the error message.
   */
  public String getErrorMessage(){
    return _errorMessage;
  }
}
