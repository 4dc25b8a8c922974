/*
 * Holds twelve region-server metrics in plain mutable fields that callers fill through the
 * setters, then renders them as text in two ways. printResult emits one newline-terminated line of
 * twelve space-separated values, each passed through fmtDouble. toString emits a labelled dump
 * using Java's default number-to-text conversion. Fields never set keep Java's default of zero and
 * print as "0". Nothing is synchronized, and printResult simply reads whatever values are set at
 * the moment it is called.
 */
package com.dorrerio.monitoring.hadoop.rest;

import java.text.DecimalFormat;

public class HbaseRegionServerModel implements HadoopServiceModel {

	private long numberOfRegions;
	private long numberOfStores;
	private double storeFileSize;
	private long numberOfRequest;
	private long numberOfReadRequest;
	private long numberOfWriteRequest;
	private long numberOfCacheHits;
	private long numberOfCacheMisses;
	private long blockCacheCount;
	private long blockCacheEvictedCount;
	private double blockCacheFree;
	private double blockCacheSize;
	
	public long getNumberOfRegions() {
		return numberOfRegions;
	}
	public void setNumberOfRegions(long numberOfRegions) {
		this.numberOfRegions = numberOfRegions;
	}
	public long getNumberOfStores() {
		return numberOfStores;
	}
	public void setNumberOfStores(long numberOfStores) {
		this.numberOfStores = numberOfStores;
	}
	public double getStoreFileSize() {
		return storeFileSize;
	}
	public void setStoreFileSize(double storeFileSize) {
		this.storeFileSize = storeFileSize;
	}
	
	public long getNumberOfRequest() {
		return numberOfRequest;
	}
	public void setNumberOfRequest(long numberOfRequest) {
		this.numberOfRequest = numberOfRequest;
	}
	public long getNumberOfReadRequest() {
		return numberOfReadRequest;
	}
	public void setNumberOfReadRequest(long numberOfReadRequest) {
		this.numberOfReadRequest = numberOfReadRequest;
	}
	public long getNumberOfWriteRequest() {
		return numberOfWriteRequest;
	}
	public void setNumberOfWriteRequest(long numberOfWriteRequest) {
		this.numberOfWriteRequest = numberOfWriteRequest;
	}
	public long getNumberOfCacheHits() {
		return numberOfCacheHits;
	}
	public void setNumberOfCacheHits(long numberOfCacheHits) {
		this.numberOfCacheHits = numberOfCacheHits;
	}
	public long getNumberOfCacheMisses() {
		return numberOfCacheMisses;
	}
	public void setNumberOfCacheMisses(long numberOfCacheMisses) {
		this.numberOfCacheMisses = numberOfCacheMisses;
	}
	public long getBlockCacheCount() {
		return blockCacheCount;
	}
	public void setBlockCacheCount(long blockCacheCount) {
		this.blockCacheCount = blockCacheCount;
	}
	public long getBlockCacheEvictedCount() {
		return blockCacheEvictedCount;
	}
	public void setBlockCacheEvictedCount(long blockCacheEvictedCount) {
		this.blockCacheEvictedCount = blockCacheEvictedCount;
	}
	public double getBlockCacheFree() {
		return blockCacheFree;
	}
	public void setBlockCacheFree(double blockCacheFree) {
		this.blockCacheFree = blockCacheFree;
	}
	public double getBlockCacheSize() {
		return blockCacheSize;
	}
	public void setBlockCacheSize(double blockCacheSize) {
		this.blockCacheSize = blockCacheSize;
	}
	
	/**
	 * Long arguments are widened to double before formatting. The pattern has no grouping, no
	 * required integer digit and at most three fraction digits, rounding half-even, so 1234.56789
	 * gives "1234.568", 0.5 gives ".5", 2.0 gives "2" and 1234567 gives "1234567". A new
	 * DecimalFormat is built on every call and uses the default locale, so the decimal separator
	 * can be a comma.
	 */
	public String fmtDouble(double d) {
		return new DecimalFormat("###.###").format(d);
	}
	
	@Override
	public String toString() {
		return "HbaseRegionServerModel [numberOfRegions=" + numberOfRegions + ", numberOfStores=" + numberOfStores
				+ ", storeFileSize=" + storeFileSize + ", numberOfRequest=" + numberOfRequest + ", numberOfReadRequest="
				+ numberOfReadRequest + ", numberOfWriteRequest=" + numberOfWriteRequest + ", numberOfCacheHits="
				+ numberOfCacheHits + ", numberOfCacheMisses=" + numberOfCacheMisses + ", blockCacheCount="
				+ blockCacheCount + ", blockCacheEvictedCount=" + blockCacheEvictedCount + ", blockCacheFree="
				+ blockCacheFree + ", blockCacheSize=" + blockCacheSize + "]";
	}
	/**
	 * Column order is fixed and differs from field order: the evicted count comes before the
	 * block-cache count, and cache size comes before cache free. Any reader of this line must
	 * follow this sequence rather than the declarations.
	 */
	@Override
	public String printResult() {
		return fmtDouble(numberOfRegions) + " " + fmtDouble(numberOfStores) + " " + fmtDouble(storeFileSize) + " " 
				+ fmtDouble(numberOfRequest) + " " + fmtDouble(numberOfReadRequest) + " " + fmtDouble(numberOfWriteRequest)
				+ " " + fmtDouble(numberOfCacheHits) + " " + fmtDouble(numberOfCacheMisses) + " " + fmtDouble(blockCacheEvictedCount) + " " 
				+ fmtDouble(blockCacheCount) + " " + fmtDouble(blockCacheSize) + " " + fmtDouble(blockCacheFree) + "\n";
	}
	

}
