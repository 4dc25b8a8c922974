/*
 * Holds activity counters for a Redis server as doubles, plus a role string that a getter reduces
 * to a number. All counters start at 0 and the role at master. init puts every field back to those
 * starting values, so one instance can be refilled for each sample instead of being created again.
 */
package com.dorrerio.monitoring.redis;

public class RedisActivityMetricsModel {

	private double evictedKeys = 0;
	private double connectedClient = 0;
	private double expiredkeys = 0;
	private double connectedSlave = 0;
	private double blockClient = 0;
	private double clientLongestOutputList = 0;
	private double clientBiggestInputBuf = 0;
	private double totalKeySpaces = 0;
        /**
         * Kept as text and read only through getServerRole, which turns it into a number.
         */
        private String serverRole = "master";

        /**
         * Returns 1 when the role equals master ignoring case, such as Master or MASTER, and 0 for
         * any other text, such as slave; a null role set through the setter throws
         * NullPointerException here.
         */
        public int getServerRole()
        {
          if(serverRole.equalsIgnoreCase("master"))
            return 1;
          else
            return 0;
        }

        public void setServerRole(String serverRole) {
          this.serverRole = serverRole;
        }

	public double getTotalKeySpaces() {
		return totalKeySpaces;
	}

	public void setTotalKeySpaces(double totalKeySpaces) {
		this.totalKeySpaces = totalKeySpaces;
	}

	public double getEvictedKeys() {
		return evictedKeys;
	}

	public void setEvictedKeys(double evictedKeys) {
		this.evictedKeys = evictedKeys;
	}

	public double getConnectedClient() {
		return connectedClient;
	}

	public void setConnectedClient(double connectedClient) {
		this.connectedClient = connectedClient;
	}

	public double getExpiredkeys() {
		return expiredkeys;
	}

	public void setExpiredkeys(double expiredkeys) {
		this.expiredkeys = expiredkeys;
	}

	public double getConnectedSlave() {
		return connectedSlave;
	}

	public void setConnectedSlave(double connectedSlave) {
		this.connectedSlave = connectedSlave;
	}

	public double getBlockClient() {
		return blockClient;
	}

	public void setBlockClient(double blockClient) {
		this.blockClient = blockClient;
	}

	public double getClientLongestOutputList() {
		return clientLongestOutputList;
	}

	public void setClientLongestOutputList(double clientLongestOutputList) {
		this.clientLongestOutputList = clientLongestOutputList;
	}

	public double getClientBiggestInputBuf() {
		return clientBiggestInputBuf;
	}

	public void setClientBiggestInputBuf(double clientBiggestInputBuf) {
		this.clientBiggestInputBuf = clientBiggestInputBuf;
	}

	/**
	 * Lists the seven counters from evictedKeys to clientBiggestInputBuf; totalKeySpaces and
	 * serverRole are not part of this text.
	 */
	@Override
	public String toString() {
		return "RedisActivityMetricsModel [evictedKeys=" + evictedKeys
				+ ", connectedClient=" + connectedClient + ", expiredkeys="
				+ expiredkeys + ", connectedSlave=" + connectedSlave
				+ ", blockClient=" + blockClient + ", clientLongestOutputList="
				+ clientLongestOutputList + ", clientBiggestInputBuf="
				+ clientBiggestInputBuf + "]";
	}
        
        /**
         * Restores every field to its declared starting value, including the role master, so
         * getServerRole returns 1 right after a reset.
         */
        public void init()
        {
          evictedKeys = 0;
          connectedClient = 0;
          expiredkeys = 0;
          connectedSlave = 0;
          blockClient = 0;
          clientLongestOutputList = 0;
          clientBiggestInputBuf = 0;
          totalKeySpaces = 0;
          serverRole = "master";
        }

}
