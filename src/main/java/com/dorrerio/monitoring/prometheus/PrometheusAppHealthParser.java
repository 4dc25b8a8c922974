package com.dorrerio.monitoring.prometheus;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Turns a targets response (data.activeTargets) into one model per vector, storing a health value
 * of 1.0 for "up" and 0.0 for "down" in every configured graph.
 */
public class PrometheusAppHealthParser implements PrometheusConstants
{
  private static String className = "PrometheusAppHealthParser";
  CmonLog cmonLog;
  private ArrayList<PrometheusMetricConfiguration> metricConfigList = null;

  public PrometheusAppHealthParser(CmonLog cmonLog, ArrayList<PrometheusMetricConfiguration> metricConfigList)
  {
    this.cmonLog = cmonLog;
    this.metricConfigList = metricConfigList;
  }

  //This method will parse the response and generate name and value of vector and set the metrics
  public boolean parseAndSetApplicationHealthMetrics(JSONObject responseJSON, HashMap<String, Model> vectorDataMap, HashMap<String, Model> prevDataBaseMap, PrometheusConfiguration configuration, PrometheusConfigFileParser configFileParser)
  {
    JSONObject vectorJSON = null;
    try
    {
      // A null or empty response adds nothing to the map and reports failure to the caller.
      if(responseJSON == null || responseJSON.isEmpty())
      {
        cmonLog.errorLog(className, "parseAndSetApplicationHealthMetrics", "", "", "Error in converting response in json hence excluding this response");
        return false;
      }
      //Getting 'status' key from response json, so that we can decide that this response is success or not
      String status = responseJSON.get("status").toString();

      //if response status is not 'success' then ignoring current response...
      //Proper response will come only when status is 'success' in response
      if(status == null || (status.equalsIgnoreCase("success") == false))
      {
        cmonLog.errorLog(className, "parseAndSetApplicationHealthMetrics", "", "", "Status is not success. URL have not proper response.");
        return false;
      }
      //If status is success then getting 'data' JSONObject from the response
      JSONObject dataJSON = (JSONObject)responseJSON.get("data");
      JSONObject configJSONObject = (JSONObject)responseJSON.get("config");
      JSONArray activeTargetsJSONArr = (JSONArray)dataJSON.get("activeTargets");

      PrometheusDataModel prevDataModelForVector = null;

      Iterator vectorArrIterator = activeTargetsJSONArr.iterator();
      String vectorName = "";
      while(vectorArrIterator.hasNext())
      {
        // Reset here so the per-vector catch below logs only the target that failed.
        vectorJSON = null;
        try
        {
          boolean doForeachVectorIteration = true;
          vectorName = "";
          vectorJSON = (JSONObject)vectorArrIterator.next();
          JSONObject vectorLabelJSON = (JSONObject)vectorJSON.get("labels");

          // One part per vector property, in the same order, so the filters can compare position
          // by position.
          String vectorStringParts[] = new String[configFileParser.getProVectorPropList().size()];
          for(int proVectorPropIterator = 0; proVectorPropIterator < configFileParser.getProVectorPropList().size(); proVectorPropIterator++)
          {
            Object vectorValue = null;
            PrometheusVectorProp currProVectorProp = configFileParser.getProVectorPropList().get(proVectorPropIterator);
            // A missing or blank label drops the whole target, not just that part of the name.
            if (vectorLabelJSON.get(currProVectorProp.getKey()) == null || vectorLabelJSON.get(currProVectorProp.getKey()).toString().trim().equals("")) 
            {
              doForeachVectorIteration = false;
              cmonLog.errorLog(className, "parseAndSetApplicationHealthMetrics", "", "", "Unable to make Vector due to incomplete breadcrumb.");
              break;
            }
            // Colons become underscores, e.g. "host:9090" becomes "host_9090".
            String metricLabelKey = vectorLabelJSON.get(currProVectorProp.getKey()).toString().replace(':', '_');
            vectorStringParts[proVectorPropIterator] = metricLabelKey;
            if(proVectorPropIterator == 0) 
            {
              vectorName = vectorName + metricLabelKey;
            } 
            else 
            {
              // With parts "web" and "host_9090" and separator ">", the name becomes
              // "web>host_9090".
              vectorName = vectorName + configuration.getVectorSeperator() + metricLabelKey;
            }            
          }
          if (doForeachVectorIteration == false)
          {
            if (cmonLog.debugLevel >= cmonLog.DEBUG)cmonLog.debugLog(className, "parseAndSetApplicationHealthMetrics", "", "", "Either Instance or Job is null or blank, So ignoring vector = " + vectorLabelJSON);
            continue;
          }
          //for Applaying filters to remove vector
          if(configuration.getFilterList() != null)
          {
            // A positive filter keeps the vector when any filter matches. A negative filter keeps
            // it only when every filter returns true. A non-null but empty list drops every
            // vector.
            boolean isFilterApplied = false;
            for(PrometheusFilterModel filterModel : configuration.getFilterList()) 
            {
              if (filterModel.doFilter(configuration.getFilterType(), vectorStringParts)) 
              {
                isFilterApplied = true;
                if (configuration.getFilterType() == PrometheusConfiguration.POSITIVE_FILTER) break;
              } 
              else if (configuration.getFilterType() == PrometheusConfiguration.NEGATIVE_FILTER) 
              {
                isFilterApplied = false;
                break;
              }
            }
            if(!isFilterApplied) 
            {
              continue;
            }
          }
          if (cmonLog.debugLevel >= cmonLog.DEBUG)cmonLog.debugLog(className, "parseAndSetApplicationHealthMetrics", "", "", "Vector Name : " + vectorName);
          JSONArray valueJSONArr = null;

          prevDataModelForVector = null;
          if(prevDataBaseMap != null)
          {
            prevDataModelForVector = (PrometheusDataModel)prevDataBaseMap.get(vectorName);
          }
          //This dataModelForVector is model for vector... this holds all the metrices for vector
          PrometheusDataModel dataModelForVector = null;

          //Check if model was present for current vector... if yes take that model else make new
          if(vectorDataMap.get(vectorName) == null)
          {
            dataModelForVector = new PrometheusDataModel(vectorName, prevDataModelForVector, configuration, cmonLog, metricConfigList);
          }
          else
          {
            dataModelForVector = (PrometheusDataModel)vectorDataMap.get(vectorName);
          }

          // Any health text other than "up" or "down" is stored as 0.0.
          double metricValue = 0.0;

          String healthStatus = vectorJSON.get("health").toString();

          if(healthStatus.equalsIgnoreCase("down"))
            metricValue = 0.0;
          else if(healthStatus.equalsIgnoreCase("up"))
            metricValue = 1.0;

          if (cmonLog.debugLevel >= cmonLog.DEBUG)cmonLog.debugLog(className, "parseAndSetApplicationHealthMetrics", "", "", "Health Status (" + healthStatus + ") of Vector = " + vectorName);

          Iterator<PrometheusMetricConfiguration> metricConfigListIterator = configFileParser.getMetricConfigList().iterator();
          //Iterating Metric Configuration List where all the metrices configured in Configuration file of a metric url 
          while(metricConfigListIterator.hasNext())    
          {
            PrometheusMetricConfiguration metricConfiguration = metricConfigListIterator.next();
            Iterator<PrometheusMetricGraph> graphConfigIterator = metricConfiguration.getMetricGraphConfigList().iterator();       
            //Iterating Graph List where in current metric configuration we have multiple configuration of graph which
            //covert current metric model to different graphs values... it will parse and get metric value...
            while(graphConfigIterator.hasNext())
            {
              PrometheusMetricGraph graphConfig = graphConfigIterator.next();       

              String graphName = graphConfig.getGraphName();
              int graphId = graphConfig.getId();

              //To parse the value from metric value (means parsed value from metric JSON which is common for all the vector of a metric url) and
              //to add this value only in model of current Vector 
              boolean cachedJSON = false;

              if(configJSONObject.get("cached_metric_json") != null)
                cachedJSON = Boolean.valueOf(configJSONObject.get("cached_metric_json").toString());
              // Every graph of every metric configuration receives the same health value for this
              // vector.
              dataModelForVector.addGraphValue(vectorJSON, graphId, graphName, metricValue, null, cachedJSON);
            }
          }

          // The map is updated only after all graphs are added. If an exception occurs first, a
          // newly created model is not stored.
          vectorDataMap.put(vectorName, dataModelForVector);
        }
        catch(Exception exception)
        {
          // A bad target is logged and skipped, and the remaining targets are still processed.
          cmonLog.stackTraceLog(className, "parseAndSetApplicationHealthMetrics", "", "", "Exception Occured for specific vector = " + vectorJSON, exception);
        }
      }
      // Returns true even when every target was skipped.
      return true;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseAndSetApplicationHealthMetrics", "", "", "Main Exception", e);
      return false;
    }
  }
}
