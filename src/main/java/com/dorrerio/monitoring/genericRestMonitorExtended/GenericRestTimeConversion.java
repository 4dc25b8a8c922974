/*
 * Converts between time values and text: it parses intervals or dated strings to milliseconds and
 * formats a timestamp minus an offset as epoch units or a date string. getCurrTime formats through
 * a formatter, calendar and date kept on the monitor object and locks on that object because those
 * objects are shared between callers, while getCurrTimeInZuluForm creates its own formatter on
 * each call.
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
    
    private static String className = "GenericRestTimeConversion";
    
      public static String getTimeZone()
      {
          Calendar calendar = Calendar.getInstance();
          TimeZone timeZone = calendar.getTimeZone();
          String timezone = timeZone.getID();
          return timezone;
      }
      /**
       * For h, m, s and ms only the first run of digits is used, so "15m" with unit m returns
       * 900,000, and signs and fractions are dropped ("1.5h" reads as 1). Any other unit is taken
       * as a SimpleDateFormat pattern and parsed in the default time zone, throwing ParseException
       * on a mismatch; with no digits the text is parsed as is and NumberFormatException escapes.
       */
      public static long getTimeInMilliSecond(String time, String timeUnit) throws ParseException {
          
          if(timeUnit.equalsIgnoreCase("h") || timeUnit.equalsIgnoreCase("m") || timeUnit.equalsIgnoreCase("s") || timeUnit.equalsIgnoreCase("ms"))
          {
              Pattern pattern = Pattern.compile("[0-9]+");
              Matcher match = pattern.matcher(time);
              if (match.find())
                time = match.group(); 
          }
          if(timeUnit.equalsIgnoreCase("h")) 
              return  ((Long.parseLong(time) * 60)  * 60) * 1000; 
          else if(timeUnit.equalsIgnoreCase("m"))
              return (Long.parseLong(time) * 60) * 1000; 
          else if(timeUnit.equalsIgnoreCase("s"))
              return Long.parseLong(time) * 1000;
          else if(timeUnit.equalsIgnoreCase("ms"))
              return  Long.parseLong(time);
          else
          {
              SimpleDateFormat dateFormat = new SimpleDateFormat(timeUnit);
              return dateFormat.parse(time).getTime();
          }
      }
      
	/**
	 * Returns null if formatting fails; the "azure" check ignores case.
	 */
	public static String getCurrTimeInZuluForm(long jobOptionDiffInMs, String timeZoneName, CmonLog cmonLog) {
		String zuluTime = null;
		Date date = null;
		try {
			cmonLog.debugLog(className, "getCurrTimeInZuluForm", "", "", "method called.");
			TimeZone tz = TimeZone.getTimeZone("UTC");
			SimpleDateFormat df = null;

			// Azure format carries no milliseconds.
			if (timeZoneName != null && timeZoneName.equalsIgnoreCase("azure")) {
				df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			} else {
				df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			}
			
			df.setTimeZone(tz);
			GregorianCalendar calendar = new GregorianCalendar(tz);
        	// The offset is multiplied by 1000, so a value of 300 moves the time back 300,000 ms,
        	// five minutes.
        	calendar.setTimeInMillis(calendar.getTimeInMillis() - jobOptionDiffInMs *1000); 	
        	date = calendar.getTime();
			zuluTime = df.format(date);
		} catch (Exception err) {
			cmonLog.errorLog(className, "getCurrTimeInZuluForm", "", "", "Exception = " + err);
		}
		return zuluTime;
	}
  
      public static String getCurrTime(cm_generic_rest_monitor_extended cm_obj, long timestamp, String DateFormat, long offsetMs, String timezone, CmonLog cmonLog)
      {
          try 
          {
            cmonLog.debugLog(className, "getCurrTime", "", "", "method called.");
            // Epoch units use integer division: 90,500 ms left after subtracting the offset gives
            // "90" for s and "1" for m.
            if (DateFormat.equalsIgnoreCase("ms")) 
            {
              return String.valueOf(timestamp - offsetMs);
            }
            else if (DateFormat.equalsIgnoreCase("s")) 
            {
              return String.valueOf((timestamp - offsetMs) / 1000);
            }
            else if (DateFormat.equalsIgnoreCase("m")) {
              return String.valueOf((timestamp - offsetMs) / (60 * 1000));
            }
            else if (DateFormat.equalsIgnoreCase("h")) {
              return String.valueOf((timestamp - offsetMs) / (60 * 60 * 1000));
            }
            else if(DateFormat.equalsIgnoreCase("zullu"))
            {
                // The zullu branch needs the calendar and formatter already set on cm_obj; they
                // are not created here.
                synchronized(cm_obj)
                {
                  cm_obj.getGregorianCalObj().setTimeInMillis(timestamp - offsetMs);
                  return cm_obj.getSimpleDateFormatObj().format(cm_obj.getGregorianCalObj().getTime());
                }
            }
              synchronized(cm_obj)
              {
                // The formatter is created from the pattern of the first call only; later calls
                // with another pattern still use it.
                if (cm_obj.getSimpleDateFormatObj() == null)
                {
                  cm_obj.setSimpleDateFormatObj(new SimpleDateFormat(DateFormat));
                }
                if (cm_obj.getTimeZone() != null)
                {
                  // The configured zone is reapplied on every call while one is set.
                  cm_obj.getSimpleDateFormatObj().setTimeZone(TimeZone.getTimeZone(cm_obj.getTimeZone()));
                }
                if (cm_obj.getDateObj() == null)
                {
                  cm_obj.setDateObj(new Date());
                }
                cm_obj.getDateObj().setTime(timestamp - offsetMs);
                return cm_obj.getSimpleDateFormatObj().format(cm_obj.getDateObj());
              }
          } 
          catch (Exception t) 
          {
            // Any failure, including a null pattern, is logged and null is returned.
            cmonLog.stackTraceLog(className, "getCurrTime", "", "","Exception occured while getting current time. Exception = ", t);
          }
          return null;
      }
  }
