/*
 * Tails the newest file in one directory whose name matches a wildcard pattern, pairs "BR call
 * start" and "BR call end" lines by URL, and reports response times and request counts once per
 * interval. parseOption must run first: it sets the directory, name pattern, separator, field
 * indexes and interval. runOnce then calls setObject to build the graph holders and loops over
 * getAndSetDataFromFile, printData and clearAll. getAndSetDataFromFile resumes at the byte offset
 * left by the previous pass. The chosen file, the offset and the map of open calls persist across
 * intervals, so a start and its end may be read in different passes.
 */
package com.dorrerio.monitoring.log_parser;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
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

import monitor.common.CmonGraphData;
import monitor.common.CmonUtils;

public class cm_bloom_reach_stats extends cm_generic_monitor 
{
  /**
   * Only the name part of the -f/-c path, which may hold '*' wildcards for CustomFileFilter; it
   * and filePath are set only when the path contains File.separator.
   */
  private String fileName = null; 
  private String filePath = null;
  /**
   * The words "tab" and "space" are turned into the characters in parseOption; any other value is
   * used as the split delimiter unchanged.
   */
  private String separator = "tab";
  /**
   * Maps the hashCode of an open call's URL to the time field of its start line; an entry is
   * removed when its end line is read.
   */
  private HashMap<Integer, Long> hmapUrl = new HashMap<Integer, Long>();
  /**
   * Stays true until the first pass finds a file; that pass reads nothing old and starts at the
   * file's end.
   */
  private boolean isFirstTimeReading = true;
  /**
   * Ordered oldest to newest by CustomComparator, so last() is the file to tail.
   */
  private TreeSet<File> sortedSetOfFiles = null;
  private File lastFile = null;
  private long lastModificationDate = 0;
  /**
   * Byte position just after the last line read from lastFile; the next pass seeks here.
   */
  private long offSet = 0;
  
  /**
   * Calls completed in the current interval, reset by clearAll; totalRequestCount is never reset
   * and keeps growing for the monitor's life.
   */
  public long requestCount = 0;
  public long totalRequestCount = 0;
  public long responseTime = 0; 

  /**
   * One-element arrays, filled by setObject before the first read.
   */
  private CmonGraphData responseTimesData[] = null;
  private CmonGraphData responseRateData[] = null;
  
  /**
   * Zero-based positions in a split line; 2 and 4 are also the fallbacks when -t or -u is not a
   * number.
   */
  private int TIME_INDEX = 2;
  private int URL_INDEX  = 4;
  
  private MonParameters monParam = null;
  
  /**
   * Used by main: with no server or executor, monParam stays null and the run loop relies on
   * isFromMain.
   */
  public cm_bloom_reach_stats()
  {
    this.className = "cm_bloom_reach_stats";
    this.debugLogfileName = "cm_bloom_reach_stats_debug";
    this.errorLogfileName = "cm_bloom_reach_stats_error";
    
    // addAll clears first, so after each directory listing the set holds only files present now
    // and drops ones deleted since.
    sortedSetOfFiles = new TreeSet<File>(new CustomComparator()) {
        @Override
        public boolean addAll(Collection<? extends File> c) 
        {
            super.clear(); // clear the previous elements 
            return super.addAll(c);
        }
    };

    configureLogsAndParam(null); // as no server and no controller obj is sent
  }

  /**
   * Inbound setup: the server supplies the parameters, and startMonitor later takes its output
   * stream.
   */
  public cm_bloom_reach_stats(Server server) 
  {
    this.className = "cm_bloom_reach_stats";
    this.debugLogfileName = "cm_bloom_reach_stats_debug";
    this.errorLogfileName = "cm_bloom_reach_stats_error";
    
    sortedSetOfFiles = new TreeSet<File>(new CustomComparator()) {
        @Override
        public boolean addAll(Collection<? extends File> c) 
        {
            super.clear(); // clear the previous elements 
            return super.addAll(c);
        }
    };

    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Outbound setup: the executor supplies the parameters used for the argument string and the
   * run-loop stop check.
   */
  public cm_bloom_reach_stats(MonitorExecutor executor)
  {
    this.className = "cm_bloom_reach_stats";
    this.debugLogfileName = "cm_bloom_reach_stats_debug";
    this.errorLogfileName = "cm_bloom_reach_stats_error";
    
    sortedSetOfFiles = new TreeSet<File>(new CustomComparator()) {
        @Override
        public boolean addAll(Collection<? extends File> c) 
        {
            super.clear(); // clear the previous elements 
            return super.addAll(c);
        }
    };

    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }
  
  @Override
  public boolean parseOption(String args[])
  {
    Getopt g = null;
    boolean getCmd = false;
    boolean getLogFile = false;
    boolean getInterval = false;
    boolean getTimeIndex = false;
    boolean getUrlndex   = false;
    boolean getSeparator = false;
    int operation = -1;
    String strTemp = "";
    String cmdName = null, fileNameWithPath = null;

    LongOpt longopts[] = new LongOpt[7];

    longopts[0] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
    longopts[1] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');    
    longopts[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
    longopts[3] = new LongOpt("timeIndex", LongOpt.REQUIRED_ARGUMENT, null, 't');
    longopts[4] = new LongOpt("urlIndex", LongOpt.REQUIRED_ARGUMENT, null, 'u');
    longopts[5] = new LongOpt("sep", LongOpt.REQUIRED_ARGUMENT, null, 's');
    longopts[6] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
    
    try 
    {
      // In "c:f:i:t:u:s:D" a colon marks a letter that needs an argument; with setOpterr(false)
      // Getopt prints nothing and reports unknown letters as '?'.
      g = new Getopt(className, args, "c:f:i:t:u:s:D", longopts);
      g.setOpterr(false); //set the flag 
      
      while ((operation = g.getopt()) != -1) 
      {
        switch (operation) 
        {            
          case 'c':
            strTemp = getAndCheckOptArg(getCmd, operation, g); 
            cmdName = strTemp;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "command name is " + strTemp);
            getCmd = true;
          break;

          case 's': // seperator
            strTemp = getAndCheckOptArg(getSeparator, operation, g);
            separator = strTemp;

            cmonLog.debugLogAlways(className, "parseOption", "", "", "seperator is " + strTemp);
            getSeparator = true;
            break;
                        
          case 'f':
            strTemp = getAndCheckOptArg(getLogFile, operation, g); 
            fileNameWithPath = strTemp;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "file Name Path is = " + strTemp);
            getLogFile = true;
          break;
          
          case 'i':
            strTemp = getAndCheckOptArg(getInterval, operation, g);
            // interval is held in milliseconds, as the /1000 log and Thread.sleep in runOnce show.
            interval = cmonUtils.ValidateInterval(strTemp);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "inerval is = " + interval);
            getInterval = true;
            cmonLog.debugLog(className, "parseOption", "", "", "Final interval = "  + (interval/1000) + " seconds");
          break;

          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
          break;
          
          case 't': // time index
            try
            {
              // Only a non-numeric value falls back to 2; a negative or too-large index passes
              // here and makes the line lookup throw later.
              TIME_INDEX = Integer.parseInt(getAndCheckOptArg(getTimeIndex, operation, g));
              getTimeIndex = true;
            }
            catch (Exception e)
            {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Given Invalid option for TimeField so setting it to default = 2");
              TIME_INDEX = 2;
            }          
          break;
            
          case 'u': // url index
            try
            {
              URL_INDEX = Integer.parseInt(getAndCheckOptArg(getUrlndex, operation, g));
              getUrlndex = true;
            }
            catch (Exception e)
            {              
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Given Invalid option for URL IndexFiled so setting it to default = 4");              
              URL_INDEX = 4;
            }
          break; 
  
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "",  "Ignoring invalid option = " + (char)g.getOptopt());
          break;
  
          default:
        }
      }
      //Check for mandatory options
      if (!getCmd && !getLogFile)
        usage("Mandatory option [-c/--cmd] or [-f/--logFile] is missing");      
      
      // For example "-s space" becomes " " and "-s tab" becomes "\t", while "-s ," stays ",".
      if(separator.equalsIgnoreCase("space"))
        separator = " ";
      else if (separator.equalsIgnoreCase("tab"))
        separator = "\t";
      
      // When both -c and -f are given, the command's result replaces the -f value, and the -f
      // decoding below then runs on that result.
      if(getCmd)
      {
        StringBuffer buffer = new StringBuffer();
        
        cmonLog.debugLog(className, "parseOption", "", "", "the given command name is - " + cmdName);
        
        //decoding command name    
        cmdName = cmonUtils.decodeArgument("cmdName", cmdName, true, buffer);    
        if (buffer.length() > 0){
          logEvent("Major", "Error in doecode command name, error - " + buffer.toString());
        }              
  
        fileNameWithPath = cmonUtils.getFileNameByCommand (cmdName);  
        cmonLog.debugLog(className, "parseOption", "", "", "After executing the command, the filepath is - " + fileNameWithPath);

        if(fileNameWithPath == null || fileNameWithPath.equals("")) {
          logEvent("Major", "Error in getting file name by command - " + cmdName);
        }  
      }
      
      if(getLogFile)
      {
        StringBuffer buffer = new StringBuffer();
        
        cmonLog.debugLog(className, "parseOption", "", "", "the file path is - " + fileNameWithPath);
        
        //decoding file path    
        fileNameWithPath = cmonUtils.decodeArgument("fileNameWithPath", fileNameWithPath, true, buffer);      
        //log an event if an error occurred while decoding the string
        if (buffer.length() > 0){
          logEvent("Major", "Error in doecode file path, error - " + buffer.toString());
        }              
  
        cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, file path is - " + fileNameWithPath);        
      }
      
      // For example "/var/log/app_*.log" gives filePath "/var/log" and fileName "app_*.log".
      int index = fileNameWithPath.lastIndexOf(File.separator);

      if(index != -1)
      {
        cmonLog.debugLog(className, "parseOption", "", "", "Specific path is given, use current directory");
        fileName = fileNameWithPath.substring(index + 1, fileNameWithPath.length());
        filePath = fileNameWithPath.substring(0, index);
      }
      
      File f = new File(fileNameWithPath);
      
      // A relative path only logs an event; parsing carries on.
      if(!f.isAbsolute())
        logEvent("Major", "Error in getting file name");
      
      // A missing file stops the monitor here, so parseOption returns true for it and false
      // only when parsing throws.
      if(!f.exists())
      {
        logEvent("Major", "Given File does not exists");
        closeMonitor((byte)0);
      }
      
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception due to: ", e);
      return false;
    }
    return true;
  }

  @Override
  public void usage(String arg1) 
  {
    logEvent("Critical", arg1);    
    closeMonitor((byte)0);
  }
  
  /**
   * Returns true only when a file was newly chosen with offSet reset to 0, either the first match
   * or a newer one than lastFile; it returns false when the newest file is unchanged, nothing
   * matches, or an error occurs. For example, if lastFile is app_2.log and the listing's newest is
   * app_3.log, it switches and returns true.
   */
  public boolean setLatestFile(File currDir)
  {
    try
    {
      // listFiles returns null for a path that is not a readable directory; Arrays.asList then
      // throws, and the catch below returns false.
      sortedSetOfFiles.addAll(Arrays.asList(currDir.listFiles(new CustomFileFilter(fileName))));
      cmonLog.debugLog(className, "setLatestFile", "", "", "Fetched file list = " + sortedSetOfFiles);
      
      if (sortedSetOfFiles.size() > 0)
      { 
        if (lastFile == null) // file is reading first time
        {
          lastFile = sortedSetOfFiles.last();
          lastModificationDate = lastFile.lastModified();
          offSet = 0;
          
          return true;
        }
        else
        {
          // The same newest file keeps the current offSet, so reading resumes where it stopped.
          if(sortedSetOfFiles.last().equals(lastFile))
          {
            return false;          
          }
          else
          {
            // a newer file is present, switch to it and read from the start
            lastFile = sortedSetOfFiles.last();
            lastModificationDate = lastFile.lastModified();
            offSet = 0;
            return true;
          }
        }
      } // no matching file found
      else
      {
        cmonLog.debugLog(className, "setLatestFile", "", "", "No file with specified expression found in the path - " + filePath);
        logEvent("Warning", "No file found with given specific expression(" + fileName + ") in the path - " + filePath);

        // Clearing lastFile makes the next pass list the directory again.
        lastFile = null;
        return false;
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"setLatestFile","","","Exception - In setLatestFile", e);
      return false;
    }
  }
  
  
  /**
   * Returns true when the pass ends normally, even with no new lines, so runOnce prints and
   * clears; it returns false for a missing or non-directory path on the first pass and for any
   * exception.
   */
  private boolean getAndSetDataFromFile()
  {
    RandomAccessFile randomReader = null;
    try
    {
      File filePathTemp = new File(filePath);
      String line = null;
      
      // The directory checks run only until a first file is found; later passes skip them.
      if(isFirstTimeReading) // we are reading file first time
      {
        if(!filePathTemp.exists())
        {
          logEvent("Critical", "Given Path for file does not exist. Path - " + filePath);
          return false;
        }
        else if(!filePathTemp.isDirectory())
        {
          logEvent("Critical", "Given path is not a directory. Path - " + filePath);
          return false;
        }
        
        if (!setLatestFile(filePathTemp)) // no file to read yet, try again in the next interval
          return true;
        
        // start from the end of the existing file, only new lines are processed
        offSet = lastFile.length();
        isFirstTimeReading = false;
      }
      
      // setLatestFile is called here only when no file is held, so while the current file still
      // exists, a newer matching file is not picked up. A file found here is read from offset 0,
      // which setLatestFile set.
      if(lastFile == null)
        setLatestFile(filePathTemp);
      if(lastFile == null) // no file to read yet, try again in the next interval
        return true;
  
      cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "Going to read from file - " + lastFile.getName());
  
      // the file may have been deleted, pick the latest file in the next interval
      if(!lastFile.exists())
      {
        cmonLog.debugLogAlways(className, "getAndSetDataFromFile", "", "", "File does not exist. File - " + lastFile.getName());
        logEvent("Warning", "File does not exist. File - " + lastFile.getName());        
        lastFile = null;
        return true;
      }
     
  
      // Opened read-only on each pass and closed at the end of the pass.
      randomReader = new RandomAccessFile(lastFile, "r");      
      long lastFileSize = randomReader.length();
            
      // For example, offSet 5000 and a file now 1200 bytes long: offSet becomes 0, nothing is read
      // this pass, and the next pass reads the whole file.
      if(offSet > lastFileSize) // file is smaller than the offset, it may have been truncated
      {
        cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "File size is smaller than offSet, Or file may be truncated. File - " + lastFile.getName());
        logEvent("Critical", "File size is smaller than offSet, Or file may be truncated. File - " + lastFile.getName());
        
        offSet = 0; // starting form the start      
        randomReader.close();
        
        return true;
      }
      
      randomReader.seek(offSet); // set the offSet
      cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "Set the file-pointer offset to = " + offSet);
      
      String decodeVal = "";
      String problem = "";
      String cause   = "";

      // readLine also returns a final line that has no newline yet, and offSet then moves past it.
      while((line = randomReader.readLine()) != null)
      {
        // offSet moves before the line is handled, so if handling throws, the next pass starts
        // after that line rather than retrying it.
        offSet = randomReader.getFilePointer();
        lastModificationDate = lastFile.lastModified();
  
        // skip empty and comment lines
        if (line.trim().length() != 0 && !line.startsWith("#")) 
        {
          if((line.contains("BR call start")) || (line.contains("BR call end")))          
          {
            cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "line = " + line);
            // A line with fewer fields than TIME_INDEX or URL_INDEX needs throws here; the catch
            // makes the pass return false.
            String [] values = cmonUtils.split(line, separator);
            
            //Getting request Time
            String reqTime = values[TIME_INDEX].trim();
            
            //Get URL
            int urlStart = values[URL_INDEX].indexOf("http:");
            if (urlStart == -1)
              urlStart = Math.max(values[URL_INDEX].indexOf("https:"), 0);
            String url = values[URL_INDEX].substring(urlStart, values[URL_INDEX].length()).trim();
            
            if(line.contains("BR call start"))
            {
              if(hmapUrl.containsKey(url.hashCode()))
              {
                cmonLog.debugLog(className, "getAndSetCurData", "", "", "The URL is already exists so , we are overriding it to latest entry...");
              }
              
              // A non-numeric time is stored as 0 by convertStringToLong; a second start for the
              // same URL replaces the first time.
              hmapUrl.put(url.hashCode(), convertStringToLong(reqTime));
            }
            if(line.contains("BR call end"))
            {
              if(hmapUrl.containsKey(url.hashCode()))
              {
                // For example, start time 1000 and end time 1250 give responseTime 250, in
                // whatever unit the log's time field uses.
                responseTime = convertStringToLong(reqTime) - hmapUrl.get(url.hashCode());
                requestCount++;
                totalRequestCount++;     
                responseTimesData[0].setCurrData(cmonLog, cmonUtils, responseTime + "");
                responseRateData[0].setCurrData(cmonLog, cmonUtils, requestCount + "");
                
                // Removing the entry makes a later end line for the same URL count only after a
                // new start.
                hmapUrl.remove(url.hashCode());
              }
            }
          }
        }
      }
      
      // The normal path closes here; the catch closes through CmonUtils.closeResource.
      randomReader.close();
  
      return true;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"getAndSetDataFromFile","","","Exception - In getAndSetDataFromFile", e);      
      CmonUtils.closeResource(randomReader);
      return false;
    }
  }

  /**
   * Any parse failure, null input included, yields 0 rather than an exception.
   */
  public long convertStringToLong(String data)
  {
    try 
    {    
      return Long.parseLong(data);   
    } 
    catch (Exception e) 
    {    
      return 0;    
    }
  }
  
  /**
   * sFormat is used as a time zone ID, not a pattern; the pattern is fixed. Any parse failure
   * returns 0, otherwise epoch milliseconds.
   */
  public long convertStringToDate(String sDate, String sFormat)
  {
    try 
    {
      DateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
      formatter.setTimeZone(TimeZone.getTimeZone(sFormat));
      return formatter.parse(sDate).getTime();
    } 
    catch (Exception e) 
    {    
      return 0;    
    }
  }

  
  /**
   * setObject runs once before the loop. The loop keeps going until the monitor parameters report
   * an interrupt; when started from main it only stops through closeMonitor.
   */
  @Override
  public void runOnce()
  {
    try
    {
      setObject();
      while ( (monParam != null && !monParam.isInterrupted()) || isFromMain == true) 
      {
        // exit this monitor if test is over by any means
        if(isTestOver()) {
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor((byte)0);
        }
          
        responseTimesData[0].init();
        responseRateData[0].init();
        
        // When the pass returns false, nothing is printed and clearAll is skipped, so requestCount
        // carries into the next printed interval.
        if(getAndSetDataFromFile()) // flag will tell that data is filled or not
        {
          printData();
          clearAll();
        }
        
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        Thread.sleep(interval);
      }          
    }
    catch (Exception e) {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception due to: ", e);
    }
    
  }
 
  /**
   * Writes one line: response-time data, rate data and totalRequestCount separated by spaces. When
   * more than one sample is requested, the line is wrapped in SAMPLE_BEGIN and SAMPLE_END. A write
   * failure closes the monitor.
   */
  public void printData()
  {
    cmonLog.debugLog(className, "printData", "", "", "Method called...");
    StringBuilder responseSB = new StringBuilder();
    StringBuilder responseBSB = new StringBuilder();
    
    try {      
      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");  
      
      responseSB.append(responseTimesData[0].getCurrData()).append(" "); 
      responseBSB.append(responseRateData[0].getCurrData()).append(" "); 

      
      responseSB.append(responseBSB.toString()); 
      responseSB.append(totalRequestCount).append("\n");   
      
      sendData(responseSB.toString());
      
      
      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "printResult", "", "", "Exception in writing data to output stream: ", e);
      closeMonitor((byte)0);
    }
  }
  
  /**
   * Builds one "times" graph and one "dataRate" graph; the rate graph also gets the interval in
   * seconds, so 10000 ms gives 10. It must run after parseOption has set interval.
   */
  private void setObject()
  {
    cmonLog.debugLog(className, "setObject", "", "", "Method Starts");
    
    try
    {
      int counter = 1;    
    
      responseTimesData  = new CmonGraphData[counter];    
      responseRateData = new CmonGraphData[counter];
      String dataType[] = new String[counter];
      
      int i = 0;
      
      for(i = 0; i< counter; i++)
      {
        dataType[i] = "times";

        responseTimesData[i] = new CmonGraphData();
        cmonLog.debugLog(className, "setObject", "", "","DataType[" + i  + "]: " + dataType[i] + ", " + "for responseTimesData[" + i + "]");
        responseTimesData[i].initAndSetData(dataType[i], "NA", "1");
        
        dataType[i] = "dataRate";
        responseRateData[i] = new CmonGraphData();
        cmonLog.debugLog(className, "setObject", "", "","DataType[" + i  + "]: " + dataType[i] + ", " + "for responseTimesData[" + i + "]");
        responseRateData[i].initAndSetData(dataType[i], "NA", "1");   
        responseRateData[i].setInterval(interval / 1000);
      }        
    }
    catch (Exception e){
      cmonLog.stackTraceLog(className,"setObject", "","", "Exception due to :",e);
    }
  }

  /**
   * Resets only per-interval values; totalRequestCount is kept.
   */
  public void clearAll()
  {
    requestCount = 0;
    responseTime = 0; 
   }

  /**
   * On the server path, output goes to the server's stream; on the executor path, outToClient is
   * not set here. If the arguments do not parse, the monitor is closed instead of run.
   */
  @Override
  public void startMonitor() 
  {
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      String myArgs = null;
      isFromMain = false;
      
      if (server != null) 
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        myArgs = server.monParameters.cmdArgs;
      } 
      else 
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        myArgs = executor.getMonParameters().cmdArgs;
      }
      if (this.parseOption(cmonUtils.convertStringTOStringArray(myArgs))){
        runOnce();
      } 
      else 
      {
        closeMonitor((byte) 0);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }
  
  /**
   * Standalone run: output goes to standard out, and isFromMain keeps the loop going without
   * monitor parameters.
   */
  public static void main(String args[])
  {    
    cm_bloom_reach_stats startMon = new cm_bloom_reach_stats();
    startMon.isFromMain = true;
    startMon.outToClient = new DataOutputStream(System.out);
    
    if(startMon.parseOption(args))
    {
      startMon.runOnce();
    }
  }
  
  /**
   * Turns the name pattern into a regex by replacing each '*' with a repeated character class;
   * other characters keep their regex meaning, so "app*.log" matches "APP_1.log" because matching
   * is case-insensitive. The whole name must match, and the pattern is compiled again on every
   * accept call.
   */
  class CustomFileFilter implements FilenameFilter 
  {
    String fileNamePattern = "";
    public CustomFileFilter(String fileNamePattern)
    {
      this.fileNamePattern = fileNamePattern.replace("*", "[a-zA-z0-9\\s\\W.]*");
    }

    @Override
    public boolean accept(File dir, String name) 
    {
      Pattern pattern = Pattern.compile(fileNamePattern,Pattern.CASE_INSENSITIVE);
      return pattern.matcher(name).matches();
    }
  }
  
  /**
   * Orders by last-modified time, ascending. Equal times are broken by name, so two different
   * files with the same time both stay in the TreeSet instead of one being dropped as a duplicate.
   */
  class CustomComparator implements Comparator<File> {
    @Override
    public int compare(File o1, File o2) {
      long temp1 = o1.lastModified();
      long temp2 = o2.lastModified();
      if (temp1 < temp2)
        return -1;
      else if (temp1 > temp2)
        return 1;
      else if(!(o1.getName().equals(o2.getName()))) // same time but different files must not be treated as equal
        return o1.getName().compareTo(o2.getName());
      else
        return 0;
    }
  }
}
