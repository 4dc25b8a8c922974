/*
 * Polls a cluster's HTTP API at a fixed interval and turns each response into numbered vector
 * lines for a monitoring client. parseOption fills the connection settings and the statistics
 * type, startMonitor loads the metric metadata, and runOnce then repeats getAndSetData and
 * printData until the test ends. Each cycle first asks for the leader and points the shared host
 * at it. It then fetches one of four kinds of statistics (dataCenter, agent, service, member) and
 * parses them into vectorDataMap by vector name, placing each metric's value at the index the
 * metadata gives it. printData gives each new vector name a lasting sequence id, sends a full line
 * the first time and a short line afterwards, and forwards any delete message built from the ids.
 * A failed cycle restores the configured host, and checkAndUpdateRetryCount decides whether the
 * loop goes on.
 */
package com.dorrerio.monitoring.consul;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Cycle state such as the shared host, configProperty and vectorDataMap is changed without
 * locking. Only the member branch uses other threads, and their returned strings are parsed back
 * on the calling thread.
 */
public class cm_consul_mon extends cm_http_monitor_ex implements ConsulConstants {

  /**
   * Rebuilt on every parseOption call. It holds the stats type, the vector prefix, the proxy URL,
   * the last URL built by getConsulUrl (which error messages quote) and the leader host kept
   * between cycles.
   */
  private ConfigurationProperty configProperty = null;
  
  /**
   * Created on first use by the member branch of getAndSetData and reused in later cycles;
   * closeMonitor shuts it down through shutDownExecutorThread.
   */
  private ExecutorService      threadExecuter;
  
  /**
   * Next sequence id for a vector name seen for the first time. It starts at 0 and only grows, so
   * no id is reused during a run.
   */
  private int vecSeqIDs;

  /**
   * Connection settings filled from the command line. Each cycle rewrites its host, first to the
   * leader and then, for member stats, to each member IP; a failure resets it to configuredHost.
   */
  private GenericRestConfiguration genericRestConfig = null;

  // Contain vector name as key and its consul model object as value
  private Map<String, ConsulModel> vectorDataMap = new HashMap<String, ConsulModel>();
  
  // Contain vector name[host/serviceName] as key and order numnber of vector as value
  private Map<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
  
  /**
   * Metric metadata, replaced in startMonitor by the result of
   * ConsulJSONParser.parseMetricMetaData. getConsulUrl reads its connection API map, and
   * parseStatsBasedData and parseAgentResponse read its vectors and metrics.
   */
  private ConsulConfiguration consulConfiguration = null;

  // Host given with -h; a failed cycle returns to it.
  private String configuredHost = null;
  
  /**
   * JSON metric configuration text taken from the monitor parameters by the Server and
   * MonitorExecutor constructors; the no-argument constructor leaves it null.
   */
  private String monitorConfigRequest = null;
  
  /**
   * Standalone constructor used by main. No monitor parameters reach configureLogsAndParam, and
   * main sets the output stream and isFromMain afterwards.
   */
  public cm_consul_mon() {
    this.className = "cm_consul_mon";
    this.debugLogfileName = "cm_consul_mon_debug";
    this.errorLogfileName = "cm_consul_mon_error";
    
    configureLogsAndParam(null);
    
    consulConfiguration = new ConsulConfiguration();
    
    setLogger(cmonLog);
  }

  /**
   * Constructor for running inside a Server. Output goes to the server's client stream, and
   * closeMonitor later calls server.endMonitorThread.
   */
  public cm_consul_mon(Server server) {
    this.className = "cm_consul_mon";
    this.debugLogfileName = "cm_consul_mon_debug";
    this.errorLogfileName = "cm_consul_mon_error";
    
    this.server = server;
    configureLogsAndParam(server.monParameters);
    
    setLogger(cmonLog);
    
    consulConfiguration = new ConsulConfiguration();
    
    this.monitorConfigRequest = server.monParameters.getMonConfig();
    
    newMonParam = server.monParameters;

    outToClient = server.outTOClient;
    // Check debug is required or not
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "constructor", "", "", "Inbound: Running as separate Thread args = " + newMonParam.cmdArgs);
    }

  }

  /**
   * Constructor for running under a MonitorExecutor. outToClient is not assigned here, and
   * closeMonitor later calls executor.endMonitorThread.
   */
  public cm_consul_mon(MonitorExecutor executor) {
    this.className = "cm_consul_mon";
    this.debugLogfileName = "cm_consul_mon_debug";
    this.errorLogfileName = "cm_consul_mon_error";
  
    this.executor = executor;
    configureLogsAndParam(executor.getMonParameters());
    
    consulConfiguration = new ConsulConfiguration();
    
    this.monitorConfigRequest = executor.getMonParameters().getMonConfig();
    
    setLogger(cmonLog);
    
    newMonParam = executor.getMonParameters();

    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "constructor", "", "", "Outbound: Running as separate Thread args = " + newMonParam.cmdArgs);
    }
  }

  /**
   * Options must be parsed before the metadata is read, because parsing creates the
   * genericRestConfig and configProperty that every later step uses. runOnce then blocks until the
   * test is over. When parseOption returns false, usage has already reported the error and asked
   * the monitor to close.
   */
  @Override
  public void startMonitor() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "startMonitor", "", "", "Method Called.");
    }

    try {
      if (!parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))
        return;
      
      //parsing consul json format 
      ConsulJSONParser jsonParser = new ConsulJSONParser(cmonLog, cmonConfig);
      // Any exception here, such as malformed metadata, reaches the catch below and is reported
      // through usage.
      consulConfiguration = jsonParser.parseMetricMetaData(monitorConfigRequest, consulConfiguration);
      
      runOnce();
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in startMonitor ", e);

      usage("Error in start Monitor " + e.toString());
      return;
    }
  }

  /**
   * Returns true only when host, port and a valid stats type are all present, and, if a proxy URL
   * was given, a proxy user, a proxy password and a numeric proxy port as well. Every false path
   * first calls usage. An exception from a numeric option, such as -o abc, is caught at the end
   * and handled the same way.
   */
  @Override
  public boolean parseOption(String args[]) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseOption", "", "", "Method Called.");
    }

    // Fresh settings objects on every call, so values from an earlier call do not carry over.
    genericRestConfig = getGenericRestConfiguration();
    
    configProperty = new ConfigurationProperty();

    // Each flag records that an option was seen. It is passed to getAndCheckOptArg together with
    // the option, so that method can react to a repeated option.
    boolean stypeSet = false, sintervalSet = false, shostSet = false, sportSet = false;
    boolean smaxRetryConnectionSet = false, sVecPrefix = false, showDataSet = false,
        luserNameSet = false, lpasswordSet = false;
    boolean proxyUser = false, proxyPwd = false, proxyURLSet = false;
    int lopt;

    LongOpt[] longopts = new LongOpt[13];
    longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
    longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'o');
    longopts[2] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
    longopts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
    longopts[4] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
    longopts[5] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
    longopts[6] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
    longopts[7] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
    longopts[8] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'K');
    longopts[9] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
    longopts[10] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'T');
    longopts[11] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
    longopts[12] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
    /* Parsing done for command line arguments */

    Getopt g = new Getopt(this.className, args, "h:o:S:i:X:r:u:p:K:P:T:D:e", longopts);
    // Getopt does not report unknown options itself; they reach the default branch and are only
    // logged.
    g.setOpterr(false);
    try {
      while ((lopt = g.getopt()) != -1) {
        switch (lopt) {
        case 'h':
          genericRestConfig.setHost(getAndCheckOptArg(shostSet, lopt, g));
          configuredHost = genericRestConfig.getHost();
          shostSet = true;
          break;
        case 'o':
          genericRestConfig.setPort(Integer.parseInt(getAndCheckOptArg(sportSet, lopt, g)));
          sportSet = true;
          break;
        case 'S':
          configProperty.setStatsType(getAndCheckOptArg(stypeSet, lopt, g));
          stypeSet = true;
          break;
        case 'i':
          interval = cmonUtils.ValidateInterval(getAndCheckOptArg(sintervalSet, lopt, g));
          sintervalSet = true;
          break;
        case 'X':
          configProperty.setVecPrefix(getAndCheckOptArg(sVecPrefix, lopt, g));
          // The literal NOPREFIX, in any letter case, clears the prefix, and printData then sends
          // bare vector names. Any other value is put in front of each name, joined by
          // strVectorSeparator.
          configProperty.setVecPrefix(
              configProperty.getVecPrefix().equalsIgnoreCase("NOPREFIX") ? "" : configProperty.getVecPrefix());
          sVecPrefix = true;
          break;
        case 'r':
          // Stored in the inherited maxRetryConnection, which the retry accounting reads. A
          // non-numeric value throws and ends in the catch at the bottom.
          maxRetryConnection = Integer.parseInt(getAndCheckOptArg(smaxRetryConnectionSet, lopt, g));
          smaxRetryConnectionSet = true;
          break;
        case 'e':
          // -e takes no argument; it only marks the -p password as already encrypted.
          genericRestConfig.setEncryptedPassword(true);
          break;
        case 'u':
          genericRestConfig.setUserName(getAndCheckOptArg(luserNameSet, lopt, g));
          luserNameSet = true;
          break;
        case 'p':
          genericRestConfig.setPassword(getAndCheckOptArg(lpasswordSet, lopt, g));
          lpasswordSet = true;
          break;
        case 'K':
          genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUser, lopt, g));
          proxyUser = true;
          break;
        case 'P':
          genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPwd, lopt, g));
          proxyPwd = true;
          break;
        case 'T':
          configProperty.setProxyURL(getAndCheckOptArg(proxyURLSet, lopt, g));
          proxyURLSet = true;
          break;
        case 'D':
          // The value is read as an int and then as a byte. Anything outside -128 to 127 throws
          // NumberFormatException and falls to the catch.
          cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(Integer.parseInt(getAndCheckOptArg(showDataSet, lopt, g)))));
          showDataSet = true;
          break;
        default:
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
          }
        } // switch block
      } // While loop

      // Show Command Line arguments, passwords are masked
      if (cmonLog.debugLevel > CmonLog.TRACE) {
        cmonLog.debugLog(className, "parseOption", "", "",
            "Command Line Options: Consul DebugLevel = " + cmonLog.debugLevel + " StatsType = "
            + configProperty.getStatsType() + " Host = " + genericRestConfig.getHost() + " Port = " + genericRestConfig.getPort()
            + " Interval = " + interval + " Vector prefix = " + configProperty.getVecPrefix() + " Maximum Retry Count = "
            + configProperty.getMaxRetryCount() + " Proxy User = " + genericRestConfig.getProxyUser() + " Proxy Password = "
            + "****" + " Proxy Url = " + configProperty.getProxyURL() + " Consul userName = "
            + genericRestConfig.getUserName() + " Consul Password = " + "****" + " isPasswordEncrypted = "
            + genericRestConfig.isEncryptedPassword());
      }

      //checking all mandatory option
      if (!shostSet || !sportSet) {
        // Host and port are checked before the stats type, so a command missing both reports only
        // the host and port message.
        usage("Mandatory option [-h/--host <host> and -o/--port <port>] is missing.");
        return false;
      }
      if (!stypeSet) {
        usage("Mandatory option [-S/--statsName <StatsType>] is missing.");
        return false;
      }
      // check whether StatsType is valid or not
      if (!(configProperty.getStatsType().equalsIgnoreCase("dataCenter") || configProperty.getStatsType().equalsIgnoreCase("service")
          || configProperty.getStatsType().equalsIgnoreCase("member") || configProperty.getStatsType().equalsIgnoreCase("agent"))) {
        // The four accepted values match the branches of getAndSetData. Both places compare
        // without regard to letter case, so -S Service is accepted.
        usage("Mandatory option [-S/--statsName <statsType>] should be one of them <dataCenter, agent, service, member>.");
        return false;
      }

      // check for proxy options
      if (!proxyURLSet) {
        // Without -T, the proxy user and proxy password are not checked at all.
        return true;
      }
      if (proxyURLSet) {
        if (!proxyUser || !proxyPwd) {
          usage("Option -K/--proxyUser <proxyUserName> and -P/--proxyPwd <proxyPasssword> is required for proxy connection.");
          return false;
        }
        String[] proxyDetail = configProperty.getProxyURL().split(":");
        if (proxyDetail.length < 2) {
          Utils.logErrorMsg(className, outToClient, "ERR_E362",
              "Proxy Url should contain Proxy IP and Port as = IP:Port", executor, cmonLog);
          usage("Proxy Url should contain Proxy IP and Port as = IP:Port");
          return false;
        } else {
          genericRestConfig.setProxyHost(proxyDetail[0]);
          try {
            genericRestConfig.setProxyPort(Integer.parseInt(proxyDetail[1]));
          } catch (NumberFormatException ne) {
            // Only a non-numeric port reaches this branch; a number above 65535 parses and is
            // kept.
            usage("proxy Port " + proxyDetail[1] + " should be numeric and value should be less then 65535.");
            return false;
          }
        }
      }
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "ParseOption", "", "", "Exception occured during parsing argumentes.", e);
      usage(e.toString());
    }
    // Reached only after an exception, which usage has already reported.
    return false;
  }

  /**
   * Forms the url for the given request type and returns it
   *
   *
   * @param requestType
   * @return url
   */
  private String getConsulUrl(String requestType) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getConsulUrl", "", "", "Method Called, Request Type =" + requestType);
    }

    String urlPath = "http://" + genericRestConfig.getHost() + ":" + genericRestConfig.getPort();

    try {
      // requestType is a key of the connection API map from the metadata; this class uses leader,
      // member, metrics, service, peers and self. Any exception here, including a failed decode,
      // makes the method return null.
      String requestedUrl = (String) consulConfiguration.getConnectionAPI().get(requestType);

      String decodedUrl = URLDecoder.decode(requestedUrl, "UTF-8");

      urlPath = urlPath + decodedUrl;
      // Stored so that later error messages can name the URL; callers still use the returned
      // string.
      configProperty.setUrlPath(urlPath);
    } catch (Exception e) {
      cmonLog.errorLog(className, "getConsulUrl", "", "",
          "Error in getting connection url for request type = " + requestType + ", " + e);

      return null;
    }

    return configProperty.getUrlPath();
  }
  
  /**
   * Every usage call logs ERR_E181 with the message and then calls closeMonitor((byte)0), so
   * callers return right after it.
   */
  @Override
  public void usage(String msg) {
    Utils.logErrorMsg(className, outToClient, "ERR_E181", msg, executor, cmonLog);
    closeMonitor((byte)0);
  }
    
  /**
   * Getting the response from URL for the stats type and setting it to the data map for specific data attributes.
   * 
   * @throws Exception 
   */
  private void getAndSetData() throws Exception {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getAndSetData", "", "", "Method Called. For stats type = " + configProperty.getStatsType());
    }

    String leaderRespJsonStr = null;
    String statsRespJsonStr = null;

    try {
      // Host address should be the leader host found from the previous leader response
      if (configProperty.getLeaderHost() != null && !configProperty.getLeaderHost().isEmpty()) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getAndSetData", "", "", "Host = " + genericRestConfig.getHost());
        }

        // From the second cycle on, the leader found in the previous cycle is asked first. After a
        // failure the catch clears leaderHost, so the next cycle asks configuredHost again.
        genericRestConfig.setHost(configProperty.getLeaderHost());
      }
      String urlPath = getConsulUrl("leader");

      if (urlPath == null) {
        logEvent("Critical","Error in getting url to get the leader.");
        throw new Exception("Error in getting url for the leader." );
      }
      
      // Getting response from leader url
      leaderRespJsonStr = getResponse(urlPath);
      // A null or empty body, a body of just two quote characters, or an event flagged by
      // isEventPresent all count as failure. Each branch below repeats the same test on its own
      // response.
      if (leaderRespJsonStr == null || leaderRespJsonStr.isEmpty() || leaderRespJsonStr.equals("\"\"") || isEventPresent()) {
        cmonLog.errorLog(className, "getAndSetData", "", "",
            "Response found from URL " + configProperty.getUrlPath() + " is either empty or null. Response is " + leaderRespJsonStr);

        logEvent("Critical", getEventRespMsg("Response found from URL is either empty or null."));
        throw new Exception("Response found from URL " + configProperty.getUrlPath() + " is either empty or null." );
      }
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getAndSetData", "", "", "Response Length = " + leaderRespJsonStr.length());
      }

      // response body in the fomrat is : ["ip:port"]
      String[] strArr = leaderRespJsonStr.split(":");
      if (strArr == null || strArr.length <= 0 || strArr.length > 2) {
        logEvent("Critical","Leader Response found" + leaderRespJsonStr + " in unexpected format, hence breaking further response processing of json data");
        cmonLog.errorLog(className, "getAndSetData", "", "",
            "Leader Response found" + leaderRespJsonStr + " in unexpected format, hence breaking further response processing of json data");
        throw new Exception("Leader Response found" + leaderRespJsonStr + " in unexpected format, hence breaking further response processing of json data");
      }

      // we need to remove quotes from string which are coming from leader response
      genericRestConfig.setHost(strArr[0].replace("\"", ""));
      configProperty.setLeaderHost(genericRestConfig.getHost());

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getAndSetData", "", "", "Leader host =" + genericRestConfig.getHost() + ", port =" + genericRestConfig.getPort());
      }

      // Exactly one branch runs per cycle; parseOption has already limited the type to these four
      // values.
      if (configProperty.getStatsType().equalsIgnoreCase("dataCenter")) {
        
        String statsUrl = getConsulUrl("member");

        if (statsUrl == null) {
          cmonLog.errorLog(className, "getAndSetData", "", "", "URL fetched is null");

          logEvent("Critical","URL fetched is null");

          throw new Exception("Error in getting url for the MEMBER.");
        }
        // Getting the response from member url
        statsRespJsonStr = getResponse(statsUrl);

        if (statsRespJsonStr == null || statsRespJsonStr.isEmpty() || statsRespJsonStr.equals("\"\"")|| isEventPresent()) {
          cmonLog.errorLog(className, "getAndSetData", "", "",
              "Response found from URL " + configProperty.getUrlPath() + " is either empty or null.");
          
          logEvent("Critical", getEventRespMsg("Response found from URL is either empty or null."));
          throw new Exception("Response found from URL " + configProperty.getUrlPath() + " is either empty or null.");
        }
          
        // parseDCResponse returns 0 only when the body is not a JSON array of objects; an empty
        // array passes and adds no vectors.
        if (parseDCResponse(statsRespJsonStr) == 0) {
          throw new Exception("Error in parsing json response data for Datacenter ");
        }
         
      } else if (configProperty.getStatsType().equalsIgnoreCase("agent")) {
         String statsUrl = getConsulUrl("metrics");
         if (statsUrl == null) {
           cmonLog.errorLog(className, "getAndSetData", "", "", "URL fetched is null");

           logEvent("Critical","URL fetched is null");

           throw new Exception( "Error in getting url for the METRICS." );
        }   
        // Getting the response 
        statsRespJsonStr = getResponse(statsUrl);

        if (statsRespJsonStr == null || statsRespJsonStr.isEmpty() || statsRespJsonStr.equals("\"\"") || isEventPresent()) {
          cmonLog.errorLog(className, "getAndSetData", "", "",
              "Response found from URL " + configProperty.getUrlPath() + " is either empty or null.");

          logEvent("Critical",getEventRespMsg("Response found from URL is either empty or null."));
          throw new Exception("Response found from URL " + configProperty.getUrlPath() + " is either empty or null." );
        }

        // getJSONObject is inherited; a null result means the body did not parse as a JSON object.
        JSONObject jsonObj = getJSONObject(statsRespJsonStr);

        if (jsonObj == null) {
          cmonLog.errorLog(className, "getAndSetData", "", "",
              "Response is not in JSON format, found from url = " + statsUrl + ", where response is =" + statsRespJsonStr);

          throw new Exception("Response is not in JSON format, found from url = " + statsUrl + ", where response is =" + statsRespJsonStr);
        }

        // Agent data is stored under the leader host as its vector name, so this type yields at
        // most one vector per cycle.
        if (parseAgentResponse(jsonObj, genericRestConfig.getHost()) == 0) {
          throw new Exception("Error in adding data");
        }
        
      } else if(configProperty.getStatsType().equalsIgnoreCase("service")) {
        String statsUrl = getConsulUrl("service");
        if (statsUrl == null) {
          cmonLog.errorLog(className, "getAndSetData", "", "", "URL fetched is null");

          logEvent("Critical","URL fetched is null");

          throw new Exception("Error in getting url for the SERVICE.");
        }
        // Getting response  from internal/ui/services
        statsRespJsonStr = getResponse(statsUrl);

        if (statsRespJsonStr == null || statsRespJsonStr.isEmpty() || statsRespJsonStr.equals("\"\"") || isEventPresent()) {
          cmonLog.errorLog(className, "getAndSetData", "", "",
              "Response found from URL " + configProperty.getUrlPath() + " is either empty or null.");

          logEvent("Critical",getEventRespMsg("Response found from URL is either empty or null."));

          throw new Exception("Response found from URL " + configProperty.getUrlPath() + " is either empty or null.");
        }

        // Unlike the dataCenter path, an empty array fails here and leads to a retry.
        if (parseServicesResponse(statsRespJsonStr) == 0) {
          throw new Exception("Error in parsing /internal/ui/services response");
        }
      } else if (configProperty.getStatsType().equalsIgnoreCase("member")) {
        //response will be format of [<IP1:port , IP2:port]
        //for each peers IP, we have to call URL agent/self
        //peers IP will be fetched from peers URL
        String statsUrl = getConsulUrl("peers");
        if (statsUrl == null) {
          cmonLog.errorLog(className, "getAndSetData", "", "", "URL fetched is null");

          logEvent("Critical","URL fetched is null");

          throw new Exception("Error in getting url for the PEERS.");
        }         
         // Getting the response from peers operation, in this response we are getting all the member ips
        statsRespJsonStr = getResponse(statsUrl);

        if (statsRespJsonStr == null || statsRespJsonStr.isEmpty() || statsRespJsonStr.equals("\"\"") || isEventPresent()) {
          cmonLog.errorLog(className, "getAndSetData", "", "",
              "Response found from URL " + configProperty.getUrlPath() + " is either empty or null.");

          logEvent("Critical",getEventRespMsg("Response found from URL is either empty or null."));
          throw new Exception("Response found from URL " + configProperty.getUrlPath() + " is either empty or null.");
        }

        //getting IP list
        List<String> ipList = getMemberIP(statsRespJsonStr);

        // getMemberIP returns null only when it hits an exception; an empty list is treated as a
        // failure too.
        if (ipList == null || ipList.size() == 0) {
          cmonLog.errorLog(className, "getAndSetData", "", "",
              "Either Member ip list getting from URL " + configProperty.getUrlPath() + "'s response is empty or null");
          throw new Exception("Either Member ip list getting from URL " + configProperty.getUrlPath() + "'s response is empty or null");
        }

        //Checking with thread
        List<ConsulMemberStats> dataList = new ArrayList<ConsulMemberStats>();
        // Each pass rewrites the shared host to the next member IP. Every URL is built as a string
        // here, so later host changes do not affect the tasks already created. After a successful
        // cycle the host stays at the last member until the next cycle's leader step switches it
        // back.
        for (int i = 0; i < ipList.size(); i++) {
          genericRestConfig.setHost(ipList.get(i));

          urlPath = getConsulUrl("self");
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getAndSetData", "", "", "urlPath for services = " + urlPath);
          
          //Calling /agent/self url for each IP
          dataList.add(new ConsulMemberStats(urlPath, this));
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getAndSetData", "", "", "dataList Content : " + dataList.get(i));
        }

        // The pool is sized once, from the first cycle's member count. One member gives one
        // thread; n members (n of two or more) give n/2, so 5 members give 2 threads. Later cycles
        // reuse the pool whatever the member count, and extra tasks wait for a free thread.
        if (this.threadExecuter == null) {
          if (dataList.size() == 1) {
            this.threadExecuter = Executors.newFixedThreadPool(dataList.size(), new NamedThreadFactory(className + "_" + configProperty.getStatsType()));
          } else {
            this.threadExecuter = Executors.newFixedThreadPool(dataList.size()/2, new NamedThreadFactory(className + "_" + configProperty.getStatsType()));
          }
        }
        
        // invokeAll waits until every task has finished, so every future is already done when
        // checked. A task that threw makes future.get throw ExecutionException, which fails the
        // whole cycle. A null result is skipped, and results are parsed in member-IP order on this
        // thread.
        List<Future<String>> futures = threadExecuter.invokeAll(dataList);
        for (int i = 0; i < futures.size(); i++) {
          Future future = futures.get(i);
          if (future.isDone()) {
            String data = (String)future.get();
            if (data != null)
              parseMemberResponse(data);
          }
        }
      } 
    } catch (Exception e) {
      // Reports the failure and rethrows so runOnce retries instead of printing. The next cycle
      // starts again from the configured host.
      Utils.logErrorMsg(className, outToClient, "ERR_E296", e.getMessage(), executor, cmonLog);
      configProperty.setLeaderHost(null);
      genericRestConfig.setHost(configuredHost);
      // Rethrown unchanged, so runOnce passes the original exception text to
      // checkAndUpdateRetryCount.
      throw e;
    }
  }
  
  /**
   * Getting list of member IPs
   * 
   * @param response
   * @return
   */
  private List<String> getMemberIP(String response) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getMemberIP", "", "", "Method Called. Response from /agent/member = " + response);
    
    try {
      ArrayList<String> ipList = new ArrayList<String>();
      String[] temp_arr = response.split(",");
      for (int i=0; i < temp_arr.length; i++) {
        String[] ip_arr = temp_arr[i].split(":");
        ipList.add(ip_arr[0].replace("[", "").replace("\"", "").trim());
      }
      return ipList;    
    } catch (Exception e) {
      cmonLog.errorLog(className, "getMemberIP", "", "", "Error in getting member IP of the cluster.");
      return null;
    }
  }
  
  /**
   * Parsing response from /agent/self
   * 
   * @param statsRespJsonStr
   * @return
   */  
  private byte parseMemberResponse(String statsRespJsonStr) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseMemberResponse", "", "", "Method Called. StatsType = " + configProperty.getStatsType() + ", Response from url /agent/self= " + statsRespJsonStr);
    }

    try {
      // A body that is not a JSON object throws, and the catch below returns 0. getAndSetData
      // ignores this return value, so a bad member response only drops that member's data.
      JSONObject jsonObj = (JSONObject) new JSONParser().parse(statsRespJsonStr);
      if (jsonObj == null  || jsonObj.isEmpty()) {
        cmonLog.errorLog(className, "parseMemberResponse", "", "", "Unable tp parse Member response , found from url = " + configProperty.getUrlPath());

        return 0;
      }

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseMemberResponse", "", "", "Member Response json = " + jsonObj);
      
      // Member objects go through the same metadata-driven parsing as the other types, so their
      // vector names come from the keys of vector 0's source.
      parseStatsBasedData(jsonObj);

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseMemberResponse", "", "", " vectorDataMap : " + vectorDataMap);

      return 1;
    } catch (Exception e){
      cmonLog.errorLog(className, "parseMemberResponse", "", "", "Error in parsing resp /agent/self response = " + e.toString());
      return 0;
    }
  }
    
  /**
   * (1) Converting data to milliseconds
   * (2) If NOT parsable data assigns value to 0
   * 
   * 
   * @param value
   * @return
   */
  private double convertTimeToMillSec(String value) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "convertTimeToMillSec", "", "", "Method Called. Last Contact Value = " + value);
    }

    // Stays 0 for never, for text without a recognised unit and for any parse failure; such values
    // are sent as 0.0.
    double timeDouble = 0D;

    try {
      // Checking for time format microsecond/ms in last_contact data
      if (value.indexOf('\u00C2') > -1) {

        // Text before the first U+00C2 character is read as microseconds and divided by 1000; the
        // next branch does the same with the micro sign. For example, 250µs gives 0.25 through the
        // micro-sign branch.
        timeDouble = Double.parseDouble(value.substring(0, value.indexOf('\u00C2'))) / 1000d;

      } else if (value.indexOf('\u00B5') > -1) { // micro

        timeDouble = Double.parseDouble(value.substring(0, value.indexOf('\u00B5'))) / 1000d;

      } else if (value.equalsIgnoreCase("never")) { // NEVER

          timeDouble = 0;

      }else if (value.indexOf("ms") > -1) { // milli

        // A space before "ms" is optional: "12.5 ms" and "12.5ms" both give 12.5.
        timeDouble = Double.parseDouble(value.substring(0, value.indexOf("ms")).trim());
      }
    } catch (Exception e) {
      cmonLog.errorLog(className, "convertTimeToMillSec", "", "", "Unable to convert last contact data [" + value + "]  to milliseconds ");
    }

    return timeDouble;
  }

  /**
   * Parses a JSON array of service objects and passes each one to parseStatsBasedData, ignoring
   * that method's result. Returns 0 when the body is not an array, when the array is empty or on a
   * parse error, and 1 otherwise.
   */
  private byte parseServicesResponse(String statsRespJsonStr) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseServicesResponse", "", "",
          "Method Called. Response from url " + configProperty.getUrlPath() + " = " + statsRespJsonStr);
    }

    try {
      JSONArray jsonArr = (JSONArray) new JSONParser().parse(statsRespJsonStr);
      
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseServicesResponse", "", "", "Service Response = " + jsonArr);

      if (jsonArr == null || jsonArr.isEmpty()) {
        cmonLog.errorLog(className, "parseServicesResponse", "", "",
            "Response from URL = " + configProperty.getUrlPath() + ", is not parsable hence returning from further processing");
        return 0;
      }

      // Objects that produce the same vector name share one ConsulDataModel, so keyVal counters
      // add up across them within a cycle.
      for (int i = 0; i < jsonArr.size(); i++) {
        JSONObject jsObj = (JSONObject) jsonArr.get(i);
        parseStatsBasedData(jsObj);
      }
      
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseServicesResponse", "", "", "Vector Model data map created is  = " + vectorDataMap.toString());
        
    } catch (Exception e) {
      cmonLog.errorLog(className, "parseServicesResponse", "", "", "Error in parsing /internal/ui/services response = " + e);
      return 0;
    }
    
    return 1;
  }
  
  /**
   * Parsing json based on the stats type, fetch data from appropriate data fetch from json and send it to specific metric
   * 
   * @param jsonObj
   * @return
   */
  public byte parseStatsBasedData(JSONObject jsonObj) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseStatsBasedData", "", "", "Method Called. Response = " + jsonObj);
    }
    
    try {
      if (jsonObj == null || jsonObj.isEmpty()) {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseStatsBasedData", "", "", "JSON Response is empty or null. Response = " + jsonObj);
        
        return 0;
      }
      
      // Vector names always come from the first vector in the metadata. A missing vector list or
      // source throws, and the catch returns 0.
      ConsulSource consulSource = consulConfiguration.getVector().get(0).getSource();
      
      String sourceName = consulSource.getName();

      String[] keyNames = consulSource.getKeys();

      String vectorName = null;
      Object jObj = null;
      
      // With no source name, the keys are read from the top-level object; with an Object source,
      // they are read from the named child. Any other source type leaves vectorName null, and the
      // object is skipped with 0.
      if (sourceName == null) { //source Name is null, vector name is formed from the response itself
        vectorName = getVectorName(keyNames, jsonObj);
      } else {
        String typeOfSource = consulSource.getType();
        if (typeOfSource.equals("Object")) {
          JSONObject reqJsonObj = (JSONObject) jsonObj.get(sourceName); 

          vectorName = getVectorName(keyNames, reqJsonObj);
        } else {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseStatsBasedData", "", "", "Source type is Array Type, Type = " + typeOfSource);
        }
      }
      
      if (vectorName == null) {
        cmonLog.errorLog(className, "parseStatsBasedData", "", "", "Vector Name not formed. ");
        return 0;
      }
      
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "parseStatsBasedData", "", "", "Vector Name Formed = " + vectorName);
      }
      
      ConsulDataModel consulDataObj = null;
      // Reusing the stored model lets several objects with the same name add to one set of values,
      // until runOnce clears the map after printing.
      if (vectorDataMap.get(vectorName) != null) {
        consulDataObj = (ConsulDataModel)vectorDataMap.get(vectorName);
      } else {
        consulDataObj = new ConsulDataModel(configProperty.getStatsType(), cmonLog);
      }

      //Getting metric List to form data for the node
      List<ConsulMetricMetaData> metricList = consulConfiguration.getMetrics();
      
      // A metric whose id array is empty is skipped. Otherwise only its first id is used as the
      // output index.
      for (int i = 0; i < metricList.size(); i++) {
        ConsulMetricMetaData metricObj = metricList.get(i);
      
        int[] metricIds = metricObj.getId();
        
        if (metricIds.length > 0) {
          int index = metricIds[0];

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseStatsBasedData", "", "", "Metric will be set at index = " + index);

          ConsulSource source = metricObj.getSource();
          jObj = getMetricDataRecursive(source, jsonObj);
          // One metric missing from an object stops the remaining metrics for that object. Because
          // the vector is stored after each metric, values filled before this point stay in
          // vectorDataMap.
          if (jObj == null) {
            cmonLog.errorLog(className, "parseStatsBasedData", "", "", "Error in getting data for source = " + source + " from response = " + jsonObj );
            return 0;
          }
          
          HashMap<Integer, String> data = consulDataObj.getDataMap();
        
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseStatsBasedData", "", "", "Getting Data Map from = " + data);
          
          // An array value becomes its element count, or 0.0 when the array is empty; an array of
          // three elements gives 3.
          if (jObj instanceof JSONArray) {
            JSONArray jArr = (JSONArray)jObj;
            if (jArr == null || jArr.isEmpty()) {
              data.put(index, "0.0");
            } else {
              data.put(index, String.valueOf(jArr.size()));
            }
    
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseStatsBasedData", "", "", "Data map after adding the metrics data = " + data);
         
            consulDataObj.setDataMap(data);
          
          } else if (jObj instanceof Object) {
            // Any non-null value that is not an array reaches this branch.
            String dataKeyValue = metricObj.getKeyVal();
            int incrementBy = metricObj.getIncrementBy();

            // With keyVal set, the metric counts matches instead of reading a value: each object
            // whose value equals keyVal adds incrementBy. For example, keyVal passing and
            // incrementBy 1 over values passing, passing and critical give 2. With no match at
            // all, the index is set to 0.
            if (dataKeyValue != null) {
              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseStatsBasedData", "", "", "keyVal = " + dataKeyValue + " dataObj = " + jObj);

              if (jObj.toString().equals(dataKeyValue)) {
                int value = incrementBy; 
               
                if (data.get(index) != null) {
                  int dataNumbers = Integer.parseInt(data.get(index).toString()) + incrementBy;
                  value = dataNumbers;
                }

                if (cmonLog.debugLevel >= CmonLog.INFO) {
                  cmonLog.debugLog(className, "parseStatsBasedData", "", "",
                      "Data map after adding the metrics data for statstype = " + configProperty.getStatsType() + " , Index = " + index + ", Data = " + String.valueOf(value));
                }
                
                data.put(index, String.valueOf(value));
              }
              
              if (data.get(index) == null) {
                data.put(index, "0");
              }
                
            } else {
              // Without keyVal, the value is read as a duration and stored in milliseconds, so
              // 12.5ms gives 12.5.
              double timeInMs = convertTimeToMillSec(jObj.toString());
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, "parseStatsBasedData", "", "",
                    "Data map after adding the metrics data for statstype = " + configProperty.getStatsType() + " , Index = " + index + ", Data = " + String.valueOf(timeInMs));
              }
               
              data.put(index, String.valueOf(timeInMs));
            }
          }

          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseStatsBasedData", "", "", "Vector Name = " + vectorName + " Data = " + consulDataObj.toString());
          }
          
          vectorDataMap.put(vectorName, consulDataObj);
        }
      }
         
    } catch (Exception e) {
      cmonLog.errorLog(className, "parseStatsBasedData", "", "", "Error in getting data for source = " + e);
      return 0;
    }
    
    return 1;
  }
  
  /**
   * Walks the source path without recording Array-typed sources.
   */
  public Object getMetricDataRecursive(ConsulSource source, JSONObject jObj ) {

    return getMetricDataRecursive(source, jObj, null);
  }
  
  /**
   * Follows a ConsulSource chain through nested JSON. A source without keys names a child object
   * to descend into, and the walk continues with that source's own child source. An Array source
   * with keys returns the named array and, when a list is given, records the source. An Object
   * source steps into the named child and returns the value of its first key. A source with keys
   * and no type reads its first key directly. For example, name a, type Object, keys [b] on
   * {"a":{"b":5}} returns 5.
   */
  public Object getMetricDataRecursive(ConsulSource source, JSONObject jObj, ArrayList<ConsulSource> actualRequiredSource) {
   
    Object objData = null;
    
    try {
      if (source.getKeys() == null) {
        
        JSONObject jsObj = (JSONObject)jObj.get(source.getName());
        if (jsObj != null) {
          return getMetricDataRecursive(source.getSource(), jsObj);
        } else {

          return null; 
        }
      }
      
      String type = source.getType();
      String name = source.getName();
      
      JSONObject jsObj = jObj;
      
      if (type != null && type.equals("Array")) {
        if (actualRequiredSource != null)
          actualRequiredSource.add(source);
        
        JSONArray jArr = (JSONArray)jObj.get(name);
        objData = jArr;
        
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getMetricDataRecursive", "", "", "Type = " + type + "Data = " + objData);
        }
        
        return objData;
      }
       
      if (type != null && type.equals("Object"))
        jsObj = (JSONObject)jObj.get(name);       
        
      if (jsObj != null) {
        String[] key = source.getKeys();
        if (key != null && key.length > 0) {
          objData = jsObj.get(key[0]);
          
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getMetricDataRecursive", "", "", "Type = " + type + ",  Data = " + objData);
          }
          
          return objData;
        } else {
          cmonLog.errorLog(className, "getMetricDataRecursive", "", "", "Key List to fetch data is empty." );
          return null;
        }
      } else {
        cmonLog.errorLog(className, "getMetricDataRecursive", "", "", "Unable to fetch json from source name = " + name + " from response = " + jObj );
        return null;
      }
    } catch (Exception e) {
      cmonLog.errorLog(className, "getMetricDataRecursive", "", "", "Error in getting data json = " + e);
      return objData;
    }
    
  }
  
  /**
   * Forming vector name from JSON data
   * 
   * @param dataList
   * @param jsonObj
   * @return
   */
  public String getVectorName(String[] dataList, JSONObject jsonObj) {
    Object vector = null;
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getVectorName", "", "", "List size to form vector is = " + dataList.length);
      }
        
      // Joins the key values with underscores and stops at the first null key; keys x and y on
      // {"x":"h1","y":"web"} give h1_web. A missing key contributes the text null, so a missing y
      // gives h1_null.
      for (int i = 0; i< dataList.length; i++) {
        String key = dataList[i];
        
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getVectorName", "", "", "Key Name to form vector = " + key);
        }
        
        if (key == null)
          break;
        
        if (i == 0) {
          vector = jsonObj.get(key); 
        } else {
          vector = vector + "_" + jsonObj.get(key);
        }
      }
    } catch (Exception e) {
      cmonLog.errorLog(className, "getVectorName", "", "", "Error in getting vector name = " + e);
      return null;
    }
    
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getVectorName", "", "", "Vector Name = " + vector);
    }
    
    return vector.toString();
  }
  
  /**
   * Passes each object of a JSON array to parseStatsBasedData, ignoring its results. Returns 0
   * only when the body does not parse as an array of objects, so an empty array returns 1 with
   * nothing added.
   */
  private byte parseDCResponse(String statsRespJsonStr) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseDCResponse", "", "", "Method Called. Response from url " + configProperty.getUrlPath());
    }

    try {
      JSONArray jsonArr = (JSONArray) new JSONParser().parse(statsRespJsonStr);

      for (int i = 0; i < jsonArr.size(); i++) {
        JSONObject jsObj = (JSONObject) jsonArr.get(i);
        parseStatsBasedData(jsObj);
      }

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseDCResponse", "", "", "Result : " + vectorDataMap.toString());
    } catch (Exception e) {
      cmonLog.errorLog(className, "parseDCResponse", "", "", "Error in parsing json response data for Datacenter = " + e);
      return 0;
    }
    
    return 1;
  }
  
  /**
   * Parsing metrics response and storing its data against the given host.
   * 
   * @param jsonObj
   * @param host
   */
  private byte parseAgentResponse(JSONObject jsonObj, String host) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseAgentResponse", "", "", "Method Called.");
    }

    ConsulDataModel consulDataObj;

    try {
      Object jObj = null;

      // The whole response becomes one vector named by host. A model already stored under that
      // name is reused; otherwise a new one is created.
      if (vectorDataMap.get(host) != null) {
        consulDataObj = (ConsulDataModel)vectorDataMap.get(host);
      } else {
        consulDataObj = new ConsulDataModel(configProperty.getStatsType(),  cmonLog);        
      }
      
      List<ConsulMetricMetaData> metricList = consulConfiguration.getMetrics();
      
      for (int i = 0; i < metricList.size(); i++) {
        ConsulMetricMetaData metricObj = metricList.get(i);        
        
        int[] metricIds = metricObj.getId();
        
        String[] indexName = metricObj.getIdAttr();
        
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseAgentResponse", "", "", "Metric will be set at index = " + indexName);
        
        ConsulSource source = metricObj.getSource();
        String metricName = metricObj.getMetricName();
        String checksWithCondition = metricObj.getChecksWith();
        // The walk adds the given source to this list only when that source has keys and is
        // Array-typed. Element 0 then supplies the key that names each array entry. If nothing was
        // added, get(0) throws and the catch returns 0 for the whole response.
        ArrayList<ConsulSource> actualRequiredSource = new ArrayList<ConsulSource>(1);
        jObj = getMetricDataRecursive(source, jsonObj , actualRequiredSource );
        source = actualRequiredSource.get(0);
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseAgentResponse", "", "","Actual Source to fetch the data is = " + source);
        
        if (jObj instanceof JSONArray) {
          JSONArray jArr = (JSONArray)jObj;
          for ( int j  = 0; j< jArr.size(); j++) {
            JSONObject jsObj = (JSONObject)jArr.get(j);
            
            if (source.getKeys().length > 0) {
              String getMetricName = (String)jsObj.get(source.getKeys()[0]);
              // Entries without a name under the source's first key are skipped after an error
              // log.
              if (getMetricName == null) {
                cmonLog.errorLog(className, "parseAgentResponse", "", "","Metric Name fetched is null = " + getMetricName);
                continue;
              } else {
                // Without startsWith only the exact name is accepted. With startsWith any entry
                // whose name starts with metricName is accepted, and metricName then takes the
                // entry's full name for the entries that follow.
                if (!checksWithCondition.equals("startsWith")) {
                  if (!getMetricName.equals(metricName))
                    continue;
                } else if (getMetricName.startsWith(metricName))
                  metricName = getMetricName;
                else
                  continue;
                
                if (cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "parseAgentResponse", "", "","Metric Name = " + metricName);
                
                HashMap<Integer, String> data = consulDataObj.getDataMap();
                
                // idAttr and id are read in pairs: idAttr[k] names the entry's field and id[k] its
                // output index, so idAttr needs at least as many elements as id. A missing field
                // leaves its index unchanged.
                for (int k=0; k < metricIds.length ; k++) {
                  Object itemVal = jsObj.get(indexName[k]);
                  
                  if(itemVal != null ) {
                    // divideBy wins: when it is positive, multiplyBy is not applied. For example,
                    // 2500 with divideBy 1000 gives fmtDouble(2.5), and 3 with multiplyBy 100 and
                    // no divideBy gives fmtDouble(300.0). A non-numeric value throws, and the
                    // whole response returns 0.
                    if(metricObj.getDivideBy() > 0 ) {
                      itemVal = cmonUtils.fmtDouble(Double.parseDouble(itemVal.toString()) /  metricObj.getDivideBy());
                    } else if(metricObj.getMultiplyBy() > 0) {
                      itemVal = cmonUtils.fmtDouble(Double.parseDouble(itemVal.toString()) *  metricObj.getMultiplyBy());
                    }
                    
                    if (cmonLog.debugLevel >= CmonLog.INFO)
                      cmonLog.debugLog(className, "parseAgentResponse", "", "","Data = " + itemVal);

                    data.put(metricIds[k], itemVal.toString());
                  }
                }
              
                consulDataObj.setDataMap(data);
              }
            }
          }
        } 
      }
         
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "parseAgentResponse", "", "", "Data in vector data map = " + vectorDataMap);
      }

      vectorDataMap.put(host, consulDataObj);
      return 1;
    } catch (Exception e) {
      cmonLog.errorLog(className, "parseAgentResponse", "", "", "Error in adding data ");
      return 0;
    }
  }
 
  /**
   * printing vector data
   */
  private void printData() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "printData", "", "", "Method Called. Statstype = " + configProperty.getStatsType());
    }

    try {
      boolean newVectorFlag = false;
      Map<String, String> vectorDataTempMap = new HashMap<String, String>();
      // With more than one sample per run, the output is framed by SAMPLE_BEGIN and, in the
      // finally block, SAMPLE_END, so the end marker is sent even when sending fails.
      if (newMonParam != null && newMonParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }
      
      // Print result with vector name & index
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "printData", "", "", "vec Data map = " + vectorDataMap);
      }

      // vecSeqIDMap contain key as vector name and value as order number of vector
      // vectorDataMap contain key as vector name, thoes key having some entry in vecSeqIDMap, cannot be delete
      // getting intersection of vecSeqIDMap and vectorDataMap
      
      for (String vectorName : vectorDataMap.keySet()) {
        newVectorFlag = false;
        ConsulModel dataModel = vectorDataMap.get(vectorName);

        // A name seen for the first time gets the next id and keeps it for the rest of the run.
        // For example, names a and b in the first cycle get 0 and 1 in map iteration order, and a
        // name that first appears later gets 2.
        if (vecSeqIDMap.get(vectorName) == null) {
          newVectorFlag = true;
          vecSeqIDMap.put(vectorName, vecSeqIDs++);
        }

        // Records the names sent in this cycle; getDeleteVectorsFromSample receives them together
        // with the full id map.
        if (vectorDataTempMap.get(vectorName) == null) 
          vectorDataTempMap.put(vectorName, "");
        
        String vector = vectorName;
        
        // If any prefix is configured, add it to the vector
        if (configProperty.getVecPrefix() != null && !configProperty.getVecPrefix().equals("")) {
          // The prefix is added only to the text that is sent, not to the map key, so ids stay
          // tied to the bare name.
          vector = configProperty.getVecPrefix() + strVectorSeparator + vector;
        }
        try {
          if (newVectorFlag) {
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "printData", "", "", "Sending data to Netstorm - " + vecSeqIDMap.get(vectorName) + ":" + vector + "|" + dataModel.printResult().toString() + "\n" );
            }
          } else {
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "printData", "", "", "Sending data to Netstorm - " + vecSeqIDMap.get(vectorName) + "|" + dataModel.printResult().toString() + "\n" );
            }
          }

          // A new vector is sent as id:name|values so the receiver learns its name; later cycles
          // send only id|values.
          if (newVectorFlag) {
            sendData(vecSeqIDMap.get(vectorName) + ":" + vector + "|" + dataModel.printResult().toString());
          } else {
            sendData(vecSeqIDMap.get(vectorName) + "|" + dataModel.printResult().toString());
          }
        } catch (Exception e) {
          // A send failure reports ERR_E284 and closes the monitor, but the loop still goes on
          // with the next vector.
          Utils.logErrorMsg(className, outToClient, "ERR_E284", e.toString(), executor, cmonLog);
          cmonLog.stackTraceLog(className, "printData", "", "", "Exception = ", e);
          closeMonitor((byte)0);
        }
      }

      // An empty string means no delete message is needed.
      String delVectors = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, vectorDataTempMap);
      if (!delVectors.equals("")) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + delVectors);
        }

        sendData(delVectors);
      }
    } catch (Exception e) {
      cmonLog.errorLog(className, "printData", "", "", "Error in sending data." + e.toString());
    } finally {
      try {
        if (newMonParam != null && newMonParam.getNumSamples() > 1) {
          sendData("SAMPLE_END\n");
        }
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "printData", "", "", "Exception in finally printData", e);
      }
    }
  }

  /**
   * shutdown lets running member tasks finish but accepts no new ones. The isShutdown check makes
   * repeated calls do nothing.
   */
  public void shutDownExecutorThread() {
    
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "shutDownExecutorThread", "", "", "Method Called.");
    }
       
    if (threadExecuter != null && !threadExecuter.isShutdown())
      threadExecuter.shutdown();
  }
  
  /**
   * Shuts the member pool down first on every call. When started from main, it ends the JVM with
   * System.exit(0). Otherwise it asks the owning Server or MonitorExecutor to end this monitor's
   * thread, and does nothing more if neither is set.
   */
  @Override
  public void closeMonitor() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Method Called.");
    }

    shutDownExecutorThread();
    if (!isFromMain) {
      // Monitor running as a seperate Thread
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      }

      if (this.server != null) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
        }

        server.endMonitorThread(strTestRun);

      } else if (executor != null) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
        }

        executor.endMonitorThread();
      }
    } else {
      // Monitor running from main method
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      }

      System.exit(0);
    }

  }

  /**
   * Loops until isTestOver. Each pass fetches and sends once, then clears this cycle's vectors and
   * sleeps interval milliseconds.
   */
  @Override
  public void runOnce() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "runOnce", "", "", "Method Called.");
    }

    try {
      while (!isTestOver()) {
        long lastSampleTime = System.currentTimeMillis();

        try {
          // Fetching Data
          getAndSetData();

          // If Data is fetched successfully
          printData();

        } catch (Exception e) {
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting data from URL = " + configProperty.getUrlPath() +  ", Monitor is Retrying to make connection with the URL.");

          // On failure, checkAndUpdateRetryCount receives the error, the sample's start time and
          // the interval; false ends the loop. continue skips both the clear and the sleep, so
          // vectors parsed before the failure stay in vectorDataMap for the next attempt.
          if (!checkAndUpdateRetryCount(e.toString(), (byte)1, lastSampleTime, interval)) {
            break;
          }

          continue;
        }
        
        // Cleared only after a successful print, so each cycle starts from empty models; the ids
        // in vecSeqIDMap are kept.
        vectorDataMap.clear();
                
        Thread.sleep(interval);
        
      }
    } catch (Exception e) {
      logEvent("Critical", e.toString());
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.toString(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce ", e);        
      closeMonitor((byte)0);
    } finally {
      // The finally block closes the monitor on every exit from the loop, including a normal end
      // of the test.
      closeMonitor((byte)0);
    }
  }
    
  /**
   * Thin wrapper over the inherited sendRequestToServer; callers judge success by the returned
   * text and by isEventPresent.
   */
  private String getResponse(String requestURL) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getResponse", "", "", "Method called. Requested URL = " + requestURL);
    }
    
    return sendRequestToServer(requestURL);
  }
  
  /**
   * Runs the monitor standalone. Output goes to standard output, and isFromMain makes closeMonitor
   * end the JVM.
   */
  public static void main(String[] args) {
    cm_consul_mon obj = new cm_consul_mon();
    obj.isFromMain = true;
    obj.outToClient = new DataOutputStream(System.out);

    obj.parseOption(args);

    new ConsulJSONParser(obj.cmonLog, obj.cmonConfig);

    obj.runOnce();
  }
}
