/*
 * A test-run reply that adds a progress interval to the inherited run, partition, result and
 * license device.
 */
package com.dorrerio.monitoring.agent.registration.message;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;

public class NDCTestRunMessage extends NDCTestResponseMessage 
{
  /**
   * Starts at 0 until setProgressInterval is called.
   */
  long progressInterval;
  
  public NDCTestRunMessage(NDCServerInfo ndcServerInfo)
  {
    this.ndcServerInfo = ndcServerInfo;
  }

  public long getProgressInterval()
  {
    return progressInterval;
  }

  public void setProgressInterval(long progressInterval)
  {
    this.progressInterval = progressInterval;
  }

  /**
   * Unlike the other test-run messages, this toString also prints licenseDevice.
   */
  @Override
  public String toString()
  {
    return "NDCTestRunMessage [progressInterval=" + progressInterval + ", testRun=" + testRun + ", partitionId=" + partitionId + ", result=" + result + ", licenseDevice=" + licenseDevice + ", ndcServerInfo=" + ndcServerInfo + "]";
  }
}
