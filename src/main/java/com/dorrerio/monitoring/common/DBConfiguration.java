package com.dorrerio.monitoring.common;

/**
 * Connection settings of one database monitor, read by DBConnectionFactory: the JDBC driver and
 * url, the server, the login (the password may be stored encrypted), the database type and the
 * query options of the monitor.
 */
public class DBConfiguration {
  public static final String ORACLE = "oracle";
  public static final String MYSQL = "mysql";

  private String host;
  private int port;
  private String user;
  private String password;
  private boolean passwordEncrypted = false;
  private String dbName;
  private String dbType = ORACLE;
  private String driver;
  private String url;
  private String version;
  // delay in ms by which the query time window is shifted back
  private long delay;
  private boolean executeCartQuery = false;

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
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

  public boolean isPasswordEncrypted() {
    return passwordEncrypted;
  }

  public void setPasswordEncrypted(boolean passwordEncrypted) {
    this.passwordEncrypted = passwordEncrypted;
  }

  public String getDbName() {
    return dbName;
  }

  public void setDbName(String dbName) {
    this.dbName = dbName;
  }

  public String getDbType() {
    return dbType;
  }

  public void setDbType(String dbType) {
    this.dbType = dbType;
  }

  public String getDriver() {
    return driver;
  }

  public void setDriver(String driver) {
    this.driver = driver;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public long getDelay() {
    return delay;
  }

  public void setDelay(long delay) {
    this.delay = delay;
  }

  public boolean isExecuteCartQuery() {
    return executeCartQuery;
  }

  public void setExecuteCartQuery(boolean executeCartQuery) {
    this.executeCartQuery = executeCartQuery;
  }

  @Override
  public String toString() {
    return "DBConfiguration [host=" + host + ", port=" + port + ", user=" + user + ", password=******, passwordEncrypted=" + passwordEncrypted
        + ", dbName=" + dbName + ", dbType=" + dbType + ", driver=" + driver + ", url=" + url + ", version=" + version + ", delay=" + delay
        + ", executeCartQuery=" + executeCartQuery + "]";
  }
}
