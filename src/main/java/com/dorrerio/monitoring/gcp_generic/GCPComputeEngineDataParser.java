/*
 * Collects Compute Engine figures for the configured project in three stages and stores them as
 * one GCPDataModel row under the project ID. A zone list call yields zone names. Per-zone instance
 * calls then run in parallel as GCPCallableService tasks on the executor, filling one shared
 * response list. The same list and executor are reused for the per-zone disk calls, and a single
 * snapshot call ends the run. Values are appended in the order running instances, zones with
 * running instances, total disk GB and snapshot count, so readers of the row depend on that order.
 */
package com.dorrerio.monitoring.gcp_generic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GCPComputeEngineDataParser extends GenericGCPDataGenerator {

  private String className = "GCPComputeEngineDataParser";
  
  /**
   * This method is used to get Response for Instance, Disk and SnapShot API and Parse it.
   */
  @Override
  protected boolean parseAndSetData() {

    try {

      // Cleared first so that a run returning false leaves no row from an earlier run.
      vectorDataMap.clear();
      String zonalURL;

      // First API to get Zone's Name
      zonalURL = "https://compute.googleapis.com/compute/beta/projects/" + config.getProjectID() + "/zones";
      ArrayList<String> zoneURLlist = new ArrayList<String>();

      JSONObject responseJsonObj;
      JSONObject tmpJSONObj;

      responseJsonObj = getJSONdata(zonalURL);
      if(responseJsonObj == null)
        return false;
      
      JSONArray jsonArrayZoneList = (JSONArray) responseJsonObj.get("items");   // to hold list of zones
      cmonLog.debugLog(className, "parseAndSetData", "", "", "Number of Zone = " + jsonArrayZoneList.size() + " for URL = " + zonalURL);
      
      ArrayList<GCPCallableService> taskList = new ArrayList<GCPCallableService>();
      String zoneName;
      for(Object jsonObject : jsonArrayZoneList) {

        tmpJSONObj = (JSONObject) jsonObject;
        if(tmpJSONObj.get("name") != null) {

          zoneName = tmpJSONObj.get("name").toString();
          // These zone names drive the disk stage, and only zones whose name is present are added.
          zoneURLlist.add(zoneName); // used later to build the disk URLs
          zonalURL = "https://compute.googleapis.com/compute/beta/projects/" + config.getProjectID() + "/zones/" + zoneName + "/instances";
          taskList.add(new GCPCallableService(zonalURL, this));
        }
      }
      
      if(taskList.size() < 1){
        
        cmonLog.errorLog(className, "parseAndSetData", "", "", "zoneURLlist size is 0 for URL = " + zonalURL);
        return false;
      }
      
      // Pool size is the task count divided by threadCount, plus one; e.g. 25 zones with
      // threadCount 10 give 25/10+1 = 3 threads. A threadCount of 0 throws ArithmeticException,
      // and the outer catch returns false.
      int numofThreadNeeded = (taskList.size() / config.getThreadCount()) + 1;

      // The pool is created only while executerObj is null, so its size comes from whichever run
      // first creates it; later runs and the disk stage below reuse it.
      if(executerObj == null)
        executerObj = Executors.newFixedThreadPool(numofThreadNeeded);

      ArrayList<JSONObject> jsonResponseList = new ArrayList<JSONObject>();
      // Set List for all task object
      for(GCPCallableService task : taskList) {
        // Every task shares this one list, and GCPCallableService adds to it under a lock on the
        // list itself.
        task.SetJsonResponseList(jsonResponseList);
      }

      // invokeAll returns only after every task has finished, so each future below is already done
      // and get returns at once. Failed fetches come back as false rather than as exceptions, and
      // they show up only as missing entries in the list.
      List<Future<Boolean>> futureList = executerObj.invokeAll(taskList);

      for(int i = 0; i < futureList.size(); i++) {
        Future<Boolean> future = null;

        try {

          future = futureList.get(i);
          if(future.isDone()) {

            future.get(config.getThreadTimeout(), TimeUnit.SECONDS);
          }
        } catch(Exception e) {

          cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Future Task is not done. Exception = ", e);
          // Need to check cancel work or not.
          future.cancel(false);
        }
      }
      
      // stop working further if no any response is received
      if(jsonResponseList.size() < 1)
        return false;
      
      GCPDataModel gcpModel = new GCPDataModel(); 
      // Must run before the disk stage, because the list is cleared and refilled below and the
      // row's first two values must be the instance counts.
      parseAndSetInstanceZoneCount(jsonResponseList, gcpModel);
      
      // API for getting Disk's json Response
      taskList.clear();
      String diskZonalURL;
      for(String s_zoneName : zoneURLlist){
        
        if(s_zoneName == null || s_zoneName.equals("")) {
          
          continue;
        }
        
        diskZonalURL = "https://compute.googleapis.com/compute/v1/projects/" + config.getProjectID() + "/zones/" + s_zoneName + "/disks";
        taskList.add(new GCPCallableService(diskZonalURL, this));
      }
      
      // Cleared rather than replaced, because the tasks are handed this same reference again
      // below. No empty check follows, so zero disk responses still append a total of 0.
      jsonResponseList.clear();
      for(GCPCallableService task : taskList) 
        task.SetJsonResponseList(jsonResponseList);
      
      
      futureList = executerObj.invokeAll(taskList);

      for(int i = 0; i < futureList.size(); i++) {

        Future<Boolean> future = null;

        try {

          future = futureList.get(i);
          if(future.isDone()) {

            future.get(config.getThreadTimeout(), TimeUnit.SECONDS);
          }
        } catch(Exception e) {

          cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Future Task is not done. Exception = ", e);
          // Need to check cancel work or not.
          future.cancel(false);
        }
      }
      parseAndSetDiskData(jsonResponseList, gcpModel);
      
      // Last API for getting SnapShot's json Response
      diskZonalURL = "https://compute.googleapis.com/compute/v1/projects/" + config.getProjectID() + "/global/snapshots?maxResults=800";
      // A null response here makes parseSnapShotData throw, and the outer catch then returns false
      // without storing the row.
      responseJsonObj = getJSONdata(diskZonalURL);
      
      parseSnapShotData(responseJsonObj, gcpModel);
      
      vectorDataMap.put(config.getProjectID(), gcpModel);
      return true;
    } 
    catch(Exception ex) {

      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occured.", ex);
    }
    return false;
  }
  
  private void parseSnapShotData(JSONObject snapShotResponseJSON, GCPDataModel gcpModel){
    
    // When the response has no items, nothing is appended, so the row ends after the disk total.
    if(snapShotResponseJSON.get("items") != null) {
      
      gcpModel.addGraphValue(((JSONArray) snapShotResponseJSON.get("items")).size());
    } 
  }

  /**
   * Sums sizeGb over every disk in every zone response, parsing each value as a long; e.g. disks
   * of 10 and 50 give 60. A non-numeric size throws NumberFormatException, which parseAndSetData
   * catches.
   */
  private void parseAndSetDiskData(ArrayList<JSONObject> jsonResponseList, GCPDataModel gcpModel) {
    
    JSONArray jsonItemsArray;
    long total_GB = 0; 
    for(JSONObject jsonObject : jsonResponseList){
      
      if(jsonObject.get("items") != null) {

        jsonItemsArray = (JSONArray) jsonObject.get("items");
        for(Object jsonObject2 : jsonItemsArray) {

          JSONObject big_object = (JSONObject) jsonObject2;

          if(big_object.get("sizeGb") != null) {

            total_GB += Long.parseLong(big_object.get("sizeGb").toString());
          }
        }
      }
    }
    gcpModel.addGraphValue(total_GB);
  }

  /**
   * Counts RUNNING instances across all zone responses and, through the per-response isRunning
   * flag, the zones that have at least one running instance. For example, zone A with two RUNNING
   * instances and one TERMINATED, plus zone B with none running, gives 2 and 1.
   */
  private void parseAndSetInstanceZoneCount(ArrayList<JSONObject> jsonResponseList, GCPDataModel gcpModel) {

    JSONArray jsonItemsArray;
    JSONObject tmpJSONObject;
    boolean isRunning;
    int instanceCount = 0;
    int instanceZoneCount = 0;
    for(JSONObject jsonObject : jsonResponseList){
      
      if(jsonObject.get("items") != null) {

        // Reset for each zone response so that each zone is counted at most once.
        isRunning = false;
        jsonItemsArray = (JSONArray) jsonObject.get("items");

        for(Object object : jsonItemsArray) {

          tmpJSONObject = (JSONObject) object;

          if(tmpJSONObject.get("status") != null) {

            if(tmpJSONObject.get("status").toString().equals("RUNNING")) {
              
              if(isRunning == false){
                
                isRunning = true;
                instanceZoneCount++;
              }
              instanceCount++;
            }
          }
        }
      }
    }
    gcpModel.addGraphValue(instanceCount);
    gcpModel.addGraphValue(instanceZoneCount);
  }
}
