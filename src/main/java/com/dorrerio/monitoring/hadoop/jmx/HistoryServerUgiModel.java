/*
 * Holds six user-and-group metric values for a history server as doubles, filled one by one
 * through setters and rendered in two ways: printResult gives the bare values, each passed through
 * Utils.fmtDouble and joined by the separator, while toString labels each value with its field
 * name. Every value starts at zero, so a value that was never set is still printed, as zero.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class HistoryServerUgiModel implements Model{
	
	private final static String className = "HistoryServerUgiModel";
	
	// UgiMetrics
	private double groupsAverageTime = 0;
	private double groupsResolution = 0;
	private double loginFailureAverageTime = 0;
	private double loginFailure = 0;
	private double loginSuccessAverageTime = 0;
	private double loginSuccess = 0;
	/**
	 * Goes between values but not after the last one, so the six values get five separators;
	 * changing it changes every line printResult produces.
	 */
	private String separator = " ";
	   
	/**
	 * The append order fixes each value's position in the returned line: groups average time,
	 * groups resolution, login failure time, login failure count, login success time, login
	 * success count.
	 */
	public String printResult() {
	  StringBuilder builder = new StringBuilder();
	  builder
	   .append(Utils.fmtDouble(groupsAverageTime)).append(separator)
	   .append(Utils.fmtDouble(groupsResolution)).append(separator)
	   .append(Utils.fmtDouble(loginFailureAverageTime)).append(separator)
	   .append(Utils.fmtDouble(loginFailure)).append(separator)
	   .append(Utils.fmtDouble(loginSuccessAverageTime)).append(separator)
	   .append(Utils.fmtDouble(loginSuccess));
	  return builder.toString();
	}
	
	@Override
	public String toString() {
	  return "groupsAverageTime=" + groupsAverageTime + 
	      ", groupsResolution=" + groupsResolution +
	      ", loginFailureAverageTime=" + loginFailureAverageTime +
	      ", loginFailure=" + loginFailure +
	      ", loginSuccessAverageTime=" + loginSuccessAverageTime +
	      ", loginSuccess=" + loginSuccess + "]";
	}



	public double getGroupsAverageTime() {
		return groupsAverageTime;
	}



	public void setGroupsAverageTime(double groupsAverageTime) {
		this.groupsAverageTime = groupsAverageTime;
	}



	public double getGroupsResolution() {
		return groupsResolution;
	}



	public void setGroupsResolution(double groupsResolution) {
		this.groupsResolution = groupsResolution;
	}



	public double getLoginFailureAverageTime() {
		return loginFailureAverageTime;
	}



	public void setLoginFailureAverageTime(double loginFailureAverageTime) {
		this.loginFailureAverageTime = loginFailureAverageTime;
	}



	public double getLoginFailure() {
		return loginFailure;
	}



	public void setLoginFailure(double loginFailure) {
		this.loginFailure = loginFailure;
	}



	public double getLoginSuccessAverageTime() {
		return loginSuccessAverageTime;
	}



	public void setLoginSuccessAverageTime(double loginSuccessAverageTime) {
		this.loginSuccessAverageTime = loginSuccessAverageTime;
	}



	public double getLoginSuccess() {
		return loginSuccess;
	}



	public void setLoginSuccess(double loginSuccess) {
		this.loginSuccess = loginSuccess;
	}



}
