package com.ralnoro.metadata.promotion.connections;

import com.ralnoro.metadata.promotion.AbstractConnectionType;
import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.MissingResourceHandler;
import com.ralnoro.metadata.promotion.MissingResourceInterface;
import com.ralnoro.metadata.promotion.ObjectsSelectedListener;
import com.ralnoro.metadata.promotion.PromotionInterface;
import com.ralnoro.metadata.promotion.SourceConnectionInterface;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Connection type for missing resources.
 */
public class MissingResourceConnectionType extends AbstractConnectionType implements ConnectionTypeInterface, ObjectsSelectedListener
{
	/**
	 * Name of the type of connection.
	 */
	private static final String TYPE_NAME = "Missing Resources";

	/**
	 * Missing resources to map.
	 */
	private List _missingResources;

	/**
	 * Constructor.
	 *
	 * @param promotionOperation Promotion operation associated with this connection type.
	 */
	public MissingResourceConnectionType(PromotionInterface promotionOperation)
	{
		// _operation is set by the base constructor before the listener is registered.
		super(promotionOperation);
		promotionOperation.addObjectsSelectedListener(this);
	}

	/**
	 * Gets the name of the connection type.
	 */
	public String getConnectionTypeName()
	{
		return TYPE_NAME;
	}

	/**
	 * Gets the localized name of the connection type.
	 */
	public String getLocalizedTypeName()
	{
		return RB.getStringResource("MissingResourceConnectionType.TypeName.txt");
	}

	/**
	 * Gets the panel associated with this connection type.
	 */
	public String getPanelName()
	{
		return "com.ralnoro.metadata.promotion.visuals.connections.MissingResourceConnectionPanel";
	}

	/**
	 * Gets the connection points that require resolution.
	 */
	public List getSourceConnections()
	{
		// Built once and reused until objectsSelected resets it; the list is never null when
		// returned.
		if (_missingResources == null)
		{
			_missingResources = new ArrayList();

			// Operations that are not imports get an empty list, since only an import has a
			// resource handler.
			if (_operation instanceof ImportOperationInterface)
			{
				ImportOperationInterface importOperation = (ImportOperationInterface)_operation;
				MissingResourceHandler resourceHandler = importOperation.getResourceHandler();
				int size = resourceHandler.getResourceCount();
				// A zero count skips reading the map; the list stays empty.
				if (size > 0)
				{
					// Wrap each missing resource in a connection
					Map map = resourceHandler.getMissingResources();
					// Only map values are wrapped, so each resource shows once whatever its key;
					// order follows the map's iteration order.
					Iterator iter = map.entrySet().iterator();
					while (iter.hasNext())
					{
						Map.Entry entry = (Map.Entry)iter.next();
						MissingResourceInterface resource = (MissingResourceInterface)entry.getValue();
						// Passing this as the type lets each wrapper report this connection type.
						_missingResources.add(new MissingResourceConnection(resource, this));
					}
				}
			}
		}

		return _missingResources;
	}

	/**
	 * This mechanism doesn't work for missing resources the MissingResourceInterface
	 * is used instead and this mechanism is provided for API compatibility.
	 */
	public List getTargetConnections() throws MdException, RemoteException
	{
		return null;
	}

	/**
	 * This is always false for missing resources.
	 */
	public boolean isConnectionRequired(SourceConnectionInterface connection)
	{
		return false;
	}

	/**
	 * Clears the cache of connection points because new connections may
	 * be added by the selected objects.
	 */
	public void objectsSelected(Map selectedItems)
	{
		// Force retrieval of connection points
		_missingResources = null;
	}
}
