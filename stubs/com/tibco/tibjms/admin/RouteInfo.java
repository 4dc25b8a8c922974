// Stand-in for the TIBCO EMS admin API class com.tibco.tibjms.admin.RouteInfo (no registry serves it).
// One route to another server, with its traffic and backlog.
package com.tibco.tibjms.admin;

public class RouteInfo {

  String name;
  StatData inboundStatistics;
  StatData outboundStatistics;
  long backlogCount;
  long backlogSize;

  public String getName() {
    return name;
  }

  public StatData getInboundStatistics() {
    return inboundStatistics;
  }

  public StatData getOutboundStatistics() {
    return outboundStatistics;
  }

  public long getBacklogCount() {
    return backlogCount;
  }

  public long getBacklogSize() {
    return backlogSize;
  }
}
