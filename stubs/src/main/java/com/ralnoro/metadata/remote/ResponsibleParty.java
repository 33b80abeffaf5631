/* Stand-in for the outside interface com.ralnoro.metadata.remote.ResponsibleParty, written from this project's calls. */
package com.ralnoro.metadata.remote;

public interface ResponsibleParty extends Root {
}
