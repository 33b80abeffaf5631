package com.ralnoro.metadata.promotion.connections;

import com.ralnoro.metadata.promotion.AbstractConnectionType;
import com.ralnoro.metadata.promotion.ConnectionManagerInterface;
import com.ralnoro.metadata.promotion.ConnectionObjectType;
import com.ralnoro.metadata.promotion.ConnectionPointInterface;
import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.MetadataPromotionException;
import com.ralnoro.metadata.promotion.ObjectsSelectedListener;
import com.ralnoro.metadata.promotion.PromotionInterface;
import com.ralnoro.metadata.promotion.SourceConnectionInterface;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Synthetic connection for security related connections.  This is a grouping of
 * access control, group, role and user connections.
 */
public class SecurityConnectionType extends AbstractConnectionType implements ConnectionTypeInterface, ObjectsSelectedListener
{
	/**
	 * Name of the type of connection.
	 */
	private static final String TYPE_NAME = "Access Controls";

	/**
	 * Wrappers representing security connections.
	 */
	private List _securityConnections;

	/**
	 * List of unmapped connections.
	 */
	private List _unmappedConnections;

	/**
	 * This is the list of types that were registered.
	 */
	private List _typesList = null;

	/**
	 * Constructor.
	 *
	 * @param operation Promotion operation associated with this connection type.
	 */
	public SecurityConnectionType(PromotionInterface operation)
	{
		super(operation);
		// Subtypes are built before this object registers as a listener, so each subtype registers
		// on the operation first.
		registerTypes();
		operation.addObjectsSelectedListener(this);
	}

	/**
	 * Registers the known security connection types.
	 */
	private void registerTypes()
	{
		// Order here sets the order of connections in getAccessControlConnections: users, groups,
		// roles, then templates.
		_typesList = new ArrayList(4);
		_typesList.add(new UserConnectionType(_operation));
		_typesList.add(new UserGroupConnectionType(_operation));
		_typesList.add(new RoleConnectionType(_operation));
		_typesList.add(new ACTConnectionType(_operation));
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
		return RB.getStringResource("SecurityConnectionType.TypeName.txt");
	}

	/**
	 * Gets the panel associated with this connection type.
	 */
	public String getPanelName()
	{
		return "com.ralnoro.metadata.promotion.visuals.connections.SecurityConnectionPanel";
	}

	/**
	 * Gets the connection points that require resolution.
	 */
	public List getSourceConnections()
	{
		// Cached until objectsSelected clears it; the list returned may be null for non-import
		// operations.
		if (_securityConnections == null)
		{
			// Map the individual security connection points
			_securityConnections = mapConnections();
		}

		return _securityConnections;
	}

	/**
	 * This mechanism doesn't work for security connections the backend API
	 * is used instead and this mechanism is provided for API compatibility.
	 */
	public List getTargetConnections() throws MdException, RemoteException
	{
		return null;
	}

	/**
	 * For security connections this is always false.  It handles mapping
	 * through the communication with the backend API.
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
		_securityConnections = null;
		_unmappedConnections = null;
	}

	/**
	 * Determines if the promotion wizard contains access control connections.
	 */
	public boolean containsAccessControlConnections()
	{
		// Builds the full list each call, including hidden permission connections, so it is not
		// cheap.
		return getAccessControlConnections().size() > 0;
	}

	/**
	 * Gets the list of available security connection types that were registered.
	 *
	 * @return List of ConnectionTypeInterface.
	 */
	public List getSecurityConnectionTypes()
	{
		return _typesList;
	}

	/**
	 * Gets a list of the access control connections.
	 *
	 * @return List of SourceConnectionInterface or an empty list if none exist.
	 */
	public List getAccessControlConnections()
	{
		List accessControls = new ArrayList();
		// Iterates over a copy so the registered list itself is never touched.
		List types = new ArrayList(_typesList);

		Iterator iter = types.iterator();
		while (iter.hasNext())
		{
			ConnectionTypeInterface type = (ConnectionTypeInterface)iter.next();

			List connections = type.getSourceConnections();
			// Subtypes return null when an import excludes security metadata; those are skipped.
			if (connections != null)
			{
				accessControls.addAll(connections);
			}
		}

		// Add the hidden connections that show up in the GUI
		List connections = getHiddenConnections();
		if (connections != null)
		{
			accessControls.addAll(connections);
		}

		return accessControls;
	}

	/**
	 * Gets a list of the connections that are not shown using the standard types.  These are
	 * permission connections that should show up in the UI.
	 *
	 * @return List of SourceConnectionInterface or an empty list if none exist.
	 */
	public List getHiddenConnections()
	{
		List hiddenConnections = new ArrayList();

		ConnectionManagerInterface manager = _operation.getConnectionManager();
		// The manager's list is iterated without a null check, so it must not be null.
		List connections = manager.getConnections(ConnectionObjectType.MetadataType, "Permission");
		Iterator iter = connections.iterator();

		while (iter.hasNext())
		{
			ConnectionPointInterface pt = (ConnectionPointInterface)iter.next();
			String name = pt.getName();

			// Append the permission type if there is one
			String type = getPermissionType(pt);
			// getPermissionType returns "" when no type is found, so the name is left as is; with
			// a type, "Read" and "Grant" give "Read (Grant)".
			if (type.length() > 0)
			{
				name = new StringBuffer().append(name).append(" (").append(type).append(")").toString();
			}

			hiddenConnections.add(createSourceConnection(pt, name));
		}

		return hiddenConnections;
	}

	/**
	 * Maps the security connection points of an import operation and returns
	 * the ones that could not be mapped.
	 */
	public List mapConnections()
	{
		// Once built, the result is reused until objectsSelected clears it, so mapping runs at
		// most once per selection.
		if (_unmappedConnections != null)
		{
			return _unmappedConnections;
		}

		// For non-imports nothing is mapped and null is returned.
		if (_operation instanceof ImportOperationInterface)
		{
			ConnectionManagerInterface manager = _operation.getConnectionManager();
			_unmappedConnections = getAccessControlConnections();

			// Iterates a copy so entries can be removed from _unmappedConnections during the loop.
			Object[] array = _unmappedConnections.toArray();
			int length = array.length;
			for (int i = 0; i < length; i++)
			{
				SourceConnectionInterface source = (SourceConnectionInterface)array[i];

				ConnectionPointInterface pt = source.getConnectionPoint();
				if (mapSecurityConnection(manager, pt))
				{
					// Removal is by equals, so the first equal entry goes; mapped ones leave the
					// list and only unmapped ones remain.
					_unmappedConnections.remove(source);
				}
				else
				{
					// Add the unmapped connection to the log
					String typeName = getConnectionLabel(source);
					String name = source.getDisplayName();
					String msg = Message.format(RB.getResources(), "SecurityConnectionType.MissingConnection.fmt.txt", new Object[] {typeName, name});

					_operation.getLogger().warn(msg);
				}
			}
		}

		return _unmappedConnections;
	}

	/**
	 * This method maps a security connection for all types of security connections.
	 */
	private boolean mapSecurityConnection(ConnectionManagerInterface manager, ConnectionPointInterface pt)
	{
		boolean mapped = true;

		// Map the unspecified connection points
		if (pt.getTargetID() == null)
		{
			try
			{
				// Map the connection point
				manager.autoMapConnectionPoint((ImportOperationInterface)_operation, pt, 2);

				// Make sure it was mapped
				if ((pt.getTargetID() == null) || (pt.getTargetID().length() == 0))
				{
					mapped = false;
				}
			}
			catch (MetadataPromotionException e)
			{
				// A failed auto map is recorded as unmapped rather than stopping the loop.
				mapped = false;
			}
		}

		return mapped;
	}

	/**
	 * Scans the search string and finds the type value.
	 */
	private static String getPermissionType(ConnectionPointInterface pt)
	{
		List searchList = pt.getSourceSearchList();
		// Only the first search string is read; an empty list gives "".
		if (searchList.size() > 0)
		{
			String searchAttribute = (String)searchList.get(0);
			int index = searchAttribute.indexOf("@Type='");
			if (index > -1)
			{
				// The offset 7 is the length of "@Type='"; from "*[@Type='Grant']" this returns
				// "Grant". With no closing quote, indexOf gives -1 and substring throws.
				return searchAttribute.substring(index + 7, searchAttribute.indexOf('\'', index + 7));
			}
		}

		return "";
	}

	/**
	 * Gets the label of a connection based upon its type.
	 * The metadata type is returned for connections of this type.
	 */
	public static String getConnectionLabel(SourceConnectionInterface connection)
	{
		String typeName;
		ConnectionTypeInterface type = connection.getConnectionType();
		// Hidden permission connections created by this type use the point's metadata type as the
		// label; others use the localized type name.
		if (type instanceof SecurityConnectionType)
		{
			ConnectionPointInterface pt = connection.getConnectionPoint();
			typeName = pt.getMetadataType();
		}
		else
		{
			typeName = type.getLocalizedTypeName();
		}

		return typeName;
	}
}
