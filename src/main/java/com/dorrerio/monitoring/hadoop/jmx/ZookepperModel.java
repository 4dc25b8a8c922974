/*
 * Holds one ZooKeeper sample: raw values set by ZookepperDataReader, plus three per-second rates
 * the reader derives from the previous sample. printResult emits six space-separated values: the
 * three rates, then MaxClientCnxnsPerHost, NumAliveConnections and AvgRequestLatency. toString
 * shows only the raw values, so the raw packet and request counts appear only there.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class ZookepperModel implements Model 
{
  
  /**
   * The raw values are kept so that the next sample can subtract them. printResult does not print
   * them.
   */
  private long PacketsSent;
  private long PacketsReceived;
  private long OutstandingRequests;
  private int MaxClientCnxnsPerHost;
  private long NumAliveConnections;
  private long AvgRequestLatency;
  private String separator = " ";
  /**
   * Start at 0.0 and are set only when the reader finds a previous sample for the same vector.
   */
  private double packetSentPerSec;
  private double packetRecvPerSec;
  private double outStandingRequestperSec;
  
  public String printResult()
  {
    // The order is fixed for consumers that read by position. Long values are widened to double
    // for Utils.fmtDouble, which is exact only up to 2^53.
    String result = Utils.fmtDouble(packetSentPerSec) + separator + Utils.fmtDouble(packetRecvPerSec) + separator +  Utils.fmtDouble(outStandingRequestperSec)  + separator +  Utils.fmtDouble(MaxClientCnxnsPerHost)  + separator +  Utils.fmtDouble(NumAliveConnections)  + separator +  Utils.fmtDouble(AvgRequestLatency);
    return result;
  }

  public String toString()
  {
    String result = " PacketsSent = " + PacketsSent + " ,PacketsReceived = " + PacketsReceived + " ,OutstandingRequests = " + OutstandingRequests + " ,MaxClientCnxnsPerHost = " + MaxClientCnxnsPerHost
		    + " ,NumAliveConnections = " + NumAliveConnections
		    + " ,AvgRequestLatency = " + AvgRequestLatency;
    return result;
  }

  public long getAvgRequestLatency() {
		return AvgRequestLatency;
	}

	public void setAvgRequestLatency(long avgRequestLatency) {
		AvgRequestLatency = avgRequestLatency;
	}
  
  public long getPacketsSent() {
    return PacketsSent;
  }

  public void setPacketsSent(long packetsSent) {
    PacketsSent = packetsSent;
  }

  public long getPacketsReceived() {
    return PacketsReceived;
  }

  public void setPacketsReceived(long packetsReceived) {
    PacketsReceived = packetsReceived;
  }

  public long getOutstandingRequests() {
    return OutstandingRequests;
  }

  public void setOutstandingRequests(long outstandingRequests) {
    OutstandingRequests = outstandingRequests;
  }

  public int getMaxClientCnxnsPerHost() {
    return MaxClientCnxnsPerHost;
  }

  public void setMaxClientCnxnsPerHost(int maxClientCnxnsPerHost) {
    MaxClientCnxnsPerHost = maxClientCnxnsPerHost;
  }

  public long getNumAliveConnections() {
    return NumAliveConnections;
  }

  public void setNumAliveConnections(long numAliveConnections) {
    NumAliveConnections = numAliveConnections;
  }


  public void setPacketSentPerSec(double packetSentPerSec) {
    this.packetSentPerSec = packetSentPerSec;
  }
   public double getPacketSentPerSec() {
    return packetSentPerSec;
  }
  public void setPacketRecvPerSec(double packetRecvPerSec) {
    this.packetRecvPerSec = packetRecvPerSec;
  }
   public double getPacketRecvPerSec() {
    return packetRecvPerSec;
  }
  
  /**
   * The method name differs from the field name. ZookepperDataReader sets the outstanding-request
   * rate through this method.
   */
  public void setOutstandingRequestsPerSec(double outStandingRequestperSec)
  {
      this.outStandingRequestperSec = outStandingRequestperSec;
  }

  public double getOutstandingRequestsPerSec()
  {
      return outStandingRequestperSec;
  }
}
