/*
 * Contract every metric model implements to print one sample as a text line.
 */
package com.dorrerio.monitoring.ibm_cloud_cf;

public interface IBMCloudModel {
  public String printResult(IBMCloudModel prevObj, long ts);
}
