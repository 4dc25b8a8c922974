/*
 * Tracks every controller address an agent can reach (a primary or SaaS address, a backup list and
 * a rerouted address) and two mode bytes: connectNDC for the controller being connected to and
 * activeNDC for the one in use. getNDCAddressByMode turns a mode byte into its address, and the
 * synchronized accessors build a ConnectionInfo or a "host:port" string from it. getNDCMapKey uses
 * the connecting address as the map key. Adding or replacing backups recomputes the DR flag. The
 * constructor chooses SaaS or primary mode from the given address's type.
 */
package com.dorrerio.monitoring.agent.registration;

import com.dorrerio.commons.agent.impl.ConnectionInfo;

import java.util.ArrayList;

public class NDCServerInfo {
  /**
   * Request-type codes held in connectionRequestType; this class only stores and returns them.
   */
  public static byte MASTER_CONN_REQUEST = 1;
  public static byte SECONDARY_CONN_REQUEST = 2;
  public static byte FAILOVER_CONN_REQUEST = 3;
  public static byte SAAS_CONN_REQUEST = 4;

  private byte connectionRequestType = MASTER_CONN_REQUEST;


  /**
   * Mode codes for connectNDC and activeNDC, read by getNDCAddressByMode and getNDCModeAsString.
   */
  public static byte CONNECT_MASTER_NDC = 1;
  public static byte CONNECT_BACKUP_NDC = 2;
  public static byte CONNECT_ASSIGNED_NDC = 3;
  public static byte CONNECT_SAAS_CONTROLLER = 4;
  

  public byte connectNDC = CONNECT_MASTER_NDC; // 1: primary, 2: backup of that DC, 3: Re-Assigned/Rerouted, 4: SaaS
  public byte activeNDC = CONNECT_MASTER_NDC; // 1: primary, 2: backup of that DC, 3: Re-Assigned/Rerouted, 4: SaaS

  /**
   * Only stored and returned here; this class does no retry counting of its own.
   */
  private int lastConnectRetry = 0;

  private NDCServerAddress saasNDCServer = null;
  private NDCServerAddress mainNDCServer = null;
  /**
   * Although it can hold several entries, backup mode resolves only element 0.
   */
  private ArrayList<NDCServerAddress> backupNDCServerList = new ArrayList<NDCServerAddress>(1);
  /**
   * getNDCAddressByMode dereferences this for mode 3, so it must be set before either mode byte is
   * set to CONNECT_ASSIGNED_NDC.
   */
  private ReroutedNDCServerInfo reroutedNDCServerInfo = null;
  private NDCRetryPolicy retryPolicy = new NDCRetryPolicy();

  private boolean isDREnabled = false;
  private boolean isClusterMode = false;
  /**
   * Becomes true in the constructor only when it is given a SaaS address; otherwise only the
   * setter changes it.
   */
  private boolean isSaasMode = false;

  /**
   * 
   * @param ndcAddress SaaS controller address, or the primary controller address otherwise
   */
  public NDCServerInfo(NDCServerAddress ndcAddress) {
    // A SaaS address moves both mode bytes to 4 and leaves mainNDCServer null; any other type
    // becomes the primary, and both modes stay at their default of 1.
    if(ndcAddress.getType() == NDCServerAddress.SAAS) {
      this.saasNDCServer = ndcAddress;
      connectNDC = CONNECT_SAAS_CONTROLLER;
      activeNDC = CONNECT_SAAS_CONTROLLER;
      this.isSaasMode = true;
    }else
      mainNDCServer = ndcAddress;
  }

  public void setMainNDCServer(NDCServerAddress mainNDCServer) {
    this.mainNDCServer = mainNDCServer;
  }

  public boolean isSaasMode() {
    return isSaasMode;
  }

  public void setSaasMode(boolean isSaasMode) {
    this.isSaasMode = isSaasMode;
  }

  public NDCServerAddress getSaasNDCServer() {
    return saasNDCServer;
  }

  public void setSaasNDCServer(NDCServerAddress saasNDCServer) {
    this.saasNDCServer = saasNDCServer;
  }

  public int getLastConnectRetry() {
    return lastConnectRetry;
  }

  public void setLastConnectRetry(int lastConnectRetry) {
    this.lastConnectRetry = lastConnectRetry;
  }

  public byte getConnectNDC() {
    return connectNDC;
  }

  public void setConnectNDC(byte connectingTO) {
    this.connectNDC = connectingTO;
  }

  public byte getActiveNDC() { // 1: primary, 2: backup of that DC, 3:Re-Assigned/Rerouted, 4: SaaS
    return activeNDC;
  }

  public void setActiveNDC(byte activeNDC) {
    this.activeNDC = activeNDC;
  }

  public byte getConnectionRequestType() {
    return connectionRequestType;
  }

  public void setConnectionRequestType(byte connectionRequestType) {
    this.connectionRequestType = connectionRequestType;
  }

  public boolean isClusterMode() {
    return isClusterMode;
  }

  public void setClusterMode(boolean isClusterMode) {
    this.isClusterMode = isClusterMode;
  }

  public boolean isDREnabled() {
    return isDREnabled;
  }
  public void setDREnabled(boolean isDREnabled) {
    this.isDREnabled = isDREnabled;
  }

  public ReroutedNDCServerInfo getReroutedNDCServerInfo() {
    return reroutedNDCServerInfo;
  }

  public void setReroutedNDCServerInfo(ReroutedNDCServerInfo reroutedNDCServerInfo) {
    this.reroutedNDCServerInfo = reroutedNDCServerInfo;
  }


  public NDCRetryPolicy getRetryPolicy() {
    return retryPolicy;
  }

  public void setRetryPolicy(NDCRetryPolicy retryPolicy) {
    this.retryPolicy = retryPolicy;
  }

  /**
   * Mode 4 gives the SaaS address, 3 the rerouted one, 2 the first backup, and any other byte, 1
   * included, the primary. Callers dereference the result, so the chosen address must be non-null,
   * and mode 2 needs a non-empty backup list or get(0) throws IndexOutOfBoundsException.
   */
  private NDCServerAddress getNDCAddressByMode(byte connectNDCMode) {
	  if(connectNDCMode == CONNECT_SAAS_CONTROLLER)
		  return saasNDCServer;
    else if(connectNDCMode == CONNECT_ASSIGNED_NDC)
      return reroutedNDCServerInfo.getNdcAddress();
    else if(connectNDCMode == CONNECT_BACKUP_NDC)
      return backupNDCServerList.get(0); // only the first backup is used
    else // primary
      return mainNDCServer;
  }

  /**
   * For example, with activeNDC = 2 and a first backup at host ndc1, port 7891, this returns
   * "ndc1:7891".
   */
  public synchronized String getActiveNDCAddress() {
	  ConnectionInfo ndcAddress = getNDCAddressByMode(activeNDC).getConnectionInfo();
	  return ndcAddress.getHost() + ":" + ndcAddress.getPort();
  }

  /**
   * Same lookup as getActiveNDCAddress but driven by connectNDC, so the two differ while a switch
   * to another controller is in progress.
   */
  public synchronized String getNDCAddressByConnectingMode() {
	  ConnectionInfo ndcAddress = getNDCAddressByMode(connectNDC).getConnectionInfo();
	  return ndcAddress.getHost() + ":" + ndcAddress.getPort();
  }

  public synchronized ConnectionInfo getConnectionInfoByConnectingMode() {
  	return getNDCAddressByMode(connectNDC).getConnectionInfo();
  }

  public synchronized ConnectionInfo currentActiveConnectionInfo() {
    return getNDCAddressByMode(activeNDC).getConnectionInfo();
  }

  public synchronized NDCServerAddress getNDCAddressObjByConMode() {
  	return getNDCAddressByMode(connectNDC);
  }

  // Key of the NDC map: the address of the currently connected/connecting controller
  public String getNDCMapKey() {
    // The key follows connectNDC, so changing the connecting mode changes the key this returns.
    return getNDCAddressByConnectingMode();
  }

  /**
   * A null list is recreated before the add, so this also works after updateNDCServerInfo was
   * given null; once a backup is present, DR is on.
   */
  public synchronized void addBackupNDCAddress(NDCServerAddress backUPNDCServer) {
    if (backupNDCServerList == null)
      backupNDCServerList = new ArrayList<NDCServerAddress>(1);
    backupNDCServerList.add(backUPNDCServer);
    if ((backupNDCServerList != null) && (backupNDCServerList.size() > 0))
      isDREnabled = true;
    else
      isDREnabled = false;
  }

  /**
   * Replaces the backup controller list and updates the DR state accordingly
   * @param backupNDCServerList
   */
  public synchronized void updateNDCServerInfo(ArrayList<NDCServerAddress> backupNDCServerList) {
    // The caller's list is kept by reference, not copied; null or empty turns DR off, and any
    // other list turns it on.
    this.backupNDCServerList = backupNDCServerList;
    if ((backupNDCServerList != null) && (backupNDCServerList.size() > 0))
      isDREnabled = true;
    else
      isDREnabled = false;
  }

  public ArrayList<NDCServerAddress> getBackupNDCServerList() {
    return backupNDCServerList;
  }

  public NDCServerAddress getMainNDCServer() {
    return mainNDCServer;
  }

  public String getConnectModeAsString() {
    return getNDCModeAsString(connectNDC);
  }

  public String getActiveModeAsString() {
    return getNDCModeAsString(activeNDC);
  }

  /**
   * Unknown bytes print as "MASTER/PRIMARY", which matches getNDCAddressByMode resolving them to
   * the primary address.
   */
  private String getNDCModeAsString(byte modeAsByte) {
    if(modeAsByte == CONNECT_SAAS_CONTROLLER) {
      return "SAAS";
    }else if(modeAsByte == CONNECT_ASSIGNED_NDC) {
      return "RE-ROUTE ASSIGNED";
    } else if (modeAsByte == CONNECT_BACKUP_NDC) {
      return "BACKUP";
    } else {
      return "MASTER/PRIMARY";
    }
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("NDC Server [");
    if(mainNDCServer != null)
      sb.append("Primary NDC="+mainNDCServer.getConnectionInfo().getHost()+":"+mainNDCServer.getConnectionInfo().getPort()+", ");
    if(saasNDCServer != null)
      sb.append("SAAS NDC="+saasNDCServer.getConnectionInfo().getHost()+":"+saasNDCServer.getConnectionInfo().getPort()+", ");
    // Only the first backup is printed, matching the one that backup mode connects to.
    if(backupNDCServerList != null && backupNDCServerList.size() > 0) {
      sb.append("Backup NDC="+backupNDCServerList.get(0).getConnectionInfo().getHost()+":"+backupNDCServerList.get(0).getConnectionInfo().getPort()+", ");
    }
    sb.append("Active NDC =" + getNDCModeAsString(activeNDC) + ", ");
    sb.append("Connected/Connecting NDC =" + getNDCModeAsString(connectNDC));
    sb.append("]"); 
    // The retry policy's own toString is appended after the closing bracket.
    sb.append(retryPolicy + ", ");
    sb.append("DR State = "+isDREnabled + ", ");
    sb.append("Cluster State = "+isClusterMode);
    return sb.toString();
  }
}
