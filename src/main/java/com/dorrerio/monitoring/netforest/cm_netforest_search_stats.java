/*
 * Runs a periodic monitor that POSTs a JSON search request to a URL built from a base URL and a
 * relative path. It turns the aggregation buckets of each response into named vectors, each with
 * space-separated values. parseOption reads the settings from command-line options or a config
 * file. parseQueryAndStoreAggregations then rewrites the time-range filter and records, keyed by
 * nesting level, which aggregations are bucket levels (terms, range) and which are metric
 * operations. Each sample, getAndSetData posts the body, and parseQueryResult and parseBucket walk
 * the buckets depth-first into vectorDataMap. printData then writes one indexed line per vector,
 * while header mode (printVector) sends the vector-name list once and closes. The request must be
 * parsed before any response is walked, because both walks share queryLevel, resultLevel and the
 * level-keyed maps.
 */
package com.dorrerio.monitoring.netforest;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Holds all per-monitor state in instance fields shared across methods. Only operList is static,
 * and it is read-only after class loading.
 */
public class cm_netforest_search_stats implements Monitor
{

  /**
   * Used as the tag in every log call, as the program name given to Getopt, and in the usage text.
   */
  String className = "cm_netforest_search_stats";

  /**
   * Status codes returned by getAndSetData and printData. EXIT makes runOnce close the monitor,
   * FALSE skips output for this sample only, and TRUE means vectorDataMap holds data to send.
   */
  static final byte EXIT = 0;
  static final byte FALSE = 1;
  static final byte TRUE = 2;

  /**
   * Both are created in configureLogsAndParam, which every constructor calls, so they are non-null
   * before any other method runs.
   */
  CmonLog cmonLog = null;
  CmonConfig cmonConfig = null;
  /**
   * Set from the monitor parameters. A value above zero is appended to the log file names, and the
   * value is passed to isTestOver together with strTestRun.
   */
  long partitionID = 0;
  /**
   * "NA" means no test run is known; any other value is appended to the log file names and checked
   * each sample by isTestOver.
   */
  String strTestRun = "NA";

  Server server = null;
  /**
   * Joins the bucket keys of each nesting level into a vector name in getVectorName; the default
   * "_" is replaced by the value from the monitor parameters.
   */
  String strVectorSeparator = "_";
  /**
   * Used only to build the log file names, after "/" and ">" are replaced by "_".
   */
  String strVectorName = "NA";
  String debugLogfileName = "cm_netforest_search_stats_debug";
  String errorLogfileName = "cm_netforest_search_stats_error";
  String logfileNameExtn = ".log";
  CmonUtils cmonUtils = null;

  /**
   * Sampling period in milliseconds. runOnce sleeps this long between samples, and
   * createRelativeTimeInterval turns it into the query's relative time window. It comes from the
   * monitor parameters and may be overridden by -i.
   */
  long interval = 10000;
  /**
   * Keeps the sampling loop in runOnce running when there is no monParam, as when started from
   * main.
   */
  boolean isFromMain = false;
  /**
   * Counts consecutive samples that got no response. Failures 1 to 60 return FALSE and add one;
   * the 61st consecutive failure finds currRetry equal to 60 and returns EXIT. Any response resets
   * the count to 0.
   */
  int maxRetryConnection = 60;
  int currRetry = 0;
  
  public String separator = " ";
  
  /**
   * Destination for output when there is no executor. It is taken from the server in startMonitor,
   * or wraps System.out in main.
   */
  DataOutputStream outToClient = null;

  /**
   * "header" (in any case) selects printVector, which sends the vector list once; any other value
   * selects the sampling loop in runOnce.
   */
  String printLevel = "data";
  /**
   * Set by -X; the argument NOPREFIX is turned into an empty prefix.
   */
  String vectorPrefix;

  String elasticSearchBaseURL;
  String searchQueryURL;

  /**
   * Maps each vector name to its output index. New names get the current map size, so indexes run
   * 0, 1, 2 in first-seen order. Names are never removed, so a vector keeps the same index across
   * samples.
   */
  private HashMap<String, Integer> seqnVectorMap = new HashMap<String, Integer>();

  /**
   * Operation names from -o or GraphSequence, in output order. They are matched against the
   * operation names (avg, stats and so on) used as keys in each vector's data map, or against an
   * aggregation name, under which that aggregation's value is then kept.
   */
  private ArrayList<String> aggOperSeqList = new ArrayList<String>();

  /**
   * Keyed like operFieldMap ("<aggregation name>_<level>"). Holds the requested percents as
   * strings, in request-body order, so parseBucket can emit percentile values in that order.
   */
  private HashMap<String, ArrayList<String>> percentilesMap = new HashMap<String, ArrayList<String>>();

  /**
   * From -r or RelativePath=. It is URL-decoded in parseOption, then appended to the base URL in
   * createSearhQueryURL.
   */
  private String relativePath = null;
  
  private String configFilePath;
  /**
   * The decoded JSON request body. checkAndUpdateTimeRange may replace it with a re-serialized
   * copy whose time filter is rewritten, and getAndSetData posts it every sample.
   */
  private String requestPostBody = "";

  /**
   * The aggregations of this monitor's query. Keys have the form "<aggregation name>_<level>", as
   * built in parseAggregation.
   */
  HashMap<String, String> operFieldMap = new HashMap<String, String>();
  /**
   * Bucket aggregations (terms or range), keyed like operFieldMap and mapped to their field. When
   * this map is empty, getAndSetData reads only hits.total instead of walking aggregations.
   */
  HashMap<String, String> termFieldMap = new HashMap<String, String>();

  /**
   * Metric operation names that parseAggregation accepts; any other aggregation type except terms,
   * range and aggs is reported as unsupported.
   */
  static ArrayList<String> operList = new ArrayList<String>();

  /**
   * Nesting depth while the request's aggregations are parsed; top-level aggregations are level 1
   * because parseQueryAndStoreAggregations increments it before the first call.
   */
  int queryLevel = 0;
  /**
   * Nesting depth while a response is walked. It is reset to 0 per sample, becomes 1 in
   * parseQueryResult and rises by one for each bucket level entered, so it lines up with
   * queryLevel.
   */
  int resultLevel = 0;
  /**
   * Deepest level holding metric operations. When there are none, it is the deepest bucket level
   * plus one, the level at which the innermost buckets are walked.
   */
  int maxQueryDepth = 0;

  /**
   * Request stream for executeSearchQuery. readInput drains and closes it, so it is rebuilt before
   * every query.
   */
  InputStream body = null;

  // variables related vectors
  HashMap<String, HashMap<String, String>> vectorDataMap = new HashMap<String, HashMap<String, String>>();
  
  MonitorExecutor executor = null;
  private MonParameters monParam = null;

  /**
   * Fills operList once, when the class loads.
   */
  static
  {
    operList.add("avg");
    operList.add("sum");
    operList.add("min");
    operList.add("max");
    operList.add("percentiles");
    operList.add("cardinality");
    operList.add("extended_stats");
    operList.add("stats");
    operList.add("to");
    operList.add("from");
  }
  
  /**
   * Used by main. monParam stays null, so the loop in runOnce keeps running only because main sets
   * isFromMain.
   */
  public cm_netforest_search_stats()
  {
    configureLogsAndParam(null);
  }
  
  /**
   * Takes parameters and the output stream from the server; closeMonitor then ends the monitor
   * through the server.
   */
  public cm_netforest_search_stats(Server server)
  {
    this.server = server;
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }
  
  /**
   * Takes parameters from the executor; output then goes through executor.sendOutput and closing
   * through executor.endMonitorThread.
   */
  public cm_netforest_search_stats(MonitorExecutor executor)
  {
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }
  
  @Override
  public void startMonitor() 
  {
    try
    {
      // Cleared here because only main sets it; under a server or executor, the loop lifetime
      // depends on monParam's interrupt flag.
      isFromMain = false;
      String cmd = null;
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor", "", "", "method called.");

      // The argument string comes from the server when there is one, otherwise from the executor;
      // one of the two constructors with an argument must have been used.
      if (server != null) 
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "method called. Arguments : " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        cmd = server.monParameters.cmdArgs;
      } 
      else 
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        cmd = executor.getMonParameters().cmdArgs;
      }

      //set the parsed command line args
      parseOption(cmonUtils.convertStringTOStringArray(cmd));

      // After options are parsed, header mode runs one query to list vectors, and any other level
      // enters the sampling loop.
      if (printLevel.equalsIgnoreCase("header"))
        printVector();
      else
        runOnce();
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in starting monitor", e);
      closeMonitor();
    }
  }

  /**
   * Builds the log file names from the test run, vector name and partition, then creates the
   * logger, the utilities and the default interval. Example: test run "1234", vector "a/b" and
   * partition 5 give "cm_netforest_search_stats_debug_1234_a_b_5.log".
   */
  public void configureLogsAndParam(MonParameters monParam) 
  {
    cmonConfig = new CmonConfig();
    cmonConfig.addConfigParam("logFilePath", "logs");

    partitionID = Utils.getPartitionID(monParam);
    strTestRun = Utils.getTestRun(monParam);
    
    strVectorSeparator = Utils.getVectorSeperator(monParam);
    strVectorName = Utils.getVectorName(monParam);
    // "/" and ">" become "_" so the vector name can be used inside a log file name.
    strVectorName = strVectorName.replace("/", "_").replace(">", "_");

    if (!strTestRun.equals("NA"))
    {
      debugLogfileName += "_" + strTestRun;
      errorLogfileName += "_" + strTestRun;
    }

    if (!strVectorName.equals("NA")) 
    {
      debugLogfileName = debugLogfileName + "_" + strVectorName;
      errorLogfileName = errorLogfileName + "_" + strVectorName;
    }

    if (partitionID > 0) 
    {
      debugLogfileName += "_" + partitionID;
      errorLogfileName += "_" + partitionID;
    }

    cmonLog = new CmonLog(debugLogfileName + logfileNameExtn, errorLogfileName + logfileNameExtn, cmonConfig);
    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
    // Default sampling interval; an -i option parsed later replaces it.
    interval = Utils.getDefaultInterval(monParam);
  }

  /**
   * Resets only per-sample state. seqnVectorMap and the aggregation maps persist, so vector
   * indexes stay stable between samples.
   */
  private void initParams()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "initParams", "", "", "method called");

    resultLevel = 0;
    vectorDataMap.clear();
  }

  /**
   * Builds the URL and parses the request once, then samples until the test is over, monParam is
   * interrupted or, from main, forever. Each round clears state, queries, sends any data and
   * sleeps for interval.
   */
  public void runOnce()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "runOnce", "", "", "method called");

    try
    {

      // create the Search URL
      createSearhQueryURL();

      StringBuffer err = new StringBuffer();
      // A request that cannot be parsed goes to usage, which logs the error and calls
      // closeMonitor.
      if(!parseQueryAndStoreAggregations(err))
      {
        cmonLog.errorLog(className, "runOnce", "", "", "Query is not in correct format.");
        usage(err.toString());
      }

      // With a server or executor, the loop stops when monParam is interrupted; from main,
      // isFromMain keeps it running until the test-over check or a close.
      while (((monParam != null) && (!monParam.isInterrupted())) || (isFromMain))
      {
        // checking if test is over
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1)
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();
          return;
        }
        
        // reset the per-sample state
        initParams();

        // get and set the data 
        // If exit is returned then close monitor, if TRUE then send the data
        byte status = getAndSetData();
        // EXIT comes after the retry limit is exceeded or on an exception while handling the
        // response.
        if (status == EXIT) 
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Got Exit call from capturing call, so closing monitor for url = " + searchQueryURL);
          closeMonitor();
        }

        if (status == TRUE)
        {
          //printing the data on console via outToClient
          if(printData() == EXIT)
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Caught error in sending stats to NS/NDE, so monitor is closing.");
            closeMonitor();
          }
        }
        // The sleep happens after every sample, whether it produced data, failed or was skipped.
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        // going to sleep for sampling interval time
        Thread.sleep(interval);
      }
    } 
    catch (Exception ex) 
    {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught exception in running monitor", ex);
      closeMonitor(); 
    }
  }

  public byte getAndSetData()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAndSetData", "", "", "method called");

    try
    {
      // Stays TRUE unless an early return below gives FALSE or EXIT.
      byte dataStatus = TRUE;

      //Get sample from URL
      body = new ByteArrayInputStream(requestPostBody.getBytes("UTF-8"));
      // Returns the response text only for HTTP 200. A null result counts toward the retry limit
      // instead of failing the sample at once.
      String response = executeSearchQuery();

      if(response == null)
      {
        cmonLog.errorLog(className, "getAndSetData", "", "", "JSON Response is not found for URL = " + searchQueryURL + " Retry Count = " + currRetry);
        // With maxRetryConnection 60, the first 60 consecutive failures return FALSE; the next one
        // exits.
        if (maxRetryConnection == currRetry)
        {
          cmonLog.errorLog(className, "getAndSetData", "", "", "Retry(" + currRetry + ") Count Lime is exceeded. So marking as Exit. Url = " +  searchQueryURL);
          return EXIT;
        }
        else
        {
          currRetry++;
          return FALSE;
        }
      }

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getAndSetData", "", "", "Response : " + response);

      // Any non-null response, even one that later fails to parse, resets the retry count.
      currRetry = 0;
      // convert response string to json object
      Object json = JSONToJava(response);
      if(json == null)
      {
        cmonLog.errorLog(className, "getAndSetData", "", "", "Response should be in JSON format. Response = " + response);
        return FALSE;
      }

      // The response must be a JSON object. With bucket aggregations, its "aggregations" member is
      // walked by parseQueryResult below.
      JSONObject jsonObject = (JSONObject)json;

      // If sample does not aggregation, then extract result from hits object
      if(termFieldMap.isEmpty())
      {
        // Hits mode: with no bucket aggregations, the sample is a single vector named "hits"
        // holding hits.total. That value must be a JSON integer; any other shape throws, and the
        // catch below returns EXIT.
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "generateVectors", "", "", "Aggregation is not defined in query, so only hits will be extract from response");

        // total count
        long count = (Long)(((JSONObject)jsonObject.get("hits")).get("total"));

        HashMap<String, String> tDataMap = new HashMap<String, String>(1);
        tDataMap.put("count", count + "");
        vectorDataMap.put( "hits", tDataMap);
        return TRUE;
      }

      //getting query result 
      parseQueryResult((JSONObject)jsonObject.get("aggregations"));

      //Genreate vectors if data map has data,
      if(vectorDataMap.size() > 0)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getAndSetData", "", "", "Sample Data Map = " + vectorDataMap);

        //create vector map for graph sequence and index
        for(String vectorName : vectorDataMap.keySet())
        {
          if (!seqnVectorMap.containsKey(vectorName))
          {
            // A new vector gets the next free index. For example, if "200" already has 0 and "404"
            // appears, "404" gets 1.
            seqnVectorMap.put(vectorName, seqnVectorMap.size());
          }
        }
      }
      else
      {
        // An aggregation response that yields no vectors is logged and skipped for this sample;
        // the monitor keeps running.
        cmonLog.errorLog(className, "getAndSetData", "", "", "Sample stats are not availble for URL = " + searchQueryURL);
        return FALSE;
      }

      return dataStatus;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "getAndSetData", "","","Caught exception in parsing response", ex);
      return EXIT;
    }
  }
  
  private void sendData(String data) throws Exception
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "sendData", "", "", "Method Called.");
    
    // An executor, when set, takes precedence; otherwise bytes go to outToClient and are flushed
    // at once, so each line is sent as soon as it is built.
    if(this.executor != null)
      executor.sendOutput(data, true);
    else
    {
      this.outToClient.writeBytes(data);
      this.outToClient.flush();
    }
  }

  /**
   * Sends one line per vector in vectorDataMap's iteration order. Any send failure returns EXIT,
   * which makes runOnce close the monitor.
   */
  public byte printData()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "printData", "", "", "method called");

    try
    {

      if(vectorDataMap.size() > 0)
      {
        //Send data to NS
        for(Map.Entry vectData: vectorDataMap.entrySet())
        {
          HashMap<String, String> dataMap = (HashMap<String, String>)vectData.getValue();
          // In hits mode, only the bare count is sent, with no index or vector name.
          if(termFieldMap.isEmpty() && operFieldMap.isEmpty())
          {
            // total count
            sendData(( dataMap.get("count") ) + "\n");
          }
          else
          {
            String aggOperSampleValue = "";
            // With metric operations, the line carries the values in operation order; with only
            // bucket aggregations, it carries the bucket doc count.
            if(operFieldMap.size() > 0)
              aggOperSampleValue = getAggOperSampleValue(dataMap);
            else
              aggOperSampleValue = dataMap.get("count");

            // Line format is "<index>:<vector name>|<values>". For example, index 0, vector "200"
            // and stored values "12.5" (avg) and "30" (max) with -o avg,max give "0:200|12.5 30".
            sendData((seqnVectorMap.get(vectData.getKey()) + ":"+vectData.getKey()+"|") + aggOperSampleValue + "\n");
          }
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "printData", "", "", "Successfuly send sample to NS/NDE = " + seqnVectorMap.get(vectData.getKey()) + ":" + vectData.getKey() + "|" + vectData.getValue());
        }
      }

      return TRUE;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "printData", "", "", "Caught exception in printing sample data for monitor", ex);
      return EXIT;
    }
  }

  /**
   * Joins a vector's stored values with single spaces. With a sequence list, the list decides the
   * order; without one, the order is the HashMap's key order, which Java does not define.
   */
  private String getAggOperSampleValue(HashMap<String, String> dataMap)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAggOperSampleValue", "", "", "method called");

    String value = "";
    if(aggOperSeqList.size() > 0)
    {
      //get values for aggreagtion function sequences
      for(String operKey : aggOperSeqList)
      {
        // Sequence entries that have no value for this vector are skipped, not left blank, so
        // later values move left on that line.
        if(dataMap.containsKey(operKey))
        {
          if(value.equals(""))
            value = dataMap.get(operKey);
          else
            value += " " + dataMap.get(operKey);
        }
      }
    }
    else
    {
      for(String operKey : dataMap.keySet())
      {
        String data = dataMap.get(operKey);
        if(value.equals(""))
          value = data;
        else
          value += " " + data;
      }
    }

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAggOperSampleValue", "", "", "Sample Value = " + value);
    return value;
  }

  /**
   * Returns the argument of the current option. A repeated option, or a missing argument or one
   * starting with "-", is reported through usage, which closes the monitor.
   */
  private String getAndCheckOptArg(boolean isSet, int option, Getopt g)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className,"getAndCheckOptArg", "","", "Method called. opt = "+ option);

    //check for duplicate option
    if (isSet) 
    {
      // isSet is the flag for this option, so a second -U, for example, is rejected.
      usage("Duplicate " + (char) option + " option.");
    }

    String optArg = g.getOptarg();

    //check for opt argument
    if (optArg == null || optArg.startsWith("-")) 
    {
      // An argument starting with "-" is taken as the next option that Getopt consumed as this
      // option's argument.
      usage("Invalid option argument - " + optArg + ", for option " + option);
    }
    
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className,"getAndCheckOptArg", "","", "Argument for option "+ option + " is "+optArg);

    return optArg;
  }

  /**
   * Parses the text between the first "{" and the last "}" into a JSON value. It returns null when
   * there is no brace or the text does not parse, so callers treat null as "not JSON".
   */
  private Object JSONToJava(String jsonStr)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "JSONToJava", "","", "Method called.");

    JSONParser jsonParser = new JSONParser();
    Object job=null;
    String strJsonObj="";
    try
    {
      // Because a newline is always appended, the string never ends with "}", so the check below
      // is always true and the brace extraction runs for every input. Text before the first "{"
      // and after the last "}" is dropped.
      if(!jsonStr.endsWith("\n"))
        jsonStr += "\n";

      String leftBrace = "{";
      String rightBrace = "}";

      // With no "{" in the text, substring gets -1 and throws; the catch logs it and null is
      // returned.
      if(!(jsonStr.startsWith(leftBrace) && jsonStr.endsWith(rightBrace)))
      {
        strJsonObj = jsonStr.substring(jsonStr.indexOf(leftBrace), jsonStr.lastIndexOf(rightBrace)+1);
      }

      job = jsonParser.parse(strJsonObj);
    }
    catch(Exception ex)
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "JSONToJava", "","", "Exception in parsing data in json object = " + jsonStr);
      cmonLog.stackTraceLog(className,"JSONToJava" , "", "","Exception in parsing data in json object  = " + jsonStr,ex);
    }

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "JSONToJava", "","", "Returning javaObject.");

    return job;
  }
  
  private boolean createSearhQueryURL()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "createSearhQueryURL", "", "", "method called. Elastic Base URL = "+ elasticSearchBaseURL +", relativePath = "+ relativePath);
    
    // append http if not there in base url
    if(!elasticSearchBaseURL.startsWith("http://") && !elasticSearchBaseURL.startsWith("https://"))
      searchQueryURL = "http://" + elasticSearchBaseURL;  
    else
      searchQueryURL = elasticSearchBaseURL;
    
    // Ensure that url have exact one "/"
    if(searchQueryURL.endsWith("/") || relativePath.startsWith("/"))
      searchQueryURL += ""+relativePath;
    else
      searchQueryURL += "/"+relativePath;
    
    // The result is stored in searchQueryURL, which every query and log message uses; the return
    // value is always true.
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "createSearhQueryURL", "", "", "Elastic Search URL = "+ searchQueryURL);

    return true;
  }

  /**
   * Walks one "aggs" object recursively. Each aggregation name's body keys are classified into
   * termFieldMap (terms, range) or operFieldMap (metrics), keyed "<name>_<queryLevel>". It returns
   * false if any type is unsupported or parsing throws, but still records the supported ones.
   */
  public boolean parseAggregation(JSONObject jsonAggObj)
  {
    try
    {
      boolean result = true;
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseAggregation", "", "", "method called. Aggregation Body = " + jsonAggObj.toJSONString());
      
      Set keySet = jsonAggObj.keySet();
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseAggregation", "", "", "method called. Key Set  = " + keySet);
      
      // Each key at this level is an aggregation name chosen in the request. Its value must be a
      // JSON object, otherwise the cast throws and the method returns false.
      for(Object key : keySet)
      {
        String keyStr = key.toString();

        JSONObject aggrObj = (JSONObject)jsonAggObj.get(keyStr);
        Set aggName = aggrObj.keySet();

        // Example at level 1:
        // {"by_status":{"terms":{"field":"status"},"aggs":{"lat":{"avg":{...}}}}} records
        // by_status_1 as field status in termFieldMap and lat_2 as avg in operFieldMap.
        for (Object obj : aggName)
        {
          String aggStr = obj.toString();

          // terms and range both require a "field" member; the field name is recorded, but
          // parseBucket needs only the key's presence.
          if(aggStr.equals("terms"))
            termFieldMap.put(keyStr+"_"+queryLevel, ((JSONObject)aggrObj.get(aggStr)).get("field").toString());
          else if(aggStr.equals("range"))
            termFieldMap.put(keyStr+"_"+queryLevel, ((JSONObject)aggrObj.get(aggStr)).get("field").toString());
          else if(aggStr.equals("aggs"))
          {
            JSONObject aggrSubObj = (JSONObject)aggrObj.get("aggs");

            // The level is raised only for the nested call and lowered after it, so sibling
            // aggregations after a sub-aggregation still get this level.
            queryLevel += 1;
            // The recursive call comes first in the expression, so it always runs; with result
            // first, a prior false would skip parsing the rest of the tree.
            result = parseAggregation(aggrSubObj) && result;
            queryLevel -= 1;
          }
          else if(operList.contains(aggStr))
          {
            if(aggStr.equals("percentiles"))
            {
              // Percents are stored as their JSON text. An integer 95 becomes "95" and 99.9 stays
              // "99.9"; the response may spell the keys differently, so getPercentileValue matches
              // them by numeric value.
              JSONArray percentiles = (JSONArray)((JSONObject)aggrObj.get(aggStr)).get("percents");

              ArrayList<String> perList = new ArrayList<String>();
              for(int i = 0; i < percentiles.size(); i++)
              {
                perList.add(String.valueOf(percentiles.get(i)));
                
                if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "parseAggregation", "", "", "Aggregate Percentiles are = " + perList);
              }
              percentilesMap.put(keyStr+"_"+queryLevel, perList );
            }
            // Every metric aggregation is recorded, including percentiles, so parseBucket can find
            // it by name and level.
            operFieldMap.put(keyStr+"_"+queryLevel, aggStr);
          }
          else
          {
            // An unsupported type makes the whole parse fail once the loop ends; the loop
            // continues so every unsupported type is logged.
            cmonLog.errorLog(className, "parseAggregation", "", "", "Not supported aggregation = " + aggStr);
            result = false;
          }
        }
      }
      
      return result;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseAggregation", "", "", "Caught exception in parsing aggregation from request query body", ex);
      return false;
    }
  }

  /**
   * Keeps in operFieldMap only the metric operations at the deepest level that has any. Operations
   * in outer buckets are dropped and never reported. It returns false only if a key's level suffix
   * is not a number.
   */
  private boolean removeMiddleAggOperations()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "removeMiddleAggOperations", "", "", "method called");

    try
    {
      // The level is the text after the last "_", so aggregation names that contain underscores
      // still parse correctly.
      Set operSet = operFieldMap.keySet();
      for (Object key : operSet)
      {
        int level = Integer.parseInt(key.toString().substring(key.toString().lastIndexOf("_") + 1));
        // maxQueryDepth is a field and only grows here, so it assumes the request is parsed once
        // per instance.
        if(level > maxQueryDepth)
          maxQueryDepth = level;
      }

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "removeMiddleAggOperations", "", "", "Max Query Depth Level = " + maxQueryDepth);

      // remove all levels from operation map except maxQuerDepth (which is of last level in query)
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "removeMiddleAggOperations", "", "", "Before remove middle operations, Operation-field map = " + operFieldMap);

      // Keys are collected first and removed afterwards, because removing from operFieldMap while
      // iterating its key set would break the iteration.
      ArrayList<String> removeLevelList = new ArrayList<String>();

      for(Object key : operSet)
      {
        // Example: lat_2 (avg) and total_1 (sum) give a max depth of 2, so total_1 is removed and
        // only lat is reported per innermost bucket.
        if(Integer.parseInt(key.toString().substring(key.toString().lastIndexOf("_") + 1)) != maxQueryDepth)
          removeLevelList.add(key.toString());
      }

      for(String key : removeLevelList)
        operFieldMap.remove(key);

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "removeMiddleAggOperations", "", "", "After remove middle operations, Operation-field map = " + operFieldMap);

      return true;
    }catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "removeMiddleAggOperations", "", "", "Caught exception in remove middle level operation from operation maps ", ex);
      return false;
    }
  }

  private boolean checkAndUpdateTimeRange(JSONObject requestQueryObject)
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "checkAndUpdateTimeRange", "", "", "method called. JSON Object = " + requestQueryObject);

      // Path of keys walked from the root to the object holding "bool"; each step must exist.
      String[] queryObjects = {"query"};

      JSONObject obj = requestQueryObject;
      for(int i = 0; i < queryObjects.length; i++)
      {
        obj = (JSONObject)obj.get(queryObjects[i]);
        if (obj !=null)
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "checkAndUpdateTimeRange", "", "", queryObjects[i] + " object is found");
        }
        else
        {
          cmonLog.errorLog(className, "checkAndUpdateTimeRange", "", "", queryObjects[i] + " object is null.");
          return false;
        }
      }

      // A must entry holding a non-object throws on the cast below, which lands in the outer catch
      // and fails the whole check.
      JSONArray mustObj = ((JSONArray)(((JSONObject)obj.get("bool")).get("must")));
      if(mustObj == null)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "checkAndUpdateTimeRange", "", "", " must object is not found, time range should be specified in query");
        return false;
      }

      // parse time range from must object and update it.
      for(int i = 0; i < mustObj.size(); i++)
      {
        JSONObject childObj = (JSONObject)mustObj.get(i);

        if(childObj == null)
          continue;

        if(childObj.containsKey("range"))
        {
          JSONObject rangeObj = (JSONObject)((JSONObject)childObj.get("range"));

          if(rangeObj == null)
            continue;

          if(rangeObj.containsKey("@timestamp"))
          {
            JSONObject timeRangeObj = (JSONObject)rangeObj.get("@timestamp");
            if(timeRangeObj == null)
              continue;

            // Only "gt" is examined; filters that use other bounds such as "gte" are sent
            // unchanged.
            if(timeRangeObj.containsKey("gt"))
            {
              // Example: interval 300000 ms gives "now-5m", so each query covers the last sampling
              // period.
              String rt = createRelativeTimeInterval();
              try
              {
                String st = (String)timeRangeObj.get("gt");

                if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "checkAndUpdateTimeRange", "", "", "Time range in query = " + st);
                
                // st is null when "gt" is present but JSON null; a non-string "gt" fails the cast,
                // and the inner catch keeps the body unchanged.
                if(st == null)
                {
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "checkAndUpdateTimeRange", "", "", "interval is null, so updating with sample interval = " + rt);
                  
                  timeRangeObj.put("gt", rt);
                  requestPostBody = requestQueryObject.toJSONString();
                }

                // Any "$" marks a placeholder such as "$interval", which is replaced by the
                // computed window.
                if(st != null && st.contains("$"))
                {
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "checkAndUpdateTimeRange", "", "", "interval is parameterized, so updating with sample interval = " + rt);
                  
                  timeRangeObj.put("gt", rt);
                  requestPostBody = requestQueryObject.toJSONString();   
                }
                if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "checkAndUpdateTimeRange", "", "", "Request body = " + requestQueryObject);
              }
              catch(Exception ex)
              {
                cmonLog.stackTraceLog(className, "checkAndUpdateTimeRange", "", "", "caught exception in updating interval, so setting default sample interval = "+ rt, ex);
              }
            }
          }
        }
      }

      return true;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "checkAndUpdateTimeRange", "", "", "caught exception in updateing time interval", ex);
      return false;
    }
  }
  
  /**
   * Parses the request once, before any sampling. It checks for JSON, rewrites the time filter,
   * records aggregations, drops outer operations and checks operation order. On failure it returns
   * false with a reason appended to err.
   */
  private boolean parseQueryAndStoreAggregations(StringBuffer err)
  {
    try
    {
      //parse query result for vectors
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseQueryAndStoreAggregations", "", "", "Search Filter and Aggregations = " + requestPostBody);

      //load search filter
      Object json = JSONToJava(requestPostBody);

      // With no parseable JSON object in the body, nothing else can be set up.
      if(json == null)
      {
        cmonLog.errorLog(className, "parseQueryAndStoreAggregations", "", "", "Request Query should be in json format. Query = " + requestPostBody);
        err.append("Request Query should be in json format.");
        return false;
      }

      JSONObject jsonObject = (JSONObject)json;

      // The time filter is checked even when there are no aggregations, so hits-mode requests also
      // need query.bool.must.
      if(!checkAndUpdateTimeRange(jsonObject))
      {
        cmonLog.errorLog(className, "parseQueryAndStoreAggregations", "", "", "Time range filter is not in correct format. Request Body = " + requestPostBody);
        err.append("Time range filter is not in correct format.");
        return false;
      }

      //parsing aggregation
      JSONObject jsonAggObj = (JSONObject)jsonObject.get("aggs");

      // No "aggs" means hits mode: both aggregation maps stay empty and getAndSetData reads
      // hits.total.
      if(jsonAggObj == null)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseQueryAndStoreAggregations", "", "", "Query Body does not contain aggregation. Query = " + requestPostBody);
        return true;
      }

      // Top-level aggregations become level 1, matching the resultLevel of 1 set in
      // parseQueryResult when the response is walked.
      queryLevel++;
      if(!parseAggregation(jsonAggObj))
      {
        err.append("Caught error in request body parsing. Request body is be in proper format");
        return false;
      }

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseQueryAndStoreAggregations", "", "", "Term - field Aggregation Map with level = " + termFieldMap);

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseQueryAndStoreAggregations", "", "", "Operation - field Aggregation Map with level = " + operFieldMap);

      // With more than one remaining operation, their output order must come from -o or
      // GraphSequence, and the list must have exactly as many entries as operations.
      if(operFieldMap.size() > 0)
        removeMiddleAggOperations();  //removing middle level operation
      
      //checking aggregation operation sequences
      if(operFieldMap.size() > 1 && aggOperSeqList.size() != operFieldMap.size())
      {
        cmonLog.errorLog(className, "parseQueryAndStoreAggregations", "", "", "Aggregate operation are more than one, so Aggregate Operation sequence should be define as per GDF.");
        err.append("Aggregate operation are more than one, so Aggregate Operation sequence should be define as per GDF");
        return false;
      }

      // Without operations, doc_count is reported from the innermost buckets. Buckets of a level-L
      // terms aggregation are walked at resultLevel L+1, hence the +1. Example: by_status_1 and
      // by_host_2 give maxQueryDepth 3.
      if(operFieldMap.isEmpty())
      {
        for(String key : termFieldMap.keySet())
        {
          int level = Integer.parseInt(key.substring(key.lastIndexOf("_") + 1));
          if(level > maxQueryDepth)
            maxQueryDepth = level;
        }
        maxQueryDepth += 1;
      }
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseQueryAndStoreAggregations", "", "", "Caught exception parsing in request body", ex);
      err.append("Caught exception parsing in request body.");
      return false;
    }
    return true;
  } 
  
  public String executeSearchQuery()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "executeSearchQuery", "", "", "method called.");

    HttpURLConnection restServiceConnection = null;
    String responseString = null;

    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "executeSearchQuery", "", "", "executing query [" + searchQueryURL+"]");

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "executeSearchQuery", "", "", "Request Body = " + requestPostBody);

      // POST with output enabled, so the request body can be written before the response code is
      // read.
      URL restServiceURL = new URL(searchQueryURL);
      restServiceConnection = (HttpURLConnection) restServiceURL.openConnection();
      restServiceConnection.setRequestMethod("POST");
      restServiceConnection.setDoOutput(true);

      OutputStream outputStream = restServiceConnection.getOutputStream();

      outputStream.write(readInput(body));

      outputStream.close();

      // getResponseCode sends the request and waits for the reply status.
      int status = restServiceConnection.getResponseCode();
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "executeSearchQuery", "", "", "Response status code is = " + status);

      // Only 200 produces a response string; any other status logs a critical event and returns
      // null, which getAndSetData counts as a retry.
      if (status == HttpURLConnection.HTTP_OK)    //check response code is 200 or not
      {
        InputStream restServiceConnectionInputStream = restServiceConnection.getInputStream();
        byte[] response = readInput(restServiceConnectionInputStream);
        responseString = new String(response, "UTF-8");    
      }
      else
      {
        // The event is sent to the output as well as to the error log, so the failure is visible
        // to whoever reads the monitor output.
        cmonLog.errorLog(className, "executeSearchQuery", "", "", "bad response status code is = " + status);
        logEvent("Critical", "bad Response code :" + status + " from URL:" + searchQueryURL);
      }
    } 
    catch (MalformedURLException mue) 
    {
      cmonLog.stackTraceLog(className, "executeSearchQuery", "", "", "MalformedURLException - ", mue);
      logEvent("Critical", "Given URL is Malformed :" + searchQueryURL);
    } 
    catch (NoRouteToHostException nrhe) 
    {
      cmonLog.stackTraceLog(className, "executeSearchQuery", "", "", "NoRouteToHostException - ", nrhe);
      logEvent("Critical", "Unable to connect to  :'" + searchQueryURL + "' please check whether Internet connection is availaible" );
    } 
    catch (SocketException se) 
    {
      cmonLog.stackTraceLog(className, "executeSearchQuery", "", "", "ConnectException - ", se);
      logEvent("Critical", "Connection timed out to URL :'" + searchQueryURL + "' please check whether given URL is reachable ");
    } 
    catch (IOException ioe) 
    {
      cmonLog.stackTraceLog(className, "executeSearchQuery", "", "", "IOException - ", ioe);
      logEvent("Critical", "Error Reading Data from URL,   :" + searchQueryURL);
    } 

    return responseString;
  }
  // parse the rest response, There will be bucket key, so it will fetch bucket and process on each value
  public void parseBucket(JSONArray buckets, HashMap<Integer, String> vectorCrumb)
  {
    // Walks one bucket array depth-first. Each bucket's key is stored in vectorCrumb at its level,
    // and its members are handled by name: metric operations store values under the vector named
    // by the crumb, and nested bucket aggregations recurse. In count-only mode, doc_count is
    // stored at the deepest level. Exceptions are logged and end the walk of this array.
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseBucket", "", "", "Bucket Array = " + buckets + ", Vector Bread Crumb = " + vectorCrumb + ", Level = " + resultLevel);

      for(Object bs : buckets)
      {
        String value = "";

        JSONObject bckt = (JSONObject)bs;
        Set set = bckt.keySet();
        // The level is raised before the key is stored, so a bucket's key lands at its own depth:
        // top-level buckets go at 2, their child buckets at 3.
        resultLevel++;
        String key = String.valueOf(bckt.get("key"));
        vectorCrumb.put(resultLevel, key);
        // Every bucket must carry an integer doc_count, otherwise the cast throws and the rest of
        // this array is skipped.
        long count = (Long)(bckt.get("doc_count"));

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseBucket", "", "", "Key = " + key + ", count = " + count + ", Level = " + resultLevel + ", Vector Bread Crumb = " + vectorCrumb);

        for(Object obj : set)
        {
          String keyStr = obj.toString();

          // Metric results in a bucket appear under the aggregation name at the bucket's level,
          // matching the keys built by parseAggregation (lat_2 inside top-level buckets, for
          // example).
          if(operFieldMap.containsKey(keyStr+"_"+resultLevel))    //operation get value for a key
          {
            String opernName = operFieldMap.get(keyStr+"_"+resultLevel);
            // sibling aggregations of one operation are told apart by the aggregation name in the sequence
            String dataKey = aggOperSeqList.contains(keyStr) ? keyStr : opernName;
            // Single-value metrics are read from their "value" member and formatted with
            // Utils.fmtDouble.
            if(opernName.equals("avg") || opernName.equals("max") || opernName.equals("min") || opernName.equals("sum") || opernName.equals("cardinality"))
            {
              Object valueObj = ((JSONObject)bckt.get(keyStr)).get("value");
              value = Utils.fmtDouble(Utils.getDoubleValueFromObject(valueObj));
              String vecName = getVectorName(vectorCrumb);
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseBuckter", "", "", "Vector = " + vecName + ", Value = " + value + ", Level = " + resultLevel);
              // A vector's inner map is created on its first value; later operations of the same
              // bucket add their own keys to it.
              if(!vectorDataMap.containsKey(getVectorName(vectorCrumb)))
              {
                HashMap<String, String> temp = new HashMap<String, String>();
                temp.put(dataKey, value);
                vectorDataMap.put(getVectorName(vectorCrumb), temp);
              }
              else
                vectorDataMap.get(getVectorName(vectorCrumb)).put(dataKey, value);
            }
            else if(opernName.equals("extended_stats"))
            {
              JSONObject valueObj = (JSONObject)bckt.get(keyStr);
              String count_value = Utils.fmtDouble(Utils.getDoubleValueFromObject(valueObj.get("count")));
              String min_value = Utils.fmtDouble(Utils.getDoubleValueFromObject(valueObj.get("min")));
              String max_value = Utils.fmtDouble(Utils.getDoubleValueFromObject(valueObj.get("max")));
              String avg_value = Utils.fmtDouble(Utils.getDoubleValueFromObject(valueObj.get("avg")));
              String sum_value = Utils.fmtDouble(Utils.getDoubleValueFromObject(valueObj.get("sum")));
              String sum_of_squares_value = Utils.fmtDouble(Utils.getDoubleValueFromObject(valueObj.get("sum_of_squares")));
              String variance_value = Utils.fmtDouble(Utils.getDoubleValueFromObject(valueObj.get("variance")));
              String std_deviation_value = Utils.fmtDouble(Utils.getDoubleValueFromObject(valueObj.get("std_deviation")));

              String vecName = getVectorName(vectorCrumb);
              
              cmonLog.debugLog(className, "parseBucket", "", "", "Vector = " + vecName + ", Avg = " + avg_value + ", Min = " + min_value + ", Max = " + max_value + ", Count = " + count_value + ", Sum Square = " + sum_of_squares_value + " Level = " + resultLevel);
              
              // Five values are emitted in the order avg, min, max, count, sum_of_squares.
              value = avg_value + " " + min_value + " " + max_value + " " +  count_value + " " + sum_of_squares_value;

              if(!vectorDataMap.containsKey(getVectorName(vectorCrumb)))
              {
                HashMap<String, String> temp = new HashMap<String, String>();
                temp.put(dataKey, value);
                vectorDataMap.put(getVectorName(vectorCrumb), temp);
              }
              else
                vectorDataMap.get(getVectorName(vectorCrumb)).put(dataKey, value);
            }
            else if(opernName.equals("stats"))
            {
              JSONObject valueObj = (JSONObject)bckt.get(keyStr);
              String count_value = Utils.fmtDouble(Utils.getDoubleValueFromObject(valueObj.get("count")));
              String min_value = Utils.fmtDouble(Utils.getDoubleValueFromObject(valueObj.get("min")));
              String max_value = Utils.fmtDouble(Utils.getDoubleValueFromObject(valueObj.get("max")));
              String avg_value = Utils.fmtDouble(Utils.getDoubleValueFromObject(valueObj.get("avg")));
              String sum_value = Utils.fmtDouble(Utils.getDoubleValueFromObject(valueObj.get("sum")));

              String vecName = getVectorName(vectorCrumb);

              cmonLog.debugLog(className, "parseBucket", "", "", "Vector = " + vecName + ", Avg = " + avg_value + ", Min = " + min_value + ", Max = " + max_value + ", Count = " + count_value + ", Level = " + resultLevel);

              // stats emits four values in the order avg, min, max, count.
              value = avg_value + " " + min_value + " " + max_value + " " +  count_value;

              if(!vectorDataMap.containsKey(getVectorName(vectorCrumb)))
              {
                HashMap<String, String> temp = new HashMap<String, String>();
                temp.put(dataKey, value);
                vectorDataMap.put(getVectorName(vectorCrumb), temp);
              }
              else
                vectorDataMap.get(getVectorName(vectorCrumb)).put(dataKey, value);
            }
            else if (opernName.equals("percentiles"))
            {
              JSONObject valueObj = (JSONObject)(((JSONObject)bckt.get(keyStr)).get("values"));
              // The percents list is found under the same "<name>_<level>" key as the operation,
              // so the values keep the request's percent order.
              ArrayList<String> perList = percentilesMap.get(keyStr+"_"+resultLevel);
              String values = "";
              // Values are joined in the order of the percents given in the request body.
              for(String valK : perList)
              {
                // Example: percents "95" and "99.9" against response keys "95.0" and "99.9" yield
                // both values, space-joined in that order.
                String data = Utils.fmtDouble(Utils.getDoubleValueFromObject(getPercentileValue(valueObj, valK)));
                if(values.equals(""))
                  values = data;
                else
                  values += " " + data;
                if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "parseBucket", "", "", "Percentile "+ valK +", value = " + values);
              }
              if(!vectorDataMap.containsKey(getVectorName(vectorCrumb)))
              {
                HashMap<String, String> temp = new HashMap<String, String>();
                temp.put(dataKey, values);
                vectorDataMap.put(getVectorName(vectorCrumb), temp);
              }
              else
                vectorDataMap.get(getVectorName(vectorCrumb)).put(dataKey, values);
            }
            else
            {
              cmonLog.errorLog(className, "parseBucket", "", "", "Aggregate Function ["+ opernName +"] is not supported. Level = " + resultLevel);
            }
          }
          else if(termFieldMap.containsKey(keyStr+"_"+resultLevel))    //terms or range object
          {

            // A nested terms or range aggregation recurses with the same crumb, so deeper keys
            // extend the current vector name.
            parseBucket(((JSONArray)((JSONObject)bckt.get(keyStr)).get("buckets")), vectorCrumb);
          }
          else if(operFieldMap.isEmpty() && keyStr.equals("doc_count") && (resultLevel == maxQueryDepth))    //doc_count object, at operFieldMap is empty
          {
            String vecName = getVectorName(vectorCrumb);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseBucket", "", "", "Vector Name = " + vecName + ", Count = " + count + ", Level = " + resultLevel);

            if(!vectorDataMap.containsKey(vecName))
            {
              HashMap<String, String> temp = new HashMap<String, String>();
              temp.put("count", Utils.fmtDouble(Utils.getDoubleValueFromObject(count)));
              vectorDataMap.put(getVectorName(vectorCrumb), temp);
            }
            else
              vectorDataMap.get(getVectorName(vectorCrumb)).put("count", Utils.fmtDouble(Utils.getDoubleValueFromObject(count)));
          }
        }
        // The level is lowered after each bucket, so the next sibling reuses the same depth. Back
        // at level 1, the crumb is cleared so the next top-level bucket starts a new name.
        resultLevel--;

        // if result level is one, then clear vector crumb
        if(resultLevel == 1)
          vectorCrumb.clear();
      }
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseBucket", "", "", "caught exception in parsing bukect on json array = " + buckets, ex);
    }
  }

  /**
   * Returns the value in the percentiles "values" object whose key equals the given percent
   * numerically, or null when none matches.
   */
  private Object getPercentileValue(JSONObject valueObj, String percent)
  {
    // The requested percent is compared as a number; keys that do not parse as numbers are
    // skipped.
    double p = Double.parseDouble(percent);
    for(Object valK : valueObj.keySet())
    {
      try
      {
        // Exact double equality is enough because both sides come from parsing the text of the
        // same percent values.
        if(Double.parseDouble(valK.toString()) == p)
          return valueObj.get(valK);
      }
      catch(NumberFormatException e)
      {
        // key is not a percent, such as a formatted string key
      }
    }
    return null;
  }

  /**
   * Builds the vector name by joining the crumb's keys in level order with strVectorSeparator.
   * Example: {2="200", 3="web1"} with "_" gives "200_web1". An empty crumb gives "".
   */
  public String getVectorName(HashMap<Integer, String> vectorCrumb)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getVectorName", "", "", "method called. Map = " + vectorCrumb);

    String name = "";

    Set set = vectorCrumb.keySet();
    ArrayList sortedKeyList = new ArrayList(set);
    // Sorting the Integer levels fixes the order from outer to inner, whatever order the HashMap
    // returns them in.
    Collections.sort(sortedKeyList);

    for(Object key : sortedKeyList)
    {
      if(name.equals(""))
        name = name + vectorCrumb.get(key);
      else
        name += strVectorSeparator + vectorCrumb.get(key);
    }

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getVectorName", "", "", "method called. Map = " + vectorCrumb);
    return name;
  }
  
  /**
   * Entry point of the response walk. It raises resultLevel to 1 for the top "aggregations" object
   * and starts a fresh crumb for each top-level bucket aggregation.
   */
  private void parseQueryResult(JSONObject jsonObj)
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseQueryResult", "", "", "method called");

      Set set = jsonObj.keySet();
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseQueryResult", "", "", "First Level keys set is = "+ set);

      // Raised once, not per key, because every key here is at level 1.
      resultLevel++;
      for(Object key: set)
      {
        String keyStr = key.toString();
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseQueryResult", "", "", "termFieldMap = " + termFieldMap + ", Oper Map = " + operFieldMap + ", Key = "+ keyStr+"_"+resultLevel);

        // Only keys registered as level-1 bucket aggregations are walked; other top-level keys are
        // ignored here.
        if(termFieldMap.containsKey(keyStr+"_"+resultLevel))
          parseBucket(((JSONArray)((JSONObject)jsonObj.get(keyStr)).get("buckets")), new HashMap<Integer, String>());
      }
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseQueryResult", "", "", "caught exception in parsing query response", ex);
    }
  }

  /*
   * This function return relative time in elastic search format of give sample interval time
   * If interval is greater than 1 hr(3600000 ms), then time range return hour in relative format else
   * if interval is greater than 1 minutes(60000 ms), then time range return minutes in relative format
   * otherwise time range return in seconds in relative format.
   * 
   * for example, if time interval is 10 sec then this function will return "now-10s" 
   * if time interval is 5 minutes then this function will return "now-5m"
   * if time interval is 2 hours then this function will return "now-2h"
   * 
   */
  private String createRelativeTimeInterval()
  {
    // Integer division truncates and each test is a strict ">". So 90000 ms gives "now-1m",
    // exactly 60000 ms gives "now-60s", and 500 ms gives "now-0s".
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "createRelativeTimeInterval", "", "", "method called. Interval = " + interval);

      String timeInterval = "";
      if(interval > 60*60*1000)
      {
        timeInterval = "now-"+(interval/(60*60*1000))+"h";
      }
      else if(interval > 60*1000)
      {
        timeInterval = "now-"+(interval/(60*1000))+"m";
      }
      else 
      {
        timeInterval = "now-"+(interval/(1000))+"s";
      }

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "createRelativeTimeInterval", "", "", "Time interval = " + timeInterval);
      return timeInterval;
    }
    catch(Exception ex)
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "createRelativeTimeInterval", "", "", "Caught exception in calculating, so making as default Time interval = now-10s");
      return "now-10s";
    }
  }

  /**
   * Runs one query for header mode to learn the vector names. It repeats runOnce's setup, then
   * fills seqnVectorMap from a single response. It has no retry; it returns false on any missing
   * response, missing aggregations or empty result.
   */
  private boolean generateVectors()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "generateVectors", "","", "method called");
    
    try
    {
      createSearhQueryURL();
      
      StringBuffer err = new StringBuffer();
      if(!parseQueryAndStoreAggregations(err))
      {
        usage(err.toString());
        return false;
      }

      // parsing aggregation
      if(termFieldMap.isEmpty() && operFieldMap.isEmpty())
      {
        // A request with no aggregations has only the "hits" count and no per-bucket vector names
        // to list.
        cmonLog.errorLog(className, "generateVectors", "", "", "Aggregation is not defined in query, so printLevel[Header] is not supported.");
        return false;
      }

      //Get sample from URL
      body = new ByteArrayInputStream(requestPostBody.getBytes("UTF-8"));      
      // The request stream is rebuilt just above because readInput drains and closes it.
      String response = executeSearchQuery();
      
      if(response == null)
      {
        cmonLog.errorLog(className, "generateVectors", "", "", "Response not found");
        return false;
      }
      
      Object json = JSONToJava(response);
      
      if(json == null)
      {
        cmonLog.errorLog(className, "generateVectors", "", "", "Response should be in JSON format. Response = " + response);
        return false;
      }
      
      JSONObject jsonObject = (JSONObject)json;
      
      //getting aggregation object
      JSONObject aggsObj = (JSONObject)jsonObject.get("aggregations");
      
      //getting result vectors 
      parseQueryResult(aggsObj);
      
      //Genreate vectors if data map has data,
      if(vectorDataMap.size() > 0)
      {
        //create vector map for graph sequence and index
        for(String vectorName : vectorDataMap.keySet())
        {
          if (!seqnVectorMap.containsKey(vectorName))
          {
            seqnVectorMap.put(vectorName, seqnVectorMap.size());
          }
        }
      }
      else
      {
        return false;
      }

      return true;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "generateVectors", "", "", "Caught exception in generation vector name from = " + searchQueryURL, ex);
      return false;
    }
  }

  /**
   * Sends the list of indexed vector names as one space-separated line, then closes the monitor in
   * every case.
   */
  public void printVector()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "printVector", "","","method called");
    try
    {
      if(!generateVectors())
      {
        cmonLog.errorLog(className, "printVector", "", "", "Vector are not generated for url = " + searchQueryURL);
        closeMonitor();
      }
      
      // Entries go out as "<index>:<name> " in seqnVectorMap's iteration order, which is not
      // sorted by index; the index tells the receiver each vector's position.
      for(Map.Entry vec: seqnVectorMap.entrySet())
      {
        sendData(vec.getValue() + ":" + vec.getKey() + " ");
      }
      // The closing newline ends the header line.
      sendData("\n");

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "printVector", "", "", "Vector List( " + seqnVectorMap.keySet() + " ) send to NetStorm for elastic searh url = " + searchQueryURL);
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "printVector", "", "", "Caught exception in captuing vector list ", ex);
    }
    
    // Header mode is one-shot, so the monitor is closed after the list is sent or the attempt
    // fails.
    closeMonitor();
  }
  
  /**
   * Reads the options into fields. It then loads the URL, path and body either from the -f config
   * file or from -U, -r and -B, and URL-decodes the relative path. Missing or bad values go to
   * usage. Exceptions are logged, and true is returned.
   */
  private boolean parseOption(String input[])
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseOption", "", "", "Method called.");

    int opt;
    boolean optU = false,  optB = false, optX = false, optL = false, optR = false, optI = false, optF = false, optO = false;
    String reqBody = "";

    try 
    {
      // U, B, X, L, r, i, f and o each take an argument; D takes none.
      Getopt g = new Getopt(className, input, "U:B:X:L:r:i:f:o:D");  // The optstring used for "getopt"
      while ((opt = g.getopt()) != -1) 
      {
        switch (opt) 
        {
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Debug Mode = On");
            break;

          case 'B':
            reqBody = getAndCheckOptArg(optB, opt, g);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Request Body = " + URLDecoder.decode(reqBody));
            
            optB = true;
            break;

          case 'U':
            elasticSearchBaseURL = getAndCheckOptArg(optU, opt, g);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Elastic Search URL = " + elasticSearchBaseURL);
            
            optU = true;
            break;
            
          case 'L':
            printLevel = getAndCheckOptArg(optL, opt, g);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Print Level = " + printLevel);
            
            optL = true;
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(optX, opt, g);

            // NOPREFIX, in any case, is turned into an empty prefix.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = ""; 

            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Vector PreFix = " + vectorPrefix);
            optX = true;
            break;

          case 'f':
            configFilePath = getAndCheckOptArg(optF, opt, g);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Elastic Search URL = " + URLDecoder.decode(configFilePath));
            
            optF = true;
            break;

            // search index name
          case 'r':
            relativePath = getAndCheckOptArg(optR, opt, g);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "relativePath = " + URLDecoder.decode(relativePath));
            
            optR = true;
            break;

          case 'i':
            // ValidateInterval converts and checks the -i argument before it replaces the default
            // interval.
            String arg = getAndCheckOptArg(optI, opt, g);

            //interval of time to get new sample, need for dynamic time range
            interval = cmonUtils.ValidateInterval(arg);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Interval = " + interval);
            
            optI = true;
            break;

          case 'o':
            String seqArg = getAndCheckOptArg(optO, opt, g);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Operation sequences = " + seqArg);

            // The comma-separated names append to aggOperSeqList; GraphSequence entries from a
            // config file are appended after them.
            for(String optSeq : seqArg.split(","))
            {
              aggOperSeqList.add(optSeq);
            }
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Operation sequences List = "+ aggOperSeqList);
            
            optO = true;
            break;

          case '?':
            cmonLog.errorLog(className, "parseOption", "", "", "Invalid option" + opt + " option");
            usage("Invalid option" + opt + " option");
            break;
        }
      }

      // With -f, the config file supplies the URL, path and body, so -U, -r and -B are not
      // required. Values from the file overwrite any given on the command line.
      if(optF)
      {
        StringBuffer err = new StringBuffer();

        configFilePath = cmonUtils.decodeArgument("configFilePath", configFilePath, false, true, err);
        if(err.length() > 0)
        {
          cmonLog.errorLog(className, "parseOption", "", "", "Get the error in decoding configuration file path: " + err.toString());
          usage("Get the error in configuration file path: " + err.toString());
          return false;
        }

        if(!parseConfigFile(err))
        {
          cmonLog.errorLog(className, "parseOption", "", "", "Error in parsing configuration file: " + err.toString());
          usage("Error in parsing configuration file: " +  err.toString());
          return false;
        }
      }
      else
      {
        // Without -f, -U, -r and -B are all mandatory; each missing one stops parsing through
        // usage.
        if(!optU)
        {
          cmonLog.errorLog(className, "parseOption", "", "", "Mandatory Option -U is required to run monitor.");
          usage("Mandatory Option -U [Elastic Base URL]is required.");
          return false;
        }

        if(!optR)
        {
          cmonLog.errorLog(className, "parseOption", "", "", "Mandatory Option -I [Index Name] is required.");
          usage("Mandatory Option -I [Index Name] is required.");
          return false;
        }

        if(!optB)
        {
          cmonLog.errorLog(className, "parseOption", "", "", "Mandatory Option -B [Request Boyd](Rquest body should be url encoded format) is required.");
          usage("Mandatory Option -B [Request Boyd](Rquest body should be url encoded format) is required.");
          return false;
        }

        StringBuffer err = new StringBuffer();

        //set query json object
        requestPostBody = cmonUtils.decodeArgument("Request Body", reqBody, false, true, err);
        if(err.length() > 0)
        {
          cmonLog.errorLog(className, "parseOption", "", "", "Get the error in decode request post body " + err.toString());
          usage("Get the error in decode request post body " + err.toString());
          return false;
        }
      }
      
      // parse index name
      StringBuffer err = new StringBuffer();
      // The relative path is decoded on both branches, whether it came from -r or from
      // RelativePath=.
      relativePath = cmonUtils.decodeArgument("relativePath", relativePath, false, true, err);
      if(err.length() > 0)
      {
        cmonLog.errorLog(className, "parseOption", "", "", "Get the error in decode index name " + err.toString());
        usage("Get the error in decode index name " + err.toString());
        return false;
      }
    } 
    catch (Exception ex) 
    {
      // Exceptions during option parsing are only logged; the method still returns true.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Caught exception in parsing monitor arguments", ex);
    }
    return true;
  }

  /**
   * Reads a key=value config file. "RequestBody=" starts the body, and the following lines are
   * added to it until a line starting with ElasticSearchURL, RelativePath or GraphSequence. The
   * URL, relative path and body are mandatory. It returns false with a reason in err.
   */
  private boolean parseConfigFile(StringBuffer err)
  {
    FileReader fr = null;
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseConfigFile", "", "", "method called");

      BufferedReader br = null;
      File file = new File(configFilePath);
      
      if(!file.exists())
      {
        err.append("Configuration file("+ configFilePath +") is not exist.");
        return false;
      }
      
      if(file.isDirectory())
      {
        err.append("Configuration file("+ configFilePath +") is a directory.");
        return false;
      }
  
        fr = new FileReader(file);
        br = new BufferedReader(fr); 
  
        String line = "";
        boolean eseYes= false, relPathYes = false, requestBodyYes = false, isContinue = false;
        StringBuffer strBody = new StringBuffer();
        String body = "";
        // Each line is checked against the body rules first and then against each key separately,
        // so the line that ends the body is also read as a key.
        while((line = br.readLine()) != null)
        {
          // Only the text after "RequestBody=" is kept; each body line keeps its newline, so a
          // multi-line JSON body stays intact.
          if(line.startsWith("RequestBody="))
          {
            strBody.append(line.substring(line.indexOf("RequestBody=") + "RequestBody=".length()) + "\n");
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseConfigFile", "", "", "Request Body Line = " + line);
            isContinue = true;
            requestBodyYes = true;
          }
          else if(isContinue)
          {
            // Any other line, including a blank one, is part of the body until one of these keys
            // starts a line.
            if(line.startsWith("ElasticSearchURL") || line.startsWith("RelativePath") || line.startsWith("GraphSequence"))
            {
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseConfigFile", "", "", "Request Body End.");
              isContinue = false;
            }
            else
            {
              strBody.append(line+"\n");
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseConfigFile", "", "", "Request Body Line = " + line);
            }
          }
  
          if(line.startsWith("ElasticSearchURL"))
          {
            // Only the text between the first and any second "=" is used as the value.
            String[] arr = line.split("=");
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseConfigFile", "", "", "Elastic Search URL = " + line);
            
            if(arr.length <= 1)
            {
              err.append("Elastic Search URL is not given in configuration file = " + configFilePath);
              return false;
            }
            
            elasticSearchBaseURL = arr[1];
            eseYes = true;
          }
  
          if(line.startsWith("RelativePath"))
          {
            String[] arr = line.split("=");
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseConfigFile", "", "", "Relative Path URL = " + line);
            
            if(arr.length <= 1)
            {
              err.append("Relative path is not given in configuration file = " + configFilePath);
              return false;
            }
            
            relativePath = arr[1];
            relPathYes = true;
          }
  
          // GraphSequence gives comma-separated operation names, the config-file form of -o.
          if(line.startsWith("GraphSequence"))
          {
            String[] arr = line.split("=");
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseConfigFile", "", "", "Aggregate Operation Sequences = " + line);
            
            if(arr.length > 1)
            {
              for(String seq : arr[1].split(","))
              {
                aggOperSeqList.add(seq);
              }
            }
            else
            {
              err.append("Aggregate operation sequences is not given in configuration file = " + configFilePath);
              return false;
            }
          }
        }
  
        // Absent mandatory keys are reported one at a time, in the order URL, path, body.
        if(eseYes == false)
        {
          err.append("Elastic Search URL should be given in config file: " + configFilePath);
          return false;
        }
        if(relPathYes == false)
        {
          err.append("Relative URL Path should be given in config file: " + configFilePath);
          return false;
        }
        if(requestBodyYes == false)
        {
          err.append("Request Body should be given in config file: " + configFilePath);
          return false;
        }
        body = strBody.toString();
        // The body gets the same decodeArgument treatment as a -B argument; any reported error
        // fails the load.
        requestPostBody = cmonUtils.decodeArgument("Request Body", body, false, true, err);
        if(err.length() > 0)
        {
          return false;
        }
  
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseConfigFile", "", "", "Request Body = " + requestPostBody);
        return true;
      }
      catch(Exception ex)
      {
        cmonLog.stackTraceLog(className, "parseConfigFile", "", "", "caught exception in parsing configuration file: " + configFilePath, ex);
        err.append("caught exception in parsing configuration file: " +  configFilePath + "." + ex.getMessage());
        return false;
      }
      finally
      {
        // The reader is closed in every outcome, including the early returns after it was opened.
        if(fr != null)
        {
          try
          {
            fr.close();
          }
          catch(IOException e)
          {
            cmonLog.stackTraceLog(className, "parseConfigFile", "", "", "caught exception in closing configuration file: " + configFilePath, e);
          }
        }
      }
    }
  
    /**
     * Sends the message and a usage summary as critical events, then closes the monitor through
     * closeMonitor.
     */
    private void usage(String msg) 
    {
      logEvent("Critical", msg);
      logEvent("Critical", "Usage - java " + className + " -U [URL Like 10.10.60.11:9200] -I <index name> -B <post request body> -L  <header|data> -X <vector prefix> -i <Interval in seconds> -D [to enable debug log]");
      closeMonitor();
    }

    /**
     * Ends the monitor in the way its mode requires: through the server, through the executor, or,
     * when started from main, by exiting the process.
     */
    protected void closeMonitor() 
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "closeMonitor", "", "", "method called");

      if (server != null) 
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
        
        server.endMonitorThread(strTestRun);
      }
      else if(executor != null)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
        
        executor.endMonitorThread();
      }
      else 
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
        
        // Standalone runs have no managing thread, so closing ends the whole process.
        System.exit(0);
      }
    }
  
    /**
     * Reads the stream to its end in 1024-byte chunks and closes it. On an IOException, it logs
     * and returns the bytes read so far.
     */
    public byte[] readInput(InputStream inputStream) 
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "readInput", "", "", "method called.");
      
      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      byte[] buffer = new byte[1024];
      int len = -1;
      try
      {
        while ((len = inputStream.read(buffer)) != -1) 
        {
          baos.write(buffer, 0, len);
        }
        inputStream.close();
      } 
      catch (IOException ioe) 
      {
        cmonLog.stackTraceLog(className, "readInput", "", "", "Caught exception in reading body", ioe);
      }
      
      // On a read error, the result may be shorter than the stream or empty.
      return baos.toByteArray();
    }
    
    /**
     * Sends a severity-tagged event to the output, through the executor when present or otherwise
     * through outToClient. Every event is also written to the error log.
     */
    private void logEvent(String severity, String msg)
    {
      if(this.executor != null)
          executor.sendOutput(cmonUtils.get_ns_log_event(cmonLog, severity, msg), true);
      else
        cmonUtils.ns_log_event(outToClient, cmonLog, severity, msg);
      
      cmonLog.errorLog(className, "logEvent", "", "", msg);
    }
    
    /**
     * Standalone entry point: options come from the command line, output goes to standard output,
     * and the process ends through System.exit when the monitor closes.
     */
    public static void main(String[] args)
    {
      cm_netforest_search_stats dhmTest = new cm_netforest_search_stats();
      dhmTest.isFromMain = true;
      // With no server or executor, sendData and logEvent write to this stream.
      dhmTest.outToClient = new DataOutputStream(System.out);
      dhmTest.parseOption(args);

      if (dhmTest.printLevel.equalsIgnoreCase("header"))
        dhmTest.printVector();
      else
        dhmTest.runOnce();
    }
  
    /**
     * Sets the logger's level; every debug message in this class is written only when this level
     * is at least CmonLog.INFO.
     */
    @Override
    public void setDebugLevel(byte level) 
    {
      cmonLog.debugLevel = level;
    }

}
