package com.dorrerio.monitoring.consul_health;

public class ConsulHealthConfiguration 
{
  private String urlPrefix = "http://";
  private String consulHost;
  private int consulPort;
  private String consulServiceName;
  private String consulToken;
  /**
   * Applied by the collector only when non-null and non-empty, joined to the vector with
   * vectorSeperator.
   */
  private String vectorPrefix;
  private String statsType;
  /**
   * Placed between service name, node name and check name, and after the prefix; a null value is
   * concatenated as the text "null".
   */
  private String vectorSeperator;
  private String consulHealthURL;
  /**
   * Passed to cmonUtils.getReplacedCharString for every vector name before the prefix is added, so
   * the prefix itself is never altered.
   */
  private String vectorReplaceSymbols = " /";
  /**
   * Not read by the shown collector code and not included in toString.
   */
  private int maxVectorPersistCount = 5;

  
  public int getMaxVectorPersistCount() {
    return maxVectorPersistCount;
  }
  public void setMaxVectorPersistCount(int maxVectorPersistCount) {
    this.maxVectorPersistCount = maxVectorPersistCount;
  }
  public String getUrlPrefix() {
    return urlPrefix;
  }
  public void setUrlPrefix(String urlPrefix) {
    this.urlPrefix = urlPrefix;
  }
  public String getVectorReplaceSymbols() {
    return vectorReplaceSymbols;
  }
  public void setVectorReplaceSymbols(String vectorReplaceSymbols) {
    this.vectorReplaceSymbols = vectorReplaceSymbols;
  }
  public String getConsulHealthURL() {
    return consulHealthURL;
  }
  public void setConsulHealthURL(String consulHealthURL) {
    this.consulHealthURL = consulHealthURL;
  }
  public String getVectorSeperator() {
    return vectorSeperator;
  }
  public void setVectorSeperator(String vectorSeperator) {
    this.vectorSeperator = vectorSeperator;
  }
  public String getStatsType() {
    return statsType;
  }
  public void setStatsType(String statsType) {
    this.statsType = statsType;
  }
  public String getVectorPrefix() {
    return vectorPrefix;
  }
  public void setVectorPrefix(String vectorPrefix) {
    this.vectorPrefix = vectorPrefix;
  }
  public String getConsulHost() {
    return consulHost;
  }
  public void setConsulHost(String consulHost) {
    this.consulHost = consulHost;
  }
  public int getConsulPort() {
    return consulPort;
  }
  public void setConsulPort(int consulPort) {
    this.consulPort = consulPort;
  }
  public String getConsulServiceName() {
    return consulServiceName;
  }
  public void setConsulServiceName(String consulServiceName) {
    this.consulServiceName = consulServiceName;
  }
  public String getConsulToken() {
    return consulToken;
  }
  public void setConsulToken(String consulToken) {
    this.consulToken = consulToken;
  }
  
  @Override
  public String toString() {
    return "ConsulHealthConfiguration [urlPrefix=" + urlPrefix + ", consulHost=" + consulHost + ", consulPort="
        + consulPort + ", consulServiceName=" + consulServiceName + ", consulToken=" + consulToken + ", vectorPrefix="
        + vectorPrefix + ", statsType=" + statsType + ", vectorSeperator=" + vectorSeperator + ", consulHealthURL="
        + consulHealthURL + ", vectorReplaceSymbols=" + vectorReplaceSymbols + "]";
  }
  
   
}
