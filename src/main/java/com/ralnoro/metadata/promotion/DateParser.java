/*
 * Turns user-entered text into Date values through one shared instance built on first use.
 * parseDate first calls getRelativeDate, which checks the relative labels, then the range labels
 * (taking a range's start), then the "<n> days ago" pattern. Only if all of these miss does it try
 * each absolute format in list order, throwing IllegalArgumentException when none parses. The
 * three lists are filled once by the constructor and afterwards only read here. The same lists
 * also supply the labels and patterns offered to callers, and the reverse lookup from a parsed
 * relative date back to its label.
 */
package com.ralnoro.metadata.promotion;

import com.ralnoro.text.Message;
import com.ralnoro.util.DatePeriod;
import com.ralnoro.util.DateTypes;
import com.ralnoro.util.ValueItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used to parse date strings into Date objects, accepting relative date labels,
 * date range labels and a fixed set of absolute date formats.
 */

public class DateParser {
	
	/**
	 * Read once when the class loads, so every DatePeriod built here uses the default locale of
	 * that moment; a later change of the default does not reach them.
	 */
	private static Locale _locale = Locale.getDefault();
	
    private static final String HIDDEN = "HIDDEN";
    
	public static final String DATE_TODAY
		= RB.getStringResource("DateParser.Today.txt");
	public static final String DATE_YESTERDAY 
		= RB.getStringResource("DateParser.Yesterday.txt");
	public static final String DATE_ONE_YEAR_AGO
		= RB.getStringResource("DateParser.CurrentDayLastYear.txt");
	public static final String DATE_ONE_MONTH_AGO
		= RB.getStringResource("DateParser.CurrentDayLastMonth.txt");
	public static final String DATE_ONE_WEEK_AGO
		= RB.getStringResource("DateParser.CurrentDayLastWeek.txt");
		
	public static final String DATE_N_DAYS_AGO
		= RB.getStringResource("DateParser.NDaysAgo.txt");
	
	/**
	 * This text becomes the tail of DAYS_AGO_PATTERN, so a days-ago phrase is recognised only when
	 * this text follows the number after a single space.
	 */
	public static final String DAYS_AGO
		= RB.getStringResource("DateParser.DaysAgo.txt");
	
	// matches "<n> <days ago text>", capturing the number of days
	private static final Pattern DAYS_AGO_PATTERN = Pattern.compile("([0-9a-zA-Z.]+) " + DAYS_AGO);
		
	public static final String RANGE_YEAR_TO_DATE
		= RB.getStringResource("DatePeriod.YearToDate.txt");
	public static final String RANGE_MONTH_TO_DATE
		= RB.getStringResource("DatePeriod.MonthToDate.txt");
	public static final String RANGE_WEEK_TO_DATE
		= RB.getStringResource("DatePeriod.WeekToDate.txt");
    public static final String RANGE_LAST_YEAR
        = RB.getStringResource("DatePeriod.LastYear.txt");
    public static final String RANGE_LAST_MONTH
        = RB.getStringResource("DatePeriod.LastMonth.txt");
    public static final String RANGE_LAST_WEEK
        = RB.getStringResource("DatePeriod.LastWeek.txt");
    public static final String RANGE_PREVIOUS_DAYS_AGO
        = RB.getStringResource("DatePeriod.PreviousNDays.txt");
		
	/**
	 * ValueItem entries whose value is a single Date, matched by label in getRelativeDate and by
	 * object identity in getRelativeDateLabel.
	 */
	private List _relativeDatesList;
	/**
	 * ValueItem entries whose value is a two-element Object array, range start first and range end
	 * second.
	 */
	private List _rangeOptionsList; 
	/**
	 * SimpleDateFormat instances tried in list order; every caller of the single instance shares
	 * them, so parseDate locks each one while it parses.
	 */
	private List _formatsList;
	
	private static DateParser _instance;
	
	/**
	 * Private constructor
	 */
    private DateParser() {
		createRangeOptions();
        createRelativeDateOptions();
        createAbsoluteDateFormats();
    }
	
	/**
     * Static access to the singleton instance of the parser
	 * @return the singleton instance of this parser
	 */
    public synchronized static DateParser getInstance() {
        
		// Lazy creation under the class lock, so concurrent first calls still build only one
		// parser.
		if (_instance == null)
            _instance = new DateParser();
		
        return _instance;
    }

    
    /**
     * This getter and the two below hand out the live internal lists, not copies, so a caller that
     * changes one changes what this parser accepts or offers.
     */
    public List getRangeOptions() {
    	
    	return _rangeOptionsList;
    }

    public List getRelativeDateOptions() {

        return _relativeDatesList;
    }
    
    public List getDateFormats() {

        return _formatsList;
    }
    
	/**
	 * Null or empty input returns null rather than throwing. For example, "12/31/2020" matches no
	 * label or days-ago phrase, fails each ddMMM format at the '/', fails "MM/dd/yyyy HH:mm:ss"
	 * for lack of a time, and is parsed by "MM/dd/yyyy".
	 */
	public Date parseDate(String date) throws IllegalArgumentException {
		
        if ((date == null) || date.length() == 0)
            return null;
		
		// Trimming comes after the empty check, so blank input is not treated like empty input and
		// goes on to the lookups.
		date = date.trim();
		
		// Labels and days-ago phrases take priority over the absolute formats; a days-ago phrase
		// with an unparsable count throws here before any format is tried.
		Date relativeDate = getRelativeDate(date);
		
        if (relativeDate != null)
            return relativeDate;

        Iterator iter = _formatsList.iterator();
		
		while (iter.hasNext()) {
            
			try {
				
				DateFormat format = (DateFormat) iter.next();
				
				Date d;
				
				// SimpleDateFormat keeps parse state in the instance, so a shared format must not
				// be used by two threads at once.
				synchronized (format) {
					d = format.parse(date);
				}
				
				if (d == null)
					continue;
				
				return d;
				
			}
			catch (ParseException e) {
				// ignore and continue
			}
		}
		
		// Reached only when every format threw ParseException; the message is built from the
		// trimmed input.
		String msg = Message.format(RB.getResources(),
				"DateParser.InvalidDateFormat.fmt.txt",
				date);
		
		throw new IllegalArgumentException(msg);
	}
	
	/**
	 * Patterns come back in the order parseDate tries them; the cast holds because
	 * createAbsoluteDateFormats adds only SimpleDateFormat instances.
	 */
	public String[] getAbsoluteDatePatterns() {
		
		List patterns = new ArrayList();
		Iterator iter = _formatsList.iterator();
		
        while (iter.hasNext()) {
			
            DateFormat format = (DateFormat) iter.next();
			patterns.add(((SimpleDateFormat)format).toPattern());
		}
		
		return (String[]) patterns.toArray(new String[patterns.size()]);
	}
	
	public String[] getRelativeDatePatterns() {
		
		List patterns = new ArrayList();
		
		// Relative labels come before range labels, the same order in which getRelativeDate
		// searches them.
		addRelativeDates(patterns, _relativeDatesList);
		addRelativeDates(patterns, _rangeOptionsList);
		
		return (String[]) patterns.toArray(new String[patterns.size()]);
	}
	
	/**
	 * Returns a label only for the very DatePeriod object stored in the relative list, which is
	 * what parseDate hands back for a relative label. An equal but separate object, a range start
	 * or a days-ago result yields null.
	 */
	public String getRelativeDateLabel(Date date) {
		
		if (date instanceof DatePeriod) {

			if (((DatePeriod) date).isRelativeDate()) {
				
				Iterator iter = _relativeDatesList.iterator();
				
				while (iter.hasNext()) {
					
					ValueItem item = (ValueItem) iter.next();
					
					Object value = item.getValue();
					
					if (value == date) {
						
						return item.getLabel();
					}
				}
			}
		}
		
		return null;
	}
	
	private void addRelativeDates(List patterns, List dateList) {
		
		Iterator iter = dateList.iterator();
        
		while (iter.hasNext()) {

			// An item is skipped only when its HIDDEN attribute is the Boolean.TRUE instance
			// itself, since the test compares references.
			ValueItem item = (ValueItem) iter.next();
			
			// if the item has the hidden attribute and it is set to true,
			// don't add to the date list
	        if(item.getAttribute(HIDDEN) == Boolean.TRUE) {
	            continue;
	        }
	        
			patterns.add(item.getLabel());
		}
	}
	
	/**
	 * 
	 * @param date the date string to match
	 * @return a DatePeriod with a relative date control if the given string matches a possible
	 * <br> relative date option (i.e. "yesterday" or "one year ago"), otherwise returns null.
	 */
	private Date getRelativeDate(String date) {
        
		// search for a relative date
		Iterator iter = _relativeDatesList.iterator();
		
		while (iter.hasNext()) {
            
			ValueItem item = (ValueItem) iter.next();
			
            String label = item.getLabel();
			
            // Whole-string, case-insensitive match; the first matching item in list order wins.
            if (date.equalsIgnoreCase(label)) {
                
				// Returns the stored DatePeriod itself, not a copy, which is what lets
				// getRelativeDateLabel find it again by identity.
				return (Date) item.getValue();
            }
		}
		
		// search for a date range option
		iter = _rangeOptionsList.iterator();
		
		while (iter.hasNext()) {
			
			ValueItem item = (ValueItem) iter.next();
			
			String label = item.getLabel();
			
			if (date.equalsIgnoreCase(label)) {
                
				Object value = item.getValue();
				
				// The instanceof test already rejects null. Only element 0, the range start, is
				// returned; parsing never uses the end element.
				if (value != null && value instanceof Object[]) {
                    
					Object[] v = (Object[]) value;
					
					return (Date)v[0];
				}
			}
		}
		
		// Checked last, so input that equals a label resolves as that label even if it also fits
		// the days-ago pattern.
		Date nDaysAgo = getNDaysAgoDate(date);
		
		if (nDaysAgo != null) {
            return nDaysAgo;
		}
		
		return null;
	}
	
	private Date getNDaysAgoDate(String date) throws IllegalArgumentException {
		
		Matcher m = DAYS_AGO_PATTERN.matcher(date);
		
		// find() searches anywhere in the string, so for "5 <days-ago text>" group 1 is "5". The
		// group also admits letters and dots, so "1.5 <days-ago text>" matches, then fails
		// parseInt and surfaces as IllegalArgumentException.
		if (m.find()) {
			
			String daysAgo = m.group(1);
			
			// now parse the number of days
			
			try {
				
				int days = Integer.parseInt(daysAgo);
				
				if (days < 0) {
                    
					throw new IllegalArgumentException(RB.getStringResource("DateParser.ParseFailed.NDaysAgo.txt"));
				}
				
				DatePeriod dp = new DatePeriod(DateTypes.DATE, _locale);
				// The count is stored negated: 5 days ago becomes setNDays(-5). Each match builds
				// a fresh DatePeriod.
				dp.setNDays(0-days);
				
				return dp;
			}
			catch (NumberFormatException nfe) {
				throw new IllegalArgumentException(RB.getStringResource("DateParser.ParseFailed.NDaysAgo.txt"));
			}
		}
		
		return null;
	}
	
	/**
	 * Each range value is an Object array whose start is a DatePeriod built with DateTypes.YEAR,
	 * MONTH or WEEK and a count of 1, and whose end is a plain DateTypes.DATE period.
	 */
	private void createRangeOptions() {
		
		_rangeOptionsList = new ArrayList(4);
		
		// year to date
		
		ValueItem yearDate = new ValueItem(RANGE_YEAR_TO_DATE, new Object[] { 
				new DatePeriod(DateTypes.DATE, DateTypes.YEAR, 1, _locale), 
				new DatePeriod(DateTypes.DATE, _locale) });
		_rangeOptionsList.add(yearDate);
		
		// month to date
		
		ValueItem monthDate = new ValueItem(RANGE_MONTH_TO_DATE, new Object[] { 
				new DatePeriod(DateTypes.DATE, DateTypes.MONTH, 1, _locale), 
				new DatePeriod(DateTypes.DATE, _locale) });
		_rangeOptionsList.add(monthDate);
        
		// week to date
		
		ValueItem weekDate = new ValueItem(RANGE_WEEK_TO_DATE, new Object[] { 
				new DatePeriod(DateTypes.DATE, DateTypes.WEEK, 1, _locale), 
				new DatePeriod(DateTypes.DATE, _locale) });
		_rangeOptionsList.add(weekDate);
		
		// previous n days until now (timestamp), marked hidden
		
		ValueItem nAgoDate = new ValueItem(DATE_N_DAYS_AGO, new DatePeriod(DateTypes.DATE, _locale));
        // These attributes match the ones set on the days-ago entry in createRelativeDateOptions.
        nAgoDate.setAttribute("RELATIVE_TYPE", "N_AGO");
        nAgoDate.setAttribute("PERIOD_TYPE", DateTypes.DATE);

		ValueItem nAgo = new ValueItem(RANGE_PREVIOUS_DAYS_AGO, new Object[] { 
								nAgoDate, 
								new DatePeriod(DateTypes.TIMESTAMP, _locale) });
        nAgo.setAttribute("RELATIVE_TYPE", "N_AGO");
        nAgo.setAttribute("PERIOD_TYPE", DateTypes.DATE);
        nAgo.setAttribute(HIDDEN, Boolean.TRUE);
	}
	
	/**
	 * Each entry passes seven integers that are all zero for today and otherwise hold a single -1
	 * in a different position. List order decides which label wins if two labels are equal
	 * ignoring case.
	 */
	private void createRelativeDateOptions() {
		
		// Today, yesterday, one year ago, one month ago, one week ago, n days ago
		
		_relativeDatesList = new ArrayList(6);
		
		// today
		
		ValueItem today = new ValueItem(DATE_TODAY, 
				new DatePeriod(DateTypes.DATE, 0, 0, 0, 0, 0, 0, 0, _locale));
		
		_relativeDatesList.add(today);
		
		// yesterday
		
		ValueItem yesterday = new ValueItem(DATE_YESTERDAY, 
				new DatePeriod(DateTypes.DATE, 0, 0, 0, 0, -1, 0, 0, _locale));
		
		_relativeDatesList.add(yesterday);
        
		// year ago
		
		ValueItem lastYear = new ValueItem(DATE_ONE_YEAR_AGO, 
				new DatePeriod(DateTypes.DATE, -1, 0, 0, 0, 0, 0, 0, _locale));
		
        _relativeDatesList.add(lastYear);
		
		// one month ago
		
		ValueItem lastMonth = new ValueItem(DATE_ONE_MONTH_AGO, 
				new DatePeriod(DateTypes.DATE, 0, 0, -1, 0, 0, 0, 0, _locale));
        
		_relativeDatesList.add(lastMonth);
		
		// one week ago
		
		ValueItem lastWeek = new ValueItem(DATE_ONE_WEEK_AGO, 
				new DatePeriod(DateTypes.DATE, 0, 0, 0, -1, 0, 0, 0, _locale));
		
		_relativeDatesList.add(lastWeek);
		
		// Entering this label exactly returns this stored period, which has no day count set here;
		// "<n> days ago" phrases instead go through getNDaysAgoDate.
		ValueItem nDaysAgo = new ValueItem(DATE_N_DAYS_AGO, new DatePeriod(DateTypes.DATE, _locale));
        nDaysAgo.setAttribute("RELATIVE_TYPE", "N_AGO");
		nDaysAgo.setAttribute("PERIOD_TYPE", DateTypes.DATE);
		
		_relativeDatesList.add(nDaysAgo);
	}
	
	private void createAbsoluteDateFormats() {
		
		_formatsList = new ArrayList(8);
        // Order matters because DateFormat.parse(String) may stop before the end of the text:
        // time-bearing variants come first so that "01Jan20:10:30:00" keeps its time instead of
        // being read by "ddMMMyy" alone.
        _formatsList.add(new SimpleDateFormat("ddMMMyy:HH:mm:ss"));
		_formatsList.add(new SimpleDateFormat("ddMMMyy"));
		_formatsList.add(new SimpleDateFormat("ddMMMyyyy:HH:mm:ss"));
		_formatsList.add(new SimpleDateFormat("ddMMMyyyy"));
        _formatsList.add(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss"));
		_formatsList.add(new SimpleDateFormat("MM/dd/yyyy"));
        _formatsList.add(new SimpleDateFormat("yyyyMMdd:HH:mm:ss"));
		_formatsList.add(new SimpleDateFormat("yyyyMMdd"));
	}
}
