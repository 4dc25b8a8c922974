/*
 * Polls a Consul HTTP API on a fixed interval and writes one line of metric values per vector to a
 * client stream. parseOption fills genericRestConfig and configProperty from getopt arguments.
 * startMonitor or main then loads the JSON configuration for the chosen stats type and hands
 * control to runOnce. Each loop pass first asks for the cluster leader and points the host at it,
 * then fetches the endpoint for the stats type and fills vectorDataMap through parseStatsBasedData
 * or parseAgentResponse. printData writes that map out, and runOnce clears it before sleeping,
 * while vecSeqIDMap and vecSeqIDs persist so each vector name keeps the ID it first received.
 */
package com.dorrerio.monitoring.consul;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class cm_consul_mon extends cm_http_monitor_ex implements Monitor, ConsulConstants {

  /**
   * Holds the parsed options and also runtime values that getAndSetData updates on each poll: the
   * leader host and the last URL built.
   */
  private ConfigurationProperty configProperty = null;
  /**
   * Created on the first member poll and reused afterwards, so its thread count is fixed by the
   * member count seen that first time.
   */
  private ExecutorService threadExecuter;
  /**
   * Next sequence ID to hand out; it starts at 0 and grows only when printData meets a vector name
   * for the first time.
   */
  private int vecSeqIDs;
  /**
   * Stays null under the no-argument constructor, so runOnce then loops only because isFromMain is
   * set, and printData sends no sample markers.
   */
  private MonParameters monParam = null;
  /**
   * Its host is rewritten during polls (to the leader, then to each member), so it does not keep
   * the value given with -h.
   */
  private GenericRestConfiguration genericRestConfig = null;
  /**
   * Maps a vector name to its data model for the current poll only; runOnce clears it after
   * printData.
   */
  private HashMap<String, ConsulModel> vectorDataMap = new HashMap<String, ConsulModel>();
  private HashMap<String, ConsulModel> agentVectorDataMap = new HashMap<String, ConsulModel>();
  /**
   * Maps a vector name to its sequence ID; it is never cleared, so a vector keeps its ID for the
   * monitor's whole life.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
  /**
   * Must be set before runOnce, because every URL lookup and metric definition comes from it;
   * startMonitor and main both build it right after parseOption.
   */
  ConsulConfiguration consulConfiguration = null;
  // Host given with -h; a failed poll returns to it.
  private String configuredHost = null;

  /**
   * Standalone constructor used by main; with no server or executor, monParam stays null.
   */
  public cm_consul_mon() {
    debugLogfileName = "cm_consul_mon_debug";
    errorLogfileName = "cm_consul_mon_error";
    className = "cm_consul_mon";
    configureLogsAndParam(null);
    configProperty = new ConfigurationProperty();
    setLogger(cmonLog);
  }

  /**
   * Constructor for a monitor hosted by a Server, whose parameters carry the command-line
   * arguments and whose output stream startMonitor takes over.
   */
  public cm_consul_mon(Server parentObj) {
    server = parentObj;
    debugLogfileName = "cm_consul_mon_debug";
    errorLogfileName = "cm_consul_mon_error";
    className = "cm_consul_mon";
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    configProperty = new ConfigurationProperty();
    setLogger(cmonLog);
  }

  /**
   * Constructor for a monitor hosted by a MonitorExecutor; arguments and parameters come from the
   * executor, and outToClient is not set here.
   */
  public cm_consul_mon(MonitorExecutor parentObj) {
    executor = parentObj;
    debugLogfileName = "cm_consul_monr_debug";
    errorLogfileName = "cm_consul_mon_error";
    className = "cm_consul_mon";
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    configProperty = new ConfigurationProperty();
    setLogger(cmonLog);
  }

  /**
   * This method used to parse the arguments, made connection with consul, and fetch the data. step1. getting cmd arguments 
   * step 2. parsing the arguments. step 3. parsing the consul json configuration. step 4. starting the thread to get the stats.
   */
  @Override
  public void startMonitor() {
    cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method Called.");

    try {
      isFromMain = false;
      String strArgs = null;

      // A Server parent supplies both the arguments and the output stream; the executor path
      // supplies only the arguments.
      if (server != null) {
        cmonLog.debugLog(className, "startMonitor", "", "", "Arguments = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        strArgs = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method Called from MonitorExecutor  = " + executor.getMonParameters().cmdArgs);
        strArgs = executor.getMonParameters().cmdArgs;
      }

      if (parseOption(cmonUtils.convertStringTOStringArray(strArgs))) {
        // The -S stats type picks which JSON configuration is loaded, and that configuration
        // supplies URL paths, the vector source and the metric list.
        consulConfiguration = new ConsulJSONParser(configProperty.getStatsType(), cmonLog, cmonConfig).getJsonConfigurationData();

        // The connection API map is what getConsulUrl looks names up in, so without it no request
        // URL can be built.
        if (consulConfiguration.getConnectionAPI() == null) {
          Utils.logErrorMsg(className, outToClient, "ERR_E110", "Error in parsing consul json configuration. No connection is set in the configuration.", executor, cmonLog);
          cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing consul json configuration. No connection is set in the configuration.");
          closeMonitor();
        }
        // runOnce blocks this thread for as long as the monitor keeps polling.
        runOnce();
      } else {
        cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing monitor arguments");
        usage("Error in parsing arguments. Argument - " + strArgs);
        closeMonitor();
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in startMonitor ", ex);
    }
  }

  /** * Method to parse arguments of monitor. Instance for necessary entities a. monParam b. configProperty c.
   * genericRestConfig */
  @Override
  public boolean parseOption(String[] args) {
    // Fetched before the loop so each option handler can write host, port, credentials and proxy
    // settings straight into it.
    genericRestConfig = getGenericRestConfiguration();

    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called.");

    try {
      boolean hostIsSet = false;
      boolean portIsSet = false;
      boolean intervalIsSet = false;
      boolean statsNameIsSet = false;
      boolean retryCountIsSet = false;
      boolean vecPrefixIsSet = false;
      boolean userIsSet = false;
      boolean passwordIsSet = false;
      boolean proxyUserIsSet = false;
      boolean proxyPwdIsSet = false;
      boolean proxyURLIsSet = false;
      int encryptpass = 0;
      int c;
      // Letters followed by a colon take an argument; e and D are bare flags.
      String optString = "h:o:S:i:X:r:u:p:K:P:T:eD";
      String optArgVal;
      // Each of the 13 long options maps to one short letter from the option string, so both
      // spellings reach the same case.
      LongOpt[] longopts = new LongOpt[13];

      longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');// Consul Host
      longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'o');// Port for Consul Host
      longopts[2] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');// names must be any of agent, service, member, dataCenter
      longopts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');// Monitor Interval
      longopts[4] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');// Vector Prefix
      longopts[5] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');// Maximum retry count
      longopts[6] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');// Consul UserName
      longopts[7] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');// Consul Password
      longopts[8] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'K');// Proxy Username
      longopts[9] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');// Proxy Password
      longopts[10] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'T');// Proxy URL and Port as | proxy ip
                                                                                   // | addr> : <proxy port>
      longopts[11] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');// Enable Debug Mode
      longopts[12] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');// Enable Password Encryption | Used
                                                                                 // to decrypt password

      Getopt g = new Getopt(className, args, optString, longopts);
      // With opterr off, getopt prints nothing for unknown options; they come back as '?' and are
      // only logged.
      g.setOpterr(false);

      /* Parse all the command line arguments */
      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'h':
            // getAndCheckOptArg receives the already-seen flag along with the option and returns
            // its argument text.
            optArgVal = getAndCheckOptArg(hostIsSet, c, g);
            genericRestConfig.setHost(optArgVal);
            // Kept apart from genericRestConfig because the host there is replaced by the leader
            // host; runOnce restores it from here after a failed poll.
            configuredHost = optArgVal;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Consul UI Host = " + genericRestConfig.getHost());
            hostIsSet = true;
            break;
          case 'o':
            optArgVal = getAndCheckOptArg(portIsSet, c, g);
            // A non-numeric port makes parseInt throw, which the outer catch turns into
            // closeMonitor and a false return.
            genericRestConfig.setPort(Integer.parseInt(optArgVal));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Consul UI Port = " + genericRestConfig.getPort());
            portIsSet = true;
            break;
          case 'S':
            optArgVal = getAndCheckOptArg(statsNameIsSet, c, g);
            configProperty.setStatsType(optArgVal);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Consul Stats Type = " + configProperty.getStatsType());
            statsNameIsSet = true;
            break;
          case 'i':
            optArgVal = getAndCheckOptArg(intervalIsSet, c, g);
            // The result feeds Thread.sleep in runOnce, so it is a delay in milliseconds between
            // polls.
            interval = cmonUtils.ValidateInterval(optArgVal);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Monitor Interval = " + interval);
            intervalIsSet = true;
            break;
          case 'X':// Vector Prefix.
            optArgVal = getAndCheckOptArg(vecPrefixIsSet, c, g);
            configProperty.setVecPrefix(optArgVal);
            // The literal NOPREFIX, in any case, becomes an empty prefix, which printData treats
            // as no prefix at all.
            if (configProperty.getVecPrefix().equalsIgnoreCase("NOPREFIX"))
              configProperty.setVecPrefix("");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Vector Prefix = " + configProperty.getVecPrefix());
            vecPrefixIsSet = true;
            break;
          case 'r':
            optArgVal = getAndCheckOptArg(retryCountIsSet, c, g);
            // runOnce compares its failure counter against this; with -r 3, failures seen at
            // counts 0, 1 and 2 keep polling and the fourth, at count 3, calls closeMonitor.
            configProperty.setMaxRetryCount(Integer.parseInt(optArgVal));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Maximum Retry Count = " + configProperty.getMaxRetryCount());
            retryCountIsSet = true;
            break;
          case 'u':
            optArgVal = getAndCheckOptArg(userIsSet, c, g);
            genericRestConfig.setUserName(optArgVal);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Consul Username = " + genericRestConfig.getUserName());
            userIsSet = true;
            break;
          case 'p':
            optArgVal = getAndCheckOptArg(passwordIsSet, c, g);
            genericRestConfig.setPassword(optArgVal);
            cmonLog.debugLog(className, "parseOption", "", "", "Consul Password = ******");
            passwordIsSet = true;
            break;
          case 'K':
            optArgVal = getAndCheckOptArg(proxyUserIsSet, c, g);
            genericRestConfig.setProxyUser(optArgVal);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Proxy Username = " + genericRestConfig.getProxyUser());
            proxyUserIsSet = true;
            break;
          case 'P':
            optArgVal = getAndCheckOptArg(proxyPwdIsSet, c, g);
            genericRestConfig.setProxyPassword(optArgVal);
            cmonLog.debugLog(className, "parseOption", "", "", "Proxy Password = ******");
            proxyPwdIsSet = true;
            break;
          case 'T':
            optArgVal = getAndCheckOptArg(proxyURLIsSet, c, g);
            configProperty.setProxyURL(optArgVal);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Proxy URL = " + configProperty.getProxyURL());
            proxyURLIsSet = true;
            break;
          case 'e':
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Password is Encrypted");
            // Marks the -p password as encrypted text for the REST layer to handle.
            genericRestConfig.setEncryptedPassword(true);
            encryptpass = 1;
            break;
          case 'D':
            // Debug is switched on through the shared configuration rather than through a local
            // flag.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting DEBUG ON");
            break;
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }

      // usage logs the problem and calls closeMonitor, but control then comes back here and the
      // remaining checks still run.
      if (!hostIsSet || !portIsSet) {
        Utils.logErrorMsg(className, outToClient, "ERR_E148", "Mandatory option [-h/--host <host> and -o/--port <port>] is missing.", executor, cmonLog);
        usage("Mandatory option [-h/--host <host> and -o/--port <port>] is missing.");
      }
      if (!statsNameIsSet) {
        usage("Mandatory option [-S/--statsName <StatsType>] is missing.");
      }
      // The stats type is matched case-insensitively against the four names that getAndSetData
      // dispatches on.
      if(!(configProperty.getStatsType().equalsIgnoreCase("dataCenter") || configProperty.getStatsType().equalsIgnoreCase("service") || configProperty.getStatsType().equalsIgnoreCase("member") || configProperty.getStatsType().equalsIgnoreCase("agent"))){
        usage("Mandatory option [-S/--statsName <statsType>] should be one of them <dataCenter, agent, service, member>.");
      }

      // Proxy settings are checked only when -T is given; -K and -P on their own are stored but
      // never validated.
      if (proxyURLIsSet) {
        if (!proxyUserIsSet || !proxyPwdIsSet) {
          Utils.logErrorMsg(className, outToClient, "ERR_E123", "Option -K/--proxyUser <proxyUserName> and -P/--proxyPwd <proxyPasssword> is required for proxy connection.", executor, cmonLog);
          usage("Option -K/--proxyUser <proxyUserName> and -P/--proxyPwd <proxyPasssword> is required for proxy connection.");
        }

        String[] proxyTemp = configProperty.getProxyURL().split(":");
        if (proxyTemp.length < 2) {
          Utils.logErrorMsg(className, outToClient, "ERR_E123", "Proxy Url should contain Proxy IP and Port as = IP:Port", executor, cmonLog);
          usage("Proxy Url should contain Proxy IP and Port as = IP:Port");
        }
        genericRestConfig.setProxyHost(proxyTemp[0]);
        try {
          // A non-numeric port is caught here so that usage can name the bad value instead of the
          // generic outer handler.
          genericRestConfig.setProxyPort(Integer.parseInt(proxyTemp[1]));
        } catch (NumberFormatException e) {
          Utils.logErrorMsg(className, outToClient, "ERR_E292", e.getMessage(), executor, cmonLog);
          usage("proxy Port " + proxyTemp[1] + " should be numeric and value should be less then 65535.");
        }
      }
      cmonLog.debugLogAlways(className, "parseOption", "", "", "Configuration object created to run the monitor is =" + configProperty.toString());
      return true;
    } catch (Exception ioe) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ioe.getMessage(), executor, cmonLog);
      cmonLog.errorLog(className, "parseOption", "", "", "Error in parsing arguments");
      logEvent("Crtical", "Error in parsing Arguments.");
      closeMonitor();
      return false;
    }
  }

  private String getConsulUrl(String connName) {
    cmonLog.debugLog(className, "getConsulUrl", "", "", "Method Called, Request Type =" + connName);

    String url = "http://" + genericRestConfig.getHost() + ":" + genericRestConfig.getPort();

    try {
      url += URLDecoder.decode((String) consulConfiguration.getConnectionAPI().get(connName), "UTF-8");
      configProperty.setUrlPath(url);
    } catch (Exception e) {
      cmonLog.errorLog(className, "getConsulUrl", "", "", "Error in getting connection url for request type = " + connName + ", " + e);
      return null;
    }
    return configProperty.getUrlPath();
  }

  /**
   * Logs the full option summary and the specific error as critical events, then closes the
   * monitor; it does not throw, so callers carry on after it.
   */
  @Override
  public void usage(String strErr) {
    cmonLog.errorLog(className, "usage", "", "", strErr);
    logEvent("Critical", "Error: Usage - " + className + " -h/--host <host>, -o/--port <port>, -S/--statsName <statsType>, -r/--maxRetryCount <retry>, -u/--user <username>, -p/----pwd <password>, -K/--proxyUser <Proxy user>, -P/--proxyPwd <Proxy password>, -T/--proxyUrl <Proxy URL> -D/--isDebug, -e/--isEncryptPwd <Enable password encryption>, -i/--interval <Interval>, -X/--vecPrefix <Vector prefix>");

    logEvent("Critical", "Error:" + strErr);
    closeMonitor();
  }

  /**
   * Runs one poll and returns 1 on success, 0 otherwise; runOnce uses that to reset or advance its
   * retry counter. The leader lookup always comes first, because every later request is sent to
   * the leader host it finds.
   */
  private byte getAndSetData() {
    cmonLog.debugLog(className, "getAndSetData", "", "", "Method Called. For stats type = " + configProperty.getStatsType());

    String response = null;
    String urlPath = null;

    try {
      // Once a leader is known, later polls ask the leader itself; runOnce clears this after a
      // failure so the configured host is asked again.
      if (configProperty.getLeaderHost() != null && !configProperty.getLeaderHost().equals("")) {
        cmonLog.debugLog(className, "getAndSetData", "", "", "Host = " + genericRestConfig.getHost());
        genericRestConfig.setHost(configProperty.getLeaderHost());
      }

      // The leader request is built from whatever host is current, either the configured one or
      // the last leader found.
      urlPath = getConsulUrl("leader");

      if (urlPath == null) {
        cmonLog.errorLog(className, "getAndSetData", "", "", "Error in getting url to get the leader.");
        return 0;
      } else {
        cmonLog.debugLog(className, "getAndSetData", "", "", "URL created is = " + urlPath);
      }

      response = getResponse(urlPath);
      // A body of just two quote characters is treated as the cluster having no leader, the same
      // as an empty reply.
      if (response == null || response.isEmpty() || response.equals("\"\"")) {
        cmonLog.errorLog(className, "getAndSetData", "", "", "Response found from URL " + configProperty.getUrlPath() + " is either empty or null.");
        cmonLog.errorLog(className, "getAndSetData", "", "", "No leader is found in cluster." + response);
        return 0;
      }
      
      cmonLog.debugLog(className, "getAndSetData", "", "", "Response Length = " + response.length());

      // In most of the case response coming is in a form of : "x.y.z.w:port"
      // This extracts the host ip only.
      String[] temp = response.split(":");

      if (temp != null && (temp.length > 0 && temp.length <= 2)) {
        genericRestConfig.setHost(temp[0].replace("\"", ""));
        configProperty.setLeaderHost(genericRestConfig.getHost());

        cmonLog.debugLog(className, "getAndSetData", "", "", "Leader host =" + genericRestConfig.getHost() + ", port =" + genericRestConfig.getPort());

      } else {
        cmonLog.errorLog(className, "getAndSetData", "", "", "Leader Response found" + response + " in unexpected format, hence breaking further response processsing of json data");
        return 0;
      }

      // Dispatches on the stats type case-insensitively; the dataCenter type reads the endpoint
      // stored under the name member.
      if (configProperty.getStatsType().equalsIgnoreCase("dataCenter")) {

        urlPath = getConsulUrl("member");
        cmonLog.debugLog(className, "getAndSetData", "", "", "Created URL For DataCenters =" + urlPath);
        response = getResponse(urlPath);
        if (response == null || response.equals(""))
          return 0;
        else
          return parseDCResponse(response);
      } else if (configProperty.getStatsType().equalsIgnoreCase("agent")) {

        urlPath = getConsulUrl("metrics");
        if (urlPath == null) {
          cmonLog.errorLog(className, "getAndSetData", "", "", "URL fetched is null");
          return 0;
        } else {
          response = getResponse(urlPath);
          if (response == null || response.equals("")) {
            return 0;
          } else {
            // getJSONObject comes from the parent class and returns null when the body is not a
            // JSON object.
            JSONObject j = getJSONObject(response);
            if (j == null) {
              cmonLog.errorLog(className, "getAndSetData", "", "", "Response is not in JSON format, found from url = " + urlPath + ", where response is =" + response);
              return 0;
            }
            // The agent type produces one vector keyed by the leader host's address.
            return parseAgentResponse(j, genericRestConfig.getHost());
          }
        }
      } else if (configProperty.getStatsType().equalsIgnoreCase("service")) {

        urlPath = getConsulUrl("service");
        response = getResponse(urlPath);
        if (response == null || response.equals(""))
          return 0;
        return parseServicesResponse(response);
      } else if (configProperty.getStatsType().equalsIgnoreCase("member")) {

        // The peers reply lists the cluster's server addresses; each one is then asked for its own
        // self endpoint.
        String peerURLPath = getConsulUrl("peers");
        cmonLog.debugLog(className, "getAndSetData", "", "", "URL to get member stats = " + peerURLPath);
        String peerResponse = getResponse(peerURLPath);
        if (peerResponse == null || peerResponse.equals(""))
          return 0;

        ArrayList<String> hostList = getMemberIP(peerResponse);

        if (hostList == null || hostList.size() == 0) {
          cmonLog.errorLog(className, "getAndSetData", "", "", "Either Member ip list getting from URL " + configProperty.getUrlPath() + "'s response is empty or null");
          return 0;
        }

        String memberPath = null;
        ArrayList<ConsulMemberStats> dataList = new ArrayList<ConsulMemberStats>();
        for (int j = 0; j < hostList.size(); j++) {
          // The host is switched before building each URL because getConsulUrl reads the current
          // host; afterwards it is left on the last member, and the next poll resets it to the
          // leader host.
          genericRestConfig.setHost(hostList.get(j));
          memberPath = getConsulUrl("self");
          cmonLog.debugLog(className, "getAndSetData", "", "", "urlPath for services = " + memberPath);
          // for thread pooling
          dataList.add(new ConsulMemberStats(memberPath, this));
          cmonLog.debugLog(className, "getAndSetData", "", "", "dataList Content : " + dataList.get(j));
        }

        // The pool gets one thread for a single member and half the member count otherwise, so 5
        // members give 2 threads; hostList was checked to be non-empty, so the size is at least 1.
        if (threadExecuter == null) {
          if(dataList.size()==1)
          {
            threadExecuter = Executors.newFixedThreadPool(dataList.size());
          }
          else{
            threadExecuter = Executors.newFixedThreadPool(dataList.size() / 2);
          }
        }

        // invokeAll waits for all tasks, so each future is done; get rethrows a task's exception,
        // which the outer catch turns into a 0 result.
        List<Future<String>> writeTask = threadExecuter.invokeAll(dataList);

        for (int j = 0; j < writeTask.size(); j++) {
          Future<String> task = writeTask.get(j);
          if (task.isDone()) {
            // Results are parsed one after another on this thread, so the shared vectorDataMap is
            // never updated by the pool threads.
            String resultStr = task.get();
            if (resultStr != null)
              parseMemberResponse(resultStr);
          }
        }

        // Reports success once all members were queried, even if some replies were null or failed
        // to parse.
        return 1;
      }

    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E296", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception in settind data for Member statsType = ", e);
      return 0;
    }
    // Reached only for a stats type none of the four branches match.
    return 0;
  }

  private ArrayList<String> getMemberIP(String response) {
    cmonLog.debugLog(className, "getMemberIP", "", "", "Method Called. Response from /agent/member = " + response);
    try {
      ArrayList<String> memberIPList = new ArrayList<String>();

      String[] temp = response.split(",");
      for (int i = 0; i < temp.length; i++) {
        memberIPList.add(temp[i].split(":")[0].replace("[", "").replace("\"", "").trim());
      }
      return memberIPList;
    } catch (Exception e) {
      cmonLog.errorLog(className, "getMemberIP", "", "", "Error in getting member IP of the cluster.");
    }
    return null;
  }

  /**
   * Parses one member's self reply and folds it into vectorDataMap through parseStatsBasedData, so
   * the vector name comes from the configured vector source.
   */
  private byte parseMemberResponse(String response) {
    cmonLog.debugLog(className, "parseMemberResponse", "", "", "Method Called. StatsType = " + configProperty.getStatsType() + ", Response from url /agent/self= " + response);

    try {
      JSONParser parser = new JSONParser();
      JSONObject json = (JSONObject) parser.parse(response);

      if (json == null || json.isEmpty()) {
        cmonLog.errorLog(className, "parseMemberResponse", "", "", "Unable tp parse Member response , found from url = " + configProperty.getUrlPath());
        return 0;
      }

      cmonLog.debugLog(className, "parseMemberResponse", "", "", "Member Response json = " + json);

      parseStatsBasedData(json);

      cmonLog.debugLog(className, "parseMemberResponse", "", "", " vectorDataMap : " + vectorDataMap);

      return 1;

    } catch (Exception e) {
      cmonLog.errorLog(className, "parseMemberResponse", "", "", "Error in parsing resp /agent/self response = " + e.toString());
      return 0;
    }
  }

  /**
   * Converts a last-contact text to a double. For either marker character the number before it is
   * divided by 1000. "never" gives 0. For "ms" a space before the unit is optional: "5ms" and
   * "5 ms" give 5. Any other text, or a parse failure, gives 0.0.
   */
  private double convertTimeToMillSec(String lastContact) {
    cmonLog.debugLog(className, "convertTimeToMillSec", "", "", "Method Called. Last Contact Value = " + lastContact);

    double time = 0.0;
    try {

      // The two marker characters are checked before never and ms, so a text holding a marker is
      // always divided by 1000 even if it also contains ms.
      if (lastContact.indexOf(194) > -1) {
        time = Double.parseDouble(lastContact.substring(0, lastContact.indexOf(194))) / 1000;
      } else if (lastContact.indexOf(181) > -1) {
        time = Double.parseDouble(lastContact.substring(0, lastContact.indexOf(181))) / 1000;
      } else if (lastContact.equalsIgnoreCase("never")) {
        time = 0.0;
      } else if (lastContact.indexOf("ms") > -1) {
        // Text such as "12.5 ms" yields 12.5, with the trim removing the space before the unit.
        time = Double.parseDouble(lastContact.substring(0, lastContact.indexOf("ms")).trim());
      }
    } catch (Exception ex) {
      cmonLog.errorLog(className, "convertTimeToMillSec", "", "", "Unable to convert last contact data [" + lastContact + "]  to milliseconds ");
    }
    return time;
  }

  /**
   * Expects a JSON array with one object per service and turns each object into a vector; an empty
   * array counts as a failure and returns 0.
   */
  private byte parseServicesResponse(String response) {
    cmonLog.debugLog(className, "parseServicesResponse", "", "", "Method Called. Response from url " + configProperty.getUrlPath() + " = " + response);
    try {
      JSONParser parser = new JSONParser();
      JSONArray servicesJson = (JSONArray) parser.parse(response);

      cmonLog.debugLog(className, "parseServicesResponse", "", "", "Service Response = " + servicesJson);

      if (servicesJson == null || servicesJson.isEmpty()) {
        cmonLog.errorLog(className, "parseServicesResponse", "", "", "Response from URL = " + configProperty.getUrlPath() + ", is not parsable hence returning from further processing");
        return 0;
      }

      for (int i = 0; i < servicesJson.size(); i++) {
        JSONObject json = (JSONObject) servicesJson.get(i);
        parseStatsBasedData(json);
      }
      cmonLog.debugLog(className, "parseServicesResponse", "", "", "Vector Model data map created is  = " + vectorDataMap.toString());
      return 1;
    } catch (Exception ex) {
      cmonLog.errorLog(className, "parseServicesResponse", "", "", "Error in parsing /internal/ui/services response = " + ex);
    }

    return 0;
  }

  /**
   * Turns one JSON object into metric values stored in vectorDataMap under a vector name. The name
   * comes from the first configured vector source: with no source name its keys are read from the
   * object itself, and with an Object source they are read from the named child object. An Array
   * source leaves the name null, so the object is skipped with 0.
   */
  public byte parseStatsBasedData(JSONObject json) {
    cmonLog.debugLog(className, "parseStatsBasedData", "", "", "Method Called. Response = " + json);

    try {
      if (json != null && json.isEmpty() == false) {
        ConsulSource vectorSource = consulConfiguration.getVector().get(0);
        String vectorNameLbl = vectorSource.getName();
        String[] vectorKeys = vectorSource.getKeys();
        ConsulDataModel dataModel = null;
        String vecName = null;
        JSONObject vecJsonObj = null;

        if (vectorNameLbl == null) {// form vecName by populating keys using response received
          vecName = getVectorName(vectorKeys, json);
        } else {
          String type = vectorSource.getType();
          if (type.equals("Object")) {
            vecJsonObj = (JSONObject) json.get(vectorNameLbl);
            vecName = getVectorName(vectorKeys, vecJsonObj);
          } else {
            cmonLog.debugLog(className, "parseStatsBasedData", "", "", "Source type is Array Type, Type = " + type);
          }
        }

        if (vecName == null) {
          cmonLog.errorLog(className, "parseStatsBasedData", "", "", "Vector Name not formed. ");
          return 0;
        }
        cmonLog.debugLog(className, "parseStatsBasedData", "", "", "Vector Name Formed = " + vecName);

        // An existing model is reused, so several objects that map to the same vector name add to
        // one model, which is what lets the keyVal counters below accumulate.
        if (vectorDataMap.get(vecName) != null) {
          dataModel = (ConsulDataModel) vectorDataMap.get(vecName);
        } else {
          dataModel = new ConsulDataModel(configProperty.getStatsType(), cmonLog);
        }

        // set value at specified index
        ArrayList<ConsulMetricMetaData> metricList = consulConfiguration.getMetrics();
        for (int i = 0; i < metricList.size(); i++) {
          ConsulMetricMetaData metaData = metricList.get(i);

          // Only the first configured index is used here; metrics with an empty id array are
          // skipped.
          if (metaData.getId().length > 0) {
            int idInt = metaData.getId()[0];
            cmonLog.debugLog(className, "parseStatsBasedData", "", "", "Metric will be set at index = " + idInt);

            ConsulSource source = metaData.getSource(); // Getting source of the metric.
            Object dataObj = getMetricDataRecursive(source, json); // getting data for metric and source.

            // One missing metric stops this object with 0; metrics handled before it are already
            // stored in vectorDataMap by the put at the end of each pass.
            if (dataObj == null) {
              cmonLog.errorLog(className, "parseStatsBasedData", "", "", "Error in getting data for source = " + source + " from response = " + json);
              return 0;
            }

            HashMap dataMap = dataModel.getDataMap();// Getting current data map of the model.
            cmonLog.debugLog(className, "parseStatsBasedData", "", "", "Getting Data Map from = " + dataMap);

            // For an array value the stored metric is its element count, so a three-element list
            // gives "3", and an empty or null list gives "0.0".
            if (dataObj instanceof JSONArray) {// Means metric is of type JSONArray, its value is the number of elements
              JSONArray array = (JSONArray) dataObj;
              if (array != null && array.isEmpty() == false)
                dataMap.put(idInt, String.valueOf(array.size()));
              else
                dataMap.put(idInt, "0.0");

              cmonLog.debugLog(className, "parseStatsBasedData", "", "", "Data map after adding the metrics data = " + dataMap);
              dataModel.setDataMap(dataMap);// Inserting data in data model again.
            }

            else if (dataObj instanceof Object) {// Will call in case where value will be returned in other than JSONArray and may be specific to/or not to any field

              String keyVal = metaData.getKeyVal();
              int incNumBy = metaData.getIncrementBy();

              if (keyVal == null) {// set the metric on specific index provided in metadata locatoin on the source.
                // Without keyVal the raw value goes through convertTimeToMillSec, so only texts in
                // the forms it recognises produce a nonzero number; anything else is stored as
                // 0.0.
                double data = convertTimeToMillSec(dataObj.toString());
                cmonLog.debugLog(className, "parseStatsBasedData", "", "", "Data map after adding the metrics data for statstype = " + configProperty.getStatsType() + " , Index = " + idInt + ", Data = " + String.valueOf(data));
                dataMap.put(idInt, String.valueOf(data));
              } else { // check the for increment of metric on specific field and its specific value.

                cmonLog.debugLog(className, "parseStatsBasedData", "", "", "keyVal = " + keyVal + " dataObj = " + dataObj);
                // A counter metric: with keyVal "passing" and incrementBy 1, three objects under
                // the same vector whose value is "passing" store 1, then 2, then 3.
                if (dataObj.toString().equals(keyVal)) {
                  int intData = incNumBy;
                  if (dataMap.get(idInt) != null) {
                    intData = Integer.parseInt(((String) dataMap.get(idInt)).toString()) + incNumBy;
                  }
                  cmonLog.debugLog(className, "parseStatsBasedData", "", "", "Data map after adding the metrics data for statstype = " + configProperty.getStatsType() + " , Index = " + idInt + ", Data = " + String.valueOf(intData));
                  dataMap.put(idInt, String.valueOf(intData));
                }

                // When nothing has matched, the index still gets "0", so the metric is always
                // present in the printed line.
                if ((String) dataMap.get(idInt) == null) {
                  dataMap.put(idInt, "0");
                }
              }
            }
            cmonLog.debugLog(className, "parseStatsBasedData", "", "", "Vector Name = " + vecName + " Data = " + dataModel.toString());
            // Stored after every metric rather than once at the end, so a later failure in the
            // same object keeps what was already set.
            vectorDataMap.put(vecName, dataModel);// adding the data model back to the map.
          }
        }
        return 1;
      } else {
        cmonLog.debugLog(className, "parseStatsBasedData", "", "", "JSON Response is empty or null. Response = " + json);
      }
    } catch (Exception e) {
      cmonLog.errorLog(className, "parseStatsBasedData", "", "", "Error in getting data for source = " + e);
    }
    return 0;
  }

  /**
   * Convenience form for callers that do not need to know which Array source was reached.
   */
  public Object getMetricDataRecursive(ConsulSource source, JSONObject json) {
    return getMetricDataRecursive(source, json, null);
  }

  /*
   * Follows nested sources until one with keys is reached. An Array source returns its JSONArray
   * (and is added to sourceList when given), otherwise the value of the first key is returned.
   */
  public Object getMetricDataRecursive(ConsulSource source, JSONObject json, ArrayList<ConsulSource>sourceList) {

    Object dataObj = null;
    try {

      // A source without keys is only a path step: the child object named by the source is taken
      // and the search goes on with the nested source; a missing child gives null.
      if (source.getKeys() == null) {
        JSONObject jsonObj = (JSONObject) json.get(source.getName());

        if (jsonObj != null) {
          return getMetricDataRecursive(source.getSource(), jsonObj, sourceList);
        } else {
          return null;
        }
      } else {

        String type = source.getType();// Getting type of source.
        String name = source.getName();// Getting Name of source.

        JSONObject sourceRawData = json;

        // An Array source returns the whole array without reading any key, and the source is
        // recorded so the caller can learn which keys apply to the array's elements.
        if (type != null && type.equals("Array")) {

          if(sourceList!=null){
            sourceList.add(source);
          }

          JSONArray jsonArray = (JSONArray) json.get(name);
          cmonLog.debugLog(className, "getMetricDataRecursive", "", "", "Type = " + type + "Data = " + jsonArray);
          return jsonArray;
        } else if (type != null && type.equals("Object")) {
          // An Object source reads its keys from the named child; a source of any other type reads
          // them from the current object.
          sourceRawData = (JSONObject) json.get(name);
        }

        if (sourceRawData != null) {

          String[] keys = source.getKeys();// getting keys to process.

          if (keys != null && keys.length > 0) {
            // Only the first key is read; any further keys in the source are ignored here.
            dataObj = sourceRawData.get(keys[0]);
            cmonLog.debugLog(className, "getMetricDataRecursive", "", "", "Type = " + type + ",  Data = " + dataObj);
            return dataObj;
          } else {

            cmonLog.errorLog(className, "getMetricDataRecursive", "", "", "Key List to fetch data is empty.");
            return null;
          }
        }

        else {
          cmonLog.errorLog(className, "getMetricDataRecursive", "", "", "Unable to fetch json from source name = " + name + " from response = " + json);
          return null;
        }

      }
    } catch (Exception e) {
      cmonLog.errorLog(className, "getMetricDataRecursive", "", "", "Error in getting data json = " + e);
    }
    return dataObj;
  }

  /**
   * Joins the values of the given keys with underscores; keys Node and Datacenter with values n1
   * and dc1 give "n1_dc1". A null entry ends the list early, and a key missing from the object
   * adds the text "null" to the name.
   */
  public String getVectorName(String[] vectorName, JSONObject json) {
    Object vectorNameObj = null;
    try {
      cmonLog.debugLog(className, "getVectorName", "", "", "List size to form vector is = " + vectorName.length);
      for (int i = 0; i < vectorName.length; i++) {
        String key = vectorName[i];
        cmonLog.debugLog(className, "getVectorName", "", "", "Key Name to form vector = " + key);

        if (key == null)
          break;

        if (i == 0) {
          vectorNameObj = json.get(key);
        } else {
          vectorNameObj = vectorNameObj + "_" + json.get(key);
        }
      }

    } catch (Exception e) {
      cmonLog.errorLog(className, "getVectorName", "", "", "Error in getting vector name = " + e);
      return null;
    }
    cmonLog.debugLog(className, "getVectorName", "", "", "Vector Name = " + vectorNameObj);
    return vectorNameObj.toString();
  }

  /**
   * Expects a JSON array with one object per datacenter entry; a reply that is not an array fails
   * the cast and returns 0.
   */
  private byte parseDCResponse(String response) {
    cmonLog.debugLogAlways(className, "parseDCResponse", "", "", "Method Called. Response from url " + configProperty.getUrlPath());

    try {
      JSONParser parser = new JSONParser();
      JSONArray jsonDCArray = (JSONArray) parser.parse(response);

      for (int i = 0; i < jsonDCArray.size(); i++) {
        JSONObject json = (JSONObject) jsonDCArray.get(i);
        parseStatsBasedData(json);
      }

      cmonLog.debugLog(className, "parseDCResponse", "", "", "Result : " + vectorDataMap.toString());

      return 1;

    } catch (Exception e) {
      cmonLog.errorLog(className, "parseDCResponse", "", "", "Error in parsing json response data for Datacenter = " + e);
    }

    return 0;
  }

  /**
   * Builds one vector, keyed by host, from a metrics reply whose values sit in arrays of named
   * entries. Each configured metric finds its array, picks the entries whose name matches, and
   * copies the configured attributes into the model at the paired indexes.
   */
  private byte parseAgentResponse(JSONObject json, String host) {
    cmonLog.debugLog(className, "parseAgentResponse", "", "", "Method Called.");
    boolean isVectorCreated = false;
    try {
      ConsulDataModel dataModel = null;

      if (vectorDataMap.get(host) != null) {
        dataModel = (ConsulDataModel) vectorDataMap.get(host);
      } else {
        dataModel = new ConsulDataModel(configProperty.getStatsType(), cmonLog);
      }

      ArrayList<ConsulMetricMetaData> metricList = consulConfiguration.getMetrics();

      for (int i = 0; i < metricList.size(); i++) {
        ConsulMetricMetaData metaData = metricList.get(i);

        int[] metricIds = metaData.getId();
        String[] nameKey = metaData.getIdAttr();// attributes holding the metric values.
        cmonLog.debugLog(className, "parseAgentResponse", "", "", "Metric will be set at index = " + nameKey);

        ConsulSource source = metaData.getSource(); // Getting source of the metric

        String attrVal = (String) metaData.getMetricName();
        String metricCompareString = metaData.getChecksWith();// get the comparison string from the metaData.
        // getMetricDataRecursive adds the Array source it reaches to this list; if the path never
        // reaches one, get(0) throws and the whole reply returns 0.
        ArrayList<ConsulSource> sourceList = new ArrayList<ConsulSource>(1);// list with size 1 to get the actual source which will hold the key and value.
        Object dataObj = getMetricDataRecursive(source, json, sourceList);
        source = sourceList.get(0); // Actual source which will have key value pair.
        cmonLog.debugLog(className, "parseAgentResponse", "", "", "Actual Source to fetch the data is = " + source);

        if (dataObj instanceof JSONArray) {
          JSONArray jsonArray = (JSONArray) dataObj;
          JSONObject jsonSubObj = null;

          for (int k = 0; k < jsonArray.size(); k++) {

            jsonSubObj = (JSONObject) jsonArray.get(k);
            // The Array source's first key names the attribute that holds each entry's metric
            // name.
            if (source.getKeys().length > 0) {
              String nameAttrVal = (String) jsonSubObj.get(source.getKeys()[0]);

              if (nameAttrVal == null)
                cmonLog.errorLog(className, "parseAgentResponse", "", "", "Metric Name fetched is null = " + nameAttrVal);
              else {

                // An entry matches by exact name, or by prefix when checksWith is "startsWith".
                if (!nameAttrVal.equals(metaData.getMetricName())) {
                  if (!metricCompareString.equals("startsWith") || !nameAttrVal.startsWith(metaData.getMetricName()))
                    continue;
                  else {
                    attrVal = nameAttrVal;
                  }
                } else {
                  attrVal = nameAttrVal;
                }

                cmonLog.debugLog(className, "parseAgentResponse", "", "", "Metric Name = " + attrVal);

                HashMap dataMap = dataModel.getDataMap();// Getting current data map of the model.

                for (int ctr = 0; ctr < metricIds.length; ctr++) {
                  // idAttr and id are paired by position, so idAttr must have at least as many
                  // entries as id; an attribute missing from the entry leaves that index
                  // unchanged.
                  Object data = jsonSubObj.get(nameKey[ctr]);

                  if (data != null) {
                    // divideBy takes precedence over multiplyBy; a value of 2048 with divideBy
                    // 1024 becomes 2 before fmtDouble formats it.
                    if (metaData.getDivideBy() > 0) {
                      data = cmonUtils.fmtDouble(Double.parseDouble(data.toString()) / metaData.getDivideBy());
                    } else if (metaData.getMultiplyBy() > 0) {
                      data = cmonUtils.fmtDouble(Double.parseDouble(data.toString()) * metaData.getMultiplyBy());
                    }
                    cmonLog.debugLog(className, "parseAgentResponse", "", "", "Data = " + data);
                    dataMap.put(metricIds[ctr], data.toString());
                  }
                }

                dataModel.setDataMap(dataMap);
              }
            }
          }
        }
      }

      cmonLog.debugLog(className, "parseAgentResponse", "", "", "Data in vector data map = " + vectorDataMap);
      // The model is stored even when no entry matched, so the host always appears as a vector
      // after a parsed reply.
      vectorDataMap.put(host, dataModel);
      isVectorCreated = true;

      if (isVectorCreated)
        return 1;
    } catch (Exception e) {
      cmonLog.errorLog(className, "parseAgentResponse", "", "", "Error in adding data ");
      return 0;
    }
    return 0;
  }

  /**
   * Writes every vector in vectorDataMap to the client and then sends a delete message for known
   * vectors not printed in this round. When more than one sample is configured, the output is
   * wrapped in SAMPLE_BEGIN and SAMPLE_END.
   */
  private void printData() {
    cmonLog.debugLog(className, "printData", "", "", "Method Called. Statstype = " + configProperty.getStatsType());
    HashMap<String, String> currVecData = new HashMap<String, String>();

    try {

      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      cmonLog.debugLog(className, "printData", "", "", "vec Data map = " + vectorDataMap);

      for (String vecKey : vectorDataMap.keySet()) {

        boolean firstVecPrint = false;
        ConsulModel dataModel = (ConsulModel) vectorDataMap.get(vecKey);

        // A new vector name gets the next sequence ID, so the first vector seen gets 0 and the
        // next gets 1.
        if (vecSeqIDMap.get(vecKey) == null) {
          firstVecPrint = true;
          vecSeqIDMap.put(vecKey, vecSeqIDs++);
        }

        // currVecData records which vector names were printed this round, for the delete check
        // after the loop.
        if (currVecData.get(vecKey) == null) {
          currVecData.put(vecKey, "");
        }

        String vectorKey = vecKey;

        if (configProperty.getVecPrefix() != null && !configProperty.getVecPrefix().equals("")) {
          // A non-empty prefix is joined to the name with strVectorSeparator, and only the printed
          // name changes; the maps still use the bare key.
          vectorKey = configProperty.getVecPrefix() + strVectorSeparator + vectorKey;
        }

        try {
          if (firstVecPrint) {
            cmonLog.debugLog(className, "printData", "", "", "Sending data to Netstorm - " + vecSeqIDMap.get(vecKey) + ":" + vectorKey + "|" + dataModel.printResult().toString() + "\n");
          } else {
            cmonLog.debugLog(className, "printData", "", "", "Sending data to Netstorm - " + vecSeqIDMap.get(vecKey) + "|" + dataModel.printResult().toString() + "\n");
          }

          // The first line for a vector carries "id:name|data" to announce the name with its ID;
          // later lines send only "id|data".
          if (firstVecPrint)
            sendData(vecSeqIDMap.get(vecKey) + ":" + vectorKey + "|" + dataModel.printResult().toString());
          else
            sendData(vecSeqIDMap.get(vecKey) + "|" + dataModel.printResult().toString());
        } catch (Exception e) {
          Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
          cmonLog.stackTraceLog(className, "printData", "", "", "Exception = ", e);
          closeMonitor();
        }
      }

      // Given every known ID and the names printed now, the helper returns the delete text for
      // vectors that dropped out, or an empty string when none did.
      String emptyVectorStr = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, currVecData);

      if (!emptyVectorStr.equals("")) {
        cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for " + emptyVectorStr);
        sendData(emptyVectorStr);
      }
    } catch (Exception e) {
      cmonLog.errorLog(className, "printData", "", "", "Error in sending data." + e.toString());
    } finally {
      try {
        if (monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "printData", "", "", "Exception in finally printData", e);
      }
    }
  }

  /**
   * Calls shutdown only, which stops new tasks without waiting for running ones; it does nothing
   * when no member poll has created the pool.
   */
  public void shutDownExecutorThread() {
    cmonLog.debugLog(className, "shutDownExecutorThread", "", "", "Method Called.");
    if (threadExecuter != null)
      if (!threadExecuter.isShutdown()) {
        threadExecuter.shutdown();
      }
  }

  /**
   * When started from main the JVM exits; when hosted, the Server or executor is asked to end this
   * monitor's thread.
   */
  @Override
  public void closeMonitor() {
    cmonLog.debugLog(className, "closeMonitor", "", "", "Method Called.");
    shutDownExecutorThread();
    if (!isFromMain) {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      if (server != null) {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
        server.endMonitorThread(strTestRun);
      } else if (executor != null) {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
        executor.endMonitorThread();
      }
    } else {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      System.exit(0);
    }
  }

  /**
   * Polls until the hosted monitor is interrupted, or forever when started from main. Success
   * resets the retry counter and prints; failure returns to the configured host and counts toward
   * maxRetryCount.
   */
  @Override
  public void runOnce() {
    cmonLog.debugLog(className, "runOnce", "", "", "Method Called.");
    int currTryCount = 0;
    try {

      while ((monParam != null && monParam.isInterrupted() == false) || isFromMain) {

        // Checked before every poll so the monitor stops as soon as the run it belongs to has
        // ended.
        if (isTestOver()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          closeMonitor();
          return;
        }

        if (getAndSetData() == 1) {
          currTryCount = 0;
          printData();
        } else {
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting data from URL = " + configProperty.getUrlPath() + ", Monitor is Retrying to make connection with the URL with retry attempt = " + currTryCount);
          // The next poll asks the configured host for the leader again.
          configProperty.setLeaderHost(null);
          genericRestConfig.setHost(configuredHost);
          if (currTryCount >= configProperty.getMaxRetryCount()) {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
            closeMonitor();
          }
          currTryCount++;
        }
        // Cleared after printing so a vector missing from the next reply is not printed again and
        // becomes a delete candidate in printData.
        vectorDataMap.clear();
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        // The interval is slept after failures too, so retries are spaced one interval apart.
        Thread.sleep(interval);
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce ", e);
      closeMonitor();
    }
  }

  /**
   * sendRequestToServer comes from the parent class; an empty body is turned into null so callers
   * need only a null check.
   */
  private String getResponse(String urlPath) {
    String response = null;
    cmonLog.debugLog(className, "getResponse", "", "", "Method called. Requested URL = " + urlPath);

    response = sendRequestToServer(urlPath);

    if (response == null || response.equals("")) {
      cmonLog.errorLog(className, "getResponse", "", "", "Error:- Response not found for URL =" + urlPath);
      return null;
    }

    return response;
  }

  /**
   * Runs the monitor in the foreground; isFromMain lets runOnce loop without monParam and makes
   * closeMonitor exit the process.
   */
  public static void main(String[] args){
    cm_consul_mon consulMon = new cm_consul_mon();
    consulMon.isFromMain = true;
    // Output goes to standard output instead of a client connection.
    consulMon.outToClient = new DataOutputStream(System.out);
    // The result is not checked; a parse failure has already called closeMonitor, which exits the
    // process on this path.
    consulMon.parseOption(args);
    consulMon.consulConfiguration = new ConsulJSONParser(consulMon.configProperty.getStatsType(), consulMon.cmonLog, consulMon.cmonConfig).getJsonConfigurationData();
    consulMon.runOnce();
  }
}
