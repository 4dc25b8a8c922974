/*
 * Tails a Java garbage-collection log and periodically sends summarized GC statistics through the
 * monitor's output channel. parseOption takes one log source (a direct path, a command, a PID file
 * with a ps argument, or a search pattern), reports an error when none or more than one is given,
 * and splits the resolved path into directory and name. runOnce then loops: getJavaGCLogFileName
 * re-resolves the file, getCurData reads new data through a fresh GCViewerStart, and printResult
 * sends it. prevGCModel and curGCModel carry the read offset and running totals between cycles, so
 * prevGCModel must be set before the first getCurData, and getCurData must run before printResult.
 * When the name came from a path, the newest matching file in that directory is chosen by
 * modification time.
 */
package com.dorrerio.monitoring.java.gc_ex;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;
import com.fenrerix.perf.gcviewer.GCViewerUtils;
import com.fenrerix.perf.gcviewer.model.AbstractGCEvent;
import com.fenrerix.perf.gcviewer.model.GCEvent;
import com.fenrerix.perf.gcviewer.model.GCModel;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonUtils;

/**
 * Entry points are startMonitor, when hosted by a server or executor, and main for standalone use;
 * both call parseOption and then runOnce, whose loop has no break or return of its own.
 */
public class cm_java_gc_ex extends cm_generic_monitor {
  
  /**
   * Command used to look up the GC log file name; when non-empty, getJavaGCLogFileName re-resolves
   * the file through it on every check.
   */
  private String cmdName = "";
  /**
   * Absolute path of the GC log being read; reassigned by parseOption and by each successful
   * getJavaGCLogFileName.
   */
  private String gcLogFileName = "";
  /**
   * Directory and name parts of gcLogFileName, split at the last separator in parseOption.
   */
  private String filePath = "";
  /**
   * May hold '*' wildcards, which CustomFileFilter turns into a regular expression when the
   * directory is scanned.
   */
  private String fileName = "";
  /**
   * PID file used with psCmdArgs to find the log file; when non-empty it selects the PID branch of
   * getJavaGCLogFileName.
   */
  private String pidFileName = "";
  /**
   * Passed with the PID file or search pattern to the log-name lookups; the default is the Sun
   * form, and -A can change it (usage names Xverbosegclog for IBM).
   */
  private String psCmdArgs = "Xloggc"; 
  /**
   * Period in milliseconds between file-name re-resolutions, used to catch rollover; runOnce
   * divides it by interval to get a round count.
   */
  private long checkForFileRolloverInterval = (60 * 1000); // milliseconds
  /**
   * True until the first getCurData call takes the first-time branch, which builds a baseline
   * summary instead of computing deltas.
   */
  private boolean flagFirstTime = true;
  /**
   * Recreated on every getCurData call; printResult uses the most recent one, so it stays null
   * until getCurData has run.
   */
  private GCViewerStart gcViewerStart = null;
  public boolean IBMJ9Flag = false;
  
  /**
   * Holds the offset and totals from the previous cycle and is passed to each new GCViewerStart;
   * curGCModel receives the new data and becomes prevGCModel after each send.
   */
  private GCModel prevGCModel = null;
  private GCModel curGCModel = null;
  private GCViewerUtils gcViewerUtils = null;
  /**
   * Prefix for snapshot file names; while null, getSnapShotFileName returns null.
   */
  private String strSnapShotFileNamePrefix = null;
  /**
   * Target size passed as text to GCViewerStart; default "4", set by -T.
   */
  private String targetSizeForGCLogFile = "4";
  /**
   * Passed to GCViewerStart and overwritten with its jvmType after each read, so a detected type
   * carries into later calls.
   */
  public String JVMType = "";
  /**
   * Counts baseline setups in runOnce. Only the value 0 triggers the baseline read, so it happens
   * once even when the outer loop is re-entered after a failed file check.
   */
  private int isFirstTime = 0;
  /**
   * Failed file-resolution attempts since the last success; used only in log messages and reset to
   * 1 after a successful lookup.
   */
  private int attemptToFetchFile = 1;
  /**
   * Candidate files ordered by CustomComparator, oldest modification time first, so last() is the
   * newest match.
   */
  private TreeSet sortedSetOfFiles = new TreeSet (new CustomComparator() ) {
    @Override 
    public boolean addAll (Collection set){
      // Clearing before adding makes each addAll replace the set, so files deleted since the last
      // scan drop out.
      super.clear();
      return super.addAll(set);
    }
  };
  /**
   * Newest matching file chosen by setLatestFile; null means no scan has picked one yet or the
   * last one vanished.
   */
  private File latestFile;
  /**
   * Directory of the log; checked in parseOption and scanned by setLatestFile.
   */
  private File dirPath;
  private String searchPattern = "";
  /**
   * Process ID found through the search pattern; getJavaGCLogFileName re-resolves the file only
   * when isProcessRunning reports this process gone.
   */
  private String processID = "";
  /**
   * Copied into GCViewerStart before each printResult; default 1, set by -V.
   */
  public int version = 1;
  /**
   * Set by -E and passed to GCViewerStart.printResult so pause data is included.
   */
  private boolean isPrintPauseData = false;
  /**
   * Parameters from the server or executor; null with the no-argument constructor, in which case
   * printResult adds no sample markers.
   */
  private MonParameters monParam = null;
  
  
  
  /**
   * Server-hosted form: keeps the server, whose output stream startMonitor adopts, and configures
   * logging from its parameters.
   */
  public cm_java_gc_ex(Server server) {
    className = "cm_java_gc_ex";
    debugLogfileName = "cm_java_gc_ex_debug";
    errorLogfileName = "cm_java_gc_ex_error";
    this.server = server;
    this.monParam = server.monParameters; 
    configureLogsAndParam(server.monParameters);
  }
  
  /**
   * Executor-hosted form; it sets executor and not server, and startMonitor chooses its branch by
   * whether server is null.
   */
  public cm_java_gc_ex(MonitorExecutor executor) {
    className = "cm_java_gc_ex";
    debugLogfileName = "cm_java_gc_ex_debug";
    errorLogfileName = "cm_java_gc_ex_error";
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }
  
  /**
   * Standalone form used by main; configureLogsAndParam gets no parameters and monParam stays
   * null.
   */
  public cm_java_gc_ex() {
    className = "cm_java_gc_ex";
    debugLogfileName = "cm_java_gc_ex_debug";
    errorLogfileName = "cm_java_gc_ex_error";
    configureLogsAndParam(null);
  }
  
  /**
   * Logs the error and the option summary, then calls closeMonitor; parseOption calls it for each
   * argument-validation failure.
   */
  @Override
  public void usage(String errMsg) {
    logEvent("Critical", "Error: " + errMsg);
    logEvent("Usage", className + " -c/--cmd <Command Name>, -f/--logFile <GC Log Filename>, -T/--logFileTargetSize <Target size of log file>" +
        " -j/--jvmType <jvm type>, -P/--pidFile <pid file name>, -A/--psCmdArg <ps command args(Xverbosegclog(IBM) or Xloggc(SUN))>" +
        " -D/--isDebug <enable debug log>, -i/--interval <Interval in milli-seconds> -E/--isGetGCPause <GC pause data>," +
        " -r/--fileRolloverInt <File rollover interval>, -V/--version <version>");
    closeMonitor();
  }
  
  /**
   * Builds the snapshot name from the prefix plus prevGCModel.totalTime formatted by CmonUtils,
   * ending in .log; prevGCModel must be non-null whenever a prefix is set.
   */
  private String getSnapShotFileName() {
    if (strSnapShotFileNamePrefix != null) {
      return (strSnapShotFileNamePrefix + CmonUtils.convTimeToStr(prevGCModel.totalTime) + ".log");
    } else
      return null;
  }
  
  /**
   * Reads the options, checks that one log source is given, resolves gcLogFileName from it, and
   * verifies the directory and absolute path. Returns false only when an exception escapes;
   * validation failures are reported through usage or closeMonitor instead of through the return
   * value.
   */
  @Override
  public boolean parseOption(String [] args) {
    
    try {

      // Each flag records that its option was seen. It is handed to getAndCheckOptArg before being
      // set, and the four source flags drive the checks after the loop.
      boolean isCmd = false, isLogFile = false, isInterval = false, isPidFile = false, isPsCmdArgs = false, isJvmType = false
              , isTargetSize = false, isSearch = false, isRolloverInte = false, isJavaVersion = false;

      // Long names map onto the same characters as the short options, so both forms reach one case
      // below.
      LongOpt[] longopts = new LongOpt[11];
      longopts[0] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[1] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[2] = new LongOpt("logFileTargetSize", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[3] = new LongOpt("jvmType", LongOpt.REQUIRED_ARGUMENT, null, 'j');
      longopts[4] = new LongOpt("pidFile", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[5] = new LongOpt("psCmdArg", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[6] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[7] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[8] = new LongOpt("isGetGCPause", LongOpt.NO_ARGUMENT, null, 'E');
      longopts[9] = new LongOpt("fileRolloverInt", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[10] = new LongOpt("version", LongOpt.REQUIRED_ARGUMENT, null, 'V');

      // In the short-option string a colon marks an option that takes an argument; E and D are
      // plain switches.
      Getopt getopt = new Getopt(className, args, "i:c:f:j:T:P:A:r:V:ED", longopts);
      // With error printing off, an unknown option comes back as '?', which is logged and skipped
      // instead of failing the parse.
      getopt.setOpterr(false);

      int c;

      while((c = getopt.getopt()) != -1) {
        switch (c) {

          case 'c':
            cmdName = getAndCheckOptArg(isCmd, c, getopt);
            isCmd = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting cmdName = " + cmdName);
            break;

          case 'f':
            gcLogFileName = getAndCheckOptArg(isLogFile, c, getopt);
            isLogFile = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting gcLogFileName = " + gcLogFileName);
            break;

          case 'j':
            JVMType = getAndCheckOptArg(isJvmType, c, getopt);
            isJvmType = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting JVMType = " + JVMType);
            break;

          case 'T':
            targetSizeForGCLogFile = getAndCheckOptArg(isTargetSize, c, getopt);
            isTargetSize = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting targetSizeForGCLogFile = " + targetSizeForGCLogFile);
            break;

          case 'P':
            pidFileName = getAndCheckOptArg(isPidFile, c, getopt);
            isPidFile = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting pidFileName = " + pidFileName);
            break;

          case 'A':
            psCmdArgs = getAndCheckOptArg(isPsCmdArgs, c, getopt);
            isPsCmdArgs = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting psCmdArgs = " + psCmdArgs);
            break;

          case 'i' :
            String str = getAndCheckOptArg(isInterval, c, getopt);
            isInterval = true;
            // ValidateInterval converts the text; the result is the sleep time used by runOnce and
            // the divisor for its rollover round count.
            interval = cmonUtils.ValidateInterval(str);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + interval);
            break;

          case 'E':
            isPrintPauseData = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting isPrintPauseData = true");
            break;

          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting debug on.");
            break;

          case 'r':// Interval for checking whether the gc log file has rolled over
            String interval = getAndCheckOptArg(isRolloverInte, c, getopt);
            try {
              // A non-numeric value keeps the current setting, 60000 unless changed; a value below
              // one interval is raised later in this method.
              checkForFileRolloverInterval = Integer.parseInt(interval);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting checkForFileRolloverInterval = " + checkForFileRolloverInterval);
            } catch (Exception ex) {
              cmonLog.errorLog(className, "parseOption", "", "", "Rollover interval should be numeric value, Configured Value = " +
                       interval +", so setting default checkForFileRolloverInterval = " + checkForFileRolloverInterval);
            }
            isRolloverInte = true;
            break;

          case 'V':
            try{
              String opt = getAndCheckOptArg(isJavaVersion, c, getopt);
              // A version that is not a number is logged and leaves version at its previous value.
              version = Integer.parseInt(opt);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Version = " + version);

            }catch(NumberFormatException ex){
              cmonLog.errorLog(className, "parseOption", "", "", "Configured version is invalid so setting default version = " + version);
            }
            isJavaVersion = true;
            break;

          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)getopt.getOptopt());
            break;
        }
      }

      // At least one of the four source flags must be set.
      if(!isCmd && !isLogFile && !isPidFile && !isSearch) {
        Utils.logErrorMsg(className, outToClient, "ERR_E165", "Mandatory option [-c/--cmd], [-f/--logFile] ,[-s] or [-P/--pidFile] is missing", executor, cmonLog);
        usage("Mandatory option [-c/--cmd], [-f/--logFile] ,[-s] or [-P/--pidFile] is missing");
      }

      // Counts the source flags. For example, -c with -f gives 1 + 1 = 2, which is more than one
      // and is rejected.
      if(((isCmd ? 1 : 0) + (isLogFile ? 1 : 0) + (isPidFile ? 1 : 0) + (isSearch ? 1 : 0)) > 1) {
        Utils.logErrorMsg(className, outToClient, "ERR_E257", "Use either option [-c/--cmd], [-f/--logFile], [-s] or [-P/--pidFile]", executor, cmonLog);
        usage("Use either option [-c/--cmd], [-f/--logFile], [-s] or [-P/--pidFile]");
      }
      
      // The PID-file lookup takes psCmdArgs as its second argument, so -A must accompany -P even
      // though psCmdArgs has a default.
      if (isPidFile && !isPsCmdArgs) {
        Utils.logErrorMsg(className, outToClient, "ERR_E260", "Use [-A/--psCmdArg] When using -P/--pidFile option", executor, cmonLog);
        usage("Use [-A/--psCmdArg] When using -P/--pidFile option");
      }
      
      if(isSearch && !isPsCmdArgs) {
        Utils.logErrorMsg(className, outToClient, "ERR_E261", "Use [-A/--psCmdArg] When using -s option", executor, cmonLog);
        usage("Use [-A/--psCmdArg] When using -s option");
      }

      // One buffer collects decode errors for every decodeArgument call below, so each length
      // check sees everything appended so far.
      StringBuffer errorBuf = new StringBuffer();
      
      if(isLogFile) {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Log file name is found with -f/--logFile option in monitor arguments." +
                " Checking The Log file information. The file path is - " + gcLogFileName);
        //This call decodes and verifies the argument.
        gcLogFileName = cmonUtils.decodeArgument("fileNameWithPath", gcLogFileName, true, errorBuf);
        // A non-empty buffer after decoding is reported as a missing file and closes the monitor.
        if(errorBuf.length() > 0){
          Utils.logErrorMsg(className, outToClient, "ERR_E158", "File doesn't exist on given path", executor, cmonLog);
          logEvent("Major", "Get the error = " + errorBuf.toString());
          closeMonitor();
        }
        cmonLog.debugLogAlways(className, "parseOption", "", "", "After decoding file path = " + gcLogFileName);
      } else if(isCmd) { //Making valid cmd for java gc log file name find
        cmonLog.debugLogAlways(className, "parseOption", "", "", "The argument is passed with command option. command = " + cmdName);
        
        // A decode error for the command is only logged; the lookup below still runs with the
        // decoded value.
        cmdName = cmonUtils.decodeArgument("cmdName", cmdName, true, errorBuf);
        cmonLog.debugLogAlways(className, "parseOption", "", "", "After decoding command = " + cmdName);
        if(errorBuf.length() > 0){
          logEvent("Error in doecode command name", "Get the error = " + errorBuf.toString());
        }
        
        // The decoded command goes to getFileNameByCommand; null means no file name could be
        // derived, and the monitor is closed.
        gcLogFileName = cmonUtils.getFileNameByCommand(cmdName);
        if(gcLogFileName == null) {
          Utils.logErrorMsg(className, outToClient, "ERR_E212", "File not found by executing command", executor, cmonLog);
          closeMonitor();
        }
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Log file name is Fecthed from entered command in monitor arguments." +
                "The file with absolute path is '"+ gcLogFileName + "' found ." +
                "Checking The Log file information .");
      }
      
      if(isPidFile) {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Given pid file name = " + pidFileName);
        pidFileName = cmonUtils.decodeArgument("pidFileName", pidFileName, true, errorBuf);
        cmonLog.debugLogAlways(className, "parseOption", "", "", "After decoding pidFileName = " + pidFileName);
        
        if(errorBuf.length() > 0){
          Utils.logErrorMsg(className, outToClient, "ERR_E349", "Error in decoding PID file name", executor, cmonLog);
          logEvent("Major", "Get the error - " + errorBuf.toString());
          closeMonitor();
        }
        
        // Resolves the log path from the PID file and psCmdArgs; null closes the monitor.
        gcLogFileName = cmonUtils.getGCFileNameByPIDFileName(pidFileName, psCmdArgs);
        if(gcLogFileName == null) {
          Utils.logErrorMsg(className, outToClient, "ERR_E350", "Not able to get log file by PID file name.", executor, cmonLog);
          closeMonitor();
        }
        
        cmonLog.debugLogAlways(className, "parseOption", "", "", "gcLogFileName found from prcessId and commandArgs option." +
                "gcLogFileName= " + gcLogFileName);
      }
      
      if(isSearch) {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Given searchPattern is = " + searchPattern);
        searchPattern = cmonUtils.decodeArgument("searchPattern", searchPattern, true, errorBuf);
        cmonLog.debugLogAlways(className, "parseOption", "", "", "After decoding searchPattern = " + pidFileName);
        
        if(errorBuf.length() > 0){
          Utils.logErrorMsg(className, outToClient, "ERR_E349", "Error in decoding PID file name", executor, cmonLog);
          logEvent("Major", "Get the error - " + errorBuf.toString());
          closeMonitor();
        }
        
        // The same lookup is called twice: with psCmdArgs for the log path, and with show_pid for
        // the process ID that getJavaGCLogFileName checks later.
        gcLogFileName = cmonUtils.getGCLogFileBySearchPattern(searchPattern, psCmdArgs);
        processID = cmonUtils.getGCLogFileBySearchPattern(searchPattern, "show_pid");
        
        cmonLog.debugLogAlways(className, "parseOption", "", "", "gcLogFileName found from prcessId and commandArgs option." +
                "gcLogFileName= " + gcLogFileName);
      }
      
      // Keeps rollover checks at least one interval apart. With interval 120000 and the default
      // 60000, the period becomes 120000 * 5 = 600000.
      if (checkForFileRolloverInterval < interval) {
        checkForFileRolloverInterval = interval * 5L;
      }
      
      if((isCmd || isLogFile || isPidFile || isSearch)) {
        
        if(gcLogFileName != null && !gcLogFileName.equals("")) {
          File gcFile = new File(gcLogFileName);
          // Splits at the last separator; "/var/log/gc.log" gives fileName "gc.log" and filePath
          // "/var/log". Without a separator, both keep their earlier values.
          int fileSeparatorIndex = gcLogFileName.lastIndexOf(File.separator);
          if (fileSeparatorIndex != -1) {
            fileName = gcLogFileName.substring(fileSeparatorIndex + 1, gcLogFileName.length());
            filePath = gcLogFileName.substring(0, fileSeparatorIndex);
            cmonLog.debugLog(className, "parseOption", "", "", "Information Found For LogFile: Log file name = " + fileName + " filePath =" + filePath);
          }

          // The parent must exist and be a directory, because setLatestFile later lists it to find
          // rolled-over files.
          dirPath = new File(filePath);
          if (!dirPath.exists()) {
            Utils.logErrorMsg(className, outToClient, "ERR_E158", "Given file path is not exist", executor, cmonLog);
            cmonLog.errorLog(className, "parseOption", "", "", "Given file path is not exist. Path - " + filePath);
            closeMonitor();
          }

          if (!dirPath.isDirectory()) {
            Utils.logErrorMsg(className, outToClient, "ERR_E210", "Given path is not a directory", executor, cmonLog);
            cmonLog.errorLog(className, "parseOption", "", "", "Given path is not a directory. Path - " + filePath);
            closeMonitor();
          }

          if(!gcFile.isAbsolute()) {
            Utils.logErrorMsg(className, outToClient, "ERR_E159", "gcLogFileName path is not absolute", executor, cmonLog);
            cmonLog.errorLog(className, "parseOption", "", "", "gcLogFileName path is not absolute.");
            closeMonitor();
          }
        } else {
          // Reached when the chosen source produced no name or an empty one.
          Utils.logErrorMsg(className, outToClient, "ERR_E348", "Error in getting gcLogFileName", executor, cmonLog);
          logEvent("Critical","Error in getting gcLogFileName");
          closeMonitor();
        }
      }
    }catch(Exception ex) {
      // Any exception during parsing or lookup is reported and becomes a false return, which makes
      // startMonitor close the monitor and main skip runOnce.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
      return false;
    }
    return true;
  }
  
  /**
   * Formats curGCModel with the latest gcViewerStart, so getCurData must have run first. When more
   * than one sample is configured, the data line is framed by SAMPLE_BEGIN and SAMPLE_END lines; a
   * send failure closes the monitor.
   */
  public void printResult(GCModel curGCModel) {
    // This code will be sent to NS and NDE as soon as the gc log data is 
    // read from the gc log file
    gcViewerStart.version = this.version;
    // version is copied on each call because gcViewerStart is a new object after every getCurData.
    String res = gcViewerStart.printResult(curGCModel, interval, isPrintPauseData);
    cmonLog.debugLog(className, "printResult", "", "", "Sending data to NS/NDE =" + res);

    try {
        if(monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_BEGIN\n");
        sendData(res + "\n");
        if(monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
    } catch(Exception ex) {
       Utils.logErrorMsg(className, outToClient, "ERR_E284", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printResult", "", "", "Unable to send data to NS/NDE." , ex);
      closeMonitor();
    }
  }
  
 /**
  * Re-resolves the log file through the configured source, tried in order: command, PID file,
  * search pattern, then the directory scan used for -f. Returns false when no file is found or the
  * found path does not exist; runOnce then counts an attempt and retries after an interval.
  */
 private boolean getJavaGCLogFileName() {
   cmonLog.debugLog(className, "getJavaGCLogFileName", "", "", "Method called.");
   // A failed command lookup only logs and returns false, while the PID-file and search-pattern
   // branches also close the monitor.
   if(!cmdName.equals("")) {
     gcLogFileName = cmonUtils.getFileNameByCommand(cmdName);
     if(gcLogFileName == null) {
       logEvent("Critical", "Error in getting file name by command. Attempt = " + attemptToFetchFile);
       return false;
     }
   } else if(!pidFileName.equals("")) {
     gcLogFileName = cmonUtils.getGCFileNameByPIDFileName(pidFileName, psCmdArgs);
     if(gcLogFileName == null) {
       Utils.logErrorMsg(className, outToClient, "ERR_E348", "Error in getting gcLogFileName", executor, cmonLog);
       logEvent("Critical", "Error in getting file name by pidFileName. Attempt = " + attemptToFetchFile);
       closeMonitor();
       return false;
     }
     cmonLog.debugLog(className, "getJavaGCLogFileName", "", "", "Method called.gcLogFileName = " + gcLogFileName);
   } else if(!searchPattern.equals("")) {
     //Here checking whether gcFileName is required to fetch OR not
     // Here it assumed that pattern always given in cmd which matches single process 
     if(!cmonUtils.isProcessRunning(processID)) {
       // The file is looked up again only when the recorded process is no longer running, and the
       // new process ID is stored for the next check.
       gcLogFileName = cmonUtils.getGCLogFileBySearchPattern(searchPattern, psCmdArgs);
       if(gcLogFileName == null) {
         Utils.logErrorMsg(className, outToClient, "ERR_E348", "Error in getting gcLogFileName", executor, cmonLog);
         logEvent("Critical", "Error in getting file name by searchPattern. Attempt = " + attemptToFetchFile);
         closeMonitor();
         return false;
       }
       processID = cmonUtils.getGCLogFileBySearchPattern(searchPattern, "show_pid");
     }
   } else {
     cmonLog.debugLog(className, "getJavaGCLogFileName", "", "", "fetch the file name = " + fileName);
     //If the latest file name exists but having a different file name and get the latest file instead of existing name.
     // But if  latest file is null or not exists then fetch the latest file.
     if (latestFile != null && latestFile.exists()) {
       // A name that differs from fileName means fileName is a pattern or the file has rotated, so
       // the directory is scanned again for a newer match; an exact name match keeps the current
       // file.
       if (!latestFile.getName().equals(this.fileName)) {
         cmonLog.debugLog(className, "getJavaGCLogFileName", "", "", "Reqular expression is given, comparing the current File " + latestFile.getAbsolutePath());
         if (!setLatestFile(dirPath)) {
           logEvent("Critical", "File doesn't match in found filepath. Attempt = " + attemptToFetchFile);
           return false;
         }
       }
     } else {
       // A vanished or unset file is cleared first, so setLatestFile takes its first-pick path and
       // chooses the newest match.
       latestFile = null;
       if(!setLatestFile(dirPath)) {
         logEvent("Critical", "File doesn't exist in found filepath. Attempt = " + attemptToFetchFile);
         return false;
       }
     }
     // In this branch the read path always follows latestFile.
     gcLogFileName = latestFile.getAbsolutePath();
  }
   // Every branch that gets here is checked once more; a name that resolved but whose file is gone
   // counts as a failure.
   if(gcLogFileName != null && !new File(gcLogFileName).exists()) {
     logEvent("Critical", "gcLogFileName doesn't exist in found filepath. Attempt = " + attemptToFetchFile);
     return false;
   }
   return true;
 }
      
  /**
   * Reads the data added to the log since prevGCModel's offset into curGCModel. The first call
   * summarizes the existing file into a fresh model and skips the delta steps; later calls compute
   * young and tenured details, cumulative values and total time against prevGCModel. prevGCModel
   * must be non-null before any call.
   */
  private void getCurData()
  {
    cmonLog.debugLog(className, "getCurData", "", "", "JVM Type is passed to GCViewerStart = " + JVMType);
    // A new reader is built on each call from prevGCModel, so its offset decides where reading
    // resumes.
    gcViewerStart = new GCViewerStart(prevGCModel, JVMType, targetSizeForGCLogFile, 
            gcLogFileName, gcViewerUtils, cmonLog, cmonConfig);

    // The snapshot name is null unless a prefix is set.
    gcViewerStart.setAllData(getSnapShotFileName());
    curGCModel = gcViewerStart.model;
    // The detected JVM type is kept and passed to the next reader.
    JVMType = gcViewerStart.jvmType;
    cmonLog.debugLog(className, "getCurData", "", "", "after first time The JVM Type is set to " + JVMType);
    // If no new data is read, then the model will be null
    if (curGCModel == null) { 
      cmonLog.debugLog(className, "getCurData", "", "", "No new data found.");
      // When nothing new was read and prevGCModel's offset is still 0, the offset moves to the
      // reader's current offset so reading resumes from there. At any other offset the old value
      // is kept and the same region is tried again.
      long curOffSet = gcViewerStart.currOffSet;
      
      if(prevGCModel.offSet == 0) {
        cmonLog.debugLog(className, "getCurData", "", "", "Not able to detect JVM type first time. So setting offset to the end of file. Offset = " + curOffSet);
        prevGCModel.offSet = curOffSet;
      } else {
        cmonLog.debugLog(className, "getCurData", "", "", "Not able to detect JVM type NOT first time. Offset = " + prevGCModel.offSet);
      }
      
      // An empty model carries the offset, completion offset and CMS cycle state forward, so the
      // rest of this method and the next cycle get a non-null model.
      gcViewerStart.model = new GCModel(gcLogFileName, prevGCModel.offSet);
      gcViewerStart.model.prevCompleleOffset = prevGCModel.prevCompleleOffset;
      gcViewerStart.model.setStartTimeCMSCycle(prevGCModel.getStartTimeCMSCycle());
      gcViewerStart.model.setStartCMSCycleFlag(prevGCModel.getStartCMSCycleFlag());
      curGCModel = gcViewerStart.model;
    }
    
    if(flagFirstTime) {
      cmonLog.debugLog(className, "getCurData", "", "", "Process data first time...");
      // Throughput starts at 100 for the baseline.
      double throughput_PCT = 100;
      double ygcAllocatedMem = curGCModel.getAllocateMemYoung();
      double ygcUsedMem = curGCModel.getUsedMemYoung();
      double ygcUsedMemPCT = curGCModel.getYoungGCUsedMemPct();
      
      // Eden 
      double edanAllocatedMem = curGCModel.getEdanAllocatedMemory();
      double edanUsedMemPct = curGCModel.getEdanUsedMemoryPCT();
      
      
      
     //Survivor Space 
      double sur1AllocatedMemory = curGCModel.getSur1AllocatedMemory();
      double sur1UsedMemoryPct = curGCModel.getSur1UsedMemoryPCT();
      
      double sur2AllocatedMemory = curGCModel.getSur2AllocatedMemory();
      double sur2UsedMemoryPct = curGCModel.getSur2UsedMemoryPCT();
      
      boolean SurvivorSpaceOnOrOff1 =  curGCModel.getSurvivor1AddressFlag();
      boolean SurvivorSpaceOnOrOff2 =  curGCModel.getSurvivor2AddressFlag();
      
      String SurvivorSpaceAddress1 =  curGCModel.getSurvivor1Address();
      String SurvivorSpaceAddress2 =  curGCModel.getSurvivor2Address();
      
      
      double tenuredGCAllocatedMem = curGCModel.getAllocateMemTenured();
      double tenuredGCUsedMem = curGCModel.getUsedMemTenured();
      double tenuredGCUsedMemPost = curGCModel.getPostUsedMemTenured();
      double tenuredGCUsedMemPCT = curGCModel.getTenuredGCUsedMemPct();
      double permGCAllocatedMem = curGCModel.getAllocateMemPerm();
      double permGCUsedMem = curGCModel.getUsedMemPerm();
      double permGCUsedMemPCT = curGCModel.getPermGCUsedMemPct();
      
      // Suspension Time
      double  SUSTime = curGCModel.getSuspensionTime();
      
      double JVMHeapAllocatedMem=curGCModel.getFootPrintGC();
      double JVMHeapUsedMem = curGCModel.getUsedMemGC();
      double JVMHeapUsedMemPCT = curGCModel.getJvmHeapUsedMemPct();
      
      // Walks every event in the baseline. Heap values end up from the last event, and each
      // generation's total and pre-collection usage come from the last detail of that generation.
      // For example, with two events whose tenured details show totals 512 and 1024, the tenured
      // allocation becomes 1024.
      Iterator iter = curGCModel.getGCEvents();
      
      while (iter.hasNext())
      {
        GCEvent curEvent = (GCEvent) iter.next();
        JVMHeapUsedMem = curEvent.getPostUsed();
        JVMHeapAllocatedMem = curEvent.getTotal();


        // Check for young/tenured/perm generation from current event in iterator
        Iterator iter2 = curEvent.details();
        // Only nested GCEvent details are examined; other detail objects are skipped.
        while (iter2.hasNext())
        {
          Object o = iter2.next();
          if (o instanceof GCEvent)
          {
            GCEvent curEvent2 = (GCEvent) o;
            if ( curEvent2.getType().getGeneration() == AbstractGCEvent.Generation.TENURED)
            {
             
              tenuredGCAllocatedMem = curEvent2.getTotal();
              tenuredGCUsedMem = curEvent2.getPreUsed();
            }
            if ( curEvent2.getType().getGeneration() == AbstractGCEvent.Generation.YOUNG)
            {
              ygcAllocatedMem = curEvent2.getTotal();
              ygcUsedMem = curEvent2.getPreUsed();
            }
            if ( curEvent2.getType().getGeneration() == AbstractGCEvent.Generation.PERM)
            {
              permGCAllocatedMem = curEvent2.getTotal();
              permGCUsedMem = curEvent2.getPreUsed();
            }
          }
        }
      } // iter (GCEvent)

      cmonLog.debugLog(className, "getCurData", "", "", 
    		  		   "\nThroughput = " 
    		  		   + throughput_PCT
    		  		   + "\nYoung Generation allocated memory = " +  ygcAllocatedMem
    		  		   + "\nYoung generation used memory = " + ygcUsedMem
    		  		   + "\nYoung Genrration used memory PCT = " + ygcUsedMemPCT
    		  		   + "\nEden space allocated memory = " + edanAllocatedMem
    		  		   + "\nSurvivorc Space1 Allocated Mem = " + sur1AllocatedMemory
    		  		   + "\nSurvivorSpace2 Allocated Mem = " + sur2AllocatedMemory
    		  		   + "\nTenured Generation Allocated Mem = " + tenuredGCAllocatedMem
    		  		   + ",\n Tenured GC Used Mem = " + tenuredGCUsedMem
    		  		   + "\nTenured Generation used Memory PCT = " + tenuredGCUsedMemPCT 
    		  		   + "\nPerm GC Allocated Mem = " +  permGCAllocatedMem
    		  		   + "\nPerm GC UsedAllocatedMem  = " + permGCUsedMem
    		  		   + "\nJVM Heap Allocated Mem = " + JVMHeapAllocatedMem 
    		  		   + "\nJVM Heap UsedMem = " +  JVMHeapUsedMem 
    		  		   + "\nJVM Heap used memory PCT = " + JVMHeapUsedMemPCT);

      // This is required for getCurData to be called for next data set
      gcViewerStart.model = new GCModel(gcLogFileName, curGCModel.offSet);
      gcViewerStart.model.prevCompleleOffset = curGCModel.prevCompleleOffset;
      curGCModel = gcViewerStart.model;
      // The fresh model sits at the end offset and receives the baseline figures, so the next call
      // treats them as the previous values while reading only new log lines.
      curGCModel.setThroughput(throughput_PCT);
      curGCModel.setAllocateMemYoung(ygcAllocatedMem);
      curGCModel.setUsedMemYoung(ygcUsedMem);
      curGCModel.setYoungGCUsedMemPct(ygcUsedMemPCT);

     
      curGCModel.setAllocateMemTenured(tenuredGCAllocatedMem);
      curGCModel.setUsedMemTenured(tenuredGCUsedMem);
      curGCModel.setPostUsedMemTenured(tenuredGCUsedMemPost);
      curGCModel.setTenuredGCUsedMemPct(tenuredGCUsedMemPCT);

      curGCModel.setAllocateMemPerm(permGCAllocatedMem);
      curGCModel.setUsedMemPerm(permGCUsedMem);
      curGCModel.setPermGCUsedMemPct(permGCUsedMemPCT);
      curGCModel.setFootPrintGC(JVMHeapAllocatedMem);
      curGCModel.setUsedMemGC(JVMHeapUsedMem);
      curGCModel.setJvmHeapUsedMemPct(JVMHeapUsedMemPCT);
      
 
      curGCModel.setEdanAllocatedMemory(edanAllocatedMem);
      curGCModel.setEdanUsedMemoryPCT(edanUsedMemPct);
      
      
      curGCModel.setSur1AllocatedMemory(sur1AllocatedMemory);
      curGCModel.setSur1UsedMemoryPCT(sur1UsedMemoryPct);
      curGCModel.setSur2AllocatedMemory(sur2AllocatedMemory);
      curGCModel.setSur2UsedMemoryPCT(sur2UsedMemoryPct);
      curGCModel.setSurvivor1AddressFlag(SurvivorSpaceOnOrOff1);
      curGCModel.setSurvivor2AddressFlag(SurvivorSpaceOnOrOff2);
      curGCModel.setSurvivor1Address(SurvivorSpaceAddress1);
      curGCModel.setSurvivor2Address(SurvivorSpaceAddress2);
      
      curGCModel.setSuspensionTime(SUSTime);
      
      // Returns before the delta steps; from the next call on, getCurData runs them against this
      // baseline.
      flagFirstTime = false;
      return;
    } 
    cmonLog.debugLog(className, "getCurData", "", "", "calculating Young and Tenured Deatil.");
    // Per-generation details are computed first, then cumulative data, then total time is set from
    // prevGCModel's total and the interval.
    gcViewerStart.calculateYoungAndTenuredDetail(curGCModel, prevGCModel);
    cmonLog.debugLog(className, "getCurData", "", "", "setting For the cumuletive data");
    gcViewerStart.setCumGCData(prevGCModel, curGCModel);
    cmonLog.debugLog(className, "getCurData", "", "", "setting the Total time ");
    curGCModel.setTotalTime(prevGCModel.totalTime, interval);
  }

  /**
   * Waits for a resolvable log file and reads a baseline once. It then reads, sends and sleeps
   * each interval, re-resolving the file name every rolloverRetryCount rounds. A failed
   * re-resolution drops back to the outer loop, which retries each interval; any exception,
   * including an interrupted sleep, reaches the handler at the end.
   */
  @Override
  public void runOnce() {
    this.cmonLog.debugLog(this.className, "runOnce", "", "", "Method called.");
    this.gcViewerUtils = new GCViewerUtils();
    // Number of inner rounds between file checks. With the default 60000 and an interval of 10000,
    // the file is checked every sixth round; parseOption has already made the period at least one
    // interval, so the count is at least 1 for a positive interval.
    long rolloverRetryCount = this.checkForFileRolloverInterval / this.interval;
    
    try {

      while(true) {

        // Checked before each outer file lookup, and again in every inner round.
        if (isTestOver()) {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();
        }

        if (getJavaGCLogFileName()) {

          //IsFirstTime will never be increased if first calculation corrupt the data.
          //So maintaining this counter IsFirstTime to avoid first time configuration.
          if (isFirstTime == 0) {
            /**
             * GCViewer reads the entire GC log file, we are interested only in the incremental data
             * Hence prevGCModel always points to object read in the previous iteration
             * curGCModel gets data for the incremental information.
             */
            prevGCModel = new GCModel(gcLogFileName, 0);
            // The baseline starts at offset 0, so getCurData summarizes everything already in the
            // file.
            prevGCModel.prevCompleleOffset = 0;

            getCurData(); // Set prev.
            //Here the prevGCModel has the updated data, so curGCModel assigns total information.
            //Main idea to do is here instead of set '0' value if file has data then show the data
            // which is already present.
            if (curGCModel != null) {
              // The baseline becomes prevGCModel, so the first data sent covers only lines read
              // after it.
              this.prevGCModel = this.curGCModel;
              cmonLog.debugLog(className, "runOnce", "", "", "Method called.The current model is not null."
                      + " so here the current model is assigned to previous model");
            }

            // Later passes through the outer loop skip the baseline and keep the existing models.
            isFirstTime++;
          }

          // Always sleep.
          Thread.sleep(interval);
          // A successful lookup resets the attempt counter shown in failure messages.
          attemptToFetchFile = 1;
          // Endless loop whose counter only feeds the rollover check.
          for (long i = 1; ; i++) {

          if(isTestOver()) {
            Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
            closeMonitor();
          }

          /**
           *  If file have been rolledOver then i reset to 1
           * Making i iterate to rollover Retry Count, means checking
           * per interval if rolledOver not then read current gc log file,
           * if rolledOver then break the loop and fetch current gcLogFileName
           * And find data from it.
           * */
          if (i % rolloverRetryCount == 0 && !getJavaGCLogFileName()) {
            // The && short-circuits, so the lookup runs only on multiples of rolloverRetryCount; a
            // failure breaks to the outer loop to wait for the file.
            attemptToFetchFile++;
            break;
          }

          /**For corrupt file the system will be generate a new file with existing name and gives
            no information.so we have to change the GcLogFileName and offset value.*/
          if (prevGCModel.fileName.equals(gcLogFileName) == false) {
            // A new file name means rollover or a recreated file: prevGCModel is pointed at it
            // with offset 0, so reading starts from its beginning.
            this.cmonLog.debugLog(this.className, "runOnce", "", "", "Java GC log file is changed by system, set the log file name to & offset value to previous GCStats object.");
            prevGCModel.fileName = gcLogFileName;
            prevGCModel.offSet = 0;
          }

            // Reads, sends, then promotes the current model so the next round reads from its
            // offset.
            this.getCurData();// Set cur
            this.printResult(curGCModel);
            prevGCModel = curGCModel;
            this.cmonLog.debugLog(this.className, "runOnce", "", "", "Thread sleeping for = " + this.interval);
            Thread.sleep(this.interval);
          }

        } else {
          attemptToFetchFile++;
          Thread.sleep(interval);
        }
      }
    } catch(Exception e) {
      // Any exception ends the loop here, and the monitor is closed.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      logEvent("Critical", "runOnce: caught exception = " + e);
      closeMonitor();
    }
  }
    
  /**
   * Takes the argument string from the server when one is set, adopting its output stream as well,
   * and otherwise from the executor. It parses the arguments and runs the loop, or closes the
   * monitor when parsing returns false.
   */
  @Override
  public void startMonitor() {
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      String args = null;
      isFromMain = false;
      if (server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        outToClient  = server.outTOClient;
        args = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }
      if (parseOption(cmonUtils.convertStringTOStringArray(args)))
        runOnce();
      else
        closeMonitor();
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
  }

  /**
   * Setting the file path for a rolled over file if gc log file name is not given in command.
   * @param checkFilePath
   */
  public boolean setLatestFile (File checkFilePath) {
    // Rescans checkFilePath for names matching fileName and keeps the newest as latestFile.
    // Returns true when some file matched and false when none did, leaving latestFile null; an
    // exception is reported, closes the monitor and also yields false.
    try {
      cmonLog.debugLog(className, "setLatestFile", "", "", "Method called. checkFilePath = " + checkFilePath.getAbsolutePath() + " and file name = "+fileName);
      // listFiles applies the pattern filter, and the overridden addAll replaces the previous
      // scan's contents.
      sortedSetOfFiles.addAll(Arrays.asList(checkFilePath.listFiles (new CustomFileFilter(fileName))));
      cmonLog.debugLog(className, "setLatestFile", "", "", "Fetched file list = "+sortedSetOfFiles);
      if (sortedSetOfFiles.size() <= 0) {
        cmonLog.errorLog(className, "setLatestFile", "", "", "No file found with given specific expression(" + fileName + ") in the path - " + filePath);
        latestFile = null;
        return false;
      }
      if (latestFile == null) {
        cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = " + latestFile + " so going to update lastFile");
        latestFile = (File) sortedSetOfFiles.last();
        cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = " + latestFile + " open for read mode");
        return true;
      } else {
        // Whether the newest file is unchanged or new, the result is true; latestFile simply
        // follows last().
        if (sortedSetOfFiles.last().equals(latestFile)) {
          return true;
        } else {
          latestFile = (File) sortedSetOfFiles.last();
          cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = " + latestFile + " open for read mode");
          return true;
        }
      }
    }catch(Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "setLatestFile", "", "", "Exception - In setLatestFile", ex);
      closeMonitor();
    }
    return false;
  }
  
 // Compartor class for sort the set on last modified time.
  class CustomComparator implements Comparator<File> {
    /**
     * Orders files by modification time, oldest first. Equal times fall back to name order, and 0
     * is returned only when the names also match, so files sharing a timestamp in one directory
     * are all kept by the TreeSet; for example, a.log and b.log both modified at 100 sort as
     * a.log, then b.log.
     */
    @Override
    public int compare(File a, File b) {
      long aLong = a.lastModified();
      long bLong = b.lastModified();
      //if a < b then return -1
      if (aLong < bLong) {
        return -1;
      } else {
        //if a > b then return 1
        if (aLong > bLong) return 1;
        //If (a = b) then first check both file has same name or not, if not then order
        // them by name else return 0.
        if (!a.getName().equals(b.getName()))
          return a.getName().compareTo(b.getName());
        else return 0;
      }
    }
  }
  
  // FilenameFilter class cause the provided filename to be treated as a regular expression
  class CustomFileFilter implements FilenameFilter {
    /**
     * Regular expression built from the configured file name.
     */
    String realFileName = "";
    
    public CustomFileFilter (String name) {
      realFileName = name;
      // Each '*' becomes a repeated character class, so "gc*.log" matches names such as
      // "gc_2.log". Other characters keep their regex meaning; '.' matches any character.
      realFileName = realFileName.replace("*", "[a-zA-z0-9\\s\\W.]*");
    }
    
    @Override
    public boolean accept (File dir, String fileName) {
      // The whole name must match, ignoring case; the pattern is compiled again on each call.
      Matcher matcher = Pattern.compile (realFileName, Pattern.CASE_INSENSITIVE).matcher(fileName);
      return matcher.matches();
    }
  }
  
  /**
   * Standalone entry: writes results to standard output and runs the loop only when parsing
   * succeeds.
   */
  public static void main(String args[]) {
      cm_java_gc_ex obj = new cm_java_gc_ex();
      obj.outToClient = new DataOutputStream(System.out);
      obj.isFromMain = true;
      if (obj.parseOption(args))
          obj.runOnce();
  }

}
