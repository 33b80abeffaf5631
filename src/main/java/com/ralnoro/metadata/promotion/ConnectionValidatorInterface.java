package com.ralnoro.metadata.promotion;

/**
 * Interface for the system that validates connections. Each class that implements this
 * handles a specific connection type.
 */
public interface ConnectionValidatorInterface {
	/**
	 * Validates the connection to be certain that the connection will work as needed.
	 */
	public void validate(ValidationResponse response, ImportOperationInterface importOp, ConnectionPointInterface conn);
	/**
	 * Names the connection type this validator handles, so it can be matched to a connection type
	 * by name.
	 */
	public String getConnectionTypeName();
}
