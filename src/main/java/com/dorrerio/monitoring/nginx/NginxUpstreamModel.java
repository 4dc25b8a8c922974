/*
 * Holds one sample of metrics for an upstream server and renders it as a line of text. Values are
 * stored through setters, and printResult emits all eighteen fields space-separated in a fixed
 * order with a trailing newline. clear zeroes the same eighteen fields so the object can be
 * refilled; the separator survives clear. The three status fields are bytes and print as plain
 * integers, while the rates and throughputs are doubles.
 */
package com.dorrerio.monitoring.nginx;

import java.text.DecimalFormat;

public class NginxUpstreamModel implements NginxModel {

	/**
	 * Stored as a byte, so when appended to the output it prints as a signed decimal from -128 to
	 * 127.
	 */
	private byte serverStatus;
	private long activeConn;
	private double requestsPerSec;
	private double responsePerSec;
	private double response1XXPerSec;
	private double response2XXPerSec;
	private double response3XXPerSec;
	private double response4XXPerSec;
	private double response5XXPerSec;
	private double receivedThroughput;
	private double transmittedThroughput;
	private double failedReqPerSec;
	private double serverUnavailPerSec;
	private double healthCheckReqPerSec;
	/**
	 * These two fields start with a capital letter, but their getters and setters use the usual
	 * names, such as setFailedHealthCheckReqPerSec.
	 */
	private double FailedHealthCheckReqPerSec;
	private double UnhealhtyServerOccurancePerSec;
	
	/**
	 * Like serverStatus, these two are bytes.
	 */
	private byte LastCheckServerStatus;
	private byte backUpStatus;
	/**
	 * Column separator; it has no setter, so every line is space-delimited.
	 */
	private String separator = " ";
	
	public byte getServerStatus() {
		return serverStatus;
	}
	public void setServerStatus(byte serverStatus) {
		this.serverStatus = serverStatus;
	}
	public long getActiveConn() {
		return activeConn;
	}
	public void setActiveConn(long activeConn) {
		this.activeConn = activeConn;
	}
	public double getRequestsPerSec() {
		return requestsPerSec;
	}
	public void setRequestsPerSec(double requestsPerSec) {
		this.requestsPerSec = requestsPerSec;
	}
	public double getResponsePerSec() {
		return responsePerSec;
	}
	public void setResponsePerSec(double responsePerSec) {
		this.responsePerSec = responsePerSec;
	}
	
	public double getResponse1XXPerSec() {
		return response1XXPerSec;
	}
	
	public void setResponse1XXPerSec(double response1xxPerSec) {
		response1XXPerSec = response1xxPerSec;
	}
	
	public double getResponse2XXPerSec() {
		return response2XXPerSec;
	}
	
	public void setResponse2XXPerSec(double response2xxPerSec) {
		response2XXPerSec = response2xxPerSec;
	}
	
	public double getResponse3XXPerSec() {
		return response3XXPerSec;
	}
	
	public void setResponse3XXPerSec(double response3xxPerSec) {
		response3XXPerSec = response3xxPerSec;
	}
	
	public double getResponse4XXPerSec() {
		return response4XXPerSec;
	}
	
	public void setResponse4XXPerSec(double response4xxPerSec) {
		response4XXPerSec = response4xxPerSec;
	}
	
	public double getResponse5XXPerSec() {
		return response5XXPerSec;
	}
	
	public void setResponse5XXPerSec(double response5xxPerSec) {
		response5XXPerSec = response5xxPerSec;
	}
	public double getReceivedThroughput() {
		return receivedThroughput;
	}
	public void setReceivedThroughput(double receivedThroughput) {
		this.receivedThroughput = receivedThroughput;
	}
	public double getTransmittedThroughput() {
		return transmittedThroughput;
	}
	public void setTransmittedThroughput(double transmittedThroughput) {
		this.transmittedThroughput = transmittedThroughput;
	}
	public double getFailedReqPerSec() {
		return failedReqPerSec;
	}
	public void setFailedReqPerSec(double failedReqPerSec) {
		this.failedReqPerSec = failedReqPerSec;
	}
	public double getServerUnavailPerSec() {
		return serverUnavailPerSec;
	}
	public void setServerUnavailPerSec(double serverUnavailPerSec) {
		this.serverUnavailPerSec = serverUnavailPerSec;
	}
	public double getHealthCheckReqPerSec() {
		return healthCheckReqPerSec;
	}
	public void setHealthCheckReqPerSec(double healthCheckReqPerSec) {
		this.healthCheckReqPerSec = healthCheckReqPerSec;
	}
	public double getFailedHealthCheckReqPerSec() {
		return FailedHealthCheckReqPerSec;
	}
	public void setFailedHealthCheckReqPerSec(double failedHealthCheckReqPerSec) {
		FailedHealthCheckReqPerSec = failedHealthCheckReqPerSec;
	}
	public double getUnhealhtyServerOccurancePerSec() {
		return UnhealhtyServerOccurancePerSec;
	}
	public void setUnhealhtyServerOccurancePerSec(double unhealhtyServerOccurancePerSec) {
		UnhealhtyServerOccurancePerSec = unhealhtyServerOccurancePerSec;
	}
	public byte getLastCheckServerStatus() {
		return LastCheckServerStatus;
	}
	public void setLastCheckServerStatus(byte lastCheckServerStatus) {
		LastCheckServerStatus = lastCheckServerStatus;
	}
	/**
	 * Despite the is prefix, returns the byte as stored rather than a boolean; it is 0 after
	 * clear.
	 */
	public byte isBackUpStatus() {
		return backUpStatus;
	}
	public void setBackUpStatus(byte backUpStatus) {
		this.backUpStatus = backUpStatus;
	}
	
	@Override
	public String toString() {
		// A fixed label that does not follow the class name; field names appear as declared,
		// including their capitalisation.
		return "DorrerioNginxPlusServerUpstreamServerModel [serverStatus=" + serverStatus + ", activeConn=" + activeConn + ", requestsPerSec="
				+ requestsPerSec + ", responsePerSec=" + responsePerSec + ", response1XXPerSec=" + response1XXPerSec + ", response2XXPerSec=" + response2XXPerSec + ", response3XXPerSec="
				+ response3XXPerSec + ", response4XXPerSec=" + response4XXPerSec + ", response5XXPerSec=" + response5XXPerSec + ", receivedThroughput=" + receivedThroughput + ", transmittedThroughput=" + transmittedThroughput + ", failedReqPerSec="
				+ failedReqPerSec + ", serverUnavailPerSec=" + serverUnavailPerSec + ", healthCheckReqPerSec=" + healthCheckReqPerSec
				+ ", FailedHealthCheckReqPerSec=" + FailedHealthCheckReqPerSec + ", UnhealhtyServerOccurancePerSec=" + UnhealhtyServerOccurancePerSec + ", LastCheckServerStatus=" + LastCheckServerStatus
				+ ", backUpStatus=" + backUpStatus + "]";
	}

	/**
	 * Rounds to at most three fraction digits with no grouping and no forced leading zero:
	 * 1234.5678 gives 1234.568, 0.5 gives .5 and 7.0 gives 7. A fresh formatter is built per call,
	 * so calls share no state.
	 */
	public String fmtDouble(double value) {
		DecimalFormat formatter;

		formatter = new DecimalFormat("###.###");

		return formatter.format(value); 
	}
	
	@Override
	public String printResult() {
	
		StringBuilder builder = new StringBuilder();
		
		// Columns run from serverStatus and activeConn, through the rate and throughput values, to
		// LastCheckServerStatus and backUpStatus. Byte and long fields are appended directly, and
		// most doubles go through fmtDouble. Changing the order or number of appends changes the
		// column layout.
		builder.append(serverStatus).append(separator)
				.append(activeConn).append(separator)
				.append(fmtDouble(requestsPerSec)).append(separator)
				.append(responsePerSec).append(separator)
				.append(fmtDouble(response1XXPerSec)).append(separator)
				.append(fmtDouble(response2XXPerSec)).append(separator)
				.append(fmtDouble(response3XXPerSec)).append(separator)
				.append(fmtDouble(response4XXPerSec)).append(separator)
				.append(fmtDouble(response5XXPerSec)).append(separator)
				.append(fmtDouble(receivedThroughput)).append(separator)
				.append(fmtDouble(transmittedThroughput)).append(separator)
				.append(fmtDouble(failedReqPerSec)).append(separator)
				.append(fmtDouble(serverUnavailPerSec)).append(separator)
				.append(fmtDouble(healthCheckReqPerSec)).append(separator)
				.append(fmtDouble(FailedHealthCheckReqPerSec)).append(separator)
				.append(fmtDouble(UnhealhtyServerOccurancePerSec)).append(separator)
				.append(LastCheckServerStatus).append(separator)
				.append(backUpStatus).append("\n");
			
		return builder.toString(); 
	}

	
	@Override
	public void clear() {
		// Resets every field written by printResult to zero, including the byte statuses.
		serverStatus = 0;
		activeConn = 0;
		requestsPerSec = 0;
		responsePerSec = 0;
		response1XXPerSec = 0;
		response2XXPerSec = 0;
		response3XXPerSec = 0;
		response4XXPerSec = 0;
		response5XXPerSec = 0;
		receivedThroughput = 0;
		transmittedThroughput = 0;
		failedReqPerSec = 0;
		serverUnavailPerSec = 0;
		healthCheckReqPerSec = 0;
		FailedHealthCheckReqPerSec = 0;
		UnhealhtyServerOccurancePerSec = 0;
		LastCheckServerStatus = 0;
		backUpStatus = 0;
	}
	
}
