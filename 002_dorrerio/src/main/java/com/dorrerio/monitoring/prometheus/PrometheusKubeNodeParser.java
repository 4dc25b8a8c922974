/*
 * Turns Prometheus query results into per-vector models for Kubernetes nodes.
 * parseAndSetVectorMetrics builds one vector name per result from the configured vector
 * properties, applies the configured filter and registers the name with a null model.
 * parseAndSetNodeMetrics matches each metric result to the registered names by its node label,
 * scales the sample and adds it to a PrometheusDataModel, creating that model on first use from
 * the previous cycle's model of the same name. Vector results must be parsed before node results,
 * since values reach only names already in the map. Both methods log exceptions and return false
 * instead of throwing.
 */
package com.dorrerio.monitoring.prometheus;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PrometheusKubeNodeParser implements PrometheusConstants
{
  private static String className = "PrometheusKubeNodeParser";
  
  /**
   * Handed to every PrometheusDataModel this parser creates.
   */
  private ArrayList<PrometheusMetricConfiguration> metricConfigList = null;
  CmonLog cmonLog = null;
  
  public PrometheusKubeNodeParser(CmonLog cmonLog, ArrayList<PrometheusMetricConfiguration> metricConfigList)
  {
    this.cmonLog = cmonLog;
    this.metricConfigList = metricConfigList;
    
  }
  
  /**
   * Returns true when the vector is kept and registered; false when a property has neither label
   * nor default, the filter rejects it, or an exception occurs.
   */
  public boolean parseAndSetVectorMetrics(JSONObject resultObj, HashMap<String, Model> vectorDataMap, PrometheusConfiguration proConfiguration, PrometheusConfigFileParser configFileParser)
  {
   
    try
    {
      String vectorName = "";
      //Getting metric Object
      JSONObject metricObj = (JSONObject)resultObj.get("metric");
      
      if(cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "parseAndSetVectorMetrics", "", "", "Json vector metric object = " + metricObj);
      
      //Getting all vector Names and Properties
      String []vectorProperties = new String [configFileParser.getProVectorPropList().size()];
      // Each configured property adds one value in list order; e.g. properties region and node
      // with labels "us" and "n1" give "us" + separator + "n1". The label is used when present and
      // not blank, else the property's non-empty default, else the whole vector is abandoned.
      for(int vectorCount = 0; vectorCount < configFileParser.getProVectorPropList().size(); vectorCount++)
     {
       String value = null;
        PrometheusVectorProp vObj = (PrometheusVectorProp)configFileParser.getProVectorPropList().get(vectorCount);
          
        // The label is cast to String before trimming, so a non-string label throws and the catch
        // turns it into a false return.
        if(metricObj.get(vObj.getKey()) != null && !((String)metricObj.get(vObj.getKey())).trim().equals(""))      
          value = metricObj.get(vObj.getKey()).toString();
        else if((vObj.getDefaultValue() != null) && (!vObj.getDefaultValue().equals("")))
        { 
          value = vObj.getDefaultValue();
          if(cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "parseAndSetVectorMetrics", "", "", "Taking default_value (" + value +") of vector (" + vObj.getKey() + ")");
        }
        else
        {
          cmonLog.errorLog(className, "parseAndSetVectorMetrics", "", "", "Unable to make Vector due to incomplete breadcrumb.");
          return false;
        }
       
        // vectorProperties keeps the raw values in the same order for the filter check below.
        vectorProperties[vectorCount] = value;
       
        if(vectorCount == 0)
          vectorName = vectorName + value;
        else
          vectorName = vectorName + proConfiguration.getVectorSeperator() + value;

      }
      
      // Apply filter on vector
     
      if(proConfiguration.getFilterList() != null)
      {
        // Positive type: the first filter that matches keeps the vector, and if none match it is
        // dropped. Negative type: every filter must match, and the first that does not drops the
        // vector. A non-null but empty list leaves doFilter false, so every vector is dropped.
        boolean doFilter = false;
        for(PrometheusFilterModel fObj : proConfiguration.getFilterList())
        {
          if(fObj.doFilter(proConfiguration.getFilterType(), vectorProperties))
          {
            doFilter = true;
            if(proConfiguration.getFilterType() == proConfiguration.POSITIVE_FILTER) break;
          } 
          else
          {  
            if(proConfiguration.getFilterType() == proConfiguration.NEGATIVE_FILTER) 
            {
                doFilter = false;
                break;
            }
         }
        }
        if(!doFilter) return false;
      }
      
      if(cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "parseAndSetVectorMetrics", "", "", "Vector Name : " + vectorName);
      // Registered with a null model that node parsing later replaces; results producing the same
      // name collapse into one key.
      vectorDataMap.put(vectorName, null);
      
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseAndSetVectorMetrics", "", "", "caught exception to set node vectors", e);
      return false;
    }
    
    return true;
  }  
  
  /**
   * Adds this result's value to every vector whose name contains separator + node as a whole
   * property. The node can therefore never be the first vector property.
   */
  public boolean parseAndSetNodeMetrics(JSONObject resultObj, HashMap<String, Model> vectorDataMap, HashMap<String, Model> prevVectorDataMap, PrometheusConfiguration proConfiguration, JSONObject configObj, PrometheusConfigFileParser configFileParser)
  {
   
    // Returns false if the result lacks a node label or any step throws; a node that matches no
    // vector adds nothing and still returns true.
    try
    {
      String vectorName = "";
      //Getting metric Object
      JSONObject metricObj = (JSONObject)resultObj.get("metric");
      
      if(cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "parseAndSetNodeMetrics", "", "", "Json metric object = " + metricObj);
      
      //Getting node name
      String node = metricObj.get("node").toString();
      
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseAndSetNodeMetrics", "", "", "Kubernetes Node = " + node );
      
      
      for(String vectorNameObj: vectorDataMap.keySet())
      {
        if(cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "parseAndSetNodeMetrics", "", "", "Vector data map key = " + vectorNameObj);
        
        // Matching is on whole separator-bounded properties: with separator ">" the name "us>n1>x"
        // matches node "n1" but not "n". The same sample is added to every matching vector.
        if(vectorNameObj.endsWith(proConfiguration.getVectorSeperator() + node) || vectorNameObj.contains(proConfiguration.getVectorSeperator() + node + proConfiguration.getVectorSeperator()))
        {
          vectorName=vectorNameObj;
          
          if(cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "parseAndSetNodeMetrics", "", "", "Used Vector Name : " + vectorName);
          
          JSONArray meta = (JSONArray)configObj.get("meta-data");
          JSONObject singleJsonObj = null;        
          double value = 0.0, actualValue = 0.0;
          JSONArray valuesJArr = null;
          valuesJArr = (JSONArray)resultObj.get("values");
          
          // Without a values array take the single value, otherwise the latest one
          if(valuesJArr == null)
            value = Double.parseDouble(((JSONArray)resultObj.get("value")).get(1).toString());
          else
          {
              // Each pair is [timestamp, value], so index 1 is the sample, parsed from its text
              // form.
              value = Double.parseDouble(((JSONArray)(valuesJArr.get(valuesJArr.size()-1))).get(1).toString());
          }
          
          
          
          PrometheusDataModel promDataModel = null; 
          
          PrometheusDataModel prevPromDataModel = null;
          // prevVectorDataMap is null on the first cycle, so new models then start with no
          // previous model.
          if(prevVectorDataMap != null )
          {
            prevPromDataModel = (PrometheusDataModel)prevVectorDataMap.get(vectorName);
          }
          // A null value means the key was only registered by vector parsing; a second metric for
          // the same vector reuses the model the first one created.
          if(vectorDataMap.get(vectorName) == null)
          {
            promDataModel = new PrometheusDataModel(vectorName, prevPromDataModel, proConfiguration, cmonLog, metricConfigList);
          }  
          else
          {
            promDataModel = (PrometheusDataModel)vectorDataMap.get(vectorName);
          }
          
          int graphId = -1;
          String graphName = null; 
          
          int divideBy = 1;
          int multiplyBy = 1;    
          boolean cachedMetricJson = false;
          
          // Taken from the response's config; when absent it stays false.
          if(configObj.get("cached_metric_json") != null)
          {
        	  cachedMetricJson = Boolean.valueOf(configObj.get("cached_metric_json").toString());
          }
          
          // Only the first meta-data entry is consulted for graph id, name and scaling.
          singleJsonObj = (JSONObject) meta.get(0);
          String mergeType = null;
          if(singleJsonObj != null)
          {
            graphId = Integer.parseInt(singleJsonObj.get("id").toString());
            graphName = singleJsonObj.get("graph_name").toString();

            // Each factor is an integer applied only when above 1, so 0 or 1 is ignored;
            // multiplying happens before dividing. Example: 2048 with divide_by 1024 gives 2.0,
            // and adding multiply_by 8 gives 16.0.
            if((singleJsonObj.get("multiply_by")!= null) && ((multiplyBy = Integer.parseInt(singleJsonObj.get("multiply_by").toString())) > 1))
          	{
          		value = value * multiplyBy;	
          	}
          	if((singleJsonObj.get("divide_by")!= null) && ((divideBy = Integer.parseInt(singleJsonObj.get("divide_by").toString())) > 1))
          	{
          		value = value/divideBy;
          	}
            if((singleJsonObj.get("merge_type")!= null) )
          	{
          		mergeType= singleJsonObj.get("merge_type").toString();
          	}	
          }
          else
          {
            cmonLog.errorLog(className, "parseAndSetNodeMetrics", "", "", "singleJsonObj is null.");
          }
          
          // When the meta entry is null, graphId stays -1 and graphName stays null.
          promDataModel.addGraphValue(resultObj, graphId, graphName, value, mergeType, cachedMetricJson);
          // Putting to a key already present replaces only its value, which leaves the key set
          // being iterated unchanged.
          vectorDataMap.put(vectorName, promDataModel);

         
          
        }
        
      }
      
      
      
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseAndSetNodeMetrics", "", "", "caught exception to set node data", e);
      return false;
    }
    
    return true;
  } 
}
