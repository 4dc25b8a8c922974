/*
 * Runs one monitor request over its own send-file connection to the NDC. run registers the monitor
 * with testRunMgr, then calls startMonitor, which connects with retries and sends an LPS
 * connection acknowledgement. After that it either starts an in-process Monitor from
 * MonitorFactory or runs the program as a process through runAppAndSendOuput. connMngr is shared
 * state that startMonitor assigns, and sendOutput and endMonitorThread dereference it, so they
 * must only be called after startMonitor has created it. endMonitorThread removes the monitor from
 * testRunMgr, closes the connection and flags the parameters as interrupted.
 */
package com.dorrerio.monitoring.agent.registration.executor;

import com.dorrerio.commons.agent.api.Constants;
import com.dorrerio.commons.agent.impl.ConnectionException;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.MonitorFactory;
import com.dorrerio.monitoring.agent.TestRunMgr;
import com.dorrerio.monitoring.agent.registration.ConnectionManager;
import com.dorrerio.monitoring.agent.registration.MonitorDataContainer;
import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.ServerAgentHelper;
import com.dorrerio.monitoring.agent.registration.TestRunObserver;
import com.dorrerio.monitoring.agent.registration.constants.ServerAgentStatus;
import com.dorrerio.monitoring.agent.registration.message.NDCMessages;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

public class LPSMonExecutor extends MonitorExecutor 
{
  private String className = "LPSMonExecutor";
  /**
   * Because currentRetry is incremented before the check, a value of 5 allows six connection
   * attempts with five waits between them before startMonitor gives up.
   */
  private int maxRetry = 5;
  /**
   * The default wait is 5000 ms. When backup NDC servers are listed, the retry policy's interval
   * replaces it, and that value then stays in place for later retries.
   */
  private long retryInterval = 5*1000l;
  /**
   * Field initializers run after the super(...) call in the constructor, so these read whatever
   * monParameters holds once the superclass constructor has finished.
   */
  private String monitorId = monParameters.getMonitorId();
  private String testRun = monParameters.getTestRun();
  /**
   * Assigned only in startMonitor. Until then, sendOutput and endMonitorThread would dereference
   * null.
   */
  private ConnectionManager connMngr;
    
  public LPSMonExecutor(MonParameters monParameters,CmonConfig cmonConfig, CmonUtils cmonUtils, CmonLog cmonLog,
      MonitorDataContainer monitorDataContainer, TestRunMgr testRunMgr, NDCServerInfo ndcServerInfo, TestRunObserver testRunObserver, ServerAgentHelper serverAgentHelper,CmonTraceLog cmonTraceLog) 
  {
    super(monParameters,cmonConfig, cmonUtils, cmonLog, monitorDataContainer, testRunMgr, ndcServerInfo, testRunObserver, serverAgentHelper,cmonTraceLog);
  }
  
  /**
   * The return value of startMonitor is ignored. Whether it finishes normally or throws, isRunning
   * is cleared and the monitor is removed from testRunMgr, and endMonitorThread may already have
   * removed it once.
   */
  public void run()
  {
    cmonLog.debugLogAlways(className, "startMonitor", "", "", "method called. Monitor = " + monParameters);
    try
    {
      testRunMgr.addMon(strTestRun, monParameters, "NDC [" + ndcServerInfo + "]");
      monParameters.setThreadID(Thread.currentThread().getId());
      startMonitor();
      isRunning = false; 
      testRunMgr.delMon(strTestRun, monParameters, "NDC [" + ndcServerInfo + "]");
    }
    catch(Exception exception)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "caught exception in monitor: " + monParameters, exception);
      isRunning = false;
      testRunMgr.delMon(strTestRun, monParameters, "NDC [" + ndcServerInfo + "]");
    }
  }
  
  public boolean startMonitor() 
  {
    String methodName = "startMonitor";
    cmonLog.debugLog(className, methodName, "", "", "monitor Id = " + monitorId + ", NDC [" + ndcServerInfo+"]");
    
    try
    {
      // The connection is opened with the SERVER_SEND_FILE subtype, and the same connection later
      // carries the acknowledgement and all monitor output.
      connMngr = new ConnectionManager(ndcServerInfo, cmonLog, cmonTraceLog, serverAgentHelper, cmonUtils, testRunObserver, Constants.ConnectionSubType.SERVER_SEND_FILE);
      
      int currentRetry = 0;
      
      while(true) 
      {
        currentRetry++;
        if(connMngr.createConnection() != ServerAgentStatus.SUCCESS) 
        {
          // Worked trace: attempts 1 to 5 fail with currentRetry at 1 to 5 and each is followed by
          // a sleep. Attempt 6 fails with currentRetry at 6, which is greater than 5, so the
          // method returns false without connecting.
          if(currentRetry > maxRetry) 
          {
            cmonLog.errorLog(className, methodName, "", "", "Max retry count (" + maxRetry + ") is exceed. Connection is not made with NDC [" + ndcServerInfo.getActiveNDCAddress() + "], Request Id = " + monitorId);
            return false;
          }
          

          try 
          {
            //We will take retry interval from ndc policy that will be set in NDCServerInfo.
            if(ndcServerInfo.getBackupNDCServerList().size() > 0)
            {
              retryInterval = ndcServerInfo.getRetryPolicy().getRetyrInterval();
            }
            Thread.sleep(retryInterval);
          } 
          catch(Exception exception) 
          { 
            cmonLog.errorLog(className, methodName, "", "", "Caught error in waiting thread to make connection with NDC [" + ndcServerInfo.getActiveNDCAddress() + "], Request Id = " + monitorId);
            if(exception instanceof InterruptedException)
            {
              // Restoring the interrupt flag lets the caller's thread still see the interruption,
              // and returning stops any further retries.
              Thread.currentThread().interrupt();
              return false;
            }
          }
        }
        else 
        {
          break;
        }
      }
      cmonLog.debugLog(className, methodName, "", "", "Connection made with NDC [" + ndcServerInfo.getActiveNDCAddress() +"], Socket = "+connMngr.getSocketAddress() );
      //Send LPS connection ack message; close the connection if it could not be sent
      if(!sendLPSConnectionAckMessage(connMngr))
      {
        if(connMngr.getConnection() != null)
        connMngr.getConnection().closeConnection();
        return false;
      }
      
      cmonLog.debugLogAlways(className, methodName, "", "", "Program Name - "+monParameters.getPgmName()+", Connection made with NDC [" + ndcServerInfo.getActiveNDCAddress() +"], Socket = "+connMngr.getSocketAddress() + ", Args - " + monParameters.getCmdArgs()+", Thread name = " + monParameters.ThreadProgram);
      // The thread path creates a Monitor inside this JVM, while the other path launches the
      // program at getPgmPath as a separate process.
      if(monParameters.bolRunAsThread)
      {
        cmonLog.debugLog(className, methodName, "", "", "Monitor (" + monParameters.ThreadProgram + ") is starting as thread.");
        try
        {
          // The factory receives this executor along with the thread program name. It is given no
          // other object it could use to reach the connection.
          Monitor monitor = MonitorFactory.getMonitor(monParameters.ThreadProgram,this);
          if(monitor != null)
          {
            cmonLog.debugLog(className, methodName, "", "", "Monitor is invoked - "+monParameters.getCmdArgs());
            monParameters.setMonitorIntf(monitor);
            // The method returns true only after the monitor's startMonitor returns.
            monitor.startMonitor();
            return true;
          }
          else
          {
            cmonLog.errorLog(className, methodName, "", "", "Monitor (" + monParameters.ThreadProgram + ") entry missed in MonitorFactory.");
            if(connMngr.getConnection() != null)
            connMngr.getConnection().closeConnection();
            // A missing factory entry still returns true after closing the connection, so the
            // boolean does not tell this case apart from a monitor that started.
            return true;
          }
        }
        catch(Exception exception)
        {
          cmonLog.stackTraceLog(className, methodName, "", "", "Exception in MonitorFactory.getMonitor() - ", exception);
          if(connMngr.getConnection() != null)
          connMngr.getConnection().closeConnection();
          return true;
        }
      }
      else
      {//This will be process type
        cmonLog.debugLog(className, methodName, "", "", "Monitor is starting as process. Args - "+monParameters.getCmdArgs());
        long startTime = System.currentTimeMillis();
        // Output produced while the program runs is sent through sendOutput on connMngr's
        // connection. The frequency comes from the monitor parameters.
        int exitStatus = runAppAndSendOuput(monParameters.getPgmPath(),monParameters.getFrequency());
        long  endTime = System.currentTimeMillis();
        cmonLog.debugLogAlways(className, methodName, "", "", "Time Taken by monitor = "+ ((double)(endTime-startTime))/1000 + " seconds. exitStatus = " + exitStatus);
        // Exit status 3 maps to retry state 0, and every other status maps to 1. Both overloads
        // end in the same shutdown, and the byte is only logged.
        if(exitStatus == 3)
        {
          endMonitorThread((byte) 0);
          return true;
        }
        else
        {
          endMonitorThread((byte) 1);
          return true;
        }
      }
    }
    catch(Exception exception) 
    {
      cmonLog.stackTraceLog(className, methodName, "", "", "Caught exception in parsing lps based monitor request. NDC ["+ndcServerInfo+"], Request Id = " + monitorId,exception);
    }
    return false;
  }

  
  /**
   * Builds the acknowledgement from the test run and monitor id. A ConnectionException, which
   * means the connection broke, and any other exception both return false so the caller closes the
   * connection.
   */
  private boolean sendLPSConnectionAckMessage(ConnectionManager connMngr) 
  {
    String methodName = "sendLPSConnectionAckMessage";
    cmonLog.debugLog(className, methodName, "", "", "method called. Monitor Id = " + monitorId + ", Test Run = " + testRun + ", NDC [" + ndcServerInfo + "], Scoket = " + connMngr.getSocketAddress());
    
    try 
    {
      String lpsAckMessage = NDCMessages.getLPSConnAckMessage(serverAgentHelper, monParameters.getTestRun(),monitorId);
      try
      {
        connMngr.getConnection().sendRequest(lpsAckMessage);
      } 
      catch(ConnectionException exception) 
      {
        cmonLog.debugLog(className, methodName, "", "", "Message to NDC = " + lpsAckMessage+ ". Monitor Id = " + monitorId + ", Test Run = " + testRun + ", NDC [" + ndcServerInfo + "], Socket = " + connMngr.getSocketAddress() + " could not sent successfully due to break connection.");
        return false;
      }
      cmonLog.debugLog(className, methodName, "", "", "Message to NDC = " + lpsAckMessage+ ". Monitor Id = " + monitorId + ", Test Run = " + testRun + ", NDC [" + ndcServerInfo + "], Socket = " + connMngr.getSocketAddress() + " has been sent successfully.");
      return true;
    } 
    catch(Exception exception) 
    {
      cmonLog.stackTraceLog(className, methodName, "", "", "caught exception in sending LPS connection acknowlege message", exception);
      return false;
    }
  }
  
  /**
   * The string is encoded with the platform default charset, and the gzipData flag is not
   * consulted here. The method returns true only after the write; a null connection or a
   * ConnectionException ends the monitor and returns false.
   */
  public boolean sendOutput(String output, boolean gzipData)
  {
    cmonLog.debugLog(className, "sendOutput", "", "", "Sending result to NetStorm. Result = " + output);
    byte buffer[] =  output.getBytes();
    
    try 
    {
      cmonLog.debugLog(className, "sendOutput", "", "", "Sending data on connection created for LPS Based monitor at connection - "+connMngr.getSocketAddress());
      if (connMngr.getConnection() != null)
      {  
        // The whole array is sent as one request, from offset 0 for buffer.length bytes.
        connMngr.getConnection().sendRequest(buffer, 0, buffer.length);
        return true;
      }
      else
      {
        cmonLog.debugLogAlways(className, "sendOutput", "", "", "connection is null!");
        endMonitorThread();
      }
    } 
    catch (ConnectionException exception) 
    {
      cmonLog.stackTraceLog(className, "sendOutput", "", "", "Exception in sending Data for LPS Based Monitor - ", exception);
      endMonitorThread();
    }
    return false;
  }
  
  /**
   * The finally block clears isRunning and sets the interrupted flag even if removing the monitor
   * or closing the connection throws.
   */
  public void endMonitorThread()
  {
    cmonLog.debugLogAlways(className, "endMonitorThread", "", "", "method called. Monitor Id = " + monitorId + ", TestRun = " + strTestRun + ", Partition = " + partitionID + ", NDC[" + ndcServerInfo + "]"); 
  
    try
    {
      testRunMgr.delMon(strTestRun, monParameters, "NDC [" + ndcServerInfo + "]");
      
      // If connMngr itself is still null, this line throws. The exception is caught and logged,
      // and the finally block still runs.
      if (connMngr.getConnection() != null) 
      {
        cmonLog.debugLogAlways(className, "endMonitorThread", "", "", "method called. Going to close connection for LPS Based monitor[ " + monParameters.getPgmName() + "], socket - " + connMngr.getSocketAddress()); 
        connMngr.getConnection().closeConnection();
      }
    } 
    catch(Exception exception) 
    {
      cmonLog.stackTraceLog(className, "endMonitorThread", "", "", "caught exception in closing  Monitor Id = " + monitorId + ", TestRun = " + strTestRun + ", Partition = " + partitionID + ", NDC[" + ndcServerInfo + "]", exception); 
    } 
    finally 
    {
      isRunning = false;
      monParameters.setInterrupted(true);
    }
  }

  /**
   * The retry state only goes into the log line. The shutdown is identical for every value.
   */
  public void endMonitorThread(byte monitorRetryState) 
  {
    cmonLog.debugLogAlways(className, "endMonitorThread", "", "", "Method called. MonitorRetryState - " + monitorRetryState);
    endMonitorThread();
  }
}
