package com.ralnoro.metadata.promotion;

import java.util.EventListener;

/**
 * Listener to receive NotificationEvents from a promotion operation.
 *
 */
public interface NotificationListener extends EventListener
{
	/**
	 * Receives the event indicating that a promotion operation has reached
	 * the preset state of interest.
	 * 
	 * @param e the notification event.
	 */
	public void notify(NotificationEvent e);
}
