/*
 * Holds one snapshot of session statistics for a deployment, filled field by field by
 * JBossEAPSessionStatsDataReader and written out through printResult as eight space-separated
 * values. toString gives the same eight values with their names. virtualHost is carried alongside
 * but appears in neither output.
 */
package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class JBossEAPSessionStatsModel implements Model 
{
  /**
   * Every counter starts at 0, so an attribute the MBean does not advertise prints as zero rather
   * than being left out.
   */
  private int expiredSessions=0;
  private int rejectedSessions=0;
  private int maxActiveSessions=0;
  private int sessionMaxAliveTime=0;
  private int sessionCreated=0;
  private int sessionAvgAliveTime=0;
  private int activeSessions=0;
  private int duplicateSessionIds=0;
  private String virtualHost;
  /**
   * Placed between values in printResult; none follows the last value.
   */
  private String separator=" ";

  @Override
	public String printResult() 
	{
		StringBuilder sb = new StringBuilder();
		
		// No labels are written, so the position of each value is the only thing that identifies
		// it, and this order defines the layout of the line.
		sb.append(Utils.fmtDouble(expiredSessions)).append(separator)
		.append(Utils.fmtDouble(rejectedSessions)).append(separator)
		.append(Utils.fmtDouble(maxActiveSessions)).append(separator)
		.append(Utils.fmtDouble(sessionMaxAliveTime)).append(separator)
		.append(Utils.fmtDouble(sessionCreated)).append(separator)
		.append(Utils.fmtDouble(sessionAvgAliveTime)).append(separator)
		.append(Utils.fmtDouble(activeSessions)).append(separator)
		.append(Utils.fmtDouble(duplicateSessionIds));
		
		return sb.toString();
	}
	
	@Override
	public String toString() 
	{
		StringBuilder sb = new StringBuilder();
		// Raw int values with labels, not passed through fmtDouble as in printResult.
		sb.append("expiredSessions = ").append(expiredSessions)
		  .append(" ,rejectedSessions = ").append(rejectedSessions)
		  .append(" ,maxActiveSessions = ").append(maxActiveSessions)
		  .append(" ,sessionMaxAliveTime = ").append(sessionMaxAliveTime)
		  .append(" ,sessionCreated = ").append(sessionCreated)
		  .append(" ,sessionAvgAliveTime = ").append(sessionAvgAliveTime)
		  .append(" ,activeSessions = ").append(activeSessions)
		  .append(" ,duplicateSessionIds = ").append(duplicateSessionIds);
		
		return sb.toString();
	}

	public int getExpiredSessions()
	{
	  return expiredSessions;
	}
	
	public void setExpiredSessions(int expiredSessions)
	{
		this.expiredSessions = expiredSessions;
	}

	public int getRejectedSessions()
	{
	  return rejectedSessions;
	}
	
	public void setRejectedSessions(int rejectedSessions)
	{
		this.rejectedSessions = rejectedSessions;
	}
	
	public int getMaxActiveSessions()
	{
	  return maxActiveSessions;
	}
	
	public void setMaxActiveSessions(int maxActiveSessions)
	{
		this.maxActiveSessions = maxActiveSessions;
	}
	
	public int getSessionMaxAliveTime()
	{
	  return sessionMaxAliveTime;
	}
	
	public void setSessionMaxAliveTime(int sessionMaxAliveTime)
	{
		this.sessionMaxAliveTime = sessionMaxAliveTime;
	}
	
	public int getSessionCreated()
	{
	  return sessionCreated;
	}
	
	public void setSessionCreated(int sessionCreated)
	{
		// Receives the MBean attribute "sessionsCreated".
		this.sessionCreated = sessionCreated;
	}
	
	public int getSessionAvgAliveTime()
	{
	  return sessionAvgAliveTime;
	}
	
	public void setSessionAvgAliveTime(int sessionAvgAliveTime)
	{
		this.sessionAvgAliveTime = sessionAvgAliveTime;
	}

	public int getActiveSessions()
	{
	  return activeSessions;
	}
	
	public void setActiveSessions(int activeSessions)
	{
		this.activeSessions = activeSessions;
	}
	
	public int getDuplicateSessionIds()
	{
	  return duplicateSessionIds;
	}
	
	public void setDuplicateSessionIds(int duplicateSessionIds)
	{
		this.duplicateSessionIds = duplicateSessionIds;
	}

	/**
	 * JBossEAPSessionStatsDataReader never sets this, so it stays null unless another caller sets
	 * it.
	 */
	public String getVirtualHost() 
	{
		return virtualHost;
	}

	public void setVirtualHost(String virtualHost) 
	{
		this.virtualHost = virtualHost;
	}
	
}
