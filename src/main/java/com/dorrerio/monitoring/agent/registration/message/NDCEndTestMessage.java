/*
 * An end-of-test reply that adds no fields of its own; it only ties the inherited test run,
 * partition and result to a server and prints them.
 */
package com.dorrerio.monitoring.agent.registration.message;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;

public class NDCEndTestMessage extends NDCTestResponseMessage {

  public NDCEndTestMessage(NDCServerInfo ndcServerInfo) {
    this.ndcServerInfo = ndcServerInfo;
  }

  @Override
  public String toString() {
    return "NDCEndTestMessage [testRun=" + testRun + ", partitionId=" + partitionId + ", result=" + result + ", ndcServerInfo=" +ndcServerInfo + "]";
  }
}
