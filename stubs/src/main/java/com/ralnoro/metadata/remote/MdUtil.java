/* Stand-in for the outside interface com.ralnoro.metadata.remote.MdUtil, written from this project's calls. */
package com.ralnoro.metadata.remote;

/* The project never names this type: it is what MdFactory.getUtil() returns. */
public interface MdUtil {
  void printLoglnClient(String line);
  void printLoglnServer(String line);
}
