/*
 * Holds one sample of transaction statistics that callers fill through setters. printResult
 * renders the sample as nine space-separated values and toString as labelled text.
 * inflightTransaction is a long and the other eight values are doubles.
 */
package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class JBossTransactionModel implements Model {

	private double abortedTransaction;
	private double appRollback;
	private double committedTransaction;
	private double heuristics;
	/**
	 * This is the only field stored as long, but it still goes through Utils.fmtDouble in
	 * printResult like the others.
	 */
	private long inflightTransaction;
	private double nestedTransaction;
	private double resourceRollback;	
	private double timedOutTransaction;
	private double totalTransaction;
	
	
	/**
	 * A single space between values, with none after the last value.
	 */
	private String separator = " ";
	
	public double getAbortedTransaction() {
		return abortedTransaction;
	}
	public void setAbortedTransaction(double abortedTransaction) {
		this.abortedTransaction = abortedTransaction;
	}
	public double getAppRollback() {
		return appRollback;
	}
	public void setAppRollback(double appRollback) {
		this.appRollback = appRollback;
	}
	public double getCommittedTransaction() {
		return committedTransaction;
	}
	public void setCommittedTransaction(double committedTransaction) {
		this.committedTransaction = committedTransaction;
	}
	public double getHeuristics() {
		return heuristics;
	}
	public void setHeuristics(double heuristics) {
		this.heuristics = heuristics;
	}
	public long getInflightTransaction() {
		return inflightTransaction;
	}
	public void setInflightTransaction(long inflightTransaction) {
		this.inflightTransaction = inflightTransaction;
	}
	public double getNestedTransaction() {
		return nestedTransaction;
	}
	public void setNestedTransaction(double nestedTransaction) {
		this.nestedTransaction = nestedTransaction;
	}
	public double getResourceRollback() {
		return resourceRollback;
	}
	public void setResourceRollback(double resourceRollback) {
		this.resourceRollback = resourceRollback;
	}
	
	public double getTimedOutTransaction() {
		return timedOutTransaction;
	}
	public void setTimedOutTransaction(double timedOutTransaction) {
		this.timedOutTransaction = timedOutTransaction;
	}
	public double getTotalTransaction() {
		return totalTransaction;
	}
	public void setTotalTransaction(double totalTransaction) {
		this.totalTransaction = totalTransaction;
	}
	@Override
	public String toString() {
		// Uses raw field values and Java's default number rendering, meant for logging and not for
		// the data line.
		return "JBossTransactionModel [abortedTransaction=" + abortedTransaction + ", appRollback=" + appRollback + ", committedTransaction=" + committedTransaction
				+ ", heuristics=" + heuristics + ", inflightTransaction=" + inflightTransaction + ", nestedTransaction=" + nestedTransaction + ", resourceRollback="
				+ resourceRollback + ", timedOutTransaction=" + timedOutTransaction + ", totalTransaction=" + totalTransaction + "]";
	}
	/**
	 * Values come out in a fixed order: aborted, app rollback, committed, heuristics, inflight,
	 * nested, resource rollback, timed out, total. The output has no labels, so position alone
	 * identifies each value, and reordering these appends changes the meaning of every column that
	 * follows.
	 */
	@Override
	public String printResult() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Utils.fmtDouble(abortedTransaction)).append(separator);
		buffer.append(Utils.fmtDouble(appRollback)).append(separator);
		buffer.append(Utils.fmtDouble(committedTransaction)).append(separator);
		buffer.append(Utils.fmtDouble(heuristics)).append(separator);		
		buffer.append(Utils.fmtDouble(inflightTransaction)).append(separator);
		buffer.append(Utils.fmtDouble(nestedTransaction)).append(separator);
		buffer.append(Utils.fmtDouble(resourceRollback)).append(separator);
		buffer.append(Utils.fmtDouble(timedOutTransaction)).append(separator);		
		// totalTransaction is last and takes no separator, so the line holds eight spaces. Fields
		// never set print as a formatted zero because they default to zero.
		buffer.append(Utils.fmtDouble(totalTransaction));
		return buffer.toString();
	}
}
