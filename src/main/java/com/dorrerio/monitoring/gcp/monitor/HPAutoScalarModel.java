/*
 * Holds one namespace's autoscaler figures and renders them as a space-separated line. Every
 * figure is stored as a double, so the long counts passed in by the parser are widened.
 */
package com.dorrerio.monitoring.gcp.monitor;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class HPAutoScalarModel implements Model
{
  /**
   * Namespace the figures belong to. The parser assigns it directly, and printResult does not
   * include it.
   */
  public String vector; 
  /**
   * All values default to 0 until set. LScaleTime holds seconds since the last scale, as computed
   * by the parser.
   */
  double Minimum_Replicas,Maximum_Replicas,Target_CPU,LScaleTime,
  Current_Replicas,Desired_Replicas,Current_CPU;
  
  
  public double getMinimum_Replicas()
  {
    return Minimum_Replicas;
  }
  public double getMaximum_Replicas() 
  {
    return Maximum_Replicas;
  }
  public double getTarget_CPU() 
  {
    return Target_CPU;
  }
  public double getLScaleTime() 
  {
    return LScaleTime;
  }
  public double getCurrent_Replicas() 
  {
    return Current_Replicas;
  }
  public double getDesired_Replicas() 
  {
    return Desired_Replicas;
  }
  public double getCurrent_CPU() 
  {
    return Current_CPU;
  }
  
  
  public void setMinimum_Replicas(double minimum)
  {
    this.Minimum_Replicas=minimum;
  }
  public void setMaximum_Replicas(double maximum) 
  {
    this.Maximum_Replicas=maximum;
  }
  public void setTarget_CPU(double targetCPU) 
  {
    this.Target_CPU=targetCPU;
  }
  public void setLScaleTime(double lastScaleTime) 
  {
    this.LScaleTime=lastScaleTime;
  }
  public void setCurrent_Replicas(double currentReplicas) 
  {
    this.Current_Replicas=currentReplicas;
  }
  public void setDesired_Replicas(double desiredReplicas) 
  {
    this.Desired_Replicas=desiredReplicas;
  }
  public void setCurrent_CPU(double currentCPU) 
  {
   this.Current_CPU=currentCPU;
  }
  
  
  /**
   * Output order is minimum replicas, maximum replicas, target CPU, last scale age, current
   * replicas, desired replicas and current CPU, each formatted by Utils.fmtDouble.
   */
  public String printResult() 
  {
    StringBuffer buffer = new StringBuffer();
        
    buffer.append(Utils.fmtDouble(Minimum_Replicas) + " ");
    buffer.append(Utils.fmtDouble(Maximum_Replicas) + " ");
    buffer.append(Utils.fmtDouble(Target_CPU) + " ");
    buffer.append(Utils.fmtDouble(LScaleTime) + " ");
    buffer.append(Utils.fmtDouble(Current_Replicas) + " ");
    buffer.append(Utils.fmtDouble(Desired_Replicas) + " ");
    buffer.append(Utils.fmtDouble(Current_CPU));
    
    return buffer.toString();
  }
}
