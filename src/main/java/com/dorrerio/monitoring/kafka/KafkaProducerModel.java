package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Metrics of one producer client. Columns in printResult: record send rate, request rate,
 * average request latency (ms), outgoing byte rate, record error rate, record retry rate.
 */
public class KafkaProducerModel implements Model
{
	private double recordSendRate;
	private double requestRate;
	private double requestLatencyAvg;
	private double outgoingByteRate;
	private double recordErrorRate;
	private double recordRetryRate;
	private String separator = " ";

	public void setRecordSendRate(double recordSendRate) {
		this.recordSendRate = recordSendRate;
	}

	public void setRequestRate(double requestRate) {
		this.requestRate = requestRate;
	}

	public void setRequestLatencyAvg(double requestLatencyAvg) {
		this.requestLatencyAvg = requestLatencyAvg;
	}

	public void setOutgoingByteRate(double outgoingByteRate) {
		this.outgoingByteRate = outgoingByteRate;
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
				Utils.fmtDouble(this.requestRate) + separator +
				Utils.fmtDouble(this.requestLatencyAvg) + separator +
				Utils.fmtDouble(this.outgoingByteRate) + separator +
				Utils.fmtDouble(this.recordErrorRate) + separator +
				Utils.fmtDouble(this.recordRetryRate);
	}

	@Override
	public String toString() {
		return "KafkaProducerModel [recordSendRate=" + this.recordSendRate + ", requestRate=" + this.requestRate + ", requestLatencyAvg=" + this.requestLatencyAvg + ", outgoingByteRate=" + this.outgoingByteRate + ", recordErrorRate=" + this.recordErrorRate + ", recordRetryRate=" + this.recordRetryRate + "]";
	}
}
