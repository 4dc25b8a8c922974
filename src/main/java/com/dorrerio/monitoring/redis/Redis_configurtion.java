package com.dorrerio.monitoring.redis;

/**
 * The options of cm_redis_rest_monitor that its readers use: the REST URL of the Redis database, the
 * user and password for Basic authentication, the proxy and the database type (bdbs, nods or shards)
 * that picks the reader.
 */
public class Redis_configurtion {

  private String url = null;
  private String user = null;
  private String password = null;
  private String proxyHost = null;
  private String strProxyPort = null;
  private String dataBaseType = null;

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getProxyHost() {
    return proxyHost;
  }

  public void setProxyHost(String proxyHost) {
    this.proxyHost = proxyHost;
  }

  public String getStrProxyPort() {
    return strProxyPort;
  }

  public void setStrProxyPort(String strProxyPort) {
    this.strProxyPort = strProxyPort;
  }

  public String getDataBaseType() {
    return dataBaseType;
  }

  public void setDataBaseType(String dataBaseType) {
    this.dataBaseType = dataBaseType;
  }
}
