package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Broker wide metrics. Columns in printResult: messages in, bytes in and bytes out per second,
 * under replicated partitions, partitions, leaders, ISR shrinks and expands per second, active
 * controllers, offline partitions.
 */
public class KafkaBrokerModel implements Model
{
	private double messagesInPerSec;
	private double bytesInPerSec;
	private double bytesOutPerSec;
	private double underReplicatedPartitions;
	private double partitionCount;
	private double leaderCount;
	private double isrShrinksPerSec;
	private double isrExpandsPerSec;
	private double activeControllerCount;
	private double offlinePartitionsCount;
	private String separator = " ";

	public void setMessagesInPerSec(double messagesInPerSec) {
		this.messagesInPerSec = messagesInPerSec;
	}

	public void setBytesInPerSec(double bytesInPerSec) {
		this.bytesInPerSec = bytesInPerSec;
	}

	public void setBytesOutPerSec(double bytesOutPerSec) {
		this.bytesOutPerSec = bytesOutPerSec;
	}

	public void setUnderReplicatedPartitions(double underReplicatedPartitions) {
		this.underReplicatedPartitions = underReplicatedPartitions;
	}

	public void setPartitionCount(double partitionCount) {
		this.partitionCount = partitionCount;
	}

	public void setLeaderCount(double leaderCount) {
		this.leaderCount = leaderCount;
	}

	public void setIsrShrinksPerSec(double isrShrinksPerSec) {
		this.isrShrinksPerSec = isrShrinksPerSec;
	}

	public void setIsrExpandsPerSec(double isrExpandsPerSec) {
		this.isrExpandsPerSec = isrExpandsPerSec;
	}

	public void setActiveControllerCount(double activeControllerCount) {
		this.activeControllerCount = activeControllerCount;
	}

	public void setOfflinePartitionsCount(double offlinePartitionsCount) {
		this.offlinePartitionsCount = offlinePartitionsCount;
	}

	@Override
	public String printResult() {
		return Utils.fmtDouble(this.messagesInPerSec) + separator +
				Utils.fmtDouble(this.bytesInPerSec) + separator +
				Utils.fmtDouble(this.bytesOutPerSec) + separator +
				Utils.fmtDouble(this.underReplicatedPartitions) + separator +
				Utils.fmtDouble(this.partitionCount) + separator +
				Utils.fmtDouble(this.leaderCount) + separator +
				Utils.fmtDouble(this.isrShrinksPerSec) + separator +
				Utils.fmtDouble(this.isrExpandsPerSec) + separator +
				Utils.fmtDouble(this.activeControllerCount) + separator +
				Utils.fmtDouble(this.offlinePartitionsCount);
	}

	@Override
	public String toString() {
		return "KafkaBrokerModel [messagesInPerSec=" + this.messagesInPerSec + ", bytesInPerSec=" + this.bytesInPerSec + ", bytesOutPerSec=" + this.bytesOutPerSec + ", underReplicatedPartitions=" + this.underReplicatedPartitions + ", partitionCount=" + this.partitionCount + ", leaderCount=" + this.leaderCount + ", isrShrinksPerSec=" + this.isrShrinksPerSec + ", isrExpandsPerSec=" + this.isrExpandsPerSec + ", activeControllerCount=" + this.activeControllerCount + ", offlinePartitionsCount=" + this.offlinePartitionsCount + "]";
	}
}
