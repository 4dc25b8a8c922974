/*
 * Holds one container's or one total's CPU and memory limit and request, with NaN for a value that
 * was not given. printResult writes the four values space-separated in the order limit_cpu,
 * request_cpu, limit_memory, request_memory.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

public class KubernetesOverallModel {
  
  private Double limit_cpu = Double.NaN;
  private Double request_cpu = Double.NaN;
  private Double limit_memory = Double.NaN;
  private Double request_memory = Double.NaN;

  public Double getLimit_cpu() {
    return limit_cpu;
  }

  public void setLimit_cpu(Double limit_cpu) {
    this.limit_cpu = limit_cpu;
  }

  public Double getRequest_cpu() {
    return request_cpu;
  }

  public void setRequest_cpu(Double request_cpu) {
    this.request_cpu = request_cpu;
  }

  public Double getLimit_memory() {
    return limit_memory;
  }

  public void setLimit_memory(Double limit_memory) {
    this.limit_memory = limit_memory;
  }

  public Double getRequest_memory() {
    return request_memory;
  }

  public void setRequest_memory(Double request_memory) {
    this.request_memory = request_memory;
  }

  @Override
  public String toString() {
    return "KubernetesPodsOverallModel [limit_cpu=" + limit_cpu + ", request_cpu=" + request_cpu +  ", limit_memory=" + limit_memory + ", request_memory=" + request_memory + "]";
  }

  public String printResult() {
    String Output = limit_cpu + " " + request_cpu + " " + limit_memory + " " + request_memory;
    return Output;
  }

  /**
   * The same four-column shape for a row with no data.
   */
  public static String printNanResult() {
    String Output = "NaN NaN NaN NaN";
    return Output;
  }
}
