package com.ralnoro.metadata.promotion;

/**
 * A provider of this interface can be queried for a ConnectionObject based
 * on the SourceConnectionObject type. This method is only called when a
 * value is needed for the object and it does not exist.
 */
public interface ConnectionCreationInterface
{
  /**
   * @param name The name of the new file connection
   */
  public TargetConnectionInterface createTargetConnection(SourceConnectionInterface sourceConnection
                                                                 ,String name) 
                                                                   throws MetadataPromotionException;
}
