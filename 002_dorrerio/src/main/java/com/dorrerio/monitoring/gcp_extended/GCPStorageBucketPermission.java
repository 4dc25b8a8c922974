/*
 * Lists the storage buckets of the configured project and checks, in parallel, whether each one
 * can be written to and read from, collecting one result model per bucket. The bucket list
 * response is JSON, and each items[*].name value becomes one GCPStorageBucketPermissionService
 * task. Each task gets the project id, the token manager and the monitor object inherited from
 * GCPDataGenerator. The tasks run on a pool of at most ten threads, and every non-null model is
 * gathered under key 1 of the returned map. Null comes back when no bucket names are found or when
 * the listing itself fails.
 */
package com.dorrerio.monitoring.gcp_extended;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;

public class GCPStorageBucketPermission extends GCPDataGenerator{
  
  String className = "GCPStorageBucketPermission";
  
  /**
   * Returns a map whose only key, 1, holds one model per bucket whose task produced a result. The
   * map is empty if every task returned null. A null return means no buckets were listed or an
   * exception escaped the outer try.
   */
  public HashMap<Integer, List<GenericRestModel>> call()throws Exception
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "call", "", "", "Method called.");
    String listOfBuckUrl = "https://storage.googleapis.com/storage/v1/b?project=";
    try 
    {
      /*Getting project id*/
      String projectId = getProjectId();
    
      //adding projectid in url
      listOfBuckUrl+= projectId;
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Bucket URL to get bucket name list = "+listOfBuckUrl);
        
      // The bearer token is taken from the service account manager at call time, so each run uses
      // the token that manager holds then.
      String response = monitorObj.sendRequestToServer(listOfBuckUrl, gcpSrvcAcctMngr.getGcpTokenDtoObj().getGcpToken());
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Response for bucket URL = "+listOfBuckUrl+" = " + response);
    
      //JsonPath for extracting bucket names
      ArrayNode nodes = JsonPath.using(conf).parse(response).read("$.items[*].name");
      
      // An empty items array, or no match at all, stops here with null before any thread pool is
      // created.
      if(nodes == null || nodes.size() == 0)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "No buckets found for bucket URL = "+listOfBuckUrl);
        return null;
      }
            
      List<Callable<GenericRestModel>> callList = new ArrayList<>(); 
      // Null entries are logged and skipped; entries that are neither null nor text are skipped
      // without a log line.
      for(Iterator<JsonNode> it = nodes.iterator(); it.hasNext(); )
      {
        JsonNode bucketNameNode = it.next();
        if(bucketNameNode.isNull())
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "call", "", "", "Bucket name is null so continuing to next bucket name.");
          continue;
        }
        else if(bucketNameNode.isTextual())
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "call", "", "", "Bucket name = " + bucketNameNode.asText());
          //Here calling "GCPStorageBucketPermissionService" class by sending this object , CmonLog object and 
          //Bucket name and project id
          callList.add(new GCPStorageBucketPermissionService(cmonLog, projectId, bucketNameNode.asText(), gcpSrvcAcctMngr,monitorObj)); 
        }
      }
      
      /*Execution with mtf*/
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Bucket permission check list = " + callList);
      
      // Pool size is capped at ten: with 25 buckets, 10 threads share the 25 tasks, and with 3
      // buckets, 3 threads are used.
      executerObj = Executors.newFixedThreadPool(Math.min(10,callList.size()));
      // invokeAll blocks until every task has finished, so the futures read below are all done and
      // shutdown only releases the threads.
      List<Future<GenericRestModel>> futures = executerObj.invokeAll(callList);
      executerObj.shutdown();
      
      HashMap<Integer, List<GenericRestModel>>  dataMap = new HashMap<>();
      GenericRestModel temp = null;
      for(int i =0; i < futures.size(); i++)
      {
        Future<GenericRestModel> future =null;
        try
        {
          future = futures.get(i);
          // A task that fails inside its own call returns null instead of throwing, so that bucket
          // is left out of the result.
          if(future.isDone() && future.get()!= null)
          {
            temp = future.get();
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "call", "", "", "temp Data Map = " + temp);
            if(temp != null)
            {
              // Every result goes into the single list under key 1; the first result creates that
              // list.
              if(dataMap.get(1) != null)
              {
                List<GenericRestModel> list = dataMap.get(1);
                list.add(temp);
                dataMap.put(1,list);
              }
              else
              {
                List<GenericRestModel> list = new ArrayList<>();
                list.add(temp);
                dataMap.put(1,list);
              }
            }
          }
        }
        catch(Exception e)
        {
          cmonLog.stackTraceLog(className, "call", "", "", "Exception occured while returning result = ",e);
          future.cancel(false);
        }
      }
      return dataMap;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
      return null;
    }
  }
}
