/*
 * Base class for MS SQL data readers: it opens a JDBC connection on demand, runs a monitoring
 * query and gives the open ResultSet to a subclass, which implements setAndExecuteQuery and fills
 * the current sample maps. initialize must be called first, because every other method reads
 * mssqlProperty, mssqlConfig or cmonLog. The connection, statement and result set are instance
 * fields shared by all methods. executeQuery therefore leaves command and reader open for the
 * caller to release through closeResultSet and closePreparedStatement. Connection type 3 goes
 * through the jTDS driver and any other type through the Microsoft driver, and an encrypted
 * password is Triple DES decrypted before login.
 */
package com.dorrerio.monitoring.db.mssql;

import com.dorrerio.monitoring.common.Utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import monitor.common.CmonLog;

import net.iharder.Base64;

public abstract class MSSqlDataReader {

    /**
     * Passed as the first argument of every log call in this class.
     */
    private String className = "MSSqlDataReader";
    
    /*
     * connection variable
     */
    private Connection sqlConnection = null;
    /**
     * Per-monitor settings (connection type, host, port, credentials, stats type, interval) and
     * shared configuration, both stored by initialize and read by every query and connection
     * method.
     */
    protected MSSqlProperty mssqlProperty = null;
    protected MSSqlConfiguration mssqlConfig = null;
    protected CmonLog cmonLog = null;
    /**
     * Message of the last exception caught in executeQuery or executeQueryOnce; this class never
     * clears it.
     */
    protected String errMsg = null;
    /**
     * String form of the value held in nan.
     */
    protected String nanVal = "-123456789";

    /*
     * Password Decryption
     */
    private static String passwordSecretKey = "PLACEHOLDER_SECRET_KEY24";
    /**
     * Key algorithm name given to SecretKeySpec, which must match the DESede transformation below.
     */
    private static String passwordEnDeAlgo = "TripleDES";
    /**
     * ECB mode takes no initialisation vector, so decryptText calls cipher.init with only the key.
     */
    private static String TRIPLE_DES_TRANSFORMATION = "DESede/ECB/PKCS5Padding";
    protected String vectorSeperater = ">";
    
    /**
     * Subclasses fill the current map, and the caller supplies the previous one through
     * setPreviousVecMap; the getters return these same map objects, not copies.
     */
    protected HashMap<String,MSSqlDataModel> currVecMap = null;
    protected HashMap<String,MSSqlDataModel> prevVecMap = null;
    
    protected HashMap<String,MSSqlIoStats> currMSSqlMonitorIODataMap = null;
    /**
     * Private, so subclasses reach the previous IO and perf maps only through their getters and
     * setters.
     */
    private HashMap<String,MSSqlIoStats> prevMSSqlMonitorIODataMap = null;
    
    protected HashMap<String,MSSqlPerfStats> currMSSqlMonitorPerfDataMap = null;
    private HashMap<String,MSSqlPerfStats> prevMSSqlMonitorPerfDataMap = null;
    
    /**
     * this method will return the current vector hashmap to caller for processing.
     */
    public HashMap<String,MSSqlDataModel> getCurrentVecMap(){
        return currVecMap;
    }
    
    public HashMap<String,MSSqlDataModel> getPreviousVecMap(){
        return prevVecMap;
    }
    
    public HashMap<String,MSSqlIoStats> getCurrentVecIOMap(){
        return currMSSqlMonitorIODataMap;
    }
    
    public HashMap<String,MSSqlIoStats> getPreviousVecIOMap(){
        return prevMSSqlMonitorIODataMap;
    }
    
    public HashMap<String,MSSqlPerfStats> getCurrentVecPerfMap(){
        return currMSSqlMonitorPerfDataMap;
    }
    
    public HashMap<String,MSSqlPerfStats> getPreviousVecPerfMap(){
        return prevMSSqlMonitorPerfDataMap;
    }
    
  /**
   * Stores the caller's map reference as it is, so later changes the caller makes to that map are
   * seen here.
   */
  public void setPreviousVecMap(HashMap<String, MSSqlDataModel> prevVecMap) {
    this.prevVecMap = prevVecMap;
  }
  
  public void setPreviousVecIOMap(HashMap<String, MSSqlIoStats> prevMSSqlMonitorIODataMap) {
    this.prevMSSqlMonitorIODataMap = prevMSSqlMonitorIODataMap;
  }
  
  public void setPreviousVecPerfMap(HashMap<String, MSSqlPerfStats> prevMSSqlMonitorPerfDataMap) {
    this.prevMSSqlMonitorPerfDataMap = prevMSSqlMonitorPerfDataMap;
  }
  
  /**
   * Statement and result set of the most recent query; the close methods release them and reset
   * the fields to null so a repeated close does nothing.
   */
  protected PreparedStatement command = null;
  protected ResultSet reader = null;
  protected int nan = -123456789;
  
  //For handling DataReader used in realtime query
  protected String realTimeQueryOutput = null;
  
  /**
   * Returns whatever a subclass or caller stored with setRealTimeQueryOutput; this class never
   * writes the field itself.
   */
  public String getRealTimeQueryOutput() {
    return realTimeQueryOutput;
  }

  public void setRealTimeQueryOutput(String realTimeQueryOutput) {
    this.realTimeQueryOutput = realTimeQueryOutput;
  }
  
  /**
   * Implemented by each concrete reader that MSSqlDataReaderFactory creates.
   */
  public abstract boolean setAndExecuteQuery();
  
  /**
   * Set by executeQueryOnce to the first metric entry when the query is not a sys.databases query.
   */
  protected MSSQLMetricMetaData serverMetricList = null;

    /**
     * common method to initialize the instance variable of class
     * 
     * @param mssqlProperty
     * @param mssqlConfig
     * @param cmonLog
     */
  public void initialize(MSSqlProperty mssqlProperty, MSSqlConfiguration mssqlConfig, CmonLog cmonLog) {
    // Only stores the references; no connection is opened until a query method or a
    // make-connection method runs.
    this.mssqlProperty = mssqlProperty;
    this.mssqlConfig = mssqlConfig;
    this.cmonLog = cmonLog;
  }
    /*
     * Method for executing Query
     */

  protected ResultSet executeQuery(String query, String dataType, Object argument1) {
    // Returns an open ResultSet that the caller must read and close, or null on any failure, with
    // errMsg then holding the cause. argument1 is bound only when dataType is non-null: for
    // blocking_stats it is a comma-separated list of ints bound to parameters 1..n, otherwise it
    // is a single long or String bound to parameter 1.
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLogAlways(className, "executeQuery", "", "", "Method Called. StatsType - " + mssqlProperty.getStatsType() + " ,Datatype - " + dataType + " Arg1 - " + argument1);
    }
    try {

      // JTDS connection Type
      if (Integer.parseInt(mssqlProperty.getConnectionType()) == 3) {
        // Both connect methods return true at once when an open connection already exists. A
        // non-numeric connection type throws NumberFormatException, which the outer catch turns
        // into a null result.
        if (!jtdsMakeConnection()) {
          return null;
        }
      } else if (!makeConnection()) {
        return null;
      }

      // getInterval is in milliseconds and the configured difference is in seconds. For example,
      // interval 60000 and difference 10 give temp 50000, which goes into a lock-timeout statement
      // ending in ";\n" and placed before the query.
      if (mssqlConfig.getLockTimeoutIntervalDiff() != 0) {
        Object timeout = null;

        long temp = mssqlProperty.getInterval() - (mssqlConfig.getLockTimeoutIntervalDiff() * 1000);
        // When temp is zero or negative, only an error is logged and the query runs with no
        // lock-timeout prefix.
        if (temp > 0) {
          String sQLCmd = mssqlConfig.getLockTimeout() + temp + ";\n";
          query = sQLCmd + " " + query;
        } else {
          cmonLog.errorLog(className, "executeQuery", "", "", "Error in calculating lock timeout. "
                  + "Monitor Interval - " + mssqlProperty.getIntervalInSec() + ", Lock time out configured in MSSqlConfiguration is - " + mssqlConfig.getLockTimeoutIntervalDiff() + " for statstype - " + mssqlProperty.getStatsType());
        }
      }

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLogAlways(className, "executeQuery", "", "", "Going to execute query - " + query);
      }
      // The statement is prepared from the possibly prefixed text, so the lock-timeout statement
      // and the query are sent together in one call.
      command = sqlConnection.prepareStatement(query);

      // For blocking_stats, argument1 "12,34" gives setInt(1, 12) and setInt(2, 34). A part that
      // is not an integer throws NumberFormatException, which is caught by the outer handler.
      if (mssqlProperty.getStatsType().equals("blocking_stats") && dataType != null) {
        String[] result = argument1.toString().split(",");
        for (int j = 0; j < result.length; j++) {
          command.setInt(j + 1, Integer.parseInt(result[j]));
        }
      } else {
        // Any other dataType binds nothing. For "String", an argument1 that is not a String throws
        // ClassCastException, which is caught by the outer handler.
        if (dataType != null && dataType.equals("long")) {
          command.setLong(1, Long.parseLong(argument1.toString()));
        }
        if (dataType != null && dataType.equals("String")) {
          command.setString(1, (String) argument1);
        }
      }
      // The query timeout is in seconds: an interval of 60 and a difference of 15 give 45. A
      // result of zero or less is logged and leaves the driver's default timeout.
      if (mssqlConfig.getQueryTimeoutIntervalDiff() != 0) {
        int temp = mssqlProperty.getIntervalInSec() - mssqlConfig.getQueryTimeoutIntervalDiff();
        if (temp > 0) {
          command.setQueryTimeout(temp);

          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLogAlways(className, "executeQuery", "", "", "Query Timeout set is : " + temp);
          }

        } else {
          cmonLog.errorLog(className, "executeQuery", "", "", "Error in calculating query timeout. "
                  + "Monitor Interval - " + mssqlProperty.getIntervalInSec() + ", Query time out configured in MSSqlConfiguration is - " + mssqlConfig.getQueryTimeoutIntervalDiff());
        }
      }
      try {
        // The result set is kept in reader and returned still open; it stays usable only while
        // command and the connection stay open.
        reader = command.executeQuery();
        return reader;

      } catch (SQLException ex) {
        errMsg = ex.getMessage();
        cmonLog.errorLog(className, "executeQuery", "", "", "SQL Exception for statstype - "+mssqlProperty.getStatsType()+", Exception - " + ex.getMessage());
        cmonLog.stackTraceLog(className, "executeQuery", "", "", "SQL Exception for statstype - "+mssqlProperty.getStatsType()+" - ", ex);
        if (reader != null) {
          closeResultSet();
        }
        if (command != null) {
          closePreparedStatement();
        }
        closeConnection();
        return null;
      } catch (Exception ex) {
        errMsg = ex.getMessage();
        cmonLog.errorLog(className, "executeQuery", "", "", "Exception in execution of query for statstype - "+mssqlProperty.getStatsType()+", Exception - " + ex.getMessage());
        cmonLog.stackTraceLog(className, "executeQuery", "", "", "Exception in execution of query for statstype - "+mssqlProperty.getStatsType()+" - ", ex);
        if (reader != null) {
          closeResultSet();
        }
        if (command != null) {
          closePreparedStatement();
        }
        return null;
      }
    } catch (Exception ex) {
      errMsg = ex.getMessage();
      cmonLog.stackTraceLog(className, "executeQuery", "", "", "Error in executing Query - ", ex);
      return null;
    }

  }

  /**
   * Method to execute the query used to get the server name and server version, or the database list for sys.databases queries.
   * @param query
   * @param metricList
   * @return
   */
  public boolean executeQueryOnce(String query, ArrayList<MSSQLMetricMetaData> metricList) {

    // Runs a setup query and returns true on success. For a sys.databases query, column 1 of each
    // row is added through setDatabase. For any other query, the first row gives the server name
    // from the first metric's column ID and the integer server version from column 2. Unlike
    // executeQuery, it reads the result itself and closes the statement and result set in finally,
    // leaving only the connection open.
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "executeQueryOnce", "", "", "Method Called.");
    }

    //make connection with mssql

    if (Integer.parseInt(mssqlProperty.getConnectionType()) == 3) {
      if (!jtdsMakeConnection()) {
        return false;
      }
    } else if (!makeConnection()) {
      return false;
    }

    int columnID = -1;
    // The connection is already open here. A sys.databases query with the database flag set
    // returns true without running the query. Any other query takes only the first metric entry
    // and stops. An empty metricList leaves columnID at -1, so getString(-1) later throws and the
    // method returns false.
    for (int index = 0; index < metricList.size(); index++) {
      columnID = metricList.get(index).getColumnID();
      if(query.indexOf("sys.databases") > -1 && mssqlProperty.getDatabaseFlag()) return true;
      else if(query.indexOf("sys.databases") <= -1){serverMetricList = metricList.get(index);
        // Copies the first entry's destination ID into the shared property object.
        mssqlProperty.setServerDestID(serverMetricList.getDesinationID());
        break;}
    }
    try {

      
      
      // Same lock-timeout prefix as in executeQuery, but joined to the query without a space.
      if (mssqlConfig.getLockTimeoutIntervalDiff() != 0) {
        Object timeout = null;

        long temp = mssqlProperty.getInterval() - (mssqlConfig.getLockTimeoutIntervalDiff() * 1000);
        if (temp > 0) {
          String sQLCmd = mssqlConfig.getLockTimeout() + temp + ";\n";
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLogAlways(className, "executeQueryOnce", "", "", "Lock Timeout set is : " + sQLCmd);
          }

          query = sQLCmd + query;
        } else {
          cmonLog.errorLog(className, "executeQueryOnce", "", "", "Error in calculating lock timeout. "
                  + "Monitor Interval - " + mssqlProperty.getIntervalInSec() + ", Lock time out configured in MSSqlConfiguration is - " + mssqlConfig.getLockTimeoutIntervalDiff());
        }
      }

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLogAlways(className, "executeQueryOnce", "", "", "Query to be executed - " + query);
      }
      command = sqlConnection.prepareStatement(query);

      if (mssqlConfig.getQueryTimeoutIntervalDiff() != 0) {
        int temp = mssqlProperty.getIntervalInSec() - mssqlConfig.getQueryTimeoutIntervalDiff();
        if (temp > 0) {
          command.setQueryTimeout(temp);

          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLogAlways(className, "executeQueryOnce", "", "", "Query Timeout set is : " + temp);
          }

        } else {
          cmonLog.errorLog(className, "executeQueryOnce", "", "", "Error in calculating query timeout. "
                  + "Monitor Interval - " + mssqlProperty.getIntervalInSec() + ", Query time out configured in MSSqlConfiguration is - " + mssqlConfig.getQueryTimeoutIntervalDiff());
        }
      }

      try {
        // Both catch blocks close the result set, statement and connection, and return false.
        reader = command.executeQuery();
      } catch (SQLException ex) {
        errMsg = ex.getMessage();
        cmonLog.stackTraceLog(className, "executeQueryOnce", "", "", "SQL Exception - ", ex);
        if (reader != null) {
          closeResultSet();
        }
        if (command != null) {
          closePreparedStatement();
        }
        closeConnection();
        return false;
      } catch (Exception ex) {
        errMsg = ex.getMessage();
        cmonLog.stackTraceLog(className, "executeQueryOnce", "", "", "Exception in executing query - ", ex);
        if (reader != null) {
          closeResultSet();
        }
        if (command != null) {
          closePreparedStatement();
        }
        closeConnection();
        return false;
      }

      if (reader != null) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLogAlways(className, "executeQueryOnce", "", "", "Reader to get data is not null");
        }
       // A failure on one database row, such as a null name causing a NullPointerException, is
       // logged and the loop goes on to the next row.
       if(query.indexOf("sys.databases") > -1){
         if(reader != null){
          while(reader.next()){
            try{
              if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLogAlways(className, "executeQueryOnce", "", "", "Database name = "+reader.getString(1).toString());
              mssqlProperty.setDatabase(reader.getString(1).toString());
            } catch (Exception ex){
              cmonLog.errorLog(className, "executeQueryOnce", "", "", " Exception = "+ex);
            }
          }
         }
         if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, "executeQueryOnce", "", "", "Database size = "+mssqlProperty.getDatabaseList().size());
       } else{
        if (reader != null) {
          if (reader.next()) {
            // Column 2 must hold an integer string; otherwise Integer.valueOf throws and the outer
            // catch returns false.
            mssqlProperty.setServerName(reader.getString(columnID).toString());

            // For stats types outside this list, backslashes in the server name are doubled, so
            // HOST\INST becomes HOST\\INST.
            if (!mssqlProperty.getStatsType().equalsIgnoreCase("log_space_stats") && !mssqlProperty.getStatsType().equalsIgnoreCase("service_uptime_stats") && !mssqlProperty.getStatsType().equalsIgnoreCase("io_stats") && !mssqlProperty.getStatsType().equalsIgnoreCase("perf_stats") && !mssqlProperty.getStatsType().equalsIgnoreCase("server_stats") && !mssqlProperty.getStatsType().equalsIgnoreCase("tempdb_stats_mon") && !mssqlProperty.getStatsType().equalsIgnoreCase("server_configuration_stats") && !mssqlProperty.getStatsType().equalsIgnoreCase("sql_db_connection_stats")) {
              mssqlProperty.setServerName(mssqlProperty.getServerName().replace("\\", "\\\\"));
            }

            // server version
            mssqlProperty.setSqlServerVersion(Integer.valueOf(reader.getString(2)));
            cmonLog.debugLogAlways(className, "executeQueryOnce", "", "", "Server = " + mssqlProperty.getServerName()+", Server version = "+mssqlProperty.getSqlServerVersion());
          }
          reader.close();
        }
       }
      }
      return true;
    } catch (Exception ne) {
      cmonLog.stackTraceLog(className, "executeQueryOnce", "", "", "Error in getting server name - ", ne);
      return false;
    } finally {
      // Runs on every exit path, including the early returns in the catch blocks; both close
      // methods ignore a null field.
      closePreparedStatement();
      closeResultSet();
    }

  }


  /*
   * Close Result Set
   */
  protected void closeResultSet() {
    // If close throws, the exception is logged and reader is still set to null, so a later call
    // does not try again.
    cmonLog.debugLog(className, "closeResultSet", "", "", "Method Called.");
    if (reader == null) {
      return;
    }
    try {
      reader.close();
    } catch (SQLException sqlException) {
      cmonLog.stackTraceLog(className, "closeResultSet", "", "", "", sqlException);
    }
    reader = null;
  }

  /*
   * close statement objects
   */
  protected void closePreparedStatement() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "closePreparedStatement", "", "", "Method Called.");
    }
    // Returns early if there is no statement, which happens after an earlier close or when no
    // statement was prepared.
    if (command == null) {
      return;
    }
    try {
      command.close();
    } catch (SQLException sqlException) {
      cmonLog.stackTraceLog(className, "closePreparedStatement", "", "", "Unable to close the Statement", sqlException);
    }
    command = null;
  }

  /*
   * Close connection
   */
  public void closeConnection() {
    // The finally block clears the field even when close fails, so the next connect call always
    // builds a new connection.
    cmonLog.debugLogAlways(className, "closeConnection", "", "", "Method Called.");
    if (sqlConnection == null) {
      return;
    }
    try {
      sqlConnection.close();
    } catch (SQLException sqlException) {
      cmonLog.stackTraceLog(className, "closeConnection", "", "", "Unable to close the Connection", sqlException);
    } finally {
      sqlConnection = null;
    }
  }

  /*
   * Method to Get Connections using the jTDS jdbc driver
   */
  public boolean jtdsMakeConnection() {
    // Returns true at once for an open connection. If isClosed throws, it logs the error and
    // builds a new connection. The URL template has $(Server), $(Port) and $(Domain) replaced; for
    // example, "//$(Server):$(Port)" with host db01 and port 1433 gives "//db01:1433".
    cmonLog.debugLogAlways(className, "jtdsMakeConnection", "", "", "Method Called.");

    try {
      if (sqlConnection != null && !sqlConnection.isClosed()) {
        return true;
      }
    } catch (SQLException ex) {
      cmonLog.errorLog(className, "jtdsMakeConnection", "", "", "Exception - " + ex.toString());
    }
    String connectionString = mssqlConfig.getConnectionString(Integer.parseInt(mssqlProperty.getConnectionType()));
    cmonLog.debugLogAlways(className, "jtdsMakeConnection", "", "", "connString : " + connectionString);
    String connectionURL = connectionString.replace("$(Server)", mssqlProperty.getHost());
    connectionURL = connectionURL.replace("$(Port)", mssqlProperty.getPort());
    connectionURL = connectionURL.replace("$(Domain)", mssqlProperty.getSqlServerDomain());

    cmonLog.debugLogAlways(className, "jtdsMakeConnection", "", "", "Connection url is : " + connectionURL + ", username : " + mssqlProperty.getUserName() + " ,password : ******");
    //Load the driver class
    try {
      String dbClass = "net.sourceforge.jtds.jdbc.Driver";

      cmonLog.debugLog(className, "jtdsMakeConnection", "", "", "Database Class : " + dbClass);

      Utils.loadDriver(dbClass);

      //add password decryption code
      if (mssqlProperty.getIsPasswordEncrypted()) {
        // decryptText returns its input unchanged when decryption fails, so an undecryptable value
        // is sent as the password itself and shows up as a login failure.
        String pass = decryptText(mssqlProperty.getPassword());

        //Now generate conn object	
        sqlConnection = DriverManager.getConnection(connectionURL, mssqlProperty.getUserName(), pass);
      } else {
        //Now generate the conn object
        sqlConnection = DriverManager.getConnection(connectionURL, mssqlProperty.getUserName(), mssqlProperty.getPassword());
      }
      cmonLog.debugLogAlways(className, "jtdsMakeConnection", "", "", "Connection to mssql database established succesfully with server - " + mssqlProperty.getHost() + " for statstype - "+mssqlProperty.getStatsType());
      return true;
    } catch (ClassNotFoundException cnfex) {
      cmonLog.stackTraceLog(className, "jtdsMakeConnection", "", "", "Unable to load the driver class", cnfex);
      return false;
    } catch (SQLException sex) {
      cmonLog.stackTraceLog(className, "jtdsMakeConnection", "", "", "Unable to create connection", sex);
      return false;
    } catch (Exception exception) {
      cmonLog.stackTraceLog(className, "jtdsMakeConnection", "", "", "Caught Exception in making connection", exception);
      return false;
    }
  }

  /*
   * Method to Get Connections from MSSQL jdbc drivers of Microsoft
   */
  public boolean makeConnection() {
    // Same steps as jtdsMakeConnection, except that it loads the Microsoft driver class and does
    // not substitute $(Domain).
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "makeConnection", "", "", "Method Called.");
    }
    try {
      if (sqlConnection != null && !sqlConnection.isClosed()) {
        return true;
      }
    } catch (SQLException ex) {
      cmonLog.errorLog(className, "makeConnection", "", "", "Exception - " + ex.toString());
    }
    String connectionString = mssqlConfig.getConnectionString(Integer.parseInt(mssqlProperty.getConnectionType()));
    cmonLog.debugLogAlways(className, "makeConnection", "", "", "connString : " + connectionString);
    String connectionURL = connectionString.replace("$(Server)", mssqlProperty.getHost());
    connectionURL = connectionURL.replace("$(Port)", mssqlProperty.getPort());
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "makeConnection", "", "", "Connection url is : " + connectionURL + ", username : " + mssqlProperty.getUserName() + " ,password : ******");
    }
    //Load the driver class
    try {
      String dbClass = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLogAlways(className, "makeConnection", "", "", "Database Class : " + dbClass);
      }
      Utils.loadDriver(dbClass);

      //add password decryption code
      if (mssqlProperty.getIsPasswordEncrypted()) {
        String pass = decryptText(mssqlProperty.getPassword());

        //Now generate conn object	
        sqlConnection = DriverManager.getConnection(connectionURL, mssqlProperty.getUserName(), pass);
      } else {
        //Now generate the conn object
        sqlConnection = DriverManager.getConnection(connectionURL, mssqlProperty.getUserName(), mssqlProperty.getPassword());
      }
      cmonLog.debugLogAlways(className, "makeConnection", "", "", "Connection to mssql database established succesfully with server - " + mssqlProperty.getHost() + " for statstype - "+mssqlProperty.getStatsType());
      return true;
    } catch (ClassNotFoundException cnfex) {
      cmonLog.stackTraceLog(className, "makeConnection", "", "", "Unable to load the driver class", cnfex);
      return false;
    } catch (SQLException sex) {
      cmonLog.stackTraceLog(className, "makeConnection", "", "", "Unable to create connection", sex);
      return false;
    } catch (Exception exception) {
      cmonLog.stackTraceLog(className, "makeConnection", "", "", "Caught Exception in making connection", exception);
      return false;
    }
  }

  /**
   * password decryption; returns the input unchanged if decryption fails
   *
   * @param password
   * @return
   */
  private String decryptText(String password) {
    // Base64-decodes the input and then decrypts it with DESede/ECB/PKCS5Padding under the class's
    // static key. The key bytes and the plaintext both use the platform default charset. Any
    // failure, such as bad Base64, bad padding or a null input, returns the input unchanged.
    try {
      SecretKeySpec key = new SecretKeySpec(passwordSecretKey.getBytes(), passwordEnDeAlgo);
      Cipher cipher = Cipher.getInstance(TRIPLE_DES_TRANSFORMATION);
      cipher.init(Cipher.DECRYPT_MODE, key);
      String plainText = new String(cipher.doFinal(Base64.decode(password.getBytes())));
      cmonLog.debugLog(className, "decryptText", "", "", "Decrypted Password : ******");
      return plainText;
    } catch (Exception ex) {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLogAlways(className, "decryptText", "", "", "Exception in decrypting password");
      }
      return password;
    }
  }

  //To check if connection is closed or not
  public boolean isConnClosed() {
    // Returns true when there is no connection or it is closed. If isClosed throws, it returns
    // false, so the connection is reported as open.
    String methodName = "isConnClosed";
    try {
      if (sqlConnection == null || sqlConnection.isClosed()) {
        return true;
      } else {
        return false;
      }
    } catch (Exception ex) {
      cmonLog.errorLog(className, methodName, "", "", "Exception in getting connection active status");
      return false;
    }
  }
}
