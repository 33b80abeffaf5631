package com.ralnoro.metadata.promotion.connections;

import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.PromotionInterface;

/**
 * Supports role connections
 */
class RoleConnectionType extends AbstractAccessControlConnectionType implements ConnectionTypeInterface
{
	/**
	 * Name of the type of connection.
	 */
	private static final String TYPE_NAME = "Role";

	/**
	 * Constructor.
	 *
	 * @param promotionOperation Promotion operation associated with this connection type.
	 */
	public RoleConnectionType(PromotionInterface promotionOperation)
	{
		// Role and UserGroup share IdentityGroup, so PublicType "Role" is what tells their
		// connections apart.
		super("Role", "IdentityGroup", promotionOperation);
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
		return RB.getStringResource("RoleConnectionType.TypeName.txt");
	}
}
