package com.ralnoro.metadata.promotion.visuals;

/**
* This class is used to determine what return code should be returned for a method
* and what error message to display upon error when displaying an error confirmation dialog.
*
*/
class ReturnCode {
   private int _rc;
   private String _errorMessage;
   private boolean _display;

   /**
    * Constructor.
    *
    */
   public ReturnCode() {
      super();
      // Starts at 0 so that a result with no codes OR-ed in reads as 0, and the details are shown
      // unless a caller turns them off.
      _rc = 0;
      _display = true;
   }

   /**
    * Gets the return code.
    *
    * @return int The return code.
    */
   public int getReturnCode() {
      return _rc;
   }

   /**
    * Sets the return code. This uses a binary-OR operation for the specified
    * <code>rc</code> and the current value of the return code member variable.
    *
    * @param rc The return code to be set.
    */
   public void setReturnCode(int rc) {
      // Bits accumulate and are never cleared, so once any caller reports a nonzero code it
      // persists; passing 0 leaves the value unchanged. For example, setting 1 and then 2 yields
      // 3.
      _rc |= rc;
   }

   /**
    * Sets the message that describes the reason for the promotion
    * failure (if promotion fails).
    *
    * @param errorMessage The error message to set.
    */
   public void setErrorMessage(String errorMessage) {
      _errorMessage = errorMessage;
   }

   /**
    * Returns the message that describes the reason for the promotion
    * failure (if promotion fails).
    *
    * @return The error message.
    */
   public String getErrorMessage() {
      return _errorMessage;
   }

   /**
    * Sets whether the error message should be displayed.
    *
    * @param display If true, error message will be displayed.
    */
   public void setDisplayDetails(boolean display) {
      _display = display;
   }

   /**
    * Returns true if the error message should be displayed.
    *
    * @return true if error message should be displayed.
    */
   public boolean getDisplayDetails() {
      return _display;
   }
}
