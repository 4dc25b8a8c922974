/*
 * Loads the exporter's metric configuration and turns it into lists that PrometheusAppHealthReader
 * and PrometheusAppHealthParser read through the getters. The JSON comes from the inline monitor
 * config string if one is set, otherwise from a file. Only the object keyed by the configured
 * exporter type is used. From it the parser builds the ordered vector-key list, the optional
 * vector URL list, the middle URL, and one PrometheusMetricConfiguration per metric with its
 * graphs. configureMetricsMetaData must return true before the list getters are relied on; until
 * then they return null.
 */
package com.dorrerio.monitoring.prometheus;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PrometheusConfigFileParser implements PrometheusConstants
{
  private static String className = "PrometheusConfigFileParser";
  /**
   * The shared configuration object; configureMetricsMetaData writes the middle URL into it.
   */
  protected PrometheusConfiguration config = null;
  /**
   * Returned by getMetricConfigList. It is created only when null, so a second call to
   * configureMetricsMetaData appends to the same list.
   */
  private ArrayList<PrometheusMetricConfiguration> metricGraphConfigList = null;
  /**
   * The vector keys in the order they appear in vector_name; the health parser builds vector names
   * and filter arrays in this order.
   */
  private ArrayList<PrometheusVectorProp> proVectorPropList = null;
  /**
   * When present, index 0 is vector_metric_url and index 1 is description. If only one of the two
   * is configured, that one sits at index 0.
   */
  private ArrayList<String> vecURLList = null;
  private JSONArray metricConfigJSONArray = null;
  
  private CmonLog cmonLog;
  /**
   * Set on most failure paths so the caller can report why configuration failed.
   */
  private String errMsg;
  
  public PrometheusConfigFileParser(CmonLog cmonLog, PrometheusConfiguration config) 
  {
    this.cmonLog = cmonLog;
    this.config = config;
  }

  public String getErrMsg() {
    return errMsg;
  }

  public JSONArray getMetricConfigJSONArray() {
    return metricConfigJSONArray;
  }

  public ArrayList<PrometheusMetricConfiguration> getMetricConfigList() {
    return metricGraphConfigList;
  }

  public ArrayList<PrometheusVectorProp> getProVectorPropList() {
    return proVectorPropList;
  }
  
  public ArrayList<String> getVecURLList() {
    return vecURLList;
  }
  
  /**
   * Returns false at the first invalid entry. Metric configurations built before that point stay
   * in metricGraphConfigList.
   */
  protected boolean configureMetricsMetaData() 
  {
    cmonLog.debugLogAlways(className, "configureMetricsMetaData", "", "", "Method called.");
    
    try {
      JSONParser parser = new JSONParser();
      JSONObject jsonObject = null;
      
      // An inline config string takes precedence; the file path is read only when no inline config
      // is set.
      if(config.getMonConfig() == null) {
        String metricConfigFilePath = config.getMetricConfigFilePath();
        cmonLog.debugLogAlways(className, "configureMetricsMetaData", "", "", "Metric Configuration is loading from file = " + metricConfigFilePath);  
        File file = new File (metricConfigFilePath);
        if(!file.exists()) {
          cmonLog.errorLog(className, "configureMetricsMetaData", "", "", "Metric Config file (" + metricConfigFilePath + ") is not present.");
          return false;
        }
        try (FileReader reader = new FileReader(file)) {
          jsonObject = (JSONObject) parser.parse(reader);
        }
      } else {
        jsonObject = (JSONObject) parser.parse(config.getMonConfig());
      }
        
      // The top-level JSON is keyed by exporter type, and only that section is read. For example,
      // with exporter type node_exporter, the section at "node_exporter" supplies every setting
      // below.
      JSONObject exporterType = (JSONObject) jsonObject.get(config.getExporterType());
      
      if(exporterType == null) {
        cmonLog.errorLog(className, "configureMetricsMetaData", "", "", "Invalid exporter is configured = " + config.getExporterType() + ", JSON = " + jsonObject);
        errMsg = "Invalid exporter is configured = " + config.getExporterType() + ", JSON = " + jsonObject;
        return false;
      }
      
      try
      { 
        // vector_url is optional; without it vecURLList stays as it was (null on a first call).
        if(exporterType.get("vector_url") != null) {
          JSONObject vectorAlgo =  (JSONObject) exporterType.get("vector_url");
          cmonLog.debugLogAlways(className, "configureMetricsMetaData", "", "", "Configured vector_url json = " + vectorAlgo);
          
          vecURLList = new ArrayList<String>();
          
          if(vectorAlgo.get("vector_metric_url") != null)
            vecURLList.add(vectorAlgo.get("vector_metric_url").toString()); // this is get vector URL
          
          if(vectorAlgo.get("description") != null)
            vecURLList.add(vectorAlgo.get("description").toString());   //this is  descrption URL
          
        }
        
        // Only middle_url is read from the url object, and it is copied straight into the shared
        // configuration.
        if(exporterType.get("url") != null) {
          JSONObject urlObject =  (JSONObject) exporterType.get("url");
          cmonLog.debugLogAlways(className, "configureMetricsMetaData", "", "", "Configured URL json = " + urlObject);
          if(urlObject.get("middle_url") != null)
            config.setMiddleURL(urlObject.get("middle_url").toString()); // this is middle URL  
        }
        
        // At least one vector entry is required, because the health parser builds every vector
        // name from these keys.
        JSONArray vectorArray =  (JSONArray) exporterType.get("vector_name");
        if(vectorArray == null || vectorArray.isEmpty()) {
          cmonLog.errorLog(className, "configureMetricsMetaData", "", "", "Vector breadcrumb should have atleast one vector configured. " + vectorArray);
          errMsg = "Vector breadcrumb should have atleast one vector configured. " + vectorArray;
          return false;
        }
        
        cmonLog.debugLogAlways(className, "configureMetricsMetaData", "", "", "vector_name json array = " + vectorArray);
        proVectorPropList = new ArrayList<PrometheusVectorProp>();
        Iterator vecIt = vectorArray.iterator();
        while (vecIt.hasNext()) 
        {
          JSONObject jsonObj = (JSONObject)vecIt.next();
      
          PrometheusVectorProp vectorData = null;
          // Entries without a key are skipped without error. When default_value is missing, the
          // default becomes "default_" plus the key, so key instance gives default_instance.
          if(jsonObj.get("key") != null) 
          {
            String key = jsonObj.get("key").toString();
            String defaultValue = "default_" + key;
            if(jsonObj.get("default_value") != null) 
              defaultValue = jsonObj.get("default_value").toString();
            vectorData = new PrometheusVectorProp(key, defaultValue);
            proVectorPropList.add(vectorData);
          }
        }
        
        // Catches arrays whose entries all lacked a key, since the empty-array check above cannot
        // see that.
        if(proVectorPropList.size() == 0) {
          cmonLog.errorLog(className, "configureMetricsMetaData", "", "", "No vector configured in Json = " + vectorArray);
          errMsg = "No vector configured in Json = " + vectorArray;
          return false;
        }
      }catch (Exception e) {
        // This inner catch keeps failures in the vector settings apart from metric failures in the
        // log and in errMsg.
        cmonLog.stackTraceLog(className, "configureMetricsMetaData", "", "", "Exception caught to get VectorName - ", e);
        errMsg = "Exception caught to get VectorName - " + e;
        return false;
      }
      
      JSONArray metricListJson = (JSONArray)exporterType.get("metrics");
      // The raw array is stored before it is validated, so the getter can return it even when this
      // method then fails.
      this.metricConfigJSONArray = metricListJson;
      if(metricListJson == null || metricListJson.isEmpty()) {
        cmonLog.errorLog(className, "configureMetricsMetaData", "", "", "metrics metadata is missing!");
        errMsg = "metrics metadata is missing!";
        return false;
      }
      
      Iterator metricIT = metricListJson.iterator();
      while (metricIT.hasNext()) 
      {
        JSONObject jsonObj = (JSONObject)metricIT.next();
        cmonLog.debugLog(className, "configureMetricsMetaData", "", "", "Metric Configuration JSON : " + jsonObj);
        
        PrometheusMetricConfiguration metricConfig = null;
        
        // metric_url is mandatory. The flags read after it are optional and are set only when
        // present.
        if(jsonObj.get("metric_url") != null) {
          String metric = jsonObj.get("metric_url").toString();
          metricConfig = new PrometheusMetricConfiguration();
          cmonLog.debugLog(className, "configureMetricsMetaData", "", "", "metric = " + metric);
          metricConfig.setMetricURL(metric);
          
          if(jsonObj.get("cached_metric_json") != null)
            metricConfig.setCachedMetricJson(Boolean.valueOf(jsonObj.get("cached_metric_json").toString()));

          if(jsonObj.get("type") != null)
            metricConfig.setUrlType(jsonObj.get("type").toString());

          if(jsonObj.get("metric_mode") != null)
            metricConfig.setMetricMode((String)jsonObj.get("metric_mode"));
        } 
        else {
          cmonLog.errorLog(className, "configureMetricsMetaData", "", "", "'metric_url' is missing from JSON = " + jsonObj);
          errMsg = "'metric_url' is missing from JSON = " + jsonObj;
          return false;
        }
        
        String graphName = null;
        String graphDesc = null;
        int graphId = -1;
        
        // In multi-metric mode one URL feeds several graphs, each with its own id and metric_key.
        // Otherwise the metric itself forms a single graph.
        if(jsonObj.get("isMultiMetrics") != null && Boolean.valueOf(jsonObj.get("isMultiMetrics").toString())) {

          metricConfig.setMultipleMetricsFromURL(true);
          JSONArray jsonArr = (JSONArray)jsonObj.get("graph_names");
        
          if(jsonArr == null || jsonArr.isEmpty()) {
            cmonLog.errorLog(className, "configureMetricsMetaData", "", "", "No 'graph_names' array are configured in json object = " + jsonObj);
            errMsg = "No graphs are configured in json object = " + jsonObj;
            return false;
          }
        
          JSONObject graphJson;
          Iterator iterator = jsonArr.iterator();

          while (iterator.hasNext()) 
          {
            graphJson = (JSONObject) iterator.next(); // get one graph config in itration
          
            // Both id and metric_key are required for each graph; a non-numeric id fails the whole
            // configuration.
            if(graphJson.get("id") != null && graphJson.get("metric_key") != null) 
            {
              try {
                graphId = Integer.parseInt(graphJson.get("id").toString());
              } catch (NumberFormatException nfe) {
                cmonLog.errorLog(className, "configureMetricsMetaData", "", "", "GraphID is in wrong format in json = " + graphJson);
                errMsg = "GraphID is in wrong format in json = " + graphJson;
                return false;
              }

              String metricKey = graphJson.get("metric_key").toString();

              // Without graph_name, the metric key doubles as the graph name.
              if(graphJson.get("graph_name") != null)       // if graph name is configured in json
                graphName = graphJson.get("graph_name").toString();
              else 
                graphName = metricKey;               // graph name and metric key, both are same

              // Reset for each graph, so one graph's description does not carry over to the next.
              graphDesc = null;
              if(graphJson.get("description") != null)      // if description is configured in json
                graphDesc = graphJson.get("description").toString();

              metricConfig.addMetricGraph(graphId, graphName, graphDesc, metricKey);
            } 
            else {
              cmonLog.errorLog(className, "configureMetricsMetaData", "", "", "One of Mandatory metric property (id | metric_key) is missing in json = " + graphJson);
              errMsg = "One of metric property (id | metric_key) is missing in json = " + graphJson;
              return false;
            }
          }
        } 
        else {    // single metrics from URL
          // In single mode the id is read from the metric object itself.
          if (jsonObj.get("id") == null) {
            cmonLog.errorLog(className, "configureMetricsMetaData", "", "", "Mandatory metric property (id) is missing in json = " + jsonObj);
            errMsg = "Mandatory metric property (id) is missing in json = " + jsonObj;
            return false;
          } 
          else {
            try {
              graphId = Integer.parseInt(jsonObj.get("id").toString());
            } catch (NumberFormatException nfe) {
              cmonLog.errorLog(className, "configureMetricsMetaData", "", "", "GraphID is in wrong format in json = " + jsonObj);
              errMsg = "GraphID is in wrong format in json = " + jsonObj;
              return false;
            }
          }
          
          // Without graph_name, the graph is named after the metric URL.
          if(jsonObj.get("graph_name") != null)        // if graph name is configured in json
            graphName = jsonObj.get("graph_name").toString();
          else 
            graphName = metricConfig.getMetricURL();
          
          if(jsonObj.get("description") != null)      // if description is configured in json
            graphDesc = jsonObj.get("description").toString();
          
          // metric_id defaults to -1 when absent. A non-numeric value throws, which the outer
          // catch turns into a false result.
          int metric_id = -1;

          if (jsonObj.get("metric_id") != null) 
            metric_id = Integer.parseInt(jsonObj.get("metric_id").toString());
          
          metricConfig.addMetricGraph(graphId, graphName, graphDesc, metric_id);
        }
        
        // multiply_by and divide_by must be integers when present; a bad value ends up in the
        // outer catch.
        if(jsonObj.get("multiply_by") != null)
          metricConfig.setMultiplyBy(Integer.parseInt(jsonObj.get("multiply_by").toString()));
        
        if(jsonObj.get("divide_by") != null)
          metricConfig.setDivideBy(Integer.parseInt(jsonObj.get("divide_by").toString()));
        
        if(jsonObj.get("merge_type") != null)
          metricConfig.setMergeType(jsonObj.get("merge_type").toString());
        
        // graph_type is checked without regard to case. Any value other than Sum, Avg, Rate or Pct
        // rejects the configuration.
        if(jsonObj.get("graph_type") != null) {
          String graphType = jsonObj.get("graph_type").toString();
          // Supported graph types: Sum, Avg, Rate, Pct; Avg and Pct need count_by_metric_id
          if(!(graphType.equalsIgnoreCase("Sum") || graphType.equalsIgnoreCase("Avg") || graphType.equalsIgnoreCase("Rate") || graphType.equalsIgnoreCase("Pct"))) {
            cmonLog.errorLog(className, "configureMetricsMetaData", "", "", "Graph type is wrong for Graph = " + graphName + ", Expected is Sum|Average|Rate|Pct.");
            errMsg = "Graph type is wrong for Graph = " + graphName + ", Expected is Sum|Average|Rate|Pct.";
            return false;
          }
          
          if((graphType.equalsIgnoreCase("Avg") || graphType.equalsIgnoreCase("Pct")) && jsonObj.get("count_by_metric_id") == null) {
            cmonLog.errorLog(className, "configureMetricsMetaData", "", "", "'count_by_metric_id' is not defined for Graph = " + graphName + ", But graph_type is = " + graphType);
            errMsg = "'count_by_metric_id' is not defined for Graph = " + graphName + ", But graph_type is = " + graphType;
            return false;
          }
          
          metricConfig.setGraphType(graphType);
          
          // The count metric id is stored only for Avg and Pct; for Sum and Rate it is ignored
          // even if present.
          if((graphType.equalsIgnoreCase("Avg") || graphType.equalsIgnoreCase("Pct")) && jsonObj.get("count_by_metric_id") != null) {
            int count_by_metric_id = Integer.parseInt(jsonObj.get("count_by_metric_id").toString());
            metricConfig.setCountByMetricId(count_by_metric_id);
            cmonLog.debugLogAlways(className, "configureMetricsMetaData", "", "", "For metric '" + graphName + "' [graph_type = " + graphType + ", calculated with (count_by_metric_id) = " + count_by_metric_id + "]");
          }
        }
        
        cmonLog.debugLogAlways(className, "configureMetricsMetaData", "", "", "Metric '" + graphName + "' configured with " + metricConfig);
        // The list is created lazily, so it stays null if no metric gets this far.
        if (metricGraphConfigList == null)
          metricGraphConfigList = new ArrayList<PrometheusMetricConfiguration>();
        
        metricGraphConfigList.add(metricConfig);
      }
      
      cmonLog.debugLog(className, "configureMetricsMetaData", "", "", "Metric configuration = " + metricGraphConfigList);
      return true;
    } catch (Exception e) {
      // Covers parse errors, unreadable files, failed casts and numeric parse errors not handled
      // above; errMsg gets the exception message.
      cmonLog.stackTraceLog(className, "configureMetricsMetaData", "", "", "Caught Exception at parsing Metric Configuration.", e);
      errMsg = "Caught Exception at parsing Metric Configuration. Error = " + e.getMessage();
      return false;
    } 
  }
}
