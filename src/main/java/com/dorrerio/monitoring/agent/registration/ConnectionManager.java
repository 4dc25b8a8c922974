/*
 * Opens and keeps up one agent connection, either control or data, to an NDC controller described
 * by a shared NDCServerInfo, over a socket or websocket transport chosen from the
 * ServerAgentHelper protocol string. createConnection fills in the connecting-mode ConnectionInfo,
 * builds a Connection through AgentConnectionFactory and then either hands off to the control
 * retry loop or makes a single data attempt. The control loop reads and writes the retry counters,
 * connect timestamps, active NDC and controller map held in NDCServerInfo and ServerAgentHelper.
 * When retries run out in SaaS, cluster or DR mode, it switches the target NDC. Results come back
 * as byte codes: 1 connected, -1 target switched, -2 failed or stopped.
 */
package com.dorrerio.monitoring.agent.registration;

import com.dorrerio.commons.agent.api.Connection;
import com.dorrerio.commons.agent.api.Constants;
import com.dorrerio.commons.agent.api.Constants.ConnectionSubType;
import com.dorrerio.commons.agent.api.Constants.ConnectionType;
import com.dorrerio.commons.agent.impl.AgentConnectionFactory;
import com.dorrerio.commons.agent.impl.ConnectionException;
import com.dorrerio.commons.agent.impl.ConnectionInfo;
import com.dorrerio.monitoring.agent.CavMonAgent;

import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

/**
 * One instance drives one connection; the Connection it holds is replaced on each createConnection
 * call.
 */
public class ConnectionManager {

  /**
   * Tag passed as the class argument of every log call made here.
   */
  protected String className = "ConnectionManager";
  protected CmonLog cmonLog = null;
  protected CmonTraceLog cmonTraceLog;
  protected NDCServerInfo ndcServerInfo = null;
  protected ServerAgentHelper agentHelper;
  protected TestRunObserver testRunObserver = null;

  protected ConnectionSubType connectionSubType;
  /**
   * Stays null until createConnection gets an instance from the factory. Methods that use it
   * before then either guard against null or catch the failure.
   */
  protected Connection connection = null;

  /**
   * Derived from the helper's protocol string. createConnection derives it again on every call.
   */
  protected ConnectionType connectionType;

  /**
   * Reads agentHelper.getConnectionType() at once, so agentHelper must be non-null and already
   * hold a protocol string.
   */
  public ConnectionManager(NDCServerInfo ndcServerInfo, CmonLog cmonLog, CmonTraceLog cmonTraceLog, ServerAgentHelper agentHelper, CmonUtils cmonUtils, TestRunObserver testRunObserver,
          ConnectionSubType type) {
    this.ndcServerInfo = ndcServerInfo;
    this.cmonLog = cmonLog;
    this.cmonTraceLog = cmonTraceLog;
    this.testRunObserver = testRunObserver;
    this.agentHelper = agentHelper;
    this.connectionType = getConnectionType(agentHelper.getConnectionType());
    this.connectionSubType = type;
    cmonLog.debugLogAlways(className, "contructor", "", "", "Connection Manager initialized. NDC: " + ndcServerInfo + ", Time out = " + agentHelper.getNdcAckTimeout() + " ms, ConnTYPE List = "
            + connectionType + ":" + agentHelper.getConnectionType() + ", Protocol SUB Type = " + connectionSubType);
  }

  /**
   * Returns the transport derived by the latest construction, createConnection or
   * setConnectionType.
   */
  public ConnectionType getConnectionType() {
    return connectionType;
  }

  /**
   * A null connectionString throws NullPointerException, because equalsIgnoreCase is called on it.
   * For example "wss" gives WEBSOCKET, while "UDP" or "" gives SOCKET.
   */
  private ConnectionType getConnectionType(String connectionString) {
    cmonLog.debugLogAlways(className, "getConnectionType", "", "", "Method called. connection string = " + connectionString);
    // Matching ignores case. Any value other than WS or WSS maps to SOCKET.
    if (connectionString.equalsIgnoreCase("TCP"))
      return ConnectionType.SOCKET;
    else if (connectionString.equalsIgnoreCase("WS") || connectionString.equalsIgnoreCase("WSS"))
      return ConnectionType.WEBSOCKET;

    return ConnectionType.SOCKET;
  }
  
  public Connection getConnection() {
     return connection;
  }

  /**
   * The value set here lasts only until the next createConnection, which overwrites connectionType
   * from the helper string.
   */
  public void setConnectionType(ConnectionType connectionType) {
    this.connectionType = connectionType;
  }

	/**
	 * Makes the control connection, first pausing according to the retry state in ndcServerInfo.
	 * Returns 1 on success and -2 on interrupt, on a sleep failure or when the NDC has left the
	 * controller map. Returns -1 after retries run out and the target has been switched or
	 * re-registered, so the caller can try again.
	 */
	private byte createControlConnection() {

    cmonLog.debugLogAlways(className, "createControlConnection", "", "", "Method called. Connecting to NDC : " + ndcServerInfo.getNDCAddressByConnectingMode() + ",  NDC Connect Mode  = "
    + ndcServerInfo.getConnectModeAsString() + ". NDC Last connect TimeStamp = " + ndcServerInfo.getNDCAddressObjByConMode().getLastConnectTime());

    // following is to manage pause interval between switch of multiple NDC
    if (ndcServerInfo.getNDCAddressObjByConMode().getLastConnectTime() > -1) {
      // Milliseconds since the last recorded attempt on the current connecting-mode NDC. The loop
      // below stamps that time before each attempt.
      long lagInLastConnectTimeAndNow = System.currentTimeMillis() - ndcServerInfo.getNDCAddressObjByConMode().getLastConnectTime();
      cmonLog.debugLog(className, "createControlConnection", "", "", "Lag between last connect time(" + ndcServerInfo.getNDCAddressObjByConMode().getLastConnectTime() + ") is " + lagInLastConnectTimeAndNow
              + " ms, NDC Retry Interval = " + ndcServerInfo.getRetryPolicy().getRetyrInterval());

      // While the last connect retry count is below max retries, connect again after the short pause interval
      if (ndcServerInfo.getLastConnectRetry() < ndcServerInfo.getRetryPolicy().getMaxRetry()) {
        // Counts quick reconnects. Once the count reaches maxRetry, the else branch resets it and
        // waits out the full retry interval instead.
        ndcServerInfo.setLastConnectRetry(ndcServerInfo.getLastConnectRetry() + 1);
        cmonLog.debugLogAlways(className, "createControlConnection", "", "", "making immediate connection to NDC[" + ndcServerInfo.getNDCAddressByConnectingMode() + "] with Retry = "
                + ndcServerInfo.getLastConnectRetry() + " with interval = " + ndcServerInfo.getRetryPolicy().getPasueInterval() + " ms.");
        cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getNDCAddressByConnectingMode() + "]", -1, "Making immediate connection to NDC[" + ndcServerInfo.getNDCAddressByConnectingMode() +
                "] with retry = " + ndcServerInfo.getLastConnectRetry() + " with interval = " + ndcServerInfo.getRetryPolicy().getPasueInterval() + " ms.", "");
        try {
          // The short pause between quick reconnects. A non-interrupt exception is only logged,
          // and the attempt goes ahead.
          Thread.sleep(ndcServerInfo.getRetryPolicy().getPasueInterval());
        }
        catch (Exception ex) {
          cmonLog.stackTraceLog(className, "createControlConnection", "", "", "Caught exception in sleeping in thread before switch in NDC = " + ndcServerInfo.getNDCAddressByConnectingMode(), ex);
          if (ex instanceof InterruptedException) {
            Thread.currentThread().interrupt();
            // Restores the interrupt flag so callers can still see it, and reports failure without
            // trying to connect.
            return -2;
          }
        }
      }
      else {
        // Resetting to 0 means the next call goes back to the short-pause branch, provided
        // maxRetry is above 0.
        ndcServerInfo.setLastConnectRetry(0);
        // wait out the rest of the retry interval since the last connect attempt
        if(lagInLastConnectTimeAndNow < ndcServerInfo.getRetryPolicy().getRetyrInterval()) {
          // sleep in case of switching or retry
          long sleepTime = ndcServerInfo.getRetryPolicy().getRetyrInterval() - lagInLastConnectTimeAndNow ;
          // For example, a retry interval of 5000 ms and a lag of 1200 ms gives a 3800 ms sleep. A
          // lag of 5000 ms or more skips the sleep.
          if(sleepTime > 0) {
            cmonLog.debugLogAlways(className, "createControlConnection", "", "", "Befor making connection to NDC [" + ndcServerInfo.getNDCAddressByConnectingMode() + ", Agent is sleeping for " + sleepTime
                  + " milliseconds.");
            cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getNDCAddressByConnectingMode() + "]", -1, "Befor making connection to NDC [" + ndcServerInfo.getNDCAddressByConnectingMode() + ", Agent is sleeping for "
                  + sleepTime + " milliseconds.", "");
            try {
              Thread.sleep(sleepTime);
            }
            catch (Exception ex) {
              cmonLog.stackTraceLog(className, "createControlConnection", "", "", "Caught exception in sleeping in thread before switch in NDC = " + ndcServerInfo.getNDCAddressByConnectingMode(), ex);
              if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
                return -2;
              }
            }
          }
        }
      }
    }
    else {
      // A last connect time of -1 means no attempt is on record, so the first connect is made at
      // once and counted as retry 1.
      ndcServerInfo.setLastConnectRetry(1);
      cmonLog.debugLogAlways(className, "createControlConnection", "", "", "Making immediate connection to NDC[" + ndcServerInfo.getNDCAddressByConnectingMode() + "] with Retry = " + ndcServerInfo.getLastConnectRetry());
      cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getNDCAddressByConnectingMode() + "]", -1, "Making immediate connection to NDC[" + ndcServerInfo.getNDCAddressByConnectingMode() +
              "] with retry = " + ndcServerInfo.getLastConnectRetry(), "");
    }

    cmonLog.debugLogAlways(className, "createControlConnection", "", "", "Connection type = " + connectionType);
    // count numbers the attempts in this call. waitTime adds up the retry intervals slept.
    // maxConnectTimeExceeded keeps the 300-second stop below to a single firing.
    int count = 0;
    long waitTime = 0;
    int maxConnectTimeExceeded = 0;
    // Leaves the loop only by returning on success, on removal from the map or on an exception.
    // Outside cluster, DR or SaaS mode, it can also leave by the retry break below; otherwise it
    // retries for as long as the NDC stays mapped.
    while (true) {
      count++;

      // In cluster, DR or saas mode stop retrying after max retries so the connection can be switched
      if (ndcServerInfo.isClusterMode() || ndcServerInfo.isDREnabled() || ndcServerInfo.isSaasMode()) {
        // With maxRetry = 3, attempts run at counts 1, 2 and 3, and count 4 breaks out to the
        // switching code.
        if (count > ndcServerInfo.getRetryPolicy().getMaxRetry())
          break;
      }

      // Stamped before the attempt, so the next call measures its lag from the start of this
      // attempt even if it fails.
      ndcServerInfo.getNDCAddressObjByConMode().setLastConnectTime(System.currentTimeMillis());
      // untrusted certificate mode applies only to WSS
      if(agentHelper.getConnectionType().equalsIgnoreCase("WSS"))
      {
        ndcServerInfo.getNDCAddressObjByConMode().getConnectionInfo().setEnableUntrustedCertificate(CavMonAgent.untrustedCertificateMode);
        cmonLog.debugLogAlways(className, "createControlConnection", "", "", "setting untrusted certificate mode = "+ndcServerInfo.getNDCAddressObjByConMode().getConnectionInfo().getEnableUntrustedCertificate());
      }
      
      // Uses the connecting-mode ConnectionInfo that createConnection prepared. connect returns
      // false instead of throwing on a ConnectionException.
      if (connect(ndcServerInfo.getConnectionInfoByConnectingMode())) {
        // Stamped again after success, so later lag checks count from the moment of connection.
        ndcServerInfo.getNDCAddressObjByConMode().setLastConnectTime(System.currentTimeMillis());
        String tempNDCForLog = ndcServerInfo.getNDCAddressByConnectingMode();
        cmonLog.debugLogAlways(className, "createControlConnection", "", "", "NDC Server before connection mode " + ndcServerInfo);
        // From here on, getActiveNDCAddress reports the NDC that just accepted the connection.
        ndcServerInfo.setActiveNDC(ndcServerInfo.getConnectNDC()); // active NDC set here
        cmonTraceLog.monitorLog(className, "NDC[" + tempNDCForLog + "]", -1, "Connected to NDC[ " + ndcServerInfo.getActiveNDCAddress() + "], Socket = " + getSocketAddress(), "");
        cmonLog.debugLogAlways(className, "createControlConnection", "", "", "Connection made to NDC : " + ndcServerInfo.getActiveNDCAddress());
        cmonLog.debugLogAlways(className, "createControlConnection", "", "", "NDC Server after connection mode = " + ndcServerInfo);

        // on a successful connect to the assigned NDC remember it as the last successful rerouted NDC
        if(ndcServerInfo.getConnectNDC() == NDCServerInfo.CONNECT_ASSIGNED_NDC) {
          ReroutedNDCServerInfo reroutedNDCServerInfo = ndcServerInfo.getReroutedNDCServerInfo();
          reroutedNDCServerInfo.setLastSucessConnectTimeStamp(System.currentTimeMillis());
          reroutedNDCServerInfo.setLastSucessDisConnectTimeStamp(-1);
          reroutedNDCServerInfo.setLastSucessNDCAdress(ndcServerInfo.getNDCAddressByConnectingMode());
        }
        // The retry and switch logic below is reached only when the loop breaks.
        return 1;
      }

      // Stop retrying if this NDC is no longer in the controller map
      if (!agentHelper.getControllerAddressMap().containsKey(ndcServerInfo.getNDCMapKey())) {
        cmonLog.debugLogAlways(className, "createControlConnection", "", "", "NDC Controller [" + ndcServerInfo + "] is not available in cmon.env or GCP mapping configuration." + 
                                " So Closing Server Agent Thread for NDC Controller: " + ndcServerInfo);
        cmonTraceLog.monitorLog(className, "createControlConnection", -1, "NDC Controller [" + ndcServerInfo.getNDCAddressByConnectingMode() + "] is not available in cmon.env or " +
                                "GCP mapping configuration. So Unregistering the Server Agent Thread for NDC Controller: " + ndcServerInfo.getNDCAddressByConnectingMode(), "");
        // -2 tells the caller to stop trying for this NDC, since it is no longer configured in the
        // controller map.
        return -2;
      }

      try {
        // After a failure the wait is the full retry interval, not the short pause interval used
        // before the first attempt.
        long pauseInterval = ndcServerInfo.getRetryPolicy().getRetyrInterval();
        waitTime = waitTime + pauseInterval;
        // With a 10000 ms interval, waitTime is 300000 after 30 failures, which is not over the
        // limit. The 31st failure makes it 310000, so the test runs are stopped.
        if(waitTime > 300000L && maxConnectTimeExceeded == 0)
        {
          cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getNDCAddressByConnectingMode() + "]", -1, "Max connect time(300" +
                                  ") seconds is excceded to make connection with NDC [" + ndcServerInfo.getNDCAddressByConnectingMode() + "]"
                                  + ", Marking all Test Run is Over. Test Runs= = " + testRunObserver.printRunningTestMap(), "");
          cmonLog.debugLogAlways(className, "createControlConnection", "", "", "Max connect time(300" +
                                 ") seconds is excceded to make connection with NDC [" + ndcServerInfo.getNDCAddressByConnectingMode() + "]"
                                 + ", Marking all Test Run is Over. Test Runs= = " + testRunObserver.printRunningTestMap());
          // Fires once per call to this method. Later failures only keep retrying.
          testRunObserver.setStopTest();
          maxConnectTimeExceeded = 1;
        }
        cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getNDCAddressByConnectingMode() + "]", -1, "Trying connection with NDC again after " + pauseInterval + " ms" + ". Retry Count = " + count + ", NDC Controller = [" + ndcServerInfo.getNDCAddressByConnectingMode() + "]" 
                                , "");
        cmonLog.debugLogAlways(className, "createControlConnection", "", "", "Trying connection with NDC again after " + pauseInterval + " ms" + ". Retry Count = " + count + ", NDC Controller = [" + ndcServerInfo.getNDCAddressByConnectingMode() + "]");
        // Clears the quick-reconnect count, so a later call of this method starts its pause logic
        // from zero.
        ndcServerInfo.setLastConnectRetry(0);
        // An interrupt during this sleep lands in the catch below and ends the method with -2.
        Thread.sleep(pauseInterval);
      }
      catch (Exception ex) {
        // Any exception in the block above also ends the method with -2, including one thrown by
        // the logging or test-run calls.
        cmonLog.errorLog(className, "createControlConnection", "", "", "Exception in connect NDC Controller");
        return -2;
      }
    }

    /*
     * if max retry count is exceeded and failover/switchover/rerouting is enabled then we should switch the connection
     */

    // will get changed
    String tempNDCForLog = ndcServerInfo.getNDCAddressByConnectingMode();
    // Only the first branch whose mode and precondition hold is taken. If none applies, the target
    // stays the same and the method still re-registers it and returns -1.
    if (ndcServerInfo.isSaasMode() && ndcServerInfo.getSaasNDCServer() != null) {
      // switch to saas controller only when connection type was MASTER or ASSIGNED
      if (ndcServerInfo.getConnectNDC() == NDCServerInfo.CONNECT_MASTER_NDC || ndcServerInfo.getConnectNDC() == NDCServerInfo.CONNECT_ASSIGNED_NDC) {
        // Only Master or Assigned targets move to the SaaS controller; any other current target is
        // left as it is.
        ndcServerInfo.setConnectNDC(NDCServerInfo.CONNECT_SAAS_CONTROLLER);
        ndcServerInfo.setConnectionRequestType(NDCServerInfo.SAAS_CONN_REQUEST);
        
        // the saas controller is reached with the saas protocol
        agentHelper.setConnectionType(agentHelper.getSaasProtocol());
          
        cmonTraceLog.monitorLog(className, "NDC[" + tempNDCForLog + "]", -1, "Saas Mode is enabled, Max retry count(" + ndcServerInfo.getRetryPolicy().getMaxRetry() + ") is occured," +
              " switching connection Master or Assigned NDC[" + tempNDCForLog + "] to saas controller [" + ndcServerInfo.getNDCAddressByConnectingMode() + "].", "");
        cmonLog.debugLogAlways(className, "createControlConnection", "", "", "Saas Mode is enabled, Max retry count(" + ndcServerInfo.getRetryPolicy().getMaxRetry() + ") is occured," +
              " switching connection Master or Assigned NDC[" + tempNDCForLog + "] to Saas Controller [" + ndcServerInfo.getNDCAddressByConnectingMode() + "].");
      }
    }
    else if (ndcServerInfo.isClusterMode() && ndcServerInfo.getReroutedNDCServerInfo() != null) {
      if (ndcServerInfo.getConnectNDC() == NDCServerInfo.CONNECT_MASTER_NDC) {// connection is master and max retry count occured switch to assigned
        // Master and Assigned alternate. Each switch sets a request type that tells a secondary
        // connect apart from a failover connect.
        ndcServerInfo.setConnectNDC(NDCServerInfo.CONNECT_ASSIGNED_NDC);
        ndcServerInfo.setConnectionRequestType(NDCServerInfo.SECONDARY_CONN_REQUEST);
        cmonTraceLog.monitorLog(className, "NDC[" + tempNDCForLog + "]", -1, "Cluster Mode is enabled, Max retry count(" + ndcServerInfo.getRetryPolicy().getMaxRetry() + ") is occured," +
                " switching connection Master NDC[" + tempNDCForLog + "] to Assigned NDC [" + ndcServerInfo.getNDCAddressByConnectingMode() + "].", "");
        cmonLog.debugLogAlways(className, "createControlConnection", "", "", "Cluster Mode is enabled, Max retry count(" + ndcServerInfo.getRetryPolicy().getMaxRetry() + ") is occured," +
                " switching connection Master NDC[" + tempNDCForLog + "] to Assigned NDC [" + ndcServerInfo.getNDCAddressByConnectingMode() + "].");
      }
      else {// connection is Assigned NDC and max retry count occured switch to master
        ndcServerInfo.setConnectNDC(NDCServerInfo.CONNECT_MASTER_NDC);
        ndcServerInfo.setConnectionRequestType(NDCServerInfo.FAILOVER_CONN_REQUEST);
        cmonTraceLog.monitorLog(className, "NDC[" + tempNDCForLog + "]", -1, "Cluster Mode is enabled, Max retry count(" + ndcServerInfo.getRetryPolicy().getMaxRetry() + ") is occured," +
                " switching connection Assigned NDC[" + tempNDCForLog + "] to Master NDC [" + ndcServerInfo.getNDCAddressByConnectingMode() + "].", "");
        cmonLog.debugLogAlways(className, "createControlConnection", "", "", "Cluster Mode is enabled, Max retry count(" + ndcServerInfo.getRetryPolicy().getMaxRetry() + ") is occured," +
                " switching connection Assigned NDC[" + tempNDCForLog + "] to Master NDC [" + ndcServerInfo.getNDCAddressByConnectingMode() + "].");
      }
    }
    else if (ndcServerInfo.isDREnabled() && ndcServerInfo.getBackupNDCServerList().size() > 0) {
      if (ndcServerInfo.getConnectNDC() == NDCServerInfo.CONNECT_MASTER_NDC) {// connection is primary and max retry count occured switch to backup
        // DR mode alternates between primary and backup, and this branch is reached only when at
        // least one backup NDC is configured.
        ndcServerInfo.setConnectNDC(NDCServerInfo.CONNECT_BACKUP_NDC);
        cmonTraceLog.monitorLog(className, "NDC[" + tempNDCForLog + "]", -1, "DR Mode is enabled, Max retry count(" + ndcServerInfo.getRetryPolicy().getMaxRetry() + ") is occured," +
                " switching connection Primary NDC[" + tempNDCForLog + "] to Backup NDC [" + ndcServerInfo.getNDCAddressByConnectingMode() + "].", "");
        cmonLog.debugLogAlways(className, "createControlConnection", "", "", "DR Mode is enabled, Max retry count(" + ndcServerInfo.getRetryPolicy().getMaxRetry() + ") is occured," +
                " switching connection Primary NDC[" + tempNDCForLog + "] to Backup NDC [" + ndcServerInfo.getNDCAddressByConnectingMode() + "].");
      }
      else {// connection is backup and max retry count occured switch to primary
        ndcServerInfo.setConnectNDC(NDCServerInfo.CONNECT_MASTER_NDC);
        cmonTraceLog.monitorLog(className, "NDC[" + tempNDCForLog + "]", -1, "DR Mode is enabled, Max retry count(" + ndcServerInfo.getRetryPolicy().getMaxRetry() + ") is occured," +
                " switching connection Backup NDC[" + tempNDCForLog + "] to Primary NDC [" + ndcServerInfo.getNDCAddressByConnectingMode() + "].", "");
        cmonLog.debugLogAlways(className, "createControlConnection", "", "", "DR Mode is enabled, Max retry count(" + ndcServerInfo.getRetryPolicy().getMaxRetry() + ") is occured," +
                " switching connection Backup NDC[" + tempNDCForLog + "] to Primary NDC [" + ndcServerInfo.getNDCAddressByConnectingMode() + "].");
      }
      // restore the connection type from the first configured connection protocol
      if (agentHelper.getConnectionDTOList().size() > 0) {
        agentHelper.setConnectionType(((ConnectionProtocolDTO) agentHelper.getConnectionDTOList().get(0)).getConnectionType());
      }
    }
    
    // now this is the connection switch case so lets remove existing controller address and put new one
    if (agentHelper.getControllerAddressMap().get(tempNDCForLog) != null && !agentHelper.getControllerAddressMap().get(tempNDCForLog).equals("")) {
      // tempNDCForLog is the address from before any switch, so the old entry is dropped only if
      // it exists and is not the empty string.
      cmonLog.debugLogAlways(className, "createControlConnection", "", "", "Removing Server Agent Connection Info form ServerAgent Controller Map = " + tempNDCForLog);
      agentHelper.getControllerAddressMap().remove(tempNDCForLog);
    }
    // we need to update this in map
    agentHelper.getControllerAddressMap().put(ndcServerInfo.getNDCAddressByConnectingMode(), ndcServerInfo);
    // -1 means this call made no connection, but the next call will use the updated target.
    return -1;
  }
  
  /**
   * Returns true when there is nothing to close or closing works, and false only on a
   * ConnectionException. The connection field is not cleared, so it still refers to the closed
   * object.
   */
  public boolean closeConnection() {
    try {
      if (connection != null) {
        cmonLog.debugLogAlways(className, "closeConnection", "", "", "Closing connection for connection type =  " + connectionType + " where NDC[" + ndcServerInfo.getActiveNDCAddress() + "], Socket = " + connection.getLocalHost() + ":" + connection.getLocalPort());
        connection.closeConnection();
      }
      
      return true;
    }
    catch (ConnectionException ex) {
      cmonLog.stackTraceLog(className, "closeConnection", "", "", "caught exception in closing connection [" + ndcServerInfo.getActiveNDCAddress() + "]", ex);
      return false;
    }
  }
  
	/**
	 * Closes any live connection and rebuilds the connecting-mode ConnectionInfo from helper
	 * values. It then gets a fresh Connection for the current transport and subtype. CONTROL goes
	 * through the retry loop and can return 1, -1 or -2. Any other subtype makes one attempt and
	 * returns 1 or -2.
	 */
	public byte createConnection() {
    cmonLog.debugLog(className, "createConnection", "", "", "Method called. Connection Type =" + connectionType + ", NDC Server Info = " + ndcServerInfo);

    // A connection that exists but is not connected is not closed; the new instance simply
    // replaces it in the field.
    if (connection != null && connection.isConnected()) {
      // close earlier connection
      closeConnection();
    }

    // Re-read the protocol from the server agent helper as it may have changed since the last connection
    connectionType = getConnectionType(agentHelper.getConnectionType());

    // WSS is compared ignoring case here, as in getConnectionType(String).
    if (agentHelper.getConnectionType().equalsIgnoreCase("WSS"))
      ndcServerInfo.getConnectionInfoByConnectingMode().setSecure(true);
    else {
      ndcServerInfo.getConnectionInfoByConnectingMode().setSecure(false);
    }
    
    // Cleared on each call, so parameters from an earlier attempt or target do not carry over.
    ndcServerInfo.getConnectionInfoByConnectingMode().clearURLQueryParams(); // clearing url query params
    if(agentHelper.getEndPointPrefix() != null) {
      ndcServerInfo.getConnectionInfoByConnectingMode().setEndpointPrefix(agentHelper.getEndPointPrefix());
    }
    ndcServerInfo.getConnectionInfoByConnectingMode().setAgentName("cmon");
    
    if (agentHelper.getAppName() != null) {
      ndcServerInfo.getConnectionInfoByConnectingMode().setAppName(agentHelper.getAppName());
    }
    
    // A blank tier leaves the value already held in the ConnectionInfo as it is.
    if(!agentHelper.getTierName().trim().equals(""))
    {
      ndcServerInfo.getConnectionInfoByConnectingMode().setTier(agentHelper.getTierName());
    }
    
    // An empty or whitespace-only server name falls back to the helper's host name, looked up with
    // the key "HOST".
    String serverName = agentHelper.getServerName().trim();
    if (serverName.equals(""))
      serverName = agentHelper.getHostName("HOST");
    ndcServerInfo.getConnectionInfoByConnectingMode().setServerName(serverName);

    try {
      // Built after the ConnectionInfo is filled in, with the transport just derived, so a
      // protocol changed by an earlier switch is picked up here.
      connection = AgentConnectionFactory.getInstance().createConnectionInstance(connectionType, connectionSubType, cmonLog);
    }
    catch (ConnectionException ex) {
      cmonLog.stackTraceLog(className, "createConnection", "", "", "Caught exception in creating connection object for " + connectionType + ", Server " + ndcServerInfo, ex);
      return -2;
    }

    try {
      // for making connection we need to check connection sub type like control we will keep retriying connection/data we will move to the other one
      if (connectionSubType.equals(ConnectionSubType.CONTROL))
        return createControlConnection();

      // if connecting for the data protcol then we will be making connecting to current NDC always
      if (connect(ndcServerInfo.currentActiveConnectionInfo()) == false)
        return -2;

      // Reached only by non-CONTROL subtypes whose single attempt succeeded.
      return 1;
    }
    catch (Exception ex) {
      // Catches anything thrown while connecting, including exceptions from the control loop, and
      // turns it into -2.
      cmonLog.stackTraceLog(className, "createConnection", "", "", "Caught exception in making connection to Server = " + ndcServerInfo.currentActiveConnectionInfo() + " for = " + connectionType,
              ex);
      return -2;
    }
  }


  // connects with the given info and sets the time-out according to the connection sub type
	protected boolean connect(ConnectionInfo connInfo) {
    // Any value other than 1 from the Connection counts as a failed attempt.
    int ack = -1;
		try {
      cmonLog.debugLogAlways(className, "connect", "", "", "Going to make connection with " + connInfo);
      // The ack timeout bounds the connect attempt itself, for control and data alike.
      connection.setConnectionTimeOut(agentHelper.getNdcAckTimeout());
			ack = connection.connect(connInfo);
      if(ack != 1)
        return false;
    
      // Applied only after a successful connect. Control keeps the ack timeout, data gets 20000
      // ms, and any other subtype keeps the value set before connecting.
      if (connectionSubType.equals(ConnectionSubType.CONTROL)) {
        cmonLog.debugLogAlways(className, "connect", "", "", "Setting Time-out = " + agentHelper.getNdcAckTimeout() + "for connection = " + connectionSubType);
        connection.setConnectionTimeOut(agentHelper.getNdcAckTimeout());
      }
      else if (connectionSubType.equals(ConnectionSubType.DATA)) {
        cmonLog.debugLogAlways(className, "connect", "", "", "Setting Time-out data connection =  20000 for connection = " + connectionSubType);
        connection.setConnectionTimeOut(20000);
      }
    
      return true;

		}
		catch (ConnectionException e) {
			// Failures are logged with the error code and message from the exception, and turned
			// into false so the control loop can retry.
			cmonLog.errorLog(className, "createConnection", "", "", "Error Cause of exception  : " + e.getError() + ", Error message recieved :" + e.getMessage());
			return false;
		}
	}

  /**
   * Joins the remote host with the local port. Any exception, including a null connection, gives
   * "NA".
   */
  public String getSocketAddress() {
    try {
      return connection.getRemoteHost() + ":" + connection.getLocalPort();
    }
    catch (Exception ex) {
      return "NA";
    }
  }
}
