/*
 * Carries a server-info reply: the tier, server and instance names, the protocols the NDC server
 * supports and its cluster mode. All of these are filled through setters after construction.
 */
package com.dorrerio.monitoring.agent.registration.message;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;

import java.util.ArrayList;
import java.util.List;

public class NDCServerInfoMessage extends NDCResponseMessage
{
  private String tierName;
  private String serverName;
  private String intanceName;
  private List<String> protocoloList = null;
  /**
   * Unlike the byte cluster mode in the other messages, this one is an int, defaulting to -1.
   */
  private int clusterMode = -1; //clusterMode will decide the Cluster Mode of NDC Name Server

  public NDCServerInfoMessage(NDCServerInfo ndcServerInfo)
  {
    this.ndcServerInfo = ndcServerInfo;
  }

  public int getClusterMode()
  {
    return clusterMode;
  }

  public void setClusterMode(int clusterMode)
  {
    this.clusterMode = clusterMode;
  }

  public void setTierName(String tierName)
  {
    this.tierName = tierName;
  }

  public void setServerName(String serverName)
  {
    this.serverName = serverName;
  }

  public void setIntanceName(String intanceName)
  {
    this.intanceName = intanceName;
  }

  public String getTierName()
  {
    return tierName;
  }

  public String getServerName()
  {
    return serverName;
  }

  public String getIntanceName()
  {
    return intanceName;
  }
  
  public void setNDCSupportedProtocolList(List<String> protocoloList )
  {
    this.protocoloList = protocoloList;
  }
  
  /**
   * The stored List is cast to ArrayList, so setNDCSupportedProtocolList must be given an
   * ArrayList or null; any other List type makes this getter throw ClassCastException. The list
   * itself is returned, not a copy.
   */
  public ArrayList<String> getNdcSupportedProtList() {
    return (ArrayList<String>)protocoloList; 
  }

  @Override
  public String toString()
  {
    return "NDCServerInfoMessage [tierName=" + tierName + ", serverName=" + serverName + ", intanceName=" + intanceName + ", clusterMode=" + clusterMode + "]";
  }
}
