/*
 * Follows a JVM garbage-collection log and reports GC statistics to a connected client once per
 * interval. parseOption turns the options into a log file path (given directly, found by a
 * command, or read from a process's arguments through a PID file), splits it into directory and
 * name, and checks the directory. runOnce then loops: it resolves the current log file, parses a
 * baseline GCModel once, and on each interval has GCViewerStart parse onward from the previous
 * model's offset, derive deltas and hand a line to printResult. prevGCModel and curGCModel carry
 * state from one cycle to the next, and the file name is resolved again every few cycles to follow
 * rollover. startMonitor is the agent entry point and main the standalone one.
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
import java.util.regex.Pattern;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class cm_java_gc_ex extends cm_generic_monitor {
  private String cmdName = "";
  private String gcLogFileName = "";
  private String filePath = "";
  private String fileName = "";
  private String pidFileName = "";
  /**
   * Argument name looked up in the process command line when the log path is found through a PID
   * file or search pattern; -A replaces this default.
   */
  private String psCmdArgs = "Xloggc";  
  /**
   * Milliseconds between re-resolving the log file name. parseOption raises it to 5 × interval
   * when it is below interval, and runOnce divides it by interval to get a count of samples.
   */
  private long checkForFileRolloverInterval = 60000;
  /**
   * True until the first getCurData call, which only records a baseline snapshot and computes no
   * deltas.
   */
  private boolean flagFirstTime = true; 
  private GCViewerStart gcViewerStart = null;
  public boolean IBMJ9Flag = false;  
  private GCModel prevGCModel = null;
  private GCModel curGCModel = null;
  private GCViewerUtils gcViewerUtils = null;
  /**
   * While this is null, getSnapShotFileName returns null and GCViewerStart.setAllData gets no
   * snapshot name.
   */
  private String strSnapShotFileNamePrefix = null;
  /**
   * Passed as text, unchanged, to every GCViewerStart; -T replaces the default.
   */
  private String targetSizeForGCLogFile = "4";
  /**
   * May start empty. After each parse it takes the type GCViewerStart reports, so a detected JVM
   * type carries into later cycles.
   */
  public String JVMType = "";
  /**
   * Zero until runOnce has built the baseline model. Incrementing it makes later passes of the
   * outer loop skip the baseline step.
   */
  private int isFirstTime = 0;
  /**
   * Used only in log messages. It grows on each failed lookup and is reset to 1 after a successful
   * baseline.
   */
  private int attemptToFetchFile = 1;
  /**
   * Raw set ordered by CustomComparator, so last() is the newest file. addAll is overridden below
   * so the set holds only the most recent listing.
   */
  private TreeSet sortedSetOfFiles;
  /**
   * Newest file matching fileName in dirPath. It is null until setLatestFile finds one, and is
   * used only when the log is given by file name.
   */
  private File latestFile;
  private File dirPath;
  private String searchPattern = "";
  /**
   * PID of the process found by the search pattern. A later lookup is repeated only once this
   * process is no longer running.
   */
  private String processID = "";
  /**
   * Copied into GCViewerStart before each print; -V replaces it.
   */
  public int version = 1;						             //Default version 
  /**
   * Set by -E and forwarded to GCViewerStart.printResult.
   */
  private boolean isPrintPauseData = false;
  /**
   * Stays null for the no-argument constructor, so printResult checks it before reading the sample
   * count.
   */
  private MonParameters monParam = null;

  /**
   * Inbound constructor: keeps the server so startMonitor can read cmdArgs and the output stream
   * from it.
   */
  public cm_java_gc_ex(Server server) {
    className       = "cm_java_gc_ex";
    debugLogfileName= "cm_java_gc_ex_debug";
    errorLogfileName= "cm_java_gc_ex_error";
    // Clearing before adding means each setLatestFile call sees only the files in the current
    // listing, not files found on an earlier call and deleted since.
    sortedSetOfFiles = new TreeSet(new CustomComparator()) {
      @Override
      public boolean addAll(Collection arg0) {
        super.clear();
        return super.addAll(arg0);
      }
    };
    this.server=server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }
  
  /**
   * Outbound constructor: keeps the executor, and startMonitor reads cmdArgs from its parameters.
   */
  public cm_java_gc_ex(MonitorExecutor executor) {
    className       = "cm_java_gc_ex";
    debugLogfileName= "cm_java_gc_ex_debug";
    errorLogfileName= "cm_java_gc_ex_error";
    sortedSetOfFiles = new TreeSet(new CustomComparator()) {
      @Override
      public boolean addAll(Collection arg0) {
        super.clear();
        return super.addAll(arg0);
      }
    };
  
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Used by main. Neither server nor executor is set, so monParam stays null and printResult sends
   * no sample markers.
   */
  public cm_java_gc_ex() {
    className       = "cm_java_gc_ex";
    debugLogfileName= "cm_java_gc_ex_debug";
    errorLogfileName= "cm_java_gc_ex_error";
    sortedSetOfFiles = new TreeSet(new CustomComparator()) {
      @Override
      public boolean addAll(Collection arg0) {
            super.clear();
            return super.addAll(arg0);
      }
    };
          
    configureLogsAndParam(null);
  }

  @Override
  public void usage(String errCap) {
    logEvent("Critical", "Error: " + errCap);
    logEvent("Usage", className + " -c/--cmd <Command Name>, " + 
             "-f/--logFile <GC Log Filename>, " + 
             "-T/--logFileTargetSize <Target size of log file> " +
             "-j/--jvmType <jvm type>, " + 
             "-P/--pidFile <pid file name>, "+
             "-A/--psCmdArg <ps command args(Xverbosegclog(IBM) or Xloggc(SUN))> " +
             "-D/--isDebug <enable debug log>, " + 
             "-i/--interval <Interval in milli-seconds> " +
             "-E/--isGetGCPause <GC pause data>, " +
             "-r/--fileRolloverInt <File rollover interval>, " +
             "-V/--version <version>");
    closeMonitor();
  }

  /**
   * Builds the name from the prefix plus prevGCModel.totalTime as text. prevGCModel must already
   * be set, which runOnce ensures before the first getCurData call.
   */
  private String getSnapShotFileName() {
    if(strSnapShotFileNamePrefix != null)
      return strSnapShotFileNamePrefix + CmonUtils.convTimeToStr(prevGCModel.totalTime) + ".log";
    else
      return null;
  }
  
  @Override
  public boolean parseOption(String[] args) {
    try {
      boolean foundCmd = false;
      boolean foundLogFile = false; 
      boolean foundInterval = false;
      boolean foundPidFile = false;
      boolean foundPsCmdArgs = false;
      boolean foundJvmType = false;	
      boolean foundTargetFileSize = false;
      int foundSearchPattern = 0;
      boolean foundFileRolloverInterval = false;
      boolean foundVersion = false;

      // Each long option maps to the short letter in the option string on the Getopt line. A colon
      // after a letter means it takes an argument, so only D and E are flags.
      LongOpt[] longopts = new LongOpt[11];
      longopts[0] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[1] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[2] = new LongOpt("logFileTargetSize", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[3] = new LongOpt("jvmType", LongOpt.REQUIRED_ARGUMENT, null, 'j');
      longopts[4] =  new LongOpt("pidFile", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[5] =  new LongOpt("psCmdArg", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[6] =  new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[7] =  new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[8] =  new LongOpt("isGetGCPause", LongOpt.NO_ARGUMENT, null, 'E');
      longopts[9] =  new LongOpt("fileRolloverInt", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[10] =  new LongOpt("version", LongOpt.REQUIRED_ARGUMENT, null, 'V');	  
      
      Getopt g = new Getopt(className, args, "i:c:f:j:T:P:A:r:V:ED", longopts);
      // Turns off getopt's own error output. Unknown options come back as '?' and are logged and
      // skipped rather than rejected.
      g.setOpterr(false);

     int c;
     while ((c = g.getopt()) != -1) {
       switch (c) {
        case 'c':
          // The found flag is passed in so getAndCheckOptArg knows whether this option has already
          // been seen.
          cmdName = getAndCheckOptArg(foundCmd, c, g);
          foundCmd = true;
          if(cmonLog.debugLevel >= CmonLog.INFO)
           cmonLog.debugLog(className, "parseOption", "", "", "Setting cmdName = " + cmdName);
          break;

        case 'f':
          gcLogFileName= getAndCheckOptArg(foundLogFile, c, g);
          foundLogFile = true;
          if(cmonLog.debugLevel >= CmonLog.INFO)
           cmonLog.debugLog(className, "parseOption", "", "", "Setting gcLogFileName = " + gcLogFileName);
          break;
        
        case 'T':
          targetSizeForGCLogFile= getAndCheckOptArg(foundTargetFileSize, c, g);
          foundTargetFileSize = true;
          if(cmonLog.debugLevel >= CmonLog.INFO)
           cmonLog.debugLog(className, "parseOption", "", "", "Setting targetSizeForGCLogFile = " + targetSizeForGCLogFile);
          break;

        
        case 'P':
          pidFileName= getAndCheckOptArg(foundPidFile, c, g);
          foundPidFile = true;
          if(cmonLog.debugLevel >= CmonLog.INFO)
           cmonLog.debugLog(className, "parseOption", "", "", "Setting pidFileName = " + pidFileName);
           break;

        case 'D':
          cmonConfig.addConfigParam("debugFlag", "on");
          if(cmonLog.debugLevel >= CmonLog.INFO)
           cmonLog.debugLog(className, "parseOption", "", "","Setting debug on.");
           break;

        case 'j':
          JVMType = getAndCheckOptArg(foundJvmType, c, g);
          foundJvmType = true;
          if(cmonLog.debugLevel >= CmonLog.INFO)
           cmonLog.debugLog(className, "parseOption", "", "", "Setting JVMType = " + JVMType);
          break;

        case 'i':
          String interval1 = getAndCheckOptArg(foundInterval, c, g);
          foundInterval = true;
          // The raw text is validated by cmonUtils before it becomes the sampling interval used
          // for every sleep and for the rollover count.
          interval = cmonUtils.ValidateInterval(interval1);
          if(cmonLog.debugLevel >= CmonLog.INFO)
           cmonLog.debugLog(className, "parseOption", "", "", "Setting interval = " + interval);
          break;
        case 'A':
          psCmdArgs = getAndCheckOptArg(foundPsCmdArgs, c, g);
          if(cmonLog.debugLevel >= CmonLog.INFO)
           cmonLog.debugLog(className, "parseOption", "", "", "Setting psCmdArgs = " + psCmdArgs);
          foundPsCmdArgs = true;
          break;

        case 'E':
          isPrintPauseData = true;
          if(cmonLog.debugLevel >= CmonLog.INFO)
           cmonLog.debugLog(className, "parseOption", "", "", "Setting isPrintPauseData = " + "true");
          break;
        
        case 'r':
            String numberVersion = getAndCheckOptArg(foundFileRolloverInterval, c, g);
            try{
            	// A non-numeric value leaves the previous value, 60000 by default, and only logs
            	// the error.
            	checkForFileRolloverInterval = Integer.parseInt(numberVersion);
            	if(cmonLog.debugLevel >= CmonLog.INFO)
            		cmonLog.debugLog(className, "parseOption", "", "", "Setting checkForFileRolloverInterval = "+checkForFileRolloverInterval);
            }catch(Exception e){
            	cmonLog.errorLog(className, "parseOption", "", "", "Rollover interval should be numeric value, " +
            			"Configured Value = "+numberVersion+", so setting default checkForFileRolloverInterval = " + checkForFileRolloverInterval);
            }
            foundFileRolloverInterval = true;
          	break;

        case 'V':
          String number1 = getAndCheckOptArg(foundVersion, c, g);
          try{
          // An invalid number keeps the current version (1 by default) and is only logged.
          version = Integer.parseInt(number1);
          if(cmonLog.debugLevel >= CmonLog.INFO)
           cmonLog.debugLog(className, "parseOption", "", "", "Setting Version = " + version);
          }catch(NumberFormatException nfe){
        	   cmonLog.errorLog(className, "parseOption", "", "", "Configured version is invalid so setting default version = " + version);
          }
          foundVersion = true;
          break;
        
        case '?':
         if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className,"parseOption" ,"" ,"","Ignoring invalid option = " + (char)g.getOptopt());
          break;
        }
      }
      
      // At least one way of locating the log file must be given.
      if (!foundCmd && !foundLogFile && !foundPidFile  && foundSearchPattern == 0) {
        	Utils.logErrorMsg(className, outToClient, "ERR_E165", "Mandatory option [-c/--cmd], [-f/--logFile] ,[-s] or [-P/--pidFile] is missing", executor, cmonLog);
		  usage("Mandatory option [-c/--cmd], [-f/--logFile] ,[-s] or [-P/--pidFile] is missing");
      }
      
      if (foundCmd && foundLogFile && foundPidFile && foundSearchPattern != 0) {
        	Utils.logErrorMsg(className, outToClient, "ERR_E257", "Use either option [-c/--cmd], [-f/--logFile], [-s] or [-P/--pidFile]", executor, cmonLog);
          usage("Use either option [-c/--cmd], [-f/--logFile], [-s] or [-P/--pidFile]");
      }
      
      // With a PID file, -A names the process argument whose value is the log path, so it must be
      // given with -P.
      if (foundPidFile && !foundPsCmdArgs) {
        	Utils.logErrorMsg(className, outToClient, "ERR_E260", "Use [-A/--psCmdArg] When using -P/--pidFile option", executor, cmonLog);
          usage("Use [-A/--psCmdArg] When using -P/--pidFile option");
      }
      
      if(foundSearchPattern != 0){
      	if(!foundPsCmdArgs){
              Utils.logErrorMsg(className, outToClient, "ERR_E261", "Use [-A/--psCmdArg] When using -s option", executor, cmonLog);
        	  usage("Use [-A/--psCmdArg] When using -s option");
          }
      }
      
      StringBuffer errMsg = new StringBuffer(); 
      // Because of the else-if, a -f path wins over -c when both are given; the command is not run
      // at all.
      if (foundLogFile) {
        cmonLog.debugLog(className, "parseOption", "", "", "Log file name is found with -f/--logFile option in monitor arguments." +
          		" Checking The Log file information. The file path is - " + gcLogFileName);
        // Decoding also fills errMsg when the file is not on the given path, which closes the
        // monitor.
        gcLogFileName = cmonUtils.decodeArgument("fileNameWithPath", gcLogFileName, true, errMsg );
        if(errMsg.length() > 0){
          	Utils.logErrorMsg(className, outToClient, "ERR_E158", "File doesn't exist on given path", executor, cmonLog);
        	logEvent("Major", "Get the error = " + errMsg.toString());
        	closeMonitor();
        }
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "After decoding file path = " + gcLogFileName);
        
      } else if (foundCmd) {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "The argument is passed with command option. command = " + cmdName);
        cmdName = cmonUtils.decodeArgument("cmdName", cmdName, true, errMsg);
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "After decoding command = " + cmdName);
        if(errMsg.length() > 0)
          logEvent("Error in doecode command name", "Get the error = " + errMsg.toString());
        // Runs the command and takes its output as the log path; null means no file was found.
        gcLogFileName = cmonUtils.getFileNameByCommand(cmdName);
        if(gcLogFileName == null){
        	Utils.logErrorMsg(className, outToClient, "ERR_E212", "File not found by executing command", executor, cmonLog);
        	closeMonitor();
        }
        cmonLog.debugLog(className, "parseOption", "", "", "Log file name is Fecthed from entered command in monitor arguments." +
        		"The file with absolute path is '"+gcLogFileName +"' found .Checking The Log file information .");
      } 
      
      // Handled after -f and -c, so a path found through the PID file replaces one found by either
      // of them.
      if (foundPidFile) {
          if(cmonLog.debugLevel >= CmonLog.INFO)
          	cmonLog.debugLog(className, "parseOption", "", "", "Given pid file name = " + pidFileName);
          pidFileName = cmonUtils.decodeArgument("pidFileName", pidFileName, true, errMsg);
          if(cmonLog.debugLevel >= CmonLog.INFO)
          	cmonLog.debugLog(className, "parseOption", "", "", "After decoding pidFileName = " + pidFileName);
          if(errMsg.length() > 0){
          	Utils.logErrorMsg(className, outToClient, "ERR_E349", "Error in decoding PID file name", executor, cmonLog);
            logEvent("Major", "Get the error - " + errMsg.toString());
            closeMonitor();
          }
          // Reads the PID from the file and takes the value of the psCmdArgs argument from that
          // process's command line.
          gcLogFileName = cmonUtils.getGCFileNameByPIDFileName(pidFileName, psCmdArgs);
          if(gcLogFileName == null){
          	Utils.logErrorMsg(className, outToClient, "ERR_E350", "Not able to get log file by PID file name.", executor, cmonLog);
          	closeMonitor();
          }
          if(cmonLog.debugLevel >= CmonLog.INFO)
          	cmonLog.debugLog(className, "parseOption", "", "", "gcLogFileName found from prcessId and commandArgs option." +
          			"gcLogFileName= " + gcLogFileName);
      }

      if (foundSearchPattern != 0) {
          if(cmonLog.debugLevel >= CmonLog.INFO)
          	cmonLog.debugLog(className, "parseOption", "", "", "Given searchPattern is = " + searchPattern);
          searchPattern = cmonUtils.decodeArgument("searchPattern", searchPattern, true, errMsg);
          if(cmonLog.debugLevel >= CmonLog.INFO)
          	cmonLog.debugLog(className, "parseOption", "", "", "After decoding searchPattern = " + pidFileName);
          if(errMsg.length() > 0){
          	Utils.logErrorMsg(className, outToClient, "ERR_E349", "Error in decoding PID file name", executor, cmonLog);
            logEvent("Major", "Get the error - " + errMsg.toString());
            closeMonitor();
          }
          gcLogFileName = cmonUtils.getGCLogFileBySearchPattern(searchPattern, psCmdArgs);
          processID = cmonUtils.getGCLogFileBySearchPattern(searchPattern, "show_pid");
          
          if(cmonLog.debugLevel >= CmonLog.INFO)
          	cmonLog.debugLog(className, "parseOption", "", "", "gcLogFileName found from prcessId and commandArgs option." +
          			"gcLogFileName= " + gcLogFileName);
      }
      
      
      
      // Example: an interval of 10000 with a rollover of 5000 raises it to 50000. With the default
      // 60000, nothing changes.
      if(checkForFileRolloverInterval < interval){
    	  //Setting check for file rollover interval to 5 * interval 
    	  checkForFileRolloverInterval = 5L * interval;
      }
      
      // Shared by every source: the resolved path must be non-empty, in an existing directory, and
      // absolute.
      if(foundCmd || foundLogFile || foundPidFile || foundSearchPattern != 0){
          //Handling to use pattern in file name (May be used with find command)
          if(gcLogFileName == null || gcLogFileName.equals("")){
          	Utils.logErrorMsg(className, outToClient, "ERR_E348", "Error in getting gcLogFileName", executor, cmonLog);
              logEvent("Critical", "Error in getting gcLogFileName");
              closeMonitor();
          } else {
          
          File logFile1 = new File(gcLogFileName);
          
          // Splits at the last separator, so "/var/log/gc*.log" gives fileName "gc*.log" and
          // filePath "/var/log". With no separator, both stay empty, new File("") does not exist,
          // and the directory check closes the monitor.
          int indexOfPath = gcLogFileName.lastIndexOf(File.separator);
          if (indexOfPath != -1){
            fileName = gcLogFileName.substring(indexOfPath + 1, gcLogFileName.length());
            filePath = gcLogFileName.substring(0, indexOfPath);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Information Found For LogFile: Log file name = " + fileName + " filePath =" + filePath);
          }
          
          // Kept so setLatestFile can list this directory later for files matching fileName.
          dirPath = new File(filePath);
          
          if (!dirPath.exists()) {
          	Utils.logErrorMsg(className, outToClient, "ERR_E158", "Given file path is not exist", executor, cmonLog);
            cmonLog.errorLog(className, "parseOption", "", "", "Given file path is not exist. Path - "+filePath);
            closeMonitor();
          }
          
          if (!dirPath.isDirectory()) {
          	Utils.logErrorMsg(className, outToClient, "ERR_E210", "Given path is not a directory", executor, cmonLog);
            cmonLog.errorLog(className, "parseOption", "", "", "Given path is not a directory. Path - "+filePath);
            closeMonitor();
          }
          
        
          // A relative name with a separator passes the directory checks, so it is rejected here.
          if (!logFile1.isAbsolute()) {
          	Utils.logErrorMsg(className, outToClient, "ERR_E159", "gcLogFileName path is not absolute", executor, cmonLog);
            cmonLog.errorLog(className, "parseOption", "", "", "gcLogFileName path is not absolute.");
            closeMonitor();
          }
          }
     }
    } catch(Exception ex) {
    	Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
       return false; 
    }

    return true; 
  }

  // Builds the result line from the model and sends it to NS/NDE
  public void printResult(GCModel model) {
    // Copied on every call so the -V value selects the output format GCViewerStart uses.
    gcViewerStart.version = version;
    String printLine = gcViewerStart.printResult(model, interval, isPrintPauseData); // Actual Printing is here
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "printResult", "", "", "Sending data to NS/NDE ="+printLine);
    
    try {
      // When the agent asks for more than one sample, the line is wrapped in begin/end markers.
      if(monParam != null && monParam.getNumSamples() > 1)
    	  sendData("SAMPLE_BEGIN\n");
      sendData(printLine+"\n");
      if(monParam != null && monParam.getNumSamples() > 1)
    	  sendData("SAMPLE_END\n");
    } catch (Exception ex) {
    	Utils.logErrorMsg(className, outToClient, "ERR_E284", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printResult", "", "", "Unable to send data to NS/NDE.", ex);
      closeMonitor();
    }
  }
  
  /**
   * Resolves gcLogFileName again, in order of precedence: command, PID file, search pattern, or
   * else the name or pattern inside dirPath. On false, runOnce sleeps one interval and retries. A
   * failed command lookup only returns false, while a failed PID or pattern lookup also closes the
   * monitor.
   */
  private boolean getJavaGCLogFileName() {
         
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getJavaGCLogFileName", "", "", "Method called.");
    
    if (!cmdName.equals("")) {
      gcLogFileName = cmonUtils.getFileNameByCommand(cmdName);
            
      if (gcLogFileName==null) {
    	logEvent("Critical", "Error in getting file name by command. Attempt = " + attemptToFetchFile);
        return false;
      }
    } else if(!pidFileName.equals("")){
    	gcLogFileName = cmonUtils.getGCFileNameByPIDFileName(pidFileName, psCmdArgs);
    	if(gcLogFileName == null){
    		Utils.logErrorMsg(className, outToClient, "ERR_E348", "Error in getting gcLogFileName", executor, cmonLog);
            logEvent("Critical", "Error in getting file name by pidFileName. Attempt = " + attemptToFetchFile);
            closeMonitor();
    		return false;
    	}
        if(cmonLog.debugLevel >= CmonLog.INFO)
        	cmonLog.debugLog(className, "getJavaGCLogFileName", "", "", "Method called." +
        			"gcLogFileName = " + gcLogFileName);
        
    } else if (!searchPattern.equals("")){
    	// The search is repeated only after the recorded process has stopped, so a restarted
    	// process's new log path and PID are picked up.
    	if(!cmonUtils.isProcessRunning(processID)){
    		 gcLogFileName = cmonUtils.getGCLogFileBySearchPattern(searchPattern, psCmdArgs);
        	if(gcLogFileName == null){
        		Utils.logErrorMsg(className, outToClient, "ERR_E348", "Error in getting gcLogFileName", executor, cmonLog);
                logEvent("Critical", "Error in getting file name by searchPattern. Attempt = " + attemptToFetchFile);
                closeMonitor();
        		return false;
        	}
        	processID = cmonUtils.getGCLogFileBySearchPattern(searchPattern, "show_pid");
    	}
               
      } else { // This is the case when log file name is given
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getJavaGCLogFileName", "", "", "fetch the file name = " + fileName);
      // if last File Modified matches, do nothing
            
      if(latestFile == null || !latestFile.exists()){
              latestFile = null;
              if(!setLatestFile(dirPath)){
                  logEvent("Critical", "File doesn't exist in found filepath. Attempt = " + attemptToFetchFile);
                  return false;
              }
      }else{
              // A name that differs from fileName means fileName is a pattern, so the directory is
              // scanned on each call to pick up a newer match. An exact name whose file still
              // exists skips the listing.
              if(!latestFile.getName().equals(fileName)){
                if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "getJavaGCLogFileName", "", "", "Reqular expression is given, comparing the current File " + latestFile.getAbsolutePath());
                  if(!setLatestFile(dirPath)){                          
                      logEvent("Critical", "File doesn't match in found filepath. Attempt = " + attemptToFetchFile);
                      return false;
                  }
              }
      }
      gcLogFileName = latestFile.getAbsolutePath();
    }
   
    // Final check for all modes: the resolved path must exist now, not only when it was looked up.
    if(gcLogFileName != null){
    	File fileForCheckExistenceOfFile = new File(gcLogFileName);
        if(!fileForCheckExistenceOfFile.exists()){
            logEvent("Critical", "gcLogFileName doesn't exist in found filepath. Attempt = " + attemptToFetchFile);
            return false;
        }
    }
    return true;
  }

  /**
   * Parses the log from prevGCModel's offset into curGCModel, so prevGCModel must be set first.
   * The first call stores a baseline of sizes and returns. Later calls derive per-interval and
   * cumulative values against prevGCModel and advance the total time.
   */
  private void getCurData() {
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLog(className, "getCurData", "", "", "JVM Type is passed to GCViewerStart = " + JVMType);
      // A fresh GCViewerStart is built each cycle from the previous model, the known JVM type and
      // the current file.
      gcViewerStart = new GCViewerStart(prevGCModel,  JVMType, targetSizeForGCLogFile, gcLogFileName, gcViewerUtils, cmonLog, cmonConfig);
      
      gcViewerStart.setAllData(getSnapShotFileName());
      curGCModel = gcViewerStart.model;
      JVMType = gcViewerStart.jvmType;
      if(cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLog(className, "getCurData", "", "", "after first time The JVM Type is set to " + JVMType);
      // A null model means nothing new could be parsed. An empty model is built at the previous
      // offset, carrying prevCompleleOffset and the CMS cycle start state, so the next cycle
      // resumes from the same place and an open cycle is not lost.
      if(curGCModel == null){
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
         cmonLog.debugLog(className, "getCurData", "", "", "No new data found.");
        
        long currentOffSet = gcViewerStart.currOffSet;
        
        // Offset 0 means nothing has been consumed yet, so the offset GCViewerStart reached is
        // adopted instead. The next cycle then starts there rather than at the beginning.
        if(prevGCModel.offSet == 0){
          if(cmonLog.debugLevel >= CmonLog.INFO)
           cmonLog.debugLog(className, "getCurData", "", "", "Not able to detect JVM type first time. So setting offset to the end of file. Offset = " + currentOffSet);
          prevGCModel.offSet = currentOffSet;
        }else{
          if(cmonLog.debugLevel >= CmonLog.INFO)
          	cmonLog.debugLog(className, "getCurData", "", "", "Not able to detect JVM type NOT first time. Offset = " + prevGCModel.offSet);
        }
        gcViewerStart.model = new GCModel(gcLogFileName, prevGCModel.offSet);
        gcViewerStart.model.prevCompleleOffset = prevGCModel.prevCompleleOffset;
        gcViewerStart.model.setStartTimeCMSCycle(prevGCModel.getStartTimeCMSCycle());
        gcViewerStart.model.setStartCMSCycleFlag(prevGCModel.getStartCMSCycleFlag());        
        curGCModel = gcViewerStart.model;
      }

      // Baseline pass: takes the model's summary values, then overwrites the heap and
      // per-generation sizes from its events.
      if (flagFirstTime){
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getCurData", "", "", "Process data first time...");
          // The baseline always reports full throughput, since no pause time has been measured
          // yet.
          double throughput = 100.0;
          double allocateMemYoung = curGCModel.getAllocateMemYoung();
          double usedMemYoung  = curGCModel.getUsedMemYoung();
          double youngGCUsedMemPct = curGCModel.getYoungGCUsedMemPct();
          double edanAllocatedMemory = curGCModel.getEdanAllocatedMemory();
          double edanUsedMemoryPCT = curGCModel.getEdanUsedMemoryPCT();
          double sur1AllocatedMemory = curGCModel.getSur1AllocatedMemory();
          double sur1UsedMemoryPCT = curGCModel.getSur1UsedMemoryPCT();          
          double sur2AllocatedMemory = curGCModel.getSur2AllocatedMemory();
          double sur2UsedMemoryPCT = curGCModel.getSur2UsedMemoryPCT();
          boolean survivor1AddressFlag = curGCModel.getSurvivor1AddressFlag();
          boolean survivor2AddressFlag = curGCModel.getSurvivor2AddressFlag();
          String survivor1Address = curGCModel.getSurvivor1Address();
          String survivor2Address = curGCModel.getSurvivor2Address();
          double allocateMemTenured = curGCModel.getAllocateMemTenured();
          double usedMemTenured = curGCModel.getUsedMemTenured();
          double postUsedMemTenured = curGCModel.getPostUsedMemTenured();
          double tenuredGCUsedMemPct = curGCModel.getTenuredGCUsedMemPct();         
          double allocateMemPerm   = curGCModel.getAllocateMemPerm();
          double usedMemPerm = curGCModel.getUsedMemPerm();
          double permGCUsedMemPct = curGCModel.getPermGCUsedMemPct();
          double suspensionTime = curGCModel.getSuspensionTime();
          double footPrintGC = curGCModel.getFootPrintGC();
          double usedMemGC = curGCModel.getUsedMemGC();
          double jvmHeapUsedMemPct = curGCModel.getJvmHeapUsedMemPct();

          // Take heap and per-generation sizes from the parsed GC events
          Iterator iterator = curGCModel.getGCEvents();
          // Each event overwrites the values, so the last event listed wins. Example: events with
          // post-used 300 then 250 leave usedMemGC at 250. The heap figure uses post-used, while
          // the generation figures use pre-used.
          while (iterator.hasNext()) {

             GCEvent gcEvent =(GCEvent) iterator.next();
             usedMemGC = gcEvent.getPostUsed();
             footPrintGC = gcEvent.getTotal();

             Iterator gcEventIter = gcEvent.details();
             while (gcEventIter.hasNext()) {
                Object val = gcEventIter.next();
                if (val instanceof GCEvent) {
                   GCEvent gcDetail = (GCEvent) val;

                   // Each detail is tested against all three generations on its own; a detail
                   // whose generation is none of these changes nothing.
                   if( gcDetail.getType().getGeneration() == AbstractGCEvent.Generation.TENURED ) {
                      allocateMemTenured   = gcDetail.getTotal();
                      usedMemTenured  = gcDetail.getPreUsed();
                   }

                   if( gcDetail.getType().getGeneration() == AbstractGCEvent.Generation.YOUNG ) {
                      allocateMemYoung   = gcDetail.getTotal();
                      usedMemYoung  = gcDetail.getPreUsed();
                   }

                   if (gcDetail.getType().getGeneration() == AbstractGCEvent.Generation.PERM) {
                      allocateMemPerm = gcDetail.getTotal();
                      usedMemPerm     = gcDetail.getPreUsed();
                   }

                  }
                }
              }
           
          cmonLog.debugLog(className, "getCurData", "", "", "\nThroughput = " + throughput
                                                            + "\nYoung Generation allocated memory = " + allocateMemYoung
                                                            + "\nYoung generation used memory = " + usedMemYoung
                                                            + "\nYoung Genrration used memory PCT = " + youngGCUsedMemPct
                                                            + "\nEden space allocated memory = " + edanAllocatedMemory
                                                            + "\nSurvivorc Space1 Allocated Mem = " + sur1AllocatedMemory
                                                            + "\nSurvivorSpace2 Allocated Mem = " + sur2AllocatedMemory
                                                            + "\nTenured Generation Allocated Mem = " + allocateMemTenured
                                                            + ",\n Tenured GC Used Mem = " + usedMemTenured
                                                            + "\nTenured Generation used Memory PCT = " + tenuredGCUsedMemPct
                                                            + "\nPerm GC Allocated Mem = " + allocateMemPerm
                                                            + "\nPerm GC UsedAllocatedMem  = " + usedMemPerm
                                                            + "\nJVM Heap Allocated Mem = " + footPrintGC
                                                            + "\nJVM Heap UsedMem = " + usedMemGC
                                                            + "\nJVM Heap used memory PCT = " + jvmHeapUsedMemPct);
          
          // The parsed model is replaced by a new one at the same offset. It keeps only the
          // offset, prevCompleleOffset and the values set below, and unlike the empty-model case
          // it does not copy the CMS cycle state.
          gcViewerStart.model = new GCModel(gcLogFileName, curGCModel.offSet);
          gcViewerStart.model.prevCompleleOffset = curGCModel.prevCompleleOffset;
          curGCModel = gcViewerStart.model;
          
          curGCModel.setThroughput(throughput);
          curGCModel.setAllocateMemYoung(allocateMemYoung);
          curGCModel.setUsedMemYoung(usedMemYoung);
          curGCModel.setYoungGCUsedMemPct(youngGCUsedMemPct);
          curGCModel.setAllocateMemTenured(allocateMemTenured);
          curGCModel.setUsedMemTenured(usedMemTenured);
          curGCModel.setPostUsedMemTenured(postUsedMemTenured);
          curGCModel.setTenuredGCUsedMemPct(tenuredGCUsedMemPct);
          curGCModel.setAllocateMemPerm(allocateMemPerm);
          curGCModel.setUsedMemPerm(usedMemPerm);
          curGCModel.setPermGCUsedMemPct(permGCUsedMemPct);
          curGCModel.setFootPrintGC(footPrintGC);
          curGCModel.setUsedMemGC(usedMemGC);
          curGCModel.setJvmHeapUsedMemPct(jvmHeapUsedMemPct);
          curGCModel.setEdanAllocatedMemory(edanAllocatedMemory);
          curGCModel.setEdanUsedMemoryPCT(edanUsedMemoryPCT);
          curGCModel.setSur1AllocatedMemory(sur1AllocatedMemory);
          curGCModel.setSur1UsedMemoryPCT(sur1UsedMemoryPCT);          
          curGCModel.setSur2AllocatedMemory(sur2AllocatedMemory);
          curGCModel.setSur2UsedMemoryPCT(sur2UsedMemoryPCT);
          curGCModel.setSurvivor1AddressFlag(survivor1AddressFlag);
          curGCModel.setSurvivor2AddressFlag(survivor2AddressFlag);
          curGCModel.setSurvivor1Address(survivor1Address);
          curGCModel.setSurvivor2Address(survivor2Address);
          curGCModel.setSuspensionTime(suspensionTime);
          // The baseline cycle prints nothing; runOnce makes this model the previous one.
          flagFirstTime = false;
          return;
      }
      if(cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLog(className, "getCurData", "", "", "calculating Young and Tenured Deatil.");
      // The order matters: young/tenured detail first, then cumulative data, then total time moved
      // forward from the previous model by one interval.
      gcViewerStart.calculateYoungAndTenuredDetail(curGCModel, prevGCModel);
      if(cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLog(className, "getCurData", "", "", "setting For the cumuletive data");
      gcViewerStart.setCumGCData(prevGCModel, curGCModel);
      if(cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLog(className, "getCurData", "", "", "setting the Total time ");
      curGCModel.setTotalTime(prevGCModel.totalTime, interval);
  }
  
  @Override
  public void runOnce() {
	 
      if(cmonLog.debugLevel >= CmonLog.INFO)
     	  cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
      gcViewerUtils = new GCViewerUtils();
      long fileChangeCounter = checkForFileRolloverInterval /interval;
      try {
          while (true) {
              // Checked at the top of both loops so the end of the test is noticed while waiting
              // for a file and while sampling.
              if(isTestOver()){
            	  if(cmonLog.debugLevel >= CmonLog.INFO)
                      cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
            	  closeMonitor();
              }
              if (!getJavaGCLogFileName()) {
                attemptToFetchFile++;
                Thread.sleep(interval);
                continue;
              }
              
              // Happens once per run. Later passes of the outer loop, after a failed lookup, reuse
              // the existing prevGCModel.
              if(isFirstTime == 0){                    
                  // The baseline starts at offset 0 of the resolved file.
                  prevGCModel = new GCModel(gcLogFileName, 0);
                  prevGCModel.prevCompleleOffset = 0;                   
                  getCurData();
                  if(curGCModel != null){
                      prevGCModel = curGCModel;
                      if(cmonLog.debugLevel >= CmonLog.INFO)
                      	cmonLog.debugLog(className, "runOnce", "", "", "Method called.The current model is not null. so here the " +
                      			"current model is assigned to previous model");
                  }
                  isFirstTime++; 
              }
              
              // Sleeping before the first sample makes the first delta cover one whole interval.
              Thread.sleep(interval);
              attemptToFetchFile = 1;
              int updateFilecounter = 0;

              while (true) {
            	  
            	  updateFilecounter++;
            	  
            	  if(isTestOver()){
            		  Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
                      if(cmonLog.debugLevel >= CmonLog.INFO)
                      	cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
                      closeMonitor();
            	  }
            	  //Periodically re-check the log file name to detect file rollover
            	  if(updateFilecounter % fileChangeCounter == 0){
                	  if(!getJavaGCLogFileName()){
                		  attemptToFetchFile++;
                		  // Leaving the inner loop sends control back to the outer one, which
                		  // retries the lookup every interval until a file is found.
                		  break; // break inner loop here
                	  }
            	  }
            	  
            	  //This is used to check whether java log file is changed or not.
            	  if(!prevGCModel.fileName.equals(gcLogFileName)){
            		  if(cmonLog.debugLevel >= CmonLog.INFO)
                        	cmonLog.debugLog(className, "runOnce", "", "", "Java GC log file is changed by system, " +
                        			"set the log file name to & offset value to previous GCStats object.");
            		  prevGCModel.fileName = gcLogFileName;
            		  prevGCModel.offSet = 0;
            	  }
            	  
            	  // Fetch, print, then make the current model the previous one. Swapping the last
            	  // two steps would make every delta zero.
            	  getCurData(); //fetch Current Data
            	  
            	  printResult(curGCModel);
            	  
                  prevGCModel = curGCModel;
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                	  cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
                  Thread.sleep(interval);
              } // inner while
          } // outer while

      } catch (Exception e) {
    	  Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
          logEvent("Critical", "runOnce: caught exception = " + e);
          closeMonitor();
      }

  }

  @Override
  public void startMonitor() {
      try{
    	  
          if(cmonLog.debugLevel >= CmonLog.INFO)
          	cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
          
          // Marks the monitor as running under the agent rather than from main.
          isFromMain = false;
          String args = null;
          
          if (server != null) {
              if(cmonLog.debugLevel >= CmonLog.INFO)
            	  cmonLog.debugLog(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = "+server.monParameters.cmdArgs);
              outToClient = server.outTOClient;
              args = server.monParameters.cmdArgs;
          } else {
              if(cmonLog.debugLevel >= CmonLog.INFO)
            	  cmonLog.debugLog(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = "+executor.getMonParameters().cmdArgs);
              args = executor.getMonParameters().cmdArgs;
          }
        
          if ( parseOption(cmonUtils.convertStringTOStringArray(args)))
          {
        	  runOnce();
          }
          else
        	  closeMonitor();
      }catch(Exception e){
          cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
      }
      
  }

  /**
   * Lists checkFilePath using the fileName pattern and keeps the newest match in latestFile. It
   * returns false when nothing matches. If the listing itself fails, listFiles returns null, the
   * next line throws, and the catch closes the monitor.
   */
  public boolean setLatestFile(File checkFilePath){
      try {
          if(cmonLog.debugLevel >= CmonLog.INFO)
          	cmonLog.debugLog(className, "setLatestFile", "", "", "Method called. checkFilePath = " + checkFilePath.getAbsolutePath() + " and file name = " + fileName);
          File[] files = checkFilePath.listFiles(new CustomFileFilter(fileName));
          // The overridden addAll clears the set first, so its contents come only from this
          // listing.
          sortedSetOfFiles.addAll(Arrays.asList(files));
          if(cmonLog.debugLevel >= CmonLog.INFO)
           cmonLog.debugLog(className, "setLatestFile", "", "", "Fetched file list = " + sortedSetOfFiles);
          //set last file with last modified date
          if (sortedSetOfFiles.size() <= 0){
              cmonLog.errorLog(className  , "setLatestFile", "", "","No file found with given specific expression(" + fileName +") in the path - "+ filePath);                                      
              latestFile=null;
              return false;
          }else if (latestFile == null){
              if(cmonLog.debugLevel >= CmonLog.INFO)
              	cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = " + latestFile + " so going to update lastFile");
              latestFile =(File) sortedSetOfFiles.last();              
              if(cmonLog.debugLevel >= CmonLog.INFO)
              	cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = " + latestFile + " open for read mode");
              return true;            
          }else if (sortedSetOfFiles.last().equals(latestFile)){
              return true;
          }else{
              latestFile = (File) sortedSetOfFiles.last();
              if(cmonLog.debugLevel >= CmonLog.INFO)
              	cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = " + latestFile + " open for read mode");
              return true;
          }    
      }catch(Exception ex){
    	  Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
    	  cmonLog.stackTraceLog(className, "setLatestFile", "", "", "Exception - In setLatestFile", ex);
          closeMonitor();
          return false;
      }
  }
  
  /**
   * Orders files by ascending last-modified time, so last() on the set is the most recently
   * written file. Files with equal times and the same name compare as 0. Files with equal times
   * and different names are ordered by name, so both stay in the set instead of one being dropped
   * as a duplicate.
   */
  class CustomComparator implements Comparator<File>{

    @Override
    public int compare(File f1, File f2) {
        // lastModified returns 0 for a file that no longer exists, so a file deleted after listing
        // sorts first.
        long lastModifiedTimeOfFile1 = f1.lastModified();
        long lastModifiedTimeOfFile2 = f2.lastModified();
        
        if (lastModifiedTimeOfFile1 < lastModifiedTimeOfFile2){
            return -1;
        }else if (lastModifiedTimeOfFile1 > lastModifiedTimeOfFile2){
                return 1;
        }else if(f1.getName().equals(f2.getName())){
            return 0;
        }else{
            return f1.getName().compareTo(f2.getName());
        }
        
    }      
  }  
  
  /**
   * Implementation of FilenameFilter interface and it is called by the File.list(FilenameFilter) method to filter the files
   * of a directory based on the user entered file name.
   * */  
  class CustomFileFilter implements FilenameFilter{         
      String fileNamePattern =""; 
      public CustomFileFilter(String fileExpression){          
          // Each "*" becomes a repeated character class; any other regex characters in the name
          // keep their regex meaning. Example: "gc*.log" matches "gc-1.log", and also "GC2.LOG"
          // because matching ignores case.
          fileNamePattern  = fileExpression.replace("*", "[a-zA-z0-9\\s\\W.]*");                    
      }
      @Override
      public boolean accept(File dir, String name) {
          // The pattern is compiled on every accept call, and matches() requires the whole file
          // name to match.
          return Pattern.compile(fileNamePattern, Pattern.CASE_INSENSITIVE).matcher(name).matches();         
      }               
  }

  /**
   * Standalone run: data goes to standard output, and the options come from the real command line
   * instead of agent parameters.
   */
  public static void main(String[] args) {
    cm_java_gc_ex cmon1 = new cm_java_gc_ex();
    cmon1.outToClient = new DataOutputStream(System.out);
    cmon1.isFromMain = true;
    if(cmon1.parseOption(args))
      cmon1.runOnce();
  }
}
