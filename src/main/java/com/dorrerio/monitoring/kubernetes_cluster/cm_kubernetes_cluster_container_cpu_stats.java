/*
 * Builds the metrics API URL from the cluster's host, and port when set, then hands this generator
 * to a CPUContainerDataReader. The reader first fetches CPU data and then generates metric data,
 * reaching this object's map, prefix, address and URL parts through the accessors below. call
 * returns dataHashMap when both steps succeed. It returns null when generation reports no data,
 * and returns dataHashMap as it stands when the fetch fails or an exception is thrown.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;

public class cm_kubernetes_cluster_container_cpu_stats extends KubernetesDataGenerator
{

  HashMap<String, String> nodeCapacityMap = new HashMap<String, String>();

  private String vecPrefix = "";
  private static final String className = "cm_kubernetes_cluster_container_cpu_stats";
  private String api = "/apis/metrics.k8s.io/v1beta1/pods";
  private String urlPrefix = "https://";
  private HashMap<String, String> dataHashMap = new HashMap<String, String>();
  private String nodeIP;

  @Override
  public HashMap<String, String> call() throws Exception
  {
    try
    {
      CPUContainerDataReader cpuContainerDataReader = new CPUContainerDataReader(cmonLog, cmonUtils, this);
      
      nodeIP = kubeClustAcct.getConfiguration().getHost(); 
      if (kubeClustAcct.getConfiguration().getPort() > 0) {
        nodeIP = nodeIP + ":" + kubeClustAcct.getConfiguration().getPort();
      }
      
      // Generation runs only after a successful fetch, so it never works on data from a failed
      // request.
      if (cpuContainerDataReader.getCpuPercentage(urlPrefix + nodeIP + api)) {
        if (cpuContainerDataReader.generateMetricData()) { 
          return dataHashMap;
        } else {
          Utils.logErrorMsg(className, outToClient, "ERR_E278", "No data found", executor, cmonLog);         
          cmonLog.errorLog(className, "runOnce", "", "", "No data found");
          return null;
        }
      }
      else{
        // A failed fetch is logged, then control falls through to return dataHashMap, not null.
        Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for generaing data", executor, cmonLog);    
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception - ", e);
    }
    return dataHashMap;
  }

  public HashMap<String, String> getDataHashMap() {
    return dataHashMap;
  }

  /**
   * Replacing the map here changes which map call returns, because call reads the field at the
   * moment it returns.
   */
  public void setDataHashMap(HashMap<String, String> dataHashMap) {
    this.dataHashMap = dataHashMap;
  }

  public String getVecPrefix() {
    return vecPrefix;
  }

  public void setVecPrefix(String vecPrefix) {
    this.vecPrefix = vecPrefix;
  }

  public String getNodeIP() {
    return nodeIP;
  }

  public void setNodeIP(String nodeIP) {
    this.nodeIP = nodeIP;
  }

  public String getApi() {
    return api;
  }

  public void setApi(String api) {
    this.api = api;
  }

  public String getUrlPrefix() {
    return urlPrefix;
  }

  public void setUrlPrefix(String urlPrefix) {
    this.urlPrefix = urlPrefix;
  }
}
