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

/**
 * 
 * <b>GCPDataGenerator</b><br>
 * <p>As we are working with multiple api so fetching same projectId, current timestamp, close Executor. 
 *   Used this just to minimise the duplicate code writing. So we created this class. </p>
 */
public abstract class GCPDataGenerator implements Callable<HashMap<Integer, List<GenericRestModel>>>
{
  //Service account manager which provides the service account file path and token
  protected GCPServiceAccountManager gcpSrvcAcctMngr;
  //This is the reference of the main class cm_gcp_extended_monitor
  protected cm_gcp_extended_monitor monitorObj;
  
  protected CmonLog cmonLog;
  
  /**
   * Holds the pool of the running call. shutDownExecuter clears it, so a second shutdown does
   * nothing.
   */
  protected ExecutorService executerObj = null;
  
  /**
   * This is used only by reads made through JsonPath.using(conf); plain JsonPath.read keeps the
   * default behaviour. With the Jackson provider, results are Jackson nodes such as ArrayNode.
   * ALWAYS_RETURN_LIST wraps results in a list, SUPPRESS_EXCEPTIONS replaces path errors with an
   * empty or null result, and DEFAULT_PATH_LEAF_TO_NULL gives null for a missing leaf.
   */
  static Configuration conf = Configuration.builder().
      jsonProvider(new JacksonJsonNodeJsonProvider())
      .options(Option.ALWAYS_RETURN_LIST, Option.SUPPRESS_EXCEPTIONS, Option.DEFAULT_PATH_LEAF_TO_NULL).build();
  
  String className = "GCPDataGenerator";
  
  public void initialize(CmonLog cmonLog, cm_gcp_extended_monitor monitorObj, GCPServiceAccountManager gcpSrvcAcctMngr)
  {
    this.cmonLog = cmonLog;
    this.gcpSrvcAcctMngr = gcpSrvcAcctMngr;
    this.monitorObj = monitorObj;
  }
  
  /**
   * <b>Method Description:</b>
   * <p>
   * This Mthod came for project Id. As we are working with multiple Api and all apis needs projectId so created this method
   *  That all can use this method just to make a code reusable.
   */
  protected String getProjectId()
  {
	try
	{
	  cmonLog.debugLog(className, "getProjectId", "", "", "Method called.");
	  
	  // Reads project_id from the service account JSON file on every call. Errors other than
	  // IOException reach the caller.
	  return JsonPath.read(new File(gcpSrvcAcctMngr.getServiceAccountFilePath()), "$.project_id");
	}
    catch (IOException e)
    {
        cmonLog.stackTraceLog
        (className, "getProjectId", "", "", "Exception occured while getting project id. Exception = ", e);
    }
	// Reached only when the file cannot be read.
	return null;
  }
  
  /**
   * <b>Method Description:</b>
   * <p>
   * In this method, we calculated the time the given number of seconds ago in zulu format, used as end time in time series requests
   */
  protected String getCurrTimeInZuluForm(long secondsAgo)
  {
    cmonLog.debugLogAlways(className, "getCurrTimeInZuluForm", "", "", " Method Called.");
    SimpleDateFormat sdf = null;
    try
    {
      // Both the formatter and the calendar use UTC, so the trailing literal 'Z' matches the
      // actual zone.
      TimeZone tz = TimeZone.getTimeZone("UTC");
      sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // Quoted Z to indicate UTC, no timezone offset
      sdf.setTimeZone(tz);
      //get seconds ago time i.e. currTime - secondsAgo*1000
      GregorianCalendar calendar = new GregorianCalendar(tz);
      // For example, secondsAgo 60 moves the time back by 60000 ms.
      calendar.setTimeInMillis(calendar.getTimeInMillis() - secondsAgo * 1000);
            
      String nowAsISO = sdf.format(calendar.getTime());
      cmonLog.debugLogAlways(className, "getCurrTimeInZuluForm", "", "", "Current time in Zulu format = " + nowAsISO);
      
      return nowAsISO;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "getCurrTimeInZuluForm", "", "", "Exception in ", e);
    }
    return null;
  }
  
  /**
   * <b>Method Description:</b>
   * <p>
   * This method is used to close the executerObj(Executor Service object)
   */
  protected void shutDownExecuter()
  {
    try
    {
     cmonLog.debugLog(className, "shutDownExecuter", "", "", "Method called.");
     if(executerObj != null)
     {
       // shutdownNow also interrupts any task that is still running.
       executerObj.shutdownNow();
       executerObj = null;
       cmonLog.debugLog(className, "shutDownExecuter", "", "", "Executor service object closed successfully..");
     }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "shutDownExecuter", "", "", "Exception occured in closing executorService object. Exception = ", e);
    }
  }
  
  /**
   * <b>Method Description:</b>
   * <p>
   * This Method return No of graph for Statstype(Key), It is used in reader in cm_gcp_extended_monitor class 
   */
  public static int getGraphCountForStatsType(String statstype)
  {
    // Unknown or null-mapped stats types yield 0 graphs.
    Integer graphCount = GCPConstant.statVsCountMap.get(statstype);
    
    if(graphCount == null)
    {
      //Default graph count when the stats type is unknown
      graphCount = 0;
    }
    return graphCount;
  }
}
