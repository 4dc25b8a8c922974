package com.dorrerio.monitoring.agent.registration;

import com.dorrerio.commons.agent.api.Constants;
import com.dorrerio.commons.agent.impl.ConnectionError;
import com.dorrerio.commons.agent.impl.ConnectionException;
import com.dorrerio.monitoring.agent.TestRunMgr;
import com.dorrerio.monitoring.agent.registration.constants.ServerAgentStatus;
import com.dorrerio.monitoring.agent.registration.message.NDCBlackListMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCCmonVersionMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCEndMonitorMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCEndTestMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCMessages;
import com.dorrerio.monitoring.agent.registration.message.NDCMonitorConfigMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCPartitionSwitchMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCRerouteConnMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCResponseMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCResponseMessageHandler;
import com.dorrerio.monitoring.agent.registration.message.NDCRunCommandMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCSaasMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCServerInfoMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCServerStatusMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCTestRunMessage;
import com.dorrerio.monitoring.agent.registration.message.RunningTestInfoMessage;
import com.dorrerio.monitoring.agent.registration.message.parser.ServerAgentMessageParser;

import java.util.ArrayList;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

/**
 * This Class will create a connection to the NDC Server and send all the messages 
 * to NDC Server that is to be send to NDC Server and also parse the Respective 
 * command that is received from the NDC Server. 
 * 
 * In addition, it also has some business logic to connect/disconnect
 * the NDC server.
 * 
 *
 */
public class ServerAgent extends Thread implements ServerAgentStatus
{
  public String className = "ServerAgent";
  private CmonLog cmonLog = null; 
  private CmonConfig cmonConfig = null;
  private CmonUtils cmonUtils = null;
  private long nextGetConfigTimeStamp = 0;
  private long seqNum = 0;
  private ServerAgentManager manager = null;
  private ServerAgentHelper helper = null;
  
  /* Flag to notify that the CavMonAgent Configuration has been updated*/
  private volatile boolean isCmonConfigUpdated = false; 
  private TestRunMgr testRunMgr = null;
  private ConnectionManager controlConnectionMngr = null;
  private ServerAgentMessageParser messageParser = null;
  private NDCServerInfo ndcServerInfo = null;
  TestRunObserver testRunObserver = null;
  private int requestSequenceCount = 0;
  private boolean isConnectionSwitchAcknowleged = false;
  
  //This variable keeps the count for that, if request is time out;
  private int retryTimeOutSeqCount = 0;
  private CmonTraceLog cmonTraceLog = null;
  private NDCResponseMessageHandler messageHandler = null;
  
   public ServerAgent(CmonLog cmonLog, CmonConfig cmonConfig, CmonUtils cmonUtils, NDCServerInfo ndcServerInfo,ServerAgentManager manager, TestRunMgr testRunMgr, ServerAgentHelper helper, CmonTraceLog cmonTraceLog)
  {
    this.cmonConfig = cmonConfig;
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.ndcServerInfo = ndcServerInfo;
    this.manager = manager;
    this.helper = helper;
    this.testRunMgr = testRunMgr;
    this.cmonTraceLog = cmonTraceLog;
    testRunObserver = new TestRunObserver(this.cmonLog, this.ndcServerInfo, this.helper, cmonTraceLog);

    this.messageParser = new ServerAgentMessageParser(this.ndcServerInfo, this.cmonLog, this.cmonUtils, this.cmonConfig);
    messageHandler = new NDCResponseMessageHandler(this.cmonLog, this.cmonTraceLog, this.ndcServerInfo, this.helper, this.testRunObserver, this.testRunMgr);
  }

  /**
    * Receive message from NDC, where The message format is: 01007093 ADD MONITOR, Monitor params are folded in one line, seperated by tab, ctr Z. 04007093, DELETE MOINTOR, Monitor IDS are folded in one line, seperated by tab and terminated by ctrl Z. 03007093, START TEST, TestRun params are folded in one line , seprated by tab and terminated bvy ctrl Z. 02007093, STOP TEST, TestRUN ids are folded into one line, seperated by tab and terminated byt ctrl Z.
    * 
    * @param message
    *          String
    * @return byte
    */
  private byte parseMessageFromNDC(String message)
  {
    cmonLog.debugLog(className, "parseMessageFromNDC", "", "", "method called. NDC Controller [" + ndcServerInfo.getActiveNDCAddress() + "]");

    NDCResponseMessage ndcResponseMessage = null;
    try
    {
      cmonLog.debugLog(className, "parseMessageFromNDC", "", "", "Message recieved from NDC Controller [" + ndcServerInfo.getActiveNDCAddress() + "] is = " + message);

      ndcResponseMessage = messageParser.parseMessage(message);

      /**for server info message received from NDC**/
      if(ndcResponseMessage instanceof NDCServerInfoMessage){
        // for negotiation
        if(((NDCServerInfoMessage)ndcResponseMessage).getNdcSupportedProtList() == null)
           messageHandler.logNDCServerInfoResponse(ndcResponseMessage, message);            
      }

      /**for server status message received from NDC**/
      else if (ndcResponseMessage instanceof NDCServerStatusMessage) {
       if (messageHandler.updateNDCServerInfo(ndcResponseMessage, message) == -1)
         return -1;
       // for negotiation
        return getAndCheckProtocolNegotiation(((NDCServerStatusMessage) ndcResponseMessage).getNDCConnectionProtocolLIist());
      } 
      
      /**for partition switch message received from NDC**/
      else if (ndcResponseMessage instanceof NDCPartitionSwitchMessage) {
        messageHandler.logPartitionSwitchMessage(ndcResponseMessage,testRunObserver, message);
      }

      /**for test run or, start run message received from NDC**/
      else if (ndcResponseMessage instanceof NDCTestRunMessage) {
       messageHandler.parseStartTestRunMessage(ndcResponseMessage,this.testRunMgr,this.testRunObserver,this.cmonConfig,this.cmonUtils, message);      
      }
      
      /**for end test run message received from NDC**/
      else if (ndcResponseMessage instanceof NDCEndTestMessage) {
       messageHandler.parseEndTestRunMessage(ndcResponseMessage, testRunObserver, message);
      }
      
      /**for end monitor message received from NDC**/
      else if (ndcResponseMessage instanceof NDCEndMonitorMessage) {
       messageHandler.parseEndMonitorMessage(ndcResponseMessage, testRunObserver, message);
      }
      
      /**for monitor config message received from NDC**/
      else if (ndcResponseMessage instanceof NDCMonitorConfigMessage) {
        /**for Monitor update message received from NDC**/
        if(((NDCMonitorConfigMessage)ndcResponseMessage).getReqType() == NDCMonitorConfigMessage.CM_UPDATE)
          messageHandler.parseMonitorUpdateConfigMessage(ndcResponseMessage, testRunObserver, testRunMgr,cmonUtils, cmonConfig, message);
        else
          messageHandler.parseMonitorConfigMessage(ndcResponseMessage, testRunObserver, testRunMgr,cmonUtils, cmonConfig, message);
      }

      /**for command message received from NDC**/
      else if (ndcResponseMessage instanceof NDCRunCommandMessage) {
       messageHandler.parseRunCommandMessage(ndcResponseMessage, cmonConfig, cmonUtils, ndcServerInfo);
      }

      /**for running test information message received from NDC**/
      else if (ndcResponseMessage instanceof RunningTestInfoMessage) {
       messageHandler.logAndUpdateRunningTestInfo(ndcResponseMessage, testRunObserver);
      }

      /**for Cmon version message received from NDC**/
      else if (ndcResponseMessage instanceof NDCCmonVersionMessage) {
       messageHandler.parseAndUpgradeCmonVersionMessage(ndcResponseMessage,this.helper,cmonConfig,cmonUtils, message);
      } 

      /**for connection reroute message received from NDC**/
      else if (ndcResponseMessage instanceof NDCRerouteConnMessage) {
        return messageHandler.handleRerouteMessage(ndcResponseMessage, helper, message);  
      }
      
      /**for blacklist controller message received from NDC**/
      else if (ndcResponseMessage instanceof NDCBlackListMessage) {
        messageHandler.handleBlackListMessage(ndcResponseMessage, message);
      }
      
      /**for saas message received from NDC**/
      else if (ndcResponseMessage instanceof NDCSaasMessage){              
        return messageHandler.switchFromSaasToMainNDC(ndcResponseMessage, message);
      }
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseMessageFromNDC", "", "" ,"Exception in parsing message from NDC [" + ndcServerInfo.getActiveNDCAddress() + "], Message = " + message, ex);
      // 2 makes the config loop drop and rebuild the connection.
      return 2;
    }
    // Handled messages and messages of any other type both return 1. -1 means reconnect, 2 means
    // the parse threw, and the reroute and SaaS handlers pass their own codes through.
    return 1;
  }
  
    /**
     * this method is responsible for computation of protocol
     * negotiation.It will either switch from current protocol
     * to another or stay on same one.
     * @param ndcMsgList - List of NDC protocol.
     * @param cmonConnInfoList  - List of CMON protocol.
     * @return -1 if the protocol has to be switched, otherwise 1.
     */
    private byte computeCommonProtocolNegotiation(ArrayList<ConnectionProtocolDTO> ndcMsgList, ArrayList<ConnectionProtocolDTO>cmonConnInfoList){

      // searching for Common protocol.
      ConnectionProtocolDTO commonConnDTO = null;// null means do not switch protocol from current one.

      // Negotiation starts only when the current connection type differs from the first entry of
      // the NDC list. The caller returns early on an empty list, so get(0) always has an element
      // here.
      if(!helper.getConnectionType().equalsIgnoreCase(ndcMsgList.get(0).getConnectionType())){
        ConnectionProtocolDTO mainConnectionHandler = new ConnectionProtocolDTO(helper.getConnectionType(),String.valueOf(ndcServerInfo.getMainNDCServer().getConnectionInfo().getPort()));// add main connection handler to check with

        // The first NDC entry that matches any CMON entry wins, so NDC list order sets the
        // priority. A match is either an equal entry or the same connection type on a different
        // port. If the winner equals the current type on the main NDC port, nothing changes.
        loop:{
          // trying to match from 1st element since there may be multiple logical controller serving under that partition on NDC side.
          for(int jj = 0; jj < ndcMsgList.size() ; jj++ ){
            for(int kk = 0; kk < cmonConnInfoList.size(); kk++){
              if(cmonConnInfoList.get(kk).equals(ndcMsgList.get(jj)) 
                      || (cmonConnInfoList.get(kk).checkConnectionTypeEqual(ndcMsgList.get(jj)) && !cmonConnInfoList.get(kk).getPort().equals(ndcMsgList.get(jj).getPort())) // case if monitor protocol name differ 
                      ){
                if(mainConnectionHandler.equals(ndcMsgList.get(jj))){
                  mainConnectionHandler = null;// no need to switch
                  break loop;
                }
                commonConnDTO = ndcMsgList.get(jj);  // found first match from NDC list, so send it to NDC side that we are switching on this protocol.
                break loop;
              }
            }
          }
        }
      }
      else{
        //same protocol , no negotiation required
        cmonLog.debugLogAlways(className, "computeCommonProtocolNegotiation","","","NO Protocol negotoation is required as both agent are running with same protocol = " + this.helper.getConnectionType()); 
        return 1;
      }
      
      if(commonConnDTO == null){
        return 1;
      }

      cmonLog.debugLogAlways(className, "computeCommonProtocolNegotiation","","","CMON-NDC Protocol negotiation begins on Common Protocol = " + commonConnDTO);

      // The map key is host:port. It has to be removed before the port changes below, because
      // afterwards the old key can no longer be built.
      String cmonMapKey = ndcServerInfo.getConnectionInfoByConnectingMode().getHost() + ":" + ndcServerInfo.getConnectionInfoByConnectingMode().getPort();
      if(cmonMapKey != null && helper.getControllerAddressMap().get(cmonMapKey) != null && !((NDCServerInfo)helper.getControllerAddressMap().get(cmonMapKey)).equals("")){
        cmonLog.debugLogAlways(className, "computeCommonProtocolNegotiation", "", "","Removing Server Agent Connection Info form ServerAgent Controller Map = " + cmonMapKey); 
        helper.getControllerAddressMap().remove(cmonMapKey);
      }

      // A non-numeric port throws NumberFormatException. The caller catches it and returns 1.
      ndcServerInfo.getConnectionInfoByConnectingMode().setPort(Integer.parseInt(commonConnDTO.getPort()));
      helper.setConnectionType(commonConnDTO.getConnectionType());

      cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getNDCAddressByConnectingMode() + "]", -1, "CMON communication protocol switches to Protocol [" + commonConnDTO.getConnectionType() + "], PORT = " + commonConnDTO.getPort(), "");
      cmonLog.debugLogAlways(className, "computeCommonProtocolNegotiation","","","CMON communication protocol is switching to Protocol [" + commonConnDTO.getConnectionType() + "], PORT = " + commonConnDTO.getPort());

      // The key is rebuilt after the port change so the same server info is stored again under its
      // new host:port.
      cmonMapKey = ndcServerInfo.getConnectionInfoByConnectingMode().getHost() + ":" + ndcServerInfo.getConnectionInfoByConnectingMode().getPort();
      helper.getControllerAddressMap().put(cmonMapKey, ndcServerInfo);

      // -1 makes the reader treat this like a connection switch: the control connection is closed
      // and reopened on the new port and type.
      return -1;
    }

    /**
     * this is the main method responsible for navigating negotiation process and will return respective code for 
     * further execution.
     * @param protocolList
     * @return 
     */
    private byte getAndCheckProtocolNegotiation(ArrayList<ConnectionProtocolDTO> protocolList){

      cmonLog.debugLogAlways(className, "getAndCheckProtocolNegotiation", "", "","Cmon supported protocol list  = " + helper.getConnectionDTOList() + ", NDC supported protocol list ="+protocolList);
      try{
        
        // if current NDC is old , list will be empty convert to old style.
        if(protocolList.size() == 0) { // for Backward compatibilty not to allow old agent to run with multi protocol, do not make any inclination 
          cmonLog.debugLogAlways(className, "getAndCheckProtocolNegotiation", "", "","NDC Supported protocol list size = 0, No negotiation of protocol will take place." ); 
          return 1; // we need to send same as we dnt have cahnged/modified anything.
        }
        
        // getting the list of available protocol on CMON.
        ArrayList<ConnectionProtocolDTO> connInfoDTOList = helper.getConnectionDTOList();
        // With only one configured protocol there is nothing to switch to.
        if(connInfoDTOList.size() <= 1) { // we did not have configured some another protocol along with current one
          cmonLog.debugLogAlways(className, "getAndCheckProtocolNegotiation", "", "","Cmon has configured with only one protocol. " + connInfoDTOList ); 
          return 1; 
        }
        
        return this.computeCommonProtocolNegotiation(protocolList, connInfoDTOList);

      }catch(Exception ex){
        cmonLog.stackTraceLog(className, "getAndCheckProtocolNegotiation", "", "","Exception occured in protocl negotiation with NDC :- " + ndcServerInfo.getNDCAddressByConnectingMode() + " [ ", ex);
      }

      // Reached only after an exception, including a null NDC list. The current protocol and port
      // stay in place.
      return 1; // do not make any changes on current configuration based on exception above
    }

  /**
   * Close the control connection  with NDC
   */
  private void closeControlConnection()
  {
      cmonLog.debugLogAlways(className, "closeControlConnection", "", "", "method called. NDC = " + ndcServerInfo.getActiveNDCAddress());

      //Need to rest the acknowlegement.
      this.isConnectionSwitchAcknowleged = false;
      
      // NA:NA stands for a socket that never connected, so no disconnect trace is written for it.
      if(controlConnectionMngr != null && !controlConnectionMngr.getSocketAddress().trim().equals("NA:NA")){
        cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getNDCAddressByConnectingMode() + "]", -1, "Disconnected to NDC[ " + ndcServerInfo.getNDCAddressByConnectingMode() + "], Socket = " + controlConnectionMngr.getSocketAddress(), "");
      }

      if (controlConnectionMngr != null)
      {
         controlConnectionMngr.closeConnection();
         //Set the disconnection time stam.
         if(ndcServerInfo.getActiveNDC() == NDCServerInfo.CONNECT_ASSIGNED_NDC)
           this.ndcServerInfo.getReroutedNDCServerInfo().setLastSucessDisConnectTimeStamp(System.currentTimeMillis());
      }
  }
  
  private void acknowledgeSwitchConnection(){
      
      // The return codes are only logged here: 0 means no test run, 1 acknowledged, 2 already
      // connected, -1 no acknowledgement.
      byte result = testRunObserver.checkAndSwitchConnection(controlConnectionMngr);
      
      if(result == 0){
        cmonLog.debugLog(className, "acknowledgeSwitchConnection", "", "", "No test run is running in NDC = " + ndcServerInfo.getActiveNDCAddress());
      }else if(result == 1){
        cmonLog.debugLog(className, "acknowledgeSwitchConnection", "", "", "Data connetion is acknowleged to connect with active NDC = " + ndcServerInfo.getActiveNDCAddress() + "");
      }else if(result == 2){
        cmonLog.debugLog(className, "acknowledgeSwitchConnection", "", "", "Data connetion is alread connected with active NDC = " + ndcServerInfo.getActiveNDCAddress() + "");
      }else if(result == -1){
        cmonLog.debugLog(className, "acknowledgeSwitchConnection", "", "", "No acknowlegdement .");
      }
      
      
  }
  
  /**
   * This will check whether in last maxResponseTimeOut value,
   * responses count is maxMissCount or not
   * For example:- if CMON have waiting or sending request from 20 sec
   * and CavMonAgentMaxResponseTimeout is 40 sec and CavMonAgentNDCAckTimeout is 10 sec,
   * so max miss count will be 4. 
   */
  private byte checkMaxTimeoutExceedLimit()
  {
    cmonLog.debugLog(className, "checkMaxTimeoutExceedLimit", "", "", "Time out from NDC Controller [" + ndcServerInfo.getActiveNDCAddress() + "], Connection Address = " + controlConnectionMngr.getSocketAddress());

    if(helper.getMaxResponseTimeOut() > helper.getNdcAckTimeout())
    {
      //Compute max miss count using max response time and gap between two config messages
      int maxMissCount = (int)helper.getMaxResponseTimeOut() / helper.getNdcAckTimeout();
      cmonLog.debugLog(className, "checkMaxTimeoutExceedLimit", "", "", "Max Miss Count = " + maxMissCount + ", Request Sequence Count = " + requestSequenceCount + ", Connection Address = " + controlConnectionMngr.getSocketAddress());

      // requestSequenceCount counts config requests since the last line received, so this fires
      // after that many unanswered requests in a row.
      if(requestSequenceCount >= maxMissCount)
      {
        String addr = ndcServerInfo.getNDCAddressByConnectingMode();
        // This counter only feeds the log messages. Nothing resets it, so it counts timeout
        // closures over the whole life of the thread.
        retryTimeOutSeqCount++;
        cmonLog.debugLogAlways(className, "checkMaxTimeoutExceedLimit", "", "", "No response is came  from NDC[" + addr + "] in last " + helper.getMaxResponseTimeOut() + " ms., Closing cotrol connection and retry again. Due to timeout, connection has closed " + retryTimeOutSeqCount + " times.");
        cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getActiveNDCAddress() + "]", -1, "No response is came from NDC[" + addr + "] in last " + helper.getMaxResponseTimeOut() + " ms., Closing cotrol connection and retry again. Due to timeout, connection has closed " + retryTimeOutSeqCount + " times.", "");

        closeControlConnection();
        requestSequenceCount = 0;
        return -1;
      }
    }
    else
    {
      // When the response timeout is not larger than the ack timeout, timeouts are only logged and
      // never close the connection.
      cmonLog.errorLog(className, "checkMaxTimeoutExceedLimit", "", "", "Configure responce time[" + helper.getMaxResponseTimeOut() + " ms] is less then NDC Acknowledgement time [" + helper.getNdcAckTimeout() + " ms]");
    }
    return 1;
  }

  private byte sendConfigRequestAndParseResponse(boolean sendConfigMsg)
  {
    cmonLog.debugLog(className, "sendConfigRequestAndParseResponse", "", "", "Method called. Need to Send Config Message = " + sendConfigMsg + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "], Request Time-out Count = " + requestSequenceCount);

    if ((controlConnectionMngr.getConnection() != null) && (controlConnectionMngr.getConnection().isConnected()))
    {
      if(sendConfigMsg)
      {
        // Counted even when the SaaS check below skips the send, so the miss limit still advances
        // under SaaS.
        ++requestSequenceCount;
        cmonLog.debugLog(className, "sendConfigRequestAndParseResponse", "", "", "Config Message Sequence = " + seqNum);

        if(ndcServerInfo.connectNDC != NDCServerInfo.CONNECT_SAAS_CONTROLLER)
        {
          //send Config Message only if ndc is not pointing to Saas 
          try
         {
           controlConnectionMngr.getConnection().sendRequest(NDCMessages.getConfigMessage());
           cmonLog.debugLog(className, "sendConfigRequestAndParseResponse", "", "", "SuccessFully sent Config Message :" + NDCMessages.getConfigMessage());
         }
         catch (ConnectionException ce)
         {
           cmonLog.stackTraceLog(className, "sendConfigRequestAndParseResponse", "", "", "Caught exception in sending config message. Error Type = " + ce.getError(), ce);
           return -1;
         }
       }  

        // Also runs when the send is skipped for SaaS, so the schedule keeps moving.
        calculateGetConfigTimePeriod();
      }
      
      try
      {
        String response = controlConnectionMngr.getConnection().readResponseLine();
        if (response == null)
        {
          cmonLog.errorLog(className, "sendConfigRequestAndParseResponse", "", "","Response Message = " + response + ", Connection has been closed with NDC [ " + ndcServerInfo.getActiveNDCAddress() + "]");
          /**In this case, ServerAgent will thread retry to make connection
          * because socket is closed from NDC side **/
          return -1;
        }
        
        response = response.trim();
        
        cmonLog.debugLog(className, "sendConfigRequestAndParseResponse", "", "","Message Recieved :" + response + ", NDC[" + ndcServerInfo.getActiveNDCAddress() + "]");

        //Duplicate messge if received will be also parsed and handled
        requestSequenceCount = 0;
        byte rc = parseMessageFromNDC(response);
        // 4 comes from the reroute handler. Running tests are stopped before the connection is
        // dropped, so they do not stay bound to the old NDC.
        if(rc == 4){


          cmonLog.debugLogAlways(className, "sendConfigRequestAndParseResponse", "", "","Due to NDC Connection Reroute message reveived from NDC[ " + ndcServerInfo + "], Stopping running test if any..."); 
          this.testRunObserver.setStopTest();
          cmonLog.debugLogAlways(className, "sendConfigRequestAndParseResponse", "", "","Connection Reroute message reveived from NDC[ " + ndcServerInfo + "], Current NDC connection is closing and making connection to another NDC..."); 
          return -1;
        }
        if(rc == -1){
          cmonLog.errorLog(className, "sendConfigRequestAndParseResponse", "", "","Connection switch message reveived from NDC[ " + ndcServerInfo + "], Again Retrying to make connection...");
          return -1;
        }else if(rc == 2){
          cmonLog.errorLog(className, "sendConfigRequestAndParseResponse", "", "","Connection error from NDC[ " + ndcServerInfo + "], Again Retrying to make connection...");
          return -1;
        }
            
      }
      catch (ConnectionException ce)
      {
        // A read timeout is not fatal in itself. The connection is dropped only once the miss
        // limit is reached; otherwise the loop polls again.
        if(ce.getError().equals(ConnectionError.SOCKET_TIME_OUT))
        {
          //Check that, request is attend from NDC, in last maxResponseTimeOut time,
          //if not then we will close the connection 
          if(checkMaxTimeoutExceedLimit() == -1)
            return -1;
        }
        else 
        {
          //If connection is break 
          cmonLog.stackTraceLog(className, "sendConfigRequestAndParseResponse", "", "", "Connection is break from NDC", ce); 
          return -1;
        }
      }
    }
    else
    {
      cmonLog.errorLog(className, "sendConfigRequestAndParseResponse", "", "","Connection has been closed with NDC [ " + ndcServerInfo.getActiveNDCAddress() + "]");
      return -1;
    }
    // Any code other than -1, 2 or 4 from parsing keeps the loop on the same connection.
    return 1;
  }

  /**
   * Send server infomation first time after establishing connection
   */
  private byte sendServerInfoAndParseResponse()
  {
    cmonLog.debugLogAlways(className, "sendServerInfoAndParseResponse", "", "", "Method called. NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");

    ServerMessage serverMsg = getServerMessage();
    String pipeSeperatedServerInfo = serverMsg.getMessage(ndcServerInfo.connectNDC);
    // The NDC reads a whole line, so the message must end in a newline.
    String message = pipeSeperatedServerInfo + "\n";
    cmonLog.debugLogAlways(className, "sendServerInfoAndParseResponse", "", "", "Server Info Message [" + message + "]");
    cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getNDCAddressByConnectingMode() + "]", -1, "Server Message to NDC [" + ndcServerInfo.getNDCAddressByConnectingMode() + "], Message = " + message, "");
    
    try
    {
      String response = controlConnectionMngr.getConnection().sendRequestAndWaitForResponse(message);
      
      if (response == null)
      {
        cmonLog.errorLog(className, "sendServerInfoAndParseResponse", "", "", "Error: Connection has been closed from NDC Server [" + ndcServerInfo.getActiveNDCAddress() + "], Connection Address = " + controlConnectionMngr.getSocketAddress() + ".");
        return -1;
      }
      // Only -1 aborts here. Any other code, including a parse failure, goes on to the config
      // loop.
      byte rc = parseMessageFromNDC(response.trim()); 
       
      // Reset after a response arrives, so misses from an earlier session do not count against
      // this one.
      requestSequenceCount = 0;
      if(rc == -1){
        closeControlConnection();
        cmonLog.errorLog(className, "run", "", "","Connection switch message reveived from NDC[ " + ndcServerInfo.getActiveNDCAddress() + "], Again Retrying to make connection...");
        return -1;
      }
        
     }
     catch (ConnectionException ce)
     {
       //In this case, ServerAgent thread will retry to make connection
       //because socket is closed from NDC Agent side
       if(ce.getError().equals(ConnectionError.SOCKET_TIME_OUT))
       {
          //Check that, request is attend from NDC, in last maxResponseTimeOut time,
          //if not then we will close the connection 
          if(checkMaxTimeoutExceedLimit() == -1)
            return -1;
       }
       else
       {
         closeControlConnection();
         cmonLog.errorLog(className, "sendServerInfoAndParseResponse", "", "", "connection is break from NDC Controller = " + ndcServerInfo + ", Again will retrying to make connection...");
         return -1;
       }
     }
     return 1;
  }

  private String getProtocolList(){
    cmonLog.debugLog(className, "getProtocolLis", "", "","Method called.");
    String returnVal = "";
    if(helper.getConnectionDTOList().size() > 0){
      for(int i = 0 ; i < helper.getConnectionDTOList().size() ; i++){
        // The types are joined with commas in list order, for example "A,B". With an empty list
        // the current connection type is reported alone.
        if(i == 0)
          returnVal = returnVal +  ((ConnectionProtocolDTO) helper.getConnectionDTOList().get(i)).getConnectionType();
        else
          returnVal = returnVal + ","+  ((ConnectionProtocolDTO) helper.getConnectionDTOList().get(i)).getConnectionType();
      }
    } else 
      returnVal = helper.getConnectionType();
    return returnVal;
  }

  public void run()
  {
    try
    {
      // True only for the first connection of this thread, so the acknowledgement is skipped then.
      // After any close it stays false, so every reconnect acknowledges.
      isConnectionSwitchAcknowleged = true;

      cmonLog.debugLogAlways(className, "run", "", "", "method called. Server Agent[" + ndcServerInfo + "]");
      controlConnectionMngr = new ConnectionManager(ndcServerInfo, cmonLog, cmonTraceLog, helper ,cmonUtils, testRunObserver, Constants.ConnectionSubType.CONTROL);

      while (true)
      {
        //Create connection with NDC
        byte rc = controlConnectionMngr.createConnection();
        
        // -2 ends the thread for good: it is removed from the manager, tests are stopped and the
        // connection is closed. -1 retries at once with the updated NDC address.
        if (rc == -2)
        {
          cmonLog.debugLogAlways(className, "run", "", "", "Stoping Server Agent thread for NDC Controller [" + ndcServerInfo + "]");
          manager.delServerAgent(ndcServerInfo.getNDCMapKey());
          stopServerAgent();
          return;
        }
        else if(rc == -1){
          cmonLog.errorLog(className, "run", "", "","DR/Static scalling happened, So will make connection with updated NDC = "+ ndcServerInfo.getNDCAddressByConnectingMode());
          continue; // if got NDCs ip and port is/are different, need to make reported change..say port change
        }
        
        //Send server info and parse the message received from NDC as response
        
        if(!isConnectionSwitchAcknowleged){
          
          isConnectionSwitchAcknowleged = false; // Need to reset.
          acknowledgeSwitchConnection();
        }
        
        // The server info about to be built reflects the new configuration, so the pending update
        // flag is dropped before it is built.
        if (isCmonConfigUpdated)
        {
          cmonLog.debugLogAlways(className, "sendServerInfo", "", "", "Making isCmonConfigUpdated = false, NDC = " + ndcServerInfo);
          isCmonConfigUpdated = false;
        }
        
        // The config loop starts only after the server info exchange. A failure goes back to
        // createConnection.
        if(sendServerInfoAndParseResponse() == -1)
          continue;
        
        // Zero makes the first config request go out at once, since the current time is always at
        // least 0, and restarts the schedule from now.
        nextGetConfigTimeStamp = 0;
        
        while (true)
        {
          boolean needSendConfigMsg = false;
          if(System.currentTimeMillis() >= getNextGetConfigTime())
          {
            cmonLog.debugLog(className, "run", "", "", "Time to send config request...");
            needSendConfigMsg = true;
          }
    
          if(sendConfigRequestAndParseResponse(needSendConfigMsg) == -1)
          {
            closeControlConnection();
            break;//Break this loop and start again
          }
        
          // Set from outside through setCmonConfigUpdated. Breaking out makes the outer loop
          // resend the server info on the current connection without closing it.
          if(isCmonConfigUpdated())
          {
            isCmonConfigUpdated = false;
            cmonLog.debugLogAlways(className, "run", "", "", "CavMonAgent Configuration changed, so sending updated server info to NDC = " + ndcServerInfo);
            break; //Break this loop and start again, it will send updated server info again
          }

          //Now check that, NDC is available in Memory, or it has been removed from memory
          
          if(helper.getControllerAddressMap().get(ndcServerInfo.getNDCMapKey()) == null)
          {
            cmonLog.debugLogAlways(className, "run", "", "", " Connected NDC Controller [" + ndcServerInfo + "] is not available in memory. So Closing Server Agent Thread.");
            manager.delServerAgent(ndcServerInfo.getNDCMapKey());
            //Stop running test if any and close the Server Agent thread
            stopServerAgent();
            return;
          }
        }
      }
    }
    catch (Exception ex)
    {
      // Every exit from the loops also removes this agent from the manager.
      cmonLog.stackTraceLog(className, "run", "", "", "Server Agent[" + ndcServerInfo + "] exit, due to exception", ex);
      //Delete the thread object from memory
      manager.delServerAgent(ndcServerInfo.getNDCMapKey());
      closeControlConnection();
    }
  }

  private long getNextGetConfigTime()
  {
    return nextGetConfigTimeStamp;
  }
  /**
   * This method is responsible for calculating the Time 
   * period between two Get Config messages
   */
  private void calculateGetConfigTimePeriod()
  {
    cmonLog.debugLog(className, "calculateGetConfigTimePeriod", "", "", "method called");
    seqNum++;
    // Only the first request after a (re)connect is based on the current time. Later ones advance
    // from the previous schedule, so timing does not drift with read delays. With a 10000 ms
    // interval and a first request at t=1000, requests fall at 11000, 21000 and so on. If the loop
    // falls behind, requests go out back to back until it catches up.
    if(nextGetConfigTimeStamp == 0)
      nextGetConfigTimeStamp = System.currentTimeMillis() + helper.getNDCGetConfigInterval();
    else  
      nextGetConfigTimeStamp = nextGetConfigTimeStamp + helper.getNDCGetConfigInterval();
   
    cmonLog.debugLog(className, "calculateGetConfigTimePeriod", "", "", "Next Config Message Time Stamp = " + helper.getDateAsString(nextGetConfigTimeStamp) + ", Sequence = " + seqNum);
  }
  /**
   * this function is responsible to populate ServerMessage Object
   *
   * @return the populated ServerMessage object
   */
  private ServerMessage getServerMessage()
  {
    String agentType = "Java";
    String osType = System.getProperty("os.name");
    String cmonHOME = "";
    String hostName = "";
    String serverName = "";
    long lastConnectionTimeStampDuration;
    long lastConnectionTimeStamp;
    String lastConnectionDestination;
    ServerMessage serverMessage;
    
    //Linux change to LinuxEx
    if(osType.equalsIgnoreCase("Linux"))
      osType = "LinuxEx";
    
    //SunOS change to Solaris
    if(osType.equalsIgnoreCase("SunOS"))
    {
      cmonLog.debugLogAlways(className, "getServerMessage", "", "", "setting (Solaris) as o.s type in case of o.s type is (SunOS)");
      osType = "Solaris";//(Solaris)
    }
    

    //get cmon home Path
    if (osType.trim().toLowerCase().startsWith("win"))
    {
      cmonHOME = CmonConfig.getCmonWorkPath();
      // Cut at the first "\bin", so "C:\cmon\bin" gives "C:\cmon".
      if (cmonHOME.indexOf("\\bin") > -1)
        cmonHOME = cmonHOME.substring(0, cmonHOME.indexOf("\\bin"));
    }
    else
      cmonHOME = CmonConfig.getCmonWorkPath();

    //osname can be like, Windows 2003, so just we need here is Windows
    if (osType.indexOf(" ") > -1)
      osType = osType.substring(0, osType.indexOf(" "));

    hostName = helper.getHostName("HOST");

    //In our server message hostname will be used as ServerName
    serverName = helper.getServerName();

    // A blank server name falls back to the host name, and that value is kept in the helper for
    // later messages.
    if(serverName.trim().equals(""))
    {
      serverName = hostName;
      helper.setServerName(serverName);
    }
    
    String serverIp = "NA";
    
    try 
    {
      // If the local address cannot be read, the IP is sent as "NA".
      serverIp = controlConnectionMngr.getConnection().getLocalHost();
    } 
    catch (ConnectionException ce) 
    {
    }

    //Get the last connected NDC Host and Time Span in ms if it is connected
    ReroutedNDCServerInfo reroutedNDCServerInfo = ndcServerInfo.getReroutedNDCServerInfo();
    
    // Without rerouted info these defaults go out: timestamp -1, duration 0, destination NA.
    lastConnectionTimeStamp = -1;
    lastConnectionTimeStampDuration = 0;
    lastConnectionDestination = "NA";

    if(reroutedNDCServerInfo != null)
    {
      //Time at which last successful local connection with Parent NDC 
      lastConnectionTimeStamp = ndcServerInfo.getReroutedNDCServerInfo().getLastSucessConnectTimeStamp();
      
      //Time span of last successful local connection with Parent NDC
      if(reroutedNDCServerInfo.getLastSucessDisConnectTimeStamp() == -1 &&
           reroutedNDCServerInfo.getLastSucessConnectTimeStamp() > 0 )
      {
        lastConnectionTimeStampDuration = System.currentTimeMillis() - reroutedNDCServerInfo.getLastSucessConnectTimeStamp();
      } 
      else if(reroutedNDCServerInfo.getLastSucessDisConnectTimeStamp() > reroutedNDCServerInfo.getLastSucessConnectTimeStamp())
      {
        lastConnectionTimeStampDuration = reroutedNDCServerInfo.getLastSucessDisConnectTimeStamp() - reroutedNDCServerInfo.getLastSucessConnectTimeStamp();
      }

      //Last IP and HostName of Parent NDC to which local connection was established
      lastConnectionDestination = reroutedNDCServerInfo.getLastSucessNDCAdress();
    }

    //Create Server Message of String type   
    serverMessage = new ServerMessage.ServerMessagePropBuilder()
    .setEnvName(helper.getEnvName())
    .setTierName(helper.getTierName())
    .setServerIp(serverIp)
    .setInstanceName(helper.getInstanceName())
    .setCmonVersion(helper.getCmonVersion())
    .setServerName(serverName)
    .setMachineType(osType)
    .setCmonHome(cmonHOME)
    .setCmonPid(CmonUtils.getPID())
    .setAgentType(agentType)
    .setHostName(hostName)
    .setRequestType(ndcServerInfo.getConnectionRequestType())
    .setLastConnectionDestination(lastConnectionDestination)
    .setLastConnectionDuration(lastConnectionTimeStampDuration)
    .setLastConnectionTimeStamp(lastConnectionTimeStamp)
    .setSupportedProtocols(getProtocolList())
    .setCmonEnvLastModifiedTime(helper.getLastModifiedCmonEnvFile())
    .setProjectKey(helper.getProjectKey())
    .setAuthToken(helper.getAuthToken())
    .setProtoVersion(helper.getProtoVersion())
    .setAgentHelper(helper)
    .setTag(helper.getResolvedTag())
    .setAttributes(helper.getResolvedAttr())
    .build();

    return serverMessage;
  }

  /**
   *
   * This method is used to stop the running test
   */
  public void stopRunningTest()
  {
    cmonLog.debugLog(className, "stopRunningTest", "", "", "method called");

    //Handle all type of running test
    testRunObserver.setStopTest();
  }

  public NDCServerInfo getNdcServerInfo()
  {
    return ndcServerInfo;
  }

  public void setNdcServerInfo(NDCServerInfo ndcServerInfo)
  {
    this.ndcServerInfo = ndcServerInfo;
  }

  public boolean isCmonConfigUpdated()
  {
    return isCmonConfigUpdated;
  }

  public void setCmonConfigUpdated(boolean isCmonConfigUpdated)
  {
    this.isCmonConfigUpdated = isCmonConfigUpdated;
  }
  /**
   * This method will close the connection with respect to the NDC Controller
   * and stop the running test if any.
   */
  public void stopServerAgent()
  {
    try
    {
      //Close the connection with the ndc controller
      closeControlConnection();

      stopRunningTest();
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "stopServerAgent", "", "", "Caught exception in stoping Server Agent Thread for NDC Controller [" + ndcServerInfo + "]", ex);
    }
  }
}
