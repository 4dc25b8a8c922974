/*
 * Holds one sample of a JDBC connection pool's statistics: callers fill it through the setters and
 * then read it back as a single line. The line comes from printResult in one of two widths: 14
 * values, or 12 when the boolean overload is used. toString gives a labelled version of the same
 * 14 values for logging. The instance is plain mutable state with no synchronization, so it should
 * be filled completely before it is printed.
 */
package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class JBossJdbcPoolModel implements Model {

	/**
	 * Every statistic starts at zero, so any field the caller never sets still fills its slot in
	 * printed output as a formatted zero and never leaves a gap. Time values are held as long and
	 * counts as int.
	 */
	private long AverageBlockingTime = 0L;
	private long MaxWaitTime = 0L;
	private int ActiveCount = 0;
	private int CreatedCount = 0;
	private long MaxCreationTime = 0L;
	private int MaxWaitCount = 0;
	private long TotalCreationTime = 0L;
	private int AvailableCount = 0;
	private int MaxUsedCount = 0;
	private int TimedOut = 0;
	private long TotalBlockingTime = 0L;
	private long AverageCreationTime = 0L;
	private int InUseCount = 0;
	private int DestroyedCount = 0;

	/**
	 * A single space goes between values and never after the last one, so a 14-value line holds
	 * exactly 13 separators.
	 */
	private String separator = " ";
	
	/**
	 * The output has no labels, so each value is known only by its position: adding, removing or
	 * reordering an append shifts every later column for whatever reads this line.
	 */
	@Override
	public String printResult() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Utils.fmtDouble(AverageBlockingTime)).append(separator);
		buffer.append(Utils.fmtDouble(MaxWaitTime)).append(separator);
		buffer.append(Utils.fmtDouble(ActiveCount)).append(separator);
		buffer.append(Utils.fmtDouble(CreatedCount)).append(separator);
		buffer.append(Utils.fmtDouble(MaxCreationTime)).append(separator);
		buffer.append(Utils.fmtDouble(MaxWaitCount)).append(separator);		
		buffer.append(Utils.fmtDouble(TotalCreationTime)).append(separator);
		buffer.append(Utils.fmtDouble(AvailableCount)).append(separator);
		buffer.append(Utils.fmtDouble(MaxUsedCount)).append(separator);
		buffer.append(Utils.fmtDouble(TimedOut)).append(separator);
		buffer.append(Utils.fmtDouble(TotalBlockingTime)).append(separator);
		buffer.append(Utils.fmtDouble(AverageCreationTime)).append(separator);		
		buffer.append(Utils.fmtDouble(InUseCount)).append(separator);
		// DestroyedCount is appended without a separator so that the line does not end in a
		// trailing space.
		buffer.append(Utils.fmtDouble(DestroyedCount));
		return buffer.toString();
	}

	// Same as printResult() but without MaxWaitCount and InUseCount
	public String printResult(boolean par) {
		// Writes 12 values in the same relative order as printResult(). With MaxWaitCount and
		// InUseCount dropped, everything after MaxCreationTime moves one or two positions to the
		// left compared with the 14-value form.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Utils.fmtDouble(AverageBlockingTime)).append(separator);
		buffer.append(Utils.fmtDouble(MaxWaitTime)).append(separator);
		buffer.append(Utils.fmtDouble(ActiveCount)).append(separator);
		buffer.append(Utils.fmtDouble(CreatedCount)).append(separator);
		buffer.append(Utils.fmtDouble(MaxCreationTime)).append(separator);
		buffer.append(Utils.fmtDouble(TotalCreationTime)).append(separator);
		buffer.append(Utils.fmtDouble(AvailableCount)).append(separator);
		buffer.append(Utils.fmtDouble(MaxUsedCount)).append(separator);
		buffer.append(Utils.fmtDouble(TimedOut)).append(separator);
		buffer.append(Utils.fmtDouble(TotalBlockingTime)).append(separator);
		buffer.append(Utils.fmtDouble(AverageCreationTime)).append(separator);		
		buffer.append(Utils.fmtDouble(DestroyedCount));
		return buffer.toString();
	}

	/**
	 * Writes each statistic as "name = value" with raw numbers rather than Utils.fmtDouble output.
	 * Entries are joined by " ,", and the last entry has no separator, e.g. "... InUseCount = 3
	 * ,DestroyedCount = 0".
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("AverageBlockingTime").append(" = ").append(AverageBlockingTime).append(" ,");
		buffer.append("MaxWaitTime").append(" = ").append(MaxWaitTime).append(" ,");
		buffer.append("ActiveCount").append(" = ").append(ActiveCount).append(" ,");
		buffer.append("CreatedCount").append(" = ").append(CreatedCount).append(" ,");
		buffer.append("MaxCreationTime").append(" = ").append(MaxCreationTime).append(" ,");
		buffer.append("MaxWaitCount").append(" = ").append(MaxWaitCount).append(" ,");		
		buffer.append("TotalCreationTime").append(" = ").append(TotalCreationTime).append(" ,");
		buffer.append("AvailableCount").append(" = ").append(AvailableCount).append(" ,");
		buffer.append("MaxUsedCount").append(" = ").append(MaxUsedCount).append(" ,");
		buffer.append("TimedOut").append(" = ").append(TimedOut).append(" ,");
		buffer.append("TotalBlockingTime").append(" = ").append(TotalBlockingTime).append(" ,");
		buffer.append("AverageCreationTime").append(" = ").append(AverageCreationTime).append(" ,");		
		buffer.append("InUseCount").append(" = ").append(InUseCount).append(" ,");
		buffer.append("DestroyedCount").append(" = ").append(DestroyedCount);
		return buffer.toString();
	}

	/**
	 * Each getter returns long, even for fields stored as int, so count values are widened on read
	 * and never lose precision.
	 */
	public long getAverageBlockingTime() {
		return AverageBlockingTime;
	}

	public void setAverageBlockingTime(long averageBlockingTime) {
		AverageBlockingTime = averageBlockingTime;
	}

	public long getMaxWaitTime() {
		return MaxWaitTime;
	}

	public void setMaxWaitTime(long maxWaitTime) {
		MaxWaitTime = maxWaitTime;
	}

	public long getActiveCount() {
		return ActiveCount;
	}

	/**
	 * The count setters take int, so a caller holding a long count has to narrow it before passing
	 * it in, and values outside the int range will not fit.
	 */
	public void setActiveCount(int activeCount) {
		ActiveCount = activeCount;
	}

	public long getCreatedCount() {
		return CreatedCount;
	}

	public void setCreatedCount(int createdCount) {
		CreatedCount = createdCount;
	}

	public long getMaxCreationTime() {
		return MaxCreationTime;
	}

	public void setMaxCreationTime(long maxCreationTime) {
		MaxCreationTime = maxCreationTime;
	}

	public long getMaxWaitCount() {
		return MaxWaitCount;
	}

	public void setMaxWaitCount(int maxWaitCount) {
		MaxWaitCount = maxWaitCount;
	}

	public long getTotalCreationTime() {
		return TotalCreationTime;
	}

	public void setTotalCreationTime(long totalCreationTime) {
		TotalCreationTime = totalCreationTime;
	}

	public long getAvailableCount() {
		return AvailableCount;
	}

	public void setAvailableCount(int availableCount) {
		AvailableCount = availableCount;
	}

	public long getMaxUsedCount() {
		return MaxUsedCount;
	}

	public void setMaxUsedCount(int maxUsedCount) {
		MaxUsedCount = maxUsedCount;
	}

	public long getTimedOut() {
		return TimedOut;
	}

	public void setTimedOut(int timedOut) {
		TimedOut = timedOut;
	}

	public long getTotalBlockingTime() {
		return TotalBlockingTime;
	}

	public void setTotalBlockingTime(long totalBlockingTime) {
		TotalBlockingTime = totalBlockingTime;
	}

	public long getAverageCreationTime() {
		return AverageCreationTime;
	}

	public void setAverageCreationTime(long averageCreationTime) {
		AverageCreationTime = averageCreationTime;
	}

	public long getInUseCount() {
		return InUseCount;
	}

	public void setInUseCount(int inUseCount) {
		InUseCount = inUseCount;
	}

	public long getDestroyedCount() {
		return DestroyedCount;
	}

	public void setDestroyedCount(int destroyedCount) {
		DestroyedCount = destroyedCount;
	}
}
