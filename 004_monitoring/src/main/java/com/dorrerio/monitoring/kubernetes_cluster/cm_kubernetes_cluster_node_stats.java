/*
 * Gathers Kubernetes cluster metrics for one account and returns them as a map from a
 * cluster-qualified key to each model's printed result. call builds the host address, then
 * getAndSetData picks an endpoint by monitorObj.statType, fetches it and passes the JSON to one of
 * three parsers, which fill nodedataMap with models. printData then renders every model into
 * dataHashMap. For node resources, the base response lists node names, and each node needs up to
 * five more requests; its three limit values are cached in nodeLimitMap across calls. nodeURL is
 * set by getCompleteURLPath and must be set before any request is sent.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * monitorObj, kubeClustAcct, cmonLog, outToClient and executor are not declared here and come from
 * KubernetesDataGenerator; call is the entry point and the other methods assume it has already set
 * nodeIP.
 */
public class cm_kubernetes_cluster_node_stats extends KubernetesDataGenerator{
	private final String className = "cm_kubernetes_cluster_NODE_RESOURCE_STATS";
	
        /**
         * Keyed by node name for nodeResources, by namespace for services, and by namespace,
         * separator and service name for servicestatus; as an instance field, its entries persist
         * between calls to call on the same object.
         */
        HashMap<String, Model> nodedataMap = new HashMap<String, Model>();
        /**
         * Each array holds three values: index 0 is CPU allocatable, index 1 is the memory limit
         * and index 2 is the memory capacity of that node.
         */
        HashMap<String, double[]> nodeLimitMap = new HashMap<String, double[]>();
       
        /**
         * Host, optionally followed by ":port"; getCompleteURLPath builds nothing while this is
         * empty.
         */
        private String nodeIP = "";
        /**
         * Written only by getCompleteURLPath; it stays "" until a known statType and a non-empty
         * host are seen.
         */
        private String nodeURL = "";
        
        private String urlPrefix = "https://";
        
        /**
         * Filled by printData and returned by call; being a field, keys from earlier calls remain
         * unless overwritten.
         */
        private HashMap<String, String> dataHashMap = new HashMap<String, String>();
        
        @Override
        public HashMap<String, String> call() throws Exception {
           try{ 
                nodeIP = kubeClustAcct.getConfiguration().getHost();
                
                // A port of zero or less is left out, so host "master" with port 6443 gives
                // "master:6443", while port 0 gives just "master".
                if(kubeClustAcct.getConfiguration().getPort() > 0){
                    nodeIP = nodeIP +":" +kubeClustAcct.getConfiguration().getPort();
                }  
                // printData only runs when fetching and parsing succeeded; each failure path has
                // already logged its own error.
                if(getAndSetData()){
                      if(!printData()){
                          if(cmonLog.debugLevel >= cmonLog.INFO) 
				cmonLog.debugLog(className, "runOnce", "", "", "caught error in print metrics, so closing monitor");
                      }
                  }
            }
            catch(Exception e){
                cmonLog.stackTraceLog(className, "call", "", "", "Exception - ", e);
            }
            // Returned even after an exception or a failed fetch, in which case it may be empty or
            // hold only earlier results.
            return dataHashMap;
        }
        
        private boolean getAndSetData(){ 

                 if(cmonLog.debugLevel >= cmonLog.INFO) 
                     cmonLog.debugLog(className, "getAndSetData", "", "", "method called");

                 // Besides returning the path, this call stores it in nodeURL, which the request
                 // below reads, so it must come first.
                 String completeURLPath = getCompleteURLPath();

               try{
                    String response = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(), nodeURL, kubeClustAcct.getToken());
                
                    // A null body or a pending event on monitorObj is reported as a Critical event
                    // and ends the run without parsing.
                    if(response == null || monitorObj.isEventPresent()){ 
                        monitorObj.logEvent("Critical", monitorObj.getEventRespMsg(""));
                        return false;
                    }

                    // For node resources the base URL answers with a JSON array of node names, not
                    // an object, hence getJSONArray.
                    if (monitorObj.statType.equalsIgnoreCase("nodeResources")) {
                        JSONArray jArr = monitorObj.getJSONArray(response);
                        if(jArr == null){
                           Utils.logErrorMsg(className, outToClient, "ERR_E303", "Response is not in JSON format = .", executor, cmonLog); 
                           cmonLog.errorLog(className, "getAndSetData", "", "", "Response is not in JSON format = ." + jArr + " from Url = " + nodeURL);
                           return false;
                        }
                        
                        if(!getAndParseMetrics(jArr)){
                            cmonLog.errorLog(className, "getAndSetData", "", "", "Error in getting node metrics URLS, Base Node URL " + completeURLPath);
                            return false;
                        }
                    } else if (monitorObj.statType.equalsIgnoreCase("services") || monitorObj.statType.equalsIgnoreCase("servicestatus")) {

                        // Both service stat types read the same services list, an object whose
                        // "items" array holds one entry per service.
                        JSONObject jObject = monitorObj.getJSONObject(response);
                        
                        if(jObject == null){
                             monitorObj.logEvent("Major", "Response is not in JSON format for URL: " + nodeURL);
                             cmonLog.errorLog(className, "getAndSetData", "", "", "Response is not in JSON format = ." + jObject + " from Url = " + nodeURL);
                             return false;
                        }
                        
                        nodedataMap.keySet();

                        // services groups entries by namespace; servicestatus keeps one model per
                        // namespace and service pair.
                        if(monitorObj.statType.equalsIgnoreCase("services")) {
                           if(!getAndParseServicesMetrics(jObject)){
                                cmonLog.errorLog(className, "v", "", "", "Error in getting service metrics URLS, Base request URL " + completeURLPath);
                                return false;
                            }
                        } else {
                           if(!getAndParseServicesStatus(jObject)){
                                cmonLog.errorLog(className, "v", "", "", "Error in getting service metrics URLS, Base request URL " + completeURLPath);
                                return false;
                            } 
                           
                        }
                    } else {
                        // Any statType other than the three handled values is rejected here before
                        // anything is parsed.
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
        
        private boolean getAndParseServicesStatus(JSONObject jObject) {
        
         if(cmonLog.debugLevel >= CmonLog.INFO) 
             cmonLog.debugLog(className, "getAndParseServicesStatus", "", "", " method called.");
		
        try{     
               // If "items" is missing, items is null and the iterator call throws; the catch
               // below then logs ERR_E305 and returns false.
               JSONArray items = (JSONArray) jObject.get("items");  
               
              Iterator<JSONObject> iterator = items.iterator();
              
              String nameSpace;
              String resultKey;
              String key;
              
              while (iterator.hasNext()) {
                    JSONObject service = iterator.next();
                    JSONObject metaData = (JSONObject) service.get("metadata"); 
                    nameSpace = (String)metaData.get("namespace"); //get nameSpace name
                    resultKey = (String)metaData.get("name"); 
                    // For namespace "default" and service "web" the key is "default", then the
                    // separator, then "web"; the same key is rebuilt on the put below.
                    key = nameSpace + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator  + resultKey;
                    
                    KubernetesNameSpaceServiceModel modelObj = (KubernetesNameSpaceServiceModel) nodedataMap.get(key);
                    
                    // A repeated namespace and name pair reuses the model already stored rather
                    // than replacing it.
                    if(modelObj == null){
                        modelObj = new KubernetesNameSpaceServiceModel(monitorObj.statType);
                    }
                    // Only the service name is recorded, each with the value 0.
                    modelObj.serviceNameMap.put(resultKey, 0);
                    nodedataMap.put(nameSpace + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + resultKey, modelObj);
                    
               }
               return true;
      }        
      catch(Exception e){
            Utils.logErrorMsg(className, outToClient, "ERR_E305", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "getAndParseServicesMetrics", "", "", "caught exception in parsing services", e);
            return false;
        }
    }

    private boolean printData(){
        try{
                if(cmonLog.debugLevel >= CmonLog.INFO) 
                       cmonLog.debugLog(className, "printData", "", "", " method called.");   

                // With no models, a Critical event is raised, but the method still returns true,
                // so call logs nothing more.
                if(nodedataMap.size() > 0){
                        for (Map.Entry<String, Model> entry : nodedataMap.entrySet()) {
                             Model list = entry.getValue();
                             // The cluster name is prefixed, so a node key "n1" in cluster "c1"
                             // becomes "c1", separator, "n1".
                             String resultKey =  kubeClustAcct.getClusterName() +  ((cm_kubernetes_cluster) monitorObj).strVectorSeparator  + entry.getKey();
                             dataHashMap.put(resultKey, list.printResult());
                        }
                }
                else {

                    monitorObj.logEvent("Critical", "Metrics are not found for nodes" + getCompleteURLPath());
                }
        }
       catch(Exception e){
            Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in print metrics", e);
            return false;
        }
       return true;
   }   
    
   private boolean getAndParseServicesMetrics(JSONObject jObject) {
        
         if(cmonLog.debugLevel >= CmonLog.INFO) 
             cmonLog.debugLog(className, "getAndParseServicesMetrics", "", "", "method called.");
		
        try{     
               JSONArray items = (JSONArray) jObject.get("items");  
               String nameSpace;
               String resultKey;

               Iterator<JSONObject> iterator = items.iterator();
              
              while (iterator.hasNext()) {
                    JSONObject service = iterator.next();
                    JSONObject metaData = (JSONObject) service.get("metadata"); 
                    nameSpace = (String)metaData.get("namespace"); //get nameSpace name
                    resultKey = (String)metaData.get("name");
                    
                   
                    // Services sharing a namespace add to one model, so two services in
                    // "kube-system" give a single entry holding both names.
                    if(nodedataMap.get(nameSpace) != null){
                    
                        KubernetesNameSpaceServiceModel modelObj = (KubernetesNameSpaceServiceModel) nodedataMap.get(nameSpace);
                        modelObj.serviceNameMap.put(resultKey, 0);
                    }
                    else{
                        KubernetesNameSpaceServiceModel modelObj = new KubernetesNameSpaceServiceModel(monitorObj.statType);
                        modelObj.serviceNameMap.put(resultKey, 0);
                        nodedataMap.put(nameSpace, modelObj);
                    }
               }

               return true;
      }        
      catch(Exception e){
            cmonLog.stackTraceLog(className, "getAndParseServicesMetrics", "", "", "caught exception in parsing services", e);
            return false;
        }
       }
        
   private boolean getAndParseMetrics(JSONArray jArr) {
       
               if(cmonLog.debugLevel >= CmonLog.INFO) 
                   cmonLog.debugLog(className, "getAndParseMetrics", "", "", "method called.");
	
       try{
             double[] nodeLimitArray;
         
             // Each element is cast to String as a node name; a non-string element throws and ends
             // the whole loop through the catch below.
             Iterator nodeIter = jArr.iterator();
             while(nodeIter.hasNext()){
                    String nodeName = (String)nodeIter.next();
                    String cpuUtilUrl = nodeURL + "/" + nodeName + "/metrics/cpu/usage_rate";
                    String memoryUtilUrl = nodeURL + "/" + nodeName + "/metrics/memory/working_set" ;
                    JSONObject response;

                    // A fresh array per node keeps the arrays cached in nodeLimitMap from sharing
                    // storage.
                    nodeLimitArray = new double[3];
                    double parsedValue;
                    // Node limits are fetched once per node and cached
                    if(nodeLimitMap.get(nodeName) == null){
                        String memoryCapacityUrl = nodeURL + "/" + nodeName + "/metrics/memory/node_capacity" ;
                        String memoryLimitUrl = nodeURL + "/" + nodeName + "/metrics/memory/limit" ;
                        String cpuNodeAllocateUrl = nodeURL + "/" + nodeName + "/metrics/cpu/node_allocatable" ;
                        cmonLog.debugLog(className, "getAndParseMetrics", "", "", "Node Name = " + nodeName + ", Request URL = " + cpuNodeAllocateUrl);  

                        response = getResponse(cpuNodeAllocateUrl);
                        // A failed limit request skips only this node; because nothing was cached,
                        // all three limits are fetched again on the next call.
                        if(response == null){
                            cmonLog.errorLog(className, "getAndParseMetrics", "", "", "Response is not in JSON format for node name = " + nodeName + ", Request URL  " + cpuNodeAllocateUrl);
                            continue;
                        }
                        
                       parsedValue   = parseValues(response, nodeName,"cpu allocatable");
                       nodeLimitArray[0] = parsedValue;

                       response = getResponse(memoryLimitUrl);
                       if(response == null){
                            cmonLog.errorLog(className, "getAndParseMetrics", "", "", "Response is not in JSON format for node name = " + nodeName + " = " + memoryLimitUrl);
                            continue;
                        }
                        
                       parsedValue   = parseValues(response, nodeName,"memory limit");
                       nodeLimitArray[1] = parsedValue;

                       response = getResponse(memoryCapacityUrl);
                       if(response == null){
                            cmonLog.errorLog(className, "getAndParseMetrics", "", "", "Response is not in JSON format for node name = " + nodeName + " = " + memoryCapacityUrl);
                            continue;
                        }
                       parsedValue   = parseValues(response, nodeName,"memory capacity");
                       nodeLimitArray[2] = parsedValue;
                       
                       cmonLog.debugLog(className, "getAndParseMetrics", "", "", "Node Name = " + nodeName + ", CPU limit = " + nodeLimitArray[0] + ", Memory Limit = " + nodeLimitArray[1] + ", Memory Capacity = " + nodeLimitArray[2]);
                       
                       // The limits are cached only after all three requests succeed, so a partial
                       // set is never stored.
                       nodeLimitMap.put(nodeName, nodeLimitArray);
                    }
                    else{
                        nodeLimitArray = nodeLimitMap.get(nodeName);
                    }
                    // Usage is fetched on every call, while the limits come from the cache once a
                    // node has been seen.
                    KubernetesNodeModel model = new KubernetesNodeModel();
                    model.setCpuLimit(nodeLimitArray[0]);
                    model.setMemeoryCapacity(nodeLimitArray[2]);
                    model.setMemoryLimit(nodeLimitArray[1]);

                response = getResponse(cpuUtilUrl);
                if(response == null){
                    cmonLog.errorLog(className, "setMetricDetails", "", "", "Response is not in JSON format for node url = " + cpuUtilUrl);
                   // Skipping here leaves any model stored for this node by an earlier call in
                   // place.
                   continue;
                }
                parsedValue = parseValues(response, nodeName,"cpu usage");
                model.setCpuUsage(parsedValue); 
                
                response = getResponse(memoryUtilUrl);
                if(response == null){
                    cmonLog.errorLog(className, "setMetricDetails", "", "", "Response is not in JSON format for node url = " + memoryUtilUrl);
                    continue;
                }
                parsedValue = parseValues(response, nodeName,"memory usage");
                model.setMemoryUsage(parsedValue);
                
                if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMetricDetails", "", "", "Node = " + nodeName + ", Model = " + model);
   
                // A later call replaces the node's model rather than merging with it.
                nodedataMap.put(nodeName, model);
        }
        
        // true means the loop finished; nodes skipped above do not turn the result into false.
        return true;
        }
        
       catch(Exception e){
          // Any exception stops the remaining nodes and makes the method return false below.
          cmonLog.stackTraceLog(className, "getLimitInfo", "", "", "", e);
        }
       return false;
 }
    
    
    /**
     * A null result means either no body was returned or getJSONObject gave null; every caller
     * skips the node in that case.
     */
    public JSONObject getResponse(String urlRequest){
        
               if(cmonLog.debugLevel >= CmonLog.INFO) 
                 cmonLog.debugLog(className, "getResponse", "", "", "method called for url = " + urlRequest);  

               String response = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(), urlRequest, kubeClustAcct.getToken());
             
               if(response == null){
                   cmonLog.errorLog(className, "getResponse", "", "", "usage details for url = " + urlRequest + " not found hence ignronig.");
                   return null;
               }
               
               return monitorObj.getJSONObject(response);
               
    }
    
    /**
     * Reads the "metrics" array from a usage response and returns its last sample's value;
     * resource is only used in log text.
     */
    private double parseValues(JSONObject usageMetrics, String nodeName, String resource) {

           cmonLog.debugLog(className, "parseValues", "", "", "method called. Response for node name[" + nodeName + "] is =" + usageMetrics + ", type = " + resource);
        
        double value = 0;
        try{
            // A missing "metrics" key or a non-array value throws, and the method then returns 0.
            JSONArray metricJsonArray = (JSONArray)usageMetrics.get("metrics");
            
            value = getAverageValueFromSamples(metricJsonArray);
            cmonLog.debugLog(className, "parseValues", "", "", "Node Name = " + nodeName + ", " + resource + " = " + value);
            return value;
        }
        catch(Exception e){
              cmonLog.stackTraceLog(className, "parseCpuLimit", "", "", "Exception in parsing cpu limit response =" , e);
        }
        return 0;
    }
    
    
    // Uses the value of the last sample in the array
    private double getAverageValueFromSamples(JSONArray metricJsonArray){
        if(cmonLog.debugLevel >= CmonLog.INFO) 
            cmonLog.debugLog(className, "getAverageValueFromSamples", "", "", "method called. Json Resource =" + metricJsonArray);  
         
        double value = 0;
        JSONObject metricDto = null;
       
        
	// On an empty array metricDto stays null, so the get below throws, the error is logged and 0
	// is returned.
	if(metricJsonArray.size() > 0){
            metricDto = (JSONObject) metricJsonArray.get(metricJsonArray.size() -1 );
          }
  
        if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getAverageValueFromSamples", "", "", "last json Json object ");   
       
        Object valueObj = null;
        try{
              valueObj = metricDto.get("value");
              // Going through String.valueOf accepts both Long and Double values as json-simple
              // parses them, so a sample of 250 becomes 250.0.
              value = Double.parseDouble(String.valueOf(valueObj));
              if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getAverageValueFromSamples", "", "", ", Value = " + value);   
         
        }
        
        catch(Exception e){
            cmonLog.stackTraceLog(className, "getAverageValueFromSamples", "", "", "caught exception in parsing value = " + valueObj, e);
        }
         return value;
    }
    
    private String getCompleteURLPath(){
        
         if(cmonLog.debugLevel >= CmonLog.INFO) 
             cmonLog.debugLog(className, "getCompleteURLPath", "", "", "method called.");
		
         // If the host is empty, or statType matches neither branch, nodeURL keeps its previous
         // value.
         if (nodeIP != null && !nodeIP.equals("") ) 
          {
              if(monitorObj.statType.equalsIgnoreCase("services") || monitorObj.statType.equalsIgnoreCase("servicestatus")){
                 nodeURL = urlPrefix + nodeIP + "/api/v1/services";
              } 
              else if(monitorObj.statType.equalsIgnoreCase("nodeResources")){
                  // Node resources are read through the API server's proxy to the heapster service
                  // in kube-system; its node list lies under this path.
                  nodeURL = urlPrefix + nodeIP + "/api/v1/proxy/namespaces/kube-system/services/heapster/api/v1/model/nodes";
              }
          }

          if(cmonLog.debugLevel >= CmonLog.INFO) 
              cmonLog.debugLog(className, "getCompleteURLPath", "", "", "Request URL = " + nodeURL);
         
           return nodeURL;
    }
}
