/*
 * Polls an HTTP endpoint that returns metrics as JSON with gauges, timers and histograms sections,
 * turns the selected section into model objects and writes one text line per entry to the monitor
 * output on a fixed interval. parseOption must run first, because baseURLPath and statsType are
 * set only there. runOnce then loops: printData fetches the JSON via getJSONObjectFromURL,
 * parseJSONObjectAndGetData clears dataMap and hands the object to one getAndSet parser chosen by
 * statsType, and printData writes every dataMap entry. Per-vector parsers share seqnVectorMap and
 * vecSequenceId so a vector keeps one numeric id across samples. Single-model parsers store their
 * one result under the key Custom_Monitor.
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

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

/**
 * Relies on inherited state and helpers not declared here, such as className, cmonLog, interval,
 * vectorPrefix, strVectorSeparator, outToClient, currRetry, maxRetryConnection, sendData,
 * getJSONObjectFromURL, logEvent and closeMonitor.
 */
public class cm_gigaspace_db_stats extends cm_http_monitor_ex
{
  /**
   * Filter prefixes from -p or -n, with dots turned into underscores so they can be compared
   * against getVector output. One list serves both options, and parseOption rejects using both
   * together.
   */
  private ArrayList<String> filteredList = new ArrayList<String>();
  /**
   * Endpoint taken from -U. getMetricRequestURL appends the pretty query to it on every request,
   * unless the path already ends with it.
   */
  private String baseURLPath = "";
  /**
   * Set only when -p supplied a value. When true, timers and histograms drop any vector that
   * matches no filter prefix.
   */
  private boolean isFilterOptionUsed = false;
  /**
   * Set only when -n supplied a value. When true, timers and histograms drop any vector that
   * matches a filter prefix.
   */
  private boolean isNegativeFilteroptionUsed = false;

  /**
   * Set by -N. It picks which field names getAndSetDBConnectionStats reads, and it is passed to
   * ConnectionPoolModel.
   */
  private boolean newFormatFlag = false;
  /**
   * Set by -S and compared case-insensitively in parseJSONObjectAndGetData. The empty default, or
   * any unknown name, falls through to the timers parser.
   */
  private String statsType = "";
  /**
   * Results of one sample, keyed by vector name or by Custom_Monitor. It is cleared before each
   * parse and again after each sample in runOnce. It is a HashMap, so printData writes lines in no
   * fixed order.
   */
  private HashMap<String, GigaSpaceDBModel> dataMap = new HashMap<String, GigaSpaceDBModel>();
  /**
   * Maps a vector name to its numeric id. Nothing in this class clears it, so an id, once given,
   * lasts for the life of the object, and printData can tell first-seen vectors from known ones.
   */
  private HashMap<String, Integer> seqnVectorMap = new HashMap<String, Integer>();
  /**
   * Next id to hand out. It starts at 0 and is post-incremented, so the first vector gets 0, the
   * next 1, and so on.
   */
  private int vecSequenceId = 0;
  /**
   * Set by -V. It sends the gauges stats type to getAndSetGaugesStatsForVersion instead of
   * getAndSetGaugesStats.
   */
  private boolean version = false;
  
  /**
   * Left null by the no-arg constructor. printData reads getNumSamples from it to decide on sample
   * markers, and runOnce reads isInterrupted from it as the loop condition.
   */
  private MonParameters monParam = null;
  /**
   * Fetched at the start of parseOption. The proxy options and -e write their settings into it.
   */
  private GenericRestConfiguration genericRestConfig = null;
  
  /**
   * Standalone path used by main. monParam stays null here, so runOnce keeps looping only because
   * main sets isFromMain, and printData never emits sample markers.
   */
  public cm_gigaspace_db_stats()
  {
    className = "cm_gigaspace_db_stats";
    debugLogfileName = "cm_gigaspace_db_stats_debug";
    errorLogfileName = "cm_gigaspace_db_stats_error";

    configureLogsAndParam(null);

    setLogger(cmonLog);
  }
  
  /**
   * Inbound path. startMonitor later takes the output stream and the command-line string from this
   * same server.
   */
  public cm_gigaspace_db_stats(Server server)
  {
    className = "cm_gigaspace_db_stats";
    debugLogfileName = "cm_gigaspace_db_stats_debug";
    errorLogfileName = "cm_gigaspace_db_stats_error";

    this.server = server;
    
    // Cached so printData and runOnce can read the sample count and the interrupt flag without
    // going back through server.
    monParam = server.monParameters;
    
    configureLogsAndParam(server.monParameters);

    setLogger(cmonLog);
  }
  
  /**
   * Outbound path. startMonitor reads the command-line string from this executor's parameters, and
   * outToClient is not assigned in this class on this path.
   */
  public cm_gigaspace_db_stats(MonitorExecutor executor)
  {
    className = "cm_gigaspace_db_stats";
    debugLogfileName = "cm_gigaspace_db_stats_debug";
    errorLogfileName = "cm_gigaspace_db_stats_error";
    
    this.executor = executor;

    monParam = executor.getMonParameters();
    
    configureLogsAndParam(executor.getMonParameters());

    setLogger(cmonLog);
  }
  
  /**
   * Builds the request URL from baseURLPath by adding the pretty query at most once. It returns
   * null only if an exception is caught before url is assigned.
   */
  private String getMetricRequestURL()
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
    {
    	cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Method Called.");
    }

    String url = null;

    try
    {
      // Ensure if pretty append not done nexttime
      if (baseURLPath.endsWith("?pretty=true"))
        url = baseURLPath;
      else
        url = baseURLPath + "?pretty=true";

      if (cmonLog.debugLevel >= CmonLog.INFO)
      {
        cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Sending request for URL = " + url);
      }
    }
    catch (Exception ex)
    {
    	cmonLog.stackTraceLog(className, "getMetricRequestURLr", "", "", "Exception - ", ex);
    }

    return url;
  }
  
  /**
   * Fetches one sample, parses it into dataMap and writes each entry with sendData. It returns
   * true only when both the fetch and the parse succeed. Any exception is logged and turned into
   * false, so runOnce counts it as a failed sample.
   */
  private boolean printData( ) throws Exception
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
    {
      cmonLog.debugLog(className, "printData", "", "", "Method Called.");
    }

    try
    {
      // With more than one sample configured, a sample's lines are wrapped between SAMPLE_BEGIN
      // and SAMPLE_END markers.
      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }
      // A null result from the fetch means no data arrived, and it takes the else branch that logs
      // the URL and returns false.
      JSONObject jsonobj = getJSONObjectFromURL(getMetricRequestURL());
      
      if (jsonobj != null)
      {
        // A parse failure leaves dataMap cleared or partly filled, and nothing is written for this
        // sample.
        if (parseJSONObjectAndGetData(jsonobj))
        {
          for (Map.Entry<String, GigaSpaceDBModel> entry : dataMap.entrySet())
          {
            String key = entry.getKey();
            
            if (cmonLog.debugLevel >= CmonLog.INFO)
            {
              cmonLog.debugLog(className, "printData", "", "", "GigaSpaceDBModel key " + key);
            }
            
            GigaSpaceDBModel modelObj = entry.getValue();
            
            if (cmonLog.debugLevel >= CmonLog.INFO)
            {
              cmonLog.debugLog(className, "printData", "", "", "GigaSpaceDBModel modelObj " + modelObj);
            }
            
            // Single-model parsers put only this one key into dataMap, so the loop stops after
            // writing its line, with no id prefix.
            if(key.equals("Custom_Monitor")){
                String customMonText = modelObj.printResult() + "\n";
                sendData(customMonText);
                break;
            }else{
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
                cmonLog.debugLog(className, "printData", "", "", "GigaSpaceDBModel substring key " + key);
              }
                  
              // A known key is written as id|data, without the name.
              if (seqnVectorMap.get(key) != null)
              {
                  String resultString = seqnVectorMap.get(key) + "|" + modelObj.printResult() + "\n";
                  
                  if (cmonLog.debugLevel >= CmonLog.INFO)
                  {
                    cmonLog.debugLog(className, "printData", "", "", "GigaSpaceDBModel sequence vector map id " + resultString);
                  }
                  sendData(resultString);
              }
              else
              {
                  // A new key gets the next id and is written once as id:name|data. For example,
                  // if vecSequenceId is 3 and the key is X, the line is 3:X|..., and later samples
                  // write 3|... for it.
                  seqnVectorMap.put(key, vecSequenceId++);
                  String resultString = seqnVectorMap.get(key) + ":" + key + "|" + modelObj.printResult() + "\n";
                  
                  if (cmonLog.debugLevel >= CmonLog.INFO)
                  {
                    cmonLog.debugLog(className, "printData", "", "", "GigaSpaceDBModel sequence vector map" + key + " " + modelObj);
                  }
                  sendData(resultString);
              }
            }
          }

          // Closes a multi-sample block on the success path, before the finally block runs.
          if (monParam != null && monParam.getNumSamples() > 1) {
            sendData("SAMPLE_END\n");
          }
          return true;
        }
        else
        {
          cmonLog.errorLog(className, "printData", "", "", "Unable to fetch the data. May be data is not in JSON format");
          return false;
        }
      }
      else
      {
        cmonLog.errorLog(className, "printData", "", "", "Unable to fetch the data from given url :- " + getMetricRequestURL());
        return false;
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception  in writing to socket: ", e);
      return false;
    }
    finally
    {
      // Runs on every exit from the try, including the early false returns and the caught
      // exception, and sends SAMPLE_END when more than one sample is configured.
      try {
        if (monParam != null && monParam.getNumSamples() > 1) {
          sendData("SAMPLE_END\n");
        }
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "printData", "", "", "Exception in finally printData in sendData", e);
      }
    }
  }
  
  /**
   * Clears dataMap, then picks one parser from statsType, compared case-insensitively: connection,
   * gauges (with the -V variant), gaugesDynamicStats, histogram, or timers for anything else. It
   * returns that parser's result.
   */
  private boolean parseJSONObjectAndGetData(JSONObject jsonObject)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
    {
      cmonLog.debugLog(className, "parseJSONObjectAndGetData", "", "", "Method called ");
    }
    
    try
    {
    	
      // Cleared first so entries from an earlier sample or another parser never mix into this one.
      dataMap.clear();
      
      if(statsType.equalsIgnoreCase("connection"))
      {
        return getAndSetDBConnectionStats(jsonObject);  
      }
      else if(statsType.equalsIgnoreCase("gauges"))
      {
        // The -V flag decides between the two gauges layouts. Both store one model under
        // Custom_Monitor.
        if(version)
        {
          return getAndSetGaugesStatsForVersion(jsonObject);
        }
        else
        {
          return getAndSetGaugesStats(jsonObject);
        }
        
      }
      else if(statsType.equalsIgnoreCase("gaugesDynamicStats"))
      {
        return getAndSetGaugesDynamicStats(jsonObject);
      }
      else if(statsType.equalsIgnoreCase("histogram"))
      {
        return getAndSetHistogramStats(jsonObject);
      }
      else
        return getAndSetTimersStatsData(jsonObject);
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseJSONObjectAndGetData", "", "", "Exception in parsing Response JSONObject= " + jsonObject, ex);
      // Exceptions that escape a parser are raised as a Critical event naming the URL, in addition
      // to the stack trace.
      logEvent("Critical", "Error in parsing response data form following url " + getMetricRequestURL());
      return false;
    }
  }
  
  /**
   * Builds one GauseDynamicModel per vector from gauge keys that carry a category marker. Several
   * keys with the same vector fill different fields of the same model. The -p/-n filters and
   * sequence ids are not applied here; printData assigns the ids.
   */
  private boolean getAndSetGaugesDynamicStats(JSONObject jsonObject)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
    {
      cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "Method called ");
    }
    
    try
    {
      double value = 0;
      JSONObject timers = null;
      // If the response has no gauges object, the keySet call throws, and the catch turns that
      // into false.
      timers = (JSONObject)jsonObject.get("gauges");
      Iterator<?> iterator = timers.keySet().iterator();
      String key = null;
      String vec = "";
      
      while(iterator.hasNext())
      {
        key = iterator.next().toString();

        // DEPARTMENT is matched anywhere in the key, while the other five markers must end the
        // key.
        if(key.indexOf("DEPARTMENT") > -1){
          JSONObject valJSONObj = (JSONObject)timers.get(key);
          // The name is the text between CacheHitRateMetric plus one separator character (18 + 1 =
          // 19) and the character before the marker. For x.CacheHitRateMetric.store1.SKU, the
          // start is 2 + 19 = 21 and the end is 28 - 1 = 27, which gives store1.
          vec = key.substring(key.indexOf("CacheHitRateMetric") + 19, key.indexOf("DEPARTMENT") - 1);

          // The optional -X prefix is joined with the inherited separator, so the same vector
          // always maps to the same dataMap key.
          if(vectorPrefix != null && !vectorPrefix.equals(""))
            vec = vectorPrefix + strVectorSeparator + vec;
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "vector name = " + vec);
          }

          // A value that cannot be read as a number becomes NaN and is recorded as 0, so a bad
          // gauge does not abort the sample.
          value = Utils.getDoubleValueFromObject(valJSONObj.get("value"));
          if (Double.isNaN(value))
            value = 0;  

          GauseDynamicModel model = null;

          // Reuses a model created by an earlier key for this vector, so each marker fills one
          // field of a shared model.
          if(dataMap.get(vec) == null)
          {
            model = new GauseDynamicModel();  
          }
          else
          {
            model = (GauseDynamicModel)dataMap.get(vec);  
          } 
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "department   = " + value);
          }
          model.setDepartment(value);

          // Putting the same model back is harmless for an existing entry, and it adds the entry
          // for a new one.
          dataMap.put(vec, model); 

        }

        // Same extraction as above, for keys ending in DIVISION. The end index stops one character
        // before the marker.
        if(key.endsWith("DIVISION")) {
          JSONObject valJSONObj = (JSONObject)timers.get(key);
          vec = key.substring(key.indexOf("CacheHitRateMetric") + 19, key.indexOf("DIVISION") - 1);

          if(vectorPrefix != null && !vectorPrefix.equals(""))
            vec = vectorPrefix + strVectorSeparator + vec;
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "vector name = " + vec);
          }

        value = Utils.getDoubleValueFromObject(valJSONObj.get("value"));
        if (Double.isNaN(value))
          value = 0;  

        GauseDynamicModel model = null;

        if(dataMap.get(vec) == null)
        {
          model = new GauseDynamicModel();  
        }
        else
        {
          model = (GauseDynamicModel)dataMap.get(vec);  
        }
        
        if (cmonLog.debugLevel >= CmonLog.INFO)
        {
          cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "division   = " + value);
        }
        
        model.setDivision(value);

        dataMap.put(vec, model);
        }
        
        // Same pattern for MAJORCLASS keys, filling the majorClasses field.
        if(key.endsWith("MAJORCLASS")) {
          JSONObject valJSONObj = (JSONObject)timers.get(key);
          vec = key.substring(key.indexOf("CacheHitRateMetric") + 19, key.indexOf("MAJORCLASS") - 1);

          if(vectorPrefix != null && !vectorPrefix.equals(""))
            vec = vectorPrefix + strVectorSeparator + vec;
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "vector name = " + vec);

        value = Utils.getDoubleValueFromObject(valJSONObj.get("value"));
        if (Double.isNaN(value))
          value = 0;  

        GauseDynamicModel model = null;

        if(dataMap.get(vec) == null)
        {
          model = new GauseDynamicModel();  
        }
        else
        {
          model = (GauseDynamicModel)dataMap.get(vec);  
        }
        
        if (cmonLog.debugLevel >= CmonLog.INFO)
        {
          cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "majorClasses   = " + value);
        }
        model.setMajorClasses(value);

        dataMap.put(vec, model);
        }
        
        // Same pattern for keys ending in SKU. indexOf finds the first SKU in the key to set the
        // end of the name.
        if(key.endsWith("SKU")) {
          JSONObject valJSONObj = (JSONObject)timers.get(key);
          vec = key.substring(key.indexOf("CacheHitRateMetric") + 19, key.indexOf("SKU") - 1);

          if(vectorPrefix != null && !vectorPrefix.equals(""))
            vec = vectorPrefix + strVectorSeparator + vec;
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "vector name = " + vec);
          }

        value = Utils.getDoubleValueFromObject(valJSONObj.get("value"));
        if (Double.isNaN(value))
          value = 0;  

        GauseDynamicModel model = null;

        if(dataMap.get(vec) == null)
        {
          model = new GauseDynamicModel();  
        }
        else
        {
          model = (GauseDynamicModel)dataMap.get(vec);  
        }
        
        if (cmonLog.debugLevel >= CmonLog.INFO)
        {
        	cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "sku   = " + value);
        }
        
        model.setSku(value);

        dataMap.put(vec, model);
        }
        
        // Same pattern for STYLE keys. Here the vector is logged before the prefix is added.
        if(key.endsWith("STYLE")) {
          JSONObject valJSONObj = (JSONObject)timers.get(key);
          vec = key.substring(key.indexOf("CacheHitRateMetric") + 19, key.indexOf("STYLE") - 1);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "vector name = " + vec);
          }
          
          if(vectorPrefix != null && !vectorPrefix.equals(""))
            vec = vectorPrefix + strVectorSeparator + vec;
          
        value = Utils.getDoubleValueFromObject(valJSONObj.get("value"));
        if (Double.isNaN(value))
          value = 0;  

        GauseDynamicModel model = null;

        if(dataMap.get(vec) == null)
        {
          model = new GauseDynamicModel();  
        }
        else
        {
          model = (GauseDynamicModel)dataMap.get(vec);  
        }
        
        if (cmonLog.debugLevel >= CmonLog.INFO)
        {
          cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "style   = " + value);
        }
        model.setStyle(value);

        dataMap.put(vec, model);
        }
        
        // Same pattern for SUBCLASS keys, filling the subClass field.
        if(key.endsWith("SUBCLASS")) {
          JSONObject valJSONObj = (JSONObject)timers.get(key);
          vec = key.substring(key.indexOf("CacheHitRateMetric") + 19, key.indexOf("SUBCLASS") - 1);

          if(vectorPrefix != null && !vectorPrefix.equals(""))
            vec = vectorPrefix + strVectorSeparator + vec;
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "vector name = " + vec);
          }

        value = Utils.getDoubleValueFromObject(valJSONObj.get("value"));
        if (Double.isNaN(value))
          value = 0;  

        GauseDynamicModel model = null;

        if(dataMap.get(vec) == null)
        {
          model = new GauseDynamicModel();  
        }
        else
        {
          model = (GauseDynamicModel)dataMap.get(vec);  
        }
        
        if (cmonLog.debugLevel >= CmonLog.INFO)
        {
          cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "subClass   = " + value);
        }
        model.setSubClass(value);

        dataMap.put(vec, model); 
        }

      }
      
      if (cmonLog.debugLevel >= CmonLog.INFO)
      {
        cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "set data in model object = " + dataMap);
      }
      
      // Returns true even when no key matched, which leaves dataMap empty and produces no output
      // lines.
      return true;
      
    }
    catch(Exception ex)
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)
      {
        cmonLog.debugLog(className, "getAndSetGaugesDynamicStats", "", "", "Exception is coming to getAndSet gauges data " + ex.getMessage());
      }
      cmonLog.stackTraceLog(className, "getAndSetGaugesDynamicStats", "", "", "Exception is coming to getAndSet gauges data - ", ex);
      return false;
    }
  }
  
  /**
   * Creates one HistogramModel per key in the histograms object and stores it under id:vector.
   * Fields missing from a histogram are skipped. A field that is present but not numeric throws,
   * which discards the whole sample by returning false.
   */
  private boolean getAndSetHistogramStats(JSONObject jsonObject) 
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
    {
    	cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "");
    }
    
    try
    {
      double value = 0;
      JSONObject timers = null;
      timers = (JSONObject)jsonObject.get("histograms");
      Iterator<?> iterator = timers.keySet().iterator();
      String key = null;
      String vec = "";
      
      while(iterator.hasNext())
      {
        key = iterator.next().toString();
        // The vector is taken from the last three dot-separated parts of the key, with dots turned
        // into underscores (see getVector).
        vec = getVector(key);
        
        // The filter is checked on the bare vector, before the -X prefix is added, so filter
        // values are written without the prefix.
        if((isFilterOptionUsed && !isfilterListContainsVector(vec)) || (isNegativeFilteroptionUsed && isfilterListContainsVector(vec)))
        {
          continue;
        }
        
        if(vectorPrefix != null && !vectorPrefix.equals(""))
          vec = vectorPrefix + strVectorSeparator + vec;
        
        // The prefixed vector gets an id the first time it is seen, and keeps it in later samples.
        if(seqnVectorMap.get(vec) == null)
        {
          seqnVectorMap.put(vec, vecSequenceId++);
        }
        // The dataMap key already carries the id, for example 0:c_d_e.
        String vectorName = seqnVectorMap.get(vec) + ":" + vec;
        	
        // A fresh model for each key, so fields absent from this response keep the model's
        // defaults rather than last sample's values.
        HistogramModel model = new HistogramModel();
        
        JSONObject valJSONObj = (JSONObject)timers.get(key);
        
        if(valJSONObj.get("count") != null)
        {
          // The JSON value is converted through its text form, so integers and decimals parse the
          // same way.
          value = Double.parseDouble(valJSONObj.get("count").toString());
          model.setCount(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "count = " + value);
          }
        }
        
        if(valJSONObj.get("max") != null)
        {
          value = Double.parseDouble(valJSONObj.get("max").toString());
          model.setMax(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "max = " + value);
          }  
        }

        if(valJSONObj.get("mean") != null)
        {
          value = Double.parseDouble(valJSONObj.get("mean").toString());
          model.setMean(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "mean = " + value);
          }  
        }

        if(valJSONObj.get("min") != null)
        {
          value = Double.parseDouble(valJSONObj.get("min").toString());
          model.setMin(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "min = " + value);
          }  
        }

        if(valJSONObj.get("p50") != null)
        {
          value = Double.parseDouble(valJSONObj.get("p50").toString());
          model.setP50(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "p50 = " + value);
          }  
        }

        if(valJSONObj.get("p75") != null)
        {
          value = Double.parseDouble(valJSONObj.get("p75").toString());
          model.setP75(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "p75 = " + value);
          }  
        }
        
        if(valJSONObj.get("p95") != null)
        {
          value = Double.parseDouble(valJSONObj.get("p95").toString());
          model.setP95(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "p95 = " + value);
          }  
        }
        
        if(valJSONObj.get("p98") != null)
        {
          value = Double.parseDouble(valJSONObj.get("p98").toString());
          model.setP98(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "p98 = " + value);
          }  
        }
        
        if(valJSONObj.get("p99") != null)
        {
          value = Double.parseDouble(valJSONObj.get("p99").toString());
          model.setP99(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "p99= " + value);
          }  
        }
       
        if(valJSONObj.get("p999") != null)
        {
          value = Double.parseDouble(valJSONObj.get("p999").toString());
          model.setP999(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "p999= " + value);
          }  
        }
        
        if(valJSONObj.get("stddev") != null)
        {
          value = Double.parseDouble(valJSONObj.get("stddev").toString());
          model.setStdDev(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetHistogramStats", "", "", "stddev= " + value);
          }  
        }
        // Keys with distinct vectors each add an entry. Two keys that reduce to the same vector
        // overwrite each other.
        dataMap.put(vectorName, model);
      }
      return true;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "getAndSetHistogramStats", "", "", "Exception is coming to get histogram data  - ", ex);
      return false;
    }
  }
  
  /**
   * Fills a single GaugesVersionModel from five known gauge suffixes and stores it under
   * Custom_Monitor, so printData writes one line without an id. Unknown keys are ignored.
   */
  private boolean getAndSetGaugesStatsForVersion(JSONObject jsonObject)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
    {
      cmonLog.debugLog(className, "getAndSetGaugesStatsForVersion", "", "", "Method called ");
    }
    
    try
    {
      double value = 0;
      JSONObject timers = null;
      timers = (JSONObject)jsonObject.get("gauges");
      Iterator<?> iterator = timers.keySet().iterator();
      String key = null;
      // One model per sample. If the same suffix appears on several keys, the last one read wins.
      GaugesVersionModel model = new GaugesVersionModel();
      
      while(iterator.hasNext())
      {
        key = iterator.next().toString();

        // Suffix matching ignores whatever prefix comes before the metric name in the key.
        if(key.endsWith("hitrate.CacheHitRateMetric.skuPrice"))
        {
          JSONObject valJSONObj = (JSONObject)timers.get(key);
          
          // As elsewhere, a non-numeric gauge becomes NaN and is then stored as 0.
          value = Utils.getDoubleValueFromObject(valJSONObj.get("value"));
          if (Double.isNaN(value))
            value = 0;  

          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetGaugesStatsForVersion", "", "", "skuPrice   = " + value);
          }
          model.setSkuPrice(value);
          
        }
        
        if(key.endsWith("FileStorageUsegePercentageMetric.usage"))
        {
          JSONObject valJSONObj = (JSONObject)timers.get(key);
          
          value = Utils.getDoubleValueFromObject(valJSONObj.get("value"));
          if (Double.isNaN(value))
            value = 0;  

          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetGaugesStatsForVersion", "", "", "fileStorageUsegePercentage   = " + value);
          }
          model.setFileStorageUsegePercentage(value);
          
        }
        
        if(key.endsWith("NumberOfBatchesInQueueMetric.numberOfBatchesInQueue"))
        {
          JSONObject valJSONObj = (JSONObject)timers.get(key);
          
          value = Utils.getDoubleValueFromObject(valJSONObj.get("value"));
          if (Double.isNaN(value))
            value = 0;  

          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetGaugesStatsForVersion", "", "", "numberOfBatchesInQueue   = " + value);
          }
          model.setNumberOfBatchesInQueue(value);
        }
        
        if(key.endsWith("NumberOfCurrentlyExecutedBatchesMetric.numberOfExecutingBatches"))
        {
          JSONObject valJSONObj = (JSONObject)timers.get(key);
          
          value = Utils.getDoubleValueFromObject(valJSONObj.get("value"));
          if (Double.isNaN(value))
            value = 0;  

          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetGaugesStatsForVersion", "", "", "numberOfExecutingBatches   = " + value);
          }
          model.setNumberOfExecutingBatches(value);
        }
        
        if(key.endsWith("hitrate.CacheHitRateMetric.offer"))
        {
          JSONObject valJSONObj = (JSONObject)timers.get(key);

          value = Utils.getDoubleValueFromObject(valJSONObj.get("value"));
          if (Double.isNaN(value))
            value = 0;  

          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetGaugesStatsForVersion", "", "", "cacheHitRateOffer   = " + value);
          }
          
          model.setCacheHitRateOffer(value);
        }
      }
      
      if (cmonLog.debugLevel >= CmonLog.INFO)
      {
        cmonLog.debugLog(className, "getAndSetGaugesStatsForVersion", "", "", "set data in model object = " + model.toString());
      }
      
      // Stored even when no suffix matched, so a line is still written with the model's default
      // values.
      dataMap.put("Custom_Monitor", model);
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "getAndSetGaugesStatsForVersion", "", "", "Exception is coming to getAndSet gauges data - ", ex);
      return false;
    }
    
    return true;
}
  /**
   * Fills a single GaugesModel from hit-rate gauges and from per-type cached object counts, and
   * stores it under Custom_Monitor. Any exception, such as a missing gauges object, returns false.
   */
  private boolean getAndSetGaugesStats(JSONObject jsonObject)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
    {
    	cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "Method called ");
    }
    
    try
    {
      double value = 0;
      JSONObject timers = null;
      timers = (JSONObject)jsonObject.get("gauges");
      Iterator<?> iterator = timers.keySet().iterator();
      String key = null;
      GaugesModel model = new GaugesModel();
      
      while(iterator.hasNext())
      {
        key = iterator.next().toString();

        // Of the hit-rate suffixes, only this one maps NaN to 0. The setters below receive the
        // value exactly as Utils returns it.
        if(key.endsWith("PromoItemSetCacheHitRateMetric.promoItemSet"))
        {
          JSONObject valJSONObj = (JSONObject)timers.get(key);

          value = Utils.getDoubleValueFromObject(valJSONObj.get("value"));
          if (Double.isNaN(value))
              value = 0;  

          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "promoItemSet   = " + value);
          }
          model.setPromoItemSet(value);
        }

        // Checked independently of the branch above, so a key may match more than one suffix and
        // set several fields.
        if(key.endsWith("SkuPriceSetCacheHitRateMetric.skuPrice"))
        {
          JSONObject valJSONObj = (JSONObject)timers.get(key);

          value = Utils.getDoubleValueFromObject(valJSONObj.get("value"));

          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "skuPrice   = " + value);
          }
          model.setSkuPrice(value);
        }
        
        if(key.endsWith("SkuPromoSetCacheHitRateMetric.skuPromo"))
        {
          JSONObject valJSONObj = (JSONObject)timers.get(key);
          
          value = Utils.getDoubleValueFromObject(valJSONObj.get("value"));

          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "skuPromo   = " + value);
          }
          model.setSkuPromo(value);
        }
        
        if(key.endsWith("StoreCacheHitRateMetric.store"))
        {
          JSONObject valJSONObj = (JSONObject)timers.get(key);
          
          value = Utils.getDoubleValueFromObject(valJSONObj.get("value"));

          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "store   = " + value);
          }
          model.setStore(value);
        }
        
        if(key.endsWith("StoreGroupToStoreCacheHitRateMetric.storeGroup"))
        {
          JSONObject valJSONObj = (JSONObject)timers.get(key);
          
          value = Utils.getDoubleValueFromObject(valJSONObj.get("value"));

          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "storeGroup   = " + value);
          }
          model.setStoreGroup(value);
        }
        
        if(key.endsWith("SkuCacheHitRateMetric.sku"))
        {
          JSONObject valJSONObj = (JSONObject)timers.get(key);
          
          value = Utils.getDoubleValueFromObject(valJSONObj.get("value"));

          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "sku   = " + value);
          }
          model.setSku(value);
        }
        
        // This gauge's value is itself an object, holding one count per cached type keyed by a
        // full class name.
        if(key.endsWith("CachedObjectsCountsMetric.numberOfObjectsInCache"))
        {
        	JSONObject valJSONObj = (JSONObject)timers.get(key);
          // If value is not a JSON object, the cast throws and the whole sample returns false.
          JSONObject innerJSONObj = (JSONObject)valJSONObj.get("value");
          
  			  // Each count is read only when its type key is present, and is parsed from text.
  			  if(innerJSONObj.get("com.kohls.tvs.model.gs.Sku") != null)
          {
            value = Double.parseDouble(innerJSONObj.get("com.kohls.tvs.model.gs.Sku").toString());
            model.setCacheSku(value);
            
            if (cmonLog.debugLevel >= CmonLog.INFO)
            {
     		      cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "skuCache   = " + value);
            }
          }
  			  
  			  if(innerJSONObj.get("com.kohls.tvs.model.gs.incremental.IncrementalUpdate") != null)
          {
  				  value = Double.parseDouble(innerJSONObj.get("com.kohls.tvs.model.gs.incremental.IncrementalUpdate").toString());
  				  model.setIncrementalUpdate(value);
            
            if (cmonLog.debugLevel >= CmonLog.INFO)
            {
  				    cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "incrementalUpdate   = " + value);
            }
  			  }
  			  
  			  if(innerJSONObj.get("com.kohls.tvs.model.gs.store.Store") != null)
          {
  				  value = Double.parseDouble(innerJSONObj.get("com.kohls.tvs.model.gs.store.Store").toString());
  				  model.setCacheStore(value);
            
            if (cmonLog.debugLevel >= CmonLog.INFO)
            {
  				    cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "CacheStore   = " + value);
            }
  			  }
  			  
  			  if(innerJSONObj.get("com.kohls.tvs.model.gs.promo.PromoItemSet") != null)
          {
  				  value = Double.parseDouble(innerJSONObj.get("com.kohls.tvs.model.gs.promo.PromoItemSet").toString());
  				  model.setCachePromoItemSet(value);
            
            if (cmonLog.debugLevel >= CmonLog.INFO)
            {
  			  	  cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "cachePromoItemSet   = " + value);
            }
  			  }
  			  
  			  if(innerJSONObj.get("com.kohls.tvs.model.gs.promo.SkuPromoSet") != null)
          {
  				  value = Double.parseDouble(innerJSONObj.get("com.kohls.tvs.model.gs.promo.SkuPromoSet").toString());
  				  model.setSkuPromoSet(value);
            
            if (cmonLog.debugLevel >= CmonLog.INFO)
            {
  				    cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "cacheSkuPromoSet   = " + value);
            }
  			  }
  			  
  			  if(innerJSONObj.get("com.kohls.tvs.model.gs.price.SkuPriceSet") != null)
          {
  				  value = Double.parseDouble(innerJSONObj.get("com.kohls.tvs.model.gs.price.SkuPriceSet").toString());
  				  model.setSkuPriceSet(value);
            
            if (cmonLog.debugLevel >= CmonLog.INFO)
            {
  				    cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "cacheSkuPriceSet   = " + value);
            }
  			  }
  			  
  			  if(innerJSONObj.get("com.kohls.tvs.model.gs.store.StoreGroupToStore") != null)
          {
  				  value = Double.parseDouble(innerJSONObj.get("com.kohls.tvs.model.gs.store.StoreGroupToStore").toString());
  				  model.setStoreGroupToStore(value);
            
            if (cmonLog.debugLevel >= CmonLog.INFO)
            {
  				    cmonLog.debugLog(className, "getAndSetGaugesStats", "", "", "setStoreGroupToStore   = " + value);
  			    }
  			  }
        }
      }
      
      // Stored under the fixed key so printData writes it as a single unnumbered line.
      dataMap.put("Custom_Monitor", model);
    }
    catch(Exception ex)
    {
    	cmonLog.stackTraceLog(className, "getAndSetGaugesStats", "", "", "Exception is coming to getAndSet gauges data - ", ex);
      return false;
    }
    
    return true;
  }

  /**
   * Creates one TimersModel per key in the timers object, with the same filter, prefix and id
   * handling as the histogram parser. It also reads the four rate fields that timers carry.
   */
  private boolean getAndSetTimersStatsData(JSONObject jsonObject)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
		{
      cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "Method called ");
    }
		
		try
		{
      double value = 0;
      JSONObject timers = null;
      timers = (JSONObject)jsonObject.get("timers");
      Iterator<?> iterator = timers.keySet().iterator();
      String key = null;
      String vec = "";

      while(iterator.hasNext())
      {
        key = iterator.next().toString();

        // Same vector derivation as for histograms, so a filter written for one works for the
        // other.
        vec = getVector(key);
        
				// With -p, keys matching no prefix are skipped. With -n, keys matching a prefix
				// are skipped.
				if((isFilterOptionUsed && !isfilterListContainsVector(vec)) || (isNegativeFilteroptionUsed && isfilterListContainsVector(vec)))
				{
					continue;
				}
        
        if(vectorPrefix != null && !vectorPrefix.equals(""))
          vec = vectorPrefix + strVectorSeparator + vec;
        
        // Ids come from the shared counter, so timers and histograms would never reuse each
        // other's numbers.
        if(seqnVectorMap.get(vec) == null)
        {
          seqnVectorMap.put(vec, vecSequenceId++);
        }
        String vectorName = seqnVectorMap.get(vec) + ":" + vec;
        
        // A new model per key, so a field that is missing this time is not carried over from the
        // previous sample.
        TimersModel model = new TimersModel();
        
        JSONObject valJSONObj = (JSONObject)timers.get(key);
        
        if(valJSONObj.get("count") != null)
        {
          value = Double.parseDouble(valJSONObj.get("count").toString());
          model.setCount(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "count = " + value);
          }
        }
        
        if(valJSONObj.get("max") != null)
        {
          value = Double.parseDouble(valJSONObj.get("max").toString());
          model.setMax(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "max = " + value);
          }  
        }

        if(valJSONObj.get("mean") != null)
        {
          value = Double.parseDouble(valJSONObj.get("mean").toString());
          model.setMean(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "mean = " + value);
          }  
        }

        if(valJSONObj.get("min") != null)
        {
          value = Double.parseDouble(valJSONObj.get("min").toString());
          model.setMin(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "min = " + value);
          }  
        }

        if(valJSONObj.get("p50") != null)
        {
          value = Double.parseDouble(valJSONObj.get("p50").toString());
          model.setP50(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "p50 = " + value);
          }  
        }

        if(valJSONObj.get("p75") != null)
        {
          value = Double.parseDouble(valJSONObj.get("p75").toString());
          model.setP75(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "p75 = " + value);
          }  
        }
        
        if(valJSONObj.get("p95") != null)
        {
          value = Double.parseDouble(valJSONObj.get("p95").toString());
          model.setP95(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "p95 = " + value);
          }  
        }
        
        if(valJSONObj.get("p98") != null)
        {
          value = Double.parseDouble(valJSONObj.get("p98").toString());
          model.setP98(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "p98 = " + value);
          }  
        }
        
        if(valJSONObj.get("p99") != null)
        {
          value = Double.parseDouble(valJSONObj.get("p99").toString());
          model.setP99(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "p99= " + value);
          }  
        }
       
        if(valJSONObj.get("stddev") != null)
        {
          value = Double.parseDouble(valJSONObj.get("stddev").toString());
          model.setStdDev(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "stddev= " + value);
          }  
        }

        if(valJSONObj.get("p999") != null)
        {
          value = Double.parseDouble(valJSONObj.get("p999").toString());
          model.setP999(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "p999= " + value);
          }  
        }
        
        // Rate fields are parsed like the others. If a value is absent, the model keeps its
        // default.
        if(valJSONObj.get("m15_rate") != null)
        {
          value = Double.parseDouble(valJSONObj.get("m15_rate").toString());
          model.setM15_rate(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "m15_rate= " + value);
          }  
        }

        if(valJSONObj.get("m1_rate") != null)
        {
          value = Double.parseDouble(valJSONObj.get("m1_rate").toString());
          model.setM1_rate(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "m1_rate= " + value);
          }  
        }

        if(valJSONObj.get("m5_rate") != null)
        {
          value = Double.parseDouble(valJSONObj.get("m5_rate").toString());
          model.setM5_rate(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "m5_rate = " + value);
          }  
        }

        if(valJSONObj.get("mean_rate") != null)
        {
          value = Double.parseDouble(valJSONObj.get("mean_rate").toString());
          model.setMean_rate(value);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetTimersStatsData", "", "", "mean_rate = " + value);
          }
        }

        // Entries accumulate for this sample only, because dataMap was cleared before the parse.
        dataMap.put(vectorName, model);
      }
      return true;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "getAndSetTimersStatsData", "", "", "Exception is coming to get timers data  - ", ex);
      return false;
    }
  }
  
  /**
   * Reads the first gauge ending in ConnectionPoolSizeMetric.status, whose value is an object of
   * pool figures, into one ConnectionPoolModel stored under Custom_Monitor. The -N flag chooses
   * which field names are read.
   */
  private boolean getAndSetDBConnectionStats(JSONObject jsonObject) throws Exception
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
    {
    	cmonLog.debugLog(className, "getAndSetDBConnectionStats", "", "", "Method called ");
    }
      
    try
    {
      double value = 0;
      JSONObject timers = null;
      timers = (JSONObject)jsonObject.get("gauges");
      Iterator<?> iterator = timers.keySet().iterator();
      String key = null;
      ConnectionPoolModel model = new ConnectionPoolModel();
      
      while(iterator.hasNext())
      {
        key = iterator.next().toString();
        
        // Only the first matching key is used, because the break below ends the scan.
        if(key.endsWith("ConnectionPoolSizeMetric.status"))
        {
          // The model is told which layout was read, and does so before any values are set.
          model.setNewFomatFlag(newFormatFlag);
          JSONObject valJSONObj = (JSONObject)timers.get(key);
          // The pool figures are nested one level down, under value.
          valJSONObj = (JSONObject)valJSONObj.get("value");
          
          // The old layout has min and max pool size plus idle and busy counts. The new layout has
          // minSize, maxSize and activeSize.
          if(!newFormatFlag)
          {
            if(valJSONObj.get("minPoolSize") != null)
            {
              value = Double.parseDouble(valJSONObj.get("minPoolSize").toString());
              model.setMinPoolSize(value);
              
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
              	cmonLog.debugLog(className, "getAndSetDBConnectionStats", "", "", "minPoolSize = " + value);
              }
            }
               
            if(valJSONObj.get("maxPoolSize") != null)
            {
              value = Double.parseDouble(valJSONObj.get("maxPoolSize").toString());
              model.setMaxPoolSize(value);
              
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
              	cmonLog.debugLog(className, "getAndSetDBConnectionStats", "", "", "maxPoolSize = " + value);
              }
            }
              
            if(valJSONObj.get("numberOfIdleConnections") != null)
            {
              value = Double.parseDouble(valJSONObj.get("numberOfIdleConnections").toString());
              model.setNumberOfIdleConnections(value);
              
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
              	cmonLog.debugLog(className, "getAndSetDBConnectionStats", "", "", "numberOfIdleConnections = " + value);
              }
            }
       
            if(valJSONObj.get("numberOfBusyConnections") != null)
            {
              value = Double.parseDouble(valJSONObj.get("numberOfBusyConnections").toString());
              model.setNumberOfBusyConnections(value);
              
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
              	cmonLog.debugLog(className, "getAndSetDBConnectionStats", "", "", "numberOfBusyConnections = " + value);
              }
            }
          }
          else
          { 
            if(valJSONObj.get("minSize") != null)
            {
              value = Double.parseDouble(valJSONObj.get("minSize").toString());
              model.setMaxSize(value);
              
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
              	cmonLog.debugLog(className, "getAndSetDBConnectionStats", "", "", "maxSize = " + value);
              }
            }
               
            if(valJSONObj.get("maxSize") != null)
            {
              value = Double.parseDouble(valJSONObj.get("maxSize").toString());
              model.setMinSize(value);
              
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
              	cmonLog.debugLog(className, "getAndSetDBConnectionStats", "", "", "minSize = " + value);
              }
            }
              
              
            if(valJSONObj.get("activeSize") != null)
            {
              value = Double.parseDouble(valJSONObj.get("activeSize").toString());
              model.setActiveSize(value);
              
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
              	cmonLog.debugLog(className, "getAndSetDBConnectionStats", "", "", "activeSize = " + value);
              }
            }
          }
          
          // Stops after the first status gauge, so later keys cannot overwrite the figures.
          break;
        }
      }

      // Stored even when no status gauge was found, so a line is still written with the model's
      // defaults.
      dataMap.put("Custom_Monitor", model);
    }
    catch(Exception ex)
    {
    	cmonLog.stackTraceLog(className, "getDBConnectionStats", "", "", "Exception is coming to get db connection - ", ex);
      return false;
    }
    
    return true;
  }


  /**
   * Main sampling loop. It keeps going while the monitor is not interrupted, or, when started from
   * main, indefinitely. Each pass takes one sample, tracks consecutive failures, clears dataMap
   * and sleeps for whatever is left of the interval. Any uncaught exception raises a Critical
   * event and closes the monitor.
   */
  @Override
  public void runOnce()
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
    {
    	cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    }
    
    try
    {  
      // With monParam null and isFromMain false, the loop body never runs.
      while((monParam != null && !monParam.isInterrupted()) || isFromMain)
      {
        long startTime = System.currentTimeMillis();
        
        // When the test run is over the monitor is closed. This check comes before the sample is
        // taken.
        if(isTestOver())
        {
        	if (cmonLog.debugLevel >= CmonLog.INFO)
          {
        		cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          }
          closeMonitor();
        }
  
        if(!printData( ))
        {
        	cmonLog.errorLog(className, "runOnce", "", "", "Response received is either null/blank or partial.");
          // currRetry counts consecutive failures before this one. With maxRetryConnection = 3,
          // the first three failures raise it to 3, and the fourth sees 3 >= 3 and closes the
          // monitor.
          if(currRetry >= maxRetryConnection)
          {
            logEvent("Critical","Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So closing monitor.");
            closeMonitor();                     // Close monitor and exit.
          }
          currRetry++;
        }
        else
        {
          currRetry = 0; // Reset the retry count once a sample succeeds
        }
        // Cleared after every sample, whether it succeeded or failed, so the next parse starts
        // empty.
        dataMap.clear();  
        
        
        // The sleep subtracts the time already spent. With interval = 10000 ms and a sample that
        // took 2500 ms, the thread sleeps 7500 ms.
        long sampleTimeInMs = System.currentTimeMillis() - startTime;
        long sleepInterval = interval;
        if(sampleTimeInMs > 0)
        {
          sleepInterval = interval - sampleTimeInMs;
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
          	cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + sampleTimeInMs + "ms, sleep interval = " + sleepInterval);
          }
          
          // If the sample took the whole interval or longer, for example 10000 ms out of 10000 ms,
          // the result is 0 or less, so the next sample starts at once without sleeping.
          if(sleepInterval < 1)
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
            {
            	cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + sampleTimeInMs + "ms is more then or equal inteval, so monitor continue to next sample.");
            }
            continue;
          }          
        }
        
        if (cmonLog.debugLevel >= CmonLog.INFO)
        {
        	cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + sleepInterval);
        }
        
        // Sleeps the full interval when the measured time is 0 ms. An interrupt here throws and
        // lands in the catch, which closes the monitor.
        Thread.sleep(sleepInterval);
      }
    }
    catch(Exception ex)
    {
    	cmonLog.stackTraceLog(className, "runOnce", "", "", "exception ocuured:", ex);
    	logEvent("Critical", "Exception in runOnce.");
      closeMonitor();
    }
  }
  
  /**
   * Entry point when run as a thread. It picks the command-line string from the server (inbound)
   * or the executor (outbound), parses it, and runs the loop only if parsing succeeded, closing
   * the monitor otherwise.
   */
  @Override
  public void startMonitor()
  {
    try
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)
      {
      	cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
      }
      
      // Cleared so the runOnce loop depends on monParam's interrupt state rather than running
      // indefinitely.
      isFromMain = false;
      
      String cmdArgs = null;
      
      // Only the inbound path sets outToClient here, taking it from the server.
      if (server != null)
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
        {
        	cmonLog.debugLog(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        }
        
        outToClient = server.outTOClient;
        cmdArgs = server.monParameters.cmdArgs;
      }
      else
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
        {
        	cmonLog.debugLog(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        }
        
        cmdArgs = executor.getMonParameters().cmdArgs;
      }
      
      // The stored command-line string is split into an array before being handed to the
      // Getopt-based parser.
      if (parseOption(cmonUtils.convertStringTOStringArray(cmdArgs)))
      {
        runOnce();
      }
      else
      {
        closeMonitor();
      }
    }
    catch (Exception e)
    {
    	cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }
  
  /**
   * Reads options with GNU Getopt, storing settings in fields and in genericRestConfig, then
   * checks the required and conflicting options. It returns false only if an exception is thrown.
   * Validation failures go through usage, which logs a Critical event and closes the monitor.
   */
  @Override
  public boolean parseOption(String args[])
  {
    int c;
    
    // Fetched before the loop, because several options write into this configuration.
    genericRestConfig = getGenericRestConfiguration();

    if (cmonLog.debugLevel >= CmonLog.INFO)
    {
    	cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    }

    try
    {
      // These flags record which options were already seen, and each is passed to
      // getAndCheckOptArg together with its option.
      boolean url = false;
      boolean intervalSet = false;
      boolean statsTypeSet = false;
      // This local shadows the inherited vectorPrefix field, which is why the -X case writes the
      // field as this.vectorPrefix.
      boolean vectorPrefix = false;
      boolean positiveFilter = false;
      boolean negativeFilter = false;
      boolean proxyUrl = false;
      boolean proxyPassword = false;
      boolean proxyUser = false;
      int match = 0;
      boolean debugSet = false;
      
      //Specifying Getopt
      final LongOpt[] OPTS = new LongOpt[] {
          new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U'),
          new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i'),
          new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S'),
          new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X'),
          new LongOpt("posFilter", LongOpt.REQUIRED_ARGUMENT, null, 'p'),
          new LongOpt("negFilter", LongOpt.REQUIRED_ARGUMENT, null, 'n'),
          new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'T'),
          new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'P'),
          new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'K'),
          new LongOpt("isVersion", LongOpt.NO_ARGUMENT, null, 'V'),
          new LongOpt("isDebug", LongOpt.REQUIRED_ARGUMENT, null, 'D'),
          new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e'),
          new LongOpt("isNew", LongOpt.NO_ARGUMENT, null, 'N')
      };
  
      //Process command line args
      Getopt g = new Getopt(className, args, "U:i:S:X:p:n:P:K:T:D:NeV", OPTS);
      
      //Stop printing errors.
      g.setOpterr(false);
      
      // getopt returns -1 when the options are done, and returns '?' for unknown ones. The error
      // printing that would accompany them was switched off just above.
      while ((c = g.getopt()) != -1)
      {
          switch(c)
          {  
            case 'U':     
              // The value is used as given. The pretty query is added later, in
              // getMetricRequestURL.
              baseURLPath = getAndCheckOptArg(url, c, g);
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
              	cmonLog.debugLog(className, "parseOption", "", "", "Setting the baseURLPath=" + baseURLPath);
              }
              url = true;
            break;
            
            case 'i':     
              String interval = getAndCheckOptArg(intervalSet, c, g);
              intervalSet = true;
              // The option is in seconds and is stored in milliseconds. For example, -i 10 becomes
              // 10000. A non-numeric value throws, and parseOption returns false.
              this.interval = Long.parseLong(interval);
              this.interval = this.interval * 1000;
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
              	cmonLog.debugLog(className, "parseOption", "", "", "Setting the interval = " + this.interval);
              }
            break;
     
            case 'S':
              statsType = getAndCheckOptArg(statsTypeSet, c, g);
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
              	cmonLog.debugLog(className, "parseOption", "", "", "Setting the statsType=" + statsType);
              }
              statsTypeSet = true;
            break;
            
            case 'V':
              version = true;
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
              	cmonLog.debugLog(className, "parseOption", "", "", "Is version wise data enable");
              }
              match = 1;
            break;
            
            case 'X':     
              this.vectorPrefix = getAndCheckOptArg(vectorPrefix, c, g);
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
              	cmonLog.debugLog(className, "parseOption", "", "", "Setting the vectorPrefix = " + this.vectorPrefix);
              }
        			
        			// The word NOPREFIX, in any case, clears the prefix, so vectors are used
        			// without a leading part.
        			if(this.vectorPrefix.equalsIgnoreCase("NOPREFIX"))
        			  this.vectorPrefix = "";
              
              vectorPrefix = true;
            break;
            
            // Only sets a flag on the REST configuration. It takes no value.
            case 'e':     
              genericRestConfig.setEncryptedPassword(true);
              
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
              	cmonLog.debugLog(className, "parseOption", "", "", "Password encryption enabled.");
              }
            break;
          
            case 'p':
            {
              String positiveFiltered = getAndCheckOptArg(positiveFilter, c, g);
              
              // The list is split on commas and each dot becomes an underscore. For example, a,b.c
              // yields a and b_c, matching the form getVector produces.
              if (positiveFiltered != null && positiveFiltered != " ")
              {
                this.isFilterOptionUsed = true; // Every vector is checked against the filter list
                String array[] = positiveFiltered.split(",");
                String regrixString = null;
                
                for (int i = 0; i < array.length; i++)
                {
                  regrixString = array[i].replace(".", "_");
                  filteredList.add(regrixString);
                }
              }
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
              	cmonLog.debugLog(className, "parseOption", "", "", "Setting the positiveFilter = " + positiveFiltered);
              }
              positiveFilter = true;
            }
            break;
            
            case 'n':
            {
              String negativeFiltered = getAndCheckOptArg(negativeFilter, c, g);
              
              if (negativeFiltered != null && negativeFiltered != " ")
              {
                // Marks that matches should be excluded. The entries go into the same filteredList
                // as -p.
                this.isNegativeFilteroptionUsed = true;
                String array[] = negativeFiltered.split(",");
                String regrixString = null;
                
                for (int i = 0; i < array.length; i++)
                {
                  regrixString = array[i].replace(".", "_");
                  filteredList.add(regrixString);
                }
              }

              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
              	cmonLog.debugLog(className, "parseOption", "", "", "Setting the negativeFilter = " + negativeFiltered);
              }
              negativeFilter = true;
            }
            break;

            // Expects host:port. Fewer than two parts, or a port that is not a number, is reported
            // through usage.
            case 'T':
              String strProxy =  getAndCheckOptArg(proxyUrl, c, g);
              String[] temp = strProxy.split(":");
              if(temp.length < 2) { usage("Proxy Url should contain Proxy IP and Port as = IP:Port"); }
              genericRestConfig.setProxyHost(temp[0]);
              try{
                genericRestConfig.setProxyPort(Integer.parseInt(temp[1]));
              }catch(NumberFormatException ex){
                usage("proxy Port " + temp[1] + " should be numeric and value should be less then 65535.");
              }
              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Setting the prxy url  =" + strProxy);
              
              proxyUrl = true;
            break;
            
            case 'P':
              // The password is stored in the REST configuration. Unlike the user name, it is not
              // written to the debug log.
              genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPassword, c, g));
              
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
      	        cmonLog.debugLog(className, "parseOption", "", "", "Setting the prxy password.");
              }
              proxyPassword = true;
            break;
            
            case 'K':
              genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUser, c, g));
              
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
              	cmonLog.debugLog(className, "parseOption", "", "", "Setting the prxy user name =" + genericRestConfig.getProxyUser());
              }
              proxyUser = true;
            break;
            
            // Changes the log level immediately, so debug logging for options that follow on the
            // command line uses the new level.
            case 'D':
              String value = getAndCheckOptArg(debugSet, c, g);
              cmonLog.setDebugLevel(Byte.parseByte(value));
              debugSet = true;
            break;
            
            // Affects only the connection stats parser, selecting the newer field names.
            case 'N':
              this.newFormatFlag = true;
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
              	cmonLog.debugLog(className, "parseOption", "", "", "Setting the NewFormat Flag =" + newFormatFlag);
              }
            break;

            // An unknown option is skipped rather than failing the parse.
            case '?':
              if (cmonLog.debugLevel >= CmonLog.INFO)
              {
                cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
              }
            break;              
            
            default:
            break;
          }
      }
      
      //Validate options
      if(!url) { usage("Mandatory option [-U/--url <server Host:Port URL>] is missing"); }

      // Both options fill the one filteredList, so they cannot be combined.
      if(positiveFilter && negativeFilter)
      { usage("Option [-n/--negFilter <Negative Filter > And -p/--posFilter <Positive Filter> ] can not be used at the same time "); }
      
      // A proxy requires both its user name and its password to have been given.
      if(proxyUrl && (!proxyUser || !proxyPassword))
      { usage("Proxy Username [ -K/--proxyUser <proxyUserName>] and Proxy Password [ -P/--proxyPwd <proxyPassword> ] are required for proxy connection."); }

    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
      return false;
    }
    
    return true;
  }

  /**
   * Returns the last three dot-separated parts of a metric key, joined with underscores. For
   * a.b.c.d.e, the scan from the end sees the dot before e (the suffix), then the dots before d
   * and c, so it starts at c and returns c_d_e. A key with fewer parts is returned whole, and a
   * key with no dot is returned unchanged. It returns null only when an exception is caught.
   */
  public String getVector(String str)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
    {
      cmonLog.debugLog(className, "getVector", "", "", "Method Called for string." + str);
    }
    
    try
    {
      int count = 2;  // Number of dots, after the last one, to count from back to forward
      int dotCount = 0; // Dots counted so far after the last one
      int startIndex = -1; // Index to start with in string
      int endIndex = -1; // Index where the substring ends
      // The first dot found from the end only marks that a suffix exists. It is not counted toward
      // the two dots.
      boolean isSuffixFound = false;
      
      // Walks backwards, so the dots counted are the ones nearest the end of the key.
      for(int cntr = str.length() - 1; cntr >= 0; cntr--)
      {
        if(str.charAt(cntr) == '.')
        {
          if(!isSuffixFound)
          {
            isSuffixFound = true;
            endIndex = str.length();
            continue;
          }
          
          // The second counted dot (the third from the end) sets the start just after it.
          if(++dotCount == count)
          {
            startIndex = cntr + 1;
            break;
          }
        }
      }
      
      // If we not found any '.' in string
      if(endIndex == -1)
      {
        return str.replace(".", "_");
      }
      
      // Fewer than three dots means there is no start bound, so the whole key is kept. For x.y.z
      // the result is x_y_z.
      if(startIndex == -1)
        startIndex = 0;
      
      // endIndex is always the full length here, so the last part of the key is always kept.
      return str.substring(startIndex, endIndex).replace(".", "_");
    }
    catch(Exception ex)
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)
      {
        cmonLog.debugLog(className, "getVector", "", "", "exception occured in parsing vector = " + str);
      }
      cmonLog.stackTraceLog(className, "getVector", "", "", "Exception - ", ex);
    }
    return null;
  }

  /**
   * Reports whether the vector begins with any entry of filteredList, comparing both sides with
   * surrounding spaces trimmed. For example, filter c_d matches vector c_d_e. An empty list always
   * gives false.
   */
  private boolean isfilterListContainsVector(String vector)
	{
    if (cmonLog.debugLevel >= CmonLog.INFO)
    {
    	cmonLog.debugLog(className, "isfilterListContainsVector", "", "", "Method Called.");
		}
		
    boolean isFound = false;
    
    int cntr = 0;
    
    while(cntr < filteredList.size())
    {
      // A prefix test, not an exact match, so one filter entry can cover a whole family of
      // vectors.
      if(vector.trim().startsWith(filteredList.get(cntr).toString().trim()))
			{ 
				if (cmonLog.debugLevel >= CmonLog.INFO)
				{
					cmonLog.debugLog(className, "isfilterListContainsVector", "", "", "found vector - " + vector);
				}
				
        isFound = true;
        break;
      }
      else
      {
				cntr++;
      }
    }

    if(!isFound)
      return false;
    else
      return true;
  }  
  
  /**
   * Runs the monitor from the command line and writes output lines to standard output. isFromMain
   * keeps the loop running, because monParam is null on this path.
   */
  public static void main(String args[])
  {
    cm_gigaspace_db_stats obj = new cm_gigaspace_db_stats();

    obj.isFromMain = true;
    
    // Wraps standard output so sendData has a stream when no server supplies one.
    obj.outToClient = new DataOutputStream(System.out);

    if (obj.parseOption(args))
    {
      obj.runOnce();
    }
  }

  /**
   * Reports an option error as a Critical event and closes the monitor. It returns normally, so
   * parseOption carries on after calling it.
   */
  @Override
  public void usage(String errMsg)
  {
  	logEvent("Critical", errMsg);
    closeMonitor();
  }
}
