/*
 * Builds a pair of timestamps spanning from midnight of the current day to the moment of the call,
 * as parameters 1 and 2 of a query. It also holds an order count that the caller sets.
 * generateQueryParameter refreshes the stored start of day whenever the calendar day has changed,
 * and stamps a new end time on each call. Both quoted strings are then stripped and parsed back
 * into Timestamps with one shared pattern.
 */
package com.dorrerio.monitoring.custom.oracle_atg_db;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import monitor.common.CmonLog;

public class MosaicCartOrderQuery {
  private String className="MosacCartOrderQuery";
  private CmonLog cmonLog  = null;
  
  private String URL = null; 
  private String driver = null; 
  private long totalOrder;
  /**
   * Quoted start-of-day text shaped like 'dd/MMM/yyyy 12.00.00.000000000 AM'; with the hh and aaa
   * fields, 12 AM parses as midnight.
   */
  public String todayStartDate = null;
  public String queryEndDateTime = null;

  private HashMap<String,String> queryMap = new HashMap<String,String>();
  

  public MosaicCartOrderQuery(CmonLog cmonLog) {
    this.cmonLog = cmonLog;
    todayStartDate = "'" + dateFormat("startDate") + " 12.00.00.000000000 AM'"; 
  }
  
  /**
   * Formats the current time with the default locale and time zone: startDate gives the day only,
   * endDate adds the 12-hour time, milliseconds and AM/PM marker, and any other type gives null.
   */
  public static String dateFormat(String type){
    String date = null;
    
    Date t = new Date();
    if(type.equals("startDate")) {
      SimpleDateFormat ft = new SimpleDateFormat("dd/MMM/yyyy");  
      date=ft.format(t);
      return date;
    }else if(type.equals("endDate")) {
      SimpleDateFormat ft = new SimpleDateFormat("dd/MMM/yyyy hh.mm.ss.SSS aaa");
      date=ft.format(t);
      return date;
    }
    
    return null;
  }
  
  public void resetValueForDay(){
    cmonLog.debugLog(className,"resetValueForDay","","","method called.");
    todayStartDate = "'" + dateFormat("startDate") + " 12.00.00.000000000 AM'"; 
    cmonLog.debugLogAlways(className,"resetValueForDay","","","Today start date is going to set as : "+todayStartDate);
  }
  
  public void setQueryEndTime() { 
    cmonLog.debugLogAlways(className,"setQueryEndTime","","","method called.");
    
    queryEndDateTime = "'" + dateFormat("endDate") + "'"; 
    cmonLog.debugLogAlways(className,"setQueryEndTime","","","" +
            " query end date time is : "+queryEndDateTime);
  }
  
  public HashMap<Integer,Timestamp> generateQueryParameter(){
    cmonLog.debugLog(className,"generateQueryParameter","","","method called.");
    
    try{
      HashMap<Integer,Timestamp> parameter = new HashMap<Integer,Timestamp>(); 
      
      // Compares only the day part. Splitting on spaces keeps the opening quote and the day, and
      // the added closing quote makes it comparable to the quoted current day. A mismatch moves
      // the start to the new day's midnight.
      if(!(todayStartDate.split(" ")[0]+"'").equals("'"+dateFormat("startDate")+"'"))
        resetValueForDay();

      setQueryEndTime();
      // Parsing uses the endDate pattern for both strings. A parse failure is caught below and
      // null is returned, so callers must check for null.
      SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy hh.mm.ss.SSS aaa"); 
      // Removes the outer quotes so the text matches the parse pattern.
      String ed = todayStartDate.substring(todayStartDate.indexOf("'") + 1, todayStartDate.lastIndexOf("'")); 
      String d = queryEndDateTime.substring(queryEndDateTime.indexOf("'") + 1, queryEndDateTime.lastIndexOf("'")); 

      cmonLog.debugLogAlways(className,"generateQueryParameter","","","" +
            "Query start date time: - "+ed+" ,Query end Date time: - "+d);
      // Convert the String into Timestamp and add in HashMap of parameter with timestamp value
      Timestamp startDateTime = new Timestamp(sdf.parse(ed).getTime());
      Timestamp endDateTime = new Timestamp(sdf.parse(d).getTime());
      parameter.put(1, startDateTime);
      parameter.put(2, endDateTime);
      return parameter;

    }catch(Exception e){
      // Logs the parse error and returns null rather than throwing.
      cmonLog.stackTraceLog(className,"generateQueryParameter","","","Exception is parsing the date time",e);
      return null;
    }
  }
  
  public String getURL(){
       return URL;
  }
  
  public String getDriver(){
       return driver;
  }
  
  public String getQuery(){
       return queryMap.get("query");
  }

  public long getTotalOrder() {
    return totalOrder;
  }

  /**
   * Written only by the caller; no other method here reads or changes it.
   */
  public void setTotalOrder(long totalOrder) {
    this.totalOrder = totalOrder;
  }
}
