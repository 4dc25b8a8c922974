/*
 * Holds a master replication offset and a slave offset as longs, both starting at 0. No reset
 * method exists, so a reused instance keeps its earlier values until each setter is called again.
 */
package com.dorrerio.monitoring.redis;

public class RedisReplicationModel {

	private long masterReplOffset = 0;
	private long slaveOffset = 0;

	public long getMasterReplOffset() {
		return masterReplOffset;
	}

	public void setMasterReplOffset(long masterReplOffset) {
		this.masterReplOffset = masterReplOffset;
	}

	public long getSlaveOffset() {
		return slaveOffset;
	}

	public void setSlaveOffset(long slaveOffset) {
		this.slaveOffset = slaveOffset;
	}

	@Override
	public String toString() {
		return "RedisReplicationModel [masterReplOffset=" + masterReplOffset
				+ ", slaveOffset=" + slaveOffset + "]";
	}

}
