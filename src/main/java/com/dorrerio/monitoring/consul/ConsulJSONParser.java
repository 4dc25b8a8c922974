/*
 * Reads a JSON configuration file from the bin folder under the work path and maps one stats
 * section of it into a ConsulConfiguration. readFileAndCreateJsonObject parses the file with
 * json-simple. getJsonConfigurationData then walks the "Consul" object, copies its connectionAPI
 * map, picks the section named after the stats type, and turns each Vector source and each Metrics
 * entry into typed objects with Gson. Problems are logged rather than thrown, so the caller gets
 * the model back, possibly only partly filled.
 */
package com.dorrerio.monitoring.consul;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ConsulJSONParser implements ConsulConstants {
  protected String className = "ConsulJSONParser";
  protected CmonLog cmonLog = null;
  public CmonConfig cmonConfig = null;
  private String statsType = "";
  /**
   * Every call to getJsonConfigurationData fills and returns this same instance, so a later call
   * overwrites its fields, and any step skipped on that call leaves the earlier values in place.
   */
  private ConsulConfiguration statsModel = new ConsulConfiguration();

  public ConsulJSONParser(String statsType, CmonLog cmonLog, CmonConfig cmonConfig) {
    this.statsType = statsType;
    this.cmonLog = cmonLog;
    this.cmonConfig = cmonConfig;
  }

  public ConsulConfiguration getJsonConfigurationData() {
    cmonLog.debugLog(className, "getJsonConfigurationData", "", "", "Method Called. StatsType = " + statsType);

    try {
      JSONObject jsonObject = readFileAndCreateJsonObject();

      if (jsonObject != null) {
        cmonLog.debugLog(className, "getJsonConfigurationData", "", "", "JSON Object is ot null");
        JSONObject consulJsonObj = (JSONObject) jsonObject.get("Consul");

        if (consulJsonObj != null) {
          Gson gson = new Gson();

          JSONObject jsonConfObj = (JSONObject) consulJsonObj.get("Configuration");

          if (jsonConfObj != null) {
            statsModel.setConnectionAPI((HashMap<String, String>) jsonConfObj.get("connectionAPI"));
          } else {
            cmonLog.errorLog(className, "getJsonConfigurationData", "", "", "Error in getting connection data.");
          }

          // The section key comes from the stats type, so for statsType "health" the key looked up
          // is "HEALTH_STATS".
          String objName = statsType.toUpperCase() + "_STATS";
          JSONObject dataObj = (JSONObject) consulJsonObj.get(objName);

          if (dataObj != null) {
            JSONArray vecArr = (JSONArray) dataObj.get("Vector");
            JSONArray metricsArr = (JSONArray) dataObj.get("Metrics");
            ArrayList<ConsulSource> vectorStatsLst = null;
            ArrayList<ConsulMetricMetaData> metricStatsLst = null;

            // If the Vector array is absent, vectorStatsLst stays null, and that null is still
            // stored on the model by setVector below.
            if (vecArr != null) {
              vectorStatsLst = new ArrayList<ConsulSource>();

              for (int i = 0; i < vecArr.size(); i++) {
                // Each Vector element must wrap its data under a "Source" key. Elements without
                // one are logged and skipped, so the resulting list can be shorter than the array.
                JSONObject sourceObj = (JSONObject) ((JSONObject) vecArr.get(i)).get("Source");
                if (sourceObj != null) {
                  ConsulSource vectorStats = gson.fromJson(sourceObj.toJSONString(), ConsulSource.class);
                  vectorStatsLst.add(vectorStats);
                  cmonLog.debugLog(className, "getJsonConfigurationData", "", "", "vectorStats = " + vectorStats);
                } else {
                  cmonLog.errorLog(className, "getJsonConfigurationData", "", "", "Error in getting Vector source data, Source = " + sourceObj);
                }
              }
            } else {
              cmonLog.errorLog(className, "getJsonConfigurationData", "", "", " Error in getting data for Vector stats, vecArr = " + vecArr);
            }

            if (metricsArr != null) {
              metricStatsLst = new ArrayList<ConsulMetricMetaData>();

              for (int i = 0; i < metricsArr.size(); i++) {
                // Metrics elements are mapped directly, with no wrapper key. An element that is
                // not an object throws ClassCastException, which jumps to the outer catch before
                // setVector and setMetrics run.
                ConsulMetricMetaData metricsStats = gson.fromJson(((JSONObject) metricsArr.get(i)).toJSONString(), ConsulMetricMetaData.class);
                metricStatsLst.add(metricsStats);
                cmonLog.debugLog(className, "getJsonConfigurationData", "", "", "metrices Stats = " +metricsStats);
              }
            } else {
              cmonLog.errorLog(className, "getJsonConfigurationData", "", "", "Error in getting data for Metrices stats, meticsArr = " + metricsArr);
            }

            statsModel.setVector(vectorStatsLst);
            statsModel.setMetrics(metricStatsLst);
          } else {
            cmonLog.errorLog(className, "getJsonConfigurationData", "", "", "Error in getting data for the stats name = " + objName);
          }
        } else {
          cmonLog.errorLog(className, "getJsonConfigurationData", "", "", "No data found for Consul object.");
        }
      } else {
        cmonLog.errorLog(className, "getJsonConfigurationData", "", "", "Error in reading the json file = " + jsonObject);
      }
    } catch (Exception ex) {
      cmonLog.errorLog(className, "getJsonConfigurationData", "", "", "Exception in parsing Consul Configuration JSON = " + ex);
    }
    return statsModel;
  }

  public JSONObject readFileAndCreateJsonObject() {
    JSONObject jsonObject = null;
    try {
      JSONParser parser = new JSONParser();  //JSON parser object to parse read file
      // With a work path of /opt/cmon on Unix, this gives /opt/cmon/bin/ConsulConfig.json.
      String filePath = CmonConfig.getCmonWorkPath() + File.separator + "bin" + File.separator + "ConsulConfig.json";
      cmonLog.debugLog(className, "readFileAndCreateJsonObject", "", "", "File = " + filePath);
      
      // A missing file returns null with only a debug message, and getJsonConfigurationData then
      // logs it as a read error.
      if(!(new File(filePath)).exists())
      {
        cmonLog.debugLog(className, "readFileAndCreateJsonObject", "", "", "File doesnot exits. ");
        return null;
      }
      
      // Try-with-resources closes the reader even if parsing fails. A top-level value that is not
      // a JSON object fails the cast, which is caught below, and null is returned.
      try (FileReader reader = new FileReader(new File(filePath))) {
        Object obj = parser.parse(reader);
        jsonObject = (JSONObject) obj;
      }
      cmonLog.debugLog(className, "getJsonConfigurationData", "", "", "File Exits.");
    } catch (Exception ex) {
      cmonLog.errorLog(className, "getJsonConfigurationData", "", "", "Exception in getting Consul Configuration JSON file = " + ex);
    }
    return jsonObject;
  }

}
