/*
 * Shared contract for the metric holders: a printResult line and toString.
 */
package com.dorrerio.monitoring.db.mysql;

public interface MySQLModel {
  public String printResult();
  public String toString();
 
}
