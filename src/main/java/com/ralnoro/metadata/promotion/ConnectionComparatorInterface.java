package com.ralnoro.metadata.promotion;

/**
 * A provider of this interface can, given a source ConnectionObject and a
 * target ConnectionObject, be queried to determine if they are equal.
 */
public interface ConnectionComparatorInterface
{
  /**
   * Returns true when the given source and target connections are considered equal; the rule for
   * equality is left to each provider.
   */
  public boolean compareConnection(SourceConnectionInterface sourceConnection, TargetConnectionInterface targetConnection);
}
