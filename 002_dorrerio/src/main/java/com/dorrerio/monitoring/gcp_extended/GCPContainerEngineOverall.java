/*
 * Gathers four container-engine figures for one project and returns them as a single model under
 * key 1: summed desired replicas, summed excess replicas, total node count and running container
 * count. Two requests run in parallel first, the cluster list and a memory time-series query. The
 * cluster response yields both the node counts and one horizontal-pod-autoscaler URL per cluster
 * endpoint. Those autoscaler requests run on a second pool, since they can only be built after the
 * first batch finishes. The inherited executor field holds each pool in turn and is shut down
 * between them and again at the end.
 */
package com.dorrerio.monitoring.gcp_extended;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.Graph;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class GCPContainerEngineOverall extends GCPDataGenerator
{
  /**
   * Hides the parent's className field, so log entries written here carry this class's name while
   * inherited helpers still log under the parent's name.
   */
  String className = "GCPContainerEngineOverall";
  
  /**
   * Returns null only when an exception escapes the outer block, for example an interrupted
   * invokeAll; a failure inside a single future is logged and that response simply adds nothing,
   * so the totals can be partial without any signal.
   */
  @Override
  public HashMap<Integer, List<GenericRestModel>> call() 
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Metod called.");
      // All four totals start at zero and only grow, so a failed or empty response leaves its
      // graph at 0 instead of leaving the graph out.
      double runningContainerCount = 0;
      double excessReplicaCount = 0;
      double desiredReplicaCount = 0;
      double totalNodeCount = 0;
      //get project id
      String projectId = getProjectId();
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "GCP Pproject id = " + projectId);
      
      // The "-" zone segment asks for clusters in every zone with one request.
      String clusterURL = "https://container.googleapis.com/v1/projects/"+projectId+"/zones/-/clusters";
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Cluster URL = " + clusterURL);
      
      // Offset 0 makes the query interval end at the current UTC time.
      String currentTime = getCurrTimeInZuluForm(0);
      // REDUCE_NONE keeps each matching series separate instead of merging them, which the
      // container count below relies on, since it counts series labels.
      String containerURL = "https://content-monitoring.googleapis.com/v3/projects/"+projectId+"/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\"container.googleapis.com/container/memory/bytes_total\"&aggregation.perSeriesAligner=ALIGN_MEAN&interval.endTime="+currentTime+"&aggregation.alignmentPeriod=60s";
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Container URL = " + containerURL);
      
      // The loop below treats each result map as keyed by the URL that was fetched, and compares
      // keys with clusterURL to tell the two responses apart.
      List<Callable<HashMap<String, String>>> servicesList = new ArrayList<Callable<HashMap<String, String>>>();
      
      servicesList.add(new GCPCallableService(clusterURL, this.gcpSrvcAcctMngr, this.monitorObj));
      servicesList.add(new GCPCallableService(containerURL, this.gcpSrvcAcctMngr, this.monitorObj));
     
      // One thread per request, so the cluster and container calls run at the same time.
      executerObj = Executors.newFixedThreadPool(servicesList.size());
      
      // invokeAll blocks until every task has completed, normally or by exception, and returns the
      // futures in list order, so isDone is already true in the loop.
      List<Future<HashMap<String, String>>> futureList = executerObj.invokeAll(servicesList);
      HashMap<Integer, List<GenericRestModel>> resultMap = new HashMap<Integer, List<GenericRestModel>>();
      List<Graph> graphList = new ArrayList<Graph>();
      // Filled while the cluster response is read; this second batch cannot be built earlier
      // because it needs each cluster's endpoint.
      ArrayList<Callable<HashMap<String, String>>> autoscaleURLsList = new ArrayList<Callable<HashMap<String, String>>>();
      GenericRestModel model = new GenericRestModel();
      for (int index = 0; index < futureList.size(); index++)
      {
        HashMap<String, String> result = null;
        try
        {
          Future<HashMap<String, String>> face = futureList.get(index);
          // get() rethrows a task's failure as ExecutionException, which the catch below logs
          // before moving on to the next future.
          if (face.isDone() && face.get() != null)
          {
            result = face.get();
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "call", "", "", "Response Map = " + result);
            
            if(result != null)
            {
              Set<String> data = result.keySet();
              for(String url : data)
              {
                //if responseMap is containing cluster url otherwise it will be containing container url response
                if(url.equals(clusterURL))
                {
                  ArrayList<Object> endpointList = JsonPath.read(result.get(url),"$.clusters[*].endpoint");
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "call", "", "", "End point list = " + endpointList);
                  
                  //create autoscale service list
                  for(Object endpoint : endpointList)
                  {
                    String autoscaleURL = "https://"+endpoint.toString()+"/apis/autoscaling/v1/horizontalpodautoscalers";
                    autoscaleURLsList.add(new GCPCallableService(autoscaleURL, this.gcpSrvcAcctMngr, this.monitorObj));
                  }
                  
                  // Only clusters that report an endpoint are counted, the same set that got an
                  // autoscaler URL above; node counts 3 and 2 give totalNodeCount 5.
                  ArrayList<Object> currentNodeCount = JsonPath.read(result.get(url),"$.clusters[*][?(@.endpoint != null)].currentNodeCount");
                  
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "call", "", "", "Node count list = " + currentNodeCount);
                  
                  for(Object nodeCount : currentNodeCount)
                    totalNodeCount += Double.parseDouble(nodeCount.toString());
                }
                else
                {
                  
                  ArrayList<Object> containerNameList = JsonPath.read(result.get(url),"$.timeSeries[*].resource.labels.container_name", new Predicate[]{});

                  if(cmonLog.debugLevel >= CmonLog.INFO)
                  {
                    cmonLog.debugLog(className, "call", "", "", "Container list = " + containerNameList);
                  }

                  // Counts label entries, not distinct names: two series carrying the same
                  // container name add 2.
                  runningContainerCount += containerNameList.size();            
                }
              }
            }
          }
        }
        catch (Exception e)
        {
          cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
        }
      }

      //get autoscale response and calculate desired and excess replica 
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Autoscale URL list = " + autoscaleURLsList);
      // Closes the first pool before the field is overwritten; otherwise its reference would be
      // lost and the finally block could only reach the second pool.
      shutDownExecuter();
      // Pool size is clamped to 1..10: with no endpoints the list is empty and newFixedThreadPool
      // rejects a size of zero, and with many clusters at most ten requests run at once.
      executerObj = Executors.newFixedThreadPool(Math.max(1, Math.min(10, autoscaleURLsList.size())));
      //invoke all threads
      List<Future<HashMap<String, String>>> autoscaleFuture = executerObj.invokeAll(autoscaleURLsList);
      
      //readFutures
      for (int i = 0; i < autoscaleFuture.size(); i++)
      {
        HashMap<String, String> autoscaleResult = null;
        try
        {
          Future<HashMap<String, String>> face = autoscaleFuture.get(i);
          if (face.isDone() && face.get() != null)
          {
            autoscaleResult = face.get();
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "call", "", "", "Response Map = " + autoscaleResult);
            if(autoscaleResult != null)
            {
              Set<String> data = autoscaleResult.keySet();
              for(String response : data)
              {
                // A body that fails to parse throws into the catch below, which abandons the
                // remaining entries of this future's map.
                JSONObject resultJSONObject = (JSONObject) new JSONParser().parse(autoscaleResult.get(response));

                // A body without "items", such as an error reply, is logged and skipped; an empty
                // items array is skipped without a log entry.
                if(resultJSONObject.get("items") == null)
                {
                  cmonLog.errorLog(className, "call", "", "", "items is null for Response = " + resultJSONObject);
                  continue;
                }

                JSONArray itemsJSONArray = (JSONArray) resultJSONObject.get("items");

                if(itemsJSONArray.size() < 1)
                  continue;

                Iterator<JSONObject> itemsJSONArrayItr = itemsJSONArray.iterator();
                StringBuilder namespaceList = new StringBuilder();
                while(itemsJSONArrayItr.hasNext())
                {
                  int currentReplicaInt = 0;
                  int desiredReplicaInt = 0;
                  JSONObject itemsJSONObject = (JSONObject) itemsJSONArrayItr.next();

                  if(itemsJSONObject.get("status") == null)
                    continue;

                  JSONObject statusJSONObject = (JSONObject) itemsJSONObject.get("status");

                  // An autoscaler whose status has no desiredReplicas adds to neither total, even
                  // if currentReplicas is present.
                  if(statusJSONObject.get("desiredReplicas") != null)
                  {
                    //first take desired replica
                    desiredReplicaInt = Integer.parseInt(statusJSONObject.get("desiredReplicas").toString());
                    
                    // add desired replica with desired replicat count
                    desiredReplicaCount += desiredReplicaInt;

                    //get current and desired replica and set exces replica
                    if(statusJSONObject.get("currentReplicas") != null)
                      currentReplicaInt = Integer.parseInt(statusJSONObject.get("currentReplicas").toString());

                    //if current replica greater than desired replica
                    if(currentReplicaInt > desiredReplicaInt)
                    {
                      //collect the namespace for logging
                      if(itemsJSONObject.get("metadata") != null)
                      {
                        JSONObject metadataJSONObject = (JSONObject) itemsJSONObject.get("metadata");
                        if(metadataJSONObject.get("name") != null)
                        {
                          namespaceList.append(metadataJSONObject.get("name").toString());                          
                        }
                      }
                      
                      //increase excesReplicaCount
                      excessReplicaCount += (currentReplicaInt - desiredReplicaInt);                            
                    }
                  }//end of if block {for desired replica get null}
                  else
                  {
                    if(cmonLog.debugLevel >= CmonLog.INFO)
                      cmonLog.debugLog(className, "call", "", "", "Desired replica is getting null. For statusJSONObject = " + statusJSONObject);
                  }                    
                }//end of while  
                
                //debug logs
                if(namespaceList.length() > 0)
                {
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "call", "", "", "current replica exceed desired replica for namesapce(s) ["+namespaceList.toString()+"] in Response = " + resultJSONObject);
                }
              }
            }
          }
        }
        catch (Exception e)
        {
          cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
        }
      }

      List<GenericRestModel> modelList = new ArrayList<GenericRestModel>();
      //set the project id in model
      model.setVectorName(projectId);
      // Graph ids 1 to 4 fix the order desired, excess, nodes, containers, and anything reading
      // these graphs by id relies on that mapping.
      graphList.add(new Graph(1, desiredReplicaCount));
      graphList.add(new Graph(2, excessReplicaCount));
      graphList.add(new Graph(3, totalNodeCount));
      graphList.add(new Graph(4, runningContainerCount));

      model.setGraphList(graphList);
      //set list
      modelList.add(model);
      //put list
      resultMap.put(1, modelList);
      return resultMap;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
    }
    finally
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Going to close executor.");
      // Runs on both the normal and the exception path, so whichever pool is current at that point
      // gets shut down.
      shutDownExecuter();
    }
    // Reached only after the outer catch has logged an exception.
    return null;
  }

}
