/*
 * Holds the session creation and expiry rates gathered for one Tomcat context and renders them as
 * one space-separated output line.
 */
package com.dorrerio.monitoring.tomcat;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class TomcatSessionManagerModel implements Model {
	
	private int expiredSessionRate;
	private int sessionCreationRate;
	
	private String separator = " ";
	
	public int getExpiredSessionRate() {
		return expiredSessionRate;
	}
	public void setExpiredSessionRate(int expiredSessionRate) {
		this.expiredSessionRate = expiredSessionRate;
	}
	public int getSessionCreationRate() {
		return sessionCreationRate;
	}
	public void setSessionCreationRate(int sessionCreationRate) {
		this.sessionCreationRate = sessionCreationRate;
	}
	
	@Override
	public String printResult() {
		// The expired rate comes first, then the creation rate; expired 3 and created 5 give
		// fmtDouble(3), a space, then fmtDouble(5).
		String result =  Utils.fmtDouble(expiredSessionRate) + separator + Utils.fmtDouble(sessionCreationRate);
		return result; 
	}

	@Override
	public String toString() {
		return "TomcatSessionManagerModel [expiredSessionRate="	+ expiredSessionRate + ", sessionCreationRate="	+ sessionCreationRate + "]";
	}
	
	
}
