/*
 * Holds one snapshot of Ehcache cache statistics: nineteen counters, sizes and percentages. The
 * statistics reader fills it through setters, and printResult serialises it into a single
 * space-separated line. toString gives a labelled form used in debug logging. printResult gives a
 * positional form in which a value is identified only by its column. Every field starts at 0, so
 * an attribute the MBean does not provide is reported as 0, and init returns an instance to that
 * state.
 */
package com.dorrerio.monitoring.ehcache;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class EhCacheStatiticsModel implements Model{
	/**
	 * Hit, miss and count fields are longs converted from JMX attribute values; writerMaxQueueSize
	 * is the one int.
	 */
	private long inMemoryHits = 0;
	private long offHeapHits = 0;
	private long onDiskHits = 0;
	private long cacheMisses = 0;
	private long inMemoryMisses = 0;
	private long offHeapMisses = 0;
	private long onDiskMisses = 0;
	private long objectCount = 0;
	private long writerQueueLength = 0;
	private int writerMaxQueueSize = 0;
	private long memoryStoreObjectCount = 0;
	private long offHeapStoreObjectCount = 0;
	/**
	 * DiskStoreObjectCount and InMemoryHitPercentage start with a capital letter, so their setters
	 * assign them without this.
	 */
	private long DiskStoreObjectCount = 0;
	/**
	 * Percentages are kept as raw doubles and pass through Utils.fmtDouble only when printResult
	 * writes them.
	 */
	private double cacheHitPercentage = 0;
	private double cacheMissPercentage = 0;
	private double InMemoryHitPercentage = 0;
	private double offHeapHitPercentage = 0;
	private double onDiskHitPercentage = 0;
	private long cacheHits = 0;
	
	/**
	 * Labelled, comma-separated text for logs; its label order has no bearing on printResult's
	 * column order.
	 */
	@Override
	public String toString(){
		return "In Memory Hits = "+inMemoryHits+", Off Heap Hits = "+offHeapHits+", On Disk Hits = "+onDiskHits+"" +
				", Cache Mises = "+cacheMisses+", In Memory Misses = "+inMemoryMisses+", Off Heap Misses = "+offHeapMisses+", On Disk Misses = "+onDiskMisses+""+
				", Object Count = "+objectCount+", Writer Queue Lenght = "+writerQueueLength+", Writer Max Queue Size = "+writerMaxQueueSize+""+
				", Memory Store Object Count = "+memoryStoreObjectCount+", Off Heap Store Object Count = "+offHeapStoreObjectCount+", Disk Store Object Count = "+DiskStoreObjectCount+""+
				", Cache Hit Percentage = "+cacheHitPercentage+", Cache Miss Percentage = "+cacheMissPercentage+", In Memory Hit Percentage = "+InMemoryHitPercentage+", Off Heap Hit Percentage = "+offHeapHitPercentage+
				", On Disk Hit Percentage = "+onDiskHitPercentage+", Cache Hits = "+cacheHits;
	}

	public long getInMemoryHits() {
		return inMemoryHits;
	}

	public void setInMemoryHits(long inMemoryHits) {
		this.inMemoryHits = inMemoryHits;
	}

	public long getOffHeapHits() {
		return offHeapHits;
	}

	public void setOffHeapHits(long offHeapHits) {
		this.offHeapHits = offHeapHits;
	}

	public long getOnDiskHits() {
		return onDiskHits;
	}

	public void setOnDiskHits(long onDiskHits) {
		this.onDiskHits = onDiskHits;
	}

	public long getCacheMisses() {
		return cacheMisses;
	}

	public void setCacheMisses(long cacheMisses) {
		this.cacheMisses = cacheMisses;
	}

	public long getInMemoryMisses() {
		return inMemoryMisses;
	}

	public void setInMemoryMisses(long inMemoryMisses) {
		this.inMemoryMisses = inMemoryMisses;
	}

	public long getOffHeapMisses() {
		return offHeapMisses;
	}

	public void setOffHeapMisses(long offHeapMisses) {
		this.offHeapMisses = offHeapMisses;
	}

	public long getOnDiskMisses() {
		return onDiskMisses;
	}

	public void setOnDiskMisses(long onDiskMisses) {
		this.onDiskMisses = onDiskMisses;
	}

	public long getObjectCount() {
		return objectCount;
	}

	public void setObjectCount(long objectCount) {
		this.objectCount = objectCount;
	}

	public long getWriterQueueLength() {
		return writerQueueLength;
	}

	public void setWriterQueueLength(long writerQueueLength) {
		this.writerQueueLength = writerQueueLength;
	}

	/**
	 * Returns the int field that the reader fills through getIntValueFromObject rather than the
	 * long converter.
	 */
	public int getWriterMaxQueueSize() {
		return writerMaxQueueSize;
	}

	public void setWriterMaxQueueSize(int writerMaxQueueSize) {
		this.writerMaxQueueSize = writerMaxQueueSize;
	}

	public long getMemoryStoreObjectCount() {
		return memoryStoreObjectCount;
	}

	public void setMemoryStoreObjectCount(long memoryStoreObjectCount) {
		this.memoryStoreObjectCount = memoryStoreObjectCount;
	}

	public long getOffHeapStoreObjectCount() {
		return offHeapStoreObjectCount;
	}

	public void setOffHeapStoreObjectCount(long offHeapStoreObjectCount) {
		this.offHeapStoreObjectCount = offHeapStoreObjectCount;
	}

	public long getDiskStoreObjectCount() {
		return DiskStoreObjectCount;
	}

	/**
	 * The parameter differs from the field only in the case of its first letter, so the bare
	 * assignment targets the field.
	 */
	public void setDiskStoreObjectCount(long diskStoreObjectCount) {
		DiskStoreObjectCount = diskStoreObjectCount;
	}

	public double getCacheHitPercentage() {
		return cacheHitPercentage;
	}

	public void setCacheHitPercentage(double cacheHitPercentage) {
		this.cacheHitPercentage = cacheHitPercentage;
	}

	public double getCacheMissPercentage() {
		return cacheMissPercentage;
	}

	public void setCacheMissPercentage(double cacheMissPercentage) {
		this.cacheMissPercentage = cacheMissPercentage;
	}

	public double getInMemoryHitPercentage() {
		return InMemoryHitPercentage;
	}

	public void setInMemoryHitPercentage(double inMemoryHitPercentage) {
		InMemoryHitPercentage = inMemoryHitPercentage;
	}

	public double getOffHeapHitPercentage() {
		return offHeapHitPercentage;
	}

	public void setOffHeapHitPercentage(double offHeapHitPercentage) {
		this.offHeapHitPercentage = offHeapHitPercentage;
	}

	public double getOnDiskHitPercentage() {
		return onDiskHitPercentage;
	}

	public void setOnDiskHitPercentage(double onDiskHitPercentage) {
		this.onDiskHitPercentage = onDiskHitPercentage;
	}

	public long getCacheHits() {
		return cacheHits;
	}

	public void setCacheHits(long cacheHits) {
		this.cacheHits = cacheHits;
	}
	
	/**
	 * Emits 19 values in a fixed order, separated by single spaces and ending in a newline: 13
	 * integer counters, then 5 formatted percentages, then cacheHits. Example: inMemoryHits 5,
	 * cacheHits 7 and all else 0 give "5 " and twelve "0 " values, then five fmtDouble(0) values,
	 * then "7\n". Inserting or reordering an append shifts the meaning of every later column.
	 */
	@Override
	public String printResult(){
		StringBuffer result = new StringBuffer();
		result.append(inMemoryHits).append(" ");
		result.append(offHeapHits).append(" ");
		result.append(onDiskHits).append(" ");
		result.append(cacheMisses).append(" ");
		result.append(inMemoryMisses).append(" ");
		result.append(offHeapMisses).append(" ");
		result.append(onDiskMisses).append(" ");
		result.append(objectCount).append(" ");
		result.append(writerQueueLength).append(" ");
		result.append(writerMaxQueueSize).append(" ");
		result.append(memoryStoreObjectCount).append(" ");
		result.append(offHeapStoreObjectCount).append(" ");
		result.append(DiskStoreObjectCount).append(" ");
		result.append(Utils.fmtDouble(cacheHitPercentage)).append(" ");
		result.append(Utils.fmtDouble(cacheMissPercentage)).append(" ");
		result.append(Utils.fmtDouble(InMemoryHitPercentage)).append(" ");
		result.append(Utils.fmtDouble(offHeapHitPercentage)).append(" ");
		result.append(Utils.fmtDouble(onDiskHitPercentage)).append(" ");
		result.append(cacheHits).append("\n");
		
		return result.toString();
	}
	
	/**
	 * Zeroes the fields, returning the instance to its freshly constructed state so it can hold
	 * another sample.
	 */
	public void init(){
		inMemoryHits = 0;
		offHeapHits = 0;
		onDiskHits = 0;
		cacheMisses = 0;
		inMemoryMisses = 0;
		offHeapMisses = 0;
		onDiskMisses = 0;
		objectCount = 0;
		writerQueueLength = 0;
		writerMaxQueueSize = 0;
		memoryStoreObjectCount = 0;
		offHeapStoreObjectCount = 0;
		DiskStoreObjectCount = 0;
		cacheHitPercentage = 0;
		cacheMissPercentage = 0;
		InMemoryHitPercentage = 0;
		offHeapHitPercentage = 0;
		offHeapHitPercentage = 0;
		onDiskHitPercentage = 0;
		cacheHits = 0;

	}
}
