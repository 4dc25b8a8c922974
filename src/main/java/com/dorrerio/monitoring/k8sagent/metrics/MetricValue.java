/*
 * An immutable reading that pairs a double value with the wall-clock milliseconds at which of()
 * created it; the registry stores these as its values.
 */
package com.dorrerio.monitoring.k8sagent.metrics;

public final class MetricValue {

	public final double value;
	public final long collectedAt;

	public MetricValue(double value, long collectedAt) {
		this.value = value;
		this.collectedAt = collectedAt;
	}

	public static MetricValue of(double value) {
		return new MetricValue(value, System.currentTimeMillis());
	}

	@Override
	public String toString() {
		return "MetricValue[value=" + value + ", collectedAt=" + collectedAt + "]";
	}
}
