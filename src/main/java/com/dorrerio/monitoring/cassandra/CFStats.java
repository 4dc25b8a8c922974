/*
 * Holds one snapshot of metrics for a single keySpaceName and columnFamily pair as a mutable bean
 * that callers fill through setters and then read back or print. Every metric field is a public
 * Object that starts as Integer 0. Each setter does one of three things: it stores the argument as
 * given, or it converts it with Utils.getDoubleValueFromObject and keeps the String from
 * Utils.fmtDouble, or it first swaps a "NaN" text form for Integer 0. No setter reads another
 * field, so calls may come in any order and the last write to a field wins. toString joins every
 * field into one line.
 */
package com.dorrerio.monitoring.cassandra;

import com.dorrerio.monitoring.common.Utils;

public class CFStats {
	/**
	 * Both names start as empty strings rather than null, so toString prints "" until they are
	 * set. Their setters store the argument as given, null included.
	 */
	public String keySpaceName="";
	public String columnFamily="";
	/**
	 * Each metric is declared Object and starts as boxed Integer 0. After setters run, a field may
	 * hold the caller's own object, a formatted String, or Integer 0 from a NaN guard, so readers
	 * must not assume one runtime type. The fields are public, and assigning them directly skips
	 * any formatting their setters apply.
	 */
	public Object liveSSTableCount=0;
	public Object pendingTasks=0;
	public Object memtableSwitchCount=0;
	public Object liveDiskSpaceUsed=0;
	public Object totalDiskSpaceUsed=0;
	public Object memtableColumnsCount=0;
	public Object memtableDataSize=0;
	public Object readCount=0;
	public Object writeCount=0;
	public Object bloomFilterFalsePositives=0;
	public Object bloomFilterSpaceUsed=0;
	public Object compactedRowMinimumSize=0;
	public Object compactedRowMaximumSize=0;
	public Object compactedRowMeanSize=0;
	public Object readLatency=0;
	public Object writeLatency=0;
	
	/**
	 * Both of these keep exactly what their setters receive, with no conversion or NaN check.
	 */
	public Object bloomFilterFalseRatio=0;
	public Object numberofKeysEstimate=0;

	/**
	 * The threshold, latency-total and recent-bloom fields in this block are stored unconverted.
	 * They keep whatever numeric or text type the caller supplied.
	 */
	public Object minimumCompactionThreshold=0;
	public Object maximumCompactionThreshold=0;
	public Object totalReadLatencyMicros=0;
	public Object totalWriteLatencyMicros=0;
	public Object recentWriteLatencyMicros=0;
	public Object droppableTombstoneRatio=0;
	public Object recentBloomFilterFalsePositives=0;
	public Object recentBloomFilterFalseRatio=0;
	public Object compressionRatio=0;
	public Object unleveledSSTables=0;
	public Object SSTableMax=0;
	public Object SSTableCount=0;
	public Object SSTableMin=0;
	public Object SSTablePercentile50th=0;
	public Object SSTableMean=0;
	public Object SSTableStdDev=0;
	public Object SSTablePercentile75th=0;
	public Object SSTablePercentile95th=0;
	public Object SSTablePercentile98th=0;
	public Object SSTablePercentile99th=0;
	public Object SSTablePercentile999th=0;
	
	/**
	 * Of the read-side statistics, only setReadMean has a NaN guard. Min, max and every percentile
	 * setter always go through Utils formatting.
	 */
	public Object readMean=0;
	public Object readMin=0;
	public Object readMax=0;
	public Object read50thPercentile=0;
	public Object read95thPercentile=0;
	public Object read99thPercentile=0;
	
	/**
	 * The six rate fields (three read, three write) are each replaced by a formatted String once
	 * their setter runs.
	 */
	public Object readoneMinuteRate=0;
	
	public Object readfiveMinuteRate=0;
	public Object readfifteenMinuteRate=0;
	
	public Object writeMean=0;
	public Object writeMin=0;
	
	public Object writeMax=0;
	public Object write50thPercentile=0;
	public Object write95thPercentile=0;
	public Object write99thPercentile=0;
	
	public Object writeoneMinuteRate=0;
	
	public Object writefiveMinuteRate=0;
	public Object writefifteenMinuteRate=0;  
	public Object read75thPercentile=0;
	public Object read98thPercentile=0;
	public Object read999thPercentile=0;
	
	public Object write75thPercentile=0;
	public Object write98thPercentile=0;
	public Object write999thPercentile=0;
	
	public Object getReadoneMinuteRate() {
		return readoneMinuteRate;
	}
	/**
	 * The incoming object becomes a Double through Utils and then a String through
	 * Utils.fmtDouble, and only the String is kept. getReadoneMinuteRate therefore returns text,
	 * not the number passed in. The other five rate setters below follow the same two steps.
	 */
	public void setReadoneMinuteRate(Object readoneMinuteRate) {
		
		Double RateValue = Utils.getDoubleValueFromObject(readoneMinuteRate);	
		String fmtReadOneMinuteRate = Utils.fmtDouble(RateValue);
		
		this.readoneMinuteRate = fmtReadOneMinuteRate;
	}
	
	
	public Object getReadfiveMinuteRate() {
		return readfiveMinuteRate;
	}
	public void setReadfiveMinuteRate(Object readfiveMinuteRate) {
		Double RateValue = Utils.getDoubleValueFromObject(readfiveMinuteRate);	
		String fmtReadFiveMinuteRate = Utils.fmtDouble(RateValue);
		this.readfiveMinuteRate = fmtReadFiveMinuteRate;
	}
	
	
	public Object getReadfifteenMinuteRate() {
		return readfifteenMinuteRate;
	}
	public void setReadfifteenMinuteRate(Object readfifteenMinuteRate) {
		Double RateValue = Utils.getDoubleValueFromObject(readfifteenMinuteRate);	
		String fmtReadfifteenMinuteRate = Utils.fmtDouble(RateValue);
		this.readfifteenMinuteRate = fmtReadfifteenMinuteRate;
	}
	
	
	public Object getWriteoneMinuteRate() {
		return writeoneMinuteRate;
	}
	public void setWriteoneMinuteRate(Object writeoneMinuteRate) {
		
		Double RateValue = Utils.getDoubleValueFromObject(writeoneMinuteRate);	
		String fmtWriteoneMinuteRate = Utils.fmtDouble(RateValue);
		this.writeoneMinuteRate = fmtWriteoneMinuteRate;
	}
	
	
	public Object getWritefiveMinuteRate() {
		return writefiveMinuteRate;
	}
	public void setWritefiveMinuteRate(Object writefiveMinuteRate) {
		Double RateValue = Utils.getDoubleValueFromObject(writefiveMinuteRate);	
		String fmtWritefiveMinuteRate = Utils.fmtDouble(RateValue);
		this.writefiveMinuteRate = fmtWritefiveMinuteRate;
		
	}
	public Object getWritefifteenMinuteRate() {
		return writefifteenMinuteRate;
	}
	public void setWritefifteenMinuteRate(Object writefifteenMinuteRate) {
		Double RateValue = Utils.getDoubleValueFromObject(writefifteenMinuteRate);	
		String fmtWritefifteenMinuteRate = Utils.fmtDouble(RateValue);
		this.writefifteenMinuteRate = fmtWritefifteenMinuteRate;
	}
	
	
	public Object getNumberofKeysEstimate() {
		return numberofKeysEstimate;
	}
	/**
	 * Stored as given, unlike the size-like fields, which are formatted.
	 */
	public void setNumberofKeysEstimate(Object numberofKeysEstimate) {
		this.numberofKeysEstimate = numberofKeysEstimate;
	}
	public String getKeySpaceName() {
		return keySpaceName;
	}
	public void setKeySpaceName(String keySpaceName) {
		this.keySpaceName = keySpaceName;
	}
	public String getColumnFamily() {
		return columnFamily;
	}
	public void setColumnFamily(String columnFamily) {
		this.columnFamily = columnFamily;
	}
	public Object getLiveSSTableCount() {
		return liveSSTableCount;
	}
	public void setLiveSSTableCount(Object liveSSTableCount) {
		this.liveSSTableCount = liveSSTableCount;
	}
	public Object getPendingTasks() {
		return pendingTasks;
	}
	public void setPendingTasks(Object pendingTasks) {
		this.pendingTasks = pendingTasks;
	}
	public Object getMemtableSwitchCount() {
		return memtableSwitchCount;
	}
	public void setMemtableSwitchCount(Object memtableSwitchCount) {
		this.memtableSwitchCount = memtableSwitchCount;
	}
	public Object getLiveDiskSpaceUsed() {
		return liveDiskSpaceUsed;
	}
	/**
	 * Formatted the same way as the rates. The live and total disk values are set independently,
	 * and nothing here compares them.
	 */
	public void setLiveDiskSpaceUsed(Object liveDiskSpaceUsed) {
		Double liveDiskSpace  = Utils.getDoubleValueFromObject(liveDiskSpaceUsed);
		String fmtliveDiskSpace = Utils.fmtDouble(liveDiskSpace);
		this.liveDiskSpaceUsed = fmtliveDiskSpace;
	}
	public Object getTotalDiskSpaceUsed() {
		return totalDiskSpaceUsed;
	}
	public void setTotalDiskSpaceUsed(Object totalDiskSpaceUsed) {
		Double totalDiskSpace = Utils.getDoubleValueFromObject(totalDiskSpaceUsed);
		String fmttotalDiskSpace = Utils.fmtDouble(totalDiskSpace);
		this.totalDiskSpaceUsed = fmttotalDiskSpace;
	}
	public Object getMemtableColumnsCount() {
		return memtableColumnsCount;
	}
	/**
	 * The column count is stored raw, while the neighbouring memtableDataSize setter formats its
	 * value to a String.
	 */
	public void setMemtableColumnsCount(Object memtableColumnsCount) {
		this.memtableColumnsCount = memtableColumnsCount;
	}
	public Object getMemtableDataSize() {
		return memtableDataSize;
	}
	public void setMemtableDataSize(Object memtableDataSize) {
		
		Double memtableData = Utils.getDoubleValueFromObject(memtableDataSize);
		String fmtmemtableData = Utils.fmtDouble(memtableData);
		this.memtableDataSize = fmtmemtableData;
	}
	public Object getReadCount() {
		return readCount;
	}
	public void setReadCount(Object readCount) {
		this.readCount = readCount;
	}
	public Object getWriteCount() {
		return writeCount;
	}
	public void setWriteCount(Object writeCount) {
		this.writeCount = writeCount;
	}
	public Object getBloomFilterFalsePositives() {
		return bloomFilterFalsePositives;
	}
	public void setBloomFilterFalsePositives(Object bloomFilterFalsePositives) {
		this.bloomFilterFalsePositives = bloomFilterFalsePositives;
	}
	public Object getBloomFilterSpaceUsed() {
		return bloomFilterSpaceUsed;
	}
	/**
	 * Space used is formatted, but the false-positive count above and the false ratio further down
	 * are stored raw.
	 */
	public void setBloomFilterSpaceUsed(Object bloomFilterSpaceUsed) {
		Double bloomsize = Utils.getDoubleValueFromObject(bloomFilterSpaceUsed);
		String fmtkeyspaceFlushWriterOpen = Utils.fmtDouble(bloomsize);
		this.bloomFilterSpaceUsed = fmtkeyspaceFlushWriterOpen;
	}
	
	public Object getCompactedRowMinimumSize() {
		return compactedRowMinimumSize;
	}
	/**
	 * The minimum, maximum and mean row sizes are each formatted on their own. Nothing checks that
	 * min ≤ mean ≤ max.
	 */
	public void setCompactedRowMinimumSize(Object compactedRowMinimumSize) {
		Double cRowMinSize = Utils.getDoubleValueFromObject(compactedRowMinimumSize);
		String fmtcRowMinSize = Utils.fmtDouble(cRowMinSize);
		this.compactedRowMinimumSize = fmtcRowMinSize;
	}
	public Object getCompactedRowMaximumSize() {
		return compactedRowMaximumSize;
	}
	public void setCompactedRowMaximumSize(Object compactedRowMaximumSize) {
		Double cRowMaxSize = Utils.getDoubleValueFromObject(compactedRowMaximumSize);
		String fmtcRowMaxSize = Utils.fmtDouble(cRowMaxSize);
		this.compactedRowMaximumSize = fmtcRowMaxSize;
	}
	public Object getCompactedRowMeanSize() {
		return compactedRowMeanSize;
	}
	public void setCompactedRowMeanSize(Object compactedRowMeanSize) {
		Double cRowMeanSize = Utils.getDoubleValueFromObject(compactedRowMeanSize);
		String fmtcRowMeanSize = Utils.fmtDouble(cRowMeanSize);
		this.compactedRowMeanSize = fmtcRowMeanSize;
	}
	public Object getReadLatency() {
		return readLatency;
	}
	/**
	 * The check compares the argument's string form with "NaN". Double.NaN + "" gives "NaN", so
	 * Integer 0 is stored. The String "NaN" also matches. A value such as 1.5 goes to the Utils
	 * branch instead and is stored as a String, so this field can end up as either Integer or
	 * String.
	 */
	public void setReadLatency(Object readLatency) {
		if((readLatency+"").equals("NaN")){
			this.readLatency =0;
		}else {
			Double cReadLatency = Utils.getDoubleValueFromObject(readLatency);
			String fmtcReadLatency = Utils.fmtDouble(cReadLatency);
			this.readLatency = fmtcReadLatency;
		}
	}
	public Object getWriteLatency() {
		return writeLatency;
	}
	/**
	 * Follows the same NaN-to-Integer-0 rule as setReadLatency, otherwise formats through Utils.
	 */
	public void setWriteLatency(Object writeLatency) {
		if((writeLatency+"").equals("NaN")){
			this.writeLatency =0;
		} else {
			Double cWriteLatency = Utils.getDoubleValueFromObject(writeLatency);
			String fmtcWriteLatency = Utils.fmtDouble(cWriteLatency);
			this.writeLatency = fmtcWriteLatency;
		}
	}
	
	public Object getBloomFilterFalseRatio() {
		return bloomFilterFalseRatio;
	}
	public void setBloomFilterFalseRatio(Object bloomFilterFalseRatio) {
		this.bloomFilterFalseRatio = bloomFilterFalseRatio;
	}
	public Object getMinimumCompactionThreshold() {
		return minimumCompactionThreshold;
	}
	public void setMinimumCompactionThreshold(Object minimumCompactionThreshold) {
		this.minimumCompactionThreshold = minimumCompactionThreshold;
	}
	public Object getMaximumCompactionThreshold() {
		return maximumCompactionThreshold;
	}
	public void setMaximumCompactionThreshold(Object maximumCompactionThreshold) {
		this.maximumCompactionThreshold = maximumCompactionThreshold;
	}
	public Object getTotalReadLatencyMicros() {
		return totalReadLatencyMicros;
	}
	public void setTotalReadLatencyMicros(Object totalReadLatencyMicros) {
		this.totalReadLatencyMicros = totalReadLatencyMicros;
	}
	public Object getTotalWriteLatencyMicros() {
		return totalWriteLatencyMicros;
	}
	public void setTotalWriteLatencyMicros(Object totalWriteLatencyMicros) {
		this.totalWriteLatencyMicros = totalWriteLatencyMicros;
	}
	public Object getRecentWriteLatencyMicros() {
		return recentWriteLatencyMicros;
	}
	public void setRecentWriteLatencyMicros(Object recentWriteLatencyMicros) {
		this.recentWriteLatencyMicros = recentWriteLatencyMicros;
	}
	public Object getDroppableTombstoneRatio() {
		return droppableTombstoneRatio;
	}
	/**
	 * Has no NaN guard, unlike the latency setters, so a NaN argument goes straight to Utils
	 * conversion.
	 */
	public void setDroppableTombstoneRatio(Object droppableTombstoneRatio) {
		
		Double drpTomboRatio = Utils.getDoubleValueFromObject(droppableTombstoneRatio);
		String fmtdrpTomboRatio = Utils.fmtDouble(drpTomboRatio);
		
		this.droppableTombstoneRatio = fmtdrpTomboRatio;
	}
	public Object getRecentBloomFilterFalsePositives() {
		return recentBloomFilterFalsePositives;
	}
	public void setRecentBloomFilterFalsePositives(Object recentBloomFilterFalsePositives) {
		this.recentBloomFilterFalsePositives = recentBloomFilterFalsePositives;
	}
	public Object getRecentBloomFilterFalseRatio() {
		return recentBloomFilterFalseRatio;
	}
	public void setRecentBloomFilterFalseRatio(Object recentBloomFilterFalseRatio) {
		this.recentBloomFilterFalseRatio = recentBloomFilterFalseRatio;
	}
	public Object getCompressionRatio() {
		return compressionRatio;
	}
	/**
	 * Formatted through Utils with no NaN guard.
	 */
	public void setCompressionRatio(Object compressionRatio) {
		
		Double cRatio = Utils.getDoubleValueFromObject(compressionRatio);
		String fmtcRatio = Utils.fmtDouble(cRatio);
		
		this.compressionRatio = fmtcRatio;
	}
	public Object getUnleveledSSTables() {
		return unleveledSSTables;
	}
	public void setUnleveledSSTables(Object unleveledSSTables) {
		this.unleveledSSTables = unleveledSSTables;
	}
	public Object getSSTableMax() {
		return SSTableMax;
	}
	/**
	 * Max and count are stored as given. Only min, mean and standard deviation in this SSTable
	 * group get special handling.
	 */
	public void setSSTableMax(Object sSTableMax) {
		this.SSTableMax = sSTableMax;
	}
	public Object getSSTableCount() {
		return SSTableCount;
	}
	public void setSSTableCount(Object sSTableCount) {
		this.SSTableCount = sSTableCount;
	}
	public Object getSSTableMin() {
		return SSTableMin;
	}
	/**
	 * A "NaN" string form becomes Integer 0. Any other value is stored unconverted, not formatted,
	 * unlike setSSTableMean.
	 */
	public void setSSTableMin(Object sSTableMin) {
		if((sSTableMin+"").equals("NaN")){
			this.SSTableMin =0;
		}else{
		this.SSTableMin = sSTableMin;
		}
	}
	public Object getSSTablePercentile50th() {
		return SSTablePercentile50th;
	}
	/**
	 * The 50th, 75th, 95th, 98th, 99th and 999th SSTable percentile setters all store their
	 * argument as given.
	 */
	public void setSSTablePercentile50th(Object sSTablePercentile50th) {
		
		this.SSTablePercentile50th = sSTablePercentile50th;
	}
	public Object getSSTableMean() {
		return SSTableMean;
	}
	/**
	 * Applies the NaN guard and then formats. For example, Double.NaN stores Integer 0, while 2.0
	 * is passed through Utils and stored as a String.
	 */
	public void setSSTableMean(Object sSTableMean) {
		
		if((sSTableMean+"").equals("NaN")){
			this.SSTableMean = 0;
		}else {
			 Double sPMean = Utils.getDoubleValueFromObject(sSTableMean);
			String fmtsPMean = Utils.fmtDouble(sPMean);
			this.SSTableMean = fmtsPMean;
		}
	}
	public Object getSSTableStdDev() {
		return SSTableStdDev;
	}
	/**
	 * Formatted without a NaN check, so a NaN argument reaches Utils.getDoubleValueFromObject.
	 */
	public void setSSTableStdDev(Object sSTableStdDev) {
		
		Double sPStdDev = Utils.getDoubleValueFromObject(sSTableStdDev);
		String fmtsPStdDev = Utils.fmtDouble(sPStdDev);
		
		this.SSTableStdDev = fmtsPStdDev;
	}
	public Object getSSTablePercentile75th() {
		return SSTablePercentile75th;
	}
	public void setSSTablePercentile75th(Object sSTablePercentile75th) {
		this.SSTablePercentile75th = sSTablePercentile75th;
	}
	public Object getSSTablePercentile95th() {
		return SSTablePercentile95th;
	}
	public void setSSTablePercentile95th(Object sSTablePercentile95th) {
		this.SSTablePercentile95th = sSTablePercentile95th;
	}
	public Object getSSTablePercentile98th() {
		return SSTablePercentile98th;
	}
	public void setSSTablePercentile98th(Object sSTablePercentile98th) {
		
		this.SSTablePercentile98th = sSTablePercentile98th;
	}
	public Object getSSTablePercentile99th() {
		return SSTablePercentile99th;
	}
	public void setSSTablePercentile99th(Object sSTablePercentile99th) {
		this.SSTablePercentile99th = sSTablePercentile99th;
	}
	public Object getSSTablePercentile999th() {
		return SSTablePercentile999th;
	}
	public void setSSTablePercentile999th(Object sSTablePercentile999th) {
		
		this.SSTablePercentile999th = sSTablePercentile999th;
	}
	public Object getReadMean() {
		return readMean;
	}
	/**
	 * A "NaN" string form stores Integer 0. Otherwise the value is converted and formatted like
	 * the other read statistics.
	 */
	public void setReadMean(Object readMean) {
		if((readMean+"").equals("NaN")){
			this.readMean =0;
		}else{
		Double cReadMean = Utils.getDoubleValueFromObject(readMean);
		String fmtcReadMean = Utils.fmtDouble(cReadMean);
		this.readMean = fmtcReadMean;
		}
	}
	public Object getReadMin() {
		return readMin;
	}
	/**
	 * Min and max are formatted independently, with no NaN guard and no ordering check between
	 * them.
	 */
	public void setReadMin(Object readMin) {
		Double cReadMin = Utils.getDoubleValueFromObject(readMin);
		String fmtcReadMin = Utils.fmtDouble(cReadMin);
		this.readMin = fmtcReadMin;
	}
	public Object getReadMax() {
		return readMax;
	}
	public void setReadMax(Object readMax) {
		Double cReadMax = Utils.getDoubleValueFromObject(readMax);
		String fmtcReadMax = Utils.fmtDouble(cReadMax);
		this.readMax = fmtcReadMax;
	}
	public Object getRead50thPercentile() {
		return read50thPercentile;
	}
	public void setRead50thPercentile(Object read50thPercentile) {
		Double cRead50Percentile = Utils.getDoubleValueFromObject(read50thPercentile);
		String fmtcRead50Percentile = Utils.fmtDouble(cRead50Percentile);
		this.read50thPercentile = fmtcRead50Percentile;
	}
	public Object getRead95thPercentile() {
		return read95thPercentile;
	}
	public void setRead95thPercentile(Object read95thPercentile) {
		Double cRead95Percentile = Utils.getDoubleValueFromObject(read95thPercentile);
		String fmtcRead95Percentile = Utils.fmtDouble(cRead95Percentile);
		this.read95thPercentile = fmtcRead95Percentile;
	}
	public Object getRead99thPercentile() {
		return read99thPercentile;
	}
	public void setRead99thPercentile(Object read99thPercentile) {
		Double cRead99Percentile = Utils.getDoubleValueFromObject(read99thPercentile);
		String fmtcRead99Percentile = Utils.fmtDouble(cRead99Percentile);
		this.read99thPercentile = fmtcRead99Percentile;
	}
	
	public Object getWriteMean() {
		return writeMean;
	}
	/**
	 * Applies the same NaN guard as setReadMean, so an idle write histogram reads as Integer 0
	 * rather than text.
	 */
	public void setWriteMean(Object writeMean) {
		if((writeMean+"").equals("NaN")){
			this.writeMean =0;
		}
		else{
			Double cWriteMean = Utils.getDoubleValueFromObject(writeMean);
			 String fmtcWriteMean = Utils.fmtDouble(cWriteMean);
			this.writeMean = fmtcWriteMean;
		}
		
	}
	public Object getWriteMin() {
		return writeMin;
	}
	/**
	 * Like the read side, the write min, max and percentile setters always format through Utils,
	 * with no NaN guard.
	 */
	public void setWriteMin(Object writeMin) {
		
		Double cWriteMin = Utils.getDoubleValueFromObject(writeMin);
		String fmtcWriteMin = Utils.fmtDouble(cWriteMin);
		this.writeMin = fmtcWriteMin;
	}
	public Object getWriteMax() {
		return writeMax;
	}
	public void setWriteMax(Object writeMax) {
		
		Double cWriteMax = Utils.getDoubleValueFromObject(writeMax);
		String fmtcWriteMax = Utils.fmtDouble(cWriteMax);
		this.writeMax = fmtcWriteMax;
	}
	public Object getWrite50thPercentile() {
		return write50thPercentile;
	}
	public void setWrite50thPercentile(Object write50thPercentile) {
		
		Double cWrite50Percentile = Utils.getDoubleValueFromObject(write50thPercentile);
		String fmtcWrite50Percentile = Utils.fmtDouble(cWrite50Percentile);
		this.write50thPercentile = fmtcWrite50Percentile;
	}
	public Object getWrite95thPercentile() {
		return write95thPercentile;
	}
	public void setWrite95thPercentile(Object write95thPercentile) {
		Double cWrite95Percentile = Utils.getDoubleValueFromObject(write95thPercentile);
		String fmtcWrite95Percentile = Utils.fmtDouble(cWrite95Percentile);
		this.write95thPercentile = fmtcWrite95Percentile;
	}
	public Object getWrite99thPercentile() {
		return write99thPercentile;
	}
	public void setWrite99thPercentile(Object write99thPercentile) {
		Double cWrite99Percentile = Utils.getDoubleValueFromObject(write99thPercentile);
		String fmtcWrite99Percentile = Utils.fmtDouble(cWrite99Percentile);
		this.write99thPercentile = fmtcWrite99Percentile;
	}
	public Object getRead98thPercentile() {
		return read98thPercentile;
	}
	/**
	 * The 75th, 98th and 999th percentile setters for reads and writes follow the same
	 * convert-then-format path as the 50th, 95th and 99th ones.
	 */
	public void setRead98thPercentile(Object read98thPercentile) {
		Double cRead98Percentile = Utils.getDoubleValueFromObject(read98thPercentile);
		String fmtcRead98Percentile = Utils.fmtDouble(cRead98Percentile);
		this.read98thPercentile = fmtcRead98Percentile;
	}
	public Object getWrite98thPercentile() {
		return write98thPercentile;
	}
	public void setWrite98thPercentile(Object write98thPercentile) {
		Double cWrite98Percentile = Utils.getDoubleValueFromObject(write98thPercentile);
		String fmtcWrite98Percentile = Utils.fmtDouble(cWrite98Percentile);
		this.write98thPercentile = fmtcWrite98Percentile;
	}
	public Object getRead75thPercentile() {
		return read75thPercentile;
	}
	public void setRead75thPercentile(Object read75thPercentile) {
		Double cRead75Percentile = Utils.getDoubleValueFromObject(read75thPercentile);
		String fmtcRead75Percentile = Utils.fmtDouble(cRead75Percentile);
		this.read75thPercentile = fmtcRead75Percentile;
	}
	public Object getRead999thPercentile() {
		return read999thPercentile;
	}
	public void setRead999thPercentile(Object read999thPercentile) {
		Double cRead999Percentile = Utils.getDoubleValueFromObject(read999thPercentile);
		String fmtcRead999Percentile = Utils.fmtDouble(cRead999Percentile);
		this.read999thPercentile = fmtcRead999Percentile;
	}
	public Object getWrite75thPercentile() {
		return write75thPercentile;
	}
	public void setWrite75thPercentile(Object write75thPercentile) {
		Double cWrite75Percentile = Utils.getDoubleValueFromObject(write75thPercentile);
		String fmtcWrite75Percentile = Utils.fmtDouble(cWrite75Percentile);
		this.write75thPercentile = fmtcWrite75Percentile;
	}
	public Object getWrite999thPercentile() {
		return write999thPercentile;
	}
	public void setWrite999thPercentile(Object write999thPercentile) {
		Double cWrite999Percentile = Utils.getDoubleValueFromObject(write999thPercentile);
		String fmtcwWrite999Percentile = Utils.fmtDouble(cWrite999Percentile);
		this.write999thPercentile = fmtcwWrite999Percentile;
	}
	/**
	 * Prints each field through string concatenation, so a field holding Integer 0 and one holding
	 * a formatted String show up differently, and a null name prints as "null".
	 */
	@Override
	public String toString() {
		return "CFStats [keySpaceName=" + keySpaceName + ", columnFamily=" + columnFamily + ", liveSSTableCount="
				+ liveSSTableCount + ", pendingTasks=" + pendingTasks + ", memtableSwitchCount=" + memtableSwitchCount
				+ ", liveDiskSpaceUsed=" + liveDiskSpaceUsed + ", totalDiskSpaceUsed=" + totalDiskSpaceUsed
				+ ", memtableColumnsCount=" + memtableColumnsCount + ", memtableDataSize=" + memtableDataSize
				+ ", readCount=" + readCount + ", writeCount=" + writeCount + ", bloomFilterFalsePositives="
				+ bloomFilterFalsePositives + ", bloomFilterSpaceUsed=" + bloomFilterSpaceUsed
				+ ", compactedRowMinimumSize=" + compactedRowMinimumSize + ", compactedRowMaximumSize="
				+ compactedRowMaximumSize + ", compactedRowMeanSize=" + compactedRowMeanSize + ", readLatency="
				+ readLatency + ", writeLatency=" + writeLatency + ", bloomFilterFalseRatio=" + bloomFilterFalseRatio
				+ ", numberofKeysEstimate=" + numberofKeysEstimate + ", minimumCompactionThreshold="
				+ minimumCompactionThreshold + ", maximumCompactionThreshold=" + maximumCompactionThreshold
				+ ", totalReadLatencyMicros=" + totalReadLatencyMicros + ", totalWriteLatencyMicros="
				+ totalWriteLatencyMicros + ", recentWriteLatencyMicros=" + recentWriteLatencyMicros
				+ ", droppableTombstoneRatio=" + droppableTombstoneRatio + ", recentBloomFilterFalsePositives="
				+ recentBloomFilterFalsePositives + ", recentBloomFilterFalseRatio=" + recentBloomFilterFalseRatio
				+ ", compressionRatio=" + compressionRatio + ", unleveledSSTables=" + unleveledSSTables
				+ ", SSTableMax=" + SSTableMax + ", SSTableCount=" + SSTableCount + ", SSTableMin=" + SSTableMin
				+ ", SSTablePercentile50th=" + SSTablePercentile50th + ", SSTableMean=" + SSTableMean
				+ ", SSTableStdDev=" + SSTableStdDev + ", SSTablePercentile75th=" + SSTablePercentile75th
				+ ", SSTablePercentile95th=" + SSTablePercentile95th + ", SSTablePercentile98th=" + SSTablePercentile98th
				+ ", SSTablePercentile99th=" + SSTablePercentile99th + ", SSTablePercentile999th="
				+ SSTablePercentile999th + ", readMean=" + readMean + ", readMin=" + readMin + ", readMax=" + readMax
				+ ", read50thPercentile=" + read50thPercentile + ", read95thPercentile=" + read95thPercentile
				+ ", read99thPercentile=" + read99thPercentile + ", readoneMinuteRate=" + readoneMinuteRate
				+ ", readfiveMinuteRate=" + readfiveMinuteRate + ", readfifteenMinuteRate=" + readfifteenMinuteRate
				+ ", writeMean=" + writeMean + ", writeMin=" + writeMin + ", writeMax=" + writeMax
				+ ", write50thPercentile=" + write50thPercentile + ", write95thPercentile=" + write95thPercentile
				+ ", write99thPercentile=" + write99thPercentile + ", writeoneMinuteRate=" + writeoneMinuteRate
				+ ", writefiveMinuteRate=" + writefiveMinuteRate + ", writefifteenMinuteRate=" + writefifteenMinuteRate
				+ ", read75thPercentile=" + read75thPercentile + ", read98thPercentile=" + read98thPercentile
				+ ", read999thPercentile=" + read999thPercentile + ", write75thPercentile=" + write75thPercentile
				+ ", write98thPercentile=" + write98thPercentile + ", write999thPercentile=" + write999thPercentile
				+ "]";
	}
	
	
}
