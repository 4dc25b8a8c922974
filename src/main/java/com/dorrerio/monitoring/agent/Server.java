/*
 * Serves one client connection on its own thread. run() reads request lines, and
 * procMsgFromNetstorm parses each one into the shared MonParameters. It then either hands the
 * whole connection to another handler or starts a monitor command and streams that command's
 * output back. Periodic monitors are timed by the socket itself: tcpRecv sets the read timeout to
 * the frequency minus the last run's duration, and a timeout makes run() execute the monitor once
 * more. Output lines between SAMPLE_BEGIN and SAMPLE_END markers can be batched per sequence key
 * and flushed every numSamples blocks. The child process, the socket streams and this server's
 * entry in CavMonStats.threadStatMap are shared by all methods, and stopCmd, closeSocket and
 * destroy release them.
 */
package com.dorrerio.monitoring.agent;

import com.dorrerio.cavmon.server.ProcessJavaObjectRequest;
import com.dorrerio.monitoring.agent.proxy.ProxyMonitor;
import com.dorrerio.monitoring.agent.proxy.ProxyMsgHandler;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.logs.processor.ReadAndSendLogData;
import com.dorrerio.monitoring.logs.processor.ServerSendFile;
import com.dorrerio.monitoring.vault.VaultMonitorAdaptor;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

/**
 * This is basically one thread per server. 
 * This is used for "Start session (aka Server)", "Init Check Monitor" and "init monitor".
 * 
 */
public class Server implements Runnable{
  private static String className = "Server";
  public Socket clientSocket = null;
  public SocketChannel clientSC = null;
  
  /**
   * Line reader over the socket input. Request lines and heartbeats are both read through it, and
   * it is passed to the session, file and control handlers so they continue on the same buffered
   * stream instead of losing bytes it has already buffered.
   */
  public BufferedReader br = null;
  /**
   * Filled with clientSocket.toString() when a message is processed, so logs and the test-run
   * manager can still name the connection after clientSocket has been closed and set to null.
   */
  public String clientSocketName = "";
  /**
   * Raw socket output used by every send; outTOClient wraps the same stream and is only handed to
   * ns_log_event.
   */
  public OutputStream os = null;
  /**
   * Child process of the current monitor run, at most one at a time; stopCmd closes its pipes,
   * kills it and resets this to null.
   */
  Process pcs = null;
  
  /**
   * Pid read by reflection, used only in log messages; -1 until a read of it succeeds.
   */
  int processID = -1;
  
  /**
   * Status codes returned by tcpRecv, procMsgFromNetstorm and the run methods. Positive values
   * steer the loop in run() and negative ones are failures. run() stops on any negative value, so
   * handlers that take over the connection return -1 to have it released afterwards.
   */
  public static int SUCCESS = 1;
  private int INIT_MONITOR = 2;
  public static int END_MONITOR = 3;
  public int IGNORE = 4;
  public static int CONNECTION_CLOSED = 5;
  private int END_TEST_RUN = 6;
  
  public static int FAIL = -1;
  public static int SEND_FAIL = -2;
  private int PGM_ERROR = -3;
  public static int FIRE_FAIL = -4;
  
  /**
   * Result of checkAndProcessProxyMonitors meaning the message is not for a proxy monitor; any
   * other result ends this server.
   */
  public static int NOT_PROXY = 7;
  static final int NOT_BJ_OPTION = 0;
  static final int BJ_OPTION_EXIT = 1;
  static final int BJ_OPTION_PARSE_OUTPUT = 2;
  static final int BJ_OPTION_LOG_FILE = 3;
  static final int BJ_OPTION_RUN_CMD = 4;
  
  /**
   * Values of the message type field that procMsgFromNetstorm compares against after parsing.
   */
  static final String STR_INIT_MONITOR = "init_monitor";
  static final String STR_END_MONITOR = "end_monitor";
  static final String STR_END_TEST_RUN = "end_test_run";
  
  static final String STR_START_TEST_RUN = "test_run_starts";
  static final String STR_RUNNING_TEST_RUN = "test_run_running";
  static final String STR_CM_INIT_MONITOR = "cm_init_monitor";
  public static final String STR_CM_GET_FILE_REQ = "cm_get_file_req";
  
  static final String STR_NET_DIAGNOSTIC_GET_FILE_REQ = "send_net_diagnostics_data";
  static final String STR_CAVMON_STATS = "cavmon_stats";
  
  static final String JAVA_OBJ_REQ = "java_object_req";
  static final String ND_BOOT_STRAP_OBJ_REQ = "nd_boot_strap_config";
  static final String STR_ND_DATA_MSG = "nd_data_msg_req";
  static final String STR_ND_CONTROL_MSG = "nd_control_req";
  //This is for Local Log Data Support
  static final String STR_ND_DATA_MSG_LOG4J = "app_log_data_req";
  
  //This is for Trace Sensor Data
  static final String STR_ND_DATA_MSG_AUTO_SENSOR = "auto_sensor_thread_hotspot_data_req";
  
  static final String STR_PROXY_CONTROL_CONNECTION = "ProxyControlConnection";
  static final String STR_PROXY_DATA_CONNECTION = "ProxyDataConnection";
  
  public static final String STR_CM_GET_CSV_REQ = "cm_get_csv_req";
  
  
  static final String STR_INIT_CHECK_MONITOR = "init_check_monitor";
   static final String STR_START_SESSION = "START_SESSION";
   static final String STR_START_SESSION_FORCED = "START_SESSION_FORCED";
  //using for remote monitor
  static final String SHELL_FOR_REMOTE = CmonConfig.getCmonWorkPath()+"/bin/cm_remote_data";

  /**
   * Option field values. Run-every-time starts the command once per sample and uses only its first
   * output line; run-only-once starts it once and streams its output until it exits.
   */
  static final int RUN_EVERY_TIME_OPTION = 1;
  static final int RUN_ONLY_ONCE_OPTION = 2;
  
  /**
   * Access field values; remote-access output starts with a preamble that is skipped up to the
   * line "Data Start Now:..." and the line after it.
   */
  static final int RUN_LOCAL_ACCESS = 1;
  static final int RUN_REMOTE_ACCESS = 2;
  
  //sending message to user
  static String ERR_NO_DATA_FROM_MON = "Error: No data available from monitor\n";
  /**
   * Each text ends in a newline so it reaches the client as a line of its own.
   */
  static String ERR_MON_CMD_EXITED = "Error: Monitor command exited\n";
  static String ERR_MON_EXCEPTION = "Error: Exception in reading monitor output\n";
  
  //objects of all other classes required 
  CmonLog cmonLog = null;
  private CmonConfig cmonConfig = null;
  public CmonUtils cmonUtils = null;
  private CmonTraceLog cmonTraceLog = null;
  public TestRunMgr testRunMgr;
  /**
   * Holds the fields of the latest request line; reparsed by every message on this connection and
   * shared with the handlers started from it.
   */
  public MonParameters monParameters;
  
  //for sending data to NS
  public DataOutputStream outTOClient = null;
  
  /**
   * Created only for check monitors with a non-zero batch job success criterion, and reused by
   * run() for later samples.
   */
  BatchJob batchJob = null;
 
  public int seqNum;
  /**
   * Must be set through setServerThread before messages are processed, because procMsgFromNetstorm
   * and destroy read its name and id.
   */
  private Thread serverThread = null;
  private CavMonStats statsObj = null;
  
  //variable for total time taken by monitor to finish the execution
  private long totalTimeTakenByMon = -1; 
  
  public ProxyMonitor proxyMonitor = null;
  public String strRecvLine = "";
  public ProxyMsgHandler proxyMsgHandler = null;
  
  /**
   * Sample batches keyed by the text before ':' or '|' in a data line, or "-1" for lines with
   * neither. Keys flagged by DELETE_VECTOR are removed when their batch is flushed.
   */
  private HashMap<String, MonFreqDataModel> seqDataModelMap = new HashMap<String, MonFreqDataModel>();
  
  private  byte[] nanArr = null;
 
  /**
   * Number of sample blocks closed since the last flush; checkAndSendData flushes and resets it
   * when it reaches numSamples.
   */
  private int currIndex = 0;
  /**
   * Scratch buffer rebuilt for each sequence key at flush time, while delBB collects the single
   * DELETE_VECTOR line across keys.
   */
  private ByteBuffer bb = null;
  private ByteBuffer delBB = null;
  /**
   * 14 bytes long, the same count detDelVectors skips at the start of an incoming delete line.
   */
  private static byte[] DELETE_VEC = "DELETE_VECTOR|".getBytes();
  
  /**
   * Sample state: -1 outside a block, SAMPLE_BEGIN_FLAG while collecting, and SAMPLE_END_FLAG
   * while a block is being closed. It stays -1 while numSamples is 1 or less, so data lines are
   * then forwarded unchanged.
   */
  private byte SAMPLE_FLAG = -1;
  private byte SAMPLE_BEGIN_FLAG = 0;
  public static String SAMPLE_BEGIN = "SAMPLE_BEGIN";
  public static String SAMPLE_END = "SAMPLE_END";
  private byte SAMPLE_END_FLAG = 1;
  
  /**
   * Filler for an empty sample slot: one "nan" per space-separated field of the first data line
   * parsed. It is built once and shared by every key.
   */
  private byte[] nanSample = null;
  
  
  /**
   * Opens the line reader and output streams on the socket immediately. If that fails, the error
   * is logged and the socket is closed, but the object is still constructed.
   */
  public Server(Socket clientSocket, SocketChannel clientSC, int seqNum, TestRunMgr testRunMgr, CmonConfig cmonConfig, CmonLog cmonLog, CmonTraceLog cmonTraceLog)
  {
    cmonLog.debugLog(className, "Server", "", "", "Method called. New Server started");
     
    this.clientSocket    = clientSocket;
    this.clientSC = clientSC;
    this.cmonConfig      = cmonConfig;
    this.cmonLog         = cmonLog;
    this.cmonTraceLog = cmonTraceLog;
    this.testRunMgr      = testRunMgr;
    this.seqNum          = seqNum;
    
    // Per-server helper used to start monitor commands and collect their error output.
    cmonUtils            = new CmonUtils(cmonConfig, cmonLog, "");
    
    monParameters = new MonParameters(seqNum, clientSocket, this, cmonUtils, cmonLog, cmonConfig);
    
      try {
        cmonLog.debugLog(className, "Server", "", "", "Opening Input/Output Streams");
        br = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
        os = clientSocket.getOutputStream();
        outTOClient = new DataOutputStream(os);
    } catch (IOException e) {
        cmonLog.stackTraceLog(className, "Server", "", "", "Socket: " + clientSocket.toString() + "Exception", e);
       closeSocket();
    } 
    
    
  }
  

 
  /**
   * Releases everything this server holds: closes the socket, kills any child process, removes
   * this server's entry from CavMonStats.threadStatMap, gives back a START_SESSION slot and stops
   * the server thread. Synchronized on this server, so overlapping calls from the server thread
   * and other threads run one after another.
   */
  public synchronized void destroy() {
    cmonLog.debugLog(className, "destroy", "", "", "Method called");
    try{
		  closeSocket();
		  stopCmd();
		  
		//MAP USAGE CODE
		  String currThreadKey = String.valueOf(this.hashCode());
		  cmonLog.debugLog(className, "destroy", "", "", "Current Thread Key: '" + currThreadKey + "', for Thread Name: '" + serverThread.getName() + "' and its Id: '" +  serverThread.getId() + "'" );
		  
		  Server sv;
		  String mapKey;
		  int size = CavMonStats.threadStatMap.size();
		  cmonLog.debugLog(className, "destroy", "","", "Hashmap Size before removing thread details:"+size );
		  
		  //SET USAGE CODE
		  Set keySet = Utils.getKeySet(CavMonStats.threadStatMap);
		  
		  // Map keys are Server objects. Only the first key whose hashCode string equals this
		  // server's is removed, through the iterator so the scan stays valid, and the loop then
		  // stops.
		  Iterator<Server> itr = keySet.iterator();
		  
		  while (itr.hasNext()) {
			  Object tempObj = itr.next();
			  sv = (Server)tempObj;
			  MonParameters monPram = (MonParameters)CavMonStats.threadStatMap.get(tempObj);
			  
			  if(monPram == null)
			  {
				  cmonLog.debugLog(className, "destroy", "","", "Not able to retrive MonParameters from CavMonStats Map, as MonParameters is null.");
				  continue;
			  }
			  monPram.getTestRun();
			  
			  mapKey = String.valueOf(tempObj.hashCode());
			  sv.getServerThread().getId();
			  if(mapKey.equals(currThreadKey))
			  {
			  cmonLog.debugLog(className, "destroy", "","", "Removing monitor from Map, Map Thread Key: '"+ mapKey + "', for Thread Name: '" + sv.getServerThread().getName() + "' and its Id: '" +  sv.getServerThread().getId() + "'" );
			  try
			  {
			  itr.remove();
			  }catch(Exception e)
			  {
				  cmonLog.stackTraceLog(className, "destroy", "","", "Thread details for Map Thread Key: '"+ mapKey + "', is removed from map. Now, size of map is: '" + CavMonStats.threadStatMap.size() + "'", e);
			  }
			  cmonLog.debugLog(className, "destroy", "","", "Thread details for Map Thread Key: '"+ mapKey + "', is removed from map. Now, size of map is: '" + CavMonStats.threadStatMap.size() + "'");
			  break;
			  }
		  }
		  cmonLog.debugLog(className, "destroy", "", "", "Current Hashmap Size: '" + CavMonStats.threadStatMap.size() + "'. Now, stopping its thread.");
		  // Only non-forced START_SESSION requests incremented serverSessionCount in
		  // procMsgFromNetstorm, so only they decrement it here; a forced session was never
		  // counted.
		  if((monParameters.getType()).equals(STR_START_SESSION)) {
  		  //decrement server session count
		  int aCount = CavMonAgent.serverSessionCount.decrementAndGet();
		  cmonLog.debugLog(className, "destroy", "", "", "Currently active server session count is  " + aCount);
		  }
		  
		serverThread.stop();
		monParameters.setInterrupted(true);
    }catch(Exception e)
    {
    	cmonLog.stackTraceLog(className, "destroy", "", "", "Exception", e);
    }
    
    serverThread = null;
  }
 
  public void setServerThread(Thread serverThread)
  {
    this.serverThread = serverThread;
  }

	public Thread getServerThread() {
	    return serverThread;
  }
	
  /**
   * Main loop of the connection. tcpRecv blocks until a request has been handled or the read
   * timeout fires. Statuses that pass the checks below, such as INIT_MONITOR from a timeout, run
   * the monitor once more. A run status of SUCCESS loops back to wait for the next sample; any
   * negative status or END_MONITOR leaves the loop, and endMon then releases the connection.
   */
  @Override
  public void run() 
  {
     cmonLog.debugLog(className, "run", "", "", "Method called. New Server thread started");
    
    int status;
    long timegap;
    
    while(true)
    {
      cmonLog.debugLog(className, "run", "", "", "Calling tcpRecv() to get data from NetStorm/Client");
      
      //tcp receive
      status = tcpRecv();
      cmonLog.debugLog(className, "run", "", "", "status from tcpRecv() is " + status);
      
      if(status == END_TEST_RUN)
      {
        cmonLog.debugLog(className, "run", "", "", "Test run is over");
        break;
      }
      
      //If connection closed by client break the loop
      if(status < 0 || status == END_MONITOR || status == CONNECTION_CLOSED)
      {
        if(status==END_MONITOR || status == CONNECTION_CLOSED)
          cmonLog.debugLog(className, "run", "", "", "Got END_MONITOR or Check Monitor is over or Connection closed by client");
        else
          cmonLog.debugLog(className, "run", "", "", "status from tcpRecv() is error");
        break;
      }
      
      //If mon type is not matching that is why we got IGNORE ..but did not break the while loop 
      if(status == IGNORE)
      {
        cmonLog.debugLog(className, "run", "", "", "Ignoring received message");
        continue;
      }
      
      //to get time taken by monitor
      timegap = System.currentTimeMillis();
      
      // Check monitors are rerun either directly or through the BatchJob that procMsgFromNetstorm
      // created when the monitor was first started.
      if(monParameters.getType().equals(STR_INIT_CHECK_MONITOR))
      {        
        if(monParameters.getBatchJobSuccessCriteria() == 0)
          status = runAppAndSendOuputForCheckMon();        
        else
          status = batchJob.runBatchJob();        
      }
      else
        status = runAppAndSendOuput(monParameters.getPgmPath(), monParameters.getFrequency());//running application and sending output to NetStorm
      //to get total time taken by monitor to collect and send stats
      totalTimeTakenByMon = System.currentTimeMillis() - timegap;

      cmonLog.debugLog(className, "run", "", "", "Status from runAppAndSendOuput() : " + status);
      
      if(status < 0 || status == END_MONITOR)
      {
        cmonLog.debugLog(className, "run", "", "", "Status from runAppAndSendOuput() is less than zero or got END_MONITOR from client");
        break;
      }
    }
    cmonLog.debugLog(className, "run", "", "", "Calling the method to stop the process after while loop and closing socket");
    // The last status is passed on so that a finished test run only closes the socket.
    endMon(status);
  }
  
  //actions to do at the end of this thread
  private void endMon(int status)
  {
    // Closes the socket first. For END_TEST_RUN that is all; otherwise the monitor is removed from
    // the test-run manager, its process is killed and the server is destroyed.
    cmonLog.debugLog(className, "endMon", "", "", "Method Called." );    
    
    //let's close the socket
    closeSocket();

    if(status != END_TEST_RUN)
    {
      //delete entry before stopping the command
      testRunMgr.delMon(monParameters.getTestRun(), monParameters, clientSocketName);

      stopCmd();
      //kill server thread;
      destroy();
    }
  }
  
  //this is used for closing socket
  public void closeSocket()
  {
    // Closes the reader, data stream, output stream and socket in that order, setting each to null
    // so a repeated call only logs. An exception from any close skips the closes after it and is
    // only logged.
    try
    {
       if(clientSocket != null)
         cmonLog.debugLog(className, "closeSocket", "", "", "Method called. Socket = " + clientSocket.toString());
       else
         cmonLog.debugLog(className, "closeSocket", "", "", "Method called." );
          
       //closing buffered reader
       if(br != null) {
         br.close();
       }
       br = null;
       
       //closing data output stream
       if(outTOClient != null) {
         outTOClient.close();
       }
       outTOClient = null;

       //closing o/p stream
       if(os != null) {
         os.close();
       }
       os = null;

       //closing client socket
       if(clientSocket != null)
         clientSocket.close();
       clientSocket = null;
       
       cmonLog.debugLog(className, "closeSocket", "", "", "Socket closed successfully.");
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "closeSocket", "", "", "Exception", e);
    }
  }
  
  
  //for sending data to NS
  public boolean sendOutput(String result) 
  {
     cmonLog.debugLog(className, "sendOutput", "", "", "Sending result to NetStorm for " + monParameters.getMonName() + " " + monParameters.getMonCmdWithArgs() + ". Result = " + result);
     // String.getBytes uses the platform default charset.
     byte[] bytes = result.getBytes();

     return sendOutputUsingByteBuffer(bytes, bytes.length);
  }
  
  public boolean sendOutputUsingByteBuffer(byte[] bb, int bytesLeft) 
  {
    // Writes the first bytesLeft bytes and flushes at once, so each call reaches the client
    // immediately. On any failure the error is logged, the running monitor process is killed
    // through stopCmd, and false tells the caller to stop.
    try {     
     cmonLog.debugLog(className, "sendOutputUsingByteBuffer", "", "", "Sending result to NetStorm in byte chunk. Chunk size = " + bytesLeft);
     
     os.write(bb, 0, bytesLeft);
     os.flush();
      
      return true;
    } catch (Exception e) {
      cmonLog.errorLog(className, "sendOutputUsingByteBuffer", "", "", "Exception in sending result to NetStorm. Test run may be stopped. Monitor = " + monParameters.toString() + " ,Socket: " + clientSocket.toString() + ", Exception = " + e.getMessage());
    }

    stopCmd();

    return false;
  }
  
  //Receiving message from netstorm
  public int tcpRecv()
  {
    int status = 0;
    long cmdTimeOut = 0;
    
    try
    {      
      // Keeps reading request lines while procMsgFromNetstorm reports SUCCESS or INIT_MONITOR, so
      // an init message leaves the connection waiting for the next line or the timeout.
      do
      {
        cmonLog.debugLog(className, "tcpRecv", "", "", "Monitor is = " + monParameters.getPgmPath() + ", frequency = " + monParameters.getFrequency() + ", Time taken by monitor = " + totalTimeTakenByMon);
        
        // A frequency of -1 leaves whatever read timeout is already set on the socket.
        if(monParameters.getFrequency() != -1)
        {
          // The timeout doubles as the sample timer: the next read waits only for what is left of
          // the frequency after the last run. Example: frequency 10000 ms and a run of 1200 ms
          // give 8800 ms. While totalTimeTakenByMon is still -1, the timeout is the frequency plus
          // 1.
          cmdTimeOut = monParameters.getFrequency() - totalTimeTakenByMon;
          
          // A run longer than the frequency gives a negative value, which setSoTimeout rejects, so
          // the full frequency is used instead. Example: a 10000 ms frequency with a 12000 ms run
          // waits 10000 ms.
          if(cmdTimeOut < 0)
          {
            cmdTimeOut = monParameters.getFrequency();
            cmonLog.errorLog(className, "tcpRecv", "", "", "Total time taken by monitor '" + monParameters.getPgmPath() + "' is greater than frequency (frequency/totalTimeTakenByMon) = (" + monParameters.getFrequency() + "/" + totalTimeTakenByMon + "), so using frequency as socket timeout. Timeout  = " + cmdTimeOut);
          }
          
          cmonLog.debugLog(className, "tcpRecv", "", "", "Setting Socket timeout. Timeout  = " + cmdTimeOut);
          clientSocket.setSoTimeout((int)cmdTimeOut);
        }
        
        try
        {
          cmonLog.debugLog(className, "tcpRecv", "", "", "Reading message from netstorm");
          
          // Blocks until a full line arrives, the stream ends, or the socket's read timeout
          // expires.
          strRecvLine = br.readLine();
          
          if (strRecvLine == null)
          {
            cmonLog.errorLog(className, "tcpRecv", "", "", "Read returned null (Connection closed). Test run may be over. " + clientSocket.toString());
            return(CONNECTION_CLOSED);
          }
          else
            cmonLog.debugLog(className, "tcpRecv", "", "", "Message from netstorm = " + strRecvLine);
        }
        catch(SocketTimeoutException ste)
        {
          //on timeout the monitor is run again for the next sample
          cmonLog.debugLog(className, "tcpRecv", "", "", "Socket TimeOut. Going to run command for next sample Socket: " + clientSocket.toString() );
          return(INIT_MONITOR);
        }
        catch(SocketException e)
        {
          cmonLog.errorLog(className, "tcpRecv", "", "", "Socket exception. Test run may be over, Socket: " + clientSocket.toString() );
          // Any other socket error is treated like a close by the peer.
          return(CONNECTION_CLOSED);
        }
        
        cmonLog.debugLog(className, "tcpRecv", "", "", "Calling procMsgFromNetstorm()");
        status = procMsgFromNetstorm(strRecvLine);
        
      }while(status == SUCCESS || status == INIT_MONITOR);
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "tcpRecv", "", "", "Socket: " + clientSocket.toString() + " Exception", e);
      // Exceptions thrown while handling a message also land here and are reported as FAIL, which
      // ends run().
      return(FAIL);
    }

    return(status);
  }
  
  //Method helps to process data send by netstorm so that execution of monitor can be done
  public int procMsgFromNetstorm(String msg) 
  {
    // Parses one request line into monParameters, registers this server in
    // CavMonStats.threadStatMap and dispatches on the type. Types served by other handlers get the
    // connection and return -1. run() treats -1 as a failure status and tears the connection down
    // once the handler call returns. Commands run as child processes return statuses that keep the
    // loop going.
    cmonLog.debugLog(className, "procMsgFromNetstorm", "", "", "Method called. Message = " + msg);

    //parsing mon data
    monParameters.parseMonParams(msg);
    
    //To get current thread id
    monParameters.setThreadID(Thread.currentThread().getId());
    
    clientSocketName = clientSocket.toString();
    
    //This map stores all clients thread
    CavMonStats.threadStatMap.put(this, monParameters);
    cmonLog.debugLog(className, "procMsgFromNetstorm", "", "", "Thread Detail for '" + this.hashCode() + "' object is added in map. Thread Name: '" +getServerThread().getName() + "', and its Id: "+  getServerThread().getId() + "'. Now, size of Map is:" +CavMonStats.threadStatMap.size());

    // A non-empty origin field marks a message that may be for a proxy monitor. If the proxy
    // handler claims it, this server is destroyed and END_MONITOR ends the loop.
    if(!monParameters.getOriginCmon().equals("")) 
    {
      proxyMsgHandler = new ProxyMsgHandler(cmonLog, cmonConfig, this);
      int ret = proxyMsgHandler.checkAndProcessProxyMonitors(msg);
      if (ret != NOT_PROXY)
      {  
        //let kill this thread..proxy monitors are handled by cmon agent
        destroy();
        return END_MONITOR;
      }
    }

    if(monParameters.getType().equals(STR_END_MONITOR))
    {
      return(END_MONITOR);
    }
    else if(monParameters.getType().equals(STR_START_TEST_RUN) || 
            monParameters.getType().equals(STR_RUNNING_TEST_RUN) ||
            monParameters.getType().equals(STR_END_TEST_RUN))
    {
      cmonLog.debugLog(className, "procMsgFromNetstorm", "", "", "Type = " + monParameters.getType());
        // The control manager takes over with the same buffered reader br; the -1 returned
        // afterwards ends the loop in run(), which then releases this server.
        CavMonControlMgr cavMonControlMsg = new CavMonControlMgr(this, monParameters, testRunMgr, cmonLog, cmonConfig, br, cmonTraceLog);
        cavMonControlMsg.startControlCommunication(msg);
        return -1;
    }
    else if((monParameters.getType().equals(STR_INIT_MONITOR)) ||
            (monParameters.getType().equals(STR_CM_INIT_MONITOR)) ||
            (monParameters.getType().equals(STR_INIT_CHECK_MONITOR)) ||
            (monParameters.getType().equals(STR_START_SESSION_FORCED)) ||
            (monParameters.getType().equals(STR_START_SESSION)) ||
            (monParameters.getType().equals(STR_CM_GET_FILE_REQ)) ||
            (monParameters.getType().trim().equals(STR_NET_DIAGNOSTIC_GET_FILE_REQ.trim())) ||
            (monParameters.getType().trim().equals(JAVA_OBJ_REQ.trim())) ||
            (monParameters.getType().trim().equals(ND_BOOT_STRAP_OBJ_REQ.trim())) ||
            (monParameters.getType().trim().equals(STR_CAVMON_STATS.trim())) ||
            (monParameters.getType().equals(STR_CM_GET_CSV_REQ)))
    {
      // Run-every-time requests without a frequency default to 10000 ms, and any other request
      // with a frequency of 0 or less is ignored. Example: frequency 0 with option 1 becomes
      // 10000; with option 2 the method returns IGNORE and run() waits for the next line.
      if((monParameters.getFrequency() <= 0) && (monParameters.getOption() == RUN_EVERY_TIME_OPTION))
      {
        cmonLog.debugLog(className, "procMsgFromNetstorm", "", "", "Option is RUN EVERY TIME. set frequency  = 10000");
        monParameters.setFrequency(10000);
      }
      
      if(monParameters.getFrequency() <= 0)
      {
        cmonLog.errorLog(className, "procMsgFromNetstorm", "", "", "Ignore due to mismatch in frequency. frequecy = " + monParameters.getFrequency());
        return(IGNORE);
      }
      
      cmonLog.debugLog(className, "procMsgFromNetstorm", "", "", "Type is:" + monParameters.getType());
      
      ProcessJavaObjectRequest jObject = null;
      
      if(monParameters.getType().equals(STR_CAVMON_STATS))
      {
        //Cmon sccenario
        cmonLog.debugLog(className, "procMsgFromNetstorm", "", "", "Mon type is 'cavmon_stats', so creating CavMonStat Object");

        // The stats object gets this server and serves the request; -1 then ends the loop.
        statsObj = new CavMonStats(this);
        statsObj.startCmonStats();
        return -1;
      }    
      else if((monParameters.getType().equals(JAVA_OBJ_REQ)) || (monParameters.getType().equals(ND_BOOT_STRAP_OBJ_REQ)))
      {
        cmonLog.debugLog(className, "procMsgFromNetstorm", "", "", "Creating ProcessJavaObjectRequest Object.");
        // The Java object handler receives the socket, the thread, the shared thread map and this
        // server's hash code, which is the same value destroy uses to find the map entry.
        jObject = new ProcessJavaObjectRequest(clientSocket, serverThread, CavMonStats.threadStatMap, this.hashCode(), cmonConfig, cmonLog);
        
        cmonLog.debugLog(className, "procMsgFromNetstorm", "", "", "Calling processJavaObjectRequest Method.");
        jObject.processJavaObjectRequest();
        return -1;
      }    
      
      else if (monParameters.getType().equals(STR_START_SESSION) || monParameters.getType().equals(STR_START_SESSION_FORCED))
      {
    	int numOfSessions;
    	// Only non-forced START_SESSION requests count against maxServerSessionLimit;
    	// START_SESSION_FORCED skips both the count and the limit. Example: with a limit of 5 and
    	// 5 active sessions, the next request raises the count to 6, is refused with a message
    	// reporting 5 active sessions, and returns -1.
    	if(monParameters.getType().equals(STR_START_SESSION))
    	{
    		//incrementing server session count
    		numOfSessions = CavMonAgent.serverSessionCount.incrementAndGet();
    	
    		if(numOfSessions > CavMonAgent.maxServerSessionLimit)
    		{
        		cmonLog.debugLogAlways(className, "procMsgFromNetstorm", "", "", "Server session request client (" + clientSocket.toString() + ") can not be completed. beacuse cmon reached on max session limit as - " + CavMonAgent.maxServerSessionLimit);
        		sendOutput("Session is not started due to maximum session limit of " + CavMonAgent.maxServerSessionLimit + " exceeded. Active sessions count is " + (numOfSessions - 1) + "\n");
        		// destroy() takes the session counted above off when this connection ends
        		return -1;
    		}
        cmonLog.debugLog(className, "procMsgFromNetstorm", "", "", "Currently active server session count is:- " + numOfSessions);
        }

        // From here on this server logs to CavMonAgent.nsu_cmonLog, including in destroy and in
        // every later log call.
        cmonLog = CavMonAgent.nsu_cmonLog;
        // startSession runs on this thread, so the loop in run() only resumes, with -1, after the
        // session returns.
        new ServerSession(this, monParameters, cmonLog, cmonConfig, br, testRunMgr).startSession();
        return -1;
      }
      else if(monParameters.getType().equals(STR_CM_GET_FILE_REQ))
      {
        // File requests are registered with the test-run manager before the transfer, so endMon
        // can remove them by test run and socket name.
        testRunMgr.addMon(monParameters.getTestRun(), monParameters, clientSocketName);
        
        String logFileVer = cmonUtils.getLogFileVer(monParameters.getCmdArgs(),className + "_procMsgFromNetstorm");
        //if log file version is V2 then only apply filtering
        cmonLog.debugLogAlways(className, "procMsgFromNetstorm", "", "", "cm_get_file version received - " + logFileVer);
        // Only version V2, in any letter case, uses the filtering reader; a null or any other
        // version falls back to ServerSendFile.
        if((logFileVer != null) && logFileVer.equalsIgnoreCase("V2"))
        {
          ReadAndSendLogData readAndSendLogData = new ReadAndSendLogData(this, monParameters, cmonConfig, br);
          readAndSendLogData.startReadAndSendData();
        }
        else
        {
          ServerSendFile serverSendFile = new ServerSendFile(this, monParameters, cmonLog, cmonConfig, br);
          serverSendFile.startSendFile();
        }
        return -1;
      }
      else
        testRunMgr.addMon(monParameters.getTestRun(), monParameters, clientSocketName);
      
      //Time out for socket- this is required where we are reading socket
      if(!(monParameters.getType().equals(JAVA_OBJ_REQ)) && !(monParameters.getType().equals(ND_BOOT_STRAP_OBJ_REQ)))
      {
        // Sets the agent-wide CavMonAgent.monSocketTimeOut as the read timeout. It bounds
        // heartbeat reads until tcpRecv replaces it with the frequency-based value, which happens
        // whenever the frequency is not -1. A failure here is only logged.
        try
        {
          cmonLog.debugLog(className, "procMsgFromNetstorm", "", "", "Socket Time Out = " + CavMonAgent.monSocketTimeOut );
          clientSocket.setSoTimeout(CavMonAgent.monSocketTimeOut);
        }
        catch(Exception e)
        {
          cmonLog.stackTraceLog(className, "procMsgFromNetstorm", "", "", "Exception in setting socket timeout = " + monParameters.toString(), e);
        }
      }
      // Program paths with these two prefixes are handled by VaultMonitorAdaptor rather than
      // started with startCommand; the adaptor is stored in monParameters and the loop ends with
      // -1.
      if(monParameters.getPgmPath().startsWith("cm_vault") || monParameters.getPgmPath().startsWith("cm_statsc"))
      {
        cmonLog.debugLogAlways(className, "procMsgFromNetstorm", "", "", "Arguments required to run the program VaultMonitorAdaptor = " + monParameters.cmdArgs);
        Monitor mon = new VaultMonitorAdaptor(this);
        monParameters.setMonitorIntf(mon);        
        mon.startMonitor();//start command
        return -1;
      }
      else if(monParameters.bolRunAsThread == true)
      {
        // Thread monitors are looked up by ThreadProgram in MonitorFactory. An unknown name or a
        // factory exception is only logged, and both paths end the loop with -1.
        cmonLog.debugLog(className, "procMsgFromNetstorm", "", "", "Monitor (" + monParameters.ThreadProgram + ") is starting as thread. " + monParameters );     
        try
        {
          Monitor mon = MonitorFactory.getMonitor(monParameters.ThreadProgram, this);
          if (mon != null)
          {  
            monParameters.setMonitorIntf(mon);        
            mon.startMonitor();//start command
          }
          else
            cmonLog.errorLog(className, "procMsgFromNetstorm", "", "", "Monitor (" + monParameters.ThreadProgram + ") entry missed in MonitorFactory." );
        }
        catch(Exception e)
        {
          cmonLog.stackTraceLog(className, "procMsgFromNetstorm", "", "", "Exception in MonitorFactory.getMonitor() - ", e);
        }
        
        return -1;
      }
      
      else{
      // Only options 1 and 2 can start a command; anything else is ignored and the connection
      // waits for the next line.
      if((monParameters.getOption() != RUN_EVERY_TIME_OPTION) && 
         (monParameters.getOption() != RUN_ONLY_ONCE_OPTION))
      {
        cmonLog.errorLog(className, "procMsgFromNetstorm", "", "", "Ignore due to mismatch in option. option = " + monParameters.getOption());
        return(IGNORE);
      }
      
      //this is for check mon
      if(monParameters.getType().equals(STR_INIT_CHECK_MONITOR))
      {
        // A success criterion of 0 runs the check monitor directly. Otherwise a new BatchJob is
        // created and kept in batchJob so run() can reuse it for later samples.
        if(monParameters.getBatchJobSuccessCriteria() == 0)
          return runAppAndSendOuputForCheckMon();
        else
        {
          batchJob = new BatchJob(this, cmonLog);
          return batchJob.runBatchJob();
        }
      }
      
      int status = -1;
      
      long timegap = System.currentTimeMillis();
      
      // Run-every-time starts the command once with its output discarded and returns INIT_MONITOR,
      // so tcpRecv keeps reading and run() takes the first sample when the read times out.
      // Run-only-once streams the command's output from here until it exits.
      if(monParameters.getOption() == RUN_EVERY_TIME_OPTION)
      {
        cmonLog.debugLog(className, "procMsgFromNetstorm", "", "", "In RUN_EVERY_TIME_OPTION");
        status = runAppForInit(); // run application for initilize
      }
      else
      {
        status = runAppAndSendOuput(monParameters.getPgmPath(), monParameters.getFrequency());//running application and sending output to NetStorm
      }
      
      // This duration, including an init run, sets the next read timeout in tcpRecv.
      totalTimeTakenByMon = System.currentTimeMillis() - timegap;
      
      return(status);
      }
    }
    else{
      cmonLog.errorLog(className, "procMsgFromNetstorm", "", "", "Ignore due to mismatch in type = " + monParameters.getType());
      return(IGNORE);
      }
  }
  
  //mehod is used to complete ending test run
  public void endMonitorThread(String testRun)
  {
    // Ends this server for the given test run. It drops the entry registered under that test run,
    // closes the socket, marks monParameters interrupted and destroys the server; errors are only
    // logged.
    cmonLog.debugLogAlways(className, "endMonitorThread", "", "", "Method called. Monitor = " + monParameters.getPgmName());
    
    try
    {
      cmonLog.debugLog(className, "endMonitorThread", "", "", "Deleting testrun entry from test run manager." );
      testRunMgr.delMon(testRun, monParameters, clientSocketName);
      
      cmonLog.debugLog(className, "endMonitorThread", "", "", "closing the socket connection." );
      closeSocket();
      
      cmonLog.debugLog(className, "endMonitorThread", "", "", "Killing server thread.");
      
      monParameters.setInterrupted(true);
      
      destroy();
    }catch(Exception e)
    {
      cmonLog.debugLog(className, "endMonitorThread", "", "", "Exception in closeSession()");
      cmonLog.stackTraceLog(className, "endMonitorThread", "", "", "Exception in closeSession()", e);
    }
  }
  
  //this is for displaying process id in log file
  public String getProcessID()
  {
    // Returns a suffix for log messages, empty until a pid has been read.
    if(processID == -1)
      return("");
    else
      return(", Process ID = " + processID);
  }
  
  //helps to kill all process of monitors..
  public void stopCmd()
  {
    // With no process running it only logs, so calling it again is harmless.
    if(pcs != null)
    {
      cmonLog.debugLogAlways(className, "stopCmd", "", "", "Method called. Monitor is " + monParameters.toString() + ", Socket = " + clientSocketName + getProcessID());
      
      //destroying process
      try
      {
        // The child's pipes are closed before destroy. waitFor then blocks until the process has
        // exited, and its exit code only selects which message is logged.
        pcs.getErrorStream().close();
        pcs.getOutputStream().close();
        pcs.getInputStream().close();
        pcs.destroy();
        
        int rst = pcs.waitFor();
        
        //This checks the mon process is actually killed or not
        if(rst != 0)
        {
          cmonLog.debugLogAlways(className, "stopCmd", "", "", "Monitor not successfully terminated. Monitor: " + monParameters.getPgmPath() + ", Socket = " + clientSocketName + getProcessID());
        }
        else
          cmonLog.debugLogAlways(className, "stopCmd", "", "", "Monitor successfully terminated. Monitor: " + monParameters.getPgmPath() + ", Socket = " + clientSocketName + getProcessID());
      }
      catch(Exception e)
      {
        // On the error path the process is destroyed once more; pcs is still cleared below in
        // either case.
        pcs.destroy();
        cmonLog.stackTraceLog(className, "stopCmd", "", "", "Exception in destroy/waitfor method. Monitor : " + monParameters.toString() + ", Socket = " + clientSocketName + getProcessID(), e);
        cmonLog.debugLog(className, "stopCmd", "", "", "Exception in destroy/waitfor method");
      }
      
      //setting process handler to null
      pcs = null;
    }
    else
    {
      cmonLog.debugLog(className, "stopCmd", "", "", "Process is already null, Monitor : " + monParameters.getPgmPath() + ", Socket = " + clientSocketName + getProcessID());
    }
  }
  
  //run monitor for initial time 
  private int runAppForInit()
  {
    //for initialization calling init_monitor.
    String cmdToInit = monParameters.getMonCmdWithArgs() + " 1>/dev/null 2>&1";

    // The appended redirection sends both standard output and standard error to /dev/null, because
    // this run only initialises the monitor.
    cmonLog.debugLog(className, "runAppForInit", "", "", "Running command to init monitor. initCmd = " + cmdToInit);
    StringBuffer buffer = new StringBuffer();
    pcs = cmonUtils.startCommand(cmdToInit, "runAppForInit", buffer, monParameters.getEnvVar());
    // A start failure is reported to the client as text. Either way INIT_MONITOR is returned, so
    // tcpRecv keeps the connection waiting for the next read.
    if(pcs == null)
    {
      sendOutput("Error in running command - " + buffer);
    }
    else
    {
      //wait for command completion
      cmonUtils.getAndLogCmdError(monParameters.getMonCmdWithArgs(), pcs, true);
      
      stopCmd();
    } 
    
    return(INIT_MONITOR);
  }
  
  // Vector specific functions
  private boolean checkAndSendData()
  {
    // Called once per closed sample block. Only every numSamples-th call builds and sends output:
    // one line per sequence key, followed by one DELETE_VECTOR line if any key was flagged.
    try
    {
      currIndex++;
      if(currIndex == monParameters.getNumSamples())
      {
        Set keySet = seqDataModelMap.keySet();          
        Iterator keySeqItr =  keySet.iterator();
        
        delBB = null;
        int size = -1;
        
        MonFreqDataModel cmnFreqDataModel;
        while(keySeqItr.hasNext())
        {
         bb = null;
         
         // A fresh 1 MB direct buffer per key, so one key's line must fit in 1 MB; a larger line
         // makes put throw, and the catch below turns that into false.
         bb = ByteBuffer.allocateDirect(1024*1024);
         
         String seqKey = (String)keySeqItr.next();
         cmnFreqDataModel = seqDataModelMap.get(seqKey);          
         
         // Key "-1" holds lines without a sequence id and is written as bare data. Other keys
         // start with their id, then ':' and the vector bytes only in the first flush after the
         // key appeared, then '|'. Example with numSamples 2: "11111:Vec|1 2 3 4 5 6 \n" first,
         // then "11111|..." on later flushes.
         if(!seqKey.equals("-1"))
         {  
           bb.put(cmnFreqDataModel.getSeqIdArr());          
           
          if(cmnFreqDataModel.isFirstSample())
          { 
            
            bb.put((byte)':');          
            bb.put(cmnFreqDataModel.getVecArr());  
            
            cmnFreqDataModel.setFirstSample(false);
          }  
          bb.put((byte)'|');
         }  
         
         // Each slot of the batch is written followed by a space; a slot without data gets
         // nanSample instead.
         for(int i=0; i < cmnFreqDataModel.getDataArrL().size(); i++)
         {
           if(cmnFreqDataModel.getDataArrL().get(i) != null)
           {  
             bb.put((byte[])cmnFreqDataModel.getDataArrL().get(i));
           }
           else
           {
             bb.put(nanSample);
           }
           
           bb.put((byte)' ');  
          }
         
         bb.put((byte)'\n');  
         
         // A flagged key's data line is still sent, and the key is added to the delete line as
         // id:vector. It is removed from the map through the iterator, which keeps the iteration
         // valid.
         if(cmnFreqDataModel.isDeleteVec())
         {
           if(delBB == null)
           { 
             delBB = ByteBuffer.allocateDirect(100);          
             delBB.put(DELETE_VEC);
           }
           // The 3 covers ':' and the trailing space plus one byte more, so after each entry at
           // least one byte remains for the final newline written below.
           delBB = growIfNeeded(delBB, cmnFreqDataModel.getSeqIdArr().length + cmnFreqDataModel.getVecArr().length + 3);
           delBB.put(cmnFreqDataModel.getSeqIdArr());
           delBB.put((byte)':');
           delBB.put(cmnFreqDataModel.getVecArr());
           delBB.put((byte)' ');
           
           keySeqItr.remove();
         }  
          
         // Every model is reset for the next batch, including ones just removed from the map.
         cmnFreqDataModel.reset(monParameters.getNumSamples());
  
         // position() is the number of bytes written; rewinding to 0 and reading that many bytes
         // copies exactly the line into a heap array for sending.
         size = bb.position();
         bb.position(0);
         
         byte dataByteArr[] = new byte[size];
         bb.get(dataByteArr);
          
         cmonLog.debugLog(className, "checkAndSendData", "", "", "Monitor(" + monParameters.getMonCmdWithArgs() + "), Sending result to NetStorm. Result = " + new String(dataByteArr, 0, dataByteArr.length));
        
         if(sendOutputUsingByteBuffer(dataByteArr, dataByteArr.length) == false)
           return false;  
         
        }
        
        //update and send vector for delete    
        if(delBB != null)
        {
          delBB.put((byte)'\n');
          size = delBB.position();
          delBB.position(0);
          
          byte deleteArr[] = new byte[size];
          delBB.get(deleteArr);
          
          cmonLog.debugLog(className, "checkAndSendData", "", "", "Monitor(" + monParameters.getMonCmdWithArgs() + "), Sending result to NetStorm. Result = " + new String(deleteArr, 0, deleteArr.length));
          
         if(sendOutputUsingByteBuffer(deleteArr, deleteArr.length) == false)
           return false;  
        }
        
        // currIndex restarts only after every send has succeeded.
        currIndex = 0;
      }
    }catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "checkAndSendData", "", "", "Capacity "+bb.capacity() + ", Limit = " + bb.limit()+ ", Position = "+ bb.position() +", Error in sending data for SeqNum = " + monParameters.getSeqNum(), e);
      return false;
    }  
    return true;
  }
  
  private ByteBuffer growIfNeeded(ByteBuffer buf, int needed)
  {
    // Returns buf unchanged when it has room. Otherwise it allocates twice position plus needed,
    // copies the written bytes, and returns the new buffer positioned after them, so callers must
    // use the returned buffer. Example: capacity 100, position 95, need 20 gives capacity 230 at
    // position 95.
    if(buf.remaining() >= needed)
      return buf;
    ByteBuffer bigger = ByteBuffer.allocateDirect((buf.position() + needed) * 2);
    buf.flip();
    bigger.put(buf);
    return bigger;
  }
  
   //This method sends the output .
  
  public boolean sendOutputByFrequency(String result)
  {
    try
    {
    // Routes one output line. With numSamples above 1, SAMPLE_BEGIN and SAMPLE_END markers are
    // consumed and the digit-led lines between them are collected per key; other lines are sent at
    // once. The flag and the map are fields, so a batch can span many calls and, for
    // run-every-time monitors, many command runs.
    int pipePos = -1, pointPos = -1;
    boolean isRestSend = false;
    // While collecting, a line starting with a digit is parsed as id, optional ':' and vector, '|'
    // and data, or as bare data. The scan stops at the first '|', counts only a ':' before it, and
    // skips the last character, which callers pass as the newline.
    if((SAMPLE_FLAG == SAMPLE_BEGIN_FLAG) && (Character.isDigit(result.charAt(0)))) 
    {
      
      char[] charArr = result.toCharArray();
      int lastCharPos = charArr.length -1;
      String seqKey = "-1";
      
      for(int i =0; i < lastCharPos; i++)
      {
        if((charArr[i] == '|') && (pipePos == -1))
         {  
           pipePos = i;
           break;
         }
         else if((charArr[i] == ':') && (pointPos == -1))
         {
           pointPos = i;
         }  
       }
        
      byte dataByteArr[] = null;
      int tempStrT = -1;
      // Example: "11111:Vec|1 2 3\n" gives pointPos 5, pipePos 9, key "11111", vector "Vec" and
      // data "1 2 3". A line with neither separator uses key "-1" and all but its last character
      // as data.
      if((pointPos != -1) || (pipePos != -1))
      {
        //get seq key
        if(pointPos != -1)
            tempStrT = pointPos;
          else 
            tempStrT = pipePos;
  
        seqKey = result.substring(0, tempStrT);
      }
      // A model with id and vector bytes is created only the first time a key is seen with both
      // separators. A key seen only with '|' or only with ':', and with no model yet, is not
      // stored below.
      if((pointPos != -1) && (pipePos != -1))
      {
        if(seqDataModelMap.get(seqKey) == null)
        {  
          byte[] vecArr = new byte[pipePos - pointPos -1];
          // This String.getBytes overload copies only the low byte of each char, so ids and
          // vectors are kept as single-byte text.
          result.getBytes(pointPos +1, pipePos, vecArr, 0);
          byte seqKeyByteArr[] = new byte[tempStrT];
          result.getBytes(0, tempStrT, seqKeyByteArr, 0);
      
          MonFreqDataModel mfdm = new MonFreqDataModel(seqKeyByteArr);
          //set vec arr
          mfdm.setVecArr(vecArr);
        
          seqDataModelMap.put(seqKey, mfdm);
        }
      }
      else if((pointPos == -1) && (pipePos == -1))
      {  
        //it means its coming frequently
        dataByteArr = new byte[lastCharPos];        
        result.getBytes(0, lastCharPos, dataByteArr, 0);
        
        if(seqDataModelMap.get(seqKey) == null)
          seqDataModelMap.put(seqKey, new MonFreqDataModel(new byte[]{-1}));
      }
      
      if(pipePos != -1)
      {
        dataByteArr = new byte[lastCharPos - pipePos -1]; 
        result.getBytes(pipePos +1, lastCharPos, dataByteArr, 0);
      }  
        
      MonFreqDataModel mfdm = seqDataModelMap.get(seqKey);
      if(mfdm  != null)
      {  
        // nanSample is sized once, from the first line added. With a '|' it counts the
        // space-separated parts from the pipe on, so "|1 2 3\n" gives "nan nan nan"; without one
        // it counts the parts of the whole line.
        if(nanSample == null)
        {
          int len = -1;
          if(pipePos != -1)
            len = result.substring(pipePos).split(" ").length; 
          else
            len = result.split(" ").length;
          
          StringBuilder sb = new StringBuilder();
          
          for(int i = 0; i < len; i++)
          {
            if(i == 0)
              sb.append("nan");
            else
              sb.append(" ").append("nan");
          }
          
          nanSample = sb.toString().getBytes();
        }
        
        // The model receives the data together with numSamples and currIndex, the number of blocks
        // already closed in this batch.
        mfdm.addData(monParameters.getNumSamples(), currIndex, dataByteArr);
      }
    }
    else if((SAMPLE_FLAG == SAMPLE_BEGIN_FLAG) && (result.startsWith("DELETE_VECTOR")))
    {  
      // Delete lines are acted on only inside a block; outside one they fall through to the plain
      // send at the end.
      detDelVectors(result);
      
    }
    else if(result.startsWith(SAMPLE_BEGIN))
    {
      // A SAMPLE_BEGIN while already collecting closes the open block first: the flag is set to
      // end for the flush check below, and isRestSend reopens collection afterwards. With
      // numSamples 1 or less the marker is dropped.
      if(monParameters.getNumSamples() > 1)
      {
        if(SAMPLE_FLAG == SAMPLE_BEGIN_FLAG)
        {
          isRestSend = true;
          SAMPLE_FLAG = SAMPLE_END_FLAG;
        }
        else
          SAMPLE_FLAG = SAMPLE_BEGIN_FLAG;
      }
    }
    else if(result.startsWith(SAMPLE_END))
    {
      // As with SAMPLE_BEGIN, the marker only takes effect when numSamples is above 1 and is
      // otherwise dropped.
      if(monParameters.getNumSamples() > 1)
        SAMPLE_FLAG = SAMPLE_END_FLAG;
    }
    else
    {
      sendOutput(result);
    }  
    
   // Each closed block goes to checkAndSendData, which counts it and flushes on every
   // numSamples-th one. Example with numSamples 3: the third closed block brings currIndex to 3
   // and the batch is sent.
   if(SAMPLE_FLAG == SAMPLE_END_FLAG)
   {
     SAMPLE_FLAG = -1;
      if(!checkAndSendData())
        return false;
   }  
   if(isRestSend)
     SAMPLE_FLAG = SAMPLE_BEGIN_FLAG;
    }
   catch(Exception e)
   {
     // On any parsing error the line is sent unchanged before false is returned; callers treat
     // false as a send failure.
     sendOutput(result);
     
     cmonLog.stackTraceLog(className, "sendOutputByFrequency", "", "", "Exceptin in adding data in structure", e);
     return false;
   }
    return true;
  }
  
  //DELETE_VECTOR|11111:7 22222:8 
  private void detDelVectors(String result)
  {
    String auxKeyValue[];
    // Skips the 14-character prefix and the final newline added by the caller, then flags the
    // model of each id found before ':'. Ids without a model are ignored, and flagged models are
    // sent and removed at the next flush.
    String temp[] = result.substring(14, result.length() -1).split(" ");
    MonFreqDataModel mfdm; 
    for(int i =0; i < temp.length; i++)
    {
      auxKeyValue = temp[i].split(":");
      mfdm = seqDataModelMap.get(auxKeyValue[0]);
      if(mfdm != null)
        mfdm.setDeleteVec(true);
      }

    
  }
  
 //this is to run application and send output to netstorm
  public int runAppAndSendOuput(String pgm, int freq)
  {
    if(monParameters.getOption() != RUN_EVERY_TIME_OPTION)
      cmonLog.debugLogAlways(className, "runAppAndSendOuput", "", "", "Method called. Monitor is " + pgm  + ", socket = " + clientSocket.toString());   
    else
      cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "Method called. Monitor is " + pgm  + ", socket = " + clientSocket.toString());
      
    String cmd = "", result = "";
    
    //monitor is already started for init in RUN EVERY TIME option
    if(monParameters.getOption() == RUN_EVERY_TIME_OPTION)
    {
      // Kills the process left over from the init run, if one is still referenced, before the
      // per-sample run starts.
      cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "Calling method to stop the monitor which was started for init");
      stopCmd(); 
    }

    BufferedReader in = null;

    try
    {
      cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "Running command - " + monParameters.getMonCmdWithArgs());
      
      StringBuffer buffer = new StringBuffer();
      pcs = cmonUtils.startCommand(monParameters.getMonCmdWithArgs(), "runAppAndSendOuput", buffer, monParameters.getEnvVar());
      if (pcs == null) 
      {
        cmonLog.errorLog(className, "runAppAndSendOuput", "", "", "Monitor(" + monParameters.getMonCmdWithArgs() + ") is not started, socket = " + clientSocket.toString());
        return SEND_FAIL;
      }  
      
      // The pid is read by reflection only when the process class is java.lang.UNIXProcess.
      // Otherwise, or if the field cannot be read, processID keeps its earlier value and only
      // logging is affected.
      if(pcs.getClass().getName().equals("java.lang.UNIXProcess"))
      {
        try
        {
        Field f = pcs.getClass().getDeclaredField("pid");  
        f.setAccessible(true);
        processID = f.getInt(pcs);
        
        if(monParameters.getOption() != RUN_EVERY_TIME_OPTION)
          cmonLog.debugLogAlways(className, "runAppAndSendOuput", "", "", "Process ID = " + processID + ", Monitor: " + monParameters.getPgmPath() + ", Socket: " + clientSocket.toString());        
        else
          cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "Process ID = " + processID + ", Monitor: " + monParameters.getPgmPath() + ", Socket: " + clientSocket.toString());        
        }
        catch(Exception e) //will bring exception in case
        {}
      }
      
      //Getting the read from cmd
      in = new BufferedReader(new InputStreamReader(pcs.getInputStream()));
        
      //reading output line by line
      String line;

      // Run-every-time: only the first output line counts, or for remote access the line two after
      // the "Data Start Now:..." marker. It is trimmed, sent with a newline, and the process is
      // then stopped.
      if(monParameters.getOption() == RUN_EVERY_TIME_OPTION) // one time execution cMon will process once per sample.
      {
        cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "Process Run Every Time Option");  
        
        if((line = in.readLine()) != null) 
        {
          cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "Monitor Output line : " + line);  
          
          if (monParameters.getAccess() == RUN_REMOTE_ACCESS) 
          {   
            String skipLine;
            while(line != null)
            {
              if(line.equals("Data Start Now:..."))
              {
                cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "Data Start Now:... is matched successfully");
                
                skipLine = in.readLine();
                cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "Empty line to be skipped is = " + skipLine);  
                
                line = in.readLine();
                cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "Result from remote is = " + line);  
                
                break;
              }
              else
              {
                line = in.readLine();
                cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "Line to be ignored is = " + line);  
              }
            }
          }
          else
            cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "Result from local is = " + line); 
            
          if(line != null) 
          {
            result = line.trim() + "\n";
            cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "Monitor output = " + result);  
          }
          else
          {
            cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "Monitor output is not available. Monitor died without any output");  
          } 
        }

        cmonUtils.getAndLogCmdError(monParameters.getMonCmdWithArgs(), pcs, true);
        
        // A blank first line, or no line at all, is replaced by ERR_NO_DATA_FROM_MON. Since that
        // text does not start with a digit, it is sent as is even inside a sample block.
        if (result.equals("") || result.equals("\n")) 
        {
          cmonLog.errorLog(className, "runAppAndSendOuput", "", "", ERR_NO_DATA_FROM_MON + ". So output is empty. So calling the method to stop the process. Monitor = " + monParameters.toString() + ", socket = " + clientSocket.toString() + getProcessID());   
          result = ERR_NO_DATA_FROM_MON;//macro defined to send error message.
          stopCmd();
        }

        //To send output to netstorm
        if(sendOutputByFrequency(result))
        {
          cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "Calling the method to stop the process after sending the output. " + getProcessID());
          stopCmd();

          return(SUCCESS);
        }
        else
        { 
          cmonLog.debugLogAlways(className, "runAppAndSendOuput", "", "", "Error in sendOutput() for monitor = " + monParameters.toString() + ", socket = " + clientSocket.toString() + getProcessID());   
          return(SEND_FAIL);
        }
      }
      else // multiple time execution cMon will process till connection would be alive with netstorm
      {
        // Run-only-once: every non-empty line is forwarded through sendOutputByFrequency until the
        // command closes its output.
        cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "Process Running Once Option");  

        int isDataStartNow = 0;
        
        long lastHeartBeat = 0; 
        long currentTime = 0;

        while((line = in.readLine()) != null) 
        {
          if(line.equals(""))
            continue;

          cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "Monitor Output line : " + line);  
          
          //Remote check
          if (monParameters.getAccess() == RUN_REMOTE_ACCESS && isDataStartNow == 0) 
          {   
            // For remote access, lines up to and including the marker, and the line after it, are
            // dropped; isDataStartNow then lets later lines through.
            if(line.equals("Data Start Now:..."))
            {
              cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "Data Start Now:... is matched successfully");
                
              in.readLine();
              cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "Empty line to be skipped is = " + line);  
              isDataStartNow = 1;
            }
            continue;
          }

          if(!sendOutputByFrequency(line.trim() + "\n"))
          {
            cmonLog.errorLog(className, "runAppAndSendOuput", "", "", "Error in sendOutput() for monitor = " + monParameters.toString() + ", socket = " + clientSocket.toString() + getProcessID());  
            return(SEND_FAIL);
          } 
          
          // Time stamp in milisecond
          currentTime = System.currentTimeMillis();
          // A heartbeat is read at most once per monHbReadInterval ms, checked after each
          // forwarded line. lastHeartBeat starts at 0, so the first line always triggers a read.
          // The read waits at most for the socket's current timeout, and a timeout counts as the
          // client being alive.
          if (monParameters.getMonHbReadInterval() > 0 && (currentTime - lastHeartBeat) > monParameters.getMonHbReadInterval()) // if heartbeatreadinterval is provide and current interval is greter than HeartBeatReadInterval 
          {
            cmonLog.debugLog(className, "runAppAndSendOuput", "", "", "LastHeartBeat Read time in ms = " + lastHeartBeat + ", currentTime = " + currentTime); 
            
            if (readHearBeatMessageFromNS() == CONNECTION_CLOSED) 
            {
              cmonLog.debugLogAlways(className, "runAppAndSendOuput", "", "", "Connection closed from NS, Monitor = " + monParameters.toString() + ", socket = " + clientSocket.toString() + getProcessID());  
              stopCmd();
              return END_MONITOR;
            }
            else
              lastHeartBeat = currentTime;
          }
        }
        cmonLog.debugLogAlways(className, "runAppAndSendOuput", "", "", "Monitor command exited. Monitor = " +  monParameters.toString() + ", scoket = " + clientSocket.toString() + getProcessID()); 
        
        //macro for reading error message from monitor in case of multiple time execution
        String strMsg = ERR_MON_CMD_EXITED;
        
        // When the output ends, the client gets ERR_MON_CMD_EXITED followed by the text returned
        // by getAndLogCmdError. PGM_ERROR is negative, so it ends run().
        sendOutput(strMsg + cmonUtils.getAndLogCmdError(monParameters.getMonCmdWithArgs(), pcs, true));
        return(PGM_ERROR);
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "runAppAndSendOuput", "", "", "Exception in getting data for monitor = " + monParameters.toString() + ", Socket: " + clientSocket.toString() + getProcessID(), e);  
      stopCmd();
      return(FIRE_FAIL);
    }
    finally
    {
      // Runs on every return path above, so the reader on the process output is always closed.
      try
      {
        if(in != null)
          in.close();
      }  
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "runAppAndSendOuput", "", "","Closing input stream for monitor = "  + monParameters.toString() + ", scoket = " + clientSocket.toString() + getProcessID(), e); 
      }
    }
  }

  private int waitTillDataIsAvailForRemote(BufferedReader in)
  {
    // Consumes output up to the "Data Start Now:..." marker and the line after it. SUCCESS means
    // the next read returns data; FAIL means the output ended or a read failed first.
    try
    {
      String line = "";
      while( (line = in.readLine()) != null)
      {
        cmonLog.debugLog(className, "waitTillDataIsAvailForRemote", "", "", "Monitor Output line : " + line);
            
        if(line.equals("Data Start Now:..."))
        {
          cmonLog.debugLog(className, "waitTillDataIsAvailForRemote", "", "", "Data Start Now:... is matched successfully");
              
          in.readLine();
          cmonLog.debugLog(className, "waitTillDataIsAvailForRemote", "", "", "Empty line to be skipped is = " + line);
        
          return(SUCCESS);
        }
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "waitTillDataIsAvailForRemote", "", "", "Exception in waitTillDataIsAvailForRemote(), Socket: " + clientSocket.toString() + ", Monitor = " + monParameters.getPgmPath(), e);
    }
    
    return(FAIL);
  }

  //Waiting for child
  public int checkIfCmdSucess(Process pcs, String pmd) 
  {
    // Blocks until the process exits; returns FAIL for a non-zero exit code or an interrupted
    // wait, and SUCCESS otherwise.
    try
    {
      cmonLog.debugLog(className, "checkIfCmdSucess", "", "", "Waiting for child.exitValue(). command is = " + pmd + ", socket = " + clientSocket.toString()); 
      
      int exValue = 0;
      
      if((exValue = pcs.waitFor()) != 0)
      {
        cmonLog.errorLog(className, "checkIfCmdSucess", "", "", "Command(" + pmd + ") execution error. Exit value = " + exValue  + " for monitor = " + monParameters.getPgmPath() + ", socket = " + clientSocket.toString());
        return(FAIL);
      } 
      
      if((exValue = pcs.exitValue()) != 0)
      {
        cmonLog.errorLog(className, "checkIfCmdSucess", "", "", "Command(" + pmd + ") execution error. Exit value = " + exValue  + " for monitor = " + monParameters.getPgmPath() + ", socket = " + clientSocket.toString());
        return(FAIL);
      }
    }
    catch(InterruptedException ie)
    {
      cmonLog.stackTraceLog(className, "checkIfCmdSucess", "", "", "Exception in checking command(" + pmd + ") successfully over for monitor = " + monParameters.getPgmPath() + ", socket = " + clientSocket.toString(), ie);
      return(FAIL);
    }
    
    return SUCCESS;
  }

  //for running check monitor
  public int runAppAndSendOuputForCheckMon() 
  {
    cmonLog.debugLogAlways(className, "runAppAndSendOuputForCheckMon", "", "", "Method called. Monitor is " + monParameters.toString() + "Socket = " + clientSocket.toString() + ". Starting Check Monitor for count = " + monParameters.getCounter() );   
    
    BufferedReader in = null;

    try
    {
      // The start delay is applied only once; it is reset to 0 so later runs of the same check
      // monitor start at once.
      if(monParameters.getMon_check_start_delay() > 0)
      {
        cmonLog.debugLog(className, "runAppAndSendOuputForCheckMon", "", "", "Thread is sleeping for specified Check Monitor start delay = " + monParameters.getMon_check_start_delay() + " milliseconds."); 
        Thread.sleep(monParameters.getMon_check_start_delay());
        monParameters.setMon_check_start_delay(0);
      }
      
      cmonLog.debugLog(className, "runAppAndSendOuputForCheckMon", "", "", "Running command - " + monParameters.getMonCmdWithArgs());
      
      StringBuffer buffer = new StringBuffer();
      pcs = cmonUtils.startCommand(monParameters.getMonCmdWithArgs(), "runAppAndSendOuputForCheckMon", buffer, monParameters.getEnvVar());
      if (pcs == null) 
      {
        // A start failure is reported to the client as a Major event on outTOClient rather than as
        // plain output.
        cmonUtils.ns_log_event(outTOClient, cmonLog, "Major", "Check monitor " + monParameters.getMonName() + " failed due to error in running check monitor command. " + buffer);
        return SEND_FAIL;
      }  
      
      //getting pid of the process for logging
      if(pcs.getClass().getName().equals("java.lang.UNIXProcess"))
      {
        try
        {
        Field f = pcs.getClass().getDeclaredField("pid");  
        f.setAccessible(true);
        processID = f.getInt(pcs);
        cmonLog.debugLogAlways(className, "runAppAndSendOuputForCheckMon", "", "", "Process ID = " + processID + ", Monitor: " + monParameters.getPgmPath() + ", Socket: " + clientSocketName);        
        }
        catch(Exception e) //will bring exception in case
        {}
      }
      
      //getting data
      InputStream is = pcs.getInputStream();

      in = new BufferedReader(new InputStreamReader(is)); 
      
      // For remote access, output that ends before the marker ends the monitor.
      if (monParameters.getAccess() == RUN_REMOTE_ACCESS && waitTillDataIsAvailForRemote(in) != SUCCESS) 
      {
        cmonLog.errorLog(className, "runAppAndSendOuputForCheckMon", "", "", "Monitor cammand is exit, so monitor(" + monParameters.getPgmPath() + ") is closed. Socket = " + clientSocket.toString() + getProcessID());
        return(END_MONITOR);
      }
      
      // Output is forwarded as raw chunks of up to 16384 bytes, with no line splitting or sample
      // batching.
      byte[] buf = new byte[16384];
      
      int len;
      long lastHeartBeat = 0; 
      long currentTime = 0;
      //getting monitor stats
      while((len = is.read(buf)) != -1)
      {
        //sending data to client
        if (!sendOutputUsingByteBuffer(buf, len)) 
        {
          cmonLog.errorLog(className, "runAppAndSendOuputForCheckMon", "", "", "Monitor stats is not sent ot NS for monitor = " + monParameters.toString() + ", socket = " + clientSocket.toString() + getProcessID());  
          return(SEND_FAIL);
        }
        
        // Time stamp in milisecond
        currentTime = System.currentTimeMillis();
        
        // Same heartbeat rule as in runAppAndSendOuput, checked after each chunk instead of each
        // line.
        if (monParameters.getMonHbReadInterval() > 0 && (currentTime - lastHeartBeat) > monParameters.getMonHbReadInterval()) // if heartbeatreadinterval is provide and current interval is greter than HeartBeatReadInterval 
        {
          cmonLog.debugLog(className, "runAppAndSendOuputForCheckMon", "", "", "LastHeartBeat Read time in ms = " + lastHeartBeat + ", currentTime = " + currentTime); 
            
          if (readHearBeatMessageFromNS() == CONNECTION_CLOSED) 
          {
            cmonLog.debugLogAlways(className, "runAppAndSendOuputForCheckMon", "", "", "Connection closed from NS for Monitor = " + monParameters.getPgmPath() + ", socket = " + clientSocket.toString() + getProcessID());  
            stopCmd();
            return END_MONITOR;
          }
          else
            lastHeartBeat = currentTime;
        }
      }

      // After the output ends, the command's error output is logged, and a non-zero exit code ends
      // the monitor with END_MONITOR.
      cmonUtils.getAndLogCmdError(monParameters.getMonCmdWithArgs(), pcs, true);

      //checking whether command executed successfully or not
      if(checkIfCmdSucess(pcs, monParameters.getMonCmdWithArgs()) != SUCCESS)
        return(END_MONITOR);
      
      cmonLog.debugLogAlways(className, "runAppAndSendOuputForCheckMon", "", "", "Check Monitor command is over for count = " + monParameters.getCounter() + ", Monitor = " + monParameters.getPgmPath() + ", Socket = " + clientSocket.toString() + getProcessID());
      
      stopCmd();//killing process
      
      // Run-every-time check monitors count their runs. A limit of -1 means no limit; otherwise
      // the run that takes counter past mon_check_count ends the monitor. Example: with a limit of
      // 3, the run that raises counter to 4 returns END_MONITOR, while earlier runs return SUCCESS
      // and run() waits for the next timeout.
      if(monParameters.getOption() == RUN_EVERY_TIME_OPTION)
      {
        //incrementing counter check monitor
        monParameters.setCounter(monParameters.getCounter() + 1);
        
        //checking weather reached at max count or not ..if not then check monitor will be run after specified interval
        if((monParameters.getMon_check_count() != -1) &&
           (monParameters.getCounter() > monParameters.getMon_check_count()))
        {
          cmonLog.errorLog(className, "runAppAndSendOuputForCheckMon", "", "", "Counts equal to the specified max count. No more Check Monitor(" + monParameters.getPgmPath() + ") to be run, socket = " + clientSocket.toString() + getProcessID());
          return(END_MONITOR);
        }
        else
        {
          cmonLog.debugLog(className, "runAppAndSendOuputForCheckMon", "", "", "Counts is not equal to the specified max count. Next Check Monitor will be run after interval " + monParameters.getFrequency()); 
          return(SUCCESS);
        }
      }
      else
      {
        // Any other option runs the check only once.
        cmonLog.debugLogAlways(className, "runAppAndSendOuputForCheckMon", "", "", "Monitor(" + monParameters.getPgmPath() + ") is over on socket = " + clientSocket.toString() + getProcessID());
        return(END_MONITOR);
      }
    }
    catch(Exception e)
    {
      // On an exception the client receives ERR_MON_EXCEPTION before the process is killed.
      sendOutput(ERR_MON_EXCEPTION);
      cmonLog.stackTraceLog(className, "runAppAndSendOuputForCheckMon", "", "", "Exception in running monitor program and/or getting data from program = " + monParameters.toString() + ", Socket: " + clientSocket.toString() + getProcessID(), e);
      stopCmd();
      return(FIRE_FAIL);
    }
    finally
    {
      try
      {
        if(in != null)
          in.close();
      }  
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "runAppAndSendOuputForCheckMon", "", "", "Closing input stream for monitor = " + monParameters.toString() + ", scoket = " + clientSocket.toString() + getProcessID(), e);
      }
    }
  }
  
  /**
   * Read heart beat message from NS and if socket time out is over then recycle the loop of monitor execution
   * @return int
   */
  
  public int readHearBeatMessageFromNS()
  {
    // Reads one line from the client and ignores its content. Null or a read error means the
    // connection is gone; a timeout returns IGNORE, which callers treat like a received heartbeat.
    cmonLog.debugLog(className, "readHearBeatMessageFromNS", "", "", "Method Started with socket time out : " + CavMonAgent.monSocketTimeOut+ ", Monitor = " + monParameters.getPgmPath() + ", socket = " + clientSocket.toString());
    
    String beat = null;
    try
    {
      beat = br.readLine();
      
      if(beat == null)
      {
        cmonLog.debugLogAlways(className, "readHearBeatMessageFromNS", "", "", "Heart Beat recieved \"null\" from NS for TestRun= " +  monParameters.getTestRun() + ", may be TestRun is over. Monitor = " + monParameters.toString() + ", socket = " + clientSocket.toString());
        return(CONNECTION_CLOSED);
      }
      else
        cmonLog.debugLog(className, "readHearBeatMessageFromNS", "", "", "Heart Beat Message from NS = " + beat + " for TestRun = " +  monParameters.getTestRun() + ". Monitor = " + monParameters.getPgmPath() + ", socket = " + clientSocket.toString());
    }
    catch(SocketTimeoutException ste)
    {
      cmonLog.debugLog(className, "readHearBeatMessageFromNS", "", "", "Socket timeout " + CavMonAgent.monSocketTimeOut + " ms is over. Monitor = " + monParameters.toString() + ", socket = " + clientSocket.toString());
      return(IGNORE); 
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "readHearBeatMessageFromNS", "", "", "Error in reading Heart Beat from NS. Monitor = " + monParameters.toString() + ", Socket =  " + clientSocket.toString() + ". Test run (" + monParameters.getTestRun()+ ") may be over", e);
      return(CONNECTION_CLOSED);
    }
    return SUCCESS;
  }

}
