package com.ralnoro.metadata.promotion;

import com.ralnoro.util.ChainedException;

/**
 * Exception that should be used to wrap SAS Metadata Promotion exceptions.
 */
public class MetadataPromotionException
    extends ChainedException
{
    /**
     * Constructs a <code>MetadataPromotionException</code> with
     * a detail message.
     * @param detailMessage the detail message.
     */
    public MetadataPromotionException(final String detailMessage)
    {
        // Carries only a message, with no cause attached.
        super(detailMessage);
    }

    /**
     * Constructs a <code>MetadataPromotionException</code> with
     * a nested exception.
     * @param throwable the nested exception (the "cause").
     */
    public MetadataPromotionException(final Throwable throwable)
    {
        // With only a cause, the cause's message becomes the detail message. A null cause gives a
        // null message instead of failing here.
        super(throwable,
            (throwable == null ? null : throwable.getMessage()));
    }

    /**
     * Constructs a <code>MetadataPromotionException</code> with
     * a detail message and a nested exception.
     * @param throwable the nested exception (the "cause").
     * @param detailMessage the detail message.
     */
    public MetadataPromotionException(final Throwable throwable,
        final String detailMessage)
    {
        // Both are passed through unchanged, so the detail message may differ from the cause's
        // message.
        super(throwable, detailMessage);
    }
}
