/*
 * Runs one command session with a controlling peer, either over an inbound socket owned by a
 * Server or over an outbound connection held by a RunCommandExecutor; every read and send picks
 * its transport by testing whether server is null. startSession sends a greeting and then calls
 * processCmd in a loop. Each processCmd call reads one line, checks its prefix against the
 * accepted command names, splits it on colons, restores encoded colons and dispatches to a handler
 * such as runCmd, ftpFile, sftpFile, runSSHcmd, downLoadFile or the DB monitors. Handlers reply
 * with text lines and return Server status codes; SUCCESS keeps the loop going and any other code
 * ends the session. When the static isSecure flag is set, most commands get a privilege error
 * instead of running, and bytes consumed by the liveness probes are held in preReadClientData and
 * prepended to the next line read.
 */
package com.dorrerio.monitoring.agent;

import com.dorrerio.commons.agent.api.Connection;
import com.dorrerio.commons.agent.api.Constants;
import com.dorrerio.commons.agent.impl.ConnectionError;
import com.dorrerio.commons.agent.impl.ConnectionException;
import com.dorrerio.commons.monitors.jmxmon.utils.MbeanLoader;
import com.dorrerio.monitoring.agent.registration.executor.RunCommandExecutor;
import com.dorrerio.monitoring.agent.registration.message.NDCMessages;
import com.dorrerio.monitoring.db.generic.mongodb.cm_generic_mongodb_monitor;
import com.dorrerio.monitoring.db.monitors.cm_db_monitor_stats;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanServerConnection;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;
import monitor.common.PipelineManager;

/**
 * Holds the per-session state: the transport (server or executor), the shared monitor registry
 * through testRunMgr, the consecutive-timeout counter and the probe bytes. A session is served by
 * one thread calling startSession; runCmd and runSSHcmd start helper threads and poll them from
 * that same thread.
 */
public class ServerSession
{
  /**
   * Passed as the first argument of every log call so log lines can be traced back to this class.
   */
  private static String className = "ServerSession";
  private CmonLog cmonLog = null;
  /**
   * runCmd and runCmdBG store the built command line here with setMonCmdWithArgs, and
   * ServerSessionProcessExecutor receives this object, so the command to run travels through it;
   * RUN_CMD_SSH and SFTPFile also store their raw argument string here, and arrListEnvVar supplies
   * the inherited environment for new processes.
   */
  public MonParameters monParameters = null;
  private CmonConfig cmonConfig = null;
  private CmonUtils cmonUtils = null;
  /**
   * Line reader for inbound mode only; it is set only by the Server constructor, and readResponse
   * uses it only when server is non-null.
   */
  private BufferedReader br = null;
  /**
   * Set once by the static initializer below and never changed afterwards, so every session in the
   * process shares the same secure or non-secure behaviour.
   */
  private static boolean isSecure = false;
  /**
   * Terminator line that closes a successful reply; the peer reads reply lines until it sees this
   * text or the error terminator.
   */
  final String CMD_EXECUTED_SUCCESSFULY = "Command executed successfully\n";
  /**
   * Terminator line for a failed reply; the db and mongodb handlers also compare the monitor's
   * response against this exact text to detect a failed query.
   */
  final String CMD_EXECUTION_ERROR = "Error: Command execution error\n";
  /**
   * Terminator sent when DownloadFile, DownloadNTFiles or LoadMBean is refused in secure mode, and
   * after a failed send of DB monitor output.
   */
  private final String CMD_SECURE_EXECUTION_ERROR = "Error: Secure Cmon\n";
  private final String CONNECTON_STATUS_SUCCESSFULLY = "Host is reachable\n";
  private final String ACESS_PRIVILAGES = "User is not allowed to run this command as per the security rules\n";
  private final String UPGRADE_PRIVILAGES = "User is not allowed to upgrade non secure cmon as secure cmon is installed\n";
 
  /**
   * sftpFile and runSSHcmd pick AUTH_FAIL, UNKNOWN_HOST or CONN_FAIL by searching the
   * JSchException message for fixed substrings; any other message is forwarded as "Error: " plus
   * its text.
   */
  private final String AUTH_FAIL = "Error: Invalid credentials are provided\n";
  private final String UNKNOWN_HOST = "Error: Host is unknown/invalid\n";
  private final String CONN_FAIL = "Error: Unable to connect to host\n";
  private final String PERMISSION_DENIED = "Error: Permission denied\n"; 
  /**
   * First colon-separated field of the last command line read; overwritten by every processCmd
   * call.
   */
  private String commandType = "";
  /**
   * Outbound transport; null when the session was built by the inbound constructor, in which case
   * every method takes the server branch.
   */
  private RunCommandExecutor executor = null;
  /**
   * Inbound transport; null in outbound mode. The null test on this field is what selects between
   * socket and executor in sendOutput, readResponse, getSocketAddress and the other I/O methods.
   */
  private Server server = null;
  public static int message;
  /**
   * Created by a GetNewFilesStart command and reused by every later GetNewFiles on this session; a
   * GetNewFiles without a prior start gets a "Start Message did not come" reply.
   */
  private ServerSendNewFile sendNewFileObj = null;
  /**
   * Counts consecutive read timeouts. processCmd resets it to 0 after each line is read and
   * increments it on each SocketTimeoutException, and ftpFile increments it on each empty read;
   * reaching CavMonAgent.maxServerSessionTimeout ends the session.
   */
  private int currentTimeoutRetry = 0;
  private final int TIMED_OUT_STATUS = -3;
  /**
   * Bytes consumed by isConnectionAliveInInbound or isConnectionAliveInOutBound while probing
   * whether the peer is still connected; getPreReadRequest puts them back in front of the next
   * line so no command bytes are lost.
   */
  public ArrayList<Byte> preReadClientData = new ArrayList<Byte>(10);
  /**
   * Pairs of plain text and its encoded form; decode turns column 1 back into column 0. Colons
   * inside a field must be sent encoded because processCmd splits the line on every colon, so
   * "C%3A/opt" arrives as one field and becomes "C:/opt".
   */
  private static String[][] toEncodeDecode = {{":", "%3A"}};
  /**
   * Registry of running monitors grouped by test run; showRunningMonitors and updateDebugLevel
   * walk every entry of its map.
   */
  private TestRunMgr testRunMgr;

  // Set isSecure flag ture/false, depending on whether the secure setting class is on the classpath
  static
  {
    // Class.forName throws ClassNotFoundException when the secure setting class is not on the
    // classpath, which leaves isSecure false; only its presence turns secure mode on.
    try
    {
      Class secureClass = Class.forName("com.dorrerio.monitoring.agent.secure.SecureCmonSetting");

      // Printed to standard output because this runs at class load time, before any CmonLog
      // instance exists.
      System.out.println("secureComnClass.getName() : " + secureClass.getName());

      if (secureClass != null && secureClass.getName().equals("com.dorrerio.monitoring.agent.secure.SecureCmonSetting"))
        isSecure = true;
    }
    catch (ClassNotFoundException cne)
    {
      isSecure = false;
    }
  }

  /**
   * Builds its own config and log files under a "logs" directory; main uses it only to call
   * replace, and neither server nor executor is set.
   */
  public ServerSession()
  {
    cmonConfig = new CmonConfig();
    cmonConfig.addConfigParam("logFilePath", "logs");
    // Create an instance of CmonLog.
    cmonLog = new CmonLog("cmon_debug.log", "cmon_error.log", cmonConfig);
  }

  /**
   * Inbound constructor: the Server owns the client socket and br reads lines from it. The socket
   * timeout set here is what lets readResponse throw SocketTimeoutException and drive the timeout
   * counter in processCmd.
   */
  public ServerSession(Server server, MonParameters monParameters, CmonLog cmonLog, CmonConfig cmonConfig, BufferedReader br, TestRunMgr testRunMgr)
  {
    cmonLog.debugLog(className, "ServerSession", "", "", "Method called.");
    
    this.server      = server; 
    this.monParameters  = monParameters;
    this.cmonLog = cmonLog;
    this.cmonConfig = cmonConfig;
    this.br = br;
    this.testRunMgr = testRunMgr;
    // If flag is greater than 0 then only set socket timeout. Else client is busy it will block for ever
    try {
    // Applied only when positive; with zero or a negative value no timeout is set, so a read on an
    // idle peer blocks until data arrives and the timeout counter never advances.
    if(CavMonAgent.serverSessionTimeout > 0) {
      cmonLog.debugLogAlways(className, "ServerSession", "", "", "Server Session Timeout = " + CavMonAgent.serverSessionTimeout + " ms.");
      server.clientSocket.setSoTimeout(CavMonAgent.serverSessionTimeout);
    }
    }
    catch (SocketException ex)
    {
      cmonLog.stackTraceLog(className, "ServerSession", "", "", "SocketException occurs = ", ex);
    }
    // Log lines of this session carry "NA" as their test run because a session is not tied to one
    // test run.
    cmonLog.setTestRun("NA");
  }
  
  /**
   * Outbound constructor: server stays null, so every I/O call goes through the executor's
   * connection. The connInstance argument is not stored, and no timeout is set here;
   * isConnectionClosed later sets the connection timeout to CavMonAgent.serverSessionTimeout.
   */
  public ServerSession(CmonLog cmonLog, CmonConfig cmonConfig, Connection connInstance, MonParameters monParameters, RunCommandExecutor executor, TestRunMgr testRunMgr)
  {
    this.cmonLog = cmonLog;
    this.cmonConfig = cmonConfig;
    this.monParameters  = monParameters;
    this.executor = executor;
    this.testRunMgr = testRunMgr;
  }

  //The startSession is called by on the object of ServerSession to which all incoming request are passed
  //Managing session by sending data to all function for providing respnse for that function.
  public void startSession()
  {
    cmonLog.debugLog(className, "startSession", "", "", "Method called.");

    try
    {
      // Inbound peers get a plain "SESSION_STARTED" line; outbound peers get a run-command
      // response message built from the executor's request id and helper, which tells the remote
      // side which request this connection serves.
      if(null != server)
      {
        if (!sendOutput("SESSION_STARTED\n"))
        {
          cmonLog.errorLog(className, "startSession", "", "", "Error in sendOutput()");
        }
      }
      else
      {
        String sendMsgRunCommandResponse = NDCMessages.getRunCommandResponseMessage(this.executor.getRequestId(), executor.getServerAgentHelper());
        cmonLog.debugLog(className, "startSession", "", "", "Sending message to NDC = " + sendMsgRunCommandResponse);
        if (!sendOutput(sendMsgRunCommandResponse))
        {
          cmonLog.errorLog(className, "startSession", "", "", "Error in sendOutput()");
        }  
      }
       int status;
       // Each iteration handles exactly one command line; KEEP_ALIVE lines and read timeouts below
       // the retry limit return SUCCESS, so they keep the loop alive without a reply.
       while (true) 
       { 
        status = processCmd(); //Calling the processCmd to know the command object 
        // CONNECTION_CLOSED is the normal end (CLOSE_SESSION, batch job, extended command, timeout
        // limit); every other non-SUCCESS code, including SEND_FAIL, is logged as an error before
        // leaving.
        if (status == Server.CONNECTION_CLOSED)
        {
          cmonLog.debugLog(className, "startSession", "", "", "Closing connection");
          break;     
        }
        else if (status != Server.SUCCESS)
        {
          cmonLog.errorLog(className, "startSession", "", "", "Error in processCmd()");
          break;
        }
      } 
      // Inbound sessions destroy the Server through closeSession; outbound sessions close the
      // executor's connection instead.
      if(server != null)
        closeSession();
      else
        executor.closeConnection();
    }
    catch (Exception e)
    {
      // The same release runs when an exception escapes the loop, so the transport is released
      // before the exception is logged.
      if(server != null)
        closeSession();
      else
        executor.closeConnection();
      cmonLog.stackTraceLog(className, "startSession", "", "", "Exception - ", e);
    }
  }

  /**
   * Inbound replies go through the Server; outbound replies are converted to bytes with the
   * platform default charset and written through the executor. Returns false when the send fails,
   * which handlers turn into SEND_FAIL or FAIL.
   */
  public boolean sendOutput(String response)
  {
    boolean flag=false;
    int status = 0;

    if(server != null)
      flag =  server.sendOutput(response);
    else
    {
      byte[] bytes = response.getBytes();
      flag =  executor.sendOutputUsingByteBuffer(bytes, bytes.length);
    }

    return flag;
  }

  /**
   * Sends the first size bytes of buffer without any text conversion; downLoadFile and
   * downLoadNTFiles use it for raw file content, where size is the count of the last read and may
   * be less than the buffer length.
   */
  public boolean sendOutputUsingByteBuffer(byte[] buffer, int size)
  {
    boolean flag=false;
    int status = 0;

    if(server != null)
      flag =  server.sendOutputUsingByteBuffer(buffer, size);
    else
      flag =  executor.sendOutputUsingByteBuffer(buffer, size);

      return flag;
  }

  /**
   * Used only for log text and helper thread names. Inbound mode reports the Server's client
   * socket name; outbound mode reports the remote host joined with the local port, or "NA" when
   * the connection cannot be obtained.
   */
  public String getSocketAddress()
  {
    String socketAddress = "NA";
    
    if(server != null)
      socketAddress = server.clientSocketName;
    else
    {
      try
      {
        socketAddress = executor.getConnection().getRemoteHost()+":"+executor.getConnection().getLocalPort();
      }
      catch (ConnectionException ex)
      {
        return socketAddress;
      }
    }
    return socketAddress;
  }

  //Seding show_monitors output to NS
  private int showRunningMonitors()
  {
    DateFormat dateFormat = null;
    StringBuilder sb = null;

    try
    {
      cmonLog.debugLog(className, "showRunningMonitors", "", "", "Test run Info Map = " + testRunMgr.getMapTestRunDataObj());
     
      Iterator<Map.Entry<String, TestRunMonInfo>> it = testRunMgr.getMapTestRunDataObj().entrySet().iterator();
      while (it.hasNext())
      {
        Map.Entry<String, TestRunMonInfo> keyVal = it.next();
        TestRunMonInfo testRunMonInfo = keyVal.getValue();
        for(MonParameters monParameters : testRunMonInfo.getListOfMonInfo())
        {
          // The header is added only when the first monitor is found, so an empty registry leaves
          // sb null and selects the "No Monitors are running" reply below.
          if(sb == null)
          {
            sb = new StringBuilder();
            sb.append("ThreadID | MonitorProgram | MonitorArguments | TestRun | StartPartition | StartTime (MM/DD/YYYY HH:MM:SS)\n");
          }
          if(dateFormat == null)
          {
            dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
          }
         
          // getStartMonTime is taken as epoch milliseconds; for example a monitor started at
          // 14:05:09 on the fifth of March shows as 03/05/yyyy 14:05:09 in this column.
          String strDate = dateFormat.format(new Date(monParameters.getStartMonTime()));
          sb.append(monParameters.getThreadId()).append("|");
          // When ThreadProgram is empty the full program path is shown, otherwise the program
          // name, so the column always names what is being run.
          if(monParameters.ThreadProgram.equals(""))
            sb.append(monParameters.getPgmPath()).append("|");
          else
            sb.append(monParameters.getPgmName()).append("|");
          sb.append(monParameters.getCmdArgs()).append("|").append(monParameters.getTestRun()).append("|").append(monParameters.getMonPartitionID()).append("|").append(strDate).append("\n");
        }  
       
      }
      if (sb != null)
      {  
        if (!sendOutput(sb.toString()))
        {
          cmonLog.debugLog(className, "showRunningMonitors", "", "", "Error in sendOutput()");
          return Server.SEND_FAIL;
        }
        if (!sendOutput(CMD_EXECUTED_SUCCESSFULY))
        {
          return Server.FAIL;
        }
      }
      else
      {
        if ((!sendOutput ("No Monitors are running\n")))
        {
          cmonLog.debugLog(className, "showRunningMonitors", "", "", "Error in sendOutput()");
          return Server.SEND_FAIL;
        }
        if (!sendOutput(CMD_EXECUTED_SUCCESSFULY))
        {
          return Server.FAIL;
        }
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "showRunningMonitors", "", "", "Exception caught while updating debug level", e);
      return Server.FAIL;
    }
    return Server.SUCCESS;
  }

  //Update the debug level of the running monitors with the given thread name
  private int updateDebugLevel(String monitorName, byte level)
  {
    int flag = 0;

    try
    {
      cmonLog.debugLog(className, "updateDebugLevel", "", "", "Test run Info Map = " + testRunMgr.getMapTestRunDataObj());
      
      Iterator<Map.Entry<String, TestRunMonInfo>> it = testRunMgr.getMapTestRunDataObj().entrySet().iterator();
      while (it.hasNext())
      {
        Map.Entry<String, TestRunMonInfo> keyVal = it.next();
        TestRunMonInfo testRunMonInfo = keyVal.getValue();
        for(MonParameters monParameters : testRunMonInfo.getListOfMonInfo())
        {
                cmonLog.debugLog(className, "updateDebugLevel", "", "", "Test run number = " + keyVal.getKey() + " monParameter = " + this.monParameters.toString() + " monitor thread name = " + monParameters.ThreadProgram);
                if (monParameters.ThreadProgram.equals(monitorName))
                {
                  // Marks that at least one monitor matched; the loop does not stop here, so every
                  // matching entry is updated.
                  flag = 1;
                  monParameters.getMonitorIntf().setDebugLevel(level);
                  cmonLog.debugLogAlways(className, "updateDebugLevel", "", "", "debug level = " + level + " has been updated for monitor = " + monitorName + " applied on Testrun number " + monParameters.getTestRun());
                }
        }  
       
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "updateDebugLevel", "", "", "Exception caught while updating debug level", e);
      // The error reply is sent even when an exception interrupted the scan part-way, so some
      // monitors may already hold the new level.
      sendOutput("ERROR: Debug level has not been updated for " + monitorName + " monitor \n");
      return Server.FAIL;
    }
    // flag stays 0 when no thread name matched, including when the registry is empty; that case is
    // reported to the peer as an error and returns FAIL.
    if (flag != 0)
    {
      if (!sendOutput("Debug level has been updated for " + monitorName + " monitor\n"))
      {
        cmonLog.debugLog(className, "updateDebugLevel", "", "", "Error in sendOutput()");
        return Server.SEND_FAIL;
      }
    }
    else
    {
      sendOutput("ERROR: Debug level has not been updated for " + monitorName + " monitor\n");
      return Server.FAIL;
    }
    return Server.SUCCESS;
  }
  
  //Reading response from NS/NDC
  private String readResponse() throws Exception
  {
    if(null != server)
      cmonLog.debugLog(className, "readResponse", "", "", "Method called. Connection Mode = Inbound");
    else
      cmonLog.debugLog(className, "readResponse", "", "", "Method called. Connection Mode = OutBound");
    
    if(null != server)
      return getPreReadRequest(br.readLine());
    else
    {
      try
      {
        return getPreReadRequest(executor.getConnection().readResponseLine());
      }
      catch (ConnectionException ex)
      {
        if(ex.getError().equals(ConnectionError.SOCKET_TIME_OUT))
          throw new SocketTimeoutException(ex.getMessage());
        else
        {
          cmonLog.stackTraceLog(className, "readResponse", "", "", "Caught exception in reading response in outbound mode", ex);
          throw new IOException("Caught Exception in reading command message from NDC");
        }
      }
    }
  }

  /**
   * Puts back bytes that a liveness probe already removed from the stream. For example, if a probe
   * read 'R' and readLine then returns "UN_CMD:ls", the result is "RUN_CMD:ls". When line is null,
   * only the trimmed pre-read bytes are returned, so a peer that closed after one probed byte
   * still yields that text.
   */
  private String getPreReadRequest(String line)
  {
    if(preReadClientData.size() > 0)
    {
      byte[] byte1 = new byte[preReadClientData.size()];
      for (int i=0;i<preReadClientData.size() ;i++)
        byte1[i] = preReadClientData.get(i);
      
      // Bytes are turned into text with the platform default charset, the same way sendOutput
      // encodes replies in outbound mode.
      String newRequest = new String(byte1, 0, byte1.length);
      cmonLog.debugLog(className, "readResponse", "", "", "Preq Request Line read from to check connection alive is = " + newRequest + ", Request Line = " + line);
      if(line == null)
        line = newRequest.trim();
      else
        line = newRequest + line.trim();
      
      // Cleared after use so each pre-read byte is inserted in front of exactly one line.
      preReadClientData.clear();
    }
    return line;
  }
  
  //Processing the commands received from NS/NDC
  private int processCmd()
  {
    cmonLog.debugLog(className, "processCmd", "", "", "Method called. and secure cmon flag is " + isSecure);
    try
    {
      String data = "";
      String line;

      // A null line means the peer closed the stream; returning FAIL makes startSession leave its
      // loop and release the transport.
      if ((line = readResponse()) == null)
      {
        cmonLog.errorLog(className, "processCmd", "", "", "Connection closed or error while waiting for command from NS");
        return Server.FAIL;
      }
      // Reset only after a line was actually read, so the timeout limit counts consecutive idle
      // periods, not total timeouts over the session.
      currentTimeoutRetry = 0;
      cmonLog.debugLog(className, "processCmd", "", "", "Start Session data line : " + line);

      //Verify the valid monitor commands.
      if (!line.startsWith("RUN_CMD") && !line.startsWith("RUN_CMD_SSH") && !line.startsWith("RUNTIME_DEBUGLEVEL") && !line.startsWith("GET_CMON_INFO") && !line.startsWith("GetNewFilesStart")
            && !line.startsWith("GetNewFiles") && !line.startsWith("GetFileSize") && !line.startsWith("FTPFile")  && !line.startsWith("SFTPFile") && !line.startsWith("CLOSE_SESSION") && !line.startsWith("DownloadFile") && !line.startsWith("UploadFile")
            && !line.startsWith("CHECK_PORT") && !line.startsWith("NetForestCMD") && !line.startsWith("RUN_CMD_EX") && !line.startsWith("RUN_BATCH_JOB") && !line.startsWith("RUN_CMD_BG") && !line.startsWith("db") && !line.startsWith("DownloadNTFiles") && !line.startsWith("LoadMBean") && !line.startsWith("mongodb"))
        {
          // KEEP_ALIVE is acknowledged only by returning SUCCESS; no reply is sent, and the loop
          // simply waits for the next line.
          if (line.startsWith("KEEP_ALIVE"))
          {
            cmonLog.debugLog(className, "processCmd", "", "", "Received KEEP_ALIVE");
            return Server.SUCCESS;
          }

          cmonLog.errorLog(className, "processCmd", "", "", "Invalid command line : " + line);
          return Server.FAIL;
        }
      // A fresh CmonUtils is built for each command, and the handlers below (splitting, SSH,
      // process start, test-over checks) all use this instance.
      this.cmonUtils = new CmonUtils(cmonConfig, this.cmonLog, "");
      // The line is split on every colon first and the fields are decoded afterwards, so an
      // encoded colon inside a field stays part of that field; field 0 is never decoded because it
      // is the command name.
      String[] lineData = cmonUtils.strToArrayData(line, ":");
      commandType = lineData[0];
      cmonLog.debugLog(className, "processCmd", "", "", "commandType = " + commandType);
      
      for(int index = 1; index < lineData.length; index++)
        lineData[index] = decode(lineData[index]);
      
      // RUN_CMD:name[:args] runs a command on this host. A missing name field throws
      // ArrayIndexOutOfBoundsException, which the outer handler turns into FAIL.
      if (commandType.equals("RUN_CMD"))
      {
        String cmdName = lineData[1];
        String cmdArgs = "";

        if (lineData.length > 2)
          cmdArgs = lineData[2];
        
        String OSName = System.getProperty("os.name");
        OSName = OSName.trim().toLowerCase();
        cmonLog.debugLogAlways(className, "processCmd", "", "", "OSName = " + OSName);
        // On Windows every forward slash in the name and arguments becomes the platform separator,
        // so a peer can send "bin/tool" to either OS.
        if (OSName.startsWith("win"))
        {
          cmdName = cmonUtils.replace(cmdName, "/", File.separator);
          cmdArgs = cmonUtils.replace(cmdArgs, "/", File.separator);
        }
        
        if (isSecure)
        {
          cmonLog.debugLog(className, "processCmd", "", "", "Secured cmon Flag is : " + isSecure + " command Name is = " + cmdName + " , CommandArgs = " + cmdArgs);

          // In secure mode only these combinations may run, all tested as substrings: cmon with
          // stop, start, restart, version or show (but not show_monitors), chmod on the upgrade
          // script, and the upgrade script with either the -r -s -u or the -u -p -s flags. For
          // example name "bin/cmon" with args "restart" passes, while "rm" with any args is
          // refused.
          if ((cmdName.contains("cmon") && cmdArgs.contains("stop")) || (cmdName.contains("cmon") && cmdArgs.contains("start")) || (cmdName.contains("cmon") && cmdArgs.contains("restart")) || (cmdName.contains("chmod") && cmdArgs.contains("nsu_cmon_upgrade")) || (cmdName.contains("nsu_cmon_upgrade") && cmdArgs.contains("-r") && cmdArgs.contains("-s") && cmdArgs.contains("-u")) || (cmdName.contains("cmon") && cmdArgs.contains("show") && !cmdArgs.contains("show_monitors")) || (cmdName.contains("cmon") && cmdArgs.contains("version")) || (cmdName.contains("nsu_cmon_upgrade") && cmdArgs.contains("-u") && cmdArgs.contains("-p") && cmdArgs.contains("-s")))
          {
            // On Windows an upgrade request is not run as sent; a "cmon restart" is run in its
            // place.
            if (OSName.startsWith("win") && (cmdArgs.contains("nsu_cmon_upgrade") || cmdName.contains("nsu_cmon_upgrade")))
            {
              if (runCmd("cmon", "restart", true) != Server.SUCCESS)
                return Server.FAIL;
            }
            else if (runCmd(cmdName, cmdArgs, true) != Server.SUCCESS)
              return Server.FAIL;
          }
          else
          {
            // Refusal sends the privilege message and the error terminator but falls through to
            // SUCCESS, so the session stays open for the next command.
            cmonLog.debugLog(className, "processCmd", "", "", ACESS_PRIVILAGES);
            sendOutput(ACESS_PRIVILAGES);
            sendOutput(CMD_EXECUTION_ERROR);
          }
        }
        else
        {
          // show_monitors is answered from the in-process registry rather than by starting a
          // process, and only when secure mode is off.
          if (cmdName.equals("show_monitors"))
          {
            if (showRunningMonitors() != Server.SUCCESS)
              return Server.FAIL;
          }
          else if (OSName.startsWith("win") && (cmdArgs.contains("nsu_cmon_upgrade") || cmdName.contains("nsu_cmon_upgrade")))
          {
          if (runCmd("cmon", "restart", true) != Server.SUCCESS)
            return Server.FAIL;
        }
          else if (runCmd(cmdName, cmdArgs, true) != Server.SUCCESS)
            return Server.FAIL;
        }
      }
      else if (commandType.equalsIgnoreCase("RUNTIME_DEBUGLEVEL"))
      {
        // RUNTIME_DEBUGLEVEL:monitor|level, for example "RUNTIME_DEBUGLEVEL:MyMon|3" sets level 3
        // on every monitor whose thread program is "MyMon". A level outside the byte range or a
        // missing part throws, and the outer handler returns FAIL with no reply.
        String monArgs = lineData[1];

        String mdata[] = cmonUtils.split(monArgs, "|");
        if (updateDebugLevel(mdata[0], Byte.parseByte(mdata[1])) != Server.SUCCESS)
          return Server.FAIL;
      }
      else if (commandType.equalsIgnoreCase("RUN_CMD_BG"))
      {
        // RUN_CMD_BG:name[:args] starts the command without waiting for it; unlike RUN_CMD it is
        // refused outright in secure mode, and it gets no Windows slash conversion here.
        String cmdName = lineData[1];
        String cmdArgs = "";

        if (lineData.length > 2)
          cmdArgs = lineData[2];

        if (isSecure)
        {
          cmonLog.debugLog(className, "processCmd", "", "", "Secured cmon Flag is : " + isSecure + " command Name is = " + cmdName + " , CommandArgs = " + cmdArgs);
          cmonLog.debugLog(className, "processCmd", "", "", ACESS_PRIVILAGES);
          sendOutput(ACESS_PRIVILAGES);
          sendOutput(CMD_EXECUTION_ERROR);
        }
        else
        {  
           if (runCmdBG(cmdName, cmdArgs, true) != Server.SUCCESS)
             return Server.FAIL;
        }  
      }
      // RUN_CMD_SSH:Agent|Port|User|Password|keyFile|passPhrase|localFilePath|RemoteDirPath|TimeoutinSec|ProxyHost|ProxyUser|RenameOld|DeleteNew/AppendTimeStamp|Command
      else if (commandType.equalsIgnoreCase("RUN_CMD_SSH"))
      {
        // The single argument field holds fourteen pipe-separated values in the order shown in the
        // comment above; fewer values or a non-numeric port or timeout throw, and the outer
        // handler returns FAIL with no reply.
        String SSHargs = lineData[1];

        String mdata[] = cmonUtils.split(SSHargs, "|");
        String selfAgent = mdata[0];
        int agentPort = Integer.parseInt(mdata[1]);
        String userName = mdata[2];
        String passWord = mdata[3];
        String keyFile = mdata[4];
        String passPhrase = mdata[5];
        String localFilePath = mdata[6];
        String remoteDirPath = mdata[7];
        int timeoutInSec = Integer.parseInt(mdata[8]);
        String proxyHost = mdata[9];
        String proxyUser = mdata[10];
        String reNameOld = mdata[11];
        String delOnExit = mdata[12];
        String strCmdWithArgs = mdata[13];
        // The raw pipe string, including the password field, is stored on the shared monParameters
        // object.
        this.monParameters.setMonCmdWithArgs(SSHargs);

        if (isSecure)
        {
          cmonLog.debugLog(className, "processCmd", "", "", "Secured cmon Flag is : " + isSecure + " command Name is = " + strCmdWithArgs);
          cmonLog.debugLog(className, "processCmd", "", "", ACESS_PRIVILAGES);
          sendOutput(ACESS_PRIVILAGES);
          sendOutput(CMD_EXECUTION_ERROR);
        }
        else
        {    
          if (runSSHcmd(selfAgent, agentPort, userName, passWord, keyFile, passPhrase, localFilePath, remoteDirPath, timeoutInSec, proxyHost, proxyUser, reNameOld, delOnExit, strCmdWithArgs) != Server.SUCCESS)
            return Server.FAIL;
        }
      }
      else if(commandType.equalsIgnoreCase("RUN_BATCH_JOB"))
      {
        // The job arguments are given the fixed "init_check_monitor" program name so
        // parseMonParams can parse them like a monitor definition line.
        String params = "init_check_monitor" + ":" + lineData[1];
        cmonLog.debugLog(className, "processCMD", "", "", "Batch Job Arguments = " + params);
        // This local MonParameters hides the field of the same name; the shared CavMonAgent.seqNum
        // counter is advanced to give the job its own sequence number.
        MonParameters monParameters = new MonParameters(CavMonAgent.seqNum++, this.cmonUtils, this.cmonLog, this.cmonConfig);
        monParameters.parseMonParams(params);
        monParameters.server = server;
        BatchJob batchJob = new BatchJob(monParameters, this.executor, this.cmonLog, this.cmonUtils);
        int status = batchJob.startBatchJob();
        cmonLog.debugLog(className, "processCMD", "", "", "Batch job command status = " + status);
        // CONNECTION_CLOSED is returned whatever startBatchJob reports, so a batch job is always
        // the last command of its session.
        return Server.CONNECTION_CLOSED;
      }
      else if(commandType.equalsIgnoreCase("RUN_CMD_EX"))
      {
        //RUN_CMD_EX:initialDelay:RepeatCount:RepeatCountInterval(in MS):TestRunNumber:partitionID:...; field 9 is the command, fields 10 onwards its arguments
        
        if (lineData.length < 10) 
        {
          String errorMsg = "Missing arguments in extended run command";
          sendOutput(errorMsg);
          cmonLog.errorLog(className, "processCmd", "", "", "Invalid command line : " + line);
          return Server.FAIL;
        }

        long tempTS = 0;
        long partID = 0;
        long TSOfLoad = 0;
        String TestID = "NA";
        long TS = 0;
        long initialDelay;

        // A non-numeric delay, repeat count, interval or partition id is logged and treated as 0
        // instead of rejecting the command.
        try { initialDelay = Long.parseLong(lineData[1]); } catch (Exception ex) { cmonLog.errorLog(className, "processCMD", "", "", "Invalid field found = " + lineData[1] + ", making initial delay as 0"); initialDelay = 0; }
        int repeatCount;
        try { repeatCount = Integer.parseInt(lineData[2]); } catch (Exception ex) { cmonLog.errorLog(className, "processCMD", "", "", "Invalid field found = " + lineData[2] + ", making repeat count as 0"); repeatCount = 0; }
        long repeatCountAtInterval;
        try { repeatCountAtInterval = Long.parseLong(lineData[3]); } catch (Exception ex) { repeatCountAtInterval = 0; cmonLog.errorLog(className, "processCMD", "", "", "Invalid field found = " + lineData[3] + ", making repeat count interval as 0 ms"); }
        
        String TRNumber = lineData[4];
        try { partID = Long.parseLong(lineData[5]); } catch (Exception ex) { partID = 0; cmonLog.errorLog(className, "processCMD", "", "", "Invalid field found = " + lineData[5] + " for partition id"); }

        String pgmName = lineData[9];
        
        String pgmArg = "";
        // Arguments from field 10 onward are joined back with colons because the line was split on
        // every colon. For example "RUN_CMD_EX:0:3:5000:1234:0:a:b:c:ls:-l:/tmp" gives pgmName
        // "ls" and pgmArg "-l:/tmp".
        if(lineData.length > 10)
        {
          for(int i=10;i<lineData.length;i++)
          {
            if(i == 10)
              pgmArg = lineData[i];
            else
              pgmArg = pgmArg + ":" + lineData[i];
          }
        }
        
        cmonLog.debugLog(className, "processCMD", "", "", "Starting command[" + pgmName + "], Args [" + pgmArg + "], Initail Delay = " + initialDelay + " ms, Repeat Count = " + repeatCount 
                                                                                                          + ", Repeat Count Interval = " + repeatCountAtInterval + " ms.");


        // Wait for the initial delay before the first run
        if(initialDelay > 0) 
        {
          cmonLog.debugLog(className, "processCMD", "", "", "Before executing command, waiting to complete initial delay = " + initialDelay + " ms.");
          // The wait happens on the session thread, so no other command on this session is read
          // until the delay and all runs have finished.
          Thread.sleep(initialDelay);
        }

        // The do-while runs the command once even when repeatCount is 0. With 3 it runs three
        // times (3→2→1→0); with -1 it is never decremented and repeats until the test run is over;
        // any other negative count gives a single run.
        do
        {
          // Checking whether test run is over or not
          cmonLog.debugLog(className, "processCMD", "", "", "Running command = " + pgmName + ", Cmd args = " + pgmArg + ", Repeat Count = " + repeatCount + ", Repeat Count Interval = " + repeatCountAtInterval + " ms.");
          
          // Checked before every run, so a finished test run or partition stops the repetition and
          // ends the session.
          if(cmonUtils.isTestOver(TRNumber, partID) == 1)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + TRNumber + ", Partition Id = " + partID);
            return Server.CONNECTION_CLOSED;
          }

          // Only a failed send aborts the loop; a command that ran but failed is repeated on the
          // next cycle.
          if(this.runCmd(pgmName, pgmArg, false) == Server.SEND_FAIL)
            return Server.SEND_FAIL;

          if(repeatCountAtInterval > 0)
          {
            cmonLog.debugLog(className, "processCMD", "", "", "Repeat Count(" + repeatCount + ") waiting for repeat interval = " + repeatCountAtInterval + " ms.");
            // The interval is slept after every run, including the last, so the session closes one
            // interval after the final run.
            Thread.sleep(repeatCountAtInterval);
          }
          if(repeatCount > 0) 
            repeatCount--;

        }while(repeatCount > 0 || repeatCount == -1);
        cmonLog.debugLog(className, "processCMD", "", "", "Extened run command has been completed, Command = " + pgmName + ", Command Args = " + pgmArg);
        // The extended command also ends the session once its repetitions are done.
        return Server.CONNECTION_CLOSED;
      }
      else if (commandType.equalsIgnoreCase("GET_CMON_INFO"))
      {
        String CAV_MON_HOME = System.getProperty("CAV_MON_HOME");
        String JAVA_HOME     = System.getProperty("JAVA_HOME") ;

        // An unset or blank JAVA_HOME property falls back to the running JVM's java.home, so that
        // line is always filled; CMON_HOME is printed as-is and reads "null" when the property is
        // absent.
        if (JAVA_HOME == null || JAVA_HOME.trim().equals(""))
          JAVA_HOME = System.getProperty("java.home");
        
        String OsType = System.getProperty("os.name");

        if (!sendOutput("CMON_HOME=" + CAV_MON_HOME +"\nJAVA_HOME=" + JAVA_HOME +"\nOS_TYPE=" + OsType+"\n"))
          return Server.FAIL;
         if (!sendOutput(CMD_EXECUTED_SUCCESSFULY))
           return Server.FAIL;

       return Server.SUCCESS; 

      }
      //FTPFile:FilePath:FileSize[:TAR]
      else if(commandType.equals("FTPFile") || commandType.equals("UploadFile"))
      {
        cmonLog.debugLog(className, "processCmd", "", "", "FTP Request line = " + Arrays.toString(lineData));
        String fileName = lineData[1];
        lineData[2] = lineData[2].replaceAll(";", "");
        long fileSize = Long.parseLong(lineData[2]);
        int unzipFile = 0;
        if(lineData.length > 3 && lineData[3].replaceAll(";", "").equalsIgnoreCase("TAR"))
        {
          unzipFile = 1;
        }
        else
        {
          unzipFile = 0;
        }

        if (isSecure)
        {
          cmonLog.debugLog(className, "processCmd", "", "", "cmon secured falg is : " + isSecure);
         
          // In secure mode only the upgrade script or a cmon tarball whose name contains "secure"
          // may be received; another cmon tarball gets the upgrade refusal, anything else the
          // privilege refusal, and both return FAIL, ending the session. Files received on this
          // path are never unpacked.
          if ((fileName.contains("nsu_cmon_upgrade")) || (fileName.matches("(.*)cmon(.*)tar(.*)") && fileName.contains("secure" )))
          {
            int status = ftpFile(fileName, fileSize);
            cmonLog.debugLog(className, "processCmd", "", "", "Status of ftp file - " + status);
            if (status == Server.CONNECTION_CLOSED)
              return Server.CONNECTION_CLOSED;
            else if(status != Server.SUCCESS)
            return Server.FAIL;  
          }
          else if (fileName.matches("(.*)cmon(.*)tar(.*)"))
          {
            cmonLog.debugLog(className, "processCmd", "", "", UPGRADE_PRIVILAGES);
            sendOutput(UPGRADE_PRIVILAGES);
            sendOutput(CMD_EXECUTION_ERROR);
            return Server.FAIL;
          }
          else
          {
            cmonLog.debugLog(className, "processCmd", "", "", ACESS_PRIVILAGES);
            sendOutput(ACESS_PRIVILAGES);
            sendOutput(CMD_EXECUTION_ERROR);
            return Server.FAIL;
          }
        }
        else
        {  
          int status = ftpFile(fileName, fileSize);
          cmonLog.debugLog(className, "processCmd", "", "", "Status of ftp file - " + status);
          
          if(status == Server.SUCCESS && unzipFile == 1)
          {
            try
            {
              // The archive is unpacked into the directory that holds it, found by cutting the
              // path at its last platform separator.
              CmonUtils.unzipFile(fileName, fileName.substring(0, fileName.lastIndexOf(File.separator)));  
              cmonLog.debugLog(className, "processCmd", "", "", "Unzip file sucessfully = " + fileName);
              
            }
            catch (Exception ex)
            {
              cmonLog.stackTraceLog(className, "processCmd", "", "", "Caught exception during unzip the file = " + fileName, ex);
            }  
            finally
            {
              // The archive is deleted whether unpacking succeeded or failed, because this runs in
              // finally.
              File zipFile = new File(fileName);
              zipFile.delete();
              cmonLog.debugLog(className, "processCmd", "", "", "Zip file deleted = " + fileName);
            }
          }
          if (status == Server.CONNECTION_CLOSED)
            return Server.CONNECTION_CLOSED;
          else if(status != Server.SUCCESS)
            return Server.FAIL;
        }
      }
      else if(commandType.equals("SFTPFile"))
      {
        // SFTPFile:fields pushes a local file to a remote host over SFTP. The field has fifteen
        // pipe-separated values; unlike RUN_CMD_SSH, index 11 is the command and 12 the rename
        // flag, and the last two are the local and remote file names with semicolons removed.
        String sftpLine = "";
        if(lineData.length >= 2)
          sftpLine = lineData[1];

        monParameters.setMonCmdWithArgs(sftpLine);
        
        String mdata[] = cmonUtils.split(sftpLine, "|");
        String selfAgent = mdata[0];
        int agentPort = Integer.parseInt(mdata[1]);
        String userName = mdata[2];
        String passWord = mdata[3];
        String keyFile = mdata[4];
        String passPhrase = mdata[5];
        String localFilePath = mdata[6];
        String remoteDirPath = mdata[7];
        int timeoutInSec = Integer.parseInt(mdata[8]);
        String proxyHost = mdata[9];
        String proxyUser = mdata[10];
        String strCmdWithArgs = mdata[11];
        String reNameOld = mdata[12];
        String localFile = mdata[13].replaceAll(";", "");
        String remoteFile = mdata[14].replaceAll(";", "");
 
        if (isSecure)
        {
          cmonLog.debugLog(className, "processCmd", "", "", "cmon secured falg is : " + isSecure);
         
          // Secure mode applies the same name rules as FTPFile, tested on the local file name.
          if (localFile.contains("nsu_cmon_upgrade") || (localFile.matches("(.*)cmon(.*)tar(.*)") && localFile.contains("secure")))
          { 
            int status = sftpFile(selfAgent, agentPort, userName, passWord, keyFile, passPhrase, localFilePath, remoteDirPath, timeoutInSec, proxyHost, proxyUser, localFile, remoteFile);
            cmonLog.debugLog(className, "processCmd", "", "", "Status of ftp file - " + status);
            if (status == Server.CONNECTION_CLOSED)
              return Server.CONNECTION_CLOSED;
            else if (status != Server.SUCCESS)
              return Server.FAIL;
          } 
          else if (localFile.matches("(.*)cmon(.*)tar(.*)"))
          { 
            cmonLog.debugLogAlways(className, "processCmd", "", "", UPGRADE_PRIVILAGES);
            sendOutput(UPGRADE_PRIVILAGES);
            sendOutput(CMD_EXECUTION_ERROR);
            return Server.FAIL;
          }  
          else
          {
            cmonLog.debugLogAlways(className, "processCmd", "", "", ACESS_PRIVILAGES);
            sendOutput(ACESS_PRIVILAGES);
            sendOutput(CMD_EXECUTION_ERROR);
            return Server.FAIL;
          }  
          
        }
        else
        {  
          int status = sftpFile(selfAgent, agentPort, userName, passWord, keyFile, passPhrase, localFilePath, remoteDirPath, timeoutInSec, proxyHost, proxyUser, localFile, remoteFile);
          cmonLog.debugLog(className, "processCmd", "", "", "Status of ftp file - " + status);
          if (status == Server.CONNECTION_CLOSED)
            return Server.CONNECTION_CLOSED;
          else if(status != Server.SUCCESS)
            return Server.FAIL;
        }
      }
      else if(commandType.equals("NetForestCMD"))
      {
        // NetForestCMD:START|STOP|RELOAD toggles static flags in PipelineManager; the reply echoes
        // the mode without a success terminator, while an unknown or missing mode is answered with
        // the error terminator.
        if (lineData.length > 1)
        {
          String mode = lineData[1];
          
          if (mode.equalsIgnoreCase("START"))
          {
            // The running flag is set before the agent thread starts; each START creates and
            // starts a new agent thread, even if one was started earlier.
            PipelineManager.running = true;
            cmonLog.debugLogAlways(className, "startNetForest", "", "", "Method called. Start NetForest Agent.");
            NFIntegration netForestAgentObj = new NFIntegration(cmonLog);
            Thread tNf = new Thread(netForestAgentObj, "NetForestAgent");
            tNf.start();
            cmonLog.debugLogAlways(className, "processCmd", "", "", "Set Netforest Mode to: " + mode);
            sendOutput("Set Netforest Mode to: " + mode + "\n");
          }
          else if (mode.equalsIgnoreCase("STOP"))
          {
            PipelineManager.running = false;
            cmonLog.debugLogAlways(className, "processCmd", "", "", "Set Netforest Mode to: " + mode);
            sendOutput("Set Netforest Mode to: " + mode + "\n");
          }
          else if (mode.equalsIgnoreCase("RELOAD"))
          {
            PipelineManager.reload = true;
            cmonLog.debugLogAlways(className, "processCmd", "", "", "Set Netforest Mode to: " + mode);
            sendOutput("Set Netforest Mode to: " + mode + "\n");
          }
          else
          {
            cmonLog.errorLog(className, "processCmd", "", "", "Invalid operation for NetForest : " + mode);
            sendOutput("Invalid operation for NetForest : " + mode + "\n");
            sendOutput("Error: Command execution error\n");
           }
        }
        else
        {
          cmonLog.errorLog(className, "processCmd", "", "", "Invalid command for Netforest command = " + line);
          sendOutput("Error: Command execution error\n");
        }
      }
      else if(commandType.equals("DownloadFile"))
      {
        // DownloadFile:path sends a file from this host. Any non-SUCCESS result, including the
        // SEND_FAIL used for a missing file, ends the session with FAIL.
        String path = lineData[1];

        if (!isSecure)
        {  
          if (downLoadFile(path) != Server.SUCCESS)
            return Server.FAIL;
        }
        else
        {  
          cmonLog.debugLog(className, "processCmd", "", "", ACESS_PRIVILAGES);
          sendOutput(ACESS_PRIVILAGES);
          sendOutput(CMD_SECURE_EXECUTION_ERROR);
        }  
      }
      else if(commandType.equals("DownloadNTFiles"))
      {
        if (!isSecure)
        {  
          // downLoadNTFiles returns CONNECTION_CLOSED when it completes normally, so a finished
          // transfer ends the session; FAIL is also mapped to CONNECTION_CLOSED, and any other
          // code falls through to SUCCESS.
          int status = downLoadNTFiles();
          if (status == Server.CONNECTION_CLOSED || status == Server.FAIL)
            return Server.CONNECTION_CLOSED;
        }
        else
        {  
          cmonLog.debugLog(className, "processCmd", "", "", ACESS_PRIVILAGES);
          sendOutput(ACESS_PRIVILAGES);
          sendOutput(CMD_SECURE_EXECUTION_ERROR);
        }  
      }
      else if(commandType.equals("LoadMBean"))
      {
        // loadMbean returns either the path of the dump file or a text starting with "ERROR:";
        // that text is the whole reply, with no terminator line, and its prefix chooses between
        // FAIL and SUCCESS.
        String option = lineData[1];
        //For secure cmon, will not allow this cmd
        String mbeanData = null;
        if (!isSecure)
        {  
          mbeanData = loadMbean(option);
          sendOutput(mbeanData + "\n");
          if(mbeanData.startsWith("ERROR:"))
            return Server.FAIL;
          else
            return Server.SUCCESS;
        }
        else
        {    
          cmonLog.debugLog(className, "processCmd", "", "", ACESS_PRIVILAGES);
          sendOutput(ACESS_PRIVILAGES);
          sendOutput(CMD_SECURE_EXECUTION_ERROR);
        }  
      }
      else if(commandType.equals("GetFileSize"))
      {
        // GetFileSize:path replies with a single GetFileSizeResp line; secure mode refuses it and
        // ends the session.
        String fileName = lineData[1];
        
        if (isSecure)
        {
          cmonLog.debugLog(className, "processCmd", "", "", ACESS_PRIVILAGES);
          sendOutput(ACESS_PRIVILAGES);
          sendOutput(CMD_EXECUTION_ERROR);
          return Server.FAIL;
        }
        else
        {    
          if (getFileSize(fileName) != Server.SUCCESS)
            return Server.FAIL;
        }
      }
      else if(commandType.equals("GetNewFiles"))
      {
        if (isSecure)
        {
          cmonLog.debugLog(className, "processCmd", "", "", ACESS_PRIVILAGES);
          sendOutput(ACESS_PRIVILAGES);
          sendOutput(CMD_EXECUTION_ERROR);
          return Server.FAIL;
        }
        else
        {  
          if(sendNewFileObj != null)
          {
            if(sendNewFileObj.getNewFiles() != Server.SUCCESS)
              return Server.FAIL;  
          }
          else
          {
            if (!sendOutput("GetNewFileResp:-1;Start Message did not come.\n"))
            {
              cmonLog.debugLog(className, "getNewFiles", "", "", "Error in sendOutput()");
              return Server.SEND_FAIL;
            }
          }
        }
      }
      else if(commandType.equals("GetNewFilesStart"))
      {
        // GetNewFilesStart:pattern[:pattern2[:monLine]] decodes both patterns with decodeArgument
        // and sets up the state that later GetNewFiles commands use.
        String pattern = null;
        String pattern2 = null;
        String monLine = null;
        StringBuffer errorMsg = new StringBuffer();
        
        pattern = cmonUtils.decodeArgument("Pattern", lineData[1], true, errorMsg);
        
        if(lineData.length > 2)
        {
          pattern2 = cmonUtils.decodeArgument("Pattern", lineData[2], true, errorMsg);
        }
        if(lineData.length > 3)
          monLine = lineData[3];
        
        // The file sender is bound to whichever transport this session uses; it is created before
        // the secure check, so in secure mode sendNewFileObj is still replaced even though the
        // command is then refused.
        if(server != null)
          sendNewFileObj = new ServerSendNewFile(server, cmonLog, cmonConfig);
        else
          sendNewFileObj = new ServerSendNewFile(executor, cmonLog, cmonConfig);
        
        //If cmonSecured is true then this command will not execute
        if (isSecure)
        {
          cmonLog.debugLog(className, "processCmd", "", "", ACESS_PRIVILAGES);
          sendOutput(ACESS_PRIVILAGES);
          sendOutput(CMD_EXECUTION_ERROR);
          return Server.FAIL;
        }
        else
        {    
          if(sendNewFileObj.genNewFilesStart(pattern, pattern2, monLine) != Server.SUCCESS)
            return Server.FAIL;
        }    
      }
      else if(commandType.equals("CHECK_PORT"))
      {
         /*CHECK_PORT:IP:Port:Timeout 
         timeout in seconds is optional, default is 10 secs, may be changed by the user upto 1000 secs*/
          String ipAddress = lineData[1];
          // CHECK_PORT:host:port[:seconds] defaults to 10 seconds; a given value from 1 to 1000
          // replaces it, for example 30 becomes 30000 ms, while 0 or anything above 1000 falls
          // back to the default.
          int timeout = 10 * 1000; //default time out 
          cmonLog.debugLog(className, "processCmd", "", "", "parsed cmd argument ipAddress is " + ipAddress);

          int port;
          try
          {
            // A missing or non-numeric port, or one outside 1 to 65535, returns FAIL with no
            // reply, ending the session.
            port = Integer.parseInt(lineData[2]);

            if(port <= 0 || port > 65535)
            {
              cmonLog.errorLog(className, "processCmd", "", "", "port should be in the range of (0 <  port  <= 65535 ) ");
              return Server.FAIL;
            }
         /* If timeout is provided */
            if(lineData.length > 3)
            {
              try
              {
                int tempTimeout = Integer.parseInt(lineData[3]);
                if(tempTimeout != 0 && tempTimeout <= 1000) //1000 seconds max time validation
                  timeout = tempTimeout * 1000;
                else
                {
                  cmonLog.errorLog(className, "processCmd", "", "", "Incorrent Timeout(" + lineData[3] + "), It should be in seconds. So default timeout = 10 secs");
                  timeout = 10 * 1000;
                }
              }
              catch(Exception e)
              {
                cmonLog.errorLog(className, "processCmd", "", "", "Incorrent Timeout(" + lineData[3] + "), So default timeout = 10 secs");
                timeout = 10 * 1000;
              }
            }
            cmonLog.debugLog(className, "processCmd", "", "", "Parsed cmd argumnet port is = " + port);
          }
          catch(Exception e)
          {
            cmonLog.stackTraceLog("", "", "", "", "Exception in parsing Port Number ", e);
            return Server.FAIL;
          }
          
          if (isSecure)
          {
            cmonLog.debugLog(className, "processCmd", "", "", ACESS_PRIVILAGES);
            sendOutput(ACESS_PRIVILAGES);
            sendOutput(CMD_EXECUTION_ERROR);
            return Server.FAIL;
          }
          else
          {
            // checkConnectivity returns SUCCESS whether or not the host answered; reachability is
            // reported only in the reply text.
            if(checkConnectivity(ipAddress, port, timeout) != Server.SUCCESS)
              return Server.FAIL;
          }    
      }
      else if(commandType.equals("CLOSE_SESSION"))
      {
        // An explicit close request; startSession treats CONNECTION_CLOSED as a normal end.
        cmonLog.debugLog(className, "processCmd", "", "", "Got CLOSE_SESSION");
        return Server.CONNECTION_CLOSED;
      }
      // Running DB monitors 
      else if (commandType.equalsIgnoreCase("db"))
      {
        cmonLog.debugLogAlways(className, "processCmd", "", "", "Got DB Monitor request.");
        try
        {
          String dbParams = null;
          if (lineData.length > 2)
          {
            // The one-argument URLDecoder.decode uses the platform default charset, while the
            // mongodb branch decodes with UTF-8.
            String lookFor = URLDecoder.decode(lineData[1]);
            cmonLog.debugLogAlways(className, "processCmd", "", "", "Going to load " + lookFor);
            AgentJarLoad.listDirToLoadJar(lookFor);
            dbParams = lineData[2];
          }
          else
            dbParams = lineData[1];

          cm_db_monitor_stats dbMonObj = new cm_db_monitor_stats(this.cmonUtils, this.cmonLog, this.cmonConfig);
          cmonLog.debugLogAlways(className, "processCmd", "", "", "Creating Object for cm_db_monitor_stats. Arguments - " + dbParams);
          String response = dbMonObj.getDataOnce(dbParams);
          if (response != null)
          {
            // A response equal to the error terminator is forwarded as is and returns FAIL, which
            // ends the session.
            if (response.equals(CMD_EXECUTION_ERROR))
            {
              if (!sendOutput(CMD_EXECUTION_ERROR))
              {
                cmonLog.errorLog(className, "procssCmd", "", "", "Error in executing DB Monitor.");
                return Server.FAIL;
              }
              return Server.FAIL;
            }
            if (!sendOutput(response))
            {
              cmonLog.errorLog(className, "processCmd", "", "", "Error in sending the output of db Monitor.");
              if (!sendOutput(CMD_SECURE_EXECUTION_ERROR))
                return Server.FAIL;
              return Server.FAIL;
            }
            if (!sendOutput(CMD_EXECUTED_SUCCESSFULY))
            {
              return Server.FAIL;
            }
            return Server.SUCCESS;
          }
          else
          {
            // A null response returns FAIL without any reply to the peer.
            cmonLog.debugLogAlways(className, "processCmd", "", "", "Data Fetched for DB monitor is null.");
            return Server.FAIL;
          }
        }
        catch (Exception e)
        {
          cmonLog.stackTraceLog(className, "processCmd", "", "", "Error in executing DB monitor request - ", e);
          return Server.FAIL;
        }
      }
      // Running mongoDB monitor
      else if(commandType.equalsIgnoreCase("mongodb"))
      {
        cmonLog.debugLogAlways(className, "processCmd", "", "", "Got MongoDB Monitor request.");
        try
        {
          String params = null;
          if (lineData.length > 2)
          {
            String jarName = URLDecoder.decode(lineData[1], "UTF-8");
            cmonLog.debugLogAlways(className, "processCmd", "", "", "Going to load " + jarName);
            AgentJarLoad.listDirToLoadJar(jarName);
            params = lineData[2];
          }
          else
            params = lineData[1];

          cm_generic_mongodb_monitor monMngr = new cm_generic_mongodb_monitor(this.cmonUtils, this.cmonLog, this.cmonConfig);
          cmonLog.debugLogAlways(className, "processCmd", "", "", "Creating Object for cm_generic_mongodb_monitor. Arguments - " + params);
          String response = monMngr.getDataOnce(params);
          if (response != null)
          {
            if (response.equals(CMD_EXECUTION_ERROR))
            {
              if (!sendOutput(CMD_EXECUTION_ERROR))
              {
                cmonLog.errorLog(className, "processCmd", "", "", "Error in executing MongoDB Monitor.");
                return Server.FAIL;
              }
              return Server.FAIL;
            }
            if (!sendOutput(response))
            {
              cmonLog.errorLog(className, "processCmd", "", "", "Error in sending the output of mongoDB Monitor.");
              if (!sendOutput(CMD_SECURE_EXECUTION_ERROR))
                return Server.FAIL;
              return Server.FAIL;
            }
            if (!sendOutput(CMD_EXECUTED_SUCCESSFULY))
            {
              return Server.FAIL;
            }
            return Server.SUCCESS;
          }
          else
          {
            cmonLog.debugLogAlways(className, "processCmd", "", "", "Data Fetched for DB monitor is null.");
            return Server.FAIL;
          }
        }
        catch (Exception e)
        {
          cmonLog.stackTraceLog(className, "processCmd", "", "", "Error in executing DB monitor request - ", e);
          return Server.FAIL;
        }
      }
      else
      {
        cmonLog.errorLog(className, "processCmd", "", "", "Invalid command name : " + commandType);
        return Server.FAIL;
      }
      // Reached by handlers that finish without returning, including the refusal paths that only
      // send a privilege message.
      return Server.SUCCESS;
    }
    catch (SocketTimeoutException e)
    {
      // Thrown only by readResponse when no line arrived within the socket timeout. Below the
      // limit SUCCESS keeps the session waiting; for example with a 60000 ms timeout and a limit
      // of 3, the third consecutive empty wait, about three minutes of silence, closes the
      // session.
      currentTimeoutRetry = currentTimeoutRetry + 1;
      cmonLog.debugLog(className, "processCmd", "", "", "Current Session timeouts = " + currentTimeoutRetry + " with timeout = " + CavMonAgent.serverSessionTimeout + " ms. Socket : " + getSocketAddress());
      if(currentTimeoutRetry >= CavMonAgent.maxServerSessionTimeout) 
      {
        cmonLog.errorLog(className, "processCmd", "", "", "Max Connection time outs(" + currentTimeoutRetry + ") has been occuered with " + CavMonAgent.serverSessionTimeout + " ms, closing this session of Socket : " + getSocketAddress());
        return Server.CONNECTION_CLOSED;
      }
      return Server.SUCCESS;
    }
    catch (Exception e)
    {
      // Any other exception, such as a parse error or a missing field, returns FAIL and ends the
      // session.
      cmonLog.stackTraceLog(className, "processCmd", "", "", "Socket: "+getSocketAddress()+"Exception in processCmd()", e);
      return Server.FAIL;
    }
  }

  //Loading all the mbeans available in the JMX 
  private String loadMbean(String option)
  {
    cmonLog.debugLog(className, "loadMbean", "", "", "Method called.");

    String ret = "ERROR: Unable to perform loadMbean operation.";
    JMXMonitorAdaptor jMxMonitorAdaptor = new JMXMonitorAdaptor(cmonLog, cmonConfig, cmonUtils);
    try
    {
      // parsing the options passed to connect the JMX
      if(jMxMonitorAdaptor.parseOption(cmonUtils.convertStringTOStringArray(option)))
      {
        cmonLog.debugLog(className, "loadMbean", "", "", "Parsing complete. Args = " + option);
        MBeanServerConnection mbsc = null;
        try
        {
          // Getting the MBeanServerConnection
          mbsc = jMxMonitorAdaptor.getMbeanConnection();
          if(mbsc != null)
          {
            cmonLog.debugLog(className, "loadMbean", "", "", "JMX connection made.");

            MbeanLoader mbeanLoader = new MbeanLoader(mbsc, cmonLog);
            if(mbeanLoader.loadMbeanData())
            {
              cmonLog.debugLog(className, "loadMbean", "", "", "Mbean data loaded successfully.");
              // Getting the path to the file name in which mbeans are dumped.
              String fName = mbeanLoader.getMbeanLoadedFile();
              if(fName != null)
              {
                cmonLog.debugLogAlways(className, "loadMbean", "", "", "Mbean data loaded file = " + fName);
                ret = fName;
              }
              else
              {
                ret = "ERROR: Unable to dump mbean data into file.";
                cmonLog.errorLog(className, "loadMbean", "", "", "Unable to dump mbean data into file.");
              }
            }
            else
            {
              ret = "ERROR: Unable to load mbeans.";
              cmonLog.errorLog(className, "loadMbean", "", "", "Unable to load mbeans.");
            }
          }
          else
          {
            ret = "ERROR: Unable to make jmx connection.";
            cmonLog.errorLog(className, "loadMbean", "", "", "Unable to make jmx connection.");
          }
        }
        catch(Exception e)
        {
          // Failures while connecting or loading report the exception message to the peer, while
          // parse failures above use fixed texts.
          ret = "ERROR: " + e.getMessage();
        }  
      }
      else
      {
        ret = "ERROR: Unable to parse jmx args.";
        cmonLog.errorLog(className, "loadMbean", "", "", "Unable to parse jmx args.");
      }
    }
    catch(Exception e)
    {
      ret = "ERROR: Exception occured to load mbeans.";
      cmonLog.stackTraceLog(className, "loadMbean", "", "", "Exception occured.", e);
    }
    finally
    {
      jMxMonitorAdaptor.closeConnection();
    }

    return ret;
  }

  /**
   * Opens an SSH session through cmonUtils, then an SFTP channel, and uploads localFile to
   * remoteFile. Success sends SFTP_FILE_UPLOADED with no terminator; connection failures send a
   * mapped error and the error terminator; an upload failure sends the exception message and
   * returns SEND_FAIL. The channel and session are disconnected in finally on every path.
   */
  private int sftpFile(String selfAgent, int agentPort, String userName, String passWord, String keyFile,
                       String passPhrase, String localFilePath, String remoteDirPath, int timeoutInSec,
                       String proxyHost, String proxyUser, String localFile, String remoteFile)
  {
    Session session = null;
    ChannelSftp channel_sftp = null;

    try
    {
      try
      {
        session = cmonUtils.makeSshConnection(selfAgent, agentPort, userName, passWord, keyFile, passPhrase, localFilePath, remoteDirPath, timeoutInSec, proxyHost, proxyUser);
      }
      catch(JSchException e)
      {
        cmonLog.stackTraceLog(className, "sftpFile", "", "", "Unable to connect with " + selfAgent + ", Exception = ", e);
        String errorMsg = e.getMessage();

        // The reply is chosen by searching the exception message, so a message like "timeout:
        // socket is not established" maps to CONN_FAIL and one containing "Auth fail" to
        // AUTH_FAIL.
        if(errorMsg.contains("timeout:") || errorMsg.contains("ConnectException") || errorMsg.contains("NoRouteToHostException"))
          sendOutput(CONN_FAIL);
        else if(errorMsg.contains("Auth fail"))
          sendOutput(AUTH_FAIL);
        else if(errorMsg.contains("UnknownHostException"))
          sendOutput(UNKNOWN_HOST);
        else
          sendOutput("Error: " + errorMsg);

        sendOutput(CMD_EXECUTION_ERROR);
        return Server.FAIL;
      }
      
      // A session that was returned without error but is null or not connected is still treated as
      // a connection failure.
      if(session == null || !session.isConnected()) 
      {
        cmonLog.errorLog(className, "sftpFile", "", "", "Unable to connect with host = " + selfAgent);
        if(!sendOutput(CMD_EXECUTION_ERROR))
          cmonLog.errorLog(className, "sftpFile", "", "", "Unable to send error.");
        return Server.FAIL;
      }
      channel_sftp = (ChannelSftp) session.openChannel("sftp");
      channel_sftp.connect();

      try
      {
        channel_sftp.put(localFile, remoteFile);
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "sftpFile", "", "", "Exception in uploading file.", e);
        if(!sendOutput("Error: " + e.getMessage() + "\n"))
            cmonLog.errorLog(className, "sftpFile", "", "", "Unable to connect with " + selfAgent);
        return Server.SEND_FAIL;
      }
      if(!sendOutput("SFTP_FILE_UPLOADED\n"))
      {
        cmonLog.debugLog(className, "sftpFile", "", "", "Error in sendOutput()");
        return Server.SEND_FAIL;
      }
      cmonLog.debugLogAlways(className, "sftpFile", "", "", "File Successfully uploaded to host = " + selfAgent);
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "sftpFile", "", "", "Exception = ", e);
      return Server.FAIL;
    }
    finally
    {
      if(channel_sftp != null)
        channel_sftp.disconnect();
      if(session != null)
        session.disconnect();
    }
    return Server.SUCCESS;
  }

  /**
   * Runs strCmd on a remote host over SSH in a ServerSessionSSHExecutor thread, while this session
   * thread polls once per second for either the executor finishing or the peer disconnecting. The
   * terminator sent depends on the executor's returnStatus: SEND_FAIL gets the error line, SUCCESS
   * the success line, other codes none. closeResource runs in finally on every path.
   */
  private int runSSHcmd(String selfAgent, int agentPort, String userName, String passWord, String keyFile, String passPhrase, String localFilePath, String remoteDirPath, int timeoutInSec, String proxyHost, String proxyUser, String reNameOld, String delOnExit, String strCmd) throws IOException
  {
    ServerSessionSSHExecutor sshExecutor = null;
    
    Session session = null;
    try
    {
      cmonLog.debugLogAlways(className, "runSSHcmd", "", "", "Going to make Remotely connection with Server = " + selfAgent);

      try
      {
        session = cmonUtils.makeSshConnection(selfAgent, agentPort, userName, passWord, keyFile, passPhrase, localFilePath, remoteDirPath, timeoutInSec, proxyHost, proxyUser);
      }
      catch(JSchException e)
      {
        cmonLog.stackTraceLog(className, "runSSHcmd", "", "", "Unable to connect with " + selfAgent + ", Exception = ", e);
        String errorMsg = e.getMessage();

        if(errorMsg.contains("timeout:") || errorMsg.contains("ConnectException") || errorMsg.contains("NoRouteToHostException"))
          sendOutput(CONN_FAIL);
        else if(errorMsg.contains("Auth fail"))
          sendOutput(AUTH_FAIL);
        else if(errorMsg.contains("UnknownHostException"))
          sendOutput(UNKNOWN_HOST);
        else
          sendOutput("Error: " + errorMsg);

        sendOutput(CMD_EXECUTION_ERROR);
        return Server.FAIL;
      }
      
      if (session != null && session.isConnected())
      {
        sshExecutor = new ServerSessionSSHExecutor(cmonLog, this, session, strCmd);
        Thread SSHThread = new Thread(sshExecutor);
        SSHThread.setName("SSHThread,Command="+strCmd+",Socket="+getSocketAddress());
        SSHThread.start();
        
        while (true)
        {
          // The finished check comes before the disconnect check, so a command that ended in the
          // same second is reported rather than cancelled.
          if(sshExecutor.isStopThread()) 
          {
            cmonLog.debugLogAlways(className, "runSSHcmd", "", "", "Thread=" + SSHThread.getName() + ", has been stopped with returnStatus = " + sshExecutor.returnStatus);
            if(sshExecutor.returnStatus == Server.SEND_FAIL)
              sendOutput(CMD_EXECUTION_ERROR);
            else if(sshExecutor.returnStatus == Server.SUCCESS)
              sendOutput(CMD_EXECUTED_SUCCESSFULY);
            
            return sshExecutor.returnStatus;
          }
          // isConnectionClosed reads one byte with a short timeout; any byte it gets is saved in
          // preReadClientData and will start the next command line.
          if (isConnectionClosed())
          {
            cmonLog.debugLogAlways(className, "runSSHcmd", "", "", "ServerSession Connection has been closed, going to stop thread ="+SSHThread.getName());
            sshExecutor.closeResource();
            return Server.CONNECTION_CLOSED;
          }
          // Thread Sleep for 1 sec
          Thread.sleep(1000);
        }
      }
      else
      {
        cmonLog.errorLog(className, "runSSHcmd", "", "", "Unable to connect remotely with host = " + selfAgent);
        sendOutput(CMD_EXECUTION_ERROR);
        return Server.FAIL;
      }
    } 
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "runSSHcmd", "", "", "Exception = ", ex);
      sendOutput(CMD_EXECUTION_ERROR);
      return Server.FAIL;
    }
    finally
    {
      if (sshExecutor != null)
        sshExecutor.closeResource();
    }
  }  

  //Creating the command line to be run on mechine
  private String genCmdWithArgs(String cmdName, String arguments)
  {
    cmonLog.debugLog(className, "genCmdWithArgs", "", "", "Method called.");

    String cmdWithArgs = cmdName + " " + arguments;
    String OSName = System.getProperty("os.name");
    OSName = OSName.trim().toLowerCase();
    if (OSName.startsWith("win"))
      cmdWithArgs = "CavMonCmd /C " + cmdWithArgs;

    return cmdWithArgs;
  }

  /**
   * Blocks until the process ends and maps its exit code to a status: a null process, a non-zero
   * exit or an interrupted wait give FAIL, exit 0 gives SUCCESS. exitValue after waitFor returns
   * the same code, so only the first branch can see a non-zero value.
   */
  public int checkIfCmdSucess(Process child, String cmdName)
  {
    int exitVal = 0;
    try
    {
      cmonLog.debugLog(className, "checkIfCmdSucess", "", "", "Waiting for child.exitValue(). command is = " + cmdName + ", socket = " + getSocketAddress());
      if(child == null)
      {
        cmonLog.errorLog(className, "checkIfCmdSucess", "", "", "Command("+cmdName+") execution error for socket = "+getSocketAddress());
        return Server.FAIL;
      }
      
      if((exitVal = child.waitFor()) != 0) {
       cmonLog.errorLog(className, "checkIfCmdSucess", "", "", "Command("+cmdName+") execution error. Wait exit value = "+exitVal+" for socket = "+getSocketAddress());
       return Server.FAIL;
      }
      else if((exitVal = child.exitValue()) != 0)
      {
        cmonLog.errorLog(className, "checkIfCmdSucess", "", "", "Command("+cmdName+") execution error. Exit value = "+exitVal+" for socket = "+getSocketAddress());
        return Server.FAIL;
      }
      else
        return Server.SUCCESS;
    }
    catch (InterruptedException e)
    {
      cmonLog.stackTraceLog(className, "checkIfCmdSucess", "", "", "Exception in checking command("+cmdName+") successfully over. Socket = "+getSocketAddress(), e);
      return Server.FAIL;
    }
  }
  
  /**
   * Starts a command and returns without waiting for it; the success terminator is sent as soon as
   * the process exists, and if that send fails the process is stopped again so nothing runs for a
   * peer that is gone. Environment handling is the same as in runCmd.
   */
  private int runCmdBG(String cmd, String cmdArgs, boolean isCheckStatus)
  {
    cmonLog.debugLog(className, "runCmdBG", "", "", "Mehtod called. Background command name = " + cmd + ", command args = " + cmdArgs);
    Process process = null;
    StringBuffer errorMsg = new StringBuffer();
    try
    {
      String envVar = "";
      String cmdArguments;
      // The environment starts as a copy of the monitor's inherited variables, so additions below
      // do not change monParameters.arrListEnvVar.
      ArrayList<Object> envList = new ArrayList<Object>(monParameters.arrListEnvVar);
      if (cmdArgs.contains("env_var:") || cmdArgs.contains("env_var :"))
      {
        // Everything before "env_var" is the command's argument text and everything after it,
        // minus an optional leading colon, is a space-separated list of NAME=value pairs. For
        // example "-i 5 env_var:A=1 B=2" gives arguments "-i 5 " and adds A=1 and B=2; 7 is the
        // length of "env_var".
        int envVarIndex = cmdArgs.indexOf("env_var");

        cmdArguments = cmdArgs.substring(0, envVarIndex);
        envVar = cmdArgs.substring(envVarIndex + 7).trim();
        cmonLog.debugLogAlways(className, "runCmdBG", "", "", "Environment Variable = " + envVar);
        if (envVar.startsWith(":"))
          envVar = envVar.substring(1);
        String multipleEnvVarArr[] = envVar.split(" ");
        String envSplit;
        for (String val : multipleEnvVarArr)
        {
          envSplit = val;
          envList.add(envSplit);
        }
      }
      else
        cmdArguments = cmdArgs;
      String[] envp = new String[envList.size()];
      Object[] oj = envList.toArray();
      for (int i = 0; i < oj.length; i++)
      {
        envp[i] = oj[i].toString();
      }

      String cmdWithArgs = genCmdWithArgs(cmd, cmdArguments);
      this.monParameters.setMonCmdWithArgs(cmdWithArgs);

      cmonLog.debugLog(className, "runCmdBg", "", "", "Running command - " + this.monParameters.getMonCmdWithArgs());
      
      process = cmonUtils.startCommand(this.monParameters.getMonCmdWithArgs(), "ServerSession:runCmd", errorMsg, envp);

      // A null process means startCommand could not start it; the peer gets the error terminator
      // and SEND_FAIL ends the session.
      if(process == null)
      {
        if(!sendOutput(CMD_EXECUTION_ERROR))
          cmonLog.errorLog(className, "runCMDBG", "", "", "Not able to send command error message on connection for command : " + this.monParameters.getMonCmdWithArgs());
        return Server.SEND_FAIL;
      }
      
      if(!sendOutput(CMD_EXECUTED_SUCCESSFULY))
      {
        cmonLog.errorLog(className, "runCMDBG", "", "", "Not able to send command success message on connection for command : " + this.monParameters.getMonCmdWithArgs() + ", so started process is closing ");
        stopCmd(process);
        return Server.SEND_FAIL;
      }
      cmonLog.debugLogAlways(className, "runCMDBG", "", "", "Prcocess has started successfully in background for command : " + this.monParameters.getMonCmdWithArgs());
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "runCmdBg", "", "", "Exception in runCmdBG() for command : " + this.monParameters.getMonCmdWithArgs(), e);
      // stopCmd accepts null, so this is harmless when the failure happened before the process
      // started.
      stopCmd(process);// canceling the running process
      if(!sendOutput(CMD_EXECUTION_ERROR))
        cmonLog.errorLog(className, "runCMDBG", "", "", "Not able to send command error message on connection for command : " + this.monParameters.getMonCmdWithArgs());
      return Server.FAIL;
    }
    return Server.SUCCESS;
  }
  
  //Running command to the host Machine
  private int runCmd(String cmd, String cmdArgs, boolean isCheckStatus)
  {
    cmonLog.debugLog(className, "runCmd", "", "", "Method called. command name = " + cmd + ", command args = " + cmdArgs);
    ServerSessionProcessExecutor cmdExecutor = null;
    Process process = null;

    try
    {
      String envVar = "";
      String cmdArguments;
      // Environment parsing matches runCmdBG: a copy of the inherited list plus any NAME=value
      // pairs after the "env_var" marker.
      ArrayList<Object> envList = new ArrayList<Object>(monParameters.arrListEnvVar);
      // Here we are parsing Environment variable from the command arguments
      // Environment Variable
      if (cmdArgs.contains("env_var:") || cmdArgs.contains("env_var :"))
      {
        int envVarIndex = cmdArgs.indexOf("env_var");

        cmdArguments = cmdArgs.substring(0, envVarIndex);
        envVar = cmdArgs.substring(envVarIndex + 7).trim();
        cmonLog.debugLogAlways(className, "runCmd", "", "", "Environment Variable = " + envVar);
        if (envVar.startsWith(":"))
          envVar = envVar.substring(1);
        String multipleEnvVarArr[] = envVar.split(" ");
        String envSplit;
        for (String val : multipleEnvVarArr)
        {
          envSplit = val;
          envList.add(envSplit);
        }
      }
      else
        cmdArguments = cmdArgs;
      String[] envp = new String[envList.size()];
      Object[] oj = envList.toArray();
      for (int i = 0; i < oj.length; i++)
      {
        envp[i] = oj[i].toString();
      }

      String cmdWithArgs = genCmdWithArgs(cmd, cmdArguments);
      this.monParameters.setMonCmdWithArgs(cmdWithArgs);

      cmonLog.debugLog(className, "runCmd", "", "", "Running command - " + this.monParameters.getMonCmdWithArgs());
      
      cmdExecutor = new ServerSessionProcessExecutor(cmonLog, cmonUtils, cmonConfig, this, monParameters, envp, isCheckStatus);
      Thread processThread = new Thread(cmdExecutor);
      processThread.setName("SSProcessThread,Command="+this.monParameters.getMonCmdWithArgs()+",Socket="+getSocketAddress());
      processThread.start();
      
      while (true)
      {
        // The executor sets its stop flag when the command is done; its returnStatus already
        // includes whatever output and terminator it sent, so nothing more is sent here.
        if(cmdExecutor.isStopThread()) 
        {
          cmonLog.debugLogAlways(className, "runCmd", "", "", "Thread="+processThread.getName()+", has been stopped with returnStatus = "+cmdExecutor.returnStatus);
          return cmdExecutor.returnStatus;
        }
        // When the peer has disconnected, the running process is closed so it does not outlive the
        // session.
        if (isConnectionClosed())
        {
          cmonLog.debugLog(className, "runCmd", "", "", "ServerSession Connection has been closed, going to stop thread ="+processThread.getName());
          cmdExecutor.closeProcess();
          return Server.CONNECTION_CLOSED;
        }
        // Thread Sleep for 1 sec
        Thread.sleep(1000);
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "runCmd", "", "", "Exception in runCmd()", e);
      return Server.FAIL;
    }
    finally
    {
      cmdExecutor.closeProcess();
    }
  }

  //Stops the given process after closing its streams
  public void stopCmd(Process child)
  {
    if(child != null)
    {
      cmonLog.debugLogAlways(className, "stopCmd", "", "", "Method called.  Socket = " + getSocketAddress());
      int exitVal = 0;

      try
      {
        CmonUtils.getOSName();

        child.getErrorStream().close();
        child.getOutputStream().close();
        child.getInputStream().close();
        child.destroy();
        
        if((exitVal = child.waitFor()) != 0)
          cmonLog.debugLogAlways(className, "stopCmd", "", "", "Monitor not successfully terminated. Socket = "+getSocketAddress());
        else
          cmonLog.debugLogAlways(className, "stopCmd", "", "", "Monitor successfully terminated. Socket = "+getSocketAddress());
      }
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "stopCmd", "", "", "Exception in destroy/waitfor method. Socket = "+getSocketAddress(), e);
      }
      child = null;
    }
    else
      cmonLog.debugLog(className, "stopCmd", "", "", "Process is already null, Socket = "+getSocketAddress());
  }

  
  
  /**
   * Returns the number of bytes read, 0 on a read timeout and -1 at end of stream or on any other
   * error. A null stream means outbound mode, where the executor's connection does the read;
   * ftpFile relies on the 0 result to count timeouts.
   */
  public int readInputStream(byte[] buffer, InputStream inputStream) 
  {
    cmonLog.debugLog(className, "readInputStream", "", "", "Method called.");
    if(inputStream == null)
    {
      try 
      {
        return executor.getConnection().readResponse(buffer);
      }
      catch(ConnectionException ex) 
      {
        if(ex.getError().equals(ConnectionError.SOCKET_TIME_OUT))
        {
          cmonLog.debugLog(className, "readInputStream", "", "", "Time-out Exception in reading stream from = " + getSocketAddress());
          return 0;
        }
        else
        {  
          cmonLog.stackTraceLog(className, "readStream", "", "", "Exception in reading input stream =", ex);
          return -1;
        }
      }
    }
    else
    { 
      try
      { 
        return inputStream.read(buffer);
      }
      catch (SocketTimeoutException e) 
      { 
        cmonLog.debugLog(className, "readStream", "", "", "Time-out Exception in reading input stream from = " + getSocketAddress());
        return 0;
      }
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "readStream", "", "", "Exception in reading stream =", e);
        return -1;
      }
    }
  }

  /**
   * Receives exactly fileSize bytes from the peer into filePath, replacing any existing file and
   * creating missing parent directories. The peer is told FTP_FILE_CREATED first and sends the
   * bytes only after that. Returns SUCCESS after the success terminator, CONNECTION_CLOSED on
   * disconnect or too many timeouts, SEND_FAIL or FAIL otherwise.
   */
  private int ftpFile(String filePath, long fileSize)
  {
    cmonLog.debugLog(className, "ftpFile", "", "", "Method called. File name = " + filePath + ", file size (in bytes) = " + fileSize);
    int size = 65536;
    FileOutputStream  fos = null;
    BufferedOutputStream bos = null;
    InputStream inputStream = null;

    try
    {
      File file = new File(filePath);
      if(file.exists()) 
      {
        file.delete();
        cmonLog.debugLog(className, "ftpFile", "", "", "file already exist with the same name, delete previous one, file name = " + filePath);
      }
      cmonLog.debugLog(className, "ftpFile", "", "", "file = " + file + ", file parent = " + file.getParentFile());
      if(!file.getParentFile().exists())
      {
        cmonLog.debugLog(className, "ftpFile", "", "", "file path = " + filePath + " not exist, creating whole path");
        file.getParentFile().mkdirs();  
      }
      file.createNewFile();

      if(!sendOutput("FTP_FILE_CREATED\n"))
      {
        cmonLog.debugLog(className, "ftpFile", "", "", "Error in sendOutput()");
        return Server.SEND_FAIL;
      }

      // Read the file bytes from the session stream and write them here
      if(server != null || (executor.getConnectionMngr().getConnectionType() == Constants.ConnectionType.SOCKET))  
      {
        byte[] bytes = new byte[size];
      
        //Initialize the FileOutputStream to the output file's full path.
        fos = new FileOutputStream(file);
        bos = new BufferedOutputStream(fos, bytes.length);
        
        if(server != null)
          inputStream = server.clientSocket.getInputStream();

        int byteRead = 0;
        int retryCount = 0;
        /* for whole part of file size */
        while(fileSize > 0)
        {
          byteRead = readInputStream(bytes, inputStream);
          //Read the file in chunks and write it to the output file.
          cmonLog.debugLog(className, "ftpFile", "", "", "Number of bytes read from server =" + byteRead);
          if(byteRead == 0) 
          {
            // An empty read is a timeout and counts toward the same limit processCmd uses, so a
            // stalled transfer ends the session once the limit is reached.
            currentTimeoutRetry = currentTimeoutRetry + 1;
            cmonLog.debugLog(className, "ftpFile", "", "", "Current Session timeouts = " + currentTimeoutRetry + " with timeout = " + CavMonAgent.serverSessionTimeout + " ms. Socket : " + getSocketAddress());
            if(currentTimeoutRetry >= CavMonAgent.maxServerSessionTimeout)
            {
              cmonLog.errorLog(className, "ftpFile", "", "", "Max Connection time outs (" + currentTimeoutRetry + ") has been occuered with " + CavMonAgent.serverSessionTimeout + " ms, closing this session of Socket : " + getSocketAddress() + ", FTP File Name = "+filePath + ", File Size = " + fileSize);
              return Server.CONNECTION_CLOSED;
            }
          }
          else if(byteRead < 0)
          {
            cmonLog.errorLog(className, "ftpFile", "", "", "Connection is closed from other side in file transfer, Socket = " + getSocketAddress()+", FTP File Name = "+filePath + ", File Size = " + fileSize);
            return Server.CONNECTION_CLOSED;
          }
          else
          {
            bos.write(bytes, 0, byteRead);
            // Flushed after each chunk so the bytes are on disk as they arrive rather than only
            // when the stream closes.
            bos.flush();
            fileSize = fileSize - byteRead;
            cmonLog.debugLog(className, "ftpFile", "", "", "Number of bytes write to file = " + byteRead + ", remaining file size = " + fileSize);
          }  
        }
        if(!sendOutput(CMD_EXECUTED_SUCCESSFULY))
        {
          cmonLog.errorLog(className, "ftpFile", "", "", "Error in sendOutput(), Socket = " + getSocketAddress() + ", FTP File Name = "+filePath + ", File Size = " + filePath);
          return Server.SEND_FAIL;
        }
      }
      else // The connection writes the file itself
      {
        // For other connection types the connection writes the incoming bytes into the file
        // itself; this loop only reads lines until the connection reports the transfer finished
        // (success terminator) or a CLOSE_SESSION line arrives (no reply). KEEP_ALIVE lines are
        // read and ignored.
        executor.getConnection().setFileProperties(file, fileSize);
        String inline = "";
        int status = 0;

        while(true)
        {
          inline = executor.getConnection().readResponseLine();
          if (inline.startsWith("CLOSE_SESSION"))
            break; 
          if(executor.getConnection().getFTPStatus())
          {
            if(!sendOutput(CMD_EXECUTED_SUCCESSFULY))
            {
              cmonLog.errorLog(className, "ftpFile", "", "", "Error in sendOutput(), Socket = " + getSocketAddress()+", FTP File Name = "+filePath + ", File Size = " + filePath);
              return Server.SEND_FAIL;
            }
            break;
          }
          else if(inline.startsWith("KEEP_ALIVE"))
          {
          }
        }
      }  
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "ftpFile", "", "", "Exception in ftpFile, Socket = "+getSocketAddress()+", FTP File Name = " + filePath + ", File Size = " + filePath, e);
      return Server.FAIL;
    }
    finally
    {
        try
        {
          // A failure to close the file streams returns FAIL from finally, replacing any status
          // returned earlier.
          if (bos != null) {bos.close(); bos=null;}
          if (fos != null) {fos.close(); fos=null;}
        }
        catch (IOException ex)
        {
            cmonLog.stackTraceLog(className, "ftpFile", "", "", "Exception in closing file output stream", ex);
            return Server.FAIL;
        }
      }
    return Server.SUCCESS;
  }

  //Getting the size of file available at the Path Location
  public int getFileSize(String filePath)
  {
    cmonLog.debugLog(className, "getFileSize", "", "", "Method called. File name = " + filePath);
    try
    {
      File file = new File(filePath);

      // A relative path is resolved against CAV_MON_HOME, taken from the system property first and
      // the environment second, or against a fixed default directory for the OS when neither is
      // set; the resolved path is what the reply echoes.
      if(!file.isAbsolute())
      {
        String CAV_MON_HOME = System.getProperty("CAV_MON_HOME") == null ? System.getenv("CAV_MON_HOME") : System.getProperty("CAV_MON_HOME");
        String OSName = System.getProperty("os.name");
        OSName = OSName.trim().toLowerCase();
        if(OSName.startsWith("win"))
        {
          if(CAV_MON_HOME != null)
            filePath = CAV_MON_HOME + "\\" + filePath;
          else
            filePath = "c:\\opt\\cavisson\\monitors\\" + filePath;
        }
        else
        {
          if(CAV_MON_HOME != null)
            filePath = CAV_MON_HOME + "/" + filePath;
          else
            filePath = "/home/dorrerio/monitors/" + filePath;
        }
        cmonLog.debugLog(className, "getFileSize", "", "", "file with absolute path" + filePath);
        file = new File(filePath);
      }

      if(!file.exists())
      {
        if(!sendOutput("GetFileSizeResp:" + filePath + ";-2;File does not exist.\n"))
        {
          cmonLog.debugLog(className, "getFileSize", "", "", "Error in sendOutput()");
          return Server.SEND_FAIL;
        }
        return Server.SEND_FAIL;
      }

      if(file.isFile())
      {
        long fileSize = file.length();
        if(!sendOutput("GetFileSizeResp:" + filePath + ";0;" + fileSize + "\n"))
        {
          cmonLog.debugLog(className, "getFileSize", "", "", "Error in sendOutput()");
          return Server.SEND_FAIL;
        }
      }
      else
      {
        if(!sendOutput("GetFileSizeResp:" + filePath + ";-1;File is Directory\n"))
        {
          cmonLog.debugLog(className, "getFileSize", "", "", "Error in sendOutput()");
          return Server.SEND_FAIL;
        }
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "getFileSize", "", "", "Exception in getting file zie()", e);
      return Server.FAIL;
    }
    return Server.SUCCESS;
  }

  // Make Socket connection to a given IP and check whether its valid IP address or not
  private int checkConnectivity(String IpAddress, int port, int timeout)
  {
    cmonLog.debugLog(className, "checkConnectivity", "", "","method called to check connectivity with IP  = " + IpAddress + " And Port  = " + port + ", Time out = " + timeout + " ms.");

    try
    {
      Socket sock = new Socket ();
      sock.connect (new InetSocketAddress(IpAddress, port), timeout);
      cmonLog.debugLog(className, "checkConnectivity", "", "","connection has been established successfully with  Address = " + sock.getRemoteSocketAddress() + "  state of socket connection is  = " + sock.isConnected());
      if(sock.isConnected())
      {
        sendOutput(CONNECTON_STATUS_SUCCESSFULLY);
        sendOutput(CMD_EXECUTED_SUCCESSFULY);
      }
      sock.close();
      cmonLog.debugLog(className, "checkConnectivity", "", "","connection has been closed successfully with  Server and connection state is " + sock.isConnected());
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "checkConnectivity", "", "","Error in making socket connection to a specified ipAddress " + IpAddress + "  And Port  = " + port);
      sendOutput("Host is not reachable \n");
      sendOutput(CMD_EXECUTED_SUCCESSFULY);
    }
    return Server.SUCCESS;
  }
  
  /**
   * Sends a file as a "File_Found:size" line, then its raw bytes in chunks of up to 64 KiB, then a
   * newline and the success terminator. A missing, non-regular or unreadable file returns
   * SEND_FAIL without any reply, which processCmd turns into FAIL and the end of the session.
   */
  public int downLoadFile(String filePath)
  {
    cmonLog.debugLog(className, "downLoadFile", "", "", "Method called. File name = " + filePath);

    FileInputStream fis = null;
    BufferedInputStream bis = null;
    try
    {
      File file = new File(filePath);

      // Relative paths are resolved the same way as in getFileSize.
      if(!file.isAbsolute())
      {
        String CAV_MON_HOME = System.getProperty("CAV_MON_HOME") == null ? System.getenv("CAV_MON_HOME") : System.getProperty("CAV_MON_HOME");
        String OSName = System.getProperty("os.name");
        OSName = OSName.trim().toLowerCase();
        if(OSName.startsWith("win"))
        {
          if(CAV_MON_HOME != null)
            filePath = CAV_MON_HOME + "\\" + filePath;
          else
            filePath = "c:\\opt\\cavisson\\monitors\\" + filePath;
        }
        else
        {
          if(CAV_MON_HOME != null)
            filePath = CAV_MON_HOME + "/" + filePath;
          else
            filePath = "/home/dorrerio/monitors/" + filePath;
        }
        cmonLog.debugLog(className, "downLoadFile", "", "", "file with absolute path" + filePath);
        file = new File(filePath);
      } 
        
      if(!file.exists())
      {
        cmonLog.debugLog(className, "downLoadFile", "", "", "File Not Exists");
        return Server.SEND_FAIL;
      }
      
      if(!file.isFile())
      {
        cmonLog.debugLog(className, "downLoadFile", "", "", "given path is a directory");
        return Server.SEND_FAIL;
      }
       
      if(!file.canRead())
      {
        cmonLog.debugLog(className, "downLoadFile", "", "", "given file doen't have read permission");
        return Server.SEND_FAIL;
      }
       
      fis = new FileInputStream(file);
      // The size is read after the stream is opened and sent before any content; the peer uses it
      // to know how many raw bytes follow before the closing newline.
      long fileSize = file.length();
       
      if(!sendOutput("File_Found:"+fileSize+"\n"))
      {
        cmonLog.debugLog(className, "downLoadFile", "", "", "Error in send Message = File_Found:"+fileSize);
        return Server.SEND_FAIL;
      }
        
      byte[] bytes = new byte[64*1024];//buffer
      bis = new BufferedInputStream(fis, bytes.length);
      
      int byteRead = 0;
      while ((byteRead = bis.read(bytes)) != -1)
      { 
        // A failed chunk send returns CONNECTION_CLOSED, which processCmd also turns into FAIL.
        if(!sendOutputUsingByteBuffer(bytes,byteRead)) 
        {
          cmonLog.errorLog(className, "downLoadFile", "", "", "Error in sending bytes");
          return Server.CONNECTION_CLOSED;
        }
        cmonLog.debugLog(className, "downLoadFile", "", "", "Number of bytes sent = " + byteRead);
      }

       if(!sendOutput("\n"))
       {
         cmonLog.debugLog(className, "downLoadFile", "", "", "Error in sendOutput()");
         return Server.SEND_FAIL;
       }
        
       if(!sendOutput(CMD_EXECUTED_SUCCESSFULY))
       {
         cmonLog.debugLog(className, "downLoadFile", "", "", "Error in sendOutput()");
         return Server.SEND_FAIL;
       }
       cmonLog.debugLog(className, "downLoadFile", "", "", "Command Executed SuccessFully.");
     }
     catch(Exception e)
     {
       cmonLog.stackTraceLog(className, "downLoadFile", "", "", "Exception in downLoadFile()", e);
       return Server.FAIL;
     }
     finally
     {
       try
       {
         if (bis != null)
         {
           bis.close();
           bis = null;
         }
         if ( fis != null)
         {
           fis.close();
           fis = null;
         }
       }
       catch (IOException ex)
       {
         cmonLog.stackTraceLog(className, "ftpFile", "", "", "Exception in closing file input stream", ex);
         return Server.FAIL;
       }  
     }
     return Server.SUCCESS;
  }

    /** Sends the files whose paths are read line by line from the session, each as
     * File_Found:<size> followed by its bytes, until a "null" line or end of stream.
     * Answers "null" for a missing file and "CanNotRead" for an unreadable one.
     */
    public int downLoadNTFiles()
    {
      cmonLog.debugLog(className, "downLoadNTFiles", "", "", "Method called.");

      FileInputStream fis = null;
      BufferedInputStream bis = null;
      // The first "null" line acknowledges the request before any path is read; later "null" lines
      // mean a requested file was not found.
      if (!sendOutput("null\n"))
      {
        cmonLog.debugLog(className, "downLoadNTFiles", "", "", "Error in sending response for DownloadNTFiles: request");
        return Server.SEND_FAIL;
      }
      try
      {
        String str = null;
        // Each loop reads one path from the peer through readResponse, so bytes saved by a
        // liveness probe are honoured here too; a read timeout throws and ends the transfer with
        // CONNECTION_CLOSED.
        while ((str = readResponse()) != null)
        {  
          if(str.equals("null"))
            break;
          File f = null;
          
          // The compressed "<path>.gz" is preferred when it exists; the plain path is used only
          // when no compressed copy is present.
          if(new File(str + ".gz").exists())
            f = new File(str + ".gz");
          else if(new File(str).exists())
            f = new File(str);

          if(f == null)
          {  
            if (!sendOutput("null\n"))
            {
              cmonLog.debugLog(className, "downLoadNTFiles", "", "", "Error in sending response for request:"+str);
              return Server.SEND_FAIL;
            }
          }  
          else
          {
            if(f.canRead())
            {
              fis = new FileInputStream(f);
              long fileSize_t = f.length();
               
              if(!sendOutput("File_Found:"+fileSize_t+"\n"))
              {
                cmonLog.debugLog(className, "downLoadNTFiles", "", "", "Error in sending fileSize to client for file:"+str);
                return Server.SEND_FAIL;
              }
                
              byte[] bytes = new byte[64*1024];//buffer
              bis = null;
              bis = new BufferedInputStream(fis, bytes.length);
              
              int byteRead = 0;
              while ((byteRead = bis.read(bytes)) != -1)
              { 
                if(!sendOutputUsingByteBuffer(bytes,byteRead)) 
                {
                  cmonLog.errorLog(className, "downLoadNTFiles", "", "", "Error in sending bytes");
                  return Server.CONNECTION_CLOSED;
                }  
                cmonLog.debugLog(className, "downLoadNTFiles", "", "", "Number of bytes sent = " + byteRead);
              }
              // Closing the buffered stream also closes the file stream under it, so fis is only
              // cleared here and is not closed a second time in finally.
              bis.close();
              bis = null;
              fis = null;

               if(!sendOutput("\n"))
               {
                 cmonLog.debugLog(className, "downLoadNTFiles", "", "", "Error in sendOutput()");
                 return Server.SEND_FAIL;
               }  
            }
            else
            {
              cmonLog.debugLog(className, "downLoadNTFiles", "", "", "file:"+str+" doesn't have read permission");
              if(!sendOutput("CanNotRead\n"))
              {
                cmonLog.debugLog(className, "downLoadNTFiles", "", "", "Error in sending CanNotRead message to client for file:"+str);
                return Server.SEND_FAIL;
              }  
            }
          }
        } //End Of While 

        // After the peer's closing "null" line the success terminator ends the reply, and
        // CONNECTION_CLOSED is returned so the session ends after a completed transfer.
        if(!sendOutput(CMD_EXECUTED_SUCCESSFULY))
        {
         cmonLog.debugLog(className, "downLoadNTFiles", "", "", "Error in sendOutput()");
         return Server.SEND_FAIL;
        }
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "downLoadNTFiles", "", "", "Exception in downLoadNTFiles()", e);
        return Server.CONNECTION_CLOSED;
      }
      finally
      {
        try
        {
          if (bis != null)
          {
            bis.close();
            bis = null;
          }
          if (fis != null)
          {
            fis.close();
            fis = null;
          }
        }
        catch (IOException ex)
        {
          cmonLog.stackTraceLog(className, "downLoadNTFiles", "", "", "Exception in closing file input stream", ex);
          return Server.FAIL;
        }
      }
      return Server.CONNECTION_CLOSED;
    }
    
  /**
   * This method will check the connection state is alive or not by readinput stream
   */
  public boolean isConnectionClosed()
  {
    boolean connState = false;
    int msgLen = 0;
    try
    {
        if (null != this.server)
        {
          connState = isConnectionAliveInInbound();
          // Restore the session timeout after the short probe read
          server.clientSocket.setSoTimeout(CavMonAgent.serverSessionTimeout);
        }
        else
        {
          connState = isConnectionAliveInOutBound();
          // Restore the session timeout after the short probe read
          executor.getConnection().setConnectionTimeOut(CavMonAgent.serverSessionTimeout);
        }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "isConnectionClosed", "", "", "Exception in checking socket status =", e);
      connState = true;
    }
    return connState;
  }  
  
  // This function is used to know whether input stream is open or closed.
  public boolean isConnectionAliveInOutBound()
  {
    cmonLog.debugLog(className, "isConnectionAliveInOutBound", "", "", "method called. Socket = " + getSocketAddress());
    Connection connection = null;
    int waitInMs = 100;

    try
    {
      connection = executor.getConnection();
      if(connection.isConnected())
        return false;
      
      try
      {
        connection.setConnectionTimeOut(waitInMs);
      }
      catch(ConnectionException ce)
      {
        cmonLog.stackTraceLog(className, "isConnectionAliveInOutBound", "", "", "Socket from NDC server"+getSocketAddress()+", has been time out", ce);
        return true;
      }
        
      // A -1 result from the one-byte read means the remote end closed the stream.
      byte readBytes = (byte) connection.readByte();
      if(readBytes == -1)
      {
        cmonLog.debugLogAlways(className, "isConnectionAliveInOutBound", "", "", "Socket =" + getSocketAddress() + ", has been closed from remote end-point.");
        return true;
      }
      preReadClientData.add(readBytes);
      cmonLog.debugLog(className, "isConnectionAliveInOutBound", "", "", "Pre Read Byte from Request Line =  " + readBytes + ", Pre Read Request List = " + preReadClientData + "Socket = "+getSocketAddress());
    }
    catch(ConnectionException ce)
    {
      cmonLog.stackTraceLog(className, "isConnectionAliveInOutBound", "", "", "Exception in read byte from socket = " + getSocketAddress(), ce);
      // A timeout only means the peer sent nothing within 100 ms, so the connection is treated as
      // open; socket and I/O errors count as closed, and any other error code falls through to
      // false.
      if(ce.getError().equals(ConnectionError.SOCKET_TIME_OUT))
        return false;
      else if(ce.getError().equals(ConnectionError.SOCKET_EXCEPTION))
        return true;
      else if(ce.getError().equals(ConnectionError.IO_ERROR))
        return true;
    }
    return false;
  }
  
  // This function is used to know whether input stream is open or closed.
  public boolean isConnectionAliveInInbound ()
  {
    cmonLog.debugLog(className, "isConnectionAliveInInbound", "", "", "checkSocketConnectionStatus method called. Socket = " + getSocketAddress());
    int waitInMs = 100;
    try
    {
        if(server.clientSocket == null)
          return true;
        
        // setting time out for the socket.
        server.clientSocket.setSoTimeout(waitInMs);

        // reading byte from the connection
        byte readBytes = (byte) server.clientSocket.getInputStream().read();

        // if socket closed from other side
        if(readBytes == -1)
        {
          cmonLog.debugLogAlways(className, "isConnectionAliveInInbound", "", "", "Socket =" + server.clientSocket.getLocalAddress() + ", has been closed from remote end-point.");
          return true;
        }
        preReadClientData.add(readBytes);
          
        // Socket connection is open from both side
        return false;
      }
      catch (SocketTimeoutException soe)
      {
        // Socket connection is open from both side
        return false;
      }
      catch (SocketException ex)
      {
        cmonLog.stackTraceLog(className, "isConnectionAliveInInbound", "", "", "Exception in socket = " + getSocketAddress(), ex);
         
        // Socket connection is broken
        return true;
      }
      catch (IOException ex)
      {
        cmonLog.stackTraceLog(className, "isConnectionAliveInInbound", "", "", "Caught socket exception, socket = " + getSocketAddress(), ex);
        return true;
      }
  }  
  
  //Closing all the Session after finising the monitoring
  private void closeSession()
  {
    cmonLog.debugLog(className, "closeSession", "", "", "Method called.");
    try
    {
      cmonLog.debugLog(className, "closeSession", "", "", "Killing server thread.");
      server.destroy();
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "closeSession", "", "", "Exception in closeSession()", e);
    }
  }

  /**
   * Applies each pair of toEncodeDecode in order, replacing the encoded form with the plain text;
   * with the single pair present, "C%3A/opt" becomes "C:/opt".
   */
  private String decode(String data)
  {
    for(int index = 0; index < toEncodeDecode.length; index++)
      data = replace(data, toEncodeDecode[index][1], toEncodeDecode[index][0]);
      
    return data;
  }

  /**
   * Literal, non-regex replacement of every non-overlapping occurrence, scanning left to right;
   * for example replacing "%3A" with ":" in "a%3Ab%3A" gives "a:b:". A null source gives an empty
   * string instead of an exception.
   */
  private String replace (String selectString , String toReplace, String replaceWith) 
  {
    cmonLog.debugLog(className, "replace", "", "", "Method called. source = " + selectString + ", toReplace = " + toReplace +", replaceWith = " + replaceWith);
    if(selectString != null) 
    {
      int i = toReplace.length();
      StringBuffer tempStrBuf = new StringBuffer();
      int laststrpos = -1;
      int currStrIndex = 0;
      while((laststrpos = selectString.indexOf(toReplace, currStrIndex)) != -1) 
      {
        tempStrBuf.append(selectString.substring(currStrIndex, laststrpos));
        tempStrBuf.append(replaceWith);
        // The search resumes after the replaced text, so text inserted by replaceWith is never
        // scanned again.
        currStrIndex = laststrpos + i;
      }
      tempStrBuf.append(selectString.substring(currStrIndex));
      return tempStrBuf.toString();
    }
    else
      return "";
  }
  
  /**
   * Stand-alone check of replace using the no-argument constructor; it prints the decoded path and
   * touches no transport.
   */
  public static void main(String[] args)
  {
    ServerSession aServerSession = new ServerSession();
    System.out.println("data = " + aServerSession.replace("C%3A/opt/dorrerio/monitors/bin/cmon", "%3A", ":"));
  }
}
