/*
 * Opens a SERVER_SEND_FILE connection to the NDC for one log-based monitor, retrying on failure,
 * then sends an LPS connection acknowledgement and hands the connection to a log sender. The log
 * file version read from the monitor's command arguments picks the sender: "V2" in any letter case
 * selects ReadAndSendLogData, and anything else, including no version, selects ServerSendFile.
 * startMonitor reports the result as a boolean. It returns false for exhausted retries, an
 * interrupted wait, a failed acknowledgement or any exception, and true once the chosen sender's
 * start method returns.
 */
package com.dorrerio.monitoring.agent.registration.executor;

import com.dorrerio.commons.agent.api.Constants;
import com.dorrerio.commons.agent.impl.ConnectionException;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.registration.ConnectionManager;
import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.ServerAgentHelper;
import com.dorrerio.monitoring.agent.registration.TestRunObserver;
import com.dorrerio.monitoring.agent.registration.message.NDCMessages;
import com.dorrerio.monitoring.logs.processor.ReadAndSendLogData;
import com.dorrerio.monitoring.logs.processor.ServerSendFile;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

public class ServerSendFileEexecutor {

  private String className = "ServerSendFileEexecutor";
  /**
   * With 5, startMonitor tries to connect up to six times before giving up.
   */
  private int maxRetry = 5;
  /**
   * Default wait in milliseconds between attempts. startMonitor overwrites it from the NDC retry
   * policy when backup NDC servers exist, and the new value stays in place for later calls on this
   * instance.
   */
  private long retryInterval = 5000L;

  MonParameters monParamters;
  private MonitorExecutor executor = null;
  private NDCServerInfo ndcServerInfo = null;
  private CmonUtils cmonUtils = null;
  private TestRunObserver testRunObserver;
  private ServerAgentHelper agentHelper;
  private CmonTraceLog cmonTraceLog;

  private CmonLog cmonLog = null;
  private CmonConfig cmonConfig = null;

  public ServerSendFileEexecutor(CmonLog cmonLog, CmonConfig cmonConfig, CmonUtils cmonUtils, MonParameters monParamters, NDCServerInfo ndcServerInfo,
          MonitorExecutor executor, TestRunObserver testRunObserver, CmonTraceLog cmonTraceLog, ServerAgentHelper agentHelper) {
    this.cmonLog = cmonLog;
    this.cmonConfig = cmonConfig;
    this.monParamters = monParamters;
    this.executor = executor;
    this.ndcServerInfo = ndcServerInfo;
    this.cmonUtils = cmonUtils;
    this.testRunObserver = testRunObserver;
    this.agentHelper = agentHelper;
    this.cmonTraceLog = cmonTraceLog;
  }

  public boolean startMonitor() {

    cmonLog.debugLog(className, "startMonitor", "", "", "monitor Id = " + monParamters.getMonitorId()
            + ", NDC [" + ndcServerInfo + "]");
    try {

      ConnectionManager manager = new ConnectionManager(ndcServerInfo, cmonLog, cmonTraceLog, agentHelper, cmonUtils, testRunObserver,
              Constants.ConnectionSubType.SERVER_SEND_FILE);
      int retryCount = 0;

      while (true) {
        // Counted before each attempt, so after the sixth failure retryCount is 6, which exceeds
        // maxRetry of 5 and ends the loop.
        retryCount++;
        if (manager.createConnection() == 1) {

          cmonLog.debugLog(className, "startMonitor", "", "", "Connection made with NDC ["
                  + ndcServerInfo.getActiveNDCAddress() + "], Socket = " + manager.getSocketAddress());
          // If the acknowledgement is not delivered, the connection is closed and no log data is
          // sent.
          if (!sendLPSConnectionAckMessage(manager)) {

            // The close is skipped when the manager holds no connection.
            if (manager.getConnection() != null) {
              manager.getConnection().closeConnection();
            }

            return false;

          } else {

            String logFileVer = cmonUtils.getLogFileVer(monParamters.getCmdArgs(), className + "_startMonitor");
            if(logFileVer != null && logFileVer.equalsIgnoreCase("V2"))
            {	
               //Server Send Logdata V2  
               new ReadAndSendLogData(this, monParamters, cmonConfig, manager, executor).startReadAndSendData();
            }
            else
            {
              //Server Send Logdata V1
              new ServerSendFile(this, monParamters, cmonLog, cmonConfig, manager, executor).startSendFile();
            }

            return true;

          }

        } else {

          // Just exist if max retry reach
          if (retryCount > maxRetry) {

            cmonLog.errorLog(className, "startMonitor", "", "", "Max retry count (" + maxRetry
                    + ") is exceed. Connection is not made with NDC [" + ndcServerInfo.getActiveNDCAddress()
                    + "], Request Id = " + monParamters.getMonitorId());
            return false;
          } else {
            try {

              // When backup servers are configured, the wait switches to the policy's interval;
              // without any, the current retryInterval is kept.
              if (ndcServerInfo.getBackupNDCServerList().size() > 0)
                retryInterval = ndcServerInfo.getRetryPolicy().getRetyrInterval();
              // If the sleep is interrupted, the interrupt is kept and no further attempt is made.
              Thread.sleep(retryInterval);

            } catch (Exception e) {
              cmonLog.errorLog(className, "startMonitor", "", "", "Caught error in waiting thread to make connection with NDC ["
                      + ndcServerInfo.getActiveNDCAddress() + "], Request Id = " + monParamters.getMonitorId());
              if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
                return false;
              }
            }
          }
        }
      }
    } catch (Exception e) {

      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in parsing lps based monitor "
              + "request. NDC [" + ndcServerInfo + "], Request Id = " + monParamters.getMonitorId(), e);
      return false;
    }

  }

  /**
   * Builds the acknowledgement from the agent helper, test run and monitor id and sends it on the
   * new connection. A ConnectionException means the link broke and yields false, as does any other
   * exception while building or sending the message.
   */
  private boolean sendLPSConnectionAckMessage(ConnectionManager manager) {

    cmonLog.debugLog(className, "sendLPSConnectionAckMessage", "", "", "method called. "
            + "Monitor Id = " + monParamters.getMonitorId() + ", Test Run = " + monParamters.getTestRun()
            + ", NDC [" + ndcServerInfo + "], Scoket = " + manager.getSocketAddress());
    try {

      String msg = NDCMessages.getLPSConnAckMessage(agentHelper, monParamters.getTestRun(), monParamters.getMonitorId());

      try {

        manager.getConnection().sendRequest(msg);

      } catch (ConnectionException e) {

        cmonLog.debugLog(className, "sendLPSConnectionAckMessage", "", "", "Message to NDC = " + msg + ". "
                + "Monitor Id = " + monParamters.getMonitorId() + ", Test Run = " + monParamters.getTestRun()
                + ", NDC [" + ndcServerInfo + "], Socket = " + manager.getSocketAddress() + " could not sent successfully "
                + "due to break connection.");
        return false;
      }

      cmonLog.debugLog(className, "sendLPSConnectionAckMessage", "", "", "Message to NDC = " + msg + ". "
              + "Monitor Id = " + monParamters.getMonitorId() + ", Test Run = " + monParamters.getTestRun() + ", NDC "
              + "[" + ndcServerInfo + "], Socket = " + manager.getSocketAddress() + " has been sent successfully.");
      return true;

    } catch (Exception e) {

      cmonLog.stackTraceLog(className, "sendLPSConnectionAckMessage", "", "", "caught exception in sending"
              + " LPS connection acknowlege message", e);
      return false;

    }
  }
}
