package com.dorrerio.monitoring.agent.registration.message;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;

/**
 * Reply to a config request when the NDC has nothing for the agent to do.
 */
public class NDCEmptyMessage extends NDCTestResponseMessage {

  public NDCEmptyMessage(NDCServerInfo ndcServerInfo) {
    this.ndcServerInfo = ndcServerInfo;
  }

  @Override
  public String toString() {
    return "NDCEmptyMessage [result=" + result + ", ndcServerInfo=" + ndcServerInfo + "]";
  }
}
