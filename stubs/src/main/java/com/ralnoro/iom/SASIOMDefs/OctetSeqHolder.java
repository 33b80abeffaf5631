/* Stand-in for the outside class com.ralnoro.iom.SASIOMDefs.OctetSeqHolder, written from this project's calls. */
package com.ralnoro.iom.SASIOMDefs;

public final class OctetSeqHolder {
  public byte[] value;
}
