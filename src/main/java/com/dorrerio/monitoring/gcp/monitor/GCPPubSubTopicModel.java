/*
 * Holds Pub/Sub topic metrics: four counters chosen by metric name and four percentile readings
 * chosen by aligner. setMetricValue first matches param against the counter names and only then
 * falls back to subType, so a percentile sample is told apart solely by its aligner string.
 * printResult emits the eight values in a fixed order that differs from field declaration order,
 * and toString dumps them along with the label.
 */
package com.dorrerio.monitoring.gcp.monitor;

import com.dorrerio.monitoring.common.Utils;

public class GCPPubSubTopicModel implements GCPModel
{
	private double topic_5th_percentile;
	
	private double topic_50th_percentile;
	
	private double topic_95th_percentile;
	
	private double topic_99th_percentile;
	
	private double send_request_count;
	
	/**
	 * Unlike the subscription model, byte cost here is stored as given, with no division by KB.
	 */
	private double  byte_cost;
	
	private double config_updates_count;
	
	private double send_msg_operation_count;
	
	private String metricsName;
	
	private double KB = 1024;
	
	public double getTopic_5th_percentile() 
	{
		return topic_5th_percentile;
	}
	
	public void setTopic_5th_percentile(double topic_5th_percentile)
	{
		this.topic_5th_percentile = topic_5th_percentile;
	}
	
	public double getTopic_50th_percentile() 
	{
		return topic_50th_percentile;
	}
	
	public void setTopic_50th_percentile(double topic_50th_percentile)
	{
		this.topic_50th_percentile = topic_50th_percentile;
	}
	
	public double getTopic_95th_percentile() 
	{
		return topic_95th_percentile;
	}
	
	public void setTopic_95th_percentile(double topic_95th_percentile)
	{
		this.topic_95th_percentile = topic_95th_percentile;
	}
	
	public double getTopic_99th_percentile() 
	{
		return topic_99th_percentile;
	}
	
	public void setTopic_99th_percentile(double topic_99th_percentile) 
	{
		this.topic_99th_percentile = topic_99th_percentile;
	}
	
	public double getSend_request_count() 
	{
		return send_request_count;
	}
	
	public void setSend_request_count(double send_request_count) 
	{
		this.send_request_count = send_request_count;
	}
	
	public double getByte_cost() 
	{
		return byte_cost;
	}
	
	public void setByte_cost(double byte_cost) 
	{
		this.byte_cost = byte_cost;
	}
	
	public double getConfig_updates_count() 
	{
		return config_updates_count;
	}
	
	public void setConfig_updates_count(double config_updates_count)
	{
		this.config_updates_count = config_updates_count;
	}
	
	public double getSend_msg_operation_count() 
	{
		return send_msg_operation_count;
	}
	
	public void setSend_msg_operation_count(double send_msg_operation_count)
	{
		this.send_msg_operation_count = send_msg_operation_count;
	}
	
	/**
	 * Columns run byte cost, config updates, send operations and send requests, then the 5th,
	 * 50th, 95th and 99th percentiles. Each of the eight values, including the last, is followed
	 * by a space.
	 */
	@Override
	public String printResult() {
		StringBuffer line = new StringBuffer();
		
		line.append(Utils.fmtDouble(this.byte_cost) + " ");
		line.append(Utils.fmtDouble(this.config_updates_count) + " ");
		line.append(Utils.fmtDouble(this.send_msg_operation_count) + " ");
		line.append(Utils.fmtDouble(this.send_request_count) + " ");
		line.append(Utils.fmtDouble(this.topic_5th_percentile) + " ");
		line.append(Utils.fmtDouble(this.topic_50th_percentile) + " ");
		line.append(Utils.fmtDouble(this.topic_95th_percentile) + " ");
		line.append(Utils.fmtDouble(this.topic_99th_percentile) + " ");
		return line.toString();
	}

	@Override
	public String getMetricsName() 
	{
		return metricsName;
	}

	@Override
	public void setMetricsName(String metricsName) 
	{
		this.metricsName = metricsName;
	}
	
	/**
	 * Counter names are checked before subType, so a counter sample never lands in a percentile
	 * slot even if it carries a percentile aligner. Unmatched input and any exception leave the
	 * fields unchanged.
	 */
	@Override
	public void setMetricValue(String param, double val, String subType)
	{
		try
		{
			if (param.equals("byte_cost"))
			{
				setByte_cost(val);
			}
			else if (param.equals("config_updates_count"))
			{
				setConfig_updates_count(val);
			}
			else if (param.equals("send_message_operation_count"))
			{
				// The incoming metric name is send_message_operation_count while the field is
				// send_msg_operation_count; renaming only one side means the value is no longer
				// stored.
				setSend_msg_operation_count(val);
			}
			else if (param.equals("send_request_count"))
			{
				setSend_request_count(val);
			}
			//Percentile values are told apart by their aligner
			else if (subType.equals("ALIGN_PERCENTILE_05"))
			{
				// Reached only when param matched none of the four counters, so any param works
				// here. For example, param "x" with ALIGN_PERCENTILE_95 sets
				// topic_95th_percentile. A null subType at this point throws, and the sample is
				// dropped by the empty catch.
				setTopic_5th_percentile(val);
			}
			else if (subType.equals("ALIGN_PERCENTILE_50"))
			{
				setTopic_50th_percentile(val);
			}
			else if (subType.equals("ALIGN_PERCENTILE_95"))
			{
				setTopic_95th_percentile(val);
			}
			else if (subType.equals("ALIGN_PERCENTILE_99"))
			{
				setTopic_99th_percentile(val);
			}
		}
		catch (Exception e)
		{
		}
		
	}
	
	/**
	 * Lists the fields in the same order as printResult, then metricsName and KB.
	 */
	@Override
	public String toString() {
		return "GCPPubSubTopicModel [byte_cost=" + byte_cost + ", config_updates_count=" + config_updates_count
				+ ", send_msg_operation_count=" + send_msg_operation_count + ", send_request_count="
				+ send_request_count + ", topic_5th_percentile=" + topic_5th_percentile
				+ ", topic_50th_percentile=" + topic_50th_percentile + ", topic_95th_percentile="
				+ topic_95th_percentile + ", topic_99th_percentile=" + topic_99th_percentile + ", metricsName="
				+ metricsName + ", KB=" + KB + "]";
	}
}
