// Stand-in for the TIBCO EMS admin API class com.tibco.tibjms.admin.ProducerInfo (no registry serves it).
// One message producer; destination type 1 is a queue, 2 a topic.
package com.tibco.tibjms.admin;

public class ProducerInfo {

  long id;
  long connectionID;
  long sessionID;
  int destinationType;
  String destinationName;
  StatData statistics;

  public long getID() {
    return id;
  }

  public long getConnectionID() {
    return connectionID;
  }

  public long getSessionID() {
    return sessionID;
  }

  public int getDestinationType() {
    return destinationType;
  }

  public String getDestinationName() {
    return destinationName;
  }

  public StatData getStatistics() {
    return statistics;
  }
}
