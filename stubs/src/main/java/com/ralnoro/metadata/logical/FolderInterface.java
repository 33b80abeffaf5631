/* Stand-in for the outside interface com.ralnoro.metadata.logical.FolderInterface, written from this project's calls. */
package com.ralnoro.metadata.logical;

public interface FolderInterface extends SimpleLogicalObjectInterface {
  boolean isRoot();
}
