/*
 * Polls an HTTP endpoint that returns metrics as JSON, folds its counters, timers and histograms
 * into named vectors, and writes them as text lines to a client socket, standard output or a
 * MonitorExecutor. Option parsing sets the URL, prefix, filter, interval and print level. With
 * print level header, one fetch produces a single line of id:name pairs; with data, runOnce
 * repeats fetch, parse, print and clear until the test is reported over, the heartbeat fails or
 * the executor reports the monitor over. The vector names, their ids in seqnVectorMap and the
 * FCC_Model objects in resultMap are built once from the first response's counters and reused by
 * every later cycle. Metric lines and events go through sendData or logEvent, which use the
 * executor when one is set and the DataOutputStream otherwise.
 */
package com.dorrerio.monitoring.custom.fcc_app;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;

import gnu.getopt.Getopt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class cm_fcc_app_stats implements Monitor {

  /**
   * Used as the logging tag, the Getopt program name and the stem of both log file names.
   */
  private String  className                 = "cm_fcc_app_stats";
  /**
   * "NA" means no test run or vector name was supplied; setInitialConfig then leaves it out of the
   * log file names.
   */
  private String  strTestRun                = "NA";
  private String  strVectorName             = "NA";
  /**
   * These base names are extended in setInitialConfig before the CmonLog is created.
   */
  private String  debugLogfileName          = className + "_debug";
  private String  errorLogfileName          = className + "_error";
  private String  logfileNameExtn           = ".log";
  /**
   * Joins vecPrefix to each vector name; the value is replaced by the one from the monitor
   * parameters.
   */
  private String  strVectorSeparator        = "_";
  private CmonLog cmonLog                   = null;
  private CmonConfig cmonConfig             = null;
  private CmonUtils cmonUtils               = null;
  /**
   * Sleep between data cycles in milliseconds; replaced by the default from the parameters and
   * again by -i.
   */
  private long interval                     = 10000;
  /**
   * Set from -U; getMetricRequestURL appends the JSON format query to it.
   */
  private String baseURLPath                = "";
  /**
   * Set from -X or -v; an empty value means vector names are used without a prefix.
   */
  private String vecPrefix                  = "";
  /**
   * Must end up as "header" or "data"; parseOption calls usage for anything else.
   */
  private String printLevel                 = "data";
  /**
   * Stays true unless -c is given exactly "0", which drops the id and name from data lines.
   */
  private boolean isCompletedFormat         = true;
  /**
   * Vector names in first-seen order, filled by generateVector; the stats readers only update
   * names found here.
   */
  private ArrayList<String> vectorList      = new ArrayList();
  /**
   * Maps each vector name to the numeric id sent with it; an id is given once and never changed.
   */
  private HashMap<String , Integer> seqnVectorMap = new HashMap();
  /**
   * Prefixes from -f with dots turned into underscores, so they compare against names built by
   * getVector.
   */
  private ArrayList<String> filteredList    = new ArrayList();
  /**
   * Sorted by vector name, so data lines come out in key order; runOnce creates one FCC_Model per
   * vectorList entry.
   */
  private TreeMap<String, FCC_Model> resultMap = new TreeMap();
  /**
   * Set when -f supplies a list; it also silences the "vector is not found" errors in the stats
   * readers.
   */
  private boolean isFilterOptionUsed        = false;
  /**
   * Appended to log names only when above zero, and passed to isTestOver.
   */
  private long partitionID                  = 0;
  /**
   * Set only in socket mode; supplies the output socket, the argument string, the heartbeat and
   * the thread shutdown.
   */
  private Server server                     = null;
  private boolean bolRunningAsThread        = true;
  /**
   * Used whenever executor is null; wraps the client socket stream or System.out.
   */
  private DataOutputStream outToClient      = null;
  private OutputStream os                   = null;
  /**
   * Next id to hand out; starts at 0 and grows by one per new vector.
   */
  private int vecSequenceId                 = 0;

  /**
   * Set only by the executor constructor; when present, output goes through sendOutput instead of
   * outToClient.
   */
  MonitorExecutor executor                  = null;

  /**
   * Initial Configurations for logs
   * */
  private void setInitialConfig(MonParameters monParameters){

    // Every constructor runs this, so cmonLog and cmonUtils exist before startMonitor or main use
    // them.
    cmonConfig = new CmonConfig();
    cmonConfig.addConfigParam("logFilePath", "logs");

    partitionID       =  Utils.getPartitionID(monParameters);
    strTestRun        =  Utils.getTestRun(monParameters);
    strVectorSeparator = Utils.getVectorSeperator(monParameters);
    strVectorName      = Utils.getVectorName(monParameters);

    // Each part present is appended in order, e.g. test run 42, vector name v1 and partition 3
    // give "cm_fcc_app_stats_debug_42_v1_3.log".
    if (!strTestRun.equals("NA")) {
      debugLogfileName = debugLogfileName + "_" + strTestRun;
      errorLogfileName = errorLogfileName + "_" + strTestRun;
    }

    if (!strVectorName.equals("NA")) {
      debugLogfileName = debugLogfileName + "_" + strVectorName;
      errorLogfileName = errorLogfileName + "_" + strVectorName;
    }

    if(partitionID > 0){
       debugLogfileName  = debugLogfileName + "_" + partitionID;
       errorLogfileName  = errorLogfileName + "_" + partitionID;
    }

    cmonLog = new CmonLog(debugLogfileName + logfileNameExtn,
            errorLogfileName + logfileNameExtn, cmonConfig);

    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
    // Default poll interval; parseOption overrides it when -i is given.
    interval = Utils.getDefaultInterval(monParameters);
  }

  /**
   * Empty Constructor
   * */
  public cm_fcc_app_stats(){

      // No MonParameters exist when started from main, so null is passed; with server and executor
      // both null, closeMonitor ends the process with System.exit.
      setInitialConfig(null);
  }

  /**
   * Constructor for server
   * */
  public cm_fcc_app_stats(Server server){

    // Socket mode: startMonitor later takes the output stream and the argument string from this
    // server.
    this.server = server;
    setInitialConfig(server.monParameters);
  }

  /**
    * Constructor for executor
    * */
  public cm_fcc_app_stats(MonitorExecutor executor){

    // Executor mode: arguments come from the executor and all output goes through its sendOutput.
    this.executor = executor;
    setInitialConfig(executor.getMonParameters());
  }

      /**
     * Usage
     * */
    private void usage (String err) {

        // Logs the reason, reports the usage text and the reason as Critical events, then ends the
        // monitor; from main this exits the process, because closeMonitor calls System.exit when
        // neither server nor executor is set.
        cmonLog.errorLog(className,"usage","","",err);

        logEvent("Critical","Error: Usage - "+ className + " -U <HostPortURL>"+
                          " -P <print level> " +
                          " [-f filtered vectors list] [-i Interval in milli-seconds] [-D - to enable debug log]"+
                          "[-c  - to disable/enable complete format by default enabled][-v -prefix]");
        logEvent("Critical","Error:" + err);
        closeMonitor();
    }

    /**
     * Returns the argument of the current option; a repeated option (duplicate true) or an
     * argument that is missing or starts with "-" goes to usage, e.g. "-i -5" is rejected because
     * "-5" looks like another option.
     */
    private String getAndCheckOptArg(boolean duplicate , int opt , Getopt g){

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Method called. opt = " + opt);

      if(duplicate)
        usage("Duplicate " + (char) opt + " option.");

      // Getopt supplies the argument for options marked with ":" in the option string.
      String optArg = g.getOptarg();

      //check for existence of arguments and if argument starts with "-"
      if ((optArg == null || optArg.startsWith("-")))
        usage("Invalid option argument - " + optArg + ", for option " +(char) opt);

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Argument for option " + (char) opt + " is " + optArg);

      return optArg;
  }

   /**
     * build the request URL for the JSON metrics
     * */
    private String getMetricRequestURL(){

        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Method Called.");

        String requestURL = null;
        try {
            // The query is appended as is, so the -U value must be a URL without its own query
            // part for the result to parse as one query.
            requestURL = baseURLPath + "?format=json";

            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Sending request for URL = " + requestURL);
        }catch (Exception e) {

            if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Unknown Request = " + requestURL);
            cmonLog.stackTraceLog(className, "getMetricRequestURLr", "", "", "Exception - ", e);
        }
        return requestURL;
    }

    /**
     * send a json request to server
     * */
    public String sendRequestToServer(String requestURL){

      // Returns the body of a 200 response as text, or an empty string for any other status, a
      // non-HTTP connection, a malformed URL or a read failure; callers treat "" as no data, and
      // each failure is also logged and reported as a Critical event.
      if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = " + requestURL);
      
      int responseCode = 0;
      String responseData = "";       		           
      try {

        URL url = new URL(requestURL);       		
        if(cmonLog.debugLevel >= CmonLog.INFO)    
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + url.toString());  
        URLConnection conn = url.openConnection();    
        if(cmonLog.debugLevel >= CmonLog.INFO)                          	   
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + url.toString());  
  
        // Input must be enabled to read the body, and caching is off so each poll sees current
        // values.
        conn.setDoInput(true);
        conn.setUseCaches(false);
        if(cmonLog.debugLevel >= CmonLog.INFO)                                                
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + baseURLPath);

        if (conn instanceof HttpURLConnection) {
          HttpURLConnection httpConn = (HttpURLConnection) conn;
          // Redirects are not followed, so a 3xx answer lands in the bad status branch below and
          // yields "".
          httpConn.setInstanceFollowRedirects(false);
          if(cmonLog.debugLevel >= CmonLog.INFO)                       
            cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + httpConn.getFollowRedirects());
            // Reading a header field sends the request; these header values are only written to
            // the debug log.
            String value = httpConn.getHeaderField("Set-Cookie");
          if(cmonLog.debugLevel >= CmonLog.INFO)                                    
            cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + value); 
            value = httpConn.getHeaderField("Backend-Location");
          if(cmonLog.debugLevel >= CmonLog.INFO) 
            cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + value); 
            // Only HTTP_OK leads to reading the body.
            responseCode  = httpConn.getResponseCode();
          if(cmonLog.debugLevel >= CmonLog.INFO)                             	   
            cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseCode);  
          if (responseCode == HttpURLConnection.HTTP_OK) {
          if(cmonLog.debugLevel >= CmonLog.INFO)                                       
            cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseCode);  

            // The body is read in 1024-byte chunks until read returns -1, each chunk appended to
            // one StringBuffer.
            byte[] buffer    = new byte[1024];
            InputStream is   = conn.getInputStream();
            StringBuffer sb  = new StringBuffer("");
            int nchar        = 0;

            try {
              while ((nchar = is.read(buffer)) != -1) {
                String response =new String(buffer, 0, nchar);
                sb.append(response);
              }
            } catch (IOException e) {
              // On a read error the connection is dropped and the exception rethrown to the outer
              // IOException handler, which logs it and returns "".
              httpConn.disconnect();
              throw e;
            } finally {
              // Runs on both paths, so the stream is closed even when reading fails.
              is.close();
            }
            if(cmonLog.debugLevel >= CmonLog.INFO) 
              cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content is = " + sb);
            responseData = sb.toString();
          } else {
            // A non-200 status is reported but not thrown, so the caller still gets "".
            cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + responseCode);
            logEvent("Critical" , "bad Response code :" + responseCode + " from URL:" + requestURL);
          }
        }
      }catch(MalformedURLException me){
        if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + me);
        cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", me);
        logEvent("Critical" , "MalformedURLException :" + requestURL);
      }catch(IOException ie){
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Error in reading data" + responseData);
        cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", ie);
        logEvent("Critical" , "Error in reading data from the url :" + requestURL);
      }catch (Exception e){
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :" + responseCode);
        cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
        logEvent("Critical" , "Unable to establish connection to the url :" + requestURL);
      }
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Returning response.");
      return responseData;
    }
      
  /**
     * Send the result to nsservers
  * */
  private void sendData(String data)throws Exception{

    // Writes one chunk of output: through the executor when set, otherwise to outToClient, flushed
    // at once so the receiver sees each line before the next sleep; writeBytes keeps only the low
    // byte of each char.
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "sendData","","","Method Called.");

    if(executor != null) {
      executor.sendOutput(data, true);
    }
    else {
      outToClient.writeBytes(data);
      outToClient.flush();
    }
  }  

  /**
   * print metrics header line..
   * */
  private void printVector() {

    // Header mode: one fetch builds the vectors from the counters and sends them as one line of
    // id:name pairs separated by spaces, e.g. vectors api_call and db_query with ids 0 and 1 give
    // "0:api_call 1:db_query \n".
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "printVector", "", "", "Method Called.");

    try {
      String responseStr = sendRequestToServer(getMetricRequestURL());
      // An empty string from sendRequestToServer means no usable response, so no header line is
      // sent.
      if(responseStr.equals("")){
        cmonLog.errorLog(className, "printVector", "", "", "Data is coming null.");
        logEvent("Critical" , "Not able to get response, please check the given url.");
        return;
      }
      Object objectJava = JSONToJava(responseStr);
      generateVector(objectJava);

      StringBuffer vector = new StringBuffer();
      // Empty when the response had no counters, parsing failed, or -f filtered every name out.
      if (!vectorList.isEmpty()) {
        for (int i = 0; i < vectorList.size(); i++){
          String vecName = vectorList.get(i);
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "printVector", "", "", "Vector is: "+vecName);
          // Ids come from seqnVectorMap, filled in the same order as vectorList by generateVector.
          vector.append(seqnVectorMap.get(vecName) + ":" + vecName).append(" ") ;
        }
          sendData(vector.toString() + "\n");

      }else {
        cmonLog.errorLog("className", "printVector", "", "", "No vector found that starts with given filter list");
        logEvent("Critical" , "No vector found that starts with given filter list");
      }
    }catch (Exception e){
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "printVector", "","", "exception occured in printing attributes = "+vectorList.size());
      cmonLog.stackTraceLog(className, "printVector", "", "", "Exception - ", e);
      logEvent("Critical" , "Not able to generate vector, please check the given url.");
    }
  }

  /**
   * calculate vector name from name string
   */
  public String getVector(String str) {
    // Builds a vector name from a metric key by keeping the text between the third-to-last and the
    // last dot and turning its dots into underscores, so keys that differ only in their last part
    // share one vector.
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getVector","","","Method Called for string."+str);
    try {
      int start  = -1;
      int end    = -1;
      int lDot   = -1;
      int cnt    = 0;
      boolean rDot   = false;

      // Scans from the right so the last dot is found first.
      for (int i = str.length() - 1; i >= 0; i--) {
        char c = str.charAt(i);
        if (c == '.') {
          // The first dot met from the right marks where the name ends; the metric's last part is
          // dropped.
          if (rDot == false) {
            rDot = true;
            lDot = i;
          }
          else {
            // The second dot after the last one marks the start, one character past it.
            cnt++;
            if (cnt == 2) {
              end = i + 1;
              break;
            }
          }
        }
      }

      // A key with no dot is used whole.
      if (lDot == -1) {

        return str.replace(".", "_");
      }
      // With fewer than three dots the name starts at the beginning of the key, e.g. "x.y.z" gives
      // "x_y".
      if (end == -1) end = 0;

      // Example: "svc.api.call.RequestSize" has dots at 3, 7 and 12, so lDot is 12, end is 4 and
      // the result is "api_call"; "svc.api.call.ResponseSize" gives the same name.
      return str.substring(end, lDot).replace(".", "_");
    } catch (Exception e) {
      // A null key makes str.length() throw, which lands here and makes the method return null.
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getVector","","","exception occured in parsing vector = "+str);
      cmonLog.stackTraceLog(className, "getVector", "", "", "Exception - ", e);
    }
    return null;
  }

  /**
   * Only "counters" keys create vectors; timers and histograms are matched against the names made
   * here.
   */
  private void generateVector(Object obj) {

    try {

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "generateVector", "", "", "Method Called.");

      if(obj instanceof JSONObject){

        JSONObject jsonObject = (JSONObject)obj;
        // A response without a "counters" section throws on keySet, which the catch reports as a
        // Critical event, leaving vectorList unchanged.
        JSONObject counterObject =  (JSONObject)jsonObject.get("counters");

        for(Object key: counterObject.keySet()){

          // Several keys can yield one name, e.g. an ActiveCount and an ExceptionCount counter
          // under the same two parent parts.
          String vector = getVector(key.toString());

          // The filter is applied before the prefix is added, so -f prefixes are written without
          // vecPrefix.
          if(isFilterOptionUsed && !isfilterListContainsVector(vector))
              continue;

          // With prefix "P" and separator "_", "api_call" becomes "P_api_call".
          if(vecPrefix != null && !vecPrefix.equals(""))
             vector = vecPrefix + strVectorSeparator + vector;
          // The contains check keeps each name once even when many keys fold into it.
          if(!vectorList.contains(vector))
            vectorList.add(vector);

          // Ids follow first-seen order, e.g. the third distinct name gets id 2.
          if(!seqnVectorMap.containsKey(vector)){
              seqnVectorMap.put(vector, vecSequenceId);
              vecSequenceId += 1;
          }
        }
      }else {

        cmonLog.errorLog(className, "generateVector", "", "", "Unknown Object ="+obj);
      }

    }catch (Exception e){

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "generateVector","","","exception occured in getting attribute = "+obj);
      cmonLog.stackTraceLog(className, "generateVector", "", "", "Exception - ", e);
      logEvent("Critical" , "Exception occured in generate vector");
    }
  }

  /**
   * Returns true when the trimmed name starts with any trimmed filter entry, e.g. filter "api"
   * matches "api_call" and "api_user"; with an empty filter list it returns false.
   */
  private boolean isfilterListContainsVector(String vector){

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "isfilterListContainsVector","","","Method Called.");

    boolean isFound = false ;
    int i=0;
    while ( i < filteredList.size()){

       if(vector.trim().startsWith(filteredList.get(i).toString().trim())){

         if(cmonLog.debugLevel >= CmonLog.INFO)
           cmonLog.debugLog(className, "isfilterListContainsVector","","","found vector - "+vector);
         isFound = true ;
         break;
       }
      i += 1;
    }
    if(isFound)
      return true;

    return false ;

  }
  
  /**
   * sends the data line of every vector
   */
  private void printData() {
     
    // Data mode, one cycle: fetches, fills the models, and sends one line per kept vector.
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "printData", "", "","Method Called.");
    
    try{
        String responseStr = sendRequestToServer(getMetricRequestURL());
        // Returns false when parsing fails or a section is missing, and then nothing is sent this
        // cycle.
        boolean isDataParsed = parseJSONObjectAndGetData(JSONToJava(responseStr));
        if(isDataParsed){

          // TreeMap iteration gives the lines in sorted key order.
          Iterator<String> iterator = resultMap.keySet().iterator();
          while(iterator.hasNext()){

            String key = iterator.next();

            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "printData", "", "","printing data for vector:"+key);

            String vector = "";
            // Removes the prefix and separator so the filter sees the same unprefixed form as in
            // generateVector, e.g. "P_api_call" with separator "_" becomes "api_call".
            if(vecPrefix !=null && !vecPrefix.equals(""))
              vector = key.substring( (vecPrefix.length() + strVectorSeparator.length()), key.length());
            else
              vector = key;

            if(isFilterOptionUsed && !isfilterListContainsVector(vector))
              continue;

            // give a sequence id to vectors that do not have one yet
            if(!seqnVectorMap.containsKey(key)){
              seqnVectorMap.put(key, vecSequenceId);
              vecSequenceId += 1;
            }
            
            // Complete line: "id:name|" then fourteen values separated by spaces in this order:
            // max, mean, min, p50, p75, p95, p98, p99, p999, total count, active count,
            // exceptions, request size, response size.
            if(isCompletedFormat){

              sendData(seqnVectorMap.get(key) + ":" + key + "|" + resultMap.get(key).getMax() + " " +resultMap.get(key).getMean() + " " + resultMap.get(key).getMin() + " " +
              resultMap.get(key).getP50() + " " + resultMap.get(key).getP75() + " " + resultMap.get(key).getP95() + " " +
              resultMap.get(key).getP98() + " " + resultMap.get(key).getP99() + " " + resultMap.get(key).getP999() + " " + resultMap.get(key).getTotalCount() + " " +
              resultMap.get(key).getActiveCount() + " "+resultMap.get(key).getExceptions() + " " + resultMap.get(key).getRequestSize()+ " " +
              resultMap.get(key).getResponseSize() + "\n" );

            }else {

              // Same fourteen values without the id and name.
              sendData( resultMap.get(key).getMax() + " " +resultMap.get(key).getMean() + " " + resultMap.get(key).getMin() + " " +
              resultMap.get(key).getP50() + " " + resultMap.get(key).getP75() + " " + resultMap.get(key).getP95() + " " +
              resultMap.get(key).getP98() + " " + resultMap.get(key).getP99() + " " + resultMap.get(key).getP999() + " " + resultMap.get(key).getTotalCount() + " " +
              resultMap.get(key).getActiveCount() + " "+resultMap.get(key).getExceptions() + " " + resultMap.get(key).getRequestSize()+ " " +
              resultMap.get(key).getResponseSize() + "\n" );
            }
          }
        }
    }catch (IOException e) {

      // A failed write to the client ends the monitor instead of retrying on the next cycle.
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception  in writing to socket: ", e);
      closeMonitor();

    }catch (Exception e){
      // Other exceptions are printed to standard error and the loop in runOnce carries on.
      e.printStackTrace();
    }
  }

  /**
   * Logs the error and exception, sends err to the client exactly as given with no newline added,
   * then ends the monitor.
   */
  private void showErrorAndExit(String err, Exception e) throws Exception {
    if(cmonLog.debugLevel >= CmonLog.INFO)                   
      cmonLog.debugLog(className, "showErrorAndExit", "", "", "Method called. err = " + err + ", Exception = " + e);

    if(e != null)
      cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Exception - ", e);

    if(err != null)
      cmonLog.errorLog(className, "showErrorAndExit","","","Error: "+err);

    try {
      sendData(err);
    } catch (IOException ioe) {
      // A write failure is only logged, so closeMonitor still runs.
      cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Error in writing data to client", ioe);
    }
    closeMonitor();
  }

  /**
   * Returns the object parsed from the response, or null when the text holds no braces or is not
   * valid JSON.
   */
  private Object JSONToJava(String responseStr) {

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "JSONToJava", "", "", "Method called.");

    String jsonString = "";
    Object javaObject = null;
    try {
      // Guarantees the string ends with a newline before the braces are searched for.
      if (!responseStr.endsWith("\n")) {
        responseStr = responseStr + "\n";
      }

      String startStr = "{", endStr = "}";

      if (responseStr.startsWith(startStr) && responseStr.endsWith(endStr)) {
        jsonString = responseStr;
      } else {
        // Keeps text from the first "{" through the last "}", dropping anything around the object,
        // including the newline appended above; with no braces indexOf gives -1 and substring
        // throws, so the catch returns null.
        jsonString = responseStr.substring(responseStr.indexOf(startStr), responseStr.lastIndexOf(endStr) + 1);
      }
        
       JSONParser jsonParser = new JSONParser();
       // A JSON object in the text becomes a JSONObject, which the callers check for with
       // instanceof.
       javaObject =  jsonParser.parse(jsonString);
    }catch (Exception e) {

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "JSONToJava","","", "Exception in parsing Response Str = " + responseStr);
      cmonLog.stackTraceLog(className, "JSONToJava", "", "", "Exception in parsing Response Str = " + responseStr, e);
      logEvent("Critical" , "Exception in parsing the response string");
    }
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "JSONToJava", "", "", "Returning javaObject.");

    return javaObject;
  }

  /**
   * Fills the models from counters, then timers, then histograms; a missing section throws, so
   * later sections are skipped and false is returned even though earlier sections already wrote
   * into the models.
   */
  private boolean parseJSONObjectAndGetData(Object obj) {

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseJSONObjectAndGetData", "", "", "Method called ");

    try{
      // Null from JSONToJava or a non-object result skips parsing and returns false.
      if(obj instanceof JSONObject ){

        JSONObject rootObject = (JSONObject)obj;

        getCounterStats(rootObject);
        getTimerStats(rootObject);
        getHistogramStats(rootObject);

        return true;

      }
    }catch (Exception e){

      cmonLog.stackTraceLog(className, "parseJSONObjectAndGetData", "", "", "Exception in parsing Response Str = " + obj, e);
      logEvent("Critical","Error in parsing response data form following url " + getMetricRequestURL());

    }
    return false;
  }

  /**
   * For each timer key whose name is in vectorList, copies count, max, min, mean and the six
   * percentiles into that vector's model; resultMap.get never returns null here because runOnce
   * made a model for every vectorList name.
   */
  private void getTimerStats(JSONObject rootObject)throws Exception {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getTimerStats", "", "", "Method called ");

    Object keyValue = null;
    JSONObject timerObject = (JSONObject) rootObject.get("timers");
    Iterator iterator = timerObject.keySet().iterator();

    while (iterator.hasNext()){

      String tempKey = iterator.next().toString();
      String vector= getVector(tempKey);
      JSONObject level2Object = (JSONObject)timerObject.get(tempKey);
      // The prefix is added the same way as in generateVector so the contains check compares like
      // with like.
      if(vecPrefix!=null && !vecPrefix.equals(""))
        vector = vecPrefix+ strVectorSeparator + vector;

      if(vectorList.contains(vector)) {

        // The timer's count becomes the model's total count.
        keyValue = level2Object.get("count");
        Object max = level2Object.get("max");
        Object min = level2Object.get("min");
        Object mean = level2Object.get("mean");
        Object medianValue = level2Object.get("p50");
        Object p75 = level2Object.get("p75");
        Object p95 = level2Object.get("p95");
        Object p98 = level2Object.get("p98");
        Object p99 = level2Object.get("p99");
        Object p999 = level2Object.get("p999");

        // Each missing field is logged and reported but does not stop the remaining fields from
        // being set.
        if (keyValue != null) {
          resultMap.get(vector).setTotalCount(keyValue);
        } else {
          cmonLog.errorLog(className, "getTimerStats", "", "", "attribute count is not found " + vector);
          logEvent("Critical" , "attribute is not found  " + vector);
        }

        if (max != null) {
          resultMap.get(vector).setMax(max);
        } else {
          cmonLog.errorLog(className, "getTimerStats", "", "", "attribute max is not found " + vector);
          logEvent("Critical" , "attribute max is not found  " + vector);
        }

        if (min != null) {
          resultMap.get(vector).setMin(min);
        } else {
          cmonLog.errorLog(className, "getTimerStats", "", "", "attribute min is not found " + vector);
          logEvent("Critical" , "attribute is not found  " + vector);
        }

        if (mean != null) {
            resultMap.get(vector).setMean(mean);
        }else {
            cmonLog.errorLog(className, "getTimerStats", "", "", "attribute mean is not found " + vector);
            logEvent("Critical" , "attribute mean is not found  " + vector);
        }

        if (medianValue != null) {
            resultMap.get(vector).setP50(medianValue);
        }else {
            cmonLog.errorLog(className, "getTimerStats", "", "", "attribute p50 is not found " + vector);
            logEvent("Critical" , "attribute p50 is not found  " + vector);
        }

        if (p75 != null) {
            resultMap.get(vector).setP75(p75);
        }else {
            cmonLog.errorLog(className, "getTimerStats", "", "", "attribute p75 is not found " + vector);
            logEvent("Critical" , "attribute p75 is not found  " + vector);
        }

        if (p95 != null) {
            resultMap.get(vector).setP95(p95);
        }else {
            cmonLog.errorLog(className, "getTimerStats", "", "", "attribute p95 is not found " + vector);
            logEvent("Critical" , "attribute p95 is not found  " + vector);
        }

        if (p98 != null) {
            resultMap.get(vector).setP98(p98);
        }else {
            cmonLog.errorLog(className, "getTimerStats", "", "", "attribute p98 is not found " + vector);
            logEvent("Critical" , "attribute p98 is not found  " + vector);
        }

        if (p99 != null) {
            resultMap.get(vector).setP99(p99);
        }else {
            cmonLog.errorLog(className, "getTimerStats", "", "", "attribute p99 is not found " + vector);
            logEvent("Critical" , "attribute p99 is not found  " + vector);
        }

        if(p999 != null) {
            resultMap.get(vector).setP999(p999);
        }else {
            cmonLog.errorLog(className, "getTimerStats", "", "", "attribute p999 is not found " + vector);
            logEvent("Critical" , "attribute p999 is not found  " + vector);
        }

      }else {
        // When a filter is used, names outside vectorList are expected, so the error is logged
        // only without a filter.
        if(!isFilterOptionUsed)
          cmonLog.errorLog(className, "getTimerStats", "", "", "vector is not found " + vector);

      }
    }
  }

  /**
   * For each histogram key whose name is in vectorList, the mean becomes the request size when the
   * key ends with RequestSize or the response size when it ends with ResponseSize; other histogram
   * keys are skipped.
   */
  private void getHistogramStats(JSONObject rootObject) throws Exception {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getHistogramStats", "", "", "Method called ");

    Object keyValue = null;
    JSONObject histogramObject = (JSONObject) rootObject.get("histograms");
    Iterator iterator = histogramObject.keySet().iterator();

    while (iterator.hasNext()){

      String tempKey = iterator.next().toString();
      String vector= getVector(tempKey);
      JSONObject level2Object = (JSONObject)histogramObject.get(tempKey);
      if(vecPrefix!=null && !vecPrefix.equals(""))
        vector = vecPrefix+ strVectorSeparator + vector;

      if(vectorList.contains(vector)) {

        // Only the mean is read from a histogram.
        keyValue = level2Object.get("mean");
        if (tempKey.endsWith("RequestSize")) {

          if (keyValue != null) {
            resultMap.get(vector).setRequestSize(keyValue);
          } else {
            cmonLog.errorLog(className, "getHistogramStats", "", "", "attribute mean for request size is not found" + vector);
            logEvent("Critical", "attribute mean for request size is not found" + vector);
          }
        } else if (tempKey.endsWith("ResponseSize")) {

          if (keyValue != null) {
            resultMap.get(vector).setResponseSize(keyValue);
          } else {
            cmonLog.errorLog(className, "getHistogramStats", "", "", "attribute mean for response size is not found" + vector);
            logEvent("Critical", "attribute mean for response size is not found" + vector);
          }
        }
      }else {
        if(!isFilterOptionUsed)
          cmonLog.errorLog(className, "getHistogramStats", "", "", "vector is not found " + vector);

      }
    }
  }

  /**
   * For each counter key whose name is in vectorList, the count becomes the active count for keys
   * ending in ActiveCount or the exception count for keys ending in ExceptionCount; other counters
   * only give rise to vectors in generateVector.
   */
  private void getCounterStats(JSONObject rootObject)throws Exception {

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getCounterStats", "", "", "Method called ");

    Object keyValue= null;
    JSONObject counterObject = (JSONObject) rootObject.get("counters");
    Iterator iterator = counterObject.keySet().iterator();

    while (iterator.hasNext()) {

      String tempKey = iterator.next().toString();
      String vector= getVector(tempKey);
      JSONObject level2Object = (JSONObject)counterObject.get(tempKey);
      if(vecPrefix!=null && !vecPrefix.equals(""))
        vector = vecPrefix+ strVectorSeparator + vector;

      if(vectorList.contains(vector)){

        keyValue = level2Object.get("count");

        if(tempKey.endsWith("ActiveCount")){

          if(keyValue !=null){

            resultMap.get(vector).setActiveCount(keyValue);
          }else{
                cmonLog.errorLog(className, "getCounterStats", "", "", "attribute count is not found " + vector);
                logEvent("Critical" , "attribute count is not found  " + vector);
            }
        }else if(tempKey.endsWith("ExceptionCount")){

          if(keyValue != null) {

            resultMap.get(vector).setExceptions(keyValue);
          }else{
            cmonLog.errorLog(className, "getCounterStats", "", "", "attribute count is not found " + vector);
            logEvent("Critical" , "attribute count is not found  " + vector);
          }
        }
      }else {
        if(!isFilterOptionUsed)
          cmonLog.errorLog(className, "getCounterStats", "", "", "vector is not found " + vector);

      }
    }
  }

  /**
   * Sends a formatted event through the executor, or lets cmonUtils write it to outToClient, and
   * always copies the message to the error log.
   */
  private void logEvent(String level, String message){

    if(executor != null)
      executor.sendOutput(cmonUtils.get_ns_log_event(cmonLog, level, message), true);
    else
      cmonUtils.ns_log_event(outToClient, cmonLog, level, message);

    cmonLog.errorLog(className, "logEvent", "", "", message);
  }

  /**
   * Fetches once to fix the vector set and create the models, then loops: stop check, printData,
   * clear, liveness check, sleep.
   */
  private void runOnce() throws Exception{

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    try {

      String responseStr =sendRequestToServer(getMetricRequestURL());
      Object objectJava  = JSONToJava(responseStr);
      // Vectors are built only here, so keys that first appear in later responses are not
      // reported.
      generateVector(objectJava);

      // Models must exist before the first printData, since the stats readers call
      // resultMap.get(vector) without a null check.
      for(int i=0; i< vectorList.size() ; i++ ){
        resultMap.put(vectorList.get(i), new FCC_Model());
      }

      while (true) {

        // A result of 1 means the test run is over, which ends the loop and the monitor.
        if (cmonUtils.isTestOver(strTestRun,partitionID) == 1) {
            if(cmonLog.debugLevel >= CmonLog.INFO)              
                cmonLog.debugLog(className, "runOnce", "", "", "Test is over = "+strTestRun);           
            closeMonitor();
            return;
        }
        printData();
        // Each model is cleared after its line is sent and before the next fetch fills it again.
        for(int i=0; i< vectorList.size() ; i++ ){
          resultMap.get(vectorList.get(i)).clear();
        }

        // Socket mode reads one heartbeat per cycle; CONNECTION_CLOSED ends the monitor.
        if (server != null) {
            int heartbeatStatus = server.readHearBeatMessageFromNS();
            if(heartbeatStatus == Server.CONNECTION_CLOSED) {
                if(cmonLog.debugLevel >= CmonLog.INFO)                       
                  cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");           
                closeMonitor();
                return;
            }
        } else if((executor != null) && executor.isMonitorOver()){
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
          closeMonitor();
          return;
        }
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);

        // Cycles are spaced by the sleep alone, so the real period is interval plus fetch and send
        // time.
        Thread.sleep(interval);
      }
    }catch (Exception e){

      cmonLog.stackTraceLog(className,"runOnce","","","exception ocuured:",e);
      // Any exception in the loop sends "Exception - " to the client and ends the monitor.
      showErrorAndExit("Exception - ", e);
    }
  }

  /**
   * Starts the monitor
   */
  @Override
  public void startMonitor() {

    // Entry point for socket and executor modes; main drives standalone runs.
    if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");

    String arg = null;
    try {

      if (server != null) {

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "","Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "","Creating OutputStream Object and haveing clientSocket oUtput stream");      
        // Output goes to the client socket that the server accepted.
        os = server.clientSocket.getOutputStream();
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "","DataOutputStream Object outToclient.");   
        outToClient = new DataOutputStream(os);
        arg = server.monParameters.cmdArgs;
      }else {

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "","Method called from MonitorExecutor  ="+executor.getMonParameters().cmdArgs);
        // Without a server this path needs an executor, since it reads its parameters directly.
        arg = executor.getMonParameters().cmdArgs;
      }

      // The argument string is split into an array so Getopt can parse it.
      String[] args = cmonUtils.convertStringTOStringArray(arg);
      // false comes back only when parsing threw, e.g. a non-numeric -i value.
      if(!parseOption(args)){ // parsing the arguments
        closeMonitor();
        return;
      }
      // Header mode sends one line and stops; it never enters the data loop.
      if(printLevel.equals("header")){
        printVector();
        closeMonitor();
        return;
      }
      runOnce();
    }catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical" , "exception to start the mOnitor");
      closeMonitor();
    }
  }

  /**
   * Parsing the arguments
   */
  private boolean parseOption(String[] args) {

    // Reads all options into fields, calls usage on a repeat, bad argument, unknown option,
    // missing -U or an unknown print level, and returns false only when an exception escapes.
    if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseOption","","","Method called.");

    try{

      boolean baseURLGiven=false, vecPrefixGiven=false, intervalGiven=false,completeFmt = false ,lOptionGiven = false, filteredGiven = false,vectorPrefixGiven = false,printLevelGiven = false;
      // Letters followed by ":" take an argument; D takes none.
      String optString = "U:v:i:c:P:f:X:L:D";
      Getopt g = new Getopt(className, args,optString);

      int c = 0;
      while((c = g.getopt()) != -1) {
        switch(c) {

          case 'D':
              // Sets the debug flag in the shared config that cmonLog was built with.
              cmonConfig.addConfigParam("debugFlag","on");
              if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on");
              break;

          case 'U':
              baseURLPath = getAndCheckOptArg(baseURLGiven, c, g);
              if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "parseOption", "", "", "Setting the baseURLPath=" + baseURLPath);
              baseURLGiven = true;
              break;

          case 'X':
              vecPrefix = getAndCheckOptArg(vecPrefixGiven, c, g);
              if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the vectorPrefix = " + vecPrefix);
              // "NOPREFIX" in any case clears the prefix, so names are sent unprefixed.
              if(vecPrefix.equalsIgnoreCase("NOPREFIX"))
                 vecPrefix = "";
              vecPrefixGiven = true;
              break;

          case 'v':
              // -v does the same as -X but has its own repeat flag, so when both are given the
              // later one wins.
              vecPrefix = getAndCheckOptArg(vectorPrefixGiven, c, g);
              if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the vectorPrefix = " + vecPrefix);
              if(vecPrefix.equalsIgnoreCase("NOPREFIX"))
                 vecPrefix = "";
              vectorPrefixGiven = true;
              break;

          case 'i':
              String interval1 = getAndCheckOptArg(intervalGiven, c, g);
              intervalGiven    = true;
              // The value is taken as seconds and turned into milliseconds, e.g. -i 10 gives
              // 10000; a non-numeric value throws and parseOption returns false.
              interval         = Long.parseLong(interval1);
              interval *=  1000;
              if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "parseOption", "", "", "Setting the interval = " + interval);
              break;

          case 'c' :
              String tempCompleteFormat = getAndCheckOptArg(completeFmt, c, g);

              // Only "0" switches to the short format; any other value leaves the complete format
              // on.
              if(tempCompleteFormat.trim().equals("0")){
                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "parseOption", "", "", "completeFormat = ");
                isCompletedFormat = false;
              }
              completeFmt = true;
              break;

          case 'P' :
              // -P and -L both set printLevel with separate repeat flags, so the later of the two
              // wins.
              printLevel = getAndCheckOptArg(printLevelGiven, c, g);
              if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "parseOption", "", "", "Setting the printLevel="+printLevel);
              printLevelGiven = true;
              break;

          case 'f' :

              String filterList = getAndCheckOptArg(filteredGiven, c, g);
              if(filterList != null && filterList != " "){

                isFilterOptionUsed = true;
                // Entries are comma-separated and get underscores for dots, e.g. "svc.api,db"
                // gives filters "svc_api" and "db".
                String[] list = filterList.split(",");
                for(int i = 0; i < list.length; i++){
                  String _tempVector = list[i].replace(".", "_");
                  filteredList.add(_tempVector);
                }
              }
              filteredGiven = true;
              break;

          case 'L':
              printLevel = getAndCheckOptArg(lOptionGiven, c, g);
              lOptionGiven = true;
              break;

          case '?':
            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption","","","Invalid option");
            // Getopt returns '?' for a letter not in the option string and reports that letter
            // through getOptopt.
            usage("Invalid option -" + (char)g.getOptopt());
              break;
        }
      }
      
      // -U is the only mandatory option.
      if(!baseURLGiven)
        usage("Mandatory option [-U <server Host:Port URL>] is missing");

      // Checked after the loop so -P or -L may appear in any position.
      if(!(printLevel.equals("header") || printLevel.equals("data")))
        usage("Print Level should be either header  or data");

      return true;

    }catch (Exception ex) {

      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception",ex);
      return false;

    }
  }

/**
 * Close all the connections and Stop the Monitor
 */
  private void closeMonitor(){

    // Socket and executor modes end only their own thread; standalone runs exit the process.
    if (server != null){

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      server.endMonitorThread(strTestRun);
    }else if(executor != null){

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "closeMonitor","","","Going to stop monitor running as seperate thread.");
      executor.endMonitorThread();
    } else {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      // Exit status 0 is used on every standalone stop, including usage errors.
      System.exit(0);
    }

  }

  public static void main(String args[]) {

    // Standalone run: sends output to standard output and picks the mode from the parsed print
    // level.
    cm_fcc_app_stats fccAppStats = new cm_fcc_app_stats();

    fccAppStats.bolRunningAsThread = false;
    fccAppStats.os = System.out;
    fccAppStats.outToClient = new DataOutputStream(fccAppStats.os);
    // Here usage ends the process through System.exit, so bad options stop the run inside this
    // call.
    fccAppStats.parseOption(args); // parsing the arguments
    // Header mode sends one line, then closeMonitor exits.
    if(fccAppStats.printLevel.equals("header")){
      fccAppStats.printVector();
      fccAppStats.closeMonitor();
    }else if(fccAppStats.printLevel.equals("data")) {

      try {
        // Data mode runs until the test is over; with no server or executor, only isTestOver or an
        // exception stops the loop.
        fccAppStats.runOnce();
      }catch (Exception ex){
          ex.printStackTrace();
      }
    }
  }

  @Override
  public void setDebugLevel(byte cbDebugLevel) {
    // Replaces the threshold that every debugLog check in this class compares against
    // CmonLog.INFO.
    this.cmonLog.debugLevel = cbDebugLevel;
  }
}
