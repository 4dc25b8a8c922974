/*
 * Collects GKE figures for the configured project from two calls and stores them as one
 * GCPDataModel row under the project ID. The first call lists clusters. Each cluster that has a
 * node count and an endpoint gets a GCPCallableService task that fetches its horizontal pod
 * autoscalers; these tasks run in parallel on the shared executor into one response list, and
 * parseAndGetAutoscalerData turns the responses into two values. The second call reads container
 * memory time series and counts the entries that name a container. The row order is desired
 * replicas, excess replicas, cluster count and container count, because the autoscaler values are
 * appended during the first call.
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

public class GCPContainerDataParser extends GenericGCPDataGenerator {

  private String className = "GCPContainerDataParser";
  /**
   * 
   *  parseAndSetData parse data for getting cluster count, autoscaler replica counts and container count
   */
  @Override
  protected boolean parseAndSetData() {
    
    JSONObject responseJsonObj;
    String[] containerURL;
    // Declared as doubles because addGraphValue takes a double; they are appended only after both
    // calls succeed.
    double totalClusterCount = 0;
    double totalContainerCount = 0;
    GCPDataModel gcpModel;
    try {
      
      // Cleared first so that any false return leaves no row from an earlier run.
      vectorDataMap.clear();
      containerURL = new String[] {"https://container.googleapis.com/v1/projects/"+config.getProjectID()+"/zones/-/clusters",  // zone hard coded
                                    "https://content-monitoring.googleapis.com/v3/projects/"+config.getProjectID()+"/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\"container.googleapis.com/container/memory/bytes_total\"&aggregation.perSeriesAligner=ALIGN_MEAN&interval.endTime="+getCurrTimeInZuluForm()+"&aggregation.alignmentPeriod=60s"};
      
      gcpModel = new GCPDataModel();

      ArrayList<JSONObject> jsonResponseList = null;
      // Index 0 is the cluster list and index 1 is the time series. The branch below keys on i, so
      // reordering the array changes which parser handles which response. Any null response ends
      // the run with false.
      for(int i = 0; i < containerURL.length; i++) {

        responseJsonObj = getJSONdata(containerURL[i]);
        
        if(responseJsonObj == null)
          return false;
        
        cmonLog.debugLog(className, "parseAndSetData", "", "", "URL = " + containerURL[i] + ", Response = " + responseJsonObj);

        JSONObject tmpJSONObj;
        if(i == 0){
          
          JSONArray clusterJSONArray = (JSONArray) responseJsonObj.get("clusters");
          if(clusterJSONArray == null || clusterJSONArray.size() < 1) {

            cmonLog.errorLog(className, "parseAndSetData", "", "", "Cluster array is getting null or size is 0 for URL = " + containerURL[i]);
            return false;
          }
          
          String endPointURL; // cluster endpoint
          ArrayList<GCPCallableService> taskList = new ArrayList<GCPCallableService>();
          for(int j = 0; j < clusterJSONArray.size(); j++) {

            tmpJSONObj = (JSONObject) clusterJSONArray.get(j); 
            
            // Clusters that lack currentNodeCount are skipped entirely, and those that have it but
            // no endpoint are neither fetched nor counted.
            if(tmpJSONObj != null && tmpJSONObj.get("currentNodeCount") != null) {
              
              if(tmpJSONObj.get("endpoint") != null){
                
                endPointURL = tmpJSONObj.get("endpoint").toString();
                taskList.add(new GCPCallableService("https://"+endPointURL+"/apis/autoscaling/v1/horizontalpodautoscalers", this));
                
                // A cluster is counted only when its node count is non-empty, although its
                // autoscaler task was added above either way; e.g. three clusters with endpoints,
                // one of them with an empty count, give three tasks and a count of 2.
                if(!tmpJSONObj.get("currentNodeCount").toString().equals("")){
                  
                  totalClusterCount++;
                }
              }
            }
            else
              cmonLog.debugLog(className, "parseAndSetData", "", "", "currentNodeCount is null. So continue to next cluster object.");
          }
          
          // If no cluster can be fetched, the run ends with false.
          if(taskList.size() < 1)
            return false;
          
          // For example, 4 clusters with threadCount 10 give 4/10+1 = 1 thread. The pool is
          // created only while executerObj is null, so a pool made earlier keeps its original
          // size.
          int numofThreadNeeded = (taskList.size() / config.getThreadCount()) + 1;

          if(executerObj == null)
            executerObj = Executors.newFixedThreadPool(numofThreadNeeded);

          jsonResponseList = new ArrayList<JSONObject>();
          // Set List for all task object
          for(GCPCallableService task : taskList) 
            task.SetJsonResponseList(jsonResponseList);
          
          // Blocks until every task has finished, so each future is done and get returns at once;
          // failed fetches show up only as missing entries in jsonResponseList.
          List<Future<Boolean>> futureList = executerObj.invokeAll(taskList);

          for(int j = 0; j < futureList.size(); j++) {
            Future<Boolean> future = null;

            try {

              future = futureList.get(j);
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
          // Appends its two values now, ahead of the cluster and container counts that are added
          // after the loop.
          parseAndGetAutoscalerData(jsonResponseList, gcpModel);
        }
        else {
          
          // A missing array ends the run, but an empty one gives a container count of 0.
          JSONArray timeSeriesListJsonArray = (JSONArray) responseJsonObj.get("timeSeries");
          if(timeSeriesListJsonArray == null) {
            cmonLog.errorLog(className, "parseAndSetData", "", "", "TimeSeries array is getting null. For URL = " + containerURL[i]);
            return false;
          }
          
          for(int j = 0; j < timeSeriesListJsonArray.size(); j++) {

            tmpJSONObj = (JSONObject) timeSeriesListJsonArray.get(j); 
            
            if(tmpJSONObj != null){
              
              if(tmpJSONObj.get("resource") != null) {
                
                JSONObject resourceJSONObj = (JSONObject)tmpJSONObj.get("resource");
                if(resourceJSONObj != null && resourceJSONObj.get("labels") != null) {
                  
                  JSONObject labelsJSONObj = (JSONObject)resourceJSONObj.get("labels");
                  // Each series whose resource labels carry a non-empty container_name adds one;
                  // series with no labels or an empty name are skipped without logging.
                  if(labelsJSONObj != null && labelsJSONObj.get("container_name") != null &&
                      !labelsJSONObj.get("container_name").toString().equals("")){
                    
                    totalContainerCount++;
                  }
                }
              }
              else
                cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "resource is null in timeSeriesObject = " + tmpJSONObj);
            }
          }
        }
      }
      
      // Reached only when both calls succeed, so these two values come after whatever the
      // autoscaler parsing appended.
      gcpModel.addGraphValue(totalClusterCount);
      gcpModel.addGraphValue(totalContainerCount);
      vectorDataMap.put(config.getProjectID(), gcpModel);

      return true;
    } 
    catch(Exception ex) {

      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occured.", ex);
      return false;
    }
  }
  
  /**
   * Sums desiredReplicas over every autoscaler in every cluster response, and for each autoscaler
   * whose currentReplicas exceeds that number it adds the difference. For example, desired 3 with
   * current 5 adds 2, while desired 4 with current 2 adds nothing. A missing currentReplicas
   * counts as 0.
   */
  private void parseAndGetAutoscalerData(ArrayList<JSONObject> jsonResponseList, GCPDataModel gcpModel){
    
    JSONArray autoscalerJSONArray;
    JSONObject statusJSONObject, metaJSONObject, autoscalerJSONObject;
    
    int totalDesiredReplica = 0;
    int totalExcessCurrentReplica = 0;
    int desiredReplica = 0, currentReplica = 0;
    
    try{
      
      for(JSONObject jsonObject : jsonResponseList){
        
        if(jsonObject.get("items") == null) {
          
          cmonLog.errorLog(className, "parseAndGetAutoscalerData", "", "", "items is null for Response = " + jsonObject);
          continue;
        }
          
        autoscalerJSONArray = (JSONArray) jsonObject.get("items");
        if(autoscalerJSONArray.size() < 1)
          continue;
          
        // Each item is cast to JSONObject by the iterator; any other type throws
        // ClassCastException, which the catch below handles.
        Iterator<JSONObject> autoScalerIterator = autoscalerJSONArray.iterator();
        // Built fresh for each cluster response so that the debug log names only that response's
        // autoscalers running over their desired count.
        StringBuilder namespaceBuilder = new StringBuilder();
        while(autoScalerIterator.hasNext()){
          
          autoscalerJSONObject = autoScalerIterator.next();
          if(autoscalerJSONObject.get("status") == null) {
            
            continue;
          }
            
          statusJSONObject = (JSONObject)autoscalerJSONObject.get("status");
          if(statusJSONObject.get("desiredReplicas") != null) {
            
            desiredReplica = Integer.parseInt(statusJSONObject.get("desiredReplicas").toString());
            totalDesiredReplica += desiredReplica;
            
            currentReplica = 0;
            if(statusJSONObject.get("currentReplicas") != null)
              currentReplica = Integer.parseInt(statusJSONObject.get("currentReplicas").toString());

            if(currentReplica > desiredReplica) {
              
              if(autoscalerJSONObject.get("metadata") != null){
                
                metaJSONObject = (JSONObject) autoscalerJSONObject.get("metadata");
                if(metaJSONObject.get("name") != null){
                  namespaceBuilder.append(metaJSONObject.get("name").toString());
                }
              }
              totalExcessCurrentReplica += (currentReplica - desiredReplica);
            }
          }
          else
            cmonLog.debugLog(className, "parseAndGetAutoscalerData", "", "", "Desired replica is getting null. For statusJSONObject = " + statusJSONObject);
        }
        if(namespaceBuilder.length() > 0){
          
          cmonLog.debugLog(className, "parseAndGetAutoscalerData", "", "", 
                                       "current replica exceed desired replica for namesapce(s) ["+namespaceBuilder.toString()+"] in Response = " + jsonObject);
        }
      }
      
      gcpModel.addGraphValue(totalDesiredReplica);
      gcpModel.addGraphValue(totalExcessCurrentReplica);
      
    }catch(Exception e){

      // The exception is logged and swallowed, so a failure before the two appends leaves the row
      // without both values while parseAndSetData still returns true.
      cmonLog.stackTraceLog(className, "parseAndGetAutoscalerData", "", "", "Exception occured.", e);
    }
  }
 }
