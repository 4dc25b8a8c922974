package com.dorrerio.monitoring.prometheus;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Two-step parser. parseAndSetVectorMetrics fills vectorDataMap keys with null placeholders, then
 * parseAndSetNodeMetrics replaces each matching placeholder with a PrometheusDataModel carrying
 * graph values.
 */
public class PrometheusKubeNodeParser implements PrometheusConstants{

    private static String className = "PrometheusKubeNodeParser";
    private ArrayList<PrometheusMetricConfiguration> metricConfigList = null;
    CmonLog cmonLog;

    public PrometheusKubeNodeParser(CmonLog cmonLog, ArrayList<PrometheusMetricConfiguration> metricConfigList){
        this.cmonLog = cmonLog;
        this.metricConfigList = metricConfigList;
    }
    
    /**
     * This method use to parse single metric json obj to build its vector name
     * @param singleJsonObj
     * @param vectorDataMap
     * @param proConfiguration
     * @param configFileParser
     * @return True or False
     */
    public boolean parseAndSetVectorMetrics(JSONObject singleJsonObj, HashMap<String, Model> vectorDataMap,PrometheusConfiguration proConfiguration, PrometheusConfigFileParser configFileParser)
    {
      try {
        JSONObject metricObjArr = null;
        String vectorName="";
        
        metricObjArr = (JSONObject) singleJsonObj.get("metric");  //get metric object and it's detail
        
        if(cmonLog.debugLevel>=2)
          cmonLog.debugLog(className, "parseAndSetVectorMetrics", "", "", "Json vector metric object = " + metricObjArr);       
        
        // values keeps the order of getProVectorPropList, so filters can check labels by position.
        String[] values = new String[configFileParser.getProVectorPropList().size()];  

        for(int i=0; i<configFileParser.getProVectorPropList().size(); i++)
        {
          String value=null;
          
          PrometheusVectorProp vecProp = null;
        
          vecProp = configFileParser.getProVectorPropList().get(i);
          
          // A non-string label makes the cast throw, and the catch turns that into false. A
          // missing or blank label takes the configured default; without a default the whole entry
          // yields no vector.
          if(metricObjArr.get(vecProp.getKey()) ==null || ((String)metricObjArr.get(vecProp.getKey())).trim().equals(""))
          {
            if(vecProp.getDefaultValue() == null || vecProp.getDefaultValue().equals(""))
            {
              cmonLog.errorLog(className, "parseAndSetVectorMetrics", "", "", "Unable to make Vector due to incomplete breadcrumb.");
              return false;
            }
            else
            {
              value = vecProp.getDefaultValue();
              if(cmonLog.debugLevel >= 3)
                cmonLog.debugLogAlways(className, "parseAndSetVectorMetrics", "", "", "Taking default_value ("+value+") of vector ("+vecProp.getKey()+")");
            }
          }
          else
            value = metricObjArr.get(vecProp.getKey()).toString();
          
          values[i]= value;
        
          // Example: labels "us", "z1", "node-a" with separator ">" give "us>z1>node-a".
          if(i==0)
            vectorName +=value;
          else
            vectorName +=proConfiguration.getVectorSeperator()+value;
        }
        
        // Under a positive filter, the first match keeps the vector. Under a negative filter, the
        // first non-match drops it, so the vector is kept only if every filter matches. A non-null
        // but empty filter list leaves applyServer false and drops every vector.
        if(proConfiguration.getFilterList() != null)
        {
          boolean applyServer = false;
          for(PrometheusFilterModel filterModel :proConfiguration.getFilterList())
          {
            if(filterModel.doFilter(proConfiguration.getFilterType(), values))
            {
              applyServer = true;
              if(proConfiguration.getFilterType() == PrometheusConfiguration.POSITIVE_FILTER)
                break;
            }
            else
            {
              if(proConfiguration.getFilterType() == PrometheusConfiguration.NEGATIVE_FILTER)
              {
                applyServer = false;
                break;
              }
            }
          }
          
          if(applyServer == false)
            return false;
        }
        
        
        
        if(cmonLog.debugLevel>=2)
          cmonLog.debugLogAlways(className, "parseAndSetVectorMetrics", "", "", "Vector Name : " + vectorName);

        // The null value marks the vector as known; data is attached later by
        // parseAndSetNodeMetrics.
        vectorDataMap.put(vectorName,null);   //just use to get vector not data
        
      } catch (Exception e) { cmonLog.stackTraceLog(className, "parseAndSetVectorMetrics", "", "","caught exception to set node vectors", e); return false;}
      return true;
    }

  /**
   * This method is used to parse json obj and set data in to the vectorDataMap, this map used to call addGraphValue by passing json single obj and graph id
   * @param singleJsonObj
   * @param vectorDataMap
   * @param prevVectorDataMap
   * @param proConfiguration
   * @param json_config_obj_global
   * @param configFileParser
   * @return True or False
   */
  public boolean parseAndSetNodeMetrics(JSONObject singleJsonObj, HashMap<String, Model> vectorDataMap, HashMap<String, Model> prevVectorDataMap, PrometheusConfiguration proConfiguration, JSONObject json_config_obj_global, PrometheusConfigFileParser configFileParser) {
    try {

      JSONObject metricObjArr = null;
      String vectName = "";

      metricObjArr = (JSONObject) singleJsonObj.get("metric");

      if(cmonLog.debugLevel>=2)
        cmonLog.debugLog(className, "parseAndSetNodeMetrics", "", "", "Json metric object = " + metricObjArr);

      // An entry without a "node" label throws here, and the catch skips the whole entry.
      String nodeName = metricObjArr.get("node").toString();

      cmonLog.debugLog(className, "parseAndSetNodeMetrics", "", "", "Kubernetes Node = " + nodeName);

      for (String key : vectorDataMap.keySet()) 
      {
        cmonLog.debugLog(className, "parseAndSetNodeMetrics", "", "", "Vector data map key = " + key);

        // Every key holding the node name as a whole property after the separator is updated, not
        // only the first one found.
        if(key.endsWith(proConfiguration.getVectorSeperator()+nodeName) || key.contains(proConfiguration.getVectorSeperator()+nodeName+proConfiguration.getVectorSeperator())) {

          vectName = key;
          if(cmonLog.debugLevel>=2)
            cmonLog.debugLogAlways(className, "parseAndSetNodeMetrics", "", "", "Used Vector Name : " + vectName);

          JSONArray meta_Array  = (JSONArray) json_config_obj_global.get("meta-data");

          double valueOfMetric=0;

          JSONArray values_arr = null;

          values_arr = (JSONArray) singleJsonObj.get("values");

          //check values object exist or not if exist then get last index obj and value of it
          // if not exist then get value obj and value of it
          if(values_arr != null){
            JSONArray each_value_arr = (JSONArray)values_arr.get(values_arr.size() - 1); //JSONArray
            valueOfMetric = Double.parseDouble(each_value_arr.get(1).toString());
          }else{
            //we are here because values is not exist so we can have value field with only one entry
            JSONArray each_value_arr = (JSONArray) singleJsonObj.get("value"); //JSONArray
            valueOfMetric = Double.parseDouble(each_value_arr.get(1).toString());
          }

          JSONObject singleJsonObj_meta=null;
          int globalId = -1;
          String graphName = null; // used to take name of graph
          double multiplyBy = 1;
          double divideBy = 1;
          boolean cachedJson = false;
          String mergeType = null;
          
          PrometheusDataModel prevNodeMetricData = null, currentNodeMetricData= null;

          // Passes the previous sample for the same key into the new model. It is null on the
          // first cycle or for a new vector.
          if(prevVectorDataMap!=null)
            prevNodeMetricData = (PrometheusDataModel)prevVectorDataMap.get(key);   //null when there is no previous sample

          // A null here is the placeholder from parseAndSetVectorMetrics, so a fresh model is
          // created. Otherwise the graphs already added this cycle are kept.
          if(vectorDataMap.get(key) == null)
            currentNodeMetricData = new PrometheusDataModel(key, prevNodeMetricData, proConfiguration, cmonLog,metricConfigList);
          else
            currentNodeMetricData = (PrometheusDataModel) vectorDataMap.get(key);

          // Boolean.valueOf gives true only for "true" in any letter case; any other text gives
          // false.
          if (json_config_obj_global.get("cached_metric_json") != null)
            cachedJson = Boolean.valueOf(json_config_obj_global.get("cached_metric_json").toString());

          // Only the first meta-data entry is used; an empty array throws and the method returns
          // false.
          singleJsonObj_meta = (JSONObject) meta_Array.get(0);

          if (singleJsonObj_meta != null)
          {
            globalId = Integer.parseInt(singleJsonObj_meta.get("id").toString());
            graphName = singleJsonObj_meta.get("graph_name").toString();
            
            if (singleJsonObj_meta.get("multiply_by") != null)
            {
              // Factors are parsed as integers and applied only when greater than 1, so 2048 with
              // divide_by 1024 gives 2.0. Values of 0, 1 or below leave the value unchanged, and a
              // non-integer factor such as "0.5" throws.
              int tmp = Integer.parseInt(singleJsonObj_meta.get("multiply_by").toString());
              if(tmp > 1)
                valueOfMetric = valueOfMetric * tmp;
            }

            if (singleJsonObj_meta.get("divide_by") != null)
            {
              int tmp = Integer.parseInt(singleJsonObj_meta.get("divide_by").toString());
              if(tmp > 1)
                valueOfMetric = valueOfMetric / tmp;
            }
           
            if (singleJsonObj_meta.get("merge_type") != null)
              mergeType = singleJsonObj_meta.get("merge_type").toString();  
          }
          else
          {
            cmonLog.errorLog(className, "parseAndSetNodeMetrics", "", "", "singleJsonObj is null.");
          }

          currentNodeMetricData.addGraphValue(singleJsonObj, globalId, graphName, valueOfMetric, mergeType, cachedJson);
          vectorDataMap.put(key,currentNodeMetricData);
        }
      }
    } catch (Exception e) { cmonLog.stackTraceLog(className, "parseAndSetNodeMetrics", "", "","caught exception to set node data", e); return false;}

    return true;
  }
}
