/*
 * Holds the message processor and router counts of a deployment. printNaNResult emits two
 * space-separated NaN fields, one per count, for use when no counts are available.
 */
package com.dorrerio.monitoring.apigee;

public class ApigeeDeploymentModel {
  
  private int messageProcessorCount;
  private int routerCount;
  private String separator = " ";
  
  public int getMessageProcessorCount() {
    return messageProcessorCount;
  }
  public void setMessageProcessorCount(int messageProcessorCount) {
    this.messageProcessorCount = messageProcessorCount;
  }
  
  public int getRouterCount() {
    return routerCount;
  }
  public void setRouterCount(int routerCount) {
    this.routerCount = routerCount;
  }
  @Override
  public String toString() {
    return "ApigeeDeploymentModel [messageProcessorCount="
        + messageProcessorCount + ", routerCount=" + routerCount + "]";
  }
  /**
   * Returns the text "NaN NaN"; the counts themselves are not read.
   */
  public String printNaNResult(){
    return Double.NaN + separator + Double.NaN;
  }

  

}
