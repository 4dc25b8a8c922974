/*
 * Holds seventeen numeric readings, each with its own getter and setter. It renders them either as
 * a labelled string through toString or as one line of bare values through printResult. clear
 * zeroes every reading so one instance can be refilled. The separator is fixed at a single space
 * and no method changes it.
 */
package com.dorrerio.monitoring.zookeeper;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * The fields are plain mutable state with no validation, so any double, including a negative value
 * or NaN, is stored and printed exactly as given.
 */
public class ZooKeeperCutsomModel implements Model{
  
  /**
   * The only byte field. printResult widens it to double so it goes through the same formatter as
   * the other readings.
   */
  private byte serverState;
  private double maxLatency;
  private double minLatency;
  private double avgLatency;
  private double pcktRcv;
  private double pcktSent;
  private double AliveConnection;
  private double OutstndReq;
  private double nodeCount;
  private double watchCount;
  private double empheralCount;
  private double openFileDecCount;
  private double maxFileDecCount;
  private double aproxDateSize;
  private double Followers;
  private double syncedFollowers;
  private double pendingSyncs;
  
  /**
   * Appended after every value in printResult, including the last one.
   */
  private String separator = " ";
  
  /**
   * Resets all seventeen readings to zero and leaves separator as it is. A reading not set again
   * after clear prints as zero, not as a blank.
   */
  public void clear() {
    serverState = 0;
    maxLatency = 0;
    minLatency = 0;
    avgLatency = 0;
    pcktRcv = 0;
    pcktSent = 0;
    AliveConnection = 0;
    OutstndReq = 0;
    nodeCount = 0;
    watchCount = 0;
    empheralCount = 0;
    openFileDecCount = 0;
    maxFileDecCount = 0;
    aproxDateSize = 0;
    Followers = 0;
    syncedFollowers = 0;
    pendingSyncs = 0;

  }
  
  public byte getServerState() {
    return serverState;
  }
  public void setServerState(byte serverState) {
    this.serverState = serverState;
  }
  public double getMaxLatency() {
    return maxLatency;
  }
  public void setMaxLatency(double maxLatency) {
    this.maxLatency = maxLatency;
  }
  public double getMinLatency() {
    return minLatency;
  }
  public void setMinLatency(double minLatency) {
    this.minLatency = minLatency;
  }
  public double getAvgLatency() {
    return avgLatency;
  }
  public void setAvgLatency(double avgLatency) {
    this.avgLatency = avgLatency;
  }
  public double getPcktRcv() {
    return pcktRcv;
  }
  public void setPcktRcv(double pcktRcv) {
    this.pcktRcv = pcktRcv;
  }
  public double getPcktSent() {
    return pcktSent;
  }
  public void setPcktSent(double pcktSent) {
    this.pcktSent = pcktSent;
  }
  public double getAliveConnection() {
    return AliveConnection;
  }
  public void setAliveConnection(double aliveConnection) {
    AliveConnection = aliveConnection;
  }
  public double getOutstndReq() {
    return OutstndReq;
  }
  public void setOutstndReq(double outstndReq) {
    OutstndReq = outstndReq;
  }
  public double getNodeCount() {
    return nodeCount;
  }
  public void setNodeCount(double nodeCount) {
    this.nodeCount = nodeCount;
  }
  public double getWatchCount() {
    return watchCount;
  }
  public void setWatchCount(double watchCount) {
    this.watchCount = watchCount;
  }
  public double getEmpheralCount() {
    return empheralCount;
  }
  public void setEmpheralCount(double empheralCount) {
    this.empheralCount = empheralCount;
  }
  public double getOpenFileDecCount() {
    return openFileDecCount;
  }
  public void setOpenFileDecCount(double openFileDecCount) {
    this.openFileDecCount = openFileDecCount;
  }
  public double getMaxFileDecCount() {
    return maxFileDecCount;
  }
  public void setMaxFileDecCount(double maxFileDecCount) {
    this.maxFileDecCount = maxFileDecCount;
  }
  public double getAproxDateSize() {
    return aproxDateSize;
  }
  public void setAproxDateSize(double aproxDateSize) {
    this.aproxDateSize = aproxDateSize;
  }
  public double getFollowers() {
    return Followers;
  }
  public void setFollowers(double followers) {
    Followers = followers;
  }
  public double getSyncedFollowers() {
    return syncedFollowers;
  }
  public void setSyncedFollowers(double syncedFollowers) {
    this.syncedFollowers = syncedFollowers;
  }
  public double getPendingSyncs() {
    return pendingSyncs;
  }
  public void setPendingSyncs(double pendingSyncs) {
    this.pendingSyncs = pendingSyncs;
  }

  @Override
	public String toString() {
		// Lists the fields with their names, in declaration order, unlike printResult, which
		// prints values only and in a different order.
		return "ZooKeeperCutsomModel [serverState=" + serverState + ", maxLatency=" + maxLatency + ", minLatency="
				+ minLatency + ", avgLatency=" + avgLatency + ", pcktRcv=" + pcktRcv + ", pcktSent=" + pcktSent
				+ ", AliveConnection=" + AliveConnection + ", OutstndReq=" + OutstndReq + ", nodeCount=" + nodeCount
				+ ", watchCount=" + watchCount + ", empheralCount=" + empheralCount + ", openFileDecCount="
				+ openFileDecCount + ", maxFileDecCount=" + maxFileDecCount + ", aproxDateSize=" + aproxDateSize
				+ ", Followers=" + Followers + ", syncedFollowers=" + syncedFollowers + ", pendingSyncs=" + pendingSyncs
				+ "]";
	}

	@Override
  public String printResult() {
    // The buffer is local to this call, so StringBuffer's synchronization has nothing to guard.
    StringBuffer buffer = new StringBuffer();
    // Columns run serverState, avgLatency, maxLatency, minLatency, then the rest in declaration
    // order, so avgLatency comes before maxLatency and minLatency even though it is declared after
    // them. Each of the seventeen values is followed by the separator, so the line holds seventeen
    // spaces and ends with a space before "\n". Moving any append shifts the position of every
    // column after it.
    buffer
            .append(Utils.fmtDouble(serverState)).append(separator)
            .append(Utils.fmtDouble(avgLatency)).append(separator)
            .append(Utils.fmtDouble(maxLatency)).append(separator)
            .append(Utils.fmtDouble(minLatency)).append(separator)
            .append(Utils.fmtDouble(pcktRcv)).append(separator)
            .append(Utils.fmtDouble(pcktSent)).append(separator)
            .append(Utils.fmtDouble(AliveConnection)).append(separator)
            .append(Utils.fmtDouble(OutstndReq)).append(separator)
            .append(Utils.fmtDouble(nodeCount)).append(separator)
            .append(Utils.fmtDouble(watchCount)).append(separator)
            .append(Utils.fmtDouble(empheralCount)).append(separator)
            .append(Utils.fmtDouble(openFileDecCount)).append(separator)
            .append(Utils.fmtDouble(maxFileDecCount)).append(separator)
            .append(Utils.fmtDouble(aproxDateSize)).append(separator)
            .append(Utils.fmtDouble(Followers)).append(separator)
            .append(Utils.fmtDouble(syncedFollowers)).append(separator)
            .append(Utils.fmtDouble(pendingSyncs)).append(separator)
            .append("\n");
    // Builds a new string on each call and reads the fields without changing them. Whether a line
    // shows zeros therefore depends only on whether clear or the setters ran last.
    return buffer.toString();

  }
}
