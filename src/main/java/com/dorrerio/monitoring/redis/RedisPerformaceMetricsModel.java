package com.dorrerio.monitoring.redis;

/**
 * Holds performance counters as doubles: connections received, commands processed, inbound and
 * outbound traffic, full and partial synchronizations, fork time, migrate sockets and slow-log
 * figures. Every field starts at 0, setters store values as given with no conversion or unit
 * change, and getters return them unchanged. init sets all twelve fields back to 0, so one
 * instance can be refilled for each sample. toString prints all twelve for logging.
 */
public class RedisPerformaceMetricsModel {

	private double connectionRecieved = 0;
	private double totalcommandProcessed = 0;
	/**
	 * Stored as passed in; the unit is whatever the caller uses for inbound and outbound traffic
	 * alike.
	 */
	private double inboundTraffic = 0;
	private double outboundTraffic = 0;
	private double fullSynchronizations = 0;
	private double partialOkSynchronizations = 0;
	private double partialErrorSynchronizations = 0;
	private double latesForkOperation = 0;
	private double migrateCachedSockets = 0;
  /**
   * Read and written by getSlowLogQueryExecuted and setSlowLogQueryExecuted; the next field
   * differs from it only in letter case, and Java treats the two as separate fields.
   */
  private double slowLogQueryExecuted = 0;
  private double SlowLogQueryExecuted = 0;
  /**
   * Total time of the counted slow-log queries, kept apart from their count; any average must be
   * computed by the caller.
   */
  private double totalSlowLogQueryExecutionTime = 0;
  
  
  public double getTotalSlowLogQueryExecutionTime()
  {
    return totalSlowLogQueryExecutionTime;
  }

  public void setTotalSlowLogQueryExecutionTime(double totalSlowLogQueryExecutionTime)
  {
    this.totalSlowLogQueryExecutionTime = totalSlowLogQueryExecutionTime;
  }

  public double getSlowLogQueryExecuted()
  {
    return slowLogQueryExecuted;
  }

  public void setSlowLogQueryExecuted(double slowLogQueryExecuted)
  {
    this.slowLogQueryExecuted = slowLogQueryExecuted;
  }

  public double getConnectionRecieved() {
		return connectionRecieved;
	}
	public void setConnectionRecieved(double connectionRecieved) {
		this.connectionRecieved = connectionRecieved;
	}
	public double getTotalcommandProcessed() {
		return totalcommandProcessed;
	}
	public void setTotalcommandProcessed(double totalcommandProcessed) {
		this.totalcommandProcessed = totalcommandProcessed;
	}
	public double getInboundTraffic() {
		return inboundTraffic;
	}
	public void setInboundTraffic(double inboundTraffic) {
		this.inboundTraffic = inboundTraffic;
	}
	public double getOutboundTraffic() {
		return outboundTraffic;
	}
	public void setOutboundTraffic(double outboundTraffic) {
		this.outboundTraffic = outboundTraffic;
	}
	public double getFullSynchronizations() {
		return fullSynchronizations;
	}
	public void setFullSynchronizations(double fullSynchronizations) {
		this.fullSynchronizations = fullSynchronizations;
	}
	public double getPartialOkSynchronizations() {
		return partialOkSynchronizations;
	}
	public void setPartialOkSynchronizations(double partialOkSynchronizations) {
		this.partialOkSynchronizations = partialOkSynchronizations;
	}
	public double getPartialErrorSynchronizations() {
		return partialErrorSynchronizations;
	}
	public void setPartialErrorSynchronizations(double partialErrorSynchronizations) {
		this.partialErrorSynchronizations = partialErrorSynchronizations;
	}
	/**
	 * Returns the value last given to setLatesForkOperation, or 0 after init.
	 */
	public double getLatesForkOperation() {
		return latesForkOperation;
	}
	public void setLatesForkOperation(double latesForkOperation) {
		this.latesForkOperation = latesForkOperation;
	}
	public double getMigrateCachedSockets() {
		return migrateCachedSockets;
	}
	public void setMigrateCachedSockets(double migrateCachedSockets) {
		this.migrateCachedSockets = migrateCachedSockets;
	}
	/**
	 * Prints the twelve fields in declaration order, the two slow-log counts as separate entries
	 * because their names differ in case.
	 */
	@Override
	public String toString() {
		return "RedisPerformaceMetricsModel [connectionRecieved="
				+ connectionRecieved + ", totalcommandProcessed="
				+ totalcommandProcessed + ", inboundTraffic=" + inboundTraffic
				+ ", outboundTraffic=" + outboundTraffic
				+ ", fullSynchronizations=" + fullSynchronizations
				+ ", partialOkSynchronizations=" + partialOkSynchronizations
				+ ", partialErrorSynchronizations="
				+ partialErrorSynchronizations + ", latesForkOperation="
				+ latesForkOperation + ", migrateCachedSockets="
				+ migrateCachedSockets + ", slowLogQueryExecuted=" 
                                + slowLogQueryExecuted + ", SlowLogQueryExecuted=" 
                                + SlowLogQueryExecuted + ", totalSlowLogQueryExecutionTime=" + totalSlowLogQueryExecutionTime + "]";
	}
        
        /**
         * Sets all twelve fields to 0, matching their initializers, so a reset instance equals a
         * new one.
         */
        public void init()
        {
          connectionRecieved = 0;
          totalcommandProcessed = 0;
          inboundTraffic = 0;
          outboundTraffic = 0;
          fullSynchronizations = 0;
          partialOkSynchronizations = 0;
          partialErrorSynchronizations = 0;
          latesForkOperation = 0;
          migrateCachedSockets = 0;
          slowLogQueryExecuted = 0;
          SlowLogQueryExecuted = 0; 
          totalSlowLogQueryExecutionTime = 0;
        }
}
