/* Stand-in for the outside interface com.ralnoro.metadata.remote.ServerContext, written from this project's calls. */
package com.ralnoro.metadata.remote;

public interface ServerContext extends PrimaryType {
}
