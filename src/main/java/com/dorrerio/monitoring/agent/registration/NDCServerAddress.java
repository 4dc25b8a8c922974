/*
 * Pairs one NDC connection target, built as a ConnectionInfo from host, port, reroute, proxy and
 * SSL settings, with a type code and a last-connect timestamp. The type codes label the address as
 * primary, backup, rerouted or SaaS for display.
 */
package com.dorrerio.monitoring.agent.registration;

import com.dorrerio.commons.agent.impl.ConnectionInfo;

public class NDCServerAddress 
{
  /**
   * The type codes are public static but not final, and getTypeAsString() compares against their
   * current values.
   */
  public static byte PRIMARY = 1;
  public static byte BACKUP = 2;
  public static byte REROUTED = 3;
  public static byte SAAS = 4;
  
  private byte type = PRIMARY;// 1 for Primary, 2 for Backup, 3 for Rerouted and 4 for Saas

  /**
   * Stays -1 until setLastConnectTime is called.
   */
  private long lastConnectTime = -1;
  private ConnectionInfo connectionInfo = null;

  public NDCServerAddress(String clientHostName, int clientPort, byte type, boolean reSecured, String reroutedServer, int reroutedPort, 
                          /* Proxy related variables */
                          String proxyServer, String proxyUser, String proxyPasswd,
                          /* SSL related variables */
                          boolean verifyServerCert, boolean verifyHostName, String serverCaCert, String clientCert, String clientKey, 
                          boolean acceptSelfSignedCert, boolean acceptExpiredCert, boolean acceptRevokedCert)
  {
    // ConnectionInfo takes its arguments in a different order from this constructor (SSL, then
    // reroute, then proxy), and the minimum connection count is always 0.
    connectionInfo = new ConnectionInfo(clientHostName, clientPort, reSecured, 0/*min connection*/, verifyServerCert, verifyHostName, serverCaCert, clientCert, clientKey, acceptSelfSignedCert, acceptExpiredCert, acceptRevokedCert, reroutedServer, reroutedPort, proxyServer, proxyUser, proxyPasswd);
    this.type = type;
  }

  public ConnectionInfo getConnectionInfo() 
  {
    return connectionInfo;
  }

  public void setConnectionInfo(ConnectionInfo connectionInfo)
  {
    this.connectionInfo = connectionInfo;
  }

  public byte getType()
  {
    return type;
  }

  public String getTypeAsString()
  {
    // Any code other than 4, 1 or 2 is reported as "Rerouted", including values outside the four
    // defined codes.
    if(type == SAAS)
      return "Saas";
    else if(type == PRIMARY)
      return "Primary";
    else if(type == BACKUP)
      return "Backup";
    else 
      return "Rerouted";
  }

  public long getLastConnectTime()
  {
    return lastConnectTime;
  }

  public void setLastConnectTime(long lastConnectTime)
  {
    this.lastConnectTime = lastConnectTime;
  }

  public String toString()
  {
    // The connection part comes from ConnectionInfo's own toString.
    return "[Connection info = " + connectionInfo + ", type= " + getTypeAsString() +"]"; 
  }
}
