/*
 * Groups statsd metric keys into named vectors and reports their aggregated values once per
 * interval. startMonitor or main parses the command options, then runOnce parses the monitor
 * configuration, compiles one regular expression per configured metric, records where each vector
 * placeholder sits in the dot-separated pattern, and registers with CavStatsdProducer.
 * createVector takes a key, splits it on dots, builds a '>'-joined vector name and returns the
 * data object held for that vector and metric in vectorMap. Each cycle printData sends one value
 * line per vector, resets each data model, and then sends a DELETE_VECTOR message for vectors
 * whose metrics all report NaN. The synchronized methods share vectorMap, dataMap and vecSeqIDMap.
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

public class cm_statsd_monitor extends cm_generic_monitor{

  /**
   * One compiled Pattern per metric configuration, in configuration order; stays null until
   * buildPatternList adds the first one.
   */
  private ArrayList<Pattern> patternList = null;
  /**
   * Vector name to the sequence id that printData gives it the first time the vector is reported;
   * having an entry means the full vector name has already been sent.
   */
  private HashMap<String , Integer> vecSeqIDMap = null;
  /**
   * Vector name to its metric elements and their data objects, created lazily in
   * putMetricAndDataInfo; LinkedHashMap keeps the configured metric order, which fixes the column
   * order of each value line.
   */
  private HashMap<String , LinkedHashMap<String, StatsdDataObject>> vectorMap = null; 
  /**
   * Vector name to the JSON of its tag values; there is an entry only when the vector had tag
   * entries when it was first created.
   */
  private HashMap<String , String> tagVsVectorMap = null;
  
  /**HashMap to store StatsdDataObject and corresponding pattern. **/
  private HashMap<StatsdDataObject, CavString > dataMap = new HashMap<StatsdDataObject, CavString>();

  /**
   * Created in runOnce; the other parsing and vector methods read the parsed configuration through
   * it.
   */
  private StatsdConfigParser configParser = null; 
  private String className = "cm_statsd_consumer";
  private String monitorConfig = null;
  /**
   * Vector persist time in minutes, kept as text; set by the -c option and converted in
   * getDelVecTime.
   */
  private String delVecTime = "5";
  /**
   * Replaced on every createVector call; it holds only the metric name of the most recent key.
   */
  private StringBuilder metricNameBuilder = null;


  /**
   * Next sequence id to assign; starts at 0 and grows by one for each vector printData sees for
   * the first time.
   */
  private int vecSeqIDs;

  /**Indexes of the pattern elements which denote vector elements.**/
  private int[] patternIndexArr = null;

  /**This variable contains the pattern ,which is split on '.'. Here pattern is - %region%.%city%.avgTime.count **/
  private String[] configPatternArr = null;

  /**Element counts of all configured metrics, each including the pattern elements.**/
  private Set<Integer> patternLengthSet = new HashSet<Integer>();
  
     private MonParameters monParameters = null;
  /**
   * Filled only when the stats type is "nozzle"; each entry maps "metricName" and "pattern" for
   * one metric configuration.
   */
  private ArrayList<HashMap<String, String>> metricNameList;
 
  public ArrayList<HashMap<String, String>> getMetricNameList() {
    return metricNameList;
}

public String getStatType() {
	return statType;
}

public void setStatType(String statType) {
	this.statType = statType;
}

/**
 * Static, so the value set by the outbound constructor is shared by every instance of this
 * monitor.
 */
private static String healthCheckTime; 
  private static String serverPort;

  public static String getHealthCheckTime() {
    return healthCheckTime;
  }

  public static String getServerPort() {
    return serverPort;
  }
  
  
  //To support server based vector hierarchy
  String tierName = "";
  String serverName = "";
  private String statType = "";
  private boolean discardIdentifier = false;
  public boolean isDeregister = false;

  /**
   * Converts the minutes in delVecTime into a count of intervals, with integer division. For
   * example "5" with an interval of 60000 gives 300000 / 60000 = 5, and with 120000 it gives 2. A
   * non-numeric -c value makes Integer.parseInt throw NumberFormatException.
   */
  public int getDelVecTime() {
    return (int) (Integer.parseInt(delVecTime)*60*1000 / interval);
  }

  /**
   * Standalone constructor used by main; without a server or executor, monParameters and
   * monitorConfig stay null.
   */
  public cm_statsd_monitor() {
    this.debugLogfileName = "cm_statsd_monitor_debug";
    this.errorLogfileName = "cm_statsd_monitor_error";
    this.configureLogsAndParam(null);
  }

  /**
   * Inbound constructor; it keeps its own copy of the monitor configuration and then clears it
   * from the shared parameters.
   */
  public cm_statsd_monitor(Server server) {
    this.debugLogfileName = "cm_statsd_monitor_debug";
    this.errorLogfileName = "cm_statsd_monitor_error";
    this.server = server;
    this.configureLogsAndParam(server.monParameters);
    this.monitorConfig = server.monParameters.getMonConfig();
    server.monParameters.clearMonConfig();
    this.monParameters = server.monParameters;
  }

  //This constructor is called when we are running in outbond mode.
  public cm_statsd_monitor(MonitorExecutor executor) {
    this.debugLogfileName = "cm_statsd_monitor_debug";
    this.errorLogfileName = "cm_statsd_monitor_error";
    this.executor = executor;
    // Outbound mode: the parameters come from the executor instead of a Server.
    this.configureLogsAndParam(executor.getMonParameters());
    //To get the monitor configuration as it is.
    this.monitorConfig = executor.getMonParameters().getMonConfig();
    executor.getMonParameters().clearMonConfig();

    this.monParameters = executor.getMonParameters();
    // Writes the static health check time and server port, which changes them for every instance.
    this.healthCheckTime = executor.getServerAgentHelper().getHealthCheckTime();
    this.serverPort =  executor.getServerAgentHelper().getServerPort();
  }

  /**
   * Command-line entry point; values go to standard output, and runOnce runs only when option
   * parsing returns true.
   */
  public static void main(String args[]) {

    cm_statsd_monitor monObj = new cm_statsd_monitor();

    monObj.isFromMain = true;
    monObj.outToClient = new DataOutputStream(System.out);
    if (monObj.parseOption(args))
      monObj.runOnce();
  }

  /** This method returns the dataMap. */
  public HashMap<StatsdDataObject, CavString> getDataMap() {
    return dataMap;
  }

  /**
   * Logs the message as a critical event and closes the monitor; callers still have to return on
   * their own, as runOnce does.
   */
  @Override
    public void usage(String errMesg) {
      //This pattern is written, because, this usage is called only before that, error has been logged.
      logEvent("Critical", "Error:"+errMesg);
      closeMonitor();
    }

  /** This is destroy method which closes the statsd Monitor and clears
   * the patternList, dataMap and vectMap. */
  private void closeMon() {
    // The maps are cleared before deregistering, so later printData calls find no vectors to send.
    try{
      if(vectorMap!=null) vectorMap.clear();
      if(dataMap!=null) dataMap.clear();
      if(patternList!=null) patternList.clear();
      if(vecSeqIDMap!=null) vecSeqIDMap.clear();
      CavStatsdProducer.deRegisterMonitor(this);
      closeMonitor();
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "closeMon", "", "",  "Exception in closing monitor. Exception is :-", e);
    }
  }

  /**
   * Order matters here: parse the config, build the patterns, build the vector indexes, give the
   * producer its utilities, register, and then loop once per interval.
   */
  @Override
    public void runOnce() {
      if(cmonLog.debugLevel >= CmonLog.INFO ) cmonLog.debugLog(className, "runOnce", "", "", "Method Called");
      int retry = 0;

      configParser = new StatsdConfigParser(cmonLog, monitorConfig);
      
      // If parsing fails, the monitor closes before any pattern is built or any registration is
      // tried.
      boolean result = configParser.configFileParser();
      if (result == false){
        usage("Error in parsing config file, hence closing the monitor.");
        return;
      }
      // Parsing is done, so the raw configuration text is no longer needed.
      monitorConfig = null; //Resetting it , as we do not need it anymore.

      // buildPatternList must run before buildVectorIndex and registration; it sets the pattern
      // lengths, which createVector checks on every key.
      buildPatternList();
      buildVectorIndex();
      // The producer receives the utilities before registerMonitor is called with this monitor.
      CavStatsdProducer.setCmonUtils(cmonUtils);
      boolean retVal = CavStatsdProducer.registerMonitor(this);
      if(cmonLog.debugLevel >= CmonLog.INFO )cmonLog.debugLog(className, "runOnce", "", "", "monitor register status = "+retVal);
      try{ 
        // The loop has no exit condition; it ends only when an exception reaches the outer catch.
        while(true) {
          long startTime = System.currentTimeMillis(); //get current time in ms in order to correctly time out
          // The heartbeat is sent every cycle, whether or not registration has succeeded.
          CavStatsdProducer.sendHeartBeatToNozzel();

          if(isTestOver()){
            if(cmonLog.debugLevel > CmonLog.DEBUG )cmonLog.debugLog(className, "runOnce", "", "", "Test is over = "+strTestRun);
            closeMon();
          }

          //Retry registration while the monitor is not registered.
          if(retVal == false){
            // retry counts consecutive cycles with failed registration; one successful cycle
            // resets it to zero.
            retVal = CavStatsdProducer.registerMonitor(this);
            cmonLog.errorLog(className, "runOnce", "", "", "Seems statsd is not running");
            retry++;
          }else{
            retry = 0;
          }

          if(retry >= maxRetryConnection){
            cmonLog.errorLog(className, "runOnce", "", "", "Max retry have reached. Hence closing monitor ... ");
            closeMonitor();
          }

          //Printing data
          if(retVal){
            // Data is sent only while registered; a failed send shuts the monitor down through
            // closeMon.
            if(!printData()){
              cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data to NetStorm. Closing monitor...");
              closeMon();
            }
          }
          long totalTime = System.currentTimeMillis() - startTime; //time taken to process a smaple
          // The sleep covers whatever is left of the interval. For example, an interval of 60000
          // ms and 1500 ms of work give 58500 ms of sleep; if the work takes the whole interval or
          // more, the next cycle starts at once.
          long sleepInterval = interval - totalTime; //time shall sleep before the start of next sample
          if(cmonLog.debugLevel > CmonLog.INFO )cmonLog.debugLog(className, "runOnce", "", "", "Time taken in processing sample = " + totalTime + ", sleep interval = " + sleepInterval);
          if (sleepInterval > 0) {
            if(cmonLog.debugLevel > CmonLog.INFO )cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + sleepInterval + " ms.");
            Thread.sleep(sleepInterval); //sleep for interval
          } else {
            if(cmonLog.debugLevel > CmonLog.INFO )cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + totalTime + " is more then or equal inteval, so monitor continue to next sample.");
          }
        }
      }catch(Exception e){
        // Any exception ends the loop, including InterruptedException from Thread.sleep, and
        // runOnce returns.
        cmonLog.errorLog(className, "", "", "", "Exception occurs: exception is - "+e);
      }
    }

  @Override
    public boolean parseOption(String[] args) {

      if(cmonLog.debugLevel >= CmonLog.INFO ) cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
      // Each flag records that its option has been seen and is passed to getAndCheckOptArg the
      // next time the same option appears.
      boolean delVecTimeSet = false;
      boolean intervalSet = false;
      boolean debugLevelSet = false;
      boolean tierSet = false;
      boolean serverSet = false;
      boolean retrySet = false;
      boolean statTypeSet = false;
      try {
        //'c' - vector persist count, 'i' - interval, 'd' - debug level, 'T' - tier, 'S' - server, 'r' - max retry, 'R' - discard identifier, 's' - stats name
        LongOpt[] longOpts = new LongOpt[8];
        longOpts[0] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'c');
        longOpts[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
        longOpts[2] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'd');
        longOpts[3] = new LongOpt("tier", LongOpt.REQUIRED_ARGUMENT, null, 'T');
        longOpts[4] = new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 'S');
        longOpts[5] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
        longOpts[6] = new LongOpt("discardIdentifier", LongOpt.NO_ARGUMENT, null, 'R');
        longOpts[7] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');

        // In the option string, letters followed by ':' take an argument and 'R' takes none; with
        // opterr off, Getopt prints nothing itself and returns '?' for unknown options.
        Getopt g = new Getopt(className, args, "c:i:d:r:T:s:S:R", longOpts);
        g.setOpterr(false);

        //GetOpt returns the the option that is found in arguments of main method  
        int option = 0;

        while ((option = g.getopt()) != -1) {
          switch (option) {
            case 'c':
              String delVecTimeStr = getAndCheckOptArg(delVecTimeSet, option, g);
              delVecTime = delVecTimeStr;
              if(cmonLog.debugLevel >= CmonLog.INFO ) cmonLog.debugLog(className, "parseOption", "", "", "Argument Vector Persist Count = "+delVecTime);
              delVecTimeSet = true;
              break;

            case 'i':
              String intervalStr = getAndCheckOptArg(intervalSet, option, g);
              intervalSet = true;
              // The interval text is validated and converted by cmonUtils, and the result becomes
              // the sampling period used by runOnce and getDelVecTime.
              interval = cmonUtils.ValidateInterval(intervalStr);
              if(cmonLog.debugLevel >= CmonLog.INFO ) cmonLog.debugLog(className, "parseOption", "", "", "Argument Interval = "+intervalStr);
              break;

            case 'd':
              try{
                // A non-numeric level is logged and the previous level stays; the flag is set
                // either way.
                cmonLog.debugLevel = Byte.parseByte(getAndCheckOptArg(debugLevelSet, option, g));
                if(cmonLog.debugLevel >= CmonLog.INFO ) cmonLog.debugLog(className, "parseOption", "", "", "Setting Debug Level = "+ cmonLog.debugLevel);
              } catch (NumberFormatException e) {
                cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Debug level passed.", e);
              }
              debugLevelSet = true;
              break;

            case 'T': //tier as vecotr hierarchy
              tierName = getAndCheckOptArg(tierSet, option, g);
              if(cmonLog.debugLevel >= CmonLog.INFO ) cmonLog.debugLog(className, "parseOption", "", "", "Tier as vector hierarchy= "+ tierName);
              tierSet = true;
              break;

            case 'S': //server as vecotr hierarchy
              serverName = getAndCheckOptArg(serverSet, option, g);
              if(cmonLog.debugLevel >= CmonLog.INFO ) cmonLog.debugLog(className, "parseOption", "", "", "Server as vector hierarchy= "+ serverName);
              serverSet = true;
              break;

            case 'R':  // discardIdentifier
              discardIdentifier = true;
              if(cmonLog.debugLevel >= CmonLog.INFO ) cmonLog.debugLog(className, "parseOption", "", "", "Setting on discardIdentifier ");
              break;  
            case 'r':
              try{
                // A non-numeric count is logged and the previous maxRetryConnection stays in
                // force.
                maxRetryConnection = Integer.parseInt(getAndCheckOptArg(retrySet, option, g));
              } catch (NumberFormatException e) {
                cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Max Retry Connection passed.", e);
              }
              if(cmonLog.debugLevel >= CmonLog.INFO ) cmonLog.debugLog(className, "parseOption", "", "", "Setting Max Retry Connection = "+ maxRetryConnection);
              retrySet = true;
              break;
              
            case 's':
              statType = getAndCheckOptArg(statTypeSet, option, g);
              if(cmonLog.debugLevel >= CmonLog.INFO ) cmonLog.debugLog(className, "parseOption", "", "", "Stats type = "+ statType);
              statTypeSet = true;
              // The stats type must be set here, before runOnce calls buildPatternList, because a
              // value of "nozzle" decides there whether metricNameList is filled.
              setStatType(statType);
              break;
              
            case '?':  
              if(cmonLog.debugLevel >= CmonLog.INFO ) cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option -" + (char)g.getOptopt());
              break;
          }
        }
        // The ${Tier} and ${Server} placeholders are resolved only when both -T and -S were given.
        // For example, a vector name "T1>S1" gives tierName T1 and serverName S1; with "T1" alone,
        // the server name comes from getCavMonServerName.
        if (tierSet && serverSet) {
          String[] vectorName = monParameters.getVectorName().split(">");
          if(tierName.equalsIgnoreCase("${Tier}") && vectorName.length >0){
            tierName = vectorName[0];

          }
          if(serverName.equalsIgnoreCase("${Server}")){
            if(vectorName.length>1){
              serverName = vectorName[1];

            }else{
              serverName = monParameters.getCavMonServerName();
            }
          }
        }
      }catch(Exception ex){
        cmonLog.stackTraceLog(className, "", "", "", "Exception in parsing arguments", ex);
        // startMonitor closes the monitor on false.
        return false;
      }
      // Reached only when no exception occurred, so callers go on to runOnce.
      return true;
    }
  
  /**This method build vector index of all the elements which constructs the vector. For instance,
   * if our pattern and defined vector is - %region%.%city%.avgTime.count then
   * the vector elements in pattern
   * ( delimiter '.') is 0 & 1.
   * Here vector is region&city in defined format.** */
  private void buildVectorIndex(){
    try{
      if(cmonLog.debugLevel >= CmonLog.INFO ) cmonLog.debugLog(className, "buildVectorIndex", "", "", "Method Called");

      // The pattern is split on a literal dot, and the same array is later used to find where the
      // metric name starts.
      configPatternArr = configParser.getConfigObj().getpattern().split("\\" + ".");
      ArrayList vecConfigList = configParser.getConfigObj().getVecConfigList();
      // With no vector configuration, the index array is empty and no syntax index is set.
      if(vecConfigList == null){
        patternIndexArr = new int[0];
        return;
      }

      ArrayList<Integer> patternIndexList = new ArrayList<>();
      // For each vector configuration with a non-empty vector pattern, the first pattern element
      // starting with '%' that equals its key gives the syntax index. For
      // %region%.%city%.avgTime.count with configs for %region% and %city%, the indexes are 0 and
      // 1. Configs with no matching element keep whatever syntax index they already had.
      for (int count = 0; count < configParser.getConfigObj().getVecConfigList().size(); count++) {
        if(configParser.getConfigObj().getVecConfigList().get(count).getVectorPattern() == null || configParser.getConfigObj().getVecConfigList().get(count).getVectorPattern().equals("")){
          continue;
        }else{
          for (int index = 0; index < configPatternArr.length; index++) {
            if(configPatternArr[index].startsWith("%")){
              if (((VectorConfiguration) (vecConfigList.get(count))).getVectorKey().equals(configPatternArr[index])) {
                ((VectorConfiguration) (vecConfigList.get(count))).setSyntaxIndex(index);
                patternIndexList.add(index);
                break;
              }
            }
          }
        }
      }
      // patternIndexArr is read only in createVector's debug logging; the syntax index stored in
      // each configuration is what actually selects the key elements.
      patternIndexArr = new int[patternIndexList.size()];
      for(int i=0; i<patternIndexList.size(); i++){
        patternIndexArr[i] = patternIndexList.get(i);
      }
      if(cmonLog.debugLevel > CmonLog.INFO )cmonLog.debugLog(className, "buildVectorIndex", "", "", "patternIndexArray ="+Arrays.toString(patternIndexArr));
    }catch(Exception e){
      cmonLog.errorLog(className, "buildVectorIndex", "", "", "Exception in buildVectorIndex method. Exception is:"+e);
    }
  }

  /**Method returns patternList.**/
  public ArrayList<Pattern> getPatternList() {
    return patternList;
  }
  /** This method used to create vector. This method fetch the vectorElements from matchedPatternArr.*/
  public synchronized StatsdDataObject createVector(CavString origData)  {
    try{
      if(cmonLog.debugLevel > CmonLog.INFO )cmonLog.debugLog(className, "createVector", "", "", "Method Called");
      StatsdDataObject statsdDataObj = null;

      String[] matchedPatternArr = origData.getDataStr().split("\\" + ".");
      if(cmonLog.debugLevel > CmonLog.DEBUG )cmonLog.debugLog(className, "createVector", "", "", "matchedPatternArr.length = "+matchedPatternArr.length+" in "+patternLengthSet);
      // This is only a length check: the count must equal pattern elements plus the metric's
      // elements. For pattern %region%.%city% and metric avgTime.count that is 4, so
      // us.nyc.avgTime.count passes and us.avgTime.count gives null.
      if (!patternLengthSet.contains(matchedPatternArr.length)){
        return null;
      }

      StringBuilder vectorBuilder = new StringBuilder();

      //created sorted map to store the tag's sorted entry.
      SortedMap<String,String> vecTagList = new TreeMap<String,String>();
      // The vector name starts with tier, server and identifier joined by '>'. For example tier
      // T1, server S1, identifier app and region us give T1>S1>app>us.
      if(!tierName.equals("")){
        vectorBuilder.append(tierName).append(">");
      }
      if(!serverName.equals(""))
          vectorBuilder.append(serverName).append(">");
      
      if (!discardIdentifier) vectorBuilder.append(configParser.getConfigObj().getIdentifier());
      
      if(cmonLog.debugLevel > CmonLog.DEBUG )cmonLog.debugLog(className, "createVector", "", "", "Going to build vector for pattern  = "+origData.getDataStr()+ "Index to be cosidered as vector = "+Arrays.toString(patternIndexArr));
      ArrayList vecCongiList = configParser.getConfigObj().getVecConfigList();
      for (int i = 0; i < vecCongiList.size(); i++) {

        VectorConfiguration vecConfigObj = (VectorConfiguration) vecCongiList.get(i);
        String vectorFormat = vecConfigObj.getVectorKey();
        if(cmonLog.debugLevel >= CmonLog.INFO ) cmonLog.debugLog(className, "createVector", "", "", "Syntax Index = "+((VectorConfiguration) vecCongiList.get(i)).getSyntaxIndex()+", vectorNameindex = "+i+", Size "+patternIndexArr.length+", matchedPatternArr "+matchedPatternArr.length);
        // With a valid syntax index, the element of the incoming key at that position replaces the
        // key text; otherwise the configured vector key itself is used.
        if (vecConfigObj.getSyntaxIndex() > -1) {
            vectorFormat = matchedPatternArr[vecConfigObj.getSyntaxIndex()];
        }
        // When a 'to' value is configured, every regex match of 'from' in the element is replaced
        // with it.
        if(vecConfigObj.getTo()!=null){
          vectorFormat = vectorFormat.replaceAll(vecConfigObj.getFrom(), vecConfigObj.getTo());
        }
        // Tag entries are stored under their metadata name instead of being added to the vector
        // name; TreeMap keeps them in key order, so the JSON built from them always has the same
        // order.
        if(((VectorConfiguration) vecCongiList.get(i)).getUseAs().equals("tag")){
          //put vector pattern into tag.
          vecTagList.put(((VectorConfiguration) vecCongiList.get(i)).getMetadata(),vectorFormat);
        }else{
          //prepare vector and
          if(vectorBuilder.length() > 0){
            vectorBuilder.append(">");
          }
          vectorBuilder.append(vectorFormat);
        }
      }

      //Elements after the configured pattern form the metric name.
      metricNameBuilder = new StringBuilder();
      // The metric name is made of the key elements after the pattern's length, joined by dots;
      // with a 2-element pattern, us.nyc.avgTime.count gives avgTime.count.
      for (int index = configPatternArr.length; index < matchedPatternArr.length; index++) {
        metricNameBuilder.append(matchedPatternArr[index]);
        if(index<matchedPatternArr.length-1){
          metricNameBuilder.append(".");
        }
      }

      if(cmonLog.debugLevel > CmonLog.DEBUG )cmonLog.debugLog(className, "createVector", "", "", "vectorBuilder = "+vectorBuilder);
      //putting vector into vectorMap and fetching the data object of the metric.
      statsdDataObj =  putMetricAndDataInfo(vectorBuilder.toString() , metricNameBuilder.toString(), vecTagList);

      if(statsdDataObj!=null){
        // Only the first key seen for a data object is recorded; later keys that resolve to the
        // same object leave the entry unchanged.
        if(dataMap.get(statsdDataObj)==null){
          if(cmonLog.debugLevel > CmonLog.INFO )cmonLog.debugLog(className, "createVector", "", "", "statsdDataObj is null, hence putting the entry in dataMap.");
          dataMap.put(statsdDataObj , origData);
        }
      }

      return statsdDataObj;
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "createVector", "", "", "Exception in createVector method. Exception is :- ", e);
      return null;
    }
  }

  /**This method prepare vector pattern and metric name on the basis of defined vector and matching syntax index.*/
  private  synchronized StatsdDataObject  putMetricAndDataInfo(String vector ,String metricName,Map<String,String> vectorTagMap) {
    if(cmonLog.debugLevel > CmonLog.INFO )cmonLog.debugLog(className, "putMetricAndDataInfo", "", "", "Method Called");
    try{
      if (vectorMap == null) {
        vectorMap = new HashMap<String, LinkedHashMap<String, StatsdDataObject>>();
      }
      if (tagVsVectorMap == null) {
        tagVsVectorMap = new HashMap<String, String>();
      }
      LinkedHashMap<String, StatsdDataObject> metricDataMap = null;

      //check vector is existing or not. if not then put again.
      if (vectorMap.get(vector) == null) {
        metricDataMap = new LinkedHashMap<String, StatsdDataObject>();
        for (MetricConfiguration metricConfigObj : (ArrayList<MetricConfiguration>) configParser.getConfigObj().getMetricConfigList()) {
          metricDataMap.put(metricConfigObj.getMetricElement(), new StatsdDataObject(metricConfigObj.getDataType()));
        }
        vectorMap.put(vector, metricDataMap);
        if (vectorTagMap.size() > 0) {
          Gson gson = new Gson();
          String jsonTagData = gson.toJson(vectorTagMap);
          // Gson writes each backslash as two in its JSON output; this turns every doubled
          // backslash back into a single one.
          jsonTagData = jsonTagData.replace("\\\\", "\\");
          tagVsVectorMap.put(vector, jsonTagData);
        }
        return metricDataMap.get(metricName);
      } //else case when vector is present.
      else {
        metricDataMap = vectorMap.get(vector);
        return metricDataMap.get(metricName);
      }
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "putMetricAndDataInfo", "", "", "Exception occured in putMetricAndDataInfo method. Exception is :-", e);
    }

    return null;
  }

  /**
   * Builds one regex per metric: the pattern's elements, with each placeholder replaced by its
   * vector pattern or a wildcard, each followed by an escaped dot, and then the metric's elements.
   * Order matters, because runOnce calls buildVectorIndex after this.
   */
  private void buildPatternList() {
    if(cmonLog.debugLevel > CmonLog.INFO )cmonLog.debugLog(className, "buildPatternList", "", "", "Method Called");
    try{
      StringBuilder patternBulder = null;



      StatsdConfiguration configObj = configParser.getConfigObj();
      /**
       * 1. build the pattern
       * 2. traverse the pattern
       * 3. convert metrics into key from config file and split it
       * 4. replace current metric with vector
       */
      String[] patternArr = configObj.getpattern().split("\\" + ".");
      patternBulder = new StringBuilder();

      Iterator<VectorConfiguration> vecIter = null;
      for (int i = 0; i < patternArr.length; i++) {
        //used value key for building complete pattern
        if (patternArr[i].indexOf("%") != -1) {
          int cnt = configObj.getVecConfigList().size();
          vecIter = configObj.getVecConfigList().iterator();
          while (vecIter.hasNext()) {
            VectorConfiguration vectObj = vecIter.next();
            // cnt falls by one for each configuration checked and rises by one on a match, so it
            // reaches 0 only when no key matched, including when the list is empty. With 3 configs
            // and a match on the first, cnt ends at 3.
            cnt--;
            //again use vector key here.
            if (patternArr[i].indexOf(vectObj.getVectorKey()) != -1) {
              String vectPattern = vectObj.getVectorPattern();
              if(cmonLog.debugLevel > CmonLog.DEBUG )cmonLog.debugLog(className, "buildPatternList", "", "", "Vector key = " + vectObj.getVectorKey() + ", Vector Name Element = " + patternArr[i] + ", fetched vector pattern = " + vectObj.getVectorPattern());
              // Only the span from the first '%' to the last '%' in the element is replaced; any
              // other text in the element stays as it is.
              patternArr[i] = patternArr[i].replace(patternArr[i].substring(patternArr[i].indexOf("%"), patternArr[i].lastIndexOf("%") + 1), vectPattern);
              cnt++;
              break;
            }
          }

          if (cnt == 0) {
            patternArr[i] = patternArr[i].replace(patternArr[i].substring(patternArr[i].indexOf("%"), patternArr[i].lastIndexOf("%") + 1), "*");
          }
          // Every '*' in the element becomes '.*', including any stars that came in with the
          // vector pattern.
          patternArr[i] = patternArr[i].replace("*", ".*");
        }
        // Non-placeholder elements go into the regex exactly as written, and each element is
        // followed by an escaped dot.
        patternBulder.append(patternArr[i]).append("\\" + ".");
      }

      if(cmonLog.debugLevel > CmonLog.DEBUG )cmonLog.debugLog(className, "buildPatternList", "", "", "Pattern Builder = " + patternBulder.toString());
      Iterator itr = configObj.getMetricConfigList().iterator();
      Pattern patt;
      MetricConfiguration metObj = null;
      StringBuilder fnlPattern = null;
      while (itr.hasNext()) {
        fnlPattern = new StringBuilder();
        fnlPattern.append(patternBulder);
        metObj = (MetricConfiguration) itr.next();
        String[] mObjCurrArr = metObj.getMetricElement().split("\\" + ".");
        //Added pattern length: regionElements.size() + cityElements.size() + pattern.size(). (In Case of %region%.%city%.avgTime.count)
        patternLengthSet.add(mObjCurrArr.length + patternArr.length);

        // Metric elements are joined with escaped dots and end with \b. For example, region
        // pattern [a-z]+ with city left unconfigured gives [a-z]+\..*\.avgTime\.count\b.
        for (int m = 0; m < mObjCurrArr.length; m++) {
          fnlPattern.append(mObjCurrArr[m]);
          if (m < mObjCurrArr.length - 1) {
            fnlPattern.append("\\" + ".");
          } else {
            //pattern for matching.
            fnlPattern.append("\\b");
          }
        }

        if (patternList == null) {
          patternList = new ArrayList<Pattern>();
        }
        // An invalid expression makes compile throw; the outer catch logs it, and metrics after it
        // get no pattern.
        patt = Pattern.compile(fnlPattern.toString());
        patternList.add(patt);
        // Nozzle mode also records each metric name together with the raw pattern, where '%'
        // becomes '/', so %region%.%city% becomes /region/./city/.
        if(getStatType().equals("nozzle")){	
        	if(metricNameList == null){
        		metricNameList = new ArrayList<HashMap<String,String>>();
        	}
        	HashMap<String,String> configuration = new HashMap<String, String>();
        	configuration.put("metricName", metObj.getMetricElement());
        	configuration.put("pattern", configObj.getpattern().replace("%", "/"));
        	metricNameList.add(configuration);
        }

        if(cmonLog.debugLevel > CmonLog.DEBUG )cmonLog.debugLog(className, "buildPatternList", "", "", "Pattern added in pattern list = " + patt);
      }
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "buildPatternList", "", "", "Exception occured in buildPatternList method. Exception is :- ", e);
    }
  }

  /** This methods returns the delete message for all the vectors whose data objects all have NAN value.*/
  public synchronized String getDeleteVectorsFromSample(HashMap<String, Integer> vectIdMap) {
    if(cmonLog.debugLevel > CmonLog.INFO )cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "", "Method Called");
    try{
      StringBuilder emptyVectors = new StringBuilder();

      Set<String> keySetVector = vectorMap.keySet();
      Iterator<String> itr = keySetVector.iterator();
      while (itr.hasNext()) {
        //fetch vector from key
        String vector = itr.next();
        boolean toDelete = true;

        //now stepping into every key->value
        metricDataDeleteMap = vectorMap.get(vector);

        if(cmonLog.debugLevel > CmonLog.DEBUG )cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "", "metricDataDeleteMap = " + metricDataDeleteMap.entrySet());
        //iterate over map
        for (String metricName : metricDataDeleteMap.keySet()) {
          if (metricDataDeleteMap.get(metricName).getDataTypeInstance().isValueNan() < 2) {
            if(cmonLog.debugLevel > CmonLog.DEBUG )cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "", "DataObject value is not NAN for metric - " + metricName);
            toDelete = false;
            break;
          }
        }
        if (toDelete == true) {
          if(cmonLog.debugLevel > CmonLog.DEBUG )cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "", "All the dataObject has NAN value, hence going to delete vector.");
          for (String metricName : metricDataDeleteMap.keySet()) {
            CavStatsdProducer.removeDataObjFromUsedMap(this, metricDataDeleteMap.get(metricName));
          }
          emptyVectors.append(vectIdMap.get(vector)).append(":").append(vector).append(" ");
          // Removing through the iterator keeps the key-set iteration valid while entries are
          // taken out of vectorMap.
          itr.remove();
          vectorMap.remove(vector);
          // Without its id, a vector that shows up again is treated as new by printData, gets a
          // fresh id and has its full name sent again.
          vectIdMap.remove(vector);
        }
      }
      if (emptyVectors.length() > 0) {
        String deleteVectorMessage = "DELETE_VECTOR|"+emptyVectors.toString()+"\n";
        if(cmonLog.debugLevel > CmonLog.DEBUG )cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "", "deleteVectorMessage = " + deleteVectorMessage);
        return deleteVectorMessage;
      }else{
        return "";
      }
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "getDeleteVectorsFromSample", "", "", "Exception occured.", e);
      return "";
    }
  }

  /**
   * Working field for getDeleteVectorsFromSample, reassigned for every vector it checks.
   */
  HashMap<String, StatsdDataObject> metricDataDeleteMap = null;

  /**
   * Sends one line per vector, with values in metric order and separated by spaces. The first time
   * a vector is sent the line is "id:name|values" or "id:name|tags|values"; after that it is
   * "id|values". For example, a new vector app>us with values 5 and 7 gives "0:app>us|5 7 \n", and
   * later "0|5 7 \n". Returns false only when an exception escapes the per-vector handling.
   */
  public synchronized boolean printData(){
    if(cmonLog.debugLevel > CmonLog.INFO )cmonLog.debugLog(className, "printData", "", "", "Method Called.");
    try{
      if(vectorMap !=null){
        Set<String> entrySet = vectorMap.keySet();
        Iterator<String> iterator = entrySet.iterator();

        StringBuilder metricValue = null;

        while (iterator.hasNext()) {
          boolean newVector = false;
          metricValue = new StringBuilder();
          String vectorName = iterator.next();

          LinkedHashMap<String, StatsdDataObject> vectObj =  vectorMap.get(vectorName);

          if(vecSeqIDMap == null) vecSeqIDMap = new HashMap<String, Integer>(); 
          if(vecSeqIDMap.get(vectorName)==null) {
            newVector = true;
            // Postfix increment, so the first vector gets id 0 and the counter moves on to 1.
            vecSeqIDMap.put(vectorName , vecSeqIDs++);
          }
          Iterator<String> metIter = vectObj.keySet().iterator();
          while (metIter.hasNext()) {
            String metricName = metIter.next();
            StatsdDataObject dataObj = vectObj.get(metricName);

            StatsdDataModel dataTypeObj = dataObj.getDataTypeInstance();
            // The value is read and reset inside one lock on the model, so other code locking the
            // same model sees either the value before the send or the reset state.
            synchronized (dataTypeObj) {
              metricValue.append(dataTypeObj.getData()).append(" ");
              dataTypeObj.resetData();
            }
          }
          metricValue.append("\n");
          // A failed send for one vector is only logged, and the remaining vectors are still sent.
          try{
            if(cmonLog.debugLevel > CmonLog.DEBUG )cmonLog.debugLog(className, "printData", "", "", "Sending data to Netstorm = "+vecSeqIDMap.get(vectorName)+":"+vectorName+"|"+metricValue.toString());
            if(newVector){
              if(tagVsVectorMap.get(vectorName) != null){
                /*send data.*/
                sendData(vecSeqIDMap.get(vectorName)+":"+vectorName+"|"+tagVsVectorMap.get(vectorName)+"|"+metricValue.toString());
              }else{
                /*send data.*/
                sendData(vecSeqIDMap.get(vectorName)+":"+vectorName+"|"+metricValue.toString());
              }
            }else{
              sendData(vecSeqIDMap.get(vectorName)+"|"+metricValue.toString());
            }
          }catch(Exception e){
            cmonLog.errorLog(className, "printData", "", "", "Error in sending data to NetStorm.");
          }
        }

        // Deletions are worked out after the values are sent and reset, so a vector removed in
        // this cycle has already had its line sent.
        String getDeleteInSample = getDeleteVectorsFromSample(vecSeqIDMap);

        if(!getDeleteInSample.equals("")){
          if(cmonLog.debugLevel > CmonLog.DEBUG )cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for "+getDeleteInSample);
          sendData(getDeleteInSample);
        }
      }else{
        cmonLog.errorLog(className, "printData", "", "", "Vector map is null");
      }
      // Also returns true when vectorMap is still null, which keeps runOnce from closing the
      // monitor before any key has arrived.
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      return false;
    }
  }

  /**
   * Inbound mode takes its output stream and arguments from the Server; outbound mode takes its
   * arguments from the executor and leaves outToClient unchanged. When parsing succeeds, runOnce
   * blocks here for the life of the monitor.
   */
  @Override
  public void startMonitor() {
    
    try {
        if(cmonLog.debugLevel > CmonLog.INFO ) cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");

        isFromMain = false;
        String args = null;
        if (server != null) {
            if(cmonLog.debugLevel > CmonLog.INFO ) cmonLog.debugLog(className, "startMonitor", "", "", "Running in inbound mode, args = "+ server.monParameters.cmdArgs);

            outToClient = server.outTOClient;
            args = server.monParameters.cmdArgs;
        } else {
            if(cmonLog.debugLevel > CmonLog.INFO ) cmonLog.debugLog(className, "startMonitor", "", "", "Running in outbound mode, args = "+ executor.getMonParameters().cmdArgs);

            args = executor.getMonParameters().cmdArgs;
        }

        if (parseOption(cmonUtils.convertStringTOStringArray(args))) {
            runOnce();
        } else
            closeMonitor();
    } catch (Exception e) {
        cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
    
}
}
