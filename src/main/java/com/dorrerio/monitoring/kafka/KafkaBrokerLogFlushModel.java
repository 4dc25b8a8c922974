package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * The broker's log flushes. Columns in printResult: flushes per second, mean, maximum and 95th
 * percentile flush time (ms), total flushes.
 */
public class KafkaBrokerLogFlushModel implements Model
{
	private double flushRate;
	private double meanFlushTime;
	private double maxFlushTime;
	private double flushTime95thPercentile;
	private double flushCount;
	private String separator = " ";

	public void setFlushRate(double flushRate) {
		this.flushRate = flushRate;
	}

	public void setMeanFlushTime(double meanFlushTime) {
		this.meanFlushTime = meanFlushTime;
	}

	public void setMaxFlushTime(double maxFlushTime) {
		this.maxFlushTime = maxFlushTime;
	}

	public void setFlushTime95thPercentile(double flushTime95thPercentile) {
		this.flushTime95thPercentile = flushTime95thPercentile;
	}

	public void setFlushCount(double flushCount) {
		this.flushCount = flushCount;
	}

	@Override
	public String printResult() {
		return Utils.fmtDouble(this.flushRate) + separator +
				Utils.fmtDouble(this.meanFlushTime) + separator +
				Utils.fmtDouble(this.maxFlushTime) + separator +
				Utils.fmtDouble(this.flushTime95thPercentile) + separator +
				Utils.fmtDouble(this.flushCount);
	}

	@Override
	public String toString() {
		return "KafkaBrokerLogFlushModel [flushRate=" + this.flushRate + ", meanFlushTime=" + this.meanFlushTime + ", maxFlushTime=" + this.maxFlushTime + ", flushTime95thPercentile=" + this.flushTime95thPercentile + ", flushCount=" + this.flushCount + "]";
	}
}
