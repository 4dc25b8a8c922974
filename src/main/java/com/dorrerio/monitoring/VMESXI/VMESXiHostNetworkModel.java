/*
 * Holds three host network figures as doubles, filled by VMESXiHostNetworkDataReader, and renders
 * them as a space-separated line or a labelled string; unset figures stay 0.00.
 */
package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class VMESXiHostNetworkModel implements Model {

  /**
   * Filled from "net.bytesRx.average"; networkUsage and dataTransmitRate come from
   * "net.usage.average" and "net.bytesTx.average".
   */
  private double dataReceiveRate = 0.00;
  private double networkUsage = 0.00;
  private double dataTransmitRate = 0.00;
  private String separator = " ";
  
  public String printResult() 
  {
    // Column order is receive rate, usage, transmit rate, so usage sits between the two byte
    // counters rather than after them.
    return Utils.fmtDouble(dataReceiveRate) +  separator + Utils.fmtDouble(networkUsage) + separator+ Utils.fmtDouble(dataTransmitRate);
  }
  
  public String toString() {
    return "dataReceiveRate = " + dataReceiveRate + " ,networkUsage = " + networkUsage + " ,dataTransmitRate = " + dataTransmitRate;
  }
  
  public double getDataReceiveRate() {
    return dataReceiveRate;
  }
  
  public void setDataReceiveRate(double dataReceiveRate) {
    this.dataReceiveRate = dataReceiveRate;
  }

  public double getNetworkUsage() {
    return networkUsage;
  }
  
  public void setNetworkUsage(double networkUsage) {
    this.networkUsage = networkUsage;
  }
  
  public double getDataTransmitRate() {
    return dataTransmitRate;
  }
  
  public void setDataTransmitRate(double dataTransmitRate) {
    this.dataTransmitRate = dataTransmitRate;
  }
}
