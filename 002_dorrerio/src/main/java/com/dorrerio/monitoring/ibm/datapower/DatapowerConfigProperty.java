/*
 * Holds settings shared by DataPowerXmlParser and DatapowerReader: where to send the request,
 * which request body to send, which response tag marks a row, and how output lines are labelled.
 * Setters store values without checks.
 */
package com.dorrerio.monitoring.ibm.datapower;

public class DatapowerConfigProperty
{

  private String statsType;
  /**
   * When set, DatapowerReader uses it as the full endpoint and ignores host and port.
   */
  private String urlPath;
  private String host;
  private String port;
  private String configFilePath;
  private String proxyUrl;
  /**
   * Prefixed to every new vector's output line by DatapowerReader.
   */
  private String domainName = "default";
  /**
   * Only a case-insensitive match of "custom" drops the vector key from new-vector lines;
   * configXmlParser overwrites it from the config file.
   */
  private String monType = "custom";
  private String RequestBody;
  
  public String getRequestBody()
  {
    return RequestBody;
  }

  public void setRequestBody(String requestBody)
  {
    RequestBody = requestBody;
  }

  public String getMonType()
  {
    return monType;
  }

  public void setMonType(String monType)
  {
    this.monType = monType;
  }

  public String getDomainName()
  {
    return domainName;
  }

  public void setDomainName(String domainName)
  {
    this.domainName = domainName;
  }
  
  
  public String getProxyUrl()
  {
    return proxyUrl;
  }

  public void setProxyUrl(String proxyUrl)
  {
    this.proxyUrl = proxyUrl;
  }

  public String getConfigFilePath()
  {
    return configFilePath;
  }

  public void setConfigFilePath(String configFilePath)
  {
    this.configFilePath = configFilePath;
  }

  public String getPort()
  {
    return port;
  }

  public void setPort(String port)
  {
    this.port = port;
  }

  public String getStatsType()
  {
    return statsType;
  }

  public void setStatsType(String statsType)
  {
    this.statsType = statsType;
  }

  public String getUrlPath()
  {
    return urlPath;
  }

  public void setUrlPath(String urlPath)
  {
    this.urlPath = urlPath;
  }

  public String getHost()
  {
    return host;
  }

  public void setHost(String host)
  {
    this.host = host;
  }
}
