/*
 * Stores one node or check health value, NaN until set and 1 or 0 once the collector sets it, and
 * formats it through Utils.fmtDouble for a metric line.
 */
package com.dorrerio.monitoring.consul_health;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class ConsulHealthDataModel implements Model {

  /**
   * NaN marks a model whose status was never set.
   */
  private double healthCheckStatus = Double.NaN;

  public double getHealthCheckStatus() {
    return healthCheckStatus;
  }

  public void setHealthCheckStatus(double healthCheckStatus) {
    this.healthCheckStatus = healthCheckStatus;
  }

  @Override
  public String printResult() {
    return Utils.fmtDouble(getHealthCheckStatus());
  }

  @Override
  public String toString() {
    return "ConsulHealthDataModel [healthCheckStatus=" + healthCheckStatus + "]";
  }

}
