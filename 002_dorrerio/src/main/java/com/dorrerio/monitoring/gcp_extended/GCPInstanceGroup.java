/*
 * Counts, per instance group, the instances that are running and those that are not, using one
 * aggregated instance listing for the project. Instances are grouped by the value of their
 * "created-by" metadata entry, and the part at index 5 of that value split on "/" is taken as the
 * group name. Each distinct value is then matched twice against the same response, once for status
 * RUNNING and once for any other status. The result is one model per group named project>group,
 * with graph 1 for running and graph 2 for not running, all under key 0, or null if anything
 * throws.
 */
package com.dorrerio.monitoring.gcp_extended;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.Graph;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import monitor.common.CmonLog;

public class GCPInstanceGroup extends GCPDataGenerator
{

  String className = "GCPInstanceGroup"; 
  
  @Override
  public HashMap<Integer, List<GenericRestModel>> call() throws Exception
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Method called.");
      
      HashMap<Integer, List<GenericRestModel>> resultMap = new HashMap<Integer, List<GenericRestModel>>();
      List<GenericRestModel> modelList = new ArrayList<GenericRestModel>();
      HashMap<String, List<Graph>> instanceGroupVSGraphList = new HashMap<String, List<Graph>>();
      
      //get Project id
      String projectId = getProjectId();
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Projecdt id = " + projectId);
      
      //enlist all instances to get the instance group names
      String instanceUrl = "https://content.googleapis.com/compute/v1/projects/"+projectId+"/aggregated/instances";
     
      // One synchronous request on the calling thread with the manager's current token; this
      // collector starts no executor.
      String strResponse = this.monitorObj.sendRequestToServer(instanceUrl, this.gcpSrvcAcctMngr.getGcpTokenDtoObj().getGcpToken());
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Response for URL "+instanceUrl+" = " + strResponse);
      
      // One entry per instance that has a created-by item; instances without that key are never
      // counted.
      ArrayList<String> instanceList = JsonPath.read(strResponse, "$.items.[*].instances[*].metadata.items[?(@.key=='created-by')].value");
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Instance Group List = " + instanceList);
      
      // LinkedHashSet drops duplicate values while keeping first-seen order, so each distinct
      // value is matched only once.
      Set<String> instanceSet = new LinkedHashSet<String>(instanceList);
      
      for(String instance : instanceSet)
      {
        String[] instanceNameList = instance.split("/");
        // For a value a/b/c/d/e/f, index 5 gives f; a value with fewer than six parts throws
        // ArrayIndexOutOfBoundsException, which the outer catch turns into a null result for the
        // whole call.
        String instanceGroupName = instanceNameList[5];
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "Instance Group Name = " + instanceGroupName);
        
        // The value is embedded in the filter inside single quotes, and the size of the match list
        // is the instance count; three RUNNING instances with this value give 3.
        ArrayList<Object> runningstatusList = JsonPath.read(strResponse, "$.items.[*].instances[*][?(@.status=='RUNNING')].metadata.items[?(@.key=='created-by' && @.value=='"+instance+"')]");
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "Running status instancegroup list = " + runningstatusList);
        
        ArrayList<Object> notrunningstatusList = JsonPath.read(strResponse, "$.items.[*].instances[*][?(@.status!='RUNNING')].metadata.items[?(@.key=='created-by' && @.value=='"+instance+"')]");
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "Not Running status instancegroup list = " + notrunningstatusList);
        
        //add data in graph list map
        if(instanceGroupVSGraphList.get(instanceGroupName) != null)
        {
          List<Graph> graphList = instanceGroupVSGraphList.get(instanceGroupName);
          
          //set the data
          for(Graph graph : graphList)
          {
            // Graph 1 holds the running count, and any other id is treated as the not-running
            // graph.
            if(graph.getGraphId() == 1)
              graph.setGraphValue(graph.getGraphValue() + runningstatusList.size());
            else
              graph.setGraphValue(graph.getGraphValue() + notrunningstatusList.size());
          }
        }
        else
        {
          //prepare the graphlist and add both the graph data
          List<Graph> graphList = new ArrayList<Graph>();
          graphList.add(new Graph(1, runningstatusList.size()));
          graphList.add(new Graph(2, notrunningstatusList.size()));
          
          //add graphlist in map
          instanceGroupVSGraphList.put(instanceGroupName, graphList);
        }
      }
      
      //create models and add in list
      for(String instanceGroupName : instanceGroupVSGraphList.keySet())
      {
        GenericRestModel model = new GenericRestModel();
        
        //set vector name
        model.setVectorName(projectId+">"+instanceGroupName);
        // Example: project p1 and group g1 give the vector name "p1>g1".
        model.setGraphList(instanceGroupVSGraphList.get(instanceGroupName));
        modelList.add(model);
      }
      
      //add in map 
      resultMap.put(0, modelList);
      
      return resultMap;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
    }
    return null;
  }

}
