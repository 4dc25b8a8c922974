/*
 * Polls an etcd cluster's v2 HTTP stats API at a fixed interval and sends the metrics that
 * EtcdDataReader produces to the client stream. parseOption fills the fields from getopt-style
 * arguments, and then startMonitor or main calls runOnce. Each cycle of runOnce calls
 * parseJsonData. That method first calls getSelfNodeInfo, which calls getClusterMachineInfo to
 * fill urlList from /v2/machines and then builds the node name-to-id map from each member's
 * /v2/stats/self. parseJsonData then fetches /v2/stats/<type> from every remaining URL and passes
 * each JSON object to the reader, and printData sends the reader's output. urlList,
 * selfNodeIdNameMap and retryCount are shared across cycles, and consecutive failed cycles lead to
 * closeMonitor once retryCount reaches maxRetryConnection.
 */
package com.dorrerio.monitoring.etcd;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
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

import org.json.simple.JSONObject;

public class cm_etcd_stats extends cm_http_monitor_ex 
{
  //Vaiables Initailization
  private String argURLPath = "";
  private String clusterName = "";
  /**
   * Holds the -s value. After validation, "follower" is rewritten to "leader", so the rest of the
   * class compares against "leader", and getRequestURL uses this value directly as the stats path
   * segment.
   */
  private String statsType = ""; 
  /**
   * Maps node name to node id, and the id may be null. The EtcdDataReader gets this same map
   * object in its constructor and receives it again each cycle through updateSelfNodeMap. The map
   * is cleared each cycle except for leader stats, where entries carry over and are overwritten by
   * name.
   */
  private LinkedHashMap<String, String> selfNodeIdNameMap = new LinkedHashMap<String, String>();
  /**
   * Holds the base URLs of the cluster members, taken from /v2/machines. It is cleared at the
   * start of every getSelfNodeInfo call, and for leader stats it is cut down to the single member
   * that reported leader state.
   */
  private ArrayList<String> urlList = new ArrayList<String>();
  /**
   * This class only passes this map to the EtcdDataReader constructor and never reads or writes it
   * itself.
   */
  private HashMap<String, Integer> seqnVectorMap = new HashMap<String, Integer>();
  private EtcdDataReader etcdDataReaderObj = null;
  /**
   * Counts consecutive cycles in which parseJsonData returned false, and resets to 0 on any
   * successful cycle.
   */
  private int retryCount = 0;
  /**
   * Stays null when the no-arg constructor is used from main. In that case runOnce keeps looping
   * because of isFromMain instead of an interrupt check, and printData never sends sample markers.
   */
  private MonParameters monParam = null;
  private GenericRestConfiguration genericRestConfig=null;
  
  //Constructor
  public cm_etcd_stats() 
  {
    className = "cm_etcd_stats";
    debugLogfileName = "cm_etcd_stats_debug.log";
    errorLogfileName = "cm_etcd_stats_error.log";
    // Passing null means no monitor parameters are applied. This is the path main uses for
    // standalone runs.
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }
  
  //Constructor
  public cm_etcd_stats(Server server)
  {
    className = "cm_etcd_stats";
    debugLogfileName = "cm_etcd_stats_debug.log";
    errorLogfileName = "cm_etcd_stats_error.log";
    // Inbound mode: startMonitor later reads the command arguments and the client output stream
    // from this server.
    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }
  
  //Constructor
  public cm_etcd_stats(MonitorExecutor executor)
  {
    className = "cm_etcd_stats";
    debugLogfileName = "cm_etcd_stats_debug.log";
    errorLogfileName = "cm_etcd_stats_error.log";
    // Outbound mode: startMonitor reads the command arguments from this executor's MonParameters.
    // It does not set outToClient on this path.
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }

  @Override
  public boolean parseOption(String[] args) 
  {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");
    
    // The REST configuration is fetched before the options are read, so that -u, -p and -e write
    // into the object used for the later requests.
    this.genericRestConfig = getGenericRestConfiguration();
    
    try
    {
      int opt;
      boolean urlSet = false;
      boolean intervalSet = false;
      boolean isPrefixSet = false;
      // Each flag records whether its option was already seen and is passed to getAndCheckOptArg
      // on the next occurrence of the same option.
      boolean uFlag = false;  //Used for mandateory checks for user/pwd
      boolean pFlag = false;
      boolean sFlag = false;
      boolean rFlag=false;
      boolean cFlag =false;

      LongOpt[] longopts = new LongOpt[10];
      longopts[0] = new LongOpt ("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');								  // -U <host:port URL>
      longopts[1] =  new LongOpt ("interval",LongOpt.REQUIRED_ARGUMENT, null, 'i');		  // -i 40
      longopts[2] = new LongOpt ("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');			// -X nd, cm
      longopts[3] = new LongOpt ("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');		    		  // -u
      longopts[4] = new LongOpt ("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');            // -p
      longopts[5] = new LongOpt ("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');			// -s follower
      longopts[6] = new LongOpt ("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');  //-r 5
      longopts[7] = new LongOpt ("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'c');        //-c cluster name
      longopts[8] = new LongOpt ("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[9] = new LongOpt ("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');

      // In the short option string, a letter followed by a colon takes an argument, so only D and
      // e are plain switches. The long options map onto the same letters, so both forms reach the
      // same case.
      Getopt g = new Getopt (className, args, "U:i:u:s:p:c:X:r:De", longopts);   //VM contains both long and short option so used same for all
      // Since built-in error printing is off, unknown options reach the '?' case, which only logs
      // them and continues parsing.
      g.setOpterr (false); //We'll do our own error handling

      while ((opt = g.getopt ()) != -1)
      {
        switch (opt)
        {
          case 'U':  //Detail URL
            argURLPath = getAndCheckOptArg (urlSet, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Given ETCD URL are [ =  " + argURLPath + " ]");
            urlSet = true;
            break;

          case 'i':  //Interval
            String intervalArg = getAndCheckOptArg (intervalSet, opt, g);
            intervalSet = true;
            interval = cmonUtils.ValidateInterval(intervalArg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + interval);
            break;

          case 'u':
            genericRestConfig.setUserName(getAndCheckOptArg (uFlag, opt, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the userName = " + genericRestConfig.getUserName ());
            uFlag = true;
            break;

          case 'p':
            genericRestConfig.setPassword(getAndCheckOptArg(pFlag, opt, g));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the password = ********");
            pFlag = true;
            break;

          case 'e':  //isEncryptPassword
            genericRestConfig.setEncryptedPassword(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Enabled password encryption");
            break;

          case 's':
            statsType = getAndCheckOptArg(sFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the statsType = " + statsType);
            sFlag = true;
            break;
            
          case 'X':
            vectorPrefix = getAndCheckOptArg(isPrefixSet, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
            // The literal NOPREFIX, in any case, selects an empty vector prefix, because an empty
            // value cannot be given as an option argument in the usual way.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX") == true)
              vectorPrefix = "";
            isPrefixSet = true;
            break;
            
          case 'c':
             clusterName = getAndCheckOptArg(cFlag, opt, g);
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the cluster name = " + clusterName);
             cFlag = true;
             break;
            
          case 'r':
            try
            {
              // If the -r value is not numeric, maxRetryConnection keeps the value it already had,
              // and the catch only logs it.
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(rFlag, opt, g));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "setting the maxRetryConnection = " + maxRetryConnection);
            }
            catch (NumberFormatException e)
            {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "setting default value of maxRetryConnection = " + maxRetryConnection);
            }
            rFlag = true;
           break;
 
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;

          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt()); // Here, the bad option character is in g.getOptopt()
            break;  // In this case, getopt() returns '?'
        }
      }

      // usage() logs a critical event and calls closeMonitor but does not throw, so parsing
      // continues after each of these checks.
      if (!urlSet) {
          Utils.logErrorMsg(className, outToClient, "ERR_E182", "Mandatory option [-U/--url <server Host:Port URL>] is missing", executor, cmonLog);
        usage("Mandatory option [-U/--url <server Host:Port URL>] is missing");
      }
      
      //Mandatory check for stats name :P.
      if (!sFlag) {
        usage("Mandatory option [-s/--statsName <statsType>] is missing and stats type should be one of them <follower,self,store>.");
      }
      
      
      // Credentials must come as a pair. For example, -u alone sets uFlag but not pFlag, so the
      // method logs ERR_E128 and returns false. This is the only path in the method that returns
      // false.
      if(uFlag || pFlag)
      {
        if (!(uFlag && pFlag)) {
          Utils.logErrorMsg(className, outToClient, "ERR_E128", "Either both username and password should be specified or none of them should be specified.", executor, cmonLog);
          usage("Either both username and password should be specified or none of them should be specified.");
          return false;
        }
      }

      //Mandatory check for stats type i.e. self,follower,store. :P.
      if(!(statsType.equals("follower")) && !(statsType.equals("self")) && !(statsType.equals("store")))
        usage("Mandatory option [-s/--statsName <statsType>] should be one of them <follower,self,store>.");
      
      //Mandatory check for cluster name 
      if(statsType.equals("follower") && !cFlag)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E193", "cluster name [-c/--cluster <clusterName>] is mandatory while statsName = ", executor, cmonLog);
        usage("cluster name [-c/--cluster <clusterName>] is mandatory while statsName = " + statsType);
      }
      
      // A cluster name given with self or store stats is only reported as an error and is not
      // rejected, and clusterName still reaches EtcdDataReader.
      if(cFlag && (statsType.equals("self") || statsType.equals("store")))
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E193", "cluster name [-c/--cluster <clusterName>] can only used while statsName follower", executor, cmonLog);
        cmonLog.errorLog(className, "parseOption", "", "", "cluster name [-c/--cluster <clusterName>] can only used while statsName follower");
      }
      
      //change name as follower as leader in the place of follower
      if(statsType.equals("follower"))
        statsType = "leader";
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parse Option = ", e);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
    }
    return true;
  }
  
  /**
   * Fetches /v2/stats/<statsType> from each URL in urlList and returns the raw bodies in list
   * order. Empty or null responses are skipped. For leader stats, bodies carrying the "not current
   * leader" message are dropped as well. An exception ends the loop, and the bodies gathered so
   * far are still returned. List indexes therefore shift when a URL is skipped.
   */
  private ArrayList<String> getNodeResponseJSONList() 
  {
    cmonLog.debugLog(className, "getNodeResponseJSONList", "", "", "Method Called to parse json response.");
    ArrayList<String> nodeResponseJSONList = new ArrayList<String>();
    try 
    {
      String filterURL = null;
      String response = "";
      
      for(int i = 0; i < urlList.size(); i++) 
      {
        filterURL = getRequestURL(urlList.get(i), null);
      
        response = sendRequestToServer(filterURL);
        cmonLog.debugLog(className, "getNodeResponseJSONList", "", "", "Response of http request [ "+filterURL+" ] is [ "+ response+" ]");
        
        if (response == null || response.equals("")) 
        {
          cmonLog.errorLog(className, "getNodeResponseJSONList", "", "", "Bad response,Skip URL = "+filterURL);
          continue;
        }
        
        if(statsType.endsWith("leader") && response.contains("{\"message\":\"not current leader\"}"))
        {
          cmonLog.debugLog(className, "getNodeResponseJSONList", "", "", "Node(URL: "+filterURL+") is not Leader.");
          continue;
        }else {
          cmonLog.debugLog(className, "getNodeResponseJSONList", "", "", "Node URL = "+filterURL+", Reponse = "+ response);
          nodeResponseJSONList.add(response);
        }
      }     
    } catch (Exception ex) {
       cmonLog.stackTraceLog(className, "getNodeResponseJSONList", "", "", "Exception in generating data from Metric URL ", ex);
    }
    return nodeResponseJSONList;
  }
  
  private String getRequestURL(String baseUrl, String type)
  {
    cmonLog.debugLog(className, "getSelfRequestURL", "", "", "Method called To Generate Complete URL, Base URL = " + baseUrl+", type = "+type);
    
    String reqURL = "";
    
    if(type == null)
      reqURL = baseUrl + "/v2/stats/" + statsType;
    else if(type.equals("self"))
      reqURL = baseUrl + "/v2/stats/self";
    else if(type.equals("machine"))
      reqURL = baseUrl + "/v2/machines";
    
    
    if(!reqURL.startsWith("http://") && !reqURL.startsWith("https://"))
      reqURL = "http://" + reqURL;

    return reqURL;
  }
  
  @Override
  public void startMonitor() 
  {
    try 
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      // With isFromMain false, the runOnce loop is controlled only by the interrupt state of
      // monParam.
      isFromMain = false;
      String optionArgs = null;
      if (server != null) 
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        optionArgs = server.monParameters.cmdArgs;
        outToClient = server.outTOClient;
      } else {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        optionArgs = executor.getMonParameters().cmdArgs;
      }
      // The stored argument string is split into an array and parsed. The result decides between
      // starting the polling loop and closing the monitor.
      if (parseOption(cmonUtils.convertStringTOStringArray(optionArgs)))
        runOnce();
      else
        closeMonitor();
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
  }

  /**
   * Standalone entry point. The no-arg constructor leaves monParam null and isFromMain is set to
   * true, so runOnce loops until closeMonitor or an exception stops it, and the metrics are
   * written to standard output.
   */
  public static void main(String args[]) 
  {
    cm_etcd_stats rest = new cm_etcd_stats();
    rest.isFromMain = true;
    rest.outToClient = new DataOutputStream(System.out);

    if (rest.parseOption(args))
      rest.runOnce();
    else
      rest.closeMonitor();
  }

  /**
   * Logs the exception and the message, writes the message bytes directly to the client stream,
   * and then calls closeMonitor. runOnce calls this with the text "Exception - " when its loop
   * throws.
   */
  private void showErrorAndExit (String err, Exception ex) 
  {
    cmonLog.debugLog(className, "showErrorAndExit", "", "", "Method called. err = "+ err+", Exception = "+ ex);

    if (ex != null)
     cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Exception - ", ex);

    if (err != null)
     cmonLog.errorLog(className, "showErrorAndExit", "", "", "Error: " + err);
    
    try {
      //Directly send the  error message to client
      outToClient.write(err.getBytes());
    } catch (IOException e) {
      cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Error in writing data to client", e); 
    }
    closeMonitor();
  }

  @Override
  public void runOnce() 
  {
    long sleepInterval;
    long startTime;
    long timeTaken;

    cmonLog.debugLog(className, "runOnce", "", "", "method called");

    try
    {
      // The reader is created once per run and holds the shared name-id map, the sequence map and
      // the prefix settings. Each later cycle only updates it.
      etcdDataReaderObj = new EtcdDataReader(cmonLog, statsType, selfNodeIdNameMap, vectorPrefix, strVectorSeparator, seqnVectorMap, clusterName, cmonUtils);
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain)//if not interrupted OR if from main
      {//break if not frommain and not interrupted
        startTime = System.currentTimeMillis();
        if (isTestOver()) {
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          this.closeMonitor ();
        }

        // A cycle succeeds whenever parseJsonData returns true, even if no stats bodies were
        // collected. Only successful cycles send data.
        if (parseJsonData()) 
        {
          retryCount = 0;
          printData();
        } else {
          retryCount++;
          cmonLog.errorLog(className, "", "", "", "Monitor is retrying to make connection to server with attempt "+ retryCount);
        }
        
        // For example, with maxRetryConnection set to 3, three failed cycles in a row with no
        // success between them reach the limit and call closeMonitor.
        if (retryCount >= maxRetryConnection)
        {
          cmonLog.errorLog(className, "restartMonitor", "", "", "Method called for " + retryCount + " time. Maximum limit '" + maxRetryConnection + "' reached for retrying a new connection. Closing the Monitor.");
          closeMonitor();
        }

        // Timings come from System.currentTimeMillis, so interval is treated as milliseconds. For
        // example, with an interval of 10000 and a cycle taking 2500, the thread sleeps 7500. A
        // cycle taking 12000 gives -2000, which skips the sleep and starts the next cycle at once.
        timeTaken = System.currentTimeMillis() - startTime;

        sleepInterval = interval;

        // When the measured time is 0, the full interval is used as the sleep.
        if (timeTaken > 0) //Sometime it is 0
        {
          sleepInterval = interval - timeTaken;
          cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + "ms, sleep interval = " + sleepInterval);
          //If sampling proccessing time is > equal interval then dont make sleep for next sample
          if (sleepInterval < 1) {
            cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + "ms is more than or equal interval, so monitor continue to next sample.");
            continue;
          }
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + sleepInterval);
        Thread.sleep(sleepInterval); // Sleep for interval - time taken
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "exception ocuured:", e);
      showErrorAndExit("Exception - ", e);
    }
  }

  /**
   * Sends each line that the reader's printResult returns, in order. Lines are wrapped in
   * SAMPLE_BEGIN and SAMPLE_END markers only when monParam exists and asks for more than one
   * sample.
   */
  private void printData() 
  {
    try
    {
      // Send sample begin marker
      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");
      for(String responseBuffer : etcdDataReaderObj.printResult())
      {
        cmonLog.debugLog(className, "printData", "", "", "Sending Metric to NS/NDC = " + responseBuffer);
        sendData(responseBuffer);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printing and sending data.", e);
    }finally{
      // The end marker is sent in finally, so a failure while sending metric lines still closes a
      // sample block that was already opened.
      try
      {
        // Send sample end marker
        if(monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
      }catch(Exception e)
      { 
        cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printing and sending data in printData.", e);
      }
    }
  }
  
  /**
   * Returns false only when getSelfNodeInfo fails or an exception is thrown. URLs that do not
   * respond and bodies that are not JSON objects are skipped without failing the cycle.
   */
  private boolean parseJsonData() 
  {
    cmonLog.debugLog(className, "parseJsonData", "", "", "methos called to get and parse json repsonse for each url given by user");
    
    try 
    {
      boolean selfNodeSet = getSelfNodeInfo();
      if (!selfNodeSet)
      {
        cmonLog.errorLog(className, "parseJsonData", "", "", "Node Host URL list not found from = " + argURLPath + ", or Self Map is not created = " + selfNodeIdNameMap);
        return false;
      }
      
      // The refreshed name-id map is passed to the reader before initializemap is called with the
      // current stats type, and both happen before any node body is handed over.
      etcdDataReaderObj.updateSelfNodeMap(selfNodeIdNameMap);
      etcdDataReaderObj.initializemap(statsType);
      
      ArrayList<String> nodeResponseJSONList = getNodeResponseJSONList();
      
      JSONObject objectData = null;
      for(int i = 0; i < nodeResponseJSONList.size(); i++) 
      {
        Object obj = getJSONObject(nodeResponseJSONList.get(i));
        
        if(obj instanceof JSONObject) 
        {
          objectData = (JSONObject)obj;
          
          // Dispatch follows the stats type. Leader and self bodies go to their own setters, and
          // any other type is treated as store stats and passes the body's position in the
          // response list.
          if(statsType.equals("leader"))
            etcdDataReaderObj.setLeaderStats(objectData);
          else if(statsType.equals("self"))
            etcdDataReaderObj.setEachNodeInternalStats(objectData);
          else
            etcdDataReaderObj.setEachNodeStoreStats(objectData, i);
        } else {
          cmonLog.errorLog(className, "parseJsonData", "", "", "Data is not a valid json hence exclude parsing for response = "+ obj);
          continue;
        }
      }
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseJsonData", "", "", "Exception in parsing Response json", ex);
      return false;
    }
    return true;
  }
 
  
  private void getClusterMachineInfo()
  {
    cmonLog.debugLog(className, "getClusterMachineInfo", "", "", "Method called to get cluster machine info");
    try
      {
        String requestURL = getRequestURL(argURLPath, "machine");
        
        String response = sendRequestToServer(requestURL);
        
        if (response == null || response.equals("")) {
          cmonLog.errorLog(className, "getClusterMachineInfo", "", "", "Bad Response From URL hence skip URL =  ." +requestURL);
          logEvent("Critical", "Not able to get response, please check the given URL." + requestURL);
          return;
        }
        cmonLog.debugLogAlways(className, "getClusterMachineInfo", "", "", "Response = "+response);
        
        String []responseSplit = response.split(",");
        
        String replaced =null;
        
        //Put machine base url in a list
        for(String s: responseSplit)
        {
          replaced = s.replaceAll("\\s", "");
          urlList.add(replaced );
        }
        
        cmonLog.debugLogAlways(className, "getClusterMachineInfo", "", "", "URL List = "+urlList);
        
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "getClusterMachineInfo", "", "", "Exception in generating cluster machine set  = ", e);
      }
  }
  
  /**
   * Rebuilds urlList and the name-id map from the cluster. It returns false when no member URLs
   * were found or an exception occurs, and true otherwise, even if no /v2/stats/self call
   * succeeded.
   */
  private boolean getSelfNodeInfo()
  {
    cmonLog.debugLog(className, "getSelfNodeInfo", "", "", "method called to genrate node name map.");
    Object Id, Name, state;
    String selfURl = null;
    
    try {
      urlList.clear();
      
      // For leader stats the map is not cleared, so names from earlier cycles stay in it and are
      // overwritten by name on each response.
      if(!statsType.equals("leader"))
      selfNodeIdNameMap.clear();
      
      //Get cluster's machine information
      getClusterMachineInfo();
      
      if (urlList.isEmpty()) {
        cmonLog.errorLog(className, "getSelfNodeInfo", "", "", "Node list is not generated from = " + argURLPath);
        return false;
      }
      
      cmonLog.debugLog(className, "getSelfNodeInfo", "", "", "Machines available in cluster are = " + urlList);
      
      //Using urllist obtain information for each url/machine using self
      for (String urlObj : urlList) 
      {
        String requestURL = getRequestURL(urlObj, "self"); 

        String response = sendRequestToServer(requestURL);
        if (response == null || response.equals("")) {
          cmonLog.errorLog(className, "getSelfNodeInfo", "", "", "Bad Response From URL hence skip URL =  ." +requestURL);
          logEvent("Critical", "Not able to get response, please check the given URL." + requestURL);
          continue;
        }
        
        Object obj  = getJSONObject(response);
        
        if (obj instanceof JSONObject) 
        {
          JSONObject jObj = (JSONObject)obj;

          Name  = jObj.get("name");
          Id    = jObj.get("id");
          state = jObj.get("state");
          
          // A member counts as the leader when its self stats report state "leader", ignoring
          // case. If more than one does, the last URL in the list is kept.
          if(state != null && state.toString().equalsIgnoreCase("leader")) {
            selfURl = urlObj;
          }
          
          // Entries are keyed by name, so a member without a name is left out, and a member
          // without an id is stored with a null value.
          if(Name != null) {
            if(Id != null)
              selfNodeIdNameMap.put((String) Name, (String) Id);
            else
              selfNodeIdNameMap.put((String) Name, null);
          }
        }
      }
      // Leader stats are read from the leader only. If no member reported leader state, the list
      // stays empty.
      if(statsType.equalsIgnoreCase("leader")) {
        urlList.clear();
        if(selfURl != null)
          urlList.add(selfURl);
      }
      
      cmonLog.debugLog(className, "getSelfNodeInfo", "", "", "Generated node-id map is ( " + selfNodeIdNameMap.toString() + " )");
      
      return true;
    }catch (Exception e) {
       cmonLog.stackTraceLog(className, "getSelfNodeInfo", "", "", "Exception in generating data list From Self Node URLs ", e);
       return false;
     }
  }

  /**
   * Reports the error as a critical event and closes the monitor. It does not throw, so the caller
   * continues running after it returns.
   */
  @Override
  public void usage(String error)
  {
    logEvent("Critical", "Error:" + error);
    closeMonitor();
  }
}
