/*
 * Holds three figures as plain doubles, read and written through getters and setters and printed
 * by a one-line toString.
 */
package com.dorrerio.monitoring.redis;

public class RedisSlaveMetricModel {
  
  /**
   * These fields have no initializer, so Java starts them at 0.0, the same as an explicit zero.
   */
  private double timePassedLastMastrInteraction;
  private double timePssedLastLinkDown;
  private double numberOfChangesSinceLastDump;
  
  private String separator = " ";
  public double getTimePassedLastMastrInteraction() {
    return timePassedLastMastrInteraction;
  }
  public void setTimePassedLastMastrInteraction(double timePassedLastMastrInteraction) {
    this.timePassedLastMastrInteraction = timePassedLastMastrInteraction;
  }
  public double getTimePssedLastLinkDown() {
    return timePssedLastLinkDown;
  }
  public void setTimePssedLastLinkDown(double timePssedLastLinkDown) {
    this.timePssedLastLinkDown = timePssedLastLinkDown;
  }
  public double getNumberOfChangesSinceLastDump() {
    return numberOfChangesSinceLastDump;
  }
  public void setNumberOfChangesSinceLastDump(double numberOfChangesSinceLastDump) {
    this.numberOfChangesSinceLastDump = numberOfChangesSinceLastDump;
  }
  @Override
  public String toString() {
    // Only the three numeric fields are printed. With nothing set, the output is
    // RedisSlaveMetricModel [timePassedLastMastrInteraction=0.0, timePssedLastLinkDown=0.0,
    // numberOfChangesSinceLastDump=0.0].
    return "RedisSlaveMetricModel [timePassedLastMastrInteraction=" + timePassedLastMastrInteraction
        + ", timePssedLastLinkDown=" + timePssedLastLinkDown + ", numberOfChangesSinceLastDump="
        + numberOfChangesSinceLastDump + "]";
  }
  
  
}
