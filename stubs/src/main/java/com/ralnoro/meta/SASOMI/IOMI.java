/* Stand-in for the outside interface com.ralnoro.meta.SASOMI.IOMI, written from this project's calls. */
package com.ralnoro.meta.SASOMI;

import org.omg.CORBA.StringHolder;

public interface IOMI {
  int DoRequest(String inMetadata, StringHolder outMetadata) throws Exception;
  int GetMetadataObjects(String reposId, String type, StringHolder objects, String ns, int flags, String options) throws Exception;
}
