package com.ralnoro.metadata.promotion.connections;

import com.ralnoro.metadata.promotion.AbstractConnectionType;
import com.ralnoro.metadata.promotion.ConnectionObjectType;
import com.ralnoro.metadata.promotion.ConnectionSearchInterface;
import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.MetadataPromotionException;
import com.ralnoro.metadata.promotion.ObjectsSelectedListener;
import com.ralnoro.metadata.promotion.PromotionInterface;
import com.ralnoro.metadata.promotion.SearchCriteria;
import com.ralnoro.metadata.promotion.SourceConnectionInterface;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * Supports access control connections
 */
abstract class AbstractAccessControlConnectionType extends AbstractConnectionType implements ConnectionTypeInterface, ConnectionSearchInterface, ObjectsSelectedListener
{
	/**
	 * Connections that need to be created from this type.
	 */
	protected List _securityConnections = null;

	/**
	 * Public type value that is used to search for the connection, for example PublicType='User'
	 */
	protected String _publicType;

	/**
	 * Metadata type - e.g. Person
	 */
	protected String _metadataType;

	/**
	 * Constructor.
	 *
	 * @param publicType Public type value that is used to search for the connection, for example PublicType='User'
	 * @param metadataType Metadata type - e.g. Person
	 * @param promotionOperation Promotion operation associated with this connection type.
	 */
	public AbstractAccessControlConnectionType(String publicType, String metadataType, PromotionInterface promotionOperation)
	{
		// The base constructor runs first, so _operation is set before this type registers itself
		// as a listener.
		super(promotionOperation);
		_publicType = publicType;
		_metadataType = metadataType;
		// Registering here means every selection change clears the cached connections, and any
		// later list is recomputed.
		promotionOperation.addObjectsSelectedListener(this);
	}

	/**
	 * Gets the panel associated with this connection type.  Since security connections are
	 * a sub panel of connection resolution category panels, a null value is returned.
	 */
	public String getPanelName()
	{
		return null;
	}

	/**
	 * Gets the connection points that require resolution.
	 */
	public List getSourceConnections()
	{
		// Stays null while an import excludes security metadata, so callers must handle a null
		// list; once loaded, the list is reused until objectsSelected clears it.
		if ((_securityConnections == null) && (isSecurityIncluded()))
		{
			// Matches connection points by PublicType, so the User and UserGroup subclasses, which
			// share a metadata type with others, still get separate lists.
			_securityConnections = getSourceConnectionsByType(ConnectionObjectType.PublicType, _publicType);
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
		// Returning false keeps these connections from blocking the promotion; mapping is left to
		// the backend.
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
	}

	/**
	 * Access control connections that are resolved are not stored in object containers.
	 */
	public boolean isContainedByFolder()
	{
		return false;
	}

	/**
	 * Creates search criteria matching the object name and the public type.
	 */
	public SearchCriteria generateSearchCriteria(SourceConnectionInterface connection, String objectName) throws MetadataPromotionException
	{
		// Create search criteria for display name and metadata type
		SearchCriteria criteria = new SearchCriteria(connection, 2);
		// The metadata type narrows the search and the PublicType in the string further separates
		// types that share it, such as Role and UserGroup, both IdentityGroup.
		criteria.setMetadataType(_metadataType);
		StringBuilder sb = new StringBuilder();
		String quote = (objectName != null && objectName.indexOf('\'') >= 0) ? "\"" : "'";
		sb.append("*[@Name=").append(quote);
		// A name holding a single quote is enclosed in double quotes, so the quoted value stays
		// whole.
		sb.append(objectName);
		sb.append(quote).append(" and @PublicType='");
		sb.append(_publicType);
		sb.append("']");
		// For a user named Bob the string is *[@Name='Bob' and @PublicType='User'].
		criteria.setSearchString(sb.toString());

		return criteria;
	}

	/**
	 * Returns true if security metadata is included.  Security metadata is always included for export operations.
	 */
	protected boolean isSecurityIncluded()
	{
		// Only get the security connections if they are included in the import operation.  They are always included in the export.
		if (_operation instanceof ImportOperationInterface)
		{
			// Imports include security connections only when the operation asks for security
			// metadata.
			if (((ImportOperationInterface)_operation).isSecurityMetadataIncluded())
			{
				return true;
			}
		}
		else return true;

		// Reached only by an import that excludes security metadata; every other operation returns
		// true above.
		return false;
	}
}
