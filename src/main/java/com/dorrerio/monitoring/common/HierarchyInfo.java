package com.dorrerio.monitoring.common;

/**
 * One level of an event's hierarchy (key Tier, Server or Instance, and its name), sent as a tag of
 * the event's subject.
 */
public class HierarchyInfo {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "HierarchyInfo [key=" + key + ", value=" + value + "]";
	}
}
