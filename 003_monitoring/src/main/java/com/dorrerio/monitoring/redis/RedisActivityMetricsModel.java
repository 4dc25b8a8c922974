/*
 * Holds a set of Redis activity counters as doubles with plain getters and setters, plus a server
 * role string that is reported as a number. Every counter starts at 0 and the role starts as
 * "master", so an instance nobody has filled reads as a master with all counters zero.
 */
package com.dorrerio.monitoring.redis;

public class RedisActivityMetricsModel {
  
  private double evictedKeys = 0;
  private double connectedClient = 0;
  private double expiredkeys = 0;
  private double connectedSlave = 0;
  private double blockClient = 0;
  private double clientLongestOutputList = 0;
  private double clientBiggestInputBuf = 0;
  private double totalKeySpaces = 0;
  /**
   * The role is kept as text and only turned into a number in getServerRole, so setServerRole
   * accepts any string.
   */
  private String serverRole = "master";
  
  /**
   * Returns 1 when the role equals "master" ignoring case, else 0: "MASTER" gives 1 and "slave" or
   * "" give 0. The role must not be null, because equalsIgnoreCase is called on it.
   */
  public int getServerRole() {
    if(this.serverRole.equalsIgnoreCase("master"))
      return 1;
    else
      return 0;
  }
  
  public void setServerRole(String serverRole) {
    this.serverRole = serverRole;
  }
  
  public double getTotalKeySpaces() {
    return totalKeySpaces;
  }
  
  public void setTotalKeySpaces(double totalKeySpaces) {
    this.totalKeySpaces = totalKeySpaces;
  }
  
  public double getEvictedKeys() {
    return evictedKeys;
  }
  
  public void setEvictedKeys(double evictedKeys) {
    this.evictedKeys = evictedKeys;
  }
  
  public double getConnectedClient() {
    return connectedClient;
  }
  
  public void setConnectedClient(double connectedClient) {
    this.connectedClient = connectedClient;
  }
  
  public double getExpiredkeys() {
    return expiredkeys;
  }
  
  public void setExpiredkeys(double expiredkeys) {
    this.expiredkeys = expiredkeys;
  }
  
  public double getConnectedSlave() {
    return connectedSlave;
  }
  
  public void setConnectedSlave(double connectedSlave) {
    this.connectedSlave = connectedSlave;
  }
  
  public double getBlockClient() {
    return blockClient;
  }
  
  public void setBlockClient(double blockClient) {
    this.blockClient = blockClient;
  }
  
  public double getClientLongestOutputList() {
    return clientLongestOutputList;
  }
  
  public void setClientLongestOutputList(double clientLongestOutputList) {
    this.clientLongestOutputList = clientLongestOutputList;
  }
  
  public double getClientBiggestInputBuf() {
    return clientBiggestInputBuf;
  }
  
  public void setClientBiggestInputBuf(double clientBiggestInputBuf) {
    this.clientBiggestInputBuf = clientBiggestInputBuf;
  }
  
  @Override
  public String toString() {
    // Lists only the seven activity counters; totalKeySpaces and the server role are not part of
    // this text.
    return "RedisActivityMetricsModel [evictedKeys=" + evictedKeys + ", connectedClient=" + connectedClient + ", expiredkeys=" + expiredkeys + ", connectedSlave="
        + connectedSlave + ", blockClient=" + blockClient + ", clientLongestOutputList=" + clientLongestOutputList + ", clientBiggestInputBuf=" + clientBiggestInputBuf
        + "]";
  }
}
