package com.dorrerio.monitoring.k8sagent.metrics.fetcher;

/**
 * One collection pass; AbstractMetricFetcher adds timing and error wrapping.
 */
public interface MetricFetcher {

    /**
     * Fetch metrics from an external source and publish them into
     * the MetricsRegistry.
     */
    void fetch();
}
