/*
 * Holds one consumer's metric values as doubles and renders them as a space-separated row. VFlag
 * is set once in the constructor and decides whether printResult emits four columns or six, the
 * extra two being the Kafka and ZooKeeper commit rates; fields never set stay at 0.0.
 */
package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class KafkaConsumerModel implements Model 
{
	private double  consumerLagCount;
	private double  fetchReqPerSec;
	private double bytesConsumedRate;
	/**
	 * This field backs getRecordsConsumedRate and setRecordsConsumedRate, despite its shorter
	 * name.
	 */
	private double recordConsumeRate;
	private double kafkaComitesPerSec;
	private double zooKeeperCommitsPerSec;
	private boolean VFlag;

	@Override
	public String toString()
	{
		return "KafkaConsumerModel [consumerLagCount=" + this.consumerLagCount + ", fetchReqPerSec=" + this.fetchReqPerSec + ", bytesConsumedRate=" + this.bytesConsumedRate + ", recordConsumeRate=" + this.recordConsumeRate + ", kafkaComitesPerSec=" + this.kafkaComitesPerSec + ", zooKeeperCommitsPerSec="+ this.zooKeeperCommitsPerSec + "]";
	}

	public KafkaConsumerModel(boolean VFlag){  
		this.VFlag=VFlag;
	}  

	public double getZooKeeperCommitsPerSec() {
		return zooKeeperCommitsPerSec;
	}

	public void setZooKeeperCommitsPerSec(double zooKeeperCommitsPerSec) {
		this.zooKeeperCommitsPerSec = zooKeeperCommitsPerSec;
	}

	public double getKafkaComitesPerSec() {
		return kafkaComitesPerSec;
	}

	public void setKafkaComitesPerSec(double kafkaComitesPerSec) {
		this.kafkaComitesPerSec = kafkaComitesPerSec;
	}

	public double getConsumerLagCount() {
		return consumerLagCount;
	}

	public void setConsumerLagCount(double consumerLagCount) {
		this.consumerLagCount = consumerLagCount;
	}

	public double getFetchReqPerSec() {
		return fetchReqPerSec;
	}

	public void setFetchReqPerSec(double fetchReqPerSec) {
		this.fetchReqPerSec = fetchReqPerSec;
	}

	public double getBytesConsumedRate() {
		return bytesConsumedRate;
	}

	public void setBytesConsumedRate(double bytesConsumedRate) {
		this.bytesConsumedRate = bytesConsumedRate;
	}

	public double getRecordsConsumedRate() {
		return recordConsumeRate;
	}

	public void setRecordsConsumedRate(double recordConsumeRate) {
		this.recordConsumeRate = recordConsumeRate;
	}

	/**
	 * Separator placed between columns by printResult.
	 */
	private String separator = " "; 

	@Override
	public String printResult() {
		// Column order is fixed as lag, fetch rate, bytes rate and records rate, followed by the
		// Kafka and ZooKeeper commit rates when VFlag is true. So a row is "a b c d" or "a b c d e
		// f", with each value formatted by Utils.fmtDouble.
		if(!VFlag)
			return Utils.fmtDouble(this.consumerLagCount) + separator + 
				Utils.fmtDouble(this.fetchReqPerSec) + separator + 
				Utils.fmtDouble(this.bytesConsumedRate) + separator +
				Utils.fmtDouble(this.recordConsumeRate);
		else
			return Utils.fmtDouble(this.consumerLagCount) + separator +
					Utils.fmtDouble(this.fetchReqPerSec) + separator +
					Utils.fmtDouble(this.bytesConsumedRate) + separator +
					Utils.fmtDouble(this.recordConsumeRate) + separator +
					Utils.fmtDouble(this.kafkaComitesPerSec) + separator +
					Utils.fmtDouble(this.zooKeeperCommitsPerSec);
	}

}
