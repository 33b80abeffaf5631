/* Stand-in for the outside interface com.ralnoro.services.information.publicobject.ContentImportStatusInterface, written from this project's calls. */
package com.ralnoro.services.information.publicobject;

public interface ContentImportStatusInterface {
  void setContentAvailable(boolean available);
}
