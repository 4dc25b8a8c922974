/*
 * Runs a statsd monitor that turns dot-separated statsd names into vectors and sends one line of
 * metric values per vector each sample interval. parseOption reads the command-line options, and
 * runOnce parses the monitor config and builds one regex per configured metric. runOnce also
 * records where each vector key sits in the config pattern, registers with CavStatsdProducer and
 * then loops, calling printData once per interval. createVector maps an incoming CavString to the
 * StatsdDataObject of its vector and metric, creating the vector's objects on first sight.
 * printData reads and resets those objects, then asks getDeleteVectorsFromSample for vectors to
 * drop, so both share vectorMap, vecSeqIDMap and tagVsVectorMap. parseOption has to run before
 * runOnce, because the tier, server, identifier and stat-type settings shape both the patterns and
 * the vector names.
 */
package com.dorrerio.monitoring.statsd.monitor;

import com.dorrerio.cavmon.cavstatsd.common.CavStatsdProducer;
import com.dorrerio.cavmon.cavstatsd.common.CavString;
import com.dorrerio.cavmon.cavstatsd.statsd_aggregator.StatsdDataModel;
import com.dorrerio.cavmon.cavstatsd.statsd_aggregator.StatsdDataObject;
import com.google.gson.Gson;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

import monitor.common.CmonLog;

/**
 * createVector, putMetricAndDataInfo, getDeleteVectorsFromSample and printData are synchronized on
 * this instance, so creating vectors and producing a sample's output never interleave on the
 * shared maps.
 */
public class cm_statsd_monitor extends cm_generic_monitor{

  /**
   * One compiled regex per metric configuration, in config order, built by buildPatternList; it
   * stays null when no metric is configured.
   */
  private ArrayList<Pattern> patternList = null;
  /**
   * Vector name to the numeric id sent with its data lines. Ids come from vecSeqIDs, which only
   * ever grows, so a vector that is deleted and seen again gets a new id.
   */
  private HashMap<String, Integer> vecSeqIDMap = null;
  /**
   * Vector name to its metric element names and data objects. The LinkedHashMap keeps metric
   * configuration order, which fixes the order of the values in each output line.
   */
  private HashMap<String, LinkedHashMap<String, StatsdDataObject>> vectorMap = null;
  /**
   * Vector name to the JSON of its tag values, stored only for vectors that had at least one tag
   * when they were created.
   */
  private HashMap<String, String> tagVsVectorMap  = null;
  /**
   * Data object to the first CavString that resolved to it; later strings that resolve to the same
   * object do not replace that entry.
   */
  private HashMap<StatsdDataObject, CavString> dataMap = new HashMap<StatsdDataObject, CavString>();
  private StatsdConfigParser configParser = null;
  private String className = "cm_statsd_consumer";
  private String monitorConfig = null;
  /**
   * Vector persist time in minutes, as text, set by -c; getDelVecTime converts it to a count of
   * sample intervals.
   */
  private String delVecTime = "5";
  /**
   * Rebuilt on every createVector call to hold the trailing metric part of the incoming name.
   */
  private StringBuilder metricNameBuilder = null;
  private int vecSeqIDs;
  /**
   * Positions in configPatternArr where buildVectorIndex found a vector key, in vector
   * configuration order; it is empty when there are no vector configurations.
   */
  private int[] patternIndexArr = null;
  /**
   * The config pattern split on '.'. Its length is the number of leading parts of an incoming name
   * that belong to the pattern; the remaining parts form the metric name.
   */
  private String[] configPatternArr = null;
  /**
   * Part counts of all configured metrics, each including the pattern elements.
   */
  private Set<Integer> patternLengthSet = new HashSet<Integer>();
  /**
   * Null when the monitor is built by the no-argument constructor used by main, which turns off
   * the ${Tier} and ${Server} resolution in parseOption.
   */
  private MonParameters monParameters = null;
  
  /**
   * Filled only when the stat type is "nozzle". Each map holds a metricName and the config pattern
   * with '%' replaced by '/'.
   */
  private ArrayList<HashMap<String, String>> metricNameList;
  /**
   * Static, so it is shared by all instances. Only the executor constructor sets it, and it stays
   * null otherwise.
   */
  private static String healthCheckTime;
  private static String serverPort;
  
  /**
   * When non-empty, tierName and serverName become the first two '>'-separated levels of every
   * vector name.
   */
  String tierName = "";
  String serverName = "";
  private String statType = "";
  /**
   * Set by -R; when true, the config identifier is left out of vector names.
   */
  private boolean discardIdentifier = false;
  
  public boolean isDeregister = false;
  

  public ArrayList<HashMap<String, String>> getMetricNameList() {
    return metricNameList;
  }
  
  public String getStatType() {
    return statType;
  }

  public void setStatType(String statType) {
    this.statType = statType;
  }

  public static String getHealthCheckTime() {
    return healthCheckTime;
  }

  public static String getServerPort() {
    return serverPort;
  }
  
  /*Delete vector time is in minutes; returns it as a number of sample intervals*/
  public int getDelVecTime() {
    // Integer arithmetic truncates: for example, "5" minutes with a 10000 ms interval gives
    // 5*60000/10000 = 30 intervals, and with a 7000 ms interval it gives 42. A non-numeric value
    // throws NumberFormatException.
    return (int)(Integer.parseInt(delVecTime)*(60*1000)/interval);
  }

  /**
   * Standalone constructor used by main. monitorConfig stays null here, so the config text has to
   * come from elsewhere before runOnce parses it.
   */
  public cm_statsd_monitor() {
    debugLogfileName = "cm_statsd_monitor_debug";
    errorLogfileName = "cm_statsd_monitor_error";
    configureLogsAndParam(null);
  }

  /**
   * Inbound mode. It copies the config text from the server's parameters and then clears it there,
   * leaving this monitor as the only holder of the text.
   */
  public cm_statsd_monitor(Server server) {
    debugLogfileName = "cm_statsd_monitor_debug";
    errorLogfileName = "cm_statsd_monitor_error";
    this.server = server;
    configureLogsAndParam(this.server.monParameters);
    this.monitorConfig = this.server.monParameters.getMonConfig();
    this.server.monParameters.clearMonConfig();
    this.monParameters = this.server.monParameters;
  }

  /**
   * Outbound mode. It takes config and parameters from the executor in the same way as the server
   * constructor, and also sets the static health-check time and server port.
   */
  public cm_statsd_monitor(MonitorExecutor monitorExecutor) {
    debugLogfileName = "cm_statsd_monitor_debug";
    errorLogfileName = "cm_statsd_monitor_error";
    this.executor = monitorExecutor;
    configureLogsAndParam(monitorExecutor.getMonParameters());
    this.monitorConfig = monitorExecutor.getMonParameters().getMonConfig();
    monitorExecutor.getMonParameters().clearMonConfig();
    this.monParameters = monitorExecutor.getMonParameters();
    healthCheckTime = executor.getServerAgentHelper().getHealthCheckTime();
    serverPort = executor.getServerAgentHelper().getServerPort();
  }

  /**
   * Standalone entry point. It writes samples to stdout and starts the loop only if the options
   * parse.
   */
  public static void main(String[] args) {
    cm_statsd_monitor obj = new cm_statsd_monitor();
    obj.isFromMain = true;
    obj.outToClient = new DataOutputStream(System.out);
    if (obj.parseOption(args)) {
      obj.runOnce();
    } else
      return;
  }
  
  public HashMap<StatsdDataObject, CavString> getDataMap() {
    return dataMap;
  }

  @Override
  public void usage(String e) {
    logEvent("Critical", "Error:" + e);
    closeMonitor();
  }

  /**
   * Clears the per-vector state, deregisters from the producer and then closes the monitor. Any
   * exception is logged and not rethrown.
   */
  private void closeMon() {
    try {
      if (vectorMap != null) {
        vectorMap.clear();
      }
      if (dataMap != null) {
        dataMap.clear();
      }
      if (patternList != null) {
        patternList.clear();
      }
      if (vecSeqIDMap != null) {
        vecSeqIDMap.clear();
      }

      // Deregister a monitor from producer
      CavStatsdProducer.deRegisterMonitor(this);
      closeMonitor();
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "closeMon", "", "", "Exception in closing monitor. Exception is :-", ex);
    }
  }

  @Override
  public void runOnce() {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method Called");

    this.configParser = new StatsdConfigParser(this.cmonLog, this.monitorConfig);
    if (!this.configParser.configFileParser()) {
      usage("Error in parsing config file, hence closing the monitor.");
      return;
    } else {
      // Drops the raw config text once it has been parsed; from here on only configParser holds
      // the configuration.
      monitorConfig = null;
    }

    // Both builders run before registration, so patterns, pattern lengths, syntax indexes and
    // configPatternArr are in place before the producer can use this monitor. buildVectorIndex
    // relies on the parser object built above.
    this.buildPatternList();
    this.buildVectorIndex();
    CavStatsdProducer.setCmonUtils(cmonUtils);
    boolean monStatus = CavStatsdProducer.registerMonitor(this);
    int retryCount = 0;
    cmonLog.debugLogAlways(className, "runOnce", "", "", "monitor register status = " + monStatus);

    try {
      long sleepTime = 0;
      long beforeSampleTime = 0;
      while (true) {
        beforeSampleTime = System.currentTimeMillis();

        // The heartbeat is sent on every iteration, whether or not registration has succeeded.
        CavStatsdProducer.sendHeartBeatToNozzel();
        if (isTestOver()) {
          if (cmonLog.debugLevel > CmonLog.DEBUG) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
          }
          closeMon();
        }
        // Registration is retried once per interval. retryCount counts consecutive failures and is
        // reset to zero by any success.
        if (!monStatus) {

          monStatus = CavStatsdProducer.registerMonitor(this);
          cmonLog.errorLog(className, "runOnce", "", "", "Seems statsd is not running");
          retryCount++;

        } else {
          retryCount = 0;
        }

        // For example, with maxRetryConnection 3, three failed registrations in a row close the
        // monitor.
        if (retryCount >= maxRetryConnection) {
          cmonLog.errorLog(className, "runOnce", "", "", "Max retry have reached. Hence closing monitor ... ");
          closeMonitor();
        }

        if (monStatus) {
          // printData returns false only when an exception escapes its per-vector sends, for
          // example from the delete-vector send or the id bookkeeping.
          boolean isConnEstablish = this.printData();
          if (!isConnEstablish) {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data to NetStorm. Closing monitor...");
            closeMon();
          }
        }
        long afterSampleTime = System.currentTimeMillis() - beforeSampleTime;
        // Sleeps for the rest of the interval. For example, a 10000 ms interval with 300 ms of
        // processing sleeps 9700 ms, and processing that takes the whole interval or longer starts
        // the next sample at once.
        sleepTime = this.interval - afterSampleTime;

        if (cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + afterSampleTime + ", sleep interval = " + sleepTime);
        if (sleepTime > 0L) {
          if (cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Thread is sleeping for " + sleepTime + " ms.");
          Thread.sleep(sleepTime);
        } else {
          if (cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + afterSampleTime + " is more then or equal inteval, so monitor continue to next sample.");
        }
      }
    } catch (Exception e) {
      // Any exception, including an interrupt during sleep, ends the loop; it is only logged here.
      cmonLog.errorLog(className, "", "", "", "Exception occurs: exception is - " + e);
    }
  }
  

  @Override
  public boolean parseOption(String[] args) {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");

    boolean isVecPersistSet = false, isIntervalSet = false, isDebugSet = false, isTierSet = false, isServerSet = false, isRetrySet = false, isStatNameSrt = false;
    try {
      // One entry for each supported long option, each mapped to the same short letter that the
      // option string below accepts; only -R takes no argument.
      LongOpt[] longOpts = new LongOpt[8];

      longOpts[0] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longOpts[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOpts[2] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'd');

      longOpts[3] = new LongOpt("tier", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longOpts[4] = new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longOpts[5] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longOpts[6] = new LongOpt("discardIdentifier", LongOpt.NO_ARGUMENT, null, 'R');
      longOpts[7] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      Getopt g = new Getopt(this.className, args, "c:i:d:r:T:s:S:R", longOpts);
      g.setOpterr(false); // We'll do our own error handling
      int c;
      String arg;

      while ((c = g.getopt()) != -1) {
        switch (c) {

          // Unknown options are logged and skipped instead of failing the parse.
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option -" + (char) g.getOptopt());
            break;
          case 'c':
            delVecTime = getAndCheckOptArg(isVecPersistSet, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Vector Persist Count = " + delVecTime);
            isVecPersistSet = true;
            break;
          case 'i':
            arg = getAndCheckOptArg(isIntervalSet, c, g);
            isIntervalSet = true;
            // The raw text is checked and converted by cmonUtils before it becomes the sampling
            // interval that runOnce and getDelVecTime use.
            this.interval = cmonUtils.ValidateInterval(arg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Interval = " + arg);
            break;
          case 'd':
            try {
              // An unparsable level is logged and the previous debug level is kept.
              this.cmonLog.debugLevel = Byte.parseByte(getAndCheckOptArg(isDebugSet, c, g));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Debug Level = " + this.cmonLog.debugLevel);
            } catch (NumberFormatException e) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Debug level passed.", e);
            }
            isDebugSet = true;
            break;
          case 'T':
            tierName = getAndCheckOptArg(isTierSet, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Tier as vector hierarchy= " + tierName);
            isTierSet = true;
            break;
          case 'S':
            serverName = getAndCheckOptArg(isServerSet, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Server as vector hierarchy= " + serverName);
            isServerSet = true;
            break;
          case 'r':
            try {
              // An unparsable value is logged and the previous retry limit is kept; the line after
              // it logs that kept value.
              this.maxRetryConnection = Integer.parseInt(getAndCheckOptArg(isRetrySet, c, g));
            } catch (NumberFormatException e) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Max Retry Connection passed.", e);
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Max Retry Connection = " + this.maxRetryConnection);
            isRetrySet = true;
            break;
          case 'R':
            discardIdentifier = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting on discardIdentifier ");
            break;
          case 's':
            statType = getAndCheckOptArg(isStatNameSrt, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Stats type = "+statType);
            isStatNameSrt = true;
            setStatType(statType);
            break;
        }
      }
      // The ${Tier} and ${Server} placeholders are resolved only when both -T and -S are given
      // and monitor parameters are present.
      // They come from the vector name split on '>': for example, "T1>S1" gives tier T1 and server
      // S1. With no second part, the server falls back to the CavMon server name.
      if(isTierSet && isServerSet && monParameters != null) {
        String[] tempArray = monParameters.getVectorName().split(">");
        // The placeholder match ignores case. Any value other than the literal placeholder given
        // with -T is kept as it is.
        if(tierName.equalsIgnoreCase("${Tier}") && tempArray.length > 0) {
          tierName = tempArray[0];
        }
        if(serverName.equalsIgnoreCase("${Server}") ) {
          if(tempArray.length > 1) {
            serverName = tempArray[1];
          }else {
            serverName = monParameters.getCavMonServerName();
          }
          
        }
      }

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "", "", "", "Exception in parsing arguments", ex);
      // startMonitor closes the monitor on false.
      return false;
    }
    return true;
  }

  /**
   * Stores, on each vector configuration with a non-empty vector pattern, the index of the first
   * '%' element in the config pattern that contains its key. Configurations that are skipped or
   * match no element keep their earlier syntax index and add nothing to patternIndexArr, so
   * patternIndexArr can be shorter than the configuration list.
   */
  private void buildVectorIndex() {

    try {
      cmonLog.debugLogAlways(className, "buildVectorIndex", "", "", "Method Called");
      // configPatternArr is set before the null check, so createVector can split names into
      // pattern part and metric part even with no vector configurations.
      this.configPatternArr = this.configParser.getConfigObj().getpattern().split("\\.");
      ArrayList<VectorConfiguration> vecConfigList = this.configParser.getConfigObj().getVecConfigList();
      if (vecConfigList == null) {
        this.patternIndexArr = new int[0];
        return;
      }
      
      ArrayList indexList = new ArrayList();
      int i;
      for (i = 0; i < this.configParser.getConfigObj().getVecConfigList().size(); ++i) {
        if (((VectorConfiguration)this.configParser.getConfigObj().getVecConfigList().get(i)).getVectorPattern() == null || ((VectorConfiguration)this.configParser.getConfigObj().getVecConfigList().get(i)).getVectorPattern().equals("")) {
        	 continue;//Skip vectors without a pattern
        }

        for (int j = 0; j < this.configPatternArr.length; ++j) {
          // Only elements holding '%' are compared, by whether they contain the vector key. For
          // example, pattern "app.%host%.cpu" with key "%host%" gives index 1.
          if (this.configPatternArr[j].indexOf("%") != -1)
            if (this.configPatternArr[j].indexOf(vecConfigList.get(i).getVectorKey()) != -1) {
              vecConfigList.get(i).setSyntaxIndex(j);
              indexList.add(Integer.valueOf(j));
              break;//Exiting the inner loop once the index is found
            }
           
        }
      }

      this.patternIndexArr = new int[indexList.size()];
      for (i = 0; i < indexList.size(); ++i) {
        this.patternIndexArr[i] = ((Integer)indexList.get(i)).intValue();
      }
      if (this.cmonLog.debugLevel > CmonLog.INFO) {
        this.cmonLog.debugLogAlways(this.className, "buildVectorIndex", "", "", "patternIndexArray =" + Arrays.toString(this.patternIndexArr));
      }
    } catch (Exception ex) {
      // On an exception the error is only logged, so patternIndexArr may remain unset.
      this.cmonLog.errorLog(this.className, "buildVectorIndex", "", "", "Exception in buildVectorIndex method. Exception is:" +ex);
    }
  }

  /**
   * Returns null until buildPatternList has added at least one pattern.
   */
  public ArrayList<Pattern> getPatternList() {
    return this.patternList;
  }

  /**
   * Returns the shared data object for the vector and metric named by the string, or null. For
   * example, with pattern "app.%host%.cpu", host at syntax index 1, metric "user.time", tier T1,
   * server S1 and identifier ID, the name "app.web1.cpu.user.time" gives vector "T1>S1>ID>web1"
   * and metric "user.time".
   */
  public synchronized StatsdDataObject createVector(CavString cavString) {
    try {
      if (cmonLog.debugLevel > CmonLog.INFO)
        cmonLog.debugLogAlways(className, "createVector", "", "", "Method Called");
      String[] substrings = cavString.getDataStr().split("\\.");
      if (cmonLog.debugLevel > CmonLog.DEBUG)
        cmonLog.debugLogAlways(className, "createVector", "", "", "matchedPatternArr.length = " + substrings.length + " in " + patternLengthSet);
      // Strings whose part count fits no configured metric are ignored and produce no vector.
      if (!patternLengthSet.contains(substrings.length)) {
        return null;
      }
      StringBuilder builder = new StringBuilder();
      SortedMap<String, String> tagData = new TreeMap<String, String>();
      
      if (!tierName.equals("")) {
        builder.append(tierName).append(">");
      }
      if (!serverName.equals("")) {
        builder.append(serverName).append(">");
      }
      
      if(!discardIdentifier) {
       builder.append(configParser.getConfigObj().getIdentifier());
      }

      if (cmonLog.debugLevel > CmonLog.DEBUG) {
        cmonLog.debugLogAlways(className, "createVector", "", "", "Going to build vector for pattern  = " + cavString.getDataStr() + "Index to be cosidered as vector = " + Arrays.toString(this.patternIndexArr));
      }
      ArrayList<VectorConfiguration> vectorList = configParser.getConfigObj().getVecConfigList();
      for (int i = 0; i < vectorList.size(); ++i) {
        VectorConfiguration vecObj = vectorList.get(i);
        String vecName = vecObj.getVectorKey();
        cmonLog.debugLogAlways(className, "createVector", "", "", "Syntax Index = " + vectorList.get(i).getSyntaxIndex() + ", vectorNameindex = " + i + ", Size " + this.patternIndexArr.length + ", matchedPatternArr " + substrings.length);
        // With a syntax index, the incoming part at that position names the vector level;
        // otherwise the vector key text itself is used.
        if ( vecObj.getSyntaxIndex() > -1) {
          vecName = substrings[ vecObj.getSyntaxIndex()];
        }
        if (vecObj.getTo() != null) {
          // replaceAll treats getFrom as a regular expression and getTo as a replacement string,
          // so '$' and '\' in getTo are special.
          vecName = vecName.replaceAll(vecObj.getFrom(), vecObj.getTo());
        }
        
        // A tag configuration adds its value under its metadata key instead of adding a name
        // level. The TreeMap keeps tag keys sorted, so the JSON lists them in key order.
        if(vectorList.get(i).getUseAs().equals("tag")) {
          tagData.put(vectorList.get(i).getMetadata(), vecName);
        }else {
          if (builder.length() > 0) {
            builder.append(">");
          }
          builder.append(vecName);
        }
      }
      metricNameBuilder = new StringBuilder();
      // The metric name is every part after the pattern's parts, joined again with '.'.
      for (int i = this.configPatternArr.length; i < substrings.length; ++i) {
        metricNameBuilder.append(substrings[i]);
        if (i < substrings.length - 1)
          metricNameBuilder.append(".");
      }

      if (cmonLog.debugLevel > CmonLog.DEBUG)
        cmonLog.debugLogAlways(className, "createVector", "", "", "vectorBuilder = " + builder);
      // The result is null when the trailing part is not a configured metric element, and then
      // nothing is added to dataMap.
      StatsdDataObject statsdDataObj = this.putMetricAndDataInfo(builder.toString(), metricNameBuilder.toString(), tagData);
      if (statsdDataObj != null && 
          this.dataMap.get(statsdDataObj) == null) {
        if (cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLogAlways(className, "createVector", "", "", "statsdDataObj is null, hence putting the entry in dataMap.");
        this.dataMap.put(statsdDataObj, cavString);
      }

      return statsdDataObj;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "createVector", "", "", "Exception in createVector method. Exception is :- ", ex);
      return null;
    }
  }

  /**
   * On the first request for a vector name, creates one data object for every configured metric,
   * not only the requested one, and records the vector's tag JSON. Later calls for the same name
   * only look up the map, so tag values from later strings are ignored. Returns null for a metric
   * element that is not configured.
   */
  private synchronized StatsdDataObject putMetricAndDataInfo(String vectorName, String metricName, Map<String, String> tagData) {
    if (cmonLog.debugLevel > CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "putMetricAndDataInfo", "", "", "Method Called");
    }
    try {
      if (vectorMap == null) {
        vectorMap = new HashMap<String, LinkedHashMap<String, StatsdDataObject>>();
      }
      if(tagVsVectorMap == null) //HashMap of vector and tag meta data
      {
        tagVsVectorMap = new HashMap<String, String>();
      }

      LinkedHashMap<String, StatsdDataObject> statsdMetricMap = null;

      if (vectorMap.get(vectorName) == null) {
        StatsdDataObject statsdDataObject = null;
        statsdMetricMap = new LinkedHashMap<String, StatsdDataObject>();
        
        ArrayList<MetricConfiguration> metricList = configParser.getConfigObj().getMetricConfigList();
        for (MetricConfiguration metricObj : metricList) {
          statsdDataObject = new StatsdDataObject(metricObj.getDataType());
          // If two metric configurations share an element name, the later data object replaces the
          // earlier one, while the key keeps its first position.
          statsdMetricMap.put(metricObj.getMetricElement(), statsdDataObject);
        }

        vectorMap.put(vectorName, statsdMetricMap);
        if(tagData.size() > 0) {
          Gson gson = new Gson();
          // Gson writes a backslash in a value as a pair of backslashes, and this replace turns
          // each pair back into one. For example, a value a\b is stored as "a\b" and not "a\\b".
          String jsonString = gson.toJson(tagData).replace("\\\\", "\\");
          tagVsVectorMap.put(vectorName, jsonString);
        }
        
       
        return statsdMetricMap.get(metricName);
      } else {
        return vectorMap.get(vectorName).get(metricName);
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "putMetricAndDataInfo", "", "", "Exception occured in putMetricAndDataInfo method. Exception is :-", ex);
      return null;
    }
  }

  /**
   * Turns the config pattern into one regex per metric. Each '%' element gets the vector pattern
   * of the first vector configuration whose key it contains, '*' becomes '.*', and parts are
   * joined with an escaped dot. For example, "app.%host%.cpu" with host pattern "web*" and metric
   * "user.time" gives app\.web.*\.cpu\.user\.time\b.
   */
  private void buildPatternList() {
    if (cmonLog.debugLevel > CmonLog.INFO)
      cmonLog.debugLogAlways(className, "buildPatternList", "", "", "Method Called");
    try {
      StatsdConfiguration config = this.configParser.getConfigObj();
      String[] metricNameArr = config.getpattern().split("\\.");
      StringBuilder newRegxBuilder = new StringBuilder();
      MetricConfiguration metricObj = null;
      for (int i = 0; i < metricNameArr.length; ++i) {
        if (metricNameArr[i].indexOf("%") != -1) {
          // k starts at the number of configurations and drops by one for each one visited, and a
          // match adds one back. It therefore ends at zero only when no configuration's key occurs
          // in this element.
          int k = config.getVecConfigList().size();
          Iterator vecIterator = config.getVecConfigList().iterator();
          while(vecIterator.hasNext()) {
            VectorConfiguration vecObj = (VectorConfiguration)vecIterator.next();
            k--;
            if (metricNameArr[i].indexOf(vecObj.getVectorKey()) == -1) {
              continue;
            }
            String vectorPattern = vecObj.getVectorPattern();
            if (cmonLog.debugLevel > CmonLog.DEBUG) {
              cmonLog.debugLogAlways(className, "buildPatternList", "", "", "Vector key = " + vecObj.getVectorKey() + ", Vector Name Element = " + metricNameArr[i] + ", fetched vector pattern = " + vecObj.getVectorPattern());
            }
            // The span from the first '%' to the last '%' is replaced, so any text outside it in
            // the element is kept.
            String pattern = metricNameArr[i].substring(metricNameArr[i].indexOf("%"), metricNameArr[i].lastIndexOf("%") + 1);
            
            metricNameArr[i] = metricNameArr[i].replace(pattern, vectorPattern);
            k++;
            break;
          }
          // No vector configuration matched this element, so match anything
          if (k == 0) {
            metricNameArr[i] =metricNameArr[i].replace(metricNameArr[i].substring(metricNameArr[i].indexOf("%"), metricNameArr[i].lastIndexOf("%") + 1), "*");
          }
          
          // This also turns any '*' inside an inserted vector pattern into '.*'.
          metricNameArr[i] = metricNameArr[i].replace("*", ".*");
        }
        
        newRegxBuilder.append(metricNameArr[i]).append("\\.");
      }

      if (cmonLog.debugLevel > CmonLog.DEBUG) {
        cmonLog.debugLogAlways(className, "buildPatternList", "", "", "Pattern Builder = " + newRegxBuilder.toString());
      }
      for(MetricConfiguration metricConfig : config.getMetricConfigList()) {
        metricObj = metricConfig;
        StringBuilder newBuilder = new StringBuilder();
        newBuilder.append(newRegxBuilder);
        String[] metricMatricArr = metricObj.getMetricElement().split("\\.");
        // Records pattern parts plus metric parts, the only name part counts that createVector
        // will accept.
        patternLengthSet.add(metricMatricArr.length + metricNameArr.length);
        for (int j=0; j<metricMatricArr.length; ++j) {
          newBuilder.append(metricMatricArr[j]);
          if (j < metricMatricArr.length - 1)
            newBuilder.append("\\.");
          else
            newBuilder.append("\\b");
        }

        if (this.patternList == null) {
          this.patternList = new ArrayList<Pattern>();
        }
        Pattern pattern = Pattern.compile(newBuilder.toString());
        this.patternList.add(pattern);
        if(getStatType().equals("nozzle"))
        {
          if(metricNameList == null)
          {
            metricNameList = new ArrayList<HashMap<String,String>>();
          }
          HashMap<String, String> metricNameMap = new HashMap<String, String>();
          metricNameMap.put("metricName", metricObj.getMetricElement());
          metricNameMap.put("pattern", config.getpattern().replace("%", "/"));
          metricNameList.add(metricNameMap); 
        }
        if (cmonLog.debugLevel > CmonLog.DEBUG){
          cmonLog.debugLogAlways(className, "buildPatternList", "", "", "Pattern added in pattern list = " + pattern);
        }
      }

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "buildPatternList", "", "", "Exception occured in buildPatternList method. Exception is :- ", ex);
    }
  }
  /**
   * Scratch field that holds the metric map of the vector being examined by
   * getDeleteVectorsFromSample.
   */
  HashMap<String, StatsdDataObject> metricDataDeleteMap = null;
  /**
   * Deletes every vector whose data objects all report isValueNan() of 2 or more, and a vector
   * with no metrics counts as such. It releases each of their objects from the producer and
   * removes the vector and its id. It returns a line such as "DELETE_VECTOR|4:T1>S1>ID>web1 \n",
   * or "" when nothing is deleted or an exception occurs, including when vectorMap is null.
   */
  public synchronized String getDeleteVectorsFromSample(HashMap<String, Integer> vecIDMap) {
    if(cmonLog.debugLevel >  CmonLog.INFO)
      cmonLog.debugLogAlways(className, "getDeleteVectorsFromSample", "", "", "Method Called");

    try {

      int allDataObjNAN;

      StringBuilder delVecMessage=new StringBuilder();
      Iterator it = vectorMap.keySet().iterator();

      while(it.hasNext()) {
        	allDataObjNAN = 1;
        	String vecKey = (String)it.next();
        	metricDataDeleteMap = vectorMap.get(vecKey);
        	if(cmonLog.debugLevel > CmonLog.DEBUG)
        	  cmonLog.debugLogAlways(className, "getDeleteVectorsFromSample", "", "", "metricDataDeleteMap = "+metricDataDeleteMap.entrySet());
        	Iterator metDataIt = metricDataDeleteMap.keySet().iterator();
        	// Stops at the first metric that is not NaN, because a single live metric keeps the
        	// vector.
        	while(metDataIt.hasNext()) {//Checking for NaN status of dataObjects
        		String key = (String)metDataIt.next();
        		//if the value of the data object instance is Nan
        		if(metricDataDeleteMap.get(key).getDataTypeInstance().isValueNan()>= 2) {
        		  continue;
        		}
        		if(cmonLog.debugLevel > CmonLog.DEBUG) {
        		  cmonLog.debugLogAlways(className, "getDeleteVectorsFromSample", "", "", "DataObject value is not NAN for metric - "+key);
        		}
        		allDataObjNAN = 0;
        		break;
        	}
        	if(allDataObjNAN == 1) {
        	  //If all keys data object values are NAN then its the time to delete vector
        	  if(cmonLog.debugLevel > CmonLog.DEBUG) {
        	    cmonLog.debugLogAlways(className, "getDeleteVectorsFromSample", "", "", "All the dataObject has NAN value, hence going to delete vector.");
        	  }
        	  for(String key : metricDataDeleteMap.keySet()) {
        	    CavStatsdProducer.removeDataObjFromUsedMap(this, metricDataDeleteMap.get(key));
              }
        	  // The id has to be read before vecIDMap loses the entry below.
        	  delVecMessage.append(vecIDMap.get(vecKey)).append(":").append(vecKey).append(" ");
        		// Removing through the iterator keeps the loop valid while vectorMap changes.
        		it.remove();//Removing key from vectorMap
			vectorMap.remove(vecKey);//Removing entry/vector from the vectormap
        		vecIDMap.remove(vecKey);//Removing the ID related to the Vector from the vecID Map
        	}
      }
      if (delVecMessage.length() > 0) {
        String delVecStr = "DELETE_VECTOR|" + delVecMessage.toString() + "\n";
        if(cmonLog.debugLevel > CmonLog.DEBUG)
          cmonLog.debugLogAlways(className, "getDeleteVectorsFromSample", "", "", "deleteVectorMessage = "+ delVecStr);
        return delVecStr;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getDeleteVectorsFromSample", "", "", "Exception occured.", e);  
    }
    return "";
  }

  /**
   * Sends one line per vector, with each metric's value followed by a space, in metric
   * configuration order. A vector's first line is "id:name|values" or "id:name|tags|values"; after
   * that it is "id|values". It returns false only when an exception escapes the per-vector sends.
   */
  public synchronized boolean printData() {
    if(cmonLog.debugLevel > CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "printData", "", "", "Method Called.");
    }
    try {
      if (vectorMap != null) {
        Set<String> vecKeySet = vectorMap.keySet();
        Iterator<String> itr1 = vecKeySet.iterator();
        while (itr1.hasNext()) {
          boolean isNewVec = false;
          String vecKey = itr1.next();
          StringBuilder valueStrBuilder = new StringBuilder();
          HashMap<String, StatsdDataObject> metMap = vectorMap.get(vecKey);
          if (vecSeqIDMap == null) {
            vecSeqIDMap = new HashMap<String, Integer>();
          }
          if (vecSeqIDMap.get(vecKey) == null) {
            isNewVec = true;
            // Ids are handed out in the order vectors are first printed, starting at 0.
            vecSeqIDMap.put(vecKey, vecSeqIDs++);
          }

          StatsdDataModel dataModel = null;
          Set<String> metKeySet = metMap.keySet();
          for (String metricKey : metKeySet) {
            dataModel = metMap.get(metricKey).getDataTypeInstance();
            // Reading and resetting happen under the same lock, so an update from another thread
            // cannot fall between them and be lost.
            synchronized (dataModel) { //lock on the object which is updated from Nozzle thread, and later reset.
              valueStrBuilder.append(dataModel.getData()).append(" ");
              dataModel.resetData();
            }
          }
          valueStrBuilder.append("\n");
          
          try {
            if(cmonLog.debugLevel > CmonLog.DEBUG)
              cmonLog.debugLogAlways(className, "printData", "", "", "Sending data to Netstorm = " + vecSeqIDMap.get(vecKey) + ":" + vecKey + "|" + valueStrBuilder.toString());
            if (isNewVec) {
              if(tagVsVectorMap.get(vecKey)!= null) {
                sendData(vecSeqIDMap.get(vecKey) + ":" + vecKey +"|"+tagVsVectorMap.get(vecKey)+"|" + valueStrBuilder.toString());
              }else {
                sendData(vecSeqIDMap.get(vecKey) + ":" + vecKey + "|" + valueStrBuilder.toString());
              }
            } else {
              sendData(vecSeqIDMap.get(vecKey)  + "|" + valueStrBuilder.toString());
            }
          } catch (Exception ex) {
            cmonLog.errorLog(className, "printData", "", "", "Error in sending data to NetStorm.");
          }
        }
        
        // The delete check runs after the values have been reset, so it sees each data object's
        // state after this sample.
        String delVecMessage = getDeleteVectorsFromSample(vecSeqIDMap);
        if (!delVecMessage.equals("")) {
          if(cmonLog.debugLevel > CmonLog.DEBUG)
            cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for " + delVecMessage);
          sendData(delVecMessage);
        }
      } else {
        cmonLog.errorLog(className, "printData", "", "", "Vector map is null");
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      return false;
    }
    return true;
  }

  @Override
  public void startMonitor(){
    try {
      if (cmonLog.debugLevel > CmonLog.INFO) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      }
      isFromMain = false;
      String cmdArgs = null;
      if (server != null) {
        if (cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Running in inbound mode, args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        cmdArgs = server.monParameters.cmdArgs;
      } else {
        if (cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Running in outbound mode, args = " + executor.getMonParameters().cmdArgs);
        cmdArgs = executor.getMonParameters().cmdArgs;
      }
      if (parseOption(cmonUtils.convertStringTOStringArray(cmdArgs))) {
        runOnce();
      } else {
        closeMonitor();
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

}
