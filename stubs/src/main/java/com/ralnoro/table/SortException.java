/* Stand-in for the outside class com.ralnoro.table.SortException, written from this project's calls. */
package com.ralnoro.table;

public class SortException extends Exception {
  public SortException(String message) {
    super(message);
  }
}
