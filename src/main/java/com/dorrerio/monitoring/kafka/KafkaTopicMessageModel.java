/*
 * Holds one topic's message count as a Model. printResult returns only the count as text, so a
 * count of 200.0 prints as "200.0".
 */
package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.common.Model;

public class KafkaTopicMessageModel implements Model{
	private String topic;
	/**
	 * The constructor always overwrites this default, so a null argument leaves the count null and
	 * printResult then returns "null".
	 */
	private Double messageCount = 0.0;
	
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public Double getMessageCount() {
		return messageCount;
	}
	public void setMessageCount(Double messageCount) {
		this.messageCount = messageCount;
	}
	public KafkaTopicMessageModel(String topic, Double messageCount) {
		this.topic = topic;
		this.messageCount = messageCount;
	}
	@Override
	public String toString() {
		return "KafkaTopicMessageModel [topic=" + topic + ", messageCount=" + messageCount + "]";
	}
	@Override
	public String printResult(){
		return String.valueOf(messageCount);
	}

}
