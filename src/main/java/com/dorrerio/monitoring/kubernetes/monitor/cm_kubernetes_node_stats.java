/*
 * Polls a Kubernetes API endpoint on a fixed interval and turns its JSON into numbered vector
 * lines written to the client stream. parseOption reads getopt-style arguments into the URL,
 * credential, proxy, timeout and stats-type settings, so it must run before runOnce or
 * printVector. runOnce loops: it obtains a token when needed, getAndSetData fetches through
 * sendRequestToServer and refills nodedataMap with one of three parsers chosen by statsType, and
 * printData emits one line per key plus DELETE_VECTOR for keys that disappeared. nodedataMap is
 * rebuilt every cycle, seqnVectorMap keeps vector IDs across cycles, and nodeLimitMap caches
 * per-node limits for the life of the object.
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

import java.io.ByteArrayOutputStream;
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
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.iharder.Base64;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Runs either under a Server, under a MonitorExecutor or from main; the constructor used decides
 * where command arguments and the output stream come from.
 */
public class cm_kubernetes_node_stats extends cm_http_monitor_ex implements Monitor {

  /**
   * Default token file read by setKubeToken when neither -t nor -A is given; -f replaces it.
   */
  private String kubeTokenPath = "/var/run/secrets/kubernetes.io/serviceaccount/token";
  /**
   * Bearer token; set from -t, from the token file, or from the service account generator on each
   * loop; whenever non-null, sendRequestToServer sends it as the Authorization header.
   */
  private String KUBETOKEN;

  /**
   * Base URL; taken from -U or rebuilt by getCompleteURLPath when -I is given. For node stats,
   * node names are appended directly, so it must end with '/'.
   */
  private String nodeURL = "";
  private String nodeIP = "";

  /**
   * Next vector ID to hand out; it only grows, so an ID freed by DELETE_VECTOR is never given
   * again.
   */
  private int vecSeqID = 0;

  /**
   * Rebuilt on every fetch; keys are node names, namespaces plus "OverAll", or namespace +
   * separator + service, depending on statsType.
   */
  HashMap<String, Model> nodedataMap = new HashMap<String, Model>();
  /**
   * Per node name: [0] cpu allocatable, [1] memory limit, [2] memory capacity, fetched once and
   * then reused on every later cycle.
   */
  HashMap<String, double[]> nodeLimitMap = new HashMap<String, double[]>();

  /**
   * Maps each vector key to its ID; a key is added on first print and removed once it no longer
   * appears in nodedataMap.
   */
  private ConcurrentHashMap<String, Integer> seqnVectorMap = new ConcurrentHashMap<String, Integer>();
  /**
   * One of NODE_STATS, SERVICE_STATS or SERVICE_STATUS_STATS, compared case-insensitively;
   * parseOption defaults it to NODE_STATS.
   */
  private String statsType;
  
  /**
   * Service account file handed to GCPTokenGenerator when -A is given.
   */
  private String ServiceAccPath="";

  private static String NODE_STATS = "nodeResources";
  private static String SERVICE_STATS = "services";
  private static final String SERVICE_STATUS_STATS = "servicestatus";

  private String urlPrefix = "https://";
  /**
   * AFlag, tFlag and fFlag record which token source was given (-A, -t, -f); parseOption rejects
   * any two together.
   */
  boolean AFlag = false;
  boolean tFlag = false;
  boolean fFlag = false;
  /**
   * Remaining retries for service account token generation in runOnce; reset to 10 after each
   * success.
   */
  int checkRetryCounter = 10;

  /**
   * Filled in place by GCPTokenGenerator.getToken; runOnce reads the token back with getGcpToken.
   */
  private TokenDto TokenDTOObj = new TokenDto();

  /**
   * Stays null with the no-argument constructor, so main never brackets output with
   * SAMPLE_BEGIN/SAMPLE_END.
   */
  private MonParameters monParam = null;

  /**
   * Holds the Basic auth and proxy settings; parseOption obtains it before reading options because
   * several options write into it.
   */
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * Server mode: parameters and, in startMonitor, the output stream come from the server.
   */
  public cm_kubernetes_node_stats(Server server) {
    this.server = server;
    this.monParam = server.monParameters;

    debugLogfileName = "cm_kubernetes_node_stats_debug";
    errorLogfileName = "cm_kubernetes_node_stats_error";
    className = "cm_kubernetes_node_stats";
    printLevel = "data";
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }

  /**
   * Executor mode: parameters come from the executor, and runOnce stops when the executor reports
   * the monitor is over.
   */
  public cm_kubernetes_node_stats(MonitorExecutor executor) {
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    debugLogfileName = "cm_kubernetes_node_stats_debug";
    errorLogfileName = "cm_kubernetes_node_stats_error";
    className = "cm_kubernetes_node_stats";
    printLevel = "data";
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }

  /**
   * Used by main; logs and parameters are configured with null, and main supplies stdout as the
   * output stream.
   */
  public cm_kubernetes_node_stats() {
    debugLogfileName = "cm_kubernetes_node_stats_debug";
    errorLogfileName = "cm_kubernetes_node_stats_error";
    className = "cm_kubernetes_node_stats";
    printLevel = "data";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  /**
   * Entry point when run as a thread: picks up the argument string, parses it, then either lists
   * vectors once or enters the polling loop.
   */
  @Override
  public void startMonitor() {
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called");
      isFromMain = false;
      String args = null;
      // A server takes precedence over an executor and is the only source of outToClient here.
      if (server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        args = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }

      //start->prerequisite before starting monitor
      parseOption(cmonUtils.convertStringTOStringArray(args));
      //end->prerequisite before starting monitor

      if (printLevel.equals("header"))
        printVector();
      else
        runOnce();

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
  }

  /**
   * Returns true once options are stored; any exception (for example a non-numeric timeout) is
   * logged, closeMonitor is called and false is returned.
   */
  public boolean parseOption(String[] args) {

    // Fetched before the loop because -u, -p, -N, -T and -P store their values straight into this
    // object.
    genericRestConfig = getGenericRestConfiguration();

    cmonLog.debugLogAlways(className, "parseOption", "", "", "method called.");
    try {
      boolean intervalSet = false, vectorPrefixSet = false;
      boolean hostSet = false, urlSet = false, proxyPwdSet = false, userSet = false, pwdSet = false, proxyUserSet = false, proxyUrlSet = false, statsNameSet = false;
      boolean connTimeoutSet = false, readTimeoutSet = false, protocolSet = false;

      // The array size must match the number of LongOpt entries filled below.
      LongOpt[] longopts = new LongOpt[17];

      longopts[0] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[1] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[2] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'I');
      longopts[3] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[4] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[5] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[6] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[7] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[8] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[9] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[10] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longopts[11] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longopts[12] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[13] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[14] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[15] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[16] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');

//      First ’:’ (if present) is not a part of option string
//      Optional Argument is followed by ’::’
//      Colon ’:’ means preceding character require argument
      Getopt g = new Getopt(className, args, "i:X:I:U:f:t:T:u:p:P:N:s:o:R:a:A:D", longopts);
      // Suppresses Getopt's own error output; an unknown option comes back as '?' and is logged in
      // that case below.
      g.setOpterr(false);
      int val;
      while ((val = g.getopt()) != -1) {
        switch (val) {
          case 'i': // interval
            // The current flag is passed in before it is set, so the helper knows whether the
            // option was already given.
            String argValue = getAndCheckOptArg(intervalSet, val, g);
            intervalSet = true;
            interval = cmonUtils.ValidateInterval(argValue);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + interval);
            break;

          case 'I': // host
            nodeIP = getAndCheckOptArg(hostSet, val, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Kubernetes nodeIP = " + nodeIP);
            hostSet = true;
            break;

          case 'U': // url
            nodeURL = getAndCheckOptArg(urlSet, val, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Kubernetes nodeURL = " + nodeURL);
            urlSet = true;
            break;
          case 't': // token
            KUBETOKEN = getAndCheckOptArg(tFlag, val, g);
            // The token value itself is masked in the log.
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token =******");
            tFlag = true;
            break;

          case 'f': // token file
            kubeTokenPath = getAndCheckOptArg(fFlag, val, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token file path=" + kubeTokenPath);
            fFlag = true;
            break;

          case 'u': // username
            genericRestConfig.setUserName(getAndCheckOptArg(userSet, val, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Username = " + genericRestConfig.getUserName());
            userSet = true;
            break;

          case 'p': // password
            genericRestConfig.setPassword(getAndCheckOptArg(pwdSet, val, g));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Password = ******");
            pwdSet = true;
            break;

          case 'N': //proxy username
            genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserSet, val, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Username = " + genericRestConfig.getProxyUser());
            proxyUserSet = true;
            break;

          case 'T': //proxyPwd
            genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPwdSet, val, g));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Password = ******");
            proxyPwdSet = true;
            break;

          case 'P': //proxyUrl
            // Expected as host:port, for example "proxyhost:3128" splits into host "proxyhost" and
            // port 3128; parts after the second are ignored.
            String proxYUrl = getAndCheckOptArg(proxyUrlSet, val, g); //proxyUrl required <ProxyIP>:<ProxyPort> 
            //split on the ':' separator
            //NOTE : in case of IPV6 , you need to change delimeter
            String[] proxy = proxYUrl.split(":");
            // usage is called but parsing continues; with a single part, proxy[1] throws and the
            // outer catch returns false.
            if (proxy.length < 2) {
              usage("Invalid Proxy URL: " + proxYUrl + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
            }
            genericRestConfig.setProxyHost(proxy[0]);
            try {
              genericRestConfig.setProxyPort(Integer.parseInt(proxy[1]));
            } catch (NumberFormatException e) {
              usage("Invalid Poxy Port: " + proxy[1] + "\r\nPort should be numeric and value should be less then 65535.");
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url=" + proxYUrl);
            proxyUrlSet = true;
            break;

          case 's': //statsType
            statsType = getAndCheckOptArg(statsNameSet, val, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the stats type = " + statsType);
            statsNameSet = true;
            break;

          case 'X': //vecPrefix
            vectorPrefix = getAndCheckOptArg(vectorPrefixSet, val, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
            // "NOPREFIX" in any case is turned into an empty prefix, so vector names are the bare
            // keys.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            vectorPrefixSet = true;
            break;

          case 'o': //connTimeout
            // set URL timeout
            int optValue = Integer.parseInt(getAndCheckOptArg(connTimeoutSet, val, g));
            if (optValue > 0)
              urlTimeout = optValue * 1000;// url timeout is comming in seconds
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlTimeout);
            connTimeoutSet = true;
            break;

          case 'R': //readTimeout
            // Same seconds-to-milliseconds rule as -o, applied to the read timeout.
            optValue = Integer.parseInt(getAndCheckOptArg(readTimeoutSet, val, g));
            if (optValue > 0)
              urlReadTimeout = optValue * 1000;// url timeout is comming in seconds
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL TimeReadout = " + urlReadTimeout);
            readTimeoutSet = true;
            break;

          case 'a': // protocol
            urlPrefix = getAndCheckOptArg(protocolSet, val, g);
            // The scheme separator is appended here, so -a takes only the scheme name.
            urlPrefix = urlPrefix + "://";
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL prefix = " + urlPrefix);
            protocolSet = true;
            break;
            
          case 'A': // service account file
            ServiceAccPath = getAndCheckOptArg(AFlag, val, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting service account file path  = " + ServiceAccPath);
            AFlag = true;
            break;

          case 'D': //debug
            // Turns debug logging on through the shared configuration rather than a local field.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;

          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      } // while
      // At most one token source (-f, -t or -A) may be given; any pair is rejected.
      if ((fFlag && tFlag) || (fFlag && AFlag) || (tFlag && AFlag)) {
        usage("Applicable only for one kubetoken");
      }

      // Without -I or -U there is no URL to request.
      if (!hostSet && !urlSet) {
        usage(" Option either [-I/--host <I>] or [-U/--url <url>] is mandatory monitor parameters.");
      }
      // A missing -s is not fatal: it is logged as Critical and node stats are used.
      if (!statsNameSet) {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Stats type is not given, taking as = " + NODE_STATS);
        logEvent("Critical", "Stats type is not given, taking as = " + NODE_STATS);
        statsType = NODE_STATS;
      }

      // Any value other than the three names, compared case-insensitively, is rejected.
      if (!(statsType.equalsIgnoreCase(NODE_STATS)) && !(statsType.equalsIgnoreCase(SERVICE_STATS)) && !((statsType.equalsIgnoreCase(SERVICE_STATUS_STATS)))) {
        usage("Invalid stats type is given, it should be " + NODE_STATS + "/" + SERVICE_STATS + "/" + SERVICE_STATUS_STATS + ".");
      }

      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception=", e);
      closeMonitor();
      return false;
    }
  }

  /**
   * Polling loop: runs until printing fails, the test is over, the heartbeat is lost, the executor
   * says the monitor is over, or an exception escapes.
   */
  public void runOnce() {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    try {

      // -t already set the token; the file token is read once here, while a service account token
      // is made inside the loop instead.
      if (KUBETOKEN == null) {
        // Empty statement on purpose: with -A the token is generated at the top of every
        // iteration.
        if (AFlag)
          ;
        else {
          // in case of token is not given, need to get from given file
          if (!setKubeToken()) {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + kubeTokenPath);
            logEvent("Critical", "Error in getting Token from file = " + kubeTokenPath);
            closeMonitor();
          }
        }
      }
      while (true) {
        // Regenerating on every cycle means each request uses a fresh token from the service
        // account file.
        if (AFlag) {
        	try
        	{
          cmonLog.debugLog(className, "runOnce", "", "", "Generating Access Token For = " + ServiceAccPath);
          GCPTokenGenerator.getToken(ServiceAccPath,false, TokenDTOObj);
          }
        	catch(Exception e)
        	{
        		cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in generating Token ", e);
        		// Forces the empty-token branch below, so a generator exception is handled like a
        		// missing token.
        		TokenDTOObj.setGcpToken(null);
        	}
          // On failure the loop sleeps one interval and retries without fetching data; starting
          // from 10, the eleventh consecutive failure reaches closeMonitor.
          if (TokenDTOObj.getGcpToken() == null || TokenDTOObj.getGcpToken().equalsIgnoreCase("")) {
        	 
            cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + ServiceAccPath);
            logEvent("Critical", "Error in getting Token from file = " + ServiceAccPath + ", again will retry to generate access token after " + interval + "ms...");
            Thread.sleep(interval);
            if(checkRetryCounter>0)
            {
            	checkRetryCounter--;
            	continue;
            }
            else
            {
            	closeMonitor();
            }
          }
          // A success restores the full retry budget for later failures.
          checkRetryCounter = 10;
          KUBETOKEN = TokenDTOObj.getGcpToken();
          cmonLog.debugLog(className, "runOnce", "", "", "Generating Access Token For = " + ServiceAccPath);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Token generated from SA Json file = ******");
        }
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();
        }
        // Fetch then print; a print failure ends the loop, while a fetch failure only calls
        // closeMonitor here.
        if (getAndSetData()) {
          if (!printData()) {
            cmonLog.debugLog(className, "runOnce", "", "", "caught error in print metrics, so closing monitor");
            closeMonitor();
            break;
          }
        } else {
          cmonLog.debugLog(className, "runOnce", "", "", "caught error in getting node metrics from heaster url, so closing monitor");
          logEvent("Critical", "Error in getting node metrics from heaster url, so closing monitor");
          closeMonitor();
        }
        // In server mode the heartbeat read decides whether to continue; in executor mode
        // isMonitorOver does.
        if (server != null) {
          if (server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED) {
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            break;
          }
        } else if ((executor != null) && (executor.isMonitorOver())) {
          cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
          closeMonitor();
          break;
        }

        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        // interval is passed to Thread.sleep, so it is in milliseconds.
        Thread.sleep(interval);

      }
    } catch (Exception e) {
      // Any exception escaping the loop, including an interrupted sleep, ends monitoring with a
      // Critical event.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }

  }

  /**
   * Reports a bad option as a Critical event and then closes; it does not throw, so the caller's
   * code keeps running after it returns.
   */
  public void usage(String message) {
    logEvent("Critical", "Error:" + message);
    closeMonitor();
  }

  /**
   * Command-line entry that mirrors startMonitor but writes to stdout and has no server or
   * executor, so runOnce never stops on a heartbeat.
   */
  public static void main(String[] args) {

    cm_kubernetes_node_stats c = new cm_kubernetes_node_stats();
    c.outToClient = new DataOutputStream(System.out);
    c.isFromMain = true;
    //parse command line arguments 
    c.parseOption(args);

    if (c.printLevel.equalsIgnoreCase("header")) {
      c.printVector();
    } else {
      c.runOnce();

    }
  }

  /**
   * Builds the request URL, fetches it once and fills nodedataMap with the parser for statsType;
   * returns false when parsing fails or throws.
   */
  private boolean getAndSetData() {
    cmonLog.debugLog(className, "getAndSetData", "", "", "method called");

    // Computed before the request because getCompleteURLPath may overwrite nodeURL from nodeIP.
    String completeURLPath = getCompleteURLPath();
    try {

      // Cleared first so a node or service missing from this response is absent from the map,
      // which printData turns into a DELETE_VECTOR.
      nodedataMap.clear();

      String response = sendRequestToServer(completeURLPath);
      // sendRequestToServer signals every failure with an empty string.
      if ("".equals(response)) {
        cmonLog.errorLog(className, "getAndSetData", "", "", "response return is blank form url = " + nodeURL + " hence closing monitor");
        closeMonitor();
      }
      // Node stats expect a JSON array of node names; both service types expect an object with an
      // "items" array. A null parse result is treated as non-JSON.
      if (statsType.equalsIgnoreCase(NODE_STATS)) {
        JSONArray resourceUrls = getJSONArray(response);
        if (resourceUrls == null) {
          cmonLog.errorLog(className, "getAndSetData", "", "", "Response is not in JSON format = ." + resourceUrls + " from Url = " + nodeURL);
          closeMonitor();
        }
        if (!getAndParseMetrics(resourceUrls)) {
          cmonLog.errorLog(className, "getAndSetData", "", "", "Error in getting node metrics URLS, Base Node URL " + completeURLPath);
          return false;
        }
      } else if (statsType.equalsIgnoreCase(SERVICE_STATS)) {
        JSONObject resourceUrls = getJSONObject(response);
        if (resourceUrls == null) {
          cmonLog.errorLog(className, "getAndSetData", "", "", "Response is not in JSON format = ." + resourceUrls + " from Url = " + nodeURL);
          closeMonitor();
        }
        if (!getAndParseServicesMetrics(resourceUrls)) {
          cmonLog.errorLog(className, "v", "", "", "Error in getting service metrics URLS, Base request URL " + completeURLPath);
          return false;
        }
      } else if (statsType.equalsIgnoreCase(SERVICE_STATUS_STATS)) {
        JSONObject resourceUrls = getJSONObject(response);
        if (resourceUrls == null) {
          cmonLog.errorLog(className, "getAndSetData", "", "", "Response is not in JSON format = ." + resourceUrls + " from Url = " + nodeURL);
          closeMonitor();
        }
        if (!getAndParseServicesStatus(resourceUrls)) {
          cmonLog.errorLog(className, "v", "", "", "Error in getting service metrics URLS, Base request URL " + completeURLPath);
          return false;
        }
      } else {
        cmonLog.errorLog(className, "getAndSetData", "", "", "Invalid stats type = " + statsType);
        return false;
      }
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in getting metrics from URL = " + completeURLPath, e);
      return false;
    }
  }

  /**
   * Emits one entry per service whose selector has a key equal to "IsLive" ignoring case, keyed by
   * namespace + separator + service name; services without a selector or that key are skipped.
   * Returns false on any exception, such as a missing field.
   */
  private boolean getAndParseServicesStatus(JSONObject jsonResource) {
    cmonLog.debugLog(className, "getAndParseServicesStatus", "", "", "");
    try {

      JSONArray jsonArray = (JSONArray) jsonResource.get("items");
      for (Iterator i = jsonArray.iterator(); i.hasNext();) {
        JSONObject jsonObject = (JSONObject) i.next();
        JSONObject jsonMetaData = (JSONObject) jsonObject.get("metadata");
        String nameSpace = (String) jsonMetaData.get("namespace");
        String serviceName = (String) jsonMetaData.get("name");

        JSONObject jsonSpec = (JSONObject) jsonObject.get("spec");
        // Overwritten by the IsLive value when the tag is found; the default is never used for an
        // entry that is kept.
        String serviceStatus = "true";
        if (jsonSpec.containsKey("selector")) {
          JSONObject jsonSelector = (JSONObject) jsonSpec.get("selector");
          Set<String> tagSet = jsonSelector.keySet();
          boolean foundTagName = false;

          for (String tag : tagSet) {
            if (tag.equalsIgnoreCase("IsLive")) {
              foundTagName = true;
              // The selector value is cast to String, so a non-string value throws and the whole
              // parse returns false.
              serviceStatus = (String) jsonSelector.get(tag);
            }
          }

          if (!foundTagName) {
            cmonLog.debugLogAlways(className, "getAndParseServicesMetrics", "", "", "Namespace = " + nameSpace + ", Service = " + serviceName + " does not have 'isLive' status so ignoring it.");
            continue;
          }
          KubernetesNameSpaceServiceModel model = new KubernetesNameSpaceServiceModel(statsType);
          model.serviceName = serviceName;
          model.nameSpace = nameSpace;
          // Only a value equal to "true" ignoring case sets status 1; any other value leaves the
          // model's own default.
          if (serviceStatus.equalsIgnoreCase("TRUE"))
            model.serviceStatus = 1;
          // Example: namespace "default" and service "web" give key "default" + separator + "web";
          // a repeated key replaces the earlier model.
          String key = nameSpace + strVectorSeparator + serviceName;
          nodedataMap.put(key, model);

        } else {
          cmonLog.debugLogAlways(className, "getAndParseServicesMetrics", "", "", "Namespace = " + nameSpace + ", Service = " + serviceName + " does not have 'selector' so ignoring it.");
        }
      }
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndParseServicesMetrics", "", "", "caught exception in parsing services", e);
      return false;
    }
  }

  /**
   * This method is used to print data
   * @return 
   */
  private boolean printData() {

    try {
      // Records the keys printed this cycle so the deletion pass below can find stale IDs.
      HashMap<String, String> seenMap = new HashMap<String, String>();
      // With more than one sample configured, each cycle's lines are bracketed by SAMPLE_BEGIN and
      // SAMPLE_END.
      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }
      if (nodedataMap.size() > 0) {
        for (String key : nodedataMap.keySet()) {
          if (seenMap.get(key) == null) {
            seenMap.put(key, "");
          }
          String vector = key;
          // The prefix goes only into the vector name sent on first sight; the map key stays
          // unprefixed.
          if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
            vector = vectorPrefix + strVectorSeparator + key;
          }
          String json = "";
          // Example: first time key "n1" is seen it gets ID 0 and the line "0:n1|<data>"; later
          // cycles send "0|<data>" only.
          if (seqnVectorMap.get(key) == null) {
            seqnVectorMap.put(key, vecSeqID++);
            json = seqnVectorMap.get(key) + ":" + vector + "|" + nodedataMap.get(key).printResult() + "\n";
          } else {
            json = seqnVectorMap.get(key) + "|" + nodedataMap.get(key).printResult() + "\n";
          }
          cmonLog.debugLog(className, "printData", "", "", "Sending sample data to NS/NDE = " + json);
          sendData(json);

        }
      } else {
        // An empty map still goes on to the deletion pass, so every known ID is deleted in that
        // cycle.
        cmonLog.errorLog(className, "printData", "", "", "Metrics are not found for nodes " + getCompleteURLPath());
        logEvent("Critical", "Metrics are not found for nodes" + getCompleteURLPath());
      }

      Set<String> seqnVectorMapKeySet = Utils.getKeySet(seqnVectorMap);
      StringBuffer deletedVector = new StringBuffer();
      // Example: IDs 0 and 1 were known and only key "n1" (ID 0) was printed, so "1:n2 " is
      // appended and that entry removed.
      for (String key : seqnVectorMapKeySet) {
        if (seenMap.get(key) == null) {
          deletedVector.append(seqnVectorMap.get(key)).append(":").append(key).append(" ");
          seqnVectorMap.remove(key);
        }
      }
      if (!(deletedVector.toString().equals(""))) {
        String deleteVectorMessageSend = "DELETE_VECTOR|" + deletedVector.toString();
        cmonLog.debugLogAlways(className, "printData", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteVectorMessageSend);
        sendData(deleteVectorMessageSend + "\n");
      }
      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_END\n");
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in print metrics", e);
      closeMonitor();
      return false;
    }

    return true;
  }

  /**
   * Reads kubeTokenPath into KUBETOKEN; returns false if the file is missing or reading fails.
   */
  private boolean setKubeToken() {
    cmonLog.debugLog(className, "setKubeToken", "", "", "method called.");
    try {

      File f = new File(kubeTokenPath);
      if (!f.exists()) {
        return false;
      }
      StringBuffer parsedFileContent = new StringBuffer();

      InputStream fis = new FileInputStream(f);
      try {
        // Reads one byte at a time while available() reports data; each byte becomes one char, so
        // only single-byte text is kept as written.
        while (fis.available() > 0) {
          char ch = (char) fis.read();
          // Every '\n' is dropped, including a trailing one, so the header value has no line
          // break; '\r' is kept.
          if (ch == '\n') {
            cmonLog.debugLogAlways(className, "setKubeToken", "", "", "New line found in token, hence skipping this line.");
            continue;
          }

          parsedFileContent.append(ch);
        }
      } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in read file ", ex);
        return false;
      } finally {
        fis.close();
      }
      KUBETOKEN = parsedFileContent.toString();
      cmonLog.debugLogAlways(className, "setKubeToken", "", "", "Token readed=******");

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in getting kube token ", e);
      return false;

    }

    return true;
  }

  /**
   * One-shot listing: gets a token, fetches data once and sends a single line "id:vector id:vector
   * ...", or a warning when nothing is found, then always calls closeMonitor.
   */
  private void printVector() {
    cmonLog.debugLog(className, "printVector", "", "", "method called.");
    try {

      if (KUBETOKEN == null) {
        // Unlike runOnce, the service account token is generated once here without retries.
        if (AFlag) {
          GCPTokenGenerator.getToken(ServiceAccPath, false, TokenDTOObj);
          KUBETOKEN = TokenDTOObj.getGcpToken();
        } else if (!setKubeToken()) {
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + kubeTokenPath);
          logEvent("Critical", "Error in getting Token from file = " + kubeTokenPath);
          closeMonitor();
        }
      }
      // Also catches a service account token that came back null.
      if ((KUBETOKEN == null)) {
        cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + kubeTokenPath);
        logEvent("Critical", "Error in getting Token from file = " + kubeTokenPath);
        closeMonitor();
      }
      // A fetch failure and an empty result both produce the warning line instead of a vector
      // list.
      if (!getAndSetData() || nodedataMap.size() <= 0) {
        sendData("Warning: No vectors.\n");
        cmonLog.debugLogAlways(className, "printVector", "", "", "Sending warning as no  vectors");
        logEvent("Critical", "Metrics are not found for nodes" + getCompleteURLPath() + ", Sending warning as no  vectors.");
      } else {
        Set<String> vectorName = nodedataMap.keySet();
        StringBuffer buffer = new StringBuffer();
        for (String name : vectorName) {

          // IDs are assigned the same way as in printData, starting from vecSeqID.
          if (seqnVectorMap.get(name) == null) {
            seqnVectorMap.put(name, vecSeqID++);
          }
          String vector = name;
          if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
            vector = vectorPrefix + strVectorSeparator + name;
          }

          buffer.append(seqnVectorMap.get(name)).append(":").append(vector).append(" ");
        }
        sendData(buffer.toString() + "\n");
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "printVector", "", "", "Exception in print vector = ", e);
    }
    closeMonitor();

  }

  /**
   *
   * @param requestUrl
   * @return the HTTP response body returned by the server, or an empty string
   * on error
   */
  public String sendRequestToServer(String requestUrl) {
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = " + requestUrl);

    HttpURLConnection con = null;
    int responseStatus = 0;
    String content = "";
    long startTime = 0;
    try {
      startTime = System.currentTimeMillis();
      URL targetURL = new URL(requestUrl);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + targetURL.toString());

      con = null;
      
      // Runs before the connection is opened, so it is in effect for this request.
      doSslHandshake();
      
      URLConnection conn;
      // A non-empty proxy host routes the request through an HTTP proxy at host:port.
      if (genericRestConfig.getProxyHost() != null && !genericRestConfig.getProxyHost().equals("")) {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + genericRestConfig.getProxyHost() + ", Proxy Port is = " + genericRestConfig.getProxyPort()
                + ", Proxy Username = " + genericRestConfig.getProxyUser() + ", Proxy Password is = ******");
        // Authenticator.setDefault is JVM-wide. The proxy credentials set here are offered for a
        // proxy's authentication challenge only.
        Authenticator.setDefault(new Authenticator() {
          public PasswordAuthentication getPasswordAuthentication() {
            if (getRequestorType() != RequestorType.PROXY) return null;
            return (new PasswordAuthentication(genericRestConfig.getProxyUser(), (genericRestConfig.getProxyPassword()).toCharArray()));
          }
        });
        conn = (HttpURLConnection) targetURL.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(genericRestConfig.getProxyHost(), genericRestConfig.getProxyPort())));
      } else {
        conn = targetURL.openConnection();
      }
      
      if (genericRestConfig.getUserName() != null && !genericRestConfig.getUserName().equals("")) {
        // Basic credentials are "user:password" encoded in Base64.
        byte[] encBytes = Base64.encodeBytesToBytes((genericRestConfig.getUserName() + ":" + genericRestConfig.getPassword()).getBytes());
        String base64Encoded = new String(encBytes);
        conn.setRequestProperty("Authorization", "Basic " + base64Encoded);
      }

      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + targetURL.toString());

      // Set after Basic auth; setRequestProperty replaces the earlier Authorization value, so a
      // token wins when both are present.
      if (KUBETOKEN != null) {
        conn.setRequestProperty("Authorization", "Bearer " + KUBETOKEN);
      }

      conn.setDoInput(true);
      conn.setUseCaches(false);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + requestUrl);
      // A non-HTTP connection cannot report a status code, so it is treated as failure.
      if (conn instanceof HttpURLConnection) {
        con = (HttpURLConnection) conn;
      } else {
        return "";
      }

      // With redirects off, a 3xx reply fails the 200 check below and yields "".
      con.setInstanceFollowRedirects(false);

      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());

      // Timeouts must be set here, before getHeaderField, because the first header access sends
      // the request and connects.
      con.setConnectTimeout(urlTimeout);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL TimeOut is - " + urlTimeout);

      con.setReadTimeout(urlReadTimeout);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL urlReadTimeout is - " + urlReadTimeout);

      String cookie = con.getHeaderField("Set-Cookie");
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookie);

      String location = con.getHeaderField("Backend-Location");
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + location);

      responseStatus = con.getResponseCode();
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseStatus);

      // Get some stats after send operation
      long deltaURL = System.currentTimeMillis() - startTime;

      minUrlRespVal = Math.min((long) minUrlRespVal, deltaURL);
      urlRespcount++;
      urlRespSumTime = urlRespSumTime + deltaURL;

      if (deltaURL > maxUrlRespVal) // To find out max URL time in case of multiple hits
      {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Max time of getting response increased from " + maxUrlRespVal + ", to " + deltaURL + ", average time =" + (urlRespSumTime / urlRespcount) + ", min time =" + minUrlRespVal);
        maxUrlRespVal = deltaURL;
      }

      cmonLog.debugLog(className, "sendRequestToServer", "", "", "max time to getting URL response =" + maxUrlRespVal + ", average time =" + (urlRespSumTime / urlRespcount) + ", min time =" + minUrlRespVal);

      // check response status code.
      if (responseStatus != 200) {
        cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + responseStatus);
        logEvent("Critical", "bad Response code :" + responseStatus + " from URL:" + requestUrl);
        return "";
      }
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseStatus);

      // Read response 
      InputStream in = conn.getInputStream();
      // Bytes are gathered first and decoded once at the end, so a multibyte UTF-8 character split
      // across 1024-byte chunks still decodes correctly.
      byte buffer[] = new byte[1024]; // read chunk by chunk.
      ByteArrayOutputStream sb = new ByteArrayOutputStream();
      int len = 0;

      try {
        while ((len = in.read(buffer)) != -1) {
          sb.write(buffer, 0, len);
        }
      } finally {
        in.close();
      }

      content = new String(sb.toByteArray(), StandardCharsets.UTF_8);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content is = " + content);

    } catch (MalformedURLException ex) {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + ex);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", ex);
      logEvent("Critical", "MalformedURLException :" + requestUrl);
      return "";
    } catch (IOException ex) {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", ex);
      return "";
    } catch (Exception ex) {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :" + responseStatus);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", ex);
      logEvent("Critical", "Unable to establish connection to the url :" + requestUrl);
      return "";
    } finally {
      // Disconnect runs on every path once an HttpURLConnection exists.
      if (con != null) {
        con.disconnect();
      }
    }
    return content;
  }

  /**
   * This method is used to parse services response and fill the data in model
   *
   * @param jsonResource
   */
  private boolean getAndParseServicesMetrics(JSONObject jsonResource) {
    cmonLog.debugLog(className, "getAndParseServicesMetrics", "", "", "method called. JSON object = " + jsonResource);
    try {
      JSONArray jsonArray = (JSONArray) jsonResource.get("items");
      KubernetesNameSpaceServiceModel totalStats = new KubernetesNameSpaceServiceModel(statsType);
      for (Iterator i = jsonArray.iterator(); i.hasNext();) {
        JSONObject jsonObject = (JSONObject) i.next();
        JSONObject jsonMetaData = (JSONObject) jsonObject.get("metadata");
        String nameSpace = (String) jsonMetaData.get("namespace");
        String serviceName = (String) jsonMetaData.get("name");

        JSONObject jsonSpec = (JSONObject) jsonObject.get("spec");
        String serviceStatus = "true";
        if (jsonSpec.containsKey("selector")) {
          JSONObject jsonSelector = (JSONObject) jsonSpec.get("selector");
          Set<String> tagSet = jsonSelector.keySet();
          boolean foundTagName = false;

          for (String tag : tagSet) {
            if (tag.equalsIgnoreCase("IsLive")) {
              foundTagName = true;
              serviceStatus = (String) jsonSelector.get(tag);
            }
          }

          if (!foundTagName) {
            cmonLog.debugLogAlways(className, "getAndParseServicesMetrics", "", "", "Namespace = " + nameSpace + ", Service = " + serviceName + " does not have 'isLive' status so ignoring it.");
            continue;
          }
          // Any value other than "true" ignoring case counts as inactive.
          if (serviceStatus.equalsIgnoreCase("TRUE"))
            totalStats.activeService += 1l;
          else
            totalStats.inActiveService += 1l;
          if (nodedataMap.get(nameSpace) != null) {
            KubernetesNameSpaceServiceModel model = (KubernetesNameSpaceServiceModel) nodedataMap.get(nameSpace);
            if (serviceStatus.equalsIgnoreCase("TRUE"))
              model.activeService += 1l;
            else
              model.inActiveService += 1l;

            // serviceName is overwritten each time, so it ends up as the last service counted in
            // that namespace.
            model.serviceName = serviceName;
            model.nameSpace = nameSpace;
          } else {
            KubernetesNameSpaceServiceModel model = new KubernetesNameSpaceServiceModel(statsType);
            if (serviceStatus.equalsIgnoreCase("TRUE"))
              model.activeService = 1l;
            else
              model.inActiveService = 1l;
            model.serviceName = serviceName;
            model.nameSpace = nameSpace;
            nodedataMap.put(nameSpace, model);
          }
        } else {
          cmonLog.debugLogAlways(className, "getAndParseServicesMetrics", "", "", "Namespace = " + nameSpace + ", Service = " + serviceName + " does not have 'selector' so ignoring it.");
        }
      }
      // Added even when no service was counted, and after the loop, so it replaces any namespace
      // that is itself named "OverAll".
      nodedataMap.put("OverAll", totalStats);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndParseServicesMetrics", "", "", "caught exception in parsing services", e);
      return false;

    }
    return true;
  }

  /**
   * For each node name in the array, reads limits (cached) and current cpu usage rate and memory
   * working set, and stores a KubernetesNodeModel under the node name. Returns false only when an
   * exception ends the loop.
   */
  private boolean getAndParseMetrics(JSONArray jsonArray) {
    cmonLog.debugLog(className, "getAndParseMetrics", "", "", "method called.");
    try {
      for (Iterator i = jsonArray.iterator(); i.hasNext();) {
        // Each array element is cast to String, so the response must be a plain list of node
        // names.
        String nodeName = (String) i.next();
        String cpuUsageUrl = nodeURL + nodeName + "/metrics/cpu/usage_rate";
        String memoryWorkingSetUrl = nodeURL + nodeName + "/metrics/memory/working_set";
        double[] values = new double[3];
        // Limits are fetched only the first time a node is seen; a null response skips the node
        // without caching, so the fetch is tried again next cycle.
        if (nodeLimitMap.get(nodeName) == null) {

          String memoryCapacity = nodeURL + nodeName + "/metrics/memory/node_capacity";
          String memoryLimitUrl = nodeURL + nodeName + "/metrics/memory/limit";
          String cpuAllocatableUrl = nodeURL + nodeName + "/metrics/cpu/node_allocatable";

          cmonLog.debugLog(className, "getAndParseMetrics", "", "", "Node Name = " + nodeName + ", Request URL = " + cpuAllocatableUrl);
          JSONObject CPUAllocableJSON = getResponse(cpuAllocatableUrl);
          if (CPUAllocableJSON == null) {
            cmonLog.errorLog(className, "getAndParseMetrics", "", "", "Response is not in JSON format for node name = " + nodeName + ", Request URL  " + cpuAllocatableUrl);
            continue;
          }
          // parseValues returns 0 on a parse failure, and that 0 is cached with the rest of the
          // limits.
          values[0] = parseValues(CPUAllocableJSON, nodeName, "cpu allocatable");
          JSONObject memoryLimitJson = getResponse(memoryLimitUrl);
          if (memoryLimitJson == null) {
            cmonLog.errorLog(className, "getAndParseMetrics", "", "", "Response is not in JSON format for node name = " + nodeName + " = " + memoryLimitUrl);
            continue;
          }
          values[1] = parseValues(memoryLimitJson, nodeName, "memory limit");

          JSONObject memoryCapacityJson = getResponse(memoryCapacity);
          if (memoryCapacityJson == null) {
            cmonLog.errorLog(className, "getAndParseMetrics", "", "", "Response is not in JSON format for node name = " + nodeName + " = " + memoryCapacity);
            continue;
          }
          values[2] = parseValues(memoryCapacityJson, nodeName, "memory capacity");
          cmonLog.debugLog(className, "getAndParseMetrics", "", "", "Node Name = " + nodeName + ", CPU limit = " + values[0] + ", Memory Limit = " + values[1] + ", Memory Capacity = " + values[2]);
          // Cached only after all three limit responses parsed as JSON.
          nodeLimitMap.put(nodeName, values);

        } else {

          values = nodeLimitMap.get(nodeName);
        }
        KubernetesNodeModel model = new KubernetesNodeModel();
        model.setCpuLimit(values[0]);
        model.setMemeoryCapacity(values[2]);
        model.setMemoryLimit(values[1]);

        JSONObject cpuUsageResponse = getResponse(cpuUsageUrl);
        // A failed usage request skips the node for this cycle, so printData deletes its vector
        // until it returns.
        if (cpuUsageResponse == null) {
          cmonLog.errorLog(className, "setMetricDetails", "", "", "Response is not in JSON format for node url = " + cpuUsageUrl);
          continue;
        }
        double cpuUsage = parseValues(cpuUsageResponse, nodeName, "cpu usage");
        model.setCpuUsage(cpuUsage);

        JSONObject memoryWorkingSetResponse = getResponse(memoryWorkingSetUrl);
        if (memoryWorkingSetResponse == null) {
          cmonLog.errorLog(className, "setMetricDetails", "", "", "Response is not in JSON format for node url = " + memoryWorkingSetUrl);
          continue;
        }
        double workingSet = parseValues(memoryWorkingSetResponse, nodeName, "memory usage");
        model.setMemoryUsage(workingSet);

        cmonLog.debugLog(className, "setMetricDetails", "", "", "Node = " + nodeName + ", Model = " + model);
        nodedataMap.put(nodeName, model);
      }
    } catch (Exception e) {
      // Any exception abandons the remaining nodes; entries already stored stay in nodedataMap.
      cmonLog.stackTraceLog(className, "getLimitInfo", "", "", "", e);
      return false;
    }
    return true;
  }

  /**
   * Get JSONObject from URL
   *
   * @param requestURL
   * @return
   */
  public JSONObject getResponse(String requestURL) {
    cmonLog.debugLog(className, "getResponse", "", "", "method called for url = " + requestURL);
    String response = sendRequestToServer(requestURL);
    if (response == null) {
      cmonLog.errorLog(className, "getResponse", "", "", "usage details for url = " + requestURL + " not found hence ignronig.");
      return null;
    }
    return getJSONObject(response);
  }

  /**
   *
   * @param jsonObject
   * @return
   */
  private double parseValues(JSONObject jsonObject, String nodeName, String type) {
    cmonLog.debugLog(className, "parseValues", "", "", "method called. Response for node name[" + nodeName + "] is =" + jsonObject + ", type = " + type);
    double finalValues = 0;
    try {

      JSONArray jsonResource = (JSONArray) jsonObject.get("metrics");
      finalValues = getAverageValueFromSamples(jsonResource);
      cmonLog.debugLog(className, "parseValues", "", "", "Node Name = " + nodeName + ", " + type + " = " + finalValues);

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseCpuLimit", "", "", "Exception in parsing cpu limit response =", e);

    }
    return finalValues;
  }

  /**
   * Get last sample from JSONArray and output in double
   *
   * @param jsonResource
   * @return
   */
  private double getAverageValueFromSamples(JSONArray jsonResource) {
    cmonLog.debugLog(className, "getAverageValueFromSamples", "", "", "method called. Json Resource =" + jsonResource);
    double value = 0;
    JSONObject lastJsonObject = null;
    if (jsonResource.size() > 0)
      lastJsonObject = (JSONObject) jsonResource.get((jsonResource.size() - 1));
    cmonLog.debugLog(className, "getAverageValueFromSamples", "", "", "last json Json object ");

    Object objectValue = null;
    try {
      objectValue = lastJsonObject.get("value");
      // Concatenating with "" lets both numeric and string JSON values be parsed.
      value = Double.parseDouble(objectValue + "");
      cmonLog.debugLog(className, "getAverageValueFromSamples", "", "", ", Value = " + value);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAverageValueFromSamples", "", "", "caught exception in parsing value = " + objectValue, e);
    }

    return value;
  }

  /**
   * Calculate complete url based on the stats type
   *
   * @return
   */
  private String getCompleteURLPath() {
    cmonLog.debugLog(className, "getCompleteURLPath", "", "", "method called.");

    if ((nodeIP != null) && !(nodeIP.equals(""))) {
      if (statsType.equalsIgnoreCase(SERVICE_STATS) || ((statsType.equalsIgnoreCase(SERVICE_STATUS_STATS)))) {
        nodeURL = urlPrefix + nodeIP + "/api/v1/services";
      } else if (statsType.equalsIgnoreCase(NODE_STATS)) {
        // Ends with '/' so getAndParseMetrics can append a node name and a metric path.
        nodeURL = urlPrefix + nodeIP + "/api/v1/proxy/namespaces/kube-system/services/heapster/api/v1/model/nodes/";
      }
    }
    cmonLog.debugLog(className, "getCompleteURLPath", "", "", "Request URL = " + nodeURL);
    return nodeURL;
  }
}
