/*
 * Holds one sample of cumulative execution count, CPU time and elapsed time, and prints the change
 * since a previous sample as three space-separated numbers: executions per minute, CPU time per
 * execution and elapsed time per execution.
 */
package com.dorrerio.monitoring.db.mssql;

import com.dorrerio.monitoring.common.Utils;

public class MSSqlPerfStats implements MSSQLModel {
	private long totExec;
	private long totCpuTime;
	private String separator;
	private long totalElapsedTime;
	private long interval;
	
	public MSSqlPerfStats(long interval){
		this.totExec = 0;
		this.totCpuTime = 0;
		separator = " ";
		totalElapsedTime = 0;
		this.interval = interval;
	}

	public long getTotExec() {
		return totExec;
	}

	public void setTotExec(long totExec) {
		this.totExec = totExec;
	}

	public long getTotCpuTime() {
		return totCpuTime;
	}

	public void setTotCpuTime(long totCpuTime) {
		this.totCpuTime = totCpuTime;
	}

	public long getTotalElapsedTime() {
		return totalElapsedTime;
	}

	public void setTotalElapsedTime(long totalElapsedTime) {
		this.totalElapsedTime = totalElapsedTime;
	}

	@Override
	public String toString() {
		return "MSSqlPerfStats [totExec=" + totExec + ", totCpuTime="
				+ totCpuTime + ", totalElapsedTime=" + totalElapsedTime + "]";
	}

	@Override
	public String printResult(MSSQLModel prev) {
		double totExecPerMin = 0, cpuTimePerExec = 0, elapsedTimePerExec = 0;
		
		if(prev != null){
			MSSqlPerfStats prevStats = (MSSqlPerfStats) prev;
			long totalExec = (this.totExec - prevStats.getTotExec());
			if(totalExec > 0){
				// Example: 30 new executions over an interval of 60000 give 30.0.
				totExecPerMin = (totalExec * 60 * 1000d) / interval;
				// The long delta is divided by the count before the double division, so 2501 over
				// 2 gives 1250, then 1.25. With no previous sample or no new executions all three
				// stay 0.
				cpuTimePerExec = ((this.totCpuTime - prevStats.getTotCpuTime()) / totalExec) / 1000d;
				elapsedTimePerExec = ((this.totalElapsedTime - prevStats.getTotalElapsedTime()) / totalExec) / 1000d;
			}
		}
		
		String result = Utils.fmtDouble(totExecPerMin) + separator + Utils.fmtDouble(cpuTimePerExec) + separator + Utils.fmtDouble(elapsedTimePerExec);
		return result;
	}
}
