/*
 * Turns a Kubernetes pod list into CPU and memory limit and request figures for each container,
 * then adds them up into pod, namespace, node and cluster totals in the caller's map. Each key
 * joins cluster, zone part, node, namespace, pod and container with ">", and "Overall" fills the
 * positions above the level being totalled. Quantity strings are scaled through a unit table that
 * is read from a JSON file and reread when the file's modification time moves forward. The same
 * object also keeps the bearer token in the shared TokenDto up to date. The token comes from a
 * fixed value, a token file that is reread when it changes, or a service-account token that is
 * renewed shortly before it expires.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.jayway.jsonpath.JsonPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class KubernetesOverallDataParser {
/**
 * Tag passed as the first argument of every log call in this class.
 */
private String className = "KubernetesPodsOverallDataParser";
  
  cm_kubernetes_overall_stats monitorObj = null;
  CmonLog cmonLog = null;
  /**
   * Joins key parts; with the default zone part "region>zone", every key built here has seven
   * parts.
   */
  private String vecSeperator=">";
  // Last modified time of the token file, used to reload the token only when the file changes
  long tokenFilelastModifiedTime = -1;
  private TokenDto TokenDTOObj = null;     // Holds the bearer token, which can be updated dynamically
  /**
   * Static, so all instances share one conversion file; getUnitConfigMap resolves it on first use.
   */
  protected static File metricUnitConfigFile = null;
  /**
   * Modification time of the conversion file at the last load; -1 forces the first load. It
   * belongs to each instance while the map it guards is static, so each new parser reloads the
   * shared map once.
   */
  long lastModifiedTime = -1;
  /**
   * Type keys into the unit table: CORE for CPU quantities and SIZE for memory; SIZE results are
   * also divided by 1048576.
   */
  private String CORE = "core";
  private String SIZE = "size";
  /**
   * Placeholder for the key positions below the level an aggregate entry covers.
   */
  private String OVERALL = "Overall";
  
  private String cluster;
  private String region;
  private String zone;
  
  /**
   * Type name -> (unit suffix -> multiplier), filled under a lock on this map.
   */
  protected static HashMap<String, HashMap<String, Double>> unitConfigMap = new HashMap<String, HashMap<String, Double>>();
  
  /**
   * TokenDTOObj is held by reference, so tokens set here are seen by anyone else holding the same
   * TokenDto.
   */
  public KubernetesOverallDataParser(cm_kubernetes_overall_stats monitorObj, CmonLog cmonLog, TokenDto TokenDTOObj, String cluster, String region, String zone)
  {
    this.monitorObj = monitorObj;
    this.cmonLog = cmonLog;
    this.TokenDTOObj = TokenDTOObj;
    this.cluster = cluster;
    this.region = region;
    this.zone = zone;
  }
  

  /**
   * Adds one entry per named container and sums its values into the pod, namespace, node and
   * cluster entries. Values already in the map under those keys are added to, not replaced.
   * Returns false when "items" is missing or an exception is thrown, and any entries written
   * before the exception stay in the map.
   */
  public boolean getAndSetData(JSONObject resJSONObj, LinkedHashMap<String, KubernetesOverallModel> vectorDataMap, HashMap<String, String> podNodeMap) {
    
    cmonLog.debugLogAlways(className, "getAndSetData", "", "", "Method called.");
    try {
      if (resJSONObj.get("items") == null) {
        return false;
      }
      
      // Cluster-wide key: the cluster followed by six Overall parts, the same seven-part shape as
      // a container key.
      String cluVeg = cluster + vecSeperator + OVERALL + vecSeperator + OVERALL + vecSeperator + OVERALL + vecSeperator + OVERALL + vecSeperator + OVERALL + vecSeperator + OVERALL;
      KubernetesOverallModel itemsObj = null;
      
      JSONArray itemsArr = (JSONArray) resJSONObj.get("items");
      
      for (int index = 0; index < itemsArr.size(); index++) {
        if (itemsArr.get(index) != null) {
          String podName = null;
          // Defaults for pods whose metadata or spec leaves these out; podName stays null, and
          // then the check before the put skips every container of the pod.
          String namespace = "default_namespace";
          String nodeName = "unassigned";
          JSONObject podsObj = null;
          JSONObject metadataJSONObj = null;
          podsObj = (JSONObject) itemsArr.get(index);
          if (podsObj.get("metadata") != null) {
            metadataJSONObj = (JSONObject) podsObj.get("metadata");
            if (metadataJSONObj.get("name") != null) {
              podName = metadataJSONObj.get("name").toString();
            }
            if (metadataJSONObj.get("namespace") != null) {
              namespace = metadataJSONObj.get("namespace").toString();
            }
          }

          JSONObject specJSONObj = null;
          if (podsObj.get("spec") != null) {
            specJSONObj = (JSONObject) podsObj.get("spec");
            if (specJSONObj.get("nodeName") != null) {
              nodeName = specJSONObj.get("nodeName").toString();
            }
            
            JSONArray containersJSONArr = null;
            JSONObject containerObj = null;
            
            // The configured region and zone are used unless podNodeMap, keyed by node name,
            // supplies a zone part for this node.
            String zoneVec = region + vecSeperator + zone;
            if (podNodeMap != null && podNodeMap.get(nodeName) != null)
            {
              zoneVec = podNodeMap.get(nodeName).toString();
            }
            
            // Node and namespace totals are keyed through the node, so one namespace spread over
            // two nodes gets two namespace entries.
            String nodeVector = cluster + vecSeperator + zoneVec + vecSeperator + nodeName + vecSeperator + OVERALL + vecSeperator + OVERALL + vecSeperator + OVERALL;
            String namespaceVector = cluster + vecSeperator + zoneVec + vecSeperator + nodeName + vecSeperator + namespace + vecSeperator + OVERALL + vecSeperator + OVERALL;
            String podVec = "";
            if (specJSONObj.get("containers") != null) {
              podVec = cluster + vecSeperator + zoneVec + vecSeperator + nodeName + vecSeperator + namespace + vecSeperator + podName + vecSeperator + OVERALL;
              containersJSONArr = (JSONArray) specJSONObj.get("containers");
              for (int i = 0; i < containersJSONArr.size(); i++) {
                // NaN marks a quantity that is absent or could not be converted; fmtDouble passes
                // it through and the summing step skips it.
                Double limit_cpu = Double.NaN;
                Double limit_memory = Double.NaN;
                Double request_cpu = Double.NaN;
                Double request_memory = Double.NaN;
                JSONObject limitsObj = null;
                JSONObject resourceObj = null;
                JSONObject requestJSONObj = null;
                if (containersJSONArr.get(i) != null) {
                  containerObj = (JSONObject) containersJSONArr.get(i);
                  if (containerObj.get("resources") != null) {
                    resourceObj = (JSONObject) containerObj.get("resources");
                    if (resourceObj.get("limits") != null) {
                      limitsObj = (JSONObject) resourceObj.get("limits");
                      if (limitsObj.get("cpu") != null) {
                        // CPU strings are scaled with the CORE table and memory strings with the
                        // SIZE table.
                        limit_cpu = getConvertedData(limitsObj.get("cpu").toString(), CORE);
                      }
                      if (limitsObj.get("memory") != null) {
                        limit_memory = getConvertedData(limitsObj.get("memory").toString(), SIZE);
                      }
                    }
                    if (resourceObj.get("requests") != null) {
                      requestJSONObj = (JSONObject) resourceObj.get("requests");
                      if (requestJSONObj.get("cpu") != null) {
                        request_cpu = getConvertedData(requestJSONObj.get("cpu").toString(), CORE);
                      }
                      if (requestJSONObj.get("memory") != null) {
                        request_memory = getConvertedData(requestJSONObj.get("memory").toString(), SIZE);
                      }
                    }
                  }
                  // A container without a name contributes nothing, even when it declares
                  // resources.
                  if (containerObj.get("name") != null) {
                    String containerIdName = containerObj.get("name").toString();
                    // A fresh model for each container, because this object becomes the
                    // container's own map entry; the totals start from copies made by
                    // getCurrentModel.
                    itemsObj = new KubernetesOverallModel();
                    itemsObj.setLimit_cpu(fmtDouble(limit_cpu));
                    itemsObj.setLimit_memory(fmtDouble(limit_memory));
                    itemsObj.setRequest_cpu(fmtDouble(request_cpu));
                    itemsObj.setRequest_memory(fmtDouble(request_memory));
                    
                    if(nodeName != null && namespace != null && podName != null && containerIdName != null) {
                    // If two containers in one pod share a name, the second overwrites this entry,
                    // while the totals below still add both.
                    vectorDataMap.put(cluster + vecSeperator + zoneVec + vecSeperator + nodeName + vecSeperator + namespace + vecSeperator + podName + vecSeperator + containerIdName, itemsObj);

                   // The first container under a key seeds the total and later ones are summed.
                   // For example, containers requesting 128 and 256 of memory give a pod total of
                   // 384, and the namespace, node and cluster keys grow the same way across pods.
                   if (vectorDataMap.get(podVec) == null) {
                          vectorDataMap.put(podVec, getCurrentModel(itemsObj));
                        } else {
                          vectorDataMap.put(podVec, calculateAndGetOverallModel(vectorDataMap.get(podVec), itemsObj));
                        }
                        if (vectorDataMap.get(namespaceVector) == null) {
                          vectorDataMap.put(namespaceVector, getCurrentModel(itemsObj));
                        } else {
                          vectorDataMap.put(namespaceVector, calculateAndGetOverallModel(vectorDataMap.get(namespaceVector), itemsObj));
                        }
                       
                       if (vectorDataMap.get(nodeVector) == null) {
                          vectorDataMap.put(nodeVector, getCurrentModel(itemsObj));
                        } else {
                          vectorDataMap.put(nodeVector, calculateAndGetOverallModel(vectorDataMap.get(nodeVector), itemsObj));
                        }
                       
                       if (vectorDataMap.get(cluVeg) == null) {
                          vectorDataMap.put(cluVeg, getCurrentModel(itemsObj));
                        } else {
                          vectorDataMap.put(cluVeg, calculateAndGetOverallModel(vectorDataMap.get(cluVeg), itemsObj));
                        }
                    }
                       
                  }
                }
              }
            }
          }
        }
      }
      cmonLog.debugLog(className, "getAndSetData", "", "", "vectorDataMap = " + vectorDataMap);

      return true;
    } catch (Exception e) {
      // A JSON field of an unexpected type (a ClassCastException on a cast) also ends here.
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception occur while getting data. Exception = ", e);
      return false;
    }
  }

  /**
   * Builds a new model field by field. Two numbers are added, and a NaN on one side yields the
   * other side's value. The field is NaN only when both sides are NaN. For example, a total of 1.0
   * plus an item NaN gives 1.0, and a total of NaN plus 0.25 gives 0.25. On an exception, such as
   * a null field, the fields not yet set stay NaN.
   */
  private KubernetesOverallModel calculateAndGetOverallModel(KubernetesOverallModel overallObj, KubernetesOverallModel itemsObj) {
    cmonLog.debugLog(className, "calculateAndGetOverallModel", "", "", "Methos called.");

    KubernetesOverallModel obj = new KubernetesOverallModel();
    try {
      if (!overallObj.getLimit_cpu().isNaN() && !itemsObj.getLimit_cpu().isNaN()) {
        obj.setLimit_cpu(overallObj.getLimit_cpu() + itemsObj.getLimit_cpu());
      } else if (!overallObj.getLimit_cpu().isNaN()) {
        obj.setLimit_cpu(overallObj.getLimit_cpu());
      } else {
        obj.setLimit_cpu(itemsObj.getLimit_cpu());
      }
      if (!overallObj.getLimit_memory().isNaN() && !itemsObj.getLimit_memory().isNaN()) {
        obj.setLimit_memory(overallObj.getLimit_memory() + itemsObj.getLimit_memory());
      } else if (!overallObj.getLimit_memory().isNaN()) {
        obj.setLimit_memory(overallObj.getLimit_memory());
      } else {
        obj.setLimit_memory(itemsObj.getLimit_memory());
      }
      if (!overallObj.getRequest_cpu().isNaN() && !itemsObj.getRequest_cpu().isNaN()) {
        obj.setRequest_cpu(overallObj.getRequest_cpu() + itemsObj.getRequest_cpu());
      } else if (!overallObj.getRequest_cpu().isNaN()) {
        obj.setRequest_cpu(overallObj.getRequest_cpu());
      } else {
        obj.setRequest_cpu(itemsObj.getRequest_cpu());
      }

      if (!overallObj.getRequest_memory().isNaN() && !itemsObj.getRequest_memory().isNaN()) {
        obj.setRequest_memory(overallObj.getRequest_memory() + itemsObj.getRequest_memory());
      } else if (!overallObj.getRequest_memory().isNaN()) {
        obj.setRequest_memory(overallObj.getRequest_memory());
      } else {
        obj.setRequest_memory(itemsObj.getRequest_memory());
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "calculateAndGetOverallModel", "", "", "Exception occur in calculateAndGetOverallModel. Exception = ", e);
    }

    return obj;
  }
  
  /**
   * Copies the four values into a new model, so the total and the container entry are separate
   * objects.
   */
  private KubernetesOverallModel getCurrentModel(KubernetesOverallModel overallObj) {
    cmonLog.debugLog(className, "getCurrentModel", "", "", "Method called.");

    KubernetesOverallModel obj = new KubernetesOverallModel();
    try {
          obj.setLimit_cpu(overallObj.getLimit_cpu());
          obj.setLimit_memory(overallObj.getLimit_memory());
          obj.setRequest_cpu(overallObj.getRequest_cpu());
          obj.setRequest_memory(overallObj.getRequest_memory());
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "calculateAndGetOverallModel", "", "", "Exception occur in calculateAndGetOverallModel. Exception = ", e);
    }

    return obj;
  }
  


  
  /**
   * Token sources are tried in this order: KUBETOKEN, then kubeTokenPath, then ServiceAccPath.
   * With none configured it returns true and leaves the token as it is. A non-empty token already
   * held is kept even when KUBETOKEN differs from it.
   */
  public boolean fetchToken()
  {
    try {
      String token = null;
      cmonLog.debugLog(className, "fetchToken", "", "", "Method Called.");
      if ((monitorObj.KUBETOKEN != null) && !monitorObj.KUBETOKEN.equals("")) {
        cmonLog.debugLog(className, "fetchToken", "", "", "Going to set token.");
        if ((this.getToken() == null) || this.getToken().equals("")) {
          if (!setToken(monitorObj.KUBETOKEN)) {
            return false;
          }
        }
      } else if ((monitorObj.kubeTokenPath != null) && !monitorObj.kubeTokenPath.equals("")) {
        cmonLog.debugLog(className, "fetchToken", "", "", "Going to get token from file.");
        if (!setTokenUsingFilePath(monitorObj.kubeTokenPath))
        {
          cmonLog.errorLog(className, "fetchToken", "", "", "Error occured file fetching token from file.");
          return false;
        }
      } else if ((monitorObj.ServiceAccPath != null) && !monitorObj.ServiceAccPath.equals("")) {
        cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for serviceAccount = " + monitorObj.ServiceAccPath);
        // The token is reused while the current time is before expiration minus buffer. For
        // example, with an expiration of 10000 ms and a buffer of 1000 ms, it is reused until 9000
        // ms.
        if ((getToken() != null) && (System.currentTimeMillis() < TokenDTOObj.getExpiration_Time() - TokenDTOObj.getBufferPeriod()))
        {
          cmonLog.debugLog(className, "fetchToken", "", "", "Token not expired yet, so continuing with the same token.");
        } else {
          if (getToken() == null) {
            cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for the first time.");
          } else if (getToken() != null) {
            cmonLog.debugLog(className, "fetchToken", "", "", "Token expired. Generating token again.");
          }

          token = GCPTokenGenerator.getToken(monitorObj.ServiceAccPath, false, TokenDTOObj);
          if((token != null) && !token.equals("")){
            setToken(token);
            cmonLog.debugLog(className, "fetchToken", "", "", "Token generated successfully. Expire time = " + TokenDTOObj.getExpiration_Time());
          }
          else {
            cmonLog.debugLog(className, "fetchToken", "", "", "Token returned is either null or blank.");
            return false;
          }
        }
      }

      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "fetchToken", "", "", "Exception = ", e);
      return false;
    }
  }

  /**
   * Returns false when the file does not exist. It returns true without reading when the file's
   * modification time is not newer than at the last load. Otherwise it reads the file, drops '\n'
   * characters and stores the result. The time is recorded only after setToken succeeds, so a
   * failed store is retried on the next call.
   */
  private boolean setTokenUsingFilePath(String tokenPath) {
    try {
      cmonLog.debugLog(className, "setTokenUsingFilePath", "", "", "Method called.");
      File tokenPathFile = new File(tokenPath);
      if (!tokenPathFile.exists()) {
        return false;
      } else if ((tokenFilelastModifiedTime) != -1 && tokenFilelastModifiedTime >= tokenPathFile.lastModified()) {
      } else {
        cmonLog.debugLogAlways(className, "runOnce", "", "", "File lasModifiedTime is " + tokenFilelastModifiedTime + ", file modified time is " + tokenPathFile.lastModified() + ". Going to update token after token file modified.");
        char ch;
        StringBuffer bfr = new StringBuffer();
        {
          int content;
          InputStream is = new FileInputStream(tokenPathFile);
          try {
            while (is.available() > 0) {
              content = is.read();
              // Each byte is cast straight to a char, so the token is read as single-byte
              // characters; '\r' is kept.
              ch = (char) content;
              if (ch == '\n') {
                cmonLog.debugLogAlways(className, "setTokenUsingFilePath", "", "", "New line found in token, hence skipping this line.");
              } else {
                bfr.append(ch);
              }
            } // end of while
          } catch (Exception e) {
            cmonLog.stackTraceLog(className, "setTokenUsingFilePath", "", "", "Caught exception in read file ", e);
            return false;
          } finally {
            // Runs before the early return in the catch as well, so the stream is closed on a read
            // failure too.
            is.close();
          }
        }
        if (!setToken(bfr.toString())) {
          return false;
        }
        tokenFilelastModifiedTime = tokenPathFile.lastModified();
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setTokenUsingFilePath", "", "", "Caught exception in getting kube token ", e);
      return false;
    }
    return true;
  }

  
  public boolean setToken(String token) {
    try {
      cmonLog.debugLog(className, "setToken", "", "", "Going to set token.");
      // A null TokenDTOObj throws here and turns into a false result.
      TokenDTOObj.setGcpToken(token);
    } catch (Exception e) {
      cmonLog.errorLog(className, "setToken", "", "", "Exception occur in setting token. Exception = " + e);
      return false;
    }
    return true;
  }

  public String getToken() {
    try {
      cmonLog.debugLog(className, "getToken", "", "", "Going to get token from token dto.");
      // Returns null instead of throwing when TokenDTOObj is null.
      return TokenDTOObj.getGcpToken();
    } catch (Exception e) {
      cmonLog.errorLog(className, "getToken", "", "", "Exception in getting token. Exception = " + e);
      return null;
    }
  }
  
  /**
   * Splits the leading number from its unit and scales it by the factor configured for that unit
   * under type. With no unit the number is parsed as is, and a SIZE value is taken as bytes and
   * divided by 1048576. No digits, an unknown unit, or a string
   * such as "1.2.3" ends in NaN through the caught parse failure.
   */
  public Double getConvertedData(String inputData, String type) {
    cmonLog.debugLog(className, "getConvertedData", "", "", "Method called.");
    try {
      // The first run of digits and dots is taken wherever it appears, but the unit is cut by that
      // run's length from the start, so the number has to lead. For example, "500m" gives number
      // "500" and unit "m", and "2" under CORE gives 2.0.
      Matcher matcher = Pattern.compile("[0-9.]+").matcher(inputData);
      if (matcher.find()) {
        String intNum = matcher.group();
        String unit = inputData.substring(intNum.length()).trim();
        if (unit.equalsIgnoreCase("") || unit.length() <= 0) {
          if (type.equalsIgnoreCase(SIZE)) {
            inputData = Double.toString(Double.parseDouble(inputData) / (1024 * 1024));
          }
        } else {
          // A null map, which happens when reading the file fails, leaves the unit unconverted,
          // and the final parse then yields NaN.
          HashMap<String, HashMap<String, Double>> unitConfigMap = getUnitConfigMap();
          if ((unitConfigMap != null) && (unitConfigMap.get(type) != null)) {
            HashMap<String, Double> toBytesCpuMap = unitConfigMap.get(type);
            if (toBytesCpuMap.get(unit) != null) {
              double databaseUnit = toBytesCpuMap.get(unit);
              double val = Double.parseDouble(intNum) * databaseUnit;
              if (type.equalsIgnoreCase(SIZE)) {
                // For example, with a SIZE multiplier of 1024 for "Ki", "2048Ki" gives
                // 2048*1024/1048576 = 2.0.
                val = val / (1024 * 1024);
              }
              inputData = Double.toString(val);
            }
          }
        }
        return Double.parseDouble(inputData);
      } else {
        return Double.NaN;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getConvertedData", "", "", "Exception occured while converting data. Exception = ", e);
      return Double.NaN;
    }
  }
  
  /**
   * The file path is fixed under the work path's bin folder. The recheck inside the lock stops two
   * callers that both saw a newer file from loading it twice. A reload only puts entries in, so a
   * type removed from the file stays in the map. If the file never exists, the empty static map is
   * returned, and values that carry a unit become NaN.
   */
  public HashMap<String, HashMap<String, Double>> getUnitConfigMap() {
    try {
      if (metricUnitConfigFile == null)
        metricUnitConfigFile = new File(CmonConfig.getCmonWorkPath() + "/bin/UnitConversionConfig.json");

      if (metricUnitConfigFile.exists() && metricUnitConfigFile.lastModified() > lastModifiedTime) {
        synchronized (unitConfigMap) {
          if (metricUnitConfigFile.lastModified() > lastModifiedTime) {
            // "$.conversion" must be an object of type -> object of unit -> number. A value that
            // fails Double.parseDouble throws out of this method, and getConvertedData turns that
            // into NaN.
            LinkedHashMap<String, Object> unitConfigData = JsonPath.read(metricUnitConfigFile, "$.conversion");
            for (Object counterName : unitConfigData.keySet()) {
              HashMap<String, Double> countersMap = new HashMap<String, Double>();
              for (Object cName : ((LinkedHashMap<String, Object>) unitConfigData.get(counterName)).keySet()) {
                countersMap.put(cName.toString(), Double.parseDouble(((LinkedHashMap<String, Object>) unitConfigData.get(counterName)).get(cName).toString()));
              }
              unitConfigMap.put(counterName.toString(), countersMap);
            }
            lastModifiedTime = metricUnitConfigFile.lastModified();
          }
        }
      }

      return unitConfigMap;
    } catch (IOException e) {
      cmonLog.errorLog(className, "getUnitConfigMap", "", "", "Exception occur while getting unitConfigMap for metricUnitConfigFile = " + metricUnitConfigFile + ", unitConfigMap = " + unitConfigMap);
      return null;
    }
  }
  
  /**
   * Rounds values of zero or more to at most three decimals with DecimalFormat's default half-even
   * rule; for example, 12345.6789 gives 12345.679. Negative and NaN values come back unchanged. A
   * null value, or a locale whose decimal separator makes parseDouble fail, lands in the catch,
   * which returns d as it was.
   */
  public static Double fmtDouble(Double d) {
		try {
			if (d < 0 || d.isNaN()) {
				return d;
			} else {
				return Double.parseDouble(new DecimalFormat("###.###").format(d));
			}
		} catch (Exception e) {
			return d;
		}
	}
}
