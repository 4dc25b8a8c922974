/*
 * Holds seven Redis cache counters as doubles: keyspace hits and misses, total keyspaces, rejected
 * and received connections, keys pending expiration, and the last background save time in seconds.
 * Values are set and read through plain accessors with no checks, and toString renders all seven
 * in one bracketed line.
 */
package com.dorrerio.monitoring.redis;

public class RedisCacheMetricsModel {
	
	private double keyspaceMiss = 0;
	private double KeySpaceHits = 0;
	private double totalKeySpaces = 0;
	private double rejectedConnection = 0; 
	private double keyPendingExpiration = 0;
	/**
	 * Unlike the other fields it has no explicit initializer, but as a double field it still
	 * starts at 0.
	 */
	private double connectionRcvd;
	private double RdbLastBgSaveTimeSec = 0;
	
	
	public double getRdbLastBgSaveTimeSec() {
		return RdbLastBgSaveTimeSec;
	}
	
	public void setRdbLastBgSaveTimeSec(double rdbLastBgSaveTimeSec) {
		RdbLastBgSaveTimeSec = rdbLastBgSaveTimeSec;
	}
	public double getKeyspaceMiss() {
		return keyspaceMiss;
	}
	public double getKeySpaceHits() {
		return KeySpaceHits;
	}
	public double getTotalKeySpaces() {
		return totalKeySpaces;
	}
	public double getRejectedConnection() {
		return rejectedConnection;
	}
	public double getKeyPendingExpiration() {
		return keyPendingExpiration;
	}
	public void setKeyspaceMiss(double keyspaceMiss) {
		this.keyspaceMiss = keyspaceMiss;
	}
	public void setKeySpaceHits(double keySpaceHits) {
		KeySpaceHits = keySpaceHits;
	}
	public void setTotalKeySpaces(double totalKeySpaces) {
		this.totalKeySpaces = totalKeySpaces;
	}
	public void setRejectedConnection(double rejectedConnection) {
		this.rejectedConnection = rejectedConnection;
	}
	public void setKeyPendingExpiration(double keyPendingExpiration) {
		this.keyPendingExpiration = keyPendingExpiration;
	}

	@Override
	public String toString() {
		return "RedisCacheMetricsModel [keyspaceMiss=" + keyspaceMiss + ", KeySpaceHits=" + KeySpaceHits
				+ ", totalKeySpaces=" + totalKeySpaces + ", rejectedConnection=" + rejectedConnection
				+ ", keyPendingExpiration=" + keyPendingExpiration + ", connectionRcvd=" + connectionRcvd
				+ ", RdbLastBgSaveTimeSec=" + RdbLastBgSaveTimeSec + "]";
	}

	public double getConnectionRcvd() {
		return connectionRcvd;
	}

	/**
	 * The setter for connectionRcvd is spelled setConnectionRecieved, so callers must use that
	 * name; it pairs with getConnectionRcvd.
	 */
	public void setConnectionRecieved(double connectionRcvd) {
		this.connectionRcvd = connectionRcvd;
	}
}
