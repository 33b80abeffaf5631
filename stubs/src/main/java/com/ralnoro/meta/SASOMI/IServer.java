/* Stand-in for the outside interface com.ralnoro.meta.SASOMI.IServer, written from this project's calls. */
package com.ralnoro.meta.SASOMI;

public interface IServer {
}
