/*
 * Polls a NiFi REST API on a fixed interval and writes one metrics line per monitored component to
 * the agent's output stream. Each cycle first walks the process-group tree: starting at the root
 * group, each fetched group's child-group URLs are fetched in turn, and every group is stored in
 * dataMap under its name. For the "controller" stats type those group records are written
 * directly. For any other accepted type, each group's status endpoint is queried and the group,
 * processor, connection or port records replace the collected groups. Vector indexes persist
 * across cycles in indexResultMap, while dataMap is rebuilt on every cycle.
 */
package com.dorrerio.monitoring.apache_nifi;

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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class cm_apache_nifi_stats extends cm_http_monitor_ex implements Monitor
{
  /**
   * Holds the URL of the next request and is shared mutable state: getMetricRequestURL sets it to
   * the root group, while fetchEveryGroupDetatils and getJSONDataForProcessGroup overwrite it
   * before each call. getAllControllerData reads it rather than taking a parameter.
   */
  private String baseURLPath = "";
  /**
   * Selects what is reported: "controller", "processGroup", "processor", "connection" or "port",
   * matched without regard to case. parseOption passes any other value, including the default
   * empty string, to usage().
   */
  private String statsType = "";
  private String hostIp = "";
  private int port;
  private String urlPrefix = "http://";
  /**
   * Prepended to each new vector name with strVectorSeparator; empty means no prefix, which is
   * also what the value NOPREFIX is turned into.
   */
  private String vecPrefix = "";

  private boolean bolRunningAsThread = true;

  private OutputStream os = null;

  /**
   * Maps a vector name to its model for the current cycle. It holds ApacheNifiControllerModel
   * values after the tree walk, and ApacheNifiProcessGroupModel values after printData replaces
   * them for non-controller stats. runOnce clears it after each cycle.
   */
  private HashMap<String, Object> dataMap = new HashMap();
  /**
   * Maps each vector name ever reported to the index it was first given; unlike dataMap it is
   * never cleared, so a component keeps its index across cycles.
   */
  private HashMap<String, Integer> indexResultMap = new HashMap();
  /**
   * Next index to hand out in getIndexedVector; it only grows.
   */
  private int count;

  private MonParameters monParam = null;

  /**
   * Collects user, password, proxy and encryption settings from the command line; it is obtained
   * fresh at the start of parseOption.
   */
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * Socket-hosted mode: takes the parameters from the Server, and startMonitor later writes to
   * that server's client socket.
   */
  public cm_apache_nifi_stats(Server server)
  {
    this.server = server;
    this.monParam = server.monParameters;
    className = "cm_apache_nifi_stats";
    debugLogfileName = "cm_apache_nifi_stats_debug";
    errorLogfileName = "cm_apache_nifi_stats_error";
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }

  /**
   * Executor-hosted mode: the parameters come from the executor, and runOnce uses
   * executor.isMonitorOver() instead of the server heartbeat to decide when to stop.
   */
  public cm_apache_nifi_stats(MonitorExecutor executor)
  {
    this.className = "cm_apache_nifi_stats";
    debugLogfileName = "cm_apache_nifi_stats_debug";
    errorLogfileName = "cm_apache_nifi_stats_error";
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }

  /**
   * Used by main for a standalone run with no server or executor, so monParam stays null.
   */
  public cm_apache_nifi_stats()
  {
    this.className = "cm_apache_nifi_stats";
    debugLogfileName = "cm_apache_nifi_stats_debug";
    errorLogfileName = "cm_apache_nifi_stats_error";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  /**
   * Resets baseURLPath to the root process-group URL; runOnce must call this at the start of every
   * cycle because the previous cycle left baseURLPath pointing at the last child or status URL it
   * requested.
   */
  private void getMetricRequestURL()
  {
    cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Method Called.");

    try
    {
      this.baseURLPath = this.urlPrefix + this.hostIp + ":" + this.port + "/nifi-api/controller/process-groups/root?verbose=true";
      cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Process Group stats Url is - " + this.baseURLPath);

    }
    catch (Exception ex)
    {
      cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Unknown Request = " + this.baseURLPath);
      cmonLog.stackTraceLog(className, "getMetricRequestURL", "", "", "Exception - ", ex);
    }
  }

  /**
   * Reports a usage or validation problem as a Critical event and then closes the monitor; callers
   * in parseOption keep executing the lines after it.
   */
  @Override
  public void usage(String msg)
  {
    logEvent("Critical", "Error:" + msg);
    closeMonitor();
  }

  /**
   * Main polling loop: each cycle checks whether the test is over, rebuilds the root URL, fetches
   * and writes all data, clears dataMap, checks that the host is still alive and then sleeps for
   * interval milliseconds. Any exception ends the loop with a Critical event and closes the
   * monitor.
   */
  @Override
  public void runOnce()
  {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");

    try
    {
      // Runs until the monitor parameters report an interrupt; a standalone run from main has no
      // parameters, so isFromMain alone keeps it looping.
      while (((monParam != null) && (!monParam.isInterrupted())) || (isFromMain))
      {
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();
        }
        // send data from here
        getMetricRequestURL();
        // printData depends on baseURLPath having just been set by the call above.
        printData();
        // Clearing is needed because the group-name collision logic checks dataMap: stale keys
        // from the last cycle would make every name look like a duplicate and get an id prefix.
        dataMap.clear();

        // With a Server, a closed heartbeat read ends the loop; with only an executor, its
        // isMonitorOver flag does the same. A standalone run has neither and skips both checks.
        if (this.server != null)
        {
          if (this.server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from ns", executor, cmonLog);
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            return;
          }
        }
        else if ((executor != null) && (executor.isMonitorOver()))
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from ns", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
          closeMonitor();
          return;
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        // interval is in milliseconds, as set by cmonUtils.ValidateInterval in parseOption.
        Thread.sleep(interval);
      }
    } catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
      return;
    }
  }

  /**
   * Entry point used by the host: it prepares the output stream, parses the argument string into
   * options, and then blocks in runOnce until the monitor stops.
   */
  @Override
  public void startMonitor()
  {
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "method called");
      String prgArgs;
      // Only the server path creates outToClient here from the client socket; the executor path
      // leaves outToClient as it was.
      if (this.server != null)
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket Output stream");
        this.os = this.server.clientSocket.getOutputStream();
        cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
        this.outToClient = new DataOutputStream(this.os);
        prgArgs = this.server.monParameters.cmdArgs;

      }
      else
      {
        prgArgs = this.executor.getMonParameters().cmdArgs;
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called args = prgArgs (sent from MonitorExecutor.java)  =" + this.executor.getMonParameters().cmdArgs);
      }

      // cmdArgs arrives as one string and is split into an argv-style array for Getopt.
      String[] args = cmonUtils.convertStringTOStringArray(prgArgs);

      parseOption(args);
      runOnce();
    }
    catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E274", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", ex);
      logEvent("Critical", "exception to start the mOnitor");
      closeMonitor();
    }
  }

  /**
   * Returns the text that identifies a vector in an output line. The first time a name is seen it
   * gets the next index and the full "index:name" form; after that only the index is sent. It also
   * records the name in samplevectors, the set of names seen in this sample.
   */
  private String getIndexedVector(String vector, HashMap<String, String> samplevectors) {
    cmonLog.debugLog(className, "getIndexedVector", "", "", "method called. with key = " + vector);
    String finalVector = "";
    try {
      boolean isNewVector = false;
      // A name seen for the first time is given the current count, which then grows by one;
      // example: with count at 3, "Flow" gets 3 and count becomes 4.
      if (!this.indexResultMap.containsKey(vector)) {
        isNewVector = true;
        this.indexResultMap.put(vector, Integer.valueOf(this.count++));
      }

      // samplevectors only marks presence, so the value is an empty string.
      if (samplevectors.get(vector) == null) {
        samplevectors.put(vector, "");
      }

      int vectorIndex = ((Integer)this.indexResultMap.get(vector)).intValue();

      finalVector = vector;

      // The prefix goes only into the full name; it does not affect the index lookup, which uses
      // the unprefixed name.
      if (!this.vecPrefix.equals("")) {
        finalVector = this.vecPrefix + this.strVectorSeparator + finalVector;
      }

      // Example: new name "Flow" with index 3 and no prefix gives "3:Flow"; on the next cycle the
      // same name gives just "3".
      if (isNewVector)
        finalVector = vectorIndex + ":" + finalVector;
      else {
        finalVector = vectorIndex + "";
      }

      // Commas become spaces and then all spaces become underscores; example: "3:A, B" becomes
      // "3:A,_B"? no, it becomes "3:A__B" because the comma turns into a second space first.
      finalVector = finalVector.replaceAll(",", " ").replaceAll(" ", "_");
    }
    catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getIndexedVector", "", "", "Caught Exception", ex);
    }

    return finalVector;
  }

  /**
   * Produces one cycle of output. It walks the group tree, optionally swaps the group records for
   * per-type records, writes one "vector|values" line per dataMap entry, and then sends any
   * delete-vector message. When more than one sample is configured, the lines are framed by
   * SAMPLE_BEGIN and SAMPLE_END, and the end marker is sent from finally so it follows the begin
   * marker even after an exception.
   */
  private void printData() {
    cmonLog.debugLog(className, "printData", "", "", "Method Called.");

    try {
      // A failure here is logged and the monitor is closed, but the method continues with whatever
      // dataMap holds.
      if (!fetchEveryGroupDetatils()) {
        Utils.logErrorMsg(className, outToClient, "ERR_E303", "Response not found from url", executor, cmonLog);
        cmonLog.errorLog(className, "printVector", "", "", "Response not found from url = " + this.baseURLPath);
        logEvent("Critical", "No vector found that starts with given URL - " + this.baseURLPath);
        closeMonitor();
      }

      // For any stats type other than controller, the collected process groups are replaced
      // by the per-group stats of the requested type.
      if (!this.statsType.equalsIgnoreCase("controller")) {
        // Only each group's id and name are kept; ids are the map keys, so a group appearing under
        // two names in dataMap is queried once.
        Set set = this.dataMap.keySet();
        HashMap idAndName = new HashMap();
        for (Iterator i = set.iterator(); i.hasNext(); ) {
          String key = (String)i.next();
          ApacheNifiControllerModel val = (ApacheNifiControllerModel)this.dataMap.get(key);
          idAndName.put(val.getId(), val.getName());
        }

        // dataMap must be emptied before the per-type fetches, because those fetches put component
        // records into the same map and check it for name collisions.
        this.dataMap.clear();
        for(Iterator iterator2 = idAndName.keySet().iterator(); iterator2.hasNext();) {
          String groupId = (String)iterator2.next();

          // A failed group is reported and the monitor closed, but the loop continues with the
          // remaining groups.
          if (!getProcessGroupAllStats(groupId, (String)idAndName.get(groupId))) {
            Utils.logErrorMsg(className, outToClient, "ERR_E303", "Response not found from url", executor, cmonLog);
            cmonLog.errorLog(className, "printVector", "", "", "Response not found from url = " + this.baseURLPath);
            logEvent("Critical", "No data found that starts with given URL - " + this.baseURLPath);
            closeMonitor();
          }
        }
      }

      // Collects the vector names written in this sample, filled by getIndexedVector, for
      // comparison with the long-lived indexResultMap.
      HashMap sampleVectors = new HashMap();
      // Sample markers are only sent when monParam exists and asks for more than one sample, so a
      // standalone run never sends them.
      if ((this.monParam != null) && (this.monParam.getNumSamples() > 1)) {
        sendData("SAMPLE_BEGIN\n");
      }

      // Iteration follows HashMap order, so lines are not written in any fixed order between
      // cycles.
      Set set = this.dataMap.entrySet();
      for (Iterator i = set.iterator(); i.hasNext(); ) {
        Map.Entry data = (Map.Entry)i.next();
        String finalVector = getIndexedVector((String)data.getKey(), sampleVectors);

        Object obj = data.getValue();

        // Per-type records print the fields chosen by statsType; controller records, which remain
        // only for the "controller" type, print their fixed set of counts.
        if ((obj instanceof ApacheNifiProcessGroupModel)) {
          ApacheNifiProcessGroupModel user1 = (ApacheNifiProcessGroupModel)obj;
          sendData(finalVector + "|" + user1.printResult(this.statsType) + "\n");
          cmonLog.debugLog(className, "printData", "", "", "Data as: " + finalVector + "|" + user1.printResult(this.statsType) + "\n");
        }
        else {
          ApacheNifiControllerModel user2 = (ApacheNifiControllerModel)obj;
          sendData(finalVector + "|" + user2.printResult() + "\n");
          cmonLog.debugLog(className, "printData", "", "", "Data as: " + finalVector + "|" + user2.printResult() + "\n");
        }
      }

      // Passes both the full index map and this sample's seen names; a non-empty result is sent as
      // is.
      String deleteVectors = cmonUtils.getDeleteVectorsFromSample(this.indexResultMap, sampleVectors);
      if (!deleteVectors.equals("")) {
        cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for " + deleteVectors);
        sendData(deleteVectors);
      }

    }
    catch (Exception ex)
    {
      cmonLog.debugLog(className, "printVector", "", "", "exception occured in printing attributes.");
      cmonLog.stackTraceLog(className, "printVector", "", "", "Exception - ", ex);
      logEvent("Critical", "Not able to generate data, please check the given url.");
    }
    finally
    {
      try
      {
        // The end marker uses the same condition as the begin marker so the two stay paired.
        if ((this.monParam != null) && (this.monParam.getNumSamples() > 1)) {
          sendData("SAMPLE_END\n");
        }
      } catch (Exception exception) {
        this.cmonLog.stackTraceLog(this.className, "printVector", "", "", "Exception in sending sample end- ", exception);
      }
    }
  }

  /**
   * Reads command-line options into fields and genericRestConfig, then checks the required
   * combinations. Returns true once all checks have run and false only if an exception escapes;
   * validation failures call usage() rather than returning false.
   */
  @Override
  public boolean parseOption(String[] args) {
    cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    // A new configuration object is taken on each parse, so credentials from an earlier parse are
    // not kept.
    this.genericRestConfig = getGenericRestConfiguration();

    // Create getopt instance
    boolean isHost = false;
    boolean isPort = false;
    boolean isProxyUrl = false;
    boolean isStatsName = false;
    boolean isUsername = false;
    boolean isPassword = false;
    boolean isPrefix = false;
    boolean setInterval = false;
    boolean isProxyUser = false;
    boolean isProxyPwd = false;
    int isProtocol = 0;

    try {
      // Each long option returns the character code of its short form, for example 104 is 'h' for
      // host, 80 'P' for port, 117 'u' for user, 112 'p' for pwd, 78 'N', 84 'T', 85 'U' and 115
      // 's'. The second argument is 1 when a value is required and 0 for flags.
      LongOpt[] longopts = new LongOpt[13];
      longopts[0] = new LongOpt("host", 1, null, 104);
      longopts[1] = new LongOpt("port", 1, null, 80);
      longopts[2] = new LongOpt("user", 1, null, 117);
      String str1 = "pwd";
      String str2 = "proxyUser";
      longopts[3] = new LongOpt(str1, 1, null, 112);
      String str3 = "proxyPwd";
      longopts[4] = new LongOpt(str2, 1, null, 78);
      String str4 = "proxyUrl";
      longopts[5] = new LongOpt(str3, 1, null, 84);
      String str5 = "statsName";
      longopts[6] = new LongOpt(str4, 1, null, 85);
      longopts[7] = new LongOpt(str5, 1, null, 115);
      longopts[8] = new LongOpt("interval", 1, null, 105);
      longopts[9] = new LongOpt("isDebug", 0, null, 68);
      longopts[10] = new LongOpt("vecPrefix", 1, null, 88);
      longopts[11] = new LongOpt("isSecure", 0, null, 83);
      longopts[12] = new LongOpt("isEncryptPwd", 0, null, 69);

      // A letter followed by a colon takes a value; S, E and D are flags.
      Getopt g = new Getopt(className, args, "h:P:U:N:T:u:p:X:i:s:r:SED", longopts);
      // With error printing off, an unknown option comes back as '?' (63) and is only logged by
      // the last case.
      g.setOpterr(false);
      int c;
      while ((c = g.getopt()) != -1) {
        switch (c) {
        case 104:
          this.hostIp = getAndCheckOptArg(isHost, c, g);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the host  = " + this.hostIp);
          isHost = true;
          break;
        case 80:
          // The seen-flag is passed in so getAndCheckOptArg knows whether the option is repeated.
          String StrPort = getAndCheckOptArg(isPort, c, g);
          try {
            this.port = Integer.parseInt(StrPort);
          } catch (NumberFormatException Ex) {
            usage("Port should be numeric and value should be less then 65535.");
          }
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the port  = " + this.port);
          isPort = true;
          break;
        case 117:
          this.genericRestConfig.setUserName(getAndCheckOptArg(isUsername, c, g));
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Username = " + this.genericRestConfig.getUserName());
          isUsername = true;
          break;
        case 112:
          this.genericRestConfig.setPassword(getAndCheckOptArg(isPassword, c, g));
          cmonLog.debugLog(className, "parseOption", "", "", "Setting the Password.");
          isPassword = true;
          break;
        case 78:
          this.genericRestConfig.setProxyUser(getAndCheckOptArg(isProxyUser, c, g));
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Username = " + this.genericRestConfig.getProxyUser());
          isProxyUser = true;
          break;
        case 84:
          this.genericRestConfig.setProxyPassword(getAndCheckOptArg(isProxyPwd, c, g));
          cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Password.");
          isProxyPwd = true;
          break;
        case 85:
          String proxyIpPort = getAndCheckOptArg(isProxyUrl, c, g);
          String[] ipPort = proxyIpPort.split(":");
          if (ipPort.length < 2) {
            usage("Proxy Url should contain Proxy IP and Port as = IP:Port");
          }
          this.genericRestConfig.setProxyHost(ipPort[0]);
          try {
            this.genericRestConfig.setProxyPort(Integer.parseInt(ipPort[1]));
          } catch (NumberFormatException Ex) {
            usage("Port should be numerica and value should be less then 65535.");
          }
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url=" + proxyIpPort);
          isProxyUrl = true;
          break;
        case 115:
          this.statsType = getAndCheckOptArg(isStatsName, c, g);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the stats type = " + this.statsType);
          isStatsName = true;
          break;
        case 88:
          this.vecPrefix = getAndCheckOptArg(isPrefix, c, g);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + this.vecPrefix);

          // NOPREFIX, in any case, explicitly turns the vector prefix off.
          if (this.vecPrefix.equalsIgnoreCase("NOPREFIX")) {
            this.vecPrefix = "";
          }

          isPrefix = true;
          break;
        case 105:
          String sInterval = getAndCheckOptArg(setInterval, c, g);
          setInterval = true;
          // The raw text is checked and converted by cmonUtils.ValidateInterval; the result is
          // used as milliseconds by runOnce.
          this.interval = cmonUtils.ValidateInterval(sInterval);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval(ms) = " + this.interval);
          break;
        case 68:
          this.cmonConfig.addConfigParam("debugFlag", "on");
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
          break;
        case 83:
          // Switches every later-built URL to https; isProtocol is set but not read again in this
          // method.
          this.urlPrefix = "https://";
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the https url");
          isProtocol = 1;
          break;
        case 69:
          this.genericRestConfig.setEncryptedPassword(true);
          cmonLog.debugLog(className, "parseOption", "", "", "Setting the Encrypted Password.");
          break;
        // Unknown options are ignored instead of failing the parse.
        case 63:
          cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
        }

      }

      // Host and port are the only options checked here; the stats name is enforced by the
      // stats-type check further down.
      if ((!isHost) || (!isPort)) {
        Utils.logErrorMsg(className, outToClient, "ERR_E306", "Mandatory option [-h <host> -P <port> -s <statsName>] is missing.", executor, cmonLog);
        usage("Mandatory option [-h <host> -P <port> -s <statsName>] is missing.");
      }

      // A proxy URL needs both proxy user and proxy password; credentials without a proxy URL are
      // accepted.
      if ((isProxyUrl) && ((!isProxyUser) || (!isProxyPwd))) {
        Utils.logErrorMsg(className, outToClient, "ERR_E123", "Username and Password are required for proxy connection.", executor, cmonLog);
        usage("Username and Password are required for proxy connection.");
      }

      // Basic authentication needs both user and password or neither; example: -u alone fails,
      // while -u with -p passes.
      if (((isUsername) && (!isPassword)) || ((!isUsername) && (isPassword)))
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E148", "For basic authentication Username or Password is required", executor, cmonLog);
        usage("For basic authentication Username or Password is required.");
      }

      // An empty statsType, meaning -s was never given, fails this check as well.
      if ((!this.statsType.equalsIgnoreCase("controller")) && (!this.statsType.equalsIgnoreCase("processGroup")) && (!this.statsType.equalsIgnoreCase("processor"))
        && (!this.statsType.equalsIgnoreCase("connection")) && (!this.statsType.equalsIgnoreCase("port")))
      {
        usage("Stats Type is not valid.");
      }
      return true;
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
    }
    return false;
  }

  /**
   * Builds an ApacheNifiControllerModel from the verbose response for one process group: its id,
   * its component counts and the URL of each direct child group. The model is stored in dataMap
   * under the group name. Returns false when the "processGroup" object is missing or any expected
   * field fails to parse.
   */
  private boolean getProcessGroupControllerData(JSONObject controllerJsonData)
  {
    cmonLog.debugLog(this.className, "getProcessGroupControllerData", "", "", "method called.");
    try
    {
      JSONObject processGroupJSON = (JSONObject)controllerJsonData.get("processGroup");
      if (processGroupJSON == null) {
        return false;
      }
      ApacheNifiControllerModel controllerModel = new ApacheNifiControllerModel();
      // Each field is read with toString(), so a missing key throws, the catch returns false and
      // the group is not stored.
      String id = processGroupJSON.get("id").toString();
      controllerModel.setId(id);
      controllerModel.setActiveRemotePortCount(Utils.getIntValueFromObject(processGroupJSON.get("activeRemotePortCount").toString()));
      controllerModel.setRunningCount(Utils.getIntValueFromObject(processGroupJSON.get("runningCount").toString()));
      controllerModel.setInvalidCount(Utils.getIntValueFromObject(processGroupJSON.get("invalidCount").toString()));
      controllerModel.setDisabledCount(Utils.getIntValueFromObject(processGroupJSON.get("disabledCount").toString()));
      controllerModel.setStoppedCount(Utils.getIntValueFromObject(processGroupJSON.get("stoppedCount").toString()));
      controllerModel.setInactiveRemotePortCount(Utils.getIntValueFromObject(processGroupJSON.get("inactiveRemotePortCount").toString()));
      controllerModel.setInputPortCount(Utils.getIntValueFromObject(processGroupJSON.get("inputPortCount").toString()));
      controllerModel.setOutputPortCount(Utils.getIntValueFromObject(processGroupJSON.get("outputPortCount").toString()));

      JSONObject contentObj = (JSONObject)processGroupJSON.get("contents");
      // Only direct children are listed here; deeper levels are reached when
      // fetchEveryGroupDetatils fetches each child URL.
      JSONArray processGroupArray = (JSONArray)contentObj.get("processGroups");

      for (int i = 0; i < processGroupArray.size(); i++) {
        JSONObject processGroup = (JSONObject)processGroupArray.get(i);
        String addUrl = processGroup.get("id").toString();
        // Child URLs use the same verbose endpoint as the root, so each one is parsed again by
        // this method.
        String url = this.urlPrefix + this.hostIp + ":" + (this.port) + "/nifi-api/controller/process-groups/" + addUrl + "?verbose=true";
        controllerModel.getProcessorGroupUrl().add(url);
      }

      String controllerName = processGroupJSON.get("name").toString();

      // Duplicate names get the id text up to and including its first '-'; example: id "a1b2-c3d4"
      // and name "Flow" become "a1b2-Flow". An id with no '-' gives an empty prefix.
      if (this.dataMap.containsKey(controllerName)) {
        String iD = id.substring(0, id.indexOf("-") + 1);
        controllerName = iD + controllerName;
        cmonLog.debugLog(this.className, "getProcessGroupControllerData", "", "", "data map already contains component. so adding first of Id in name as- " + controllerName);
      }
      controllerModel.setName(controllerName);
      cmonLog.debugLog(className, "getProcessGroupControllerData", "", "", "Controller data going to put in data map as: - " + controllerModel);
      this.dataMap.put(controllerName, controllerModel);
    } catch (Exception e) {
      cmonLog.stackTraceLog(this.className, "getProcessGroupControllerData", "", "", "Caught exception in parsing controller data ", e);
      return false;
    }
    return true;
  }

  /**
   * Fills a processor's read and written sizes in KB, its completed task count, its run-status
   * code and its active thread count. It then files the processor under its group. Commas are
   * stripped first because the counts are formatted with thousands separators, for example
   * "1,200".
   */
  private boolean getProcessorData(JSONObject snapshot, ApacheNifiProcessGroupModel processor, String groupName)
  {
    cmonLog.debugLog(this.className, "getProcessorData", "", "", "method called.");
    try
    {
      processor.setBytesRead(getDataInKB(snapshot.get("read").toString()));
      processor.setBytesWrite(getDataInKB(snapshot.get("written").toString()));
      // The task count is kept as a double.
      processor.setCompletedTasks(Utils.getDoubleValueFromObject(snapshot.get("tasks").toString().replace(",", "")));
      processor.setRunStatus(getRunStatus(snapshot.get("runStatus").toString()));
      processor.setActiveThreadCount(Utils.getIntValueFromObject(snapshot.get("activeThreadCount").toString().replace(",", "")));
      cmonLog.debugLog(className, "getProcessorData", "", "", "Processor data going to put in data map as: - " + processor);
      putDataInMap(groupName, processor);
    } catch (Exception e) {
      cmonLog.stackTraceLog(this.className, "getProcessorData", "", "", "Caught Exception", e);
      return false;
    }
    return true;
  }

  /**
   * Fills queued count and queued size for a connection, then renames it to
   * "name-source-destination" before storing, which tells apart connections that share a name.
   * Example: "q" from "Fetch" to "Put" becomes "q-Fetch-Put".
   */
  private boolean getConnectionData(JSONObject snapshot, ApacheNifiProcessGroupModel connection, String groupName) {
    cmonLog.debugLog(this.className, "getConnectionData", "", "", "method called.");
    try
    {
      connection.setQueuedFiles(Utils.getIntValueFromObject(snapshot.get("queuedCount").toString().replace(",", "")));
      connection.setSizeOfQueuedFiles(getDataInKB(snapshot.get("queuedSize").toString()));
      String sourceName = snapshot.get("sourceName").toString();
      connection.setSourceName(sourceName);
      String destName = snapshot.get("destinationName").toString();
      connection.setDestinationName(destName);
      connection.setName(connection.getName() + "-" + sourceName + "-" + destName);
      cmonLog.debugLog(className, "getProcessGroupData", "", "", "Connection data going to put in data map as: - " + connection);
      putDataInMap(groupName, connection);
    } catch (Exception e) {
      cmonLog.stackTraceLog(this.className, "getConnectionData", "", "", "Caught Exception", e);
      return false;
    }
    return true;
  }

  /**
   * Stores a port's run status and thread count. Its key gets an extra level for the port type, so
   * input and output ports with the same name in one group stay separate. Example: group "G" and
   * type "input" file the port under G, separator, input, separator, port name.
   */
  private boolean getPortData(JSONObject snapshot, ApacheNifiProcessGroupModel port, String groupName, String portType) {
    cmonLog.debugLog(this.className, "getPortData", "", "", "method called.");
    try
    {
      port.setRunStatus(getRunStatus(snapshot.get("runStatus").toString()));
      port.setActiveThreadCount(Utils.getIntValueFromObject(snapshot.get("activeThreadCount").toString().replace(",", "")));
      String portName = groupName + this.strVectorSeparator + portType;
      cmonLog.debugLog(className, "getProcessGroupData", "", "", "Port data going to put in data map as: - " + port);
      putDataInMap(portName, port);
    } catch (Exception e) {
      cmonLog.stackTraceLog(this.className, "getPortData", "", "", "Caught Exception", e);
      return false;
    }
    return true;
  }

  /**
   * Adds queue, read, write, transfer and thread figures to a process-group record and stores it
   * under the bare group name. The group is itself the reported component, so unlike putDataInMap
   * no parent group name is added. Returns false on any missing or unparseable field.
   */
  private boolean getProcessGroupData(JSONObject processGroupJson, ApacheNifiProcessGroupModel processGroupModel) {
    cmonLog.debugLog(this.className, "getProcessGroupData", "", "", "method called.");
    try
    {
      processGroupModel.setQueuedFiles(Utils.getIntValueFromObject(processGroupJson.get("queuedCount").toString().replace(",", "")));
      processGroupModel.setSizeOfQueuedFiles(getDataInKB(processGroupJson.get("queuedSize").toString()));
      processGroupModel.setBytesRead(getDataInKB(processGroupJson.get("read").toString()));
      processGroupModel.setBytesWrite(getDataInKB(processGroupJson.get("written").toString()));
      // "transferred" holds a count and a size separated by '/'; see getParsedData.
      String[] parsedData = getParsedData(processGroupJson.get("transferred").toString());
      processGroupModel.setTransferredFiles(Utils.getIntValueFromObject(parsedData[0]));
      processGroupModel.setBytesTransferred(Utils.getDoubleValueFromObject(parsedData[1]));
      processGroupModel.setActiveThreadCount(Utils.getIntValueFromObject(processGroupJson.get("activeThreadCount").toString().replace(",", "")));
      String processGroupName = processGroupModel.getName();

      // Same id-prefix rule as getProcessGroupControllerData: the text of the id up to its first
      // '-' goes in front of a duplicate name.
      if (this.dataMap.containsKey(processGroupName)) {
        String groupId = processGroupModel.getId();
        String iD = groupId.substring(0, groupId.indexOf("-") + 1);
        processGroupName = iD + processGroupName;
        cmonLog.debugLog(className, "getProcessGroupData", "", "", "data map already contains component. so adding first of Id in name as- " + processGroupName);
      }

      cmonLog.debugLog(className, "getProcessGroupData", "", "", "Process group data going to put in data map as: - " + processGroupModel);
      this.dataMap.put(processGroupName, processGroupModel);
    } catch (Exception e) {
      return false;
    }

    return true;
  }

  /**
   * Sets the fields every component type shares: id, name, and input and output as file count plus
   * size in KB. A missing field or a value without '/' makes it return false.
   */
  private boolean getCommonProcessGroupData(JSONObject snapshot, ApacheNifiProcessGroupModel processorGroupModel) {
    cmonLog.debugLog(this.className, "getCommonProcessGroupData", "", "", "method called.");
    try
    {
      processorGroupModel.setId(snapshot.get("id").toString());
      processorGroupModel.setName(snapshot.get("name").toString());
      String[] parsedData = getParsedData(snapshot.get("input").toString());
      processorGroupModel.setInputFiles(Utils.getIntValueFromObject(parsedData[0]));
      processorGroupModel.setSizeOfInputFiles(Utils.getDoubleValueFromObject(parsedData[1]));
      String[] parsedData2 = getParsedData(snapshot.get("output").toString());
      processorGroupModel.setOutputFiles(Utils.getIntValueFromObject(parsedData2[0]));
      processorGroupModel.setSizeOfOutputFiles(Utils.getDoubleValueFromObject(parsedData2[1]));
    } catch (Exception e) {
      return false;
    }

    return true;
  }

  /**
   * Files a component under "group" + separator + "name" in dataMap. When that key is taken, the
   * id prefix up to the first '-' is put before the component name. Example: a second "Log" in
   * group "G" with id "77ab-01" is stored as G, separator, "77ab-Log".
   */
  private boolean putDataInMap(String groupName, ApacheNifiProcessGroupModel componenetModel) {
    cmonLog.debugLog(this.className, "putDataInMap", "", "", "method called. with group name - " + groupName);
    try
    {
      String componentName = groupName + this.strVectorSeparator + componenetModel.getName();

      if (this.dataMap.containsKey(componentName)) {
        String groupId = componenetModel.getId();
        String iD = groupId.substring(0, groupId.indexOf("-") + 1);
        componentName = groupName + this.strVectorSeparator + iD + componenetModel.getName();
        cmonLog.debugLog(className, "putDataInMap", "", "", "data map already contains component. so adding first of Id in name as- " + componentName);
      }

      this.dataMap.put(componentName, componenetModel);
    } catch (Exception e) {
      cmonLog.stackTraceLog(this.className, "putDataInMap", "", "", "Caught Exception: ", e);
      return false;
    }
    return true;
  }

  /**
   * Requests the non-recursive status of one process group and parses it. Returns null for an
   * empty response, a non-JSON response or any exception. It leaves baseURLPath set to this status
   * URL, which printData uses in its error messages.
   */
  private JSONObject getJSONDataForProcessGroup(String id) {
    cmonLog.debugLog(this.className, "getJSONDataForProcessGroup", "", "", "method called with Id - " + id);
    try
    {
      this.baseURLPath = (this.urlPrefix + this.hostIp + ":" + (this.port) + "/nifi-api/" + "controller/process-groups/" + id + "/status?recursive=false");
      String allData = sendRequestToServer(this.baseURLPath);

      if (allData.equals("")) {
        cmonLog.errorLog(this.className, "getAllControllerData", "", "", "Response not found from url = " + this.baseURLPath);
        return null;
      }
      JSONObject allDataJSON = getJSONObject(allData);
      if (allDataJSON != null) {
        return allDataJSON;
      }
      cmonLog.errorLog(this.className, "getAllControllerData", "", "", "Response is not in JSON format, found from url = " + this.baseURLPath);
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(this.className, "getAllControllerData", "", "", "Caught Exception: ", e);
      return null;
    }
    return null;
  }

  /**
   * Fetches one group's status and stores the records that statsType asks for: the group itself,
   * or each processor, connection, or input and output port. The first component that fails stops
   * the loop and returns false; records already stored stay in dataMap. Returns true when no
   * branch matches.
   */
  private boolean getProcessGroupAllStats(String groupId, String groupName)
  {
    cmonLog.debugLog(this.className, "getProcessGroupAllStats", "", "", "method called.");
    JSONObject jsonDataForProcessGroup;
    JSONObject processGroupSnapshot;
    try {
      jsonDataForProcessGroup = getJSONDataForProcessGroup(groupId);
      if (jsonDataForProcessGroup == null) {
        return false;
      }

      // The per-type arrays are all read from the "processGroupStatus" object, so a response
      // without it yields false.
      processGroupSnapshot = (JSONObject)jsonDataForProcessGroup.get("processGroupStatus");
      if (processGroupSnapshot == null) {
        return false;
      }

      if (this.statsType.equalsIgnoreCase("processGroup")) {
        ApacheNifiProcessGroupModel processGroupModel = new ApacheNifiProcessGroupModel();

        // The result of the shared-field step is not checked; a failure there only shows up if the
        // next step also fails.
        getCommonProcessGroupData(processGroupSnapshot, processGroupModel);
        if (!getProcessGroupData(processGroupSnapshot, processGroupModel)) {
          return false;
        }
        return true;
      }
      if (this.statsType.equalsIgnoreCase("processor")) {
        JSONArray processors = (JSONArray)processGroupSnapshot.get("processorStatus");
        // The loop variable shadows the count field, so vector indexing is not affected.
        for (int count = 0; count < processors.size(); count++) {
          JSONObject processor = (JSONObject)processors.get(count);
          ApacheNifiProcessGroupModel processorModel = new ApacheNifiProcessGroupModel();
          getCommonProcessGroupData(processor, processorModel);
          if (!getProcessorData(processor, processorModel, groupName)) {
            return false;
          }
        }
        return true;
      }
      if (this.statsType.equalsIgnoreCase("connection")) {
        JSONArray connections = (JSONArray)processGroupSnapshot.get("connectionStatus");
        for (int count = 0; count < connections.size(); count++) {
          JSONObject connection = (JSONObject)connections.get(count);
          ApacheNifiProcessGroupModel connectionModel = new ApacheNifiProcessGroupModel();
          getCommonProcessGroupData(connection, connectionModel);
          if (!getConnectionData(connection, connectionModel, groupName)) {
            return false;
          }
        }
        return true;
      }
      if (this.statsType.equalsIgnoreCase("port")) {
        // Input ports are handled before output ports; a failure among input ports skips all
        // output ports.
        JSONArray inputPorts = (JSONArray)processGroupSnapshot.get("inputPortStatus");
        for (int count = 0; count < inputPorts.size(); count++) {
          JSONObject inputPort = (JSONObject)inputPorts.get(count);
          ApacheNifiProcessGroupModel inputPortModel = new ApacheNifiProcessGroupModel();
          getCommonProcessGroupData(inputPort, inputPortModel);

          if (!getPortData(inputPort, inputPortModel, groupName, "input")) {
            return false;
          }
        }

        JSONArray outputPorts = (JSONArray)processGroupSnapshot.get("outputPortStatus");
        for (int count = 0; count < outputPorts.size(); count++) {
          JSONObject outputPort = (JSONObject)outputPorts.get(count);
          ApacheNifiProcessGroupModel outputPortModel = new ApacheNifiProcessGroupModel();
          getCommonProcessGroupData(outputPort, outputPortModel);
          if (!getPortData(outputPort, outputPortModel, groupName, "output")) {
            return false;
          }
        }
        return true;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(this.className, "getProcessGroupAllStats", "", "", "Caught exception", e);
      return false;
    }
    return true;
  }

  /**
   * Requests baseURLPath, parses the response as JSON and passes it to
   * getProcessGroupControllerData, returning that method's result. Callers choose the group by
   * setting baseURLPath beforehand.
   */
  private boolean getAllControllerData()
  {
    cmonLog.debugLog(this.className, "getAllControllerData", "", "", "method called.");
    try
    {
      String allData = sendRequestToServer(this.baseURLPath);

      if (allData.equals("")) {
        cmonLog.errorLog(this.className, "getAllControllerData", "", "", "Response not found from url = " + this.baseURLPath);
        return false;
      }
      JSONObject allDataJSON = getJSONObject(allData);
      if (allDataJSON == null) {
        cmonLog.errorLog(this.className, "getAllControllerData", "", "", "Response is not in JSON format, found from url = " + this.baseURLPath);
        return false;
      }
      boolean ret = getProcessGroupControllerData(allDataJSON);
      if (ret) {
        return true;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(this.className, "getAllControllerData", "", "", "Caught Exception: ", e);
      return false;
    }
    return false;
  }

  /**
   * Walks the whole process-group tree, starting at the root. Fetching a child URL adds that child
   * to dataMap, so keys added by the walk are later processed like any other key, and the walk
   * goes down level by level until a full pass finds no unprocessed key. Returns false as soon as
   * any single fetch fails.
   */
  private boolean fetchEveryGroupDetatils()
  {
    cmonLog.debugLog(this.className, "fetchEveryGroupDetatils", "", "", "method called.");
    try {
      if (!getAllControllerData()) {
        return false;
      }

      // Records the keys whose children have been fetched, so a restarted scan skips them.
      ArrayList processedGroupList = new ArrayList();
      String key;
      Iterator iterator = this.dataMap.keySet().iterator();

      while (iterator.hasNext()) {
        key = (String)iterator.next();
        // Each restart scans from the first key again and skips keys already processed; the loop
        // ends when a pass reaches the end without finding a new key.
        if (!processedGroupList.contains(key))
        {
          processedGroupList.add(key);

          ApacheNifiControllerModel processGroup = (ApacheNifiControllerModel)this.dataMap.get(key);
          for (int count = 0; count < processGroup.getProcessorGroupUrl().size(); count++) {
            this.baseURLPath = ((String)processGroup.getProcessorGroupUrl().get(count));

            // Each call puts one more group into dataMap, which changes the map under the current
            // iterator.
            if (!getAllControllerData()) {
              return false;
            }
          }
          // child groups were added to dataMap, so restart the scan over the updated keys
          iterator = this.dataMap.keySet().iterator();
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(this.className, "fetchEveryGroupDetatils", "", "", "Caught Exception", e);
      return false;
    }
    return true;
  }

  /**
   * Splits a "count / size" value into a count with commas removed and the size converted to KB as
   * text. Example: "1,234 / 5.5 MB" gives "1234" and "5632.0". A value without '/' throws an
   * ArrayIndexOutOfBoundsException to the caller.
   */
  private String[] getParsedData(String data)
  {
    cmonLog.debugLog(this.className, "getParsedData", "", "", "method called for String - " + data);
    String[] dataArr = new String[2];
    dataArr[0] = data.split("\\/")[0].trim().replace(",", "");
    dataArr[1] = (getDataInKB(data.split("\\/")[1].trim()) + "");
    return dataArr;
  }

  /**
   * Maps run-status text, in any case, to a numeric code: stopped 1, running 2, disabled 3,
   * invalid 4. Any other text, and an exception, give 0.
   */
  private int getRunStatus(String status) {
    try {
      if (status.equalsIgnoreCase("stopped"))
        return 1;
      if (status.equalsIgnoreCase("running"))
        return 2;
      if (status.equalsIgnoreCase("disabled"))
        return 3;
      if (status.equalsIgnoreCase("invalid"))
        return 4;
    }
    catch (Exception e) {
      return 0;
    }

    return 0;
  }

  /**
   * Converts a "number unit" string to kilobytes using factors of 1024. Example: "1,536 bytes"
   * gives 1.5, and "2 MB" gives 2048.0. KB or an unknown unit leaves the number unchanged. A value
   * with no unit, or an unparseable number, is logged and returns 0.0.
   */
  private double getDataInKB(String data) {
    cmonLog.debugLog(this.className, "getDataInKB", "", "", "method called for String - " + data);
    double valueInKB = 0.0D;
    try {
      // The number and the unit are both taken from the text split on single spaces; commas are
      // removed from the number only.
      valueInKB = Double.parseDouble(data.split(" ")[0].trim().replace(",", ""));
      String unitValue = data.split(" ")[1].trim();
      if (unitValue.equalsIgnoreCase("bytes"))
        valueInKB /= 1024.0D;
      else if (unitValue.equalsIgnoreCase("MB"))
        valueInKB *= 1024.0D;
      else if (unitValue.equalsIgnoreCase("GB"))
        valueInKB = valueInKB * 1024.0D * 1024.0D;
      else if (unitValue.equalsIgnoreCase("TB"))
        valueInKB = valueInKB * 1024.0D * 1024.0D * 1024.0D;
    }
    catch (Exception e) {
      cmonLog.stackTraceLog(this.className, "getDataInKB", "", "", "Caught Exception", e);
      return 0.0D;
    }
    return valueInKB;
  }

  /**
   * Standalone run: parses the command-line arguments and polls forever, writing metric lines to
   * standard output.
   */
  public static void main(String[] args) {
    cm_apache_nifi_stats ML = new cm_apache_nifi_stats();

    ML.bolRunningAsThread = false;
    // Output goes to System.out through the same DataOutputStream field the monitor uses for the
    // socket.
    ML.os = System.out;
    ML.outToClient = new DataOutputStream(ML.os);
    ML.parseOption(args);
    // Set after parsing because runOnce needs it to loop without monitor parameters.
    ML.isFromMain = true;
    ML.runOnce();
  }
}
