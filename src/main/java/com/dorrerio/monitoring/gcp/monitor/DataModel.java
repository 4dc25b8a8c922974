/*
 * Collects metric values keyed by graph id and renders them as one space-separated line.
 * printResult first adds NaN for every configured id that has no value, so the line has one token
 * for each id, in the order of the map's comparator. For the stats types bigquery_dataset and
 * bigquery_dataset_ex, printBigQueryDataSetResult is used instead. It fills the NaN slots of an
 * AllTables vector from all_table_map, and it records table_count in that map for individual
 * tables.
 */
package com.dorrerio.monitoring.gcp.monitor;

import com.dorrerio.monitoring.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class DataModel implements GCPModel{
  
  /**
   * Output order follows NumberComparator, not insertion order.
   */
  private Map<Integer, Double> graphDataMap = new TreeMap<Integer, Double>(new NumberComparator());
  
  /**
   * Read by both print methods, so it must not be null when they run.
   */
  private ArrayList<MetricsConfigProp> graphMetaDataMetric = null;
  private String metricsName;
  private String vectorName = "NA";
  
  /**
   * Null when the one-argument constructor is used; stats_type is then null too, so the BigQuery
   * path is never taken.
   */
  private HashMap<String, Double> all_table_map;
  /**
   * Filled by printBigQueryDataSetResult with config id mapped to its URL; metric types are later
   * recognized by substrings of that URL.
   */
  private HashMap<Integer, String> metricNameVsIdMap = new HashMap<>();
  private String stats_type;
  
  public DataModel(ArrayList<MetricsConfigProp> graphMetaDataMetric, HashMap<String, Double> all_table_map, String stats_type) {
    this.graphMetaDataMetric = graphMetaDataMetric;  
    this.all_table_map = all_table_map;
    this.stats_type = stats_type;
  }
  
  public DataModel(ArrayList<MetricsConfigProp> graphMetaDataMetric) {
    this.graphMetaDataMetric = graphMetaDataMetric;  
  }

  public Map<Integer, Double> getGraphDataMap() {
    return graphDataMap;
  }

  /**
   * The map passed in replaces the sorted default, so output order then follows the map that was
   * given.
   */
  public void setGraphDataMap(Map<Integer, Double> resultMap) {
    this.graphDataMap = resultMap;
  }
  
  public String getVectorName() {
    return vectorName;
  }

  public void setVectorName(String vectorName) {
    this.vectorName = vectorName;
  }

  /**
   * Adding the same id again overwrites the earlier value.
   */
  public void addGraphValue(int componentGraphid,double componentGraphValue) {
    graphDataMap.put(componentGraphid, componentGraphValue);
  }

  @Override
  public String toString() {
    return "Vector =" + vectorName + ", Graph Values Map = " + graphDataMap + "]";
  }
  
  @Override
  public String printResult() {
    // BigQuery dataset stats differentiate data for AllTables(Master table) and other tables,
    // so a separate function is called for them.
    if(stats_type != null && (stats_type.equalsIgnoreCase("bigquery_dataset") || stats_type.equalsIgnoreCase("bigquery_dataset_ex"))) {
      return printBigQueryDataSetResult();
    }
    
    StringBuffer buffer = new StringBuffer();
    
    /*
     * Set Not A Number value of those ids in graphMap for which values are not
     * returned in REST API response. Array size should match metric array size.
     * This is for Graph in static COMPONENT_URL
     */
    for(MetricsConfigProp metricsConfigProp: graphMetaDataMetric) {
   
      //checking if static COMPONENT URL contain multiple graph ID
      if(metricsConfigProp.isComponentURL()) {
        for (ComponentGraph componentGraph : metricsConfigProp.getAllGraphMetaDataList()) {
          
          // For example, with configured ids 1, 2 and 3 and values {1:5.0, 3:7.5}, id 2 gets NaN
          // and the line has three tokens, with NaN in the middle.
          if(!graphDataMap.containsKey(componentGraph.getId())) {
            graphDataMap.put(componentGraph.getId(), Double.NaN);
          }
        }
      //if static graph containing single ID
      } else {
        if(!graphDataMap.containsKey(metricsConfigProp.getId())){
          graphDataMap.put(metricsConfigProp.getId(), Double.NaN);
        }
      }

    }
    
    for(Map.Entry entry: graphDataMap.entrySet()) {
      //checking if value is for Not_ A_NUMBER, insert in buffer for "Not_ A_NUMBER"
      //cmon will process Not_ A_NUMBER from client.
      if(((Double) entry.getValue()).isNaN()) {
        // NaN is written as Double's own text, NaN, and not through fmtDouble.
        buffer.append(entry.getValue()+" ");
        continue;
      }
      
      buffer.append(Utils.fmtDouble((Double)entry.getValue())+" ");
      
    }

    // trim drops the trailing space; an empty map yields an empty string.
    return buffer.toString().trim();
  }
  
  public String printBigQueryDataSetResult() {
    StringBuffer buffer = new StringBuffer();
    
    for(MetricsConfigProp metricsConfigProp: graphMetaDataMetric) {
      //checking if static COMPONENT URL contain multiple graph ID
      if(metricsConfigProp.isComponentURL()) {
        for (ComponentGraph componentGraph : metricsConfigProp.getAllGraphMetaDataList()) {
          
          if(!graphDataMap.containsKey(componentGraph.getId())) {
            graphDataMap.put(componentGraph.getId(), Double.NaN);
          }
        }
      } else if(!graphDataMap.containsKey(metricsConfigProp.getId())){
        graphDataMap.put(metricsConfigProp.getId(), Double.NaN);
      }
      
      // Only the config's own id is recorded. Ids that come from a component URL's graph list
      // therefore fall to the plain NaN branches below.
      metricNameVsIdMap.put(metricsConfigProp.getId(), metricsConfigProp.getUrl());
    }
    
    for(Map.Entry entry: graphDataMap.entrySet()) {
      //checking if value is for Not_ A_NUMBER, insert in buffer for "Not_ A_NUMBER"
      //cmon will process Not_ A_NUMBER from client.
      if(((Double) entry.getValue()).isNaN()) {
        // A vector whose name contains AllTables takes totals from all_table_map in place of NaN,
        // if the map is present.
        if(vectorName != null && !vectorName.equalsIgnoreCase("NA") &&
            vectorName.contains("AllTables") && all_table_map != null) {
          if(metricNameVsIdMap.containsKey(entry.getKey())) {
            String metricName = metricNameVsIdMap.get(entry.getKey());
            // The URL is tested in this order: stored_bytes, table_count, uploaded_bytes,
            // uploaded_row_count. A missing total leaves the NaN as it is. For example,
            // stored_bytes 2048.0 in the map prints fmtDouble(2048.0) where NaN would have been.
            if(metricName.contains("stored_bytes")) {
              if(all_table_map.get("stored_bytes") != null) {
                buffer.append(Utils.fmtDouble(all_table_map.get("stored_bytes")) + " ");
              } else {
                buffer.append(entry.getValue() + " ");
              }
            } else if(metricName.contains("table_count")) {
              if(all_table_map.get("table_count") != null) {
                buffer.append(Utils.fmtDouble(all_table_map.get("table_count")) + " ");
              } else {
                buffer.append(entry.getValue() + " ");
              }
            } else if(metricName.contains("uploaded_bytes")) {
              if(all_table_map.get("uploaded_bytes") != null) {
                buffer.append(Utils.fmtDouble(all_table_map.get("uploaded_bytes")) + " ");
              } else {
                buffer.append(entry.getValue() + " ");
              }
            } else if(metricName.contains("uploaded_row_count")) {
              if(all_table_map.get("uploaded_row_count") != null) {
                buffer.append(Utils.fmtDouble(all_table_map.get("uploaded_row_count")) + " ");
              } else {
                buffer.append(entry.getValue() + " ");
              }
            }
            // This is for Master table
          } else {
            buffer.append(entry.getValue() + " ");
          }
          // This is for Individual tables
        } else {
          // Branch for vectors that are not AllTables, including the default "NA".
          if(metricNameVsIdMap.containsKey(entry.getKey())) {
            String metricName = metricNameVsIdMap.get(entry.getKey());
            
            if(metricName.contains("stored_bytes")) {
              buffer.append(Utils.fmtDouble(((Double) entry.getValue())) + " ");
              // When the vector is still the default "NA", table_count 1.0 is written into the
              // caller's all_table_map, so the caller sees the change.
              if(vectorName.equals("NA")) {
                all_table_map.put("table_count", 1.0);  
              }
            } else if(metricName.contains("uploaded_bytes")) {
              buffer.append(Utils.fmtDouble(((Double) entry.getValue())) + " ");
              if(vectorName.equals("NA")) {
                all_table_map.put("table_count", 1.0);  
              }
            } else if(metricName.contains("uploaded_row_count")) {
              buffer.append(Utils.fmtDouble(((Double) entry.getValue())) + " ");
              if(vectorName.equals("NA")) {
                all_table_map.put("table_count", 1.0);  
              }
            }
          } else {
            buffer.append(entry.getValue()+" ");  
          }
        }
        continue;
      }
      
      // Real values are formatted the same way as in printResult.
      buffer.append(Utils.fmtDouble((Double)entry.getValue())+" ");
    }
    
    return buffer.toString().trim();
  }

  /**
   * Empty body; values arrive through addGraphValue or setGraphDataMap.
   */
  @Override
  public void setMetricValue(String stringValue, double doubleValue, String unitValue) {
  }

  @Override
  public String getMetricsName() {
    return this.metricsName;
  }

  @Override
  public void setMetricsName(String metricsName) {
    this.metricsName = metricsName;
  }
  
}
