/*
 * Holds five hardware and network counters as strings, each starting at "0", and printResult joins
 * them into one line in the fixed order busy, iowait, pckErr, pckRecInKb, pckSentInKb.
 */
package com.dorrerio.monitoring.db.mssql;

import com.dorrerio.monitoring.common.Model;

public class MSSqlHardwareResourceStats implements Model{

	//busy	iowait	pckErr	pckRecInKb	pckSentInKb
	private String busy = "0";
	private String iowait = "0";
	private String pckErr = "0";
	private String pckRecInKb = "0";
	private String pckSentInKb = "0";
	
	/**
	 * Placed between every pair of values in printResult, so an object with no setter called
	 * prints "0 0 0 0 0".
	 */
	private String separator = " ";
	
	
	
	public String getBusy() {
		return busy;
	}

	public void setBusy(String busy) {
		this.busy = busy;
	}

	public String getIowait() {
		return iowait;
	}

	public void setIowait(String iowait) {
		this.iowait = iowait;
	}

	public String getPckErr() {
		return pckErr;
	}

	public void setPckErr(String pckErr) {
		this.pckErr = pckErr;
	}

	public String getPckRecInKb() {
		return pckRecInKb;
	}

	public void setPckRecInKb(String pckRecInKb) {
		this.pckRecInKb = pckRecInKb;
	}

	public String getPckSentInKb() {
		return pckSentInKb;
	}

	public void setPckSentInKb(String pckSentInKb) {
		this.pckSentInKb = pckSentInKb;
	}
	
	
	@Override
	public String printResult() {
		// No trimming or number checks are done, so a value that itself holds a space shifts the
		// positions a consumer reads.
		return busy + separator + iowait + separator + pckErr + separator + pckRecInKb + separator + pckSentInKb;
	}

	@Override
	public String toString() {
		return "MSSqlHardwareResourceStats [busy=" + busy + ", iowait=" + iowait + ", pckErr=" + pckErr + ", pckRecInKb="
				+ pckRecInKb + ", pckSentInKb=" + pckSentInKb + "]";
	}
}
