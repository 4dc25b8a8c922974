/*
 * Common type of the readers' map values, where printResult renders one model's output line.
 */
package com.dorrerio.monitoring.flume;

public interface IFlume 
{
  public String printResult();
}
