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
import java.util.Random;
import java.util.Set;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Base for all monitors. Output goes to the executor (outbound), else the server (inbound), else
 * the direct stream outToClient.
 */
public abstract class cm_generic_monitor implements Monitor, MonitorStatesIntref
{
  protected String className = "cm_generic_monitor";
  protected CmonLog cmonLog = null;
  public CmonConfig cmonConfig = null;
  protected long partitionID = 0;
  public String strTestRun = "NA";
  protected Server server = null;
  protected MonitorExecutor executor =  null;
  public String strVectorSeparator = "_";
  String strVectorName = "NA";
  String logfileNameExtn = ".log";
  protected CmonUtils cmonUtils = null;
  public long interval = 10000;//10 sec
  protected boolean isFromMain =  false;//In the case when Monitor runs from main(), then logError or send data must be print to console and when on outbound or inbound this data is send to controller
  public int maxRetryConnection = 60;
  public long monitorRetryInterval =  60000;//1min
  protected int currRetry = 0;
  
  public static String separator =" ";
  protected DataOutputStream outToClient;// null for both inbound and outbound, where data goes through server/executor
  public String vectorPrefix ;
  public String printLevel = "data";
  
  //TestRun, vector name and partitionID are appended to logFileName: logFileName_testRun_vectorName_partitionID + logFileNameExtn
  protected String debugLogfileName = "cm_generic_monitor_debug";
  protected String errorLogfileName = "cm_generic_monitor_error";
  
  
  //This method return logFileName after adding TestRun , partition and Vector.
  private String getlogFileNameFormat(String testRun, String vectorName, long partition, String logType)
  {
    
    // Each call appends to the field itself, so calling it again for the same log type adds the
    // suffixes a second time. Example: testRun "1234", vector "HostA", partition 5 gives
    // "cm_generic_monitor_debug_1234_HostA_5.log".
    if (!testRun.equals("NA"))
    {
      if(logType.equals("debug"))
      {
        debugLogfileName = debugLogfileName + "_" + testRun;
      }
      else
      {
        errorLogfileName = errorLogfileName + "_" + testRun;
      }
    }
    
    if (!vectorName.equals("NA"))
    {
      if(logType.equals("debug"))
      {
        debugLogfileName = debugLogfileName + "_" + vectorName;
      }
      else
      {
        errorLogfileName = errorLogfileName + "_" + vectorName;
      }
    }

    // A partition of 0 or below adds no suffix.
    if (partition > 0)
    {
      if(logType.equals("debug"))
      {
        debugLogfileName = debugLogfileName + "_" + String.valueOf(partition);
      }
      else
      {
        errorLogfileName = errorLogfileName + "_" + String.valueOf(partition);
      }
    }
    
    if(logType.equals("debug"))
    {
      return debugLogfileName + logfileNameExtn;//debugLog.log
    }
    else
    {
      return errorLogfileName + logfileNameExtn;//errorLog.log
    }
  }  


  /** 
   * This method set the debug level of the monitor.
   * @param debugLevel the level of debug set.
   */
  @Override
  public void setDebugLevel(byte debugLevel)
  {
    cmonLog.debugLevel = debugLevel;
  }
  
  protected void sendData(String metricData) throws Exception
  {
    if(cmonLog.debugLevel >= CmonLog.TRACE)
    cmonLog.debugLogAlways(className, "sendData", monType, statsType, "Method Called. metricData = " + metricData);
    
    // The executor takes precedence over the server. The stream branch runs only when both are
    // null.
    if (executor != null)
    {
      executor.sendOutputByFrequency(metricData);
    }
    else if (server != null)
      server.sendOutputByFrequency(metricData);
    else
    {
      // writeBytes keeps only the low eight bits of each char. The flush pushes every sample out
      // at once.
      outToClient.writeBytes(metricData);
      outToClient.flush();
    }
  }
  
  public void configureLogsAndParam(MonParameters monParam)
  {
    this.cmonConfig = new CmonConfig();
    this.cmonConfig.addConfigParam("logFilePath", "logs");
    this.partitionID = Utils.getPartitionID(monParam);
    this.strTestRun = Utils.getTestRun(monParam);
    this.strVectorSeparator = Utils.getVectorSeperator(monParam);
    this.strVectorName = Utils.getVectorName(monParam);
    this.interval = Utils.getDefaultInterval(monParam);
    this.vecHierarchy = Utils.getVecHierarchy(monParam);

    // These characters are replaced before the name is used in the log file name, since "/" would
    // act as a path separator. For example, "Tier>Srv/App@1" becomes "Tier_Srv_App_1".
    this.strVectorName = strVectorName.replace("/", "_").replace(">", "_").replace("@", "_");
    
    // cmonLog has to exist before cmonUtils and MonitorProcessesTiming, because both are built
    // with it.
    cmonLog = new CmonLog(getlogFileNameFormat(strTestRun, strVectorName, partitionID, "debug"), getlogFileNameFormat(strTestRun, strVectorName, partitionID, "error"), this.cmonConfig);

    cmonUtils = new CmonUtils(this.cmonConfig, this.cmonLog, className);
    
    monitorProcessesTiming = new MonitorProcessesTiming(monParam, cmonUtils, cmonLog, cmonConfig);
  }

  
  /**
   * Uses fixed log names with no test run, vector or partition. It never creates
   * monitorProcessesTiming, so that field stays null.
   */
  public void configureLogsAndParam()
  {
    this.cmonConfig = new CmonConfig();
    this.cmonConfig.addConfigParam("logFilePath", "logs");  
    
    cmonLog = new CmonLog("nsu_server_admin_debug.log", "nsu_server_admin_error.log", this.cmonConfig);

    cmonUtils = new CmonUtils(this.cmonConfig, this.cmonLog, className);
  }

  // This method checks and updates the retry count for the monitor occuring due to any reason.
  public void checkAndUpdateRetryCount()
  {
    // currRetry is not reset here. Unlike the other overload, a negative maximum is not treated as
    // unlimited: -1 closes on the first call.
    currRetry++;
    if (currRetry >= maxRetryConnection)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_RETRY_LIMIT_REACHED", "Retry count = " + currRetry + ". Maximum limit = " + maxRetryConnection + " reached for retrying a new connection.", executor, cmonLog);
     
      cmonLog.errorLog(className, "runOnce", monType, statsType,  "Method called for " + currRetry + " time. The maximum retry limit of'" + maxRetryConnection +  "' has been reached for establishing a new connection. The Monitor will now close.");
     
      closeMonitor();
    }
    else
    {
      cmonLog.errorLog(className, "runOnce", monType, statsType, "Monitor is retrying to run command on server with attempt " +  currRetry);
      
      logEvent("Major", "Monitor is retrying to run command on server with attempt = " + currRetry);
    }
  }

  public abstract void usage(String error);  
  public abstract void runOnce();
  public abstract boolean parseOption(String[] args);  


  /**
   * This method check the command line option for duplicates and getOpt and invoke getOpt.getOptArg.
   */
  public String getAndCheckOptArg(boolean sOptionSet, int chOption, Getopt goptObj)
  {
    if (cmonLog.debugLevel > CmonLog.DEBUG)
    cmonLog.debugLogAlways(className, "getAndCheckOptArg", "", "", "Checking argument = " + (char)chOption);//ASCII to char
      
    // usage() is abstract. Unless it throws or exits, this method goes on to read and return the
    // argument.
    if(sOptionSet)
      usage("Duplicate [" + (char)chOption + "] argument.");
    
    String sOptArg = goptObj.getOptarg();
    // A value starting with "-" counts as missing. This stops an option from taking the next flag
    // as its value, but it also rejects negative numbers such as "-r -1".
    if ((null == sOptArg) || (true == sOptArg.startsWith("-")))
      usage("Invalid argument value [" + sOptArg + "] for argument [" + (char)chOption + "]");
    
    if (cmonLog.debugLevel > CmonLog.DEBUG)
    cmonLog.debugLogAlways(className, "getAndCheckOptArg", "", "", "Argument value [" + sOptArg + "] for argument [" + (char)chOption + "]");
    
    return sOptArg;
  } // getAndCheckOptArg
  
  /**
   * Synchronized so that events from different threads are written one at a time.
   */
  public synchronized void logEvent(String event, String message)
  {
    if (message != null) {
      // Removes CR and LF so the event stays on one line, then adds one newline as the terminator.
      // A null message is passed on unchanged.
      message = message.replace("\r", " ").replace("\n", " ") + "\n";
    }
    if (executor != null)
    {
      executor.sendOutput(cmonUtils.get_ns_log_event(cmonLog, event, message), true);
    }
    else
      cmonUtils.ns_log_event(outToClient, cmonLog, event, message);
    cmonLog.errorLog(className, "logEvent", monType, statsType, message);
  } 
  
  protected void closeMonitor(byte pollerCommFailed)
  {
    cmonLog.debugLogAlways(className, "closeMonitor", monType, statsType, "Going to Stop monitor...");
    // Run from main, this ends the whole JVM with status 0. Otherwise, if neither server nor
    // executor is set, nothing is stopped.
    if(!isFromMain)
    {
      if (server != null)//Closing Inbound
      {
        cmonLog.debugLogAlways(className, "closeMonitor", monType, statsType, "Inbound: Stopping monitor.");
        server.endMonitorThread(strTestRun);
      }
      else if (executor != null)//Closing Outbound
      {
        cmonLog.debugLogAlways(className, "closeMonitor", monType, statsType, "Outbound: Stopping monitor.");
        // Only the outbound path uses pollerCommFailed. The inbound path ignores it.
        executor.endMonitorThread(pollerCommFailed);
      }
    }
    else
    {
      cmonLog.debugLogAlways(className, "closeMonitor", "", "", "MainMethod: Stopping monitor.");
      System.exit(0);
    }
  }
  
  protected void closeMonitor()
  {
    // TRUE is passed as pollerCommFailed.
    closeMonitor(TRUE);
  }

  
  protected boolean isTestOver()
  {
    if (cmonUtils.isTestOver(strTestRun, partitionID) == 1)
    {
      cmonLog.debugLogAlways(className, "isTestOver", monType, statsType, "Test (" + strTestRun + ") is over!");
      return true;
    }
    if (server != null && server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED)
    {
      cmonLog.debugLogAlways(className, "isTestOver", monType, statsType, "Inbound: Unable to read heartbeat from NS.");
      return true;
    }
    if (executor != null && executor.isMonitorOver())
    {
      cmonLog.debugLogAlways(className, "isTestOver", monType, statsType, "Outbound: Unable to read heartbeat from NS/ND.");
      return true;
    }
    return false;
  }
  
  
  protected String vecHierarchy = null;
  public String statsType = "";
  public String monType ="";
  public boolean isCSVBasedMonitor = false;
  protected String commandOptionsAsString = "";
  
  protected LongOpt[] longopts = null;

  // This variables return from the monitor.
  public static final byte EXIT = -1;
  public static final byte FALSE = 0;
  public static final byte TRUE = 1;
  
  public MonParameters newMonParam = null;
  
  //Java URL timeout parameters
  protected int urlTimeout = 60000;//Keeping 60 secs default.
  protected int urlReadTimeout = 300000;//Keeping 5 mins default.
  
  protected long minUrlRespVal = Long.MIN_VALUE, maxUrlRespVal = Long.MAX_VALUE, urlRespcount = 0, urlRespSumTime = 0;
  
  //Vectors whose names contain this are never deleted
  public static String CAV_VECTOR = "CAV_VECTOR";
  
  //This map contains how many times a vector missed from a sample.
  protected HashMap<String, Integer> occuranceCountVecMap = new HashMap<String, Integer>();

  //Max vector Persist count
  public int maxVecPersistCount = 5;
  
  
  /**
  * This method replaces old arguments with the new arguments.
  * 
  * @param args Command Line Arguments
  * @param argsMap to get new arguemnt by old
  */
  public String[] checkAndReplaceOldArg(String []args, HashMap<String, String> argsMap)
  {
    cmonLog.debugLogAlways(className, "checkAndReplaceOldArg", "", "", "Monitor Arguments = " + Arrays.asList(args) + ", Arguments Map = " + argsMap);
    // Only whole-argument matches are replaced. The array is changed in place and the same array
    // is returned.
    for(int i = 0; i < args.length ; i++)
    {
      if(argsMap.get(args[i]) != null)
      {
        String newArg = argsMap.get(args[i]);
        cmonLog.debugLogAlways(className, "checkAndReplaceOldArg", "", "", "Old argument = " + args[i] + ", New Argument = " + newArg);
        args[i] = newArg;
      }
    }
    cmonLog.debugLogAlways(className, "checkAndReplaceOldArg", "", "", "Monitor Arguments after replace, Arguments Map = " + argsMap);
    return args;
  }

  // Returns true if -Q or --isNewArgUse is among the arguments.
  public boolean isSpecificParsingEnable(String[] args)
  {
    cmonLog.debugLogAlways(className, "isSpecificParsingEnable", "", "", "Method called");
    boolean isSpecficParsingEnable = false;
    for(int i = 0; i < args.length; i++)
    {
      // Only an exact match counts, so "--isNewArgUse=x" does not enable it.
      if(args[i].equals("-Q") || args[i].equals("--isNewArgUse"))
      {
        isSpecficParsingEnable = true;
        cmonLog.debugLogAlways(className, "isSpecficParsingEnable", "", "", "Specific parsing (new args) enabled. argument = " + args[i]);
        break;
      }
    }
    return isSpecficParsingEnable;
  }
  
  /**
   * This method parse the universal commond line args for all the monitor
   * 
   * @param args Java commond line args
   * @return boolean true/false 
   */
  public boolean parseMonitorGenericParam(String[] args)
  {
    cmonLog.debugLogAlways(className, "parseMonitorGenericParam", "", "", "Method called.");
    String sOptArg;
    try
    {
      boolean sVecPrefix =  false;
      boolean sInterval =  false;
      boolean sRetryInterval =  false;
      boolean sVecPersistInterval = false;
      
      // The array size must match the number of options listed below.
      LongOpt[] longoptsGeneric = new LongOpt[5];

      longoptsGeneric[0] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longoptsGeneric[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longoptsGeneric[2] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longoptsGeneric[3] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longoptsGeneric[4] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      
      // Getopt may reorder the array it is given. The clone keeps the caller's order for the
      // monitor's own parseOption.
      Getopt gopt = new Getopt(className, args.clone(), commandOptionsAsString, longoptsGeneric);
        
      // Options that this pass does not know come back as '?' and fall to default without any
      // message.
      gopt.setOpterr(false);
      int sOpt;
      while ((sOpt = gopt.getopt()) != -1)
      {
        switch (sOpt)
        {
        case 'D':
          cmonConfig.addConfigParam("debugFlag", "on");
          cmonLog.debugLogAlways(className, "parseMonitorGenericParam", "", "" , "Setting DEBUG ON.");
          break;
          
        case 'X':
          vectorPrefix = getAndCheckOptArg(sVecPrefix, sOpt, gopt);
          cmonLog.debugLogAlways(className, "parseMonitorGenericParam", "", "" , "Setting Monitor Vector Prefix = " + vectorPrefix);
          sVecPrefix = true;
          break;
        
        case 'i':
          sOptArg = getAndCheckOptArg(sInterval, sOpt, gopt);
          interval = cmonUtils.ValidateInterval(sOptArg);
          cmonLog.debugLogAlways(className, "parseMonitorGenericParam", "", "", "Setting Monitor Interval = " + interval);
          sInterval = true;
          break;
          
        case 'r':
          sOptArg = getAndCheckOptArg(sRetryInterval, sOpt, gopt);
          try
          {
            maxRetryConnection = Integer.parseInt(sOptArg);
            // Any negative value, including -1, falls back to 60 here. A value of 0 closes the
            // monitor on the first retry.
            if (maxRetryConnection < 0){
              maxRetryConnection = 60;
            }
            cmonLog.debugLogAlways(className, "parseMonitorGenericParam", "", "", "Setting Monitor Maximum Retry Count = " + maxRetryConnection);
          }
          catch (NumberFormatException ne)
          {
            // The field keeps its previous value.
            cmonLog.errorLog(className, "parseMonitorGenericParam", "", "", "Configured invalid Maximum Retry count. So setting default = " + maxRetryConnection);
          }
          // Set even after an invalid value, so a second -r is still reported as a duplicate.
          sRetryInterval = true;
          break;
        
        case 'v':
          sOptArg = getAndCheckOptArg(sVecPersistInterval, sOpt, gopt);
          try
          {
            maxVecPersistCount = Integer.parseInt(sOptArg);
            if (maxVecPersistCount < 0){
              maxVecPersistCount = 5;
            }
            cmonLog.debugLogAlways(className, "parseMonitorGenericParam", "", "", "Setting Max Vector Persist Count = " + maxVecPersistCount);
          }
          catch (NumberFormatException ne)
          {
            cmonLog.errorLog(className, "parseMonitorGenericParam", "", "", "Configured invalid Max Vector Persist count. So setting default = " + maxVecPersistCount);
          }
          sVecPersistInterval = true;
          break;
          
        default:
          break;
        }
      }
    }
    catch (Exception e)
    {
      // Values parsed before the exception keep their new settings.
      cmonLog.stackTraceLog(className, "parseMonitorGenericParam", "", "", "Exception in parsing command line arguments :- ", e);
      return false;
    }
    
    return true;
  }

  protected boolean sendData(ArrayList<String> dataList)
  {
    if(cmonLog.debugLevel >= CmonLog.TRACE)cmonLog.debugLogAlways(className, "sendData", "", "", "Method Called. dataList = " + dataList);
    
    try
    {
      if (dataList == null || dataList.isEmpty())
      {
        cmonLog.debugLogAlways(className, "sendData", "", "", "dataList is null/empty.");
        return false;
      }
      // Stops at the first entry that fails. Earlier entries have already been sent.
      for (String metricData : dataList)
      {
        sendData(metricData);
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "sendData", "", "", "Exception in sending data.", e);
      return false;
    }
    return true;
  }

  //This method return delete Vectors. It will add delete Vectors Name in a string and return them in String format when any vector missed for maxVecPersistCount times from a sample.
  //It will store the vector count in map when any vector missed from a sample and when count became maxVecPersistCount it will make DELETE_VECTOR string
  public ArrayList<String> getDeleteVectorsFromSample(HashMap<String, Long> vecSeqIdMapCopy, Set<String> currentVectorList, int numOfMetrics)
  {
    if (cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLogAlways(className, "getDeleteVectorsFromSample", monType, statsType, "vecSeqIdMap = " + vecSeqIdMapCopy + 
              ", currentVectorList = " + currentVectorList + ", numOfMetrics = " + numOfMetrics);
    
    try
    {
      ArrayList<String> lastDataList = new ArrayList<String>();
      StringBuilder deleteVectors = new StringBuilder();
      
      // it.remove() deletes the entry from the map that was passed in, so the caller sees the
      // deleted vectors gone. HashMap iteration order is unspecified.
      Iterator<String> it = vecSeqIdMapCopy.keySet().iterator();
      while (it.hasNext())
      {
        String vecName = it.next();
       
        if (vecName.contains(CAV_VECTOR)) continue;
        
        if (!currentVectorList.contains(vecName))//If Vector is not present in current vector list
        {
          //If Vector is missing from last sample then increment occurance count.
          if(occuranceCountVecMap.get(vecName) == null){
            occuranceCountVecMap.put(vecName, 1);
          }else{
            occuranceCountVecMap.put(vecName, occuranceCountVecMap.get(vecName) + 1);
          } 

          // With maxVecPersistCount 5, the fifth consecutive missing sample deletes the vector. A
          // value of 0 or 1 deletes it on its first miss.
          if (occuranceCountVecMap.get(vecName) >= maxVecPersistCount)
          {            
            // Entries look like "3:HostA 7:HostB ". They are sent as the single line
            // "DELETE_VECTOR|3:HostA 7:HostB \n", after any NaN rows.
            deleteVectors.append(vecSeqIdMapCopy.get(vecName)).append(":").append(vecName).append(separator);
            
            it.remove();//Removing this Vector from vecSeqIdMap, because we have added its name in the DELETE_VECTOR string.
            occuranceCountVecMap.remove(vecName);
          }
          else// If Vector is missing from last sample and still did not reach maxVecPersistCount than send NaN for this vector data
          {
            // Example with 3 metrics and seq id 7: "7|NaN NaN NaN \n".
            if (numOfMetrics > 0)
              lastDataList.add(vecSeqIdMapCopy.get(vecName) + "|" + printNanResult(numOfMetrics));
          }
        }
        else
        {
          // If Vector is present in current sample then remove it from occuranceCountMap
          if (occuranceCountVecMap.get(vecName) != null)
          {
            occuranceCountVecMap.remove(vecName);
          }
        }
      }

      //Adding delete Vectors at the last
      if (deleteVectors.length() > 0)
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLogAlways(className, "getDeleteVectorsFromSample", monType, statsType, "DELETE_VECTOR = " + deleteVectors);
        lastDataList.add("DELETE_VECTOR|" + deleteVectors + "\n");
      }

      // Returns null rather than an empty list, and also returns null on an exception. Counts
      // already updated before the exception remain.
      return (lastDataList.size() > 0) ? lastDataList : null;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getDeleteVectorsFromSample", monType, statsType, "Exception in generating Delete Vector.", e);
    }
    
    return null;
  }
  
  private StringBuilder printNanResult(int numOfMetrics)
  {
    StringBuilder nanResult = new StringBuilder();
    for (int i = 0; i < numOfMetrics; i++)
    {
      nanResult.append(Double.NaN).append(separator);
    }
    return nanResult.append("\n");
  }

  //This method is used when we want to do delay in thread to run.
  public void startWithDelay(long interval, MonParameters monParam)
  {
    try
    {
      // To introduce random delay between 0 and half of interval (i.e. sample creation interval)
      long delay = (new Random()).nextInt((int) (interval / 2));
     cmonLog.debugLogAlways(className, "startWithDelay", "", "", "Monitor started with delay = " + delay + "(ms), Mon info : " + monParam);
      Thread.sleep(delay);
    }
    catch (InterruptedException ex)
    {
      // Thread.sleep clears the interrupt flag when it throws. The monitor then starts without the
      // remaining delay.
      cmonLog.stackTraceLog(className, "startWithDelay", "", "", "Exception in startWithDelay.", ex);
    }
  }
  
  // This method checks and updates the retry count for the monitor occuring due to any reason.
  public boolean checkAndUpdateRetryCount(String erorr,byte close,long startTimer,long interval)
  {
    currRetry++;
    //maxRetryConnection = -1 means retry without limit
    String errMsg = "Current Retry count = " + currRetry + ". Maximum limit = " + maxRetryConnection + " Error: "+erorr;
    // Any negative maximum means no limit. With a maximum of 3, calls 1 and 2 sleep and return
    // true, and call 3 closes the monitor and returns false.
    if (currRetry >= maxRetryConnection && maxRetryConnection >-1)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_RETRY_LIMIT_REACHED",errMsg, executor, cmonLog);
     
      closeMonitor(close);
      
      return false;
    }
    else
    {
      logEvent("Major", errMsg);
      
      sleepForInterval(startTimer, interval);
      
      return true;
    }
  }
  
  //This method will sleep for ( interval- (currTime - startTimer))
  public void sleepForInterval(long startTimer, long interval)
  {
    // Example: interval 10000 and a sample that took 3200 ms gives a sleep of 6800 ms. If
    // timeTaken is 0 or below, the full interval is used.
    long timeTaken = System.currentTimeMillis() - startTimer;
    long delay = interval;
    
    if (timeTaken > 0)
    {
      delay = interval - timeTaken;
      
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, "runOnce", monType, statsType, "Time Taken in processing sample = " + timeTaken + "ms, sleep interval = " + delay);
      
      if (delay < 1)
      {
        cmonLog.debugLogAlways(className, "runOnce", monType, statsType,  "Time Taken in processing sample = " + timeTaken + "ms is more than or equal to the interval, so monitor continues to the next sample.");
        return;
      }
    } 
      
    if (cmonLog.debugLevel > 0)
      cmonLog.debugLogAlways(className, "runOnce", monType, statsType,  "Thread sleeping for = " + delay);
    
    try
    {
      // Setting monitor to sleep specified amount of time for next samples
      Thread.sleep(delay);
    }
    catch (InterruptedException e)
    {
      // The interrupt ends the sleep early, and the cleared flag is not restored.
      cmonLog.errorLog(className, "sleepForInterval", monType, statsType, "Thread interrupted while sleeping");
    }
  }

  /**
   * Set only by configureLogsAndParam(MonParameters).
   */
  public MonitorProcessesTiming monitorProcessesTiming = null;//To store elapsed time of processes running/used in monitor

}
