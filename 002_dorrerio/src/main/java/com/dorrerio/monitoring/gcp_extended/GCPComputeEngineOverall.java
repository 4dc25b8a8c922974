/*
 * Gathers project-wide Compute Engine figures by fetching the aggregated instance list and the
 * global snapshot list in parallel, then turning them into four numbered graphs under one model
 * named after the project. Each URL is wrapped in a GCPCallableService and run on a fixed pool.
 * Each future's single-entry map is keyed by its URL, which is how instance data is told apart
 * from snapshot data. The result map holds key 1 only, or is empty when neither request yields
 * data, and shutDownExecuter runs on every exit.
 */
package com.dorrerio.monitoring.gcp_extended;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.Graph;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;

public class GCPComputeEngineOverall extends GCPDataGenerator
{
  String className = "GCPComputeEngineOverall";

  @Override
  public HashMap<Integer, List<GenericRestModel>> call()
  {
    try 
    {
      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Metod called.");

      String projectId = getProjectId();
      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "GCP Pproject id = " + projectId);

      String instanceUrl = "https://compute.googleapis.com/compute/v1/projects/" + projectId + "/aggregated/instances";
      // maxResults caps the snapshot listing at 800 items in the one response read here.
      String snapShotUrl = "https://compute.googleapis.com/compute/v1/projects/" + projectId + "/global/snapshots" + "?maxResults=800";

      List<Callable<HashMap<String, String>>> runList = new ArrayList<Callable<HashMap<String, String>>>();
      runList.add(new GCPCallableService(instanceUrl, gcpSrvcAcctMngr, monitorObj));
      runList.add(new GCPCallableService(snapShotUrl, gcpSrvcAcctMngr, monitorObj));

      // One thread per request so both calls run at once; the pool is kept in the inherited
      // executerObj so shutDownExecuter in the finally block can release it.
      executerObj = Executors.newFixedThreadPool(runList.size());
      // invokeAll blocks until every task has finished, so isDone below is true for each future; a
      // task that returned null is skipped.
      List<Future<HashMap<String, String>>> resultList = executerObj.invokeAll(runList);

      HashMap<Integer, List<GenericRestModel>>  responseMap = new HashMap<Integer, List<GenericRestModel>>();
      // Created once outside the loop, so graphs from both responses accumulate in this one list,
      // and the model stored under key 1 on the last successful pass carries all of them.
      List<Graph> graphList = new ArrayList<Graph>();
      for (int i = 0; i < resultList.size(); i++) 
      {
        HashMap<String, String> response = null;
        try
        {
          Future<HashMap<String, String>> resultFutureSet = resultList.get(i);
          if (resultFutureSet.isDone() && resultFutureSet.get() != null)
          {
            response = resultFutureSet.get();
            if (cmonLog.debugLevel >= cmonLog.INFO)
              cmonLog.debugLog(className, "call", "", "", "response Map = " + response);

            if (response != null)
            {
              Set<String> set = response.keySet();
              for (String key : set)
              {
                // Any key other than the instance URL is treated as the snapshot response.
                if (key.equals(instanceUrl))
                {
                  ArrayList<String> instanceNameList = JsonPath.read((String) response.get(key), "$.items[*].instances[*].name");
                  if (cmonLog.debugLevel >= cmonLog.INFO)
                    cmonLog.debugLog(className, "call", "", "", "Instance name list = " + instanceNameList);

                  graphList.add(new Graph(1, instanceNameList.size()));

                  HashSet<String> set1 = new HashSet<String>();
                  ArrayList<Object> earray = JsonPath.read((String) response.get(key), "$.items[*].instances[*].zone");
                  // Keeps only the text after the last '/', so a zone value like "a/b/zones/z1"
                  // becomes "z1"; the set drops duplicates, giving the number of distinct zones
                  // that have instances.
                  for (Object object : earray)
                    set1.add(object.toString().substring(object.toString().lastIndexOf('/') + 1, object.toString().length()));

                  if (cmonLog.debugLevel >= cmonLog.INFO)
                    cmonLog.debugLog(className, "call", "", "", "Zone name list = " + set1);

                  graphList.add(new Graph(2, set1.size()));

                  ArrayList<Object> sarray = (ArrayList<Object>) JsonPath.read((String) response.get(key), "$.items[*].instances[*].disks[*].diskSizeGb");
                  double totalDiskSize = 0;
                  // Sums every disk's diskSizeGb across all instances, e.g. disks of 10 and 20
                  // give 30.0 for graph 3.
                  for (Object object : sarray)
                    totalDiskSize = totalDiskSize + Double.parseDouble(object.toString());
                  if (cmonLog.debugLevel >= cmonLog.INFO)
                    cmonLog.debugLog(className, "call", "", "", "Total disk size = " + totalDiskSize);

                  graphList.add(new Graph(3, totalDiskSize));

                }
                else
                {
                  double totalSnapShotSize = 0;
                  // Graph 4 is the number of entries in the snapshot items array.
                  double totalSnapShotCount = Double.parseDouble(JsonPath.read((String) response.get(key), "$.items.length()").toString());
                  if (cmonLog.debugLevel >= cmonLog.INFO)
                    cmonLog.debugLog(className, "call", "", "", "Total snapshot count = " + totalSnapShotCount);

                  graphList.add(new Graph(4, totalSnapShotCount));

                }
              }

              GenericRestModel mainGraph = new GenericRestModel();
              mainGraph.setVectorName(projectId);
              mainGraph.setGraphList(graphList);

              List<GenericRestModel> rmList = new ArrayList<GenericRestModel>();
              rmList.add(mainGraph);

              responseMap.put(1, rmList);
            }
          }
        }
        catch (Exception ee)
        {
          // A failure on one future is logged and the loop moves on, so the other response can
          // still produce its graphs.
          cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", ee);
        }
      }

      return responseMap;
    }
    catch (Exception ex) 
    {
      // A failure outside the per-future handling, such as in invokeAll, makes the method return
      // null rather than a partial map.
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ",ex);
      return null;
    }
    finally
    {
      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Going to close executor.");

      shutDownExecuter();
    }
  }
}
