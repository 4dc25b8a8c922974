/*
 * Holds one Azkaban job's id, times, status and record count as strings. It renders them as a
 * separator-joined result line: the elapsed time divided by 1000, a numeric status code and, in
 * the overload, the record count.
 */
package com.dorrerio.monitoring.azkaban;

import com.dorrerio.monitoring.common.Utils;

public class AzkabanJobStats {

	private String jobId = "";
	private String startTime = "";
	private String endTime = "";
	private String status = "";
	private String mapOutRecords = "";

	private String separator = " ";

	public AzkabanJobStats() {

	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}


	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	

	public String getMapOutRecords() {
		return mapOutRecords;
	}

	public void setMapOutRecords(String mapOutRecords) {
		this.mapOutRecords = mapOutRecords;
	}

	/**
	 * Unparsable times or an end before the start give 0; for example, start 1000 and end 4500
	 * give 3500, which printResult shows as 3.5.
	 */
	private double getElapsedTime() {
		try {
			double endT, startT;
			endT = Double.parseDouble(endTime);
			startT = Double.parseDouble(startTime);
			if(endT >= startT) {
				return (endT - startT);
			}
			return (double) 0;
		} catch(Exception e) {
			return (double) 0;
		}
	}

	/**
	 * Status text maps case-insensitively to KILLED 1, FAILED 2, RUNNING 3 and SUCCEEDED 4, and
	 * any other text gives 5.
	 */
	private int getJobStatus() {
		if(status.equalsIgnoreCase("KILLED"))
			return 1;
		else if(status.equalsIgnoreCase("FAILED"))
			return 2;
		else if(status.equalsIgnoreCase("RUNNING"))
			return 3;
		else if(status.equalsIgnoreCase("SUCCEEDED"))
			return 4;
		return 5;
	}


	@Override
	public String toString() {
		return "AzkabanJobStats [jobId="
				+ jobId + ", startTime=" + startTime + ", endTime="
				+ endTime + ", status=" + status 
				+ ", mapOutRecords="+ mapOutRecords +"]";
	}

	public String printResult() {
		return getElapsedTime()/1000 + separator + getJobStatus();
	}

	public String printResult(boolean recordsFlag) {
		// Adds mapOutRecords as a third field after the status code, turned into an int by
		// Utils.getIntValueFromObject.
		return getElapsedTime()/1000 + separator + getJobStatus() + separator + Utils.getIntValueFromObject(getMapOutRecords());
	} 

}
