/* Stand-in for the outside exception com.ralnoro.metadata.logical.LogicalTypeException, written from this project's calls. */
package com.ralnoro.metadata.logical;

public class LogicalTypeException extends Exception {
  public LogicalTypeException(String message) {
    super(message);
  }
}
