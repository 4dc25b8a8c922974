/*
 * Tails a Netty access log and turns each pair of lines that share a request id, one containing
 * RECEIVED and a later one containing WRITE, into a response-time sample and a request count.
 * parseOption finds the log path from a -f path or a -c command and sets filePath, fileName,
 * separator, interval and rollover time, and runOnce must follow it. runOnce builds the two
 * graph-data objects, waits until firstTimeReadFile reports the file, and then polls it every
 * TIME_TO_SLEEP milliseconds. Once an interval has passed, one line holding the response-time
 * data, the rate data and the running total is sent and the per-interval state is reset. RECEIVED
 * times wait in a map keyed by id until their WRITE arrives.
 */
package com.dorrerio.monitoring.log_parser;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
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

public class cm_netty_access_log_stats extends cm_log_monitor{

  /**
   * Holds the raw -s value until parseOption maps the words space and tab, in any case, to a space
   * or a tab character; any other text is used as the separator exactly as given.
   */
  private String separator = "space";
  /**
   * Maps a request id to the epoch milliseconds of its latest RECEIVED line. The entry is removed
   * once a matching WRITE is counted, so the map holds only requests still waiting for a response,
   * and a repeated RECEIVED for the same id replaces the earlier time.
   */
  private HashMap<String, Long> hmapIdUrl = new HashMap<String, Long>();

  /**
   * Reset by clearAll after each sent sample, while totalRequestCount is never reset and so counts
   * every matched response since start.
   */
  public long requestCount = 0;
  public long totalRequestCount = 0;
  public long responseTime = 0;

  /**
   * One-element arrays that stay null until setObject runs in runOnce; getAndSetDataFromFile and
   * clearAll depend on that having happened first.
   */
  private CmonGraphData[] responseTimesData = null;
  private CmonGraphData[] responseRateData = null;

  /**
   * After the split, a trailing comma on this field is turned into a space and trimmed away before
   * the field is used as the map key.
   */
  private int ID_INDEX = 4; //In access logs of NETTY server id is at index(counting continuous spaces as 1) 4

  /**
   * Used when started by a Server: newMonParam and configureLogsAndParam both take the server's
   * monitor parameters, and data goes to the server's output stream.
   */
  public cm_netty_access_log_stats(Server server) {
    className = "cm_netty_access_log_stats";
    debugLogfileName = "cm_netty_access_log_stats_debug";
    errorLogfileName = "cm_netty_access_log_stats_error";
    TIME_TO_SLEEP = 1000;

    setConfigComparator();

    this.server = server;
    newMonParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    outToClient = server.outTOClient;
  }

  /**
   * Used by main: no monitor parameters are set here, so runOnce's loops rely on isFromMain
   * instead.
   */
  public cm_netty_access_log_stats() {
    className = "cm_netty_access_log_stats";
    debugLogfileName = "cm_netty_access_log_stats_debug";
    errorLogfileName = "cm_netty_access_log_stats_error";
    TIME_TO_SLEEP = 1000;

    setConfigComparator();

    configureLogsAndParam(null);
  }

  /**
   * Used when started by a MonitorExecutor; unlike the Server constructor, this one sets no output
   * stream.
   */
  public cm_netty_access_log_stats(MonitorExecutor executor) {
    className = "cm_netty_access_log_stats";
    debugLogfileName = "cm_netty_access_log_stats_debug";
    errorLogfileName = "cm_netty_access_log_stats_error";
    TIME_TO_SLEEP = 1000;

    setConfigComparator();

    this.executor = executor;
    newMonParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
    * To processs the arguments of command line.
    * @param str command line arguments
    * @return true/false
    */
  @Override
  public boolean parseOption(String str[])
  {
    // Each long option maps onto a short letter, so getopt returns the same letter for either
    // form, e.g. --logFile and -f both give 'f'.
    LongOpt[] longOpts = new LongOpt[6];

    boolean fileBln = false;
    boolean realIntervalBln = false;
    boolean cmdBln = false;
    boolean seperatorBln = false;
    boolean fileRollOverTimeBln = false;
    boolean debugLevelBln = false;

    String cmdName = null;
    String fileNameWithPath = null;

    try
    {
      longOpts[0] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null,'c' );
      longOpts[1] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null,'f' );
      longOpts[2] = new LongOpt("sep", LongOpt.REQUIRED_ARGUMENT, null,'s');
      longOpts[3] = new LongOpt("logFileRolloverInt", LongOpt.REQUIRED_ARGUMENT, null,'t');
      longOpts[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null,'i');
      longOpts[5] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null,'D');

      // Error reporting from getopt is switched off, so unknown options reach the default branch
      // and are only logged.
      Getopt opts = new Getopt(className, str,"c:f:i:s:t:d:D:",longOpts); 
      opts.setOpterr(false);



      for(int opt; (opt = opts.getopt()) != -1;)
      {
        switch (opt)
        {
          case 'D':
            // The debug level takes effect at once, so later log calls in this same parse already
            // use it; a non-numeric value throws and ends parsing through the outer catch.
            String debugLevel = getAndCheckOptArg(debugLevelBln, opt, opts);
            cmonLog.debugLevel = (byte)Integer.parseInt(debugLevel);
            break;
          case 'c':
            cmdName = getAndCheckOptArg(cmdBln, opt, opts);
            cmdBln = true;
            break;

          case 'f':
            fileNameWithPath = getAndCheckOptArg(fileBln, opt, opts);
            fileBln = true;
            break;

          case 's':
            separator = getAndCheckOptArg(seperatorBln, opt, opts);
            seperatorBln = true;
            break;

          case 't':
           // Given in seconds and stored in milliseconds, e.g. -t 30 gives 30000; runOnce later
           // caps it at the interval.
           fileRollOverTime = Long.parseLong(getAndCheckOptArg(fileRollOverTimeBln, opt, opts)) * 1000;
           fileRollOverTimeBln = true;
           break;

          case 'i':
            // A bad interval is logged and interval keeps its previous value, so parsing still
            // goes on.
            try {
                   String strInterval = getAndCheckOptArg(realIntervalBln, opt, opts);
                   interval = cmonUtils.ValidateInterval(strInterval);
                   realIntervalBln = true;
            }
            catch (Exception e)
            {
              cmonLog.errorLog(className, "parseOption", "", "", "Error in getting interval - "+e);
            }
            break;

         default:
            if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Ignoring Invalid option = " + (char)opts.getOptopt()); //For Common option, this should not come 
            break;
          }
      }


      if(cmonLog.debugLevel >= 1)
        cmonLog.debugLog(className, "parseOption", "", "","Command Line Options: debugLevel = " + cmonLog.debugLevel +
                                                                      ", cmdName = " + cmdName +
                                                                      ", fileNameWithPath = " + fileNameWithPath + 
                                                                      ", strInterval = " + interval/1000  + " seconds" +
                                                                      ", separator = " + separator + 
                                                                      ", fileRollOverTime = "+ fileRollOverTime);

      // At least one of -c and -f is needed. If both are given, the path found by the command
      // replaces the -f value and then also goes through the -f decoding step below.
      if(!cmdBln && !fileBln)
      {
        usage("Mandatory option [-c/--cmd] or [-f/--logFile] is missing");
        return false;
      }

      if(separator.equalsIgnoreCase("space"))
        separator = " ";
      else if(separator.equalsIgnoreCase("tab"))
        separator = "\t";

      //get filename if command is given
      if(cmdBln)
      {
        StringBuffer out = new StringBuffer();
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "","The given command name is - " + cmdName);

        // decodeArgument writes any error text into out; a non-empty buffer is reported as a Major
        // event, but parsing continues with the returned value.
        String cmdName1 = cmonUtils.decodeArgument("cmdName", cmdName, true, out);

        if(out.length() > 0)
          logEvent("Major", "Error in doecode command name, error - " + out.toString());

        // The command's result is taken as the log path. A null or empty result is only reported;
        // a null then throws at lastIndexOf below, and the outer catch turns that into a usage
        // error and a false return.
        fileNameWithPath = cmonUtils.getFileNameByCommand(cmdName1);

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "","After executing the command, the filepath is - " + fileNameWithPath);

        if(fileNameWithPath == null || fileNameWithPath.isEmpty())
        {
          logEvent("Major", "Error in getting file name by command - " + cmdName1);
        }
      }


      if(fileBln)
      {
        StringBuffer out = new StringBuffer();

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "","the file path is - " + fileNameWithPath);

        fileNameWithPath = cmonUtils.decodeArgument("fileNameWithPath", fileNameWithPath, true, out);

        if(out.length() > 0)
          logEvent("Major", "Error in doecode file path, error - " + out.toString());

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "","the after decoding, file path is - " + fileNameWithPath);
      }

      // Splits at the last separator, e.g. /logs/a.log gives filePath /logs and fileName a.log;
      // with no separator both keep their earlier values.
      int index = fileNameWithPath.lastIndexOf(File.separator); 
      if(index != -1)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Specific path is given, use current directory");
        fileName = fileNameWithPath.substring(index + 1, fileNameWithPath.length());
        filePath = fileNameWithPath.substring(0, index);

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "FilePath - " + filePath + ", FileName - " + fileName);
      }

      File file = new File(fileNameWithPath);

      // A relative path is only reported; the existence check below is the step that closes the
      // monitor.
      if(!file.isAbsolute())
        logEvent("Major", "Error in getting file name");

      // If given file does not exist then we exit
      if(!file.exists())
      {
        logEvent("Major", "Given File does not exists");
        closeMonitor((byte) 0);
      }

    } catch (Exception e) {
        cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception due to: ",e);
        usage("Exception in parsing monitor paramters = " + e.toString());
        return false;
    }
    return true;
  }

  /**
   * Reports the message as error ERR_E203 through Utils.logErrorMsg and then closes the monitor;
   * parseOption still returns false after calling it.
   */
  @Override
  public void usage(String sourceParam)
  {
    Utils.logErrorMsg(className, outToClient, "ERR_E203", sourceParam, executor, cmonLog);
    closeMonitor((byte) 0);
  }

  /**
  *   To get and set current stats.
  */
  private int getAndSetDataFromFile(long startTime)
  {
    // Returns TRUE once at least interval milliseconds have passed since startTime, which tells
    // runOnce to send a sample; it returns FALSE for an empty file, for end of file before the
    // interval is up, or after a caught exception.
    try 
    {
      try 
      {
        // An empty file gives FALSE without seeking; if the length cannot be read, the error is
        // logged and reading goes on.
        if(rafLogFile.length() == 0)
          return FALSE;
      } catch (IOException e) {
        cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception caught in retriving length of log file = " + lastFile.getAbsolutePath(), e);
      }

      // Reading resumes at offSet, the position after the last line read, so each line is handled
      // once across calls.
      rafLogFile.seek(offSet);

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "Set the file-pointer offset to = " + offSet);
  
      String line = "";
      String line1 = "";
      String line2 = "";
      String line3 = "";

      while((line = rafLogFile.readLine()) != null)
      {
        // offSet moves forward before any filtering, so skipped lines are not read again either.
        offSet = rafLogFile.getFilePointer();

        // Read and ignore empty lines, lines which start from # and lines without RECEIVED/WRITE
        if(line.startsWith("#") || line.trim().equals("") || line.trim().length() == 0 || (!line.contains("RECEIVED") && !line.contains("WRITE")))
        {
          continue;
        }

        if(cmonLog.debugLevel >= CmonLog.DEBUG)
           cmonLog.debugLog(className, "getAndSetCurData", "", "", "This request line is as -  " + line);

        String[] arrValues = cmonUtils.split(line, separator);

        // The first two fields are joined as date and time, and convertStringToDate expects them
        // in yyyy-MM-dd HH:mm:ss.SSS form.
        String strTimeAndDate = (arrValues[0] + " " + arrValues[1]).trim();
        String idValue = arrValues[ID_INDEX].replace(',', ' ').trim();

        // A line containing both words is handled as RECEIVED, because this branch is tested
        // first.
        if(line.contains("RECEIVED"))
        {
          if(hmapIdUrl.get(idValue) != null && cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getAndSetCurData", "", "", "This request is already exists so , we are overriding it to latest entry...");

          hmapIdUrl.put(idValue, convertStringToDate(strTimeAndDate));

          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "getAndSetCurData", "", "", "Added Request id = " + idValue + " time = " + strTimeAndDate + " to Map.");
        }
        else if(line.contains("WRITE") && hmapIdUrl.get(idValue) != null)
        {
          // A WRITE with no stored RECEIVED time is skipped. Otherwise the response time is the
          // difference in milliseconds, e.g. RECEIVED at 10:00:00.120 and WRITE at 10:00:00.455
          // give 335; a time that fails to parse counts as 0.
          responseTime = convertStringToDate(strTimeAndDate) - hmapIdUrl.get(idValue);

          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "getAndSetCurData", "", "", "Response time is coming as - " + responseTime + " for id - " + idValue);

          requestCount++;
          totalRequestCount++;
          // The times object gets each single response time, while the rate object gets the count
          // so far in this interval rather than 1.
          responseTimesData[0].setCurrData(cmonLog, cmonUtils, responseTime+"");

          responseRateData[0].setCurrData(cmonLog, cmonUtils, requestCount + "");

          if(cmonLog.debugLevel >= CmonLog.DEBUG)
          {
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "getAndSetCurData", "", "", "responseRateData - " + responseRateData[0].getCurrData());

            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "getAndSetCurData", "", "", "responseTimesData - " + responseTimesData[0].getCurrData());
          }


          hmapIdUrl.remove(idValue); //remove from map to free memory
        }

        // Checking the clock after each line lets a long backlog be split across intervals; the
        // rest is read on the next call from the saved offset.
        if(System.currentTimeMillis() - startTime >= interval)
          return TRUE;

      }

      // Reached at end of file; the result is TRUE only if the interval has also run out.
      if(System.currentTimeMillis() - startTime >= interval)
        return TRUE;
    } 
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception - In getAndSetDataFromFile", e);
    }
    return FALSE;
  }

  /**
   * Returns 0 for any text that is not a whole number, including null.
   */
  public long convertStringToLong(String str)
  {
    try {
           return Long.parseLong(str);
    } catch(Exception ie)
      {
        return 0;
      } 
  }


  /**
   * Parses date and time to epoch milliseconds in the JVM's default time zone, building a new
   * SimpleDateFormat on each call; any parse failure returns 0.
   */
  public long convertStringToDate(String str)
  {
    try {
           return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(str).getTime();
    } catch(Exception ie)
      {
        return 0;
      } 
  }



  /**
   * Runs until the parameters are interrupted, or without end when started from main. The outer
   * loop waits for the file; the inner loop polls it, sends one sample line per interval, and
   * falls back to the outer loop when checkFileRollover returns TRUE.
   */
  @Override
  public void runOnce()
  {
    if (cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "runOnce", "", "", "method called.");
    try 
    {
      // Must run before either loop, because init, clearAll and getAndSetDataFromFile all use the
      // graph arrays it creates.
      setObject();

      int isFileFound = TRUE;

      // Only the directory part is used here; both firstTimeReadFile and checkFileRollover receive
      // this directory.
      File file = new File(filePath);

      // The rollover check runs at least once per interval, e.g. a 60 s rollover with a 30 s
      // interval becomes 30000 ms.
      if(fileRollOverTime > interval)
        fileRollOverTime = interval;

      if (cmonLog.debugLevel > 3)
        cmonLog.debugLog(className, "runOnce", "", "", "File rollover time = " + fileRollOverTime);

      // && binds tighter than ||, so the loop runs while parameters exist and are not interrupted,
      // or always when isFromMain is set.
      while (newMonParam != null && !newMonParam.isInterrupted() || isFromMain) //In case of FromMain monitor, Parameter constant remain null
      {
        //check file exists or not
        while (newMonParam != null && !newMonParam.isInterrupted() || isFromMain) 
        {
          // The test-over check appears in both loops, so a finished test is noticed both while
          // waiting for the file and while reading it.
          if (isTestOver()) {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);

            logEvent("Critical", "Error: Test is over = " + strTestRun);

            closeMonitor((byte) 0);
          }

          // EXIT stops the monitor and TRUE means the file is ready; any other result counts
          // another attempt in isFirstTime and retries after sleeping one interval.
          isFileFound = firstTimeReadFile(file);
          if(isFileFound == EXIT)
          {
            return;
          }
          else if(isFileFound == TRUE) //The file is found or same, we can continue
          {
            //reset the first-time counter once the file is found
            isFirstTime = 0;
            break;
          }

          isFirstTime++;

          Thread.sleep(interval);
        }

        //loop inside the request or response
        long startTime = System.currentTimeMillis();

        // The sample window starts when the file is found, and the graph data is reset for it.
        responseTimesData[0].init();
        responseRateData[0].init();

        while (newMonParam != null && !newMonParam.isInterrupted() || isFromMain) 
        {
          // Once fileRollOverTime has passed since the window start, the rollover check runs
          // unless isFileUpdate is set; in that case the flag is only cleared. A TRUE result
          // leaves this loop so the outer loop finds the file again.
          if(System.currentTimeMillis() - startTime >= fileRollOverTime)
          {
            if(!isFileUpdate)
            {
		isFileFound = checkFileRollover(file);
		if(isFileFound == TRUE)
		  break;
		else if(isFileFound == EXIT)
		  return;
            }
            else
              isFileUpdate = false;
          }


          if (isTestOver()) //check test is over
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);

            logEvent("Critical", "Error: Test is over = " + strTestRun);

            closeMonitor((byte) 0);
          }

          // TRUE means the interval has passed. The sample line holds the times data, the rate
          // data and totalRequestCount separated by spaces, and is wrapped in SAMPLE_BEGIN and
          // SAMPLE_END when more than one sample is configured.
          if(getAndSetDataFromFile(startTime) == TRUE)
          {
            try {
              if(newMonParam != null && newMonParam.getNumSamples() > 1)
              {
                sendData("SAMPLE_BEGIN\n");
              }

              sendData(responseTimesData[0].getCurrData() + " "
                + responseRateData[0].getCurrData() + " "
                + totalRequestCount + "\n");

              if(newMonParam != null && newMonParam.getNumSamples() > 1)
                sendData("SAMPLE_END\n");
              
            } catch(Exception e) {
              cmonLog.errorLog(className, "runOnce", "", "", "Unable to sendData.");
              closeMonitor();
            }
            // clearAll resets the per-interval values but leaves totalRequestCount and pending ids
            // in place; the new startTime opens both the next interval and the next rollover
            // window.
            clearAll(); 
            startTime = System.currentTimeMillis();
          }

          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + TIME_TO_SLEEP);

          // With the 1000 ms sleep set by the constructors, a sample can go out up to about one
          // sleep after its interval ends.
          Thread.sleep(TIME_TO_SLEEP);
        }
      }
     } catch(Exception e) {
       cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception due to: ", e);
    }
  }

  private void setObject()
  {
    if (cmonLog.debugLevel > 2) {
      cmonLog.debugLog(className, "setObject", "", "","Method Called.");
    }
    try 
    {
      // Builds one times object and one rate object with NA and 1 as the other init arguments, and
      // gives each the interval in seconds, e.g. 60000 ms gives 60.
      String[] dataType = new String[1];

      responseTimesData = new CmonGraphData[1];
      responseRateData = new CmonGraphData[1];

      for (int i = 0; i < 1; i++) 
      {
        dataType[i] = "times";
        responseTimesData[i] = new CmonGraphData();
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "setObject", "", "","DataType[" + i + "]: " + dataType[i] + ", for responseTimesData[" + i + "]");
        responseTimesData[i].initAndSetData(dataType[i], "NA", "1");

        dataType[i] = "dataRate";
        responseRateData[i] = new CmonGraphData();
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "setObject", "", "","DataType[" + i + "]: " + dataType[i] + ", for responseTimesData[" + i + "]");
        responseRateData[i].initAndSetData(dataType[i], "NA", "1");
        responseRateData[i].setInterval(interval/1000);
        responseTimesData[i].setInterval(interval/1000);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setObject", "", "","Exception due to :",e);
    }
  }

  /**
  * Clears all the objects in every interval.
  **/
  public void clearAll()
  {
   if (cmonLog.debugLevel >= CmonLog.TRACE) {
     cmonLog.debugLog(className, "clearAll", "", "","Going to re-intialize the data.");
   }
   // totalRequestCount is left untouched, so the third field of each sample keeps counting across
   // intervals.
   requestCount = 0;
   responseTime = 0; 
   responseTimesData[0].init();
   responseRateData[0].init();
  }

  @Override
  public void startMonitor()
  {
    try
    {
      // The monitor's command-argument string is split into an array and parsed, and runOnce
      // starts only if parsing returns true.
      if(parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))
        runOnce();
    }catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  public static void main(String[] args)
  {
    cm_netty_access_log_stats logMonitor = new cm_netty_access_log_stats();
    // isFromMain keeps runOnce's loops going without monitor parameters, and samples are written
    // to standard output.
    logMonitor.isFromMain = true;
    logMonitor.outToClient = new DataOutputStream(System.out);

    if(!logMonitor.parseOption(args)) //This method parse input argument and also do some pre-processing
      return;

    logMonitor.runOnce();
  }
}
