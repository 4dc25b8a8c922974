package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * One HPA row identified by vector (the namespace). Every value is held as a double, including the
 * replica counts the parser supplies as longs.
 */
public class HPAutoScalarModel implements Model{

  
 public String vector;
 double Minimum_Replicas;
 double Maximum_Replicas;
 double Target_CPU;
 double LScaleTime;
 double Current_Replicas;
 double Desired_Replicas;
 double Current_CPU;
  
  /**
 * @return the minimum_Replicas
 */
public double getMinimum_Replicas() {
    return Minimum_Replicas;
}

/**
 * @return the maximum_Replicas
 */
public double getMaximum_Replicas() {
    return Maximum_Replicas;
}

/**
 * @return the target_CPU
 */
public double getTarget_CPU() {
    return Target_CPU;
}

/**
 * @return the lScaleTime
 */
public double getLScaleTime() {
    return LScaleTime;
}

/**
 * @return the current_Replicas
 */
public double getCurrent_Replicas() {
    return Current_Replicas;
}

/**
 * @return the desired_Replicas
 */
public double getDesired_Replicas() {
    return Desired_Replicas;
}

/**
 * @return the current_CPU
 */
public double getCurrent_CPU() {
    return Current_CPU;
}

/**
 * @param minimum_Replicas the minimum_Replicas to set
 */
public void setMinimum_Replicas(double minimum_Replicas) {
    Minimum_Replicas = minimum_Replicas;
}

/**
 * @param maximum_Replicas the maximum_Replicas to set
 */
public void setMaximum_Replicas(double maximum_Replicas) {
    Maximum_Replicas = maximum_Replicas;
}

/**
 * @param target_CPU the target_CPU to set
 */
public void setTarget_CPU(double target_CPU) {
    Target_CPU = target_CPU;
}

/**
 * @param lScaleTime the lScaleTime to set
 */
public void setLScaleTime(double lScaleTime) {
    LScaleTime = lScaleTime;
}

/**
 * @param current_Replicas the current_Replicas to set
 */
public void setCurrent_Replicas(double current_Replicas) {
    Current_Replicas = current_Replicas;
}

/**
 * @param desired_Replicas the desired_Replicas to set
 */
public void setDesired_Replicas(double desired_Replicas) {
    Desired_Replicas = desired_Replicas;
}

/**
 * @param current_CPU the current_CPU to set
 */
public void setCurrent_CPU(double current_CPU) {
    Current_CPU = current_CPU;
}

/**
 * Emits seven space-separated values in a fixed column order: min replicas, max replicas, target
 * CPU, last-scale age, current replicas, desired replicas, current CPU. Reordering these lines
 * changes what each column means.
 */
@Override
  public String printResult()
  {
    StringBuffer result = new StringBuffer();
    
    result.append(Utils.fmtDouble(Minimum_Replicas)+" ");
    result.append(Utils.fmtDouble(Maximum_Replicas)+" ");
    result.append(Utils.fmtDouble(Target_CPU)+" ");
    result.append(Utils.fmtDouble(LScaleTime)+" ");
    result.append(Utils.fmtDouble(Current_Replicas)+" ");
    result.append(Utils.fmtDouble(Desired_Replicas)+" ");
    // The last value has no trailing space.
    result.append(Utils.fmtDouble(Current_CPU));
       
    return result.toString();
  }

}
