/* Stand-in for the outside class com.ralnoro.util.DateTypes, written from this project's calls. */
package com.ralnoro.util;

/** Kinds of date values; DatePeriod also uses them as the length of a period. */
public final class DateTypes {
  public static final int DATE = 1;
  public static final int TIMESTAMP = 2;
  public static final int YEAR = 3;
  public static final int MONTH = 4;
  public static final int WEEK = 5;

  private DateTypes() {
  }
}
