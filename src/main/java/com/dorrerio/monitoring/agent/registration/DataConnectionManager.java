/*
 * Keeps one data connection per test run and partition to the NDC server and pushes data and
 * heartbeat messages over it, reconnecting on demand. Both public send methods are synchronized on
 * this instance; when the inherited connection is null or disconnected they first call
 * sendAckMessageAndCheckResponse, which runs createConnection's timed retry loop and then
 * exchanges a data-connection message whose reply decides whether sending may continue. Results
 * are byte codes: 1 for success, -2 (or -1 from the heartbeat) for connection failure, and -5 when
 * the server reports the test is not running or has no control connection. A failed send closes
 * the connection, so the next call reconnects.
 */
package com.dorrerio.monitoring.agent.registration;

import com.dorrerio.commons.agent.api.Constants;
import com.dorrerio.commons.agent.impl.AgentConnectionFactory;
import com.dorrerio.commons.agent.impl.ConnectionError;
import com.dorrerio.commons.agent.impl.ConnectionException;
import com.dorrerio.monitoring.agent.registration.message.NDCMessages;

import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

public class DataConnectionManager extends ConnectionManager {
  
 
  /**
   * Wall-clock millis of the last successful data or heartbeat send; 0 until the first one
   * succeeds.
   */
  private long lastHeartBeatTS = 0;
  /**
   * Counts only heartbeats that were sent without an exception; it is never reset, including on
   * reconnect.
   */
  private long heartBeatSequenceCount = 0;
  /**
   * Sent to the server in the data-connection message and written into every log line to tell
   * partitions apart.
   */
  private String testRun = "NA";
  private long partitionID = -1;
  
  /**
   * The superclass receives DATA as the connection sub-type; connectionType is only resolved
   * later, in createConnection, so the log below shows the inherited value.
   */
  public DataConnectionManager(NDCServerInfo ndcServerInfo, TestRunObserver testRunObserver, CmonLog cmonLog, ServerAgentHelper agentHelper, CmonTraceLog cmonTraceLog, CmonUtils cmonUtils, String testRun, long partionID) {
    super(ndcServerInfo, cmonLog, cmonTraceLog, agentHelper, cmonUtils, testRunObserver, Constants.ConnectionSubType.DATA);
    className = "DataConnectionManager";
   
    this.testRun = testRun;
    this.partitionID = partionID;
    
    cmonLog.debugLogAlways(className, "contructor", "", "", "Data Connection Manager initialized. NDC: " + ndcServerInfo +
        ", Time out = " + agentHelper.getNdcAckTimeout() + " ms, Protocol Type = " + 
        connectionType + "Protocol SUB Type = " + connectionSubType + ", Test Run = " + testRun + ", Partition Id = " + partionID);
  }
  
  /**
   * Reconnects first if needed, then writes the first length bytes of data; returns 1 on success,
   * -2 if reconnecting or sending fails, and -5 if the server refuses the data connection.
   */
  public synchronized byte sendDataToNDC(byte[] data, int length) {
    
    cmonLog.debugLog(className, "sendDataToNDC", "", "", "Data Size = " + length + " Bytes. NDC[" + ndcServerInfo.getActiveNDCAddress()+ "], Test Run = " + testRun + ", Partition Id = " + partitionID);
    
    if (connection == null || !connection.isConnected()) {
      cmonLog.debugLogAlways(className, "sendDataToNDC", "", "", "Connection is not available, making connection with NDC [" + ndcServerInfo.getActiveNDCAddress() +  "], , Test Run = " + testRun + ", partition Id = " + partitionID);
      // A reply of 1 falls through to the send below, including the case where the acknowledge
      // wait timed out.
      byte ackMessage = sendAckMessageAndCheckResponse();
      
      if (ackMessage == -2) {
        return -2;
      } else if (ackMessage == -5) {
        return -5;
      }
    }
    
      
    // The payload is decoded with the platform default charset only for this log text; the bytes
    // sent are unchanged.
    cmonLog.debugLog(className, "sendDataToNDC", "", "", "Sending data [" + new String(data, 0 ,length) + " NDC[" +
      ndcServerInfo.getActiveNDCAddress()+ "], Socket = " + getSocketAddress() + ", Test Run = " + testRun + ", Partition Id = " + partitionID);
      
    try {
      connection.sendRequest(data, 0, length);
      cmonLog.debugLog(className, "sendDataToNDC", "", "", "Number of bytes (" + length + ") send to to NDC [" + ndcServerInfo.getActiveNDCAddress() + "], Socket = " + getSocketAddress() + ", Test Run = " + testRun + ", Partition Id = " + partitionID);
      // A data send also refreshes the heartbeat timestamp, so regular data traffic counts as
      // liveness.
      lastHeartBeatTS = System.currentTimeMillis();
      return 1;      
    } catch (ConnectionException e) {
      cmonLog.stackTraceLog(className, "sendDataToNDC", "", "", "Exception: Occured in sending data to NDC =" +
         ndcServerInfo.getNDCAddressByConnectingMode()+ "], Test Run = " + testRun + ", Partition Id = " + partitionID + ", Socket = " + getSocketAddress(), e);
      // Closing here makes the null/disconnected check above trigger a full reconnect on the next
      // call.
      closeConnection();
      return -2;
    }
  }
  
    
  /**
   * "TCP" and any unrecognised value map to SOCKET. The match ignores case, and a null string
   * throws NullPointerException.
   */
  private Constants.ConnectionType getConnectionType(String connectionString) {
    cmonLog.debugLogAlways(className, "getConnectionType", "", "", "Method called. connection string = " + connectionString);
    if (connectionString.equalsIgnoreCase("TCP")) {
      return Constants.ConnectionType.SOCKET;
    } else if (connectionString.equalsIgnoreCase("WS") || connectionString.equalsIgnoreCase("WSS")) {
      return Constants.ConnectionType.WEBSOCKET;
    } else {
      return Constants.ConnectionType.SOCKET;
    }
  }

  @Override
  public byte createConnection() {
    cmonLog.debugLog(className, "createConnection", "", "", "Method called. Connection Type =" + connectionType + ", NDC Server Info = " + ndcServerInfo + ", Test Run = " + testRun + ", Partition ID = " + partitionID );
    int totalWaitTime = 0;
    // Read again on every call, so a change in agentHelper's setting takes effect on the next
    // reconnect.
    connectionType = getConnectionType(agentHelper.getConnectionType());
    // Only "WSS", ignoring case, marks the active connection info as secure; "WS", "TCP" and
    // anything else clear the flag.
    if (agentHelper.getConnectionType().equalsIgnoreCase("WSS")) {
      ndcServerInfo.getConnectionInfoByConnectingMode().setSecure(true);
    } else {
      ndcServerInfo.getConnectionInfoByConnectingMode().setSecure(false);
    }
    
    try {
      // Replaces the inherited connection field; if creation throws, -2 is returned before any
      // connect attempt.
      connection = AgentConnectionFactory.getInstance().createConnectionInstance(connectionType, connectionSubType, cmonLog);
    } catch (ConnectionException e) {
      cmonLog.stackTraceLog(className, "createConnection", "", "", "Caught exception in creating connection object for " + connectionType + ", Test Run = " + testRun + ", Partition Id = " + partitionID +  ", Server " + ndcServerInfo, e);
      return -2;
    }
    
    try {
      // Retry until the total wait time exceeds 5 minutes (300000 ms)
      do {
        // The active connection info is looked up again on every attempt rather than cached before
        // the loop.
        if (connect(ndcServerInfo.currentActiveConnectionInfo())) {
          cmonLog.debugLogAlways(className, "createConnection", "", "", "Connection is made to NDC [" + 
              ndcServerInfo.currentActiveConnectionInfo() + "], Socket = " + connection.getRemoteHost() +
              ":" + connection.getRemotePort() + ", Connection Type =" + connectionType + ", Connection Sub-Type :"
                 + connectionSubType + ", Test Run = " + testRun + ", Partition Id = "  + partitionID);
          cmonTraceLog.monitorLog(className, "NDC [" + 
              ndcServerInfo.getActiveNDCAddress() + "]", -1,
            "Data Connection is made to NDC [" + 
              ndcServerInfo.getActiveNDCAddress() + "], Socket = " + connection.getRemoteHost() +
              ":" + connection.getRemotePort() + ", Test Run = " + testRun + ", Partition Id = "  + partitionID, "");
          return 1;
        } else {
          cmonLog.debugLogAlways(className, "createConnection", "", "", "Data Connection is not made to NDC [" +
              ndcServerInfo.getActiveNDCAddress() + "], for test tun = " + testRun + ", partition id =" + partitionID + " again will try after =  " +  
              ndcServerInfo.getRetryPolicy().getRetyrInterval() + " ms.");
          cmonTraceLog.monitorLog(className, "NDC [" + 
              ndcServerInfo.getActiveNDCAddress() + "]", -1,
              "Data Connection is not made to NDC [" +
              ndcServerInfo.getActiveNDCAddress() + "], Test Run = " + testRun + ", Partition Id = "  + partitionID + ". Again will connection retry after " 
              + ndcServerInfo.getRetryPolicy().getRetyrInterval() + " ms", "");
        }
        
        // The sleep also follows the last failed attempt, so giving up takes a full extra
        // interval.
        try {
          Thread.sleep(ndcServerInfo.getRetryPolicy().getRetyrInterval());
        } catch (InterruptedException e) {
          cmonLog.errorLog(className, "createConnection", "", "", "Current Thread is interrupted. NDC [" + ndcServerInfo +
             "], Connection Type = " + connectionType + ", Test Run = " + testRun + ", Partition Id = " + partitionID);
          closeConnection();
          // Restores the interrupt flag cleared by sleep so callers can still see the interrupt.
          Thread.currentThread().interrupt();
          return -2;
        }
        // Only sleep time is counted, not time spent in connect. With a 10000 ms interval the
        // total after attempt k is 10000k, the loop goes on while that is at most 300000, so there
        // are 31 attempts and the method gives up at 310000. A zero interval keeps the total at 0,
        // so attempts repeat without pause until one succeeds or throws.
        totalWaitTime += ndcServerInfo.getRetryPolicy().getRetyrInterval();
        } while (totalWaitTime <= 300000);
        
        cmonLog.debugLogAlways(className, "createConnection", "", "", "Max connect time is excceded to make connection with NDC [" + 
               ndcServerInfo.getActiveNDCAddress() + "], So Test Run(" + testRun + "[partition id " + partitionID + "]) should be closed.");
         cmonTraceLog.monitorLog(className, "NDC [" + 
              ndcServerInfo + "]", -1,
            "Max connect time is excceded to make data connection with NDC [" + ndcServerInfo.getActiveNDCAddress() + 
              "] for Test Run = " + testRun + ", Partition Id = "  + partitionID + ", So Test Run would be closed", "");
        closeConnection();
        return -2;
      } catch (ConnectionException e) {
      cmonLog.stackTraceLog(className, "createConnection", "", "", "Error Cause in Connection Creation : " + e.getError() + ", Exception Message =" + e.getMessage() + ", Test Run = " + testRun + ", Partition Id = " + partitionID, e);
      closeConnection();
      return -2;
    }
  }
  
  /**
   * Reconnects if needed and sends the fixed data heartbeat message; a connection failure returns
   * -1 here rather than the -2 that sendDataToNDC returns, while -5 is passed through unchanged.
   */
  public synchronized byte sendDataHeartBeatMessage() {
    
    cmonLog.debugLog(className, "sendDataHeartBeatMessage", "", "",  "method called. NDC [" + ndcServerInfo.getActiveNDCAddress()+ "], Test Run = " + testRun + ", Partition Id =" + partitionID);
    
    if (connection == null || !connection.isConnected()) {
      cmonLog.debugLogAlways(className, "sendDataHeartBeatMessage", "", "",  "Connection is not available, making connection with NDC [" + ndcServerInfo.getActiveNDCAddress() + "], Type = "
        + "data" + ", Test Run = " + testRun + ", Partition Id = " + partitionID);
      byte ackMessage = sendAckMessageAndCheckResponse();
      
      if (ackMessage == -2) {
        return -1;
      } else if (ackMessage == -5) {
        return -5;
      }
    }
      
    cmonLog.debugLogAlways(className, "sendDataHeartBeatMessage", "", "",  "Sending Heart Beat message (" + NDCMessages.getDataHearBeatMessage() +
      ") to NDC [" + ndcServerInfo.getActiveNDCAddress() + "], Socket = " + getSocketAddress() + ", Test Run = " + testRun + ", Partition Id = " + partitionID);
    
    try {
      connection.sendRequest(NDCMessages.getDataHearBeatMessage());
      lastHeartBeatTS = System.currentTimeMillis();
      // Incremented only after sendRequest returns without an exception, so the count reflects
      // heartbeats actually written.
      heartBeatSequenceCount++;
      cmonLog.debugLog(className, "sendDataHeartBeatMessage", "", "",  "Heart beat message sent successfully with sequence count =" + heartBeatSequenceCount + " [" +
             ndcServerInfo.getActiveNDCAddress() + "], Socket = " + getSocketAddress() + ", Test Run = " + testRun + ", Partition Id = " + partitionID);
      return 1;
    } catch (ConnectionException e) {
      cmonLog.stackTraceLog(className, "sendDataHeartBeatMessage", "", "",  "Caught exception to send Data Connection Message to NDC [" +
              ndcServerInfo.getActiveNDCAddress() + "], Test Run = " + testRun + ", Partition Id = " + partitionID, e);
      closeConnection();
      return -1;
    }
  }

  /**
   * Creates the connection, then sends the data-connection message for this test run and
   * classifies the server's reply: 1 to proceed, -5 when the server rejects the test or partition,
   * and -2 for any connection problem. Connections are closed on every path except 1.
   */
  private byte sendAckMessageAndCheckResponse() {
    cmonLog.debugLog(className, "sendAckMessageAndCheckResponse", "", "",  "Method called to create data connection., Test Run = " + testRun + ", Partition Id = " + partitionID);
    
    byte result = -2;
    
    if (createConnection() != 1) {
      return -2;
    }

    cmonLog.debugLogAlways(className, "sendAckMessageAndCheckResponse", "", "",  "Data connection created successfully with NDC Adress =" +
            ndcServerInfo.getActiveNDCAddress() + ", Test Run = " + testRun + ", Partition Id = " + partitionID);

    try {
      String message = NDCMessages.getDataConnectionMessage(agentHelper, testRun);
      
      cmonLog.debugLogAlways(className, "sendAckMessageAndCheckResponse", "", "",  "Sending data connection acknowledge message to NDC[ " +
              ndcServerInfo.getActiveNDCAddress() + ", Message = " + message + ", Test Run = " + testRun + ", Partition Id = " + partitionID);

      // Blocks until a reply arrives or the connection reports a timeout, which is handled in the
      // catch below.
      String returnCode = connection.sendRequestAndWaitForResponse(message);
      
      // A null reply is treated as the server having closed the connection.
      if (returnCode == null) {
        cmonLog.errorLog(className, "sendAckMessageAndCheckResponse", "", "",  "Error: Data Connection has been closed from NDC Server [" +
            ndcServerInfo + "]. Test Run = "+ testRun + ", Partition Id = " + partitionID);
        closeConnection();
        return -2;
      }
      
      //FIXME: We might need to validate if acknowledgement is received 
      returnCode = returnCode.toLowerCase();
      
      cmonLog.debugLogAlways(className, "sendAckMessageAndCheckResponse", "", "",  "Server [" +
          ndcServerInfo + "]. Test Run = "+ testRun + ", Partition Id = " + partitionID + ", Message = " + returnCode);

      // Both substrings must appear in the lower-cased reply; a reply containing only one of them
      // is accepted as success.
      if ((returnCode.indexOf("is not running") > -1) && (returnCode.indexOf("error;test") > -1)) {
        cmonLog.errorLog(className, "sendAckMessageAndCheckResponse", "", "",  "Error: Data Connection closing as test not running Server [" +
            ndcServerInfo + "]. Test Run = "+ testRun + ", Partition Id = " + partitionID  + ", Message = " + returnCode);
        closeConnection();
        return -5;
      } else if ((returnCode.indexOf("control connection does not exists") > -1)) {
        cmonLog.errorLog(className, "sendAckMessageAndCheckResponse", "", "",  "Error: Data Connection closing as control connection does not exists. Server [" +
            ndcServerInfo + "]. Test Run = "+ testRun + ", Partition Id = " + partitionID  + ", Message = " + returnCode);
        closeConnection();
        return -5;
      }
      
      // Any other reply, whatever its text, counts as an acknowledgement.
      return 1;
    } catch (ConnectionException e) {
      // A timeout keeps the connection open and returns 1, so the caller goes on sending data
      // without an acknowledgement.
      if (e.getError().equals(ConnectionError.SOCKET_TIME_OUT)) {
        cmonLog.errorLog(className, "sendAckMessageAndCheckResponse", "", "", "TimeOut from NDC Controller = " +  
          ndcServerInfo.getActiveNDCAddress() + ", Socket = " + getSocketAddress() + ", Test Run = " + testRun + ", Partition Id = " + partitionID);
        return 1;
      } else {
        cmonLog.stackTraceLog(className, "sendDataToNDC", "", "", "Caught exception in sending monitor metrics to NDC[" +
          ndcServerInfo.getActiveNDCAddress() + "], Test Run = " + testRun + ", Partition Id = " + partitionID, e);
        closeConnection();
        return -2;
      }
    } catch (Exception ex ) {
       cmonLog.errorLog(className, "sendAckMessageAndCheckResponse", "", "", "connection is break from NDC Controller = " + 
                ndcServerInfo.getActiveNDCAddress() + ", Socket = " + getSocketAddress() + ", Test Run = " + testRun + ", Partition Id = " + partitionID);
       closeConnection();
       return -2;
    }
  }

  /**
   * Callers can compare this with the current time to decide when a heartbeat is due.
   */
  public long getLastHeartBeatTS() {
    return lastHeartBeatTS;
  }

  public void setLastHeartBeatTS(long lastHeartBeatTS) {
    this.lastHeartBeatTS = lastHeartBeatTS;
  }
}
