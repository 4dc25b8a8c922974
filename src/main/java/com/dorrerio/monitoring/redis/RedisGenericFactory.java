package com.dorrerio.monitoring.redis;

import monitor.common.CmonLog;

public class RedisGenericFactory {

	/**
	 * Matches readerType ignoring case against "bdbs", "nods" and "shards". Any other value
	 * returns null, and a null readerType throws NullPointerException.
	 */
	public static RedisRestAbstractDataReader getDataReader(String readerType, Redis_configurtion redis_configurtion, CmonLog cmonLog){
		
		if(readerType.equalsIgnoreCase("bdbs")){
			return new RedisDdbsDataReader(redis_configurtion, cmonLog);
		}
		
		if(readerType.equalsIgnoreCase("nods")){
			return new RedisNodesDataReader(redis_configurtion, cmonLog);
		}
		
		if(readerType.equalsIgnoreCase("shards")){
			return new ReadisSharedDataReader(redis_configurtion, cmonLog);
		}
		
		return null;
	}
}
