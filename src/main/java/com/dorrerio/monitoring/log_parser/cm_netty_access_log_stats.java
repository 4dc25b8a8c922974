/*
 * Follows a growing log file, matches each RECEIVED line to the later WRITE line with the same
 * request id, and reports the elapsed time and request counts once per interval. parseOption finds
 * the file from -f or from the output of a -c command. runOnce builds the two graph-data holders
 * through setObject and waits for the file through firstTimeReadFile. It then calls
 * getAndSetDataFromFile repeatedly; each call resumes at the saved offset and feeds matched times
 * into the holders. When an interval has passed, runOnce sends one sample line and clearAll resets
 * the per-interval values, while open request ids and totalRequestCount carry over.
 */
package com.dorrerio.monitoring.log_parser;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_log_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import monitor.common.CmonGraphData;
import monitor.common.CmonLog;

public class cm_netty_access_log_stats extends cm_log_monitor {

  /**
   * Starts as the keyword "space"; parseOption turns "space" into " " and "tab" into "\t", and any
   * other value is used as the split string unchanged.
   */
  private String separator = "space";
  /**
   * Maps a request id to the epoch-millisecond time of its RECEIVED line; the entry is removed
   * when a matching WRITE line is seen, and ids that never get a WRITE stay in the map.
   */
  private HashMap<String, Long> hmapIdUrl = new HashMap<String, Long>();

  /**
   * requestCount counts matched requests in the current interval and is zeroed by clearAll;
   * totalRequestCount is not reset there, so each sample carries a running total.
   */
  public long requestCount = 0;
  public long totalRequestCount = 0;
  public long responseTime = 0;

  /**
   * Single-element arrays created by setObject, which runOnce calls before getAndSetDataFromFile
   * or clearAll touch index 0.
   */
  private CmonGraphData[] responseTimesData = null, responseRateData = null;

  //0-based
  private int ID_INDEX = 4;
  
  /**
   * Stays null when built by the no-argument constructor; runOnce's loops then continue only
   * because isFromMain is true.
   */
  private MonParameters monParam = null;

    /**
     * Inbound mode: keeps the server and its parameters and sets a 1000 ms pause between read
     * passes.
     */
    public cm_netty_access_log_stats(Server server) {//coming when inbound
    this.className = "cm_netty_access_log_stats";
    this.debugLogfileName = "cm_netty_access_log_stats_debug";
    this.errorLogfileName = "cm_netty_access_log_stats_error";
    TIME_TO_SLEEP = 1000;

    setConfigComparator();
    this.server = server;
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Used by main; no server or executor is kept, so startMonitor must not be used on this
   * instance.
   */
  public cm_netty_access_log_stats() {//coming when run main method
    this.className = "cm_netty_access_log_stats";
    this.debugLogfileName = "cm_netty_access_log_stats_debug";
    this.errorLogfileName = "cm_netty_access_log_stats_error";
    TIME_TO_SLEEP = 1000;

    setConfigComparator();
    configureLogsAndParam(null);
  }

  /**
   * Outbound mode: parameters come from the executor instead of a server.
   */
  public cm_netty_access_log_stats(MonitorExecutor executor) {//coming when outbound
    this.className = "cm_netty_access_log_stats";
    this.debugLogfileName = "cm_netty_access_log_stats_debug";
    this.errorLogfileName = "cm_netty_access_log_stats_error";
    TIME_TO_SLEEP = 1000;

    setConfigComparator();
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Returns true once the log file is resolved. Returns false if any exception escapes, for
   * example a non-numeric -t value or a -d value outside the byte range.
   */
  @Override
  public boolean parseOption(String args[]) {
    String fileNameWithPath, cmdName;
    fileNameWithPath = cmdName = null;
    boolean isCmd, isFile, isInt, isSep, isInt2, isDebugLevel;
    isCmd = isFile = isInt = isSep = isInt2 = isDebugLevel = false;

    try {
      LongOpt[] longopts = new LongOpt[7];
      longopts[0] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[1] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[2] = new LongOpt("sep", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[3] = new LongOpt("logFileRolloverInt", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[5] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[6] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'd');

      // Letters followed by ':' take an argument and D takes none; with setOpterr(false) Getopt
      // prints nothing, and unknown options arrive as '?' and are only logged.
      Getopt g = new Getopt(className, args, "c:f:i:s:t:d:D", longopts);
      g.setOpterr(false);
      int code;

      while ((code = g.getopt()) != -1) {
        switch (code) {
          case 'c':
            cmdName = getAndCheckOptArg(isCmd, code, g);
            isCmd = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Command Name - " + cmdName);
            break;
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring Invalid option = " + (char) g.getOptopt());
            break;
          case 'f':
            fileNameWithPath = getAndCheckOptArg(isFile, code, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "fileNameWithPath - " + fileNameWithPath);
            isFile = true;
            break;
          case 's':
            separator = getAndCheckOptArg(isSep, code, g);
            isSep = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "separator - " + separator);
            break;
          case 't':
            // The option is given in seconds and stored in milliseconds, so "-t 30" gives 30000.
            fileRollOverTime = 1000 * Long.parseLong(getAndCheckOptArg(isInt2, code, g));
            isInt2 = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "File rollover interval is = " + fileRollOverTime);
            break;
          case 'i':
            try {
              String strInterval = getAndCheckOptArg(isInt, code, g);
              // A bad interval is caught here so parsing goes on with the previous interval; the
              // log divides by 1000 because interval is held in milliseconds.
              interval = cmonUtils.ValidateInterval(strInterval);
              isInt = true;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Final interval = " + (interval / 1000) + " seconds");
            } catch (Exception ex) {
              cmonLog.errorLog(className, "parseOption", "", "", "Error in getting interval - " + ex);
            }
            break;
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
          case 'd':
            // The text goes through int and then Byte.parseByte, so a value such as 200 throws and
            // the outer catch makes the method return false.
            int tempValue = Integer.parseInt(getAndCheckOptArg(isDebugLevel, code, g));
            byte debugLevel = Byte.parseByte(String.valueOf(tempValue));
            cmonLog.setDebugLevel(debugLevel);
            isDebugLevel = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Debug Level - " + cmonLog.debugLevel);
            break;
        }
      }

      // usage logs a Critical event and closes the monitor.
      if (isCmd == false && isFile == false) {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Mandatory option [-c/--cmd] or [-f/--logFile] is missing");
        usage("Mandatory option [-c/--cmd] or [-f/--logFile] is missing");
      }

      if (separator.equalsIgnoreCase("space")) {
        separator = " ";
      } else if (separator.equalsIgnoreCase("tab")) {
        separator = "\t";
      }

      if (isCmd == true) {
        StringBuffer tempErrorBuf = new StringBuffer();
        cmonLog.debugLogAlways(className, "parseOption", "", "", "The given command name is - " + cmdName);
        cmdName = cmonUtils.decodeArgument("cmdName", cmdName, true, tempErrorBuf);
        if (tempErrorBuf.length() > 0) {
          logEvent("Major", "Error in doecode command name, error - " + tempErrorBuf.toString());
        }

        // The command's output replaces whatever path was held so far.
        fileNameWithPath = cmonUtils.getFileNameByCommand(cmdName);
        cmonLog.debugLogAlways(className, "parseOption", "", "", "After executing the command, the filepath is - " + fileNameWithPath);
        if (fileNameWithPath == null || fileNameWithPath.equals("")) {
          logEvent("Major", "Error in getting file name by command - " + cmdName);
        }
      }

      if (isFile == true) {
        StringBuffer tempErrorBuf = new StringBuffer();
        cmonLog.debugLogAlways(className, "parseOption", "", "", "the file path is - " + fileNameWithPath);

        fileNameWithPath = cmonUtils.decodeArgument("fileNameWithPath", fileNameWithPath, true, tempErrorBuf);
        if (tempErrorBuf.length() > 0) {
          logEvent("Major", "Error in doecode file path, error - " + tempErrorBuf.toString());
        }
        cmonLog.debugLogAlways(className, "parseOption", "", "", "the after decoding, file path is - " + fileNameWithPath);
      }

      // Splits the path into the inherited filePath and fileName, so "/var/log/app/access.log"
      // gives "/var/log/app" and "access.log"; without a separator both keep their earlier values.
      int pos = fileNameWithPath.lastIndexOf(File.separator);
      if (pos != -1) {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Specific path is given, use current directory");
        fileName = fileNameWithPath.substring(pos + 1, fileNameWithPath.length());
        filePath = fileNameWithPath.substring(0, pos);
        cmonLog.debugLogAlways(className, "parseOption", "", "", "FilePath - " + filePath + ", FileName - " + fileName);
      }

      // A relative path only raises a Major event and parsing goes on; a missing file closes the
      // monitor.
      File f = new File(fileNameWithPath);
      if (!f.isAbsolute()) {
        logEvent("Major", "Error in getting file name");
      }

      if (!f.exists()) {
        logEvent("Major", "Given File does not exists");
        closeMonitor((byte) 0);
      }

      return true;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception due to: ", ex);
      return false;
    }
  }

  /**
   * Every usage error ends the monitor with status 0 after a Critical event.
   */
  @Override
  public void usage(String msg) {
    logEvent("Critical", msg);
    closeMonitor((byte) 0);
  }

  /**
   * Returns TRUE once interval milliseconds have passed since startTime. It returns FALSE for an
   * empty file, at end of data before that, or on any exception, and the caller then retries after
   * sleeping.
   */
  private int getAndSetDataFromFile(long startTime) {

    try {
      try {
        //If file is present and is not empty then only process
        if (rafLogFile.length() == 0) {  // If File is still empty then return and wait for the file to be updated
          return FALSE;
        }
      } catch (IOException ex) {
        cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception caught in retriving length of log file = " + lastFile.getAbsolutePath(), ex);
      }

      rafLogFile.seek(offSet);
      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLogAlways(className, "getAndSetDataFromFile", "", "", "Set the file-pointer offset to = " + offSet);
      }

      String line = "", curline = "", nextline = "";
      while ((line = rafLogFile.readLine()) != null) {
        // The offset is saved before the line is parsed, so a line that throws below is skipped
        // rather than reread on the next call.
        offSet = rafLogFile.getFilePointer();

        // Comment lines starting with "#" and blank lines are skipped.
        if (!line.startsWith("#") && !line.trim().equals("") && line.trim().length() != 0) {
          // A line containing both markers is handled as RECEIVED by the branch below.
          if (line.contains("RECEIVED") || line.contains("WRITE")) {
            if (cmonLog.debugLevel >= CmonLog.DEBUG) {
              cmonLog.debugLogAlways(className, "getAndSetCurData", "", "", "This request line is as -  " + line);
            }

            String[] parts = cmonUtils.split(line, separator);
            // The first two fields together must match convertStringToDate's "yyyy-MM-dd
            // HH:mm:ss.SSS" pattern.
            String time = parts[0] + " " + parts[1];
            time = time.trim();

            // A line with fewer than five fields throws here, so the call returns FALSE and that
            // line is not read again.
            String reqId = parts[ID_INDEX];
            // Turning commas into spaces and trimming drops a trailing comma, so "abc," becomes
            // "abc".
            reqId = reqId.replace(',', ' ');//Remove the last , and get the proper request id .
            reqId = reqId.trim();

            if (line.contains("RECEIVED")) {
              if (hmapIdUrl.get(reqId) != null) {
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                  cmonLog.debugLogAlways(className, "getAndSetCurData", "", "", "This request is already exists so , we are overriding it to latest entry...");
                }
              }
              // A repeated RECEIVED for the same id overwrites the earlier start time; an
              // unparsable time is stored as 0.
              hmapIdUrl.put(reqId, convertStringToDate(time));
              if (cmonLog.debugLevel >= CmonLog.DEBUG) {
                cmonLog.debugLogAlways(className, "getAndSetCurData", "", "", "Added Request id = " + reqId + " time = " + time + " to Map.");
              }

            } else if (line.contains("WRITE")) {
              // A WRITE whose id has no RECEIVED entry is ignored and not counted.
              if (hmapIdUrl.get(reqId) != null) {
                // For example, RECEIVED at 10:00:00.100 and WRITE at 10:00:00.350 give 250 ms.
                responseTime = convertStringToDate(time) - hmapIdUrl.get(reqId);
                if (cmonLog.debugLevel >= CmonLog.DEBUG) {
                  cmonLog.debugLogAlways(className, "getAndSetCurData", "", "", "Response time is coming as - " + responseTime + " for id - " + reqId);
                }
                requestCount++;
                totalRequestCount++;
                // Each matched request passes its own time to the times holder, and the rate
                // holder gets the running count for this interval.
                responseTimesData[0].setCurrData(cmonLog, cmonUtils, responseTime+"");
                responseRateData[0].setCurrData(cmonLog, cmonUtils, requestCount+"");
                if (cmonLog.debugLevel >= CmonLog.DEBUG) {
                  cmonLog.debugLogAlways(className, "getAndSetCurData", "", "", "responseRateData - " + responseRateData[0].getCurrData());
                  cmonLog.debugLogAlways(className, "getAndSetCurData", "", "", "responseTimesData - " + responseTimesData[0].getCurrData());
                }
                // Removing the id stops a second WRITE with the same id from being counted again.
                hmapIdUrl.remove(reqId);
              }
            }

            // Checked after each matched line, so a long backlog is split into one sample per
            // interval; unread lines wait at offSet for the next call.
            if ((System.currentTimeMillis() - startTime) >= interval) {
              return TRUE;
            }
          }
        }
      }

      // End of file reached; a sample is still due if the interval has passed.
      if ((System.currentTimeMillis() - startTime) >= interval) {
        return TRUE;
      }
      return FALSE;

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception - In getAndSetDataFromFile", ex);
      return FALSE;
    }
  }

  /**
   * Returns 0 for any input Long.parseLong rejects, null included.
   */
  public long convertStringToLong(String str) {
    try {
      return Long.parseLong(str);
    } catch (Exception ex) {
      return 0;
    }
  }

  /**
   * Builds a new formatter on each call and parses in the default time zone; any parse failure
   * returns 0.
   */
  public long convertStringToDate(String str) {
    try {
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
      return formatter.parse(str).getTime();
    } catch (Exception ex) {
      return 0;
    }
  }

  @Override
  public void runOnce(){
    try {
    int status = TRUE;
    setObject();
    // Caps the rollover check period at the sample interval.
    if(fileRollOverTime > interval){
      fileRollOverTime = interval;
    }
    // Built from filePath, the directory part set by parseOption, and passed to both
    // firstTimeReadFile and checkFileRollover.
    File file = new File(filePath);
      cmonLog.debugLogAlways(className, "runOnce", "", "", "File rollover time = " + fileRollOverTime);
    
    while (((monParam != null && !monParam.isInterrupted()) || isFromMain == true)) {
      while (((monParam != null && !monParam.isInterrupted()) || isFromMain == true)) {
        if(isTestOver()) {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          logEvent("Critical", "Error: Test is over = " + strTestRun);
          closeMonitor((byte) 0);
        }
        
        // EXIT ends the monitor, TRUE ends the wait and resets isFirstTime, and any other result
        // counts one more attempt and sleeps a full interval.
        int ret = firstTimeReadFile(file); 
        if (ret == EXIT) { //Some erros so EXIT
          return;
        } else if(ret == TRUE){
          isFirstTime = 0;
          break;
        } else {
          isFirstTime++;
          Thread.sleep(interval);
        }
      }  
      
      // Starts the first interval with empty holders.
      long startTime = System.currentTimeMillis(); // Intialize the time
      responseTimesData[0].init();
      responseRateData[0].init();
      
      while (((monParam != null && !monParam.isInterrupted()) || isFromMain == true)) {

            // Rollover is checked only after fileRollOverTime has passed since startTime. If
            // isFileUpdate is set, that check is skipped once and the flag cleared; a rollover
            // sends control back to the waiting loop.
            if ((System.currentTimeMillis() - startTime) >= fileRollOverTime) { // Check if it is time to check file rollover
              if (isFileUpdate == false) {
                int tempVal = checkFileRollover(file);      // If above test passes then check for file rollover
                if (tempVal == TRUE) {                    // File rollover is there, so end the infinte loop
                  break;
                } else if (tempVal == EXIT) {             // Some error so exit
                  return;
                }
              } else {
                isFileUpdate = false; // Reset the check variable
              }
            }
 
            if(isTestOver()) {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
              logEvent("Critical", "Error: Test is over = " + strTestRun);
              closeMonitor((byte) 0);
            }
            
            // The sample line is "<times> <rate> <total>", wrapped in SAMPLE_BEGIN and SAMPLE_END
            // when more than one sample is configured; a send failure closes the monitor.
            if (getAndSetDataFromFile(startTime) == TRUE) {
      
              try {
                if (monParam != null && monParam.getNumSamples() > 1)
                    sendData("SAMPLE_BEGIN\n");
                        
                sendData(responseTimesData[0].getCurrData() + " " + responseRateData[0].getCurrData()+ " " + totalRequestCount + "\n"); 
                
                if (monParam != null && monParam.getNumSamples() > 1)
                   sendData("SAMPLE_END\n");
              } catch (Exception ex) {
                cmonLog.errorLog(className, "runOnce", "", "", "Unable to sendData.");
                closeMonitor();
              }
              
              // The values and the timer are reset only after a sample is sent, so each sample
              // covers one interval.
              clearAll();
              startTime = System.currentTimeMillis();
          }

          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Thread sleeping for = " + TIME_TO_SLEEP);
          }
          Thread.sleep(TIME_TO_SLEEP);
       }
     }

        return;
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception due to: ", e);
        return;
      }

  }

  /**
   * Creates one times holder and one dataRate holder, each with its interval in seconds; an
   * exception is only logged.
   */
  private void setObject() {
    cmonLog.debugLogAlways(className, "setObject", "", "", "Method Called.");
    try {
      int numSamples = 1;
      String[] dataType = new String[numSamples];

      responseTimesData = new CmonGraphData[numSamples];
      responseRateData = new CmonGraphData[numSamples];

      for (int i = 0; i < numSamples; i++) {
        dataType[i] = "times";
        responseTimesData[i] = new CmonGraphData();
        cmonLog.debugLogAlways(className, "setObject", "", "", "DataType[" + i + "]: " + dataType[i] + ", for responseTimesData[" + i + "]");
        responseTimesData[i].initAndSetData(dataType[i], "NA", "1");

        dataType[i] = "dataRate";
        responseRateData[i] = new CmonGraphData();
        cmonLog.debugLogAlways(className, "setObject", "", "", "DataType[" + i + "]: " + dataType[i] + ", for responseTimesData[" + i + "]");
        responseRateData[i].initAndSetData(dataType[i], "NA", "1");
        responseRateData[i].setInterval(interval / 1000);
        responseTimesData[i].setInterval(interval / 1000);
      }

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setObject", "", "", "Exception due to :", e);
    }
  }

  /**
   * Leaves totalRequestCount and the id map as they are, so a request received in one interval can
   * still be matched in the next.
   */
  public void clearAll() {
    if (cmonLog.debugLevel >= CmonLog.TRACE) {
      cmonLog.debugLogAlways(className, "clearAll", "", "", "Going to re-intialize the data.");
    }
    requestCount = 0;
    responseTime = 0;
    
    responseTimesData[0].init();
    responseRateData[0].init();
  }

  /**
   * With a server, the run is inbound and takes its output stream and arguments from the server;
   * otherwise the arguments come from the executor. A parse failure closes the monitor instead of
   * running.
   */
  @Override
  public void startMonitor() {
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      isFromMain = false;
      String cmdArg = null;
      if (server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        cmdArg = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        cmdArg = executor.getMonParameters().cmdArgs;
      }
      if (parseOption(cmonUtils.convertStringTOStringArray(cmdArg))) {
        runOnce();
      } else {
        closeMonitor((byte) 0);
      }
      
      
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
      closeMonitor((byte) 0);
    }  
  }

  /**
   * Runs in the foreground with isFromMain set, so the loops ignore monParam, and writes samples
   * to standard output.
   */
  public static void main(String args[]) {
    cm_netty_access_log_stats log = new cm_netty_access_log_stats();
    log.isFromMain = true;
    log.outToClient = new DataOutputStream(System.out);

    if (log.parseOption(args) == false) {
      return;
    }

    log.runOnce();
  }
}
