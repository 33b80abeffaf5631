/* Stand-in for the outside interface com.ralnoro.services.information.RepositoryInterface, written from this project's calls. */
package com.ralnoro.services.information;

public interface RepositoryInterface {
}
