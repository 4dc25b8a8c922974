/*
 * Holds the settings for one statsd listener, with defaults for any field the keyword parser
 * leaves unset.
 */
package com.dorrerio.cavmon.cavstatsd.common;

public class CavStatsdConfig {
  
  private String bindIp = "0.0.0.0";
  /**
   * Zero means no usable port, and the manager will not launch a listener while it is zero.
   */
  private int port = 0;
  /**
   * Recorded and printed only; the listener reads the bind IP, port, buffer size and thread
   * counts.
   */
  private String protocolType = "UDP";  
  /**
   * Receive buffer size in bytes; a longer datagram is cut to this length by receive.
   */
  private int rcvBuffSize = 65536;   // default value
  private int numThreads = 1;        // default value
  private int maxThreads = 10;   
  
  public CavStatsdConfig() {
  }

  public int getMaxThreads() {
    return maxThreads;
  }

  public void setMaxThreads(int maxThreads) {
    this.maxThreads = maxThreads;
  }

  public int getNumThreads() {
    return numThreads;
  }

  public void setNumThreads(int numThreads) {
    this.numThreads = numThreads;
  }

  public int getRcvBuffSize() {
    return rcvBuffSize;
  }

  public void setRcvBuffSize(int rcvBuffSize) {
    this.rcvBuffSize = rcvBuffSize;
  }

  public String getBindIp() {
    return bindIp;
  }

  public void setBindIp(String bindIp) {
    this.bindIp = bindIp;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }
  
  public String getProtocolType() {
    return protocolType;
  }

  public void setProtocolType(String protocolType) {
    this.protocolType = protocolType;
  }

  @Override
  public String toString() {
    return "CavStatsdConfig [bindIp=" + bindIp + ", port=" + port + ", protocolType=" + protocolType + ", rcvBuffSize=" + rcvBuffSize + ", defaultnumThread=" + numThreads + "]";
  }

}
