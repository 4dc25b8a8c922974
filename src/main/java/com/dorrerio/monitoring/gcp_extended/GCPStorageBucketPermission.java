/*
 * Lists the storage buckets of the service account's project and runs one
 * GCPStorageBucketPermissionService per bucket name, at most ten at a time. Each task returns a
 * GenericRestModel or null. The non-null results are gathered into a single list stored under key
 * 1. An empty bucket list or any failure outside the per-result loop gives null.
 */
package com.dorrerio.monitoring.gcp_extended;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GCPStorageBucketPermission extends GCPDataGenerator {

  String className = "GCPStorageBucketPermission";

  @Override
  public HashMap<Integer, List<GenericRestModel>> call() throws Exception {
    cmonLog.debugLog(className, "call", "", "", "Method called.");
    String bucketListURL = "https://storage.googleapis.com/storage/v1/b?project=";
    try {

      String projectId = getProjectId(); // project id of the service accounts.

      bucketListURL += projectId;
      cmonLog.debugLog(className, "call", "", "", "Bucket URL to get bucket name list = " + bucketListURL);

      String response = monitorObj.sendRequestToServer(bucketListURL, gcpSrvcAcctMngr.getGcpTokenDtoObj().getGcpToken());
      cmonLog.debugLog(className, "call", "", "", "Response for bucket URL = " + bucketListURL + " = " + response);

      // The inherited conf must make JsonPath return Jackson nodes, because the name list is
      // assigned to an ArrayNode.
      DocumentContext context = JsonPath.using(conf).parse(response);
      ArrayNode bucketNameArray = context.read("$.items[*].name");
      // A response with no items, or with no names, ends the check with null instead of an empty
      // map.
      if (bucketNameArray == null || bucketNameArray.size() == 0) {
        cmonLog.debugLog(className, "call", "", "", "No buckets found for bucket URL = " + bucketListURL);
        return null;
      }

      List<GCPStorageBucketPermissionService> storagePermissionList = new ArrayList<GCPStorageBucketPermissionService>();
      for (JsonNode bucketName : bucketNameArray) {
        if (bucketName.isNull()) {
          cmonLog.debugLog(className, "call", "", "", "Bucket name is null so continuing to next bucket name.");
          continue;
        }

        // Non-text names are skipped without a log, so only string names get a permission task.
        if (bucketName.isTextual()) {
          cmonLog.debugLog(className, "call", "", "", "Bucket name = " + bucketName.asText());
          storagePermissionList.add(new GCPStorageBucketPermissionService(cmonLog, projectId, bucketName.asText(), gcpSrvcAcctMngr, monitorObj));
        }
      }
      cmonLog.debugLog(className, "call", "", "", "Bucket permission check list = " + storagePermissionList);
      
      // The pool size is capped at ten; if every name was skipped the size is 0, the pool
      // constructor throws, and the outer catch returns null.
      executerObj = Executors.newFixedThreadPool(Math.min(10, storagePermissionList.size()));
      List<Future<GenericRestModel>> futures = executerObj.invokeAll(storagePermissionList);
      // invokeAll has already waited for every task, so shutting down here only releases the
      // threads.
      executerObj.shutdown();

      GenericRestModel tempData = null;
      HashMap<Integer, List<GenericRestModel>> tempDataMap = new HashMap<Integer, List<GenericRestModel>>();
      for (int i = 0; i < futures.size(); i++) {
        Future<GenericRestModel> future = null;
        try {
          future = futures.get(i);

          // checking result object is having some data 
          if (future.isDone() && future.get() != null) {
            tempData = future.get();
            cmonLog.debugLog(className, "call", "", "", "temp Data Map = " + tempData);
            if (tempData != null) {
              // Results are appended to one list under key 1, which is created on the first
              // non-null result.
              if (tempDataMap.get(1) != null) {
                List<GenericRestModel> diskModelList = tempDataMap.get(1);
                diskModelList.add(tempData);
                tempDataMap.put(1, diskModelList);
              } else {
                List<GenericRestModel> tmpModelList = new ArrayList<GenericRestModel>();
                tmpModelList.add(tempData);
                tempDataMap.put(1, tmpModelList);
              }
            }
          }
        } catch (Exception e) {
          cmonLog.stackTraceLog(className, "call", "", "", "Exception occured while returning result = ", e);
          // A failing result is logged and skipped, so the other buckets are still reported.
          future.cancel(false);
        }
      }
      // If every task returned null, this is an empty map rather than null.
      return tempDataMap;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
    }
    return null;
  }

}
