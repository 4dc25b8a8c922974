/*
 * Holds cache-related counters as doubles: keyspace misses and hits, total keyspaces, rejected and
 * received connections, keys pending expiration and the last background save time. Each field
 * starts at 0 and init sets all seven back to 0, so one instance can be reused for each sample.
 * toString prints all seven fields for logging.
 */
package com.dorrerio.monitoring.redis;

public class RedisCacheMetricsModel {

	private double keyspaceMiss = 0; 
    private double KeySpaceHits = 0;
	private double totalKeySpaces = 0;
	private double rejectedConnection = 0;
	private double keyPendingExpiration = 0;
        /**
         * Has no initializer, but a double field defaults to 0.0, so it starts equal to the
         * others.
         */
        private double connectionRcvd;
        /**
         * Read by getRdbLastBgSaveTimeSec and written by setRdbLastBgSaveTimeSec, both declared
         * right after it.
         */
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
		return "RedisCacheMetricsModel [keyspaceMiss=" + keyspaceMiss
				+ ", KeySpaceHits=" + KeySpaceHits + ", totalKeySpaces="
				+ totalKeySpaces + ", rejectedConnection=" + rejectedConnection
				+ ", keyPendingExpiration=" + keyPendingExpiration
                                + ", connectionRcvd=" + connectionRcvd
                                + ", RdbLastBgSaveTimeSec=" + RdbLastBgSaveTimeSec + "]";
	}

        /**
         * Pairs with setConnectionRecieved below; the two names differ, but both use this same
         * field.
         */
        public double getConnectionRcvd() {
          return connectionRcvd;
        }

        public void setConnectionRecieved(double connectionRcvd) {
          this.connectionRcvd = connectionRcvd;
        }
        
        /**
         * Sets all seven fields to 0, the same state as a new instance, since connectionRcvd also
         * starts at the default 0.0.
         */
        public void init()
        {
          keyspaceMiss = 0; 
          KeySpaceHits = 0;
          totalKeySpaces = 0;
          rejectedConnection = 0;
          keyPendingExpiration = 0;
          connectionRcvd = 0;
          RdbLastBgSaveTimeSec = 0; 
        }
}
