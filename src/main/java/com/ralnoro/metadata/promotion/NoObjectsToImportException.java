package com.ralnoro.metadata.promotion;

import com.ralnoro.util.ChainedException;

/**
 * Signals that there are no objects to import; its constructors mirror NoObjectsToExportException.
 */
public class NoObjectsToImportException extends ChainedException
{
    /**
     * Constructs a <code>NoObjectsToImportException</code> with
     * a detail message.
     * @param detailMessage the detail message.
     */
    public NoObjectsToImportException(final String detailMessage)
    {
        super(detailMessage);
    }

    /**
     * Constructs a <code>NoObjectsToImportException</code> with
     * a nested exception.
     * @param throwable the nested exception (the "cause").
     */
    public NoObjectsToImportException(final Throwable throwable)
    {
        // The cause's message becomes the detail message; a null cause gives a null message.
        super(throwable,
            (throwable == null ? null : throwable.getMessage()));
    }

    /**
     * Constructs a <code>NoObjectsToImportException</code> with
     * a detail message and a nested exception.
     * @param throwable the nested exception (the "cause").
     * @param detailMessage the detail message.
     */
    public NoObjectsToImportException(final Throwable throwable,
        final String detailMessage)
    {
        super(throwable, detailMessage);
    }
	
	
}
