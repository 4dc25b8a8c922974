/*
 * Holds five numeric values describing a pod's phase and conditions, and renders them as one
 * space-separated line.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Model;

//..................................................................................................................
public class KubernetesPodStateModel implements Model
{
  private double phase;
  private double initialized;
  private double ready;
  private double containersReady;
  private double podScheduled;
  
  public double getPhase() {
    return phase;
  }
  public void setPhase(double phase) {
    this.phase = phase;
  }
  public double getInitialized() {
    return initialized;
  }
  public void setInitialized(double initialized) {
    this.initialized = initialized;
  }
  public double getReady() {
    return ready;
  }
  public void setReady(double ready) {
    this.ready = ready;
  }
  public double getContainersReady() {
    return containersReady;
  }
  public void setContainersReady(double containersReady) {
    this.containersReady = containersReady;
  }
  public double getPodScheduled() {
    return podScheduled;
  }
  public void setPodScheduled(double podScheduled) {
    this.podScheduled = podScheduled;
  }
  /**
   * The fixed order is phase, initialized, ready, containersReady, podScheduled, so readers of the
   * line rely on position. For example, values 1, 1, 0, 0, 1 print as "1.0 1.0 0.0 0.0 1.0".
   */
  @Override
  public String printResult()
  {
    return (getPhase() + " " + getInitialized() + " " + getReady() + " " + getContainersReady() + " " + getPodScheduled());
  }
  
  @Override
  public String toString() {
    return "KubernetesPodStateModel [phase=" + phase + ", initialized=" + initialized + ", ready=" + ready + ", containersReady=" + containersReady + ", podScheduled=" + podScheduled + "]";
  }
}
