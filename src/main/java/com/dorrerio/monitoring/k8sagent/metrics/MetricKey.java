/*
 * Identifies a metric series by cluster, metric name and subject id, and precomputes the string
 * "cluster::metric::subjectId" that equals, hashCode and toString all use. A key can be built from
 * a Subject, which also supplies the cluster, or from plain strings, in which case getSubject()
 * returns null.
 */
package com.dorrerio.monitoring.k8sagent.metrics;

import com.dorrerio.monitoring.k8sagent.subject.Subject;

/**
 * Identifies a metric series.
 */
public class MetricKey {

	private final String cluster;
	private final String metric;
	private final String subjectId;
	private final Subject subject;
	private final String key;

	private MetricKey(String cluster, String metric, Subject subject) {
		this.cluster = cluster;
		this.metric = metric;
		this.subject = subject;
		this.subjectId = subject.getId();
		this.key = cluster + "::" + metric + "::" + subjectId;
	}

	private MetricKey(String cluster, String metric, String subjectId) {
		this.cluster = cluster;
		this.metric = metric;
		this.subjectId = subjectId;
		this.subject = null;
		this.key = cluster + "::" + metric + "::" + subjectId;
	}

	public static MetricKey of(String metric, Subject subject) {
		return new MetricKey(subject.getCluster(), metric, subject);
	}

	public static MetricKey of(String cluster, String metric, String subjectId) {
		return new MetricKey(cluster, metric, subjectId);
	}

	public Subject getSubject() {
		return subject;
	}

	public String getMetric() {
		return metric;
	}

	public String getCluster() {
		return cluster;
	}

	public String getSubjectId() {
		return subjectId;
	}

	@Override
	public boolean equals(Object o) {
		// Only the combined string is compared, so a Subject-built key and a string-built key with
		// the same three parts are equal even though one holds no Subject.
		return (o instanceof MetricKey) && key.equals(((MetricKey) o).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public String toString() {
		return key;
	}
}
