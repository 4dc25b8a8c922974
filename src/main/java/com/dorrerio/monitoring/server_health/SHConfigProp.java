package com.dorrerio.monitoring.server_health;

/**
 * This class use for store one server entry of the server health configuration: an HTTP URL with
 * its credentials, or a host to ping, or a host and port to open a socket on.
 */
public class SHConfigProp
{
  /**Keep server type (HTTP, PING or SOCKET). **/
  private String type;

  /**Keep server display name. **/
  private String serverName;

  /**Keep HTTP URL and credentials. **/
  private String URL;
  private String userName;
  private String password;
  private boolean isEncriptedPassword = false;

  /**Keep host and socket port. **/
  private String host;
  private int port;

  public void setType(String type)
  {
    this.type = type;
  }

  public String getServerName()
  {
    return serverName;
  }

  public void setServerName(String serverName)
  {
    this.serverName = serverName;
  }

  public String getURL()
  {
    return URL;
  }

  public void setURL(String URL)
  {
    this.URL = URL;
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

  public boolean isEncriptedPassword()
  {
    return isEncriptedPassword;
  }

  public void setEncriptedPassword(boolean isEncriptedPassword)
  {
    this.isEncriptedPassword = isEncriptedPassword;
  }

  public String getHost()
  {
    return host;
  }

  public void setHost(String host)
  {
    this.host = host;
  }

  public int getPort()
  {
    return port;
  }

  public void setPort(int port)
  {
    this.port = port;
  }

  @Override
  public String toString()
  {
    return "SHConfigProp [type=" + type + ", serverName=" + serverName + ", URL=" + URL + ", userName=" + userName
           + ", isEncriptedPassword=" + isEncriptedPassword + ", host=" + host + ", port=" + port + "]";
  }
}
