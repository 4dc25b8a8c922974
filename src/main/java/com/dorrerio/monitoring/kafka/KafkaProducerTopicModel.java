package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Metrics of one producer client for one topic. Columns in printResult: record send rate,
 * byte rate, record error rate, record retry rate.
 */
public class KafkaProducerTopicModel implements Model
{
	private double recordSendRate;
	private double byteRate;
	private double recordErrorRate;
	private double recordRetryRate;
	private String separator = " ";

	public void setRecordSendRate(double recordSendRate) {
		this.recordSendRate = recordSendRate;
	}

	public void setByteRate(double byteRate) {
		this.byteRate = byteRate;
	}

	public void setRecordErrorRate(double recordErrorRate) {
		this.recordErrorRate = recordErrorRate;
	}

	public void setRecordRetryRate(double recordRetryRate) {
		this.recordRetryRate = recordRetryRate;
	}

	@Override
	public String printResult() {
		return Utils.fmtDouble(this.recordSendRate) + separator +
				Utils.fmtDouble(this.byteRate) + separator +
				Utils.fmtDouble(this.recordErrorRate) + separator +
				Utils.fmtDouble(this.recordRetryRate);
	}

	@Override
	public String toString() {
		return "KafkaProducerTopicModel [recordSendRate=" + this.recordSendRate + ", byteRate=" + this.byteRate + ", recordErrorRate=" + this.recordErrorRate + ", recordRetryRate=" + this.recordRetryRate + "]";
	}
}
