package com.ralnoro.metadata.promotion.connections;

import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.PromotionInterface;

/**
 * Supports user connections
 */
class UserConnectionType extends AbstractAccessControlConnectionType implements ConnectionTypeInterface
{
	/**
	 * Name of the type of connection.
	 */
	private static final String TYPE_NAME = "User";

	/**
	 * Constructor.
	 *
	 * @param promotionOperation Promotion operation associated with this connection type.
	 */
	public UserConnectionType(PromotionInterface promotionOperation)
	{
		// Users are found by PublicType "User" and the metadata type Person.
		super("User", "Person", promotionOperation);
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
		return RB.getStringResource("UserConnectionType.TypeName.txt");
	}
}
