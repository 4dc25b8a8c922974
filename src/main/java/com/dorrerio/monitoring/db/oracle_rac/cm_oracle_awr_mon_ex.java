/*
 * Runs a monitor that takes Oracle AWR report statistics from a background OracleAWRStatsEx thread
 * reading one log file, and writes them to an output stream, one line per vector. parseOption
 * reads the options. -T picks one of five stats categories. The log file is given directly with -f
 * or found by running a command with -c, and the final path must be absolute. runOnce starts the
 * stats thread and then loops: getOracleAWRStatsData copies the chosen category's map into a
 * field, and printResult turns each entry into a line keyed by a numeric ID. vecSeqIDMap lives
 * across cycles so each vector keeps the same ID. startMonitor (agent thread) and main
 * (standalone) both parse the options first and run only if parsing succeeds.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The three constructors set the same log names and differ only in where the MonParameters come
 * from: none for the standalone run, the Server for inbound runs, the MonitorExecutor for outbound
 * runs.
 */
public class cm_oracle_awr_mon_ex extends cm_generic_monitor {

  private String userName = "netstorm";
  private String logFileNameWithPath = "";
  private String cmdName = "";
  /**
   * isValidFileType accepts only HTML or TEXT, in any letter case.
   */
  private String fileType = "HTML";
  /**
   * Selects which of the five maps below is filled and printed. The default is DBStats, yet
   * parseOption still refuses to run unless -T is given.
   */
  private String graphType = "DBStats";
  /**
   * The five maps are replaced whole on each cycle by the matching create call on the stats
   * thread. Only the map for the current graphType is assigned.
   */
  private HashMap<String, DBModel> instanceDBStatsMap = null;
  private HashMap<String, TimeModel> instanceTimeModelMap = null;
  private HashMap<String, ForeGroundWaitModel> instanceForeGroundWaitMap = null;
  private HashMap<String, CurrentBlocksServedModel> instanceCurrentBlocksServedMap = null;
  private HashMap<String, SystemsStatsModel> instanceSysStat = null;
  /**
   * One stats thread per monitor instance, reading that instance's log file. createAWRReportThread
   * reuses it, and AWRThreadStop clears it.
   */
  private OracleAWRStatsEx oracleAWRStats = null;
  private MonParameters monParam = null;
  /**
   * Maps each vector name to its numeric ID. It is kept for the monitor's lifetime, so an ID stays
   * the same from one sample to the next. It is also passed to getDeleteVectorsFromSample.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
  /**
   * Next ID to hand out. It starts at 0 and increments on each new vector name, so IDs are never
   * reused.
   */
  private int vecSeqIDs;
  /**
   * Set by -d. When true, printResult sends no delete-vector message.
   */
  private boolean disableDeleteVector = false;

  /**
   * Standalone form; configureLogsAndParam gets null because there are no agent parameters.
   */
  public cm_oracle_awr_mon_ex() {
    super();
    className = "cm_oracle_awr_mon_ex";
    debugLogfileName = "cm_oracle_awr_mon_ex_debug";
    errorLogfileName = "cm_oracle_awr_mon_ex_error";
    configureLogsAndParam(null);
  }

  /**
   * Inbound form; monParam is kept so printResult can read the number of samples.
   */
  public cm_oracle_awr_mon_ex(Server server) {
    className = "cm_oracle_awr_mon_ex";
    debugLogfileName = "cm_oracle_awr_mon_ex_debug";
    errorLogfileName = "cm_oracle_awr_mon_ex_error";
    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Outbound form; parameters come from the executor.
   */
  public cm_oracle_awr_mon_ex(MonitorExecutor executor) {
    className = "cm_oracle_awr_mon_ex";
    debugLogfileName = "cm_oracle_awr_mon_ex_debug";
    errorLogfileName = "cm_oracle_awr_mon_ex_error";
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }
  @Override
  public void usage(String errStr) {
    logEvent("Critical", "Error:" + errStr);
    logEvent("Critical", "Error: Usage - java " + className + " -f/--logFile <File Name>, -c/--cmd <Command>, -t/--fileType <File type>, -U/--user"
            + " <User name>, -i/--interval <Interval in millisecond>, -D/--isDebug <Enable debug log>, -X/--vecPrefix <Vector prefix>, -d/--isVecDelete"
            + " <Is vector delete>, -T/--statsName <DBStats, TimeStats, ForeGroundStats, ConcurrentServedStats");
    closeMonitor();
  }

  @Override
  public boolean parseOption(String args[]) {
    cmonLog.debugLog(className, "parseOption", "", "", "Method called." + args.length);
    try {
      boolean isFileNameGiven = false;;
      boolean isCmdNameGiven = false;
      boolean isFileTypeGiven = false;
      boolean isGraphTypeGiven = false;
      boolean isUserGiven = false;
      boolean isIntervalGiven = false;
      boolean isVectorPrefixGiven = false;
      LongOpt[] lopts = new LongOpt[9];
      lopts[0] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      lopts[1] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      lopts[2] = new LongOpt("fileType", LongOpt.REQUIRED_ARGUMENT, null, 't');
      lopts[3] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      lopts[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      lopts[5] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      lopts[6] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      lopts[7] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      lopts[8] = new LongOpt("isVecDelete", LongOpt.NO_ARGUMENT, null, 'd');

      // Each letter followed by a colon takes an argument. D and d take none, which matches
      // NO_ARGUMENT in lopts.
      Getopt g = new Getopt(className, args, "f:c:t:U:i:T:X:Dd", lopts);
      // Tell getopt not to print to stderr
      g.setOpterr(false);
      String optarg;
      int code;
      boolean addDeleteVecMsg = false;
      while ((code = g.getopt()) != -1) {
        switch (code) {
          case 'f':
            logFileNameWithPath = getAndCheckOptArg(isFileNameGiven, code, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting logFileNameWithPath = " + logFileNameWithPath);
            isFileNameGiven = true;
            break;
          case 'c':
            cmdName = getAndCheckOptArg(isCmdNameGiven, code, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting command = " + cmdName);
            isCmdNameGiven = true;
            break;
          case 't':
            fileType = getAndCheckOptArg(isFileTypeGiven, code, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting file type = " + fileType);
            isFileTypeGiven = true;
            break;
          case 'T':
            graphType = getAndCheckOptArg(isGraphTypeGiven, code, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting graph type = " + graphType);
            isGraphTypeGiven = true;
            break;
          case 'U':
            userName = getAndCheckOptArg(isUserGiven, code, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting userName = " + userName);
            isUserGiven = true;
            break;
          case 'i':
            optarg = getAndCheckOptArg(isIntervalGiven, code, g);
            // The validated interval is stored in the inherited field and later passed to the
            // stats thread by createAWRReportThread.
            interval = cmonUtils.ValidateInterval(optarg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + interval);
            isIntervalGiven = true;
            break;
          case 'X':
            vectorPrefix = getAndCheckOptArg(isVectorPrefixGiven, code, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting vector Prefix = " + vectorPrefix);
            isVectorPrefixGiven = true;
            break;
          case 'd':
            disableDeleteVector = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Disable the delete vector");
            addDeleteVecMsg = true;
            break;
          case 'D':
            // -D turns debug logging on through the config instead of a field.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
          // Unknown options and options missing their argument are only logged, and parsing goes
          // on.
          case '?':
            // Invalid option or missing option argument
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
          default:
            break;
        }
      }

      // -T (statsName) is mandatory. Without it the run is refused.
      if (!isGraphTypeGiven) {
        Utils.logErrorMsg(className, outToClient, "ERR_E201", "Mandatory option [--fileType/-T] is missing", executor, cmonLog);
        usage("Mandatory option [--fileType/-T] is missing");
        return false;
      }
      // isFromMain changes only this log line here. startMonitor sets it to false and main sets it
      // to true.
      if (!isFromMain) {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called. Running as a separate Thread.");
      } else {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called. Running as a standalone programme.");
      }
      // Validation order is fixed: file type, then graph type, then the -c/-f source. The first
      // failure ends parsing.
      if (!isValidFileType()) {
        Utils.logErrorMsg(className, outToClient, "ERR_E154", "Invalid File type given", executor, cmonLog);
        usage("Invalid File type given");
        return false;
      }

      if (!isValidGraphType()) {
        Utils.logErrorMsg(className, outToClient, "ERR_E155", "Invalid Graph type givens", executor, cmonLog);
        usage("Invalid Graph type given");
        return false;
      }

      // Exactly one source is allowed: neither one and both together are each refused with their
      // own error code.
      if (!isCmdNameGiven && !isFileNameGiven) {
        Utils.logErrorMsg(className, outToClient, "ERR_E167", "Mandatory option [-c<command>] or [-f<logFilePath>] is missing", executor, cmonLog);
        usage("Mandatory option [-c/--cmd or -f/--logFile] is missing");
        return false;
      }
      if (isFileNameGiven && isCmdNameGiven) {
        Utils.logErrorMsg(className, outToClient, "ERR_E259", "Use only one of the option [-c<command>] or [-f<logFilePath>]", executor, cmonLog);
        usage("Either -c/--cmd or -f/--logFile can be used, both can not be used together");
        return false;
      }
      
      // decodeArgument reports failure by appending text to this buffer, so a non-empty buffer
      // means the value could not be decoded. Only one of the two decode calls below can run,
      // because -c and -f exclude each other.
      StringBuffer errorMsg = new StringBuffer();
      if (isCmdNameGiven) {
        cmonLog.debugLog(className, "parseOption", "", "", "The given command name is - " + cmdName);
        cmdName = cmonUtils.decodeArgument("cmdName", cmdName, true, errorMsg);
        if (errorMsg.length() > 0) {
          logEvent("Critical", "Error in decode command name, Error = " + errorMsg.toString());
          return false;
        }
        
        // The command's result becomes the log path. A null or empty result fails parsing.
        logFileNameWithPath = cmonUtils.getFileNameByCommand(cmdName);
        cmonLog.debugLog(className, "parseOption", "", "", "After executing the command, the filepath is - " + logFileNameWithPath);
   
        if (logFileNameWithPath == null || logFileNameWithPath.equals("")) {
          logEvent("Critical", "Not able to get log file name through command - " + cmdName);
          return false;
        }
      }

      if (isFileNameGiven) {
        cmonLog.debugLog(className, "parseOption", "", "", "the file path is - " + logFileNameWithPath);
        logFileNameWithPath = cmonUtils.decodeArgument("fileNameWithPath", logFileNameWithPath, true, errorMsg);
        if (errorMsg.length() > 0) {
         logEvent("Major", "Error in decode file path. Error = " + errorMsg.toString());
         return false;
        }
        cmonLog.debugLog(className, "parseOption", "", "", "After decoding, file path is - " + logFileNameWithPath);
      }
      
      // Relative paths fail here whatever their source. For example, "awr.html" returns false,
      // while "/data/awr.html" returns true.
      if (new File(logFileNameWithPath).isAbsolute()) {
        return true;
      } else {
         logEvent("Major", "Error in getting file name. Not able to get log file name.");
         return false;
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parse Option = ", e);
      logEvent("Critical", "Error in Parsing arguments");
      return false;
    }
  }

  /**
   * Synchronized on the same lock as createAWRReportThread. If AWRThreadStop has cleared the
   * thread, a new one is created before the pull. If the create call throws, the field keeps its
   * previous map because the assignment never happens.
   */
  private synchronized void getOracleAWRStatsData() {
    cmonLog.debugLog(className, "getOracleAWRStatsData", "", "", "Method called. log file name = " + logFileNameWithPath);
    try {
      if (oracleAWRStats == null) {
        createAWRReportThread();
      }
      // DBStats and TimeStats are matched through OracleAWRStatsEx constants, the other three
      // through literals. These names must match isValidGraphType and the branches in printResult.
      if (graphType.equalsIgnoreCase(OracleAWRStatsEx.DBStats)) {
        instanceDBStatsMap = oracleAWRStats.createDBStatsObj();
        cmonLog.debugLog(className, "getOracleAWRStatsData", "", "", "Got data from thread of cache sizes= " + instanceDBStatsMap.toString());
      } else if (graphType.equalsIgnoreCase(OracleAWRStatsEx.TimeStats)) {
        instanceTimeModelMap = oracleAWRStats.createTimeModelObj();
      } else if (graphType.equalsIgnoreCase("ForeGroundStats")) {
        instanceForeGroundWaitMap = oracleAWRStats.createForeGroundWaitModel();
      } else if (graphType.equalsIgnoreCase("ConcurrentServedStats")) {
        instanceCurrentBlocksServedMap = oracleAWRStats.createCurrentBlocksServedModel();
      } else if (graphType.equalsIgnoreCase("SystemStats")) {
        instanceSysStat = oracleAWRStats.createSysStatModel();
      }
      cmonLog.debugLog(className, "getOracleAWRStatsData", "", "", "Method called. log file name = " + logFileNameWithPath);
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E283", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getOracleAWRStatsData", "", "", "Exception caught", ex);
    }
  }
  /**
   * Case-insensitive: "html", "Html" and "TEXT" all pass.
   */
  private boolean isValidFileType() {
    if (fileType.equalsIgnoreCase("HTML") || fileType.equalsIgnoreCase("TEXT")) return true;
    else return false;
  }

  /**
   * Accepts exactly the five category names that getOracleAWRStatsData and printResult handle, in
   * any letter case.
   */
  private boolean isValidGraphType() {
    if (graphType.equalsIgnoreCase(OracleAWRStatsEx.DBStats) || graphType.equalsIgnoreCase(OracleAWRStatsEx.TimeStats)
            || graphType.equalsIgnoreCase("ForeGroundStats")
            || graphType.equalsIgnoreCase("ConcurrentServedStats")
            || graphType.equalsIgnoreCase("SystemStats")
            ) return true;
    else return false;
  }

  /**
   * Returns true when Double.parseDouble accepts the text. For example, "12.5" gives true and
   * "abc" gives false. A null input throws inside the try block, so it also gives false.
   */
  public static boolean validateStrAsDouble(String num, String dbType)
  {
    try{

        double cacheSize = Double.parseDouble(num);
        return true;
    }catch(Exception ex){ return false;}
  }

  /**
   * Writes one cycle's data for the current graphType. A vector seen for the first time is sent as
   * "id:name|data", and one already known is sent as "id|data". The delete-vector message, if any,
   * follows the data.
   */
  private void printResult() {
    cmonLog.debugLog(className, "printResult", "", "", "Method called.");
    try {
      // Collects the vector names seen in this sample. Only the keys are filled with meaning here;
      // each value is the empty srcName.
      HashMap<String, String> sampleDataMap = new HashMap<String, String>();
      String srcName = "";
      // SAMPLE_BEGIN and SAMPLE_END wrap the cycle only when more than one sample is configured.
      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN" + "\n");
       if (graphType.equalsIgnoreCase(OracleAWRStatsEx.DBStats) && (instanceDBStatsMap != null)) {
        String dataToSend = "";
        for (String keyElmnt : instanceDBStatsMap.keySet()) {
          DBModel dbModel = instanceDBStatsMap.get(keyElmnt);
          String vecName = keyElmnt;
          // The prefix is added unless it is null, empty or "NoPrefix" in any case. For example,
          // prefix RAC and key inst1 give RAC, then strVectorSeparator, then inst1.
          if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NoPrefix"))
            vecName = vectorPrefix + strVectorSeparator + vecName;
          
          if(sampleDataMap.get(vecName) == null)
            sampleDataMap.put(vecName, srcName);
          // Example: in the first cycle, keys a and b get IDs 0 and 1 and are sent as "0:a|…" and
          // "1:b|…". Later cycles send "0|…" and "1|…". A new key c appearing later gets 2.
          if (vecSeqIDMap.get(vecName) == null) {
            vecSeqIDMap.put(vecName, vecSeqIDs++);
            dataToSend = vecSeqIDMap.get(vecName) + ":" + vecName + "|" + dbModel.getData();
            cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToSend);
            sendData(dataToSend);
          }
          else {
            dataToSend = vecSeqIDMap.get(vecName) + "|" + dbModel.getData();
            cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToSend);
            sendData(dataToSend);
          }
        }
      } else if(graphType.equalsIgnoreCase(OracleAWRStatsEx.TimeStats)) {
        String dataToSend = "";
        for (String keyElmnt : instanceTimeModelMap.keySet()) {
          TimeModel timeModel = instanceTimeModelMap.get(keyElmnt);
          String vecName = keyElmnt;
          if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NoPrefix"))
            vecName = vectorPrefix + strVectorSeparator + vecName;
          
          if(sampleDataMap.get(vecName) == null)
            sampleDataMap.put(vecName, srcName);
          if (vecSeqIDMap.get(vecName) == null) {
            vecSeqIDMap.put(vecName, vecSeqIDs++);
            dataToSend = vecSeqIDMap.get(vecName) + ":" + vecName + "|" + timeModel.getData();
            cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToSend);
            sendData(dataToSend);
          }
          else {
            dataToSend = vecSeqIDMap.get(vecName) + "|" + timeModel.getData();
            cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToSend);
            sendData(dataToSend);
          }
        }
      } else if (graphType.equalsIgnoreCase("ForeGroundStats")) {
        String dataToSend = "";
        for (String keyElmnt : instanceForeGroundWaitMap.keySet()) {
          ForeGroundWaitModel foreGroundWaitModel = instanceForeGroundWaitMap.get(keyElmnt);
          String vecName = keyElmnt;
          if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NoPrefix"))
            vecName = vectorPrefix + strVectorSeparator + vecName;
          
          if(sampleDataMap.get(vecName) == null)
            sampleDataMap.put(vecName, srcName);
          if (vecSeqIDMap.get(vecName) == null) {
            vecSeqIDMap.put(vecName, vecSeqIDs++);
            dataToSend = vecSeqIDMap.get(vecName) + ":" + vecName + "|" + foreGroundWaitModel.getData();
            cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToSend);
            sendData(dataToSend);
          }
          else {
            dataToSend = vecSeqIDMap.get(vecName) + "|" + foreGroundWaitModel.getData();
            cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToSend);
            sendData(dataToSend);
          }
        }
      } else if (graphType.equalsIgnoreCase("ConcurrentServedStats")) {
        String dataToSend = "";
        for (String keyElmnt : instanceCurrentBlocksServedMap.keySet()) {
          CurrentBlocksServedModel currentBlocksServedModel = instanceCurrentBlocksServedMap.get(keyElmnt);
          String vecName = keyElmnt;
          if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NoPrefix"))
            vecName = vectorPrefix + strVectorSeparator + vecName;
          
          if(sampleDataMap.get(vecName) == null)
            sampleDataMap.put(vecName, srcName);
          if (vecSeqIDMap.get(vecName) == null) {
            vecSeqIDMap.put(vecName, vecSeqIDs++);
            dataToSend = vecSeqIDMap.get(vecName) + ":" + vecName + "|" + currentBlocksServedModel.getData();
            cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToSend);
            sendData(dataToSend);
          }
          else {
            dataToSend = vecSeqIDMap.get(vecName) + "|" + currentBlocksServedModel.getData();
            cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToSend);
            sendData(dataToSend);
          }
        }
      } else if (graphType.equalsIgnoreCase("SystemStats")) {
        String dataToSend = "";
        for (String keyElmnt : instanceSysStat.keySet()) {
          SystemsStatsModel sysStatModel = instanceSysStat.get(keyElmnt);
          String vecName = keyElmnt;
          if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NoPrefix"))
            vecName = vectorPrefix + strVectorSeparator + vecName;
          
          if(sampleDataMap.get(vecName) == null)
            sampleDataMap.put(vecName, srcName);
          if (vecSeqIDMap.get(vecName) == null) {
            vecSeqIDMap.put(vecName, vecSeqIDs++);
            dataToSend = vecSeqIDMap.get(vecName) + ":" + vecName + "|" + sysStatModel.getData();
            cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToSend);
            sendData(dataToSend);
          }
          else {
            dataToSend = vecSeqIDMap.get(vecName) + "|" + sysStatModel.getData();
            cmonLog.debugLog(className, "printResult", "", "", "Data as: " + dataToSend);
            sendData(dataToSend);
          }
        }
      }

      // getDeleteVectorsFromSample compares every known ID against the names seen in this sample.
      // An empty result means there is nothing to send.
      if(!disableDeleteVector){
        String vector = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, sampleDataMap);
        if(!vector.equals("")){
          cmonLog.debugLogAlways(className, "printResult", "", "", "Sending delete vector messsage for "+vector);
          sendData(vector);
        }
      }

      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END" + "\n");
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printResult", "", "", "Exception - ", e);
      AWRThreadStop();
      closeMonitor();
    }
  }
  @Override
  public void runOnce() {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    try {
      if (isTestOver()) { closeMonitor(); return;}// Status checking & closing process
      createAWRReportThread();
      while(true)
      {
        // The stats thread is stopped before closeMonitor on the normal exit too, so it never
        // outlives the monitor.
        if (isTestOver()) { AWRThreadStop(); closeMonitor(); return;}// Status checking & closing process
        getOracleAWRStatsData();
        printResult();
      }
    }catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", ex);
      AWRThreadStop();
      closeMonitor();
      return;
    }
  }
  /**
   * Not synchronized. The field is read once into a local so the null check and setStopThread act
   * on the same object.
   */
  public void AWRThreadStop()
  {
    cmonLog.debugLog(className, "AWRThreadStop", "", "", "Method called");
    // The stop flag is raised before the reference is dropped. The next
    // createAWRReportThread then builds and starts a fresh thread.
    OracleAWRStatsEx awrStats = oracleAWRStats;
    if (awrStats != null) {
      awrStats.setStopThread(true);
    }
    oracleAWRStats = null;
  }
  /**
   * An existing thread is kept and only gets the current graphType and interval. A new thread is
   * built with the graph type and log path, and its interval is set before start().
   */
  private synchronized void createAWRReportThread() {

    if(oracleAWRStats != null)
    {
      cmonLog.debugLog(className, "createAWRReportThread", "", "", "Object OracleAWRStats not null." + strTestRun + System.currentTimeMillis());
      oracleAWRStats.setGraphType(graphType);
      oracleAWRStats.setInterval(interval);
          
    } else
    {
      cmonLog.debugLog(className, "createAWRReportThread", "", "", "Going to create object OracleAWRStats." + strTestRun + System.currentTimeMillis());
      oracleAWRStats = new OracleAWRStatsEx(cmonLog, cmonUtils, graphType, logFileNameWithPath);
      cmonLog.debugLog(className, "createAWRReportThread", "", "", "Setting interval " + interval);
      oracleAWRStats.setInterval(interval);
      oracleAWRStats.start();
      
    }
  }
  // Wrapper class for FilenameFilter
  class CustomFileFilter implements FilenameFilter {

    String fileNamePattern = "";

    public CustomFileFilter(String fileNamePattern) {
      // Replace all * in pattern with Reg Ex equivalent pattern
      this.fileNamePattern = fileNamePattern.replace("*", "[a-zA-z0-9\\s\\W.]*");
    }

    public boolean accept(File dir, String name) {
      Matcher matcher = Pattern.compile(fileNamePattern, Pattern.CASE_INSENSITIVE).matcher(name);

      return matcher.matches();
    }
  }

  /**
   * Sorts files oldest first by last-modified time, breaking ties by name. For example, two files
   * both modified at time 1000 are ordered "a.html" before "b.html". File.lastModified gives 0 for
   * a missing file, so such a file sorts first.
   */
  class CustomComparator implements Comparator<File> {

    public int compare(File f1, File f2) {
      long f1LstModifiedTime = f1.lastModified();

      long f2LstModifiedTime = f2.lastModified();

      if (f1LstModifiedTime < f2LstModifiedTime) {
        return -1;
      } else if (f1LstModifiedTime > f2LstModifiedTime) {
        return 1;
      } else {
        // Files with equal times but different names are ordered by name, so they are never
        // treated as equal. Only the same name gives 0.
        if (!f1.getName().equals(f2.getName())) {
          return f1.getName().compareTo(f2.getName());
        }
        return 0;
      }
    }
  }

  /**
   * Entry point when run inside the agent. With a Server (inbound), the output stream and
   * arguments come from it. Otherwise (outbound), the arguments come from the executor. The
   * argument string is split into an array, then parsed, then run, or the monitor is closed if
   * parsing fails.
   */
  public void startMonitor() {
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      isFromMain = false;
      String cmdArgs = null;
      // Assign all the required variables to run thread as Outbound/Inbound
      if(server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        cmdArgs = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        cmdArgs = executor.getMonParameters().cmdArgs;
      }

      // The arguments arrive as a single string and are split here before getopt sees them.
      String argv[] = cmonUtils.convertStringTOStringArray(cmdArgs);
      if (parseOption(argv)) {
        runOnce();
      }
      else{
        closeMonitor();
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * Standalone entry: output goes to standard output. When parsing fails nothing more runs, and
   * usage has already closed the monitor for most failures.
   */
  public static void main(String argv[])
  {
    cm_oracle_awr_mon_ex obj = new cm_oracle_awr_mon_ex();
    obj.isFromMain = true;
    obj.outToClient = new DataOutputStream ( System.out );
    if(obj.parseOption(argv))
    {
      obj.runOnce();
    }
  }
}
