package com.dorrerio.monitoring.gcp_extended;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.Graph;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/*
 * This class is used to calculate overall container engine i.e. from all podes
 */
/**
 * 
 * <b>GCPContainerEngineOverall</b><br>
 * <p>As we are getting lot of data from list of container URL and autoscale URL so fetching ContainerEngine Data using this class. </p>
 */
public class GCPContainerEngineOverall extends GCPDataGenerator
{
  String className = "GCPContainerEngineOverall";
  
  /** Method is used to call multiple api or we can say thread.
   * It calls the api of cluster URL. After receiving response we fetch list of endpoints and the node count entries.
   * It calls the api of container URL. After receiving response we fetch the list of container names.
   * It calls the api of autoscale URL for list of endpoints In the response we are getting multiple item having name-space information. We sum the desired replicas and, for items whose
   * current replica is greater than desired replica, we fetch that particular namespace name and add the difference to the variable excessReplicas.
   * At last we created a model and store result in map which is returned at end. The executor service(executerObj made in GCPDataGenerator class) is closed at the end.
   * @return Map object of Graph_Id and List<GenericRestModel> having the fetched information of all graph.
   */
  @Override
  public HashMap<Integer, List<GenericRestModel>> call()
  {
    try
    {
    cmonLog.debugLog(className, "call", "", "", "Metod called.");
    double totalContainerCount = 0.0;
    double excessReplicas = 0.0;
    double totalDesiredReplicas = 0.0;
    double totalNodeCount=0.0;
    
    String projectId = getProjectId();
    cmonLog.debugLog(className, "call", "", "", "GCP Pproject id = " + projectId);
    
    // The "-" zone asks for clusters from all locations in one request.
    String clusterUrl = "https://container.googleapis.com/v1/projects/" + projectId + "/zones/-/clusters";
    cmonLog.debugLog(className, "call", "", "", "Cluster URL = " + clusterUrl);
    
    // Zero seconds ago makes the series end time the current moment, aligned to 60s buckets.
    String currTime = getCurrTimeInZuluForm(0);
    //Container url is for total container count
    String containerUrl = "https://content-monitoring.googleapis.com/v3/projects/" + projectId + "/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\"container.googleapis.com/container/memory/bytes_total\"&aggregation.perSeriesAligner=ALIGN_MEAN&interval.endTime=" + currTime + "&aggregation.alignmentPeriod=60s";
    cmonLog.debugLog(className, "call", "", "", "Container URL = " + containerUrl);
    
    //Create list of object GCPCallableService class for url cluster and container
    List<GCPCallableService> clusterContainerList = new ArrayList<GCPCallableService>();
    
    clusterContainerList.add(new GCPCallableService(clusterUrl, gcpSrvcAcctMngr, monitorObj));
    clusterContainerList.add(new GCPCallableService(containerUrl, gcpSrvcAcctMngr, monitorObj));
    
    // The cluster and container requests run in parallel, one thread each.
    executerObj = Executors.newFixedThreadPool(clusterContainerList.size());
    
    List<Future<HashMap<String, String>>> future = executerObj.invokeAll(clusterContainerList);
    
    //This list of Url is made because it have endpointlist of cluster api. and for each endpoint we create list of callable and pass that list to executor service
    //this will be making multithread for each endpoint response is received
    //Autoscale is for desired replica and excess replica
    ArrayList<GCPCallableService> autoscaleList = new ArrayList<GCPCallableService>();
    HashMap<Integer, List<GenericRestModel>> dataMap = new HashMap<Integer, List<GenericRestModel>>();
    List<Graph> dataList = new ArrayList<Graph>();
    GenericRestModel model = new GenericRestModel();
    
    
    for(int i=0; i<future.size(); i++)
    {
      Future<HashMap<String, String>> outPut = null;
      try{
        outPut = future.get(i);
        if(outPut.isDone() && outPut.get() != null)
        {
          HashMap<String, String> responseHashMap = (HashMap<String, String>) outPut.get();
                    cmonLog.debugLog(className, "call", "", "", "Response Map = " + responseHashMap);
                    if (responseHashMap != null)
          {
            for (String requestUrl : responseHashMap.keySet())
            {
              if (requestUrl.equals(clusterUrl))
              {
                // Each cluster endpoint becomes one autoscale request in the second stage.
                ArrayList<String> endPointData = JsonPath.read(responseHashMap.get(requestUrl), "$.clusters[*].endpoint");
                cmonLog.debugLog(className, "call", "", "", "End point list = " + endPointData);
                for(Object endpoint : endPointData)
                {
                  String autoscaleUrl= "https://" + endpoint.toString() + "/apis/autoscaling/v1/horizontalpodautoscalers";
                  autoscaleList.add(new GCPCallableService(autoscaleUrl, gcpSrvcAcctMngr, monitorObj));
                }
                //result for each cluster is coming if in cluster installed node
                ArrayList<Double> nodeData = JsonPath.read(responseHashMap.get(requestUrl), "$.clusters[*][?(@.endpoint != null)].currentNodeCount");
                cmonLog.debugLog(className, "call", "", "", "Node count list = " + nodeData);
                for(Object nodeCount : nodeData)
                  totalNodeCount += Double.parseDouble(nodeCount.toString());
              }
              else
              {
             
                ArrayList<String> containerData = JsonPath.read(responseHashMap.get(requestUrl), "$.timeSeries[*].resource.labels.container_name");
                cmonLog.debugLog(className, "call", "", "", "Container list = " + containerData);                
                // This counts time series that have a container_name label, one per series.
                totalContainerCount = totalContainerCount + containerData.size();
              }
            }
          }
        }
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
      }
    }
    cmonLog.debugLog(className, "call", "", "", "Autoscale URL list = " + autoscaleList);
    // The pool is capped at 10 threads.
    shutDownExecuter();
    executerObj = Executors.newFixedThreadPool(Math.max(1, Math.min(10, autoscaleList.size())));
    // This blocks until every autoscale request has finished.
    future= executerObj.invokeAll(autoscaleList);
    for(int i=0; i<future.size(); i++)
    {
      Future<HashMap<String, String>> outPut = null;
      try{
        outPut = future.get(i);
        if(outPut.isDone() && outPut.get() != null)
        {
          HashMap<String, String> responseHashMap = (HashMap<String, String>) outPut.get();
          cmonLog.debugLog(className, "call", "", "", "Response Map = " + responseHashMap);
          if (responseHashMap != null)
          {
            for(String requestUrl : responseHashMap.keySet())
            {
              // A body that is not valid JSON throws here. The catch below then drops the rest of
              // that future's response.
              JSONObject responseJSONObject = (JSONObject) new JSONParser().parse(responseHashMap.get(requestUrl));
         
              // Responses without items, such as error bodies, are logged and skipped.
              if(responseJSONObject.get("items") == null)
              {
                cmonLog.errorLog(className, "call", "", "", "items is null for Response = "+ responseJSONObject);
                continue;
              }
               
              JSONArray jsonArray = (JSONArray)responseJSONObject.get("items");
            
              if(jsonArray.size()<1)          
              {
                continue;
              }
              else
              {
                Iterator<JSONObject> iterator = jsonArray.iterator();
                StringBuilder nameSpaceBuilder = new StringBuilder();
                String namespace;
              
                while (iterator.hasNext()) 
                {
                  // Both counters are reset per item. When currentReplicas is absent it stays 0,
                  // so that item adds no excess.
                  int desiredReplica=0;
                  int currentReplica=0;
                  
                  JSONObject itemJSONObject = (JSONObject) iterator.next();                
                  String name = null;
                  
                  if(itemJSONObject.get("status") == null)
                  {
                    continue;
                  }
                  JSONObject statusJSONObject = (JSONObject) itemJSONObject.get("status"); 
                 
                  if(statusJSONObject.get("desiredReplicas") != null)
                  {  
                    // Desired replicas are counted even when currentReplicas is missing.
                    desiredReplica = Integer.parseInt(statusJSONObject.get("desiredReplicas").toString());
                    //Calculate total desired replicas
                    totalDesiredReplicas += desiredReplica;
                    
                    if(statusJSONObject.get("currentReplicas") != null)
                    {  
                      currentReplica = Integer.parseInt(statusJSONObject.get("currentReplicas").toString());
                    } 
                    //If difference of current replica and desired replica is greater than 0 then
                    if(currentReplica > desiredReplica)
                    {
                      // The item's name is only collected for the log. The excess is added whether
                      // or not metadata or name is present.
                      if(itemJSONObject.get("metadata") != null)
                      {
                        JSONObject metadataJSONObject = (JSONObject) itemJSONObject.get("metadata");
                        if(metadataJSONObject.get("name")!=null)
                        {   
                          //name is fetched from metadata Object of each item named "name"
                          name = metadataJSONObject.get("name").toString();
                          nameSpaceBuilder.append(name);
                        }
                      }
                      // For example, current 5 and desired 3 add 2.
                      excessReplicas += (currentReplica-desiredReplica);
                    }
                  }
                  else
                  {                    
                    cmonLog.debugLog(className, "call", "", "", "Desired replica is getting null. For statusJSONObject = " + statusJSONObject);
                  }
                }
                if(nameSpaceBuilder.length()>0)
                {
                  namespace = nameSpaceBuilder.toString();
                  cmonLog.debugLog(className, "call", "", "", "current replica exceed desired replica for namesapce(s) [" + namespace + "] in " + "Response = " + responseJSONObject);     
                }
              }
            }
          }
        }
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
      }
    }
    List<GenericRestModel> modelList = new ArrayList<GenericRestModel>();
    // The totals cover only the responses that succeeded; failed requests contribute 0. Graph ids
    // are fixed positions, and readers rely on this order.
    model.setVectorName(projectId);
    //Graph ids: 1 desired replicas, 2 excess replicas, 3 node count, 4 container count
    dataList.add(new Graph(1, totalDesiredReplicas));
    dataList.add(new Graph(2, excessReplicas));
    dataList.add(new Graph(3, totalNodeCount));
    dataList.add(new Graph(4, totalContainerCount));
    model.setGraphList(dataList);
    modelList.add(model);
    dataMap.put(1, modelList);
    return dataMap;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
    }
    finally
    {
      cmonLog.debugLog(className, "call", "", "", "Going to close executor.");
      shutDownExecuter();
    }
    // This is reached only through the catch block, after the executor has been shut down.
    return null;
    }  
  }
