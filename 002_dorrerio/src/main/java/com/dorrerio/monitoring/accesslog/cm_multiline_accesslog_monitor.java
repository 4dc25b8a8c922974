/*
 * Tails an access log whose request and response lines are written separately, pairs each response
 * with the earlier request that carries the same key field, and reports per-vector counts and
 * response times through sendData once per interval. parseOption reads the command line and finds
 * the directory and the file-name pattern; runOnce then builds the vector list, waits for a
 * matching file, and keeps reading new lines from a saved byte offset. Each line is offered to
 * every vector, which stores request times by key and turns matched responses into latency
 * samples. The newest matching file by modification time is followed, and a periodic check catches
 * truncation, deletion or a newer file. printData writes one line per vector and clearAll resets
 * the interval counters after it.
 */
package com.dorrerio.monitoring.accesslog;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All reading state lives in instance fields, so one object follows one log at a time; runOnce
 * depends on parseOption having set filePath, fileName and both line markers first.
 */
public class cm_multiline_accesslog_monitor extends cm_generic_monitor implements Monitor {

  /**
   * Set by -Z; when true, spaces inside the first {...} block of a line are removed before the
   * line is split into fields.
   */
  private boolean ZIDFlag = false;
  /**
   * The timestamp is read from fields TIME_FIELD_INDEX-1 and TIME_FIELD_INDEX joined with a space,
   * so the line must have more fields than this value.
   */
  private int TIME_FIELD_INDEX = 1; // Date field index having date and time OR
                                    // date and index separately
  private String dateFormat = "yyyy-MM-dd HH:mm:ss,SSS"; // Default date format
                                                         // for date field

  private static String separator = " "; // Default after space in the line
  /**
   * Marks a request line; it is tested with indexOf, so it is literal text and not a regex.
   */
  private String requestPattern;
  /**
   * Marks a response line, also tested as literal text; it is checked only when the request marker
   * is absent from the line.
   */
  private String responsePattern;
  private String cmdName;
  /**
   * Full path from -f, or the path printed by the -c command; its last segment may contain '*' and
   * becomes fileName.
   */
  private String accessLogfilePath;
  /**
   * Candidate files ordered by CustomComparator so last() is the newest; the overridden addAll
   * clears the set first, so each listing replaces the previous one.
   */
  private TreeSet<File> sortedSetOfFiles = null;
  private String fileName;
  private String filePath;
  /**
   * Byte position rather than a line count, passed straight to RandomAccessFile.seek.
   */
  private long offSet = 0; //The position for next read operation
  private long lastModificationDate = 0;
  /**
   * Reader on lastFile; replaced when another file is chosen or truncation is found, and closed in
   * runOnce's finally block.
   */
  RandomAccessFile rafLogFile = null;
  /**
   * File currently followed; null before a match is found or after it disappears, which makes
   * setLatestFile open the newest candidate.
   */
  private File lastFile = null;

  /**
   * Zero-based field index of the request key for the overall vector, from -O; -1 means not given.
   */
  int uid = -1;

  /**
   * Milliseconds slept between polls of the open file.
   */
  private final long TIME_TO_SLEEP = 10;
  /**
   * Ten seconds, in milliseconds, between rollover checks.
   */
  private final long FILE_ROLL_OVER_TIME = 1 * 10 * 1000;
  ArrayList<String> specificPatternList = new ArrayList<String>();
  /**
   * Status codes of the file helpers; TRUE is 0 and FALSE is 1, so results are compared against
   * these names, not against 0 or 1 by meaning.
   */
  private static int TRUE = 0;
  private static int FALSE = 1;
  private static int EXIT = 2;
  /**
   * While it equals 1, a found file is read from its end, skipping lines written before startup;
   * any other value reads from offset 0. It starts at 1, becomes 0 once a file is found, and rises
   * by one after each failed search.
   */
  private int isFirstTime = 1;
  /**
   * Set by getAndSetDataFromFile whenever a line is read and cleared by the rollover timer in
   * runOnce.
   */
  private boolean isFileUpdate = false;

  // Overall Data
  private String overAllVecName = "OverAll";
  /**
   * Set by -A and -U respectively; parseOption rejects the arguments unless at least one is set.
   */
  private boolean isToParseOverallRequests = false;
  private boolean isToParseSpecifiedRequests = false;
  
  /**
   * Gives each vector name a sequence number in first-seen order (0, 1, 2...); header and data
   * output share it, so both number a vector the same way.
   */
  private Map<String, Integer> seqnVectorMap = new HashMap<String, Integer>();
  /**
   * Built in runOnce from the -U options and, when -A is given, the overall vector; empty until
   * then.
   */
  private ArrayList<AccessLogVectorProp> accessLogVectorPropList = new ArrayList<AccessLogVectorProp>();
  private int responseTimeIndex = -1; // Response-Time Index can be mentioned for calculating response time directly from the access log
  
  /**
   * Agent entry point: parses the stored argument string, then either writes the vector header and
   * closes, or blocks in the reading loop until the monitor stops.
   */
  public void startMonitor() {
    try {
      parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs));
      if (printLevel.equalsIgnoreCase("header")) {
        printVector();
      } else {
        runOnce();
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }
 
  /**
   * Writes one line per vector in list order as 'seq:[prefix sep]name|rate time total'. Example:
   * with no prefix, vector Api seen first gets 0, giving '0:Api|' followed by the three values. A
   * failed write closes the monitor, yet the loop still goes on to the next vector.
   */
  private void printData() throws Exception{
    
    if(cmonLog.debugLevel >= cmonLog.INFO){
      cmonLog.debugLog(className, "printData", "", "", "Method called.");
    }
    
    if (newMonParam != null && newMonParam.getNumSamples() > 1) {
      sendData("SAMPLE_BEGIN\n");
    }
    
    for(int i = 0; i < accessLogVectorPropList.size(); i++) { 
      String strMonName = accessLogVectorPropList.get(i).getVectorName();
      
      String strVectorNameTemp = "";
      String strOutPut = "";
        
      // size() equals the count of numbers already handed out, so a new name gets the next free
      // number.
      if (!seqnVectorMap.containsKey(strMonName))
        seqnVectorMap.put(strMonName, seqnVectorMap.size());
      
      strVectorNameTemp = "";

      // Empty and NOPREFIX both mean no prefix; parseOption already turns NOPREFIX into an empty
      // string.
      if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX")){
        strVectorNameTemp = seqnVectorMap.get(strMonName) + ":" + vectorPrefix + strVectorSeparator + strMonName;
      }else{
        strVectorNameTemp = seqnVectorMap.get(strMonName) + ":" + strMonName;
      }
        
      // Rate and response time come from each vector's data holders; the third value is the
      // running total, which clearAll leaves untouched.
      strOutPut = strVectorNameTemp + "|" + accessLogVectorPropList.get(i).getResponseRateData().getCurrData() + " " + 
          accessLogVectorPropList.get(i).getResponseTimesData().getCurrData() + " " + accessLogVectorPropList.get(i).getTotalRequestCount() + "\n";
      
      if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "printResult", "", "",
          "Result for vector name = " + strMonName + ", data = " + strOutPut);
      }
      try {
        sendData(strOutPut + "" );
      } catch (IOException ioe) {
        cmonLog.stackTraceLog(className, "printResult", "", "",
            "Exception in writing data to output stream: ", ioe);
        closeMonitor();
      }
    }
      
    if (newMonParam != null && newMonParam.getNumSamples() > 1) {
      sendData("SAMPLE_END\n");
    }
  }
  
  /**
   * Shared by all constructors; newMonParam is null for the command-line one. The anonymous
   * TreeSet makes addAll replace the contents instead of merging, so a file deleted from the
   * directory does not stay a candidate. printLevel is set to data after configureLogsAndParam
   * runs.
   */
  private void setInitialConfig(MonParameters newMonParam) {
    debugLogfileName = "cm_generic_multiline_accesslog_mon_debug";
    errorLogfileName = "cm_generic_multiline_accesslog_mon_error";
    className = "cm_generic_multiline_accesslog_mon";
    configureLogsAndParam(newMonParam);
    this.newMonParam = newMonParam;
    
    sortedSetOfFiles = new TreeSet<File>(new CustomComparator()){
      private static final long serialVersionUID = 1L;
      public boolean addAll(Collection<? extends File> c) {
          super.clear();
          return super.addAll(c);
      }
    };
   
    printLevel = "data";
  }

  /**
   * Used by main, where no agent parameters exist and every setting comes from parseOption.
   */
  public cm_multiline_accesslog_monitor() {
    setInitialConfig(null);
  }

  /**
   * Server mode: output goes to the server stream, and runOnce reads heartbeats from the server
   * after each read.
   */
  public cm_multiline_accesslog_monitor(Server nsObj) {
    this.server = nsObj;
    setInitialConfig(nsObj.monParameters);
    outToClient = server.outTOClient;
  }

  /**
   * Executor mode: runOnce polls executor.isMonitorOver instead of reading heartbeats.
   */
  public cm_multiline_accesslog_monitor(MonitorExecutor executor) {
    this.executor = executor;
    setInitialConfig(executor.getMonParameters());
  }

  /**
   * Parses options with GNU getopt, checks the required combinations, decodes the file source and
   * splits it into directory and file-name pattern. Returns false after reporting through usage,
   * which also closes the monitor. -U values are only collected here and become vectors later in
   * runOnce.
   */
  public boolean parseOption(String[] cmdargs) {
    boolean reqPatternFlag = false;
    boolean respPatternFlag = false;
    boolean separatorFlag = false;
    boolean dateFormatFlag = false;
    boolean timeIndexFlag = false;
    boolean intervalFlag = false;
    boolean logFileFlag = false;
    boolean cmdFlag = false;
    boolean vecPrefixFlag = false;
    boolean isUIDSet = false;
    boolean fUID = false;
    boolean responseTimeIndexFlag = false;
    boolean debugLevelFlag = false;
    /* long options */
    LongOpt[] longopts = new LongOpt[15];

    longopts[0] = new LongOpt("reqPattern", LongOpt.REQUIRED_ARGUMENT, null, 's');
    longopts[1] = new LongOpt("respPattern", LongOpt.REQUIRED_ARGUMENT, null, 'e');
    longopts[2] = new LongOpt("sep", LongOpt.REQUIRED_ARGUMENT, null, 'S');
    longopts[3] = new LongOpt("timeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'F');
    longopts[4] = new LongOpt("timeIndex", LongOpt.REQUIRED_ARGUMENT, null, 't');
    longopts[5] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
    longopts[6] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
    longopts[7] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
    longopts[8] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
    longopts[9] = new LongOpt("index", LongOpt.REQUIRED_ARGUMENT, null, 'O');
    longopts[10] = new LongOpt("respIndex", LongOpt.REQUIRED_ARGUMENT, null, 'K');
    longopts[11] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
    longopts[12] = new LongOpt("isSpcRemove", LongOpt.NO_ARGUMENT, null, 'Z');
    longopts[13] = new LongOpt("overallVecName", LongOpt.REQUIRED_ARGUMENT, null, 'A');
    longopts[14] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');

    int code;

    /* Opt Parsing */
    try {
      // Letters followed by ':' take a value and Z takes none; since opterr is off, unknown
      // options reach the default branch and are only logged.
      Getopt g = new Getopt(className, cmdargs, "K:f:s:e:S:F:c:t:i:A:U:X:O:D:Z", longopts);
      g.setOpterr(false);

      while ((code = g.getopt()) != -1) {
        switch (code) {
          case 'D':
            cmonLog.debugLevel = (byte) Integer.parseInt(getAndCheckOptArg(debugLevelFlag, code, g));
            break;

          case 'K':
            responseTimeIndex = Integer.parseInt(getAndCheckOptArg(responseTimeIndexFlag, code, g));
            responseTimeIndexFlag = true;
            break;

          case 's':
            requestPattern = getAndCheckOptArg(reqPatternFlag, code, g);
            reqPatternFlag = true;
            break;

          case 'f':
            accessLogfilePath = getAndCheckOptArg(logFileFlag, code, g);
            logFileFlag = true;
            break;

          case 'e':
            responsePattern = getAndCheckOptArg(respPatternFlag, code, g);
            respPatternFlag = true;
            break;
            
          case 'O':
            try{
              // Used as a zero-based index with no adjustment; a non-numeric value leaves uid at
              // -1 and fUID false, so the -A check below then fails.
              uid = Integer.parseInt(getAndCheckOptArg(isUIDSet, code, g));
              isUIDSet = true;
              fUID = true;
            } catch(Exception e){
              uid = -1;
              cmonLog.errorLog(className, "parseOption", "", "", "In Overall Case UID index is ("+uid+") is not correct.");
            }
            break;

          case 'A':
            // Each -A assigns the name again, so the last value given is kept.
            overAllVecName = getAndCheckOptArg(false, code, g);
            isToParseOverallRequests = true;
            break;

          case 'S':
            // Writes the static field, shared by every instance; String.split later treats it as a
            // regex, so characters such as '|' or '.' need escaping.
            separator = getAndCheckOptArg(separatorFlag, code, g);
            separatorFlag = true;
            break;

          case 'F':
            dateFormat = getAndCheckOptArg(dateFormatFlag, code, g);
            dateFormatFlag = true;
            break;

          case 't':
            try {
              TIME_FIELD_INDEX = Integer.parseInt(getAndCheckOptArg(timeIndexFlag, code, g));
              timeIndexFlag = true;
            } catch (Exception ex) {
              TIME_FIELD_INDEX = 1;
              cmonLog.errorLog(className, "parseOption", "", "", "Time Index field(" + TIME_FIELD_INDEX + ") is not correct. Taking default Time field index = 1");
            }
            break;

          case 'i':
            String strInterval = getAndCheckOptArg(intervalFlag, code, g);
            interval = cmonUtils.ValidateInterval(strInterval);
            intervalFlag = true;
            break;

          case 'c':
            cmdName = getAndCheckOptArg(cmdFlag, code, g);
            cmdFlag = true;
            break;
            
          case 'X':
            vectorPrefix = getAndCheckOptArg(vecPrefixFlag, code, g);
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            vecPrefixFlag = true;
            break;

          case 'U':
            // Each -U is kept raw; parseSpecifiedLogOption decodes and validates it when runOnce
            // starts.
            String strUrlData = getAndCheckOptArg(false, code, g);
            if(!specificPatternList.add(strUrlData)) {
              cmonLog.errorLog(className, "parseOption", "", "", "Error while adding urlData '" + strUrlData + "' in list");
            }
            isToParseSpecifiedRequests = true;
            break;
          case 'Z':
            ZIDFlag = true;
            break;

          default:
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }

      if (cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className, "parseOption", "", "",
            "Command Line Options: debugLevel = " + cmonLog.debugLevel + ", responseTimeIndex = " + responseTimeIndex + ", requestPattern = " + requestPattern + ", cmdName = " +cmdName+
            ", responsePattern = " + responsePattern + ", separator = " + separator + ", dateFormat = " + dateFormat + ", TIME_FIELD_INDEX = " +
                TIME_FIELD_INDEX + ", uid = " + uid + ", strInterval = " + interval + ", accessLogfilePath = " + accessLogfilePath + ", overAllVecName = " + 
                overAllVecName + ", strUrlData = " + ", vectorPrefix = " +vectorPrefix + ", isSpcRemove = " );
      }
      // Either a command or a file path is enough; when both are given, the command branch below
      // wins.
      if (!(cmdFlag || logFileFlag)) {
        usage("Mandatory option [-c/--cmd] or [-f/--logFile] is missing. Command Name and File Name are mandatory fields");
        return false;
      }

      if (!(reqPatternFlag && respPatternFlag)) {
        usage("Mandatory option [-s/--reqPattern] and [-e/--respPattern] is missing. Start pattern for requestLine and end pattern for responseLine are mandatory fields");

        return false;
      }
      if (!(isToParseOverallRequests || isToParseSpecifiedRequests)) {
        usage("Mandatory option [-A/--overallVecName] and/or [-U/--url] is missing");

        return false;
      }
     
      // The overall vector needs a key field, so -A is accepted only with a valid -O.
      if(isToParseOverallRequests && !(fUID)) {         
         usage("Option [-O/--index <uid index>] is mandatory while getting data for overall.");
         return false;
      }
      
      // The words space and tab, in any case, stand for those characters; any other value is used
      // as given.
      if (separator.equalsIgnoreCase("space"))
        separator = " ";
      else if (separator.equalsIgnoreCase("tab"))
        separator = "\t";

      try{
        
        //Parsing command appropriately
        if(cmdFlag){
          StringBuffer errorMsg = new StringBuffer();
          // A decode error here is only logged as an event and the command is still run, while the
          // file-path branch below rejects the options.
          cmdName = cmonUtils.decodeArgument("cmdName", cmdName, true, errorMsg);
          if(errorMsg.length() > 0)
            logEvent("Major", "Error in doecode command name, error - " + errorMsg.toString());
          
          // The command's output is taken as the log path; null or empty output rejects the
          // options.
          accessLogfilePath = cmonUtils.getFileNameByCommand(cmdName);
          if(cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "After executing the command, the filepath is - " + accessLogfilePath);
          
          if(accessLogfilePath == null || accessLogfilePath.isEmpty()){
            usage("Error in getting file name by command - " + cmdName);
            return false;
          }
        }else if(logFileFlag){
          StringBuffer errorMsg = new StringBuffer();
          accessLogfilePath = cmonUtils.decodeArgument("fileNameWithPath", accessLogfilePath, true, errorMsg);
          if(errorMsg.length() > 0){
            usage("Error in decode file path, error - " + errorMsg.toString());
            return false;
          }
          
          if(accessLogfilePath == null || accessLogfilePath.isEmpty()){
            usage("Error in getting file name by flie - " + accessLogfilePath);
            return false;
          }
          if(cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, file path is - " + accessLogfilePath);
          
          
        }

        
        // Splits at the last platform separator: 'dir/access*.log' gives filePath 'dir' and
        // fileName 'access*.log'. With no separator both stay null, new File(null) below throws,
        // and the catch returns false.
        int lastSepIndex = accessLogfilePath.lastIndexOf(File.separator); // separating file
        if (lastSepIndex != -1) {
          fileName = accessLogfilePath.substring(lastSepIndex + 1, accessLogfilePath.length());
          filePath = accessLogfilePath.substring(0, lastSepIndex);
          if(cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Given directory = " + filePath + ", and file Name = " + fileName);
        }

        File checkFilePath = new File(filePath);

        // Only an absolute, existing directory passes; failing either check logs a Major event and
        // closes the monitor.
        if (!checkFilePath.isAbsolute()) {
          logEvent("Major", "Error in getting file directory name");
          closeMonitor();
        }
        if (!checkFilePath.exists()) { // if file directory does not exist
                                        // then
          logEvent("Major", "Given File directory does not exist");
          closeMonitor();
        }

        return true;

      }catch(Exception ex){
        cmonLog.stackTraceLog(className, "parseOption", "", "", "Caught excpetion in getting file", ex);
        return false;
      }

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Caught excpetion in parsing arguments", ex);
      usage("Exception in parsing monitor paramters = " + ex.toString());
      return false;
    }
  }
  
  private boolean parseSpecifiedLogOption(String strUrlData, StringBuffer errorMsg) {
    int matchMode = 1, patternIndex = -1;
    String strSearchPattern = "", strVectorName = "";
    
    try{
      if(cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "Method Starts. " + strUrlData);
      
      String strDecodedUrlData = cmonUtils.decodeArgument("URL's option", strUrlData, false, false, errorMsg).replace("\\", "");
      if(cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "after decode the pattern, the pattern is " + strUrlData);
      if (errorMsg.length() > 0) {
        errorMsg.append("Error in given pattern " + strUrlData + ", error - " + errorMsg.toString());
        return false;
      }
      
      String[] vecSplit = cmonUtils.split(strDecodedUrlData, ",");
      
      for (String str : vecSplit) {
        
        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "Type is: " + str);
        
        if (str.startsWith("M")) {
          String[] patternType = cmonUtils.split(str, ":");
          if (patternType.length != 2) {
            errorMsg.append("-U option for URL is not given properly, for its mode type");
            return false;
          }
          try {
            // A non-numeric mode falls back to 2, exact match, instead of rejecting the option.
            matchMode = Integer.parseInt(patternType[1]);
          } catch (NumberFormatException nfe) {
            cmonLog.stackTraceLog(className, "parseSpecifiedLogOption", "", "", 
                "Error while converting string into integer for mode '" + patternType[1] + "' in access log pattern option [" + strUrlData + 
                                                                                                      "] , therefore setting deafut mode 2 i.e. exact match.", nfe);
            matchMode = 2;
          }  
          if(cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "Mode '" + matchMode + "'");
        }
        
        else if(str.startsWith("P")) {
          String[] patternType = cmonUtils.split(str, ":");
          if (patternType.length != 2) {
            errorMsg.append("-U option for URL is not given properly, for its pattern type");
            return false;
          }
          if(cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "Pattern to be parse: " + patternType[1]);
          strSearchPattern = cmonUtils.decodeArgument("URL's Pattern", patternType[1], false, errorMsg).replace("\\", "");
          if(cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "after decode the pattern is " + strSearchPattern);
          if (errorMsg.length() > 0) {
            errorMsg.append("Error in given pattern " + patternType[1] + ", error - " + errorMsg.toString());
            return false;
          }
          if(cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "Pattern '" + strSearchPattern);
        }
        
        else if(str.startsWith("V")) {
          String[] vectorType = cmonUtils.split(str, ":");
          if (vectorType.length != 2) {
            errorMsg.append("-U option for search pattern (" + strUrlData + ") is not given properly, for its vector name");
            return false;
          }
          if(cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "Vector to be parse: " + vectorType[1]);
          strVectorName = cmonUtils.decodeArgument("URL's Vector", vectorType[1], false, false, errorMsg).replace("\\", "");
          if(cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "after decode the vector is " + strVectorName);
          if (errorMsg.length() > 0) {
            errorMsg.append("Error in given vector " + vectorType[1] + ", error - " + errorMsg.toString());
            return false;
          }
          if(cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "Vector '" + strVectorName);
        }
        
        else if(str.startsWith("I")) {
          String[] indexType = cmonUtils.split(str, ":");
          if (indexType.length != 2) {
            errorMsg.append("-I option for pattern index is not given properly, for its pattern(" + strUrlData + ").");
            return false;
          }
          try {
            // One-based here; the builder call below subtracts one.
            patternIndex = Integer.parseInt(indexType[1]);
          } catch (NumberFormatException nfe) {
            cmonLog.stackTraceLog(className, "parseSpecifiedLogOption", "", "", "Error while converting string into integer for mode '" + indexType[1], nfe);
            return false;
          }          
        }
      }
      
      AccessLogVectorProp propBuilder = new AccessLogVectorProp
          .AccessLogVectorPropBuilder(strSearchPattern, strVectorName, patternIndex - 1, interval)
            .patternType(matchMode)
            .build();
      
      accessLogVectorPropList.add(propBuilder);
      return true;
    }catch(Exception ex) {
      cmonLog.stackTraceLog(className, "parseSpecifiedLogOption", "", "", "Caught Exception: Error in specified pattern option : " + strUrlData, ex);
      errorMsg.append("Caught Exception: Error in specified pattern option : " + strUrlData);
      return false;
    }
  }
  
 
  /**
   * Closes the current reader and sets the offset to 0; callers open a new reader afterwards, and
   * firstTimeReadFile may then move the offset to the file's end.
   */
  private void resetForNewFile() throws Exception {
    if(cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "resetForNewFile", "", "", "Method started");
    
    offSet = 0;
    if (rafLogFile != null) {
      rafLogFile.close();
    }
    rafLogFile = null;
  }
  
  /**
   * Lists the directory with the name pattern and switches to the newest match when it differs
   * from the followed file. Returns TRUE after opening a new reader at offset 0, FALSE when
   * nothing matched or the newest is already followed, and EXIT after an exception, having closed
   * the monitor. Example: with access1.log older than access2.log, last() is access2.log; a newer
   * access3.log makes a later call switch to it.
   */
  public int setLatestFile(File checkFilePath){
    try{
      if(cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "setLatestFile", "", "", "Method called. checkFilePath = " + checkFilePath.getAbsolutePath() + " and file name = " + fileName);
      
      // listFiles returns null when the path cannot be listed; Arrays.asList then throws and the
      // catch returns EXIT.
      sortedSetOfFiles.addAll(Arrays.asList(checkFilePath.listFiles(new CustomFileFilter(fileName))));
      
      if(cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "setLatestFile", "", "", "Fetched file list = " + sortedSetOfFiles);
      
      if(sortedSetOfFiles.size() <= 0){
        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "setLatestFile", "", "", "No file with specified expression found in the path - " + filePath);
        
        // Clearing lastFile means the next listing that finds a match opens the newest file.
        lastFile = null;
        return FALSE;
      }
         
      if(lastFile == null){
        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = " + lastFile + " so going to update lastFile");
        
        lastFile = sortedSetOfFiles.last();
        lastModificationDate = lastFile.lastModified();
        
        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = " + lastFile + " open for read mode");
        
        resetForNewFile();
        rafLogFile = new RandomAccessFile(lastFile, "r");
        return TRUE;
        
      }else if(!sortedSetOfFiles.last().equals(lastFile)) {
        lastFile = sortedSetOfFiles.last();
        lastModificationDate = lastFile.lastModified();
        
        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = " + lastFile + " open for read mode");
        
        resetForNewFile();
        rafLogFile = new RandomAccessFile(lastFile, "r");
        return TRUE;
      }
      return FALSE;      
    }catch(Exception ex){
      cmonLog.stackTraceLog(className, "setLatestFile", "", "", "Exception - In "+"setLatestFile" , ex);
      closeMonitor();
      return EXIT;
    }
  }
  
  
  /**
   * Called while waiting for a file: checks that the directory exists and is a directory, picks
   * the newest match and sets the start offset. When isFirstTime is 1 the offset is the file's
   * current length, so only lines written after startup are read; otherwise reading starts at 0.
   * Returns EXIT after closing the monitor on a bad directory, FALSE when no new file was opened.
   */
  private int firstTimeReadFile(File checkFilePath){
    try{
      if(cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "firstTimeReadFile", "", "", "method called");
      
      if (!checkFilePath.exists()) {
        cmonLog.errorLog(className, "firstTimeReadFile", "", "", "Empty data. File not present =  " + filePath);
        logEvent("Critical", "Given Path for file does not exist. Path - " + filePath);
        closeMonitor();
        return EXIT;
      }
      if (!checkFilePath.isDirectory()){ 
        cmonLog.errorLog(className, "firstTimeReadFile", "", "", "Given path is not a directory. Path - " + filePath);
        logEvent("Critical", "Given path is not a directory. Path - " + filePath);
        closeMonitor();
        return EXIT;
      }
      
      int retValue = setLatestFile(checkFilePath);
      
      if(retValue == EXIT)
        return EXIT;
      else if(retValue == FALSE){
        return FALSE;
      }
      if(isFirstTime == 1){

        offSet = lastFile.length(); 
      }else{
        offSet = 0;
        
      }
        
      return TRUE;
      
    }catch(Exception ex){
      cmonLog.stackTraceLog(className, "firstTimeReadFile", "", "", "Caught Exception in first time reading file = " + checkFilePath, ex);
      closeMonitor();
      return EXIT;
    }
    
  }
  
  /**
   * Called from runOnce every FILE_ROLL_OVER_TIME. A file shorter than the saved offset, e.g. size
   * 1200 against offset 5000, counts as truncated or replaced and is reread from 0 with a fresh
   * reader, returning FALSE so reading goes on. With a wildcard name a newer match may be switched
   * to, also returning FALSE. A vanished file or an exception returns TRUE, sending runOnce back
   * to its search loop.
   */
  @SuppressWarnings("resource")
  private int checkFileRollover(File checkFilePath){
    Object fObject = null;
    if(cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "checkFileRollover", "", "", "Method started");
    try{

      if(lastFile.exists()){
        RandomAccessFile currenntFile = new RandomAccessFile(lastFile, "r");
        long currentFileSize = currenntFile.length();

        if(currentFileSize < offSet){ // File is replaces by new file
          if(cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "checkFileRollover", "", "", 
                "File ( " + lastFile.getAbsolutePath() +") is replaced by new file as last offset ("+offSet+") is greater than current file size ("+currentFileSize+"). " +
                                                             "Going to read this file from the beggining (Setting offset to 0)");

          resetForNewFile();
          // The handle opened for the size check becomes the new reader, so it stays open here.
          rafLogFile = currenntFile;
          fObject = null;

        }else{
          currenntFile.close();
          // When the followed name equals fileName literally, no other file is searched for.
          if(!lastFile.getName().equals(fileName)){ // File is not fully qualified name
            if(cmonLog.debugLevel >= cmonLog.INFO)
              cmonLog.debugLog(className, "checkFileRollover", "", "", "Reqular expression is given, comparing the current File " + lastFile.getAbsolutePath());

            int retValue = setLatestFile(checkFilePath);
            
            if(retValue == EXIT)
              return EXIT;
          }
        } 

      }else{
        cmonLog.errorLog(className, "checkFileRollover", "", "", "Warning: File ( " + lastFile.getAbsolutePath() +") is no longer existing. It is either removed or renamed. File will read again when created");
        lastFile = null;
        resetForNewFile(); // resetting for new file
        isFirstTime = 2;
        return TRUE;
      }

    }catch(Exception ex){
      cmonLog.stackTraceLog(className, "checkFileRollover", "", "", "caught exception in check file rollover", ex);
      return TRUE;
    }
    return FALSE;
  }
  
  
  
 
  /**
   * Builds and initialises the vectors, then alternates between waiting for a matching file,
   * sleeping one interval per miss, and reading it, polling every TIME_TO_SLEEP ms. Both loops run
   * while the agent parameters are not interrupted, or without end when started from main. Leaving
   * the reading loop returns to the wait loop, which checks for test end first.
   */
  public void runOnce() {
    if(cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");

    File checkFilePath;
    try {
      
      if(isToParseSpecifiedRequests) {
        StringBuffer errorMsg = new StringBuffer();
        // A failure is reported through usage, which closes the monitor; the remaining -U values
        // are still parsed.
        for (String urlData : specificPatternList) {
          if(!parseSpecifiedLogOption(urlData, errorMsg)) {
            usage(errorMsg.toString());
          }
        }
      }
      
      if(isToParseOverallRequests && uid > -1) {
        // Overall vector uses the pattern "ALL" and matches every request on the uid index
        AccessLogVectorProp propBuilder = new AccessLogVectorProp
            .AccessLogVectorPropBuilder("ALL", overAllVecName, uid, interval)
              .setOverAll(true) // To keep it seperate from other vector to match pattern for each request
              .build();
        accessLogVectorPropList.add(propBuilder);
      }
      
      for(AccessLogVectorProp strVectorProp: accessLogVectorPropList) {
        strVectorProp.init();
      }
      
      
      
      int fileStatus = TRUE;
      
      checkFilePath = new File(filePath);
      while ((newMonParam != null && !newMonParam.isInterrupted()) || isFromMain) {
        
        while ((newMonParam != null && !newMonParam.isInterrupted()) || isFromMain) {
          // If test is over. Close Monitor and return.
          if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
            if(cmonLog.debugLevel >= cmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
            closeMonitor();
            return;
          }
          
          // TRUE means a reader is open at the chosen offset; FALSE sleeps one interval and
          // increments isFirstTime before trying again.
          int fileFirstTimeRetValue = firstTimeReadFile(checkFilePath);

          if(fileFirstTimeRetValue == EXIT)
            return;
          else if(fileFirstTimeRetValue == TRUE){
            isFirstTime = 0;
            break; // breaking in search of file
          }
          isFirstTime++;
          
          Thread.sleep(interval);
        }

        // startTime marks the start of the current reporting interval; rolloverStartTime
        // separately times the next rollover check.
        long startTime = System.currentTimeMillis(); // update this if we wait for file roll over
        long rolloverStartTime = startTime;

        while ((newMonParam != null && !newMonParam.isInterrupted()) || isFromMain) { // loop to read same file update

          // The rollover check is due every FILE_ROLL_OVER_TIME ms, counted from rolloverStartTime. It is
          // skipped once when lines were read since the last due check, because isFileUpdate is
          // cleared here. A TRUE result leaves this loop so the outer loop searches for the file
          // again.
          if ((System.currentTimeMillis() - rolloverStartTime) >= FILE_ROLL_OVER_TIME) { // this is to check for file rollover
            if(!isFileUpdate){
              // Check Rollover FIle and provide new File Name
              int fileRolloverRetValue = checkFileRollover(checkFilePath);
              rolloverStartTime = System.currentTimeMillis();

              if(fileRolloverRetValue == TRUE)
                break;
              else if(fileRolloverRetValue == EXIT)
                return;
             
            }else
              isFileUpdate = false;
          }

          // break returns to the outer loop, whose wait loop sees the test over and closes the
          // monitor.
          if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) { // If test is over, stop reading.
            if(cmonLog.debugLevel >= cmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
            break;
          }
            // Data is sent and counters reset only when an interval has elapsed. startTime then
            // restarts the interval.
            if(getAndSetDataFromFile(startTime) == TRUE){
                printData(); // will write the available data into vector
                clearAll(); // will reset the whole data
                startTime = System.currentTimeMillis();
            }
          
          if(cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
          //Read heart beat message
          if(server != null) {
            // Checked after every read pass; a closed connection stops the monitor.
            int retvalue = server.readHearBeatMessageFromNS();
            if (retvalue == Server.CONNECTION_CLOSED) {
              if(cmonLog.debugLevel >= cmonLog.INFO)
                cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
              closeMonitor();
              return;
            }
          } else if(executor != null && executor.isMonitorOver()){
              if(cmonLog.debugLevel >= cmonLog.INFO)
                cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
              closeMonitor();
              return;
          }

          Thread.sleep(TIME_TO_SLEEP);
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception due to: ", e);
      closeMonitor();
    } finally {
      // Runs on every exit, including the early returns above, so the reader is always released.
      try {
        if (rafLogFile != null) {
          rafLogFile.close();
        }
      } catch (IOException ioe) {
        cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in closing log file: ", ioe);
      }
      rafLogFile = null;
    }
  }
  
  /**
   * Called after each printData: resets the interval count, response time and both data holders,
   * but keeps the total count and each vector's pending request map, so a request seen before a
   * report can still pair with a later response.
   */
  private void clearAll(){
    if(cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "clearAll", "", "", "Method called to clear the data.");
    
    for(AccessLogVectorProp strVectorProp: accessLogVectorPropList) {
      strVectorProp.setRequestCount(0L);
      strVectorProp.setResponseTime(0.0);
      strVectorProp.getResponseRateData().init();
      strVectorProp.getResponseTimesData().init();
    }
  }
  
  /**
   * Reads lines from offSet to the end of the file, passing request and response lines to every
   * vector, and saves the offset after each line so the next call resumes there. Returns TRUE once
   * interval ms have passed since startTime, even mid-file, and FALSE otherwise. Example: interval
   * 60000 and startTime 59990 ms ago: the next line read ends the call with TRUE and runOnce
   * reports.
   */
  private int getAndSetDataFromFile(long startTime){
    
    try{
      try {
        // An empty file returns FALSE before the interval check, so no report is sent while it
        // stays empty.
        if (rafLogFile.length() == 0)
          return FALSE;
      } catch (IOException e1) {
        cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception caught in retriving length of log file = " + lastFile.getAbsolutePath(), e1);
      }
      
      rafLogFile.seek(offSet); // readLine() read line from offset
      
      if(cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "Set the file-pointer offset to = " + offSet);

      String strForResponse = "";
      // RandomAccessFile.readLine turns each byte into one char and also returns a last line that
      // has no terminator yet, moving the offset past it.
      while ((strForResponse = rafLogFile.readLine()) != null) {
        isFileUpdate = true;

        offSet = rafLogFile.getFilePointer();
        lastModificationDate = lastFile.lastModified();


        // Comment lines starting with '#' and blank lines are skipped, but the offset has already
        // moved past them.
        if (strForResponse.startsWith("#") || strForResponse.trim().equals("") || strForResponse.trim().length() == 0)
          continue;
        int reqLineNo = strForResponse.indexOf(requestPattern);
        int resLineNo = strForResponse.indexOf(responsePattern);
        
        if(reqLineNo < 0 && resLineNo < 0)
          continue;
        for(AccessLogVectorProp strVectorProp: accessLogVectorPropList) {
          // Every configured vector sees the same line. A line that contains its request pattern
          // counts as a request. Otherwise it counts as a response only
          // if it contains the response pattern.
          if(reqLineNo >= 0)
        	getAndSetRequestResponseTimeInfo(strVectorProp, "request", strForResponse);
          else if(strForResponse.indexOf(responsePattern) > -1)
        	getAndSetRequestResponseTimeInfo(strVectorProp, "response", strForResponse);
        }

        long curTime = System.currentTimeMillis();

        // Checked after every line, so a long backlog delays a report by at most one line's
        // processing.
        if ((curTime - startTime) >= interval) {
          return TRUE;
          
        }
      }
      
      long currTime = System.currentTimeMillis();
      if(currTime - startTime >= interval){ // If Interval is reached then only
        return TRUE;
      }
      
      return FALSE;
    }catch(Exception ex){
      cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception - In "+"getAndSetDataFromFile" , ex);
      return FALSE;
    }
  
  }
 
  /**
   * Compiles the pattern on each call and requires the whole field to match: pattern 'api' fails
   * on '/api/x' while '.*api.*' succeeds. An invalid regex throws up to isPatternMatchFound, which
   * returns FALSE.
   */
  private boolean matchPattern(String strComareLine, PatternMatcher pm) {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "matchPattern", "", "", "Method Starts. Line: " + strComareLine);
    }
    
    boolean isMatchFound = true;
    Pattern p = Pattern.compile(pm.getPatternToMatch());
    Matcher m = p.matcher(strComareLine);
    if (!m.matches()) {
      if (cmonLog.debugLevel >= cmonLog.INFO) {
        cmonLog.debugLog(className, "matchPattern", "", "", 
              "Pattern '" + pm.getPatternToMatch() + "', is Not Found.");
      }
      isMatchFound = false;
    } else {
      if (cmonLog.debugLevel >= cmonLog.INFO) {
        cmonLog.debugLog(className, "matchPattern", "", "", 
            "Pattern '" + pm.getPatternToMatch() + 
              "', is Found.");
      }
    }
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "matchPattern", "", "", 
          "Method Ends. Is all pattern found: " + isMatchFound);
    }
    return isMatchFound;
  }
  
  /**
   * Applies a vector's match mode to one field: 1 regex full match, 2 equals, 3 starts with, 4
   * ends with, 5 contains; any other mode or any exception gives FALSE.
   */
  private int isPatternMatchFound(String strPatternToMatchInLine, String strExpected, int mode) {
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getAndSetRequestResponseTimeInfo", "", "", 
          "method called. Pattern To Match in Line = " + strPatternToMatchInLine + 
            ", Pattern Value In line = " + strExpected + ", Match Pattern Type = " + mode);
    
    int isPatternFound = FALSE; // Pattern is not found
    
    try{
    
      switch (mode) {
        case 1: // regular expression

          PatternMatcher tempPM = new PatternMatcher(strExpected);
          isPatternFound = matchPattern(strPatternToMatchInLine, tempPM)?TRUE:FALSE;
  
          break;
  
        case 2: // exact match
  
          isPatternFound = strPatternToMatchInLine.equals(strExpected)?TRUE:FALSE;
          
          break;
  
        case 3: // starts with
  
          isPatternFound = strPatternToMatchInLine.startsWith(strExpected)?TRUE:FALSE;
          
          break;
  
        case 4: // Ends With
  
          isPatternFound = strPatternToMatchInLine.endsWith(strExpected)?TRUE:FALSE;
          
          break;
  
        case 5: // contains string
  
          isPatternFound = strPatternToMatchInLine.indexOf(strExpected) > -1?TRUE:FALSE;
          
          break;
  
        default:
          
          if(cmonLog.debugLevel >= cmonLog.INFO) 
            cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "Invalid Mode type '" + mode + "', for URL '" + strExpected + "'");
          isPatternFound = FALSE;
          break;
      }
    }catch(Exception e) {
      isPatternFound = FALSE;
    }
    
    return isPatternFound;
  }
  
  /**
   * For one vector and one line: splits the line, parses the timestamp, checks the vector's field,
   * then records the request time under that field's value or, for a response, computes latency
   * against the stored time and updates the counts. The key is the field that was matched, so a
   * response must repeat the request's value at the same index. Returns FALSE when the line is
   * skipped and TRUE otherwise, including a response with no stored request.
   */
  private int getAndSetRequestResponseTimeInfo(AccessLogVectorProp strVectorProp, String strType, String strLine) {
  
    if(cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getAndSetRequestResponseTimeInfo", "", "", "type = " + strType + " method called.");
    try{
     
      String strReqDateTime = "";
      
      String strParsedLine = strLine;
      if(ZIDFlag){
        strParsedLine = parseAndRemoveLineSpace(strLine);
      }
      
      // split treats separator as a regex, and adjacent separators yield empty fields that still
      // count toward indexes.
      String[] reqLineSplit = strParsedLine.split(separator);
      
      String strUid = "";
      
      if (reqLineSplit.length <= TIME_FIELD_INDEX) {
        cmonLog.errorLog(className, "getAndSetRequestResponseTimeInfo", "", "", "Date Time Field is not found in line = " + strLine);
        return FALSE;
      }
      
      // With the default index 1, fields 0 and 1 are joined, so a date field and an 'HH:mm:ss,SSS'
      // field rebuild the default format.
      strReqDateTime = reqLineSplit[TIME_FIELD_INDEX - 1] + " " + reqLineSplit[TIME_FIELD_INDEX];
       
      // A shorter value cannot fill the format; the default format is 23 characters long.
      if(dateFormat.length() > strReqDateTime.length()){
        cmonLog.errorLog(className, "getAndSetRequestResponseTimeInfo", "", "", "Date Time value("+strReqDateTime+") is less then given date format("+dateFormat+"), May be date and time field in separete index.");
        return FALSE;
      }
      
      if(cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "getAndSetRequestResponseTimeInfo", "", "", "Time in request Line = " + strReqDateTime);

      // reqTime is 0 when parsing fails. That is logged and the line is skipped.
      long reqTime = convertDateIntoSecond(strReqDateTime.trim());
      
      if (reqTime <= 0) {
        cmonLog.errorLog(className, "getAndSetRequestResponseTimeInfo", "", "", "Date time(" + strReqDateTime + ") is not converted into miliseconds.");
        return FALSE;
      }
      
      if (reqLineSplit.length < strVectorProp.getPatternIndex()) {
        cmonLog.errorLog(className, "getAndSetRequestResponseTimeInfo", "", "", "Search Pattern Field is not found in line = " + strLine);
        return FALSE;
      }
      
      int matchResult = TRUE;
      // The overall vector accepts every line and only reads the key at its index.
      if(!strVectorProp.isOverAll()) {
        // In case of overall we are not checking the pattern match on the uid indexx
        matchResult = isPatternMatchFound(reqLineSplit[strVectorProp.getPatternIndex()], strVectorProp.getPattern(), strVectorProp.getPatternType());
      }
      
      if(matchResult == FALSE) {
        if(cmonLog.debugLevel >= cmonLog.INFO) 
          cmonLog.debugLog(className, "", "", "", "At index = " + strVectorProp.getPatternIndex() + 
                              " ,pattern(" + strVectorProp.getPattern() + " is not found in line = " + strLine);
        
        return FALSE;
      }
      
      strUid = reqLineSplit[strVectorProp.getPatternIndex()];

      HashMap<String, Long> hmPatten = strVectorProp.getPatternMap();

      if (strType.equals("request")) { // getting where response time is not given directly 
        if (hmPatten.get(strUid) != null && cmonLog.debugLevel >= cmonLog.INFO) {
          cmonLog.debugLog(className, "getAndSetCurData", "", "", "The request Line is already exists so , we are overriding it to latest entry...");
        }
        // A repeated key overwrites the earlier time, so latency is measured from the latest
        // request.
        hmPatten.put(strUid, reqTime);
        
      }else if (hmPatten.get(strUid) != null){
        
        double latency = 0;
        if(responseTimeIndex == -1)
        {
          // Timestamps are in milliseconds and the result in seconds: 10:00:05,250 and
          // 10:00:06,000 differ by 750 ms, giving 0.75.
          latency = ((double)(reqTime - hmPatten.get(strUid))) / (double)1000;
        }
        else
        {
          // The field must look like name=value followed by a two-character suffix: 'rt=125ms'
          // gives '125ms', then '125', parsed as 125.0 and used as is.
          latency = Double.parseDouble(reqLineSplit[responseTimeIndex].split("=")[1].substring(0, reqLineSplit[responseTimeIndex].split("=")[1].length()-2));
        }
  
        // Interval and total counts both rise by one; clearAll resets only the interval count.
        long rateSamples = strVectorProp.getRequestCount() + 1;
        long rateSamples2 = strVectorProp.getTotalRequestCount() + 1;
        strVectorProp.setRequestCount(rateSamples);
        strVectorProp.setTotalRequestCount(rateSamples2);
        strVectorProp.getResponseRateData().setCurrData(cmonLog, cmonUtils, rateSamples + "");
        strVectorProp.getResponseTimesData().setCurrData(cmonLog, cmonUtils, latency + "");
        
        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "getAndSetRequestResponseTimeInfo", "", "", "Complete the Request cycle for Line =" + strLine + " ,where response time calculated as =" + latency);
        
        // Removing the key makes a second response with the same key log an error instead of
        // counting again.
        hmPatten.remove(strUid);

      } else if (hmPatten.get(strUid) == null) {
        cmonLog.errorLog(className, "getAndSetRequestResponseTimeInfo", "", "", "Request line is not found for response line = " + strLine);
      }
      
      return TRUE;
    }catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetRequestResponseTimeInfo", "", "", "", e);
    }
    return FALSE;

  }
  
  /**
   * Removes the spaces between the first '{' and the first '}' so a block with spaces stays one
   * field after splitting: 'a {x: 1, y: 2} b' becomes 'a {x:1,y:2} b'. Only the first block is
   * changed, and replace rewrites every copy of that exact text.
   */
  private String parseAndRemoveLineSpace(String strLine) {
    if(cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "parseAndRemoveLineSpace", "", "", "Method called with LINE =" + strLine);
    }
    if(strLine.indexOf("{") != -1 && strLine.indexOf("}") != -1) {
    String strSpaceRemoveLine = strLine.substring(strLine.indexOf("{"), strLine.indexOf("}")+1);
      if(cmonLog.debugLevel >= cmonLog.INFO) {
        cmonLog.debugLog(className, "parseAndRemoveLineSpace", "", "", "Line Segment TO remove space =" + strSpaceRemoveLine);
      }
      String[] temp = strSpaceRemoveLine.split(" ");
      String strFixedLine = "";
     
      for(String str:temp){
        strFixedLine = strFixedLine +str;
      }
      strLine = strLine.replace(strSpaceRemoveLine,strFixedLine);
    }
    return strLine;
  }
  
  /**
   * Parses with the configured dateFormat and returns epoch milliseconds, not seconds; a failed
   * parse returns 0, which the caller treats as unusable.
   */
  private long convertDateIntoSecond(String strDate) {
    
    if(cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "convertDateIntoSecond", "", "", "method called.");
    
    long date = 0;
    try {
      DateFormat df = new SimpleDateFormat(dateFormat);
      // DateFormat.parse may stop before the end of the text, so extra characters after the
      // formatted part do not cause a failure.
      Date tempDate = df.parse(strDate);
       date = tempDate.getTime();
       return date;
    } catch (Exception ex) {
      ex.printStackTrace();
      cmonLog.stackTraceLog(className, "convertDateIntoSecond", "", "", "Exception in parsing date = ", ex);
    }
    return date;
  }

  /**
   * Reports an ERR_E203 error and closes the monitor with code 0; callers still return after it.
   */
  public void usage(String errMsg) {
    Utils.logErrorMsg(className, outToClient, "ERR_E203", errMsg, executor, cmonLog);
    closeMonitor((byte) 0);
  }

  /**
   * Orders candidate files by last-modified time, oldest first, so last() in setLatestFile is the
   * most recently written match. Files with equal times but different names are ordered by name,
   * so the TreeSet keeps both instead of dropping one as a duplicate.
   */
  class CustomComparator implements Comparator<File> {
  
            @Override
            public int compare(File f1, File f2) {
                long s1 = f1.lastModified();
                long s2 = f2.lastModified();
                if (s1 < s2) {
                  return -1;
                } else if (s1 > s2) {
                  return 1;
                }else if(!f1.getName().equals(f2.getName())){
                  return f1.getName().compareTo(f2.getName());
                }
              return 0;
            }
  }
  
  /**
   * Turns the configured name into a case-insensitive regex that must match the whole file name;
   * each '*' becomes a repeated character class and other regex characters keep their meaning, so
   * 'access*.log' also accepts 'ACCESS-1xlog'.
   */
  class CustomFileFilter implements FilenameFilter {

    String fileNamePattern = "";

    public CustomFileFilter(String fileNamePattern) {
      this.fileNamePattern = fileNamePattern.replace("*", "[a-zA-z0-9\\s\\W.]*");
    }

    @Override
    public boolean accept(File dir, String name) {
      // The pattern is compiled again for each name listed.
      Pattern pattern = Pattern.compile(fileNamePattern, Pattern.CASE_INSENSITIVE);

      Matcher matcher = pattern.matcher(name);

      return matcher.matches();
    }
  }
  /**
   * Command-line run: isFromMain keeps the loops going without agent parameters, and output goes
   * to standard output.
   */
  public static void main(String[] args) throws Exception {
    cm_multiline_accesslog_monitor ml = new cm_multiline_accesslog_monitor();
    ml.isFromMain = true;
    ml.outToClient = new DataOutputStream(System.out);
    ml.parseOption(args);
    if (ml.printLevel.equalsIgnoreCase("header")) {
      ml.printVector();
    } else {
      ml.runOnce();
    }
  }

  /**
   * Writes every vector name on one space-separated line, numbered as printData numbers them, then
   * closes the monitor, so a header run ends here.
   */
  private void printVector() throws Exception {
    if(cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "printVector", "", "", "Method Called.");
    
    StringBuilder strVectorNameTemp = new StringBuilder();
    String vecNameComposite = "";
    if(cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "printVector", "", "", "Total vector(s) are: " + accessLogVectorPropList.size());
    
    for(int i = 0; i < accessLogVectorPropList.size(); i++) {
        String monName = accessLogVectorPropList.get(i).getVectorName();
        if (!seqnVectorMap.containsKey(monName))
          seqnVectorMap.put(monName, seqnVectorMap.size());
        
        // vectorPrefix
        if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX")){
          vecNameComposite = seqnVectorMap.get(monName) + ":" + vectorPrefix + strVectorSeparator + monName;
        }else{
          vecNameComposite = seqnVectorMap.get(monName) + ":" + monName;
        }
        
        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "printVector", "", "", "Getting vector for request = " + vecNameComposite);

        strVectorNameTemp.append(vecNameComposite + " ");
    }
    
    try {
      sendData(strVectorNameTemp + "\n" );
    } catch (IOException ioe) {
      cmonLog.errorLog(className, "printVector", "", "", "Exception in writing data to output stream: " + ioe);
      cmonLog.stackTraceLog(className, "printVector", "", "", "Exception in writing data to output stream: ", ioe);
    }
    closeMonitor();
  }
}
