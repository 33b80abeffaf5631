/* Stand-in for the outside class com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder, written from this project's calls. */
package com.ralnoro.iom.SASIOMDefs;

public final class VariableArray2dOfStringHolder {
  public String[][] value;
}
