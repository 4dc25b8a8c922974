// Stand-in for the TIBCO EMS admin API class com.tibco.tibjms.admin.DestinationInfo (no registry serves it).
// What queues and topics share: counts, limits, pending messages and traffic.
package com.tibco.tibjms.admin;

public class DestinationInfo {

  String name;
  int consumerCount;
  long pendingMessageCount;
  long pendingMessageSize;
  long pendingPersistentMessageCount;
  long pendingPersistentMessageSize;
  long maxBytes;
  long maxMsgs;
  long flowControlMaxBytes;
  int prefetch;
  long redeliveryDelay;
  StatData inboundStatistics;
  StatData outboundStatistics;

  public String getName() {
    return name;
  }

  public int getConsumerCount() {
    return consumerCount;
  }

  public long getPendingMessageCount() {
    return pendingMessageCount;
  }

  public long getPendingMessageSize() {
    return pendingMessageSize;
  }

  public long getPendingPersistentMessageCount() {
    return pendingPersistentMessageCount;
  }

  public long getPendingPersistentMessageSize() {
    return pendingPersistentMessageSize;
  }

  public long getMaxBytes() {
    return maxBytes;
  }

  public long getMaxMsgs() {
    return maxMsgs;
  }

  public long getFlowControlMaxBytes() {
    return flowControlMaxBytes;
  }

  public int getPrefetch() {
    return prefetch;
  }

  public long getRedeliveryDelay() {
    return redeliveryDelay;
  }

  public StatData getInboundStatistics() {
    return inboundStatistics;
  }

  public StatData getOutboundStatistics() {
    return outboundStatistics;
  }
}
