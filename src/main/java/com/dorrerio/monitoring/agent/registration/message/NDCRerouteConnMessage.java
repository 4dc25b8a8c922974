/*
 * Tells the agent to reroute its connection to another NDC host and port, along with protocol,
 * cluster mode and retry settings. Host and port come from the constructor; the rest keep their
 * defaults until setters run.
 */
package com.dorrerio.monitoring.agent.registration.message;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;

public class NDCRerouteConnMessage extends NDCResponseMessage
{
  /**
   * The -1 port default is overwritten by the only constructor, so it is never observed after
   * construction.
   */
  int reRouteNDCPort = -1;
  String reRouteNDChost;
  /**
   * Protocol defaults to "TCP", while cluster mode, retry count and retry interval default to -1
   * until they are set.
   */
  String reRouteNDCProtocol = "TCP";
  byte clusterMode = -1 ; //clusterMode will decide the Cluster Mode of NDC Name Server
  private int maxRetryCount = -1;
  private long retryInterval = -1;

  public NDCRerouteConnMessage(NDCServerInfo ndcServerInfo, String reRouteNDChost, int reRouteNDCPort)
  {
    this.ndcServerInfo = ndcServerInfo;
    this.reRouteNDChost = reRouteNDChost;
    this.reRouteNDCPort = reRouteNDCPort;
  }

  public byte getClusterMode()
  {
    return clusterMode;
  }

  public void setClusterMode(byte clusterMode)
  {
    this.clusterMode = clusterMode;
  }

  public int getMaxRetryCount()
  {
    return maxRetryCount;
  }

  public void setMaxRetryCount(int maxRetryCount)
  {
    this.maxRetryCount = maxRetryCount;
  }

  public long getRetryInterval()
  {
    return retryInterval;
  }

  public void setRetryInterval(long retryInterval)
  {
    this.retryInterval = retryInterval;
  }

  public int getReRouteNDCPort()
  {
    return reRouteNDCPort;
  }

  public void setReRouteNDCPort(int reRouteNDCPort)
  {
    this.reRouteNDCPort = reRouteNDCPort;
  }

  public String getReRouteNDChost()
  {
    return reRouteNDChost;
  }

  public void setReRouteNDChost(String reRouteNDChost)
  {
    this.reRouteNDChost = reRouteNDChost;
  }

  public String getReRouteNDCProtocol() {
    return reRouteNDCProtocol;
  }

  public void setReRouteNDCProtocol(String reRouteNDCProtocol) {
    this.reRouteNDCProtocol = reRouteNDCProtocol;
  }

  /**
   * Omits the inherited ndcServerInfo, so the log line shows only the reroute target and retry
   * settings.
   */
  @Override
  public String toString() {
    return "NDCRerouteConnMessage [reRouteNDCPort=" + reRouteNDCPort + ", reRouteNDChost=" + reRouteNDChost + ", reRouteNDCProtocol=" + reRouteNDCProtocol + ", clusterMode=" + clusterMode + ", maxRetryCount=" + maxRetryCount + ", retryInterval=" + retryInterval + "]";
  }
}
