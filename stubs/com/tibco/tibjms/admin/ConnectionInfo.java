// Stand-in for the TIBCO EMS admin API class com.tibco.tibjms.admin.ConnectionInfo (no registry serves it).
// One client connection to the server.
package com.tibco.tibjms.admin;

public class ConnectionInfo {

  long id;
  String host;
  String type;
  int sessionCount;
  int consumerCount;
  int producerCount;
  long upTime;

  public long getID() {
    return id;
  }

  public String getHost() {
    return host;
  }

  public String getType() {
    return type;
  }

  public int getSessionCount() {
    return sessionCount;
  }

  public int getConsumerCount() {
    return consumerCount;
  }

  public int getProducerCount() {
    return producerCount;
  }

  /** Milliseconds since the connection was made. */
  public long getUpTime() {
    return upTime;
  }
}
