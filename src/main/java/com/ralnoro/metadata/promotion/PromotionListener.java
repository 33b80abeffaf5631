package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;

import java.util.EventListener;

/**
 * Listener for a type taking part in a promotion.
 */
public interface PromotionListener extends EventListener {
    /**
     * Status codes rise with severity, so the worst of several results is the largest value.
     */
    int SUCCESS = 0;
    int WARNING = 4;
    int ERROR = 8;

    /**
     * Returns the transportable type this listener handles.
     */
    TransportableTypeInterface getTypeInterface();
    
    /**
     * @return the connection types supported for this type
     */
    Class[] getConnectionTypes();
    
    /**
     * @return the types to use for Type Substitution
     */
    Class[] getSubstitutionTypes();
}
