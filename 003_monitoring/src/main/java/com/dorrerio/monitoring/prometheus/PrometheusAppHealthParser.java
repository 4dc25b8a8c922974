/*
 * Reads one Prometheus active-targets response and records each target's health as a graph value
 * on a per-target data model. A target's vector name comes from its labels, using the vector keys
 * from PrometheusConfigFileParser in their configured order. The configured filters then decide
 * whether the target is kept. Models go into the caller's current map. A model from the previous
 * map is handed to each new model, and a model already in the current map is reused, so several
 * responses can add to the same vector.
 */
package com.dorrerio.monitoring.prometheus;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PrometheusAppHealthParser implements PrometheusConstants
{
  private static String className = "PrometheusAppHealthParser";
  private ArrayList<PrometheusMetricConfiguration> metricConfigList = null;
  CmonLog cmonLog;
  
  /**
   * metricConfigList is not read by the parser itself; it is passed to every PrometheusDataModel
   * the parser creates.
   */
  public PrometheusAppHealthParser(CmonLog cmonLog, ArrayList<PrometheusMetricConfiguration> metricConfigList) 
  {
    this.cmonLog = cmonLog;
    this.metricConfigList = metricConfigList;
  }
  
  //[health=up, instance=127.0.0.1:9100, __address__=127.0.0.1:9100, job=node_exporter, __scheme__=http, __metrics_path__=/metrics]
  public boolean parseAndSetApplicationHealthMetrics(JSONObject jsonObject, HashMap<String, Model> curVectorDataMap, HashMap<String, Model> prvVectorDataMap, PrometheusConfiguration config, PrometheusConfigFileParser fileParser)
  {
    // Returns false only when the whole response is rejected (empty, non-success status, or an
    // exception outside the per-target loop); targets that fail individually are logged and
    // skipped, and the method still returns true.
    String vectorName;
    boolean isValidVector;
    String []keyValues;
    try
    {                                                                          
      // PrometheusAppHealthReader already drops empty responses, but this check keeps the method
      // usable on its own.
      if(jsonObject == null || jsonObject.isEmpty())
      {
        cmonLog.errorLog(className, "parseAndSetApplicationHealthMetrics", "", "", "Error in converting response in json hence excluding this response");
        return false;
      }
      
      String status = jsonObject.get("status").toString();
      if(status == null || !status.equalsIgnoreCase("success"))
      {
        cmonLog.errorLog(className, "parseAndSetApplicationHealthMetrics", "", "", "Status is not success. URL have not proper response.");
        return false;
      }
      
      // The response must carry data.activeTargets as an array; the optional top-level config
      // object is read later for the cache flag.
      JSONObject metricsObj = (JSONObject)jsonObject.get("data");
      JSONObject  configObj = (JSONObject)jsonObject.get("config");
      JSONArray healthArray = (JSONArray)metricsObj.get("activeTargets");
      
      PrometheusVectorProp proVectorProp;
      
      Iterator healthIt = healthArray.iterator();
      JSONObject healObj  = null;
      
      while (healthIt.hasNext())
      { 
       // Each target has its own try block, so an exception on one target is logged with that
       // target's JSON and the loop moves on to the next one.
       try 
        {
          healObj = null;
          vectorName = "";  
          isValidVector = true;
          
          healObj = (JSONObject)healthIt.next();
          JSONObject labelObject = (JSONObject)healObj.get("labels");
           
          // Slot i holds the label value for the i-th configured vector key; the filters receive
          // this array in the same order.
          keyValues = new String[fileParser.getProVectorPropList().size()]; //Array for getting values of keys
           
          for(int i =0; i<fileParser.getProVectorPropList().size(); i++ )
          {
            String labelKey = null;
            proVectorProp = fileParser.getProVectorPropList().get(i); 
            
            // A missing or blank label for any configured key rejects the whole target, because a
            // vector name with a gap in it could not be matched to other vectors.
            if(labelObject.get(proVectorProp.getKey()) == null || labelObject.get(proVectorProp.getKey()).toString().trim().equals(""))
            {
              cmonLog.errorLog(className, "parseAndSetApplicationHealthMetrics", "", "", "Unable to make Vector due to incomplete breadcrumb.");
              isValidVector = false;
              break;
            }
            
            labelKey = labelObject.get(proVectorProp.getKey()).toString().replace(':', '_');
            keyValues[i] = labelKey;
            
            if( i == 0)
              vectorName = vectorName + labelKey;
            else 
              vectorName = vectorName + config.getVectorSeperator() + labelKey;   ///Vector Will be like  -->> "GC : 127.0.0.1 Port"
                
          }
          
          if(!isValidVector)
          {
            cmonLog.debugLog(className, "parseAndSetApplicationHealthMetrics", "", "", "Either Instance or Job is null or blank, So ignoring vector = " + labelObject);
            continue;
          }
          
          // With a positive filter type, the target is kept as soon as one filter's doFilter
          // returns true. With a negative filter type, the first false drops the target, so it is
          // kept only if every filter returns true. A non-null but empty filter list leaves
          // isFilter false, and the target is skipped.
          if(config.getFilterList() != null) 
          { 
            boolean isFilter = false;
            for(PrometheusFilterModel filter : config.getFilterList())
            {
              if(filter.doFilter(config.getFilterType(), keyValues)) {
                isFilter = true;
                if(config.getFilterType() == PrometheusConfiguration.POSITIVE_FILTER)
                  break;
              } else {
                if(config.getFilterType() == PrometheusConfiguration.NEGATIVE_FILTER) {
                  isFilter = false;
                  break;
                }
              }
            }       
            if(!isFilter) {
              continue;
            }
            
          }
          if(cmonLog.debugLevel >= 2)
            cmonLog.debugLogAlways(className, "parseAndSetApplicationHealthMetrics", "", "", "Vector Name : " + vectorName);   //Vector Name
          
          PrometheusDataModel prometheusDataModel = null; 
          PrometheusDataModel perdiousPrometheusDataModel = null;
          
          // The previous cycle's model for the same vector name, if there is one, is handed to a
          // new model, which can then compare against earlier values.
          if(prvVectorDataMap != null)
            perdiousPrometheusDataModel = (PrometheusDataModel)prvVectorDataMap.get(vectorName);
          
          // An existing model for the same vector name can come from an earlier response in this
          // cycle or from an earlier target in this response; reusing it makes both add their
          // values to one model.
          if(curVectorDataMap.get(vectorName) == null)// for create new Vector
            prometheusDataModel = new PrometheusDataModel(vectorName, perdiousPrometheusDataModel, config, cmonLog, metricConfigList);
          else
            prometheusDataModel = (PrometheusDataModel)curVectorDataMap.get(vectorName); // getting existing Vector Model
        
          // "up" maps to 1 and "down" to 0; any other status also stays 0.
          double healthValue = 0;
          String healthStatus = healObj.get("health").toString();
          if(healthStatus.equalsIgnoreCase("down"))
            healthValue = 0;
          else if(healthStatus.equalsIgnoreCase("up"))
            healthValue = 1 ;
            
          cmonLog.debugLog(className, "parseAndSetApplicationHealthMetrics", "", "", "Health Status (" + healthStatus + ") of Vector = " + vectorName);
          
          PrometheusMetricConfiguration metricConfig; 
          
          Iterator metricIterator = fileParser.getMetricConfigList().iterator();
          while(metricIterator.hasNext())
          {
            metricConfig = (PrometheusMetricConfiguration)metricIterator.next();
     
            Iterator grIt = metricConfig.getMetricGraphConfigList().iterator();
            while(grIt.hasNext())
            {
              PrometheusMetricGraph graph = (PrometheusMetricGraph)grIt.next();
              String graphName = graph.getGraphName();
              int graphId = graph.getId();
              boolean isCache = false;
             
              // The cache flag comes from the response's own config object, not from the metric
              // configuration, and defaults to false when that key is absent.
              if(configObj.get("cached_metric_json") != null) 
                isCache = Boolean.valueOf(configObj.get("cached_metric_json").toString());
              
              // Every graph of every configured metric receives the same health value for this
              // target.
              prometheusDataModel.addGraphValue(healObj, graphId, graphName, healthValue, null, isCache);
            }
          }
          
          curVectorDataMap.put(vectorName, prometheusDataModel); //Put the Vectors in HashMap
          
        }catch (Exception e) {
        cmonLog.stackTraceLog(className, "parseAndSetApplicationHealthMetrics", "", "", "Exception Occured for specific vector = " + healObj, e);
      }
   }
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseAndSetApplicationHealthMetrics", "", "", "Main Exception", e);
      return false;
    }
  }
}
