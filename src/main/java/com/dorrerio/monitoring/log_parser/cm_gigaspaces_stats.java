/*
 * Tails the newest log file in a directory whose name matches a wildcard pattern, and turns
 * request log lines into per-interval response-time and request-rate figures. parseOpt reads the
 * options: the file pattern, the field separator, the one-based field positions of the request id,
 * date and time, and the timestamp format. runOnce then loops once per interval and calls
 * getAndSetDataFromFile, which picks the file through setLatestFile and hands it to
 * parseAndSetDataForGS at the saved offset. A request id seen twice yields a response time, the
 * gap between its two timestamps. printData sends one line per interval through the server socket,
 * the executor or standard output. The loop stops when the test run is over or the parameters
 * report an interrupt, and closeMonitor then ends the thread or exits the process, depending on
 * how it was started.
 */
package com.dorrerio.monitoring.log_parser;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;

import gnu.getopt.Getopt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Pattern;

import monitor.common.CmonConfig;
import monitor.common.CmonGraphData;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class cm_gigaspaces_stats implements Monitor
{
  
  /**
   * Used as the Getopt program name, as the prefix of both log file names and as the class tag on
   * every log entry.
   */
  private String className = "cm_gigaspaces_stats";
  
  CmonConfig cmonConfig = null;
  CmonLog cmonLog = null;
  CmonUtils cmonUtils = null;

  Server server = null;

  MonParameters monParam = null;

  /**
   * Base names only; setInitialConfig may add a test-run and partition suffix before
   * logfileNameExtn is appended.
   */
  private String debugLogfileName = className + "_debug";
  private String errorLogfileName = className + "_error";
  private String logfileNameExtn = ".log";
  /**
   * Stays "NA" unless Utils.getTestRun supplies a run, and "NA" leaves the log names without a
   * suffix.
   */
  private String strTestRun = "NA";

  private String fileName = null;
  private String filePath = null;
  /**
   * The words "space" and "tab" are turned into the real characters by parseOpt; any other value
   * is used as the literal split string and also joins the date and time fields before they are
   * parsed.
   */
  private String separator = "space";
  /**
   * Milliseconds between reads; passed straight to Thread.sleep and divided by 1000 for the rate
   * series and log messages.
   */
  private long interval = 10000;

  /**
   * Open requests: the key is the hashCode of the extracted request id text, the value is the
   * epoch milliseconds of its first sighting; the entry is removed when the id is seen a second
   * time.
   */
  private HashMap<Integer, Long> hmapUrl = new HashMap<Integer, Long>();

  private boolean isFromMain = false;
  /**
   * True until the first matching file is found; that first pass starts reading at the file's end,
   * so lines already present at start are never parsed.
   */
  private boolean isFirstTimeReading = true;
  private boolean isMonRunAsThread = false;

  // client communication related variables
  private OutputStream out = null;
  private DataOutputStream outToClient = null;

  /**
   * Ordered by CustomComparator with the oldest modification first, so last() is the newest
   * matching file.
   */
  private TreeSet<File> sortedSetOfFiles = null;
  private File lastFile = null;
  /**
   * Byte position where the next read starts; moved forward only past complete lines, and reset to
   * 0 when a new file is chosen or the file shrinks.
   */
  private long offSet = 0; // initially offSet will be last line
  

  /**
   * Pairs completed in the current interval; zeroed by clearAll after each printed line.
   */
  public long requestCount = 0;
  /**
   * Pairs completed since start; never reset, and printed as the third value of each line.
   */
  public long totalRequestCount = 0;
  /**
   * Gap of the most recently completed pair, in milliseconds.
   */
  public long responseTime = 0;

  /**
   * One-element arrays built by setObject; runOnce calls setObject before any parsing touches
   * element 0.
   */
  private CmonGraphData[] responseTimesData = null;
  private CmonGraphData[] responseRateData = null;

  /**
   * Set to 1 by -D or by a debugFlag of "on"; most debug messages need this flag and also
   * cmonLog.debugLevel at INFO or above.
   */
  private int debugLevel = 0;
  
  //Default timeIndex,reqIDIndex and timeFormat is set (if user does not provide values then it will be set to default values)
  private int TIME_INDEX = 2;
  /**
   * Zero-based positions after a line is split on separator. The command line gives them
   * one-based, so -t 3 becomes 2. The defaults read field 1 as the request id, field 2 as the date
   * and field 3 as the time.
   */
  private int REQUEST_ID_INDEX = 0;
  /**
   * SimpleDateFormat pattern applied to date + separator + time; the single space in the default
   * matches the default separator.
   */
  private String timeFormat = "yyyy-MM-dd HH:mm:ss,SSS";
  private int DATE_INDEX = 1;
  /**
   * A positive value adds its own suffix to the log names and is passed to the test-over check.
   */
  private long partitionID = 0;
  MonitorExecutor executor = null;
  
  
  /**
   * Shared by all constructors: builds the config, log and utility objects, derives the log names
   * and the default interval, and prepares the file set, all of which the other methods assume
   * exist.
   */
  private void setInitialConfig(MonParameters monitorParameters){
    monParam = monitorParameters;
    cmonConfig = new CmonConfig();
    cmonConfig.addConfigParam("logFilePath", "logs");

    strTestRun = Utils.getTestRun(monitorParameters);
    partitionID = Utils.getPartitionID(monitorParameters);
    // With test run 7 and partition 2 the debug log becomes cm_gigaspaces_stats_debug_7_2.log;
    // with partition 0 it becomes cm_gigaspaces_stats_debug_7.log.
    if (!strTestRun.equals("NA")) { 
      //If partition ID present then create the log file name with partition_id
      if(partitionID > 0)
      {
        debugLogfileName += "_" + strTestRun + "_" + partitionID;
        errorLogfileName += "_" + strTestRun + "_" + partitionID;
      }
     else
     { 
      debugLogfileName += "_" + strTestRun;
      errorLogfileName += "_" + strTestRun;
      }
    }

    cmonLog =
        new CmonLog(debugLogfileName + logfileNameExtn, errorLogfileName + logfileNameExtn, cmonConfig);
    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);

    // The config can turn debugging on before any option is parsed; -D later does the same.
    if (cmonConfig.getValue("debugFlag").equalsIgnoreCase("on")) {
      debugLevel = 1;
    }
    
    // addAll is overridden to clear the set first, so each setLatestFile scan replaces the
    // contents with the current listing instead of merging it with entries for files that are
    // gone.
    sortedSetOfFiles = new TreeSet<File>(new CustomComparator())
    { 
      @Override
      public boolean addAll(Collection col)
      { 
        super.clear();
        return super.addAll(col);
      };
    };
  
    interval = Utils.getDefaultInterval(monitorParameters);
  }

  /**
   * Used by main; with neither a server nor an executor, closeMonitor ends the process with
   * System.exit.
   */
  public cm_gigaspaces_stats() {
    setInitialConfig(null);
  }

  /**
   * Thread mode through a server, whose monParameters supply the test run, partition and interval
   * here and the argument string in startMonitor.
   */
  public cm_gigaspaces_stats(Server server){
    
    this.server = server;
    setInitialConfig(server.monParameters);
  }

  /**
   * Thread mode through an executor, which also receives all output and events in place of
   * outToClient.
   */
  public cm_gigaspaces_stats(MonitorExecutor monitorExecutor) {
    this.executor = monitorExecutor;
    setInitialConfig(monitorExecutor.getMonParameters());
  }

  /**
   * Reads the options into fields, resolves the file from -c or -f, splits it into a directory and
   * a name pattern, and checks the indexes; any exception closes the monitor with code -1.
   */
  private void parseOpt(String[] args) {
    String cmdName = null;
    String fileNameWithPath = null;
    
    boolean is_c = false;
    boolean is_f = false;
    boolean is_i = false;
    boolean is_t = false;
    boolean is_r = false;
    boolean is_s = false;
    boolean is_F = false;
    boolean is_d = false;

    // Standard output is the client stream only when run from main; in thread modes startMonitor
    // sets it, or the executor is used instead.
    if (isFromMain) {
      out = System.out;
      outToClient = new DataOutputStream(out);
    }

    try {
      // In the option string a colon marks an option that takes an argument, so every option
      // except -D needs one.
      Getopt g = new Getopt(className, args, "c:f:i:t:r:d:s:F:D");

      int op;
      while ((op = g.getopt()) != -1) {
        switch (op) {
          case 'c':
            cmdName = getAndCheckOptArg(is_c, op, g);
            is_c = true;
            break;

          case 'f':
            fileNameWithPath = getAndCheckOptArg(is_f, op, g);
            is_f = true;
            break;

          case 's':
            separator = getAndCheckOptArg(is_s, op, g);
            is_s = true;
            break;

          case 'F':
            timeFormat = getAndCheckOptArg(is_F, op, g);
            is_F = true;
            break;

          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            debugLevel = 1;
            break;

          case 'i':
            String n = getAndCheckOptArg(is_i, op, g);
            interval = cmonUtils.ValidateInterval(n);

            is_i = true;
            if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1) {
              cmonLog.debugLog(className, "parseOption", "", "",
                  "Final interval = " + (interval / 1000) + " seconds");
            }
            break;

          case 'r':
            try {
              // A non-number falls back to index 0, the first field. A value of 0 gives -1 and is
              // rejected by the check after the loop.
              REQUEST_ID_INDEX = Integer.parseInt(getAndCheckOptArg(is_r, op, g)) - 1;
              is_r = true;
            } catch (Exception ex) {
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, "parseOption", "", "",
                    "Given Invalid option for URL IndexFiled" + " so setting it to default = " + 1);
              }
              REQUEST_ID_INDEX = 0;
            }
            break;

          case 't':
            try {
              // Falls back to index 2, the third field, when the argument is not a number.
              TIME_INDEX = Integer.parseInt(getAndCheckOptArg(is_t, op, g)) - 1;
              is_t = true;
            } catch (Exception ex) {
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, "parseOption", "", "",
                    "Given Invalid option for TimeField" + " so setting it to default = " + 2);
              }
              TIME_INDEX = 2;
            }
            break;

          case 'd':
            try {
              // Falls back to index 1, the second field, when the argument is not a number.
              DATE_INDEX = Integer.parseInt(getAndCheckOptArg(is_d, op, g)) - 1;
              is_d = true;
            } catch (Exception ex) {
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, "parseOption", "", "",
                    "Given Invalid option for TimeField" + " so setting it to default = " + 2);
              }
              DATE_INDEX = 1;
            }
            break;

          case '?':
            // Getopt returns '?' for an unknown option; usage then logs it and closes the monitor.
            usage("Invalid option -" + (char) g.getOptopt() + " given");
            break;

          default:
            break;
        }
      }

      // At least one of -c and -f must name the file.
      if (!is_c && !is_f) {
        if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1) {
          cmonLog.debugLog(className, "parseOption", "", "", "Mandatory option [-c] or [-f] is missing");
        }
        usage("Mandatory option [-c] or [-f] is missing");
      }

      // Only the words space and tab are translated, ignoring case; other strings stay as typed.
      if (separator.equalsIgnoreCase("space")) {
        separator = " ";
      } else if (separator.equalsIgnoreCase("tab")) {
        separator = "\t";
      }

      // -c gives a command name that cmonUtils resolves to the file path. An empty result is
      // logged here but does not stop parsing. When both -c and -f are given, the path from -c
      // replaces the -f value before the -f block decodes it.
      if (is_c) {

        StringBuffer errBuffer = new StringBuffer();

        if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
          cmonLog.debugLog(className, "parseOption", "", "", "the given command name is - " + cmdName);
        cmdName = cmonUtils.decodeArgument("cmdName", cmdName, true, errBuffer);

        if (errBuffer.length() > 0) {
          logEvent("Major", "Error in doecode command name, error - " + errBuffer.toString());
        }
        fileNameWithPath = cmonUtils.getFileNameByCommand(cmdName);

        if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
          cmonLog.debugLog(className, "parseOption", "", "",
              "After executing the command, the filepath is - " + fileNameWithPath);
        if (fileNameWithPath == null || fileNameWithPath.equals("")) {
          logEvent("Major", "Error in getting file name by command - " + cmdName);
        }
      }

      if (is_f) {

        StringBuffer errBuffer = new StringBuffer();
        if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
          cmonLog.debugLog(className, "parseOption", "", "", "the file path is - " + fileNameWithPath);
        fileNameWithPath = cmonUtils.decodeArgument("fileNameWithPath", fileNameWithPath, true, errBuffer);

        if (errBuffer.length() > 0) {
          logEvent("Major", "Error in doecode file path, error - " + errBuffer.toString());
        }
        if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
          cmonLog.debugLog(className, "parseOption", "", "",
              "the after decoding, file path is - " + fileNameWithPath);
      }

      // The last separator splits the path: "dir/app*.log" gives filePath "dir" and the name
      // pattern "app*.log". A bare name uses the current directory.
      int indx = fileNameWithPath.lastIndexOf(File.separator);
      if (indx != -1) { // specific path is given, use current directory
        if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1) {
          cmonLog.debugLog(className, "parseOption", "", "", "Specific path is given, use current directory");
        }

        fileName = fileNameWithPath.substring(indx + 1, fileNameWithPath.length());
        filePath = fileNameWithPath.substring(0, indx);
      } else {
        fileName = fileNameWithPath;
        filePath = ".";
      }

      // Checks the path exactly as given: a missing file logs an event and closes the monitor,
      // while a relative path is only logged.
      File file = new File(fileNameWithPath);

      if (!file.isAbsolute()) {
        logEvent("Major", "Error in getting file name : " + file.getName());
      }
        
      if (!file.exists()) {
        logEvent("Major", "Given file " + file.getName() + " does not exists");
        closeMonitor();
      }
      
      // Catches a 0 given to -r, -t or -d, which becomes -1 after the one-based conversion.
      if (REQUEST_ID_INDEX < 0 || TIME_INDEX < 0 || DATE_INDEX < 0) {
        usage("REQUEST_ID_INDEX (-r) or TIME_INDEX (-t) or DATE_INDEX (-d) cannot be less than 0");
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception due to: ", e);
      closeMonitor(-1);
    }
  }

  /**
   * Logs a Critical event, prints the synopsis to standard output and closes the monitor with code
   * 0.
   */
  private void usage(String msg) {
    logEvent("Critical", msg);
    System.out.println("Error: Usage - " + className
        + " <-c for command Name> OR <-f file Name> [-i interval] [-D debug] [-d date index] [-t time field index] [-r request id field][-F Time format field]");
    closeMonitor();
  }

  /*
   * if command line parsing is success than this method return arguments of
   * options
   */
  private String getAndCheckOptArg(boolean is_opt, int op, Getopt g) {
    // Rejects a repeated option (is_opt already true) and an argument that is missing or starts
    // with '-', so negative numbers cannot be given; both cases go through usage.
    if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
      cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Method called. opt = " + op);
    String arg = g.getOptarg();
    if (is_opt) {
      usage("Duplicate " + (char) op + " option.");
    }
    if (arg == null || arg.startsWith("-")) {
      usage("Invalid option argument - " + arg + ", for option " + (char) op);
    }
    if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1) {
      cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Argument for option " + (char) op + " is " + arg);
    }

    return arg;
  }

  private void closeMonitor() {
    closeMonitor(0);
  }

  /*
   * This method used for closing monitor process according to monitor running
   * mode( thread or java process).
   */
  public void closeMonitor(int exitCode) {
    
    // A server takes precedence over an executor; only when neither is set, as from main, does the
    // process exit with exitCode.
    if (server != null) {
      if(cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      server.endMonitorThread(strTestRun);
    }
    else if (executor != null) {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      executor.endMonitorThread();
    }
    else {
      if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      System.exit(exitCode);
    }
  }

  class PatternMatcher {
    private String patternToMatch;

    public PatternMatcher(String patternToMatch) {
      this.patternToMatch = patternToMatch.replace("*", "[a-zA-z0-9\\s\\W.]*");
    }

    public String getPatternToMatch() {
      return patternToMatch;
    }
  }

  /**
   * Orders files by modification time, oldest first; equal times fall back to name order. It
   * returns 0 only for equal names, which a TreeSet then holds as one entry.
   */
  class CustomComparator implements Comparator<File> { 

    @Override
    public int compare(File file1, File file2)
    { 
      long lastModifiedTime1 = file1.lastModified();
      long lastModifiedTime2 = file2.lastModified();

      if (lastModifiedTime1 < lastModifiedTime2) {
        return -1;
      } else if (lastModifiedTime1 > lastModifiedTime2) {
        return 1;
      } else {

        if (!file1.getName().equals(file2.getName())) {
          return file1.getName().compareTo(file2.getName());
        } else {
          return 0;
        }
      }
    }
  }

  /**
   * Turns the name pattern from the command line into a regular expression in which each * matches
   * any run of the listed characters; the whole name must match, ignoring case.
   */
  class CustomFileFilter implements FilenameFilter { 

    String fileNamePattern = "";

    public CustomFileFilter(String filePrefix)
    {
      // Only * is converted; other regular-expression characters keep their meaning, so the '.' in
      // "app*.log" matches any single character.
      fileNamePattern = filePrefix.replace("*", "[a-zA-z0-9\\s\\W.]*");
    }

    @Override
    public boolean accept(File fileDirectiory, String name)
    { 
      return Pattern.compile(fileNamePattern, Pattern.CASE_INSENSITIVE).matcher(name).matches();
    }
  }

  
  /**
   * Rescans the directory and points lastFile at the newest match. Returns true with offSet 0 when
   * a file is newly chosen. Returns false when the newest match is already lastFile or when
   * nothing matches, and in the second case lastFile is set to null.
   */
  public boolean setLatestFile(File fl)
  { 
    try
    { 
      // listFiles returns null when fl is not a readable directory; Arrays.asList then throws, and
      // the catch turns that into false.
      sortedSetOfFiles.addAll(Arrays.asList(fl.listFiles(new CustomFileFilter(fileName))));
        
      if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
        cmonLog.debugLog(className, "setLatestFile", "", "", "Fetched file list = " + sortedSetOfFiles);
      if (sortedSetOfFiles.size() <= 0)
      {   
        if(cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
          cmonLog.debugLog(className, "setLatestFile", "", "", "No file with specified expression found in the path - " + filePath);
        logEvent("Warning", "No file found with given specific expression(" + fileName + ") in the path - " + filePath);
        lastFile = null;
        return false;
      }
      // Both a first choice and a change of newest file reset offSet to 0; on the very first pass
      // the caller then moves it to the file's end.
      if(lastFile == null)
      { 
        lastFile = sortedSetOfFiles.last();
        offSet = 0;
        return true;
      }
      else if(sortedSetOfFiles.last().equals(lastFile))
      { 
        return false;
      }
      else
      {  
        lastFile = sortedSetOfFiles.last();
        offSet = 0;
        return true;
      }
    } catch (Exception e)
    { 
      cmonLog.stackTraceLog(className, "setLatestFile", "", "", "Exception - In setLatestFile", e);
      return false;
    }
  }
  
  
  /**
   * Returns false only for a bad directory on the first pass, a parse failure or an exception;
   * runOnce prints a line whenever this returns true, even if no line was read.
   */
  private boolean getAndSetDataFromFile()
  { 
    try
    { 
      File fl = new File(filePath);

      if (isFirstTimeReading)
      { 
        if (!fl.exists())
        { 
          cmonLog.errorLog(className, "getAndSetDataFromFile", "", "", "Empty data. File not present =  " + filePath);
          logEvent("Critical", "Given Path for file does not exist. Path - " + filePath);
          return false;
        }
        else if (!fl.isDirectory())
        { 
          cmonLog.errorLog(className, "getAndSetDataFromFile", "", "", "Given path is not a directory. Path - " + filePath);
          logEvent("Critical", "Given path is not a directory. Path - " + filePath);
          return false;
        }
        // No matching file yet: returns true so the loop keeps polling. isFirstTimeReading stays
        // true, so the directory checks repeat next time.
        if (!setLatestFile(fl))
          return true;
        
        // Skips content already in the file, so only lines written after the first successful scan
        // are parsed.
        offSet = lastFile.length();
        isFirstTimeReading = false;
      }
      // After the first pass the directory is rescanned only while lastFile is null, that is,
      // after the file vanished or no file matched.
      if (lastFile == null)
        setLatestFile(fl);

      if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
        cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "Going to read from file - " + lastFile.getName());
    
      // A vanished file clears lastFile, so the next interval picks the newest remaining match and
      // starts it at offset 0.
      if (!lastFile.exists())
      { 
        if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
          cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "File does not exist. File - " + lastFile.getName());
        logEvent("Warning", "File does not exist. File - " + lastFile.getName());
        cmonLog.errorLog(className, "getAndSetDataFromFile", "", "", "Given file does not exists");
        lastFile = null;
         return true;
      }

      RandomAccessFile logFile = new RandomAccessFile(lastFile, "r");
      
      long fileSize = logFile.length();

      // A file shorter than the saved offset was truncated or replaced; reading restarts from its
      // beginning in the next interval.
      if (offSet > fileSize)
      { 
        if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
          cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "File size is smaller than offSet, Or file may be truncated. File - " + lastFile.getName());
        logEvent("Critical", "File size is smaller than offSet, Or file may be truncated. File - " + lastFile.getName());
        offSet = 0;
        logFile.close();
        return true;
      }

      logFile.seek(offSet);

      if (debugLevel == 1)
        cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "Set the file-pointer offset to = " + offSet);
      
      // parseAndSetDataForGS closes logFile on both success and failure.
      if (!parseAndSetDataForGS(logFile))
        return false;
    
      return true;
    } catch (Exception e)
    { 
      cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception - In getAndSetDataFromFile", e);
      return false;
    }
  }
  
 
  /* This method will parse data for gigaspace
   */
  private boolean parseAndSetDataForGS(RandomAccessFile logFile)
  { 
    // Reads complete lines from the current position, pairs the two log lines of each request id
    // and records each pair's gap; the interval count and the running total grow with every pair
    // closed.
    if (cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLog(className, "parseAndSetDataForGS", "", "", "Method Started");
    
    try
    {   
      String line = "";

      while ((line = logFile.readLine()) != null)
      { 
        String time = "";
        String requestID = "";
        String[] lineArray;
        // A last line without its line end is still being written; it is read again next interval.
        long linePos = logFile.getFilePointer();
        if (linePos == logFile.length())
        {
          // The one-byte read after seeking back puts the pointer at linePos again, so the offSet
          // taken below is not changed by this check.
          logFile.seek(linePos - 1);
          int lastByte = logFile.read();
          if (lastByte != '\n' && lastByte != '\r')
            break;
        }
        // The position is saved after every complete line, including skipped ones, so the next interval
        // resumes right after the last line consumed here.
        offSet = logFile.getFilePointer(); // reset the offSet
       
        // Comment lines, blank lines and lines without requestId are consumed, so offSet has
        // already moved past them, but they are never split.
        if (line.startsWith("#") || line.trim().equals("") || !line.contains("requestId"))
        { 
          continue;
        }
        lineArray = cmonUtils.split(line, separator);
        // Only lines that carry "requestId=" together with POST or GET take part in pairing.
        if(line.contains("requestId=") && (line.contains("POST") || line.contains("GET")))
        {
          // A line with too few fields for the largest configured index, or with no "requestId="
          // in the id field, is skipped instead of being indexed past the array.
          if (lineArray.length <= Math.max(REQUEST_ID_INDEX, Math.max(DATE_INDEX, TIME_INDEX))
              || !lineArray[REQUEST_ID_INDEX].contains("requestId="))
            continue;
          // Keeps the text from "requestId=" to the end of the field, so "[requestId=42]" yields
          // "requestId=42]"; both lines must produce the same text to pair.
          requestID = lineArray[REQUEST_ID_INDEX]
              .substring(lineArray[REQUEST_ID_INDEX].indexOf("requestId="), lineArray[REQUEST_ID_INDEX].length())
              .trim();
          
          // Rejoins date and time with the separator, so timeFormat must use that same separator
          // between its date and time parts.
          time = (lineArray[DATE_INDEX].trim() + separator + lineArray[TIME_INDEX].trim());
           
          if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
            cmonLog.debugLog(className, "parseAndSetDataForGS", "", "", "time: " + time + ", request id = " + requestID);
          long timeMillis = convertDateTimeFormatToMillis(time);
          // 0 marks a timestamp that did not match timeFormat; such a line neither opens nor
          // closes a pair.
          if (timeMillis == 0)
            continue;
          // A second sighting closes the pair: a first line at 1000 ms and a second at 1250 ms
          // give responseTime 250. The entry is then removed, so a third sighting opens a new
          // pair.
          if(hmapUrl.containsKey(requestID.hashCode()))
          {  
            if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
              cmonLog.debugLog(className, "parseAndSetDataForGS", "", "", "The request id is already exists so , we are overriding it to latest entry...");
       
            responseTime = timeMillis - hmapUrl.get(requestID.hashCode());
            if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
              cmonLog.debugLog(className, "parseAndSetDataForGS", "", "", "The response time:" + responseTime);
       
            requestCount++;
            totalRequestCount++;

            // Called once per closed pair; the rate series receives the running per-interval
            // count, not 1.
            responseTimesData[0].setCurrData(cmonLog, cmonUtils, responseTime + "");
            responseRateData[0].setCurrData(cmonLog, cmonUtils, requestCount + "");
            hmapUrl.remove(requestID.hashCode());
          }
          else
            hmapUrl.put(requestID.hashCode(), timeMillis);
        }
      } // end of while
      logFile.close();
      return true;
    } catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseAndSetDataForGS", "", "", "Exception due to: ", e);
      try
      {
        logFile.close();
        return false;
      } catch (IOException e1)
      {
        cmonLog.stackTraceLog(className, "parseAndSetDataForGS", "", "", "Exception : ", e1);
        return false;
      }
    }
  }
  
  
  /*
   * this method convert given date and time and convert into milliseconds using
   * given time format
   */
  private long convertDateTimeFormatToMillis(String date)
  { 
    // Parses with timeFormat and returns epoch milliseconds, or returns 0 after logging a Critical
    // event when the text does not match.
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "convertDateTimeFormatToMillis", "", "", "Method Started");
    try
    { 
      DateFormat dt = new SimpleDateFormat(timeFormat);
      // Both timestamps of a pair are read in the same zone, so the gap between them does not
      // depend on the zone chosen.
      dt.setTimeZone(TimeZone.getTimeZone("GMT"));
      return dt.parse(date).getTime();
    } catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "convertDateTimeFormatToMillis", "", "", "Exception due to: ", ex);
      logEvent("Critical", "Time" + date + "is not matching with given Time format " + timeFormat);
    }
    return 0;
  }

  /**
   * Sends the event to the executor when one is set, otherwise to outToClient through cmonUtils,
   * and also writes it to the error log in every case.
   */
  private void logEvent(String level, String event){ 
    if(executor != null) {
      executor.sendOutput(cmonUtils.get_ns_log_event(cmonLog, level, event), true);
    } else {
      cmonUtils.ns_log_event(outToClient, cmonLog, level, event);
    }
    cmonLog.errorLog(className, "logEvent", "", "", event);
  }
  
  /**
   * Builds the graph objects once, then for each interval checks for test end, calls init on both
   * series, reads new lines, prints and clears the counters, and sleeps for interval milliseconds.
   */
  private void runOnce() {
    if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
      cmonLog.debugLog(className, "runOnce", "", "", "Method Started");
    try {
      setObject();

      // && binds tighter than ||: the loop runs while parameters exist and are not interrupted, or
      // always when started from main, where only test end or an exit stops it.
      while (monParam != null && !monParam.isInterrupted() || isFromMain) {

        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1)
        {   
          if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
            cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          break;
        }

        responseTimesData[0].init();
        responseRateData[0].init();

        // printData and clearAll run only on a true result, so counts made before a failed read
        // carry over into the next interval.
        if (getAndSetDataFromFile())
        {
          printData();
          clearAll();
        }

        if (debugLevel == 1)
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);

        Thread.sleep(interval);
      }

      // Reached after test end or an interrupt; closes with code 0.
      closeMonitor();
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception due to: ", e);
      closeMonitor(-1);
    }
  }

  /**
   * Executor output takes precedence; otherwise the text goes to outToClient. writeBytes keeps
   * only the low byte of each char.
   */
  private void sendData(String data) throws Exception {
    
    if (cmonLog.debugLevel >= CmonLog.INFO){
      cmonLog.debugLog(className, "sendData", "", "", "Method Called.");
    }
    if(executor != null){
      executor.sendOutput(data, true);
    }
    else {
      outToClient.writeBytes(data);
      outToClient.flush();
    }
  }

  /**
   * Writes one line of three space-separated values: the response-time data, the rate data and
   * totalRequestCount. A failed write closes the monitor with -1.
   */
  public void printData()
  { 
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "printData", "", "", "Method called...");

    try
    {
      sendData(responseTimesData[0].getCurrData() + " " + responseRateData[0].getCurrData() + " " + totalRequestCount  + "\n");
    } catch (Exception e)
    { 
      cmonLog.errorLog(className, "printResult", "", "", "Exception in writing data to output stream: " + e);
      cmonLog.stackTraceLog(className, "printResult", "", "", "Exception in writing data to output stream: ", e);
      closeMonitor(-1);
    }
   }

  /**
   * Builds one "times" series and one "dataRate" series. The rate series also gets the interval in
   * seconds, so 10000 ms gives 10, which means -i must be parsed before this runs. num fixes the
   * arrays at length 1, and the rest of the class uses index 0 only.
   */
  private void setObject()
  { 
    if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
      cmonLog.debugLog(className, "setObject", "", "", "Method Starts");

    try
    {
      int num = 1;
      responseTimesData = new CmonGraphData[num];
      responseRateData = new CmonGraphData[num];

      String[] dataType = new String[num];

      for (int idx = 0; idx < num; idx++)
      { 
        dataType[idx] = "times";
        responseTimesData[idx] = new CmonGraphData();
        
        if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
          cmonLog.debugLog(className, "setObject", "", "", "DataType[" + idx + "]: " + dataType[idx] + ", for responseTimesData[" + idx + "]");
        
        responseTimesData[idx].initAndSetData(dataType[idx], "NA", "1");
        
        dataType[idx] = "dataRate";
        responseRateData[idx] = new CmonGraphData();
        
        if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
          cmonLog.debugLog(className, "setObject", "", "", "DataType[" + idx + "]: " + dataType[idx] + ", for responseTimesData[" + idx + "]");
      
        responseRateData[idx].initAndSetData(dataType[idx], "NA", "1");
        responseRateData[idx].setInterval(interval / 1000);
      }
    } catch (Exception ex)
    { 
      cmonLog.stackTraceLog(className, "setObject", "", "", "Exception due to :", ex);
    }
  }
  
  /**
   * Resets the per-interval values after printing; totalRequestCount and the open requests in
   * hmapUrl are kept.
   */
  public void clearAll()
  { 
    this.requestCount = 0;
    this.responseTime = 0;
  }
  
  /*
   * Entry point when the monitor runs as a thread: reads the arguments from the
   * server or executor, parses them and starts the read loop.
   */

  @Override
  public void startMonitor() {
    if(debugLevel == 1)
      cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    try {
      isMonRunAsThread = true;
      String arg = null;

      // With a server, output goes to its client socket; otherwise an executor must be set, since
      // its parameters are read directly.
      if(server != null){
        out = server.clientSocket.getOutputStream();
        outToClient = new DataOutputStream(out);
        if(debugLevel == 1)
          cmonLog.debugLog(className, "startMonitor", "", "", "Agrument(s) - " + server.monParameters.cmdArgs);
        arg = server.monParameters.cmdArgs;
      }
      else{
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        arg = executor.getMonParameters().cmdArgs;
      }

      // The argument string is split into an array and parsed the same way as main's arguments.
      parseOpt(cmonUtils.convertStringTOStringArray(arg));

      if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1)
        cmonLog.debugLog(className, "startMonitor", "", "", "Test Run num - " + strTestRun);

      runOnce();
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", ex);
    }
  }

  /**
   * Standalone run: output and events go to standard output, and closeMonitor ends the process.
   */
  public static void main(String[] args) {

    cm_gigaspaces_stats log = new cm_gigaspaces_stats();
    log.isFromMain = true;
    log.parseOpt(args);
    log.runOnce();
  }

  @Override
  public void setDebugLevel(byte level) {
    // Sets only the log's level; the class's own debugLevel flag from -D or the config stays as it
    // is, and most messages need both.
    cmonLog.debugLevel = level;    
  }

}
