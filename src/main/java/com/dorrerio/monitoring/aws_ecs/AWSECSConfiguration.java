/*
 * Holds the shell commands and settings used to query containers. The stats and limit commands
 * contain a "$container" placeholder that callers replace with a container id before running them.
 * Commands can be replaced through the setters.
 */
package com.dorrerio.monitoring.aws_ecs;

public class AWSECSConfiguration {
  
  private String containerCmd = "curl --unix-socket /var/run/docker.sock http://docker/containers/json";
  private String containersStatsCmd = "curl --unix-socket /var/run/docker.sock http://docker/containers/$container/stats?stream=0";
  private String limitCmd = "curl --unix-socket /var/run/docker.sock http://localhost/containers/$container/json";
  /**
   * 0 treats command output as JSON; the stats callable sets it to 1 when a first response starts
   * with the XML marker, after which every response is converted from XML before parsing.
   */
  private int responseType = 0;
  private int delVectorOccurenceCount = 5;
  
  public String getLimitCmd() {
    return limitCmd;
  }
  public void setLimitCmd(String limitCmd) {
    this.limitCmd = limitCmd;
  }

 
  public String getContainerCmd() {
    return containerCmd;
  }
  
  public void setContainerCmd(String containerCmd) {
    this.containerCmd = containerCmd;
  }
  
  public String getContainersStatsCmd() {
    return containersStatsCmd;
  }
  
  public void setContainersStatsCmd(String containersStatsCmd) {
    this.containersStatsCmd = containersStatsCmd;
  }
  
  public int getResponseType() {
    return responseType;
  }
  public void setResponseType(int responseType) {
    this.responseType = responseType;
  }
  
  public int getDelVectorOccurenceCount() {
    return delVectorOccurenceCount;
  }
  public void setDelVectorOccurenceCount(int delVectorOccurenceCount) {
    this.delVectorOccurenceCount = delVectorOccurenceCount;
  }
  @Override
  public String toString() {
    return "AWSECSConfiguration [containerCmd=" + containerCmd + ", containersStatsCmd=" + containersStatsCmd + ", responseType=" + responseType + ", delVectorOccurenceCount=" + delVectorOccurenceCount + "]";
  }
 
  
}
