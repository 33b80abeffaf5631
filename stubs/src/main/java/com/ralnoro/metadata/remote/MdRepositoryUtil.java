/* Stand-in for the outside interface com.ralnoro.metadata.remote.MdRepositoryUtil, written from this project's calls. */
package com.ralnoro.metadata.remote;

public interface MdRepositoryUtil {
  String getRepositoryType(String reposId) throws MdException;
  String getRepositoryName(String reposId) throws MdException;
}
