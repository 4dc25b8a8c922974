/*
 * Holds the figures parsed from one ping run and renders them as a single output line. Each field
 * starts at zero until its setter is called, and the getters, setters and toString give plain
 * access for logging.
 */
package com.dorrerio.monitoring.windows.network_delay;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class NetworkDelayModel implements Model
{
	private double maxNetworkDelay;
	private double minNetworkDelay;
	private double avgNetworkDelay;
	/**
	 * Count of replies received; stored as a long, though the monitor parses it with
	 * Integer.parseInt.
	 */
	private long totalPacketRecvd;
	/**
	 * Loss as a percentage, e.g. 25.0 when one of four requests is lost.
	 */
	private double networkPacketLost;
	
	
	public double getMaxNetworkDelay() 
	{
		return maxNetworkDelay;
	}
	public double getMinNetworkDelay() 
	{
		return minNetworkDelay;
	}
	public double getAvgNetworkDelay() 
	{
		return avgNetworkDelay;
	}
	public long getTotalPacketRecvd() 
	{
		return totalPacketRecvd;
	}
	public double getNetworkPacketLost() 
	{
		return networkPacketLost;
	}
	
	
	public void setMaxNetworkDelay(double maxNetworkDelay)
	{
		this.maxNetworkDelay = maxNetworkDelay;
	}
	public void setMinNetworkDelay(double minNetworkDelay)
	{
		this.minNetworkDelay = minNetworkDelay;
	}
	public void setAvgNetworkDelay(double avgNetworkDelay)
	{
		this.avgNetworkDelay = avgNetworkDelay;
	}
	public void setTotalPacketRecvd(long totalPacketRecvd) 
	{
		this.totalPacketRecvd = totalPacketRecvd;
	}
	public void setNetworkPacketLost(double networkPacketLost)
	{
		this.networkPacketLost = networkPacketLost;
	}
	
	/**
	 * Order is average, minimum, maximum, received, loss; the three delays go through
	 * Utils.fmtDouble while count and loss use plain string conversion, so zero loss prints as
	 * 0.0.
	 */
	@Override
	public String printResult() 
	{
		return 	Utils.fmtDouble(avgNetworkDelay) + " " + 
		        Utils.fmtDouble(minNetworkDelay)+" " +
				Utils.fmtDouble(maxNetworkDelay) + " " +
				totalPacketRecvd + " "  +
				networkPacketLost + "\n";
	}
	
	

	@Override
	public String toString() {
		return "NetworkDelayModel [maxNetworkDelay=" + maxNetworkDelay + ", minNetworkDelay=" + minNetworkDelay
				+ ", avgNetworkDelay=" + avgNetworkDelay + ", totalPacketRecvd=" + totalPacketRecvd
				+ ", networkPacketLost=" + networkPacketLost + "]";
	}
	
	
	
	
}
