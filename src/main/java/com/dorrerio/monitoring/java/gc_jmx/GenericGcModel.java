/*
 * Holds one sampling cycle's garbage-collection figures for a JVM-specific subclass to fill and
 * format: counts, times, freed memory, cumulative totals, averages, heap and generation sizes, and
 * raw collector counters. Every value is written through a plain setter with no checks. Any
 * relation between fields, such as totals matching their parts, is therefore kept by whoever fills
 * the model. The interval drives getPerMinValue, which scales a value to a per-minute rate and
 * formats it with fmtDouble. Subclasses produce the report text through printResult.
 */
package com.dorrerio.monitoring.java.gc_jmx;

import java.text.DecimalFormat;

public abstract class GenericGcModel {
	/**
	 * Counts are longs that start at 0. The cumulative counts are separate fields set on their
	 * own, and nothing in this class derives one count from another.
	 */
	protected long numberOfYoungGc = 0;
	protected long numberOfOldGc = 0;
	protected long totalNumberOfGc = 0;
	protected long cumulativeNumberOfGc = 0;
	protected long cumulativeNumberOfOldGc = 0;
	protected long cumulativeNumberOfYoungGc = 0;

	/**
	 * Times are stored as doubles, and this class neither converts nor checks their units.
	 */
	protected double timeTakenByYoungGc = 0;
	protected double timeTakenByOldGc = 0;
	protected double timeTakenByGc = 0;
	protected double cumulativeTimeTakenByYoungGc = 0;
	protected double cumulativeTimeTakenByOldGc = 0;
	protected double cumulativeTimeTakenByGc = 0;

	/**
	 * Averages and percentages stay at 0 until a reader sets them; this class computes none of
	 * them.
	 */
	protected double averageTimePerYoungGc = 0;
	protected double averageTimePerOldGc = 0;
	protected double averageTimePerGc = 0;
	protected double averageUsedTimeInPct = 0;
	protected double cumulativeUsedTimeInPct = 0;

	protected double freedMemoryByYoungGc = 0;
	protected double freedMemoryByOldGc = 0;
	protected double totalFreedMemory = 0;

	protected double cumulativeFreedMemoryByYoungGc = 0;
	protected double cumulativeFreedMemoryByOldGc = 0;
	protected double cumulativeTotalFreedMemory = 0;
	protected double cumulativeAverageFreedMemory = 0;

	/**
	 * GenericGcDataReader.getAndSetHeapMemoryData fills these three fields: sizes in KB, and
	 * heapUsedMemoryPct between 0 and 100 as used memory over committed memory.
	 */
	protected double heapUsedMemoryPct = 0;
	protected double heapAlloctedMemory = 0;
	protected double heapUsedMemory = 0;

	/**
	 * Generation sizes are only stored and returned here.
	 */
	protected double youngGenAllocatedMemory = 0;
	protected double youngGenUsedMemory = 0;
	protected double tenuredGenAllocatedMemory = 0;
	protected double tenuredGenUsedMemory = 0;

	/**
	 * interval is read as milliseconds by getPerMinValue. GCDataReader replaces the 10000 default
	 * with its own interval before each read.
	 */
	protected long cumulativeInterval = 0;
	protected long interval = 10000; 


	/**
	 * These counters are held apart from the derived fields above, so a model can carry both the
	 * raw values and the computed figures.
	 */
	protected long youngCollectionCountFromMBean = 0;
	protected double youngCollectionTimeFromMBean = 0;
	protected long oldCollectionCountFromMBean = 0;
	protected double oldCollectionTimeFromMBean = 0;

	/**
	 * A single space by default and replaceable through setSeparator. No method in this class uses
	 * it.
	 */
	protected String separator = " ";
	/**
	 * Each subclass formats its own report. GCDataReader returns this text only once a previous
	 * model exists.
	 */
	public abstract String printResult();

	/**
	 * The accessors below are plain field reads and writes. A negative or inconsistent value is
	 * stored exactly as given.
	 */
	public long getYoungCollectionCountFromMBean() {
		return youngCollectionCountFromMBean;
	}

	public void setYoungCollectionCountFromMBean(long youngCollectionCountFromMBean) {
		this.youngCollectionCountFromMBean = youngCollectionCountFromMBean;
	}

	public double getYoungCollectionTimeFromMBean() {
		return youngCollectionTimeFromMBean;
	}

	public void setYoungCollectionTimeFromMBean(double youngCollectionTimeFromMBean) {
		this.youngCollectionTimeFromMBean = youngCollectionTimeFromMBean;
	}

	public long getOldCollectionCountFromMBean() {
		return oldCollectionCountFromMBean;
	}

	public void setOldCollectionCountFromMBean(long oldCollectionCountFromMBean) {
		this.oldCollectionCountFromMBean = oldCollectionCountFromMBean;
	}

	public double getOldCollectionTimeFromMBean() {
		return oldCollectionTimeFromMBean;
	}

	public void setOldCollectionTimeFromMBean(double oldCollectionTimeFromMBean) {
		this.oldCollectionTimeFromMBean = oldCollectionTimeFromMBean;
	}

	

	public long getNumberOfOldGc() {
		return numberOfOldGc;
	}

	public void setNumberOfOldGc(long numberOfOldGc) {
		this.numberOfOldGc = numberOfOldGc;
	}

	public long getNumberOfYoungGc() {
		return numberOfYoungGc;
	}

	public void setNumberOfYoungGc(long numberOfYoungGc) {
		this.numberOfYoungGc = numberOfYoungGc;
	}

	public long getTotalNumberOfGc() {
		return totalNumberOfGc;
	}

	public void setTotalNumberOfGc(long totalNumberOfGc) {
		this.totalNumberOfGc = totalNumberOfGc;
	}

	public long getCumulativeNumberOfGc() {
		return cumulativeNumberOfGc;
	}

	public void setCumulativeNumberOfGc(long cumulativeNumberOfGc) {
		this.cumulativeNumberOfGc = cumulativeNumberOfGc;
	}

	public long getCumulativeNumberOfOldGc() {
		return cumulativeNumberOfOldGc;
	}

	public void setCumulativeNumberOfOldGc(long cumulativeNumberOfOldGc) {
		this.cumulativeNumberOfOldGc = cumulativeNumberOfOldGc;
	}

	public long getCumulativeNumberOfYoungGc() {
		return cumulativeNumberOfYoungGc;
	}

	public void setCumulativeNumberOfYoungGc(long cumulativeNumberOfYoungGc) {
		this.cumulativeNumberOfYoungGc = cumulativeNumberOfYoungGc;
	}

	public double getTimeTakenByYoungGc() {
		return timeTakenByYoungGc;
	}

	public void setTimeTakenByYoungGc(double timeTakenByYoungGc) {
		this.timeTakenByYoungGc = timeTakenByYoungGc;
	}

	public double getTimeTakenByOldGc() {
		return timeTakenByOldGc;
	}

	public void setTimeTakenByOldGc(double timeTakenByOldGc) {
		this.timeTakenByOldGc = timeTakenByOldGc;
	}

	public double getTimeTakenByGc() {
		return timeTakenByGc;
	}

	public void setTimeTakenByGc(double timeTakenByGc) {
		this.timeTakenByGc = timeTakenByGc;
	}

	public double getCumulativeTimeTakenByYoungGc() {
		return cumulativeTimeTakenByYoungGc;
	}

	public void setCumulativeTimeTakenByYoungGc(double cumulativeTimeTakenByYoungGc) {
		this.cumulativeTimeTakenByYoungGc = cumulativeTimeTakenByYoungGc;
	}

	public double getCumulativeTimeTakenByOldGc() {
		return cumulativeTimeTakenByOldGc;
	}

	public void setCumulativeTimeTakenByOldGc(double cumulativeTimeTakenByOldGc) {
		this.cumulativeTimeTakenByOldGc = cumulativeTimeTakenByOldGc;
	}

	public double getCumulativeTimeTakenByGc() {
		return cumulativeTimeTakenByGc;
	}

	public void setCumulativeTimeTakenByGc(double cumulativeTimeTakenByGc) {
		this.cumulativeTimeTakenByGc = cumulativeTimeTakenByGc;
	}

	public double getAverageTimePerYoungGc() {
		return averageTimePerYoungGc;
	}

	public void setAverageTimePerYoungGc(double averageTimePerYoungGc) {
		this.averageTimePerYoungGc = averageTimePerYoungGc;
	}

	public double getAverageTimePerOldGc() {
		return averageTimePerOldGc;
	}

	public void setAverageTimePerOldGc(double averageTimePerOldGc) {
		this.averageTimePerOldGc = averageTimePerOldGc;
	}

	public double getAverageTimePerGc() {
		return averageTimePerGc;
	}

	public void setAverageTimePerGc(double averageTimePerGc) {
		this.averageTimePerGc = averageTimePerGc;
	}

	public double getAverageUsedTimeInPct() {
		return averageUsedTimeInPct;
	}

	public void setAverageUsedTimeInPct(double averageUsedTimeInPct) {
		this.averageUsedTimeInPct = averageUsedTimeInPct;
	}

	public double getCumulativeUsedTimeInPct() {
		return cumulativeUsedTimeInPct;
	}

	public void setCumulativeUsedTimeInPct(double cumulativeUsedTimeInPct) {
		this.cumulativeUsedTimeInPct = cumulativeUsedTimeInPct;
	}

	public double getFreedMemoryByYoungGc() {
		return freedMemoryByYoungGc;
	}

	public void setFreedMemoryByYoungGc(double freedMemoryByYoungGc) {
		this.freedMemoryByYoungGc = freedMemoryByYoungGc;
	}

	public double getFreedMemoryByOldGc() {
		return freedMemoryByOldGc;
	}

	public void setFreedMemoryByOldGc(double freedMemoryByOldGc) {
		this.freedMemoryByOldGc = freedMemoryByOldGc;
	}

	public double getTotalFreedMemory() {
		return totalFreedMemory;
	}

	public void setTotalFreedMemory(double totalFreedMemory) {
		this.totalFreedMemory = totalFreedMemory;
	}

	public double getCumulativeFreedMemoryByYoungGc() {
		return cumulativeFreedMemoryByYoungGc;
	}

	public void setCumulativeFreedMemoryByYoungGc(double cumulativeFreedMemoryByYoungGc) {
		this.cumulativeFreedMemoryByYoungGc = cumulativeFreedMemoryByYoungGc;
	}

	public double getCumulativeFreedMemoryByOldGc() {
		return cumulativeFreedMemoryByOldGc;
	}

	public void setCumulativeFreedMemoryByOldGc(double cumulativeFreedMemoryByOldGc) {
		this.cumulativeFreedMemoryByOldGc = cumulativeFreedMemoryByOldGc;
	}

	public double getCumulativeTotalFreedMemory() {
		return cumulativeTotalFreedMemory;
	}

	public void setCumulativeTotalFreedMemory(double cumulativeTotalFreedMemory) {
		this.cumulativeTotalFreedMemory = cumulativeTotalFreedMemory;
	}

	public double getCumulativeAverageFreedMemory() {
		return cumulativeAverageFreedMemory;
	}

	public void setCumulativeAverageFreedMemory(double cumulativeAverageFreedMemory) {
		this.cumulativeAverageFreedMemory = cumulativeAverageFreedMemory;
	}

	public double getYoungGenUsedMemory() {
		return youngGenUsedMemory;
	}

	public void setYoungGenUsedMemory(double youngGenUsedMemory) {
		this.youngGenUsedMemory = youngGenUsedMemory;
	}

	public double getTenuredGenUsedMemory() {
		return tenuredGenUsedMemory;
	}

	public void setTenuredGenUsedMemory(double tenuredGenUsedMemory) {
		this.tenuredGenUsedMemory = tenuredGenUsedMemory;
	}

	public double getHeapUsedMemory() {
		return heapUsedMemory;
	}

	public void setHeapUsedMemory(double heapUsedMemory) {
		this.heapUsedMemory = heapUsedMemory;
	}

	public double getTenuredGenAllocatedMemory() {
		return tenuredGenAllocatedMemory;
	}

	public void setTenuredGenAllocatedMemory(double tenuredGenAllocatedMemory) {
		this.tenuredGenAllocatedMemory = tenuredGenAllocatedMemory;
	}

	public double getHeapAlloctedMemory() {
		return heapAlloctedMemory;
	}

	public void setHeapAlloctedMemory(double heapAlloctedMemory) {
		this.heapAlloctedMemory = heapAlloctedMemory;
	}

	public void setYoungGenAllocatedMemory(double youngGenAllocatedMemory) {
		this.youngGenAllocatedMemory = youngGenAllocatedMemory;
	}

	public double getYoungGenAllocatedMemory() {
		return youngGenAllocatedMemory;
	}

	public double getHeapUsedMemoryPct() {
		return heapUsedMemoryPct;
	}

	public void setHeapUsedMemoryPct(double heapUsedMemoryPct) {
		this.heapUsedMemoryPct = heapUsedMemoryPct;
	}

	/**
	 * cumulativeInterval is independent of interval; setInterval does not add to it.
	 */
	public void setCumulativeInterval(long cumulativeInterval) {
		this.cumulativeInterval = cumulativeInterval;
	}

	public long getCumulativeInterval() {
		return cumulativeInterval;
	}

	/**
	 * A zero interval makes getPerMinValue skip the division and return "0".
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	public long getInterval() {
		return interval;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	/**
	 * Scales a value measured over interval milliseconds to a per-minute rate. For example, 5
	 * collections over the 10000 ms default give 5 * 60000 / 10000 = 30, formatted as "30". Over
	 * 15000 ms they give 20.
	 */
	public String getPerMinValue(double value) {
		double perMinValue = 0;
		if (interval != 0) {
			perMinValue = value * 60 * 1000 / interval;
		}
		return fmtDouble(perMinValue);
	}
	/**
	 * The pattern keeps at most three fraction digits and drops trailing zeros, so 30.0 becomes
	 * "30" and 1.23456 becomes "1.235". The pattern has no grouping character, so 12345.6 prints
	 * as "12345.6". The decimal separator follows the default locale. On any exception the plain
	 * Double text is returned instead, for example "1.23456".
	 */
	public String fmtDouble(double value) {
		try {
			DecimalFormat parser = new DecimalFormat("###.###");
			return (parser.format(value));
		} catch (Exception e) {
			return (value + "");
		}
	}

}
