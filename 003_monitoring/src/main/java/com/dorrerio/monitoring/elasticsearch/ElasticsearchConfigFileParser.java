/*
 * Reads the JSON file named by the configuration, picks the section whose key equals its stats
 * type, and copies into that configuration the URL section, the vector keys, an optional vector
 * URL and one metric entry per element of the metrics array. The caller supplies a configuration
 * that already holds the file path and stats type, then calls parseMetricMetaData and checks its
 * boolean. False means a required field was missing or malformed, and the cause is logged. Setters
 * run as each field is read, so a failed parse can leave the configuration partly filled.
 */
package com.dorrerio.monitoring.elasticsearch;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ElasticsearchConfigFileParser {
  private static String className = "ElasticsearchConfigFileParser";
  private CmonLog cmonLog = null;
  private ElasticsearchConfiguration configuration = null;

  public ElasticsearchConfigFileParser(CmonLog logObj, ElasticsearchConfiguration configuration) {
    this.configuration = configuration;
    this.cmonLog = logObj;
  }

  /**
   * Created by the first metric parsed and kept on the instance. The same list object is handed to
   * the configuration after each add, so the configuration sees every metric appended so far.
   */
  ArrayList<ElasticsearchMetricConfiguration> metricConfigList = null;

  /**
   * Returns true on success, and also when the section has no metrics key at all, in which case no
   * metric list is set. An exception while reading fields, such as a NumberFormatException from a
   * non-integer id or a ClassCastException from a value of the wrong JSON type, reaches the outer
   * catch and returns false.
   */
  protected boolean parseMetricMetaData() {
    cmonLog.debugLogAlways(className, "parseMetricMetaData", "", "", "Method called");
    try {
      File metaFile = new File(configuration.getConfigFile());
      if (!metaFile.exists()) {
        cmonLog.errorLog(className, "parseMetricMetaData", "", "", " Elasticsearch configuration file (" + configuration.getConfigFile() + ") is not present.");
        return false;
      }
      JSONParser jsonParser = new JSONParser();
      JSONObject jsonFullFileObject = null;
      try (FileReader metaReader = new FileReader(metaFile)) {
        // The top-level JSON value must be an object; an array here throws ClassCastException,
        // which the inner catch reports as a parse failure.
        jsonFullFileObject = (JSONObject) jsonParser.parse(metaReader);
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "parseMetricMetaData", "", "", "Caught exception in parsing metric config file(" + configuration.getConfigFile() + ")", e);
        return false;
      }
      if (jsonFullFileObject.get(configuration.getStatsType()) == null) {
        cmonLog.errorLog(className, "parseMetricMetaData", "", "", "configuration JSON is not present for " + configuration.getStatsType());
        return false;
      }
      JSONObject jsonObject = (JSONObject) jsonFullFileObject.get(configuration.getStatsType());
      if (jsonObject.get("url_section") != null) {
        configuration.setUrlSection(jsonObject.get("url_section").toString());
      } else {
        cmonLog.errorLog(className, "parseMetricMetaData", "", "", "url_section is not defined for " + configuration.getStatsType());
        return false;
      }
      if (jsonObject.get("vector_name") != null) {
        JSONObject jsonVectorNameObj = (JSONObject) jsonObject.get("vector_name");
        cmonLog.debugLogAlways(className, "parseMetricMetaData", "", "", "vector_name config = " + jsonVectorNameObj);
        if (jsonVectorNameObj.get("key") != null) {
          String stringMetricKey =  jsonVectorNameObj.get("key").toString();
          // A key such as "cluster,node" becomes two vector keys; the parts are not trimmed, so
          // spaces around commas are kept.
          String[] metricKeyArr = stringMetricKey.split(",");
          configuration.setVectorKeys(metricKeyArr);
        } else {
          cmonLog.errorLog(className, "parseMetricMetaData", "", "", "Vector key is not defined for " + configuration.getStatsType());
          return false;
        }
        if (jsonVectorNameObj.get("url") != null) {
          configuration.setVectorURL(jsonVectorNameObj.get("url").toString());
        }
        cmonLog.debugLogAlways(className, "parseMetricMetaData", "", "", "Vector Configuration = " + jsonVectorNameObj);
      }
      else {
        cmonLog.errorLog(className, "parseMetricMetaData", "", "", "vector_name is not defined for " + configuration.getStatsType());
        return false; 
      }
      if (jsonObject.get("metrics") != null) {
        JSONArray jsonMetricArray = (JSONArray) jsonObject.get("metrics");
        // An empty metrics array is rejected, while a missing metrics key is accepted.
        if (jsonMetricArray.size() < 1) {
          cmonLog.debugLogAlways(className, "parseMetricMetaData", "", "", "jsonMetricArray should have atleast one vector configured. " + jsonMetricArray);
          return false;
        }
        Iterator jsonItr = jsonMetricArray.iterator();
        while(jsonItr.hasNext()) {
          ElasticsearchMetricConfiguration metricObj = new ElasticsearchMetricConfiguration();
          JSONObject metricJsonObj = null;
          metricJsonObj = (JSONObject) jsonItr.next();
          // The id is parsed from its string form, so both 3 and "3" give 3. It later keys the
          // data model's values, and duplicate ids are not detected here.
          if(metricJsonObj.get("id") != null)
            metricObj.setId(Integer.parseInt(metricJsonObj.get("id").toString()));
          else {
            cmonLog.errorLog(className, "parseMetricMetaData", "", "", "metric id is not defined for " + configuration.getStatsType());
            return false;
          }

          if(metricJsonObj.get("graph_name") != null)
            metricObj.setGraphName((String)metricJsonObj.get("graph_name"));
          else {
            cmonLog.errorLog(className, "parseMetricMetaData", "", "", "graph_name is not defined for " + configuration.getStatsType());
            return false;
          }

          // An empty metric name is rejected like a missing one. Both graph_name and metric are
          // cast to String, so a number there fails the whole parse.
          if(metricJsonObj.get("metric") != null && !(metricJsonObj.get("metric").toString().equalsIgnoreCase("")))
            metricObj.setMetric((String)metricJsonObj.get("metric"));
          else {
            cmonLog.errorLog(className, "parseMetricMetaData", "", "", "metric is not defined for Graph = " + metricObj.getGraphName() + ", Stat = " + configuration.getStatsType());
            return false;
          }
          if(metricJsonObj.get("metric_mode") != null) {
            // Any value other than Enable, compared ignoring case, disables the metric: "enable"
            // turns it on and "on" turns it off.
            if (metricJsonObj.get("metric_mode").toString().equalsIgnoreCase("Enable"))
              metricObj.setMetricMode(true);
            else
              metricObj.setMetricMode(false);
          } else {
            cmonLog.errorLog(className, "parseMetricMetaData", "", "", "metric_mode is not defined for " + configuration.getStatsType());
            return false;
          }
          // A decimal such as 0.5 in multiply_by or divide_by makes parseInt throw, and the parse
          // returns false.
          if(metricJsonObj.get("multiply_by") != null)
            metricObj.setMultiplyBy(Integer.parseInt(metricJsonObj.get("multiply_by").toString()));

          if(metricJsonObj.get("divide_by") != null)
            metricObj.setDivideBy(Integer.parseInt(metricJsonObj.get("divide_by").toString()));

          // Both from and to are needed; if either is missing, toString on null throws and the
          // parse fails. A from value of "kb,mb" gives two source units, while to names one target
          // unit.
          if(metricJsonObj.get("convert_to") != null) {
            JSONObject jsonConversion = (JSONObject) metricJsonObj.get("convert_to");
            String[] unitArr = jsonConversion.get("from").toString().split(",");
            String unitFrom = jsonConversion.get("to").toString();
            metricObj.setUnitFrom(unitArr);
            metricObj.setUnitTo(unitFrom);
          }

          if(metricJsonObj.get("calculate_with_metric_id") != null)
            metricObj.setCountWithMetricId(Integer.parseInt(metricJsonObj.get("calculate_with_metric_id").toString()));

          if(metricJsonObj.get("graph_type") != null)
            metricObj.setGraphType(metricJsonObj.get("graph_type").toString());
          if (metricJsonObj.get("replace") != null) {
            JSONArray replaceJsonArr = (JSONArray) metricJsonObj.get("replace");
            JSONObject replaceJsonObj = null;
            // Keeps the replace rules in file order, which matters because the data model applies
            // the first rule that matches. A repeated old key keeps its first position but takes
            // the later new value.
            LinkedHashMap<String, String> replaceKeywordsMap = new LinkedHashMap<String, String>();
            Iterator itr = replaceJsonArr.iterator();
            while (itr.hasNext()) {
              replaceJsonObj = (JSONObject) itr.next();
              // A null element in the replace array, or an element lacking old or new, fails the
              // whole parse.
              if (replaceJsonObj != null) {
                if (replaceJsonObj.get("old") == null || replaceJsonObj.get("new") == null) {
                  cmonLog.errorLog(className, "parseMetricMetaData", "", "", "Replace attributes are not defined for Graph = " + metricObj.getMetric());
                  return false;
                }
                replaceKeywordsMap.put(replaceJsonObj.get("old").toString(), replaceJsonObj.get("new").toString());
              } else {
                cmonLog.errorLog(className, "parseMetricMetaData", "", "", "replaceJsonObj is null for Graph = " + metricObj.getGraphName());
                return false;
              }
            } // end while
            cmonLog.debugLogAlways(className, "parseMetricMetaData", "", "", "replaceKeywordsMap = " + replaceKeywordsMap + ", for Graph = " + metricObj.getGraphName());
            metricObj.setReplaceKeywordsMap(replaceKeywordsMap);
          } // end if replace
          if (metricConfigList == null) {
            metricConfigList = new ArrayList<ElasticsearchMetricConfiguration>();
          }
          metricConfigList.add(metricObj);
          configuration.setMetricConfigList(metricConfigList);
        } // end while
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseMetricMetaData", "", "", "Exception: ", e);
      return false;
    }
    return true;
  }
}
