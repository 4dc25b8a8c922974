/*
 * Base class for readers that turn Prometheus query results into sample lines, one line per
 * vector. initialize stores the shared collaborators. For every exporter type except the three
 * summary types, it also parses the metric configuration file and returns that parse status. A
 * subclass fills vectorDataMap in parseAndSetData, and generateMetricData then turns the map into
 * lines. Each new vector name gets a sequence id in vecSeqMap that lasts across cycles, the
 * monitor's delete messages are appended, and the map is kept as prevVectorDataMap for the next
 * cycle.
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
  protected cm_prometheus_monitor  monitor          = null;
  protected ExecutorService        threadExecuter;
  
  /**
   * Vector name to model for the cycle being built; subclasses replace it in parseAndSetData
   * before generateMetricData reads it.
   */
  protected HashMap<String, Model> vectorDataMap      = null;
  /**
   * Map from the last cycle that generateMetricData finished; readers pass it on so that new
   * models can be linked to their previous state.
   */
  protected HashMap<String, Model> prevVectorDataMap  = null;
  /**
   * Gives each emitted vector name a numeric id; entries stay across cycles, so a vector keeps the
   * same id until it is removed elsewhere.
   */
  protected HashMap<String, Long>  vecSeqMap          = new HashMap<String, Long>();
  /**
   * Next id to hand out; it only grows, so ids are never reused by this class.
   */
  protected long                   vecSeqCount        = 0;
    
  /**
   * Stays null for the summary exporter types because initialize returns before creating it;
   * nanMetricCount relies on that and counts zero in that case.
   */
  PrometheusConfigFileParser configFileParser = null;

  public boolean initialize(cm_prometheus_monitor monitor, CmonConfig cmonConfig, CmonLog log, CmonUtils cmonUtils,  PrometheusConfiguration proConfiguration, StringBuilder err) {
    this.cmonLog = log;
    this.cmonConfig = cmonConfig;
    this.cmonUtils = cmonUtils;
    this.proConfiguration = proConfiguration;
    this.monitor = monitor;

    //summary readers do not use the metric configuration file
    if(proConfiguration.getExporterType().equalsIgnoreCase("OverallSummary") ||
       proConfiguration.getExporterType().equalsIgnoreCase("NamespaceSummary") || proConfiguration.getExporterType().equalsIgnoreCase("KubernetesPodDeployment"))
        return true;

    //all other exporters read their metric configuration file
    configFileParser = new PrometheusConfigFileParser(log, proConfiguration);
    // On a false status the parser's error message goes into err, so callers get both the flag and
    // the reason.
    boolean status = configFileParser.configureMetricsMetaData();

    if (log.debugLevel >= CmonLog.DEBUG) 
      log.debugLog(className, "initialize", "", "", "Prometheus metric configuration file parsing status = " + status);

    if (!status) err.append(configFileParser.getErrMsg());

    return status;
  }
  
    
  protected abstract boolean parseAndSetData();
  protected abstract boolean metricURLParse();

  /**
   * Needs vectorDataMap to be set; a null map throws, the exception is logged, and the method
   * returns null instead of a list. The returned list follows the map's iteration order, with
   * delete messages added after all samples.
   */
  protected ArrayList<String> generateMetricData()
  {
    if (cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "generateMetricData", "", "", "method called.");

    try
    {
      Set<String> vectorNames = new HashSet<String>();  //names of all those vector which are coming in samples
      Iterator it             = vectorDataMap.entrySet().iterator();
      String sampleStr        = null;
      ArrayList<String> sampleDataList = new ArrayList<String>();  //we need to use ArrayList as order needs to be same
      
      while (it.hasNext())
      {
        Map.Entry entry = (Map.Entry) it.next();
        
        String vectorNm = (String) entry.getKey();
        
        //replace the configured symbols in vector name
        vectorNm = cmonUtils.getReplacedCharString(vectorNm, proConfiguration.getVectorReplaceSymbols());
        
        Model model = (Model) entry.getValue();

        // A custom_monitor entry is printed as it is: it gets no id, no prefix, and is not added
        // to vectorNames.
        if (vectorNm.equalsIgnoreCase("custom_monitor"))
          sampleStr = model.printResult();
        else
        {

          //prefix vector name if a vector prefix is configured
          if (proConfiguration.getVectorPrefix() != null && !proConfiguration.getVectorPrefix().equals(""))
            vectorNm = proConfiguration.getVectorPrefix() + proConfiguration.getVectorSeperator() +  vectorNm;

          if (!vectorNames.contains(vectorNm))
            vectorNames.add(vectorNm);

          // Example: in the first cycle, with vecSeqCount at 0, vector "a" gives "0:a|<result>"
          // and vecSeqCount moves to 1. In later cycles "a" gives only "0|<result>".
          if (vecSeqMap.get(vectorNm) == null)
          {
            vecSeqMap.put(vectorNm, vecSeqCount++);
            sampleStr = vecSeqMap.get(vectorNm) + ":" + vectorNm + "|" + model.printResult(); //first sample of a vector carries id and name
          }
          else
            sampleStr = vecSeqMap.get(vectorNm) + "|" + model.printResult(); //further samples carry only the vector id
        }

        sampleDataList.add(sampleStr);
      }
      
      //deletion of vector which are no longer reporting
      ArrayList<String> deleteMsg = monitor.getDeleteVectorsFromSample(vecSeqMap, vectorNames, nanMetricCount());

      if (deleteMsg != null)
      {
        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "generateMetricData", "", "", "Sending delete vector messsage = " + deleteMsg);
        
        sampleDataList.addAll(deleteMsg);
      }
      
      // The map is kept only when generation succeeds; after an exception the older previous map
      // stays in place.
      prevVectorDataMap = vectorDataMap;
      
      return sampleDataList;
    }
    catch (Exception e)
    { 
      cmonLog.stackTraceLog(className, "generateMetricData", "", "", "Exception in ", e);
    }

    return null;
  }

  /**
   * Gives the count of metrics which have metric mode enable.
   */
  private int nanMetricCount()
  {
    // Counts the metric configurations whose mode is "enable", ignoring case; without a parsed
    // configuration the count is zero.
    int nanCount = 0;
   
    if(configFileParser != null)
    {
      for(PrometheusMetricConfiguration metricDetail : configFileParser.getMetricConfigList())
      {
        if(metricDetail.getMetricMode().equalsIgnoreCase("enable"))
          nanCount++;
      }
    }

    return nanCount;
  }
  
  //Close thread Executer
  public void shutDownThreadExecutor()
  {
    // The guard skips a second shutdown. shutdown() stops new tasks but lets queued ones run, and
    // it does not wait for them to finish.
    if((threadExecuter != null) && !threadExecuter.isShutdown())
    {
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "shutDownThreadExecutor", "", "", "Closing thread executor.");
      
      threadExecuter.shutdown(); 
    }
  }
}
