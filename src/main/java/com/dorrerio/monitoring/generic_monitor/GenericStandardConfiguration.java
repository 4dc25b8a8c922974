package com.dorrerio.monitoring.generic_monitor;

import com.jcraft.jsch.Session;
import java.util.HashMap;

/**
 * The arguments common to every generic monitor: monitor type (command/script 1, REST 2, MBean 3,
 * database 4) and output type (string 1, key-value 2, JSON 3, XML 4), the action string (a
 * command, a script or a query) and its parameters, the host, port and credentials of the target,
 * the remote host, OS (UNIX 1, Windows 2) and SSH keys used to run it there, the proxy, tier and
 * server of the vector names, the interval, retry count and vector persist time, and the SSH
 * session once one is made.
 */
public class GenericStandardConfiguration
{
  private byte monitorType;
  private byte outputType;
  private String actionString;
  private boolean script;
  private HashMap<String, String> paramMap;
  private String hostname;
  private int port;
  private String username;
  private String password;
  private String token;
  private String remoteHost;
  private int remotePort = 22;
  private String remoteUser;
  private String remotePassword;
  private byte remoteOS = 1;
  private String privateKey;
  private String publicKey;
  private String passphrase;
  private String proxyHost;
  private int proxyPort;
  private String proxyUser;
  private String proxyPassword;
  private String tier;
  private String server;
  private long interval;
  private int retryCount;
  private int delVecTime;
  private Session session;

  public byte getMonitorType()
  {
    return monitorType;
  }

  public void setMonitorType(byte monitorType)
  {
    this.monitorType = monitorType;
  }

  public byte getOutputType()
  {
    return outputType;
  }

  public void setOutputType(byte outputType)
  {
    this.outputType = outputType;
  }

  public String getActionString()
  {
    return actionString;
  }

  public void setActionString(String actionString)
  {
    this.actionString = actionString;
  }

  public boolean isScript()
  {
    return script;
  }

  public void setScript(boolean script)
  {
    this.script = script;
  }

  public HashMap<String, String> getParamMap()
  {
    return paramMap;
  }

  public void setParamMap(HashMap<String, String> paramMap)
  {
    this.paramMap = paramMap;
  }

  public String getHostname()
  {
    return hostname;
  }

  public void setHostname(String hostname)
  {
    this.hostname = hostname;
  }

  public int getPort()
  {
    return port;
  }

  public void setPort(int port)
  {
    this.port = port;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername(String username)
  {
    this.username = username;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public void setToken(String token)
  {
    this.token = token;
  }

  public String getRemoteHost()
  {
    return remoteHost;
  }

  public void setRemoteHost(String remoteHost)
  {
    this.remoteHost = remoteHost;
  }

  public int getRemotePort()
  {
    return remotePort;
  }

  public void setRemotePort(int remotePort)
  {
    this.remotePort = remotePort;
  }

  public String getRemoteUser()
  {
    return remoteUser;
  }

  public void setRemoteUser(String remoteUser)
  {
    this.remoteUser = remoteUser;
  }

  public String getRemotePassword()
  {
    return remotePassword;
  }

  public void setRemotePassword(String remotePassword)
  {
    this.remotePassword = remotePassword;
  }

  public byte getRemoteOS()
  {
    return remoteOS;
  }

  public void setRemoteOS(byte remoteOS)
  {
    this.remoteOS = remoteOS;
  }

  public String getPrivateKey()
  {
    return privateKey;
  }

  public void setPrivateKey(String privateKey)
  {
    this.privateKey = privateKey;
  }

  public String getPublicKey()
  {
    return publicKey;
  }

  public void setPublicKey(String publicKey)
  {
    this.publicKey = publicKey;
  }

  public String getPassphrase()
  {
    return passphrase;
  }

  public void setPassphrase(String passphrase)
  {
    this.passphrase = passphrase;
  }

  public String getProxyHost()
  {
    return proxyHost;
  }

  public void setProxyHost(String proxyHost)
  {
    this.proxyHost = proxyHost;
  }

  public int getProxyPort()
  {
    return proxyPort;
  }

  public void setProxyPort(int proxyPort)
  {
    this.proxyPort = proxyPort;
  }

  public String getProxyUser()
  {
    return proxyUser;
  }

  public void setProxyUser(String proxyUser)
  {
    this.proxyUser = proxyUser;
  }

  public String getProxyPassword()
  {
    return proxyPassword;
  }

  public void setProxyPassword(String proxyPassword)
  {
    this.proxyPassword = proxyPassword;
  }

  public String getTier()
  {
    return tier;
  }

  public void setTier(String tier)
  {
    this.tier = tier;
  }

  public String getServer()
  {
    return server;
  }

  public void setServer(String server)
  {
    this.server = server;
  }

  public long getInterval()
  {
    return interval;
  }

  public void setInterval(long interval)
  {
    this.interval = interval;
  }

  public int getRetryCount()
  {
    return retryCount;
  }

  public void setRetryCount(int retryCount)
  {
    this.retryCount = retryCount;
  }

  public int getDelVecTime()
  {
    return delVecTime;
  }

  public void setDelVecTime(int delVecTime)
  {
    this.delVecTime = delVecTime;
  }

  public Session getSession()
  {
    return session;
  }

  public void setSession(Session session)
  {
    this.session = session;
  }

  /* The passwords, token, passphrase and private key are left out. */
  @Override
  public String toString()
  {
    return "GenericStandardConfiguration [monitorType=" + monitorType + ", outputType=" + outputType + ", actionString=" + actionString
        + ", script=" + script + ", paramMap=" + paramMap + ", hostname=" + hostname + ", port=" + port + ", username=" + username
        + ", remoteHost=" + remoteHost + ", remotePort=" + remotePort + ", remoteUser=" + remoteUser + ", remoteOS=" + remoteOS
        + ", publicKey=" + publicKey + ", proxyHost=" + proxyHost + ", proxyPort=" + proxyPort
        + ", proxyUser=" + proxyUser + ", tier=" + tier + ", server=" + server + ", interval=" + interval + ", retryCount="
        + retryCount + ", delVecTime=" + delVecTime + "]";
  }
}
