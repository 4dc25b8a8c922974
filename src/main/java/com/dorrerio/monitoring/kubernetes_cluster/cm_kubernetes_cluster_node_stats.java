/*
 * Collects either per-node resource figures or per-service presence, depending on
 * monitorObj.statType. call() builds host[:port] from the account configuration and runs
 * getAndSetData, which uses getCompleteURLPath to pick the request URL, fetches it and branches by
 * stat type. The branches fill nodedataMap with one model per node, per namespace, or per
 * namespace and service. printData then copies each model's printResult() into dataHashMap, keyed
 * by the cluster name plus the separator. nodedataMap, nodeLimitMap and dataHashMap all persist
 * between calls and none is cleared here, so earlier keys stay in later results. Errors are only
 * logged, and call() returns the map in every case.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class cm_kubernetes_cluster_node_stats extends KubernetesDataGenerator{
  private final String className = "cm_kubernetes_cluster_NODE_RESOURCE_STATS";
  /**
   * Keys depend on stat type: node name for node resources, namespace for service stats, and
   * namespace plus separator plus service name for service status.
   */
  HashMap<String, Model> nodedataMap = new HashMap<String, Model>();
  /**
   * Per-node cache of {cpu allocatable, memory limit, memory capacity}; each node's entry is
   * written once and never refreshed here.
   */
  HashMap<String, double[]> nodeLimitMap = new HashMap<String, double[]>();
  /**
   * The host, plus ":port" when a positive port is configured; rebuilt at the start of each call.
   */
  private String nodeIP = "";
  /**
   * Set only as a side effect of getCompleteURLPath, and read by the request code, so that method
   * must run before any request.
   */
  private String nodeURL = "";
  private String urlPrefix = "https://";
  
  private HashMap<String, String> dataHashMap = new HashMap<String, String>();
  
  @Override
  public HashMap<String, String> call() throws Exception 
  {
    try
    {
      nodeIP =kubeClustAcct.getConfiguration().getHost(); 
      if(kubeClustAcct.getConfiguration().getPort() > 0 ) nodeIP+= ":" + kubeClustAcct.getConfiguration().getPort();
      
      // printData runs only when getAndSetData succeeds; a printData failure is only logged.
      if(cm_kubernetes_cluster_node_stats.this.getAndSetData() && !cm_kubernetes_cluster_node_stats.this.printData())
      {
        cmonLog.debugLog(className, "runOnce", "", "", "caught error in print metrics, so closing monitor");
      }
    } 
    catch(Exception e) 
    {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception - ", e);
    }
    return dataHashMap;
  }
  
  /**
   * Fetch raw data and extract metrics
   * @return 
   */
  private boolean  getAndSetData()
  {
    cmonLog.debugLog(className, "getAndSetData", "", "", "method called");

    // Called first for its side effect of setting nodeURL, which the request uses. With an empty
    // host or an unknown stat type, nodeURL keeps its previous value, which starts out empty.
    String completeURLPath = getCompleteURLPath();
    
    try
    {
      String response = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(), nodeURL, kubeClustAcct.getToken());
      if(response == null || "".equals(response))
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E303", "response return is blank from url " + nodeURL, executor, cmonLog);
        cmonLog.errorLog(className, "getAndSetData", "", "", "response return is blank from url = " + nodeURL + " hence closing monitor");
        return false;
      }
      
      // Node resource stats expect a JSON array of node names; both service types expect an object
      // with an items list.
      if (monitorObj.statType.equalsIgnoreCase(KubernetesConstant.NODE_RESOURCE_STATS)) 
      {
        JSONArray jsonArray = monitorObj.getJSONArray(response);
        if(jsonArray == null)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E303", "Response is not in JSON format = .", executor, cmonLog);
          cmonLog.errorLog(className, "getAndSetData", "", "","Response is not in JSON format = ." + jsonArray + " from Url = " + nodeURL);
          return false;
        }
        
        if(getAndParseMetrics(jsonArray) != true)
        {
          cmonLog.errorLog(className, "getAndSetData", "", "", "Error in getting node metrics URLS, Base Node URL " + completeURLPath);
          return false;
        }
      } 
      else if (monitorObj.statType.equalsIgnoreCase(KubernetesConstant.SERVICE_STATS) || monitorObj.statType.equalsIgnoreCase("servicestatus")) 
      {
        JSONObject jsonObject = monitorObj.getJSONObject(response);
        if(jsonObject == null)
        {
          cmonLog.errorLog(className, "getAndSetData", "", "","Response is not in JSON format = ." + jsonObject + " from Url = " + nodeURL);
          return false;
        }
        /* Iterate service namespace map and increase count by 1. If count is more than maxVec then remove. This will check when service is removed from map. */
        for( String nodeName : nodedataMap.keySet())
        {
          KubernetesNameSpaceServiceModel model = (KubernetesNameSpaceServiceModel) nodedataMap.get(nodeName);

          for (String service : model.serviceNameMap.keySet())
          {
            model.serviceNameMap.put(service, model.serviceNameMap.get(service) + 1);
          }
            
          for(Iterator<Map.Entry<String, Integer>> it = model.serviceNameMap.entrySet().iterator(); it.hasNext(); )
          {
            Map.Entry<String, Integer> entry = it.next();
            // With maxVecPersistCount 2, a service missing from three responses in a row goes to
            // 1, 2, then 3 and is dropped at 3. A service seen again is reset to 0 by the parsers
            // below. Only the service entry is removed, never the model that holds it.
            if(entry.getValue() > ((cm_kubernetes_cluster) monitorObj).maxVecPersistCount)
              it.remove();
          } 
        }
        if (monitorObj.statType.equalsIgnoreCase(KubernetesConstant.SERVICE_STATS)) 
        {
          if(!getAndParseServicesMetrics(jsonObject))
          {
            cmonLog.errorLog(className, "v", "", "", "Error in getting service metrics URLS, Base request URL " + completeURLPath);
            return false;
          }
        }
        else
        {
          if(!getAndParseServicesStatus(jsonObject))
          {
            cmonLog.errorLog(className, "v", "", "", "Error in getting service metrics URLS, Base request URL " + completeURLPath);
            return false;
          }
        }
        
      }
      else
      {
        cmonLog.errorLog(className, "getAndSetData", "", "", "Invalid stats type = " + monitorObj.statType);
        return false;
      }
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E304", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in getting metrics from URL = " + completeURLPath, e);
      return false;
    }  
    
    return true;
  }
  
  //This will be called only in case of service status
  private boolean getAndParseServicesStatus(JSONObject jsonObject)
  {
    cmonLog.debugLog(className, "getAndParseServicesStatus", "", "", "");

    try 
    {
      // Get the array of services
      JSONArray jsonArray = (JSONArray) jsonObject.get("items");
      
      /* Parse each service name */
      for (Iterator it = jsonArray.iterator(); it.hasNext();) 
      {
        JSONObject serviceObject = (JSONObject) it.next();
        JSONObject metadataObject = (JSONObject) serviceObject.get("metadata");
        String nameSpace = (String) metadataObject.get("namespace");
        String serviceName = (String) metadataObject.get("name");
        
        String key = nameSpace + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + serviceName;
        
        KubernetesNameSpaceServiceModel model = (KubernetesNameSpaceServiceModel)nodedataMap.get(key);
        if (model == null) 
        {
          model = new KubernetesNameSpaceServiceModel(monitorObj.statType);
        }
        // patch 0 for map entry as number is already getting incremented
        model.serviceNameMap.put(serviceName, 0);
        nodedataMap.put(nameSpace + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + serviceName, model);
      }
    } 
    catch (Exception exe) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E305", exe.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAndParseServicesMetrics", "", "","caught exception in parsing services", exe);
      return false;
    }
    return true;
  }
  
  /*
   * Collect data of each vector into the data map
   */
  private boolean printData()
  {
    try
    {
      if (nodedataMap.size() > 0)
      {
        for (Map.Entry<String, Model> node : nodedataMap.entrySet())
        {
          Model model = node.getValue();
          String nodeName = kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + node.getKey();
          dataHashMap.put(nodeName, model.printResult());
        }
      } 
      else
      {
        cmonLog.errorLog(className, "printData", "", "", "Metrics are not found for nodes " + this.getCompleteURLPath());
        monitorObj.logEvent("Critical", "Metrics are not found for nodes" + this.getCompleteURLPath()); 
       }
        
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in print metrics", e);
      return false;
    }
    return true;
  }
  
  /**
   * Groups services by namespace alone: each namespace gets one model whose serviceNameMap lists
   * its services, each set to 0 so the aging in getAndSetData starts over for them.
   */
  private boolean getAndParseServicesMetrics(JSONObject jsonObject) 
  {
    cmonLog.debugLog(className, "getAndParseServicesMetrics" , "", "", "method called. JSON object = " + jsonObject);

    try
    {
      // Get JSON Array of services from JSON Object
      JSONArray jsonArray = (JSONArray) jsonObject.get("items");
      
      /* Parse each service name*/
      for (Iterator it = jsonArray.iterator(); it.hasNext();)
      {
        JSONObject serviceObject = (JSONObject) it.next();
        JSONObject metadataObject = (JSONObject) serviceObject.get("metadata");
        String namespace = (String) metadataObject.get("namespace");
        String serviceName = (String) metadataObject.get("name");
        
        if(nodedataMap.get(namespace) != null)
        {
          KubernetesNameSpaceServiceModel model = (KubernetesNameSpaceServiceModel)nodedataMap.get(namespace);
          model.serviceNameMap.put(serviceName, 0);
        } 
        else
        {
          KubernetesNameSpaceServiceModel model = new KubernetesNameSpaceServiceModel(monitorObj.statType);
          model.serviceNameMap.put(serviceName, 0);
          nodedataMap.put(namespace, model);
        }
      }
    } 
    catch (Exception exe) 
    {
      cmonLog.stackTraceLog(className, "getAndParseServicesMetrics" , "", "","caught exception in parsing services", exe);
      return false;
    }
    return true;  
  }
  
  /**
   * Each array element must be a node name string; any other type throws and ends the whole loop
   * with false. The three limits are fetched the first time a node is seen and read from
   * nodeLimitMap after that; CPU and memory usage are fetched on every call. If any fetch fails,
   * the node is skipped with continue and keeps its previous nodedataMap entry. Missing limits are
   * tried again on the next call.
   */
  private boolean getAndParseMetrics(JSONArray jsonArray) 
  {
    cmonLog.debugLog(className, "getAndParseMetrics" , "", "", "method called.");
    try
    {
      // Iterate over node names
      for (Iterator it = jsonArray.iterator(); it.hasNext();)
      {
        double limits[] = null;
        String name = (String)it.next();
        
        // nodeURL ends in a slash here, so node n1 gives nodeURL + "n1/metrics/cpu/usage_rate".
        String urlCPUUsage = nodeURL + name + "/metrics/cpu/usage_rate";
        String urlMemUsage = nodeURL + name + "/metrics/memory/working_set";
        // check if node limit map is null or not
        limits = nodeLimitMap.get(name);
        if(limits == null)
        {
          limits = new double[3];
          String urlMemCapacity = nodeURL + name + "/metrics/memory/node_capacity";
          String urlMmemLimit = nodeURL + name + "/metrics/memory/limit";
          String urlCpuLimit = nodeURL + name + "/metrics/cpu/node_allocatable";
          
          //Get cpu limit(Alloctable)
          cmonLog.debugLog(className, "getAndParseMetrics", "", "", "Node Name = " + name + ", Request URL = " + urlCpuLimit); 
          JSONObject jsonObject = getResponse(urlCpuLimit);
          // hasValue also demands a readable last sample, so only a real reading gets cached. The
          // usage responses below are only checked for null, and an empty sample list there gives
          // 0.0.
          if (jsonObject == null || !hasValue(jsonObject))
          {
            cmonLog.errorLog(className, "getAndParseMetrics", "", "", "Response is not in JSON format for node name = " + name + ", Request URL  " + urlCpuLimit);
            continue;
          }
          else
            limits[0] = parseValues(jsonObject, name, "cpu allocatable");

          //Get mem limit
          JSONObject jsonObject2 = getResponse(urlMmemLimit);
          if (jsonObject2 == null || !hasValue(jsonObject2))
          {
            cmonLog.errorLog(className, "getAndParseMetrics", "", "", "Response is not in JSON format for node name = " + name + " = " + urlMmemLimit);
            continue;
          }
          else
            limits[1] = parseValues(jsonObject2, name, "memory limit");

          //Get memory Capacity
          JSONObject jsonObject3 = getResponse(urlMemCapacity);
          if (jsonObject3 == null || !hasValue(jsonObject3))
          {
            cmonLog.errorLog(className, "getAndParseMetrics", "", "", "Response is not in JSON format for node name = " + name + " = " + urlMemCapacity);
            continue;
          }
          else
            limits[2] = parseValues(jsonObject3, name, "memory capacity");

          cmonLog.debugLog(className, "getAndParseMetrics", "", "", "Node Name = " + name + ", CPU limit = " + limits[0] + ", Memory Limit = " + limits[1] + ", Memory Capacity = " + limits[2]);
          // Reached only when all three limits parsed, so the cached values are real readings.
          nodeLimitMap.put(name, limits);
        }
        
        // A fresh model is built each call, and it replaces the stored one only after both usage
        // values have been read.
        KubernetesNodeModel model = new KubernetesNodeModel();
        model.setCpuLimit(limits[0]);
        // Index 2 is memory capacity and index 1 is memory limit, in the order they were fetched
        // above.
        model.setMemeoryCapacity(limits[2]);
        model.setMemoryLimit(limits[1]);
        
        JSONObject jsonObject4 = getResponse(urlCPUUsage);
        if (jsonObject4 == null)
        {
          cmonLog.errorLog(className, "setMetricDetails", "", "", "Response is not in JSON format for node url = " + urlCPUUsage);
          continue;
        }
        else
          model.setCpuUsage(parseValues(jsonObject4, name, "cpu usage"));
        
        JSONObject jsonObject5 = getResponse(urlMemUsage);
        if (jsonObject5 == null)
        {
          cmonLog.errorLog(className, "setMetricDetails", "", "", "Response is not in JSON format for node url = " + urlMemUsage);
          continue;
        }
        else
          model.setMemoryUsage(parseValues(jsonObject5, name, "memory usage"));

        cmonLog.debugLog(className, "setMetricDetails", "", "", "Node = " + name + ", Model = " + model);
        nodedataMap.put(name, model);
      }
    } 
    catch (Exception exe) 
    {
      cmonLog.stackTraceLog(className, "getLimitInfo", "", "", "", exe);
      return false;
    }
    
    return true;
  }
  
  /**
   * Send request and get metrics for URL may it be alloc, limit or usage
   * @param url
   * @return
   */
  public JSONObject getResponse(String url)
  {
    cmonLog.debugLog(className, "getResponse", "", "", "method called for url = " + url);
    
    String response = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(), url, kubeClustAcct.getToken());
    if(response == null) 
    {
      cmonLog.errorLog(className, "getResponse", "", "","usage details for url = " + url + " not found hence ignronig.");
      return null;
    }
    
    JSONObject jsonObject = monitorObj.getJSONObject(response);
    
    return jsonObject;
  }
  
  /*
   * Get latest metric value for node
   * @param jsonObject
   * @param nodeName
   * @return
   */
  private double parseValues(JSONObject jsonObject, String nodeName, String type)
  {
    cmonLog.debugLog(className, "parseValues", "", "", "method called. Response for node name[" + nodeName + "] is =" + jsonObject + ", type = " + type);
    
    try 
    {
      JSONArray cpuMetricsJsonArray = (JSONArray) jsonObject.get("metrics");
      
      double avg = getAverageValueFromSamples(cpuMetricsJsonArray);

      cmonLog.debugLog(className, "parseValues", "", "", "Node Name = " + nodeName + ", " + type + " = " + avg);

      return avg;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseCpuLimit" , "", "","Exception in parsing cpu limit response =", e);
    }

    return 0.0;
  }
  
  /**
   * True only when metrics is an array whose last element has a value that parses as a double; an
   * empty array makes get(-1) throw, giving false.
   */
  private boolean hasValue(JSONObject jsonObject)
  {
    try
    {
      JSONArray arr = (JSONArray) jsonObject.get("metrics");
      Double.parseDouble(((JSONObject) arr.get(arr.size() - 1)).get("value") + "");
      return true;
    }
    catch(Exception e)
    {
      return false;
    }
  }
  
  /**
   * Uses only the last sample, so samples with values 10 and 25 give 25.0. The value is parsed
   * from its string form, so numeric and string JSON values both work. An empty array leaves
   * jsonObject null, the lookup throws, and 0 is returned.
   */
  private double getAverageValueFromSamples(JSONArray jsonArr)
  {   
    cmonLog.debugLog(className, "getAverageValueFromSamples", "", "", "method called. Json Resource =" + jsonArr);
    
    double value = 0;    
    
    /* Only the last sample of the array is used */
    JSONObject jsonObject = null;
    if(jsonArr.size() > 0)
      jsonObject = (JSONObject) jsonArr.get(jsonArr.size() - 1);
    
    cmonLog.debugLog(className, "getAverageValueFromSamples", "", "", "last json Json object ");
    Object valueFromJSON = null;
   
    try
    {
      valueFromJSON = jsonObject.get("value");
      value = Double.parseDouble(valueFromJSON+"");
      
      cmonLog.debugLog(className, "getAverageValueFromSamples", "", "", ", Value = "+value);
    }catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "getAverageValueFromSamples", "", "", "caught exception in parsing value = " + valueFromJSON, e);
    }
    return value;
  }
  
  /**
   * Get complete URL on behalf of node IP Address and base node URL
   * @return
   */
  private String getCompleteURLPath() 
  {
    cmonLog.debugLog(className, "getCompleteURLPath", "", "", "method called.");

    if(nodeIP != null && !nodeIP.equals("")) 
    {
      if(monitorObj.statType.equalsIgnoreCase(KubernetesConstant.SERVICE_STATS) || monitorObj.statType.equalsIgnoreCase("servicestatus"))
      {
        nodeURL = urlPrefix + nodeIP + "/api/v1/services";
      }
      else if (monitorObj.statType.equalsIgnoreCase(KubernetesConstant.NODE_RESOURCE_STATS)) 
      {
        nodeURL = urlPrefix + nodeIP + "/api/v1/proxy/namespaces/kube-system/services/heapster/api/v1/model/nodes/";
      }
    }

    cmonLog.debugLog(className, "getCompleteURLPath", "", "", "Request URL = " + nodeURL);

    return nodeURL;
  }
}
