package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract class for PromotionListener implementations.
 * <p>
 * This class takes care of general PromotionListener services, such as message 
 * services, and provides empty implementations for certain interface methods.  
 * 
 */
public abstract class AbstractPromotionListener implements PromotionListener {
	
	private TransportableTypeInterface _typeInterface;
	/**
	 * Listeners are notified in the order they were added. Adding the same listener twice makes it
	 * receive each message twice, and one removal drops only one of those entries.
	 */
	private List _messageListenerList = new ArrayList();
	
	/**
	 * Constructs an AbstractPromotionListener that will handle the specified transportable metadata type.
	 * 
	 * @param type
	 *            A TransportableTypeInterface instance containing information about
	 *            the type being exported or imported.
	 */
	public AbstractPromotionListener(TransportableTypeInterface type) {
		_typeInterface = type;
	}
	
	/*
	 * @see PromotionListener#getTypeInterface()
	 */
	public TransportableTypeInterface getTypeInterface() {
		return _typeInterface;
	}
	
	/*
	 * @see PromotionListener#getConnectionTypes()
	 */
	public Class[] getConnectionTypes() {
		return null;
	}
	
	/*
	 * @see PromotionListener#getSubstitutionTypes()
	 */
	public Class[] getSubstitutionTypes() {
		return null;
	}
	
	/*
	 * Add a MessageListener to the list of receivers of messages posted by this object.
	 * 
	 * @param listener
	 *            The MessageListener to add to the list.
	 */
	public final void addMessageListener(MessageListener listener) {
		_messageListenerList.add(listener);
	}
	
	/*
	 * Remove a MessageListener from the list of receivers of messages posted by this object.
	 * 
	 * @param listener
	 *            The MessageListener to remove from the list.
	 */
	public final void removeMessageListener(MessageListener listener) {
		_messageListenerList.remove(listener);
	}
	
	/*
	 * Fire a DisplayMessage that should be displayed to a user.
	 * 
	 * @param str
	 *            The message to display.
	 */
	public final void fireDisplayMessage(String str) {
		
		// The size check only skips creating an iterator. A listener that adds or removes
		// listeners from inside displayMessage will cause ConcurrentModificationException.
		if (_messageListenerList.size() > 0) {
			Iterator iter = _messageListenerList.iterator();
			while (iter.hasNext()) {
				MessageListener listener = (MessageListener)iter.next();
				listener.displayMessage(str);
			}
		}
	}
}
