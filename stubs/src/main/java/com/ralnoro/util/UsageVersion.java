/* Stand-in for the outside class com.ralnoro.util.UsageVersion, written from this project's calls. */
package com.ralnoro.util;

/**
 * A metadata usage version major.minor. Encoded as the number major * 1000000 + minor written
 * with ".0", e.g. 1.0 is "1000000.0", the form of the UsageVersion attributes in metadata.
 */
public class UsageVersion {
  private static final long MAJOR_FACTOR = 1000000L;

  private final int _major;
  private final int _minor;

  public UsageVersion(int major, int minor) {
    _major = major;
    _minor = minor;
  }

  /** Decodes an encoded version such as "1000000.0" or "1000000". */
  public static UsageVersion decode(String encoded) {
    return decode(Double.parseDouble(encoded.trim()));
  }

  /** Decodes an encoded version such as 1000000.0. */
  public static UsageVersion decode(double encoded) {
    long value = Math.round(encoded);
    return new UsageVersion((int) (value / MAJOR_FACTOR), (int) (value % MAJOR_FACTOR));
  }

  public String encode() {
    return (_major * MAJOR_FACTOR + _minor) + ".0";
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof UsageVersion)) {
      return false;
    }
    UsageVersion other = (UsageVersion) obj;
    return (_major == other._major) && (_minor == other._minor);
  }

  public int hashCode() {
    return 31 * _major + _minor;
  }
}
