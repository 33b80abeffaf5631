/* Stand-in for the outside interface com.ralnoro.services.information.ChildServerInterface, written from this project's calls. */
package com.ralnoro.services.information;

public interface ChildServerInterface extends ServerInterface {
}
