package com.dorrerio.monitoring.db.monitors;

/**
 * One connection entry of the monitor configuration: the JDBC URL and the driver class to load
 * for it. DBConfiguration keeps them by authentication type.
 */
public class DBConnectionConfig {

  private String connUrl;
  private String driver;

  public String getConnUrl() {
    return connUrl;
  }

  public void setConnUrl(String connUrl) {
    this.connUrl = connUrl;
  }

  public String getDriver() {
    return driver;
  }

  public void setDriver(String driver) {
    this.driver = driver;
  }
}
