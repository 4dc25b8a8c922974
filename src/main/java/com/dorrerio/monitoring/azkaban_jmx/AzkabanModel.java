/*
 * Common type for the models the reader stores, each printable.
 */
package com.dorrerio.monitoring.azkaban_jmx;

public interface AzkabanModel 
{
  public String printResult();
}
