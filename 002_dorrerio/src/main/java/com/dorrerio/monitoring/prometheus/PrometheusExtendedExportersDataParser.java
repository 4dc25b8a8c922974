/*
 * Turns one element of a Prometheus query result into a graph value on a per-vector
 * PrometheusDataModel. It builds the vector name from the configured label keys and finds or
 * creates the model for that name, linking new models to the previous cycle's model. It reads the
 * latest sample and fetches the metric's JSON configuration through metricInfoCache. After
 * applying the configured multiply and divide scaling, it adds the value to the model and stores
 * the model in the caller's map. When customMonitoringId is set, only vectors already in the map
 * are updated. Any exception is logged, and that one element is dropped.
 */
package com.dorrerio.monitoring.prometheus;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PrometheusExtendedExportersDataParser implements PrometheusConstants
{
  private static String                                  className                   = "PrometheusExtendedExportersDataParser";
  private CmonLog                                        cmonLog                     = null;
  private ArrayList<PrometheusMetricConfiguration>       metricConfigList            = null;
  private ArrayList<PrometheusVectorProp>                proVectorPropList           = null;
  private PrometheusMemorizer<String, JSONObject> metricInfoCache             = null;
  
  public PrometheusExtendedExportersDataParser(CmonLog cmonLog, ArrayList<PrometheusMetricConfiguration> metricConfigList, ArrayList<PrometheusVectorProp> proVectorPropList, PrometheusMemorizer<String, JSONObject> metricInfoCache)
  {
    this.cmonLog = cmonLog;
    this.metricConfigList = metricConfigList;
    this.proVectorPropList = proVectorPropList;
    this.metricInfoCache = metricInfoCache;
  }
  
  /**
   * Callers must pass the current cycle's map as vectorWiseDataMap; prevVectorWiseDataMap may be
   * null, for example in the first cycle.
   */
  public void parseAndSetExporterMetrics(JSONObject jsonObject, HashMap<String, Model> vectorWiseDataMap, HashMap<String, Model> prevVectorWiseDataMap, PrometheusConfiguration proConfiguration, String customMonitoringId)
  {
    try
    { 
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "parseAndSetExporterMetrics", "", "", "Vector-wise JSON object = " + jsonObject);

      //Get metric object this object contains vector name and metric name as sample provided by exporter
      JSONObject metricObj      = (JSONObject) jsonObject.get("metric");
         
      //Creating vector from metric labels
      //eg. response on prometheus:
      //    {"status":"success","data":{"resultType":"matrix","result":[{"metric":{"__name__":"aws_kinesis_millis_behind_latest_minimum","instance":"prometheus-cloudwatch-exporter:9106","job":"AwsKinesis"},"values":[[1592319966.104,"0"]]}]}}
      String vectorName = "";
         
      // Each vector property adds one part to the name, joined by the configured separator.
      // Example: properties "namespace,ns" and "pod" with separator ">" and labels {namespace:"",
      // ns:"dev", pod:"p1"} give "dev>p1". A blank namespace is skipped in favour of ns. If no key
      // of a property has a value, that property's default value is used instead.
      for(int i=0;i< proVectorPropList.size();i++)
      {
        PrometheusVectorProp vecProp = proVectorPropList.get(i);
        String vecPropKeys[] = vecProp.getKey().split(",");
        String keyValue = null;
        boolean isExists = false;
        for(String keyName: vecPropKeys)
        {
          //first key with a non-blank value wins, else take default value
          if (metricObj.get(keyName) == null || ((String) metricObj.get(keyName)).trim().equals("")) 
          {
            continue;
          }
          keyValue = metricObj.get(keyName).toString();
          //we found key and will break the loop
          isExists = true;
          break;
        }
            
        if (isExists != true) {
          keyValue = vecProp.getDefaultValue();
        }

        if (i == 0)
          vectorName += keyValue;
        else
          vectorName += proConfiguration.getVectorSeperator() + keyValue;
      }
      
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "parseAndSetExporterMetrics", "", "", "Vector Name = " + vectorName);

      // Taken from the previous cycle by the same vector name; it stays null for a vector that was
      // not seen last time.
      PrometheusDataModel prevModel = null;
      if (prevVectorWiseDataMap != null)
        prevModel = (PrometheusDataModel) prevVectorWiseDataMap.get(vectorName);

      PrometheusDataModel curModel = null;
      
      // The first element for a name creates the model; later elements of the same series group in
      // this cycle add to that model.
      if (vectorWiseDataMap.get(vectorName) == null)
      {           
        // Custom URL results only add to vectors built from the standard URL, so a custom sample
        // for an unknown vector is dropped.
        if (customMonitoringId != null)
        {
          if (cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "parseAndSetExporterMetrics", "", "", "Custom Metric is not defined for this vector = " + vectorName);
            
          return;
        }
        
        curModel = new PrometheusDataModel(vectorName, prevModel, proConfiguration, cmonLog, metricConfigList);
      }
      else
        curModel = (PrometheusDataModel) vectorWiseDataMap.get(vectorName); //Its coming second, third ... time for this vector
     
      double sample = 0;
      //Take the last sample of "values", or the sample of "value" if there is no "values" array
      JSONArray metricArray = (JSONArray) jsonObject.get("values");
      
      if(metricArray == null) {
        sample = Double.parseDouble(((JSONArray) jsonObject.get("value")).get(1).toString());
      }
      else {
        sample = Double.parseDouble(((JSONArray) metricArray.get(metricArray.size()-1)).get(1).toString());
      }
      String metricName   = null;

      // Standard series name the metric through __name__; custom query results without it are
      // keyed by their custom monitoring id.
      if (metricObj.get("__name__") != null)
      {
        metricName = metricObj.get("__name__").toString();

        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "parseAndSetExporterMetrics", "", "", "Metric [" + metricName + "] of Vector [" + vectorName + "]");
      }
      else if (customMonitoringId != null)
      {
        metricName = customMonitoringId;

        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "parseAndSetExporterMetrics", "", "", "Custom metric name = " + metricName);
      }
           
      // The metric's graph configuration is looked up by metric name; a null result logs an error
      // and skips this element without changing the map.
      JSONObject metricJsonObject = metricInfoCache.processValue(metricName);
       
      if(metricJsonObject == null)
      {
        cmonLog.errorLog(className, "parseAndSetExporterMetrics", "", "", "metricJsonObject is null for Metric [" + metricName + "]");

        return;
      }
      
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "parseAndSetExporterMetrics", "", "", "Configured JSON Object [" + metricJsonObject + "] for Metric = " + metricName);

      //updtating graph
      int     divideBy      = -1;
      String  graphName     = null;
      String  mergeType     = null;
      double  multiplyBy    = 1;
      boolean cached_metric_json = false;
      if(metricJsonObject.get("cached_metric_json") != null) {
        cached_metric_json = Boolean.valueOf(metricJsonObject.get("cached_metric_json").toString());
      }
      boolean isMultiMetrics     = false;
      if(metricJsonObject.get("isMultiMetrics") != null) {
        isMultiMetrics  = Boolean.valueOf(metricJsonObject.get("isMultiMetrics").toString());
      }
      int     id                 = -1;
      int     counter            = 1;
      int     flag               = 1;
      
      // For multi-metric configurations with a state label, every graph is scaled, but only graphs
      // whose metric_key equals the state (ignoring case) get the value. Example: state "running",
      // sample 0.5, and a graph with metric_key "running" and multiply_by 100 gives 50. mergeType
      // stays null on this path.
      if (isMultiMetrics && (metricObj.get("state") != null))
      {
        //the graph whose metric_key matches the state gets the sample
        String state = metricObj.get("state").toString();
        //Now Get Each Counter and configured it
        JSONArray graphNames = (JSONArray) metricJsonObject.get("graph_names");

        for (Object graph_name : graphNames) 
        {
          JSONObject graphObject = (JSONObject) graph_name;
          id          = Integer.parseInt(graphObject.get("id").toString());
          graphName   = graphObject.get("graph_name").toString();
          String parameter = graphObject.get("metric_key").toString();
          double graphSample = sample;
            
          if (graphObject.get("multiply_by") != null)
          {
            // Factors are read with Integer.parseInt, so a fractional factor in the configuration
            // throws and the element is dropped.
            int graphMultiplyBy = Integer.parseInt(graphObject.get("multiply_by").toString());
            if (graphMultiplyBy > 1) graphSample = graphSample * graphMultiplyBy;
          }
            
          if (graphObject.get("divide_by") != null)
          {
            int graphDivideBy = Integer.parseInt(graphObject.get("divide_by").toString());
            if (graphDivideBy > 1) graphSample = graphSample / graphDivideBy;
          }
            
          if (state.equalsIgnoreCase(parameter))
            curModel.addGraphValue(jsonObject, id, graphName, graphSample, mergeType, cached_metric_json);
        }
      }
      else
      {
        // This path also runs for a multi-metric entry without a state label, so the top-level
        // configuration must then have "id" and "graph_name". Without them the element is dropped
        // when the exception is caught.
        id = Integer.parseInt(metricJsonObject.get("id").toString());
        graphName = metricJsonObject.get("graph_name").toString();
       
        if (metricJsonObject.get("multiply_by") != null) multiplyBy  = Integer.parseInt(metricJsonObject.get("multiply_by").toString());
        if (multiplyBy > 1) sample = sample * multiplyBy;

        if (metricJsonObject.get("divide_by") != null)   divideBy    = Integer.parseInt(metricJsonObject.get("divide_by").toString());
        // Multiplication comes before division. Example: sample 2500 with divide_by 1000 and no
        // multiply_by gives 2.5.
        if (divideBy > 1) sample = sample / divideBy;
        
        if (metricJsonObject.get("merge_type") != null)   
          mergeType    = metricJsonObject.get("merge_type").toString();
       
        //updating vector or custom monitor with metric to give complete graph values
        curModel.addGraphValue(jsonObject, id, graphName, sample, mergeType, cached_metric_json);
      }
        
      //add this server with sse to vector wise data structure map to process it in further data processing
      vectorWiseDataMap.put(vectorName, curModel);
    } 
    catch (Exception e) 
    {
      // Logging here keeps one bad element from stopping the caller's loop over the rest of the
      // result array.
      cmonLog.stackTraceLog(className, "parseAndSetExporterMetrics", "", "", "Exception", e);
    }
  }
}
