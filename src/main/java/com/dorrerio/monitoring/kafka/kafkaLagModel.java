/*
 * A plain holder for one lag sample, made of a Kafka offset, a ZooKeeper offset and the lag, with
 * getters, setters and a readable toString.
 */
package com.dorrerio.monitoring.kafka;

public class kafkaLagModel {
	/**
	 * All three fields start as NaN, so a value that was never set reads as NaN, not 0.
	 */
	private double kafkaOffset = Double.NaN;
	private double zookeeperOffset = Double.NaN;
	private double Lag = Double.NaN;

	public double getKafkaOffset() {
		return kafkaOffset;
	}

	public void setKafkaOffset(double kafkaOffset) {
		this.kafkaOffset = kafkaOffset;
	}

	public double getZookeeperOffset() {
		return zookeeperOffset;
	}

	public void setZookeeperOffset(double zookeeperOffset) {
		this.zookeeperOffset = zookeeperOffset;
	}

	public double getLag() {
		return Lag;
	}

	public void setLag(double lag) {
		Lag = lag;
	}

	@Override
	public String toString() {
		return "kafkaLagModel [kafkaOffset=" + kafkaOffset + ", zookeeperOffset=" + zookeeperOffset + ", Lag=" + Lag
				+ "]";
	}

}
