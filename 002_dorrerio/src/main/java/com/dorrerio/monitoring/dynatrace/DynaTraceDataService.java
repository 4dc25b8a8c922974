/*
 * Fetches metric data for one account. call turns each vector of the monitor's shared JSON
 * configuration into a GenericRestService that carries the account's token header, a sequential
 * URL id and the account name as project id. It hands the whole list to the monitor's
 * executeServiceAndGetData and then prefixes every returned vector name with the account name. One
 * instance runs per account in the monitor's thread pool, where the result maps are merged by URL
 * id.
 */
package com.dorrerio.monitoring.dynatrace;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestService;
import com.dorrerio.monitoring.genericRestMonitorExtended.URLSetting;
import com.dorrerio.monitoring.genericRestMonitorExtended.Vector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

public class DynaTraceDataService implements Callable<HashMap<Integer, List<GenericRestModel>>>
{
  private cm_dynatrace_monitor cm_dynatrace_monitor_obj;
  private DynaTraceAccount dynaTraceAcct;
  private CmonLog cmonLog;
  /**
   * Sequence number given to each vector; call resets it to 1, so every account numbers its
   * vectors 1, 2, 3 and so on, and the monitor can merge lists that share an id.
   */
  private int URLId = 1;
  private String className = "DynaTraceDataService";
   
  public DynaTraceDataService(cm_dynatrace_monitor cm_dynatrace_monitor_obj, DynaTraceAccount dynaTraceAcct, CmonLog cmonLog) 
  {
    this.cm_dynatrace_monitor_obj = cm_dynatrace_monitor_obj;
    this.cmonLog = cmonLog;
    this.dynaTraceAcct = dynaTraceAcct;
  }
  
  @Override
  public HashMap<Integer, List<GenericRestModel>> call()
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Method Called.");

      ArrayList<GenericRestService> lstRestServiceObjects = new ArrayList<GenericRestService>();
      Vector newURLV = null;
      URLId = 1;
      
        for (Vector url : cm_dynatrace_monitor_obj.jsonConfigObj.getVectors())
        {
          String nURL = url.getURL();

          newURLV = new Vector(url);
          newURLV.setMetrics(url.getMetrics());
          newURLV.setPath(url.getPath());
          newURLV.setReplaceParams(url.getReplaceParams());
          newURLV.setURL(nURL);
          
          URLSetting urlSetting = new URLSetting();
          ArrayList<String> reqHeader = new ArrayList<String>();
          // Every request for this account carries its API token in an Authorization header; a
          // token abc gives the header Authorization:Api-Token abc.
          String urlHeader = "Authorization:Api-Token " + dynaTraceAcct.getToken();
          reqHeader.add(urlHeader);
          urlSetting.setRequestHeaders(reqHeader);
          newURLV.setURLSetting(urlSetting);
          newURLV.setUrlId(URLId);
          // Setting dynatrace account name to get the difference of vector of different accounts
          newURLV.setProjectId(dynaTraceAcct.getAccount_name());
          // Incremented after use, so the first vector gets id 1 and the second gets id 2.
          URLId++;

          //Calling the monitor object for getting the proper data
          lstRestServiceObjects.add(new GenericRestService(newURLV, cm_dynatrace_monitor_obj, cmonLog, dynaTraceAcct.getDynaTraceURL(), null));
        }

      HashMap<Integer, List<GenericRestModel>> mTmpVectorData = cm_dynatrace_monitor_obj.executeServiceAndGetData(lstRestServiceObjects);
      
      HashMap<Integer, List<GenericRestModel>> mTmpData = new HashMap<Integer, List<GenericRestModel>>();
      
      //Adding account name before the vector name in account base
      for(int urlId: mTmpVectorData.keySet())
      {
        List<GenericRestModel> lstGenericRestMonitorVector = new ArrayList<GenericRestModel>();
        
        for(GenericRestModel monVector: mTmpVectorData.get(urlId))
        {
          monVector.setVectorName(dynaTraceAcct.getAccount_name() + ">" + monVector.getVectorName());
          lstGenericRestMonitorVector.add(monVector);
        }
        
        mTmpData.put(urlId, lstGenericRestMonitorVector);
      }
      return mTmpData;
    }
    catch(Exception e)
    {
      // Any failure yields null, which fetchDynaTraceData skips, so one failing account does not
      // drop the results of the others.
      cmonLog.stackTraceLog(className, "call", "", "", "Exception = ", e);
    }
    return null;
  }
  
}
