/*
 * Converts between time strings and epoch milliseconds for the REST monitor. getTimeInMilliSecond
 * turns either a number with a unit code (h, m, s, ms) or a date string with a SimpleDateFormat
 * pattern into milliseconds. The two formatting methods turn a millisecond instant back into text.
 * getCurrTime formats through the calendar, date and format objects held on the passed monitor,
 * and locks that monitor so concurrent callers don't use them mid-format.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonLog;

public class GenericRestTimeConversion {
  /**
   * Class name used as the source tag in every log call.
   */
  private static String className = GenericRestTimeConversion.class.getSimpleName();
  public static String getTimeZone() 
  {
    // Returns the ID of the JVM default time zone, as reported by a fresh Calendar.
    return Calendar.getInstance().getTimeZone().getID();
  }

  public static long getTimeInMilliSecond(String value, String timeConversion) throws ParseException 
  {
    // For unit codes only the first run of digits is kept, so "15min" with "m" becomes 15 and
    // yields 900000. If the value holds no digits it is left as is, and Long.parseLong throws
    // NumberFormatException.
    if(timeConversion.equalsIgnoreCase("h") || timeConversion.equalsIgnoreCase("m") ||
       timeConversion.equalsIgnoreCase("s") || timeConversion.equalsIgnoreCase("ms"))
    {
      String regex = "[0-9]+";
      Pattern pattern = Pattern.compile(regex);
      Matcher matcher = pattern.matcher(value);
      if(matcher.find())
        value = matcher.group();
    }
    if (timeConversion.equalsIgnoreCase("h"))
    {
      return Long.parseLong(value) * 60 * 60 * 1000;
    } 
    else if (timeConversion.equalsIgnoreCase("m"))
    {
      return Long.parseLong(value) * 60 * 1000;
    } 
    else if (timeConversion.equalsIgnoreCase("s"))
    {
      return Long.parseLong(value) * 1000;
    } 
    else if (timeConversion.equalsIgnoreCase("ms"))
    {
      return Long.parseLong(value);
    } 
    else
    {
      // Any other code is taken as a SimpleDateFormat pattern and parsed in the JVM default time
      // zone; a value that doesn't match the pattern throws ParseException.
      SimpleDateFormat sdf = new SimpleDateFormat(timeConversion);
      Date date = sdf.parse(value);
      return date.getTime();
    }
  }
  
  public static String getCurrTimeInZuluForm(long offset, String gcpProjectId, CmonLog cmonLog)
  {
    try
    {
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "getCurrTimeInZuluForm", "", "", "method called.");
      TimeZone tz = TimeZone.getTimeZone("UTC");
      SimpleDateFormat df = null;
      
      // A project id of "azure" selects the pattern without milliseconds; null or any other id
      // keeps the three millisecond digits.
      if(gcpProjectId != null && gcpProjectId.equalsIgnoreCase("azure"))
        df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      else
        df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      
      df.setTimeZone(tz);
      GregorianCalendar gc = new GregorianCalendar(tz);
      // offset is in seconds and is subtracted from now, so 300 gives the UTC time five minutes
      // ago.
      gc.setTimeInMillis(gc.getTimeInMillis() - offset * 1000);
      
      return df.format(gc.getTime());
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "getCurrTimeInZuluForm", "", "", "Exception = " + e);
    }
    
    // null is returned only after an exception has been logged.
    return null;
  }
  
  public static String getCurrTime(cm_generic_rest_monitor_extended genericRestMon, long time, String timeConversion, long timeDelay, String timeZone, CmonLog cmonLog)
  {
    try {
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "getCurrTime", "", "", "method called.");
    
      // time and timeDelay are both milliseconds, and unit results are truncated by integer
      // division; time 125000 and delay 5000 with "m" give 120000 / 60000 = 2.
      if(timeConversion.equalsIgnoreCase("ms"))
      {
        return String.valueOf((time - timeDelay));
      }
      else if(timeConversion.equalsIgnoreCase("s"))
      {
        return String.valueOf((time - timeDelay) / 1000);
      }
      else if(timeConversion.equalsIgnoreCase("m"))
      {
        return String.valueOf((time - timeDelay) / (60 * 1000));
      }
      else if(timeConversion.equalsIgnoreCase("h"))
      {
        return String.valueOf((time - timeDelay) / (60 * 60 * 1000));
      }
      else if(timeConversion.equalsIgnoreCase("zullu"))
      {
        // The calendar and format are mutable and held on the monitor, so the lock keeps one
        // caller's setTimeInMillis from changing another caller's output.
        synchronized(genericRestMon)
        {
          genericRestMon.getGregorianCalObj().setTimeInMillis(time - timeDelay);
          return genericRestMon.getSimpleDateFormatObj().format(genericRestMon.getGregorianCalObj().getTime());
        }
      }
      else
      {
        synchronized(genericRestMon)
        {
          // The format is built from timeConversion only when the monitor has none yet, so later
          // calls keep that first pattern. The monitor's time zone, if set, is applied again on
          // every call.
          if(genericRestMon.getSimpleDateFormatObj() == null)
            genericRestMon.setSimpleDateFormatObj(new SimpleDateFormat(timeConversion));
          
          if(genericRestMon.getTimeZone() != null)
            genericRestMon.getSimpleDateFormatObj().setTimeZone(TimeZone.getTimeZone(genericRestMon.getTimeZone()));
          
          if(genericRestMon.getDateObj() == null)
            genericRestMon.setDateObj(new Date());    
          
          genericRestMon.getDateObj().setTime(time - timeDelay);
        return genericRestMon.getSimpleDateFormatObj().format(genericRestMon.getDateObj());
        }
      }
    } 
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getCurrTime", "", "", "Exception occured while getting current time. Exception = ", e);
    }

    // Returns null after logging the stack trace of any failure.
    return null;
  }
}
