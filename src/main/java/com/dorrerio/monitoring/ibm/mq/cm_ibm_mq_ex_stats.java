/*
 * Watches one IBM MQ queue. It reads its options, connects to a queue manager by one of several
 * routes, resolves an alias to its target queue, and refuses to go on when the queue's monitoring
 * reads as OFF. It then polls on a fixed interval, sending three prepared PCF requests on each
 * poll. From the replies it works out the fill percentage, the time to full, the time to empty and
 * the age of the oldest message, optionally appends a formatted row to a data file, and fills nine
 * CmonGraphData slots that printResult joins into one line. All connection state and the prepared
 * messages live on the instance, so parseOpt must run before runOnce, and a successful connect
 * must come before any poll.
 */
package com.dorrerio.monitoring.ibm.mq;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

import monitor.common.CmonConfig;
import monitor.common.CmonGraphData;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * A monitor instance is built around a Server, a MonitorExecutor or neither. That owner decides
 * where sendData writes, how logEvent reports, and whether closeMonitor ends a thread or the whole
 * JVM.
 */
public class cm_ibm_mq_ex_stats implements Monitor 
{
  /**
   * Used as the tag on every log call and as the program name passed to Getopt.
   */
  private String className = "cm_ibm_mq_ex_stats";
  
  /**
   * Created by setInitialConfig. Every method logs through cmonLog, so none of them may run before
   * a constructor has called setInitialConfig.
   */
  CmonConfig cmonConfig = null;
  CmonLog cmonLog = null;
  CmonUtils cmonUtils = null;

  Server server = null;
  MonParameters monParam = null;
  
  /**
   * These base names gain a test run suffix, and a partition suffix when there is one, before the
   * log object is built. The error name differs from the debug name by more than its suffix and
   * must be kept as it stands.
   */
  private String debugLogfileName = "cm_ibm_mq_ex_stats_debug";
  private String errorLogfileName = "cm_ibm_mq_ex_statsi_error";
  private String logfileNameExtn = ".log";
  
  /**
   * Set only by -m. parseOpt reports an error when -m or -q is absent.
   */
  private String queueManger = null;
  /**
   * Set by -q. For an alias queue, connectToQueueManagerAndParseQueueDetails overwrites it with
   * the resolved queue name, so every later PCF request targets the resolved queue.
   */
  private String queue = null;
  private String fileNameWithPath = null;
  /**
   * "NA" is the value meaning no test run. It leaves the log names without a suffix and is passed
   * to isTestOver and endMonitorThread.
   */
  private String strTestRun = "NA";
  /**
   * Milliseconds. It is both the sleep between polls and the divisor that turns per-poll counts
   * into per-second rates, so changing it changes the time-to-full and time-to-empty figures.
   */
  private long interval = 10000;
  /**
   * Zero means run until stopped. Option -d replaces it with an absolute deadline in epoch
   * milliseconds, not a length of time.
   */
  private long duration = 0;
  /**
   * A column header is written before the first row of each page of this many rows.
   */
  private int linesPerPage = 25;
  /**
   * Used only on the -x route. It is taken from the part after the colon in host:port, or stays
   * 1414.
   */
  private int portNumber = 1414;
  
  /**
   * Chooses the longer column set, which adds PQF, TQF, TQE, QOM, OQTS and OQTL.
   */
  private boolean isExtentedDataToBeDisplay = true;
  /**
   * Set by -t. It prefixes each row with the clock time and uses the header that has a Time
   * column.
   */
  private boolean isTimeToBeDisplay = false;
  private boolean isToShowHandleInfo = false;
  /**
   * Becomes true only after the data file opens in parseOpt. Every write to ps is guarded by this
   * flag.
   */
  private boolean makeMQLogs = false;
  /**
   * Marks the baseline poll. The first successful getDataFromMQManager call clears it and returns
   * false without filling the graph slots.
   */
  private boolean isParsingFirstTime = true;

  /**
   * Nine slots created by setObject on each runOnce call, filled by parseMQData and read by
   * printResult.
   */
  private CmonGraphData[] arrFileFieldData = null;
  private PrintStream ps = null;
  /**
   * Set by -v and -l. They choose the MQSERVER or MQCHLTAB route when -x is not given.
   */
  private boolean useMQSERVER = false, useMQCHLTAB = false;
  private String nativeLibraryPath = null,  channelName = null, channelTableName = null;
  private String connectionName = null,cipherSuite = null,mqServerPath = null;
  /**
   * retryCount counts failed library path checks in init. lines counts rows written since the last
   * header.
   */
  private int retryCount = 0,lines = 0;
  private OutputStream out = null;
  /**
   * Set to standard output when run from main, or to the server socket in startMonitor. It stays
   * null on the executor route, where output goes through the executor instead.
   */
  DataOutputStream outToClient = null;
  private String userId = null, password = null;
  /**
   * isNotNeedToMakeConnection is set after reconnectToServer succeeds, so the recursive runOnce
   * call skips a second connect.
   */
  private boolean isFromMain = false, isNotNeedToMakeConnection = false,isMonRunAsThread = false;
  
  /**
   * Connection objects and prepared requests shared between the connect, poll and close methods.
   * The three PCFMessage fields are rebuilt on every successful connect.
   */
  private MQQueueManager queueMgrObj = null;
  private PCFMessage[] pcfResp = null;
  private PCFMessageAgent pcfAgent = null;
  private PCFMessage inquireQueue = null;
  private PCFMessage queueStatus = null;
  private PCFMessage queueResetStats = null;
  private long partitionID = 0; 
  MonitorExecutor executor =  null;
  /**
   * Set by -E. The -P value is then passed through cmonUtils.decryptText before it goes into
   * MQEnvironment.password.
   */
  private boolean isPasswordEncrypted = false;

  /**
   * Builds the config, log and utils objects that everything else uses, and takes the test run,
   * partition and default interval from monParam. For example, test run 1234 with partition 5
   * gives a debug log named cm_ibm_mq_ex_stats_debug_1234_5.log.
   */
  private void setInitialConfig(MonParameters monParam)
  {
    cmonConfig = new CmonConfig();    

    // The "logs" entry is also the directory that parseOpt later uses for the data file.
    cmonConfig.addConfigParam("logFilePath", "logs");
    
    this.monParam = monParam;
    
    strTestRun  = Utils.getTestRun(monParam);
    
    partitionID = Utils.getPartitionID(monParam);
    
    // With no test run the base log names are used unchanged, whatever the partition.
    if(!strTestRun.equals("NA")) 
    {
      if (partitionID > 0)
      {
        debugLogfileName = debugLogfileName + "_" + strTestRun + "_" + partitionID;
        errorLogfileName = errorLogfileName + "_" + strTestRun + "_" + partitionID;
      }
      else
      {
        debugLogfileName = debugLogfileName + "_" + strTestRun;
        errorLogfileName = errorLogfileName + "_" + strTestRun;
      }
    }
    
    cmonLog = new CmonLog(debugLogfileName + logfileNameExtn, errorLogfileName + logfileNameExtn, cmonConfig);
    
    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
    
    // This is a default only. An -i option parsed later replaces it.
    interval = Utils.getDefaultInterval(monParam);
  }
  //Constuctor 
  public cm_ibm_mq_ex_stats(Server server)
  {
    // Server route. Output goes to the server's socket and its heartbeat is checked on every loop
    // pass.
    this.server = server;
    setInitialConfig(server.monParameters);
  } 

  public cm_ibm_mq_ex_stats(MonitorExecutor executor)
  {
    // Executor route. Output and events go through the executor, and isMonitorOver is the stop
    // signal.
    this.executor = executor;
    setInitialConfig(executor.getMonParameters());
  }

  public cm_ibm_mq_ex_stats()
  {
    // Used by main. With neither owner set, sendData writes to outToClient and closeMonitor calls
    // System.exit.
    setInitialConfig(null);
  }  
  
  /**
   * Stand-alone entry point. isFromMain makes runOnce wrap standard output before it connects.
   */
  public static void main(String []args)
  {
    cm_ibm_mq_ex_stats cm_ibm_mq_ex_stats = new cm_ibm_mq_ex_stats();
    
    cm_ibm_mq_ex_stats.isFromMain = true;
    cm_ibm_mq_ex_stats.parseOpt(args);
    cm_ibm_mq_ex_stats.runOnce();
  }

  /**
   * Per-poll snapshot of queue figures. getDataFromMQManager builds a fresh one on each call, so
   * no value carries over between polls.
   */
  class MQData 
  {
    private int qMaxMsgLength = 0;
    private int qMaxQDepth = 0;
    private int qOpenInputCount = 0;
    private int qOpenOutputCount = 0;    
    private int qUncommittedMsgs = 0;
    private int qCurrentQDepth = 0;
    /**
     * Filled from the statistics reset reply, so this count covers only the time since the
     * previous reset request.
     */
    private int qMsgDeqCount = 0;
    private int qMsgEnqCount = 0;
    /**
     * Current depth divided by maximum depth, times 100. It is stored here for the row formatter
     * and for graph slot 8.
     */
    private float qPercentQueueFull = 0;
    private int qOldestMsgAge = 0;
    private int qTimeToQueueFull = 0;
    private int qTimeToQueueEmpty = 0;
    
    /**
     * The outer instance's objects are passed in rather than read through the enclosing class.
     */
    private CmonConfig cmonConfig = null;
    private CmonLog cmonLog = null;
    private CmonUtils cmonUtils = null;
    
    public MQData(CmonConfig cmonConfig, CmonLog cmonLog, CmonUtils cmonUtils)
    {
      this.cmonConfig = cmonConfig;
      this.cmonLog = cmonLog;
      this.cmonUtils = cmonUtils;      
    }
    
    protected int getqMaxMsgLength() 
    {
      return qMaxMsgLength;
    }

    protected void setqMaxMsgLength(int qMaxMsgLength) 
    {
      // Each setter logs its value before storing it. Open input and output counts are set twice
      // per poll, so they appear twice in the debug log.
      cmonLog.debugLog(className, "setqMaxMsgLength", "", "", "Setting qMaxMsgLength: " + qMaxMsgLength);

      this.qMaxMsgLength = qMaxMsgLength;

    }

    protected int getqMaxQDepth() 
    {
      return qMaxQDepth;
    }

    protected void setqMaxQDepth(int qMaxQDepth) 
    {
      cmonLog.debugLog(className, "setqMaxQDepth", "", "", "Setting qMaxQDepth: " + qMaxQDepth);

      this.qMaxQDepth = qMaxQDepth;
    }

    protected int getqOpenInputCount() 
    {
      return qOpenInputCount;
    }

    protected void setqOpenInputCount(int qOpenInputCount) 
    {
      cmonLog.debugLog(className, "setqOpenInputCount", "", "", "Setting qOpenInputCount: " + qOpenInputCount);

      this.qOpenInputCount = qOpenInputCount;
    }

    protected int getqOpenOutputCount() 
    {
      return qOpenOutputCount;
    }

    protected void setqOpenOutputCount(int qOpenOutputCount) 
    {
      cmonLog.debugLog(className, "setqOpenOutputCount", "", "", "Setting qOpenOutputCount: " + qOpenOutputCount);

      this.qOpenOutputCount = qOpenOutputCount;
    }

    protected int getqUncommittedMsgs() 
    {
      return qUncommittedMsgs;
    }

    protected void setqUncommittedMsgs(int qUncommittedMsgs) 
    {
      cmonLog.debugLog(className, "setqUncommittedMsgs", "", "", "Setting qUncommittedMsgs: " + qUncommittedMsgs);

      this.qUncommittedMsgs = qUncommittedMsgs;
    }

    protected int getqCurrentQDepth() 
    {
      return qCurrentQDepth;
    }

    protected void setqCurrentQDepth(int qCurrentQDepth) 
    {
      cmonLog.debugLog(className, "setqCurrentQDepth", "", "", "Setting qCurrentQDepth: " + qCurrentQDepth);

      this.qCurrentQDepth = qCurrentQDepth;
    }

    protected int getqMsgDeqCount() 
    {
      return qMsgDeqCount;
    }

    protected void setqMsgDeqCount(int qMsgDeqCount) 
    {
      cmonLog.debugLog(className, "setqMsgDeqCount", "", "", "Setting qMsgDeqCount: " + qMsgDeqCount);

      this.qMsgDeqCount = qMsgDeqCount;
    }

    protected int getqMsgEnqCount() 
    {
      return qMsgEnqCount;
    }

    protected void setqMsgEnqCount(int qMsgEnqCount) 
    {
      cmonLog.debugLog(className, "setqMsgEnqCount", "", "", "Setting qMsgEnqCount: " + qMsgEnqCount);

      this.qMsgEnqCount = qMsgEnqCount;
    }

    protected float getqPercentQueueFull() 
    {
      return qPercentQueueFull;
    }

    protected void setqPercentQueueFull(float qPercentQueueFull) 
    {
      cmonLog.debugLog(className, "setqPercentQueueFull", "", "", "Setting qPercentQueueFull: " + qPercentQueueFull);

      this.qPercentQueueFull = qPercentQueueFull;
    }

    protected int getqOldestMsgAge() 
    {
      return qOldestMsgAge;
    }

    protected void setqOldestMsgAge(int qOldestMsgAge) 
    {
      cmonLog.debugLog(className, "setqOldestMsgAge", "", "", "Setting qOldestMsgAge: " + qOldestMsgAge);

      this.qOldestMsgAge = qOldestMsgAge;
    }

    protected int getqTimeToQueueFull() 
    {
      return qTimeToQueueFull;
    }

    protected void setqTimeToQueueFull(int qTimeToQueueFull) 
    {
      cmonLog.debugLog(className, "setqTimeToQueueFull", "", "", "Setting qTimeToQueueFull: " + qTimeToQueueFull);

      this.qTimeToQueueFull = qTimeToQueueFull;
    }

    protected int getqTimeToQueueEmpty() 
    {
      return qTimeToQueueEmpty;
    }

    protected void setqTimeToQueueEmpty(int qTimeToQueueEmpty) 
    {
      cmonLog.debugLog(className, "setqTimeToQueueEmpty", "", "", "Setting qTimeToQueueEmpty: " + qTimeToQueueEmpty);

      this.qTimeToQueueEmpty = qTimeToQueueEmpty;
    }    
  }
  
  /**
   * Points java.library.path at the MQ native library folder, defaulting to /opt/mqm/java/lib64/.
   * parseOpt calls it only when -x is absent.
   */
  private void init(String nativeLibraryPath)
  {
    cmonLog.debugLog(className, "init", "", "", "Method Starts");
    if(null != nativeLibraryPath)
    {
      cmonLog.debugLog(className, "init", "", "", "Native Library is loaded from '" + nativeLibraryPath + "'");
    }
    else 
    {
      cmonLog.debugLog(className, "init", "", "", "Native Library is loaded from local path '/opt/mqm/java/lib64/'");
      // The fallback is assigned after the log message, so the message and the later property
      // check both use the same path.
      nativeLibraryPath = "/opt/mqm/java/lib64/";
    }
    
    try 
    {
      // Setting the property alone does not change where the running class loader searches.
      System.setProperty("java.library.path", nativeLibraryPath);
      // clearing sys_paths forces the class loader to re-read java.library.path
      Field fieldSysPath = ClassLoader.class.getDeclaredField ("sys_paths");
      // Nulling the private static sys_paths field of ClassLoader, as the comment above says,
      // makes it re-read the property on the next native load. On failure the catch block logs the
      // error and calls closeMonitor(-1).
      fieldSysPath.setAccessible (true);
      fieldSysPath.set (null, null);
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E136", e.getMessage(), executor, cmonLog);

      cmonLog.stackTraceLog(className, "init", "", "", "Exception due to native code library failed to load.\n", e);
      cmonLog.errorLog(className, "init", "", "", "Error due to native code library failed to load");
      
      logEvent("Critical","Error due to native code library failed to load");
      // In main mode this exits the JVM with status -1. Under a server or executor it ends the
      // monitor thread.
      closeMonitor(-1);
    }

    // Confirms the property took the new value. On a mismatch the message increments retryCount
    // and init calls itself while the count is at most 5, so the sixth mismatch in a row closes
    // the monitor.
    if(!System.getProperty("java.library.path").trim().equals(nativeLibraryPath))
    {
      cmonLog.errorLog(className, "init", "", "", "Library Path '" + nativeLibraryPath + "' not set properly, retry sor setting library path for time '" + retryCount++ + "'");
      
      logEvent("Critical","Library Path '" + nativeLibraryPath + "' not set properly");
      if(retryCount <= 5)
      { 
        init(nativeLibraryPath);  //setting Native Library Path 
      } 
      else 
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E136", "Library Path <nativeLibraryPath> not set properly", executor, cmonLog);

        cmonLog.errorLog(className, "init", "", "", "Library Path '" + nativeLibraryPath + "' not set properly , after retry 5 times. Monitor Exiting");
        logEvent("Critical","Library Path '" + nativeLibraryPath + "' not set properly , after retry 5 times. Monitor Exiting");
        closeMonitor();
      }
    }
  }

  /**
   * Every event is also written to the error log, whichever route delivers it.
   */
  private void logEvent(String severity, String message) 
  {
    if(executor != null)
    {
      // Executor route: the event text is built by cmonUtils and handed to the executor. Otherwise
      // it is written to outToClient.
      executor.sendOutput(cmonUtils.get_ns_log_event(cmonLog, severity, message), true);
    }
    else
      cmonUtils.ns_log_event(outToClient, cmonLog, severity, message);

    cmonLog.errorLog(className, "logEvent", "", "", message);
  }
  
  /**
   * Turns a channel table path given by -b into a file URL. It returns null when the URL cannot be
   * formed.
   */
  public URL useClientChannelTable(String inputParam)
  {
    URL location = null;
    try
    {
      location = new File(inputParam).toURI().toURL();
    }
    catch (MalformedURLException urlMalformed)
    {
    }
    
    return location;
  }

  /**
   * Locates the channel table from the MQCHLLIB directory and MQCHLTAB file name. Defaults are "."
   * and AMQCLCHL.TAB, so with MQCHLLIB=/var/mqm and MQCHLTAB unset the result is
   * /var/mqm/AMQCLCHL.TAB.
   */
  public URL useEnvVarMQCHLTAB()
  {
    String mqChllib = null, tableName = null;
    URL location = null;
    mqChllib = System.getenv("MQCHLLIB");
    tableName = System.getenv("MQCHLTAB");
    if (tableName == null)
      tableName = new String("AMQCLCHL.TAB");

    if (mqChllib == null)
      mqChllib = new String(".");

    try
    {
      location = new File(mqChllib + System.getProperty("file.separator") + tableName).toURI().toURL();
    }
    catch (MalformedURLException urlMalformed)
    {
    }
    return location;
  }
  
  /**
   * Parses a CHANNEL/TRANSPORT/host(port) string into the static MQEnvironment fields. The -s
   * value takes priority over the MQSERVER environment variable.
   */
  public void useEnvVarMQSERVER()
  {
    String mqServerInfo = null;
    int slashPosition = 0, lastSlashPosition = 0;
    int openBracketPosition = 0, closeBracketPosition = 0;
    // The -s option also sets a system property named MQSERVER, but System.getenv here reads only
    // the real environment. mqServerPath is therefore checked first.
    mqServerInfo = (mqServerPath != null) ? mqServerPath : System.getenv("MQSERVER");

    // Defaults apply when neither -s nor MQSERVER is set, or the value contains no '/'.
    MQEnvironment.channel = "SYSTEM.DEF.SVRCONN";
    MQEnvironment.hostname = "127.0.0.1";
    MQEnvironment.port = 1414;

    if (mqServerInfo != null)
    {
      // The channel is everything before the first '/', and the host is everything after the last
      // '/'. The middle transport field is skipped.
      slashPosition = mqServerInfo.indexOf('/');
      lastSlashPosition = mqServerInfo.lastIndexOf('/');
      if ((slashPosition != -1) && (lastSlashPosition != -1))
      {
        MQEnvironment.channel = mqServerInfo.substring(0, slashPosition);
        openBracketPosition = mqServerInfo.indexOf('(');
        // For "SVR.CONN/TCP/mqhost(1415)", the host is mqhost and the port is 1415. Without a '('
        // the whole tail is the host and the port stays at 1414.
        if (openBracketPosition != -1)
        {
          MQEnvironment.hostname = mqServerInfo.substring(lastSlashPosition + 1, openBracketPosition);
          closeBracketPosition = mqServerInfo.lastIndexOf(')');
          MQEnvironment.port = new Integer(mqServerInfo.substring(openBracketPosition + 1, closeBracketPosition));
        }
        else
        {
          MQEnvironment.hostname = mqServerInfo.substring(lastSlashPosition + 1);
        }
      }
    }
  }

  /**
   * Opens the queue manager connection and a PCF agent, then logs queue manager and queue
   * attributes. It checks the queue type and monitoring setting, and finally builds the three
   * requests that each poll sends. It returns false on any failure, and closes the connection
   * first where a connection already exists.
   */
  private boolean connectToQueueManagerAndParseQueueDetails()
  {

    cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "Method Starts");
    
    SimpleDateFormat sdf = null;
    Date dt = null;
    
    try
    {
      // MQEnvironment fields are static and shared by the whole JVM. The lock keeps one monitor's
      // channel, host, port and credentials from being changed by another thread before
      // MQQueueManager reads them.
      synchronized (MQEnvironment.class)
      {
      // Route precedence: -x host details first, then -v (MQSERVER), then -l (MQCHLTAB
      // environment), then -b (channel table file), then a plain connect by name.
      if (connectionName != null)
      {
        MQEnvironment.channel = channelName;
        MQEnvironment.port = portNumber;
        MQEnvironment.hostname = connectionName;
        // Credentials are applied only when both -U and -P were given.
        if ((userId !=null) && (password !=null))
        {
          MQEnvironment.userID = userId;
          String pass = password;
          if (isPasswordEncrypted)
          {
            pass = cmonUtils.decryptText(password);
          }
          MQEnvironment.password = pass;
        }
        if (cipherSuite !=null)
        {
          MQEnvironment.sslCipherSuite = cipherSuite;
        }
        queueMgrObj = new MQQueueManager(queueManger);
      }
      else
      {
        if (useMQSERVER)
        {
          useEnvVarMQSERVER();
          queueMgrObj = new MQQueueManager(queueManger);
        }
        else if (useMQCHLTAB)
        {
          queueMgrObj = new MQQueueManager(queueManger, useEnvVarMQCHLTAB());
        }
        else if (channelTableName !=null)
        {
          queueMgrObj = new MQQueueManager(queueManger, useClientChannelTable(channelTableName));
        }
        else
        {
          queueMgrObj = new MQQueueManager(queueManger);
        }
      }
      }
    }
    catch(MQException mqe)
    {
      // The channel, host and port go into the message only on the routes that set them: -x or -v.
      cmonLog.stackTraceLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "Exception due to: ", mqe);
      String strExceptionLog = "Error in making connection to ";
      String strException = null;
      String strException1 = null;
      if ((connectionName !=null) || useMQSERVER)
      {
        strException = "channel '" + MQEnvironment.channel + "', hostname '" + MQEnvironment.hostname + "', port '" + MQEnvironment.port + "', ";
      }
      strException1 = " queue mamnger '" + queueManger + "', for the queue '" + queue + "'" ;
      if (strException !=null)
      {
        strException = strExceptionLog + strException + strException1 ;
        cmonLog.errorLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", strException);
        logEvent("Critical",strException);
      }
      else
        {
          strException = strExceptionLog + strException1 ;
          cmonLog.errorLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", strException);
          logEvent("Critical",strException);
        }
      return false;
    }
    
    try
    {
      // The agent sends PCF requests over the open queue manager connection. Its reply queue name
      // is logged for tracing.
      pcfAgent = new PCFMessageAgent(queueMgrObj);
      
      cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "PCF Message Agent reply queue name is '" + pcfAgent.getReplyQueueName() + "'");
    }
    catch(PCFException pcfe)
    {
      cmonLog.stackTraceLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "Exception due to: ", pcfe);
      
      return false;
    }
    catch(MQException mqe)
    {
      cmonLog.stackTraceLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "Exception due to: ", mqe);

      return false;
    }

    // PCF command and parameter ids below are numeric MQ constants
    PCFMessage inquireQMgr = new PCFMessage (2);
    // Asks for eight queue manager attributes, which are only logged and written to the data file.
    inquireQMgr.addParameter (1001, new int [] {2, 31, 11, 13, 14, 33, 32, 123});

    try
    {
      //this is the line that throws an exception if there really is no qmgr response.
      pcfResp = pcfAgent.send (inquireQMgr);
      
      cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "Connected to queue manager '" + queueManger + "'");
      
      cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "PLATFORM(" + (Translate.platformToString(pcfResp[0].getIntParameterValue(32))) + ") LEVEL(" + pcfResp[0].getIntParameterValue(31) + ") " + "CCSID(" + pcfResp[0].getIntParameterValue(2) + ")");

      cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "MAXHANDS(" + pcfResp[0].getIntParameterValue(11) + ") MAXMSGL(" + pcfResp[0].getIntParameterValue(13) +
                           ") MAXPRTY(" + pcfResp[0].getIntParameterValue(14) + ") MAXUMSGS(" + pcfResp[0].getIntParameterValue(33) + ") " + "MONQ(" + Translate.monitoringTypeToString(pcfResp[0].getIntParameterValue(123)) + ")");
      
      // The same details go to the data file when it is open, as a readable connection header.
      if(makeMQLogs) 
      {
        sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm");
        dt = new Date(System.currentTimeMillis());
        
        ps.println(dt + "|Connected to queue manager '" + queueManger + "'");
        ps.println();
        ps.println("PLATFORM(" + (Translate.platformToString(pcfResp[0].getIntParameterValue(32))) + ") LEVEL(" + pcfResp[0].getIntParameterValue(31) + ") " + "CCSID(" + pcfResp[0].getIntParameterValue(2) + ")");
        ps.println("MAXHANDS(" + pcfResp[0].getIntParameterValue(11) + ")" + " MAXMSGL(" + pcfResp[0].getIntParameterValue(13) + ")" +
                           " MAXPRTY(" + pcfResp[0].getIntParameterValue(14) + ")" + " MAXUMSGS(" + pcfResp[0].getIntParameterValue(33) + ")" + " MONQ(" + Translate.monitoringTypeToString(pcfResp[0].getIntParameterValue(123)) + ")");
        ps.println();
      }

      cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "Inquiring queue type for queue name '" + queue);

      // The first queue inquiry fetches only the attribute that the switch below reads, to tell
      // the queue type.
      inquireQueue = new PCFMessage (13);
      inquireQueue.addParameter (2016, queue);
      inquireQueue.addParameter (1002, new int [] {20});
      pcfResp = pcfAgent.send (inquireQueue);
      
      // A value of 1 is handled as a local queue and 3 as an alias. Any other value throws an
      // MQException with reason 2043, which is caught below, closes the connection and returns
      // false.
      switch (pcfResp[0].getIntParameterValue(20))
      {
        case 1:
          cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "Processing LOCAL queue '" + queue + "'");
          if(makeMQLogs) { ps.println("Processing LOCAL queue '" + queue + "'");}
          break;

        case 3:
          cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "Resolving ALIAS queue '" + queue + "'");
          if(makeMQLogs) {ps.println("Resolving ALIAS queue '" + queue + "'");}

          // The alias branch asks again, this time for the name attribute, and replaces queue with
          // the trimmed result. The full inquiry that follows therefore describes the resolved
          // queue.
          inquireQueue = new PCFMessage(13);
          inquireQueue.addParameter (2016, queue);
          inquireQueue.addParameter (20, 3);
          inquireQueue.addParameter (1002, new int [] { 2002 } );

          pcfResp = pcfAgent.send (inquireQueue);
          queue = rtrim(pcfResp[0].getStringParameterValue(2002));
          
          cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "ALIAS resolved to LOCAL queue '" + queue + "'");
          if(makeMQLogs) { ps.println("ALIAS resolved to LOCAL queue '" + queue + "'");}
          break;

        default:
          cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "Only LOCAL and ALIAS queues are supported!");
          if(makeMQLogs) { ps.println("Only LOCAL and ALIAS queues are supported!");}
          
          throw new MQException(2, 2043, null);
      }

      // Full attribute inquiry. The reply's parameters are read below for logging, for the data
      // file header and for the monitoring check.
      inquireQueue = new PCFMessage(13);
      inquireQueue.addParameter (2016, queue);
      inquireQueue.addParameter (1002, new int [] {1009});

      pcfResp = pcfAgent.send (inquireQueue);
      
      cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "DESC(" + rtrim(pcfResp[0].getStringParameterValue(2013)) + ")");
      cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "CRDATE(" + rtrim(pcfResp[0].getStringParameterValue(2004)) + ") " +
                   "CRTIME(" + pcfResp[0].getStringParameterValue(2005) + ") " +
                   "ALTDATE(" + rtrim(pcfResp[0].getStringParameterValue(2027)) + ") " +
                   "ALTTIME(" + pcfResp[0].getStringParameterValue(2028) + ")");
      cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "CLUSTER(" +rtrim(pcfResp[0].getStringParameterValue(2029)) + ") " + "CLUSNL(" + rtrim(pcfResp[0].getStringParameterValue(2030)) + ")");
      // These checks only choose log text. They do not change the connection or the polling.
      if (pcfResp[0].getIntParameterValue(61) == 0)
      {
        cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "DEFBIND(OPEN)");
      }
      else
      {
        cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "DEFBIND(NOT FIXED)");
      }
      cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "BOTHRESH(" + pcfResp[0].getIntParameterValue(22) + ")" + " BOQNAME(" +
                   rtrim(pcfResp[0].getStringParameterValue(2019)) + ")");
      cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "MONQ(" + Translate.monitoringTypeToString(pcfResp[0].getIntParameterValue(123)) + ") " );
      //if the monitoring of queue is on, then only we will get the stat, else not.
      
      if(Translate.monitoringTypeToString(pcfResp[0].getIntParameterValue(123)).equals("OFF"))
      {
        // Polling is refused when monitoring reads as OFF. The connection is closed before
        // returning false, so a retry from reconnectToServer starts from a new connection.
        cmonLog.errorLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "Enable MONQ Keyword, to get MQ stat data");
        logEvent("Critical", "Enable MONQ Keyword, to get MQ stat data");
        closeConnectionOfMQManager();
        return false;
      }

      if (pcfResp[0].getIntParameterValue(12) == 0)
      {
        cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "USAGE(NORMAL) ");
      }
      else
      {
        cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "USAGE(XMIT) ");
      }

      if (pcfResp[0].getIntParameterValue(24) == 0)
      {
        cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "NOTRIGGER");
      }
      else
      {
        cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "TRIGGER");
        switch ( pcfResp[0].getIntParameterValue(28))
        {
          case 0:
            cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "TRIGTYPE(NONE)");
            break;
          case 1:
            cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "TRIGTYPE(FIRST)");
            break;
          case 2:
            cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "TRIGTYPE(EVERY)");
            break;
          case 3:
            cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "TRIGTYPE(DEPTH)");
            break;
        }
        cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", " TRIGDPTH(" +
                     pcfResp[0].getIntParameterValue(29) + ")");
        cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "TRIGDATA(" +
                     rtrim(pcfResp[0].getStringParameterValue(2023)) + ")");
        cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "INITQ(" +
                     rtrim(pcfResp[0].getStringParameterValue(2008)) + ")");
        cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "PROCESS(" +
                     rtrim(pcfResp[0].getStringParameterValue(2012)) + ")");
      }
      // Repeats the logged queue attributes in the data file, in the same order.
      if(makeMQLogs)
      {
        ps.println();
        ps.println("DESC(" + rtrim(pcfResp[0].getStringParameterValue(2013)) + ")");
        ps.println("CRDATE(" + rtrim(pcfResp[0].getStringParameterValue(2004)) + ") " +
                           "CRTIME(" + pcfResp[0].getStringParameterValue(2005) + ") " +
                           "ALTDATE(" + rtrim(pcfResp[0].getStringParameterValue(2027)) + ") " +
                           "ALTTIME(" + pcfResp[0].getStringParameterValue(2028) + ")");
        ps.print("CLUSTER(" + rtrim(pcfResp[0].getStringParameterValue(2029)) + ") " + "CLUSNL(" + rtrim(pcfResp[0].getStringParameterValue(2030)) + ") ");

        if (pcfResp[0].getIntParameterValue(61) == 0)
        {
          ps.println("DEFBIND(OPEN)");
        }
        else
        {
          ps.println("DEFBIND(NOT FIXED)");
        }

        ps.println("BOTHRESH(" + pcfResp[0].getIntParameterValue(22) + ") " + "BOQNAME(" +
          rtrim(pcfResp[0].getStringParameterValue(2019)) + ")");

        ps.print("MONQ(" + Translate.monitoringTypeToString(pcfResp[0].getIntParameterValue(123)) + ") ");
        if (pcfResp[0].getIntParameterValue(12) == 0)
        {
          ps.print("USAGE(NORMAL) ");
        }
        else
        {
          ps.print("USAGE(XMIT) ");
        }
        if (pcfResp[0].getIntParameterValue(24) == 0)
        {
          ps.println("NOTRIGGER");
        }
        else
        {
          ps.println("TRIGGER");
          ps.print("TRIGTYPE(");
          switch ( pcfResp[0].getIntParameterValue(28))
          {
            case 0:
              ps.print("NONE");
              break;
            case 1:
              ps.print("FIRST");
              break;
            case 2:
              ps.print("EVERY");
              break;
            case 3:
              ps.print("DEPTH");
              break;
          }
          ps.println(") TRIGDPTH(" + pcfResp[0].getIntParameterValue(29) + ")");
          ps.println("TRIGDATA(" + rtrim(pcfResp[0].getStringParameterValue(2023)) + ")");
          ps.println("INITQ(" + rtrim(pcfResp[0].getStringParameterValue(2008)) + ")");
          ps.println("PROCESS(" + rtrim(pcfResp[0].getStringParameterValue(2012)) + ")");
        }
        ps.println();
      }
    }
    catch (IOException ioe)
    {
      cmonLog.stackTraceLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "IOException due to: ", ioe);
      
      return false;
    }
    catch (MQException ex)
    {
      // The reason code is always logged. For 3200 a line saying the queue does not exist is
      // added, and the connection is then closed.
      cmonLog.errorLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "Processing ended with reason code " + ex.reasonCode);
      if(ex.reasonCode == 3200)
      {
        cmonLog.errorLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "Queue '" + queue + "' does not exits!");
      }
      cmonLog.stackTraceLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "MQException due to: ", ex);
      closeConnectionOfMQManager();
      
      return false;
    }

    //prepare the messages sent on every poll
    inquireQueue = new PCFMessage(13);
    inquireQueue.addParameter (2016, queue);
    // Restricts the poll inquiry to the queue type the switch above logs as LOCAL, which is why an
    // alias was resolved first.
    inquireQueue.addParameter (20, 1);
    inquireQueue.addParameter (1002, new int [] {13, 15, 9, 10, 17, 18, 3});
    // The statistics reset reply supplies the enqueue and dequeue counts. Each send starts a new
    // counting period, so these counts cover one poll interval.
    queueResetStats = new PCFMessage(17);
    queueResetStats.addParameter (2016, queue);

    // The status request supplies uncommitted messages, open counts, current depth, oldest message
    // age and a two-value time list.
    queueStatus = new PCFMessage(41);
    queueStatus.addParameter (2016, queue);
    queueStatus.addParameter (1103, 1105);
    queueStatus.addParameter (1026, new int [] {1027, 17, 18, 3, 1227, 1226});

    return true;
  }
  
  /**
   * One poll: sends the attribute, status and reset requests in that order and derives the
   * computed columns. It writes the header and row to the data file, then fills the graph slots.
   * It returns true only when slots were filled, so it returns false on the baseline poll and on
   * any MQ or IO error.
   */
  private boolean getDataFromMQManager()
  {
    cmonLog.debugLog(className, "getDataFromMQManager", "", "", "Method Starts");
    
    int[] longIntArr = {0,0};
    try 
    {
      MQData objMQData = new MQData(cmonConfig, cmonLog, cmonUtils);

      // It relies on inquireQueue, queueStatus and queueResetStats, which only a successful
      // connect builds.
      pcfResp = pcfAgent.send(inquireQueue);
      objMQData.setqMaxMsgLength(pcfResp[0].getIntParameterValue(13));
      objMQData.setqMaxQDepth(pcfResp[0].getIntParameterValue(15));
      int inhibitGet = pcfResp[0].getIntParameterValue(9);
      int inhibitPut = pcfResp[0].getIntParameterValue(10);
      objMQData.setqOpenInputCount(pcfResp[0].getIntParameterValue(17));
      objMQData.setqOpenOutputCount(pcfResp[0].getIntParameterValue(18));
      // E = enabled, D = inhibited
      char g = (inhibitGet == 0) ? 'E' : 'D';
      char p = (inhibitPut == 0) ? 'E' : 'D';

      pcfResp = pcfAgent.send(queueStatus);
      objMQData.setqUncommittedMsgs(pcfResp[0].getIntParameterValue(1027));
      // The open counts from the status reply overwrite those just taken from the attribute reply,
      // so the status values are the ones reported.
      objMQData.setqOpenInputCount(pcfResp[0].getIntParameterValue(17));
      objMQData.setqOpenOutputCount(pcfResp[0].getIntParameterValue(18));
      objMQData.setqCurrentQDepth(pcfResp[0].getIntParameterValue(3));
      // Oldest message age in seconds, shown in the largest whole unit. For example, 5000 becomes
      // 5000/3600 = "1h", 90 becomes "1m", and zero or less leaves the column blank. Thirty days
      // and above (2592000 s) prints ">30d".
      int oldestMsg = pcfResp[0].getIntParameterValue(1227);
      String qom = "";

      if (oldestMsg <= 0)
          qom = "";
      else if (oldestMsg < 60)
          qom = String.valueOf(oldestMsg) + "s";
      else if (oldestMsg < 3600)
          qom = String.valueOf(oldestMsg / 60) + "m";
      else if (oldestMsg < 86400)
          qom = String.valueOf(oldestMsg / 3600) + "h";
      else if (oldestMsg < 2592000)
          qom = String.valueOf(oldestMsg / 86400) + "d";
      else
          qom = ">30d";
      // This two-value list is printed as OQTS and OQTL after dividing by 1,000,000. For example,
      // 2500000 shows as 2.50s.
      int[] longInt = pcfResp[0].getIntListParameterValue(1226);
      // Sent last, so its counting period ends after the status snapshot above.
      pcfResp = pcfAgent.send(queueResetStats);
      objMQData.setqMsgDeqCount(pcfResp[0].getIntParameterValue(38));
      objMQData.setqMsgEnqCount(pcfResp[0].getIntParameterValue(37));

      // Float division, so depth 1000 of max 5000 gives 20.0. A max depth of 0 gives Infinity or
      // NaN rather than an exception.
      float pName = ((float)((float)((float)objMQData.getqCurrentQDepth()/(float)objMQData.getqMaxQDepth())*100));
      objMQData.setqPercentQueueFull(pName);
      //calculation of time to queue full
      int timeToFull = 0;
      if ((objMQData.getqMsgEnqCount() > 0) && (objMQData.getqMsgEnqCount() != objMQData.getqMsgDeqCount()))
      {
        // Projected time until the queue is full: free slots divided by the net enqueue rate per
        // second. For example, max depth 5000, depth 1000, 300 enqueued, 100 dequeued and
        // interval 10000 ms give 4000 / (200 / 10) = 200 seconds, which the buckets below show as
        // "3m". A negative result, meaning dequeues outpace enqueues, is clamped to 0,
        // and 0 prints as an empty column.
        timeToFull = Math.round((float)(objMQData.getqMaxQDepth() - objMQData.getqCurrentQDepth()) / ((float)(objMQData.getqMsgEnqCount() - objMQData.getqMsgDeqCount()) / ((float)interval / 1000)));
        if(timeToFull < 0)
          timeToFull = 0;
      }
      // Same bucketing as the oldest-message column, except that values of thirty days or more
      // print "inf" and 0 prints blank.
      String tqf = "";
      if (timeToFull == 0)
        tqf = "";
      else if (timeToFull < 60)
        tqf = String.valueOf(timeToFull) + "s";
      else if (timeToFull < 3600)
        tqf = String.valueOf(timeToFull/60) + "m";
      else if (timeToFull < 86400)
        tqf = String.valueOf(timeToFull/3600) + "h";
      else if (timeToFull < 2592000)
        tqf = String.valueOf(timeToFull/86400) + "d";
      else
        tqf = "inf";
      //calculation for time to queue empty
      int timeToEmpty = 0;
      // Projected seconds until empty: current depth divided by the net dequeue rate per second.
      // For example, depth 600, 250 dequeued, 50 enqueued and a 10000 ms interval give 600 / (200
      // / 10) = 30, shown as "30s". When enqueues outpace dequeues the result is negative and is
      // clamped to 0, which prints blank.
      if ((objMQData.getqCurrentQDepth() > 0) && (objMQData.getqMsgDeqCount() != objMQData.getqMsgEnqCount()))
      {
        timeToEmpty = Math.round((float)objMQData.getqCurrentQDepth() / ((float)(objMQData.getqMsgDeqCount() - objMQData.getqMsgEnqCount()) / ((float)interval / 1000)));
        if(timeToEmpty < 0)
          timeToEmpty = 0;
      }
      String tqe ="";
      if (timeToEmpty == 0)
        tqe = "";
      else if (timeToEmpty < 60)
        tqe = String.valueOf(timeToEmpty) + "s";
      else if (timeToEmpty < 3600)
        tqe = String.valueOf(timeToEmpty/60) + "m";
      else if (timeToEmpty < 86400)
        tqe = String.valueOf(timeToEmpty/3600) + "h";
      else if (timeToEmpty < 2592000)
        tqe = String.valueOf(timeToEmpty/86400) + "d";
      else
        tqe = "inf";

      //Display data
      cmonLog.debugLog(className, "getDataFromMQManager", "", "", "Showing data...");
      // A header is written when the row counter is 0. With 25 lines per page, headers come before
      // rows 1, 26, 51 and so on. The debug log gets one sample line at the same moments.
      if(lines == 0) 
      {
        if(makeMQLogs) 
        {
          ps.println();
        }

        if(isTimeToBeDisplay) 
        {
          if(isExtentedDataToBeDisplay)
          {
            cmonLog.debugLog(className, "getDataFromMQManager", "", "", "Time: '"  + Calendar.getInstance() + ", MxML: '" + objMQData.getqMaxMsgLength() + "', MxQD: '" + objMQData.getqMaxQDepth() + "', G: '" + g + "', P: '" + p + "', OIC:" + objMQData.getqOpenInputCount() + ", OUC: '" + objMQData.getqOpenOutputCount() + ", MDC: '" + objMQData.getqMsgDeqCount() + ", MEC: '" + objMQData.getqMsgEnqCount() + ", UNC: " + objMQData.getqUncommittedMsgs() + ", CQD: " + objMQData.getqCurrentQDepth() + ", PQF: '" + pName + "%', TQF: '" + tqf + ", TQE: '" + tqe + ", QOM: '" + qom + ", OQTS: '" + ((float)longInt[0]/(float)1000000) + "s', OQTL: '" + ((float)longInt[1]/(float)1000000) + "s'");
          }
          else 
          {
            cmonLog.debugLog(className, "getDataFromMQManager", "", "", "Time: '"  + Calendar.getInstance() + ", MxML: '" + objMQData.getqMaxMsgLength() + "', MxQD: '" + objMQData.getqMaxQDepth() + "', G: '" + g + "', P: '" + p + "', OIC:" + objMQData.getqOpenInputCount() + ", OUC: '" + objMQData.getqOpenOutputCount() + ", MDC: '" + objMQData.getqMsgDeqCount() + "', MEC: '" + objMQData.getqMsgEnqCount() + "', UNC: '" + objMQData.getqUncommittedMsgs() + "', CQD: '" + objMQData.getqCurrentQDepth() + "'");
          }

          if(makeMQLogs) 
          {
            if(isExtentedDataToBeDisplay)
            {
              // Header widths are aligned with the matching format strings below. Changing one
              // without the other misaligns the columns.
              ps.println("    Time        MxML      MxQD G P   OIC   OUC     MDC     MEC   UNC       CQD     PQF TQF TQE  QOM    OQTS    OQTL");
              ps.println(" -------------------------------------------------------------------------------------------------------------------");
            }
            else 
            {
              ps.println("    Time        MxML      MxQD G P   OIC   OUC     MDC     MEC   UNC       CQD");
              ps.println(" ------------------------------------------------------------------------------");
            }
          }
        }
        else 
        {
          if(isExtentedDataToBeDisplay) 
          {
            cmonLog.debugLog(className, "getDataFromMQManager", "", "", "MxML: '" + objMQData.getqMaxMsgLength() + "', MxQD: '" + objMQData.getqMaxQDepth() + "', G: '" + g + "', P: '" + p + "', OIC:" + objMQData.getqOpenInputCount() + ", OUC: '" + objMQData.getqOpenOutputCount() + ", MDC: '" + objMQData.getqMsgDeqCount() + ", MEC: '" + objMQData.getqMsgEnqCount() + ", UNC: " + objMQData.getqUncommittedMsgs() + ", CQD: " + objMQData.getqCurrentQDepth() + ", PQF: '" + pName + "%', TQF: '" + tqf + ", TQE: '" + tqe + ", QOM: '" + qom + ", OQTS: '" + ((float)longInt[0]/(float)1000000) + "s', OQTL: '" + ((float)longInt[1]/(float)1000000) + "s'");
          }
          else 
          {
            cmonLog.debugLog(className, "connectToQueueManagerAndParseQueueDetails", "", "", "MxML: '" + objMQData.getqMaxMsgLength() + "', MxQD: '" + objMQData.getqMaxQDepth() + "', G: '" + g + "', P: '" + p + "', OIC:" + objMQData.getqOpenInputCount() + ", OUC: '" + objMQData.getqOpenOutputCount() + ", MDC: '" + objMQData.getqMsgDeqCount() + ", MEC: '" + objMQData.getqMsgEnqCount() + ", UNC: " + objMQData.getqUncommittedMsgs() + ", CQD: " + objMQData.getqCurrentQDepth());
          }

          if(makeMQLogs) 
          {
            if(isExtentedDataToBeDisplay) 
            {
              ps.println("       MxML      MxQD G P   OIC   OUC     MDC     MEC   UNC       CQD     PQF TQF TQE  QOM    OQTS    OQTL");
              ps.println(" ----------------------------------------------------------------------------------------------------------");
            }
            else 
            {
              ps.println("       MxML      MxQD G P   OIC   OUC     MDC     MEC   UNC       CQD");
              ps.println(" ---------------------------------------------------------------------");
            }
          }
        }
      }

      // %tT prints the current clock as HH:MM:SS. Literal '%' and 's' characters are passed as %1s
      // arguments after the percentage and time values.
      Formatter f = new Formatter();
      if(isTimeToBeDisplay) 
      {
        if(isExtentedDataToBeDisplay) 
        {
          f.format("  %tT %9d %9d %c %c %5d %5d %7d %7d %5d %9d %6.2f%1s %3s %3s %4s %6.2f%1s %6.2f%1s", 
                     Calendar.getInstance(), objMQData.getqMaxMsgLength(), objMQData.getqMaxQDepth(), g, p,
                     objMQData.getqOpenInputCount(), objMQData.getqOpenOutputCount(), objMQData.getqMsgDeqCount(),
                     objMQData.getqMsgEnqCount(), objMQData.getqUncommittedMsgs(), objMQData.getqCurrentQDepth(),
                     objMQData.getqPercentQueueFull(), '%', String.valueOf(tqf), String.valueOf(tqe), String.valueOf(qom),
                     ((float)longInt[0]/(float)1000000), 's', ((float)longInt[1]/(float)1000000), 's');
        }
        else 
        {
          f.format("  %tT %9d %9d %c %c %5d %5d %7d %7d %5d %9d", 
                     Calendar.getInstance(), objMQData.getqMaxMsgLength(), objMQData.getqMaxQDepth(), g, p,
                     objMQData.getqOpenInputCount(), objMQData.getqOpenOutputCount(), objMQData.getqMsgDeqCount(),
                     objMQData.getqMsgEnqCount(), objMQData.getqUncommittedMsgs(), objMQData.getqCurrentQDepth());
        }
        if(makeMQLogs)
        {
          ps.println(f);
        }
      }
      else 
      {
        if(isExtentedDataToBeDisplay) 
        {
          f.format("  %9d %9d %c %c %5d %5d %7d %7d %5d %9d %6.2f%1s %3s %3s %4s %6.2f%1s %6.2f%1s", 
                     objMQData.getqMaxMsgLength(), objMQData.getqMaxQDepth(), g, p,
                     objMQData.getqOpenInputCount(), objMQData.getqOpenOutputCount(), objMQData.getqMsgDeqCount(),
                     objMQData.getqMsgEnqCount(), objMQData.getqUncommittedMsgs(), objMQData.getqCurrentQDepth(),
                     objMQData.getqPercentQueueFull(), '%', String.valueOf(tqf), String.valueOf(tqe), String.valueOf(qom),
                     ((float)longInt[0]/(float)1000000), 's', ((float)longInt[1]/(float)1000000), 's');
        }
        else 
        {
          f.format("  %9d %9d %c %c %5d %5d %7d %7d %5d %9d", 
                     objMQData.getqMaxMsgLength(), objMQData.getqMaxQDepth(), g, p,
                     objMQData.getqOpenInputCount(), objMQData.getqOpenOutputCount(), objMQData.getqMsgDeqCount(),
                     objMQData.getqMsgEnqCount(), objMQData.getqUncommittedMsgs(), objMQData.getqCurrentQDepth());
        }
        if(makeMQLogs) 
        {
          ps.println(f);
        }
      }

      // The flush makes each row visible in the file as soon as it is written.
      if(makeMQLogs) 
      {
        ps.flush();
      }

      // The counter rolls over at linesPerPage, so the next poll writes a fresh header.
      lines++;
      if(lines >= linesPerPage)
      {
        lines = 0;
      }

      // The first poll only records a baseline, since its reset counts cover the time since an
      // earlier reset. It returns false, so runOnce prints nothing for it.
      if(isParsingFirstTime) 
      {
        cmonLog.debugLog(className, "getDataFromMQManager", "", "", "MQ data is assign first time to MQ stat.");
        isParsingFirstTime = false;
        // Returns the flag that was just cleared, so the baseline poll reports false after its row
        // is written but before parseMQData runs.
        return isParsingFirstTime;
      }

      parseMQData(objMQData);
    }
    catch(IOException ioe) 
    {
      cmonLog.stackTraceLog(className, "getDataFromMQManager", "", "", "IOException due to: ", ioe);

      return false;
    }
    catch (MQException ex) 
    {
      cmonLog.errorLog(className, "getDataFromMQManager", "", "", "Processing ended with reason code " + ex.reasonCode);
      // The reason code is always logged. Code 3224 adds a hint about enabling performance events
      // on the target queue manager.
      if(ex.reasonCode == 3224)
      {
        cmonLog.errorLog(className, "getDataFromMQManager", "", "", "If the target queue manager is on z/OS, please enable the performance events.");
      }
      cmonLog.stackTraceLog(className, "getDataFromMQManager", "", "", "MQException due to: ", ex);

      return false;
    }

    return true;
  }

  /**
   * Copies one poll into the nine graph slots in a fixed order: max message length, max depth,
   * open input, open output, dequeues, enqueues, uncommitted, current depth and percent full.
   * setObject marks indexes 4 and 5 as rate, so reordering these calls would put counts into the
   * wrong slot type.
   */
  private void parseMQData(MQData objMQData)
  {
    cmonLog.debugLog(className, "parseMQData", "", "", "Method Starts");
    int dataIndex = 0;
    arrFileFieldData[dataIndex++].setCurrData(cmonLog, cmonUtils, String.valueOf(objMQData.getqMaxMsgLength()));
    arrFileFieldData[dataIndex++].setCurrData(cmonLog, cmonUtils, String.valueOf(objMQData.getqMaxQDepth()));
    
    int data = objMQData.getqOpenInputCount();
    cmonLog.debugLog(className, "parseMQData", "", "", "Setting openInputCount data : " + data);
    arrFileFieldData[dataIndex++].setCurrData(cmonLog, cmonUtils, String.valueOf(data));
    
    data = objMQData.getqOpenOutputCount();
    cmonLog.debugLog(className, "parseMQData", "", "", "Setting openOutputCount data : " + data);
    arrFileFieldData[dataIndex++].setCurrData(cmonLog, cmonUtils, String.valueOf(data));
    
    // The dequeue and enqueue columns take the counts from the statistics reset, which already
    // cover only the last interval. A negative count is clamped to 0.
    int result = objMQData.getqMsgDeqCount();
    if (result < 0)
    {
      result = 0;
    }
    data = result;
    cmonLog.debugLog(className, "parseMQData", "", "", "Setting msgDequeueCount data : " + data);
    arrFileFieldData[dataIndex++].setCurrData(cmonLog, cmonUtils, String.valueOf(data));
    
    result = objMQData.getqMsgEnqCount();
    if (result < 0)
    {
      result = 0;
    }
    data = result;
    cmonLog.debugLog(className, "parseMQData", "", "", "Setting msgEnqueueCount data : " + data);
    arrFileFieldData[dataIndex++].setCurrData(cmonLog, cmonUtils, String.valueOf(data));

    data = objMQData.getqUncommittedMsgs();
    cmonLog.debugLog(className, "parseMQData", "", "", "Setting numUncommittedChanges data : " + data);
    arrFileFieldData[dataIndex++].setCurrData(cmonLog, cmonUtils, String.valueOf(data));

    data = objMQData.getqCurrentQDepth();
    cmonLog.debugLog(className, "parseMQData", "", "", "Setting currQueueDepth data : " + data);
    arrFileFieldData[dataIndex++].setCurrData(cmonLog, cmonUtils, String.valueOf(data));
    
    float percQwFal = objMQData.getqPercentQueueFull();
    arrFileFieldData[dataIndex++].setCurrData(cmonLog, cmonUtils, String.valueOf(percQwFal));
  }

  /**
   * Output goes to the executor first, then to the server, and otherwise straight to outToClient
   * with a flush. The body logs only when the debug level is at least TRACE.
   */
  private void sendData(String metricData ) throws Exception
  {
    if(cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLogAlways(className, "sendData", "", "", "Method Called. metricData = " + metricData);

    if (executor != null)
    {
      executor.sendOutputByFrequency(metricData);
    }
    else if (server != null)
    {
      server.sendOutputByFrequency(metricData);
    }
    else
    {
      outToClient.writeBytes(metricData);
      outToClient.flush();
    }
  }

  /**
   * Joins the current value of each slot with single spaces and trims the end. For example:
   * "4194304 5000 2 1 100 300 0 1000 20.0". When more than one sample is configured, the line is
   * wrapped in SAMPLE_BEGIN and SAMPLE_END markers.
   */
  public void printResult()
  {
    cmonLog.debugLog(className, "printResult", "", "", "Method started");

    int arrFileFieldDataSize = arrFileFieldData.length;
    String dataToWrite = new String();

    //preparing string for nsu_control
    for(int count = 0 ; count < arrFileFieldDataSize ; count++)
    {
      dataToWrite += arrFileFieldData[count].getCurrData() + " ";
    }

    dataToWrite = dataToWrite.trim();
    
    cmonLog.debugLog(className, "printResult", "", "", "Output send to the console = " + dataToWrite);
    try
    {
      //sending data to nsu_control
      if((null != monParam) && (monParam.getNumSamples() > 1))
      {
        sendData("SAMPLE_BEGIN\n");
      }
      
      sendData(dataToWrite+ "\n");
      if((null != monParam) && (monParam.getNumSamples() > 1))
      { 
        sendData("SAMPLE_END\n");  //send Sample_end tag
      }
    }
    catch(IOException ioe)
    {
      // A write failure to the output stream ends the monitor with -1. Any other exception is only
      // printed and polling continues.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", ioe.getMessage(), executor, cmonLog);

      cmonLog.errorLog(className, "printResult", "", "", "Exception in writing data to output stream: " + ioe);
      cmonLog.stackTraceLog(className, "printResult", "", "", "Exception in writing data to output stream: ", ioe);
      
      closeMonitor(-1);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }    
  }

  /**
   * Disconnects the PCF agent before the queue manager. If the agent disconnect throws, the queue
   * manager disconnect is skipped and false is returned.
   */
  private boolean closeConnectionOfMQManager()
  {
    cmonLog.debugLog(className, "closeConnectionOfMQManager", "", "", "Method Starts");

    /* Disconnect from the queue manager*/
    try 
    {
      pcfAgent.disconnect();
      queueMgrObj.disconnect();
    } 
    catch (MQException ex)
    {
      cmonLog.stackTraceLog(className, "closeConnectionOfMQManager", "", "", "Disconnected from queue manager '" + queueManger + "'", ex);

      return false;
    }
    
    cmonLog.debugLog(className, "closeConnectionOfMQManager", "", "", "Method Ends");
    
    return true;
  }
  
  /**
   * Tries the full connect up to five times, sleeping one interval after each of the first four
   * failures. It returns false after the fifth failure without closing the monitor.
   */
  private boolean reconnectToServer()
  {
    cmonLog.debugLog(className, "reconnectToServer", "", "", "Method Starts");
    
    for(int maxReconnection = 0; maxReconnection < 5 ; maxReconnection++)
    {
      if(connectToQueueManagerAndParseQueueDetails()) 
      {
        cmonLog.debugLog(className, "reconnectToServer", "", "", "Connected to IBM MQ Server for Queue Mananger '" + queueManger + "'");
        return true;
      }
      else 
      {
        if((maxReconnection == 4)) 
        {
          break;
        }
      }

      cmonLog.debugLog(className, "reconnectToServer", "", "", "Cannot able to make connection to IBM MQ Server for Queue Mananger '" + queueManger + "' for '" + (maxReconnection + 1) + "' time(s), trying again for reconnection");
      
      try
      {
        cmonLog.debugLog(className, "reconnectToServer", "", "", "Thread sleeping for = " + interval);
        Thread.sleep(interval);
      }
      catch (InterruptedException iex)
      {
        cmonLog.stackTraceLog(className, "reconnectToServer", "", "", "Exception due to: ", iex);
      }
    }
    
    cmonLog.errorLog(className, "reconnectToServer", "", "", "Unnable to connect to Queue Mananger '" + queueManger + "'. Please check IBM MQ server.");
    
    return false;
  }
  
  /**
   * Main loop. It builds the graph slots and connects, unless a reconnect already did so, and
   * takes a baseline poll. Then, until the test ends, the deadline passes or the owner stops it,
   * it resets the slots, polls, prints and sleeps. On a failed connect it reconnects and calls
   * itself once more.
   */
  private void runOnce()
  {
    try 
    {
      if(isFromMain)
      {
        out = System.out;
        outToClient = new DataOutputStream(out);
      }

      // setObject replaces the slot array each time runOnce is entered, including the recursive
      // call after a reconnect.
      setObject();

      long runDuration = 0;
      // The || short-circuits, so after a reconnect the already-open connection is reused and not
      // opened a second time.
      if(isNotNeedToMakeConnection || connectToQueueManagerAndParseQueueDetails())
      {
        // Baseline poll whose result is ignored. It sets the reset counters so that the first
        // printed row covers one whole interval.
        getDataFromMQManager();

        for(;;)
        {
          // Each slot is reset before every poll. A poll that returns false therefore leaves the
          // slots at their reset state, and nothing is printed for it.
          for(CmonGraphData out:arrFileFieldData)
           out.init();

          // The current epoch milliseconds, compared further down with the absolute deadline that
          // -d stored.
          if(duration != 0)
            runDuration = System.currentTimeMillis();
          
          // isTestOver returning 1 ends the loop. Execution then goes to the disconnect and a
          // normal close below.
          if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) 
          {
            cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
            break;
          }

          if(getDataFromMQManager())
          {
            printResult();
          }

          if(duration != 0)  
          {
            if(runDuration > duration) 
            {
              String msg = "Monitor is to be stopped, as it is run for specified duration '" + duration + " seconds', defined for it";
              
              cmonLog.debugLog(className, "runOnce", "", "", msg);
              logEvent("Info", msg);
              break;
            } 
            else 
            {
              String msg = "Monitor's duration left is '" + (duration - runDuration) + " seconds'.";
              
              cmonLog.debugLog(className, "runOnce", "", "", msg);
            }
          }

          //heartbeat check - the monitor is closed when the connection to ns is lost
          if(server!=null)
          {
            // On the server route each pass reads a heartbeat. A closed connection stops the
            // monitor at once, without the MQ disconnect below.
            int success_status = server.readHearBeatMessageFromNS();
            if(success_status == Server.CONNECTION_CLOSED)
            {
              Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from ns", executor, cmonLog);

              cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
              closeMonitor();
              return;
            }
          }
          else if (((executor != null) && executor.isMonitorOver() ))
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from ns", executor, cmonLog);

            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            return;
          }

          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
          Thread.sleep(interval);
        }

        // A clean disconnect closes with status 0. A failed one is reported and closes with -1.
        if(closeConnectionOfMQManager()) 
        {
          closeMonitor();
        } 
        else 
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E354", "Error in closing connection of Queue Manager", executor, cmonLog);
          
          cmonLog.errorLog(className, "runOnce", "", "", "Error in closing connection of Queue Manager '" + queueManger + "'");
          closeMonitor(-1);
        }
      }
      else 
      {
        cmonLog.errorLog(className, "runOnce", "", "", "Error in making connection or parsing queue '" + queue + "', of Queue Manager '" + queueManger + "', reconnecting...");
        
        // Only a successful reconnect leads to polling. If every attempt fails, runOnce returns
        // without calling closeMonitor.
        if(reconnectToServer())
        {
          isNotNeedToMakeConnection = true;
          runOnce();
        }
      }

    } 
    catch(Exception e) 
    {
      // Any exception ends the run here after logging, including an interrupted sleep, and it
      // skips the disconnect.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception due to: ", e);
    }
  }
  
  
  /**
   * Thread entry for both owned routes. It takes the registered argument string from the owner,
   * parses it as options and runs the loop. The data file is closed however the run ends.
   */
  @Override
  public void startMonitor() 
  {
    cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    try 
    {
      isMonRunAsThread = true;
      String javaRegisteredArg =  null;

      if(server != null)
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Agrument come from LPS.");
        cmonLog.debugLog(className, "startMonitor", "", "", "Test Run num - " + strTestRun);

        // Only the server route gets a socket stream. The executor route leaves outToClient null
        // and sends through the executor.
        out = server.clientSocket.getOutputStream();
        outToClient = new DataOutputStream(out);

        javaRegisteredArg = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor.");
        javaRegisteredArg = executor.getMonParameters().cmdArgs;
      }

      parseOpt(cmonUtils.convertStringTOStringArray(javaRegisteredArg));

      runOnce();
    } 
    catch(Exception e) 
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
    }
    finally
    {
      if (ps != null)
        ps.close();
    }
  }
  private void closeMonitor()
  {
    closeMonitor(0);
  }
  
  /**
   * errCode is used only by the stand-alone route, as the JVM exit status. Owned routes just end
   * the monitor thread.
   */
  public void closeMonitor(int errCode)
  {
    if(server != null)
    {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      server.endMonitorThread(strTestRun);
    } 
    else if(executor != null)
    {
      cmonLog.debugLogAlways(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      executor.endMonitorThread();
    }
    else 
    {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      System.exit(errCode);
    }
  }

  /**
   * Reads options with Getopt in the long and short forms listed below. It enforces the required
   * and paired options, applies -x host:port, loads the native library path when -x is absent, and
   * opens the append-mode data file. Errors are logged, and problems with required options go
   * through usage.
   */
  private void parseOpt(String args[])
  {
    boolean isNLibPath = false, isChannel = false , isMQCHLTAB = false, isUrl = false , isCipher = false; 
    boolean isQueueMgr = false , isQueue = false , isMQServer = false, isInt = false, isRunT = false;
    int retVal = 0; 
    boolean isExtFName = false;
    String extFName = null;
    boolean isLinePerPg = false;
    boolean isUserId = false;
    boolean isPassword = false;

    try 
    {
      LongOpt longOpts[] = new LongOpt[20];
      longOpts[0] = new LongOpt("nativeLib", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longOpts[1] = new LongOpt("channel", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longOpts[2] = new LongOpt("channelTableFile", LongOpt.REQUIRED_ARGUMENT, null, 'b');
      longOpts[3] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'x');
      longOpts[4] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longOpts[5] = new LongOpt("cipherSuite", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longOpts[6] = new LongOpt("isMQServer", LongOpt.NO_ARGUMENT, null, 'v');
      longOpts[7] = new LongOpt("isMQChannel", LongOpt.NO_ARGUMENT, null, 'l');
      longOpts[8] = new LongOpt("isExt", LongOpt.NO_ARGUMENT, null, 'e');
      longOpts[9] = new LongOpt("isTimeAppend", LongOpt.NO_ARGUMENT, null, 't');
      longOpts[10] = new LongOpt("queueMgr", LongOpt.REQUIRED_ARGUMENT, null, 'm');
      longOpts[11] = new LongOpt("queue", LongOpt.REQUIRED_ARGUMENT, null, 'q');
      longOpts[12] = new LongOpt("runTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longOpts[13] = new LongOpt("mqServer", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longOpts[14] = new LongOpt("extDataFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longOpts[15] = new LongOpt("linePerPage", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longOpts[16] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longOpts[17] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longOpts[18] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOpts[19] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'E');

      // Letters followed by ':' take a value. v, l, e, t, D and E are flags.
      Getopt g = new Getopt(className, args, "m:n:c:b:x:u:q:i:d:f:p:s:U:P:vletDE", longOpts);
      // Unknown options come back as '?' and are only logged. They do not stop parsing.
      g.setOpterr(false); // We'll do our own error handling

      int c;
      while((c = g.getopt()) != -1)
      {
        switch (c)
        {

          case 'n':
            // Each option that takes a value passes its own seen flag to getAndCheckOptArg, so
            // repeating the option is reported.
            nativeLibraryPath = getAndCheckOptArg(isNLibPath, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the nativeLibraryPath = " + nativeLibraryPath);
            isNLibPath = true;
            break;

          case 'c':
            channelName = getAndCheckOptArg(isChannel, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the channelName = " + channelName);
            isChannel = true;
            break;

          case 'b':
            channelTableName = getAndCheckOptArg(isMQCHLTAB, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the channelTableName = " + channelTableName);
            isMQCHLTAB = true;
            break;          

          case 'x':
            connectionName = getAndCheckOptArg(isUrl, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the type = " + connectionName);
            isUrl = true;
            break;

          case 'u':
            cipherSuite = getAndCheckOptArg(isCipher, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the type = " + cipherSuite);
            isCipher = true;
            break;      
            
          case 'm':
            queueManger = getAndCheckOptArg(isQueueMgr, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the queueManger = " + queueManger);
            isQueueMgr = true;
            break;

          case 'q':
            queue = getAndCheckOptArg(isQueue, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the queue = " + queue);
            isQueue = true;
            break;

          case 's':
            mqServerPath = getAndCheckOptArg(isMQServer, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the mqServerPath = " + mqServerPath);
            // setting MQ server Path
            System.setProperty("MQSERVER",mqServerPath);
            isMQServer= true;
            break;

          case 'v':
            useMQSERVER = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the MQSever on");
            break;


          case 'l':
            useMQCHLTAB = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the MQCHLTAB on");
            break;

          case 'i':
            String tmpInterval = getAndCheckOptArg(isInt, c, g);
            isInt = true;
            // ValidateInterval turns the text into the millisecond value used for sleeping and for
            // rate division.
            interval = cmonUtils.ValidateInterval(tmpInterval);

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Final  interval = "  + interval / 1000 + " Seconds");
            break;
            
          case 'd':
            String strDuration = getAndCheckOptArg(isRunT, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the run Time = " + strDuration);
            
            try 
            {
              // The parsed number is added to the current epoch milliseconds. For example, "-d
              // 60000" read at time T stores T + 60000. A value that is not a number is logged,
              // and duration stays unchanged.
              duration = Long.parseLong(strDuration);
              duration += System.currentTimeMillis();
              
              isRunT = true;
            } 
            catch (NumberFormatException nfe) 
            {
              cmonLog.stackTraceLog(className, "parseOpt", "", "", "Error while converting duration into long: ", nfe);
            }
            break;
          
          case 'e':
            // The field already starts as true, so -e leaves the output as it is by default.
            isExtentedDataToBeDisplay = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the isExtData on");
            break;

          case 't':
            isTimeToBeDisplay = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the isTimeAppend on");
            break;

          case 'f':
            extFName = getAndCheckOptArg(isExtFName, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the extFileName = " + extFName);
            isExtFName = true;
            break;

          case 'p':
            String tmpLinePerPage = getAndCheckOptArg(isLinePerPg, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the linePerPage = " + tmpLinePerPage);
            
            try 
            {
              // A value that is not a number keeps the default of 25 lines, but the option still
              // counts as seen.
              linesPerPage = Integer.parseInt(tmpLinePerPage);
            } 
            catch (NumberFormatException nfe) 
            {
              cmonLog.stackTraceLog(className, "parseOpt", "", "", "Error while converting lines per page into integer:",nfe);
            }
            
            isLinePerPg = true;
            break;
          case 'U':
            userId = getAndCheckOptArg(isUserId, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the userId = " + userId);
            isUserId = true;
            break;
          case 'P':
            password = getAndCheckOptArg(isPassword, c, g);
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the password.");

            isPassword = true;
            break;  
          case 'E':
            isPasswordEncrypted = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Encrypted Password.");
            retVal = 1;
            break;          
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Debug on");
            break;

          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + ((char)g.getOptopt()));
            break;          
        } //Switch ends here
      }//while ends here
      // Queue manager and queue are both required. usage reports a Critical event and closes the
      // monitor.
      if (!(isQueueMgr && isQueue))
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E192", "Mandatory option [-m/--queueMgr] or [-q/--queue] is missing", executor, cmonLog);

        cmonLog.debugLog(className, "parseOption", "", "", "Mandatory option [-m--queueMgr] and [-q/--queue] is missing");
        this.usage("Mandatory option [-m/--queueMgr] or [-q/--queue] is missing");
      }
      // A password without a user is an error. A user without a password is allowed, but connect
      // then sets no credentials because it needs both.
      if (!((isUserId && isPassword) || !isPassword))
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E147", "Mandatory option [-P/--pwd] or [-U/--user] is missing", executor, cmonLog);
        
        cmonLog.debugLog(className, "parseOption", "", "", "Mandatory option [-U](userId) and [-P](password) is missing");
        usage("Mandatory option [-P/--pwd] or [-U/--user] is missing");
      }
      // For "mqhost:1415" the host becomes mqhost and the port 1415. A value with no colon, or
      // with more than one, is kept whole and the port stays 1414. A port that is not a number
      // resets the port to 1414.
      if (isUrl)
      {
        String[] urlArr = cmonUtils.split(connectionName,":");
        if (urlArr.length == 2)
        {
          connectionName = urlArr[0];
          try
          {
            portNumber = Integer.parseInt(urlArr[1]);
          }
          catch (NumberFormatException nfe)
          {
            cmonLog.stackTraceLog(className, "", "", "", "Exception while converting port into integer, therefore setting default port 1414 ", nfe);
            portNumber = 1414; //if the port is not a number then set default port
          }
        }
      }
      if(!isUrl)
      {
      //Loading provided Native Library
      cmonLog.debugLogAlways(className, "parseOption", "", "", "sys path is going to set - " + nativeLibraryPath);
      // Runs only on the routes that do not use -x.
      init(nativeLibraryPath);
      }
      if(!isExtFName ) 
      {
        extFName = "cm_ibm_mq_ex_stats.dat"; // default ext file name
      }
      //adding default path of logs
      fileNameWithPath = cmonConfig.getValueWithPath("logFilePath") + "/" + extFName;
      try
      {
        File tmpFile = new File(fileNameWithPath);
        tmpFile.createNewFile();
        // Append mode keeps earlier runs' rows. makeMQLogs is set only after the stream opens, so
        // a failed open turns off all data file writes.
        ps = new PrintStream(new FileOutputStream(tmpFile, true));     //for appending        
        makeMQLogs = true;
      } 
      catch (FileNotFoundException fnf)
      {
        cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception: File not found at path '" + fileNameWithPath, fnf);
      }
    } 
    catch (Exception e) 
    {
      // Any other failure while parsing, including an IOException from createNewFile, is reported
      // as ERR_E270. The options already set are kept.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);

      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception due to: ", e);
    }
  }

  /**
   * Logs a Critical event and closes the monitor. In main mode that exits the JVM with status 0.
   */
  private void usage(String msg) 
  {
    logEvent("Critical",msg);
    closeMonitor();
  }

  /**
   * Returns the current option's value after two checks: the option must not have been seen
   * before, and the value must be present and must not start with '-'. Because c is an int,
   * messages show the option's character code, for example 109 for -m. The -P value is masked in
   * the debug log.
   */
  private String getAndCheckOptArg(boolean isPresent, int c, Getopt g)
  {
    cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Method called. opt = " + c);

    String arg = g.getOptarg();
    if(isPresent) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E325", "Duplicate option argument", executor, cmonLog);

      // The value is still returned after usage, so a caller on an owned route keeps parsing.
      usage("Duplicate " + c + " option.");    
    }

    if(arg == null || arg.startsWith("-")) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E326", "Invalid option argument", executor, cmonLog);

      usage("Invalid option argument - "+ arg + ", for option " + c);    
    }

    cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Argument for option " + c + " is " + (c == 'P' ? "******" : arg));

    return arg;
  }

  private String rtrim(String s) 
  {
    return rtrim(s, ' ');
  }

  /**
   * Strips trailing pad characters. "QUEUE1   " becomes "QUEUE1", an all-pad string becomes "",
   * and null stays null. A string that does not end in the pad character is returned as it is.
   */
  private String rtrim(String s, char pad) 
  {
    if (s == null)
    {
      return null;
    }

    int len = s.length();
    if(len == 0 || s.charAt(len - 1) != pad) 
    {
      return s;
    }

    int i;
    // The loop walks back from the second-to-last character, since the last one is already known
    // to be a pad. It stops at the first non-pad character, or at -1 when every character is a
    // pad.
    for(i = len - 2; i >= 0 && s.charAt(i) == pad; i--)
    { 
      // do nothing
    }
    if(i < 0)
    {
      return "";
    }

    return s.substring(0, i + 1);
  }
  
  /**
   * Creates the nine graph slots that parseMQData fills by position. Indexes 4 and 5, the dequeue
   * and enqueue counts, are typed "rate" and the rest "sample". It returns false if creation
   * throws, a result runOnce does not check.
   */
  private boolean setObject()
  {
    cmonLog.debugLog(className, "setObject", "", "", "Method Starts");
    
    CmonGraphData cmonGraphFileData = new CmonGraphData();
    String[] arrDataType = null;
    
    try
    {
      // The slot count must equal the number of setCurrData calls in parseMQData. A mismatch would
      // either leave slots unfilled or index past the array.
      int totalSize = 9;
      arrDataType = new String[totalSize];
      arrFileFieldData = new CmonGraphData[totalSize];

      for(int i = 0; i < totalSize; i++)
      {
        if(i == 4 || i == 5)   //For success rate per minte let it be rate 
        {
          arrDataType[i] = "rate";
        } 
        else  //Sample take data as it is coming from utility
        {
          arrDataType[i] = "sample";
        }
        cmonLog.debugLog(className, "setObject", "", "", "For Success rate per minute, arrDataType[" + i + "]: " + arrDataType[i]);
        
        arrFileFieldData[i] = new CmonGraphData();

        cmonLog.debugLog(className, "setObject", "", "", "DataType[" + i + "]: " + arrDataType[i] + ", for arrFileFieldData[" + i + "]");
        arrFileFieldData[i].initAndSetData(arrDataType[i], "NA", "1");
      }
    } 
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "setObject", "", "", "Exception due to :", ex);
      return false;
    }
    
    return true;
  }
	    /**
	     * Lets the owner change the log level while the monitor runs. sendData compares this level
	     * with CmonLog.TRACE before logging each outgoing line.
	     */
	    @Override
	    public void setDebugLevel(byte debugLevel) {
	      cmonLog.debugLevel = debugLevel;
	    }
}
