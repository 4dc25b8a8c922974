/*
 * A partition-switch reply carrying the partition to switch to alongside the inherited test run
 * data.
 */
package com.dorrerio.monitoring.agent.registration.message;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;

public class NDCPartitionSwitchMessage extends NDCTestResponseMessage 
{
  /**
   * Kept apart from the inherited partitionId, so getTestRunKey still uses the old partition until
   * setPartitionId is called.
   */
  long newPartitonId;
  
  public NDCPartitionSwitchMessage(NDCServerInfo ndcServerInfo)
  {
    this.ndcServerInfo = ndcServerInfo;
  }

  public long getNewPartitonId()
  {
    return newPartitonId;
  }

  public void setNewPartitonId(long newPartitonId)
  {
    this.newPartitonId = newPartitonId;
  }

  @Override
  public String toString()
  {
    return "NDCPartitionSwitchMessage [newPartitonId=" + newPartitonId + ", testRun=" + testRun + ", partitionId=" + partitionId + ", result=" + result + ", ndcServerInfo=" + ndcServerInfo + "]";
  }
}
