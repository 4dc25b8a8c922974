/*
 * Holds a named tier, an active flag that starts true, and the ordered list of ServerConfig
 * entries added through addServer.
 */
package com.dorrerio.monitoring.server_health;

import java.util.ArrayList;

public class TierConfiguration 
{
	private String tierName;
	private boolean isActive = true;
	private ArrayList<ServerConfig> serverlist = new ArrayList<ServerConfig>();
	
	public TierConfiguration(String tierName) 
	{
       this.tierName=tierName;	
	}

	public String getTierName() 
	{
		return tierName;
	}

	public boolean isAvtiveTier() 
	{
		return isActive;
	}

	public void setAvtiveTier(boolean isActive) 
	{
		this.isActive = isActive;
	}

	/**
	 * Returns the list field itself, so changes made by callers change this tier's servers.
	 */
	public ArrayList<ServerConfig> getServerlist() 
	{
		return serverlist;
	}

	public void addServer(ServerConfig serverConfig) 
	{
		serverlist.add(serverConfig);
	}

	@Override
	public String toString() 
	{
		return "TierConfiguration [tierName=" + tierName + ", isActive="
				+ isActive + ", serverlist=" + serverlist + "]";
	}
}
