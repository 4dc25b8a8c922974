/*
 * Holds the settings for monitoring one NoSQL data store: where to connect, how to authenticate,
 * which queries to run, and how to name and keep the resulting vectors. An instance is built with
 * a logger and then filled through setters. Nothing here validates or links the values, so any
 * checking falls to the code that reads them. toString gives a summary for logging with the
 * password masked.
 */
package com.dorrerio.monitoring.db.nosql;

import java.util.Arrays;

import monitor.common.CmonLog;

public class NoSQLDBConfiguration
{
  CmonLog cmonLog;
  /**
   * The two monitor-type names declared here; monitorType starts as CUSTOM_MONITOR unless
   * setMonitorType is called.
   */
  public static String DYNAMIC_MONITOR = "dynamic";
  public static String CUSTOM_MONITOR = "custom";
  
  private String datastoreProvider;
  private String database;
  private String url;
  
  /**
   * The array setters keep the caller's array itself, not a copy, so later changes to its elements
   * show through the getters and toString; both fields stay null until set.
   */
  private QueryModel[] queryModels;
  private VectorName[] vectorNameArray;
  
  private String monitorType = CUSTOM_MONITOR;
  /**
   * Both credentials stay null until set; toString prints a null password as null and any other
   * password as eight asterisks.
   */
  private String userName = null;           
  private String password = null;
  private String authenticationDatabase = "admin";
  
  private boolean disableDeleteVector = false;
  
  private String vectorPrefix = "";

  /**
   * Defaults to 0 because it has no initializer; this class does not fix its unit.
   */
  private long interval;
  
  /**
   * Defaults to 5; like the other settings it is not range-checked, so zero or a negative count is
   * stored as given.
   */
  private int maxVectorPersistCount = 5;
  
  public String getVectorPrefix()
  {
    return vectorPrefix;
  }

  public void setVectorPrefix(String vectorPrefix)
  {
    this.vectorPrefix = vectorPrefix;
  }
  
  public long getInterval()
  {
    return interval;
  }

  public void setInterval(long interval)
  {
    this.interval = interval;
  }

  public String getMonitorType()
  {
    return monitorType;
  }

  public void setMonitorType(String monitorType)
  {
    this.monitorType = monitorType;
  }

  public boolean isDisableDeleteVector()
  {
    return disableDeleteVector;
  }

  public void setDisableDeleteVector(boolean disableDeleteVector)
  {
    this.disableDeleteVector = disableDeleteVector;
  }
  
  public QueryModel[] getQueryModels()
  {
    return queryModels;
  }

  public void setQueryModels(QueryModel[] queryModels)
  {
    this.queryModels = queryModels;
  }
  
  public NoSQLDBConfiguration(CmonLog cmonLog)
  {
    this.cmonLog = cmonLog;
  }
  
  public void setVectorNameArray(VectorName[] vectorNameArray)
  {
    this.vectorNameArray = vectorNameArray;
  }
  
  public VectorName[] getVectorNameArray()
  {
    return vectorNameArray;
  }

  public String getDatastoreProvider()
  {
    return datastoreProvider;
  }

  public void setDatastoreProvider(String datastoreProvider)
  {
    this.datastoreProvider = datastoreProvider;
  }  

  public String getDatabase()
  {
    return database;
  }

  public void setDatabase(String database)
  {
    this.database = database;
  }

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }
  
  public String getUserName()
  {
    return userName;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public String getAuthenticationDatabase()
  {
    return authenticationDatabase;
  }

  public void setAuthenticationDatabase(String authenticationDatabase)
  {
    this.authenticationDatabase = authenticationDatabase;
  }

  public int getMaxVectorPersistCount()
  {
    return maxVectorPersistCount;
  }

  public void setMaxVectorPersistCount(int maxVectorPersistCount)
  {
    this.maxVectorPersistCount = maxVectorPersistCount;
  }

  /**
   * Covers most settings but masks the password; cmonLog and maxVectorPersistCount are left out,
   * and Arrays.toString prints a null array as "null" rather than failing.
   */
  @Override
  public String toString()
  {
    return "NoSQLDBConfiguration [datastoreProvider=" + datastoreProvider
        + ", database=" + database + ", url=" + url + ", queryModels="
        + Arrays.toString(queryModels) + ", vectorNameArray="
        + Arrays.toString(vectorNameArray) + ", monitorType=" + monitorType
        + ", userName=" + userName + ", password=" + (password == null ? null : "********")
        + ", authenticationDatabase=" + authenticationDatabase
        + ", disableDeleteVector=" + disableDeleteVector + ", vectorPrefix="
        + vectorPrefix + ", interval=" + interval + "]";
  }
  
}
