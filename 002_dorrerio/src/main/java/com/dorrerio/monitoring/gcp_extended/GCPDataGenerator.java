/*
 * Abstract base for the stats collectors the factory hands out: each subclass implements call()
 * and is run as a Callable that produces graph models keyed by an integer. initialize must be
 * called first, because the logger, service-account manager and monitor it stores are used by
 * every helper and by call. The base also supplies the project id from the service-account key
 * file, a UTC timestamp for API intervals, a shared executor field with its shutdown helper, and a
 * lookup of graph counts per stats type.
 */
package com.dorrerio.monitoring.gcp_extended;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.spi.json.JacksonJsonNodeJsonProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import monitor.common.CmonLog;

public abstract class GCPDataGenerator implements Callable<HashMap<Integer, List<GenericRestModel>>>
{
  protected GCPServiceAccountManager gcpSrvcAcctMngr;
  protected cm_gcp_extended_monitor monitorObj;
  protected CmonLog cmonLog;
  //executor service object will use for to control multithreading
  protected ExecutorService executerObj = null;
  /**
   * Shared Jackson-backed JsonPath setup: reads return lists (ArrayNode with this provider),
   * missing leaves read as null instead of throwing, and other path errors are suppressed. Only
   * reads through JsonPath.using(conf) get this; plain JsonPath.read uses the default setup.
   */
  static Configuration conf = Configuration
      .builder()
      .jsonProvider(new JacksonJsonNodeJsonProvider())
      .options(
          Option.ALWAYS_RETURN_LIST,
          Option.SUPPRESS_EXCEPTIONS,
          Option.DEFAULT_PATH_LEAF_TO_NULL)
      .build();
  String className = "GCPDataGenerator";

  /**
   * Must run before call() or any helper, since each of them uses cmonLog straight away.
   */
  public void initialize(CmonLog cmonLog, cm_gcp_extended_monitor monitorObj, GCPServiceAccountManager gcpSrvcAcctMngr)
  {
    //initialize cmonLog
    this.cmonLog = cmonLog;
    //set gcp manager object
    this.gcpSrvcAcctMngr = gcpSrvcAcctMngr;
    this.monitorObj = monitorObj;
  }
  
  protected String getProjectId()
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getProjectId", "", "", "Method called.");
      // Reads project_id from the service-account JSON key file on every call; an IO failure is
      // logged and null is returned.
      return JsonPath.read(new File(this.gcpSrvcAcctMngr.getServiceAccountFilePath()),"$.project_id");
    }
    catch(IOException e)
    {
      cmonLog.stackTraceLog(className, "getProjectId", "", "", "Exception occured while getting project id. Exception = ", e);
    }
    return null;
  }

  //Method to give current time in Zulu format (Zulu format = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
  protected String getCurrTimeInZuluForm(long timeFrameInSeconds) 
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getCurrTimeInZuluForm", "", "", " Method Called.");
    
    String currTimeInZuluForm = null;
    
    try
    {
      TimeZone tz = TimeZone.getTimeZone("UTC");
      // SimpleDateFormat is not thread-safe, so a local instance avoids sharing one formatter
      // between threads.
      SimpleDateFormat currTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      currTimeFormat.setTimeZone(tz);
      
      GregorianCalendar gc = new GregorianCalendar(tz);
      // Subtracts the offset from now in UTC: 300 gives a time five minutes ago, 0 gives the
      // current time.
      gc.setTimeInMillis((gc.getTimeInMillis() - timeFrameInSeconds*1000));
      currTimeInZuluForm = currTimeFormat.format(gc.getTime());
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getCurrTimeInZuluForm", "", "", "Current time in Zulu format = " + currTimeInZuluForm);
      
      return currTimeInZuluForm;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "getCurrTimeInZuluForm", "", "", "Exception in ", e);
    }
    return null;
  }

  
  protected void shutDownExecuter()
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "shutDownExecuter", "", "", "Method called.");
      if(executerObj != null)
      {
        // shutdownNow interrupts any task still running and drops tasks not yet started.
        executerObj.shutdownNow();
        // Resetting to null makes a repeated call, such as an explicit one followed by one in a
        // finally block, a no-op.
        executerObj = null;
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "shutDownExecuter", "", "", "Executor service object closed successfully..");
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "shutDownExecuter", "", "", "Exception occured in closing executorService object. Exception = ", e);
    }
  }
  
  /**
   * Unknown types give 0 instead of null, so callers can use the result directly as a count.
   */
  public static int getGraphCountForStatsType(String type)
  {
    Integer count = GCPConstant.statVsCountMap.get(type);
    
    if(count == null)
      count = 0;
    
    return count;
  }
}
