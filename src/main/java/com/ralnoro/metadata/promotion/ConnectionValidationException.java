/*
 * Signals a connection validation failure; the cause-only constructor reuses the cause's message,
 * or null for a null cause.
 */
package com.ralnoro.metadata.promotion;

public class ConnectionValidationException extends MetadataPromotionException {
	public ConnectionValidationException (String Message) {
		super (Message);
	}
	public ConnectionValidationException (Throwable e) {
		super (e, (e == null) ? null : e.getMessage() );
	}
	public ConnectionValidationException (Throwable e, String Message) {
		super (e, Message);
	}
}
