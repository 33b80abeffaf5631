package com.ralnoro.metadata.promotion.visuals;

import java.util.EventListener;

/**
 * Notified when the copy list changes. There are no arguments, so listeners must query the source
 * for the new state.
 */
public interface CopyListListener
	extends EventListener {

	/**
	 * Called when the copy list changes.
	 */
	public void copyListChanged();
}
