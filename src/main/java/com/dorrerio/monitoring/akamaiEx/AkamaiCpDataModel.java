/*
 * Holds one CP code's edge and origin request counts, offload percentage and query time, and
 * renders them as one sample line. The counters start as NaN, so a value that was never set shows
 * as NaN, while query time starts at 0.
 */
package com.dorrerio.monitoring.akamaiEx;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class AkamaiCpDataModel implements Model{
	private double edgeHits = Double.NaN;
	private double originHits = Double.NaN;
	private double offLoad = Double.NaN;
	private long queryTime;
	
	public long getQueryTime() {
		return queryTime;
	}
	public void setQueryTime(long queryTime) {
		this.queryTime = queryTime;
	}
	public double getEdgeHits() {
		return edgeHits;
	}
	public void setEdgeHits(double edgeHits) {
		this.edgeHits = edgeHits;
	}
	public double getOriginHits() {
		return originHits;
	}
	public void setOriginHits(double originHits) {
		this.originHits = originHits;
	}
	public double getOffLoad() {
		return offLoad;
	}
	public void setOffLoad(double offLoad) {
		this.offLoad = offLoad;
	}
	@Override
	public String toString() {
		return "AkamaiCpDataModel [edgeHits=" + edgeHits + ", originHits="
				+ originHits + ", offLoad=" + offLoad + ", queryTime="
				+ queryTime + "]";
	}
	
	@Override
	public String printResult() {
		
		// The field order here is the sample format: edge, origin, offload and query time,
		// separated by spaces and ending in a newline. generateMetricData puts the vector sequence
		// number, and the name on first sight, in front of it.
		return Utils.fmtDouble(edgeHits)+" "+Utils.fmtDouble(originHits)+" "+Utils.fmtDouble(offLoad)+" "+queryTime+"\n";
	}
	
	
	
}
