package com.ralnoro.metadata.promotion.connections;

import com.ralnoro.metadata.promotion.ConnectionPointInterface;
import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.DependentObjectsProviderInterface;
import com.ralnoro.metadata.promotion.MissingResourceInterface;
import com.ralnoro.metadata.promotion.SourceConnectionInterface;

import java.util.List;

/**
 * Wrapper for missing resource
 */
public class MissingResourceConnection implements SourceConnectionInterface, DependentObjectsProviderInterface
{
	/**
	 * Missing resource wrapped by the connection.
	 */
	private MissingResourceInterface _resource;

	/**
	 * Connection type.
	 */
	private ConnectionTypeInterface _connectionType;

	/**
	 * Constructor.
	 *
	 * @param resource Resource
	 * @param connectionType Connection type associated with this connection.
	 */
	public MissingResourceConnection(MissingResourceInterface resource, ConnectionTypeInterface connectionType)
	{
		// Both values are kept as given; a null resource fails later on the first getter that uses
		// it.
		_resource = resource;
		_connectionType = connectionType;
	}

	/**
	 * Not used for this implementation.
	 */
	public void addConnectionPoint(ConnectionPointInterface pt)
	{
		// Not implemented
	}

	/**
	 * Always null - not used for missing resource connections.
	 */
	public ConnectionPointInterface getConnectionPoint()
	{
		// Returning null for the point means callers that read getConnectionPoint, such as
		// getConnectionLabel for security connections, must not be given this class.
		return null;
	}

	/**
	 * Always null - not used for missing resource connections.
	 */
	public List getConnectionPoints()
	{
		return null;
	}

	/**
	 * Gets the connection type associated with this connection.
	 */
	public ConnectionTypeInterface getConnectionType()
	{
		return _connectionType;
	}

	/**
	 * Gets the display name.
	 */
	public String getDisplayName()
	{
		// The display name is the resource type, not a resource name, so several connections of
		// one type show the same label.
		return _resource.getType();
	}

	/**
	 * Gets the objects that depend upon the missing resource.
	 */
	public List getDependentObjects()
	{
		return _resource.getDependentObjects();
	}

	/**
	 * Gets the display path.
	 */
	public String getPath()
	{
		return _resource.getPath();
	}

	public String getSourcePath()
	{
		// Gives the same value as getPath.
		return _resource.getPath();
	}

	/**
	 * Returns false.
	 */
	public boolean containsMultipleConnectionPoints()
	{
		return false;
	}
}
