/*
 * Plain mutable holder for the DataPower monitor's settings, with no checks in any setter.
 * configXmlParser fills in the request body and monitor type from the configuration XML, the
 * parser reads the stats type, and DatapowerReader reads the rest when it builds each request and
 * its metric lines.
 */
package com.dorrerio.monitoring.ibm.datapower;

// A configuration property class for we have created a class to hold the property we required in monitor class of datapower

public class DatapowerConfigProperty {
  /**
   * Tag name of the response elements the parser walks, one vector per element; while it is null,
   * parseRespXmlAndSetData returns false and no metrics are produced.
   */
  private String statsType;
  private String urlPath;
  private String host;
  private String port;
  private String configFilePath;
  private String proxyUrl;
  /**
   * Put in front of every new vector's first metric line by DatapowerReader.generateMetrics.
   */
  private String domainName = "default";
  /**
   * When it equals "custom" (case ignored), new-vector lines leave out the vector name;
   * configXmlParser overwrites it with the text of the "type" element.
   */
  private String monType = "custom";
  /**
   * Holds the whole text of the body file, not its path.
   */
  private String RequestBody;

  //this property gives number for cycles(samples) for which we want to persist vector
  private int maxVectorPersistCount = 5;
  
  /**
   * The reader deletes a vector once its miss count reaches this value, and a present sample
   * resets that count to 0; with 5, a vector seen before is deleted on its fifth missing sample in
   * a row, and 0 deletes it on its first.
   */
  public int getMaxVectorPersistCount() {
    return maxVectorPersistCount;
  }

  public void setMaxVectorPersistCount(int maxVectorPersistCount) {
    this.maxVectorPersistCount = maxVectorPersistCount;
  }

  public String getRequestBody() {
    return RequestBody;
  }

  public void setRequestBody(String requestBody) {
    RequestBody = requestBody;
  }

  public String getMonType() {
    return monType;
  }

  public void setMonType(String monType) {
    this.monType = monType;
  }

  public String getDomainName() {
    return domainName;
  }

  public void setDomainName(String domainName) {
    this.domainName = domainName;
  }

  public String getProxyUrl() {
    return proxyUrl;
  }

  public void setProxyUrl(String proxyUrl) {
    this.proxyUrl = proxyUrl;
  }

  public String getConfigFilePath() {
    return configFilePath;
  }

  public void setConfigFilePath(String configFilePath) {
    this.configFilePath = configFilePath;
  }

  public String getPort() {
    return port;
  }

  public void setPort(String port) {
    this.port = port;
  }

  public String getStatsType() {
    return statsType;
  }

  public void setStatsType(String statsType) {
    this.statsType = statsType;
  }

  public String getUrlPath() {
    return urlPath;
  }

  public void setUrlPath(String urlPath) {
    this.urlPath = urlPath;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }
}
