/*
 * Collects IBM MQ statistics for one queue manager over PCF and writes them as text samples to an
 * output stream once per interval. parseOption turns the command line into connection settings, a
 * stats type and a list of name patterns, and runOnce then connects and loops until the test ends.
 * Each cycle rebuilds currQueueMap (pattern, then vector name, then model) for queues, channels,
 * listeners or the queue manager, and printResult serialises it. For queues, fetchAllQueues must
 * run first to create the models; status and then reset queries fill them in. A failure drops the
 * connection, which the next cycle reopens under a retry count.
 */
package com.dorrerio.monitoring.ibm.mq;

import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;
import com.ibm.mq.pcf.PCFException;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import monitor.common.CmonLog;

public class cm_ibm_mq_ex_stats_v2 extends cm_generic_monitor implements Monitor
{
  // Connection Steps variables.

  private String nativeLibraryPath = null;
  /**
   * Used as the channel only when a host:port connection name is given; the MQSERVER path takes
   * its channel from the server string instead.
   */
  private String channelName = null;
  private String cipherSuite = null;
  private String mqServerPath = null;
  private boolean isPasswordEncrypted = false;
  /**
   * Replaced only when the connection option splits into exactly two parts around ':'; otherwise
   * this loopback default is used.
   */
  private String hostName = "127.0.0.1"; // Default Host Name
  /**
   * Replaced by the port part of the connection option; a non-numeric port there falls back to
   * this same value.
   */
  private int port = 1414; // Default Port
  private String userId;
  private String password;
  private String connectionName;
  /**
   * Chosen only when no host:port connection name is given, because connectToQueueManager tests
   * connectionName first.
   */
  private boolean useMQSERVER = false;
  /**
   * Mandatory queue manager name; it is also the leading part of every vector name built below.
   */
  private String queueManger = null;
  /**
   * Must match one of the four stats constants (case-insensitive); parseOption rejects anything
   * else, so runOnce can branch on it without a null check.
   */
  private String stateType = null;
  /**
   * When false, fetchAllQueues skips every alias queue, so no model is created for it and it never
   * reaches the output.
   */
  private boolean isAlasQueueRequired = false;
  /**
   * Applies only the first time a queue vector would be sent; see printResult.
   */
  private boolean isSendOnlyNonZeroEnqueueQueue = false;  

  /**
   * These values are compared case-insensitively with the -t/--statsName argument to pick what
   * runOnce collects each cycle.
   */
  public static String CHANNEL_STATS = "channel";
  public static String QUEUE_STATS = "queue";
  public static String QUEUE_MANAGER_STATS = "qmanager";
  public static String LISTENER_STATS = "listner";


  /**
   * A null value means "not connected"; runOnce checks this at the top of each cycle to decide
   * whether to reconnect.
   */
  private MQQueueManager queueMgrObj = null;
  private PCFMessageAgent pcfAgent = null;
  /**
   * Scratch holder for the latest PCF response, overwritten by the connection probe and by each
   * status or reset query.
   */
  private PCFMessage pcfResp[] = null;
  /**
   * Filled from repeated -q options with duplicates dropped; if none are given it holds the single
   * pattern "*".
   */
  ArrayList<String> arrListofPattern = new ArrayList<String>();
  // Pattern Vs (Vector Name Vs Model)
  private Map<String, HashMap<String, IBMModel>> currQueueMap = null;
  // Vector and Sequence ID map
  private Map< String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
  /**
   * Next sequence id to hand out. It is never reset, so an id stays bound to its vector across
   * reconnects and cycles.
   */
  private int sequenceId = 0;
  /**
   * Passed to every new queue model; a -V value that fails to parse leaves this default in place.
   */
  private int version = 1;
  /**
   * Rebuilt on every successful connect when collecting queue stats; it holds the inquire, status
   * and reset requests for each pattern.
   */
  private Map<String, QueueMetricPCFMessages> queuePatterMsgMap = null;
  /**
   * Keyed by the trimmed base queue name. It is kept across cycles and reconnects, so each base
   * queue's request is built only once and later reused by the status and reset queries.
   */
  private Map<String, PCFMessage> aliasMessageMap = new HashMap<String, PCFMessage>();
  /**
   * Filled with each vector sent during printResult and emptied in its finally block, so it only
   * holds entries while a sample is being written.
   */
  private Map<String, String> currentVectorMap = new HashMap<String, String>();


  /**
   * Constructor for the server-driven path: it takes parameters and the output stream from the
   * Server before the shared logging setup runs.
   */
  public cm_ibm_mq_ex_stats_v2(Server server)
  {
    className = "cm_ibm_mq_ex_stats_v2";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    this.server = server;
    newMonParam = server.monParameters;
    outToClient = server.outTOClient;
   
  // generic config 
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Constructor used by main; logs and parameters are configured with null, and main sets the
   * output stream afterwards.
   */
  public cm_ibm_mq_ex_stats_v2()
  {
    className = "cm_ibm_mq_ex_stats_v2";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";

    configureLogsAndParam(null);

  }

  /**
   * Constructor for the executor-driven path: parameters come from the MonitorExecutor, which
   * startMonitor later parses.
   */
  public cm_ibm_mq_ex_stats_v2(MonitorExecutor monExec)
  {
    className = "cm_ibm_mq_ex_stats_v2";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    executor = monExec;
    // generic config 
    newMonParam = monExec.getMonParameters();

    configureLogsAndParam(monExec.getMonParameters());

  }

  /**
   * Points java.library.path at the MQ native library directory. It returns false and closes the
   * monitor if the path cannot be set.
   */
  private boolean init(String nativeLibraryPath)
  {
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "init", "", "", "Method Starts");
    // Falls back to a fixed install location when no -n option was given.
    if(nativeLibraryPath == null)
      nativeLibraryPath = "/opt/mqm/java/lib64/";

    try
    {
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "init", "", "", "Native Library is loaded from local path '" + nativeLibraryPath);
      // Setting the property alone does not reach the class loader, which caches the parsed path
      // list in its private sys_paths field; clearing that field by reflection makes the next
      // native library load read the new value.
      System.setProperty("java.library.path", nativeLibraryPath);
      Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
      fieldSysPath.setAccessible(true);
      fieldSysPath.set(null, null);
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E136", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "init", "", "", "Exception due to native code library failed to load.\n", e);
      logEvent("Critical", "Error due to native code library failed to load");
      // A failed reflection step ends the monitor here, because without the native path a
      // non-client connection cannot be made.
      closeMonitor((byte) 0);
      return false;
    }

    // Check weather Library path is successfully registerd or not
    if(!System.getProperty("java.library.path").trim().equals(nativeLibraryPath))
    {
      cmonLog.errorLog(className, "init", "", "", "Library Path '" + nativeLibraryPath + "' not set properly");
      logEvent("Critical", "Library Path '" + nativeLibraryPath + "' not set properly");
      closeMonitor((byte) 0);
      return false;
    }
    return true;

  }

  /**
   * Sets the static MQEnvironment channel, host and port from an MQSERVER-style string of the form
   * channel/transport/host(port). Example: "APP.SVRCONN/TCP/host1(1415)" gives channel
   * "APP.SVRCONN", host "host1" and port 1415.
   */
  public void useEnvVarMQSERVER()
  {
    // The -s option value wins; the MQSERVER environment variable is read only when -s was not
    // given.
    String mqServerPath = (this.mqServerPath != null) ? this.mqServerPath : System.getenv("MQSERVER");
    // Defaults are set first, so a missing or slash-free server string still leaves a complete
    // channel, host and port.
    MQEnvironment.channel = "SYSTEM.DEF.SVRCONN";
    MQEnvironment.hostname = "127.0.0.1";
    MQEnvironment.port = 1414;
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "useEnvVarMQSERVER", "", "", "MqServer Environent path value =" + mqServerPath);
    if(mqServerPath != null)
    {
      int startIndex = mqServerPath.indexOf('/');
      int lastIndex = mqServerPath.lastIndexOf('/');

      // Any single '/' satisfies this test; with only one slash, channel and host are both split
      // around that same slash.
      if(startIndex != -1 && lastIndex != -1)
      {
        // The channel is everything before the first '/'.
        MQEnvironment.channel = mqServerPath.substring(0, startIndex);
        int startSymbolIndex = mqServerPath.indexOf('(');
        if(startSymbolIndex != -1)
        {
          // The host is taken from after the last '/' up to the first '('; in the example "host1".
          MQEnvironment.hostname = mqServerPath.substring(lastIndex + 1, mqServerPath.indexOf('('));
          int endSymbolIndex = mqServerPath.lastIndexOf(')');
          // The port sits between '(' and the last ')'. A non-numeric value throws
          // NumberFormatException, which connectToQueueManager catches and reports as a connection
          // error.
          MQEnvironment.port = new Integer(mqServerPath.substring(startSymbolIndex + 1, endSymbolIndex));
        }
        else
        {
          // Without parentheses the whole tail after the last '/' is the host and the default port
          // 1414 stays.
          MQEnvironment.hostname = mqServerPath.substring(lastIndex + 1);
        }
      }
    }
  }

  /**
   * Monitoring loop: collects the metrics of the configured stats type every interval and sends them,
   * reconnecting to the queue manager on failures.
   */
  @Override
  public void runOnce()
  {
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "runOnce", "", "", "method called.");

    // The first connection is not retried: if it fails, the monitor closes at once, unlike the
    // reconnects inside the loop.
    if(!connectToQueueManager())
    {
      closeMQManager();
      closeMonitor((byte) 0);
      return;
    }
    try
    {
      // Each pass is one cycle; loopStartTime lets sleepForInterval subtract the time already
      // spent, so cycles stay about one interval apart.
      while(!isTestOver())
      {
        // If server is disconnected, we will be retrying connection and parsinng quques from 
        // queue patterns
        long loopStartTime = System.currentTimeMillis();
        // Checking connectivity with server
        if(queueMgrObj == null) // Not connected with server
        {
          if(!connectToQueueManager())
          {
            cmonLog.errorLog(className, "runOnce", "", "",
                             "Error in making connection or parsing queue  of Queue Manager '" + queueManger + "', reconnecting...currentRetryCount count = " + currRetry);

            closeMQManager();
            // When the retry check returns false the method returns, and the finally block still
            // closes the connection.
            if(!checkAndUpdateRetryCount("Error in making connection or parsing queue  of Queue Manager '" + queueManger + "', reconnecting...", (byte) 1, loopStartTime, interval))
              return;
            sleepForInterval(loopStartTime, interval);
            continue; // not to do anything
          }
        }

        // Now queue metrics will be used for Queue Stats
        // Channel, Queue Manager and Listernare will be treated on different zone

        if(stateType.equalsIgnoreCase(QUEUE_STATS))
        {

          // If we get any exception after this , Either we have loss connection with server or did not get
          // data from server . In that case we need to set up connection.

          if(!fetchAllQueues())
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting MQ server while fetching queues data , Stats Type = " + stateType);
            closeMQManager();
            if(!checkAndUpdateRetryCount("Error in making connection or parsing queue  of Queue Manager '" + queueManger + "', reconnecting...", (byte) 1, loopStartTime, interval))
              return;
            sleepForInterval(loopStartTime, interval);
            continue; // not to do anything
          }

          // Status must come before reset, because getQueueResetMetrics computes the percent-full
          // value from the current depth that this call stores in each model.
          if(!getQueueStatsMetrics())
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting MQ server while getting queues metrics ");
            closeMQManager();
            if(!checkAndUpdateRetryCount("Error in making connection or parsing queue  of Queue Manager '" + queueManger + "', reconnecting...", (byte) 0, loopStartTime, interval))
              return;
            sleepForInterval(loopStartTime, interval);
            continue; // not to do anything
          }
          // Reset statistics supply the enqueue and dequeue counts used by the zero-enqueue filter
          // in printResult.
          if(!getQueueResetMetrics())
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting MQ server while getting reset metrics ");
            closeMQManager();
            if(!checkAndUpdateRetryCount("Error in making connection or parsing queue  of Queue Manager '" + queueManger + "', reconnecting...", (byte) 0, loopStartTime, interval))
              return;
            sleepForInterval(loopStartTime, interval);
            continue; // not to do anything
          }
        }
        else if(stateType.equalsIgnoreCase(QUEUE_MANAGER_STATS))
        {
          // An empty response is treated as a failure here too, so it also triggers a reconnect.
          if(!getQmanagerMetrics())
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting MQ server while getting Qnanager metrics ");
            closeMQManager();
            if(!checkAndUpdateRetryCount("Error in making connection or parsing queue  of Queue Manager '" + queueManger + "', reconnecting...", (byte) 0, loopStartTime, interval))
              return;
            sleepForInterval(loopStartTime, interval);
            continue; // not to do anything
          }
        }
        else if(stateType.equalsIgnoreCase(CHANNEL_STATS))
        {
          if(!getChannelMetrics())
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting MQ server while getting channel metrics");
            closeMQManager();
            if(!checkAndUpdateRetryCount("Error in making connection or parsing queue  of Queue Manager '" + queueManger + "', reconnecting...", (byte) 0, loopStartTime, interval))
              return;
            sleepForInterval(loopStartTime, interval);
            continue; // not to do anything
          }
        }
        else if(stateType.equalsIgnoreCase(LISTENER_STATS))
        {
          if(!getListnerMetrics())
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting MQ server while getting listner metrics");
            closeMQManager();
            if(!checkAndUpdateRetryCount("Error in making connection or parsing queue  of Queue Manager '" + queueManger + "', reconnecting...", (byte) 0, loopStartTime, interval))
              return;
            sleepForInterval(loopStartTime, interval);
            continue; // not to do anything
          }
        }

        // Reached only after the selected collection succeeded, so a failed cycle never sends
        // partly filled models.
        printResult();
        // A successful cycle clears the retry counter, so the retry limit only counts consecutive
        // failures.
        currRetry = 0; // Re setting it tp 0
        sleepForInterval(loopStartTime, interval);
      }
    }
    catch(Exception e)
    {
      // Any unexpected exception ends monitoring completely rather than starting a reconnect.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
      closeMonitor((byte) 0);
      return;
    }
    finally
    {
      // Runs on every exit path, including the early returns after a failed retry check.
      closeMQManager();
    }
  }

  /**
   * Builds one listener status model per listener name for each pattern. It returns false on PCF
   * or MQ errors so runOnce reconnects.
   */
  private boolean getListnerMetrics()
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "getListnerMetrics", "", "", "Method called");
      // Clearing existing data
      currQueueMap = new HashMap<String, HashMap<String, IBMModel>>();

      for(String listnerPattern : arrListofPattern)
      {
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getListnerMetrics", "", "", "Listner Pattern = " + listnerPattern);
        // One inquiry per pattern; a PCFException on any pattern aborts the whole method through
        // the outer handler rather than skipping that pattern.
        PCFMessage[] pcfResponses = pcfAgent.send(IBMPCFMessageFactory.getDataListner(listnerPattern));
        HashMap<String, IBMModel> channelMetrics = new HashMap<String, IBMModel>();
        if(pcfResponses.length == 0)
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getListnerMetrics", "", "", "No listner found for pattern " + listnerPattern);
        }
        else
        {
          for(PCFMessage pcfMessage : pcfResponses)
          {
            IBMMQListnerModel chModel = new IBMMQListnerModel();
            String channelName = (String) pcfMessage.getParameterValue(MQConstants.MQCACH_LISTENER_NAME);
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "getListnerMetrics", "", "", "channel name = " + channelName);
            // The vector name is the queue manager name, the separator and the listener name,
            // taken as returned without trimming.
            String itemName = queueManger + strVectorSeparator + channelName;
            try
            {
              // The integer status is widened to double to match the model's setter.
              double value = pcfMessage.getIntParameterValue(MQConstants.MQIACH_LISTENER_STATUS);
              chModel.setListnerStatus(value);

              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "getListnerMetrics", "", "", "Data sample for listnerStatus = " + value + " for Listner = " + channelName);
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "getListnerMetrics", "", "", "Vector Name =  " + itemName + ", Model: " + chModel.toString());
              channelMetrics.put(itemName, chModel);
            }
            catch(PCFException p)
            {
              cmonLog.stackTraceLog(className, "getListnerMetrics", "", "", "Exception for Listner = " + channelName + "due to: ", p);
              // A listener whose status cannot be read is skipped, and the map put below is not
              // reached for it.
              continue;
            }
            // Setting Model to the Queue map
            currQueueMap.put(listnerPattern, channelMetrics);
          }
        }
      }
    }
    catch(PCFException pcf)
    {
      cmonLog.stackTraceLog(className, "getListnerMetrics", "", "", "Exception due to: ", pcf);
      return false;
    }
    catch(MQException e2)
    {
      cmonLog.stackTraceLog(className, "getListnerMetrics", "", "", "Exception due to: ", e2);
      return false; // We have got very severe exception other then PCF , need to
      // close connection and assume that server is not working
    }
    catch(Exception e)
    {
      cmonLog.debugLogStackTrace(className, "getListnerMetrics", "", "", "Exception in getting channel state metrics", e);
      return false;
    }
    return true;

  }

  /**
   * Same shape as the listener method, but for channels: each channel model gets message, byte,
   * buffer and status counts.
   */
  private boolean getChannelMetrics()
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "getChannelMetrics", "", "", "Method called");
      // Clearing existing data
      currQueueMap = new HashMap<String, HashMap<String, IBMModel>>();

      for(String channelPattern : arrListofPattern)
      {
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getChannelMetrics", "", "", "Channel Pattern = " + channelPattern);
        PCFMessage[] pcfResponses = pcfAgent.send(IBMPCFMessageFactory.getDataForChannel(channelPattern));
        HashMap<String, IBMModel> channelMetrics = new HashMap<String, IBMModel>();
        if(pcfResponses.length == 0)
        {
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "getChannelMetrics", "", "", "No channel found for pattern " + channelPattern);
        }
        else
        {
          for(PCFMessage pcfMessage : pcfResponses)
          {
            IBMMQChannelModel chModel = new IBMMQChannelModel();
            // Trimmed so padding in the returned name does not become part of the vector name.
            String channelName = pcfMessage.getParameterValue(MQConstants.MQCACH_CHANNEL_NAME).toString().trim();
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "getChannelMetrics", "", "", "channel name = " + channelName);
            String itemName = queueManger + strVectorSeparator + channelName;
            try
            {
              // Each counter is widened from int to double. If any one read throws PCFException,
              // the whole channel is skipped, including counters already set.
              double msg = pcfMessage.getIntParameterValue(MQConstants.MQIACH_MSGS);
              chModel.setMsgs(msg);
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "getChannelMetrics", "", "", "Data sample for msgs = " + msg + " for channel = " + channelName);

              double byteSent = pcfMessage.getIntParameterValue(MQConstants.MQIACH_BYTES_SENT);
              chModel.setByteSent(byteSent);
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "getChannelMetrics", "", "", "Data sample for byteSent = " + byteSent + " for channel = " + channelName);

              double byteReceived = pcfMessage.getIntParameterValue(MQConstants.MQIACH_BYTES_RECEIVED);
              chModel.setByteReceived(byteReceived);
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "getChannelMetrics", "", "", "Data sample for byteReceived = " + byteReceived + " for channel = " + channelName);

              double bufferSent = pcfMessage.getIntParameterValue(1538);
              chModel.setBufferSent(bufferSent);
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "getChannelMetrics", "", "", "Data sample for bufferSent = " + bufferSent + " for channel = " + channelName);


              double bufferReceived = pcfMessage.getIntParameterValue(1539);
              chModel.setBufferReceived(bufferReceived);
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "getChannelMetrics", "", "", "Data sample for bufferReceived = " + bufferReceived + " for channel = " + channelName);

              double channelStatus = pcfMessage.getIntParameterValue(MQConstants.MQIACH_CHANNEL_STATUS);
              chModel.setChannelStatus(channelStatus);
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
              {
                if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "getChannelMetrics", "", "", "Data sample for channelStatus = " + channelStatus + " for channel = " + channelName);
                if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "getChannelMetrics", "", "", "Vector Name =  " + itemName + ", Model: " + chModel.toString());
              }

              // Two responses with the same channel name map to one vector; the later model
              // replaces the earlier one, and the clash is only logged.
              if(channelMetrics.get(itemName) != null)
              {
                if(cmonLog.debugLevel >= CmonLog.DEBUG)
                  cmonLog.debugLog(className, "getChannelMetrics", " ", " ", " Vector name = " + itemName + "Channel Names = " + channelName + " is already available and values = " + chModel.toString());
              }

              channelMetrics.put(itemName, chModel);
            }
            catch(PCFException p)
            {
              cmonLog.stackTraceLog(className, "getChannelMetrics", "", "", "Exception for channel = " + channelName + "due to: ", p);
              // Skipping here also skips registering the pattern for this message, as with
              // listeners.
              continue;
            }
            // Setting Model to the Queue map
            currQueueMap.put(channelPattern, channelMetrics);
          }
        }
      }
    }
    catch(PCFException pcf)
    {
      cmonLog.stackTraceLog(className, "fetchAllQueues", "", "", "Exception due to: ", pcf);
      return false;
    }
    catch(MQException e2)
    {
      cmonLog.stackTraceLog(className, "fetchAllQueues", "", "", "Exception due to: ", e2);
      return false; // We have got very severe exception other then PCF , need to
      // close connection and assume that server is not working
    }
    catch(Exception e)
    {
      cmonLog.debugLogStackTrace(className, "getChannelMetrics", "", "", "Exception in getting channel state metrics", e);
      return false;
    }
    return true;
  }

  /**
   * Reads the queue manager status into a single model whose vector name is the queue manager name
   * itself.
   */
  private boolean getQmanagerMetrics()
  {


    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getQmanagerMetrics", "", "", "Method called");

      PCFMessage pcfResponses[] = pcfAgent.send(IBMPCFMessageFactory.getDataForQManager());
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "getQmanagerMetrics", "", "", "Responses length = " + pcfResponses.length);
      // An empty reply counts as failure, so runOnce closes and later reopens the connection.
      if(pcfResponses.length == 0)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getQmanagerMetrics", "", "", "No queue manager found.");
        return false;
      }
      currQueueMap = new HashMap<String, HashMap<String, IBMModel>>();

      HashMap<String, IBMModel> qMngrMetrics = new HashMap<String, IBMModel>();
      // Each pass recreates currQueueMap and stores the shared qMngrMetrics map under the queue
      // manager name, so the result holds that one key.
      for(int cnt = 0; cnt < pcfResponses.length; cnt++)
      {
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getQmanagerMetrics", "", "", "Data for Qmanager = " + pcfResponses.length);
        // Setting current Queuemap;

        currQueueMap = new HashMap<String, HashMap<String, IBMModel>>();
        IBMMQQueueMngrModel qMngr = new IBMMQQueueMngrModel();
        int qMngrStatus = pcfResponses[cnt].getIntParameterValue(MQConstants.MQIACF_Q_MGR_STATUS);
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getQmanagerMetrics", "", "", "Metric Value = " + qMngrStatus);
        qMngr.setQMngrStatus(qMngrStatus);

        // Both the pattern key and the vector name are the queue manager name, so printResult
        // emits one vector per cycle.
        String itemName = queueManger;
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getQmanagerMetrics", "", "", "Vector Name =  " + itemName + ", Model: " + qMngr.toString());
        qMngrMetrics.put(itemName, qMngr);
        currQueueMap.put(itemName, qMngrMetrics);
      }
    }
    catch(PCFException pcf)
    {
      cmonLog.stackTraceLog(className, "getQmanagerMetrics", "", "", "Exception due to: ", pcf);
      return false;
    }
    catch(MQException e2)
    {
      cmonLog.stackTraceLog(className, "getQmanagerMetrics", "", "", "Exception due to: ", e2);
      return false; // We have got very severe exception other then PCF , need to
      // close connection and assume that server is not working
    }
    catch(Exception e)
    {
      cmonLog.debugLogStackTrace(className, "getQmanagerMetrics", "", "", "Exception in getting channel state metrics", e);
      return false;
    }

    return true;
  }


  /**
   * Writes one line per model. A vector seen for the first time gets the next sequence id and the
   * line "id:vector|data"; later lines carry only "id|data". The data text comes from the model's
   * printResult with the interval.
   */
  private boolean printResult()
  {
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "printResult", "", "", "Method started");
    try
    {
      // Iterates whatever the last collection method left in currQueueMap; an empty map just
      // produces an empty sample, with begin and end markers if they are enabled.
      Set<String> key = currQueueMap.keySet();
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "printResult", "", "", "Queue Pattern Set = " + key);
      if(key.size() == 0)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "printResult", "", "", "Queue pattern set size = " + key.size());
      }
      // Begin and end markers are sent only when the configured sample count is above one; both
      // tests use the same condition, so they stay paired.
      if((newMonParam != null && newMonParam.getNumSamples() > 1))
        sendData("SAMPLE_BEGIN" + "\n");
      for(String pattern : key) // loop on queue pattern
      {
        HashMap<String, IBMModel> models = currQueueMap.get(pattern);
        for(String vecName : models.keySet()) // loop on queues
        {
          IBMModel queueModel = models.get(vecName);

          // Create vector name with vector prefix + vector name
          String vector = vecName;
          // With prefix "P" and vector name N, the sent vector is "P", the separator, then N; an
          // empty prefix (from NOPREFIX) leaves N unchanged.
          if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
          {
            vector = vectorPrefix + strVectorSeparator + vector;
          }
          currentVectorMap.put(vector, "");
          // Send data- sequence id vector name : data ,
          // otherwise only data
          String dataSample = "";
          // The sequence id map decides between the first-time format with the name and the short
          // format with the id only.
          if(vecSeqIDMap.get(vector) == null) // Sending for first time
          {
            // Not to send queues eith ZERO ENQUE message count
            if(stateType.equalsIgnoreCase(QUEUE_STATS))
            {
              IBMMQQueueModel queueModel1 = (IBMMQQueueModel) queueModel;
              // The zero-enqueue filter is checked only before an id is assigned. A queue once
              // sent keeps being sent even if later counts are zero, while a queue with no
              // enqueues never gets an id and is checked again next cycle.
              if((isSendOnlyNonZeroEnqueueQueue == true) && queueModel1.getqMsgEnqCount() <= 0)
              {
                if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "printResult", "", "", "Queue does not contain any enqueue message count, so igoring this queue = " + vecName);
                continue;
              }
            }

            // Example: the first three new vectors get ids 0, 1 and 2 and lines "0:name|data" and
            // so on; the next cycle sends "0|data" for the first.
            vecSeqIDMap.put(vector, sequenceId++);
            dataSample = vecSeqIDMap.get(vector) + ":" + vector.trim() + "|" + queueModel.printResult(interval) + "\n";
          }
          else
          {
            // Reuses the stored id, so the receiver must keep the id-to-name mapping from the
            // first line.
            dataSample = vecSeqIDMap.get(vector) + "|" + queueModel.printResult(interval) + "\n";
          }
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "printResult", "", "", "dataSample = " + dataSample);
          sendData(dataSample);
        }
      }

    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "printResult", "", "", "Exception in sending data to NS/NDE ", ex);
      return false;
    }finally
    {
       // The end marker is attempted even after a send failure, so a started sample is closed; its
       // own failure is only logged.
       try
       {
        if((newMonParam != null && newMonParam.getNumSamples() > 1))
        {
           sendData("SAMPLE_END" + "\n");
        }
        currentVectorMap.clear();
       }
       catch(Exception ex)
      {
          cmonLog.stackTraceLog(className, "printResult", "", "", "Exception in sending in SAMPLE_END", ex);
      }
    }
    return true;
  }

  /**
   * Finds the queues matching each pattern and creates an IBMMQQueueModel for each accepted local
   * or alias queue, filled with static attributes. Only patterns with at least one accepted queue
   * are kept in currQueueMap for the status and reset steps.
   */
  private boolean fetchAllQueues()
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "fetchAllQueues", "", "", "Method Starts, Queue Patterns = " + arrListofPattern + ", Queue Manager = " + queueManger);

      // Replaces the previous cycle's models, so counts from status and reset always land on fresh
      // objects.
      currQueueMap = new HashMap<String, HashMap<String, IBMModel>>();
      for(String pattern : arrListofPattern)
      {
        PCFMessage pcfResponses[] = null;

        try
        {
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "fetchAllQueues", "", "", "Sending Inquire Message for Queue Pattern = " + pattern + ", Queue Manager = " + queueManger);
          // The inquire request comes from queuePatterMsgMap, which connectToQueueManager builds
          // for these same patterns; this call depends on that map having been built.
          pcfResponses = pcfAgent.send(queuePatterMsgMap.get(pattern).getqInquireMessage());
          if(pcfResponses.length == 0)
          {
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "fetchAllQueues", "", "", "No queues found for pattern " + pattern + ", Queue Manager = " + queueManger);
            // A pattern with no matching queues is not added to currQueueMap, so later steps send
            // it no queries.
            continue;
          }
        }
        catch(PCFException cfe)
        {
          cmonLog.stackTraceLog(className, "fetchAllQueues", "", "", "Exception for queue: " + pattern + "(Queue Manager = " + queueManger + ")due to: ", cfe);
          // A PCF error limits the loss to this pattern, while an IOException below is taken as a
          // broken connection and ends the method with false.
          continue;
        }
        catch(IOException ioe)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E157", ioe.getMessage(), executor, cmonLog);
          cmonLog.stackTraceLog(className, "fetchAllQueues", "", "", "Caught IOException for queue: " + pattern + ", Queue Manager = " + queueManger, ioe);
          return false; // We got sever error, lets close connection and re try
        }

        IBMMQQueueModel queueModel = null;
        HashMap<String, IBMModel> qModelMap = new HashMap<String, IBMModel>();

        for(PCFMessage pcfMessage : pcfResponses)
        {
          String queueName = (String) pcfMessage.getParameterValue(MQConstants.MQCA_Q_NAME);

          try
          {
            // A response without a name is skipped with a critical event, because no vector name
            // can be built for it.
            if(queueName == null)
            {
              logEvent("Critical", "FetchAllQueues for pattern " + pattern + " found queue is null in PCF Response, ignoring it for Queue Manager = " + queueManger);
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "fetchAllQueues", "", "", "for pattern " + pattern + " found queue is null in PCF Response, ignoring it for Queue Manager = " + queueManger);
              continue;
            }
            queueName = queueName.trim();
            
            // The queue type decides whether the queue is monitored; other types are only logged
            // further down.
            int queueType = pcfMessage.getIntParameterValue(MQConstants.MQIA_Q_TYPE);
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "fetchAllQueues", "", "", "Queue Name = " + queueName + ", Queue Type = " + IBMMQQueueModel.getQueueType(queueType) + ", Queue Manager = " + queueManger);
            String aliasQueueName = "";
            // Only LOCAL and ALIAS queues are monitored
            if((queueType == IBMMQQueueModel.LOCAL) || (queueType == IBMMQQueueModel.ALIAS))
            {
              if(queueType == IBMMQQueueModel.ALIAS)
              {
                try
                {
                  // Support monitoring of Alias Queues
                  if(!isAlasQueueRequired)
                  {
                    if(cmonLog.debugLevel >= CmonLog.DEBUG)
                      cmonLog.debugLog(className, "fetchAllQueues", "", "", "ALIAS queues are monitoring is disabled, ignoring alias queue = " + queueName + ", Queue Manager = " + queueManger);
                    continue;
                  }

                  aliasQueueName = (String) pcfMessage.getParameterValue(MQConstants.MQCA_BASE_OBJECT_NAME);
                  if(cmonLog.debugLevel >= CmonLog.DEBUG)
                    cmonLog.debugLog(className, "fetchAllQueues", "", "", "queueBaseName for queue " + queueName + " is = " + aliasQueueName + ", Queue Manager = " + queueManger);
                  // An alias with no base name has nothing to read statistics from, so it is
                  // skipped.
                  if(aliasQueueName == null || aliasQueueName.equalsIgnoreCase(""))
                  {
                    if(cmonLog.debugLevel >= CmonLog.INFO)
                      cmonLog.debugLog(className, "fetchAllQueues", "", "", "No queue base name for alias queue = " + queueName + ", Queue Manager = " + queueManger);
                    continue;
                  }
                  // Remove trailing spaces
                  aliasQueueName = rtrim(aliasQueueName);
                  // The query for a base queue is created once and cached by its name
                  if(aliasMessageMap.get(aliasQueueName) == null)
                    aliasMessageMap.put(aliasQueueName, IBMPCFMessageFactory.getDataForAliasQueue(aliasQueueName));
                  // The cached request is sent on every cycle; only building it is cached.
                  PCFMessage[] aliasQueuepcfMessage = pcfAgent.send(aliasMessageMap.get(aliasQueueName));
                  // From here on, all attributes of this alias (monitoring setting, maximum depth,
                  // open counts) are read from its base queue's reply, while the model keeps the
                  // alias's own name.
                  pcfMessage = aliasQueuepcfMessage[0];
                }
                catch(PCFException cfe)
                {
                  cmonLog.stackTraceLog(className, "fetchAllQueues", "", "", "IOException for alias queue name =  " + queueName + ", Queue Manager = " + queueManger, cfe);
                  continue;
                }
              }

              // Getting queue monitoring type

              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "fetchAllQueues", "", "", "MONQ(" + Translate.monitoringTypeToString(pcfMessage.getIntParameterValue(MQConstants.MQIA_MONITORING_Q)) + ") for queue = " + queueName + ", Queue Manager = " + queueManger);

              // Queues whose queue monitoring attribute translates to "OFF" are left out and a
              // critical event asks for it to be enabled; without a model their status and reset
              // replies are logged as having no model.
              if(!Translate.monitoringTypeToString(pcfMessage.getIntParameterValue(MQConstants.MQIA_MONITORING_Q)).equals("OFF"))
              {
                queueModel = new IBMMQQueueModel(version);
                queueModel.setQueueName(queueName);
                queueModel.setQueueBaseName(aliasQueueName);
                queueModel.setType(queueType); // Either Local or Alias queue
                queueModel.setqMaxMsgLength(pcfMessage.getIntParameterValue(MQConstants.MQIA_MAX_MSG_LENGTH));
                queueModel.setqMaxQDepth(pcfMessage.getIntParameterValue(MQConstants.MQIA_MAX_Q_DEPTH));
                queueModel.setqOpenInputCount(pcfMessage.getIntParameterValue(MQConstants.MQIA_OPEN_INPUT_COUNT));
                queueModel.setqOpenOutputCount(pcfMessage.getIntParameterValue(MQConstants.MQIA_OPEN_OUTPUT_COUNT));
                // The key is the queue manager name, the separator and the right-trimmed queue
                // name; the status and reset lookups rebuild this exact form to find the model.
                qModelMap.put(queueManger + strVectorSeparator + rtrim(queueName), queueModel);
                if(cmonLog.debugLevel >= CmonLog.DEBUG)
                  cmonLog.debugLog(className, "fetchAllQueues", "", "", "Queue name = " + queueName + ", Base Name = " + aliasQueueName + ", Queue Type = " + IBMMQQueueModel.getQueueType(queueType) + ", Queue Data Model = " + queueModel + ", Queue Manager = " + queueManger);
                // Pattern is registered only once at least one of its queues is accepted
                currQueueMap.put(pattern, qModelMap);
              }
              else
              {
                // The skip is logged as an error and also raised as an event on each cycle in
                // which the queue is fetched.
                cmonLog.errorLog(className, "fetchAllQueues", "", "", "For queue " + queueName + " MONQ Keyword is disabled to get MQ stat data so skipping this queue for manager = " + queueManger);
                logEvent("Critical", "Enable MONQ Keyword, to get MQ stat data for queue " + queueName + ", queue manager = " + queueManger);
              }
            }
            else
            {
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "fetchAllQueues", "", "", "Only LOCAL and ALIAS queues are supported! Queue type(" + queueType + ") is not supported for queue = " + queueName + ", Queue Manager = " + queueManger);
            }
          }
          catch(PCFException e)
          {
            logEvent("Critical", "Exception for queue: " + queueName + " (Queue Manager=" + queueManger + ") due to: " + e.toString());
            cmonLog.stackTraceLog(className, "fetchAllQueues", "", "", "Exception for queue: " + queueName + " (Queue Manager=" + queueManger + ") due to: ", e);
            // A PCF error on one queue drops only that queue and raises an event naming it.
            continue;
          }
          catch(IOException ioe)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E157", ioe.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "fetchAllQueues", "", "", "IOException due in queue = " + queueName + ", queue manager = " + queueManger, ioe);
            // An IOException is treated as a lost connection, so runOnce closes it and retries.
            return false;  // We got sever error, lets close connection and re try
          }
        }
      }
    }
    catch(PCFException cfe)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E101", cfe.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "fetchAllQueues", "", "", "Caught PCF exception in fetch queue patterns =  " + arrListofPattern + ", Queue Manager = " + queueManger, cfe);
      return false; // We got sever error, lets close connection and re try
    }
    catch(MQException mqe)
    {
      cmonLog.stackTraceLog(className, "fetchAllQueues", "", "", "Caught MQ exception in fetch queue patterns =  " + arrListofPattern + ", Queue Manager = " + queueManger, mqe);
      return false; // We got sever error, lets close connection and re try
    }
    return true;
  }

  /**
   * Reads the reset statistics of the queues of each pattern and updates the
   * enqueue/dequeue counts and the queue full percentage of the queue models.
   */
  private boolean getQueueResetMetrics()
  {
    // Sends the reset-statistics request for each pattern kept by fetchAllQueues and copies the
    // enqueue and dequeue counts into the matching models.
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "getQueueResetMetrics", "", "", "method called, Queue Manager = " + queueManger + ", Queue Patterns = " + arrListofPattern);

    IBMMQQueueModel readInfo;
    // Only patterns with accepted queues are visited, so nothing is sent for patterns that matched
    // nothing.
    for(String queuePatternStr : currQueueMap.keySet())
    {
      try
      {
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getQueueResetMetrics", "", "", "Sending query for queue pattern = " + queuePatternStr + ", Queue Manager = " + queueManger);
        // The IBM MQ reset-statistics command returns counts since the previous reset and resets
        // them, so each cycle's counts cover the time since the last reset.
        pcfResp = pcfAgent.send(queuePatterMsgMap.get(queuePatternStr).getqResetMessage());
      }
      catch(PCFException cfe)
      {
        cmonLog.stackTraceLog(className, "getQueueResetMetrics", "", "", "For queue pattern(" + queuePatternStr + "), Queue Manager(" + queueManger + ") caught pcf exception due to: ", cfe);
        // A PCF error skips only this pattern; MQ and IO errors below return false and cause a
        // reconnect.
        continue;
      }
      catch(MQException mqe)
      {
        cmonLog.stackTraceLog(className, "getQueueResetMetrics", "", "", "For queue pattern(" + queuePatternStr + "), Queue Manager(" + queueManger + ") caught mq exception due to: ", mqe);
        return false;
      }
      catch(IOException ioe)
      {
        cmonLog.stackTraceLog(className, "getQueueResetMetrics", "", "", "For queue pattern(" + queuePatternStr + ") caught io exception due to: ", ioe);
        return false;
      }

      String queueName = "";
      // Can be local or alias queue
      for(PCFMessage msg : pcfResp) // loop on queue pattern response, as it may be come multiple queue
      {
        // Getting queue name
        queueName = (String) msg.getParameterValue(MQConstants.MQCA_Q_NAME);

        // The lookup yields null for queues that fetchAllQueues rejected (for example monitoring
        // off, aliases disabled or an unsupported type); those are logged and skipped.
        readInfo = (IBMMQQueueModel) currQueueMap.get(queuePatternStr).get(queueManger + strVectorSeparator + rtrim(queueName));
        if(readInfo == null)
        {
          cmonLog.errorLog(className, "getQueueResetMetrics", "", "", "No model for queue" + queueName + ", Current Queue Map = " + currQueueMap + ", Queue Manager = " + queueManger);
        }
        else
        {
          try
          {
            // For an alias, the reply is replaced with the base queue's data from the request
            // cached in fetchAllQueues, so the alias reports its base queue's counts.
            if(readInfo.getType() == IBMMQQueueModel.ALIAS)
            {
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "getQueueStatsMetrics", "", "", "Queue = " + queueName + " is alias type queue so running a query to get its data wit help of its queueBaseName " + readInfo.getQueueBaseName() + ", Queue Manager = " + queueManger);
              // Need to read for actual queue
              msg = pcfAgent.send(aliasMessageMap.get(rtrim(readInfo.getQueueBaseName())))[0]; // Message for Alias queue
            }
            // set message dequed
            readInfo.setqMsgDeqCount(msg.getIntParameterValue(MQConstants.MQIA_MSG_DEQ_COUNT));
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "getQueueStatsMetrics", "", "", "Message deque count = " + msg.getIntParameterValue(MQConstants.MQIA_MSG_DEQ_COUNT) + ", Queue Manager = " + queueManger + ", Queue = " + queueName);

            // getting mssgae enque count
            readInfo.setqMsgEnqCount(msg.getIntParameterValue(MQConstants.MQIA_MSG_ENQ_COUNT));
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "getQueueStatsMetrics", "", "", "Message enque count = " + msg.getIntParameterValue(MQConstants.MQIA_MSG_ENQ_COUNT) + ", Queue Manager = " + queueManger + ", Queue = " + queueName);

            // Percent full is current depth over maximum depth times 100; depth 250 with maximum
            // 5000 gives 5.0. A maximum of 0 gives a float division result of Infinity, or NaN
            // when the depth is also 0.
            readInfo.setqPercentQueueFull((float) (readInfo.getqCurrentQDepth() / (float) readInfo.getqMaxQDepth()) * 100);

            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "getQueueResetMetrics", "", "", "Data of Queue = " + readInfo.getQueueName() + readInfo.toString() + ", Queue Manager = " + queueManger + ", Queue = " + queueName);
          }
          catch(PCFException e)
          {
            cmonLog.stackTraceLog(className, "getQueueResetMetrics", "", "", "Caught exception in  queue = " + queueName + ", Queue Manager = " + queueManger, e);
            // A queue whose counts cannot be read keeps whatever values its fresh model already
            // had for this cycle.
            continue;
          }
          catch(IOException ex)
          {
            cmonLog.stackTraceLog(className, "getQueueStatsMetrics", "", "", "Caught io exception in queue " + queueName + ", Queue Manager = " + queueManger, ex);
            return false;
          }
          catch(MQException mqe)
          {
            cmonLog.stackTraceLog(className, "getQueueStatsMetrics", "", "", "Caught MQException on reading stats for queue " + queueName + ", queue manager = " + queueManger, mqe);
            return false;
          }
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "getQueueResetMetrics", "", "", "For queue(" + queueName + "), Queue Manager = " + queueManger + ", Model = " + readInfo);
        }
      }
    }
    return true;
  }


  /**
   * Sends the queue status request for each kept pattern and fills in uncommitted messages, open
   * counts and current depth. It must run before getQueueResetMetrics, which uses that depth.
   */
  private boolean getQueueStatsMetrics()
  {
    Set<String> keys = currQueueMap.keySet();
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "getQueueStatsMetrics", "", "", "Queue Pattern Set = " + keys + ", Queue Manager = " + queueManger);
    for(String qPatterns : keys)
    {
      try
      {
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getQueueStatsMetrics", "", "", "Sending query for queue pattern = " + qPatterns + ", Queue Manager = " + queueManger);
        // Uses the status request prepared for this pattern at connect time.
        pcfResp = pcfAgent.send(queuePatterMsgMap.get(qPatterns).getqStatusMessage());
      }
      catch(PCFException cfe)
      {
        cmonLog.stackTraceLog(className, "getQueueStatsMetrics", "", "", "For queue pattern(" + qPatterns + "), Queue Manager(" + queueManger + " caught exception due to: ", cfe);
        continue;
      }
      catch(MQException mqe)
      {
        cmonLog.stackTraceLog(className, "getQueueStatsMetrics", "", "", "For queue pattern(" + qPatterns + "), Queue Manager(" + queueManger + "  caught exception due to: ", mqe);
        return false;
      }
      catch(IOException ioe)
      {
        cmonLog.stackTraceLog(className, "getQueueStatsMetrics", "", "", "For queue pattern(" + qPatterns + "), Queue Manger(" + queueManger + ") caught exception due to: ", ioe);
        return false;
      }

      String queueName = "";
      for(PCFMessage msg : pcfResp)
      {
        IBMMQQueueModel readInfo = null;
        // Getting queue name
        queueName = (String) msg.getParameterValue(MQConstants.MQCA_Q_NAME);
        // Same key form as in fetchAllQueues; a reply for a queue without a model is only logged.
        readInfo = (IBMMQQueueModel) currQueueMap.get(qPatterns).get(queueManger + strVectorSeparator + rtrim(queueName));

        if(readInfo == null)
        {
          cmonLog.errorLog(className, "getQueueStatsMetrics", "", "", "No model for queue" + queueName + ", Queue Manager = " + queueManger + ", Current Queue Map" + currQueueMap);
        }
        else
        {
          try
          {
            // Alias models are refreshed from their base queue's reply, as in the reset step.
            if(readInfo.getType() == IBMMQQueueModel.ALIAS)
            {
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "getQueueStatsMetrics", "", "", "Queue = " + queueName + "is alias type queue so running a query to get its data wit help of its queueBaseName " + readInfo.getQueueBaseName() + ", Queue Manager = " + queueManger);

              // Need to read for actual queue
              msg = pcfAgent.send(aliasMessageMap.get(rtrim(readInfo.getQueueBaseName())))[0]; // Message for Alias queue
            }

            // Setting metric values
            readInfo.setqUncommittedMsgs(msg.getIntParameterValue(MQConstants.MQIA_UNCOMMITTED_MSGS));
            // These open counts overwrite the values read at inquire time with the status reply's
            // values.
            readInfo.setqOpenInputCount(msg.getIntParameterValue(MQConstants.MQIA_OPEN_INPUT_COUNT));
            readInfo.setqOpenOutputCount(msg.getIntParameterValue(MQConstants.MQIA_OPEN_OUTPUT_COUNT));
            // Stored for the percent-full calculation done later in getQueueResetMetrics.
            readInfo.setqCurrentQDepth(msg.getIntParameterValue(MQConstants.MQIA_CURRENT_Q_DEPTH));
            
            
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "getQueueStatsMetrics", "", "", "For queue(" + queueName + "), Queue Manager(" + queueManger + "), Model = " + readInfo);
          }
          catch(PCFException e)
          {
            // Unlike the reset step there is no explicit continue, but the loop moves on to the
            // next reply in the same way.
            cmonLog.stackTraceLog(className, "getQueueStatsMetrics", "", "", "Caught PCF Exception for Queue = " + queueName + ", Queue Manager = " + queueManger, e);
          }
          catch(IOException ex)
          {
            cmonLog.stackTraceLog(className, "getQueueStatsMetrics", "", "", "Caught IO IOException for Queue =  " + queueName + ", Queue Manager = " + queueManger, ex);
            return false;

          }
          catch(MQException mqe)
          {
            cmonLog.stackTraceLog(className, "getQueueStatsMetrics", "", "", "Caught MQ Exception for Queue = " + queueName + ", Queue Manager = " + queueManger, mqe);
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Opens the queue manager connection and its PCF agent, probes the server with an attribute
   * inquiry and, for queue stats, prepares each pattern's requests. Any failure returns false
   * after logging and raising an event.
   */
  private boolean connectToQueueManager()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "connectToQueueManager", "", "", "Method Starts, Queue Manager = " + queueManger);
    try
    {
      // A host:port connection name selects client mode, which takes its channel, host, port,
      // credentials and cipher from the options.
      if(connectionName != null)
      {
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
        {
          cmonLog.debugLog(className, "connectToQueueManager", "", "", "channel = " + channelName + ", Host = " + hostName + ", Port = " + port + ", Queue Manager = " + queueManger);
        }
        // MQEnvironment fields are static and shared by the whole JVM, so values set here stay for
        // later connections made in this process.
        MQEnvironment.channel = channelName;
        MQEnvironment.port = port;
        MQEnvironment.hostname = hostName;
        // Credentials are applied only when both user and password are present; parseOption
        // already rejects a password given without a user.
        if(userId != null && password != null)
        {
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "connectToQueueManager", "", "", "userID = " + userId + ", Password = ****" + ", Queue Manager = " + queueManger);
          MQEnvironment.userID = userId;
          String txtvalue = password;
          // With -e the password option holds an encrypted value, which is decrypted here and used
          // only for the connection.
          if(isPasswordEncrypted)
            txtvalue = cmonUtils.decryptText(password);
          MQEnvironment.password = txtvalue;
        }
        if(cipherSuite != null)
        {
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "connectToQueueManager", "", "", "cipherSuite = " + cipherSuite);

          MQEnvironment.sslCipherSuite = cipherSuite;
        }
        queueMgrObj = new MQQueueManager(queueManger);
      }
      else if(useMQSERVER)
      {
        // MQSERVER mode sets the static channel, host and port from the server string before
        // connecting.
        useEnvVarMQSERVER();
        queueMgrObj = new MQQueueManager(queueManger);
      }
      else
      {
        // With neither option, the constructor uses whatever MQEnvironment already holds.
        queueMgrObj = new MQQueueManager(queueManger);
      }

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "connectToQueueManager", "", "", "Connection establised with the queue manager = " + queueManger);

      // Setting PCF Agenet
      try
      {
        // The PCF agent runs on the new queue manager connection, and every later metric query
        // goes through it.
        pcfAgent = new PCFMessageAgent(queueMgrObj);
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "connectToQueueManagerAndParseQueuDetails", "", "", "PCF Message Agent reply QManager name is '" + pcfAgent.getQManagerName() + "'");

        // The inquiry is mainly logged, but it also probes the connection: a PCFException here
        // fails the connect before any metrics are requested.
        PCFMessage reqversion = new PCFMessage(MQConstants.MQCMD_INQUIRE_Q_MGR);
        reqversion.addParameter(MQConstants.MQIACF_Q_MGR_ATTRS, new int[]
        {
          MQConstants.MQIA_CODED_CHAR_SET_ID, MQConstants.MQIA_COMMAND_LEVEL, MQConstants.MQIA_MAX_HANDLES, MQConstants.MQIA_MAX_MSG_LENGTH, MQConstants.MQIA_MAX_PRIORITY, MQConstants.MQIA_MAX_UNCOMMITTED_MSGS, MQConstants.MQIA_PLATFORM, MQConstants.MQIA_MONITORING_Q
        });
        pcfResp = pcfAgent.send(reqversion);
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
        {
          // The reply is read by numeric parameter ids and printed under the labels shown in the
          // message.
          cmonLog.debugLog(className, "connectToQueueManager", "", "", "Connected to queue manager '" + queueManger + "' PLATFORM(" + Translate.platformToString(pcfResp[0].getIntParameterValue(32)) + ") LEVEL(" + pcfResp[0].getIntParameterValue(31) + ") CCSID(" + pcfResp[0].getIntParameterValue(MQConstants.MQIA_CODED_CHAR_SET_ID) + ")");
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "connectToQueueManager", "", "", "MAXHANDS(" + pcfResp[0].getIntParameterValue(11) + ") MAXMSGL(" + pcfResp[0].getIntParameterValue(13) + ") MAXPRTY(" + pcfResp[0].getIntParameterValue(14) + ") MAXUMSGS(" + pcfResp[0].getIntParameterValue(33) + ") MONQ(" + Translate.monitoringTypeToString(pcfResp[0].getIntParameterValue(123)) + ")");
        }
      }
      catch(PCFException pcf)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E109", pcf.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "connectToQueueManager", "", "", "PCFException in Queue Manager =  " + queueManger, pcf);
        return false;
      }
      // Building the PCF messages for each queue pattern
      if(stateType.equalsIgnoreCase(QUEUE_STATS))
      {
        // The per-pattern requests are rebuilt on each successful connect for queue stats; the
        // other stats types build their requests per call.
        if(queuePatterMsgMap != null)
          queuePatterMsgMap.clear();
        else
          queuePatterMsgMap = new HashMap<String, QueueMetricPCFMessages>();
        for(String pattern : arrListofPattern)
        {
          PCFMessage inquireMsg = IBMPCFMessageFactory.getInquireMessage(pattern);
          PCFMessage qResetMessage = IBMPCFMessageFactory.getResetStatusMsg(pattern);
          PCFMessage qStatusMessage = IBMPCFMessageFactory.getStatusMessage(pattern);
          queuePatterMsgMap.put(pattern, new QueueMetricPCFMessages(inquireMsg, qStatusMessage, qResetMessage));
        }
      }

      // Resetting retry count, as we are abe to establish connection
      currRetry = 0;
      return true;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "connectToQueueManager", "", "", "Exception due to: ", ex);
      String logString = "Error in making connection to ";
      String msg = null;
      // The logged endpoint is read back from the static MQEnvironment, so it shows the settings
      // that were actually tried.
      if(connectionName != null || useMQSERVER)
      {
        msg = "channel '" + MQEnvironment.channel + "', hostname '" + MQEnvironment.hostname + "', port '" + MQEnvironment.port + "', ";
      }
      String queueMgrMsg = " queue mamnger '" + queueManger + "'";
      if(msg != null)
      {
        cmonLog.errorLog(className, "connectToQueueManager", "", "", logString + msg + queueMgrMsg);
        logEvent("Critical", logString + msg + queueMgrMsg);
      }
      else
      {
        cmonLog.errorLog(className, "connectToQueueManager", "", "", logString + queueMgrMsg);
        logEvent("Critical", logString + queueMgrMsg);
      }
      Utils.logErrorMsg(className, outToClient, "ERR_E102", ex.getMessage(), executor, cmonLog);
      return false;
    }

  }

  /**
   * This method will be called by Monitor Executor
   */
  @Override
  public void startMonitor()
  {
    try
    {
      // runOnce starts only if the argument string, split into an array, parses and validates.
      if(parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))
        runOnce();
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }

  }
  
  /**
   * Closes the PCF agent and then the queue manager connection, ignoring errors, and leaves both
   * references null.
   */
  private void closeMQManager()
  {
      if(cmonLog.debugLevel  >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "closeMQManager", "", "", "method called.");
    try
    {
      // The agent is disconnected first because it runs on top of the queue manager connection.
      if(pcfAgent != null)
        pcfAgent.disconnect();
      if(queueMgrObj != null)
        queueMgrObj.disconnect();
      if(cmonLog.debugLevel  >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "closeMQManager", "", "", "Connection is closed from Queue Manager.");
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "closeMQManager", "", "", "", ex);
    }
    // Cleared even when a disconnect throws, so runOnce's null check always sees the connection as
    // gone and reconnects.
    queueMgrObj = null;
    pcfAgent = null;
  }

  /**
   * Parses the arguments into fields, checks the mandatory options and the stats type, defaults
   * the pattern list to "*" and splits host:port. Without a connection name it also sets the
   * native library path. It returns false after usage has reported the problem.
   */
  @Override
  public boolean parseOption(String[] args)
  {
    boolean nativeLibOptionSent = false;
    boolean channelOptionSent = false;
    boolean connectionOptionSent = false;
    boolean cipherSuitOptionSent = false;
    boolean queueMgrOptionSent = false;
    boolean mqServerOptionSent = false;
    boolean isIntervalActive = false;
    boolean isUserSent = false;
    boolean isPasswordSent = false;
    int currentRetry = 0;
    boolean isVecPrefixSent = false;
    boolean isRetrySent = false;
    boolean isVersionActive = false;
    boolean isStateTypeActive = false;
    boolean isDebugSent = false;
    
    try
    {
      int ch = 0;
      // The array size must match the number of long options defined below.
      LongOpt[] longopts = new LongOpt[19];
      longopts[0] = new LongOpt("nativeLib", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longopts[1] = new LongOpt("channel", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[2] = new LongOpt("isAliasQueue", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[3] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'x');
      longopts[4] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[5] = new LongOpt("cipherSuite", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[6] = new LongOpt("isMQServer", LongOpt.NO_ARGUMENT, null, 'v');
      longopts[7] = new LongOpt("isNonZeroQueue", LongOpt.NO_ARGUMENT, null, 'N');
      longopts[8] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[9] = new LongOpt("queueMgr", LongOpt.REQUIRED_ARGUMENT, null, 'm');
      longopts[10] = new LongOpt("queuePattern", LongOpt.REQUIRED_ARGUMENT, null, 'q');
      longopts[11] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[12] = new LongOpt("mqServer", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[13] = new LongOpt("version", LongOpt.REQUIRED_ARGUMENT, null, 'V');
      longopts[14] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[15] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[16] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[17] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[18] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');

      // A letter followed by ':' takes an argument; v, A, N and e are plain flags.
      Getopt g = new Getopt(className, args, "m:n:c:x:X:u:q:i:s:U:P:r:t:V:D:vANe", longopts);
      // Getopt's own error messages are turned off; unknown options come back as '?' and are
      // ignored below.
      g.setOpterr(false); // We'll do our own error handling
      while((ch = g.getopt()) != -1)
      {
        switch(ch)
        {
          case 'A':
            isAlasQueueRequired = true;
            break;
          case 'm':
            queueManger = getAndCheckOptArg(queueMgrOptionSent, ch, g);
            queueMgrOptionSent = true;
            break;
          case 'q':         
            // Passing false allows -q to repeat; duplicates are then dropped by the indexOf check,
            // so each pattern is queried once.
            String queuePaterrn = getAndCheckOptArg(false, ch, g);
            if(arrListofPattern.indexOf(queuePaterrn) < 0)
            {
              arrListofPattern.add(queuePaterrn);
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "parseOption", "", "", "Queue Pattern = " + queuePaterrn);
            }
            else
            {
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                  cmonLog.debugLog(className, "parseOption", "", "", " duplicate queue pattern = " + queuePaterrn + ", Ignoring it");
            }
            break;
          case 'n':
            nativeLibraryPath = getAndCheckOptArg(nativeLibOptionSent, ch, g);
            nativeLibOptionSent = true;
            break;
          case 'c':
            channelName = getAndCheckOptArg(channelOptionSent, ch, g);
            channelOptionSent = true;
            break;
          case 'N':
              isSendOnlyNonZeroEnqueueQueue = true;
              break;
          case 'r':
            String CurrentRty = getAndCheckOptArg(isRetrySent, ch, g);
            isRetrySent = true;
            try
            {
              // A non-numeric retry value only logs the error and leaves maxRetryConnection as it
              // was.
              maxRetryConnection  = Integer.parseInt(CurrentRty);
            }
            catch(Exception ex)
            {
              cmonLog.stackTraceLog(className, "", "", "", " Incorrect Argument Retry = " + CurrentRty + ", Setting default value 60" , ex);
            }
            break;
          case 'x':
            connectionName = getAndCheckOptArg(connectionOptionSent, ch, g);
            connectionOptionSent = true;
            break;
          case 'X':
            String urlPrefix = getAndCheckOptArg(isVecPrefixSent, ch, g);
            // The literal NOPREFIX, in any case, turns prefixing off by setting an empty prefix,
            // which printResult skips.
            if(!urlPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = urlPrefix;
            else
              vectorPrefix = "";
            isVecPrefixSent = true;
            break;
          case 'e':
            isPasswordEncrypted = true;
            break;
          case 'v':
            useMQSERVER = true;
            break;
          case 's':
            mqServerPath = getAndCheckOptArg(mqServerOptionSent, ch, g);
            // Besides being kept in the field that useEnvVarMQSERVER prefers over the environment
            // variable, the value is also published as a system property.
            System.setProperty("MQSERVER", mqServerPath);
            mqServerOptionSent = true;
            break;
          case 'i':
            String value = getAndCheckOptArg(isIntervalActive, ch, g);
            isIntervalActive = true;
            // The value goes through the shared interval validation; the debug log below divides
            // the result by 1000 to show seconds.
            interval = cmonUtils.ValidateInterval(value);
            break;
          case 't':
            stateType = getAndCheckOptArg(isStateTypeActive, ch, g);
            isStateTypeActive = true;
            break;
          case 'V':
            try
            {
              // An unparsable version leaves the current version and logs it; the flag is still
              // marked as sent.
              version = Integer.parseInt(getAndCheckOptArg(isVersionActive, ch, g));
            }
            catch(Exception ex)
            {
              cmonLog.errorLog(className, "parseOption", "", "", "Given version is invalid so it is setting to default version = " + version);
            }
            isVersionActive = true;
            break;
          case 'u':
            cipherSuite = getAndCheckOptArg(cipherSuitOptionSent, ch, g);
            cipherSuitOptionSent = true;
            break;
          case 'U':
            userId = getAndCheckOptArg(isUserSent, ch, g);
            isUserSent = true;
            break;
          case 'P':
            password = getAndCheckOptArg(isPasswordSent, ch, g);
            isPasswordSent = true;
            break;
          case 'D':
            // A non-numeric debug level throws and reaches the outer catch, which reports usage
            // and makes parsing fail.
            cmonLog.debugLevel = (byte) Integer.parseInt(getAndCheckOptArg(isDebugSent, ch, g));
            isDebugSent = true;
            break;
          case '?':
            // For invalid
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
          default:
            break;
        }
      }

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "parseOption", "", "", "Argument nativeLibraryPath = " + nativeLibraryPath + ", Argument channelName = " + channelName + ", Argument connectionName = " + connectionName + ", Argument cipherSuite = " + cipherSuite + ", Argument useMQSERVER = " + useMQSERVER + ", Argument userId = " + userId + ", Argument password = "
                                                               + (password == null ? null : "****") + ", Argument isPasswordEncrypted = " + isPasswordEncrypted + ", Final  interval = " + interval / 1000 + " Seconds., Setting the vectorPrefix = " + vectorPrefix + ", Argument Retry = " + maxRetryConnection + ", Setting the  statType = " + stateType + ", Setting Version = " + version);

      // Checking mandatory options
      if(!isStateTypeActive)
      {
        // The mandatory checks run in a fixed order, and the first missing option is the only one
        // reported.
        usage("Mandatory option [-t/--statsName] is missing");
        return false;
      }
      if(!queueMgrOptionSent)
      {
        usage("Mandatory option [-m/--queueMgr] is missing");
        return false;
      }

      // password given without user id
      if(isPasswordSent && !isUserSent)
      {
        usage("Mandatory option [-P/--pwd] or [-U/--user] is missing");
        return false;
      }

      // Stats Name
      if(!(stateType.equalsIgnoreCase(CHANNEL_STATS) || stateType.equalsIgnoreCase(QUEUE_STATS) || stateType.equalsIgnoreCase(QUEUE_MANAGER_STATS) || stateType.equalsIgnoreCase(LISTENER_STATS)))
      {
        usage("stats type should be one of them = " + CHANNEL_STATS + ", " + QUEUE_STATS + ", " + QUEUE_MANAGER_STATS + ", " + LISTENER_STATS);
        return false;
      }

      if(arrListofPattern.size() == 0)
      {
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "parseOption", "", "", "Queue or Queue pattern is not given, monitor will fetch all queue from queue manager");
        // With no -q option, the single pattern "*" is used, which the PCF request factories
        // receive like any other pattern.
        arrListofPattern.add("*");
      }

      // Splitting connection option
      if(connectionOptionSent)
      {
        String[] hostPort = cmonUtils.split(connectionName, ":");
        if(hostPort.length == 2)
        {
          hostName = hostPort[0];
          try
          {
            port = Integer.parseInt(hostPort[1]);
          }
          catch(NumberFormatException e)
          {
            cmonLog.stackTraceLog(className, "", "", "", "Exception while converting port into integer, therefore setting default port 1414 ", e);
            port = 1414;// Default value
          }
        }
      }

      // Client mode skips native library setup; every other mode needs init to succeed before
      // monitoring may start.
      if(connectionOptionSent)
      {
        return true;
      }
      else
      {
        if(init(nativeLibraryPath))
          return true;
        return false;
      }
    }
    catch(Exception ex)
    {
      // Any exception while parsing is reported through usage, which also closes the monitor.
      usage(ex.getMessage());
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception due to: ", ex);
    }
    return false;
  }

  @Override
  public void usage(String msg)
  {
    // Every usage error is logged under one error code and ends the monitor, so callers only need
    // to return false.
    Utils.logErrorMsg(className, outToClient, "ERR_E147", msg, executor, cmonLog);
    closeMonitor((byte) 0);
  }

  /**
   * Removes trailing spaces so padded queue names from PCF replies build the same map keys as
   * trimmed ones.
   */
  private String rtrim(String source)
  {
    return rtrim(source, ' ');
  }

  /**
   * Strips trailing copies of element only. For example "Q1   " gives "Q1", "   " gives "", and
   * null or a string not ending in element is returned unchanged.
   */
  private String rtrim(String source, char element)
  {
    if(source == null)
    {
      return null;
    }

    int len = source.length();
    if(len == 0 || source.charAt(len - 1) != element)
    {
      return source;
    }
    int i = len - 2;
    while(i >= 0 && source.charAt(i) == element)
    {
      i--;
    }
    if(i < 0)
    {
      return "";
    }
    return source.substring(0, i + 1);

  }

  public static void main(String[] args)
  {
    // Standalone run: the no-argument constructor, with output going to standard out.
    cm_ibm_mq_ex_stats_v2 mon = new cm_ibm_mq_ex_stats_v2();
    mon.isFromMain = true;
    mon.outToClient = new DataOutputStream(System.out);
    if(mon.parseOption(args))
    {
      mon.runOnce();
    }
    else
    {
      // When parsing fails the monitor is closed here; usage may already have done so.
      mon.closeMonitor();
    }
  }
}
