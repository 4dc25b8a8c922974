/*
 * Holds the settings of one MongoDB monitor as plain mutable state, read and written through
 * getters and setters that do no validation. Connection settings exist twice: as a single value
 * (host, port, user, password, auth database, SSL flag) and as a parallel array. Nothing here
 * links the two forms or checks that the arrays have equal lengths. Database and collection names
 * sit in lists that callers fill one entry at a time and can empty in place. Timeouts are stored
 * in seconds but read back in milliseconds, and toString prints asterisks for both password
 * fields.
 */
package com.dorrerio.monitoring.db.generic.mongodb;

import java.util.ArrayList;
import java.util.Arrays;

/*
This Class is to store the MongoDB monitor properties
*/
public class MongoDBProperty
{
  /**
   * Only read by toString, where it labels the output.
   */
  private String className = "MongoDBProperty";
  private String host = null; //ip or host Name
  private String[] hostArr = null; //ip or host Name
  /**
   * Kept as a string, so any parsing to a number happens in the caller; 27017 is the standard
   * MongoDB port.
   */
  private String port = "27017";// port number
  private String[] portArr = null;// port number
  private String userName = ""; //user Name
  private String[] userNameArr = null; //user Name
  private String password = "";//password
  private String[] passwordArr = null;//password
  private String authDatabase = "";// Authentication Database Name
  private String[] authDatabaseArr = null;// Authentication Database Name
  private String database = "";// Database Name
  /**
   * Starts as an empty list rather than null, so the single-name setDatabaseArr can add without a
   * check. If the list overload of setDatabaseArr is given null, later adds and clears throw
   * NullPointerException.
   */
  private ArrayList<String> databaseArr = new ArrayList<String>();// Database Name
  private boolean isSSLEnabled = false; // Mongo DB SSL is enabled or not
  private boolean[] isSSLEnabledArr = null; // Mongo DB SSL is enabled or not
  private boolean isPasswordEncrypted = false; //is Password Encrypted or not
  private boolean isDataEncrypted = false; //is Data Encrypted or not
  private String serverName = null; //name of server
  private String statsType = ""; //stats Type named
  /**
   * This field and interval are independent. Their defaults agree (10 s and 10000 ms), but neither
   * setter updates the other, so callers must keep them consistent.
   */
  private int intervalInSec = 10; // Execution Interval in seconds
  private long interval = 10000; // Execution Interval in Milliseconds
  private String vectorPrefix = "";//vector Prefix
  private String seperator = "_@@##@@_";//Seperator
  private String tier = "${TIER}"; //Tier
  private String server = "${SERVER}"; //Server
  /**
   * Not built from tier and server here; stays null until setTierServer is called.
   */
  private String tierServer;//tier_Server
  private long version = 0; // MongoDB version
  private String monitorConfigRequest = ""; // monitoring configuration Request
  private boolean disableDeleteVector = false; // if not deleting delete vector then set flag
  private boolean isDbConnEverySample = false; //if connect per sample enable then true
  /**
   * Has no initializer, so it is 0 until set; the same holds for queryDelayInMS.
   */
  private long delayInterval;//Delay Interval
  private long queryDelayInMS; // Query delay in MilliSeconds
  private int queryFilterIdx = 0; // Index of the filter whose query is to be run
  private String pemFilePath = ""; // Pem File Path
  private boolean isSingleNode = false; // is single node mode or not
  private String vecDBName = ""; // Vector DB Name
  private String vecCollectionName = ""; // Vector Collection Name
  /**
   * Held in seconds; getConnectTimeout and getReadTimeout scale these two fields to milliseconds
   * on each read.
   */
  private long connectTimeout = 60;// Time out in seconds for connections
  private long readTimeout = 60;// Time out in seconds for Reads
  private long tsSinceEpochTime = 0; // Timestamp since epoch
  /**
   * No setter replaces this list, so the same instance lives as long as the object. The getter
   * hands out that instance, so changes a caller makes appear here.
   */
  private ArrayList<String> collectionList = new ArrayList<String>(); // Collection to be monitored
   
  public String getHost()
  {
    return host;
  }

  public void setHost(String host)
  {
    this.host = host;
  }

  /**
   * Returns the stored array reference itself, so writes to its elements change this object's
   * state.
   */
  public String[] getHostArr()
  {
    return hostArr;
  }

  public void setHostArr(String[] hostArr)
  {
    this.hostArr = hostArr;
  }

  public String getPort()
  {
    return port;
  }

  public void setPort(String port)
  {
    this.port = port;
  }

  public String[] getPortArr()
  {
    return portArr;
  }

  public void setPortArr(String[] portArr)
  {
    this.portArr = portArr;
  }


  public String getUserName()
  {
    return userName;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public String[] getUserNameArr()
  {
    return userNameArr;
  }

  public void setUserNameArr(String[] userNameArr)
  {
    this.userNameArr = userNameArr;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public String[] getPasswordArr()
  {
    return passwordArr;
  }

  public void setPasswordArr(String[] passwordArr)
  {
    this.passwordArr = passwordArr;
  }

  public boolean isPasswordEncrypted()
  {
    return isPasswordEncrypted;
  }

  public void setPasswordEncrypted(boolean isPasswordEncrypted)
  {
    this.isPasswordEncrypted = isPasswordEncrypted;
  }

  public String getServerName()
  {
    return serverName;
  }

  public void setServerName(String serverName)
  {
    this.serverName = serverName;
  }

 
  public int getIntervalInSec()
  {
    return intervalInSec;
  }

  public void setIntervalInSec(int intervalInSec)
  {
    this.intervalInSec = intervalInSec;
  }
  
  public long getInterval()
  {
    return interval;
  }

  public void setInterval(long interval)
  {
    this.interval = interval;
  }
  
  public String getVectorPrefix()
  {
    return vectorPrefix;
  }

  public void setVectorPrefix(String vectorPrefix)
  {
    this.vectorPrefix = vectorPrefix;
  }

  public String getSeperator()
  {
    return seperator;
  }

  public void setSeperator(String seperator)
  {
    this.seperator = seperator;
  }

  public String getTier()
  {
    return tier;
  }

  public void setTier(String tier)
  {
    this.tier = tier;
  }

  public String getServer()
  {
    return server;
  }

  public void setServer(String server)
  {
    this.server = server;
  }

  public String getTierServer()
  {
    return tierServer;
  }

  public void setTierServer(String tierServer)
  {
    this.tierServer = tierServer;
  }

  public String getMonitorConfigRequest()
  {
    return monitorConfigRequest;
  }

  public void setMonitorConfigRequest(String monitorConfigRequest)
  {
    this.monitorConfigRequest = monitorConfigRequest;
  }

  public boolean isDisableDeleteVector()
  {
    return disableDeleteVector;
  }

  public void setDisableDeleteVector(boolean disableDeleteVector)
  {
    this.disableDeleteVector = disableDeleteVector;
  }

  public boolean isDbConnEverySample()
  {
    return isDbConnEverySample;
  }

  public void setDbConnEverySample(boolean isDbConnEverySample)
  {
    this.isDbConnEverySample = isDbConnEverySample;
  }

  public long getDelayInterval()
  {
    return delayInterval;
  }

  public void setDelayInterval(long delayInterval)
  {
    this.delayInterval = delayInterval;
  }
 
  public long getQueryDelayInMS()
  {
    return queryDelayInMS;
  }

  public void setQueryDelayInMS(long queryDelayInMS)
  {
    this.queryDelayInMS = queryDelayInMS;
  }

  public boolean isDataEncrypted()
  {
    return isDataEncrypted;
  }

  public void setDataEncrypted(boolean isDataEncrypted)
  {
    this.isDataEncrypted = isDataEncrypted;
  }

  public int getQueryFilterIdx()
  {
    return queryFilterIdx;
  }

  public void setQueryFilterIdx(int queryFilterIdx)
  {
    this.queryFilterIdx = queryFilterIdx;
  }

  public String getPemFilePath()
  {
    return pemFilePath;
  }

  public void setPemFilePath(String pemFilePath)
  {
    this.pemFilePath = pemFilePath;
  }

  public boolean isSingleNode()
  {
    return isSingleNode;
  }

  public void setSingleNode(boolean isSingleNode)
  {
    this.isSingleNode = isSingleNode;
  }

  public String getAuthDatabase()
  {
    return authDatabase;
  }

  public void setAuthDatabase(String authDatabase)
  {
    this.authDatabase = authDatabase;
  }

  public String[] getAuthDatabaseArr()
  {
    return authDatabaseArr;
  }

  public void setAuthDatabaseArr(String[] authDatabaseArr)
  {
    this.authDatabaseArr = authDatabaseArr;
  }

  public String getDatabase()
  {
    return database;
  }

  public void setDatabase(String database)
  {
    this.database = database;
  }

  /**
   * Returns the live list, not a copy.
   */
  public ArrayList<String> getDatabaseArr()
  {
    return databaseArr;
  }

  /**
   * Swaps in the caller's list object; later adds and clears go to that shared list.
   */
  public void setDatabaseArr(ArrayList<String> databaseArr)
  {
    this.databaseArr = databaseArr;
  }
  
  /**
   * Despite the name, this appends one entry at the end rather than replacing the list; duplicates
   * are kept.
   */
  public void setDatabaseArr(String desc) {
    this.databaseArr.add(desc);
  }

  /**
   * Empties the current list in place; a list shared through the list setter is emptied for its
   * other holders too.
   */
  public void clearDatabaseArr() {
    this.databaseArr.clear();
  }

  public boolean isSSLEnabled()
  {
    return isSSLEnabled;
  }

  public void setSSLEnabled(boolean isSSLEnabled)
  {
    this.isSSLEnabled = isSSLEnabled;
  }

  /**
   * Null until setIsSSLEnabledArr is called.
   */
  public boolean[] getIsSSLEnabledArr()
  {
    return isSSLEnabledArr;
  }

  public void setIsSSLEnabledArr(boolean[] isSSLEnabledArr)
  {
    this.isSSLEnabledArr = isSSLEnabledArr;
  }

  public long getVersion()
  {
    return version;
  }

  public void setVersion(long version)
  {
    this.version = version;
  }

  /**
   * Empties the collection list in place, typically before it is filled again through
   * setCollectionList.
   */
  public void clearCollectionList() {
    this.collectionList.clear();
  }
  /**
   * Appends one collection name; repeated names are stored again.
   */
  public void setCollectionList(String desc) {
    this.collectionList.add(desc);
  }
  
  public ArrayList<String> getCollectionList()
  {
    return collectionList;
  }

  public String getVecDBName() {
    return vecDBName;
  }

  public void setVecDBName(String vecDBName) {
    this.vecDBName = vecDBName;
  }

  public String getVecCollectionName() {
    return vecCollectionName;
  }

  public void setVecCollectionName(String vecCollectionName) {
    this.vecCollectionName = vecCollectionName;
  }

  public String getStatsType()
  {
    return statsType;
  }

  /**
   * Stores the argument, whatever its parameter name, as statsType.
   */
  public void setStatsType(String shortName)
  {
    this.statsType = shortName;
  }

  /**
   * Seconds times 1000, computed on each call; the default 60 is returned as 60000. Values above
   * Long.MAX_VALUE / 1000 wrap around.
   */
  public long getConnectTimeout()
  {
    return connectTimeout* 1000; // convert to milliseconds
  }

  /**
   * Takes seconds. Passing the getter's millisecond result back in would scale it by 1000 a second
   * time.
   */
  public void setConnectTimeout(long connectTimeout)
  {
    this.connectTimeout = connectTimeout;
  }

  /**
   * Same conversion as getConnectTimeout; the default 60 seconds is returned as 60000.
   */
  public long getReadTimeout()
  {
    return readTimeout* 1000; // convert to milliseconds
  }

  public void setReadTimeout(long readTimeout)
  {
    this.readTimeout = readTimeout;
  }

  public long getTsSinceEpochTime()
  {
    return tsSinceEpochTime;
  }

  public void setTsSinceEpochTime(long tsSinceEpochTime)
  {
    this.tsSinceEpochTime = tsSinceEpochTime;
  }
  
  @Override
  public String toString()
  {
    // Prints the timeouts as the stored seconds, not the milliseconds the getters return.
    // Arrays.toString renders a null array as "null".
    return "MongoDBProperty [className=" + className + ", host=" + host + ", hostArr=" + Arrays.toString(hostArr)
        + ", port=" + port + ", portArr=" + Arrays.toString(portArr) + ", userName=" + userName +  ", userNameArr="
        + Arrays.toString(userNameArr) + ", password=****, passwordArr=****, authDatabase="
        + authDatabase + ", authDatabaseArr=" + Arrays.toString(authDatabaseArr) + ", database=" + database + ", databaseArr=" + databaseArr
        + ", isSSLEnabled=" + isSSLEnabled + ", isSSLEnabledArr=" + Arrays.toString(isSSLEnabledArr) + ", isPasswordEncrypted=" + isPasswordEncrypted
        + ", isDataEncrypted=" + isDataEncrypted + ", serverName=" + serverName + ", statsType=" + statsType + ", intervalInSec="
        + intervalInSec +", interval=" + interval + ", vectorPrefix=" + vectorPrefix + ", seperator=" + seperator + ", tier=" + tier + ", server=" + server
        + ", tierServer=" + tierServer + ", version=" + version + ", monitorConfigRequest=" + monitorConfigRequest
        + ", disableDeleteVector=" + disableDeleteVector + ", isDbConnEverySample=" + isDbConnEverySample + ", delayInterval=" + delayInterval
        + ", queryDelayInMS=" + queryDelayInMS + ", queryFilterIdx=" + queryFilterIdx + ", pemFilePath=" + pemFilePath + ", isSingleNode="
        + isSingleNode + ", vecDBName=" + vecDBName + ", vecCollectionName=" + vecCollectionName + ", collectionList=" + collectionList 
        + ", connectTimeout=" + connectTimeout + ", readTimeout=" + readTimeout + ", tsSinceEpochTime=" + tsSinceEpochTime + "]";
  }
}
