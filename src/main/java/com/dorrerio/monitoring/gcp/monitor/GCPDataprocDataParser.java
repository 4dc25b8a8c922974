/*
 * Turns one monitoring response object into graph values and stores them per vector name in the
 * caller's map. The map entry is created the first time a name is seen, and later calls add to it.
 * For dataproc_hdfs_yarn the object carries projectId, clusterName and nested
 * hdfsMetrics/yarnMetrics maps, and each configured graph is filled by looking up its name. Every
 * other type is read as a time series: a per-type branch builds the vector name from resource and
 * metric labels, then each point's value is scaled by the graph config and added under that
 * config's graph id. Callers learn that an object was rejected or failed only through the false
 * return.
 */
package com.dorrerio.monitoring.gcp.monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * - This class parses the google cloud monitoring json object for given stats type
 * - Populates metrics name and values into data model object
 */
public class GCPDataprocDataParser
{
  /**
   * Tag passed as the first argument of every log call.
   */
  public final String className = "GCPDataprocDataParser";
  CmonLog cmonLog = null;
  /**
   * Replaced by the constructor argument. It joins the label parts of the vector names, apart from
   * the fixed "_" joins in the compute engine and dataflow branches.
   */
  String strVectorSeparator = "_"; //delimitter for project level metrics
  String prevVecname = null;

  /**
   * Written from graphConfig "id" on every time-series call before any point is added. The
   * HDFS/YARN branch does not use it and takes ids from the graph list instead.
   */
  int graphId = -1;
  /**
   * Reset to 1 on each call and set from the graph config only when it carries the key.
   */
  int multiplyBY = 1;
  /**
   * Follows the same reset rule as multiplyBY, but it applies only when multiplyBY is 1 or less,
   * so a config with both keys above 1 is multiplied and not divided.
   */
  int divideBy = 1;
  
  /**
   * The logger must not be null: the first log call in parseAndSetMetricsStats runs before its try
   * block, so a null logger throws out of the method instead of producing false.
   */
  public GCPDataprocDataParser(CmonLog logger, String strVectorSeparator) 
  {
    this.cmonLog = logger;
    this.strVectorSeparator = strVectorSeparator;
  }

  /*
   * Builds the vector name for the given stats type from the json object and
   * adds the metric values to the data model stored against that vector name.
   * Returns false if the object cannot be parsed.
   */
  public boolean parseAndSetMetricsStats(JSONObject jsonObject, HashMap<String, GCPModel> vectorDataMap, String statsType, ArrayList<MetricsConfigProp> metricsConfigs, JSONObject graphConfig)
  {
    cmonLog.debugLogAlways(className , "parseAndSetMetricsStats", "", "", "State type = " + statsType +", Json Object = " + jsonObject);
    DataModel model = null;
    String vectorName = "";
    try
    {

      if(jsonObject == null)
      {
       cmonLog.debugLogAlways(className , "parseAndSetMetricsStats", "", "", "cluster Json Object  is = " + jsonObject);
       cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", "cluster Json Object  is = " + jsonObject);
       return false;
      }
      
      //Extracting values from response of hdfs_yarn
      if (statsType.equalsIgnoreCase(GCPModel.DATAPROC_HDFS_YARN_STATS))
      {
        // Returns false when either key is missing.
        if(jsonObject.get("clusterName") == null || jsonObject.get("projectId") == null )
        {
          cmonLog.debugLogAlways(className , "parseAndSetMetricsStats", "", "", " clusterName or projectId is null");
          cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", "clusterName or projectId is null");
          return false;
        }
        // Values are joined through their string form; for example projectId p1 and clusterName c1
        // with separator _ give p1_c1.
        vectorName = jsonObject.get("projectId")+ strVectorSeparator + jsonObject.get("clusterName");
        if(vectorName.equalsIgnoreCase(""))
        {
          cmonLog.debugLog(className , "parseAndSetMetricsStats", "", "", " vector name  Not discovered for Json object = " + jsonObject + " for stats type = " + statsType + ". Ignoring it");
          return false;
        }

        cmonLog.debugLog(className , "parseAndSetMetricsStats", "", "", "state type = " + statsType + " ,Vector Name = " + vectorName + " ,Json object = "+jsonObject);
        model = null;

        // An existing entry is reused, so repeated objects for the same vector add their values to
        // one model instead of replacing it.
        if(vectorDataMap.get(vectorName) == null) 
        {
          model = new DataModel(metricsConfigs);
        }  
        else
        {
          model = (DataModel)vectorDataMap.get(vectorName);
        }
        
        // A missing metrics key makes the next access throw, which the catch turns into false.
        JSONObject metricsJsonObj = (JSONObject)jsonObject.get("metrics");
        // This is only logged and does not return; the graphs are then looked up in yarnMetrics.
        if(metricsJsonObj.get("hdfsMetrics") == null)
        {
          cmonLog.debugLogAlways(className , "parseAndSetMetricsStats", "", "", "HDFS metrics are not present .");
          cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", "HDFS metrics are not present .");
        }
        JSONObject jsonObj1 = (JSONObject)metricsJsonObj.get("hdfsMetrics");
        JSONObject jsonObj2 = (JSONObject)metricsJsonObj.get("yarnMetrics");
        // Graph names come only from the first config's list, so an empty metricsConfigs throws
        // and ends in false. A graph found in neither map still gets a value.
        for(ComponentGraph graph : metricsConfigs.get(0).getAllGraphMetaDataList() ) {
          String label_value1 = null;
           
          // hdfsMetrics wins when a name appears in both maps. For example, a graph present only
          // in yarnMetrics with 12 records 12.0, and one found in neither records -1.0.
          if(jsonObj1 != null && jsonObj1.get(graph.getGraphName()) != null)
           label_value1 = jsonObj1.get(graph.getGraphName()).toString();
          else if(jsonObj2 != null && jsonObj2.get(graph.getGraphName()) != null)
           label_value1 = jsonObj2.get(graph.getGraphName()).toString();
          else
           label_value1 = "-1";
          cmonLog.debugLog(className , "parseAndSetMetricsStats", "", "","Metric Key = " + graph.getGraphName() + ", Value = " + label_value1 + ", stats type = " + statsType);
          // A non-numeric value throws NumberFormatException, and the call returns false after the
          // earlier graphs have already been added to the model.
          model.addGraphValue(graph.getId(), Double.parseDouble(label_value1));     
         }//for
 
        // Putting the model back is what stores a newly created one; for an existing entry it
        // reassigns the same object.
        vectorDataMap.put(vectorName, model);
        cmonLog.debugLog(className, "", "", "", "VectorData Map = " + vectorDataMap);
        
        return true;
      }
      
      // Extracting values from the time series jsonObject of the other stats types
      JSONObject resouceJsonObj = (JSONObject)((JSONObject)jsonObject.get("resource")).get("labels");
      JSONObject metricJsonObj = (JSONObject)jsonObject.get("metric");
      JSONObject metricLabelsJsonObj = (JSONObject)metricJsonObj.get("labels");
            
      // project_id is required for every time-series type and is the first part of each vector
      // name.
      if(!resouceJsonObj.containsKey("project_id"))
      {
        cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " project_id is null in resource object = " + resouceJsonObj + ", statsType = " + statsType);
        cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", "project_id is null in resource object = " + resouceJsonObj + ", statsType = " + statsType);
        return false;
      }
      
      // Each branch checks its own required labels and returns false on the first one missing. A
      // type that matches no branch leaves the name empty and is rejected at the empty-name check.
      if(statsType.equalsIgnoreCase(GCPModel.DATAPROC_HDFS_YARN_CUSTOM_STATS))
      {
        if(!resouceJsonObj.containsKey("zone"))
        {
          cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " Zone is null in  resource object = " + resouceJsonObj + ", statsType = " + statsType);
          cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "Zone is null in  resource object = " + resouceJsonObj + ", statsType = " + statsType);
          return false;
        }
        if(!metricLabelsJsonObj.containsKey("cluster_id"))
        {
          cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " cluster_id is null in  metric object = " + resouceJsonObj + ", statsType = " + statsType);
          cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "cluster_id is null in  metric object = " + resouceJsonObj + ",statsType = " + statsType);
          return false;
        }
        if(!metricLabelsJsonObj.containsKey("instance_name"))
        {
          cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " cluster_id is null in  metric object = " + metricJsonObj + ", statsType = " + statsType);
          cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "cluster_id is null in  metric object = " + metricJsonObj + ", statsType = " + statsType);
          return false;
        }
        // Example with separator _: project p, zone z, cluster_id c and instance_name i give
        // p_z_c_i.
        vectorName = resouceJsonObj.get("project_id") + strVectorSeparator + resouceJsonObj.get("zone") + strVectorSeparator + metricLabelsJsonObj.get("cluster_id") +  strVectorSeparator + metricLabelsJsonObj.get("instance_name");
      }
      else if(statsType.equalsIgnoreCase(GCPModel.DATAPROC_JOBS_STATS))
      {
        if(!resouceJsonObj.containsKey("region"))
        {
          cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " region is null in resource object = " + resouceJsonObj + ", statsType = " + statsType);
          cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "region is null in resource object = " + resouceJsonObj + ", statsType = " + statsType);
          return false;
        }
        if(!resouceJsonObj.containsKey("cluster_uuid"))
        {
          cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " cluster_uuid is null in resource object = " + resouceJsonObj + ", statsType = " + statsType);
          cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "cluster_uuid is null in resource object = " + resouceJsonObj + ", statsType = " + statsType);
          return false;
        }
        if(!metricLabelsJsonObj.containsKey("operation_type"))
        {
          cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "operation_type is null in  metric object = " + metricJsonObj + ", statsType = " + statsType);
        }
        if(!metricLabelsJsonObj.containsKey("job_type"))
        {
          cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "job_type is null in  metric object = " + metricJsonObj + ", statsType = " + statsType);
        }
        // operation_type takes precedence over job_type. With neither, the missing labels are only
        // logged, the name stays empty and the call returns false at the empty-name check.
        if(metricLabelsJsonObj.get("operation_type") != null)
          vectorName = resouceJsonObj.get("project_id")+ strVectorSeparator +  resouceJsonObj.get("region") + strVectorSeparator + resouceJsonObj.get("cluster_uuid") + strVectorSeparator + metricLabelsJsonObj.get("operation_type");
        else if (metricLabelsJsonObj.get("job_type") != null)
          vectorName = resouceJsonObj.get("project_id")+ strVectorSeparator +  resouceJsonObj.get("region") + strVectorSeparator + resouceJsonObj.get("cluster_uuid") + strVectorSeparator + metricLabelsJsonObj.get("job_type");
      }//Jobs
      else if(statsType.equalsIgnoreCase(GCPModel.COMPUTE_ENGINE))
      {
        if(!resouceJsonObj.containsKey("zone"))
        {
          cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " zone is null in resource object = " + resouceJsonObj + ", statsType = " + statsType);
          cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "zone is null in resource object = " + resouceJsonObj + ", statsType = " + statsType);
          return false;
        }
        
        if(!resouceJsonObj.containsKey("project_id"))
        {
          cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " project_id is null in resource object = " + resouceJsonObj + ", statsType = " + statsType);
          cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "project_id is null in resource object = " + resouceJsonObj + ", statsType = " + statsType);
          return false;
        }

        if(!metricLabelsJsonObj.containsKey("instance_name"))
        {
          cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " instance_name is null in  metric object = " + metricJsonObj + ", statsType = " + statsType);
          cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "instance_name is null in  metric object = " + metricJsonObj + ", statsType = " + statsType);
          return false;
        }

        // There are three disk naming cases. storage_type without throttle_reason appends
        // storage_type and any device_name; throttle_reason appends storage_type and the reason;
        // otherwise only the instance is used. The suffixes are joined with a literal underscore,
        // so p, z, vm1, ssd, d1 give p_z_vm1_ssd_d1 when the separator is _.
        if(metricLabelsJsonObj.get("storage_type") != null && metricLabelsJsonObj.get("throttle_reason") == null)
        {
          vectorName = resouceJsonObj.get("project_id") + strVectorSeparator + resouceJsonObj.get("zone") + strVectorSeparator + metricLabelsJsonObj.get("instance_name") + "_" + metricLabelsJsonObj.get("storage_type");
          if(metricLabelsJsonObj.get("device_name") != null)
            vectorName = vectorName + "_" + metricLabelsJsonObj.get("device_name");
        }
        else if (metricLabelsJsonObj.get("throttle_reason") != null)
        {
          vectorName = resouceJsonObj.get("project_id") + strVectorSeparator + resouceJsonObj.get("zone") + strVectorSeparator + metricLabelsJsonObj.get("instance_name") + "_" +metricLabelsJsonObj.get("storage_type") + "_" + metricLabelsJsonObj.get("throttle_reason");
        }
        else
        {
          vectorName = resouceJsonObj.get("project_id") + strVectorSeparator + resouceJsonObj.get("zone") + strVectorSeparator + metricLabelsJsonObj.get("instance_name");
        }
      }
      else if(statsType.equalsIgnoreCase(GCPModel.CLOUD_SQL_STATS))
      {
        if(!resouceJsonObj.containsKey("region"))
        {
          cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " region is null in resource object = " + resouceJsonObj + ", statsType = " + statsType);
          cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "region is null in resource object = " + resouceJsonObj + ", statsType = " + statsType);
          return false;
        }
        if(!resouceJsonObj.containsKey("database_id"))
        {
          cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", "database_id  is null in resource object = " + resouceJsonObj + ", statsType = " + statsType);
          cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "database_id is null in resource object = " + resouceJsonObj + ", statsType = " + statsType);
          return false;
          
        }
        
        // The name grows with each optional label: database adds one part, and transaction_type is
        // added only together with database. For example: p_r_db1, then p_r_db1_app, then
        // p_r_db1_app_commit.
        vectorName = resouceJsonObj.get("project_id")+ strVectorSeparator + resouceJsonObj.get("region") + strVectorSeparator + resouceJsonObj.get("database_id");
       
        if(metricLabelsJsonObj != null && metricLabelsJsonObj.get("database") != null)
          vectorName = resouceJsonObj.get("project_id")+ strVectorSeparator + resouceJsonObj.get("region") + strVectorSeparator + resouceJsonObj.get("database_id") + strVectorSeparator + metricLabelsJsonObj.get("database");
        
        if(metricLabelsJsonObj != null && metricLabelsJsonObj.get("database") != null && metricLabelsJsonObj.get("transaction_type") != null)
          vectorName = resouceJsonObj.get("project_id")+ strVectorSeparator + resouceJsonObj.get("region") + strVectorSeparator + resouceJsonObj.get("database_id") + strVectorSeparator + metricLabelsJsonObj.get("database") + strVectorSeparator + metricLabelsJsonObj.get("transaction_type");
  

      }//Cloud sql
      else if(statsType.equalsIgnoreCase(GCPModel.DATAFLOW_STATS))
      {
        if(!resouceJsonObj.containsKey("region"))
        {
          cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " region is null in resource object = " + resouceJsonObj + ", statsType = " + statsType);
          cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "region is null in resource object = " + resouceJsonObj + ", statsType = " + statsType);
          return false;
        }
        
        // A storage_type label, when present, is appended to the job name with a literal
        // underscore.
        vectorName = resouceJsonObj.get("project_id")+ strVectorSeparator + resouceJsonObj.get("region") + strVectorSeparator + resouceJsonObj.get("job_name");
        if(metricLabelsJsonObj != null && metricLabelsJsonObj.get("storage_type") != null)
          vectorName = resouceJsonObj.get("project_id") + strVectorSeparator + resouceJsonObj.get("region") + strVectorSeparator + resouceJsonObj.get("job_name") + "_" + metricLabelsJsonObj.get("storage_type");
      }
   
      // The name is still empty here when the stats type matches no branch, or when a jobs object
      // has neither operation_type nor job_type.
      if(vectorName.equalsIgnoreCase(""))
      {
        cmonLog.debugLog(className , "parseAndSetMetricsStats", "", "", "Not discovered vector name for Json object = " + jsonObject + " for stats type = " + statsType + ". Ignoring it");
        return false;
      }

      cmonLog.debugLog(className , "parseAndSetMetricsStats", "", "", ", state type = " + statsType + ",Vector Name = " + vectorName);
      model = null;

      // The model is looked up only after the name is final, so each distinct label combination
      // gets its own model.
      if(vectorDataMap.get(vectorName) == null) 
      {
        model = new DataModel(metricsConfigs);
      }  
      else
      {
        model = (DataModel)vectorDataMap.get(vectorName);
      }

      // This check comes after the model lookup but before anything is put, so a rejected object
      // never creates a map entry.
      if(metricJsonObj.get("type") == null)
      {
        cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", "'Type' is null in metric object = " + metricJsonObj +"statsType = " + statsType);
        return false;
      }

      String metricType = metricJsonObj.get("type").toString();
      // Keeps the text after the last slash, so a/b/c_count becomes c_count. A type with no slash
      // is kept whole because lastIndexOf returns -1.
      metricType = metricType.substring(metricType.lastIndexOf("/") + 1, metricType.length());
      // The name is overwritten on each call, so a reused model holds the metric name of the
      // latest object.
      model.setMetricsName(metricType);
      cmonLog.debugLog(className , "parseAndSetpubSubStats", "", "", "Metric Name : "+model.getMetricsName());

      if(jsonObject.get("points") == null)
      {
        cmonLog.errorLog(className, "parseAndSetpubSubStats", "", "", "'point' object is null in timeSeries object = " + jsonObject + ", statsType = " + statsType);
        return false;
      }

      // A missing or non-integer id throws here and the call returns false. Both factors are then
      // reset to 1 before being read, so factors from a previous call never carry over.
      graphId = Integer.parseInt(graphConfig.get("id").toString());
      multiplyBY = 1;
      divideBy = 1;
      if(graphConfig.get("multiplyBY") != null)
        multiplyBY = Integer.parseInt(graphConfig.get("multiplyBY").toString());

      if(graphConfig.get("divideBy") != null)
        divideBy = Integer.parseInt(graphConfig.get("divideBy").toString());
      //Adding values for graphs in data model for metric
      for(Iterator iterator = ((JSONArray)jsonObject.get("points")).iterator(); iterator.hasNext();) 
      {
        JSONObject jsonObj = (JSONObject)iterator.next();
        JSONObject values = (JSONObject)jsonObj.get("value");
       
        double value = 0;
      
        // A point can hold int64Value, doubleValue and a distribution mean, and each one present
        // is added under the same graph id. For example, multiplyBY 100 turns int64Value 3 into
        // 300.0, and divideBy 1024 turns 2048 into 2.0 by floating-point division.
        if(values.get("int64Value") != null)
        {
          if( multiplyBY > 1)
            value = Double.parseDouble(values.get("int64Value").toString()) * multiplyBY;
          else if(divideBy > 1)
            value =   Double.parseDouble(values.get("int64Value").toString()) / divideBy ;
          else
            value = Double.parseDouble(values.get("int64Value").toString());
          model.addGraphValue(graphId, value);
        }
        if(values.get("doubleValue") != null)
        {
          if( multiplyBY > 1)
            value = Double.parseDouble(values.get("doubleValue").toString()) * multiplyBY; 
          else if(divideBy > 1)
            value =   Double.parseDouble(values.get("doubleValue").toString()) / divideBy;
          else
            value = Double.parseDouble(values.get("doubleValue").toString());
          
          model.addGraphValue(graphId, value);
        }
        if(values.get("distributionValue") != null)
        {
          JSONObject obj = ((JSONObject)values.get("distributionValue"));
          // Only the distribution's mean is used, so a distribution without a mean adds nothing
          // for that point.
          if(obj.get("mean") != null)
          {
            if( multiplyBY > 1)
              value = Double.parseDouble(obj.get("mean").toString()) * multiplyBY;
            else if(divideBy > 1)
              value =   Double.parseDouble(obj.get("mean").toString()) / divideBy;
            else
              value = Double.parseDouble(obj.get("mean").toString());
            model.addGraphValue(graphId, value);
          }
        }

      }   
      // The model is stored only after every point parses, so an exception in the loop keeps a
      // newly created model out of the map.
      vectorDataMap.put(vectorName, model);
      cmonLog.debugLog(className, "", "", "", "VectorData Map = " + vectorDataMap + ", statsType = " + statsType);
      return true;
    }
    catch(Exception e)
    {
      // Any runtime failure ends here with false, for example a missing key, a wrong JSON type in
      // a cast, or a non-numeric value.
      cmonLog.stackTraceLog(className, "parseAndSetContainerStats", "", "", "Exception occurs - ", e);
      return false;
    }

  }


}
