package com.dorrerio.monitoring.couchbase;

/**
 * The settings of the Couchbase monitor: the host and port of the cluster's REST API, its
 * credentials and proxy, the stats type (cluster, node or bucket), the vector prefix and
 * separator, the interval and retry count, and the URL of the last request that failed.
 */
public class CouchBaseConfiguration
{
  private String couchhBaseHostName;
  private long couchBasePortNumber;
  private String couchBaseUserName;
  private String couchBasePasswd;
  private String proxyHostName;
  private int proxyPort;
  private String couchBaseProxyUserName;
  private String couchBaseProxyPassword;
  private String monVecPrefix;
  private String monVectorSeparator;
  private long interval;
  private String statsType;
  private int maxRetryCount;
  private String errorResponseURL;

  public String getCouchhBaseHostName()
  {
    return couchhBaseHostName;
  }

  public void setCouchhBaseHostName(String couchhBaseHostName)
  {
    this.couchhBaseHostName = couchhBaseHostName;
  }

  public long getCouchBasePortNumber()
  {
    return couchBasePortNumber;
  }

  public void setCouchBasePortNumber(long couchBasePortNumber)
  {
    this.couchBasePortNumber = couchBasePortNumber;
  }

  public void setCouchBaseUserName(String couchBaseUserName)
  {
    this.couchBaseUserName = couchBaseUserName;
  }

  public void setCouchBasePasswd(String couchBasePasswd)
  {
    this.couchBasePasswd = couchBasePasswd;
  }

  public void setProxyHostName(String proxyHostName)
  {
    this.proxyHostName = proxyHostName;
  }

  public void setProxyPort(int proxyPort)
  {
    this.proxyPort = proxyPort;
  }

  public void setCouchBaseProxyUserName(String couchBaseProxyUserName)
  {
    this.couchBaseProxyUserName = couchBaseProxyUserName;
  }

  public void setCouchBaseProxyPassword(String couchBaseProxyPassword)
  {
    this.couchBaseProxyPassword = couchBaseProxyPassword;
  }

  public String getMonVecPrefix()
  {
    return monVecPrefix;
  }

  public void setMonVecPrefix(String monVecPrefix)
  {
    this.monVecPrefix = monVecPrefix;
  }

  public String getMonVectorSeparator()
  {
    return monVectorSeparator;
  }

  public void setMonVectorSeparator(String monVectorSeparator)
  {
    this.monVectorSeparator = monVectorSeparator;
  }

  public void setInterval(long interval)
  {
    this.interval = interval;
  }

  public String getStatsType()
  {
    return statsType;
  }

  public void setStatsType(String statsType)
  {
    this.statsType = statsType;
  }

  public int getMaxRetryCount()
  {
    return maxRetryCount;
  }

  public void setMaxRetryCount(int maxRetryCount)
  {
    this.maxRetryCount = maxRetryCount;
  }

  public String getErrorResponseURL()
  {
    return errorResponseURL;
  }

  public void setErrorResponseURL(String errorResponseURL)
  {
    this.errorResponseURL = errorResponseURL;
  }

  /* The passwords are left out. */
  @Override
  public String toString()
  {
    return "CouchBaseConfiguration [couchhBaseHostName=" + couchhBaseHostName + ", couchBasePortNumber=" + couchBasePortNumber
        + ", couchBaseUserName=" + couchBaseUserName + ", proxyHostName=" + proxyHostName + ", proxyPort=" + proxyPort
        + ", couchBaseProxyUserName=" + couchBaseProxyUserName + ", monVecPrefix=" + monVecPrefix + ", monVectorSeparator="
        + monVectorSeparator + ", interval=" + interval + ", statsType=" + statsType + ", maxRetryCount=" + maxRetryCount + "]";
  }
}
