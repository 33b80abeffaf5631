package com.ralnoro.metadata.promotion;

import java.util.EventObject;

/**
 * The event structure that is passed to all registered NotificationListeners.
 */
public class NotificationEvent extends EventObject
{
    private PromotionInterface _operation;
	/**
	 * The event type is an int defined by the operation that fires it; this class does not check
	 * it.
	 */
	private int _type;
	
	/**
	 * Creates a new NotificationEvent object.
	 * @param source the object that generated the event.
	 * @param operation the promotion operation that generated the event.
	 * @param type the type of event.
	 */
	public NotificationEvent(Object source, PromotionInterface operation, int type)
	{
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
		
		_operation = operation;		
		_type = type;
	}
    
    /**
     * Returns the promotion operation that fired the event.
     * 
     * @return the promotion operation that fired the event.
     */
    public PromotionInterface getPromotionOperation()
    {
        return _operation;
    }

    /**
     * Returns the promotion event type.
     * 
     * @return the promotion event type.
     */
    public int getEventType()
    {
        return _type;
    }
}
