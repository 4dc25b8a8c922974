/*
 * Opens a JDBC connection from a DBConfiguration. It logs the configuration, passes the driver
 * name to Utils.loadDriver, then asks DriverManager for a connection using the configured URL,
 * user and password. The caller owns the returned connection and must close it.
 */
package com.dorrerio.monitoring.common;

import java.sql.Connection;
import java.sql.DriverManager;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class DBConnectionFactory {

  private CmonLog cmonLog = null;
  private CmonUtils cmoUtils = null;
  private DBConfiguration config = null;
  private CmonConfig cmonConfig = null;
  private static final String className = "DBConnectionFactory";

  public DBConnectionFactory(CmonLog cmonLog, CmonUtils cmonUtils, DBConfiguration config) {
    this.cmonLog = cmonLog;
    this.cmoUtils = cmonUtils;
    this.config = config;
  }

  // This method return database connection
  public Connection getConnection() throws Exception {
    cmonLog.debugLogAlways(className, "getConnection", "", "", "DB Configuration = " + config);
    Connection con = null;
    cmonLog.debugLogAlways(className, "initiateConnection", "", "", "Database Driver : " + config.getDriver());

    Utils.loadDriver(config.getDriver());
    String url = config.getUrl();
    cmonLog.debugLogAlways(className, "initiateConnection", "", "", "Connection url is : " + url + ", username : " + config.getUser() + " ,password : ****");
    // The stored password goes to DriverManager as is unless isPasswordEncrypted is true, in which
    // case the result of cmoUtils.decryptText is used instead; the log line above prints asterisks
    // in place of either form.
    if (config.isPasswordEncrypted())
      con = DriverManager.getConnection(url, config.getUser(), cmoUtils.decryptText(config.getPassword()));
    else
      con = DriverManager.getConnection(url, config.getUser(), config.getPassword());
    cmonLog.debugLogAlways(className, "initiateConnection", "", "", "connection to database established succesfully with DB Server '" + config.getHost() + ":" + config.getPort() + "' , DB Type = " + config.getDbType());
    return con;
  }
}
