package com.ralnoro.metadata.promotion.connections;

import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.PromotionInterface;

/**
 * Supports user group connections
 */
class UserGroupConnectionType extends AbstractAccessControlConnectionType implements ConnectionTypeInterface
{
	/**
	 * Name of the type of connection.
	 */
	private static final String TYPE_NAME = "User Group";

	/**
	 * Constructor.
	 *
	 * @param promotionOperation Promotion operation associated with this connection type.
	 */
	public UserGroupConnectionType(PromotionInterface promotionOperation)
	{
		// Shares IdentityGroup with roles; PublicType "UserGroup" separates the two in searches.
		super("UserGroup", "IdentityGroup", promotionOperation);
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
		// The key must exist in this package's resource bundle.
		return RB.getStringResource("UserGroupConnectionType.TypeName.txt");
	}
}
