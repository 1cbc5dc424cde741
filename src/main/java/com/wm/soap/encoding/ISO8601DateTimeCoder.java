package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.Config;
import com.wm.util.xform.DateTimeDT;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The following program code is being configured under this encoding for decoding webMethods Date/Time object.
 * This feature introduces new config property named "watt.server.returnCurrentDateTimeString". By default,
 * if this property is set to true, this feature gets enabled for the Server. Once enabled and if by any 
 * chance Server encounters bogus date/time string as part of the SOAP request, then instead of declaring
 * it as fail, server simply replaces the same with system date/time string and proceeds. Toggle the property
 * to disable the same. 
 */

public class ISO8601DateTimeCoder extends BaseTypeCoder implements ISimpleTypeCoder
{

	protected static final char    Z         = 'Z';
	protected static final char    PLUS         = '+';
	protected static final char    MINUS     = '-';
	protected static final char    HYPHEN     = '-';
	protected static final char    DOT     = '.';
	protected static final Integer UTC_RAW_OFFSET      = new Integer(0);
	protected static final TimeZone UTC                    = TimeZone.getTimeZone("GMT");
	protected final int YEAR = 0;
    protected final int MONTH = 1;
    protected final int DAY = 2;
    protected final int HOUR = 3;
    protected final int MINUTE = 4;
    protected final int SECOND = 5;
    protected final int MILLISECOND = 6;	

    protected static final String STR_COLON = ":";
    protected static final String STR_SEPARATOR = "T";
    protected static final String STR_HYPHEN = "-";
    protected static final String STR_DOT = ".";
    protected static final String STR_Z = "Z";
    protected static final String STR_MINUS = "-";
    protected static final String STR_PLUS = "+";
    protected static final String STR_ZERO = "0";
    
    protected static final String STR_TIME_VALIDATOR_CONFIG = "watt.server.returnCurrentDateTimeString";
    private static final String DASH = "-";
       
 
	public boolean isSimpleTypeCoder() 
	 {
		return true;
	 }

	public boolean isComplexTypeCoder() 
	 {
		return false;
	 }

    public String encode(Object data)
	{
		// A String is returned unchanged; anything else must be a Date or the cast throws
		// ClassCastException.
		if ((data.getClass()) == String.class) 
	     {return(data.toString());}
		
		Date d = (Date) data;
		
		// Always written in GMT with milliseconds, for example 2001-02-03T04:05:06.789Z.
		return DateTimeDT.convertDate(d,"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","GMT");
	   	
	}
	 
    public Object decode(String data)
	{
		int[] timespace = new int[7];
        // The date part ends at yearOffset + 6, and the time starts one character later, after the
        // "T".
        int dateOffset = parseDateInUTC(data, 0, timespace);
        if (dateOffset != -1) {
            dateOffset = parseTimeInUTC(data, dateOffset + 1, timespace);
        }
        // On a parse failure with fallback off, the input string itself is returned instead of a
        // Date.
        if (dateOffset == -1) return data;
        // check for timezone
        // timezone should be either + or - or nothing
        String timezone = null;
        int plusIndex = data.indexOf(PLUS);
        if (plusIndex == -1) {
            // The last minus is taken as a zone sign only when it comes after the first colon, so
            // date hyphens are not mistaken for an offset such as "-05:00".
            int minusIndex = data.lastIndexOf(MINUS);
            // be careful not to use date - once we reach the time part
            int colonIndex = data.indexOf(STR_COLON); 
            if (minusIndex != -1 && minusIndex > colonIndex) {
                // found a minus index
                timezone = data.substring(minusIndex);
            }
        } else {
            // found a plus index
            timezone = data.substring(plusIndex);
        }
        return getDate(timespace, timezone);

        
	}
	
	public Class getJavaClass()
	{
	  return Date.class;
	}
	
	  /**
     *
     * @param data - date in string
     * @param startIndex  -  starting index
     * @param timespace  - timespace as an array
     * @return - the index in the string which points the last date character
     */
    protected int parseDateInUTC(String data, int startIndex, int[] timespace) {
        // parse 3 pieces year-month-day
        int yearOffset = data.indexOf(MINUS, 1); // take care of initial -ve sign
        try {
            timespace[YEAR] = Integer.parseInt(data.substring(startIndex, yearOffset));
            data.substring(yearOffset+1, yearOffset+3);
            timespace[MONTH] = Integer.parseInt(data.substring(yearOffset + 1, yearOffset + 3));
            timespace[DAY] = Integer.parseInt(data.substring(yearOffset + 4, yearOffset + 6));
            // Calendar months run from 0, so "02" is stored as 1.
            timespace[MONTH]--; // month is zero-based in calendar
        } catch (Exception e) {
            // With the property missing or true, an unparsable date is replaced by the current UTC
            // date and time instead of failing.
            if (Config.getBooleanProperty(true, STR_TIME_VALIDATOR_CONFIG)) {
                new Date();
                GregorianCalendar utcCal = new GregorianCalendar(UTC);
                timespace[YEAR] = utcCal.get(Calendar.YEAR);
                timespace[MONTH] = utcCal.get(Calendar.MONTH);
                timespace[DAY] = utcCal.get(Calendar.DATE);
                timespace[HOUR] = utcCal.get(Calendar.HOUR_OF_DAY);
                timespace[MINUTE] = utcCal.get(Calendar.MINUTE);
                timespace[SECOND] = utcCal.get(Calendar.SECOND);
                timespace[MILLISECOND] = utcCal.get(Calendar.MILLISECOND);               
            } else {
                return -1;
            }
        }       
        // Assumes two-digit month and day: for "2001-02-03", yearOffset is 4 and 10 is returned.
        return yearOffset + 6;
    }

    protected int parseTimeInUTC(String data, int startIndex, int[] timespace) {
        		    	
    	try {
    		timespace[HOUR] = Integer.parseInt(data.substring(startIndex, startIndex + 2));
            timespace[MINUTE] = Integer.parseInt(data.substring(startIndex+3, startIndex + 5));
            timespace[SECOND] = Integer.parseInt(data.substring(startIndex+6, startIndex + 8));
            // milliseconds are optional, and must begin with a dot
            if (data.length() > (startIndex+8) && data.charAt(startIndex + 8) == DOT) {
                int i = startIndex + 9;
                int size = data.length();
                for (; i < size; i++) {
                    char c = data.charAt(i);
                    if (c == Z || c == PLUS || c == MINUS)
                        break;
                }
                int fractionalSec = Integer.parseInt(data.substring(startIndex + 9, i));
                // Scales the fraction to milliseconds: digits ".5" give 5 / 10^-2 = 500, ".12345"
                // give round(12345 / 10^2) = 123.
                int millisec = (int)Math.round(fractionalSec / Math.pow(10, i - startIndex - 12));
                timespace[MILLISECOND] = millisec;
            }            
        } catch (Exception e) {
            // Only the time fields are replaced with the current UTC time; the parsed date is
            // kept.
            if (Config.getBooleanProperty(true, STR_TIME_VALIDATOR_CONFIG)) {                
                GregorianCalendar utcCal = new GregorianCalendar(UTC);                
                timespace[HOUR] = utcCal.get(Calendar.HOUR_OF_DAY);
                timespace[MINUTE] = utcCal.get(Calendar.MINUTE);
                timespace[SECOND] = utcCal.get(Calendar.SECOND);
                timespace[MILLISECOND] = utcCal.get(Calendar.MILLISECOND);                
            } else {
                return -1;
            }
        }       
        // Returns 1 on success rather than an index; callers test only for -1.
        return 1;
    }
    
    protected Date getDate(int[] timespace) {
        return getDate(timespace, null);       
    }

    protected Date getDate(int[] timespace, String timezone)
	{

        Calendar cal = null;
        if (timezone != null) { 
            
            // An offset such as "+05:30" becomes the zone ID "GMT+05:30", so the fields are read
            // as local time in that zone.
            timezone = "GMT" + timezone;
            cal = computeCalendarInUTC(timespace,  TimeZone.getTimeZone(timezone));
            Calendar utcCal = new GregorianCalendar(UTC);
            utcCal.setTimeInMillis(cal.getTimeInMillis());
            return utcCal.getTime();            
        }
        cal = computeCalendarInUTC(timespace);
        return  cal.getTime();        
	}
    
    protected Calendar computeCalendarInUTC(int[] timespace) {
        return computeCalendarInUTC(timespace, UTC);
    }

    protected Calendar computeCalendarInUTC(int[] timespace,TimeZone timeZone)
	{
	  // Each field set is applied in the given zone, so the resulting instant depends on that
	  // zone.
	  GregorianCalendar cal = new GregorianCalendar(timeZone);
	  cal.set(Calendar.YEAR,timespace[YEAR]);
	  cal.set(Calendar.MONTH,timespace[MONTH]);
	  cal.set(Calendar.DATE,timespace[DAY]);				
      cal.set(Calendar.HOUR_OF_DAY,timespace[HOUR]);
      cal.set(Calendar.MINUTE,timespace[MINUTE]);
      cal.set(Calendar.SECOND,timespace[SECOND]);
      cal.set(Calendar.MILLISECOND,timespace[MILLISECOND]);
      return cal;
	}

}
