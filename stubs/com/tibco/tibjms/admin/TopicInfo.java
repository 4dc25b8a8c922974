// Stand-in for the TIBCO EMS admin API class com.tibco.tibjms.admin.TopicInfo (no registry serves it).
// One topic.
package com.tibco.tibjms.admin;

public class TopicInfo extends DestinationInfo {

  int subscriberCount;
  int durableCount;
  int activeDurableCount;
  String[] exportTransports = new String[0];
  String[] importTransports = new String[0];

  public int getSubscriberCount() {
    return subscriberCount;
  }

  public int getDurableCount() {
    return durableCount;
  }

  public int getActiveDurableCount() {
    return activeDurableCount;
  }

  public String[] getExportTransports() {
    return exportTransports;
  }

  public String[] getImportTransports() {
    return importTransports;
  }
}
