/*
 * Carries a blacklist reply tied to one NDC server: how many retries are allowed, the interval
 * between them and the cluster mode. All three are supplied at construction and can be changed
 * afterwards through setters, and they are the only values added to the inherited server info.
 */
package com.dorrerio.monitoring.agent.registration.message;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;

public class NDCBlackListMessage extends NDCResponseMessage
{
  /**
   * The -1 defaults are never seen after construction, since the only constructor assigns all
   * three fields.
   */
  private int maxRetry = -1;
  private long retryInterval = -1;
  private byte clusterMode = -1; //clusterMode will decide the Cluster Mode of NDC Name Server

  public NDCBlackListMessage(NDCServerInfo ndcServerInfo, int maxRetry, long retryInterval, byte clusterMode)
  {
    this.ndcServerInfo = ndcServerInfo;
    this.maxRetry = maxRetry;
    this.clusterMode = clusterMode;
    this.retryInterval = retryInterval;
  }
  
  public int getMaxRetry()
  {
    return maxRetry;
  }

  public void setMaxRetry(int maxRetry)
  {
    this.maxRetry = maxRetry;
  }

  public long getRetryInterval()
  {
    return retryInterval;
  }

  public void setRetryInterval(long retryInterval)
  {
    this.retryInterval = retryInterval;
  }

  public byte getClusterMode()
  {
    return clusterMode;
  }

  public void setClusterMode(byte clusterMode)
  {
    this.clusterMode = clusterMode;
  }

  @Override
  public String toString()
  {
    return "NDCBlackListMessage [maxRetry=" + maxRetry + ", retryInterval=" + retryInterval + ", clusterMode=" + clusterMode + "]";
  }
}
