/*
 * Handles the typed messages an NDC controller sends to this agent. Each public method casts the
 * generic NDCResponseMessage to the subclass it expects, traces the raw text, and then does one of
 * two things: it updates the shared NDCServerInfo and ServerAgentHelper, or it hands work to
 * TestRunObserver or to a newly started thread. The connection-related methods return a byte
 * status to their caller: -1 when the target NDC changed or the link must drop, 1 to carry on, and
 * 4 when the controller address map was already re-keyed here. That map is keyed by the connecting
 * address, so every change of target removes the entry under the previous address and re-puts
 * ndcServerInfo under the new one. Test runs are identified by a "testRun_partition" key.
 */
package com.dorrerio.monitoring.agent.registration.message;

import com.dorrerio.monitoring.agent.CavMonAgent;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.TestRunMgr;
import com.dorrerio.monitoring.agent.registration.NDCServerAddress;
import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.ReroutedNDCServerInfo;
import com.dorrerio.monitoring.agent.registration.ServerAgentHelper;
import com.dorrerio.monitoring.agent.registration.TestRunController;
import com.dorrerio.monitoring.agent.registration.TestRunObserver;
import com.dorrerio.monitoring.agent.registration.autobuildupgrade.AutoUpgradeCmonBuild;
import com.dorrerio.monitoring.agent.registration.executor.RunCommandExecutor;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

/**
 * Holds only references to collaborators; every state change it makes lands in the shared
 * ndcServerInfo, helper or observer, so those objects must be the same instances the connection
 * loop reads.
 */
public class NDCResponseMessageHandler {

  /**
   * Fixed tag passed as the first argument of every log and trace call, so entries from this
   * handler can be grouped.
   */
  private String className = "NDCResponseMessageHandler";
  private CmonLog cmonLog; 
  private CmonTraceLog cmonTraceLog;
  /**
   * Connection state for one NDC link. Methods here rewrite its target (master, backup, assigned
   * or Saas), request type, cluster flag and retry policy.
   */
  private NDCServerInfo ndcServerInfo;
  /**
   * Shared agent settings: identity names, protocol, TLS and proxy options, auth token and the
   * controller address map. Several methods change it as well as read it.
   */
  private ServerAgentHelper helper;
  private TestRunObserver testRunObserver;
  private TestRunMgr testRunMgr;
  
  
  /**
   * Stores the collaborators as given and performs no null checks. Any null here surfaces later as
   * a NullPointerException inside the first handler that uses it.
   */
  public NDCResponseMessageHandler(CmonLog cmonLog, CmonTraceLog cmonTraceLog, NDCServerInfo ndcServerInfo, ServerAgentHelper helper, TestRunObserver testRunObserver, TestRunMgr testRunMgr) {
    this.cmonLog = cmonLog;
    this.cmonTraceLog = cmonTraceLog;
    this.ndcServerInfo = ndcServerInfo;
    this.helper = helper;
    this.testRunObserver = testRunObserver;
    this.testRunMgr = testRunMgr;
  }
  
  /**
   * Copies any non-null server, tier and instance names from the message into helper, so a field
   * that is absent keeps its earlier value; the cluster-mode field is applied after those.
   */
  public void logNDCServerInfoResponse(NDCResponseMessage ndcResponseMsg, String fromNDCMsg) {

    cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getNDCAddressByConnectingMode() + "]", -1, "Message from NDC = " + fromNDCMsg, "");
    // The caller must route only NDCServerInfoMessage instances here. Any other subclass throws
    // ClassCastException before anything is logged or changed.
    NDCServerInfoMessage ndcServerInfoMsg = (NDCServerInfoMessage) ndcResponseMsg;

    if (ndcServerInfoMsg.getServerName() != null) {
      cmonLog.debugLogAlways(className, "logNDCServerInfoResponse", "", "","Server is found = " + ndcServerInfoMsg.getServerName());
      helper.setServerName(ndcServerInfoMsg.getServerName());
      cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getActiveNDCAddress() + "]", -1, "Recieved Server from NDC = " + ndcServerInfoMsg.getServerName(), "");
    }

    if (ndcServerInfoMsg.getTierName() != null) {
      cmonLog.debugLogAlways(className, "logNDCServerInfoResponse", "","" ,"Tier is found = " + ndcServerInfoMsg.getTierName());
      helper.setTierName(ndcServerInfoMsg.getTierName());
      cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getActiveNDCAddress() + "]", -1, "Recieved Tier from NDC = " + ndcServerInfoMsg.getTierName(), "");
    }

    if (ndcServerInfoMsg.getIntanceName() != null) {
      cmonLog.debugLogAlways(className, "logNDCServerInfoResponse", "", "","Instance is found = " + ndcServerInfoMsg.getIntanceName());
      helper.setInstanceName(ndcServerInfoMsg.getIntanceName());
      cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getActiveNDCAddress() + "]", -1, "Recieved Instance from NDC = " + ndcServerInfoMsg.getIntanceName(), "");
    }
    
    // A cluster mode of -1 means the field was not sent, and the current setting is kept. A value
    // of 1 enables cluster mode. Any other non-negative value, for example 0, disables it and also
    // points the link back at the master NDC with a master request type.
    if (ndcServerInfoMsg.getClusterMode() > -1) {
      
      if (ndcServerInfoMsg.getClusterMode() == 1) {
        ndcServerInfo.setClusterMode(true /*enable*/); 
      } else {
        ndcServerInfo.setClusterMode(false /*disable*/);
        ndcServerInfo.setConnectionRequestType(NDCServerInfo.MASTER_CONN_REQUEST);
        ndcServerInfo.setConnectNDC(NDCServerInfo.CONNECT_MASTER_NDC);
      }
      cmonLog.debugLogAlways(className, "logNDCServerInfoResponse", "","" ,"Updateing cluster mode status = " + ndcServerInfo.isClusterMode());
    }
  }
  
  /**
   * Handles the Saas controller's reply that names the main NDC. On an error status it changes
   * nothing and returns -1. On success it records the main NDC host, port and protocol, re-keys
   * the controller map, stores the auth token and protocol version, and still returns -1, so every
   * path ends the current Saas connection.
   */
  public byte switchFromSaasToMainNDC(NDCResponseMessage ndcResponseMsg, String fromNDCMsg) {
    
    NDCSaasMessage ndcSaasMessage = (NDCSaasMessage) ndcResponseMsg;

    cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getActiveNDCAddress() + "]", -1, "Message from NDC = " + ndcSaasMessage.toString(), "");
    
    // Any status code above 0 counts as an error. A status of 0 or below falls through to the
    // switch.
    if(ndcSaasMessage.getStatusCode() > 0) {
      cmonLog.debugLogAlways(className, "switchFromSaasToMainNDC", "", "","Error Status comming from Saas controller. Error code = " + ndcSaasMessage.getErrorCode()
                           + ", Error Message = " + ndcSaasMessage.getErrorMsg());
      cmonLog.debugLogAlways(className, "switchFromSaasToMainNDC", "", "", ndcServerInfo + "\nGoing to break connection from Saas");
      return -1;// Send the -1 to caller that indiated the connection to be disconnect with NDC
    } else {
      cmonLog.debugLogAlways(className, "switchFromSaasToMainNDC", "", "","Going to switch Saas controller to Main NDC");
    }
    
    // Captured before setConnectNDC below, so the map removal further down uses the address that
    // was in effect when the message arrived, not the new main NDC address.
    String oldNDCAddress = ndcServerInfo.getNDCAddressByConnectingMode();

    ndcServerInfo.setConnectionRequestType(NDCServerInfo.MASTER_CONN_REQUEST);
    ndcServerInfo.setConnectNDC(NDCServerInfo.CONNECT_MASTER_NDC);
    
    // A null protocol leaves the previous connection type in helper unchanged. The secured flag
    // below is still recomputed, so it becomes false in that case.
    if (ndcSaasMessage.getProtocol() != null) {
      helper.setConnectionType(ndcSaasMessage.getProtocol());
    }
    
    // Only "WSS", in any letter case, turns on secured connections. For example "ws", "http" or a
    // null protocol all give false, and that flag then feeds the NDCServerAddress built below.
    if (ndcSaasMessage.getProtocol() != null && ndcSaasMessage.getProtocol().equalsIgnoreCase("WSS")) {
      helper.setSecuredConn(true);
    } else {
      helper.setSecuredConn(false);
    }

    NDCServerAddress ndcServerAddress = null;
    
    // Set Main NDC Address
    if (ndcServerInfo.getMainNDCServer() == null) {
      
      ndcServerAddress = new NDCServerAddress(ndcSaasMessage.getHost(),
                                             ndcSaasMessage.getPort(),
                                             NDCServerAddress.PRIMARY,
                                             helper.isSecuredConn(),
                                             helper.getProxyHost(),
                                             helper.getProxyPort(),
                                             helper.getProxyURL(),
                                             helper.getProxyUser(),
                                             helper.getProxyPassword(), 
                                             helper.isVerifyServerCert(), 
                                             helper.isVerifyHostName(), 
                                             helper.getServerCACertPath(), 
                                             helper.getClientCertPath(), 
                                             helper.getClientKeyPath(), 
                                             helper.isAcceptSelfSignedCert(),
                                             helper.isAcceptExpiredCert(),
                                             helper.isAcceptRevokedCert()
                                             );

      ndcServerInfo.setMainNDCServer(ndcServerAddress);

      cmonLog.debugLogAlways(className, "switchFromSaasToMainNDC", "", "","Saas Info = " + oldNDCAddress + ", Setting Main NDC [" + ndcSaasMessage.getHost()+ ":" +ndcSaasMessage.getPort() + "]");

    } else {
      NDCServerAddress mainNDCAddress = ndcServerInfo.getMainNDCServer();
      mainNDCAddress.getConnectionInfo().setHost(ndcSaasMessage.getHost());
      mainNDCAddress.getConnectionInfo().setPort(ndcSaasMessage.getPort());

      cmonLog.debugLogAlways(className, "switchFromSaasToMainNDC", "", "","Saas Info " + oldNDCAddress + ", Updating Main NDC Host and Port [" + ndcSaasMessage.getHost() + ":" + ndcSaasMessage.getPort()+"]");

    }

    // The old entry is removed only when a mapping exists. The put that follows always runs, so
    // after this block ndcServerInfo is reachable under its current connecting address.
    if (helper.getControllerAddressMap().get(oldNDCAddress) != null && 
        !helper.getControllerAddressMap().get(oldNDCAddress).equals("")) {
      cmonLog.debugLogAlways(className, "switchFromSaasToMainNDC", "", "","Removing Server Agent Connection Info form ServerAgent Controller Map = " + oldNDCAddress);
      helper.getControllerAddressMap().remove(oldNDCAddress);
    }
    
    // register NDC server info under its current connecting address
    helper.getControllerAddressMap().put(ndcServerInfo.getNDCAddressByConnectingMode(), ndcServerInfo);
    
    // Set Auth Token received from SAAS controller
    helper.setAuthToken(ndcSaasMessage.getAuthtoken());
    
    // Set Protocol version send by SASS controller
    helper.setProtoVersion(ndcSaasMessage.getProtoVer());
    
    cmonLog.debugLogAlways(className, "switchFromSaasToMainNDC", "", "", ndcServerInfo + "\nGoing to break connection from Saas");
    
    return -1; //Send the -1 to caller that indiated the connection to be disconnect with NDC
  }
  
  /**
   * Applies a status message from the connected NDC. It returns -1 when the link must be
   * re-established, either after a Saas auth error or after failing over to the other NDC, and
   * returns 1 otherwise.
   */
  public byte updateNDCServerInfo(NDCResponseMessage ndcResponseMsg, String fromNDCMsg) {
    NDCServerStatusMessage ndcServerStatusMsg = (NDCServerStatusMessage) ndcResponseMsg;
    
    cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getActiveNDCAddress() + "]", -1, "Message from NDC = " + fromNDCMsg, "");
    cmonLog.debugLogAlways(className, "updateNDCServerInfo", "", "","Recieved message from NDC [" + ndcServerInfo + "] = " + ndcServerStatusMsg.toString());
  
    
    // This check applies only in Saas mode. getResult() is dereferenced only when isSaasMode() is
    // true, thanks to short-circuit evaluation, so a null result is tolerated outside Saas mode.
    if (ndcServerInfo.isSaasMode() && ndcServerStatusMsg.getResult().equalsIgnoreCase("ERROR")) {
      
      cmonLog.debugLogAlways(className, "updateNDCServerInfo", "", "","" + ndcServerInfo.getNDCAddressByConnectingMode() + ", Error Code = " + ndcServerStatusMsg.getErrorCode() + 
                                                                            ", Auth Token is not valid send by NDC " + ndcServerStatusMsg.getErrorMsg() );
      // Switch back to the Saas controller only when NDC sends a valid error code
      if (ndcServerStatusMsg.getErrorCode() > -1) {
        ndcServerInfo.setConnectNDC(NDCServerInfo.CONNECT_SAAS_CONTROLLER);
        ndcServerInfo.setConnectionRequestType(NDCServerInfo.SAAS_CONN_REQUEST);
        helper.setConnectionType(helper.getSaasProtocol());
      }
      
      return -1;
    }
    
    // Retry values override the current policy only when positive. For example, a max retry of 5
    // replaces the stored value, while 0 or -1 keeps whatever the policy held before.
    if (ndcServerStatusMsg.getMaxRetry() > 0 ) {
      cmonLog.debugLogAlways(className, "updateNDCServerInfo", "", "","Recieved Max Retry Connection from NDC, updating into memory = " + ndcServerStatusMsg.getMaxRetry());

      ndcServerInfo.getRetryPolicy().setMaxRetry(ndcServerStatusMsg.getMaxRetry());
    }
    
    if (ndcServerStatusMsg.getRetryInterval() > 0) {
      cmonLog.debugLogAlways(className, "updateNDCServerInfo", "", "","Recieved Retry Interval from NDC, updating into memory = " + ndcServerStatusMsg.getRetryInterval());
      ndcServerInfo.getRetryPolicy().setRetyrInterval(ndcServerStatusMsg.getRetryInterval());
    }
    
    if (ndcServerStatusMsg.getClusterMode() > -1) {
      
      if (ndcServerStatusMsg.getClusterMode() == 1) {
        ndcServerInfo.setClusterMode(true /*enable*/); 
      } else {
        ndcServerInfo.setClusterMode(false /*disable*/);
        ndcServerInfo.setConnectionRequestType(NDCServerInfo.MASTER_CONN_REQUEST);
        ndcServerInfo.setConnectNDC(NDCServerInfo.CONNECT_MASTER_NDC);

      }
      cmonLog.debugLogAlways(className, "updateNDCServerInfo", "", "","Updateing cluster mode status = " + ndcServerInfo.isClusterMode());
    }
    
    // Only state "0" acts. Any other non-empty state, such as "1", is just logged and the method
    // returns 1. A null or empty state takes the else branch below.
    if (ndcServerStatusMsg.getState() != null && !ndcServerStatusMsg.getState().equals("")) {
      cmonLog.debugLogAlways(className, "updateNDCServerInfo", "", "","Recieved NDC State " + ndcServerStatusMsg.getState());
      
      if (ndcServerStatusMsg.getState().equals("0")) { // connected NDC is reported as down
        cmonLog.debugLogAlways(className, "updateNDCServerInfo", "", "","Connection is going to made with primary, hence changing the request type to 1");
        
        // The request type becomes master even when no backup is configured, so the next reconnect
        // uses a master request whichever branch follows.
        ndcServerInfo.setConnectionRequestType(NDCServerInfo.MASTER_CONN_REQUEST);
        
        // With at least one backup configured, the target toggles. A link on the master moves to
        // the backup, and a link on the backup or any other target moves to the master. Without
        // backups the agent stays put and returns 1.
        if (ndcServerInfo.getBackupNDCServerList().size() > 0) {
            
          // Read before the toggle so it holds the address of the NDC reported down. That address
          // is used as the trace tag and as the map key to remove.
          String connector = ndcServerInfo.getNDCAddressByConnectingMode();
          
          // If current controller is primary controller then switch over to secondary controller else vice versa
          if(ndcServerInfo.getConnectNDC() == NDCServerInfo.CONNECT_MASTER_NDC) {
            ndcServerInfo.setConnectNDC(NDCServerInfo.CONNECT_BACKUP_NDC);
          } else {
            ndcServerInfo.setConnectNDC(NDCServerInfo.CONNECT_MASTER_NDC);
          }
          
          cmonLog.debugLogAlways(className, "NDC[" + ndcServerInfo.getActiveNDCAddress() + "]", "", "", "Connected NDC [" + ndcServerInfo.getActiveNDCAddress() + "] has been down, switching to alternative NDC Controller " + ndcServerInfo.getNDCAddressByConnectingMode());
          
          cmonTraceLog.monitorLog(className, "NDC[" + connector + "]", -1, "Connected NDC [" + ndcServerInfo.getActiveNDCAddress() +"] has been down, switching to alternative NDC Controller " + ndcServerInfo.getNDCAddressByConnectingMode(), "");
         
          if (helper.getControllerAddressMap().get(connector) != null && !helper.getControllerAddressMap().get(connector).equals("") ) {
            cmonLog.debugLogAlways(className, "updateNDCServerInfo", "", "","Removing Server Agent Connection Info form ServerAgent Controller Map = " + connector);
            helper.getControllerAddressMap().remove(connector);
          }
          
          // register NDC server info under its current connecting address
          helper.getControllerAddressMap().put(ndcServerInfo.getNDCAddressByConnectingMode(), ndcServerInfo);
          return -1;//NDC Address has been changed, NDC need to reconnect   
          
        } else {
          cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getActiveNDCAddress() + "]", -1, "Primary NDC [" + ndcServerInfo.getActiveNDCAddress() +" has been] down, but back up NDC is not configured, so will continue on primary server", ""); 
          cmonLog.debugLogAlways(className, "updateNDCServerInfo", "", "","Primary NDC [" + ndcServerInfo.getActiveNDCAddress() +"] has been down, but back up NDC is not configured, so will continue on primary server");
        }
        
        
      } 
      
    } else { // no state received
      cmonLog.debugLog(className, "updateNDCServerInfo", "", "","Server Agent connection with Active NDC = " + ndcServerInfo.getActiveNDCAddress());
    }
    return 1;
  }
  
  
  public void handleBlackListMessage( NDCResponseMessage ndcResponseMsg, String fromNDCMsg) {
    
    NDCBlackListMessage ndcBlackListMsg = (NDCBlackListMessage) ndcResponseMsg;

    cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getActiveNDCAddress() + "]", -1, "Message from NDC = " + fromNDCMsg, "");
    
    if (ndcBlackListMsg.getMaxRetry() > 0 ) {
      ndcServerInfo.getRetryPolicy().setMaxRetry(ndcBlackListMsg.getMaxRetry());
    }
    
    if (ndcBlackListMsg.getRetryInterval() > 0) {
      ndcServerInfo.getRetryPolicy().setRetyrInterval(ndcBlackListMsg.getRetryInterval());
    }
    
    if (ndcBlackListMsg.getClusterMode() > -1) {
      
      if (ndcBlackListMsg.getClusterMode() == 1) {
        ndcServerInfo.setClusterMode(true /*enable*/); 
      } else {
        ndcServerInfo.setClusterMode(false /*disable*/);
        ndcServerInfo.setConnectionRequestType(NDCServerInfo.MASTER_CONN_REQUEST);
        ndcServerInfo.setConnectNDC(NDCServerInfo.CONNECT_MASTER_NDC);
      }
      cmonLog.debugLogAlways(className, "handleBlackListMessage", "", "","Updated cluster mode status = " + ndcServerInfo.isClusterMode()+ ", Retry Policy = " + ndcServerInfo.getRetryPolicy());
    }
  }

  /**
   * Points the link at the NDC named in a reroute message. It creates or updates the rerouted
   * address, applies retry overrides and the protocol, and then uses the cluster mode to choose
   * the target. It returns 4 when it re-keyed the controller map itself or when cluster mode was
   * absent, and 1 when the link already sits on the master NDC.
   */
  public byte handleRerouteMessage(NDCResponseMessage ndcResponseMsg, ServerAgentHelper helper, String fromNDCMsg) {
    
    NDCRerouteConnMessage rerouteMsg = (NDCRerouteConnMessage) ndcResponseMsg;

    cmonTraceLog.monitorLog(className,  "NDC[" + ndcServerInfo.getNDCAddressByConnectingMode() + "]", -1, "Reroute Message from NDC = " + fromNDCMsg, "");

    // All settings below are read from this.helper, the instance field, including the proxy and
    // TLS options of a new rerouted address.
    ReroutedNDCServerInfo reroutedNDCServerInfo = ndcServerInfo.getReroutedNDCServerInfo();
    
    // The first reroute builds a REROUTED address and attaches it to ndcServerInfo. Later reroutes
    // change only the host and port of that same object.
    if (reroutedNDCServerInfo == null) {
      
      NDCServerAddress ndcServerAddress = new NDCServerAddress(rerouteMsg.getReRouteNDChost(), rerouteMsg.getReRouteNDCPort(),
                                                               NDCServerAddress.REROUTED, this.helper.isSecuredConn(),
                                                               this.helper.getProxyHost(), this.helper.getProxyPort(),
                                                               this.helper.getProxyURL(), this.helper.getProxyUser(),
                                                               this.helper.getProxyPassword(), this.helper.isVerifyServerCert(), 
                                                               this.helper.isVerifyHostName(), this.helper.getServerCACertPath(), 
                                                               this.helper.getClientCertPath(), this.helper.getClientKeyPath(), 
                                                               this.helper.isAcceptSelfSignedCert(),
                                                               this.helper.isAcceptExpiredCert(),
                                                               this.helper.isAcceptRevokedCert());
      reroutedNDCServerInfo = new ReroutedNDCServerInfo(ndcServerAddress);
      
      cmonLog.debugLogAlways(className, "handleRerouteMessage", "", "","Setting assigned NDC [" + rerouteMsg.getReRouteNDChost() + ":" + rerouteMsg.getReRouteNDCPort() + "]");
      ndcServerInfo.setReroutedNDCServerInfo(reroutedNDCServerInfo);
    } else {
      reroutedNDCServerInfo.getNdcAddress().getConnectionInfo().setHost(rerouteMsg.getReRouteNDChost());
      reroutedNDCServerInfo.getNdcAddress().getConnectionInfo().setPort(rerouteMsg.getReRouteNDCPort());

      cmonLog.debugLogAlways(className, "handleRerouteMessage", "", "","Updating assigned NDC [" + rerouteMsg.getReRouteNDChost() + ":" + rerouteMsg.getReRouteNDCPort() + "]");
    }
   
    cmonLog.debugLogAlways(className, "handleRerouteMessage", "", "","Setting rerouting request to connect assigned NDC [" + rerouteMsg.getReRouteNDChost() + ":" + rerouteMsg.getReRouteNDCPort() 
                         + "] and connection request type = " + NDCServerInfo.SECONDARY_CONN_REQUEST);
    
    if (rerouteMsg.getMaxRetryCount() > 0) {
      ndcServerInfo.getRetryPolicy().setMaxRetry(rerouteMsg.getMaxRetryCount());
    }
    if (rerouteMsg.getRetryInterval() > 0) {
      ndcServerInfo.getRetryPolicy().setRetyrInterval(rerouteMsg.getRetryInterval());
    }
    cmonLog.debugLogAlways(className, "handleRerouteMessage", "", "","Updated Retry Policy = " + ndcServerInfo.getRetryPolicy());
    
    // Unlike the Saas switch, this sets the connection type from the message with no null check,
    // so a missing protocol is stored as null.
    this.helper.setConnectionType(rerouteMsg.getReRouteNDCProtocol());
    cmonLog.debugLogAlways(className, "handleRerouteMessage", "", "","Updated connection type = " + this.helper.getConnectionType());

    
    // A cluster mode of -1 skips the target change entirely and falls through to return 4 with the
    // map untouched.
    if (rerouteMsg.getClusterMode() > -1) {
      // Captured before any setConnectNDC call so the stale map entry can still be found and
      // removed.
      String connector = ndcServerInfo.getNDCAddressByConnectingMode();
      
      // With cluster mode enabled, the next connection goes to the assigned (rerouted) NDC with a
      // secondary request type, and the map is re-keyed to that address.
      if (rerouteMsg.getClusterMode() == 1) {
        ndcServerInfo.setClusterMode(true /*enable*/); 
        
        cmonLog.debugLogAlways(className, "handleRerouteMessage", "", "","Updated cluster mode status " + ndcServerInfo.isClusterMode());
        
        ndcServerInfo.setConnectNDC(NDCServerInfo.CONNECT_ASSIGNED_NDC);
        ndcServerInfo.setConnectionRequestType(NDCServerInfo.SECONDARY_CONN_REQUEST);
        cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getActiveNDCAddress() + "]", -1, "Cluster Mode is enabled, Connection will switch to NDC[" 
                                + rerouteMsg.getReRouteNDChost() + ":" + rerouteMsg.getReRouteNDCPort() + "] and connection request type = " + NDCServerInfo.SECONDARY_CONN_REQUEST, "");
        
        if (this.helper.getControllerAddressMap().get(connector) != null && !this.helper.getControllerAddressMap().get(connector).equals("")) {
           cmonLog.debugLogAlways(className, "handleRerouteMessage", "", "","Removing Server Agent Connection Info form ServerAgent Controller Map = " + connector);
           this.helper.getControllerAddressMap().remove(connector);
         }

         // register NDC server info under its current connecting address
         this.helper.getControllerAddressMap().put(ndcServerInfo.getNDCAddressByConnectingMode(), ndcServerInfo);
         
        return 4; //4 = we have already updated controller address map in above code
        
      } else {
        // In this branch getMainNDCServer() is dereferenced in both the log line and the
        // comparison, so a main NDC address must already be set when the cluster mode is disabled.
        ndcServerInfo.setClusterMode(false /*disable*/);
        cmonLog.debugLogAlways(className, "handleRerouteMessage", "", "","Updated cluster mode status " + ndcServerInfo.isClusterMode() + ", Connect Mode NDC [" + ndcServerInfo.getNDCAddressByConnectingMode() + 
                             "], Master NDC[" + ndcServerInfo.getMainNDCServer().getConnectionInfo().getHost() + ":" + ndcServerInfo.getMainNDCServer().getConnectionInfo().getPort() + "]");
        
        // Compares the connecting address with "host:port" built from the main NDC. For example, a
        // connecting address of "hostA:7892" against main host "hostA" and port 7892 matches, so
        // only the mode is reset and the method returns 1. "hostB:7892" differs, so the link
        // switches to the master, re-keys the map and returns 4.
        if (!ndcServerInfo.getNDCAddressByConnectingMode().equals(ndcServerInfo.getMainNDCServer().getConnectionInfo().getHost() + ":" + ndcServerInfo.getMainNDCServer().getConnectionInfo().getPort())) {

          ndcServerInfo.setConnectNDC(NDCServerInfo.CONNECT_MASTER_NDC);
          ndcServerInfo.setConnectionRequestType(NDCServerInfo.MASTER_CONN_REQUEST);
          cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getActiveNDCAddress() + "]", -1, "Cluster Mode is disabled, Connection will switch to Master NDC[" 
                                  + ndcServerInfo.getMainNDCServer().getConnectionInfo().getHost() + ":" + ndcServerInfo.getMainNDCServer().getConnectionInfo().getPort() +  "] and connection request type = " + NDCServerInfo.MASTER_CONN_REQUEST, "");
                
          if (this.helper.getControllerAddressMap().get(connector) != null && !this.helper.getControllerAddressMap().get(connector).equals("")) {
            cmonLog.debugLogAlways(className, "handleRerouteMessage", "", "","Removing Server Agent Connection Info form ServerAgent Controller Map = " + connector);
            this.helper.getControllerAddressMap().remove(connector);
          }

          // register NDC server info under its current connecting address
          this.helper.getControllerAddressMap().put(ndcServerInfo.getNDCAddressByConnectingMode(), ndcServerInfo);
          
          return 4; //4 = we have already updated controller address map in above code
        } else { //Currently connected NDC is already the master NDC
          ndcServerInfo.setConnectNDC(NDCServerInfo.CONNECT_MASTER_NDC);
          ndcServerInfo.setConnectionRequestType(NDCServerInfo.MASTER_CONN_REQUEST);
          cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getNDCAddressByConnectingMode() + "]", -1, "Cluster Mode is disabled, Already connected to Master NDC[" 
                  + ndcServerInfo.getMainNDCServer().getConnectionInfo().getHost() + ":" + ndcServerInfo.getMainNDCServer().getConnectionInfo().getPort() +  "] and connection request type = " + NDCServerInfo.MASTER_CONN_REQUEST, "");
      
          return 1; //1 = no need to update the controller address map
        }
      }
    }
    
    return 4;
  }

  /**
   * Works on the testRunObserver parameter, not the field. An unknown test run is logged and
   * otherwise ignored.
   */
  public void logPartitionSwitchMessage( NDCResponseMessage ndcResponseMsg, TestRunObserver testRunObserver, String fromNDCMsg) {
    
    NDCPartitionSwitchMessage ndcPartitionSwitchMsg = (NDCPartitionSwitchMessage) ndcResponseMsg;
    cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getActiveNDCAddress() + "]", -1, "Message from NDC = " + fromNDCMsg, "");

    // Builds the observer's key. For example, test run "1234" with partition 3 gives "1234_3", and
    // a controller registered under that key receives the new partition id.
    String testRunKey = ndcPartitionSwitchMsg.getTestRun() + "_" + ndcPartitionSwitchMsg.getPartitionId();
    
    if (testRunObserver.isTestControllerExist(testRunKey)) {
      cmonLog.debugLogAlways(className, "logPartitionSwitchMessage", "", "", "Recieved Test Run Partition Switch Message from NDC [" + ndcServerInfo + "] = " + ndcPartitionSwitchMsg);
      testRunObserver.sendPartitionSwitchMsg(testRunKey, ndcPartitionSwitchMsg.getNewPartitonId());
      
    } else {
      cmonLog.debugLogAlways(className, "logPartitionSwitchMessage", "", "", "Recieved Test Run Partition Switch Message from NDC [" + ndcServerInfo + "] = " + ndcPartitionSwitchMsg + ", but test [Test Run = "
                            + ndcPartitionSwitchMsg.getTestRun() + ", Parition ID = " + ndcPartitionSwitchMsg.getPartitionId() + "] is not exist");
    }
  }

  /**
   * Stops a controller that is still registered for the same test run under a different partition,
   * so a new request for that test run is not served twice. A null or empty result means there is
   * nothing to stop.
   */
  private void checkTRExistsWithDiffPartition(String testRun, String partitionId) {

    try {
      String pid = testRunObserver.isTRExistsWithDiffPartition(testRun, partitionId);
      if (pid != null && pid.length() > 0) {
        // The returned id is trimmed before building the key. For test run "1234" and a returned "
        // 2", the controller "1234_2" is stopped.
        String testRunKey = testRun + "_" + pid.trim();
        cmonLog.debugLogAlways(className, "checkTRExistsWithDiffPartition", "", "", "Going to stop testRunController for [" + testRunKey + "] as new request with testRun_Partition [" + testRun + "_" + partitionId + "] received.");
        testRunObserver.setStopTest(testRunKey); 
      }
    } catch (Exception ex) {
      cmonLog.errorLog(className, "checkTRExistsWithDiffPartition", "", "", "Exception - " + ex);
    }
  }
  
  
  /**
   * Starts a test run controller on its own thread, unless one is already registered under the
   * message's key. The testRunMgr and testRunObserver parameters, not the fields, are the ones
   * handed to the builder.
   */
  public void parseStartTestRunMessage( NDCResponseMessage ndcResponseMsg, TestRunMgr testRunMgr, TestRunObserver testRunObserver, CmonConfig config, CmonUtils utils, String fromNDCMsg) {

    NDCTestRunMessage ndcTestRunMessage = (NDCTestRunMessage) ndcResponseMsg;
    cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getActiveNDCAddress() + "]", -1, "Message from NDC for New Test Run = " + fromNDCMsg, "");

    // A repeated start message for a running key returns early, so no second controller or thread
    // is created and no other partition is stopped.
    if (testRunObserver.isTestControllerExist(ndcTestRunMessage.getTestRunKey())) {
      cmonLog.debugLogAlways(className, "parseStartTestRunMessage", "", "", "Duplicate Start Test Run message received from NDC [" + ndcTestRunMessage + "], Message = " + ndcTestRunMessage);
      cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getActiveNDCAddress() + "]", -1, "Duplicate Start Test Run message received from NDC [" + ndcTestRunMessage + "], Message = " + ndcTestRunMessage, "");
      return;
    }
    
    // check whether some other testRun with same testRunNum exists in map with different partitionId
    checkTRExistsWithDiffPartition(ndcTestRunMessage.getTestRun(), String.valueOf(ndcTestRunMessage.getPartitionId()));
    
    cmonLog.debugLog(className, "parseStartTestRunMessage", "", "", "Parse start Helper ="+ helper);
    
    // This builder call also passes the license device from the message. The otherwise similar
    // builder in parseMonitorConfigMessage does not set it.
    TestRunController testRunController = new TestRunController.TestRunControllerBuilder(ndcTestRunMessage.getTestRun(), 
                                                                                        ndcTestRunMessage.getPartitionId(), 
                                                                                        testRunObserver)
                                                                             .setCmonConfig(config)
                                                                             .setCmonLog(cmonLog)
                                                                             .setCmonUtils(utils)
                                                                             .setServerInfo(ndcServerInfo)
                                                                             .setProgressInterval(ndcTestRunMessage.getProgressInterval())
                                                                             .setTestRunMgr(testRunMgr)
                                                                             .setAgentHelper(helper)
                                                                             .setCmonTraceLog(cmonTraceLog)
                                                                             .setLicenseDevice(ndcTestRunMessage.getLicenseDevice())
                                                                             .build();
    
    // start() returns at once. The controller runs concurrently, and this method only logs once
    // the thread has been launched.
    Thread testRunControllerThread = new Thread(testRunController, "Test Run Controller [ Test Run" + ndcTestRunMessage.getTestRun() + ", Parition ID = " + ndcTestRunMessage.getPartitionId() + ", NDC [" + ndcServerInfo + "]]");
    testRunControllerThread.start();
    cmonLog.debugLogAlways(className, "parseStartTestRunMessage", "", "", "New Test Run has been started. " + ndcTestRunMessage);
    
  }
  
  /**
   * setStopTest is called before the trace log. A false result is treated as the test having
   * already been removed, and the log then lists the running-test map.
   */
  public void parseEndTestRunMessage( NDCResponseMessage ndcResponseMsg, TestRunObserver testRunObserver, String fromNDCMsg) {
    
    NDCEndTestMessage ndcEndTestMessage = (NDCEndTestMessage) ndcResponseMsg;
    boolean isEndTestSuccess = testRunObserver.setStopTest(ndcEndTestMessage.getTestRunKey());
    cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getActiveNDCAddress() + "]", -1, "Message from NDC for End Test = " + fromNDCMsg, "");

    if (isEndTestSuccess) {
      cmonLog.debugLogAlways(className, "parseEndTestRunMessage", "", "", "End Test recieved from NDC [" + ndcServerInfo + "], " + ndcEndTestMessage );
    } else {
      cmonLog.debugLogAlways(className, "parseEndTestRunMessage", "", "", "Duplicate Test recieved from NDC [" + ndcServerInfo + "], " + ndcEndTestMessage + ", Test already removed from running Test Map " 
                             + testRunObserver.printRunningTestMap());
    }
  }
  
  public void parseEndMonitorMessage( NDCResponseMessage ndcResponseMsg, TestRunObserver testRunObserver, String fromNDCMsg) {
    
    NDCEndMonitorMessage ndcEndMonitorMessage = (NDCEndMonitorMessage) ndcResponseMsg;
    cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getActiveNDCAddress() + "]", -1, "Message from NDC for End Monitor  = " + fromNDCMsg, "");
    
    // If End monitor message does not have monitor Ids then it will be useless
    if (ndcEndMonitorMessage.getMonitorID() == null || ndcEndMonitorMessage.getMonitorID().equals("NA") || ndcEndMonitorMessage.getMonitorID().equals("")) {
      cmonLog.debugLogAlways(className, "parseEndMonitorMessage", "", "", "End Monitor message received from NDC [" + ndcEndMonitorMessage.getNDCAddress() + "], but end monitor ids are not received.");
      
    } else {
      
      if (testRunObserver.isTestControllerExist(ndcEndMonitorMessage.getTestRunKey())) {
        boolean updateStatus = testRunObserver.endMonitor(ndcEndMonitorMessage);
        cmonLog.debugLogAlways(className, "parseEndMonitorMessage", "", "", "Test Run [ Test Run = " + ndcEndMonitorMessage.getTestRun() + ", Partition Id = " + ndcEndMonitorMessage.getPartitionId() 
                                               + "]. End Monitor Update Status = " + updateStatus);
      } else {
        cmonLog.debugLogAlways(className, "parseEndMonitorMessage", "", "", "Test Run [ Test Run = " + ndcEndMonitorMessage.getTestRun() + ", Partition Id = " + ndcEndMonitorMessage.getPartitionId() 
                                                                                                  + "] is not running");
      }
    }
  }

  /**
   * Delivers a monitor list to a test run, starting the run's controller first if none is
   * registered under the key.
   */
  public void parseMonitorConfigMessage( NDCResponseMessage ndcResponseMsg, TestRunObserver testRunObserver , TestRunMgr testRunMgr, CmonUtils utils,CmonConfig cmonConfig, String fromNDCMsg) {

    NDCMonitorConfigMessage ndcMonitorConfigMessage = (NDCMonitorConfigMessage) ndcResponseMsg;
    cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getNDCAddressByConnectingMode() + "]", -1, "Message from NDC for Monitor = " + fromNDCMsg, "");

    // A missing monitor list is only logged
    if (ndcMonitorConfigMessage.getMonitorList() == null) {
      cmonLog.debugLogAlways(className, "parseMonitorConfigMessage", "", "", "Monitor List is not avialable in message. NDC [" + ndcServerInfo + "] " + ndcMonitorConfigMessage);
    }
    
    // When the test run is not yet running, it is started here. Any other partition of the same
    // run is stopped first, as in parseStartTestRunMessage, and the controller is built with the
    // parameters passed to this method.
    if (!testRunObserver.isTestControllerExist(ndcMonitorConfigMessage.getTestRunKey())) {
      cmonLog.debugLogAlways(className, "parseMonitorConfigMessage", "", "", "Monitor List is received from NDC [ " + ndcServerInfo + "] but Test Run ("
                            + ndcMonitorConfigMessage.getTestRun() + "_" + ndcMonitorConfigMessage.getPartitionId() + ") is not started. Test Run is starting before trigger monitors");

      checkTRExistsWithDiffPartition(ndcMonitorConfigMessage.getTestRun(), String.valueOf(ndcMonitorConfigMessage.getPartitionId()));
      
      TestRunController testRunController = new TestRunController.TestRunControllerBuilder(ndcMonitorConfigMessage.getTestRun(),
                                                                                   ndcMonitorConfigMessage.getPartitionId(),
                                                                                   testRunObserver)
                                .setCmonConfig(cmonConfig)
                                .setCmonLog(cmonLog)
                                .setCmonUtils(utils)
                                .setServerInfo(ndcServerInfo)
                                .setProgressInterval(ndcMonitorConfigMessage.getProgressInterval())
                                .setTestRunMgr(testRunMgr)
                                .setAgentHelper(helper)
                                .setCmonTraceLog(cmonTraceLog)
                                .build();
      Thread testRunControllerThread = new Thread(testRunController, "Test Run Controller [ Test Run" + ndcMonitorConfigMessage.getTestRun() + ", Partition Id = " + ndcMonitorConfigMessage.getPartitionId() + ", NDC [" + ndcServerInfo + "]]");        
      testRunControllerThread.start();
    }
    
    
    // Runs in both cases, whether the controller already existed or was started just above.
    boolean updateStatus = testRunObserver.updateMonitorList(ndcMonitorConfigMessage);
    cmonLog.debugLogAlways(className, "parseMonitorConfigMessage", "", "", "Test Run [ Test Run = " + ndcMonitorConfigMessage.getTestRun() + ", Partition Id = " + ndcMonitorConfigMessage.getPartitionId() + "].  Monitor Update Status = "
                           + updateStatus);
  }
  
  /**
   * Updates individual monitors of a running test. getMonitorList() is iterated directly, so the
   * list must not be null for a running test, and each entry needs a non-null monitor id.
   */
  public void parseMonitorUpdateConfigMessage( NDCResponseMessage ndcResponseMsg, TestRunObserver testRunObserver,
                                              TestRunMgr testRunMgr, CmonUtils utils,CmonConfig cmonConfig,
                                              String fromNDCMsg){
    
    NDCMonitorConfigMessage ndcMonitorConfigMessage = (NDCMonitorConfigMessage) ndcResponseMsg;
    cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getActiveNDCAddress() + "]", -1, "Message from NDC for End Monitor  = " + fromNDCMsg, "");
      
      if (testRunObserver.isTestControllerExist(ndcMonitorConfigMessage.getTestRunKey())) {
        
        for (MonParameters monParameters : ndcMonitorConfigMessage.getMonitorList()) {
          
          // Entries whose id is "NA" or empty are skipped one by one. The remaining monitors in
          // the same message are still processed.
          if (monParameters.getMonitorId().equals("NA") || monParameters.getMonitorId().equals("")) {
            cmonLog.debugLogAlways(className, "parseMonitorUpdateConfigMessage", "", "", "Update Monitor message received from NDC [" + ndcMonitorConfigMessage.getNDCAddress() + "], but end monitor ids are not received.");
            
          } else {
            // Marks the entry as an update operation (1) before handing it to the observer. The
            // MonParameters object inside the message is changed in place.
            monParameters.setOperationType((byte) 1); //update operation
            boolean updateStatus = testRunObserver.updateMonitor(ndcMonitorConfigMessage, monParameters);
            cmonLog.debugLogAlways(className, "parseMonitorUpdateConfigMessage", "", "", "Test Run [ Test Run = " + ndcMonitorConfigMessage.getTestRun() + ", Partition Id = " + ndcMonitorConfigMessage.getPartitionId()
                                                                                                              + "]. Update Monitor Status = " + updateStatus);
          }
        }
        
      } else {
        cmonLog.debugLogAlways(className, "parseMonitorUpdateConfigMessage", "", "", "Test Run [ Test Run = " + ndcMonitorConfigMessage.getTestRun() + ", Partition Id = " + ndcMonitorConfigMessage.getPartitionId()
                                                                                                  + "] is not running");
      }
  }

  /**
   * Runs a command request on a separate RunCommandExecutor thread. It uses the ndcInfoObj
   * argument rather than the ndcServerInfo field, and the fields testRunObserver and testRunMgr.
   */
  public void parseRunCommandMessage( NDCResponseMessage ndcResponseMsg, CmonConfig cmonConfig, CmonUtils cmonUtils, NDCServerInfo ndcInfoObj) {
    
    NDCRunCommandMessage runCmdMsg = (NDCRunCommandMessage) ndcResponseMsg;
    
    cmonLog.debugLogAlways(className, "parseRunCommandMessage", "", "", "Received Run Command Request Id = " + runCmdMsg.getRequestId() + ", NDC [" + runCmdMsg.getNDCAddress());
    
    // A new RunCommand reduces the recorded connect retries by one
    ndcInfoObj.setLastConnectRetry(ndcInfoObj.getLastConnectRetry() - 1);
    
    // The executor is given CavMonAgent.nsu_cmonLog for logging, not this handler's cmonLog. Trace
    // output still goes through cmonTraceLog.
    RunCommandExecutor runCommandExecutor = new RunCommandExecutor(runCmdMsg, CavMonAgent.nsu_cmonLog, cmonConfig, cmonUtils, cmonTraceLog, helper, testRunObserver, ndcInfoObj, testRunMgr);
    Thread runCommandExecutorThread = new Thread(runCommandExecutor, "Run Command Executor: Request Id = " + runCmdMsg.getRequestId() + " NDC [" + runCmdMsg.getNDCAddress() + "]");
    runCommandExecutorThread.start();
    
    cmonLog.debugLogAlways(className, "parseRunCommandMessage", "", "", "RunCommand Executor has been started for Run Command Request Id = " + runCmdMsg.getRequestId() + ", NDC [" + runCmdMsg.getNDCAddress());
  }
  
  /**
   * Passes the running-test snapshot straight to the observer and logs the boolean result at debug
   * level only.
   */
  public void logAndUpdateRunningTestInfo( NDCResponseMessage ndcResponseMsg, TestRunObserver testRunObserver) {
    
    RunningTestInfoMessage runningTestInfoMsg = (RunningTestInfoMessage) ndcResponseMsg;
    
    cmonLog.debugLog(className, "logAndUpdateRunningTestInfo", "", "", "Received Test Running Info = " + runningTestInfoMsg);
    
    boolean updateStatus = testRunObserver.updateTestRunningInfo(runningTestInfoMsg);
    
    cmonLog.debugLog(className, "logAndUpdateRunningTestInfo", "", "", "Running Test Info Update Status = " + updateStatus);
    
  }

  /**
   * Starts an automatic upgrade of the installed cmon build when the NDC reports a newer version.
   * Windows hosts, and a request that arrives while an upgrade is already running, are turned away
   * before any comparison.
   */
  public void parseAndUpgradeCmonVersionMessage( NDCResponseMessage ndcResponseMsg, ServerAgentHelper helper,
                                                CmonConfig cmonConfig, CmonUtils utils, String fromNDCMsg) {
    
    NDCCmonVersionMessage ndcCmonVersionMessage = (NDCCmonVersionMessage) ndcResponseMsg;
    cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getNDCAddressByConnectingMode() + "]", -1, "Message from NDC for Monitor = " + fromNDCMsg, "");
    
    cmonLog.debugLogAlways(className, "parseAndUpgradeCmonVersionMessage", "", "", "Received version Message = " + fromNDCMsg);
    
    String osName = System.getProperty("os.name");
    // The check is a case-insensitive prefix test on the trimmed os.name, so "Windows Server" and
    // " windows 10" are both rejected.
    if (osName.trim().toLowerCase().startsWith("win")) { 
      cmonLog.debugLogAlways(className, "parseAndUpgradeCmonVersionMessage", "", "", "Auto upgrade feature is not applicable for windows server("+osName+").");
      cmonLog.errorLog(className, "readMsgFromNDC", "", "", "Auto upgrade feature is not applicable for windows server("+osName+").");
      return;
    }
    
    // helper.autoUpgradeCmonBuild is the shared guard. It is assigned before the upgrade thread
    // starts, so a later version message finds it non-null and returns here.
    if (helper.autoUpgradeCmonBuild != null) {
      cmonLog.debugLogAlways(className, "parseAndUpgradeCmonVersionMessage", "", "", "Auto Build upgrade request already processing, ignoring received duplicate version request + " + ndcCmonVersionMessage);
      return;
    }
    
    String recievedVers = "NA";
    // A net forest type of 1 compares the NetForest-specific version. Every other type compares
    // the plain version.
    if(helper.getNetForestType() == 1) {
      recievedVers = ndcCmonVersionMessage.getNfCmonVersion(); 
    } else {
      recievedVers = ndcCmonVersionMessage.getVersion(); 
    }

    byte cmonVersionStatus = helper.compareCmonVerstion(recievedVers);
    
    cmonLog.debugLogAlways(className, "parseAndUpgradeCmonVersionMessage", "", "", "NDC version comparision with cmon version status = " + cmonVersionStatus);
    
    // The status codes come from compareCmonVerstion. Only 1 starts an upgrade. Codes -1, -2, 0,
    // -3 and -4 are logged, and any other value is silently ignored.
    if (cmonVersionStatus == 1) {
      cmonLog.debugLogAlways(className, "parseAndUpgradeCmonVersionMessage", "", "", "cmon build need to be upgrade because current cmon version is smaller then NDC version.");
      
      // Receives the version that was actually compared. The thread name and the log lines below
      // use getVersion() whichever version field was chosen.
      helper.autoUpgradeCmonBuild = new AutoUpgradeCmonBuild(ndcCmonVersionMessage, cmonLog, cmonConfig, utils, helper, recievedVers, testRunObserver, cmonTraceLog, ndcServerInfo);
      Thread autoUpgradeCmonBuildThread = new Thread(helper.autoUpgradeCmonBuild, "cmon version = " + ndcCmonVersionMessage.getVersion());
      autoUpgradeCmonBuildThread.start();
      
    } else if (cmonVersionStatus == -1) {
      
      cmonLog.debugLogAlways(className, "parseAndUpgradeCmonVersionMessage", "", "", "Version is not detect from received cmon version (" + ndcCmonVersionMessage.getVersion() + "). Latest cmon version = " +
                            ndcCmonVersionMessage.getVersion() + " will not be upgrade."); 
      cmonLog.errorLog(className, "parseAndUpgradeCmonVersionMessage", "", "", "Version is not detect from received cmon version (" + ndcCmonVersionMessage.getVersion() + "). Latest cmon version = " +
                            ndcCmonVersionMessage.getVersion() + " will not be upgrade.");

    } else if (cmonVersionStatus == -2) {
      
      cmonLog.debugLogAlways(className, "parseAndUpgradeCmonVersionMessage", "", "", "Version is not detect from current installed build(" + helper.getCmonVersion() + "). Latest cmon version = " +
                            ndcCmonVersionMessage.getVersion() + " will not be upgrade.");
      cmonLog.errorLog(className, "parseAndUpgradeCmonVersionMessage", "", "", "Version is not detect from current installed build(" + helper.getCmonVersion() + "). Latest cmon version = " +
                         ndcCmonVersionMessage.getVersion() + " will not be upgrade.");

    } else if (cmonVersionStatus == 0) {
      cmonLog.debugLogAlways(className, "parseAndUpgradeCmonVersionMessage", "", "", "Current CMON version(" + helper.getCmonVersion() + ") is same as recieved CMON version = " + ndcCmonVersionMessage.getVersion());

    } else if (cmonVersionStatus == -4) {
      
      cmonLog.debugLogAlways(className, "parseAndUpgradeCmonVersionMessage", "", "", "Invalid CMON version(" + helper.getCmonVersion() + ")");
    } else if (cmonVersionStatus == -3) {
      
      cmonLog.debugLogAlways(className, "parseAndUpgradeCmonVersionMessage", "", "", "Invalid NDC CMON version(" + helper.getCmonVersion() + ")");
      
    }
  }

}
