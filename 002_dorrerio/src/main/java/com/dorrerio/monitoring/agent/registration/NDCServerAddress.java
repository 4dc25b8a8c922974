/*
 * Holds one controller endpoint: a ConnectionInfo built from host, port and SSL flag, a role byte,
 * and the last connect time. getTypeAsString turns the role into a label that toString prints.
 */
package com.dorrerio.monitoring.agent.registration;

import com.dorrerio.commons.agent.impl.ConnectionInfo;

public class NDCServerAddress {
  /**
   * Role codes compared with == against type; their numbers 1 to 4 match the connect-mode
   * constants in NDCServerInfo (primary, backup, rerouted, SaaS).
   */
  public static byte PRIMARY = 1;
  public static byte BACKUP = 2;
  public static byte REROUTED = 3;
  public static byte SAAS = 4;

  private byte type = PRIMARY;
  /**
   * Stays -1 until setLastConnectTime is called; nothing in this class updates it.
   */
  private long lastConnectTime = -1;
  private ConnectionInfo connectionInfo = null;

  public NDCServerAddress(String msHost, int msPort, byte pType, boolean sslEnabled) {
    this.connectionInfo = new ConnectionInfo(msHost, msPort, sslEnabled);
    this.type = pType;
  }

  public ConnectionInfo getConnectionInfo() {
    return connectionInfo;
  }

  public void setConnectionInfo(ConnectionInfo connectionInfo) {
    this.connectionInfo = connectionInfo;
  }

  public byte getType() {
    return type;
  }

  /**
   * Any byte other than 1, 2 or 4 falls through to "Rerouted", so a type of 7 prints as "Rerouted"
   * too.
   */
  public String getTypeAsString() {
    if (type == SAAS)
      return "Saas";
    else if (type == PRIMARY)
      return "Primary";
    else if (type == BACKUP)
      return "Backup";
    else
      return "Rerouted";
  }

  public long getLastConnectTime() {
    return lastConnectTime;
  }

  public void setLastConnectTime(long lastConnectTime) {
    this.lastConnectTime = lastConnectTime;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[Connection info = " + connectionInfo);
    sb.append(", type= ");
    sb.append(getTypeAsString());
    sb.append("]");
    return sb.toString();
  }

}
