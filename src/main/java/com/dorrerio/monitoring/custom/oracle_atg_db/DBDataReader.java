/*
 * Gathers order monitoring figures per time window from a database: counts by order state and
 * origin code, revenue per origin, cart-database processing states and average cart size.
 * executeQuery and executeQueryForReport first build a map of JDBC parameters, then pass it with a
 * connection to query methods. Those methods fetch SQL by number from ATGDBQuery, bind, execute,
 * record the time in queryTimeMap and fold each row into shared counter fields. Many counters add
 * up across runs until clearCounters zeroes them. Versions other than v2 and v3 need
 * setQueryStartAndEndTime or setReportQueryStartAndEndTime called first.
 */
package com.dorrerio.monitoring.custom.oracle_atg_db;

import com.dorrerio.monitoring.common.DBConfiguration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import monitor.common.CmonLog;

/**
 * Runs the order, revenue and cart queries for one sampling window and keeps the results in
 * counters read through the getters. Depending on the method, a counter is either added to across
 * calls or replaced by each row, until clearCounters resets it.
 */
public class DBDataReader{

  /**
   * Passed as the first argument to each log call, so every log line carries the class name.
   */
  private static String className = "DBDataReader";
  /**
   * Running sum fed by executeProcessSubmittedOrders, channelAndStateOrder and
   * cartDbChannelAndTotalOrder. On the v3 path it counts cart rows whose state is null, ERROR or
   * PROCESSED rather than order-state rows, so its meaning depends on which entry point and
   * version produced it.
   */
  private double allSubmittedOrders    = 0;
  /**
   * Added to by channelAndStateOrder for NO_PENDING_ACTION rows and by processCompletedOrders;
   * neither method replaces it, so it only returns to zero through clearCounters or the setter.
   */
  private double allCompletedOrders    = 0;
  /**
   * Sum of every origin row read by executeProcessRevenue since the last clearCounters, including
   * repeated rows for one origin. Example: rows (0, 100) and (0, 30) leave webstoreAmount at 30
   * but add 130 here.
   */
  private double totalRevenue      = 0;
 
  /**
   * The state counters from here to otherOrder are added to by channelAndStateOrder but
   * overwritten per row by executeProcessData, except otherOrder, which both methods add to. Their
   * meaning therefore depends on which of the two methods last ran.
   */
  private double incompleteOrder       = 0;
  private double pendingSubmissionOrder = 0;
  private double pendingFraudCheckOrder = 0;
  private double processingOrder        = 0;
  private double pendingProcessingOrder = 0;
  private double failedOrder            = 0;
  private double blockedOrder         = 0;
  private double cancelledOrder       = 0;
  private double rejectedOrder         = 0;
  private double inFulfilmentOrder    = 0;
  private double failedApprovalorder   = 0;
  /**
   * Takes the count of each row whose state matches none of the named states, in both
   * channelAndStateOrder and executeProcessData.
   */
  private double otherOrder            = 0;
  /**
   * Changed by queries only in executeProcessData, which adds one per result row regardless of the
   * row's count.
   */
  private double totalOrder            = 0;
  
  /**
   * The channel fields hold revenue after executeProcessRevenue but order counts after
   * cartDbChannelAndTotalOrder. executeQuery runs the second only on the v3 path and the first
   * only off it, so within one run the fields hold one kind of value. executeQueryForReport fills
   * them with revenue.
   */
  private double webstoreAmount        = 0;
  private double cscAmount             = 0;
  private double kioskAmount           = 0;
  private double mobileAmount          = 0;
  private double tabletAmount          = 0;
  private double iphoneAmount          = 0;
  private double ipadAmount            = 0;
  private double androidAmount              = 0;
  /**
   * Same role as the channel fields above, for rows whose origin is ENDLESS_AISLE.
   */
  private double endLessAisle = 0;
  
  /**
   * submittedOrder and noPendingActionOrder belong to the state counter group above.
   * pendingTaxCalculation is changed by queries only in channelAndStateOrder, since
   * executeProcessData has no branch for that state and sends it to otherOrder.
   */
  private double submittedOrder        = 0;
  private double noPendingActionOrder  = 0;
  private double pendingTaxCalculation = 0;

  /* Fields for version v3 */
  private double error = 0;
  /**
   * error, processedOrder and unProcessedOrder are changed by queries only in cartDbStatusOrder,
   * from ERROR, PROCESSED and null states respectively, and are zeroed with the rest in
   * clearCounters.
   */
  private double processedOrder = 0;
  private double unProcessedOrder = 0;
  

  // Expected input value
  public static final int WEBSTORE_ORIGIN = 0;
  /**
   * Each query method compares these codes with the integer origin column through an if-else
   * chain. A new origin needs a constant, a seed entry in seedOrderCounts and a branch in every
   * chain that should count it.
   */
  public static final int CSC_ORIGIN = 2;
  public static final int KIOSK_ORIGIN = 3;
  public static final int MOBILE_ORIGIN = 4; 
  public static final int TABLET_ORIGIN = 5;
  public static final int IPHONE_ORIGIN = 6;
  public static final int IPAD_ORIGIN = 7;
  public static final int ANDROID_ORIGIN = 8;
  public static final int ENDLESS_AISLE = 9;
  /**
   * Rows with this origin never change a counter. Code 1 has no constant and matches no branch.
   */
  public static final int  NOT_USED = 10;
  /**
   * Logger shared by all methods. Most debugLogAlways calls are guarded by a debugLevel check,
   * while debugLog, errorLog and stackTraceLog calls are made without one.
   */
  private CmonLog cmonLog = null;
  /**
   * Above 0 enables method-entry, query text, timing and summary logs; above 1 adds the per-row
   * logs and the clearCounters entry log.
   */
  private int debugLevel = 0;
  /**
   * Quoted date written by both setters: the current date for setQueryStartAndEndTime, the given
   * queryDate for setReportQueryStartAndEndTime.
   */
  public String currentDate = null;
  /**
   * Quoted window start, read only by the two generators for versions other than v2 and v3, and
   * null until one of the setters runs.
   */
  private String todayStartDate = null;
  /**
   * Quoted window end. Both generators declare a local with the same name, so they reach this
   * field through this.queryEndDateTime.
   */
  private String queryEndDateTime = null;
  /**
   * Keyed by origin code. executeProcessSubmittedOrders and processCompletedOrders replace an
   * origin's value, while channelAndStateOrder adds to it.
   */
  private HashMap<Integer, Double> totalSubmittedOrders;
  private HashMap<Integer, Double> totalCompletedOrders;
  /**
   * Query name to the duration in seconds of that query's last run; each run overwrites its own
   * key, and keys from earlier runs stay until overwritten.
   */
  private HashMap<String, Double>  queryTimeMap;
  /**
   * Kept across clearCounters and changed only when currentCartSize reads at least one row.
   */
  private double avgCartSize = 0;
  /**
   * Supplies SQL text by number. Number 2 is used by four methods that read state, count and
   * origin columns, while 1, 3, 4 and 5 each belong to a single method.
   */
  private ATGDBQuery atgdbQuery = null;
  /**
   * Read for the database type (date pattern), the version (window logic and which queries run),
   * the delay and whether the cart size query runs.
   */
  private DBConfiguration configuration = null;
  /**
   * Length in milliseconds of the first window each generator builds, since it is subtracted from
   * System.currentTimeMillis; later windows span the time since the previous call instead.
   */
  private long interval;
  /**
   * Both flags start true so that the first window of each generator is built from interval rather
   * than from a stored end time.
   */
  private boolean isQueryFirstTime = true;
  private boolean isRevenueQueryFirstTime = true;
  /**
   * End of the last generated window in epoch milliseconds; the next window starts here.
   */
  long prevTime;
  /**
   * Same role as prevTime but advanced only by generateRevenueQueryParameter, so revenue windows
   * move independently of the other queries' windows.
   */
  long revenuePrevTime;

  /**
   * Stores the collaborators and seeds the timing and per-origin maps. No query runs and no window
   * is fixed until executeQuery or executeQueryForReport is called.
   */
  public DBDataReader(CmonLog cmonLog, int debugLevel, ATGDBQuery atgdbQuery, DBConfiguration configuration, long interval)
  {
    this.debugLevel = debugLevel;
    this.cmonLog = cmonLog;
    this.atgdbQuery = atgdbQuery;
    this.configuration = configuration;
    this.interval = interval;

    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "DBDataReader", "", "", "constructor called. setting all initial values.");

    // Only these five keys exist before any query runs; the other methods add their own keys the
    // first time they run.
    queryTimeMap = new HashMap<String, Double>();
    queryTimeMap.put("ProcessRevenue", 0.0);
    queryTimeMap.put("ProcessAllOrders", 0.0);
    queryTimeMap.put("CartSize", 0.0);
    queryTimeMap.put("CartDbChannelAndTotalOrder", 0.0);
    queryTimeMap.put("CartDbStatusOrder", 0.0);

    // Every origin is seeded with zero so channelAndStateOrder can add to an existing value.
    // totalCompletedOrders is seeded for every origin except IPAD_ORIGIN.
    totalSubmittedOrders = new HashMap<Integer, Double>();
    totalCompletedOrders = new HashMap<Integer, Double>();
    seedOrderCounts();
  }

  /**
   * Seeds every origin with zero, as channelAndStateOrder expects.
   */
  private void seedOrderCounts()
  {
    // Each put overwrites any existing entry for that origin, so this also resets seeded origins
    // to zero on a non-empty map; keys that are not seeded are left untouched.
    totalSubmittedOrders.put(WEBSTORE_ORIGIN, 0.0);
    totalSubmittedOrders.put(CSC_ORIGIN, 0.0);
    totalSubmittedOrders.put(KIOSK_ORIGIN, 0.0);
    totalSubmittedOrders.put(MOBILE_ORIGIN, 0.0);
    totalSubmittedOrders.put(TABLET_ORIGIN, 0.0);
    totalSubmittedOrders.put(IPHONE_ORIGIN, 0.0);
    totalSubmittedOrders.put(IPAD_ORIGIN, 0.0);
    totalSubmittedOrders.put(ANDROID_ORIGIN, 0.0);
    totalSubmittedOrders.put(ENDLESS_AISLE, 0.0);


    // With IPAD_ORIGIN absent here, processCompletedOrders creates that entry with put when an
    // iPad row arrives. channelAndStateOrder has no iPad branch, so it never looks it up.
    totalCompletedOrders.put(WEBSTORE_ORIGIN, 0.0);
    totalCompletedOrders.put(CSC_ORIGIN, 0.0);
    totalCompletedOrders.put(KIOSK_ORIGIN, 0.0);
    totalCompletedOrders.put(MOBILE_ORIGIN, 0.0);
    totalCompletedOrders.put(TABLET_ORIGIN, 0.0);
    totalCompletedOrders.put(IPHONE_ORIGIN, 0.0);
    totalCompletedOrders.put(ANDROID_ORIGIN, 0.0);
    totalCompletedOrders.put(ENDLESS_AISLE, 0.0);
  }
  
  public double getEndLessAisle() {
    return endLessAisle;
  }
  public void setEndLessAisle(double endLessAisle) {
    this.endLessAisle = endLessAisle;
  }
  
  /**
   * Returns the live map, not a copy, so a caller holding it sees later timings and keys added by
   * methods that run later.
   */
  public HashMap<String, Double> getQueryTimeMap() {
    return queryTimeMap;
  }
  public double getAllSubmittedOrders() {
    return allSubmittedOrders;
  }
  public void setAllSubmittedOrders(double allSubmittedOrders) {
    this.allSubmittedOrders = allSubmittedOrders;
  }
  public double getAllCompletedOrders() {
    return allCompletedOrders;
  }
  public void setAllCompletedOrders(double allCompletedOrders) {
    this.allCompletedOrders = allCompletedOrders;
  }
  public double getTotalRevenue() {
    return totalRevenue;
  }
  public void setTotalRevenue(double totalRevenue) {
    this.totalRevenue = totalRevenue;
  }
  public double getIncompleteOrder() {
    return incompleteOrder;
  }
  public void setIncompleteOrder(double incompleteOrder) {
    this.incompleteOrder = incompleteOrder;
  }
  public double getPendingSubmissionOrder() {
    return pendingSubmissionOrder;
  }
  public void setPendingSubmissionOrder(double pendingSubmissionOrder) {
    this.pendingSubmissionOrder = pendingSubmissionOrder;
  }
  public double getPendingFraudCheckOrder() {
    return pendingFraudCheckOrder;
  }
  public void setPendingFraudCheckOrder(double pendingFraudCheckOrder) {
    this.pendingFraudCheckOrder = pendingFraudCheckOrder;
  }
  public double getProcessingOrder() {
    return processingOrder;
  }
  public void setProcessingOrder(double processingOrder) {
    this.processingOrder = processingOrder;
  }
  public double getPendingProcessingOrder() {
    return pendingProcessingOrder;
  }
  public void setPendingProcessingOrder(double pendingProcessingOrder) {
    this.pendingProcessingOrder = pendingProcessingOrder;
  }
  public double getFailedOrder() {
    return failedOrder;
  }
  public void setFailedOrder(double failedOrder) {
    this.failedOrder = failedOrder;
  }
  public double getBlockedOrder() {
    return blockedOrder;
  }
  public void setBlockedOrder(double blockedOrder) {
    this.blockedOrder = blockedOrder;
  }
  public double getCancelledOrder() {
    return cancelledOrder;
  }
  public void setCancelledOrder(double cancelledOrder) {
    this.cancelledOrder = cancelledOrder;
  }
  public double getRejectedOrder() {
    return rejectedOrder;
  }
  public void setRejectedOrder(double rejectedOrder) {
    this.rejectedOrder = rejectedOrder;
  }
  public double getInFulfilmentOrder() {
    return inFulfilmentOrder;
  }
  public void setInFulfilmentOrder(double inFulfilmentOrder) {
    this.inFulfilmentOrder = inFulfilmentOrder;
  }
  public double getFailedApprovalorder() {
    return failedApprovalorder;
  }
  public void setFailedApprovalorder(double failedApprovalorder) {
    this.failedApprovalorder = failedApprovalorder;
  }
  public double getSubmittedOrder() {
    return submittedOrder;
  }
  public void setSubmittedOrder(double submittedOrder) {
    this.submittedOrder = submittedOrder;
  }
  public double getNoPendingActionOrder() {
    return noPendingActionOrder;
  }
  public void setNoPendingActionOrder(double noPendingActionOrder) {
    this.noPendingActionOrder = noPendingActionOrder;
  }
  public double getOtherOrder() {
    return otherOrder;
  }
  public void setOtherOrder(double otherOrder) {
    this.otherOrder = otherOrder;
  }
 
  public double getTotalOrder() {
    return totalOrder;
  }
  public void setTotalOrder(double totalOrder) {
    this.totalOrder = totalOrder;
  }
  public double getWebstoreAmount() {
    return webstoreAmount;
  }
  public void setWebstoreAmount(double webstoreAmount) {
    this.webstoreAmount = webstoreAmount;
  }

  public double getCscAmount() {
    return cscAmount;
  }
  public void setCscAmount(double cscAmount) {
    this.cscAmount = cscAmount;
  }
  public double getKioskAmount() {
    return kioskAmount;
  }
  public void setKioskAmount(double kioskAmount) {
    this.kioskAmount = kioskAmount;
  }
  public double getMobileAmount() {
    return mobileAmount;
  }
  public void setMobileAmount(double mobileAmount) {
    this.mobileAmount = mobileAmount;
  }
  /**
   * Returns the live map. clearCounters clears and reseeds this same instance, so a held reference
   * sees the reset unless the setter has swapped the map.
   */
  public HashMap<Integer, Double> getTotalSubmittedOrders() {
    return totalSubmittedOrders;
  }
  /**
   * A replacement map must hold entries for every origin that channelAndStateOrder adds to,
   * because it unboxes the stored value; clearCounters later reseeds whatever map is installed
   * here.
   */
  public void setTotalSubmittedOrders(HashMap<Integer, Double> totalSubmittedOrders) {
    this.totalSubmittedOrders = totalSubmittedOrders;
  }

  public HashMap<Integer, Double> getTotalCompletedOrders() {
    return totalCompletedOrders;
  }
  public void setTotalCompletedOrders(HashMap<Integer, Double> totalCompletedOrders) {
    this.totalCompletedOrders = totalCompletedOrders;
  }
  public double getTabletAmount() {
    return tabletAmount;
  }
  public void setTabletAmount(double tabletAmount) {
    this.tabletAmount = tabletAmount;
  }
  public double getIphoneAmount() {
    return iphoneAmount;
  }
  public void setIphoneAmount(double iphoneAmount) {
    this.iphoneAmount = iphoneAmount;
  }
  public double getIpadAmount() {
    return ipadAmount;
  }
  public void setIpadAmount(double ipadAmount) {
    this.ipadAmount = ipadAmount;
  }
  public double getAndroidAmount() {
    return androidAmount;
  }
  public void setAndroidAmount(double androidAmount) {
    this.androidAmount = androidAmount;
  }
  public double getAvgCartSize() {
    return avgCartSize;
  }
  public void setAvgCartSize(double avgCartSize) {
    this.avgCartSize = avgCartSize;
  }

  public double getPendingTaxCalculation() {
    return pendingTaxCalculation;
  }

  public void setPendingTaxCalculation(double pendingTaxCalculation) {
    this.pendingTaxCalculation = pendingTaxCalculation;
  }
 
  public double getError() {
    return error;
  }

  public void setError(double error) {
    this.error = error;
  }

  public double getProcessedOrder() {
    return processedOrder;
  }

  public void setProcessedOrder(double processedOrder) {
    this.processedOrder = processedOrder;
  }

  public double getUnProcessedOrder() {
    return unProcessedOrder;
  }

  public void setUnProcessedOrder(double unProcessedOrder) {
    this.unProcessedOrder = unProcessedOrder;
  }

  /**
   * Runs query 1 over the revenue window and reads rows of origin code and amount. It binds every
   * map entry by key, so it expects the five-entry map from generateRevenueQueryParameter, which
   * is what both entry points pass.
   */
  public void executeProcessRevenue(Connection conn,HashMap<Integer, String> queryParaMap)  throws SQLException
  {
    if(debugLevel > 0)
       cmonLog.debugLogAlways(className, "executeProcessRevenue", "", "", "method called.");

    String query = null;
    ResultSet resultSet = null;
    PreparedStatement pstmt = null;

    try{

      query = atgdbQuery.getQuery((byte) 1);   
      
      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "executeProcessRevenue", "", "", "Query is going to execute is: " +query);
      
      long startTime = System.currentTimeMillis();
      pstmt = conn.prepareStatement(query);
      // HashMap iteration order is unspecified, but each value goes to the index named by its key,
      // so the order of binding does not change the statement.
      Iterator iterEntry = queryParaMap.entrySet().iterator();
      Map.Entry pairs = null;

      // Every entry is bound at its key as the parameter index, so the query needs a placeholder
      // for each key in the map. A key past the last placeholder makes setString throw
      // SQLException.
      while(iterEntry.hasNext()) {

        pairs = (Map.Entry)iterEntry.next();
        pstmt.setString((Integer)pairs.getKey(), (String)pairs.getValue());
      }

      resultSet = pstmt.executeQuery();
      // set the query executed time for processRevenue
      double timeTakenByQuery = (System.currentTimeMillis() - startTime)/1000.0; 
      // The timing covers prepare, bind and execute, not reading the rows. Milliseconds are
      // converted to seconds, so 1234 ms is stored as 1.234.
      queryTimeMap.put("ProcessRevenue", timeTakenByQuery);

      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "executeProcessRevenue", "", "", "Time taken by Query ProcessRevenue is: "+timeTakenByQuery + " secs.");
      
      // Both are overwritten for each row; their final values only matter to the per-row debug
      // log.
      double revenue = 0;
      int orderOrigin = 0;

      // Column 1 must be an integer origin code and column 2 a numeric amount. Example: rows (0,
      // 100.5) and (4, 20) set webstoreAmount to 100.5 and mobileAmount to 20 and add 120.5 to
      // totalRevenue.
      while(resultSet.next())
      { 
       orderOrigin = resultSet.getInt(1);
       revenue = resultSet.getDouble(2);

       // Each origin's amount is replaced by this row, while totalRevenue keeps summing across
       // calls until clearCounters resets it. Rows for an undefined code change no
       // amount, though they are still logged at debug level 2.
       if(orderOrigin == WEBSTORE_ORIGIN){
         setWebstoreAmount(revenue);
         setTotalRevenue(getTotalRevenue() + getWebstoreAmount());
         cmonLog.debugLog(className, "executeProcessRevenue", "", "", "Webstore = "+ getWebstoreAmount());
       }

       else if(orderOrigin == CSC_ORIGIN){
         setCscAmount(revenue);
         setTotalRevenue(getTotalRevenue() + getCscAmount()); 
         cmonLog.debugLog(className, "executeProcessRevenue", "", "", "CSC amount = "+ getCscAmount()); 
       }

       else if(orderOrigin == KIOSK_ORIGIN){
         setKioskAmount(revenue);
         setTotalRevenue(getTotalRevenue() + getKioskAmount());
         cmonLog.debugLog(className, "executeProcessRevenue", "", "", "Kiosk amount = "+ getKioskAmount());
       }

       else if(orderOrigin == MOBILE_ORIGIN){
         setMobileAmount(revenue);
         setTotalRevenue(getTotalRevenue() + getMobileAmount());
         cmonLog.debugLog(className, "executeProcessRevenue", "", "", "Mobile amount = "+ getMobileAmount());
       }
       else if(orderOrigin == TABLET_ORIGIN){
         setTabletAmount(revenue);
         setTotalRevenue(getTotalRevenue() + getTabletAmount());
         cmonLog.debugLog(className, "executeProcessRevenue", "", "", "Tablet amount = "+ getTabletAmount());
       }
       else if(orderOrigin == IPHONE_ORIGIN)
       {
         setIphoneAmount(revenue);
         setTotalRevenue(getTotalRevenue() + getIphoneAmount());
         cmonLog.debugLog(className, "executeProcessRevenue", "", "", "Iphone amount = "+ getIphoneAmount());
       }
       else if(orderOrigin == IPAD_ORIGIN)
       {
         setIpadAmount(revenue);
         setTotalRevenue(getTotalRevenue() + getIpadAmount());
         cmonLog.debugLog(className, "executeProcessRevenue", "", "", "Ipad amount = "+ getIpadAmount());
       }
       else if(orderOrigin == ANDROID_ORIGIN)
       {
         setAndroidAmount(revenue);
         setTotalRevenue(getTotalRevenue() + getAndroidAmount());
         cmonLog.debugLog(className, "executeProcessRevenue", "", "", "Android amount = "+ getAndroidAmount());
       }
       else if(orderOrigin == ENDLESS_AISLE)
       {
         setEndLessAisle(revenue);
         setTotalRevenue(getTotalRevenue() + getEndLessAisle());
         cmonLog.debugLog(className, "executeProcessRevenue", "", "", "Endless Aisle amount = "+ getEndLessAisle());
       } 
      // Logged for every row, including rows whose origin matched no branch above, so this line
      // shows data that changed no counter.
      if(debugLevel > 1)
       cmonLog.debugLogAlways(className, "executeProcessRevenue", "", "", "Revenue after execute query-- Origin as : "+ orderOrigin +" Revenue as: " +revenue);
        
      }
     
      // The total reported here includes earlier runs unless clearCounters ran in between.
      if(debugLevel > 0)
         cmonLog.debugLogAlways(className, "executeProcessRevenue", "", "", "Total Revenue after execute query-- " + getTotalRevenue());
    }
    catch(SQLException sql_e)
    {
      // Logs the query text and vendor error code, then rethrows, so the entry point that called
      // this logs the same exception again with its SQL state.
      cmonLog.errorLog(className, "executeProcessRevenue", "", "", "Caught Exception for query: -- " +query+" -- Error code is : "+sql_e.getErrorCode());
      cmonLog.stackTraceLog(className, "executeProcessRevenue", "", "", "Caught Exception : ", sql_e);
      throw sql_e;
    }
    finally
    {
     // If preparing or executing failed, pstmt or resultSet is still null and closing it throws
     // here. This catch logs that, so the SQLException from the try still propagates. Closing the
     // statement also closes its result set under JDBC.
     try
     {
      pstmt.close();
      resultSet.close();
     }
     catch(Exception sql_e)
     {
       cmonLog.stackTraceLog(className, "executeProcessRevenue", "", "", "Caught Exception in closing Prepared stmt or ResultSet. ", sql_e);
     }
    }
  } //executeProcessRevenue

  /**
   * Runs query 2 on the report path and keeps only SUBMITTED rows, storing each origin's count in
   * totalSubmittedOrders. executeQuery runs channelAndStateOrder on the same query instead.
   */
  public void executeProcessSubmittedOrders(Connection connection, HashMap<Integer, String> queryParaMap) throws SQLException
  {
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "executeProcessSubmittedOrders", "", "", "method called.");

    String query = null;
    ResultSet resultSet = null;
    PreparedStatement pstmt = null;

    try{

      // Same query number as channelAndStateOrder, executeProcessData and processCompletedOrders;
      // the state and count come from columns 1 and 2, and origin from column 3 where it is read.
      query = atgdbQuery.getQuery((byte) 2);   

      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "executeProcessSubmittedOrders", "", "", "Query is going to execute is: " +query);

      long startTime = System.currentTimeMillis();
      pstmt = connection.prepareStatement(query);
      Iterator iterEntry = queryParaMap.entrySet().iterator();
      Map.Entry pairs = null;
      int key;

      // Only keys 1 and 2 are bound and any other entries are ignored, so this query takes exactly
      // the start and end bounds and accepts either parameter map.
      while(iterEntry.hasNext()) {

        pairs = (Map.Entry)iterEntry.next();
        key = (Integer)pairs.getKey();
        //only for start date and end date of query
        if(key == 1 || key == 2)
        pstmt.setString((Integer)pairs.getKey(), (String)pairs.getValue());
      }

      resultSet = pstmt.executeQuery();
      // set the query executed time
      double timeTakenByQuery = (System.currentTimeMillis() - startTime)/1000.0; 
      // This key is not one of those seeded in the constructor, so it appears in queryTimeMap only
      // after this method has run.
      queryTimeMap.put("SubmittedOrders", timeTakenByQuery);

      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "executeProcessSubmittedOrders", "", "", "Time taken by Query ProcessSubmittedOrder is: "+timeTakenByQuery + " secs.");

      double orders = 0;
      int orderOrigin = 0;
      String state = null;

      // Columns are read as 1 state text, 2 count as a double, 3 origin code as an integer.
      while(resultSet.next())
      { 
        state = resultSet.getString(1);
        orders = resultSet.getDouble(2);
        orderOrigin = resultSet.getInt(3);

        // Only SUBMITTED rows are used. The origin's map entry is replaced rather than added to,
        // but allSubmittedOrders keeps a running sum across calls.
        if((state.equals("SUBMITTED")) && (!(orderOrigin == NOT_USED)))
        {
          // put adds a key for an origin that was not seeded, such as code 1, rather than failing.
          // Example: two SUBMITTED rows for origin 0 with 4 and 6 leave the entry at 6 but add 10
          // to allSubmittedOrders.
          totalSubmittedOrders.put(orderOrigin, orders);
          setAllSubmittedOrders(getAllSubmittedOrders() + totalSubmittedOrders.get(orderOrigin));
          if(debugLevel > 1)
            cmonLog.debugLogAlways(className, "executeProcessSubmittedOrders", "", "", "Orders after execute query -- for state SUBMITTED and Origin as: "+ orderOrigin + " no. of order :  " +orders);
        }

      }

      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "executeProcessSubmittedOrders", "", "", "All Submiited Orders after execute query as: " + getAllSubmittedOrders());

    }
    catch(SQLException sql_e)
    {
      cmonLog.errorLog(className, "executeProcessSubmittedOrders", "", "", "Caught Exception for query: -- " +query+" -- Error code is : "+sql_e.getErrorCode());
      cmonLog.stackTraceLog(className, "executeProcessSubmittedOrders", "", "", "Caught Exception : ", sql_e);
      throw sql_e;
    }
    finally
    {
     // Same close pattern as executeProcessRevenue: a failure while closing is logged and
     // swallowed, so it never replaces the query's own outcome.
     try
     {
      pstmt.close();
      resultSet.close();
     }
     catch(Exception sql_e)
     {
       cmonLog.stackTraceLog(className, "executeProcessSubmittedOrders", "", "", "Caught Exception in closing Prepared stmt or ResultSet.", sql_e);
     }
    }
  }//executeProcessSubmittedOrders

  /**
   * Runs query 2 for executeQuery off the v3 path. Each row adds its count to its origin's
   * submitted total, to the completed total as well for NO_PENDING_ACTION, and to the counter for
   * its state. NOT_USED rows are skipped entirely.
   */
  public void channelAndStateOrder(Connection connection, HashMap<Integer, String> queryParaMap) throws SQLException
  {
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "channelAndStateOrder", "", "", "method called.");

    String query = null;
    ResultSet resultSet = null;
    PreparedStatement pstmt = null;

    try{

      query = atgdbQuery.getQuery((byte) 2);   

      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "channelAndStateOrder", "", "", "Query is going to execute is: " +query);

      long startTime = System.currentTimeMillis();
      pstmt = connection.prepareStatement(query);

      // This loop skips keys other than 1 and 2, unlike executeProcessRevenue, so the six-entry
      // map fits a query that has only two placeholders.
      Iterator iterEntry = queryParaMap.entrySet().iterator();
      Map.Entry pairs = null;
      int key;

      while(iterEntry.hasNext()) {

        pairs = (Map.Entry)iterEntry.next();
        key = (Integer)pairs.getKey();
        //only for start date and end date of query
        if(key == 1 || key == 2)
        pstmt.setString((Integer)pairs.getKey(), (String)pairs.getValue());
      }

      resultSet = pstmt.executeQuery();
      
      // set the query executed time
      double timeTakenByQuery = (System.currentTimeMillis() - startTime)/1000.0; 
      // ChannelAndStateOrders is not seeded in the constructor, so the key appears only after this
      // method has executed its query once.
      queryTimeMap.put("ChannelAndStateOrders", timeTakenByQuery);

      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "channelAndStateOrder", "", "", "Time taken by Query ORDERS_BASED_ON_CHANNEL_AND_STATE is: "+timeTakenByQuery + " secs.");

      double orders = 0;
      int orderOrigin = 0;
      String state = null;

      while(resultSet.next())
      { 
        state = resultSet.getString(1);
        orders = resultSet.getDouble(2);
        orderOrigin = resultSet.getInt(3);

        // Logged for every row before the NOT_USED check, so skipped rows still show up in the
        // debug log.
        cmonLog.debugLog(className, "channelAndStateOrder", "", "", "State = " +state+", order = " +orders+", Channel = " +orderOrigin);

        // Skipping here means a NOT_USED row changes neither the per-origin maps nor any state
        // counter, nor allSubmittedOrders.
        if(orderOrigin == NOT_USED)
        {
          continue;
        }

        // The stored value is unboxed before the row is added, so the origin must already have an
        // entry in totalSubmittedOrders. For NO_PENDING_ACTION rows it also needs one in
        // totalCompletedOrders.
        if(orderOrigin == WEBSTORE_ORIGIN)
        {
          // Example: origin 0 seeded at 0, with rows SUBMITTED 5 and NO_PENDING_ACTION 3, ends
          // with 8 submitted and 3 completed for that origin.
          totalSubmittedOrders.put(orderOrigin, (totalSubmittedOrders.get(orderOrigin)+ orders));
          if(state.equals("NO_PENDING_ACTION"))
            totalCompletedOrders.put(orderOrigin, (totalCompletedOrders.get(orderOrigin)+ orders));

        }
        else if(orderOrigin == CSC_ORIGIN)
        {
          totalSubmittedOrders.put(orderOrigin, (totalSubmittedOrders.get(orderOrigin)+ orders));
          if(state.equals("NO_PENDING_ACTION"))
            totalCompletedOrders.put(orderOrigin, (totalCompletedOrders.get(orderOrigin)+ orders));

        }
        else if(orderOrigin == KIOSK_ORIGIN)
        {
          totalSubmittedOrders.put(orderOrigin, (totalSubmittedOrders.get(orderOrigin)+ orders));
          if(state.equals("NO_PENDING_ACTION"))
            totalCompletedOrders.put(orderOrigin, (totalCompletedOrders.get(orderOrigin)+ orders));

        }
        else if(orderOrigin == MOBILE_ORIGIN)
        {
          totalSubmittedOrders.put(orderOrigin, (totalSubmittedOrders.get(orderOrigin)+ orders));
          if(state.equals("NO_PENDING_ACTION"))
            totalCompletedOrders.put(orderOrigin, (totalCompletedOrders.get(orderOrigin)+ orders));
 
        }
        else if(orderOrigin == TABLET_ORIGIN)
        {
          totalSubmittedOrders.put(orderOrigin, (totalSubmittedOrders.get(orderOrigin)+ orders));
          if(state.equals("NO_PENDING_ACTION"))
            totalCompletedOrders.put(orderOrigin, (totalCompletedOrders.get(orderOrigin)+ orders));

        }
        else if(orderOrigin == IPHONE_ORIGIN)
        {
          totalSubmittedOrders.put(orderOrigin, (totalSubmittedOrders.get(orderOrigin)+ orders));
          if(state.equals("NO_PENDING_ACTION"))
            totalCompletedOrders.put(orderOrigin, (totalCompletedOrders.get(orderOrigin)+ orders));

        }
        else if(orderOrigin == ANDROID_ORIGIN)
        {
          // The chain has no IPAD_ORIGIN branch, so origin 7 rows, like any code not listed,
          // change no per-origin entry and reach only the state counters below.
          totalSubmittedOrders.put(orderOrigin, (totalSubmittedOrders.get(orderOrigin)+ orders));
          if(state.equals("NO_PENDING_ACTION"))
            totalCompletedOrders.put(orderOrigin, (totalCompletedOrders.get(orderOrigin)+ orders));
        }
        else if(orderOrigin == ENDLESS_AISLE)
        {
          totalSubmittedOrders.put(orderOrigin, (totalSubmittedOrders.get(orderOrigin)+ orders));
          if(state.equals("NO_PENDING_ACTION"))
            totalCompletedOrders.put(orderOrigin, (totalCompletedOrders.get(orderOrigin)+ orders));
        }

        // Every state except FAILED, CANCELLED and REJECTED counts toward allSubmittedOrders, and
        // NO_PENDING_ACTION also counts as completed. States are compared case-sensitively, and
        // unrecognized ones go into otherOrder. Example: rows SUBMITTED 5, FAILED 2 and
        // NO_PENDING_ACTION 3 add 8 to allSubmittedOrders and 3 to allCompletedOrders.
        if(state.equals("SUBMITTED")) 
        {
          // Here submittedOrder grows with every SUBMITTED row across origins and calls, whereas
          // executeProcessData sets it to a single row's count.
          setSubmittedOrder(getSubmittedOrder() + orders);
          setAllSubmittedOrders(getAllSubmittedOrders() + orders);
          cmonLog.debugLog(className, "channelAndStateOrder", "", "", "Submitted order = " +getSubmittedOrder() + ", Total submitted order = " +getAllSubmittedOrders());
        }
        else if(state.equals("INCOMPLETE"))
        {
          setIncompleteOrder(getIncompleteOrder() + orders);
          setAllSubmittedOrders(getAllSubmittedOrders() + orders);
          cmonLog.debugLog(className, "channelAndStateOrder", "", "", "Incomplete order = " +getIncompleteOrder() + ", Total submitted order = " +getAllSubmittedOrders());
        }
        else if(state.equals("PENDING_SUBMISSION"))
        {
          setPendingSubmissionOrder(getPendingSubmissionOrder() + orders);
          setAllSubmittedOrders(getAllSubmittedOrders() + orders);
          cmonLog.debugLog(className, "channelAndStateOrder", "", "", "Pending submission = " +getPendingSubmissionOrder() + ", Total submitted order = " +getAllSubmittedOrders());
        }
        else if(state.equals("PENDING_FRAUD_CHECK"))
        {
          setPendingFraudCheckOrder(getPendingFraudCheckOrder() + orders);
          setAllSubmittedOrders(getAllSubmittedOrders() + orders);
          cmonLog.debugLog(className, "channelAndStateOrder", "", "", "Pending fraud check = " +getPendingFraudCheckOrder() + ", Total submitted order = " +getAllSubmittedOrders());
        }
        else if(state.equals("PROCESSING"))
        {
          setProcessingOrder(getProcessingOrder() + orders);
          setAllSubmittedOrders(getAllSubmittedOrders() + orders);
          cmonLog.debugLog(className, "channelAndStateOrder", "", "", "Processing order = " +getProcessingOrder() + ", Total submitted order = " +getAllSubmittedOrders());
        }
        else if(state.equals("NO_PENDING_ACTION"))
        {
          setNoPendingActionOrder(getNoPendingActionOrder() + orders); 
          setAllSubmittedOrders(getAllSubmittedOrders() + orders);
          // The only state that counts as completed, matching the per-origin NO_PENDING_ACTION
          // update in the chain above.
          setAllCompletedOrders(getAllCompletedOrders() + orders);
          cmonLog.debugLog(className, "channelAndStateOrder", "", "", "No pending action order = " +getNoPendingActionOrder() + ", Total submitted order = " +getAllSubmittedOrders() + ", Completed order = " +getAllCompletedOrders());
        }
        else if(state.equals("PENDING_PROCESSING"))
        {
          setPendingProcessingOrder(getPendingProcessingOrder() + orders);
          setAllSubmittedOrders(getAllSubmittedOrders() + orders);
          cmonLog.debugLog(className, "channelAndStateOrder", "", "", "Pending processing order = " +getPendingProcessingOrder() + ", Total submitted order = " +getAllSubmittedOrders());
        }
        else if(state.equals("FAILED"))
        {
          setFailedOrder(getFailedOrder() + orders);
          cmonLog.debugLog(className, "channelAndStateOrder", "", "", "Failed order = " +getFailedOrder());
        }
        else if(state.equals("BLOCKED"))
        {
          setBlockedOrder(getBlockedOrder() + orders);
          setAllSubmittedOrders(getAllSubmittedOrders() + orders);
          cmonLog.debugLog(className, "channelAndStateOrder", "", "", "Blocked order = " +getBlockedOrder() + ", Total submitted order = " +getAllSubmittedOrders());
        }
        else if(state.equals("CANCELLED"))
        {
          setCancelledOrder(getCancelledOrder() + orders);
          cmonLog.debugLog(className, "channelAndStateOrder", "", "", "Cancelled order = " +getCancelledOrder());
        }
        else if(state.equals("REJECTED"))
        {
          setRejectedOrder(getRejectedOrder() + orders);
          cmonLog.debugLog(className, "channelAndStateOrder", "", "", "Rejected order = " +getRejectedOrder());
        }
        else if(state.equals("IN_FULFILLMENT"))
        {
          setInFulfilmentOrder(getInFulfilmentOrder() + orders);
          setAllSubmittedOrders(getAllSubmittedOrders() + orders);
          cmonLog.debugLog(className, "channelAndStateOrder", "", "", "In fulfilment order = " +getInFulfilmentOrder() + ", Total submitted order = " +getAllSubmittedOrders());
        }
        else if(state.equals("FAILED_APPROVAL"))
        {
          setFailedApprovalorder(getFailedApprovalorder() + orders); 
          setAllSubmittedOrders(getAllSubmittedOrders() + orders);
          cmonLog.debugLog(className, "channelAndStateOrder", "", "", "Failed approval order = " +getFailedApprovalorder() + ", Total submitted order = " +getAllSubmittedOrders());
        }
        else if(state.equals("PENDING_TAX_CALCULATION"))
        {
          // PENDING_TAX_CALCULATION gets its own counter only in this method; in
          // executeProcessData the same state falls into otherOrder.
          setPendingTaxCalculation(getPendingTaxCalculation() + orders);
          setAllSubmittedOrders(getAllSubmittedOrders() + orders);
          cmonLog.debugLog(className, "channelAndStateOrder", "", "", "Pending tax calculation order = " +getPendingTaxCalculation() + ", Total submitted order = " +getAllSubmittedOrders());
        }
        else
        {
          // An unrecognized state, including one that differs only in case from a named state,
          // lands here and still counts toward allSubmittedOrders.
          setOtherOrder(orders + getOtherOrder());
          setAllSubmittedOrders(getAllSubmittedOrders() + orders);
          cmonLog.debugLog(className, "channelAndStateOrder", "", "", "Other order = " +getOtherOrder() + ", Total submitted order = " +getAllSubmittedOrders());
        }

      }

      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "channelAndStateOrder", "", "", "All Submiited Orders after execute query as: " + getAllSubmittedOrders());

    }
    catch(SQLException sql_e)
    {
      cmonLog.errorLog(className, "channelAndStateOrder", "", "", "Caught Exception for query: -- " +query+" -- Error code is : "+sql_e.getErrorCode());
      cmonLog.stackTraceLog(className, "channelAndStateOrder", "", "", "Caught Exception : ", sql_e);
      throw sql_e;
    }
    finally
    {
     try
     {
      pstmt.close();
      resultSet.close();
     }
     catch(Exception sql_e)
     {
       cmonLog.stackTraceLog(className, "channelAndStateOrder", "", "", "Caught Exception in closing Prepared stmt or ResultSet.", sql_e);
     }
    }
  }//channelAndStateOrder

  /**
   * Runs query 3 on the v3 path, reading state, count and origin columns. Rows whose state is
   * null, ERROR or PROCESSED add to allSubmittedOrders, and every row that is not NOT_USED adds
   * its count to its channel field.
   */
  public void cartDbChannelAndTotalOrder(Connection connection, HashMap<Integer, String> queryParaMap) throws SQLException
  {
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "cartDbChannelAndTotalOrder", "", "", "method called.");

    String query = null;
    ResultSet resultSet = null;
    PreparedStatement pstmt = null;

    try{

      query = atgdbQuery.getQuery((byte) 3);

      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "cartDbChannelAndTotalOrder", "", "", "Query is going to execute is: " +query);

      long startTime = System.currentTimeMillis();
      pstmt = connection.prepareStatement(query);

      Iterator iterEntry = queryParaMap.entrySet().iterator();
      Map.Entry pairs = null;
      int key;

      while(iterEntry.hasNext()) {

        pairs = (Map.Entry)iterEntry.next();
        key = (Integer)pairs.getKey();
        //only for start date and end date of query
        if(key == 1 || key == 2)
        pstmt.setString((Integer)pairs.getKey(), (String)pairs.getValue());
      }

      resultSet = pstmt.executeQuery();

      // set the query executed time
      double timeTakenByQuery = (System.currentTimeMillis() - startTime)/1000.0;
      queryTimeMap.put("CartDbChannelAndTotalOrder", timeTakenByQuery);

      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "cartDbChannelAndTotalOrder", "", "", "Time taken by Query CART_DB_CHANNEL_AND_TOTAL_ORDER is: "+timeTakenByQuery + " secs.");

      double orders = 0;
      int orderOrigin = 0;
      String state = null;

      while(resultSet.next())
      {
        state = resultSet.getString(1);
        orders = resultSet.getDouble(2);
        orderOrigin = resultSet.getInt(3);

        cmonLog.debugLog(className, "cartDbChannelAndTotalOrder", "", "", "State = " +state+", order = " +orders+", Channel = " +orderOrigin);

        if(orderOrigin == NOT_USED)
        {
          continue;
        }
        // Only null, ERROR and PROCESSED states count toward allSubmittedOrders, matched ignoring
        // case. Rows with any other state are still added to their channel below.
        if(state == null)
        {
          // state is tested for null first so that equalsIgnoreCase is never called on a null
          // reference; a null state counts the same as ERROR or PROCESSED.
          setAllSubmittedOrders(getAllSubmittedOrders() + orders);
          cmonLog.debugLog(className, "cartDbChannelAndTotalOrder", "", "", "State = " +state+", Total orders = " +getAllSubmittedOrders());
        }
        else if(state.equalsIgnoreCase("ERROR"))
        {
          setAllSubmittedOrders(getAllSubmittedOrders() + orders);
          cmonLog.debugLog(className, "cartDbChannelAndTotalOrder", "", "", "State = " +state+", Total orders = " +getAllSubmittedOrders());
        }
        else if(state.equalsIgnoreCase("PROCESSED"))
        {
          setAllSubmittedOrders(getAllSubmittedOrders() + orders);
         cmonLog.debugLog(className, "cartDbChannelAndTotalOrder", "", "", "State = " +state+", Total orders = " +getAllSubmittedOrders());
        }

        // In this method the channel fields receive order counts, not revenue. They are added to
        // rather than replaced, so they keep growing until reset.
        if(orderOrigin == WEBSTORE_ORIGIN)
        {
          // Example: webstore rows of 3 and 4 orders in any states raise webstoreAmount by 7, even
          // when only some of those states count toward allSubmittedOrders.
          setWebstoreAmount(getWebstoreAmount() + orders);
          cmonLog.debugLog(className, "cartDbChannelAndTotalOrder", "", "", "Webstore order = " +getWebstoreAmount());
        }
        else if(orderOrigin == CSC_ORIGIN)
        {
          setCscAmount(getCscAmount() + orders);
          cmonLog.debugLog(className, "cartDbChannelAndTotalOrder", "", "", "CSC order = " +getCscAmount());
        }
        else if(orderOrigin == KIOSK_ORIGIN)
        {
          setKioskAmount(getKioskAmount() + orders);
          cmonLog.debugLog(className, "cartDbChannelAndTotalOrder", "", "", "Kiosk order = " +getKioskAmount());
        }
        else if(orderOrigin == MOBILE_ORIGIN)
        {
          setMobileAmount(getMobileAmount() + orders);
          cmonLog.debugLog(className, "cartDbChannelAndTotalOrder", "", "", "Mobile order = " +getMobileAmount());
        }
        else if(orderOrigin == TABLET_ORIGIN)
        {
          setTabletAmount(getTabletAmount() + orders);
          cmonLog.debugLog(className, "cartDbChannelAndTotalOrder", "", "", "Tablet order = " +getTabletAmount());
        }
        else if(orderOrigin == IPHONE_ORIGIN)
        {
          setIphoneAmount(getIphoneAmount() + orders);
          cmonLog.debugLog(className, "cartDbChannelAndTotalOrder", "", "", "Iphone order = " +getIphoneAmount());
        }
        else if(orderOrigin == IPAD_ORIGIN)
        {
          // Unlike channelAndStateOrder, this chain includes an IPAD_ORIGIN branch, so iPad rows
          // reach their channel field.
          setIpadAmount(getIpadAmount() + orders);
          cmonLog.debugLog(className, "cartDbChannelAndTotalOrder", "", "", "Ipad order = " +getIpadAmount());
        }
        else if(orderOrigin == ANDROID_ORIGIN)
        {
          setAndroidAmount(getAndroidAmount() + orders);
          cmonLog.debugLog(className, "cartDbChannelAndTotalOrder", "", "", "Android order = " +getAndroidAmount());
        }
        else if(orderOrigin == ENDLESS_AISLE)
        {
          setEndLessAisle(getEndLessAisle() + orders);
          cmonLog.debugLog(className, "cartDbChannelAndTotalOrder","","","Endless aisle order = "+getEndLessAisle());
        }
      }

      // Written through debugLogAlways without a debugLevel check, unlike the matching summary
      // lines in the other methods.
      cmonLog.debugLogAlways(className, "cartDbChannelAndTotalOrder", "", "", "Total Orders after execute query as: " + getAllSubmittedOrders());
    }
    catch(SQLException sql_e)
    {
      cmonLog.errorLog(className, "cartDbChannelAndTotalOrder", "", "", "Caught Exception for query: -- " +query+" -- Error code is : "+sql_e.getErrorCode());
      cmonLog.stackTraceLog(className, "cartDbChannelAndTotalOrder", "", "", "Caught Exception : ", sql_e);
      throw sql_e;
    }
    finally
    {
     try
     {
      pstmt.close();
      resultSet.close();
     }
     catch(Exception sql_e)
     {
       cmonLog.stackTraceLog(className, "cartDbChannelAndTotalOrder", "", "", "Caught Exception in closing Prepared stmt or ResultSet.", sql_e);
     }
    }
  }//cartDbChannelAndTotalOrder

  /**
   * Runs query 4 on the v3 path and splits rows by state into unProcessedOrder, error and
   * processedOrder. Apart from skipping NOT_USED, it ignores origin. Example: rows null 2, ERROR
   * 1, PROCESSED 5 and PENDING 4 add 2, 1 and 5, and the PENDING row changes nothing.
   */
  public void cartDbStatusOrder(Connection connection, HashMap<Integer, String> queryParaMap) throws SQLException
  {
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "cartDbStatusOrder", "", "", "method called.");

    String query = null;
    ResultSet resultSet = null;
    PreparedStatement pstmt = null;

    try{

      query = atgdbQuery.getQuery((byte) 4);

      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "cartDbStatusOrder", "", "", "Query is going to execute is: " +query);

      long startTime = System.currentTimeMillis();
      pstmt = connection.prepareStatement(query);

      Iterator iterEntry = queryParaMap.entrySet().iterator();
      Map.Entry pairs = null;
      int key;

      while(iterEntry.hasNext()) {

        pairs = (Map.Entry)iterEntry.next();
        key = (Integer)pairs.getKey();
        //only for start date and end date of query
        if(key == 1 || key == 2)
        pstmt.setString((Integer)pairs.getKey(), (String)pairs.getValue());
      }

      resultSet = pstmt.executeQuery();

      // set the query executed time
      double timeTakenByQuery = (System.currentTimeMillis() - startTime)/1000.0;
      queryTimeMap.put("CartDbStatusOrder", timeTakenByQuery);

      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "cartDbStatusOrder", "", "", "Time taken by Query CART_DB_STATUS_ORDER is: "+timeTakenByQuery + " secs.");

      double orders = 0;
      int orderOrigin = 0;
      String state = null;

      while(resultSet.next())
      {
        state = resultSet.getString(1);
        orders = resultSet.getDouble(2);
        // The origin is read only to log it and to skip NOT_USED rows; no per-channel field
        // changes here.
        orderOrigin = resultSet.getInt(3);

        cmonLog.debugLog(className, "cartDbStatusOrder", "", "", "State = " +state+", order = " +orders+", Channel = " +orderOrigin);

        if(orderOrigin == NOT_USED)
        {
          continue;
        }
        // A null state counts as unprocessed. States other than null, ERROR and PROCESSED change
        // no counter.
        if(state == null)
        {
          // The null check runs first so equalsIgnoreCase below never sees null.
          setUnProcessedOrder(getUnProcessedOrder() + orders);
          cmonLog.debugLog(className, "cartDbStatusOrder", "", "", "Unprocessed order = " +getUnProcessedOrder());
        }
        else if(state.equalsIgnoreCase("ERROR"))
        {
          setError(getError() + orders);
          cmonLog.debugLog(className, "cartDbStatusOrder", "", "", "Error = " +getError());
        }
        else if(state.equalsIgnoreCase("PROCESSED"))
        {
          setProcessedOrder(getProcessedOrder() + orders);
         cmonLog.debugLog(className, "cartDbStatusOrder", "", "", "Processed order = " +getProcessedOrder());
        }
      }
    }
    catch(SQLException sql_e)
    {
      cmonLog.errorLog(className, "cartDbStatusOrder", "", "", "Caught Exception for query: -- " +query+" -- Error code is : "+sql_e.getErrorCode());
      cmonLog.stackTraceLog(className, "cartDbStatusOrder", "", "", "Caught Exception : ", sql_e);
      throw sql_e;
    }
    finally
    {
     try
     {
      pstmt.close();
      resultSet.close();
     }
     catch(Exception sql_e)
     {
       cmonLog.stackTraceLog(className, "cartDbStatusOrder", "", "", "Caught Exception in closing Prepared stmt or ResultSet.", sql_e);
     }
    }
  }//cartDbStatusOrder


  /**
   * Runs query 2 and sets one state counter per row, reading only the state and count columns. It
   * binds every map entry, so with the six-entry map from generateQueryParameter the query needs
   * placeholders 1 to 6.
   */
  public void executeProcessData(Connection conn,HashMap<Integer, String> queryParaMap)  throws SQLException
  {
    //to count no of order against each state
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "executeProcessData", "", "", "method called.");

    String query = null;
    ResultSet resultSet = null;
    PreparedStatement pstmt = null;

    try{

      query = atgdbQuery.getQuery((byte) 2);
      
      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "executeProcessData", "", "", "Query is going to execute is: " +query);
      
      long startTime = System.currentTimeMillis();
      pstmt = conn.prepareStatement(query);
      Iterator iterEntry = queryParaMap.entrySet().iterator();
      Map.Entry pairs = null;

      while(iterEntry.hasNext()) {

        pairs = (Map.Entry)iterEntry.next();
        pstmt.setString((Integer)pairs.getKey(), (String)pairs.getValue());
      }

      resultSet = pstmt.executeQuery();
      // set the query executed time
      double timeTakenByQuery = (System.currentTimeMillis() - startTime)/1000.0; 
      // Stored under ProcessAllOrders, one of the keys seeded in the constructor, so the key
      // exists before this runs.
      queryTimeMap.put("ProcessAllOrders", timeTakenByQuery);
      
      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "executeProcessRevenue", "", "", "Time taken by Query ProcessData is: "+timeTakenByQuery + " secs.");
      
      double orders = 0;
      String state = null;
      while(resultSet.next())
      { 
       // Example: rows SUBMITTED 5, FAILED 2, X 1 and Y 4 raise totalOrder by 4, set
       // submittedOrder to 5 and failedOrder to 2, and raise otherOrder by 5.
       state = resultSet.getString(1);
       orders = resultSet.getDouble(2);
       // totalOrder counts result rows, one per state returned, not the number of orders in them.
       setTotalOrder(getTotalOrder() + 1);

       // Each named state's counter is replaced by this row's count, compared case-sensitively.
       // Only unrecognized states accumulate, into otherOrder, across rows and calls.
       if(state.equals("SUBMITTED"))
         setSubmittedOrder(orders);
       else if(state.equals("INCOMPLETE")){
         setIncompleteOrder(orders);
       }
       else if(state.equals("PENDING_SUBMISSION")){
         setPendingSubmissionOrder(orders);
       }
       else if(state.equals("PENDING_FRAUD_CHECK")){
         setPendingFraudCheckOrder(orders);
       }
       else if(state.equals("PROCESSING"))
         setProcessingOrder(orders);
       else if(state.equals("NO_PENDING_ACTION")){
         setNoPendingActionOrder(orders);   
       }
       else if(state.equals("PENDING_PROCESSING")){
         setPendingProcessingOrder(orders); 
       }
       else if(state.equals("FAILED"))
         setFailedOrder(orders); 
       else if(state.equals("BLOCKED"))
         setBlockedOrder(orders);
       else if(state.equals("CANCELLED"))
         setCancelledOrder(orders); 
       else if(state.equals("REJECTED"))
         setRejectedOrder(orders);
       else if(state.equals("IN_FULFILLMENT"))
         setInFulfilmentOrder(orders);
       else if(state.equals("FAILED_APPROVAL"))
         setFailedApprovalorder(orders);
       else
         setOtherOrder(orders + getOtherOrder()); 
     
       if(debugLevel > 1)
         cmonLog.debugLogAlways(className, "executeProcessData", "", "", "Result after execute query : -- state as : " + state + " Orders are : " + orders);
      }
    }
    catch(SQLException sql_e)
    {
      cmonLog.errorLog(className, "executeProcessData", "", "", "Caught Exception for query: -- " +query+" -- Error code is : "+sql_e.getErrorCode());
      cmonLog.stackTraceLog(className, "executeProcessData", "", "", "Caught Exception : ", sql_e);
      throw sql_e;
    }
    finally
    {
     try
     {
      pstmt.close();
      resultSet.close();
     }
     catch(Exception sql_e)
     {
       cmonLog.stackTraceLog(className, "executeProcessData", "", "", "Caught Exception in closing Prepared stmt or ResultSet.", sql_e);
     }
    }
  }//executeProcessData 

  /**
   * Runs query 2, binding every map entry, and keeps only NO_PENDING_ACTION rows, storing each
   * origin's count in totalCompletedOrders and adding it to allCompletedOrders.
   */
  public void processCompletedOrders(Connection connection, HashMap<Integer, String> queryParaMap) throws SQLException
  {
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "processCompletedOrders", "", "", "method called.");

    String query = null;
    ResultSet resultSet = null;
    PreparedStatement pstmt = null;

    try{

      query = atgdbQuery.getQuery((byte) 2);   

      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "processCompletedOrders", "", "", "Query is going to execute is: " +query);

      long startTime = System.currentTimeMillis();
      pstmt = connection.prepareStatement(query);
      Iterator iterEntry = queryParaMap.entrySet().iterator();
      Map.Entry pairs = null;

      while(iterEntry.hasNext()) {

        pairs = (Map.Entry)iterEntry.next();
        pstmt.setString((Integer)pairs.getKey(), (String)pairs.getValue());
      }

      resultSet = pstmt.executeQuery();
      // set the query executed time
      double timeTakenByQuery = (System.currentTimeMillis() - startTime)/1000.0; 
      // CompletedOrders is not seeded in the constructor, so it appears in queryTimeMap only once
      // this method has run.
      queryTimeMap.put("CompletedOrders", timeTakenByQuery);

      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "processCompletedOrders", "", "", "Time taken by Query CompletedOrders is: "+timeTakenByQuery + " secs.");

      double orders = 0;
      int orderOrigin = 0;
      String state = null;

      while(resultSet.next())
      { 
        state = resultSet.getString(1);
        orders = resultSet.getDouble(2);
        orderOrigin = resultSet.getInt(3);

        if(orderOrigin == NOT_USED)
          continue;

        // Only NO_PENDING_ACTION rows are used. The origin's entry is replaced, while
        // allCompletedOrders keeps summing across calls.
        if(state.equals("NO_PENDING_ACTION")) 
        {
          // put creates the IPAD_ORIGIN entry that seedOrderCounts leaves out the first time such
          // a row arrives. Example: origin 2 rows of 3 and 4 leave the entry at 4 and add 7 to
          // allCompletedOrders.
          totalCompletedOrders.put(orderOrigin, orders);
          setAllCompletedOrders(getAllCompletedOrders() + totalCompletedOrders.get(orderOrigin));
          if(debugLevel > 1)
            cmonLog.debugLogAlways(className, "processCompletedOrders", "", "", "Completed Orders after execute query : --: " + orders +" for state NO_PENDING_ACTION. origin as : " + orderOrigin);
        }

      }

      if(debugLevel > 0)
          cmonLog.debugLogAlways(className, "processCompletedOrders", "", "", "All Completed Orders after execute query  --: " + getAllCompletedOrders() +" for state NO_PENDING_ACTION.");

    }
    catch(SQLException sql_e)
    {
      cmonLog.errorLog(className, "processCompletedOrders", "", "", "Caught Exception for query: -- " +query+" -- Error code is : "+sql_e.getErrorCode());
      cmonLog.stackTraceLog(className, "processCompletedOrders", "", "", "Caught Exception : ", sql_e);
      throw sql_e;
    }
    finally
    {
     try
     {
      pstmt.close();
      resultSet.close();
     }
     catch(Exception sql_e)
     {
       cmonLog.stackTraceLog(className, "processCompletedOrders", "", "", "Caught Exception in closing Prepared stmt or ResultSet.", sql_e);
     }
    }
  }// end processCompletedOrders

  /**
   * Runs query 5 and averages column 1 over all returned rows into avgCartSize; the value survives
   * clearCounters.
   */
  public void currentCartSize(Connection connection, HashMap<Integer, String> queryParaMap) throws SQLException
  {
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "currentCartSize", "", "", "method called.");

    String query = null;
    ResultSet resultSet = null;
    PreparedStatement pstmt = null;

    try{

      query = atgdbQuery.getQuery((byte) 5);   

      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "currentCartSize", "", "", "Query is going to execute is: " +query);

      long startTime = System.currentTimeMillis();
      pstmt = connection.prepareStatement(query);
      // Only keys 1 and 2 are looked up, so either parameter map works here.
      pstmt.setString(1, queryParaMap.get(1));
      pstmt.setString(2, queryParaMap.get(2));
      
      resultSet = pstmt.executeQuery();
      // set the query executed time
      double timeTakenByQuery = (System.currentTimeMillis() - startTime)/1000.0; 
      queryTimeMap.put("CartSize", timeTakenByQuery);

      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "currentCartSize", "", "", "Time taken by Query cart size is: "+timeTakenByQuery + " secs.");

      double cartSize = 0;
      double totalCart = 0;
      while(resultSet.next())
      { 
        // Column 1 is summed as a double and each row adds one to the count, so every row weighs
        // equally in the average regardless of its size.
        cartSize = cartSize + resultSet.getDouble(1);
        totalCart = totalCart + 1;
      }

      // Written through debugLogAlways without a debugLevel check.
      cmonLog.debugLogAlways(className,"currentCartSize","", "","Cart Size after execute query: "+cartSize+", Total cart = "+totalCart);
      
      // The average is the sum of the per-row values divided by the row count; for example, rows
      // 2, 4 and 9 give 15 / 3 = 5. With no rows the previous average is kept.
      if(totalCart != 0)
        setAvgCartSize((cartSize)/(totalCart));
      
      cmonLog.debugLog(className, "currentCartSize", "", "", "Average cart size = "+getAvgCartSize()); 
    }
    catch(SQLException sql_e)
    {
      cmonLog.errorLog(className, "currentCartSize", "", "", "Caught Exception for query: -- " +query+" -- Error code is : "+sql_e.getErrorCode());
      cmonLog.stackTraceLog(className, "currentCartSize", "", "", "Caught Exception : ", sql_e);
      throw sql_e;
    }
    finally
    {
     try
     {
      pstmt.close();
      resultSet.close();
     }
     catch(Exception sql_e)
     {
       cmonLog.stackTraceLog(className, "currentCartSize", "", "", "Caught Exception in closing Prepared stmt or ResultSet.", sql_e);
     }
    }
  }//End of currentCartSize

  /**
   * Builds the six-entry parameter map for the non-revenue queries: window bounds at keys 1 and 2
   * and fixed state strings at 3 to 6. Each v2 or v3 call advances prevTime, so a second call
   * within one sample would get only the time between the two calls. Returns null if anything
   * throws.
   */
  private HashMap<Integer, String>  generateQueryParameter()
  {
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "generateQueryParameter", "", "", "method called.");

    try
    {
      SimpleDateFormat sdf1 = null;
      HashMap<Integer, String> tmpQueryParaMap = new HashMap<Integer, String>();
      // conf and configuration refer to the same object; the method reads through both names.
      DBConfiguration conf = configuration;

      // mysql gets a 24-hour pattern. Every other database type gets a 12-hour pattern, where only
      // the AM/PM marker tells morning and evening apart.
      if(conf.getDbType().equals("mysql"))
        sdf1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
      else
        sdf1 = new SimpleDateFormat("dd-MMM-yyyy hh.mm.ss.SSS aaa");

      String queryStartDateTime = "";
      String queryEndDateTime = "";

      // A null version falls through to the else branch, which depends on one of the setters
      // having run.
      if(configuration.getVersion() != null && (configuration.getVersion().equals("v2") ||
                                      configuration.getVersion().equals("v3")))
      {
        // The first call opens a window one interval long that ends delay milliseconds ago. Later
        // calls start where the previous window ended, so consecutive samples cover contiguous,
        // non-overlapping time. Example: with interval 60000 and delay 5000, a first call at
        // 1000000 gives 935000 to 995000, and a call at 1061000 then gives 995000 to 1056000.
        if(isQueryFirstTime)
        {
          // The clock is read once, so on the first call start and end are exactly interval apart.
          // prevTime briefly holds the window start here, only to format it, before the end
          // replaces it below.
          long currentTime = System.currentTimeMillis();
          prevTime = (currentTime - interval) - conf.getDelay();
          long endTime = currentTime - conf.getDelay();

          queryStartDateTime = sdf1.format(new Date(prevTime));
          queryEndDateTime = sdf1.format(new Date(endTime));
          // The end is stored as the next start so that no time is lost between samples. A longer
          // gap between calls makes the next window wider.
          prevTime = endTime;
          isQueryFirstTime = false;
          cmonLog.debugLog(className, "generateQueryParameter", "", "", "For first sample, Start date = " +queryStartDateTime+", end date = " +queryEndDateTime);
        }
        else
        {
          queryStartDateTime = sdf1.format(new Date(prevTime));
          // The end lags the current clock by delay, and the start is the end that the previous
          // call stored, so windows keep joining even if delay changes between calls.
          long endTime = System.currentTimeMillis() - conf.getDelay();
          queryEndDateTime = sdf1.format(new Date(endTime));
          prevTime = endTime;
        }
      }
      else
      {
        // For versions other than v2 and v3, the window comes from the quoted strings set by
        // setQueryStartAndEndTime or setReportQueryStartAndEndTime, taking the text between the
        // first and last single quote. If a string has no quotes, or neither setter has run, this
        // throws; the catch below logs it and the method returns null.
        queryStartDateTime = todayStartDate.substring(todayStartDate.indexOf("'") + 1, todayStartDate.lastIndexOf("'")).trim();
        queryEndDateTime = this.queryEndDateTime.substring(this.queryEndDateTime.indexOf("'") + 1, this.queryEndDateTime.lastIndexOf("'")).trim();
	
      }

      // Both bounds always get ":000000" appended, whichever branch produced them, so the query
      // text has to accept that suffix.
      queryStartDateTime = queryStartDateTime.concat(":000000");
      queryEndDateTime = queryEndDateTime.concat(":000000");

      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "generateQueryParameter", "", "", "Query start date time: - "+queryStartDateTime+ " , Query end Date time: - "+queryEndDateTime);

      // put parameter for the query.
      tmpQueryParaMap.put(1, queryStartDateTime);
      tmpQueryParaMap.put(2, queryEndDateTime);
      // Keys are 1-based JDBC parameter indices. Keys 1 and 2 are the window bounds that every
      // query uses. Keys 3 to 6 are only used by the methods that bind every entry in the map.
      tmpQueryParaMap.put(3, "FAILED_APPROVAL");
      tmpQueryParaMap.put(4, "N");
      tmpQueryParaMap.put(5, "CANCELLED");
      tmpQueryParaMap.put(6, "REMOVED");

      // A new map is built on every call, so changes a caller makes to it do not carry into later
      // windows.
      return tmpQueryParaMap;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "generateQueryParameter", "", "", "Exception is parsing the date time", e);
      return null;
    }
  }

  /**
   * Builds the five-entry revenue map the same way as generateQueryParameter, with CANCELLED,
   * FAILED and REJECTED at keys 3 to 5, but advances revenuePrevTime instead of prevTime. Returns
   * null if anything throws.
   */
  private HashMap<Integer, String>  generateRevenueQueryParameter()
  {
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "generateRevenueQueryParameter", "", "", "method called.");

    try
    {
      SimpleDateFormat sdf1 = null;
      HashMap<Integer, String> tmpQueryParaMap = new HashMap<Integer, String>();
      DBConfiguration conf = configuration;

      if(conf.getDbType().equals("mysql"))
        sdf1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
      else
        sdf1 = new SimpleDateFormat("dd-MMM-yyyy hh.mm.ss.SSS aaa");

      String queryStartDateTime = "";
      String queryEndDateTime = "";

      if(configuration.getVersion() != null && (configuration.getVersion().equals("v2") || configuration.getVersion().equals("v3")))
      {
        // The revenue window has its own timestamp and first-time flag so it advances
        // independently. If it shared prevTime with generateQueryParameter, the revenue query
        // would only see the few milliseconds since that call.
        if(isRevenueQueryFirstTime)
        {
          long currentTime = System.currentTimeMillis();
          // On the first call each generator takes its own clock reading, so the revenue window
          // can end a few milliseconds after the window for the other queries.
          revenuePrevTime = (currentTime - interval) - conf.getDelay();
          long endTime = currentTime - conf.getDelay();
          queryStartDateTime = sdf1.format(new Date(revenuePrevTime));
          queryEndDateTime = sdf1.format(new Date(endTime));
          revenuePrevTime = endTime;
          isRevenueQueryFirstTime = false;
          cmonLog.debugLog(className, "generateRevenueQueryParameter", "", "", "For first sample, Start date = " +queryStartDateTime+", end date = " +queryEndDateTime);
        }
        else
        {
          queryStartDateTime = sdf1.format(new Date(revenuePrevTime));
          long endTime = System.currentTimeMillis() - conf.getDelay();
          queryEndDateTime = sdf1.format(new Date(endTime));
          revenuePrevTime = endTime;
        }
      }
      else
      {
        // Same quote stripping as generateQueryParameter, so with the same setter values both maps
        // carry identical bounds for versions other than v2 and v3.
        queryStartDateTime = todayStartDate.substring(todayStartDate.indexOf("'") + 1, todayStartDate.lastIndexOf("'")).trim();
        queryEndDateTime = this.queryEndDateTime.substring(this.queryEndDateTime.indexOf("'") + 1, this.queryEndDateTime.lastIndexOf("'")).trim();
      }

      queryStartDateTime = queryStartDateTime.concat(":000000");
      queryEndDateTime = queryEndDateTime.concat(":000000");

      if(debugLevel > 0)
        cmonLog.debugLogAlways(className, "generateRevenueQueryParameter", "", "", "Query start date time: - "+queryStartDateTime+ " ," +"Query end Date time: - "+queryEndDateTime);

      // put parameter for the query.
      tmpQueryParaMap.put(1, queryStartDateTime);
      tmpQueryParaMap.put(2, queryEndDateTime);
      // The revenue map has five entries, and executeProcessRevenue binds all of them, so its
      // query needs placeholders 1 to 5.
      tmpQueryParaMap.put(3, "CANCELLED");
      tmpQueryParaMap.put(4, "FAILED");
      tmpQueryParaMap.put(5, "REJECTED");
      
      return tmpQueryParaMap; 
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "generateRevenueQueryParameter", "", "",  "Exception is parsing the date time", e);
      return null;
    }
  }

  /**
   * Runs one sample: it builds the main parameter map, then runs the queries for the configured
   * version. Counters are added to rather than reset, so values are per window only if
   * clearCounters runs between samples. A SQLException from any query stops the remaining ones and
   * is rethrown.
   */
  public void executeQuery(Connection connection) throws SQLException
  {
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "executeQuery", "", "", "method called, And Execute to cart query = " +configuration.isExecuteCartQuery());

    try
    {
     // The elapsed time logged below covers building the parameter maps as well as every query.
     long startTime = System.currentTimeMillis();

     // first parse time and store it to HashMap.
     HashMap<Integer, String> tmpQueryParaMap = generateQueryParameter();
    
     // execute all queries one by one.
     if(configuration.getVersion() != null && configuration.getVersion().equals("v3"))
     {
       // v3 reads only the cart-DB counts. The revenue window generator is not called on this
       // path, so its timestamp does not advance.
       cartDbChannelAndTotalOrder(connection, tmpQueryParaMap);
       // Runs after cartDbChannelAndTotalOrder over the same window and map, whether or not the
       // first query returned rows.
       cartDbStatusOrder(connection, tmpQueryParaMap);
     }
     else
     {
       // Revenue uses its own parameter map with its own window. generateQueryParameter above has
       // already advanced prevTime for the remaining queries.
       executeProcessRevenue(connection, generateRevenueQueryParameter());
       // If the revenue query throws, this never runs for the sample, though both window
       // timestamps have already advanced, so the next call starts after this window.
       channelAndStateOrder(connection, tmpQueryParaMap);
       // When the flag is false, avgCartSize keeps the value from the last run that executed the
       // cart query.
       if(configuration.isExecuteCartQuery())
         currentCartSize(connection, tmpQueryParaMap);
      }

     if(debugLevel > 0)
     {
       cmonLog.debugLogAlways(className, "executeQuery", "", "", "Time Spent in execute all queries : " +(System.currentTimeMillis() - startTime)/1000.0 + " secs.");
       cmonLog.debugLogAlways(className, "executeQuery", "", "", "All queries has been executed.");
     }
    }//try
    catch(SQLException e)
    {
      // Appends the SQL state; the query method has already logged the query text and vendor error
      // code for the same exception.
      cmonLog.errorLog(className, "executeQuery", "", "", "Exception is coming in running query."+e.getSQLState());
      cmonLog.stackTraceLog(className, "executeQuery", "", "", "Exception is coming in running query", e);
      throw e;
    }
  }//executeQuery

  /**
   * Report path: revenue over its own window, then SUBMITTED counts per origin through
   * executeProcessSubmittedOrders. No cart queries run here, whatever the version.
   */
  public void executeQueryForReport(Connection conn) throws SQLException
  {
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "executeQueryForReport", "", "", "method called.");

    try
    {
     // Revenue uses its own five-entry map from generateRevenueQueryParameter; the submitted
     // order query uses the six-entry map from generateQueryParameter.
     long startTime = System.currentTimeMillis();

     // first parse time and store it to HashMap.
     HashMap<Integer, String> tmpQueryParaMap = generateQueryParameter();

     // execute all queries one by one.
     executeProcessRevenue(conn, generateRevenueQueryParameter());
     executeProcessSubmittedOrders(conn, tmpQueryParaMap);

     if(debugLevel > 0)
     {
       cmonLog.debugLogAlways(className, "executeQueryForReport", "", "", "Time Spent in execute Revenue and submitted order queries : " +(System.currentTimeMillis() - startTime)/1000.0 + " secs.");
       cmonLog.debugLogAlways(className, "executeQuery", "", "", "All queries has been executed.");
     }
    }//try
    catch(SQLException e)
    {
      cmonLog.errorLog(className, "executeQueryForReport", "", "", "Exception is coming in running query."+e.getSQLState());
      cmonLog.stackTraceLog(className, "executeQueryForReport", "", "", "Exception is coming in running query", e);
      // Rethrown after logging, so a report failure reaches the caller as the original
      // SQLException.
      throw e;
    }
  }//executeQueryForReport

  /**
   * Resets the totals, channel amounts and state counters for the next window. avgCartSize,
   * queryTimeMap and the window timestamps keep their values.
   */
  public void clearCounters()
  {
    if(debugLevel > 1)
      cmonLog.debugLogAlways(className, "clearCounters", "", "", "method called for clear all previous data.");

    // Both maps are re-seeded with the same zero entries as in the constructor.
    totalCompletedOrders.clear();//Completed orders
    totalSubmittedOrders.clear();//Submitted Orders
    seedOrderCounts();
    // All scalar counters return to zero, including the v3 cart fields, so the next run's
    // additions and replacements start from zero.
    allSubmittedOrders = 0;
    allCompletedOrders = 0;
    totalRevenue = 0;
    webstoreAmount = 0;
    cscAmount = 0;
    kioskAmount = 0;
    mobileAmount = 0;
    // Chained assignment sets each listed field to zero in one statement.
    tabletAmount = iphoneAmount = ipadAmount = androidAmount = endLessAisle = 0;
    incompleteOrder = pendingSubmissionOrder = pendingFraudCheckOrder = processingOrder = pendingProcessingOrder = failedOrder = 0;
    blockedOrder = cancelledOrder = rejectedOrder = inFulfilmentOrder = failedApprovalorder = otherOrder = 0;
    submittedOrder = noPendingActionOrder = pendingTaxCalculation = error = processedOrder = unProcessedOrder = 0;
    totalOrder    =    0;
  }

  /**
   * Formats the current time, not a date passed in. "startDate" for v2 or v3 and "endDate" give a
   * full timestamp: 24-hour for mysql, 12-hour with milliseconds and an AM/PM marker otherwise.
   * "startDate" for other versions gives the date only, and any other toFormat returns null.
   */
  public static String dateFormat(String toFormat, DBConfiguration conf)
  {
    DateFormat sdf = null;
    Date dt = new Date();

    if(toFormat.equals("startDate"))
    {
      if(conf.getVersion() != null && (conf.getVersion().equals("v2") || conf.getVersion().equals("v3")))
      {
        if(conf.getDbType().equals("mysql"))
          sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        else
          sdf = new SimpleDateFormat("dd-MMM-yyyy hh.mm.ss.SSS aaa");

        return sdf.format(dt);
      }
      else
      {
        // Date-only pattern, used for currentDate when the version is not v2 or v3.
        sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(dt);
      }
    }
    else if(toFormat.equals("endDate"))
    {
      if(conf.getDbType().equals("mysql"))
        sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
      else
        sdf = new SimpleDateFormat("dd-MMM-yyyy hh.mm.ss.SSS aaa");
      return sdf.format(dt);
    }
    return null;
  }

  /**
   * The values are wrapped in single quotes, which the generators strip again for versions other
   * than v2 and v3. startDate is stored as given, so it has to carry its own quotes.
   */
  public void setQueryStartAndEndTime(String startDate)
  {
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "setQueryStartAndEndTime", "", "", "method called.");

    // The end bound comes from the current time at this call, so for versions other than v2 and v3
    // the window ends when this setter runs, not when the queries run.
    currentDate = "'"+dateFormat("startDate", configuration)+"'";

    todayStartDate = startDate;
    queryEndDateTime = "'"+dateFormat("endDate", configuration)+ "'";

    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "setQueryStartAndEndTime", "", "", "Current date set as: " +currentDate+" Today start date set as: "+ todayStartDate +" query end date time is : "+ queryEndDateTime);
  }

    /**
     * Sets a fixed window within queryDate for versions other than v2 and v3. Example: queryDate
     * Q, startTime 08:00:00 and endTime 09:00:00 store 'Q 08:00:00' and 'Q 09:00:00', which the
     * generators turn into Q 08:00:00:000000 and Q 09:00:00:000000.
     */
    public void setReportQueryStartAndEndTime(String queryDate, String startTime, String endTime) {
     if(debugLevel > 0)
       cmonLog.debugLogAlways(className, "setReportQueryStartAndEndTime", "", "", "method called.");
     // The quotes wrap the date and time so that stripping them yields queryDate, a space, then
     // the time.
     todayStartDate  = "'"+queryDate +" "+startTime+"'";
     queryEndDateTime = "'" + queryDate + " "+endTime+"'";
     currentDate = "'"+queryDate+"'";

     if(debugLevel > 0)
       cmonLog.debugLogAlways(className, "setReportQueryStartAndEndTime", "", "", "Current date set as: " +currentDate+" Today start date set as: "+ todayStartDate +" query end date time is : "+ queryEndDateTime);
  }
}//end atg db
