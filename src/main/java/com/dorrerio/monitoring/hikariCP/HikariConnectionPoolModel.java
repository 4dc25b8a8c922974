/*
 * Holds one Hikari connection pool's live connection counts and configuration values, filled
 * through its setters by HikariDataReader, and renders them as one line of text. Duration fields
 * keep whatever value was set, and their getters divide it by 1000, so printResult writes the
 * scaled values while toString shows the stored ones. Fields that are never set stay at 0, which
 * is what a pool without a matching PoolConfig mbean prints in its configuration columns.
 */
package com.dorrerio.monitoring.hikariCP;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class HikariConnectionPoolModel implements Model
{
	private int activeConnection;
	private int idleConnection;
	private int totalConnection;
	private long connectionTimeout;//It means get data from pool wait till the time given, else throw SQL Exception
	private long idleTimeout;
	private long validationTimeout;
	private int MaximumPoolSize;
	private long leakDetectionThreshold;
	private long MaxLifeTime;
	private int MinimumIdle;//remaing field of pool (from pool config)
	private int threadsAwaitingConnection;//remaing field of pool (from pool)

	public int getActiveConnection()
	{
		return activeConnection;
	}


	public void setActiveConnection(int activeConnection)
	{
		this.activeConnection = activeConnection;
	}


	public int getIdleConnection()
	{
		return idleConnection;
	}


	public void setIdleConnection(int idleConnection)
	{
		this.idleConnection = idleConnection;
	}


	public int getTotalConnection()
	{
		return totalConnection;
	}


	public void setTotalConnection(int totalConnection)
	{
		this.totalConnection = totalConnection;
	}


	/**
	 * Divides the stored value by 1000 in floating point, e.g. 30000 gives 30.0 and 250 gives
	 * 0.25; the other duration getters below follow the same rule.
	 */
	public double getConnectionTimeout()
	{
		return (double)connectionTimeout / 1000;
	}


	public void setConnectionTimeout(long connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}


	public double getIdleTimeout()
	{
		return (double)idleTimeout / 1000;
	}


	public void setIdleTimeout(long idleTimeout)
	{
		this.idleTimeout = idleTimeout;
	}


	public double getValidationTimeout()
	{		
		return (double)validationTimeout / 1000;
	}


	public void setValidationTimeout(long validationTimeout)
	{
		this.validationTimeout = validationTimeout;
	}
	
	public int getMaximumPoolSize()
	{
		return MaximumPoolSize;
	}


	public void setMaximumPoolSize(int maximumPoolSize)
	{
		MaximumPoolSize = maximumPoolSize;
	}


	public double getLeakDetectionThreshold()
	{
		return (double)leakDetectionThreshold / 1000;
	}


	public void setLeakDetectionThreshold(long leakDetectionThreshold)
	{
		this.leakDetectionThreshold = leakDetectionThreshold;
	}


	public double getMaxLifeTime()
	{
		return (double)MaxLifeTime / 1000;
	}


	public void setMaxLifeTime(long maxLifeTime)
	{
		MaxLifeTime = maxLifeTime;
	}


	public int getMinimumIdle()
	{
		return MinimumIdle;
	}


	public void setMinimumIdle(int minimumIdle)
	{
		MinimumIdle = minimumIdle;
	}

	public int getThreadsAwaitingConnection()
	{
		return threadsAwaitingConnection;
	}
	
	public void setThreadsAwaitingConnection(int threadsAwaitingConnection)
	{
		this.threadsAwaitingConnection = threadsAwaitingConnection;
	}

	/**
	 * Prints the stored duration values undivided, so a stored 30000 shows as 30000 here but as
	 * 30.0, before fmtDouble formatting, in printResult.
	 */
	@Override
	public String toString()
	{
		return "HikariConnectionPoolModel [activeConnection=" + activeConnection + ", idleConnection=" + idleConnection + ", totalConnection=" + totalConnection + ", connectionTimeout=" + connectionTimeout + ", idleTimeout=" + idleTimeout + ", validationTimeout=" + validationTimeout + ", MaximumPoolSize=" + MaximumPoolSize + ", leakDetectionThreshold=" + leakDetectionThreshold + ", MaxLifeTime=" + MaxLifeTime + ", MinimumIdle=" + MinimumIdle + ", threadsAwaitingConnection=" + threadsAwaitingConnection + "]";
	}


	@Override
	public String printResult()
	{
		StringBuffer buffer = new StringBuffer();
		
		// Columns in order: active, idle, total, connection timeout, idle timeout, validation
		// timeout, maximum pool size, leak detection threshold, max lifetime, minimum idle,
		// threads awaiting. Each value, the last one too, is followed by a space before the
		// newline, and reordering these appends moves the columns of the output.
		buffer.append(activeConnection).append(" ").append(idleConnection).append(" ").append(totalConnection).
		append(" ").append(Utils.fmtDouble(getConnectionTimeout())).append(" ").append(Utils.fmtDouble(getIdleTimeout())).
		append(" ").append(Utils.fmtDouble(getValidationTimeout())).append(" ").append(MaximumPoolSize).
		append(" ").append(Utils.fmtDouble(getLeakDetectionThreshold())).append(" ").append(Utils.fmtDouble(getMaxLifeTime())).
		append(" ").append(MinimumIdle).append(" ").append(threadsAwaitingConnection).append(" ").append("\n");
				
		return buffer.toString();
	}

}
