/*
 * Base class for readers that turn per-vector Prometheus sample models into output lines.
 * initialize stores the shared log, configuration, utility and monitor objects. For exporter types
 * other than the three summary and deployment types, it also parses the metric configuration file.
 * generateMetricData prints each model in vectorDataMap and gives each new vector a sequence
 * number. It then appends delete-vector messages from the monitor and keeps the map as the
 * previous sample; subclasses supply parseAndSetData and metricURLParse.
 */
package com.dorrerio.monitoring.prometheus;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public abstract class PrometheusDataReader implements PrometheusConstants {

  private final String className = "PrometheusDataReader";
  
  protected CmonLog cmonLog = null;
  protected CmonConfig cmonConfig = null;
  protected CmonUtils cmonUtils = null;
  protected PrometheusConfiguration proConfiguration = null;
  protected cm_prometheus_monitor monitor = null;
  protected ExecutorService threadExecuter;
  /**
   * Holds the current sample's models by raw vector name. It must be set before
   * generateMetricData, which afterwards stores it in prevVectorDataMap.
   */
  protected HashMap<String, Model> vectorDataMap = null;
  protected HashMap<String, Model> prevVectorDataMap = null;
  /**
   * Maps the full vector name (after symbol replacement and prefix) to its sequence number.
   * Entries are never removed here, so a vector keeps its number across samples.
   */
  protected HashMap<String, Long> vecSeqMap = new HashMap<String, Long>();
  /**
   * The next sequence number to hand out; as a long field it starts at 0.
   */
  protected long vecSeqCount;
  /**
   * Stays null for the summary exporter types, and nanMetricCount treats that as zero enabled
   * metrics.
   */
  PrometheusConfigFileParser configFileParser = null;

  public boolean initialize(cm_prometheus_monitor monitor, CmonConfig cmonConfig, CmonLog gdf, CmonUtils cmonUtils, PrometheusConfiguration proConfiguration, StringBuilder err) {

    this.cmonLog = gdf;
    this.cmonConfig = cmonConfig;
    this.cmonUtils = cmonUtils;
    this.proConfiguration = proConfiguration;
    this.monitor = monitor;
    // The three summary and deployment exporter types skip config-file parsing and succeed at
    // once. The other types return the parse status, and on failure the parser's error text is
    // appended to err.
    if (!proConfiguration.getExporterType().equalsIgnoreCase("OverallSummary") && !proConfiguration.getExporterType().equalsIgnoreCase("NamespaceSummary") && !proConfiguration.getExporterType().equalsIgnoreCase("KubernetesPodDeployment")){
      
      configFileParser = new PrometheusConfigFileParser(cmonLog, proConfiguration);
      boolean status = configFileParser.configureMetricsMetaData();
  
      cmonLog.debugLogAlways(className, "initialize", "", "", "Prometheus metric configuration file parsing status = " + status);
      if (!status)
        err.append(configFileParser.getErrMsg());
      return status;
    }
    return true;
  }

  protected abstract boolean parseAndSetData();

  protected abstract boolean metricURLParse();

  /**
   * Produces one string per vector. HashMap iteration order decides both the line order and which
   * new vector gets the lower sequence number. Any exception discards the whole sample and returns
   * null.
   */
  protected ArrayList<String> generateMetricData() {

    cmonLog.debugLog(className, "generateMetricData", "", "", "method called.");
    try {
      Set<String> vectorPrefixNames = new HashSet<String>();
      Model dataModel;
      String vectorName;

      Iterator iterator = vectorDataMap.entrySet().iterator();
      ArrayList<String> data = new ArrayList<String>();

      while (iterator.hasNext()) {
        Map.Entry mapEntry = (Map.Entry) iterator.next();
        vectorName = (String) mapEntry.getKey();
        vectorName = cmonUtils.getReplacedCharString(vectorName, proConfiguration.getVectorReplaceSymbols());
        dataModel = (Model) mapEntry.getValue();

        // custom_monitor data is sent without vector prefix or sequence id
        if (vectorName.equalsIgnoreCase("custom_monitor")) {
          data.add(dataModel.printResult());
          continue;
        }

        // A non-empty prefix and the separator are prepended, so prefix p and separator > turn
        // pod1 into p>pod1. That full name is the key for sequence numbers.
        if(proConfiguration.getVectorPrefix() != null && !proConfiguration.getVectorPrefix().equals(""))
          vectorName = proConfiguration.getVectorPrefix() + proConfiguration.getVectorSeperator() + vectorName;
          
        if (!vectorPrefixNames.contains(vectorName))
          vectorPrefixNames.add(vectorName);
        // The first time a name is seen, it gets the next number and a line such as
        // 0:p>pod1|values. Later samples send only 0|values.
        if (vecSeqMap.get(vectorName) == null) {
          vecSeqMap.put(vectorName, vecSeqCount++);
          data.add(vecSeqMap.get(vectorName) + ":" + vectorName + "|" + dataModel.printResult());
        } else
          data.add(vecSeqMap.get(vectorName) + "|" + dataModel.printResult());
      }

      // Passes every known sequence number, the names seen in this sample and the enabled-metric
      // count to the monitor, which returns delete messages. A null result adds nothing.
      ArrayList<String> listDelVector = monitor.getDeleteVectorsFromSample(vecSeqMap, vectorPrefixNames, nanMetricCount());
      if (listDelVector != null) {
        cmonLog.debugLogAlways(className, "generateMetricData", "", "", "Sending delete vector messsage = " + listDelVector);
        data.addAll(listDelVector);
      }

      // The current map becomes the previous one for the next cycle, which happens only when no
      // exception occurred.
      prevVectorDataMap = vectorDataMap;
      return data;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "generateMetricData", "", "", "Exception in ", ex);
      return null;
    }
  }

  /**
   * Counts configurations whose mode equals "enable", ignoring case; every other mode is left out.
   */
  private int nanMetricCount() {
    int count = 0;
    if(configFileParser == null)
      return count;
    ArrayList<PrometheusMetricConfiguration> metricConfList = configFileParser.getMetricConfigList();
    for (PrometheusMetricConfiguration config : metricConfList) {
      if (config.getMetricMode().equalsIgnoreCase("enable"))
        count++;
    }
    return count;
  }
  
  public void shutDownThreadExecutor(){
    // shutdown refuses new tasks but lets submitted ones finish, and it does not wait for them. A
    // null or already shut-down executor is left alone.
    if (threadExecuter != null && !threadExecuter.isShutdown()) {

      cmonLog.debugLogAlways(className, "shutDownThreadExecutor", "", "", "Closing thread executor.");
      threadExecuter.shutdown();
    }
  }
}
