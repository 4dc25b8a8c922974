package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Fetch metrics of one consumer client for one topic. Columns in printResult: bytes consumed
 * rate, records consumed rate, maximum and average fetch size, records per request.
 */
public class KafkaMirrorTopicModel implements Model
{
	private double byteConsumedRate;
	private double recordConsumeRate;
	private double fetchSizeMax;
	private double fetchSizeAvg;
	private double recordPerreqAvg;
	private String separator = " ";

	public void setByteConsumedRate(double byteConsumedRate) {
		this.byteConsumedRate = byteConsumedRate;
	}

	public void setRecordConsumeRate(double recordConsumeRate) {
		this.recordConsumeRate = recordConsumeRate;
	}

	public void setFetchSizeMax(double fetchSizeMax) {
		this.fetchSizeMax = fetchSizeMax;
	}

	public void setFetchSizeAvg(double fetchSizeAvg) {
		this.fetchSizeAvg = fetchSizeAvg;
	}

	public void setRecordPerreqAvg(double recordPerreqAvg) {
		this.recordPerreqAvg = recordPerreqAvg;
	}

	@Override
	public String printResult() {
		return Utils.fmtDouble(this.byteConsumedRate) + separator +
				Utils.fmtDouble(this.recordConsumeRate) + separator +
				Utils.fmtDouble(this.fetchSizeMax) + separator +
				Utils.fmtDouble(this.fetchSizeAvg) + separator +
				Utils.fmtDouble(this.recordPerreqAvg);
	}

	@Override
	public String toString() {
		return "KafkaMirrorTopicModel [byteConsumedRate=" + this.byteConsumedRate + ", recordConsumeRate=" + this.recordConsumeRate + ", fetchSizeMax=" + this.fetchSizeMax + ", fetchSizeAvg=" + this.fetchSizeAvg + ", recordPerreqAvg=" + this.recordPerreqAvg + "]";
	}
}
