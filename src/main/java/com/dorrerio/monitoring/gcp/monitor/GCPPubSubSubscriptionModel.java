/*
 * Holds one reading of each Pub/Sub subscription metric as a double. The values are filled one
 * metric at a time through setMetricValue, which maps a metric name onto the matching setter.
 * Backlog and byte cost are divided by 1024 on the way in, so every later read, printResult and
 * toString see kilobytes for those two, while all other values are kept as given. printResult
 * renders the 22 values as one space-separated line in a fixed column order. Fields start at 0.0,
 * so a metric that is never reported prints as zero.
 */
package com.dorrerio.monitoring.gcp.monitor;

import com.dorrerio.monitoring.common.Utils;

public class GCPPubSubSubscriptionModel implements GCPModel 
{
	/**
	 * Holds kilobytes, not bytes, because setBacklog_bytes divides by KB; a reported 5120 is held
	 * as 5.0.
	 */
	private double backlog_bytes;
	
	/**
	 * Also kept in kilobytes through its setter; 1536 arrives and 1.5 is stored.
	 */
	private double byte_cost;
	
	private double config_updates_count;
	
	private double mod_ack_deadline_message_operation_count;
	
	private double mod_ack_deadline_request_count;
	
	private double num_outstanding_messages;
	
	private double num_retained_acked_messages;
	
	private double num_undelivered_messages;
	
	private double oldest_retained_acked_message_age;
	
	/**
	 * Both age fields are stored exactly as reported, with no unit scaling, so they keep whatever
	 * unit the caller supplies.
	 */
	private double oldest_unacked_message_age;
	
	private double pull_ack_message_operation_count;
	
	private double pull_ack_request_count;
	
	private double pull_message_operation_count;
	
	private double pull_request_count;
	
	private double push_request_count;
	
	/**
	 * Stored unscaled: unlike backlog_bytes, its setter does no division, so this column holds the
	 * raw figure as received.
	 */
	private double retained_acked_bytes;
	
	private double streaming_pull_ack_message_operation_count;
	
	private double streaming_pull_ack_request_count;
	
	private double streaming_pull_message_operation_count;
	
	private double streaming_pull_mod_ack_deadline_message_operation_count;
	
	private double streaming_pull_mod_ack_deadline_request_count;
	
	private double streaming_pull_response_count;
	
	/**
	 * Label supplied by the caller through setMetricsName; printResult and toString do not include
	 * it.
	 */
	private String metricsName;
	
	/**
	 * Divisor used by the two kilobyte setters; 1024 gives binary kilobytes, so 1048576 becomes
	 * 1024.0.
	 */
	private double KB = 1024;
	
	/**
	 * Returns the value already divided on the way in, so a caller must not divide by 1024 again.
	 */
	public double getBacklog_bytes() 
	{
		return backlog_bytes;
	}
	
	//Stored in KB
	public void setBacklog_bytes(double backlog_bytes) 
	{
		// Each call overwrites the stored value rather than adding to it, so setting 2048 twice
		// still leaves 2.0.
		this.backlog_bytes = backlog_bytes/KB;
	}
	
	public double getByte_cost() 
	{
		return byte_cost;
	}
	
	//Stored in KB
	public void setByte_cost(double byte_cost) 
	{
		// Same 1024 scaling as backlog: 0 stays 0, and a negative input stays negative at a 1024th
		// of its size.
		this.byte_cost = byte_cost/KB;
	}
	
	public double getConfig_updates_count() 
	{
		return config_updates_count;
	}
	
	public void setConfig_updates_count(double config_updates_count) 
	{
		this.config_updates_count = config_updates_count;
	}
	
	public double getMod_ack_deadline_message_operation_count()
	{
		return mod_ack_deadline_message_operation_count;
	}
	
	public void setMod_ack_deadline_message_operation_count(double mod_ack_deadline_message_operation_count)
	{
		this.mod_ack_deadline_message_operation_count = mod_ack_deadline_message_operation_count;
	}
	
	public double getMod_ack_deadline_request_count() 
	{
		return mod_ack_deadline_request_count;
	}
	
	public void setMod_ack_deadline_request_count(double mod_ack_deadline_request_count) 
	{
		this.mod_ack_deadline_request_count = mod_ack_deadline_request_count;
	}
	
	public double getNum_outstanding_messages() 
	{
		return num_outstanding_messages;
	}
	
	public void setNum_outstanding_messages(double num_outstanding_messages) 
	{
		this.num_outstanding_messages = num_outstanding_messages;
	}
	
	public double getNum_retained_acked_messages() 
	{
		return num_retained_acked_messages;
	}
	
	public void setNum_retained_acked_messages(double num_retained_acked_messages) 
	{
		this.num_retained_acked_messages = num_retained_acked_messages;
	}
	
	public double getNum_undelivered_messages()
	{
		return num_undelivered_messages;
	}
	
	public void setNum_undelivered_messages(double num_undelivered_messages)
	{
		this.num_undelivered_messages = num_undelivered_messages;
	}
	
	public double getOldest_retained_acked_message_age() 
	{
		return oldest_retained_acked_message_age;
	}
	
	public void setOldest_retained_acked_message_age(double oldest_retained_acked_message_age) 
	{
		this.oldest_retained_acked_message_age = oldest_retained_acked_message_age;
	}
	
	public double getOldest_unacked_message_age()
	{
		return oldest_unacked_message_age;
	}
	
	public void setOldest_unacked_message_age(double oldest_unacked_message_age)
	{
		this.oldest_unacked_message_age = oldest_unacked_message_age;
	}
	
	public double getPull_ack_message_operation_count() 
	{
		return pull_ack_message_operation_count;
	}
	
	public void setPull_ack_message_operation_count(double pull_ack_message_operation_count)
	{
		this.pull_ack_message_operation_count = pull_ack_message_operation_count;
	}
	
	public double getPull_ack_request_count() 
	{
		return pull_ack_request_count;
	}
	
	public void setPull_ack_request_count(double pull_ack_request_count)
	{
		this.pull_ack_request_count = pull_ack_request_count;
	}
	
	public double getPull_message_operation_count()
	{
		return pull_message_operation_count;
	}
	
	public void setPull_message_operation_count(double pull_message_operation_count)
	{
		this.pull_message_operation_count = pull_message_operation_count;
	}
	
	public double getPull_request_count() 
	{
		return pull_request_count;
	}
	
	public void setPull_request_count(double pull_request_count)
	{
		this.pull_request_count = pull_request_count;
	}
	
	public double getPush_request_count()
	{
		return push_request_count;
	}
	
	public void setPush_request_count(double push_request_count)
	{
		this.push_request_count = push_request_count;
	}
	
	public double getRetained_acked_bytes() 
	{
		return retained_acked_bytes;
	}
	
	/**
	 * Stores the figure unchanged, so in printResult this column is unscaled while the backlog and
	 * byte-cost columns are in KB.
	 */
	public void setRetained_acked_bytes(double retained_acked_bytes)
	{
		this.retained_acked_bytes = retained_acked_bytes;
	}
	
	public double getStreaming_pull_ack_message_operation_count() 
	{
		return streaming_pull_ack_message_operation_count;
	}
	
	public void setStreaming_pull_ack_message_operation_count(double streaming_pull_ack_message_operation_count) 
	{
		this.streaming_pull_ack_message_operation_count = streaming_pull_ack_message_operation_count;
	}
	
	public double getStreaming_pull_ack_request_count() 
	{
		return streaming_pull_ack_request_count;
	}
	
	public void setStreaming_pull_ack_request_count(double streaming_pull_ack_request_count)
	{
		this.streaming_pull_ack_request_count = streaming_pull_ack_request_count;
	}
	
	public double getStreaming_pull_message_operation_count() 
	{
		return streaming_pull_message_operation_count;
	}
	
	public void setStreaming_pull_message_operation_count(double streaming_pull_message_operation_count)
	{
		this.streaming_pull_message_operation_count = streaming_pull_message_operation_count;
	}
	
	public double getStreaming_pull_mod_ack_deadline_message_operation_count() 
	{
		return streaming_pull_mod_ack_deadline_message_operation_count;
	}
	
	public void setStreaming_pull_mod_ack_deadline_message_operation_count(double streaming_pull_mod_ack_deadline_message_operation_count) 
	{
		this.streaming_pull_mod_ack_deadline_message_operation_count = streaming_pull_mod_ack_deadline_message_operation_count;
	}
	
	public double getStreaming_pull_mod_ack_deadline_request_count() 
	{
		return streaming_pull_mod_ack_deadline_request_count;
	}
	
	public void setStreaming_pull_mod_ack_deadline_request_count(double streaming_pull_mod_ack_deadline_request_count)
	{
		this.streaming_pull_mod_ack_deadline_request_count = streaming_pull_mod_ack_deadline_request_count;
	}
	
	public double getStreaming_pull_response_count() 
	{
		return streaming_pull_response_count;
	}
	
	public void setStreaming_pull_response_count(double streaming_pull_response_count)
	{
		this.streaming_pull_response_count = streaming_pull_response_count;
	}
	
	/**
	 * Builds one line of all 22 fields in declaration order, joined by single spaces with no
	 * separator after the last. Each column's position is fixed by the order of these appends, so
	 * inserting or moving a metric shifts every later column. Utils.fmtDouble does the number
	 * formatting.
	 */
	@Override
	public String printResult()
	{
		StringBuffer line = new StringBuffer();
		
		// Column one is backlog in KB; a backlog of 2048 set earlier is formatted here from 2.0.
		line.append(Utils.fmtDouble(this.backlog_bytes) + " ");
		line.append(Utils.fmtDouble(this.byte_cost) + " ");
		line.append(Utils.fmtDouble(this.config_updates_count) + " ");
		line.append(Utils.fmtDouble(this.mod_ack_deadline_message_operation_count) + " ");
		line.append(Utils.fmtDouble(this.mod_ack_deadline_request_count) + " ");
		line.append(Utils.fmtDouble(this.num_outstanding_messages) + " ");
		line.append(Utils.fmtDouble(this.num_retained_acked_messages) + " ");
		line.append(Utils.fmtDouble(this.num_undelivered_messages) + " ");
		line.append(Utils.fmtDouble(this.oldest_retained_acked_message_age) + " ");
		line.append(Utils.fmtDouble(this.oldest_unacked_message_age) + " ");
		line.append(Utils.fmtDouble(this.pull_ack_message_operation_count) + " ");
		line.append(Utils.fmtDouble(this.pull_ack_request_count) + " ");
		line.append(Utils.fmtDouble(this.pull_message_operation_count) + " ");
		line.append(Utils.fmtDouble(this.pull_request_count) + " ");
		line.append(Utils.fmtDouble(this.push_request_count) + " ");
		// Column sixteen goes out exactly as it was set, because its setter does not scale.
		line.append(Utils.fmtDouble(this.retained_acked_bytes) + " ");
		line.append(Utils.fmtDouble(this.streaming_pull_ack_message_operation_count) + " ");
		line.append(Utils.fmtDouble(this.streaming_pull_ack_request_count) + " ");
		line.append(Utils.fmtDouble(this.streaming_pull_message_operation_count) + " ");
		line.append(Utils.fmtDouble(this.streaming_pull_mod_ack_deadline_message_operation_count) + " ");
		line.append(Utils.fmtDouble(this.streaming_pull_mod_ack_deadline_request_count) + " ");
		// The last value is appended without a trailing space, unlike the 21 before it.
		line.append(Utils.fmtDouble(this.streaming_pull_response_count));
		
		return line.toString();
		
	}

	/**
	 * Returns whatever setMetricsName stored, or null if it was never called.
	 */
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
	 * Routes one sample to its field by an exact, case-sensitive match on param; subType is not
	 * consulted here. A param that matches no branch changes nothing, and a repeated param
	 * replaces the earlier value. The two byte metrics go through their setters, so values
	 * arriving here are scaled to KB too.
	 */
	@Override
	public void setMetricValue(String param, double val, String subType)
	{
		// Any exception is swallowed, including the NullPointerException a null param raises at
		// the first equals, and all fields are left as they were.
		try
		{
			// Each name tested matches its field name, and each of the 22 fields has exactly one
			// branch; the names are distinct, so branch order does not change the outcome.
			if (param.equals("backlog_bytes"))
			{
				setBacklog_bytes(val);
			}
			else if (param.equals("byte_cost"))
			{
				setByte_cost(val);
			}
			else if (param.equals("config_updates_count"))
			{
				setConfig_updates_count(val);
			}
			else if (param.equals("mod_ack_deadline_message_operation_count"))
			{
				setMod_ack_deadline_message_operation_count(val);
			}
			else if (param.equals("mod_ack_deadline_request_count"))
			{
				setMod_ack_deadline_request_count(val);
			}
			else if (param.equals("num_outstanding_messages"))
			{
				setNum_outstanding_messages(val);
			}
			else if (param.equals("num_retained_acked_messages"))
			{
				setNum_retained_acked_messages(val);
			}
			else if (param.equals("oldest_retained_acked_message_age"))
			{
				setOldest_retained_acked_message_age(val);
			}
			
			else if (param.equals("oldest_unacked_message_age"))
			{
				setOldest_unacked_message_age(val);
			}
			else if (param.equals("pull_message_operation_count"))
			{
				setPull_message_operation_count(val);
			}
			else if (param.equals("pull_request_count"))
			{
				setPull_request_count(val);
			}
			else if (param.equals("push_request_count"))
			{
				setPush_request_count(val);
			}
			else if (param.equals("retained_acked_bytes"))
			{
				setRetained_acked_bytes(val);
			}
			else if (param.equals("streaming_pull_mod_ack_deadline_request_count"))
			{
				setStreaming_pull_mod_ack_deadline_request_count(val);
			}
			else if (param.equals("streaming_pull_response_count"))
			{
				setStreaming_pull_response_count(val);
			}
			else if (param.equals("num_undelivered_messages"))
			{
				// num_undelivered_messages is tested late in the chain, but because each test is
				// an exact match, only its own name reaches this branch.
				setNum_undelivered_messages(val);
			}
			else if (param.equals("streaming_pull_ack_message_operation_count"))
			{
				setStreaming_pull_ack_message_operation_count(val);
			}
			else if (param.equals("streaming_pull_ack_request_count"))
			{
				setStreaming_pull_ack_request_count(val);
			}
			else if (param.equals("streaming_pull_message_operation_count"))
			{
				setStreaming_pull_message_operation_count(val);
			}
			else if (param.equals("streaming_pull_mod_ack_deadline_message_operation_count"))
			{
				setStreaming_pull_mod_ack_deadline_message_operation_count(val);
			}
			else if (param.equals("pull_ack_message_operation_count"))
			{
				setPull_ack_message_operation_count(val);
			}
			else if (param.equals("pull_ack_request_count"))
			{
				setPull_ack_request_count(val);
			}
			
		}
		catch (Exception e)
		{
		}
		
	}
	
	/**
	 * Uses short labels that differ from the metric names, such as UnacknowledgedMsg for
	 * num_undelivered_messages. It prints the plain double text rather than fmtDouble output, so
	 * it does not match the printResult columns.
	 */
	@Override
	public String toString() {
		return "GCPPubSubSubscriptionModel [backlog_size=" + backlog_bytes + ", Cost=" + byte_cost + ", Updates="
				+ config_updates_count + ", ModifyAckDeadlineMsg=" + mod_ack_deadline_message_operation_count
				+ ", ModifyAckDeadlineReq=" + mod_ack_deadline_request_count + ", OutstandingPushMsg="
				+ num_outstanding_messages + ", RetainedAcknowledgedMsg=" + num_retained_acked_messages
				+ ", UnacknowledgedMsg=" + num_undelivered_messages + ", OldestRetainedAckdMsg="
				+ oldest_retained_acked_message_age + ", OldestUnackMsgAge=" + oldest_unacked_message_age
				+ ", AckdMsgOperations=" + pull_ack_message_operation_count + ", AckRequests="
				+ pull_ack_request_count + ", PullOperations=" + pull_message_operation_count
				+ ", PullRequests=" + pull_request_count + ", PushRequests=" + push_request_count
				+ ", RetainedAckSize=" + retained_acked_bytes + ", StreamingPullAckMsgOper="
				+ streaming_pull_ack_message_operation_count + ", StreamingPullAckReq="
				+ streaming_pull_ack_request_count + ", StreamingPullMsgOperations="
				+ streaming_pull_message_operation_count + ", StreamingPullModifyAckDeadlineMsg="
				+ streaming_pull_mod_ack_deadline_message_operation_count + ", StreamingPullModifyAckDeadlineReq="
				+ streaming_pull_mod_ack_deadline_request_count + ", StreamingPullResp="
				+ streaming_pull_response_count + "]";
	}
}
