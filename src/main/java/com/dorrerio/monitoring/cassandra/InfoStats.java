/*
 * Holds cache counters, load, heap figures and uptime as a mutable bean that callers fill through
 * setters. Some setters keep the argument as given, while load, size, capacity and both heap
 * values are stored as Strings from Utils.fmtDouble. hitRates turns a "NaN" text form into Integer
 * 0.
 */
package com.dorrerio.monitoring.cassandra;

import com.dorrerio.monitoring.common.Utils;

public class InfoStats {

	private String className = "InfoStats";
	/**
	 * Defaults to "KeyCache" and "Cache" until setScope or setType replace them.
	 */
	public String scope = "KeyCache";
	public String type = "Cache";
	public Object entries = 0;
	public Object hitRates = 0;
	public Object requests =0;
	public Object size = 0;
	public Object capacity =0;
	public Object hits = 0;
	public int keyCacheSavePeriodInSeconds = 0;
	public long exceptionCount = 0;
	public Object load =0;
	/**
	 * These three have no initializer, so they stay null until their setters run.
	 */
	public String maxHeap;
	public String usedHeap;
	public Object UpTime;
	
	public long getExceptionCount() {
		return exceptionCount;
	}
	public void setExceptionCount(long exceptionCount) {
		this.exceptionCount = exceptionCount;
	}
	public Object getLoad() {
		return load;
	}
	public void setLoad(Object load) {
		Double lLoad = Utils.getDoubleValueFromObject(load);
		String fmtload = Utils.fmtDouble(lLoad);
		this.load = fmtload;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMaxHeap() {
		return maxHeap;
	}
	/**
	 * Takes a primitive double but stores the formatted String from Utils, which is why getMaxHeap
	 * returns String. setUsedHeap below works the same way.
	 */
	public void setMaxHeap(double maxHeap) {
		Double mheap = Utils.getDoubleValueFromObject(maxHeap);
		String fmtmheap = Utils.fmtDouble(mheap);
		this.maxHeap = fmtmheap;
	}
	public String getUsedHeap() {
		return usedHeap;
	}
	public void setUsedHeap(double usedHeap) {
		Double uheap = Utils.getDoubleValueFromObject(usedHeap);
		String fmtuheap = Utils.fmtDouble(uheap);
		this.usedHeap = fmtuheap;
	}
	public Object getUpTime() {
		return UpTime;
	}
	public void setUpTime(Object upTime) {
		this.UpTime = upTime;
	}
	public String getScope() {
		return scope;
	}
	public void setScope(String scope) {
		this.scope = scope;
	}	
	public Object getEntries() {
		return entries;
	}
	public void setEntries(Object entries) {
		this.entries = entries;
	}
	public Object getHitRates() {
		return hitRates;
	}
	public void setHitRates(Object hitRates) {
		// Double.NaN + "" is "NaN", so a NaN rate is stored as Integer 0. Any other value is kept
		// unconverted.
		if((hitRates+"").equals("NaN")){
			this.hitRates = 0;
		}
		else {
			this.hitRates = hitRates;
		}
	}
	public Object getRequests() {
		return requests;
	}
	public void setRequests(Object requests) {
		this.requests = requests;
	}
	public Object getSize() {
		return size;
	}
	public void setSize(Object size) {
		Double lsize = Utils.getDoubleValueFromObject(size);
		String fmtSize = Utils.fmtDouble(lsize);
		this.size = fmtSize;
	}
	public Object getCapacity() {
		return capacity;
	}
	public void setCapacity(Object capacity) {
		Double lCapacity = Utils.getDoubleValueFromObject(capacity);
		String fmtCapacity = Utils.fmtDouble(lCapacity);
		this.capacity = fmtCapacity;
	}
	public Object getHits() {
		return hits;
	}
	public void setHits(Object hits) {
		this.hits = hits;
	}
	public int getKeyCacheSavePeriodInSeconds() {
		return keyCacheSavePeriodInSeconds;
	}
	public void setKeyCacheSavePeriodInSeconds(int keyCacheSavePeriodInSeconds) {
		this.keyCacheSavePeriodInSeconds = keyCacheSavePeriodInSeconds;
	}	
}
