/*
 * Holds one sample of server zone counters and rates and turns it into a single text line. Setters
 * load the values, and printResult writes all eleven of them space-separated in a fixed column
 * order, ending with a newline. clear sets them all back to zero so the same object can be reused
 * for the next sample; the separator is left untouched. toString gives a labelled form of the same
 * fields.
 */
package com.dorrerio.monitoring.nginx;

import java.text.DecimalFormat;

/*This class holds the server zone metrics and formats them for output. */
public class NginxServerZoneModel implements NginxModel {
	
	private long currentRequest;
	private double requestPerSec;
	private double  responsePerSec;
	
	private double response1XXPerSec;
	private double response2XXPerSec;
	private double response3XXPerSec;
	private double response4XXPerSec;
	private double response5XXPerSec;
	
	private double discardedRequestPerSec;
	private double recievedThroughput;
	private double transmittedThroughput;
	/**
	 * A single space between columns; it has no setter, so every line uses it.
	 */
	private String separator = " ";
	
	/**
	 * Builds a new DecimalFormat per call with pattern ###.###: no grouping, at most three
	 * fraction digits, half-even rounding by default and no forced leading zero. So 12.34567 gives
	 * 12.346, 5.0 gives 5 and 0.25 gives .25. The decimal mark follows the default locale.
	 */
	public String fmtDouble(double value) {
		DecimalFormat formatter;
	    formatter = new DecimalFormat("###.###");
	    
	    return formatter.format(value);
	}

	@Override
	public String printResult() {
		
		
		StringBuilder builder = new StringBuilder();
		
		// The append order is the output format. The long request count is printed as is, then ten
		// rates go through fmtDouble; moving an append shifts every later column.
		builder.append(currentRequest).append(separator)
			.append(fmtDouble(requestPerSec)).append(separator)
			.append(fmtDouble(responsePerSec)).append(separator)
			.append(fmtDouble(response1XXPerSec)).append(separator)
			.append(fmtDouble(response2XXPerSec)).append(separator)
			.append(fmtDouble(response3XXPerSec)).append(separator)
			.append(fmtDouble(response4XXPerSec)).append(separator)
			.append(fmtDouble(response5XXPerSec)).append(separator)
			.append(fmtDouble(discardedRequestPerSec)).append(separator)
			.append(fmtDouble(recievedThroughput)).append(separator)
			.append(fmtDouble(transmittedThroughput)).append("\n");
			
		return builder.toString();
	}
	
	@Override
	public void clear() {
		
		// All eleven metric fields are reset, matching the eleven columns printResult writes.
		currentRequest = 0;
		requestPerSec = 0;
		responsePerSec = 0;
		response1XXPerSec = 0;
		response2XXPerSec = 0;
		response3XXPerSec = 0;
		response4XXPerSec = 0;
		response5XXPerSec = 0;
		discardedRequestPerSec = 0;
		recievedThroughput = 0;
		transmittedThroughput = 0;
	}

	public long getCurrentRequest() {
		return currentRequest;
	}

	public void setCurrentRequest(long currentRequest) {
		this.currentRequest = currentRequest;
	}

	public double getRequestPerSec() {
		return requestPerSec;
	}

	public void setRequestPerSec(double requestPerSec) {
		this.requestPerSec = requestPerSec;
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

	public double getDiscardedRequestPerSec() {
		return discardedRequestPerSec;
	}

	public void setDiscardedRequestPerSec(double discardedRequestPerSec) {
		this.discardedRequestPerSec = discardedRequestPerSec;
	}

	public double getRecievedThroughput() {
		return recievedThroughput;
	}

	public void setRecievedThroughput(double recievedThroughput) {
		this.recievedThroughput = recievedThroughput;
	}

	public double getTransmittedThroughput() {
		return transmittedThroughput;
	}

	public void setTransmittedThroughput(double transmittedThroughput) {
		this.transmittedThroughput = transmittedThroughput;
	}

	@Override
	public String toString() {
		// The label is a fixed string and does not follow the class name.
		return "DorrerioNginxServerZoneModel [currentRequest=" + currentRequest + ", requestPerSec=" + requestPerSec
				+ ", responsePerSec=" + responsePerSec + ", response1XXPerSec=" + response1XXPerSec + ", response2XXPerSec=" + response2XXPerSec
				+ ", response3XXPerSec=" + response3XXPerSec + ", response4XXPerSec=" + response4XXPerSec + ", response5XXPerSec=" + response5XXPerSec
				+ ", discardedRequestPerSec=" + discardedRequestPerSec + ", recievedThroughput=" + recievedThroughput + 
				", transmittedThroughput=" + transmittedThroughput + "]";
	}
	
	
}
