/*
 * Polls an IBM MQ queue manager over PCF at a fixed interval and sends one metric line per object
 * (queue, channel, listener or the queue manager itself) to the agent's output, with the -t stats
 * type choosing which. parseOption fills in the connection and filter settings; startMonitor or
 * main then runs either printVector, which sends one line of numbered vector names and closes, or
 * runOnce, which loops until the monitor is stopped. Each pass of the loop rebuilds currQueueMap
 * (pattern to vector name to model), and printResult turns it into data lines, while vecSeqIDMap
 * keeps each vector's numeric ID across passes so that only new vectors carry their name. For
 * queue stats the order is fixed: connectToQueueManager builds the per-pattern PCF messages,
 * fetchAllQueues creates the models, and the status and reset queries then fill them in. A failed
 * collection step drops the connection, so the next pass reconnects.
 */
package com.dorrerio.monitoring.ibm.mq;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.pcf.PCFException;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Monitor for IBM MQ data.
 * Collects metrics for the stats types channel, listner, qmanager and queue.
 */

public class cm_ibm_mq_ex_stats_v2 extends cm_generic_monitor implements Monitor
{
  /**
   * Directory that init writes into java.library.path. When it is null, init falls back to the
   * default MQ library directory. init is only called when no -x connection name was given.
   */
  private String nativeLibraryPath = null;
  private String channelName = null;
  private String cipherSuite = null;
  /**
   * Value of -s, in the same CHANNEL/TRANSPORT/host(port) form as the MQSERVER variable. When it
   * is set, useEnvVarMQSERVER parses it instead of the environment.
   */
  private String mqServerPath = null;
  /**
   * Set by -e. connectToQueueManager then decrypts the password with cmonUtils before placing it
   * in MQEnvironment.
   */
  private boolean isPasswordEncrypted = false;
  /**
   * Client-mode defaults. They are replaced only when -x holds exactly one colon-separated host
   * and port, and a port that does not parse goes back to 1414.
   */
  private String hostName = "127.0.0.1";
  private int port = 1414;
  private String userId, password, connectionName;
  /**
   * Set by -v. connectToQueueManager uses it only when no -x connection name is present, because
   * the connection name is checked first.
   */
  private boolean useMQSERVER = false;
  /**
   * Queue manager name from -m. It is passed to every MQQueueManager constructor and forms the
   * first part of every vector name.
   */
  private String queueManger = null;
  /**
   * Milliseconds runOnce sleeps after each failed reconnect attempt, here 60 seconds.
   */
  private long retryInterval = 60000L;
  private int maxRetryCount = 60;
  /**
   * Counts consecutive failed reconnects. connectToQueueManager resets it to 0 on success, so only
   * an unbroken run of failures reaches the limit.
   */
  private int currentRetryCount = 0;
  /**
   * Value of -t, compared case-insensitively with the four constants below. It picks the collector
   * that runs on each pass and decides whether a connect builds the per-pattern queue messages.
   */
  private String stateType = null;

  /**
   * Set by -A. Without it, fetchAllQueues skips every alias queue, so no alias queue gets a model
   * or a vector.
   */
  private boolean isAlasQueueRequired = false;
  // Send only those queues which have at least a single message enqueued
  private boolean isSendOnlyNonZeroEnqueueQueue = false;


  /**
   * The four values -t accepts, matched ignoring case. The listener value must be given exactly as
   * spelled here.
   */
  public static String CHANNEL_STATS = "channel";
  public static String QUEUE_STATS = "queue";
  public static String QUEUE_MANAGER_STATS = "qmanager";
  public static String LISTENER_STATS = "listner";

  private MonParameters monParam = null;
  /**
   * Null means not connected. runOnce reconnects whenever it finds null here, and closeMQManager
   * sets it back to null after disconnecting.
   */
  private MQQueueManager queueMgrObj = null;
  private PCFMessageAgent pcfAgent = null;
  /**
   * Response array shared by connectToQueueManager and both queue stats methods. Each send
   * overwrites it, so it only holds the answer to the most recent request.
   */
  private PCFMessage[] pcfResp = null;
  // All patterns given in the monitor arguments
  ArrayList<String> arrListofPattern = new ArrayList<String>();
  
  
  /**
   * Rebuilt from scratch by whichever collector runs, so objects that are no longer returned are
   * not carried into the next sample. The outer key is the pattern; for queue manager stats it is
   * the queue manager name instead.
   */
  HashMap<String, HashMap<String, IBMModel>> currQueueMap = null; // This will contain pattern and for each vector one model
  /**
   * Maps each vector name, prefix included, to its numeric ID. Nothing in this class removes
   * entries, so a vector keeps its ID across samples and across reconnects.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<>();
  /**
   * Next vector ID to hand out. It only ever increases, so IDs are not reused: three new vectors
   * get 0, 1 and 2, and the next one gets 3.
   */
  private int sequenceId = 0;
  /**
   * When true, printResult skips the step that reports vectors missing from the current sample.
   */
  private boolean isDisableDelVec = false;
  /**
   * Passed to each IBMMQQueueModel constructor. -V sets it, and a value that does not parse leaves
   * it at 1.
   */
  private int version = 1;
  /**
   * Maps each pattern to its prebuilt inquire, status and reset messages. It is refilled on every
   * successful connect for queue stats, and fetchAllQueues and both stats methods look messages up
   * here by pattern.
   */
  private HashMap<String, QueueMetricPCFMessages> queuePatterMsgMap = null;
  /**
   * Cache of the base-queue query message, keyed by the base queue name with trailing spaces
   * removed. fetchAllQueues fills it, the status and reset queries reuse it, and it is not cleared
   * on reconnect.
   */
  private HashMap<String, PCFMessage> aliasMessageMap = new HashMap<>();

  /**
   * Used when the agent runs the monitor on its own thread. startMonitor takes the output stream
   * and the arguments from the server, and closeMonitor(int) ends the thread through it.
   */
  public cm_ibm_mq_ex_stats_v2(Server server)
  {
    super();
    this.server = server;
    monParam = server.monParameters;
    className = "cm_ibm_mq_ex_stats_v2";
    debugLogfileName = "cm_ibm_mq_ex_stats_v2_debug";
    errorLogfileName = "cm_ibm_mq_ex_stats_v2_error";
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Standalone form used by main. server and executor stay null, so closeMonitor(int) exits the
   * JVM.
   */
  public cm_ibm_mq_ex_stats_v2()
  {
    super();
    className = "cm_ibm_mq_ex_stats_v2";
    debugLogfileName = "cm_ibm_mq_ex_stats_v2_debug";
    errorLogfileName = "cm_ibm_mq_ex_stats_v2_error";
    configureLogsAndParam(null);
  }

  /**
   * Used when a MonitorExecutor runs the monitor. startMonitor reads the arguments from the
   * executor, and closeMonitor(int) ends the thread through it.
   */
  public cm_ibm_mq_ex_stats_v2(MonitorExecutor executor)
  {
    super();
    this.executor = executor;
    monParam = executor.getMonParameters();
    className = "cm_ibm_mq_ex_stats_v2";
    debugLogfileName = "cm_ibm_mq_ex_stats_v2_debug";
    errorLogfileName = "cm_ibm_mq_ex_stats_v2_error";
    configureLogsAndParam(executor.getMonParameters());
  }
  
  
  /**
   * Points native library loading at the MQ library directory before an MQQueueManager is created
   * without a connection name. Setting java.library.path alone is not enough, because the class
   * loader caches the path list after its first use; setting the cached sys_paths field to null
   * makes the next library load read the property again. Returns false when the property read back
   * differs from the requested path.
   */
  private boolean init(String nativeLibraryPath)
  {
    cmonLog.debugLog(className, "init", "", "", "Method Starts");
    if (null != nativeLibraryPath)
      cmonLog.debugLog(className, "init", "", "", "Native Library is loaded from '" + nativeLibraryPath + "'");
    else
    {
      cmonLog.debugLog(className, "init", "", "", "Native Library is loaded from local path '/opt/mqm/java/lib64/'");
      // This assigns the default only to the parameter, not to the field, so later error messages
      // that print the field still show null.
      nativeLibraryPath = "/opt/mqm/java/lib64/";
    }

    try
    {
      // Reset the cached system paths so the new java.library.path is used
      System.setProperty("java.library.path", nativeLibraryPath);
      // If reflection cannot reach this field, the catch closes the monitor with code -1, which
      // exits the JVM when the monitor was started from main.
      Field field = ClassLoader.class.getDeclaredField("sys_paths");
      field.setAccessible(true);
      field.set(null, null);
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E136", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "init", "", "", "Exception due to native code library failed to load.\n", e);
      cmonLog.errorLog(className, "init", "", "", "Error due to native code library failed to load");
      logEvent("Critical", "Error due to native code library failed to load");
      closeMonitor(-1);
    }

    // Confirms the property holds the requested path, ignoring surrounding spaces in the stored
    // value.
    if (!(System.getProperty("java.library.path").trim().equals(nativeLibraryPath)))
    {
      cmonLog.errorLog(className, "init", "", "",
          "Library Path " + "'" + nativeLibraryPath + "'" + " not set properly");
      logEvent("Critical", "Library Path " + "'" + nativeLibraryPath + "'" + " not set properly");
      return false;
    }

    return true;
  }

  /**
   * Turns a channel table file path into a file: URL. A relative path resolves against the working
   * directory. The exception is swallowed, so a failure would return null.
   */
  public URL useClientChannelTable(String tablePath)
  {
    URL ccdtURL = null;

    try
    {
      ccdtURL = new File(tablePath).toURI().toURL();
    }
    catch (MalformedURLException mue)
    {
    } // can't happen

    return ccdtURL;
  }

  /**
   * Builds the channel table URL from MQCHLLIB and MQCHLTAB. Each one that is unset falls back to
   * "." or AMQCLCHL.TAB, so with neither set on a '/' separator platform the result points at
   * ./AMQCLCHL.TAB, made absolute.
   */
  public URL useEnvVarMQCHLTAB()
  {
    URL ccdtURL = null;
    String path;
    String tabName;

    tabName = System.getenv("MQCHLTAB");
    path = System.getenv("MQCHLLIB");
    if (tabName == null) tabName = new String("AMQCLCHL.TAB");
    if (path == null) path = new String(".");
    try
    {
      ccdtURL = new File(path+System.getProperty("file.separator")+tabName).toURI().toURL();
    }
    catch (MalformedURLException mue)
    {
    } // can't happen

    return ccdtURL;
  }

  /**
   * Loads MQEnvironment channel, host and port from a CHANNEL/TRANSPORT/host(port) string. For
   * example, "CHAN1/TCP/host1(1415)" gives channel CHAN1, host host1 and port 1415. The transport
   * part between the two slashes is not used.
   */
  public void useEnvVarMQSERVER()
  {
    String serverDef;
    String channel = "SYSTEM.DEF.SVRCONN";
    String hostname = "127.0.0.1";
    int port = 1414;
    int begin_port;
    int end_port;
    int begin_host;

    /*
     * Initialize the MQEnvironment.channel, hostname, and port, using
     * the MQSERVER Environment variable. If it is not set, use
     * reasonable defaults.
     */
    serverDef = (mqServerPath != null) ? mqServerPath : System.getenv("MQSERVER");
    MQEnvironment.channel = channel;
    MQEnvironment.hostname = hostname;
    MQEnvironment.port = port;
    cmonLog.debugLog(className, "useEnvVarMQSERVER", "", "", "MqServer Environent path value =" + serverDef);
    if (serverDef != null)
    {
      // First and last slash. In "CHAN1/TCP/host1(1415)" these are 5 and 9, so the channel is the
      // text before index 5 and the host starts at index 10.
      begin_port = serverDef.indexOf('/');
      end_port   = serverDef.lastIndexOf('/');

      // Both indexes are -1 only when there is no slash. With a single slash they are equal, and
      // everything after it counts as the host part.
      if (begin_port != -1 && end_port != -1)
      {
        channel = serverDef.substring(0, begin_port);
        MQEnvironment.channel = channel;

        begin_host = serverDef.indexOf('(');
        // Without '(' the whole remainder becomes the host name and the port stays at 1414.
        if (begin_host != -1)
        {
          int end_host;

          // In the example, '(' is at 15, so the host is the text from 10 to 15, "host1".
          hostname = serverDef.substring(end_port + 1, begin_host);
          MQEnvironment.hostname = hostname;
          end_host = serverDef.lastIndexOf(')');

          // The digits between '(' and the last ')' are parsed. Non-numeric text throws
          // NumberFormatException, which reaches the catch in connectToQueueManager and fails the
          // connect.
          port = (new Integer(serverDef.substring(begin_host + 1, end_host))).intValue();
          MQEnvironment.port = port;
        }
        else
        {
          hostname = serverDef.substring(end_port + 1);
          MQEnvironment.hostname = hostname;
        }
      }
    }
  }

  
  /**
   * Main collection loop. Each pass reconnects if needed, runs the collector for stateType, sends
   * the sample and sleeps for interval milliseconds.
   */
  @Override
  public void runOnce()
  {
    cmonLog.debugLog(className, "runOnce", "", "", "method called.");

    // A failure on the first connect ends the monitor at once. The retry logic below only covers
    // connections lost after a successful start.
    if (connectToQueueManager() == false)
    {
      cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting MQ server ");
      closeMQManager();
      closeMonitor();
      return;
    }
    try
    {
      for (;;)
      {

        // Checked on every pass, so a finished test is noticed within one interval or one retry
        // sleep.
        if (isTestOver())
        {
          closeMonitor();
        }
              
        // Because of the &&, a connect is attempted only while disconnected. A successful
        // reconnect falls through to the else branch and collects in the same pass.
        if (queueMgrObj == null && connectToQueueManager() == false)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for making connection", executor, cmonLog);
          currentRetryCount++;
          cmonLog.errorLog(className, "runOnce", "", "", "Error in making connection or parsing queue  of Queue Manager " + "'"+queueManger + "'"+", reconnecting..." + "currentRetryCount count = " + currentRetryCount);
          // The sleep comes before the limit check. With -r 3, for example, the monitor closes
          // after the third failed attempt and its sleep.
          Thread.sleep(retryInterval);
          if (currentRetryCount >= maxRetryConnection)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry(" + currentRetryCount + ") is equal  max retry count " + maxRetryConnection + " for making connection to queue manager, so closing monitor.");
            closeMonitor();
            return;
          }
        }
        else
        {
          // For queue stats the three steps must run in this order: fetchAllQueues creates the
          // models that the other two fill in, and the reset step uses the current depth set by
          // the status step.
          if (stateType.equalsIgnoreCase(QUEUE_STATS))
          {
            // After closeMQManager, queueMgrObj is null, so continue skips printResult and the
            // sleep, and the next pass reconnects at once.
            if (fetchAllQueues() == false)
            {
              cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting MQ server while fetching queues data , Stats Type = " + stateType);

              closeMQManager();
              continue;
            }

            // Sets current depth, open counts and uncommitted messages on the models that
            // fetchAllQueues just created.
            if (getQueueStatsMetrics() == false)
            {
              cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting MQ server while getting queues metrics ");
              closeMQManager();
              continue;
            }

            // Sets the enqueue and dequeue counts and computes percent full from the depth the
            // previous step stored.
            if (getQueueResetMetrics() == false)
            {
              cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting MQ server while getting reset metrics ");
              closeMQManager();
              continue;
            }
          }
          else if (stateType.equalsIgnoreCase(QUEUE_MANAGER_STATS))
          {
            // Queue manager stats use no patterns; a single request covers the connected queue
            // manager.
            if (getQmanagerMetrics() == false)
            {
              cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting MQ server while getting Qnanager metrics ");
              closeMQManager();
              continue;
            }
          }
          else if (stateType.equalsIgnoreCase(CHANNEL_STATS))
          {
            if (getChannelMetrics() == false)
            {
              cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting MQ server while getting channel metrics");
              closeMQManager();
              continue;
            }
          }
          else if (stateType.equalsIgnoreCase(LISTENER_STATS))
          {
            if (getListnerMetrics() == false)
            {
              cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting MQ server while getting listner metrics");
              closeMQManager();
              continue;
            }
          }

          // Sent only after a collector succeeded in this pass, so a failed pass sends no sample
          // at all.
          printResult();
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
          Thread.sleep(interval);
        }
      }
    }
    catch (Exception e)
    {
      // An exception here, including InterruptedException from either sleep, ends the loop and
      // closes the monitor without any retry.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
      closeMonitor();
    }


  }
  
  

  
  /**
   * Builds listener models: for each pattern it sends the listener request from
   * IBMPCFMessageFactory and keys each answer by queue manager and listener name. Any PCF or MQ
   * failure outside the per-listener catch returns false, which makes runOnce drop the connection.
   */
  private boolean getListnerMetrics()
  {
    try
    {
      cmonLog.debugLogAlways(className, "getListnerMetrics", "", "", "Method called");

      currQueueMap = new HashMap<String, HashMap<String, IBMModel>>();
      for (String pattern : arrListofPattern)
      {
        cmonLog.debugLogAlways(className, "getListnerMetrics", "", "", "Listner Pattern = " + pattern);

        // One request per pattern. The response array has one message per matching listener.
        PCFMessage response[] = pcfAgent.send(IBMPCFMessageFactory.getDataListner(pattern));

        HashMap<String, IBMModel> queueMetricsMap = new HashMap<>();

        // A pattern with no listeners gets no entry in currQueueMap, so printResult sends nothing
        // for it.
        if (response.length == 0)
        {
          cmonLog.debugLogAlways(className, "getListnerMetrics", "", "", "No listner found for pattern " + pattern);
        }
        else
        {
          for (PCFMessage msg : response)
          {
            IBMMQListnerModel listnerModel = new IBMMQListnerModel();
            // Unlike channel names, listener names are not trimmed, so any trailing spaces stay in
            // the vector key.
            String listnerName = (String) msg.getParameterValue(3554); // listener name
            cmonLog.debugLog(className, "getListnerMetrics", "", "", "channel name = " + listnerName);

            String vectorName = queueManger + strVectorSeparator + listnerName;
            try
            {

              // The integer status is stored as a double in the model. How it is printed is left
              // to the model's printResult.
              double listnerStatus = msg.getIntParameterValue(1599); // listener status
              listnerModel.setListnerStatus(listnerStatus);
              cmonLog.debugLog(className, "getListnerMetrics", "", "", "Data sample for listnerStatus = " + listnerStatus + " for Listner = " + listnerName);
              cmonLog.debugLog(className, "getListnerMetrics", "", "", "Vector Name =  " + vectorName + ", Model: " + listnerModel.toString());
              queueMetricsMap.put(vectorName, listnerModel);
            }
            catch (PCFException pcfe)
            {
              cmonLog.stackTraceLog(className, "getListnerMetrics", "", "", "Exception for Listner = " + listnerName + "due to: ", pcfe);
              // Skipping here also skips the put below, so a pattern whose every listener fails
              // gets no map entry.
              continue;
            }
            // Puts the same map object again for each listener. The effect is a single entry per
            // pattern that holds every listener read successfully.
            currQueueMap.put(pattern, queueMetricsMap);
          }
        }
        
      }
    }
    catch (PCFException pcfe)
    {
      cmonLog.stackTraceLog(className, "getListnerMetrics", "", "", "Exception due to: ", pcfe);
      return false;
    }
    catch (MQException e)
    {
      cmonLog.stackTraceLog(className, "getListnerMetrics", "", "", "Exception due to: ", e);
      return false;
    }
    catch (Exception e)
    {
      cmonLog.debugLogStackTrace(className, "getListnerMetrics", "", "", "Exception in getting channel state metrics",e);
      return false;
    }
    return true;
  }

  /**
   * Builds channel models in the same way as listeners: one request per pattern from
   * IBMPCFMessageFactory, one model per response keyed by queue manager and trimmed channel name.
   * Returns false on any PCF or MQ failure outside the per-channel catch.
   */
  private boolean getChannelMetrics()
  {
    try
    {
      cmonLog.debugLogAlways(className, "getChannelMetrics", "", "", "Method called");

      currQueueMap = new HashMap<String, HashMap<String, IBMModel>>();
      // check for this pattern each queue pattern map in current queue map
      for (String pattern : arrListofPattern)
      {
        cmonLog.debugLogAlways(className, "getChannelMetrics", "", "", "Channel Pattern = " + pattern);

        // The response holds one message per matching channel instance.
        PCFMessage response[] = pcfAgent.send(IBMPCFMessageFactory.getDataForChannel(pattern));

        HashMap<String, IBMModel> queueMetricsMap = new HashMap<>();

        if (response.length == 0)
        {
          cmonLog.debugLogAlways(className, "getChannelMetrics", "", "", "No channel found for pattern " + pattern);
        }
        else
        {
          for (PCFMessage msg : response)
          {
            IBMMQChannelModel channelModel = new IBMMQChannelModel();
            // Trimmed, so channel names padded with spaces in the response give clean vector
            // names.
            String channelName = msg.getParameterValue(3501).toString().trim(); // channel name
            cmonLog.debugLog(className, "getChannelMetrics", "", "", "channel name = " + channelName);

            String vectorName = queueManger + strVectorSeparator + channelName;

            try
            {

              // Six integer values are read into the model as doubles. A PCFException on any one
              // of them drops that whole channel from this sample.
              double msgs = msg.getIntParameterValue(1534);
              channelModel.setMsgs(msgs);
              cmonLog.debugLog(className, "getChannelMetrics", "", "", "Data sample for msgs = " + msgs + " for channel = " + channelName);

              double byteSent = msg.getIntParameterValue(1535);
              channelModel.setByteSent(byteSent);
              cmonLog.debugLog(className, "getChannelMetrics", "", "", "Data sample for byteSent = " + byteSent + " for channel = " + channelName);
              
              
              double byteReceived = msg.getIntParameterValue(1536);
              channelModel.setByteReceived(byteReceived);
              cmonLog.debugLog(className, "getChannelMetrics", "", "", "Data sample for byteReceived = " + byteReceived + " for channel = " + channelName);

              
              double bufferSent = msg.getIntParameterValue(1538);
              channelModel.setBufferSent(bufferSent);
              cmonLog.debugLog(className, "getChannelMetrics", "", "", "Data sample for bufferSent = " + bufferSent + " for channel = " + channelName);

              
              double bufferReceived = msg.getIntParameterValue(1539);
              channelModel.setBufferReceived(bufferReceived);
              cmonLog.debugLog(className, "getChannelMetrics", "", "", "Data sample for bufferReceived = " + bufferReceived + " for channel = " + channelName);

              
              double channelStatus = msg.getIntParameterValue(1527);
              channelModel.setChannelStatus(channelStatus);
              cmonLog.debugLog(className, "getChannelMetrics", "", "", "Data sample for channelStatus = " + channelStatus + " for channel = " + channelName);
              
              
              cmonLog.debugLog(className, "getChannelMetrics", "", "", "Vector Name =  " + vectorName + ", Model: " + channelModel.toString());
              // When two responses carry the same channel name, only the later one is kept. A
              // channel matched by two patterns lands in both pattern maps and is therefore sent
              // twice under the same ID.
              if(queueMetricsMap.get(vectorName) != null)
                cmonLog.debugLogAlways(className, "getChannelMetrics", " ", " ", " Vector name = " + vectorName + "Channel Names = " + channelName + " is already available and values = " + channelModel.toString());
              queueMetricsMap.put(vectorName, channelModel);
            }
            catch (PCFException pcfe)
            {
              cmonLog.stackTraceLog(className, "getChannelMetrics", "", "", "Exception for channel = " + channelName + "due to: ", pcfe);
              continue;
            }
            currQueueMap.put(pattern, queueMetricsMap);
          }
        }
      }
    }
    catch (PCFException pcfe)
    {
      cmonLog.stackTraceLog(className, "fetchAllQueues", "", "", "Exception due to: ", pcfe);
      return false;
    }
    catch (MQException e)
    {
      cmonLog.stackTraceLog(className, "fetchAllQueues", "", "", "Exception due to: ", e);
      return false;
    }
    catch (Exception e)
    {
      cmonLog.debugLogStackTrace(className, "getChannelMetrics", "", "",  "Exception in getting channel state metrics",e);
      return false;
    }
    return true;
  }

  /**
   * Reads the queue manager status into a single model keyed by the queue manager name, which is
   * also its vector name without any separator. Returns false when the response is empty or any
   * PCF or MQ call fails.
   */
  private boolean getQmanagerMetrics()
  {
    try
    {
      cmonLog.debugLogAlways(className, "getQmanagerMetrics", "", "", "Method called");
  
      // arrListofPattern is not used here; the request from the factory takes no pattern.
      PCFMessage response[] = pcfAgent.send(IBMPCFMessageFactory.getDataForQManager());
      cmonLog.debugLog(className, "getQmanagerMetrics", "", "", "Responses length = " + response.length);
      // Treating an empty answer as a failure makes runOnce drop and rebuild the connection rather
      // than send an empty sample.
      if (response.length == 0)
      {
        cmonLog.debugLogAlways(className, "getQmanagerMetrics", "", "", "No queue manager found.");
        return false;
      }

      // With several responses the same key is written each time, so the status from the last
      // response is the one that gets sent.
      currQueueMap = new HashMap<String, HashMap<String, IBMModel>>();
      HashMap<String, IBMModel> queueMetricsMap = new HashMap<>();
      for (int index = 0; index < response.length; index++)
      {
        cmonLog.debugLog(className, "getQmanagerMetrics", "", "", "Data for Qmanager = " + response.length);

        currQueueMap = new HashMap<String, HashMap<String, IBMModel>>();

        IBMMQQueueMngrModel queueMngrModel = new IBMMQQueueMngrModel();
        PCFMessage responseMsg = response[index];
        int qManagerStatus = responseMsg.getIntParameterValue(1149); // queue manager status
        cmonLog.debugLog(className, "getQmanagerMetrics", "", "", "Metric Value = " + qManagerStatus);

        queueMngrModel.setQMngrStatus(qManagerStatus);
        cmonLog.debugLog(className, "getQmanagerMetrics", "", "", "Vector Name =  " + queueManger + ", Model: " + queueMngrModel.toString());


        // add the above to the map
        queueMetricsMap.put(queueManger, queueMngrModel);

        // All the above info goes into a hashmap
        currQueueMap.put(queueManger, queueMetricsMap);
      }
    }
    catch (PCFException pcfe)
    {
      cmonLog.stackTraceLog(className, "getQmanagerMetrics", "", "", "Exception due to: ", pcfe);
      return false;
    }
    catch (MQException e)
    {
      cmonLog.stackTraceLog(className, "getQmanagerMetrics", "", "", "Exception due to: ", e);
      return false;
    }
    catch (Exception e)
    {
      cmonLog.debugLogStackTrace(className, "getQmanagerMetrics", "", "", "Exception in getting channel state metrics",e);
      return false;
    }
    return true;
  }

  /**
   * Writes one line per vector in currQueueMap to the output. A vector seen for the first time is
   * sent as "id:name|data", and a known one as "id|data". Then, unless -d is set, vectors missing
   * from this sample are reported. Returns false when sending fails, so currQueueMap must already
   * have been set by a collector.
   */
  private boolean printResult()
  {
    cmonLog.debugLog(className, "printResult", "", "", "Method started");
    try
    {
      Set<String> keySet = currQueueMap.keySet();

      HashMap<String, String> currentVectors = new HashMap<>();
      cmonLog.debugLog(className, "printResult", "", "", "Queue Pattern Set = " + keySet);
      
      // An empty set is only logged. When the parameters ask for more than one sample, the begin
      // and end markers are still sent with nothing between them, and the delete step still runs.
      if (keySet.size() <= 0)
        cmonLog.debugLogAlways(className, "printResult", "", "", "Queue pattern set size = " + keySet.size());
      
      // Before sample Sample Begin
      if ((monParam != null) && (monParam.getNumSamples() > 1))
        sendData("SAMPLE_BEGIN\n");

      for (String queuePattern : keySet)
      {
        HashMap<String, IBMModel> queueDataMap = currQueueMap.get(queuePattern);
        for(String vectorName : queueDataMap.keySet())
        {
          IBMModel metricModel = queueDataMap.get(vectorName);
          // Keeps the name without the prefix, for the log message when a queue is skipped.
          String queueModelKey = vectorName;

          // -X NOPREFIX leaves vectorPrefix untouched, so this test decides whether names sent to
          // the output carry a prefix.
          if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
            vectorName = vectorPrefix + strVectorSeparator + vectorName; 
          
          // Recorded before the zero-enqueue filter, so a skipped new queue still counts as
          // present for the delete step even though it has no ID.
          currentVectors.put(vectorName, "");

          String line1;
          // The name is sent only on first sight; after that, the receiver identifies the vector
          // by its number.
          if (vecSeqIDMap.get(vectorName) == null) 
          { 
            // New vector so sending its name along with the data
            if(stateType.equalsIgnoreCase(QUEUE_STATS))
            {
              IBMMQQueueModel queueModel = (IBMMQQueueModel)metricModel;
              // Applies only to queues that have no ID yet. Once a queue has been numbered, it is
              // sent on every sample even when its enqueue count drops to zero.
              if(isSendOnlyNonZeroEnqueueQueue && queueModel.getqMsgEnqCount() <= 0)
              {
                cmonLog.debugLogAlways(className, "printResult", "", "", "Queue does not contain any enqueue message count, so igoring this queue = " + queueModelKey);
                continue;
              }
            }
            // With sequenceId at 5, the new vector gets 5, its line starts with "5:" followed by
            // the trimmed name, and sequenceId becomes 6.
            vecSeqIDMap.put(vectorName, sequenceId++);
            line1 = vecSeqIDMap.get(vectorName) + ":" + vectorName.trim() + "|" + metricModel.printResult(interval) + "\n";
          }
          else
          {
            // The model formats its own values using the interval, which is in milliseconds.
            line1 = vecSeqIDMap.get(vectorName) + "|" + metricModel.printResult(interval) + "\n";
          }
          
          cmonLog.debugLog(className, "printResult", "", "", "dataSample = " + line1);
          sendData(line1); // sending data for current vector
          
        }
      }
      

      // The helper receives every vector ever numbered together with the names seen in this
      // sample. A non-empty result is sent as it stands.
      if (!isDisableDelVec)
      {
        String deleteMsg = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, currentVectors);
        if (deleteMsg.equals("") == false)
        {
          cmonLog.debugLog(className, "printResult", "", "", "Sending delete vector message for " + deleteMsg + "\n");
          sendData(deleteMsg);
        }
      }
    }
    catch (Exception exp)
    {
      cmonLog.stackTraceLog(className, "printResult", "", "", "Exception in sending data to NS/NDE ", exp);
      return false;
    }
    finally
    {
      // The end marker is sent from finally, so once the begin marker has gone out the pair stays
      // balanced even if a data line failed.
      try
      {
        // Sending Sample END
        if ((monParam != null) && (monParam.getNumSamples() > 1))
          sendData("SAMPLE_END\n");
      }
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "printResult", "", "", "Exception in sending in SAMPLE_END", e);
      }
    }
    
    return true;
  }

  /**
   * use to fetch all queue from MQ server
   */
  private boolean fetchAllQueues()
  {
    // Queries each pattern with its prebuilt inquire message and creates one IBMMQQueueModel per
    // local queue, and per alias queue when -A is set, whose MONQ attribute is not OFF. It fills
    // only the static attributes; getQueueStatsMetrics and getQueueResetMetrics add the live
    // values. An IOException anywhere, or a PCF or MQ failure outside the inner catches, returns
    // false.
    PCFMessage[] response;
    try
    {
      cmonLog.debugLog(className, "fetchAllQueues", "", "", "Method Starts, Queue Patterns = " + arrListofPattern + ", Queue Manager = " + queueManger);
      // A fresh map on each call, so queues that were deleted or filtered out since the last pass
      // lose their model.
      currQueueMap = new HashMap<String, HashMap<String, IBMModel>>();
      for (String pattern : arrListofPattern)
      {
        try
        {
          cmonLog.debugLog(className, "fetchAllQueues", "", "", "Sending Inquire Message for Queue Pattern = " + pattern + ", Queue Manager = " + queueManger);
          // These messages were built for this pattern on the last successful connect.
          PCFMessage qInquireTempMsg = queuePatterMsgMap.get(pattern).getqInquireMessage();
          response = pcfAgent.send(qInquireTempMsg);
          // A pattern with no queues gets no entry, so the status and reset steps, which walk
          // currQueueMap's keys, skip it as well.
          if (response.length <= 0)
          {
            cmonLog.debugLogAlways(className, "fetchAllQueues", "", "", "No queues found for pattern " + pattern + ", Queue Manager = " + queueManger);
            continue; // continue to next queue patten
          }
          HashMap<String, IBMModel> queueMetricsMap = new HashMap<String, IBMModel>();

          for (PCFMessage responseMsg : response)
          {
            IBMMQQueueModel queueModel;

            String queueName = (String) responseMsg.getParameterValue(2016); // queue name
            try
            {
              // A response without a name cannot form a vector key, so it is skipped.
              if (queueName == null)
              {
                cmonLog.debugLogAlways(className, "fetchAllQueues", "", "", "for pattern " + pattern + " found queue is null in PCF Response, ignoring it for Queue Manager = " + queueManger);
                continue; // go to next queue
              }
              // trim removes spaces at both ends. The later rtrim in the key therefore changes
              // nothing for these names.
              queueName = queueName.trim();
              int queueType = responseMsg.getIntParameterValue(20); // queue type

              cmonLog.debugLog(className, "fetchAllQueues", "", "", "Queue Name = " + queueName + ", Queue Type = " + IBMMQQueueModel.getQueueType(queueType) + ", Queue Manager = " + queueManger);
              String queueBaseName = "";

              // Remote, model and other queue types are skipped, so they never appear as vectors.
              if (queueType != IBMMQQueueModel.LOCAL && queueType != IBMMQQueueModel.ALIAS)
              {
                cmonLog.debugLog(className, "fetchAllQueues", "", "",
                    "Only LOCAL and ALIAS queues are supported! Queue type(" + queueType + ") is not supported for queue = " + queueName + ", Queue Manager = " + queueManger);
                continue; // go to next queue
              }

              if (queueType == IBMMQQueueModel.ALIAS) // is alias queue 
              {
                try
                {
                  if(isAlasQueueRequired)
                  {
                    // An alias queue holds no messages itself, so its figures come from the base
                    // queue it points to.
                    queueBaseName = (String)responseMsg.getParameterValue(2002); // base queue name
                    cmonLog.debugLog(className, "fetchAllQueues", "", "", "queueBaseName for queue " + queueName + " is = " + queueBaseName + ", Queue Manager = " + queueManger);
                    if(queueBaseName == null || queueBaseName.equalsIgnoreCase(""))
                    {
                      cmonLog.debugLogAlways(className, "fetchAllQueues", "", "", "No queue base name for alias queue = " + queueName + ", Queue Manager = " + queueManger);
                      continue; // go to next queue
                    }

                    // The base name is right-trimmed before it is used as the cache key, so padded
                    // and unpadded forms share one cached message.
                    String queueBaseNameTemp = rtrim(queueBaseName);
                    if(aliasMessageMap.get(queueBaseNameTemp) == null) // create one if not cached yet
                      aliasMessageMap.put(queueBaseNameTemp, IBMPCFMessageFactory.getDataForAliasQueue(queueBaseNameTemp));
                    
                    PCFMessage[] responseTemp = pcfAgent.send(aliasMessageMap.get(queueBaseNameTemp));
                    // From here on, responseMsg is the base queue's answer, so MONQ, max depth and
                    // the open counts belong to the base queue while the vector still uses the
                    // alias name.
                    responseMsg = responseTemp[0];// accessing 0th because only one queue data will send from server
                  }
                  else
                  {
                    cmonLog.debugLog(className, "fetchAllQueues", "", "", 
                        "ALIAS queues are monitoring is disabled, ignoring alias queue = " + queueName + ", Queue Manager = " + queueManger);
                    continue; // go to next queue
                  }
                }
                catch (PCFException pcfe)
                {
                  cmonLog.stackTraceLog(className, "fetchAllQueues", "", "", "IOException for alias queue name =  " + queueName + ", Queue Manager = " + queueManger, pcfe);
                  continue;//go to next loop for allocation new queue object
                }
              }

              // 123 is the queue monitoring (MONQ) attribute
              cmonLog.debugLog(className, "fetchAllQueues", "", "", "MONQ(" + Translate.monitoringTypeToString(responseMsg.getIntParameterValue(123)) + ") for queue = " + queueName + ", Queue Manager = " + queueManger);
              // MONQ OFF means the queue manager keeps no monitoring data for the queue. The queue
              // is skipped and a Critical event asks for it to be enabled, once per pass.
              if(Translate.monitoringTypeToString(responseMsg.getIntParameterValue(123)).equals("OFF"))
              {
                cmonLog.errorLog(className, "fetchAllQueues", "", "", "For queue " + queueName + " MONQ Keyword is disabled to get MQ stat data so skipping this queue for manager = " + queueManger);
                logEvent("Critical", "Enable MONQ Keyword, to get MQ stat data for queue " + queueName + ", queue manager = " + queueManger);
                continue;
              }
              // The model starts with static attributes only: max message length, max depth and
              // open counts read from the inquiry response.
              queueModel = new IBMMQQueueModel(version);
              queueModel.setQueueName(queueName);
              // An empty string for local queues. For alias queues it is the untrimmed base name;
              // later lookups right-trim it before using the cache.
              queueModel.setQueueBaseName(queueBaseName); // set base name from queue name
              queueModel.setType(queueType);
              queueModel.setqMaxMsgLength(responseMsg.getIntParameterValue(13));
              queueModel.setqMaxQDepth(responseMsg.getIntParameterValue(15));
              queueModel.setqOpenInputCount(responseMsg.getIntParameterValue(17));
              queueModel.setqOpenOutputCount(responseMsg.getIntParameterValue(18));
              
              // The key format, queue manager, separator and right-trimmed queue name, must match
              // what the status and reset steps compute from their own responses, or their values
              // are not matched to this model.
              queueMetricsMap.put(queueManger + strVectorSeparator + rtrim(queueName), queueModel); // trailing spaces are removed from queue name in vector name
              cmonLog.debugLog(className, "fetchAllQueues", "", "", "Queue name = " + queueName + ", Base Name = " + queueBaseName + ", Queue Type = " + IBMMQQueueModel.getQueueType(queueType) + ", Queue Data Model = " + queueModel + ", Queue Manager = " + queueManger);
            }
            catch (PCFException pcfe)
            {
              cmonLog.stackTraceLog(className, "fetchAllQueues", "", "", "Exception for queue: " + queueName + " (Queue Manager=" + queueManger + ") due to: ", pcfe);
              continue;
            }
            catch (IOException ioe)
            {
              // An IOException stops the whole fetch, not just this queue, and runOnce then
              // reconnects.
              Utils.logErrorMsg(className, outToClient, "ERR_E157", ioe.getMessage(), executor, cmonLog);
              cmonLog.stackTraceLog(className, "fetchAllQueues", "", "", "IOException due in queue = " + queueName + ", queue manager = " + queueManger, ioe);
              return false;
            }

            // Queues parsed for current pattern are added into current queue map
            currQueueMap.put(pattern, queueMetricsMap);
          }
        }
        catch (PCFException pcfe)
        {
          // A PCF failure for one pattern is only logged, and the loop moves on to the next
          // pattern.
          cmonLog.stackTraceLog(className, "fetchAllQueues", "", "", "Exception for queue: " + pattern + "(Queue Manager = " + queueManger + ")due to: ", pcfe);
        }
        catch (IOException ioe)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E157", ioe.getMessage(), executor, cmonLog);
          cmonLog.stackTraceLog(className, "fetchAllQueues", "", "", "Caught IOException for queue: " + pattern + ", Queue Manager = " + queueManger, ioe);
          return false;
        }
      }
    }
    catch (PCFException pcfe)
    {
      // Reached only by exceptions thrown outside the per-pattern try.
      Utils.logErrorMsg(className, outToClient, "ERR_E101", pcfe.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "fetchAllQueues", "", "", "Caught PCF exception in fetch queue patterns =  " + arrListofPattern + ", Queue Manager = " + queueManger, pcfe);
      return false;
    }
    catch (MQException e)
    {
      cmonLog.stackTraceLog(className, "fetchAllQueues", "", "", "Caught MQ exception in fetch queue patterns =  " + arrListofPattern + ", Queue Manager = " + queueManger, e);
      return false;
    }
    return true;
  }


  /**
   * Collects message enqueue and dequeue counts from the reset statistics and
   * calculates percent queue full
   */
  private boolean getQueueResetMetrics()
  {
    // Sends each pattern's reset message and copies the enqueue and dequeue counts into the models
    // that fetchAllQueues created, then computes percent full from the depth set by
    // getQueueStatsMetrics. A PCF failure skips one pattern; an MQ or IO failure on a send returns
    // false.
    cmonLog.debugLogAlways(className, "getQueueResetMetrics", "", "", "method called, Queue Manager = " + queueManger + ", Queue Patterns = " + arrListofPattern);
    // Only patterns that fetchAllQueues filled are walked, so patterns with no queues send no
    // reset request.
    Set<String> queuePatterns = currQueueMap.keySet();
    for(String pattern : queuePatterns)
    {
      try 
      {
        cmonLog.debugLog(className, "getQueueResetMetrics", "", "", "Sending query for queue pattern = " + pattern + ", Queue Manager = " + queueManger);
        // Overwrites the shared pcfResp, so the loop below must read it before the next pattern is
        // sent.
        pcfResp = pcfAgent.send(queuePatterMsgMap.get(pattern).getqResetMessage());
      }
      catch (PCFException pcfe) 
      {
        cmonLog.stackTraceLog(className, "getQueueResetMetrics", "", "", "For queue pattern(" + pattern + "), Queue Manager(" + queueManger + ") caught pcf exception due to: ", pcfe);
        continue;
      }
      catch (MQException mqexc) 
      {
        cmonLog.stackTraceLog(className, "getQueueResetMetrics", "", "", "For queue pattern(" + pattern + "), Queue Manager(" + queueManger + ") caught mq exception due to: " , mqexc);
        return false;
      }
      catch (IOException ioe)
      {
        cmonLog.stackTraceLog(className, "getQueueResetMetrics", "", "", "For queue pattern(" + pattern + ") caught io exception due to: ", ioe);
        return false;
      }
      for (PCFMessage responseMsg : pcfResp)
      {
        String queueName = (String) responseMsg.getParameterValue(2016);//getting queue name from server response
        // The key is built the same way as in fetchAllQueues. A queue skipped there (wrong type,
        // MONQ OFF, alias disabled) comes back here with no model.
        IBMMQQueueModel queueMgrModel = (IBMMQQueueModel)currQueueMap.get(pattern).get(queueManger + strVectorSeparator + rtrim(queueName));//accessing previous created queue
        if(queueMgrModel == null )
        {// queue model not found so getting err
          // A missing model is only logged; the queue simply has no data in this sample.
          cmonLog.errorLog(className, "getQueueResetMetrics", "", "", "No model for queue" + queueName + ", Current Queue Map = " + currQueueMap + ", Queue Manager = " + queueManger);
        }
        else
        {
          try 
          {
            // For an alias, the cached base-queue message is sent and the counts are read from the
            // first message of its response.
            if(queueMgrModel.getType() == IBMMQQueueModel.ALIAS)
            {
              cmonLog.debugLog(className, "getQueueStatsMetrics", "", "", 
                  "Queue = " + queueName + " is alias type queue so running a query to get its data wit help of its queueBaseName " + queueMgrModel.getQueueBaseName() + ", Queue Manager = " + queueManger);
              responseMsg = pcfAgent.send(aliasMessageMap.get(rtrim(queueMgrModel.getQueueBaseName())))[0];
            }
            // Integer values are stored in the model through its setters; how the model holds them
            // is not shown here.
            queueMgrModel.setqMsgDeqCount(responseMsg.getIntParameterValue(38));
            cmonLog.debugLog(className, "getQueueStatsMetrics", "", "", "Message deque count = " + responseMsg.getIntParameterValue(38) + ", Queue Manager = " + queueManger +  ", Queue = " + queueName);
            queueMgrModel.setqMsgEnqCount(responseMsg.getIntParameterValue(37));
            cmonLog.debugLog(className, "getQueueStatsMetrics", "", "", "Message enque count = " + responseMsg.getIntParameterValue(37) + ", Queue Manager = " + queueManger+ ", Queue = " + queueName);
            // Setting calculated value of percent queue full on the basis of current queue depth and max queue depth
            queueMgrModel.setqPercentQueueFull(((float)queueMgrModel.getqCurrentQDepth()/queueMgrModel.getqMaxQDepth()) * 100);//float conversion convert into result in decimals
            // Percent full, set just above, is computed in float: depth 250 with max depth 5000
            // gives 0.05 × 100 = 5.0. A max depth of 0 gives Infinity, or NaN when the depth is
            // also 0, rather than an exception.
            cmonLog.debugLog(className, "getQueueResetMetrics", "", "", "Data of Queue = " + queueMgrModel.getQueueName() + queueMgrModel.toString() + ", Queue Manager = " + queueManger+ ", Queue = " + queueName);
          }
          catch (PCFException pcfe)
          {
            cmonLog.stackTraceLog(className, "getQueueResetMetrics", "", "", "Caught exception in  queue = " + queueName + ", Queue Manager = " + queueManger, pcfe);
            continue;
          }
          catch (IOException ioe)
          {
            cmonLog.stackTraceLog(className, "getQueueStatsMetrics", "", "", "Caught io exception in queue " + queueName + ", Queue Manager = " + queueManger, ioe);
            return false;
          }
          catch (MQException mqe)
          {
            // An MQException on one queue is logged and the loop continues with the next response.
            cmonLog.stackTraceLog(className, "getQueueStatsMetrics", "", "",  "Caught MQException on reading stats for queue " + queueName + ", queue manager = " + queueManger, mqe);
          }
          cmonLog.debugLog(className, "getQueueResetMetrics", "", "",  "For queue(" + queueName + "), Queue Manager = " + queueManger + ", Model = " + queueMgrModel);
        }
      }
    }
    return true;
  }
  

  /**
   * Collect metrics like UncommittedMessages, OpenInputCount, OpenOutputCount
   * and CurrentQueueDepth
   */
  private boolean getQueueStatsMetrics()
  {
    // Sends each pattern's status message and fills in uncommitted messages, open input and output
    // counts and current depth on the matching models. It must run after fetchAllQueues and before
    // getQueueResetMetrics, which reads the depth set here. A PCF failure skips one pattern; an MQ
    // or IO failure on a send returns false.
    Set<String> queuePatterns = currQueueMap.keySet();
    cmonLog.debugLog(className, "getQueueStatsMetrics", "", "", "Queue Pattern Set = " + queuePatterns + ", Queue Manager = " + queueManger);
    for(String pattern : queuePatterns)
    {
      try
      {
        cmonLog.debugLogAlways(className, "getQueueStatsMetrics", "", "", "Sending query for queue pattern = " + pattern + ", Queue Manager = " + queueManger);
        // The response holds one status message per queue that matches the pattern.
        pcfResp = pcfAgent.send(queuePatterMsgMap.get(pattern).getqStatusMessage());
      }
      catch (PCFException pcfe)
      {
        cmonLog.stackTraceLog(className, "getQueueStatsMetrics", "", "",  "For queue pattern(" + pattern + "), Queue Manager(" + queueManger + " caught exception due to: ", pcfe);
        continue;
      }
      catch (MQException mqexc)
      {
        cmonLog.stackTraceLog(className, "getQueueStatsMetrics", "", "",  "For queue pattern(" + pattern + "), Queue Manager(" + queueManger + "  caught exception due to: " , mqexc);
        return false;
      }
      catch (IOException ioe)
      {
        cmonLog.stackTraceLog(className, "getQueueStatsMetrics", "", "",  "For queue pattern(" + pattern + "), Queue Manger(" + queueManger + ") caught exception due to: ", ioe);
        return false;
      }
      
      for (PCFMessage responseMsg : pcfResp)
      {
        String queueName = (String) responseMsg.getParameterValue(2016);
        // Same key format as fetchAllQueues. Queues that were filtered out there have no model and
        // are only logged.
        IBMMQQueueModel queueMgrModel = (IBMMQQueueModel)currQueueMap.get(pattern).get(queueManger + strVectorSeparator + rtrim(queueName));
        if(queueMgrModel == null )//queue model not found so getting err
        {
          cmonLog.errorLog(className, "getQueueStatsMetrics", "", "",  "No model for queue" + queueName + ", Queue Manager = " + queueManger + ", Current Queue Map" + currQueueMap);
        }
        else
        {
          try
          {
            if(queueMgrModel.getType() == IBMMQQueueModel.ALIAS)
            {
              cmonLog.debugLog(className, "getQueueStatsMetrics", "", "", "Queue = " + queueName + "is alias type queue so running a query to get its data wit help of its queueBaseName " + queueMgrModel.getQueueBaseName() + ", Queue Manager = " + queueManger);
              // For an alias queue the cached base-queue message is sent, so all four values below
              // describe the base queue.
              responseMsg = pcfAgent.send(aliasMessageMap.get(rtrim(queueMgrModel.getQueueBaseName())))[0];
            }
            queueMgrModel.setqUncommittedMsgs(responseMsg.getIntParameterValue(1027));
            // These replace the open counts read during the inquiry, so the status response's
            // figures are what get sent.
            queueMgrModel.setqOpenInputCount(responseMsg.getIntParameterValue(17));
            queueMgrModel.setqOpenOutputCount(responseMsg.getIntParameterValue(18));
            queueMgrModel.setqCurrentQDepth(responseMsg.getIntParameterValue(3));
            cmonLog.debugLog(className, "getQueueStatsMetrics", "", "", "For queue(" + queueName + "), Queue Manager(" + queueManger + "), Model = " + queueMgrModel);
          }
          catch (PCFException pcfe)
          {
            cmonLog.stackTraceLog(className, "getQueueStatsMetrics", "", "", "Caught PCF Exception for Queue = " + queueName + ", Queue Manager = " + queueManger, pcfe);
            continue;
          }
          catch (IOException ioe)
          {
            cmonLog.stackTraceLog(className, "getQueueStatsMetrics", "", "", "Caught IO IOException for Queue =  " + queueName + ", Queue Manager = " + queueManger, ioe);
            return false;
          }
          catch (MQException e)
          {
            // A per-queue MQException is logged; the queue keeps whatever values it had before
            // this step.
            cmonLog.stackTraceLog(className, "getQueueStatsMetrics", "", "", "Caught MQ Exception for Queue = " + queueName + ", Queue Manager = " + queueManger, e);
          }
        }
      }
    }
    return true;
  }

  /**
   * Connect To Queue Manger
   */
  private boolean connectToQueueManager()
  {
    // Opens a queue manager connection in one of three ways: client mode from -x with channel,
    // host, port, optional credentials and cipher suite; an MQSERVER-style string; or the
    // MQEnvironment settings as they stand. It then creates the PCF agent, logs the queue manager
    // attributes, and for queue stats rebuilds the per-pattern messages. Returns false on any
    // failure after logging and raising a Critical event.
    cmonLog.debugLogAlways(className, "connectToQueueManager", "", "", "Method Starts, Queue Manager = " + queueManger);

    try
    {

      // The connection name takes priority over -v. Once -x is given, the MQSERVER string is never
      // parsed.
      if(connectionName != null) // able to get url name means URL is present use that one
      {
        cmonLog.debugLogAlways(className, "connectToQueueManager", "", "", "channel = "+ channelName + ", Host = " + hostName + ", Port = " + port + ", Queue Manager = " + queueManger);
        
        // MQEnvironment fields are static, so these values apply to every later connection in the
        // same JVM, reconnects included.
        MQEnvironment.channel  = channelName;
        MQEnvironment.port     = port;
        MQEnvironment.hostname = hostName;
        // Credentials are applied only when both a user and a password are given; a user alone is
        // not sent.
        if((userId != null) && (password != null))
        {
          cmonLog.debugLog(className, "connectToQueueManager", "", "", "userID = "+ userId + ", Password = ****, Queue Manager = " + queueManger);
          
          MQEnvironment.userID    = userId;
          String pwd = password;
          if(isPasswordEncrypted)
            pwd = cmonUtils.decryptText(password);
          MQEnvironment.password  = pwd;
        }
        if (cipherSuite != null)
        {
          cmonLog.debugLog(className, "connectToQueueManager", "", "", "cipherSuite = " + cipherSuite);
          MQEnvironment.sslCipherSuite = cipherSuite;
        }

        // Create a connection to the queue manager
        queueMgrObj = new MQQueueManager(queueManger);
      }
      else if (useMQSERVER)
      {
        useEnvVarMQSERVER();
        queueMgrObj = new MQQueueManager(queueManger);
      }
      else
      {
        // No settings are changed here, so the connection uses MQEnvironment as it stands,
        // including values left by earlier calls in this JVM.
        queueMgrObj = new MQQueueManager(queueManger);
      }
      // Resetting here means a later loss of connection gets the full retry allowance again.
      currentRetryCount = 0;
      cmonLog.debugLogAlways(className, "connectToQueueManager", "", "",  "Connection establised with the queue manager = " + queueManger);
      try
      {
        pcfAgent = new PCFMessageAgent(queueMgrObj);
        cmonLog.debugLog(className, "connectToQueueManagerAndParseQueuDetails", "", "", "PCF Message Agent reply QManager name is '" + pcfAgent.getQManagerName() + "'");
        // The inquiry is used only to log queue manager attributes. Its answer overwrites the
        // shared pcfResp, and only the first message of the response is read.
        PCFMessage pcfReq = new PCFMessage(2); // inquire queue manager
        // CCSID, command level, max handles, max msg length, max priority, max uncommitted msgs, platform, queue monitoring
        pcfReq.addParameter(1001, new int[] { 2, 31, 11, 13, 14, 33, 32, 123 });
        pcfResp = pcfAgent.send(pcfReq);
        cmonLog.debugLog(className, "connectToQueueManager", "", "",  "Connected to queue manager '" + queueManger + "'");
        cmonLog.debugLog(className, "connectToQueueManager", "", "", "PLATFORM("+ Translate.platformToString(pcfResp[0].getIntParameterValue(32)) +
            ") LEVEL("+pcfResp[0].getIntParameterValue(31)+
            ") CCSID("+pcfResp[0].getIntParameterValue(2)+")");
        cmonLog.debugLog(className, "connectToQueueManager", "", "", "MAXHANDS("+pcfResp[0].getIntParameterValue(11)+
            ") MAXMSGL("+pcfResp[0].getIntParameterValue(13)+
            ") MAXPRTY("+pcfResp[0].getIntParameterValue(14)+
            ") MAXUMSGS("+pcfResp[0].getIntParameterValue(33)+
            ") MONQ("+Translate.monitoringTypeToString(pcfResp[0].getIntParameterValue(123))+
            ")");          
      }
      catch(PCFException e)
      {
        // A PCF failure disconnects both handles, so queueMgrObj is null again and runOnce's
        // reconnect check applies.
        Utils.logErrorMsg(className, outToClient, "ERR_E109", e.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "connectToQueueManager", "", "", "PCFException in Queue Manager =  " + queueManger, e);
        closeMQManager();
        return false;
      }
      // The messages are rebuilt on every successful connect and cleared first, so the map always
      // matches the current pattern list.
      if(stateType.equalsIgnoreCase(QUEUE_STATS))
      {
        if(queuePatterMsgMap != null)
          queuePatterMsgMap.clear();
        else queuePatterMsgMap = new HashMap<>();

        for(String pattern : arrListofPattern)
        {
          PCFMessage qInquireMsg = IBMPCFMessageFactory.getInquireMessage(pattern);
          PCFMessage qResetStatusMsg = IBMPCFMessageFactory.getResetStatusMsg(pattern);
          PCFMessage qStatusMsg = IBMPCFMessageFactory.getStatusMessage(pattern);
          queuePatterMsgMap.put(pattern, new QueueMetricPCFMessages(qInquireMsg, qStatusMsg, qResetStatusMsg));
        }
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "connectToQueueManager", "", "", "Exception due to: ", e);
      String msgLog = "Error in making connection to ";
      String logConnDetail = null;

      // Channel, host and port are added to the error text only in the two client modes, where
      // MQEnvironment holds them.
      if (connectionName != null || useMQSERVER)
      {
        logConnDetail = "channel " + "'" + MQEnvironment.channel + "'" + ", "
              + "hostname " + "'" + MQEnvironment.hostname + "'" + ", " +
              "port " + "'" + MQEnvironment.port + "'" + ", ";
      }

      String queueMgrName = " queue mamnger " + "'" + queueManger + "'";

      if (logConnDetail != null)
      {
        cmonLog.errorLog(className, "connectToQueueManager", "", "", msgLog + logConnDetail + queueMgrName);
        logEvent("Critical", msgLog + logConnDetail + queueMgrName);
      }
      else
      {
        cmonLog.errorLog(className, "connectToQueueManager", "", "", msgLog + queueMgrName);
        logEvent("Critical", msgLog + queueMgrName);
      }
      Utils.logErrorMsg(className, outToClient, "ERR_E102", e.getMessage(), executor, cmonLog);
      return false;
    }
    return true;
  }

  /**
   * Print Header to netstorm, which contains vector for  all queue details
   */
  private void printVector()
  {
    // Header mode: connects, lists queues through fetchAllQueues, gives each vector a numeric ID,
    // sends a single line of space-separated "id:name" entries and then closes the monitor. The
    // vector names are built exactly as in printResult, prefix included, so both modes produce the
    // same names.
    cmonLog.debugLog(className, "printVector", "", "", "method called.");
    // Just print name of the vectors
    try 
    {
      if (connectToQueueManager() == false)
      {
        cmonLog.errorLog(className, "printVector", "", "", "Error in connecting MQ server ");
        closeMonitor();
        return;
      }
      if (fetchAllQueues() == false)
      {
        cmonLog.debugLogAlways(className, "printVector", "", "", "No queues found !!!!");
        // A failed fetch is reported with the same warning line used for an empty list, so the
        // receiver sees one form for both cases.
        sendData("Warning: No vectors.\n");
        closeMonitor();
        return;
      }
  
      Set<String> keySet = currQueueMap.keySet();
      StringBuffer sbVectorList = new StringBuffer();
      for (String queuePattern : keySet)
      {
        HashMap<String, IBMModel> queueDataMap = currQueueMap.get(queuePattern);
        if(queueDataMap == null)
        {
          cmonLog.debugLog(className, "printVector", "", "", "No Queue Found for the pattern = " + queuePattern + " hence ignoring this queue pattern.");
          continue;
        }
        Set<String> vectors = queueDataMap.keySet(); 
        cmonLog.debugLog(className, "printVector", "", "", "Vectors are:" + vectors);
        for (String vecName : vectors)
        {
          String vectorName = vecName;
          if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
            vectorName = vectorPrefix + strVectorSeparator + vecName;
          
          // IDs come from the same map and counter that printResult uses, so a name keeps the ID
          // it got here for as long as this object lives.
          if (vecSeqIDMap.get(vectorName) == null)
            vecSeqIDMap.put(vectorName, sequenceId++);
          sbVectorList.append(vecSeqIDMap.get(vectorName) + ":" + vectorName + " ");
        }
      }
  
      
      // Each entry is followed by a space, so trimming removes only the one after the last entry.
      // For example, "0:A 1:B " becomes "0:A 1:B".
      String vecList = sbVectorList.toString().trim(); // trim the last extra space and send to NS
      if(!vecList.equals(""))
      {
        cmonLog.debugLogAlways(className, "printVector", "", "", "Vector Msg send to netstorm = " + sbVectorList.toString());
        sendData(vecList + "\n");
      }
      else
      {
        cmonLog.debugLogAlways(className, "printVector", "", "", "No queues found !!!!");
        sendData("Warning: No vectors.\n");
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "printVector","", "", "Error in constructing msg for header print level", e);  
      Utils.logErrorMsg(className, outToClient, "ERR_E298", "Exception in printing vector", executor, cmonLog);
    }
    // Runs on every path that reaches it, including after an exception, so header mode always ends
    // here.
    closeMonitor();
  }

  /**
   * Entry point when the monitor is started by the agent.
   */
  @Override
  public void startMonitor()
  {
    try
    {
      // Agent entry point. It takes the argument string from the server or the executor, parses
      // it, and then runs header mode or the collection loop, depending on printLevel.
      isFromMain = false;
      String arg = null;
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      
      // Only the server path sets outToClient here; in the executor path the stream is not
      // assigned in this method.
      if (server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        arg = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        arg = executor.getMonParameters().cmdArgs;
      }
      parseOption(cmonUtils.convertStringTOStringArray(arg));
  
      // printLevel is not set in this class, so it must already hold a value when startMonitor is
      // called.
      if (printLevel.equalsIgnoreCase("header"))
      {
        printVector();
      }
      else
        runOnce();
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "",  "Caught exception in start monitor", e);
    }
  }

  /**
   * close all connection of MQ server
   */
  private void closeMQManager()
  {
    // Disconnects the PCF agent before the queue manager. Failures are only logged, and both
    // handles are set to null afterwards in every case, so runOnce always sees a disconnected
    // state and reconnects.
    cmonLog.debugLog(className, "closeMQManager", "", "", "method called.");
    try
    {
      if (pcfAgent != null)
        pcfAgent.disconnect();
      if (queueMgrObj != null)
        queueMgrObj.disconnect();
      cmonLog.debugLog(className, "closeMQManager", "", "", "Connection is closed from Queue Manager.");
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "closeMQManager", "", "", "", e);
    }
    queueMgrObj = null;
    pcfAgent = null;
  }

  /**
   * Close all connection of monitor with MQ server and NDE/NS
   */
  public void closeMonitor(int code)
  {
    // Closes the monitor's connections, then stops whichever host started it: the server thread,
    // the executor thread, or the JVM with the given code when run from main.
    try
    {
      closeMonitor(); // close all socket connection
      
      // if running inside the agent then stop only this monitor thread, else stop the java process
      if (server != null)
      {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
        server.endMonitorThread(strTestRun);
      }
      else if (executor != null)
      {
        cmonLog.debugLogAlways(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
        executor.endMonitorThread();
      }
      else
      {
        // If running from main then stop the JVM
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
        System.exit(code);
      }
      
       
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "closeMonitor", "", "", "Caught exception in closing connections", e);
    }
  }




  @Override
  public boolean parseOption(String[] args)
  {
    // Each flag records whether its option has been seen, and is passed to getAndCheckOptArg with
    // that option's next occurrence.
    boolean isNativeLibrarySet = false, isChannelSet = false, isConnectionSet = false, isCipherSet = false, isQueueManagerSet = false, isMQServerSet = false, isIntervalSet = false, isUserSet = false, isPasswordSet = false;
    boolean isPrefixSet = false;
    boolean isRetrySet = false;
    boolean isStatsSet = false;
    boolean isDelVecSet = false;
    boolean isVersionSet = false;

    try
    {
      // Long option names. Each maps to the same character as its short form, so both forms reach
      // the same case below.
      LongOpt[] longopts = new LongOpt[20];
      longopts[0] = new LongOpt("nativeLib", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longopts[1] = new LongOpt("channel", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[2] = new LongOpt("isAliasQueue", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[3] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'x');
      longopts[4] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[5] = new LongOpt("cipherSuite", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[6] = new LongOpt("isMQServer", LongOpt.NO_ARGUMENT, null, 'v');
      longopts[7] = new LongOpt("isDelVecDisable", LongOpt.NO_ARGUMENT, null, 'd');
      longopts[8] = new LongOpt("isNonZeroQueue", LongOpt.NO_ARGUMENT, null, 'N');
      longopts[9] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[10] = new LongOpt("queueMgr", LongOpt.REQUIRED_ARGUMENT, null, 'm');
      longopts[11] = new LongOpt("queuePattern", LongOpt.REQUIRED_ARGUMENT, null, 'q');
      longopts[12] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[13] = new LongOpt("mqServer", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[14] = new LongOpt("version", LongOpt.REQUIRED_ARGUMENT, null, 'V');
      longopts[15] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[16] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[17] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[18] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[19] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');

      // A letter followed by a colon takes an argument. "d:" requires one in short form, while the
      // long form --isDelVecDisable takes none.
      Getopt g = new Getopt(className, args, "m:n:c:x:X:u:q:i:s:U:P:r:t:V:d:vANDe", longopts);
      // With error printing off, unknown options come back as '?' and are ignored below instead of
      // stopping the parse.
      g.setOpterr(false); // We'll do our own error handling

      int c;
      while ((c = g.getopt()) != -1)
      {
        switch (c)
        {
          // ############### Improper Argument passed ###################
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;

          case 'A':
            isAlasQueueRequired = true;// This option set true then only alias queue monitoring is enable 
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Alias Queue Monitoring is enabled.");
            break;

          // ############### For Debug Level  ###################
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseAllOptions", "","", "Argumet debug Level = on");
            break;

          case 'N':
            isSendOnlyNonZeroEnqueueQueue = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "",  "Enabled option to send only queue which has atleast once message enqueue in queue.");
            break;
            
          case 'P':
            // The password is stored as given; -e decides later whether connectToQueueManager
            // decrypts it.
            password = getAndCheckOptArg(isPasswordSet, c, g); 
            cmonLog.debugLog(className, "parseOption", "", "", "Argument password = " + userId);
            isPasswordSet = true;
            break;
          
          case 'U':
            userId = getAndCheckOptArg(isUserSet, c, g); 
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument userId = " + userId);
            isUserSet = true;
            break;
            
          case 'V':
            try
            {
              String temp = getAndCheckOptArg(isVersionSet, c, g);
              // A value that does not parse leaves version at its previous value, 1 unless an
              // earlier -V changed it.
              version = Integer.parseInt(temp);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Version = " + version);
            }
            catch(Exception e)
            {
              cmonLog.errorLog(className, "parseOption", "", "", "Given version is invalid so it is setting to default version = " + version);
            } 
            isVersionSet = true;
          break;

          // ############### For Vector Prefix ###################
          case 'X':
            String temp = getAndCheckOptArg(isPrefixSet, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + temp);
            // NOPREFIX, in any letter case, leaves vectorPrefix as it was instead of setting it to
            // that word.
            if(!temp.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = temp;
            isPrefixSet = true;
            break;

          // ############### For Channel ###################
          case 'c':
            channelName = getAndCheckOptArg(isChannelSet, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument channelName = " + channelName);
            isChannelSet = true;
            break;
          
          case 'd':
            // The long form --isDelVecDisable takes no argument and disables deletion. With -d,
            // Boolean.parseBoolean gives true only for "true" in any letter case.
            isDisableDelVec = (g.getOptarg() == null) || Boolean.parseBoolean(getAndCheckOptArg(isDelVecSet, c, g));
            isDelVecSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the disable delete vector = " + isDisableDelVec);
            break;
            
          case 'e':
            isPasswordEncrypted = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument isPasswordEncrypted = " + isPasswordEncrypted);
            break;
          
          // ############### For Interval ###################
          case 'i':
            String temp1 = getAndCheckOptArg(isIntervalSet, c, g);
            isIntervalSet = true;
            // The value is checked by cmonUtils; the log divides it by 1000, so interval holds
            // milliseconds.
            interval = cmonUtils.ValidateInterval(temp1);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Final  interval = " + (interval / 1000L) + " Seconds.");
            break;
          
          // ############### For Queue Manager ###################
          case 'm':
            queueManger = getAndCheckOptArg(isQueueManagerSet, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument queueManger = " + queueManger);
            isQueueManagerSet = true;           
            break;
          
          // ############### For Native Library ###################
          case 'n':
            nativeLibraryPath = getAndCheckOptArg(isNativeLibrarySet, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument nativeLibraryPath = " + nativeLibraryPath);
            isNativeLibrarySet = true;
            break;
     
          
          // ############### For QueuePatterns ###################
          case 'q':
            // false is passed instead of a seen flag, because -q may be repeated. Exact duplicates
            // are dropped, and since matching uses equals, "Q*" and "q*" are both kept.
            String queuePattern = getAndCheckOptArg(false, c, g);
            
            if (arrListofPattern.indexOf(queuePattern) < 0) 
            {
              arrListofPattern.add(queuePattern);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Queue Pattern = " + queuePattern);
            }
            else
              cmonLog.debugLogAlways(className, "parseOption", "", "", " duplicate queue pattern = " + queuePattern + ", Ignoring it");
            break;
            
          // ############### For Max Retry Count on error ###################
          case 'r':
            String retry = getAndCheckOptArg(isRetrySet, c, g);
            isRetrySet = true;
            try
            {
              // This sets the limit that runOnce compares with currentRetryCount. A value that
              // does not parse leaves the previous limit unchanged.
              maxRetryConnection = Integer.parseInt(retry);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry = " + maxRetryConnection);
            }
            catch (Exception e)
            {
              cmonLog.stackTraceLog(className, "", "", "", " Incorrect Argument Retry = " + retry + ", Setting default value 60", e);
            }
            break;
          
          // ############### For MQ Server ###################
          case 's':
            mqServerPath = getAndCheckOptArg(isMQServerSet, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument mqServerPath = " + mqServerPath);
            // This sets a JVM system property, not the process environment. useEnvVarMQSERVER
            // reads mqServerPath directly in any case.
            System.setProperty("MQSERVER", mqServerPath);
            isMQServerSet = true;
            break;
          
          // ############### For Stats Name  ###################
          case 't':
            stateType = getAndCheckOptArg(isStatsSet , c, g);
            isStatsSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the  statType = " + stateType);
            break;
            
          
          // ############### For cipher Suite ###################
          case 'u':
            cipherSuite = getAndCheckOptArg(isCipherSet , c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument cipherSuite = " + cipherSuite);
            isCipherSet = true;
            break;
          
          // ############### For MQServer ###################
          case 'v':
            useMQSERVER = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument useMQSERVER = " + useMQSERVER);
            break;
        
          // ############### For Connection Name ###################
          case 'x':
            // Stored in host:port form and split after the option loop.
            connectionName = getAndCheckOptArg(isConnectionSet, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument connectionName = " + connectionName);
            isConnectionSet = true;
            break;
        }
      }

      // ############### Validating options  ###################
      if (!isStatsSet)
        this.usage("Mandatory option [-t/--statsName] is missing");

      // Missing mandatory options are reported through usage, which raises a Critical event and
      // closes the monitor.
      if (!isQueueManagerSet)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E191", "Mandatory option [-m/--queueMgr] is missing", executor, cmonLog);
        this.usage("Mandatory option [-m/--queueMgr] is missing");
      }

      // A user without a password passes this check; connectToQueueManager then sends no
      // credentials at all.
      if (isPasswordSet && !isUserSet)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E147", "Mandatory option [-P/--pwd] or [-U/--user] is missing", executor, cmonLog);
        usage("Mandatory option [-P/--pwd] or [-U/--user] is missing");
      }

      // stateType must match one of the four constants, ignoring case; anything else goes to
      // usage.
      if (!stateType.equalsIgnoreCase(CHANNEL_STATS) && !stateType.equalsIgnoreCase(QUEUE_STATS) && 
            !stateType.equalsIgnoreCase(QUEUE_MANAGER_STATS) && !stateType.equalsIgnoreCase(LISTENER_STATS)) 
        usage("stats type should be one of them = " + CHANNEL_STATS + ", " + QUEUE_STATS + ", " + QUEUE_MANAGER_STATS + ", " + LISTENER_STATS);

      // With no -q given, the single pattern "*" is used, which fetchAllQueues sends as the queue
      // pattern.
      if (arrListofPattern.size() == 0)
      {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Queue or Queue pattern is not given, monitor will fetch all queue from queue manager");
        arrListofPattern.add("*");
      }
      
      // Parse hostName and port in case connection name is given in argument
      if(isConnectionSet)
      {
         String[] nameAndConnection = cmonUtils.split(connectionName, ":");
         if(nameAndConnection.length == 2)
         {
           hostName = nameAndConnection[0];
           try
           {
             port = Integer.parseInt(nameAndConnection[1]);
           }
           catch(NumberFormatException e)
           {
             cmonLog.stackTraceLog(className, "", "", "", "Exception while converting port into integer, therefore setting default port 1414 ", e);
             //set port to defalt
             port = 1414;
           }
         }
      }
      
      // ############### Initialising MQ Server Native Library  ###################
      if(!isConnectionSet && (init(nativeLibraryPath) == false))
      {
        // Because of the &&, init runs only when no connection name was given, so client mode
        // never changes java.library.path.
        Utils.logErrorMsg(className, outToClient, "ERR_E160", "Library Path <nativeLibraryPath> not set properly", executor, cmonLog);
        cmonLog.errorLog(className, "init", "", "", "Library Path " + "'" + nativeLibraryPath + " not match with system library path = " + System.getProperty("java.library.path").trim());
        logEvent("Critical", "Library Path " + "'" + nativeLibraryPath + "' not set properly");
        closeMonitor();
      }
    }
    catch(Exception ex)
    {
      // Any exception during parsing makes the method return false. main then closes the monitor;
      // startMonitor ignores the result.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception due to: ", ex);
      return false;
    }

    return true;
  }

  @Override
  public void usage(String where)
  {
    // Only raises the event and closes the monitor; parseOption keeps running after this call
    // returns.
    logEvent("Critical", "Error:"+ where);
    // We are closing monitor for stopping communication with the NDE.
    closeMonitor();
  }

  /**
   * Removes trailing spaces only, so leading spaces survive: "  Q1  " becomes "  Q1".
   */
  private String rtrim(String s) 
  { 
      return rtrim(s, ' '); 
  } 


  /**
   * Returns null for null and the input itself when it does not end with c. For "Q1  " the scan
   * starts at index 2, steps back to index 1 ('1') and returns "Q1"; an all-c string such as "   "
   * returns "".
   */
  private String rtrim(String s, char c) 
  { 
      if (s == null) 
          return null; 
      int len = s.length(); 
      if ((len == 0) || (s.charAt(len-1) != c)) 
          return s; 
      int i = len-2; 
      while ((i >= 0) && (s.charAt(i) == c)) 
          i--; 
      if (i < 0) 
          return ""; 
      else 
          return s.substring(0, i+1); 
  }
  
  public static void main(String[] args)
  {
    // Standalone run: settings come only from the command line, and closing ends the JVM because
    // neither server nor executor is set.
    cm_ibm_mq_ex_stats_v2 obj = new cm_ibm_mq_ex_stats_v2();
    obj.isFromMain = true;
    // In standalone mode all vector and data lines go to standard output.
    obj.outToClient = new DataOutputStream(System.out);
    // Collection starts only if parsing threw nothing. A missing mandatory option still returns
    // true here after usage has closed the monitor.
    if(obj.parseOption(args))
    {
      if (obj.printLevel.equalsIgnoreCase("header"))
      {
        obj.printVector();
      }
      else
        obj.runOnce();
    }
    else
      obj.closeMonitor();
  }
  
}
