/*
 * Reads selected fields from a delimited text file, whose name comes from -f or from running the
 * -c command, and prints their values to standard output on every interval. main runs three steps
 * in a fixed order. The constructor names the logs from system properties and sets the interval.
 * parseOption reads the options and stores the field specs on prevFileStats. setObject builds one
 * CmonGraphData per field. runOnce then loops: it checks whether the test is over, refreshes the
 * file name, resets the field data, reads new data through FileStats.getDataFromFile and prints
 * one space-joined line. prevFileStats and fileStats carry the file offset from one pass to the
 * next.
 */
package com.dorrerio.monitoring.log_monitor;

import gnu.getopt.Getopt;

import monitor.common.CmonConfig;
import monitor.common.CmonGraphData;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
* Monitor is for those files of the system which contains multiple fields in a single line.
* Option 2 monitors the file and prints the values of the required fields on every interval.
*/
public class cm_file {
    /**
     * Tag passed to every log call; it also serves as the program name for Getopt and in the usage
     * text.
     */
    private String className = "cm_file";
    private String cmdName = "";
    private String field = "";
    /**
     * Used as is unless -d is given; only an explicit -d value is passed through decodeArgument.
     */
    private String delimit = " "; // This is the default delimiter, if -d does not come.
    /**
     * Number of header lines passed to getDataFromFile, set by -h; 0 by default.
     */
    private int hedNum = 0;
    /**
     * Comma-separated data types from -t, one per field in -F order; "NA" means no -t was given,
     * so setObject gives every field "sample".
     */
    private String strDataType = "NA";
    /**
     * Comma-separated formulas from -C such as M_8; "NA" gives every field the formula "NA" with
     * multiplier "1".
     */
    private String strCalculateBy = "NA";
    /**
     * Set by -o; main starts the loop only for 2, does nothing further for 1 and exits with an
     * error for any other value.
     */
    private int option = 2;
    /**
     * Milliseconds between reads; the constructor replaces this with getDefaultInterval, and -i
     * can replace it again.
     */
    long interval = 10 * 1000;
    /**
     * Passed to every FileStats created here; set by -l.
     */
    int maxLines = 10000;
    
    CmonConfig cmonConfig;
    CmonLog cmonLog;
    CmonUtils cmonUtils;
    /**
     * After each getCurData call, fileStats and prevFileStats refer to the same FileStats object,
     * so its offset and file name persist from pass to pass.
     */
    FileStats fileStats;
    FileStats prevFileStats ;
    
    /**
     * One entry per comma-separated item of -F, in the same order; getDataFromFile fills the
     * entries and printResult reads them.
     */
    CmonGraphData[] arrFileFieldData;
    
    private String logFileName = "";
    /**
     * Test run id from MON_TEST_RUN; it is part of the log file names and the key for isTestOver.
     */
    private String strTestRun = "NA";
    private String strVectorName = "NA";
    private String debugLogfileName = "cm_file_debug";
    private String errorLogfileName = "cm_file_error";

    private String logfileNameExtn = ".log";
    /**
     * The backslash comes first, so the backslashes added by the later replacements are not
     * escaped a second time.
     */
    private String[] charsToEscape = {"\\", "[", "{", "(", "]", "}", ")", "^", "$", "&", ",", "+", "?", "|"};
    /**
     * Path built from cmdName by genLastFileName; getPrevData reads saved state from it and
     * saveCurData writes there.
     */
    private String lastFileName = "";
    private long  partitionID = 0;
    
    public cm_file() {
        // The config must hold logFilePath before CmonLog is built, because the log receives this
        // config object.
        cmonConfig = new CmonConfig();
        cmonConfig.addConfigParam("logFilePath", "logs");
        
        if(System.getProperty("MON_TEST_RUN") != null)
            strTestRun = System.getProperty("MON_TEST_RUN");
        
        partitionID = getPartitionID();
        
        if(System.getProperty("VECTOR_NAME") != null)
            strVectorName = System.getProperty("VECTOR_NAME");
        
        // Example: MON_TEST_RUN=1234, MON_PARTITION_IDX=2 and VECTOR_NAME=v1 give
        // cm_file_debug_1234_2_v1.log. The partition is appended only when a test run is set and
        // the partition is above 0.
        if(!strTestRun.equals("NA")) {
            if(partitionID > 0) {
              debugLogfileName = debugLogfileName + "_" + strTestRun + "_" + partitionID;
              errorLogfileName = errorLogfileName + "_" + strTestRun + "_" + partitionID;
            } 
            else {
               debugLogfileName = debugLogfileName + "_" + strTestRun;
               errorLogfileName = errorLogfileName + "_" + strTestRun;
            }
        }
        
        if(!strVectorName.equals("NA")) {
            debugLogfileName = debugLogfileName + "_" + strVectorName;
            errorLogfileName = errorLogfileName + "_" + strVectorName;
        }
        
        // cmonLog must exist before getDefaultInterval runs, because that method logs through it.
        cmonLog = new CmonLog(debugLogfileName + logfileNameExtn, errorLogfileName + logfileNameExtn, cmonConfig); 
        cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
        interval = getDefaultInterval();
    }
    
    /**
     * Returns 0 when MON_PARTITION_IDX is absent or not a valid long, e.g. "abc". A negative value
     * parses, but the constructor only uses it when it is above 0.
     */
    private long getPartitionID() {
        long partitionID = 0;
        if(System.getProperty("MON_PARTITION_IDX") != null) {
          try{
              partitionID = Long.parseLong(System.getProperty("MON_PARTITION_IDX"));
          } catch(Exception ex) {
              partitionID = 0; 
          }
        }
        return partitionID;
    }

    private int getDefaultInterval() {

        if(cmonLog.debugLevel >= cmonLog.INFO)
         cmonLog.debugLog(className, "getDefaultInterval", "", "", "Method Starts.");

        // Fallback of 10000 ms. A MON_FREQUENCY such as "abc" logs an error and keeps 10000, and
        // "0" or "-5" is reset to 10000 below.
        int sampleInterval = 10000;
        if (System.getProperty("MON_FREQUENCY") != null) {
            String monFrequency = System.getProperty("MON_FREQUENCY");
            try {
                sampleInterval = Integer.parseInt(monFrequency);
            } catch (Exception ex) {
                cmonLog.errorLog(className, "getDefaultInterval", "", "", "Error in getting sample interval 10000");
            }
        }

        if (sampleInterval <= 0)
            sampleInterval = 10000;

        if(cmonLog.debugLevel >= cmonLog.INFO)
           cmonLog.debugLog(className, "getDefaultInterval", "", "", "Default interval= "+ sampleInterval);

        return sampleInterval;
    }
    
    /**
    *  Method will set the log file name.
    *   if cmd is define, then get the log file name by executing the command
     */
    private void getLogFileName() {
      
      // Without -c, logFileName keeps the -f value. With -c, the command runs again on every call,
      // so each loop pass in runOnce sees the name it currently returns.
      if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "getLogFileName", "", "", "Method called.");

      if(!cmdName.equals("")) {
        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "getLogFileName", "", "", "[-c] option is given. Executing the command to get file name. command = " + cmdName);
        
        logFileName = cmonUtils.getFileNameByCommand(cmdName);
        // A null or empty command result ends the program, because no file can be monitored.
        if(logFileName == null || logFileName.equals(""))
          cmonUtils.showErrorAndExit("Error in getting file name by command", null);
      }
      
      if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "getLogFileName", "", "", "Log file = " + logFileName);
      
    }
    
    /**
     * Method will prepare the last file name and then get the last data from that file
     * If last file present then read last data from that file otherwise create new FileStats object
     */
    private void getPrevData() {
      
      if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "getPrevData", "", "", "Method called."); 
    
      // Built from cmdName, which is still empty when the file was given with -f.
      lastFileName = cmonUtils.genLastFileName(cmdName);

      if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "getPrevData", "", "", "lastFileName = " + lastFileName);  
      
      if(lastFileName == null)
        cmonUtils.showErrorAndExit("Not able to create the name of last file", null);
      
      // The interval is passed along with the path; a null result leads to a fresh FileStats
      // instead of the saved one.
      Object obj = cmonUtils.readObjectFromFile(lastFileName, interval);
      
      if(obj == null) {
        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "getPrevData", "", "", "Create the new object of FileStats as last file is not found or is very old.");   
        prevFileStats = new FileStats(logFileName, null, 0, 0, null, maxLines);
      } 
      else {
        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "getPrevData", "", "", "Got the object of FileStats from last file.");
        prevFileStats = (FileStats)obj;
        
        // When the saved state belongs to another file, the offset is reset to 0 so reading starts
        // at the beginning of the current file and not at the old file's position.
        if(!prevFileStats.getFileName().equals(logFileName)) {
            if(cmonLog.debugLevel >= cmonLog.INFO)
                cmonLog.debugLog(className, "getPrevData", "", "", "log file is changed by system, set the log file name to & offset value to previous FileStats object.");
            prevFileStats.setFileName(logFileName);
            prevFileStats.setOffSet(0);
        }
        
      }
      if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "getPrevData", "", "", "The data from this method. logFileName = " + prevFileStats.getFileName() + ", offSet = " + prevFileStats.getOffSet() + ", count = " + prevFileStats.getCount());
    }

    /**
     * This method fill the object of FileStats
     */
    private boolean getCurData() {
      
      if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "getCurData", "", "", "Method called.");
      
      //This method get the object of FileStats which contains offset, count etc
      boolean success = prevFileStats.getDataFromFile(cmonUtils, cmonLog, hedNum, field, delimit, arrFileFieldData);
      fileStats = prevFileStats;
      
      return success;
    }
    
    /**
    * This method writes the monitor's object to the known location
    */
    private void saveCurData() {
      
      if(cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "saveCurData", "", "", "Method called.");
      
      // Stores the current FileStats at lastFileName for a later getPrevData; a failed write ends
      // the program.
      boolean success = cmonUtils.writeObjToFile(lastFileName, fileStats);
      if(!success)
        cmonUtils.showErrorAndExit("Error in writing data to file", null);
    }
    
    private void runOnce() {
        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
        
        try {
            // The first read only sets the starting offset and fills the field data; nothing is
            // printed until the first pass of the loop.
            getCurData();  // this call is for the first time running
            if (fileStats != null) {
                // refresh prevData with current data for next call
                prevFileStats = fileStats;
            }
            Thread.sleep(interval);
            
            while (true) {
                // Check if test run is over or not?
                if(cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
                    if(cmonLog.debugLevel >= cmonLog.INFO)
                        cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
                    System.exit(0);
                }

                if(cmonLog.debugLevel >= cmonLog.INFO)
                    cmonLog.debugLog(className, "runOnce", "", "", "Test Run TR" + strTestRun + " is running...");
                
                //if log filename is changed, then ready for use other file
                getLogFileName();
                // When the -c command now names a different file, the offset is reset so the new
                // file is read from its start.
                if(!prevFileStats.getFileName().equals(logFileName)) {
                    if(cmonLog.debugLevel >= cmonLog.INFO)
                        cmonLog.debugLog(className, "runOnce", "", "", "Java GC log file is changed by system, set the log file name to & offset value to previous GCStats object.");
                    prevFileStats.setFileName(logFileName);
                    prevFileStats.setOffSet(0);
                }

                for (int i = 0 ; i < arrFileFieldData.length ; i++) {
                    // Without this reset, values from the previous pass would mix into this pass's
                    // output.
                    arrFileFieldData[i].init();     // Reset the field data before the next read.
                }
                
                // A line is printed only when getDataFromFile reports success, so a failed read
                // prints nothing for that pass.
                if (getCurData()) {                  
                    printResult();
                }
                
                // The loop sleeps only once the offset has reached the file size; while it is
                // still below fileSize, the next pass starts at once and reads the rest without
                // waiting.
                if(fileStats.offSet >= fileStats.fileSize) {   // If offset is equals to the file size or greater then the whole file is read, so wait for the next interval
                    if(cmonLog.debugLevel >= cmonLog.INFO)
                        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + (interval / 1000) + " Seconds.");
                    Thread.sleep(interval);
                }

                prevFileStats = fileStats;
            }
        } catch (Exception ex) {
            // Any exception, including an interrupted sleep, is reported and ends the program.
            cmonUtils.showErrorAndExit("Exception - ", ex);
        }
    }
    
    /**
     * Write the data to screen.
     */
    public void printResult() {
        
        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "printResult", "", "", "Method started");
       
        int arrFileFieldDataLen = arrFileFieldData.length;
        String strLine = new String();
        // Joins the current values in field order with single spaces; trim removes the trailing
        // space, so values 5 and 12.3 print as "5 12.3".
        for (int i = 0; i < arrFileFieldDataLen; i++) {
            strLine += arrFileFieldData[i].getCurrData() + " ";
        }
        strLine = strLine.trim();
        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "printResult", "", "", "Output send to the console = " + strLine);
        
        // Standard output carries the monitored data; the flush makes each line visible to the
        // reader as soon as it is written.
        System.out.println(strLine);
        System.out.flush();
    }
    
    private void usage(String err) {
        System.out.println("Error: " + err);
        // Prints the syntax, then exits with status -1, so no caller continues after usage.
        System.out.println("Error: Usage - " + className + " <-c Command Name OR -f File name and -F required fields[It is to be given Either as (for Numeric) 1,5,4 or N:1,N:5,N:4 \n" +
                           "OR (for any pattern) P:\"<pattern>*<pattern>\", where * is specified as numeric value only "
                           + "and pattern is to be be given in double quotes.]>\n" + 
                           " [-o Option (1 or 2)] [-i Interval in milli-seconds] "
                           + "[-D - to enable debug log] "
                           + "[-h header number to be ignored] "
                           + "[-t Data Type (sample/rate/cumulative/times/timesStd] "
                           + "[-C Formula (M_<number>/D_<number>/NA)]");

        System.out.flush();
        System.exit(-1);
    }
    
    /**
     * A repeated option ends the program through usage. Only -d may take an argument starting with
     * "-", such as a "-" delimiter; for the other options, "-i -5" is rejected because "-5" looks
     * like an option.
     */
    private String getAndCheckOptArg(boolean boolVal, int i, Getopt g) {
        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Method called. opt = " + i);
        
        if(boolVal)
            usage("Duplicate " + (char)i + " option.");

        String arg = g.getOptarg();
        char opt = (char)i;

        if(opt == 'd') {
            if(arg == null)
                usage("Invalid option argument - " + arg + ", for option " + opt);
        } else {
            if(arg == null || arg.startsWith("-"))
                usage("Invalid option argument - " + arg + ", for option " + opt);
        }

        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Argument for option " + (int)opt + " is " + arg);
        
        return arg;
    }
    
     public void parseOption ( String args[] ) {
        int i;
        boolean cSeen = false;
        boolean oSeen = false;
        boolean fSeen = false;
        boolean dSeen = false;
        boolean hSeen = false;
        boolean iSeen = false;
        boolean flSeen = false;
        boolean tSeen = false;
        boolean CSeen = false;
        boolean lSeen = false;

        try {
           // Letters followed by ':' need an argument; -D and -W take none.
           Getopt g = new Getopt( className, args, "i:c:f:F:d:h:o:t:C:l:DW" );
           
           while ( (i = g.getopt()) != -1 ) {
                switch ( i ) {
              /*-c Command Line*/
                case 'c':
                    //"-c mon_file.dat"
                    cmdName = getAndCheckOptArg(cSeen, i, g);
                    cSeen = true;
                    break;
                case 'o':
                    //"-o 2"
                    String tempOpt = getAndCheckOptArg(oSeen, i, g);
                    oSeen = true;
                    // A non-numeric -o value throws here and is reported by the outer catch.
                    option = Integer.parseInt(tempOpt);
                    break;
                case 'd':
                    //"-d ,"
                    delimit = getAndCheckOptArg(dSeen, i, g);
                    dSeen = true;
                    break;
                case 'f':
                    //"-f logfile.txt - Name of the file to be monitored"
                    logFileName = getAndCheckOptArg(fSeen, i, g);
                    fSeen = true;
                    break;
                case 'F':
                    //"-F 1,2,3 or -F N:1,N:2,N:3 or should be specify as -F P:"ERROR*Region*Users Arr*Overflow"." 
                    field = getAndCheckOptArg(flSeen, i, g);
                    flSeen = true;
                    break;
                case 'W':
                    if(cmonLog.debugLevel >= cmonLog.INFO)
                      cmonLog.debugLog(className, "parseOption", "", "", "Ignoring -W Option.");
                    break;
                case 'D':
                    // Sets debugFlag in the config object that cmonLog was built with.
                    cmonConfig.addConfigParam("debugFlag", "on");
                    break;
                case 'h':
                    // "-h 2", this option is used to tell the Header number to be ignored
                    String strHeader = getAndCheckOptArg(hSeen, i, g);
                    hSeen = true;
                    hedNum = Integer.parseInt(strHeader);
                    break;
                case 'i':
                    //"-i 20000(in milli seconds)"
                    String tempArg = getAndCheckOptArg(iSeen, i, g);
                    iSeen = true;
                    interval = cmonUtils.ValidateInterval(tempArg);
                    if(cmonLog.debugLevel >= cmonLog.INFO)
                      cmonLog.debugLog(className, "parseOption", "", "", "Final  interval = " + interval / 1000 + " Seconds");
                    break;
                case 'l'://max lines to read at once
                	// A non-numeric -l value throws inside parseInt and is reported by the outer
                	// catch.
                	String maxLinesStr = getAndCheckOptArg(lSeen, i, g);
                	lSeen = true;
                	maxLines = Integer.parseInt(maxLinesStr.trim());
                	if(cmonLog.debugLevel >= cmonLog.INFO)
                     cmonLog.debugLog(className, "parseOption", "", "", "Maximum lines to be read at once: '"+ maxLines+"' lines");
                	break;
                case 't':
                    //"-t sample or -t rate or -t cummulative"
                    strDataType = getAndCheckOptArg(tSeen, i, g);
                    tSeen = true;
                    break;
                case 'C':
                    strCalculateBy = getAndCheckOptArg(CSeen, i, g);
                    CSeen = true;
                    break;
                // Getopt returns '?' for an unknown option or a missing argument; getOptopt gives
                // the offending option character.
                case '?':
                    usage( "Invalid option" + (char)g.getOptopt() );
                    break;

                default:
                        break;
                }
            }

           // Exactly one source is required: either -c or -f, never both and never neither.
           if(!cSeen && !fSeen) {
               if(cmonLog.debugLevel >= cmonLog.INFO)
                 cmonLog.debugLog(className, "parseOption", "", "", "Mandatory option [-c] or [-f] is missing");
               
               usage("Mandatory option [-c] or [-f] is missing");
            }

           if(fSeen && cSeen) {
               if(cmonLog.debugLevel >= cmonLog.INFO)
                 cmonLog.debugLog(className, "parseOption", "", "", "Either [-c] Or [-f] can be given, both can not be used together");

               usage("Either [-c] Or [-f] can be used");
            }

           //check if option is decode then decode others
           StringBuffer outBuf = new StringBuffer();

            //if -c option is not null, then only try to decode the command name
            if(cSeen) {
              if(cmonLog.debugLevel >= cmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "the given command name is - " + cmdName);
              
              cmdName = cmonUtils.decodeArgument("cmdName", cmdName, true, outBuf);
              if(outBuf.length() > 0)
                  cmonUtils.showEventsAndExit("Error in doecode command name", null, "Major", "Get the error - " + outBuf.toString());
              
              if(cmonLog.debugLevel >= cmonLog.INFO)
                  cmonLog.debugLog(className, "parseOption", "", "", "After decode the command name is - " + cmdName);
            }
            
            //if -f option is not null then try to decode the file name
            if(fSeen) {
               logFileName = cmonUtils.decodeArgument("logFileName", logFileName, true, outBuf);
               if(outBuf.length() > 0)
                   cmonUtils.showEventsAndExit("Error in doecode file path ", null, "Major", "Get the error - " + outBuf.toString());
              
               if(cmonLog.debugLevel >= cmonLog.INFO)
                 cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, file path is - " + logFileName);
            }
           
           if(flSeen == false) {
               if(cmonLog.debugLevel >= cmonLog.INFO)
                 cmonLog.debugLog(className, "parseOption", "", "", "Mandatory option [-F] is missing");
               
               usage("Mandatory option [-F] is missing");
           }
           else {
               // The file name must be resolved first, because getPrevData compares the saved name
               // against it.
               getLogFileName();
               getPrevData();
               
               // prevFileStats is then replaced with a fresh FileStats for logFileName, and the
               // field spec lists below are filled on this new object.
               prevFileStats = new FileStats(logFileName, null, 0, 0, null, maxLines);
               String[] arrFields = cmonUtils.split(field, ",");
               if(cmonLog.debugLevel >= cmonLog.INFO)
                   cmonLog.debugLog(className, "parseOption", "", "", "Total Fields:" + arrFields.length);
               
               //Here, fields are like N:1 or N:2 ... for numeric values and P:"ERROR*Arr" for string
               prevFileStats.fieldType = new String[arrFields.length];
               int pos = 0;
               // Each pattern kind has its own counter, so each list is indexed densely: strPos
               // for listOfPatternMatcher and NPPos for listOfPatternWithFieldMatcher.
               int strPos = 0;
               int NPPos = 0;// used for pattern matching with numbers (printing numbers if string comes after the pattern)
               for(String fldName : arrFields) {
        		   if (cmonLog.debugLevel >= CmonLog.INFO)
                     cmonLog.debugLog(className, "parseOption", "", "", "Field is: " + fldName );  
                           
          		   // NP must be tested before the final branch, which would treat anything
          		   // starting with N as a numeric field.
          		   if (fldName.startsWith("NP") || fldName.startsWith("np")) {
          			 prevFileStats.fieldType[pos++] = "NP";
          			
          		     String temp = "", fieldNum = "", pattern = "";
          		     PatternWithFieldMatcher pmf = null;
          			 
          			 if (fldName.toUpperCase().startsWith("NP"))
                   	    {
                   	      // Example: "NP:3:ERROR" splits into NP, 3 and ERROR, which gives field
                   	      // number 3 and pattern ERROR; any other number of parts ends in usage.
                   	      String temp2[] = cmonUtils.split(fldName, ":"); 

                   	      if (temp2.length == 3)
                   		  {
                   		    fieldNum = temp2[1].trim();
                   		    temp = temp2[2].trim();
                   		  }
                          else
                            usage("NP Field option is not given properly");
                   	    }
          		    
          		    try {
          		      // A non-numeric field number throws here and is turned into the usage
          		      // message by the catch below.
          		      prevFileStats.patternFieldArr.add(Integer.parseInt(fieldNum));
          		      // The pattern is decoded, stripped of backslashes, escaped and wrapped in
          		      // '*', so "a+b" becomes "*a\+b*".
          		      pattern = getEscapedChars(cmonUtils.decodeArgument("Pattern", temp, false, outBuf).replace("\\", ""));
          		      if(outBuf.length() > 0)
          		        cmonUtils.showEventsAndExit("Error in given pattern " + fldName, null, "Major", "Get the error - " + outBuf.toString());
          		      pmf = new PatternWithFieldMatcher(pattern);
          		      prevFileStats.listOfPatternWithFieldMatcher.add(NPPos ++, pmf);
          		      
          		      if (cmonLog.debugLevel >= CmonLog.INFO)
            		        cmonLog.debugLog(className, "parseOption", "", "", "fieldNum=" + fieldNum + ", pattern=" + pattern);
                      } 
          		    catch (Exception ex) {
                        usage("Invalid Field type is given");
                      }
               	}
        		else if (fldName.startsWith("P") || fldName.startsWith("p")) {
        			if (fldName.startsWith("P") || fldName.startsWith("p")) {
        			   prevFileStats.fieldType[pos++] = "P";

        			   // Drops the first two characters, the P and its separator, so
        			   // "P:ERROR*Users" leaves "ERROR*Users". A field of just "P" makes substring
        			   // throw, and the outer catch reports that as an option parsing error.
        			   String temp = fldName.substring(2, fldName.length()); //this temp will now have pattern to match, without the leading "P:"
        			   if (cmonLog.debugLevel >= CmonLog.INFO)
                         cmonLog.debugLog(className, "parseOption", "", "", "Field Pattern is: " + temp);
                     
        			   // Now, we have to decode
        			   temp = cmonUtils.decodeArgument("Pattern", temp, false, outBuf).replace("\\", "");
        			   if (cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, "parseOption", "", "", "after decode the pattern, the pattern is " + temp);
                   
        			   if(outBuf.length() > 0)
                         cmonUtils.showEventsAndExit("Error in given pattern " + fldName.substring(2, fldName.length()), null, "Major", "Get the error - " + outBuf.toString());
                   
        			   //Now, we have temp as simple pattern, now create a object of PatternMatcher class
        			   PatternMatcher pm = new PatternMatcher(temp);
        			   prevFileStats.listOfPatternMatcher.add(strPos++, pm);
               		}
                    else {
                      usage("Field option is not given properly for pattern matching.");
                    }
        		}
        		else {
        			// Numeric fields accept "N:5", "n:5" or a plain "5", and each of these gives
        			// field 5; "N:5:6" does not split into two parts and ends in usage.
        			prevFileStats.fieldType[pos++] = "N";
        			String temp = "";
        			
        			if (fldName.startsWith("N") || fldName.startsWith("n")) {
        			   String temp2[] = cmonUtils.split(fldName, ":"); 
        			   
        			   if (temp2.length == 2)
        			     temp = temp2[1].trim();
                       else
                         usage("Field option is not given properly");
        			}
        			else {
        				// plain field number, no need to split on ':'
        				temp = fldName.trim();
        			}
        			
        			try {
        			   // A non-numeric value, such as "N:x", ends in the usage message through the
        			   // catch below.
        			   prevFileStats.intArr.add(Integer.parseInt(temp));
        			} 
        			catch (Exception ex) {
        			  usage("Invalid Field type is given");
        			}
        		  }
                }
            }
           
           //delimiter is available then try to decode it,
           if(dSeen) {
           
              if(cmonLog.debugLevel >= cmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "decode the delimiter - " + delimit);
              
              // Decoded only when -d was given, so the default single space is used as it stands.
              delimit = cmonUtils.decodeArgument("delimiter", delimit, false, outBuf);
              if(outBuf.length() > 0)
                  cmonUtils.showEventsAndExit("Error in doecode delimiter ", null, "Major", "Get the error - " + outBuf.toString());
             
              if(cmonLog.debugLevel >= cmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, delimiter is - " + delimit);
           }
        } catch ( Exception e ) {
            // Every error in parsing, such as a non-numeric -o, -h or -l value, is logged with its
            // stack trace and then ends the program.
            cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception due to: ", e);
            cmonUtils.showErrorAndExit("Error in parsing options", e);
        }
    }
     
    /**
     * Escapes each listed character with a backslash and wraps the result in '*'; for example,
     * "x(y)" becomes "*x\(y\)*".
     */
    private String getEscapedChars(String str) {

        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "getEscapedChars", "", "", "Method Starts. String '" + str + "', in which characters to escape.");  
         
        int len = charsToEscape.length;
        for (int i = 0; i < len; i++) {
                str = str.replace((CharSequence)charsToEscape[i], (CharSequence)("\\" + charsToEscape[i]));
        }
        if(cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "getEscapedChars", "", "", "Method Ends. After escape characters, String is: " + str);  
        return "*" + str + "*";
    }
    
    /**
     * This method assign the object of appropriate class according to type of field
     */
    public void setObject() {

       if(cmonLog.debugLevel >= cmonLog.INFO)
           cmonLog.debugLog(className, "setObject", "", "", "Method Starts.");  
         
        //split dataType and calculateBy
        String[] arrFields = cmonUtils.split(field, ",");
        String[] arrDataType = new String[arrFields.length];
        String[] arrTempDataType = null;
        if(!strDataType.equals("NA")) {
          arrTempDataType = cmonUtils.split(strDataType, ",");
        }
        
        String[] arrCalculateBy = new String[arrFields.length];
        String[] arrTempCalculateBy = null;
        if(!strCalculateBy.equals("NA")) {
          arrTempCalculateBy = cmonUtils.split(strCalculateBy, ",");
        }
        
        // Lists shorter than the field list are padded. With -F 1,2,3 -t rate -C M_8, field 0 gets
        // rate with M_8, and fields 1 and 2 get sample with NA.
        for(int i = 0; i < arrDataType.length; i ++) {
          if(arrTempCalculateBy != null) {
            if(arrTempCalculateBy.length > i)
               arrCalculateBy[i] = arrTempCalculateBy[i];
             else 
               arrCalculateBy[i] = "NA";
           } 
           else 
             arrCalculateBy[i] = "NA";
           
          if(arrTempDataType != null)
          {
            if(arrTempDataType.length > i)
                arrDataType[i] = arrTempDataType[i];
            else
                arrDataType[i] = "sample";
          } 
          else 
            arrDataType[i] = "sample";
        }
        
        String[] multName = new String [arrCalculateBy.length];   
        //split by '_' and get the name of function and multiplcation.
        for(int i = 0; i < arrCalculateBy.length; i ++) {
          // "M_8" becomes the function "M" with multiplier "8"; "NA" has no '_' and becomes "NA"
          // with multiplier "1".
          String[] tempArr = cmonUtils.split(arrCalculateBy[i], "_");
          arrCalculateBy[i] = tempArr[0];
          if(tempArr.length == 1)
            multName[i] = "1";
          else
            multName[i] = tempArr[1];
        }
        
        // Built after parseOption, because its length comes from the -F list and runOnce reads
        // every entry.
        arrFileFieldData = new CmonGraphData[arrFields.length];
     
        for(int i =0;  i < arrFileFieldData.length; i++) {
          arrFileFieldData[i] = new CmonGraphData();
          // Each entry is configured with its type, function and multiplier, then reset by init
          // before the first read.
          arrFileFieldData[i].initAndSetData(arrDataType[i], arrCalculateBy[i], multName[i]);
          arrFileFieldData[i].init();
        }
        
        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "setObject", "", "", "Method Ends");        
    }
    
    public static void main(String[] args) {
        
        // The constructor reads the system properties, names the logs and sets the default
        // interval before any option is parsed.
        cm_file fileMon = new cm_file();
        
        //parsecmdline
        fileMon.parseOption(args);
        
        // Must run after parseOption, since it reads field, strDataType and strCalculateBy, and
        // before runOnce, which uses arrFileFieldData.
        fileMon.setObject();
        
        // With option 1, main returns after setup and prints no data.
        if (fileMon.option == 1) {
           //Option 1: nothing to do
        } else if (fileMon.option == 2) {
            fileMon.runOnce();
        }
        else {
            fileMon.cmonUtils.showErrorAndExit("Invalid option (" + fileMon.option + ") with [-o]", null);
        }
     }   
}
