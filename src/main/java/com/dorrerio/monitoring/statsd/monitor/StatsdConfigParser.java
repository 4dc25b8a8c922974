/*
 * Turns a JSON monitor configuration, held in memory as text, into a StatsdConfiguration. It fills
 * in the pattern, identifier, vector data type, vector replacement string, a list of
 * VectorConfiguration entries and a list of MetricConfiguration entries. The constructor only
 * stores the logger and the text. configFileParser must be called before getConfigObj returns
 * anything, and each call replaces the object built by the one before. Keys that are absent are
 * skipped, except the metric list, which is required for success.
 */
package com.dorrerio.monitoring.statsd.monitor;

import com.dorrerio.cavmon.cavstatsd.common.Datatype;

import java.util.ArrayList;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class StatsdConfigParser {

  private String className = "StatsdConfigParser";
  /**
   * Built afresh by configFileParser and null until it runs; after a failed run it keeps whatever
   * fields were set before the failure.
   */
  private StatsdConfiguration configObj = null;
  private String monitorConfig = null;
  private CmonLog cmonLog;

  public StatsdConfigParser(CmonLog cmonLog, String monitorConfig) {
    this.cmonLog = cmonLog;
    this.monitorConfig = monitorConfig;
  }

  public StatsdConfiguration getConfigObj() {
    return configObj;
  }

  public void setConfigObj(StatsdConfiguration configObj) {
    this.configObj = configObj;
  }
  
  //This function just parse configuration file and get all information from it.
  public boolean configFileParser() {
    // Returns true only when the text parses and contains metricConf; a missing vecConf is logged
    // but does not fail the parse.
    configObj = new StatsdConfiguration();

    try {
      cmonLog.debugLogAlways(className, "configFileParser", "", "", "configuration - " + monitorConfig);
      JSONParser parser = new JSONParser();

      // The string is parsed as JSON text, not opened as a file; if its top level is not an
      // object, the cast below throws ClassCastException, which the catch turns into false.
      Object monConfObj = parser.parse(monitorConfig);
      JSONObject jsonObj = (JSONObject) monConfObj;
      if ((jsonObj.get("pattern")) != null) {
        // Setting Pattern
        configObj.setpattern(jsonObj.get("pattern").toString());

        //Setting Identifier, identifier is the first dot-separated segment of the pattern.
        String arr[] = configObj.getpattern().split("\\.");
        // For example, a pattern of "app.web.requests" gives the identifier "app"; split takes a
        // regex, so the dot is escaped.
        configObj.setIdentifier(arr[0]);

      }

      if ((jsonObj.get("dataType")) != null) {
        // Setting vector data type
        configObj.setVectorDataType(jsonObj.get("dataType").toString());
      }

      if (jsonObj.get("vecConf") != null) {
        JSONObject vecConfObj = (JSONObject) jsonObj.get("vecConf");

        if ((vecConfObj.get("repl")) != null) {
          // Setting replacement character
          configObj.setVecReplaceChar(vecConfObj.get("repl").toString());
        }

        if ((vecConfObj.get("vectors") != null)) {
          // Setting vector configuration list
          JSONArray arr = (JSONArray) vecConfObj.get("vectors");

          ArrayList vecConfigList = new ArrayList();
          for (Iterator iterator = arr.iterator(); iterator.hasNext(); ) {
            // Every array element must be a JSON object, or the cast throws and the whole parse
            // returns false; each value is stored in its toString form, so numbers keep their JSON
            // text.
            JSONObject obj = (JSONObject) iterator.next();
            VectorConfiguration vecConf = new VectorConfiguration();
            if ((obj.get("metadata")) != null) {
              vecConf.setMetadata(obj.get("metadata").toString());
            }
            if ((obj.get("key")) != null) {
              vecConf.setVectorKey(obj.get("key").toString());
            }
            if (obj.get("defVal") != null) {
              vecConf.setDefaultValue(obj.get("defVal").toString());
            }
            if (obj.get("pattern") != null) {
              vecConf.setVectorPattern(obj.get("pattern").toString());
            }
            if (obj.get("useAs") != null) {
              vecConf.setUseAs(obj.get("useAs").toString());
            }
            if (obj.get("from") != null) {
              vecConf.setFrom(obj.get("from").toString());
            }
            if (obj.get("to") != null) {
              vecConf.setTo(obj.get("to").toString());
            }
            vecConfigList.add(vecConf);
          }
          configObj.setVecConfigList(vecConfigList);
        }
      } else
        cmonLog.errorLog(className, "configFileParser", "", "", "Vector Configuration is not present.");

      if (jsonObj.get("metricConf") != null) {
        JSONArray metricConfArray = (JSONArray) jsonObj.get("metricConf");
        cmonLog.debugLogAlways(className, "configFileParser", "", "", "Metric Configuration = " + metricConfArray);
        ArrayList metricConfigList = new ArrayList();

        for (Iterator iterator = metricConfArray.iterator(); iterator.hasNext(); ) {
          JSONObject obj = (JSONObject) iterator.next();
          MetricConfiguration metricConf = new MetricConfiguration();

          if ((obj.get("name")) != null) {
            metricConf.setMetricName(obj.get("name").toString());
          }

          if ((obj.get("key")) != null) {
            // Setting metricElement
            metricConf.setMetricElement(obj.get("key").toString());
          }

          if ((obj.get("defVal")) != null) {
            // A non-numeric defVal throws NumberFormatException here, which ends the parse with
            // false.
            metricConf.setDefaultValue(Double.parseDouble(obj.get("defVal").toString()));
          }

          if ((obj.get("dataType")) != null) {
            // Setting metric data type
            String type = (String) obj.get("dataType");
            // Matching ignores case. The value must be a JSON string or the cast above fails, and
            // any value other than these four leaves the data type unset by this code.
            if (type.equalsIgnoreCase("count"))
              metricConf.setDataType(Datatype.COUNT);
            else if (type.equalsIgnoreCase("timers"))
              metricConf.setDataType(Datatype.TIMERS);
            else if (type.equalsIgnoreCase("gauge"))
              metricConf.setDataType(Datatype.GAUGE);
            else if (type.equalsIgnoreCase("timing"))
              metricConf.setDataType(Datatype.TIMING);
          }

          metricConfigList.add(metricConf);
        }

        configObj.setMetricConfigList(metricConfigList);
      } else {
        cmonLog.errorLog(className, "configFileParser", "", "", "Metric Configuration is not present.");
        // The object built so far, pattern and vectors included, is still reachable through
        // getConfigObj even though false is returned.
        return false;
      }

    } catch (Exception exception) {
      cmonLog.stackTraceLog(className, "configFileParser", "", "", "Exception in parsing config file :", exception);
      // Any failure is logged with its stack trace and reported as false, including JSON syntax
      // errors, failed casts and number parsing.
      return false;
    }

    return true;
  }

}
