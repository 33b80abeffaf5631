package com.ralnoro.metadata.promotion;

import java.util.Map;

/**
 * A listener that is called when objects are selected 
 * by the end user.
 */
public interface ObjectsSelectedListener {

    /**
     * Invoked when the user selects objects.
     *
     * @param objects the selected objects.
     */	
	void objectsSelected(Map objects);
}
