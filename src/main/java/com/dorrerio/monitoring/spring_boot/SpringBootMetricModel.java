/*
 * Holds one sample of Spring Boot application metrics as double fields and turns them into a
 * single space-separated output line. The fields cover garbage-collection counts and times, memory
 * sizes and percentages, and thread, class, uptime and session figures. Callers fill the fields
 * through setters, then call printResult. printResult formats each value with fmtDouble and uses
 * getPerMinValue to scale the per-interval GC counts and times to per-minute rates, based on the
 * interval passed to the constructor. printResult(String) yields a line of the same width filled
 * with Nan, so both kinds of line keep the same column positions.
 */
package com.dorrerio.monitoring.spring_boot;

import java.text.DecimalFormat;

/**
 * This class contains the member variables which stores the various stats
 * from metrics and logic to calculate/convert stats based on interval
 * and strings for the class.
 */
public class SpringBootMetricModel implements SpringBootModel {

	/**
	 * Counts of GC runs within one interval; printResult shows them as per-minute rates and,
	 * further along the line, as raw values.
	 */
	private double numberOfYoungGc = 0;
	private double numberOfOldGc = 0;
	private double totalNumberOfGc = 0;
	/**
	 * Running totals across samples; printResult appends them unformatted through Double.toString,
	 * so a total of 3 appears as 3.0 rather than 3.
	 */
	private double cumulativeNumberOfYoungGc = 0;
	private double cumulativeNumberOfOldGc = 0;
	private double cumulativeNumberOfGc = 0;
	/**
	 * GC time within one interval, scaled to a per-minute figure in printResult; the unit is
	 * whatever the setters receive.
	 */
	private double timeTakenByYoungGc = 0;
	private double timeTakenByOldGc = 0;
	private double timeTakenByGc = 0;
	/**
	 * Cumulative times are printed through fmtDouble only, without per-minute scaling.
	 */
	private double cumulativeTimeTakenByYoungGc = 0;
	private double cumulativeTimeTakenByOldGc = 0;
	private double cumulativeTimeTakenByGc = 0;
	/**
	 * Averages are not derived here from the counts and times, so a caller has to set them
	 * alongside the values they come from.
	 */
	private double averageTimePerYoungGc = 0;
	private double averageTimePerOldGc = 0;
	private double averageTimePerGc = 0;
	/**
	 * Percentages are printed as given; nothing in this class computes them.
	 */
	private double averageUsedTimeInPct = 0;
	private double cumulativeUsedTimeInPct = 0;
	/**
	 * Memory figures, each printed with at most three decimals; the Pct fields are not recomputed
	 * from used and allocated, so updating one side means updating the matching percentage too.
	 */
	private double heapAlloctedMemory = 0;
	private double heapUsedMemory = 0;
	private double heapUsedMemoryPct = 0;
	private double nonHeapAlloctedMemory = 0;
	private double nonHeapUsedMemory = 0;
	private double nonHeapUsedMemoryPct = 0;
	private double totalAlloctedMemory = 0;
	private double totalUsedMemory = 0;
	private double totalUsedMemoryPct = 0;
	/**
	 * These have no initializer but, as Java numeric fields, still start at 0 like the explicitly
	 * zeroed ones above.
	 */
	private double processorsCount;
	private double instanceUptime;
	private double uptime;
	private double systemloadAverage;
	private double threadsPeak;
	private double threadsDaemon;
	private double threadsTotalStarted;
	private double threads;
	private double classes;
	private double classesLoaded;
	private double classesUnloaded;
	private double httpsessionsActive;

	/**
	 * getPerMinValue divides by this value; the 10000 initializer is always replaced, since the
	 * only constructor assigns it.
	 */
	private long interval = 10000;
	/**
	 * Stored and returned only; neither output method reads it.
	 */
	private long cumulativeInterval;
	/**
	 * Stored and returned only; neither output line includes it.
	 */
	private double totalFreeMemory = 0;

	// separator between values in the output line
	private String separator = " ";

	/**
	 * Interval has no setter, so the per-minute scaling is fixed for the object's life; passing 0
	 * makes every per-minute column print 0.
	 */
	public SpringBootMetricModel(long interval) {
		this.interval = interval;
	}

	public long getCumulativeInterval() {
		return cumulativeInterval;
	}

	public void setCumulativeInterval(long cumulativeInterval) {
		this.cumulativeInterval = cumulativeInterval;
	}

	public double getHeapUsedMemoryPct() {
		return heapUsedMemoryPct;
	}

	public void setHeapUsedMemoryPct(double heapUsedMemoryPct) {
		this.heapUsedMemoryPct = heapUsedMemoryPct;
	}

	public double getHeapAlloctedMemory() {
		return heapAlloctedMemory;
	}

	public void setHeapAlloctedMemory(double heapAlloctedMemory) {
		this.heapAlloctedMemory = heapAlloctedMemory;
	}

	public double getHeapUsedMemory() {
		return heapUsedMemory;
	}

	public void setHeapUsedMemory(double heapUsedMemory) {
		this.heapUsedMemory = heapUsedMemory;
	}

	public double getNonHeapUsedMemoryPct() {
		return nonHeapUsedMemoryPct;
	}

	public void setNonHeapUsedMemoryPct(double nonHeapUsedMemoryPct) {
		this.nonHeapUsedMemoryPct = nonHeapUsedMemoryPct;
	}

	public double getNonHeapAlloctedMemory() {
		return nonHeapAlloctedMemory;
	}

	public void setNonHeapAlloctedMemory(double nonHeapAlloctedMemory) {
		this.nonHeapAlloctedMemory = nonHeapAlloctedMemory;
	}

	public double getNonHeapUsedMemory() {
		return nonHeapUsedMemory;
	}

	public void setNonHeapUsedMemory(double nonHeapUsedMemory) {
		this.nonHeapUsedMemory = nonHeapUsedMemory;
	}

	public double getTotalUsedMemoryPct() {
		return totalUsedMemoryPct;
	}

	public void setTotalUsedMemoryPct(double totalUsedMemoryPct) {
		this.totalUsedMemoryPct = totalUsedMemoryPct;
	}

	public double getTotalAlloctedMemory() {
		return totalAlloctedMemory;
	}

	public void setTotalAlloctedMemory(double totalAlloctedMemory) {
		this.totalAlloctedMemory = totalAlloctedMemory;
	}

	public double getTotalUsedMemory() {
		return totalUsedMemory;
	}

	public void setTotalUsedMemory(double totalUsedMemory) {
		this.totalUsedMemory = totalUsedMemory;
	}

	public double getNumberOfYoungGc() {
		return numberOfYoungGc;
	}

	public void setNumberOfYoungGc(double numberOfYoungGc) {
		this.numberOfYoungGc = numberOfYoungGc;
	}

	public double getNumberOfOldGc() {
		return numberOfOldGc;
	}

	public void setNumberOfOldGc(double numberOfOldGc) {
		this.numberOfOldGc = numberOfOldGc;
	}

	public double getTotalNumberOfGc() {
		return totalNumberOfGc;
	}

	public void setTotalNumberOfGc(double totalNumberOfGc) {
		this.totalNumberOfGc = totalNumberOfGc;
	}

	public double getCumulativeNumberOfYoungGc() {
		return cumulativeNumberOfYoungGc;
	}

	public void setCumulativeNumberOfYoungGc(double cumulativeNumberOfYoungGc) {
		this.cumulativeNumberOfYoungGc = cumulativeNumberOfYoungGc;
	}

	public double getCumulativeNumberOfOldGc() {
		return cumulativeNumberOfOldGc;
	}

	public void setCumulativeNumberOfOldGc(double cumulativeNumberOfOldGc) {
		this.cumulativeNumberOfOldGc = cumulativeNumberOfOldGc;
	}

	public double getCumulativeNumberOfGc() {
		return cumulativeNumberOfGc;
	}

	public void setCumulativeNumberOfGc(double cumulativeNumberOfGc) {
		this.cumulativeNumberOfGc = cumulativeNumberOfGc;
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

	public double getProcessorsCount() {
		return processorsCount;
	}

	public void setProcessorsCount(double processorsCount) {
		this.processorsCount = processorsCount;
	}

	public double getInstanceUptime() {
		return instanceUptime;
	}

	public void setInstanceUptime(double instanceUptime) {
		this.instanceUptime = instanceUptime;
	}

	public double getUptime() {
		return uptime;
	}

	public void setUptime(double uptime) {
		this.uptime = uptime;
	}

	public double getSystemloadAverage() {
		return systemloadAverage;
	}

	public void setSystemloadAverage(double systemloadAverage) {
		this.systemloadAverage = systemloadAverage;
	}

	public double getThreadsPeak() {
		return threadsPeak;
	}

	public void setThreadsPeak(double threadsPeak) {
		this.threadsPeak = threadsPeak;
	}

	public double getThreadsDaemon() {
		return threadsDaemon;
	}

	public void setThreadsDaemon(double threadsDaemon) {
		this.threadsDaemon = threadsDaemon;
	}

	public double getThreadsTotalStarted() {
		return threadsTotalStarted;
	}

	public void setThreadsTotalStarted(double threadsTotalStarted) {
		this.threadsTotalStarted = threadsTotalStarted;
	}

	public double getThreads() {
		return threads;
	}

	public void setThreads(double threads) {
		this.threads = threads;
	}

	public double getClasses() {
		return classes;
	}

	public void setClasses(double classes) {
		this.classes = classes;
	}

	public double getClassesLoaded() {
		return classesLoaded;
	}

	public void setClassesLoaded(double classesLoaded) {
		this.classesLoaded = classesLoaded;
	}

	public double getClassesUnloaded() {
		return classesUnloaded;
	}

	public void setClassesUnloaded(double classesUnloaded) {
		this.classesUnloaded = classesUnloaded;
	}

	public double getHttpsessionsActive() {
		return httpsessionsActive;
	}

	public void setHttpsessionsActive(double httpsessionsActive) {
		this.httpsessionsActive = httpsessionsActive;
	}

	/**
	 * Renders up to three fraction digits with rounding and no grouping: 12.34567 becomes 12.346,
	 * 2.0 becomes 2, and 1234567.0 becomes 1234567. Values below 1 lose the leading zero, so 0.5
	 * becomes .5. The decimal symbol follows the default locale.
	 */
	public String fmtDouble(double d) {
		try {
			// A new DecimalFormat is built on each call, so concurrent calls share no formatter
			// state.
			return new DecimalFormat("###.###").format(d);
		} catch (Exception e) {
			// If formatting throws, the text falls back to Double's own form, e.g. 2.0 rather than
			// 2.
			return d + "";
		}
	}

	/**
	 * Scales a per-interval value to one minute as d * 60000 / interval: with interval 10000, a
	 * count of 5 gives 5 * 60000 / 10000 = 30. The 60000 factor means interval is read in
	 * milliseconds. The result then goes through fmtDouble.
	 */
	public String getPerMinValue(double d) {
		double d1 = 0;
		// A zero interval would divide by zero and give Infinity or NaN; the guard leaves d1 at 0
		// instead, which prints as 0.
		if (interval != 0)
			d1 = (d * 60000) / interval;
		return fmtDouble(d1);
	}

	/**
	 * Debug text that shows the metric fields via Double.toString, with no rounding; interval,
	 * cumulativeInterval, totalFreeMemory and the FromSample values are left out.
	 */
	@Override
	public String toString() {
		return "SpringBootMetricModel [heapUsedMemoryPct=" + heapUsedMemoryPct + ", heapAlloctedMemory="
				+ heapAlloctedMemory + ", heapUsedMemory=" + heapUsedMemory + ", nonHeapUsedMemoryPct="
				+ nonHeapUsedMemoryPct + ", nonHeapAlloctedMemory=" + nonHeapAlloctedMemory + ", nonHeapUsedMemory="
				+ nonHeapUsedMemory + ", totalUsedMemoryPct=" + totalUsedMemoryPct + ", totalAlloctedMemory="
				+ totalAlloctedMemory + ", totalUsedMemory=" + totalUsedMemory + ", numberOfYoungGc=" + numberOfYoungGc
				+ ", numberOfOldGc=" + numberOfOldGc + ", totalNumberOfGc=" + totalNumberOfGc
				+ ", cumulativeNumberOfYoungGc=" + cumulativeNumberOfYoungGc + ", cumulativeNumberOfOldGc="
				+ cumulativeNumberOfOldGc + ", cumulativeNumberOfGc=" + cumulativeNumberOfGc + ", timeTakenByYoungGc="
				+ timeTakenByYoungGc + ", timeTakenByOldGc=" + timeTakenByOldGc + ", timeTakenByGc=" + timeTakenByGc
				+ ", cumulativeTimeTakenByYoungGc=" + cumulativeTimeTakenByYoungGc + ", cumulativeTimeTakenByOldGc="
				+ cumulativeTimeTakenByOldGc + ", cumulativeTimeTakenByGc=" + cumulativeTimeTakenByGc
				+ ", averageTimePerYoungGc=" + averageTimePerYoungGc + ", averageTimePerOldGc=" + averageTimePerOldGc
				+ ", averageTimePerGc=" + averageTimePerGc  + ", averageUsedTimeInPct=" + averageUsedTimeInPct
				+ ", cumulativeUsedTimeInPct=" + cumulativeUsedTimeInPct + ", processorsCount=" + processorsCount
				+ ", instanceUptime=" + instanceUptime + ", uptime=" + uptime + ", systemloadAverage="
				+ systemloadAverage + ", threadsPeak=" + threadsPeak + ", threadsDaemon=" + threadsDaemon
				+ ", threadsTotalStarted=" + threadsTotalStarted + ", threads=" + threads + ", classes=" + classes
				+ ", classesLoaded=" + classesLoaded + ", classesUnloaded=" + classesUnloaded + ", httpsessionsActive="
				+ httpsessionsActive + "]";
	}

	/**
	 * Builds one newline-terminated line of 47 space-separated columns. In order, it holds
	 * per-minute GC counts, raw cumulative counts, per-minute GC times and cumulative times. Then
	 * come three groups, each of three average-time columns followed by a raw interval count. Last
	 * are the used-time percentages, heap, non-heap and total memory, and the runtime, thread,
	 * class and session figures. A change to column count or order has to be mirrored in
	 * printResult(String) so both lines stay aligned.
	 */
	@Override
	public String printResult() {
		return  getPerMinValue(numberOfYoungGc) + separator 
				+ getPerMinValue(numberOfOldGc) + separator
				+ getPerMinValue(totalNumberOfGc) + separator
				+ cumulativeNumberOfYoungGc + separator
				+ cumulativeNumberOfOldGc + separator
				+ cumulativeNumberOfGc + separator
				+ getPerMinValue(timeTakenByYoungGc) + separator
				+ getPerMinValue(timeTakenByOldGc) + separator
				+ getPerMinValue(timeTakenByGc) + separator
				+ fmtDouble(cumulativeTimeTakenByYoungGc) + separator
				+ fmtDouble(cumulativeTimeTakenByOldGc) + separator
				+ fmtDouble(cumulativeTimeTakenByGc) + separator
				+ fmtDouble(averageTimePerYoungGc) + separator
				+ fmtDouble(averageTimePerYoungGc) + separator
				+ fmtDouble(averageTimePerYoungGc) + separator
				+ numberOfYoungGc + separator
				+ fmtDouble(averageTimePerOldGc) + separator
				+ fmtDouble(averageTimePerOldGc) + separator
				+ fmtDouble(averageTimePerOldGc) + separator
				+ numberOfOldGc + separator
				+ fmtDouble(averageTimePerGc) + separator
				+ fmtDouble(averageTimePerGc) + separator
				+ fmtDouble(averageTimePerGc) + separator
				+ totalNumberOfGc + separator
				+ fmtDouble(averageUsedTimeInPct) + separator
				+ fmtDouble(cumulativeUsedTimeInPct) + separator
				+ fmtDouble(heapAlloctedMemory) + separator
				+ fmtDouble(heapUsedMemory) + separator
				+ fmtDouble(heapUsedMemoryPct) + separator
				+ fmtDouble(nonHeapAlloctedMemory) + separator
				+ fmtDouble(nonHeapUsedMemory) + separator
				+ fmtDouble(nonHeapUsedMemoryPct) + separator
				+ fmtDouble(totalAlloctedMemory) + separator
				+ fmtDouble(totalUsedMemory) + separator
				+ fmtDouble(totalUsedMemoryPct) + separator
				+ fmtDouble(processorsCount) + separator
				+ fmtDouble(instanceUptime) + separator
				+ fmtDouble(uptime) + separator
				+ fmtDouble(systemloadAverage) + separator
				+ fmtDouble(threadsPeak) + separator
				+ fmtDouble(threadsDaemon) + separator
				+ fmtDouble(threadsTotalStarted) + separator
				+ fmtDouble(threads) + separator
				+ fmtDouble(classes) + separator
				+ fmtDouble(classesLoaded) + separator
				+ fmtDouble(classesUnloaded) + separator
				+ fmtDouble(httpsessionsActive) + '\n';
	}

	// return string for data failure
	@Override
	public String printResult(String str) {
		// Emits exactly 47 Nan columns (fifteen rows of three plus two), matching printResult() so
		// that a failed sample keeps the same layout; the final column is followed by a newline
		// rather than the separator.
		return "Nan" + separator + "Nan" + separator + "Nan" + separator
				+ "Nan" + separator + "Nan" + separator + "Nan" + separator
				+ "Nan" + separator + "Nan" + separator + "Nan" + separator
				+ "Nan" + separator + "Nan" + separator + "Nan" + separator
				+ "Nan" + separator + "Nan" + separator + "Nan" + separator
				+ "Nan" + separator + "Nan" + separator + "Nan" + separator
				+ "Nan" + separator + "Nan" + separator + "Nan" + separator
				+ "Nan" + separator + "Nan" + separator + "Nan" + separator
				+ "Nan" + separator + "Nan" + separator + "Nan" + separator
				+ "Nan" + separator + "Nan" + separator + "Nan" + separator
				+ "Nan" + separator + "Nan" + separator + "Nan" + separator
				+ "Nan" + separator + "Nan" + separator + "Nan" + separator
				+ "Nan" + separator + "Nan" + separator + "Nan" + separator
				+ "Nan" + separator + "Nan" + separator + "Nan" + separator
				+ "Nan" + separator + "Nan" + separator + "Nan" + separator
				+ "Nan" + separator + "Nan" + '\n';
	}

	public double getTotalFreeMemory() {
		return totalFreeMemory;
	}

	public void setTotalFreeMemory(double totalFreeMemory) {
		this.totalFreeMemory = totalFreeMemory;
	}

	/**
	 * Raw collection counts and times from the current sample, kept beside the per-interval
	 * fields; this class only stores them, and neither output method reads them.
	 */
	private double oldCollectionCountFromSample = 0;

	private double youngCollectionCountFromSample = 0;

	private double youngCollectionTimeFromSample = 0;

	private double oldCollectionTimeFromSample = 0;

	public double getOldCollectionCountFromSample() {
		return oldCollectionCountFromSample;
	}

	public void setOldCollectionCountFromSample(double oldCollectionCountFromSample) {
		this.oldCollectionCountFromSample = oldCollectionCountFromSample;
	}

	public double getYoungCollectionCountFromSample() {
		return youngCollectionCountFromSample;
	}

	public void setYoungCollectionCountFromSample(double youngCollectionCountFromSample) {
		this.youngCollectionCountFromSample = youngCollectionCountFromSample;
	}

	public double getYoungCollectionTimeFromSample() {
		return youngCollectionTimeFromSample;
	}

	public void setYoungCollectionTimeFromSample(double youngCollectionTimeFromSample) {
		this.youngCollectionTimeFromSample = youngCollectionTimeFromSample;
	}
	public double getOldCollectionTimeFromSample() {
		return oldCollectionTimeFromSample;
	}

	public void setOldCollectionTimeFromSample(double oldCollectionTimeFromSample) {
		this.oldCollectionTimeFromSample = oldCollectionTimeFromSample;
	}
}
