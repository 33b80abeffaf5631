/*
 * Selects whether a connection lookup matches on public type or metadata type; callers pass one of
 * the two shared constants, and the predicates test its stored code.
 */
package com.ralnoro.metadata.promotion;

public class ConnectionObjectType
{
  private static final int TYPE_METADATA = 0;
  private static final int TYPE_PUBLIC = 1;
  
  public static final ConnectionObjectType MetadataType = new ConnectionObjectType(TYPE_METADATA);
  public static final ConnectionObjectType PublicType = new ConnectionObjectType(TYPE_PUBLIC);
  
  private int _type;
  
  /**
   * Any int is accepted here; a value other than 0 or 1 makes both isPublicType() and
   * isMetadataType() return false.
   */
  public ConnectionObjectType(int type)
  {
    _type = type;
  }
  
  public boolean isPublicType()
  {
    return _type == TYPE_PUBLIC;
  }
  
  public boolean isMetadataType()
  {
    return _type == TYPE_METADATA;
  }
}
