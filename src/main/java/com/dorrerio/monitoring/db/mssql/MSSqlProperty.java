/*
 * Holds the settings for monitoring one SQL Server target: connection details (as single values
 * and as parallel arrays), query-report switches and size limits, timing values and descriptive
 * fields such as server name and domain. Defaults come from the field initializers. Apart from
 * setDatabase, which appends to a list, and getTotalSize, which has no setter, every accessor
 * reads or replaces one field with no checks or conversion. toString gives a one-line dump for
 * logging with both password fields masked.
 */
package com.dorrerio.monitoring.db.mssql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MSSqlProperty {
  /**
   * Stays null until setHost is called, unlike the user name and password, which start as empty
   * strings.
   */
  private String host = null;
  /**
   * The host, port, user name, password and connection-type arrays are set independently; nothing
   * here checks that they have matching lengths or agree with the single-value fields.
   */
  private String hostArr[] = null;

  /**
   * The port is kept as text and is never parsed here, so a non-numeric value is stored as given.
   */
  private String port = "1433";
  private String portArr[] = null;

  private String userName = "";
  private String userNameArr[] = null;

  private String password = "";
  private String passwordArr[] = null;

  private String statsType = "";

  /**
   * The connection type is a string; its default is "0".
   */
  private String connectionType = "0";

  private String connectionTypeArr[] = null;

  private boolean isSendReport = false; //To check query report needs to be discovered or not
  private boolean isQueryPlanEnable = true; //To check queryPlan is needed or not.

  /**
   * Only records whether the stored password is encrypted; the password field itself is stored and
   * returned unchanged.
   */
  private boolean isPasswordEncrypted = false;

  private boolean databaseFlag = false;
  /**
   * Grows through setDatabase and is never cleared here, so repeated names are kept as separate
   * entries.
   */
  private ArrayList<String> databaseList = new ArrayList<String>();
  private String instance = null;
  private String realTimeGraphList[] = null;

  private int queryTSInMin = 0;
  /**
   * Field initializers run in textual order, so KBToBytes must be declared before the size fields
   * that use it; otherwise it would still be 0 when they are computed and totalSize would come out
   * as 0 instead of 500 * 1000 = 500000.
   */
  private int KBToBytes = 1000;
  private int totalSize = 500 * KBToBytes;

  /**
   * All three limits start at 0 * 1000 = 0. Their setters store the raw argument and do not
   * multiply it by KBToBytes.
   */
  private int querySize = 0 * KBToBytes;
  private int queryStatementSize = 0 * KBToBytes;
  private int queryPlanSize = 0 * KBToBytes;

  private String serverName = null;
  /**
   * Stays at -1 until setServerDestID is called.
   */
  private int serverDestinationId = -1;

  /**
   * interval and intervalInSec are separate fields with defaults 10000 and 10; setting one never
   * updates the other.
   */
  private long interval = 10000;
  private long threshold = 0;

  /**
   * Keeps its initializer value until setSqlServerVersion is called.
   */
  private int sqlServerVersion = -123456789;

  private int intervalInSec = 10;

  private String query = null;

  private String sqlServerDomain = "";
  private boolean encodeDataStatus = false;

  private String scriptType = "Default";
  private String seperator = "_@@##@@_";
  /**
   * Has no initializer, so it is 0 until setDelayInterval is called.
   */
  private long delayInterval;
  private String monitorConfigRequest = "";
  /**
   * Defaults to false until setDbConnEverySample changes it.
   */
  private boolean isDbConnEverySample=false;

  public long getDelayInterval() {
    return delayInterval;
  }
  public void setDelayInterval(long delayInterval) {
    this.delayInterval = delayInterval;
  }

  public String getSeperator() {
    return seperator;
  }

  public void setSeperator(String seperator) {
    this.seperator = seperator;
  }

  public int getQueryStatementSize() {
    return queryStatementSize;
  }

  public void setQueryStatementSize(int queryStatementSize) {
    this.queryStatementSize = queryStatementSize;
  }

  public String getScriptType() {
    return scriptType;
  }

  public void setScriptType(String scriptType) {
    this.scriptType = scriptType;
  }

  public boolean isEncodeDataStatus() {
    return encodeDataStatus;
  }

  public void setEncodeDataStatus(boolean encodeDataStatus) {
    this.encodeDataStatus = encodeDataStatus;
  }

  public String getSqlServerDomain() {
    return sqlServerDomain;
  }

  public void setSqlServerDomain(String sqlServerDomain) {
    this.sqlServerDomain = sqlServerDomain;
  }

  public String getQuery() {
    return query;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  public int getIntervalInSec() {
    return intervalInSec;
  }

  public void setIntervalInSec(int intervalInSec) {
    this.intervalInSec = intervalInSec;
  }

  public void setInterval(long interval) {
    this.interval = interval;
  }

  public long getInterval() {
    return interval;
  }
  /**
   * @return the threshold
   */
  public long getThreshold() {
    return threshold;
  }
  /**
   * @param threshold the threshold to set
   */
  public void setThreshold(long threshold) {
    this.threshold = threshold;
  }

  public int getQueryTSInMin() {
    return queryTSInMin;
  }

  public void setQueryTSInMin(int queryTSInMin) {
    this.queryTSInMin = queryTSInMin;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public String getServerName() {
    return serverName;
  }

  public void setServerDestID(int serverDest) {
    serverDestinationId = serverDest;
  }

  public int getServerDestID() {
    return serverDestinationId;
  }

  /**
   * Keeps the caller's array reference, so later changes to that array are visible through the
   * getter.
   */
  public void setRealTimeGraphList(String realTimeGraphList[]) {
    this.realTimeGraphList = realTimeGraphList;
  }

  public String[] getRealTimeGraphList() {
    return realTimeGraphList;
  }

  /**
   * There is no setter, so this always returns the initial 500 * 1000 = 500000.
   */
  public int getTotalSize() {
    return totalSize;
  }
  public void setQuerySize(int querySize){ this.querySize = querySize;}
  public int getQuerySize(){return querySize;}

  public void setQueryPlanSize(int queryPlanSize){ this.queryPlanSize = queryPlanSize;}
  public int getQueryPlanSize(){return queryPlanSize;}

  public void setIsPasswordEncrypted(boolean isPasswordEncrypted){this.isPasswordEncrypted = isPasswordEncrypted;}
  public boolean getIsPasswordEncrypted(){return isPasswordEncrypted;}

  public void setInstance(String instance){this.instance = instance;}
  public String getInstance(){return instance;}

  /**
   * Despite its name, this appends rather than replaces. Calling it twice with the same name
   * stores that name twice.
   */
  public void setDatabase(String databaseList){this.databaseList.add(databaseList);}
  /**
   * Returns the internal list itself, so a caller's additions or removals change this object's
   * state.
   */
  public List<String> getDatabaseList(){return databaseList;}

  public void setDatabaseFlag(boolean databaseFlag){this.databaseFlag = databaseFlag;}
  public boolean getDatabaseFlag(){return databaseFlag;}

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public String getPort() {
    return port;
  }

  public void setPort(String port) {
    this.port = port;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getStatsType() {
    return statsType;
  }

  public void setStatsType(String statsType) {
    this.statsType = statsType;
  }

  public String getConnectionType() {
    return connectionType;
  }

  public void setConnectionType(String connectionType) {
    this.connectionType = connectionType;
  }

  public boolean getIsSendReport(){ return isSendReport;}
  public void setSendReport(boolean isSendReport){this.isSendReport = isSendReport;}

  public boolean getIsQueryPlanEnable(){ return isQueryPlanEnable;}
  public void setQueryPlanEnable(boolean isQueryPlanEnable){ this.isQueryPlanEnable = isQueryPlanEnable;}

  public void setSqlServerVersion(int serverVer) {
    sqlServerVersion = serverVer;
  }
  public int getSqlServerVersion() {
    return sqlServerVersion;
  }

  public String[] getHostArr() {
    return hostArr;
  }

  public void setHostArr(String[] hostArr) {
    this.hostArr = hostArr;
  }

  public String[] getPortArr() {
    return portArr;
  }

  public void setPortArr(String[] portArr) {
    this.portArr = portArr;
  }

  public String[] getUserNameArr() {
    return userNameArr;
  }

  public void setUserNameArr(String[] userNameArr) {
    this.userNameArr = userNameArr;
  }

  public String[] getPasswordArr() {
    return passwordArr;
  }

  public void setPasswordArr(String[] passwordArr) {
    this.passwordArr = passwordArr;
  }

  public String[] getConnectionTypeArr() {
    return connectionTypeArr;
  }

  public void setConnectionTypeArr(String[] connectionTypeArr) {
    this.connectionTypeArr = connectionTypeArr;
  }
  /**
   * @return the monitorConfigRequest
   */
 
  public String getMonitorConfigRequest() {
    return monitorConfigRequest;
  }
  /**
   * @param monitorConfigRequest the monitorConfigRequest to set
   */
  public void setMonitorConfigRequest(String monitorConfigRequest) {
    this.monitorConfigRequest = monitorConfigRequest;
  }
  
  public boolean isDbConnEverySample() {
    return isDbConnEverySample;
  }
 
  public void setDbConnEverySample(boolean isDbConnEverySample) {
    this.isDbConnEverySample = isDbConnEverySample;
  }
  
  @Override
  public String toString() {
    // Prints "****" in place of both password fields so the object can be logged without showing
    // credentials. Arrays go through Arrays.toString, which prints "null" for an unset array.
    // threshold is not part of the output.
    return "MSSqlProperty [host=" + host + ", hostArr=" + Arrays.toString(hostArr) + ", port="
      + port + ", portArr=" + Arrays.toString(portArr) + ", userName=" + userName + ", userNameArr="
      + Arrays.toString(userNameArr) + ", password=****, passwordArr=****"
      + ", statsType=" + statsType + ", connectionType="
      + connectionType + ", connectionTypeArr=" + Arrays.toString(connectionTypeArr)
      + ", isSendReport=" + isSendReport + ", isQueryPlanEnable=" + isQueryPlanEnable
      + ", isPasswordEncrypted=" + isPasswordEncrypted + ", databaseFlag=" + databaseFlag
      + ", databaseList=" + databaseList + ", instance=" + instance + ", realTimeGraphList="
      + Arrays.toString(realTimeGraphList) + ", queryTSInMin=" + queryTSInMin + ", KBToBytes="
      + KBToBytes + ", totalSize=" + totalSize + ", querySize=" + querySize 
      + ", queryStatementSize=" + queryStatementSize+ ", queryPlanSize=" + queryPlanSize
      + ", serverName=" + serverName + ", serverDestinationId=" + serverDestinationId
      + ", interval=" + interval + ", sqlServerVersion=" + sqlServerVersion + ", intervalInSec="
      + intervalInSec + ", query=" + query + ", sqlServerDomain=" + sqlServerDomain
      + ", encodeDataStatus=" + encodeDataStatus + ", scriptType=" + scriptType + ", seperator="
      + seperator + ", delayInterval=" + delayInterval + "monitorConfigRequest=" + monitorConfigRequest
      + ", isDbConnEverySample - "+isDbConnEverySample+"]";
  }
}
