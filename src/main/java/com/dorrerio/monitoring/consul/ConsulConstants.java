/*
 * Shared string keys for Consul stats types, endpoint path parts and configuration JSON names;
 * implementing classes such as ConsulJSONParser use them unqualified.
 */
package com.dorrerio.monitoring.consul;

public interface ConsulConstants {

	public static final String LEADER = "leader";	
	public static final String STATS_DC = "dataCenter";	
	/**
	 * STATS_AGENT, STATS_SERVICE and STATS_MEMBER equal AGENT, SERVICE and MEMBER, so a string
	 * comparison cannot tell a stats type from its endpoint name.
	 */
	public static final String STATS_AGENT = "agent";		
	public static final String STATS_SERVICE = "service";
	public static final String STATS_MEMBER = "member";
	public static final String MEMBER = "member";
	

	public static final String PEERS = "peers";
	public static final String AGENT = "agent";
	public static final String SELF = "self";
	public static final String SERVICE = "service";
	public static final String METRICS = "metrics";
	/**
	 * CONF_VECTOR, CONF_METRICS and CONF_CON_API spell the same names as ConsulConfiguration's
	 * fields, which Gson uses as JSON keys.
	 */
	public static final String CONF_CONSUL = "Consul";
	public static final String CONF_VECTOR = "Vector";
	public static final String CONF_SOURCE = "Source";
	public static final String CONF_METRICS = "Metrics";
	public static final String CONF_STATS_EXT = "_STATS";
	public static final String CONFIGURATION = "Configuration";
	public static final String CONF_CON_API = "connectionAPI";
	public static final String CONF_OBJECT = "Object";
	public static final String CONF_ARRAY = "Array";
	public static final String CONF_CHECK_STARTS_WITH = "startsWith";
	public static final String CONF_TIME_SERIES = "times";
	public static final String CONF_SAMPLE_TYPE = "sample";	
	
}
