/*
 * Turns a Consul health response, a JSON array of node entries each holding a "Checks" array, into
 * one 1/0 value per check plus an "Overall" value per node. It then renders those values as text
 * lines. parseAndSetData must run before generateMetricData in each cycle, because it refills
 * vectorDataMap, the map generateMetricData reads. vecSeqMap and vecSeqCount persist across
 * cycles, so each vector name gets one fixed number the first time it appears. Its first line
 * carries "number:name" and later lines carry only the number. Names that disappear are reported
 * through consulObj.getDeleteVectorsFromSample.
 */
package com.dorrerio.monitoring.consul_health;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ConsulHealthDataCollector {
  private String className = "ConsulHealthDataCollector";

  private CmonLog cmonLog = null;
  private CmonUtils cmonUtils = null;

  private cm_consul_health_stats consulObj = null;
  private ConsulHealthConfiguration config = null;

  /**
   * Maps each vector key to its model for the current response only; it is rebuilt on every parse.
   */
  private Map<String, Model> vectorDataMap = new HashMap<String, Model>();
  //HashMap to hold same vector along with its sequence number
  HashMap<String, Long> vecSeqMap = new HashMap<>();
  /**
   * Next sequence number to hand out; it starts at 0 and only grows, so numbers are never reused.
   */
  private long vecSeqCount;

  public ConsulHealthDataCollector(CmonLog cmonLog, ConsulHealthConfiguration config, cm_consul_health_stats consulObj,
      CmonUtils cmonUtils) {
    this.cmonLog = cmonLog;
    this.config = config;
    this.consulObj = consulObj;
    this.cmonUtils = cmonUtils;
  }

  public void parseAndSetData(String response) throws Exception {
    try {
      // Clearing first means a check missing from this response is absent from the map, so
      // generateMetricData does not list it in the current sample.
      vectorDataMap.clear();
      JSONArray jsonArray = consulObj.getJSONArray(response);

      // An empty or null array counts as a failed parse; the exception thrown here is caught
      // below, logged again and rethrown.
      if ((jsonArray == null) || jsonArray.isEmpty()) {
        consulObj.logEvent("Critical", "ResponseJSON found  is either empty or null.");
        cmonLog.errorLog(className, "parseAndSetData", "", "",
            "Error in converting response to JSONObject for URL = " + config.getConsulHealthURL());
        throw new Exception("ResponseJSON found  is either empty or null.");
      }

      for (Iterator arrayIterator = jsonArray.iterator(); arrayIterator.hasNext();) {
        JSONObject nodeObject = (JSONObject) arrayIterator.next();

        // A node without checks is skipped and produces no Overall value either.
        if ((nodeObject == null) || (nodeObject.get("Checks") == null)
            || ((JSONArray) nodeObject.get("Checks")).isEmpty()) {
          cmonLog.errorLog(className, "parseAndSetData", "", "", "Recevied incomplete json = " + nodeObject);
          continue;
        }

        // A node entry without a "Node" object throws here, and the catch turns that into a
        // failure of the whole parse.
        String nodeName = ((JSONObject) nodeObject.get("Node")).get("Node").toString();

        Iterator checksIterator = ((JSONArray) nodeObject.get("Checks")).iterator();
        boolean anyFailing = false;
        ConsulHealthDataModel model = null;
        while (checksIterator.hasNext()) {
          JSONObject checkObject = (JSONObject) checksIterator.next();
          String checkName = checkObject.get("Name").toString();
          // Example: service "web", separator "_", node "n1", check "Serf Health" gives
          // "web_n1_Serf Health"; the space is replaced later in generateMetricData.
          String vectorKey =
              config.getConsulServiceName() + config.getVectorSeperator() + nodeName + config.getVectorSeperator() + checkName;

          // Two checks with the same name on one node share one model, so the last status read
          // wins.
          if (vectorDataMap.get(vectorKey) == null) {
            model = new ConsulHealthDataModel();
          } else {
            model = (ConsulHealthDataModel) vectorDataMap.get(vectorKey);
          }

          // Compared case-insensitively; any other status, such as warning or critical, stores 0
          // and marks the node as failing.
          if (checkObject.get("Status").toString().equalsIgnoreCase("passing")) {
            model.setHealthCheckStatus(1);
          } else {
            model.setHealthCheckStatus(0);
            anyFailing = true;
          }
          vectorDataMap.put(vectorKey, model);
        }
        //format for overall = ServiceName_NodeName_Overall
        String overallKey =
            config.getConsulServiceName() + config.getVectorSeperator() + nodeName + config.getVectorSeperator()
                + "Overall";
        // Overall is 1 only when every check on the node passed. One failing check out of five
        // gives 0.
        model = new ConsulHealthDataModel();
        if (anyFailing) {
          model.setHealthCheckStatus(0);
        } else {
          model.setHealthCheckStatus(1);
        }
        vectorDataMap.put(overallKey, model);
      }
    } catch (Exception e) {
      // Any error is logged with the full response text and rethrown as a plain Exception that
      // carries only the message string.
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occured to parse JSON response = " + response
          + ", Exception = ", e);
      consulObj.logEvent("Critical", e.toString());
      throw new Exception(e.toString());
    }
  }

  /**
   * Returns one text line per vector, followed by any delete lines; it returns null when there are
   * no lines or an exception occurs.
   */
  public ArrayList<String> generateMetricData() {
    try {
      if (cmonLog.debugLevel >= cmonLog.INFO) {
        cmonLog.debugLog(className, "generateMetricData", "", "", "Vector Data Map = " + vectorDataMap);
      }

      Map.Entry<String, Model> mapEntry = null;
      Iterator<Map.Entry<String, Model>> entryIterator = vectorDataMap.entrySet().iterator();
      String key;
      Model value;
      ArrayList<String> lines = new ArrayList<String>();

      HashMap<String, Object> thisSampleCreatedVectors = new HashMap<>();  //HashMap to hold online vector i.e. created currently
      while (entryIterator.hasNext()) {
        mapEntry = entryIterator.next();
        key = mapEntry.getKey();
        // key is ConsulServiceName_Node_CheckName
        key = cmonUtils.getReplacedCharString(key, config.getVectorReplaceSymbols());
        value = mapEntry.getValue();

        // Comparing interned strings amounts to an equality test; a key equal to "custom_monitor"
        // is emitted as a bare value, with no prefix or number.
        if (key.intern() != "custom_monitor".intern()) {
          if ((config.getVectorPrefix() != null) && !config.getVectorPrefix().equals("")) {
            // Example: prefix "pfx" turns "web_n1_cpu" into "pfx_web_n1_cpu".
            key = config.getVectorPrefix() + config.getVectorSeperator() + key;
          }

          //Create sequence number for vector
          if (thisSampleCreatedVectors.get(key) == null)/* if same name vector is not already in sample, do entry in map otherwise ignore*/
          {
            // Collects the names present in this sample, so consulObj can compare them against
            // every name in vecSeqMap.
            thisSampleCreatedVectors.put(key, "");
          }
          // The first time a name is seen, it takes the current counter value. With the counter at
          // 0, the line reads "0:pfx_web_n1_cpu|1" and the counter becomes 1; later samples send
          // "0|1".
          if (vecSeqMap.get(key) == null) {
            /* Key not yet in existing vectors */
            vecSeqMap.put(key, vecSeqCount++);
            lines.add(vecSeqMap.get(key) + ":" + key + "|" + value.printResult() + "\n");
            continue;
          } else {
            lines.add(vecSeqMap.get(key) + "|" + value.printResult() + "\n");
          }
        } else {
          lines.add(value.printResult() + "\n");
        }
      }

      //Check for the deleted vector if any
      ArrayList<String> deleteVectorsFromSample =
          consulObj.getDeleteVectorsFromSample(vecSeqMap, thisSampleCreatedVectors.keySet(), 1);
      if (deleteVectorsFromSample != null) {
        if (cmonLog.debugLevel >= cmonLog.INFO) {
          cmonLog.debugLog(className, "generateMetricData", "", "", "Sending delete vector messsage = "
              + deleteVectorsFromSample);
        }
        lines.addAll(deleteVectorsFromSample);
      }
      // An empty result is reported as null rather than an empty list.
      if (!lines.isEmpty()) {
        return lines;
      } else {
        return null;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "generateMetricData", "", "", "Exception in ", e);
      return null;
    }
  }
}
