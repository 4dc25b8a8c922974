/*
 * Wraps a single consumed-message count as a double and prints it as one formatted value per line.
 */
package com.dorrerio.monitoring.async_server;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class SparkServerMessageModel implements Model {

	private String separator = " ";
	
	/**
	 * @return the messageConsumed
	 */
	public double getMessageConsumed() {
		return messageConsumed;
	}
	/**
	 * @param messageConsumed the messageConsumed to set
	 */
	public void setMessageConsumed(double messageConsumed) {
		this.messageConsumed = messageConsumed;
	}
	
	private double messageConsumed;
	
	@Override
	public String toString() {
		return "SparkServerMessageModel [messageConsumed=" + messageConsumed
				+ "]";
	}
	
	@Override
	public String printResult() {
		StringBuffer buffer = new StringBuffer();
		// With one value there is nothing to separate: the line is the formatted number followed
		// directly by a newline.
		buffer.append(Utils.fmtDouble(this.messageConsumed)).append("\n");
		
		return buffer.toString();
	}
}
