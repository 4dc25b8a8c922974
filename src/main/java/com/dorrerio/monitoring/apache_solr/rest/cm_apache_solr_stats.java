/*
 * Polls one statistics category of a Solr server (CACHE, QUERYHANDLER or UPDATEHANDLER) over HTTP
 * and turns the JSON reply into numbered monitor lines. Options come from the hosting Server or
 * MonitorExecutor, or from the command line in main. A HEADER print level sends a single line of
 * vector ids and names through printVector; otherwise runOnce repeats printData every interval.
 * Both paths share getMetricRequestURL, sendRequestToServer, JSONToJava and
 * parseJSONObjectAndGetData, which calls the per-cache or per-handler builders. Ids kept in
 * seqnVectorMap and the first-sample flags make each name go out with its id only once, and
 * sendData writes to the executor, else the server, else a raw stream.
 */
package com.dorrerio.monitoring.apache_solr.rest;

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
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;

/**
 * Built by one of three constructors, one per host: none for standalone main, a Server whose
 * client socket receives output, or a MonitorExecutor that receives output and reports when
 * monitoring is over. The constructor only sets up logging; startMonitor or main must then parse
 * options before any request is made.
 */
public class cm_apache_solr_stats implements Monitor
{
  //global variables needed for the tier
  private String className                     = "cm_apache_solr_stats";
  /**
   * "NA" means no test run; the value is added to the log file names and passed to isTestOver and
   * Server.endMonitorThread.
   */
  private String strTestRun                    = "NA";
  private String strVectorName                 = "NA";
  /**
   * Both log names start as the class name plus a suffix and are lengthened in setInitialConfig
   * before the CmonLog object is built from them.
   */
  private String debugLogfileName              = className+"_debug";
  private String errorLogfileName              = className+"_error";
  private String logfileNameExtn               = ".log";
  private CmonLog cmonLog                      = null;
  private CmonConfig cmonConfig                = null;
  private CmonUtils cmonUtils                  = null;
  /**
   * Stays 1 unless "-V 2" is given; at 2 each cache row gets six extra size columns parsed from
   * the cache's description text.
   */
  private int version                          = 1;
  /**
   * Milliseconds passed to Thread.sleep in runOnce; setInitialConfig replaces this default and
   * "-i" replaces it again.
   */
  private long interval                        = 10000;// time interval at which the monitor sends the stats
  /**
   * The six size fields are shared by all four cache builders. initializeDescriptionValues clears
   * them before each cache is parsed, so one cache's sizes never carry over into the next cache's
   * row.
   */
  private int LRUMaxSize                       = 0;
  private int LRUInitialSize                   = 0;
  private int  maxSize                         = 0;
  private int  initialSize                     = 0;
  private int  minSize                         = 0;
  private int  acceptableSize                  = 0;
  /**
   * Update handler counters for the vector being formatted; initializeUpdateHandlerData zeroes
   * them before each vector, so a stat missing from the reply prints as 0.
   */
  private int commits                          = 0;
  private int autocommits                      = 0;
  private int optimizes                        = 0;
  private int rollbacks                        = 0;
  private int expungeDeletes                   = 0;
  private int docsPending                      = 0;
  private int adds                             = 0;
  private int deletesById                      = 0;
  private int deletesByQuery                   = 0;
  private int updateErrors                     = 0;
  private int cumulative_adds                  = 0;
  private int cumulative_deletesById           = 0;
  private int cumulative_deletesByQuery        = 0;
  private int cumulative_errors                = 0;
  /**
   * Query handler stats for the vector being formatted, zeroed per vector by
   * initializeQueryHandlerData for the same reason.
   */
  private long handlerStart                    = 0;
  private long requests                        = 0;
  private long errors                          = 0;
  private long timeouts                        = 0;
  private long totalTime                       = 0;
  private float avgTimePerRequest              = 0;
  private float avgRequestsPerSecond           = 0;
  /**
   * Set by "-U"; getMetricRequestURL appends only "&"-joined parameters to it, so it must already
   * carry a query string.
   */
  private String baseURLPath                   = "";
  /**
   * Set by "-v" or "-X"; when not empty it is joined to each vector name with strVectorSeparator.
   */
  private String vecPrefix                     = "";
  /**
   * Set by "-p" and "-n"; parseOption rejects using both together, and isVectorFiltered reads them
   * to decide which handler keys are skipped.
   */
  private boolean isNegativeFilterUsed         = false;
  private boolean isPositiveFilterUsed         = false;
  private long partitionID                     = 0;
  private String strVectorSeparator            = "_";
  /**
   * "DATA" by default. "HEADER" (from "-v" or "-L HEADER", any case) makes startMonitor and main
   * call printVector first.
   */
  private String printLevel                    = "DATA";
  private Server server                        = null;
  private boolean bolRunningAsThread           = true;
  private MonParameters monParam               = null;
  /**
   * Set by "-M" and stays null until then; parseOption accepts only QUERYHANDLER, CACHE or
   * UPDATEHANDLER.
   */
  private String metricName                    = null; 
  private ArrayList<String> arrayVectorList    = new ArrayList<String>();
  /**
   * Filter prefixes from "-p" and "-n", with dots turned into underscores; matched with startsWith
   * against handler keys.
   */
  private ArrayList<String> positiveFilterList = new ArrayList<String>();
  private ArrayList<String> negativeFilterList = new ArrayList<String>();
  private OutputStream os                      = null;
  /**
   * The stream sendData writes to directly, but only when neither an executor nor a server is
   * present. It is also handed to Utils.logErrorMsg and ns_log_event.
   */
  private DataOutputStream outToClient         = null;
  /**
   * Maps each handler vector name to its numeric id. Ids come from vecSequenceId in the order
   * names are first met and are kept for the monitor's lifetime, so the header and later data
   * lines use the same id for a name.
   */
  private HashMap<String, Integer> seqnVectorMap = new HashMap<String,Integer>();
  /**
   * Next id to hand out; post-incremented on each new name, so the first name gets 0.
   */
  private int vecSequenceId                    = 0;
  private MonitorExecutor executor             = null;
  /**
   * One flag per cache row, each cleared after its first data sample. This makes the first sample
   * carry "id:name|" and later samples only "id|". Cache ids are fixed at 0 to 3 and do not use
   * seqnVectorMap.
   */
  public boolean isFirstSampleFieldCache        = true;
  public boolean isFirstSampleFilterCache       = true;
  public boolean isFirstSampleDocumentCache     = true;
  public boolean isFirstSampleQueryResultCache  = true;
  /* 
   * This function is for Initialization based on the options provided to monitor.
   */
  private void setInitialConfig(MonParameters monParam)
  {
    // The config object must exist before CmonLog and CmonUtils are built from it below, and
    // "logs" is the folder the log files go in.
    cmonConfig = new CmonConfig();//creating the config object
    cmonConfig.addConfigParam("logFilePath","logs");//setting the log file path, the log file will be generated and maintained in logs
  
    partitionID = Utils.getPartitionID(monParam);//fetching the partition id value
    strTestRun = Utils.getTestRun(monParam);//fetching the test run value
    strVectorSeparator = Utils.getVectorSeperator(monParam);//fetching the vector separator value
    strVectorName = Utils.getVectorName(monParam);//fetching the vector name value, usually NA is send as vector 
    // Slashes are turned into underscores because the vector name becomes part of a log file name;
    // for example "a/b" becomes "a_b".
    strVectorName = strVectorName.replace("/","_");

    //setting the necessary information in logfile name, which is useful for seperation of log files between the test runs and partitions.  
    if(!strTestRun.equals("NA")) 
    {
      debugLogfileName += "_"+strTestRun;
      errorLogfileName += "_"+strTestRun;
    }
    
    if(!strVectorName.equals("NA")) 
    {
      debugLogfileName += "_"+strVectorName;
      errorLogfileName += "_"+strVectorName;
    }
    
    if(partitionID > 0) 
    {
      debugLogfileName += "_"+partitionID;
      errorLogfileName += "_"+partitionID;
    }
    
    //creating the log file with path - logs/<logfilename>_debug.log or logs/<logfilename>_error.log
    cmonLog = new CmonLog(debugLogfileName+logfileNameExtn,errorLogfileName+logfileNameExtn,cmonConfig); //creating the cmonLog object for logging, cmonLog will print the messages
    // Built after cmonLog because it is given the log object; option parsing and event reporting
    // later go through it.
    cmonUtils = new CmonUtils(cmonConfig,cmonLog,className);//creating the cmonUtils object, to perform generic utilities
    
    //configuring the interval, by default it is 10000 or as send from NS.
    interval = Utils.getDefaultInterval(monParam);
   
  }

  /**
   * Used by main for a standalone run; no Server or executor is set, so closeMonitor falls back to
   * System.exit and sendData writes to outToClient.
   */
  public cm_apache_solr_stats()
  {
    setInitialConfig(null);
  }
  
  /**
   * The server supplies the parameters, the client socket that output goes to, and the heartbeat
   * check used in runOnce.
   */
  public cm_apache_solr_stats(Server server_)
  {
    server = server_;
    monParam = server_.monParameters;
    setInitialConfig(server_.monParameters);//setting the Initial Configuration, for creating the debug and error log object.
  }
  
  /**
   * The executor supplies the parameters, receives output and events, and tells runOnce through
   * isMonitorOver when monitoring should stop.
   */
  public cm_apache_solr_stats(MonitorExecutor executor) 
  {
    this.executor = executor;
    monParam = this.executor.getMonParameters();
    setInitialConfig(this.executor.getMonParameters());
  } 
  
  private void usage(String err)
  {
    // Reports the error to the log and as two Critical events, then calls closeMonitor.
    // closeMonitor ends the process only in standalone mode; with a server or executor this method
    // returns to its caller.
    cmonLog.errorLog(className,"usage","","",err);
    logEvent("Critical","Error: Usage - "+className+" -U <HostPortURL> -M <Metric1> .. [-i Interval in milli-seconds] [-V version/only used with cache] [-c completeFormat][-v vector prifix][-D - to enable debug log] [-p positive filtered list/used with update and query handlers ] [-n negative filtered list / used with update and query handlers]");
    logEvent("Critical","Error:"+err);
    closeMonitor();
  }
  
  /**
   * Returns the argument of the option just read. It reports an error when the option was already
   * seen, or when the argument is missing or starts with "-", as in "-U -M", where "-M" would be
   * taken as the URL. After usage the argument is still returned.
   */
  private String getAndCheckOptArg(boolean sawIt, int option, Getopt g)
  {
    cmonLog.debugLog(className,"getAndCheckOptArg","","","Method called. opt = " + option);
    if (sawIt) {
      Utils.logErrorMsg(className,outToClient,"ERR_E325","Duplicate option argument",executor,cmonLog);
      usage("Duplicate " + (char)option + " option.");
    }
    String arg = g.getOptarg();
    if (arg == null || arg.startsWith("-")) {
      Utils.logErrorMsg(className,outToClient,"ERR_E326","Invalid option argument",executor,cmonLog);
      usage("Invalid option argument - " + arg + ", for option " + (char)option);
    }
    cmonLog.debugLog(className,"getAndCheckOptArg","","","Argument for option " + (char)option + " is " + arg);
    return arg;
  }

  /**
   * Entry point when hosted. It takes the argument string from the server or the executor, parses
   * it, optionally sends the header line, then enters the polling loop. Any exception is reported
   * as ERR_E274 plus a Critical event, and the monitor is closed.
   */
  @Override
  public void startMonitor() 
  {
    cmonLog.debugLog(className,"startMonitor","","","Method called.Running on a separate Thread ");
    String arg = null;

    try
    {
      // With a server, output goes through a DataOutputStream over the client socket, and that
      // stream is set up before parsing so option errors can be written to it.
      if (server != null) {
        cmonLog.debugLog(className,"startMonitor","","","Creating OutputStream Object and haveing clientSocket oUtput stream");
        os = server.clientSocket.getOutputStream();
        cmonLog.debugLog(className,"startMonitor","","","DataOutputStream Object outToclient.");
        outToClient = new DataOutputStream(os);
        arg = server.monParameters.cmdArgs;
        cmonLog.debugLog(className,"startMonitor","","","Method called From  =" + server.monParameters.cmdArgs);
        
      } else {
        arg = executor.getMonParameters().cmdArgs;
        cmonLog.debugLog(className,"startMonitor","","","Method called From MonitorExecutor =" + executor.getMonParameters().cmdArgs);
      }

      // The single argument string is split into an array so that Getopt can read it as it would a
      // command line.
      parseOption(cmonUtils.convertStringTOStringArray(arg));
      
      // In HEADER mode the numbered vector names are sent once before data polling begins.
      if(printLevel.equalsIgnoreCase("HEADER"))
      {
        printVector();
        closeMonitor();
      }
      runOnce();
    }
    catch(Exception e)
    {
     Utils.logErrorMsg(className,outToClient,"ERR_E274",e.getMessage(),executor,cmonLog);
      cmonLog.stackTraceLog(className,"startMonitor", "", "", "Exception - " , e);
      logEvent("Critical","exception to start the mOnitor");
      closeMonitor();
    }
  }
  /**
   * Builds a monitor log event of the given type. It is sent through the executor when one exists,
   * otherwise written to outToClient, and in both cases also copied to the error log.
   */
  private void logEvent(String type,String msg) 
  {
    //If executor is not null then use this 
    if (executor != null) {
      executor.sendOutput(cmonUtils.get_ns_log_event(cmonLog, type, msg), true);
    }else {
      cmonUtils.ns_log_event(outToClient, cmonLog, type, msg);
    }
    cmonLog.errorLog(className,"logEvent","","",msg);
  }
  /*
   * This function is reponsible for the clossing of monitor.
   */
  private void closeMonitor() {
    // Stops the monitor in the way that matches how it was started: the server ends its thread for
    // this test run, the executor ends its thread, and a standalone run exits the JVM with status
    // 0.
    if(server != null)
    {
      cmonLog.debugLog(className,"closeMonitor","","","Going to stop monitor running as seperate thread.");
      server.endMonitorThread(strTestRun);//call end test method to reset the monitor flag and call for closesocket to close the socket.
    }
    else if(executor != null)
    {
      cmonLog.debugLogAlways(className,"closeMonitor","","","Going to stop monitor running as seperate thread.");
      executor.endMonitorThread();//call end test method to reset the monitor flag and call for closesocket to close the socket.
    }else {
        cmonLog.debugLog(className,"closeMonitor","","","Going to stop monitor running from main method.");
        System.exit(0);
    }
  }
  
   /*
   * This function will return the request URl for sending the request
   */
  
  private String getMetricRequestURL()
  {
    // Builds the full request by adding the category, JSON output and indentation to the base URL.
    cmonLog.debugLog(className,"getMetricRequestURL","","","Method Called.");
    String requestURL = null;
  
    try{
        // For metricName CACHE this appends "&cat=CACHE&wt=json&indent=true" to baseURLPath, so
        // the base must already contain "?".
        requestURL = baseURLPath + "&cat=" + metricName + "&wt=json&indent=true";//preparing the request with base url, cat = metricName and response format json
        cmonLog.debugLog(className,"getMetricRequestURL","","","Sending request for URL = "+requestURL);
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className,"getMetricRequestURL","","","Unknown Request = "+requestURL);
      cmonLog.stackTraceLog(className,"getMetricRequestURLr","", "", "Exception - " , e);
    }
    return requestURL;                          
  }

  /*
   * This method sends the request to the server and returns the response body.
   * If the response status is not OK or an error occurs, an event is logged and an empty string is returned.
   */
  public String sendRequestToServer(String Request) {
          // Always returns a string and never null: the body on HTTP 200, and "" on any other
          // status, on a non-HTTP connection or on any exception. Callers test for "" to find
          // failures, because each failure has already been reported as a Critical event here.
          cmonLog.debugLog(className,"sendRequestToServer","","","Method called for request = "+Request);
          int i = 0;
          String responseStr = "";
          // The catch order below matters, because NoRouteToHostException is a SocketException,
          // and both it and MalformedURLException are IOExceptions. Moving a broader catch higher
          // would hide the narrower message.
          try {
                  URL url = new URL(Request);
                  cmonLog.debugLog(className,"sendRequestToServer","","","Making connection using URL = "+url.toString());
                  URLConnection urlConn = url.openConnection();
                  cmonLog.debugLog(className,"sendRequestToServer","","","Successfully connected using URL = "+url.toString());
                  // Caching is turned off so that each poll reads current statistics and not a
                  // stored copy.
                  urlConn.setDoInput(true);
                  urlConn.setUseCaches(false);
                  cmonLog.debugLog(className,"sendRequestToServer","", "","Request send to following URL = "+baseURLPath);
                  //get response
                  if (urlConn instanceof HttpURLConnection) {
                          HttpURLConnection httpConn = (HttpURLConnection) urlConn;
                          // Redirects are not followed for this connection, so a 3xx reply goes to
                          // the default branch below and yields "".
                          httpConn.setInstanceFollowRedirects(false);
                          cmonLog.debugLog(className, "sendRequestToServer","", "","Follow redirection = " + HttpURLConnection.getFollowRedirects());
                          // Reading a header field makes the connection send the request. The two
                          // headers are only written to the debug log.
                          String cookie = (httpConn.getHeaderField("Set-Cookie"));
                          cmonLog.debugLog(className, "sendRequestToServer","", "","Cookie value in the response is (Set-Cookie header) = "+cookie);
                          String backendLocation = (httpConn.getHeaderField("Backend-Location"));
                          cmonLog.debugLog(className, "sendRequestToServer","", "","Backend-Location value in the response (Backend-Location header) = "+backendLocation);
                          int respCode = httpConn.getResponseCode();
                          cmonLog.debugLog(className, "sendRequestToServer","", "","Response status code is = "+respCode);
                          switch (respCode){
                                  case HttpURLConnection.HTTP_OK:
                                          cmonLog.debugLog(className,"sendRequestToServer","", "","Response status code is = "+respCode);
                                          // The body is read in 1024-byte chunks, each turned into
                                          // a String with the platform charset and appended until
                                          // read returns -1.
                                          int byteCount = 1024;
                                          byte[] byteData = new byte[byteCount];
                                          InputStream input = urlConn.getInputStream();
                                          StringBuffer responseBuf = new StringBuffer("");
                                          try {
                                                  while ((i = input.read(byteData)) != -1) {
                                                          responseBuf.append(new String(byteData, 0, i));
                                                  }
                                                  responseStr = responseBuf.toString();
                                          } finally {
                                                  // Closing in finally releases the stream even when a
                                                  // read fails; the IOException then reaches the outer
                                                  // catch and responseStr stays "".
                                                  input.close();
                                          }
                                          break;
                                  // Any status other than 200, redirects included, is logged and
                                  // raised as a Critical event, and the response stays "".
                                  default :
                                          cmonLog.errorLog(className,"sendRequestToServer","", "","bad response status code is = "+respCode);
                                          logEvent("Critical","bad Response code :"+respCode+" from URL:" + Request);
                                          break;
                          }
                  }
          } catch (MalformedURLException e) {
                  cmonLog.stackTraceLog(className,"sendRequestToServer","","", "MalformedURLException - " , e);
                  logEvent("Critical","Given URL is Malformed :" + Request);
          } catch (NoRouteToHostException e) {
                  cmonLog.stackTraceLog(className,"sendRequestToServer","","", "NoRouteToHostException - " , e);
                  logEvent("Critical","Unable to connect to  :'" + Request + "' please check whether Internet connection is availaible");
          } catch (SocketException e) {
                  cmonLog.stackTraceLog(className,"sendRequestToServer","","", "ConnectException - " , e);
                  logEvent("Critical","Connection timed out to URL :'" + Request + "' please check whether given URL is reachable ");
          } catch (IOException e) {
                  cmonLog.stackTraceLog(className,"sendRequestToServer","","", "IOException - " , e);
                  logEvent("Critical","Error Reading Data from URL,   :" + Request);
          } catch (Exception e) {
                  cmonLog.stackTraceLog(className,"sendRequestToServer","","", "Exception - " , e);
                  logEvent("Critical","Unable to establish connection to the url :" + Request);
          }
          cmonLog.debugLog(className,"sendRequestToServer","","","Returning response:"+responseStr);
          return responseStr;
  }
    
  /**
   * Sends one block of monitor text. The executor takes priority over the server, and only when
   * neither exists are the bytes written and flushed to outToClient directly, as in standalone
   * mode.
   */
  private void sendData(String dataStr) throws Exception
  {
    cmonLog.debugLog(className,"sendData","","","Method Called.");
    if (executor != null) 
    {
      executor.sendOutputByFrequency(dataStr);
    }else if(server != null)
    {
      server.sendOutputByFrequency(dataStr);
    } else {
    //sending the string data to client in byte format
    outToClient.writeBytes(dataStr);
    outToClient.flush();//flushing the output stream
    }
  }
  //This method is being used to dispaly the vector
  private void printVector()
  {
    // Sends one header line naming every vector with its id. It makes the same request as a data
    // poll but calls the parser with send false, so the builders append only "id:name " entries
    // and fill seqnVectorMap.
    cmonLog.debugLog(className,"printVector","","","Method Called.");
    Object javaObject = null;
    try
    {            
      // An empty response means sendRequestToServer has already reported the failure; one more
      // Critical event is added here before returning without output.
      String response = sendRequestToServer(getMetricRequestURL());//sending request URL to the server
    
      if(response.equals("")) 
      {
        cmonLog.errorLog(className,"printVector","","","No data is comming."+response);
        logEvent("Critical","Not able to generate vector, please check the given url:"+getMetricRequestURL());
        return ;
      }
      javaObject = JSONToJava(response);//converting json object to java object for parsing the data 
    
      // Returns null when the JSON could not be used, and "" when nothing matched. For example, a
      // handler category whose keys all fail the filters gives "".
      String result = parseJSONObjectAndGetData(javaObject,false);//parsing java object and generating the result string
    
      
      if(result == null || result.isEmpty())
      {
        // The warning text sent is the same in both branches. Only the event differs: a filter
        // hint is given when filters were used on a handler category and the parse itself produced
        // a string.
        if((isPositiveFilterUsed == false && isNegativeFilterUsed == false) || metricName.equals("CACHE") || result == null) {
          sendData("Warning: No vectors.\n");
          logEvent("Critical","Not able to generate vector, please check the given url." + getMetricRequestURL());
          cmonLog.errorLog("className","printVector","","","Not able to generate vector,please check the given url." + getMetricRequestURL());
        } else if(result != null){
          sendData("Warning: No vectors."+"\n");
          logEvent("Critical","Not able to generate vector, please check whether given filters exists in the given url." + getMetricRequestURL());
          cmonLog.errorLog("className","printVector","","","Not able to generate vector,please check whether given filters exists in the given url" + getMetricRequestURL());
        }

      }else
      {
        // On success the header is sent as one newline-ended line, for example "0:SearchHandler
        // 1:UpdateHandler \n".
        sendData(result.toString()+"\n");//sending the response data to client with new line
      }
                              
    }catch(Exception e) 
    {
      // Any exception while building or sending the header is reported as ERR_E298 and the monitor
      // is closed.
      Utils.logErrorMsg(className,outToClient,"ERR_E298",e.getMessage(),executor,cmonLog);
      cmonLog.stackTraceLog("className","printVector","","","Exception in print vector",e);
      closeMonitor();
      return ;                                             
    }    
  }
  
  /*
   * printData method is being used for print the data for vector
   */
  private void printData()
  {
    // Runs one poll of data: fetch, parse with send true, and send the lines. Parse failures and
    // empty results are reported as events, and only exceptions close the monitor.
    cmonLog.debugLog(className,"printData","","","Method Called.");
    Object javaObject = null;
    try
    {
      String result;
      // A failed request returns "", which skips to the else branch: no SAMPLE markers and no data
      // are sent for this poll.
      String response = sendRequestToServer(getMetricRequestURL());//sending request URL to the server
      if(!response.equals("")) 
      { 
        //if number of sample is two or more and sending sample as multiple
        
        if (monParam != null && monParam.getNumSamples() > 1 ) {
          sendData("SAMPLE_BEGIN\n");//sending the sample begins to client
        }
        javaObject = JSONToJava(response);//converting json object to java object for parsing the data 
        
        // Passing true makes the builders read the stats and append "id:name|values" or
        // "id|values" lines, and makes the parser append any delete-vector text.
        result = parseJSONObjectAndGetData(javaObject,true);//parsing java object and generating the result string      
        if(result != null && !result.isEmpty())
        {
          sendData(result+"\n");//sending the response data to client with new line            
        }
        else 
        {
          // No data line is sent in this case; only the Critical event differs, as in printVector.
          if((isPositiveFilterUsed == false && isNegativeFilterUsed == false) || metricName.equals("CACHE") || result == null) {
            logEvent("Critical","Not able to generate vector, please check the given url." + getMetricRequestURL());
            cmonLog.errorLog("className","printVector","","","Not able to generate vector,please check the given url." + getMetricRequestURL());
          }else if(result != null){
            logEvent("Critical","Not able to generate vector, please check whether given filters exists in the given url." + getMetricRequestURL());
            cmonLog.errorLog("className","printVector","","","Not able to generate vector,please check whether given filters exists in the given url" + getMetricRequestURL());
          }
        }
         //if number of sample is two or more and sending sample as multiple
         if (monParam != null && monParam.getNumSamples() > 1 ) {
           sendData("SAMPLE_END\n");//sending the sample end to client
         }
      }
      else
      {
        // Reached when sendRequestToServer returned "", after it had already logged the cause.
        cmonLog.errorLog(className,"printVector","","","Data is coming null.");
        logEvent("Critical","Data is coming as null.");
      }                                    
    }catch(Exception e) 
    {
      // Exceptions here, including failures in sendData, are reported as ERR_E284 and end the
      // monitor.
      Utils.logErrorMsg(className,outToClient,"ERR_E284",e.getMessage(),executor,cmonLog);
      cmonLog.stackTraceLog("className","printData","","","Exception in print data",e);
      closeMonitor();
      return ;                                             
    }
    
  }
  /*
   * This function is reponsible for the showing the message as error and clossing the open connection.
   */
  private void showErrorAndExit(String err, Exception e)
  {
    // Logs the exception and message, writes the message bytes to outToClient and closes the
    // monitor; a write failure is only logged, so closing still happens.
    cmonLog.debugLog(className,"showErrorAndExit","","","Method called. err = " +err+ ", Exception = " +e);
    if (e != null)
      cmonLog.stackTraceLog(className,"showErrorAndExit","","","Exception - ", e);
    if (err != null)
      cmonLog.errorLog(className,"showErrorAndExit","","","Error: " + err);

    try {
      outToClient.write(err.getBytes()); //showing the erroe the client 
    } catch (IOException ex) {
      cmonLog.stackTraceLog(className,"showErrorAndExit","","","Error in writing data to client", ex);
    }
    closeMonitor();
  }

  //This function is being used for format the data
  public String fmtDouble(double tm) {
    // Rounds to at most three decimal places and drops trailing zeros; for example 12.34567 gives
    // "12.346" and 0.5 gives ".5".
    DecimalFormat twoDecFmt = new DecimalFormat("###.###");
    return twoDecFmt.format(tm);
  }  
  
  /**
   * Returns the parsed JSON value, or null when parsing fails; the failure is logged and a
   * Critical event is raised, and the null then makes parseJSONObjectAndGetData return null.
   */
  private Object JSONToJava(String responseStr) 
  {
    cmonLog.debugLog(className,"JSONToJava","","","Method called.");
    Object javaObject=null; 
    try {
      JSONParser parser = new JSONParser();
      javaObject = parser.parse(responseStr);
    }catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"JSONToJava","","","Exception in parsing Response Str = " + responseStr,e);
      logEvent("Critical","Exception in parsing the response string, Given Response may  not be in json format");
    }
    cmonLog.debugLog(className,"JSONToJava","","","Returning javaObject.");
    return  javaObject;
    
  }
  
  /**
   * Turns the parsed reply into the header text when send is false, or the data text when send is
   * true. Every branch reads the "solr-mbeans" array and appends to one shared builder. It returns
   * null when the reply is not a JSON object or when parsing throws, and it can return "" when no
   * vector matched.
   */
  private String parseJSONObjectAndGetData(Object javaObject, boolean send)
  {
    cmonLog.debugLog(className,"parseJSONObjectAndGetData","","","Method called for isData = "+send);
    StringBuilder result = new StringBuilder();
    StringBuilder data = null;
    try
    {   
      // Collects the handler vector names seen in this poll. Only the handler builders add to it,
      // and on data polls it is compared with seqnVectorMap below.
      HashMap<String,String> isNewVector = new HashMap<String,String>();

      //checking whether the parsed response is a JSON object
      if (javaObject instanceof JSONObject) 
      {
        // A missing "solr-mbeans" key gives null, and the size call then throws; the catch below
        // turns that into a Critical event and a null result.
        JSONArray solrMBeansJSONArray = (JSONArray) ((JSONObject)javaObject).get("solr-mbeans");//here JSONArray is storing the metrics these are further parsed using JSONObject
        cmonLog.debugLog(className,"parseJSONObjectAndGetData","","","javaObject is an instance of JSONObject. Requesting solr-mbeans for size = "+solrMBeansJSONArray.size());
        // The category string chooses the branch and must match exactly; parseOption has already
        // limited it to these three values.
        if(metricName.equals("CACHE"))
        {
          // Reading starts at index 1, so entry 0 is never examined. Each later entry is cast to
          // JSONObject, and a non-object throws into the catch below.
          for(int position=1;position<solrMBeansJSONArray.size();position++)
          {
            JSONObject JavaObject = (JSONObject)solrMBeansJSONArray.get(position); 

            JSONObject fieldValueCache = (JSONObject)JavaObject.get("fieldValueCache");
            // The four builders append to the same builder and return it, so the rows come out in
            // id order 0 to 3. A missing cache key passes null, and that builder appends nothing.
            data = getFieldValueCacheData(fieldValueCache,result,send);
            JSONObject filterCache = (JSONObject)JavaObject.get("filterCache");
            data = getFilterCacheData(filterCache,data,send);
            JSONObject documentCache = (JSONObject)JavaObject.get("documentCache");
            data = getDocumentCacheData(documentCache,data,send);
            JSONObject queryResultCache = (JSONObject)JavaObject.get("queryResultCache");
            result = getQueryResultCacheData(queryResultCache,data,send);
          }
        }else if(metricName.equals("QUERYHANDLER"))
        {
          for(int position=1;position<solrMBeansJSONArray.size();position++)
          {
            JSONObject JavaObject = (JSONObject)solrMBeansJSONArray.get(position); 

            // Each key of the handler object is a candidate vector. Since && binds tighter than
            // ||, a key is used when no filter is set or when isVectorFiltered does not exclude
            // it.
            for(Object  key : JavaObject.keySet()) 
            {
              String vector_name = key.toString();//each key is used as vector name
              if(isPositiveFilterUsed == false && isNegativeFilterUsed == false || isVectorFiltered(vector_name) == false)
              {
                result = getQueryHandlerData(JavaObject, vector_name,(StringBuilder)result,send,isNewVector);//send the query handler data                                                        
              } 
            }
          }
        }
        
        else if(metricName.equals("UPDATEHANDLER"))
        {
          // Same walk as the query handler branch, but each vector is formatted with the fourteen
          // update counters.
          for(int position=1;position<solrMBeansJSONArray.size();position++)
          {
            JSONObject JavaObject = (JSONObject)solrMBeansJSONArray.get(position); 

            for(Object  key : JavaObject.keySet()) 
            {
              String vector_name = key.toString();//each key is used as vector name
              if(isPositiveFilterUsed == false && isNegativeFilterUsed == false || isVectorFiltered(vector_name) == false)
              {
                result = getUpdateHandlerData(JavaObject, vector_name,(StringBuilder)result,send,isNewVector);//send the update handler data                                                        
              } 
            }
          }
        }
        
      
        // On data polls only, the name map and this poll's names go to getDeleteVectorsFromSample,
        // and any non-empty text it returns is appended after the vector lines.
        if(send) {//send data only
          String delvec = cmonUtils.getDeleteVectorsFromSample(seqnVectorMap,isNewVector);
          if(!delvec.equals(""))
          {
            cmonLog.debugLogAlways(className,"parseJSONObjectAndGetData","","","Sending delete vector messsage for "+delvec);
            result.append(delvec);
          }
        }
      }else if(javaObject instanceof JSONValue) 
      {
        // Any parsed value that is not a JSON object, such as an array or a bare string, gives
        // null, which callers report as not able to generate vector.
        cmonLog.debugLog(className,"parseJSONObjectAndGetData","","","Obtained Object is instance of JSONvalue = "+javaObject);
        return  null;
      }else
      {
        cmonLog.debugLog(className,"parseJSONObjectAndGetData","","","invalid Object is obtained = "+javaObject);
        return null;
      }
    }catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"parseJSONObjectAndGetData","","","Exception in parsing Response Str = " +  javaObject,e);
      logEvent("Critical","Error in parsing response data form following url "+getMetricRequestURL());
      return null;
    }
    cmonLog.debugLog(className,"parseJSONObjectAndGetData","","","Returning result = "+result);
    return result.toString();
  }
  
   /**
    * Appends one query handler vector to result and returns the same builder. Header mode appends
    * "id:name "; data mode appends one line of seven values. An exception is logged and raised as
    * an event, and the builder is still returned with whatever was appended before the failure.
    */
   private StringBuilder getQueryHandlerData(JSONObject JavaObject,String vector_name,StringBuilder result,boolean send,HashMap<String,String> isNewVec)
  {
    cmonLog.debugLog(className,"getQueryHandlerData","","","Method Called.");
    try
    {
      // The key's value must be a JSON object; any other value throws ClassCastException, which is
      // caught below, and a null value appends nothing.
      JSONObject vectName = (JSONObject)JavaObject.get(vector_name);      
      
      if(vectName != null)
      {
        String vecName = vector_name;
        // Only the text after the last dot is kept; for example
        // "org.apache.solr.handler.component.SearchHandler" becomes "SearchHandler", and "/select"
        // is unchanged.
        if(vecName.contains("."))
          vecName = vecName.substring(vecName.lastIndexOf(".")+1,vecName.length()).replace(".","_");
        
        // A vector with no "stats" object still gets a line in data mode, with every value 0,
        // because of the reset just below.
        JSONObject responseData = (JSONObject)vectName.get("stats");
        
        if(send)
        {
          boolean isNewVecFirstReported = false;
          // The stats fields are shared by every vector, so they are zeroed first; without this a
          // missing stat would repeat the previous vector's value.
          initializeQueryHandlerData(); 
          cmonLog.debugLog(className,"getQueryHandlerData","","","Got data for QueryHanldler stats = "+responseData);

          if(responseData != null)
          {
            // Each value is read through toString and parsed; text that does not parse becomes 0
            // with an error logged, and does not fail the vector.
            if(responseData.get("handlerStart") != null) handlerStart = convertStringToLong(responseData.get("handlerStart").toString());
            if(responseData.get("requests") != null) requests = convertStringToLong(responseData.get("requests").toString());
            if(responseData.get("errors") != null) errors = convertStringToLong(responseData.get("errors").toString());
            if(responseData.get("timeouts") != null) timeouts = convertStringToLong(responseData.get("timeouts").toString());
            if(responseData.get("totalTime") != null) totalTime = convertStringToLong(responseData.get("totalTime").toString());
            if(responseData.get("avgTimePerRequest") != null) avgTimePerRequest = convertStringToFloat(responseData.get("avgTimePerRequest").toString());
            if(responseData.get("avgRequestsPerSecond") != null) avgRequestsPerSecond = convertStringToFloat(responseData.get("avgRequestsPerSecond").toString());
          }
           // This is a new vector shall report a 0:-name
          String vname = vecName;
          // With vecPrefix "core1" and separator "_", "SearchHandler" becomes
          // "core1_SearchHandler"; with no prefix the short name is used.
          if(vecPrefix != null && !vecPrefix.equals(""))
          {
            vname = vecPrefix + strVectorSeparator + vecName;
          }
          // A name not yet in the map gets the next id and is reported with its name. For example,
          // a first sighting with id 0 gives "0:SearchHandler|1500 20 0 0 340 17.0 0.5", and later
          // polls give "0|..." with the same seven values in the same order. A name already given
          // an id by the header pass is sent without its name.
          if(!seqnVectorMap.containsKey(vname))
          {
            isNewVecFirstReported = true;
            seqnVectorMap.put(vname,vecSequenceId++);
          }
          // Records that this vector was present in this poll, for the delete-vector check in the
          // parser.
          if(!isNewVec.containsKey(vname))
            isNewVec.put(vname,"");          
          //Checking whether vector is repored first time or not, if new vector is observed report the vector name in above format
          if(isNewVecFirstReported) result.append(seqnVectorMap.get(vname) + ":" + vname + "|" + handlerStart +" " + requests + " " + errors + " " + timeouts + " " +  totalTime + " " + avgTimePerRequest + " " + avgRequestsPerSecond +"\n");
          else
            result.append(seqnVectorMap.get(vname) +"|" + handlerStart +" " + requests + " " + errors + " " + timeouts + " " +  totalTime + " " + avgTimePerRequest + " " + avgRequestsPerSecond +"\n");
        }else 
        {
          // Header mode shares the id map with data mode, so a name keeps the id it gets here in
          // later data lines.
          String vname = vecName;
          if(vecPrefix != null && !vecPrefix.equals(""))
          {
            vname = vecPrefix + strVectorSeparator + vecName;
          }
          if(!seqnVectorMap.containsKey(vname))
            seqnVectorMap.put(vname,vecSequenceId++);
          
          // Entries are separated by spaces and the line is ended by printVector, for example
          // "0:core1_SearchHandler ".
          result.append(seqnVectorMap.get(vname)+":").append(vname).append(" "); //append vector name
          if(responseData == null)
            cmonLog.errorLog(className,"getUpdateHandlerData","","","null object is coming for : " + vecName);
        }
      } 
    }catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"getQueryHandlerData","","","Exception in parsing query handler data = "+JavaObject,e);
      logEvent("Critical","Exception in parsing query handler data :" + JavaObject);
    }       
    cmonLog.debugLog(className,"getQueryHandlerData","","","Returning Result = "+result);
    return result;
  }
  
  /**
   * Works like getQueryHandlerData but writes fourteen update counters per vector, parsed as int,
   * in the order commits, autocommits, optimizes, rollbacks, expungeDeletes, docsPending, adds,
   * deletesById, deletesByQuery, errors and the four cumulative counters.
   */
  private StringBuilder getUpdateHandlerData(JSONObject JavaObject,String vector_name,StringBuilder result,boolean send,HashMap<String,String> isNewVec)
  {
    cmonLog.debugLog(className,"getUpdateHandlerData","","","Method Called.");
    try
    {
      JSONObject vectName = (JSONObject)JavaObject.get(vector_name);      

      if(vectName != null)
      {
        String vecName = vector_name;
        if(vecName.contains("."))
          vecName = vecName.substring(vecName .lastIndexOf(".")+1,vecName.length()).replace(".","_");
        

        JSONObject responseData = (JSONObject)vectName.get("stats");                
        if(send)
        {
          boolean isNewVecFirstReported = false;
          // All fourteen counters are zeroed first, so a counter absent for this vector prints 0
          // rather than the previous vector's value.
          initializeUpdateHandlerData(); 
          cmonLog.debugLog(className,"getUpdateHandlerData","","","Got data for updateHanldler stats = "+responseData);

          if(responseData != null)
          {
            if(responseData.get("commits") != null) commits = convertStringToInt(responseData.get("commits").toString());
            if(responseData.get("autocommits") != null) autocommits = convertStringToInt(responseData.get("autocommits").toString());
            if(responseData.get("optimizes") != null) optimizes = convertStringToInt(responseData.get("optimizes").toString());
            if(responseData.get("rollbacks") != null) rollbacks = convertStringToInt(responseData.get("rollbacks").toString());
            if(responseData.get("expungeDeletes") != null) expungeDeletes = convertStringToInt(responseData.get("expungeDeletes").toString());
            if(responseData.get("docsPending") != null) docsPending = convertStringToInt(responseData.get("docsPending").toString());
            if(responseData.get("adds") != null) adds = convertStringToInt(responseData.get("adds").toString());
            if(responseData.get("deletesById") != null) deletesById = convertStringToInt(responseData.get("deletesById").toString());
            if(responseData.get("deletesByQuery") != null) deletesByQuery = convertStringToInt(responseData.get("deletesByQuery").toString());
            // The reply's "errors" key is stored in updateErrors, which keeps it apart from the
            // query handler's long errors field.
            if(responseData.get("errors") != null) updateErrors = convertStringToInt(responseData.get("errors").toString());
            if(responseData.get("cumulative_adds") != null) cumulative_adds = convertStringToInt(responseData.get("cumulative_adds").toString());
            if(responseData.get("cumulative_deletesById") != null) cumulative_deletesById = convertStringToInt(responseData.get("cumulative_deletesById").toString());
            if(responseData.get("cumulative_deletesByQuery") != null) cumulative_deletesByQuery = convertStringToInt(responseData.get("cumulative_deletesByQuery").toString());
            if(responseData.get("cumulative_errors") != null) cumulative_errors = convertStringToInt(responseData.get("cumulative_errors").toString());
          }
           // This is a new vector shall report a 0:-name
          String vname = vecName;
          if(vecPrefix != null && !vecPrefix.equals(""))
          {
            vname = vecPrefix + strVectorSeparator + vecName;
          }
          // As in the query handler, the first sighting gives "id:name|" followed by the fourteen
          // counters, and later polls give "id|" with the same counters.
          if(!seqnVectorMap.containsKey(vname))
          {
            isNewVecFirstReported = true;
            seqnVectorMap.put(vname,vecSequenceId++);
          }
          if(!isNewVec.containsKey(vname))
            isNewVec.put(vname,"");          
          //Checking whether vector is repored first time or not, if new vector is observed report the vector name in above format
          if(isNewVecFirstReported) result.append(seqnVectorMap.get(vname) + ":" + vname + "|" + commits + " " + autocommits + " " + optimizes  + " " + rollbacks + " " + expungeDeletes + " " + docsPending + " " + adds + " " + deletesById + " " + deletesByQuery + " " + updateErrors + " " + cumulative_adds + " " + cumulative_deletesById + " " + cumulative_deletesByQuery + " " + cumulative_errors +"\n");
          else
            result.append(seqnVectorMap.get(vname) + "|" + commits + " " + autocommits + " " + optimizes  + " " + rollbacks + " " + expungeDeletes + " " + docsPending + " " + adds + " " + deletesById + " " + deletesByQuery + " " + updateErrors + " " + cumulative_adds + " " + cumulative_deletesById + " " + cumulative_deletesByQuery + " " + cumulative_errors + "\n");
        }else 
        {
          String vname = vecName;
          if(vecPrefix != null && !vecPrefix.equals(""))
          {
            vname = vecPrefix + strVectorSeparator + vecName;
          }
          // Ids are assigned here in header mode too, so the header and data lines agree.
          if(!seqnVectorMap.containsKey(vname))
            seqnVectorMap.put(vname,vecSequenceId++);
          
          result.append(seqnVectorMap.get(vname)).append(":").append(vname).append(" "); //append vector name
          if(responseData == null)
            cmonLog.errorLog(className,"getUpdateHandlerData","","","null object is coming for :" + vecName);
        }
      } 
    }catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"getUpdateHandlerData","","","Exception in parsing query handler data = "+JavaObject,e);
      logEvent("Critical","Exception in parsing query handler data :" + JavaObject);
    }
    cmonLog.debugLog(className,"getUpdateHandlerData","","","Returning Result = "+result);
    return result;
  }
  
  /**
   * Returns true when the key should be skipped. Negative filters are checked first: any prefix
   * match excludes the key. With positive filters, a key is kept only when it starts with one of
   * them. For example, with positive ["/select"], "/select" returns false and "/update" returns
   * true, and with no filters the result is false.
   */
  private boolean isVectorFiltered(String vector_name)
  {
    cmonLog.debugLog(className,"isVectorFiltered","","","for key = "+vector_name);
    if(isNegativeFilterUsed)    
    {
      boolean isVectorExists = false;
      
      //checking whether the vector name matches any negative filter
      for(int position=0;position<negativeFilterList.size();position++)
      {
        // Matching is by prefix, so the negative filter "/update" also excludes "/update/json".
        if(vector_name.startsWith(negativeFilterList.get(position))){
            isVectorExists = true;
            break;
        }
      }
      
      if(isVectorExists)
      {
        return isVectorExists;
      }
    }
    
    if(isPositiveFilterUsed)
    {
      //check the positive filter is exists with matched vector name , 
      boolean isVectorExists = false;
      for(int position=0;position<positiveFilterList.size();position++)
      {
        // Both sides are trimmed here, so spaces left around the comma-separated items of "-p" do
        // not stop a match.
        if(vector_name.trim().startsWith(positiveFilterList.get(position).toString().trim()))
        {
            isVectorExists = true;
            break;
        }
      }
      // The result is inverted because the method answers "skip this key", and a positive match
      // means keep it.
      return isVectorExists  == true ? false : true;
    }
    return false;
  }
  
  /**
   * Appends cache row 0 and returns the builder. Header mode appends "0:FieldValueCache " with any
   * prefix; data mode appends twelve stats, in the order lookups, hits, hitratio, inserts,
   * evictions, size, warmupTime and five cumulative values, plus six sizes when version is 2. A
   * null cacheData appends nothing.
   */
  private StringBuilder getFieldValueCacheData(JSONObject cacheData,StringBuilder result,boolean send)
  {
    cmonLog.debugLog(className,"getFieldValueCacheData","","","Method Called.");
    try
    {
      if(cacheData != null) 
      {
        if(send) 
        {
          // Stats are put into the row exactly as the JSON holds them, with no number parsing; a
          // missing key prints as "null".
          JSONObject fieldValueCache = (JSONObject)cacheData.get("stats");

          cmonLog.debugLog(className,"getFieldValueCacheData","","","Got data for Field Value Cache stats = "+fieldValueCache);
          
          if(version == 2)
          {
            // The sizes are reset before parsing so that a plain LRU description leaves the four
            // concurrent fields at 0, and the reverse, giving for example "... 512 512 0 0 0 0".
            initializeDescriptionValues();
            String descriptionValue = cacheData.get("description").toString();
          /*| LRU Cache(maxSize=512, initialSize=512), Returns a cached value for a field. Used by query features like faceting and sorting. 
            | Concurrent LRU Cache(maxSize=10000, initialSize=10000, minSize=9000, acceptableSize=9500, cleanupThread=false...*/
            if(!descriptionValue.equals(null)) 
            {    
              // The concurrent check must come first, because "Concurrent LRU Cache" also contains
              // "LRU Cache" and would otherwise be read by the plain parser, which knows only two
              // keys.
              if (descriptionValue.contains("Concurrent LRU Cache")) {
                setConcurrentLRUCacheValues(descriptionValue);
              }else if(descriptionValue.contains("LRU Cache"))
              {
                setLRUCacheValues(descriptionValue);
              }
            
              String strCacheVector = "";
              String vecPref;
              if(vecPrefix != null && !vecPrefix.equals(""))
              {
                vecPref = vecPrefix + strVectorSeparator + "FieldValueCache|";
              }else {
                vecPref = "FieldValueCache|";
              }
              // The flag is cleared after the first data row, so the first sample sends
              // "0:prefix_FieldValueCache|values" and later ones send "0|values".
              if(isFirstSampleFieldCache) {
                result.append("0:" + vecPref);
              } else
                result.append("0|");

              isFirstSampleFieldCache = false;

              //appending the data in result using string builder 
              result.append(fieldValueCache.get("lookups") + " "+fieldValueCache.get("hits")+" "+fieldValueCache.get("hitratio")+" "+fieldValueCache.get("inserts")+" "+fieldValueCache.get("evictions")+" "+fieldValueCache.get("size")+" "+fieldValueCache.get("warmupTime")+" "+fieldValueCache.get("cumulative_lookups")+" "+fieldValueCache.get("cumulative_hits")+" "+fieldValueCache.get("cumulative_hitratio")+" "+fieldValueCache.get("cumulative_inserts")+" "+fieldValueCache.get("cumulative_evictions")+" "+LRUMaxSize+" "+LRUInitialSize+" "+maxSize+" "+initialSize+" "+minSize+" "+ acceptableSize+"\n");
            }
          }else 
            {
            // At version 1 the row ends after the twelve stats, with no size columns.
            String descriptionValue = "";
            String strCacheVector = "";
            String vecPref;
            if(vecPrefix != null && !vecPrefix.equals(""))
            {
              vecPref = vecPrefix + strVectorSeparator + "FieldValueCache|";
            }else {
              vecPref = "FieldValueCache|";
            }
            if(isFirstSampleFieldCache) {
              result.append("0:" + vecPref);
            } else
              result.append("0|");
            
            isFirstSampleFieldCache = false;
            
            //appending the data in result using string builder 
            result.append(fieldValueCache.get("lookups") + " "+fieldValueCache.get("hits")+" "+fieldValueCache.get("hitratio")+" "+fieldValueCache.get("inserts")+" "+fieldValueCache.get("evictions")+" "+fieldValueCache.get("size")+" "+fieldValueCache.get("warmupTime")+" "+fieldValueCache.get("cumulative_lookups")+" "+fieldValueCache.get("cumulative_hits")+" "+fieldValueCache.get("cumulative_hitratio")+" "+fieldValueCache.get("cumulative_inserts")+" "+fieldValueCache.get("cumulative_evictions")+"\n");
          }
        }else
        {  
          // Header mode reads no stats; it only names the row, with a trailing space before the
          // next cache entry.
          if(vecPrefix != null && !vecPrefix.equals(""))
          {
            result.append("0:" + vecPrefix + strVectorSeparator + "FieldValueCache "); //for header data
          }else {
            result.append("0:FieldValueCache "); //for header data
          }
        }
      }
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className,"getFieldValueCacheData","","","Exception in parsing Response Str = " + cacheData);
      cmonLog.stackTraceLog(className,"getFieldValueCacheData","","","Exception in parsing Response Str = " + cacheData,e);
    }
    
    cmonLog.debugLog(className,"getFieldValueCacheData","","","Returning Result = "+result);
    return result;
  }

  /**
   * Same layout as the field value cache, but as row 1 under the name FilterCache, with its own
   * first-sample flag.
   */
  private StringBuilder getFilterCacheData(JSONObject cacheData,StringBuilder result,boolean send)
  {
    cmonLog.debugLog(className,"getFilterCacheData","","","Method Called");
    try
    {
      if(cacheData != null) 
      {
        if(send)
        {
          JSONObject filterCache = (JSONObject)cacheData.get("stats");
          cmonLog.debugLog(className,"getFilterCacheData","","","Got data for Filter Cache stats = "+filterCache);
          if(version == 2)
          {
            // The sizes are reset per cache, so a FilterCache row never shows sizes parsed for the
            // FieldValueCache.
            initializeDescriptionValues();
            String descriptionValue = cacheData.get("description").toString();
          /*| LRU Cache(maxSize=512, initialSize=512), Returns a cached value for a field. Used by query features like faceting and sorting. 
            | Concurrent LRU Cache(maxSize=10000, initialSize=10000, minSize=9000, acceptableSize=9500, cleanupThread=false...*/
            if(!descriptionValue.equals(null)) 
            {
              if (descriptionValue.contains("Concurrent LRU Cache")) {
                setConcurrentLRUCacheValues(descriptionValue);
              }else if(descriptionValue.contains("LRU Cache"))
              {
                setLRUCacheValues(descriptionValue);
              }
            
              String vecPref;
              if(vecPrefix != null && !vecPrefix.equals(""))
              {
                vecPref = vecPrefix + strVectorSeparator + "FilterCache|";
              }else {
                vecPref = "FilterCache|";
              }
              // The first data row is sent as "1:FilterCache|values" and later rows as "1|values",
              // depending on isFirstSampleFilterCache.
              if(isFirstSampleFilterCache) {
                result.append("1:" + vecPref);
              } else
                result.append("1|");
              
              isFirstSampleFilterCache = false;
              
            result.append(filterCache.get("lookups") + " "+filterCache.get("hits")+" "+filterCache.get("hitratio")+" "+filterCache.get("inserts")+" "+filterCache.get("evictions")+" "+filterCache.get("size")+" "+filterCache.get("warmupTime")+" "+filterCache.get("cumulative_lookups")+" "+filterCache.get("cumulative_hits")+" "+filterCache.get("cumulative_hitratio")+" "+filterCache.get("cumulative_inserts")+" "+filterCache.get("cumulative_evictions")+" "+LRUMaxSize+" "+LRUInitialSize+" "+maxSize+" "+initialSize+" "+minSize+" "+ acceptableSize+"\n");
            }
          }else {
            String descriptionValue = "";
            String vecPref;
            if(vecPrefix != null && !vecPrefix.equals(""))
            {
              vecPref = vecPrefix + strVectorSeparator + "FilterCache|";
            }else {
              vecPref = "FilterCache|";
            }
            if(isFirstSampleFilterCache) {
              result.append("1:" + vecPref);
            } else
              result.append("1|");
            
            isFirstSampleFilterCache = false;
            result.append(filterCache.get("lookups") + " "+filterCache.get("hits")+" "+filterCache.get("hitratio")+" "+filterCache.get("inserts")+" "+filterCache.get("evictions")+" "+filterCache.get("size")+" "+filterCache.get("warmupTime")+" "+filterCache.get("cumulative_lookups")+" "+filterCache.get("cumulative_hits")+" "+filterCache.get("cumulative_hitratio")+" "+filterCache.get("cumulative_inserts")+" "+filterCache.get("cumulative_evictions")+"\n");
          }
        }else
        {
          // Header entry for id 1, followed by a space.
          if(vecPrefix != null && !vecPrefix.equals(""))
          {
            result.append("1:" + vecPrefix + strVectorSeparator + "FilterCache "); //for header data
          }else {
            result.append("1:FilterCache "); //for header data
          } 
        }
      }
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className,"getFilterCacheData","","","Exception in parsing Response Str = " + cacheData);
      cmonLog.stackTraceLog(className,"getFilterCacheData","","","Exception in parsing Response Str = " + cacheData,e);
    }
    cmonLog.debugLog(className,"getFilterCacheData","","","Returning Result = "+result);
    return result;
  }
  
  /**
   * Same layout again as row 2, named DocumentCache. Here the size reset is done before the
   * version check, so it happens at either version.
   */
  private StringBuilder getDocumentCacheData(JSONObject cacheData,StringBuilder result,boolean send)
  {
    cmonLog.debugLog(className,"getDocumentCacheData","","","Method Called.");
    try
    {
      if(cacheData != null) 
      {
        if(send)
        {
          JSONObject documentCache = (JSONObject)cacheData.get("stats");
          cmonLog.debugLog(className,"getDocumentCacheData","","","Got data for Document Cache stats = "+documentCache);
          initializeDescriptionValues();
          if(version == 2)
          {
            String descriptionValue = cacheData.get("description").toString();
          /*| LRU Cache(maxSize=512, initialSize=512), Returns a cached value for a field. Used by query features like faceting and sorting. 
            | Concurrent LRU Cache(maxSize=10000, initialSize=10000, minSize=9000, acceptableSize=9500, cleanupThread=false...*/
            if(!descriptionValue.equals(null)) 
            {
              if (descriptionValue.contains("Concurrent LRU Cache")) {
                setConcurrentLRUCacheValues(descriptionValue);
              }else if(descriptionValue.contains("LRU Cache"))
              {
                setLRUCacheValues(descriptionValue);
              }

              String vecPref;
              if(vecPrefix != null && !vecPrefix.equals(""))
              {
                vecPref = vecPrefix + strVectorSeparator + "DocumentCache|";
              }else {
                vecPref = "DocumentCache|";
              }
              // The first data row carries "2:DocumentCache|" (with any prefix) and later rows
              // carry "2|".
              if(isFirstSampleDocumentCache) {
                result.append("2:" + vecPref);
              } else
                result.append("2|");
              
              isFirstSampleDocumentCache = false;
              
              result.append(documentCache.get("lookups") + " "+documentCache.get("hits")+" "+documentCache.get("hitratio")+" "+documentCache.get("inserts")+" "+documentCache.get("evictions")+" "+documentCache.get("size")+" "+documentCache.get("warmupTime")+" "+documentCache.get("cumulative_lookups")+" "+documentCache.get("cumulative_hits")+" "+documentCache.get("cumulative_hitratio")+" "+documentCache.get("cumulative_inserts")+" "+documentCache.get("cumulative_evictions")+" "+LRUMaxSize+" "+LRUInitialSize+" "+maxSize+" "+initialSize+" "+minSize+" "+ acceptableSize+"\n");
            }
          }else {
            String descriptionValue = "";
            String vecPref;
            if(vecPrefix != null && !vecPrefix.equals(""))
            {
              vecPref = vecPrefix + strVectorSeparator + "DocumentCache|";
            }else {
              vecPref = "DocumentCache|";
            }
            if(isFirstSampleDocumentCache) {
              result.append("2:" + vecPref);
            } else
              result.append("2|");
            
            isFirstSampleDocumentCache = false;
            result.append(documentCache.get("lookups") + " "+documentCache.get("hits")+" "+documentCache.get("hitratio")+" "+documentCache.get("inserts")+" "+documentCache.get("evictions")+" "+documentCache.get("size")+" "+documentCache.get("warmupTime")+" "+documentCache.get("cumulative_lookups")+" "+documentCache.get("cumulative_hits")+" "+documentCache.get("cumulative_hitratio")+" "+documentCache.get("cumulative_inserts")+" "+documentCache.get("cumulative_evictions")+"\n");
          }
        }
        else
        {
          // Header entry for id 2, followed by a space.
          if(vecPrefix != null && !vecPrefix.equals(""))
          {
            result.append("2:" + vecPrefix + strVectorSeparator + "DocumentCache "); //for header data
          }
          else {  
            result.append("2:DocumentCache "); //for header data
          }
        }
      }
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className,"getDocumentCacheData","","","Exception in parsing Response Str = " + cacheData);
      cmonLog.stackTraceLog(className,"getDocumentCacheData","","","Exception in parsing Response Str = " + cacheData,e);
    }
    cmonLog.debugLog(className,"getDocumentCacheData","","","Returning Result = "+result);
    return result;
  }
  
  /**
   * Last of the four cache rows, id 3, named QueryResultCache, with the same stats and optional
   * size columns.
   */
  private StringBuilder getQueryResultCacheData(JSONObject cacheData,StringBuilder result,boolean send)
  {
    cmonLog.debugLog(className,"getQueryResultCacheData","","","Method Called.");
    try
    {
      if(cacheData != null) 
      {
        if(send)
        {
          JSONObject queryResultCache = (JSONObject)cacheData.get("stats");
          cmonLog.debugLog(className,"getQueryResultCacheData","","","Got data for QueryResultCache stats = "+queryResultCache);
          if(version == 2)
          {
            initializeDescriptionValues();
            String descriptionValue = cacheData.get("description").toString();
          /*| LRU Cache(maxSize=512, initialSize=512), Returns a cached value for a field. Used by query features like faceting and sorting. 
            | Concurrent LRU Cache(maxSize=10000, initialSize=10000, minSize=9000, acceptableSize=9500, cleanupThread=false...*/
            if(!descriptionValue.equals(null)) 
            {
              if (descriptionValue.contains("Concurrent LRU Cache")) {
                setConcurrentLRUCacheValues(descriptionValue);
              }else if(descriptionValue.contains("LRU Cache"))
              {
                setLRUCacheValues(descriptionValue);
              }
            
              String vecPref;
              if(vecPrefix != null && !vecPrefix.equals(""))
              {
                vecPref = vecPrefix + strVectorSeparator + "QueryResultCache|";
              }else {
                vecPref = "QueryResultCache|";
              }
              // The first data row carries "3:QueryResultCache|" and later rows carry "3|".
              if(isFirstSampleQueryResultCache) {
                result.append("3:" + vecPref);
              } else
                result.append("3|");
            
            isFirstSampleQueryResultCache = false;
            result.append(queryResultCache.get("lookups") + " "+queryResultCache.get("hits")+" "+queryResultCache.get("hitratio")+" "+queryResultCache.get("inserts")+" "+queryResultCache.get("evictions")+" "+queryResultCache.get("size")+" "+queryResultCache.get("warmupTime")+" "+queryResultCache.get("cumulative_lookups")+" "+queryResultCache.get("cumulative_hits")+" "+queryResultCache.get("cumulative_hitratio")+" "+queryResultCache.get("cumulative_inserts")+" "+queryResultCache.get("cumulative_evictions")+" "+LRUMaxSize+" "+LRUInitialSize+" "+maxSize+" "+initialSize+" "+minSize+" "+ acceptableSize+"\n");
            }
          }else {
            String descriptionValue = "";
            String vecPref;
            if(vecPrefix != null && !vecPrefix.equals(""))
            {
              vecPref = vecPrefix + strVectorSeparator + "QueryResultCache|";
            }else {
              vecPref = "QueryResultCache|";
            }
            if(isFirstSampleQueryResultCache) {
              result.append("3:" + vecPref);
            } else
              result.append("3|");
            
            isFirstSampleQueryResultCache = false;
            result.append(queryResultCache.get("lookups") + " "+queryResultCache.get("hits")+" "+queryResultCache.get("hitratio")+" "+queryResultCache.get("inserts")+" "+queryResultCache.get("evictions")+" "+queryResultCache.get("size")+" "+queryResultCache.get("warmupTime")+" "+queryResultCache.get("cumulative_lookups")+" "+queryResultCache.get("cumulative_hits")+" "+queryResultCache.get("cumulative_hitratio")+" "+queryResultCache.get("cumulative_inserts")+" "+queryResultCache.get("cumulative_evictions")+"\n");
          }
        }
        else
        {
          // Unlike the other three header entries, this one has no trailing space because it is
          // last; a header for all four caches reads "0:FieldValueCache 1:FilterCache
          // 2:DocumentCache 3:QueryResultCache".
          if(vecPrefix != null && !vecPrefix.equals(""))
          {
            result.append("3:" + vecPrefix + strVectorSeparator + "QueryResultCache"); //for header data
          }else {
            result.append("3:QueryResultCache"); //for header data
          }
        }
      }
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className,"getQueryResultCacheData","","","Exception in parsing Response Str = " + cacheData);
      cmonLog.stackTraceLog(className,"getQueryResultCacheData","","","Exception in parsing Response Str = " + cacheData,e);
    }
    cmonLog.debugLog(className,"getQueryResultCacheData","","","Returning Result = "+result);    
    return result;
  }
  /*| LRU Cache(maxSize=512, initialSize=512), Returns a cached value for a field. Used by query features like faceting and sorting.*/
  private void setLRUCacheValues(String data)
  {
    // Reads the text between the first "(" and the first ")" of the description. For example "LRU
    // Cache(maxSize=512, initialSize=512), ..." splits on commas into "maxSize=512" and "
    // initialSize=512", and after trimming keys this gives LRUMaxSize 512 and LRUInitialSize 512.
    // Other keys are ignored.
    cmonLog.debugLog(className,"setLRUCacheValues","","","method started");
    //splitting the data in key value pair using , and later splitting the key and value using '='
    String[] args = data.substring(data.indexOf("(")+1, data.indexOf(")")).split(",");
      for(int i=0;i<args.length;i++)
      {
        String[] keyAndValue = args[i].split("=");
        if(keyAndValue[0].trim().equals("maxSize")){ LRUMaxSize = convertStringToInt(keyAndValue[1]); }
        if(keyAndValue[0].trim().equals("initialSize")){ LRUInitialSize = convertStringToInt(keyAndValue[1]); }
      }    
  } 
  /* Concurrent LRU Cache(maxSize=10000, initialSize=10000, minSize=9000, acceptableSize=9500, cleanupThread=false...*/
  private void setConcurrentLRUCacheValues(String data)
  {
    //splitting the data in key value pair using , and later splitting the key and value using '='
    cmonLog.debugLog(className,"setConcurrentLRUCacheValues","","","method started");
    // With "Concurrent LRU Cache(maxSize=10000, initialSize=10000, minSize=9000,
    // acceptableSize=9500, cleanupThread=false)" this sets 10000, 10000, 9000 and 9500, and
    // cleanupThread is ignored. A description with no parentheses makes indexOf return -1 and
    // throws, and the calling cache builder catches it.
    String[] args = data.substring(data.indexOf("(")+1, data.indexOf(")")).split(",");
      for(int i=0;i<args.length;i++)
      {
        String[] keyAndValue = args[i].split("=");
        if(keyAndValue[0].trim().equals("maxSize")){ maxSize = convertStringToInt(keyAndValue[1]); }
        if(keyAndValue[0].trim().equals("initialSize")){ initialSize = convertStringToInt(keyAndValue[1]); }
        if(keyAndValue[0].trim().equals("minSize")) { minSize = convertStringToInt(keyAndValue[1]); }
        if(keyAndValue[0].trim().equals("acceptableSize")) { acceptableSize = convertStringToInt(keyAndValue[1]); }
      }
  }
  
   private int convertStringToInt(String data)
  {
    // Parses the trimmed text as an int and returns 0 when it is not a valid int; for example " 42
    // " gives 42 and "4.5" gives 0 with an error logged. Null text throws NullPointerException,
    // which is not caught here.
    cmonLog.debugLog(className,"convertStringToInt","","","Method called for string:"+data);
    int i=0;
    try 
    {
      i = Integer.parseInt(data.trim());
    }catch(NumberFormatException e)
    {
      cmonLog.errorLog(className,"convertStringToInt","","","Exception in converting value ino int, so returning zero, value = "+data);
    }
    return i;
    
  }    
  private long convertStringToLong(String data)
  {
    // Same as convertStringToInt but for long, which the query handler uses for counters and
    // times.
    cmonLog.debugLog(className,"convertStringToLong","","","Method called for string:"+data);
    long i=0;
    try 
    {
      i = Long.parseLong(data.trim());
    }catch(NumberFormatException e)
    {
      cmonLog.errorLog(className,"convertStringToInt","","","Exception in converting value ino int, so returning zero, value = "+data);
    }
    return i;
    
  }    
   private float convertStringToFloat(String data)
  {
    // Parses a double, rounds it through fmtDouble to three decimals and parses that text as a
    // float; for example "17.123456" gives 17.123f. Text that does not parse gives 0.
    cmonLog.debugLog(className,"convertStringToFloat","","","Method called for string:"+data);
    float i=0;
    try 
    {
      i = Float.parseFloat(fmtDouble(Double.parseDouble(data.trim())));
    }catch(NumberFormatException e)
    {
      cmonLog.errorLog(className,"convertStringToInt","","","Exception in converting value ino int, so returning zero, value = "+data);
    }
    return i;    
  }    
  /**
   * Called before each query handler vector so that stats absent from the reply print as 0.
   */
  private void initializeQueryHandlerData() 
  {
    cmonLog.debugLog(className,"initializeQueryHandlerData","","","Method called.");
     handlerStart = 0;
     requests = 0;
     errors = 0;
     timeouts = 0;
     totalTime = 0;
     avgTimePerRequest = 0;
     avgRequestsPerSecond = 0;
  }
  /**
   * Zeroes all fourteen update handler counters before each update vector, for the same reason.
   */
  private void initializeUpdateHandlerData()
  {
    cmonLog.debugLog(className,"initializeUpdateHandlerData","","","Method called.");
     commits = 0;
     autocommits = 0;
     optimizes = 0;
     rollbacks = 0;
     expungeDeletes = 0;
     docsPending = 0;
     adds = 0;
     deletesById = 0;
     deletesByQuery = 0;
     updateErrors = 0;
     cumulative_adds = 0;
     cumulative_deletesById = 0;
     cumulative_deletesByQuery = 0;
     cumulative_errors = 0;
  }
  
  /**
   * Clears the six cache size fields so that each version 2 cache row shows only the sizes from
   * its own description.
   */
  private void initializeDescriptionValues()
  {
    cmonLog.debugLog(className,"initializeDescriptionValues","","","Method called.");
     LRUInitialSize = 0;
    LRUMaxSize = 0;
    maxSize = 0;
    initialSize = 0;
    minSize = 0;
    acceptableSize = 0;
  }        
  
  /**
   * Polling loop: check for test end, send one sample, check whether the host still wants data,
   * then sleep interval milliseconds. It leaves only through closeMonitor, a return after a failed
   * host check, or an exception, which is reported and routed to showErrorAndExit.
   */
  private void runOnce()
  {
    cmonLog.debugLog(className,"runOnce","","","Method called.");
    try {//THIS LOOP TO BE CALLED TILL THE MONITOR KEEP SENDING THE DATA TO THE SERVER
      while (true) {
        // A return value of 1 means the test has ended. The loop does not return here, so the rest
        // of this pass still runs unless closeMonitor has exited the process.
        if(cmonUtils.isTestOver(strTestRun,partitionID) == 1)//if any error thrown from exception , client socket is closed thats time isTestOver will return true and exit the monitor.
        {
          Utils.logErrorMsg(className,outToClient,"ERR_E296","Test is over hence closing the monitor",executor,cmonLog);
          cmonLog.debugLog(className,"runOnce","","","Test is over = "+strTestRun);
          closeMonitor();
        }
        
        // One poll per pass; failures inside printData are reported there, and only exceptions
        // close the monitor.
        printData();//printing the data      

        if(server != null)
        {
          // With a server, the heartbeat read also detects a closed connection; CONNECTION_CLOSED
          // stops the monitor and ends the loop.
          if(server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED)//read the health message from client, check whether connection is closed or still exists, if client is closed then it will return connection closed
          {
            Utils.logErrorMsg(className,outToClient,"ERR_E294","Unable to read heartbeat from ns",executor,cmonLog);
            cmonLog.debugLog(className,"runOnce","","","unable to read heartbeat from ns, so closing monitor");
            closeMonitor();//close the monitor ,if unable to read health message from ns or connection is closed
            return ;
          }
        } else if(executor != null && executor.isMonitorOver()){
          // With an executor there is no heartbeat read, and isMonitorOver decides when the loop
          // stops.
          Utils.logErrorMsg(className,outToClient,"ERR_E294","Unable to read heartbeat from ns",executor,cmonLog);
          cmonLog.debugLog(className,"runOnce","","","unable to read heartbeat from ns, so closing monitor");
          closeMonitor();//close the monitor ,if unable to read health message from ns or connection is closed
          return ;
        }
        
        cmonLog.debugLog(className,"runOnce","","","Thread sleeping for = "+interval);
        // Sleeping comes after the checks, so the first sample is sent right away and each later
        // one follows after about interval milliseconds plus the request time.
        Thread.sleep(interval);//sleep for interval
        }
      }catch(Exception e)
      {
        // An interrupted sleep or any other exception ends the loop here after it is reported as
        // ERR_E277.
        Utils.logErrorMsg(className,outToClient,"ERR_E277",e.getMessage(),executor,cmonLog);
        showErrorAndExit("Exception - " , e);
        return;
      }
  }  
  
    /**
     * Reads the options into fields, then checks them as a whole: URL and metric must both be
     * given, the metric must be one of three names, "-V" is accepted only with CACHE, and "-p" and
     * "-n" exclude each other. It returns false only when an exception escapes, such as a
     * non-numeric "-i".
     */
    private boolean parseOption(String[] args) {
    cmonLog.debugLog(className,"parseOption","","","Method called.");
  
    try 
    {
      boolean isUrlSet = false;
      boolean isVectorPrefixSet = false;
      boolean isIntervalSet   = false;
      boolean isMetricSet  = false;
      boolean isVersionSet = false;
      boolean isPostiveFilterSet = false;
      boolean isNegativeFilterSet = false; 
      boolean isVectorPrefixSet_ = false;
      boolean isSetPrintLevel = false;
 
      int c;

      // Every letter followed by ":" takes an argument; "D" alone is a flag. Any other letter
      // makes getopt return '?'.
      Getopt g = new Getopt(className, args,"U:v:i:V:M:p:n:X:L:D");

      //Lets begin parsing arguments
      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'U': 
            baseURLPath = getAndCheckOptArg(isUrlSet, c, g);
            cmonLog.debugLog(className,"parseOption","","","Setting the baseURLPath="+baseURLPath);
            isUrlSet = true;
            break;
          case 'V' : 
            // Only the exact value "2", trimmed, selects version 2; any other value is accepted
            // and keeps version 1, but still counts as "-V" being set.
            String versionInfo = getAndCheckOptArg(isVersionSet, c, g);
            if(versionInfo.trim().equals("2"))
            {
              cmonLog.debugLog(className,"parseOption","","","versionInfo = "+versionInfo);
              version = 2;
            }
            isVersionSet = true;
            break;
          case 'X' : 
            // "-X" sets the prefix like "-v" but leaves printLevel unchanged; "NOPREFIX", in any
            // case, means no prefix.
            vecPrefix = getAndCheckOptArg(isVectorPrefixSet_, c, g);
            if(vecPrefix.equalsIgnoreCase("NOPREFIX"))
            {
              vecPrefix = "";
            };
            isVectorPrefixSet_ = true;
            break;
           case 'M':
             metricName = getAndCheckOptArg(isMetricSet, c, g);
             cmonLog.debugLog(className,"parseOption","","","Setting the metric = "+metricName);
             isMetricSet = true;
             break;
          case 'i':
            String  interval_ = getAndCheckOptArg(isIntervalSet, c, g);
            isIntervalSet = true;
            // The option value is multiplied by 1000 before use, so "-i 10" makes interval 10000
            // and runOnce sleeps about ten seconds.
            interval = Long.parseLong(interval_);
            interval = interval*1000;
            cmonLog.debugLog(className,"parseOption","","","Setting the interval = "+interval);
            break;
          case 'p' :
            String positiveFilters = getAndCheckOptArg(isPostiveFilterSet, c, g); 
            if(positiveFilters != null && positiveFilters != " ") 
            {
              isPositiveFilterUsed = true;
              // The value is split on commas and each dot becomes an underscore; for example
              // "/select,a.b" adds "/select" and "a_b".
              String[] positiveFiltersList = positiveFilters.split(",");
              for(int position=0;position<positiveFiltersList.length;position++)
              {
                String positive = positiveFiltersList[position].replace(".","_");
                positiveFilterList.add(positive);
              }
            }
            isPostiveFilterSet = true;
            break;
          case 'n' :
            String negaiveFilters = getAndCheckOptArg(isNegativeFilterSet, c, g); 
            if(negaiveFilters != null && negaiveFilters != " ") {
              isNegativeFilterUsed = true;
              // Negative filters are split and converted in the same way as positive ones.
              String[] negativeFiltersList = negaiveFilters.split(",");
              for(int position=0;position<negativeFiltersList.length;position++)
              {
                String negative = negativeFiltersList[position].replace(".","_");
                negativeFilterList.add(negative);
              }
            }

            isNegativeFilterSet = true;
            break;
          case 'v' :
            // "-v" sets the prefix and also switches printLevel to HEADER, so the header line is
            // sent before polling starts.
            vecPrefix = getAndCheckOptArg(isVectorPrefixSet, c, g);
            cmonLog.debugLog(className,"parseOption","","","Setting the vectorPrefix = "+vecPrefix);
            if(vecPrefix.equalsIgnoreCase("NOPREFIX"))
            {
              vecPrefix = "";
            }
            isVectorPrefixSet = true;
	    printLevel = "HEADER";
            break;
          case 'L':
            // Any text is stored; only "HEADER", in any case, changes behavior in startMonitor and
            // main.
            printLevel = getAndCheckOptArg(isSetPrintLevel, c, g);
            cmonLog.debugLog(className,"parseOption","","","Setting the print level = "+printLevel);
            isSetPrintLevel = true;
            break;
          case 'D' :
            // Turns on debug output through the shared config; debug lines logged before this
            // point follow the earlier setting.
            cmonConfig.addConfigParam("debugFlag","on");//enabling the debug flag through options
            cmonLog.debugLog(className,"parseOption","","","Setting the debug on");
            break;
          // An unknown option is reported and passed to usage; parsing then continues with the
          // next option.
          case '?':
            cmonLog.errorLog(className,"parseOption","","","Invalid option -- " + (char) g.getOptopt());
            usage("invalid option -- " + (char) g.getOptopt());
            break;
          
        }
      }
      
      // One trailing underscore is removed so that joining with the separator does not double it;
      // for example "core1_" becomes "core1".
      if(vecPrefix.endsWith("_")) vecPrefix = vecPrefix.substring(0,vecPrefix.length()-1);
      
      // Both URL and metric are needed to build a request.
      if (!isUrlSet || !isMetricSet)
       {
        Utils.logErrorMsg(className,outToClient,"ERR_E306","Mandatory option [-U <server Host:Port URL>] or [-M <Metric name>] is missing",executor,cmonLog);
        usage("Mandatory option [-U <server Host:Port URL>] or [-M <Metric name>] is missing");
      }
      
      //Checking if the matric name is invlaid then throw the error and exit the monitor
      if(!(metricName.equals("QUERYHANDLER") || metricName.equals("CACHE") || metricName.equals("UPDATEHANDLER")))
      {
        // Only these exact, upper-case names are accepted.
        usage("Invalid metric name " + metricName + " metric name should be either 'QUERYHANDLER' or  'CACHE'  or 'UPDATEHANDLER' ");
      }
      
      //Checking if the version is set and that also with any other metric then thrown the error
      if(!metricName.equals("CACHE") && isVersionSet)
      {
         // Version selects cache size columns, so it is rejected with the handler metrics.
         usage(metricName+" cannot be used with version ");
      }
      
      // This case is only logged and does not call usage: the monitor carries on, and the CACHE
      // path in the parser does not read the filters.
      if((isPositiveFilterUsed || isNegativeFilterUsed) && metricName.equals("CACHE"))
      {
        Utils.logErrorMsg(className,outToClient,"ERR_E360","CACHE metric cannot be used with positive or negative filters",executor,cmonLog);
        cmonLog.errorLog(className,"parseOption","","","CACHE metric cannot be used with positive or negative filters");
      }
      
      // isVectorFiltered would apply the negative list before the positive one, so using both
      // together is rejected.
      if (isPositiveFilterUsed && isNegativeFilterUsed) 
      {
        Utils.logErrorMsg(className,outToClient,"ERR_E216","Both positive filter and negative filter cannot be used together",executor,cmonLog);
        usage("both positive and negative filters should not be used at same time");
      }
      //Return success in case of all mandatory argument given
      return true;
    }catch(Exception ex) 
    {
      Utils.logErrorMsg(className,outToClient,"ERR_E270",ex.getMessage(),executor,cmonLog);
      cmonLog.stackTraceLog(className,"parseOption","","","Exception",ex);
      return false;
    }
  }  
  
  /**
   * Standalone run: output goes to standard output, and closeMonitor ends the JVM because there is
   * neither a server nor an executor.
   */
  public static void main(String args[]) {
    cm_apache_solr_stats tier = new cm_apache_solr_stats();  
    tier.bolRunningAsThread = false;
    
    tier.os = System.out;
    // outToClient wraps standard output here, so sendData writes vector lines there and errors
    // from usage and Utils.logErrorMsg can be written there too.
    tier.outToClient =new DataOutputStream(tier.os);
    tier.parseOption(args);

    // With "-v" or "-L HEADER" the header is printed and the process exits in closeMonitor before
    // runOnce is reached.
    if(tier.printLevel.equalsIgnoreCase("HEADER"))
    {
      tier.printVector();
      tier.closeMonitor();
    }
    tier.runOnce();
  }

  /**
   * Passes the host's debug level straight to the log object; it takes effect for later debugLog
   * calls.
   */
  @Override
  public void setDebugLevel(byte debugLevel)
  {
    cmonLog.debugLevel=debugLevel;
  }

}
