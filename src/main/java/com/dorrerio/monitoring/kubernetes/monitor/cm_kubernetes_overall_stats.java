/*
 * Polls a Kubernetes API server for its pod list once per interval and writes per-vector metric
 * lines to the monitor output stream. parseOption must run first: it fills the shared REST
 * configuration (host, credentials, proxy) and the cluster, region and zone that runOnce hands to
 * a KubernetesOverallDataParser. Each sample, that parser fills vectorDataMap, and printData turns
 * it into output lines. A vector seen for the first time gets the next sequence id and is sent as
 * "id:name|data", and later samples send "id|data". delVectorFromSample then sends a DELETE_VECTOR
 * line for vectors missing too often. vectorDataMap is cleared after every sample, while
 * vecSeqIdMap and delVectorMap carry state from one sample to the next.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import dorrerio.utils.gcp.TokenDto;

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
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.iharder.Base64;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/*
 * This monitor implement to get overall stats of kubernetes metrics.
 * **/
public class cm_kubernetes_overall_stats extends cm_http_monitor_ex
{
  /**
   * Default token file path; the -f/--tokenFile option replaces it.
   */
  protected String kubeTokenPath = "/var/run/secrets/kubernetes.io/serviceaccount/token";
  /**
   * Set by -t/--token. parseOption rejects combining it with -f or -A.
   */
  protected String KUBETOKEN = null;
  protected String ServiceAccPath = "";
  protected String cluster;
  /**
   * Region passed to the parser. It is also the fallback in getAndFillRegionZoneMap when a node
   * has labels but no region label.
   */
  protected String region = "default_region";
  /**
   * Zone passed to the parser, with the same fallback role as region for nodes lacking a zone
   * label.
   */
  protected String zone = "default_zone";
  private String protocol = "https://";
  /**
   * Number of samples a vector may be missing before a DELETE_VECTOR is sent. A value of 0 or less
   * deletes it in the first sample it is missing.
   */
  private int maxVecPersistCount = 5;
  /**
   * True only while printData handles a vector that has just been given an id, so its name is
   * printed once.
   */
  boolean isFirstSample = true;
  /**
   * Next vector id to hand out. It only grows, so a vector deleted and later seen again gets a new
   * id.
   */
  private int vecSeqID = 0;
  private String strVectorSeparator = "_";
  protected TokenDto tokenDTOObj = new TokenDto();
  /**
   * Set when -R is the node-region placeholder. runOnce then reloads the node map before every pod
   * request.
   */
  boolean getRegionZoneFromNodeApi = false;
  
  //Strore all vector with data which need to print
  private LinkedHashMap<String, KubernetesOverallModel> vectorDataMap = new LinkedHashMap<String, KubernetesOverallModel>();
  /**
   * Vector name to sequence id. It survives across samples and loses an entry only when that
   * vector is deleted.
   */
  private HashMap<String, Integer> vecSeqIdMap = new HashMap<String, Integer>();
  /**
   * Vector name to the number of samples it was missing. An entry is reset to 0 when its delete
   * line is sent, and nothing here resets it when the vector comes back.
   */
  private HashMap<String, Integer> delVectorMap = new HashMap<String, Integer>();
  /**
   * Node name to "region>zone". It stays null until getAndFillRegionZoneMap first parses a nodes
   * response and is passed to the parser as it is.
   */
  private HashMap<String, String> nodeRegionZoneMap = null;

  /** Keeping monParam here to just avoid lengthy name monParameters */
  private MonParameters monParam = null;

  /**
   * Assigned in parseOption and fetched again at the start of every sendRequestToServer call.
   */
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * Inbound mode: keeps the server so startMonitor can take its output stream and argument string
   * from it.
   */
  public cm_kubernetes_overall_stats(Server srvr)
  {
    // These three names select the class name used in log calls and the debug and error log file
    // names.
    className = "cm_kubernetes_overall_stats";
    debugLogfileName = "cm_kubernetes_overall_stats_debug";
    errorLogfileName = "cm_kubernetes_overall_stats_error";

    server = srvr;
    monParam = server.monParameters;

    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }

  /**
   * Outbound mode: does not assign server, so startMonitor falls to the executor branch when
   * server is null.
   */
  public cm_kubernetes_overall_stats(MonitorExecutor aExecutor)
  {
    className = "cm_kubernetes_overall_stats";
    debugLogfileName = "cm_kubernetes_overall_stats_debug";
    errorLogfileName = "cm_kubernetes_overall_stats_error";

    executor = aExecutor;
    monParam = executor.getMonParameters();

    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }

  /**
   * Used by main. monParam stays null here, so printData never writes SAMPLE_BEGIN or SAMPLE_END
   * markers.
   */
  public cm_kubernetes_overall_stats()
  {
    className = "cm_kubernetes_overall_stats";
    debugLogfileName = "cm_kubernetes_overall_stats_debug";
    errorLogfileName = "cm_kubernetes_overall_stats_error";

    configureLogsAndParam(null);
    setLogger(cmonLog);
  }


  /**
   * This function starts monitor.
   */
  @Override
  public void startMonitor()
  {
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      String cmdArgs = null;
      // Marks the run as not coming from main, which is the opposite of what main sets.
      isFromMain = false;

      // One of server or executor must be set; with neither, the executor call in the else branch
      // throws and lands in the catch below.
      if (server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        cmdArgs = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        cmdArgs = executor.getMonParameters().cmdArgs;
      }

      // Splits the single argument string into an array for Getopt. parseOption returns false only
      // when an exception escapes its checks.
      boolean argsOK = parseOption(cmonUtils.convertStringTOStringArray(cmdArgs));

      if (argsOK)
        runOnce();
      else
        closeMonitor();
    }

    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
  }

  /**
   * This function prompts usage guidelines.
   */
  @Override
  public void usage(String strErrMessage)
  {
    logEvent("Critical", "Error:" + strErrMessage);
    closeMonitor();
  }

  /**
   * This function runs monitor once. 
   */
  @Override
  public void runOnce()
  {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");

    String baseURLPath = null;
    KubernetesOverallDataParser kubernetesDataObj = null;
    try
    {
      baseURLPath = protocol + genericRestConfig.getHost() + "/api/v1/pods";
      cmonLog.debugLog(className, "runOnce", "", "", "baseURLPath = " + baseURLPath);
      
      // initializing kubernetesDataObj to set its fields
      kubernetesDataObj = new KubernetesOverallDataParser(this, cmonLog, tokenDTOObj, cluster, region, zone);
      String listRes = "";
      
      //TODO: we need to re-design this logic.
      while (true)
      {
        // Start time of the sample, used at the end to subtract the processing time from the
        // sleep.
        long sampleStTime = System.currentTimeMillis();

        //Check if test is running or not
        if (isTestOver())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over. Going to close monitor.");
          closeMonitor();
        }
        
        //Fetch the token
        if(!kubernetesDataObj.fetchToken())
        {
          cmonLog.debugLog(className, "runOnce", "", "", "Error occur in fetching token.");
          if(currRetry < maxRetryConnection)
          {
            cmonLog.debugLog(className, "runOnce", "", "", "current retry is less than max retry. So checking for next sample.");
            continue;
          }
          
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "current retry is greater than max retry. So going to close monitor.");
          closeMonitor();
        }

        // The node map is refreshed before the pod request, so the parser matches pods against the
        // current node list.
        if(getRegionZoneFromNodeApi)
          getAndFillRegionZoneMap();
        
        //Get data from API server
        listRes = sendRequestToServer(baseURLPath);

        // sendRequestToServer returns "" for every failure (non-200 status, I/O error, bad URL),
        // so all of them end up here and add one to currRetry.
        if(listRes == null || listRes.equals(""))
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying because responseJSON is null/empty ", executor, cmonLog);
          cmonLog.errorLog(className, "runOnce", "", "", "Response received is either null/blank or server is down.");
          currRetry++;
          continue;
        }
        else
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Response got successfully for the requestURL = " + baseURLPath);

          //convert response to JSONObject and get map of metrics and data
          JSONObject kubernetesData = getJSONObject(listRes);
          // getAndSetData fills vectorDataMap from the parsed pod list and the node map. A null
          // parse result or a false return counts as a failed sample.
          if (kubernetesData == null || !kubernetesDataObj.getAndSetData(kubernetesData, vectorDataMap ,nodeRegionZoneMap))
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Monitor Data not set successfully.");
            currRetry++;
          }
          //Print all data collected to netstorm
          else if (!printData(baseURLPath))
          {
            // printData returns false only when its own code throws or the delete pass fails, and
            // that is treated as fatal rather than retried.
            cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data. so closing monitor.");
            logEvent("Critical", "Caught error in print metrics, so closing monitor");
            closeMonitor();
          }
          else
          {
            cmonLog.debugLog(className, "runOnce", "", "", "Monitor Data set successfully.");
            // The retry counter goes back to 0 only after a sample was parsed and printed.
            currRetry = 0;
          }
        }
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Current Retry Count = " + currRetry + ", Thread sleeping for = " + interval);

      // Despite its name this holds the elapsed time of the sample. With an interval of 60000 and
      // 1500 ms of work, the sleep becomes 58500. With 60000 ms or more of work, sleepTime drops
      // below 1 and the next sample starts at once.
      long sampleEndTime = System.currentTimeMillis() - sampleStTime;
      long sleepTime = interval;
      if (sampleEndTime > 0)
      {
        sleepTime = interval - sampleEndTime;
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + sampleEndTime + ", sleep interval = " + sleepTime);
        if (sleepTime < 1)
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + sampleEndTime + " is more then or equal inteval, so monitor continue to next sample.");
          // Cleared here as well, because continue skips the clear below. Without it, stale
          // vectors would be printed again and would never count as missing.
          vectorDataMap.clear();
          continue;
        }
      }
      
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + sleepTime + " millisecond.");
        // Emptying the map lets the next sample's missing vectors be detected by
        // delVectorFromSample.
        vectorDataMap.clear();

        Thread.sleep(sleepTime);//time in millisecond
      }

    }
    catch (Exception ex)
    {
      // Any exception ends the loop, reports the error and closes the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", ex);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }

  /**
   * Fetches /api/v1/nodes and rebuilds nodeRegionZoneMap as node name to "region>zone", taken from
   * the failure-domain labels. If the response cannot be parsed into an object, the previous map
   * is left untouched. A node with labels but no zone label uses the configured zone: a region
   * label "r1" and a configured zone "z1" give "r1>z1". A node without any labels object gets the
   * literal defaults.
   */
  private void getAndFillRegionZoneMap()
  {
    cmonLog.debugLog(className, "getAndFillRegionZoneMap", "", "", "Method called.");
    String strResponse = sendRequestToServer(protocol + genericRestConfig.getHost() + "/api/v1/nodes"); 
    JSONObject jsonObjResponse = getJSONObject(strResponse);
    if(jsonObjResponse != null)
    {
      // The same map instance is reused and cleared so that nodes no longer listed disappear.
      if(nodeRegionZoneMap == null)
        nodeRegionZoneMap = new HashMap<String, String>();
      else
        nodeRegionZoneMap.clear();
      
      JSONObject jsonRes = getJSONObject(strResponse);
      if(jsonRes.get("items") != null)
      {
        JSONArray items = (JSONArray)jsonRes.get("items");
        for(int i = 0; i < items.size(); i++)
        {
          JSONObject jsonObj = (JSONObject)items.get(i);
          if(jsonObj.get("metadata") != null)
          {
            String nodeName = null;
            // Literal defaults used when the node has no labels object at all.
            String strRegion = "default_region";
            String strZone = "default_zone";
            JSONObject json = (JSONObject)jsonObj.get("metadata");
            if(json.get("name") != null)
            {
              nodeName = json.get("name").toString();
              
              if(json.get("labels") != null)
              {
                json = (JSONObject)json.get("labels");
                if(json.get("failure-domain.beta.kubernetes.io/region") != null)
                  strRegion = json.get("failure-domain.beta.kubernetes.io/region").toString();
                else
                  strRegion = region;
                
                if(json.get("failure-domain.beta.kubernetes.io/zone") != null)
                  strZone = json.get("failure-domain.beta.kubernetes.io/zone").toString();
                else
                  strZone = zone;
              }
              
              // Nodes with an empty name are skipped, so they never get an entry.
              if(nodeName != null && !nodeName.equals(""))
              {
                // The region and zone are packed into one value joined by ">", for example
                // "r1>z1".
                strRegion = strRegion + ">" + strZone; 
                nodeRegionZoneMap.put(nodeName, strRegion);
              }
            }
          }
        }
      }
    }
    cmonLog.debugLog(className, "getAndFillRegionZoneMap", "", "", "RegionZoneMap = " + nodeRegionZoneMap);
  }
  
  /**
   * This function parse the command line arguments. 
   * 
   * @param args - command line arguments
   * @return
   */
  @Override
  public boolean parseOption(String[] args)
  {
    // Fetched before parsing so the setters in the switch fill this shared configuration object.
    genericRestConfig = getGenericRestConfiguration();
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");
    try
    {
      String optString;
      String proxyUrl;
      String[] proxyArr = null;
      int retValGetOpt;

      boolean hostSet = false;
      boolean userSet = false;
      boolean pwdSet = false;

      boolean proxySet = false;
      boolean proxyUserSet = false;
      boolean proxyPwdSet = false;

      boolean tknPathSet = false;
      boolean tknSet = false;
      boolean accSet = false;
      boolean vecPrefixSet = false;
      boolean intervalSet = false;
      boolean maxVecPersistSet = false;
      boolean maxRetrySet = false;
      boolean protocolSet = false;
      boolean clusterSet = false;
      boolean regionSet = false;
      boolean zoneSet = false;

      // Each long option maps to the short letter with the same meaning in optString. A letter
      // followed by ':' takes an argument, and E and D are plain flags.
      LongOpt[] longOpts = new LongOpt[19];
      longOpts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'H');
      longOpts[1] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longOpts[2] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longOpts[3] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longOpts[4] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longOpts[5] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longOpts[6] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longOpts[7] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longOpts[8] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longOpts[9] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longOpts[10] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOpts[11] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'O');
      longOpts[12] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longOpts[13] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longOpts[14] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longOpts[15] = new LongOpt("region", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longOpts[16] = new LongOpt("zone", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
      longOpts[17] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'E');
      longOpts[18] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      optString = "H:u:p:U:N:T:f:t:A:X:i:O:r:a:C:R:Z:ED";

      // these are logic what it done with parsing options
      // 1. parse options and return value
      // 2. return value is an integer, so we can use switch to do with corresponding value
      Getopt oGetopt = new Getopt(className, args, optString, longOpts);
      // Stops Getopt from printing its own errors. An unknown option comes back as '?' and is only
      // logged.
      oGetopt.setOpterr(false);
      while ((retValGetOpt = oGetopt.getopt()) != -1)
      {
        switch (retValGetOpt)
        {
          case 'H':
            genericRestConfig.setHost(getAndCheckOptArg(hostSet, retValGetOpt, oGetopt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the host  = " + genericRestConfig.getHost());

            hostSet = true;
            break;

          case 'u':
            genericRestConfig.setUserName(getAndCheckOptArg(userSet, retValGetOpt, oGetopt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Username = " + genericRestConfig.getUserName());

            userSet = true;
            break;
          case 'p':
            genericRestConfig.setPassword(getAndCheckOptArg(pwdSet, retValGetOpt, oGetopt));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Password.");

            pwdSet = true;
            break;

          case 'U':
            proxyUrl = getAndCheckOptArg(proxySet, retValGetOpt, oGetopt);
            // Expects "host:port", for example "proxyhost:3128". Parts after the second are
            // ignored. With no colon, usage is called and reading proxyArr[1] then throws, which
            // the outer catch turns into a false return.
            proxyArr = proxyUrl.split(":");

            if(proxyArr.length < 2)
              usage("Invalid Proxy URL: " + proxyUrl + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");

            genericRestConfig.setProxyHost(proxyArr[0]);
            try
            {
              // A non-numeric port goes to usage. The port range is not checked here.
              genericRestConfig.setProxyPort(Integer.parseInt(proxyArr[1]));
            }
            catch(NumberFormatException ne)
            {
              usage("Invalid Poxy Port: " + proxyArr[1] + "\r\nPort should be numeric and value should be less then 65535.");
            }

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url=" + proxyUrl);
            proxySet = true;
            break;

          case 'N':
            genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserSet, retValGetOpt, oGetopt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Username = " + genericRestConfig.getProxyUser());
            proxyUserSet = true;
            break;

          case 'T':
            genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPwdSet, retValGetOpt, oGetopt));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Password.");
            proxyPwdSet = true;
            break;

          case 'f':
            kubeTokenPath = getAndCheckOptArg(tknPathSet, retValGetOpt, oGetopt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token file path=" + kubeTokenPath);
            tknPathSet = true;
            break;

          case 't':
            KUBETOKEN = getAndCheckOptArg(tknSet, retValGetOpt, oGetopt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token.");
            tknSet = true;
            break;

          case 'A':
            ServiceAccPath = getAndCheckOptArg(accSet, retValGetOpt, oGetopt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting service account file path  = " + ServiceAccPath);

            accSet = true;
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(vecPrefixSet, retValGetOpt, oGetopt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
            vecPrefixSet = true;
            break;

          case 'i':
            String intervalStr = getAndCheckOptArg(intervalSet, retValGetOpt, oGetopt);
            intervalSet = true;
            // The string is converted by ValidateInterval, and the result is logged and used as
            // milliseconds.
            interval = cmonUtils.ValidateInterval(intervalStr);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval(ms) = " + interval);
            break;

          case 'O':
            // A non-numeric value throws NumberFormatException, which the outer catch turns into a
            // false return.
            maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(maxVecPersistSet, retValGetOpt, oGetopt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the max vector persistance counter  = " + maxVecPersistCount);
            maxVecPersistSet = true;
            break;

          case 'r':
            maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetrySet, retValGetOpt, oGetopt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum retry count = " + maxRetryConnection);
            maxRetrySet = true;
            break;

          case 'a':
            protocol = getAndCheckOptArg(protocolSet, retValGetOpt, oGetopt);
            // The user passes only the scheme name, and the separator is added here.
            protocol = protocol + "://";
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL prefix/protocol = " + protocol);
            protocolSet = true;
            break;

          case 'C':
            cluster = getAndCheckOptArg(clusterSet, retValGetOpt, oGetopt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting cluster = " + cluster);
            clusterSet = true;
            break;

          case 'R':
            String strRegion = getAndCheckOptArg(regionSet, retValGetOpt, oGetopt);
            // The placeholder switches on the per-node lookup and leaves region at its default.
            // Any other value replaces region.
            if(strRegion.equalsIgnoreCase("%node_region%"))
              getRegionZoneFromNodeApi = true;
            else
              region = strRegion;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting region = " + region);
            regionSet = true;
            break;
         
          case 'Z':
            String strZone = getAndCheckOptArg(zoneSet, retValGetOpt, oGetopt);
            // The zone placeholder only keeps the default zone. The per-node lookup is switched on
            // by -R alone.
            if(!strZone.equalsIgnoreCase("%node_zone%"))
              zone = strZone;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Zone = " + zone);
            zoneSet = true;
            break;
            
          case 'D':
            // Turns on debug logging through the shared configuration.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
             
          case 'E':
            genericRestConfig.setEncryptedPassword(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Encrypted Password.");
            break;
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) oGetopt.getOptopt());
            break;
        }
      }

      // Host and cluster are required. The checks below report through usage, which logs a
      // Critical event and closes the monitor.
      if (!hostSet)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E179", "Mandatory option -h/--host <hostIP> is missing", executor, cmonLog);
        usage("Mandatory option -h/--host <hostIP> is missing.");
      }

      if(!clusterSet)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E193", "Mandatory options -C/--cluster <cluster> is missing", executor, cmonLog);
        usage("Mandatory options -C/--cluster <cluster> is missing.");
      }

      // At most one token source may be given: -f, -t or -A.
      if (tknPathSet && tknSet || tknPathSet && accSet || tknSet && accSet)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E104", "Applicable only for one kubetoken", executor, cmonLog);
        usage("Applicable only for one kubetoken");
      }

      // Basic authentication needs both user and password, or neither.
      if (userSet && !pwdSet || !userSet && pwdSet)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E148", "For basic authentication Username or Password is required", executor, cmonLog);
        usage("For basic authentication Username or Password is required.");
      }

      // Proxy credentials must come as a pair and are only accepted together with -U.
      if (proxySet)
      {
        if (proxyUserSet && !proxyPwdSet || !proxyUserSet && proxyPwdSet)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E195", "Either Proxy UserName or Proxy Password is missing", executor, cmonLog);
          usage("Either Proxy UserName or Proxy Password is missing.");
        }
      }
      else
      {
        if (proxyUserSet || proxyPwdSet)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E190", "Proxy URL is mandatory if proxy Username or proxyPassword is used", executor, cmonLog);
          usage("Proxy URL is mandatory if proxy Username or proxyPassword is used.");
        }
      }

      return true;
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);

      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      // Any exception from option handling, such as a non-numeric count, makes the caller close
      // the monitor instead of running.
      return false;
    }
  }

  /**
   * This function sends HTTP request to API server. 
   * 	
   * @param requestURL
   * @return
   */
  @Override
  public String sendRequestToServer(String requestURL)
  {
    cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Method called.");

    int status = 0;
    DataOutputStream oDataOutputStream = null;
    InputStream oInputStream = null;
    String strContent = "";
    HttpURLConnection urlConn = null;
    
    // Fetched again so that any change to the shared configuration since parseOption is used for
    // this request.
    genericRestConfig = getGenericRestConfiguration();
    try
    {
      // A JVM-wide property that lets restricted request headers be set on HttpURLConnection.
      System.setProperty("sun.net.http.allowRestrictedHeaders", "true");

      long urlResponseStartTime = System.currentTimeMillis();

      URL url = new URL(requestURL);
      URLConnection urlConnection = null;

      // keystore based authentication
      if (genericRestConfig.getKeystoreFile() != null)
      {
        // These javax.net.ssl properties are process-wide, so they also affect other TLS
        // connections in the same JVM. Stored passwords go through getDecryptedPassword first.
        System.setProperty("javax.net.ssl.keyStore", genericRestConfig.getKeystoreFile());

        if (genericRestConfig.getKeystorePassword() != null)
          System.setProperty("javax.net.ssl.keyStorePassword", getDecryptedPassword(genericRestConfig.getKeystorePassword()));

        if (genericRestConfig.getTruststoreFile() != null)
          System.setProperty("javax.net.ssl.trustStore", genericRestConfig.getTruststoreFile());

        if (genericRestConfig.getTruststorePassword() != null)
          System.setProperty("javax.net.ssl.trustStorePassword", getDecryptedPassword(genericRestConfig.getTruststorePassword()));
      }
      else
      {
        doSslHandshake();
      }

      //if proxy is on
      if (genericRestConfig.getProxyHost() != null && !genericRestConfig.getProxyHost().equals(""))
      {
        // The default Authenticator is also JVM-wide. It answers only proxy challenges and returns
        // null for server challenges.
        Authenticator.setDefault(new Authenticator()
        {
          @Override
          public PasswordAuthentication getPasswordAuthentication()
          {
            if (getRequestorType() != RequestorType.PROXY) return null;
            return new PasswordAuthentication(genericRestConfig.getProxyUser(), genericRestConfig.getProxyPassword().toCharArray());
          }
        });

        urlConnection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(genericRestConfig.getProxyHost(), genericRestConfig.getProxyPort())));
      }
      else
      {
        urlConnection = url.openConnection();
      }

      // basic authentication {username and password}
      if (genericRestConfig.getUserName()!= null && !genericRestConfig.getUserName().equals(""))
      {
        // The Basic header is Base64 of "user:password"; for example "a:b" encodes to "YTpi".
        String credString = genericRestConfig.getUserName() + ":" + genericRestConfig.getPassword();
        byte[] encoded = Base64.encodeBytesToBytes(credString.getBytes());
        String authentication = new String(encoded);
        urlConnection.setRequestProperty("Authorization", "Basic " + authentication);
      }
      
      // Authentication filled in case of GKE.
      if(tokenDTOObj.getGcpToken() != null)
      {
        // setRequestProperty replaces the Basic Authorization header set above, so the bearer
        // token wins when both are present.
        urlConnection.setRequestProperty("Authorization", "Bearer " + tokenDTOObj.getGcpToken());
        urlConnection.setRequestProperty("Authentication", tokenDTOObj.getGcpToken());
      }
      
      urlConnection.setUseCaches(false);

      //if method is POST (by default it's GET)
      if (genericRestConfig.getUrlRequestType().equalsIgnoreCase("POST") && genericRestConfig.getURLRequestBody() != null)
      {
        // A body is written only when the request type is POST and a body is configured. Otherwise
        // the request stays a GET.
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Content-Type", "text/xml");
        urlConnection.setRequestProperty("Content-length", String.valueOf(genericRestConfig.getURLRequestBody().getBytes().length));
        oDataOutputStream = new DataOutputStream(urlConnection.getOutputStream());

        oDataOutputStream.writeBytes(genericRestConfig.getURLRequestBody());
        oDataOutputStream.flush();
      }
      else
      {
        urlConnection.setDoInput(true);
      }

      // A connection that is not HTTP, for example one from a file URL, yields "".
      if (!(urlConnection instanceof HttpURLConnection))
      {
        return "";
      }

      // if it's a http url
      urlConn = (HttpURLConnection) urlConnection;
      // Redirects are not followed, so a 3xx status is not 200 and yields "".
      urlConn.setInstanceFollowRedirects(false);
      urlConn.setConnectTimeout(urlTimeout);
      urlConn.setReadTimeout(urlReadTimeout);

      // Reading the status code sends the request. Its duration is counted from before the
      // connection was opened.
      status = urlConn.getResponseCode();
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code " + "(" + status + ") for URL = " + requestURL);

      long urlResponseEndTime = System.currentTimeMillis() - urlResponseStartTime;
      // Running minimum, maximum, count and sum of response times; the average is sum divided by
      // count. Responses of 200 and 400 ms give an average of 300.
      minUrlRespVal = Math.min(minUrlRespVal, urlResponseEndTime);
      urlRespcount++;
      urlRespSumTime += urlResponseEndTime;

      if (urlResponseEndTime > maxUrlRespVal)
      {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Max time of getting response increased from " + maxUrlRespVal + ", to " + urlResponseEndTime + ", average time =" + urlRespSumTime / urlRespcount + ", min time =" + minUrlRespVal);
        maxUrlRespVal = urlResponseEndTime;
      }
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "max time to getting URL response =" + maxUrlRespVal + ", average time =" + urlRespSumTime / urlRespcount + ", min time =" + minUrlRespVal);

      //If error, return empty response
      if (status != HttpURLConnection.HTTP_OK)
      {
        // Only 200 counts as success; any other status, 204 included, returns "".
        cmonLog.errorLog(className, "sendRequestToServer", "", "", "Bad response status code " + "(" + status + ") for URL = " + requestURL);
        logEvent("Critical", "Bad Response status code (" + status + ") for URL =" + requestURL);
        return "";
      }

      oInputStream = urlConnection.getInputStream();

      // read the response into a buffer
      byte[] buff = new byte[10240];
      StringBuilder respStr = new StringBuilder("");
      int readCount = 0;
      // Reads the body in 10240-byte chunks until end of stream and appends each decoded chunk.
      while ((readCount = oInputStream.read(buff)) != -1)
      {
        respStr.append(new String(buff, 0, readCount));
      }

      oInputStream.close();
      oInputStream = null;
      
      //Return value
      strContent = respStr.toString();
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content length " + "(" + strContent.length() + ") for URL = " + requestURL);

      return strContent;

    }
    catch (MalformedURLException mfue)
    {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + mfue);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", mfue);
      logEvent("Critical", "MalformedURLException :" + requestURL);
      return "";
    }
    catch (IOException ie)
    {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", ie);
      return "";
    }
    catch (Exception e)
    {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :" + status);

      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
      logEvent("Critical", "Unable to establish connection to the url :" + requestURL);
      return "";
    }
    finally
    {
      // Runs on every return path: closes the POST stream if one was opened and disconnects the
      // connection.
      try
      {
        if (oDataOutputStream != null)
          oDataOutputStream.close();
      }
      catch (IOException ioe)
      {
        cmonLog.errorLog(className, "sendRequestToServer", "", "", "Exception - " + ioe);
      }

      if (urlConn != null)
        urlConn.disconnect();
    }
  }	

  /**
   * This function prints all counter data to stdout.  
   * 	 
   * @param requestURL String of URL 
   * @return true-successfully print counter data and set sample data in <sbData>
   *        other wise false-problem occured while printing monitor data set or sampling monitor data.
   */
  private boolean printData(String requestURL)
  {
    cmonLog.debugLogAlways(className, "printData", "", "", "Method called.");

    // Local map created empty for each call.
    HashMap<String, String> checkDuplicateVector =  new HashMap<String, String>(); // Check for duplicate vector
    KubernetesOverallModel kubernetesOverallModel = null;
    String vectorName;
    
    try
    {
      // SAMPLE_BEGIN and SAMPLE_END wrap the lines only when more than one sample is configured.
      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");
      
      //Itrate over all vector and print vectors and data
      if(vectorDataMap.size() > 0)
      {
        for(Iterator<String> vectorItr = vectorDataMap.keySet().iterator(); vectorItr.hasNext();)
        {
          vectorName = vectorItr.next();
          // Reset for each vector; set back to true only when the vector gets its first id below.
          isFirstSample = false;
          
          StringBuffer printMonData = new StringBuffer();
          // A new name takes the next id. With vecSeqID at 0, vector "podA" prints "0:podA|data"
          // in its first sample and "0|data" afterwards. With prefix "K" the first line is
          // "0:K_podA|data".
          if (vecSeqIdMap.get(vectorName) == null)
          {
            vecSeqIdMap.put(vectorName, vecSeqID++);
            isFirstSample = true;
          }
          
          if(checkDuplicateVector.get(vectorName) != null)
          {
            checkDuplicateVector.put(vectorName, "");
          }         
          
          if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("")) // for user defined vector prefix
          {
            if (isFirstSample)
              printMonData.append(vecSeqIdMap.get(vectorName) + ":" + vectorPrefix + strVectorSeparator + vectorName + "|" + vectorDataMap.get(vectorName).printResult() + "\n");
            else
              printMonData.append(vecSeqIdMap.get(vectorName)+ "|" + vectorDataMap.get(vectorName).printResult() + "\n");
          }
          else
          {
            if (isFirstSample)
              printMonData.append(vecSeqIdMap.get(vectorName)+ ":" + vectorName + "|" + vectorDataMap.get(vectorName).printResult() + "\n");
            else
              printMonData.append(vecSeqIdMap.get(vectorName)+ "|" + vectorDataMap.get(vectorName).printResult() + "\n");
          }

          cmonLog.debugLog(className, "printData", "", "", "Sending Data = " + printMonData.toString());

          if (printMonData == null && printMonData.toString() == "")
            continue;
          
          // Each vector's line is sent separately, in the insertion order of vectorDataMap.
          sendData(printMonData.toString());// send data to netstorm
        }
      }
      else
      {
        // An empty map is logged as a Critical event, but printData still runs the delete pass and
        // returns true.
        cmonLog.errorLog(className, "printData", "", "", "Metrics are not found for url " + requestURL);
        logEvent("Critical", "Metrics are not found for url " + requestURL);
      }
      
      // The delete pass runs after all data lines and before SAMPLE_END, so deletions for this
      // sample fall inside the markers.
      if(!delVectorFromSample(kubernetesOverallModel))
      {
        cmonLog.errorLog(className, "printData", "", "", "Error occur in delete vector.");
        return false;
      }
      
      if (monParam != null && monParam.getNumSamples() > 1) // when numSample > 1
        sendData("SAMPLE_END\n");
      
      return true;
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);

      cmonLog.stackTraceLog(className, "printData", "", "", "Exception = ", e);
    }
    return false;
  }
    
  
  /**
   * Walks every known vector id and works out which vectors are missing from this sample's
   * vectorDataMap. With maxVecPersistCount above 0, each sample a vector is missing raises its
   * count, and when the count equals the limit it is listed for deletion and its count reset to 0.
   * With a limit of 0 or less it is listed in the first sample it is missing. All listed vectors
   * go out in one DELETE_VECTOR line and their ids are dropped. It returns false only when an
   * exception is caught.
   */
  public boolean delVectorFromSample(KubernetesOverallModel kubernetesOverallModel)
  {
    try
    {
      cmonLog.debugLog(className, "delVectorFromSample", "", "", "Method called.");
      
      StringBuffer delVector = new StringBuffer();
      ArrayList<String> deletedVectors = new ArrayList<String>();
      for (Iterator<String> vecNameItr = vecSeqIdMap.keySet().iterator(); vecNameItr.hasNext();)
      {
        String vectorKey = vecNameItr.next();
        StringBuffer nanData = new StringBuffer();
        
        // A vector named "fixed" ends the whole pass at once with true, so no delete line is sent
        // for any vector in that sample.
        if(vectorKey.equalsIgnoreCase("fixed"))
        {
          cmonLog.debugLogAlways(className, "delVectorFromSample", "", "", "Configured monitor is not dynamic. So no delete vector wil be called.");
          return true;
        }
        
        if(vectorDataMap.get(vectorKey) == null && kubernetesOverallModel instanceof KubernetesOverallModel)
           nanData.append(vecSeqIdMap.get(vectorKey)+ "|" + kubernetesOverallModel.printResult().trim() + "\n");
        
        // A NaN line is sent only when the line built above is non-empty.
        if (nanData.toString() != null && !nanData.toString().equals(""))
        {
          cmonLog.debugLog(className, "createAndSendData", "", "", "Sending NaN data for deleted vector = " + nanData.toString());
          sendData(nanData.toString());
        }
        
        if(maxVecPersistCount > 0)
        {
          if(vectorDataMap.get(vectorKey) == null)
          {
            if(delVectorMap.get(vectorKey) == null)
              delVectorMap.put(vectorKey,1);
            else
              delVectorMap.put(vectorKey, delVectorMap.get(vectorKey) + 1);
          }
          
          // The Integer is unboxed, so this compares values. With a limit of 5, the fifth missing
          // sample triggers the delete.
          if(delVectorMap.get(vectorKey) != null && delVectorMap.get(vectorKey) == maxVecPersistCount)
          {
            delVector.append(vecSeqIdMap.get(vectorKey) + ":" + getPrintedVectorName(vectorKey) + " ");
            deletedVectors.add(vectorKey);
            delVectorMap.put(vectorKey, 0);
          }
        }
        else
        {
          // A limit of 0 or less removes a vector in the first sample it is missing.
          if(vectorDataMap.get(vectorKey) == null)
          {
            delVector.append(vecSeqIdMap.get(vectorKey) + ":" + getPrintedVectorName(vectorKey) + " ");
            deletedVectors.add(vectorKey);
            delVectorMap.put(vectorKey, 0);
          }
        }
      }
      
      // Entries are separated by spaces; for example "3:podA 7:podB" becomes "DELETE_VECTOR|3:podA
      // 7:podB".
      String vector = delVector.toString().trim();
      
      if(!vector.equals(""))
      {
        cmonLog.debugLog(className, "delVectorFromSample", "", "", "sending delete vector data. delete vector = " + vector);
        sendData("DELETE_VECTOR|" + vector + "\n");

        // Ids are removed after the iteration, through the separate list, so vecSeqIdMap is not
        // changed while its key iterator is in use. A deleted vector that returns later gets a
        // fresh id and is printed with its name again.
        for(String vecName : deletedVectors)
        {
          if (vecSeqIdMap.get(vecName) != null)
            vecSeqIdMap.remove(vecName);
        }
      }
      return true;
    }
    catch(Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E297", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "delVectorFromSample", "", "", "Exception = ", ex);
      return false;
    }
  }
  
  /**
   * Rebuilds the name exactly as printData printed it on first sight, prefix included, so the
   * delete line matches the name that was sent.
   */
  private String getPrintedVectorName(String vectorKey)
  {
    if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
      return vectorPrefix + strVectorSeparator + vectorKey;
    return vectorKey;
  }

  /**
   * Entry point to run the monitor standalone. 
   * 	 
   * @param args 
   */
  public static void main(String[] args)
  {
    // Standalone run: output goes to standard output, and with no server or executor monParam
    // stays null.
    cm_kubernetes_overall_stats instance = new cm_kubernetes_overall_stats();

    instance.isFromMain = true;
    instance.outToClient = new DataOutputStream(System.out);  // Set the output stream
    // runOnce runs only if parsing finished without an exception.
    boolean argsOK = instance.parseOption(args);

    if (argsOK)
      instance.runOnce();
  }
}
