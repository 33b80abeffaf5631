/* Stand-in for the outside interface com.ralnoro.metadata.remote.Identity, written from this project's calls. */
package com.ralnoro.metadata.remote;

public interface Identity extends Root {
}
