/*
 * Wraps each subclass's doFetch in timing and error handling. Any exception is rethrown as a
 * RuntimeException naming the fetcher, and the elapsed milliseconds are logged at debug level in
 * finally, so failed runs are timed too.
 */
package com.dorrerio.monitoring.k8sagent.metrics.fetcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMetricFetcher implements MetricFetcher {

	private static final Logger logger = LoggerFactory.getLogger(AbstractMetricFetcher.class);

	@Override
	public final void fetch() {
		long start = System.currentTimeMillis();

		try {
			doFetch();
		} catch (Exception e) {
			throw new RuntimeException("Failed to fetch metrics in " + getFetcherName(), e);
		} finally {
			long elapsed = System.currentTimeMillis() - start;
			logger.debug("Metric fetcher '{}' executed in {} ms", getFetcherName(), elapsed);
		}
	}

	protected String getFetcherName() {
		return this.getClass().getSimpleName();
	}

	protected abstract void doFetch() throws Exception;
}
