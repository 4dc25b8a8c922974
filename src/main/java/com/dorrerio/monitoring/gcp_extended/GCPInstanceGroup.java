/*
 * Reads every Compute Engine instance in the project with one request and groups the instances by
 * the group named in each one's `created-by` metadata value. For each group it counts running and
 * non-running instances. The counts become one model per group, stored under key 0. `getProjectId`
 * and the service account token come from `GCPDataGenerator`, so `initialize` has to have run
 * before `call`. Any exception, whether from the request, a JsonPath read or an index, makes
 * `call` return null rather than partial data.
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

public class GCPInstanceGroup extends GCPDataGenerator 
{
  String className = "GCPInstanceGroup";

  /*
   * (non-Javadoc)
   * 
   * @see java.util.concurrent.Callable#call()
   * 
   * In this method, we have multiple instance group of project and we have to track that how many instance is running or not. For that
   * we are separating on the basis of group name running or not running.
   */
  @Override
  public HashMap<Integer, List<GenericRestModel>> call() throws Exception 
  {
    try 
    {
      cmonLog.debugLog(className, "call", "", "", "Method called.");
      HashMap<Integer, List<GenericRestModel>> dataMap = new HashMap<Integer, List<GenericRestModel>>();
      List<GenericRestModel> listModel = new ArrayList<GenericRestModel>();
      HashMap<String, List<Graph>> groupNameWithGraphHashSet = new HashMap<String, List<Graph>>();
      
      List<Graph> listOfGraph;
      
      String projectId = getProjectId();
      
      cmonLog.debugLog(className, "call", "", "", "Projecdt id = " + projectId);
      
      // The aggregated list returns instances from every zone in one response, so no per-zone
      // requests are needed.
      String instanceURL = "https://content.googleapis.com/compute/v1/projects/" + projectId + "/aggregated/instances";
      
      String responseObject = monitorObj.sendRequestToServer(instanceURL, gcpSrvcAcctMngr.getGcpTokenDtoObj().getGcpToken());
      
      cmonLog.debugLog(className, "call", "", "", "Response for URL " + instanceURL + " = " + responseObject);
      
      // The filter keeps only metadata items whose key is `created-by`, so instances with no such
      // entry add nothing and never show up in any group.
      String jsonPathInstanceGroup = "$.items.[*].instances[*].metadata.items[?(@.key=='created-by')].value";
      
      ArrayList<String> instanceGroupList = JsonPath.read(responseObject, jsonPathInstanceGroup);
      
      cmonLog.debugLog(className, "call", "", "", "Instance Group List = " + instanceGroupList);
      
      // Many instances share the same `created-by` value, and the LinkedHashSet keeps each value
      // once, in the order it first appears. Without it the same instances would be counted again
      // for every duplicate.
      Set<String> instanceSet = new LinkedHashSet<String>(instanceGroupList);
      
      for(String instance : instanceSet)
      {
        // Takes the sixth `/`-separated segment. For a value such as `a/b/c/d/e/web` this gives
        // `web`. A value with fewer than six segments throws here, which sends `call` to the catch
        // block and returns null.
        String groupName = instance.split("/")[5];
      
        cmonLog.debugLog(className, "call", "", "", "Instance Group Name = " + groupName);
        
        // The status filter keeps only instances in state RUNNING whose `created-by` value matches
        // this one exactly. The list size is therefore the running count for this value.
        String group = "$.items.[*].instances[*][?(@.status=='RUNNING')].metadata.items[?(@.key=='created-by' && @.value=='" + instance + "')]";
        
        ArrayList<String> commitedInstanceGroupList = JsonPath.read(responseObject, group);
        
        cmonLog.debugLog(className, "call", "", "", "Running status instancegroup list = " + commitedInstanceGroupList);
        
        // Everything not RUNNING lands in this list, including instances that are stopped or still
        // starting.
        String notGroup = "$.items.[*].instances[*][?(@.status!='RUNNING')].metadata.items[?(@.key=='created-by' && @.value=='" + instance + "')]";
        
        ArrayList<String> notCommitedInstanceGroupList = JsonPath.read(responseObject, notGroup);
        
        cmonLog.debugLog(className, "call", "", "", "Not Running status instancegroup list = " + notCommitedInstanceGroupList);
        
        // Two different `created-by` values can yield the same group name. In that case the counts
        // are added to the group's existing graphs instead of replacing them. For example, 2
        // running from one value plus 3 from another gives 5.
        if((listOfGraph = groupNameWithGraphHashSet.get(groupName)) != null)
        {
          //uptadate group value
          for(Graph graph : listOfGraph)
          {
            // Graph id 1 holds the running count. Any other id, which here is only id 2, takes the
            // non-running count.
            if(graph.getGraphId() == 1)
            {
              graph.setGraphValue(graph.getGraphValue()+commitedInstanceGroupList.size());
            }
            else
            {
              graph.setGraphValue(graph.getGraphValue()+notCommitedInstanceGroupList.size());
            }  
          }
        }
        else
        {
          listOfGraph = new ArrayList<Graph>();
          
          Graph graph = new Graph(1, commitedInstanceGroupList.size());
       
          listOfGraph.add(graph);
          
          graph = new Graph(2, notCommitedInstanceGroupList.size());
       
          listOfGraph.add(graph);
          
          groupNameWithGraphHashSet.put(groupName, listOfGraph);
        }
      }
     
      // HashMap key order is not defined, so the models can come out in any order.
      for(String groupName: groupNameWithGraphHashSet.keySet())
      {
        GenericRestModel model = new GenericRestModel();
        
        model.setVectorName(projectId + ">" + groupName);
        model.setGraphList(groupNameWithGraphHashSet.get(groupName));
        
        listModel.add(model);
      }
      
      dataMap.put(0, listModel);
      
      return dataMap;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
      
      return null;
    }
  }
}
