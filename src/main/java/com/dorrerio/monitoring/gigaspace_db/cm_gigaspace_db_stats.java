/*
 * Polls a metrics HTTP endpoint that returns JSON, turns one section of that JSON into model
 * objects, and streams their formatted results to the monitoring output at a fixed interval.
 * parseOption reads command-line style arguments into the URL, interval, stats type, vector
 * prefix, filters and proxy settings. runOnce then loops on printData, which fetches the JSON and
 * hands it to parseJSONObjectAndGetData to fill dataMap through one of five section parsers, then
 * writes each entry out. Histograms, timers and dynamic gauges yield one model per vector name;
 * the other parsers yield a single model stored under Custom_Monitor. seqnVectorMap lives across
 * samples, so each vector name is announced once with a numeric id and is later referred to by
 * that id alone, and options must be parsed before runOnce because the URL, interval and stats
 * type come from them.
 */
package com.dorrerio.monitoring.gigaspace_db;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;

/**
 * Relies on the inherited logger, sendData, getJSONObjectFromURL, logEvent and closeMonitor, and
 * on inherited state such as interval, vectorPrefix, strVectorSeparator, outToClient and the retry
 * counters. The fields below carry state from one sample to the next for a single monitor run.
 */
public class cm_gigaspace_db_stats extends cm_http_monitor_ex
{
  /**
   * Filter prefixes from -p or -n, with dots already changed to underscores so they compare
   * against the names getVector produces. One list serves whichever filter mode was chosen, since
   * parseOption rejects using both.
   */
  private ArrayList<String> filteredList = new ArrayList<String>();
  /**
   * Endpoint from -U; getMetricRequestURL adds the pretty=true query to it on each request.
   */
  private String baseURLPath = "";
  /**
   * Set by -p: only vectors whose name starts with a listed prefix are kept.
   */
  private boolean isFilterOptionUsed = false;
  /**
   * Set by -n: vectors whose name starts with a listed prefix are dropped.
   */
  private boolean isNegativeFilteroptionUsed = false;
  /**
   * Set by -N; chooses which field names are read from the connection-pool gauge value.
   */
  private boolean newFormatFlag = false;
  /**
   * Value of -S that selects the parser in parseJSONObjectAndGetData; an empty or unrecognised
   * value falls through to the timers parser.
   */
  private String statsType = "";
  /**
   * Models for the current sample, keyed by vector name or by Custom_Monitor for single-model
   * stats. It is cleared before each parse and again after each sample.
   */
  private HashMap<String , GigaSpaceDBModel> dataMap = new HashMap<String , GigaSpaceDBModel>();
  /**
   * Maps each vector name to its id for the life of the monitor, so a vector's name is sent only
   * the first time it appears.
   */
  private HashMap<String, Integer> seqnVectorMap = new HashMap<String, Integer>();
  /**
   * Next id to hand out; it grows by one for each new vector and is never reused.
   */
  private int vecSequenceId = 0;
  /**
   * Set by -V; with the gauges stats type it switches parsing to the version gauge parser.
   */
  private boolean version = false;
  /**
   * Run parameters from the server or the executor. It stays null for the no-argument constructor,
   * which is why runOnce and printData check it before use.
   */
  private MonParameters monParam = null;
  
  /**
   * Proxy and password settings that parseOption writes into the configuration returned by
   * getGenericRestConfiguration.
   */
  private GenericRestConfiguration genericRestConfig = null;
  
  /**
   * Standalone constructor used by main. No monitor parameters exist in this mode, so runOnce
   * relies on isFromMain to keep looping.
   */
  public cm_gigaspace_db_stats()
  {
    this.className = "cm_gigaspace_db_stats";
    this.debugLogfileName = "cm_gigaspace_db_stats_debug";
    this.errorLogfileName = "cm_gigaspace_db_stats_error";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }
  
  /**
   * Inbound mode: parameters come from the server, and startMonitor later takes the output stream
   * from the same server.
   */
  public cm_gigaspace_db_stats(Server server)
  {
    this.className = "cm_gigaspace_db_stats";
    this.debugLogfileName = "cm_gigaspace_db_stats_debug";
    this.errorLogfileName = "cm_gigaspace_db_stats_error";
    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }
  
  /**
   * Outbound mode: parameters come from the executor; startMonitor takes this path whenever server
   * is null.
   */
  public cm_gigaspace_db_stats(MonitorExecutor executor)
  {
    this.className = "cm_gigaspace_db_stats";
    this.debugLogfileName = "cm_gigaspace_db_stats_debug";
    this.errorLogfileName = "cm_gigaspace_db_stats_error";
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }

  private String getMetricRequestURL()
  {
    cmonLog.debugLog(this.className, "getMetricRequestURL", "", "", "Method Called.");
    String urlPath = null;
    try{
      if(baseURLPath.endsWith("?pretty=true"))
        urlPath = baseURLPath;
      else
        urlPath = baseURLPath + "?pretty=true";

      cmonLog.debugLog(this.className, "getMetricRequestURL", "", "", "Sending request for URL = " +urlPath);
    }catch(Exception e)
    {
      cmonLog.stackTraceLog(this.className, "getMetricRequestURLr", "", "", "Exception - " , e);
    }
    return urlPath;
  }

  /**
   * Runs one sample: it fetches the JSON, parses it into dataMap and writes each model out,
   * returning true only when all of that succeeded. Output lines take one of three forms: the bare
   * Custom_Monitor result, id:vector|data for a vector seen for the first time, or id|data after
   * that. Any exception, including one from sendData, is logged and turned into false, which
   * runOnce counts as a failed attempt.
   */
  private boolean printData() throws Exception
  {
    this.cmonLog.debugLog(this.className, "printData", "", "", "Method Called.");
    try
    {
      // SAMPLE_BEGIN and the matching SAMPLE_END in the finally block wrap the sample only when
      // more than one sample is configured. The finally block makes the end marker follow even
      // when fetching or parsing fails.
      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      //Request metric data form server by getting response in JSONObject format.
      JSONObject resultJsonObj = getJSONObjectFromURL(getMetricRequestURL());

      // A null result is treated as a failed fetch; the URL is logged and the sample reports
      // failure.
      if (resultJsonObj != null) 
      {
        // Fills dataMap for the configured stats type; false means the chosen parser caught an
        // exception.
        boolean isDataAvailable = parseJSONObjectAndGetData(resultJsonObj);
        if (isDataAvailable) 
        {
          // Walks dataMap in HashMap order, so the vector lines of one sample come out in no fixed
          // order.
          Set set = dataMap.entrySet();
          // Get an iterator
          Iterator iter = set.iterator();
          // Display elements
          while (iter.hasNext()) 
          {
            // Raw Map.Entry casts are used because the set and iterator are untyped; keys are
            // always Strings and values models from the parsers.
            Map.Entry  me =(Map.Entry) iter.next();
            String key = (String)me.getKey();
            this.cmonLog.debugLog(this.className, "printData", "", "", "GigaSpaceDBModel key "+key);
            GigaSpaceDBModel modelObj = (GigaSpaceDBModel)me.getValue();
            this.cmonLog.debugLog(this.className, "printData", "", "", "GigaSpaceDBModel modelObj "+modelObj);
            // Single-model stats put only the Custom_Monitor entry into dataMap. Its result is
            // therefore sent as is, without an id or name, and the loop stops.
            if(key.equals("Custom_Monitor")){
              sendData(modelObj.printResult() + "\n");
              break;
            }
            this.cmonLog.debugLog(this.className, "printData", "", "", "GigaSpaceDBModel substring key "+key);
            // Known vector: only its id precedes the data, for example 0|<data>.
            if(seqnVectorMap.get(key) != null)
            {
              // Vector already announced, send only its sequence id with the data.
              String vector_data = (seqnVectorMap.get(key) + "|" + modelObj.printResult()+ "\n");
              this.cmonLog.debugLog(this.className, "printData", "", "", "GigaSpaceDBModel sequence vector map id "+vector_data);    
              sendData(vector_data);  
            }
            else
            {
              // First sighting: assign the next id and send it together with the name. For
              // example, the first vector a_b_c in the monitor's life gets id 0 and is sent as
              // 0:a_b_c|<data>; on later samples it is sent as 0|<data>.
              seqnVectorMap.put(key, vecSequenceId++);
              String vector_data =seqnVectorMap.get(key) + ":" +key + "|" + modelObj.printResult()+ "\n";
              this.cmonLog.debugLog(this.className, "printData", "", "", "GigaSpaceDBModel sequence vector map"+key +" "+ modelObj);    
              sendData(vector_data);  
            }
          }
          // Returns true even when dataMap was empty, for example when the filters dropped every
          // vector.
          return true;
        } 
        else 
        {
          // Parser failure; runOnce counts it toward the retry limit.
          this.cmonLog.errorLog(this.className, "printData", "", "", "Unable to fetch the data. May be data is not in JSON format");
          return false;
        }
      } 
      else
      {
        // getMetricRequestURL is called again here only to name the URL in the log.
        this.cmonLog.errorLog(this.className, "printData", "", "", "Unable to fetch the data from given url :- " +getMetricRequestURL() );
        return false;
      }
    } catch (Exception e) {
      // Exceptions from sendData or parsing end up here and are reported as a failed sample.
      this.cmonLog.stackTraceLog(this.className, "printData", "", "","Exception  in writing to socket: ", e);
      return false;
    } finally {
      try 
      {
        if(monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
      } catch (Exception e) {
        this.cmonLog.stackTraceLog(this.className, "printData", "", "",  "Exception in finally printData in sendData", e);
      }
    }
  }

  /**
   * Chooses the parser from statsType, compared without regard to case. The choices are
   * connection, gauges (the version parser when -V was given), gaugesDynamicStats and histogram;
   * anything else, including an empty value when -S was absent, goes to timers. Exceptions that
   * escape a parser are caught here and also raise a Critical event.
   */
  private boolean parseJSONObjectAndGetData(JSONObject resultJsonObj)
  {
    cmonLog.debugLog(className, "parseJSONObjectAndGetData", "", "", "Method called ");
    try
    {
      // Cleared first so a sample never carries models left over from the previous one.
      dataMap.clear();
      if(statsType.equalsIgnoreCase("connection")){
        return getAndSetDBConnectionStats(resultJsonObj);
      }else if(statsType.equalsIgnoreCase("gauges")){
        if(version){
        return getAndSetGaugesStatsForVersion(resultJsonObj);
      }else
       return getAndSetGaugesStats(resultJsonObj);
      }else if(statsType.equalsIgnoreCase("gaugesDynamicStats")){
        return getAndSetGaugesDynamicStats(resultJsonObj);
      }
      else if(statsType.equalsIgnoreCase("histogram")){
        return getAndSetHistogramStats(resultJsonObj);
      }else{
        return getAndSetTimersStatsData(resultJsonObj);
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className , "parseJSONObjectAndGetData", "", "","Exception in parsing Response JSONObject= "+resultJsonObj,  e);
      logEvent("Critical", "Error in parsing response data form following url "+getMetricRequestURL());
      return false;
    }
  }
  
  /**
   * Builds one GauseDynamicModel per vector from gauge keys that combine CacheHitRateMetric, a
   * vector part and a suffix: DEPARTMENT, DIVISION, MAJORCLASS, SKU, STYLE or SUBCLASS. The vector
   * starts at the index of CacheHitRateMetric plus 19, which skips its 18 characters and one
   * separator, and ends at the suffix index minus 1, which drops the separator before the suffix.
   * Example: x.CacheHitRateMetric.Store1.SKU gives start 2+19=21 and end 28-1=27, so the vector is
   * Store1. Keys for the same vector merge into one model, each setting its own field.
   */
  private boolean getAndSetGaugesDynamicStats(JSONObject resultJsonObj) {

    cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "Method called ");
    try {

      String  vectorName = "";
      GauseDynamicModel modelObj = null;
      // A missing gauges section leaves gaugesJsonObj null, so the keySet call throws and the
      // method returns false.
      JSONObject gaugesJsonObj = (JSONObject) resultJsonObj.get("gauges");
      Iterator gaugesKeys_Iterator = gaugesJsonObj.keySet().iterator();
      while(gaugesKeys_Iterator.hasNext()) {
        String metricName_Key = gaugesKeys_Iterator.next().toString();
        
          // DEPARTMENT is matched anywhere in the key, while the other suffixes below must end the
          // key.
          if((metricName_Key.indexOf("DEPARTMENT")) > -1) {
          JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
          // A key lacking the expected markers gives bounds that substring rejects, and that
          // exception makes the whole parse return false.
          vectorName = metricName_Key.substring(metricName_Key.indexOf("CacheHitRateMetric") + 19 , metricName_Key.indexOf("DEPARTMENT") -1) ;
        
          // The prefix is added after the vector is cut out, joined by strVectorSeparator, so each
          // branch produces the same prefixed key.
          if(vectorPrefix != null && !vectorPrefix.equals("")){
            vectorName = vectorPrefix + strVectorSeparator + vectorName;}
          cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "vector name = " +vectorName );
          // A value that converts to NaN is stored as 0.
          double deparment = Utils.getDoubleValueFromObject(mJsonObj.get("value"));
          if(Double.isNaN(deparment))
            deparment = 0;
          // Reuses the model another suffix already created for this vector, so all six fields
          // land in one object whatever the key order.
          if(dataMap.get(vectorName) == null){
             modelObj = new GauseDynamicModel();
             }
          else{
            modelObj = (GauseDynamicModel)dataMap.get(vectorName) ;
             }
          cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "department   = " +deparment);
          modelObj.setDepartment(deparment);
          dataMap.put(vectorName,modelObj);
        }
          // Same steps as the DEPARTMENT branch, but the suffix must end the key; fills the
          // division field.
          if(metricName_Key.endsWith("DIVISION")){
            JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
            vectorName = metricName_Key.substring(metricName_Key.indexOf("CacheHitRateMetric") + 19, metricName_Key.indexOf("DIVISION") -1) ;
            
            if(vectorPrefix != null && !vectorPrefix.equals("")){
              vectorName = vectorPrefix + strVectorSeparator + vectorName;}
            cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "vector name = " +vectorName );
            double division = Utils.getDoubleValueFromObject(mJsonObj.get("value"));
            if(Double.isNaN(division))
              division = 0;
            if(dataMap.get(vectorName) == null)
              modelObj = new GauseDynamicModel();
            else
              modelObj = (GauseDynamicModel)dataMap.get(vectorName) ;
              
            cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "division   = " +division);
            modelObj.setDivision(division);
            dataMap.put(vectorName,modelObj);
          } 
            
          // Same steps for the MAJORCLASS suffix; fills the major-classes field.
          if(metricName_Key.endsWith("MAJORCLASS")){
            JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
            vectorName = metricName_Key.substring(metricName_Key.indexOf("CacheHitRateMetric") + 19, metricName_Key.indexOf("MAJORCLASS") -1) ;
            
            if(vectorPrefix != null && !vectorPrefix.equals("")){
              vectorName = vectorPrefix + strVectorSeparator + vectorName;}
            cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "vector name = " +vectorName );
            double majorClasses = Utils.getDoubleValueFromObject(mJsonObj.get("value"));
            if(Double.isNaN(majorClasses))
              majorClasses = 0;
            if(dataMap.get(vectorName) == null)
              modelObj = new GauseDynamicModel();
            else
              modelObj = (GauseDynamicModel)dataMap.get(vectorName) ;
              
            cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "majorClasses   = " +majorClasses);
            modelObj.setMajorClasses(majorClasses);
            dataMap.put(vectorName,modelObj);
          }
          
          // Same steps for the SKU suffix; only keys ending in SKU reach here.
          if(metricName_Key.endsWith("SKU")){
            JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
            vectorName = metricName_Key.substring(metricName_Key.indexOf("CacheHitRateMetric") + 19, metricName_Key.indexOf("SKU") -1) ;
            
            if(vectorPrefix != null && !vectorPrefix.equals("")){
              vectorName = vectorPrefix + strVectorSeparator + vectorName;}
            cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "vector name = " +vectorName );
            double sku = Utils.getDoubleValueFromObject(mJsonObj.get("value"));
            if(Double.isNaN(sku))
              sku = 0;
            if(dataMap.get(vectorName) == null)
              modelObj = new GauseDynamicModel();
            else
              modelObj = (GauseDynamicModel)dataMap.get(vectorName) ;
              
            cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "sku   = " +sku);
            modelObj.setSku(sku);
            dataMap.put(vectorName,modelObj);
          }
          
          // Same steps for the STYLE suffix; the vector is logged before the prefix is added.
          if(metricName_Key.endsWith("STYLE")){
            JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
            vectorName = metricName_Key.substring(metricName_Key.indexOf("CacheHitRateMetric") + 19, metricName_Key.indexOf("STYLE") -1) ;
            cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "vector name = " +vectorName );
            
            if(vectorPrefix != null && !vectorPrefix.equals("")){
              vectorName = vectorPrefix + strVectorSeparator + vectorName;}
            double style = Utils.getDoubleValueFromObject(mJsonObj.get("value"));
            if(Double.isNaN(style))
              style = 0;
            if(dataMap.get(vectorName) == null)
              modelObj = new GauseDynamicModel();
            else
              modelObj = (GauseDynamicModel)dataMap.get(vectorName) ;
              
            cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "style   = " +style);
            modelObj.setStyle(style);
            dataMap.put(vectorName,modelObj);
          } 
            
          // Same steps for the SUBCLASS suffix; fills the sub-class field.
          if(metricName_Key.endsWith("SUBCLASS")){
            JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
            vectorName = metricName_Key.substring(metricName_Key.indexOf("CacheHitRateMetric") + 19, metricName_Key.indexOf("SUBCLASS") -1) ;
            
            if(vectorPrefix != null && !vectorPrefix.equals("")){
              vectorName = vectorPrefix + strVectorSeparator + vectorName;}
            cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "vector name = " +vectorName );
            double subClass = Utils.getDoubleValueFromObject(mJsonObj.get("value"));
            if(Double.isNaN(subClass))
              subClass = 0;
            if(dataMap.get(vectorName) == null)
              modelObj = new GauseDynamicModel();
            else
              modelObj = (GauseDynamicModel)dataMap.get(vectorName) ;
              
            cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "subClass   = " +subClass);
            modelObj.setSubClass(subClass);
            dataMap.put(vectorName,modelObj);
          }
      }
      
      // Returns true even if no key matched, leaving dataMap empty for this sample.
      cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "set data in model object = " +dataMap);
      return true;
    } 
    catch (Exception e) 
    {
      cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "Exception is coming to getAndSet gauges data "+e.getMessage());
      cmonLog.stackTraceLog(className , "getAndSetGaugesDynamicStats", "", "", "Exception is coming to getAndSet gauges data - " , e);
      return false;
    } 
  }
  
  /**
   * Builds one HistogramModel per histogram key, skipping keys excluded by the -p or -n filters.
   * getVector reduces the key to its last three dotted segments, filtering runs on that unprefixed
   * name, and only then is vectorPrefix added. Each statistic is copied only when present; a value
   * that Double.parseDouble cannot read throws, and the whole sample returns false.
   */
  private boolean getAndSetHistogramStats(JSONObject resultJsonObj)
  {
    cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "");
    try
    {
      HistogramModel modelObj = null;
      String  vectorName = "";
      String key = "";
      JSONObject histogramsJsonObj = (JSONObject) resultJsonObj.get("histograms");
      Iterator hist_Keys_Iterator = histogramsJsonObj.keySet().iterator();
      while(hist_Keys_Iterator.hasNext())
      {
        String metricName_Key = (String) hist_Keys_Iterator.next().toString();
        // For example, a.b.c.d.e becomes c_d_e, which is what the filter entries are compared
        // against.
        vectorName = getVector(metricName_Key);
        
        // The positive filter keeps only matching prefixes, and the negative filter drops them.
        // parseOption forbids both together, which is why one shared list is enough.
        if (isFilterOptionUsed && !isfilterListContainsVector(vectorName))
          continue;
        else if (isNegativeFilteroptionUsed && isfilterListContainsVector(vectorName))
          continue;
      
      if(vectorPrefix != null && !vectorPrefix.equals(""))
        vectorName=vectorPrefix+strVectorSeparator+vectorName;
      
      // The vector name is the key; printData gives it its id when it first sends it.
      key=vectorName;
      // A fresh model per key, so a statistic absent from this key is never taken from another
      // key.
      modelObj = new HistogramModel();
      JSONObject countJsonObj = (JSONObject) histogramsJsonObj.get(metricName_Key);
      if(countJsonObj.get("count") != null)
      {
        double count = Double.parseDouble(countJsonObj.get("count").toString());
        modelObj.setCount(count);
        cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "count = "+count);
      }
      if(countJsonObj.get("max") != null)
      {
        double max = Double.parseDouble(countJsonObj.get("max").toString());
        modelObj.setMax(max);
        cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "max = "+max);
      }
      if(countJsonObj.get("mean") != null)
      {
        double mean = Double.parseDouble(countJsonObj.get("mean").toString());
        modelObj.setMean(mean);
        cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "mean = "+mean);
      }
      if(countJsonObj.get("min") != null)
      {
        double min = Double.parseDouble(countJsonObj.get("min").toString());
        modelObj.setMin(min);
        cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "min = "+min);
      }
      if(countJsonObj.get("p50") != null)
      {
        double p50 = Double.parseDouble(countJsonObj.get("p50").toString());
        modelObj.setP50(p50);
        cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "p50 = "+p50);
      }
      if(countJsonObj.get("p75") != null)
      {
        double p75 = Double.parseDouble(countJsonObj.get("p75").toString());
        modelObj.setP75(p75);
        cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "p75 = "+p75);
      }
      if(countJsonObj.get("p95") != null)
      {
        double p95 = Double.parseDouble(countJsonObj.get("p95").toString());
        modelObj.setP95(p95);
        cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "p95 = "+p95);
      }
      if(countJsonObj.get("p98") != null)
      {
        double p98 = Double.parseDouble(countJsonObj.get("p98").toString());
        modelObj.setP98(p98);
        cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "p98 = "+p98);
      }
      if(countJsonObj.get("p99") != null)
      {
        double p99 = Double.parseDouble(countJsonObj.get("p99").toString());
        modelObj.setP99(p99);
        cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "p99= "+p99);
      }
      if(countJsonObj.get("p999") != null)
      {
        double p999 = Double.parseDouble(countJsonObj.get("p999").toString());
        modelObj.setP999(p999);
        cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "p999= "+p999);
      }
      if(countJsonObj.get("stddev") != null)
      {
        double stddev = Double.parseDouble(countJsonObj.get("stddev").toString());
        modelObj.setStdDev(stddev);
        cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "stddev= "+stddev);
      }
      // Two keys whose last three segments match produce the same vector name, so the later one in
      // iteration order replaces the earlier.
      dataMap.put(key,modelObj);
      }
        return true;
    }
      catch (Exception e) 
      {
        cmonLog.stackTraceLog(className , "getAndSetHistogramStats", "", "", "Exception is coming to get histogram data  - ", e);
        return false;
      }
  }
  /**
   * Reads five fixed gauges, matched by key suffix, into a single GaugesVersionModel stored under
   * Custom_Monitor. Keys that match none of the suffixes are ignored, a gauge seen more than once
   * keeps its last value, and NaN becomes 0 for each of the five.
   */
  private boolean getAndSetGaugesStatsForVersion(JSONObject resultJsonObj) {

    cmonLog.debugLog(className, "getAndSetGaugesStatsForVersion", "", "", "Method called ");
    try {

      String  vectorName = "";
      GaugesVersionModel modelObj = null;
      JSONObject gaugesJsonObj = (JSONObject) resultJsonObj.get("gauges");
      Iterator gaugesKeys_Iterator = gaugesJsonObj.keySet().iterator();
      // One model for the whole sample; it is stored under Custom_Monitor even if no key matched.
      modelObj = new GaugesVersionModel();
      while(gaugesKeys_Iterator.hasNext()) {
        String metricName_Key = gaugesKeys_Iterator.next().toString();
        if(metricName_Key.endsWith("hitrate.CacheHitRateMetric.skuPrice")) {
          JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
          double skuPrice = Utils.getDoubleValueFromObject(mJsonObj.get("value"));
          if (Double.isNaN(skuPrice))
            skuPrice = 0;
          cmonLog.debugLog(className, "getAndSetGaugesStatsForVersion", "", "", "skuPrice   = " +skuPrice);
          modelObj.setSkuPrice(skuPrice);
        }
        if(metricName_Key.endsWith("FileStorageUsegePercentageMetric.usage")) {
          JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
          double fileStorageUsegePercentage = Utils.getDoubleValueFromObject(mJsonObj.get("value"));
          if (Double.isNaN(fileStorageUsegePercentage))
            fileStorageUsegePercentage = 0;
          cmonLog.debugLog(className, "getAndSetGaugesStatsForVersion", "", "", "fileStorageUsegePercentage   = " +fileStorageUsegePercentage);
          modelObj.setFileStorageUsegePercentage(fileStorageUsegePercentage);
        }
        if(metricName_Key.endsWith("NumberOfBatchesInQueueMetric.numberOfBatchesInQueue")) {
          JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
          double numberOfBatchesInQueue = Utils.getDoubleValueFromObject(mJsonObj.get("value"));
          if (Double.isNaN(numberOfBatchesInQueue))
            numberOfBatchesInQueue = 0;
          cmonLog.debugLog(className, "getAndSetGaugesStatsForVersion", "", "", "numberOfBatchesInQueue   = " +numberOfBatchesInQueue);
          modelObj.setNumberOfBatchesInQueue(numberOfBatchesInQueue);
        }
        if(metricName_Key.endsWith("NumberOfCurrentlyExecutedBatchesMetric.numberOfExecutingBatches")) {
          JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
          double numberOfExecutingBatches = Utils.getDoubleValueFromObject(mJsonObj.get("value"));
          if (Double.isNaN(numberOfExecutingBatches))
            numberOfExecutingBatches = 0;
          cmonLog.debugLog(className, "getAndSetGaugesStatsForVersion", "", "", "numberOfExecutingBatches   = " +numberOfExecutingBatches);
          modelObj.setNumberOfExecutingBatches(numberOfExecutingBatches);
        }
        if(metricName_Key.endsWith("hitrate.CacheHitRateMetric.offer")) {
          JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
          double cacheHitRateOffer = Utils.getDoubleValueFromObject(mJsonObj.get("value"));
          if (Double.isNaN(cacheHitRateOffer))
            cacheHitRateOffer = 0;
          cmonLog.debugLog(className, "getAndSetGaugesStatsForVersion", "", "", "cacheHitRateOffer   = " +cacheHitRateOffer);
          modelObj.setCacheHitRateOffer(cacheHitRateOffer);
        }
      }
      cmonLog.debugLog(className, "getAndSetGaugesStatsForVersion", "", "", "set data in model object = " +modelObj.toString());
      dataMap.put("Custom_Monitor",modelObj);
      return true;
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className , "getAndSetGaugesStatsForVersion", "", "", "Exception is coming to getAndSet gauges data - " , e);
      return false;
    } 
  }
  
  /**
   * Reads fixed cache hit-rate gauges, plus one nested object-count gauge, into a single
   * GaugesModel under Custom_Monitor. Only the promoItemSet value is changed from NaN to 0; the
   * other hit rates are stored as converted.
   */
  private boolean getAndSetGaugesStats(JSONObject resultJsonObj) {

    cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "Method called ");
    try {

      String  vectorName = "";
      GaugesModel modelObj = null;
      JSONObject gaugesJsonObj = (JSONObject) resultJsonObj.get("gauges");
      Iterator gaugesKeys_Iterator = gaugesJsonObj.keySet().iterator();
      modelObj = new GaugesModel();
      while(gaugesKeys_Iterator.hasNext()) {
        String metricName_Key = gaugesKeys_Iterator.next().toString();
        // This branch reads the promoItemSet gauge and stores it with setPromoItemSet.
        if(metricName_Key.endsWith("PromoItemSetCacheHitRateMetric.promoItemSet")) {
          JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
          double skuPriceSetCacheHitRateMetric = Utils.getDoubleValueFromObject(mJsonObj.get("value"));
          if (Double.isNaN(skuPriceSetCacheHitRateMetric))
            skuPriceSetCacheHitRateMetric = 0;
          cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "promoItemSet   = " +skuPriceSetCacheHitRateMetric);
          modelObj.setPromoItemSet(skuPriceSetCacheHitRateMetric);
        }
        if(metricName_Key.endsWith("SkuPriceSetCacheHitRateMetric.skuPrice")) {
          JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
          double skuPriceSetCacheHitRateMetric = Utils.getDoubleValueFromObject(mJsonObj.get("value"));
          cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "skuPrice   = " +skuPriceSetCacheHitRateMetric);
          modelObj.setSkuPrice(skuPriceSetCacheHitRateMetric);
        }
        if(metricName_Key.endsWith("SkuPromoSetCacheHitRateMetric.skuPromo")) {
          JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
          double skuPromoSetCacheHitRateMetric = Utils.getDoubleValueFromObject(mJsonObj.get("value"));
          cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "skuPromo   = " +skuPromoSetCacheHitRateMetric);
          modelObj.setSkuPromo(skuPromoSetCacheHitRateMetric);
        }
        // Each suffix is specific enough to set at most one field; for example, a key ending in
        // .storeGroup does not pass this .store test.
        if(metricName_Key.endsWith("StoreCacheHitRateMetric.store")) {
          JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
          double store = Utils.getDoubleValueFromObject(mJsonObj.get("value"));
          cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "store   = " +store);
          modelObj.setStore(store);
        }
        if(metricName_Key.endsWith("StoreGroupToStoreCacheHitRateMetric.storeGroup")) {
          JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
          double storeGroupToStore = Utils.getDoubleValueFromObject(mJsonObj.get("value"));
          cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "storeGroup   = " +storeGroupToStore);
          modelObj.setStoreGroup(storeGroupToStore);
        }
        if(metricName_Key.endsWith("SkuCacheHitRateMetric.sku")) {
          JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
          double sku = Utils.getDoubleValueFromObject(mJsonObj.get("value"));
          cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "sku   = " +sku);
          modelObj.setSku(sku);
        }
        // This gauge's value is an object of counts keyed by model class name, and each count
        // present is parsed into its own field. A value that is not an object fails the cast, and
        // a count that does not parse throws; either way the sample fails.
        if(metricName_Key.endsWith("CachedObjectsCountsMetric.numberOfObjectsInCache")) {
          JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
          JSONObject subJsonObj = (JSONObject) mJsonObj.get("value");
          if(subJsonObj.get("com.kohls.tvs.model.gs.Sku") != null)
          {
            double skuCache = Double.parseDouble(subJsonObj.get("com.kohls.tvs.model.gs.Sku").toString());
            modelObj.setCacheSku(skuCache);
            cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "skuCache   = " +skuCache);
          }
          if(subJsonObj.get("com.kohls.tvs.model.gs.incremental.IncrementalUpdate") != null) {
          double incrementalUpdate = Double.parseDouble(subJsonObj.get("com.kohls.tvs.model.gs.incremental.IncrementalUpdate").toString());          
          modelObj.setIncrementalUpdate(incrementalUpdate);
          cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "incrementalUpdate   = " +incrementalUpdate);
          } 
          if(subJsonObj.get("com.kohls.tvs.model.gs.store.Store") != null) {
            double cacheStore = Double.parseDouble(subJsonObj.get("com.kohls.tvs.model.gs.store.Store").toString());            
            modelObj.setCacheStore(cacheStore);
            cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "CacheStore   = " +cacheStore);
          }
          if(subJsonObj.get("com.kohls.tvs.model.gs.promo.PromoItemSet") != null) {
            double cachePromoItemSet = Double.parseDouble(subJsonObj.get("com.kohls.tvs.model.gs.promo.PromoItemSet").toString());
            modelObj.setCachePromoItemSet(cachePromoItemSet);
            cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "cachePromoItemSet   = " +cachePromoItemSet);
          }
          if(subJsonObj.get("com.kohls.tvs.model.gs.promo.SkuPromoSet") != null) {
            double cacheSkuPromoSet = Double.parseDouble(subJsonObj.get("com.kohls.tvs.model.gs.promo.SkuPromoSet").toString());
            modelObj.setSkuPromoSet(cacheSkuPromoSet);
            cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "cacheSkuPromoSet   = " +cacheSkuPromoSet);
          }
          if(subJsonObj.get("com.kohls.tvs.model.gs.price.SkuPriceSet") != null) {
            double cacheSkuPriceSet = Double.parseDouble(subJsonObj.get("com.kohls.tvs.model.gs.price.SkuPriceSet").toString());
            modelObj.setSkuPriceSet(cacheSkuPriceSet);
            cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "cacheSkuPriceSet   = " +cacheSkuPriceSet);
          }
          if(subJsonObj.get("com.kohls.tvs.model.gs.store.StoreGroupToStore") != null) {
            double cacheStoreGroupToStore = Double.parseDouble(subJsonObj.get("com.kohls.tvs.model.gs.store.StoreGroupToStore").toString());
            modelObj.setStoreGroupToStore(cacheStoreGroupToStore);
            cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "setStoreGroupToStore   = " +cacheStoreGroupToStore);
          }
          
        }
      }
      // Stored even when none of the gauges were found, so printData still sends a line.
      dataMap.put("Custom_Monitor",modelObj);
      return true;
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className , "getAndSetGaugesStats", "", "", "Exception is coming to getAndSet gauges data - " , e);
      return false;
    } 
  }
  
  /**
   * Same flow as getAndSetHistogramStats, but for the timers section: filter on the getVector
   * name, add the prefix, then copy each present field. It adds the four rate fields m1, m5, m15
   * and mean to the histogram statistics.
   */
  private boolean getAndSetTimersStatsData(JSONObject resultJsonObj)
  {
    cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "Method called ");
    try
    {
      TimersModel modelObj = null;
      String  vectorName = "";
      String key = "";
      JSONObject timerJsonObj = (JSONObject) resultJsonObj.get("timers");
      Iterator timer_Keys_Iterator = timerJsonObj.keySet().iterator();
      while(timer_Keys_Iterator.hasNext())
      {
        String metricName_Key = timer_Keys_Iterator.next().toString();
        vectorName = getVector(metricName_Key);
        
        if (isFilterOptionUsed && !isfilterListContainsVector(vectorName))
          continue;
        else if (isNegativeFilteroptionUsed && isfilterListContainsVector(vectorName))
          continue;
      
      if(vectorPrefix != null && !vectorPrefix.equals(""))
        vectorName=vectorPrefix+strVectorSeparator+vectorName;
      
      // The vector name is the key, the same as for histograms.
      key=vectorName;
      // A fresh model per key, so missing fields are never filled from another timer.
      modelObj = new TimersModel();
      JSONObject countJsonObj = (JSONObject) timerJsonObj.get(metricName_Key);
      if(countJsonObj.get("count") != null)
      {
        double count = Double.parseDouble(countJsonObj.get("count").toString());
        modelObj.setCount(count);
        cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "count = "+count);
      }
      if(countJsonObj.get("max") != null)
      {
        double max = Double.parseDouble(countJsonObj.get("max").toString());
        modelObj.setMax(max);
        cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "max = "+max);
      }
      if(countJsonObj.get("mean") != null)
      {
        double mean = Double.parseDouble(countJsonObj.get("mean").toString());
        modelObj.setMean(mean);
        cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "mean = "+mean);
      }
      if(countJsonObj.get("min") != null)
      {
        double min = Double.parseDouble(countJsonObj.get("min").toString());
        modelObj.setMin(min);
        cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "min = "+min);
      }
      if(countJsonObj.get("p50") != null)
      {
        double p50 = Double.parseDouble(countJsonObj.get("p50").toString());
        modelObj.setP50(p50);
        cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "p50 = "+p50);
      }
      if(countJsonObj.get("p75") != null)
      {
        double p75 = Double.parseDouble(countJsonObj.get("p75").toString());
        modelObj.setP75(p75);
        cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "p75 = "+p75);
      }
      if(countJsonObj.get("p95") != null)
      {
        double p95 = Double.parseDouble(countJsonObj.get("p95").toString());
        modelObj.setP95(p95);
        cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "p95 = "+p95);
      }
      if(countJsonObj.get("p98") != null)
      {
        double p98 = Double.parseDouble(countJsonObj.get("p98").toString());
        modelObj.setP98(p98);
        cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "p98 = "+p98);
      }
      if(countJsonObj.get("p99") != null)
      {
        double p99 = Double.parseDouble(countJsonObj.get("p99").toString());
        modelObj.setP99(p99);
        cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "p99= "+p99);
      }
      if(countJsonObj.get("stddev") != null)
      {
        double stddev = Double.parseDouble(countJsonObj.get("stddev").toString());
        modelObj.setStdDev(stddev);
        cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "stddev= "+stddev);
      }
      if(countJsonObj.get("p999") != null)
      {
        double p999 = Double.parseDouble(countJsonObj.get("p999").toString());
        modelObj.setP999(p999);
        cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "p999= "+p999);
      }
      if(countJsonObj.get("m15_rate") != null)
      {
        double m15_rate = Double.parseDouble(countJsonObj.get("m15_rate").toString());
        modelObj.setM15_rate(m15_rate);
        cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "m15_rate= "+m15_rate);
      }
      if(countJsonObj.get("m1_rate") != null)
      {
        double m1_rate = Double.parseDouble(countJsonObj.get("m1_rate").toString());
        modelObj.setM1_rate(m1_rate);
        cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "m1_rate= "+m1_rate);
      }
      if(countJsonObj.get("m5_rate") != null)
      {
        double m5_rate = Double.parseDouble(countJsonObj.get("m5_rate").toString());
        modelObj.setM5_rate(m5_rate);
        cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "m5_rate = "+m5_rate);
      }
      if(countJsonObj.get("mean_rate") != null)
      {
        double mean_rate = Double.parseDouble(countJsonObj.get("mean_rate").toString());
        modelObj.setMean_rate(mean_rate);
        cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "mean_rate = "+mean_rate);
      }
      // Keys that reduce to the same vector name collide here, and the later one in iteration
      // order wins.
      dataMap.put(key,modelObj);
      }
        return true;
    }
      catch (Exception e) 
      {
        cmonLog.stackTraceLog(className , "getAndSetTimersStatsData", "", "", "Exception is coming to get timers data  - ", e);
        return false;
      }
  }

  /**
   * Reads the first gauge whose key ends with ConnectionPoolSizeMetric.status into one
   * ConnectionPoolModel under Custom_Monitor. newFormatFlag chooses between two field sets inside
   * the gauge's value object: maxSize, minSize and activeSize, or minPoolSize, maxPoolSize and the
   * idle and busy counts. With no matching key the empty model is still stored, and the sample
   * still counts as a success.
   */
  private boolean getAndSetDBConnectionStats(JSONObject resultJsonObj) throws Exception {

    cmonLog.debugLog(className, "getAndSetDBConnectionStats", "", "", "Method called ");
    try {
      String  vectorName = "";
      ConnectionPoolModel modelObj = null;
      JSONObject gaugesJsonObj = (JSONObject) resultJsonObj.get("gauges");
      Iterator gaugesKeys_Iterator = gaugesJsonObj.keySet().iterator();
      modelObj = new ConnectionPoolModel();
      while(gaugesKeys_Iterator.hasNext()) {
        String metricName_Key = gaugesKeys_Iterator.next().toString();
        if(!metricName_Key.endsWith("ConnectionPoolSizeMetric.status"))
          continue;
        // Passes the format flag to the model along with whichever field set is filled below.
        modelObj.setNewFomatFlag(newFormatFlag);
        JSONObject mJsonObj =(JSONObject) gaugesJsonObj.get(metricName_Key);
        JSONObject subJsonObj = (JSONObject) mJsonObj.get("value");
        if(newFormatFlag){
          if(subJsonObj.get("maxSize") != null)
          {
            double maxSize = Double.parseDouble(subJsonObj.get("maxSize").toString());
            modelObj.setMaxSize(maxSize);
            cmonLog.debugLog(className, "getAndSetDBConnectionStats", "", "", "maxSize = "+maxSize);
          }
          if(subJsonObj.get("minSize") != null)
          {
            double minSize = Double.parseDouble(subJsonObj.get("minSize").toString());
            modelObj.setMinSize(minSize);
            cmonLog.debugLog(className, "getAndSetDBConnectionStats", "", "", "minSize = "+minSize);
          }
          
          if(subJsonObj.get("activeSize") != null) {
          double activeSizeMetric = Double.parseDouble(subJsonObj.get("activeSize").toString());
          modelObj.setActiveSize(activeSizeMetric);
          cmonLog.debugLog(className, "getAndSetDBConnectionStats", "", "", "activeSize = "+activeSizeMetric);
          }
        }else{
          if(subJsonObj.get("minPoolSize") != null)
          {
            double minPoolSize = Double.parseDouble(subJsonObj.get("minPoolSize").toString());
            modelObj.setMinPoolSize(minPoolSize);
            cmonLog.debugLog(className, "getAndSetDBConnectionStats", "", "", "minPoolSize = "+minPoolSize);
          }
          if(subJsonObj.get("maxPoolSize") != null)
          {
            double maxPoolSize = Double.parseDouble(subJsonObj.get("maxPoolSize").toString());
            modelObj.setMaxPoolSize(maxPoolSize);
            cmonLog.debugLog(className, "getAndSetDBConnectionStats", "", "", "maxPoolSize = "+maxPoolSize);
          }
          if(subJsonObj.get("numberOfIdleConnections") != null)
          {
            double numberOfIdleConnections = Double.parseDouble(subJsonObj.get("numberOfIdleConnections").toString());
            modelObj.setNumberOfIdleConnections(numberOfIdleConnections);
            cmonLog.debugLog(className, "getAndSetDBConnectionStats", "", "", "numberOfIdleConnections = "+numberOfIdleConnections);
          }
          if(subJsonObj.get("numberOfBusyConnections") != null)
          {
            double numberOfBusyConnections = Double.parseDouble(subJsonObj.get("numberOfBusyConnections").toString());
            modelObj.setNumberOfBusyConnections(numberOfBusyConnections);
            cmonLog.debugLog(className, "getAndSetDBConnectionStats", "", "", "numberOfBusyConnections = "+numberOfBusyConnections);
          }
        }
        // Only the first matching key in iteration order is read.
        break;
      }
      dataMap.put("Custom_Monitor",modelObj);
      return true;
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className , "getDBConnectionStats", "", "", "Exception is coming to get db connection - " , e);
      return false;
    } 

  }

  /**
   * Main loop: one printData per interval until the monitor parameters report an interruption; in
   * standalone mode isFromMain keeps it running instead. A failed sample raises currRetry and a
   * success resets it to 0, so only consecutive failures count. With maxRetryConnection 3 and a
   * count of 0, three failures raise it to 3, and the fourth consecutive failure finds 3 >= 3 and
   * calls closeMonitor. Any exception, including an interrupted sleep, logs a Critical event and
   * closes the monitor.
   */
  @Override
  public void runOnce() 
  {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    try 
    {
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain) 
      {
        long startTime = System.currentTimeMillis();
        // Checked at the start of each pass, before the fetch; the test run and partition are
        // logged when the monitor is closed for this reason.
        if (isTestOver()) 
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = "+strTestRun+", Partiton Id = "+partitionID);
          closeMonitor();
        }
        boolean status = printData();
        if (!status) 
        {
          //try restart if current retry less then max retry
          cmonLog.errorLog(className, "runOnce", "", "", "Response received is either null/blank or partial.");
          if (currRetry >= maxRetryConnection) 
          {
            logEvent("Critical", "Current retry ("+currRetry+") exceed maximum retry limit = "+maxRetryConnection+". So closing monitor.");
            closeMonitor();
          }
          currRetry++;
        }
        else
        {
          currRetry =0;
        }
        // Cleared here as well, so models do not stay in memory between samples.
        dataMap.clear();

        // The sleep is the interval minus the work time, which keeps samples on a steady cadence.
        // With an interval of 60000 and a sample that takes 2500 ms, the thread sleeps 57500 ms. A
        // sample that takes the whole interval or longer skips the sleep and starts the next one
        // at once, and a measured time of 0 ms sleeps the full interval.
        long timeTaken = System.currentTimeMillis() - startTime;
        long timeToSleep = interval;
        if(timeTaken > 0)
        {
          timeToSleep = interval - timeTaken;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " +timeTaken+ "ms, sleep interval = " +timeToSleep);
          if(timeToSleep < 1)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = "+timeTaken+"ms is more then or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = "+timeToSleep);
        Thread.sleep(timeToSleep);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "exception ocuured:", e);
      logEvent("Critical", "Exception in runOnce.");
      closeMonitor();
    }
  }
  
  /**
   * Entry point when run as a thread. With a server attached it runs in inbound mode and takes the
   * output stream and arguments from the server; otherwise it takes arguments from the executor.
   * The argument string is split into an array and parsed, and runOnce runs only when parsing
   * returns true; otherwise the monitor is closed.
   */
  @Override
  public void startMonitor() 
  {
  	try 
  	{
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      isFromMain = false;
      String args = null;
      if (server != null) 
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = "+server.monParameters.cmdArgs);
        // Only inbound mode sets outToClient here.
        outToClient = server.outTOClient;
        args = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = "+executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }

      //First parse arguments
      if (parseOption(cmonUtils.convertStringTOStringArray(args))) 
      {
          runOnce();  
      } else {
        closeMonitor();
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(this.className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
	}

  /**
   * Reads options with GNU getopt, filling the fields and the shared REST configuration, then
   * checks the combined rules. -U is required, -p and -n cannot be used together, and -T needs
   * both -K and -P. Each broken rule goes to usage, which logs a Critical event and calls
   * closeMonitor. Returns false only when an exception is caught.
   */
  @Override
  public boolean parseOption(String[] args)
  {
    // Fetched first so the proxy and password cases below can write into it.
    genericRestConfig  = getGenericRestConfiguration();   
    cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    try 
    {
      
      String optString;
      boolean isPasswordEncrypted = false;
      boolean isVecPrefixExists = false;

      boolean isURLOptExists = false;
      boolean isIntvlOptExists = false;
      boolean isStatsTypeOptExists = false;
      boolean isFilterPosOptExists = false;
      boolean isFilterNegOptExists = false;
      boolean isProxyURLOptionUsed  = false;
      boolean isProxyPasswordOptionUsed = false;
      boolean isProxyUsernameOptionUsed = false;
      int versionFlag = 0 ;
      int code;
      // Thirteen long options map onto the short letters handled in the switch.
      LongOpt[] longopts = new LongOpt[13];
      longopts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[2] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[3] = new LongOpt("vecPrefix",  LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[4] = new LongOpt("posFilter", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[5] = new LongOpt("negFilter",  LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longopts[6] = new LongOpt("proxyUrl",   LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[7] = new LongOpt("proxyPwd",   LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[8] = new LongOpt("proxyUser",   LongOpt.REQUIRED_ARGUMENT, null, 'K');
      longopts[9] = new LongOpt("isVersion",  LongOpt.NO_ARGUMENT, null, 'V');
      longopts[10] = new LongOpt("isDebug",  LongOpt.NO_ARGUMENT, null, 'D');
      longopts[11] = new LongOpt("isEncryptPwd",  LongOpt.NO_ARGUMENT, null, 'e');
      longopts[12] = new LongOpt("isNew",  LongOpt.NO_ARGUMENT, null, 'N');

      // Letters followed by a colon take an argument; D, N, e and V are plain flags.
      Getopt g = new Getopt(className, args, "U:i:S:X:p:n:P:K:T:DNeV", longopts);
      g.setOpterr(false); // We'll do our own error handling
      while ((code = g.getopt()) != -1) 
      {
        switch (code) 
        {
          case 'U':
            // getAndCheckOptArg is told whether the option was already seen; each case sets its
            // flag only after the call.
            baseURLPath = getAndCheckOptArg(isURLOptExists, 'U', g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the baseURLPath=" +baseURLPath);
            isURLOptExists = true;
            break;

          case 'i':
            String intvlValue = getAndCheckOptArg(isIntvlOptExists, 'i', g);
            isIntvlOptExists = true;
            // Seconds on the command line become milliseconds for runOnce; for example, -i 30
            // gives 30000. A non-numeric value throws, and parseOption returns false.
            interval = Long.parseLong(intvlValue);
            interval = interval*1000;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = "+interval);
            break;
          
          case 'S':
            statsType = getAndCheckOptArg(isStatsTypeOptExists, 'S', g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the statsType="+statsType);
            isStatsTypeOptExists = true;
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(isVecPrefixExists, 'X', g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = "+vectorPrefix);
            // NOPREFIX, in any letter case, turns the prefix off.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            {
              vectorPrefix = "";
            }  
            isVecPrefixExists = true;
            break;

          case 'p':
            String filterPosString = getAndCheckOptArg(isFilterPosOptExists, 'p', g);
            if(filterPosString != null && filterPosString != " ")
            {
              isFilterOptionUsed = true;
              // Comma-separated entries have their dots changed to underscores to match getVector
              // output; for example, a.b becomes a_b.
              String[] filterArry = filterPosString.split(",");    
              for(int count = 0; count < filterArry.length; count++)
              {
                String FormattedFilterStr=filterArry[count].replace(".", "_");
                filteredList.add(FormattedFilterStr); 
              }
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the positiveFilter = "+filterPosString);
            isFilterPosOptExists = true;
            break;
            
          case 'n':
            String filterNegString = getAndCheckOptArg(isFilterNegOptExists, 'n', g);
            if(filterNegString != null && filterNegString != " ")
            {
              isNegativeFilteroptionUsed = true;
              String[] filterArry = filterNegString.split(",");      
              for(int count = 0; count < filterArry.length; count++)
              {
                String FormattedFilterStr=filterArry[count].replace(".", "_");
                filteredList.add(FormattedFilterStr); 
              }
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the negativeFilter = "+filterNegString);
            isFilterNegOptExists = true;
            break;
            
          case 'T':
            String  proxyUrl = getAndCheckOptArg(isProxyURLOptionUsed, 'T', g);

            // Expected as host:port; for example, proxyhost:3128 gives host proxyhost and port
            // 3128.
            String[] splitProxy = proxyUrl.split(":");
            // Fewer than two parts after the split is reported through usage.
            if (splitProxy.length < 2) 
            {
              usage("Proxy Url should contain Proxy IP and Port as = IP:Port");
            }
            genericRestConfig.setProxyHost(splitProxy[0]);
            try 
            {
              // A non-numeric port is reported through usage rather than through the outer catch.
              genericRestConfig.setProxyPort(Integer.parseInt(splitProxy[1]));
            } catch (NumberFormatException e) {
              usage("proxy Port "+splitProxy[1]+" should be numeric and value should be less then 65535.");
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the prxy url  ="+proxyUrl);
            isProxyURLOptionUsed = true;
            break;
          case 'P':
            genericRestConfig.setProxyPassword(getAndCheckOptArg(isProxyPasswordOptionUsed, 'P', g));
            // Logged without the value, unlike the user name.
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the prxy password.");
            isProxyPasswordOptionUsed = true;
            break;
          case 'K':
            genericRestConfig.setProxyUser(getAndCheckOptArg(isProxyUsernameOptionUsed, 'K', g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the prxy user name ="+genericRestConfig.getProxyUser());
            isProxyUsernameOptionUsed = true;
            break;

          case 'D':
            optString = "on";
            cmonConfig.addConfigParam("debugFlag",optString);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
          // Only affects parsing when -S selects gauges; other stats types ignore it.
          case 'V':
            version = true;
            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Is version wise data enable" );
            versionFlag = 1;
            break;
          case 'e':
            isPasswordEncrypted = true;
            genericRestConfig.setEncryptedPassword(isPasswordEncrypted);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Password encryption enabled.");
            break;
          case 'N':
            newFormatFlag = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "","Setting the NewFormat Flag =" +newFormatFlag);
            break;
          // Because opterr is off, unknown options are returned as '?' and are logged and skipped
          // rather than failing the parse.
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break; // Invalid option

          default:
            break;
        }
      }

      // Checked after the loop, so option order on the command line does not matter.
      if (!isURLOptExists) 
      {
        usage("Mandatory option [-U/--url <server Host:Port URL>] is missing");
      }

      // Both filters share filteredList, so combining them is rejected here.
      if(isFilterPosOptExists && isFilterNegOptExists)
      {
        usage("Option [-n/--negFilter <Negative Filter > And -p/--posFilter <Positive Filter> ] can not be used at the same time ");    
      }
      
      // A proxy URL needs both proxy username and password.
      if(isProxyURLOptionUsed && (!isProxyUsernameOptionUsed || !isProxyPasswordOptionUsed)) {
        usage("Proxy Username [ -K/--proxyUser <proxyUserName>] and Proxy Password [ -P/--proxyPwd <proxyPassword> ] are required for proxy connection.");
      }
      
    } catch (Exception e) {
        cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
        return false;
    }
    return true;
  }
  /**
   * Takes the last three dot-separated segments of a metric name and joins them with underscores.
   * Scanning from the end, the first dot found only marks that a vector exists, and the end index
   * is always the full length. Each further dot is counted, and the second one sets the start just
   * after it. Example: a.b.c.d.e has dots at 7, 5 and 3, so the start is 4 and the result is
   * c_d_e. A name with no dot is returned unchanged, a name with one or two dots becomes the whole
   * name with underscores, and an exception returns null.
   */
  public String getVector(String metricName)
  {
    cmonLog.debugLog(className, "getVector", "", "", "Method Called for string."+metricName);
    try{
      int sIndex = -1;
      int eIndex = -1;
      boolean isVectorStarted = false;
      int noOfTotalToken = 2; // number of dots, after the last one, that bound the vector name
      int noOfTokenCount = 0;
      int i = 0;
      for(i = metricName.length() - 1; i >=0; i-- ) 
      {
        if(metricName.charAt(i) != '.')
          continue;
        if (! isVectorStarted)
        {
          isVectorStarted = true;
          eIndex = metricName.length();
          continue;
        }
        noOfTokenCount++;

        if(noOfTokenCount == noOfTotalToken)
        {
          sIndex = i+1;
          break;
        }
      }
      
      // No dot at all: there is nothing to cut, so the name is returned as is.
      if (eIndex == -1)
        return metricName.replace(".", "_");
      
      // Fewer than three segments: the vector runs from the start of the name, for example x.y
      // becomes x_y.
      if (sIndex == -1)
          sIndex = 0;

      return(metricName.substring(sIndex,eIndex).replace(".", "_"));

    } catch (Exception e)
    {
      cmonLog.debugLog(className, "getVector", "", "", "exception occured in parsing vector = "+metricName);
      cmonLog.stackTraceLog(className, "getVector", "", "", "Exception - ", e);
      return null;
    }
  }
  
  /**
   * A prefix test that trims spaces on both sides: a vector counts as listed if it starts with any
   * entry. Example: entry a_b matches vector a_b_c and also a_bx_c. An empty list never matches.
   */
  private boolean isfilterListContainsVector(String str)
  {
    cmonLog.debugLog(className, "isfilterListContainsVector", "", "", "Method Called.");
    boolean isFound = false;
    for(int count = 0; count < filteredList.size(); count++)
    {
      if(str.trim().startsWith(filteredList.get(count).toString().trim()))
      {
        cmonLog.debugLog(className, "isfilterListContainsVector", "", "", "found vector - "+str);
        isFound = true;
        break;
      }
    }
    if(isFound)
    {
     return true;
    }

    return false;
  }

  /**
   * Standalone run: output goes to standard output, and isFromMain keeps runOnce looping without
   * monitor parameters.
   */
  public static void main(String[] args) 
	{
    cm_gigaspace_db_stats monitor = new cm_gigaspace_db_stats();
    monitor.isFromMain = true;
    monitor.outToClient = new DataOutputStream(System.out);
    if(monitor.parseOption(args))
    {
      monitor.runOnce();
    }
	}
  
  /**
   * Reports an option problem as a Critical event and closes the monitor; parseOption routes every
   * rule violation here.
   */
  @Override
  public void usage(String msg) 
  {
    logEvent("Critical", msg);
    closeMonitor();
  }
}
