package com.ralnoro.metadata.promotion;

import com.ralnoro.util.ChainedException;

/**
 * Exception indicating that there are no objects to export.
 * 
 */
public class NoObjectsToExportException extends ChainedException
{
    /**
     * Constructs a <code>NoObjectsToExportException</code> with
     * a detail message.
     * @param detailMessage the detail message.
     */
    public NoObjectsToExportException(final String detailMessage)
    {
        // Carries only a message, with no cause attached.
        super(detailMessage);
    }

    /**
     * Constructs a <code>NoObjectsToExportException</code> with
     * a nested exception.
     * @param throwable the nested exception (the "cause").
     */
    public NoObjectsToExportException(final Throwable throwable)
    {
        // The cause's message becomes the detail message; a null cause gives a null message.
        super(throwable,
            (throwable == null ? null : throwable.getMessage()));
    }

    /**
     * Constructs a <code>NoObjectsToExportException</code> with
     * a detail message and a nested exception.
     * @param throwable the nested exception (the "cause").
     * @param detailMessage the detail message.
     */
    public NoObjectsToExportException(final Throwable throwable,
        final String detailMessage)
    {
        // Both are passed through unchanged, so the detail message may differ from the cause's.
        super(throwable, detailMessage);
    }
}
