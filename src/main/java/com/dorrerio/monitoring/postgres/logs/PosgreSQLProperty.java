package com.dorrerio.monitoring.postgres.logs;

/**
 * Options of cm_postgres_accesslog: the log type (fields split on commas by default, on single
 * spaces for "space"), whether query plans are taken, the query plan size and the monitor's JSON
 * config.
 */
public class PosgreSQLProperty
{
  private String logType = "comma";
  private boolean planEnable = true;
  private int size = 1;
  private String config = null;

  public String getLogType()
  {
    return logType;
  }

  public void setLogType(String logType)
  {
    this.logType = logType;
  }

  public void setPlanEnable(boolean planEnable)
  {
    this.planEnable = planEnable;
  }

  public int getSize()
  {
    return size;
  }

  public void setSize(int size)
  {
    this.size = size;
  }

  public String getConfig()
  {
    return config;
  }

  public void setConfig(String config)
  {
    this.config = config;
  }
}
