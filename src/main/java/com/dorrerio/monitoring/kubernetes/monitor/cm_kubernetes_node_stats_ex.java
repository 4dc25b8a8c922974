/*
 * Polls a Kubernetes API endpoint on a fixed interval and reports node resource figures,
 * per-namespace service counts or per-service live status as numbered vector lines for the
 * monitoring framework. startMonitor or main runs parseOption first, which sets statsType, the
 * token source and the connection settings that every later step reads; then either printVector
 * lists vector names once, or runOnce loops. Each loop cycle refreshes the bearer token, calls
 * getAndSetData to fetch and parse into nodedataMap, and calls printData to send the samples.
 * State shared across cycles is KUBETOKEN, nodeLimitMap (per-node limits cached on first sight)
 * and seqnVectorMap (vector name to sequence ID). nodedataMap is rebuilt each cycle, and names
 * missing from it are reported as deleted vectors.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;
import com.dorrerio.monitoring.kubernetes_cluster.KubernetesNodeModel;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.iharder.Base64;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Fields such as interval, urlTimeout, urlReadTimeout, vectorPrefix, strVectorSeparator, cmonLog
 * and outToClient are used here but not declared, so they come from cm_http_monitor_ex; this class
 * supplies the option parsing, token handling, parsing and output on top of them.
 */
public class cm_kubernetes_node_stats_ex extends cm_http_monitor_ex implements Monitor {

  /**
   * Token file read by setKubeToken when neither -t nor -A is given; -f replaces it, and runOnce
   * re-reads it whenever the file's modification time moves past lastModifiedTime.
   */
  private  String kubeTokenPath = "/var/run/secrets/kubernetes.io/serviceaccount/token"; //this constant keeps token path 

  /**
   * Bearer token; it comes from -t, from the token file, or from a service-account file via
   * GCPTokenGenerator. When non-null, sendRequestToServer sends it as the Authorization header.
   */
  private String KUBETOKEN;
  /**
   * Base request URL. With -I it is rebuilt by getCompleteURLPath on every call; with -U it is
   * used as given. In node mode node names are appended to it with no separator, so a -U value
   * used for node stats needs its own trailing slash.
   */
  private String nodeURL = "";
  private String nodeIP = "";
  /**
   * Next sequence ID to hand out; it only grows, so an ID freed by a DELETE_VECTOR is not given
   * again to a later vector.
   */
  private int vecSeqID = 0;
  /**
   * Per-cycle results, keyed by node name in node mode, by namespace plus an "OverAll" entry in
   * services mode, and by namespace, separator and service name in status mode; getAndSetData
   * clears it before each fetch.
   */
  HashMap<String,Model> nodedataMap = new HashMap<String,Model>();
  /**
   * Per node: index 0 CPU allocatable, 1 memory limit, 2 memory capacity. An entry is added only
   * after all three fetches succeed and nothing here removes it, so limits are fetched once per
   * node name.
   */
  HashMap<String,double[]>  nodeLimitMap = new HashMap<String, double[]>();
  /**
   * Vector name to sequence ID; it outlives cycles so that printData can send the short "id|data"
   * form for known vectors and detect vectors that disappeared.
   */
  private ConcurrentHashMap<String,Integer> seqnVectorMap = new ConcurrentHashMap<String,Integer>(); 
  /**
   * Holds NODE_STATS, SERVICE_STATS or SERVICE_STATUS_STATS, compared case-insensitively;
   * parseOption defaults it to NODE_STATS, and getCompleteURLPath and getAndSetData need it set
   * before they run.
   */
  private String statsType; //this variable is used for type of stats desired(node or service)
  private String ServiceAccPath = "";
  private static String NODE_STATS = "nodeResources";
  private static String SERVICE_STATS = "services";
  private static final String SERVICE_STATUS_STATS ="servicestatus";
  
  /**
   * Scheme used when the URL is built from -I; -a replaces it with the given protocol plus "://".
   */
  private String urlPrefix = "https://"; // these are flags to check whether options are set and checked
  /**
   * Set when -A, -t and -f are seen; they live as fields because runOnce and printVector branch on
   * them, and parseOption rejects any two set together.
   */
  boolean AFlag = false;
  boolean tFlag = false;
  boolean fFlag = false;
  

  /**
   * Consecutive service-account token failures still allowed before the monitor closes; runOnce
   * resets it to 10 after each good token.
   */
  int checkRetryCounter = 10; //this counter is used to check maximum retries
  
  /**
   * Reusable holder filled by GCPTokenGenerator.getToken; runOnce reads the token back from it
   * after each call.
   */
  private TokenDto TokenDTOObj = new TokenDto();
  
  /**
   * First part of every vector name (after the optional prefix); -w replaces "default".
   */
  String clusterName = "default";
  /**
   * Token file modification time in milliseconds at the last successful read; it stays 0 until
   * setKubeToken succeeds.
   */
  double lastModifiedTime;
  private MonParameters monParam = null;
  private GenericRestConfiguration genericRestConfig = null;
  
  /**
   * Used when a Server drives the monitor: arguments and sample settings come from
   * s.monParameters, and the log file names must be set before configureLogsAndParam reads them.
   */
  public cm_kubernetes_node_stats_ex(Server s)
  {
    server = s;
    monParam = s.monParameters;
    debugLogfileName = "cm_kubernetes_node_stats_ex_debug";
    errorLogfileName = "cm_kubernetes_node_stats_ex_error";
    className = "cm_kubernetes_node_stats_ex";
    printLevel = "data";
    configureLogsAndParam(s.monParameters);
    setLogger(cmonLog);
  }
  
  /**
   * Used when a MonitorExecutor drives the monitor; server stays null, which is how startMonitor
   * and runOnce tell the two modes apart.
   */
  public cm_kubernetes_node_stats_ex(MonitorExecutor executor)
  {
    this.executor = executor;
    monParam = executor.getMonParameters();
    debugLogfileName = "cm_kubernetes_node_stats_ex_debug";
    errorLogfileName = "cm_kubernetes_node_stats_ex_error";
    className = "cm_kubernetes_node_stats_ex";
    printLevel = "data";
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }
  
  /**
   * Standalone form for main; with no MonParameters, monParam stays null, so printData never sends
   * SAMPLE_BEGIN/SAMPLE_END.
   */
  public cm_kubernetes_node_stats_ex()
  {
    debugLogfileName = "cm_kubernetes_node_stats_ex_debug";
    errorLogfileName = "cm_kubernetes_node_stats_ex_error";
    className = "cm_kubernetes_node_stats_ex";
    printLevel = "data";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }
  
  @Override
  public void startMonitor() {
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called");
      
      String strArgs = null;
      isFromMain = false;
      if (server != null) 
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        strArgs = server.monParameters.cmdArgs;
      } 
      else 
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        strArgs = executor.getMonParameters().cmdArgs;
      }
      // The single argument string is split into an array because Getopt needs argv-style input.
      String[] args = cmonUtils.convertStringTOStringArray(strArgs);
      parseOption(args);
  
      // Header mode sends the vector name list once and closes; any other print level, such as the
      // "data" set by the constructors, enters the polling loop.
      if (printLevel.equals("header"))
        printVector();
      else
       runOnce();
    }
    catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
 
  }
  
  @Override
  public boolean parseOption(String[] args) {
      // Fetched before the loop because the proxy and credential options write into this object,
      // and sendRequestToServer reads it later.
      genericRestConfig = getGenericRestConfiguration();
      cmonLog.debugLogAlways(className, "parseOption", "", "", "method called.");
      try 
	  {
	      boolean urlIntervalSet = false; // Check whether interval is set or not
	      boolean vectPrefixSet = false; // Check whether vector prefix is set or not
	      boolean hostIpSet = false; // Check whether Ip is set or not
	      boolean nodeUrlSet = false; // Check whether url is set or not
	      boolean proxyPwdSet = false; // Check whether proxy password is set or not
	      boolean userNameSet = false;
	      boolean passwordSet = false;
	      boolean proxyUserNameSet = false;
	      boolean proxyUrlSet = false;
	      boolean statsNameSet = false;
	      boolean connectionTimeoutSet = false;
	      boolean readTimeouteSet = false;
	      boolean protocolSet = false;
	      boolean cluster = false;
	      
	      // The array size must match the number of entries filled in below; each long name maps
	      // to the same character as its short form, so both reach the same case.
	      LongOpt[] longOptions = new LongOpt[18]; //currently only these options are there
	      longOptions[0] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
	      longOptions[1] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
	      longOptions[2] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'I');
	      longOptions[3] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
	      longOptions[4] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
	      longOptions[5] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
	      longOptions[6] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
	      longOptions[7] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
	      longOptions[8] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'P');
	      longOptions[9] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
	      longOptions[10] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
	      longOptions[11] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');
	      longOptions[12] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');
	      longOptions[13] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
	      longOptions[14] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
	      longOptions[15] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 't');
	      longOptions[16] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'w');
	      longOptions[17] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');

	      // With opterr off, Getopt prints no messages of its own; unknown options come back as
	      // '?' and are only logged.
	      Getopt getopt = new Getopt(className, args, "i:X:I:U:f:t:T:u:p:P:N:s:o:R:a:c:w:A:D", longOptions);
	      getopt.setOpterr(false);
	      int ch = -1;
	      while ((ch = getopt.getopt()) != -1) {
	        switch (ch) {
	        case 'i':
	          // The interval is later passed straight to Thread.sleep, so it is treated as
	          // milliseconds.
	          String strInterval = getAndCheckOptArg(urlIntervalSet, ch, getopt);
		          urlIntervalSet = true;
		          interval = cmonUtils.ValidateInterval(strInterval);
		          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + interval);
	          break;
	          
	        case 't':
	          KUBETOKEN = getAndCheckOptArg(tFlag, ch, getopt);
	          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token =******");
	          tFlag = true;
	          break;

	        case 'A':
	          ServiceAccPath = getAndCheckOptArg(AFlag,ch,getopt);
	          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting service account file path  = " + ServiceAccPath);
	          AFlag = true;
	          break;
	          
	        case 'f':
	          kubeTokenPath = getAndCheckOptArg(fFlag, ch, getopt);
	          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token file path=" + kubeTokenPath);
	          fFlag = true;
	          break;
	  
	        case 'X':
	          // "NOPREFIX" is turned into an empty prefix, which printData and printVector then
	          // leave out of vector names.
	          vectorPrefix = getAndCheckOptArg(vectPrefixSet, ch, getopt);
		          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
	          if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
	          {
	            vectorPrefix = "";
	          }
	          vectPrefixSet = true;
	          break;
	          
	        case 'I':
	          nodeIP = getAndCheckOptArg(hostIpSet, ch, getopt);
	          cmonLog.debugLogAlways(className, "parseOption", "", "", "Kubernetes nodeIP = " + nodeIP);
	          hostIpSet = true;
	          break;
	          
	        case 'U': 
	          nodeURL = getAndCheckOptArg(nodeUrlSet, ch, getopt);
	          cmonLog.debugLogAlways(className, "parseOption", "", "", "Kubernetes nodeURL = " + nodeURL);
	          nodeUrlSet = true;
	          break;
	  
	        case 's': 
	          statsType = getAndCheckOptArg(statsNameSet, ch, getopt);
	          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the stats type = "+ statsType);
	          statsNameSet = true;
	          break;
	          
	        case 'o':
	          // The value is in seconds: "-o 5" sets urlTimeout to 5000 ms; zero or a negative
	          // value keeps the inherited default. A non-numeric value throws and ends parsing
	          // through the outer catch.
	          int temp = Integer.parseInt(getAndCheckOptArg(connectionTimeoutSet, ch, getopt));

	          if (temp > 0)
	            urlTimeout = temp * 1000;
	          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlTimeout);
	          connectionTimeoutSet = true;
	          break;
	          
	        case 'R':
			  // Same seconds-to-milliseconds rule as -o, for the read timeout: "-R 30" gives
			  // 30000.
			  int temp1 = Integer.parseInt(getAndCheckOptArg(readTimeouteSet, ch, getopt));
			  
			  if(temp1 > 0)
			    urlReadTimeout = temp1 * 1000;
			  cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlReadTimeout);
			  readTimeouteSet = true;
			  break;      
	          
	        case 'N':
	          genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserNameSet, ch, getopt));
	          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Username = " + genericRestConfig.getProxyUser());
	          proxyUserNameSet = true;
	          break;
	          
	        case 'T':
	          genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPwdSet, ch, getopt));
	          cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Password = ******");
	          proxyPwdSet = true;
	          break;
	  
	        case 'P':
	          String url = getAndCheckOptArg(proxyUrlSet, ch, getopt);
	          String[] url1 = url.split(":");
	          if(url1.length<2){ 
	              Utils.logErrorMsg(className, outToClient, "ERR_E152","Invalid Proxy URL", executor, cmonLog);
	              usage("Invalid Proxy URL: "+url+".\r\n" +
	              		"Proxy Url should contain Proxy IP and Port as = IP:Port");
		      }
	          genericRestConfig.setProxyHost(url1[0]);
	          try{
	          genericRestConfig.setProxyPort(Integer.parseInt(url1[1]));
	          }catch(NumberFormatException ex){
	        	  Utils.logErrorMsg(className, outToClient, "ERR_E152","Invalid Poxy Port", executor, cmonLog);
	              usage("Invalid Poxy Port: "+url1[1]+"\r\n" +
	              		"Port should be numeric and value should be less then 65535.");
	          }
	          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url=" + url);
	          proxyUrlSet = true;
	          break;
	  
	        case 'u': 
		          genericRestConfig.setUserName(getAndCheckOptArg(userNameSet, ch, getopt));
		          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Username = " + genericRestConfig.getUserName());
		          userNameSet = true;
	          break;
	  
	        case 'p':
	        	genericRestConfig.setPassword(getAndCheckOptArg(passwordSet, ch, getopt));
	        	cmonLog.debugLog(className, "parseOption", "", "", "Setting the Password = ******");
	        	passwordSet = true;
	        	break;
	        	
	        case 'a':  //Protocol
	        	urlPrefix = getAndCheckOptArg(protocolSet, ch, getopt);
          		urlPrefix = urlPrefix+"://";  
	        	cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL prefix = " + urlPrefix);
	            protocolSet = true;
	            break;
	            
			case 'w': 
	  			clusterName = getAndCheckOptArg(cluster, ch, getopt);
	  			  cmonLog.debugLogAlways(className, "parseOption", "", "", "cluster name is  = " + clusterName);
	  			cluster = true;
	  	 		break;

	        case 'D':
	          cmonConfig.addConfigParam("debugFlag", "on");
	          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
	          break;
	          
	        case '?':
		          cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " +((char) getopt.getOptopt()));
		          break;
	        }
	      }

	      // Any two of -f, -t and -A together are rejected, because each sets the token in its own
	      // way.
	      if ((fFlag && tFlag)|| (fFlag && AFlag) || (tFlag && AFlag)) { 
	    	  Utils.logErrorMsg(className, outToClient, "ERR_E104","Applicable only for one kubetoken", executor, cmonLog);
	    	  usage("Applicable only for one kubetoken");
	      }
	      
	      // Without -I or -U there is nothing to build a request URL from.
	      if(!hostIpSet && !nodeUrlSet){
	        Utils.logErrorMsg(className, outToClient, "ERR_E289"," Option either [-I <I>] or [-U <url>] is mandatory monitor parameters.", executor, cmonLog);
		    usage(" Option either [-I <I>] or [-U <url>] is mandatory monitor parameters.");
	      }
	      
	      // A missing stats type falls back to node stats and is logged as a Critical event, not
	      // treated as an error.
	      if(!statsNameSet){
	    	  cmonLog.debugLogAlways(className, "parseOption", "", "", "Stats type is not given, taking as = "+NODE_STATS );
	    	  
	    	  //Logs event in file
	    	  String message = "Stats type is not given, taking as = "+NODE_STATS ;
              logEvent("Critical",message);
	    	  
	    	  statsType = NODE_STATS;
	      }
	      
	      // Checked after the default so that any value given by the user must be one of the three
	      // names, ignoring case.
	      if(!statsType.equalsIgnoreCase(NODE_STATS) && !statsType.equalsIgnoreCase(SERVICE_STATS) && !statsType.equalsIgnoreCase(SERVICE_STATUS_STATS) )
	        usage("Invalid stats type is given, it should be " + NODE_STATS + "/" + SERVICE_STATS + "/" + SERVICE_STATUS_STATS  + "." );
	     
	      return true;
	    } catch (Exception e)
	    {
	      Utils.logErrorMsg(className, outToClient, "ERR_E270",e.getMessage(), executor, cmonLog);
	      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception=", e);
	      closeMonitor();
	      return false;
	    }
	  }

  @Override
  //this method keeps fetching and printing the data until the monitor is closed
  public void runOnce() 
  {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    
    String message;
    try {
      // With -t, KUBETOKEN is already set; with -A the loop creates it; only the file source needs
      // this first read.
      if (KUBETOKEN == null && !AFlag) 
      {
        if (setKubeToken() == false) 
        {
        	Utils.logErrorMsg(className, outToClient, "ERR_E132","Error occur in getting token", executor, cmonLog);
	        cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + kubeTokenPath);
	        
	        //Logs event in file
            message = "Error in getting Token from file = " + kubeTokenPath;
            logEvent("Critical",message);
             
	        closeMonitor();
        }
      }
      
      while (true)
      {
        /*
         * it use at the time of bearer token generation : START
         * */
        if(AFlag) 
        {
          try
          {
            cmonLog.debugLog(className, "runOnce", "", "", "Generating Access Token For = " + ServiceAccPath);
            GCPTokenGenerator.getToken(ServiceAccPath, false, TokenDTOObj);
          } 
          catch(Exception e)
          {
            cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in generating Token ", e);
            // A failed generation clears the token so that the check below handles exceptions and
            // empty results the same way.
            TokenDTOObj.setGcpToken(null);
          }
          //If this particular run has returned null token we need to handle this and retry
          if( TokenDTOObj.getGcpToken() == null  || TokenDTOObj.getGcpToken().equalsIgnoreCase("") )
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + ServiceAccPath);
            
            //Logs event in file
            message = "Error in getting Token from file = " + ServiceAccPath + ", again will retry to generate access token after " + interval + "ms...";
            logEvent("Critical",message);
            Thread.sleep(interval);

            if(checkRetryCounter > 0)
            { 
              Utils.logErrorMsg(className, outToClient, "ERR_E293","Monitor is retrying for fetching token", executor, cmonLog);
              checkRetryCounter --;
              continue;
            }
            Utils.logErrorMsg(className, outToClient, "ERR_E132","Error in getting token", executor, cmonLog); 
            closeMonitor();
          }
          checkRetryCounter = 10;
          KUBETOKEN = TokenDTOObj.getGcpToken();
          cmonLog.debugLog(className, "runOnce", "", "", "Generating Access Token For = " + ServiceAccPath);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Token generated from SA Json file = ******");
        }
        else  //Token is present in token file
        { 
         // File mode only (-t leaves the token fixed): the file is re-read when its modification
         // time is newer than the time of the last read.
         if(kubeTokenPath != null && !tFlag)
         {
           File f = new File(kubeTokenPath);
           /*
            * If token file has been modified
            * */
          if(f.exists() && ((lastModifiedTime != -1) && (lastModifiedTime < f.lastModified()))) 
          {  
            //Logs event in file
            cmonLog.debugLogAlways(className, "runOnce", "", "", "File lasModifiedTime is " + lastModifiedTime + "   file modified time is " + f.lastModified());
            message = "Token File has been modified ";
            logEvent("Info", message);
            setKubeToken();
            }
          }
        }
        /*
         *   it use at the time of bearer token generation : END
         * */   
        
        //Check the given test over or not 
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) 
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E296","Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();
        }  

        // getAndSetData rebuilds nodedataMap from one request (plus per-node requests in node
        // mode); printData then turns that map into output lines.
        boolean status = getAndSetData(); //function which get data from heaster
        if(status)
        {
          if(!printData()) // function which print data received from heaster
          { 
            cmonLog.debugLog(className, "runOnce", "", "", "caught error in print metrics, so closing monitor");
            closeMonitor();
            return;
          }
        }else
        {
          cmonLog.debugLog(className, "runOnce", "", "", "caught error in getting node metrics from heaster url, so closing monitor");
          //Logs event in file
          message = "Error in getting node metrics from heaster url, so closing monitor";
          logEvent("Critical",message);
          closeMonitor();
        }

        // A Server run keeps going only while the heartbeat read succeeds; an executor run stops
        // once isMonitorOver reports true.
        if(server != null) //if by testrun
        {
          int  value = server.readHearBeatMessageFromNS();
          if(value==Server.CONNECTION_CLOSED)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E294","unable to read heartbeat from ns, so closing monitor", executor, cmonLog);
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            return;
          }
        }else if(executor!=null && executor.isMonitorOver()) //if by setmon
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E294","unable to read heartbeat from ns, so closing monitor", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
          closeMonitor();
          return;
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        // The wait comes after the work, so the real period is interval plus the time spent
        // fetching and printing.
        Thread.sleep(interval);
      }
    } catch (Exception e)
    {
      //Logs event in file
    	Utils.logErrorMsg(className, outToClient, "ERR_E277",e.getMessage(), executor, cmonLog);
    		cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
            message = "Not able to get data, please check the given url.";
            logEvent("Critical",message);
      closeMonitor();
    }
  }
  
  @Override
  public void usage(String mesg)
  {
    String message = "Error:" + mesg;
    logEvent("Critical",message);
    closeMonitor();
  }
  
  /**
   * Standalone entry: output goes to standard output through a DataOutputStream, and parseOption
   * must run first because both branches depend on the parsed settings.
   */
  public static void main(String args[]) {
    cm_kubernetes_node_stats_ex nodeStatsMonitor = new cm_kubernetes_node_stats_ex();
    nodeStatsMonitor.outToClient = new DataOutputStream(System.out);
    nodeStatsMonitor.isFromMain = true;
    nodeStatsMonitor.parseOption(args);
    if (nodeStatsMonitor.printLevel.equalsIgnoreCase("header"))
      nodeStatsMonitor.printVector();
    else
      nodeStatsMonitor.runOnce();
  }
  
  /**
   * Clears nodedataMap, sends one request to the URL from getCompleteURLPath and hands the body to
   * the parser for statsType: a JSON array of node names for node stats, a JSON object with
   * "items" for the two service modes. Returns false when the parser fails, the stats type is
   * unknown or an exception is thrown.
   */
  private boolean getAndSetData() {
    cmonLog.debugLog(className, "getAndSetData", "", "", "method called");
    JSONArray nodeArray;
    String response = null;
    String completeURL = getCompleteURLPath();
    try {
      // Clearing first means entries from the last cycle do not carry over; printData relies on
      // their absence to emit DELETE_VECTOR.
      nodedataMap.clear();
      response = sendRequestToServer(completeURL);
      // sendRequestToServer returns "" for every failure and for any status other than 200, so an
      // empty body is treated as a failed fetch.
      if("".equals(response)){
        Utils.logErrorMsg(className, outToClient, "ERR_E303","response return is blank form url", executor, cmonLog);
        cmonLog.errorLog(className, "getAndSetData", "", "", "response return is blank form url = " + nodeURL + " hence closing monitor");
        closeMonitor();
      }
      if(statsType.equalsIgnoreCase(NODE_STATS))
      {
        // A null from getJSONArray is treated as a body that is not a JSON array.
        nodeArray = getJSONArray(response);
        if (nodeArray == null) 
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E303","Response is not in JSON format = .", executor, cmonLog);
          cmonLog.errorLog(className, "getAndSetData", "", "", "Response is not in JSON format = ." + nodeArray + " from Url = " + nodeURL);
          closeMonitor();
        }
        if (!getAndParseMetrics(nodeArray)) //this parses the fetched response
        {
          cmonLog.errorLog(className, "getAndSetData", "", "", "Error in getting node metrics URLS, Base Node URL " + completeURL);
          return false;
        }
      }
      else if(statsType.equalsIgnoreCase(SERVICE_STATS))
      {
        // Both service modes read the same services list; only the parser that follows differs.
        JSONObject serviceObj = getJSONObject(response);
        if (serviceObj == null) 
        {
          cmonLog.errorLog(className, "getAndSetData", "", "", "Response is not in JSON format = ." + serviceObj + " from Url = " + nodeURL);
          closeMonitor(); 
        }
        if(!getAndParseServicesMetrics(serviceObj)) //this method parse the response
        {
          cmonLog.errorLog(className, "v", "", "", "Error in getting service metrics URLS, Base request URL " + completeURL);
          return false;
        }
      }
      else if(statsType.equalsIgnoreCase(SERVICE_STATUS_STATS))
      {
        JSONObject serviceObj = getJSONObject(response);
        if (serviceObj == null) 
        {
          cmonLog.errorLog(className, "getAndSetData", "", "", "Response is not in JSON format = ." + serviceObj + " from Url = " + nodeURL);
          closeMonitor(); 
        }
        if(!getAndParseServicesStatus(serviceObj)) //this method parse the response
        {
          cmonLog.errorLog(className, "v", "", "", "Error in getting service metrics URLS, Base request URL " + completeURL);
          return false;
        }
      }
      else {
        cmonLog.errorLog(className, "getAndSetData", "", "", "Invalid stats type = "+ statsType);
        return false;
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E304",e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in getting metrics from URL = " + completeURL, e);
      return false;
    }
    return true;
  }
  
  //this method is for parsing the serviceStatus response and set values in the model 
  private boolean getAndParseServicesStatus(JSONObject serviceObj) {
    
    cmonLog.debugLog(className, "getAndParseServicesStatus", "", "", "");
    try {
      JSONArray serviceArray = (JSONArray)serviceObj.get("items");
      KubernetesNameSpaceServiceModel model = null;
      for(Iterator<JSONObject> it = serviceArray.iterator(); it.hasNext();)
      {
        JSONObject item = it.next();
        JSONObject metaData = (JSONObject)item.get("metadata");
        String nameSpaceName = (String)metaData.get("namespace");
        String serviceName = (String)metaData.get("name");
       
        JSONObject specObject = (JSONObject)item.get("spec");
        
        // Default overwritten by the IsLive value when one is found; services without that key are
        // skipped before the default matters.
        String serviceStatus = "true";
                
        if(specObject.containsKey("selector")){
        
        JSONObject selectorObject = (JSONObject)specObject.get("selector"); // it will contain inActiveService and activeService
        Set serviceKeySet = selectorObject.keySet();
        boolean isSeviceInfoPresent = false;
        // The key match ignores case, so "isLive" and "ISLIVE" also count; if several spellings
        // exist, the last one seen wins.
        for(String key: (Set<String>) serviceKeySet)
        {
          if(key.equalsIgnoreCase("IsLive")){
            isSeviceInfoPresent = true;
            serviceStatus = (String)selectorObject.get(key);
          }   
        }   
        
        if(!isSeviceInfoPresent){ // this service does not have status information
          cmonLog.debugLogAlways(className, "getAndParseServicesMetrics", "", "", "Namespace = " + nameSpaceName + ", Service = " + serviceName +" does not have 'isLive' status so ignoring it.");
          continue;
        }
        
        model = new KubernetesNameSpaceServiceModel(statsType);
        model.serviceName = serviceName; //serviceName
        model.nameSpace = nameSpaceName; 
         
        if(serviceStatus.equalsIgnoreCase("TRUE")){
          model.serviceStatus = 1;
         }
          nodedataMap.put(nameSpaceName+strVectorSeparator+serviceName, model);
        }else{
          cmonLog.debugLogAlways(className, "getAndParseServicesMetrics", "", "", "Namespace = " + nameSpaceName + ", Service = " + serviceName +" does not have 'selector' so ignoring it.");
          continue;
        } 
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E305",e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAndParseServicesMetrics", "", "", "caught exception in parsing services", e);
      return false;
    }
    return true;
  }

  /**
   * Sends one line per nodedataMap entry under the name [prefix, separator] cluster, separator,
   * key. A new name gets the next ID and the form "id:name|data"; a known one sends "id|data". For
   * example, with cluster "default", no prefix and a first node "node-a", the first cycle sends
   * "0:default<sep>node-a|<values>" and later cycles "0|<values>". Names kept from earlier cycles
   * but absent now go out in one DELETE_VECTOR line and are removed. Multi-sample runs are wrapped
   * in SAMPLE_BEGIN and SAMPLE_END.
   */
  private boolean printData() {
    try
    {
      // Used only as a set of the names seen this cycle; the values are never read.
      HashMap<String, String> vectTimeStamp = new HashMap<String, String>(); //this map use to remove unwanted vectors
      String seqText = "";
      String vector = null;
      String keyData = null;
      String sendBuff = null;
      Set<String> keySet = null;
      if(monParam != null && monParam.getNumSamples() > 1)
      {
        sendBuff = "SAMPLE_BEGIN\n"; //required by monitor framework at the time of multiple samples
        sendData(sendBuff);
      }
      // An empty map is logged as Critical, but the delete step below still runs, so every vector
      // still held in seqnVectorMap is reported as deleted.
      if(nodedataMap.size() > 0)
      {
        for (String nodeName : nodedataMap.keySet()){
          keyData = nodeName;
          String k = clusterName + strVectorSeparator + keyData;
          if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            k = vectorPrefix + strVectorSeparator + k;
          if(vectTimeStamp.get(k) == null)
            vectTimeStamp.put(k, ""); 
          // The ID lookup uses the full name including prefix and cluster, so changing -X or -w
          // gives every vector a new ID.
          if ( seqnVectorMap.get(k) == null)
          {
            seqnVectorMap.put(k, vecSeqID++);
            vector = seqnVectorMap.get(k) + ":" + k + "|";
            sendBuff = vector + nodedataMap.get(nodeName).printResult() + "\n";
          }
          else
          {
            seqText = seqnVectorMap.get(k) + "|";
            sendBuff = seqText + nodedataMap.get(nodeName).printResult()+ "\n";
          }
          cmonLog.debugLog(className, "printData", "", "", "Sending sample data to NS/NDE = " + sendBuff);
          sendData(sendBuff);
        }
      }else {
        //Logs event in file
        cmonLog.errorLog(className, "printData", "", "", "Metrics are not found for nodes "+getCompleteURLPath());
        String message = "Metrics are not found for nodes"+getCompleteURLPath();
        logEvent("Critical",message);
      }  
      // Any name in seqnVectorMap that was not recorded in vectTimeStamp this cycle is added to a
      // space-separated "id:name" list and removed, so a node that comes back later gets a new ID.
      keySet = Utils.getKeySet(seqnVectorMap);
      StringBuffer resultBuf = new StringBuffer();  
      for (String strV : keySet)
      {
        if (vectTimeStamp.get(strV) == null)
        {
          resultBuf.append(seqnVectorMap.get(strV)).append(":").append(strV).append(" ");
          seqnVectorMap.remove(strV);
        }
      }
      if(!resultBuf.toString().equals("")){
        String deleteVector = "DELETE_VECTOR|" + resultBuf.toString(); 
        cmonLog.debugLogAlways(className, "printData", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteVector);
        sendBuff = deleteVector + "\n"; 
        sendData(sendBuff);
      }
      if(monParam != null && monParam.getNumSamples() > 1)
      {
        sendBuff = "SAMPLE_END\n"; //required by monitor framework at the time of multiple samples
        sendData(sendBuff);
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284",e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in print metrics", e);
      closeMonitor();
      return false;
    }
    return true;
  }
  

  /**
   * Reads the token file one byte at a time while available() reports more, drops each '\n',
   * stores the result in KUBETOKEN and records the file's modification time. For example, a file
   * holding "abc\n" gives "abc"; a '\r' is kept. Returns false when the file is missing or reading
   * fails, leaving KUBETOKEN unchanged.
   */
  private boolean setKubeToken()
  {
    cmonLog.debugLog(className, "setKubeToken", "", "", "method called.");
    
    StringBuffer content = null;
    try
    {
      File file = new File(kubeTokenPath);
      if (!file.exists())
        return false;
      content = new StringBuffer();
      InputStream in = new FileInputStream(file);
      char ch;
      int size;
         
      try
      {
        while ((size = in.available()) > 0)
        {
          // Each byte is cast straight to a char, so the token is treated as single-byte text.
          ch = (char)in.read();
          if(ch == '\n')
          { 
        	  cmonLog.debugLogAlways(className, "setKubeToken", "", "", "New line found in token, hence skipping this line.");
        	  continue;
          }
          content.append(ch);
        }
        // Recorded only after a full read, so runOnce's modification check compares against the
        // content actually loaded.
        lastModifiedTime = file.lastModified();
      } catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in read file ", e);
        return false;
      }finally {
        // The stream is closed on both the success and failure paths; the inner catch returns
        // false before KUBETOKEN is replaced.
        in.close();
      }
      KUBETOKEN = content.toString();
      cmonLog.debugLogAlways(className, "setKubeToken", "", "", "Token readed=******");
    } catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in getting kube token ", e);
      return false;
    }
    return true;
  }
  
  
  /**
   * One-shot header mode: obtains a token the same way runOnce does (without retries), runs a
   * single getAndSetData and sends every vector name as "id:name " on one line, or a "Warning: No
   * vectors." line when nothing was found. closeMonitor is called at the end in every case.
   */
  private void printVector() // this method is for printing on printVector
  {
    cmonLog.debugLog(className, "printVector", "", "", "method called.");
    try {

      if (AFlag)
      {
        // No retry here: a generation failure throws into the catch below, which logs it.
        GCPTokenGenerator.getToken(ServiceAccPath, false, TokenDTOObj);
        KUBETOKEN = TokenDTOObj.getGcpToken();
      }
      if (KUBETOKEN == null && !AFlag) 
      {
        if(!setKubeToken()) 
        {
          //Logs event in file
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + kubeTokenPath);
          String message = "Error in getting Token from file = " + kubeTokenPath;
          logEvent("Critical",message);
          closeMonitor();
        }
      }
      if (KUBETOKEN == null)
      {
        //Logs event in file
        cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + kubeTokenPath);
        String message = "Error in getting Token from file = " + kubeTokenPath;
        logEvent("Critical",message);
        closeMonitor();
      }
      // IDs are assigned with the same naming and counter as printData, so a later printData run
      // in this instance would reuse them.
      if(getAndSetData() && nodedataMap.size() > 0)
      {
          Set<String> setKey = nodedataMap.keySet();
          String vector = null;
          StringBuffer buf = new StringBuffer();
          for (String nodeName : setKey){
            vector = clusterName + strVectorSeparator + nodeName;
            if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vector = vectorPrefix + strVectorSeparator + vector;
            if (seqnVectorMap.get(vector) == null)
            {
              seqnVectorMap.put(vector, vecSeqID++);
            }
            buf.append(seqnVectorMap.get(vector)).append(":").append(vector).append(" ");
          }
          sendData(buf.toString() + "\n");
      }
      else {
          sendData("Warning: No vectors.\n");
          cmonLog.debugLogAlways(className, "printVector", "", "", "Sending warning as no  vectors");
          
          //Logs event in file
          String msg = "Metrics are not found for nodes" + getCompleteURLPath() +", Sending warning as no  vectors.";
          logEvent("Critical",msg);
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E298",e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printVector", "", "", "Exception in print vector = ", e);
    }
    closeMonitor();
  }
  
  @Override
  public String sendRequestToServer(String reqUrl){
    
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = " + reqUrl);
    
    int response = 0;
    HttpURLConnection conn = null;
    String data = "";
   
    try {
      URL url = null; 
      URLConnection connection = null;
      
      long t0 = System.currentTimeMillis();
      url = new URL(reqUrl); 
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + url.toString());
      
      // Called before each connection is opened, so whatever SSL setup it performs is in place for
      // this request.
      doSslHandshake();
      if (genericRestConfig.getProxyHost() != null && !genericRestConfig.getProxyHost().equals(""))
      {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + genericRestConfig.getProxyHost() + ", Proxy Port is = " + genericRestConfig.getProxyPort() + ", Proxy Username = " + genericRestConfig.getProxyUser() + ", Proxy Password is = ******");
     
        // Authenticator.setDefault replaces the JVM-wide default authenticator; this one only
        // answers proxy challenges and returns null for others.
        Authenticator.setDefault
        (
                new Authenticator() 
                {
                    @Override
                    public PasswordAuthentication getPasswordAuthentication() 
                    {
                        if (getRequestorType() != RequestorType.PROXY) return null;
                        return new PasswordAuthentication(genericRestConfig.getProxyUser(), genericRestConfig.getProxyPassword().toCharArray());
                    }
                }
        );
        // The proxy address and port come from -P; the connection is kept in both variables
        // because the code below works on the general URLConnection type.
        conn = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(genericRestConfig.getProxyHost(), genericRestConfig.getProxyPort())));
        connection = conn;
      }
      else
      {
        connection = url.openConnection();
      }
      //Code for basic authentication
      if(genericRestConfig.getUserName() != null && !genericRestConfig.getUserName().equals("")){
	      // The header value is Base64 of "user:password"; for user "u" and password "p" it is
	      // "dTpw".
	      byte[] encodedPassword = Base64.encodeBytesToBytes( ( genericRestConfig.getUserName() + ":" + genericRestConfig.getPassword() ).getBytes());
	      String addEncoding = new String(encodedPassword);
	      connection.setRequestProperty( "Authorization", "Basic " + addEncoding );
      }
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + url.toString());
      // setRequestProperty replaces an existing value for the same header, so when a token is held
      // the Bearer value takes the place of any Basic value set above.
      if (KUBETOKEN != null) 
      {         
        String bearerToken = "Bearer " + KUBETOKEN;
        connection.setRequestProperty("Authorization", bearerToken);
      }
      connection.setDoInput(true);
      connection.setUseCaches(false);

      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + reqUrl);
                  
      // Only HTTP(S) connections are handled; any other URL type returns "" as a failed fetch.
      if(connection instanceof HttpURLConnection)
      {  
        HttpURLConnection httpConnection = (HttpURLConnection)(connection);
        // Redirects are not followed, so a 3xx reply reaches the status check as a non-200 code
        // and yields "".
        httpConnection.setInstanceFollowRedirects(false);
        
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());

        // The timeouts are set before getHeaderField, because that call is what connects and sends
        // the request; set afterwards they would not apply to it.
        httpConnection.setConnectTimeout(urlTimeout); //sets connection timeout
        httpConnection.setReadTimeout(urlReadTimeout);
        String hdr =  httpConnection.getHeaderField("Set-Cookie");

        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + hdr);
        
        hdr =  httpConnection.getHeaderField("Backend-Location");

        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + hdr);        
        
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL TimeOut is - " + this.urlTimeout);
        
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL urlReadTimeout is - " + this.urlReadTimeout);
      }
      else
      {
        return "";
      }
     
      response = ((HttpURLConnection)connection).getResponseCode();
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + response);
      /*
       *  Updating URL fetch time
       * */
      long URLResp_time = System.currentTimeMillis() - t0;
      
      minUrlRespVal = Math.min(minUrlRespVal, URLResp_time); //Getting minimum URL fetch time
      
      urlRespcount++;
      urlRespSumTime += URLResp_time;  
      if(URLResp_time > maxUrlRespVal)
      {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Max time of getting response increased from " + maxUrlRespVal + ", to " + URLResp_time + ", average time =" + urlRespSumTime/urlRespcount + ", min time =" + minUrlRespVal);
        maxUrlRespVal = URLResp_time; 
      }
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "max time to getting URL response =" + maxUrlRespVal + ", average time =" + urlRespSumTime/urlRespcount + ", min time =" + minUrlRespVal);

      // Only 200 is accepted; codes such as 204 or 401 are logged as a Critical event and return
      // "".
      if(response != 200){
        cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = "+response); 
        String message = "bad Response code :" + response +" from URL:"+ reqUrl;
        logEvent("Critical",message);
        return "";
        }
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = "+ response);
        InputStream is = connection.getInputStream();
        try
        {
        // The body is read in 1024-byte chunks, and each chunk is turned into text separately with
        // the platform default charset.
        byte[] b = new byte[1024];
        int size, i=0;

        // Readthe response in the buffer and append in a StringBuffer.
        StringBuffer resp = new StringBuffer("");
        while((size = is.read(b)) != -1) 
        {
          resp.append(new String(b,0,size));
        }
        data = resp.toString();
        }
        finally
        {
          is.close();
        }
	cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content is = " + data);
	
	} catch(MalformedURLException e){
	  Utils.logErrorMsg(className, outToClient, "ERR_E290",e.getMessage(), executor, cmonLog);
	  cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + e);
	  cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", e);
	  String message = "MalformedURLException :" + reqUrl;
	  logEvent("Critical",message);
	  return "";
	}
	 catch(IOException e){
		 Utils.logErrorMsg(className, outToClient, "ERR_E300",e.getMessage(), executor, cmonLog);
		 cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
	      return "";
	  }
	catch(Exception e){
	  Utils.logErrorMsg(className, outToClient, "ERR_E301",e.getMessage(), executor, cmonLog);
	  cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :"+response);
	  cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
	  String message = "Unable to establish connection to the url :" + reqUrl;
	  logEvent("Critical",message);
	  return "";
	}
	return data;
  }
  /*
   * this method is used when the stats type is services
   * */
  private boolean getAndParseServicesMetrics(JSONObject serviceObj) {
    cmonLog.debugLog(className, "getAndParseServicesMetrics", "", "", "method called. JSON object = "+serviceObj);
    try {
      JSONArray serviceArray = (JSONArray)serviceObj.get("items");
      KubernetesNameSpaceServiceModel model = null;
      KubernetesNameSpaceServiceModel overAllModel = new KubernetesNameSpaceServiceModel(statsType);
      for(Iterator<JSONObject> it = serviceArray.iterator(); it.hasNext();)
      {
        JSONObject item = it.next();
        JSONObject metaData = (JSONObject)item.get("metadata");
        String nameSpaceName = (String)metaData.get("namespace");
        String serviceName = (String)metaData.get("name");
        
       
        JSONObject specObject = (JSONObject)item.get("spec");
        
        String serviceStatus = "true";
        
        if(specObject.containsKey("selector")){
        
        JSONObject selectorObject = (JSONObject)specObject.get("selector"); // it will contain inActiveService and activeService
        Set serviceKeySet = selectorObject.keySet();
        boolean isSeviceInfoPresent = false;
        for(String key: (Set<String>) serviceKeySet)
        {
          if(key.equalsIgnoreCase("IsLive")){
            isSeviceInfoPresent = true;
            serviceStatus = (String)selectorObject.get(key);
          }   
        }   
        
        if(!isSeviceInfoPresent){ // this service does not have status information
          cmonLog.debugLogAlways(className, "getAndParseServicesMetrics", "", "", "Namespace = " + nameSpaceName + ", Service = " + serviceName +" does not have 'isLive' status so ignoring it.");
          continue;
        }
        
        if(serviceStatus.equalsIgnoreCase("TRUE")){
          overAllModel.activeService++; 
         }
        else{
          overAllModel.inActiveService++;
        }
         // Keyed by namespace alone, so all counted services of one namespace add to one model;
         // its serviceName ends up as the last service counted.
         model = (KubernetesNameSpaceServiceModel) nodedataMap.get(nameSpaceName);
         if(model != null){ // already have model
          if(serviceStatus.equalsIgnoreCase("TRUE")){
            model.activeService++; 
           }
          else{
            model.inActiveService++;
          }
           model.serviceName = serviceName; //serviceName
           model.nameSpace = nameSpaceName; 
         }
         else{ // creating new entry
         
         model = new KubernetesNameSpaceServiceModel(statsType);
         if(serviceStatus.equalsIgnoreCase("TRUE")){
          model.activeService = 1; 
         }
         else{
           model.inActiveService = 1;
         }
        
        model.serviceName = serviceName; //serviceName
        model.nameSpace = nameSpaceName; 
        nodedataMap.put(nameSpaceName, model);
         }
        }else{
          cmonLog.debugLogAlways(className, "getAndParseServicesMetrics", "", "", "Namespace = " + nameSpaceName + ", Service = " + serviceName +" does not have 'selector' so ignoring it.");
          continue;
        }
      }    
      // Added after the loop, so "OverAll" is in the map even when no service qualified, and it
      // would replace a namespace named exactly "OverAll".
      nodedataMap.put("OverAll", overAllModel);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndParseServicesMetrics", "", "", "caught exception in parsing services", e);
      return false;
      }
    
    
    return true;
  }

  /**
   * Each element of the array is a node name, and every metric URL is nodeURL plus that name plus
   * a metric path. On a node's first successful visit the CPU allocatable, memory limit and memory
   * capacity are fetched and cached in nodeLimitMap; every call then fetches CPU usage rate and
   * memory working set. A failed fetch skips that node for this cycle only, and because limits are
   * cached only after all three succeed, they are fetched again next time. Returns false only when
   * an exception escapes the loop.
   */
  private boolean getAndParseMetrics(JSONArray nodeArray) {
    cmonLog.debugLog(className, "getAndParseMetrics", "", "", "method called.");
    try {
      KubernetesNodeModel model = null;

      for (Iterator<String> it = nodeArray.iterator(); it.hasNext();) 
      {
        String nodeName = it.next();
        String nodeCPUURL = nodeURL + nodeName + "/metrics/cpu/usage_rate";
        String nodeMemUrl = nodeURL + nodeName + "/metrics/memory/working_set";
        //CPU Limit and Memory Limit are fetched only at start up;
        double[] nodeLimit = new double[3];
        if(nodeLimitMap.get(nodeName) == null) 
        {
         
          String memCapacityUrl = nodeURL + nodeName + "/metrics/memory/node_capacity";
          String limitUrl =  nodeURL + nodeName + "/metrics/memory/limit";
          String cpuLimitUrl = nodeURL + nodeName + "/metrics/cpu/node_allocatable";
          
          cmonLog.debugLog(className, "getAndParseMetrics", "", "", "Node Name = " + nodeName + ", Request URL = " + cpuLimitUrl);
          
          JSONObject response = getResponse(cpuLimitUrl);
          if(response == null){
            cmonLog.errorLog(className, "getAndParseMetrics", "", "", "Response is not in JSON format for node name = " + nodeName +", Request URL  "+ cpuLimitUrl);
            continue;
          }
          nodeLimit[0] = parseValues(response, nodeName, "cpu allocatable");
         
          response = getResponse(limitUrl);
          if(response == null){
            cmonLog.errorLog(className, "getAndParseMetrics", "", "", "Response is not in JSON format for node name = " + nodeName +" = "+ limitUrl);
            continue;
          }
          nodeLimit[1] =  parseValues(response, nodeName, "memory limit");
         
          response = getResponse(memCapacityUrl);
          if(response == null){
            cmonLog.errorLog(className, "getAndParseMetrics", "", "", "Response is not in JSON format for node name = " + nodeName +" = "+ memCapacityUrl);
            continue;
          }
          nodeLimit[2] = parseValues(response, nodeName, "memory capacity");
          
          cmonLog.debugLog(className, "getAndParseMetrics", "", "", "Node Name = " + nodeName + ", CPU limit = " + nodeLimit[0] +", Memory Limit = " + nodeLimit[1] + ", Memory Capacity = " + nodeLimit[2]);
          nodeLimitMap.put(nodeName, nodeLimit);
        } // if nodeLimitDetails empty
        else{
          nodeLimit = nodeLimitMap.get(nodeName);
        }
        // A new model is built for every node in every cycle; only the limits are carried over
        // through nodeLimitMap.
        model = new KubernetesNodeModel();
        model.setCpuLimit(nodeLimit[0]);
        model.setMemeoryCapacity(nodeLimit[2]);
        model.setMemoryLimit(nodeLimit[1]);
        JSONObject response  = getResponse(nodeCPUURL);
        if(response == null){
          cmonLog.errorLog(className, "setMetricDetails", "", "", "Response is not in JSON format for node url = " + nodeCPUURL);
          continue;
        }
        model.setCpuUsage(parseValues(response, nodeName, "cpu usage"));
       
        response  = getResponse(nodeMemUrl);
        if(response == null){
          cmonLog.errorLog(className, "setMetricDetails", "", "", "Response is not in JSON format for node url = " + nodeMemUrl);
          continue;
        }
        model.setMemoryUsage(parseValues(response, nodeName, "memory usage"));
       
        cmonLog.debugLog(className, "setMetricDetails", "", "", "Node = " + nodeName + ", Model = " + model);
        nodedataMap.put(nodeName, model);
      }   
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getLimitInfo", "", "", "", e);
      return false;
    }
    return true;
  }
  
  /**
   * Sends the request and parses the body as a JSON object; callers treat a null result as a
   * failed or non-JSON response.
   */
  public JSONObject getResponse(String reqURL) {
    cmonLog.debugLog(className, "getResponse", "", "", "method called for url = " + reqURL);
    String resp = sendRequestToServer(reqURL);
    JSONObject jsonObj = null;
          
    if (resp == null) {
      cmonLog.errorLog(className, "getResponse", "", "", "usage details for url = " + reqURL + " not found hence ignronig.");
      return null;
    } else {
      jsonObj = getJSONObject(resp);
    }
    return jsonObj;
  }
  
  /**
   * Reads the "metrics" array and takes the value chosen by getAverageValueFromSamples; any
   * exception, such as a missing "metrics" key, yields 0.0, and the message argument is used only
   * in logs.
   */
  private double parseValues(JSONObject response, String nodeName, String message) {
    cmonLog.debugLog(className, "parseValues", "", "", "method called. Response for node name["+nodeName+"] is ="+response + ", type = "+ message);
    double value = 0;
    try {
      JSONArray matricArray = (JSONArray)response.get("metrics");
        value = getAverageValueFromSamples(matricArray);
        cmonLog.debugLog(className, "parseValues", "", "", "Node Name = " + nodeName + ", " + message +" = " + value);
      }catch(Exception e) {
        cmonLog.stackTraceLog(className, "parseCpuLimit", "", "", "Exception in parsing cpu limit response =", e);
        return 0.0;
    }
    return value;
  }
  //pick value -> metrics[metrics.length -1]
  private double getAverageValueFromSamples(JSONArray matricArray) {
    cmonLog.debugLog(className, "getAverageValueFromSamples", "", "", "method called. Json Resource ="+matricArray);
    double value = 0;
    JSONObject jsonObj = null;
      
      if(matricArray.size() > 0) {
        jsonObj = (JSONObject) matricArray.get(matricArray.size() - 1);
    }
    cmonLog.debugLog(className, "getAverageValueFromSamples", "", "", "last json Json object ");

    Object curObject = null;
    try {
      curObject = jsonObj.get("value");
      value =  (Double.parseDouble(String.valueOf(curObject)));
      cmonLog.debugLog(className, "getAverageValueFromSamples", "", "", ", Value = " + value);
    }
    catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAverageValueFromSamples", "", "", "caught exception in parsing value = " + curObject, e);
    }
    return value;
  }  
  
  private String getCompleteURLPath(){
    cmonLog.debugLog(className, "getCompleteURLPath", "", "", "method called.");
    
    if (nodeIP != null && !nodeIP.equals(""))
    {
      if (statsType.equalsIgnoreCase(SERVICE_STATS) || statsType.equalsIgnoreCase(SERVICE_STATUS_STATS) )
      {
        nodeURL = urlPrefix + nodeIP + "/api/v1/services"; 
      }
      else if (statsType.equalsIgnoreCase(NODE_STATS))
      {
        // The node path ends with "/" so that getAndParseMetrics can append a node name and a
        // metric path directly.
        nodeURL = urlPrefix + nodeIP + "/api/v1/proxy/namespaces/kube-system/services/heapster/api/v1/model/nodes/";
      }
    }
    cmonLog.debugLog(className, "getCompleteURLPath", "", "", "Request URL = " + nodeURL);
    return nodeURL;
  }
  
}
