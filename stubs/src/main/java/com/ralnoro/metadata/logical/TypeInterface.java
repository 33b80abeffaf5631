/* Stand-in for the outside interface com.ralnoro.metadata.logical.TypeInterface, written from this project's calls. */
package com.ralnoro.metadata.logical;

import javax.swing.Icon;

public interface TypeInterface {
  String getPublicType();
  String getMetadataType();
  String getDisplayType();
  Icon getIcon(int size);
}
