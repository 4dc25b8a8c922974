/*
 * Holds one cache's statistics as read from a single MBean, with a getter and a setter per value
 * and no logic between them. It renders the values either as a labelled toString for logs or as
 * one unlabelled line through printResult, which overrides a Model method. Setters store whatever
 * they are given, so units come from the caller, such as off-heap memory that the reader has
 * already divided by 1024.
 */
package com.dorrerio.monitoring.infinispan;

import com.dorrerio.monitoring.common.Model;

public class cacheDataModel implements Model {

	/**
	 * The field order here matches both string renderings, and the reader stores the times as the
	 * raw longs the MBean returns.
	 */
	private long averageReadTime;
	private long averageWriteTime;
	private long averageRemoveTime;
	private long elapsedTime;
	private long evictions;
	/**
	 * Ratios are held exactly as the MBean reported them; neither this class nor the reader scales
	 * them.
	 */
	private double hitRatio;
	private long hits;
	private long misses;
	private long removeHits;
	private long removeMisses;
	private int numberOfEntries;
	private int numberOfEntriesInMemory;
	/**
	 * Holds the reader's attribute value divided by 1024, so here it counts kilobytes.
	 */
	private long offHeapMemoryUsed;
	private double readWriteRatio;
	/**
	 * The reader fills this from the requiredMinimumNumberOfNodes attribute.
	 */
	private int minimumRequiredNodes;
	private long stores;
	private long timeSinceStart;
	private long timeSinceReset;

	public long getAverageReadTime() {
		return averageReadTime;
	}

	public void setAverageReadTime(long averageReadTime) {
		this.averageReadTime = averageReadTime;
	}

	public long getAverageWriteTime() {
		return averageWriteTime;
	}

	public void setAverageWriteTime(long averageWriteTime) {
		this.averageWriteTime = averageWriteTime;
	}

	public long getAverageRemoveTime() {
		return averageRemoveTime;
	}

	public void setAverageRemoveTime(long averageRemoveTime) {
		this.averageRemoveTime = averageRemoveTime;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public long getEvictions() {
		return evictions;
	}

	public void setEvictions(long evictions) {
		this.evictions = evictions;
	}

	public double getHitRatio() {
		return hitRatio;
	}

	public void setHitRatio(double hitRatio) {
		this.hitRatio = hitRatio;
	}

	public long getHits() {
		return hits;
	}

	public void setHits(long hits) {
		this.hits = hits;
	}

	public long getMisses() {
		return misses;
	}

	public void setMisses(long misses) {
		this.misses = misses;
	}

	public long getRemoveHits() {
		return removeHits;
	}

	public void setRemoveHits(long removeHits) {
		this.removeHits = removeHits;
	}

	public long getRemoveMisses() {
		return removeMisses;
	}

	public void setRemoveMisses(long removeMisses) {
		this.removeMisses = removeMisses;
	}

	public int getNumberOfEntries() {
		return numberOfEntries;
	}

	public void setNumberOfEntries(int numberOfEntries) {
		this.numberOfEntries = numberOfEntries;
	}

	public int getNumberOfEntriesInMemory() {
		return numberOfEntriesInMemory;
	}

	public void setNumberOfEntriesInMemory(int numberOfEntriesInMemory) {
		this.numberOfEntriesInMemory = numberOfEntriesInMemory;
	}

	public long getOffHeapMemoryUsed() {
		return offHeapMemoryUsed;
	}

	public void setOffHeapMemoryUsed(long offHeapMemoryUsed) {
		this.offHeapMemoryUsed = offHeapMemoryUsed;
	}

	public double getReadWriteRatio() {
		return readWriteRatio;
	}

	public void setReadWriteRatio(double readWriteRatio) {
		this.readWriteRatio = readWriteRatio;
	}

	public int getMinimumRequiredNodes() {
		return minimumRequiredNodes;
	}

	public void setMinimumRequiredNodes(int minimumRequiredNodes) {
		this.minimumRequiredNodes = minimumRequiredNodes;
	}

	public long getStores() {
		return stores;
	}

	public void setStores(long stores) {
		this.stores = stores;
	}

	public long getTimeSinceStart() {
		return timeSinceStart;
	}

	public void setTimeSinceStart(long timeSinceStart) {
		this.timeSinceStart = timeSinceStart;
	}

	public long getTimeSinceReset() {
		return timeSinceReset;
	}

	public void setTimeSinceReset(long timeSinceReset) {
		this.timeSinceReset = timeSinceReset;
	}

	@Override
	public String toString() {
		// Lists the fields in the same order as printResult, so the labelled form shows which
		// position in that line means what.
		return "cacheDataModel [averageReadTime=" + averageReadTime + ", averageWriteTime=" + averageWriteTime + ", averageRemoveTime=" + averageRemoveTime + ", elapsedTime=" + elapsedTime + ", evictions=" + evictions + ", hitRatio=" + hitRatio + ", hits=" + hits + ", misses=" + misses + ", removeHits=" + removeHits + ", removeMisses=" + removeMisses
		    + ", numberOfEntries=" + numberOfEntries + ", numberOfEntriesInMemory=" + numberOfEntriesInMemory + ", offHeapMemoryUsed=" + offHeapMemoryUsed + ", readWriteRatio=" + readWriteRatio + ", minimumRequiredNodes=" + minimumRequiredNodes + ", stores=" + stores + ", timeSinceStart=" + timeSinceStart + ", timeSinceReset=" + timeSinceReset + "]";
	}

	/**
	 * Emits all eighteen values, separated by single spaces and ended by a newline. The values
	 * carry no labels, so each value's meaning lies only in its position, and adding or reordering
	 * fields shifts every later column. Doubles use Java's default text form, so a hit ratio of
	 * 0.75 prints as "0.75" and 1 prints as "1.0".
	 */
	@Override
	public String printResult() {
		return averageReadTime + " " + averageWriteTime + " " + averageRemoveTime + " " + elapsedTime + " " + evictions + " " + hitRatio + " " + hits + " " + misses + " " + removeHits + " " + removeMisses + " " + numberOfEntries + " " + numberOfEntriesInMemory + " " + offHeapMemoryUsed + " " + readWriteRatio + " " + minimumRequiredNodes + " " + stores
		    + " " + timeSinceStart + " " + timeSinceReset + "\n";
	}

}
