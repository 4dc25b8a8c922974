/*
 * Reads statistics from a background OracleAWRStatsEx worker and sends them as vector data lines.
 * The worker parses a report file whose path is given directly or obtained by running a command.
 * parseOption must run first, and runOnce runs only if it returns true. runOnce starts or
 * reconfigures the worker, then loops: getOracleAWRStatsData pulls the map for the chosen
 * statistics group and printResult writes one line per vector, until the test is over. Vector
 * names get increasing numeric IDs that persist across samples. The worker sits in a static field,
 * so all monitor instances in the JVM share it.
 */
package com.dorrerio.monitoring.db.oracle_rac;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Pattern;

import monitor.common.CmonLog;

/**
 * This monitor is used to capture AWR data of DB, Time, ForeGround Waits, Current Blocks Served and SysStats and send it as vector data.
 */
public class cm_oracle_awr_mon_ex extends cm_generic_monitor {

  private String userName = "netstorm";
  /**
   * Path of the report file. It is set by -f, or by running the -c command and using its output,
   * and parseOption rejects it unless it is absolute.
   */
  private String logFileNameWithPath = "";
  private String cmdName = "";
  /**
   * Only HTML or TEXT, in any letter case, passes isValidFileType.
   */
  private String fileType = "HTML";
  /**
   * Selects which of the five statistics groups is fetched and printed, compared ignoring case;
   * the accepted names are those checked in isValidGraphType.
   */
  private String graphType = "DBStats";
  /**
   * These five maps are keyed by vector name, one per statistics group; getOracleAWRStatsData
   * refills only the map matching graphType.
   */
  private HashMap<String, DBModel> instanceDBStatsMap = null;
  private HashMap<String, TimeModel> instanceTimeModelMap = null;
  private HashMap<String, ForeGroundWaitModel> instanceForeGroundWaitMap = null;
  private HashMap<String, CurrentBlocksServedModel> instanceCurrentBlocksServedMap = null;
  private HashMap<String, SystemsStatsModel> instanceSysStat = null;

  /**
   * Static, so a second monitor instance reuses and reconfigures the same worker instead of
   * starting another; AWRThreadStop clears it.
   */
  private static OracleAWRStatsEx oracleAWRStats = null;

  /**
   * Stays null with the no-argument constructor, and then printResult never emits SAMPLE_BEGIN or
   * SAMPLE_END.
   */
  private MonParameters monParam = null;
  /**
   * Lives across samples: it maps each full vector name, prefix included, to its ID. An entry
   * means the name has already been sent once, and the map is the known set for delete-vector
   * messages.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
  /**
   * Next ID to assign; it grows by one for each new vector name and is never decremented.
   */
  private int vecSeqIDs = 0;
  /**
   * Set by -d; when true, printResult skips the delete-vector message.
   */
  private boolean disableDeleteVector = false;

  /**
   * Standalone form used by main: it has no Server or executor, so monParam stays null.
   */
  public cm_oracle_awr_mon_ex() {
    super();
    className = "cm_oracle_awr_mon_ex";
    debugLogfileName = "cm_oracle_awr_mon_ex_debug";
    errorLogfileName = "cm_oracle_awr_mon_ex_error";
    configureLogsAndParam(null);
  }

  /**
   * Inbound form: parameters come from the Server, and startMonitor later takes the output stream
   * from it as well.
   */
  public cm_oracle_awr_mon_ex(Server server) {
    super();
    className = "cm_oracle_awr_mon_ex";
    debugLogfileName = "cm_oracle_awr_mon_ex_debug";
    errorLogfileName = "cm_oracle_awr_mon_ex_error";
    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Outbound form: parameters come from the executor, and startMonitor reads the command arguments
   * from it.
   */
  public cm_oracle_awr_mon_ex(MonitorExecutor executor) {
    super();
    className = "cm_oracle_awr_mon_ex";
    debugLogfileName = "cm_oracle_awr_mon_ex_debug";
    errorLogfileName = "cm_oracle_awr_mon_ex_error";
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Usage to show all argumnets of the monitor and close the monitor
   */
  @Override
  public void usage(String errDesc) 
  { 
    logEvent("Critical", "Error:" + errDesc);
  
    String str1 = "Error: Usage - java " + className + " -f/--logFile <File Name>, -c/--cmd <Command>, -t/--fileType <File type>, -U/--user <User name>, -i/--interval <Interval in millisecond>, " + 
                  "-D/--isDebug <Enable debug log>, -X/--vecPrefix <Vector prefix>, -d/--isVecDelete <Is vector delete>, -T/--statsName <DBStats, TimeStats, ForeGroundStats, ConcurrentServedStats";
    
    logEvent("Critical", str1);
    
    closeMonitor();
  }

  /**
   * Returns false when decoding fails, when the command yields no path, when the final path is not
   * absolute, or when an exception is caught. The mandatory-option and validity checks report
   * through usage. Options are read with Getopt, so short and long forms are interchangeable.
   */
  public boolean parseOption(String args[]) {
    
    if(cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseOption", "", "", "Method called." + args.length);
    }

    try {

      // Each flag is passed to getAndCheckOptArg when its option is met, and then set, so a later
      // occurrence of the same option arrives with the flag already true.
      boolean isFileNameOptionPresent = false;
      boolean isCmdOptionPresent = false;
      boolean isFileTypeOptionPresent = false;
      boolean isGraphTypeOptionPresent = false;
      boolean isUserOptionPresent = false;
      boolean isIntervalOptionPresent = false;
      boolean isVectorPrefixOptionPresent = false;

      // Every long name maps to the same character as its short form, so -f and --logFile reach
      // the same case.
      LongOpt[] longopts = new LongOpt[9];

      longopts[0] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[1] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[2] = new LongOpt("fileType", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[3] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[5] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[6] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[7] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[8] = new LongOpt("isVecDelete", LongOpt.NO_ARGUMENT, null, 'd');

      // A colon after a letter means that option takes an argument; D and d are bare switches.
      Getopt getopt = new Getopt(className, args, "f:c:t:U:i:T:X:Dd", longopts);
      // Turning off Getopt's own error printing means an unknown option only comes back as '?' and
      // is logged below.
      getopt.setOpterr(false);

      int c;
      while ((c = getopt.getopt()) != -1) {
        switch(c) {
          case 'f':
            logFileNameWithPath = getAndCheckOptArg(isFileNameOptionPresent, c, getopt);
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting logFileNameWithPath = " + logFileNameWithPath);
            }
            isFileNameOptionPresent = true;
          break;

          case 'c':
            cmdName = getAndCheckOptArg(isCmdOptionPresent, c, getopt);
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting command = " + cmdName);
            }
            isCmdOptionPresent = true;
          break;

          case 't':
            fileType = getAndCheckOptArg(isFileTypeOptionPresent, c, getopt);
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting file type = " + fileType);
            }
            isFileTypeOptionPresent = true;
          break;

          case 'U':
            userName = getAndCheckOptArg(isUserOptionPresent, c, getopt);
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting userName = " + userName);
            }
            isUserOptionPresent = true;
          break;

          case 'd':
            disableDeleteVector = true;
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Disable the delete vector");
            }
          break;  

          case 'i':
            String intervalStr = getAndCheckOptArg(isIntervalOptionPresent, c, getopt);
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting interval = " + interval);
            }
            // The text argument is converted by ValidateInterval; the worker later receives this
            // value through setInterval.
            interval = cmonUtils.ValidateInterval(intervalStr);
            isIntervalOptionPresent = true;
          break;

          case 'T':
            graphType = getAndCheckOptArg(isGraphTypeOptionPresent, c, getopt);
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting graph type = " + graphType);
            }
            isGraphTypeOptionPresent = true;
          break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(isVectorPrefixOptionPresent, c, getopt);
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting vector Prefix = " + vectorPrefix);
            }
            isVectorPrefixOptionPresent = true;
          break;

          case 'D':
            // The debug switch is stored as a configuration parameter rather than changing
            // cmonLog.debugLevel directly.
            cmonConfig.addConfigParam("debugFlag", "on");
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on");
            }
          break;

          // Unknown options are logged and skipped, so they do not stop parsing.
          case '?':
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)getopt.getOptopt());
            }
          break;
        }
      }
      
      // graphType already has the default DBStats, yet this check still requires -T to appear on
      // the command line.
      if(!isGraphTypeOptionPresent) {
        Utils.logErrorMsg(className, outToClient, "ERR_E201", "Mandatory option [--fileType/-T] is missing", executor, cmonLog);
        usage("Mandatory option [--fileType/-T] is missing");
      }

      if (!isFromMain) 
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
        {
          cmonLog.debugLog(className, "parseOption", "", "", "Method called. Running as a separate Thread.");
        }
        else if(cmonLog.debugLevel >= CmonLog.INFO) 
        {
          cmonLog.debugLog(className, "parseOption", "", "", "Method called. Running as a standalone programme.");
        }
      }

      // Because fileType defaults to HTML, this passes when -t is absent.
      if(!isValidFileType()) {
        Utils.logErrorMsg(className, outToClient, "ERR_E154", "Invalid File type given", executor, cmonLog);
        usage("Invalid File type given");
      }

      if(!isValidGraphType()) {
        Utils.logErrorMsg(className, outToClient, "ERR_E155", "Invalid Graph type givens", executor, cmonLog);
        usage("Invalid Graph type given");
      }

      // Exactly one source of the report path is expected: the command that prints it, or the path
      // itself.
      if(!isCmdOptionPresent && !isFileNameOptionPresent){
        Utils.logErrorMsg(className, outToClient, "ERR_E167", "Mandatory option [-c<command>] or [-f<logFilePath>] is missing", executor, cmonLog);
        usage("Mandatory option [-c/--cmd or -f/--logFile] is missing");
      }

      if((isFileNameOptionPresent == true) && (isCmdOptionPresent == true)){
        Utils.logErrorMsg(className, outToClient, "ERR_E259", "Use only one of the option [-c<command>] or [-f<logFilePath>]", executor, cmonLog);
        usage("Either -c/--cmd or -f/--logFile can be used, both can not be used together");

      }

      // decodeArgument appends any error text to this buffer, so a non-empty buffer after the call
      // signals a decode failure.
      StringBuffer strLogBuffer = new StringBuffer();

      //if cmd opt supplied
      if(isCmdOptionPresent == true) {
        if(cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "parseOption", "", "", "The given command name is - " + cmdName);
        }

        // The command is decoded first and then run by getFileNameByCommand, whose result becomes
        // the report path.
        cmdName = cmonUtils.decodeArgument("cmdName", cmdName, true, strLogBuffer);
        if (strLogBuffer.length() > 0) {
          logEvent("Critical", "Error in decode command name, Error = " + strLogBuffer.toString());
          return false;
        }

        logFileNameWithPath = cmonUtils.getFileNameByCommand(cmdName);
          
        if(cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "parseOption", "", "", "After executing the command, the filepath is - " + logFileNameWithPath);
        }
        
        //if error in getting file name
        if(logFileNameWithPath == null || logFileNameWithPath.equals("")) {
          logEvent("Critical", "Not able to get log file name through command - " + cmdName);
          return false;
        } 
      }

      //-f opt supplied
      if(isFileNameOptionPresent == true) {
        if(cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "parseOption", "", "", "the file path is - " + logFileNameWithPath);
        }

        logFileNameWithPath = cmonUtils.decodeArgument("fileNameWithPath", logFileNameWithPath, true, strLogBuffer);
        if (strLogBuffer.length() > 0) {
          logEvent("Major", "Error in decode file path. Error = " + strLogBuffer.toString());
          return false;
        }

        if (cmonLog.debugLevel >= CmonLog.INFO) {
         cmonLog.debugLog(className, "parseOption", "", "", "After decoding, file path is - " + logFileNameWithPath);
        }
      }

      //checking filename is absolute or not
      File file = new File(logFileNameWithPath);
      if (!file.isAbsolute()) {
        logEvent("Major", "Error in getting file name. Not able to get log file name.");
        return false;
      }
      return true;
    }
    catch (Exception ex)
    {
      // Any exception during parsing is reported to the client and logged, and the method returns
      // false so no monitoring starts.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parse Option = ", ex);
      logEvent("Critical", "Error in Parsing arguments");
      return false;
    }
  }

  /**
   * Synchronized on this monitor. It replaces only the map for the current graphType with a fresh
   * one from the worker. If the call throws, the error is logged and the previous map stays, so
   * printResult resends older data (or meets null).
   */
  private synchronized void getOracleAWRStatsData() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getOracleAWRStatsData", "", "", "Method called. log file name = " + logFileNameWithPath);
    }

    try
    {  
      //Read data from thread
      if (graphType.equalsIgnoreCase(OracleAWRStatsEx.DBStats)) {
        instanceDBStatsMap = oracleAWRStats.createDBStatsObj();
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getOracleAWRStatsData", "", "", "Got data from thread of cache sizes= " + instanceDBStatsMap.toString());
        }
      }
      else if (graphType.equalsIgnoreCase(OracleAWRStatsEx.TimeStats)) {
        instanceTimeModelMap = oracleAWRStats.createTimeModelObj();
      }
      else if (graphType.equalsIgnoreCase("ForeGroundStats")) {
         instanceForeGroundWaitMap = oracleAWRStats.createForeGroundWaitModel();
      }
      else if (graphType.equalsIgnoreCase("ConcurrentServedStats")) {
         instanceCurrentBlocksServedMap = oracleAWRStats.createCurrentBlocksServedModel();
      }
      else if (graphType.equalsIgnoreCase("SystemStats")) {
         instanceSysStat = oracleAWRStats.createSysStatModel();
      }

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getOracleAWRStatsData", "", "", "Method called. log file name = " + logFileNameWithPath);
      }
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E283", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getOracleAWRStatsData", "", "", "Exception caught", e);
    }
  }

  private boolean isValidFileType() {
    if(fileType.equalsIgnoreCase("HTML") || fileType.equalsIgnoreCase("TEXT")) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * The five names here are the only values printResult has a branch for.
   */
  private boolean isValidGraphType() {
    if (graphType.equalsIgnoreCase(OracleAWRStatsEx.DBStats) || graphType.equalsIgnoreCase(OracleAWRStatsEx.TimeStats) || graphType.equalsIgnoreCase("ForeGroundStats") || graphType.equalsIgnoreCase("ConcurrentServedStats") || graphType.equalsIgnoreCase("SystemStats")) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * True only when the text parses as a double. For example, "12.5" gives true and "abc" gives
   * false, and null also gives false because the resulting exception is caught.
   */
  static boolean validateStrAsDouble(String dd, String name) {
    try {
      Double.parseDouble(dd);
      return true;
    }
    catch (Exception ex) {
      return false;
    }
  }

  /**
   * Emits one line per vector in the current group's map. A name seen for the first time gets the
   * next ID and is sent as id:name|data. Later samples send only id|data. For example, with
   * vecSeqIDs at 0, vector inst1 is sent as 0:inst1|<data> first and as 0|<data> afterwards.
   */
  private void printResult() {
    if(cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "printResult", "", "", "Method called.");
    }

    try {
      // Used as a set of the vector names present in this sample; the values are empty strings.
      HashMap activeVector = new HashMap();

      // Sample markers are written only when several samples are configured, and SAMPLE_END below
      // mirrors this test.
      if (monParam != null)
      {
        if (monParam.getNumSamples() > 1)
        {
          sendData("SAMPLE_BEGIN\n");
        }
      }

      // Only this branch guards against a null map.
      if (graphType.equalsIgnoreCase(OracleAWRStatsEx.DBStats) && instanceDBStatsMap != null) {
        for (String vectorNameKey : instanceDBStatsMap.keySet()) {
          DBModel value = instanceDBStatsMap.get(vectorNameKey);

          String vectorName = vectorNameKey;
          // The prefix is applied unless it is null, empty or NoPrefix (any case), joined with
          // strVectorSeparator; the prefixed name is the key in both activeVector and vecSeqIDMap.
          if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NoPrefix")) {
            vectorName = vectorPrefix + strVectorSeparator + vectorName;
          }

          if(activeVector.get(vectorName) == null) 
          {
            activeVector.put(vectorName, "");
          }

          if(vecSeqIDMap.get(vectorName) == null) {
            // Post-increment stores the current counter as the ID and then advances it; a counter
            // of 3 gives this vector ID 3 and leaves the counter at 4.
            vecSeqIDMap.put(vectorName, vecSeqIDs++); 
            String dataToBeSent = vecSeqIDMap.get(vectorName) + ":" + vectorName + "|" + value.getData();

            //send name too
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToBeSent);
            }
            sendData(dataToBeSent);
          }
          else {
            String dataToBeSent = vecSeqIDMap.get(vectorName) + "|" + value.getData();
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToBeSent);
            }
            sendData(dataToBeSent);
          }
        }          
      }
      else if (graphType.equalsIgnoreCase(OracleAWRStatsEx.TimeStats)) {
        // Same ID and name scheme as the DBStats branch, applied to TimeModel entries.
        for (String vectorNameKey : instanceTimeModelMap.keySet()) {
          TimeModel value = instanceTimeModelMap.get(vectorNameKey);

          String vectorName = vectorNameKey;
          if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NoPrefix")) 
          {
            vectorName = vectorPrefix + strVectorSeparator + vectorName;
          }

          if(activeVector.get(vectorName) == null) 
          {
            activeVector.put(vectorName, "");
          }

          if(vecSeqIDMap.get(vectorName) == null) 
          {
            vecSeqIDMap.put(vectorName, vecSeqIDs++); 
            String dataToBeSent = vecSeqIDMap.get(vectorName) + ":" + vectorName + "|" + value.getData();

            //send name too
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToBeSent);
            }
            sendData(dataToBeSent);
          }
          else 
          {
            String dataToBeSent = vecSeqIDMap.get(vectorName) + "|" + value.getData();
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToBeSent);
            }
            sendData(dataToBeSent);
          }
        }  
      }
      else if (graphType.equalsIgnoreCase("ForeGroundStats")) {
        for (String vectorNameKey : instanceForeGroundWaitMap.keySet()) {
          ForeGroundWaitModel value = instanceForeGroundWaitMap.get(vectorNameKey);

          String vectorName = vectorNameKey;
          if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NoPrefix")) 
          {
            vectorName = vectorPrefix + strVectorSeparator + vectorName;
          }
          if(activeVector.get(vectorName) == null) 
          {
            activeVector.put(vectorName, "");
          }

          if(vecSeqIDMap.get(vectorName) == null) 
          {
            vecSeqIDMap.put(vectorName, vecSeqIDs++); 
            String dataToBeSent = vecSeqIDMap.get(vectorName) + ":" + vectorName + "|" + value.getData();

            //send name too
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToBeSent);
            }
            sendData(dataToBeSent);
          }
          else {
            String dataToBeSent = vecSeqIDMap.get(vectorName) + "|" + value.getData();
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToBeSent);
            }
            sendData(dataToBeSent);
          }
        }  
      }
      else if (graphType.equalsIgnoreCase("ConcurrentServedStats")) {
        for (String vectorNameKey : instanceCurrentBlocksServedMap.keySet()) {
          CurrentBlocksServedModel value = instanceCurrentBlocksServedMap.get(vectorNameKey);

          String vectorName = vectorNameKey;
          if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NoPrefix")) 
          {
            vectorName = vectorPrefix + strVectorSeparator + vectorName;
          }
          if(activeVector.get(vectorName) == null) 
          {
            activeVector.put(vectorName, "");
          }

          if(vecSeqIDMap.get(vectorName) == null) 
          {
            vecSeqIDMap.put(vectorName, vecSeqIDs++); 
            String dataToBeSent = vecSeqIDMap.get(vectorName) + ":" + vectorName + "|" + value.getData();

            //send name too
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToBeSent);
            }
            sendData(dataToBeSent);
          }
          else {
            String dataToBeSent = vecSeqIDMap.get(vectorName) + "|" + value.getData();
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToBeSent);
            }
            sendData(dataToBeSent);
          }
        }   
      }
      else if (graphType.equalsIgnoreCase("SystemStats")) {
        for (String vectorNameKey : instanceSysStat.keySet()) {
          SystemsStatsModel value = instanceSysStat.get(vectorNameKey);

          String vectorName = vectorNameKey;
          if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NoPrefix")) 
          {
            vectorName = vectorPrefix + strVectorSeparator + vectorName;
          }
          if(activeVector.get(vectorName) == null) 
          {
            activeVector.put(vectorName, "");
          }

          if(vecSeqIDMap.get(vectorName) == null) {
            vecSeqIDMap.put(vectorName, vecSeqIDs++); 
            String dataToBeSent = vecSeqIDMap.get(vectorName) + ":" + vectorName + "|" + value.getData();

            //send name too
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToBeSent);
            }
            sendData(dataToBeSent);
          }
          else {
            String dataToBeSent = vecSeqIDMap.get(vectorName) + "|" + value.getData();
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToBeSent);
            }
            sendData(dataToBeSent);
          }
        }  
      }

      // getDeleteVectorsFromSample receives every known vector and the names seen this sample; an
      // empty result means no delete message is sent.
      if(!disableDeleteVector) 
      {
        String deleteVectorMsg = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, activeVector);
        if(!deleteVectorMsg.equals(""))
        {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "printResult", "", "", "Sending delete vector messsage for " + deleteVectorMsg);
          }
          sendData(deleteVectorMsg);
        }
      }
      
      // Closes the sample opened by SAMPLE_BEGIN under the same condition.
      if (monParam != null)
      {
        if (monParam.getNumSamples() > 1)
        {
          sendData("SAMPLE_END\n");
        }
      }
    }
    catch (Exception e) {
      // A failure while sending stops the shared worker and closes the monitor, which also ends
      // the runOnce loop on its next isTestOver check.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printResult", "", "", "Exception - ", e);
      AWRThreadStop();
      closeMonitor();
    }
  }

  /**
   * Checks isTestOver before starting the worker, so a finished test never creates one. It then
   * loops fetch-then-print, so each print uses the map fetched just before it.
   */
  @Override
  public void runOnce() {   
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    }

    try {
      if (isTestOver()) {
        closeMonitor();
        return;
      }

      //create the awr report thread
      createAWRReportThread();

      // The loop has no exit other than isTestOver or an exception; both exits stop the worker and
      // close the monitor.
      while(true)
      {
        //Return if test is completed
        if (isTestOver())
        {
          AWRThreadStop();
          closeMonitor();
          break;
        }
        //read the latest stats from the AWR thread
        getOracleAWRStatsData(); 
        printResult();
      }
    }
    catch (Exception e) {
      // Any exception escaping the loop stops the worker and closes the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      AWRThreadStop();
      closeMonitor();
    }
  }

  /**
   * Affects every instance, since the worker is static.
   */
  public void AWRThreadStop() {
    if(cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "AWRThreadStop", "", "", "Method called");
    }
    // The worker is asked to stop through its flag rather than interrupted.
    oracleAWRStats.setStopThread(true);
    // Clearing the reference makes the next createAWRReportThread build and start a new worker
    // instead of reusing the stopped one.
    oracleAWRStats = null;
  }

  /**
   * Starts the worker once per JVM. An existing worker only gets the new graph type and interval;
   * its report path stays the one it was built with.
   */
  private synchronized void createAWRReportThread()
  {
    //creating awr report thread

    if (oracleAWRStats != null)//instance already exist
    {
      if(cmonLog.debugLevel >= CmonLog.INFO) 
      {
        cmonLog.debugLog(className, "createAWRReportThread", "", "", "Object OracleAWRStats not null." + strTestRun + System.currentTimeMillis());
      }
      oracleAWRStats.setGraphType(graphType);
      oracleAWRStats.setInterval(interval);
    }
    else 
    {
      if(cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "createAWRReportThread", "", "", "Going to create object OracleAWRStats." + strTestRun + System.currentTimeMillis());
      }
      oracleAWRStats = new OracleAWRStatsEx(cmonLog, cmonUtils, graphType, logFileNameWithPath);
      if(cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "createAWRReportThread", "", "", "Setting interval " + interval);
      }
      // The interval is set before start so the worker's first cycle already uses it.
      oracleAWRStats.setInterval(interval);
      oracleAWRStats.start();
    }
  }

  /**
   * Converts a glob-style name pattern into a regular expression and matches whole file names
   * against it, ignoring case.
   */
  class CustomFileFilter implements FilenameFilter {
    String fileNamePattern = "";

    public CustomFileFilter(String fileNamePattern)
    {
      this.fileNamePattern = fileNamePattern;
      // Each * becomes a bracketed character class repeated any number of times. Other characters
      // keep their regex meaning, so a dot matches any character. For example, awr_*.html accepts
      // AWR_inst1.html.
      this.fileNamePattern = this.fileNamePattern.replace("*", "[a-zA-z0-9\\s\\W.]*");
    }

    public boolean accept(File dir, String name) 
    {
      // The pattern is compiled on every call, and matches requires the entire name to fit, not
      // just a part of it.
      return Pattern.compile(fileNamePattern, Pattern.CASE_INSENSITIVE).matcher(name).matches();
    }
  }    

  /**
   * Orders files by last-modified time, oldest first, and breaks ties by name.
   */
  class CustomComparator implements Comparator<File>
  {
    public int compare(File f1, File f2)
    {
      // For example, files modified at 1000 and 2000 give -1, so the first file sorts earlier.
      long diff = f1.lastModified() - f2.lastModified();
      if (diff < 0)
        return -1;
      else if (diff > 0)
        return 1;
      else {
        // Equal times fall back to lexical name order, so two different files never compare as 0.
        if (!f1.getName().equals(f2.getName()))
          return f1.getName().compareTo(f2.getName());
        return 0;
      }
    }
  } 

  /**
   * Entry point when the agent runs this monitor. A Server means inbound mode, which also supplies
   * the output stream; otherwise the executor supplies the arguments.
   */
  @Override
  public void startMonitor() {
    try 
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
      }

      // Marks the run as agent-driven rather than standalone; parseOption reads this flag.
      isFromMain =  false;

      String cmd[] = null;
      String args = null; 

      if(server != null)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO) 
        {
          cmonLog.debugLog(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        }

        outToClient = server.outTOClient;
        args = server.monParameters.cmdArgs;
      }
      else  
      {
        if(cmonLog.debugLevel >= CmonLog.INFO) 
        {
          cmonLog.debugLog(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        }
       
        args = executor.getMonParameters().cmdArgs;
      }

      // The agent passes the arguments as one string, split here into the array Getopt expects.
      cmd = cmonUtils.convertStringTOStringArray(args);
      // runOnce runs only after successful parsing; otherwise the monitor closes at once.
      if(parseOption(cmd))
      {
        runOnce();
      }
      else
      {
        closeMonitor();
      }
    }
    catch(Exception e) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * Standalone entry: data lines go to standard output through a DataOutputStream, and monitoring
   * starts only when parseOption returns true.
   */
  public static void main(String args[]) {
    cm_oracle_awr_mon_ex oracleAWRMon = new cm_oracle_awr_mon_ex();

    oracleAWRMon.isFromMain = true;
    oracleAWRMon.outToClient =  new DataOutputStream(System.out);

    if(oracleAWRMon.parseOption(args))
    { 
      oracleAWRMon.runOnce();
    }
  }
}
