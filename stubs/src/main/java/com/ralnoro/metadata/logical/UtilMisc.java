/* Stand-in for the outside class com.ralnoro.metadata.logical.UtilMisc, written from this project's calls. */
package com.ralnoro.metadata.logical;

import com.ralnoro.metadata.remote.MdException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class UtilMisc {
  private UtilMisc() {
  }

  /**
   * Converts a metadata date such as "05Mar2024:14:30:00" into a Date; null or an empty string gives
   * null.
   */
  public static Object convertDate(String metadataDate) throws MdException {
    if (metadataDate == null || metadataDate.length() == 0) {
      return null;
    }
    try {
      return new SimpleDateFormat("ddMMMyyyy:HH:mm:ss", Locale.US).parse(metadataDate);
    }
    catch (ParseException e) {
      throw new MdException("Not a metadata date: " + metadataDate);
    }
  }
}
