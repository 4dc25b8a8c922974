/*
 * Holds one page group's MoE, measurement count and per-second rate as filled by the response
 * parser, and renders them as text.
 */
package com.dorrerio.monitoring.akamai;

import com.dorrerio.monitoring.common.Utils;

public class AkamaiDataModel {
	private double measurement = 0.0;
	private double moe = 0.0;
	private double tps = 0.0;
		
	public double getMeasurement() {
		return measurement;
	}

	public void setMeasurement(double measurement) {
		this.measurement = measurement;
	}

	public double getMoe() {
		return moe;
	}

	public void setMoe(double moe) {
		this.moe = moe;
	}

	public double getTps() {
		return tps;
	}

	public void setTps(double tps) {
		this.tps = tps;
	}

	public String toString() {
		return "AkamaiDataModel [measurement=" + measurement + ", moe=" + moe + ", tps=" + tps + "]" ;
	}
	
	/**
	 * Emits moe, measurement and tps in that order, each formatted by Utils.fmtDouble and
	 * separated by single spaces; this order differs from toString.
	 */
	public String printResult() {
		StringBuffer str = new StringBuffer();
		
		str.append(Utils.fmtDouble(moe)).append(" ");
		str.append(Utils.fmtDouble(measurement)).append(" ");
		str.append(Utils.fmtDouble(tps));
		
		return str.toString();
	}
	
}
