package com.ralnoro.metadata.promotion.connections;

import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.PromotionInterface;

/**
 * Supports access control template connections
 */
class ACTConnectionType extends AbstractAccessControlConnectionType implements ConnectionTypeInterface
{
	/**
	 * Name of the type of connection.
	 */
	private static final String TYPE_NAME = "Access Control Template";

	/**
	 * Constructor.
	 *
	 * @param promotionOperation Promotion operation associated with this connection type.
	 */
	public ACTConnectionType(PromotionInterface promotionOperation)
	{
		// The first argument is the PublicType value searched for and the second is the metadata
		// type set on search criteria, so source connections are those whose PublicType is ACT.
		super("ACT", "AccessControlTemplate", promotionOperation);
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
		// The key is looked up in this package's resource bundle, so it must exist there for a
		// localized name.
		return RB.getStringResource("ACTConnectionType.TypeName.txt");
	}
}
