/*
 * Parses one Cloud Monitoring time series for a Bigtable table or cluster into a GCPModel kept in
 * the caller's vectorMap. parseAndSetMetricsStats builds the vector name from resource labels,
 * takes the stored model for that name or a new one from getModelObjectRefrence, sets its metric
 * name from the metric type, and passes each int64, double or distribution-mean point value with
 * the per-series aligner to the model's setMetricValue.
 */
package com.dorrerio.monitoring.gcp.monitor;

import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GCPBigtableDataParser{
  public final String className = "GCPBigtableDataParser";

  CmonLog cmonLog = null;

  /**
   * Default joiner for vector name parts; replaced by the constructor argument.
   */
  String strVectorSeparator = "_";

  public GCPBigtableDataParser(CmonLog cmonLog, String strVectorSeparator) {
    this.cmonLog = cmonLog;
    this.strVectorSeparator = strVectorSeparator;
  }

  public GCPModel getModelObjectRefrence(String objectName){

    // The table and cluster matches ignore case. Any other name returns null.
    if (objectName.equalsIgnoreCase("bigtable_table")){
      return new GCPBigTableServerModel();
    } else  if (objectName.equalsIgnoreCase("bigtable_cluster")){
      return new GCPBigTableClusterModel();
    }
    return null;
  }
  /**
   * Returns true on success and also when the series has no resource object; returns false when
   * labels are missing or <unspecified>, when the stats type is neither table nor cluster, or when
   * an exception occurs.
   */
  public boolean parseAndSetMetricsStats(JSONObject jsonObject, HashMap<String, GCPModel> vectorMap, String statsType, String perSeriesAligner){
    String vectorName = "";
    cmonLog.debugLog(className, "parseAndSetMetricsStats", "", "", "Responce json  = " + jsonObject + " Statstype = " + statsType + " ,perSeriesAligner = " + perSeriesAligner);
    try{
      if (jsonObject.get("resource") == null){
        return true;
      }

      JSONObject resource = (JSONObject) jsonObject.get("resource");

      JSONObject labels = (JSONObject) resource.get("labels");

      if (statsType.equalsIgnoreCase("bigtable_table")){


        // All four labels must exist; with project p, zone z, cluster c, table t and separator _
        // the name is p_z_c_t. Any label holding <unspecified> leaves the name empty, and the
        // series is rejected below.
        if (!labels.containsKey("zone") || !labels.containsKey("cluster") || !labels.containsKey("table") || !labels.containsKey("project_id")){
          return false;
        }

        if (!labels.get("zone").equals("<unspecified>") && !labels.get("cluster").equals("<unspecified>") && !labels.get("table").equals("<unspecified>") && !labels.get("project_id").equals("<unspecified>")){
          vectorName = labels.get("project_id") + strVectorSeparator + labels.get("zone") + strVectorSeparator + labels.get("cluster") +  strVectorSeparator + labels.get("table");
        }

      }
      else if (statsType.equalsIgnoreCase("bigtable_cluster")){

        // Cluster names leave out the table, giving p_z_c.
        if (!labels.containsKey("zone")
				|| !labels.containsKey("cluster")
				|| !labels.containsKey("project_id")){
          return false;
        }

        if (!labels.get("zone").equals("<unspecified>") && !labels.get("cluster").equals("<unspecified>") && !labels.get("project_id").equals("<unspecified>")){
          vectorName = labels.get("project_id") + strVectorSeparator + labels.get("zone") +  strVectorSeparator + labels.get("cluster");
        }
      }
      if (!vectorName.equalsIgnoreCase("")){
        cmonLog.debugLog(className, "parseAndSetMetricsStats", "", "", "state type = " + statsType + " ,Vector Name = " + vectorName + " ,Json object = " + jsonObject);
      }
      else{
        cmonLog.debugLog(className, "parseAndSetMetricsStats", "", "", "Vector Name = " + vectorName + " ,for Json object = " + jsonObject + " ,and state type = " + statsType + " so ignoring this object");
        return false;
      }
      GCPModel model = null;

      if (vectorMap.get(vectorName) == null){
        // Each call builds a fresh model, so the one made for the check is discarded and the
        // second is kept.
        if(getModelObjectRefrence(statsType) != null){
          model = getModelObjectRefrence(statsType);
        }
      }

      else{
        model = (GCPModel) vectorMap.get(vectorName);
      }


      JSONObject metricObject = (JSONObject) jsonObject.get("metric");
      // Without a metric type the model keeps its earlier metric name, and the values below are
      // set under that name.
      if (metricObject.get("type") != null){
        String metricType = metricObject.get("type").toString();
        metricType = metricType.substring(metricType.lastIndexOf("/")+1, metricType.length());
        model.setMetricsName(metricType);
      }
      else{
        cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", "Metric name not found in response.");
      }

      cmonLog.debugLog(className, "parseAndSetContainerStats", "", "", "Metric Name : " + model.getMetricsName());

      if (jsonObject.get("points") != null){
        JSONArray pointsArray = (JSONArray) jsonObject.get("points");
        for (Iterator pointObjectIter = pointsArray.iterator(); pointObjectIter.hasNext();){
          JSONObject pointObject = (JSONObject) pointObjectIter.next();
          JSONObject value = (JSONObject) pointObject.get("value");
          // A point holding several value kinds calls setMetricValue once per kind.
          if ((value).get("int64Value") != null){
            model.setMetricValue(model.getMetricsName(), Double.parseDouble(value.get("int64Value").toString()), perSeriesAligner);
          }
          if ((value).get("doubleValue") != null){
            model.setMetricValue(model.getMetricsName(), Double.parseDouble(value.get("doubleValue").toString()), perSeriesAligner);
          }
          if ((value).get("distributionValue") != null){
            JSONObject distributionVal = (JSONObject) value.get("distributionValue");
            if(distributionVal.get("mean")!= null )
            model.setMetricValue(model.getMetricsName(), Double.parseDouble(distributionVal.get("mean").toString()), perSeriesAligner);
          }
        }

        // Only a series with a points array is stored; a new model for a series without points is
        // dropped, yet the call still returns true.
        vectorMap.put(vectorName, model);
        cmonLog.debugLog(className, "", "", "", "VectorData Map = " + vectorMap );
      }
    }catch (Exception e){
      cmonLog.stackTraceLog(className, "parseAndSetContainerStats", "", "", "Exception occurs - ", e);
      return false;
    }
    return true;
  }
}
