/*
 * Finds the Kubernetes region, zone and node that the current pod runs on by calling the cluster
 * API. It reads the service-account token from its mounted file and lists all pods to find the one
 * whose name equals HOSTNAME, which gives its node name. It then lists all nodes and reads that
 * node's failure-domain region and zone labels. A single shared instance keeps the results, and a
 * static flag stops further API calls after the matching node is found. Until then, each getter
 * retries the whole lookup, and the default values stay in place.
 */
package com.dorrerio.monitoring.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class KubernetesNodeRegionZone extends cm_http_monitor_ex {

  private static String className = "KubernetesNodeRegionZone";
  private static KubernetesNodeRegionZone kubeNodeRegionZone = null;
  private String region = "default_region";
  private String zone = "default_zone";
  private String node = "default_node";
  /**
   * Static and set only when the matching node appears in the node list; while false, each getter
   * call makes two HTTP requests.
   */
  private static boolean isRestDone = false;
  private String clusterHostPort = null;

  private KubernetesNodeRegionZone(String clusterHostPort) {
    this.clusterHostPort = clusterHostPort;
  }
  
  /**
   * Uses double-checked locking, so the clusterHostPort of the first call wins and later arguments
   * are ignored.
   */
  public static KubernetesNodeRegionZone getGenericFactory(String clusterHostPort) {
    if (kubeNodeRegionZone == null) {
      synchronized (KubernetesNodeRegionZone.class) {
        if (kubeNodeRegionZone == null) {
          kubeNodeRegionZone = new KubernetesNodeRegionZone(clusterHostPort);
        }
      }
    }
    return kubeNodeRegionZone;
  }

  public String getRegion(CmonLog cmonLog) {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getRegion", "", "", "getting region");
    // The inherited cmonLog is set before the lookup because readAndSetTokenFromFile logs through
    // it.
    this.cmonLog = cmonLog;
    getRegionZoneByNode(cmonLog);
    return region;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  /**
   * Runs the same lookup as getRegion; once it has succeeded, this just returns the stored zone.
   */
  public String getZone(CmonLog cmonLog) {
    this.cmonLog = cmonLog;
    getRegionZoneByNode(cmonLog);
    return zone;
  }

  public void setZone(String zone) {
    this.zone = zone;
  }

  public String getNode(CmonLog cmonLog) {
    this.cmonLog = cmonLog;
    getRegionZoneByNode(cmonLog);
    return node;
  }

  public void setNode(String node) {
    this.node = node;
  }

  /*
  this method is used to get node name according to running pod which is used to get region & zone name from kubernetes
 */
  private String getNodeNameByPod(CmonLog cmonLog) {
    try {
      // In Kubernetes, HOSTNAME holds the pod name by default; without it, the lookup gives up and
      // the defaults remain.
      String podName = System.getenv("HOSTNAME");
      if (podName == null) {
        return null;
      }
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getNodeNameByPod", "", "", "method called. Pod Name" + podName);
      String response = null;
      JSONObject jsonObject = null;
      try {
        // Lists the pods of every namespace; the token can be null when the token file is missing.
        response = sendRequestToServer("https://" + clusterHostPort + "/api/v1/pods", readAndSetTokenFromFile());
        if (response == null || response.equals("")) {
          return null;
        }
        jsonObject = getJSONObject(response);
        if (jsonObject == null) {
          return null;
        }
        if (jsonObject.get("items") != null) {
          JSONObject metaDataJson = null;
          JSONArray items = (JSONArray) jsonObject.get("items");
          // Scans pods in order and stops at the first whose metadata name equals the pod name;
          // only the name is compared, not the namespace.
          for (JSONObject item : (Iterable<JSONObject>) items) {
            metaDataJson = (JSONObject) item.get("metadata");
            if (metaDataJson == null) {
              cmonLog.errorLog(className, "parsePodStats", "", "", "Meta data recived for = " + item);
              continue;
            }
            if (metaDataJson.get("name") == null) {
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getNodeNameByPod", "", "", "name not available for = " + item);
              cmonLog.errorLog(className, "getNodeNameByPod", "", "", "name not available for = " + item);
              continue;
            }
            if (metaDataJson.get("name").toString().equals(podName)) {
              // node name of this pod is in items -> spec -> nodeName
              JSONObject specJson = (JSONObject) item.get("spec");
              // Also stores the node name in the field, so getNode returns it even when the node
              // list gives no labels; a missing spec throws, and that is logged below as a null
              // result.
              node = specJson.get("nodeName").toString();
              return node;
            }
          }
        }
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "getNodeNameByPod", "", "", "Caught Exception", e);
      }
      // No pod matched, or the request failed.
      return null;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  public void getRegionZoneByNode(CmonLog cmonLog) {
    // Keeps any logger already set and uses the passed one only as a fallback.
    if (getLogger() == null) {
      setLogger(cmonLog);
    }
    if (isRestDone) {
      return;
    }
    try {
      String nodeName = getNodeNameByPod(cmonLog);
      if (nodeName == null) {
        return;
      }
      String response;
      JSONObject jsonObject;
      response = sendRequestToServer("https://" + clusterHostPort + "/api/v1/nodes", readAndSetTokenFromFile());
      // The response is parsed once for this check and again for use.
      if (getJSONObject(response) != null) {
        jsonObject = getJSONObject(response);
        if (jsonObject.get("items") != null) {
          JSONObject tempObj;
          JSONObject metaDataJson = null;
          JSONObject lableObj = null;
          JSONArray items = (JSONArray) jsonObject.get("items");
          for (int i = 0; i < items.size(); i++) {
            tempObj = (JSONObject) items.get(i);
            if (tempObj.get("metadata") != null) {
              metaDataJson = (JSONObject) tempObj.get("metadata");
              if (metaDataJson.get("name") != null && metaDataJson.get("name").toString().equals(nodeName)) {
                // get region and zone from // items"->name:"metadata"->"labels""
                if (metaDataJson.get("labels") != null) {
                  lableObj = (JSONObject) metaDataJson.get("labels");
                  // A missing label leaves the earlier value, such as default_region, and because
                  // the flag below is still set, that default becomes permanent.
                  if (lableObj.get("failure-domain.beta.kubernetes.io/region") != null) {
                    region = lableObj.get("failure-domain.beta.kubernetes.io/region").toString();
                  }
                  if (lableObj.get("failure-domain.beta.kubernetes.io/zone") != null) {
                    zone = lableObj.get("failure-domain.beta.kubernetes.io/zone").toString();
                  }
                }
                isRestDone = true;
              }
            }
          }
        }
      }
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getAndFillRegionZoneMap", "", "", "Region = " + region + ", Zone = " + zone);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Reads the token one byte at a time while available() reports bytes, dropping each newline
   * anywhere in it, so a trailing newline never reaches the request; it returns null when the file
   * is missing or reading fails.
   */
  private String readAndSetTokenFromFile() {
    try {
      File file = new File("/var/run/secrets/kubernetes.io/serviceaccount/token");
      //if file doesnt exists do nothing
      if (!file.exists()) {
        cmonLog.errorLog(className, "setKubeToken", "", "", "File does not exist /var/run/secrets/kubernetes.io/serviceaccount/token");
        return null;
      }
      StringBuffer bffer = new StringBuffer();
      int intValueOfChar;
      InputStream is = new FileInputStream(file);
      try {
        while (is.available() > 0) {
          intValueOfChar = is.read();
          // Each byte is cast straight to a char, which keeps ASCII token text unchanged.
          char charValue = (char) intValueOfChar;
          if (charValue == '\n') {
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "setKubeToken", "", "", "New line found in token, hence skipping this line.");
            continue;
          }
          bffer.append(charValue);
        }

        return bffer.toString();
      } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in read file ", ex);
        return null;
      } finally {
        // A failure while closing is caught by the outer handler, which then returns null in place
        // of the token.
        is.close();
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in getting kube token ", ex);
      return null;
    }
  }

  /**
   * The monitor lifecycle hooks do nothing here; the class is used only through its getters.
   */
  @Override
  public void startMonitor() {

  }

  @Override
  public void usage(String reason) {

  }

  @Override
  public void runOnce() {
  
  }

  @Override
  public boolean parseOption(String[] args) {
    // Always reports option parsing as failed.
    return false;
  }

  /**
   * Standalone run: it builds a config that logs to logs, touches the Utils settings with null
   * arguments, and prints the region lookup through the debug log.
   */
  public static void main(String args[]) {
    CmonConfig cmonConfig = new CmonConfig();
    cmonConfig.addConfigParam("logFilePath", "logs");
    Utils.getPartitionID(null);
    Utils.getTestRun(null);
    Utils.getVectorSeperator(null);
    String vectorName = Utils.getVectorName(null);
    Utils.getDefaultInterval(null);
    Utils.getVecHierarchy(null);
    vectorName.replace("/", "_").replace(">", "_").replace("@", "_");
    CmonLog log = new CmonLog("debug", "error", cmonConfig);
    new CmonUtils(cmonConfig, log, className);
    KubernetesNodeRegionZone kubeNodeRegionZone = KubernetesNodeRegionZone.getGenericFactory("kubernetes:443");
    kubeNodeRegionZone.getRegion(log);
  }
}
