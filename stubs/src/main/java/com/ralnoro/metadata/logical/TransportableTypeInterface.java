/* Stand-in for the outside interface com.ralnoro.metadata.logical.TransportableTypeInterface, written from this project's calls. */
package com.ralnoro.metadata.logical;

public interface TransportableTypeInterface extends TypeInterface {
  Object getImportListener();
  Object getExportListener();
}
