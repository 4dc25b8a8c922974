/*
 * Runs one monitoring sample at a time against a database connection and turns its cumulative
 * order and revenue totals into per-minute rates. Each execteQueryAndCalcValues call builds a
 * fresh DBDataReader as currObj and queries from todayStartDate. For versions other than v2 and v3
 * it first checks for a date change and afterwards raises current totals that fell below the
 * previous sample. For every version CalcSampleValues then fills the rate fields and appends to
 * two lists. printResult formats one space-separated line whose layout depends on the version and
 * clears those lists, so calculation and printing must alternate. A separate report path runs a
 * dated query and appends CSV rows while adding to totals held by the caller.
 */
package com.dorrerio.monitoring.custom.oracle_atg_db;

import com.dorrerio.monitoring.common.DBConfiguration;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

/**
 * An instance holds the state carried between samples (previous reader, sample type, day-change
 * flag, start date), so the same instance has to be reused across polls for differences and day
 * handling to work.
 */
public class OracleDBModel
{
  /**
   * Passed as the class tag to the log calls.
   */
  private static String className = "OracleDBModel";
  private double diffAllSubmittedOrders = 0;
  private double diffAllCompletedOrders = 0;
  /**
   * Positions 0 to 7 hold rates for the reader's map keys 0, 2, 3, 4, 5, 6, 8 and 9 in that order.
   * CalcSampleValues appends eight entries and printResult reads them and then clears the list.
   */
  private ArrayList<Double> diffSubmittedOrdersList = new ArrayList<Double>();
  /**
   * Same layout as the submitted list, but for completed orders.
   */
  private ArrayList<Double> diffCompletedOrdersList = new ArrayList<Double>();
  private double diffRevenue = 0;
  private double diffWebstoreAmt = 0;
  private double diffCscAmt = 0;
  private double diffKioskAmt = 0;
  private double diffMobileAmt = 0;
  private double diffTabletAmt = 0;
  private double diffIphoneAmt = 0;
  private double diffIpadAmout = 0;
  private double diffAndroidAmt = 0;
  private double diffEndlessAisleAmt = 0;
  private double diffError = 0;
  private double diffProcessedAmt = 0;
  private double diffUnprocessedAmt = 0;
  /**
   * Reader of the last calculated sample. It stays null until the first calculation and is the
   * baseline for differences and for clamping in compareCurrPrevData.
   */
  private DBDataReader prevObj = null;
  /**
   * Reader of the sample being processed. It is replaced by each query call and read by
   * printResult and printReport.
   */
  private DBDataReader currObj = null;
  /**
   * Field delimiter used by printResult.
   */
  private String separator = " ";
  private Connection con = null;
  /**
   * Query interval in minutes. It is the divisor for rates in CalcSampleValues and printResult, so
   * a value of 0 gives Infinity or NaN in the output.
   */
  public double interval = 0.0;
  private CmonLog cmonLog = null;
  private int debugLevel = 0;
  /**
   * Divisor for the first sample after a date change. resetValueForDay sets it to interval.
   */
  private double minFromMidnight = 0;
  /**
   * Quoted SQL literal handed to the reader as the query start. The text before its first space is
   * compared with today's date to detect a new day.
   */
  public String todayStartDate = null;
  /**
   * -1 means no calculation query has run yet. getLastQueriedTime relies on that value.
   */
  private long lastTimeQueryExecuted = -1;
  /**
   * Set by resetValueForDay and cleared by compareCurrPrevData, so clamping is skipped for exactly
   * one sample after a day change.
   */
  private boolean isDayChanged = false;
  private String dbType = null;
  private DBConfiguration configuration = null;
  /**
   * Passed to CalcSampleValues on each query call. After a first or after-midnight sample it is
   * set back to 1.
   */
  public int sampleType = 0; // 0 for the first sample, 1 for regular samples and 2 for the first sample after midnight.
  public ATGDBQuery atgdbQuery = null;
  /**
   * Milliseconds between queries, passed to each new DBDataReader.
   */
  private long queryInterval;
  /**
   * Milliseconds per minute. As a double it yields fractional minutes, e.g. 90000 ms becomes 1.5.
   */
  private double oneMinute = 60000.0;
  /**
   * Printed unchanged in the v2 and default output layouts, as is lastYearRevenue.
   */
  private double targetRevenue = 0;
  private double lastYearRevenue = 0;


  /**
   * Stores the collaborators and converts queryInterval to minutes, e.g. 300000 ms gives an
   * interval of 5.0. Then builds the first todayStartDate.
   */
  public OracleDBModel(Connection con, long queryInterval, CmonLog cmonLog, int debugLevel, String dbType,
                       ATGDBQuery atgdbQuery, DBConfiguration configuration, double targetRevenue, double lastYearRevenue)
  {
    this.atgdbQuery = atgdbQuery;
    this.debugLevel = debugLevel;
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "OracleDBModel", "", "", "constructor called.");
    this.con = con;
    this.queryInterval = queryInterval;
    this.interval = queryInterval / oneMinute;
    this.cmonLog = cmonLog;
    this.dbType = dbType;
    this.configuration = configuration;
    this.targetRevenue = targetRevenue;
    this.lastYearRevenue = lastYearRevenue;
  
    // v2 and v3 take a quoted date alone. Other versions get a midnight time suffix whose format
    // depends on getDbType: "mysql" gets the 00:00:00 form and any other type the 12-hour AM form.
    if(configuration.getVersion() != null && (configuration.getVersion().equals("v2") || configuration.getVersion().equals("v3")))
      todayStartDate = "'" + DBDataReader.dateFormat("startDate", configuration) + "'"; // it requires date in '' 
    else{
      if(configuration.getDbType().equals("mysql"))
        todayStartDate = "'" + DBDataReader.dateFormat("startDate", configuration) + " 00:00:00:000000'"; // it requires date in '' 
      else
       todayStartDate = "'" + DBDataReader.dateFormat("startDate", configuration) + " 12.00.00.000000000 AM'"; // it requires date in '' 
    }
  }

  public double getInterval() {
    return interval;
  }

  
  /**
   * Changes the divisor used by later calls to CalcSampleValues and printResult. queryInterval,
   * which goes to new readers, keeps its value.
   */
  public void setInterval(double interval) {
    this.interval = interval;
  }


  public double getDiffAllSubmittedOrders() {
    return diffAllSubmittedOrders;
  }


  public void setDiffAllSubmittedOrders(double diffAllSubmittedOrders) {
    this.diffAllSubmittedOrders = diffAllSubmittedOrders;
  }


  public double getDiffAllCompletedOrders() {
    return diffAllCompletedOrders;
  }


  public void setDiffAllCompletedOrders(double diffAllCompletedOrders) {
    this.diffAllCompletedOrders = diffAllCompletedOrders;
  }


  /**
   * Returns the list field itself, so a caller sees the entries added until the next printResult
   * clears them.
   */
  public ArrayList<Double> getDiffSubmittedOrders() {
    return diffSubmittedOrdersList;
  }


  public ArrayList<Double> getDiffCompletedOrders() {
    return diffCompletedOrdersList;
  }


  public double getDiffRevenue() {
    return diffRevenue;
  }


  public void setDiffRevenue(double diffRevenue) {
    this.diffRevenue = diffRevenue;
  }


  public double getDiffWebstoreAmt() {
    return diffWebstoreAmt;
  }


  public void setDiffWebstoreAmt(double diffWebstoreAmt) {
    this.diffWebstoreAmt = diffWebstoreAmt;
  }


  public double getDiffCscAmt() {
    return diffCscAmt;
  }


  public void setDiffCscAmt(double diffCscAmt) {
    this.diffCscAmt = diffCscAmt;
  }


  public double getDiffKioskAmt() {
    return diffKioskAmt;
  }


  public void setDiffKioskAmt(double diffKioskAmt) {
    this.diffKioskAmt = diffKioskAmt;
  }


  public double getDiffMobileAmt() {
    return diffMobileAmt;
  }


  public void setDiffMobileAmt(double diffMobileAmt) {
    this.diffMobileAmt = diffMobileAmt;
  }


  public double getDiffTabletAmt() {
    return diffTabletAmt;
  }


  public void setDiffTabletAmt(double diffTabletAmt) {
    this.diffTabletAmt = diffTabletAmt;
  }


  public double getDiffIphoneAmt() {
    return diffIphoneAmt;
  }


  public void setDiffIphoneAmt(double diffIphoneAmt) {
    this.diffIphoneAmt = diffIphoneAmt;
  }


  public double getDiffAndroidAmt() {
    return diffAndroidAmt;
  }


  public void setDiffAndroidAmt(double diffAndroidAmt) {
    this.diffAndroidAmt = diffAndroidAmt;
  }

  
  public double getDiffEndlessAisleAmt() {
    return diffEndlessAisleAmt;
  }


  public void setDiffEndlessAisleAmt(double diffEndlessAisleAmt) {
    this.diffEndlessAisleAmt = diffEndlessAisleAmt;
  }


public double getDiffError() {
    return diffError;
  }


  public void setDiffError(double diffError) {
    this.diffError = diffError;
  }


  public double getDiffProcessedAmt() {
    return diffProcessedAmt;
  }


  public void setDiffProcessedAmt(double diffProcessedAmt) {
    this.diffProcessedAmt = diffProcessedAmt;
  }

  
  public double getDiffIpadAmout() {
    return diffIpadAmout;
  }


  public void setDiffIpadAmout(double diffIpadAmout) {
    this.diffIpadAmout = diffIpadAmout;
  }

  
  public double getDiffUnprocessedAmt() {
    return diffUnprocessedAmt;
  }


  public void setDiffUnprocessedAmt(double diffUnprocessedAmt) {
    this.diffUnprocessedAmt = diffUnprocessedAmt;
  }

  /**
   * Computes per-minute rates from currObj and prevObj: zero for the first sample, the value since midnight
   * for the first sample of a new day, and the difference to the previous sample otherwise.
   */
  public boolean CalcSampleValues(int sampleKind)
  {
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "CalcSampleValues", "", "", "method called.");
    // The zero branch runs only when no baseline exists and the kind is 0. A kind of 0 with a
    // baseline already set falls through to the difference path.
    if(prevObj == null && sampleKind == 0)
    {
      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "CalcSampleValues", "", "", "First sample comes and sample type going to set 1.");
      // With no earlier sample there is no difference to take, so all rates start at zero.
      setDiffAllSubmittedOrders(0);
      setDiffAllCompletedOrders(0);
      setDiffRevenue(0);
      // Eight zeros keep the list positions aligned with what printResult reads, even though there
      // is no data.
      diffSubmittedOrdersList.add(0.0);
      diffSubmittedOrdersList.add(0.0);
      diffSubmittedOrdersList.add(0.0);
      diffSubmittedOrdersList.add(0.0);
      diffSubmittedOrdersList.add(0.0);
      diffSubmittedOrdersList.add(0.0);
      diffSubmittedOrdersList.add(0.0);
      diffSubmittedOrdersList.add(0.0);
      setDiffWebstoreAmt(0);
      setDiffCscAmt(0);
      setDiffKioskAmt(0);
      setDiffMobileAmt(0);
      setDiffTabletAmt(0);
      setDiffIphoneAmt(0);
      setDiffIpadAmout(0);
      setDiffAndroidAmt(0);
      setDiffEndlessAisleAmt(0);  
      diffCompletedOrdersList.add(0.0);
      diffCompletedOrdersList.add(0.0);
      diffCompletedOrdersList.add(0.0);
      diffCompletedOrdersList.add(0.0);
      diffCompletedOrdersList.add(0.0);
      diffCompletedOrdersList.add(0.0);
      diffCompletedOrdersList.add(0.0);
      diffCompletedOrdersList.add(0.0);
      // The current reader becomes the baseline for the next sample, and sampleType 1 routes later
      // calls to the difference path.
      prevObj = currObj;
      sampleType = 1;
      return true;
    }
    else if(sampleKind == 2)
    {
      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "CalcSampleValues", "", "", "Midnight sample comes and sample type going to set 1(Regular) .Time from midnight is : - "+minFromMidnight+" (min.)");// if sample is comes after midnight so we have to handle this
      setDiffAllSubmittedOrders(currObj.getAllSubmittedOrders() / minFromMidnight  );
      setDiffAllCompletedOrders(currObj.getAllCompletedOrders()   / minFromMidnight );
      setDiffRevenue(currObj.getTotalRevenue()                    /minFromMidnight  );
      // Keys 1 and 7 of the reader's maps are skipped, and key 9 lands in position 7.
      diffSubmittedOrdersList.add(currObj.getTotalSubmittedOrders().get(0) / minFromMidnight);
      diffSubmittedOrdersList.add(currObj.getTotalSubmittedOrders().get(2) / minFromMidnight);
      diffSubmittedOrdersList.add(currObj.getTotalSubmittedOrders().get(3) / minFromMidnight);
      diffSubmittedOrdersList.add(currObj.getTotalSubmittedOrders().get(4) / minFromMidnight);
      diffSubmittedOrdersList.add(currObj.getTotalSubmittedOrders().get(5) / minFromMidnight);
      diffSubmittedOrdersList.add(currObj.getTotalSubmittedOrders().get(6) / minFromMidnight);
      diffSubmittedOrdersList.add(currObj.getTotalSubmittedOrders().get(8) / minFromMidnight);
      diffSubmittedOrdersList.add(currObj.getTotalSubmittedOrders().get(9) / minFromMidnight); // endless aisle
      setDiffWebstoreAmt(currObj.getWebstoreAmount()              / minFromMidnight  );
      setDiffCscAmt(currObj.getCscAmount()                        / minFromMidnight  );
      setDiffKioskAmt(currObj.getKioskAmount()                    / minFromMidnight  );
      setDiffMobileAmt(currObj.getMobileAmount()                  / minFromMidnight  );
      setDiffTabletAmt(currObj.getTabletAmount()                  / minFromMidnight  );
      setDiffIphoneAmt(currObj.getIphoneAmount()                  / minFromMidnight  );
      setDiffAndroidAmt(currObj.getAndroidAmount()                / minFromMidnight  );  
      setDiffEndlessAisleAmt(currObj.getEndLessAisle()            / minFromMidnight  ); // endless aisle
    diffCompletedOrdersList.add(currObj.getTotalCompletedOrders().get(0)  / minFromMidnight);
    diffCompletedOrdersList.add(currObj.getTotalCompletedOrders().get(2)  / minFromMidnight);
    diffCompletedOrdersList.add(currObj.getTotalCompletedOrders().get(3)  / minFromMidnight);  
    diffCompletedOrdersList.add(currObj.getTotalCompletedOrders().get(4)  / minFromMidnight);
    diffCompletedOrdersList.add(currObj.getTotalCompletedOrders().get(5)  / minFromMidnight);
    diffCompletedOrdersList.add(currObj.getTotalCompletedOrders().get(6)  / minFromMidnight);
    diffCompletedOrdersList.add(currObj.getTotalCompletedOrders().get(8)  / minFromMidnight);
    diffCompletedOrdersList.add(currObj.getTotalCompletedOrders().get(9)  / minFromMidnight); // endless aisle
      // Unlike the regular path, this branch resets sampleType to 1 so the next sample is treated
      // as regular.
      prevObj = currObj;
      sampleType = 1;
      return true;
    }

    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "CalcSampleValues", "", "", "Regular sample going to set.Interval is :- "+interval+" (min.)");
   
    // Rate is the growth since the previous sample per minute. For example, 1250 now minus 1200
    // before, over an interval of 5, gives 10. prevObj must be set, and for clamped fields
    // compareCurrPrevData has already kept the difference from going negative.
    setDiffAllSubmittedOrders(( currObj.getAllSubmittedOrders() - prevObj.getAllSubmittedOrders())            / interval);
    setDiffAllCompletedOrders(( currObj.getAllCompletedOrders() - prevObj.getAllCompletedOrders())            / interval);
    setDiffRevenue((currObj.getTotalRevenue() - prevObj.getTotalRevenue())                                    / interval);
    // The list order must match the key order used in the zero and after-midnight branches,
    // because printResult reads by position.
    diffSubmittedOrdersList.add(((currObj.getTotalSubmittedOrders().get(0) - prevObj.getTotalSubmittedOrders().get(0) ) / interval));
    diffSubmittedOrdersList.add(((currObj.getTotalSubmittedOrders().get(2) - prevObj.getTotalSubmittedOrders().get(2)  )/ interval));
    diffSubmittedOrdersList.add(((currObj.getTotalSubmittedOrders().get(3) - prevObj.getTotalSubmittedOrders().get(3)  )/ interval));
    diffSubmittedOrdersList.add(((currObj.getTotalSubmittedOrders().get(4) - prevObj.getTotalSubmittedOrders().get(4)  )/ interval));
    diffSubmittedOrdersList.add(((currObj.getTotalSubmittedOrders().get(5) - prevObj.getTotalSubmittedOrders().get(5)  )/ interval));
    diffSubmittedOrdersList.add(((currObj.getTotalSubmittedOrders().get(6) - prevObj.getTotalSubmittedOrders().get(6)  )/ interval));
    diffSubmittedOrdersList.add(((currObj.getTotalSubmittedOrders().get(8) - prevObj.getTotalSubmittedOrders().get(8)  )/ interval));
    diffSubmittedOrdersList.add(((currObj.getTotalSubmittedOrders().get(9) - prevObj.getTotalSubmittedOrders().get(9)  )/ interval)); // Endless aisle order
    setDiffWebstoreAmt((currObj.getWebstoreAmount() - prevObj.getWebstoreAmount())                             / interval);
    setDiffCscAmt((currObj.getCscAmount() - prevObj.getCscAmount())                                                   / interval);
    setDiffKioskAmt((currObj.getKioskAmount() - prevObj.getKioskAmount())                                           / interval);
    setDiffMobileAmt((currObj.getMobileAmount() - prevObj.getMobileAmount())                                        / interval);
    setDiffTabletAmt((currObj.getTabletAmount() - prevObj.getTabletAmount())                                        /interval);
    setDiffIphoneAmt((currObj.getIphoneAmount() - prevObj.getIphoneAmount() )                                       / interval);
    setDiffAndroidAmt((currObj.getAndroidAmount() - prevObj.getAndroidAmount())                                     / interval);      
    setDiffEndlessAisleAmt((currObj.getEndLessAisle() - prevObj.getEndLessAisle() )                                 / interval);
      diffCompletedOrdersList.add(((currObj.getTotalCompletedOrders().get(0) - prevObj.getTotalCompletedOrders().get(0))  / interval));
      diffCompletedOrdersList.add(((currObj.getTotalCompletedOrders().get(2)  - prevObj.getTotalCompletedOrders().get(2)) / interval));
      diffCompletedOrdersList.add(((currObj.getTotalCompletedOrders().get(3)  - prevObj.getTotalCompletedOrders().get(3)) / interval));
      diffCompletedOrdersList.add(((currObj.getTotalCompletedOrders().get(4)  - prevObj.getTotalCompletedOrders().get(4)) / interval));
      diffCompletedOrdersList.add(((currObj.getTotalCompletedOrders().get(5)  - prevObj.getTotalCompletedOrders().get(5)) / interval));
      diffCompletedOrdersList.add(((currObj.getTotalCompletedOrders().get(6)  - prevObj.getTotalCompletedOrders().get(6)) / interval));
      diffCompletedOrdersList.add(((currObj.getTotalCompletedOrders().get(8)  - prevObj.getTotalCompletedOrders().get(8)) / interval));
      diffCompletedOrdersList.add(((currObj.getTotalCompletedOrders().get(9)  - prevObj.getTotalCompletedOrders().get(9)) / interval)); //Endless aisle order
     // Each path that does not throw returns true. The regular path leaves sampleType as it is.
     prevObj = currObj;
    return true;
  }

  /**
   * Reset those values that could not be compared with the previous data i.e if day has changed.
   */
  private void resetValueForDay()                                              
  {                                                                               
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "resetValueForDay", "", "", "method called.");
    
    // Only called for versions other than v2 and v3, so the start date is always rebuilt with the
    // time suffix used by those versions.
    if(configuration.getDbType().equals("mysql"))
      todayStartDate = "'" + DBDataReader.dateFormat("startDate", configuration) + " 00:00:00:000000'";
    else
      todayStartDate = "'" + DBDataReader.dateFormat("startDate", configuration) + " 12.00.00.000000000 AM'";
    
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "resetValueForDay", "", "", "Today start date is going to set as : " + todayStartDate);                                                                             
    
    // Treats the first sample of the new day as covering one interval, so its since-midnight
    // totals are divided by interval.
    minFromMidnight = interval;
    
    // sampleType 2 sends the next calculation to the since-midnight branch. The flag tells
    // compareCurrPrevData to skip one comparison, since totals of the new day would otherwise be
    // raised to the previous day's values.
    sampleType = 2;
    isDayChanged = true;
  }                                                        

  /**
   * Returns the time elapsed since local midnight in whole seconds as milliseconds. The
   * millisecond field of cal keeps the current value and cancels out, so at 10:15:30.400 it
   * returns 36930000.
   */
  private long getMiliAfterMidnight()
  {
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    return System.currentTimeMillis() - cal.getTimeInMillis();
  }

  /* used to get milliseconds before midnight */
  public  long getMilliBeforeMidnight()
  {
    Calendar cal = Calendar.getInstance();
    // Calendar is lenient by default, so adding one to the day rolls over month and year ends.
    cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
                                                                                                                                                          
    // The kept millisecond field cancels out here too, so at 23:59:30.250 the result is 30000.
    long millisTomidnigt = cal.getTimeInMillis() - System.currentTimeMillis();
                                                                                                                                                          
    return millisTomidnigt;
  }

  /**
   * Order matters: the date check must run before the start time is set so the query uses the new
   * day, and clamping must run before CalcSampleValues so the rates use the corrected totals.
   */
  public boolean execteQueryAndCalcValues() throws Exception
  {
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "execteQueryAndCalcValues", "", "", "method called.");

    try
    {
      // Taken before the query runs, so getLastQueriedTime counts from the start of the query,
      // including its duration.
      lastTimeQueryExecuted = System.currentTimeMillis();
      // A new reader per sample keeps the previous one intact in prevObj for comparison.
      currObj = new DBDataReader(cmonLog,debugLevel,atgdbQuery,configuration, queryInterval);
      // For versions other than v2 and v3, "'D 00:00:00:000000'" splits to "'D", gains a closing
      // quote and is compared with the quoted current start date. A different date triggers
      // resetValueForDay.
      if((configuration.getVersion() == null || (!configuration.getVersion().equals("v2") && !configuration.getVersion().equals("v3"))) && !(todayStartDate.split(" ")[0]+"'").equals("'"+DBDataReader.dateFormat("startDate", configuration)+"'"))
         resetValueForDay();
      currObj.setQueryStartAndEndTime(todayStartDate);
      currObj.executeQuery(con);
      // Clamping only applies where the day check also applies.
      if(configuration.getVersion() == null || (!configuration.getVersion().equals("v2") && !configuration.getVersion().equals("v3")))
         compareCurrPrevData();
      return CalcSampleValues(sampleType);
    }
    catch (Exception ex)
    {
      // The exception is logged with its stack trace and rethrown, so the caller decides whether
      // to retry.
      cmonLog.stackTraceLog(className, "execteQueryAndCalcValues", "", "", "Exception is coming in execute query as follows: - " , ex);
      throw ex;
    }
  }
  
  /**
   * Report path. It leaves prevObj, sampleType and lastTimeQueryExecuted as they are but replaces
   * currObj, so calling it between a calculation and printResult changes the values printResult
   * reads.
   */
  public boolean execteQueryAndGenerateReport(String reportDate, String startTime, String endTime) throws Exception
  {
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "execteQueryAndGenerateReport", "", "", "method called.");
    
    try
    {
      currObj = new DBDataReader(cmonLog,debugLevel,atgdbQuery, configuration, queryInterval);
      currObj.setReportQueryStartAndEndTime(reportDate, startTime, endTime);
      currObj.executeQueryForReport(con);
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "execteQueryAndGenerateReport", "", "", "Exception is coming in execute query as follows: - " , ex);
      throw ex;
    }
    // Returns true whenever no exception was thrown.
    return true;
  }
  
  /**
   * Returns 0 before the first calculation query, otherwise the milliseconds since the last
   * execteQueryAndCalcValues started.
   */
  public long getLastQueriedTime()
  {
    if(lastTimeQueryExecuted == -1)
    {
      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "getLastQueriedTime", "", "", "Last Queried time is -1, so using as current system time.");
    
      return 0;
    }
    else
    {
      long timeElapsed = System.currentTimeMillis() - lastTimeQueryExecuted;
      return timeElapsed;
    }
  }

/**
 * Keeps cumulative values of the current sample from dropping below those of the previous sample.
 */
private void compareCurrPrevData()
{
  if(debugLevel > 0)
    cmonLog.debugLogAlways(className, "compareCurrPrevData", "", "", "method called.");
  try
  {
    // The first sample has nothing to compare with, and the first sample of a day must not be
    // raised to yesterday's totals. Clearing the flag limits the skip to one sample.
    if(isDayChanged || prevObj == null )
    {
      cmonLog.debugLogAlways(className, "compareCurrPrevData", "", "", "First sample comes or New Day is started the current date is " + todayStartDate);
      isDayChanged = false;
      return;      
    }

    // For example, if the previous total revenue was 5000 and the current one is 4900, the current
    // value is set to 5000, so the revenue rate becomes 0 for this sample.
    if(currObj.getAllSubmittedOrders() < prevObj.getAllSubmittedOrders())
    {
      cmonLog.debugLogAlways(className, "compareCurrPrevData", "", "", "In Current Sample Total Submitted Order is coming ( " + currObj.getAllSubmittedOrders() + " ) less than previous sample ( " + prevObj.getAllSubmittedOrders() + " ) so setting previous value.");
      currObj.setAllSubmittedOrders(prevObj.getAllSubmittedOrders());
    }
  
    if(currObj.getAllCompletedOrders() < prevObj.getAllCompletedOrders())
    {
      cmonLog.debugLogAlways(className, "compareCurrPrevData", "", "", "In Current Sample Total Completed Order is coming ( " + currObj.getAllCompletedOrders() + " ) less than previous sample ( " + prevObj.getAllCompletedOrders() + " ) so setting previous value.");
      currObj.setAllCompletedOrders(prevObj.getAllCompletedOrders());
    }

    if(currObj.getTotalRevenue() < prevObj.getTotalRevenue())
    { 
      cmonLog.debugLogAlways(className, "compareCurrPrevData", "", "", "In Current Sample Total Revenue is coming ( " + currObj.getTotalRevenue() + " ) less than previous sample ( " + prevObj.getTotalRevenue() + " ) so setting previous value.");
      currObj.setTotalRevenue(prevObj.getTotalRevenue());
    }

    // Goes through the keys of the previous sample. The current map must hold each of them,
    // otherwise unboxing the null from get throws and the catch below ends the remaining clamps.
    for(Map.Entry<Integer,Double> prevMap : prevObj.getTotalSubmittedOrders().entrySet())
    {
      if(currObj.getTotalSubmittedOrders().get(prevMap.getKey()) < prevMap.getValue())
      {
        cmonLog.debugLogAlways(className, "compareCurrPrevData", "", "", "In Current Sample Total Submitted Order by orgin " + prevMap.getKey() + " is coming ( " + currObj.getTotalSubmittedOrders().get(prevMap.getKey()) + " ) less than previous sample ( " + prevMap.getValue() + " ) so setting previous value.");
        currObj.getTotalSubmittedOrders().put(prevMap.getKey(),prevMap.getValue());
      }
    }

    // Each channel amount is raised the same way as the totals above.
    if(currObj.getWebstoreAmount() < prevObj.getWebstoreAmount())
    {
      cmonLog.debugLogAlways(className, "compareCurrPrevData", "", "", "In Current Sample Total Webstore Revenue is coming ( " + currObj.getWebstoreAmount() + " ) less than previous sample ( " + prevObj.getWebstoreAmount() + " ) so setting previous value.");
      currObj.setWebstoreAmount(prevObj.getWebstoreAmount());
    }

    if(currObj.getCscAmount() < prevObj.getCscAmount())
    {
      cmonLog.debugLogAlways(className, "compareCurrPrevData", "", "", "In Current Sample Total CSC Revenue is coming ( " + currObj.getCscAmount() + " ) less than previous sample ( " + prevObj.getCscAmount() + " ) so setting previous value.");
      currObj.setCscAmount(prevObj.getCscAmount());
    }

    if(currObj.getKioskAmount() < prevObj.getKioskAmount())
    {
      cmonLog.debugLogAlways(className, "compareCurrPrevData", "", "", "In Current Sample Total Koisk Revenue is coming ( " + currObj.getKioskAmount() + " ) less than previous sample ( " + prevObj.getKioskAmount() + " ) so setting previous value.");
      currObj.setKioskAmount(prevObj.getKioskAmount());
    }

    if(currObj.getMobileAmount() < prevObj.getMobileAmount())
    {
      cmonLog.debugLogAlways(className, "compareCurrPrevData", "", "", "In Current Sample Total Mobile Revenue is coming ( " + currObj.getMobileAmount() + " ) less than previous sample ( " + prevObj.getMobileAmount() + " ) so setting previous value.");
      currObj.setMobileAmount(prevObj.getMobileAmount());
    }

    if(currObj.getTabletAmount() < prevObj.getTabletAmount()){
      cmonLog.debugLogAlways(className, "compareCurrPrevData", "", "", "In Current Sample Total Tablet Revenue is coming ( " + currObj.getTabletAmount() + " ) less than previous sample ( " + prevObj.getTabletAmount() + " ) so setting previous value.");
      currObj.setTabletAmount(prevObj.getTabletAmount());
    }
  
    if(currObj.getIphoneAmount() < prevObj.getIphoneAmount()){
      cmonLog.debugLogAlways(className, "compareCurrPrevData", "", "", "In Current Sample Total Iphone Revenue is coming ( " + currObj.getIphoneAmount() + " ) less than previous sample ( " + prevObj.getIphoneAmount() + " ) so setting previous value.");
      currObj.setIphoneAmount(prevObj.getIphoneAmount());
    }


    if(currObj.getAndroidAmount() < prevObj.getAndroidAmount())
    {
      cmonLog.debugLogAlways(className, "compareCurrPrevData", "", "", "In Current Sample Total Android Revenue is coming ( " + currObj.getAndroidAmount() + " ) less than previous sample ( " + prevObj.getAndroidAmount() + " ) so setting previous value.");
      currObj.setAndroidAmount(prevObj.getAndroidAmount());
    }
    
    // Same per-key clamp as for submitted orders, applied to completed orders.
    for(Map.Entry<Integer,Double> prevMap : prevObj.getTotalCompletedOrders().entrySet())
    {
      if(currObj.getTotalCompletedOrders().get(prevMap.getKey()) < prevMap.getValue())
      {
        cmonLog.debugLogAlways(className, "compareCurrPrevData", "", "", "In Current Sample Total Completed Order by origin " + prevMap.getKey() + "is coming ( " + currObj.getTotalCompletedOrders().get(prevMap.getKey()) + " ) less than previous sample ( " + prevMap.getValue() + " ) so setting previous value.");
        currObj.getTotalCompletedOrders().put(prevMap.getKey(),prevMap.getValue());
      }
    }
  }
  catch(Exception ex)
  {
    // Logged and not rethrown, so the calculation goes on with whatever clamps were done before
    // the failure.
    cmonLog.stackTraceLog(className, "compareCurrPrevData", "", "", "Exception is: - " , ex);
  }
}

  /**
   * The configuration parameter shadows the field, and its version alone picks the layout.
   */
  public String printResult(DBConfiguration configuration)
  { 
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "printResult", "", "", "method called.");
    String outputStr = "";
     
    // v3 divides cumulative totals by interval instead of using differences, so 600 orders with an
    // interval of 5 print as 120. No fields filled by CalcSampleValues are used.
    if(configuration.getVersion() != null && configuration.getVersion().equals("v3"))
    {
      outputStr = 
          currObj.getAllSubmittedOrders() / interval + separator + currObj.getAllSubmittedOrders() + separator
          + currObj.getWebstoreAmount() / interval + separator + currObj.getWebstoreAmount() + separator
          + currObj.getCscAmount() / interval + separator + currObj.getCscAmount() + separator
          + currObj.getKioskAmount() / interval + separator + currObj.getKioskAmount() + separator
          + currObj.getMobileAmount() / interval + separator + currObj.getMobileAmount() + separator
          + currObj.getIphoneAmount() / interval + separator + currObj.getIphoneAmount() + separator
          + currObj.getIpadAmount() / interval  + separator + currObj.getIpadAmount() + separator
          + currObj.getAndroidAmount() / interval + separator + currObj.getAndroidAmount() + separator
          + currObj.getTabletAmount() / interval + separator + currObj.getTabletAmount() + separator
          + currObj.getEndLessAisle() / interval + separator + currObj.getEndLessAisle()  + separator 
          + currObj.getProcessedOrder() / interval + separator + currObj.getProcessedOrder() + separator
          + currObj.getError() / interval + separator + currObj.getError() + separator
          + currObj.getUnProcessedOrder() / interval + separator + currObj.getUnProcessedOrder();
    }
    else if(configuration.getVersion() != null && configuration.getVersion().equals("v2"))
    {
      // v2 also uses cumulative-over-interval pairs. It adds the revenue targets, per-status
      // counts, average cart size and query times, then ends with the key 9 submitted values, the
      // endless aisle amount and the key 9 completed values.
      outputStr = 
          currObj.getAllSubmittedOrders() / interval + separator + currObj.getAllSubmittedOrders() + separator
          + currObj.getAllCompletedOrders() / interval  + separator + currObj.getAllCompletedOrders() + separator
          +currObj.getTotalRevenue()/interval  + separator + currObj.getTotalRevenue()      + separator   + targetRevenue + separator + lastYearRevenue + separator
          + currObj.getTotalSubmittedOrders().get(0) /interval + separator +  currObj.getTotalSubmittedOrders().get(0)   +separator
          + currObj.getTotalSubmittedOrders().get(2) /interval + separator +  currObj.getTotalSubmittedOrders().get(2)    +separator 
          + currObj.getTotalSubmittedOrders().get(3) /interval + separator +  currObj.getTotalSubmittedOrders().get(3)   + separator
          + currObj.getTotalSubmittedOrders().get(4) /interval + separator +  currObj.getTotalSubmittedOrders().get(4)   + separator
          + currObj.getTotalSubmittedOrders().get(5) /interval + separator +  currObj.getTotalSubmittedOrders().get(5)   + separator
          + currObj.getTotalSubmittedOrders().get(6) /interval + separator +  currObj.getTotalSubmittedOrders().get(6)   + separator
          + currObj.getTotalSubmittedOrders().get(8) /interval + separator +  currObj.getTotalSubmittedOrders().get(8)   + separator
          + currObj.getWebstoreAmount() /interval  + separator + currObj.getWebstoreAmount()   + separator
          + currObj.getCscAmount() / interval  + separator + currObj.getCscAmount()        + separator
          + currObj.getKioskAmount()/interval  + separator + currObj.getKioskAmount()       + separator
          + currObj.getMobileAmount()/interval  + separator + currObj.getMobileAmount()    + separator
          + currObj.getTabletAmount()/interval  + separator + currObj.getTabletAmount()   + separator
          + currObj.getIphoneAmount()/interval  + separator + currObj.getIphoneAmount()   + separator
          + currObj.getAndroidAmount()/interval + separator + currObj.getAndroidAmount()   + separator
          + currObj.getTotalCompletedOrders().get(0) /interval + separator +  currObj.getTotalCompletedOrders().get(0)  +separator
          + currObj.getTotalCompletedOrders().get(2) /interval + separator +  currObj.getTotalCompletedOrders().get(2)  +separator 
          + currObj.getTotalCompletedOrders().get(3) /interval + separator +  currObj.getTotalCompletedOrders().get(3)   + separator
          + currObj.getTotalCompletedOrders().get(4) /interval + separator +  currObj.getTotalCompletedOrders().get(4)   + separator
          + currObj.getTotalCompletedOrders().get(5) /interval + separator +  currObj.getTotalCompletedOrders().get(5)   + separator
          + currObj.getTotalCompletedOrders().get(6) /interval + separator +  currObj.getTotalCompletedOrders().get(6)   + separator
          + currObj.getTotalCompletedOrders().get(8) /interval + separator +  currObj.getTotalCompletedOrders().get(8)   + separator 
          +currObj.getIncompleteOrder() / interval+ separator
          +currObj.getPendingSubmissionOrder() / interval+ separator
          +currObj.getPendingFraudCheckOrder() / interval+ separator
          +currObj.getProcessingOrder() / interval+ separator
          +currObj.getPendingProcessingOrder() / interval+ separator
          +currObj.getFailedOrder() / interval+ separator
          +currObj.getBlockedOrder() / interval+ separator
          +currObj.getCancelledOrder() / interval+ separator
          +currObj.getRejectedOrder() / interval+ separator
          +currObj.getInFulfilmentOrder() / interval+ separator
          +currObj.getFailedApprovalorder() / interval+ separator
          +currObj.getPendingTaxCalculation() / interval+ separator
          +currObj.getSubmittedOrder() / interval+ separator
          +currObj.getOtherOrder() / interval+ separator  
          +currObj.getAvgCartSize()+ separator
          +currObj.getQueryTimeMap().get("ProcessRevenue")+ separator
          +currObj.getQueryTimeMap().get("ChannelAndStateOrders")+ separator
          +currObj.getQueryTimeMap().get("CartSize") + separator 
          + currObj.getTotalSubmittedOrders().get(9) /interval + separator +  currObj.getTotalSubmittedOrders().get(9)   + separator
          + currObj.getEndLessAisle( ) / interval + separator  +  currObj.getEndLessAisle( )   + separator
          + currObj.getTotalCompletedOrders().get(9) /interval + separator +  currObj.getTotalCompletedOrders().get(9);
    }
    else
    {
      // The default layout pairs each stored rate with its cumulative total, with list position n
      // matching key 0, 2, 3, 4, 5, 6 or 8. At least one CalcSampleValues since the last
      // printResult is required, or reading the empty lists throws IndexOutOfBoundsException.
      outputStr = 
          getDiffAllSubmittedOrders() + separator + currObj.getAllSubmittedOrders() + separator
          + getDiffAllCompletedOrders() + separator + currObj.getAllCompletedOrders() + separator
          + getDiffRevenue() + separator + currObj.getTotalRevenue() +separator +targetRevenue+separator +lastYearRevenue + separator
          + getDiffSubmittedOrders().get(0)  + separator + currObj.getTotalSubmittedOrders().get(0) + separator
          + getDiffSubmittedOrders().get(1)  + separator + currObj.getTotalSubmittedOrders().get(2) + separator
          + getDiffSubmittedOrders().get(2)  + separator + currObj.getTotalSubmittedOrders().get(3) + separator
          + getDiffSubmittedOrders().get(3)  + separator + currObj.getTotalSubmittedOrders().get(4) + separator
          + getDiffSubmittedOrders().get(4)  + separator + currObj.getTotalSubmittedOrders().get(5) + separator
          + getDiffSubmittedOrders().get(5)  + separator + currObj.getTotalSubmittedOrders().get(6) + separator
          + getDiffSubmittedOrders().get(6)  + separator + currObj.getTotalSubmittedOrders().get(8) + separator 
          + getDiffWebstoreAmt() + separator + currObj.getWebstoreAmount() + separator
          + getDiffCscAmt() + separator + currObj.getCscAmount() + separator
          + getDiffKioskAmt() + separator + currObj.getKioskAmount() + separator
          + getDiffMobileAmt() + separator + currObj.getMobileAmount() + separator
          + getDiffTabletAmt() + separator + currObj.getTabletAmount() + separator
          + getDiffIphoneAmt() + separator + currObj.getIphoneAmount() + separator
          + getDiffAndroidAmt() + separator	+ currObj.getAndroidAmount() + separator
          + getDiffCompletedOrders().get(0) + separator + currObj.getTotalCompletedOrders().get(0) + separator
          + getDiffCompletedOrders().get(1) + separator + currObj.getTotalCompletedOrders().get(2) + separator
          + getDiffCompletedOrders().get(2) + separator + currObj.getTotalCompletedOrders().get(3) + separator
          + getDiffCompletedOrders().get(3) + separator + currObj.getTotalCompletedOrders().get(4) + separator
          + getDiffCompletedOrders().get(4) + separator + currObj.getTotalCompletedOrders().get(5) + separator
          + getDiffCompletedOrders().get(5) + separator + currObj.getTotalCompletedOrders().get(6) + separator
          + getDiffCompletedOrders().get(6) + separator +	currObj.getTotalCompletedOrders().get(8) + separator + currObj.getIncompleteOrder()/interval+ separator
          	+ currObj.getPendingSubmissionOrder()/interval+ separator
          	+ currObj.getPendingFraudCheckOrder()/interval+ separator
          	+ currObj.getProcessingOrder()/interval+ separator
          	+ currObj.getPendingProcessingOrder()/interval+ separator
          	+ currObj.getFailedOrder()/interval+ separator
          	+ currObj.getBlockedOrder()/interval+ separator
          	+ currObj.getCancelledOrder()/interval+ separator
          	+ currObj.getRejectedOrder()/interval+ separator
          	+ currObj.getInFulfilmentOrder()/interval+ separator
          	+ currObj.getFailedApprovalorder()/interval+ separator
          	+ currObj.getPendingTaxCalculation()/interval+ separator
          	+ currObj.getSubmittedOrder()/interval+ separator
          	+ currObj.getOtherOrder()/interval+ separator
          	+ currObj.getAvgCartSize()+ separator
                          	
          	+ currObj.getQueryTimeMap().get("ProcessRevenue")
          	+ separator
                          	
          +currObj.getQueryTimeMap().get("ChannelAndStateOrders")+ separator
          +currObj.getQueryTimeMap().get("CartSize");
      
      // Only "v1", in any case, appends the endless aisle trio from list position 7 and key 9.
      // Other versions in this branch stop at the query times.
      if(configuration.getVersion() != null && configuration.getVersion().equalsIgnoreCase("v1"))
          outputStr +=    separator  + getDiffSubmittedOrders().get(7)  + separator + currObj.getTotalSubmittedOrders().get(9) + separator 
             + getDiffEndlessAisleAmt() + separator + currObj.getEndLessAisle() + separator  
             + getDiffCompletedOrders().get(7) + separator + currObj.getTotalCompletedOrders().get(9);
    }            
    outputStr += "\n";

    // Clearing makes the next calculation write positions 0 to 7 again. The lists are cleared for
    // v2 and v3 too, even though those layouts do not read them.
    diffSubmittedOrdersList.clear();
    diffCompletedOrdersList.clear();
    return outputStr;
  }  
  
  /**
   * Appends one CSV row for the reader filled by execteQueryAndGenerateReport and adds its values
   * into the caller's running totals.
   */
  public StringBuffer printReport(String reportDate, String startTime, String endTime, StringBuffer report, HashMap<Integer, Double> totalSubmittedOrderList, HashMap<Integer, Double> totalWebstoreOrderList)
  {
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "printReport", "", "", "method called.");
    
    // The header is written only into an empty buffer, so reusing one buffer across calls gives a
    // single header.
    if(report.length() == 0)
      report.append("Date, Start Time, End Time, WEBSTORE Orders, CSC Orders, KIOSK Orders, MOBILE Orders, TABLET Orders, IPHONE Orders, ANDROID Orders, ENDLESS AISLE Orders, WEBSTORE Revenue, CSC Revenue, KIOSK Revenue, MOBILE Revenue, TABLET Revenue, IPHONE Revenue, ANDROID Revenue" + "\n");

    // Keys 0, 2, 3, 4, 5, 6, 8 and 9 must already hold values, because each get result is unboxed
    // for the addition.
    if(totalSubmittedOrderList != null)
    {
      totalSubmittedOrderList.put(0, totalSubmittedOrderList.get(0) + currObj.getTotalSubmittedOrders().get(0));
      totalSubmittedOrderList.put(2, totalSubmittedOrderList.get(2) + currObj.getTotalSubmittedOrders().get(2));
      totalSubmittedOrderList.put(3, totalSubmittedOrderList.get(3) + currObj.getTotalSubmittedOrders().get(3));
      totalSubmittedOrderList.put(4, totalSubmittedOrderList.get(4) + currObj.getTotalSubmittedOrders().get(4));
      totalSubmittedOrderList.put(5, totalSubmittedOrderList.get(5) + currObj.getTotalSubmittedOrders().get(5));
      totalSubmittedOrderList.put(6, totalSubmittedOrderList.get(6) + currObj.getTotalSubmittedOrders().get(6));
      totalSubmittedOrderList.put(8, totalSubmittedOrderList.get(8) + currObj.getTotalSubmittedOrders().get(8));
      totalSubmittedOrderList.put(9, totalSubmittedOrderList.get(9) + currObj.getTotalSubmittedOrders().get(9));
    }
    
    if(totalWebstoreOrderList != null)
    {
      // Revenue totals use the same keys as the order totals: key 0 for webstore, then CSC, kiosk,
      // mobile, tablet, iPhone, Android, with endless aisle under key 9.
      totalWebstoreOrderList.put(0, totalWebstoreOrderList.get(0) + currObj.getWebstoreAmount());
      totalWebstoreOrderList.put(2, totalWebstoreOrderList.get(2) + currObj.getCscAmount());
      totalWebstoreOrderList.put(3, totalWebstoreOrderList.get(3) + currObj.getKioskAmount());
      totalWebstoreOrderList.put(4, totalWebstoreOrderList.get(4) + currObj.getMobileAmount());
      totalWebstoreOrderList.put(5, totalWebstoreOrderList.get(5) + currObj.getTabletAmount());
      totalWebstoreOrderList.put(6, totalWebstoreOrderList.get(6) + currObj.getIphoneAmount());
      totalWebstoreOrderList.put(8, totalWebstoreOrderList.get(8) + currObj.getAndroidAmount());
      totalWebstoreOrderList.put(9, totalWebstoreOrderList.get(9) + currObj.getEndLessAisle());
    }
    
    // Order counts are truncated with longValue (12.7 gives 12) and revenue is rounded (99.5 gives
    // 100). The row has the header's 18 columns, and endless aisle revenue goes only into the
    // totals.
    report.append(reportDate + ", " + 
         startTime + ", " + 
         endTime + ", " + 
         currObj.getTotalSubmittedOrders().get(0).longValue() + ", " +
         currObj.getTotalSubmittedOrders().get(2).longValue()  + ", " +
         currObj.getTotalSubmittedOrders().get(3).longValue()   + ", " +
         currObj.getTotalSubmittedOrders().get(4).longValue()   + ", " +
         currObj.getTotalSubmittedOrders().get(5).longValue()   + ", " +
         currObj.getTotalSubmittedOrders().get(6).longValue()   + ", " +
         currObj.getTotalSubmittedOrders().get(8).longValue() + ", " +
         currObj.getTotalSubmittedOrders().get(9).longValue() + ", " +
         Math.round(currObj.getWebstoreAmount())   + ", " +
         Math.round(currObj.getCscAmount())       + ", " +
         Math.round(currObj.getKioskAmount())       + ", " +
         Math.round(currObj.getMobileAmount())    + ", " +
         Math.round(currObj.getTabletAmount())   + ", " +
         Math.round(currObj.getIphoneAmount())   + ", " +
         Math.round(currObj.getAndroidAmount()) + "\n" 
         );
    // Returns the buffer passed in, with the new row appended.
    return report;
  }  

}
