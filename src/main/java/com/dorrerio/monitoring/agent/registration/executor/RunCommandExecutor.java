/*
 * Runs one run-command request from the NDC on its own thread: it opens a RUNCOMMAND connection,
 * retrying on failure, and if the agent-wide session limit allows, hands that connection to a
 * ServerSession built with START_SESSION parameters. The active session count lives in the static
 * CavMonAgent.serverSessionCount. run() increments it once connected and closeConnection()
 * decrements it, so each path that closes must leave the two balanced. The send, close and getter
 * methods all go through the connection manager that run() creates, so they work only after run()
 * has reached that point.
 */
package com.dorrerio.monitoring.agent.registration.executor;

import com.dorrerio.commons.agent.api.Connection;
import com.dorrerio.commons.agent.api.Constants;
import com.dorrerio.commons.agent.impl.ConnectionException;
import com.dorrerio.monitoring.agent.CavMonAgent;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.ServerSession;
import com.dorrerio.monitoring.agent.TestRunMgr;
import com.dorrerio.monitoring.agent.registration.ConnectionManager;
import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.ServerAgentHelper;
import com.dorrerio.monitoring.agent.registration.TestRunObserver;
import com.dorrerio.monitoring.agent.registration.message.NDCRunCommandMessage;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

public class RunCommandExecutor extends Thread {

  private String className = "RunCommandExecutor";
  private NDCRunCommandMessage commandMessage;
  private CmonLog cmonLog;
  private CmonConfig cmonConfig;
  /**
   * Retries after the first failed attempt; with 5, run() makes up to six connection attempts with
   * five sleeps of retryInterval milliseconds between them.
   */
  private int maxRetry = 5;
  private long retryInterval = 5000L;
  private CmonUtils cmonUtils = null;
  private String socketAdress = null;
  private CmonTraceLog cmonTraceLog = null;
  private ServerAgentHelper helper;
  private TestRunObserver testRunObserver;
  private NDCServerInfo ndcSreverInfo;
  /**
   * Assigned only at the start of run() and null before that, so getConnection, sendOutput,
   * sendOutputUsingByteBuffer and closeConnection depend on run() having started.
   */
  private ConnectionManager runCommandConnMngr;
  private TestRunMgr testRunMgr;

  public ConnectionManager getManager() {
    return runCommandConnMngr;
  }

  public RunCommandExecutor(NDCRunCommandMessage commandMessage, CmonLog cmonLog, CmonConfig cmonConfig, CmonUtils cmonUtils,
          CmonTraceLog cmonTraceLog, ServerAgentHelper helper, TestRunObserver testRunObserver, NDCServerInfo ndcSreverInfo, TestRunMgr testRunMgr) {
    this.cmonUtils = cmonUtils;
    this.commandMessage = commandMessage;
    this.cmonLog = cmonLog;
    this.cmonConfig = cmonConfig;
    this.cmonTraceLog = cmonTraceLog;
    this.helper = helper;
    this.testRunObserver = testRunObserver;
    this.ndcSreverInfo = ndcSreverInfo;
    this.testRunMgr = testRunMgr;

  }

  public ServerAgentHelper getServerAgentHelper() {
    return helper;
  }

  /**
   * Builds "host:port" from the live connection; a ConnectionException from either lookup gives
   * "NA" instead, so logging does not fail on a broken connection.
   */
  private String getSocketAddress() {
    String address;

    try {
      address = runCommandConnMngr.getConnection().getRemoteHost() + ":" + runCommandConnMngr.getConnection().getRemotePort();
    } catch (ConnectionException e) {
      address = "NA";
    }
    return address;

  }

  public void run() {

    cmonLog.debugLog(className, "run", "", "", "method called. Request Id = "
            + commandMessage.getRequestId() + ", NDC [" + commandMessage.getNDCAddress() + "]");
    // Records whether this thread's increment of serverSessionCount is outstanding, so the catch
    // block knows whether to add one before closeConnection() subtracts one.
    boolean sessionCounted = false;
    try {

      //make connection with NDC
      runCommandConnMngr = new ConnectionManager(ndcSreverInfo, cmonLog, cmonTraceLog, helper, cmonUtils, testRunObserver, Constants.ConnectionSubType.RUNCOMMAND);

      int retryCount=0;
      while (true) {

        // A return value of 1 means connected; any other value is a failed attempt and goes to the
        // retry branch.
        if (runCommandConnMngr.createConnection() == 1) {

          cmonLog.debugLog(className, "run", "", "", "Connection made with NDC ="
                  + commandMessage.getNDCAddress() + "]");

          socketAdress = getSocketAddress();

          // A timeout of zero or less leaves the connection's own timeout unchanged.
          if (CavMonAgent.serverSessionTimeout > 0) {
            runCommandConnMngr.getConnection().setConnectionTimeOut(CavMonAgent.serverSessionTimeout);
          }

          cmonLog.debugLogAlways(className, "run", "", "", "ServerSession Connection Object =" + runCommandConnMngr.getConnection() + ", Server Session Timeout " + CavMonAgent.serverSessionTimeout + "ms.");
          int sessionIndex = 0;

          //check for session limit
          int activeCount = CavMonAgent.serverSessionCount.incrementAndGet();
          sessionCounted = true;
          // The count is incremented before the comparison, so concurrent threads each see a
          // distinct value. With a limit of 10 and ten sessions already active, this thread gets
          // 11 and is rejected, and the notice reports 10 active sessions (activeCount - 1).
          if (activeCount > CavMonAgent.maxServerSessionLimit) {
            cmonLog.debugLogAlways(className, "run", "", "", "k ( " + getSocketAddress() + " ) can not be completed. beacuse cmon reached on max session limit as - " + CavMonAgent.maxServerSessionLimit);
            // The notice goes out on the same connection before it is closed, so the NDC learns
            // why no session started.
            sendOutput("Session is not started due to maximum session limit of " + CavMonAgent.maxServerSessionLimit + " exceeded. Active sessions count is " + (activeCount - 1) + "\n");
            sessionCounted = false; // closeConnection() takes this session off
            closeConnection();
            return;
          }

          cmonLog.debugLog(className, "run", "", "", "Currently active server session count is:- " + activeCount);

          // Each session takes the next value of the shared CavMonAgent.seqNum as its sequence
          // number.
          MonParameters parameters = new MonParameters(CavMonAgent.seqNum++, cmonUtils, cmonLog, cmonConfig);
          parameters.parseMonParams("START_SESSION");

          // ServerSession is given this executor, which exposes sendOutput, closeConnection and
          // the request id to it; run() returns as soon as startSession() returns.
          ServerSession serverSession = new ServerSession(cmonLog, cmonConfig, runCommandConnMngr.getConnection(), parameters, this, testRunMgr);
          serverSession.startSession();
          cmonLog.debugLog(className, "run", "", "", "Run Command executed. NDC [ "
                  + commandMessage.getNDCAddress() + "], Request Id = " + commandMessage.getRequestId()
                  + ", Socket = " + socketAdress);

          return;

        } else {
          // failed to create connection
          retryCount++;
          // Just exist if max retry reach
          if (retryCount > maxRetry) {

            // retryCount rises only on failure, so with maxRetry 5 this branch is taken on the
            // sixth failed attempt.
            cmonLog.errorLog(className, "run", "", "", "Max retry count (" + maxRetry
                    + ") is exceed. Connection is not made wiht NDC [" + commandMessage.getNDCAddress()
                    + "], Request Id = " + commandMessage.getRequestId());
            return;

          } else {

            try {

              // If the sleep is interrupted, the interrupt is kept and no further attempt is made.
              Thread.sleep(retryInterval);
            } catch (Exception e) {
              cmonLog.errorLog(className, "run", "", "", "Caught error in waiting thread to make connection with NDC ["
                      + commandMessage.getNDCAddress() + "], Request Id = " + commandMessage.getRequestId());
              if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
                return;
              }
            }

          }
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "run", "", "", "Caught exception in run command. "
              + "NDC [" + commandMessage.getNDCAddress() + "], Request Id = " + commandMessage.getRequestId()
              + ", Socket = " + socketAdress, e);
      // If the failure came before the session was counted, one is added first so that the
      // decrement in closeConnection() leaves the count where it was.
      if (!sessionCounted) {
        CavMonAgent.serverSessionCount.incrementAndGet(); // closeConnection() takes a session off
      }
      closeConnection();

    }

  }

  /**
   * Sends bytes 0 to dataLen-1 of msg as one request. A connection failure is logged and returned
   * as false instead of being thrown.
   */
  public boolean sendOutputUsingByteBuffer(byte[] msg, int dataLen) {

    cmonLog.debugLog(className, "sendOutputUsingByteBuffer", "", "", "Sending result to NetStorm in byte chunk. Chunk size = " + dataLen + ", Socket = " + socketAdress + ", NDC[" + commandMessage.getNDCAddress() + "]");

    try {

      runCommandConnMngr.getConnection().sendRequest(msg, 0, dataLen);

      return true;

    } catch (ConnectionException e) {

      cmonLog.stackTraceLog(className, "sendOutputUsingByteBuffer", "", "", "Exception in sending request to NDC ["
              + ndcSreverInfo + " ] Exception Cause =" + e.getError() + ", Error Message :" + e.getMessage(), e);
      return false;

    }
  }

  /**
   * Sends a text message on the run-command connection and reports the outcome as a boolean; a
   * ConnectionException is logged and becomes false.
   */
  public boolean sendOutput(String msg) {
    cmonLog.debugLog(className, "sendOutput", "", "", "Sending message to NDC = "
            + msg + ", Connection = " + getSocketAddress());
    try {

      runCommandConnMngr.getConnection().sendRequest(msg);
      cmonLog.debugLog(className, "sendOutput", "", "", "RunCommand response message  =  "
              + msg + " has been sent succcessfully to NDC =" + ndcSreverInfo);
      return true;
    } catch (ConnectionException e) {

      cmonLog.errorLog(className, "sendOutput", "", "", "Error in sending message :- " + msg
              + "] Error :" + e.getError() + ", Message : " + msg);
      return false;
    }
  }

  public String getRequestId() {
    return commandMessage.getRequestId();

  }

  /**
   * Decrements serverSessionCount before trying the close, even if the close then fails, so it
   * must be called once per counted session. Close failures are logged, not rethrown.
   */
  public void closeConnection() {
    cmonLog.debugLog(className, "closeConnection", "", "", "method called. Request Id = "
            + commandMessage.getRequestId() + ", NDC[" + commandMessage.getNDCAddress() + "]");
    int count = CavMonAgent.serverSessionCount.decrementAndGet();
    cmonLog.debugLog(className, "closeConnection", "", "", "Currently active server session count is  " + count);
    try {
      runCommandConnMngr.getConnection().closeConnection();
    } catch (ConnectionException e) {
      cmonLog.stackTraceLog(className, "closeConnection", "", "", "Exception in closing connection with server =" + ndcSreverInfo, e);

    }

  }

  public Connection getConnection() {

    return runCommandConnMngr.getConnection();
  }

  /**
   * Returns the same manager as getManager().
   */
  public ConnectionManager getConnectionMngr() {
    return runCommandConnMngr;
  }

}
