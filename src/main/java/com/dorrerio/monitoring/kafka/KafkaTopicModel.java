package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Broker metrics of one topic (mean rates per second). Columns in printResult: messages in,
 * bytes in, bytes out, bytes rejected, failed produce requests, failed fetch requests.
 */
public class KafkaTopicModel implements Model
{
	private double messagesInPerSec;
	private double bytesInPerSec;
	private double bytesOutPerSec;
	private double bytesRejectedPerSec;
	private double failedProduceRequestsPerSec;
	private double failedFetchRequestsPerSec;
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

	public void setBytesRejectedPerSec(double bytesRejectedPerSec) {
		this.bytesRejectedPerSec = bytesRejectedPerSec;
	}

	public void setFailedProduceRequestsPerSec(double failedProduceRequestsPerSec) {
		this.failedProduceRequestsPerSec = failedProduceRequestsPerSec;
	}

	public void setFailedFetchRequestsPerSec(double failedFetchRequestsPerSec) {
		this.failedFetchRequestsPerSec = failedFetchRequestsPerSec;
	}

	@Override
	public String printResult() {
		return Utils.fmtDouble(this.messagesInPerSec) + separator +
				Utils.fmtDouble(this.bytesInPerSec) + separator +
				Utils.fmtDouble(this.bytesOutPerSec) + separator +
				Utils.fmtDouble(this.bytesRejectedPerSec) + separator +
				Utils.fmtDouble(this.failedProduceRequestsPerSec) + separator +
				Utils.fmtDouble(this.failedFetchRequestsPerSec);
	}

	@Override
	public String toString() {
		return "KafkaTopicModel [messagesInPerSec=" + this.messagesInPerSec + ", bytesInPerSec=" + this.bytesInPerSec + ", bytesOutPerSec=" + this.bytesOutPerSec + ", bytesRejectedPerSec=" + this.bytesRejectedPerSec + ", failedProduceRequestsPerSec=" + this.failedProduceRequestsPerSec + ", failedFetchRequestsPerSec=" + this.failedFetchRequestsPerSec + "]";
	}
}
