/*
 * Runs a REST or command based monitor that samples once per interval and writes one output line
 * per vector. parseOption reads getopt-style arguments into a fresh GenericRestConfiguration and
 * inherited fields. runOnce then loads the JSON configuration and builds GenericRestService
 * objects, either as one flat group or as dependency-ordered groups, before entering its loop.
 * Each pass fetches a token, runs the groups in order, merges their results into dataMap, calls
 * createDataMap, and then has createAndSendData write lines from vecDataMap. vecSeqIdMap, vecSeqID
 * and customTierServer persist across samples and decide each line's prefix, while token and data
 * failures share one retry counter that resets after a good sample.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.jayway.jsonpath.DocumentContext;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonConfig;

/**
 * Polls the configured URLs or command each interval, turns the responses into graph values per
 * vector, and writes them to outToClient as vector lines. The output is either space-separated
 * with sequence ids or comma-separated CSV.
 */
public class cm_generic_rest_monitor_extended extends GenericRestUtility implements Monitor {

  /**
   * Used as the tag in every log call, in the usage text and as the program name handed to Getopt.
   */
  String className = "cm_generic_rest_monitor_extended";
  /**
   * Maps a vector name (or, in fixed mode, customTierServer) to the sequence id already announced
   * for it. Presence in this map decides whether the next line carries the full name.
   */
  protected HashMap<String, Long> vecSeqIdMap = new HashMap<>();
  private HashMap<String, Integer> delVectorMap = new HashMap<String, Integer>();
  /**
   * Next sequence id to hand out in dynamic non-CSV mode. It starts at the long default 0 and is
   * post-incremented, so the first new vector gets 0 and the second gets 1.
   */
  protected long vecSeqID;
  /**
   * Set from -X, with its placeholder segments substituted at the end of parseOption, then
   * extended by getAndSetTierServer with tier and server. When it is not null it prefixes every
   * output line.
   */
  protected String customTierServer;
  /**
   * Filled from -S key:value pairs and from -l, -m and -n under the keys ${Host}, ${Port} and
   * ${Protocol}. parseOption uses it to replace '$' segments of customTierServer.
   */
  protected HashMap<String, String> otherParamMap = new HashMap<>();
  /**
   * Cleared at the start of every sample in runOnce, so whatever is stored here lasts for a single
   * sample only.
   */
  Map<String, Map<Integer, Map<Integer, LinkedHashSet<String>>>> replaceParamValuesMap = new LinkedHashMap<>();

  /**
   * Shared by all instances and not synchronized here.
   */
  public static GregorianCalendar utc_GC = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
  /**
   * Static, so every instance in the JVM shares this map.
   */
  public static HashMap<String, SimpleDateFormat> dateFormatMap = new HashMap<>();
  private SimpleDateFormat simpleDateFormatObj;
  private GregorianCalendar gregorianCalObj;
  /**
   * runOnce sets this to false at the start of every sample. Any true value can only come from
   * code that runs during that sample.
   */
  private boolean isTimeUpdated;
  private Date dateObj;
  /**
   * Both bounds start at -1. In this class they are read and written only through their accessors.
   */
  private long startTime = -1;
  private long endTime = -1;
  private String timeZone;

  //Parsed json responses, keyed by request
  private static Map<String, DocumentContext> urlVsParsedResponseMapping = new ConcurrentHashMap<>();

  /**
   * Returns the live shared map, not a copy.
   */
  public static Map<String, DocumentContext> getUrlVsParsedResponseMapping() {
    return urlVsParsedResponseMapping;
  }

  /**
   * A ConcurrentHashMap, so null keys or values cannot be stored. In this class it is reached only
   * through its getter.
   */
  private Map<String, String> oneToOneMappingMap = new ConcurrentHashMap<String, String>();

  public Map<String, String> getOneToOneMappingMap() {
    return oneToOneMappingMap;
  }

  /**
   * Reused across the error paths in runOnce, so it holds only the most recent message built
   * there.
   */
  private String errMsg = ""; //Used to log errors
  /**
   * Set by the Server and MonitorExecutor constructors and left null by the no-argument
   * constructor. That is why the sampling loop and createAndSendData both test it for null.
   */
  public MonParameters monParam = null;

  /**
   * When true, the delimiter becomes a comma, sequence ids are left out and no delete-vector lines
   * are sent.
   */
  private boolean isCSVBased = false;

  public boolean isCSVBased() {
    return isCSVBased;
  }

  public void setCSVBased(boolean isCSVBased) {
    this.isCSVBased = isCSVBased;
  }

  /**
   * Returns the live map, so a caller's changes affect which vectors are announced again with
   * their full name.
   */
  public HashMap<String, Long> getVecSeqIdMap() {
    return vecSeqIdMap;
  }

  /**
   * Replacing the map forgets every id announced so far. Any vector not in the new map gets a
   * fresh id from vecSeqID and is sent with its full name on its next line.
   */
  public void setVecSeqIdMap(HashMap<String, Long> vecSeqIdMap) {
    this.vecSeqIdMap = vecSeqIdMap;
  }

  public HashMap<String, Integer> getDelVectorMap() {
    return delVectorMap;
  }

  public void setDelVectorMap(HashMap<String, Integer> delVectorMap) {
    this.delVectorMap = delVectorMap;
  }

  public long getVecSeqID() {
    return vecSeqID;
  }

  /**
   * Sets the next id to be assigned. A value already present in vecSeqIdMap would let two vectors
   * share one id.
   */
  public void setVecSeqID(long vecSeqID) {
    this.vecSeqID = vecSeqID;
  }

  public String getCustomTierServer() {
    return customTierServer;
  }

  /**
   * A value set before runOnce is later extended by getAndSetTierServer. A -X option in
   * parseOption overwrites it.
   */
  public void setCustomTierServer(String customTierServer) {
    this.customTierServer = customTierServer;
  }

  public Map<String, Map<Integer, Map<Integer, LinkedHashSet<String>>>> getReplaceParamValuesMap() {
    return replaceParamValuesMap;
  }

  public void setReplaceParamValuesMap(
      Map<String, Map<Integer, Map<Integer, LinkedHashSet<String>>>> replaceParamValuesMap) {
    this.replaceParamValuesMap = replaceParamValuesMap;
  }

  public SimpleDateFormat getSimpleDateFormatObj() {
    return simpleDateFormatObj;
  }

  public void setSimpleDateFormatObj(SimpleDateFormat simpleDateFormatObj) {
    this.simpleDateFormatObj = simpleDateFormatObj;
  }

  public GregorianCalendar getGregorianCalObj() {
    return gregorianCalObj;
  }

  public void setGregorianCalObj(GregorianCalendar gregorianCalObj) {
    this.gregorianCalObj = gregorianCalObj;
  }

  public boolean isTimeUpdated() {
    return isTimeUpdated;
  }

  public void setTimeUpdated(boolean isTimeUpdated) {
    this.isTimeUpdated = isTimeUpdated;
  }

  public Date getDateObj() {
    return dateObj;
  }

  public void setDateObj(Date dateObj) {
    this.dateObj = dateObj;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public String getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

  public void setOtherParamMap(HashMap<String, String> otherParamMap) {
    this.otherParamMap = otherParamMap;
  }

  public HashMap<String, String> getOtherParamMap() {
    return otherParamMap;
  }

  //constructor for server
  public cm_generic_rest_monitor_extended(Server server) {
    // All three constructors assign the same two log file names.
    debugLogfileName = "cm_generic_rest_monitor_extended_debug";
    errorLogfileName = "cm_generic_rest_monitor_extended_error";
    this.server = server;

    // Kept so that the sampling loop can test isInterrupted and createAndSendData can read
    // getNumSamples.
    monParam = server.monParameters;
    // Logging must be configured before setLogger, which passes the resulting cmonLog.
    configureLogsAndParam(server.monParameters);
    // A -y option parsed later in parseOption overwrites this request.
    monitorConfigRequest = server.monParameters.getMonConfig();

    // The cm_get_csv_req monitor type switches output to comma-separated CSV lines without
    // sequence ids.
    if (monParam.getType().equalsIgnoreCase("cm_get_csv_req")) {
      // Compared case-insensitively, so "CM_GET_CSV_REQ" also selects CSV output.
      isCSVBased = true;
    }

    setLogger(cmonLog);

    // The configuration string has already been copied into monitorConfigRequest, so clearing it
    // on the shared parameters does not lose it.
    server.monParameters.clearMonConfig();
  }

  //constructor for monitor executor
  public cm_generic_rest_monitor_extended(MonitorExecutor executor) {
    debugLogfileName = "cm_generic_rest_monitor_extended_debug";
    errorLogfileName = "cm_generic_rest_monitor_extended_error";
    // server stays null, so startMonitor reads its arguments from the executor, and getServer and
    // getAndSetTierServer read the vector name from it.
    this.executor = executor;

    // The same MonParameters object is read three times here and cleared at the end of the
    // constructor.
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    monitorConfigRequest = executor.getMonParameters().getMonConfig();

    if (monParam.getType().equalsIgnoreCase("cm_get_csv_req")) {
      isCSVBased = true;
    }

    setLogger(cmonLog);

    executor.getMonParameters().clearMonConfig();

  }

  /**
   * Used by main. It sets neither a server nor an executor and leaves monParam null, so runOnce
   * keeps looping only because main sets isFromMain.
   */
  public cm_generic_rest_monitor_extended() {
    debugLogfileName = "cm_generic_rest_monitor_extended_debug";
    errorLogfileName = "cm_generic_rest_monitor_extended_error";
    // Only a direct instance sets up logging here. A subclass calling this constructor is left to
    // configure its own logs.
    if (this.getClass().getSimpleName().equals("cm_generic_rest_monitor_extended")) {
      // No MonParameters exist on this path, so null is passed.
      configureLogsAndParam(null);
      setLogger(cmonLog);
    }
  }

  @Override
  public void usage(String msg) {
    // The caller's specific message is logged first, then the full option list, and every call
    // then ends with closeMonitor.
    logEvent("Critical", msg);
    logEvent("Critical",
        "Usage - java " + className + " -r/--<url>" + ", -U/--<user>" + ", -P/--<pwd>" + " -H/--<urlHeader>" + ", -B/--<reqBody>"
            + ", -W/--<proxyUrl>" + ", -u/--<proxyUser>" + ", -p/--<proxyPwd>" + ", -o/--<readTimeout>" + ", -K/--<tokenMode>"
            + ", -I/--<tokenType>" + ", -A/--<tokenSource>" + ", -h/--<tokenUrlHeader>" + ", -b/--<tokenReqBody>" + ", -q/--<tokenUser>"
            + ", -Q/--<tokenPwd>" + ", -J/--<tokenReqType>" + ", -g/--<tokenBufferTime>" + ", -G/--<isTokenBuffer>" + ", -t/--<tokenJsonTag>"
            + ", -E/--<tokenExpJsonTag>" + ", -M/--<tokenTimeFormat>" + ", -d/--<delayTime>" + ", -N/--<urlTimeFormat>" + ", -C/--<vecPersistCount>"
            + ", -y/--<monConfig>" + ", -i/--<interval>" + ", -O/--<isVecOverall>" + ", -X/--<vecPrefix>" + ", -R/--<maxRetryCount>"
            + ", -e/--<isEncryptPwd>" + ", -D/--<isDebug>" + ", -S/--<apiFilter>" + ", -c/--<cmd>" + ", -a/--<cmdArg>" + ", -l/--<host>"
            + ", -m/--<port>" + ", -n/--<protocol>");

    closeMonitor();
  }

  @Override
  public void startMonitor() {
    // Exceptions from argument parsing, or from reading the parameters, are reported to the client
    // as ERR_E309. runOnce catches its own exceptions.
    try {
      cmonLog.debugLog(className, "startMonitor", "", "", "Method called");
      String arguments = null;
      // The server takes precedence. If server is null, the executor must be non-null, otherwise
      // getMonParameters throws and the catch below reports ERR_E309.
      if (this.server != null) {
        cmonLog
            .debugLogAlways(className, "startMonitor", "", "", "Method called. Running on a separate Thread args = " + this.server.monParameters.cmdArgs);
        // Only the server path takes its output stream here. The executor path keeps whatever
        // outToClient already holds.
        outToClient = this.server.outTOClient;
        arguments = this.server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        // The argument string is the one the executor's MonParameters carries. No output stream is
        // assigned on this branch.
        arguments = executor.getMonParameters().cmdArgs;
      }

      // The single argument string is split into an argv-style array before parsing.
      if (parseOption(cmonUtils.convertStringTOStringArray(arguments))) // Parse arguments.
        runOnce();
      else {
        // A failed parse is reported three ways: the error log, ERR_E270 sent to the client, and
        // the usage text.
        cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing monitor arguments");
        Utils.logErrorMsg(className, outToClient, "ERR_E270", "Error in parsing monitor arguments", executor, cmonLog);
        usage("Error in parsing arguments. Argument - " + arguments);
        closeMonitor(); //Close monitor
      }
    } catch (Exception e) {
      // The exception message is passed as is, so an exception without a message sends a null
      // text.
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  @Override
  public void runOnce() {
    try {
      cmonLog.debugLogAlways(className, "runOnce", "", "", "method called.");

      // Validation applies only when a configuration request came with the monitor parameters or
      // -y.
      if (monitorConfigRequest != null) {
        // The raw configuration string is validated before getJsonConfigObject parses it. A
        // failure sends ERR_E320 and closes the monitor.
        if (!validateConfiguration(monitorConfigRequest)) {
          cmonLog.errorLog(className, "runOnce", "", "", "Not a valid Configuration. Please check configuration file. Going to close monitor");
          Utils.logErrorMsg(className, outToClient, "ERR_E320", "Not a valid Configuration.", executor, cmonLog);
          closeMonitor();
        }
      }

      //get root config file from standalone monitor request
      if (!getJsonConfigObject() || jsonConfigObj == null) {
        // Covers both a false return from getJsonConfigObject and a null jsonConfigObj after it.
        cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting monitor configuration object. Hence closing monitor");
        Utils.logErrorMsg(className, outToClient, "ERR_E133", "Error occured while getting configuration object.", executor, cmonLog);
        closeMonitor();
      }
      // The raw request is dropped once the parsed configuration object exists.
      monitorConfigRequest = null;

      // Runs after the configuration object exists and before any sample, so every output line
      // uses the final customTierServer.
      getAndSetTierServer();
      // A node is built for every vector. In flat mode the list is cleared again, because only the
      // dependency path uses it.
      ArrayList<VectorNode> vectorNodeList = new ArrayList<>();
      boolean flatConfig = true;
      for (Vector vector : jsonConfigObj.getVectors()) {
        // A single vector with dependent URL ids switches the whole configuration from one flat
        // group to dependency-ordered groups.
        if (vector.getDepURLIds() != null && vector.getDepURLIds().size() > 0) {
          flatConfig = false;
        }

        // The node wraps the vector object itself, so in flat mode setUrlId changes the same
        // vectors.
        vectorNodeList.add(new VectorNode(vector));
      }

      // A list of execution groups. The flat path adds exactly one group, and the dependency path
      // lets getUrlExecutionOrderList fill it.
      ArrayList<ArrayList<GenericRestService>> urlExecutionOrderList = new ArrayList<>();

      // In flat mode the URL ids are assigned 1..n in configuration order, and all services form
      // one execution group.
      if (flatConfig) {
        vectorNodeList.clear();
        // URL ids start at 1. For three vectors they are 1, 2 and 3 in configuration order.
        int i = 1;

        cmonLog.debugLogAlways(className, "runOnce", "", "", "Going to create generic rest service object for each vector url.");
        for (Vector vec : jsonConfigObj.getVectors()) {
          vec.setUrlId(i);
          // Each service receives this monitor, cmonLog and cmonUtils, so services can reach the
          // monitor's shared state.
          GenericRestService genRestServObj = new GenericRestService(vec, this, cmonLog, cmonUtils);
          genericRestServiceList.add(genRestServObj);
          ++i;
        }
        // The inherited genericRestServiceList itself becomes the only group.
        urlExecutionOrderList.add(genericRestServiceList);
      } else {
        // An empty root passed to both isCyclicUrlConfig and getUrlExecutionOrderList, so the
        // order list is derived from the same root the cycle check used.
        VectorNode rootNode = new VectorNode();

        cmonLog.debugLogAlways(className, "runOnce", "", "", "Going to check if vector URL configuration is cyclic or not");
        //detect cyclic config
        if (isCyclicUrlConfig(vectorNodeList, rootNode)) {
          // isCyclicUrlConfig returning true covers both a detected cycle and an exception inside
          // it, so the message names both cases.
          errMsg = "Either exception or cyclic URL configuration detected.";
          Utils.logErrorMsg(className, outToClient, "ERR_E122", errMsg, executor, cmonLog);
          cmonLog.errorLog(className, "runOnce", "", "", "Either exception or cyclic URL configuration detected.");
          closeMonitor();
        }
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Vectors successfully converted to tree data structure. Root node = " + rootNode);

        // Each inner list is one execution group. Groups run one after another in list order in
        // the sampling loop.
        getUrlExecutionOrderList(rootNode, urlExecutionOrderList, this);
        cmonLog.debugLog(className, "runOnce", "", "", "UrlExecutionOrderList = " + urlExecutionOrderList);
      }

      cmonLog.debugLogAlways(className, "runOnce", "", "", "Going to count total number of graphs configured in the configuration json.");
      //Find out total graph count; false if graph_ids sequence is wrong
      boolean isGraphSequenceWrong = setTotalGraphCount();
      // A true return from setTotalGraphCount means the graph ids are in order, despite the
      // variable name. Only false leads to ERR_E134 and closeMonitor.
      if (!isGraphSequenceWrong) {
        cmonLog.errorLog(className, "runOnce", "", "", "Error occured while setting total graph count. Hence closing monitor");
        Utils.logErrorMsg(className, outToClient, "ERR_E134", "Graph sequence is wrong in configuration file.", executor, cmonLog);
        closeMonitor();
      }

      // The loop runs while the monitor is not interrupted, or forever when started from main (the
      // || binds last), so the standalone process stops only through closeMonitor or an exception.
      while (monParam != null && !monParam.isInterrupted() || isFromMain) {
        // Reset at the start of every sample, before any request runs.
        setTimeUpdated(false);

        // Taken before the test-over check and the token fetch, so the measured sample time
        // includes them.
        long startTimeOfSample = System.currentTimeMillis();
        // Checked at the start of each sample, before any token or data request.
        if (isTestOver()) {
          errMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", errMsg, executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over. Going to close monitor.");
          closeMonitor(); // This should be terminate  
        }

        // Per-sample maps are cleared first so that vectors and parameter values from the previous
        // sample do not leak into this one.
        vecDataMap.clear();
        dataMap.clear();
        replaceParamValuesMap.clear();

        // Token and data failures share the currRetry counter. Each retry waits the interval, then
        // uses continue, which skips the sleep below.
        boolean isTokenDTOExists = fetchToken(configuration, this);
        if (!isTokenDTOExists) {
          cmonLog.debugLog(className, "runOnce", "", "", "Error occur in fetching token.");
          if (currRetry < maxRetryConnection) {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for fetching token", executor, cmonLog);
            cmonLog.debugLog(className, "runOnce", "", "", "current retry is less than max retry. So checking for next sample.");
            currRetry++;
            // A retry sleeps the full interval without subtracting the time already spent in this
            // sample.
            Thread.sleep(interval);
            continue;
          } else {
            errMsg = "current retry is greater than max retry. So going to close monitor.";
            cmonLog.debugLog(className, "runOnce", "", "", errMsg);
            Utils.logErrorMsg(className, outToClient, "ERR_E308", errMsg, executor, cmonLog);
            closeMonitor();
          }

        }

        // Merges the results of all groups for this sample, keyed by an Integer, before they are
        // copied into dataMap.
        HashMap<Integer, List<GenericRestModel>> vecDataMap_ = new HashMap<>();
        // A group that yields no data is skipped without failing the sample. Later groups
        // overwrite earlier entries for the same vector name through putAll.
        for (ArrayList<GenericRestService> genericRestServiceList_ : urlExecutionOrderList) {

          // null means the group produced nothing. The existing comment above covers how the loop
          // handles that.
          HashMap<Integer, List<GenericRestModel>> serviceDataMap = executeServiceAndGetData(genericRestServiceList_);
          if (serviceDataMap == null) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "No data generated for provided list of generic rest service = " + genericRestServiceList_);
            continue;
          }

          vecDataMap_.putAll(serviceDataMap);
        }
        // dataMap was cleared at the start of the sample, so after this it holds only this
        // sample's merged results.
        dataMap.putAll(vecDataMap_);

        boolean isCDataMapExists = createDataMap();
        // Short-circuits, so nothing is sent when the data map could not be built. Both outcomes
        // use the same retry path.
        boolean isDataSent = isCDataMapExists && createAndSendData();

        // A failed token fetch that still has retries left never reaches this line, because it
        // continues earlier. Reaching here means the token step succeeded or its retries were
        // exhausted.
        if (!isCDataMapExists || !isDataSent) {
          if (currRetry < maxRetryConnection) {
            cmonLog.debugLog(className, "runOnce", "", "", "current retry is less than max retry. So checking for next sample.");
            currRetry++;
            Thread.sleep(interval);
            continue;
          } else {
            errMsg = "current retry is greater than max retry. So going to close monitor.";
            cmonLog.debugLog(className, "runOnce", "", "", errMsg);
            Utils.logErrorMsg(className, outToClient, "ERR_E308", errMsg, executor, cmonLog);
            closeMonitor();
          }

        }
        // The counter is reset only after a sample whose data map was built and sent, so the
        // maxRetryConnection budget counts consecutive failures.
        currRetry = 0;

        //Compute exact time to sleep monitor
        long sampleTime = System.currentTimeMillis() - startTimeOfSample;
        // Defaults to the full interval, so a sample measured at 0 ms sleeps the whole interval.
        long sleepTime = interval;
        // Example: with interval 60000 and a sample taking 1500 ms, sleepTime is 58500. A sample
        // taking 60000 ms or more gives a value below 1, and the next sample starts at once.
        if (sampleTime > 0) {
          sleepTime = interval - sampleTime;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + sampleTime + ", sleep interval = " + sleepTime);
          if (sleepTime < 1) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + sampleTime + " is more than or equal inteval, so monitor continue to next sample.");
            // No sleep happens here, so a slow sample is followed immediately by the next one.
            continue; //if time excedded shoul continue to next sample
          }
        }

        cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + sleepTime + " millisecond.");
        // Thread.sleep can throw InterruptedException, which the catch below handles like any
        // other failure by closing the monitor.
        Thread.sleep(sleepTime);
      }

    } catch (Exception e) {
      // Any exception leaves the loop for good: it is logged with its stack trace, sent as
      // ERR_E277, and the monitor is closed.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }

  /**
   * Builds customTierServer by appending the resolved tier and then the server with
   * strVectorSeparator, after any -X prefix. For example, -X "P" with tier T and server S gives
   * "P" + separator + "T" + separator + "S".
   */
  private void getAndSetTierServer() {
    cmonLog.debugLog(className, "getAndSetTierServer", "", "", "Method called.");

    // A null tier leaves customTierServer unchanged. Only a non-empty tier is appended or used as
    // the starting value.
    if (configuration.getTier() != null) {
      String vecName = null;
      String tierName = null;
      // The ${TIER} placeholder takes the text before the first '>' of the vector name, or
      // DefaultTier when there is no vector name.
      if (configuration.getTier().equalsIgnoreCase("${TIER}")) {
        if (server != null) {
          vecName = server.monParameters.getVectorName();
        } else if (executor != null) {
          vecName = executor.getMonParameters().getVectorName();
        }

        // Example: vector name "T1>S1" gives tier "T1". A name with no '>' is used whole as the
        // tier.
        if (vecName != null && !vecName.equalsIgnoreCase("")) {
          String[] vecNode = vecName.split(">");
          tierName = vecNode[0];

          cmonLog.debugLogAlways(className, "runOnce", "", "", "Setting tier name = " + tierName);
        } else {
          cmonLog.debugLog(className, "runOnce", "", "", "Tier name is null or blank so setting default tier name = " + "DefaultTier");

          tierName = "DefaultTier";
        }
        // The resolved name replaces the placeholder in the configuration, so later readers of
        // getTier see "T1" rather than "${TIER}".
        configuration.setTier(tierName);
      }
      // With no -X prefix, the tier becomes the whole value. Otherwise it is appended after
      // strVectorSeparator.
      if (customTierServer == null || customTierServer.equals("")) {
        if (configuration.getTier() != null && !configuration.getTier().equals("")) {
          customTierServer = configuration.getTier();
        }
      } else {
        if (configuration.getTier() != null && !configuration.getTier().equals("")) {
          customTierServer = customTierServer + strVectorSeparator + configuration.getTier();
        }
      }
    }
    if (configuration.getServer() != null) {
      String serverName = null;
      if (configuration.getServer().equalsIgnoreCase("${SERVER}")) {
        // Resolved through getServer, which applies the environment, vector name and host name
        // order.
        serverName = getServer();

        cmonLog.debugLog(className, "runOnce", "", "", "Server name = " + serverName);
        // The resolved name is written back into the configuration, so getServer below returns it
        // as well.
        configuration.setServer(serverName);
      }
      // With nothing built so far, the server alone becomes customTierServer.
      if (customTierServer == null || customTierServer.equals("")) {
        if (configuration.getServer() != null && !configuration.getServer().equals("")) {
          customTierServer = configuration.getServer();
        }
      } else {
        // Uses the name resolved from ${SERVER} when there is one, otherwise the configured server
        // value as given.
        if (configuration.getServer() != null && !configuration.getServer().equals("")) {
          if (serverName != null && !serverName.equals("")) {
            customTierServer = customTierServer + strVectorSeparator + serverName;
          } else {
            customTierServer = customTierServer + strVectorSeparator + configuration.getServer();
          }
        }
      }
    }

    cmonLog.debugLogAlways(className, "getAndSetTierServer", "", "", "tierServer = " + customTierServer);
  }

  /**
   * Server name precedence: the CAV_HOST_NAME environment variable, then the second '>'-separated
   * segment of the vector name, then the local host name.
   */
  public String getServer() {
    // The environment variable is read first. The vector name is consulted only when the variable
    // is null or empty.
    String vecName = null;
    String environment = null;
    environment = System.getenv("CAV_HOST_NAME");
    if (server != null) {
      vecName = server.monParameters.getVectorName();
    } else if (executor != null) {
      vecName = executor.getMonParameters().getVectorName();
    }

    if (environment == null || environment.equalsIgnoreCase("")) {
      if (vecName != null && !vecName.equalsIgnoreCase("")) {
        // Example: "Tier1>Host1" gives "Host1". "Tier1" alone has one segment and falls through to
        // the host name.
        String[] vecNode = vecName.split(">");
        if (vecNode.length > 1) {
          environment = vecNode[1];
        }
      }
    }

    if (environment == null || environment.equalsIgnoreCase("")) {
      // Last fallback, used when both the environment variable and the vector name yield nothing.
      environment = cmonUtils.getHostName("HOST");

      cmonLog.debugLog(className, "runOnce", "", "", "Environment name is null or blank so setting server host name (" + environment + ") as server name.");
    }

    return environment;
  }

  public boolean createAndSendData() {
    // A local variable that shadows the startTime field. It only measures how long this method
    // takes.
    long startTime = System.currentTimeMillis();
    cmonLog.debugLog(className, "createAndSendData", "", "", "Method called.");
    StringBuffer data;
    boolean succFlag = false;
    // A space separates values by default. CSV mode switches to a comma for both the values and
    // the prefixes.
    String delimiter = " ";
    if (isCSVBased)
      delimiter = ",";

    try {
      // SAMPLE_BEGIN/SAMPLE_END framing is used only when the monitor reports more than one
      // sample.
      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }

      // An alias for the inherited vecDataMap, which createDataMap prepares earlier in the sample.
      Map<String, List<Graph>> vecGrpMap = vecDataMap;

      // Every vector produces one line with graph ids 1..getGraphCount() in order. A graph's data
      // string takes precedence over its numeric value, and a missing id is written as NaN so
      // later columns keep their positions.
      for (String vecName : vecGrpMap.keySet()) {
        // Vector names containing CAV_VECTOR are never sent.
        if (vecName.contains(CAV_VECTOR)) {
          // Skipped vectors get no line and no sequence id.
          continue;
        }
        data = new StringBuffer();
        // Example: with getGraphCount() of 3 and graphs 1 and 3 holding 5 and 7, the data is "5
        // NaN 7 ". Every value, the last one included, is followed by the delimiter.
        for (int i = 1; i <= getGraphCount(); i++) {
          boolean findData = false;
          // The first graph with a matching id wins because of the break. Any later duplicate with
          // the same id is ignored.
          for (Graph graphObj : vecGrpMap.get(vecName)) {
            if (graphObj.getGraphId() == i) {
              if (graphObj.getData() != null) {
                data.append(graphObj.getData()).append(delimiter);
              } else {
                data.append(graphObj.getGraphValue()).append(delimiter);
              }
              findData = true;
              break;
            }
          }
          if (!findData) {
            data.append("NaN").append(delimiter);
          }
        }
        // In fixed mode every vector is reported under the single id 0. Only the first line after
        // start carries the name ("0:<tierServer>|..."), later ones are "0|...", and vecSeqIdMap
        // is keyed by customTierServer to remember this.
        if (getGlobalSettingsObj().getType().equalsIgnoreCase("fixed")) {
          cmonLog.debugLog(className, "createAndSendData", "", "", "Sending custom monitor data. Send data = " + data.toString());

          if (customTierServer != null) {
            if (isCSVBased) {
              // Fixed CSV lines are customTierServer, a comma, then the values, with no id and no
              // vector name.
              sendData(customTierServer + delimiter + data.append("\n").toString());
            } else if (vecSeqIdMap.get(customTierServer) == null) {
              // The key is customTierServer rather than a vector name, so in fixed mode at most
              // one entry exists per tier/server value.
              vecSeqIdMap.put(customTierServer, 0L);
              sendData("0:" + customTierServer + "|" + data.append("\n").toString());
            } else {
              sendData("0|" + data.append("\n").toString());
            }
          } else {
            // With no tier/server, fixed mode sends the bare values line with no id and no name.
            sendData(data.append("\n").toString());
          }

        } else {
          // CSV output carries no sequence ids. Every line repeats the tier/server prefix and the
          // vector name, separated by commas.
          if (isCSVBased) {
            if (customTierServer != null) {
              sendData(customTierServer + delimiter + vecName + delimiter + data.append("\n").toString());
            } else {
              // With no tier/server prefix, each CSV line starts with the vector name.
              sendData(vecName + delimiter + data.append("\n").toString());
            }

          } else if (vecSeqIdMap.get(vecName) == null) {
            // Example: with vecSeqID at 0, a new vector "A" is stored as 0 and vecSeqID becomes 1.
            // Its line is "0:TS>A|..." when customTierServer is "TS".
            vecSeqIdMap.put(vecName, vecSeqID++);
            cmonLog.debugLog(className, "createAndSendData", "", "", "Going to send data = " + vecSeqIdMap.get(vecName) + ":" + customTierServer + ">" + vecName + "|" + data.toString());
            if (customTierServer != null) {
              sendData(vecSeqIdMap.get(vecName) + ":" + customTierServer + ">" + vecName + "|" + data.append("\n").toString());
            } else {
              // Without a tier/server, the announcement is "<id>:<vectorName>|..." with no '>'
              // before the name.
              sendData(vecSeqIdMap.get(vecName) + ":" + vecName + "|" + data.append("\n").toString());
            }

          } else {
            cmonLog.debugLog(className, "createAndSendData", "", "", "Going to send data = " + vecSeqIdMap.get(vecName) + "|" + data.toString());
            // Later lines for an already announced vector carry only the id, as in "0|5 NaN 7 ".
            sendData(vecSeqIdMap.get(vecName) + "|" + data.toString() + "\n");
          }
        }
      }
      // Only dynamic non-CSV output sends delete-vector records, one line per entry that
      // getDeleteVectorsFromSample returns for this sample's vector names.
      if (!isCSVBased && getGlobalSettingsObj().getType().equalsIgnoreCase("dynamic")) {
        // Receives the id map and only this sample's vector names. The comparison that picks the
        // vectors to delete happens in getDeleteVectorsFromSample.
        ArrayList<String> deleteVector = getDeleteVectorsFromSample(vecSeqIdMap, vecGrpMap.keySet(), getGraphCount());
        if (deleteVector != null) {
          for (String delVector : deleteVector) {
            // Each entry is sent exactly as returned, with no newline added here.
            sendData(delVector);
          }
        }

      }
      // Reached only when every line, and any delete-vector records, were sent without an
      // exception.
      succFlag = true;
    } catch (Exception e) {
      // Any exception from building or sending is reported as ERR_E278. The method then returns
      // false, and runOnce treats that as a failed sample.
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "createAndSendData", "", "", "Exception occured = ", e);
    } finally {
      // SAMPLE_END is sent from finally, so a frame opened by SAMPLE_BEGIN is closed even when
      // building or sending the lines throws.
      try {
        if (monParam != null && monParam.getNumSamples() > 1) {
          sendData("SAMPLE_END\n");
        }
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "createAndSendData", "", "", "Exception occured at sendData in Sample end ", e);
      }

      cmonLog.debugLogAlways(className, "createAndSendData", "", "", "Time taken in createAndSendData method = " + (System.currentTimeMillis() - startTime));
    }

    // false sends runOnce into its retry path, the same path used when createDataMap fails.
    return succFlag;
  }

  @Override
  public boolean parseOption(String[] params) {
    // Each call starts from a new configuration, so earlier option values are dropped. Fields such
    // as customTierServer, otherParamMap, interval and urlTimeout are not reset here.
    configuration = new GenericRestConfiguration();
    // These two values are used only after the option loop, and only when both -x and -j were
    // given.
    String paramFileName = null;
    String paramValue = null;

    try {

      // Each flag records that its option has been seen. The checks after the loop use these flags
      // to enforce combinations between options.
      boolean baseUrl = false;
      boolean userName = false;
      boolean password = false;
      boolean reqBody = false;
      boolean proxyUrl = false;
      boolean proxyUser = false;
      boolean proxyPwd = false;
      boolean secondReadTimeout = false;
      boolean tokenMode = false;
      boolean tokenArg = false;
      boolean tokenType = false;
      boolean tokenUrlHeader = false;
      boolean tokenReqBody = false;
      boolean tokenUserName = false;
      boolean tokenPwd = false;
      boolean tokenRequestType = false;
      boolean tokenExpireTime = false;
      boolean isBufferUsed = false;
      boolean tokenJsonTag = false;
      boolean tokenExpJsonTag = false;
      boolean tokenExpTimeFormat = false;
      boolean delayTime = false;
      boolean urlTimeFormat = false;
      boolean vecPersistCount = false;
      boolean query = false;
      boolean passwordEncrypt = false;
      boolean isHeaderSet = false;
      boolean interval_ = false;
      boolean tierServer = false;
      boolean maximumRetry = false;
      boolean otherParam = false;
      boolean cmd = false;
      boolean cmdArgs = false;
      boolean host = false;
      boolean port = false;
      boolean protocol = false;
      boolean clientId = false;
      boolean clientSecret = false;
      boolean tier = false;
      boolean server = false;
      boolean paramFileName_ = false;
      boolean paramValue_ = false;
      boolean authMode = false;
      boolean tenantId = false;

      // The array size must match the number of entries. A new option also needs its letter added
      // to the short-option string passed to Getopt.
      LongOpt[] options = new LongOpt[47];

      options[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      options[1] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      options[2] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      options[3] = new LongOpt("urlHeader", LongOpt.REQUIRED_ARGUMENT, null, 'H');
      options[4] = new LongOpt("reqBody", LongOpt.REQUIRED_ARGUMENT, null, 'B');
      options[5] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'W');
      options[6] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      options[7] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      options[8] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      options[9] = new LongOpt("tokenMode", LongOpt.REQUIRED_ARGUMENT, null, 'K');
      options[10] = new LongOpt("tokenSource", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      options[11] = new LongOpt("tokenType", LongOpt.REQUIRED_ARGUMENT, null, 'I');
      options[12] = new LongOpt("tokenUrlHeader", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      options[13] = new LongOpt("tokenReqBody", LongOpt.REQUIRED_ARGUMENT, null, 'b');
      options[14] = new LongOpt("tokenUser", LongOpt.REQUIRED_ARGUMENT, null, 'q');
      options[15] = new LongOpt("tokenPwd", LongOpt.REQUIRED_ARGUMENT, null, 'Q');
      options[16] = new LongOpt("tokenReqType", LongOpt.REQUIRED_ARGUMENT, null, 'J');
      options[17] = new LongOpt("tokenBufferTime", LongOpt.REQUIRED_ARGUMENT, null, 'g');
      options[18] = new LongOpt("isTokenBuffer", LongOpt.NO_ARGUMENT, null, 'G');
      options[19] = new LongOpt("tokenJsonTag", LongOpt.REQUIRED_ARGUMENT, null, 't');
      options[20] = new LongOpt("tokenExpJsonTag", LongOpt.REQUIRED_ARGUMENT, null, 'E');
      options[21] = new LongOpt("tokenTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'M');
      options[22] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      options[23] = new LongOpt("urlTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      options[24] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      options[25] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      options[26] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      options[27] = new LongOpt("isVecOverall", LongOpt.NO_ARGUMENT, null, 'O');
      options[28] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      options[29] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      options[30] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      options[31] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      options[32] = new LongOpt("apiFilter", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      options[33] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      options[34] = new LongOpt("cmdArg", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      options[35] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'l');
      options[36] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'm');
      options[37] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      options[38] = new LongOpt("clientId", LongOpt.REQUIRED_ARGUMENT, null, 'k');
      options[39] = new LongOpt("clientSecret", LongOpt.REQUIRED_ARGUMENT, null, 'z');
      options[40] = new LongOpt("tier", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      options[41] = new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 'w');
      options[42] = new LongOpt("noDecode", LongOpt.NO_ARGUMENT, null, 'Z');
      options[43] = new LongOpt("paramFileName", LongOpt.REQUIRED_ARGUMENT, null, 'x');
      options[44] = new LongOpt("paramValue", LongOpt.REQUIRED_ARGUMENT, null, 'j');
      options[45] = new LongOpt("authMode", LongOpt.REQUIRED_ARGUMENT, null, 'F');
      options[46] = new LongOpt("tenantId", LongOpt.REQUIRED_ARGUMENT, null, 'f');

      // Prepare getOptObj...
      Getopt getOptObj = new Getopt(className, params, "r:U:P:H:B:W:u:p:o:K:A:I:h:b:q:Q:J:g:t:E:M:d:N:C:y:i:X:R:S:c:a:l:m:n:k:z:T:w:x:j:F:f:GOeDZ", options);
      // With error printing off, unknown options come back as '?' and are ignored below instead of
      // stopping the parse.
      getOptObj.setOpterr(false);

      // Now process command-line args...
      int c = 0;
      // getopt returns -1 once all options are consumed. In the short-option string, a letter
      // followed by ':' takes a value, and G, O, e, D and Z take none.
      while ((c = getOptObj.getopt()) != -1) {
        switch (c) {
          case 'r':
            // Each option's seen-flag is passed to getAndCheckOptArg and set afterwards, so the
            // helper can tell a repeated option.
            configuration.setBaseURL(getAndCheckOptArg(baseUrl, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting base URL = " + configuration.getBaseURL());
            baseUrl = true;
            break;

          case 'U':
            configuration.setUserName(getAndCheckOptArg(userName, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting request URL user name = " + configuration.getUserName());
            userName = true;
            break;

          case 'P':
            configuration.setPassword(getAndCheckOptArg(password, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Request URL password set successfully.");
            password = true;
            break;

          case 'H':
            // The header value is split on commas. For example, "A:1,B:2" becomes the two headers
            // "A:1" and "B:2", so a header cannot contain a comma itself.
            configuration.setURLHeadersList(Arrays.asList(getAndCheckOptArg(isHeaderSet, c, getOptObj).split(",")));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting request URL headers. Request URL headers = " + configuration.getURLHeadersList());
            isHeaderSet = true;
            break;

          case 'F':
            // Not wrapped in its own try, so a non-numeric auth mode fails the whole parse through
            // the outer catch.
            configuration.setAuthMode(Integer.parseInt(getAndCheckOptArg(authMode, c, getOptObj)));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Token Authentication Mode = " + configuration.getAuthMode());
            authMode = true;
            break;

          case 'B':
            String urlMethodBody = getAndCheckOptArg(reqBody, c, getOptObj);
            configuration.setURLRequestBody(urlMethodBody);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting request URL body. Request URL body = " + configuration.getURLRequestBody());
            reqBody = true;
            break;

          case 'W':
            String proxyUrlVal = getAndCheckOptArg(proxyUrl, c, getOptObj);
            String arr[] = proxyUrlVal.split(":");
            if (arr.length < 2) {
              usage("Invalid Proxy URL: " + proxyUrlVal + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
            }

            configuration.setProxyHost(arr[0]);

            try {
              // Only whether the port parses as a number is checked here.
              configuration.setProxyPort(Integer.parseInt(arr[1]));
            } catch (NumberFormatException ex) {
              usage("Invalid Poxy Port: " + arr[1] + "\r\nPort should be numeric and value should be less then 65535.");
            }

            proxyUrl = true;
            break;

          case 'u':
            configuration.setProxyUser(getAndCheckOptArg(proxyUser, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Username = " + configuration.getProxyUser());
            proxyUser = true;
            break;

          case 'p':
            configuration.setProxyPassword(getAndCheckOptArg(proxyPwd, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Password.");
            proxyPwd = true;
            break;

          // An unparsable timeout keeps the previous urlTimeout. The same applies to -R and -i,
          // while a bad -d fails the whole parse.
          case 'o':
            try {
              // When the value parses, it replaces the inherited urlTimeout, and the seen-flag is
              // set only in that case.
              urlTimeout = Integer.parseInt(getAndCheckOptArg(secondReadTimeout, c, getOptObj));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL response Timeout = " + urlTimeout);
              secondReadTimeout = true;
            } catch (Exception e) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid urlTimeout passed so setting default urlTimeout = " + urlTimeout);
            }
            break;

          case 'K':
            // A non-numeric token mode throws to the outer catch, and parseOption returns false.
            configuration.setTokenMode(Short.parseShort(getAndCheckOptArg(tokenMode, c, getOptObj)));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Token Mode is set to " + configuration.getTokenMode());
            tokenMode = true;
            break;

          case 'A':
            configuration.setTokenArgument(getAndCheckOptArg(tokenArg, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Token argument passed = " + configuration.getTokenArgument());
            tokenArg = true;
            break;

          case 'I':
            configuration.setTokenAPI(getAndCheckOptArg(tokenType, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Token API is set to " + configuration.getTokenAPI());
            tokenType = true;
            break;

          case 'h':
            configuration.setTokenRequestHeaders(Arrays.asList(getAndCheckOptArg(tokenUrlHeader, c, getOptObj).split(",")));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token url headers = " + configuration.getTokenRequestHeaders());
            tokenUrlHeader = true;
            break;

          case 'b':
            configuration.setTokenRequestBody(getAndCheckOptArg(tokenReqBody, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token request body = " + configuration.getTokenRequestBody());
            tokenReqBody = true;
            break;

          case 'q':
            configuration.setTokenUserName(getAndCheckOptArg(tokenUserName, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token URL user name = " + configuration.getTokenUserName());
            tokenUserName = true;
            break;

          case 'Q':
            configuration.setTokenPassword(getAndCheckOptArg(tokenPwd, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Token URL password set successfully.");
            tokenPwd = true;
            break;

          case 'J':
            configuration.setTokenRequestType(getAndCheckOptArg(tokenRequestType, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token request type = " + configuration.getTokenRequestType());
            tokenRequestType = true;
            break;

          case 'g':
            // The buffer period is kept as the raw string here. It is converted to milliseconds
            // after the option loop, using the -M format, when -G is also present.
            configuration.setTokenBufferPeriod(getAndCheckOptArg(tokenExpireTime, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token expired period = " + configuration.getTokenBufferPeriod());
            tokenExpireTime = true;
            break;

          case 'M':
            configuration.setTokenTimeFormat(getAndCheckOptArg(tokenExpTimeFormat, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token expire time format = " + configuration.getTokenTimeFormat());
            tokenExpTimeFormat = true;
            break;

          case 'G':
            // A no-argument flag, so repeating -G only sets the same value again.
            configuration.setEnableBufferPeriod(true);

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Is buffer Period enable = " + configuration.isEnableBufferPeriod());
            isBufferUsed = true;
            break;

          case 't':
            configuration.setTokenURLJsonPath(getAndCheckOptArg(tokenJsonTag, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token url json path = " + configuration.getTokenURLJsonPath());
            tokenJsonTag = true;
            break;

          case 'E':
            configuration.setTokenExpireJsonPath(getAndCheckOptArg(tokenExpJsonTag, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting tokenExpireJsonPath = " + configuration.getTokenExpireJsonPath());
            tokenExpJsonTag = true;
            break;

          case 'd':
            try {
              // Unlike -o, -R and -i, a bad delay value returns false at once, without reaching
              // the combination checks.
              configuration.setDelayInterval(Long.parseLong(getAndCheckOptArg(delayTime, c, getOptObj)));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Delay Interval set successfully. Delay interval = " + configuration.getDelayInterval());
              delayTime = true;
            } catch (Exception e) {
              cmonLog.errorLog(className, "parseOption", "", "", "Exception occured in setting delay interval. Exception = " + e);
              return false;
            }
            break;

          case 'N':
            // Stored in an inherited field, not in the configuration object.
            URLTimeUnit = getAndCheckOptArg(urlTimeFormat, c, getOptObj);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "URL Time Unit = " + URLTimeUnit);
            urlTimeFormat = true;
            break;

          case 'C':
            // Not wrapped in a try, so a non-numeric -C value fails the whole parse through the
            // outer catch.
            maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(vecPersistCount, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Delete vector occurence count = " + maxVecPersistCount);
            vecPersistCount = true;
            break;

          case 'y':
            //Getting standalone monitor request
            monitorConfigRequest = getAndCheckOptArg(query, c, getOptObj);
            // The monitor request arrives URL-encoded and is decoded as UTF-8.
            monitorConfigRequest = URLDecoder.decode(monitorConfigRequest, "UTF-8");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting standalone monitor request.");
            query = true;
            break;

          case 'R':
            try {
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maximumRetry, c, getOptObj));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum Retry Count = " + maxRetryConnection);
              maximumRetry = true;
            } catch (Exception e) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid maxRetryConnection passed so setting default maxRetryConnection = " + maxRetryConnection);
            }

            break;

          case 'i':
            try {
              String inter = getAndCheckOptArg(interval_, c, getOptObj);
              // The raw text goes through cmonUtils.ValidateInterval. If it throws, interval keeps
              // its previous value and the flag stays false.
              interval = cmonUtils.ValidateInterval(inter);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + interval);
              interval_ = true;
            } catch (Exception e) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
            }
            break;

          case 'O':
            // A plain flag with no value and no seen-check.
            isOverallEnable = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting overall data enabled.");
            break;

          case 'X':
            // The raw value may contain '$' segments such as ${Host}. They are replaced only after
            // all options are read.
            customTierServer = getAndCheckOptArg(tierServer, c, getOptObj);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Custom tier server = " + customTierServer);
            tierServer = true;
            break;

          case 'e':
            // Only marks the passwords as encrypted. Decryption happens after all combination
            // checks pass.
            configuration.setEncryptedPassword(true);
            passwordEncrypt = true;
            break;

          case 'D':
            // Turns debug logging on through the shared cmonConfig, not through this instance's
            // fields.
            this.cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;

          case 'S':
            //key:value pairs separated by ','
            String[] apiFilter = getAndCheckOptArg(otherParam, c, getOptObj).split(",");
            String[] items;
            for (String item : apiFilter) {
              items = item.split(":");
              if (items.length == 2) {
                otherParamMap.put(items[0], items[1]);
              }
            }

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Other Parameter map = " + otherParamMap);
            otherParam = true;
            break;

          case 'c':
            configuration.setCommand(getAndCheckOptArg(cmd, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Command = " + configuration.getCommand());
            cmd = true;
            break;

          case 'a':
            // Unlike -y and -j, this decode uses the single-argument URLDecoder form, which relies
            // on the platform default charset.
            String cmdArgument = URLDecoder.decode(getAndCheckOptArg(cmdArgs, c, getOptObj));
            // The decoded argument loses its first and last character, so "'a b'" becomes a b. A
            // value shorter than two characters throws and makes parseOption return false through
            // the outer catch.
            cmdArgument = cmdArgument.substring(1, cmdArgument.length() - 1);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting command arguments = " + cmdArgument);
            // The trimmed and decoded text becomes the command argument.
            configuration.setCommandArgument(cmdArgument);
            cmdArgs = true;
            break;

          case 'l':
            // -l, -m and -n each also record their raw value in otherParamMap for the -X
            // substitution.
            configuration.setHost(getAndCheckOptArg(host, c, getOptObj));
            // These ${Host}, ${Port} and ${Protocol} entries feed the -X placeholder substitution
            // after the option loop.
            otherParamMap.put("${Host}", configuration.getHost());
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Host = " + configuration.getHost());
            host = true;
            break;

          case 'm':
            String p = getAndCheckOptArg(port, c, getOptObj);
            // ${Port} is stored before parseInt runs, so a non-numeric port still reaches
            // otherParamMap before the outer catch fails the parse.
            otherParamMap.put("${Port}", p);
            configuration.setPort(Integer.parseInt(p));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Port = " + configuration.getPort());
            port = true;
            break;

          case 'n':
            configuration.setProtocol(getAndCheckOptArg(protocol, c, getOptObj));
            otherParamMap.put("${Protocol}", configuration.getProtocol());
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Protocol = " + configuration.getProtocol());
            protocol = true;
            break;

          case 'k':
            configuration.setClientId(getAndCheckOptArg(clientId, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting ClientId = " + configuration.getClientId());
            clientId = true;
            break;

          case 'z':
            configuration.setClientSecret(getAndCheckOptArg(clientSecret, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting ClientSecret.");
            clientSecret = true;
            break;

          case 'T':
            configuration.setTier(getAndCheckOptArg(tier, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting tier = " + configuration.getTier());
            tier = true;
            break;

          case 'w':
            configuration.setServer(getAndCheckOptArg(server, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting server = " + configuration.getServer());
            server = true;
            break;

          case 'Z':
            // Setting decodedURL to true is what disables URL decoding, as the log text says.
            configuration.setDecodedURL(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Disable URL Decoding = " + configuration.isDecodedURL());
            break;

          case 'x':
            // The file name is used only at the end, and only if -j was also given.
            paramFileName = getAndCheckOptArg(paramFileName_, c, getOptObj);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Parameter File Name = " + paramFileName);
            paramFileName_ = true;
            break;

          case 'j':
            paramValue = getAndCheckOptArg(paramValue_, c, getOptObj);
            // Decoded as UTF-8, like -y, before being written to the parameter file.
            paramValue = URLDecoder.decode(paramValue, "UTF-8");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Parameter File Value = " + paramValue);
            paramValue_ = true;
            break;

          case 'f':
            configuration.setTenantId(getAndCheckOptArg(tenantId, c, getOptObj));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Tenant Id = " + configuration.getTenantId());
            tenantId = true;
            break;

          case '?':
            // getOptopt returns the unrecognised option character, which is only logged.
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getOptObj.getOptopt());
            break;
        }
      }

      // Placeholder substitution runs after all options are read, so -X may come before or after
      // -l/-m/-n. For example, -X "${Host}>app" with -l web1 becomes "web1>app". A '$' segment
      // with no entry in otherParamMap stays literal.
      if (customTierServer != null && !customTierServer.equals("")) {
        // Each '>' segment starting with '$' is looked up whole. String.replace swaps every
        // occurrence of that segment text in customTierServer.
        String tierServers[] = customTierServer.split(">");
        if (tierServers.length > 0) {
          for (String tierServer_ : tierServers) {
            if (!tierServer_.equals("") && tierServer_.startsWith("$")) {
              String paramValue_1 = otherParamMap.get(tierServer_);
              if (paramValue_1 != null && !paramValue_1.equals("")) {
                customTierServer = customTierServer.replace(tierServer_, paramValue_1);
              }
            }
          }
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Custom tier server after update = " + customTierServer);
        }
      }

      // Needs a URL, a command, or both host and port.
      if ((!baseUrl && !cmd) && (!host || !port)) {
        // Log msg, print usage, and exit
        Utils.logErrorMsg(className, outToClient, "ERR_E127", "Mandatory option -r/--<url> or -C/--<cmd> is missing.", executor, cmonLog);
        // Passing cases: -r alone, -c alone, or -l together with -m. Giving -l without -m, with
        // neither -r nor -c, fails the check.
        usage("Either -r/--<url> or -c/--<cmd> or -l/--<host>, --m/--<port> is missing.");
      }

      // In token mode 4 without -A, the base URL becomes the token source. This runs before the -A
      // check further down, so -r alone satisfies it.
      if (baseUrl && configuration.getBaseURL() != null && configuration.getTokenArgument() == null && configuration.getTokenMode() == 4) {
        tokenArg = true;
        configuration.setTokenArgument(configuration.getBaseURL());
      }

      // A command argument without a command is rejected.
      if (cmdArgs && !cmd) {
        Utils.logErrorMsg(className, outToClient, "ERR_E168", "Command option -c/--<cmd> is mandatory with -a/--<cmdArg> option.", executor, cmonLog);
        usage("Command option -c/--<cmd> is mandatory with -a/--<cmdArg> option.");
      }

      // User name and password must come together. The same rule applies to the proxy and token
      // credentials below.
      if ((userName == true && password == false) || (userName == false && password == true)) {
        Utils.logErrorMsg(className, outToClient, "ERR_E128", "Either [--user or --pwd] is missing", executor, cmonLog);
        usage("Both -U/--<user> and -P/--<pwd> is required if any of them is configured.");
      }

      // Validate proxy URL, username and password
      if (proxyUrl) {
        if ((proxyUser && !proxyPwd) || (!proxyUser && proxyPwd)) {
          Utils.logErrorMsg(className, outToClient, "ERR_E123", "Either -u/--<proxyUser> or -s/--<proxyPwd> is missing.", executor, cmonLog);
          usage("Either -u/--<proxyUser> or -p/--<proxyPwd> is missing.");
        }
      } else {
        if (proxyUser || proxyPwd) {
          Utils.logErrorMsg(className, outToClient, "ERR_E190", "-W/--<proxyUrl> is mandatory if -u/--<proxyUser> or -p/--<proxyPwd> is used.", executor, cmonLog);
          usage("-W/--<proxyUrl> is mandatory if -u/--<proxyUser> or -p/--<proxyPwd> is used.");
        }
      }

      // Any token-related option given without -K is rejected.
      if (!tokenMode) {
        if (tokenArg || tokenType || tokenUrlHeader || tokenReqBody || tokenUserName || tokenPwd || tokenRequestType || tokenExpireTime || isBufferUsed || tokenJsonTag || tokenExpJsonTag || tokenExpTimeFormat) {
          Utils.logErrorMsg(className, outToClient, "ERR_E197", "Mandatory option -K/--<tokenMode> is required when token related fields are passed.", executor, cmonLog);
          usage("Mandatory option -K/--<tokenMode> is required when token related fields are passed.");
        }
      } else {
        // Only token modes 1 to 4 pass this check.
        if (configuration.getTokenMode() <= 0 || configuration.getTokenMode() > 4) {
          Utils.logErrorMsg(className, outToClient, "ERR_E197", "Supported -K/--<tokenMode> values can be 1 or 2 or 3 or 4.", executor, cmonLog);
          usage("Supported -K/--<tokenMode> values can be 1 or 2 or 3 or 4.");
        }

        // The azure token API is exempt from the -A requirement.
        if (!tokenArg && configuration.getTokenMode() == 4 && !configuration.getTokenAPI().equalsIgnoreCase("azure")) {
          Utils.logErrorMsg(className, outToClient, "ERR_E196", "-A/--<tokenSource> is mandatory option for token mode = ", executor, cmonLog);
          usage("-A/--<tokenSource> is mandatory option for token mode = " + configuration.getTokenMode());
        }

        // Token modes 1 and 2 accept none of the token URL options.
        if (configuration.getTokenMode() == 1 || configuration.getTokenMode() == 2) {
          if (tokenType || tokenUrlHeader || tokenReqBody || tokenUserName || tokenPwd || tokenRequestType || tokenExpireTime || isBufferUsed || tokenJsonTag || tokenExpJsonTag || tokenExpTimeFormat) {
            Utils.logErrorMsg(className, outToClient, "ERR_E196", "No url related settings are required for -K/--<tokenMode> = 1 and 2.", executor, cmonLog);
            usage("No url related settings are required for -K/--<tokenMode> = 1 and 2.");
          }
        } else {
          // A buffer period (-g) counts only together with -G. Its value is converted to
          // milliseconds using the token time format from -M.
          if (tokenExpireTime) {
            if (!isBufferUsed) {
              Utils.logErrorMsg(className, outToClient, "ERR_E197", "-G/--<isTokenBuffer> is required in case of buffer period is configured.", executor, cmonLog);
              usage("-G/--<isTokenBuffer> is required in case of buffer period is configured.");
            } else {
              // -g is stored in the token DTO as milliseconds. The conversion uses the -M format,
              // so -M affects this value.
              getTokenDTOObj().setBufferPeriod(GenericRestTimeConversion.getTimeInMilliSecond(configuration.getTokenBufferPeriod(), configuration.getTokenTimeFormat()));
            }
          }

          // Mode 3 requires -t, forbids -I, requires token user and password together, and needs
          // exactly one of -E or -g.
          if (configuration.getTokenMode() == 3) {
            if (tokenType) {
              Utils.logErrorMsg(className, outToClient, "ERR_E197", "-I/--<tokenType> not required in case of token mode", executor, cmonLog);
              usage("-I/--<tokenType> not required in case of token mode = 3");
            }
            if (!tokenJsonTag) {
              Utils.logErrorMsg(className, outToClient, "ERR_E197", "-t/--<tokenJsonTag> is mandatory option for token mode", executor, cmonLog);
              usage("-t/--<tokenJsonTag> is mandatory option for token mode = " + configuration.getTokenMode());
            }

            if ((tokenUserName && !tokenPwd) || (!tokenUserName && tokenPwd)) {
              Utils.logErrorMsg(className, outToClient, "ERR_E197", "Both -q/--<tokenUser> and -Q/--<tokenPwd> is required if any of them is configured", executor,
                  cmonLog);
              usage("Both -q/--<tokenUser> and -Q/--<tokenPwd> is required if any of them is configured.");
            }

            // Token mode 3 needs exactly one expiry source: the expiry JSON path (-E) or a fixed
            // buffer period (-g). Giving both or neither is rejected.
            if ((tokenExpJsonTag && tokenExpireTime) || (!tokenExpJsonTag && !tokenExpireTime)) {
              Utils.logErrorMsg(className, outToClient, "ERR_E197", "Either use -E/--<tokenExpJsonTag> or -g/--<tokenBufferTime> for token mode", executor, cmonLog);
              usage("Either use -E/--<tokenExpJsonTag> or -g/--<tokenBufferTime> for token mode = " + configuration.getTokenMode());
            }

            // In token mode 3 the token is requested from the URL given as the token argument.
            configuration.setRequestUrl(configuration.getTokenArgument());
          } else if (configuration.getTokenMode() == 4) {
            // Mode 4 requires -I. The API name from -I then decides which further checks apply.
            if (!tokenType) {
              Utils.logErrorMsg(className, outToClient, "ERR_E197", "-I/--<tokenType> is missing.", executor, cmonLog);
              usage("-I/--<tokenType> is missing.");
            }

            // A gcp token API rejects a buffer period.
            if (configuration.getTokenAPI().equalsIgnoreCase("gcp") && tokenExpireTime) {
              Utils.logErrorMsg(className, outToClient, "ERR_E197", "Token buffer period is not required when getting token from GCP api", executor, cmonLog);
              usage("Token buffer period is not required when getting token from GCP api.");
            }

            // Token mode 4 accepts only the gcp, cf and microsoft365 token APIs, compared
            // case-insensitively.
            if (!configuration.getTokenAPI().equalsIgnoreCase("gcp") && !configuration.getTokenAPI().equalsIgnoreCase("cf") && !configuration.getTokenAPI().equalsIgnoreCase("microsoft365")) {
              Utils.logErrorMsg(className, outToClient, "ERR_E197", "Configured api is not implemented yet. Currently only GCP & CF api is implemented", executor, cmonLog);
              usage("Configured api is not implemented yet. Currently only GCP & CF api is implemented.");
            }
          } else {
            // Means tokenMode is not 1 to 4, which is not supported
            Utils.logErrorMsg(className, outToClient, "ERR_E197", "-K/--<tokenMode> is wrong. Provide correct tokenMode.", executor, cmonLog);
            usage("-K/--<tokenMode> is wrong. Provide correct tokenMode.");
          }
        }
      }

      //If password is encyrpted
      if (passwordEncrypt) {
        // Decryption runs only for the passwords that were actually given, and only after all
        // checks above.
        if (password)
          configuration.setPassword(cmonUtils.decryptText(configuration.getPassword()));

        if (proxyPwd)
          configuration.setProxyPassword(cmonUtils.decryptText(configuration.getProxyPassword()));

        if (tokenPwd)
          configuration.setTokenPassword(cmonUtils.decryptText(configuration.getTokenPassword()));
      }

      //copying parameter string into file
      if (paramFileName_ && paramValue_) {
        try {
          // The target directory is the custom/parameters folder under the cmon work path, made
          // absolute and normalised before the containment check.
          java.nio.file.Path parametersDir = Paths.get(CmonConfig.getCmonWorkPath() + File.separator + "custom" + File.separator + "parameters").toAbsolutePath().normalize();
          java.nio.file.Path source = parametersDir.resolve(paramFileName).normalize();
          // Example: "a/../../b" normalises to a path outside the directory and is rejected. An
          // empty name resolves to the directory itself and is rejected as well.
          if (!source.startsWith(parametersDir) || source.equals(parametersDir)) {
            throw new IOException("Parameter file name resolves outside the parameters directory - " + paramFileName);
          }

          // Any existing file is deleted and recreated before the copy. REPLACE_EXISTING then
          // overwrites it with the decoded -j value in the platform default charset.
          File dir = source.toFile();
          if (dir.exists()) {
            dir.delete();
          }

          dir.createNewFile();

          Files.copy(new ByteArrayInputStream(paramValue.getBytes()), source, StandardCopyOption.REPLACE_EXISTING);
        } catch (FileAlreadyExistsException e) {
          cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception Occured as file already exist on path - ", e);
        } catch (IOException e) {
          cmonLog.stackTraceLog(className, "parseOption", "", "", "IO Exception Occured while copying the file - ", e);
        } catch (Exception e) {
          cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception Occured while copying the file - ", e);
        }
      }
      // Reached after all checks and the optional parameter-file write, even when that write
      // failed.
      return true;
    } catch (Exception e) {
      // Any exception escaping the steps above, such as a non-numeric -K, -F, -C or -m, or a bad
      // -a value, makes parsing fail with ERR_E270.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.errorLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = " + e);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", e);
      return false;
    }
  }

  /**
   * Always returns true. Exceptions from the delete-vector lookup or from sendData reach the
   * caller.
   */
  public boolean getAndSendDeleteVector() throws Exception {
    // Sends the same delete-vector records as createAndSendData, but without its CSV and
    // dynamic-type checks.
    ArrayList<String> deleteVector = getDeleteVectorsFromSample(vecSeqIdMap, vecDataMap.keySet(), getGraphCount());
    if (deleteVector != null) {
      for (String delVector : deleteVector) {
        sendData(delVector);
      }
    }
    return true;
  }

  //Standalone entry point.
  public static void main(String[] args) throws InterruptedException {
    // The no-argument constructor configures logging itself, because this is a direct instance.
    cm_generic_rest_monitor_extended monitorObj = new cm_generic_rest_monitor_extended();
    // isFromMain keeps the sampling loop running without MonParameters, and output goes to stdout.
    monitorObj.isFromMain = true;
    // Every output line, including error messages sent through Utils.logErrorMsg, goes to standard
    // output.
    monitorObj.outToClient = new DataOutputStream(System.out);

    // Parse failures have already been logged, so main just returns.
    if (!monitorObj.parseOption(args)) {
      return; //error occurred
    }

    // runOnce only returns by leaving its loop or through its exception handler.
    monitorObj.runOnce();
  }

}
