/*
 * Holds seven CPU figures for one host as doubles and renders them two ways. printResult joins
 * them, each passed through Utils.fmtDouble, into a single space-separated line, while toString
 * labels each raw value for logging. Every figure starts at 0.00 and changes only through its
 * setter, so a figure that was never set is output as zero.
 */
package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class VMESXiHostCPUModel implements Model
{
  private double cpuUsage = 0.00;
  private double cpuUsageMHz = 0.00;
  private double cpuUtilization = 0.00;
  private double cpuCoreUtilization = 0.00;
  private double totalCpuCapacityMHz = 0.00;
  private double cpuwaitsummative = 0.00;
  private double cpureadiness = 0.00;
 
  /**
   * Placed between the formatted values in printResult; there is none before the first value or
   * after the last.
   */
  private String separator = " ";
  
  public String printResult() 
  {
    // Output order is usage, usage in MHz, utilization, core utilization, capacity in MHz,
    // readiness, then wait, so readiness comes before wait although the fields are declared the
    // other way round; moving a term shifts which value sits in each position.
    return Utils.fmtDouble(cpuUsage) +  separator + Utils.fmtDouble(cpuUsageMHz) + separator+ Utils.fmtDouble(cpuUtilization)+ separator 
                + Utils.fmtDouble(cpuCoreUtilization) + separator + Utils.fmtDouble(totalCpuCapacityMHz) + separator + Utils.fmtDouble(cpureadiness) +separator + Utils.fmtDouble(cpuwaitsummative) ;
  }
  
  public String toString() 
  {
    return "cpuUsage = " + cpuUsage + " ,cpuUsageinMHz = " + cpuUsageMHz + " ,cpuUtilization = " + cpuUtilization + " ,cpuCoreUtilization = " 
                + cpuCoreUtilization + " ,totalCpuCapacityinMHz = " + totalCpuCapacityMHz + " ,cpureadiness " + cpureadiness  + " ,cpuwaitsummative "  + cpuwaitsummative;
  }

  public double getCpureadiness()
  {
    return cpureadiness;
  }

  public void setCpureadiness(double cpureadiness)
  {
    this.cpureadiness = cpureadiness;
  }

  public double getCpuwaitsummative()
  {
    return cpuwaitsummative;
  }

  public void setCpuwaitsummative(double cpuwaitsummative)
  {
    this.cpuwaitsummative = cpuwaitsummative;
  }

  public double getCpuUsage()
  {
    return cpuUsage;
  }
  
  public void setCpuUsage(double cpuUsage)
  {
    this.cpuUsage = cpuUsage;
  }
  
  public double getCpuUsageMHz()
  {
    return cpuUsageMHz;
  }
  
  public void setCpuUsageMHz(double cpuUsageMHz)
  {
    this.cpuUsageMHz = cpuUsageMHz;
  }
  
  public double getCpuUtilization()
  {
    return cpuUtilization;
  }
  
  public void setCpuUtilization(double cpuUtilization)
  {
    this.cpuUtilization = cpuUtilization;
  }
  
  public double getCpuCoreUtilization()
  {
    return cpuCoreUtilization;
  }
  
  public void setCpuCoreUtilization(double cpuCoreUtilization)
  {
    this.cpuCoreUtilization = cpuCoreUtilization;
  }
  
  public double getTotalCpuCapacityMHz()
  {
    return totalCpuCapacityMHz;
  }
  
  public void setTotalCpuCapacityMHz(double totalCpuCapacityMHz)
  {
    this.totalCpuCapacityMHz = totalCpuCapacityMHz;
  }
  
}
