/*
 * Polls a metrics REST endpoint over HTTP, parses its JSON reply with json-simple, and turns it
 * into space-separated lines of vector names or values. The constructor picks one of three run
 * modes: under a Server, writing to the client socket; under a MonitorExecutor, passing text to
 * sendOutput; or from main, writing to System.out and exiting the process on close. startMonitor
 * or main must parse the options first, because metricName, baseURLPath, printlevel, filters and
 * the prefix shape every later request and line. A "header" print level emits the names once and
 * closes; otherwise runOnce calls printData every interval until it is stopped.
 */
package com.dorrerio.monitoring.open_api_rest_server_stats;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;

import gnu.getopt.Getopt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class cm_open_api_stats_monitor implements Monitor
{
  /**
   * Used as the tag on every log call, as the program name given to Getopt and as the base of both
   * log file names.
   */
  private String className = "cm_open_api_stats_monitor";
  private String strTestRun = "NA";
  private String strVectorName = "NA";
  /**
   * These two names get suffixes for test run, vector name and partition in setInitialConfig
   * before CmonLog is built from them.
   */
  private String debugLogfileName = className + "_debug";
  private String errorLogfileName = className + "_error";
  private String logfileNameExtn = ".log";

  private CmonLog cmonLog = null;
  private CmonConfig cmonConfig = null;
  private CmonUtils cmonUtils = null;

  /**
   * Keeps the runOnce loop going when there is no MonParameters to check for interruption. It is
   * static, so setting it affects every instance in the JVM.
   */
  private static boolean isFromMain = false;

  /**
   * In milliseconds. setInitialConfig replaces it with the default from the parameters, and a -i
   * option replaces it again.
   */
  private long interval = 10 * 1000;
  private String baseURLPath = "";
  private String vecPrefix = "Vector";
  /**
   * When true, data lines look like "name|values"; when false, only the values are sent. It is
   * cleared by "-c 0" and by loadPersistVectorObj when no saved file exists.
   */
  private boolean isCompletedFormat = true;
  /**
   * Set only by -f; it turns on both the filter matching and the report of unmatched filters in
   * parseJsonAndGetData.
   */
  private boolean isFilterUsed = false;

  /**
   * Either "data" or "header"; parseOption rejects any other value and forces "data" for the
   * jvminfo metric.
   */
  private String printlevel = "data";
  private String filters = "";
  /**
   * Rebuilt from filters on each parse; isfilterListContainsVector reads it, so the split must
   * happen before the key walk.
   */
  private String[] filteredArray = null;

  private Server server = null;
  private boolean bolRunningAsThread = true; // default is when method is called from Server class
  private String metricName = null;

  /**
   * Built and written out by savePersistantVectorList, or replaced by the list read back in
   * loadPersistVectorObj.
   */
  private ArrayList arrayVectorList = new ArrayList();
  /**
   * Gets one entry per filter match on every poll and is never cleared in this class, so a match
   * seen once counts for all later polls.
   */
  private ArrayList arrFiltersExists = new ArrayList();

  private long partitionID = 0;
  /**
   * Joins prefix, application name and key into a vector name; the value read from the parameters
   * replaces this default.
   */
  private String strVectorSeparator = "_";

  /**
   * Set from the client socket in server mode and from System.out in main. In executor mode it
   * stays null, and output goes through the executor instead.
   */
  private OutputStream os = null;
  private DataOutputStream outToClient = null;

  /**
   * When non-null, sendData, logEvent and closeMonitor route through the executor rather than the
   * stream.
   */
  MonitorExecutor executor = null;

	/**
	 * Checked by runOnce for interruption; it is null only in main mode.
	 */
	private MonParameters monParam = null;

  /**
   * Builds a logging config with log path "logs", reads the partition, test run, separator and
   * vector name, and puts the values in the log file names. For example, test run 1234, vector "A"
   * and partition 2 give cm_open_api_stats_monitor_debug_1234_A_2.log.
   */
  private void setInitialConfig(MonParameters monParameters)
  {
    CmonConfig config = new CmonConfig();

    config.addConfigParam("logFilePath", "logs");
    cmonConfig = config;

    partitionID = Utils.getPartitionID(monParameters);
    strTestRun = Utils.getTestRun(monParameters);

    strVectorSeparator = Utils.getVectorSeperator(monParameters);
    strVectorName = Utils.getVectorName(monParameters);
    
    // A suffix is added only when the value is not "NA", or, for the partition, only when it is
    // above zero.
    if(!strTestRun.equals("NA"))
    {
      debugLogfileName += "_" + strTestRun;
      errorLogfileName += "_" + strTestRun;
    }
    
    if(!strVectorName.equals("NA"))
    {
      debugLogfileName += "_" + strVectorName;
      errorLogfileName += "_" + strVectorName;
    }
    
    if(partitionID > 0) 
    {
      debugLogfileName += "_" + partitionID;
      errorLogfileName += "_" + partitionID;
    }

    // The logger has to exist before anything else runs, because every method checks
    // cmonLog.debugLevel first.
    cmonLog = new CmonLog(debugLogfileName + logfileNameExtn, errorLogfileName + logfileNameExtn, config);  
    cmonUtils = new CmonUtils(config, cmonLog, className);
		
		// Comes last so the interval default comes from the parameters; an -i option parsed later
		// still wins.
		interval = Utils.getDefaultInterval(monParameters);
 } 

  /**
   * Used by main. It passes null parameters, so monParam stays null and runOnce keeps looping only
   * because isFromMain is set.
   */
  public cm_open_api_stats_monitor()
  {
    setInitialConfig(null);
  }
  
  /**
   * Server mode. The server's parameters feed both the interrupt check and the command line, and
   * closeMonitor ends the server's monitor thread.
   */
  public cm_open_api_stats_monitor(Server server)
  {
    this.server = server;
    this.monParam = server.monParameters;
    setInitialConfig(server.monParameters);
  }
  
  /**
   * Executor mode. Output, events and shutdown go through the executor, and outToClient is never
   * set.
   */
  public cm_open_api_stats_monitor(MonitorExecutor executor) 
	{
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    setInitialConfig(executor.getMonParameters());
	}
  
  /**
   * Logs the error, sends two Critical events, then calls closeMonitor. From main that exits the
   * process; in the thread modes closeMonitor returns and control comes back to the caller.
   */
  private void usage(String err)
  {
    cmonLog.errorLog(className, "Usage", "", "", "Error: " + err);
    logEvent("Critical","Error: Usage - " + className + ""
                        + " -U <HostPortURL> -M <Metric1> .." 
                        + " [-i Interval in milli-seconds]" 
                        + " [-D - to enable debug log] \n Example:  -U \"http://<host>:<port>/openapi-rest-web/metrics" 
                        + " -I Interval -M Cache");
    logEvent("Critical","Error:" + err);
    closeMonitor();
  }

  /**
   * Returns the current option's argument after rejecting a repeated option, or an argument that
   * is null or starts with "-". For example, "-U -M x" would hand "-M" to U, which is reported
   * through usage. The argument is still returned after usage, because usage only exits the
   * process in main mode.
   */
  private String getAndCheckOptArg(boolean alreadySet, int opt, Getopt g)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Method called. opt = " + opt);

    if (alreadySet)
    {
      usage("Duplicate " + opt + " option.");
    }

    String strOptArg = g.getOptarg();

    if((strOptArg == null) || ((strOptArg != null) && (strOptArg.startsWith("-"))))
    {
      usage("Invalid option argument - " + strOptArg + ", for option " + opt);
    }

    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Argument for option " + opt + " is " + strOptArg);

    return strOptArg;
  }

  private String getMetricRequestURL()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Method Called.");

    String strRequest = null;

    try
    {
      strRequest = baseURLPath + "?pretty=true";
      if(cmonLog.debugLevel >= CmonLog.INFO) 
        cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Sending request for URL = " + strRequest);
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "getMetricRequestURL", "", "", "Unknown Request = " + strRequest);
      cmonLog.stackTraceLog(className, "getMetricRequestURLr", "", "", "Exception - ", e);
    }

    return strRequest;
  }

  /**
   * Returns the response body only when the status is 200. For any other status, for a connection
   * that is not HTTP, or on any exception it logs and returns an empty StringBuilder, never null.
   */
  public StringBuilder sendRequestToServer(String strRequest)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = " + strRequest);

    int iCode = 0;
    StringBuilder strTotalResponse = new StringBuilder();

    try
    {
      URL url = new URL(strRequest);

      if(cmonLog.debugLevel >= CmonLog.INFO) 
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + url.toString());

      // http connection with the URL
      URLConnection urlConnection = url.openConnection();

      if(cmonLog.debugLevel >= CmonLog.INFO) 
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + url.toString());

      urlConnection.setDoInput(true); // Let the run-time system (RTS) know that we want input.
      urlConnection.setUseCaches(false); // No caching, we want the real thing

      if(cmonLog.debugLevel >= CmonLog.INFO) 
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + baseURLPath);

      // A non-HTTP connection skips this block, so iCode stays 0 and the body is never read.
      if(urlConnection instanceof HttpURLConnection)
      {
        HttpURLConnection conn = (HttpURLConnection) urlConnection;
        // With redirects off, a 301 or 307 comes back as the status itself. These codes are not
        // logged as unknown, but only a 200 leads to reading the body.
        conn.setInstanceFollowRedirects(false);

        if(cmonLog.debugLevel >= CmonLog.INFO) 
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());

        // Reading a header field makes HttpURLConnection send the request. The cookie and
        // Backend-Location values are only logged.
        String strCookie = conn.getHeaderField("Set-Cookie");

        if(cmonLog.debugLevel >= CmonLog.INFO) 
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + strCookie);

        String strLocation = conn.getHeaderField("Backend-Location");

        if(cmonLog.debugLevel >= CmonLog.INFO) 
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + strLocation);

        iCode = conn.getResponseCode();

        if(cmonLog.debugLevel >= CmonLog.INFO) 
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + iCode);

        // Codes other than 200, 301, 307 and 404 are logged as unknown; the method still returns
        // an empty result for them.
        if ((iCode != HttpURLConnection.HTTP_MOVED_PERM) && 
            (iCode != HttpURLConnection.HTTP_OK) &&
            (iCode != 307) && 
            (iCode != HttpURLConnection.HTTP_NOT_FOUND))
        {
          if(cmonLog.debugLevel >= CmonLog.INFO) 
            cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unknown Response status code is = " + iCode);

          cmonLog.errorLog(className, "sendRequestToServer", "", "", "Unknown Response status code is = " + iCode);
        }
      }

      if (iCode == HttpURLConnection.HTTP_OK)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO) 
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + iCode);


        // Reads the body in 1024-byte chunks until read returns -1, and closes the stream in
        // finally even when a read throws.
        byte[] bytes = new byte[1024];
        InputStream in = urlConnection.getInputStream();
        int count = 0;

        StringBuilder strResponse = new StringBuilder("");
        try
        {
          while ((count = in.read(bytes)) != -1)
          {
            strResponse.append(new String(bytes, 0, count));
          }
        }
        finally
        {
          in.close();
        }
        if(cmonLog.debugLevel >= CmonLog.INFO) 
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content is = " + strResponse);

        strTotalResponse = strResponse;
      } 
    }
    catch(MalformedURLException e)
    {
      cmonLog.errorLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + e);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", e);
    }
    catch(IOException e)
    {
      cmonLog.errorLog(className, "sendRequestToServer", "", "", "Unknown Response status code is = " + iCode);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
    }
    catch(java.lang.Exception e)
    {
      cmonLog.errorLog(className, "sendRequestToServer", "", "", "Unknown Response status code is = " + iCode);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
    }

    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Returning response.");

    return strTotalResponse;
  }

  /**
   * In executor mode the text goes to sendOutput. Otherwise it goes to outToClient, which
   * startMonitor or main must have set. DataOutputStream.writeBytes keeps only the low eight bits
   * of each char.
   */
  private void sendData(String msg) throws Exception
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "sendData", "", "", "Method Called.");

    if(executor != null) 
      executor.sendOutput(msg,true);
    else
    {
      outToClient.writeBytes(msg);
      outToClient.flush();
    }
  }

  /**
   * Used for header mode: one fetch whose lines are sent once. Unlike printData, it stops before
   * parsing when the body is empty, meaning a status other than 200 or a failed request.
   */
  private void printVector()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "printVector", "", "", "Method Called.");
   
    try
    {
      StringBuilder strResponse = sendRequestToServer(getMetricRequestURL());
  
      if(strResponse == null || strResponse.toString().equals(""))
      {
        if(cmonLog.debugLevel >= CmonLog.INFO) 
          cmonLog.debugLog(className, "printVector", "", "", "Data is coming null.");
  
        cmonLog.errorLog(className, "printVector", "", "", "Data is coming null.");
        return;
      }
  
      // JSONToJava returns null when parsing fails; parseJsonAndGetData then throws inside its own
      // try and returns null, which leads to the else branch below.
      ArrayList arrVector = parseJsonAndGetData(JSONToJava(strResponse));
  
      if(arrVector != null && arrVector.size() > 0) 
      {
        Iterator itr = arrVector.iterator();
        while(itr.hasNext())
        {
          String line = (String)itr.next();
          // Each element gets one newline added. For the key-walk metrics the single element
          // already holds "\n" between lines, so the whole block is sent in one write.
          sendData(line.toString() + "\n");
        }
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "printVector", "", "", "Generated vectors are = " + arrVector.toString() + "\n");
      }
      else 
      { 
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "printVector", "", "", "Error in generating vectors.");
  
        cmonLog.errorLog(className, "printVector", "", "", "Error in generating vectors.");
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "ptintVector", "", "", "Exceptiong in printing vectors", e); 
    }
  } 

  /**
   * Builds output lines from the parsed JSON. jvminfo gives one line of fixed-order values;
   * response and request walk the top-level keys and put all matching vectors into one trimmed
   * string. Any exception, such as a missing nested object, a wrong type or a null metricName, is
   * logged with a Critical event, and null is returned.
   */
  public ArrayList<String> parseJsonAndGetData(Object objJson)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseJsonAndGetData", "", "", "method called");

    try
    { 
      StringBuffer strBuff = new StringBuffer();
  
      // Typecasting obj to JSONObject
      JSONObject jsonObObj = (JSONObject) objJson;
   
      ArrayList<String> vector = new ArrayList();

      // jvminfo ignores filters, the prefix and the print level, and parseOption forces its level
      // to "data".
      if(metricName.equalsIgnoreCase("jvminfo"))
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseJsonAndGetData", "", "", "parsing data for JVM info.");

        JSONObject jvmJson = (JSONObject)jsonObObj.get("jvm");
   
        JSONObject memoryObj = (JSONObject)jvmJson.get("memory");
   
        // Each size is divided by 1048576 (1024 * 1024), so a raw value of 2097152 is sent as
        // "2.0".
        strBuff.append(Double.parseDouble(memoryObj.get("totalInit").toString()) / 1048576 + " ");
        strBuff.append(Double.parseDouble(memoryObj.get("totalUsed").toString()) / 1048576 + " ");
        strBuff.append(Double.parseDouble(memoryObj.get("totalMax").toString()) / 1048576 + " ");
        strBuff.append(Double.parseDouble(memoryObj.get("totalCommitted").toString()) / 1048576 + " ");
        strBuff.append(Double.parseDouble(memoryObj.get("heapInit").toString()) / 1048576 + " ");
        strBuff.append(Double.parseDouble(memoryObj.get("heapUsed").toString()) / 1048576 + " ");
        strBuff.append(Double.parseDouble(memoryObj.get("heapMax").toString()) / 1048576 + " ");
        strBuff.append(Double.parseDouble(memoryObj.get("heapCommitted").toString()) / 1048576 + " ");
        // The other values are concatenated as they are; a key missing from its object prints as
        // "null" rather than failing.
        strBuff.append(memoryObj.get("heap_usage") + " ");
   
        // A missing nested object such as memory_pool_usages makes the next get throw a
        // NullPointerException, and the method returns null.
        JSONObject jsonMemoryPool = (JSONObject)memoryObj.get("memory_pool_usages");
        strBuff.append(jsonMemoryPool.get("Class Memory") + " ");
        strBuff.append(jsonMemoryPool.get("ClassBlock Memory") + " ");
        strBuff.append(jsonMemoryPool.get("Nursery") + " ");
        strBuff.append(jsonMemoryPool.get("Old Space") + " ");
   
        strBuff.append(jvmJson.get("daemon_thread_count") + " ");
        strBuff.append(jvmJson.get("thread_count") + " ");
        strBuff.append(jvmJson.get("current_time") + " ");
        strBuff.append(jvmJson.get("uptime") + " ");
        strBuff.append(jvmJson.get("fd_usage") + " ");
  
        JSONObject jsonThreadStates = (JSONObject)jvmJson.get("thread-states");
        strBuff.append(jsonThreadStates.get("waiting") + " ");
        strBuff.append(jsonThreadStates.get("blocked") + " ");
        strBuff.append(jsonThreadStates.get("runnable") + " ");
        strBuff.append(jsonThreadStates.get("new") + " ");
        strBuff.append(jsonThreadStates.get("terminated") + " ");
        strBuff.append(jsonThreadStates.get("timed_waiting") + " ");
  
        JSONObject jsonGarbageCollect = (JSONObject)jvmJson.get("garbage-collectors");
  
        // The collectors are looked up by these exact key strings; if the reply uses other names,
        // the lookup gives null and the method fails into the catch.
        JSONObject jsonOldCollect = (JSONObject)jsonGarbageCollect.get("Garbage collection optimized for throughput Old Collector");
        strBuff.append(jsonOldCollect.get("runs") + " ");
        strBuff.append(jsonOldCollect.get("time") + " ");
  
        JSONObject jsonYoungCollect = (JSONObject)jsonGarbageCollect.get("Garbage collection optimized for throughput Young Collector");
        strBuff.append(jsonYoungCollect.get("runs") + " ");
        strBuff.append(jsonYoungCollect.get("time") + " ");
  
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseJsonAndGetData", "", "", "send JVM info. = " + strBuff);

        vector.add(strBuff.toString());
      }
      else
      {
        // JSONObject is a HashMap, so keys, and therefore output lines, come out in hash order,
        // not in document order.
        Iterator keyItr = jsonObObj.keySet().iterator();
    
        if(isFilterUsed)
        {
          // The split is redone on every call. Entries keep any spaces around the commas, but
          // matching compares them with equals against a trimmed name.
          filteredArray = filters.split(",");  // split filter list in array
        }
 
        while(keyItr.hasNext())
        {
          Object obj = keyItr.next();
          String applicationName = obj.toString().trim();

          if(metricName.equalsIgnoreCase("response"))
          {
            // For response, only the text after the last dot is kept, so "com.app.orders" becomes
            // "orders".
            int index = applicationName.lastIndexOf(".");
            if(index > -1)
              applicationName = applicationName.substring(index + 1);  // get application

            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseJsonAndGetData", "", "", "Metric Type = " + metricName + ", Application Name = " + applicationName);
          }
          else if(metricName.equalsIgnoreCase("request"))
          {
            // For request, the last dot segment is dropped and then the one before it is kept, so
            // "com.app.orders.requests" becomes "com.app.orders" and then "orders".
            int index = applicationName.lastIndexOf(".");
            if(index > -1)
              applicationName = applicationName.substring(0, index);  // get application
  
            index = applicationName.lastIndexOf(".");
            if(index > -1)
              applicationName = applicationName.substring(index + 1);  // get application
 

            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseJsonAndGetData", "", "", "Metric Type = " + metricName + ", Application Name = " + applicationName);
          }
    
          // Only object values are walked; top-level numbers, strings and arrays add nothing.
          if(jsonObObj.get(obj) instanceof JSONObject)
          {
            // value of this key is a JSONObject, walk its entries
            JSONObject jsonObValueOfKey = (JSONObject)jsonObObj.get(obj);
    
            Iterator valueOfKeyitr = jsonObValueOfKey.keySet().iterator();
    
            while(valueOfKeyitr.hasNext())
            {
              Object valueOfKeyObj = valueOfKeyitr.next();
         
              if(jsonObValueOfKey.get(valueOfKeyObj) instanceof JSONObject)
              {
                JSONObject valueOfEachKeyJson = (JSONObject)jsonObValueOfKey.get(valueOfKeyObj);
      
                // A response vector needs event_type "responses" and type "meter"; other nested
                // objects under the same key are skipped.
                if((metricName.equalsIgnoreCase("response")) && (valueOfEachKeyJson.get("event_type") != null) && ((valueOfEachKeyJson.get("event_type")).toString().equals("responses")) && ((valueOfEachKeyJson.get("type")).toString().equals("meter")))
                {
                  // Only the text after the last "/" is kept, so "GET /api/v1/users" becomes
                  // "users". The filter is then checked against this short name, before any prefix
                  // is added.
                  String vectorkeyName = valueOfKeyObj.toString();
                  if(vectorkeyName.indexOf("/") > -1)
                    vectorkeyName = vectorkeyName.substring(vectorkeyName.lastIndexOf("/") + 1);
        
                  if(isFilterUsed)
                  {
                    // continue moves on to the next nested entry, so a vector left out by the
                    // filter adds no name and no values.
                    if(!isfilterListContainsVector(vectorkeyName))
                      continue;
                  }

                  if(!vecPrefix.equals(""))
                  {
                    // With prefix "Vector" and separator "_", application "orders" and key "users"
                    // give "Vector_orders_users"; the NOPREFIX setting drops the first part.
                    vectorkeyName = vecPrefix + strVectorSeparator + applicationName + strVectorSeparator + vectorkeyName;
                  }
                  else
                  {
                    vectorkeyName = applicationName + strVectorSeparator + vectorkeyName;
                  }

                  // In header mode names are joined by spaces. Data mode gives "name|count mean m1
                  // m5 m15" per line, or the values alone after "-c 0".
                  if(printlevel.equalsIgnoreCase("header"))
                  {
                    strBuff.append(vectorkeyName + " ");
                  }
                  else
                  {
                    if(isCompletedFormat)
                      strBuff.append(vectorkeyName + "|" + valueOfEachKeyJson.get("count") + " " + valueOfEachKeyJson.get("mean") + " " + valueOfEachKeyJson.get("m1") + " " + valueOfEachKeyJson.get("m5") + " " + valueOfEachKeyJson.get("m15") + "\n");
                    else
                      strBuff.append(valueOfEachKeyJson.get("count") + " " + valueOfEachKeyJson.get("mean") + " " + valueOfEachKeyJson.get("m1") + " " + valueOfEachKeyJson.get("m5") + " " + valueOfEachKeyJson.get("m15") + "\n");
                  }
                }

                // A request vector needs the original top-level key, not the shortened application
                // name, to end with "requests", and the entry type must be "timer".
                if((metricName.equalsIgnoreCase("request")) && (obj.toString().endsWith("requests")) && (valueOfEachKeyJson.get("type") != null) && ((valueOfEachKeyJson.get("type")).toString().equals("timer")))
                { 
                  String vectorkeyName = valueOfKeyObj.toString();
                  if(vectorkeyName.indexOf("/") > -1)
                    vectorkeyName = vectorkeyName.substring(vectorkeyName.lastIndexOf("/") + 1);
 
                  if(isFilterUsed)
                  {
                    if(!isfilterListContainsVector(vectorkeyName))
                      continue;  
                  }
                  if(!vecPrefix.equals(""))
                  {
                    // The same inputs as the response example give "Vector_orders_requests_users";
                    // the "requests_" part keeps these names apart from response vectors.
                    vectorkeyName = vecPrefix + strVectorSeparator + applicationName + strVectorSeparator + "requests_" + vectorkeyName;
                  }
                  else
                  {  
                      vectorkeyName = applicationName + strVectorSeparator + "requests_" + vectorkeyName;
                  }
 
                  if(printlevel.equalsIgnoreCase("header"))
                  {
                    strBuff.append(vectorkeyName + " ");
                  }
                  else 
                  {
                    // Ten duration values always come first in this order. A missing duration
                    // object throws, while a missing single field prints "null".
                    JSONObject jsonObDuration = (JSONObject)valueOfEachKeyJson.get("duration");
                    StringBuffer strTempBuff =  new StringBuffer();
                    strTempBuff.append(jsonObDuration.get("min") + " " + jsonObDuration.get("max") + " " + jsonObDuration.get("mean") + " " + jsonObDuration.get("std_dev") + " " + jsonObDuration.get("median") + " " + jsonObDuration.get("p75") + " " + jsonObDuration.get("p95") + "  " + jsonObDuration.get("p98") + " " + jsonObDuration.get("p99")+ " " +jsonObDuration.get("p999") + " ");

                    // The five rate values follow, with "0" for any that is absent, so every data
                    // line has fifteen values after the name.
                    JSONObject jsonObRate = (JSONObject)valueOfEachKeyJson.get("rate");           
                    // rate values may be missing in some vectors, send 0 for them

                    if(jsonObRate.get("count") != null)
                      strTempBuff.append(jsonObRate.get("count") + " ");
                    else
                      strTempBuff.append("0" + " ");             

                    if(jsonObRate.get("mean") != null)
                      strTempBuff.append(jsonObRate.get("mean") + " ");
                    else
                      strTempBuff.append("0" + " ");

                    if(jsonObRate.get("m1") != null)
                      strTempBuff.append(jsonObRate.get("m1") + " ");
                    else
                      strTempBuff.append("0" + " ");

                    if(jsonObRate.get("m5") != null)
                      strTempBuff.append(jsonObRate.get("m5") + " ");
                    else
                      strTempBuff.append("0" + " ");

                    if(jsonObRate.get("m15") != null)
                      strTempBuff.append(jsonObRate.get("m15") + " ");
                    else
                      strTempBuff.append("0" + " ");

                    if(isCompletedFormat)
                      strBuff.append(vectorkeyName + "|").append(strTempBuff).append("\n");
                    else
                      strBuff.append(strTempBuff).append("\n");
                  }
                }
              }
            }  
          }
        }

        // The lines of all vectors (at header level, their names) go out once, as one block.
        if(strBuff.length() > 0)
          vector.add(strBuff.toString().trim());

        // Runs after the whole walk. Because arrFiltersExists is never cleared, "no vectors found"
        // fires only while no filter has matched in any poll so far.
        if(isFilterUsed)
        {
          if(arrFiltersExists.size() == 0)  // if all vectors does not found
          {
            cmonLog.errorLog(className, "parseJsonAndGetData", "", "", "No vectors found for the given filterList");
            logEvent("Critical","No vectors found for the given filterList");
            // The monitor is closed, but the lines built so far are still returned to the caller.
            closeMonitor();
          }
          else // if some of the provided vectors are not found
          {
            // Each filter entry that has never matched is logged again on every poll.
            for(int i = 0; i < filteredArray.length; i++)
            {
              if(!arrFiltersExists.contains(filteredArray[i]))
                cmonLog.errorLog(className, "parseJsonAndGetData", "", "", "Given filter = " + filteredArray[i] + " not found");
            }
          }
        }
      }
      return vector;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseJsonAndGetData", "", "", "Error in parsing response for request base url " + baseURLPath, e);
      logEvent("Critical","Error in parsing response data form following url " + baseURLPath);
    }

    return null;
  }
  
  /**
   * In executor mode the event text is built by get_ns_log_event and sent through the executor;
   * otherwise ns_log_event writes it to outToClient. In both cases the message also goes to the
   * error log.
   */
  private void logEvent(String level, String message)
  {
    if(executor != null)
      executor.sendOutput(cmonUtils.get_ns_log_event(cmonLog, level, message), true);
    else    
      cmonUtils.ns_log_event(outToClient, cmonLog, level, message); 
    cmonLog.errorLog(className, "logEvent", "", "", message);
  }

  /**
   * Does one fetch, parse and send per runOnce pass. Unlike printVector it hands an empty body on
   * to parsing instead of returning early, and the failure then shows up as the "sample data"
   * error below.
   */
  private void printData()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "printData", "", "", "Method Called.");
   
    try
    {
      StringBuilder strResponse = sendRequestToServer(getMetricRequestURL());

      ArrayList arrVector = (ArrayList) null; 
  
      arrVector = parseJsonAndGetData(JSONToJava(strResponse));
  
      if(arrVector != null && arrVector.size() > 0) 
      {
        Iterator itr = arrVector.iterator();
        while(itr.hasNext())
        {
          String line = (String) itr.next();
          sendData(line.toString() + "\n");
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "printVector", "", "", "Generated sample are = " + line.toString() + "\n");
        }
      }
      else
      { 
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "printVector", "", "", "Error in getting sample data.");
  
        cmonLog.errorLog(className, "printVector", "", "", "Error in getting sample data.");
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printingdata", e);  
    }
  }
  
  /**
   * Logs the exception and the message, sends err as raw text with no newline, then closes the
   * monitor. Only an IOException from sendData is caught here; any other exception goes up to the
   * caller.
   */
  private void showErrorAndExit(String err, Exception e) throws Exception
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "showErrorAndExit", "", "", "Method called. err = " + err + ", Exception = " + e);

    if (e != null)
    {
      cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Exception - ", e);
    }

    if (err != null)
    {
      cmonLog.errorLog(className, "showErrorAndExit", "", "", "Error: " + err);
    }

    try
    {
      sendData(err);
    } 
    catch(IOException e1)
    {
      cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Error in writing data to client", e1);
    }
    closeMonitor();
  }

  /**
   * Rounds to at most three decimals and drops trailing zeros, so 3.14159 gives "3.142" and 2.50
   * gives "2.5".
   */
  public String fmtDouble(double d)
  {
    return new DecimalFormat("###.###").format(d);
  }

  /**
   * Returns the parsed JSON value, or null after logging and a Critical event when parsing fails;
   * callers have to handle the null.
   */
  private Object JSONToJava(StringBuilder strRespStr)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "JSONToJava", "", "", "Method called.");

    Object objJson = null;

    try
    {
      JSONParser parser = new JSONParser();
      objJson = parser.parse(strRespStr.toString());
    }
    catch(java.lang.Exception e)
    {
      cmonLog.errorLog(className, "JSONToJava", "", "", "Exception in parsing Response Str = " + strRespStr);
      cmonLog.stackTraceLog(className, "JSONToJava", "", "", "Exception in parsing Response Str = " + strRespStr, e);
      logEvent("Critical","Exception in parsing Response from server");
    }

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "JSONToJava", "", "", "Returning javaObject.");

    return objJson;
  }

  /**
   * Loops while the parameters exist and are not interrupted, or forever in main mode. Each pass
   * checks for test end, sends one sample, checks the peer, then sleeps. The sample is taken
   * before the sleep, so the first one goes out right away.
   */
  private void runOnce() throws Exception
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");

    try
    {
      while(((monParam != null) && (!monParam.isInterrupted())) || isFromMain)
      {
        // Check if test is over, if so close the monitor.
        if(cmonUtils.isTestOver(strTestRun, partitionID) == 1)
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);

          // No return follows this close, unlike in the checks below, so when closeMonitor returns
          // in a thread mode the pass goes on to printData.
          closeMonitor();
        }
  
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
  
        printData();

        if(server != null)
        {
          // In server mode a heartbeat is read once per pass, and CONNECTION_CLOSED ends the loop.
          if(server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED)
          {
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
     
            closeMonitor();
            return;
          }
        }
        else
        {
           // In executor mode the executor reports the end; main mode has neither check and stops
           // only through System.exit.
           if(executor != null && executor.isMonitorOver())
           {
              if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");

              closeMonitor();
              return;
           }
        }

        // Sleeps for the interval in milliseconds, so the time between samples is this sleep plus
        // the request time.
        Thread.sleep(interval);
      }
    }
    catch(Exception e)
    {
      // Any exception, including an InterruptedException from the sleep, is printed and then
      // handed to showErrorAndExit, which closes the monitor.
      e.printStackTrace();
      showErrorAndExit("Exception - ", e);
    }
  }

  /**
   * Reads getopt-style options into the fields, then checks what is required. Validation failures
   * report and close rather than return false; false comes back only when an exception escapes,
   * such as a null metricName when -M is absent.
   */
  private boolean parseOption(String[] args)
  { 
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseOption", "", "", "Method called.");

    try
    {
      boolean U_flag = false; // base url path
      boolean v_flag = false; // vector/sample prefix
      boolean i_flag = false;
      boolean M_flag = false; // metric name
      boolean C_flag = false; // -c 0 sends data without the vector name
      boolean L_flag = false; // print level
      boolean l_flag = false; // print level
      boolean F_flag = false; // filterList
      boolean X_flag = false; // vector prefix
  
      String strOptArg = "";
      // A letter followed by ":" takes an argument, and D takes none. -v and -X both set the
      // prefix, and -l and -L both set the print level, each with its own duplicate flag, so
      // giving both is allowed and the later one wins.
      String optString = "U:v:i:M:c:l:L:X:f:D";
  
      int iOpt;
  
      Getopt g = new Getopt(className, args, optString);
  
      while((iOpt = g.getopt()) != -1)
      {
        switch(iOpt)
        {
          case 'U': 
            strOptArg = getAndCheckOptArg(U_flag, iOpt, g);
            U_flag = true;
            baseURLPath = strOptArg;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the baseURLPath=" + baseURLPath);
            break;
  
          case 'v':
            strOptArg = getAndCheckOptArg(v_flag, iOpt, g);
            v_flag = true;
            vecPrefix = strOptArg;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the vectorPrefix = " + vecPrefix);
            // "NOPREFIX" in any case clears the prefix, so vector names start with the application
            // name.
            if(vecPrefix.equalsIgnoreCase("NOPREFIX"))
              vecPrefix = "";
            break;
  
          case 'i':
            strOptArg = getAndCheckOptArg(i_flag, iOpt, g);
            i_flag = true;
            interval = cmonUtils.ValidateInterval(strOptArg);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the interval = " + interval);
            break;

          case 'M':
            strOptArg = getAndCheckOptArg(M_flag, iOpt, g).trim();
            M_flag = true;
            metricName = strOptArg;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the metric = " + metricName);
            break;

          case 'c':
            strOptArg = getAndCheckOptArg(C_flag, iOpt, g).trim();
            // Only exactly "0" turns the name off in data lines; any other value keeps the
            // "name|values" format.
            if(strOptArg.equals("0"))
            {
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "completeFormat = " );
              isCompletedFormat = false; 
            }
            C_flag = true;
            break;

          case 'X':
            strOptArg = getAndCheckOptArg(X_flag, iOpt, g);
            X_flag = true;
            vecPrefix = strOptArg;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the print level = " + vecPrefix);
            if(vecPrefix.equalsIgnoreCase("NOPREFIX"))
              vecPrefix = "";
            break;

          case 'L':
            strOptArg = getAndCheckOptArg(L_flag, iOpt, g);
            L_flag = true;
            printlevel = strOptArg;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the print level = " + printlevel);
            break;

          case 'l':
            strOptArg = getAndCheckOptArg(l_flag, iOpt, g);
            l_flag = true;
            printlevel = strOptArg;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the print level = " + printlevel);
            break;

          case 'f':
            strOptArg = getAndCheckOptArg(F_flag, iOpt, g);
            F_flag = true;
            filters = strOptArg;
            isFilterUsed = true; 
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the filters = " + filters);
            break;

          // D takes no argument; it only adds debugFlag to the config that CmonLog was already
          // built with.
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on");
            break;

          // Getopt returns '?' for an unknown option or a missing argument. iOpt is printed as an
          // int, so the message reads "Invalid option 63 option.".
          case '?':
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Invalid option");
            usage("Invalid option " + iOpt + " option.");
            break;
        }
      }
      
      // When a mandatory option is missing in a thread mode, usage returns and the checks below
      // run with a null metricName; the exception this causes is caught at the end, and false is
      // returned.
      if(!U_flag || !M_flag)
        usage("Mandatory option [-U <server Host:Port URL>] or [-M <Metric name>] is missing");

      // An unknown metric is only reported and does not close the monitor. parseJsonAndGetData
      // then takes the key-walk branch, where neither vector test matches, so no lines are
      // produced.
      if(!(metricName.equalsIgnoreCase("jvminfo") || 
           metricName.equalsIgnoreCase("response") || 
           metricName.equalsIgnoreCase("request")))
      {
        cmonLog.errorLog(className, "ParseOption", "", "" , "Metric type should be any one of[jvminfo/response/request] these");
        logEvent("Critical","Unknown metric type = " + metricName);
      }

      if(!(printlevel.equalsIgnoreCase("header") || printlevel.equalsIgnoreCase("data")))
      {
        cmonLog.errorLog(className, "ParseOption", "", "" , "unknown printlevel = " + printlevel + " it should be either [header/data]");
        logEvent("Critical","Unknow printlevel = " + printlevel + " given so program exiting...");
        closeMonitor();
      }

      if(baseURLPath.equals(""))
      {
        cmonLog.errorLog(className, "ParseOption", "", "" , "BaseURL should not be empty");
        logEvent("Critical","BaseURL should not be empty");
        closeMonitor();
      }

      if(isFilterUsed)
      {
        if(filters.equals(""))
        {
          cmonLog.errorLog(className, "ParseOption", "", "" , "filters should not be empty");
          logEvent("Critical","filters should not be empty");
          closeMonitor();
        }
      }
      // The jvminfo line has no header form, so the print level is forced to "data" after
      // validation.
      if(metricName.equalsIgnoreCase("jvminfo"))
        printlevel = "data";

      return true;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
    } 

    return false;
  }
   
  /**
   * Compares the trimmed name with each filter entry, exactly and with case, stopping at the first
   * match. Each match is recorded in arrFiltersExists, so the same filter is added again on later
   * polls.
   */
  private boolean isfilterListContainsVector(String vectorkeyName)
  { 
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "isfilterListContainsVector", "", "", "Method Called.");

    boolean bFound = false;
 
    for(int i = 0; i < filteredArray.length; i++)
    {
      if(vectorkeyName.trim().equals(filteredArray[i]))
      { 
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "isfilterListContainsVector", "", "", "found vector - " + vectorkeyName); 

        arrFiltersExists.add(filteredArray[i]);
        bFound = true;
        break;
      }
    }  
     
    if(bFound)
      return true;
 
    return false;
  }
  
  /**
   * Adds the prefix and then each space-separated token to arrayVectorList, which grows with every
   * call. The whole list is then serialized to a ".dat" file in the log path, named after the test
   * run.
   */
  private void savePersistantVectorList(StringBuilder strBuilder)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "savePersistantVectorList", "", "", "Method called");

    String strBuffer = strBuilder.toString();
    String[] strBuff = strBuffer.split(" ");

    arrayVectorList.add(vecPrefix);

    for(int i = 0; i < strBuff.length; i++)
      arrayVectorList.add(strBuff[i]);

    try
    {
      FileOutputStream fileOut = new FileOutputStream(cmonLog.getLogFilePath() + "/" + strTestRun + "_Apache_Solr_mon.dat");
      ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
      objOut.writeObject(arrayVectorList);
    }
    catch(FileNotFoundException e)
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
    }
    catch(IOException e)
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
    }
  }

  /**
   * Replaces arrayVectorList with the list stored in the same ".dat" file that
   * savePersistantVectorList writes. Stream-closing errors in finally are caught and logged.
   */
  private void loadPersistVectorObj()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "loadPersistVector", "", "", "Setting the metric = " + metricName);

    FileInputStream fis = null;
    ObjectInputStream ois = null;
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "loadPersistVector", "", "", "Method Called");

      String strFileName = cmonLog.getLogFilePath() + "/" + strTestRun + "_Apache_Solr_mon.dat";
      File fileLoad = new File(strFileName); 

      // With no saved file, data lines are switched to values only, with no vector names.
      if(!fileLoad.exists())
      {
        isCompletedFormat = false; 
        return;
      }

      fis = new FileInputStream(strFileName);
      ois = new ObjectInputStream(fis);
      arrayVectorList = (ArrayList) ois.readObject();
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "loadPersistVector", "", "", "Exception in loading data from persisted list.", e);
    }
    finally
    {
      try
      {
        ois.close();
        fis.close();
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "loadPersistVector", "", "", "Exception in closing streams.", e);
      }
    }    
  }

  /**
   * Sets up output and gets the command line for the current mode, parses it, then either sends
   * the header once and closes or enters the sampling loop. Any exception is logged, reported as a
   * Critical event and followed by a close.
   */
  @Override
  public void startMonitor()
  { 
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    String command = null;
 
    try
    {
      if(server != null)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
  
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket oUtput stream");
  
        // Server mode writes to the client socket through a DataOutputStream; executor mode leaves
        // outToClient null.
        os = server.clientSocket.getOutputStream();
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
  
        outToClient = new DataOutputStream(os); 
        command = server.monParameters.cmdArgs;
      }
      else
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
  
        command = executor.getMonParameters().cmdArgs;
      }
  
      // The single command string is split into an argv-style array for Getopt.
      String strArgsList[] = cmonUtils.convertStringTOStringArray(command);
  
      parseOption(strArgsList);
   
      // Header mode is one-shot: the names are sent once and runOnce is never entered.
      if(printlevel.equals("header"))
      {
        printVector();
        closeMonitor();   
        return;
      }
   
      runOnce();
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical","exception to start the mOnitor");
      closeMonitor(); 
    }
  }

  /**
   * In server mode it ends the server's thread for this test run, in executor mode the executor's
   * thread. Otherwise it calls System.exit(0), so in main mode nothing after any close call runs,
   * and the exit status is 0 even after an error.
   */
  private void closeMonitor()
  {
    if(server != null)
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
      System.exit(0);
    }
  }

  /**
   * Runs standalone, writing to System.out. After options are parsed, header mode sends the names
   * once and closeMonitor exits the process; otherwise runOnce samples until the process exits.
   */
  public static void main(String[] args)
  {
    isFromMain = true;

    cm_open_api_stats_monitor coasm = new cm_open_api_stats_monitor();
    coasm.bolRunningAsThread = false;
    coasm.os = System.out;
    coasm.outToClient = new DataOutputStream(coasm.os);
    coasm.parseOption(args);
   
    if(coasm.printlevel.equalsIgnoreCase("header"))
    {
      coasm.printVector();
      coasm.closeMonitor();   
    }
    
    try
    {
      coasm.runOnce(); 
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Replaces the level on the shared logger; every debug message in this class is written only
   * when this level is at least CmonLog.INFO.
   */
  @Override
  public void setDebugLevel(byte debugLevel) 
	{
    cmonLog.debugLevel = debugLevel;
  }
}
