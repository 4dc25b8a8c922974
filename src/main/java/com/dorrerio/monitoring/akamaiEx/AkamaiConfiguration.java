package com.dorrerio.monitoring.akamaiEx;

/**
 * Settings of the Akamai CP code monitor: the database and table that hold the CP code responses,
 * the CP code filter, the proxy and the vector naming.
 */
public class AkamaiConfiguration
{
  private String dbName;
  private String tableName;
  private String hostName;
  private int port;
  private String userName;
  private String password;
  private boolean enableSSL = false;
  private String cpCode;
  private String cpCodePattern;
  private int maxVectorPersistCount = 5;
  private String vectorPrefix;
  private String vectorSeperator;
  private String vectorReplaceSymbols;
  private long interval;
  private int maxRetryConn;
  private String proxyhost;
  private int proxyPort;
  private String proxyUserName;
  private String proxyPassword;

  public String getDbName()
  {
    return dbName;
  }

  public void setDbName(String dbName)
  {
    this.dbName = dbName;
  }

  public String getTableName()
  {
    return tableName;
  }

  public void setTableName(String tableName)
  {
    this.tableName = tableName;
  }

  public String getHostName()
  {
    return hostName;
  }

  public void setHostName(String hostName)
  {
    this.hostName = hostName;
  }

  public int getPort()
  {
    return port;
  }

  public void setPort(int port)
  {
    this.port = port;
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

  public boolean isEnableSSL()
  {
    return enableSSL;
  }

  public void setEnableSSL(boolean enableSSL)
  {
    this.enableSSL = enableSSL;
  }

  public String getCpCode()
  {
    return cpCode;
  }

  public void setCpCode(String cpCode)
  {
    this.cpCode = cpCode;
  }

  public String getCpCodePattern()
  {
    return cpCodePattern;
  }

  public void setCpCodePattern(String cpCodePattern)
  {
    this.cpCodePattern = cpCodePattern;
  }

  public int getMaxVectorPersistCount()
  {
    return maxVectorPersistCount;
  }

  public void setMaxVectorPersistCount(int maxVectorPersistCount)
  {
    this.maxVectorPersistCount = maxVectorPersistCount;
  }

  public String getVectorPrefix()
  {
    return vectorPrefix;
  }

  public void setVectorPrefix(String vectorPrefix)
  {
    this.vectorPrefix = vectorPrefix;
  }

  public String getVectorSeperator()
  {
    return vectorSeperator;
  }

  public void setVectorSeperator(String vectorSeperator)
  {
    this.vectorSeperator = vectorSeperator;
  }

  public String getVectorReplaceSymbols()
  {
    return vectorReplaceSymbols;
  }

  public void setVectorReplaceSymbols(String vectorReplaceSymbols)
  {
    this.vectorReplaceSymbols = vectorReplaceSymbols;
  }

  public void setInterval(long interval)
  {
    this.interval = interval;
  }

  public void setMaxRetryConn(int maxRetryConn)
  {
    this.maxRetryConn = maxRetryConn;
  }

  public void setProxyhost(String proxyhost)
  {
    this.proxyhost = proxyhost;
  }

  public void setProxyPort(int proxyPort)
  {
    this.proxyPort = proxyPort;
  }

  public void setProxyUserName(String proxyUserName)
  {
    this.proxyUserName = proxyUserName;
  }

  public void setProxyPassword(String proxyPassword)
  {
    this.proxyPassword = proxyPassword;
  }

  /* The passwords are left out. */
  @Override
  public String toString()
  {
    return "AkamaiConfiguration [dbName=" + dbName + ", tableName=" + tableName + ", hostName=" + hostName + ", port=" + port
        + ", userName=" + userName + ", enableSSL=" + enableSSL + ", cpCode=" + cpCode + ", cpCodePattern=" + cpCodePattern
        + ", maxVectorPersistCount=" + maxVectorPersistCount + ", vectorPrefix=" + vectorPrefix + ", vectorSeperator=" + vectorSeperator
        + ", vectorReplaceSymbols=" + vectorReplaceSymbols + ", interval=" + interval + ", maxRetryConn=" + maxRetryConn
        + ", proxyhost=" + proxyhost + ", proxyPort=" + proxyPort + ", proxyUserName=" + proxyUserName + "]";
  }
}
