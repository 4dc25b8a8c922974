/*
 * Lists the project's Cloud Storage buckets, then runs one `GCPMySQLBackupObjectStatusService`
 * task per bucket name on a thread pool of at most 10 threads. Every list of models that comes
 * back is merged under key 1. When there are no buckets, or when an error occurs outside the
 * per-task loop, the result is null.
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
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 
 * <b>GCPMySQLBackupObjectStatus</b><br>
 * <p>This class is used to calculate the object status for each bucket</p>
 */
public class GCPMySQLBackupObjectStatus extends GCPDataGenerator
{
  String className = "GCPMySQLBackupObjectStatus";
  
  /**
   * <b>Method Description:</b>
   * <p>
   * In this method, we used project Id and make it a string concatenating with static url storage.googleapis.com/storage/v1/b?project=, than using it we fetch the list of all buckets, than calling GCPMySQLBackupObjectStatusService class for particular bucket communing with this bucket status. 
   */
  @Override
  public HashMap<Integer, List<GenericRestModel>> call() 
  {
    cmonLog.debugLogAlways(className, "call", "", "", "Method called.");
    String bktListURL = "https://storage.googleapis.com/storage/v1/b?project=";
    try
    {
      String projectId = getProjectId();
      bktListURL = bktListURL + projectId;
      cmonLog.debugLog(className, "call", "", "", "Bucket URL to get bucket name list = " + bktListURL);
      String bktListResponse = monitorObj.sendRequestToServer(bktListURL, gcpSrvcAcctMngr.getGcpTokenDtoObj().getGcpToken());    
      cmonLog.debugLog(className, "call", "", "", "Response for bucket URL = " + bktListURL + " = " + bktListResponse);
      // The shared `conf` uses the Jackson provider, so the read returns an ArrayNode. With its
      // always-return-list and suppress-exceptions options, a response with no items gives an
      // empty or null result rather than a thrown exception.
      ArrayNode bktNameArr = (ArrayNode) JsonPath.using(conf).parse(bktListResponse).read("$.items[*].name");
      
      // Null is returned when there are no buckets, not an empty map.
      if(bktNameArr == null || bktNameArr.size() == 0)
      {
       cmonLog.debugLog(className, "call", "", "", "No buckets found for bucket URL = " + bktListURL);
       return null;
      }
      else
      {
        List<GCPMySQLBackupObjectStatusService> bktObjectStatServiceList = new ArrayList<GCPMySQLBackupObjectStatusService>();
        Iterator<JsonNode> it = bktNameArr.iterator();
        
        while(it.hasNext())
        {
          JsonNode bktName = it.next();
          
          // With default-leaf-to-null set, a missing name shows up as a null node. Such nodes are
          // skipped so that no task is built without a bucket name.
          if(bktName.isNull())
          {
            cmonLog.debugLog(className, "call", "", "", "Bucket name is null so continuing to next bucket name.");
            continue;
          }
          
          // Non-null names that are not text are also skipped, though without a log entry.
          if(bktName.isTextual())
          {
            cmonLog.debugLog(className, "call", "", "", "Bucket name = " + bktName.asText());
            bktObjectStatServiceList.add(new GCPMySQLBackupObjectStatusService(cmonLog, projectId, bktName.asText(), gcpSrvcAcctMngr, monitorObj));
          }
        }
        
        cmonLog.debugLog(className, "call", "", "", "Bucket object status list = " + bktObjectStatServiceList);
        // Capped at 10 threads. With 25 buckets, for example, 10 run at once and the other 15 wait
        // in the queue.
        executerObj = Executors.newFixedThreadPool(Math.min(10, bktObjectStatServiceList.size()));
      
        // `invokeAll` blocks until every bucket task has finished. The futures come back in the
        // same order as the task list.
        List<Future<List<GenericRestModel>>> future = executerObj.invokeAll(bktObjectStatServiceList);
        
        List<GenericRestModel> tempDataList = null;
        HashMap<Integer, List<GenericRestModel>> dataMap = new HashMap<Integer, List<GenericRestModel>>();
        
        for(int i = 0; i<future.size(); i++)
        {
          Future<List<GenericRestModel>> output = null;
          try
          {
            output = future.get(i);
           
            if(output.isDone() && output.get()!=null)
            {
              tempDataList = output.get();
              cmonLog.debugLog(className, "call", "", "", "temp Data Map = " + tempDataList);
              
              if(tempDataList != null)
              {
                // Results from all buckets go into one list under key 1. A bucket whose task
                // returns null adds nothing.
                if(dataMap.get(1) != null)
                {
                  List<GenericRestModel> returnList = dataMap.get(1);
                  returnList.addAll(tempDataList);
                  dataMap.put(1,returnList);
                }
                else
                {
                  List<GenericRestModel> returnList = new ArrayList<GenericRestModel>();
                  returnList.addAll(tempDataList);
                  dataMap.put(1, returnList);
                }
              }
            }
          }
          catch(Exception e)
          {
            // A failure in one bucket's task is logged, and the loop then moves on to the others,
            // so the remaining buckets still appear in the result.
            cmonLog.stackTraceLog(className, "call", "", "", "Exception occured while returning result = ", e);
            output.cancel(false);
          }
        }
        // If every task failed or returned null, this map is empty rather than null.
        return dataMap;
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
      return null;
    }
  }
}
