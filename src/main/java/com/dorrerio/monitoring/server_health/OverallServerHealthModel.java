/*
 * Holds the overall health counts (total servers, successes and failures) as doubles. printResult
 * renders them as a single line in that order, each value formatted by Utils.fmtDouble. The
 * setters do not require total to equal success plus failure.
 */
package com.dorrerio.monitoring.server_health;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class OverallServerHealthModel implements Model {
	private String separator = " ";
	private double totalServer;
	private double successHealthStatus;
	private double failureHealthStatus;

	public double getTotalServer() {
		return totalServer;
	}

	public void setTotalServer(double totalServer) {
		this.totalServer = totalServer;
	}

	public double getSuccessHealthStatus() {
		return successHealthStatus;
	}

	public void setSuccessHealthStatus(double successHealthStatus) {
		this.successHealthStatus = successHealthStatus;
	}

	public double getFailureHealthStatus() {
		return failureHealthStatus;
	}

	public void setFailureHealthStatus(double failureHealthStatus) {
		this.failureHealthStatus = failureHealthStatus;
	}

	@Override
	public String toString() {
		return "OverallServerHealthModel [totalServer=" + totalServer + ", successHealthStatus=" + successHealthStatus + ", failureHealthStatus="
				+ failureHealthStatus + "]";
	}

	@Override
	public String printResult() {
		StringBuffer sb = new StringBuffer();
		// Each value is followed by the separator, so the line ends with a space just before the
		// newline.
		sb.append(Utils.fmtDouble(totalServer)).append(separator).append(Utils.fmtDouble(successHealthStatus)).append(separator)
				.append(Utils.fmtDouble(failureHealthStatus)).append(separator).append("\n");
		return sb.toString();
	}

}
