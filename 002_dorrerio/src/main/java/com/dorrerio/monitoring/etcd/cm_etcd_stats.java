/*
 * Polls an etcd cluster for v2 statistics and sends the parsed metrics to the client once per
 * interval. Each sample starts by asking the -U address for /v2/machines, then reads every
 * machine's /v2/stats/self to map node names to ids and to find the leader. It then fetches the
 * chosen stats path from those machines and hands each JSON body to EtcdDataReader, whose printed
 * lines go out through sendData. parseOption must succeed before runOnce loops; it also renames
 * follower to leader. urlList and selfNodeIdNameMap are rebuilt each sample, and the reader holds
 * the map by reference.
 */
package com.dorrerio.monitoring.etcd;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

/*
 * This monitor discovers the etcd cluster machines from the URL provided by user, fetches the etcd v2 stats
 * (follower/leader, self or store) from them as JSON and reports the metrics.
 *
 * Command Line Keywords:
 *   U        =  URL (Host:Port) of the Server to Check
 *   i        =  Time Interval
 *   X        =  Vector Prefix
 *   u / p    =  User Name / Password
 *   e        =  Password is encrypted
 *   s        =  Stats Name (follower, self or store)
 *   r        =  Max Retry Count
 *   c        =  Cluster Name (needed with follower stats)
 *   D        =  Debug Level
 *
 *   URL and Stats Name are mandatory flags.
 *
 */


public class cm_etcd_stats extends cm_http_monitor_ex
{
  /**
   * Base address given with -U; used only to request /v2/machines, while stats requests go to the
   * discovered addresses.
   */
  private String argURLPath = ""; // contains the arguments of URL and all
  private String clusterName = "";
  private String statsType = "";
  private LinkedHashMap<String, String> selfNodeIdNameMap = new LinkedHashMap<String, String>(); // key will be node name or host and value will be its id
  /**
   * Raw response bodies of the current sample, one per URL that answered usably; created on first
   * use and cleared at the start of each fetch.
   */
  List<String> nodeResponseJSONList = null;
  /**
   * Rebuilt every sample from the /v2/machines reply; for leader stats it is cut down to the
   * single leader address.
   */
  private ArrayList<String> urlList = new ArrayList<String>(); // the actual urls formatted here
  /**
   * Passed by reference to EtcdDataReader; nothing in this class reads or writes it.
   */
  private HashMap<String, Integer> seqnVectorMap = new HashMap<String, Integer>();
  private EtcdDataReader etcdDataReaderObj = null;
  /**
   * Only appears in the option log line; retry limits use maxRetryConnection and currRetry
   * instead.
   */
  private int retryCount = 0;
  private GenericRestConfiguration genericRestConfig = null;  
  
  /**
   * Standalone constructor used by main: no monitor parameters are passed, so newMonParam stays
   * unset and printData sends no sample markers.
   */
  public cm_etcd_stats()
  {
    className = "cm_etcd_stats";

    debugLogfileName = "cm_etcd_stats_debug.log";
    errorLogfileName = "cm_etcd_stats_error.log";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }


  /**
   * Inbound mode: arguments and the client stream come from the Server, and that stream is what
   * sendData and showErrorAndExit write to.
   */
  public cm_etcd_stats(Server server)
  {
    className = "cm_etcd_stats";

    debugLogfileName = "cm_etcd_stats_debug.log";
    errorLogfileName = "cm_etcd_stats_error.log";

    this.server = server;
    this.newMonParam = server.monParameters;

    configureLogsAndParam(newMonParam);
    setLogger(cmonLog);

    this.outToClient = server.outTOClient;
    if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "constructor", "", "", "Inbound: Running as separate Thread args = " + this.newMonParam.cmdArgs);
  }


  /**
   * Outbound mode: parameters come from the executor; outToClient is not set here, and error
   * reporting is given the executor instead.
   */
  public cm_etcd_stats(MonitorExecutor executor)
  {
    className = "cm_etcd_stats";
    debugLogfileName = "cm_etcd_stats_debug.log";
    errorLogfileName = "cm_etcd_stats_error.log";

    this.executor = executor;
    this.newMonParam = executor.getMonParameters();

    configureLogsAndParam(newMonParam);
    setLogger(cmonLog);
    if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "constructor", "", "", "Outbound: Running as separate Thread args = " + this.newMonParam.cmdArgs);
  }

  /**
   * Each has* flag records whether its option was already seen and is handed to getAndCheckOptArg
   * with that option. Returns false for an unpaired user and password, an unknown stats name, or
   * follower without -c; a missing -U or -s calls usage, which closes the monitor, but parsing
   * goes on. After validation follower becomes leader, so the rest of the class only sees leader,
   * self or store.
   */
  @Override
  public boolean parseOption(String str[]) {

    if(cmonLog.debugLevel > 1)cmonLog.debugLog(className, "parseOption", "", "", "Method called.");

    int c;

    // Fetched before the loop because -u, -p and -e write straight into this configuration.
    genericRestConfig = getGenericRestConfiguration();
    // Defining the keyword for getopt long option
    try
    {
      	boolean hasUrl = false , hasInterval = false , hasVecPrefix = false, hasUser = false,
      			hasPwd = false , hasStatsName = false , hasMaxRetry = false, hasCluster = false , hasDebug = false;

      LongOpt[] opts = new LongOpt[10];
      opts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      opts[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      opts[2] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      opts[3] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      opts[4] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      opts[5] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      opts[6] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      opts[7] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      opts[8] = new LongOpt("isDebug", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      opts[9] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');

      // In the short-option string a colon marks an option that takes an argument; e is the only
      // one without, matching its NO_ARGUMENT long form.
      Getopt g = new Getopt(className, str, "U:i:u:s:p:c:X:r:D:e",  opts);
      g.setOpterr(false); // We'll do our own error handling

      //Parsing of CommandLine Keywords of the monitor using while-switch loop
      while ((c = g.getopt()) != -1)
      {
        switch (c)
        {
        case 'U':  //get keywords for URL
          argURLPath = getAndCheckOptArg(hasUrl, c, g);
          hasUrl = true;
          break;

        case 'i':
          String intervalArg = getAndCheckOptArg(hasInterval, c, g);
          hasInterval = true;
          interval = cmonUtils.ValidateInterval(intervalArg);
          break;

        case 'X':
          vectorPrefix = getAndCheckOptArg(hasVecPrefix, c, g);
          // NOPREFIX in any letter case clears the prefix so vectors are reported without one.
          if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            vectorPrefix = "";
          hasVecPrefix = true;
          break;

        case 'u':
            genericRestConfig.setUserName(getAndCheckOptArg(hasUser, c, g));
            hasUser = true;
            break;

          case 'p':
            genericRestConfig.setPassword(getAndCheckOptArg(hasPwd, c, g));
            hasPwd = true;
            break;

          case 'e':
        	genericRestConfig.setEncryptedPassword(true);
            break;  

          case 's':
            statsType = getAndCheckOptArg(hasStatsName, c, g);
            hasStatsName = true;
            break;

          case 'r':
            try
            {
              // A non-numeric value leaves maxRetryConnection at whatever it held before, which is
              // the value the log line reports.
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(hasMaxRetry, c, g));
            }
            catch (NumberFormatException e)
            {
              if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "", "setting default value of maxRetryConnection = " + maxRetryConnection);
            }
            hasMaxRetry = true;
            break;

          case 'c':  // mandatory with statsName follower
            clusterName = getAndCheckOptArg(hasCluster, c, g);
            hasCluster = true;
            break;

          case 'D': // Debug Level
            // The cast keeps only the low byte, so a level above 127 wraps, for example 200
            // becomes -56; a non-numeric value throws to the outer catch.
            cmonLog.debugLevel = (byte) Integer.parseInt(getAndCheckOptArg(hasDebug, c, g));
            hasDebug = true;
            break;

          default:
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " +  (char)g.getOptopt());
            break;
        }
      } // end of while loop to get keywords

      // The password is masked here while the user name is printed as given.
      if (cmonLog.debugLevel >= 1) cmonLog.debugLog(className, "parseOption", "", "", "Command Line Options: debugLevel = " + cmonLog.debugLevel +
                                                                                     ", argURLPath = " + argURLPath +
                                                                                     ", interval = " + interval +
                                                                                     ", vectorPrefix = " + vectorPrefix +
                                                                                     ", retryCount = " + retryCount +
                                                                                     ", user = " + genericRestConfig.getUserName() +
                                                                                     ", clusterName = " + clusterName +
                                                                                     ", pwd = ****" +
                                                                                     ", statsType = " + statsType + 
                                                                                     ", isEncryptPwd = " + genericRestConfig.isEncryptedPassword());
                                                                                     
      
      if (!hasUrl)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E182", "Mandatory option [-U/--url <server Host:Port URL>] is missing", executor, cmonLog);
        usage("Mandatory option [-U/--url <server Host:Port URL>] is missing");
      }

     // it is checked that statsName should be given
     if(!hasStatsName)
       usage("Mandatory option [-s/--statsName <statsType>] is missing and stats type should be one of them <follower,self,store>.");

      // True when exactly one of the two was given; for -u alone, (true || false) && (false ||
      // true) gives true.
      if((hasUser || hasPwd) && (!hasUser || !hasPwd))
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E128", "Either both username and password should be specified or none of them should be specified.", executor, cmonLog);
        usage("Either both username and password should be specified or none of them should be specified.");
        return false;
      }
      
      // to make sure that the statsName should be one of them <follower,self,store> 
      if( !statsType.equals("follower") &&  !statsType.equals("self") && !statsType.equals("store"))
      {
        usage("Mandatory option [-s/--statsName <statsType>] should be one of them <follower,self,store>.");
        return false;
      }
      
      // to make sure that for follower clustrname is mandatory
      if (statsType.equals("follower") && !hasCluster)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E193", "cluster name [-c/--cluster <clusterName>] is mandatory while statsName = ", executor, cmonLog); 
        usage("cluster name [-c/--cluster <clusterName>] is mandatory while statsName = " + statsType);
        return false;
      }
      
      // to make sure that cluster name can only used with statsName follower
      if(hasCluster && (statsType.equals("self") || statsType.equals("store")))
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E193", "cluster name [-c/--cluster <clusterName>] can only used while statsName follower", executor, cmonLog); 
        cmonLog.errorLog(className, "parseOption",  "","" , "cluster name [-c/--cluster <clusterName>] can only used while statsName follower");
      }
      
      // follower stats are served by the leader
      if (statsType.equals("follower"))
        statsType = "leader";
      
    }
    catch (Exception e)
    {
        // Any exception during parsing reports ERR_E270, logs the trace and closes the monitor
        // through usage and closeMonitor.
        Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(),  executor, cmonLog);
        cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parse Option = ", e);
        usage("Exception in parsing monitor paramters = " + e.getMessage());
        closeMonitor();
    }

    return true;
  }


  /**
   * Requests the stats path for statsType from every address in urlList and keeps each usable
   * body, in URL order. An exception ends the loop but keeps the bodies gathered so far, so
   * parseJsonData may see a partial list.
   */
  private void getNodeResponseJSONList()
  {
    if (cmonLog.debugLevel >= 1) cmonLog.debugLog(className, "getNodeResponseJSONList", "", "", "Method Called to parse json response.");

    if(nodeResponseJSONList == null)
      nodeResponseJSONList = new ArrayList<String>();
    else
      nodeResponseJSONList.clear();

    String requestURL, response;

    try
    {
      for(int i = 0; i < urlList.size(); i++)
      {       
        requestURL = getRequestURL(urlList.get(i), null);
        
        response = sendRequestToServer(requestURL);

        if (cmonLog.debugLevel >= 4) cmonLog.debugLog(className, "getNodeResponseJSONList", "", "", "Response of http request [ " + requestURL + " ] is [ " + response + " ]");

        // A null or empty response skips only this URL. The remaining URLs are still requested in
        // this sample.
        if(response == null || response.equals("") || response.isEmpty())
        {
          logEvent("Critical", "Not able to get response from the given URL: " + requestURL);
          cmonLog.errorLog(className, "getNodeResponseJSONList","", "","Bad response,Skip URL = " + requestURL);
          continue;
        }
        
        // Only checked for leader stats; a node answering the leader path with this text is
        // dropped, and if no body is left the sample fails into retry.
        if(statsType.equals("leader") && response.contains("{\"message\":\"not current leader\"}"))
          {
            logEvent("Critical", ": Node(URL: " + requestURL + ") is not Leader. So will retry in next sample");
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getNodeResponseJSONList", "", "", "Node(URL: " + requestURL + ") is not Leader.");
            continue;
          }

        nodeResponseJSONList.add(response);
      }
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "getNodeResponseJSONList", "", "", "Exception in generating data from Metric URL " + e.getMessage());
    }
  }


  private String getRequestURL(String baseUrl, String type)
  {
    if (cmonLog.debugLevel >= 1) cmonLog.debugLog(className, "getRequestURL", "", "", "Method called To Generate Complete URL, Base URL = " + baseUrl + ", type = " + type);
    String requestURL = "";

    if (type == null)
      requestURL = baseUrl + "/v2/stats/" + statsType;
    else if (type.equals("self"))
      requestURL = baseUrl + "/v2/stats/self";
    else if (type.equals("machine"))
      requestURL = baseUrl + "/v2/machines";

    if (!requestURL.startsWith("http://") && !requestURL.startsWith("https://"))
      requestURL = "http://" + requestURL;

    return requestURL;
  }


  /**
   * Entry for the Server and executor modes: the argument string is split into an array, and
   * runOnce starts only if parseOption returns true; exceptions here are only logged.
   */
  @Override
  public void startMonitor() {

    try
    {
      if (parseOption(cmonUtils.convertStringTOStringArray(this.newMonParam.cmdArgs)))
        runOnce();
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "startMonitor" , "", "", "Caught exception in start monitor", ex);
    }
  } //end of method


  /**
   * Standalone entry writing metrics to standard output; a false parse result closes the monitor
   * instead of running it.
   */
  public static void main (String args[])
  {
    cm_etcd_stats monitor = new cm_etcd_stats();

    monitor.isFromMain = true;
    monitor.outToClient = new DataOutputStream(System.out);

    if (monitor.parseOption(args))
      monitor.runOnce();
    else
      monitor.closeMonitor();
  }

  //this will be called when error code is to be sent to client and monitor is stopped
  private void showErrorAndExit(String err, Exception ex) {
    // Logs the exception and the message, writes the raw message bytes to the client without a
    // newline, then closes the monitor.
    if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "showErrorAndExit", "", "", "Method called. err = " + err + ", Exception = " + ex);

    if (ex != null)
      cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Exception - ", ex); //log it

    if (err != null)
      cmonLog.errorLog(className, "showErrorAndExit", "", "", "Error: " + err);

    try
    {
      //write to client/Brower
      outToClient.write(err.getBytes());
    }
    catch (IOException e1)
    {
      cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Error in writing data to client", e1);
    }

    closeMonitor();
  }


  /**
   * Blocks until isTestOver. The reader is built once and holds the same selfNodeIdNameMap and
   * seqnVectorMap objects, so changes made here are visible to it. A failed sample goes to
   * checkAndUpdateRetryCount with the sample start time and interval, and a false result ends the
   * loop. A good sample resets currRetry, prints, then sleeps for the rest of the interval counted
   * from the sample start.
   */
  @Override
  public void runOnce()
  {
    if (cmonLog.debugLevel > 1) cmonLog.debugLog(className, "runOnce", "", "", "method called");

    try
    {
      etcdDataReaderObj = new EtcdDataReader(cmonLog, statsType, selfNodeIdNameMap, vectorPrefix, strVectorSeparator, seqnVectorMap, clusterName, cmonUtils);

      long lastRunTime = -1;

      while (!isTestOver())
      {
        long currentTimeMillis = System.currentTimeMillis();

        if (!parseJsonData())
        {
          if (!checkAndUpdateRetryCount("Unable to Fetch or Parse response. Will retry in next sample.", (byte)1, currentTimeMillis, interval)) 
        	  break;
        }
        else
        {
          currRetry = 0;
          
          printData();

          sleepForInterval(currentTimeMillis, interval);
        }
      }

    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "exception ocuured:", e);
      // An exception anywhere in the loop ends monitoring: the error text is written to the client
      // and the monitor is closed.
      showErrorAndExit("Exception - ", e);
    }
    
    return;
  }

  /**
   * Sends the reader's lines through sendData. SAMPLE_BEGIN and SAMPLE_END wrap them only when
   * more than one sample is configured; without newMonParam, as in standalone mode, neither marker
   * is sent.
   */
  private void printData()
  {
    try
    {
      if(newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");
      for (String line : etcdDataReaderObj.printResult())
      {
        if (cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "printData", "","", "Sending Metric to NS/NDC = " + line);

        sendData(line);
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "printData", "","", "Exception in printing and sending data.", e);
    }
    finally
    {
      try
      {
        // Placed in finally so the closing marker follows the opening one even if printResult or
        // sendData throws midway.
        if(newMonParam != null && newMonParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
      }
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "printData", "","","Exception in printing and sending data in printData.", e);
      }
    }
  }

  /**
   * Runs one sample: rediscovers machines and node names, fetches the stats bodies and feeds each
   * JSON object to the reader method for the stats type. Returns false when discovery fails, no
   * address remains, no body arrived or an exception is thrown. Bodies that do not parse to a
   * JSONObject are logged and skipped without failing the sample.
   */
  private boolean parseJsonData()
  {
    if(cmonLog.debugLevel > 1)
      cmonLog.debugLog(className, "parseJsonData", "", "", "method called to get and parse json repsonse for each url given by user");
    
    try
    {
      // getSelfNodeInfo must run first because it refills urlList; for leader stats the list is
      // empty when no leader was found, and the sample fails here.
      if (!getSelfNodeInfo() || urlList.size() <= 0 ) {
        cmonLog.errorLog(className, "parseJsonData", "", "", "Node Host URL list not found from = " + argURLPath + ", or Self Map is not created = " + selfNodeIdNameMap);
        return false;
      }
     
      // Passed every sample even though the reader already holds this same map object.
      etcdDataReaderObj.updateSelfNodeMap(selfNodeIdNameMap);
      getNodeResponseJSONList();

      if(nodeResponseJSONList.size() <= 0)
      {
        cmonLog.errorLog(className, "parseJsonData","", "", "Unable to get Node Response. NodeResponseJsonList size = " + nodeResponseJSONList.size());
        return false;
      }
      
      // Reset each sample before any setter runs, using the type that decides which map is
      // prepared.
      etcdDataReaderObj.initializemap(statsType);

      Object jsonObject;
      JSONObject statResponse;

      // to get stats for both leader OR each node
      for(int i = 0; i < nodeResponseJSONList.size(); i++)
      {
        jsonObject = getJSONObject(nodeResponseJSONList.get(i));

        if(jsonObject instanceof JSONObject)
        {
          statResponse = (JSONObject)jsonObject;

          if (statsType.equals("leader"))
            etcdDataReaderObj.setLeaderStats(statResponse);
          else if (statsType.equals("self"))
            etcdDataReaderObj.setEachNodeInternalStats(statResponse);
          else // for store Stats
            etcdDataReaderObj.setEachNodeStoreStats(statResponse, i);
        }
        else
          cmonLog.errorLog(className, "parseJsonData", "", "", "Data is not a valid json hence exclude parsing for response = " + jsonObject);
      }
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(),  executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseJsonData", "", "", "Exception in parsing Response json", e);
      return false;
    }
    return true;
  }

  /**
   * Asks the -U address for /v2/machines and appends the comma-separated addresses to urlList
   * without clearing it, since the caller clears. Returns false only for a null or empty reply;
   * after an exception it logs and still returns true, leaving urlList as filled so far.
   */
  private boolean getClusterMachineInfo()
  {
    if (cmonLog.debugLevel >= 1) cmonLog.debugLog(className, "getClusterMachineInfo", "", "", "Method called to get cluster machine info");

    String response;

    try
    {
      // build request url
      String requestURL = getRequestURL(argURLPath, "machine");
      response = sendRequestToServer(requestURL);

      if (response == null || response.isEmpty())
      {
        cmonLog.errorLog(className, "getClusterMachineInfo", "", "", "Bad Response From URL hence skip URL =  ." + requestURL);
        logEvent("Critical", "Not able to get list of Cluster Machines, Please check the given URL." + requestURL);
        return false;
      }
      
      if(cmonLog.debugLevel >= 4) cmonLog.debugLog(className, "getClusterMachineInfo", "", "", "Response = " + response);
      // the result will be in format : 10.10.102.80:2379, 10.10.102.83:2379, 10.10.102.84:2379
      //  So here need to split by ,

      String[] parts = response.split(",");
      for(String aPart : parts)
      {
        // Removes all whitespace, so a reply of a:2379, b:2379 yields the entries a:2379 and
        // b:2379.
        aPart = aPart.replaceAll("\\s","");
        urlList.add(aPart);
      }
      if(cmonLog.debugLevel > 3) cmonLog.debugLog(className, "getClusterMachineInfo", "", "", "URL List = " + urlList);
    }
    catch(Exception e)
    {
      logEvent("Critical", "Cluster machine info not found." + e);
      cmonLog.errorLog(className, "getClusterMachineInfo", "", "", "Exception in generating cluster machine set  = " + e.getMessage());
    }

    return true;
  }


  // to fetch node details from each metric URl
  private boolean getSelfNodeInfo()
  {
    // Rebuilds urlList, then queries /v2/stats/self on each address to record each node name
    // against its id and to find the leader. Addresses that answer null or empty are skipped.
    // Returns false when machine discovery fails or an exception occurs.
    if(cmonLog.debugLevel > 1) 
      cmonLog.debugLog(className, "getSelfNodeInfo", "", "", "method called to genrate node name map.");
    
    try
    {
      urlList.clear();

      // For leader stats the name map is kept across samples, so nodes seen earlier stay in it;
      // other types start each sample with an empty map.
      if(!statsType.equals("leader"))
    	selfNodeIdNameMap.clear(); 
      
      
      if(!getClusterMachineInfo()) 
        return false;

      if(cmonLog.debugLevel > 3)
      {
        cmonLog.debugLog(className, "getSelfNodeInfo", "", "", "Machines available in cluster are = " + urlList);
      }
      
      String requestURL , id, name, response; String leaderUrl = null;
      JSONObject tempMap;
      Object tempObject;
      Object object = null;
      
      for(String url : urlList)
      {
        requestURL = getRequestURL(url, "self");
        response = sendRequestToServer(requestURL); 
        if(response == null || response.equals(""))
        {
          cmonLog.errorLog(className, "getSelfNodeInfo", "", "", "Bad Response From URL hence skip URL =  ." + requestURL);
          logEvent("Critical", "Not able to get response, please check the given URL." + requestURL);
          continue;
        }
        
        if(cmonLog.debugLevel > 4) {
          cmonLog.debugLog(className, "getSelfNodeInfo", "", "", "URL = " + requestURL + " and response for that URL = " + response);
        }

        object = getJSONObject(response);
 
        if(object instanceof JSONObject)
        {
          tempMap = (JSONObject)object;

          name = (String)tempMap.get("name");
          id = (String)tempMap.get("id");
          tempObject = tempMap.get("state");
          
          // Matched on the end of the state text; if more than one node matches, the last one in
          // urlList wins.
          if(tempObject != null && tempObject.toString().endsWith("leader"))
          	leaderUrl = url;
          
          // A node without a name is left out; one with a name but no id is stored with a null
          // value.
          if(name != null)
          {
            if (id != null)
              selfNodeIdNameMap.put(name, id);
            else
              selfNodeIdNameMap.put(name, null);
          }
        }
      }
      
      // leader stats are fetched only from the leader node
      if(statsType.equalsIgnoreCase("leader"))
      {
      	// After this, leader stats are requested from at most one URL.
      	urlList.clear();
      	// If no node's state ends with "leader", the list stays empty and the sample is retried.
      	if(leaderUrl != null)
      	  urlList.add(leaderUrl);
      }
      
      if(cmonLog.debugLevel > 4) {
        cmonLog.debugLog(className, "getSelfNodeInfo", "", "", "Generated node-id map is ( " + selfNodeIdNameMap.toString() + " )");
      }

    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "getSelfNodeInfo", "", "", "Exception in generating data list From Self Node URLs " + e.getMessage());
      return false;
    }  
    return true;
  }


  @Override
  public void usage(String message)
  {
    logEvent("Critical", "Error:"+ message);
    closeMonitor();
  }
}
