package com.ralnoro.metadata.promotion;

/**
 * <p>
 * Contains the status information returned from a validation.
 * </p>
 */
public class ValidationResponse {

    /**
     * Validation did not identify any issues.
     */
    public static final int RETURN_CODE_SUCCESS = 0;

    /**
     * Validation did identify some warning situations.
     */
    public static final int RETURN_CODE_WARNING = 1;

    /**
     * Validation did identify problems that warrants prevention of 
     * continued execution.
     */
    public static final int RETURN_CODE_ERROR = 2;
    
    /**
     * A response starts as success with a null message until a caller sets them.
     */
    private int _rc = RETURN_CODE_SUCCESS;
    private String _message;
    
    /**
     * Retrieves the return code.
     * 
     * @return The return. One of:
     *         <UL>
     *         <LI>ValidationResponse.RETURN_CODE_ERROR</LI>
     *         <LI>ValidationResponse.RETURN_CODE_WARNING</LI>
     *         <LI>ValidationResponse.RETURN_CODE_SUCCESS</LI>
     *         </UL>
     */
    public int getReturnCode() {
        return _rc;
    }
    
    /**
     * Retrieves the message.
     * 
     * @return The message.
     */
    public String getMessage() {
        return _message;
    }
    
    /**
     * Sets the return code.
     * @param rc <code>int</code> The return code to set.
     */
    public void setReturnCode(int rc) {
        // The value is stored as given; it is not checked against the three codes.
        _rc = rc;
    }
    
    /**
     * Sets the message.
     * 
     * @param message <code>String</code> The message to set.
     */
    public void setMessage(String message) {
        _message = message;
    }
}
