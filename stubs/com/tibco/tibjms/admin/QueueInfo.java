// Stand-in for the TIBCO EMS admin API class com.tibco.tibjms.admin.QueueInfo (no registry serves it).
// One queue.
package com.tibco.tibjms.admin;

public class QueueInfo extends DestinationInfo {

  int receiverCount;
  long deliveredMessageCount;
  long inTransitMessageCount;
  int maxRedelivery;
  long expiryOverride;
  int msgTrace;
  int overflowPolicy;

  public int getReceiverCount() {
    return receiverCount;
  }

  public long getDeliveredMessageCount() {
    return deliveredMessageCount;
  }

  public long getInTransitMessageCount() {
    return inTransitMessageCount;
  }

  public int getMaxRedelivery() {
    return maxRedelivery;
  }

  public long getExpiryOverride() {
    return expiryOverride;
  }

  public int getMsgTrace() {
    return msgTrace;
  }

  public int getOverflowPolicy() {
    return overflowPolicy;
  }
}
