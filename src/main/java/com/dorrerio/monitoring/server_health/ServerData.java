package com.dorrerio.monitoring.server_health;

/**
 * One server of a topology's Server.conf line: the first field is the server name (the host that is
 * checked), the second its display name.
 */
public class ServerData {

  private String serverName = null;
  private String serverDisplayName = null;

  public ServerData(String serverName, String serverDisplayName) {
    this.serverName = serverName;
    this.serverDisplayName = serverDisplayName;
  }

  public String getServerName() {
    return serverName;
  }

  public String getServerDisplayName() {
    return serverDisplayName;
  }

  @Override
  public String toString() {
    return serverName + "|" + serverDisplayName;
  }
}
