package com.ralnoro.metadata.promotion.visuals.connections;

import com.ralnoro.metadata.promotion.ConnectionTypeInterface;

import java.util.List;

/**
 * <p><code>ConnectionPanelInterface</code> defines the panel interface used for collecting user
 * input related to connections.</p>
 * 
 */

public interface ConnectionPanelInterface extends PromptingPanelInterface
{
	
	
	/**
	 * Returns the connection type object associated with this panel
	 * 
	 * @return The current connection type plugin in use
	 */
	public ConnectionTypeInterface getConnectionType();	
	
	
	/**
	 * Returns a list of connection points held within this panel.  The list can contain
	 * one or more connection points.
	 * 
	 * @return A list of connection points
	 */
	public List getConnectionPoints();	
}
