/*
 * Holds the settings for one CloudWatch monitor: namespace, vector naming options, file paths,
 * interval, retry and pool limits. The config file path also keys the account cache that
 * AmazonCloudwatchConfigFileParser shares between instances, and monConfig, when set, replaces
 * reading the metric file named by awsConfig.
 */
package com.dorrerio.monitoring.amazon_cloudwatch;

public class AmazonCloudwatchConfiguration {
  private String awsNamespace;
  private String vectorPrefix;
  private String vectorSeperator;
  /**
   * Defaults to a space and a slash.
   */
  private String vectorReplaceSymbols=" /";
  /**
   * Path of the JSON account array; parsers given the same path share one parsed account list.
   */
  private String configFile;
  private long interval;
  /**
   * Defaults to 10 retries.
   */
  private int maxRetryConn = 10;
  /**
   * Defaults to 5.
   */
  private int maxVectorPersistCount = 5;
  /**
   * Defaults to 10.
   */
  private int threadPoolSize = 10;
  /**
   * Defaults to 5.
   */
  private int delayTime = 5;
  /**
   * Metric metadata file path, read only when monConfig is null.
   */
  private String awsConfig;
  /**
   * Default location of the region mapping properties file.
   */
  private String regionEndpointFile = "/home/appuser/cloud/aws/region_mapping.properties";
  /**
   * Metric metadata as JSON text; when non-null, the awsConfig file is not read.
   */
  private String monConfig;


  public String getMonConfig() {
    return monConfig;
  }

  public void setMonConfig(String monConfig) {
    this.monConfig = monConfig;
  }

  public String getRegionEndpointFile() {
    return regionEndpointFile;
  }

  public void setRegionEndpointFile(String regionEndpointFile) {
    this.regionEndpointFile = regionEndpointFile;
  }

  public String getAwsConfig() {
    return awsConfig;
  }

  public void setAwsConfig(String awsConfig) {
    this.awsConfig = awsConfig;
  }

  public int getDelayTime() {
    return delayTime;
  }
  public void setDelayTime(int delayTime) {
    this.delayTime = delayTime;
  }
  public int getThreadPoolSize() {
    return threadPoolSize;
  }

  public void setThreadPoolSize(int threadPoolSize) {
    this.threadPoolSize = threadPoolSize;
  }

  public int getMaxVectorPersistCount() {
    return maxVectorPersistCount;
  }

  public void setMaxVectorPersistCount(int maxVectorPersistCount) {
    this.maxVectorPersistCount = maxVectorPersistCount;
  }

  public int getMaxRetryConn() {
    return maxRetryConn;
  }

  public void setMaxRetryConn(int maxRetryConn) {
    this.maxRetryConn = maxRetryConn;
  }

  public long getInterval() {
    return interval;
  }

  public void setInterval(long interval) {
    this.interval = interval;
  }

  public String getConfigFile() {
    return configFile;
  }

  public void setConfigFile(String configFile) {
    this.configFile = configFile;
  }

  public String getAwsNamespace() {
    return awsNamespace;
  }

  public void setAwsNamespace(String awsNamespace) {
    this.awsNamespace = awsNamespace;
  }

  public String getVectorPrefix() {
    return vectorPrefix;
  }

  public void setVectorPrefix(String vectorPrefix) {
    this.vectorPrefix = vectorPrefix;
  }

  public String getVectorSeperator() {
    return vectorSeperator;
  }

  public void setVectorSeperator(String vectorSeperator) {
    this.vectorSeperator = vectorSeperator;
  }
  
  public String getVectorReplaceSymbols() {
    return vectorReplaceSymbols;
  }
  
  public void setVectorReplaceSymbols(String vectorReplaceSymbols) {
    this.vectorReplaceSymbols = vectorReplaceSymbols;
  }

  @Override
  public String toString() {
    // The text includes every field except threadPoolSize and monConfig.
    return "AmazonCloudwatchConfiguration [awsNamespace=" + awsNamespace + ", vectorPrefix=" + vectorPrefix + ", vectorSeperator=" + vectorSeperator + ", vectorReplaceSymbols=" + vectorReplaceSymbols+ ", configFile=" + configFile + ", interval=" + interval + ", maxRetryConn=" + maxRetryConn + ", maxVectorPersistCount=" + maxVectorPersistCount + ", delayTime=" + delayTime + ", awsConfig=" + awsConfig + ", regionEndpointFile=" + regionEndpointFile + "]";
  }
}
