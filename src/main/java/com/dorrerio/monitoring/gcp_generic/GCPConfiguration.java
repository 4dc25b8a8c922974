/*
 * Holds the settings for one monitored project, which the data parsers read. projectID builds
 * every API URL and keys the stored row, threadCount sizes the executor, and threadTimeout is the
 * seconds passed to each Future.get. Fields that are never set keep the defaults given at their
 * declarations.
 */
package com.dorrerio.monitoring.gcp_generic;

public class GCPConfiguration {

  private String projectID;
  private String tokenFile;
  private long interval;
  private int maxRetryConn;
  private String proxyHost;
  private int proxyPort;
  private int vecDelCount = 5;
  private String monitorName;
  /**
   * The default starts with a space, which matches the form that setVecReplace stores.
   */
  private String vecReplace = " /";
  private long timeDelay = 90;
  /**
   * Used as the divisor when sizing the pool: tasks / threadCount + 1.
   */
  private int threadCount = 10;
  /**
   * In seconds; passed as the timeout to Future.get.
   */
  private int threadTimeout = 10;

  public GCPConfiguration() {

  }

  public int getThreadCount() {

    return threadCount;
  }

  public void setThreadCount(int threadCount) {

    this.threadCount = threadCount;
  }

  public int getThreadTimeout() {

    return threadTimeout;
  }

  public void setThreadTimeout(int threadTimeout) {

    this.threadTimeout = threadTimeout;
  }

  public long getTimeDelay() {

    return timeDelay;
  }

  public void setTimeDelay(long timeDelay) {

    this.timeDelay = timeDelay;
  }

  public String getVecReplace() {

    return vecReplace;
  }

  /**
   * Prepends a space, so setVecReplace("/") makes getVecReplace return " /", the same as the
   * default; a null argument yields " null".
   */
  public void setVecReplace(String vecReplace) {

    this.vecReplace = " " + vecReplace;
  }

  public String getMonitorName() {
    return monitorName;
  }

  public void setMonitorName(String monitorName) {

    this.monitorName = monitorName;
  }

  public String getProjectID() {

    return projectID;
  }

  public void setProjectID(String projectID) {

    this.projectID = projectID;
  }

  public String getTokenFile() {

    return tokenFile;
  }

  public void setTokenFile(String tokenFile) {

    this.tokenFile = tokenFile;
  }

  public long getInterval() {

    return interval;
  }

  public void setInterval(long interval) {

    this.interval = interval;
  }

  public int getMaxRetryConn() {

    return maxRetryConn;
  }

  public void setMaxRetryConn(int maxRetryConn) {

    this.maxRetryConn = maxRetryConn;
  }

  public String getProxyHost() {

    return proxyHost;
  }

  public void setProxyHost(String proxyHost) {

    this.proxyHost = proxyHost;
  }

  public int getProxyPort() {

    return proxyPort;
  }

  public void setProxyPort(int proxyPort) {

    this.proxyPort = proxyPort;
  }

  public int getVecDelCount() {
    return vecDelCount;
  }

  public void setVecDelCount(int vecDelCount) {
    this.vecDelCount = vecDelCount;
  }

  @Override
  public String toString() {
    return "GCPConfiguration [projectID=" + projectID + ", tokenFile=" + tokenFile + ", interval=" + interval + ", maxRetryConn=" + maxRetryConn + ", proxyHost=" + proxyHost + ", proxyPort=" + proxyPort + ", vecDelCount=" + vecDelCount + ", monitorName=" + monitorName + ", vecReplace=" + vecReplace + ", timeDelay=" + timeDelay + ", threadCount=" + threadCount + ", threadTimeout=" + threadTimeout + "]";
  }
}
