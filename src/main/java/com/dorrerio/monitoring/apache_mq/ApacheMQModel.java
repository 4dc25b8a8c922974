/*
 * Common contract letting metric records be reset and rendered as one output line.
 */
package com.dorrerio.monitoring.apache_mq;

public interface ApacheMQModel 
{
  public String printResult();
  public void init();
}
