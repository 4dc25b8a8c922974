// Stand-in for the TIBCO EMS admin API class com.tibco.tibjms.admin.DurableInfo (no registry serves it).
// One durable topic subscription.
package com.tibco.tibjms.admin;

public class DurableInfo {

  String durableName;
  long pendingMessageCount;
  long pendingMessageSize;
  long deliveredMessageCount;

  public String getDurableName() {
    return durableName;
  }

  public long getPendingMessageCount() {
    return pendingMessageCount;
  }

  public long getPendingMessageSize() {
    return pendingMessageSize;
  }

  public long getDeliveredMessageCount() {
    return deliveredMessageCount;
  }
}
