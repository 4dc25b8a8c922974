/*
 * Holds one CPU reading that stays NaN until it is set; printResult formats it with
 * Utils.fmtDouble, or prints "NaN" while it is unset.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class cpuDataModel implements Model {

  double cpuValue = Double.NaN;

  public double getCpuValue() {
    return cpuValue;
  }

  public void setCpuValue(double cpuValue) {
    this.cpuValue = cpuValue;
  }

  @Override
  public String toString() {
    return "cpuDataModel [cpuValue=" + cpuValue + "]";
  }

  @Override
  public String printResult() {
    if(Double.isNaN(cpuValue)){
      return cpuValue +"";
    }
    return Utils.fmtDouble(cpuValue);
  }

}
