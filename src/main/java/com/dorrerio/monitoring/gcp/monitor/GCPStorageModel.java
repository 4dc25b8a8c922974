/*
 * Holds Cloud Storage request and byte-transfer metrics. setMetricValue dispatches by metric name,
 * and the two byte counts are divided by 1024 on entry, so they are kept and printed in kilobytes
 * while the request count stays raw. printResult emits sent KB, received KB and request count,
 * space-separated, in that order.
 */
package com.dorrerio.monitoring.gcp.monitor;

import com.dorrerio.monitoring.common.Utils;

public class GCPStorageModel  implements GCPModel
{	
	private double request_count;
	private double received_bytes_count;
	private double sent_bytes_count;
	private String metricsName;
	private double KB = 1024;
	
	@Override
	public String toString() {
		return "GCPStorageModel [request_count=" + request_count + ", received_bytes_count="
				+ received_bytes_count + ", sent_bytes_count=" + sent_bytes_count + ", metricsName="
				+ metricsName + "]";
	}

	public double getRequest_count() {
		return request_count;
	}
	
	public void setRequest_count(double request_count) {
		this.request_count = request_count;
	}

	public double getReceived_bytes_count() {
		return received_bytes_count;
	}
	
	//Stored in KB
	public void setReceived_bytes_count(double received_bytes_count) {
		// For example, 3072 received bytes are stored as 3.0; each call replaces the previous
		// value.
		this.received_bytes_count = received_bytes_count/KB;
	}
	
	public double getSent_bytes_count() {
		return sent_bytes_count;
	}
	
	//Stored in KB
	public void setSent_bytes_count(double sent_bytes_count) {
		this.sent_bytes_count = sent_bytes_count/KB;
	}

	@Override
	public String getMetricsName() {
		return metricsName;
	}
	
	@Override
	public void setMetricsName(String metricsName) {
		this.metricsName = metricsName;
	}
	
	
	@Override
	public void setMetricValue(String param, double val, String subType)
	{
		// Names other than the three below are ignored, and any exception, such as one from a null
		// param, is swallowed with the fields unchanged.
		try
		{
			if (param.equals("request_count")) 
			{
				setRequest_count(val);
			}
			else if (param.equals("received_bytes_count"))
			{
				setReceived_bytes_count(val);
			} 
			else if (param.equals("sent_bytes_count"))
			{
				setSent_bytes_count(val);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	
	@Override
	public String printResult()
	{
		StringBuffer line = new StringBuffer();
		
		// The order here is sent, received, requests, the reverse of declaration order, and these
		// three appends alone fix the column positions.
		line.append(Utils.fmtDouble(this.getSent_bytes_count()) + " ");
		line.append(Utils.fmtDouble(this.getReceived_bytes_count()) + " ");
		line.append(Utils.fmtDouble(this.getRequest_count()));

		return line.toString();
	}

}
