/*
 * Lists the project's Cloud Storage buckets and runs one GCPMySQLBackupObjectStatusService per
 * bucket name on a pool of at most ten threads, merging every per-bucket model list under key 1.
 * The bucket list is read through the shared Jackson configuration, so names arrive as JsonNodes
 * and null or non-text entries are skipped. A bucket task that fails is logged and left out while
 * the others still contribute. No buckets, or an error outside the per-future loop, gives null.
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

public class GCPMySQLBackupObjectStatus extends GCPDataGenerator
{
  String className = "GCPMySQLBackupObjectStatus"; 
  
  @Override
  public HashMap<Integer, List<GenericRestModel>> call()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "call", "", "","Method called.");
    
    String projectId;
    // The project id is appended after lookup; this endpoint lists the buckets that belong to that
    // project.
    String urlStr = "https://storage.googleapis.com/storage/v1/b?project=";
    try
    {
      //Get ProjectId
      projectId = getProjectId();
      urlStr = urlStr + projectId;
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "","Bucket URL to get bucket name list = "+urlStr);
      
      //send request and get bucket list
      String strResponse = this.monitorObj.sendRequestToServer(urlStr, this.gcpSrvcAcctMngr.getGcpTokenDtoObj().getGcpToken());
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "","Response for bucket URL = "+urlStr+" = "+ strResponse);
      
      //Json path
      ArrayNode bucketNames = (ArrayNode) JsonPath.using(conf).parse(strResponse).read("$.items[*].name");
      
      if(bucketNames == null || bucketNames.size() == 0)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "","No buckets found for bucket URL = "+urlStr);
        // Returns null rather than an empty map when no bucket is found, so callers get the same
        // result as after an error.
        return null;
      }
      
      Iterator<JsonNode> objectsList = bucketNames.iterator();
      List<Callable<List<GenericRestModel>>> serviceList = new ArrayList<Callable<List<GenericRestModel>>>();
      
      while (objectsList.hasNext())
      {
        // node variable hold content of a particular node. It can also contain array node and NULL.isNULL identifier is used to check NULL
        JsonNode tempJsonNode = (JsonNode) objectsList.next();
        if(tempJsonNode.isNull())
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "call", "", "","Bucket name is null so continuing to next bucket name.");
          continue;
        }
        // Entries that are neither null nor text, such as numbers or objects, are skipped without
        // a log entry.
        if (tempJsonNode.isTextual())
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "call", "", "","Bucket name = "+tempJsonNode.asText());
          //create the service
          serviceList.add(new GCPMySQLBackupObjectStatusService(this.cmonLog, projectId, tempJsonNode.asText(), gcpSrvcAcctMngr, this.monitorObj));
        }
      }
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "","Bucket object status list = "+serviceList);
      
      //Now create executor service object and invoketh to run submitted tasks(Services)
      executerObj = Executors.newFixedThreadPool(Math.min(10, serviceList.size()));
      // invokeAll waits until every bucket task has finished before any result is read.
      List<Future<List<GenericRestModel>>> futureList = executerObj.invokeAll(serviceList);
      HashMap<Integer, List<GenericRestModel>> resultMap = new HashMap<Integer, List<GenericRestModel>>();
      for (int index = 0; index < futureList.size(); index++)
      {
        List<GenericRestModel> result = null;
        Future<List<GenericRestModel>> face = null;
        try
        {
          face = futureList.get(index);
          //poll for resutlt and read it if it has been executed.
          if (face.isDone() && face.get() != null)
          {
            result = face.get();
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "call", "", "","temp Data Map = "+ result);
            if(result != null)
            {
              // Each bucket's models are appended to the one list under key 1 in bucket order;
              // buckets returning 2 and 3 models give a list of 5.
              if(resultMap.get(1) != null)
              {
                List<GenericRestModel> dataList = resultMap.get(1);
                dataList.addAll(result);
                resultMap.put(1, dataList);
              }
              else
              {
                List<GenericRestModel> dataList = new ArrayList<GenericRestModel>();
                dataList.addAll(result);
                resultMap.put(1, dataList);
              }
            }
          }
        }
        catch (Exception e)
        {
          // Only this bucket is lost; models already gathered from other buckets stay in the map.
          cmonLog.stackTraceLog(className, "call", "", "","Exception occured while returning result = ", e);
          face.cancel(false);
        }
      }
      return resultMap;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "call", "", "","Exception occured = ", e);
    }
    return null;
  }
}
