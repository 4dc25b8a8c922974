package com.dorrerio.monitoring.agent.registration.message;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;

/**
 * Request from the NDC to open a server session on a run-command connection.
 */
public class NDCRunCommandMessage extends NDCResponseMessage {

  private String requestId = null;

  public NDCRunCommandMessage(NDCServerInfo ndcServerInfo) {
    this.ndcServerInfo = ndcServerInfo;
  }

  public String getRequestId() {
    return requestId;
  }

  public void setRequestId(String requestId) {
    this.requestId = requestId;
  }

  @Override
  public String toString() {
    return "NDCRunCommandMessage [requestId=" + requestId + ", ndcServerInfo=" + ndcServerInfo + "]";
  }
}
