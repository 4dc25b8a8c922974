package com.dorrerio.monitoring.couchbase;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Base of the Couchbase data readers, one per stats type. A reader fills vectorDataMap with one
 * model per vector from the cluster's REST API, and generateMetricData turns the map into the lines
 * of one sample. The vector "custom_monitor" (the whole cluster) is sent without a vector name.
 */
public abstract class CouchBaseDataReader
{
  private String className = "CouchBaseDataReader";

  protected CmonConfig cmonConfig;
  protected CmonLog cmonLog;
  protected CmonUtils cmonUtils;
  protected CouchBaseConfiguration configurationOBJ;
  protected LinkedHashSet<String> metricSet;
  protected cm_couch_base_monitor cm_couch_base_monitor_ref;
  protected GenericRestConfiguration genericRestConfig;
  protected LinkedHashMap<String, Model> vectorDataMap = new LinkedHashMap<String, Model>();
  protected HashMap<String, Long> vecSeqMap = new HashMap<String, Long>();
  protected long vecSeqCount;
  protected ExecutorService threadExecuter;

  public void initialize(CmonConfig cmonConfig, CmonLog cmonLog, CmonUtils cmonUtils, CouchBaseConfiguration configurationOBJ,
                         LinkedHashSet<String> metricSet, cm_couch_base_monitor cm_couch_base_monitor_ref, GenericRestConfiguration genericRestConfig)
  {
    this.cmonConfig = cmonConfig;
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.configurationOBJ = configurationOBJ;
    this.metricSet = metricSet;
    this.cm_couch_base_monitor_ref = cm_couch_base_monitor_ref;
    this.genericRestConfig = genericRestConfig;
  }

  /* Reads one sample into vectorDataMap and returns it, or null when no data was read. */
  protected abstract LinkedHashMap<String, Model> parseAndSetData();

  /**
   * One line per vector: "id:name|values" the first time a vector is sent, "id|values" later, with
   * the vector prefix before the name when one is configured. Vectors missing from this sample are
   * deleted through the monitor after its persist count.
   */
  public ArrayList<String> generateMetricData()
  {
    try
    {
      ArrayList<String> result = new ArrayList<String>();
      HashSet<String> availableVector = new HashSet<String>();
      for (Map.Entry<String, Model> entry : vectorDataMap.entrySet())
      {
        if (entry.getKey().equals("custom_monitor"))
        {
          result.add(entry.getValue().printResult() + "\n");
          continue;
        }
        String vectorName = entry.getKey();
        if (configurationOBJ.getMonVecPrefix() != null && !configurationOBJ.getMonVecPrefix().equals(""))
          vectorName = configurationOBJ.getMonVecPrefix() + configurationOBJ.getMonVectorSeparator() + vectorName;
        availableVector.add(vectorName);

        if (vecSeqMap.get(vectorName) == null)
        {
          vecSeqMap.put(vectorName, vecSeqCount++);
          result.add(vecSeqMap.get(vectorName) + ":" + vectorName + "|" + entry.getValue().printResult());
        }
        else
          result.add(vecSeqMap.get(vectorName) + "|" + entry.getValue().printResult());
      }

      ArrayList<String> deleteVectors = cm_couch_base_monitor_ref.getDeleteVectorsFromSample(vecSeqMap, availableVector, 0);
      if (deleteVectors != null)
      {
        cmonLog.debugLogAlways(className, "generateMetricData", "", "", "Sending delete vector messsage for " + deleteVectors);
        result.addAll(deleteVectors);
      }
      return result;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "generateMetricData", "", "", "Exception occured.", e);
    }
    return null;
  }

  protected double getByteToGB(double bytes)
  {
    return bytes / (1024 * 1024) / 1024;
  }

  public void shutDownThreadExecutor()
  {
    if (threadExecuter != null)
    {
      threadExecuter.shutdownNow();
      threadExecuter = null;
    }
  }
}
