/*
 * Tails a log file and, on each sampling pass, prints the values of user-chosen fields as one
 * space-separated line on standard output. main builds the object, which takes its log file names
 * and default interval from system properties. parseOption then reads the command line and records
 * each -F field's kind, column and pattern on a FileStats object, and setObject creates one
 * CmonGraphData per field from the -t and -C lists. runOnce then reads the file through that
 * FileStats object until isTestOver reports 1. FileStats carries the file name and read offset
 * between passes, and arrFileFieldData holds the per-field values that the read fills and
 * printResult prints. The calls must run in that order, because runOnce relies on both
 * prevFileStats and arrFileFieldData being built.
 */
package com.dorrerio.monitoring.log_monitor;

import gnu.getopt.Getopt;

import monitor.common.CmonConfig;
import monitor.common.CmonGraphData;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class cm_file 
{
  /**
   * Used as the logging tag, the Getopt program name and the name shown in the usage text.
   */
  private String className = "cm_file";
  private String cmdName = "";           //Command name come with -c option
  private String field = "";             //Fields come with -F option
  private String delimit = " ";          //Delimiter come with -d option
  /**
   * Passed to every getDataFromFile call.
   */
  private int hedNum = 0;                //Header number come with -h option
  private String strDataType = "NA";
  private String strCalculateBy = "NA";
  
  /**
   * main enters the read loop only for 2; any value other than 1 or 2 is reported as invalid.
   */
  private int option = 2; //Can be 1 or 2 with option -o
  ////////////////////////////////////////////////////////////////
  long interval = 10000; //Default Interval in milliseconds     //
  /**
   * Given to every FileStats constructor call; -l overrides it.
   */
  int  maxLines = 10000;//Maximum number of lines to be read at once.
  CmonConfig cmonConfig;                                        //
  CmonLog cmonLog;                                              //
  CmonUtils cmonUtils;                                          //
  /**
   * getCurData points fileStats at the same FileStats instance it read through, so after each read
   * fileStats and prevFileStats refer to one object.
   */
  FileStats fileStats;                                          //
  FileStats prevFileStats;                                      //
  /**
   * One entry per comma-separated -F token, in the same order; it is built in setObject and reset
   * with init() before every read in runOnce.
   */
  CmonGraphData arrFileFieldData[];
  ////////////////////////////////////////////////////////////////
  private String logFileName = "";//Log file to be Monitored from -f option
  private String strTestRun = "NA";//Test run number come with system property
  private String strVectorName = "NA";    //vector name come with system property
  private String debugLogfileName = "cm_file_debug";
  private String errorLogfileName = "cm_file_error";
  private String logfileNameExtn = ".log";
  /**
   * Backslash comes first on purpose: if it were escaped later, it would double the backslashes
   * already added for the other characters.
   */
  private String charsToEscape[] = {"\\", "[", "{", "(", "]", "}", ")", "^", "$", "&", ",", "+", "?", "|"};
  /**
   * Built from cmdName in getPrevData; saveCurData writes the FileStats object to it.
   */
  private String lastFileName="";
  /**
   * Stays 0 when MON_PARTITION_IDX is missing or not a number.
   */
  private long partitionID=0;

  public cm_file() 
  {
    cmonConfig = new CmonConfig();
    cmonConfig.addConfigParam("logFilePath", "logs");
    if (System.getProperty("MON_TEST_RUN") != null) {
      strTestRun = System.getProperty("MON_TEST_RUN");
    }
    //Fetch the Partition id
    partitionID=getPartitionID();
    
     // Extract the vector name if defined
    if(System.getProperty("VECTOR_NAME") != null)
    {
      strVectorName = System.getProperty("VECTOR_NAME");
    }
    
    // Suffixes are appended as test run, then partition, then vector name. For example,
    // MON_TEST_RUN=1234, MON_PARTITION_IDX=2 and VECTOR_NAME=v1 give cm_file_debug_1234_2_v1.log.
    // The partition suffix is added only when a test run is set and the partition is positive.
    if (!strTestRun.equals("NA")) 
    {
      if(partitionID > 0)
      {
        debugLogfileName = debugLogfileName + "_" + strTestRun + "_"+partitionID ;
        errorLogfileName = errorLogfileName + "_" + strTestRun + "_"+partitionID ;        
      }
      else
      {
        debugLogfileName = debugLogfileName + "_" + strTestRun ;
        errorLogfileName = errorLogfileName + "_" + strTestRun ;
     }
    }
    
    if(!strVectorName.equals("NA"))
    {
      debugLogfileName = debugLogfileName + "_" + strVectorName;
      errorLogfileName = errorLogfileName + "_" + strVectorName;
    }
    
    // Must follow the name building and come before getDefaultInterval, which logs through
    // cmonLog; cmonUtils also takes this logger.
    cmonLog = new CmonLog(debugLogfileName + logfileNameExtn, errorLogfileName + logfileNameExtn, cmonConfig);
    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
    interval = getDefaultInterval(); //Get default from system properties
  }
    
  /**
   * Parses MON_PARTITION_IDX as a long; any parse failure yields 0. A negative value is returned
   * unchanged, but the constructor appends it only when it is above 0.
   */
  private long getPartitionID()
  {
    long partitionId=0;
    if (System.getProperty("MON_PARTITION_IDX") != null) 
    {
     try
     {
      partitionId=Long.parseLong(System.getProperty("MON_PARTITION_IDX"));
     }
     catch(Exception e)
     {
       partitionId=0;
     }  
    }
    return partitionId;
  }
   
    

  /**
   * Reads MON_FREQUENCY in milliseconds. "5000" gives 5000, while "abc" logs an error and keeps
   * 10000, and "0" or "-5" are replaced by 10000. The int result widens into the long interval,
   * and -i may later override it.
   */
  private int getDefaultInterval()  // Get Default Sample Interval from system properties
  {
    cmonLog.debugLog(className, "getDefaultInterval", "", "", "Method Starts.");
    int intervalMs = 10000;
    if (System.getProperty("MON_FREQUENCY") != null) 
    {
      String property = System.getProperty("MON_FREQUENCY");
      try 
      {
        intervalMs = Integer.parseInt(property);
      } 
      catch (Exception e) 
      {
        cmonLog.errorLog(className, "getDefaultInterval", "", "", "Error in getting sample interval 10000");
      }
     }

      if (intervalMs <= 0) 
        intervalMs = 10000;

      cmonLog.debugLog(className, "getDefaultInterval", "", "", "Default interval= " + intervalMs);
      return intervalMs;
    }
  
  /**
   * With -c, the command is run again on every call, so runOnce picks up a new file name on each
   * pass; with -f, the given name stays as it is. A null or empty command result is passed to
   * showErrorAndExit.
   */
  private void getLogFileName() {

    cmonLog.debugLog(className, "getLogFileName", "", "", "Method called.");
    if (!cmdName.equals("")) 
    {
      cmonLog.debugLog(className, "getLogFileName", "", "", "[-c] option is given. Executing the command to get file name. command = "+ cmdName);
      logFileName = cmonUtils.getFileNameByCommand(cmdName);
      if (logFileName == null || logFileName.equals(""))
      {
        cmonUtils.showErrorAndExit("Error in getting file name by command", null);
      }
    }
    cmonLog.debugLog(className, "getLogFileName", "", "", "Log file = " + logFileName);
  }
  
  /**
   * Loads the FileStats saved under the name derived from cmdName. A null result starts a new
   * FileStats at offset 0 with count 0. A loaded object whose file name differs from the current
   * one keeps its other data, but its offset restarts at 0.
   */
  private void getPrevData() {

    cmonLog.debugLog(className, "getPrevData", "", "", "Method called.");

    lastFileName = cmonUtils.genLastFileName(cmdName);
    cmonLog.debugLog(className, "getPrevData", "", "", "lastFileName = " + lastFileName);
    if (lastFileName == null)
      cmonUtils.showErrorAndExit("Not able to create the name of last file", null);

    Object obj = cmonUtils.readObjectFromFile(lastFileName, interval);

    if (obj == null) {
      cmonLog.debugLog(className, "getPrevData", "", "", "Create the new object of FileStats as last file is not found or is very old.");
      prevFileStats = new FileStats(logFileName, null, 0, 0, null,maxLines);
    } else {
      cmonLog.debugLog(className, "getPrevData", "", "", "Got the object of FileStats from last file.");
      prevFileStats = (FileStats) obj;
      if (!prevFileStats.getFileName().equals(logFileName)) {
        cmonLog.debugLog(className, "getPrevData", "", "", "log file is changed by system, set the log file name to & offset value to previous FileStats object.");
        prevFileStats.setFileName(logFileName);
        prevFileStats.setOffSet(0);
      }
    }
    cmonLog.debugLog(className, "getPrevData", "", "", "The data from this method. logFileName = " + prevFileStats.getFileName() + ", offSet = " + prevFileStats.getOffSet() + ", count = " + prevFileStats.getCount());
  }

  /**
   * Returns getDataFromFile's flag, which decides whether runOnce prints; the read uses hedNum,
   * field and delimit and fills arrFileFieldData.
   */
  private boolean getCurData() {
    boolean bStat = false;
    cmonLog.debugLog(className, "getCurData", "", "", "Method called.");
    bStat = prevFileStats.getDataFromFile(cmonUtils, cmonLog, hedNum, field, delimit,arrFileFieldData);
    fileStats = prevFileStats;
    return bStat;
  }

  /**
   * Writes whatever fileStats holds, so it is only meaningful after getCurData has set it.
   */
  private void saveCurData() {
    cmonLog.debugLog(className, "saveCurData", "", "", "Method called.");
    if (!cmonUtils.writeObjToFile(lastFileName, fileStats))
      cmonUtils.showErrorAndExit("Error in writing data to file", null);
  }

  /**
   * The first read's result is not printed. Each later pass checks for test end, refreshes the
   * file name, resets the field values, reads, and prints only when the read reports data.
   */
  private void runOnce() {
   
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    try 
    {
      getCurData();

      if (fileStats != null)
        prevFileStats = fileStats;
        Thread.sleep(interval);
                
      while (true) 
      {
        // A result of 1 ends the process with exit status 0.
        if (cmonUtils.isTestOver(strTestRun,partitionID) == 1) 
        {
            cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
            System.exit(0);
       }
      cmonLog.debugLog(className, "runOnce", "", "", "Test Run TR" + strTestRun + " is running...");
      
      //If file name is changed then set offset to 0
      getLogFileName();
      // When the -c command now yields a different file, reading restarts from offset 0 of the new
      // file.
      if (!prevFileStats.getFileName().equals(logFileName)) 
      {
        cmonLog.debugLog(className, "runOnce", "", "", "Java GC log file is changed by system, set the log file name to & offset value to previous GCStats object.");
        prevFileStats.setFileName(logFileName);
        prevFileStats.setOffSet(0);
      }
           
       //Reset all fields list with default values
       for(int iCounter=0; iCounter<arrFileFieldData.length; iCounter++ )
         arrFileFieldData[iCounter].init();
      
       //Get current data and print it if available
       if(getCurData())
         printResult();
              
       // Wait for the interval only when the file is read completely, otherwise continue reading.
       if(fileStats.offSet >= fileStats.fileSize)
        {
          // Sleeps only once the offset has reached the file size. With offset 4096 and fileSize
          // 8192, the loop goes straight back for another read without waiting.
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = "+ (interval / 1000) + " Seconds.");
          Thread.sleep(interval);
        }
       prevFileStats = fileStats; //Set prev file stat with current one
    }
    } 
    catch (Exception ex)
    {
      // Any exception from the loop, including an interrupted sleep, is reported here.
      cmonUtils.showErrorAndExit("Exception - ", ex);
    }
  }
  
  /**
   * Joins each field's getCurrData with a trailing space and then trims, so the values 12 and 3.5
   * print as "12 3.5". The flush pushes the line out at once.
   */
  public void printResult() 
  {
      cmonLog.debugLog(className, "printResult", "", "", "Method started");
    
      int iFieldSize = arrFileFieldData.length;
      String strOutputData = new String();
      
      //Making the output string
      for(int i = 0; i < iFieldSize ; i++)
      {
        strOutputData = strOutputData + arrFileFieldData[i].getCurrData() + " ";
      }
     
      strOutputData = strOutputData.trim();
      
      //Sending the data to STD output
      cmonLog.debugLog(className, "printResult", "", "", "Output send to the console = " + strOutputData);
      System.out.println(strOutputData);
      System.out.flush();
  } 
  
  /**
   * Prints the message and the option summary, then exits with status -1.
   */
  private void usage(String msg) {
    System.out.println("Error: " + msg);
    System.out.println("Error: Usage - " + className + " <-c Command Name OR -f File name and -F required fields[It is to be given Either as (for Numeric) 1,5,4 or N:1,N:5,N:4 \nOR (for any pattern) P:\"<pattern>*<pattern>\", where * is specified as numeric value only and pattern is to be be given in double quotes.]>\n [-o Option (1 or 2)] [-i Interval in milli-seconds] [-D - to enable debug log] [-h header number to be ignored] [-t Data Type (sample/rate/cumulative/times/timesStd] [-C Formula (M_<number>/D_<number>/NA)]");
    System.out.flush();
    System.exit(-1);
  }

  /**
   * dupCheck is the flag already set for this option, so a second occurrence fails. Only -d may
   * take an argument that starts with "-", which allows "-" as a delimiter. For every other
   * option, "-f -x" is rejected because its argument begins with "-".
   */
  private String getAndCheckOptArg(boolean dupCheck, int optName, Getopt g) {
    
    cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Method called. opt = " + optName);

    if (dupCheck) 
      usage("Duplicate " + (char) optName + " option.");

    String optarg = g.getOptarg();
    if (optName == 'd')
    {
      if (optarg == null)
        usage("Invalid option argument - " + optarg + ", for option " + (char) optName);
    }
    else
    {  
      if (optarg == null || optarg.startsWith("-")) 
        usage("Invalid option argument - " + optarg + ", for option " + (char) optName);
    }

    cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Argument for option " + optName + " is " + optarg);
    return optarg;
  }

  public void parseOption(String args[]) {

    boolean cmdFlag = false;
    boolean optFlag = false;
    boolean fileFlag = false;
    boolean delimFlag = false;
    boolean headerFlag = false;
    boolean intFlag = false;
    boolean fieldFlag = false;
    boolean useTypeFlag = false;
    boolean calculateByFlag = false;
    boolean maxLinesFlag = false;
    
    try {
      // Letters followed by ':' take an argument, while D and W stand alone.
      Getopt g = new Getopt(className, args, "i:c:f:F:d:h:o:t:C:l:DW");

      int optName;
      while ((optName = g.getopt()) != -1) {
        switch (optName) {
          case 'C':
            strCalculateBy = getAndCheckOptArg(calculateByFlag, optName, g);
            calculateByFlag = true;
            //Message is processed later on
            break;
            
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            break;
         
          case 'F':
            field = getAndCheckOptArg(fieldFlag, optName, g);
            fieldFlag = true;

            break;
            
          case 'W' :
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring -W Option.");
            break;

          case 'c':
            cmdName = getAndCheckOptArg(cmdFlag, optName, g);
            cmdFlag = true;

            break;
            
           case 'd':
            delimit = getAndCheckOptArg(delimFlag, optName, g);    
            delimFlag = true;

            break;
                 
          case 'f':
            logFileName = getAndCheckOptArg(fileFlag, optName, g);    
            fileFlag = true;

            break;
            
          case 'h':
            String headers = getAndCheckOptArg(headerFlag, optName, g);
            headerFlag = true;
            // A non-numeric value throws NumberFormatException, which the outer catch handles.
            hedNum = Integer.parseInt(headers);
            break;
            
          case 'i':
            String interValue = getAndCheckOptArg(intFlag, optName, g);
            intFlag = true;
            interval = cmonUtils.ValidateInterval(interValue);//It is given for sample interval
            cmonLog.debugLog(className, "parseOption", "", "", "Final  interval = " + (interval / 1000) + " Seconds");
            break;     
        
          case 'l':
             String maxLnValue=getAndCheckOptArg(maxLinesFlag, optName, g);
             maxLinesFlag = true;
             maxLines=Integer.parseInt(maxLnValue.trim());
             cmonLog.debugLog(className, "parseOption", "", "", "Maximum lines to be read at once: '"+maxLines +"' lines");
             break;
            
          case 'o':
            String optValue = getAndCheckOptArg(optFlag, optName, g);
            optFlag = true;
            option = Integer.parseInt(optValue);
            break;
          
          case 't':
            strDataType = getAndCheckOptArg(useTypeFlag, optName, g);    
            useTypeFlag = true;

            break;

          // Getopt returns '?' for an unknown option or a missing argument, and getOptopt gives
          // the offending character.
          case '?':
            usage("Invalid option" + (char) g.getOptopt());
            break;

        }
      }

      // Exactly one of -c and -f is required; with neither or both, usage is shown.
      if (!(cmdFlag) && !(fileFlag)) {
        cmonLog.debugLog(className, "parseOption", "", "", "Mandatory option [-c] or [-f] is missing");
        usage("Mandatory option [-c] or [-f] is missing");
      }

      if(fileFlag && cmdFlag)
      {
        cmonLog.debugLog(className, "parseOption", "", "", "Either [-c] Or [-f] can be given, both can not be used together");
        usage("Either [-c] Or [-f] can be used");
      }
      // Shared by every decodeArgument call below, and never cleared; a non-empty buffer after any
      // call ends the run through showEventsAndExit.
      StringBuffer record = new StringBuffer();
     
      
      if(cmdFlag)
      {
        cmonLog.debugLog(className, "parseOption", "", "", "the given command name is - "+ cmdName);
        cmdName = cmonUtils.decodeArgument("cmdName", cmdName, true, record);
        
        if(record.length() > 0)
                cmonUtils.showEventsAndExit("Error in doecode command name", null, "Major", "Get the error - "+ record.toString());
        
        cmonLog.debugLog(className, "parseOption", "", "", "After decode the command name is - "+ cmdName);
       
      }
      
     if(fileFlag)
      {
        logFileName = cmonUtils.decodeArgument("logFileName", logFileName, true, record);
        
        if(record.length() > 0)
                cmonUtils.showEventsAndExit("Error in doecode file path ", null, "Major", "Get the error - "+ record.toString());
        
        cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, file path is - "+ logFileName);
      }
     
      // Without -F, usage is shown. Otherwise the else branch resolves the file name, loads
      // earlier data and builds the field definitions.
      if (!fieldFlag) 
      {
        cmonLog.debugLog(className, "parseOption", "", "", "Mandatory option [-F] is missing");
        usage("Mandatory option [-F] is missing");
      }
      else
      {
        getLogFileName();
        getPrevData();
        prevFileStats = new FileStats(logFileName, null, 0, 0, null,maxLines);
        
        // Tokens are classified by prefix: "NP"/"np" is a number found after a pattern, "P"/"p" is
        // a pattern, and anything else is a numeric column. The NP test must come first, because
        // NP tokens also start with N and would otherwise fall into the numeric branch. Mixed case
        // such as "Np:3:x" does reach the numeric branch, where its three parts are rejected.
        String []fields = cmonUtils.split(field, ",");
        cmonLog.debugLog(className, "parseOption", "", "", "Total Fields:" + fields.length);
        
        // fieldType keeps the kind of every field in -F order, and fld advances once per token.
        prevFileStats.fieldType = new String[fields.length];
        
        int fld = 0;
        int targetIdx = 0;
        int idx = 0;
        
        for(String f : fields)
        {
          cmonLog.debugLog(className, "parseOption", "", "", "Field is: "+ f);
          if(f.startsWith("NP") || f.startsWith("np"))
          {
            prevFileStats.fieldType[fld++] = "NP";
            String fieldNo = "";
            String pattern = "";
            
            if (f.toUpperCase().startsWith("NP")) 
            {
              // Expects the form "NP:<field number>:<pattern>", which splits into exactly three
              // parts; any other count shows usage.
              String[] strArr = cmonUtils.split(f, ":");
              if (strArr.length == 3) 
              {
                fieldNo = strArr[1].trim();
                pattern = strArr[2].trim();
              } else
              {
                usage("NP Field option is not given properly");
              }
            }
            
            //convert fieldNo to integer and add into patternFieldArr
            try 
            {
              // An empty or non-numeric field number throws here and ends in the "Invalid Field
              // type" usage.
              prevFileStats.patternFieldArr.add(Integer.parseInt(fieldNo));
              
                pattern = cmonUtils.decodeArgument("Pattern", pattern, false, record);
                if(record.length() > 0)
                  cmonUtils.showEventsAndExit("Error in given pattern "+ f, null, "Major", "Get the error - "+ record.toString());
                // Every backslash is removed after decoding, then getEscapedChars escapes the
                // listed characters again and wraps the result. For example, "a+b" becomes
                // "*a\+b*".
                pattern = pattern.replace("\\","");

                pattern = getEscapedChars(pattern);
      
      
              ///////send pattern for prepare the pattern  
              PatternWithFieldMatcher pm = new PatternWithFieldMatcher(pattern);
              // idx counts only NP fields and targetIdx only P fields, so each list index is the
              // position among fields of the same kind. fieldType holds the overall order.
              prevFileStats.listOfPatternWithFieldMatcher.add(idx++, pm);
              cmonLog.debugLog(className, "parseOption", "", "", "fieldNum="+fieldNo + ", pattern="+pattern);
                        
            } 
            catch (Exception ex) 
            {
              usage("Invalid Field type is given");
            }
          } 
          else if (f.startsWith("P") || f.startsWith("p")) 
          {
            if(f.startsWith("P") || f.startsWith("p"))
            {            
              // Unlike NP patterns, P patterns only lose their backslashes and are not re-escaped
              // or wrapped.
              prevFileStats.fieldType[fld++] = "P";
              // Drops the two-character prefix, e.g. "P:abc" gives "abc"; a bare "P" throws here,
              // and the outer catch ends the run.
              String pattern = f.substring(2, f.length());
              cmonLog.debugLog(className, "parseOption", "", "", "Field Pattern is: "+ pattern);
              //Decode the pattern
              
              pattern = cmonUtils.decodeArgument("Pattern", pattern, false, record);
              
              //Remove the escape characters left in the decoded pattern
              pattern=pattern.replace("\\","");
              cmonLog.debugLog(className, "parseOption", "", "", "after decode the pattern, the pattern is "+ pattern);
              if(record.length() > 0)
                cmonUtils.showEventsAndExit("Error in given pattern "+ f.substring(2, f.length()) , null, "Major", "Get the error - "+ record.toString());
          
              //send pattern for prepare the pattern  
              PatternMatcher pm = new PatternMatcher(pattern);
              prevFileStats.listOfPatternMatcher.add(targetIdx++, pm);
            }
            else
            {  
              usage("Field option is not given properly for pattern matching.");
            }
          }
          else 
          {
            // Both "N:5" and "5" select column 5. "N:5:6" fails the two-part check, and "x" fails
            // the integer parse; both end in usage.
            prevFileStats.fieldType[fld++] = "N";
            String okField = "";
            //Field given with N prefix
            if(f.startsWith("N") || f.startsWith("n"))
            {
              String[] strArr = cmonUtils.split(f, ":");
              if(strArr.length == 2)
              {
                okField = strArr[1].trim();
              } 
              else
              {
                usage("Field option is not given properly");
              }
            }
            //Get field only
            else
            {
              okField = f.trim();
            }
            //Add field to fieldList
            try {
              prevFileStats.intArr.add(Integer.parseInt(okField));
            } catch (Exception nfe) {
              usage("Invalid Field type is given");
            }
          }
       }  
      
      }
      
      // Only a delimiter given with -d is decoded; the default single space is used as it is.
      if(delimFlag)
      {
        cmonLog.debugLog(className, "parseOption", "", "", "decode the delimiter - "+ delimit);
        delimit = cmonUtils.decodeArgument("delimiter", delimit, false, record);
        
        if(record.length() > 0)
                cmonUtils.showEventsAndExit("Error in doecode delimiter ", null, "Major", "Get the error - "+ record.toString());
        
        cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, delimiter is - "+ delimit);
      }
      
    } catch (Exception e) {
      // The stack trace goes to the log before the error path runs.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception due to: ", e);
      cmonUtils.showErrorAndExit("Error in parsing options", e);
    }
  }
  
  /**
   * Escape only request charecter
   */
  private String getEscapedChars(String pattern) 
  {
    cmonLog.debugLog(className, "getEscapedChars", "", "", "Method Starts. String '"+ pattern +"', in which characters to escape.");
    //Loop to escape characters
    for (String c: charsToEscape)
    {
      pattern = pattern.replace(c, "\\"+c);
    }
      
    cmonLog.debugLog(className, "getEscapedChars", "", "", "Method Ends. After escape characters, String is: "+ pattern);
    // Wraps the escaped text in '*' on both sides, so "(x)" becomes "*\(x\)*". Characters outside
    // charsToEscape, such as '.' and '*', are left as they are.
    return "*"+pattern+"*";
  }
  
   //This Method Is Use For Puting The Fields And The Method Into An Array So That Result Can Be Generated
  public void setObject() {
    
    // Pairs each -F field, by position, with the matching -t data type and -C formula. Missing
    // entries default to "sample" and "NA". For example, "-F 1,2,3 -t rate -C M_10" gives field 1
    // rate/M/10, and fields 2 and 3 sample/NA/1.
    cmonLog.debugLog(className, "setObject", "", "", "Method Starts.");
    
    //Parsing The String For Getting The Fields In An Array
    String[] fields = cmonUtils.split(field, ",");
     
    //Declaring The Useraray According To The Size Of The Fields
    String[] useTypeArr = new String[fields.length];
   
   //Parsing The Data Type
    String[] useTypeStrArr = null;
    
    // Without -t, useTypeStrArr stays null and every field takes "sample".
    if(!strDataType.equals("NA"))
      useTypeStrArr = cmonUtils.split(strDataType,",");
    
    //Parsing The Formula Words
    String[] calStrArr = new String[fields.length];
    //Again Parsing The Data Word By Wise
    String tempAry[] = null;

    //Parsing The Field Send By The User
    if(!strCalculateBy.equals("NA"))
    tempAry = cmonUtils.split(strCalculateBy,",");

    //Loop Specifying the order and its type accordinly
    for (int i = 0; i < useTypeArr.length; i++) 
    {
      // Entries beyond the -C list, or all entries when -C is absent, get "NA".
      if (tempAry != null)
      {
        if (tempAry.length > i)
          calStrArr[i] = tempAry[i];
        else
          calStrArr[i] = "NA";
      }
      else
        calStrArr[i] = "NA";

      if (useTypeStrArr != null) 
      {
        if (useTypeStrArr.length > i)
          useTypeArr[i] = useTypeStrArr[i];
        else //No Handling for useType, so keeping default as sample
          useTypeArr[i] = "sample";
      }
      else
        useTypeArr[i] = "sample";
    }
    
    //Getting formulaWord and its argument from the user and validating it
    //Splitting Done On The Basis Of "_"
    
    String calDataName[];         //For storing the name of dataType of formula
    String calDataValue[];        //For storing the Argument of datatype of formula

    /**********
     * Confusing code, calStrArr is String array(parsed "," at startup), one token is "M_3" containing M part
     * in calDataName and 3 in calDataValue
     **********/
    //This code is written for handling formula and its argument
    calDataName = new String[calStrArr.length]; //Name of data type 
    calDataValue = new String[calStrArr.length];
    String tempAry1[] = null;
    for (int i = 0; i < calDataName.length; i++)//This loop is run for splitting the "_" of first parse
    {
      // Splits each formula on '_'. "M_10" gives name M and value "10", while "D" or "NA" gives
      // that name with the value "1".
      tempAry1 = cmonUtils.split(calStrArr[i], "_"); 
      calDataName[i] = tempAry1[0]; //Setting name like M & D etc
      if (tempAry1.length == 1) 
        calDataValue[i] = "1";//Setting value to 1 if not exist in array
      else
        calDataValue[i] = tempAry1[1];//Setting value which come with _  
    }

    // Sized by the field count so that index i matches the i-th -F token. The init() call here is
    // repeated by runOnce before each read.
    arrFileFieldData = new CmonGraphData[fields.length];
    for(int iCounter=0; iCounter<arrFileFieldData.length; iCounter++ )
    {
      arrFileFieldData[iCounter] = new CmonGraphData();
      arrFileFieldData[iCounter].initAndSetData(useTypeArr[iCounter], calDataName[iCounter], calDataValue[iCounter]);
      arrFileFieldData[iCounter].init();
    }
    
    cmonLog.debugLog(className, "setObject", "", "", "Method Ends");
  }

  public static void main(String[] args) 
  {
    // The order matters: parseOption fills the field definitions and options, setObject needs
    // field, strDataType and strCalculateBy, and runOnce needs both.
    cm_file obj = new cm_file();
    obj.parseOption(args);
    obj.setObject();
    if (obj.option == 1) //TODO
    {
    }
    else if (obj.option == 2) 
    {
      obj.runOnce();
    }
    else
    {
      // Any -o value other than 1 or 2 reaches this error path.
      obj.cmonUtils.showErrorAndExit("Invalid option (" + obj.option + ") with [-o]", null);
    }
  }
}
