package com.dorrerio.monitoring.genericRestMonitor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonLog;

/**
 * Static helpers that turn configured times into epoch milliseconds or UTC timestamps.
 */
public class GenericRestTimeConversion {

	private static String className="GenericRestTimeConversion";
	
	/**
	 * @description It returns time in milliseconds
	 * @param String runningStartTime represents the time string user gives in configuration XML at attribute running start time
	 * @return long
	 * @throws ParseException
	 */
	public static long getTimeInMilliSecond(String runningStartTime, String format) throws ParseException {
		//Trim time from unit if found 'h', 'm', 's' or 'ms'
		if(format.equalsIgnoreCase("h") || format.equalsIgnoreCase("m") || format.equalsIgnoreCase("s") || format.equalsIgnoreCase("ms")) {
			// Only the first run of digits is kept, so "5h" becomes 5 and "1.5h" becomes 1. Input
			// with no digits reaches parseLong unchanged and throws NumberFormatException.
			Pattern p = Pattern.compile("[0-9]+");
			Matcher m = p.matcher(runningStartTime);
			if(m.find()) {
				runningStartTime = m.group();
			}
		} 
		//convert time to ms
		if(format.equalsIgnoreCase("h")) //if format is 'h' then return time in ms by multiping with 60*60*1000
			return Long.parseLong(runningStartTime)*60*60*1000;
		
		else if(format.equalsIgnoreCase("m")) //if format is 'm' then return time in ms by multiping with 60*1000
			return Long.parseLong(runningStartTime)*60*1000;
		
		else if(format.equalsIgnoreCase("s")) //if format is 's' then return time in ms by multiping with 1000
			return Long.parseLong(runningStartTime)*1000;
		
		else if(format.equalsIgnoreCase("ms")) //if format is 'ms' then return time in same 
			return Long.parseLong(runningStartTime);
		
		//if format is (i.e. dd/MM/yyyy) then parse the the time and return time in ms
		else {
			// Any other format is taken as a SimpleDateFormat pattern, such as dd/MM/yyyy, and
			// parsed in the JVM default time zone.
			SimpleDateFormat simpleDateFormatObj = new SimpleDateFormat(format); //Create SimpleDateFormat object
			java.util.Date date = simpleDateFormatObj.parse(runningStartTime); // Parse the string and stored it in Date object
			return date.getTime();
		}
	}
	
	/**
	 * Create current time in UTC and after substract the param. ageSeconds from it 
	 * Suppose server time is 2:49:21 and ageSeconds is 60 then end time will be 2:48:21
	 * Note:- This method isn't for conversion of time, It parse the given time in new format and substract it using timezone
	 * @param ageSeconds in seconds 
	 * @return
	 */
	public static String getCurrTimeInZuluForm(long ageSeconds, CmonLog cmonLog){
		java.util.Date zoneDate = null;
		try{
			TimeZone zone = TimeZone.getTimeZone("UTC");
			// The literal 'Z' is only correct because the formatter's zone is set to UTC on the
			// next line.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			sdf.setTimeZone(zone);
	
	
			GregorianCalendar cal = new GregorianCalendar(zone);
			long timeInSec = cal.getTimeInMillis();
			// The value is in milliseconds despite the name. For example, ageSeconds 60 subtracts
			// 60000 ms.
			timeInSec -=  (ageSeconds * 1000 );//need to substract ageSeconds from current time
			cal.setTimeInMillis(timeInSec);
	
			zoneDate = cal.getTime();
			return sdf.format(zoneDate);
		}catch(Exception e){
			cmonLog.errorLog(className, "getCurrTimeInZuluForm", "", "", "Exception = " + e);
			return null;
		}
	}

}
