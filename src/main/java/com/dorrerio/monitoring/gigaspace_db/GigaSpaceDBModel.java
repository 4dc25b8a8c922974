package com.dorrerio.monitoring.gigaspace_db;

/**
 * Common type of every model the GigaSpaces monitor keeps in its data map, whatever its stats type.
 */
public interface GigaSpaceDBModel
{
  public String printResult();
}
