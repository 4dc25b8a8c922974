/*
 * Turns a monitor configuration JSON string into an ElasticsearchConfiguration by filling in the
 * configuration object given to the constructor rather than building a new one.
 * parseMetricMetaData first checks the top level: url_section is required, vector_name is
 * optional, and metrics must be a non-empty array. It then builds one
 * ElasticsearchMetricConfiguration for each metrics element and appends it to the configuration's
 * list in array order. The $BaseURL placeholder in the vector URL is filled in from the
 * GenericRestConfiguration given at construction. Any failure is logged and the method returns
 * null.
 */
package com.dorrerio.monitoring.elasticsearch;

import com.dorrerio.commons.http.GenericRestConfiguration;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ElasticsearchConfigFileParser {
  private static String className = "ElasticsearchConfigFileParser";
  private CmonLog cmonLog = null;
  private ElasticsearchConfiguration configuration = null;
  private JSONParser parser = new JSONParser();
  private GenericRestConfiguration genericRestConfig;

  public ElasticsearchConfigFileParser(CmonLog monitorLog, ElasticsearchConfiguration configuration, GenericRestConfiguration genericRestConfig) {
    this.cmonLog = monitorLog;
    this.configuration = configuration;
    this.genericRestConfig = genericRestConfig;
  }
  
  /**
   * Returns the constructor's configuration object after adding to it, or null on failure. Metric
   * configs are appended, so calling this twice on one configuration leaves both sets in its list.
   * A failure part way through can leave url_section, the vector settings and earlier metrics
   * already set even though null is returned.
   */
  protected ElasticsearchConfiguration parseMetricMetaData(String monConfigJson) throws Exception
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseMetricMetaData", "", "", "Method called");
      
    JSONObject objJson;
    try {
      
      // json-simple returns a plain Object. The cast throws ClassCastException when the text is a
      // JSON array or scalar, and that exception also ends in the catch below with a null result.
      objJson = (JSONObject) parser.parse(monConfigJson);
      
      // A JSON text that is only the literal null parses to null, and this check catches it.
      if(objJson == null) {
        cmonLog.errorLog(className, "parseMetricMetaData", "", "", "monConfigJson = " + monConfigJson + " is not in JSON format");
        throw new Exception("monConfigJson = " + monConfigJson + " is not in JSON format");
      }
      
      if(objJson.get("url_section") == null) {
        cmonLog.errorLog(className, "parseMetricMetaData", "", "", " url_section is not defined for the given monitorConfigRequest.");
        throw new Exception(" url_section is not defined for the given monitorConfigRequest.");
      }
      
      // Stored as its toString form, so a number or a nested object is also accepted as text.
      configuration.setUrlSection(objJson.get("url_section").toString());
      
      if(objJson.get("vector_name") != null)
      {
        JSONObject vectorJson = (JSONObject) objJson.get("vector_name");
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseMetricMetaData", "", "", "vector_name config = " + vectorJson);
        
        if(vectorJson.get("key") == null) {
          cmonLog.errorLog(className, "parseMetricMetaData", "", "", "Vector key is not defined for the given monitorConfigRequest.");
          throw new Exception("Vector key is not defined for the given monitorConfigRequest.");
        }
        
        // Split on commas with no trimming: "host,index" gives ["host", "index"], while "host,
        // index" keeps the leading space in the second key.
        String keyStrings[] = vectorJson.get("key").toString().split(",");
        
        configuration.setVectorKeys(keyStrings);
        
        if(vectorJson.get("url") != null) {
          String url = vectorJson.get("url").toString();
          // Substitute the configured base URL for the $BaseURL placeholder
          url = url.replace("$BaseURL", genericRestConfig.getBaseURL());
           
          configuration.setVectorURL(url);
        }

        if (cmonLog.debugLevel > 0) {
          cmonLog.debugLog(className, "parseMetricMetaData", "", "", "Vector Configuration = " + vectorJson);
        }
      }
      
        // Unlike vector_name, metrics is required and must be a non-empty JSON array; a value that
        // is not an array fails the cast below.
        if(objJson.get("metrics") == null) {
       
        cmonLog.errorLog(className, "parseMetricMetaData", "", "", "metrics is not defined for the given monitorConfigRequest.");
        throw new Exception("metrics is not defined for the given monitorConfigRequest.");
      }
      
      JSONArray jsonMetricArray = (JSONArray) objJson.get("metrics");
      
      if (jsonMetricArray.size() < 1)
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseMetricMetaData", "", "", "jsonMetricArray should have atleast one vector configured. " + jsonMetricArray);
        
        throw new Exception("jsonMetricArray should have atleast one vector configured." + jsonMetricArray );
      }
      
      // Each element must be a JSON object. Checking stops at the first missing required field, so
      // later metrics are never read.
      for(Iterator iterator = jsonMetricArray.iterator(); iterator.hasNext();) {
        JSONObject metricJsonObj = (JSONObject) iterator.next();
        ElasticsearchMetricConfiguration metricConfig = new ElasticsearchMetricConfiguration();
        
        /*###################  Field_Name: id #############################*/
        if(metricJsonObj.get("id") == null) {
          cmonLog.errorLog(className, "parseMetricMetaData", "", "", "metric id is not defined for the given monitorConfigRequest.");
          throw new Exception("metric id is not defined for the given monitorConfigRequest.");
        }
        //ID of graph
        metricConfig.setId(Integer.parseInt(metricJsonObj.get("id").toString()));
        /*###################  Field_Name: graph_name #############################*/
        
        if(metricJsonObj.get("graph_name") == null) {
          cmonLog.errorLog(className, "parseMetricMetaData", "", "", "graph_name is not defined for the given monitorConfigRequest.");
          throw new Exception("graph_name is not defined for the given monitorConfigRequest.");
        }
        //Graph name
        metricConfig.setGraphName((String) metricJsonObj.get("graph_name"));
        /*###################  Field_Name: metric #############################*/
        if(metricJsonObj.get("metric") == null || metricJsonObj.get("metric").toString().equalsIgnoreCase("")) {
          cmonLog.errorLog(className, "parseMetricMetaData", "", "", "metric is not defined for Graph = " + metricConfig.getGraphName());
          throw new Exception("metric is not defined for Graph = " + metricConfig.getGraphName());
        }
        
        //Metric Name
        metricConfig.setMetric((String) metricJsonObj.get("metric"));
        
        // Only the word Disabled, in any case, turns the metric off; any other value, or none,
        // leaves the mode untouched.
        if(metricJsonObj.get("metric_mode") != null && metricJsonObj.get("metric_mode").toString().equalsIgnoreCase("Disabled"))
          metricConfig.setMetricMode(false);
        
        /*###################  Field_Name: multiplyby #############################*/
        if(metricJsonObj.get("multiply_by") != null) {
          // json-simple reads whole numbers as Long, and their text parses here. A value such as
          // 2.5, or one beyond int range, throws NumberFormatException and fails the whole parse.
          metricConfig.setMultiplyBy( Integer.parseInt(metricJsonObj.get("multiply_by").toString()) );
        }
        
        /*###################  Field_Name: divideby #############################*/
        if(metricJsonObj.get("divide_by") != null) {
          metricConfig.setDivideBy( Integer.parseInt(metricJsonObj.get("divide_by").toString()) );
        }
        
        /*###################  Field_Name: from,to #############################*/
        if(metricJsonObj.get("convert_to") != null) {
          // Once convert_to is present, both from and to are required: a missing one makes
          // toString throw NullPointerException, which ends in a null result. from is split on
          // commas, so "kb,mb" lists two source units that share one target.
          JSONObject convertTo = (JSONObject) metricJsonObj.get("convert_to");
          String from[];
          String to;
          from =  convertTo.get("from").toString().split(",");
          to =  convertTo.get("to").toString();
          metricConfig.setUnitFrom(from);
          metricConfig.setUnitTo(to);
        }
        
        /*###################  Field_Name: calculate_with_metric_id #############################*/
        if(metricJsonObj.get("calculate_with_metric_id") != null) {
          // The id of another metric. For rate graphs, ElasticsearchDataModel divides the change
          // in this metric's value by the change in that metric's value, which serves as the
          // count.
          metricConfig.setCountWithMetricId(Integer.parseInt(metricJsonObj.get("calculate_with_metric_id").toString()));
        }
        
        /*###################  Field_Name: graph_type #############################*/
        if(metricJsonObj.get("graph_type") != null) {
          // Kept as written; the data model compares it to rate ignoring case.
          metricConfig.setGraphType(metricJsonObj.get("graph_type").toString());
        }
        
        /*###################  Field_Name: replace attributes #############################*/
        if(metricJsonObj.get("replace") != null) {
          JSONArray replaces = (JSONArray) metricJsonObj.get("replace");
        
          // LinkedHashMap keeps the replace entries in file order, which matters because the data
          // model uses the first old keyword found in the raw value. A repeated old keyword
          // overwrites the earlier new value but keeps its first position.
          Map<String, String> replacekeywordMap = new LinkedHashMap<String, String>();
          
          for (Iterator iterator2 = replaces.iterator(); iterator2.hasNext();) {
            JSONObject replaceJsonObj = (JSONObject) iterator2.next();
            // A JSON null element in the array arrives here as null and is rejected below.
            if(replaceJsonObj != null)
            {
              /* If replace attributes are defined in the configuration then old and new attributes should be defined*/
              if(replaceJsonObj.get("old") == null || replaceJsonObj.get("new") == null){
                 cmonLog.errorLog(className, "parseMetricMetaData", "", "", "Replace attributes are not defined for Graph = " + metricConfig.getMetric());
                 throw new Exception("Replace attributes are not defined for Graph = " + metricConfig.getMetric());
              }
              replacekeywordMap.put(replaceJsonObj.get("old").toString(), replaceJsonObj.get("new").toString());
            } else {
              cmonLog.errorLog(className, "parseMetricMetaData", "", "", "replaceJsonObj is null for Graph = " + metricConfig.getGraphName());
              throw new Exception("ReplaceJsonObj is null for Graph = " + metricConfig.getGraphName());
            }
          }
          
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseMetricMetaData", "", "", "replaceKeywordsMap = " + replacekeywordMap + ", for Graph = " + metricConfig.getGraphName());
          }
          metricConfig.setReplaceKeywordsMap(replacekeywordMap);
        }
        
        // Despite its name this setter appends, so the list follows the order of the metrics
        // array.
        configuration.setMetricConfigList(metricConfig);
      }
    }
    catch (Exception e) {
      // Every exception thrown in the try, including the validation ones above, lands here, so
      // callers get null rather than an exception.
      cmonLog.stackTraceLog(className, "parseMetricMetaData", "", "", "Exception: ", e);
      return null;
    }
    
    return configuration;
  }
}
