// Stand-in for the TIBCO EMS admin API class com.tibco.tibjms.admin.StatData (no registry serves it).
// Message and byte totals and rates of one destination, route, producer or consumer.
package com.tibco.tibjms.admin;

public class StatData {

  long byteRate;
  long messageRate;
  long totalBytes;
  long totalMessages;

  public long getByteRate() {
    return byteRate;
  }

  public long getMessageRate() {
    return messageRate;
  }

  public long getTotalBytes() {
    return totalBytes;
  }

  public long getTotalMessages() {
    return totalMessages;
  }
}
