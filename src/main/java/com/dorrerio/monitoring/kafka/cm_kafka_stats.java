/*
 * Collects Kafka metrics over JMX for one chosen mbean type and sends the resulting lines to an
 * output stream. It runs as a thread started by a server or monitor executor, or on its own from
 * main. Arguments are parsed first: parseOption either uses the newer parser, which hands the
 * shared options to inherited helpers, or falls back to parseAllOptions, which handles every
 * option itself. initiateConnection then opens the MBean server connection, and runOnce samples in
 * a loop through a KafkaDataReader and printData. retryFlag, currRetry and isConnectionCreated are
 * shared by runOnce, restartMonitor and initiateConnection, and decide whether a failure leads to
 * a reconnect or closes the monitor.
 */
package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.ParseLongArgument;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fields and helpers used here but not declared here, such as hostName, interval, retryFlag,
 * currRetry, sendData and closeMonitor, are inherited through cm_jmx_monitor.
 */
public class cm_kafka_stats extends cm_jmx_monitor implements Monitor
{
  /**
   * Null until -S is parsed. Both parsers reject a missing -S before parseOption reads this value,
   * and parseOption compares it, ignoring case, against eight accepted names.
   */
  private String mbeanType; //From ARGUMENT Parsing
  /**
   * parseOption rejects this flag unless mbeanType is consumer.
   */
  private boolean VFlag = false; //Version Flag to get the versioned data from keys, Valid for consumer
  /**
   * Replaced by a fresh reader on every pass of runOnce's outer loop, so it is only valid inside
   * runOnce.
   */
  private KafkaDataReader kafkaDataReaderObj = null;
  private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();

  /**
   * Getopt spec for the newer parser: a letter followed by ':' needs a value, e.g. "S:" for -S
   * broker, and the trailing QReVD letters are bare flags. Unlike the older spec in
   * parseAllOptions, it also accepts Q.
   */
  private String options = "S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:f:m:n:QReVD"; //Options will be applied to new recieved argument command string
  /**
   * Each entry ties a long name to its short letter, with 1 meaning a value is required and 0
   * meaning none. The list is static, filled once by the static block, and shared by every
   * instance.
   */
  private static ArrayList<ParseLongArgument> newArgumentsList = new ArrayList<ParseLongArgument>(); //List of new reorganized argument list
  /**
   * Holds the same options as the new list, except that it has no isNewArgUse/Q entry.
   */
  private static ArrayList<ParseLongArgument> OldArgumentsList = new ArrayList<ParseLongArgument>(); //List of old argument list(monParameter)
  /**
   * Null only when constructed for main. In that case runOnce keeps looping only because
   * isFromMain is set, and printData never adds sample markers.
   */
  private MonParameters monParam = null;
  /**
   * Reset to false at the start of each runOnce pass. Only a successful initiateConnection sets it
   * back to true, and that is what makes runOnce start another pass.
   */
  private boolean isConnectionCreated = false; //Set when a JMX connection has been created
  
  static
  {
    //New argument mapping
    newArgumentsList.add(new ParseLongArgument("isConsumer", 0, 'V'));
    newArgumentsList.add(new ParseLongArgument("statsName", 1, 'S'));
    newArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
    newArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    newArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
    newArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));
  
    newArgumentsList.add(new ParseLongArgument("host", 1, 'h'));
    newArgumentsList.add(new ParseLongArgument("port", 1, 'p'));
    newArgumentsList.add(new ParseLongArgument("user", 1, 'U'));
    newArgumentsList.add(new ParseLongArgument("pwd", 1, 'P'));
    newArgumentsList.add(new ParseLongArgument("isEncryptPwd", 0, 'e'));
    newArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 't'));
    newArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'T'));
    newArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y'));
    newArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'Z'));
    newArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K'));
    newArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'R'));
    newArgumentsList.add(new ParseLongArgument("url", 1, 'u'));
    newArgumentsList.add(new ParseLongArgument("searchPattern", 1, 'm'));
    newArgumentsList.add(new ParseLongArgument("index", 1, 'o'));
    newArgumentsList.add(new ParseLongArgument("pid", 1, 'n'));
    // isNewArgUse/Q exists only in this list and in the newer options string.
    newArgumentsList.add(new ParseLongArgument("isNewArgUse", 0, 'Q'));
    newArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));
    
    //Old argument mapping
    OldArgumentsList.add(new ParseLongArgument("host", 1, 'h'));
    OldArgumentsList.add(new ParseLongArgument("port", 1, 'p'));
    OldArgumentsList.add(new ParseLongArgument("user", 1, 'U'));
    OldArgumentsList.add(new ParseLongArgument("pwd", 1, 'P'));
    OldArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
    OldArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
    OldArgumentsList.add(new ParseLongArgument("url", 1, 'u'));
    OldArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    OldArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));
    OldArgumentsList.add(new ParseLongArgument("statsName", 1, 'S'));
    OldArgumentsList.add(new ParseLongArgument("isConsumer", 0, 'V'));
    OldArgumentsList.add(new ParseLongArgument("isEncryptPwd", 0, 'e'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 't'));
    OldArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'T'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y'));
    OldArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'Z'));
    OldArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K'));
    OldArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'R'));
    OldArgumentsList.add(new ParseLongArgument("searchPattern", 1, 'm'));
    OldArgumentsList.add(new ParseLongArgument("index", 1, 'o'));
    OldArgumentsList.add(new ParseLongArgument("pid", 1, 'n'));
    OldArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));
    
  }
  /**
   * Server-started monitor: parameters come from the server, and startMonitor later writes output
   * to the server's client socket. The class and log names are assigned before
   * configureLogsAndParam is called.
   */
  public cm_kafka_stats(Server srv)
  {
    server = srv;
    monParam = server.monParameters;
    className = "cm_kafka_stats";
    debugLogfileName = "cm_kafka_stats_debug";
    errorLogfileName = "cm_kafka_stats_error";
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Executor-started monitor: server stays null, so startMonitor takes its executor branch.
   */
  public cm_kafka_stats(MonitorExecutor exe)
  {
    executor = exe;
    monParam = executor.getMonParameters();
    className = "cm_kafka_stats";
    debugLogfileName = "cm_kafka_stats_debug";
    errorLogfileName = "cm_kafka_stats_error";
    configureLogsAndParam(executor.getMonParameters());
  }
  
  /**
   * Standalone use: monParam stays null, so main must set isFromMain for runOnce to keep sampling.
   */
  public cm_kafka_stats() //Used from main
  {
    className = "cm_kafka_stats";
    debugLogfileName = "cm_kafka_stats_debug";
    errorLogfileName = "cm_kafka_stats_error";
    configureLogsAndParam(null);
  }  
    
  /**
   * Returns nothing, so every caller returns false on its own after calling this.
   */
  @Override
  public void usage(String msg)
  {
    //Logs the error and closes the monitor
    logEvent("Critical", "Error:" + msg);
    closeConnection();
    closeMonitor();  
  }

  /**
   * Older parser that sets every field from the arguments itself. Each option's *Added flag is
   * passed to getAndCheckOptArg, so it knows whether the option was already seen. It then requires
   * -S and leaves the JMX connection checks to validateJMXArguments. Any exception is logged, the
   * monitor is closed and false is returned.
   */
  public boolean parseAllOptions(String[] args)
  {
    cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Method called.");

    boolean hostAdded = false, portAdded = false, userAdded = false, passwdAdded = false, statsAdded = false, vecprefixAdded = false,
            urlAdded = false, intervalAdded = false, maxRetryAdded = false, trustStoreFileAdded = false, trustStorePwdAdded = false
            , trustStoreFileTypeAdded = false, keyStoreFileAdded = false, keyStorePwdAdded = false, searchPatternAdded = false, occurnceAdded = false
            , pidAdded = false, pidFileAdded = false;
    try {
      int c;
      String optA;

      // Each LongOpt maps its long name to the same short letter, so --host and -h both come back
      // from getopt as 'h'.
      longopts = new LongOpt[OldArgumentsList.size()];
      commandOptionsAsString = "h:p:U:P:S:i:u:r:X:t:T:y:Z:K:m:f:o:n:VDRe";
      for (int i = 0; i < OldArgumentsList.size(); i++) {
        ParseLongArgument ele = OldArgumentsList.get(i);
        longopts[i] = new LongOpt(ele.getArgument(), ele.getIsArgRequired(), null, ele.getShortArgument());
      }
      Getopt getOpt = new Getopt(className, args, commandOptionsAsString, longopts);
      // With opterr off, Getopt prints nothing for unknown options and returns '?', which the '?'
      // case below only logs.
      getOpt.setOpterr(false);

      while ((c = getOpt.getopt()) != -1) 
      {
        switch (c) {
          case 'h':
            optA = getAndCheckOptArg(hostAdded, c, getOpt);
            hostName = optA;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Kafka host = " + hostName);
            hostAdded = true;
            break;

          case 'p':
            optA = getAndCheckOptArg(portAdded, c, getOpt);
            port = optA;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Kafka JMX port = " + port);
            portAdded = true;
            break;

          case 'U':
            optA = getAndCheckOptArg(userAdded, c, getOpt);
            userName = optA;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Kafka user name = " + userName);
            userAdded = true;
            break;
            
          case 'P':
            optA = getAndCheckOptArg(passwdAdded, c, getOpt);
            password = optA;
            cmonLog.debugLog(className, "parseAllOptions", "", "", "Argument Kafka password = ******");
            passwdAdded = true;
            break;

          case 'S':
            optA = getAndCheckOptArg(statsAdded, c, getOpt);
            mbeanType = optA;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument mbean type= " + mbeanType);
            statsAdded = true;
            break;
                       
          case 'i':
            optA = getAndCheckOptArg(intervalAdded, c, getOpt);
            intervalAdded = true;
            // interval is later handed to Thread.sleep, so the validated value is used as
            // milliseconds.
            interval = (long) (cmonUtils.ValidateInterval(optA));
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Interval = " + optA);
            break;

          case 'X':
            optA = getAndCheckOptArg(vecprefixAdded, c, getOpt);
            vectorPrefix = optA;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Vector Prefix = " + vectorPrefix);
            // The match ignores case, so -X noprefix also clears the prefix to an empty string.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            vecprefixAdded = true;
            break;

          case 'u':
            optA = getAndCheckOptArg(urlAdded, c, getOpt);
            connectorURL = mapURLStrToServiceURL(optA);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument serviceUrl = " + connectorURL);
            urlAdded = true;
            break;

          case 'r':
            optA = getAndCheckOptArg(maxRetryAdded, c, getOpt);
            maxRetryAdded = true;
            // Example: -r abc fails to parse and -r -5 is negative, and both give 60. -r 0 is
            // kept, and restartMonitor then closes on the first failure because currRetry 0 >= 0.
            int value = 0;
            try {
              value = Integer.parseInt(optA);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry = " + optA);
            } catch (Exception ex) {
              value = 60;
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Incorrect Argument Retry = " + optA + ", Setting default value 60");
            }
            if (value >= 0)
              maxRetryConnection = value;
            else {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry is less than zero = " + optA + ", Setting default value 60");
            }
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
            break;

          case 'V'://Version Flag 
            VFlag = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument version type= " + VFlag);
            break;
            
          case 'e':
            isPasswordEncrypted = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Password encryption enabled");
            break;
            
          case 't':
            optA = getAndCheckOptArg(trustStoreFileAdded, c, getOpt);
            trustStore = optA;
            trustStoreFileAdded = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store = " + trustStore);
            break;
            
          case 'T':
            optA = getAndCheckOptArg(trustStorePwdAdded, c, getOpt);
            trustStorePassword = optA;
            trustStorePwdAdded = true;
            cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store password = ******");
            break;
            
          case 'y':
            optA = getAndCheckOptArg(trustStoreFileTypeAdded, c, getOpt);
            trustStoreType = optA;
            trustStoreFileTypeAdded = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store type = " + trustStoreType);
            break;
            
          case 'Z':
            optA = getAndCheckOptArg(keyStoreFileAdded, c, getOpt);
            keyStore = optA;
            keyStoreFileAdded = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "KeyStore path = " + keyStore);
            break;
            
          case 'K':
            optA = getAndCheckOptArg(keyStorePwdAdded, c, getOpt);
            keyStorePassword = optA;
            keyStorePwdAdded = true;
            cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore Password = ******");
            break;
            
          case 'R':
            isTwoWaySSLEnabled = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Two way SSL is Enabled");
            break;
            
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argumet debug Level = on");
            break;
            
          case 'm':
            // false is always passed here, so -m may repeat. Each value is decoded and appended,
            // e.g. two -m options give a two-entry searchPatternList.
            optA = cmonUtils.decode(getAndCheckOptArg(false, c, getOpt));
            searchPatternList.add(optA);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting search pattern = " + searchPatternList);
            searchPatternAdded = true;
            break;
            
          case 'o':
            optA = getAndCheckOptArg(occurnceAdded, c, getOpt);
            try
            {
              // A non-numeric -o value falls back to occurrence 1 instead of failing the parse.
              occurenceID = Integer.parseInt(optA);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting Occurence Id = " + occurenceID);
            }
            catch(Exception ex)
            {
              occurenceID = 1;
              cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Caught exception in parsing Occurence ID (" + optA + "), Setting Default value as 1.", ex);
            }
            occurnceAdded = true;
            break;
            
          case 'n':
            optA = getAndCheckOptArg(pidAdded, c, getOpt);
            processID = optA;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting JVM Process Id = " + processID);
            pidAdded = true;     
            break;
            
          case 'f':
           optA = getAndCheckOptArg(pidFileAdded, c, getOpt);
           processIdFilePath = optA;
           cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "process Id file path = " + processIdFilePath);
           pidFileAdded = true;
          break;           

          case '?':
            // Unknown options are only logged, so a stray flag never stops the monitor.
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getOpt.getOptopt());
            break;

          default:
            break;
        }
      }  
  
      /**
       * Now checking mandate of each option
       */
      if(statsAdded != true)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E316", "Mandatory option [-S/--statsName <mbeanType>] is required and mbean type should be one of them <consumer, broker, topic, producer, brokertopic , topicfetchMetric, brokerService, logFlush>.", executor, cmonLog);
        usage("Mandatory option [-S/--statsName <mbeanType>] is required and mbean type should be one of them <consumer, broker, topic, producer, brokertopic , topicfetchMetric, brokerService, logFlush>.");
        return false;
      }
      
      //JMX connection parameteres will all check in JMX class
      if(!validateJMXArguments(hostAdded, portAdded, userAdded, passwdAdded, trustStoreFileAdded, trustStorePwdAdded, keyStoreFileAdded, keyStorePwdAdded, searchPatternAdded, pidAdded, pidFileAdded))
        return false;
    }
    catch (Exception e)
    {
      // Any parse exception ends the monitor here, so the caller only needs to check the false
      // result.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Exception in parse Option = ", e);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
      return false;
    }
    return true;
  }

  /**
   * Rejects empty args, then picks a parser with isSpecificParsingEnable. The newer path lets
   * parseMonitorGenericParam and parseJMXOption read the shared options, then scans again just for
   * -S and -V. On either path, mbeanType must then be one of eight names and -V is allowed only
   * with consumer. Returns true only if every check passes.
   */
  @Override
  public boolean parseOption(String[] args)
  {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called. Number of arguments = " + args.length);
    if(args.length == 0)
    {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      return false;
    }

    try {
      if (isSpecificParsingEnable(args)) { //New argument parsing, otherwise old parsing
        int c;
        String optA;

        boolean statsAdded = false;
        commandOptionsAsString = options;
        // commandOptionsAsString and longopts are both assigned before the two helper parsers run
        // and before the local Getopt below is built.
        longopts = new LongOpt[newArgumentsList.size()];
        for (int i = 0; i < newArgumentsList.size(); i++) {
          ParseLongArgument ele = newArgumentsList.get(i);
          longopts[i] = new LongOpt(ele.getArgument(), ele.getIsArgRequired(), null, ele.getShortArgument());
        }

        //Generic monitor parameters
        if (!parseMonitorGenericParam(args))
          return false;
        //JMX connection parameters
        if (!parseJMXOption(args))
          return false;

        // A fresh Getopt scans from the first argument again, so options already read by the
        // helpers are seen here too and fall to the default case.
        Getopt getOpt = new Getopt(className, args, commandOptionsAsString, longopts);
        getOpt.setOpterr(false);

        while ((c = getOpt.getopt()) != -1) {
          switch (c) {

            case 'S':
              optA = getAndCheckOptArg(statsAdded, c, getOpt);
              mbeanType = optA;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument mbean type= " + mbeanType);
              statsAdded = true;
              break;

            case 'V'://Version Flag 
              VFlag = true;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument version type= " + VFlag);
              break;

            case '?':
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getOpt.getOptopt());
              break;

            default:
              break;
          }
        }
        /**
         * Now checking mandate of each option
         */
        if (statsAdded != true) {
          Utils.logErrorMsg(className, outToClient, "ERR_E316", "Mandatory option [-S/--statsName <mbeanType>] is required and mbean type should be one of them <consumer, broker, topic, producer, brokertopic>.", executor, cmonLog);
          usage("Mandatory option [-S/--statsName <mbeanType>] is required and mbean type should be one of them <broker, topic, consumer, producer, brokertopic>.");
          return false;
        }
      } else {
        if (!parseAllOptions(args)) //Old parsing
          return false;
      }

      // isFromMain is set to true only by main, so anything started through startMonitor logs the
      // thread message.
      if(isFromMain != true)
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called, And This monitor program is running as a Cmon process's Thread.");
      else
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called, And This monitor program is running as a standalone programme.");
      
      // The match ignores case: for example, "BrokerTopic" is accepted, while "brokers" is
      // rejected with ERR_E307 and the monitor is closed.
      if (!(mbeanType.equalsIgnoreCase("producer") || mbeanType.equalsIgnoreCase("consumer") || mbeanType.equalsIgnoreCase("topic") || mbeanType.equalsIgnoreCase("broker") ||
              mbeanType.equalsIgnoreCase("brokertopic") || mbeanType.equalsIgnoreCase("topicfetchMetric") || mbeanType.equalsIgnoreCase("brokerService") || mbeanType.equalsIgnoreCase("logFlush"))) {
        Utils.logErrorMsg(className, outToClient, "ERR_E307", "Supported mbeanType are : " + "[consumer, broker, topic, producer, brokertopic , topicfetchMetric, brokerService and logFlush]", executor, cmonLog);
        usage("Mandatory option [-S <mbeanType>] should be one of them <consumer, broker, topic, producer, brokertopic , topicfetchMetric, brokerService, logFlush>.");
        return false;
      }
      // Example: -S consumer -V passes, while -S broker -V fails with ERR_E317.
      if (!mbeanType.equalsIgnoreCase("consumer") && VFlag) {
        Utils.logErrorMsg(className, outToClient, "ERR_E317", "Version flag can be used only when stats type is consumer.", executor, cmonLog);
        usage("Version flag can be used only when stats type is consumer");
        return false;
      }
    } 
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parse Option = ", e);
      logEvent("Critical", "Error in Parsing arguments");      
      closeMonitor();
      return false;
    }
      return true;
  }

  /**
   * Each inner iteration times one collection and sleeps for the rest of the interval. Example:
   * with interval 10000 and a 2500 ms collection it sleeps 7500 ms; a 12000 ms collection gives
   * sTime -2000, so the next sample starts at once.
   */
  @Override
  public void runOnce()
  {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    long timeTaken = 0;
    do
    {
    // Reset on every pass so the do-while repeats only when restartMonitor reconnected during this
    // pass.
    isConnectionCreated = false;
    // A new reader is built on every pass, including after a reconnect, so it always uses the
    // current mbServerConnection. indexResultMap is the same map instance across reconnects.
    kafkaDataReaderObj = new KafkaDataReader(cmonLog, vectorPrefix, mbeanType, strVectorSeparator, mbServerConnection, indexResultMap, VFlag, cmonUtils);
    
    try {
      // Standalone runs loop whatever monParam holds. Thread runs stop once monParam reports an
      // interruption, and with monParam null and isFromMain false the body never runs.
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain) { 

        if (isTestOver()) {
          String errMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", errMsg, executor, cmonLog);
          closeConnection();
          closeMonitor();
          return;
        }

        timeTaken = System.currentTimeMillis();

        // A false result from getMBeanData skips printing for this sample, but the retry reset and
        // the sleep still happen. When printData fails it has already closed the monitor, so
        // runOnce just returns.
        if (kafkaDataReaderObj.getMBeanData()) {
          if (!printData()) //print Data will call sendData itself
            return;
        }

        // The first full sample after a reconnect clears the retry state, so a later failure gets
        // the whole maxRetryConnection budget again.
        if (retryFlag) {
          cmonLog.debugLog(className, "runOnce", "", "", "All Datas of mbeans collected and printed Successfully after recreating a new connection." + "Making retry flag to false and retry count to 0 again.");
          retryFlag = false; //After collecting all data, making this flag to false.
          currRetry = 0;    //After collecting all data, making this count to 0 for fresh retry connection in terme of failure.
        }
        cmonLog.debugLog(className, "runOnce", "", "", "All Datas of mbeans collected and printed Successfully. No connection failure Occured .");  
        
        //calculate how much time taken for fetching data
        long diff = System.currentTimeMillis() - timeTaken;
        long sTime = interval - diff;
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + diff + ", sleep interval = " + sTime);

        if (sTime <= 0) //In case total time taken in processing sample is more than interval then don't sleep
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + diff + " is more then or equal inteval, so monitor continue to next sample.");
          continue;
        } else {
          cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + sTime + " ms.");
          // An InterruptedException from this sleep lands in the catch below and is handled like a
          // connection failure.
          Thread.sleep(sTime);
        }
      }
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
      logEvent("Critical", "Caught exception in runOnce, may be connection is termineted form server");
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught exception in runOnce, may be connection is termineted form server", ex);
      // After restartMonitor reconnects, the outer loop samples again on the new connection. A
      // failure after a reconnect but before any sample completes ends the monitor instead of
      // retrying.
      if (!retryFlag) //Not retrying yet, so try to reconnect
      {
        // If the reconnect inside restartMonitor succeeds, isConnectionCreated becomes true and
        // the do-while starts a new pass with a new reader.
        restartMonitor();
      } else //Failed again after a reconnect, before any sample succeeded
      {
        // isConnectionCreated is still false on this branch, so the do-while ends after this.
        closeConnection();
        closeMonitor();
      }
    }
    } while (isConnectionCreated);
  }

  //Method called from Monitor Executor and server
  @Override
  public void startMonitor() 
  {
    // Reads the single command string from the server or the executor, parses it, connects and
    // then runs the sampling loop on the calling thread. Any exception closes the connection and
    // the monitor.
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "method called");
        String args = null;
        if (server != null) {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Server");
          // On the server path, output goes to the server's client socket. On the executor path,
          // outToClient is not set here.
          outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
          args = server.monParameters.cmdArgs;
        } else {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Monitor Executor");
          args = executor.getMonParameters().cmdArgs;
        }

        // The command string is split into an array first because parseOption and Getopt take
        // separate arguments.
        if (!parseOption(cmonUtils.convertStringTOStringArray(args))) //Convert the String cmdArgs to StringArray and parse
        {
          return;
        }

        initiateConnection();
        runOnce();
    }
    catch(Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", ex);
      closeConnection();
      closeMonitor();
    }
  }
  
  /**
   * Sends each line from printResult through sendData. An empty or null list sends nothing and
   * still counts as success. A send failure closes the monitor and returns false so runOnce stops.
   */
  private boolean printData() 
  {
    cmonLog.debugLog(className, "printData", "", "", "Method started");
    ArrayList<String> list = kafkaDataReaderObj.printResult();
    
    try 
    {
      if (list != null && list.size() > 0) 
      {
        // Example: with getNumSamples 1 the lines are sent bare; with 3 they are wrapped in
        // SAMPLE_BEGIN and SAMPLE_END.
        if (monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_BEGIN\n");

        cmonLog.debugLog(className, "printData", "", "", "Result = " + list.toString());
        
        for (String strReq : list) 
          sendData(strReq);  
        if (monParam != null && monParam.getNumSamples() > 1)
         sendData("SAMPLE_END\n");
      }
    } 
    catch (Exception e) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      closeConnection();
      closeMonitor();
      return false;
    }
      return true;

  }
  
  /**
   * Waits one interval, then reconnects; runOnce then resumes sampling. Example: with maxRetryConnection 3,
   * attempts run at currRetry 0, 1 and 2, and the fourth call closes the monitor.
   */
  private void restartMonitor()
  {
    cmonLog.debugLog(className, "restartMonitor", "", "", "Method Started for retryCount : " + currRetry +" ," + maxRetryConnection);
    // With maxRetryConnection 0, the first failure closes the monitor without any reconnect
    // attempt.
    if(currRetry >= maxRetryConnection)
    {
      String errMsg = "Metric is not captured in maximum retry("+ currRetry + ") count. Hence monitor is gettig closed";
      Utils.logErrorMsg(className, outToClient, "ERR_E308", errMsg, executor, cmonLog);
      cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Total retry count exceded the maximum retry count");
      closeConnection();
      closeMonitor();
      return;
    }
    try 
    {
      // An interrupted wait is only logged, and the reconnect is still attempted.
      Thread.sleep(interval);
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "restartMonitor", "", "", "Exception in retry interval", ex);        
    }
    // retryFlag is set before connecting so that a failed connect in initiateConnection calls back
    // into restartMonitor instead of closing. Each round adds one to currRetry until the limit
    // check above ends it.
    retryFlag = true;      
    currRetry++;
    initiateConnection(); 
  }
  /**
   * Sets isConnectionCreated on success. If the first connection fails (retryFlag false), the
   * monitor closes. If a reconnect fails, it calls restartMonitor again. Example with
   * maxRetryConnection 2: a runOnce failure leads to restart (currRetry becomes 1), a failed
   * connect leads to restart (2), another failure leads to restart, which sees 2 >= 2 and closes.
   */
  public void initiateConnection()
  {
    cmonLog.debugLogAlways(className, "initiateConnection", "", "", "Method Started");
    try
    {
      createMBeanServerConnection();
      isConnectionCreated = true;
    } catch (Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E293", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "createConnection", "", "",
              "Caught exception in creating connection to Kafka server - ", ex);
      if (!retryFlag)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E275", "Caught exception in creating connection to Kafka server", executor, cmonLog);
        closeConnection();
        closeMonitor();
      } else
        restartMonitor();
    }
  }

  /**
   * Standalone entry point: output goes to System.out, and isFromMain keeps runOnce looping
   * without monParam. It connects and samples only if parsing succeeds.
   */
  public static void main(String[] args)
  {
    cm_kafka_stats obj = new cm_kafka_stats();
    obj.isFromMain = true;
    obj.outToClient = new DataOutputStream(System.out);            
    if(obj.parseOption(args))
    {
      obj.initiateConnection();
      obj.runOnce();
    }
  }
}
