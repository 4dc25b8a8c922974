// Stand-in for the TIBCO EMS admin API class com.tibco.tibjms.admin.ConsumerInfo (no registry serves it).
// One message consumer; destination type 1 is a queue, 2 a topic.
package com.tibco.tibjms.admin;

public class ConsumerInfo extends ProducerInfo {

  long pendingMessageCount;
  long pendingMessageSize;

  public long getPendingMessageCount() {
    return pendingMessageCount;
  }

  public long getPendingMessageSize() {
    return pendingMessageSize;
  }
}
