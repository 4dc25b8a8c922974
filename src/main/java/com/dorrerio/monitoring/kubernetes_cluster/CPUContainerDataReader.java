/*
 * Reads per-container CPU usage for a Kubernetes cluster and turns each reading into a percentage
 * of that container's CPU limit, or of its node's allocatable CPU when no usable limit exists.
 * getCpuPercentage fetches usage from the given URL and fills cpuPercentageMap with usage
 * multiplied by 100, keyed by cluster, namespace, pod and container. It then calls cpuLimitValue,
 * which reads the pod specs and divides each entry by the limit or the node capacity.
 * generateMetricData must run after that, since it copies the finished map into the shared
 * object's data map. Node capacities are cached in the shared object's nodeCapacityMap and
 * refetched from the nodes API whenever a node is missing.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.kubernetes.monitor.cpuDataModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CPUContainerDataReader
{
  /**
   * Used only as the class label in log calls; it does not match the class's own name.
   */
  private String className = "CpuContainerDataReaderEx";
  private CmonLog cmonLog = null;
  private CmonUtils cmonUtils = null;

  /**
   * Shared holder for the monitor, the cluster account (token and cluster name), the URL parts,
   * the node capacity cache and the output data map.
   */
  private cm_kubernetes_cluster_container_cpu_stats cpucontainerobj = null;

  HashMap<String, Model> cpuUsageMap = new HashMap<String, Model>();
  /**
   * Maps each vector name to its cpuDataModel. It holds raw usage times 100 after the first pass
   * and the percentage after cpuLimitValue.
   */
  HashMap<String, Model> cpuPercentageMap = new HashMap<String, Model>();

  /**
   * Characters passed to getReplacedCharString when vector names are written out in
   * generateMetricData.
   */
  private String vectorReplaceSymbols = " /";

  public CPUContainerDataReader(CmonLog cmonLog, CmonUtils cmonUtils, cm_kubernetes_cluster_container_cpu_stats cpucontainerobj) 
  {
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.cpucontainerobj = cpucontainerobj;
  }

  /**
   * Returns false on an empty, non-JSON or item-less response, or on any uncaught exception.
   * Otherwise it returns whatever cpuLimitValue returns, so a true result also needs the pods
   * request to succeed.
   */
  public boolean getCpuPercentage(String requestURL)
  {
    String methodName = "getCpuPercentage";
    cmonLog.debugLog(className, methodName, "", "", "method called.");

    // Both maps are cleared so that vectors from an earlier call, such as deleted pods, do not
    // carry over into this cycle.
    cpuPercentageMap.clear();
    cpuUsageMap.clear();

    try
    {
      String responseString = cpucontainerobj.monitorObj.sendRequestToServer(requestURL,cpucontainerobj.kubeClustAcct.getToken());
      cmonLog.debugLog(className, methodName, "", "", "Response = " + responseString + ", from URL = " + requestURL);
      if (responseString.equals(""))
      {
        cmonLog.errorLog(className, methodName, "", "", "Response for url = " + requestURL + " is not found.");
        return false;
      }

      JSONObject jsonResponse = cpucontainerobj.monitorObj.getJSONObject(responseString);
      if(jsonResponse == null || jsonResponse.isEmpty())
      {
        cmonLog.errorLog(className, methodName, "", "", "JSON Response is null/empty from URL = " + requestURL);
        return false;
      }
    
      if(jsonResponse.get("items") == null || ((JSONArray)jsonResponse.get("items")).size() < 1)
      {
        cmonLog.errorLog(className, methodName, "", "", "Items is null/empty for URL = " + requestURL);
        return false;
      }

      Iterator<JSONObject> pods = ((JSONArray)jsonResponse.get("items")).iterator();
      while(pods.hasNext())
      {
        try
        {
          JSONObject pod = pods.next();
          // Pods without metadata are logged and skipped. An exception inside one pod is caught by
          // the inner catch, so the remaining pods are still read.
          if(pod != null && !pod.isEmpty() && pod.get("metadata") != null && !pod.get("metadata").toString().isEmpty())
          {
            JSONObject metaObj = (JSONObject) pod.get("metadata");
            String pod_name = (String)metaObj.get("name");
            String namespace = (String)metaObj.get("namespace");

            // If a pod has no "containers" array, this throws inside the per-pod try, and only
            // that pod is dropped.
            JSONArray containerArray = (JSONArray)pod.get("containers");
            Iterator<JSONObject> containers = containerArray.iterator();

            while(containers.hasNext())
            {
              JSONObject conatiner = containers.next();

              if(conatiner != null && !conatiner.isEmpty() && conatiner.get("name") != null && !conatiner.get("name").toString().isEmpty())
              {
                String container_name = (String)conatiner.get("name");

                // Vector key format is cluster, namespace, pod and container joined by
                // strVectorSeparator. cpuLimitValue builds the same key from the pods API, and
                // this is how the two responses are matched.
                String vecName = cpucontainerobj.kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster)cpucontainerobj.monitorObj).strVectorSeparator + namespace + ((cm_kubernetes_cluster)cpucontainerobj.monitorObj).strVectorSeparator + pod_name + ((cm_kubernetes_cluster)cpucontainerobj.monitorObj).strVectorSeparator + container_name;
                cmonLog.debugLog(className, methodName, "", "", "VectorName is  " + vecName);

                cpuDataModel data = null;
                // A duplicate key reuses the existing model, so a later container with the same
                // key overwrites its cpu value.
                if(cpuPercentageMap.get(vecName) == null)
                {
                  data = new cpuDataModel();
                }
                else
                {
                  data =(cpuDataModel) cpuPercentageMap.get(vecName);
                }
                if(conatiner.get("usage") != null)
                {
                  JSONObject usageObj = (JSONObject) conatiner.get("usage");
                  if(usageObj.get("cpu") != null)
                  {
                    String cpusageUnitData = (String) usageObj.get("cpu");
                    if (cpusageUnitData != null && !cpusageUnitData.isEmpty()) {
                      // Usage is scaled by 100 here so that the later division gives a percentage.
                      // For example, "250m" becomes 0.25 cores, and 0.25 * 100 = 25.
                      data.setCpuValue(getCpuConvertedUnits(cpusageUnitData)*100);
                    }
                    else {
                      // NaN marks a missing usage value. cpuLimitValue then skips the limit
                      // division for it.
                      data.setCpuValue(Double.NaN); 
                    }
                  }
                  else {
                    data.setCpuValue(Double.NaN); 
                  }
                }
                else {
                  data.setCpuValue(Double.NaN); 
                }
                cpuPercentageMap.put(vecName, data);
              }
              else
              {
                cmonLog.errorLog(className,methodName,"","","Recevied incomplete json (containerObj not found) = "+conatiner);
              }
            }
          }
          else
          {
            cmonLog.errorLog(className,methodName,"","","Recevied incomplete json (metadata and items are not found) = "+pod);
          }
        }
        catch(Exception ex)
        {
          cmonLog.stackTraceLog(className, methodName, "", "", "Exception occured to parse ItemObj.",ex);
        }  
      }
      return cpuLimitValue();
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception occured. ",ex);
      return false;
    }
  }

  /**
   * Fetches all pods from the API server, then for each container divides the stored usage
   * (already times 100) by its CPU limit in cores. If there is no valid limit, it divides by the
   * node's allocatable CPU instead. Containers that appear only in the pod specs get a fresh
   * cpuDataModel, so they too end up in the map.
   */
  public boolean cpuLimitValue()
  {
    String methodName = "cpuLimitValue";
    cmonLog.debugLog(className, methodName, "", "", "method called.");
    try 
    {
      // Builds the pods URL from the configured prefix and node IP, separate from the usage URL
      // passed to getCpuPercentage.
      String podReqURLName = cpucontainerobj.getUrlPrefix() + cpucontainerobj.getNodeIP() + "/api/v1/pods";    
      String podResponse = cpucontainerobj.monitorObj.sendRequestToServer(podReqURLName,cpucontainerobj.kubeClustAcct.getToken());
      cmonLog.debugLog(className, methodName, "", "", "Response found from url = " + podReqURLName + " response = " + podResponse); 
      if(podResponse.equals(""))
      {
        cmonLog.errorLog(className, methodName, "", "", "Response for URL = " + podReqURLName + " is not found.");
        return false;
      }

      JSONObject response = cpucontainerobj.monitorObj.getJSONObject(podResponse);
      if(response == null)
      {
        cmonLog.errorLog(className, methodName, "", "", "Response is not in JSON format from URL = " + podReqURLName);
        return false;
      }

      // On a non-empty response, only a missing or empty items array fails the whole call.
      if(response.get("items") == null || ((JSONArray)response.get("items")).size() < 1)
      {
        cmonLog.errorLog(className, "getCpuPercentage", "", "", "Items is null/empty for URL = " + podReqURLName);
        return false;
      }

      JSONArray itemArray = (JSONArray)response.get("items");
      Iterator<JSONObject> ItemObjIter = itemArray.iterator();
  
      while (ItemObjIter.hasNext()) 
      {
        try 
        {
          boolean value = false;
          JSONObject ItemObj = ItemObjIter.next();

          if(ItemObj != null && !ItemObj.isEmpty() && ItemObj.get("metadata") != null && !ItemObj.get("metadata").toString().isEmpty())
          {
            JSONObject metaObj = (JSONObject)ItemObj.get("metadata");

            // A pod with no name or no spec is skipped silently, without logging.
            if(metaObj == null || metaObj.isEmpty() || metaObj.get("name") == null || metaObj.get("name").toString().isEmpty() || ItemObj.get("spec") == null || ItemObj.get("spec").toString().isEmpty())
            {
              continue;
            }

            String podname = (String) metaObj.get("name");
            String ns = (String) metaObj.get("namespace");
  
            JSONObject specObj = (JSONObject) ItemObj.get("spec");  
            JSONArray contArrObj = (JSONArray)(specObj.get("containers"));
            // If a pod has no nodeName, toString throws, and the per-pod catch drops the whole
            // pod.
            String nodeName = specObj.get("nodeName").toString();
            
            Iterator<JSONObject> contArrItr = contArrObj.iterator();
           
            while(contArrItr.hasNext())
            {
              // Reset for each container: true only when the limit division succeeded, which
              // suppresses the node-capacity fallback.
              value = false;
              JSONObject contObj = (JSONObject)contArrItr.next();
              String contName = (String) contObj.get("name");

              String vectorName = cpucontainerobj.kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster)cpucontainerobj.monitorObj).strVectorSeparator + ns + ((cm_kubernetes_cluster)cpucontainerobj.monitorObj).strVectorSeparator + podname + ((cm_kubernetes_cluster)cpucontainerobj.monitorObj).strVectorSeparator + contName;

              cmonLog.debugLog(className, methodName, "", "", "Vector = " + vectorName);
   
              cpuDataModel data = new cpuDataModel();

              if(cpuPercentageMap.get(vectorName) != null)
              {
                data = (cpuDataModel)cpuPercentageMap.get(vectorName);
              }

              if(contObj != null && contObj.get("resources") != null && !contObj.get("resources").toString().isEmpty() && contObj.get("name") != null && !contObj.get("name").toString().isEmpty())
              {
                JSONObject resObj = (JSONObject)contObj.get("resources");
                if (resObj.get("limits") != null)
                {
                  JSONObject limitsObj = (JSONObject)resObj.get("limits");
                 
                  //It checks whether cpu limit value is present or not. If not present then calculate cpu pct by resource details from node api
                  if(limitsObj.get("cpu") != null)
                  {
                    String cpuLimitData = (String) limitsObj.get("cpu");  
                    double cpuUsage = data.getCpuValue();

                    if (cpuLimitData != null && !cpuLimitData.isEmpty())
                    {
                      double totalCpuLimitUnits = getCpuConvertedUnits(cpuLimitData);   
                      // A NaN usage, or a limit that is zero or failed to parse (-1), leaves the
                      // value unchanged here and falls through to the node-capacity path.
                      if(Double.isNaN(cpuUsage) || totalCpuLimitUnits <= 0)
                      {
                        cmonLog.debugLog(className, methodName, "", "", "cpu value is first API is NAN and current cpuvalue is less then 0 = "+ vectorName);
                      }
                      else 
                      {
                        // Worked example: stored usage 25 (from "250m") and limit "500m" = 0.5
                        // cores gives 25 / 0.5 = 50 percent.
                        data.setCpuValue(cpuUsage / totalCpuLimitUnits);
                        value = true;
                      }
                    }
                  }
                  else
                  {
                    cmonLog.debugLog(className, methodName, "", "", "cpu limit is not present. So setting cpu pct by calculating according to 1 core for vector = " + vectorName);
                  }   
                }
              }
              else
              {
                cmonLog.errorLog(className, "cpuLimitValue", "", "", "Response is incomplete (Resources and container name are not found) = "+contObj);
              }
              // Fallback path: a missing limit, missing resources, or a rejected limit divides by
              // the node's allocatable cores. For example, usage 25 on a node with "4" cores gives
              // 6.25 percent.
              if(value == false)
              {
                double cpu_capacity = Double.NaN;
                // The cached capacity is used first. Only a miss triggers a nodes API call, and
                // that call rebuilds the whole cache.
                if(cpucontainerobj.nodeCapacityMap.get(nodeName) != null)
                {
                  cpu_capacity = getCpuConvertedUnits(cpucontainerobj.nodeCapacityMap.get(nodeName));
                }
                else
                {
                  String nodeReqUrlName = cpucontainerobj.getUrlPrefix() + cpucontainerobj.getNodeIP() + "/api/v1/nodes";
                  getAndFillNodeCapacityMap(cpucontainerobj.nodeCapacityMap , nodeReqUrlName); 
                  cmonLog.debugLog(className, methodName, "", "", "nodeCapacityMap = "+cpucontainerobj.nodeCapacityMap);
                  if(cpucontainerobj.nodeCapacityMap.get(nodeName) != null)     
                  {
                    cpu_capacity = getCpuConvertedUnits(cpucontainerobj.nodeCapacityMap.get(nodeName));     
                  }
                }
                // cpu_capacity stays NaN only when the node is still unknown after the refetch. In
                // that case the value keeps its raw usage times 100.
                if(!Double.isNaN(cpu_capacity))
                {
                  data.setCpuValue(data.getCpuValue() / cpu_capacity);
                }
              }
              cpuPercentageMap.put(vectorName,data);
            }
          }
          else
          {
            cmonLog.errorLog(className, "cpuLimitValue", "", "", "Response is incomplete(metadata is not found) = "+ItemObj);
          }
        }
        catch(Exception ex)
        {
          cmonLog.stackTraceLog(className, "cpuLimitValue", "", "", "Exception occured to parse ItemObj.",ex);
        }
      }
    }
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "cpuLimitValue", "", "", "Exception - ", e);
      return false;
    }
    // Returns true once the pod list was read, even if individual pods or containers failed and
    // were skipped.
    return true; 
  }

  /**
   * Converts a Kubernetes CPU quantity string into cores by its suffix: m is 1e-3, u is 1e-6, n is
   * 1e-9 and p is 1e-12, and no suffix means whole cores. It returns -1 if parsing fails, for
   * example on a null input or a decimal like "1.5" that Long.parseLong rejects.
   */
  private double getCpuConvertedUnits(String cpuUsageUnit)
  {
    double cpuPerUnit = -1;
    try
    {
      if(cpuUsageUnit.endsWith("m"))
      { 
        // For example, "3920m" splits to "3920", which gives 3920 / 1000 = 3.92 cores.
        cpuPerUnit = Long.parseLong(cpuUsageUnit.split("m")[0]);
        cpuPerUnit /= 1000;
      }
      else if(cpuUsageUnit.endsWith("u"))
      {
        cpuPerUnit = Long.parseLong(cpuUsageUnit.split("u")[0]);
        cpuPerUnit /= 1000000;
      }
      else if(cpuUsageUnit.endsWith("n"))
      {
        cpuPerUnit = Long.parseLong(cpuUsageUnit.split("n")[0]);
        // For example, "125000000n" gives 0.125 cores.
        cpuPerUnit /= 1000000000;
      }
      else if(cpuUsageUnit.endsWith("p"))
      {
        cpuPerUnit = Long.parseLong(cpuUsageUnit.split("p")[0]);
        cpuPerUnit /= 1000000000000L;
      }
      else
      {
        // A value with no suffix must be a whole number of cores, such as "4".
        cpuPerUnit = Long.parseLong(cpuUsageUnit);
      }
      return cpuPerUnit;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className,"getCpuConvertedUnits","","","Caught Exception to convert ("+cpuUsageUnit+") to Integer",ex);
      cpuPerUnit = -1;
    }
    return cpuPerUnit;
  }

  /**
   * Publishes every entry of cpuPercentageMap into the shared data map as the model's printResult
   * output. It needs getCpuPercentage to have run first, otherwise the map is empty or stale. It
   * returns false only if an exception stops the loop.
   */
  public boolean generateMetricData()
  {
    String methodName = "generateMetricData";
 
    cmonLog.debugLog(className, methodName, "", "", "method called.");
 
    try
    {
      cmonLog.debugLog(className,methodName,"","","Vector Data Map = "+cpuPercentageMap);   
      for(Map.Entry entry : cpuPercentageMap.entrySet())
      {
        String vectorName = (String) entry.getKey();
        // Characters in vectorReplaceSymbols are handled by getReplacedCharString before the key
        // is prefixed, so the prefix itself is not changed.
        vectorName = cmonUtils.getReplacedCharString(vectorName, vectorReplaceSymbols);
        Model resultModel = (Model)entry.getValue();

        // When a vector prefix is set, it is prepended with the same separator. When it is null or
        // empty, the name is used as it is.
        if(cpucontainerobj.getVecPrefix() != null && !cpucontainerobj.getVecPrefix().equals(""))
        {
          vectorName = cpucontainerobj.getVecPrefix()+((cm_kubernetes_cluster)cpucontainerobj.monitorObj).strVectorSeparator+vectorName;
        }
        cpucontainerobj.getDataHashMap().put(vectorName,resultModel.printResult());
      }
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className,methodName,"","","Exception in ",ex);
      return false;
    }
    return true;
  }

  /**
   * Rebuilds the node-name to allocatable-CPU map from the nodes API. An empty or invalid response
   * is logged but not returned early, so the map can be left empty. Values are stored as raw
   * quantity strings and converted later by getCpuConvertedUnits.
   */
  public void getAndFillNodeCapacityMap(HashMap<String,String> map , String requestURL)
  {
    String methodName = "getAndFillNodeCapacityMap";
    cmonLog.debugLog(className, methodName, "", "", "Method called.");
    
    // The map is cleared first, so every call replaces the whole cache rather than merging into
    // it.
    map.clear();

    String responseString = cpucontainerobj.monitorObj.sendRequestToServer(requestURL,cpucontainerobj.kubeClustAcct.getToken());
    if (responseString.equals(""))
    {
      cmonLog.errorLog(className, methodName, "", "", "Response for url = " + requestURL + " is not found.");
    }

    JSONObject jsonResponse = cpucontainerobj.monitorObj.getJSONObject(responseString);
    if(jsonResponse == null || jsonResponse.isEmpty())
    {
      cmonLog.errorLog(className, methodName, "", "", "JSON Response is null/empty from URL = " + requestURL);
    }
    
    if (jsonResponse != null && jsonResponse.get("items") != null)
    {
      //Each item is a node: its name is read from "metadata" and its allocatable cpu from "status" (default "1")
      JSONArray hostItems = (JSONArray) jsonResponse.get("items");
      JSONObject hostItem;
      JSONObject hostMeta;
      JSONObject hostStatus;

      String nodeName;
      String cpuCapacity;

      for (int i = 0; i < hostItems.size(); i++)
      {
        hostItem = (JSONObject) hostItems.get(i);
      
        nodeName = null;
        // Each node starts with "1" core, which is kept if status.allocatable.cpu is absent or
        // empty.
        cpuCapacity = "1";

        if (hostItem.get("metadata") != null)
        {
          hostMeta = (JSONObject) hostItem.get("metadata");
          
          if (hostMeta.get("name") != null && !hostMeta.get("name").equals(""))
          {
            nodeName = hostMeta.get("name").toString();
          }
        }

        if (hostItem.get("status") != null)
        {
          hostStatus = (JSONObject) hostItem.get("status");

          if (hostStatus.get("allocatable") != null)
          {
            JSONObject obj = (JSONObject) hostStatus.get("allocatable");
            if (obj.get("cpu") != null && !obj.get("cpu").equals(""))
            {
              cpuCapacity = obj.get("cpu").toString();
            }
          }
        }
        // Nodes without a name are left out, so lookups for them miss and trigger another refetch
        // on a later container.
        if (nodeName != null) {
          map.put(nodeName, cpuCapacity); 
        }
      }
    }
    cmonLog.debugLog(className, "getAndFillRegionZoneMap", "", "", "nodeCapacityMap = " + map);
  }
}
