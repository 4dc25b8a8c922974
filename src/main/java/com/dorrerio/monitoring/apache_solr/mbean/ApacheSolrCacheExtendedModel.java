package com.dorrerio.monitoring.apache_solr.mbean;

/**
 * Holds the cache size limits that ApacheSolrCacheModel prints only when its version is "2". Every
 * field defaults to 0, so a limit that is never set still prints as 0.
 */
public class ApacheSolrCacheExtendedModel {

	/**
	 * These fields are protected so the subclass printResult reads them directly. The order they
	 * are printed in is fixed there and differs from the order declared here.
	 */
	protected long concurrentCacheLruMaxSize = 0;
	protected long concurrentCacheLruMinSize = 0;
	protected long concurrentCacheLruinitialSize = 0;
	protected long concurrentCacheLruAcceptableSize = 0;
	protected long lruCaheMaxSize = 0;
	protected long lruCacheInitSize = 0;

	/**
	 * @return the concurrentCacheLruMaxSize
	 */
	public long getConcurrentCacheLruMaxSize() {
		return concurrentCacheLruMaxSize;
	}

	/**
	 * @param concurrentCacheLruMaxSize
	 *            the concurrentCacheLruMaxSize to set
	 */
	public void setConcurrentCacheLruMaxSize(long concurrentCacheLruMaxSize) {
		this.concurrentCacheLruMaxSize = concurrentCacheLruMaxSize;
	}

	/**
	 * @return the concurrentCacheLruMinSize
	 */
	public long getConcurrentCacheLruMinSize() {
		return concurrentCacheLruMinSize;
	}

	/**
	 * @param concurrentCacheLruMinSize
	 *            the concurrentCacheLruMinSize to set
	 */
	public void setConcurrentCacheLruMinSize(long concurrentCacheLruMinSize) {
		this.concurrentCacheLruMinSize = concurrentCacheLruMinSize;
	}

	/**
	 * @return the concurrentCacheLruinitialSize
	 */
	public long getConcurrentCacheLruinitialSize() {
		return concurrentCacheLruinitialSize;
	}

	/**
	 * @param concurrentCacheLruinitialSize
	 *            the concurrentCacheLruinitialSize to set
	 */
	public void setConcurrentCacheLruinitialSize(long concurrentCacheLruinitialSize) {
		this.concurrentCacheLruinitialSize = concurrentCacheLruinitialSize;
	}

	/**
	 * @return the concurrentCacheLruAcceptableSize
	 */
	public long getConcurrentCacheLruAcceptableSize() {
		return concurrentCacheLruAcceptableSize;
	}

	/**
	 * @param concurrentCacheLruAcceptableSize
	 *            the concurrentCacheLruAcceptableSize to set
	 */
	public void setConcurrentCacheLruAcceptableSize(long concurrentCacheLruAcceptableSize) {
		this.concurrentCacheLruAcceptableSize = concurrentCacheLruAcceptableSize;
	}

	/**
	 * @return the lruCaheMaxSize
	 */
	public long getLruCaheMaxSize() {
		return lruCaheMaxSize;
	}

	/**
	 * @param lruCaheMaxSize
	 *            the lruCaheMaxSize to set
	 */
	public void setLruCaheMaxSize(long lruCaheMaxSize) {
		this.lruCaheMaxSize = lruCaheMaxSize;
	}

	/**
	 * @return the lruCacheInitSize
	 */
	public long getLruCacheInitSize() {
		return lruCacheInitSize;
	}

	/**
	 * @param lruCacheInitSize
	 *            the lruCacheInitSize to set
	 */
	public void setLruCacheInitSize(long lruCacheInitSize) {
		this.lruCacheInitSize = lruCacheInitSize;
	}

}
