/* Stand-in for the outside exception com.ralnoro.iom.SASIOMDefs.GenericError, written from this project's calls. */
package com.ralnoro.iom.SASIOMDefs;

public class GenericError extends Exception {
  public GenericError(String message) {
    super(message);
  }
}
