package com.dorrerio.monitoring.common;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.MonitorStatesIntref;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public abstract class cm_generic_monitor implements Monitor, MonitorStatesIntref {
  protected String className = "cm_generic_monitor";

  protected CmonLog cmonLog = null;
  public CmonConfig cmonConfig = null;

  protected long partitionID = 0;

  public String strTestRun = "NA";
  protected Server server = null;
  protected MonitorExecutor executor = null;

  public String strVectorSeparator = "_";
  String strVectorName = "NA";

  String logfileNameExtn = ".log";

  protected CmonUtils cmonUtils = null;

  //this variable is used to store interval in milli second.
  public long interval = 10000; //10 seconds in millisecond
  
  //flag set to whether monitor is running from main method 
  protected boolean isFromMain = false;

  public int maxRetryConnection = 60; //by default
  public long monitorRetryInterval = 60000; //milli second => 1 minute.
  protected int currRetry = 0;

  public static String separator = " ";

  // stream used for sending data when neither executor nor server is set
  protected DataOutputStream outToClient = null;

  //prefix to be added before generated vector name.
  public String vectorPrefix;

  public String printLevel = "data"; //default mode will be data

  protected String debugLogfileName = "cm_generic_monitor_debug";
  protected String errorLogfileName = "cm_generic_monitor_error";

  protected String vecHierarchy = null;

  public String statsType = "";

  public String monType = "";

  
  public boolean isCSVBasedMonitor = false;
  
  protected String commandOptionsAsString = "";
  
  protected LongOpt[] longopts = null;

  //constants for test status codes
  public static final byte EXIT = -1;
  public static final byte FALSE = 0;
  public static final byte TRUE = 1;

  public MonParameters newMonParam = null;

  // Connection timeout for URL data collection
  protected int urlTimeout = 60 * 1000;
  protected int urlReadTimeout = 300 * 1000;
  
  protected long minUrlRespVal = Long.MIN_VALUE;
  protected long maxUrlRespVal = Long.MAX_VALUE;
  protected long urlRespcount = 0;
  protected long urlRespSumTime = 0;
  
  public static String CAV_VECTOR = "CAV_VECTOR";

  protected HashMap<String, Integer> occuranceCountVecMap = new HashMap<String, Integer>();

  private HashMap<String, Long> seqnIDMap = new HashMap<String, Long>();

  private long seqID = -1;

  protected Queue<Long> seqIdReUsedQueue = new LinkedList<Long>();

  //Number of consecutive samples a vector may be missing before it is deleted
  public int maxVecPersistCount = 5;

  public MonitorProcessesTiming monitorProcessesTiming = null;

  //Used for replacing metric subjects by mapping
  protected SubjectUtility subjectUtility = null;
	
	/*
	  This method is used to fill HashMap for Replacing Metrics.
	  @param  replaceArgs 
	 */
	protected void parseReplaceArgs(String replaceArgs) {
			// Each call replaces any earlier SubjectUtility and its mapping.
			subjectUtility = new SubjectUtility(this);
			subjectUtility.parseReplaceArgs(replaceArgs);
	}	

  public HashMap<String, Long> getSeqIDMap() {
    return this.seqnIDMap;
  }
  
  /**
   * Gives each new vector name a sequence id once; a name that already has one keeps it. Ids freed
   * by deleted vectors are reused first, and only when none are queued is a fresh id made from
   * seqID, which starts at -1, so the first fresh id is 0.
   */
  public void updateSeqIDMap(String vecName) {
    //Check if there is new vector for that seq id is not generated
    //If not generated then generate one
    if(seqnIDMap.get(vecName) == null) {
      long seqId =  getSequenceId();
      if(seqId!= -1)
    	  seqnIDMap.put(vecName, seqId);
      else {
	// Reached only when getSequenceId() returned -1, meaning the reuse queue was empty.
	seqID++;
	seqnIDMap.put(vecName, seqID);
     }
    }
  }

  
  /** 
     @return MonitorExecutor executor
  */
  public MonitorExecutor getExecutor() {
    return executor;
  }
  
  /** 
      Function to set executor
      @param MonitorExecutor executor
  */
  public void setExecutor(MonitorExecutor executor) {
    this.executor = executor;
  }
  
  /** 
     @return DataOutputStream outToClient
  */
  public DataOutputStream getOutToClient() {
    return outToClient;
  }
  
  /** 
      Function to set outToClient
     @param DataOutputStream outToClient
  */
  public void setOutToClient(DataOutputStream outToClient) {
    this.outToClient = outToClient;
  }
  
  /**
     @return long interval in miilli second
  */
  public long getInterval() {
    return interval;
  }
  
  /**
     Function to set interval interval in miilli second
   */
  public void setInterval(long interval) {
    this.interval = interval;
  }
  
  /**
     @return int current retried
  */
  public int getCurrRetry() {
    return currRetry;
  }
  
  /**
     Function to set current retried
   */
  public void setCurrRetry(int currRetry) {
    this.currRetry = currRetry;
  }
  
  //This method returns log file name based on TestRun, VectorName and PartitionID.
  private String getlogFileNameFormat(String strTestRun, String strVectorName, long partitionID, String logType) {
    // Appends to the debugLogfileName or errorLogfileName field itself, so each extra call for the
    // same log type adds the suffixes again. E.g. run "5", vector "host_a", partition 2 gives
    // "cm_generic_monitor_debug_5_host_a_2.log". Suffixes are skipped for "NA" values and for
    // partitions of 0 or less.
    if (!strTestRun.equals("NA")) {
      if (logType.equals("debug"))
        debugLogfileName = debugLogfileName + "_" + strTestRun;
      else
        errorLogfileName = errorLogfileName + "_" + strTestRun;
    }

    if (!strVectorName.equals("NA")) {
      if (logType.equals("debug"))
        debugLogfileName = debugLogfileName + "_" + strVectorName;
      else
        errorLogfileName = errorLogfileName + "_" + strVectorName;
    }

    if (partitionID > 0) {
      if (logType.equals("debug")) {
        debugLogfileName = debugLogfileName + "_" + partitionID;
      } else {
        errorLogfileName = errorLogfileName + "_" + partitionID;
      }
    }

    if (logType.equals("debug")) {
      return (debugLogfileName + logfileNameExtn);
    } else {
      return (errorLogfileName + logfileNameExtn);
    }
  }
  
  /**
     set debug level for debug log for each monitor
     @param debugLevel debug level
  */
  @Override
  public void setDebugLevel(byte debugLevel) {
    cmonLog.debugLevel = debugLevel;
  }
  
  /**
  * This method will be called internal to call sendData function
  * @param data to be send to NS/ND
  */
  protected void sendDataWithSubject(String data) throws Exception{

    // Subject replacement applies only after parseReplaceArgs has built a map. Otherwise the data
    // is sent unchanged.
    if( subjectUtility != null && subjectUtility.getReplaceSubjectMap() != null ){
       sendData(subjectUtility.replaceSubjectByMapping(data));
    }else {
       sendData(data);
    }
  }
  protected void sendData(String metricData) throws Exception {
    if (cmonLog.debugLevel >= cmonLog.TRACE) {
      cmonLog.debugLog(className, "sendData", monType, statsType, "Method Called. metricData = " + metricData);
    }
    // The output path is chosen in a fixed order: executor, then server, then outToClient.
    // outToClient must be set when neither of the other two is.
    if(executor != null)// Outbound
    	executor.sendOutputByFrequency(metricData);
    else if(server != null)// Inbound
    	server.sendOutputByFrequency(metricData);
    else {
	    outToClient.writeBytes(metricData);
	    outToClient.flush();
	}
  }

  public void configureLogsAndParam(MonParameters monParam)   {
    cmonConfig = new CmonConfig();
    //set kw name with its value
    cmonConfig.addConfigParam("logFilePath", "logs");

    partitionID = Utils.getPartitionID(monParam);
    strTestRun = Utils.getTestRun(monParam);
    strVectorSeparator = Utils.getVectorSeperator(monParam);
    strVectorName = Utils.getVectorName(monParam);
    this.interval = Utils.getDefaultInterval(monParam);
    this.vecHierarchy = Utils.getVecHierarchy(monParam);

    // The vector name becomes part of the log file name, so "/" must be replaced first or it would
    // be taken as a directory separator. This has to happen before the CmonLog below is built.
    strVectorName = strVectorName.replace("/", "_").replace(">", "_").replace("@", "_");

    cmonLog =  new CmonLog(getlogFileNameFormat(strTestRun, strVectorName, partitionID, "debug"), getlogFileNameFormat(strTestRun, strVectorName, partitionID, "error"), cmonConfig);

    // cmonLog and cmonConfig are passed in here, so they must be created before this line.
    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);

    monitorProcessesTiming = new MonitorProcessesTiming(monParam, cmonUtils, cmonLog, cmonConfig); 		

  }

  //If Monitor is running from main
  public void configureLogsAndParam()   {
    cmonConfig = new CmonConfig();
    //set kw name with its value
    cmonConfig.addConfigParam("logFilePath", "logs");

    // Fixed log names are used here, with no test run, vector or partition suffix.
    cmonLog = new CmonLog("nsu_server_admin_debug.log", "nsu_server_admin_error.log", cmonConfig);
    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
  }

  /** 
   * This method will be called to configure and check retry count.
   * @param errorMessage
   * @param stopCode
   * @param startTimeOfProcessing
   * @param sleepMilliSeconds
   * @return if current retry count greater than or equal to maximum retry count, return false otherwise true.
   */
  public boolean checkAndUpdateRetryCount(String errorMessage, byte stopCode, long startTimeOfProcessing, long sleepMilliSeconds) {
    // The count goes up before the check, so with maxRetryConnection = 60 the 60th failure closes
    // the monitor, and with 0 the first one does. Any negative limit means retries never run out.
    currRetry++;
    String extraMsg = "Current Retry count = " + currRetry + ". " + "Maximum limit = " + maxRetryConnection + " Error: " + errorMessage;
    
    // Only a limit of 0 or more can be reached. Options parsing never leaves it negative, but
    // direct assignment to the public field can.
    if (currRetry >= maxRetryConnection && maxRetryConnection > -1) {
      Utils.logErrorMsg(className, outToClient, "ERR_RETRY_LIMIT_REACHED", extraMsg, executor, cmonLog);
      closeMonitor(stopCode);
      return false;
    } else {
      logEvent("Major", extraMsg);
      // Sleeps out what is left of sleepMilliSeconds from startTimeOfProcessing, so retries keep
      // the sampling pace.
      sleepForInterval(startTimeOfProcessing, sleepMilliSeconds);
      return true;
    }
  }

  /**
   * Counts one more failed attempt without sleeping. At maxRetryConnection the monitor is closed,
   * otherwise the attempt is logged as a Major event.
   */
  public void checkAndUpdateRetryCount() {
    currRetry++;
    if (currRetry >= maxRetryConnection) {
      Utils.logErrorMsg(className, outToClient, "ERR_RETRY_LIMIT_REACHED", "Retry count = " + currRetry + ". Maximum limit = " + maxRetryConnection + " reached for retrying a new connection.", executor, cmonLog);
      closeMonitor();
    } else {
      logEvent("Major", "Monitor is retrying to run command on server with attempt = " + currRetry);
    }
  }

  /**
   * 
   * @return vectorName's sequenceId
   */
  public long getSequenceId() {
    // -1 means no freed id is waiting. updateSeqIDMap relies on this value.
    if(seqIdReUsedQueue.size() > 0)
      return(seqIdReUsedQueue.poll());
    else
      return(-1);
  }

  /** 
   * This function is used to check duplicate arguments and return current argument value
   * @param bSet
   * @param c
   * @param g
   * @return
   */
  public String getAndCheckOptArg(boolean bSet, int c, Getopt g) {
    if (cmonLog.debugLevel > cmonLog.DEBUG)
      cmonLog.debugLog(className, "getAndCheckOptArg", monType, statsType, "Checking argument = " + (char) c);
    
    // A second occurrence of the same option, or a value that is missing or begins with "-", goes
    // to usage(). A negative number such as "-r -1" is therefore rejected here before it is ever
    // parsed.
    if (bSet) {
      usage("Duplicate [" + (char) c + "] argument.");
    }
    
    String optarg = g.getOptarg();
    if (optarg == null || optarg.startsWith("-")) {
      usage("Invalid argument value [" + optarg + "] for argument [" + (char) c + "]");
    }
    
    if (cmonLog.debugLevel > cmonLog.DEBUG) {
      cmonLog.debugLog(className, "getAndCheckOptArg", monType, statsType, "Argument value [" + optarg + "] for argument [" + (char) c + "]");
    }

    return optarg;
  }
  
  public synchronized void logEvent(String severity, String strMessage) {
    if (strMessage != null)
      strMessage = strMessage.replace("\r", " ").replace("\n", " ") + "\n";

    if (executor != null) {
      executor.sendOutput(cmonUtils.get_ns_log_event(cmonLog, severity, strMessage), true);
    }else {
      cmonUtils.ns_log_event(outToClient, cmonLog, severity, strMessage);
    }
    cmonLog.errorLog(className, "logEvent", monType, statsType, strMessage);
 }
  
  protected void closeMonitor(byte stopCode) {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "closeMonitor", monType, statsType, "Going to Stop monitor...");
    }
    // When run from main, the JVM exits with status 0 whatever stopCode is. stopCode reaches only
    // the executor. If both server and executor are set, only the server thread is ended.
    if(!isFromMain){
      if (server != null) {
        //Case for inbound
        if (cmonLog.debugLevel >= cmonLog.INFO) {
          cmonLog.debugLog(className, "closeMonitor", monType, statsType, "Inbound: Stopping monitor.");
        }
        server.endMonitorThread(strTestRun);
      } else if (executor != null) {
        //Case for outbound 
        if (cmonLog.debugLevel >= cmonLog.INFO) {
          cmonLog.debugLog(className, "closeMonitor", monType, statsType, "Outbound: Stopping monitor.");
        }
        executor.endMonitorThread(stopCode);
      }
    }else {
      if (cmonLog.debugLevel >= cmonLog.INFO) {
        cmonLog.debugLog(className, "closeMonitor", monType, statsType, "MainMethod: Stopping monitor.");
      }
      System.exit(0);
    }
  }

  protected void closeMonitor() {
    closeMonitor((byte) 1);
  }
  
  public boolean isTestOver() {
    // Interruption is checked first, then the test-over check, then the inbound heartbeat and then
    // the outbound state. The first one that reports an end wins.
    if (newMonParam != null && newMonParam.isInterrupted()){
      return ((true));
    }
    
    if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
      if (cmonLog.debugLevel >= cmonLog.INFO) {
        cmonLog.debugLog(className, "isTestOver", monType, statsType, "Test (" + strTestRun + ") is over!");
      }

      // Return true, as test is over
      return (true);
    } else if (server != null && server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED) {
      if (cmonLog.debugLevel >= cmonLog.INFO) {
        cmonLog.debugLog(className, "isTestOver", monType, statsType, "Inbound: Unable to read heartbeat from NS.");
      }
      // Return true; NS/ND connection is lost, stop monitor immediately
      return true;
    } else if (executor != null && executor.isMonitorOver()) {
      if (cmonLog.debugLevel >= cmonLog.INFO) {
        cmonLog.debugLog(className, "isTestOver", monType, statsType, "Outbound: Unable to read heartbeat from NS/ND.");
      }
      // Return true; NS/ND connection is lost, stop monitor immediately
      return true;
    }
    
    return false;
  }
//Abstract Methods to be implemented in Child Class
  public abstract void usage(String error);
    
   public abstract void runOnce();
   
   public abstract boolean parseOption(String currParamVal[]);
   
  public String[] checkAndReplaceOldArg(String[] oldArg, HashMap<String, String> newArg) {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "checkAndReplaceOldArg", "", "", "Monitor Arguments = " + Arrays.asList(oldArg) + ", Arguments Map = " + newArg);
    }
    String newVal = null;
    // Only whole arguments that exactly match a key are replaced. The array is changed in place
    // and the same array is returned.
    for (int paramCount = 0; paramCount < oldArg.length; paramCount++) {
      //get the param, if passed has to be replaced with new param.
      if (newArg.get(oldArg[paramCount]) != null) {
        newVal = newArg.get(oldArg[paramCount]);
        if (cmonLog.debugLevel >= cmonLog.INFO) {
          cmonLog.debugLog(className, "checkAndReplaceOldArg", "", "", "Old argument = " + oldArg[paramCount] + ", New Argument = " + newVal);
        }
        oldArg[paramCount] = newVal;
      }
    }
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "checkAndReplaceOldArg", "", "", "Monitor Arguments after replace, Arguments Map = " + newArg);
    }
    return oldArg;
  }

  /** 
     method to check specific parsing enable
     @param strParam monitor arguments
  */
    public boolean isSpecificParsingEnable (String strParam[]) {
    if(cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "isSpecificParsingEnable", "", "", "Method called" );
    }
    boolean isnewparam = false;
    int paramCount = 0;
    // The first "-Q" or "--isNewArgUse" found anywhere in the arguments turns specific parsing on,
    // whatever position it is in.
    for(paramCount = 0; paramCount < strParam.length; paramCount++) {
	    
      if(strParam[paramCount].equals("-Q") || strParam[paramCount].equals("--isNewArgUse")) {
	isnewparam = true;
	if(cmonLog.debugLevel >= cmonLog.INFO) {
	  cmonLog.debugLog(className, "isSpecficParsingEnable", "", "", "Specific parsing (new args) enabled. argument = " + strParam[paramCount]);
	}
	break;
      }
    }
    //return if specific parsing enabled or not
    return (isnewparam);
    }

  public boolean parseMonitorGenericParam(String[] cmdLineArgs) {
    if (cmonLog.debugLevel >= cmonLog.DEBUG)
      cmonLog.debugLog(className, "parseMonitorGenericParam", "", "", "Method called.");

    Getopt g = null;
    try {
      int c;

      boolean bVPF = false;//FOR -X
      boolean bIntv = false;//for -i
      boolean bMR = false;  // -r
      boolean bVPC = false; // -v
      boolean bDL = false;

      LongOpt[] commomLongOption = new LongOpt[5];

      commomLongOption[0] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      commomLongOption[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      commomLongOption[2] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      commomLongOption[3] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      commomLongOption[4] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');

      // Getopt may reorder the array it is given, so it gets a copy and the caller's argument
      // order stays as it was. Short forms are recognised only if commandOptionsAsString lists
      // them with a trailing ':'. Long forms map to the same letters, so both share one case
      // below.
      g = new Getopt(className, cmdLineArgs.clone(), commandOptionsAsString, commomLongOption);
      // Unknown options come back as '?' and fall into the default case without Getopt printing
      // its own message.
      g.setOpterr(false); // We'll do our own error handling

      while ((c = g.getopt()) != -1) {
        switch (c) {

          case 'X':
            //-X FOR vectorPrefix
            vectorPrefix = getAndCheckOptArg(bVPF, c, g);
            if (cmonLog.debugLevel >= cmonLog.DEBUG) {
              cmonLog.debugLog(className, "parseMonitorGenericParam", "", "", "Setting Monitor Vector Prefix = " + vectorPrefix);
            }
            bVPF = true;
            break;

          case 'i':
            //-i FOR Interval 
            String intv = getAndCheckOptArg(bIntv, c, g);
            this.interval = cmonUtils.ValidateInterval(intv);
            if (cmonLog.debugLevel >= cmonLog.DEBUG) {
              cmonLog.debugLog(className, "parseMonitorGenericParam", "", "", "Setting Monitor Interval = " + this.interval);
            }
            bIntv = true;
            break;

          case 'r':
            //-r for maxRetryCount - Maximum Retry Count for a Monitor
            String MonitorReconnectCount = getAndCheckOptArg(bMR, c, g);
            try {
              // A negative count falls back to 60. Text that is not a number leaves the earlier
              // value in place and only logs it.
              maxRetryConnection = Integer.parseInt(MonitorReconnectCount);
              if (maxRetryConnection < 0)
                maxRetryConnection = 60;
              if (cmonLog.debugLevel >= cmonLog.DEBUG) {
                cmonLog.debugLog(className, "parseMonitorGenericParam", "", "", "Setting Monitor Maximum Retry Count = " + maxRetryConnection);
              }
            } catch (NumberFormatException e) {
              cmonLog.errorLog(className, "parseMonitorGenericParam", "", "", "Configured invalid Maximum Retry count. So setting default = " + maxRetryConnection);
            }
            bMR = true;
            break;

          case 'v':
            //-v for vecPersistCount - samples a missing vector is kept before it is deleted
            String persistCountVec = getAndCheckOptArg(bVPC, c, g);
            try {

              // Same rules as -r: negative falls back to 5, and text that is not a number keeps
              // the current value.
              maxVecPersistCount = Integer.parseInt(persistCountVec);
              if (maxVecPersistCount < 0)
                maxVecPersistCount = 5;
              if (cmonLog.debugLevel >= cmonLog.DEBUG) {
                cmonLog.debugLog(className, "parseMonitorGenericParam", "", "", "Setting Max Vector Persist Count = " + maxVecPersistCount);
              }
            } catch (NumberFormatException e) {
              cmonLog.errorLog(className, "parseMonitorGenericParam", "", "", "Configured invalid Max Vector Persist count. So setting default = " + maxVecPersistCount);
            }
            bVPC = true;
            break;

          case 'D':
            // -D DebugLevel
            int debugLevel = Integer.parseInt(getAndCheckOptArg(bDL, c, g));
            cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(debugLevel)));
            bDL = true;
            break;

          default:
            // Other options are handled by the monitor itself, so they are ignored here.
            break;
        }
      }

      return true;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parseMonitorGenericParam", "", "", "Exception in parsing command line arguments :- ", ex);
      return false;
    }
  }

  
  /** 
      sendData for every entry of the list
     @param dataList data to be sent
  */
  protected boolean sendData(ArrayList<String> dataList) {
    if(cmonLog.debugLevel >= cmonLog.TRACE) cmonLog.debugLog(className, "sendData", monType, statsType, "Method Called. dataList = " + dataList);
    
    try {
      // Returns false on a null or empty list and stops at the first entry that fails. Entries
      // already sent stay sent.
      if(dataList == null || dataList.isEmpty()) {
        if(cmonLog.debugLevel >= cmonLog.INFO) cmonLog.debugLog(className, "sendData", monType, statsType, "dataList is null/empty.");
        return false;
      }
      
      for(String data : dataList) {
        sendData(data);
      }
    } catch(Exception e) {
        cmonLog.stackTraceLog(className, "sendData", monType, statsType, "Exception in sending data.", e);
      return false;
    }
    return true;
  }
  
 /*
  *  This function will generate the data sent to NS for deleting vectors which are known but not present in the current sample
  * 
  * @param vecSeqIdMap present in hashmap
  * @param currVector present in current sample  
  * @return getDeleteVector vector
  */
  public ArrayList<String> getDeleteVectorsFromSample(HashMap<String, Long> vecSeqIdMap, Set<String> currVector, int userMetricsCount) {
    if(cmonLog.debugLevel >= cmonLog.DEBUG) cmonLog.debugLog(className, "getDeleteVectorsFromSample", monType, statsType, "vecSeqIdMap = " + vecSeqIdMap + ", currentVectorList = " + currVector + ", numOfMetrics = " + userMetricsCount);

    try {
      ArrayList<String> tempList = new ArrayList<String>();
      StringBuilder deleteVector = new StringBuilder();
      // Iterates the caller's map directly; entries deleted below are removed through the
      // iterator, which avoids ConcurrentModificationException and also drops them from the map
      // passed in.
      Iterator<String> vecSeqIdMapListIterator = vecSeqIdMap.keySet().iterator();
      String currVectorName;
      
      while(vecSeqIdMapListIterator.hasNext()) {
        //Get current Vector Name
        currVectorName = vecSeqIdMapListIterator.next();
        // Any name containing CAV_VECTOR is never counted as missing and never deleted.
        if(currVectorName.contains(CAV_VECTOR))
          continue;
        
        //if current Vector Name present in current sample then remove the hashmap entry, otherwise increase its missing count by 1
        if(!currVector.contains(currVectorName)) {
          if(occuranceCountVecMap.get(currVectorName) == null) {
            occuranceCountVecMap.put(currVectorName, 1);
          }
          else {
            occuranceCountVecMap.put(currVectorName, occuranceCountVecMap.get(currVectorName) + 1);
          }
          
          if(occuranceCountVecMap.get(currVectorName) >= maxVecPersistCount) {
            deleteVector.append(vecSeqIdMap.get(currVectorName)).append(":").append(currVectorName).append(separator);
            // The freed sequence id goes back to the queue that updateSeqIDMap draws from.
            seqIdReUsedQueue.add(vecSeqIdMap.get(currVectorName));
            vecSeqIdMapListIterator.remove();
            occuranceCountVecMap.remove(currVectorName);
          } else {
            if(userMetricsCount > 0) {
             //Send NaN for every metric of the missing vector
             tempList.add(vecSeqIdMap.get(currVectorName) + "|" + printNanResult(userMetricsCount));
            }
          }
        } else {
          // Reappearing resets the miss count, so only consecutive misses lead to deletion.
          if(occuranceCountVecMap.get(currVectorName) != null) 
            occuranceCountVecMap.remove(currVectorName);
        }
      }

      if(deleteVector.length() > 0) {
        if(cmonLog.debugLevel >= cmonLog.INFO) cmonLog.debugLog(className, "getDeleteVectorsFromSample", monType, statsType, "DELETE_VECTOR = " + deleteVector);
        // All deletions of one sample go in one line, e.g. ids 3 and 7 give "DELETE_VECTOR|3:vecA
        // 7:vecB \n".
        tempList.add("DELETE_VECTOR|" + deleteVector + "\n");
      }

      // Returns null, not an empty list, when there is nothing to send or an exception was logged;
      // callers must check for null.
      if(tempList.size() > 0 ) return tempList;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getDeleteVectorsFromSample", monType, statsType, "Exception in generating Delete Vector." , ex);
    }
    return null;
  }
  
  /**
   * This method will generate String of 'NAN' repeated for 'userMetricsCount' times.
   * @param userMetricsCount number of metrics
   * @return StringBuilder
   */
  private StringBuilder printNanResult(int userMetricsCount) {
    // E.g. userMetricsCount = 3 gives "NaN NaN NaN \n" with the default separator. A count of 0 or
    // less gives just "\n".
    StringBuilder result = new StringBuilder();
    
    for (int i = 0; i < userMetricsCount; i++) {
      result.append(Double.NaN).append(separator);
    }
    
    return (result.append("\n"));
  }
  /**
   * This method will generate initial delay for a monitor before method 'runOnce' to execute
   * initial delay will be randomly generated with in half of
   * 'maxDelayForStartingProcess'
   */
  public void startWithDelay(long maxDelayForStartingProcess, MonParameters monParam) {
    try { 
      // maxDelayForStartingProcess must be at least 2. Random.nextInt throws
      // IllegalArgumentException for a bound of 0 or less, and only InterruptedException is caught
      // here. E.g. 10000 gives a delay from 0 to 4999 ms.
      long initaialDelay = new Random().nextInt((int)(maxDelayForStartingProcess/2));
      
      if (cmonLog.debugLevel >= cmonLog.INFO) {
        cmonLog.debugLog(className, "startWithDelay", "", "", "Monitor started with delay = " + initaialDelay + "(ms), Mon info : " + monParam);
      }
      
      Thread.sleep(initaialDelay); 
    } catch(InterruptedException ex) {
      cmonLog.stackTraceLog(className, "startWithDelay", "", "", "Exception in startWithDelay.", ex);
    }
  }

  /**
   * This method will help in maintaining interval even if monitor takes time
   * upto that time monitor does not go to next interval, it will sleep 
   * @param methodStartTime
   * @param sleepingMills
   */
  public void sleepForInterval(long methodStartTime, long sleepingMills) {
    // E.g. interval 10000 ms and 3500 ms spent gives a 6500 ms sleep. If processing took the whole
    // interval or more, there is no sleep. If the elapsed time is 0 or negative, the full interval
    // is slept.
    long timeTakenInProcessing = System.currentTimeMillis() - methodStartTime;
    long sleepIntervaltime = sleepingMills;
    if (timeTakenInProcessing > 0) {
      sleepIntervaltime = sleepingMills - timeTakenInProcessing;
      if (cmonLog.debugLevel >= cmonLog.INFO) {
        cmonLog.debugLog(className, "runOnce", monType, statsType, "Time Taken in processing sample = " + timeTakenInProcessing + "ms, sleep interval = " + sleepIntervaltime);
      }
      
      if (sleepIntervaltime < 1) {
        if (cmonLog.debugLevel >= cmonLog.INFO) {
          cmonLog.debugLog(className, "runOnce", monType, statsType, "Time Taken in processing sample = " + timeTakenInProcessing + "ms is more than or equal to the interval, so monitor continues to the next sample.");
        }
        return;
      }
    }
    
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "runOnce", monType, statsType, "Thread sleeping for = " + sleepIntervaltime);
    }
    
    try {
      Thread.sleep(sleepIntervaltime);
    } catch (InterruptedException e) {
      cmonLog.errorLog(className, "sleepForInterval", monType, statsType, "Thread interrupted while sleeping");
    }
  }
}
