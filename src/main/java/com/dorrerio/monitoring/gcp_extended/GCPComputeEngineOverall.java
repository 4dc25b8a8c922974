package com.dorrerio.monitoring.gcp_extended;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.Graph;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 
 * <b>GCPComputeEngineOverall</b><br>
 * <p>As while fetching response from instance URL and snapshots URL we are getting lot of data so fetching instance data and snapshots data using this class. </p>
 */
public class GCPComputeEngineOverall extends GCPDataGenerator
{
  String className = "GCPComputeEngineOverall";
  
  /** Method is used to call multiple api or we can say thread.
   * It calls the Api of instance URL after receiving we fetch information that are instance name list, zone list, total disk size. Using snapshots URL fetch the total snapshot.
   * At last we created a model and store result in map which is returned at end. The executor service(executerObj made in GCPDataGenerator class) is closed at the end.
   * @return Map object of Graph_Id and List<GenericRestModel> having the fetched information of all graph.
   */
  @Override
  public HashMap<Integer, List<GenericRestModel>> call()
  {
    try
    {
    cmonLog.debugLog(className, "call", "", "", "Metod called.");
    String projectId = getProjectId();
    cmonLog.debugLog(className, "call", "", "", "GCP Pproject id = " + projectId);
    String instanceUrl = "https://compute.googleapis.com/compute/v1/projects/" + projectId + "/aggregated/instances";
    String snapshotUrl = "https://compute.googleapis.com/compute/v1/projects/"+ projectId +"/global/snapshots?maxResults=800";
    
	//Create list of object of GCPCallableService class for both URLs
    List<GCPCallableService> callableTaskList = new ArrayList<GCPCallableService>();
  
    callableTaskList.add(new GCPCallableService(instanceUrl, gcpSrvcAcctMngr, monitorObj));
    callableTaskList.add(new GCPCallableService(snapshotUrl, gcpSrvcAcctMngr, monitorObj));
    
    // The pool has one thread per task, so the instance request and the snapshot request run at
    // the same time.
    executerObj = Executors.newFixedThreadPool(callableTaskList.size());
  
    // invokeAll waits until every task has finished and returns the futures in task order. This
    // means isDone below is always true.
    List<Future<HashMap<String, String>>> future = executerObj.invokeAll(callableTaskList);
  
    HashMap<Integer, List<GenericRestModel>> dataMap = new HashMap<Integer, List<GenericRestModel>>();
    List<Graph> dataList = new ArrayList<Graph>();
  
    for(int i=0; i<future.size(); i++)
    {
      Future<HashMap<String, String>> outPut = null;
      try{
        outPut = future.get(i);
        // get() rethrows a task failure. It is caught per future, so one failed URL still leaves
        // the other response's graphs in place.
        if(outPut.isDone() && outPut.get() != null)
        {
          // Each task returns a map from the request URL to its raw response body.
          HashMap<String, String> responseHashMap = (HashMap<String, String>) outPut.get();
            cmonLog.debugLog(className, "call", "", "", "response Map = " + responseHashMap);
            if (responseHashMap != null)
          {
            for (String requestUrl : responseHashMap.keySet())
            {
              // Routing is by exact URL match. Any key other than instanceUrl is treated as the
              // snapshot response.
              if (requestUrl.equals(instanceUrl))
              {
            	/*Fetch list pf instance name from response of url.
            	Fetch list of zone for corrosponding instance name of above list. We traversed the above fetch data to get only zone name*/
                ArrayList<String> instanceList = JsonPath.read(responseHashMap.get(requestUrl), "$.items[*].instances[*].name");
                cmonLog.debugLog(className, "call", "", "", "Instance name list = " + instanceList);
                //Graph count 1 is of instance name
                dataList.add(new Graph(1, instanceList.size()));
              
                ArrayList<String> zoneWiseData = JsonPath.read(responseHashMap.get(requestUrl), "$.items[*].instances[*].zone");
              
                Set<String> zoneList = new HashSet<String>();
             
                for(Object zone : zoneWiseData)
                {
                  // The zone value is a URL, so only the text after the last '/' is kept. For
                  // example, ".../zones/z1" becomes "z1". The set removes duplicates, so graph 2
                  // counts distinct zones.
                  zoneList.add(zone.toString().substring(zone.toString().lastIndexOf('/') + 1, zone.toString().length()));
                }
                cmonLog.debugLog(className, "call", "", "", "Zone name list = " + zoneList);
                //Graph count 2 is of zone name
                dataList.add(new Graph(2, zoneList.size()));
              
                double totalDiskSize = 0;
              
                // This collects every disk of every instance, not one disk per instance.
                ArrayList<String> diskSize = JsonPath.read(responseHashMap.get(requestUrl), "$.items[*].instances[*].disks[*].diskSizeGb");
              
                for(Object size : diskSize)
                {
                  // Sizes are summed from their string form. For example, 10 and 20 give 30.0. A
                  // non-numeric value throws and abandons the rest of this response.
                  totalDiskSize = totalDiskSize + Double.parseDouble(size.toString());
                }
                cmonLog.debugLog(className, "call", "", "", "Total disk size = " + totalDiskSize);
                //Graph count 3 is of total disk size
                dataList.add(new Graph(3, totalDiskSize));
              }
              else
              {
                /* Fetch the response of snapshot url. After receiving the response we calculated size of list of items, thereby we get the total snapshot.*/
                double snapshot = 0.0;
              
                // Only one page is read, so the count is at most the maxResults given in
                // snapshotUrl.
                double totalSnapshot = snapshot;
                try
                {
                  totalSnapshot = Double.parseDouble(JsonPath.read(responseHashMap.get(requestUrl), "$.items.length()").toString());
                }
                catch (PathNotFoundException e)
                {
                  // The response has no items array when the project has no snapshots.
                }
                cmonLog.debugLog(className, "call", "", "", "Total snapshot count = " + totalSnapshot);
                //Graph count 4 is of total snapshot
                dataList.add(new Graph(4, totalSnapshot));
              }
            }
            //GenericRestModel class new object is created. In this model object the project id is set as vector name along with the list of graph objects.
            GenericRestModel model = new GenericRestModel();
            // dataList is shared across both futures. Each successful response re-puts key 1 with
            // a model over the same growing list, so the final map holds the graphs of every
            // response that succeeded.
            model.setVectorName(projectId);
            model.setGraphList(dataList);
        
            List<GenericRestModel> modelList = new ArrayList<GenericRestModel>();
            modelList.add(model);
            dataMap.put(1, modelList);
          }
        }
      }
      catch(Exception e){
        cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
      }
    }
    // The map is empty when neither response succeeded.
    return dataMap;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
      // Returning null tells the caller that the whole call failed.
      return null;
    }
    finally
    {
      cmonLog.debugLog(className, "call", "", "", "Going to close executor.");
      // This runs on every path, after the return value has been computed.
      shutDownExecuter();
    }
  }
}
