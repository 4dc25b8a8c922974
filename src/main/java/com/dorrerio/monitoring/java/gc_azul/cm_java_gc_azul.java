/*
 * Runs as a standalone monitor that follows a garbage-collection log and prints one line of
 * counter values per interval. The constructor reads the test run, vector name, partition and
 * default interval from system properties and sets up logging. parseOption picks the log file,
 * either directly with -f or from a command with -c. setObject then builds the new-gen and old-gen
 * counter arrays, and runOnce loops forever. Each pass sleeps, stops if the test is over,
 * refreshes the path, resets the counters, lets the shared StatusOfFile read into them and prints
 * when that read returns true.
 */
package com.dorrerio.monitoring.java.gc_azul;

import gnu.getopt.Getopt;

import java.io.File;
import java.util.Arrays;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * One instance carries all state between steps: option values set by parseOption, counter arrays
 * built by setObject, and the StatusOfFile references that runOnce passes along each cycle, all
 * driven from the single thread started in main.
 */
public class cm_java_gc_azul {
  private String className = "cm_java_gc_azul";
  private String cmdName = "";
  /**
   * Set by -F and handed unchanged to getDataFromFile on every read.
   */
  private String field = "";
  /**
   * Set by -h through Integer.parseInt; stays 0 when -h is absent and is passed to getDataFromFile
   * together with field.
   */
  private int hedNum = 0;
  private String strDataType = "NA";
  private String strCalculateBy = "NA";
  private String filePath = "";
  private String fileName = "";
  private String delimit = " ";
  /**
   * Counters per generation; setObject builds this many for new gen and as many for old gen, so a
   * printed line carries 86 values when this is 43.
   */
  private int reqd_Field_Num = 43;
  /**
   * Starting value only: the constructor replaces it with getDefaultInterval's result, and -i in
   * parseOption can replace that again, so the command line wins over MON_FREQUENCY.
   */
  long interval = 10000;
  CmonConfig cmonConfig;
  CmonLog cmonLog;
  CmonUtils cmonUtils;
  /**
   * The field shares its type's name: in StatusOfFile = prevStatusOfFile the name means this
   * field, while new StatusOfFile(...) means the type. After each getCurData both fields point at
   * the same object.
   */
  StatusOfFile StatusOfFile, prevStatusOfFile;
  /**
   * Indexed in parallel: runOnce loops over the new-gen length and also resets the old-gen entry
   * at the same index, so both arrays must stay the same length, as setObject makes them.
   */
  GCData arrGCDataNewGen[], arrGCDataOldGen[];
  private String logFileName = "";
  private String strTestRun = "NA";
  private String strVectorName = "NA";
  private String debugLogfileName = "cm_java_gc_Azul_debug";
  private String errorLogfileName = "cm_java_gc_Azul_error";
  private String logfileNameExtn = ".log";
  /**
   * Read from MON_PARTITION_IDX; when positive it is appended to the test run in the log name, and
   * it is always passed to isTestOver.
   */
  private long partitionID = 0;
  private String lastFileName = "";

  public cm_java_gc_azul() {
    cmonConfig = new CmonConfig();
    cmonConfig.addConfigParam("logFilePath", "logs");

    // Get test run, vector name and partition id
    strTestRun = getTestRun();
    strVectorName = getVectorName();
    partitionID = getPartitionID();

    // With test run 1234 and partition 3 the log is keyed as 1234_3; with 0, or an unparsable
    // MON_PARTITION_IDX that getPartitionID turned into 0, it is keyed as 1234.
    if (partitionID > 0)
      cmonLog = CmonUtils.genCmonLog(className, strTestRun + "_" + partitionID, strVectorName, cmonConfig);
    else
      cmonLog = CmonUtils.genCmonLog(className, strTestRun, strVectorName, cmonConfig);

    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);

    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "Constructor", "", "", "TestRun= " + strTestRun + " VectorName" + strVectorName);

    // Getting and set the default interval
    interval = getDefaultInterval();
  }

  /**
   * Method responsible for getting the interval from the
   * MON_FREQUENCY system property otherwise sending the default interval
   * @return sample interval in milliseconds
   */
  private int getDefaultInterval() {

    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getDefaultInterval", "", "", "Method Starts.");
    int intDefaultInterval = 10000; // default interval is 10000 milliseconds

    if (System.getProperty("MON_FREQUENCY") != null) {
      String sampleInterval = System.getProperty("MON_FREQUENCY");
      try {
        // Non-numeric text throws NumberFormatException, caught below, so intDefaultInterval keeps
        // 10000 and the error message shows that 10000 rather than the bad text.
        intDefaultInterval = Integer.parseInt(sampleInterval);
      } catch (Exception e) {
        cmonLog.errorLog(className, "getDefaultInterval", "", "", "Error in getting sample interval " + intDefaultInterval);
      }
    }

    if (intDefaultInterval <= 0) // Inetrval can not be <=0, reset to the default sample interval
      intDefaultInterval = 10000;

    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getDefaultInterval", "", "", "Default interval= " + intDefaultInterval);
    // After the reset above the result is always positive, so the constructor never stores a zero
    // or negative interval from this source.
    return intDefaultInterval;
  }

  /**
   * Method to get the testrun number
   * @return test run from MON_TEST_RUN, or the current value if not set
   */
  public String getTestRun() {
    if (System.getProperty("MON_TEST_RUN") != null)
      strTestRun = System.getProperty("MON_TEST_RUN");

    return strTestRun;
  }

  /**
   * Method to get the partition id
   * @return partition id from MON_PARTITION_IDX, or 0 if missing or invalid
   */
  private long getPartitionID() {
    long id = 0;
    if (System.getProperty("MON_PARTITION_IDX") != null) {
      try {
        id = Long.parseLong(System.getProperty("MON_PARTITION_IDX"));
      } catch (Exception e) {
        id = 0;
      }
    }
    return id;
  }

  /**
   * Method to get the vector name
   * @return vector name from VECTOR_NAME, or the current value if not set
   */
  public String getVectorName() {
    if (System.getProperty("VECTOR_NAME") != null)
      strVectorName = System.getProperty("VECTOR_NAME");

    return strVectorName;
  }

  /**
   * Only the -c case re-resolves the path, by running the command again on every call; with -f,
   * logFileName keeps the value parseOption decoded and this method only logs it.
   */
  private void getLogFileName() {
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getLogFileName", "", "", "Method called.");

    // If command option is passed then to get the log file name, execute that command
    if (!cmdName.equals("")) {
      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "getLogFileName", "", "", "[-c] option is given. Executing the command to get file name. command = " + cmdName);

      // Running the command each pass is what lets runOnce see that it now names another file; a
      // null or empty result ends the process through showErrorAndExit.
      logFileName = cmonUtils.getFileNameByCommand(cmdName);
      if (logFileName == null || logFileName.equals(""))
        cmonUtils.showErrorAndExit("Error in getting file name by command", null);
    }

    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getLogFileName", "", "", "Log file = " + logFileName);
  }

  private void getPrevData() {
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getPrevData", "", "", "Method called.");

    lastFileName = cmonUtils.genLastFileName(cmdName);
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getPrevData", "", "", "lastFileName = " + lastFileName);

    if (lastFileName == null)
      cmonUtils.showErrorAndExit("Not able to create the name of last file", null);

    Object obj = cmonUtils.readObjectFromFile(lastFileName, interval);
    if (obj == null) {
      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "getPrevData", "", "", "Create the new object of StatusOfFile as last file is not found or is very old.");

      prevStatusOfFile = new StatusOfFile(logFileName, null, 0, 0, null);

    } else {
      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "getPrevData", "", "", "Got the object of StatusOfFile from last file.");
      // Set the data from last file
      prevStatusOfFile = (StatusOfFile) obj;
      if (!prevStatusOfFile.getFileName().equals(logFileName)) {
        if (cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "getPrevData", "", "", "log file is changed by system, set the log file name to & offset value to previous StatusOfFile object.");
        prevStatusOfFile.setFileName(logFileName);
        prevStatusOfFile.setOffSet(0);
      }
    }

    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getPrevData", "", "", "The data from this method. logFileName = " + prevStatusOfFile.getFileName() + ", offSet = " +
              prevStatusOfFile.getOffSet() + ", count = " + prevStatusOfFile.getCount());

  }

  /**
   * Reads through prevStatusOfFile into the counter arrays, passing old gen before new gen, then
   * points StatusOfFile at that same object; the boolean from getDataFromFile is returned
   * unchanged and runOnce prints only when it is true.
   */
  private boolean getCurData() {

    boolean stopForcefully;
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getCurData", "", "", "Method called.");
    stopForcefully = prevStatusOfFile.getDataFromFile(cmonUtils, cmonLog, hedNum, field, arrGCDataOldGen, arrGCDataNewGen);
    StatusOfFile = prevStatusOfFile;
    return stopForcefully;
  }

  private void saveCurData() {
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "saveCurData", "", "", "Method called.");

    if (cmonUtils.writeObjToFile(lastFileName, StatusOfFile) == false)
      cmonUtils.showErrorAndExit("Error in writing data to file", null);
  }

  /**
   * Ends the process when the test run is over.
   */
  private void exitIfTestOver() {
    // A result of 1 means the run has ended and the process exits with status 0; any other value
    // lets the caller go on.
    if (cmonUtils.isTestOver(this.strTestRun, this.partitionID) == 1) {
      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);

      System.exit(0);
    }
  }

  /**
   * Never returns normally: after one first read it repeats sleep, test check, path refresh,
   * counter reset, read and optional print until System.exit.
   */
  private void runOnce() {
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");

    try {
      // The test-over check runs before the loop and after every sleep; the loop ends only through
      // System.exit or an exception.
      exitIfTestOver();

      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "calling the getLogFileName() to get file name");

      // set the log file name(absolute path)
      getLogFileName();

      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "keeping current file data into another temporary previous file.");
      // A new StatusOfFile is built on each start from the current path, so no read position
      // carries over from any earlier run of the process.
      prevStatusOfFile = new StatusOfFile(logFileName, null, 0, 0, null);

      // get initial data first
      getCurData();

      if (StatusOfFile != null)
        prevStatusOfFile = StatusOfFile;

      // The first read's boolean was discarded, so no line is printed for it; from here on init is
      // called on every counter before each read.
      while (true) {
        if (cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);

        // Thread sleeps
        Thread.sleep(interval);

        // Checked right after waking, so the process stops before doing another read once the test
        // is over.
        exitIfTestOver();

        // set the log file name(absolute path)
        getLogFileName();

        if (cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "log file name=" + logFileName);
        // When the -c command now yields a different path, the same StatusOfFile is retargeted and
        // its offset set to 0, so reading starts at the beginning of the new file instead of at
        // the old file's offset.
        if (!prevStatusOfFile.getFileName().equals(logFileName)) {
          if (cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Java GC log file is changed by system, " + "set the log file name to & offset value to previous " + "GCStats object.");
          prevStatusOfFile.setFileName(logFileName);
          prevStatusOfFile.setOffSet(0);
        }

        // Uses the new-gen length for both arrays; they are equal because setObject sizes both
        // from reqd_Field_Num.
        for (int i = 0; i < arrGCDataNewGen.length; i++) {
          arrGCDataNewGen[i].init();
          arrGCDataOldGen[i].init();
        }

        // Get current data
        if (getCurData() == true)
          // print current data to stdout
          printResult();

        // After getCurData both names already refer to the same object, so the next pass reads on
        // from the position that object now holds.
        prevStatusOfFile = StatusOfFile;
      }
    } catch (Exception e) {
      cmonUtils.showErrorAndExit("Exception - ", e);
    }
  }

  /**
   * Builds one space-separated line, with all new-gen values in index order followed by all
   * old-gen values. Each value gets a trailing space, and trim drops the last space and the
   * appended newline before println adds its own. With two counters per generation holding 5, 7
   * and 1, 0, the text "5 7 1 0 \n" is printed as "5 7 1 0".
   */
  public void printResult() {
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "printResult", "", "", "Method started");

    String strOutputTMPnewgen = "";
    String strOutputTMPoldgen = "";

    String strOutputMainnewgen = "";
    String strOutputMainoldgen = "";
    String strOutput = "";
    String delemit = " ";

    for (int i = 0; i < arrGCDataNewGen.length; i++) {
      strOutputTMPnewgen = arrGCDataNewGen[i].getCurrData() + "";

      strOutputMainnewgen = strOutputMainnewgen + strOutputTMPnewgen + delemit;
    }

    for (int i = 0; i < arrGCDataOldGen.length; i++) {
      strOutputTMPoldgen = arrGCDataOldGen[i].getCurrData() + "";
      strOutputMainoldgen = strOutputMainoldgen + strOutputTMPoldgen + delemit;
    }

    strOutput = strOutputMainnewgen + strOutputMainoldgen + "\n";
    System.out.println(strOutput.trim());
    // Flushed on every call so a reader of standard output gets each sample as soon as it is
    // printed.
    System.out.flush();
  }

  /**
   * Prints the message, records the usage text as an event and in the error log, then exits with
   * status -1, so no caller continues past it.
   */
  private void usage(String msg) {
    System.out.println("Error: " + msg);
    logEvent("Usage - " + className, " \n" + "<-c Command Name OR -f File name >" + "[-i Interval in milli-seconds]" + "[-D - to enable debug log]");
    
    System.out.flush();
    System.exit(-1);
  }
 

  /**
   * Rejects a repeated option and any argument that is missing or starts with '-', so "-i -5" is
   * refused rather than read as a negative interval; every rejection ends the process through
   * usage.
   */
  private String getAndCheckOptArg(boolean opFlag, int opLet, Getopt g) {
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Method called. opt = " + opLet);
    String optArg;
    if (opFlag) // This check is for repeated option
      usage("Duplicate " + opLet + " option.");

    optArg = g.getOptarg();
    if ((optArg == null) || (optArg.startsWith("-")))
      usage("Invalid option argument - " + optArg + ", for option " + opLet);

    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Argument for option " + opLet + " is " + optArg);

    return optArg;
  }

  public void parseOption(String[] args) {
    int opLet; // opLet is option letter, e.g. -c
    boolean cmdFlag = false, fileFlag = false, delFlag = false, headFlag = false, intFlag = false, fldFlag = false, datatypeFlag = false, calculatebyFlag = false;
   
    String optArg;
    // A letter followed by ':' needs an argument; only -D stands alone. Getopt returns '?' for an
    // unknown letter or a missing argument, and that value reaches the usage case below.
    Getopt g = new Getopt("cm_java_gc_azul", args, "c:f:d:h:i:F:t:C:D");
    
    while ((opLet = g.getopt()) != -1) {
      switch (opLet) {

        case 'c':
          cmdName = getAndCheckOptArg(cmdFlag, opLet, g);
          cmdFlag = true;
          break;

        case 'f':
          logFileName = getAndCheckOptArg(fileFlag, opLet, g);
          fileFlag = true;
          break;

        case 'd':// delimeter
          delimit = getAndCheckOptArg(delFlag, opLet, g);
          delFlag = true;
          break;

        case 'h':// heading number
          optArg = getAndCheckOptArg(headFlag, opLet, g);
          headFlag = true;
          hedNum = Integer.parseInt(optArg);
          break;

        case 'i':
          optArg = getAndCheckOptArg(intFlag, opLet, g);
          intFlag = true;
          // Replaces the interval the constructor took from MON_FREQUENCY or from the 10000
          // default.
          interval = Long.parseLong(optArg);
          break;
        case 't':// data type
          strDataType = getAndCheckOptArg(datatypeFlag, opLet, g);
          datatypeFlag = true;
          break;

        case 'F':// Field
          field = getAndCheckOptArg(fldFlag, opLet, g);
          fldFlag = true;
          break;
        case 'C':// Calculate by
          strCalculateBy = getAndCheckOptArg(calculatebyFlag, opLet, g);
          calculatebyFlag = true;
          break;

        case 'D':
          cmonConfig.addConfigParam("debugFlag", "on");
          break;

        case '?':
          usage("Invalid option" + opLet + " option");
          break;
      }
    }

    // Check mandatory option -c or -f
    if ((!cmdFlag) && (!fileFlag)) {
      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "parseOption", "", "", "Mandatory option [-c] or [-f] is missing");
      usage("Mandatory option [-c] or [-f] is missing");
    }

    // Exactly one of -c and -f is accepted; giving neither or both ends in usage and exit.
    if (fileFlag && cmdFlag) {
      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "parseOption", "", "", "Either [-c] Or [-f] can be given, both can not be used together");
      usage("Either [-c] Or [-f] can be used");
    }

    // One buffer collects decode errors and is handed to each decodeArgument call below.
    StringBuffer errorBuffer = new StringBuffer();
    // Check if file name is given as option to monitor
    if (fileFlag && cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "parseOption", "", "", "Log file name is found with  -f Option in monitor arguments." + "Checking The Log file information .");
    // With -c a decode error is only logged and the decoded command is run once here to get the
    // path; with -f a decode error ends the process through showEventsAndExit.
    if (cmdFlag) {
      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "parseOption", "", "", "The argument is passed with command option." + "The command is: " + cmdName);

      cmdName = cmonUtils.decodeArgument("cmdName", cmdName, true, errorBuffer);

      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "parseOption", "", "", "The command name is decoded as: " + cmdName);

      if (errorBuffer.length() > 0) {
        logEvent("Error in doecode command name", "Get the error-" + errorBuffer.toString());
      }

      // getLogFileName runs this same command again before every read, so this result feeds the
      // existence check below and the first read.
      logFileName = cmonUtils.getFileNameByCommand(cmdName);
      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "parseOption", "", "", "Log file name is Fecthed from entered command in monitor arguments.The file with absolute path is '" + logFileName + "' found" + " .Checking The Log file information .");

    } else if (fileFlag) {
      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "parseOption", "", "", "the file path is - " + logFileName);
      logFileName = cmonUtils.decodeArgument("fileNameWithPath", logFileName, true, errorBuffer);
      if (errorBuffer.length() > 0) {
        cmonUtils.showEventsAndExit("Error in doecode file path ", null, "Major", "Get the error - " + errorBuffer.toString());
      }

      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, file path is - " + logFileName);
    }

    if (delFlag) {// decoding delimiter
      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "parseOption", "", "", "decode the delimiter - " + delimit);

      delimit = cmonUtils.decodeArgument("delimiter", delimit, false, errorBuffer);
      if (errorBuffer.length() > 0) {
        logEvent("Error in doecode delimiter ", "Get the error - " + errorBuffer.toString());
      }

      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, delimiter is - " + delimit);
    }

    // checking the file existance.

    if (logFileName != null && !(logFileName.equals(""))) {
      File file = new File(logFileName);

      // Splits at the last separator: "/var/log/gc.log" gives fileName "gc.log" and filePath
      // "/var/log"; a name with no separator leaves both fields empty.
      int index = logFileName.lastIndexOf(File.separator);

      if (index != -1) {
        fileName = logFileName.substring(index + 1, logFileName.length());
        filePath = logFileName.substring(0, index);
        if (cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Information Found For LogFile: Log file name = " + fileName + " filePath =" + filePath);
      }

      // A missing file is reported as a critical event but does not stop the monitor; main still
      // goes on to setObject and runOnce.
      if (!file.exists()) {
        if (cmdFlag) {
          logEvent("critical", "file not exists .Some thing wrong in command please recheck Command for logfile ");
        } else if (fileFlag) {
          logEvent("critical", "file not exists .check the Argument: '-f  " + logFileName + "' In monitor profile or scenario.");
        }
        if (cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Information Found For LogFile: Entered Log file =" + fileName + "could not found ." );
      } else {
        if (cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Information Found For LogFile: Entered Log file = " + fileName + " And path = " + filePath + "  found . So continuing ..." );
      }
    } else {
      // A null or empty path is likewise only logged and reported as an event, and execution
      // continues.
      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "parseOption", "", "", "Not able to get log file name file is either null or blank - ");
      logEvent("Error in getting file name by ", "Not able to get log file name file is either null or blank - " + logFileName);
    }
  }

  /**
   * Sends the event through ns_log_event and writes the same message to the error log; the event
   * name is passed only to the event call.
   */
  private void logEvent(String eventName, String msg) {
    cmonUtils.ns_log_event(eventName, msg);
    cmonLog.errorLog(className, "logEvent","", "", msg);
  }
  
  /******************************************************
   * This Method set the fields for which parameters like datatype,formula 
   * and how it will calculate by or interval that we required.
   * *******************************************************/
  public void setObject() {

    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "setObject", "", "", "method called");

    // Per-index setting arrays, each filled with a single value, so every counter of both
    // generations gets data type "times", formula "NA" and calculate-by "1".
    String flagNewGen[] = new String[reqd_Field_Num];
    String flagOldGen[] = new String[reqd_Field_Num];
    String formulaCalNewGen[] = new String[reqd_Field_Num];
    String formulaCalOldGen[] = new String[reqd_Field_Num];
    String arrCalculateBy[] = new String[reqd_Field_Num];
    
    Arrays.fill(flagNewGen, "times");
    Arrays.fill(flagOldGen, "times");

    Arrays.fill(formulaCalNewGen, "NA");
    Arrays.fill(formulaCalOldGen, "NA");

    Arrays.fill(arrCalculateBy, "1");

    arrGCDataNewGen = new GCData[reqd_Field_Num];
    arrGCDataOldGen = new GCData[reqd_Field_Num];
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "setObject", "", "", "method called");

    for (int i = 0; i < arrGCDataNewGen.length; i++) {
      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "setObject", "", "", "method called");
      
      arrGCDataNewGen[i] = new GCData();

      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "setObject", "", "", "initAndSetData method with arrDataType[" + i + "]=" + flagNewGen[i] + ", arrFormulaCal[" + i + "]=" + formulaCalNewGen[i] + ", and arrCalculateBy = arrCalculateBy [" + i + "]=" + arrCalculateBy[i] + "called" );
      
      // Settings are applied first and init follows, the same call runOnce makes before each read,
      // so the first read sees counters in the same state as later ones.
      arrGCDataNewGen[i].initAndSetData(flagNewGen[i], formulaCalNewGen[i], arrCalculateBy[i], cmonLog);
      
      arrGCDataNewGen[i].init();

      arrGCDataOldGen[i] = new GCData();
      
      arrGCDataOldGen[i].initAndSetData(flagOldGen[i], formulaCalOldGen[i], arrCalculateBy[i], cmonLog);
        
      arrGCDataOldGen[i].init();

    }
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "setObject", "", "", "method completed");
  }

  /**
   * Order matters: the constructor sets up logging and the default interval that parseOption may
   * override, parseOption fixes the path, and setObject must build the counter arrays before
   * runOnce, which uses them and never returns.
   */
  public static void main(String[] args) {
    cm_java_gc_azul cmon = new cm_java_gc_azul();
    cmon.parseOption(args);

    cmon.setObject();
    cmon.runOnce();
  }
}
