/*
 * Holds one sample of per-file SQL Server I/O counters and latencies as strings, and turns two
 * samples into one space-separated output line. A caller fills the current sample through the
 * setters, then calls printResult with the previous sample. printResult uses getAvgValueInKb to
 * parse each counter pair, take the differences and produce kilobytes per operation for data and
 * log reads and writes. With no previous sample those four averages print as zero, while the raw
 * counters are still printed. Parse failures are logged through the CmonLog given to the
 * constructor and give zero rather than an exception.
 */
package com.dorrerio.monitoring.db.mssql;

import monitor.common.CmonLog;

public class MSSqlIoStats {
	
	/**
	 * Tag passed to CmonLog so that error entries from getAvgValueInKb name this class.
	 */
	String className = "MSSqlIoStats";
	/**
	 * Every counter and latency starts as "0", so a field whose setter was never called still
	 * parses as a number in getAvgValueInKb and prints as 0 in printResult.
	 */
	private String dataFileBytesRead = "0";
	private String dataFileBytesWrite = "0";
	private String dataFileIoStalls = "0";
	private String dataFileRead = "0";
	private String dataFileWrite = "0";
	private String logFileBytesRead = "0";
	private String logFileBytesWrite = "0";
	private String logFileIoStalls = "0";
	private String logFileRead = "0";
	private String logFileWrite = "0";
	
	private String perReadIo = "0";
	
	private String dataFileReadLatency = "0";
	private String dataFileWriteLatency = "0";
	private String logFileReadLatency = "0";
	private String logFileWriteLatency = "0";
	
	private String dataFileAvgReadLatency = "0";
	private String dataFileAvgWriteLatency = "0";
	private String logFileAvgReadLatency = "0";
	private String logFileAvgWriteLatency = "0";
	
	/**
	 * A single space placed between the fields of the line built by printResult; changing it
	 * changes the delimiter of every printed line.
	 */
	private String separator  = " ";
	
	/**
	 * These two stay null until set, and they appear only in toString, not in the printResult
	 * line.
	 */
	private String dbName;
	private String filedId;
	
	/**
	 * Used only to log parse failures in getAvgValueInKb, so it must be set before that method
	 * meets bad input.
	 */
	private CmonLog cmonLog = null;
	
	
	public MSSqlIoStats(CmonLog cmonLog) {
		this.cmonLog = cmonLog;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getFiledId() {
		return filedId;
	}

	public void setFiledId(String filedId) {
		this.filedId = filedId;
	}

	public String getDataFileBytesRead() {
		return dataFileBytesRead;
	}

	public void setDataFileBytesRead(String dataFileBytesRead) {
		this.dataFileBytesRead = dataFileBytesRead;
	}

	public String getDataFileBytesWrite() {
		return dataFileBytesWrite;
	}

	public void setDataFileBytesWrite(String dataFileBytesWrite) {
		this.dataFileBytesWrite = dataFileBytesWrite;
	}

	public String getDataFileIoStalls() {
		return dataFileIoStalls;
	}

	public void setDataFileIoStalls(String dataFileIoStalls) {
		this.dataFileIoStalls = dataFileIoStalls;
	}

	public String getDataFileRead() {
		return dataFileRead;
	}

	public void setDataFileRead(String dataFileRead) {
		this.dataFileRead = dataFileRead;
	}

	public String getDataFileWrite() {
		return dataFileWrite;
	}

	public void setDataFileWrite(String dataFileWrite) {
		this.dataFileWrite = dataFileWrite;
	}

	public String getLogFileBytesRead() {
		return logFileBytesRead;
	}

	public void setLogFileBytesRead(String logFileBytesRead) {
		this.logFileBytesRead = logFileBytesRead;
	}

	public String getLogFileBytesWrite() {
		return logFileBytesWrite;
	}

	public void setLogFileBytesWrite(String logFileBytesWrite) {
		this.logFileBytesWrite = logFileBytesWrite;
	}

	public String getLogFileIoStalls() {
		return logFileIoStalls;
	}

	public void setLogFileIoStalls(String logFileIoStalls) {
		this.logFileIoStalls = logFileIoStalls;
	}

	public String getLogFileRead() {
		return logFileRead;
	}

	public void setLogFileRead(String logFileRead) {
		this.logFileRead = logFileRead;
	}

	public String getLogFileWrite() {
		return logFileWrite;
	}

	public void setLogFileWrite(String logFileWrite) {
		this.logFileWrite = logFileWrite;
	}

	public String getPerReadIo() {
		return perReadIo;
	}

	public void setPerReadIo(String perReadIo) {
		this.perReadIo = perReadIo;
	}

	public String getDataFileReadLatency() {
		return dataFileReadLatency;
	}

	public void setDataFileReadLatency(String dataFileReadLatency) {
		this.dataFileReadLatency = dataFileReadLatency;
	}

	public String getDataFileWriteLatency() {
		return dataFileWriteLatency;
	}

	public void setDataFileWriteLatency(String dataFileWriteLatency) {
		this.dataFileWriteLatency = dataFileWriteLatency;
	}

	public String getLogFileReadLatency() {
		return logFileReadLatency;
	}

	public void setLogFileReadLatency(String logFileReadLatency) {
		this.logFileReadLatency = logFileReadLatency;
	}

	public String getLogFileWriteLatency() {
		return logFileWriteLatency;
	}

	public void setLogFileWriteLatency(String logFileWriteLatency) {
		this.logFileWriteLatency = logFileWriteLatency;
	}

	public String getDataFileAvgReadLatency() {
		return dataFileAvgReadLatency;
	}

	public void setDataFileAvgReadLatency(String dataFileAvgReadLatency) {
		this.dataFileAvgReadLatency = dataFileAvgReadLatency;
	}

	public String getDataFileAvgWriteLatency() {
		return dataFileAvgWriteLatency;
	}

	public void setDataFileAvgWriteLatency(String dataFileAvgWriteLatency) {
		this.dataFileAvgWriteLatency = dataFileAvgWriteLatency;
	}

	public String getLogFileAvgReadLatency() {
		return logFileAvgReadLatency;
	}

	public void setLogFileAvgReadLatency(String logFileAvgReadLatency) {
		this.logFileAvgReadLatency = logFileAvgReadLatency;
	}

	public String getLogFileAvgWriteLatency() {
		return logFileAvgWriteLatency;
	}

	public void setLogFileAvgWriteLatency(String logFileAvgWriteLatency) {
		this.logFileAvgWriteLatency = logFileAvgWriteLatency;
	}

	/**
	 * Parses all four strings as longs and returns the change in the second pair divided by the
	 * change in the first pair, in units of 1024. printResult passes operation counts as the first
	 * pair and byte counts as the second, which gives average kilobytes per read or write over the
	 * interval. A first difference that is zero or negative returns 0, and a null or non-numeric
	 * argument is logged and also returns 0.
	 */
	public double getAvgValueInKb(String bNow, String bBefore, String iNow, String iBefore){
		try {
			long io = Long.parseLong(bNow) - Long.parseLong(bBefore);
			if (io > 0) {
				// The byte difference is divided by io in long arithmetic, so the fraction is
				// dropped before the division by 1024.0: 15000 bytes over 10 operations gives
				// 1500, and then 1.46484375.
				double q = (((Long.parseLong(iNow) - Long.parseLong(iBefore)) / io) / 1024.0);
				return q;
			} else {
				return 0;
			}
		} catch (Exception e) {
			cmonLog.errorLog(className, "getAvgValueInKb", "", "", "Exception : " + e);
			return 0;
		}
		
	}


	@Override
	public String toString() {
		return "MSSqlIoStats [dataFileBytesRead=" + dataFileBytesRead + ", dataFileBytesWrite=" + dataFileBytesWrite
				+ ", dataFileIoStalls=" + dataFileIoStalls + ", dataFileRead=" + dataFileRead + ", dataFileWrite="
				+ dataFileWrite + ", logFileBytesRead=" + logFileBytesRead + ", logFileBytesWrite=" + logFileBytesWrite
				+ ", logFileIoStalls=" + logFileIoStalls + ", logFileRead=" + logFileRead + ", logFileWrite="
				+ logFileWrite + ", perReadIo=" + perReadIo + ", dataFileReadLatency=" + dataFileReadLatency
				+ ", dataFileWriteLatency=" + dataFileWriteLatency + ", logFileReadLatency=" + logFileReadLatency
				+ ", logFileWriteLatency=" + logFileWriteLatency + ", dataFileAvgReadLatency=" + dataFileAvgReadLatency
				+ ", dataFileAvgWriteLatency=" + dataFileAvgWriteLatency + ", logFileAvgReadLatency="
				+ logFileAvgReadLatency + ", logFileAvgWriteLatency=" + logFileAvgWriteLatency + ", dbName=" + dbName
				+ ", filedId=" + filedId + "]";
	}
	
	/**
	 * Builds the output line for this sample, with prevIoStats supplying the baselines for the
	 * four per-operation averages. When prevIoStats is null, as on a first collection, those
	 * averages print as 0.0 and only the raw counters carry data.
	 */
	public String printResult(MSSqlIoStats prevIoStats) {
		double lDataFileReadKb = 0, lDataFileWriteKb = 0, lLogFileReadKb = 0, lLogFileWriteKb = 0;
		
		if (prevIoStats != null) {
			// Counts go first and bytes second: a read count going from 100 to 110 with bytes read
			// going from 0 to 20480 gives 20480 / 10 = 2048 bytes, printed as 2.0.
			lDataFileReadKb =	getAvgValueInKb(dataFileRead, prevIoStats.getDataFileRead(), dataFileBytesRead, prevIoStats.getDataFileBytesRead());
			lDataFileWriteKb =	getAvgValueInKb(dataFileWrite, prevIoStats.getDataFileWrite(), dataFileBytesWrite, prevIoStats.getDataFileBytesWrite());
			lLogFileReadKb =	getAvgValueInKb(logFileRead, prevIoStats.getLogFileRead(), logFileBytesRead, prevIoStats.getLogFileBytesRead());
			lLogFileWriteKb =	getAvgValueInKb(logFileWrite, prevIoStats.getLogFileWrite(), logFileBytesWrite, prevIoStats.getLogFileBytesWrite());
			
		} 
		
		// Emits 22 fields in a fixed order: the data read and write averages, the five data-file
		// counters, the log read and write averages, the five log-file counters, then data
		// latencies, data averages, log latencies and log averages. Inserting or reordering a
		// field shifts the position of every later column.
		return lDataFileReadKb + separator +  lDataFileWriteKb + separator + dataFileBytesRead + separator + dataFileBytesWrite + separator + dataFileIoStalls
				+ separator + dataFileRead + separator + dataFileWrite + separator + lLogFileReadKb + separator +  lLogFileWriteKb + separator
				+ logFileBytesRead + separator + logFileBytesWrite + separator + logFileIoStalls + separator + logFileRead + separator + logFileWrite
				+ separator + dataFileReadLatency + separator + dataFileWriteLatency  + separator + dataFileAvgReadLatency
				+ separator + dataFileAvgWriteLatency + separator + logFileReadLatency + separator + logFileWriteLatency
				+ separator + logFileAvgReadLatency + separator + logFileAvgWriteLatency;
	}
}
