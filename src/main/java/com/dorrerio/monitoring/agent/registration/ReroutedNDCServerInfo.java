/*
 * Holds the address an agent is rerouted to, plus a record of the last successful connection:
 * connect and disconnect timestamps that are -1 when unset, and an address string that is "NA"
 * when unset. resetLastConnectionInfo restores those three markers but keeps the address, which
 * only updateNDCAddress replaces. NDCServerInfo resolves mode 3 through getNdcAddress.
 */
package com.dorrerio.monitoring.agent.registration;

public class ReroutedNDCServerInfo {
  private long lastSucessConnectTimeStamp = -1;
  private long lastSucessDisConnectTimeStamp = -1;
  private String lastSucessNDCAdress = "NA";
  private NDCServerAddress ndcAddress = null;

  public void resetLastConnectionInfo() {
    lastSucessConnectTimeStamp = -1;
    lastSucessDisConnectTimeStamp = -1;
    lastSucessNDCAdress = "NA";
  }

  public ReroutedNDCServerInfo(NDCServerAddress ndcAddress) {
    this.ndcAddress = ndcAddress;
  }

  public long getLastSucessConnectTimeStamp() {
    return lastSucessConnectTimeStamp;
  }

  public void setLastSucessConnectTimeStamp(long lastSucessConnectTimeStamp) {
    this.lastSucessConnectTimeStamp = lastSucessConnectTimeStamp;
  }

  public long getLastSucessDisConnectTimeStamp() {
    return lastSucessDisConnectTimeStamp;
  }

  public void setLastSucessDisConnectTimeStamp(long lastSucessDisConnectTimeStamp) {
    this.lastSucessDisConnectTimeStamp = lastSucessDisConnectTimeStamp;
  }

  public String getLastSucessNDCAdress() {
    return lastSucessNDCAdress;
  }

  public void setLastSucessNDCAdress(String lastSucessNDCAdress) {
    this.lastSucessNDCAdress = lastSucessNDCAdress;
  }

  public NDCServerAddress getNdcAddress() {
    return ndcAddress;
  }

  /**
   * Replacing the address leaves the last-connection record as it was; call
   * resetLastConnectionInfo as well if that record should start over.
   */
  public void updateNDCAddress(NDCServerAddress ndcAddress) {
    this.ndcAddress = ndcAddress;
  }
}
