/*
 * Drives one journald forwarding session: it builds a journalctl follow command from a list of
 * service units, starts a JournalDLogExtractor on its own thread, and polls on the calling thread
 * until the session should end. Each poll checks whether the test run is over or the extractor has
 * stopped, sends a one-time cm_get_file_rep acknowledgement, and reads a heartbeat line, with a
 * count of early socket timeouts deciding when a silent connection counts as lost. Output goes
 * through the server's stream when a Server is given and otherwise through the ConnectionManager,
 * which must then be non-null.
 */
package com.dorrerio.monitoring.logs.processor;

import com.dorrerio.commons.agent.impl.ConnectionError;
import com.dorrerio.commons.agent.impl.ConnectionException;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.ConnectionManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class JournalDLogReader {
  private static final String className = "JournalDLogReader";
  private DataOutputStream outToClient = null;
  private BufferedReader br = null;
  private String testRun = "NA";
  private long partitionId = 0;
  private byte[] byteBuff = null;
  private CmonLog cmonLog = null;
  private CmonConfig cmonConfig = null;
  private CmonUtils cmonUtils = null;
  /**
   * -f keeps journalctl running and printing new entries as they arrive, and --no-pager keeps its
   * output unpaged when piped.
   */
  private String cmdName = "journalctl -f --no-pager";
  private ArrayList<String> serviceUnitList = null;
  private int noOfCountTOLoop = 10;
  private Server server = null;
  private boolean isFromMain = false;
  private MonParameters monParameters = null;
  private int processId = -1;
  public long interval = 1000;
  public int debugLevel = 0; 
  private long sentBytesToLPS = 0;
  private int noOfBytesToRead = 16384;
  /**
   * Consecutive early socket timeouts allowed before getPostExceptionStatus returns EXIT;
   * interuptTimeOutCount is the running count.
   */
  private int interuptMaxTimeOutCounter = 100;
  private int interuptTimeOutCount = 0;
  /**
   * Not set by the constructor, so the extractor always receives 60000 ms as its summary period.
   */
  private long checkForFileRolloverInterval = 60000;
  /**
   * Becomes true once the acknowledgement has been sent, so runOnce sends it only once.
   */
  private boolean isFirstTime = false;
  private String fileNameWithPath = null;
  private ConnectionManager journaldConnMngr = null;
  
  public JournalDLogReader(String testRun, long partitionId, CmonConfig cmonConfig, CmonLog cmonLog, CmonUtils cmonUtils, BufferedReader br, int noOfCountTOLoop, 
                           ArrayList<String> serviceUnitList, Server server, boolean isFromMain, MonParameters monParameters, 
                          long interval, int debugLevel, int noOfBytesToRead, String fileNameWithPath, ConnectionManager journaldConnMngr) {
    cmonLog.debugLogAlways(className, "JournalDLogReader", "", "", "Constructer called.");
    this.testRun = testRun;
    this.partitionId = partitionId;
    this.cmonConfig = cmonConfig;
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils; 
    this.server = server;
    // without a server the logs go through the connection manager
    this.outToClient = server != null ? server.outTOClient : null;
    this.br = br;
    this.noOfCountTOLoop = noOfCountTOLoop;
    this.serviceUnitList = serviceUnitList;
    this.journaldConnMngr = journaldConnMngr;
    this.isFromMain = isFromMain;
    this.monParameters = monParameters;
    this.interval = interval;
    this.debugLevel = debugLevel;
    this.noOfBytesToRead = noOfBytesToRead;
    this.fileNameWithPath = fileNameWithPath;
    
    cmonLog.debugLogAlways(className, "JournalDLogReader", "", "", " TestRun = "+this.testRun+ " Partition Id = "+partitionId + " noOfCountTOLoop = "+noOfCountTOLoop  + " isFromMain = "+isFromMain+ " interval = "+interval+ " debugLevel = "+debugLevel + " noOfBytesToRead = "+noOfBytesToRead+ " serviceUnitList = "+serviceUnitList + "fileNameWithPath = "+fileNameWithPath);
    
  }
  
  /**
   * When server is null, journaldConnMngr is dereferenced, so it must not be null then.
   */
  public String getSocketAddress() {
    if (server != null) 
      return server.clientSocketName;
    else if (journaldConnMngr.getConnection() != null) {
      return journaldConnMngr.getSocketAddress();
    } 
    return "Console";
  }
  
  /**
   * Adds one -u option per valid unit, e.g. ["sshd.service", "-x", "nginx"] gives "journalctl -f
   * --no-pager -u sshd.service -u nginx", with "-x" logged and skipped. A null or empty list, or
   * only rejected names, returns the base command, and trim() drops the space after the last
   * option.
   */
  public String getJournalCmdWithArgs() {
    cmonLog.debugLog(className, "getJournalCmdWithArgs", "", "", "Method called. Server List = "+serviceUnitList);
    StringBuffer serviceListStr = new StringBuffer();
    if(serviceUnitList != null && serviceUnitList.size() > 0) {
      for(String serviceName : serviceUnitList) {
       if(!isValidUnitName(serviceName)) {
         cmonLog.errorLog(className, "getJournalCmdWithArgs", "", "", "Ignoring invalid service unit name in journald command = "+serviceName);
         continue;
       }
       serviceListStr.append("-u "+serviceName+" ");
       cmonLog.debugLog(className, "getJournalCmdWithArgs", "", "", "Addig Service in journald command = "+serviceName);
      }
    }
    
    String actCmdWithArgs = cmdName;
    if(!serviceListStr.toString().equals(""))
      actCmdWithArgs = cmdName + " "+serviceListStr.toString().trim();
    
    cmonLog.debugLog(className, "getJournalCmdWithArgs", "", "", "Journal command with argument are = "+actCmdWithArgs);
    return actCmdWithArgs;
  }
  
  // systemd unit names (and journalctl -u glob patterns) only use these characters
  private static boolean isValidUnitName(String name) {
    // Names are joined into one space-separated command string, so whitespace is excluded to keep
    // each name a single -u value, and a leading '-' is rejected so a name cannot be read as an
    // option; the doubled backslash in the class admits a literal backslash.
    return name != null && !name.isEmpty() && !name.startsWith("-")
        && name.matches("[A-Za-z0-9:_.\\\\@*?\\[\\]-]+");
  }
  
  /**
   * Blocks the caller until the session ends, and every exit path, including an exception, calls
   * closeSession.
   */
  public void runOnce() {
   cmonLog.debugLogAlways(className, "runOnce", "", "", "method called. Socket = "+getSocketAddress());
   //pass journal command (with argument) to journalReader and log file path to break separate thread
   JournalDLogExtractor logReader = new JournalDLogExtractor(cmonLog, cmonUtils, outToClient, interval, noOfBytesToRead, noOfCountTOLoop, getSocketAddress(), testRun, checkForFileRolloverInterval, monParameters, getJournalCmdWithArgs(), debugLevel, journaldConnMngr );
   // The extractor is passed as the Runnable of a new Thread, so its run() executes on
   // logReaderThread.
   Thread logReaderThread = new Thread(logReader,"JournalDLogExtractor");
   logReaderThread.start();
   
   try {
    while(true) {
      if(cmonUtils.isTestOver(testRun, partitionId) == 1) {
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = "+testRun+", Socket = " + getSocketAddress());
        logReader.stopCmd();
        logReader.interrupt(); 
        closeSession();
         return;
      }
      
      if(logReader.isStopThread()) {
         cmonLog.debugLogAlways(className, "runOnce", "", "", "Jorunal Reader thread has been terminated. Socket = "+getSocketAddress());
         closeSession();
         return;
      }
      
      //Send cm_get_file_rep acknowledgement once
      if(isFirstTime == false && sendAckMessage() == ServerSendFile.EXIT) {
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Jorunal Reader thread has been terminated. Socket = "+getSocketAddress()+", intruppting reader thread");
        logReader.stopCmd();
        logReader.interrupt();
        closeSession();
        return;
      }
      
      // A null line, a non-timeout read error, or too many early timeouts ends the session, while
      // a tolerated timeout simply leads to the next sleep.
      if(readHearBeatMessageFromLPS() == ServerSendFile.EXIT) {
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Jorunal Reader thread has been terminated. Socket = "+getSocketAddress()+", intruppting reader thread");
        logReader.stopCmd();
        logReaderThread.interrupt();
        closeSession();
        return;
      }
      
      // This sleep paces only these checks; the extractor reads continuously on its own thread.
      Thread.sleep(cmonUtils.ValidateInterval(String.valueOf(interval)));
    }
   }catch(Exception e) {
    cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught Exception in processing journald logs. Socket = "+getSocketAddress(), e);
    closeSession();
   }
}
  
  
 /**
  * E.g. a path "/var/log/my app.log" is sent as "cm_get_file_rep:/var/log/my_app.log" followed by
  * a newline. isFirstTime is set even when neither a server nor a connection exists, while an
  * exception leaves it false and returns EXIT.
  */
 private byte sendAckMessage() {
   cmonLog.debugLog(className, "sendAckMessage", "", "", "Method called.");
   
   String ackStr = "cm_get_file_rep:"+fileNameWithPath.replace(" ", "_")+"\n";
   try {
   if (server != null) {
     outToClient.writeBytes(ackStr);
     cmonLog.debugLogAlways(className, "firstTimeToReadFile", "", "", "response send  :cm_get_file_rep:" + fileNameWithPath.replace(" ", "_") + "\n");
     outToClient.flush();
   } else if (journaldConnMngr.getConnection() != null) {
     journaldConnMngr.getConnection().sendRequest(ackStr);
   }
  
   isFirstTime = true; 
   return ServerSendFile.TRUE;
   }catch(Exception e) {
     cmonLog.stackTraceLog(className, "sendAckMessage", "", "", "Exception in sending acknowdege message ="+ackStr, e);
     return ServerSendFile.EXIT;
   }
 }
  
  // read heartbeat response from LPS
 private String readHeartBeartMessage() throws ConnectException, Exception{
   if(debugLevel > 2)
     cmonLog.debugLog(className, "readHeartBeartMessage", "", "", "Method called. Socket = "+getSocketAddress()+ ", log file path = "+fileNameWithPath);

   if (server != null) {
     return br.readLine();
   } else if (journaldConnMngr.getConnection() != null && journaldConnMngr.getConnection().isConnected()) {
     return journaldConnMngr.getConnection().readResponseLine();
   }
   return null;
 }
 
  private int readHearBeatMessageFromLPS() {
    if(debugLevel > 2)
      cmonLog.debugLog(className, "readHearBeatMessageFromLPS", "", "", "method called");

    long startTime = System.currentTimeMillis();
    long endTime = 0;
    try {
      startTime = System.currentTimeMillis();
      
      String message = readHeartBeartMessage();
      
      // A read that returns at all, even null, clears the early-timeout count.
      interuptTimeOutCount = 0;
     
      if(message == null) {
        cmonLog.debugLogAlways(className, "readHearBeatMessageFromLPS", "", "", "Heart Beat recieved \"null\" form LPS on Socket - "+getSocketAddress()+" for Journald , for TestRun= " + testRun+ " may be TestRun is over.");  
        return ServerSendFile.EXIT;
      }else if(debugLevel > 2) {
        cmonLog.debugLogAlways(className, "readHearBeatMessageFromLPS", "", "", "Heart Beat Message from LPS = "+message+" on Socket - "+getSocketAddress()+" for Journald, for TestRun = " + testRun);
      }
    } catch (ConnectionException e) {
      // Only a socket timeout from the connection is tolerated like SocketTimeoutException; any
      // other ConnectionError ends the session.
      if(e.getError().equals(ConnectionError.SOCKET_TIME_OUT)) {
        if(getPostExceptionStatus(endTime, startTime) == ServerSendFile.EXIT)
          return ServerSendFile.EXIT;
      } else {
        cmonLog.stackTraceLog(className, "readHearBeatMessageFromLPS", "", "", "Connection error in reading Heart Beat from LPS. Socket =  " + getSocketAddress() + " , Jorunald . Test run (" + testRun + ") may be over", e);
        return ServerSendFile.EXIT;
      }
    } catch (SocketTimeoutException st) {
      if(getPostExceptionStatus(endTime, startTime) == ServerSendFile.EXIT)
        return ServerSendFile.EXIT;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "readHearBeatMessageFromLPS", "", "", "Error in reading Heart Beat from LPS. Socket =  " + getSocketAddress() + " , Jorunald . Test run (" + testRun + ") may be over", e);
      return ServerSendFile.EXIT;
    }
    return ServerSendFile.TRUE;
  }
  
  /**
   * The endTime argument is overwritten here. A timeout that fired less than interval after the
   * read began counts as early: with interval 1000 and a timeout after 200 ms the count rises, and
   * the 100th consecutive early one returns EXIT, while a timeout after 1000 ms or more resets the
   * count. Otherwise returns 0, which callers only compare with EXIT.
   */
  private byte getPostExceptionStatus(long endTime, long startTime) {
    if(debugLevel > 2) {
      cmonLog.debugLogAlways(className, "getPostExceptionStatus", "", "", "Sleep interval "+interval+" ms is over. Going to read file now.");
    }
    
    endTime = System.currentTimeMillis();
    if(endTime - startTime < interval) {
      interuptTimeOutCount++;
      if(debugLevel > 2) {
        cmonLog.debugLogAlways(className, "getPostExceptionStatus", "", "","Socket ("+getSocketAddress()+") timeout ("+(endTime - startTime)+" ms) occurred before interval time ("+interval+" ms), so incremented counter = "+interuptTimeOutCount);
      }
      if(interuptMaxTimeOutCounter == interuptTimeOutCount) {
        cmonLog.debugLogAlways(className, "getPostExceptionStatus", "", "", "Number of Socket Time outs ("+interuptTimeOutCount+") is coming before interval more than max threshold ("+interuptMaxTimeOutCounter+") , So may be connection is closed with LPS on Socket - " +
                               getSocketAddress()+" for Journald, For TestRun = " + testRun);
        return ServerSendFile.EXIT;
      }
    } else {
      interuptTimeOutCount = 0;
    }
    return 0;
  }

  /**
   * Closes the heartbeat reader, then destroys the server or closes the connection; when started
   * from main it calls System.exit(0), ending the JVM and with it the extractor thread.
   */
  public void closeSession() {
    try {
      cmonLog.debugLogAlways(className, "closeSession", "", "", "Method called. Going to cleanup before shutdown");
      if(br != null) {
        cmonLog.debugLogAlways(className, "closeSession", "", "", "Closing Buffered reader stream.");
        br.close();
        br = null;
      }
      
      if(!isFromMain) {
        if (server != null) {
          server.destroy();
        } else if (journaldConnMngr.getConnection() != null) {
          journaldConnMngr.closeConnection();
        }
      }else {
        System.exit(0);
      }
    }catch(Exception e) {
      cmonLog.stackTraceLog(className, "closeSession", "", "", "Exception in closeSession()", e);
      cmonLog.debugLogAlways(className, "closeSession", "", "", "Exception in closeSession()");
    }
  }
  
}
