/*
 * Tails a delimited request log and turns each new line into per-interval request statistics, then
 * sends one record per graph to the monitoring client on every cycle. parseOption turns the
 * command-line style arguments into the log location, the separator, the field positions, the URL
 * match rules and the filters. runOnce then builds the models with setEndecaModel and loops: it
 * may copy the file, reads from the saved byte offset with getAndSetCurData, sends with
 * printResult, clears the models and sleeps. Graph 0 holds the overall figures when that graph is
 * enabled, and each -U entry owns the graph after it. The offset, the parallel URL lists and the
 * vector-id map are shared state that lasts across cycles.
 */
package com.dorrerio.monitoring.apache;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class cm_endeca_stats extends cm_generic_monitor
{

  /**
   * Command whose output names the log file. When it is non-empty, the file name is looked up from
   * it again at the start of runOnce.
   */
  private String cmd = "";
  private String logFile = "";
  /**
   * Set by -C. Each cycle then reads a fresh copy in the temp location instead of the live file,
   * and deletes that copy after the data is sent.
   */
  private boolean flagCopyFile = false;
  /**
   * Byte position in the log where the next read starts. It is kept across cycles so each complete
   * line is counted once, and it drops back to 0 when the file becomes shorter than it.
   */
  private long offSet = 0L;
  /**
   * Vector name sent for graph 0. -A replaces it and also turns the overall graph on.
   */
  private String overAllVecName = "OverAll";
  
  /**
   * When true, endecaStats[0] is the overall graph and every -U graph moves up by one. parseOption
   * turns it on when neither -A nor -U is given, so there is at least one kind of graph.
   */
  private boolean isToParseOverallURLs = false;
  /**
   * Set by any -U. getAndSetCurData then tests every line against each entry of urlList.
   */
  private boolean isToParseSpecifiedURLs = false;

  /**
   * One model per graph, created by setEndecaModel from totalGraphs. Its indexes match the order
   * in which printResult sends records.
   */
  private EndecaModel[] endecaStats = null;
  private int totalGraphs = 0;

  /**
   * Set by -V. A line that matches any filter is skipped before any graph sees it, so it is left
   * out of the -U graphs as well as the overall one.
   */
  private boolean isUsedFilterOption = false;
  /**
   * Holds an option value until parseOption resolves it: "space" becomes a single blank, "tab"
   * becomes a tab character, and anything else is used as the decoded text.
   */
  private String separator = "space";

  /**
   * urlList, modeList and vectorList are parallel: position k holds the P, M and V parts of the
   * k-th -U argument. Each -U must carry all three parts for the positions to line up.
   */
  private ArrayList<String> urlList = new ArrayList<String>();
  private ArrayList<Integer> modeList = new ArrayList<Integer>();
  private ArrayList<String> vectorList = new ArrayList<String>();

  /**
   * Parallel lists built from -V: position k holds the P and M parts of the k-th filter. V parts
   * given to -V are not read.
   */
  private ArrayList<String> filteredURLList = new ArrayList<String>();
  private ArrayList<Integer> modeURLList = new ArrayList<Integer>();

  /**
   * Only the exact text "200" counts as success. Any other value in that field, such as "304" or
   * "500", is counted as a failed request.
   */
  private final String HTTP_SUCCESS_CODE = "200";

  /**
   * Zero-based positions of the fields in a split line. -F replaces them with its one-based
   * numbers minus one, e.g. "responseSize:5" keeps 4.
   */
  private int RESPONSE_SIZE_INDEX = 4;
  private int RESPONSE_DURATION_INDEX = 5;
  private int PROCESSING_TIME_INDEX = 6;
  private int HTTP_RETURN_CODE_INDEX = 7;
  private int QUEUE_STATUS_INDEX = 9;
  private int REQUEST_INDEX = 11;
  /**
   * Null when started from main. The run loop then relies on isFromMain instead of an interrupt
   * check, and no SAMPLE_BEGIN/SAMPLE_END markers are sent.
   */
  private MonParameters monParam = null;
  
  /**
   * Maps each vector name to the id it received the first time it was sent. The first record for a
   * name carries "id:name" and later ones carry only the id, so two graphs with the same vector
   * name share one id.
   */
  private HashMap<String, Integer> seqnVectorMap = new HashMap<String, Integer>();
  /**
   * Next id to hand out. Ids start at 0 and grow in the order names are first sent.
   */
  private int vecSequenceId = 0;
  
  
  // Constructors for running from terminal, Inbound and Outbound respectively.
  public cm_endeca_stats()
  {
    className = "cm_endeca_stats";
    debugLogfileName = "cm_endeca_stats_debug";
    errorLogfileName = "cm_endeca_stats_error";

    // second param should be null when it start from terminal
    configureLogsAndParam(null); 
  }
  
  /**
   * Inbound start. It keeps the server so startMonitor can take the argument string and the client
   * output stream from it.
   */
  public cm_endeca_stats(Server server)
  {
    className = "cm_endeca_stats";
    debugLogfileName = "cm_endeca_stats_debug";
    errorLogfileName = "cm_endeca_stats_error";
    
    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Outbound start. startMonitor reads the argument string from the executor when no server was
   * set.
   */
  public cm_endeca_stats(MonitorExecutor executor)
  {
    className = "cm_endeca_stats";
    debugLogfileName = "cm_endeca_stats_debug";
    errorLogfileName = "cm_endeca_stats_error";
    
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Reports a bad or missing argument as a Critical event and closes the monitor. It returns
   * normally, so parseOption goes on with its remaining steps after each call and returns true
   * unless an exception was thrown.
   */
  @Override
  public void usage(String err)
  {
    logEvent("Critical", err);
    closeMonitor();
  }

  /**
   * Thread entry point for both start modes. It takes the arguments from the server when there is
   * one and otherwise from the executor, then runs the collection loop, or closes the monitor if
   * parsing returned false.
   */
  @Override
  public void startMonitor()
  {
    try
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");

      // With this cleared, the loop in runOnce keeps going only while monParam reports no
      // interrupt.
      isFromMain = false;

      String args = null;
      if (server != null) // For inbound
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        // Only the inbound path sets the client stream here; results and error text are written to
        // it.
        outToClient = server.outTOClient;
        args = server.monParameters.cmdArgs;
      }
      else
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }

      if (parseOption(cmonUtils.convertStringTOStringArray(args)))
        runOnce();
      else
        closeMonitor();
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
  }

  /* -c / --cmd <log file command to be executed>
   * -f / --logFile <log file name with path>
   * -i / --interval <hit interval> //optional
   * -U / --url <url arg data>
   * -V / --apiFilter <url arg data> //optional
   * -A / --overallVec 
   * -F / --fields <index of fields>
   * -S / --sep  <optional, give the seperator type like; comma, pipe, colon, tab, space>
   * -D / --isDebug //optional
   * -C / --isCopyFile  //optional, if option present give copy of file so CMON won't crash when log roll
   */
  @Override
  public boolean parseOption(String[] args)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    try
    {
      int ch;
      // Each "is..." flag records that an option was seen. It is passed to getAndCheckOptArg and
      // also drives the checks that run after the loop.
      boolean isCmd = false;
      boolean isLogFile = false;
      boolean isInterval = false;
      boolean isOverAllVec = false;
      boolean isUrlData = false;
      boolean isFilteredUrlData = false;
      boolean isFields = false;
      boolean isSep = false;
      String strFieldData = null;
      // Repeated -U and -V values are collected here in order and parsed only after every option
      // has been read.
      ArrayList<String> strUrlData = new ArrayList<String>();
      ArrayList<String> strFilteredUrlData = new ArrayList<String>();

      // The long names mirror the short option string below. A letter followed by ':' there takes
      // an argument, while C and D are plain switches.
      LongOpt[] longopts = new LongOpt[10];
      longopts[0] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[1] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[3] = new LongOpt("overallVec", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[4] = new LongOpt("fields", LongOpt.REQUIRED_ARGUMENT, null, 'F');
      longopts[5] = new LongOpt("sep", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[6] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[7] = new LongOpt("apiFilter", LongOpt.REQUIRED_ARGUMENT, null, 'V');
      longopts[8] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[9] = new LongOpt("isCopyFile", LongOpt.NO_ARGUMENT, null, 'C');

      Getopt g = new Getopt(className, args, "c:f:F:i:U:S:V:A:CD", longopts);
      // Unknown options then come back as '?' and are only logged, so a stray option does not stop
      // the monitor.
      g.setOpterr(false); // We'll do our own error handling    
      while ((ch = g.getopt()) != -1)
      {
        switch (ch)
        {		    
          case 'C':
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting copy file option true");
            flagCopyFile = true;
            break;
          case 'c':
            cmd = getAndCheckOptArg(isCmd, ch, g);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting command = " + cmd);
            isCmd = true;
            break;
          case 'f':
            logFile = getAndCheckOptArg(isLogFile, ch, g);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting logfile name = " + logFile);
            isLogFile = true;
            break;
          case 'i':
            String strInterval = getAndCheckOptArg(isInterval, ch, g);
            interval = cmonUtils.ValidateInterval(strInterval);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting interval = " + interval);
            break;
          case 'A':
            overAllVecName = getAndCheckOptArg(isOverAllVec, ch, g);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting overAllVecName = " + overAllVecName);

            isToParseOverallURLs = true;
            isOverAllVec = true;
            break;
          case 'U':
            // isUrlData and isFilteredUrlData are never set, so every -U or -V occurrence is read
            // the same way and appended to its list.
            String strUrl = getAndCheckOptArg(isUrlData, ch, g);

            if (!strUrlData.add(strUrl))
              cmonLog.errorLog(className, "parseOption", "", "", "Error while adding urlData '" + strUrl + "' in list");

            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting strUrlData = " + strUrl);
            isToParseSpecifiedURLs = true;
            break;
          case 'V':
            String strURLToRemove = getAndCheckOptArg(isFilteredUrlData, ch, g);
            if (!strFilteredUrlData.add(strURLToRemove))
              cmonLog.errorLog(className, "parseOption", "", "", "Error while adding urlData '" + strURLToRemove + "' in list");

            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting strFilteredUrlData = " + strURLToRemove);
            isUsedFilterOption = true;
            break;
          case 'F':
            strFieldData = getAndCheckOptArg(isFields, ch, g);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting fieldData = " + strFieldData);
            isFields = true;
            break;
          case 'S':
            separator = getAndCheckOptArg(isSep, ch, g);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting separator = " + separator);
            isSep = true;
            break;
          case 'D':
            // -D only sets the configuration parameter "debugFlag" to "on".
            cmonConfig.addConfigParam("debugFlag", "on");
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on");
            break;
          case '?':
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
          default:
            break;
        }
      }
      
      // Exactly one source for the log is expected: a command that yields the file name, or the
      // path itself.
      if (!isCmd && !isLogFile)
      {
        usage("Mandatory option [-c/--cmd] or [-f/--logFile] are missing");
      }

      if (isCmd && isLogFile)
      {
        usage("Use either option [-c/--cmd] or [-f/--logFile]");
      }

      // With neither -A nor -U, only the overall graph is produced, under the default name
      // "OverAll" unless it was renamed.
      if (!isToParseOverallURLs && !isToParseSpecifiedURLs)
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "both URL options are not specified so it is running as custom monitor");
        isToParseOverallURLs = true; // At least one should be true
      }
      // if given other than space, tab then decode it, i.e. convert percent to ascii meaning.
      // but it is space then nothing to do. 
      StringBuffer insertInProgress = new StringBuffer();
      // The decoder reports problems by appending to insertInProgress, which is why its length is
      // checked right after each call. Backslashes are removed from the decoded text.
      String pattern = cmonUtils.decodeArgument("Separator", separator, false, insertInProgress).replace("\\", "");
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseOption", "", "", "after decode the pattern, the pattern is " + pattern);

      if (insertInProgress.length() > 0)
        logEvent("Major", "Error in given seperator " + separator + ", error - " + insertInProgress.toString());

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseOption", "", "", "Separator is " + pattern);

      // Example: "-S tab" leaves separator as "\t", and "-S space" or no -S leaves " ". Any other
      // value is used as decoded.
      if (pattern.equalsIgnoreCase("space"))
        separator = " ";
      else if (pattern.equalsIgnoreCase("tab"))
        separator = "\t";
      else
        separator = pattern;

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseOption", "", "", "Separator is " + separator);

      // The field positions are applied here, so both they and the separator are set before the
      // first line is read.
      if (isFields)
      {
        if (!parseFieldOption(strFieldData))
          usage("Error in parsing request field index.");
      }
      
      if (isCmd)
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "the given command name is - " + cmd);

        // The command is decoded and resolved once here so a bad command is reported at start-up.
        // getLogFileNameByCmdAndSetOffSet resolves it again before the first read.
        cmd = cmonUtils.decodeArgument("cmd", cmd, true, insertInProgress);
        if (insertInProgress.length() > 0)
          logEvent("Major", "Error in doecode command name, error - " + insertInProgress.toString());
        
        logFile = cmonUtils.getFileNameByCommand(cmd);
        
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "After executing the command, the filepath is - " + logFile);
        
        // A failed lookup only raises a Major event; parsing continues.
        if (logFile == null || logFile.equals(""))
          logEvent("Major", "Error in getting file name by command - " + cmd);
      }

      if (isLogFile)
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "the file path is - " + logFile);
        
        logFile = cmonUtils.decodeArgument("fileNameWithPath", logFile, true, insertInProgress);
        if (insertInProgress.length() > 0)
          logEvent("Major", "Error in doecode file path, error - " + insertInProgress.toString());
        
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, file path is - " + logFile);
      }

      // The URL rules and filters are parsed last, after the separator and the log location.
      if (isToParseSpecifiedURLs)
        parseURLOption(strUrlData);

      if (isUsedFilterOption)
        parseFilteredURLOption(strFilteredUrlData);
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
      usage("Error in parsing the arguments");
      return false;
    }
    return true;
  }

  /**
   * Names accepted before ':' in -F. FieldType.valueOf matches them exactly and is case-sensitive,
   * so an unknown or differently cased name throws and makes parseFieldOption return false.
   */
  private enum FieldType
  {
    responseSize, responseDuration, processingTime, HTTPReturnCode, queueStatus, requestIndex
  }

  /**
   * Reads -F as six comma-separated "name:position" pairs with one-based positions. For example,
   * "responseSize:5,responseDuration:6,processingTime:7,HTTPReturnCode:8,queueStatus:10,requestIndex:12"
   * reproduces the defaults. A count other than six, or a pair without exactly one ':', is only
   * logged and leaves the affected positions unchanged, while a bad number or name returns false.
   * If a name appears twice, the later position wins and the field that was left out keeps its
   * previous position.
   */
  private boolean parseFieldOption(String fieldToParse)
  {
    try
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseFieldOption", "", "", "Method Starts. Field to parse: " + fieldToParse);
      
      String[] fieldToken = cmonUtils.split(fieldToParse, ",");
      // all six fields are expected with '-F', otherwise only an error is logged
      if (fieldToken.length == 6)
      {
        String[] fieldFromTypeAndIndex = null;
        for (int j = 0; j < fieldToken.length; j++)
        {
          fieldFromTypeAndIndex = cmonUtils.split(fieldToken[j], ":");
          if (fieldFromTypeAndIndex.length == 2)
          {
            FieldType fieldType = FieldType.valueOf(fieldFromTypeAndIndex[0]);
            int num = -1;

            //decrement the index by 1. e.g., suppose HTTP_RETURN_CODE's index is 5 so using this index we 
            // will access the line which we are getting line as array i.e. line[] whose index is start from 0
            try
            {
              // Example: "HTTPReturnCode:8" stores 7, the zero-based slot of that field in the
              // split line.
              num = Integer.parseInt(fieldFromTypeAndIndex[1]) - 1;
            }
            catch (NumberFormatException e)
            {
              cmonLog.stackTraceLog(className, "parseFieldOption", "", "", "Error while converting string into integer, for field type '" + fieldFromTypeAndIndex[0] + "' having value '" + fieldFromTypeAndIndex[1] + "'", e);
              return false;
            }

            switch (fieldType)
            {
              case responseSize:
                RESPONSE_SIZE_INDEX = num;
                break;

              case responseDuration:
                RESPONSE_DURATION_INDEX = num;
                break;

              case processingTime:
                PROCESSING_TIME_INDEX = num;
                break;

              case HTTPReturnCode:
                HTTP_RETURN_CODE_INDEX = num;
                break;

              case queueStatus:
                QUEUE_STATUS_INDEX = num;
                break;

              case requestIndex:
                REQUEST_INDEX = num;
                break;

              default:
                cmonLog.errorLog(className, "parseFieldOption", "", "", "Invalid field option is given with '-F' option - '" + fieldType + "'");
                break;
            }
          }
          else
          {
            // The other pairs are still applied; this field keeps its previous position.
            cmonLog.errorLog(className, "parseFieldOption", "", "", "argument for :" + fieldFromTypeAndIndex[0] + "is not specified properly");
          }
        }
      }
      else
      {
        cmonLog.errorLog(className, "parseFieldOption", "", "", " '-F' option is not given properly" + fieldToParse + "'");
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseFieldOption", "", "", "Error in parsing request field index ", e);
      return false;
    }

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseFieldOption", "", "", "Method Ends");
    return true;
  }

  /**
   * Turns each -U argument into one entry of modeList, urlList and vectorList. The argument is
   * decoded and split on ',' into parts, and each part is split on ':' and recognised by its first
   * letter: M gives the match mode, P the URL text and V the vector name. Parts with any other
   * first letter are ignored. Example: "M:3,P:/search,V:Search" stores mode 3, URL "/search" and
   * vector "Search" at index k.
   */
  private void parseURLOption(ArrayList<String> strUrlData)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseURLOption", "", "", "Method Starts. No. of Url to be parse: " + strUrlData.size());

    int urlIndex = 0;
    for (int k = 0; k < strUrlData.size(); k++, urlIndex++)
    {
      String strUrl = strUrlData.get(k).toString();
      StringBuffer insertInProgress = new StringBuffer();
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseURLOption", "", "", "Url to be parse: " + strUrl);

      String pattern = cmonUtils.decodeArgument("URL's option", strUrl, false, false, insertInProgress).replace("\\", "");
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseURLOption", "", "", "after decode the pattern, the pattern is " + pattern);

      if (insertInProgress.length() > 0)
        logEvent("Major", "Error in given pattern " + pattern + ", error - " + insertInProgress.toString());


      // The split runs on the decoded text, so a comma inside the URL or vector value splits that
      // part in two.
      String list[] = cmonUtils.split(pattern, ",");
      for (int i = 0; i < list.length; i++)
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseURLOption", "", "", "Type is: " + list[i]);
        
        if (list[i].startsWith("M"))
        {
          String[] token = cmonUtils.split(list[i], ":");
          int mode = 2; //setting deafult mode as 2 i.e. exact macth
          if (token.length == 2)
          {
            try
            {
              // A non-numeric mode falls back to 2. Numbers outside 1 to 5 are stored as given,
              // but in parseReqLineURLAsPerMode they match no request.
              mode = Integer.parseInt(token[1]);
            }
            catch (NumberFormatException e)
            {
              cmonLog.stackTraceLog(className, "parseURLOption", "", "", "Error while converting string into integer for mode '" + token[1] + "', for index '" + urlIndex + "', therefore setting deafut mode 2 i.e. exact match.", e);
              mode = 2; // if not able to convert string to int then setting default mode i.e. 2
            }
            
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseURLOption", "", "", "Mode '" + mode + "' adding at index: " + urlIndex);
            
            // add(urlIndex, ...) inserts at position k, so it needs an entry for every earlier -U
            // argument. If an earlier argument lacked this part, it throws
            // IndexOutOfBoundsException, which parseOption's catch handles.
            modeList.add(urlIndex, mode);            
          }
          else
            usage("-U option for URL is not given properly, for its mode type");
        }
        else if (list[i].startsWith("P"))
        {
          String[] token = cmonUtils.split(list[i], ":");
          if (token.length == 2)
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseURLOption", "", "", "Pattern to be parse: " + token[1]);

            // The P value is decoded a second time on its own, and backslashes are removed again.
            pattern = cmonUtils.decodeArgument("URL's Pattern", token[1], false, insertInProgress).replace("\\", "");
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseURLOption", "", "", "after decode the pattern is " + pattern);

            if (insertInProgress.length() > 0)
              logEvent("Major", "Error in given pattern " + token[1] + ", error - " + insertInProgress.toString());

            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseURLOption", "", "", "Pattern '" + pattern + "' adding at index: " + urlIndex);
            
            urlList.add(urlIndex, pattern);            
            
          }
          else
            usage("-U option for URL is not given properly, for its pattern type");
        }
        else if (list[i].startsWith("V"))
        {
          String[] token = cmonUtils.split(list[i], ":");
          if (token.length == 2)
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseURLOption", "", "", "Vector to be parse: " + token[1]);

            pattern = cmonUtils.decodeArgument("URL's Vector", token[1], false, false, insertInProgress).replace("\\", "");
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseURLOption", "", "", "after decode the vector is " + pattern);

            if (insertInProgress.length() > 0)
              logEvent("Major", "Error in given vector " + token[1] + ", error - " + insertInProgress.toString());

            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseURLOption", "", "", "Vector '" + pattern + "' adding at index: " + urlIndex);

            // The vector name is what printResult sends, and the count of names sets how many -U
            // graphs setEndecaModel creates.
            vectorList.add(urlIndex, pattern);            
          }
          else
            usage("-U option for URL is not given properly, for its vector type");
        }
      }
    }
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseURLOption", "", "", "Method Ends");
  }

  /**
   * Same layout as parseURLOption, but for -V, filling modeURLList and filteredURLList. The whole
   * argument is split without a first decode, only P values are decoded, and V parts are not read.
   * Example: "-V M:3,P:/health" drops every line whose request URL starts with "/health".
   */
  private void parseFilteredURLOption(ArrayList<String> strFilteredData)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseFilteredURLOption", "", "", "Method Starts. No. of Url to be parse: " + strFilteredData.size());

    int urlIndex = 0;
    for (int k = 0; k < strFilteredData.size(); k++, urlIndex++)
    {
      String strUrl = strFilteredData.get(k).toString();
      StringBuffer insertInProgress = new StringBuffer();
      
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseURLOption", "", "", "Url to be parse: " + strUrl);

      String pattern = strUrl;
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseURLOption", "", "", "after decode the pattern, the pattern is " + pattern);

      if (insertInProgress.length() > 0)
        logEvent("Major", "Error in given pattern " + pattern + ", error - " + insertInProgress.toString());


      String list[] = cmonUtils.split(pattern, ",");
      for (int i = 0; i < list.length; i++)
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseURLOption", "", "", "Type is: " + list[i]);

        if (list[i].startsWith("M"))
        {
          String[] token = cmonUtils.split(list[i], ":");
          int mode = 2; //setting deafult mode as 2 i.e. exact macth
          if (token.length == 2)
          {
            try
            {
              mode = Integer.parseInt(token[1]);
            }
            catch (NumberFormatException e)
            {
              cmonLog.stackTraceLog(className, "parseURLOption", "", "", "Error while converting string into integer for mode '" + token[1] + "', for index '" + urlIndex + "', therefore setting deafut mode 2 i.e. exact match.", e);
              mode = 2; // if not able to convert string to int then setting default mode i.e. 2
            }
            
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseURLOption", "", "", "Mode '" + mode + "' adding at index: " + urlIndex);
            
            // The same alignment rule applies here: each earlier -V argument must already have
            // supplied its M part.
            modeURLList.add(urlIndex, mode);
            
          }
          else
            usage("-V option for URL is not given properly, for its mode type");
        }
        else if (list[i].startsWith("P"))
        {
          String[] token = cmonUtils.split(list[i], ":");
          if (token.length == 2)
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseURLOption", "", "", "Pattern to be parse: " + token[1]);

            pattern = cmonUtils.decodeArgument("URL's Pattern", token[1], false, insertInProgress).replace("\\", "");
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseURLOption", "", "", "after decode the pattern is " + pattern);

            if (insertInProgress.length() > 0)
              logEvent("Major", "Error in given pattern " + token[1] + ", error - " + insertInProgress.toString());

            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseURLOption", "", "", "Pattern '" + pattern + "' adding at index: " + urlIndex);
            
            filteredURLList.add(urlIndex, pattern);
          }
          else
            usage("-V option for URL is not given properly, for its pattern type");
        }
      }
    }
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseURLOption", "", "", "Method Ends");
  }

  /**
   * Logs the exception and the message, writes the message text to the client stream, then closes
   * the monitor. A failed write is only logged, so closeMonitor still runs.
   */
  private void showErrorAndExit(String err, Exception ex)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "showErrorAndExit", "", "", "Method called. err = " + err + ", Exception = " + ex);
    
    if (ex != null)
      cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Exception - ", ex);
    
    if (err != null)
      cmonLog.errorLog(className, "showErrorAndExit", "", "", "Error: " + err);

    try
    {
      outToClient.write((err).getBytes());
    }
    catch (IOException ex1)
    {
      cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Error in writing data to client", ex1);
    }

    closeMonitor();
  }

  /**
   * Runs once, before the loop. It resolves the file name from the command when one was given,
   * then moves offSet to the current file length so lines written before the monitor started are
   * not counted. If the file does not exist yet, offSet keeps its value (0 on a fresh start), so
   * reading starts from the beginning once the file appears.
   */
  private void getLogFileNameByCmdAndSetOffSet()
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getLogFileNameByCmdAndSetOffSet", "", "", "Method called.");
    
    if(!cmd.equals(""))
    {
      logFile = cmonUtils.getFileNameByCommand(cmd);
      if (logFile == null)
        showErrorAndExit("Error in getting file name by command", null);
    }
    
    File f = new File(logFile);
    if (f.exists())
    {
      offSet = f.length(); // Skip the existing content the first time
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getLogFileNameByCmdAndSetOffSet", "", "", "Process file first time, set the offSet equals to file length. offSet = " + offSet);
    }
  }

  /**
   * Reads every complete line added since offSet, splits it by separator, and feeds it to the
   * overall graph and to every -U graph whose rule matches. Example: with offSet at 5000 and a
   * file now 1200 bytes long, the file is treated as truncated or rolled and read from 0. A
   * missing file only logs an error and leaves offSet unchanged.
   */
  private void getAndSetCurData(String strLogFile)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAndSetCurData", "", "", "Method called. log file name = " + strLogFile);
    
    RandomAccessFile raf = null;

    try
    {
      // Check the file is exits or not; if not return.
      File f = new File(strLogFile);
      if (!f.exists())
      {
        cmonLog.errorLog(className, "getAndSetCurData", "", "", "Log file not present. logFile = " + strLogFile);
        return;
      }

      raf = new RandomAccessFile(strLogFile, "r");

      // Compare the file current length with OffSet, if it is less than offSet the file is truncated
      if (raf.length() < offSet)
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getAndSetCurData", "", "", "File is truncated, set the offSet to 0");
        offSet = 0L;
      }

      raf.seek(offSet);
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getAndSetCurData", "", "", "Seek the file to = " + offSet);

      Date dt = new Date();
      String line = null;
      String data[] = null;
      // lineStart records where the current line began, so a line still being written can be read
      // again from its start on the next cycle.
      long lineStart = raf.getFilePointer();
      while ((line = raf.readLine()) != null)
      {
        if (isPartialLine(raf))
        {
          // Line is still being written; read it again next time.
          raf.seek(lineStart);
          break;
        }
        lineStart = raf.getFilePointer();
        // Kept line by line, so a line that throws below is neither read again nor counted twice.
        offSet = lineStart;
        if(line.equals(""))
          continue;
          
        data = cmonUtils.strToArrayData(line, separator);

        // The minimum of 12 fields holds even when -F has moved the positions to lower indexes.
        if (data == null || data.length < 12) // 12 because Request Line staring at index 11
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getAndSetCurData", "", "", "Invalid line found : " + line);
          continue;
        }
        // Filtering happens before either kind of graph is updated.
        if (isUsedFilterOption && filterURLForOverAll(data, line)) // no need to set this url 
          continue;
        
        // The overall graph receives every line that passes the filter and has enough fields.
        if (isToParseOverallURLs)
          setData(data, 0);
        if(isToParseSpecifiedURLs)
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getAndSetCurData", "", "", "Setting for specified urls. Total Urls: " + urlList.size());
          // Each rule is tested on its own, so one line can add to several graphs.
          for (int i = 0; i < urlList.size(); i++)
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "getAndSetCurData", "", "", "Parsing for URL:" + i);
            parseReqLineURLAsPerMode(data, i, line);
          }
        }
      }
      long timeElapsed = new Date().getTime() - dt.getTime();
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getAndSetCurData", "", "", "Total processing time (in millis) = " + timeElapsed);

      // After the loop the pointer is at the end of the file, or at the start of a partial line
      // after the rewind, so the next cycle resumes exactly there.
      offSet = raf.getFilePointer(); // Get current pointer location to process next time from that offset.
      raf.close();
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getAndSetCurData", "", "", "Set the file-pointer offset to = " + offSet);
    }
    catch (Exception ex)
    {
      // Any failure, including a malformed mode 1 pattern, ends this cycle's reading. The lines
      // already processed stay in the models and are still sent by printResult.
      cmonLog.stackTraceLog(className, "getAndSetCurData", "", "", "Exception - ", ex);
      try
      {
        if (raf != null)
          raf.close();
      }
      catch (IOException ex1)
      {
        cmonLog.stackTraceLog(className, "getAndSetCurData", "", "", "Exception in closing file- ", ex);
      }
    }
  }

  /**
   * Tells whether the line just read ran into end of file without a line terminator. It only
   * checks when the pointer is at the end of the file; it then reads back the last byte, so a file
   * ending in "... /search" with no '\n' gives true. When it returns false after that check, the
   * one-byte read has put the pointer back where it was, so reading continues unchanged.
   */
  private boolean isPartialLine(RandomAccessFile raf) throws IOException
  {
    long pos = raf.getFilePointer();
    // A pointer at 0 means nothing has been read. A pointer before the end means the line was
    // ended by a terminator.
    if (pos == 0 || pos < raf.length())
      return false;
    raf.seek(pos - 1);
    int last = raf.read();
    return last != '\n' && last != '\r';
  }

  /**
   * Tests the request field of a line against the j-th -U rule and, on a match, adds the line to
   * that rule's graph. Modes: 1 is a wildcard pattern over the whole URL, 2 exact equality, 3
   * prefix, 4 suffix and 5 substring; any other mode matches nothing. Returns whether the rule
   * matched.
   */
  private boolean parseReqLineURLAsPerMode(String[] data, int j, String line)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAndSetCurData", "", "", "Method called. line = " + line);
    
    String reqUrl = data[REQUEST_INDEX];    

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "Methos Starts. Parsing line for URL num '" + j + "', in request line url - " + reqUrl);

    boolean result = true; // Initially we think that url is contains pattern
    int mode = modeList.get(j);
    boolean toSetData = false; // Default should be false    
    
    // When the overall graph is present, rule j writes to endecaStats[j+1]; for example, the first
    // -U rule goes to graph 1.
    int graphIndex = j;
    if (isToParseOverallURLs) // first grph is allready consumed in case of overall vec
      graphIndex++;

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "Data setting for graph num: " + graphIndex);

    String matchURL = urlList.get(j).toString();
    
    switch (mode)
    {
      case 1: // mode: 1 => pattern matching 
        // A new PatternMatcher and regex are built for every line and rule.
        if (!matchPattern(reqUrl, new PatternMatcher(matchURL)))
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "URL's '" + matchURL + "' pattern is not match with request URL '" + reqUrl + "'");
          result = false;
        }
        else
        {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "URL's '" + matchURL + "' pattern is matched with request URL '" + reqUrl + "'");
        toSetData = true; // because url is matched so calculate the info
        }
        break;

      case 2:
        if (!reqUrl.equals(matchURL))
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "Complete URL '" + matchURL + "' is not match with request URL '" + reqUrl + "'");
          result = false;
        }
        else
        {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "Complete URL '" + matchURL + "' is matched with request URL '" + reqUrl + "'");
        toSetData = true; // because url is matched so calculate the info
        }
        break;

      case 3:
        // Example: rule "/search" with request "/search?q=a" matches in modes 3 and 5 but not in
        // mode 2.
        if (!reqUrl.startsWith(matchURL))
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "URL '" + matchURL + "' is not starts with request URL '" + reqUrl + "'");
          result = false;
        }
        else
        {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "URL '" + matchURL + "' is starts with request URL '" + reqUrl + "'");
        toSetData = true; // because url is matched so calculate the info
        }
        break;

      case 4:
        if (!reqUrl.endsWith(matchURL))
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "URL '" + matchURL + "' is not ends with request URL '" + reqUrl + "'");
          result = false;
        }
        else
        {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "URL '" + matchURL + "' is ends with request URL '" + reqUrl + "'");
        toSetData = true; // because url is matched so calculate the info
        }
        break;

      case 5:
        if (!(reqUrl.indexOf(matchURL) > -1))
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "URL '" + matchURL + "' is not contains request URL '" + reqUrl + "'");
          result = false;
        }
        else
        {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "URL '" + matchURL + "' is contain request URL '" + reqUrl + "'");
        toSetData = true; // because url is matched so calculate the info
        }
        break;

      default:
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "Invalid Mode type '" + mode + "', for URL '" + matchURL + "'");
        result = false;
        break;
    }

    if (toSetData)
      setData(data,graphIndex);

    return result;
  }

  /**
   * Returns true as soon as any -V rule matches the request field, using the same mode numbers as
   * the -U rules. A rule with an unknown mode is passed over and the next rule is tried.
   */
  private boolean filterURLForOverAll(String[] data, String line)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "filterURLForOverAll", "", "", "method called.");
    
    String reqUrl = data[REQUEST_INDEX];
    boolean toFilter = false; // Initially it is not contain pattern

    for (int i = 0; i < filteredURLList.size(); i++)
    {
      String URL = filteredURLList.get(i);
      int mode = modeURLList.get(i);

      switch (mode)
      {
        case 1: // mode: 1 => pattern matching 
          if (matchPattern(reqUrl, new PatternMatcher(URL)))
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "filterURLForOverAll", "", "", "URL's '" + URL + "' pattern is matched with request URL '" + reqUrl + "'");
            toFilter = true; // matched, so this request is filtered out
          }
          break;

        case 2:
          if (reqUrl.equals(URL))
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "filterURLForOverAll", "", "", "Complete URL '" + URL + "' is match with request URL '" + reqUrl + "'");
            toFilter = true; // matched, so this request is filtered out
          }
          break;

        case 3:
          if (reqUrl.startsWith(URL))
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "filterURLForOverAll", "", "", "URL '" + URL + "' is starts with request URL '" + reqUrl + "'");
            toFilter = true; // matched, so this request is filtered out
          }
          break;

        case 4:
          if (reqUrl.endsWith(URL))
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "filterURLForOverAll", "", "", "URL '" + URL + "' is ends with request URL '" + reqUrl + "'");
            toFilter = true; // matched, so this request is filtered out
          }
          break;

        case 5:
          if (reqUrl.indexOf(URL) > -1)
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "filterURLForOverAll", "", "", "URL '" + URL + "' is contains request URL '" + reqUrl + "'");

            toFilter = true; // matched, so this request is filtered out
          }
          break;

        default:
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "filterURLForOverAll", "", "", "Invalid Mode type '" + mode + "', for URL '" + URL + "'");
          toFilter = false;
          break;
      }
      if (toFilter)
        break;
    }

    return toFilter;
  }

  // Compile the pattern and try to match
  private boolean matchPattern(String line, PatternMatcher patternMatcher)
  {
    // Compiles the wildcard-expanded pattern and requires the whole URL to match, not only part of
    // it. Pattern "/search*" matches "/search?q=a" but not "/en/search". A malformed pattern
    // throws PatternSyntaxException, which ends that cycle's reading in getAndSetCurData.
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "matchPattern", "", "", "Method Starts. Line: " + line);

    boolean result = true;
    
    Pattern pattern = Pattern.compile(patternMatcher.getPatternToMatch());
    // need to match whole line
    if (pattern.matcher(line).matches() == false)
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "matchPattern", "", "", "Pattern '" + patternMatcher.getPatternToMatch() + "', is Not Found.");
      result = false;
    }
    else
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "matchPattern", "", "", "Pattern '" + patternMatcher.getPatternToMatch() + "', is Found.");
    }

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "matchPattern", "", "", "Method Ends. Is all pattern found: " + result);

    return result;
  }

  /**
   * Turns the user's '*' wildcard into regex. Together with \s and \W, the replacement character
   * class covers every character, so '*' stands for any run, including an empty one. Other regex
   * metacharacters in the pattern, such as '.' or '?', keep their regex meaning.
   */
  class PatternMatcher
  {
    private String patternToMatch;

    public PatternMatcher(String pattern)
    {
      patternToMatch = pattern.replace("*", "[a-zA-z0-9\\s\\W.]*");
    }

    public String getPatternToMatch()
    {
      return patternToMatch;
    }
  }

  /**
   * Adds one parsed line to graph j. Size, duration, processing time and queue status are parsed
   * as numbers, and a missing or non-numeric field counts as 0.0 instead of failing. The
   * return-code field has no such guard. If it is missing, the outer catch raises a Critical event
   * with the exception message, and the request is not counted even though the earlier setters
   * have already run.
   */
  private void setData(String[] data, int j)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setData", "", "", "Method Called.");
    
    try
    {
      double respSize = 0.0;
      try
      {
        respSize = Double.parseDouble(data[RESPONSE_SIZE_INDEX]);
      }
      catch (Exception ex)
      {
      }
      endecaStats[j].setResponseSizeInBytes(respSize);

      double responseDur = 0.0;
      try
      {
        responseDur = Double.parseDouble(data[RESPONSE_DURATION_INDEX]);
      }
      catch (Exception ex)
      {
      }
      endecaStats[j].setTotalResponseDurationInMillis(responseDur);
      // The same duration also feeds the model's min/max tracking for service time.
      endecaStats[j].setSVCTimeMinMaxData(responseDur);

      double processingTime = 0.0;
      try
      {
        processingTime = Double.parseDouble(data[PROCESSING_TIME_INDEX]);
      }
      catch (Exception ex)
      {
      }

      endecaStats[j].setTotalProcessingTimeInMillis(processingTime);
      endecaStats[j].setProcessingTimeMinMaxData(processingTime);

      if (data[HTTP_RETURN_CODE_INDEX].equals(HTTP_SUCCESS_CODE))
      {
        endecaStats[j].addSuccessfulRequestsCount();
        endecaStats[j].addCumulativeSuccesfulRequestsCount();
      }
      else
      {
        endecaStats[j].addFailedRequestsCount();
        endecaStats[j].addCumulativeFailedRequestsCount();
      }

      double queueStatus = 0.0;
      try
      {
        queueStatus = Double.parseDouble(data[QUEUE_STATUS_INDEX]);
      }
      catch (Exception ex)
      {
      }
      // The sign of the queue field decides its meaning: a positive value is the number of queued
      // requests, and a negative value is the number of idle threads. For example, "-3" records
      // 3.0 idle threads, while 0 records neither.
      if (queueStatus > 0)
      {
        endecaStats[j].setNumRequestQueued(queueStatus);
        endecaStats[j].setRequestQueuedMinMaxData(queueStatus);
      }
      else if (queueStatus < 0)
      {
        endecaStats[j].setNumIdleThread(-1.0 * queueStatus);
        endecaStats[j].setIdleThreadMinMaxData(-1.0 * queueStatus);
      }

      // Counted last, so a line that fails above is left out of the request count.
      endecaStats[j].addRequestCount();

    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "setData", "", "", "Exception occurred setData", ex);
      logEvent("Critical", "Log file doesn't contain " + ex.getMessage() + " fields.Please check whether separator,fields and log file are given properlty");
    }
  }

  /**
   * Builds one record per graph and sends them: "id:name|stats" the first time a vector name is
   * sent and "id|stats" afterwards. The records are wrapped in SAMPLE_BEGIN and SAMPLE_END when
   * more than one sample is configured. Example with the overall graph and vectors Search and
   * Browse: the first cycle sends "0:OverAll|...", "1:Search|..." and "2:Browse|..."; later cycles
   * send "0|...", "1|..." and "2|...".
   */
  private void printResult()
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "printResult", "", "", "Method called.");
    try
    {
      ArrayList<String> strArrData = new ArrayList<String>();
      
      // Graph 0 is emitted once per call. After that, index becomes i-1 into vectorList while
      // endecaStats stays at i.
      boolean isOverAllPend = true;
      int j = 0;
      for (int i = 0; i < totalGraphs; i++, j++)
      {
        int index = i;
        if (isToParseOverallURLs && isOverAllPend)
        {
          String data = null;
          if(seqnVectorMap.get(overAllVecName) == null)
          {
            seqnVectorMap.put(overAllVecName, vecSequenceId++);
            data = seqnVectorMap.get(overAllVecName)+ ":" + overAllVecName + "|" + endecaStats[0].getOverallStats() + "\n";
            strArrData.add(data);
          }
          else
          {
            data = seqnVectorMap.get(overAllVecName)+ "|" + endecaStats[0].getOverallStats() + "\n";
            strArrData.add(data);
          }
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "printResult", "", "", "data = " + data);
          isOverAllPend = false;
        }
        else
        {
          // Without the overall graph, isOverAllPend stays true, so index equals i and vectorList
          // lines up with endecaStats directly.
          if(!isOverAllPend)
            index--;
          
          String data=null;
          if(seqnVectorMap.get(vectorList.get(index)) == null)
          {
            seqnVectorMap.put(vectorList.get(index), vecSequenceId++);
            data = seqnVectorMap.get(vectorList.get(index))+ ":" + vectorList.get(index) + "|" + endecaStats[i].getOverallStats() + "\n";
            strArrData.add(data);
          }
          else
          {
            data = seqnVectorMap.get(vectorList.get(index))+ "|" + endecaStats[i].getOverallStats() + "\n";
            strArrData.add(data);
          }
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "printResult", "", "", "data = " + data);
        }
      }

      if (monParam!=null && monParam.getNumSamples() > 1) 
        sendData("SAMPLE_BEGIN\n");
      
      // The list is empty only when totalGraphs is 0.
      if (strArrData.size() > 0)
      {
        for (String data : strArrData)
          sendData(data);
      }
      else
        cmonLog.errorLog(className, "printResult", "", "", "No Sample data found.");
      
      if (monParam!=null && monParam.getNumSamples() > 1) 
        sendData("SAMPLE_END\n");      
    }
    catch (Exception ex)
    {
      // A failure while building or sending closes the monitor.
      cmonLog.stackTraceLog(className, "printResult", "", "", "Exception in runonce:", ex);
      closeMonitor();
    }
  }

  private String copyFile()
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "copyFile", "", "", "Method Called.");
    String tmpLocation = CmonUtils.getTmpLocation();
    try
    {
      File file = new File(logFile);
      String copyFile = tmpLocation + file.getName() + "." + strTestRun + "." + Thread.currentThread().getId();
      File f2 = new File(copyFile);
      InputStream in = new FileInputStream(file);
      OutputStream out = null;
      try
      {
        out = new FileOutputStream(f2);

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0)
          out.write(buf, 0, len);
      }
      finally
      {
        try
        {
          // The nested finally closes the output even when closing the input throws.
          in.close();
        }
        finally
        {
          if (out != null)
            out.close();
        }
      }

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "copyFile", "", "", "File copied successfully.");
      return copyFile;
    }
    catch (Exception err)
    {
      showErrorAndExit("Error in coping file", err);
      return "";
    }
  }

  /**
   * Removes the per-cycle copy. The boolean result of delete is not checked, so a copy that cannot
   * be deleted is not reported.
   */
  private void deleteFile(String fileName)
  {
    try
    {
      File file = new File(fileName);
      // Delete the copied file after its use
      file.delete();
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "deleteFile", "", "", "Exception - ", ex);
    }
  }

  /**
   * Main loop. setEndecaModel has to run first and after parseOption, because the number of graphs
   * comes from the parsed vector list. Each cycle reads, sends, clears, removes the copy and
   * sleeps for interval milliseconds. The loop runs until monParam reports an interrupt, or
   * without end when started from main. Any exception, including an interrupt during the sleep,
   * ends it through showErrorAndExit.
   */
  @Override
  public void runOnce()
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    
    String copyFileName = null;
    try
    {
      setEndecaModel();
      getLogFileNameByCmdAndSetOffSet();
      
      while ((monParam!=null && !monParam.isInterrupted()) || isFromMain)
      {
        if (isTestOver())
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();
        }
        
        // When -C is set, reading a copy each cycle leaves the live file untouched while it is
        // rolled.
        String strLogFile = logFile;
        if (flagCopyFile)
        {
          copyFileName = copyFile();
          strLogFile = copyFileName;
        }

        getAndSetCurData(strLogFile);
        printResult();

        // Clear the value of variable after send the data
        for (int i = 0; i < totalGraphs; i++)
          endecaStats[i].clear();

        if (flagCopyFile)
          deleteFile(copyFileName);
        
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        
        // Wait for some time
        Thread.sleep(interval);
      }
    }
    catch (Exception ex)
    {
      showErrorAndExit("Exception - ", ex);
    }
  }

  /**
   * Creates one model per graph: one per vector, plus one at index 0 for the overall graph. For
   * example, the overall graph with two -U vectors gives 3 models. Each model is set up with the
   * current interval, and calling this again discards any data already collected.
   */
  public void setEndecaModel()
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setEndecaModel", "", "", "Method called.");
   
    // Initialise the total number of graphs
    totalGraphs = (isToParseOverallURLs) ? vectorList.size() + 1 : vectorList.size();
    
    // Initialise the endeca stats array elements
    endecaStats = new EndecaModel[totalGraphs];
    for (int i = 0; i < totalGraphs; i++)
    {
      endecaStats[i] = new EndecaModel();
      endecaStats[i].initDataValue(interval);
    }
  }

  /**
   * Terminal start. Results go to standard output, and isFromMain keeps the loop running with no
   * interrupt check until the process stops or an exception occurs.
   */
  public static void main(String[] args)
  {
    cm_endeca_stats fd = new cm_endeca_stats();
    // startMonitor clears this flag again, so only a run started from main loops without monParam.
    fd.isFromMain = true;
    fd.outToClient = new DataOutputStream(System.out);

    if (fd.parseOption(args))
      fd.runOnce();

  }
}
