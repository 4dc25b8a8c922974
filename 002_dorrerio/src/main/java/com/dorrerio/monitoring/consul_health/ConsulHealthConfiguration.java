/*
 * Holds the settings for Consul health collection: connection details (host, port, service name,
 * token, health URL) and the parts used to build metric vector names (prefix, separator,
 * characters to replace). Each value is read and written through a plain getter and setter with no
 * checks, so fields without a default stay null, or 0 for the port, until a caller sets them. The
 * collector reads the service name, separator, replace symbols, prefix and health URL from one
 * shared instance.
 */
package com.dorrerio.monitoring.consul_health;

public class ConsulHealthConfiguration {

  /**
   * Default scheme text, kept until a caller replaces it through the setter.
   */
  private String urlPrefix = "http://";

  private String consulHost;
  /**
   * Primitive int, so it reads 0 when never set rather than null.
   */
  private int consulPort;
  private String consulServiceName;
  private String consulToken;
  private String vectorPrefix;
  private String statsType;

  /**
   * Placed between service, node, check and prefix parts of a vector key, so "web", "n1" and "cpu"
   * become "web_n1_cpu".
   */
  private String vectorSeperator = "_";
  private String consulHealthURL;
  /**
   * Holds the characters (a space and a slash by default) that the collector passes to
   * cmonUtils.getReplacedCharString for each vector key.
   */
  private String vectorReplaceSymbols = " /";//default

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
    // Lists every field in declaration order, including the token, in one bracketed line.
    return "ConsulHealthConfiguration [urlPrefix=" + urlPrefix + ", consulHost=" + consulHost + ", consulPort="
        + consulPort + ", consulServiceName=" + consulServiceName + ", consulToken=" + consulToken + ", vectorPrefix="
        + vectorPrefix + ", statsType=" + statsType + ", vectorSeperator=" + vectorSeperator + ", consulHealthURL="
        + consulHealthURL + ", vectorReplaceSymbols=" + vectorReplaceSymbols + "]";
  }

}
