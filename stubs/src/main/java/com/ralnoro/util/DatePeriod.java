/* Stand-in for the outside class com.ralnoro.util.DatePeriod, written from this project's calls. */
package com.ralnoro.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date relative to the time it is created (or to the time setNDays is called), such as
 * "yesterday" or "one month ago", together with the length of the period it falls in.
 * <p>
 * The type is a DateTypes value giving that length: TIMESTAMP is the instant itself, DATE the day,
 * WEEK, MONTH or YEAR the calendar week (first day from the locale), month or year.
 * getStartOfPeriod and getEndOfPeriod give the first and last millisecond of that period.
 */
public class DatePeriod extends Date {
  private final int _type;
  private final Locale _locale;
  /** DateTypes.YEAR, MONTH or WEEK when the date is day _periodDay of the current period, else 0. */
  private final int _periodType;
  private final int _periodDay;
  private final int _years;
  private final int _quarters;
  private final int _months;
  private final int _weeks;
  private int _days;
  private final int _hours;
  private final int _minutes;

  /** The current date. */
  public DatePeriod(int type, Locale locale) {
    this(type, 0, 0, 0, 0, 0, 0, 0, 0, 0, locale);
  }

  /**
   * Day number day (1 = the first day) of the current period, where periodType is DateTypes.YEAR,
   * MONTH or WEEK; e.g. (DATE, YEAR, 1) is the first day of this year.
   */
  public DatePeriod(int type, int periodType, int day, Locale locale) {
    this(type, periodType, day, 0, 0, 0, 0, 0, 0, 0, locale);
  }

  /** The current date moved by the given amounts; e.g. days -1 is yesterday. */
  public DatePeriod(int type, int years, int quarters, int months, int weeks, int days,
                    int hours, int minutes, Locale locale) {
    this(type, 0, 0, years, quarters, months, weeks, days, hours, minutes, locale);
  }

  private DatePeriod(int type, int periodType, int periodDay, int years, int quarters, int months,
                     int weeks, int days, int hours, int minutes, Locale locale) {
    _type = type;
    _periodType = periodType;
    _periodDay = periodDay;
    _years = years;
    _quarters = quarters;
    _months = months;
    _weeks = weeks;
    _days = days;
    _hours = hours;
    _minutes = minutes;
    _locale = locale;
    update();
  }

  /** Every DatePeriod here is computed from the current time. */
  public boolean isRelativeDate() {
    return true;
  }

  /** Sets the day offset (negative for days ago) and recomputes the date from the current time. */
  public void setNDays(int days) {
    _days = days;
    update();
  }

  public Date getStartOfPeriod() {
    return startOfPeriod().getTime();
  }

  public Date getEndOfPeriod() {
    Calendar cal = startOfPeriod();
    int field = periodField();
    if (field >= 0) {
      cal.add(field, 1);
      cal.add(Calendar.MILLISECOND, -1);
    }
    return cal.getTime();
  }

  private void update() {
    Calendar cal = Calendar.getInstance(_locale);
    if (_periodType == DateTypes.YEAR) {
      cal.set(Calendar.DAY_OF_YEAR, _periodDay);
    }
    else if (_periodType == DateTypes.MONTH) {
      cal.set(Calendar.DAY_OF_MONTH, _periodDay);
    }
    else if (_periodType == DateTypes.WEEK) {
      cal.add(Calendar.DAY_OF_MONTH, _periodDay - 1 - daysIntoWeek(cal));
    }
    cal.add(Calendar.YEAR, _years);
    cal.add(Calendar.MONTH, 3 * _quarters + _months);
    cal.add(Calendar.WEEK_OF_YEAR, _weeks);
    cal.add(Calendar.DAY_OF_MONTH, _days);
    cal.add(Calendar.HOUR_OF_DAY, _hours);
    cal.add(Calendar.MINUTE, _minutes);
    setTime(cal.getTimeInMillis());
  }

  private Calendar startOfPeriod() {
    Calendar cal = Calendar.getInstance(_locale);
    cal.setTime(this);
    if (periodField() < 0) {
      return cal;
    }
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    if (_type == DateTypes.WEEK) {
      cal.add(Calendar.DAY_OF_MONTH, -daysIntoWeek(cal));
    }
    else if (_type == DateTypes.MONTH) {
      cal.set(Calendar.DAY_OF_MONTH, 1);
    }
    else if (_type == DateTypes.YEAR) {
      cal.set(Calendar.DAY_OF_YEAR, 1);
    }
    return cal;
  }

  /** The Calendar field for the length of the period, or -1 for a TIMESTAMP. */
  private int periodField() {
    if (_type == DateTypes.TIMESTAMP) {
      return -1;
    }
    if (_type == DateTypes.WEEK) {
      return Calendar.WEEK_OF_YEAR;
    }
    if (_type == DateTypes.MONTH) {
      return Calendar.MONTH;
    }
    if (_type == DateTypes.YEAR) {
      return Calendar.YEAR;
    }
    return Calendar.DAY_OF_MONTH;
  }

  private static int daysIntoWeek(Calendar cal) {
    return (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
  }
}
