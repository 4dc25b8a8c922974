/*
 * Holds a flat record of 27 named stage metrics, each kept at three levels suffixed 50, 75 and 95,
 * plus a set of application ID strings, and renders them as one space-separated line. Callers fill
 * the values through the setters and fill the set through getAppIDSet or setAppIDSet, then call
 * printResult, which divides every stored value by the set's current size. Nothing here sums,
 * checks or resets; the class only keeps what it is given. Any combining across applications has
 * to happen in the caller, through the getters and setters. The set must be non-null when
 * printing, and an empty set gives non-numeric output.
 */
package com.dorrerio.monitoring.apache_spark;

import java.util.HashSet;
import java.util.Set;

/**
 * Plain mutable holder with no locking, so an instance shared between threads needs outside
 * coordination between setter calls and printResult.
 */
public class SparkApplicationStageSummaryModel {
  /**
   * Only its size is used by printResult, never its contents. Because it is a HashSet, adding the
   * same ID twice counts once toward the divisor. Until at least one ID is present, the divisor is
   * 0: fields still at 0 print NaN (0.0 / 0) and non-zero fields print Infinity or -Infinity, with
   * no exception thrown.
   */
  private Set<String> appIDSet = new HashSet<String>();
	/**
	 * Every metric starts at 0, so a metric whose setter is never called still fills its fixed
	 * slot in the printed line. The line therefore always carries 81 values, 27 metrics times
	 * three suffixes, in declaration order.
	 */
	private double executorDeserializeTime_50 = 0;
	private double executorDeserializeTime_75 = 0;
	private double executorDeserializeTime_95 = 0;
	private double executorDeserializeCpuTime_50 = 0;
	private double executorDeserializeCpuTime_75 = 0;
	private double executorDeserializeCpuTime_95 = 0;
	private double executorRunTime_50 = 0;
	private double executorRunTime_75 = 0;
	private double executorRunTime_95 = 0;
	private double executorCpuTime_50 = 0;
	private double executorCpuTime_75 = 0;
	private double executorCpuTime_95 = 0;
	private double resultSize_50 = 0;
	private double resultSize_75 = 0;
	private double resultSize_95 = 0;
	
	/**
	 * Declaration order here matches the order printResult emits values. The printed line has no
	 * labels, so readers of it can identify a value only by its position. If a metric is added,
	 * moved or removed, change both lists together. For the metric at 1-based position m with
	 * suffix index k (0 for 50, 1 for 75, 2 for 95), the slot is 3(m-1)+k+1; jvmGcTime_50 is
	 * metric 6, so it lands in slot 16.
	 */
	private double jvmGcTime_50 = 0;
	private double jvmGcTime_75 = 0;
	private double jvmGcTime_95 = 0;
	private double resultSerializationTime_50 = 0;
	private double resultSerializationTime_75 = 0;
	private double resultSerializationTime_95 = 0;
	
	/**
	 * All values are doubles, even counts such as records and blocks, so the division in
	 * printResult never truncates: a stored count of 5 over 2 IDs prints 2.5, not 2.
	 */
	private double gettingResultTime_50 = 0; 
	private double gettingResultTime_75 = 0; 
	private double gettingResultTime_95 = 0;
	private double schedulerDelay_50 = 0; 
	private double schedulerDelay_75 = 0; 
	private double schedulerDelay_95 = 0; 
	private double peakExecutionMemory_50 = 0;
	private double peakExecutionMemory_75 = 0;
	private double peakExecutionMemory_95 = 0;
	private double memoryBytesSpilled_50 = 0; 
	private double memoryBytesSpilled_75 = 0; 
	private double memoryBytesSpilled_95 = 0;
	private double diskBytesSpilled_50 = 0;
	private double diskBytesSpilled_75 = 0;
	private double diskBytesSpilled_95 = 0;
	/**
	 * bytesRead and recordsRead are separate fields from readBytes and readRecords further down,
	 * and bytesWritten and recordsWritten are separate from writeBytes and writeRecords. Each has
	 * its own setters and its own output slots; setting one never changes the other.
	 */
	private double bytesRead_50 = 0;
	private double bytesRead_75 = 0;
	private double bytesRead_95 = 0;
	private double recordsRead_50 = 0;
	private double recordsRead_75 = 0;
	private double recordsRead_95 = 0;
	private double bytesWritten_50 = 0;
	private double bytesWritten_75 = 0;
	private double bytesWritten_95 = 0;
	private double recordsWritten_50 = 0;
	private double recordsWritten_75 = 0;
	private double recordsWritten_95 = 0;
	private double readBytes_50 = 0;
	private double readBytes_75 = 0;
	private double readBytes_95 = 0;
	private double readRecords_50 = 0;
	private double readRecords_75 = 0;
	private double readRecords_95 = 0;
	/**
	 * remoteBlocksFetched, localBlocksFetched and totalBlocksFetched are stored independently. The
	 * total is not derived from the other two, so a caller that wants it printed must set it
	 * explicitly.
	 */
	private double remoteBlocksFetched_50 = 0;
	private double remoteBlocksFetched_75 = 0;
	private double remoteBlocksFetched_95 = 0;
	private double localBlocksFetched_50 = 0;
	private double localBlocksFetched_75 = 0;
	private double localBlocksFetched_95 = 0;
	private double fetchWaitTime_50 = 0;
	private double fetchWaitTime_75 = 0;
	private double fetchWaitTime_95 = 0;
	private double remoteBytesRead_50 = 0;
	private double remoteBytesRead_75 = 0;
	private double remoteBytesRead_95 = 0;
	private double remoteBytesReadToDisk_50 = 0;
	private double remoteBytesReadToDisk_75 = 0;
	private double remoteBytesReadToDisk_95 = 0;
	private double totalBlocksFetched_50 = 0;
	private double totalBlocksFetched_75 = 0;
	private double totalBlocksFetched_95 = 0;
	/**
	 * This last group, writeBytes, writeRecords and writeTime, fills slots 73 to 81, the end of
	 * the printed line.
	 */
	private double writeBytes_50 = 0; 
	private double writeBytes_75 = 0; 
	private double writeBytes_95 = 0;
	private double writeRecords_50 = 0; 
	private double writeRecords_75 = 0; 
	private double writeRecords_95 = 0; 
	private double writeTime_50 = 0; 
	private double writeTime_75 = 0; 
	private double writeTime_95 = 0;
	/**
	 * Returns the field itself rather than a copy, so IDs a caller adds through this reference
	 * change the divisor used by the next printResult call. Callers can collect IDs this way
	 * without replacing the set.
	 */
	public Set<String> getAppIDSet() {
		return appIDSet;
	}
	/**
	 * Stores the given reference, so later changes the caller makes to that same set also show up
	 * in printResult. If null is stored, printResult throws NullPointerException at its first
	 * size() call.
	 */
	public void setAppIDSet(Set<String> appIDSet) {
		this.appIDSet = appIDSet;
	}
	/**
	 * Each getter returns the raw stored figure, not the per-ID figure that printResult shows.
	 * With 300 stored and 3 IDs, this returns 300.0 while the printed slot reads 100.0.
	 */
	public double getExecutorDeserializeTime_50() {
		return executorDeserializeTime_50;
	}
	/**
	 * Each setter overwrites the previous value outright. A caller building a total across
	 * applications must read, add and write back, e.g.
	 * setExecutorDeserializeTime_50(getExecutorDeserializeTime_50() + x). No range check is made:
	 * negative or NaN values are stored, then divided and printed as they are.
	 */
	public void setExecutorDeserializeTime_50(double executorDeserializeTime_50) {
		this.executorDeserializeTime_50 = executorDeserializeTime_50;
	}
	public double getExecutorDeserializeTime_75() {
		return executorDeserializeTime_75;
	}
	public void setExecutorDeserializeTime_75(double executorDeserializeTime_75) {
		this.executorDeserializeTime_75 = executorDeserializeTime_75;
	}
	public double getExecutorDeserializeTime_95() {
		return executorDeserializeTime_95;
	}
	public void setExecutorDeserializeTime_95(double executorDeserializeTime_95) {
		this.executorDeserializeTime_95 = executorDeserializeTime_95;
	}
	public double getExecutorDeserializeCpuTime_50() {
		return executorDeserializeCpuTime_50;
	}
	public void setExecutorDeserializeCpuTime_50(double executorDeserializeCpuTime_50) {
		this.executorDeserializeCpuTime_50 = executorDeserializeCpuTime_50;
	}
	public double getExecutorDeserializeCpuTime_75() {
		return executorDeserializeCpuTime_75;
	}
	public void setExecutorDeserializeCpuTime_75(double executorDeserializeCpuTime_75) {
		this.executorDeserializeCpuTime_75 = executorDeserializeCpuTime_75;
	}
	public double getExecutorDeserializeCpuTime_95() {
		return executorDeserializeCpuTime_95;
	}
	public void setExecutorDeserializeCpuTime_95(double executorDeserializeCpuTime_95) {
		this.executorDeserializeCpuTime_95 = executorDeserializeCpuTime_95;
	}
	/**
	 * executorRunTime values fill slots 7 to 9, and the executorCpuTime values below fill slots 10
	 * to 12.
	 */
	public double getExecutorRunTime_50() {
		return executorRunTime_50;
	}
	public void setExecutorRunTime_50(double executorRunTime_50) {
		this.executorRunTime_50 = executorRunTime_50;
	}
	public double getExecutorRunTime_75() {
		return executorRunTime_75;
	}
	public void setExecutorRunTime_75(double executorRunTime_75) {
		this.executorRunTime_75 = executorRunTime_75;
	}
	public double getExecutorRunTime_95() {
		return executorRunTime_95;
	}
	public void setExecutorRunTime_95(double executorRunTime_95) {
		this.executorRunTime_95 = executorRunTime_95;
	}
	public double getExecutorCpuTime_50() {
		return executorCpuTime_50;
	}
	public void setExecutorCpuTime_50(double executorCpuTime_50) {
		this.executorCpuTime_50 = executorCpuTime_50;
	}
	public double getExecutorCpuTime_75() {
		return executorCpuTime_75;
	}
	public void setExecutorCpuTime_75(double executorCpuTime_75) {
		this.executorCpuTime_75 = executorCpuTime_75;
	}
	public double getExecutorCpuTime_95() {
		return executorCpuTime_95;
	}
	public void setExecutorCpuTime_95(double executorCpuTime_95) {
		this.executorCpuTime_95 = executorCpuTime_95;
	}
	public double getResultSize_50() {
		return resultSize_50;
	}
	public void setResultSize_50(double resultSize_50) {
		this.resultSize_50 = resultSize_50;
	}
	public double getResultSize_75() {
		return resultSize_75;
	}
	public void setResultSize_75(double resultSize_75) {
		this.resultSize_75 = resultSize_75;
	}
	public double getResultSize_95() {
		return resultSize_95;
	}
	public void setResultSize_95(double resultSize_95) {
		this.resultSize_95 = resultSize_95;
	}
	/**
	 * jvmGcTime values fill slots 16 to 18 of the printed line, directly after the three
	 * resultSize slots.
	 */
	public double getJvmGcTime_50() {
		return jvmGcTime_50;
	}
	public void setJvmGcTime_50(double jvmGcTime_50) {
		this.jvmGcTime_50 = jvmGcTime_50;
	}
	public double getJvmGcTime_75() {
		return jvmGcTime_75;
	}
	public void setJvmGcTime_75(double jvmGcTime_75) {
		this.jvmGcTime_75 = jvmGcTime_75;
	}
	public double getJvmGcTime_95() {
		return jvmGcTime_95;
	}
	public void setJvmGcTime_95(double jvmGcTime_95) {
		this.jvmGcTime_95 = jvmGcTime_95;
	}
	public double getResultSerializationTime_50() {
		return resultSerializationTime_50;
	}
	public void setResultSerializationTime_50(double resultSerializationTime_50) {
		this.resultSerializationTime_50 = resultSerializationTime_50;
	}
	public double getResultSerializationTime_75() {
		return resultSerializationTime_75;
	}
	public void setResultSerializationTime_75(double resultSerializationTime_75) {
		this.resultSerializationTime_75 = resultSerializationTime_75;
	}
	public double getResultSerializationTime_95() {
		return resultSerializationTime_95;
	}
	public void setResultSerializationTime_95(double resultSerializationTime_95) {
		this.resultSerializationTime_95 = resultSerializationTime_95;
	}
	public double getGettingResultTime_50() {
		return gettingResultTime_50;
	}
	public void setGettingResultTime_50(double gettingResultTime_50) {
		this.gettingResultTime_50 = gettingResultTime_50;
	}
	public double getGettingResultTime_75() {
		return gettingResultTime_75;
	}
	public void setGettingResultTime_75(double gettingResultTime_75) {
		this.gettingResultTime_75 = gettingResultTime_75;
	}
	public double getGettingResultTime_95() {
		return gettingResultTime_95;
	}
	public void setGettingResultTime_95(double gettingResultTime_95) {
		this.gettingResultTime_95 = gettingResultTime_95;
	}
	public double getSchedulerDelay_50() {
		return schedulerDelay_50;
	}
	public void setSchedulerDelay_50(double schedulerDelay_50) {
		this.schedulerDelay_50 = schedulerDelay_50;
	}
	public double getSchedulerDelay_75() {
		return schedulerDelay_75;
	}
	public void setSchedulerDelay_75(double schedulerDelay_75) {
		this.schedulerDelay_75 = schedulerDelay_75;
	}
	public double getSchedulerDelay_95() {
		return schedulerDelay_95;
	}
	public void setSchedulerDelay_95(double schedulerDelay_95) {
		this.schedulerDelay_95 = schedulerDelay_95;
	}
	/**
	 * peakExecutionMemory values fill slots 28 to 30; the spill values that follow occupy slots 31
	 * to 36.
	 */
	public double getPeakExecutionMemory_50() {
		return peakExecutionMemory_50;
	}
	public void setPeakExecutionMemory_50(double peakExecutionMemory_50) {
		this.peakExecutionMemory_50 = peakExecutionMemory_50;
	}
	public double getPeakExecutionMemory_75() {
		return peakExecutionMemory_75;
	}
	public void setPeakExecutionMemory_75(double peakExecutionMemory_75) {
		this.peakExecutionMemory_75 = peakExecutionMemory_75;
	}
	public double getPeakExecutionMemory_95() {
		return peakExecutionMemory_95;
	}
	public void setPeakExecutionMemory_95(double peakExecutionMemory_95) {
		this.peakExecutionMemory_95 = peakExecutionMemory_95;
	}
	public double getMemoryBytesSpilled_50() {
		return memoryBytesSpilled_50;
	}
	public void setMemoryBytesSpilled_50(double memoryBytesSpilled_50) {
		this.memoryBytesSpilled_50 = memoryBytesSpilled_50;
	}
	public double getMemoryBytesSpilled_75() {
		return memoryBytesSpilled_75;
	}
	public void setMemoryBytesSpilled_75(double memoryBytesSpilled_75) {
		this.memoryBytesSpilled_75 = memoryBytesSpilled_75;
	}
	public double getMemoryBytesSpilled_95() {
		return memoryBytesSpilled_95;
	}
	public void setMemoryBytesSpilled_95(double memoryBytesSpilled_95) {
		this.memoryBytesSpilled_95 = memoryBytesSpilled_95;
	}
	public double getDiskBytesSpilled_50() {
		return diskBytesSpilled_50;
	}
	public void setDiskBytesSpilled_50(double diskBytesSpilled_50) {
		this.diskBytesSpilled_50 = diskBytesSpilled_50;
	}
	public double getDiskBytesSpilled_75() {
		return diskBytesSpilled_75;
	}
	public void setDiskBytesSpilled_75(double diskBytesSpilled_75) {
		this.diskBytesSpilled_75 = diskBytesSpilled_75;
	}
	public double getDiskBytesSpilled_95() {
		return diskBytesSpilled_95;
	}
	public void setDiskBytesSpilled_95(double diskBytesSpilled_95) {
		this.diskBytesSpilled_95 = diskBytesSpilled_95;
	}
	/**
	 * bytesRead fills slots 37 to 39, which is distinct from readBytes at slots 49 to 51 even
	 * though the names are close.
	 */
	public double getBytesRead_50() {
		return bytesRead_50;
	}
	public void setBytesRead_50(double bytesRead_50) {
		this.bytesRead_50 = bytesRead_50;
	}
	public double getBytesRead_75() {
		return bytesRead_75;
	}
	public void setBytesRead_75(double bytesRead_75) {
		this.bytesRead_75 = bytesRead_75;
	}
	public double getBytesRead_95() {
		return bytesRead_95;
	}
	public void setBytesRead_95(double bytesRead_95) {
		this.bytesRead_95 = bytesRead_95;
	}
	public double getRecordsRead_50() {
		return recordsRead_50;
	}
	public void setRecordsRead_50(double recordsRead_50) {
		this.recordsRead_50 = recordsRead_50;
	}
	public double getRecordsRead_75() {
		return recordsRead_75;
	}
	public void setRecordsRead_75(double recordsRead_75) {
		this.recordsRead_75 = recordsRead_75;
	}
	public double getRecordsRead_95() {
		return recordsRead_95;
	}
	public void setRecordsRead_95(double recordsRead_95) {
		this.recordsRead_95 = recordsRead_95;
	}
	public double getBytesWritten_50() {
		return bytesWritten_50;
	}
	public void setBytesWritten_50(double bytesWritten_50) {
		this.bytesWritten_50 = bytesWritten_50;
	}
	public double getBytesWritten_75() {
		return bytesWritten_75;
	}
	public void setBytesWritten_75(double bytesWritten_75) {
		this.bytesWritten_75 = bytesWritten_75;
	}
	public double getBytesWritten_95() {
		return bytesWritten_95;
	}
	public void setBytesWritten_95(double bytesWritten_95) {
		this.bytesWritten_95 = bytesWritten_95;
	}
	public double getRecordsWritten_50() {
		return recordsWritten_50;
	}
	public void setRecordsWritten_50(double recordsWritten_50) {
		this.recordsWritten_50 = recordsWritten_50;
	}
	public double getRecordsWritten_75() {
		return recordsWritten_75;
	}
	public void setRecordsWritten_75(double recordsWritten_75) {
		this.recordsWritten_75 = recordsWritten_75;
	}
	public double getRecordsWritten_95() {
		return recordsWritten_95;
	}
	public void setRecordsWritten_95(double recordsWritten_95) {
		this.recordsWritten_95 = recordsWritten_95;
	}
	/**
	 * readBytes fills slots 49 to 51 and readRecords fills 52 to 54, independent of bytesRead and
	 * recordsRead.
	 */
	public double getReadBytes_50() {
		return readBytes_50;
	}
	public void setReadBytes_50(double readBytes_50) {
		this.readBytes_50 = readBytes_50;
	}
	public double getReadBytes_75() {
		return readBytes_75;
	}
	public void setReadBytes_75(double readBytes_75) {
		this.readBytes_75 = readBytes_75;
	}
	public double getReadBytes_95() {
		return readBytes_95;
	}
	public void setReadBytes_95(double readBytes_95) {
		this.readBytes_95 = readBytes_95;
	}
	public double getReadRecords_50() {
		return readRecords_50;
	}
	public void setReadRecords_50(double readRecords_50) {
		this.readRecords_50 = readRecords_50;
	}
	public double getReadRecords_75() {
		return readRecords_75;
	}
	public void setReadRecords_75(double readRecords_75) {
		this.readRecords_75 = readRecords_75;
	}
	public double getReadRecords_95() {
		return readRecords_95;
	}
	public void setReadRecords_95(double readRecords_95) {
		this.readRecords_95 = readRecords_95;
	}
	public double getRemoteBlocksFetched_50() {
		return remoteBlocksFetched_50;
	}
	public void setRemoteBlocksFetched_50(double remoteBlocksFetched_50) {
		this.remoteBlocksFetched_50 = remoteBlocksFetched_50;
	}
	public double getRemoteBlocksFetched_75() {
		return remoteBlocksFetched_75;
	}
	public void setRemoteBlocksFetched_75(double remoteBlocksFetched_75) {
		this.remoteBlocksFetched_75 = remoteBlocksFetched_75;
	}
	public double getRemoteBlocksFetched_95() {
		return remoteBlocksFetched_95;
	}
	public void setRemoteBlocksFetched_95(double remoteBlocksFetched_95) {
		this.remoteBlocksFetched_95 = remoteBlocksFetched_95;
	}
	public double getLocalBlocksFetched_50() {
		return localBlocksFetched_50;
	}
	public void setLocalBlocksFetched_50(double localBlocksFetched_50) {
		this.localBlocksFetched_50 = localBlocksFetched_50;
	}
	public double getLocalBlocksFetched_75() {
		return localBlocksFetched_75;
	}
	public void setLocalBlocksFetched_75(double localBlocksFetched_75) {
		this.localBlocksFetched_75 = localBlocksFetched_75;
	}
	public double getLocalBlocksFetched_95() {
		return localBlocksFetched_95;
	}
	public void setLocalBlocksFetched_95(double localBlocksFetched_95) {
		this.localBlocksFetched_95 = localBlocksFetched_95;
	}
	public double getFetchWaitTime_50() {
		return fetchWaitTime_50;
	}
	public void setFetchWaitTime_50(double fetchWaitTime_50) {
		this.fetchWaitTime_50 = fetchWaitTime_50;
	}
	public double getFetchWaitTime_75() {
		return fetchWaitTime_75;
	}
	public void setFetchWaitTime_75(double fetchWaitTime_75) {
		this.fetchWaitTime_75 = fetchWaitTime_75;
	}
	public double getFetchWaitTime_95() {
		return fetchWaitTime_95;
	}
	public void setFetchWaitTime_95(double fetchWaitTime_95) {
		this.fetchWaitTime_95 = fetchWaitTime_95;
	}
	public double getRemoteBytesRead_50() {
		return remoteBytesRead_50;
	}
	public void setRemoteBytesRead_50(double remoteBytesRead_50) {
		this.remoteBytesRead_50 = remoteBytesRead_50;
	}
	public double getRemoteBytesRead_75() {
		return remoteBytesRead_75;
	}
	public void setRemoteBytesRead_75(double remoteBytesRead_75) {
		this.remoteBytesRead_75 = remoteBytesRead_75;
	}
	public double getRemoteBytesRead_95() {
		return remoteBytesRead_95;
	}
	public void setRemoteBytesRead_95(double remoteBytesRead_95) {
		this.remoteBytesRead_95 = remoteBytesRead_95;
	}
	/**
	 * remoteBytesReadToDisk is the 23rd metric, so its three values fill slots 67 to 69.
	 */
	public double getRemoteBytesReadToDisk_50() {
		return remoteBytesReadToDisk_50;
	}
	public void setRemoteBytesReadToDisk_50(double remoteBytesReadToDisk_50) {
		this.remoteBytesReadToDisk_50 = remoteBytesReadToDisk_50;
	}
	public double getRemoteBytesReadToDisk_75() {
		return remoteBytesReadToDisk_75;
	}
	public void setRemoteBytesReadToDisk_75(double remoteBytesReadToDisk_75) {
		this.remoteBytesReadToDisk_75 = remoteBytesReadToDisk_75;
	}
	public double getRemoteBytesReadToDisk_95() {
		return remoteBytesReadToDisk_95;
	}
	public void setRemoteBytesReadToDisk_95(double remoteBytesReadToDisk_95) {
		this.remoteBytesReadToDisk_95 = remoteBytesReadToDisk_95;
	}
	public double getTotalBlocksFetched_50() {
		return totalBlocksFetched_50;
	}
	public void setTotalBlocksFetched_50(double totalBlocksFetched_50) {
		this.totalBlocksFetched_50 = totalBlocksFetched_50;
	}
	public double getTotalBlocksFetched_75() {
		return totalBlocksFetched_75;
	}
	public void setTotalBlocksFetched_75(double totalBlocksFetched_75) {
		this.totalBlocksFetched_75 = totalBlocksFetched_75;
	}
	public double getTotalBlocksFetched_95() {
		return totalBlocksFetched_95;
	}
	public void setTotalBlocksFetched_95(double totalBlocksFetched_95) {
		this.totalBlocksFetched_95 = totalBlocksFetched_95;
	}
	public double getWriteBytes_50() {
		return writeBytes_50;
	}
	public void setWriteBytes_50(double writeBytes_50) {
		this.writeBytes_50 = writeBytes_50;
	}
	public double getWriteBytes_75() {
		return writeBytes_75;
	}
	public void setWriteBytes_75(double writeBytes_75) {
		this.writeBytes_75 = writeBytes_75;
	}
	public double getWriteBytes_95() {
		return writeBytes_95;
	}
	public void setWriteBytes_95(double writeBytes_95) {
		this.writeBytes_95 = writeBytes_95;
	}
	public double getWriteRecords_50() {
		return writeRecords_50;
	}
	public void setWriteRecords_50(double writeRecords_50) {
		this.writeRecords_50 = writeRecords_50;
	}
	public double getWriteRecords_75() {
		return writeRecords_75;
	}
	public void setWriteRecords_75(double writeRecords_75) {
		this.writeRecords_75 = writeRecords_75;
	}
	public double getWriteRecords_95() {
		return writeRecords_95;
	}
	public void setWriteRecords_95(double writeRecords_95) {
		this.writeRecords_95 = writeRecords_95;
	}
	/**
	 * writeTime is the final metric; its values fill slots 79 to 81.
	 */
	public double getWriteTime_50() {
		return writeTime_50;
	}
	public void setWriteTime_50(double writeTime_50) {
		this.writeTime_50 = writeTime_50;
	}
	public double getWriteTime_75() {
		return writeTime_75;
	}
	public void setWriteTime_75(double writeTime_75) {
		this.writeTime_75 = writeTime_75;
	}
	public double getWriteTime_95() {
		return writeTime_95;
	}
	/**
	 * Like every setter, this only stores the value. The figure that reaches the output is decided
	 * when printResult divides it by the set size at the time of that call, not at the time of
	 * setting.
	 */
	public void setWriteTime_95(double writeTime_95) {
		this.writeTime_95 = writeTime_95;
	}
	
	// Space-separated values, each divided by the number of application IDs
	public String printResult(){
		// The builder is created per call, and nothing in the object is changed by printing.
		// Repeated calls return the same line until a setter runs or the set changes.
		// appIDSet.size() is read again for each of the 81 values rather than read once.
		StringBuilder finalString=new StringBuilder();
		
    // Worked case: executorDeserializeTime_50 = 30 with two IDs gives 30.0 / 2 = 15.0, appended as
    // "15.0". The int size is promoted to double, so the quotient keeps its fractional part.
    finalString.append((executorDeserializeTime_50/appIDSet.size()));
    // A separator follows every value except the last, so the line holds 81 values and 80 single
    // spaces, with no leading or trailing space.
    finalString.append(" ");
    finalString.append((executorDeserializeTime_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((executorDeserializeTime_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((executorDeserializeCpuTime_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((executorDeserializeCpuTime_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((executorDeserializeCpuTime_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((executorRunTime_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((executorRunTime_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((executorRunTime_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((executorCpuTime_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((executorCpuTime_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((executorCpuTime_95/appIDSet.size()));
    finalString.append(" ");
    // StringBuilder.append(double) uses Double.toString, which switches to scientific notation at
    // 10^7 and above or below 10^-3. A resultSize_50 of 25,000,000 over one ID prints as 2.5E7, so
    // anything parsing this line must accept that form.
    finalString.append((resultSize_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((resultSize_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((resultSize_95/appIDSet.size()));
    finalString.append(" ");
    // Slots 16 to 18. Each append pairs one field with the same divisor, so the relative order of
    // values within a metric, such as 50 versus 75 versus 95, survives the division unchanged when
    // the set size is positive.
    finalString.append((jvmGcTime_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((jvmGcTime_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((jvmGcTime_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((resultSerializationTime_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((resultSerializationTime_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((resultSerializationTime_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((gettingResultTime_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((gettingResultTime_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((gettingResultTime_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((schedulerDelay_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((schedulerDelay_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((schedulerDelay_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((peakExecutionMemory_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((peakExecutionMemory_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((peakExecutionMemory_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((memoryBytesSpilled_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((memoryBytesSpilled_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((memoryBytesSpilled_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((diskBytesSpilled_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((diskBytesSpilled_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((diskBytesSpilled_95/appIDSet.size()));
    finalString.append(" ");
    // bytesRead starts at slot 37; the 36 values before it cover the executor, result, scheduling,
    // memory and spill metrics.
    finalString.append((bytesRead_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((bytesRead_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((bytesRead_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((recordsRead_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((recordsRead_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((recordsRead_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((bytesWritten_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((bytesWritten_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((bytesWritten_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((recordsWritten_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((recordsWritten_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((recordsWritten_95/appIDSet.size()));
    finalString.append(" ");
    // readBytes starts at slot 49, which is exactly halfway through the 27 metrics' worth of
    // slots, 16 metrics times three plus one.
    finalString.append((readBytes_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((readBytes_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((readBytes_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((readRecords_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((readRecords_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((readRecords_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((remoteBlocksFetched_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((remoteBlocksFetched_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((remoteBlocksFetched_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((localBlocksFetched_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((localBlocksFetched_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((localBlocksFetched_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((fetchWaitTime_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((fetchWaitTime_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((fetchWaitTime_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((remoteBytesRead_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((remoteBytesRead_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((remoteBytesRead_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((remoteBytesReadToDisk_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((remoteBytesReadToDisk_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((remoteBytesReadToDisk_95/appIDSet.size()));
    finalString.append(" ");
    // totalBlocksFetched is printed at slots 70 to 72 from its own stored values, not computed
    // from the remote and local block counts printed earlier.
    finalString.append((totalBlocksFetched_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((totalBlocksFetched_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((totalBlocksFetched_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((writeBytes_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((writeBytes_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((writeBytes_95/appIDSet.size()));
    finalString.append(" ");
    finalString.append((writeRecords_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((writeRecords_75/appIDSet.size()));
    finalString.append(" ");
    finalString.append((writeRecords_95/appIDSet.size()));
    finalString.append(" ");
    // The final three values; writeTime_95 at slot 81 is the last token of the line.
    finalString.append((writeTime_50/appIDSet.size()));
    finalString.append(" ");
    finalString.append((writeTime_75/appIDSet.size()));
    finalString.append(" ");
    // No space and no line terminator follow this value, so a caller writing several results to a
    // stream must add its own newline.
    finalString.append((writeTime_95/appIDSet.size()));
		// Splitting the returned text on single spaces yields exactly 81 tokens whenever the set
		// is non-null. Each token is a decimal, scientific, NaN or Infinity form from
		// Double.toString.
		return finalString.toString();
	}

}
