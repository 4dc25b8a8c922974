/*
 * Holds the total and busy thread counts for one Tomcat thread pool, both zero until set, and
 * renders them as one space-separated output line.
 */
package com.dorrerio.monitoring.tomcat;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class TomcatThreadPoolModel implements Model{

	private long threadCount;
	private long busyThreadCount;
	private String separator = " ";
	
	public TomcatThreadPoolModel(){
		threadCount = 0;
		busyThreadCount = 0;
	}	
	
	public long getThreadCount() {
		return threadCount;
	}
	public void setThreadCount(long threadCount) {
		this.threadCount = threadCount;
	}
	public long getBusyThreadCount() {
		return busyThreadCount;
	}
	public void setBusyThreadCount(long busyThreadCount) {
		this.busyThreadCount = busyThreadCount;
	}
	
	@Override
	public String printResult() {
		// The busy count precedes the total count, the reverse of the field and toString order;
		// busy 4 of 10 gives fmtDouble(4), a space, then fmtDouble(10).
		String result =  Utils.fmtDouble(busyThreadCount) + separator + Utils.fmtDouble(threadCount);
		return result;
	}

	@Override
	public String toString() {
		return "TomcatThreadPoolModel [threadCount=" + threadCount + ", busyThreadCount=" + busyThreadCount + "]";
	}
}
