/*
 * Opens a JDBC connection from the settings in a DBConfiguration and logs each step through
 * CmonLog. The constructor stores the logger, the utility object and the configuration.
 * getConnection then loads the configured driver class, reads the URL and user, and passes either
 * the stored or the decrypted password to DriverManager.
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
    
    /**
     * Passed as the first argument of every log call.
     */
    private static final String className = "DBConnectionFactory";

    public DBConnectionFactory(CmonLog cmonLog, CmonUtils cmoUtils, DBConfiguration config){
        this.cmonLog = cmonLog;
        this.cmoUtils = cmoUtils;
        this.config = config;
    }
    
    public Connection getConnection() throws Exception{
      cmonLog.debugLogAlways(className, "getConnection", "", "", "DB Configuration = " + config);

      Connection connection = null;

      cmonLog.debugLogAlways(className, "initiateConnection", "", "", "Database Driver : " + config.getDriver());
      // Loads the driver class by name; if it is absent, the exception propagates and no
      // connection is attempted.
      Class.forName(config.getDriver());

      String url = config.getUrl();

      cmonLog.debugLogAlways(className, "initiateConnection",  "", "", "Connection url is : " + url + ", username : " + config.getUser() + " ,password : ******");
      // stored password may be encrypted and must be decrypted before use
      if(config.isPasswordEncrypted()){
        connection = DriverManager.getConnection(url, config.getUser(), cmoUtils.decryptText(config.getPassword()));
      }
      else{
        connection = DriverManager.getConnection(url, config.getUser(), config.getPassword());
      }
      cmonLog.debugLogAlways(className, "initiateConnection",  "", "","connection to database established succesfully with DB Server '"+config.getHost()+":"+config.getPort()+"' , DB Type = "+config.getDbType());
      // Nothing here closes the connection, so the caller must close it.
      return connection;
    }
}
