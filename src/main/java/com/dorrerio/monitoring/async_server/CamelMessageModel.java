/*
 * Reports only a per-second message rate. Its own messagePerSec hides the parent's field and the
 * overridden accessors use it, so printResult ignores any rates stored through inherited setters.
 */
package com.dorrerio.monitoring.async_server;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class CamelMessageModel extends AsyncServeMessageModel implements Model {

	private String separator = " ";
	
	/**
	 * @return the messagePerSec
	 */
	public double getMessagePerSec() {
		return messagePerSec;
	}
	/**
	 * @param messagePerSec the messagePerSec to set
	 */
	public void setMessagePerSec(double messagePerSec) {
		this.messagePerSec = messagePerSec;
	}
	
	private double messagePerSec;

	@Override
	public String toString() {
		return "CamelMessageModel [separator=" + separator
				+ ", messagePerSec=" + messagePerSec + "]";
	}
	
	@Override
	public String printResult() {
		StringBuffer buffer = new StringBuffer();
		// Writes the value, then the separator, then a newline, so the line keeps a trailing
		// space.
		buffer.append(Utils.fmtDouble(this.messagePerSec)).append(this.separator).append("\n");
		
		return buffer.toString();
	}
	
}
