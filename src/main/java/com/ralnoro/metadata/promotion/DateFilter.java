package com.ralnoro.metadata.promotion;

import com.ralnoro.text.Message;
import com.ralnoro.util.DatePeriod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Instances of this class act as a filter based on the date.
 */
public class DateFilter implements MetadataFilterInterface
{
  /** Filter uses created date */
  public static final int TYPE_CREATED_DATE = 0;
  /** Filter uses modified date */
  public static final int TYPE_MODIFIED_DATE = 1;
  
  /**
   * Shared by every DateFilter. Its zone is set to GMT below, so all filter strings use GMT, for
   * example "05Mar2010:14:30:00".
   */
  private static SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy:HH:mm:ss",  Locale.ENGLISH);
  
  private String _rangeLabel;
  
  private int _type;
  private Date _beginDate;
  private Date _endDate;
  
  /**
   * Creates a DateFilter
   * @param type the type
   * @param beginDate the beginning date to match
   */
  public DateFilter(int type, Date beginDate)
  {
    this(type, beginDate, null);
  }
  
  /**
   * Creates a DateFilter
   * @param type the type
   * @param beginDate the beginning date to match
   * @param endDate the ending date to match
   */
  public DateFilter(int type, Date beginDate, Date endDate)
  {
      TimeZone gmt = TimeZone.getTimeZone("GMT");
      // Set in each constructor because the formatter is static. The result is the same for every
      // instance.
      sdf.setTimeZone(gmt);

    this._rangeLabel = null;
    this._type = type;
    this._beginDate = beginDate;
    this._endDate = endDate;
  }
  
  /**
   * Sets the date range label.
   * @param rangeLabel the date range label
   */
  public void setDateRangeLabel(String rangeLabel)
  {
    _rangeLabel = rangeLabel;
  }
  
  /**
   * Gets the date range label.  Returns null if no label.
   * @return the date range label or null
   */
  public String getDateRangeLabel()
  {
    return _rangeLabel;
  }
  
  /**
   * Gets the type, which is either {@link #TYPE_CREATED_DATE} or {@link #TYPE_MODIFIED_DATE}
   * @return type of DateFilter
   */
  public int getType()
  {
    return _type;
  }
  
  /**
   * Gets the begin date period.  Can return null if there is no beginDatePeriod set.
   * @return the begin date period, which can be null
   */
  public DatePeriod getBeginDatePeriod()
  {
    return (_beginDate instanceof DatePeriod) ? (DatePeriod)_beginDate : null;
  }
  
  /**
   * Gets the begin date.  Can return null if there is no begin date or beginDatePeriod set. 
   * @return the begin date, which can be null
   */
  public Date getBeginDate()
  {
    // A DatePeriod begin is widened to the start of its period.
    return (_beginDate instanceof DatePeriod) ? ((DatePeriod)_beginDate).getStartOfPeriod() : _beginDate;
  }
  
  /**
   * Gets the end date period.  Can return null if there is no endDatePeriod set.
   * @return the end date period, which can be null
   */
  public DatePeriod getEndDatePeriod()
  {
    return (_endDate instanceof DatePeriod) ? (DatePeriod)_endDate : null;
  }
  
  /**
   * Gets the end date.  Can return null if there is no endDate or endDatePeriod set.
   * @return the end date, which can be null
   */
  public Date getEndDate()
  {
    // A DatePeriod end is widened to the end of its period.
    return (_endDate instanceof DatePeriod) ? ((DatePeriod)_endDate).getEndOfPeriod() : _endDate;
  }
  
  private String formatDate(Date date) throws ParseException
  {
    if (date == null)
      return null;
    return sdf.format(date);
  }
  
  private String getDateAttribute()
  {
    // Any type other than TYPE_CREATED_DATE maps to the updated attribute. getFilterString rejects
    // other values first.
    if (this._type == TYPE_CREATED_DATE)
      return "@MetadataCreated";
    else
      return "@MetadataUpdated";
  }
  
  /**
   * {@inheritDoc}
   */
  public String getFilterType()
  {
    return RB.getStringResource("DateFilter.FilterName.txt");
  }
  
  /**
   * {@inheritDoc}
   */
  public String getFilterString()
  {
    // An unknown type yields an empty filter, not an error.
    if (_type != TYPE_CREATED_DATE && _type != TYPE_MODIFIED_DATE)
      return "";
    String date1 = null;
    String date2 = null;
    try
    {
      date1= formatDate(getBeginDate());
      date2 = formatDate(getEndDate());
    }
    catch (ParseException pe)
    {
      return "";
    }
    
    StringBuffer sb = new StringBuffer();
    
    boolean processedBeginDate = false;
    if (date1 != null)
    {
      processedBeginDate = true;
      sb.append(getDateAttribute());
      // Both bounds are strict. For example, "@MetadataCreated GT '01Jan2010:00:00:00' AND
      // @MetadataCreated LT '31Jan2010:23:59:59'" excludes the bound instants themselves.
      sb.append(" GT '").append(date1).append("'");
    }
    
    if (date2 != null)
    {
      if (processedBeginDate) 
        sb.append(" AND ");
      sb.append(getDateAttribute());
      sb.append(" LT '").append(date2).append("'");
    }
    
    // With neither date set, this returns an empty string.
    return sb.toString();
  }
  /**
   * {@inheritDoc}
   */
  public String getFilterDescription()
  {
    // Descriptions use the raw fields, so a DatePeriod is formatted as given rather than widened.
    // With no dates, this returns null.
    if (_beginDate != null && _endDate == null)
      return Message.format(RB.getResources(), 
                            (_type == TYPE_CREATED_DATE) ? "DateFilter.FilterDesc.Created1.fmt.txt" : "DateFilter.FilterDesc.Modified1.fmt.txt",
                            LoggingUtil.getFormattedDate(_beginDate, false));
    else if (_beginDate == null && _endDate != null)
      return Message.format(RB.getResources(), 
                            (_type == TYPE_CREATED_DATE) ? "DateFilter.FilterDesc.Created2.fmt.txt" : "DateFilter.FilterDesc.Modified2.fmt.txt",
                            LoggingUtil.getFormattedDate(_endDate, false));
    else if (_beginDate != null && _endDate != null)
      return Message.format(RB.getResources(),
                            (_type == TYPE_CREATED_DATE) ? "DateFilter.FilterDesc.Created3.fmt.txt" : "DateFilter.FilterDesc.Modified3.fmt.txt",
                            LoggingUtil.getFormattedDate(_beginDate, false),
                            LoggingUtil.getFormattedDate(_endDate, false));
    else
      return null;
  }
  /**
   * {@inheritDoc}
   */
  public boolean equals(Object obj)
  {
    if (this == obj) 
      return true;
    
    if (obj == null || (obj instanceof DateFilter) == false)
      return false;
    
    DateFilter filter = (DateFilter)obj;
    // Comparison uses the resolved dates. A DatePeriod and a plain Date with the same effective
    // bound are therefore equal, and the range label is ignored.
    if (this._type == filter.getType())
    {
      Date begin1 = getBeginDate(), end1 = getEndDate();
      Date begin2 = filter.getBeginDate(), end2 = filter.getEndDate();
      
      if ((begin1 == null && begin2 == null || (begin1 != null && begin1.equals(begin2))) && 
          (end1 == null && end2 == null || (end1 != null && end1.equals(end2))))
        return true;
    }
    
    return false;
  }
}
