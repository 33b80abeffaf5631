/* Stand-in for the outside interface com.ralnoro.metadata.remote.AssociationList, written from this project's calls. */
package com.ralnoro.metadata.remote;

import java.util.List;

public interface AssociationList extends List {
}
