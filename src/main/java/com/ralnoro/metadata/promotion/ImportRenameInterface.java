/*
 * Declares a single method that produces a new name from a previous name.
 */
package com.ralnoro.metadata.promotion;

public interface ImportRenameInterface
{
  public abstract String generateNewName(String previousName);
}
